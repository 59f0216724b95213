/*
 * Validates and posts purchase bills of two kinds, chosen by the master field billtypes: "1"
 * receives goods against contract lines (sourcetable "12"), and "2" returns goods against earlier
 * purchase lines (sourcetable "13"). Before a save, each detail row's quantity is checked against
 * what its source line still has open; for returns it is also checked against available stock, and
 * quantities and amounts are then stored as negatives. After a save, the rows are read back from
 * t_su_purchase_dtl_v to build stock-in or stock-out records and to rewrite the link tables that
 * record how much of each source line is used. Deleting a detail row stores its fields in the
 * ParamCommand in the before hook so the after hook can undo stock records, recompute the source
 * line and re-total the master.
 */
package com.callebex.tfn.suserver.supur;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBRProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.NpbusiCreateBatchHlp;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.UnitService;
import com.callebex.tfn.suserver.suservice.SuService;

import java.sql.Connection;

/**
 * It keeps no fields, so all state passes through the DBTableModel arguments, the ParamCommand and
 * the shared Connection.
 */
public class SuPurSaveProcessor  extends SmartBRProcessor {

	@Override
	protected void onSaveBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc) throws Exception{
		super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
		// billtypes comes from master row 0 only; any value other than "1" or "2" skips every
		// check here.
		String billtypes = masterdbmodel.getItemValue(0, "billtypes");
		if(billtypes.equals("1")) {
			this.checkSuPur(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc,billtypes);
		} else if(billtypes.equals("2")) {
			this.checkSuPurBack(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc,billtypes);
		}
	}

	/**
	 * For each row copied from a contract line, the open quantity is the contract line's goodsqty
	 * minus the quantities linked from other purchase rows. This row's own link is excluded by
	 * purchasedtlid, so re-saving an edited row does not count its old quantity twice. Example:
	 * contract 100, other rows 70, this row 40 gives remqty 30, and 40 > 30 throws.
	 */
	private void checkSuPur(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc,String billtypes)throws Exception {
		int count = detaildbmodel.getRowCount();
		for(int i=0;i<count;i++) {
			String sourcetable = detaildbmodel.getItemValue(i,"sourcetable");
			String purchasedtlid = detaildbmodel.getItemValue(i,"purchasedtlid");
			if(sourcetable!=null&&sourcetable.equals("12")) {
				String sourceid = detaildbmodel.getItemValue(i,"sourceid");
				String goodsqty = detaildbmodel.getItemValue(i,"goodsqty");
				String goodsname = detaildbmodel.getItemValue(i,"goodsname");
				String goodsuseunitid = detaildbmodel.getItemValue(i,"goodsuseunitid");
				// converrate is used only for the message, where remqty is divided by it at scale
				// 6; for example, remqty 30 with rate 10 shows 3 followed by the unit name.
				String  converrate = UnitService.getConverrate(con, userinfo.getAccountsetid(), goodsuseunitid);
				String goodsuseunit = detaildbmodel.getItemValue(i,"goodsuseunit");
				String remqty = DecimalHelper.sub(this.getSourceQty(con, sourceid,billtypes), this.getTickQty(con, sourceid, purchasedtlid,billtypes), 6);
			    if(DecimalHelper.comparaDecimal(goodsqty, remqty)>0) {
			    	throw new Exception("货品：" +
			    						goodsname + "的本次采购数量超出订单的可采购数量,订单的可采购数量为:" +
			    						DecimalHelper.divide(remqty,converrate,6) + goodsuseunit);
			    }
			}
		}
	}

	/**
	 * Steps run in a fixed order: negate master totals, delete old stock-out records, check stock,
	 * check return quantities against the source purchase lines, then negate detail quantities and
	 * amounts. The checks therefore compare the positive quantities as entered.
	 */
	private void checkSuPurBack(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc,String billtypes)throws Exception {
		int count = detaildbmodel.getRowCount();
		 String[] mcols={"total","curtotal"};
    	 String[] dqtycols={"goodsqty","goodsuseqty","invoiceqty"};
	     String[] dmoneycols={"money","taxmoney","costmoney","invoicemoney","curinvoicemoney","curmoney","curtaxmoney"};
	     asTyped(masterdbmodel, detaildbmodel, dqtycols, dmoneycols);
	     int mcount = masterdbmodel.getRowCount();
	       for(int i=0;i<mcount;i++) {
	    	// The row's db status is saved before setItemValue and put back afterward, so that
	    	// rewriting a value does not change how the row is later persisted.
	    	int status = masterdbmodel.getdbStatus(i);
	    	for(int j=0;j<mcols.length;j++) {
	    		// Money is rounded to scale 2, so a total of 150.00 is stored as -150.00.
	    		masterdbmodel.setItemValue(i, mcols[j], DecimalHelper.multi(masterdbmodel.getItemValue(i, mcols[j]), "-1", 2));
	    	  }
	    	masterdbmodel.setdbStatus(i, status);
	       }
	     // This runs as a separate pass before any checkSt call, so the stock queries no longer
	     // include the outbound records just deleted for rows with status 2.
	     for(int i=0;i<count;i++) {
		    	String purchasedtlid = detaildbmodel.getItemValue(i,"purchasedtlid");
		    	int status = detaildbmodel.getdbStatus(i);
		    	if(status==2){//状态为2的分录，先删除已有的出库记录
		    		StioDbHelper.delstout(con,"2",purchasedtlid);
		    	}
		    }
	       for(int i=0;i<count;i++) {
	    	     // getTmppkid(i) is passed as the row label used in the error message.
	    	     this.checkSt(con, userinfo, detaildbmodel, i, detaildbmodel.getTmppkid(i)); 
			}
		for(int i=0;i<count;i++) {
			String sourcetable = detaildbmodel.getItemValue(i,"sourcetable");
			String purchasedtlid = detaildbmodel.getItemValue(i,"purchasedtlid");
			// For a return, the source is a purchase line: the open amount is its goodsqty minus
			// what other return rows have already linked through t_su_pur_to_pur. The message
			// shows remqty without unit conversion.
			if(sourcetable!=null&&sourcetable.equals("13")) {
				String sourceid = detaildbmodel.getItemValue(i,"sourceid");
				String goodsqty = detaildbmodel.getItemValue(i,"goodsqty");
				String goodsname = detaildbmodel.getItemValue(i,"goodsname");
				String remqty = DecimalHelper.sub(this.getSourceQty(con, sourceid,billtypes), this.getTickQty(con, sourceid,purchasedtlid, billtypes), 6);
			    if(DecimalHelper.comparaDecimal(goodsqty, remqty)>0) {
			    	throw new Exception("货品：" +
			    						goodsname + "的本次退货数量超出原采购数量,本次可退货数量为:" +
			    						remqty);
			    }
			}
			// Quantities are negated at scale 6 and money at scale 2, and each row's db status is
			// restored as on the master.
			int status = detaildbmodel.getdbStatus(i);
	    	for(int j=0;j<dqtycols.length;j++) {
	    		detaildbmodel.setItemValue(i, dqtycols[j], DecimalHelper.multi(detaildbmodel.getItemValue(i, dqtycols[j]), "-1", 6));
	      }
	    	for(int j=0;j<dmoneycols.length;j++) {
	    		detaildbmodel.setItemValue(i, dmoneycols[j], DecimalHelper.multi(detaildbmodel.getItemValue(i, dmoneycols[j]), "-1", 2));
	    	}
	    	detaildbmodel.setdbStatus(i, status);
		}
	}


	/**
	 * The row's goodsqty is added to the quantity that SuService.getMergerQty returns for the same
	 * goods, aux code, store, batch, lot and position. The sum is then tested by checkqty against
	 * the stock totals from queryStqtysum for that key. The message row number is orgrow plus 1 at
	 * scale 0, so "0" shows as 第1行.
	 */
	private void checkSt(Connection con, TUserinfo userinfo, DBTableModel detaildbmodel,int i,String orgrow)throws Exception {
		String goodsqty = detaildbmodel.getItemValue(i,"goodsqty");
		String storeid = detaildbmodel.getItemValue(i,"storeid");
		String goodsid = detaildbmodel.getItemValue(i,"goodsid");
		String goodsauxcode= detaildbmodel.getItemValue(i,"goodsauxcode");
		String batchid = detaildbmodel.getItemValue(i,"batchid");
		String lotid = detaildbmodel.getItemValue(i,"lotid");
		String posid = detaildbmodel.getItemValue(i,"posid");
		String otherqty = SuService.getMergerQty(detaildbmodel, i, goodsid, goodsauxcode,storeid, batchid, lotid, posid);
		DBTableModel dm = StioDbHelper.queryStqtysum(con, "2", storeid, goodsid, goodsauxcode, batchid, lotid, posid, userinfo.getAccountsetid());
		String allqty = DecimalHelper.add(goodsqty, otherqty, 6);
		boolean flag = StioDbHelper.checkqty(allqty, dm,true);
		String goodsname = detaildbmodel.getItemValue(i,"goodsname");
		if(!flag) {
			  throw new Exception("第" +
								 DecimalHelper.add(orgrow, "1",0) + "行货品" +
								 goodsname + "的可用库存不足!");
		}
	}


	/**
	 * Returns the full quantity of the source line: the contract line for billtypes "1", or the
	 * original purchase line for "2". Any other billtypes returns "". Only row 0 of the result is
	 * read.
	 */
	private String getSourceQty(Connection con, String sourceid,String billtypes)throws Exception {
		DBTableModel dm = null;
		String goodsqty = "";
		if(billtypes.equals("1")) {
			SqlSelect sc = new SqlSelect();
		    sc = new SqlSelect("t_su_con_dtl");
			sc.addSelectcolumn("goodsqty");
			sc.where.addSubcond(new SqlWheresubcond("condtlid", "=", sourceid,0));
			dm = SqlExecHelper.doSelectOne(con, sc);
			goodsqty = dm.getItemValue(0,"goodsqty");
		} else if(billtypes.equals("2")) {
			SqlSelect sc = new SqlSelect();
		    sc = new SqlSelect("t_su_purchase_dtl");
			sc.addSelectcolumn("goodsqty");
			sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=", sourceid,0));
			dm = SqlExecHelper.doSelectOne(con, sc);
			goodsqty = dm.getItemValue(0,"goodsqty");
		}
		return goodsqty;
	}


	/**
	 * Sums the quantities already linked to the source line, with nvl counting a null goodsqty as
	 * 0. When purchasedtlid is null or empty, no row is excluded, so the result is the full used
	 * total; the after-save methods rely on this.
	 */
	private String getTickQty(Connection con, String sourceid,String purchasedtlid,String billtypes)throws Exception {
		DBTableModel dm = null;
		String hastickqty = "";
		if(billtypes.equals("1")) {
		    SqlSelect sc = new SqlSelect("t_su_pur_to_con");
			sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
			sc.where.addSubcond(new SqlWheresubcond("condtlid", "=", sourceid,0));
			if(purchasedtlid != null && purchasedtlid.length() > 0) {
			  sc.where.addSubcond(new SqlWheresubcond("purchasedtlid", "<>", purchasedtlid,0));
			}
		    dm = SqlExecHelper.doSelectOne(con, sc);
			hastickqty = dm.getItemValue(0,"goodsqty");
		} else if(billtypes.equals("2")) {
			 SqlSelect sc = new SqlSelect("t_su_pur_to_pur");
			 sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
			 sc.where.addSubcond(new SqlWheresubcond("spurchasedtlid", "=", sourceid,0));
			 if(purchasedtlid != null && purchasedtlid.length() > 0) {
			      sc.where.addSubcond(new SqlWheresubcond("tpurchasedtlid", "<>", purchasedtlid,0));
	         }
			 dm = SqlExecHelper.doSelectOne(con, sc);
			 hastickqty = dm.getItemValue(0,"goodsqty");
		}
		return hastickqty;
	}

	/**
	 * The incoming detaildbmodel is replaced with a fresh query by masterid, so the loop covers
	 * every stored row with its database ids and stored values, including the negated quantities
	 * of return rows.
	 */
	@Override
	protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, String masterid, ParamCommand pc)throws Exception {
		 super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid,pc);
		 String billtypes = masterdbmodel .getItemValue(0, "billtypes");
		 SqlSelect select = new SqlSelect();
		 select.table("t_su_purchase_dtl_v");
		 select.addSelectcolumn("*");
		 select.where("purchaseid", masterid);
		 detaildbmodel = SqlExecHelper.doSelect(con,select);
		 int count = detaildbmodel.getRowCount();
		 if(billtypes.equals("1")) {
			 for(int i=0;i<count;i++) {
				 String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
				 String purchasedtlid = detaildbmodel.getItemValue(i, "purchasedtlid");
				 String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
				 // A batch id is created for each receipt row before genStin builds that row's
				 // stock-in record.
				 NpbusiCreateBatchHlp.createBatchID(con, userinfo, userinfo.getOperatorid(), "1", purchasedtlid);
				 StioDbHelper.genStin(con, "1", purchasedtlid, userinfo);
				 // Concatenating "" turns a null sourcetable into "null", so rows without a source
				 // skip the link update instead of failing.
				 if((sourcetable + "").equals("12")) {
					 String sourceid = detaildbmodel.getItemValue(i,"sourceid");
					 this.suPurAfterSave(con, userinfo, purchasedtlid, sourceid, goodsqty, false,billtypes);
				 }
		    }
		 } else if(billtypes.equals("2")) {
			 for(int i=0;i<count;i++) {
				 String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
				 String purchasedtlid = detaildbmodel.getItemValue(i, "purchasedtlid");
				 String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
				 StioDbHelper.genStout(con, "2", purchasedtlid, userinfo);
				 if((sourcetable + "").equals("13")) {
					 String sourceid = detaildbmodel.getItemValue(i,"sourceid");
					 // The stored goodsqty is negative after onSaveBefore, so multiplying by -1
					 // stores a positive link quantity; for example, stored -5 becomes 5.
					 this.suBackAfterSave(con, userinfo, purchasedtlid, sourceid, DecimalHelper.multi(goodsqty, "-1", 6), false,billtypes);
				 }
			 }
		 }
		
	}


	/**
	 * Deleting every link row for purchasedtlid before inserting one keeps at most one link per
	 * purchase row, so repeated saves do not pile up quantities. With delflag true, only the
	 * delete and the recomputation run.
	 */
	private void suPurAfterSave(Connection con, TUserinfo userinfo,String purchasedtlid,String sourceid,String goodsqty,boolean delflag,String billtypes)throws Exception {
		SqlDelete sd = new SqlDelete();
		sd.table("t_su_pur_to_con");
		sd.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=", purchasedtlid,0));
		SqlapiFactory.getDefault().execDelete(con, sd);
		if(!delflag) {
			 SqlInsert si = new SqlInsert();
			 si.table("t_su_pur_to_con");
			 si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_su_pur_to_con_seq",3));
			 si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(),0));
			 si.addColumnvalue(new SqlInsertColumnvalue("purchasedtlid", purchasedtlid,0));
			 si.addColumnvalue(new SqlInsertColumnvalue("condtlid", sourceid,0));
			 si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty,0));
			 SqlapiFactory.getDefault().execInsert(con, si);	 
		}
		String tickqty = this.getTickQty(con,sourceid, null,billtypes);
		String conqty = this.getSourceQty(con, sourceid, billtypes);
		String status = "";
		// A contract line is marked "1" only when its linked total equals its quantity exactly:
		// contract 10 with links 4 and 6 gives "1", while links totalling 4 give "0". orders
		// receives the linked total.
		if(DecimalHelper.comparaDecimal(conqty, tickqty)==0) {
			status = "1";
		} else {
			status = "0";
		}
		SqlUpdate su = new SqlUpdate();
		  su.table("t_su_con_dtl");
		  su.addColumnvalue(new SqlUpdateColumnvalue("status",status,0));
		  su.addColumnvalue(new SqlUpdateColumnvalue("orders",tickqty,0));
		  su.where.addSubcond(new SqlWheresubcond("condtlid", "=",sourceid,0));
		  SqlapiFactory.getDefault().execUpdate(con, su);
		  SqlSelect sc = new SqlSelect();
		  sc.table("t_su_con_dtl");
		  sc.addSelectcolumn("*");
		  sc.where.addSubcond(new SqlWheresubcond("condtlid", "=",sourceid,0));
		  DBTableModel dm = null;
		  dm = SqlExecHelper.doSelectOne(con, sc);
		  String conid = dm.getItemValue(0,"conid");
		  sc = new SqlSelect("t_su_con_dtl");
		  sc.addSelectcolumn("*");
		  sc.where.addSubcond(new SqlWheresubcond("conid", "=",conid,0));
		  // The whole contract is re-read by conid: if any line still has status 0 (null counts as
		  // 0), usestatus becomes "1", otherwise "2".
		  sc.where.addSubcond(new SqlWheresubcond("nvl(status,0)", "=","0",0));
		  dm = SqlExecHelper.doSelect(con, sc);
		  String usestatus = "";
		  if(dm !=null && dm.getRowCount()!=0) {
			   usestatus="1";
		  } else  {
			   usestatus = "2";
		  }
		  su=new SqlUpdate();
		  su.table("t_su_con");
		  su.addColumnvalue(new SqlUpdateColumnvalue("usestatus",usestatus,0));
		  su.where.addSubcond(new SqlWheresubcond("conid", "=",conid,0));
		  SqlapiFactory.getDefault().execUpdate(con, su);
	}

	/**
	 * Mirrors suPurAfterSave for returns: the link rows are keyed by tpurchasedtlid, and the
	 * original purchase line's backqty is set to the total returned across all return rows.
	 */
	private void suBackAfterSave(Connection con, TUserinfo userinfo,String purchasedtlid,String sourceid,String goodsqty,boolean delflag,String billtypes)throws Exception {
		SqlDelete sd = new SqlDelete();
		sd.table("t_su_pur_to_pur");
		sd.where.addSubcond(new SqlWheresubcond("tpurchasedtlid", "=", purchasedtlid,0));
		SqlapiFactory.getDefault().execDelete(con, sd);
		if(!delflag) {
			 SqlInsert si = new SqlInsert();
			 si.table("t_su_pur_to_pur");
			 si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_su_pur_to_pur_seq",3));
			 si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(),0));
			 si.addColumnvalue(new SqlInsertColumnvalue("tpurchasedtlid", purchasedtlid,0));
			 si.addColumnvalue(new SqlInsertColumnvalue("spurchasedtlid", sourceid,0));
			 si.addColumnvalue(new SqlInsertColumnvalue("goodsqty", goodsqty,0));
			 SqlapiFactory.getDefault().execInsert(con, si);	 
		}
		String tickqty = this.getTickQty(con,sourceid, null,billtypes);
		SqlUpdate su = new SqlUpdate();
		su.table("t_su_purchase_dtl");
		su.addColumnvalue(new SqlUpdateColumnvalue("backqty",tickqty,0));
		su.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=", sourceid,0));
		SqlapiFactory.getDefault().execUpdate(con, su);
	}

	@Override
	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc)throws Exception {
	    super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
	    SqlSelect select = new SqlSelect();
	    select.table("t_su_purchase_dtl_v");
	    select.column("*");
	    select.where("purchasedtlid", detailid);
	    DBTableModel dm = this.execSelect(con, select);
	    String sourceid = dm .getItemValue(0, "sourceid");
	    String sourcetable = dm.getItemValue(0, "sourcetable");
	    String goodsqty = dm.getItemValue(0,"goodsqty");
	    String billtypes = dm.getItemValue(0, "billtypes");
	    String purchaseid = dm.getItemValue(0, "purchaseid");
	    pc.addParam("billtypes",billtypes);
	    pc.addParam("sourceid",sourceid);
	    pc.addParam("sourcetable",sourcetable);
	    pc.addParam("goodsqty",goodsqty);
	    pc.addParam("purchaseid",purchaseid);
	 }

	@Override
	protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc)throws Exception {
	     super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
	     String sourceid = pc.getValue("sourceid");
	     String sourcetable = pc.getValue("sourcetable");
	     String billtypes = pc.getValue("billtypes");
	     String goodsqty = pc.getValue("goodsqty");
	     String purchaseid = pc.getValue("purchaseid");
	     if(billtypes.equals("1")) {
	    		StioDbHelper.delstin(con, "1", detailid);
			     if(sourcetable.equals("12")) {
				      this.suPurAfterSave(con, userinfo, detailid, sourceid, goodsqty, true,billtypes);
			     } 
	     }  else if(billtypes.equals("2")) {
	    		StioDbHelper.delstout(con, "2", detailid);
	    		if(sourcetable.equals("13")) {
					 this.suBackAfterSave(con, userinfo,  detailid, sourceid, goodsqty, true,billtypes);
				 }
		} 
	     this.calcDocMoney(con, purchaseid);
	}

	/**
	 * Re-sums money and curmoney over the detail rows left under purchaseid and writes them to
	 * total and curtotal. Return rows are stored negative, so a return bill's totals stay
	 * negative, matching onSaveBefore.
	 */
	private void calcDocMoney(Connection con,String purchaseid)throws Exception {
	     SqlSelect sc = new SqlSelect("t_su_purchase_dtl");
	     sc.addSelectcolumn("sum(nvl(money,0)) money");
	     sc.addSelectcolumn("sum(nvl(curmoney,0)) curmoney");
	     sc.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid,0));
	     DBTableModel dm = SqlExecHelper.doSelect(con, sc);
	     String money = dm.getItemValue(0, "money");
	     String curmoney = dm.getItemValue(0, "curmoney");
	     SqlUpdate su= new SqlUpdate();
	     su.table("t_su_purchase");
	     su.addColumnvalue(new SqlUpdateColumnvalue("total",money,0));
	     su.addColumnvalue(new SqlUpdateColumnvalue("curtotal",curmoney,0));
	     su.where.addSubcond(new SqlWheresubcond("purchaseid", "=", purchaseid,0));
	     SqlapiFactory.getDefault().execUpdate(con, su);
	}
	
	/**
	 * These three methods supply the command names under which the superclass runs the save,
	 * detail delete and master delete for this bill.
	 */
	protected String getSmartSaveCommand() {
		return "SU:采购进货单保存处理";

	}
	
	protected String getSmartDeleteDetailCommand() {
		return "SU:采购进货单删除处理";
	}
	protected String getSmartDeleteMasterCommand() {
		return "SU:采购进货单总单删除处理";
	}
	
	/**
	 * Returning true turns on the superclass's lot check for this bill.
	 */
	protected boolean ischecklot() {
		return true;
	}	
}
