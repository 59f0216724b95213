/*
 * Fills in the missing accounting year, month, business date and creation date on payable and
 * receivable detail rows, then replies "+OK". onProcess runs the payable pass first and the
 * receivable pass second, on the same connection and account set. Each pass selects detail rows
 * whose year and month are null or 0, joined to their master record. It then copies the values
 * from one of two places, chosen by the master's billtypes: from the master itself, or from the
 * invoice that the detail row's sourceid points to.
 */
package com.callebex.tfn.baseserver.bugalterhis;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class OptimizeAccBusiDataProcessor extends SmartBaseProcessor {
	protected String getSmartCommand() {
		return "BASE:维护收付款明细业务期间";
	}
	
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		// Payables are handled before receivables. An exception from either pass leaves this
		// method before the "+OK" command is added.
		updateSupayData(con,userinfo,req);
		updateSarecData(con,userinfo,req);
		resp.addCommand(new StringCommand("+OK"));
	}
	/**
	 * 处理应付单的数据
	 * @param con
	 * @param userinfo
	 * @param req
	 * @throws Exception 
	 */
	private void updateSupayData(Connection con, TUserinfo userinfo, ClientRequest req) throws Exception {
		SqlJoinSelect select = new SqlJoinSelect();
		select.addSelectcolumn("a.supayid ,a.busidate,a.credate,a.accyear,a.accmonth,a.billtypes");
		select.addSelectcolumn("b.supaydtlid,b.dbusidate,b.dcredate,b.daccyear,b.daccmonth,b.sourceid,b.sourcetable");
		select.addTable(new SqlTable("t_acc_supay a"));
		select.addTable(new SqlTable("t_acc_supay_dtl b"));
		// nvl treats NULL as 0, so a row counts as unfilled when its year or month is null or 0.
		// Once both are set, the row is not selected again on a later run.
		select.where("nvl(b.daccyear,0)","=","0",0);
		select.where("nvl(b.daccmonth,0)","=","0",0);
		select.where("a.accountsetid", "=", userinfo.getAccountsetid(), 0);
		select.whereJoin("a.supayid", "b.supayid", false);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		String masterid = "";
		// Rows with a billtypes value other than "1" or "2" are read but left unchanged.
		for(int i = 0 ; i < dm.getRowCount() ; i ++){
			String billtypes = dm.getItemValue(i, "billtypes");
			if("1".equals(billtypes)){
				String supayid = dm.getItemValue(i, "supayid");
				// The update below changes every detail row of the master at once. For that reason
				// only the first row of a run of consecutive rows with the same supayid triggers
				// it. Example: rows A, B and C of master 7, in a row, cause one update on A; B and
				// C match masterid and are skipped.
				if(!masterid.equals(supayid)){
					masterid = supayid;
					SqlUpdate update = new SqlUpdate();
					update.table("t_acc_supay_dtl");
					update.columnvalue("daccyear", dm.getItemValue(i, "accyear"),0);
					update.columnvalue("daccmonth", dm.getItemValue(i, "accmonth"),0);
					update.columnvalue("dbusidate", dm.getItemValue(i, "busidate"), 2);
					update.columnvalue("dcredate",dm.getItemValue(i, "credate"), 2);
					// The filter is by supayid, not supaydtlid, so detail rows of this master
					// whose year and month are already filled are overwritten as well.
					update.where("accountsetid", "=", userinfo.getAccountsetid(), 0);
					update.where("supayid", "=", supayid, 0);
					SqlapiFactory.getDefault().execUpdate(con, update);
				}
			}else if("2".equals(billtypes)){
				String sourceid = dm.getItemValue(i, "sourceid");
				String supaydtlid = dm.getItemValue(i, "supaydtlid");
				// A row with no source reference has no invoice to copy from and is left unfilled.
				if(sourceid == null || sourceid.equals("")){
					continue;
				}
				// Looks up the invoice master through the invoice detail row whose invoicedtlid
				// equals this detail's sourceid, within the same account set.
				SqlJoinSelect se = new SqlJoinSelect();
				se.addTable(new SqlTable("t_su_invoice a"));
				se.addTable(new SqlTable("t_su_invoice_dtl b"));
				se.addSelectcolumn("a.invoiceid ,a.busidate,a.credate,a.accyear,a.accmonth,a.billtypes");
				se.where("b.invoicedtlid", "=",sourceid,0);
				se.where("a.accountsetid", "=", userinfo.getAccountsetid(), 0);
				se.whereJoin("a.invoiceid", "b.invoiceid", true);
				DBTableModel dtm = SqlExecHelper.doSelect(con, se);
				// If no invoice matches, the row keeps year and month 0 and is selected again on
				// the next run.
				if(dtm.getRowCount() == 0){
					continue;
				}
				SqlUpdate update = new SqlUpdate();
				update.table("t_acc_supay_dtl");
				// Only the first matching invoice row is used. dcredate comes from the user's
				// operate date, not from the invoice.
				update.columnvalue("daccyear", dtm.getItemValue(0, "accyear"),0);
				update.columnvalue("daccmonth", dtm.getItemValue(0, "accmonth"),0);
				update.columnvalue("dbusidate", dtm.getItemValue(0, "busidate"), 2);
				update.columnvalue("dcredate",userinfo.getOperatedate(), 2);
				update.where("accountsetid", "=", userinfo.getAccountsetid(), 0);
				update.where("supaydtlid", "=", supaydtlid, 0);
				SqlapiFactory.getDefault().execUpdate(con, update);
			}
		}
	}
	/**
	 * 处理应收单的数据
	 * @param con
	 * @param userinfo
	 * @param req
	 * @throws Exception 
	 */
	private void updateSarecData(Connection con, TUserinfo userinfo, ClientRequest req) throws Exception {
		// Same steps as updateSupayData, applied to the t_acc_sarec tables, with sales invoices as
		// the source for billtypes "2" rows.
		SqlJoinSelect select = new SqlJoinSelect();
		select.addSelectcolumn("a.sarecid ,a.busidate,a.credate,a.accyear,a.accmonth,a.billtypes");
		select.addSelectcolumn("b.sarecdtlid,b.dbusidate,b.dcredate,b.daccyear,b.daccmonth,b.sourceid,b.sourcetable");
		select.addTable(new SqlTable("t_acc_sarec a"));
		select.addTable(new SqlTable("t_acc_sarec_dtl b"));
		select.where("nvl(b.daccyear,0)","=","0",0);
		select.where("nvl(b.daccmonth,0)","=","0",0);
		select.where("a.accountsetid", "=", userinfo.getAccountsetid(), 0);
		select.whereJoin("a.sarecid", "b.sarecid", false);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		String masterid = "";
		for(int i = 0 ; i < dm.getRowCount() ; i ++){
			String billtypes = dm.getItemValue(i, "billtypes");
			if("1".equals(billtypes)){
				String sarecid = dm.getItemValue(i, "sarecid");
				// As with payables, consecutive rows of one sarecid cause a single update that
				// covers every detail row of that master.
				if(!masterid.equals(sarecid)){
					masterid = sarecid;
					SqlUpdate update = new SqlUpdate();
					update.table("t_acc_sarec_dtl");
					update.columnvalue("daccyear", dm.getItemValue(i, "accyear"),0);
					update.columnvalue("daccmonth", dm.getItemValue(i, "accmonth"),0);
					update.columnvalue("dbusidate", dm.getItemValue(i, "busidate"), 2);
					update.columnvalue("dcredate",dm.getItemValue(i, "credate"), 2);
					update.where("accountsetid", "=", userinfo.getAccountsetid(), 0);
					update.where("sarecid", "=", sarecid, 0);
					SqlapiFactory.getDefault().execUpdate(con, update);
				}
			}else if("2".equals(billtypes)){
				String sourceid = dm.getItemValue(i, "sourceid");
				String sarecdtlid = dm.getItemValue(i, "sarecdtlid");
				// An empty or null sourceid skips the row, so it stays at year and month 0.
				if(sourceid == null || sourceid.equals("")){
					continue;
				}
				SqlJoinSelect se = new SqlJoinSelect();
				se.addTable(new SqlTable("t_sa_invoice a"));
				se.addTable(new SqlTable("t_sa_invoice_dtl b"));
				// billtypes is not selected here, unlike the payable lookup; only accyear,
				// accmonth and busidate are read below.
				se.addSelectcolumn("a.invoiceid ,a.busidate,a.credate,a.accyear,a.accmonth");
				se.where("b.invoicedtlid", "=",sourceid,0);
				se.where("a.accountsetid", "=", userinfo.getAccountsetid(), 0);
				se.whereJoin("a.invoiceid", "b.invoiceid", true);
				DBTableModel dtm = SqlExecHelper.doSelect(con, se);
				if(dtm.getRowCount() == 0){
					continue;
				}
				SqlUpdate update = new SqlUpdate();
				update.table("t_acc_sarec_dtl");
				update.columnvalue("daccyear", dtm.getItemValue(0, "accyear"),0);
				update.columnvalue("daccmonth", dtm.getItemValue(0, "accmonth"),0);
				update.columnvalue("dbusidate", dtm.getItemValue(0, "busidate"), 2);
				// Unlike the master-copy branch, the creation date is the user's operate date.
				update.columnvalue("dcredate",userinfo.getOperatedate(), 2);
				update.where("accountsetid", "=", userinfo.getAccountsetid(), 0);
				update.where("sarecdtlid", "=", sarecdtlid, 0);
				SqlapiFactory.getDefault().execUpdate(con, update);
			}
		}
	}

}
