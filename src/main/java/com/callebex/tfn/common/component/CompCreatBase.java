/*
 * Static builders that give table, simple-query and card components their Swing editors. Each
 * builder makes a DBTableModel from the model's column infos, runs CompHovHelp setup and
 * compmodel.process on it, and sets a scroll pane around the resulting table or panel as the
 * component's edit component. The table builder also drops hidden columns and orders and sizes the
 * rest by the model's table column list. The query builder adds a 查询 button that fires a
 * QueryEvent.
 */
package com.callebex.tfn.common.component;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.queryui.simple.SimpleQueryColumn;
import com.callebex.ide.queryui.simple.SimpleQueryPanel;
import com.callebex.np.gui.button.SimpleButton;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.QuerycondComp;
import com.callebex.tpexp.tpclient.component.TableCol;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.event.QueryEvent;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.smart.editcomp.CEditHovTable;
import com.callebex.tpexp.tpclient.smart.editcomp.DesignableHovPanel;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CompCreatBase {
	public CompCreatBase() {
	}


	public static void onTablecompBase(CompModel compmodel,Tablecomp comp) {
		DBTableModel dm = new DBTableModel(compmodel.getInfos());
		new CompHovHelp().SetcompHov(dm, compmodel);
		compmodel.process(dm);
		CEditTableRowindicate table = new CEditHovTable(comp, dm);
		CEdittableScrollpane jsp = new CEdittableScrollpane(table);
		table.initRowhead();
		for (DBColumnDisplayInfo info : compmodel.getInfos()) {
			if (info.isHide()) {
				table.removeColumn(info.getColname());
			}
		}
		
		//按标题索引表列，再按记录的顺序设置列宽并移动列
		HashMap<String, TableColumn> map = new HashMap<String, TableColumn>();
		TableColumnModel tcm = table.getColumnModel();
		Enumeration<TableColumn> e = tcm.getColumns();
		while (e.hasMoreElements()) {
			TableColumn c = e.nextElement();
			map.put(c.getHeaderValue().toString(), c);
		}
		// i is the target view position, so the n-th entry of getTablecols ends up at column n.
		// For example, if the third listed column sits at view index 5, moveColumn(5, 2) pulls it
		// left and shifts the columns between them right.
		int i = 0;
		for (TableCol tabcol : compmodel.getTablecols()) {
			DBColumnDisplayInfo info = table.getDbmodel().getColumninfo(tabcol.colname);
			// Columns are matched by title, so if two columns share a title, the one put into the
			// map last is the one found.
			TableColumn tc = map.get(info.getTitle());
			// A positive recorded width applies the column info's own table width; zero or a
			// negative width falls back to 65 pixels.
			if (tabcol.width > 0) {
				tc.setPreferredWidth(info.getTablecolumnwidth());
			}else {
				tc.setPreferredWidth(65);
			}

			int index = tcm.getColumnIndex(tc.getIdentifier());

			if (index != i) {
				table.moveColumn(index, i);
			}
			i++;
		}
		map.clear();
		comp.setEditcomp(jsp);
	}

	public static void onQuerycondBase(CompModel compmodel,QuerycondComp comp) {	
		// Gives each configured query column the display info with the same column name; a query
		// column with no match keeps its previous info. cols then follows the query-config order.
		for(DBColumnDisplayInfo info:compmodel.getInfos()){
			for(SimpleQueryColumn col:compmodel.getQueryConfig().getSimpleQuerycolumns()){
				if(col.getColname().equals(info.getColname())){
					col.setInfo(info);
				}
			}
		}
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for(SimpleQueryColumn c:compmodel.getQueryConfig().getSimpleQuerycolumns()){
			cols.add(c.getInfo());
		}
		DBTableModel dm = new DBTableModel(cols);
		new CompHovHelp().SetcompHov(dm, compmodel);
		compmodel.process(dm);
		DesignablePanel dp = new SimpleQueryPanel(comp,compmodel.getQueryConfig().getSimpleQuerycolumns(),compmodel.getCompname(),comp);
		SimpleButton btn = new SimpleButton(new QueryAbstractAction(comp, "查询"));
		btn.setName("btn_查询");
		dp.add(btn);
		JScrollPane scollpane =new JScrollPane(dp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		comp.setEditcomp(scollpane);
	}
	/**
	 * A click fires a new QueryEvent through comp.fireEvent instead of calling a controller as
	 * CardCondComp does.
	 */
	static class QueryAbstractAction extends AbstractAction{
		private static final long serialVersionUID = 1L;
		QuerycondComp comp = null;
		public QueryAbstractAction(QuerycondComp comp, String name) {
			super(name);
			this.comp = comp;
		}
		public void actionPerformed(ActionEvent e) {
			QueryEvent queryevent=new QueryEvent();
			comp.fireEvent(queryevent);
		}
	}
	/**
	 * Unlike the other builders, this one calls createFromDbmodelNew explicitly on a
	 * DesignableHovPanel, after HOV setup and processing have run on the model.
	 */
	public static void onCardcompBase(CompModel compmodel,Cardcomp comp) {
		DesignablePanel dp = new DesignableHovPanel(comp, compmodel.getCompname(), comp);
		DBTableModel dm = new DBTableModel(compmodel.getInfos());
		new CompHovHelp().SetcompHov(dm, compmodel);
		compmodel.process(dm);
		dp.createFromDbmodelNew(dm);
		JScrollPane scollpane =new JScrollPane(dp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		comp.setEditcomp(scollpane);
	}
}
