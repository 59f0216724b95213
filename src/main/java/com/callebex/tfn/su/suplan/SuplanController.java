/*
 * Runs the purchase plan bill editor: it refuses to open unless a business start period is set,
 * the business system is switched on and the login date falls in a business period, then fills
 * defaults when header, tail or detail rows are added and converts use-unit quantities into base
 * quantities as cells change. Header row 0's usestatus ("0" temporary, "1" approved, "2"
 * completed, "3" stopped) decides which adds, deletes and state changes are allowed and whether
 * the card is locked. Approve, unapprove, detail stop and finish each check that status and the
 * saved state, send the command label with parameters through onUpdate, and only on a "+OK" reply
 * update, mark saved and lock the local rows. The comphead, compbody and comptail models are the
 * shared state all methods read and write.
 */
package com.callebex.tfn.su.suplan;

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
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.su.suplanrpt.SuplanRptController;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

/**
 * 采购计划维护单据<br>
 * 保存、审核、弃审、明细中止、完成和执行情况查询在控制器里处理。
 */
public class SuplanController extends BREditmodeController {
    Category logger = Category.getInstance(SuplanController.class);
    
    /**
     * Each label is both the key into methodauthmap and, for approve, unapprove, detail stop and
     * finish, the command string onUpdate sends to the server, so editing the text changes both at
     * once.
     */
    private static String CMD_COPY = "复制";
    private static String CMD_APPROVE="审核";
    private static String CMD_UNAPPROVE="弃审";
    private static String CMD_DTLSTOP="明细中止";
    private static String CMD_FINI="完成";
    private static String CMD_PLANPER="执行情况查询";

    @Override
	public int doInitialPage() {
		// The business start period is read for the operator's account set; a null or empty year
		// or month means it was never configured, and -100 stops the page from opening.
		TAccyearmonthInfo tinfo
		= BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		//判断是否设置业务启用会计期间
		if( tinfo.getAccyear()==null || tinfo.getAccyear().equals("") 
				|| tinfo.getAccmonth()==null || tinfo.getAccmonth().equals("")){
			CMessageDialog.infoMessage("提示","业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;	
		}
		
		//判断是否启用业务系统
		String openBusi = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		// Only the exact value "1" counts as enabled; null or any other value blocks the page.
		if(!"1".equals(openBusi)){
			CMessageDialog.infoMessage("提示","业务系统没有启用，不能进行数据处理!");
			return -100;	
		}
		
		//判断当前登录日期是否在业务启用期间之前
		tinfo=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
        
		// getAccYearMonth gives null when the login date maps to no business period, which this
		// page treats as a date before the start period.
		if( tinfo==null ){
			CMessageDialog.infoMessage("提示","当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;	
		}
		// Base initialization runs only after all three checks have passed.
		return super.doInitialPage();
	}
    
    /**
     * 处理明细中止、完成和执行情况查询按钮
     */    
	@Override
	protected void onKeycmdHandler(String cmd) {
    	// The base handler sees every command first; only the three labels below get extra
    	// handling here, and any other command is left to the base class alone.
    	super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_DTLSTOP)){
			onDtlStop();
		}
		else if(cmd.equals(CMD_FINI)){
			onFini();
		}
		else if(cmd.equals(CMD_PLANPER)){
			onCheckPlanPer();
		}
	}
	
