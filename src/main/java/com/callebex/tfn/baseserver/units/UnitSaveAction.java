/*
 * Blocks changes to unit records that other data still uses. process acts only on table
 * t_busi_units_dtl and walks the rows of the "dbmodel" event parameter. For each modified or
 * deleted row that has a unitid, it asks onLockUnit whether any account row or goods row uses that
 * id. The first referenced row stops the whole save with an exception that names the unit.
 */
package com.callebex.tfn.baseserver.units;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWhereORsubcond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlwhereCondgroup;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**计量单位保存 前做判断
 */
public class UnitSaveAction extends ServerAction {
	Category logger = Category.getInstance(this.getClass());
	private final static String action_name = "系统.计量单位保存前检查";
	public UnitSaveAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent svrevent)
			throws Exception {
		
		// For any other table it returns 0 at once, so those saves go on unchecked.
		if (!tablename.equals("t_busi_units_dtl")) {
			return 0;
		}
		 
		DBTableModel dm = (DBTableModel) svrevent.getParam("dbmodel");
		if (dm == null || dm.getRowCount() == 0) {
			return 0;
		}
		 
		for (int row = 0; row < dm.getRowCount(); row++) {
			// New rows cannot be referenced yet and saved rows are not changing, so only the
			// remaining statuses cost a query.
			if (dm.getdbStatus(row) == DBTableModel.STATUS_NEW ||
					dm.getdbStatus(row) == DBTableModel.STATUS_SAVED)
				continue;
			String unitid = dm.getItemValue(row, "unitid");
			if (unitid==null || unitid.length()==0)continue;
			
			// Each checked row runs one or two count queries, so a large batch means many round
			// trips.
			boolean result = onLockUnit(con, unitid);
			String unit = dm.getItemValue(row, "unit");
			if (result){
				// A referenced row in any status other than modified or deleted falls through
				// without error.
				if (dm.getdbStatus(row) == DBTableModel.STATUS_MODIFIED) {
					throw new Exception("单位" + unit + "已经被引用，不能修改！");
				}else if (dm.getdbStatus(row) == DBTableModel.STATUS_DELETED){
					throw new Exception("单位" + unit + "已经被引用，不能删除！");
				}
			}
			
		}
		return 0;
	}
	/**
	 * Returns true as soon as either count is nonzero. The account table is checked first, so if
	 * accounts already use the unit the goods query never runs. For example, a count of "3"
	 * compares unequal to "0", which gives true.
	 */
	private boolean onLockUnit(Connection con, String unitid)throws Exception{
		if (unitid==null || unitid.length()==0) return false;
		DBTableModel dm = null;
		String cnt="";
		SqlSelect select = new SqlSelect("t_gl_account");
		select.addSelectcolumn("count(*) cnt");
		select.where("unitid",unitid);
		dm = SqlExecHelper.doSelect(con, select);
		if (dm!=null && dm.getRowCount()>0){
			cnt = dm.getItemValue(0, "cnt");
			if (DecimalHelper.comparaDecimal(cnt, "0")!=0){
				return true;
			}
		}
		select = new SqlSelect("pub_goods");
		select.addSelectcolumn("count(*) cnt");
		// The four OR conditions sit in one group, so a goods row matches when the id appears in
		// any of its four unit columns.
		SqlwhereCondgroup sqlwheres = new SqlwhereCondgroup();
		SqlWheresubcond cond = new SqlWhereORsubcond("unitid", "=", unitid, 0);
		sqlwheres.addCond(cond);
		cond = new SqlWhereORsubcond("saunitid", "=", unitid, 0);
		sqlwheres.addCond(cond);
		cond = new SqlWhereORsubcond("suunitid", "=", unitid, 0);
		sqlwheres.addCond(cond);
		cond = new SqlWhereORsubcond("stunitid", "=", unitid, 0);
		sqlwheres.addCond(cond);
		select.where.addSubcond(sqlwheres);
		dm = SqlExecHelper.doSelect(con, select);
		if (dm!=null && dm.getRowCount()>0){
			cnt = dm.getItemValue(0, "cnt");
			if (DecimalHelper.comparaDecimal(cnt, "0")!=0){
				return true;
			}
		}
		return false;
	}
	
}
