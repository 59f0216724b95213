/*
 * Builds purchase documents that carry cost adjustments and fees from a purchase invoice.
 * SuInvGenAdjust walks the invoice detail rows and compares each invoiced cost with the share of
 * the purchase cost it covers. Any non-zero difference becomes a detail on one shared master of
 * bill type 4, which is then passed to suAdjApp. feeGenPur builds a bill type 3 master with one
 * detail per invoice line from its costs, then calls suFeeApp. genPurDoc and genPurDtl do the
 * inserts, and delSuPur removes a document. All work runs on the caller's connection, and nothing
 * here commits.
 */
package com.callebex.tfn.suserver.suinvoice;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.billno.BillNoService;
import com.callebex.tfn.suserver.supur.SuPurHandleProcessor;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;

import org.apache.log4j.Category;

public class GenSuAdjustOrFee {
	static Category logger = Category.getInstance(GenSuAdjustOrFee.class);
	/**
	 * The first master row supplies exchange and the header fields for any generated document.
	 */
	public static void SuInvGenAdjust(Connection con,TUserinfo userinfo,String invoiceid ) throws Exception{
		//获取Su发票的主单信息
		SqlSelect mc = new SqlSelect();
        mc.table("t_su_invoice");
        mc.addSelectcolumn("*");
        mc.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
        DBTableModel mdm =SqlExecHelper.doSelect(con, mc);
        String exchange = mdm.getItemValue(0, "exchange");
        
		//获取su发票的细单信息
		SqlSelect sc = new SqlSelect();
		sc.table("t_su_invoice_dtl");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
		// Only the invoice detail query is marked for update; the purchase detail reads below are
		// not.
		sc.setForupdate(true);
		
		DBTableModel dm = null;
		dm = SqlExecHelper.doSelect(con, sc);
		
		// If the invoice has no detail rows, the method stops before any document is created.
		if (dm == null|| dm.getRowCount()==0){
			throw new Exception("提示：没有找到采购发票ID:" + invoiceid);
		}
		int count = dm.getRowCount();
		
		// An empty purchaseid means no adjustment document exists yet. It is filled on the first
		// non-zero difference, so one call yields at most one master.
		String purchaseid = "";
		for (int i=0;i<count;i++){
			//获取source单据类型，如果是采购单类型,则处理
			String sourcetable = dm.getItemValue(i, "sourcetable");
			String sourceid = dm.getItemValue(i, "sourceid");
			
			String costmoney = dm.getItemValue(i, "costmoney");//本期发票金额
			String goodsqty = dm.getItemValue(i, "goodsqty");//本期发票数量
			
			// The stored rate is a percentage and is turned into a fraction, e.g. 13 becomes
			// 0.130000.
			String taxrate = DecimalHelper.multi(dm.getItemValue(i, "taxrate"), "0.01",6);//发票税率
			
			
			//如果是采购单据,则按本期发票数量计算采购成本,如果发票金额不等于该成本则生成调整明细
			if(sourcetable.equals("13")){
				//获取对应的采购单明细
				sc = new SqlSelect("t_su_purchase_dtl");
				sc.addSelectcolumn("*");
				sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=", sourceid, 0));
				DBTableModel pdm = SqlExecHelper.doSelectOne(con, sc);
				String sugoodsqty = pdm.getItemValue(0, "goodsqty");
				String purcostmoney = pdm.getItemValue(0, "costmoney");
				
				
				//计算本期sucostmoney
				String sucostmoney = pdm.getItemValue(0, "costmoney");
				// Worked example: the purchase line has goodsqty 100 and costmoney 1000.00, and
				// the invoice line has goodsqty 40 and costmoney 420.00. Then rate is 0.400000,
				// sucostmoney is 400.00 and adjcostmoney is 20.00.
				String rate = DecimalHelper.divide(goodsqty, sugoodsqty, 6);
				sucostmoney = DecimalHelper.multi(sucostmoney, rate, 2);
				String adjcostmoney = DecimalHelper.sub(costmoney, sucostmoney, 2);
				String adjcurmoney  = DecimalHelper.multi(adjcostmoney, DecimalHelper.add("1", taxrate, 6), 2);
				String adjmoney     = DecimalHelper.divide(adjcurmoney, exchange, 2);
				String curtaxmoney = DecimalHelper.sub(adjcurmoney, adjcostmoney, 2);
				String taxmoney     = DecimalHelper.divide(curtaxmoney, exchange, 2);
				

				//如果调整金额不为0,则生成调整单
				if(DecimalHelper.comparaDecimal(adjcostmoney, "0")!=0){
				     //生成调整单主单
					if(purchaseid==null||purchaseid.length()==0){
						purchaseid = SequenceService.getSequence(con, "t_su_purchase_seq", "t_su_purchase", "purchaseid");
						genPurDoc(con,mdm,purchaseid,userinfo,"4");
					}

					//生采购单明细信息
					genPurDtl(con,pdm,i,purchaseid,"", "",adjcostmoney,"","",userinfo);
					
				}
				
				//如果采购单数量=已开票数量，则表示本期是该采购单的最后一次发票。需要重新计算发票金额
				String invoiceqty= pdm.getItemValue(0, "invoiceqty");
				// The purchase detail row is kept in purdtl because pdm is reused for the sum
				// queries below.
				DBTableModel purdtl = pdm;
				if(DecimalHelper.comparaDecimal(sugoodsqty, invoiceqty)==0){
					//获取该采购单所有明细的发票总金额
					sc = new SqlSelect("t_su_invoice_dtl");
					// This sums costmoney over every invoice detail sourced from this purchase
					// line.
					sc.addSelectcolumn("sum(nvl(costmoney,0)) costmoney");
					sc.where.addSubcond(new SqlWheresubcond("sourceid", "=", sourceid, 0));
					pdm = SqlExecHelper.doSelectOne(con, sc);
					costmoney = pdm.getItemValue(0, "costmoney");
					//获取su操作采购的对应明细发票总金额
					SqlJoinSelect s = new SqlJoinSelect();
			        s.addSelectcolumn("sum(nvl(a.costmoney,0)) sucostmoney");
			        s.addTable(new SqlTable("t_su_purchase_dtl a"));
			        s.addTable(new SqlTable("t_su_purchase b"));
			        s.where.addJoincond(new SqlWhereJoincond("a.purchaseid","b.purchaseid"));
			        s.where.addSubcond(new SqlWheresubcond("a.sourceid", "=",sourceid, 0));
			        // This sums earlier bill type 4 adjustments for the same purchase line. It
			        // includes any row inserted above in this call, since genPurDtl sets sourceid
			        // to the purchase detail id.
			        s.where.addSubcond(new SqlWheresubcond("b.billtypes", "=", "4", 0));
			        pdm = SqlExecHelper.doSelect(con, s);
			        // Example: the invoices total 1003.00, the purchase cost is 1000.00 and
			        // earlier adjustments are 2.00. Then sucostmoney is 1002.00, so only 1.00 is
			        // adjusted.
			        sucostmoney = DecimalHelper.add(purcostmoney, pdm.getItemValue(0, "sucostmoney"), 2);
					//调整金额=发票总金额-采购成本总金额
			        adjcostmoney = DecimalHelper.sub(costmoney, sucostmoney,2);
			        adjcurmoney  = DecimalHelper.multi(adjcostmoney, DecimalHelper.add("1", taxrate, 6), 2);
			        adjmoney     = DecimalHelper.divide(adjcurmoney, exchange, 2);
			        curtaxmoney = DecimalHelper.sub(adjcurmoney, adjcostmoney, 2);
			        taxmoney     = DecimalHelper.divide(curtaxmoney, exchange, 2);
					
					//调整金额不为0时生成采购单明细
					if(DecimalHelper.comparaDecimal(adjcostmoney, "0")!=0){
						if(purchaseid==null||purchaseid.length()==0){
							purchaseid = SequenceService.getSequence(con, "t_su_purchase_seq", "t_su_purchase", "purchaseid");
							genPurDoc(con,mdm,purchaseid,userinfo,"4");
						}
						//生采购单明细信息
						genPurDtl(con,purdtl,i,purchaseid, "",  "",adjcostmoney,"","",userinfo);
					}
				}
			}	
		}
		//生采购成本分摊
		if (purchaseid!=null&&purchaseid.length()>0){
			SuPurHandleProcessor supro = new SuPurHandleProcessor();
			supro.suAdjApp(con, userinfo, purchaseid, true);
		}

		
			
		
	}
	
