/*
 * Approves a cost adjustment document, or reverses its approval, and carries its money amount into
 * stock cost data. process dispatches on an action string. onApprove and onUnApprove each open one
 * connection, call onSkCost to check the document's status and apply or reverse the cost change,
 * then update the document header. All of this is committed together or rolled back together.
 * onSkCost picks either a per-entry update of the stock entry table or a balance update with a
 * cost price recalculation, based on the goods' accounting mode.
 */
package com.callebex.tfn.skserver.skadjust;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.CostPriceHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.GoodsService;
import com.callebex.tfn.baseserver.tfnhelperserver.SkioDbHelper;

import java.sql.Connection;
import java.sql.SQLException;

public class SkAdjustProcessor extends RequestProcessorAdapter{
	/**
	 * These action strings are compared against the request's second command to choose approval or
	 * reversal.
	 */
	private static String CMD_APPROVE = "审核";
	private static String CMD_UNAPPROVE = "弃审";

	@Override
	public int process(TUserinfo userinfo, ClientRequest req,ServerResponse resp) throws Exception
	{
	   String cmd = req.getCommand();
	   if(cmd.equals("SK:成本调整命令处理"))
	   {
	         // In both handlers the action is read from the second command and the document id
	         // from the third.
	         StringCommand sw = (StringCommand)req.commandAt(1);
	         if(sw.getString().equals(CMD_APPROVE) ){	                			//审核
		            return this.onApprove(userinfo, req, resp);
	         }else if(sw.getString().equals(CMD_UNAPPROVE))	{				          //弃审
		            return this.onUnApprove(userinfo, req, resp);
	         }
	    }
		// An unknown command or action returns 0 without adding any reply.
		return 0;
	}

	private int onUnApprove(TUserinfo userinfo, ClientRequest req,ServerResponse resp) throws SQLException
	{
		Connection con = null;
		   try{
			    con = getConnection();
			    ParamCommand pc = (ParamCommand)req.commandAt(2);
			    String adjustid = pc.getValue("adjustid");
				// The cost reversal runs before the header is reset, so its status check still
				// sees the approved status. It throws if the document is not approved.
				onSkCost(con,userinfo,adjustid,false);
				SqlUpdate update = new SqlUpdate();
				update.table =new SqlTable("t_sk_adjust");

				// Clearing the approver and date and setting usestatus to 0 returns the header to
				// the state that onSkCost requires for a later approval.
				update.columnvalue("appmanid", "",0);
				update.columnvalue("usestatus", "0",0);
				update.columnvalue("appdate", "",2);
				update.where("adjustid",pc.getValue("adjustid"));
				SqlapiFactory.getDefault().execUpdate(con, update);
				con.commit();
				resp.addCommand( new StringCommand("+OK"));

			  }catch(Exception e){
				    if(con!=null){
				    	con.rollback();
				    }
			 	    e.printStackTrace();
			 	    // Errors carry a "-Error:" prefix. Every change made on this connection,
			 	    // including stock cost changes, is rolled back.
			 	    resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
				    return 0;
			  }finally{
				    if(con!=null){
				    	con.close();
				    }
		  }
		return 0;
	}

	private int onApprove(TUserinfo userinfo, ClientRequest req,ServerResponse resp) throws SQLException
	{
		   Connection con = null;
		   try{
			    con = getConnection();
			    ParamCommand pc = (ParamCommand)req.commandAt(2);
				String adjustid = pc.getValue("adjustid");
				// Validation and stock cost changes happen first. If they throw, the header update
				// below is never reached.
				onSkCost(con,userinfo,adjustid,true);
					SqlUpdate update = new SqlUpdate();
					update.table =new SqlTable("t_sk_adjust");
					update.columnvalue("appmanid", userinfo.getOperatorid(),0);
					update.columnvalue("appdate",userinfo.getOperatedate(),2);
					// A usestatus of 1 marks the document approved, and onSkCost rejects a second
					// approval on that value.
					update.columnvalue("usestatus", "1",0);
					update.where("adjustid",pc.getValue("adjustid"));
					SqlapiFactory.getDefault().execUpdate(con, update);
					con.commit();
					resp.addCommand( new StringCommand("+OK"));

				}catch(Exception e){
					e.printStackTrace();
					if(con!=null){
						con.rollback();
					}
			 	    resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
				    return 0;
				 }finally{
				    if(con!=null){
				    	con.close();
				    }

		 }
		    return 0;
	}

