/*
 * Runs the client-side edit page for a production fee allocation document, which has a head row
 * with seven fee totals and an allocation type, a body of product receipt lines that each get a
 * share of those totals, and a tail with creator details. The user fills the body by picking
 * receipt lines in a dialog (bindConSrc). For allocation type 4, checkpickmoney also prices each
 * line's consumed material. The head totals are then split across rows by quantity (type 1), work
 * time (type 2) or material cost (type 4), while type 3 leaves the split to manual entry that is
 * checked at save time. A split runs from the allocate button through feeshar, or automatically
 * from onHeadItemchangeAfter when a total or the type changes, and each split recomputes the row
 * total with gettotal. Approval and unapproval send a status request to the server and lock or
 * unlock the card, and record navigation reapplies the lock from the status.
 */
package com.callebex.tfn.pd.feeshar;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.BREditmodeController;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Overrides hooks of the base edit-mode controller; comphead, compbody and comptail are the
 * inherited head, body and tail components, and head values are always read and written on row 0.
 */
public class PdFeesharController extends BREditmodeController {

	/**
	 * Button labels: onKeycmdHandler compares incoming commands against them and onInitAuthmap
	 * uses them as permission keys, so each must equal the command string the page sends.
	 */
	private static  String CMD_APPROVE = "审核";// 审核
	private static String CMD_UNAPPROVE = "弃审";// 弃审
	private static String CMD_choaccept = "选择产品入库单";// 选择产品入库单
	private static String CMD_feeshar = "分摊";// 费用分摊
	

