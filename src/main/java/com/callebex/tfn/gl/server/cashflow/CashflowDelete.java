/*
 * Deletes one row from t_gl_cashflow by its seqid, then sets cashflowflag to "0" on the voucher in
 * t_gl_voucher if no t_gl_cashflow rows for that voucher remain. Both steps use the caller's
 * connection and are committed together, or rolled back together if either throws. The client gets
 * "+OK" and the method returns 0, or it gets "-Error:" plus the exception message and the method
 * returns -1.
 */
package com.callebex.tfn.gl.server.cashflow;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

@SuppressWarnings("serial")
public class CashflowDelete extends ServerAction {
	Category logger = Category.getInstance(this.getClass());
	private static final String action_name = "GL:删除现金流量项目设置";

	public CashflowDelete() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String tablename,
			ServerEvent svrevent) throws Exception {
		// Parameters come from the request command at index 1: seqid picks the row to delete and
		// voucherid picks the voucher to re-check.
		ParamCommand pcd = (ParamCommand) req.commandAt(1);
		String seqid = pcd.getValue("seqid");
		String voucherid = pcd.getValue("voucherid");

		try {
			SqlDelete delete = new SqlDelete();
			delete.table = new SqlTable("t_gl_cashflow");
			delete.where.addSubcond(new SqlWheresubcond("seqid", "=", seqid, 0));
			SqlapiFactory.getDefault().execDelete(con, delete);
			
			//如果该凭证没有任何现金流量设置，则将gl_voucher标识置为0;
			SqlSelect sqlt = new SqlSelect("t_gl_cashflow");
			sqlt.addSelectcolumn("*");
			sqlt.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid, 0));
			// The re-check runs after the delete on the same connection, so it no longer sees the
			// deleted row. A null model is treated the same as zero rows.
			DBTableModel dm = SqlExecHelper.doSelect(con, sqlt);
			
			if(dm==null || dm.getRowCount()==0){
				SqlUpdate update = new SqlUpdate();
				update.table = new SqlTable("t_gl_voucher");
				// The flag is reset only when the last cash flow row for the voucher has just been
				// removed. Vouchers that still have rows keep their flag.
				update.addColumnvalue(new SqlUpdateColumnvalue("cashflowflag","0", 0));
				update.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid, 0));
				SqlapiFactory.getDefault().execUpdate(con, update);
			}
			
			// The commit waits until both the delete and the optional flag update have succeeded,
			// so the two changes take effect together.
			con.commit();

			resp.addCommand(new StringCommand("+OK"));
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}
}