	/**
	 * The bill type 3 master is inserted before the detail rows are read. A missing detail
	 * therefore throws after that insert, on the same connection.
	 */
	public static void feeGenPur(String invoiceid,Connection con ,TUserinfo userinfo) throws Exception{
		SqlSelect se = new SqlSelect();
		se.table("t_su_invoice");
		se.addSelectcolumn("*");
		se.where("invoiceid", invoiceid);
		DBTableModel mdm = SqlExecHelper.doSelect(con, se);
		
		String purchaseid = SequenceService.getSequence(con, "t_su_purchase_seq", "t_su_purchase", "purchaseid");
		genPurDoc(con,mdm,purchaseid,userinfo,"3");
		
		se = new SqlSelect();
		se.table("t_su_invoice_dtl");
		se.addSelectcolumn("*");
		se.where("invoiceid", invoiceid);
		DBTableModel dm = SqlExecHelper.doSelect(con, se);
		
		if (dm == null|| dm.getRowCount()==0){
			throw new Exception("提示：没有找到采购发票单ID:" + invoiceid+"对应的细单");
		}
		for (int i=0;i<dm.getRowCount();i++){
			// The line's costs value is used as money, curmoney and costmoney, so each row adds
			// costs to both master totals.
			String costs = dm.getItemValue(i, "costs");
			String sourceid = dm.getItemValue(i, "sourceid");
			se = new SqlSelect();
			se.table("t_su_purchase_dtl");
			se.addSelectcolumn("*");
			se.where("purchasedtlid", sourceid);
			DBTableModel dtm = SqlExecHelper.doSelect(con, se);
			// Each invoice line must point at an existing purchase detail, or the whole run stops.
			if (dtm == null || dtm.getRowCount() == 0)
				throw new Exception("没有找到原进货单细单ID" + sourceid);
			genPurDtl(con,dtm,i,purchaseid,costs,costs,costs,"","",userinfo);
		}
		
		SuPurHandleProcessor processor=new SuPurHandleProcessor();
		// suFeeApp is called once, after every fee detail has been written.
		processor.suFeeApp(con, userinfo, purchaseid,true);

		
		
	}
	
