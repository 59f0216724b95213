package com.callebex.tfn.gl.server.account;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * Saves the t_sys_ext_bind row. When an existing row is modified, it refuses changes to an
 * extension slot that is already in use.
 */
public class ExtAccountbindDbprocess extends SmartBaseProcessor {

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {

		DataCommand dc = (DataCommand)req.commandAt(1);
		DBTableModel dbmodel = dc.getDbmodel();
		
		// Only a modified first row (status 2) is checked; any other status is saved without the
		// checks.
		if(dbmodel.getdbStatus(0) == DBTableModel.STATUS_MODIFIED) {
			String bindid = dbmodel.getItemValue(0, "bindid");
			SqlSelect select = new SqlSelect("t_sys_ext_bind");
			select.addSelectcolumn("*");
			select.where("bindid", bindid);
			// Locks the stored binding row until commit while the usage checks run.
			select.setForupdate(true);
			DBTableModel oridm = SqlExecHelper.doSelect(con, select);
			if(oridm != null && oridm.getRowCount() > 0) {
				String[] typecols = new String[] {"type1","type2","type3","type4","type5","type6"};
				DBTableModel dm = null;
				String typeid = "";
				String type = null;
				for(int i=0; i<typecols.length; i++) {
					typeid = oridm.getItemValue(0, typecols[i]);
					type = dbmodel.getItemValue(0, typecols[i]);
					// An empty type is refused if any account in the user's account set has
					// ext(i+1)flag set to 1. A changed non-empty type is refused if any balance
					// row has a non-zero ext(i+1)id.
					if(type == null || type.length() == 0) {
						// 属于科目结构
						select = new SqlSelect("t_gl_account");
						select.addSelectcolumn("count(*) cnt");
						select.where("accountsetid",userinfo.getAccountsetid());
						select.where("nvl(ext" + (i + 1) + "flag,0)","1");
						dm = SqlExecHelper.doSelect(con, select);
					} else {
						// 属于辅助项结构
						if(!typeid.equals(type)) {
							select = new SqlSelect("t_gl_accountbalance");
							select.addSelectcolumn("count(*) cnt");
							select.where("accountsetid",userinfo.getAccountsetid());
							select.where("nvl(ext" + (i + 1) + "id" + ",0)","<>","0",0);
							dm = SqlExecHelper.doSelect(con, select);
						}
					}
					if(dm != null && dm.getRowCount() > 0) {
						String cnt = dm.getItemValue(0, "cnt");
						if(DecimalHelper.comparaDecimal(cnt, "0") > 0) {
							// The slot number is i+1, so i=0 refers to ext1flag and ext1id.
							throw new Exception("科目扩展" + (i + 1) + "已经引用，不能修改设置！");
						}
					}
				}
			}
		}
		
		// Saved to t_sys_ext_bind only after every slot has passed its check.
		SqlapiFactory.getDefault().saveDbmodel(con, dbmodel, "t_sys_ext_bind", null);

		// Send back
		resp.addCommand(new StringCommand("+OK"));
	}

	@Override
	protected String getSmartCommand() {
		return "GL:科目设置扩展项";
	}

}
