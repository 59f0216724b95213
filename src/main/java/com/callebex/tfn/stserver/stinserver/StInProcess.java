/*
 * Handles save and delete for other-stock-in bills. After a save, each stored detail gets a batch
 * id (code "6") and a stock-in record built by genStin under code "5". Before a detail is deleted,
 * its "5" stock-in is removed and the header total is reduced by that detail's money.
 */
package com.callebex.tfn.stserver.stinserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBRProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.NpbusiCreateBatchHlp;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;

import java.sql.Connection;

public class StInProcess extends SmartBRProcessor {	
	protected void onSaveAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp,
			DBTableModel masterdbmodel, DBTableModel detaildbmodel,
			String masterid, ParamCommand pc) throws Exception {
		//重新查询保存后的细单
		SqlSelect select = new SqlSelect();
		// The details are re-read by masterid, so ids assigned by the save are present.
		select.table("t_st_in_dtl");
		select.addSelectcolumn("*");
		select.where("inid",masterid);
		detaildbmodel = SqlExecHelper.doSelect(con,select);
		for(int i = 0; i < detaildbmodel.getRowCount(); i ++ ){
			String indtlid = detaildbmodel.getItemValue(i, "indtlid");
			// A null or empty id aborts the save at that row; rows before it already have their
			// batch and stock-in.
			if(indtlid == null || "".equals(indtlid)) {
				throw new Exception("生成入库单失败···细单中有id为空的列");
			}else{
				/*
				 * 请求分单单据批号
				 */
				NpbusiCreateBatchHlp.createBatchID(
						con, userinfo, userinfo.getOperatorid(), "6",
						indtlid);
				/*
				 *  做保存后的业务处理
				 */
				StioDbHelper.genStin(con, "5", indtlid, userinfo);
			}
		}
		// The base hook runs here, after every detail has been processed.
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
	}
	
	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc)
			throws Exception {
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
		// Appending "" turns null into "null", so only an empty string takes the error branch.
		if((detailid + "").equals("")){
			throw new Exception("删除入库单失败···细单中有id为空的列");
		}else{
			/*
			 *  做删除前的业务处理
			 */
			StioDbHelper.delstin(con, "5", detailid);
			// Called from the Before hook so the detail row can still be read for its inid and
			// money.
			updatesummoney(con,detailid);
		}
	}
	
    //删除时更新总金额，减去该记录的金额
    private void updatesummoney(Connection con, String detailid) {  	
    	  //获取已删除细单的主表id及金额
    	  String outid="";
    	  // Both stay empty if the detail is not found.
    	  String money="";
    	  SqlSelect select=new SqlSelect();
    	  select.table("t_st_in_dtl");
    	  select.addSelectcolumn("*");
    	  select.where("indtlid",detailid);
    	  DBTableModel db=null;
    	  try {
    		  db=SqlExecHelper.doSelect(con, select);
		  } catch (Exception e) {
			// The method declares no checked exceptions, so database failures are wrapped as
			// RuntimeException.
			throw new RuntimeException(e);
		  }
		  if(db.getRowCount()>0){
			   outid=db.getItemValue(0, "inid");
			   money=db.getItemValue(0, "money");
		  }   	
		  
		  //获取主表金额合计，并减去删除的细单金额
		  SqlSelect selects=new SqlSelect();
		  selects.table("t_st_in");
		  selects.addSelectcolumn("*");
		  selects.where("inid",outid);
		  DBTableModel detaildbmodels=null;
		  try {
			  detaildbmodels=SqlExecHelper.doSelect(con, selects);
		  } catch (Exception e) {
			throw new RuntimeException(e);
		  }	
		  String summoney="";
		  //主表原金额合计
		  if(detaildbmodels.getRowCount() > 0){
			  summoney = detaildbmodels.getItemValue(0, "total");
		  }
		  // Subtracts at scale 4, e.g. total 100 minus money 25.5 gives 74.5000.
		  summoney=DecimalHelper.sub(summoney, money, 4);
		  //更新金额合计
		  SqlUpdate sqlup=new SqlUpdate();
		  sqlup.table=new SqlTable("t_st_in");
		  sqlup.addColumnvalue(new SqlUpdateColumnvalue("total",summoney, 0));
		  // The total is updated by inid alone, without an account set condition.
		  sqlup.where.addSubcond(new SqlWheresubcond("inid","=",outid, 0));	
		  try {
			SqlapiFactory.getDefault().execUpdate(con, sqlup);
		  } catch (Exception e) {
			throw new RuntimeException(e);
	      }
    }	
	
	protected String getSmartDeleteDetailCommand() {
		return "ST:其他入库单删除细单";
	}

	protected String getSmartDeleteMasterCommand() {
        return "ST:其他入库单删除单据";
	}

	protected String getSmartSaveCommand() {
        return "ST:其他入库单保存";
	}

	@Override
	protected boolean ischecklot() {
		return true;
	}

}
