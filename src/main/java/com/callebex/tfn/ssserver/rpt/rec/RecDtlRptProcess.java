/*
 * Answers the accounts-receivable detail query. When the command matches, it selects rows from the
 * t_ss_recdtl_rpt_v view for the caller's account set and any conditions the client sent, ordered
 * by business date and then bill number. A successful reply is "+OK" followed by a data command
 * holding the rows; a failed one carries only the exception message.
 */
package com.callebex.tfn.ssserver.rpt.rec;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * 应收账款明细报表
 *
 */

public class RecDtlRptProcess extends SmartSTSaveProcessor {
	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		String cmd = req.getCommand();
		// Any other command adds nothing to the response and still returns 0.
		if ("SS.应收账款明细报表查询".equals(cmd)) {
			// The conditions come from the request's second command. This cast and the list lookup
			// run before the try, so a failure here leaves process by exception, with no rollback
			// and no error reply.
			ParamCommand pc = (ParamCommand) req.commandAt(1);
			int size = pc.getNvpairs().size();
			Connection con = null;
			try {
				con = getConnection();
				SqlSelect sc = new SqlSelect("t_ss_recdtl_rpt_v");
				sc.addSelectcolumn("busidate");
				sc.addSelectcolumn("billno");
				sc.addSelectcolumn("billtypes");
				sc.addSelectcolumn("exchange");
				
				sc.addSelectcolumn("customid");
				sc.addSelectcolumn("salerid");
				sc.addSelectcolumn("salername");
				sc.addSelectcolumn("fmid");
				sc.addSelectcolumn("fmname");
				sc.addSelectcolumn("customcode");
				sc.addSelectcolumn("customname");
				sc.addSelectcolumn("deptid");
				sc.addSelectcolumn("deptname");
				sc.addSelectcolumn("usestatus");
				
				sc.addSelectcolumn("money");
				sc.addSelectcolumn("curmoney");
				sc.addSelectcolumn("ordersmoney");
				sc.addSelectcolumn("curordersmoney");
				sc.addSelectcolumn("remmoney");
				sc.addSelectcolumn("curremmoney");
				
				sc.addSelectcolumn("invoiceid");
				sc.addSelectcolumn("voucherflag");
				sc.addSelectcolumn("voucherid");
				sc.addSelectcolumn("serialnum");
				sc.addSelectcolumn("credate");
				
				// The account-set condition is added first, so every returned row belongs to the
				// caller's account set. With zero name/value pairs it is the only condition.
				sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
				for (int i =0 ; i < size ; i++) {
					String value = pc.getNvpairs().get(i).getValue();
					sc.where.addSubcond(SqlWheresubcond.parse(value));
				}
				// Rows with the same busidate are ordered by billno.
				sc.orderAsc("busidate,billno");
				DBTableModel dm = SqlExecHelper.doSelect(con, sc);
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
				DataCommand dc = new DataCommand();
				if (dm != null) {
					dc.setDbmodel(dm);
					resp.addCommand(dc);
				}
				return 0;
			} catch (Exception e) {
				// On failure the transaction is rolled back and the message replaces "+OK". The
				// method still returns 0, so a caller tells success from failure only by the
				// reply's first command.
				if (con != null)
					con.rollback();
				e.printStackTrace();
				resp.addCommand(new StringCommand(e.getMessage()));
			} finally {
				if (con != null)
					con.close();
			}
		}
		return 0;
	}
}
