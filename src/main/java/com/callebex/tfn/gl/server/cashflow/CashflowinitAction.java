/*
 * Reads initial cash flow amounts from the view t_gl_cashflow_init_v for the user's account set
 * and sends them to the client as a data model, after a "+OK" string. When the requested fmid
 * equals com_fmid, rows for the whole account set are grouped per cash flow item, with amount
 * summed into foramount and a constant 0 returned as amount. Otherwise the ungrouped rows for that
 * single fmid are returned. Nothing is written. On failure the connection is rolled back,
 * "-Error:" with the message is sent, and the method returns -1.
 */
package com.callebex.tfn.gl.server.cashflow;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

@SuppressWarnings("serial")
public class CashflowinitAction extends ServerAction {
	Category logger = Category.getInstance(this.getClass());
	private static final String action_name = "GL:现金流量初始化查询项目";

	public CashflowinitAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String tablename,
			ServerEvent svrevent) throws Exception {
		ParamCommand pcd = (ParamCommand) req.commandAt(1);
		String fmid = pcd.getValue("fmid");
		String com_fmid = pcd.getValue("com_fmid");

		try {
			DBTableModel itemmodel = null;

			// fmid must be present in the request, because equals is called on it. A missing fmid
			// throws inside the try and is reported as an error response.
			if (fmid.equals(com_fmid)) { // 期初
				SqlSelect comselect = new SqlSelect("t_gl_cashflow_init_v");
				comselect.addSelectcolumn("cashflowcode");
				comselect.addSelectcolumn("cashflowname");
				comselect.addSelectcolumn("isleaf");
				comselect.addSelectcolumn("isatt");
				comselect.addSelectcolumn("cashflowfullname");
				// The summed amount is returned under the name foramount, and amount is the
				// literal 0 in every group. For example, two rows for one code with amounts 100
				// and 50 give foramount 150 and amount 0.
				comselect.addSelectcolumn("sum(amount) foramount");
				comselect.addSelectcolumn("0 amount");
				comselect.where.addSubcond(new SqlWheresubcond("accountsetid",
						"=", userinfo.getAccountsetid(), 0));
				// Every selected column that is not aggregated must appear in the grouping for the
				// sum to be valid. The results are ordered by cashflowcode, then by isleaf.
				comselect.group(new String[] { "cashflowcode",
						"cashflowname", "isleaf", "isatt", "cashflowfullname" });
				comselect.ordercolumns.add(new SqlOrdercolumn("cashflowcode"));
				comselect.ordercolumns.add(new SqlOrdercolumn("isleaf"));

				itemmodel = SqlExecHelper.doSelect(con, comselect);
			} else {
				SqlSelect initselect = new SqlSelect("t_gl_cashflow_init_v");
				initselect.addSelectcolumn("*");
				// This branch filters on both fmid and accountsetid and returns all columns
				// without aggregation.
				initselect.where.addSubcond(new SqlWheresubcond("fmid","=", fmid, 0));
				initselect.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
				
				itemmodel = SqlExecHelper.doSelect(con, initselect);
			}
			DataCommand retdc = new DataCommand();
			// The response carries two commands in order: the status string first, then the model
			// that doSelect returned.
			retdc.setDbmodel(itemmodel);
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(retdc);
			
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}
}
