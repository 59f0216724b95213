/*
 * Builds a general-ledger cash flow statement from a condition panel (period or date range,
 * currency, unposted vouchers, exchange-rate detail). doQuery validates the conditions in
 * beforequery and sends one server request. It keeps the three returned data sets in fields, then
 * calls reBuildTableDBModel. That method lays out report rows with CashflowreportFormat and fills
 * each row's cost from cash detail, opening balances, voucher totals and a second balance request.
 * Changing the currency or either of the two listened checkboxes reruns only the rebuild against
 * the data already fetched, so a query has to succeed before the grid shows anything.
 */
package com.callebex.tfn.gl.client.cashflow.cashflowreport;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.apache.log4j.Category;

/**
 * 财务部分:现金流量表
 */
public class CashFlowReportComp extends CondtableBaseComp {
	Category logger = Category.getInstance(CashFlowReportComp.class);
	
	public static final String COMPNAME = "总账.现金流量表";
	
	/**
	 * Filled from response command 1 in doQuery; reBuildTableDBModel does nothing while this is
	 * still null.
	 */
	protected DBTableModel cashdatadm = null;//存放现金类明细数据
	/**
	 * Response command 3, present only when the response carries four commands; otherwise reset to
	 * null so stale opening balances are not added.
	 */
	protected DBTableModel initdm = null;//现金及现金等价物初始化数据
	/**
	 * Response command 2; setprofit sums its debit and credit columns.
	 */
	protected DBTableModel entrydm = null;//存放所有凭证的信息
	
	//存当前账套的币别相关内容
	protected FormoneyManager fmmgr = null;
	
	/**
	 * Handler map exposed through getHanldeMap; its single key is the event name that
	 * onEventHandle answers under "命令:发送请求".
	 */
	protected HashMap<String,String> cmdmap = new HashMap<String,String>();
	
	protected JCheckBox cbunrec = null;
	
	public CashFlowReportComp() {
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "现金流量表";
		
		// Set before initComp, since the condition model built in createCondDBModel fills its
		// currency list from this manager.
		fmmgr = FormoneyManager.getInstance(getAccountsetid())	;	
		initComp();
	}
	
	public static CashFlowReportComp createComp(){
		CashFlowReportComp comp = new CashFlowReportComp();
		return comp;
	}
	
	@Override
	protected void initComp() {
		super.initComp();
	
		loadCmdmap();	
		// Only these two checkboxes get a listener; both change how loaded data is totalled, so a
		// rebuild is enough and no new query is sent.
		installCblistener("unrec");
		installCblistener("dispexchange");
		
		// Key and structure columns are kept out of the grid, which is made read-only because
		// every shown value is computed.
		table.removeColumn("seqid");
		table.removeColumn("fmid");
		table.removeColumn("cashflowid");
		table.removeColumn("accountsetid");
		table.removeColumn("isleaf");
		table.removeColumn("cashflowcode");
		table.removeColumn("isatt");
		table.removeColumn("cashflowfullname");
		table.removeColumn("fuc");
		
		table.setReadonly(true);
		table.setHighlightselectedrow(true);
	}
	
	protected void loadCmdmap(){
		cmdmap.clear();
		// The value is empty; only the key matters for dispatch in onEventHandle.
		cmdmap.put("联查现金流量", "");
	}
	
	@Override
	public HashMap<String,String> getHanldeMap(){
		// Returns the live map, not a copy.
		return cmdmap;
	}
	