    /**
     * Binds each button label to its permission constant; the keys must match the cmd strings
     * exactly or the permission lookup misses.
     */
    public void onInitAuthmap() {
    	methodauthmap.put(CMD_COPY, AuthConstant.button_su_suplan_copy);
    	methodauthmap.put(CMD_APPROVE, AuthConstant.button_su_suplan_app);
    	methodauthmap.put(CMD_UNAPPROVE, AuthConstant.button_su_suplan_unapp);
    	methodauthmap.put(CMD_DTLSTOP, AuthConstant.button_su_suplan_dtlstop);
    	methodauthmap.put(CMD_FINI, AuthConstant.button_su_suplan_fin);
    	methodauthmap.put(CMD_PLANPER, AuthConstant.button_su_suplan_planper);
    }

    
    public void onCheckPlanPer(){
   	 // Once the business period is checked out, the execution query is refused before any page is
   	 // opened.
   	 if(isCheckOut()){
		    ErrorManager.showError("业务期间已结账，不能完成");
		   return ;
	   }
		   //打开采购计划明细页面，查询当前计划的执行情况
    	stopEdit();
    	// Opens the plan detail report page and casts its smart controller to SuplanRptController,
    	// so that page must be backed by that controller class.
    	SplitpagerunJpane runpage = RunFreepageHelper.onRun("5", "CGGL",
    			"CGJHMX", "采购管理.采购计划明细");
        SuplanRptController controller 
        	=(SuplanRptController)runpage.getSplitpane().getCompmanager().getSmartcontroller();
        // Filters the report to the current plan, for example "planid=1024" when header row 0
        // holds plan 1024.
        controller.autoRetrieve("planid="+comphead.getDbmodel().getItemValue(0,"planid"));
    }
    
    @Override
    protected void onCopyAfter() {
    	// After the base copy, the approver id, name and date are cleared, so the copy does not
    	// carry the source plan's approval.
    	super.onCopyAfter();
        this.setHeadTailItemValues(0,"appmanid","");
        this.setHeadTailItemValues(0,"appmanname","");
        this.setHeadTailItemValues(0,"appdate","");
    };
    
    /**
     * Names ORDERQTY as the body column left out of a copy, so a copied plan starts with no
     * ordered quantity, which unapproval would otherwise read as already ordered.
     */
    protected String getBodyNotCopyCols(){
    	return "ORDERQTY";
    }
    
