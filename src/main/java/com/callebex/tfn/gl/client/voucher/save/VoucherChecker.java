/*
 * Validates a general-ledger voucher on the client before it is saved, through the stage methods
 * of VoucherCheckIF: the voucher as a whole, its entry rows, a master hook and its detail rows.
 * Each stage returns 0 to let saving go on or -1 to stop it, after showing a message or asking the
 * user; some failures are thrown instead as an Exception carrying the message. The entry stage
 * writes derived values back into the entry model (foreign-currency mirrors, sequence numbers,
 * account set). The detail stage first asks the server for a deficit warning, then checks each
 * live row against its account's flags and several system parameters.
 */
package com.callebex.tfn.gl.client.voucher.save;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.RecordfileUploader;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.component.VoucherObject;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.account.TControlSystemColinfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.manager.vouchertype.TVouchertypeManager;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class VoucherChecker implements VoucherCheckIF {
	 /**
	  * Used only to log a failed attachment upload before it is rethrown.
	  */
	 Category logger = Category.getInstance(VoucherChecker.class);
	/**
	 * Works on row 0 of the master model. It returns -1 when the user cancels the confirmation or
	 * the voucher type is empty or unknown. It throws when another operator may not edit this
	 * voucher or the upload fails.
	 */
	public int onCheckVoucher(DBTableModel masterdm,
			VoucherMainEditor maineditor) throws Exception {
		String internalind = masterdm.getItemValue(0, "internalind");
		// Any non-empty internalind triggers the confirmation; only OK lets the check continue.
		if (internalind.length() > 0) {			
			int r = JOptionPane.showConfirmDialog(null, "凭证由系统自动生成，是否确定要修改？",
					"询问", JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION)
				return -1;
		}
		String vouchertypeid = masterdm.getItemValue(0, "vouchertypeid");
		if (vouchertypeid == null || vouchertypeid.length() == 0) {
			ErrorManager.showError("凭证字为空，不能保存！");
			return -1;
		}

		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_vouchertype");
		rsh.addparam("vouchertypeid", vouchertypeid);

		DBTableModel dm = null;
		// A lookup failure is only printed; dm stays null and the next check reports the voucher
		// type as missing.
		try {
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dm == null || dm.getRowCount() == 0) {
			ErrorManager.showError("凭证字不存在，重新选择！");
			return -1;
		}
		String preparerid = masterdm.getItemValue(0, "preparerid");
		// An empty preparer is filled with the current operator. Otherwise, unless system
		// parameter GL.35 is "1", only the preparer may save, and anyone else gets an exception.
		if (preparerid.length() == 0)
			masterdm.setItemValue(0, "preparerid", TUserinfo
					.getCurrentoperator().getOperatorid());
		else {
			String pvalue = SysparamManager.getInstance(
					maineditor.getVoucherObject().getAccountsetid())
					.getSysParam("GL.35");
			if (!pvalue.equals("1") && !preparerid.equals(TUserinfo.getCurrentoperator().getOperatorid()))
				throw new Exception("没有权限修改他人的凭证");
		}
		// The upload runs after every other check here, so nothing is uploaded for a voucher that
		// was rejected above; a failure is logged and rethrown with its message.
		try {
			uploadfile(maineditor.getVoucherObject());
		} catch (Exception e) {
			logger.error("error",e);
			throw new Exception("上传附件失败:"+e.getMessage());
		}
		return 0;
	}

	/**
	 * Walks every row of entrydm once, skipping deleted rows, and returns on the first unknown
	 * account. After the loop it applies, in order, the two-entry minimum, the account-type mix
	 * rule, the voucher type's multi-debit/multi-credit limit and the debit/credit balance.
	 */
	public int onCheckVoucherEntry(DBTableModel entrydm, DBTableModel mdm,
			VoucherMainEditor maineditor) throws Exception {
		String debitsum, creditsum;
		int commodityid;
		int cnt;
		boolean haserror = false;
		String accountsetid = mdm.getItemValue(0, "accountsetid");
		String vouchertypeid = mdm.getItemValue(0, "vouchertypeid");
		if (vouchertypeid == null || vouchertypeid.length() == 0) {
			ErrorManager.showError("提示:必须指定凭证字。!");
			haserror = true;
			return -1;
		}
		// The voucher type's limitmutidc value; "1" forbids vouchers with several accounts on both
		// sides, which is checked after the loop.
		String limitmutidc = TVouchertypeManager.getInstance(maineditor.getVoucherObject().getAccountsetid())
				.searchVouchertypeByid(vouchertypeid, "limitmutidc");
		commodityid = 0;
		cnt = 0;
		debitsum = "";
		creditsum = "";
		TAccountInfo accinfo = null;
		String accountid = "";
		// vecdebit and veccredit collect distinct account ids per side. outtag counts rows whose
		// account type flag starts with "70", and intag counts the other rows with an account.
		Vector<String> vecdebit=null;
		Vector<String> veccredit=null;
		int intag=0;
		int outtag=0;
		vecdebit=new Vector<String>();
		veccredit=new Vector<String>();
		for (int r = 0; r < entrydm.getRowCount(); r++) {
			accountid = entrydm.getItemValue(r, "accountid");
			// Only live rows that have an account count toward the minimum of two entries.
			if(accountid!=null &&accountid.length()>0 && entrydm.getdbStatus(r) != DBTableModel.STATUS_DELETED)
				cnt++;
			// 跳过已删除的行
			if (entrydm.getdbStatus(r) == DBTableModel.STATUS_DELETED)
				continue;
			if (accountid.length() > 0) {
				accinfo = TAccountManager.getInstance(accountsetid)
						.getAccountInfo(accountid);
				// The save result is marked on the voucher object's entry model at the same index
				// r before stopping.
				if (accinfo == null) {
					maineditor.getVoucherObject().getVoucherentrydbmodel()
							.getRecordThunk(r).setSaveresult(1,
									"科目不存在");
					ErrorManager.showError("第" + (r + 1) + "行科目不存在！");
					haserror = true;
					return -1;
				}
				// For an account without the foreign-currency flag the foreign fields mirror the
				// local ones, and fmmoney takes debit if it is non-zero, else credit. Example:
				// debit 0, credit 50 gives fmdebit 0, fmcredit 50, fmmoney 50.
				if (!accinfo.isFmflag()) {
					entrydm.setItemValue(r, "fmdebit", entrydm.getItemValue(r,
							"debit"));
					entrydm.setItemValue(r, "fmcredit", entrydm.getItemValue(r,
							"credit"));
					if (DecimalHelper.comparaDecimal(entrydm.getItemValue(r,
							"debit"), "0") != 0)
						entrydm.setItemValue(r, "fmmoney", entrydm.getItemValue(
								r, "debit"));
					else
						entrydm.setItemValue(r, "fmmoney", entrydm.getItemValue(
								r, "credit"));
				}
				if(accinfo.getAccounttypeflag().startsWith("70"))
					outtag++;
				else
					intag++;
				
				// A row goes to the debit side when its debit differs from zero, else to the
				// credit side, so a row with both amounts zero is listed as credit.
				if (DecimalHelper.comparaDecimal(entrydm.getItemValue(r,
						"debit"), "0") != 0) {
					if (!vecdebit.contains(accountid))
						vecdebit.add(accountid);
				} else {
					if (!veccredit.contains(accountid))
						veccredit.add(accountid);
				}
				// Numbers live rows that have an account 1, 2, 3… in model order; rows without an
				// account keep whatever commodityid they had.
				commodityid++;
				entrydm
						.setItemValue(r, "commodityid", String
								.valueOf(commodityid));
			}
			// Rows without an account still get accountsetid and still add to the sums. The sums
			// use scale 10 and read debit and credit from the voucher object's entry model at
			// index r, not from entrydm.
			entrydm.setItemValue(r, "accountsetid", accountsetid);
			debitsum = DecimalHelper.add(debitsum, maineditor.getVoucherObject()
					.getVoucherentrydbmodel().getItemValue(r, "debit"), 10);
			creditsum = DecimalHelper.add(creditsum, maineditor.getVoucherObject()
					.getVoucherentrydbmodel().getItemValue(r, "credit"), 10);
		}
		// A voucher whose entries are all deleted goes on, so that its deletion is offered.
		if (cnt < 2 && (cnt > 0 || maineditor.getVoucherObject().getDeletedrec().isEmpty())) {
			ErrorManager.showError("凭证至少要存在2条分录！");
			haserror = true;
			return -1;
		}
		// Rows whose account type starts with "70" and rows with other accounts may not share a
		// voucher.
		if(intag>0 && outtag>0){
			ErrorManager.showError("提示:同一张凭证不能同时出现表外科目和非表外科目!");
			haserror = true;
			return -1;
		}
		if (limitmutidc != null && limitmutidc.equals("1")) {
			// Only fails when both sides hold more than one distinct account. Debits to A and B
			// with a credit to C passes; debits to A and B with credits to C and D fails.
			if (vecdebit.size() > 1 && veccredit.size() > 1) {
				ErrorManager.showError("提示:此凭证字限制多借多贷，凭证中不能存在多借多贷的凭证!");
				haserror = true;
				return -1;
			}
		}
		// Balance is checked only when no "70" row exists and at least one other row does. An
		// imbalance shows error 102 and the method then returns -1.
		if(outtag==0&&intag>0)
		if (DecimalHelper.comparaDecimal(debitsum, creditsum) != 0) {
			ErrorManager.showError(102);
			haserror = true;
		}
		if (haserror)
			return -1;
		return 0;
	}

	/**
	 * Accepts every voucher; master checks are done in onCheckVoucher.
	 */
	public int onCheckVoucherMaster(DBTableModel mdm, VoucherMainEditor maineditor)
			throws Exception {
		return 0;
	}

	/**
	 * Starts with the server deficit check, then checks each row: edits to controlled accounts,
	 * explanation, business date, leaf account, onCheck, debit/credit presence, and
	 * foreign-currency and quantity consistency. Mismatches are gathered into messages and shown
	 * after the loop, where system parameters decide whether they block saving or only ask for
	 * confirmation.
	 */
	public int onCheckVoucherDetail(DBTableModel ddm, DBTableModel mdm,
			VoucherMainEditor maineditor) throws Exception {
		boolean haserror = false;// 是否有错
		String curdate=mdm.getItemValue(0, "credate");//凭证录入日期
		boolean hasNoExplanation = false;
		StringBuffer fmmoneymsg = new StringBuffer();// 外币原币*汇率不等拼凑消息
		StringBuffer qtymoneymsg = new StringBuffer();// 数量*单价 和金额不等拼凑消息
		StringBuffer nullmsg = new StringBuffer();// 数量金额为空拼凑消息
		String explanation = "";
		String convertype = "";
		String tmpmoney = "";
		String accountsetid = mdm.getItemValue(0, "accountsetid");
		String accyear=mdm.getItemValue(0, "accyear");
		String accmonth=mdm.getItemValue(0, "accmonth");
		String accountid="";
		int ret = onDefictCheck(ddm, accountsetid,accyear,accmonth);
		if (ret != 0)
			return -1;
		TAccountInfo accinfo = null;
		for (int r = 0; r < ddm.getRowCount(); r++) {
			accountid = ddm.getItemValue(r, "accountid");
			// The account is looked up before the deleted-row skip because the controlled-system
			// test below uses it. That test only fires for modified rows whose debit or credit
			// actually changed.
			accinfo = TAccountManager.getInstance(accountsetid).getAccountInfo(
					accountid);
			String controlsys = accinfo.getControlSystem();
			// An empty control system becomes -1, so only positive ids take part in the test.
			if (controlsys == null || controlsys.length() == 0)
				controlsys = "-1";
			int controlsysid = Integer.parseInt(controlsys);
			if (controlsysid > 0 && ddm.getdbStatus(r) == DBTableModel.STATUS_MODIFIED && modified(ddm,r)) {
				// 如果修改，判断是否是子系统自动生成的凭证和受控科目内容
				if (TControlSystemColinfo.showError(accountid, controlsysid) == false)
					return -1;
			}
			// 跳过已删除的行
			if (ddm.getdbStatus(r) == DBTableModel.STATUS_DELETED)
				continue;
			// Asks at most once per call: after the first blank explanation, hasNoExplanation
			// stops further prompts. Cancel aborts the save, and the dialog's result flag turns
			// explanation checking off on the voucher object for later calls.
			if (maineditor.getVoucherObject().isCheckExplain() && hasNoExplanation == false) {
				explanation = ddm.getItemValue(r, "explanation");
				if (explanation.length() == 0) {
					ExplainAskDlg dlg = new ExplainAskDlg();
					dlg.pack();
					dlg.setVisible(true);
					// 如果点击取消，不允许保存
					if (dlg.isOk() == false)
						return -1;
					if (dlg.isResult())
						maineditor.getVoucherObject().setCheckExplain(false);
					hasNoExplanation = true;
				}
			}
			String date = ddm.getItemValue(r, "businessdate");
			// A value of the form yyyy-mm-dd becomes the integer yyyymmdd, so the dates compare as
			// numbers. Business dates shorter than 10 characters are not checked, and a later
			// business date than the entry date is rejected.
			if(date.length()>=10){
				int cur=Integer.valueOf(curdate.substring(0, 10).replace("-",""));
				int now=Integer.valueOf(date.substring(0, 10).replace("-",""));
				if(now>cur){
					ErrorManager.showError("业务日期"+date.substring(0, 10)+"不能大于凭证录入日期"+curdate.substring(0, 10));
					return -1;
				}
			}
			if (accinfo.isLeaf() == false) {
				ErrorManager.showError(accinfo.getAccountcode() + "不是明细科目.");
				return -1;
			}
			ret = onCheck(accinfo, ddm, r);
			if (ret != 0)
				return ret;
			// 下面检查借贷金额
			boolean ischeck=true;
			// 数量核算且参数GL.38为1时，借贷金额允许都为空
			if(accinfo.isQtyflag()){
				String qtyparam=SysparamManager.getInstance(accountsetid).getSysParam("GL.38");
				if(qtyparam.equals("1"))
					ischeck=false;
			}
			boolean hasdebit = DecimalHelper.comparaDecimal(ddm.getItemValue(r,
					"debit"), "0") != 0;// 借方是否不为0
			boolean hascredit = DecimalHelper.comparaDecimal(ddm.getItemValue(r,
					"credit"), "0") != 0;// 贷方是否不为0
			// The save result goes to the voucher object's entry row whose index is this row's
			// tmppkid. Both amounts non-zero gives 100; both zero gives 101 unless allowed;
			// exactly one clears the result.
			int realrow=Integer.parseInt(ddm.getRecordThunk(r).getTmppkid());
			RecordTrunk rec=maineditor.getVoucherObject().getVoucherentrydbmodel().getRecordThunk(realrow);
			if (hasdebit && hascredit) {
				rec.setSaveresult(
						100, ErrorManager
								.getErrormessage(100));
				haserror = true;
			} else {
				if (!hasdebit && !hascredit) {
					if(ischeck){
						rec.setSaveresult(
								101, ErrorManager
										.getErrormessage(101));
						haserror = true;
					}else
						nullmsg.append("第" + (r + 1)+ "行分录，借贷方金额都为空\n");
				}else
					rec.setSaveresult(0,"");
			}
			// convertype "0" multiplies fmmoney by the rate, any other value divides, both at
			// scale 2, and the result must equal the non-zero side. Example: fmmoney 100, rate
			// 6.5, convertype "0" gives 650.00, so a debit of 650 passes.
			if (accinfo.isFmflag()) {
				convertype = FormoneyManager.getInstance(accountsetid)
						.searchFormoneyByid(ddm.getItemValue(r, "fmid"),
								"convertype");
				if (convertype.equals("0"))
					tmpmoney = DecimalHelper.multi(ddm.getItemValue(r,
							"fmmoney"), ddm.getItemValue(r, "exchangerate"), 2);
				else
					tmpmoney = DecimalHelper.divide(ddm
							.getItemValue(r, "fmmoney"), ddm.getItemValue(r,
							"exchangerate"), 2);
				if(hasdebit) {
					if(DecimalHelper.comparaDecimal(tmpmoney, ddm.getItemValue(r, "debit"))!=0)
						fmmoneymsg.append("第" + (r + 1) +"行分录，原币*汇率(原币/汇率) 和借方金额不等\n");
				} else if(hascredit)
					if(DecimalHelper.comparaDecimal(tmpmoney, ddm.getItemValue(r, "credit"))!=0)
						fmmoneymsg.append("第" + (r + 1) + "行分录，原币*汇率(原币/汇率) 和贷方金额不等\n");
			}
			// Quantity times unit price at scale 2 must match fmdebit or fmcredit; 3 × 2.50 =
			// 7.50. With GL.29 "1" and a zero useunitqty the quantity counts as optional.
			if (accinfo.isQtyflag()) {
				String qtyparam=SysparamManager.getInstance(accountsetid).getSysParam("GL.29");
				ischeck=true;
				if(qtyparam.equals("1") && DecimalHelper.comparaDecimal(ddm.getItemValue(r, "useunitqty"),"0")==0)
					ischeck=false;
				tmpmoney=DecimalHelper.multi(ddm.getItemValue(r, "useunitqty"),ddm.getItemValue(r, "unitprice"),2);
				//如果金额不为零时才判断
				if(hasdebit) {
					if(DecimalHelper.comparaDecimal(tmpmoney, ddm.getItemValue(r, "fmdebit"))!=0)
						qtymoneymsg.append("第" + (r + 1) +"行分录，数量*单价 和借方金额不等\n");
				} else if(hascredit)
					if(DecimalHelper.comparaDecimal(tmpmoney, ddm.getItemValue(r, "fmcredit"))!=0)
						qtymoneymsg.append("第" + (r + 1) +"行分录，数量*单价 和贷方金额不等\n");
				// For an optional quantity, a row with both debitqty and creditqty zero is only
				// noted in nullmsg.
				if(ischeck == false){
					boolean q1=DecimalHelper.comparaDecimal(ddm.getItemValue(r, "debitqty"),"0")==0;
					boolean q2=DecimalHelper.comparaDecimal(ddm.getItemValue(r, "creditqty"),"0")==0;
					if(q1&&q2)
						nullmsg.append("第" + (r + 1) + "行分录，借贷方数量都为空\n");
				}
			}
		}
		// Foreign-currency mismatches block saving when GL.09 is "1"; otherwise the user may
		// confirm and continue.
		if(fmmoneymsg.length()>0){
			String p=SysparamManager.getInstance(accountsetid).getSysParam("GL.09");
			if(!p.equals("1")){
				int r = JOptionPane.showConfirmDialog(null, fmmoneymsg.toString()+ ",是否继续保存?", "询问",
						JOptionPane.YES_NO_OPTION);
				if (r != JOptionPane.YES_OPTION)
				// 选择了否，不能保存
				haserror=true;
			}else{				
				ErrorManager.showError(fmmoneymsg.toString());
				haserror=true;
			}
		}
		String qtycheckmsg="";
		if(nullmsg.length()>0)
			qtycheckmsg=nullmsg.toString();
		// Quantity mismatches block saving unless GL.33 is "1". In that case they join the
		// empty-amount notes in a single confirmation dialog.
		if (qtymoneymsg.length()>0) {
			String p=SysparamManager.getInstance(accountsetid).getSysParam("GL.33");
			if(!p.equals("1")){
				ErrorManager.showError(qtymoneymsg.toString());
				haserror=true;
			}else{
				qtycheckmsg+=qtymoneymsg.toString();
			}			
		}
		if(qtycheckmsg!=null && qtycheckmsg.length()>0){
			int r = JOptionPane.showConfirmDialog(null, qtycheckmsg+ ",是否继续保存?", "询问",
					JOptionPane.YES_NO_OPTION);
			if (r != JOptionPane.YES_OPTION)
			// 选择了否，不能保存
			haserror=true;
		}
		if (haserror)
			return -1;
		return 0;
	}

	/**
	 * Uploads only when master row 0 has files queued. It returns the uploaded count on success
	 * and 0 otherwise; onCheckVoucher ignores the count.
	 */
	private int uploadfile(VoucherObject object) throws Exception {
		
		boolean hasfile=object.getVouchermasterdbmodel().getRecordThunk(0).getWantuploadfiles().size()>0;
		
		if (hasfile) {
			RecordfileUploader  uploader=new RecordfileUploader();
			if(uploader.uploadFile(object.getVouchermasterdbmodel()))
				return 	uploader.getUploadfilecount();
		}
		return 0;
	}

	/**
	 * A saved row counts as unchanged. Otherwise the current debit and then credit are compared
	 * with comparaDecimal against the record's stored database values, and the first difference
	 * returns true.
	 */
	private boolean modified(DBTableModel ddm, int r) {
		if (ddm.getdbStatus(r) == DBTableModel.STATUS_SAVED)
			return false;
		int col = ddm.getColumnindex("debit");
		String debit = ddm.getItemValue(r, "debit");
		String ddebit = ddm.getRecordThunk(r).getdbValueAt(col);
		if (DecimalHelper.comparaDecimal(debit, ddebit) != 0)
			return true;
		col = ddm.getColumnindex("credit");
		String credit = ddm.getItemValue(r, "credit");
		String dcredit = ddm.getRecordThunk(r).getdbValueAt(col);
		if (DecimalHelper.comparaDecimal(credit, dcredit) != 0)
			return true;
		return false;
	}

	/**
	 * Sends the whole detail model with the accounting period to the server. A send failure or a
	 * reply other than "+OK" shows an error and returns -1. A non-empty warning string must be
	 * accepted with OK.
	 */
	private int onDefictCheck(DBTableModel ddm, String accountsetid, String accyear,String accmonth) {
		DataCommand dc = new DataCommand();
		dc.setDbmodel(ddm);
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountsetid", accountsetid);
		pc.addParam("accyear", accyear);
		pc.addParam("accmonth", accmonth);
		ClientRequest req = new ClientRequest("CERT:查询赤字预警");
		req.addCommand(dc);
		req.addCommand(pc);

		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("查询赤字预警失败:" + e.getMessage());
			return -1;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);// 有错，提示后返回
			return -1;
		}
		StringCommand cmdreturn = (StringCommand) resp.commandAt(1);
		String msg = cmdreturn.getString();
		if (msg.length() > 0) {
			// 如果有赤字预警，提示确定是否继续
			int ret = JOptionPane.showConfirmDialog(null, msg + "\n确定要继续吗?",
					"赤字预警", JOptionPane.OK_CANCEL_OPTION);
			if (ret != JOptionPane.OK_OPTION)
				return -1;
		}
		return 0;
	}
	/**
	 * Checks one detail row against its account's flags. A required company, project, goods,
	 * employee or department that is empty throws; one filled for an account without that flag is
	 * cleared together with its name. Foreign currency, quantity, bank settlement and business
	 * number follow.
	 */
	private int onCheck(TAccountInfo info, DBTableModel dm, int row) throws Exception {
		String companyid = dm.getItemValue(row, "companyid");
		String departmentid = dm.getItemValue(row, "deptid");
		String employeeid = dm.getItemValue(row, "employeeid");
		String goodsid = dm.getItemValue(row, "goodsid");
		String projectid = dm.getItemValue(row, "projectid");
		// Row numbers in messages come from tmppkid + 1, the row's position in the entry model,
		// not from row.
		String msg = "第" + (Integer.parseInt(dm.getTmppkid(row)) + 1) + "行的";
		if (info.isCompanyflag() && companyid.length() == 0)
			throw new Exception(msg + "科目是单位核算的，必须选择单位。请刷新科目后重新录入该分录！");
		if (info.isCompanyflag() == false && companyid.length() > 0) {
			dm.setItemValue(row, "companyid", "");
			dm.setItemValue(row, "companyname", "");
		}
		if (info.isProjectflag() && projectid.length() == 0)
			throw new Exception(msg + "科目是项目核算的，必须选择项目。请刷新科目后重新录入该分录！");
		if (info.isProjectflag() == false && projectid.length() > 0) {
			dm.setItemValue(row, "projectid", "");
			dm.setItemValue(row, "projectname", "");
		}
		if (info.isGoodsflag() && goodsid.length() == 0)
			throw new Exception(msg + "科目是商品核算的，必须选择商品。请刷新科目后重新录入该分录！");
		if (info.isGoodsflag() == false && goodsid.length() > 0) {
			dm.setItemValue(row, "goodsid", "");
			dm.setItemValue(row, "goodsname", "");
		}
		if (info.isEmployeeflag() && employeeid.length() == 0)
			throw new Exception(msg + "科目是人员核算的，必须选择人员。请刷新科目后重新录入该分录！");
		if (info.isEmployeeflag() == false && employeeid.length() > 0) {
			dm.setItemValue(row, "employeeid", "");
			dm.setItemValue(row, "employeename", "");
		}
		if (info.isDeptflag() && departmentid.length() == 0)
			throw new Exception(msg + "科目是部门核算的，必须选择部门。请刷新科目后重新录入该分录！");
		if (info.isDeptflag() == false && departmentid.length() > 0) {
			dm.setItemValue(row, "deptid", "");
			dm.setItemValue(row, "deptname", "");
		}
		// 下面检查外币核算，借/贷外币金额
		String foreigndebit = dm.getItemValue(row, "fmdebit");
		String foreigncredit = dm.getItemValue(row, "fmcredit");
		// Foreign-currency accounts need a rate and exactly one non-zero side of fmdebit or
		// fmcredit. The account's foreign id must also resolve to a currency name.
		if (info.isFmflag()) {
			{
				// 下面判断汇率
				String rate = dm.getItemValue(row, "exchangerate");
				if (rate.length() == 0)
					throw new Exception(msg + "汇率必须填写");
				if (DecimalHelper.comparaDecimal(foreigndebit, "0") == 0
						&& DecimalHelper.comparaDecimal(foreigncredit, "0") == 0)
					throw new Exception(msg + "借/贷外币金额必须填写");
				if (DecimalHelper.comparaDecimal(foreigndebit, "0") != 0
						&& DecimalHelper.comparaDecimal(foreigncredit, "0") != 0)
					throw new Exception(msg + "借/贷外币只能填写一方");
			}
			FormoneyManager fmmgr = FormoneyManager
					.getInstance(info.getAccountsetid());
			String fmname = fmmgr.searchFormoneynameByid(info.getForeignid());
			if (fmname == null || fmname.length() == 0
					|| info.getForeignid() == null
					|| info.getForeignid().length() == 0)
				throw new Exception(msg + "科目设置有问题，不存对应的外币");
		}
		String debitqtyt = dm.getItemValue(row, "debituseqty");
		String creditqtyt = dm.getItemValue(row, "credituseqty");
		// Unless GL.29 is "1", at least one of debituseqty and credituseqty must be non-zero. Both
		// non-zero always throws.
		if (info.isQtyflag()) {// 如果数量核算
			String qtyparam=SysparamManager.getInstance(info.getAccountsetid())
					.getSysParam("GL.29");
			if(!qtyparam.equals("1")){	
				if ((DecimalHelper.comparaDecimal(debitqtyt, "0") == 0)
						&& (DecimalHelper.comparaDecimal(creditqtyt, "0") == 0)) {
					throw new Exception(msg + "借/贷数量必须填写");
				}
			}
			if (DecimalHelper.comparaDecimal(debitqtyt, "0") != 0
					&& DecimalHelper.comparaDecimal(creditqtyt, "0") != 0) {
				throw new Exception(msg + "借/贷数量只能填写一方");
			}
			boolean hasdebitqty=DecimalHelper.comparaDecimal(debitqtyt, "0") != 0 ;// 借方数量是否不为0
			boolean hascreditqty=DecimalHelper.comparaDecimal(creditqtyt, "0") != 0;// 贷方数量是否不为0
			// 如果借贷数量都填写,提示借贷数量只能填写一方
			if(hasdebitqty && hascreditqty){
                 ErrorManager.showError(104);
                 return -1;
			}else 
				if (hasdebitqty==false && hascreditqty==false){
					//如果没有数量且核算数量 并且为数量非空关联，提示借贷数量都填写
					if(info.isQtyflag()&&qtyparam.equals("1")==false){
						ErrorManager.showError(105);
					    return -1;						
					}
				}
		} else if (info.isQtyflag() == false) {
			if (DecimalHelper.comparaDecimal(debitqtyt, "0") != 0
					|| DecimalHelper.comparaDecimal(creditqtyt, "0") != 0) {
				dm.setItemValue(row, "debitqty", "");
				dm.setItemValue(row, "creditqty", "");
				dm.setItemValue(row, "unitqty", "");
				dm.setItemValue(row, "unitid", "");
				dm.setItemValue(row, "debituseqty", "");
				dm.setItemValue(row, "credituseqty", "");
				dm.setItemValue(row, "useunitqty", "");
				dm.setItemValue(row, "useunitid", "");
				dm.setItemValue(row, "unitprice", "");
			}
		}
		String checkvalue = "";
		// With GL.19 "1", bank accounts require both settlement type and settlement number; the
		// first empty one throws.
		if (info.isBankflag()) { // 现金银行科目
			String p=SysparamManager.getInstance(
					info.getAccountsetid()).getSysParam("GL.19");
			if(p.equals("1")){
				// 检查
				String[] settlecols = { "settletypeid", "settleno" };
				String[] settlemsg = { "结算方式", "票号" };
				for (int i = 0; i < settlecols.length; i++) {
					checkvalue = dm.getItemValue(row, settlecols[i]);
					if (checkvalue.length() <= 0)
						throw new Exception(msg + " 现金银行科目，"
								+ settlemsg[i] + "必填！");
				}
			}
		}
		// With GL.07 "1", business-detail accounts need businessno; a missing one is shown as a
		// dialog and returns -1 rather than throwing.
		if (info.isBusiflag()) {// 业务明细核算
			String p=SysparamManager.getInstance(
					info.getAccountsetid()).getSysParam("GL.07");
			if(p.equals("1")){
				checkvalue = dm.getItemValue(row, "businessno");
				if (checkvalue.length() <= 0) {
					ErrorManager.showError(msg + " 业务核算科目，业务编号 必填！");
					return -1;
				}
			}	
		}
		return 0;
	}

}
