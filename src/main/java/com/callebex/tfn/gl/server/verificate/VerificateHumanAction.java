/*
 * Performs manual reconciliation of the rows the client selected, inside one transaction.
 * VerificateService.onHumanCheck validates both models first. A single verification number is then
 * drawn and shared by every row in both models, and each row is booked with its full current value
 * plus a business verification entry. An error at any step rolls back all updates and returns the
 * message to the client.
 */
package com.callebex.tfn.gl.server.verificate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VerificateHumanAction extends ServerAction{

	Category logger = Category.getInstance(VerificateHumanAction.class);
	private final static String action_name  = "GL:往来核销手工处理";
	
	public VerificateHumanAction(){
		super(action_name);   
	}

	/**
	 * 往来核销手工处理
	 */
	@Override
	public int process(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String tablename,
			ServerEvent svrevent) throws Exception { 
		// Command 1 is the verification type, and commands 2 and 3 are the two selected-row
		// models. There is no rule model here, unlike the automatic action.
		String verifitype = ((StringCommand)req.commandAt(1)).getString();
		DataCommand dc1 = (DataCommand)req.commandAt(2);
		DataCommand dc2 = (DataCommand)req.commandAt(3); 
		DBTableModel sumdm = dc1.getDbmodel();
		DBTableModel veridm = dc2.getDbmodel();
		String accountsetid = userinfo.getAccountsetid();
		String operatedate = userinfo.getOperatedate();
		try{ 
			//1. 核销表(期初余额) 、 过账凭证的核销处理 
			VerificateService.onHumanCheck(con, sumdm, veridm,  verifitype, accountsetid);
			// The number is drawn once, so both models' rows end up under the same verification
			// number.
			String verifinum = VerificateService.getVerificateNum(con,accountsetid,userinfo);//核销号
			onVerificate(con, sumdm, verifitype,verifinum,accountsetid,operatedate); //核销表、 期初余额的核销处理
			onVerificate(con, veridm, verifitype,verifinum,accountsetid,operatedate);  // 过账凭证的核销处理
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		}catch(Exception e){
			// The rollback also undoes the rows updated before the failing one.
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			return -1;
		}
	}
	
	/**
	 * 核销处理过程
	 */
	@SuppressWarnings("deprecation")
	private void onVerificate(Connection con,DBTableModel dbmodel, String verifitype,String verifinum,String accountsetid, String operatedate) throws Exception {
		String comefrom = "";
		String oriverinum = "";
		String verififlag = "";
		String tmpvalue = "";
		// The scale is recomputed on each call, using 2 decimals for amounts and the account set's
		// quantity scale when the type is "2".
		int scale = 2;
		if(verifitype.equals("2")){//数量核销的小数精度
			scale = Integer.parseInt(SysparamHelper.getQtyScale(con,accountsetid));
		}
		VerificateObject verobj = null;
		for(int row=0;row<dbmodel.getRowCount();row++){
			// The final argument is false here, while the automatic action passes true.
			verobj = VerificateSourceService.getVerificateObject(con,dbmodel,row, verifitype,scale,false);
			comefrom = verobj.getComefrom();
			verififlag = verobj.getVerififlag();
			// A fully verified row aborts the whole batch. The message names a voucher entry when
			// comefrom is "1" and an opening balance when it is "0", and any other comefrom value
			// passes through.
			if(verififlag.equals("2")){
				if(comefrom.equals("1")) throw new Exception("选中数据，已经核销完成，不能再次核销，凭证分录ID："+verobj.getSeqid());
				if(comefrom.equals("0")) throw new Exception("选中数据，已经核销完成，不能再次核销，期初余额ID："+verobj.getSeqid());
			} 
			oriverinum = verobj.getOriverinum();
			// The row's earlier verification number is combined with the new one rather than
			// replaced.
			oriverinum = VerificateService.buildVerificateNum(oriverinum, verifinum);  //拼核销号 
			tmpvalue = VerificateSourceService.onUpdateVerificate(con, dbmodel, row, verifitype,verobj.getOrivalue(), 
					verobj.getVerivalue(),verobj.getVerivalue2(),verobj.getThisvalue(),oriverinum,verobj.getSeqid() ,scale); //核销计算规则    
			VerificateService.addBusiVerificate(con,comefrom,verifitype, verobj.getThisvalue(), tmpvalue, verifinum, verobj.getSeqid(), verobj.getSourcedm(), 0,accountsetid,operatedate);
		} 
	}
}
