/*
 * Manual pairing of bank journal rows with bank statement rows. The client sends a journal model
 * and a statement model and marks the chosen rows with verififlag "1". One verification number is
 * issued, and each marked row is checked against its locked database row before the flag and that
 * number are written to it. A row missing from the database or already verified there throws,
 * which stops the remaining updates. The response is "+OK" followed by the issued number.
 */
package com.callebex.tfn.cmserver.reconce;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

// 出纳系统银行手工对账处理
public class ReconceHumanDbprocess extends SmartBaseProcessor {

	protected String getSmartCommand() {
		return "CM:出纳银行手工对账处理";
	}

	protected void onProcess(Connection con,	TUserinfo userinfo,	ClientRequest req, ServerResponse resp) throws Exception {

		DataCommand dc1 = (DataCommand) req.commandAt(1);//银行日记账数据表
		DataCommand dc2 = (DataCommand) req.commandAt(2);//银行对账账数据表

		DBTableModel journalmodel = dc1.getDbmodel();
		DBTableModel statsmodel = dc2.getDbmodel();

		//获取业务单据核销号
		String verifinum = ReconceService.getVerifinum(con, userinfo.getOperatedate(), userinfo.getAccountsetid());

		onUpdateHumanVerifi(con,journalmodel,"1",verifinum);
		onUpdateHumanVerifi(con,statsmodel,"2",verifinum);

		//向resp返回数据
		resp.addCommand(new StringCommand("+OK"));
		resp.addCommand(new StringCommand(verifinum));
	}

	private void onUpdateHumanVerifi(Connection con,DBTableModel dbmodel,String busitype,String verifinum) throws Exception{

		String seqid = "";
		String verififlag = "";
		for(int row=0;row<dbmodel.getRowCount();row++){
			verififlag = dbmodel.getItemValue(row,"verififlag");
			// Only rows the client marked are processed; the flag here comes from the client, not
			// from the database.
			if(!verififlag.equals("1"))
				continue;
			if(busitype.equals("1"))
				seqid = dbmodel.getItemValue(row,"journalid");
			else if(busitype.equals("2"))
				seqid = dbmodel.getItemValue(row,"statsid");
			//获取数据库中主键对应的记录信息
			DBTableModel reconcemodel = getReconceDbmodel(con,seqid,busitype);
			if(reconcemodel==null||reconcemodel.getRowCount()==0){
				if(busitype.equals("1"))
					throw new Exception("没有找到对应业务单据,银行日记账ID:"+seqid);
				else if(busitype.equals("2"))
					throw new Exception("没有找到对应业务单据,银行对账账ID:"+seqid);
			}
			// The database flag is checked, so rows verified by another request since the client
			// loaded them are rejected.
			verififlag = reconcemodel.getItemValue(0,"verififlag");
			if(verififlag.equals("1")){
				if(busitype.equals("1"))
					throw new Exception("业务单据已经核销,银行日记账ID:"+seqid);
				else if(busitype.equals("2"))
					throw new Exception("业务单据已经核销,银行对账账ID:"+seqid);
			}
			//更新核销标志
			ReconceService.onUpdateVerifi(con,verifinum,seqid,busitype);
		}

	}

	/**
	 * Type "1" reads the journal table by journalid, type "2" the statement table by statsid,
	 * selecting the whole row with a row lock held until the transaction ends.
	 */
	private DBTableModel getReconceDbmodel(Connection con,String seqid,String busitype) throws Exception{
		SqlSelect select = null;
		if(busitype.equals("1")){
			select = new SqlSelect("t_cm_journal");
			select.where("journalid", seqid);
		}
		else if(busitype.equals("2")){
			select = new SqlSelect("t_cm_stats");
			select.where("statsid", seqid);
		}
		select.addSelectcolumn("*");
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con, select);
	}

}
