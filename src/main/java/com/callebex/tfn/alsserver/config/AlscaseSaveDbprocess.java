/*
 * Saves client-edited rows of the analysis scheme header table t_als_case_def. Before saving, each
 * modified row is checked against its stored row: if its reportid changed and detail rows for that
 * alsid exist in t_als_case_item, an exception is thrown. Because the check loop runs before
 * doSave, one rejected row stops this method before anything is saved.
 */
package com.callebex.tfn.alsserver.config;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * <p>Description: 分析方案表头保存</p>
 */
public class AlscaseSaveDbprocess extends SmartBaseProcessor {

	@Override
	protected String getSmartCommand() {
		
		return "ALS:保存报表分析方案";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
		
		DataCommand dc=(DataCommand)req.commandAt(1);
		DBTableModel dbmodel=dc.getDbmodel();
		
		String alsid="";
		DBTableModel oridm=null;
		for (int row = 0; row < dbmodel.getRowCount(); row++) {
			// Only rows flagged STATUS_MODIFIED are checked; new and unchanged rows go straight to
			// doSave.
			if (dbmodel.getdbStatus(row)==DBTableModel.STATUS_MODIFIED) {
				alsid=dbmodel.getItemValue(row, "alsid");
				// Rereads the stored header row for this alsid so the client's reportid can be
				// compared with the saved one.
				oridm=getAlscaseDbmodel(con , alsid);
				if (oridm==null||oridm.getRowCount()==0)  //新增的分析方案，不做判断
					continue;  
				// Any nonzero result aborts the request before doSave runs.
				if (isChangedReport(con, dbmodel,row, oridm,alsid)!=0) {
					throw new Exception("已经存在分析方案明细，不能更改分析报表！");
				}
			}
		}
		
		SqlExecHelper.doSave(con, dbmodel, "t_als_case_def", null);
		resp.addCommand(new StringCommand("+OK"));
	}

    /**获取修改前的数据模型 **/
	private DBTableModel getAlscaseDbmodel(Connection con , String alsid) throws Exception {
		SqlSelect select=new SqlSelect("t_als_case_def");
		select.addSelectcolumn("*");
		select.where("alsid",alsid);
		// Selecting for update asks the database to lock the stored row until the transaction
		// ends.
		select.setForupdate(true);
		return SqlExecHelper.doSelect(con, select);
	}
	
	/**判断分析报表是否被修改 **/
	private int isChangedReport(Connection con, DBTableModel dbmodel, int row, DBTableModel oridm,String alsid) throws Exception {
		// Returns 0 when reportid is unchanged or the scheme has no detail rows, and -1 only when
		// both differ and details exist; e.g. stored "R1", client "R2", two item rows gives -1.
		String rptid=dbmodel.getItemValue(row, "reportid");
		// Only the first stored row is used for the comparison.
		String orirptid=oridm.getItemValue(0, "reportid");
		if (rptid.equals(orirptid)) {
			return 0;
		}
		//如果明细有分析方案,不能修改分析报表
		SqlSelect select=new SqlSelect("t_als_case_item");
		select.addSelectcolumn("*");
		select.where("alsid",alsid);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		if (dm!=null&&dm.getRowCount()>0) {
			return -1;
		}
		return 0;
	}
}