    /**
     * A new header gets the operator's account set, the operate date as busidate, the accounting
     * year and month derived from that date, temporary status "0" and a bill number for that
     * period.
     */
    protected int onAddedHeadAfter() {
    	this.setHeadTailItemValues(0,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
    	this.setHeadTailItemValues(0,"busidate",TUserinfo.getCurrentoperator().getOperatedate()) ;
    	// The operate date was already checked in doInitialPage to map to a period, so
    	// getAccYearMonth is not null here.
    	String year=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
    	String month=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth() ;
    	this.setHeadTailItemValues(0,"accyear",year);
    	this.setHeadTailItemValues(0,"accmonth",month);
    	this.setHeadTailItemValues(0,"usestatus","0");
    	this.setHeadTailItemValues(0,"billno",BillNoHelper.getBillNo("1", year, month));//取单号并显示
        return 0;
    }
    
    /**
     * The tail records who created the plan and on which operate date.
     */
    protected int onAddedTailAfter() {
        this.setHeadTailItemValues(0,"inputmanid",TUserinfo.getCurrentoperator().getOperatorid()) ;
        this.setHeadTailItemValues(0,"inputmanname",TUserinfo.getCurrentoperator().getOperatorname()) ;
        this.setHeadTailItemValues(0,"credate",TUserinfo.getCurrentoperator().getOperatedate()) ;
        return 0;
    }
    //新增行，自动填写账套字段
    protected  int onAddedBodyAfter(){
    	//单据状态需要在onAddedBodyBefore中第一次判断
    	compbody.setItemvalue(compbody.getRow(), "accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
    	return 0;
    }
    
    //当日期变动后，判断年月是否有变化
    protected int onHeadItemchangeAfter(int row, String colname, String value) {
        // Only a busidate change re-derives the period; every other header column passes through
        // unchanged.
        if (colname.equals("busidate")) {//日期
        	TAccyearmonthInfo tinfo=BusidateToAcc.getAccYearMonth(value);
        	// A date before the business start period is reverted to the operate date and the
        	// period recomputed, so the header never holds a date without a period.
        	if(tinfo==null){
        		value=TUserinfo.getCurrentoperator().getOperatedate();
        		this.setHeadTailItemValues(0,"busidate",value) ;
        		tinfo=BusidateToAcc.getAccYearMonth(value);
        	}
        	String accyear=tinfo.getAccyear();
        	String accmonth=tinfo.getAccmonth();
        	this.setHeadTailItemValues(0,"accyear",accyear);
            this.setHeadTailItemValues(0,"accmonth",accmonth);
            // The bill number is regenerated because it is issued for a specific accounting year
            // and month.
            this.setHeadTailItemValues(0,"billno",BillNoHelper.getBillNo("1", accyear, accmonth));
        }
        return 0;
    }

	/**
	 * 明细字段变化后的处理
	 */
	protected int onBodyItemchangeAfter(int row, String colname, String value) {
		// A unit id change is copied into goodsuseunitid and fed back through this method, so the
		// goodsuseunitid branch recomputes goodsqty with the new unit.
		if(colname.equals("goodsunitid") ) {        	//物品单位
	    	compbody.getDbmodel().setItemValue(row,"goodsuseunitid", value);
	    	this.onBodyItemchangeAfter(row, "goodsuseunitid", value);
        }else if(colname.equals("goodsunit")) {
        	compbody.getDbmodel().setItemValue(row,"goodsuseunit",value);
        }else if(colname.equals("goodsuseunitid")){    		
	        //数量 = 执行数量 * 换算率 
	    	String multiQty = compbody.getItemvalue(row,"goodsuseqty");
	        // With no use quantity entered yet there is nothing to convert.
	        if (multiQty==null || multiQty.equals("")) return 0;
	        UnitDynLoad.converrateQty(compbody,row,value,multiQty,"goodsqty");
        }else if(colname.equals("goodsuseqty")){
        	// Per the quantity rule, goodsqty is the use quantity times the use unit's conversion
        	// rate, e.g. 5 at a rate of 12 gives 60.
        	String unitsid = compbody.getItemvalue(row,"goodsuseunitid");
        	//数量 = 执行数量 * 换算率 
	        UnitDynLoad.converrateQty(compbody,row,unitsid,value,"goodsqty");
        }else if(colname.equals("goodsid")) {
        	// Changing the goods clears the auxiliary attribute, because it belonged to the
        	// previous goods.
        	compbody.getDbmodel().setItemValue(row,"goodsauxcode","");
        	compbody.getDbmodel().setItemValue(row,"goodsauxname","");
        	
        }
	    
		// The stock label is refreshed whenever the goods or its auxiliary attribute changes,
		// including after the clearing above.
		if(colname.equals("goodsid") || colname.equals("goodsauxcode")||colname.equals("goodsauxname")){
	    	setLableInfo(row);
	    }
	    
       return  0;
	}

	@Override
	protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,
			String colname) {
		// Without a current body row, no extra lookup condition is added.
		int row = compbody.getRow();
    	if(row < 0)return "";
    	String goodsid =compbody.getDbmodel().getItemValue(row,"goodsid");
    	if(colname.equals("goodsuseunit")){
    		// An empty goods id adds no condition, so the unit lookup is not narrowed.
    		if((goodsid+"").length()==0)return "";
    		// Restricts the unit lookup to units whose unitsid matches the current goods' unitsid
    		// in pub_goods.
    		return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+goodsid+")";
    	}else  if(colname.equals("goodsauxname")){//显示该物品对应的辅助属性
    		if((goodsid+"").length()==0)return "";
    		// Restricts the auxiliary lookup to aux classes linked to the current goods in
    		// pub_goods_dtl.
    		return " exists " +
    				"(select 1 from pub_goods_dtl" +
    				" where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid " +
    				"and pub_goods_dtl.goodsid="+goodsid+")";
    	}else{
			return super.getBodyHovOtherWheres(wherescomp, colname);
		}
	}

	/**
	 * 代码不能为空
	 */
	protected String getHeadNoEmptyCol() {
		// busidate must be filled in the header before saving.
		return "busidate";
	}
		protected String getBodyNoEmptyCol(){
			// Comma-separated list of detail columns that each row must fill: code, use quantity
			// and use unit.
			return "goodscode,goodsuseqty,goodsuseunit";
		}

	
	protected int onDeleteBodyBefore(){
		// A null usestatus refuses the delete silently; only a temporary plan allows detail
		// deletion.
		String usestatus=this.comphead.getDbmodel().getItemValue(0, "usestatus");
		if(usestatus == null)return -1;
		if(!usestatus.equals("0")){
			ErrorManager.showError("该单据不是临时状态，不能删除！");
			return -1;
		}
		//删除明细时候，判断明细状态，已完成或中止的不能删除
		String status =compbody.getDbmodel().getItemValue(compbody.getRow(), "status");
		// An empty or "0" row status counts as deletable; any other value marks the row as
		// finished or stopped.
		if(status!=null && !status.equals("") && !"0".equals(status)){
			ErrorManager.showError("该条数据已经完成或中止，不能删除!");
			return -1;
		}
		return super.onDeleteBodyBefore() ;
	}
	
	@Override
	protected int onAfterDoSave() {
		// The base save runs first; when account-set parameter SU.13 is "1", the plan is then
		// approved in the same step, and approval still refuses unless header row 0 is in
		// STATUS_SAVED.
		super.onAfterDoSave();
		//审核生成标志
		String r = SysparamManager.getInstance(TUserinfo
				.getCurrentoperator().getAccountsetid()).getSysParam(
				"SU.13");
		if("1".equals(r)){
			approval();
		}
		return 0;
	}

	
	 /**
	   * 审核单据，在服务端将单据的状态改为审核状态，并在前台改变单据的状态使单据不可修改。
	  */
	protected void approval() {
		
		// Status is checked before the saved state, so an already approved, completed or stopped
		// plan reports that rather than "not saved".
		String usestatus=this.comphead.getDbmodel().getItemValue(0, "usestatus");
		if(usestatus == null)return ;
    	if("1".equals(usestatus)){
    		ErrorManager.showError("该单据已经审核，不需要再审核！") ;
    		return  ;
    	}
    	if("2".equals(usestatus)){
    		ErrorManager.showError("该单据已经完成，不能审核！") ;
    		return  ;
    	}
    	
    	if("3".equals(usestatus)){
    		ErrorManager.showError("该单据已经中止，不能审核！") ;
    		return  ;
    	}
        //单据还没有保存前不能审核
        if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return ;
        }
        // Only planid is added here; onUpdate appends the header's accyear and accmonth.
        String planid=this.comphead.getDbmodel().getItemValue(0, "planid");
	    ParamCommand pc = new ParamCommand();
		pc.addParam("planid", planid);
    
		String cmd = this.onUpdate(this.CMD_APPROVE,pc);
		// Any reply other than "+OK", including the "" onUpdate returns after a send failure,
		// aborts with no local change.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError("审核失败:" + cmd);
			return ;
		} 
		
