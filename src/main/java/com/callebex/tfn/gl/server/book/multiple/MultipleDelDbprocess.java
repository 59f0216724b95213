/*
 * Handles the "GL:删除多栏账方案" command, which deletes one multi-column ledger scheme. The masterid is
 * taken from command 1, and the scheme's header row must exist in t_gl_multiple_doc. The account,
 * auxiliary and foreign-currency detail rows are deleted first, then the header, and "+OK" is
 * returned.
 */
package com.callebex.tfn.gl.server.book.multiple;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class MultipleDelDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		return "GL:删除多栏账方案";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		// Throws ClassCastException if command 1 is not a StringCommand.
		String masterid = ((StringCommand) req.commandAt(1)).getString();		
		
		//检查方案是否存在
		SqlSelect select = new SqlSelect("t_gl_multiple_doc");
		select.addSelectcolumn("*");
		select.where("masterid",masterid);
		DBTableModel dbmodel = SqlExecHelper.doSelect(con, select);
		// Fails before any delete runs, so a missing scheme leaves the tables untouched.
		if(dbmodel == null || dbmodel.getRowCount() == 0){
			throw new Exception("没有找到对应方案，请刷新！");
		}
		
		/**
		 * 先删除ACCDTL,AUXDTL,FMDTL，再删除DOC
		 */
		SqlDelete delete = new SqlDelete();
		delete.table =  new SqlTable("t_gl_multiple_accdtl");
		delete.where("masterid", masterid);
		SqlapiFactory.getDefault().execDelete(con, delete);
		
		delete = new SqlDelete();
		delete.table =  new SqlTable("t_gl_multiple_auxdtl");
		delete.where("masterid", masterid);
		SqlapiFactory.getDefault().execDelete(con, delete);
		
		delete = new SqlDelete();
		delete.table =  new SqlTable("t_gl_multiple_fmdtl");
		delete.where("masterid", masterid);
		SqlapiFactory.getDefault().execDelete(con, delete);
		
		delete = new SqlDelete();
		delete.table =  new SqlTable("t_gl_multiple_doc");
		delete.where("masterid", masterid);
		SqlapiFactory.getDefault().execDelete(con, delete);
		
		resp.addCommand(new StringCommand("+OK"));
	}

}
