/*
 * Server action that wipes the chart of accounts for the caller's account set in one transaction.
 * It first locks and checks every account, and it aborts with an error naming the account if any
 * account has a cash account or a balance. It then blanks the account columns in t_busi_preaccount
 * and deletes accounts, account types, optionally analysis data, report data and reports, and it
 * clears the set's acctrade. Report files found on disk are only collected during the transaction
 * and are deleted after the commit. Any exception rolls back and answers "-Error:" with the
 * message; success answers "+OK".
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.nfn.utils.TfnParam;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.alsserver.alsimp.AnalysisImpHelp;
import com.callebex.tfn.rpt.server.report.ReportImpHelp;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;

public class AccountDelallAction extends ServerAction {
	Category logger = Category.getInstance(AccountDelallAction.class);
	private static final String action_name = "GL:删除全部科目";

	public AccountDelallAction() {
		super(action_name);
	
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent srvent)
			throws Exception {
		try{

			List<File> delfiles = new ArrayList<File>();
			SqlSelect select = new SqlSelect("t_gl_account");
			select.addSelectcolumn("*");
			select.where("accountsetid", userinfo.getAccountsetid());
			// Selecting for update locks the account rows while they are checked and then deleted.
			select.setForupdate(true);
			DBTableModel dm = SqlExecHelper.doSelect(con,select);
			String accountid = null;
			String accountcode = null;
			String accountname = null;
			for(int row = 0;row < dm.getRowCount();row ++)
			{
				accountid = dm.getItemValue(row, "accountid");
				accountcode = dm.getItemValue(row, "accountcode");
				accountname = dm.getItemValue(row, "accountname");
				//进行多个表的查询,
				onCheckAccount(con,accountid,accountcode,accountname);
			}
			//把生成凭证中的科目、科目id、科目名称清空
			
			SqlUpdate update = new SqlUpdate();
			update.table("t_busi_preaccount");
			// Clears the account id, code and name on every preaccount row of this account set.
			update.columnvalue("accountid", "", 0);
			update.columnvalue("accountcode", "",1);
			update.columnvalue("accountname", "", 1);
			update.where("accountsetid",userinfo.getAccountsetid());
			SqlapiFactory.getDefault().execUpdate(con, update);
			//删除科目及科目类别
			SqlDelete delete = new SqlDelete();
			delete.table = new SqlTable("t_gl_account");
			delete.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
			SqlapiFactory.getDefault().execDelete(con, delete);
			
			delete = new SqlDelete();
			delete.table = new SqlTable("t_gl_accounttype");
			delete.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
			SqlapiFactory.getDefault().execDelete(con, delete);
			//版本类型不为1时，同时删除分析数据
			if (TfnParam.getInstance().getVerionType() != 1)
			{
				AnalysisImpHelp aih = new AnalysisImpHelp();
				aih.onDeleteAnalysis(con,userinfo.getAccountsetid());
			}
			//将报表数据清空
			delete = new SqlDelete();
			delete.table = new SqlTable("t_report_data");
			delete.where("accountsetid", userinfo.getAccountsetid());
			SqlapiFactory.getDefault().execDelete(con, delete);
			// The same delete object is reused, so t_report is deleted with the same accountsetid
			// condition.
			delete.table = new SqlTable("t_report");
			SqlapiFactory.getDefault().execDelete(con, delete);
			//删除报表表单
			
			select = new SqlSelect("t_sys_accountset");
			select.addSelectcolumn("acctrade");
			select.where("accountsetid", userinfo.getAccountsetid());
			dm = SqlExecHelper.doSelect(con,select);
			if (dm != null && dm.getRowCount() > 0)
			{
				String acctrade = dm.getItemValue(0, "acctrade");
				ReportImpHelp rpthelp = new ReportImpHelp(acctrade);
				String pacname = rpthelp.getPacName(acctrade);
				List<String> rptlis = rpthelp.getRptList(pacname);
				if (rptlis != null && rptlis.size() > 0)
				{
					File classdir = CurrentappHelper.getClassesdir();
					File targetfile=null;
					for(int i = 0 ; i < rptlis.size() ; i ++)
					{
						// Files sit under the classes directory at
						// report/<accountsetid>/<name>.rpt, so a report named X in set 5 maps to
						// report/5/X.rpt. Missing or non-regular files are skipped.
						targetfile = new File(classdir ,"report/"+userinfo.getAccountsetid() + "/" + rptlis.get(i)+".rpt");
						if(targetfile.isFile() && targetfile.exists())
						{
							delfiles.add(targetfile);
						}
					}
				}
			}
			update = new SqlUpdate();
			update.table = new SqlTable("t_sys_accountset");
			update.columnvalue("acctrade", "", 1);
			update.where("accountsetid", userinfo.getAccountsetid());
			SqlapiFactory.getDefault().execUpdate(con, update);
			
			// Files are deleted only after the commit, so a rollback leaves them on disk alongside
			// the restored rows.
			con.commit();
			for(File f : delfiles)
			{
				f.delete();
			}
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		}catch(Exception e){
			// Undoes every update and delete made earlier in this call.
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
	
		return -1;
	}
	
	/**
	 * 检查科目是否已生成出纳账户或科目余额
	 * @param con
	 * @param accountid    :科目对应的ID
	 * @param accountcode  ： 科目编码
	 * @param accountname ： 科目名称
	 * @throws Exception
	 */
	private void onCheckAccount(Connection con,String accountid,String accountcode,String accountname)throws Exception
	{
		// Both lookups lock the matching rows; any cash account or balance row for this account id
		// makes the bulk delete fail with a message naming the code and name.
		SqlSelect select = new SqlSelect("t_cm_cashacc");
		select.addSelectcolumn("*");
		select.where("accountid", accountid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if (dm != null && dm.getRowCount() > 0)
		{
			throw new Exception("科目（" + accountcode + "-" + accountname + "）已经生成出纳账户，不能执行全部删除！");
		}
		
		select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("*");
		select.where("accountid", accountid);
		select.setForupdate(true);
		dm = SqlExecHelper.doSelect(con,select);
		if (dm != null && dm.getRowCount() > 0)
		{
			throw new Exception("科目（" + accountcode + "-" + accountname + "）已经生成科目余额，不能执行全部删除！");
		}
	}
}
