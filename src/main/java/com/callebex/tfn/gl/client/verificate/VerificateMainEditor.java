/*
 * Builds a split pane of three stacked panes: a condition form, then two editable tables ("sum"
 * and "veri"), each above a status label and each backed by its own VerificateDbmodel. After
 * construction a long list of columns is hidden in both tables. onSwitchColumn later adds
 * auxiliary name columns and either money or quantity columns, chosen by the form's "verifitype".
 * Form edits, "isselect" cell edits and cell focus changes go to the VerificateBaseComp passed in,
 * tagged "sum" or "veri" so it knows which table fired.
 */
package com.callebex.tfn.gl.client.verificate;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.swing.JideSplitPane;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

public class VerificateMainEditor extends JideSplitPane {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The two tables share one layout and one column set but have separate models; sumtable pairs
	 * with sumdm and veritable with veridm.
	 */
	CEditTableRowindicate sumtable = null; 
	CEditTableRowindicate veritable = null;
	DBTableModel sumdm = null;
	DBTableModel veridm = null;
	
	VerificateCondPane condpane = null;
	
	JPanel sumpane = null;
	JPanel veripane = null;
	JLabel sumlab = null;
	JLabel verilab = null;
	
	/**
	 * Receives every callback from the form and both tables; it must be set before init runs,
	 * because init hands it to VerificateCondPane.
	 */
	VerificateBaseComp comp = null;
	
	public VerificateMainEditor(VerificateBaseComp comp){
		super(0);
		this.comp = comp;
		init();
		setOpaque(true);
		setBackground(SkinFactory.getDefault().getColor(
        "designablepanel.background"));
	}
	
	private void init() {
		condpane = new VerificateCondPane(comp);
		condpane.installQueryButton();
		condpane.installAuxButton();
		condpane.unstallEmptyCombox();
		// Each field edit in the condition form is routed to onValueChanged.
		condpane.addDesignableformChangeListener(new ChangedHander());
		addPane(condpane);
		
		sumpane = new JPanel();
		sumpane.setLayout(new BorderLayout());
		
		sumdm = new VerificateDbmodel();
		sumtable = new CEditTableRowindicate(sumdm);
		CEdittableScrollpane sumcsp = new CEdittableScrollpane(sumtable);
		sumtable.initRowhead();
		// Only the sum pane gets a 400x300 preferred size; the veri pane keeps the scroll pane's
		// default.
		sumcsp.setPreferredSize(new Dimension(400,300));
		
		sumpane.add(sumcsp,BorderLayout.CENTER);
		sumlab = new JLabel("核算信息：无");
		sumlab.setFont(new Font("宋体",Font.PLAIN,13));
		sumlab.setHorizontalAlignment(JLabel.LEFT);
		sumpane.add(sumlab,BorderLayout.SOUTH);
		addPane(sumpane);
		
		veripane = new JPanel();
		veripane.setLayout(new BorderLayout());
		veridm = new VerificateDbmodel();
		veritable = new CEditTableRowindicate(veridm);
		CEdittableScrollpane vericsp = new CEdittableScrollpane(veritable);
		veritable.initRowhead();
		veripane.add(vericsp,BorderLayout.CENTER);
		verilab = new JLabel("核算信息：无");
		verilab.setFont(new Font("宋体",Font.PLAIN,13));
		verilab.setHorizontalAlignment(JLabel.LEFT);
		veripane.add(verilab,BorderLayout.SOUTH);
		addPane(veripane);
		
		// Columns are hidden before the header and body UI updates, so those updates apply to the
		// reduced column set.
		onRemoveColumn(sumtable);
		onRemoveColumn(veritable);
		TableXUIHelper.updateTableHeaderUI(sumtable);
		TableXUIHelper.updateTableHeaderUI(veritable);
		TableXUIHelper.updateTableBodyUI(sumtable, true);
		TableXUIHelper.updateTableBodyUI(veritable, true);
		
		sumtable.addMouseListener(new SumTableMouseHander());
		sumtable.addTablelistener(new SumTableHander());
		sumtable.addFocuscellListener(new SumTableFocusHander());
		
		veritable.addMouseListener(new VeriTableMouseHander());
		veritable.addTablelistener(new VeriTableHander());
		veritable.addFocuscellListener(new VeriTableFocusHander());
	}
	
