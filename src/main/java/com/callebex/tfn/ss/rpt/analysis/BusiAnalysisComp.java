/*
 * Drives an aging-analysis report screen: it builds the condition form, loads the aging scheme for
 * the chosen case and turns each scheme row into a numeric right-hand column. switchColumn clears
 * all data and rebuilds the column layout; it runs when the page opens and reuses the cached
 * schemedm until a caseid change sets it back to null. After the server query, setResultDatamodel
 * takes the rows of the second response command and creates a BusiAnalysisEditor. reCalcData then
 * asks that editor for the finished rows and shows them sorted by code; before any response it
 * only clears the grid.
 */
package com.callebex.tfn.ss.rpt.analysis;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

public class BusiAnalysisComp extends BookBaseComp{
	Category logger = Category.getInstance(BusiAnalysisComp.class); 
	public static final String COMPNAME="应收应付.业务账龄分析元件";
	public static BusiAnalysisComp createComp(){
		return new BusiAnalysisComp(); 
	}
	public BusiAnalysisComp(){
		super();
		compname = COMPNAME;
		comptype="表格";
		compdesc="业务账龄分析";
		initComp();
	}
	/**
	 * Cached scheme rows for the current caseid; null makes switchColumn query them again. newrdm
	 * holds the dynamic right model built from the scheme, and a null newldm makes reBuildDbmodel
	 * use its default left columns.
	 */
	DBTableModel schemedm = null;
	DBTableModel newldm = null;
	DBTableModel newrdm = null;
	protected void createDbmodel(){
		accountdbmodel = new BusiAnalysisDBModel();
 	}
	protected void createTable(){
		accounttable = new BusiAnalysisTable(accountdbmodel);
	}
	
	/**
	 * Name of the server query for this report; its response is read in setResultDatamodel.
	 */
	protected String queryCommand() {
		return "SS:业务账龄分析查询";
	}
	/**
	 * Created only when a query response arrives; while it is null, reCalcData just clears the
	 * grid.
	 */
	BusiAnalysisEditor editor = null;
	@Override
	protected void reCalcData() {
		if(editor==null){
			refreshAnalysidDbmodel(null);
			return;
		}
		// The editor builds rows from the last response, reading fmid and cbunrec from the first
		// condition row.
		DBTableModel dm = editor.onBuildBookDataModel(inputcondpane.getDbmodel());
		refreshAnalysidDbmodel(dm);
	}
	@Override
	protected void rebuildData() {
		
	}
	@Override
	protected void switchColumn() {
		// Commits any cell being edited and copies the form into the condition model, so the
		// caseid read below is current.
		inputcondpane.stopEdit();
		inputcondpane.form2dbmodel();
		//清空已有数据
		accountdbmodel.clearAll();
		accounttable.getLeftdbmodel().clearAll();
		accounttable.getRightdbmodel().clearAll();
		String caseid = inputcondpane.getDbmodel().getItemValue(0, "caseid");
		// With no case chosen, the grid stays empty and keeps its previous columns.
		if(caseid==null||caseid.length()==0) return;
		// getDataReFresh and condValueChanged reset schemedm to null on a caseid change, so the
		// scheme table is read again only after the case changes.
		if(schemedm==null){
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_ss_aging_scheme");
			rsh.addparam("caseid", caseid);
			// Ordering by commodityid fixes the left-to-right order of the aging columns built
			// from these rows.
			rsh.orderAsc("commodityid");
			try {
				schemedm = rsh.select();
			} catch (Exception e) {
				logger.error(e);
				ErrorManager.showError("读取账龄方案失败：" + e.getMessage());
				// On failure the grid stays cleared and the columns are not rebuilt.
				return;
			}
		}
		// Builds one numeric column per scheme row, named aging plus that row's commodityid; the
		// result is null for an empty scheme, and then the old right model is kept.
		newrdm = BusiAnalysisTable.createDynRightDbmodel(schemedm);
		if(newrdm!=null){
			accounttable.setRightdbmodel(newrdm);
			accounttable.getRighttable().setModel(newrdm);	
			accounttable.getRighttable().resetEditprop();
			accounttable.getRighttable().setReadonly(true);
		}
		// The combined model lists the left columns, then the right ones; with a null newldm the
		// default code, name and balance columns are used, and with a null newrdm a single
		// placeholder interval column.
		accountdbmodel = BusiAnalysisDBModel.reBuildDbmodel(newldm,newrdm);
		accounttable.setTableModel(accountdbmodel);
		if(newrdm!=null){
			accountdbmodel.bindMemds(newrdm);
		}
	}
	/**
	 * Sets the opening defaults: current currency, the operate date as end date and item type 1,
	 * then builds the columns for the case the form shows.
	 */
	protected int onPage() {
		// Removes a blank entry from each of these comboboxes before the defaults are written.
		removeEmptyCCombox("fmid");
		removeEmptyCCombox("itemtype");
		removeEmptyCCombox("caseid");
		inputcondpane.getDbmodel().setItemValue(0, "fmid", fmmgr.getCur_fmid());
		inputcondpane.getDbmodel().setItemValue(0, "enddate", getOperatedate());
		inputcondpane.getDbmodel().setItemValue(0, "itemtype", "1");
		inputcondpane.dbmodel2form();
		switchColumn();
		return 0;
	}

