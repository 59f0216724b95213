/*
 * Hooks the T_ST_OF master and T_ST_OF_DTL detail order into the inherited master-detail save and
 * delete flow. Before a save, it rejects periods that BusiCheckoutService reports as checked out
 * and enforces each goods item's lot rule. After the save, it reads the stored details back and,
 * for each detail, creates a batch id and calls StioDbHelper.genStin. Before deleting a detail or
 * a whole order, it locks the master row and repeats the period check; a detail delete also calls
 * StioDbHelper.delstin.
 */
package com.callebex.tfn.stserver.stofserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartMDSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfn.baseserver.tfnhelperserver.GoodsService;
import com.callebex.tfn.baseserver.tfnhelperserver.NpbusiCreateBatchHlp;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;

import java.sql.Connection;

/**
 * 报溢单
 */
public class StofProcess extends SmartMDSaveProcessor {

	@Override
	protected void onSaveAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp,
			DBTableModel masterdbmodel, DBTableModel detaildbmodel,
			String masterid, ParamCommand pc) throws Exception {
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
		
		// The passed-in detail model is replaced by rows read back by ofid, so each row carries
		// its stored ofdtlid.
		SqlSelect select = new SqlSelect();
		select.table("T_ST_OF_DTL");
		select.addSelectcolumn("*");
		select.where("ofid", masterid);
		detaildbmodel = SqlExecHelper.doSelect(con, select);
		for(int i=0;i<detaildbmodel.getRowCount();i++){
			String ofdtlid = detaildbmodel.getItemValue(i, "ofdtlid");
			// An empty ofdtlid throws before any batch or genStin work for that row, after earlier
			// rows were already processed.
			if("".equals(ofdtlid)||ofdtlid ==null){
				throw new Exception("生成入库单失败···细单中有id为空的列");
			}
			NpbusiCreateBatchHlp.createBatchID(con, userinfo,userinfo.getOperatorid(),"4", ofdtlid);
			StioDbHelper.genStin(con, "9", ofdtlid, userinfo);
		}
	}


	protected String getSmartDeleteMasterCommand() {
		return "ST:报溢单删除总单";
	}

	@Override
	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc) throws Exception {
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
		// The master id comes from request command 1, not from the pc argument.
		ParamCommand pcd = (ParamCommand) req.commandAt(1);
		//找到总单
		String masterpkcolname = "ofid";
		String masterpkid = pcd.getValue("masterpkid");
		String mastertable = "T_ST_OF";
		SqlSelect se = new SqlSelect();
		
		se.table(mastertable);
		se.where(masterpkcolname, masterpkid);
		se.addSelectcolumn("*");
		se.where("accountsetid",userinfo.getAccountsetid());
		// The FOR UPDATE lock holds the master row through the period check and the following
		// delete.
		se.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, se);
		// No matching row in the user's account set aborts the delete.
		if (dm==null||dm.getRowCount()==0){
			throw new Exception("找不到"+masterpkid+"对应的总单");
		}
		String accyear = dm.getItemValue(0, "accyear");
		String accmonth = dm.getItemValue(0, "accmonth");
		boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
		if (ischeckout)
			throw new Exception("总单业务期间" + accyear + "年" + accmonth
					+ "月已经结账，不能删除明细");
		// An empty detailid throws instead of reaching delstin.
		if(!(detailid + "").equals("")){
			StioDbHelper.delstin(con, "9", detailid);
		}else{
			throw new Exception("删除入库单失败···细单中有id为空的列");
		}
	}

	/**
	 * Uses the same locked lookup and period check as the detail delete, but makes no stin call.
	 */
	@Override
	protected void onDeleteMasterBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String masterpkid, ParamCommand pc) throws Exception {
		super.onDeleteMasterBefore(con, userinfo, req, resp, masterpkid, pc);
		//找到总单
		String masterpkcolname = "ofid";
		String mastertable = "T_ST_OF";
		SqlSelect se = new SqlSelect();
		se.table(mastertable);
		se.where(masterpkcolname, masterpkid);
		se.addSelectcolumn("*");
		se.where("accountsetid",userinfo.getAccountsetid());
		se.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, se);
		if (dm==null||dm.getRowCount()==0){
			throw new Exception("找不到"+masterpkid+"对应的总单");
		}
		String accyear = dm.getItemValue(0, "accyear");
		String accmonth = dm.getItemValue(0, "accmonth");
		boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
		if (ischeckout)
			throw new Exception("单据业务期间" + accyear + "年" + accmonth
					+ "月已经结账，不能删除单据");
	}
	
	
	protected String getSmartDeleteDetailCommand() {
		return "ST:报溢单删除细单";
	}
	

	@Override
	protected void onSaveBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp,
			DBTableModel masterdbmodel, DBTableModel detaildbmodel,
			ParamCommand pc) throws Exception {
		super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
		//判断是否已结账
		String accyear = masterdbmodel.getItemValue(0, "accyear");
		String accmonth = masterdbmodel.getItemValue(0, "accmonth");
		boolean ischeckout = BusiCheckoutService.onCheckOut(con, accyear, accmonth, userinfo.getAccountsetid());
		if (ischeckout)
			throw new Exception("业务期间" + accyear + "年" + accmonth
					+ "月已经结账，不能保存数据");
		checklot(con, userinfo, detaildbmodel);
	}

	protected String getSmartSaveCommand() {
		return "ST:报溢单保存";
	}
	protected String getLotColname(){
		return "lotid";
	}
	protected String getGoodsColname(){
		return "goodsid";
	}
	protected String getBatchColname(){
		return "batchid";
	}


	/**
	 * Checks each detail row against its goods record. An islot of "1" requires a non-empty lot,
	 * and any other islot requires an empty lot; for example, islot "0" with lotid "L01" throws.
	 * No rows, or an override returning an empty goods column name, skips the check. An empty lot
	 * column name skips the lot test.
	 */
	protected void checklot(Connection con, TUserinfo userinfo,DBTableModel detaildbmodel) throws Exception{		
		 int count = detaildbmodel.getRowCount();
		 if(count<=0)
			 return;
		 
		 String goodsid = "";
		 String lotid = "";
		 String islot = "";
		 String goodsname = "";
		 if(getGoodsColname().equals(""))
			 return;
		 for(int i=0;i<count;i++){
			 goodsid = detaildbmodel.getItemValue(i, getGoodsColname());
			 islot = GoodsService.getGoodsColValue(con, goodsid, "islot");
			 goodsname = GoodsService.getGoodsColValue(con, goodsid, "goodsname");
			 if(getLotColname().length()>0){
				 lotid = detaildbmodel.getItemValue(i, getLotColname());
				 if("1".equals(islot)){//指定批号
					 if(lotid==null||lotid.length()==0)
						 throw new Exception("货品:" + goodsname + "的属性为指定批号，批号不能为空");	
				 }else{//不指定批号
					 if(lotid!=null&&lotid.length()>0)
						 throw new Exception("货品:" + goodsname + "的属性为不指定批号，请清空批号");	
				 }
			 }							
		 }
	}
}