	@Override
	protected DBTableModel createCondDBModel() {
		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
		
		// byperiod and bydate act as a pair of exclusive switches kept in step by
		// condValueChanged.
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("byperiod","number","按期间筛选");
	    col.setEditcomptype("checkbox");
	    info.add(col);
	    
		col = new DBColumnDisplayInfo("saccyear","number","期间范围");
		info.add(col);
		
		col = new DBColumnDisplayInfo("saccmonth","number","");
		info.add(col);
		
		col = new DBColumnDisplayInfo("eaccyear","number","至");
		info.add(col);
		
		col = new DBColumnDisplayInfo("eaccmonth","number","");
		info.add(col);
		
		col = new DBColumnDisplayInfo("bydate","number","按日期筛选");
	    col.setEditcomptype("checkbox");
	    info.add(col);
	    
		// Date bounds start read-only and become editable only when bydate is ticked.
		col = new DBColumnDisplayInfo("sdate","date","开始日期");
		col.setReadonly(true);
		info.add(col);
		
		col = new DBColumnDisplayInfo("edate","date","至");
		col.setReadonly(true);
		info.add(col);
		
		col = new DBColumnDisplayInfo("fmid", 
				"number",
				"币别");
		col.setEditcomptype("combobox");
		DBTableModel dm = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
		// The all-currencies entry is skipped, so a query always runs for one concrete currency
		// id, which reBuildTableDBModel compares against the composite base currency.
		for(int i=0;i<dm.getRowCount();i++){
			if(fmmgr.getAll_fmid().equals(dm.getItemValue(i, "fmid"))){
				continue;
			}
			col.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm.getItemValue(i, "fmname"));
		}			
		info.add(col);
				
		col = new DBColumnDisplayInfo("unrec","number","含未记账凭证");
	    col.setEditcomptype("checkbox");
	    info.add(col);
	    
	    col = new DBColumnDisplayInfo("dispexchange","number","显示汇率变动产生的现金流量明细项目");
	    col.setEditcomptype("checkbox");
	    info.add(col);
		
