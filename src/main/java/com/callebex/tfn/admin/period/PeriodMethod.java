/*
 * Drives an accounting-period setup page through three page components: an account-set header
 * (comp1), a grid of accounting years (comp2) and a grid of periods within the selected year
 * (comp3). installMethod resolves the three configured components and subscribes to their events,
 * and onCompevent routes page-init, command, edit and row-change events to the handlers. Choosing
 * an account set reloads the header, its years and the periods of the first year, while moving to
 * another year reloads only the periods. Editing a period start date recalculates the later start
 * and end dates, and commands send initialisation or save requests to the server and rebind the
 * grids from the reply. The comp fields are shared state set by installMethod, and every handler
 * reads them, so it must have returned 0 before any event arrives.
 */
package com.callebex.tfn.admin.period;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CComboBoxModel;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.CalendarHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.utils.TableCompHelper;

import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class PeriodMethod extends CompmethodDefine {
	/**
	 * Display name under which the method is registered; the three param names below are also the
	 * keys read back by getParamvalue.
	 */
	public static final String methodname="系统:会计期间专属方法";
	public static final String desc="针对系统会计期间设置进行相关处理";
	public static final String param_comp1="期间设置元件";
	public static final String param_comp2="会计年元件";
	public static final String param_comp3="会计期元件";
	Category logger=Category.getInstance(PeriodMethod.class);
	/**
	 * Each stays null until installMethod finds the component whose name was configured for the
	 * matching param.
	 */
	private ISppaneComponent comp1;
	private ISppaneComponent comp2;
	private ISppaneComponent comp3;
	/**
	 * Declares the three component-name params in this order, so the setup UI offers them and
	 * installMethod can later read their configured values.
	 */
	public PeriodMethod() {
		super(methodname);
		this.addParam(new CompnameParam(param_comp1));
		this.addParam(new CompnameParam(param_comp2));
		this.addParam(new CompnameParam(param_comp3));
	}
	
	public String getDesc() {
		return desc;
	}
	/**
	 * Builds a component picker only for the three declared param names and returns null for any
	 * other name.
	 */
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener uicallback, String name) {
		if (!name.equals(param_comp1) && !name.equals(param_comp2) && !name.equals(param_comp3))
			return null;
		SelectcompnamePane container = new SelectcompnamePane(compmgr, uicallback, getParam(name), null);
		return container;
	}
	/**
	 * Resolves the components in order and stops at the first one not found, returning -1 before
	 * any listener is installed; a 0 return means all three fields are set.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp1 = compmgr.getComp(this.getParamvalue(param_comp1));
		if (comp1 == null) {
			logger.error("找不到元件"+param_comp1);
			return -1;
		}
		addRelatecomp(comp1);
		
		comp2 = compmgr.getComp(this.getParamvalue(param_comp2));
		if (comp2 == null) {
			logger.error("找不到元件"+param_comp2);
			return -1;
		}
		addRelatecomp(comp2);
		
		comp3 = compmgr.getComp(this.getParamvalue(param_comp3));
		if (comp3 == null) {
			logger.error("找不到元件"+param_comp3);
			return -1;
		}
		addRelatecomp(comp3);

		// Page-init and command events are registered with an empty component name because they
		// are not tied to one component; onCompevent therefore checks them before comparing
		// eventcomp.
		compmgr.installCompeventListener("页面初始化后", "", this);
		compmgr.installCompeventListener("数据项已修改后", comp1.getCompname(), this);
		
		
		compmgr.installCompeventListener("当前行变化前", comp2.getCompname(), this);
		compmgr.installCompeventListener("当前行变化后", comp2.getCompname(), this);
		
		compmgr.installCompeventListener("数据项已修改后", comp3.getCompname(), this);
		compmgr.installCompeventListener("检查表格列能否编辑", comp3.getCompname(), this);
		compmgr.installCompeventListener("命令:发送请求", "", this);
		return 0;
	}
	
	/**
	 * Return values pass back to the framework: -1 comes from a cancelled year change, a blocked
	 * column edit, a non-start-date edit or a combo fill in progress; everything else returns 0.
	 */
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname=event.getEventname();
		if (eventname.equals("页面初始化后"))
			return onPage();
		if (eventname.equals("命令:发送请求")) {
			// The command's name parameter picks the action; a name other than the three handled
			// ones is ignored and still returns 0.
			String key=event.getParamvalue("事件名");
			if (key.equals("设置期间"))
				onSetPeriod();
			else if (key.equals("保存"))
				onSave();
			else if (key.equals("刷新"))
				onFresh();
			return 0;
		}

		if (eventcomp.equals(comp1)) {
			if (eventname.equals("数据项已修改后"))
				return onAccountsetItem(event);
		} else if (eventcomp.equals(comp2)) {
			if (eventname.equals("当前行变化前"))
				return onYearRowchangedBefor(event);
			else if (eventname.equals("当前行变化后"))
				return onYearRowchangedAfter(event);
		} else if (eventcomp.equals(comp3)) {
			if (eventname.equals("数据项已修改后"))
				return onMonthItem(event);
			else if (eventname.equals("检查表格列能否编辑"))
				return onBeforEdit(event);
		}
		return 0;
	}
	protected int onPage() {
		// The combo's backing model for the accountsetid column is emptied first, so entries from
		// an earlier load do not remain.
		DBTableModel dm = comp1.getDbmodel().getDBColumnDisplayInfo("accountsetid").getCbdbmodel();
		dm.clearAll();
		
		try{
			RemoteSelectHelper sh=new RemoteSelectHelper("t_sys_accountset");
			// Account sets are filtered by the operator's group unless that group is "0", in which
			// case every row of t_sys_account_set is listed.
			if (!("0".equals(TUserinfo.getCurrentoperator().getAccgrpid())))
				sh.addparam("accgrpid", TUserinfo.getCurrentoperator().getAccgrpid());
			final DBTableModel sysdm=sh.select();
			final CComboBox  c=(CComboBox)comp1.getDbmodel().getDBColumnDisplayInfo("accountsetid").getEditComponent();
			if(sysdm!=null&&sysdm.getRowCount()>0){
				
						// While iscanfire is false, onAccountsetItem returns -1 at once, so adding
						// combo items cannot trigger a reload of the grids.
						iscanfire=false;
						for(int i=0;i<sysdm.getRowCount();i++){
							comp1.getDbmodel().getDBColumnDisplayInfo("accountsetid").addComboxBoxItem(sysdm.getItemValue(i, "accountsetid"), sysdm.getItemValue(i, "accountsetname"));
						}		
						iscanfire=true;
				
			}
			// The combo gets a new model over the same backing data, using the "key" column as the
			// id and "value" as the shown text.
			c.setModel(new CComboBoxModel(comp1.getDbmodel().getDBColumnDisplayInfo("accountsetid").getCbdbmodel(), "key", "value"));
		}catch (Exception e) {
			// The flag is reset here as well, or every later account-set change would be ignored
			// after a failed load.
			iscanfire=true;
			logger.error(e);
			
		}
		
		if (dm == null || dm.getRowCount() == 0)
			return 0;
		
		// Any operator id other than "-1" has the list replaced by that operator's own account set
		// alone.
		if(!TUserinfo.getCurrentoperator().getOperatorid().equals("-1")){
			// 操作员不为-1时只显示自己的帐套
			seleifsys(); 
		}  
		// 首行key为空时移除
		if (dm.getRowCount() > 1){ 
			// A blank first key is dropped only when another row exists, so a single row is still
			// selected even if its key is empty.
			String key = dm.getItemValue(0, "key"); 
			if (key == null || key.length() == 0)
			dm.removeRow(0); 
		}
		// The first remaining key becomes the selected account set, and the header, years and
		// periods are loaded for it.
		String accountsetid = dm.getItemValue(0, "key");
		
		comp1.getDbmodel().setItemValue(0, "accountsetid", accountsetid);
		
		bindAccountset(accountsetid);
		
		bindPeriodYearModel(accountsetid);
		

		// bindPeriodYearModel selects year row 0 when years exist, so a non-negative row means
		// that year's iscommon flag can be copied into the header.
		int row = comp2.getRow();
		if (row >= 0) {	//有年数据	
			comp1.getDbmodel().setItemValue(0, "iscommonperiod", comp2.getItemvalue(0, "iscommon"));
		}	
		comp1.dataChanged(0);
		
		// Sorting is turned off because onMonthItem and onCheckBegindate treat row index as period
		// order, and they use row 0 and neighbouring rows.
		CEditTableRowindicate table = TableCompHelper.getCEditTableRowindicate(comp2);
		table.setSortable(false);
		table = TableCompHelper.getCEditTableRowindicate(comp3);
		table.setSortable(false);
		
		// The values written into the header programmatically are marked saved so they do not
		// count as the user's pending edits.
		comp1.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		return 0;
	}
	/**
	 * Rebuilds the combo model with one row for the operator's account set; the key is set after
	 * the lookup, so it is present even if the name query fails and leaves the value blank.
	 */
	private void seleifsys() { 
		DBTableModel dm = comp1.getDbmodel( ).getDBColumnDisplayInfo("accountsetid").getCbdbmodel(); 
		dm.clearAll(); 
		String userid = TUserinfo.getCurrentoperator().getAccountsetid();
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset"); 
		rsh.addparam("accountsetid", userid); 
		dm.appendRow(); 
		try{ 
			DBTableModel linshi = rsh.select( ); 
			String name = linshi.getItemValue(0, "accountsetname"); 
			dm.setItemValue(0, "value", name); 
		}catch (Exception e) { 
			logger.error(e); 
		} 
		dm.setItemValue(0, "key", userid); 
	} 

	/**
	 * Set to false by onPage while combo items are added; onAccountsetItem ignores account-set
	 * changes while it is false.
	 */
	boolean iscanfire=true;
	/**
	 * Reacts only to accountsetid edits; both grids are cleared first because bindPeriodYearModel
	 * leaves the period grid untouched when the new account set has no years.
	 */
	protected int onAccountsetItem(CompEventDefine event) {
		String colname = event.getParamvalue("列名");
		if (colname.equals("accountsetid")){
			if(!iscanfire)
				return -1;
			comp1.stopEdit();
			
			comp2.getDbmodel().clearAll();
			comp2.dataChanged();
			
			comp3.getDbmodel().clearAll();
			comp3.dataChanged();
			
			String accountsetid = event.getParamvalue("值");
			bindAccountset(accountsetid);
			bindPeriodYearModel(accountsetid);
			
					comp1.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED) ;
			
		}
		return 0;
	}
	/**
	 * Commits the period grid's open edit, then asks for confirmation when period rows are
	 * modified; a cancel returns -1 so the year row does not change.
	 */
	protected int onYearRowchangedBefor(CompEventDefine event) {
		comp3.stopEdit();
		if (comp3.getDbmodel().getModifiedData().getRowCount() > 0) {	//决定是否切换行
			int r=JOptionPane.showConfirmDialog(null, "会计期存在未保存记录，切换行后，记录将被刷新，是否继续？", "提示", JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION)
				return -1;
		}
		
		return 0;
	}	
	protected int onYearRowchangedAfter(CompEventDefine event) {
		// The new row index comes from the event's row parameter, and that year's masterid selects
		// which periods are loaded.
		int row = Integer.parseInt(event.getParamvalue("行"));
		String masterid = comp2.getDbmodel().getItemValue(row, "masterid");
		bindPeriodMonthModel(masterid);
		return 0;
	}
	/**
	 * Only begindate edits are handled; other columns return -1 after the open edit is committed.
	 */
	protected int onMonthItem(CompEventDefine event) {
		comp3.stopEdit();
		String colname = event.getParamvalue("列名");
		if (!colname.equals("begindate"))
			return -1;
		// The year-end limit is obtained by passing January 1 of row 0's year to getEndCalendar,
		// e.g. a start of "2024-04-01" gives "2024-01-01"; the result caps later start dates and
		// becomes the last period's end date.
		String begindate = comp3.getItemvalue(0, "begindate");
		begindate = begindate.substring(0, 4)+"-01-01";
		Calendar ytdcalendar = CalendarHelper.stringdate2Calendar(begindate);
		ytdcalendar = CalendarHelper.getEndCalendar(ytdcalendar);
		
		String ir = event.getParamvalue("行");
		int row = Integer.parseInt(ir);

		begindate = event.getParamvalue("值");	//设置期初
		Calendar calendar = CalendarHelper.stringdate2Calendar(begindate);
		// The day of month of the new start is reused for each following period start computed by
		// getMonthCalendar.
		int day = calendar.get(Calendar.DATE);
		// For the first period, the start must follow the previous period: the latest t_sys_period
		// row of the same account set with a lower logicmm is fetched, and its end date plus one
		// day must equal the new start, e.g. an end of 2023-12-31 requires a start of 2024-01-01.
		if (row== 0) {	
			String logicmm = comp3.getDbmodel().getItemValue(0, "logicmm");
			//检查上一年期间结束日与本期起始日是否连续
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period"); 
			rsh.addparam("accountsetid", comp1.getDbmodel().getItemValue(0, "accountsetid"));			
			rsh.addparam("logicmm", "<", logicmm, RemoteSelectHelper.NUMBER);
			rsh.orderDesc("logicmm");
			DBTableModel dm = null;
			try{
				dm = rsh.select();
			}catch (Exception e){
				logger.error(e);
			}
			if (dm != null && dm.getRowCount() > 0) {
				String lastbegindate = dm.getItemValue(0, "enddate");
				Calendar c1 = CalendarHelper.stringdate2Calendar(lastbegindate);
				Calendar c2 = CalendarHelper.stringdate2Calendar(begindate);
				c1.add(Calendar.DAY_OF_YEAR, 1);
				if (c1.compareTo(c2) != 0) {
					int r=JOptionPane.showConfirmDialog(null, "修改期间后，与上年结束日期不连续，出现中断的日期或重叠日期，是否继续？", "期间错误警告", JOptionPane.OK_CANCEL_OPTION);	
					if (r != JOptionPane.OK_OPTION) {
						// On cancel, row 0 is marked saved and -1 is returned, and the loop below
						// does not run.
						comp3.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
						return -1;
					}
				}
				
			}
			
		} else {
			// For a later period, the previous row's end date becomes the day given by
			// getLastendCalendar for the new start, with the time 23:59:59.
			Calendar c = CalendarHelper.getLastendCalendar(calendar);
			String lastend = CalendarHelper.calendar2Stringdate(c);
			comp3.getDbmodel().setItemValue(row-1, "enddate", //上期期末
				lastend+" 23:59:59");		
		}
		comp3.getDbmodel().setItemValue(row, "begindate", //本期期初
			begindate+" 00:00:00");		

		int cnt = comp3.getDbmodel().getRowCount();
		// Each following row gets a new start from the previous one, and the row before it gets a
		// new end; in a 13-row year the last row (index 12) uses get13EndCalendar instead.
		for (int i=row+1; i<cnt; ++i) {
			if (cnt == 13 && i == 12)
				calendar = CalendarHelper.get13EndCalendar(calendar,day);
			else
				calendar = CalendarHelper.getMonthCalendar(calendar,day);
			// A start later than the year-end limit is replaced by getBalanceCalendar with the
			// offset -(cnt-i-1), e.g. cnt 12 and i 10 give -1, and the last row gives 0.
			if (calendar.compareTo(ytdcalendar) > 0) //13期不同
				calendar = CalendarHelper.getBalanceCalendar(ytdcalendar,
					0-(cnt-(i)-1));

			begindate = CalendarHelper.calendar2Stringdate(calendar);
			comp3.getDbmodel().setItemValue(i, "begindate",
				begindate+" 00:00:00");	
			
			//上月期末
			Calendar c = CalendarHelper.getLastendCalendar(calendar);
			String lastend = CalendarHelper.calendar2Stringdate(c);
			comp3.getDbmodel().setItemValue(i-1, "enddate",
				lastend+" 23:59:59");	
		
		}
		
		//年期末
		comp3.getDbmodel().setItemValue(cnt-1, "enddate", //本期期末
			CalendarHelper.calendar2Stringdate(ytdcalendar));		
					
		comp3.dataChanged();
		return 0;
	}
		
	/**
	 * Refuses when usestatus is already "1", then asks the user to confirm that the account set
	 * will be enabled, and passes the dialog's rows to onPeriodSet only when it closes with OK.
	 */
	protected void onSetPeriod(){
		comp1.stopEdit();
		
		String usestatus=comp1.getDbmodel().getItemValue(0, "usestatus");
		if (usestatus.equals("1")) {
			ErrorManager.showError("期间已经启用，不能重复设置！");
			return ;
		}
		
		int r=JOptionPane.showConfirmDialog(null, "期间启用后，账套将正式启用，本位币信息将不允许修改，是否继续?", "本位币设置提示", JOptionPane.OK_CANCEL_OPTION);
		if (r != JOptionPane.OK_OPTION)
			return ;
		
		PeriodsetDlg dlg=new PeriodsetDlg();
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.isOk() ) {
			DBTableModel dm = dlg.getResultdm();
			onPeriodSet(dm);
		}
	}
	protected void onSave(){
		// Open edits in all three components are committed first so that getModifiedData and the
		// date check see the latest values.
		comp1.stopEdit();
		comp2.stopEdit();
		comp3.stopEdit();
		
		//检查期间有效性
		if (!onCheckBegindate())
			return;
		// 分别拿到年期间和月期间的修改数据
		DBTableModel dm2 = comp2.getDbmodel().getModifiedData();
		boolean ismodify = false;
		if (dm2 != null && dm2.getRowCount() > 0)
			ismodify = true;
		DBTableModel dm3 = comp3.getDbmodel().getModifiedData();
		if (dm3 != null && dm3.getRowCount() > 0)
			ismodify = true;
		if (!ismodify) {
			ErrorManager.showError("没有需要确认保存的期间设置！");
			return;
		}
		// The selected year is remembered so it can be selected again after the grids are rebound
		// from the reply.
		int row = comp2.getRow();
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(dm2);
		
		// Only the modified year rows are sent, but the period grid is sent whole, followed by the
		// account-set id.
		DataCommand dc3 = new DataCommand();
		dc3.setDbmodel(comp3.getDbmodel());
		ClientRequest req = new ClientRequest("SYS:会计期间确认保存");
		req.addCommand(dc2);
		req.addCommand(dc3);
		req.addCommand(new StringCommand(comp1.getDbmodel().getItemValue(0, "accountsetid")));
		
		ServerResponse resp = null;
		try{
			resp = SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.toString());
			return ;
		}
		String result = resp.getCommand();
		if (!result.equals("+OK")) {
			ErrorManager.showError(result);
			// When the server rejects the save, the grids are reloaded from the server, which
			// discards the unsaved edits.
			onFresh();
			return ;
		} 
		// Reply commands 1 and 2 hold per-row results for years and periods, matched back to the
		// rows through their temporary keys.
		ResultCommand rc1 = (ResultCommand)resp.commandAt(1);
		comp2.getDbmodel().setResultByTmppkid(rc1.getLineresults());
		ResultCommand rc2 = (ResultCommand)resp.commandAt(2);
		comp3.getDbmodel().setResultByTmppkid(rc2.getLineresults());
		comp2.dataChanged();
		comp3.dataChanged();
		
		comp2.setRow(row);
	}
	/**
	 * Reloads the years and the first year's periods for the current account set; with an empty id
	 * both grids are left empty.
	 */
	protected void onFresh(){
		comp2.getDbmodel().clearAll();
		comp3.getDbmodel().clearAll();
		String accountsetid=comp1.getDbmodel().getItemValue(0, "accountsetid");		
		if (accountsetid == null || accountsetid.length() <= 0)
			return ;
		bindPeriodYearModel(accountsetid);
		
	}
	
	/**
	 * Blocks editing the start date of the first period only; every other cell stays editable.
	 */
	protected int onBeforEdit(CompEventDefine event) {
		String colname = event.getParamvalue("列名");
		if (colname.equals("begindate")) {
			int row = Integer.parseInt(event.getParamvalue("行"));
			if (row == 0)
				return -1;
		}
		return 0;
	}
	/**
	 * Queries by id when one is given, otherwise by the operator's group unless that group is "0";
	 * the header is replaced only when rows come back, but it is always refreshed.
	 */
	private void bindAccountset(String accountsetid){//绑定当前账套信息
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
		if (accountsetid != null && !accountsetid.equals(""))
			rsh.addparam("accountsetid", accountsetid);
		else if (!("0".equals(TUserinfo.getCurrentoperator().getAccgrpid())))
			rsh.addparam("accgrpid", TUserinfo.getCurrentoperator().getAccgrpid());
		rsh.orderAsc("accountsetid");
		DBTableModel dm = null;
		try{
			dm = rsh.select();
		}catch(Exception e){
			logger.error(e);
		}
		if (dm != null && dm.getRowCount() > 0) {
			comp1.getDbmodel().clearAll();
			comp1.getDbmodel().bindMemds(dm);
		}
		comp1.dataChanged();
	}
	
	private void bindPeriodYearModel(final String accountsetid){//绑定账套的会计年期间信息
		// An empty id returns before any query, so the year grid is not cleared in that case.
		if(accountsetid==null||accountsetid.length()==0)
			return;
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period_grp");	//查会计年数据源
		rsh.addparam("accountsetid", accountsetid);
		rsh.orderAsc("accyear");
		
		DBTableModel dm = null;
		try{
			dm = rsh.select();
		}catch(Exception e){
			logger.error(e);
		}
		comp2.getDbmodel().clearAll();
		comp2.getDbmodel().bindMemds(dm);
		comp2.dataChanged();
		// The first year's periods are loaded before that row is selected.
		if (comp2.getDbmodel().getRowCount() > 0) {
			String masterid = comp2.getDbmodel().getItemValue(0, "masterid");
			bindPeriodMonthModel(masterid);
			comp2.setRow(0);
		}
	}
	
	/**
	 * Replaces the period grid with the periods of one year, ordered by accmonth.
	 */
	private void bindPeriodMonthModel(String masterid){//绑定当前账套会计期参照信息
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");	//查会计期数据源
		rsh.addparam("masterid", masterid);
		rsh.orderAsc("accmonth");
		
		DBTableModel dm = null;
		try{
			dm = rsh.select();
		}catch(Exception e){
			logger.error(e);
		}
		comp3.getDbmodel().clearAll();
		comp3.getDbmodel().bindMemds(dm);
		comp3.dataChanged();
		
	}
	
	/**
	 * Sends the dialog rows and the account-set id for initialisation; the reply's commands 1 and
	 * 2 carry the new years and periods, which replace both grids.
	 */
	private void onPeriodSet(DBTableModel dm){//期间设置
		if (dm == null || dm.getRowCount() == 0)
			return;
		
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		ClientRequest req = new ClientRequest("SYS:会计期间初始化");
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountsetid", comp1.getDbmodel().getItemValue(0, "accountsetid"));
		req.addCommand(pc);
		
		ServerResponse resp = null;
		try{
			resp = SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.toString());
			return ;
		}
		String result = resp.getCommand();
		if (!result.equals("+OK")) {
			ErrorManager.showError(result);
			return ;
		} 
		dc = (DataCommand)resp.commandAt(1);
		DBTableModel yeardm = dc.getDbmodel();
		comp2.getDbmodel().clearAll();
		comp2.getDbmodel().bindMemds(yeardm);
		comp2.dataChanged();
		dc = (DataCommand)resp.commandAt(2);
		DBTableModel monthdm = dc.getDbmodel();
		comp3.getDbmodel().clearAll();
		comp3.getDbmodel().bindMemds(monthdm);
		comp3.dataChanged();
		
		comp2.setRow(0);
		// Four settings from the dialog's first row are copied into the header, and usestatus "1"
		// then blocks onSetPeriod from running again.
		String [] cols = {"startyear", "startmonth", "iscommonperiod", "isthirteenperiod"};
		for (int i=0; i<cols.length; ++i)
			comp1.getDbmodel().setItemValue(0, cols[i], dm.getItemValue(0, cols[i]));
		
		// 1 已经启用
		comp1.getDbmodel().setItemValue(0, "usestatus", "1");
		comp1.dataChanged(0);
		comp1.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
	}
	/**
	 * 检查期间有效性：期间总跨度不超过一年，且各期期初日期递增
	 */
	private boolean onCheckBegindate() {
		DBTableModel dm = comp3.getDbmodel();
		if (dm == null || dm.getRowCount() == 0)
			return false;
		
		// The limit is getEndCalendar applied to the first period's start; the check fails when
		// the last period starts after that limit.
		int cnt = dm.getRowCount();
		String firstperiod = dm.getItemValue(0, "begindate");
		Calendar c1 = CalendarHelper.stringdate2Calendar(firstperiod);
		c1 = CalendarHelper.getEndCalendar(c1);
		String finishperiod = dm.getItemValue(cnt - 1, "begindate");
		Calendar c2 = CalendarHelper.stringdate2Calendar(finishperiod);

		if (c1.compareTo(c2) < 0) {
			ErrorManager.showError("期间日期总和不能超过一年！");
			return false;
		}
		
		Calendar calendar = null;
		Calendar lastcalendar = null;
		String begindate = "";
		// Starts must strictly increase, and the message numbers the periods from 1, naming the
		// period that fails and the one before it.
		for (int k=0; k<cnt; ++k) {
			begindate = dm.getItemValue(k, "begindate");
			calendar = CalendarHelper.stringdate2Calendar(begindate);
			if ((lastcalendar != null) && calendar.compareTo(lastcalendar) <= 0) {
				ErrorManager.showError("第"+(k+1)+"期日期不能早于第"+(k)+"期日期!");
		 		return false;
			}
			lastcalendar = calendar;	
		}
		return true;
	}
	
	/**
	 * Builds one instance and registers it with CompmethodFactory.
	 */
	public static void main(String []args){
		PeriodMethod m=new PeriodMethod();
		CompmethodFactory.registryMethod(m);
	
	}
}