	/**
	 * Loads the document by id and requires a status other than 1 for approval and exactly 1 for
	 * reversal. Only for sourcetable 1 does it route the money change by the goods' accounting
	 * mode; other source tables pass the checks without touching stock data.
	 */
	private void onSkCost(Connection con,TUserinfo userinfo,String adjustid,boolean appflag)throws Exception
	{

		 SqlSelect sc = new SqlSelect("t_sk_adjust");
		 sc.addSelectcolumn("*");
		 sc.where.addSubcond(new SqlWheresubcond("adjustid", "=",adjustid, 0));
		 DBTableModel dm =null;
		 dm = SqlExecHelper.doSelect(con, sc);
		 // A missing document aborts the whole transaction through the caller's catch block, so
		 // the header stays unchanged.
		 if(dm==null||dm.getRowCount()==0)
		 {
			 throw new Exception("提示，没有找到对应的成本调整单，请刷新");
		 }
		 String usestatus = dm.getItemValue(0, "usestatus");
		 String billtypes = dm.getItemValue(0, "billtypes");
		 String sourcetable = dm.getItemValue(0,"sourcetable");
		 String sourceid = dm.getItemValue(0, "sourceid");
		 String goodsid = dm.getItemValue(0, "goodsid");
		 String storeid = dm.getItemValue(0, "storeid");
		 dm.getItemValue(0,"batchid");
		 String goodsauxcode = dm.getItemValue(0, "goodsauxcode"); //成本调整单辅助属性作为查询条件
		 String goodsauxname = dm.getItemValue(0, "goodsauxname");
		 String adjustmoney = dm.getItemValue(0, "adjustmoney");
		 String accyear = dm.getItemValue(0,"accyear");
		 String accmonth = dm.getItemValue(0,"accmonth");
		 String goodsunitid = dm.getItemValue(0,"goodsunitid");
		 if(appflag)
		 {
			 if(usestatus.equals("1")){
				 throw new Exception("提示，此单据已经审核不能重复审核");
			 }
		 }
		 else
		 {
			  if(!usestatus.equals("1")){
				  throw new Exception("提示，此单据尚未审核不需要弃审");
			  }
		 }
		 if(sourcetable.equals("1"))
		 {
			   String accmode = GoodsService.getAccmode(con, goodsid);
			   // Mode 1 returns and mode 4 does nothing, so stock data is left unchanged for both.
			   // Any unlisted mode throws, which rolls back the approval or reversal.
			   if(accmode.equals("1")){
				    return;
			   }else
			   {
				    if(accmode.equals("2"))//移动加权平均
				    {
				     doMoveCost(con,userinfo,goodsid,goodsunitid,goodsauxcode,goodsauxname,billtypes,storeid,adjustmoney,accyear,accmonth,appflag);
				    }
				    else if(accmode.equals("3"))//先进先出
					{
					  doFiFoCost(con,userinfo,goodsid,goodsunitid,goodsauxcode,goodsauxname,billtypes,storeid,adjustmoney,accyear,accmonth,sourceid,adjustid,appflag);
					}
					else if(accmode.equals("4")){
                    }
					else
					{
						throw new Exception("提示，不支持此种核算方式");
					}
			   }
		 }
		 	return;
	}

