/*
 * Turns one stored purchase receipt into a supplier invoice and then passes that invoice to
 * invoice approval. suAutoGenInvoice reads the purchase header and detail rows and inserts one
 * invoice header. For each non-gift detail it inserts an invoice line and an invoice-to-purchase
 * link row, records the invoiced quantity and money on the purchase line, and calls
 * updateConTickQty. updateConTickQty rolls that quantity up to the contract line when the purchase
 * line came from a contract. Every statement runs on the caller's Connection, so all of them share
 * its transaction.
 */
package com.callebex.tfn.suserver.supur;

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
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.suserver.suinvoice.SuInvHandleProcessor;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;

/**
 * Holds only static helpers with no per-instance state, so callers use the class without creating
 * or preparing an instance.
 */
public class SuPurGenInvoice {
	//初始化log4j
    static Category logger
    = Category.getInstance(SuPurGenInvoice.class);
    
    /*
     * 采购管理自动生成采购发票
     * 参数: 采购ID，当前操作用户，付款标记，付款单组件数据
     * 生成发票后调用发票审核处理
     */
    public static void suAutoGenInvoice(Connection con,String purchaseid,TUserinfo userinfo,String payflag,DBTableModel paydm) throws Exception{
    	// The period is derived from the operator's working date. It is used only for the approval
    	// call at the end, while the invoice header copies the purchase's own accyear and
    	// accmonth, and the two may differ.
    	TAccyearmonthInfo info = LogicmmHelper.getAccYearMonth(con, userinfo.getOperatedate(), userinfo.getAccountsetid());
    	String accyear = info.getAccyear();
    	String accmonth = info.getAccmonth();
    	SqlSelect sc=null;
    	DBTableModel mdm=null;
    	DBTableModel ddm=null;
    	//获取采购主表字段
    	sc=new SqlSelect("t_su_purchase");
    	sc.addSelectcolumn("*");
  		sc.where.addSubcond(new SqlWheresubcond("purchaseid","=",purchaseid,0));	
  		mdm=SqlExecHelper.doSelect(con,sc);
  		// The purchase bill type is kept aside because it decides the slinvflag written on every
  		// invoice line, not the invoice header's billtypes.
  		String purbilltypes = mdm.getItemValue(0, "billtypes");

		//获取采购细单
  		sc=new SqlSelect("t_su_purchase_dtl");
  		sc.addSelectcolumn("*");
  		sc.where.addSubcond(new SqlWheresubcond("purchaseid","=",purchaseid,0));
  		ddm=SqlExecHelper.doSelect(con,sc);
  		// The check comes before any insert, so a purchase without detail rows fails without
  		// leaving an invoice header behind.
  		if(ddm==null||ddm.getRowCount()==0){
  			throw new Exception("没有找到采购进货单细单信息");
  		}
  		//记录供应商
  		String supplyid = mdm.getItemValue(0, "supplyid");
  		/*
  		 * 生成发票主单
  		 */
  		String invoiceid = SequenceService.getSequence(con, "t_su_invoice_seq", "t_su_invoice", "invoiceid");
  		SqlInsert sim = new SqlInsert();
  		sim.table("t_su_invoice");
  		sim.addColumnvalue(new SqlInsertColumnvalue("invoiceid",invoiceid,3));
  		sim.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("accyear",mdm.getItemValue(0, "accyear"),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("accmonth",mdm.getItemValue(0, "accmonth"),0));
  		// The bill number is requested for the purchase's stored year and month, matching the
  		// accyear and accmonth columns written just above.
  		sim.addColumnvalue(new SqlInsertColumnvalue("billno",BillNoService.getBillNo(con, "5", mdm.getItemValue(0, "accyear"), mdm.getItemValue(0, "accmonth"), userinfo.getAccountsetid()),1));
  		sim.addColumnvalue(new SqlInsertColumnvalue("credate",mdm.getItemValue(0, "credate"),2));
  		sim.addColumnvalue(new SqlInsertColumnvalue("busidate",mdm.getItemValue(0, "busidate"),2));
  		sim.addColumnvalue(new SqlInsertColumnvalue("inputmanid",userinfo.getOperatorid(),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("usestatus","0",0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("deptid",mdm.getItemValue(0, "deptid"),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("deptname",mdm.getItemValue(0, "deptname"),1));
  		sim.addColumnvalue(new SqlInsertColumnvalue("buyerid",mdm.getItemValue(0, "buyerid"),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("buyername",mdm.getItemValue(0, "buyername"),1));
  		sim.addColumnvalue(new SqlInsertColumnvalue("summary","采购进货自动生成",1));
  		sim.addColumnvalue(new SqlInsertColumnvalue("fmid",mdm.getItemValue(0, "fmid"),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("exchange",mdm.getItemValue(0, "exchange"),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("supplyid",mdm.getItemValue(0, "supplyid"),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("supplyname",mdm.getItemValue(0, "supplyname"),1));
  		sim.addColumnvalue(new SqlInsertColumnvalue("settlemode",mdm.getItemValue(0, "settlemode"),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("settledate",mdm.getItemValue(0, "settledate"),2));
  		sim.addColumnvalue(new SqlInsertColumnvalue("invoicetype",mdm.getItemValue(0, "invoicetype"),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("invoiceno","",1));
  		// The invoice's billtypes is always "1", whatever the purchase carried; the purchase value
  		// is applied per line through slinvflag instead.
  		sim.addColumnvalue(new SqlInsertColumnvalue("billtypes","1",0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("recmode",mdm.getItemValue(0, "recmode"),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("total",mdm.getItemValue(0, "total"),0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("curtotal",mdm.getItemValue(0, "curtotal"),0));
  		
  		// autogen and comebusid tie the invoice back to the purchase that produced it.
  		sim.addColumnvalue(new SqlInsertColumnvalue("autogen","1",0));
  		sim.addColumnvalue(new SqlInsertColumnvalue("comebusid",purchaseid,0));
  		
  		//Execute
  		SqlapiFactory.getDefault().execInsert(con, sim);
  		/*
  		 * 生成发票细单
  		 */
  		int count = ddm.getRowCount();
  		// Gift rows are skipped entirely. They get no invoice line, no link row and no
  		// purchase-line update, so their invoiceqty stays as it was.
  		for(int i = 0 ; i < count ; i++){
  			String purchasedtlid = ddm.getItemValue(i, "purchasedtlid");  //采购单细单ID
  			
  			//判断细单是否赠品，赠品不生成发票细单
  			String giftflag = ddm.getItemValue(i, "giftflag");
  			// A null giftflag or any value other than "1" counts as a normal line, so rows with
  			// the flag unset are invoiced.
  			if((giftflag==null)||(!giftflag.equals("1"))){		//非赠品
  								
  				String invoicedtlid = SequenceService.getSequence(con, "t_su_invoice_dtl_seq", "t_su_invoice_dtl", "invoicedtlid");
  				SqlInsert si = new SqlInsert();
  				si.table("t_su_invoice_dtl");
  				si.addColumnvalue(new SqlInsertColumnvalue("invoicedtlid",invoicedtlid,3));
  				si.addColumnvalue(new SqlInsertColumnvalue("invoiceid",invoiceid,0));
  				si.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("goodsid",ddm.getItemValue(i,"goodsid"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("goodsauxcode",ddm.getItemValue(i, "goodsauxcode"),1));
  				si.addColumnvalue(new SqlInsertColumnvalue("goodsauxname",ddm.getItemValue(i, "goodsauxname"),1));
  				si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid",ddm.getItemValue(i, "goodsunitid"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("goodsqty",ddm.getItemValue(i, "goodsqty"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("goodsuseunitid",ddm.getItemValue(i, "goodsuseunitid"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("goodsuseqty",ddm.getItemValue(i,"goodsuseqty"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("useprice",ddm.getItemValue(i, "useprice"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("money",ddm.getItemValue(i, "money"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("storeid",ddm.getItemValue(i, "storeid"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("lotid",ddm.getItemValue(i, "lotid"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("batchid",ddm.getItemValue(i, "batchid"),0));
  		
  				// The line records its origin as sourcetable 13, with sourceid set to the purchase
  				// detail id. updateConTickQty applies the same pairing to purchase lines with
  				// sourcetable 12.
  				si.addColumnvalue(new SqlInsertColumnvalue("sourcetable","13",0));
  				si.addColumnvalue(new SqlInsertColumnvalue("sourceid",ddm.getItemValue(i, "purchasedtlid"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("disrate",ddm.getItemValue(i, "disrate"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("discount",ddm.getItemValue(i,"discount"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("taxrate",ddm.getItemValue(i,"taxrate"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("taxmoney",ddm.getItemValue(i,"taxmoney"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("costprice",ddm.getItemValue(i,"costprice"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("costmoney",ddm.getItemValue(i,"costmoney"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("curdiscount",ddm.getItemValue(i,"curdiscount"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("curtaxmoney",ddm.getItemValue(i,"curtaxmoney"),0));
  				si.addColumnvalue(new SqlInsertColumnvalue("explain",ddm.getItemValue(i,"explain"),1));
  				si.addColumnvalue(new SqlInsertColumnvalue("curmoney",ddm.getItemValue(i,"curmoney"),0));
  				
  				//预开标记：按采购单票据类型设置
  				if(purbilltypes.equals("1")){
  					si.addColumnvalue(new SqlInsertColumnvalue("slinvflag","0",0));
  				}else if(purbilltypes.equals("2")){
  					si.addColumnvalue(new SqlInsertColumnvalue("slinvflag","1",0));
  				}  	
  				
  				
  				//Execute
  				SqlapiFactory.getDefault().execInsert(con, si);
  				
  				/*
  				 * 更新来源单细单信息
  				 */
				//记录发票细单与采购细单的对应关系
  				SqlInsert sti = new SqlInsert();
  	 			sti.table("t_su_inv_to_pur");
  	 			sti.addColumnvalue(new SqlInsertColumnvalue("seqid","t_su_inv_to_pur_seq",3));
  	 			sti.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(),0));
  	 			sti.addColumnvalue(new SqlInsertColumnvalue("purchasedtlid",purchasedtlid,0));
  	 			sti.addColumnvalue(new SqlInsertColumnvalue("invoicedtlid",invoicedtlid,0));
  	 			// The whole line quantity is linked, because each purchase line is invoiced in
  	 			// full by exactly one invoice line here.
  	 			sti.addColumnvalue(new SqlInsertColumnvalue("goodsqty",ddm.getItemValue(i, "goodsqty"),0));
  	 			SqlapiFactory.getDefault().execInsert(con, sti);
  				
  				//更新采购单细单
  				SqlUpdate su = new SqlUpdate();
  				su.table("t_su_purchase_dtl");
  				// The invoiced quantity and amounts are overwritten with the line's full values,
  				// not added to. For example, a line with goodsqty 40 ends with invoiceqty 40
  				// whatever it held before.
  				su.addColumnvalue(new SqlUpdateColumnvalue("invoiceqty",ddm.getItemValue(i, "goodsqty"),0));
  				su.addColumnvalue(new SqlUpdateColumnvalue("invoicemoney",ddm.getItemValue(i, "money"),0));
  				su.addColumnvalue(new SqlUpdateColumnvalue("curinvoicemoney",ddm.getItemValue(i, "curmoney"),0));
  				su.where.addSubcond(new SqlWheresubcond("purchasedtlid","=",purchasedtlid,0));
  				SqlapiFactory.getDefault().execUpdate(con, su);
  				
  				
				// This call must follow the update above, because it sums invoiceqty from
				// t_su_purchase_dtl and would otherwise miss this line's new quantity.
				updateConTickQty(con, purchasedtlid);
  			}  			
  		}
  		
  		
  		//调用发票审核处理
		SuInvHandleProcessor sup=new SuInvHandleProcessor();
		// Approval receives the working-date period, the payment flag and payment rows from the
		// caller, and the supplier read from the purchase header.
		sup.suInvApp(con,userinfo,invoiceid,accyear,accmonth,payflag,paydm,supplyid);
      	return ;
    }
    
    /*
     * 更新已生成合同的开票数量 
     */
  private static void updateConTickQty(Connection con, String sourceid) throws SQLException {
		DBTableModel dm = null;
		String condtlid = "";
		
		try{
			SqlSelect se = new SqlSelect();
			se.table("t_su_purchase_dtl");
			se.addSelectcolumn("*");
			se.where("purchasedtlid",sourceid);
			dm = SqlExecHelper.doSelect(con,se);
			// A missing purchase line is ignored silently rather than treated as an error.
			if(dm==null || dm.getRowCount()==0 ){
				return;
			}
			String sourcetable = dm.getItemValue(0, "sourcetable");
			//仅处理来源为合同的采购细单
			if(!"12".equals(sourcetable)){
				return;
			}
			condtlid = dm.getItemValue(0, "sourceid");
			//汇总该合同细单已开票数量
			se = new SqlSelect();
			se.table("t_su_purchase_dtl");
			// nvl turns an empty sum into 0, so the update never writes a null quantity.
			se.addSelectcolumn("nvl(sum(invoiceqty),0)  ordersqty ");
			se.where("sourceid",condtlid);
			se.where.addSubcond(new SqlWheresubcond("sourcetable","=","12",0));
			dm = SqlExecHelper.doSelect(con,se);
			String conqty = dm.getItemValue(0,"ordersqty");
			//更新合同细单开票数量
			SqlUpdate su = new SqlUpdate();
			su.table("t_su_con_dtl");
			su.addColumnvalue(new SqlUpdateColumnvalue("invoiceqty",conqty,0));
			su.where.addSubcond(new SqlWheresubcond("condtlid","=",condtlid,0));
			SqlapiFactory.getDefault().execUpdate(con,su);
		}catch(Exception e){
			// Rollback acts on the caller's shared connection, so uncommitted work from
			// suAutoGenInvoice on it is discarded as well. The error is then rethrown as
			// SQLException with the original cause attached.
			con.rollback();
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		}
		
	}
    
}