		return new DBTableModel(info);
	}
	
	@Override
	protected void afterCondPanel() {
		//默认当前账套的年、月
		super.afterCondPanel();
	
		// Defaults both ends of the period range to the current accounting month and ticks
		// byperiod; the currency defaults to the account set's current one.
		condpane.getDbmodel().setItemValue(0, "saccyear", getAccyear());
		condpane.getDbmodel().setItemValue(0, "saccmonth", getAccmonth());
		condpane.getDbmodel().setItemValue(0, "eaccyear", getAccyear());
		condpane.getDbmodel().setItemValue(0, "eaccmonth", getAccmonth());
		condpane.getDbmodel().setItemValue(0, "byperiod", "1");
		condpane.getDbmodel().setItemValue(0, "fmid", fmmgr.getCur_fmid());
		// Pushes the defaults from the model into the visible form.
		condpane.dbmodel2form();
	}
	
	@Override
	protected boolean isMergerhander() {
		// Report rows are not merged.
		return false;
	}
	
	@Override
	protected Vector<String[]> getMergerColumn() {
        // Keeps the inherited merge columns unchanged.
        return super.getMergerColumn();
	}
	
	@Override
	protected void installCondHov() {
		// Uses the inherited lookup setup for the condition panel.
		super.installCondHov();	
	}
	
	@Override
	protected DBTableModel createTableDBModel() {
		// Row model the format object later fills through bindMemds.
		return new CashFlowReportmodel();
		
	}
	
	@Override
	protected String queryCommand() {
		// Request name that doQuery sends to the server.
		return "GL:查询现金流量表";
	}
	
	/**
	 * 为条件复选框安装监听，勾选变化时重新生成表格
	 * @param colname
	 */
	protected void installCblistener(String colname){
		// The edit component is cast to JCheckBox, so colname must name a column whose edit type
		// is checkbox.
		DBColumnDisplayInfo col = condpane.getDbmodel().getColumninfo(colname);
		JComponent editcomp = col.getEditComponent();
		((JCheckBox) editcomp).addItemListener(new CheckboxHandler(colname));
	}
	
	@Override
	protected void condValueChanged(String colname, String value) {
		//先形成dbmodel
		condpane.form2dbmodel();
		// Taken after form2dbmodel so the read-only flags below act on the current display
		// columns.
		Vector<DBColumnDisplayInfo> info = condpane.getDbmodel().getDisplaycolumninfos();
		boolean readflag = false;
		// Ticking one filter clears the other and recurses with value "0"; that call takes the
		// else branch, makes the other filter's fields read-only and does not recurse again.
		// Unticking only locks the filter's own fields.
		if (colname.equals("byperiod")) {  //按期间范围筛选
			if (value.equals("1")) { //选择
				readflag = false;
				condpane.getDbmodel().setItemValue(0, "bydate", "0");
				condpane.dbmodel2form();
				condValueChanged("bydate","0");	
			} 
			else{
				readflag = true; //取消
			}
			//显示此时的期间范围
			for (int i = 0; i < info.size(); i++) {
				DBColumnDisplayInfo col = info.get(i);
				if (col.getColname().equals("saccyear")
						|| col.getColname().equals("saccmonth")
						|| col.getColname().equals("eaccyear")
						|| col.getColname().equals("eaccmonth")) {
					col.setReadonly(readflag);
				}
			}

		} 
		else if (colname.equals("bydate")) { //按日期范围筛选
			if (value.equals("1")) {  //选择
				readflag = false;
				condpane.getDbmodel().setItemValue(0, "byperiod", "0");
				condpane.dbmodel2form();
				condValueChanged("byperiod","0");
			} 
			else{
				readflag = true;   //取消
			}
			//显示此时的日期范围
			for (int i = 0; i < info.size(); i++) {
				DBColumnDisplayInfo col = info.get(i);
				if (col.getColname().equals("sdate") || col.getColname().equals("edate")) {
					col.setReadonly(readflag);
				}
			}
		} else if (colname.equals("fmid")) {
			//币别发生改变重新生成表格
			reBuildTableDBModel();
			this.dataChanged();
		}
		// Writes the changed values and read-only flags back to the form.
		condpane.dbmodel2form();
	}
	
	@Override
	public int onEventHandle(CompEventDefine event) {
		// The query branch returns doQuery's result directly; every other event ends with the base
		// handler.
		String eventname = event.getEventname();		
		if(eventname.equals("命令:查询"))
		{
			return doQuery();	
		}else if(eventname.equals("命令:发送请求"))
		{
			String key = event.getParamvalue("事件名");
			
			if(key.equals("联查现金流量"))
			{
				// opencashflow is empty here, so these branches only take effect where it is
				// overridden.
				setWaitcursor();
				opencashflow();
				setDefaultcursor();
			}
		}else if (eventname.equalsIgnoreCase("鼠标双击")) {
			String row = event.getParamvalue("行");
			// A double-click counts only when the event carries a non-empty row parameter.
			if (row != null && !row.equals("")) {
				Integer.valueOf(row).intValue();
				setWaitcursor();
				opencashflow();
				setDefaultcursor();
			}
		}
		return super.onEventHandle(event);
	}
	
	/**
	 * 查询
	 * @return
	 */
	@Override
	public int doQuery(){
		// Any validation failure returns -1 before a request is built.
		if(!beforequery()) 
			  return -1;

		ClientRequest req  = new ClientRequest(queryCommand());
		DataCommand dcmd = new DataCommand();
		// The condition model is sent as data, so the server sees the same filter values
		// beforequery just checked.
		dcmd.setDbmodel(condpane.getDbmodel());
		req.addCommand(dcmd);
		
		ParamCommand pc = new ParamCommand();
		this.getOtherParamcommand(pc);
		req.addCommand(pc);
		
		try{
			//发送请求
			setWaitcursor();
			ServerResponse resp = SendHelper.sendRequest(req);
			// Any reply not starting with "+OK" is shown to the user as the error and ends the
			// query with -1.
			if(!resp.getCommand().startsWith("+OK")){
				ErrorManager.showError(resp.getCommand());
				return -1;
			}
			
			//现金类明细数据
			DataCommand respdcmd  = (DataCommand)resp.commandAt(1); 
			cashdatadm = respdcmd.getDbmodel();
			
			//凭证明细数据 
			DataCommand respdcmd2  = (DataCommand)resp.commandAt(2); 
			entrydm = respdcmd2.getDbmodel();
			
			//现金及现金等价物初始化数据，仅在返回四个命令时存在
			if(resp.getCommandcount() == 4){
				DataCommand respdcmd1  = (DataCommand)resp.commandAt(3); 
				initdm = respdcmd1.getDbmodel();
			}else{
				initdm = null;
			}
			
			// All three data sets are replaced before the rebuild reads them.
			dbmodel.clearAll();
			reBuildTableDBModel();
			
			this.dataChanged();
		}catch(Exception e){
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());
			return -1;
		}finally{
			// Runs on success and on both failure returns, so the wait cursor never stays.
			setDefaultcursor();
		}
		return 0;
	}
	
	protected boolean beforequery(){
		// Reads the form into the model so the checks see what the user typed.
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
		
		//获取账套的初始化年月，与syear,smonth做比较
		RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_accountset");
		sh.addparam("accountsetid", this.getAccountsetid());
		
		DBTableModel startdm = null;
		String syear = "";
		String smonth = "";
		
		try{
			// A failing lookup returns false with the error only logged, not shown.
			startdm = sh.select();
		}catch(Exception e){
			logger.error(e.getMessage());
			return false;
		}
		if(startdm==null || startdm.getRowCount()==0){
			ErrorManager.showError("提示:没有找到账套的启用年月");
			return false;
		}else{
			syear = startdm.getItemValue(0, "startyear");
			smonth = startdm.getItemValue(0, "startmonth");
		}
		// Start period as year*100+month, e.g. year 2020, month 7 gives 202007, so periods compare
		// as plain numbers.
		String susemm = DecimalHelper.add(DecimalHelper.multi(syear, "100", 0), smonth, 0);

		//判断期间筛选合法
		if((!byperiod.equals("1"))&&(!bydate.equals("1"))){
			ErrorManager.showError("提示:请选择筛选方式，按期间或者按日期!");
			return false;
		}else{
			if(byperiod.equals("1")){
				//按期间范围筛选，判断期间是否合法
				if((saccyear==null)|| saccyear.equals("")||
					(saccmonth==null)|| saccmonth.equals("")||
					(eaccyear==null)|| eaccyear.equals("")||
					(eaccmonth==null)||eaccmonth.equals("")){
					ErrorManager.showError("提示:按期间范围筛选，必须填写起始期间和结束期间!");
					return false;
				}else{
					String saccusemm = DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth, 0);
					// A start period before the account set's start is accepted only in month 1.
					// With start 202007, a query from 2020-03 (202003) is rejected, while 2020-01
					// or 2019-01 passes.
					if(DecimalHelper.comparaDecimal(saccusemm, susemm)<0 && !(saccmonth.equals("1"))){
						ErrorManager.showError("提示,账套初始化日期为"+syear+"年"+smonth+"月"+",此查询条件不合法，请从1月开始查询");
						return false;
					}
				}
			}
			if(bydate.equals("1")){
				//按日期范围筛选，判断期间是否合法
				if((sdate==null)|| sdate.equals("") || sdate.equals("0000-00-00") ||
					(edate==null)|| edate.equals("") ||	edate.equals("0000-00-00")){
					ErrorManager.showError("提示:按日期范围筛选，必须填写起始日期和截止日期!");
					return false;
				}else{
					// Dashes are stripped so dates compare numerically, e.g. 2020-03-15 becomes
					// 20200315.
					sdate = sdate.replace("-", "");
					//账套初始化月的1号
					String startdate = this.getdatestring(syear, smonth)+"-"+"01";
					startdate = startdate.replace("-", "");
					// With the account set starting 2020-07, startdate is 20200701; 20200315 is
					// rejected, but a date such as 20200101 passes because it is January 1 of its
					// own year.
					if(DecimalHelper.comparaDecimal(sdate, startdate)<0 && !sdate.equals(sdate.substring(0, 4)+"0101")){
						ErrorManager.showError("提示,账套初始化日期为"+syear+"年"+smonth+"月"+",此查询条件不合法，请从1月1日开始查询");
						return false;
					}
				}
			}
		}
		
		//币别不能为空
		if((fmid==null) || fmid.equals("")){
			ErrorManager.showError("提示:币别不能为空!");
			return false;
		}
		
		return true;
	}
	
	
	@Override
	protected void reBuildTableDBModel() {
		super.reBuildTableDBModel();			
			// Clears rows first so a rebuild never mixes old and new costs.
			dbmodel.clearAll();
			
			// Syncs the form, which setprofit and setbalance rely on when they read the condition
			// model later without syncing again.
			condpane.form2dbmodel();
			String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
			String unrec = condpane.getDbmodel().getItemValue(0, "unrec");
			String dispexchange = condpane.getDbmodel().getItemValue(0, "dispexchange");
			
			//根据页面的显示参数产生格式化对象
			CashflowreportFormat infoformat = new CashflowreportFormat(dispexchange, dbmodel);
			DBTableModel dm = infoformat.formatinfo();
			
			//取到当前账套的综合本位币，判断是否是综合本位币进行金额的选择
			FormoneyManager fmmgr = FormoneyManager.getInstance(getAccountsetid());
			String com_fmid = fmmgr.getCom_fmid();
			boolean comflag = false;
			// With the composite base currency every row counts and the base-currency amount is
			// summed; otherwise only rows of the selected currency count and the foreign amount is
			// summed.
			if(fmid.equals(com_fmid)){
				comflag = true;			
			}
			else{
				comflag = false;
			}
			
			// Before any successful query there is nothing to total and the grid is left empty.
			if(cashdatadm == null){
				return;	//查询没有成功，不继续表格生成			
			}
			if(dm == null || dm.getRowCount()==0){
				//没有数据填入表格，直接返回
				this.dataChanged();
				return;
			}
			//遍历非附表项目，构造cost
			//********** 主项目的设置begin**********
			String[] mindx = new String[]{"maincashflowcode"};
			// The index is rebuilt on every pass because the main and attached passes search
			// cashdatadm by different key columns.
			cashdatadm.createIndex(mindx);		
			for(int i=0;i<dm.getRowCount();i++){
				String cashflowcode = dm.getItemValue(i, "cashflowcode");
				String isatt = dm.getItemValue(i, "isatt");
				if(isatt.equals("1")){
					//如果是附表项目跳出
					continue;
				}
				else{
					//该项目在明细数据表中找到与其相关的行
					int[] mainr = cashdatadm.searchByindex(new String[]{cashflowcode});
					if(mainr == null || mainr.length==0) continue;
					//遍历mainr,计算金额
					String sumcost = "";	
					for(int j=0;j<mainr.length;j++){
						String curfmid = cashdatadm.getItemValue(mainr[j], "fmid");
						String ispost = cashdatadm.getItemValue(mainr[j], "ispost");
						
						if(comflag || curfmid.equals(fmid)){
							//币别筛选通过
							if(unrec.equals("1") || ispost.equals("1")){
								//未记账凭证筛选通过
								String foramount = cashdatadm.getItemValue(mainr[j], "foramount");
								String amount = cashdatadm.getItemValue(mainr[j], "amount");
								if(comflag){
									// Sums are kept to 2 decimals, e.g. base amounts 100.00 and
									// -30.50 give 69.50.
									sumcost = DecimalHelper.add(sumcost, amount, 2);
								}
								else{
									sumcost = DecimalHelper.add(sumcost, foramount, 2);
								}			
							}
						}
					}				
					//检验金额
					if(DecimalHelper.comparaDecimal(sumcost, "0")!=0){
						dm.setItemValue(i, "cost", sumcost);
					}
				}
			}			
			//********** 主项目的设置end**********
			
			//********** 附表项目的设置begin**********
			String[] aindx = new String[]{"attcashflowcode"};
			cashdatadm.createIndex(aindx);			
			// Attached-table rows match on attcashflowcode and sum the att amount columns; main
			// rows are skipped here.
			for(int i=0;i<dm.getRowCount();i++){
				String cashflowcode = dm.getItemValue(i, "cashflowcode");				
				String isatt = dm.getItemValue(i, "isatt");
				if(isatt.equals("1")){
					int[] attr = cashdatadm.searchByindex(new String[]{cashflowcode});
					if(attr == null || attr.length==0) continue;
					//遍历attr,计算金额
					String sumcost = "";	
					for(int j=0;j<attr.length;j++){
						String curfmid = cashdatadm.getItemValue(attr[j], "fmid");
						String ispost = cashdatadm.getItemValue(attr[j], "ispost");						
						if(comflag || curfmid.equals(fmid)){
							//币别筛选通过
							if(unrec.equals("1") || ispost.equals("1")){
								//未记账凭证筛选通过
								String foramount = cashdatadm.getItemValue(attr[j], "attforamount");
								String amount = cashdatadm.getItemValue(attr[j], "attamount");
								if(comflag){
									sumcost = DecimalHelper.add(sumcost, amount, 2);
								}
								else{
									sumcost = DecimalHelper.add(sumcost, foramount, 2);
								}			
							}
						}
					}				
					//检验金额
					if(DecimalHelper.comparaDecimal(sumcost, "0")!=0){
						dm.setItemValue(i, "cost", sumcost);
					}
				}
			}			
			//********** 附表项目的设置end**********
			
			//********** 初始化数据中的现金及现金等价物数据 begin**********
			if(initdm != null && initdm.getRowCount()>0){
				//********** 根据cashflowcode 累加cost begin **********
				String[] initdex = new String[]{"cashflowcode"};
				// Opening balances match on the row's own cashflowcode, for main and attached rows
				// alike.
				initdm.createIndex(initdex);
				
				
				for(int i=0;i<dm.getRowCount();i++){
					String cashflowcode = dm.getItemValue(i, "cashflowcode");
					// The opening sum is added to the cost already set above, not written over it.
					String cost = dm.getItemValue(i, "cost");
					int[] frt = initdm.searchByindex(new String[]{cashflowcode});
					
					if(frt == null || frt.length==0) continue;
					//遍历frt,计算金额
					String sumcost = "";	
					for(int j=0;j<frt.length;j++){
						String curfmid = initdm.getItemValue(frt[j], "fmid");
						String foramount = initdm.getItemValue(frt[j], "foramount");
						String amount = initdm.getItemValue(frt[j], "amount");
						
						// Opening data has no posted flag, so only the currency filter applies.
						if(comflag || curfmid.equals(fmid)){
							//币别筛选
							if(comflag){
								sumcost = DecimalHelper.add(sumcost, amount, 2);
							}
							else{
								sumcost = DecimalHelper.add(sumcost, foramount, 2);
							}	
						}
					}				
					//检验金额
					if(DecimalHelper.comparaDecimal(DecimalHelper.add(cost, sumcost, 2), "0")!=0){
						dm.setItemValue(i, "cost", DecimalHelper.add(cost, sumcost, 2));
					}
				}
				//********** 根据cashflowcode 累加cost end **********
			}
			//********** 初始化数据中的现金及现金等价物数据 end **********			
			//********** 设置中间结果项目：净利润 CI5.01.01 cost begin **********
			dm = setprofit(dm);
			//********** 设置中间结果项目：净利润 CI5.01.01 cost end **********			
			
			//********** 设置中间结果项目：现金及现金等价物科目余额 begin **********
			dm = setbalance(dm);
			//********** 设置中间结果项目：现金及现金等价物科目余额 end **********			
			
			//********** 汇总合计项目的cost begin **********
			dm = infoformat.recascsum(dm);
			//********** 汇总合计项目的cost end **********				
			
			dbmodel.bindMemds(dm);
			// Notifies the grid once the model holds the finished rows.
			this.dataChanged();
			
		
	}

	
	/**
	 * 根据借贷方和金额确定凭证分录的方向：贷方返回2，借方返回1，都没有返回0
	 * @param credit
	 * @param debit
	 * @return
	 */
	protected int getdirc(String credit,String debit){
		// Credit takes precedence: a row with both sides set returns 2. Only null, empty or the
		// exact string "0" count as no amount.
		int flag = 0;
		if((credit!=null && !credit.equals("")) && (!credit.equals("0"))){
			flag = 2;
		}
		else if((debit!=null && !debit.equals("")) && (!debit.equals("0"))){
			flag = 1;
		}
		else{
			logger.error("查找凭证分录方向错误");
			flag = 0;
		}
		return flag;
	}
	
	/**
	 * 将年月拼成字符串
	 * @param year
	 * @param month
	 * @return
	 */
	protected String getdatestring(String year, String month){
		// Pads a one-digit month, e.g. ("2020","7") gives "2020-07".
		if(month.length()==1){
			month = "0"+month;
		}
		
		return year+"-"+month;
	}
	
	/**
	 * 设置中间结果项目：现金及现金等价物科目余额
	 */
	
	protected DBTableModel setbalance(DBTableModel dm){
		// Issues its own server request on every rebuild, using the same condition model as the
		// main query.
		ClientRequest req  = new ClientRequest("GL:查询现金及现金等价物科目余额");
		DataCommand dcmd = new DataCommand();
		dcmd.setDbmodel(condpane.getDbmodel());
		req.addCommand(dcmd);
		ParamCommand pc = new ParamCommand();
		
		try{
			//发送请求
			setWaitcursor();
			ServerResponse resp = SendHelper.sendRequest(req);
			if(!resp.getCommand().startsWith("+OK")){
				ErrorManager.showError(resp.getCommand());
				// On any failure the rows are returned unchanged and the four balance items stay
				// blank.
				return dm;
			}
			//余额参数
			 pc  = (ParamCommand)resp.commandAt(1); 
		}catch(Exception e){
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());
			return dm;
		}finally{
			setDefaultcursor();
		}
		
		// Four balances from the response's parameter command map to fixed rows: bcashcost to
		// SATTMA.SUB1, ecashcost to SATTMA.ADD1, bdjwcost to SATTMA.SUB2, edjwcost to SATTMA.ADD2.
		String bcashcost = pc.getValue("bcashcost");
		String ecashcost = pc.getValue("ecashcost");
		String bdjwcost = pc.getValue("bdjwcost");
		String edjwcost = pc.getValue("edjwcost");
		
		int r1,r2,r3,r4;
		r1 = dm.searchColumnvalue("cashflowcode", "SATTMA.SUB1");
		r2 = dm.searchColumnvalue("cashflowcode", "SATTMA.ADD1");
		r3 = dm.searchColumnvalue("cashflowcode", "SATTMA.SUB2");
		r4 = dm.searchColumnvalue("cashflowcode", "SATTMA.ADD2");
		
		// As elsewhere, zero values are not written.
		if(DecimalHelper.comparaDecimal(bcashcost, "0")!=0){
			dm.setItemValue(r1, "cost", bcashcost);
		}
		if(DecimalHelper.comparaDecimal(ecashcost, "0")!=0){
			dm.setItemValue(r2, "cost", ecashcost);
		}
		if(DecimalHelper.comparaDecimal(bdjwcost, "0")!=0){
			dm.setItemValue(r3, "cost", bdjwcost);
		}
		if(DecimalHelper.comparaDecimal(edjwcost, "0")!=0){
			dm.setItemValue(r4, "cost", edjwcost);
		}
		
		return dm;
	}
	
	/**
	 * 设置中间结果项目：净利润CI5.01.01
	 */
	protected DBTableModel setprofit(DBTableModel dm){
		// Without voucher rows the net profit item stays blank.
		if(entrydm == null || entrydm.getRowCount()==0){
			//没有凭证数据退出
			return dm;
		}
		String fmid = condpane.getDbmodel().getItemValue(0, "fmid");
		String unrec = condpane.getDbmodel().getItemValue(0, "unrec");
		
		FormoneyManager fmmgr = FormoneyManager.getInstance(getAccountsetid());
		String com_fmid = fmmgr.getCom_fmid();
		boolean comflag = false;
		if(fmid.equals(com_fmid)){
			comflag = true;			
		}
		else{
			comflag = false;
		}
		
		//遍历凭证数据，得到借贷方发生值
		String sumdebit = "";//借 发生
		String sumcredit = "";//贷 发生
		for(int i=0;i<entrydm.getRowCount();i++){
			String debit = entrydm.getItemValue(i, "debit");
			String fmdebit = entrydm.getItemValue(i, "fmdebit");
			String credit = entrydm.getItemValue(i, "credit");
			String fmcredit = entrydm.getItemValue(i, "fmcredit");				
			String curfmid = entrydm.getItemValue(i, "fmid");				
			String ispost = entrydm.getItemValue(i, "ispost");
			
			// Applies the same currency and posted filters as the cash detail totals, using base
			// or foreign debit and credit columns accordingly.
			if(comflag || curfmid.equals(fmid)){
				//币别筛选通过
				if(unrec.equals("1") || ispost.equals("1")){
					//未记账凭证筛选通过
					if(comflag){
						sumcredit = DecimalHelper.add(sumcredit, credit, 2);
						sumdebit = DecimalHelper.add(sumdebit, debit, 2);
					}
					else{
						sumcredit = DecimalHelper.add(sumcredit, fmcredit, 2);
						sumdebit = DecimalHelper.add(sumdebit, fmdebit, 2);
					}			
				}
			}
		}
		int r1 = dm.searchColumnvalue("cashflowcode", "CI5.01.01");
		// Net profit is credit minus debit, e.g. credits 5000.00 and debits 3200.00 give 1800.00
		// in row CI5.01.01.
		if(DecimalHelper.comparaDecimal(DecimalHelper.sub(sumcredit, sumdebit, 2), "0")!=0){
			dm.setItemValue(r1, "cost", DecimalHelper.sub(sumcredit, sumdebit, 2));
		}
		
		return dm;
	}
	
	
	/**
	 * 联查现金流量，默认不做处理
	 */
	protected void opencashflow(){
	}
	
	/**
	 * One handler per listened checkbox, remembering the column it serves.
	 */
	class CheckboxHandler implements ItemListener{
		String name = "";
		public CheckboxHandler(String name){
			this.name = name;
		}
		
		@Override
		public void itemStateChanged(ItemEvent e) {
			// Any state change, tick or untick, re-totals the loaded data.
			if(name.equalsIgnoreCase("unrec")||name.equalsIgnoreCase("dispexchange")){
				reBuildTableDBModel();
				dataChanged();
			}
		}
	}

	/** 不计算汇总行
	*/
	@Override
	public boolean isCalcLabel(){ 
		// The base class is told not to compute summary rows, since the format object already
		// totals them in reBuildTableDBModel.
		return false;
	}
	
	public static Compbase createComp_2() {
		// Same instance as createComp, returned as the base component type.
		return createComp();
	}
}
