/*
 * Runs the general-ledger automatic transfer: for the current accounting period it walks the
 * transfer templates in "transferorder" order and builds and saves one voucher per template.
 * Templates out of the period range, disabled, without entries, failing validation or already
 * posted for the period are skipped with a progress message. For each remaining template,
 * genVoucher prepares the master and entry models, then getVoucherentry fills the entries through
 * the helper utilities, then the voucher is saved, the template's last-transfer date is updated,
 * its id is added to succdm and the work is committed. Progress messages are printed and, when a
 * transaction id is set, also sent to TransactionManager.
 */
package com.callebex.tfn.gl.server.transfertemplate.proc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherEntryDbmodel;
import com.callebex.tfn.gl.client.voucher.gen.VoucherGenHelper;
import com.callebex.tfn.gl.server.transfertemplate.service.TransferTemplateService;
import com.callebex.tfn.gl.server.transfertemplate.util.OutValueObject;
import com.callebex.tfn.gl.server.transfertemplate.util.TransferAuxUtil;
import com.callebex.tfn.gl.server.transfertemplate.util.TransferCheckUtil;
import com.callebex.tfn.gl.server.transfertemplate.util.TransferCompleteUtil;
import com.callebex.tfn.gl.server.transfertemplate.util.TransferEntryUtil;
import com.callebex.tfn.gl.server.transfertemplate.util.TransferFuncUtil;
import com.callebex.tfn.gl.server.transfertemplate.util.TransferInnUtil;
import com.callebex.tfn.gl.server.transfertemplate.util.TransferOutUtil;
import com.callebex.tfn.gl.server.voucherhelper.gen.GenVoucherProc;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveResult;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.PeriodService;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

public class TransfertemplateProc {
	Category logger = Category.getInstance(TransfertemplateProc.class);
	/**
	 * Voucher master and entry models for the template being processed; genVoucher replaces them
	 * and reset clears them after each save.
	 */
	DBTableModel vouchermdm = null;
	DBTableModel voucherddm = null;
	/**
	 * Set when a run stops on an incomplete voucher or on an exception; callers read it through
	 * isIserr.
	 */
	boolean iserr = false;
	/**
	 * One "seqid" row per template whose voucher was saved and committed.
	 */
	DBTableModel succdm = null;
	String transferid = "";
	
	/**
	 * Helper utilities, created anew on every onTransfer call and passed between each other inside
	 * getVoucherentry.
	 */
	TransferAuxUtil auxutil=null;
	TransferFuncUtil funcutil=null;
	TransferCompleteUtil comutil=null;
	TransferOutUtil oututil=null;
	TransferInnUtil innutil=null;
	TransferEntryUtil entryutil=null;
	TransferCheckUtil checkutil=null;
	
	/**
	 * Both are read from row 0 of the condition model; dcparam goes to the out-side calculation,
	 * and credate goes to entry generation.
	 */
	String dcparam= null;
	String credate=null;

