/*
 * Modal picker listing active companies of one account set from pub_company, so one can be copied
 * into a page. The content panel puts a query form above a read-only result table and runs a first
 * query straight away; the query button runs it again. Code, name and opcode filter by prefix, and
 * checked flags filter on that flag. Companies already flagged for the type that viewname stands
 * for are left out. After isOk a caller reads getDbmodel and getTableRow.
 */
package com.callebex.tfn.base.systemop.company;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class CompanyDlg extends StandardOKCancelDialog {
	
	Category logger = Category.getInstance(CompanyDlg.class);
	String accountsetid="";
	String viewname="";

	public CompanyDlg(String accountsetid, String viewname) {
		super(TPMainframe.tpframe, "选择单位", true);
		this.accountsetid = accountsetid;
		this.viewname = viewname;
	}

	/**
	 * No banner area is shown.
	 */
	public JComponent createBannerPanel() {
		return null;
	}
	
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(800,600);
	}

	private JPanel panel = null;

	/**
	 * init must run before onQuery, which reads querypane and fills table.
	 */
	public JComponent createContentPanel() {
		panel = new JPanel();
		init();
		onQuery();
		return panel;
	}
	
	CEditTableRowindicate table=null;
	DBTableModel dbtablemodel = null;
	QueryPanel querypane = null;
	/**
	 * Its action command "querycompany" is the only one QueryActionHandler acts on.
	 */
	JideButton jidbtn= new JideButton("查询");
	
	protected void init() {
		panel.setLayout(new BorderLayout());
		dbtablemodel = createDbmodel();
		table= new CEditTableRowindicate(dbtablemodel);
		table.setHighlightselectedrow(true);
		CEdittableScrollpane csp = new CEdittableScrollpane(table);
		table.initRowhead();
		panel.add(csp,BorderLayout.CENTER);
		querypane = new QueryPanel();
		jidbtn.setName("query");
		jidbtn.setActionCommand("querycompany");
		jidbtn.addActionListener(new QueryActionHandler());
		querypane.add(jidbtn);
		panel.add(querypane , BorderLayout.NORTH );
	}
	
	class QueryActionHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("querycompany")){
				onQuery();
			}
		}
	}
		
	
	/**
	 * Filter form; onQuery reads its values from row 0 of its model, and code and opcode input is
	 * uppercased.
	 */
	class QueryPanel extends DesignablePanel {
		public QueryPanel() {
			super("querypanel");
			initFromDbmodelNew();
		}
		
		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("companycode","varchar","编码");
			col.setUppercase(true);
			cols.add(col);
			col = new DBColumnDisplayInfo("opcode","varchar","助记码");
			col.setUppercase(true);
			cols.add(col);
			col = new DBColumnDisplayInfo("companyname","varchar","名称");
			cols.add(col);
			col = new DBColumnDisplayInfo("customflag","number","客户");
			col.setEditcomptype("checkbox");
			cols.add(col);
			col = new DBColumnDisplayInfo("supplyflag","number","供应商");
			col.setEditcomptype("checkbox");
			cols.add(col);
			col = new DBColumnDisplayInfo("selfflag","number","内部单位");
			col.setEditcomptype("checkbox");
			cols.add(col);
			return new DBTableModel(cols);
		}	
	}

	/**
	 * form2dbmodel first copies what was typed into row 0. Text filters become prefix matches, so
	 * code "A1" is sent as like "A1%". A flag adds an equality filter only when it reads "1", so
	 * an unchecked box filters nothing.
	 */
	private void onQuery() {
		querypane.form2dbmodel();
		String companycode = querypane.getDbmodel().getItemValue(0,"companycode");
		String companyname = querypane.getDbmodel().getItemValue(0,"companyname");
		String opcode = querypane.getDbmodel().getItemValue(0,"opcode");
		String customflag = querypane.getDbmodel().getItemValue(0,"customflag");
		String supplyflag = querypane.getDbmodel().getItemValue(0,"supplyflag");
		String selfflag = querypane.getDbmodel().getItemValue(0,"selfflag");
		
		RemoteSelectHelper rsh = new RemoteSelectHelper("pub_company");
		rsh.addparam("accountsetid", accountsetid);	
		rsh.addparam("usestatus", "1");	
		if(customflag!=null && customflag.equals("1")){
			rsh.addparam("customflag", "1");
		}
		if(supplyflag!=null && supplyflag.equals("1")){
			rsh.addparam("supplyflag", "1");
		}
		if(selfflag!=null && selfflag.equals("1")){
			rsh.addparam("selfflag", "1");
		}
		if(companycode!=null && companycode.length()>0){
			rsh.addparam("companycode", "like", companycode+"%", RemoteSelectHelper.VARCHAR);
		}
		if(companyname!=null && companyname.length()>0){
			rsh.addparam("companyname", "like", companyname+"%", RemoteSelectHelper.VARCHAR);
		}
		if(opcode!=null && opcode.length()>0){
			rsh.addparam("opcode", "like", opcode+"%", RemoteSelectHelper.VARCHAR);
		}
		// 只列出尚未作为当前类型的单位
		if(viewname.equalsIgnoreCase("pub_dept_v")) rsh.addparam("nvl(selfflag,0)", "0");
		else if(viewname.equalsIgnoreCase("pub_supplyer_v")) rsh.addparam("nvl(supplyflag,0)", "0");
		else if(viewname.equalsIgnoreCase("pub_customer_v")) rsh.addparam("nvl(customflag,0)", "0");
		// Results come sorted by company code.
		rsh.orderAsc("companycode");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			// A failed query is logged and reported, and the current list is kept.
			logger.error(e);
			ErrorManager.showError("查询失败:" + e.getMessage());
			return;
		}
		// The old list is cleared only after a successful query; then the new data is bound and
		// the table is told to redraw.
		dbtablemodel.clearAll();
		dbtablemodel.bindMemds(dm);
		table.tableChanged(new TableModelEvent(dbtablemodel));
	}
	
	/**
	 * Every column is read-only. companyid is included so the caller can copy the id, and the
	 * names must match companycols in CompanyController.
	 */
	static DBTableModel createDbmodel() {
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("companycode", "varchar", "编码");
		col.setReadonly(true);
		infos.add(col);
		col = new DBColumnDisplayInfo("companyname", "varchar", "名称");
		col.setReadonly(true);
		infos.add(col);
		col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
		col.setReadonly(true);
		infos.add(col);
		col = new DBColumnDisplayInfo("telephone", "varchar", "电话");
		col.setReadonly(true);
		infos.add(col);
		col = new DBColumnDisplayInfo("address", "varchar", "地址");
		col.setReadonly(true);
		infos.add(col);
		col = new DBColumnDisplayInfo("selfflag", "number", "内部单位");
		col.setEditcomptype("checkbox");
		col.setReadonly(true);
		infos.add(col);
		col = new DBColumnDisplayInfo("supplyflag", "number", "供应商");
		col.setEditcomptype("checkbox");
		col.setReadonly(true);
		infos.add(col);
		col = new DBColumnDisplayInfo("customflag", "number", "客户");
		col.setEditcomptype("checkbox");
		col.setReadonly(true);
		infos.add(col);
		col = new DBColumnDisplayInfo("companyid", "number", "单位ID");
		col.setReadonly(true);
		infos.add(col);
		return new DBTableModel(infos);
	}
	
	/**
	 * Selected row of the result table; CompanyController treats a negative value as no selection.
	 */
	public int getTableRow() {
		return table.getRow();
	}
	
	public DBTableModel getDbmodel() {
		return dbtablemodel;
	}
	
	/**
	 * Standalone launch: sets debug connection parameters and opens the picker for account set "1"
	 * with the department view.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug=1;
		DefaultNPParam.develop=1;
		DefaultNPParam.debugdbsid="data";
		DefaultNPParam.debugdbip="203.0.113.1";
		DefaultNPParam.debugdbusrname="tp";
		DefaultNPParam.debugdbpasswd="<db-password>";

		CompanyDlg dlg = new CompanyDlg("1","pub_dept_v");
		dlg.pack();
		dlg.setVisible(true);
	}
}
