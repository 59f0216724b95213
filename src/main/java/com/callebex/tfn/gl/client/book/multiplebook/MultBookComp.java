/*
 * The component queries the multi-column ledger ("多栏账") and shows it in a split grid, using the
 * model and table hooks of BookBaseComp. Users pick a period range, an unposted-entries flag and a
 * case from the account set's cases in t_gl_multiple_doc. setResultDatamodel stores the server's
 * fixed-position result models in shared fields and builds a MultBookEditor from them.
 * switchColumn then rebuilds the columns from those fields, and reCalcData asks the editor for
 * rows. Until a response has been handled, editor stays null and reCalcData only empties the grid.
 */
package com.callebex.tfn.gl.client.book.multiplebook;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;

import org.apache.log4j.Category;

public class MultBookComp extends BookBaseComp {
	Category logger = Category.getInstance(MultBookComp.class);
	public static MultBookComp createComp() {
		MultBookComp comp = new MultBookComp();
		return comp;
	}

	public MultBookComp() {
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "多栏账";
		initComp();
		loadCmdmap();
	}
	
	public static final String COMPNAME = "总账.账簿.多栏账元件";
	
	/**
	 * Command names offered through getHanldeMap; "方案设置" is the key that onEventHandle sends to
	 * onSetCase.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();
	
	protected void loadCmdmap() {
		// Clearing first leaves exactly this entry after every call, whatever was put into the map
		// before.
		cmdmap.clear();
		cmdmap.put("方案设置", "");
	}
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}
	
	protected void createDbmodel() {
		// switchColumn casts accounttable to MultBookTable, so createTable must keep building that
		// type.
		accountdbmodel = new MultBookDBModel();
	}
	
	protected void createTable() {
		accounttable = new MultBookTable(accountdbmodel);
	}

	protected String queryCommand() {
		return "GL:多栏账查询";
	}
	protected void reCalcData() {
		// A null editor means no query result has been handled yet, so the grid is emptied instead
		// of filled.
		if(editor==null){
			refreshMultbookDbmodel(null);
			return;
		}
		DBTableModel dm = editor.onBuildBookDataModel(inputcondpane.getDbmodel());
		refreshMultbookDbmodel(dm);
	}
	
	protected void rebuildData() {
	}
	
	// 重写
	protected void switchColumn() {
		// The pending cell edit is committed and the form copied into the condition model before
		// anything reads it.
		inputcondpane.stopEdit();
		inputcondpane.form2dbmodel();
		// Old rows are cleared from the main model and both halves before any of them are
		// replaced.
		accountdbmodel.clearAll();
		accounttable.getLeftdbmodel().clearAll();
		accounttable.getRightdbmodel().clearAll();
		//动态右表模型
		newrdm = MultBookTable.createDynRightDbmodel(conddm, fmdm, itemdm);
		if(newrdm != null){
			accounttable.setRightdbmodel(newrdm);
			accounttable.getRighttable().setModel(newrdm);
			accounttable.getRighttable().resetEditprop();
			accounttable.getRighttable().setReadonly(true);
		}
		//重建表格内容模型
		accountdbmodel = MultBookDBModel.reBuildDbmodel(newrdm);
		accounttable.setTableModel(accountdbmodel);
		accountdbmodel.bindMemds(newrdm);
		
		MultBookTable ztable = (MultBookTable) accounttable;
		ztable.setBookMergeendcol();
	}

	// 设置默认期间
	protected int onPage() {
		// The start and end periods both default to the current accounting year and month; the
		// values go into the condition model first, then dbmodel2form shows them in the form.
		initAccountsetInfo();
		// 去除无用的caseid combox的空行
		this.removeEmptyCCombox("caseid");
		
		this.inputcondpane.getDbmodel().setItemValue(0, "accountsetid", this.getAccountsetid());
		this.inputcondpane.getDbmodel().setItemValue(0, "saccyear", this.getAccyear());
		this.inputcondpane.getDbmodel().setItemValue(0, "eaccyear", this.getAccyear());
		this.inputcondpane.getDbmodel().setItemValue(0, "saccmonth", this.getAccmonth());
		this.inputcondpane.getDbmodel().setItemValue(0, "eaccmonth", this.getAccmonth());
		inputcondpane.dbmodel2form();

		// 动态刷新月份下拉框
		onChangedMonthCombox(this.getAccyear(), this.getStartAccmonthColname());
		onChangedMonthCombox(this.getAccyear(), this.getEndAccmonthColname());
		
		return 0;
	}
	
	protected DBTableModel createCondDbmodel() {
		// The case dropdown is filled by SQL that puts in the account set id read when this model
		// is built.
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		infos.add(col);
		col = new DBColumnDisplayInfo("saccyear", "number", "开始期间");
		infos.add(col);
		col = new DBColumnDisplayInfo("saccmonth", "number", "起始月");
		col.setEditcomptype("combobox");
		infos.add(col);
		col = new DBColumnDisplayInfo("eaccyear", "varchar", "结束期间");
		infos.add(col);
		col = new DBColumnDisplayInfo("eaccmonth", "number", "结束月");
		col.setEditcomptype("combobox");
		infos.add(col);
		col = new DBColumnDisplayInfo("cbunrec", "number", "含未记账");
		col.setEditcomptype("checkbox");
		infos.add(col);
		col = new DBColumnDisplayInfo("caseid", "number", "多栏方案");
		col.setEditcomptype("combobox");
		//当前账套下的多栏账方案
		String sql = "select masterid,fullname from t_gl_multiple_doc where accountsetid = "+getAccountsetid()+"";
		col.setSqlDdl(sql, "masterid", "fullname");
		infos.add(col);
		return new DBTableModel(infos);
	}
	/**
	 * 去除空行
	 * <p>Title: removeEmptyCCombox</p> 
	 * @param colname
	 */
	public void removeEmptyCCombox(String colname)
	{
		// Only the first row with an empty "key" is removed; the break also avoids the index shift
		// after removeRow. Keys ["", "3", "7"] leave ["3", "7"].
		DBColumnDisplayInfo col = inputcondpane.getDbmodel().getDBColumnDisplayInfo(colname);
		DBTableModel dm = col.getCbdbmodel();
		for(int i = 0; i < dm.getRowCount(); i++)
		{
			if (dm.getItemValue(i, "key").length() == 0) {
				dm.removeRow(i);
				break;
			}
		}
	}
	
