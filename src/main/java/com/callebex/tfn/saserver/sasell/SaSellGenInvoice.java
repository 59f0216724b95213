/*
 * Turns one sales delivery (a t_sa_sell header and its t_sa_sell_dtl rows) into a sales invoice
 * and then approves it, all on the caller's connection. saAutoGenInvoice reads the delivery,
 * inserts the invoice header, and for each non-gift detail row inserts an invoice detail, a link
 * row in t_sa_inv_to_sell, and an update of that delivery row's invoiced quantity and money. After
 * each row's update it calls updateConTickQty, which re-totals the invoiced quantity of any
 * contract detail the row came from. The finished invoice is handed to
 * SaInvoiceHandleProcessor.execAppro. On failure, updateConTickQty rolls back the connection.
 */
package com.callebex.tfn.saserver.sasell;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.billno.BillNoService;
import com.callebex.tfn.baseserver.tfnhelperserver.LogicmmHelper;
import com.callebex.tfn.saserver.sainvoice.SaInvoiceHandleProcessor;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;

/**
 * Stateless holder of static methods; every call gets its Connection from the caller and commits
 * nothing itself, though updateConTickQty may roll it back.
 */
public class SaSellGenInvoice {
	static Category logger = Category.getInstance( SaSellGenInvoice.class );
	/**
	 * 根据发货单自动生成发票
	 * @param con
	 * @param sellid
	 * @param userinfo
	 * @param payflag
	 * @param paydm
	 * @throws Exception
	 */
	public static void saAutoGenInvoice(Connection con, String sellid, TUserinfo userinfo, String payflag, DBTableModel paydm) throws Exception {		
		// Reads the delivery header and its details; the method then only writes if at least one
		// detail row exists. Its payflag and paydm arguments are not used here and are only passed
		// on to the approval step.
		LogicmmHelper.getAccYearMonth(con, userinfo.getOperatedate() , userinfo.getAccountsetid());
	    SqlSelect sc = null;
	    DBTableModel mdm = null;
	    DBTableModel ddm = null;
	    sc = new SqlSelect("t_sa_sell");
	    sc.addSelectcolumn("*");
	    sc.where.addSubcond(new SqlWheresubcond("sellid", "=", sellid, 0));
	    mdm = SqlExecHelper.doSelect(con, sc);
	    // Header values are taken from row 0; the delivery's billtypes later decides each invoice
	    // detail's slinvflag.
	    String sellbilltypes = mdm.getItemValue(0, "billtypes");
	    sc = new SqlSelect("t_sa_sell_dtl");
	    sc.addSelectcolumn("*");
	    sc.where.addSubcond(new SqlWheresubcond("sellid", "=", sellid, 0));
	    ddm = SqlExecHelper.doSelect(con, sc);
	    // This check comes before any insert, so a delivery with no detail rows leaves the
	    // database unchanged.
	    if(ddm == null || ddm.getRowCount() == 0){
	    	throw new Exception("没有找到销售发货单细单信息");
	    }

	    String customid = mdm.getItemValue(0, "customid");
	    // The invoice id is drawn once and shared by the header, every detail row and the approval
	    // call.
	    String invoiceid = SequenceService.getSequence(con, "t_sa_invoice_seq", "t_sa_invoice", "invoiceid");

	    // 插入发票主表
	    SqlInsert sim = new SqlInsert();
	    sim.table("t_sa_invoice");
	    sim.addColumnvalue(new SqlInsertColumnvalue("invoiceid", invoiceid, 3));
	    sim.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("accyear", mdm.getItemValue(0, "accyear"), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("accmonth", mdm.getItemValue(0, "accmonth"), 0));
	    // The bill number is requested for the accounting year and month stored on the delivery,
	    // not the ones computed from the operator's date.
	    sim.addColumnvalue(new SqlInsertColumnvalue("billno", BillNoService.getBillNo(con, "6", mdm.getItemValue(0, "accyear"), mdm.getItemValue(0, "accmonth"), userinfo.getAccountsetid())
	    		, 1));
	    sim.addColumnvalue(new SqlInsertColumnvalue("credate", mdm.getItemValue(0, "credate"), 2));
	    sim.addColumnvalue(new SqlInsertColumnvalue("busidate", mdm.getItemValue(0, "busidate"), 2));
	    sim.addColumnvalue(new SqlInsertColumnvalue("inputmanid", userinfo.getOperatorid(), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("usestatus", "0", 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("deptid", mdm.getItemValue(0, "deptid"), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("deptname", mdm.getItemValue(0, "deptname"), 1));
	    sim.addColumnvalue(new SqlInsertColumnvalue("salerid", mdm.getItemValue(0, "salerid"), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("salername", mdm.getItemValue(0, "salername"), 1));
	    // Several header values are fixed for every generated invoice: the summary text,
	    // invoicetype, billtypes and autogen, with comebusid pointing back to the delivery.
	    sim.addColumnvalue(new SqlInsertColumnvalue("summary", "销售发货自动生成", 1));
	    sim.addColumnvalue(new SqlInsertColumnvalue("fmid", mdm.getItemValue(0, "fmid"), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("exchange", mdm.getItemValue(0, "exchange"), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("customid", mdm.getItemValue(0, "customid"), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("customname", mdm.getItemValue(0, "customname"), 1));
	    sim.addColumnvalue(new SqlInsertColumnvalue("settlemode", mdm.getItemValue(0, "settlemode"), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("recmode", mdm.getItemValue(0, "recmode"), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("settledate", mdm.getItemValue(0, "settledate"), 2));
	    sim.addColumnvalue(new SqlInsertColumnvalue("invoicetype", "1", 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("invoiceno", "" , 1));
	    sim.addColumnvalue(new SqlInsertColumnvalue("billtypes", "1", 0));
	    // Header total and curtotal are copied from the delivery header, not summed from the
	    // detail rows inserted below.
	    sim.addColumnvalue(new SqlInsertColumnvalue("total", mdm.getItemValue(0, "total"), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("curtotal", mdm.getItemValue(0, "curtotal"), 0));
	    sim.addColumnvalue(new SqlInsertColumnvalue("autogen", "1", 0));    
	    sim.addColumnvalue(new SqlInsertColumnvalue("comebusid", sellid, 0));
	    SqlapiFactory.getDefault().execInsert(con, sim);

	    int count = ddm.getRowCount();
	    for (int i = 0; i < count; i++) {
	    	String selldtlid = ddm.getItemValue(i, "selldtlid");
	    	String giftflag = ddm.getItemValue(i, "giftflag");
	    	// Rows with giftflag "1" are skipped entirely: they get no invoice detail, no link
	    	// row, no invoiced-quantity update and no contract recalculation. A null flag counts
	    	// as not a gift.
	    	if (giftflag == null || !giftflag.equals("1")) {
	    		String invoicedtlid = SequenceService.getSequence(con, "t_sa_invoice_dtl_seq", "t_sa_invoice_dtl", "invoicedtlid");
	    		// 插入发票细表
	    		SqlInsert si = new SqlInsert();
	    		si.table("t_sa_invoice_dtl");
	    		si.addColumnvalue(new SqlInsertColumnvalue("invoicedtlid", invoicedtlid, 3));
	    		si.addColumnvalue(new SqlInsertColumnvalue("invoiceid", invoiceid, 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("goodsid", ddm.getItemValue(i, "goodsid"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode", ddm.getItemValue(i, "goodsauxcode"), 1));
	    		si.addColumnvalue(new SqlInsertColumnvalue("goodsauxname", ddm.getItemValue(i, "goodsauxname"), 1));
	    		si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid", ddm.getItemValue(i, "goodsunitid"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", ddm.getItemValue(i, "goodsqty"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("goodsuseunitid", ddm.getItemValue(i, "goodsuseunitid"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("goodsuseqty", ddm.getItemValue(i, "goodsuseqty"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("useprice", ddm.getItemValue(i, "useprice"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("money", ddm.getItemValue(i, "money"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("storeid", ddm.getItemValue(i, "storeid"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("lotid", ddm.getItemValue(i, "lotid"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("batchid", ddm.getItemValue(i, "batchid"), 0));
	    		// sourcetable "23" with sourceid set to the delivery detail id ties each invoice
	    		// detail back to the delivery row it came from.
	    		si.addColumnvalue(new SqlInsertColumnvalue("sourcetable", "23", 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("sourceid", ddm.getItemValue(i, "selldtlid"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("disrate", ddm.getItemValue(i, "disrate"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("discount", ddm.getItemValue(i, "discount"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("costprice", ddm.getItemValue(i, "costprice"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("costmoney", ddm.getItemValue(i, "costmoney"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("curdiscount", ddm.getItemValue(i, "curdiscount"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("explain", ddm.getItemValue(i, "explain") , 1));
	    		si.addColumnvalue(new SqlInsertColumnvalue("curmoney", ddm.getItemValue(i, "curmoney"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("taxrate", ddm.getItemValue(i, "taxrate"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("taxmoney", ddm.getItemValue(i, "taxmoney"), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("curtaxmoney", ddm.getItemValue(i, "curtaxmoney"), 0));
	    		// A delivery billtypes of "1" gives slinvflag "0", and "2" gives "1". Any other
	    		// value adds no slinvflag column, so the row takes whatever the table supplies.
	    		if (sellbilltypes.equals("1")) {
	    			si.addColumnvalue(new SqlInsertColumnvalue("slinvflag", "0", 0));
	    		} else if (sellbilltypes.equals("2")) {
	    			si.addColumnvalue(new SqlInsertColumnvalue("slinvflag", "1", 0));
	    		}
	    		SqlapiFactory.getDefault().execInsert(con, si);
	    		// 插入发票与销售发货对应表
	    		SqlInsert sti = new SqlInsert();
	    		sti.table("t_sa_inv_to_sell");		
	    		// Unlike the other ids, this one is passed as the sequence name with kind 3
	    		// instead of a value fetched through SequenceService.
	    		sti.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_sa_inv_to_sell_seq", 3));
	    		sti.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
	    		sti.addColumnvalue(new SqlInsertColumnvalue("selldtlid", selldtlid, 0));
	    		sti.addColumnvalue(new SqlInsertColumnvalue("invoicedtlid", invoicedtlid, 0));
	    		// The link row records the full delivered quantity of the row, so one delivery row
	    		// is linked to exactly one invoice row.
	    		sti.addColumnvalue(new SqlInsertColumnvalue("goodsqty", ddm.getItemValue(i, "goodsqty"), 0));
	    		SqlapiFactory.getDefault().execInsert(con, sti);

	    		// 销售发货单中已开票数量
	    		SqlUpdate su = new SqlUpdate();
	    		su.table("t_sa_sell_dtl");
	    		// The invoiced quantity and money are overwritten with the row's full quantity and
	    		// money, not added to. For example, a row with goodsqty 10 and money 500 ends with
	    		// ordersqty 10 and ordermoney 500 whatever it held before.
	    		su.addColumnvalue(new SqlUpdateColumnvalue("ordersqty", ddm.getItemValue(i, "goodsqty"), 0));
	    		su.addColumnvalue(new SqlUpdateColumnvalue("ordermoney", ddm.getItemValue(i, "money"), 0));
	    		su.addColumnvalue(new SqlUpdateColumnvalue("curordermoney", ddm.getItemValue(i, "curmoney"), 0));
	    		su.where.addSubcond(new SqlWheresubcond("selldtlid", "=", selldtlid, 0));
	    		SqlapiFactory.getDefault().execUpdate(con, su);   
				//如果销售发货单有对应合同，则更新合同数量
	    		updateConTickQty(con,selldtlid);
	    	}
	    }
	    
	    // 销售发票自动生成后，执行审核
		SaInvoiceHandleProcessor sah = new SaInvoiceHandleProcessor();
		// Approval runs only after all inserts and updates, so it sees the complete invoice; the
		// customer id comes from the delivery header.
		sah.execAppro(con, userinfo, "1", payflag, invoiceid, customid, paydm);
	}

	/**
	 * 销售发货单有对应合同，则更新合同数量
	 * @param con 
	 * @param sourceid 销售发货单细表ID
	 * @throws SQLException 
	 */
	private static void updateConTickQty(Connection con, String sourceid) throws SQLException {
		// Looks up the given delivery detail row and returns quietly if it is missing or its
		// sourcetable is not "22". Otherwise it treats its sourceid as a contract detail id and
		// sets that contract detail's invoiceqty to the total invoiced quantity of all delivery
		// rows drawn from it.
		DBTableModel dm = null;
		String condtlid = "";
		try {
			// 获取合同细表ID
			SqlSelect se = new SqlSelect();
			se.table("t_sa_sell_dtl");
			se.addSelectcolumn("*");
			se.where("selldtlid",sourceid); // 销售发货单细表ID
			dm = SqlExecHelper.doSelect(con, se);
			// A missing delivery row is not an error; the contract is simply left alone.
			if (dm == null || dm.getRowCount() == 0) {
				return;
			}
			String sourcetable = dm.getItemValue(0, "sourcetable"); // 来源表
			if (!"22".equals(sourcetable)) {
				return;
			}
			condtlid = dm.getItemValue(0, "sourceid");// 合同细表ID
			// 统计合同细表对应的销售发货单已开票总数量
			se = new SqlSelect();
			se.table("t_sa_sell_dtl");
			// nvl turns a sum over no rows, or over only null quantities, into 0, so invoiceqty is
			// never written as null.
			se.addSelectcolumn("nvl(sum(ordersqty),0)  ordersqty ");
			// The total covers every delivery detail row from the same contract detail, not just
			// the current one. For example, two delivery rows from contract detail C with
			// ordersqty 4 and 6 set C's invoiceqty to 10.
			se.where("sourceid",condtlid);
			se.where.addSubcond(new SqlWheresubcond("sourcetable", "=", "22", 0));
			dm = SqlExecHelper.doSelect(con, se);
			String conqty = dm.getItemValue(0, "ordersqty");
			
			SqlUpdate su = new SqlUpdate();
			su.table("t_sa_con_dtl");
			// This is a full replacement of invoiceqty with the recomputed total, so running it
			// again for the same row gives the same result.
			su.addColumnvalue(new SqlUpdateColumnvalue("invoiceqty", conqty, 0) );
			su.where.addSubcond(new SqlWheresubcond("condtlid", "=", condtlid, 0));
			SqlapiFactory.getDefault().execUpdate(con, su);
		} catch (Exception e) {
			// Rolls back all uncommitted work on con, including the invoice rows the caller has
			// already inserted, and the exception is rethrown, so the caller stops instead of
			// carrying on with the next line.
			con.rollback();
			// The stack trace is printed as well as rethrown, so the failure appears in standard
			// error even if the caller handles the SQLException.
			e.printStackTrace();
			// Wrapping any failure in an SQLException keeps the method's declared throws clause
			// while keeping the original exception as the cause.
			throw new SQLException(e.getMessage(), e);
		}
	}	
}
