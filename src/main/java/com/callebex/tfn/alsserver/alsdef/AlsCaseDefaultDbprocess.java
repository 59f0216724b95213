/*
 * Server-side request handler that dispatches three commands on analysis case definitions, each
 * running on its own connection and transaction. Saving compares each modified row with its stored
 * report id and, when the id changed, deletes report columns and blanks genlogic values before
 * saving the table. Restoring defaults deletes the account set's analysis setup and imports it
 * again from the account set's acctrade. Querying returns the account set's cases, first inserting
 * two default rows when none exist. Each handler commits and answers "+OK" on success, or rolls
 * back and answers "-Error:" with the exception message.
 */
package com.callebex.tfn.alsserver.alsdef;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.alsserver.alsimp.AnalysisImpHelp;

import java.sql.Connection;

public class AlsCaseDefaultDbprocess extends RequestProcessorAdapter{

	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		
		// Unrecognized commands add nothing to resp, and 0 is returned in every case.
		if(cmd.equals("ALS:保存报表分析定义"))
			onSaveAls(userinfo,req,resp);
		else if(cmd.equals("ALS:报表定义恢复缺省"))
			onAlsDefault(userinfo,req,resp);
		else if(cmd.equals("ALS:查询报表分析定义"))
			onQueryAls(userinfo,req,resp);
		return 0;
	}
	
	/**
	 * 保存报表分析方案数据
	 * @param userinfo TUserinfo
	 * @param req ClientRequest
	 * @param resp ServerResponse
	 * @throws Exception
	 */
	private void onSaveAls(TUserinfo userinfo,ClientRequest req,
			ServerResponse resp) throws Exception {
		
		// The cast happens before the try, so a second command that is not a DataCommand throws
		// out of process instead of producing an "-Error:" response.
		DataCommand dc = (DataCommand) req.commandAt(1);
		
		DBTableModel dm = dc.getDbmodel();
		
		Connection con = null;
		try {
			con = this.getConnection();
			
			// 保存方案之前判断传入dbmodel是否存在修改的方案
			int rc = dm.getRowCount();
			for(int i=0; i<rc; i++){
				
				// 只判断修改的数据（状态2）
				if(dm.getdbStatus(i)!=DBTableModel.STATUS_MODIFIED)
					continue;
				
				String alsid = dm.getItemValue(i, "alsid");
				String reportid = dm.getItemValue(i, "reportid");
				
				// Stays "" when no stored row exists for alsid, so any non-empty incoming reportid
				// counts as changed, and so does a null one.
				String db_reportid = "";
				SqlSelect select = new SqlSelect("t_als_case_def");
				select.addSelectcolumn("*");
				select.where("alsid", alsid);
				// The row is read for update on the same connection whose later deletes and save
				// are committed together.
				select.setForupdate(true);
				DBTableModel alsdm = SqlExecHelper.doSelect(con, select);
				// 查找表内已保存的报表号
				if(alsdm!=null&&alsdm.getRowCount()>0){
					db_reportid = alsdm.getItemValue(0, "reportid");
				}
				
				// 判断前台传入的数据是否与表内的数据不同，不相同则需要删除现有的报表定义和方案定义
				if(!db_reportid.equals(reportid)){
					// 删除已定义的报表
					SqlDelete sqldel = new SqlDelete();
					// Example: if stored reportid R1 is replaced by R2, the R1 report columns in
					// the user's account set are deleted, this case's genlogic values are blanked,
					// and genlogic is blanked in the norm and dupont items across the whole
					// account set.
					sqldel.table("t_als_report_col");
					sqldel.where("accountsetid", userinfo.getAccountsetid());
					sqldel.where("reportid", db_reportid);
					
					SqlapiFactory.getDefault().execDelete(con, sqldel);
					
					// 清除方案的勾稽关系
					SqlUpdate sqlupd = new SqlUpdate();
					sqlupd.table("t_als_case_item");
					sqlupd.columnvalue("genlogic", "", 1);
					sqlupd.where("alsid", alsid);
					SqlapiFactory.getDefault().execUpdate(con, sqlupd);
					
					// 清除norm
					sqlupd = new SqlUpdate();
					sqlupd.table("t_als_norm_item");
					sqlupd.columnvalue("genlogic", "", 1);
					sqlupd.where("accountsetid", userinfo.getAccountsetid());
					SqlapiFactory.getDefault().execUpdate(con, sqlupd);
					
					// 清除dupont
					sqlupd = new SqlUpdate();
					sqlupd.table("t_als_dupont_item");
					sqlupd.columnvalue("genlogic", "", 1);
					sqlupd.where("accountsetid", userinfo.getAccountsetid());
					SqlapiFactory.getDefault().execUpdate(con, sqlupd);
				}
			}
			
			// dbmodel保存
			SqlExecHelper.doSave(con, dm, "t_als_case_def",null);
			
			// 提交事务
			con.commit();
			
			// 返回正确OK命令
			resp.addCommand(new StringCommand("+OK"));
			
		} catch (Exception e) {
			// A failure anywhere in the loop or the save rolls back every delete, update and save
			// made on this connection.
			if (con != null)
				con.rollback();
			logger.error(e);
			// 返回错误
			resp.addCommand(new StringCommand("-Error:"
					+ e.getMessage()));
		} finally {
			if (con != null)
				con.close();
		}
	}
	
	/**
	 * 根据方案缺省配置恢复缺省方案
	 * @param userinfo TUserinfo
	 * @param req ClientRequest
	 * @param resp ServerResponse
	 * @throws Exception
	 */
	private void onAlsDefault(TUserinfo userinfo,ClientRequest req,
			ServerResponse resp) throws Exception {
		// 获取当前选择的账套ID
		String accountsetid = userinfo.getAccountsetid();
		
		Connection con = null;
		
		try {
			con = this.getConnection();
			
			// 根据当前账套ID获取缺省发布模块字段
			SqlSelect select = new SqlSelect("t_sys_accountset");
			select.addSelectcolumn("*");
			select.where("accountsetid", accountsetid);
			select.setForupdate(true);
			DBTableModel setdm = SqlExecHelper.doSelect(con, select);
			// A missing account set or an empty acctrade is thrown as an exception, so the client
			// receives "-Error:" plus the message.
			if(setdm==null||setdm.getRowCount()==0)
				throw new Exception("没有找到账套信息！");
			String acctrade = setdm.getItemValue(0, "acctrade");
			if(acctrade==null||acctrade.length()==0)
				throw new Exception("没有缺省模版");
			
			AnalysisImpHelp aih = new AnalysisImpHelp();
			
			// 根据accountsetid重置现有方案和分析公式定义
			aih.onDeleteAnalysis(con, accountsetid);
			
			// 重新根据缺省发布字段分析科目表定义模块并根据结果创建
			aih.onImpAnalysis(con, acctrade, accountsetid);
			
			// 事务提交
			con.commit();
			
			// 正确返回OK
			resp.addCommand(new StringCommand("+OK"));
		} catch (Exception e) {
			if (con != null)
				con.rollback();
			logger.error(e);
			// 返回错误
			resp.addCommand(new StringCommand("-Error:"
					+ e.getMessage()));
		} finally {
			if (con != null)
				con.close();
		}
	
	}
	
	/**
	 * 查询方案数据
	 * @param userinfo TUserinfo
	 * @param req ClientRequest
	 * @param resp ServerResponse
	 * @throws Exception
	 */
	private void onQueryAls(TUserinfo userinfo,ClientRequest req,
			ServerResponse resp) throws Exception {
		String accountsetid = userinfo.getAccountsetid();
		Connection con = null;
		try {
			con = this.getConnection();
			
			// 查询方案数据
			SqlSelect select = new SqlSelect("t_als_case_def_v");
			select.addSelectcolumn("*");
			select.where("accountsetid", accountsetid);
			DBTableModel dm = SqlExecHelper.doSelect(con, select);
			
			// 判断是否没有找到，如果没有找到则新增初始方案给用户使用
			if(dm==null||dm.getRowCount()==0){
				// Two rows are inserted: 资产负债表分析 with anaflag "1" and 利润表分析 with anaflag "2", both
				// with sysflag and ytdflag set to "1".
				SqlInsert insert = new SqlInsert();
				insert.table = new SqlTable("t_als_case_def");
				insert.columnvalue("alsid", "t_als_case_def_seq", 3);
				insert.columnvalue("alsname", "资产负债表分析", 1);
				insert.columnvalue("sysflag", "1", 0);
				insert.columnvalue("anaflag", "1", 0);
				insert.columnvalue("accountsetid", accountsetid, 0);
				insert.columnvalue("ytdflag", "1", 0);
				SqlapiFactory.getDefault().execInsert(con, insert);
				
				insert = new SqlInsert();
				insert.table = new SqlTable("t_als_case_def");
				insert.columnvalue("alsid", "t_als_case_def_seq", 3);
				insert.columnvalue("alsname", "利润表分析", 1);
				insert.columnvalue("sysflag", "1", 0);
				insert.columnvalue("anaflag", "2", 0);
				insert.columnvalue("accountsetid", accountsetid, 0);
				insert.columnvalue("ytdflag", "1", 0);
				SqlapiFactory.getDefault().execInsert(con, insert);
				
				// The view is queried again so that the response carries the newly inserted rows
				// in the form the view returns them.
				select = new SqlSelect("t_als_case_def_v");
				select.addSelectcolumn("*");
				select.where("accountsetid", accountsetid);
				dm = SqlExecHelper.doSelect(con, select);
			}
			
			// Commits even when nothing was inserted, which makes any default rows permanent
			// before they are returned.
			con.commit();
			
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			// 返回正确OK命令
			resp.addCommand(new StringCommand("+OK"));
			// On success the response holds "+OK" followed by the model; on error it holds only
			// the "-Error:" string.
			resp.addCommand(dc);
		} catch (Exception e) {
			if (con != null)
				con.rollback();
			logger.error(e);
			// 返回错误
			resp.addCommand(new StringCommand("-Error:"
					+ e.getMessage()));
		} finally {
			if (con != null)
				con.close();
		}
	}
}
