/*
 * Creates and deletes batch records in t_busi_batch for stock documents. createBatchID uses the
 * sourcetable code to pick a source table, reads the goods, unit, cost price and store of one
 * source row, and returns an empty string when the goods is not batch-managed. Otherwise it
 * inserts a batch row under a new sequence id and writes that id back onto the source row.
 * delBatch removes a batch only when no t_st_io_dtl row references it. Both methods run on the
 * caller's connection.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.util.Date;

import org.apache.log4j.Category;

public class NpbusiCreateBatchHlp {
	
	/**
	 * Used only in createBatchID's catch block, to record a failure before it is rethrown.
	 */
	static Category logger = Category.getInstance(NpbusiCreateBatchHlp.class);
	
	 /**
	  * sourceid must be the key of a row in the table chosen by sourcetable. The result is the new
	  * batchid, or an empty string when the goods needs no batch. The initial "0" is never
	  * returned, because every path either returns another value or throws.
	  */
	 public static String createBatchID(Connection con,TUserinfo usernfo, String inputmanid, String sourcetable,
       String sourceid) throws Exception
   {
      String batchid="0";
      try{
    	  new Date();
			
			// The batch number is a prefix plus the current millisecond count; for example,
			// 123456789 with sourcetable "1" gives "SU123456789".
			String batchsortno =String.valueOf(System.currentTimeMillis());
		
			String batchno ="";
			
		String goodsid ="";
		
		String goodsunitid ="" ;
		
		String costprice ="";
		
		  String uptable="";
		
		  String pkcolname="";
		  
		  String storeid="";
		  
		  DBTableModel dm =null;
      
		  SqlSelect sc =new SqlSelect();
		  
		  // Each branch sets three things: the table to update afterwards, its key column, and a
		  // select that aliases that table's columns to goodsid, goodsunitid, costprice and
		  // storeid. The aliasing lets one set of reads after the query serve every source table.
		  if("0".equals(sourcetable)){//期初单
			  uptable ="t_st_io_init";
			  pkcolname ="initid";
			  
			  //取得批次号码
			  batchno ="INIT"+batchsortno;
			  //查询原单物品号，单位号，成本价，仓库号
			  
			  sc.table("t_st_io_init");
			  sc.addSelectcolumn("goodsid");
			  sc.addSelectcolumn("goodsunitid");
			  // Opening-balance rows are read with a null cost price.
			  sc.addSelectcolumn("null costprice");
			  sc.addSelectcolumn("storeid");
			  
			  sc.where.addSubcond(new SqlWheresubcond("initid","=",sourceid,0));
			  
		  }else
		  if("1".equals(sourcetable)){//采购单
			  uptable ="t_su_purchase_dtl";
			  pkcolname ="purchasedtlid";
			  
				//取得批次号码
			  batchno ="SU"+batchsortno;
			  		  
			  sc.table("t_su_purchase_dtl");
			  sc.addSelectcolumn("goodsid");
			  sc.addSelectcolumn("goodsunitid");
			  sc.addSelectcolumn("costprice");
			  sc.addSelectcolumn("storeid");
			  
			  sc.where.addSubcond(new SqlWheresubcond("purchasedtlid","=",sourceid,0));
			  
		  }else
		  if("2".equals(sourcetable)){//销售单
			  uptable ="t_sa_sell_dtl";
			  pkcolname ="selldtlid";
			  
				//取得批次号码
			  batchno = "SA"+batchsortno;		  
			  
				  
			  sc.table("t_sa_sell_dtl");
			  sc.addSelectcolumn("goodsid");
			  sc.addSelectcolumn("goodsunitid");
			  // Sales rows select 0 here; the cost price is looked up separately once the goods is
			  // known to need a batch.
			  sc.addSelectcolumn("0 costprice");
			  sc.addSelectcolumn("storeid");
			  
			  sc.where.addSubcond(new SqlWheresubcond("selldtlid","=",sourceid,0));
			  
		  }else
		  if("3".equals(sourcetable)){//收货单
			  uptable ="t_pd_accept_dtl";
			  pkcolname ="acceptdtlid";
			  
				//取得批次号码
			  batchno = "PDIN"+batchsortno;		  
			  
			  sc.table("t_pd_accept_dtl");
			  sc.addSelectcolumn("goodsid");
			  sc.addSelectcolumn("goodsunitid");
			  sc.addSelectcolumn("costprice");
			  // Receiving, outsourced-receipt, stock-in and transfer rows are read with a null
			  // store.
			  sc.addSelectcolumn("null storeid");
			  
			  sc.where.addSubcond(new SqlWheresubcond("acceptdtlid","=",sourceid,0));
			  
		  }else  if("4".equals(sourcetable)){//外购入库
			  uptable ="T_ST_OF_DTL";
			  pkcolname ="ofdtlid";
			  
				//取得批次号码
			  batchno = "OF"+batchsortno;		  
			  
			  sc.table("T_ST_OF_DTL");
			  sc.addSelectcolumn("goodsid");
			  sc.addSelectcolumn("goodsunitid");
			  sc.addSelectcolumn("useprice costprice");
			  sc.addSelectcolumn("null storeid");
			  
			  sc.where.addSubcond(new SqlWheresubcond("ofdtlid","=",sourceid,0));
			  
		  }else  if("5".equals(sourcetable)){//退料
			  uptable ="t_pd_pick_dtl";
			  pkcolname ="pickdtlid";
			  
				//取得批次号码
			  batchno = "PICK"+batchsortno;		  
			  
			  sc.table("t_pd_pick_dtl");
			  // Pick rows hold material and material-unit columns, so these are aliased to the
			  // goods and unit names.
			  sc.addSelectcolumn("materialid goodsid");
			  sc.addSelectcolumn("matunitid goodsunitid");
			  sc.addSelectcolumn("costprice");
			  sc.addSelectcolumn("storeid");
			  
			  sc.where.addSubcond(new SqlWheresubcond("pickdtlid","=",sourceid,0));
			  
		  }else  if("6".equals(sourcetable)){//入库单
			  uptable ="T_ST_IN_DTL";
			  pkcolname ="indtlid";
			  
				//取得批次号码
			  batchno = "IN"+batchsortno;		  
			  
			  sc.table("T_ST_IN_DTL");
			  sc.addSelectcolumn("goodsid");
			  sc.addSelectcolumn("goodsunitid");
			  sc.addSelectcolumn("useprice costprice");
			  sc.addSelectcolumn("null storeid");
			  
			  sc.where.addSubcond(new SqlWheresubcond("indtlid","=",sourceid,0));
			  
		  }else  if("7".equals(sourcetable)){//移仓
			  uptable ="T_ST_TRAC_DTL";
			  pkcolname ="tracdtlid";
			  
				//取得批次号码
			  batchno = "MV"+batchsortno;		  
			  
			  sc.table("T_ST_TRAC_DTL");
			  sc.addSelectcolumn("goodsid");
			  sc.addSelectcolumn("goodsunitid");
			  sc.addSelectcolumn("toprice costprice");
			  sc.addSelectcolumn("null storeid");
			  
			  sc.where.addSubcond(new SqlWheresubcond("tracdtlid","=",sourceid,0));
			  
		  }else  if("9".equals(sourcetable)){//拆装
			  uptable ="t_st_assembly";
			  pkcolname ="assemblyid";
			  
				//取得批次号码
			  batchno = "ASS"+batchsortno;		  
			  
			  sc.table("t_st_assembly");
			  sc.addSelectcolumn("goodsid");
			  sc.addSelectcolumn("goodsunitid");
			  sc.addSelectcolumn("useprice costprice");
			  sc.addSelectcolumn("storeid");
			  
			  sc.where.addSubcond(new SqlWheresubcond("assemblyid","=",sourceid,0));
			  
		  }else  if("10".equals(sourcetable)){//拆装子表
			  uptable ="t_st_assembly_dtl";
			  pkcolname ="assemblydtlid";
			  
				//取得批次号码
			  batchno = "ASS"+batchsortno;	//前缀与拆装单相同
			  
			  sc.table("t_st_assembly_dtl");
			  sc.addSelectcolumn("goodsid");
			  sc.addSelectcolumn("matunitid goodsunitid");
			  sc.addSelectcolumn("matuseprice costprice");
			  sc.addSelectcolumn("matstoreid");
			  
			  sc.where.addSubcond(new SqlWheresubcond("assemblydtlid","=",sourceid,0));
			  
		  }
		  
		  // Only the first returned row is used, and a null or empty result throws before anything
		  // is written.
		  dm =SqlExecHelper.doSelect(con, sc);
		  
		  if (dm==null||dm.getRowCount()<=0){
			  throw new Exception("查询原单错误！");
		  }
		  goodsid =dm.getItemValue(0,"goodsid");
		  goodsunitid =dm.getItemValue(0,"goodsunitid");
		  costprice =dm.getItemValue(0,"costprice");
		  storeid =dm.getItemValue(0,"storeid");
		  
		  
			//查询物品是否需要产生批次号码
			String isbatch = GoodsService
					.getGoodsColValue(con,goodsid, "isbatch");
			
			// Any value other than "1", including null, returns before the insert, so the batch
			// table and the source row stay untouched.
			if (!"1".equals(isbatch)){	//物品不需要产生批次号码
				return "";
			}
			
			// For sales, the cost price comes from CostPriceHelper using the user's accounting
			// year, month and account set and the store read from the sales row.
			if ("2".equals(sourcetable)){//销售单//取得成本价
		
				 costprice = 
						CostPriceHelper.getCostprice(con,usernfo.getAccyear(),
								 usernfo.getAccmonth(), goodsid,
								"", usernfo.getAccountsetid(), storeid);
					}
		  				
		  				
		  //插入批次行
				SqlInsert si = new SqlInsert();
			
				si.table("t_busi_batch");
				// The id is fetched before the insert so that the same value can be stored both in
				// the batch row and on the source row.
				batchid = SequenceService.getSequence(con,"t_busi_batch_seq" ,"t_busi_batch",
						"batchid");
	
				si.addColumnvalue(new SqlInsertColumnvalue("batchid",batchid, 3));
				
				si.addColumnvalue(new SqlInsertColumnvalue("batchno", batchno, 1));
				
				si.addColumnvalue(new SqlInsertColumnvalue("goodsid",goodsid, 0));	
				
				si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid", goodsunitid,0));
				
				// The creation date is the user's operate date, not the system clock.
				si.addColumnvalue(new SqlInsertColumnvalue("credate", usernfo.getOperatedate(), 2));
				
				si.addColumnvalue(new SqlInsertColumnvalue("inputmanid", inputmanid,0));
				
				si.addColumnvalue(new SqlInsertColumnvalue("sourcetable", sourcetable,0));
				
				si.addColumnvalue(new SqlInsertColumnvalue("sourceid", sourceid,0));	
				
				si.addColumnvalue(new SqlInsertColumnvalue("costprice", costprice,0));	
				
				si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", usernfo.getAccountsetid(),0));	
				
				
				// The insert runs before the source-row update. If the update throws, the inserted
				// batch row is kept unless the caller rolls back the connection.
				SqlapiFactory.getDefault().execInsert(con, si);
				
				//更新原单		
				SqlUpdate su = new SqlUpdate();
				su.table(uptable);
				// The assembly header (code "9") stores the link in docbatchid. Every other code,
				// including the assembly detail "10", stores it in batchid.
				if("9".equals(sourcetable)){
				    su.addColumnvalue(new SqlUpdateColumnvalue("docbatchid",batchid, 0));
				}else
				{
		           su.addColumnvalue(new SqlUpdateColumnvalue("batchid", batchid, 0));
				}
				su.where.addSubcond(new SqlWheresubcond(pkcolname,"=",sourceid,0));
							
				SqlapiFactory.getDefault().execUpdate(con, su);	
				
				return batchid;
      }
      catch(Exception e){
    	  // The exception is printed, logged and rethrown unchanged, so the caller receives the
    	  // original error.
    	  e.printStackTrace();
    	  logger.error("error", e);
    	  throw e;
      }
      
   }	
	  /**
	   * 参数说明
	   * @param batchid  批次号
	   * @return 成功返回0，该批次还用在原单上返回-1
	   * @throws Exception
	   */
	 public static int delBatch(Connection con,String batchid)throws Exception{
		 //批次是否在原单上用过？
		 SqlSelect se = new SqlSelect();
		 // A batch counts as used when any t_st_io_dtl row carries its id. A single match returns
		 // -1 and deletes nothing.
		 se.addSelectcolumn("*");
		 se.table("t_st_io_dtl");
		 se.where("batchid", batchid);
		 DBTableModel dm =SqlExecHelper.doSelect(con, se);
		 if(dm.getRowCount()>0){
			 //批次已使用则不允许删除
			 return -1;
		 }else{
			 //删除批次
			 SqlDelete sd = new SqlDelete();					
				sd.table("t_busi_batch");
				sd.where.addSubcond(new SqlWheresubcond("batchid", "=", batchid, 0));
				// This second condition keeps the row with batchid "0" from being deleted. Passing
				// "0" deletes nothing, yet the method still returns 0.
				sd.where.addSubcond(new SqlWheresubcond("batchid", "<>", "0", 0));
			    SqlapiFactory.getDefault().execDelete(con, sd);
		 }
		 return 0;
	 }
	 
	 /**
	  * Prints the current millisecond count, the same kind of value createBatchID appends to batch
	  * numbers.
	  */
	 public static void main(String args[]){
		 System.out.print(String.valueOf(System.currentTimeMillis()));
	 }
}
