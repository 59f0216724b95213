/*
 * Drives the sales-plan bill screen on top of the edit-mode base controller. It blocks opening
 * outside the business start period, fills defaults when head, tail or body rows are added, and
 * guards edits, deletes and saves by the head status. Head usestatus 0 is temporary, 1 approved, 2
 * finished and 3 stopped, and each body row has its own status where 2 means stopped. Approve,
 * unapprove, detail stop and finish each send a command through onUpdate and change the local
 * models and locks only after the server answers +OK.
 */
package com.callebex.tfn.sa.saplan;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.sa.saplanrpt.SaPlanRptController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

/**
 * 销售计划
 */
public class SaPlanController extends BREditmodeController{
	//-------------按钮命令位置及含义定义--开始--------------------------------------------------
	private static String CMD_COPY="复制";//已经外层处理，不需要处理了
	/**
	 * These labels serve both as the text matched in onKeycmdHandler and as the keys of
	 * methodauthmap, so a label and its permission entry must stay identical.
	 */
	private static String CMD_APPROVE="审核";
	private static String CMD_UNAPPROVE="弃审";
	private static String CMD_DTLSTOP="明细中止";
	private static String CMD_FINI="完成";
	private static String CMD_PLANPER="执行情况查询";
	//-------------按钮命令位置及含义定义--结束--------------------------------------------------


