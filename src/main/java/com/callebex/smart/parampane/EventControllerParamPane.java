/*
 * Edits an event-controller parameter stored as a controller class name followed by component
 * names, all joined by '#'. The constructor builds the layout, lists every component from the
 * component manager on the right, and then decodes the stored value into the top form and the left
 * table. That order matters: loadParam needs the tables and top pane that initPane creates.
 * Double-clicking a component on the right writes its name into the selected left row and moves
 * the selection down. The OK button serializes the form and the rows back into the parameter.
 */
package com.callebex.smart.parampane;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ParamsetupbasePane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class EventControllerParamPane extends ParamsetupbasePane {
	
	private static final long serialVersionUID = 1L;

	Category logger = Category.getInstance(EventControllerParamPane.class);

	//数据表
	private DBTableModel paramdbmodel;
	private CEditableTable paramtable;
	/**
	 * Read-only list of the components on offer, filled once by loadData.
	 */
	private DBTableModel compdbmodel;
	private CEditableTable comptable;

	private TopPane toppane;
	public EventControllerParamPane(SpcompManager compmgr,
			IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		initPane();
		loadData();
		loadParam();
		comptable.addMouseListener(new MouseHander());
	}
	
	/**
	 * Places the controller form on top and a horizontal split below it, with the chosen parameter
	 * rows on the left and the available components on the right. The divider starts at 280
	 * pixels.
	 */
	private void initPane() {
		setLayout(new BorderLayout());
		toppane=new TopPane();
		add(toppane, BorderLayout.NORTH);
		//分割
		JSplitPane jspparam = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);//左右分割
		//参数表
		paramdbmodel=createParamDbmodel();
		paramtable=new CEditableTable(paramdbmodel);
		paramtable.setHighlightselectedrow(true);
		JScrollPane sp1 = new JScrollPane(paramtable);
		jspparam.setLeftComponent(sp1);
		//供选择参数表
		compdbmodel=createCompDbmodel();
		comptable=new CEditableTable(compdbmodel);
		comptable.setReadonly(true);
		comptable.setHighlightselectedrow(true);
		JScrollPane sp2 = new JScrollPane(comptable);
		jspparam.setRightComponent(sp2);
		jspparam.setDividerLocation(280);
		add(jspparam, BorderLayout.CENTER);
	}
	/**
	 * Adds one row per component in the order getComps returns them, recording its name and type.
	 */
	private void loadData() {
		for (ISppaneComponent c : compmgr.getComps()) {
			int r=compdbmodel.getRowCount();
			compdbmodel.appendRow();
			compdbmodel.setItemValue(r, "compname", c.getCompname());
			compdbmodel.setItemValue(r, "comptype", c.getComptype());
		}
	}
	private void loadParam() {
		String pv=param.getValue();
		if(pv.length()>0)
		{
			// The limit of 2 splits only at the first '#'. "x.Ctl#a#b" gives "x.Ctl" and "a#b",
			// and the second part is split again below. paramvalues[1] exists only if the value contains
			// '#', which every value written by OK does.
			String[] paramvalues=pv.split("#",2);
			String classname=paramvalues[0];
			//根据classname获取controller
			RemoteSelectHelper rsh=new RemoteSelectHelper("t_smart_controller");
			rsh.addparam("classname", classname);
			DBTableModel dm=null;
			try{
				dm=rsh.select();
			}catch(Exception e)
			{
				logger.error(e);
			}
			toppane.getDbmodel().clearAll();
			toppane.getDbmodel().bindMemds(dm);
			toppane.dbmodel2form();			
			//加载参数
			paramdbmodel.clearAll();
			// For "x.Ctl#a#b" this yields the rows "a" and "b", written at indices 0 and 1 of the
			// table cleared above.
			String[] compnames=paramvalues[1].split("#");
			for(int i=0;i<compnames.length;i++)
			{
				paramdbmodel.appendRow();
				paramdbmodel.setItemValue(i, "compname", compnames[i]);
			}
			paramtable.tableChanged(new TableModelEvent(paramdbmodel)); 
		}
		// Keeps at least one row, which may be blank, and selects row 0, so a double-click on a
		// component always has a target row.
		if(paramdbmodel.getRowCount()==0)
			paramdbmodel.appendRow();
		paramtable.setRow(0);
	}
	
	/**
	 * The controllername column opens a lookup through ControllerHov, which fills code, name,
	 * class name and memo into the same-named columns.
	 */
	class TopPane extends DesignablePanel{
		private static final long serialVersionUID = 1L;
		public TopPane()
		{
			super("eventparamtoppane");
			initFromDbmodelNew();
			init();
		}
		private void init() {
			JideButton jbtn=new JideButton("确定");
			jbtn.setName("确定");
			jbtn.setActionCommand("确定");
			jbtn.addActionListener(new JButtonActionHandler());
			this.add(jbtn);
		}
		protected DBTableModel createDbmodel(){
			Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>(); 
			DBColumnDisplayInfo col=new DBColumnDisplayInfo("controlcode","varchar","编码");
			infos.add(col);
			col=new DBColumnDisplayInfo("controlname","varchar","处理器");
			HashMap<String,String> map=new HashMap<String,String> ();
			map.put("controlcode", "controlcode");
			map.put("controlname", "controlname");
			map.put("classname", "classname");
			map.put("controlmemo", "controlmemo");
			new CompHovHelp().SetColHov(col, "controlname", "com.callebex.smart.hov.ControllerHov", map, "card");
			infos.add(col);
			col=new DBColumnDisplayInfo("classname","varchar","类名");
			infos.add(col);
			col=new DBColumnDisplayInfo("controlmemo","varchar","说明");
			col.setReadonly(true);
			infos.add(col);
			DBTableModel dbmodel=new DBTableModel(infos);
			return dbmodel; 
		}
	}
	class JButtonActionHandler implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("确定"))
			{
				// Ends any open cell edits so that typed values reach the models before they are
				// read.
				toppane.stopEdit();
				paramtable.stopEdit();
				String eventparamvalue=toppane.getDbmodel().getItemValue(0, "classname")+"#";
				String compnames="";
				String compname="";
				// Blank rows are skipped. For rows "a", "" and "b" with class "x.Ctl" the value
				// becomes "x.Ctl#a#b"; with no names it becomes "x.Ctl#", which still has the '#'
				// that loadParam needs.
				for(int i=0;i<paramdbmodel.getRowCount();i++)
				{
					compname=paramdbmodel.getItemValue(i, "compname");
					if(compname==null||compname.length()==0)
						continue;
					if(compnames.length()==0)
						compnames=compname;
					else
						compnames=compnames+"#"+compname;
				}
				eventparamvalue=eventparamvalue+compnames;
				param.setValue(eventparamvalue); 
				onOk();
			}
		}
	}
	class MouseHander extends MouseAdapter{
		public void mouseClicked(MouseEvent e)
		{
			// Only double-clicks count, and only when a row is selected in both tables.
			if(e.getClickCount() == 2)
			{
				//双击事件，将已选择行设置
				if(comptable.getRow()<0)
					return ;
				int row=comptable.getRow();
				String compname=compdbmodel.getItemValue(row, "compname"); 
				int r=paramtable.getRow();
				if(r<0)
					return ;
				paramtable.stopEdit();
				paramdbmodel.setItemValue(r, "compname", compname); 
				// Filling the last row appends a blank one, so repeated double-clicks build a
				// list. With row 0 selected in a one-row table, double-clicking "btn1" sets row 0
				// to "btn1", adds row 1 and selects it.
				if(paramdbmodel.getRowCount()==r+1)
					paramdbmodel.appendRow();
				paramtable.setRow(r+1);
				paramtable.tableChanged(new TableModelEvent(paramdbmodel));			
			}
		}
	}

	//参数数据表
	private static DBTableModel createParamDbmodel() {
		// One editable column that holds the names OK joins into the parameter.
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("compname","varchar","元件参数");
		col.setTablecolumnwidth(200);
		cols.add(col);
		return new DBTableModel(cols);
	}

	//供选择参数表数据表
	private static DBTableModel createCompDbmodel() {
		// The compname and comptype columns here are filled by loadData. The table showing them is
		// read-only, so names are picked only by double-clicking.
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("compname","varchar","元件参数");
		col.setTablecolumnwidth(200);
		cols.add(col);
		col=new DBColumnDisplayInfo("comptype","varchar","元件类型");
		col.setTablecolumnwidth(100);
		cols.add(col);
		return new DBTableModel(cols);
	}
}