		//审核成功之后对界面单据的修改
		this.setHeadTailItemValues(0,"appmanid",TUserinfo.getCurrentoperator().getOperatorid()) ;
        this.setHeadTailItemValues(0,"appdate", TUserinfo.getCurrentoperator().getOperatedate()) ;
		this.setHeadTailItemValues(0,"appmanname",TUserinfo.getCurrentoperator().getOperatorname()) ;
        
		// Mirrors the server-side approval locally instead of reloading the bill.
		this.setHeadTailItemValues(0,"usestatus","1");
		// Rows without goods are skipped; rows whose status is blank get "0", and every row is
		// marked STATUS_SAVED to match the server.
		for(int i=0;i<compbody.getRowcount();i++){
			String goodsid=compbody.getDbmodel().getItemValue(i, "goodsid");
			if(goodsid ==null || goodsid.equals(""))continue ;
			String dmstatus=compbody.getDbmodel().getItemValue(i, "status");
			if(dmstatus == null || dmstatus.equals(""))
			{
				//设置状态为未下单
				compbody.getDbmodel().setItemValue(i,"status","0");
				compbody.dataChanged(i);
			}
			
			//把明细行的状态改为unchanged
			compbody.getDbmodel().setdbStatus(i, DBTableModel.STATUS_SAVED);
		}
		//把主表和表尾的状态改为unchanged
		comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		// After the refresh, header, body and tail are locked because an approved plan is
		// read-only.
		this.cardDataChanged();
		this.LockHead(true) ;
		this.LockBody(true) ;
        this.LockTail(true) ;
	}
	@Override 
	protected void unapproval(){
	  	String usestatus=this.comphead.getDbmodel().getItemValue(0, "usestatus");
        if(usestatus == null)return ;
        
        if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return ;
        }

        //生成了下单，不能弃审
        int  rowcount=compbody.getDbmodel().getRowCount();
        // Any detail row whose orderqty compares unequal to 0, e.g. "3", means ordering has begun
        // and blocks unapproval.
        boolean isordered =false;
        for(int i=0;i<rowcount;i++){
        	String orderqty=compbody.getDbmodel().getItemValue(i, "orderqty");
        	int re=DecimalHelper.comparaDecimal(orderqty, "0");
        	if(re!=0){
        		isordered=true;
        		break;
        	}
        }
        if(isordered){
        	ErrorManager.showError("该单据已经下单，不能弃审！") ;
        	return  ;
        }
        
		//单据状态判断
		if("0".equals(usestatus))
		{
			ErrorManager.showError("该单据是临时状态，不能弃审！") ;
			return  ;
		}
		
        String planid=this.comphead.getDbmodel().getItemValue(0, "planid");
	    ParamCommand pc = new ParamCommand();
		pc.addParam("planid", planid);
    
		String cmd = this.onUpdate(this.CMD_UNAPPROVE,pc);
		if (!cmd.equals("+OK")) {
			ErrorManager.showError("弃审失败:" + cmd);
			return ;
		}
		// After success the plan is reloaded by planid, so approver fields and statuses come from
		// the server rather than being cleared here.
		this.qryBusiByPkid(planid);
		
		//修改布局
		this.LockHead(false) ;
		this.LockTail(false) ;
		this.LockBody(false) ;
	}
    

    /**
     * 明细中止
     * 如果点击明细中止，就显示明细行已经被中止。
     * 如果其余明细都已中止，整张单据也改为中止状态。
     */
    public int onDtlStop() {
	    if(isCheckOut()){
		    ErrorManager.showError("业务期间已结账，不能进行操作");
		    return  -1; 
	    }

	    String usestatus=this.comphead.getDbmodel().getItemValue(0, "usestatus");
        if(usestatus == null)return -1 ;
        
	    // Checks run in order: checked-out period, null status, completed, unsaved, already
	    // stopped (refused silently), then still temporary.
	    if(usestatus.equals("2")){
        	ErrorManager.showError("该单据已经完成，不能中止！") ;
        	return  -1 ;
        }
	    
	    if (this.comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
            ErrorManager.showError("该单据还没有保存，请先保存！");
            return -1 ;
        }
	    if(usestatus.equals("3"))return -1;
	    if(usestatus.equals("0")){
        	ErrorManager.showError("该单据还没有审核，不能中止！") ;
        	return  -1 ;
        }
	    
    	//明细是否中止判断
	    int selRowDtlstop=this.compbody.getRow();   //被明细选中的某条数据行
        // The stop applies to whichever body row is currently selected.
        String statue=this.compbody.getItemvalue(selRowDtlstop, "status");
        if("2".equals(statue)){                        //2表示中止
    		ErrorManager.showError("该条明细已经中止");return -1;
    	}
	
	   // 判断除当前行外其余有货品的明细是否都已中止
		boolean isAllstop = true;
        // Scans the other rows that have goods; if all of them are already "2", stopping this row
        // stops the whole plan. With three goods rows, two already stopped, stopping the third
        // sends delallflag "1"; if the selected row is the only goods row, the loop finds nothing
        // and the whole plan stops.
        for (int i = 0; i < compbody.getRowcount(); i++) {
        	if(i == selRowDtlstop)continue;
        	String goodsid = compbody.getItemvalue(i,"goodsid");
        	if(goodsid == null || goodsid.equals("")) continue;
        	String status=compbody.getDbmodel().getItemValue(i, "status"); 
        	// The status is compared numerically with "2"; any row that is not stopped ends the
        	// scan.
        	int re=DecimalHelper.comparaDecimal(status, "2");
        	if(re!=0){
        		isAllstop=false;
        		break;
        	}
        }
		
		String delallflag = "0"; 
		if(isAllstop) {
    		delallflag = "1";
    	}
		String planid=this.comphead.getDbmodel().getItemValue(0, "planid");
		String plandtlid=this.compbody.getDbmodel().getItemValue(selRowDtlstop, "plandtlid");
		ParamCommand pc = new ParamCommand();
		pc.addParam("planid", planid);
		pc.addParam("plandtlid", plandtlid);
		pc.addParam("delallflag", delallflag);
		
	    // The server gets planid, the stopped row's plandtlid and delallflag, so it can stop the
	    // whole plan in the same request.
	    String cmd = this.onUpdate(this.CMD_DTLSTOP,pc);
		if(!cmd.equals("+OK")){
    		ErrorManager.showError("明细中止失败:" + cmd);
    		return -1;
    	}
        
    	//命令执行成功后把当前明细状态改为中止
        this.compbody.getDbmodel().setItemValue(selRowDtlstop, "status", "2");
		//所有明细都中止时，总单状态改为3
    	if(isAllstop)
    	{
    		// Matches the server's delallflag "1": the plan becomes stopped ("3") and the whole
    		// card is locked.
    		this.setHeadTailItemValues(0,"usestatus","3");
    		this.LockHead(true) ;
    		this.LockBody(true) ;
    		this.LockTail(true) ;
    	}
    	//主表和当前明细行的状态改为unchanged
    	comphead.getDbmodel().
    	setdbStatus(0, DBTableModel.STATUS_SAVED);
    	
    	// Only the header and the stopped row are marked saved; other rows keep their edit state.
    	this.compbody.getDbmodel().setdbStatus(selRowDtlstop, DBTableModel.STATUS_SAVED);
		this.cardDataChanged();
		this.bodyDataChanged(selRowDtlstop);
        return 0;
	}

    /**
     * 完成
     */
    public int onFini() {
    	 // Finishing is allowed only for an approved ("1") plan that is saved and not in a
    	 // checked-out period.
    	 if(isCheckOut()){
		    ErrorManager.showError("业务期间已结账，不能进行操作");
		    return  -1; 
	    }
		String usestatus=this.comphead.getDbmodel().getItemValue(0, "usestatus");
        if(usestatus == null)return -1 ;
        
        if(usestatus.equals("0")){
        	ErrorManager.showError("该单据没有审核，不能完成！") ;
        	return  -1 ;
        }
        
        if(usestatus.equals("2")){
        	ErrorManager.showError("该单据已经完成，不需要再完成！") ;
        	return  -1 ;
        }
        if(usestatus.equals("3")){
        	ErrorManager.showError("该单据已经中止，不能完成！") ;
        	return  -1 ;
        }
        
        if(this.comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED)
        {
        	ErrorManager.showError("该单据还没有保存，请先保存！") ;
        	return -1 ;
        }
        
        String planid=this.comphead.getDbmodel().getItemValue(0, "planid");
	    ParamCommand pc = new ParamCommand();
		pc.addParam("planid", planid);
    
		// Only planid is added here; onUpdate appends the period before sending.
		String cmd = this.onUpdate(this.CMD_FINI,pc);
		if (!cmd.equals("+OK")) {
		   	 ErrorManager.showError("执行完成失败:" + cmd);
   		   	 return -1 ;
		}
		
       //成功后总单状态改为2，未中止的明细状态改为1
		this.setHeadTailItemValues(0,"usestatus", "2") ;
       
		// Rows without plandtlid were never saved and are skipped; stopped rows keep "2"; every
		// other row becomes completed ("1") and is marked saved.
		for(int i=0;i<compbody.getRowcount();i++){
			String status=compbody.getDbmodel().getItemValue(i, "status");
			String plandtlid=compbody.getDbmodel().getItemValue(i, "plandtlid");
			if(plandtlid ==null || plandtlid.equals("")){
				continue ;
			}
			String r=status+"";                           //null即是物品都没有的空行并+“”才不会空指针
			if(("2").equals(r)){  //中止行不能显示完成
				continue ;
			}
			this.compbody.getDbmodel().setItemValue(i,"status", "1");
			this.compbody.dataChanged(i);
			compbody.getDbmodel().setdbStatus(i, DBTableModel.STATUS_SAVED);
		}
		
      // Marking the header saved and locking all panes leaves a completed plan read-only.
      this.comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
      
      this.LockBody(true) ;
      this.LockHead(true) ; 
      this.LockTail(true) ;
      this.cardDataChanged();
		return 0 ;
	}
    

    public String onUpdate(String cmd,ParamCommand pc) {
  	  // The request carries two commands in order: the action label as a StringCommand, then the
  	  // ParamCommand with the caller's ids plus this header's accyear and accmonth.
  	  ClientRequest req =new ClientRequest("SU:采购计划命令处理");     
  	  req.addCommand(new StringCommand(cmd));
  	  
      pc.addParam("accyear", this.comphead.getItemvalue(0, "accyear"));
      pc.addParam("accmonth", this.comphead.getItemvalue(0, "accmonth"));
      req.addCommand(pc);	  
      ServerResponse resp =null;
  	  try {
            resp = SendHelper.sendRequest(req);
      }catch (Exception e) {
            e.printStackTrace();
            ErrorManager.showError(e.getMessage());
            return "";
      }
      // The reply's command string is "+OK" on success; anything else is shown by callers as the
      // failure text.
      return resp.getCommand();  //+OK
    }
    
    protected int onAddedBodyBefore() {
        //定义许可状态
        String usestatus=this.comphead.getDbmodel().getItemValue(0, "usestatus");
        // New detail rows are allowed only on a temporary plan; a null status refuses silently.
        if(usestatus == null)return -1 ;
        if(usestatus.equals("3")){
        	ErrorManager.showError("该单据已经中止，不能新增！") ;
        	return  -1 ;
        }
		if(usestatus.equals("2")){
        	ErrorManager.showError("该单据已经完成，不能新增！") ;
        	return  -1 ;
        }
		if(usestatus.equals("1")){
        	ErrorManager.showError("该单据已经审核，不能新增！") ;
        	return  -1 ;
        }

        //具体的初始化在onAddedBodyAfter中
        return super.onAddedBodyBefore();
    }
    
    protected void afterPrevNext() {
        super.afterPrevNext() ;
    	// After moving to another bill, the lock state follows that bill's status: temporary plans
    	// unlock, all others lock.
    	String usestatus=this.comphead.getItemvalue(0, "usestatus");
    	//非临时状态的单据锁定，临时状态的单据解锁
    	if(!usestatus.equals("0")){
    		LockHead(true) ;
    		LockBody(true) ;
            LockTail(true) ;
    	}else{
    		LockHead(false) ;
    		LockBody(false) ;
            LockTail(false) ;
    	}
    }

   @Override
   protected int onDeleteHeadBefore() {
		String usestatus=this.comphead.getDbmodel().getItemValue(0, "usestatus");
		// Appending "" turns a null status into "null", which fails the "0" test, so a header
		// without a status cannot be deleted.
		if(!(usestatus+"").equals("0")){
			ErrorManager.showError("该单据不是临时状态，无法删除！") ;
			return -1 ;
		}
		//单据状态为0时，如果存在状态为中止的明细，不能删除。
        for (int i = 0; i < compbody.getRowcount(); i++) {
        	// Even a temporary plan cannot be deleted while any row is stopped; the message shows
        	// a 1-based row number, e.g. index 2 is reported as row 3.
        	String status =compbody.getDbmodel().getItemValue(i, "status");
        	if((status+"").equals("2")){
        		ErrorManager.showError("第"+(i+1)+"条数据已经中止，不能删除!") ;
        		return -1 ;
        	}
        }
   	return super.onDeleteHeadBefore() ;
   }

    @Override
    protected int onBodyRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
    	// Only row changes from the body pane refresh the stock label.
    	if(eventcomp.equals(compbody)) {
        	setLableInfo(row);
        }
        
        String status=this.compbody.getDbmodel().getItemValue(row, "status");
        String usestatus=this.comphead.getDbmodel().getItemValue(0, "usestatus");
