/*
 * Shows cash-related ledger entries as a T-account view. A condition row picks a period or date
 * range, a currency, an account scope and filters. doQuery sends that row to the server and caches
 * the reply: detail cash rows plus a general-ledger account list. reBuildTableDBModel filters
 * those cached rows on the client, totals them per account and per side into alldm, and rolls each
 * total up to its parent account codes; Showtablemodel then copies only the top-stage totals into
 * the visible table. Menu commands and double-clicks insert or remove rows under the selected row
 * to expand it by sub-account, auxiliary item or cash flow item, and two commands ask the server
 * to assign or clear cash flow items. The currency combo and the unrec/stoprec checkboxes rebuild
 * the table from the cached data without a new query, which discards any expansion.
 */
package com.callebex.tfn.gl.client.cashflow.TcashAccount;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.gl.client.cashflow.TcashAccount.adjudlg.TcashAuxDbmodel;
import com.callebex.tfn.gl.client.cashflow.TcashAccount.adjudlg.TcashAuxDlg;
import com.callebex.tfn.gl.client.cashflow.cashflowqry.CashFlowQryComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class TcashAccountComp extends CondtableBaseComp{
	Category logger = Category.getInstance(TcashAccountComp.class);
	
	/**
	 * Used both as this component's compname and as the key under which main registers the class
	 * with CompFactory.
	 */
	public static final String COMPNAME = "总账.T型账户";
	/**
	 * Detail cash rows from the last successful query, taken from reply command 1. They are kept
	 * so that currency and filter changes, and the auxiliary and cash flow expansions, can be
	 * recomputed without asking the server again. Null until the first query succeeds.
	 */
	protected DBTableModel cashdatadm = null;
	/**
	 * General-ledger account list from reply command 2, searched by accountcode to find the id,
	 * name and stage of parent accounts. It is set together with cashdatadm, so it is present
	 * whenever cashdatadm has rows.
	 */
	protected DBTableModel glaccountdm = null;
	/**
	 * Currency manager for the current account set. It is assigned before initComp is called, and
	 * createCondDBModel, afterCondPanel and the amount rebuilds all read it.
	 */
	protected FormoneyManager fmmgr = null;
	/**
	 * Recreated on every reBuildTableDBModel with one row per account code and side: leaf totals
	 * are marked isleaf 1 and rolled-up parent totals isleaf 0. The visible dbmodel shows only its
	 * stage-1 rows, and expannextaccount copies deeper rows out of it on demand.
	 */
	protected DBTableModel alldm = null;//所有的数据;
	/**
	 * Lets appendalldm and Doglaccount find the existing total row for a code on one side, e.g.
	 * key 1001.01:1 for the debit side. The stored row numbers are valid only for the current
	 * alldm, so the map is cleared whenever alldm is recreated.
	 */
	Map<String,String> alldmmap = new HashMap<String,String>();  //<accountcode:dirc, alldm中的行号>
	
	/**
	 * Keys are the dropdown command names returned by getHanldeMap, and onEventHandle matches the
	 * same strings against the 事件名 parameter. Values stay empty.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();
	protected JCheckBox cbunrec = null;
	
	/**
	 * Order matters: the descriptive fields and fmmgr are set before initComp, which relies on
	 * super.initComp having created condpane and table.
	 */
	public TcashAccountComp(){
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "T型账户";
		fmmgr = FormoneyManager.getInstance(getAccountsetid());
		initComp();
	}
	public static TcashAccountComp createComp(){
		TcashAccountComp comp = new TcashAccountComp();	
		return comp;
	}
	
	protected void initComp(){
		// super.initComp must run first, because installCblistener reads condpane and the
		// removeColumn calls below need table.
		super.initComp();
		loadCmdmap();
		// Only these two checkboxes get a direct listener, because their filters are applied on
		// the client in reBuildTableDBModel. The other condition fields are handled in
		// condValueChanged.
		installCblistener("unrec");
		installCblistener("stoprec");
		
		//去掉ID字段
		table.removeColumn("debitaccountid");
		table.removeColumn("creditaccountid");
		//去掉凭证ID
		table.removeColumn("voucherid");
		//去掉明细ID
		table.removeColumn("tovoucherdtlid");
		//去掉目录代码
		table.removeColumn("toaccountcode");
		//去掉级次
		table.removeColumn("accountstage");
		//去掉末级科目
		table.removeColumn("isleaf");
		//借贷方向
		table.removeColumn("dirc");
		//展开标志
		table.removeColumn("expandflag");
		//核算项目标志
		table.removeColumn("auxflag");
		//核算项目ID号
		table.removeColumn("auxid");
		
		//去掉现金流量项目ID
		table.removeColumn("cashflowid");
		
		// Every row is derived from query results, so nothing is edited in place; changes reach
		// the server only through the assign and clear commands.
		table.setReadonly(true);
		//设置选中行填色
		table.setHighlightselectedrow(true);
		
	}
	
	/**
	 * Clearing first makes the map hold exactly these eight command names after the call.
	 */
	protected void loadCmdmap(){
		// 下拉事件需要在此地定义
		cmdmap.clear();
		cmdmap.put("按下级科目展开", "");
		cmdmap.put("按核算项目展开", "");
		cmdmap.put("按现金项目展开", "");
		cmdmap.put("按币别展开", "");
		cmdmap.put("收回展开的项目", "");
		cmdmap.put("选择现金项目", "");
		cmdmap.put("取消所选项目", "");
		cmdmap.put("显示凭证", "");
		
	}
	
	public HashMap<String, String> getHanldeMap() {	
		return cmdmap;
	}
	
	/**
	 * Builds the single condition row that is sent with every query and with the assign and clear
	 * requests. Checkbox columns hold 1 or 0. condValueChanged keeps three pairs mutually
	 * exclusive: byperiod/bydate, allcashaccount/onecashaccount and sumbycash/sumbyaccount. The
	 * start and end dates begin read-only and become editable only when bydate is ticked.
	 */
	protected DBTableModel createCondDBModel(){
		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();

		DBColumnDisplayInfo col = new DBColumnDisplayInfo("byperiod", "number", "按期间筛选");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		col = new DBColumnDisplayInfo("saccyear", "number", "期间范围");
		info.add(col);
		col = new DBColumnDisplayInfo("saccmonth", "number", "");
		info.add(col);
		col = new DBColumnDisplayInfo("eaccyear", "number", "至");
		info.add(col);
		col = new DBColumnDisplayInfo("eaccmonth", "number", "");
		info.add(col);
		
		col = new DBColumnDisplayInfo("bydate", "number", "按日期筛选");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		col = new DBColumnDisplayInfo("sdate", "date", "开始日期");
		col.setReadonly(true);
		info.add(col);
		col = new DBColumnDisplayInfo("edate", "date", "至");
		col.setReadonly(true);
		info.add(col);
		
		col = new DBColumnDisplayInfo("fmid", "number", "币别");
		col.setEditcomptype("combobox");
		// The entry equal to fmmgr.getAll_fmid() is left out of the currency combo. When the
		// chosen fmid equals fmmgr.getCom_fmid(), reBuildTableDBModel keeps rows of every currency
		// and totals their amount; any other choice keeps only that currency's rows and totals
		// foramount.
		DBTableModel dm = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
		for(int i=0;i<dm.getRowCount();i++){
			if(fmmgr.getAll_fmid().equals(dm.getItemValue(i, "fmid"))){
				continue;
			}
			col.addComboxBoxItem(dm.getItemValue(i, "fmid"),dm.getItemValue(i, "fmname"));
		}
		info.add(col);
		
		col = new DBColumnDisplayInfo("allcashaccount", "number", "所有现金类科目");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		col = new DBColumnDisplayInfo("onecashaccount", "number", "某一科目");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		col = new DBColumnDisplayInfo("accountcode", "varchar", "科目");
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("accountid","accountid");
		map.put("accountcode","accountcode");
		// The accountid/accountcode map is passed to the lookup helper. beforequery later requires
		// accountid to be filled when onecashaccount is ticked, and getCondHovOtherWheres narrows
		// the accounts offered.
		new CompHovHelp().SetColHov(col,"accountcode","com.callebex.tfn.base.hov.AccountHov",map,"card");	
		info.add(col);
		
		col = new DBColumnDisplayInfo("accountid", "number", "科目");
		info.add(col);
		
		col = new DBColumnDisplayInfo("sumbycash", "number", "按现金类汇总");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		col = new DBColumnDisplayInfo("sumbyaccount", "number", "按一级科目汇总");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		col = new DBColumnDisplayInfo("unrec", "number", "含未记账凭证");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		col = new DBColumnDisplayInfo("stoprec", "number", "显示禁用科目");
		col.setEditcomptype("checkbox");
		info.add(col);
		
		
		return new DBTableModel(info);
	}
	
	
	/**
	 * Both ends of the period range start at the current accounting year and month, so a first
	 * query covers one period. Filtering by period, all cash accounts, summing by cash and showing
	 * disabled accounts start ticked, and unrec starts unticked, so unposted vouchers are excluded
	 * by default. dbmodel2form pushes these values into the visible controls.
	 */
	protected void afterCondPanel() {
		super.afterCondPanel();
		
		condpane.getDbmodel().setItemValue(0, "saccyear", getAccyear());
		condpane.getDbmodel().setItemValue(0, "saccmonth", getAccmonth());
		condpane.getDbmodel().setItemValue(0, "eaccyear", getAccyear());
		condpane.getDbmodel().setItemValue(0, "eaccmonth", getAccmonth());
		
		condpane.getDbmodel().setItemValue(0, "byperiod", "1");
		condpane.getDbmodel().setItemValue(0, "stoprec", "1");
		condpane.getDbmodel().setItemValue(0, "allcashaccount", "1");
		condpane.getDbmodel().setItemValue(0, "sumbycash", "1");
		condpane.getDbmodel().setItemValue(0, "fmid", fmmgr.getCur_fmid());
		condpane.dbmodel2form();
	}
	
	
	protected boolean isMergerhander(){
		return true;
	}
	
	/**
	 * Each array is one header group: a title followed by the two model columns it spans, one
	 * group per side of the T-account.
	 */
	protected Vector<String[]> getMergerColumn(){
		Vector<String[]> mergerinfo = new Vector<String[]>();
		String[] cols1 = new String[3];
		cols1[0] = "贷方";
		cols1[1] = "debitaccountname";
		cols1[2] = "debit";
		String[] cols2 = new String[3];
		cols2[0] = "借方";
		cols2[1] = "creditaccountname";
		cols2[2] = "credit";
		mergerinfo.add(cols1);
		mergerinfo.add(cols2);
		return mergerinfo;
	}
	
	protected DBTableModel createTableDBModel(){
		return new TcashAccountmodel();
	}

	/**
	 * Server command name used by doQuery. The reply is read by position: the cash detail model at
	 * command 1 and the account list at command 2.
	 */
	protected String queryCommand(){
		return "GL:T型账户查询";
	}

	/**
	 * The edit component is cast to JCheckBox, so this may only be called for columns whose edit
	 * type is checkbox; any other column fails with a ClassCastException.
	 */
	protected void installCblistener(String colname){
		DBColumnDisplayInfo col = condpane.getDbmodel().getColumninfo(colname);
		JComponent editcomp = col.getEditComponent();
		((JCheckBox)editcomp).addItemListener(new CheckboxHandler(colname));
	}
	
	
	/**
	 * Refreshes the model from the form first so the values read below are current. Ticking one
	 * box of an exclusive pair clears its partner and recurses once with 0, which makes the
	 * partner's fields read-only. The recursion stops because a 0 value never clears anything.
	 * Example: ticking bydate sets byperiod to 0, the nested call locks the four period fields,
	 * and then the date fields are unlocked. Unticking both boxes of a pair is left for
	 * beforequery to reject.
	 */
	protected void condValueChanged(String colname,String value){
		condpane.form2dbmodel();
		Vector<DBColumnDisplayInfo> info = condpane.getDbmodel().getDisplaycolumninfos();
		boolean readflag = false;
		
		if(colname.equals("byperiod")){
			if(value.equals("1")){
				readflag = false;
				
				condpane.getDbmodel().setItemValue(0, "bydate", "0");
				condpane.dbmodel2form();
				condValueChanged("bydate","0");
			}
			else{
				readflag = true;
			}
			for(int i=0;i<info.size();i++){
				DBColumnDisplayInfo col = info.get(i);
				if(col.getColname().equals("saccyear") || col.getColname().equals("saccmonth") 
				|| col.getColname().equals("eaccyear") || col.getColname().equals("eaccmonth")){
					col.setReadonly(readflag);
				}
			}	
		}
		else if(colname.equals("bydate")){
			if(value.equals("1")){
				readflag = false;
				
				condpane.getDbmodel().setItemValue(0, "byperiod", "0");
				condpane.dbmodel2form();
				condValueChanged("byperiod","0");
				
			}
			else{
				readflag = true;
			}
			for(int i=0;i<info.size();i++){
				DBColumnDisplayInfo col = info.get(i);
				if(col.getColname().equals("sdate") || col.getColname().equals("edate")){
					col.setReadonly(readflag);
				}
			}	
		}
		else if(colname.equals("allcashaccount")){
			if(value.equals("1")){
				condpane.getDbmodel().setItemValue(0, "onecashaccount", "0");
				condpane.dbmodel2form();
				condValueChanged("onecashaccount","0");
			}
		}
		else if(colname.equals("onecashaccount")){
			if(value.equals("1")){
				readflag = false;
				condpane.getDbmodel().setItemValue(0, "allcashaccount", "0");
				condpane.dbmodel2form();
				condValueChanged("allcashaccount","0");
				
			}
			else{
				readflag = true;
			}
			for(int i=0;i<info.size();i++){
				DBColumnDisplayInfo col = info.get(i);
				if(col.getColname().equals("accountcode")){
					col.setReadonly(readflag);
				}
			}	
		}
		else if(colname.equals("sumbycash")){
			if(value.equals("1")){
				condpane.getDbmodel().setItemValue(0, "sumbyaccount", "0");
			}
		}
		else if(colname.equals("sumbyaccount")){
			if(value.equals("1")){
				condpane.getDbmodel().setItemValue(0, "sumbycash", "0");
			}
		}
		else if(colname.equals("fmid")){
			 reBuildTableDBModel();
			 dataChanged();
		}

		// Pushes the cleared partner values and read-only changes back into the form; nested calls
		// have already done this for their own changes.
		condpane.dbmodel2form();
	}
	
	
	/**
	 * The query command returns doQuery's result directly and skips the base handler. Every other
	 * event, including the dropdown commands handled here and double-clicks, is also passed on to
	 * super.onEventHandle.
	 */
	public int onEventHandle(CompEventDefine event){
		String eventname = event.getEventname();
		if(eventname.equals("命令:查询")){
			return doQuery();
		}else if(eventname.equals("命令:发送请求")){
			String key = event.getParamvalue("事件名");
			if(key.equals("按下级科目展开")){	
				expannextaccount();
			}
			
			else if(key.equals("收回展开的项目")){
				delexpand();
			}
			else if(key.equals("按核算项目展开")){//核算项目展开;
				showauxdlg();
			}
			
			else if(key.equals("按现金项目展开")){
				expanbycash();
				dataChanged();
				
			}
			
			else if(key.equals("按币别展开")){
				//按币别展开不做处理
			}
			
			else if(key.equals("选择现金项目")){
				showcashflowdlg();
				dataChanged();
			}
			
			else if(key.equals("取消所选项目")){
				cancashflow();
				dataChanged();
			}
			
			else if(key.equals("显示凭证")){
				//打开现金流量查询;
				setWaitcursor();
				opencashqry();
				setDefaultcursor();
			}
			
		}
		else if(eventname.equalsIgnoreCase("鼠标双击")){
			String row = event.getParamvalue("行");

			if(row!=null && !row.equals("")){
				int r = Integer.valueOf(row).intValue();
				mouse2click(r);
			}
		}
		return super.onEventHandle(event);
	}
	
	/**
	 * Returns 0 on success and -1 when validation fails, the reply does not start with +OK, or
	 * sending throws. A non-OK reply leaves both cached models unchanged.
	 */
	public int doQuery(){
		if(!beforequery()){
			return -1;
		}
		
		ClientRequest req = new ClientRequest(this.queryCommand());
    	DataCommand dcmd = new DataCommand();
        dcmd.setDbmodel(condpane.getDbmodel());
        req.addCommand(dcmd);
        ParamCommand pc = new ParamCommand(); 
        getOtherParamcommand(pc);
        req.addCommand(pc);	    	
        try{
        	this.setWaitcursor();
        	ServerResponse resp = SendHelper.sendRequest(req);
        	// A reply whose command starts with +OK means success; otherwise that command text is
        	// shown as the error message.
        	if(!resp.getCommand().startsWith("+OK")){
        		ErrorManager.showError(resp.getCommand());
        		return -1;
        	}
        	DataCommand respdcmd = (DataCommand)resp.commandAt(1);
        	cashdatadm = respdcmd.getDbmodel();
        	
        	DataCommand respdcmd1 = (DataCommand)resp.commandAt(2);
        	glaccountdm = respdcmd1.getDbmodel();
        	
        	dbmodel.clearAll();
        	reBuildTableDBModel();
        	dataChanged();
        	
        }
        catch(Exception e){
        	logger.error("error", e);
        	ErrorManager.showError(e.getMessage());
        	return -1;
        }
        finally{
        	// Restores the cursor on every exit path, including the -1 returns inside the try
        	// block.
        	this.setDefaultcursor();
        }
        
        return 0;
		
		
		
	}

	/**
	 * Reads the form into the model, then checks the condition row in order and stops at the first
	 * failure with a message. A filter mode must be ticked, and the ticked mode needs both ends
	 * filled; a date of 0000-00-00 counts as empty. An account scope must be ticked, a
	 * single-account scope needs an accountid, and a currency must be chosen.
	 */
	protected boolean beforequery(){
		condpane.form2dbmodel();
		String byperiod = condpane.getDbmodel().getItemValue(0, "byperiod");
		
		String saccyear = condpane.getDbmodel().getItemValue(0, "saccyear");
		String saccmonth = condpane.getDbmodel().getItemValue(0, "saccmonth");
		String eaccyear = condpane.getDbmodel().getItemValue(0, "eaccyear");
		String eaccmonth = condpane.getDbmodel().getItemValue(0, "eaccmonth");
		
		String sdate = condpane.getDbmodel().getItemValue(0, "sdate");
		String edate = condpane.getDbmodel().getItemValue(0, "edate");
		
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		
		String bydate = condpane.getDbmodel().getItemValue(0, "bydate");

		String allcashaccount = condpane.getDbmodel().getItemValue(0, "allcashaccount");
		String onecashaccount = condpane.getDbmodel().getItemValue(0, "onecashaccount");
		String accountid = condpane.getDbmodel().getItemValue(0, "accountid");
		
		if(!byperiod.equals("1") && !bydate.equals("1")){
			ErrorManager.showError("提示:请选择筛选方式，按期间或者按日期!");
			return false;
		}

		if(byperiod.equals("1")){
			if(saccyear==null || saccyear.equals("") ||
					saccmonth==null || saccmonth.equals("") ||
					eaccyear==null || eaccyear.equals("") ||
					eaccmonth==null || eaccmonth.equals("")){
				ErrorManager.showError("提示:按期间范围筛选，必须填写起始期间和结束期间!");
				return false;
			}	
		}
		if(bydate.equals("1")){
			if(sdate==null || sdate.equals("") || sdate.equals("0000-00-00") ||
					edate==null || edate.equals("") || edate.equals("0000-00-00")){
				ErrorManager.showError("提示:按日期范围筛选，必须填写起始日期和截止日期!");
				return false;
			}
		}
		
		if(!allcashaccount.equals("1") && !onecashaccount.equals("1")){
			ErrorManager.showError("提示:请选择是按照所有现金科目查询还是某一科目查询!");
			return false;
		}
		if(onecashaccount.equals("1") && (accountid==null || accountid.equals(""))){
			ErrorManager.showError("提示:按某一科目查询，必须选择科目!");
			return false;
		}
		
		if(fmid==null || fmid.equals("")){
			ErrorManager.showError("提示:币别不能为空!");
			return false;
		}
		return true;
	}


	
	/**
	 * Recomputes the whole view from cashdatadm using the current currency, unrec and stoprec
	 * settings. alldm and alldmmap are recreated, debit rows (todirc 1) are totalled first and
	 * credit rows (todirc 2) second, and Showtablemodel then copies the stage-1 totals into
	 * dbmodel. If no query has run yet, or the query returned no rows, the table is left empty.
	 */
	protected void reBuildTableDBModel(){
		super.reBuildTableDBModel();
		
		condpane.form2dbmodel();
		alldm = new TcashAccountmodel();
		alldm.clearAll();
		alldmmap.clear();
		
		//重新生成dbmodel;
		dbmodel.clearAll();
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		String unrec = condpane.getDbmodel().getItemValue(0, "unrec");
		String stoprec = condpane.getDbmodel().getItemValue(0, "stoprec");
		if(cashdatadm==null || cashdatadm.getRowCount()==0){
			//dbmodel为空;
			dataChanged();
			return ;
		}else {
			boolean comflag = false;
			
			int ar = cashdatadm.getRowCount();
			int gr = glaccountdm.getRowCount();
			// Indexing on todirc lets searchByindex return the row numbers of each side directly;
			// a null result means that side has no rows.
			String[] index = {"todirc"};
			cashdatadm.createIndex(index);
			
			//借方:
			String[] debindex = {"1"};
			int[] deb = cashdatadm.searchByindex(debindex);
			int deblength = 0;
			if(deb!=null){
				deblength = deb.length;
			}
			//贷方
			String[] creindex = {"2"};
			int[] cre = cashdatadm.searchByindex(creindex);
			int crelength = 0;
			if(cre!=null){
				crelength = cre.length;
			}
			// This local shadows the field and is looked up with the same account set id.
			FormoneyManager fmmgr = FormoneyManager.getInstance(getAccountsetid());
			String com_fmid = fmmgr.getCom_fmid();
			
			if(deblength>0){
				for(int i=0;i<deblength;i++){
					String debfmid = cashdatadm.getItemValue(deb[i], "fmid");
					// Choosing the common currency keeps rows of every currency and sums their
					// amount column. Any other currency keeps only rows whose fmid matches and
					// sums foramount. Example: with a non-common currency selected, a row in
					// another currency is skipped before any other test.
					if(fmid.equals(com_fmid)){
						comflag = true;
					}else{
						if(!fmid.equals(debfmid)){
							continue;
						}
					}
					String voucherid = cashdatadm.getItemValue(deb[i], "voucherid");
					String tovoucherdtlid = cashdatadm.getItemValue(deb[i], "tovoucherdtlid");
					String toaccountid = cashdatadm.getItemValue(deb[i], "toaccountid");
					String toaccountcode = cashdatadm.getItemValue(deb[i], "toaccountcode");
					String toaccountname  = cashdatadm.getItemValue(deb[i], "toaccountname");
					String usestatus = cashdatadm.getItemValue(deb[i], "usestatus");
					String foramount = cashdatadm.getItemValue(deb[i], "foramount");
					String amount = cashdatadm.getItemValue(deb[i], "amount");
					String ispost = cashdatadm.getItemValue(deb[i], "ispost");
					String accountstage = cashdatadm.getItemValue(deb[i], "accountstage");
					
					//未记账凭证、禁用科目按复选框过滤，两个条件须同时满足
					if(!(unrec.equals("1") || ispost.equals("1")))
					{
						continue;
					}
					if(!(stoprec.equals("1") || usestatus.equals("1")))
					{
						continue;
					}
					// The key pairs the account code with the side, so one account can have
					// separate debit and credit totals. frt is null the first time the account is
					// seen on this side. Example: with unrec unticked, a row whose ispost is 0
					// never reaches this point, even if its account is enabled.
					String key = toaccountcode + ":" + "1";
					String frt = alldmmap.get(key);
					appendalldm("1", comflag, voucherid, tovoucherdtlid, toaccountid,
							 toaccountcode, toaccountname,foramount, amount,accountstage,frt);
				}
			}
			
			// Same steps as the debit loop, for side 2. Debit rows are processed first, so debit
			// totals occupy the earlier alldm rows.
			if(crelength>0){
				for(int j=0;j<crelength;j++){
					String crefmid = cashdatadm.getItemValue(cre[j], "fmid");
					if(fmid.equals(com_fmid)){
						comflag = true;
					}else{
						if(!fmid.equals(crefmid)){
							continue;
						}
					}
					String voucherid = cashdatadm.getItemValue(cre[j], "voucherid");
					String tovoucherdtlid = cashdatadm.getItemValue(cre[j], "tovoucherdtlid");
					String toaccountid = cashdatadm.getItemValue(cre[j], "toaccountid");
					String toaccountcode = cashdatadm.getItemValue(cre[j], "toaccountcode");
					String toaccountname  = cashdatadm.getItemValue(cre[j], "toaccountname");
					String usestatus = cashdatadm.getItemValue(cre[j], "usestatus");
					String foramount = cashdatadm.getItemValue(cre[j], "foramount");
					String amount = cashdatadm.getItemValue(cre[j], "amount");
					String ispost = cashdatadm.getItemValue(cre[j], "ispost");
					String accountstage = cashdatadm.getItemValue(cre[j], "accountstage");
					//未记账凭证、禁用科目按复选框过滤，同上
					if(!(unrec.equals("1") || ispost.equals("1")))
					{
						continue;
					}
					if(!(stoprec.equals("1") || usestatus.equals("1")))
					{
						continue;
					}
					String key = toaccountcode + ":" + "2";
					String frt = alldmmap.get(key);
					appendalldm("2", comflag, voucherid, tovoucherdtlid, toaccountid,
							 toaccountcode, toaccountname,foramount, amount,accountstage,frt);
				}
			}
			//把数据显示到dbmodel;
			Showtablemodel();
			dataChanged();
			
		}
		
	}
	
	/**
	 * Adds one cash row's amount to the total for its account on the given side, using amount when
	 * comflag is set and foramount otherwise. If frt names an existing alldm row, the amount is
	 * added there to two decimals. Otherwise the appended row becomes that account's total, is
	 * marked isleaf 1 and is registered in alldmmap. In both cases Doglaccount then adds the same
	 * amount to every parent code. Example: two debit rows of 100 and 50 for 1001.01 give one
	 * total of 150.
	 */
	protected void appendalldm(String dirc,boolean comflag,String voucherid,String tovoucherdtlid,String toaccountid,
			String toaccountcode,String toaccountname,String foramount,String amount,String accountstage,String frt){
		//增加一行;
		int r = alldm.getRowCount();
		alldm.appendRow();
		alldm.setItemValue(r, "dirc", dirc);
		if(dirc.equals("1")){
			//借方;
			if(frt!=null && !frt.equals("")){
				int tor = Integer.valueOf(frt);
				if(comflag){
					alldm.setItemValue(tor, "debit", DecimalHelper.add(alldm.getItemValue(tor, "debit"), amount, 2));
				}else{
					alldm.setItemValue(tor, "debit", DecimalHelper.add(alldm.getItemValue(tor, "debit"), foramount, 2));
				}				
			}else{
				alldm.setItemValue(r, "debitaccountid", toaccountid);
				alldm.setItemValue(r, "debitaccountname", toaccountname);
				if(comflag){
					alldm.setItemValue(r, "debit", amount);
				}else{
					alldm.setItemValue(r, "debit", foramount);
				}
				alldm.setItemValue(r, "voucherid", voucherid);
				alldm.setItemValue(r, "tovoucherdtlid", tovoucherdtlid);
				alldm.setItemValue(r, "toaccountcode", toaccountcode);
				alldm.setItemValue(r, "accountstage", accountstage);
				alldm.setItemValue(r, "isleaf", "1");
				
				String key = toaccountcode + ":" + dirc;
				alldmmap.put(key, String.valueOf(r));
			}
			//目录
			Doglaccount("1",comflag,voucherid,tovoucherdtlid,toaccountid,
					toaccountcode,toaccountname,foramount,amount,accountstage);
		}else{
			//贷方;
			if(frt!=null  && !frt.equals("")){
				int tor = Integer.valueOf(frt);
				if(comflag){
					alldm.setItemValue(tor, "credit", DecimalHelper.add(alldm.getItemValue(tor, "credit"), amount, 2));
				}else{
					alldm.setItemValue(tor, "credit", DecimalHelper.add(alldm.getItemValue(tor, "credit"), foramount, 2));
				}
				
			}else{
				alldm.setItemValue(r, "creditaccountid", toaccountid);
				alldm.setItemValue(r, "creditaccountname", toaccountname);
				if(comflag){
					alldm.setItemValue(r, "credit", amount);
				}else{
					alldm.setItemValue(r, "credit", foramount);
				}
				alldm.setItemValue(r, "voucherid", voucherid);
				alldm.setItemValue(r, "tovoucherdtlid", tovoucherdtlid);
				alldm.setItemValue(r, "toaccountcode", toaccountcode);
				alldm.setItemValue(r, "accountstage", accountstage);
				alldm.setItemValue(r, "isleaf", "1");
				
				String key = toaccountcode + ":" + dirc;
				alldmmap.put(key,String.valueOf(r));
			}
			//目录
			Doglaccount("2",comflag,voucherid,tovoucherdtlid,toaccountid,
					toaccountcode,toaccountname,foramount,amount,accountstage);
		}
		
	}
	
	
	/**
	 * Rolls one amount up into every ancestor of toaccountcode on the given side. Ancestors are
	 * the dot-separated prefixes without the last segment: 1002.01.03 yields 1002 and then
	 * 1002.01, and a code without a dot has none. An existing ancestor total is increased. A
	 * missing one is created from glaccountdm as an isleaf 0 row carrying the ledger's code, name
	 * and stage, and is registered in alldmmap. A prefix that glaccountdm does not contain is only
	 * logged and gets no row.
	 */
	protected void Doglaccount(String dirc,boolean comflag,String voucherid,String tovoucherdtlid,String toaccountid,
			String toaccountcode,String toaccountname,String foramount,String amount,String accountstage){
		//1.先查询出该科目对应的目录.
		String[] glindex = {"accountcode"};
		// The index is rebuilt on every call, once per cash row, although glaccountdm does not
		// change between calls.
		glaccountdm.createIndex(glindex);
		
		int ldex = toaccountcode.lastIndexOf(".");
		if(dirc.equals("1")){//借方;
			if(ldex>=0){
				//有目录;
				//截取目录;
				String[] code = toaccountcode.split("\\.");
				String tmpcode = "";
				for(int i=0;i<code.length-1;i++){//遍历目录;
					if(tmpcode.equals("")){
						tmpcode = code[i];
					}else{
						tmpcode = tmpcode + "." + code[i];
					}
					//去数据汇总中查询是否有汇总
					String key = tmpcode + ":" + dirc;
					String frt = alldmmap.get(key);
					if(frt!=null && !frt.equals("")){
						int tor = Integer.valueOf(frt);
						if(comflag){
							alldm.setItemValue(tor, "debit", DecimalHelper.add(alldm.getItemValue(tor, "debit"), amount, 2));
						}else{
							alldm.setItemValue(tor, "debit", DecimalHelper.add(alldm.getItemValue(tor, "debit"), foramount, 2));
						}						
					}else{
						// If several ledger rows share the code, only the first match is used.
						int[] glt = glaccountdm.searchByindex(new String[]{tmpcode});
						if(glt==null || glt.length<=0){
							logger.error("没有找到对应的总账科目编码");
						}else{
							int r = alldm.getRowCount();
							alldm.appendRow();
							alldm.setItemValue(r, "dirc", dirc);
							alldm.setItemValue(r, "debitaccountid", glaccountdm.getItemValue(glt[0], "accountid"));
							alldm.setItemValue(r, "debitaccountname", glaccountdm.getItemValue(glt[0], "accountname"));
							if(comflag){
								alldm.setItemValue(r, "debit",amount);
							}else{
								alldm.setItemValue(r, "debit", foramount);
							}
							alldm.setItemValue(r, "voucherid", voucherid);
							alldm.setItemValue(r, "tovoucherdtlid", tovoucherdtlid);
							alldm.setItemValue(r, "toaccountcode",glaccountdm.getItemValue(glt[0], "accountcode"));
							alldm.setItemValue(r, "accountstage", glaccountdm.getItemValue(glt[0], "accountstage"));
							alldm.setItemValue(r, "isleaf", "0");
							
							
							String key0 = glaccountdm.getItemValue(glt[0], "accountcode") + ":" + dirc;
							alldmmap.put(key0, String.valueOf(r));
						}						
					}					
				}	
			}
		}else{
			//贷方
			if(ldex>=0){
				//有目录;
				//截取目录;
				String[] code = toaccountcode.split("\\.");
				// Same prefix walk as the debit branch, writing the credit columns. Debit and
				// credit ancestors stay separate rows because the side is part of the alldmmap
				// key.
				String tmpcode = "";
				for(int i=0;i<code.length-1;i++){//遍历目录;
					if(tmpcode.equals("")){
						tmpcode = code[i];
					}else{
						tmpcode = tmpcode + "." + code[i];
					}
					//去数据汇总中查询是否有汇总;
					String key = tmpcode + ":" + dirc;
					String frt = alldmmap.get(key);
					if(frt!=null && !frt.equals("")){
						int tor = Integer.valueOf(frt);
						if(comflag){
							alldm.setItemValue(tor, "credit", DecimalHelper.add(alldm.getItemValue(tor, "credit"), amount, 2));
						}else{
							alldm.setItemValue(tor, "credit", DecimalHelper.add(alldm.getItemValue(tor, "credit"), foramount, 2));
						}						
					}else{
						int[] glt = glaccountdm.searchByindex(new String[]{tmpcode});
						if(glt==null || glt.length<=0){
							logger.error("没有找到对应的总账科目编码");
						}else{
							int r = alldm.getRowCount();
							alldm.appendRow();
							alldm.setItemValue(r, "dirc", dirc);
							alldm.setItemValue(r, "creditaccountid", glaccountdm.getItemValue(glt[0], "accountid"));
							alldm.setItemValue(r, "creditaccountname", glaccountdm.getItemValue(glt[0], "accountname"));
							if(comflag){
								alldm.setItemValue(r, "credit", amount);
							}else{
								alldm.setItemValue(r, "credit", foramount);
							}
							alldm.setItemValue(r, "voucherid", voucherid);
							alldm.setItemValue(r, "tovoucherdtlid", tovoucherdtlid);
							alldm.setItemValue(r, "toaccountcode",glaccountdm.getItemValue(glt[0], "accountcode"));
							alldm.setItemValue(r, "accountstage", glaccountdm.getItemValue(glt[0], "accountstage"));
							alldm.setItemValue(r, "isleaf", "0");
							
							String key0 = glaccountdm.getItemValue(glt[0], "accountcode") + ":" + dirc;
							alldmmap.put(key0, String.valueOf(r));
						}						
					}					
				}	
			}
		}
		
	}

	/**
	 * Shows only the stage-1 rows of alldm: credit totals first, then debit totals. Each becomes
	 * its own table row with only that side's columns filled, and its name is prefixed with its
	 * code, e.g. 1001-name. Deeper rows are reached later through expannextaccount, which reads
	 * alldm directly.
	 */
	protected void Showtablemodel(){
		dbmodel.clearAll();
		// The composite index takes values in the order accountstage then dirc, so {1,2} means
		// stage 1 on side 2.
		String[] stage = {"accountstage","dirc"};
		alldm.createIndex(stage);
		
		//一级贷方科目
		int[] rows = alldm.searchByindex(new String[]{"1","2"});
		if(rows!=null && rows.length>0){
			for(int i=0;i<rows.length;i++){
				int lr = dbmodel.getRowCount();
				dbmodel.appendRow();
				dbmodel.setItemValue(lr, "dirc", "2");
				dbmodel.setItemValue(lr, "creditaccountid", alldm.getItemValue(rows[i], "creditaccountid"));
				dbmodel.setItemValue(lr, "creditaccountname", alldm.getItemValue(rows[i], "toaccountcode") + "-" + alldm.getItemValue(rows[i], "creditaccountname"));
				dbmodel.setItemValue(lr, "credit", alldm.getItemValue(rows[i], "credit"));
				dbmodel.setItemValue(lr, "voucherid", alldm.getItemValue(rows[i], "voucherid"));
				dbmodel.setItemValue(lr, "tovoucherdtlid", alldm.getItemValue(rows[i], "tovoucherdtlid"));
				dbmodel.setItemValue(lr, "toaccountcode", alldm.getItemValue(rows[i], "toaccountcode"));
				dbmodel.setItemValue(lr, "accountstage", alldm.getItemValue(rows[i], "accountstage"));
				dbmodel.setItemValue(lr, "isleaf", alldm.getItemValue(rows[i], "isleaf"));
			}
		}
		
		//一级借方科目
		int[] dows = alldm.searchByindex(new String[]{"1","1"});
		if(dows==null || dows.length<=0){
			return;
		}
		for(int i=0;i<dows.length;i++){
			int lr = dbmodel.getRowCount();
			dbmodel.appendRow();
			dbmodel.setItemValue(lr, "dirc", "1");
			dbmodel.setItemValue(lr, "debitaccountid", alldm.getItemValue(dows[i], "debitaccountid"));
			dbmodel.setItemValue(lr, "debitaccountname", alldm.getItemValue(dows[i], "toaccountcode") + "-" + alldm.getItemValue(dows[i], "debitaccountname"));
			dbmodel.setItemValue(lr, "debit", alldm.getItemValue(dows[i], "debit"));
			dbmodel.setItemValue(lr, "voucherid", alldm.getItemValue(dows[i], "voucherid"));
			dbmodel.setItemValue(lr, "tovoucherdtlid", alldm.getItemValue(dows[i], "tovoucherdtlid"));
			dbmodel.setItemValue(lr, "toaccountcode", alldm.getItemValue(dows[i], "toaccountcode"));
			dbmodel.setItemValue(lr, "accountstage", alldm.getItemValue(dows[i], "accountstage"));
			dbmodel.setItemValue(lr, "isleaf", alldm.getItemValue(dows[i], "isleaf"));
		}
		
	}
	
	/**
	 * Inserts directly under the selected row the alldm rows that are one stage deeper, on the
	 * same side, and whose code contains the selected code. They keep alldm order, and each is
	 * indented by tabbank and prefixed with its code. Leaf rows and rows already expanded are
	 * ignored, and the parent is marked expanded only when at least one child was found. Example:
	 * a stage-1 debit row 1002 picks up stage-2 debit rows such as 1002.01.
	 */
	protected void expannextaccount(){
		//取选中行;
		int row = table.getRow();
		if(row<0){
			return;
		}
		String toaccountcode = dbmodel.getItemValue(row, "toaccountcode");
		String dirc = dbmodel.getItemValue(row, "dirc");
		String accountstage = dbmodel.getItemValue(row, "accountstage");
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		String expandflag = dbmodel.getItemValue(row, "expandflag");
		if(expandflag.equals("1")){
			//该科目已经展开;
			return;
		}
		if(isleaf.equals("1")){
			//无下级科目,是明细科目;
			return;
		}
		
		int allcount = alldm.getRowCount();
		// j counts the inserted children so that each one goes below the previous one.
		int j = 1;
		for(int i=0;i<allcount;i++){
			String tmpdirc = alldm.getItemValue(i, "dirc");
			String tmtoaccountcode = alldm.getItemValue(i, "toaccountcode");
			String tmpaccountstage = alldm.getItemValue(i, "accountstage");
			String tmpisleaf = alldm.getItemValue(i, "isleaf");
			if(tmpdirc.equals(dirc)){
				if(!tmtoaccountcode.equals(toaccountcode)){
					if(tmtoaccountcode.indexOf(toaccountcode)>=0){
						// Stages are compared as strings, so the stored accountstage must have the
						// same form as DecimalHelper's zero-decimal result, e.g. 2.
						if(tmpaccountstage.equals(DecimalHelper.add(accountstage,"1",0))){
							//展开科目;
							//展开标志置1;
							dbmodel.setItemValue(row, "expandflag", "1");
							//展开
							RecordTrunk rec = new RecordTrunk(alldm.getColumnCount());
							// A blank record is inserted straight into the data vector, which
							// shifts later rows down. bindDbmodel is then called with alldm row i
							// and the new position, and the name is rewritten afterwards to add
							// the indent.
							dbmodel.getDataVector().insertElementAt(rec, row+j);
							dbmodel.bindDbmodel(alldm, i, row+j);
							//展开符
							String bank = tabbank(tmpaccountstage);
							if(dirc.equals("1")){
								dbmodel.setItemValue(row+j, "debitaccountname", bank+ alldm.getItemValue(i, "toaccountcode") + "-" + alldm.getItemValue(i, "debitaccountname"));
							}else{
								dbmodel.setItemValue(row+j, "creditaccountname",bank+ alldm.getItemValue(i, "toaccountcode") + "-" + alldm.getItemValue(i, "creditaccountname"));
							}
							
							j++;
						}
					}
				}
			}
		}
		dataChanged();
		
	}
	
	/**
	 * Collapses the selected row: clears its expanded flag and removes every following row, down
	 * to the end of the table, that is on the same side and whose code contains the selected code.
	 * This also removes nested expansions and the auxiliary and cash flow rows that carry the same
	 * code. A row that is not expanded is left alone, so the expand commands can call this first
	 * with no effect on an unexpanded row.
	 */
	protected void delexpand(){
		//取选中行;
		int row = table.getRow();
		if(row<0){
			return;
		}
		String expandflag = dbmodel.getItemValue(row, "expandflag");
		String toaccountcode = dbmodel.getItemValue(row, "toaccountcode");
		String dirc = dbmodel.getItemValue(row, "dirc");
		String accountstage = dbmodel.getItemValue(row, "accountstage");
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		if(!expandflag.equals("1")){
			return ;
		}
		
		
		int reccount = dbmodel.getRowCount();
		ArrayList list = new ArrayList();
		//修改展开标志置0;
		dbmodel.setItemValue(row, "expandflag", "0");
		for(int i=row+1;i<dbmodel.getRowCount();i++){
			String tmpdirc = dbmodel.getItemValue(i, "dirc");
			String tmtoaccountcode = dbmodel.getItemValue(i, "toaccountcode");
			String tmpaccountstage = dbmodel.getItemValue(i, "accountstage");
			String tmpisleaf = dbmodel.getItemValue(i, "isleaf");
			if(tmpdirc.equals(dirc)){
				if(tmtoaccountcode.indexOf(toaccountcode)>=0){
					dbmodel.removeRow(i);
					// Steps back after removeRow so the row that moved into position i is still
					// examined.
					i--;
				}
				
			}
		}
		dataChanged();
		
	}
	//按级次生成缩进空格
	protected String tabbank(String tmpaccountstage){
		// Stage 1 gets no indent, and any higher stage gets two spaces per stage: stage 2 gives 4
		// spaces and stage 3 gives 6. A non-numeric stage makes Integer.valueOf throw.
		String sb = "";
		int stage = Integer.valueOf(tmpaccountstage).intValue();
		if(stage==1){
			return sb;
		}
		for(int i=0;i<stage;i++){
			sb = sb + "  ";
		}
		
		return sb;
	}
	//双击行：已展开则收回，否则展开下级科目
	protected void mouse2click(int row){
		// The row argument only decides which action runs; delexpand and expannextaccount both act
		// on the table's current selection.
		if(row<0){
			return;
		}
		//判断是否展开标志;
		String expandflag = dbmodel.getItemValue(row, "expandflag");
		if(expandflag.equals("1")){
			delexpand();
		}
		else {
			expannextaccount();
		}
	}
	//展开核算项目;
	protected void showauxdlg(){
		//取选中行;
		int row = table.getRow();
		if(row<0){
			return;
		}
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		String expandflag = dbmodel.getItemValue(row, "expandflag");
		// Only leaf rows may be expanded by auxiliary item, because auxexpand looks up cash rows
		// by the selected row's own account code.
		if(!isleaf.equals("1")){
			ErrorManager.showError("提示:必须选择明细科目进行核算展开!");
			return ;
		}
		DBTableModel auxdb = new TcashAuxDbmodel();
		TcashAuxDlg dlg = new TcashAuxDlg(auxdb);
		dlg.pack();
		dlg.setVisible(true);
		// Nothing changes when the dialog is cancelled. Otherwise its model is bound into the
		// cleared auxdb, and the expansion runs for the row captured before the dialog opened.
		if(dlg.isOk()){
			DBTableModel dm = dlg.getAuxPaneDbmodel();
			auxdb.clearAll();
			auxdb.bindMemds(dm);
			//展开核算项目.
			extbyaux(auxdb,row);
			dataChanged();
		}
		
	}
	
	//按核算项目展开;
	protected void extbyaux(DBTableModel dm,int row){
		// Exactly one criteria row is accepted: none does nothing, and more than one shows an
		// error. The first ticked flag in the order department, company, employee, goods, project
		// picks the type, numbered 1 to 5, and its start and end codes bound the lookup.
		int count = dm.getRowCount();
		if(count<=0){
			return ;
		}
		if(count>1){
			//核算项目只能选择其中一种;
			ErrorManager.showError("提示：选择核算属性错误，只能选择其中一种核算展开！");
			return ;
		}
		
		// Any existing expansion under the selected row is removed first, so auxiliary rows do not
		// mix with sub-account rows.
		delexpand();
		int auxflag = 0;
		//1.查询
		String deptflag = dm.getItemValue(0, "deptflag");
		String companyflag = dm.getItemValue(0, "companyflag");
		String employeeflag = dm.getItemValue(0, "employeeflag");
		String goodsflag = dm.getItemValue(0, "goodsflag");
		String projectflag = dm.getItemValue(0, "projectflag");
		if(deptflag.equals("1")){
			String sdeptcode = dm.getItemValue(0, "sdeptcode");
			String edeptcode = dm.getItemValue(0, "edeptcode");
			auxflag = 1 ;
			auxexpand(auxflag,sdeptcode,edeptcode,row);
		}else if(companyflag.equals("1")){
			String scompanycode = dm.getItemValue(0, "scompanycode");
			String ecompanycode = dm.getItemValue(0, "ecompanycode");
			auxflag = 2 ;
			auxexpand(auxflag,scompanycode,ecompanycode,row);
		}else if(employeeflag.equals("1")){
			String semployeecode = dm.getItemValue(0, "semployeecode");
			String eemployeecode = dm.getItemValue(0, "eemployeecode");
			auxflag = 3 ;
			auxexpand(auxflag,semployeecode,eemployeecode,row);
		}else if(goodsflag.equals("1")){
			String sgoodscode = dm.getItemValue(0, "sgoodscode");
			String egoodscode = dm.getItemValue(0, "egoodscode");
			auxflag = 4 ;
			auxexpand(auxflag,sgoodscode,egoodscode,row);
		}else if(projectflag.equals("1")){
			String sprojectcode = dm.getItemValue(0, "sprojectcode");
			String eprojectcode = dm.getItemValue(0, "eprojectcode");
			auxflag = 5 ;
			auxexpand(auxflag,sprojectcode,eprojectcode,row);
		}else{
			logger.error("不支持此种核算类型。。");
			return;
		}
		
	}
	
	//按科目的核算项目展开;
	protected void auxexpand(int auxflag,String scode,String ecode,int row){
		//1.根据编码查询
		Map<String,String> auxmap = new HashMap<String,String>();
		auxmap = getcode(auxflag,scode,ecode);
		if(auxmap==null || auxmap.size()==0){
			//查询核算编码不存在
			return;
		}
		String colid = "";//表字段ID
		String colname = "";//表字段名称
		String colcode = "";//表字段代码
		//核算项目;
		if(auxflag==1){
			//部门
			colid = "deptid";
			colname = "deptname";
			colcode = "deptcode";
		}else if(auxflag==2){
			//往来户
			colid = "companyid";
			colname = "companyname";
			colcode = "companycode";
		}else if(auxflag==3){
			//员工
			colid = "employeeid";
			colname = "employeename";
			colcode = "employeecode";
		}else if(auxflag==4){
			//物品
			colid = "goodsid";
			colname = "goodsname";
			colcode = "goodscode";
		}else if(auxflag==5){
			//项目
			colid = "projectid";
			colname = "projectname";
			colcode = "projectcode";
		}else{
			logger.error("不支持此种核算类型");
			return;
		}
		//2.汇总_此科目的核算项目;
		String toaccountcode = table.getDbmodel().getItemValue(row, "toaccountcode");
		String accountstage = table.getDbmodel().getItemValue(row, "accountstage");
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		String unrec = condpane.getDbmodel().getItemValue(0, "unrec");
		String stoprec = condpane.getDbmodel().getItemValue(0, "stoprec");
		String dirc = dbmodel.getItemValue(row, "dirc");
		String com_fmid = fmmgr.getCom_fmid();

		boolean comflag = false;
		if(fmid.equals(com_fmid)){
			comflag = true;
		}else{
			comflag = false;
		}
		String[] index = {"todirc","toaccountcode"};
		cashdatadm.createIndex(index);
		int[] larr = cashdatadm.searchByindex(new String[]{dirc,toaccountcode});
		if(larr==null || larr.length==0){
			return;
		}
		int j = 1;
		// HashMap iteration order is unspecified, so the inserted rows are not sorted by item
		// code.
		for(Map.Entry<String, String> entry:auxmap.entrySet()){
			String id = entry.getKey();
			String name = entry.getValue();
			
			String auxsum = "0";
			String tmpcode = "";
			String tmpid = "";
			String tmpfmid = "";
			String tmpname = "";
			
			for(int i=0;i<larr.length;i++){
				tmpcode = cashdatadm.getItemValue(larr[i], "toaccountcode");
				tmpid = cashdatadm.getItemValue(larr[i], "toaccountid");
				tmpfmid = cashdatadm.getItemValue(larr[i], "fmid");
				tmpname = cashdatadm.getItemValue(larr[i], "toaccountname");
				String foramount = cashdatadm.getItemValue(larr[i], "foramount");
				String amount = cashdatadm.getItemValue(larr[i], "amount");
				String ispost = cashdatadm.getItemValue(larr[i], "ispost");
				String usestatus = cashdatadm.getItemValue(larr[i], "usestatus");
				String axid = cashdatadm.getItemValue(larr[i], colid);
				//按公共货币展开;
				if(comflag==true || fmid.equals(tmpfmid)){
					if(unrec.equals("1") || ispost.equals("1")){
						if(stoprec.equals("1") || usestatus.equals("1")){
							if(id.equals(axid)){
								if(comflag){
									auxsum = DecimalHelper.add(auxsum, amount, 2);
								}else{
									auxsum = DecimalHelper.add(auxsum, foramount, 2);
								}	
							}
						}
					}
				}

			}
			
			//过滤掉如果发生额为0，
			if(DecimalHelper.comparaDecimal(auxsum, "0")==0){
				continue ;
			}
			// New rows carry auxflag and auxid so that a later cash flow expansion or assignment
			// can limit itself to this item. They keep the account code so that collapsing the
			// parent removes them. The name reads indent, code-account name, then the item in
			// brackets.
			RecordTrunk rec = new RecordTrunk(dbmodel.getColumnCount());
			dbmodel.getDataVector().insertElementAt(rec, row+j);
			if(dirc.equals("2")){
				dbmodel.setItemValue(row+j, "creditaccountid", tmpid);
				dbmodel.setItemValue(row+j, "creditaccountname","  "+tabbank(accountstage)+ toaccountcode + "-" + tmpname + "("+ name + ")");
				dbmodel.setItemValue(row+j, "credit", auxsum);
			}else{
				dbmodel.setItemValue(row+j, "debitaccountid", tmpid);
				dbmodel.setItemValue(row+j, "debitaccountname", "  "+tabbank(accountstage)+ toaccountcode + "-" + tmpname + "("+name+")");
				dbmodel.setItemValue(row+j, "debit", auxsum);
			}
			dbmodel.setItemValue(row+j, "toaccountcode",tmpcode);
			dbmodel.setItemValue(row+j, "dirc", dirc);
			dbmodel.setItemValue(row+j, "auxflag", String.valueOf(auxflag));
			dbmodel.setItemValue(row+j, "auxid", id);
			j++;
			//展开标志;
			dbmodel.setItemValue(row, "expandflag", "1");
		}
		
		
	}
	//按编码查询所有
	protected Map<String,String> getcode(int auxflag,String scode,String ecode){
		//编码存在，ID,名称;
		//1.联查表
		String table = "";
		String colname = "";
		String colid = "";
		String colcode = "";
		
		if(auxflag==1){
			table = "pub_company";
			colcode = "companycode";
			colid = "companyid";
			colname = "companyname";
		}
		else if(auxflag==2){
			table = "pub_company";
			colcode = "companycode";
			colid = "companyid";
			colname = "companyname";
		}
		else if(auxflag==3){
			table = "pub_employee";
			colcode = "employeecode";
			colid = "employeeid";
			colname = "employeename";
		}
		else if(auxflag==4){
			table = "pub_goods";
			colcode = "goodscode";
			colid = "goodsid";
			colname = "goodsname";
		}
		else if(auxflag==5){
			table = "pub_project";
			colcode = "projectcode";
			colid = "projectid";
			colname = "projectname";
		}else{
			logger.error("不支持此种核算类型！");
			return null;
		}
		RemoteSelectHelper sh = new RemoteSelectHelper(table);
		
		//公共往来户;
		if(auxflag==1){
			sh.addparam("nvl(selfflag,0)", "=", "1", RemoteSelectHelper.NUMBER);
		}
		else if(auxflag==2){
			sh.addparam("nvl(selfflag,0)", "<>", "1", RemoteSelectHelper.NUMBER);
		}
		
		if(scode.length()>0){
			sh.addparam(colcode, ">=",scode,RemoteSelectHelper.VARCHAR);
		}
		if(ecode.length()>0){
			sh.addparam(colcode, "<=",ecode,RemoteSelectHelper.VARCHAR);
		}
	    DBTableModel dm = null;
	    try {
            dm = sh.select();
        } catch (Exception e) {
            logger.error(e.getMessage());
            ErrorManager.showError(e.getMessage());
            return null;
        }
	    if(dm==null || dm.getRowCount()==0){
	    	//没查询到数据
	    	return null;
	    }
	    Map<String,String> auxmap = new HashMap<String,String>();
	    for(int i=0;i<dm.getRowCount();i++){
	    	String id = dm.getItemValue(i, colid);
	    	String name = dm.getItemValue(i, colname);
	    	String code = dm.getItemValue(i, colcode);
	    	// If an id repeats, the last row read wins.
	    	auxmap.put(id, code + "-" + name);
	    }
	    
		return auxmap;
	}
	
	//现金流量展开;
	protected void expanbycash(){//取选中行;
		// Splits the selected row's total by cash flow item. It accepts a leaf row or an auxiliary
		// row (auxflag not empty and not 0); an auxiliary row limits the cash rows to its auxid
		// through the type's id column. Each distinct cash flow id gets one inserted row with its
		// summed amount. Rows without a cash flow id are grouped under NOCASH and shown as
		// unhandled.
		int row = table.getRow();
		if(row<0){
			return;
		}
		//判断是不是是末级交易科目;
		TAccountInfo info = null;
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		String auxflag = dbmodel.getItemValue(row, "auxflag");
		String auxid= dbmodel.getItemValue(row, "auxid");
		String dirc = dbmodel.getItemValue(row, "dirc");
		String toaccountcode = dbmodel.getItemValue(row, "toaccountcode");
		String tmpname = "";
		String cost = "";
		
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		String unrec = condpane.getDbmodel().getItemValue(0, "unrec");
		String stoprec = condpane.getDbmodel().getItemValue(0, "stoprec");
		String com_fmid = fmmgr.getCom_fmid();
		
		String colid = "";
        if(auxflag.equals("1")){
            colid = "deptid";
        }else if(auxflag.equals("2")){
            colid = "companyid";
        }else if(auxflag.equals("3")){
            colid = "employeeid";
        }else if(auxflag.equals("4")){
            colid = "goodsid";
        }else if(auxflag.equals("5")){
            colid = "projectid";
        }else{
        	logger.error("不支持此种核算类型");
        }
        
		
		boolean comflag = false;
		if(fmid.equals(com_fmid)){
			comflag = true;
		}else{
			comflag = false;
		}
		String toaccountid = "";
		if(dirc.equals("2")){
			toaccountid = dbmodel.getItemValue(row, "creditaccountid");
			tmpname = dbmodel.getItemValue(row, "creditaccountname");
			cost = dbmodel.getItemValue(row, "credit");
		}
		else{
			toaccountid = dbmodel.getItemValue(row, "debitaccountid");
			tmpname = dbmodel.getItemValue(row, "debitaccountname");
			cost = dbmodel.getItemValue(row, "debit");	
		}
		
		// The empty branch is the accepted case; every other row is rejected with a message.
		if(isleaf.equals("1") || !(auxflag==null || auxflag.equals("") || auxflag.equals("0"))){
		}
		else{
			ErrorManager.showError("提示:必须选择明细科目进行核算展开!");
			return ;
		}
		
		// Removes any previous expansion under the selected row before the new rows are inserted.
		delexpand();
		String[] index = {"todirc","toaccountcode"};
		cashdatadm.createIndex(index);
		
		info = TAccountManager.getInstance(getAccountsetid()).getAccountInfo(toaccountid);
		// Bank, cash and cash-equivalent accounts produce no cash flow, so one row marked NONEED
		// repeats the selected amount instead of a breakdown. showcashflowdlg and cancashflow
		// refuse such accounts.
		if(info.isBankflag() || info.isCashequflag() || info.isCashflag()){
			//银行,现金,现金等价物 不用展开现金流量明细;
			RecordTrunk rec = new RecordTrunk(dbmodel.getColumnCount());
			dbmodel.getDataVector().insertElementAt(rec, row+1);
			dbmodel.setItemValue(row+1, "toaccountcode",toaccountcode);
			dbmodel.setItemValue(row, "expandflag", "1");
			dbmodel.setItemValue(row+1, "dirc", dirc);
			dbmodel.setItemValue(row+1, "cashflowid", "NONEED");
			if(dirc.equals("2")){
				dbmodel.setItemValue(row+1, "creditaccountid", toaccountid);
				dbmodel.setItemValue(row+1, "creditaccountname","  "+tmpname +":" +"不产生现金流量");
				dbmodel.setItemValue(row+1, "credit", cost);
			}else{
				dbmodel.setItemValue(row+1, "debitaccountid", toaccountid);
				dbmodel.setItemValue(row+1, "debitaccountname", "  "+tmpname +":" +"不产生现金流量");
				dbmodel.setItemValue(row+1, "debit", cost);
			}
			return;
		}
		
		int[] arr = cashdatadm.searchByindex(new String[]{dirc,toaccountcode});
		if(arr==null || arr.length==0){
			return;
		}
		Map<String,String> cashmap = new HashMap<String,String>();
		//生成现金流量汇总
		for(int i=0;i<arr.length;i++){
			String cashflowid = cashdatadm.getItemValue(arr[i], "cashflowid");
			String cashflowcode = cashdatadm.getItemValue(arr[i], "cashflowcode");
			String cashflowname  = cashdatadm.getItemValue(arr[i], "cashflowname");
			String tmpfmid  = cashdatadm.getItemValue(arr[i], "fmid");
			String ispost = cashdatadm.getItemValue(arr[i], "ispost");
			String usestatus = cashdatadm.getItemValue(arr[i], "usestatus");
			
			String tmpauxid = "";
			if(!(colid==null || colid.equals(""))){
				tmpauxid = cashdatadm.getItemValue(arr[i], colid);
			}
			
			if(comflag==true || fmid.equals(tmpfmid)){
				if(unrec.equals("1") || ispost.equals("1")){
					if(stoprec.equals("1") || usestatus.equals("1")){
						if((auxflag==null || auxflag.equals("") || auxflag.equals("0") || auxid.equals(tmpauxid))){
							String value = "";
							if(!(cashflowid==null || cashflowid.equals(""))){
								value = cashflowcode + "-" + cashflowname;
							}else{
								// Rows without a cash flow item share the key NOCASH so they are
								// totalled together; the second pass maps empty ids to the same
								// key.
								cashflowid = "NOCASH";
								value = "未处理现金流量";
							}
							if(!cashmap.containsKey(cashflowid)){
								cashmap.put(cashflowid, value);
							}
						}
					}
				}
			}
		}
		
		if(cashmap==null || cashmap.size()==0){
			//没有现金流量;
			return;
		}
		int j = 1;
		for(Map.Entry<String, String> entry:cashmap.entrySet()){
			String cashflowid = entry.getKey();
			String value = entry.getValue();
			
			//汇总该现金流量项目的发生额;
			String sumcost = "";
		
			for(int i=0;i<arr.length;i++){
				String tmpcashflowid = cashdatadm.getItemValue(arr[i], "cashflowid");
				String foramount = cashdatadm.getItemValue(arr[i], "foramount");
				String amount = cashdatadm.getItemValue(arr[i], "amount");
				String tmpfmid  = cashdatadm.getItemValue(arr[i], "fmid");
				String ispost = cashdatadm.getItemValue(arr[i], "ispost");
				String usestatus = cashdatadm.getItemValue(arr[i], "usestatus");
				
				String tmpauxid = "";

				if(!(colid==null || colid.equals(""))){
					tmpauxid = cashdatadm.getItemValue(arr[i], colid);
				}
				
				//按公共货币展开;
				if(comflag==true || fmid.equals(tmpfmid)){
					if(unrec.equals("1") || ispost.equals("1")){
						if(stoprec.equals("1") || usestatus.equals("1")){
							if((auxflag==null || auxflag.equals("") || auxflag.equals("0") || auxid.equals(tmpauxid))){
								if(tmpcashflowid==null || tmpcashflowid.equals("")){
									tmpcashflowid = "NOCASH";
								}
								if(cashflowid.equals(tmpcashflowid)){
									if(comflag){
										sumcost = DecimalHelper.add(sumcost, amount, 2);
									}else{
										sumcost = DecimalHelper.add(sumcost, foramount, 2);
									}	
								}
							}
						}
					}
				}

			}
			RecordTrunk rec = new RecordTrunk(dbmodel.getColumnCount());
			dbmodel.getDataVector().insertElementAt(rec, row+j);
			dbmodel.setItemValue(row+j, "toaccountcode",toaccountcode);
			// Flags the parent as expanded so that delexpand can later remove these rows, which
			// carry the parent's code.
			dbmodel.setItemValue(row, "expandflag", "1");
			dbmodel.setItemValue(row+j, "dirc", dirc);
			dbmodel.setItemValue(row+j, "cashflowid", cashflowid);
			if(dirc.equals("2")){
				dbmodel.setItemValue(row+j, "creditaccountid", toaccountid);
				dbmodel.setItemValue(row+j, "creditaccountname","  "+tmpname +":" +value);
				dbmodel.setItemValue(row+j, "credit", sumcost);
			}else{
				dbmodel.setItemValue(row+j, "debitaccountid", toaccountid);
				dbmodel.setItemValue(row+j, "debitaccountname", "  "+tmpname +":" +value);
				dbmodel.setItemValue(row+j, "debit", sumcost);
			}
			j++;
		}
		
	}
	//指定现金流量项目
	protected void showcashflowdlg(){
		// Asks the server to replace the cash flow item of all vouchers behind the selected row
		// with one picked in a dialog. Leaf rows, auxiliary rows and cash flow rows are allowed,
		// cash-type accounts are refused, and the user must confirm first. The table is not
		// refreshed here; the success message asks for a new query.
		int row = table.getRow();
		if(row<0){
			return;
		}
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		String expandflag = dbmodel.getItemValue(row, "expandflag");
		String dirc = dbmodel.getItemValue(row, "dirc");
		String cashflowid = dbmodel.getItemValue(row, "cashflowid");
		String auxid = dbmodel.getItemValue(row, "auxid");
		String auxflag = dbmodel.getItemValue(row, "auxflag");
		
		if(isleaf.equals("1") || !(auxid==null || auxid.equals("")) || !(cashflowid==null || cashflowid.equals(""))){
		}else{
			ErrorManager.showError("提示:必须选择明细科目进行指定!");
			return ;
		}
		//判断是否是银行科目，现金科目，货币资金
		String toaccountid = "";
		if(dirc.equals("2")){
			toaccountid = dbmodel.getItemValue(row, "creditaccountid");
		}
		else{
			toaccountid = dbmodel.getItemValue(row, "debitaccountid");
		}
		TAccountInfo info = null;
		info = TAccountManager.getInstance(getAccountsetid()).getAccountInfo(toaccountid);
		if(info.isBankflag() || info.isCashequflag() || info.isCashflag()){
			ErrorManager.showError("提示:现金科目不用指定现金流量项目!");
			return ;
		}
		int result = JOptionPane.showConfirmDialog(null,"此操作将会用所选则的现金流量项目替换选定行所包含的所有凭证的现金流量项目，是否继续？","提示",JOptionPane.YES_NO_OPTION); 
		if(result!=JOptionPane.YES_OPTION){
			return ;
		}
		
		String toaccountcode = info.getAccountcode();
		// The picker is built from the page definition 总账.现金流量项目. After it closes with OK, its own
		// current row is the chosen item.
		Pagedefine page = Pagefactory.createPage("总账.现金流量项目");
		TcashSelectflowitemDlg flowdlg = new TcashSelectflowitemDlg(page,false);
		flowdlg.pack();
		flowdlg.setVisible(true);
		if(!flowdlg.isOk()){
			return ;
		}
		// This local table shadows the component's table field for the rest of the method.
		CEditableTable table = flowdlg.getcoltable();
		table.setReadonly(true);
		DBTableModel dm = table.getDbmodel();
		if(dm==null || dm.getRowCount()==0){
			return ;
		}
		int crow = table.getRow();
		if(crow<0){
			return ;
		}
		// Only main-table items (isatt not 1) that are also leaves may be chosen.
		String isatt = dm.getItemValue(crow, "isatt");
		if(isatt.equals("1")){
			ErrorManager.showError("提示:只能选择主表项目!");
			return ;
		}
		String cisleaf = dm.getItemValue(crow, "isleaf");
		if(!cisleaf.equals("1")){
			ErrorManager.showError("提示:必须选择最明细的 项目!");
			return ;
		}
		String slectcashflowid = dm.getItemValue(crow, "cashflowid");
		String cashflowcode = dm.getItemValue(crow, "cashflowcode");
		//调收SERVER保存;
		ClientRequest req = new ClientRequest("GL:T型账户更新现金流量项目");//提供Server端区分
        DataCommand dc = new DataCommand();
        dc.setDbmodel(condpane.getDbmodel());
        req.addCommand(dc);
        
        // The row's current cash flow id is sent next to the chosen slectcashflowid, together with
        // auxflag and auxid. That id is unset for a leaf or auxiliary row and NOCASH for the
        // unhandled group. The condition row goes in the DataCommand.
        ParamCommand pc = new ParamCommand();
        pc.addParam("toaccountid", toaccountid);
        pc.addParam("toaccountcode", toaccountcode);
        pc.addParam("dirc", dirc);
        pc.addParam("cashflowid", cashflowid);
        pc.addParam("cashflowcode", cashflowcode);
        pc.addParam("slectcashflowid", slectcashflowid);
        pc.addParam("auxflag", auxflag);
        pc.addParam("auxid", auxid);
        req.addCommand(pc);
        
        try{
        	 setWaitcursor();
             ServerResponse resp = SendHelper.sendRequest(req);
             if(!resp.getCommand().startsWith("+OK")){
                 ErrorManager.showError(resp.getCommand());
                 return;
             }
             CMessageDialog.infoMessage("提示","现金流量项目指定成功，请重新查询后查看已经指定的项目!");
             
        }
        catch(Exception e){
        	logger.error("error", e);
            ErrorManager.showError(e.getMessage());
            return;
        }
        finally{
        	setDefaultcursor();
        }
		
	}
	
	/**
	 * Uses the same row checks, account check and confirmation as showcashflowdlg, then asks the
	 * server to clear the cash flow item for the vouchers behind the selected row. No dialog is
	 * involved, and a new query is again needed to see the change.
	 */
	protected void cancashflow(){
		int row = table.getRow();
		if(row<0){
			return;
		}
		String isleaf = dbmodel.getItemValue(row, "isleaf");
		String expandflag = dbmodel.getItemValue(row, "expandflag");
		String dirc = dbmodel.getItemValue(row, "dirc");
		String cashflowid = dbmodel.getItemValue(row, "cashflowid");
		String auxid = dbmodel.getItemValue(row, "auxid");
		String auxflag = dbmodel.getItemValue(row, "auxflag");
		
		if(isleaf.equals("1") || !(auxid==null || auxid.equals("")) || !(cashflowid==null || cashflowid.equals(""))){
		}else{
			ErrorManager.showError("提示:必须选择明细科目进行指定!");
			return ;
		}
		//判断是否是银行科目，现金科目，货币资金
		String toaccountid = "";
		if(dirc.equals("2")){
			toaccountid = dbmodel.getItemValue(row, "creditaccountid");
		}
		else{
			toaccountid = dbmodel.getItemValue(row, "debitaccountid");
		}
		TAccountInfo info = null;
		info = TAccountManager.getInstance(getAccountsetid()).getAccountInfo(toaccountid);
		if(info.isBankflag() || info.isCashequflag() || info.isCashflag()){
			ErrorManager.showError("提示:现金科目不用指定现金流量项目!");
			return ;
		}
		int result = JOptionPane.showConfirmDialog(null,"此操作将会取消选定行所包含的所有凭证的现金流量项目，是否继续？","提示",JOptionPane.YES_NO_OPTION); 
		if(result!=JOptionPane.YES_OPTION){
			return ;
		}
		
		//调收SERVER保存;
		ClientRequest req = new ClientRequest("GL:T型账户取消现金流量项目");//提供Server端区分
        DataCommand dc = new DataCommand();
        dc.setDbmodel(condpane.getDbmodel());
        req.addCommand(dc);
        
        ParamCommand pc = new ParamCommand();
        // Unlike the assign request, toaccountid is not sent; the account travels only as its
        // code.
        String toaccountcode = info.getAccountcode();
        pc.addParam("toaccountcode", toaccountcode);
        pc.addParam("dirc", dirc);
        pc.addParam("cashflowid", cashflowid);
        pc.addParam("auxflag", auxflag);
        pc.addParam("auxid", auxid);
        req.addCommand(pc);
        
        try{
        	 setWaitcursor();
             ServerResponse resp = SendHelper.sendRequest(req);
             if(!resp.getCommand().startsWith("+OK")){
                 ErrorManager.showError(resp.getCommand());
                 return;
             }
             CMessageDialog.infoMessage("提示","现金流量项目取消成功，请重新查询后查看!");
             
        }
        catch(Exception e){
        	logger.error("error", e);
            ErrorManager.showError(e.getMessage());
            return;
        }
        finally{
        	setDefaultcursor();
        }
		
	}
	
	//打开现金流量查询
	private void opencashqry() {
		// The selected row only gates the action here. The query page opened by RunFreepageHelper
		// is linked back through setrefcomp with this component and the condition row.
		int row = this.getRow();
		if(row<0){
			return;
		}
		
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1","CWBB","XJLLCX","总账.现金流量查询");
	    CashFlowQryComp editcomp = (CashFlowQryComp)runpage.getSplitpane().getCompmanager().getComp("总账.现金流量查询");
	    editcomp.setrefcomp(this, condpane.getDbmodel(),1);
	        
	}
	
	
	
	/**
	 * For the condition's account lookup, only accounts with cashflag 1, 2 or 3 are offered; other
	 * columns fall back to the base filter.
	 */
	protected String getCondHovOtherWheres(String colname){
		if(colname.equals("accountcode")){
			return " cashflag=1 or cashflag=2 or cashflag=3";
		}else{
			return super.getCondHovOtherWheres(colname);
		}
	}
	

	
	/**
	 * Registers this class in CompFactory under COMPNAME with type 表格; it opens no window.
	 */
	public static void main(String args[]) {
		CompFactory.registryNewcompinfo(TcashAccountComp.COMPNAME,
				"表格","总账.T型账户",
				TcashAccountComp.class.getName());
	}
	
	public boolean isCalcLabel(){
		return false;
	}

	/**
	 * Returns the same instance createComp builds, typed as Compbase.
	 */
	public static Compbase createComp_2() {
	
		return createComp();
	}
	

	/**
	 * Listener for the unrec and stoprec checkboxes, the only columns installCblistener is called
	 * for. Swing delivers an ItemEvent on both selection and deselection, so any toggle rebuilds
	 * the table from the cached data. reBuildTableDBModel reads the form itself, so it sees the
	 * new state. Expanded rows are discarded.
	 */
	class CheckboxHandler implements ItemListener
    {
        String name = "";
        public CheckboxHandler(String name)
        {
            this.name = name;
        }
        public void itemStateChanged(ItemEvent e)
        {
            if(name.equalsIgnoreCase("unrec") || name.equalsIgnoreCase("stoprec") )
            {
            	reBuildTableDBModel();
            	dataChanged();
            }
        }
    }
}
