/*
 * Creates one lot record on request and returns its new id. It reads lot number, production date,
 * expiry date, goods id and factory name from the request's parameter command, and takes the next
 * lotid from a sequence. It then inserts a t_busi_lot row stamped with the user's operate date,
 * operator id and account set, commits, and replies "+OK" followed by a parameter command echoing
 * lotid, lotno and both dates. On any exception it rolls back and replies "-Error:" with the
 * message instead. The connection is closed in every case, and the superclass's process result is
 * returned after either outcome.
 */
package com.callebex.tfn.baseserver.lotno;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

import org.apache.log4j.Category;

public class LotAutoGenProcessor extends RequestProcessorAdapter {
	Category logger1 = Category.getInstance(LotAutoGenProcessor.class);

	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		StringCommand sc = (StringCommand)req.commandAt(0);
		// Any other first command returns -1 before the response or database is touched.
		if(!sc.getString().equals("BASE:自动生成批号"))
			return -1;
		
		ParamCommand pc = (ParamCommand)req.commandAt(1);
		String lotno = pc.getValue("lotno");
		String prodate = pc.getValue("prodate");
		String invaliddate = pc.getValue("invaliddate");
		String goodsid = pc.getValue("goodsid");
		String factoryname = pc.getValue("factoryname");

		Connection con = null;
		String lotid ="";
		try {
			con = getConnection();
			// The id is drawn on the same connection that performs the insert, so the id in the
			// reply is exactly the key written to t_busi_lot.
			lotid = SequenceService.getSequence(con,"t_busi_lot_seq","t_busi_lot","lotid");
			SqlInsert si = new SqlInsert();
			si.table("t_busi_lot");
			si.addColumnvalue(new SqlInsertColumnvalue("lotid",lotid,3));
			si.addColumnvalue(new SqlInsertColumnvalue("lotno",lotno,1));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsid",goodsid,0));
			si.addColumnvalue(new SqlInsertColumnvalue("credate",userinfo.getOperatedate(),2));//录入日期
			si.addColumnvalue(new SqlInsertColumnvalue("inputmanid",userinfo.getOperatorid(),0));
			si.addColumnvalue(new SqlInsertColumnvalue("factoryname",factoryname,1));
			si.addColumnvalue(new SqlInsertColumnvalue("prodate",prodate,2));//生产日期
			si.addColumnvalue(new SqlInsertColumnvalue("invaliddate",invaliddate,2));//失效日期
			// The memo column is always written as an empty string; no request field feeds it.
			si.addColumnvalue(new SqlInsertColumnvalue("lotmemo","",1));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(),0));
			
			SqlapiFactory.getDefault().execInsert(con, si);
			// The reply commands are added only after the commit succeeds, so a client that sees
			// "+OK" can rely on the row being stored.
			con.commit();
			
			ParamCommand lotpc = new ParamCommand();
			lotpc.addParam("lotid", lotid);
			lotpc.addParam("lotno", lotno);
			lotpc.addParam("invaliddate", invaliddate);
			lotpc.addParam("prodate", prodate);
			
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(lotpc);
		} catch (Exception e) {
			// con is still null when getConnection itself throws, and the null check then skips
			// rollback and close.
			if (con != null)
				con.rollback();
			logger1.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			e.printStackTrace();
		}finally {
			if (con != null)
				con.close();
		}
		
		// Reached after both success and failure, so the value returned is the superclass's, not a
		// status chosen here.
		return super.process(userinfo, req, resp);
	}

}