	@Override
	public int doInitialPage() {
		// Opens the page only when three checks pass in order: the business start period has a
		// year and a month, the account set's business checkout flag is "1", and the operator's
		// login date falls inside a known period; each failure shows a message and returns -100
		// without calling the superclass.
		TAccyearmonthInfo latestAcc = BusiStartHelper
				.getBusiStartAcc(TUserinfo.getCurrentoperator()
						.getAccountsetid());
		if (latestAcc.getAccyear() != null
				&& (!latestAcc.getAccyear().equals(""))
				&& latestAcc.getAccmonth() != null
				&& (!latestAcc.getAccmonth().equals(""))) {

			// Only a checkout flag of exactly "1" counts as enabled; null or any other value stops
			// the page.
			String busicheckout = TAccountsetInfo
					.getAccountset(
							TUserinfo.getCurrentoperator().getAccountsetid())
					.getBusicheckout();
			if (!"1".equals(busicheckout)) {// 帐套的启用状态
				CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
				return -100;
			}

			// The login date is checked here because onAddedHeadAfter later looks up its period
			// without a null check.
			TAccyearmonthInfo info = BusidateToAcc
					.getAccYearMonth(TUserinfo.getCurrentoperator()
							.getOperatedate());

			if (info == null) {
				CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
				return -100;
			}
			return super.doInitialPage();
		} else {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
	}
	
	@Override
	protected void onKeycmdHandler(String command) {
		// The superclass handles its own commands first, and then the two custom labels are
		// dispatched here.
		super.onKeycmdHandler(command);
		if (command.equals(CMD_choaccept)) {
			choaccept(); // 本方法点击选择产品入库单按钮时执行
		}
		else if (command.equals(CMD_feeshar)) {
			feeshar(); // 本方法点击分摊按钮时执行
		}
		
	}
	 /**
	  * Refills the body from selected product receipts, but only after three checks pass: the
	  * period is still open, the required head columns are filled, and every existing body row
	  * still has status 1.
	  */
	 private void choaccept()
	    { 
	    	  
	    	if (isCheckOut())
	          {
	              ErrorManager.showError("业务期间已结账，不能选择产品入库单。");
	    	      return;
	          }
	    	
	    	stopEdit();
	    	// 判断单据的头部分是否录入完整
			if (onCheckHeadNoEmptyCol(comphead.getDbmodel()) == -1) {
				return;
			}		
			// 判断表体中是否存在非新增的单据，如果存在，则不允许选择产品入库单
			if(compbody.getRowcount()>0){
			// bindConSrc clears the whole body, so any row whose status is not 1 would be dropped;
			// the first such row stops the refill.
			for(int i=0;i<compbody.getRowcount();i++){
				int dbs = compbody.getDbmodel().getdbStatus(i);
				if(dbs != 1){
					ErrorManager.showError("细单中存在非新增的单据，无法选择产品入库单。");
					return;
				}			
			}
			}

			// 选择单据对话框
			Pagedefine page = Pagefactory.createPage("生产管理.选择产品入库单");
			// The dialog receives the head's accounting month and year, in that order, to scope
			// the receipts it offers.
			PdFeesharTickAccDialog dlg = new PdFeesharTickAccDialog(page, true,comphead.getDbmodel().getItemValue(0, "accmonth"),comphead.getDbmodel().getItemValue(0, "accyear"));
			dlg.pack();
			dlg.setVisible(true);

			// Any result other than RESULT_AFFIRMED leaves the body untouched.
			if(dlg.getDialogResult()!=PdFeesharTickAccDialog.RESULT_AFFIRMED)
			{return;}
			
			// 找出所有复选框被选中的行，押入细单中。
			bindConSrc(dlg.getSrcdm());
			   setHeadTickRead();
			  
	   }
	    
	   /**
	    * Rebuilds the body from the dialog rows. The body is cleared first, and each row whose
	    * checkflag is "1" becomes one body line that copies the receipt's goods fields into
	    * product columns and takes feesharid from the head. Under allocation type 4 a line also
	    * needs a material cost from checkpickmoney. A null result, shown as an error there, skips
	    * only that row, and the remaining checked rows are still added.
	    */
	   private void bindConSrc(DBTableModel srcdm)
	    {
		  compbody.getDbmodel().clearAll();
			for (int i = 0; i < srcdm.getRowCount(); i++) {			
				String checkflag = srcdm.getItemValue(i, "checkflag");
				if ("1".equals(checkflag)) {
					// flag starts at 0 and is passed by value, so checkpickmoney reports failure
					// to this loop only through its null return.
					int flag = 0;
					String productcode = srcdm.getItemValue(i, "goodscode"); // 产品代码
					// 任务单号
					String taskno = srcdm.getItemValue(i, "sourcedocnum"); 
					String productname = srcdm.getItemValue(i, "goodsname"); // 产品名称
					// 帐套代码
					String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
					// 产品类别
					String producttype = srcdm.getItemValue(i, "goodstype"); 
					// 分摊ID
					String feesharid = comphead.getItemvalue(0, "feesharid"); 
					// 入库数量
					String goodsqty = srcdm.getItemValue(i, "goodsqty"); 
					// 单位
					String goodsunit = srcdm.getItemValue(i, "goodsunit"); 
					// 产品ID
					String productid = srcdm.getItemValue(i, "goodsid"); 				
					// 工单id
					String sourceid = srcdm.getItemValue(i, "sourceid"); 
					// 辅助属性
					String goodsauxname = srcdm.getItemValue(i, "goodsauxname"); 													
					//领料成本金额
					String  totalmoney = "";
					// 单据类型
					String billtypes = comphead.getItemvalue(0, "billtypes");
					if("4".equals(billtypes)){						
						totalmoney = checkpickmoney(sourceid, goodsqty, flag, totalmoney, taskno);
						if(totalmoney==null){
							continue;
						}
				}											
					// The row count taken before appendRow is the index of the appended row, so
					// the setItemValue calls below address the new line.
					int row = compbody.getRowcount();
					compbody.getDbmodel().appendRow();
					compbody.getDbmodel().setItemValue(row, "productcode",productcode);
					compbody.getDbmodel().setItemValue(row, "taskno", taskno);
					compbody.getDbmodel().setItemValue(row, "productname",productname);
					compbody.getDbmodel().setItemValue(row, "accountsetid",accountsetid);
					compbody.getDbmodel().setItemValue(row, "producttype",producttype);
					compbody.getDbmodel().setItemValue(row, "feesharid",feesharid);
					compbody.getDbmodel().setItemValue(row, "goodsqty", goodsqty);
					compbody.getDbmodel().setItemValue(row, "goodsunit",goodsunit);
					compbody.getDbmodel().setItemValue(row, "productid",productid);
					compbody.getDbmodel().setItemValue(row, "taskid", sourceid);
					compbody.getDbmodel().setItemValue(row, "progoodsauxname", goodsauxname);
					// pickmoney stays empty for types other than 4; sharbypickmoney uses it as the
					// weight for splitting.
					compbody.getDbmodel().setItemValue(row, "pickmoney", totalmoney);
				// 通知表体数据发生了变化
				    compbody.dataChanged(row);								  
				}
			}
			// 表头未变化时，将单据的状态设置为修改。
		   if (comphead.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED)
			{
			 // A saved head is switched to modified so the document counts as changed even though
			 // no head field was edited.
			 comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
			}
		   // setRow(0) positions the first line; when no line was added, a full dataChanged
		   // refreshes the now empty body.
		   if(compbody.getRowcount()>0){
		         // 设置表格的活动行（定位在第一行）
			    compbody.setRow(0);
		   }else{
		 	  compbody.dataChanged();
		     }
		
	   }

		/**
		 * Returns the material cost consumed by one receipt line, or null after showing an error.
		 * The receipt's share of its production task is rate = receipt qty / task qty. Each task
		 * material's picked quantity times rate gives what this receipt used, and that times the
		 * material's unit cost is summed. Example: task qty 200, receipt qty 50, rate 0.250000; a
		 * material with pickqty 40 gives 10.000000, and at cost 3 it adds 30. A task with no
		 * detail rows returns the totalmoney argument unchanged, which bindConSrc passes as empty.
		 */
		private String checkpickmoney(String sourceid, String goodsqty,
				int flag, String totalmoney, String taskno) {
			//根据关联的ID取出T_PD_TASK表中的数据
			RemoteSelectHelper rem =  new RemoteSelectHelper("t_pd_task");
			rem.addparam("taskid", sourceid);
			rem.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			DBTableModel db = null;
			try {
				// A failed lookup is only printed; db stays null, so rate stays "0".
				db = rem.select();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// rate is held at six decimals and stays "0" unless exactly one task row is found with
			// a non-zero quantity. At "0", every material's consumed quantity becomes zero.
			String rate = "0";
			//求入库单数量和生产任务数量的比值.如果生产任务数量为0则比值为0
			if(db!=null&&db.getRowCount()==1){
				String taskgoodsqty = db.getItemValue(0, "goodsqty");
				if (DecimalHelper.comparaDecimal("0",taskgoodsqty)!=0) {
					rate = DecimalHelper.divide(goodsqty, taskgoodsqty, 6);
				}
			}
			//取出任务单明细表中的数据
			RemoteSelectHelper rem2 = new RemoteSelectHelper("t_pd_task_dtl");
			rem2.addparam("taskid", sourceid);
			rem2.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			DBTableModel db2 = null;
			try {
				db2 = rem2.select();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The map holds each task detail id and the quantity this receipt consumed. Any detail
			// with an empty or non-positive pickqty ends the scan: its material name is fetched
			// for the message, flag is set, and the method returns null before any costing.
			Map<String,String> map = new HashMap<String,String>();
			//做校验，如果存在领料数量为0则不能取到成本金额
			if(db2!=null&&db2.getRowCount()>0){
				for(int a=0;a<db2.getRowCount();a++){
					String taskdtlid = db2.getItemValue(a, "taskdtlid");
					//领料数量
					String pickqty = db2.getItemValue(a, "pickqty");
					//如果存在领料数量
					if(!"".equals(pickqty)&&DecimalHelper.comparaDecimal(pickqty, "0")>0){
						//求出各材料实际领料数量
					    String realpickqty = DecimalHelper.multi(pickqty,rate,6);
					    //将材料实际领料数量存放到map集合中:材料明细ID,材料的实际领料数量.
					     map.put(taskdtlid,realpickqty);
					}else{
						//如果不存在领料数量.则返回终止标识并提示错误信息
						RemoteSelectHelper rsl = new RemoteSelectHelper("t_pd_task_dtl_v");
						rsl.addparam("taskdtlid", taskdtlid);
						rsl.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
						DBTableModel dbm = null;
						try {
							dbm = rsl.select();
						} catch (Exception e) {
							e.printStackTrace();
							ErrorManager.showError(e.toString());
							return null;
						}
						String materialname = "";
						// When the view does not return exactly one row, the message shows an
						// empty material name.
						if(dbm.getRowCount()==1){						
						materialname = dbm.getItemValue(0, "materialname");
						}
						ErrorManager.showError("您选择的入库单对应的编号为 "+taskno+" 任务单中的材料 "+materialname+" 没有领料数量，请先做它的领料单。");
						flag = 1;
						break;
				     }
				    }			
				}
			//如果领料数量为0，则不能做入库单
			if(flag == 1){
				return null;
			}
			// 校验材料的最后一次成本
			Set<String> key = map.keySet();
			// 取出任务单明细中的材料
			Iterator<String> it = key.iterator();
			// Each consumed material is priced in turn. HashMap iteration order is unspecified, so
			// when several materials lack a price, which one is reported is not fixed.
			while (it.hasNext()) {
				String taskdtlid = it.next();
				//根据任务单明细ID从T_PD_PICK_DTL表中取出相关的数据
				RemoteSelectHelper sqls = new RemoteSelectHelper("t_pd_pick_dtl");
				sqls.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				sqls.addparam("sourceid", taskdtlid);
				// Pick detail rows are matched on the task detail id together with the fixed
				// source table code "51".
				sqls.addparam("sourcetable", "51");
				DBTableModel model = null;		
				try {
					model=sqls.select();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError(e.toString());
					return null;
				}
				String costprice = "";
				//如果能够找到相关的数据则循环列表，第一次出现非空成本单价，取此成本单价参与计算
				if(model.getRowCount()>0){
					// The scan stops at the first row whose costprice is non-empty and non-null;
					// only an empty result triggers the fallback below.
					for(int a=0;a<model.getRowCount();a++){
						costprice = model.getItemValue(a, "costprice");
						if(!"".equals(costprice)&&costprice!=null){
							break;
						}
					}
				}
				// Fallback price: the material id is read from the task detail row, and then its
				// default cost row is looked up by goods id; each lookup is used only when it
				// returns exactly one row.
				if("".equals(costprice)){
				//如果成本单价为空，从缺省成本表中取出成本单价
						//根据单据明细ID在T_PD_TASK_DTL表中取出材料ID
						RemoteSelectHelper rsh = new RemoteSelectHelper("t_pd_task_dtl");
						rsh.addparam("taskdtlid", taskdtlid);
						rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
						DBTableModel dbmodel =null;
						String materialid = "";
						try {
							dbmodel = rsh.select();
						} catch (Exception e) {
							e.printStackTrace();
							ErrorManager.showError(e.toString());
							return null;
						}
						if(dbmodel.getRowCount()==1){
							materialid = dbmodel.getItemValue(0, "materialid");
						//根据材料ID在缺省成本表中取出成本金额
						RemoteSelectHelper help = new RemoteSelectHelper("T_SK_DEF_COST");			
						help.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
						help.addparam("goodsid", materialid);
						try {
							dbmodel = help.select();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(dbmodel.getRowCount()==1){
							costprice = dbmodel.getItemValue(0, "costprice");
						} 
				}
				}
				// The material name is fetched for every material, priced or not, because the
				// missing-price message below needs it.
				RemoteSelectHelper rsl = new RemoteSelectHelper("t_pd_task_dtl_v");
				rsl.addparam("taskdtlid", taskdtlid);
				rsl.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				DBTableModel dbm = null;
				try {
					dbm = rsl.select();
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError(e.toString());
					return null;
				}
				String materialname = "";
				if(dbm.getRowCount()==1){
					materialname = dbm.getItemValue(0, "materialname");
				}
				// A missing price aborts the whole line: flag breaks the loop and the method
				// returns null, discarding any sum already built.
				if("".equals(costprice)){
					ErrorManager.showError("您选择的入库单对应的编号为 "+taskno+" 任务单中的材料 "+materialname+" 没有成本单价，请到缺省成本管理功能中维护");
				    flag = 1;
				//如果能够找到成本单价，则不用管，只是每一次都累积求和即可
				}else{
					//求各材料的成本金额
					String money = DecimalHelper.multi(costprice,map.get(taskdtlid),6);
					//如果还没有金额，将第一次的结果记录
					if("".equals(totalmoney)){
						// totalmoney starts as the caller's empty string, so the first material's
						// cost is taken as is and later costs are added at six decimals.
						totalmoney = money;
					}else{//如果已经存在金额，则进行累加
						totalmoney = DecimalHelper.add(totalmoney, money, 6);
					}
				}
				if(flag == 1){
					break;
				}
			}
			if(flag == 1){
				return null;
			}			
			return totalmoney;
		}
		
		/**
		 * Splits each head fee total across the body according to the head's billtypes: 1 by
		 * goodsqty, 2 by worktime, 4 by pickmoney. Type 3 only reminds the user to enter fees by
		 * hand, and any other value asks for a type. Three checks run first, in order: the period
		 * is open, the body has rows, and the status is not "1".
		 */
		private void feeshar(){
			stopEdit();
			//判断期间是否已经结账
			if (isCheckOut())
			{
			 ErrorManager.showError("业务期间已结账，不能分摊。");
			 return;
		    }
			//判断细单是否存在信息
			if(compbody.getRowcount()<=0){
				ErrorManager.showError("细单没有信息，请先选择产品入库单。");
				return;
			}
			//判断是否已经审核
			String usestatus = comphead.getItemvalue(0, "usestatus");
			if("1".equals(usestatus)){
				ErrorManager.showError("单据已经审核，不能分摊。");
				return;
			}
			
			// 获取单据类型
			String billtypes = comphead.getItemvalue(0, "billtypes");
			String aidcostsum = comphead.getItemvalue(0, "aidcostsum");
			String producefeesum = comphead.getItemvalue(0, "producefeesum");
			String powerfeesum = comphead.getItemvalue(0, "powerfeesum");
			String waterfeesum = comphead.getItemvalue(0, "waterfeesum");
			String otherfeesum = comphead.getItemvalue(0, "otherfeesum");
			String laborfeesum = comphead.getItemvalue(0, "laborfeesum");
			String depreciatefeesum = comphead.getItemvalue(0, "depreciatefeesum");
			// names and sums are parallel arrays. Each name ends in "sum", which the split methods
			// strip to get the body column, so "aidcostsum" becomes "aidcost".
			String[] names = {"aidcostsum","producefeesum","powerfeesum","waterfeesum","otherfeesum","laborfeesum","depreciatefeesum"};
			String[] sums = {aidcostsum,producefeesum,powerfeesum,waterfeesum,otherfeesum,laborfeesum,depreciatefeesum};
			//按数量分摊
			if("1".equals(billtypes)){
				for(int i=0;i<sums.length;i++){
				// Only totals that compare as zero or more are split; a negative total leaves its
				// body column as it was.
				if(DecimalHelper.comparaDecimal(sums[i], "0")>=0){
					sharbyqty(names[i],sums[i]);}
				}
			//按工时分摊
			}else if("2".equals(billtypes)){
				//判断分摊的成本是否为空以及是否小于0.如果小于0则终止分摊				
				for(int i=0;i<sums.length;i++){
				if(DecimalHelper.comparaDecimal(sums[i], "0")>=0){					
					//如果不为空或者小于0则判断释放存在工时为空存在.如果工时为空则终止分摊
					if(compbody.getRowcount()>0){
						// Under work-time allocation, one blank worktime stops the run; totals
						// already split earlier in this loop stay written to the body.
						for(int a=0;a<compbody.getRowcount();a++){
							String time = compbody.getItemvalue(a, "worktime");
							if("".equals(time)){
								ErrorManager.showError("您选择的是按工时分摊，第"+(a+1)+"行材料的工时为空，请输入大于等于0的工时。");
							    return;
							}
						}
					}
					sharbytime(names[i], sums[i]);
				}
				}
				
			}else if("3".equals(billtypes)){
				CMessageDialog.infoMessage("提示:","您选择的是手工分摊，请自行输入每个细单  \n的费用，并保证总和与合计数量相等。");
				return;
			}else if("4".equals(billtypes)){
				for(int i=0;i<sums.length;i++){
					if(DecimalHelper.comparaDecimal(sums[i], "0")>=0){
					sharbypickmoney(names[i], sums[i]);}
					}
			}else{
				ErrorManager.showError("请先选择分摊类型");
				return;
			}
			// Types 3 and unknown have already returned, so only an actual split reaches this
			// line; a head that is not new is then marked modified.
			if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_NEW)
				comphead.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
	}

		/**
		 * Splits sumvalue across rows in proportion to pickmoney, and rows whose pickmoney is not
		 * above zero keep their old fee. Each other row gets sumvalue × (pickmoney / total) at two
		 * decimals, and the last row gets sumvalue minus what the earlier rows received. When the
		 * last row takes part, the written fees therefore add up to sumvalue exactly.
		 */
		private void sharbypickmoney(String sumcol, String sumvalue) {
		    //领料成本合计金额
			String sumpickmoney = "0";
			//计算领料成本合计金额
			if(compbody.getRowcount()>0){
				for(int i=0;i<compbody.getRowcount();i++){
					String pickmoney = compbody.getItemvalue(i, "pickmoney");
					if(DecimalHelper.comparaDecimal(pickmoney, "0")>0){
						sumpickmoney = DecimalHelper.add(sumpickmoney,pickmoney,6);
					}
				}
			}
			// When no row has a positive pickmoney, nothing is written, and the divide below is
			// never reached with a zero divisor.
			if(DecimalHelper.comparaDecimal(sumpickmoney, "0")==0){
				return;
			}
			//计算各细单数量与合计数量的比例(注：比例用比较大,且合计不一定正好为100%,最后一行用减法来计算正好减秃的那一组数字)
			String rate = "";
			//累计值，用于减法中被减数
			String extlastfee = "0";
			//当表格不为空时遍历数据并求出各行金额，该行费用和数量为空.或者费用等于零在校验时通过
			if(compbody.getRowcount()>0){
				for(int i=0;i<compbody.getRowcount();i++){
					String pickmoney = compbody.getItemvalue(i, "pickmoney");
					if(DecimalHelper.comparaDecimal(pickmoney, "0")>0){
						rate = DecimalHelper.divide(pickmoney,sumpickmoney,6);
						String fee="0";
						//用减法计算出最后一个不规则的比率(实际为各项费用)
						if(i==compbody.getRowcount()-1){
							fee = DecimalHelper.sub(sumvalue,extlastfee,2);
						}
						//用乘法正常计算各行比率金额
						else{
							fee = DecimalHelper.multi(sumvalue,rate,2);
							extlastfee = DecimalHelper.add(extlastfee, fee,2);
						}
						// The fee goes into sumcol without its three-letter suffix, and the row
						// total is recomputed right after so it reflects the new fee.
						compbody.setItemvalue(i, sumcol.substring(0,sumcol.length()-3), fee);
						//付合计
						compbody.setItemvalue(i, "total", gettotal(i));
						//打开数据变化的开关
						compbody.dataChanged(i);
					}
					
				}
			}
			
		}
	
	/**
	 * 传入合计的列名和合计金额，同时将各行对应的数字插进去
	 * @param sumcol
	 */
	private void sharbytime(String sumcol, String sumvalue) {
	//工时合计
	String sumtime = "0";
	
	//计算工时合计 
	if(compbody.getRowcount()>0){
		// Uses the same remainder scheme as sharbypickmoney, with worktime as the weight; the
		// total of positive work times is built first, at six decimals.
		for(int i=0;i<compbody.getRowcount();i++){
			//  求出每行的工时
			String time = compbody.getItemvalue(i, "worktime");
			//如果工时大于0做累计
			if(DecimalHelper.comparaDecimal(time, "0")>0){
				sumtime = DecimalHelper.add(sumtime,time,6);
			}
		}
	}
	//如果总工时等于0则直接返回
	if(DecimalHelper.comparaDecimal(sumtime, "0")==0){
		return;
	}
	
	//计算各细单数量与合计数量的比例(注：比例用比较大,且合计不一定正好为100%,最后一行用减法来计算正好减秃的那一组数字)
	String rate = "";
	//累计值，用于减法中被减数
	String extlastfee = "0";
	//当表格不为空时遍历数据并求出各行费用，该行费用和数量为空.或者费用等于零在校验时通过
	if(compbody.getRowcount()>0){
		for(int i=0;i<compbody.getRowcount();i++){
			String time = compbody.getItemvalue(i, "worktime");
			if(DecimalHelper.comparaDecimal(time, "0")>0){
				rate = DecimalHelper.divide(time,sumtime,6);
				String fee="0";
				//用减法计算出最后一个不规则的比率(实际为各项费用)
				if(i==compbody.getRowcount()-1){
					// The last row takes the remainder rather than its product, so earlier
					// rounding is absorbed here.
					fee = DecimalHelper.sub(sumvalue,extlastfee,2);
				}
				//用乘法正常计算各行比率金额
				else{
					fee = DecimalHelper.multi(sumvalue,rate,2);
					extlastfee = DecimalHelper.add(extlastfee, fee,2);
				}
				compbody.setItemvalue(i, sumcol.substring(0,sumcol.length()-3), fee);
				//付合计
				compbody.setItemvalue(i, "total", gettotal(i));
				//打开数据变化的开关
				compbody.dataChanged(i);
			}
			
		}
	}
}
	
	//此方法负责将各行对应的数字插进去同时重新根据公示计算合计金额
	//合计数量
	private void sharbyqty(String sumcol, String sumvalue) {
		// Weights the split by goodsqty, the receipt quantity copied in by bindConSrc. Rows whose
		// quantity is not above zero are left out of the sum and receive no fee.
		String sumqty = "0";
		//计算合计数量
		if(compbody.getRowcount()>0){
			for(int i=0;i<compbody.getRowcount();i++){
				String qty = compbody.getItemvalue(i, "goodsqty");
				if(DecimalHelper.comparaDecimal(qty, "0")>0){
					sumqty = DecimalHelper.add(sumqty,qty,6);
				}
			}
		}
		//如果总数量等于0则直接返回
		if(DecimalHelper.comparaDecimal(sumqty, "0")==0){
			return;
		}
		//计算各细单数量与合计数量的比例(注：比例用比较大,且合计不一定正好为100%,最后一行用减法来计算正好减秃的那一组数字)
		String rate = "";
		//累计值，用于减法中被减数
		String extlastfee = "0";
		//当表格不为空时遍历数据并求出各行费用，该行费用和数量为空或者费用为零在校验时通过
		if(compbody.getRowcount()>0){
			for(int i=0;i<compbody.getRowcount();i++){
				String qty = compbody.getItemvalue(i, "goodsqty");
				if(DecimalHelper.comparaDecimal(qty, "0")>0){
					// Example: sumvalue 100 with quantities 1, 1, 1 gives sumqty 3 and rate
					// 0.333333. Rows 0 and 1 get 33.33 each and extlastfee reaches 66.66, so the
					// last row gets 100 - 66.66 = 33.34 and the three fees add to exactly 100.
					rate = DecimalHelper.divide(qty,sumqty,6);
					String fee="0";
					//用减法计算出最后一个不规则的比率(实际为各项费用)
					if(i==compbody.getRowcount()-1){
						fee = DecimalHelper.sub(sumvalue,extlastfee,2);
					}
					//用乘法正常计算各行比率金额
					else{
						fee = DecimalHelper.multi(sumvalue,rate,2);
						extlastfee = DecimalHelper.add(extlastfee, fee,2);
					}
					compbody.setItemvalue(i, sumcol.substring(0,sumcol.length()-3), fee);
					//付合计
					compbody.setItemvalue(i, "total", gettotal(i));
					//打开数据变化的开关
					compbody.dataChanged(i);
				}
				
		     }
	  }

}
	//求各行合计的值
	private String gettotal(int i) {
		// Adds the seven fee columns of row i at two decimals; all three split methods and
		// onBodyItemchangeAfter call it after changing a row, so the total column keeps step with
		// the fees.
		String Aidcost = compbody.getItemvalue(i, "aidcost");
		String Producefee = compbody.getItemvalue(i, "producefee");
		String Powerfee = compbody.getItemvalue(i, "powerfee");
		String Waterfee = compbody.getItemvalue(i, "waterfee");
		String Otherfee = compbody.getItemvalue(i, "otherfee");
		String Laborfee = compbody.getItemvalue(i, "laborfee");
		String Depreciatefee = compbody.getItemvalue(i, "depreciatefee");
		String sum1 = DecimalHelper.add(Aidcost, Producefee, 2);		
		String sum2 = DecimalHelper.add(sum1, Powerfee, 2);		
		String sum3 = DecimalHelper.add(sum2, Waterfee, 2);		
		String sum4 = DecimalHelper.add(sum3, Otherfee, 2);		
		String sum5 = DecimalHelper.add(sum4, Laborfee, 2);		
		return DecimalHelper.add(sum5, Depreciatefee, 2);
	}

	@Override
	public void onInitAuthmap() {
		//维护界面上按钮权限
		methodauthmap.put(CMD_APPROVE, AuthConstant.button_pd_feeapp);
		// Registers a permission constant for each of the four button labels declared above.
		methodauthmap.put(CMD_UNAPPROVE, AuthConstant.button_pd_feeunapp);
		methodauthmap.put(CMD_choaccept, AuthConstant.button_pd_feetacc);
		methodauthmap.put(CMD_feeshar, AuthConstant.button_pd_feeshar);
	}
	
	/**
	 * Fills a new head with defaults: the account set; the login date as business date with its
	 * accounting year and month; status "0"; voucher flag "0"; a generated bill number; and
	 * allocation type 1. getAccYearMonth is not null-checked here because doInitialPage refuses to
	 * open the page when the login date has no period.
	 */
	@Override
	protected int onAddedHeadAfter() {	
		//当表头新增操作完成之后，执行此方法进行后续处理
		//为表头进行默认赋值操作
				// 帐套代码赋值
				setHeadTailItemValues(0, "accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
				// 设置单据日期，类型为操作员登录日期，用TUserinfo来取得当前登录系统操作员的相关信息。
				setHeadTailItemValues(0, "busidate",TUserinfo.getCurrentoperator().getOperatedate());
				// 多会计期间
				String accyear = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator()
						.getOperatedate()).getAccyear();     
				String accmonth = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator()
						.getOperatedate()).getAccmonth();
				setHeadTailItemValues(0, "accyear", accyear);
				setHeadTailItemValues(0, "accmonth", accmonth);
				// 单据状态，新增时，为0，即默认为0--未生效，
				setHeadTailItemValues(0, "usestatus", "0");
				//凭证标记
				setHeadTailItemValues(0, "voucherflag", "0");
				
				// 系统自动为单据编号字段赋值
				setHeadTailItemValues(0, "billno",BillNoHelper.getBillNo("14", accyear, accmonth));
				// 单据类型，默认为1-按数量
				setHeadTailItemValues(0, "billtypes", "1");
				
				// This class returns 0 from its hooks to go on and -1 to reject.
				return 0;
		
	}
	@Override	
	protected void onCopyAfter() {
		super.onCopyAfter();
		// 对审核人的内容和审核日期进行清空
		setHeadTailItemValues(0, "appmanid","");		
		setHeadTailItemValues(0, "appmanname", "");
		setHeadTailItemValues(0, "appmandate", "");
	}


	/**
	 * Records the logged-in operator as creator and the login date as creation date on a new tail.
	 */
	@Override
	protected int onAddedTailAfter() {
		//为表尾进行默认赋值操作
		// 主查询中制单人记录登录人
		setHeadTailItemValues(0, "inputmanid",TUserinfo.getCurrentoperator().getOperatorid());
		setHeadTailItemValues(0, "inputmanname", TUserinfo.getCurrentoperator().getOperatorname());
		// 主查询中制单日期记录登录日期
		setHeadTailItemValues(0, "credate", TUserinfo
				.getCurrentoperator().getOperatedate());
		return 0;
	}

	@Override
	protected int onAddedBodyAfter() {
		//为表体进行默认赋值操作
		int row = compbody.getRow();
		// With no current body row there is nothing to fill, so -1 is returned; otherwise the new
		// row gets the account set id.
		if (row < 0)
			return -1;
		// 帐套代码
		compbody.setItemvalue(row, "accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		return 0;
	}
	/**
	 * Reacts to three kinds of head edits. A new busidate resets the period and the bill number,
	 * and a changed fee total reruns the split for that one column. A new billtypes either
	 * resplits all totals or, for type 4, empties the body. An empty body or a negative total
	 * returns -1.
	 */
	@Override
	protected int onHeadItemchangeAfter(int row, String colname, String value) {
		//业务日期设置变化后，对相关联的字段,进行赋值
		if (colname.equals("busidate")) {
			TAccyearmonthInfo info = BusidateToAcc.getAccYearMonth(value);
			// A date outside every business period is replaced by the login date, whose period
			// doInitialPage has already confirmed, so info is set before its fields are read.
			if (info == null) {
				value = TUserinfo.getCurrentoperator().getOperatedate();
				setHeadTailItemValues(0, "busidate",value);
				info = BusidateToAcc.getAccYearMonth(value);
			}
			// 设置会计期间
			String accyear = info.getAccyear();
			String accmonth = info.getAccmonth();
			setHeadTailItemValues(0, "accyear", accyear);
			setHeadTailItemValues(0, "accmonth", accmonth);

			// The bill number is regenerated from the year and month just set.
			setHeadTailItemValues(0, "billno", BillNoHelper.getBillNo(
					"14", accyear, accmonth));
		}
		//当分摊费用列的值变化时，按单据类型进行费用分摊计算。
		if(colname.equals("aidcostsum")||colname.equals("producefeesum")||colname.equals("powerfeesum")||colname.equals("waterfeesum")||colname.equals("otherfeesum")||colname.equals("laborfeesum")||colname.equals("depreciatefeesum")){
			//判断表体是否存在数据,如果不存在则不允许分摊
			if(compbody.getRowcount()<=0){
				return -1;
			}
			//判断分摊的成本是否为空以及是否小于0.如果小于0则终止分摊
			if(DecimalHelper.comparaDecimal(value, "0")<0){
				// A negative total is refused, while zero is still split and writes 0.00 to each
				// weighted row.
				return -1;
			}
		    String billtypes = comphead.getItemvalue(0, "billtypes");
		    if("1".equals(billtypes)){
		    	
		    	sharbyqty(colname,value);
		    }else if("2".equals(billtypes)){
		    	//如果已经选择分摊方式为工时则判断是否存在工时输入
		    	//如果不为空或者小于0则判断释放存在工时为空存在.如果工时为空则终止分摊
				if(compbody.getRowcount()>0){
					for(int a=0;a<compbody.getRowcount();a++){
						String time = compbody.getItemvalue(a, "worktime");
						if("".equals(time)){
							ErrorManager.showError("您选择的是按工时分摊，第"+(a+1)+"行材料的工时为空，请输入大于等于0的工时。");
						    return -1;
						}
					}
				}
		    	sharbytime(colname,value);
		    }else{
		    	// Types 3 and 4 are not split when a total changes: type 3 is entered by hand, and
		    	// type 4 is split only from feeshar.
		    	return -1;
		    }
		}
		//单据类型变化时，按新的类型重新分摊
		if(colname.equals("billtypes")){
				    
			String aidcostsum = comphead.getItemvalue(0, "aidcostsum");
			String producefeesum = comphead.getItemvalue(0, "producefeesum");
			String powerfeesum = comphead.getItemvalue(0, "powerfeesum");
			String waterfeesum = comphead.getItemvalue(0, "waterfeesum");
			String otherfeesum = comphead.getItemvalue(0, "otherfeesum");
			String laborfeesum = comphead.getItemvalue(0, "laborfeesum");
			String depreciatefeesum = comphead.getItemvalue(0, "depreciatefeesum");
			String[] names = {"aidcostsum","producefeesum","powerfeesum","waterfeesum","otherfeesum","laborfeesum","depreciatefeesum"};
			String[] sums = {aidcostsum,producefeesum,powerfeesum,waterfeesum,otherfeesum,laborfeesum,depreciatefeesum};
			//按数量分摊类型触发按数量分摊事件
			if("1".equals(value)){
				for(int i=0;i<sums.length;i++){
				if(DecimalHelper.comparaDecimal(sums[i], "0")>=0){
					sharbyqty(names[i],sums[i]);}
				}
				return 0;				
			//按工时分摊类型触发按工时分摊事件
			}else if("2".equals(value)){				
				//判断分摊的成本是否为空以及是否小于0.如果小于0则终止分摊				
				for(int i=0;i<sums.length;i++){
				if(DecimalHelper.comparaDecimal(sums[i], "0")>=0){					
					//如果不为空或者小于0则判断释放存在工时为空存在.如果工时为空则终止分摊
					if(compbody.getRowcount()>0){
						for(int a=0;a<compbody.getRowcount();a++){
							String time = compbody.getItemvalue(a, "worktime");
							if("".equals(time)){
								ErrorManager.showError("您选择的是按工时分摊，第"+(a+1)+"行材料的工时为空，请输入大于等于0的工时。");
							    return -1;
							}
						}
					}
					sharbytime(names[i], sums[i]);
				}
				}				
				return 0;
			}else if("4".equals(value)){
				//当类型变更时将之前的数据清空
				for(int i=compbody.getRowcount()-1;i>-1;i--){
					String productid = compbody.getItemvalue(i, "productid");
					if(productid.length()>0){
						compbody.getDbmodel().removeRow(i);
					}					
				}
				compbody.dataChanged();
				return 0;
			}
		}
		
		// Other columns, and a change to type 3, return 0 and leave the body as it is.
		return 0;
	}
	
	@Override
	protected String getBodyHovOtherWheres(ISppaneComponent wherescomp,
			String colname) {
		// 根据表体某一列的助记符，动态拼写过滤条件
		int row = compbody.getRow();
		// For the lotno lookup, the extra condition limits choices to the current row's product;
		// with no current row or no product id, the condition is empty.
		if (row < 0)
			return "";
		// 获取所在字段
		String materialid = compbody.getItemvalue(row,"productid");
		if (colname.equals("lotno")) //根据ID过滤带出批号
		{
			if (materialid != null && materialid.length() > 0)
				return " goodsid=" + materialid;
			else
				return "";			
		} else
			return super.getBodyHovOtherWheres(wherescomp, colname);
	}
	/**
	 * Server command names for saving the document, deleting a detail line and deleting the whole
	 * document.
	 */
	@Override
	protected String getSaveCommand() {
		// 保存处理
		return "PD:费用分摊单保存处理";
	}
	@Override
	protected String getDetailDeleteCommand() {
		// 删除明细处理
		return "PD:费用分摊单删除细单";
	}
	@Override
	protected String getMasterDeleteCommand() {
		// 删除单据处理
		return "PD:费用分摊单删除单据";
	}
	
	/**
	 * Comma-separated lists of the head and body columns that must not be empty.
	 */
	@Override
	protected String getHeadNoEmptyCol() {
		// 表头数据中那些栏目是不允许为空的
		//业务日期和单据类型为必填列
		return "busidate,billtypes";
	}
	@Override
	protected String getBodyNoEmptyCol() {
		//表体不允许为空的栏目
		return "productcode,productname";
	}

	/**
	 * super.approval() runs before any check here. Approval needs status "0" and a saved head, and
	 * statuses "1" and others are refused with different messages. The request sets status 1 for
	 * feesharid. On "+OK" the approver fields and status are written locally, head and tail are
	 * marked saved so these writes do not leave the card looking unsaved, and the whole card is
	 * locked.
	 */
	@Override
	protected void approval() {
		//覆盖父类审核功能
		super.approval();
				stopEdit();
				
				String usestatus = comphead.getDbmodel().getItemValue(0,
				"usestatus");
				// A null status ends approval with no message.
				if (usestatus == null) {
					return;
				}
			// 判断单据状态
			if (!usestatus.equals("0")) {
				if (usestatus.equals("1")) {
					ErrorManager.showError("该单据已经审核，不需要再审核！");
					return;
				} 
				
				else {
					ErrorManager.showError("该单据不是临时状态，无法审核！");
					return;
				}
			}
			// 判断输入框是否有改变
			if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
				ErrorManager.showError("该单据还没有保存，请先保存！");
				return;
			}
			
			//获取当前单据的费用分摊id
			String feesharid = comphead.getItemvalue(0, "feesharid");
			ParamCommand pc = new ParamCommand();
			pc.addParam("feesharid", feesharid);
			pc.addParam("value", "1");
			ClientRequest cs = new ClientRequest("PD:费用分摊单修改状态");
			cs.addCommand(pc);
			ServerResponse sr = null;
			try {
				sr = SendHelper.sendRequest(cs);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError(e.toString());
				return;
			}

			// Any reply other than "+OK" is shown as the error text, and nothing local changes.
			String quest = sr.getCommand();
			// 如果修改状态成功，则刷新当前页面的状态
			if (quest.equals("+OK")) {				
					{						
						setHeadTailItemValues(0, "appmanid", TUserinfo
								.getCurrentoperator().getOperatorid());
						setHeadTailItemValues(0, "appmanname", TUserinfo
								.getCurrentoperator().getOperatorname());
						setHeadTailItemValues(0, "appmandate", TUserinfo
								.getCurrentoperator().getOperatedate());
						setHeadTailItemValues(0, "usestatus", "1");

						cardDataChanged();
						comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
						comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);

						// 将页面锁定，防止任何数据被修改
						LockHead(true);
						LockBody(true);
						LockTail(true);
					}
					
				} 
			// 否则弹出错误信息提示框
			else {
				ErrorManager.showError(quest);
				return;
			}
	}
	/**
	 * Mirrors approval with value "0": on success the approver fields are cleared, the status
	 * becomes "0" and the card is unlocked. Only a non-empty status other than "1" is refused
	 * here, so a null or empty status goes on to the save check and the request.
	 */
	@Override
	protected void unapproval() {//覆盖父类弃审功能
				super.unapproval();
				stopEdit();
				
				String status = comphead.getItemvalue(0, "usestatus");
				// 判断单据是否已审核
				if (status != null && !"".equals(status) && !"1".equals(status)) {
					ErrorManager.showError("该单据未被审核，不能弃审。");
					return;
				}
				// 判断输入框是否有改变
				if (comphead.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
					ErrorManager.showError("该单据还没有保存，请先保存！");
					return;
				}
				
				String feesharid = comphead.getItemvalue(0, "feesharid");
				ParamCommand pc = new ParamCommand();
				pc.addParam("value", "0");
				pc.addParam("feesharid", feesharid);
				ClientRequest rc = new ClientRequest("PD:费用分摊单修改状态");
				rc.addCommand(pc);
				ServerResponse sr = null;
				try {
					sr = SendHelper.sendRequest(rc);
				} catch (Exception e) {
					e.printStackTrace();
					ErrorManager.showError(e.toString());
					return;
				}
				String quest = sr.getCommand();
				// 判断更改状态是否成功，若成功则刷新主页面的状态
				if (quest.equals("+OK")) {
					setHeadTailItemValues(0, "appmanid", "");
					setHeadTailItemValues(0, "appmanname", "");
					setHeadTailItemValues(0, "appmandate", "");
					setHeadTailItemValues(0, "usestatus", "0");
					cardDataChanged();
					comphead.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
					comptail.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
					// 将页面解锁，允许修改数据
					LockHead(false);
					LockBody(false);
					LockTail(false);
				} else {
					ErrorManager.showError(quest);
					return;
				}
	}
	@Override
	protected void afterPrevNext() {
		// 通过判断单据是否审核，在页面之间跳转时锁定或解锁页面
				super.afterPrevNext();
				
				// Any status other than "0", not just "1", locks head, body and tail when moving
				// between records.
				String usestatus = comphead.getItemvalue(0, "usestatus");
				if (!usestatus.equals("0")) {
					LockHead(true);
					LockBody(true);
					LockTail(true);
			} else {
				LockHead(false);
				LockBody(false);
				LockTail(false);
			}
		
	}
	@Override
	protected int onDeleteHeadBefore() {
		//覆盖父类删除：主要功能判断所选行数据是否已审核，如果审核则无法删除，否则可删除
		
			String usestatus = comphead.getItemvalue(0, "usestatus");
			// The document can be deleted only in status "0", and the superclass check runs only
			// after this one passes.
			if (!usestatus.equals("0")) {
				ErrorManager.showError("该单据不是临时状态，不能删除！");
				return -1;
			}
			
			return super.onDeleteHeadBefore();
	
	}
	@Override
	protected int onDeleteBodyBefore() {
		//覆盖父类删除：主要功能判断所选行数据是否已审核，如果审核则无法删除，否则可删除
		String usestatus = comphead.getItemvalue(0, "usestatus");
		// A body row can be deleted only in status "0", and the superclass check runs only after
		// this one passes.
		if (!usestatus.equals("0")) {
			ErrorManager.showError("该单据不是临时状态，不能删除！");
			return -1;
		}else{
		return super.onDeleteBodyBefore();
	}
	}
	@Override
	protected TAccyearmonthInfo getAccyearMonth() {
		//获取记录的帐期
		
			String busidate = comphead.getDbmodel().getItemValue(0, "busidate");
			// The document's period comes from its busidate, falling back to the login date when
			// the head has none.
			if (busidate == null || busidate.length() == 0) {
				busidate = TUserinfo.getCurrentoperator().getOperatedate();
			}
			return BusidateToAcc.getAccYearMonth(busidate);
	}
	/**
	 * Checks run in order: the body's summed total must not be zero, type 3 detail sums must match
	 * every head total, and each row with an auxiliary-enabled product needs an auxiliary name.
	 * The superclass check runs only after all three pass.
	 */
	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdm, DBTableModel dtldm) {
		// 重写核对保存方法，在保存之前进行检查，如有错误则直接终止保存
		String billtypes = masterdm.getItemValue(0, "billtypes");
		// The zero-total check reads row 0 of the body's sum model and applies to every allocation
		// type.
		String total = compbody.getsumdm().getItemValue(0, "total");
		if(DecimalHelper.comparaDecimal(total, "0")==0){
			ErrorManager.showError("费用分摊单金额合计不能为零");
			return -1;
		}
		if("3".equals(billtypes)){
			//判断各费用金额和细单数据合计金额是否相等，如果不等则提示不能保存
			String aidcostsum = masterdm.getItemValue(0, "aidcostsum");
			String producefeesum = masterdm.getItemValue(0, "producefeesum");
			String powerfeesum = masterdm.getItemValue(0, "powerfeesum");
			String waterfeesum = masterdm.getItemValue(0, "waterfeesum");
			String otherfeesum = masterdm.getItemValue(0, "otherfeesum");
			String laborfeesum = masterdm.getItemValue(0, "laborfeesum");
			String depreciatefeesum = masterdm.getItemValue(0, "depreciatefeesum");
			//细单合计数据
			String aidcostdtlsum = "";
			String producefeedtlsum = "";
			String powerfeedtlsum = "";
			String waterfeedtlsum = "";
			String otherfeedtlsum = "";
			String laborfeedtlsum = "";
			String depreciatefeedtlsum = "";
			//进行数据合并
			if(dtldm.getRowCount()>0){
				// Each running sum starts empty and takes the first row's raw value, and later
				// rows are added at two decimals. The comparisons below run only when the body has
				// rows.
				for(int i=0;i<dtldm.getRowCount();i++){
					//辅助成本合计
					if("".equals(aidcostdtlsum)){
						aidcostdtlsum = dtldm.getItemValue(i, "aidcost");
					}else{
						aidcostdtlsum = DecimalHelper.add(aidcostdtlsum,dtldm.getItemValue(i, "aidcost"),2);
					}
					//制造费用合计
					if("".equals(producefeedtlsum)){
						producefeedtlsum = dtldm.getItemValue(i, "producefee");
					}else{
						producefeedtlsum = DecimalHelper.add(producefeedtlsum,dtldm.getItemValue(i, "producefee"),2);
					}
					//动力费用
					if("".equals(powerfeedtlsum)){
						powerfeedtlsum = dtldm.getItemValue(i, "powerfee");	
					}else{
						powerfeedtlsum = DecimalHelper.add(powerfeedtlsum,dtldm.getItemValue(i, "powerfee"),2);
					}
					//水电费
					if("".equals(waterfeedtlsum)){
						waterfeedtlsum = dtldm.getItemValue(i, "waterfee");	
					}else{
						waterfeedtlsum = DecimalHelper.add(waterfeedtlsum,dtldm.getItemValue(i, "waterfee"),2);
					}
					//其他费用
					if("".equals(otherfeedtlsum)){
						otherfeedtlsum = dtldm.getItemValue(i, "otherfee");	
					}else{
						otherfeedtlsum = DecimalHelper.add(otherfeedtlsum,dtldm.getItemValue(i, "otherfee"),2);
					}
					//人工费用
					if("".equals(laborfeedtlsum)){
						laborfeedtlsum = dtldm.getItemValue(i, "laborfee");	
					}else{
						laborfeedtlsum = DecimalHelper.add(laborfeedtlsum,dtldm.getItemValue(i, "laborfee"),2);
					}
					//折旧费用
					if("".equals(depreciatefeedtlsum)){
						depreciatefeedtlsum = dtldm.getItemValue(i, "depreciatefee");	
					}else{
						depreciatefeedtlsum = DecimalHelper.add(depreciatefeedtlsum,dtldm.getItemValue(i, "depreciatefee"),2);
					}
					
				}
				//比较各成本合计与细单合计是否相同，如果不相同则提示
				if(DecimalHelper.comparaDecimal(aidcostdtlsum, aidcostsum)!=0){
					ErrorManager.showError("细单辅助成本合计与总单不相等，不能保存。");
					return -1;
				}
				if(DecimalHelper.comparaDecimal(producefeedtlsum, producefeesum)!=0){
					ErrorManager.showError("细单制造费用合计与总单不相等，不能保存。");
					return -1;
				}
				if(DecimalHelper.comparaDecimal(powerfeedtlsum, powerfeesum)!=0){
					ErrorManager.showError("细单动力费用合计与总单不相等，不能保存。");
					return -1;
				}
				if(DecimalHelper.comparaDecimal(waterfeedtlsum, waterfeesum)!=0){
					ErrorManager.showError("细单水电费合计与总单不相等，不能保存。");
					return -1;
				}
				if(DecimalHelper.comparaDecimal(otherfeedtlsum, otherfeesum)!=0){
					ErrorManager.showError("细单其他费用合计与总单不相等，不能保存。");
					return -1;
				}
				if(DecimalHelper.comparaDecimal(laborfeedtlsum, laborfeesum)!=0){
					ErrorManager.showError("细单人工费用合计与总单不相等，不能保存。");
					return -1;
				}
				if(DecimalHelper.comparaDecimal(depreciatefeedtlsum, depreciatefeesum)!=0){
					ErrorManager.showError("细单折旧费用合计与总单不相等，不能保存。");
					return -1;
				}
			}
		}		
	    //判断产品辅助属性
		if(dtldm.getRowCount()>0){
		// The first row whose product needs an auxiliary name and lacks one stops the save.
		for(int i=0;i<dtldm.getRowCount();i++){
			int a = checkGoodsaux(i, dtldm);
			if(a==-1){
				return -1;
			}
		}
		}
		return super.onCheckSaveDbmodel(masterdm, dtldm);
		
	}
	@Override
	protected Compbase getCalcComp() {
		// 本方法是实现自动计算的。
		// 返回表体的Compbase
		return compbody;
	}