	/**
	 * The closed-period check throws before the try block, so that failure reaches the caller and
	 * is not turned into iserr.
	 */
	@SuppressWarnings("static-access")
	public void onTransfer(Connection con,DBTableModel conddm,DBTableModel transdm,TUserinfo userinfo)throws Exception{
		appendTranscationmsg("检查会计期间");
		boolean ischeckout = PeriodService.onCheckOut(con, userinfo.getAccyear(), userinfo.getAccmonth(), userinfo.getAccountsetid());
		if(ischeckout)
			 throw new Exception("期间："+userinfo.getAccyear()+"-"+userinfo.getAccmonth()+" 已经结账，不能执行自动转账");

		
		iserr =false;
		try{
			auxutil = new TransferAuxUtil();
			funcutil = new TransferFuncUtil();
			comutil = new TransferCompleteUtil();
			oututil = new TransferOutUtil();
			innutil= new TransferInnUtil();
			entryutil = new TransferEntryUtil();
			checkutil = new TransferCheckUtil();
			
			dcparam = conddm.getItemValue(0, "directionmode");
			credate = conddm.getItemValue(0, "credate");

			this.succdm= getSuccDm();
			
			appendTranscationmsg("读取转账模版");
			transdm.sort("transferorder:asc");
			String transfername="";
			DBTableModel transdtldm=null;
			for(int row=0;row<transdm.getRowCount();row++){
				transfername = transdm.getItemValue(row, "transfername");
				appendTranscationmsg("开始执行转账模版："+transfername);
				// Each skip uses continue, so one template's problem does not stop the others.
				int result = TransferTemplateService.checkPeriodRange(userinfo, transdm, row);
				if(result!=0){
					appendTranscationmsg("转账模版："+transfername+" 不在执行期间范围内，跳过！");
					continue;
				}
				
				transferid = transdm.getItemValue(row, "transferid");
				int sr = checkutil.isTransferUsestatus(con, transferid);
				if(sr!=0){
					appendTranscationmsg("转账模版："+transfername+" 已经禁用，跳过！");
					continue;
				}
				
				transdtldm = TransferTemplateService.getTransferEntry(con, transferid);
				if(transdtldm==null||transdtldm.getRowCount()==0){
					appendTranscationmsg("转账模版："+transfername+" 没有设置分录，跳过！");
					continue;
				}
				
				// A validation exception skips only this template. Exceptions from later steps
				// fall to the outer catch and end the whole run.
				try{
					checkutil.onCheckTransfer(con, transdtldm,false);	
				}catch(Exception e){
					appendTranscationmsg("转账模版："+transfername+"检查失败  "+e.getMessage()+"，跳过！");
					continue;
				}
				
				// A non-empty serial number means a voucher already exists for this template and
				// period, which prevents posting twice.
				String serialnum = checkutil.isRepeatTransfer(con, transferid, userinfo.getAccyear(), userinfo.getAccmonth(), userinfo.getAccountsetid());
				if(serialnum!=null&&serialnum.length()>0){
					appendTranscationmsg("转账模版："+transfername+" 期间："+userinfo.getAccyear()+"-"+userinfo.getAccmonth()+"已经生成过凭证：  "+serialnum+"，跳过！");
					continue;
				}
				
				this.genVoucher(transdm,row,conddm,userinfo,transferid);
				
				int r = this.getVoucherentry(con, transdtldm, userinfo);
				if(r!=0){
					// -2 means both the out and in models ended up empty. Any other non-zero
					// result sets iserr and returns at once, so no later template runs.
					if(r==-2){
						appendTranscationmsg("转账模版："+transfername+" 没有分录生成，跳过！");
						continue;
					}else{
						appendTranscationmsg("转账模版："+transfername+" 自动结转凭证不完整，请手工调整！");
						iserr = true;
						return;
					}
					
				}
				
				VoucherSaveResult saveresult = GenVoucherProc.saveVoucher(con, vouchermdm, voucherddm, userinfo,true);
				ResultCommand rc = saveresult.getMasterResult();
			    // The saved voucher number is taken from the first line of the master save result,
			    // at the position of the "serialnum" column.
			    int indx = vouchermdm.getColumnindex("serialnum");
			    String voucherno = (String)rc.getLineresult(0).elementAt(indx);
			    
			    appendTranscationmsg("生成凭证 ："+voucherno);
			    
			    String msg = saveresult.getWarnmessage();
			    if(msg.length()>0){
			    	appendTranscationmsg("凭证 ："+voucherno+" 警告："+msg);
			    }
			    
			    // The voucher models are cleared before the date update. succdm and transferid are
			    // kept.
			    reset();
			    
			    updateDate(con,userinfo.getOperatedate(),transferid);
			    
			    int nr = this.succdm.getRowCount();
			    this.succdm.appendRow();
			    succdm.setItemValue(nr, "seqid", transferid);
			    // The commit runs once per template, so templates finished earlier stay committed.
			    // The rollback in the catch affects only work done since the last commit.
			    con.commit();
			}
			appendTranscationmsg("自动转账完成");
		}catch(Exception e){
			con.rollback();
			appendTranscationmsg("自动转账失败："+e.getMessage());
			iserr = true;
			logger.error(e);
		}
		
	}
	