    /**
     * 生采购单主单
     * @param con
     * @param mdm
     * @param purchaseid
     * @param userinfo
     * @param billtypes
     * @throws Exception
     */
    public static void genPurDoc(Connection con,DBTableModel mdm,String purchaseid, TUserinfo userinfo,String billtypes ) throws Exception{
    
        //生成主单
        SqlInsert sdi = new SqlInsert();
        // Header fields are copied from row 0 of the invoice master. credate and busidate both
        // take the operator date.
        sdi.table("t_su_purchase");
        sdi.addColumnvalue(new SqlInsertColumnvalue("purchaseid", purchaseid, 3)); 
        sdi.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
        sdi.addColumnvalue(new SqlInsertColumnvalue("accyear", mdm.getItemValue(0, "accyear"), 0));
        sdi.addColumnvalue(new SqlInsertColumnvalue("accmonth", mdm.getItemValue(0, "accmonth"), 0));
        sdi.addColumnvalue(new SqlInsertColumnvalue("credate", userinfo.getOperatedate(), 2));
        sdi.addColumnvalue(new SqlInsertColumnvalue("busidate", userinfo.getOperatedate(), 2));
        // A new bill number is requested on every call, keyed by the invoice's accounting year and
        // month and the account set.
        sdi.addColumnvalue(new SqlInsertColumnvalue("billno", BillNoService.getBillNo(con,"1", mdm.getItemValue(0, "accyear"),
        		mdm.getItemValue(0, "accmonth"),userinfo.getAccountsetid()), 1)); 
        sdi.addColumnvalue(new SqlInsertColumnvalue("inputmanid", userinfo.getOperatorid(), 0));
        sdi.addColumnvalue(new SqlInsertColumnvalue("usestatus", "0", 0));
        sdi.addColumnvalue(new SqlInsertColumnvalue("deptid", mdm.getItemValue(0, "deptid"), 0)); 
        sdi.addColumnvalue(new SqlInsertColumnvalue("deptname", mdm.getItemValue(0, "deptname"), 1)); 
        sdi.addColumnvalue(new SqlInsertColumnvalue("buyerid", mdm.getItemValue(0, "buyerid"), 0)); 
        sdi.addColumnvalue(new SqlInsertColumnvalue("buyername", mdm.getItemValue(0, "buyername"), 1)); 
        sdi.addColumnvalue(new SqlInsertColumnvalue("fmid", mdm.getItemValue(0, "fmid"), 0)); 
        sdi.addColumnvalue(new SqlInsertColumnvalue("exchange", mdm.getItemValue(0, "exchange"), 0));
        sdi.addColumnvalue(new SqlInsertColumnvalue("supplyid", mdm.getItemValue(0, "supplyid"), 0)); 
        sdi.addColumnvalue(new SqlInsertColumnvalue("supplyname", mdm.getItemValue(0, "supplyname"), 1)); 
        sdi.addColumnvalue(new SqlInsertColumnvalue("settledate", mdm.getItemValue(0, "settledate"), 2));
        // The caller chooses the bill type: SuInvGenAdjust passes 4 and feeGenPur passes 3.
        sdi.addColumnvalue(new SqlInsertColumnvalue("billtypes", billtypes, 0)); //采购发票生单为4，费用生单为3
        sdi.addColumnvalue(new SqlInsertColumnvalue("settlemode", mdm.getItemValue(0, "settlemode"), 0));


        SqlapiFactory.getDefault().execInsert(con, sdi);
    }