    /**
     * 业务开始期间判断
     */
    public int doInitialPage() {
        //检查是否有业务期间
        TAccyearmonthInfo accinfo = BusiStartHelper.getBusiStartAcc(
                TUserinfo.getCurrentoperator().getAccountsetid());
        // A start period with an empty year or month counts as unset, and -100 is returned before
        // super.doInitialPage() is reached.
        if (accinfo.getAccyear() == null || accinfo.getAccyear().equals("")
                || accinfo.getAccmonth() == null
                || accinfo.getAccmonth().equals("")) {
            CMessageDialog.infoMessage("提示",
                    "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
            return -100;
        }

        //>>检查账套是否启用过业务系统
        TAccountsetInfo currAccset = TAccountsetInfo.getAccountset(TUserinfo
                .getCurrentoperator().getAccountsetid());
        String busicheckout = currAccset.getBusicheckout();
        // Only the literal "1" counts as enabled; null or any other flag stops the page from
        // opening.
        if (!"1".equals(busicheckout)) {
            CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
            return -100;
        }

        //>>检查是否在业务启用期间范围内
        accinfo = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator()
                .getOperatedate());
        // A null result means the operator date maps to no business period, which the message
        // reports as a date before the start period.
        if (accinfo == null) {
            CMessageDialog.infoMessage("提示",
                    "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
            return -100;
        }

        return super.doInitialPage();
    }
	//进行按钮处理--------------------------------------------------------------------
	protected void onKeycmdHandler(String cmd){
		// The base handler runs first for every command; the three plan-specific actions below are
		// then matched by exact label.
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_DTLSTOP))
			onDtlStop();
		else if(cmd.equals(CMD_FINI))
			onFini();
		else if(cmd.equals(CMD_PLANPER))
			onCheckPlanPer();
	}
	/**
	 * 查询计划执行情况
	 */
	public void onCheckPlanPer(){
		//检查是否结账
		if (isCheckOut()) {
			ErrorManager.showError("业务期间已结账，不能查询执行情况");
			return;
		}
		// Pending cell edits are ended before the report page opens.
		this.stopEdit();
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL", "XSJHMX",
				"销售管理.销售计划明细");
		// The controller of the page just opened is cast to SaPlanRptController, so that free page
		// must be built on it.
		SaPlanRptController controller = (SaPlanRptController) runpage.getSplitpane().getCompmanager()
				.getSmartcontroller();
		// Restricts the report to this bill through the head planid of row 0.
		controller.autoRetrieve("planid="+comphead.getDbmodel().getItemValue(0,"planid"));
	}
	
	protected void afterPrevNext(){
		super.afterPrevNext();
		// Moving to another bill re-derives the locks from its head status: any status other than
		// 0 locks head, body and tail, and 0 unlocks all three.
		String usestatus = comphead.getItemvalue(0,"usestatus");
		
		if(!usestatus.equals("0")){
			//审核后或部分控制后，全部锁单据
			LockHead(true);
			LockBody(true);
			LockTail(true);
		}else{
			LockHead(false);
			LockBody(false);
			LockTail(false);
		}
	}
	
	protected void onCopyAfter(){
		super.onCopyAfter();
		// A copy starts unapproved, so the approver id, name and date taken from the source bill
		// are cleared.
		setHeadTailItemValues(0,"appmanid","");
		setHeadTailItemValues(0,"appmanname","");
		setHeadTailItemValues(0,"appdate","");
	}
	
	//复制时不复制订购数量--重载-------------
	protected String getBodyNotCopyCols() {
		// Copied rows leave out the ordered quantity, which is the value unapproval checks.
		return "ORDERQTY";
	}
	//保存后自动审核
	protected int onAfterDoSave(){
		super.onAfterDoSave();
		// System parameter SA.13 of the current account set controls approval after save; only the
		// value "1" triggers it.
		String r = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SA.13");
		if("1".equals(r)){//保存后立即审核
			approval();
		}
		// The base result is discarded, and 0 is returned whether or not approval went through.
		return 0;
	}
	
	//审核----------------------------------------------------------------------------------------------------
	protected void approval(){
		//单据状态检查
		String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
		// A missing head status aborts without a message.
		if(usestatus==null) return;
		if("1".equals(usestatus)){
			ErrorManager.showError("该单据已经审核，不需要再审核！");
			return;
		}
		if("2".equals(usestatus)){
			ErrorManager.showError("该单据已经完成，不能审核！");
			return;
		}
		if("3".equals(usestatus)){
			ErrorManager.showError("该单据已经中止，不能审核！");
			return;
		}
		// A head dbStatus other than 0 is treated as unsaved and blocks approval.
		int save = comphead.getDbmodel().getdbStatus(0);
		if(save!=0){
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}

		String planid = comphead.getDbmodel().getItemValue(0, "planid");

		// The server approves first. Local fields change only on +OK, and onUpdate has already
		// shown any other reply.
		String cmd = onUpdate(CMD_APPROVE, planid, "");
		if (!cmd.equals("+OK"))
			return;

		//还需要设置处理单据状态为已经审核等
		setHeadTailItemValues(0,"appmanid",TUserinfo.getCurrentoperator().getOperatorid());
		setHeadTailItemValues(0,"appdate",TUserinfo.getCurrentoperator().getOperatedate());
		setHeadTailItemValues(0,"appmanname",TUserinfo.getCurrentoperator().getOperatorname());
		setHeadTailItemValues(0,"usestatus","1");
		//明细状态为空的行置为"0"
		for(int i=0;i<compbody.getRowcount();i++){
			String goodsid = compbody.getDbmodel().getItemValue(i,"goodsid");
			if(goodsid==null||goodsid.equals("")) continue;
			String status = compbody.getDbmodel().getItemValue(i,"status");
			if(status==null||status.equals("")){
				compbody.getDbmodel().setItemValue(i,"status","0");
				compbody.dataChanged(i);
			}
		}
		// Marks head and tail as saved, so the values set above do not count as pending changes in
		// canClose.
		comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		this.cardDataChanged();
		//数据已经改变到模型-》读入界面
		LockHead(true);
		LockBody(true);
		LockTail(true);
	}
	//弃审---------------------------------------------------------------------------------------------------
	protected void unapproval(){
		String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
		if(usestatus==null) return;
		// Status 0 is the temporary state, so only 1, 2 or 3 go on to the checks below.
		if(usestatus.equals("0")){
			ErrorManager.showError("该单据是临时状态，无法弃审！");
			return;
		}
		int save = comphead.getDbmodel().getdbStatus(0);
		if(save!=0){
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		//检查明细是否已经下单，下过单不能弃审
		int row = compbody.getDbmodel().getRowCount();
		boolean isordered = false;
		for(int i=0;i<row;i++){
			String orderqty = compbody.getDbmodel().getItemValue(i,"orderqty");
			if(DecimalHelper.comparaDecimal(orderqty,"0")!=0){//说明已经下单了
				isordered = true;
			}
		}
		if(isordered){
			ErrorManager.showError("该单据已经下单，不能弃审！");
			return;
		}
		String planid = comphead.getDbmodel().getItemValue(0,"planid");
		// On +OK the bill is reloaded by planid rather than patched locally, so the screen shows
		// the server's state before it is unlocked.
		String cmd = onUpdate(CMD_UNAPPROVE,planid,"");
		if(!cmd.equals("+OK")) return;
		//弃审后返回到编辑状态
		qryBusiByPkid(planid);//数据模型已改变到界面
		LockHead(false);
		LockTail(false);
		LockBody(false);//明细可锁单行
		
	}
	//明细中止----------------------------------------------------------------------------------
	public int onDtlStop()   {
		//检查是否结账
		if (isCheckOut()) {
			ErrorManager.showError("业务期间已结账，不能明细中止");
			return  -1;
		}
		String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
		if(usestatus==null) return -1;
		// Checks run in this order: finished is rejected before the save check, an already stopped
		// bill returns -1 silently, and a temporary bill is rejected. Approved bills continue.
		if(usestatus.equals("2")){
			ErrorManager.showError("该单据已经完成，不能中止！");
			return -1;
		}
		//------检查是否保存------
		int save = comphead.getDbmodel().getdbStatus(0);
		if(save!=0){
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return -1;
		}
		if(usestatus.equals("3")) return -1;//已中止，直接返回。不需要提示
		if(usestatus.equals("0")){
			ErrorManager.showError("该单据还没有审核，不能中止！");
			return -1;
		}


		//--------------------------------------------------------------
		int row = compbody.getRow();
		//原来是否已经中止，已经中止直接返回
		String ostatus = compbody.getItemvalue(row,"status");
		if("2".equals(ostatus)){
			ErrorManager.showError("该条明细已经中止");
			return -1;
		}
		// The row is marked stopped before the server call and restored from ostatus if the server
		// refuses.
		compbody.getDbmodel().setItemValue(row,"status","2");
		//明细表中其他都为中止时，整单中止
		boolean isAllstop = true;
		// The whole bill stops only if every other row with a goodsid already has status 2. For
		// example, statuses 2, selected, 0 leave isAllstop false. The statuses are compared
		// numerically through comparaDecimal.
		for(int i=0;i<compbody.getRowcount();i++){
			if(i==row) continue;
			String goodsid = compbody.getItemvalue(i,"goodsid");
			if(goodsid==null||goodsid.equals("")) continue;
			String status = compbody.getDbmodel().getItemValue(i,"status");
			if(DecimalHelper.comparaDecimal(status,"2")!=0){
				isAllstop = false;
			}
		}
		// When not all rows stop, the literal notall goes in place of planid, so onUpdate still
		// sends the request; it sends nothing for an empty planid. When all rows stop, the real
		// planid is sent instead.
		String master = "notall";
		String entry = "";
		entry =compbody.getDbmodel().getItemValue(row,"plandtlid");
		if(isAllstop){
			master = comphead.getDbmodel().getItemValue(0,"planid");
		}
		String cmd = onUpdate(CMD_DTLSTOP,master,entry);
		if(!cmd.equals("+OK")){
			compbody.getDbmodel().setItemValue(row,"status",ostatus);
			return -1;
		}
		// The head status becomes 3 only when the whole bill has stopped.
		if(isAllstop)
			setHeadTailItemValues(0,"usestatus", "3");

		// Head and the stopped row are marked saved so the status changes do not count as unsaved
		// edits.
		comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);//只是针对中止所有，原来可能是为开始
		compbody.getDbmodel().setdbStatus(row,DBTableModel.STATUS_SAVED);

		LockHead(true);
		LockBody(true);
		LockHead(true);
		// Refreshes the card and the changed body row from the models.
		this.cardDataChanged();
		bodyDataChanged(row);
		return 0;
	}
	//完成处理-----------------------------------------------------------------------------------------
	public int onFini() {
		//检查是否结账
		if (isCheckOut()) {
			ErrorManager.showError("业务期间已结账，不能完成");
			return  -1;
		}
		String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
		if(usestatus==null) return -1;
		// Only status 1 can finish. Status 2 gets its own message, and 0 or 3 get the generic one.
		if(!usestatus.equals("1")){//不是审核状态，不能完成---后台后判断
			if(usestatus.equals("2")){
				ErrorManager.showError("该单据已经完成，不需要再完成！");
				return -1;
			}else{
				ErrorManager.showError("该单据不是审核状态，无法完成！");
				return -1;
			}
		}
		String planid = comphead.getDbmodel().getItemValue(0,"planid");
		// The server finishes the bill first, and local statuses change only on +OK.
		String cmd = onUpdate(CMD_FINI,planid,"");
		if(!cmd.equals("+OK")) return -1;
		setHeadTailItemValues(0,"usestatus","2");//完成
		//明细中原来不是中止的状态，改为完成

		for(int i=0;i<compbody.getRowcount();i++){
			String status = compbody.getDbmodel().getItemValue(i,"status");
			String plandtlid = compbody.getDbmodel().getItemValue(i,"plandtlid");

			if(plandtlid==null||plandtlid.equals("")) continue;
			if(!(status+"").equals("2")){
				compbody.getDbmodel().setItemValue(i,"status","1");//完成
				compbody.dataChanged(i);
				compbody.getDbmodel().setdbStatus(i,DBTableModel.STATUS_SAVED);
			}
		}
		comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);//只是针对完成所有，原来可能是为开始

		LockHead(true);
		LockBody(true);
		LockHead(true);
		// Refreshes head row 0 so the new status 2 is shown.
		comphead.dataChanged(0);
		return 0;
	}
	/*String planid表头销售计划id
	String plandtlid明细销售计划id
	 **/
	public String onUpdate(String cmd,String planid,String plandtlid) {
		// A null or empty planid sends nothing and returns "", which callers treat as failure
		// because it is not +OK.
		if (planid != null && !planid.equals("")) {
			ClientRequest req = new ClientRequest("SA:销售计划命令处理");
			// The request carries the command label first, then a parameter block with the plan
			// id, the detail id and the head's accounting year and month.
			req.addCommand(new StringCommand(cmd));

			ParamCommand pc = new ParamCommand();
			pc.addParam("planid", planid);
			pc.addParam("plandtlid", plandtlid);
			pc.addParam("accyear",comphead.getItemvalue(0,"accyear"));
			pc.addParam("accmonth",comphead.getItemvalue(0,"accmonth"));
			req.addCommand(pc);

			ServerResponse resp = null;
			try {
				// A transport exception is printed, shown and turned into "". A reply other than
				// +OK is also shown here, so callers only need to return.
				resp = SendHelper.sendRequest(req);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError(e.getMessage());
				return "";
			}
			cmd = resp.getCommand();
			if(!cmd.equals("+OK")) ErrorManager.showError(cmd);
			return cmd;
		}
		return "";
	}
	//工具条注册----------------------------------------------------------------------------------------
	public void onInitAuthmap() {
		// Each toolbar label is mapped to its permission constant.
		methodauthmap.put(CMD_COPY, AuthConstant.button_sa_saplan_copy); //复制
		methodauthmap.put(CMD_APPROVE,AuthConstant.button_sa_saplan_app);//审核
		methodauthmap.put(CMD_UNAPPROVE,AuthConstant.button_sa_saplan_unapp);//弃审
		methodauthmap.put(CMD_DTLSTOP,AuthConstant.button_sa_saplan_dtlstop);//明细中止
		methodauthmap.put(CMD_FINI,AuthConstant.button_sa_saplan_fin);//完成
		methodauthmap.put(CMD_PLANPER,AuthConstant.button_sa_saplan_planper);//执行情况
	}
	//命令后处理或定制---------------------------------------------------------------------------------
	protected int onAddedHeadAfter() {/*表头新增后事件处理*/
		// A new head gets the account set, the operator date as business date, the period derived
		// from that date, status 0 and a bill number built from that period.
		setHeadTailItemValues(0,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		//设置业务日期
		setHeadTailItemValues(0,"busidate",TUserinfo.getCurrentoperator().getOperatedate());
		// Year and month come from mapping the operator date to its business period.
		String accyear = BusidateToAcc.getAccYearMonth(
				TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
		String accmonth = BusidateToAcc.getAccYearMonth(
				TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
		//设置年，月
		setHeadTailItemValues(0,"accyear",accyear);
		setHeadTailItemValues(0,"accmonth",accmonth);
		//设置单据状态为临时
		setHeadTailItemValues(0,"usestatus","0");
		//设置单号
		setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo(
				"2", accyear, accmonth));

		return 0;
	}
	protected int onAddedTailAfter() {//表尾新增后事件处理
		// The tail records the entering operator and the operator date as creation date.
		setHeadTailItemValues(0,"inputmanid",TUserinfo.getCurrentoperator().getOperatorid());
		setHeadTailItemValues(0,"inputmanname",TUserinfo.getCurrentoperator().getOperatorname());
		setHeadTailItemValues(0,"credate",TUserinfo.getCurrentoperator().getOperatedate());
		return 0;
	}
	protected int onAddedBodyAfter() {//表体新增后事件处理
		// Stamps the account set on the currently selected body row, which is the row just added.
		this.compbody.setItemvalue(compbody.getRow(),
				"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		return 0;
	}
	protected int onHeadItemchangeAfter(int row, String colname, String value) {//表头项修改后事件处理
		// A business date outside every period is reset to the operator date. The period and bill
		// number are then re-derived so they match busidate.
		if(colname.equals("busidate")){//items值改变
			//设置年，月
			TAccyearmonthInfo acc = BusidateToAcc.getAccYearMonth(value);
			if(acc==null){//检查业务日期是否在范围内
				value = TUserinfo.getCurrentoperator().getOperatedate();
				setHeadTailItemValues(0, "busidate",value);
				acc = BusidateToAcc.getAccYearMonth(value);
			}
			String accyear = acc.getAccyear();
			String accmonth = acc.getAccmonth();
			setHeadTailItemValues(0, "accyear",accyear);
			setHeadTailItemValues(0, "accmonth",accmonth);
			//设置单号
			setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo("2", accyear, accmonth));
		}
		return 0;
	}
	protected int onBodyItemchangeAfter(int row, String colname, String value) {//表体项修改后事件处理
		// Changing the unit id copies it to the use-unit id and re-enters this method with that
		// column, so the quantity conversion below also runs.
		if (colname.equals("goodsunitid")){//辅单位随动...
			compbody.getDbmodel().setItemValue(row, "goodsuseunitid", value);
			onBodyItemchangeAfter(row,"goodsuseunitid",value);
		}else if (colname.equals("goodsunit")) {
			compbody.getDbmodel().setItemValue(row, "goodsuseunit", value);
		}else if (colname.equals("goodsuseunitid")) {//单位改变后换算数量
			// Without a use quantity there is nothing to convert, so -1 is returned and the stock
			// label is not refreshed.
			String goodsuseqty = compbody.getItemvalue(row, "goodsuseqty");
			if (goodsuseqty == null || goodsuseqty.equals(""))
	            return -1;
			// Recomputes goodsqty from the use quantity and the use unit through UnitDynLoad.
			UnitDynLoad.converrateQty(compbody, row, value, goodsuseqty, "goodsqty");
		}else if (colname.equals("goodsuseqty")) {//数量改变后换算数量
			String goodsuseunitid = compbody.getItemvalue(row, "goodsuseunitid");
			UnitDynLoad.converrateQty(compbody, row, goodsuseunitid, value, "goodsqty");
		}else if(colname.equals("goodsid")){//清空辅助属性
			// A new goods item clears the auxiliary attribute chosen for the old one.
			compbody.getDbmodel().setItemValue(row,"goodsauxcode","");
			compbody.getDbmodel().setItemValue(row,"goodsauxname","");
		}
		
		// Changes to the goods or its auxiliary attribute refresh the stock label for that row.
		if (colname.equals("goodsid")||colname.equals("goodsauxcode")||colname.equals("goodsauxname")){//显示全部信息
			setLableInfo(row);
		}
		return 0;
	}
	protected String getBodyHovOtherWheres(ISppaneComponent wherescomp, String colname) {//表体帮助框增加条件
		// Builds extra lookup conditions from the selected body row: unit lookups are limited to
		// the units of the row's goods, and auxiliary lookups to that goods' auxiliary classes.
		int row = this.compbody.getRow();
		if(row<0)  return "";
		String goodsid = compbody.getDbmodel().getItemValue(row,"goodsid");
		if(colname.equals("goodsuseunit")){
			if((goodsid+"").length()==0) return "";
			return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+goodsid+")";
		}if(colname.equals("goodsauxname")){
			if((goodsid+"").length()==0) return "";
			return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="+goodsid+")";
		}
		return super.getBodyHovOtherWheres(wherescomp, colname);
	}

	/**
	 * Saving requires busidate in the head.
	 */
	protected String getHeadNoEmptyCol() {
		return "busidate";// 表头不能为空列名
	}

	/**
	 * Each body row needs a goods code, a use quantity and a use unit.
	 */
	protected String getBodyNoEmptyCol() {// 表体不能为空列名
		return "goodscode,goodsuseqty,goodsuseunit";
	}

	/**
	 * 只有为临时状态时才能删除
	 */
	protected int onDeleteBodyBefore() {
		String usestatus = comphead.getDbmodel().getItemValue(0,
				"usestatus");

		// The head status is compared numerically with 0, and any other value blocks deleting a
		// body row.
		if (DecimalHelper.comparaDecimal(usestatus, "0") != 0) {
			ErrorManager.showError("该单据不是临时状态，不能删除！");
			return -1;
		}
		//行级中止/完成，不能删除
		String status = compbody.getDbmodel().getItemValue(compbody.getRow(),"status");
		// A blank or 0 row status allows deletion; any other value blocks it.
		if(status!=null&&!status.equals("")&&!"0".equals(status)){
			ErrorManager.showError("该条数据已经完成或中止，不能删除!");
			return -1;
		}//--------------------------------------------------------------------
		return super.onDeleteBodyBefore();
	}
	//已审核、完成或中止时不能新增
	protected int onAddedBodyBefore(){
		// Only status 0 reaches the base check; a null status returns -1 without a message.
		String usestatus = comphead.getDbmodel().getItemValue(0,"usestatus");
		if(usestatus==null) return -1;
		if(usestatus.equals("3")){
			ErrorManager.showError("该单据已经中止，不能新增！");
			return -1;
		}
		if(usestatus.equals("2")){
			ErrorManager.showError("该单据已经完成，不能新增！");
			return -1;
		}
		if(usestatus.equals("1")){
			ErrorManager.showError("该单据已经审核，不能新增！");
			return -1;
		}
		return super.onAddedBodyBefore();	
	}
	protected int onDeleteHeadBefore() {
		String usestatus = comphead.getDbmodel().getItemValue(0,
				"usestatus");

		// usestatus+"" keeps a null status from throwing: it becomes "null" and is refused.
		if (!(usestatus + "").equals("0")) {
			ErrorManager.showError("该单据不是临时状态，无法删除！");
			return -1;
		}
		// 判断下明细是否有中止行
		for (int i = 0; i < this.compbody.getRowcount(); i++) {
			String status = compbody.getDbmodel().getItemValue(i,
					"status");
			if ((status + "").equals("2")) {// 中止 刚"0"是未开始 "1"是完成
				ErrorManager.showError("第" + (i + 1) + "条数据已经中止，不能删除!");// 从1开始
				return -1;
			}
		}
		return super.onDeleteHeadBefore();
	}

	protected int onBodyRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row) {

		// The stock label refreshes only when the event comes from the body component.
		if(eventcomp.equals(compbody)){
			//显示货品库存信息
			setLableInfo(row);
		}
		String status = compbody.getDbmodel().getItemValue(row,
				"status");

		String usestatus = comphead.getDbmodel().getItemValue(0,
				"usestatus");
		//只有临时状态才能明细锁单
		if ((usestatus + "").equals("0")) {
			if ("2".equals(status)) {
				this.LockBody(true);
			} else
				this.LockBody(false);//不锁单
		}
		//-----------------------------------------------------------------------------------------
		return super.onBodyRowchangedAfter(eventcomp, orirow,
				row);
	}
	protected boolean isAddBusiLable() {  //是否加入标签
		return true;
	}
	/**
	 * 设置标签信息
	 * @param row
	 */
	private void setLableInfo(int row) {
		// The label is cleared first, so a negative row leaves it blank.
		getJlb().setText("");
		if(row<0) return;
		String goodsid = compbody.getItemvalue(row, "goodsid");
		String goodsname = compbody.getItemvalue(row, "goodsname");
		String goodstype = compbody.getItemvalue(row, "goodstype");
		String goodscode = compbody.getItemvalue(row, "goodscode");
		String goodsauxcode = compbody.getItemvalue(row, "goodsauxcode");
		String goodsauxname = compbody.getItemvalue(row, "goodsauxname");

		// GoodsManger.getStockQty builds the stock text from the row's goods fields, with its
		// remaining parameters passed as empty strings.
		String	info = GoodsManger.getStockQty(goodsid, goodsname,
					 goodscode, goodstype, goodsauxname, "","",goodsauxcode,
							 "","","","","","");
		getJlb().setText(info);
	}
	/**
	 * Returns the period for the head business date, falling back to the operator date when
	 * busidate is empty.
	 */
	protected TAccyearmonthInfo getAccyearMonth(){
		String busidate = comphead.getDbmodel().getItemValue(0,
		"busidate");
		if(busidate == null || busidate.length() == 0){
			busidate = TUserinfo.getCurrentoperator().getOperatedate();
		}
		return BusidateToAcc.getAccYearMonth(busidate);
	}
	//--------------------------------------------------------------------------
	protected int onCheckSaveDbmodel(DBTableModel masterdm,DBTableModel dtldm){
		// Each detail row is checked for a required auxiliary attribute before the base save
		// checks, and the first failure aborts with -1.
		int count  = dtldm.getRowCount();
        for(int i = 0; i < count; i++){
        	if(this.checkGoodsaux(i,dtldm)==-1) return -1;
        }
		return super.onCheckSaveDbmodel(masterdm,dtldm);
	}
	/**
	 * 检查辅助属性
	 * @param i
	 * @param dtldm
	 * @return
	 */
	private int checkGoodsaux(int i,DBTableModel dtldm) {
		// Rows without goods pass. Goods flagged by isGoodsAuxed need a non-empty goodsauxname.
		String goodsid = dtldm.getItemValue(i,"goodsid");
		if(goodsid==null||goodsid.equals("")) return 0;
		String goodsname = dtldm.getItemValue(i,"goodsname");
		if(GoodsManger.isGoodsAuxed(goodsid)){
			String goodsauxname = dtldm.getItemValue(i,"goodsauxname");
			if(goodsauxname==null||goodsauxname.equals("")){
				CMessageDialog.errorMessage("提示", "货品" + goodsname
						+
						"指定了辅助属性，请选择辅助属性");
				return -1;
			}

		}
		return 0;
	}

	protected int onBeforeTableEdit(int row,String colname) {
		//修改辅助属性时，检查货品是否指定了辅助属性
		if(colname.equals("goodsauxname")){
			String goodsid = compbody.getItemvalue(row,"goodsid");
			if(!GoodsManger.isGoodsAuxed(goodsid))
				return -1;
		}
		return super.onBeforeTableEdit(row, colname);
	}
	//界面关闭检查.窗口关闭前,处理未保存的事件
	public int canClose(ISppaneComponent eventcomp,CompEventDefine event){	
		// Any row of the closing component that is not STATUS_SAVED leads to the save prompt; if
		// every row is saved, the screen closes with 0.
		if(eventcomp.getRowcount()>0)
			for(int i = 0; i < eventcomp.getRowcount(); i++){
				if(eventcomp.getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED)
					return onClose();
			}
		return 0;
	}
	protected int onClose(){
		CancloseDialog dlg = new CancloseDialog(TPMainframe.tpframe);
		dlg.pack();
		dlg.setVisible(true);
		// Flag 1 saves and returns the save result, 2 returns 0, and any other value returns 1.
		int flag = dlg.getSaveflag();
		if(flag==1){
			return doSave();
		}else if(flag==2){
			return 0;
		}else
			return 1;
		
	}
	//获取各种命令-------------------------------------------------------------------------------------------------
	protected String getMasterDeleteCommand(){
		// Server command name for deleting the master bill; the next two give the detail delete
		// and save commands.
		return "SA:销售计划总单删除处理";
	}
	protected String getDetailDeleteCommand(){
		return "SA:销售计划明细删除处理";
	}
	protected String getSaveCommand(){
		return "SA:销售计划保存处理";
	}
	
}