	@Override
	protected DBTableModel createCondDbmodel() {
		// Condition row: end date, item type 1 (customer) or 2 (supplier), an item code range
		// picked through two lookups, currency, a checkbox to include unaudited documents, and the
		// aging case.
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("enddate","date","截止日期");
		infos.add(col);	
		col = new DBColumnDisplayInfo("itemtype","number","项目类别");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "客户");
		col.addComboxBoxItem("2", "供应商");
		infos.addElement(col);
		col = new DBColumnDisplayInfo("itemid", "number", "开始");
		infos.add(col);
		col = new DBColumnDisplayInfo("itemcode", "varchar", "核算项目范围");
		// The lookup map copies the picked companyid and companycode into itemid and itemcode; the
		// second lookup fills itemid1 and itemcode1 the same way.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("companyid", "itemid");
		map.put("companycode", "itemcode");
		new CompHovHelp().SetColHov(col, "itemcode",
				"com.callebex.tfn.base.hov.ComHov", map, "card");
		infos.add(col);
		col = new DBColumnDisplayInfo("itemid1", "number", "结束");
		infos.add(col);
		col = new DBColumnDisplayInfo("itemcode1", "varchar", "至");
		map = new HashMap<String, String>();
		map.put("companyid", "itemid1");
		map.put("companycode", "itemcode1");
		new CompHovHelp().SetColHov(col, "itemcode1",
				"com.callebex.tfn.base.hov.ComHov", map, "card");
		infos.add(col);
		col = new DBColumnDisplayInfo("fmid","number","币别");
		col.setEditcomptype("combobox");
		// Currency choices are limited to the current account set.
		col.setSqlDdl("select fmid,fmname from pub_formoney where accountsetid = "+getAccountsetid()+" and fmflag<2 order by fmflag", "fmid", "fmname");
		infos.addElement(col);
		col = new DBColumnDisplayInfo("cbunrec","number","包含未审核单据");
		col.setEditcomptype("checkbox");
		infos.addElement(col);
		col = new DBColumnDisplayInfo("caseid","number","方案");
		col.setEditcomptype("combobox");
		// Cases are limited to the account set and to casetype 0 or 1, with the default case
		// listed first.
		col.setSqlDdl("select caseid,casename from t_ss_aging_case where accountsetid = "+getAccountsetid()+" and nvl(casetype,0) in (0,1) order by nvl(isdefault,0) desc", "caseid", "casename");
		infos.addElement(col);
		return new DBTableModel(infos);
	}
	/**
	 * Removes the first row with an empty key from the column's combobox model; the break ends the
	 * loop after that single removal.
	 */
	public void removeEmptyCCombox(String colname){
		DBColumnDisplayInfo col = inputcondpane.getDbmodel().getDBColumnDisplayInfo(colname);
		DBTableModel dm = col.getCbdbmodel();
		for(int i = 0;i<dm.getRowCount();i++){
			if(dm.getItemValue(i, "key").length()==0){
				dm.removeRow(i);
				break;
			}
		}
 	}
	@Override
	protected int checkcond() {
		inputcondpane.form2dbmodel();
		String caseid = inputcondpane.getDbmodel().getItemValue(0, "caseid");
		if(caseid==null||caseid.length()==0){
			ErrorManager.showError("请选中账龄方案！");
			return -1;
		}
		return 0;
	}

	@Override
	protected void setResultDatamodel(ServerResponse resp) {
		// The rows are stored on the book object, and a new editor is built around them and the
		// current table.
		DataCommand remcmd =(DataCommand)resp.commandAt(1);//直接取数
		orgdb = remcmd.getDbmodel();
		BookObject bo = getBookObject();
		bo.setOrgdb(orgdb);
		BusiAnalysisBookObject object = createBusiBookObject();
		editor = new BusiAnalysisEditor(bo,object);
	}

	/**
	 * Replaces the grid contents with dm, or just clears them when dm is null, then sorts by code
	 * ascending and resizes both halves. A sort failure is only logged and leaves the rows
	 * unsorted.
	 */
	public void refreshAnalysidDbmodel(DBTableModel dm){
		accountdbmodel.clearAll();
		if(dm!=null) accountdbmodel.bindMemds(dm);		
		try {
			accountdbmodel.sort("code:asc");
		} catch (Exception e) {
			logger.error(e);
		}		
		accounttable.dbmodelChanged();	
		accounttable.getLefttable().autoSize();
		accounttable.getRighttable().autoSize();
	}

	

	//条件发生改变，刷新方案
	protected String getDataReFresh(String colname) {
		// Returns "1" for caseid after dropping the cached scheme, and an empty string for every
		// other column.
		if(colname.equals("caseid")){
			schemedm = null;//刷新列
			return "1";
		}
		return "";
	}

	/**
	 * Extra where clause for both item code lookups: customers when itemtype is 1 and suppliers
	 * for any other value; other columns use the base class clause.
	 */
	protected String getCondHovOtherWheres(String colname) {
		inputcondpane.form2dbmodel();
		String itemtype = inputcondpane.getDbmodel().getItemValue(0, "itemtype");
		if(colname.equals("itemcode")){
			if(itemtype.equals("1")){
				return "customflag = 1";
			}else {
				return "supplyflag = 1";
			}
		}else if(colname.equals("itemcode1")){
			if(itemtype.equals("1")){
				return "customflag = 1";
			}else {
				return "supplyflag = 1";
			}
		}
		return super.getCondHovOtherWheres(colname);
	}
	protected void condValueChanged(String colname, String value) {
		inputcondpane.form2dbmodel();
		// A new item type clears both item codes, which were picked under the other filter;
		// dbmodel2form then shows the cleared values.
		if(colname.equals("itemtype")){
			inputcondpane.getDbmodel().setItemValue(0, "itemcode", "");
			inputcondpane.getDbmodel().setItemValue(0, "itemcode1", "");
		}
		if(colname.equals("caseid")){
			schemedm = null;//刷新列
		}
		inputcondpane.dbmodel2form();
	}
	
	private BusiAnalysisBookObject createBusiBookObject(){
		BusiAnalysisBookObject object = new BusiAnalysisBookObject();
		object.setTable((BusiAnalysisTable)accounttable);
		return object;
	}
	/**
	 * Second factory that returns a new component from createComp.
	 */
	public static Compbase createComp_2(){
		return createComp();
	}
}
