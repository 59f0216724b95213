/*
 * Saves system parameters for the user's account set in one transaction. Command 1 carries a table
 * of paramcode/paramvalue rows, and command 2 a parameter command naming codes to delete. Each row
 * is first passed to onCheck, which can veto it. It then updates the existing t_sys_param row, or
 * inserts a new one built from the matching line of the bundled defaults file. The listed
 * deletions run afterwards, then a single commit and "+OK". Any exception rolls back every row and
 * deletion and replies "-Error:" with -1.
 */
package com.callebex.tfn.baseserver.sysparam;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.base.systemop.sysparam.DefaultSysparam;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;

public class SysparamSaveDbprocess extends RequestProcessorAdapter {

	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		if (!cmd.equals("smart:系统参数保存"))
			return -1;

		return onSaveParam(userinfo, req, resp);
	}

	private int onSaveParam(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		DataCommand dc = (DataCommand) req.commandAt(1);
		DBTableModel dbmodel = dc.getDbmodel();
		ParamCommand pc = (ParamCommand) req.commandAt(2);
		String accountsetid = userinfo.getAccountsetid();
		Connection con = null;
		try {
			con = getConnection();
			int row = 0;
			SqlUpdate update = null;
			String paramcode = null;
			String paramvalue = null;           
			// Because nothing is committed until the end, a row vetoed by onCheck also discards
			// the rows saved before it.
			for (row = 0; row < dbmodel.getRowCount(); row++) {
				paramcode = dbmodel.getItemValue(row, "paramcode");
				paramvalue = dbmodel.getItemValue(row, "paramvalue");
				onCheck(con, paramcode, accountsetid);
				SqlSelect select = new SqlSelect("t_sys_param");
				select.addSelectcolumn("*");
				select.where("paramcode",paramcode);
				select.where("accountsetid",accountsetid);
				DBTableModel dm = SqlExecHelper.doSelect(con,select);
				// With no row for this code and account set, a row is built from the defaults
				// file. It takes the submitted paramvalue, or the file's default when none is given.
				if(dm==null||dm.getRowCount()==0){
					// 参数不存在时按默认参数文件插入，首行为表头
					InputStream in = DefaultSysparam.class.getResourceAsStream("data/sysparam.txt");
					BufferedReader rd = new BufferedReader(new InputStreamReader(in,"GBK"));
					try {
					// The first line is read before the loop so that it never reaches the parsing
					// below.
					String line = rd.readLine();
					String serialnum,modulename,filecode,paramname,defaultvalue,paramtypes,editcomp,parammemo;
					while((line=rd.readLine())!=null){
						String[] fields = line.split("\t");
						// Lines with fewer than eight tab-separated fields are skipped; fields
						// beyond the eighth are ignored.
						if(fields!=null&&fields.length>=8){
							serialnum = fields[0];
							modulename = fields[1];
							filecode = fields[2];
							paramname = fields[3];
							defaultvalue = fields[4];
							paramtypes = fields[5];
							editcomp = fields[6];
							parammemo = fields[7];
							// Only the first matching line is used. If no line matches, nothing is
							// inserted, and the submitted value is dropped without an error.
							if(filecode.equals(paramcode)){
								SqlInsert insert = new SqlInsert();
								insert.table = new SqlTable("t_sys_param");
								insert.columnvalue("paramid","t_sys_param_seq",3);
								insert.columnvalue("paramcode",paramcode,1);
								insert.columnvalue("paramvalue",paramvalue==null||paramvalue.length()==0?defaultvalue:paramvalue,1);
								insert.columnvalue("serialnum",serialnum,1);
								insert.columnvalue("modulename",modulename,1);
								insert.columnvalue("paramtypes",paramtypes,1);
								insert.columnvalue("editcomp",editcomp,1);
								insert.columnvalue("parammemo",parammemo,1);
								insert.columnvalue("paramname",paramname,1);
								insert.columnvalue("accountsetid",accountsetid,0);
								SqlapiFactory.getDefault().execInsert(con,insert);
								break;
							}
						}
					}
					} finally {
						// The reader is closed even when the insert throws, before the exception
						// reaches the rollback below.
						rd.close();
					}
				}else{
					update = new SqlUpdate();
					update.table = new SqlTable("t_sys_param");
					update.columnvalue("paramvalue", paramvalue,
							1);
					// The existing row keeps its descriptive columns from the defaults file; only
					// paramvalue changes.
					update.where("paramcode", "=", paramcode, 1);
					update.where("accountsetid", accountsetid);
					SqlapiFactory.getDefault().execUpdate(con, update);
				}
			}
			SqlDelete delete = null;
			// Keys are expected as pc_0 to pc_{n-1}, where n is the pair count. For example, pairs
			// pc_0=CM.01 and pc_1=GL.02 delete both codes for this account set. Deletions run
			// after the saves, so a code that is both saved and listed here ends up deleted.
			for (int i = 0; i < pc.getNvpairs().size(); i++) {
				paramcode = pc.getValue("pc_" + i);
				delete = new SqlDelete();
				delete.table = new SqlTable("t_sys_param");
				delete.where("paramcode", "=", paramcode, 1);
				delete.where("accountsetid", accountsetid);
				SqlapiFactory.getDefault().execDelete(con, delete);
			}
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			return 0;
		} catch (Exception e) {
			if (con != null)
				con.rollback();
			// logger is inherited from the processor base class, unlike the error text, which goes
			// back to the client.
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		} finally {
			if (con != null)
				con.close();
		}

	}

	/**
	 * Only CM.01 and CM.02 trigger a check; every other code, including the four empty branches,
	 * passes unchecked.
	 */
	private void onCheck(Connection con, String paramcode, String accountsetid)
			throws Exception {
		//增加系统参数检查
		if (paramcode.equals("GL.01")) {
		} else if (paramcode.equals("GL.02")) {
		} else if (paramcode.equals("FA.01")) {
		} else if (paramcode.equals("FA.02")) {
		} else if (paramcode.equals("CM.01")) { // 出纳启用期间
			onCheckCM(con, accountsetid);
		} else if (paramcode.equals("CM.02")) {
			onCheckCM(con, accountsetid);
		}
	}

	/**
	 * The account set row is read with FOR UPDATE, so its lock lasts until this save commits or
	 * rolls back. A value of "1" in cmcheckout rejects the change. An account set with no row
	 * passes the check.
	 */
	private void onCheckCM(Connection con, String accountsetid) throws Exception {		
		SqlSelect select = new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("cmcheckout");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));		
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if(dm!=null&&dm.getRowCount()>0){
			String cmcheckout = dm.getItemValue(0,"cmcheckout");
			if(cmcheckout.equals("1"))
				throw new Exception("出纳管理已经期初结账，不能修改启用期间！");
		}
	}

}