//		    相当于总单据的状态控制着明细行的状态
		    if((usestatus+"").equals("0")){
		    	if(status.equals("2")){
		    		LockBody(true) ;
					return super.onBodyRowchangedAfter(eventcomp, orirow, row);
				}
					LockBody(false) ;
		    }
		    
        return super.onBodyRowchangedAfter( eventcomp,  orirow,  row);
    }
	
	@Override
	protected boolean isAddBusiLable() {
		// Returning true turns on the business label that setLableInfo fills through getJlb().
		return true;
	}
	
	private void setLableInfo(int row){
		// The label is cleared first, so a negative row leaves it blank.
		getJlb().setText("");
		if(row <0)return ;
    	String goodsid = compbody.getItemvalue(row, "goodsid");
    	String goodsname = compbody.getItemvalue(row, "goodsname");
    	String goodstype = compbody.getItemvalue(row, "goodstype");
    	String goodscode = compbody.getItemvalue(row, "goodscode");
    	String goodsauxcode = compbody.getItemvalue(row, "goodsauxcode");
    	String goodsauxname = compbody.getItemvalue(row, "goodsauxname");
    	
    	//显示当前货品的库存量
    	String info=GoodsManger.getStockQty(goodsid, goodsname, goodscode, goodstype,goodsauxname, "", "", goodsauxcode, "", "", "", "", "", "");
    	getJlb().setText(info);
	}
	
	@Override
	protected TAccyearmonthInfo getAccyearMonth() {
		// The period comes from the header busidate, falling back to the operate date when
		// busidate is empty.
		String busidate=this.comphead.getDbmodel().getItemValue(0,"busidate");
        if (busidate==null || busidate.length()==0)
            busidate=TUserinfo.getCurrentoperator().getOperatedate();
        return BusidateToAcc.getAccYearMonth(busidate) ;
	}
	/**
	 * 双击辅助属性，如果物品不存在辅助属性，不进行编辑。
	 */
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		// Editing the auxiliary attribute cell is cancelled with -1 when the row's goods has no
		// auxiliary attributes.
		if(colname.equals("goodsauxname")) {
			String goodsid=this.compbody.getItemvalue(row, "goodsid");
			boolean isAuxed = GoodsManger.isGoodsAuxed(goodsid);
			if(!isAuxed) return -1;
		}
		return super.onBeforeTableEdit(row, colname);
	}
	
	//具有辅助属性的货品必须指定辅助属性
	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
		//明细中所有有辅助属性物品是否指定了辅助属性值
		int count = dtldm.getRowCount();
		// The first row that fails the auxiliary check stops the save with -1; the base check runs
		// only if every row passes.
		for (int i = 0; i < count; i++) {
			if(checkGoodsaux(i,dtldm) == -1) return -1 ;
		}
		return super.onCheckSaveDbmodel(masterdm, dtldm);
	}

	private int checkGoodsaux(int i,DBTableModel dtldm){
		String goodsid = dtldm.getItemValue(i,"goodsid");
		// Rows without goods pass; a goods item with auxiliary attributes must have goodsauxname
		// filled, otherwise an error dialog names the goods.
		if(goodsid == null || goodsid.equals("")) return 0;
		
    	String goodsname = dtldm.getItemValue(i,"goodsname");
    	boolean isAuxed = GoodsManger.isGoodsAuxed(goodsid);
		if(isAuxed){
			String goodsauxname = dtldm.getItemValue(i,"goodsauxname");
    		if(goodsauxname == null || goodsauxname.equals("")){
    			CMessageDialog.errorMessage("提示", "货品"+goodsname+"指定了辅助属性，请选择辅助属性");
    			return -1;
    		}
		}
		return 0;
	}

	
	//明细删除命令
	@Override
	protected String getDetailDeleteCommand() {
		// Server command name for deleting detail rows, sharing the "SU:" prefix used by onUpdate.
		return "SU:采购计划删除处理";
	}
	
	@Override
	protected String getSaveCommand() {
		// Server command name used when saving the plan.
		return "SU:采购计划保存处理";
	}
	
	@Override
	protected String getMasterDeleteCommand() {
		// Server command name used when deleting the whole plan header.
		return "SU:采购计划总单删除处理";
	}

}
