/*
 * Runs an edit screen for adjustment bills keyed by adjustid. A list component (tcomp) holds the
 * bills, and a one-row card (fcomp) mirrors the selected bill at row 0. Approval state lives in
 * usestatus: new rows start at "0" and approved rows are "1". Row changes, approval and unapproval
 * lock or unlock the card to match that state. Approval and unapproval are sent to the server
 * through onUpdate. Edits to busidate and goodsid keep the accounting period, bill number and
 * auxiliary-attribute fields consistent on both the list and the card. Saves first pass through
 * the per-row batch and period checks.
 */
package com.callebex.tfn.sk.skadjust;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.smart.libraries.DCGeneralLibrary;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.Enumeration;

import javax.swing.JComponent;

import org.apache.log4j.Category;

/**
 * The card component is always addressed at row 0, while the list component uses its current row,
 * so the card is assumed to show the selected list row.
 */
public class SkAdjustController extends TFEditmodeController {
	Category logger = Category.getInstance(SkAdjustController.class);
	/**
	 * Each command string is used three ways: as the key dispatched in onKeycmdHandler, as the key
	 * in methodauthmap, and as the first command sent to the server in onUpdate.
	 */
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";

	@Override
	protected void onKeycmdHandler(String cmd) {
		// The base handler runs first for every command; only the two approval commands get extra
		// handling here.
		super.onKeycmdHandler(cmd);
		if (cmd.equals(CMD_APPROVE))
			approval();
		else if(cmd.equals(CMD_UNAPPROVE))
			unapproval();			

	}
	/**
	 * Checks three preconditions in order: the business start period has a non-empty year and
	 * month, the account set's busicheckout flag is exactly "1", and the login date maps to a
	 * period. The first failure shows a message and returns -100, and the base initialisation runs
	 * only when all three pass.
	 */
	@Override
	public int doInitialPage() {
		//检查业务启用期间是否设置
		TAccyearmonthInfo info=BusiStartHelper.getBusiStartAcc(TUserinfo.getCurrentoperator().getAccountsetid());
		if (info.getAccyear() == null || info.getAccyear().equals("")
				|| info.getAccmonth() == null || info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		//检查业务系统是否启用
		String busicheckout=TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		if (!"1".equals(busicheckout)) {
			CMessageDialog.infoMessage("提示", "业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		// 检查是否比业务系统启用日期晚
		info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator()
				.getOperatedate());
		// A null lookup result means no period was found for the login date; later code in this
		// class dereferences the same lookup without a null check.
		if (info == null) {
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		return super.doInitialPage();
	}
	@Override
	public void onInitAuthmap() {
		// Registers permission constants for the two approval buttons next to the entries the base
		// class adds.
		super.onInitAuthmap();
		methodauthmap.put(CMD_APPROVE,AuthConstant.button_sk_adjust_app);
		methodauthmap.put(CMD_UNAPPROVE,AuthConstant.button_sk_adjust_unapp);
	}
	@Override
	public int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, int row) {
		// An approved row ("1") disables every card field. Any other status, including null,
		// unlocks the card and then makes goodsauxname editable only when the card's goods has
		// auxiliary attributes.
		super.onRowchangedAfter(eventcomp, orirow, row);
		String usestatus=tcomp.getDbmodel().getItemValue(row, "usestatus");
		if(usestatus!=null&&usestatus.equals("1"))
		{
			LockCard(true);
		}else
		{
			LockCard(false);
			String goodsid=fcomp.getDbmodel().getItemValue(0,"goodsid");
			if(GoodsManger.isGoodsAuxed(goodsid))
				(fcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname")).setReadonly(false);
			else
				(fcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname")).setReadonly(true);
		}
		return 0;
	}
	@Override
	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		super.onAddedAfter(eventcomp, event);
		// Fills defaults into the newly added list row. The operator's account set, identity and
		// working date become the creator fields, and that date is also used as the business date
		// and to derive the accounting period.
		int row=tcomp.getRow();
		tcomp.getDbmodel().setItemValue(row,"accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		tcomp.getDbmodel().setItemValue(row,"inputmanid",TUserinfo.getCurrentoperator().getOperatorid());
		tcomp.getDbmodel().setItemValue(row,"inputmanname",TUserinfo.getCurrentoperator().getOperatorname());
		tcomp.getDbmodel().setItemValue(row,"credate",TUserinfo.getCurrentoperator().getOperatedate());
		// Every new bill starts unapproved, which is the only status approval() accepts.
		tcomp.getDbmodel().setItemValue(row,"usestatus","0");
		tcomp.getDbmodel().setItemValue(row,"busidate",TUserinfo.getCurrentoperator().getOperatedate());
		String accyear=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccyear();
		String accmonth=BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate()).getAccmonth();
		tcomp.getDbmodel().setItemValue(row,"accyear", accyear);
		tcomp.getDbmodel().setItemValue(row,"accmonth",accmonth);
		// The bill number depends on the period, so it is rebuilt in onItemchangedAfter whenever
		// busidate moves the bill to another period.
		tcomp.getDbmodel().setItemValue(row,"billno",BillNoHelper.getBillNo("9",accyear,accmonth));
		tcomp.getDbmodel().setItemValue(row,"sourcetable", "1");
		tcomp.dataChanged(row);
		tcomp.setRow(row);
		return 0;
	}
	   @Override
	   public String getHovOtherWheres(ISppaneComponent wherescomp,
			   String colname) {
			   // Only lookups opened from the card get extra conditions; any other component, or
			   // any other column, falls through to the base filter.
			   if (fcomp.equals(wherescomp)) {
			   String goodsid= fcomp.getItemvalue(0, "goodsid");

			   if(colname.equals("batchno"))
			   {
				    // With no goods chosen, the batch lookup is unfiltered; otherwise it is
				    // limited to batches of that goods.
				    if(goodsid!=null&&goodsid.length()>0)
				    	return " goodsid="+toSqlLiteral(goodsid);
				    else
				    	return "";
			   }
			   if(colname.equals("goodsauxname"))
			   {
				    // The auxiliary-attribute lookup keeps only attributes whose auxclassid
				    // appears in pub_goods_dtl for the chosen goods.
				    if((goodsid + "").length()==0)
				    	return "";
				    else
				    	return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="+toSqlLiteral(goodsid)+")";
			   }
}
			   return super.getHovOtherWheres(wherescomp, colname);
			   }

	/**
	 * Quotes a value for inline SQL by doubling embedded single quotes, so O'Brien becomes
	 * 'O''Brien'. A null value gives the bare keyword null, without quotes.
	 */
	private static String toSqlLiteral(String value) {
		if (value == null)
			return "null";
		return "'" + value.replace("'", "''") + "'";
	}

	@Override
	public int onItemchangedAfter(ISppaneComponent eventcomp, int row,String colname, String value)
	{
		// If the new business date maps to no period, the date is reset to the operator's date on
		// both the card and the current list row, and the period is looked up again.
		if(colname.equals("busidate"))
		{
		    TAccyearmonthInfo info=BusidateToAcc.getAccYearMonth(value);
		    if(info==null)
		    {
		    	 value=TUserinfo.getCurrentoperator().getOperatedate();
		    	 fcomp.getDbmodel().setItemValue(0,"busidate",value);
		    	 tcomp.getDbmodel().setItemValue(tcomp.getRow(),"busidate",value);
		    	 info=BusidateToAcc.getAccYearMonth(value);
		    }
		    
		    String accyear=info.getAccyear();
		    String accmonth=info.getAccmonth();	
		    fcomp.getDbmodel().setItemValue(0,"accyear",accyear);
		    fcomp.getDbmodel().setItemValue(0,"accmonth",accmonth);
		    tcomp.getDbmodel().setItemValue(tcomp.getRow(),"accyear",accyear);
		    tcomp.getDbmodel().setItemValue(tcomp.getRow(),"accmonth",accmonth);
		 
		    
		   fcomp.getDbmodel().setItemValue(0,"billno",BillNoHelper.getBillNo("9",accyear,accmonth));
		   // The recursive call passes "billno", so it skips the busidate and goodsid branches. It
		   // only refreshes the card and hands the change to the base handler, without the
		   // list-to-card copy, because the event component is the card.
		   onItemchangedAfter(fcomp,0,"billno",fcomp.getItemvalue(0,"billno"));
		}
				fcomp.dataChanged();
				// A new goods invalidates any chosen attribute, so the auxiliary code and name are
				// cleared on both components before editability is reset for the new goods.
				if(colname.equals("goodsid"))
				{
					fcomp.getDbmodel().setItemValue(0,"goodsauxcode","");
					fcomp.getDbmodel().setItemValue(0,"goodsauxname","");
					tcomp.getDbmodel().setItemValue(tcomp.getRow(),"goodsauxcode","");
					tcomp.getDbmodel().setItemValue(tcomp.getRow(),"goodsauxname","");
					if(GoodsManger.isGoodsAuxed(value))
					{
						(fcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname")).setReadonly(false);
					}
					else
					{
						(fcomp.getDbmodel().getDBColumnDisplayInfo("goodsauxname")).setReadonly(true);
					}
				}
		// A change made in the list is shown on the card, as a card edit reaches the list (super).
		if(eventcomp.equals(tcomp))
			DCGeneralLibrary.onTableToFrom(tcomp,fcomp,"");
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}


	private void approval() {
		// Ends any edit in progress on the card before the status is read, then checks in order: a
		// row is selected, a null status returns silently, the status is "0" and the row is saved.
		fcomp.stopEdit();
		int row = tcomp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String usestatus = tcomp.getDbmodel().getItemValue(row,
				"usestatus");
		if (usestatus == null)
			return;
		if (!usestatus.equals("0")) {
			// Status "1" reports the row as already approved; any other non-"0" value reports it
			// as not in the temporary state.
			if (usestatus.equals("1"))
				ErrorManager.showError("第" + (row + 1) + "行已经审核，不需要再审核！");
			else
				ErrorManager.showError("第" + (row + 1) + "行不是临时状态，无法审核！");
			return;
		}
		if (tcomp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("第" + (row + 1) + "行还没有保存，请先保存！");
			return;

			
		}
		// Here adjustid comes from card row 0, while unapproval reads it from the list row; both
		// rely on the card mirroring the selected row.
		String adjustid =fcomp.getDbmodel().getItemValue(0,"adjustid");
		
		ParamCommand pc=new ParamCommand();
		pc.addParam("adjustid", adjustid);
		String cmd = onUpdate(CMD_APPROVE,pc);
		// Only the reply "+OK" counts as success; onUpdate returns an empty string when sending
		// fails, so that case also shows the failure message.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError("审核失败:" + cmd);
			return;
		}
		tcomp.getDbmodel().setItemValue(row, "appmanid",
				TUserinfo.getCurrentoperator().getOperatorid());
		tcomp.getDbmodel().setItemValue(row, "appdate",
				TUserinfo.getCurrentoperator().getOperatedate());
		tcomp.getDbmodel().setItemValue(row, "appmanname",
				TUserinfo.getCurrentoperator().getOperatorname());
		tcomp.getDbmodel().setItemValue(row, "usestatus", "1");
		fcomp.getDbmodel().setItemValue(0, "appmanid",
				TUserinfo.getCurrentoperator().getOperatorid());
		fcomp.getDbmodel().setItemValue(0, "appdate",
				TUserinfo.getCurrentoperator().getOperatedate());
		fcomp.getDbmodel().setItemValue(0, "appmanname",
				TUserinfo.getCurrentoperator().getOperatorname());
		fcomp.getDbmodel().setItemValue(0, "usestatus", "1");
		// The server already holds the approval, so the row is reset to saved status after these
		// local writes to the list and card.
		tcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
		tcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
		tcomp.dataChanged(row);
		fcomp.dataChanged();
	    LockCard(true);

	}



	 @Override
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		   // Each row runs checkBatch and then checkBusiout; the first row that fails returns -1
		   // before the base checks run.
		   int rows=dbmodel.getRowCount();
			if (rows < 0) {
				return -1;
			}

			for (int i = 0; i < rows; i++) {
				//检查批次
				int a=checkBatch(i,dbmodel);
				if (a == -1) {
					return -1;
				}
				//		检查期间
			    a=checkBusiout(i,dbmodel);
				if (a == -1) {
					return -1;
				}

			}				
		return super.onCheckSaveDbmodel(dbmodel);
	}
	 private int checkBusiout(int i, DBTableModel dbmodel) {
			String accyear = dbmodel.getItemValue(i, "accyear");
			String accmonth = dbmodel.getItemValue(i, "accmonth");
			// Single-digit months are padded so that year and month join into a fixed-width
			// number. Year "Y" with month "3" becomes "Y03"; without padding it would be one digit
			// shorter and compare as far smaller.
			if (accmonth.length() < 2) {
				accmonth ="0" + accmonth;
			}
			String accdate=accyear + accmonth;
			// When no minimum open period is found, the save is refused.
			ParamCommand pc = BusiCheckoutManager.getMiniPeriod();
			if (pc == null) {
				ErrorManager.showError("无法找到最小未结账期间，不能保存！");
				return -1;
			}
			String pcmonth = pc.getValue("accmonth");
			if (pcmonth.length() < 2) {
				pcmonth = "0" + pcmonth;
			}
			String busicheckdate = pc.getValue("accyear")
					+ pcmonth;
			// A bill dated before the earliest open period is rejected; for example "Y03" against
			// an open period "Y05" compares below zero.
			if (DecimalHelper.comparaDecimal(accdate, busicheckdate) < 0) {
				ErrorManager.showError("成本调整单的业务期间不能在最小未结账期间之前");
				return -1;
			}
			return 0;
		}
	    private int checkGoodsaux(int i, DBTableModel dtldm) {
		// Rows with no goods pass; goods with auxiliary attributes must have goodsauxname filled.
		String goodsid = dtldm.getItemValue(i,
				"goodsid");
		if (goodsid == null || goodsid.equals(""))
			return 0;
		String goodsname=dtldm.getItemValue(i,
		"goodsname");
		if (GoodsManger.isGoodsAuxed(goodsid)) {
			String goodsaux = dtldm.getItemValue(i,
					"goodsauxname");
			if (goodsaux == null || goodsaux.equals("")) {
				CMessageDialog.errorMessage("提示", "货品" + goodsname + "指定了辅助属性，请选择辅助属性");
				return -1;
			}
		}
		return 0;
	}

    private int checkBatch(int row, DBTableModel ddm) {
		String goodsid = ddm
				.getItemValue(row, "goodsid");
		String accmode= GoodsManger.getAccmode(goodsid);
		// Only goods whose accmode is "4" need a batchid; every other mode passes.
		if("4".equals(accmode))
		{
			String batchid = ddm
					.getItemValue(row, "batchid");
			String goodsname=ddm.getItemValue(row, "goodsname");
			if (batchid == null || batchid.equals("")) {
				ErrorManager.showError("货品"+goodsname+"是个别计价的，请选择批次");
				return -1;
			}
		}
		return 0;

	}
	
	
	private void unapproval() {
		// The voucher flag and the closed-period check run before the status check, so those
		// messages can appear even for a row that is not approved. The row must then have status
		// "1" and be saved.
		fcomp.stopEdit();
		int row = tcomp.getRow();
		if (row < 0) {
			ErrorManager.showError("请先选中行！");
			return;
		}
		String usestatus = tcomp.getDbmodel().getItemValue(row,
				"usestatus");
		String voucherflag = tcomp.getDbmodel().getItemValue(row,
				"voucherflag");
		if("1".equals(voucherflag))
		{
			ErrorManager.showError("该单据已经生成凭证，无法弃审！");
			return;
		}
		//业务所在期间已经结账不能弃审
		String accyear = tcomp.getDbmodel().getItemValue(row,
				"accyear");
		String accmonth = tcomp.getDbmodel().getItemValue(row,
				"accmonth");
		boolean ischeckout = BusiCheckoutManager.isCheckout(tcomp.getAccountsetid(), accyear, accmonth);
		if (ischeckout) {
			ErrorManager.showError("业务所在期间已经结账不能弃审!");
			return;
		}
		if (usestatus == null)
			return;
		if (!usestatus.equals("1")) {
			ErrorManager.showError("第" + (row + 1) + "行不是审核状态，无法弃审！");
			return;
		}
		if (tcomp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("第" + (row + 1) + "行还没有保存，请先保存！");
			return;
		}
		// After the server accepts, the approver fields are cleared and usestatus returns to "0"
		// on both components, and the card is unlocked.
		String adjustid = tcomp.getDbmodel().getItemValue(row,"adjustid");
		ParamCommand pc =new ParamCommand();
		pc.addParam("adjustid", adjustid);
		String cmd = onUpdate(CMD_UNAPPROVE,pc);
		if (!cmd.equals("+OK")) {
			ErrorManager.showError("弃审失败:" + cmd);
			return;
		}
		tcomp.getDbmodel().setItemValue(row, "appmanid", "");
		tcomp.getDbmodel().setItemValue(row, "appmanname", "");
		tcomp.getDbmodel().setItemValue(row, "appdate", "");
		fcomp.getDbmodel().setItemValue(0, "appmanid", "");
		fcomp.getDbmodel().setItemValue(0, "appmanname", "");
		fcomp.getDbmodel().setItemValue(0, "appdate", "");
		tcomp.getDbmodel().setItemValue(row, "usestatus", "0");
		fcomp.getDbmodel().setItemValue(0, "usestatus", "0");
		tcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
		tcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
		tcomp.dataChanged(row);
		fcomp.dataChanged();
	    LockCard(false);

	}
	


	/**
	 * Sends one request that carries the command string followed by its parameters, and returns
	 * the command of the server's reply. When sending throws an exception, it shows the error and
	 * returns "", which no caller treats as "+OK".
	 */
	public String onUpdate(String cmd,ParamCommand pc) {
		ClientRequest req = new ClientRequest("SK:成本调整命令处理");
	

		req.addCommand(new StringCommand(cmd));
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);

		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return "";
		}
		cmd = resp.getCommand();
		return cmd;

	}
	@Override
	public void LockCard(boolean b)
	{
		// Locking disables every edit component on the card. Unlocking enables each one unless its
		// column is marked read-only, so read-only columns stay disabled.
		Enumeration<DBColumnDisplayInfo> en=fcomp.getDbmodel().getDisplaycolumninfos().elements();
		while(en.hasMoreElements())
		{
			DBColumnDisplayInfo col=en.nextElement();
			JComponent editcomp=col.getEditComponent();
			if(b)
				editcomp.setEnabled(!b);
			else{
				editcomp.setEnabled(!col.isReadonly());
			}
		}
	}
	@Override
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		// Only deletes from the list are checked; an approved row is refused with -1 before the
		// base handler runs.
		if(eventcomp.equals(tcomp))
		{
			String status=tcomp.getItemvalue(tcomp.getRow(), "usestatus");
			if("1".equals(status))
			{
				ErrorManager.showError("单据已经审核，不能删除。");
				return -1;
			}
		}
		return super.onDeleteBefore(eventcomp, event);
	}

	@Override
	protected String getNotemptyColumn() {
		// Column names are given as one comma-separated string; sourcetable is always set to "1"
		// when a row is added.
		return "busidate,billtypes,goodscode,storename,adjustmoney,sourcetable";
	}
   
}
