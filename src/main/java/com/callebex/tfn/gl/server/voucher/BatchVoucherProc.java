/*
 * Carries out batch posting, approval and cash review over the vouchers of one account set, year
 * and month, each in a forward or reverse (anti) mode. Each public method picks candidate voucher
 * ids through getVocuherDbmodel by the state flag it changes, then handles the vouchers one at a
 * time. It commits each voucher that succeeds and rolls back only a voucher that fails, so a batch
 * can finish partly done. Progress and final counts go through appendTranscationmsg to the
 * TransactionManager entry chosen with setTransactionid, and failures are gathered into one
 * message labelled by serial number.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.service.TSerialnumService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherDateSerivce;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class BatchVoucherProc{

	/**
	 * 复核多张凭证


	 * */
	public  void onCash(Connection con,String accountsetid
			,String accyear,String accmonth,String vouchertypeid
			,String anti,TUserinfo userinfo)throws Exception{
		StringBuffer errormsg=new StringBuffer();
		// Any anti value other than "1" means a forward run; a null anti throws here before any
		// work is done.
		boolean isAnti=anti.equals("1");
		String acop="复核";
		if(isAnti){
		    acop="反复核";
		}
		appendTranscationmsg("开始进行凭证批量"+acop+"处理");
		DBTableModel dm=getVocuherDbmodel(con, accountsetid, accyear, accmonth, vouchertypeid, isAnti, "iscash");
		// An empty candidate list fails the whole run, which the calling thread reports as -Error.
		if (dm==null||dm.getRowCount() == 0)
		    throw new Exception("没有可以进行"+acop+"处理的凭证！");
		String voucherid="";
		DBTableModel voucherdm=null;
		int cnt=dm.getRowCount();
		int successcnt=0;
		int errorcnt=0;
		for (int row=0;row<cnt;row++){
		    // Progress is reported before every tenth voucher: at row 10 the ten rows 0 to 9 are
		    // done, so the message says 10.
		    if (row!=0&&(row%10)==0)
		        appendTranscationmsg("已经"+acop+row+"张凭证！");
			try{
			    // Cleared first so that a failure before the voucher loads is labelled by its id
			    // rather than by the previous voucher's serial number.
			    voucherdm=null;
			    voucherid=dm.getItemValue(row,"voucherid");
			    voucherdm=TVoucherService.getVoucherDbmodel(con, voucherid);
			    VoucherCashService.onCheckCash(con,voucherdm,isAnti,userinfo);
				VoucherCashService.onUpdateCasher(con,voucherid,isAnti,userinfo);
				// Committing per voucher keeps earlier successes when a later voucher fails; the
				// rollback below discards only the current voucher's changes.
				con.commit();
				successcnt++;
			}catch(Exception e){
			    con.rollback();
				errormsg.append("凭证-"+voucherLabel(voucherdm, voucherid)
						+acop+"失败:"+e.getMessage()+"\n");
				errorcnt++;
			}
		}
		// Example: 25 candidates with 2 failures report 25 in total, 23 succeeded and 2 failed,
		// followed by the collected error lines.
		appendTranscationmsg("凭证"+acop+"完成，共"+acop+cnt+"张凭证！ 成功"+successcnt+"张，失败"+errorcnt+"张！");
		if (errorcnt>0){
			appendTranscationmsg(errormsg.toString());
		}
	}


	/**
	 * 审核多张凭证

	 * */
	public  void onApprove(Connection con,String accountsetid
			,String accyear,String accmonth,String vouchertypeid
			,String anti,String nofoot,TUserinfo userinfo)throws Exception{
		StringBuffer errormsg=new StringBuffer();
		boolean isAnti=anti.equals("1");
		String acop="审核";
		if(isAnti){
			acop="反审核";
		}
		appendTranscationmsg("开始进行凭证批量"+acop+"核处理");
		String pvalue = SysparamHelper.getParamValue(con, "GL.20", accountsetid);
		// When parameter GL.20 is "1" for the account set, forward approval stops after showing an
		// error while reversal still proceeds; the method then returns normally having changed
		// nothing.
		if(pvalue.equals("1") && (isAnti==false)){
			ErrorManager.showError("禁止成批审核！");
			return;
		}
		DBTableModel dm=getVocuherDbmodel(con, accountsetid, accyear, accmonth, vouchertypeid, isAnti, "isapprove");
		if (dm==null||dm.getRowCount() == 0)
		    throw new Exception("没有可以进行"+acop+"处理的凭证！");
		String voucherid="";
		DBTableModel voucherdm=null;
		int cnt=dm.getRowCount();
		int successcnt=0;
		int errorcnt=0;
		for (int row=0;row<cnt;row++){
			if (row!=0&&(row%10)==0)
			    appendTranscationmsg("已经"+acop+row+"张凭证！");
			try{
				voucherdm=null;
				voucherid=dm.getItemValue(row,"voucherid");
				voucherdm=TVoucherService.getVoucherDbmodel(con, voucherid);
				VoucherApproveService.onCheckApprove(con,voucherdm,isAnti,userinfo);
				// nofoot is passed through unchanged; VoucherApproveService acts on it only for
				// forward approval.
				VoucherApproveService.onUpdateApprove(con, voucherid, isAnti,nofoot, userinfo);
				con.commit();
				successcnt++;
			}catch(Exception e){
				con.rollback();
				errormsg.append("凭证-"+voucherLabel(voucherdm, voucherid)
						+acop+"失败:"+e.getMessage()+"\n");
				errorcnt++;
			}
		}
		appendTranscationmsg("凭证"+acop+"完成，共"+acop+cnt+"张凭证！ 成功"+successcnt+"张，失败"+errorcnt+"张！");
		if (errorcnt>0){
			appendTranscationmsg(errormsg.toString());
		}
	}

	/**
	 *
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param vouchertypeid
	 * @param anti
	 * @param userinfo
	 * @throws Exception
	 */
	public  void onPost(Connection con,String accountsetid
			,String accyear,String accmonth,String vouchertypeid
			,String anti,TUserinfo userinfo)throws Exception{
		StringBuffer errormsg=new StringBuffer();
		boolean isAnti=anti.equals("1");
		String acop="记账";
		if(isAnti){
		    acop="反记账";
		}
		appendTranscationmsg("开始进行凭证批量"+acop+"处理");
		DBTableModel dm=getVocuherDbmodel(con, accountsetid, accyear, accmonth, vouchertypeid, isAnti, "ispost");
		if (dm==null||dm.getRowCount() == 0)
		    throw new Exception("没有可以进行"+acop+"处理的凭证！");
		//======================记账/反记账前检查======================
		appendTranscationmsg("进行"+acop+"前检查");
		//检查期间是否结账
		if (PeriodService.onCheckOut(con, accyear, accmonth, accountsetid)){
		    // A closed period blocks posting in both directions.
		    if(isAnti)
		        throw new Exception("会计期已经结账，凭证不能反记账！");
		    else
		        throw new Exception("会计期已经结账，凭证不能记账！");
		}
		//检查上一会计期是否已结账
		if(!isAnti){
		    // Forward posting also requires the previous period to be closed, unique serial
		    // numbers and, when GL.34 is "1", a date check; these run once for the whole batch, so
		    // any failure stops it before any voucher is posted.
		    if(!PeriodService.onLastCheckOut(con, accyear, accmonth, accountsetid)){
		        throw new Exception("上一会计期没有结账，凭证不能记账！");
		    }
		    //检查流水号是否重复
		    TSerialnumService.onCheckRepeat(con, accountsetid, accyear, accmonth);
		    //检查日期是否有效
			String pvalue = SysparamHelper.getParamValue(con, "GL.34", accountsetid);
			if(pvalue.equals("1")){
				TVoucherDateSerivce.onCheckVoucherDate(con, accountsetid, accyear,accmonth, vouchertypeid);
			}
		}
		//======================================================================
		appendTranscationmsg("开始凭证"+acop);
		String voucherid="";
		DBTableModel voucherdm=null;
		DBTableModel entrydm=null;
		int cnt=dm.getRowCount();
		int successcnt=0;
		int errorcnt=0;
		for (int row=0;row<cnt;row++){
		    if (row!=0&&(row%10)==0)
		        appendTranscationmsg("已经"+acop+row+"张凭证！");
			try{
			    voucherdm=null;
			    voucherid=dm.getItemValue(row,"voucherid");
			    voucherdm=TVoucherService.getVoucherDbmodel(con, voucherid);
			    entrydm=TVoucherService.getVoucherentryDbmodel(con, voucherid);
			    // Unlike approval and review, posting also needs the voucher's entries, and a
			    // missing header or entry list counts as a failure of that voucher only.
			    if (voucherdm==null||voucherdm.getRowCount() ==0)
		            throw new Exception("Err:没有找到凭证！");
		        if (entrydm==null||entrydm.getRowCount() ==0)
		            throw new Exception("Err:没有找到凭证分录");
		        VoucherVerificateHelper.onCheckVoucherVerificate(entrydm);
		        VoucherPostService.onCheckPost(con, voucherdm, isAnti, userinfo);
		        // The checks run before onPostBalance so a rejected voucher never touches
		        // balances; the poster fields are set last, inside the same commit as the balance
		        // change.
		        VoucherPostService.onPostBalance(con, voucherdm, entrydm, isAnti);
				VoucherPostService.onUpdatePoster(con, voucherid,isAnti,userinfo);
				con.commit();
				successcnt++;
			}catch(Exception e){
			    con.rollback();
				errormsg.append("凭证-"+voucherLabel(voucherdm, voucherid)
						+acop+"失败:"+e.getMessage()+"\n");
				errorcnt++;
			}
		}
		appendTranscationmsg("凭证"+acop+"完成，共"+acop+cnt+"张凭证！ 成功"+successcnt+"张，失败"+errorcnt+"张！");
		if (errorcnt>0){
			appendTranscationmsg(errormsg.toString());
		}
	}

	private DBTableModel getVocuherDbmodel(Connection con,String accountsetid
				,String accyear,String accmonth,String vouchertypeid,boolean isAnti,String colname)throws Exception{
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("voucherid");
		select.where("accountsetid", accountsetid);
		select.where("accyear", accyear);
		select.where("accmonth", accmonth);
		// A null or empty voucher type covers every type in the period.
		if(vouchertypeid!=null && vouchertypeid.length()>0){
			select.where("vouchertypeid", vouchertypeid);
		}
		if(isAnti){
			// nvl makes a null flag count as 0, so a reversal picks vouchers whose flag is 1 and a
			// forward run picks those still at 0. colname is placed into the SQL text, so callers
			// pass only a literal column name.
			select.where("nvl("+colname+",0)", "1");
		}else{
			select.where("nvl("+colname+",0)", "0");
		}
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		return dm;
	}

	private String voucherLabel(DBTableModel voucherdm,String voucherid){
		// Falls back to the raw id when the voucher could not be loaded; otherwise the serial
		// number from row 0 labels the error.
		if (voucherdm==null||voucherdm.getRowCount()==0)
			return voucherid;
		return voucherdm.getItemValue(0, "serialnum");
	}

	/**
	 * -1 means no transaction, in which case messages are only printed.
	 */
	int transactionid = -1;

	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}


	void appendTranscationmsg(String msg){
		// Messages always go to standard output, whether or not a transaction is set.
		System.out.println(msg);
		if(transactionid<0 )return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid,msg );
	}
}
