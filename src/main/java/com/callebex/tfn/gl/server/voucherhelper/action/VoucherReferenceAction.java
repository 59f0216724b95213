/*
 * Looks up voucher summary entries for one account set. key and accountsetid are read from the
 * request's second command, and every column of t_gl_voucherreference is selected for that account
 * set. A non-empty key narrows the rows to those whose summary or mnemonic code starts with it.
 * The reply is "+OK" followed by a data command holding the rows, or "-Error:" with the message
 * after a rollback.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VoucherReferenceAction extends ServerAction 
{
	Category logger = Category.getInstance(VoucherReferenceAction.class);
	
	private static final String action_name = "凭证.搜索摘要";
	
	public VoucherReferenceAction()
	{
		super(action_name);
	}
	
	public int process(Connection con , TUserinfo userinfo , 
			ClientRequest req , ServerResponse resp , String sqlalias ,
			ServerEvent svrevent)
	   	throws Exception
	{
		ParamCommand pcmd = (ParamCommand)req.commandAt(1);
		try
		{
			String key = pcmd.getValue("key");
			// Both prefix patterns below use this upper-cased key, so "ab" becomes the pattern
			// "AB%".
			key = key.toUpperCase();
			String accountsetid = pcmd.getValue("accountsetid");
			
			
			SqlSelect select = new SqlSelect("t_gl_voucherreference");
			select.addSelectcolumn("*");
			select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,1));
			// An empty key adds no text condition and returns every summary row of the account
			// set.
			if(key.length() > 0)
			{
				// The two OR conditions sit in one group, which is added as a single condition
				// next to the account-set filter, so a row must belong to the account set and
				// match either prefix.
				SqlwhereCondgroup sqlwheres = new SqlwhereCondgroup();
				//摘要
				SqlWheresubcond cond = new SqlWhereORsubcond("voucherreference","like",key+"%",1);
				sqlwheres.addCond(cond);
				//助记码
				cond = new SqlWhereORsubcond("referencecode","like",key+"%",1);
				sqlwheres.addCond(cond);
				
				select.where.addSubcond(sqlwheres);
			}
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			resp.addCommand(new StringCommand("+OK"));
			DataCommand dcmd = new DataCommand();
			resp.addCommand(dcmd);
			dcmd.setDbmodel(dm);
			
			con.commit();
		}
		catch(Exception e)
		{
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		
		// Returns 0 after an error as well, so the outcome shows only in the +OK or -Error line of
		// the response.
		return 0;
	}
}