	//先进先出按存货计算分录调整成本
	private void doFiFoCost(Connection con, TUserinfo userinfo,String goodsid,String goodsunitid,String goodsauxcode,String goodsauxname,String billtypes,String storeid,String adjustmoney,String accyear,String accmonth,String sourceid,String adjustid,boolean appflag)throws Exception
	{
		// Both branches fill these with the target entry's key and its current money and quantity.
		// entryid stays empty on reversal, so the document's sourceid is cleared at the end.
		String seqid ="";
		String skmoney = "";
		String skqty = "";
		String entryid = "";
		if(!appflag)//弃审
		{
			SqlSelect sc = new SqlSelect();
			sc.table("t_sk_entry");
			sc.addSelectcolumn("*");
			sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
			sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid,0));
			sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid,0));
			// Reversal reads the entry recorded at approval together with any later entries for
			// the same goods and store. More than one row means later stock movements have
			// followed, so reversal is refused.
			sc.where.addSubcond(new SqlWheresubcond("seqid", ">=", sourceid,0));

			DBTableModel dm =null;
			dm = SqlExecHelper.doSelect(con, sc);
			if(dm.getRowCount()>1)
			{
				throw new Exception("此成本调整审核后，后续已经影响了出库成本，不能再弃审!");
			}else{
				 seqid = sourceid;
			     skmoney  = dm.getItemValue(0, "skmoney");
				 skqty = dm.getItemValue(0, "skqty");
				 // Reversal negates the amount for type 1 while approval negates it for type 2, so
				 // each reversal applies the opposite sign of its approval.
				 if(billtypes.equals("1"))
				  adjustmoney = DecimalHelper.multi(adjustmoney, "-1", 2);
			}

		}else{//审核 从存货计算表取出seqid及值
			SqlSelect sc = new SqlSelect();
			sc.table("t_sk_entry");
			sc.addSelectcolumn("*");
			sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
			sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid,0));
			sc.where.addSubcond(new SqlWheresubcond("storeid", "=", storeid,0));
			// Approval targets the earliest entry by inoutid that still has a nonzero quantity.
			// The select locks the chosen rows until the transaction commits or rolls back.
			sc.where.addSubcond(new SqlWheresubcond("nvl(skqty,0)", "<>","0",0));
			sc.orderAsc("inoutid");
			sc.setForupdate(true);
			DBTableModel dm =null;
			 dm = SqlExecHelper.doSelect(con, sc);
			 if(dm==null||dm.getRowCount()==0)
			 {
				 throw new Exception("没有找到成本调整单对应仓库货品的存货计算分录信息,不能进行成本调整");
			 }
			 seqid = dm.getItemValue(0, "seqid");
			 skmoney  = dm.getItemValue(0, "skmoney");
			 skqty = dm.getItemValue(0, "skqty");
			 if(billtypes.equals("2"))
				 adjustmoney = DecimalHelper.multi(adjustmoney, "-1", 2);
			 entryid = seqid;
		}

		// Worked example: with skmoney 100 and an adjustmoney of 20 under billtypes 2, approval
		// turns the amount into -20. remmoney is then 80, and with skqty 4 the costprice is 20.
		String remmoney = DecimalHelper.add(skmoney, adjustmoney, 2);
		String costprice = DecimalHelper.divide(remmoney, skqty, 10);
		SqlUpdate su = new SqlUpdate();
		su.table("t_sk_entry");
		su.addColumnvalue(new SqlUpdateColumnvalue("Skmoney", remmoney, 0));
		su.addColumnvalue(new SqlUpdateColumnvalue("costprice", costprice, 0));
		su.where.addSubcond(new SqlWheresubcond("seqid", "=",seqid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);
		//更新存货调整文档来源ID
		su = new SqlUpdate();
		su.table("t_sk_adjust");
		// On approval this records the adjusted entry's seqid, which reversal later uses as the
		// starting point of its check.
		su.addColumnvalue(new SqlUpdateColumnvalue("sourceid", entryid, 0));
		su.where.addSubcond(new SqlWheresubcond("adjustid", "=",adjustid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);
	}

	//移动加权平均更新存货余额
	private void doMoveCost(Connection con, TUserinfo userinfo,String goodsid,String goodsunitid,String goodsauxcode,String goodsauxname,String billtypes, String storeid,String adjustmoney, String accyear, String accmonth,boolean appflag) throws Exception
	{
		// A balance row for the document's period, store, goods and unit must exist. Its contents
		// are not read; only its presence is checked.
		SqlSelect sc = new SqlSelect();
		sc.table("t_sk_rem");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=",userinfo.getAccountsetid(),0));
		sc.where.addSubcond(new SqlWheresubcond("accyear", "=",accyear,0));
		sc.where.addSubcond(new SqlWheresubcond("accmonth", "=",accmonth,0));
		sc.where.addSubcond(new SqlWheresubcond("storeid", "=",storeid,0));
		sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid,0));
		sc.where.addSubcond(new SqlWheresubcond("goodsunitid", "=", goodsunitid,0));
		if(goodsauxcode==null||goodsauxcode.length()<=0)
		{
			// An empty auxiliary code is matched as SQL null by embedding "is null" in the column
			// text and pairing it with 1 = 1. The auxiliary name below is handled the same way.
			sc.where.addSubcond(new SqlWheresubcond("goodsauxcode is null and 1", "=","1",1));
		}else{
			sc.where.addSubcond(new SqlWheresubcond("goodsauxcode", "=", goodsauxcode,1));
		}
		if(goodsauxname==null||goodsauxname.length()<=0)
		{
			sc.where.addSubcond(new SqlWheresubcond("goodsauxname is null and 1", "=","1",1));
		}else{
			sc.where.addSubcond(new SqlWheresubcond("goodsauxname", "=", goodsauxname,1));
		}
		DBTableModel dm =null;
			dm = SqlExecHelper.doSelect(con, sc);
			if(dm==null||dm.getRowCount()==0)
			{
				throw new Exception("没有找到成本调整单对应仓库货品的存货余额信息,不能进行操作");
			}else{
				String inoutflag = "";
				// billtypes 1 maps to inoutflag 1, and any other value maps to 2.
				if(billtypes.equals("1"))
				{
					inoutflag="1";
				}else{
					inoutflag="2";
				}
				if(!appflag)
				{
					// Only reversal negates here, so the balance receives the document amount on
					// approval and its negation on reversal.
					adjustmoney = DecimalHelper.multi(adjustmoney, "-1", 2);
				}
				// The balance is updated with the key fields, "0" and the signed amount. The
				// moving weighted cost price is then recalculated for the goods in that store and
				// period on the same connection.
				SkioDbHelper.updateSkRem(con, userinfo.getAccountsetid(), accyear, accmonth, storeid, goodsid, goodsunitid, goodsauxcode, goodsauxname,null,"0", adjustmoney,inoutflag);
				CostPriceHelper.calcMoveWeigCostprice(con, userinfo.getAccountsetid(), storeid, accyear, accmonth,goodsid);
			}
	}


}