	private void genVoucher(DBTableModel transdm,int row,DBTableModel conddm,TUserinfo userinfo,String transferid)throws Exception{
		// The master model uses the condition model's "credate" and the template row's voucher
		// type. It is marked with "internalind" 3, and "voucheroriginid" links it to the template.
		vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(conddm.getItemValue(0, "credate"),transdm.getItemValue(row, "vouchertypeid"), userinfo);
		vouchermdm.setItemValue(0, "internalind", "3");
		vouchermdm.setItemValue(0, "voucheroriginid", transferid);		
		voucherddm = new VoucherEntryDbmodel();
	}
	
	private int getVoucherentry(Connection con,DBTableModel transdtldm,TUserinfo userinfo)throws Exception{
		
		
		// The account map is shared by the out and in passes and the entry generation, and it is
		// cleared before returning.
		HashMap<String,TAccountInfo> accmap = new HashMap<String,TAccountInfo>(); 
		
		DBTableModel outdm = comutil.getCompleteTransDbmodel(con, transdtldm, auxutil, funcutil, userinfo, "out",accmap);
		
		DBTableModel inndm = comutil.getCompleteTransDbmodel(con, transdtldm, auxutil, funcutil, userinfo, "inn",accmap);
		
		// The out side is computed first, because the in-side pass needs outdm and the
		// OutValueObject produced here.
		OutValueObject ovo = oututil.onTransOutTemplate(con, outdm, accmap, userinfo, dcparam,funcutil);
		
		innutil.onTransInnTemplate(con, inndm, accmap, userinfo, outdm, ovo,funcutil);
		
		// The emptiness check below uses the merged in-model, not the one built just above.
		inndm = innutil.onMegerInndm(con, inndm, userinfo.getAccountsetid());
		
		if(outdm.getRowCount()==0&&inndm.getRowCount()==0)
			return -2;
		
		 // Entry lines are written into this.voucherddm, and the status returned here is passed
		 // back to onTransfer.
		 int haserr = entryutil.genVoucherentry(con, this.voucherddm, transdtldm, outdm, inndm, accmap, credate, userinfo);
		 
		 accmap.clear();
		 return haserr;
	}
	
	private void reset(){
		vouchermdm.clearAll();
		voucherddm.clearAll();
	}
	
	/**
	 * Builds an empty one-column model for recording successful template ids.
	 */
	private DBTableModel getSuccDm(){
		
		Vector<DBColumnDisplayInfo> vec = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid", "number");				
		vec.add(col);
		
		return new DBTableModel(vec);
	}
	
	 
	private void updateDate(Connection con,String date,String transferid)throws Exception{
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_gl_transfertemplate");
		// Stores the operator's operate date in "lastransmonth" for this template only.
		update.addColumnvalue(new SqlUpdateColumnvalue("lastransmonth",date,2));
		update.where("transferid", transferid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	
	//自动转账生成凭证进度
	int transactionid = -1;
	
	public int getTransactionid() {
		return transactionid;
	}
	
	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
	
	void appendTranscationmsg(String msg) {
		System.out.println(msg);
		// With the default transaction id of -1, messages go only to standard output.
		if (transactionid < 0)
			return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
	
	
	public DBTableModel getVouchermdm() {
		return vouchermdm;
	}
	public DBTableModel getVoucherddm() {
		return voucherddm;
	}
	public boolean isIserr() {
		return iserr;
	}
	
	public DBTableModel getSuccdm() {
		return succdm;
	}

	public String getTransferid() {
		return transferid;
	}
}