	protected int checkcond() {
		// A non-zero result from the base checks is passed on unchanged; a missing case shows an
		// error and gives -1.
		int r = super.checkcond();
		if(r!=0) return r;
		
		inputcondpane.form2dbmodel();
		String caseid = inputcondpane.getDbmodel().getItemValue(0, "caseid");
		if(caseid==null || caseid.length()==0){
			ErrorManager.showError("请选中多栏账方案！");
			return -1;
		}
		return 0;
	}

	// 重写setResultDatamodel
	protected void setResultDatamodel(ServerResponse resp) {
		//科目体系信息对象
		DataCommand conddc = (DataCommand) resp.commandAt(1);
		conddm = conddc.getDbmodel();

		//币别 FM 对应的名称
		DataCommand fmdc = (DataCommand) resp.commandAt(2);
		fmdm = fmdc.getDbmodel();
		
		//多栏账项目及科目映射关系
		DataCommand itemdc = (DataCommand) resp.commandAt(3);
		itemdm = itemdc.getDbmodel();
		
		//多栏账期初表
		DataCommand begindc = (DataCommand) resp.commandAt(4);
		begindm = begindc.getDbmodel();
		
		//原始凭证信息
		DataCommand orgdc = (DataCommand) resp.commandAt(5);
		orgdb = orgdc.getDbmodel();

		if(resp.getCommandcount()>6){
			DataCommand tmpdc = (DataCommand) resp.commandAt(6);
			tmpdm = tmpdc.getDbmodel();
		}
		
		//创建多栏账编辑器
		BookObject bo = getBookObject();
		bo.setConddm(conddm);
		bo.setOrgdb(orgdb);
		
		// A new editor is built for each response from the base book object and the bundled
		// models.
		MultiBookObject object = createMultiBookObject();
		
		editor = new MultBookEditor(bo, object);
	}
	
	public void refreshMultbookDbmodel(DBTableModel dm){
		// With a null dm the model stays empty. The grid is notified and both halves are resized
		// in either case.
		this.accountdbmodel.clearAll();
		if(dm!=null){
			this.accountdbmodel.bindMemds(dm);
		}
		accounttable.dbmodelChanged();
		accounttable.getLefttable().autoSize();
		accounttable.getRighttable().autoSize();
	}
	
	//改变查询时刷新
	protected String getDataReFresh(String colname) {
		// "cbunrec" gives "1"; "caseid" and every other column give "".
		if(colname.equals("cbunrec"))
			return "1";
		if(colname.equals("caseid"))
			return "";
		return "";
	}

	/**
	 * Filled from the query response in setResultDatamodel.
	 */
	DBTableModel conddm = null;//科目体系信息
	DBTableModel begindm = null;//多栏账期初表
	DBTableModel tmpdm = null;//科目模板
	DBTableModel fmdm = null;//币别
	DBTableModel itemdm = null;//多栏账项目及科目表

	public DBTableModel getBegindm() {
			return begindm;
		}

	public DBTableModel getTmpdm() {
		return tmpdm;
	}

	public DBTableModel getFmdm() {
		return fmdm;
	}

	public DBTableModel getItemdm() {
		return itemdm;
	}

	MultBookEditor editor = null;
	
	//加工新右表模型
	DBTableModel newrdm = null;
	
	JLabel jlb = null;
	
	public int onEventHandle(CompEventDefine event) {
		String eventname=event.getEventname();
		// Every "命令:发送请求" event is handled here and returns 0; only the "方案设置" key does anything.
		// Other events go to the base class.
		if(eventname.equals("命令:发送请求")){
			String key=event.getParamvalue("事件名");
			if(key.equals("方案设置")) onSetCase();
			return 0;
		}
		return super.onEventHandle(event);
	}
	
	private void onSetCase() {
		RunFreepageHelper.onRun("1", "CWCL", "DLZFA", "总账.账簿.多栏账方案");
	}

	//构造多栏账数据源对象
	private MultiBookObject createMultiBookObject(){
		MultiBookObject object = new MultiBookObject();
		
		//多栏账期初表
		object.setBegindm(begindm);
		object.setTmpdm(tmpdm);
		object.setFmdm(fmdm);
		object.setItemdm(itemdm);
		// The table is passed so the editor side can read the displayed column layout.
		object.setTable((MultBookTable) accounttable);//传递关键参数，为了获取呈现列的信息
		return object;
	}
	
	public static Compbase createComp_2() {
		// Same instance as createComp, typed as Compbase.
		return createComp(); 
	}
}