    /**
     * 生采购单明细并累加主单金额
     * @param con
     * @param ddm
     * @param i
     * @param purchaseid
     * @param adjmoney
     * @param adjcurmoney
     * @param adjcostmoney
     * @param taxmoney
     * @param curtaxmoney
     * @param userinfo
     * @throws Exception
     */
    public static void genPurDtl(Connection con,DBTableModel ddm,int i,String purchaseid,String adjmoney,String adjcurmoney,String adjcostmoney,
    		String taxmoney,String curtaxmoney,TUserinfo userinfo) throws Exception{
        //生成明细
        SqlInsert si = new SqlInsert();
        // Every column is read from row 0 of ddm. sourcetable "13" plus the purchase detail id
        // links the new row back to its purchase line, which the last-invoice sum in
        // SuInvGenAdjust relies on.
        si.table("t_su_purchase_dtl");
        si.addColumnvalue(new SqlInsertColumnvalue("purchasedtlid", "t_su_purchase_dtl_seq", 3)); 
        si.addColumnvalue(new SqlInsertColumnvalue("purchaseid", purchaseid, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("storeid", ddm.getItemValue(0, "storeid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsid", ddm.getItemValue(0, "goodsid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode", ddm.getItemValue(0, "goodsauxcode"), 1)); 
        si.addColumnvalue(new SqlInsertColumnvalue("goodsauxname", ddm.getItemValue(0, "goodsauxname"), 1)); 
        si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid", ddm.getItemValue(0, "goodsunitid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("goodsuseunitid", ddm.getItemValue(0, "goodsuseunitid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("lotid", ddm.getItemValue(0, "lotid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("batchid", ddm.getItemValue(0, "batchid"), 0));
        si.addColumnvalue(new SqlInsertColumnvalue("sourcetable", "13", 0));
        si.addColumnvalue(new SqlInsertColumnvalue("sourceid", ddm.getItemValue(0, "purchasedtlid"), 0)); //直接将采购成本信息添加到su采购单里面
        si.addColumnvalue(new SqlInsertColumnvalue("money", adjmoney, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("curmoney", adjcurmoney, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("costmoney", adjcostmoney, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("taxmoney", taxmoney, 0));
        si.addColumnvalue(new SqlInsertColumnvalue("curtaxmoney", curtaxmoney, 0));
        SqlapiFactory.getDefault().execInsert(con, si);
        
        //更新主单金额
        SqlUpdate su = new SqlUpdate();
        su.table("t_su_purchase");
        // Empty amounts are set to "0" only after the insert, so the detail keeps the empty value
        // while the update text becomes "nvl(total,0)+0" instead of ending in "+".
        if(adjmoney==null||adjmoney.length()==0){
            adjmoney = "0";
        }
        if(adjcurmoney==null||adjcurmoney.length()==0){
            adjcurmoney="0";
        }
        // The amount is joined into the update as expression text, so totals build up over
        // successive calls for the same master.
        su.addColumnvalue(new SqlUpdateColumnvalue("total", "nvl(total,0)+"+adjmoney,5));
        su.addColumnvalue(new SqlUpdateColumnvalue("curtotal", "nvl(curtotal,0)+"+adjcurmoney,5));
        su.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        SqlapiFactory.getDefault().execUpdate(con, su);
    }

    // 删除su采购成本调整单
    public static void delSuPur(Connection con, String purchaseid) throws Exception {
        // 1.删除成本调整单明细
        SqlDelete sdtl = new SqlDelete();
        // Details are deleted first, then the master, both matched by purchaseid.
        sdtl.table("t_su_purchase_dtl");
        sdtl.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        SqlapiFactory.getDefault().execDelete(con, sdtl);

        // 2.删除成本调整单
        SqlDelete sdoc = new SqlDelete();
        sdoc.table("t_su_purchase");
        sdoc.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid, 0));
        SqlapiFactory.getDefault().execDelete(con, sdoc);
    }
}