	/**
	 * Calls the table directly rather than the index-checking removeColumn helper below, so it
	 * does not first check whether each column is shown.
	 */
	private void onRemoveColumn(CEditTableRowindicate table){
		table.removeColumn("deptid");
		table.removeColumn("deptname");
		table.removeColumn("companyid");
		table.removeColumn("companyname");
		table.removeColumn("employeeid");
		table.removeColumn("employeename");
		table.removeColumn("goodsid");
		table.removeColumn("goodsname");
		table.removeColumn("projectid");
		table.removeColumn("projectname");
		table.removeColumn("ext1id");
		table.removeColumn("extname1");
		table.removeColumn("ext2id");
		table.removeColumn("extname2");
		table.removeColumn("ext3id");
		table.removeColumn("extname3");
		table.removeColumn("ext4id");
		table.removeColumn("extname4");
		table.removeColumn("ext5id");
		table.removeColumn("extname5");
		table.removeColumn("ext6id");
		table.removeColumn("extname6");
		
		// Quantity, flag and bookkeeping columns are hidden too; adjustTableColumn later re-adds
		// some of them for the chosen verification type.
		table.removeColumn("remqty");
		table.removeColumn("thisqty");
		table.removeColumn("oriqty");
		table.removeColumn("exchangerate");
		table.removeColumn("useunitid");
		table.removeColumn("qtyverifinum");
		table.removeColumn("accountid");
		table.removeColumn("deptaccounting");
		table.removeColumn("companyaccounting");
		table.removeColumn("manaccounting");
		table.removeColumn("goodsaccounting");
		table.removeColumn("projectaccounting");
		table.removeColumn("ext1flag");
		table.removeColumn("ext2flag");
		table.removeColumn("ext3flag");
		table.removeColumn("ext4flag");
		table.removeColumn("ext5flag");
		table.removeColumn("ext6flag");
		table.removeColumn("fmid");
		table.removeColumn("verifidate");
		table.removeColumn("veriorimoney");
		table.removeColumn("verioriqty");
		table.removeColumn("verificateid");
	}
	
	public void onSwitchColumn(DBTableModel auxdm, boolean isaux){
		adjustTableColumn(sumtable, auxdm, isaux);
		// A TableModelEvent built from the model alone signals a full change, so each table
		// refreshes after its columns are rearranged.
		sumtable.tableChanged(new TableModelEvent(sumdm));
		sumtable.repaint();
		
		adjustTableColumn(veritable, auxdm, isaux);
		veritable.tableChanged(new TableModelEvent(veridm));
		veritable.repaint();
	}
	
	private void adjustTableColumn(CEditTableRowindicate table, DBTableModel auxdm, boolean isaux){
		// Insertion starts at view position 1, and each successful add moves it one place right.
		// Example: with two aux rows they land at 1 and 2, then remmoney at 3 and thismoney at 4.
		int viewindex = 1;
		
		// All auxiliary name columns are dropped first, then only those listed in auxdm's
		// "namecolumn" rows are added, in row order. When isaux is false, the auxiliary columns
		// are left as they are.
		if(isaux){
			String[] cols = {"deptname","companyname","employeename","goodsname","projectname"
					,"extname1","extname2","extname3","extname4","extname5","extname6"};
			for(int i = 0;i<cols.length;i++){
				removeColumn(table,cols[i]);
			}
			String colname = "";
			for(int row = 0;row<auxdm.getRowCount();row++){
				colname = auxdm.getItemValue(row, "namecolumn");
				viewindex = addColumn(table,colname,viewindex);
			}
		}
		// Read from row 0 of the condition form's model. Values other than "1" or "2" leave the
		// money and quantity columns unchanged.
		String veritype = condpane.getDbmodel().getItemValue(0, "verifitype");
		int i;
		if (veritype.equals("1")) {//金额核销
			removeColumn(table,"remqty");
			removeColumn(table,"thisqty");
			removeColumn(table,"oriqty");
			viewindex = addColumn(table,"remmoney",viewindex);
			viewindex = addColumn(table,"thismoney",viewindex);
			
			// The count column swaps in place: moneyverifinum takes qtyverifinum's old position,
			// so the returned index is not needed.
			i = table.getColumnviewindex("qtyverifinum");
			if(i >= 0){
				table.removeColumn("qtyverifinum");
				addColumn(table,"moneyverifinum", i);
			}
			
			// orimoney is inserted at explanation's position, which pushes explanation one place
			// right.
			i = table.getColumnviewindex("explanation");
			if(i >= 0)
				addColumn(table,"orimoney",i);
		} else if (veritype.equals("2")) {//数量核销
			removeColumn(table,"remmoney");
			removeColumn(table,"thismoney");
			removeColumn(table,"orimoney");
			viewindex = addColumn(table,"remqty",viewindex);
			viewindex = addColumn(table,"thisqty",viewindex);
			
			i = table.getColumnviewindex("moneyverifinum");
			if(i >= 0){
				table.removeColumn("moneyverifinum");
				addColumn(table,"qtyverifinum", i);
			}
			
			i = table.getColumnviewindex("explanation");
			if(i >= 0)
				addColumn(table,"oriqty",i);
		}
		
	}
	