	@Override
	protected String getCalculateCols() {
		// 每次修改了其中的某一数据，其他多个相关数据均进行修改（统一计算），返回所有被计算字段所在的列
		return "aidcost,depreciatefee,laborfee,otherfee,powerfee,producefee,waterfee,worktime";
	}
	
	
	/**
	 * 检查已启用辅助属性的产品的辅助属性是否为空。
	 * @param row
	 * @param dtldm
	 * @return
	 */
	private int checkGoodsaux(int row, DBTableModel dtldm)
	{
		// A row with no product id passes. When GoodsManger reports the product as
		// auxiliary-enabled, an empty progoodsauxname shows an error naming the product and
		// returns -1, which makes onCheckSaveDbmodel stop the save.
		String goodsid = dtldm.getItemValue(row,"productid");
		if (goodsid == null || goodsid.equals(""))
			return 0;
		String goodsname = dtldm.getItemValue(row,"productname");
		// 判断该商品是否已经启用辅助属性。
		if (GoodsManger.isGoodsAuxed(goodsid))
		{
			String goodsauxname = dtldm.getItemValue(row,"progoodsauxname");
			if (goodsauxname == null || goodsauxname.equals(""))
			{
				CMessageDialog.errorMessage("提示", "货品"+goodsname+"指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}

	

	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		//当产品没有启用辅助属性时，辅助属性列不可编辑。 注：只针对单据类型为手工的允许编辑.
		if (colname.equals("progoodsauxname"))
		{
			// The auxiliary column is closed for products that are not auxiliary-enabled, but
			// passing this check does not open it. For every type other than 3, all columns are
			// read-only except worktime under type 2, and only type 3 leaves the decision to the
			// superclass.
			String goodsid = compbody.getItemvalue(row, "productid");
			if (!GoodsManger.isGoodsAuxed(goodsid))
				return -1;
		}
		String billtypes = comphead.getItemvalue(0, "billtypes");
		if(!"3".equals(billtypes)){
			//如果是按工时分摊工时随便编辑。
			if("2".equals(billtypes)&&colname.equals("worktime")){
				return 0;
			}
			return -1;
		}
				
		return super.onBeforeTableEdit(row, colname);
	}
	@Override
	protected int onBodyItemchangeAfter(int row, String colname, String value) {
		//更新表体数据后重新计算合计栏，与每次计算金额后相同
		String dtltotal = gettotal(row);
		// Every body edit recomputes the row total before the superclass handling, including edits
		// to non-fee columns.
		compbody.setItemvalue(row, "total", dtltotal);
		return super.onBodyItemchangeAfter(row, colname, value);

	}
}