	/**
	 * Does nothing when the column is not shown, so a repeated switch does not remove it twice.
	 */
	private void removeColumn(CEditTableRowindicate table,String colname){
		int index = table.getColumnviewindex(colname);
		if(index < 0) return;
		table.removeColumn(colname);
	}
	
	/**
	 * Returns the next insertion position. It is unchanged when the column is already shown or
	 * table.addColumn returns null. Example: viewindex 3 with a successful add puts the column at
	 * 3 and returns 4.
	 */
	private int addColumn(CEditTableRowindicate table,String colname,int viewindex){
		int index = table.getColumnviewindex(colname);
		if(index >= 0) return viewindex;
		if(table.addColumn(colname)!=null){
			int newindex = table.getColumnviewindex(colname);
			// The added column goes to wherever the table placed it, so its index is looked up
			// again and it is moved to viewindex.
			table.getColumnModel().moveColumn(newindex, viewindex);
			return viewindex+1;
		}
		
		return viewindex;
		
	}
	
	class ChangedHander implements DesignableformChanged{

		public void valueChanged(String colname, String value) {
			onValueChanged(colname, value);
		}
		
	}
	
	protected void onValueChanged(String colname, String value) {
		// The form is copied into its model first, so the comp handlers and the accountcode check
		// see current values. The model is written back at the end so changes such as a cleared
		// accountid appear in the form.
		this.condpane.form2dbmodel();
		if(colname.equals("sorttype")){//排序字段改变
			this.comp.onSortTable(value);
		}else if(colname.equals("verifitype")){//核销性质改变
			this.comp.onVerifiType(value);
		}else if(colname.equals("accountcode")){//科目改变
			// Clearing the account code also blanks accountid in row 0, so no stale id stays in
			// the model.
			if(value == null || value.length() == 0){//科目清空
				this.condpane.getDbmodel().setItemValue(0, "accountid", "");
			}
		}
		this.condpane.dbmodel2form();
	}
	
	class VeriTableMouseHander extends MouseAdapter{

		public void mouseClicked(MouseEvent e) {
			if(e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1){
				return;
			}
		}
		
	}
	
	class SumTableMouseHander extends MouseAdapter{
		public void mouseClicked(MouseEvent e) {
			if(e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1){
				return;
			}
		}
		
	}
	
	/**
	 * Only changes to the "isselect" column are forwarded, with the row and new value; oldvalue is
	 * ignored.
	 */
	class SumTableHander implements EditableTableListener{
		public void onItemchanged(int row, String colname, String oldvalue,
				String newvalue) {
			if(colname.equals("isselect")){
				comp.onChangeThisverifiValue(row, newvalue, "sum");
			}
		}
		
	}
	
	class VeriTableHander implements EditableTableListener{
		public void onItemchanged(int row, String colname, String oldvalue,
				String newvalue) {
			if(colname.equals("isselect")){
				comp.onChangeThisverifiValue(row, newvalue, "veri");
			}
		}		
	}
	
	class SumTableFocusHander implements CTableFocuscellListener{

		public void onFocus(int row, int col) {
			// Focus on a row at or past the model's row count is ignored, so the comp is only told
			// about rows that exist in sumdm.
			if(row >= sumdm.getRowCount()) return;
			comp.onChangedLable(row, "sum");
		}
	}
	
	class VeriTableFocusHander implements CTableFocuscellListener{
		public void onFocus(int row, int col) {
			// Same bound as the sum table, checked against veridm.
			if(row >= veridm.getRowCount()) return;
			comp.onChangedLable(row, "veri");
		}
	}
}
