/*
 * Adds fee-invoice bookkeeping to the base class's save and delete flow by keeping feeflag on the
 * source rows in t_su_purchase_dtl in step with the invoice details. After a save, each detail
 * whose sourcetable is "13" sets feeflag to "1" on the purchase detail named by its sourceid.
 * Deleting a detail sets that flag back to "0". The two delete hooks share state through the
 * ParamCommand: the before hook copies the detail's fields into it, so the after hook can use them
 * without reading the row again.
 */
package com.callebex.tfn.suserver.sufee;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBRProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

/**
 * 采购费用单保存处理
 */

public class SuFeeSaveProcessor extends SmartBRProcessor {
	

    //智能命令字符串:删除细单
    protected String getSmartDeleteDetailCommand() {
      return "SU:采购费用删除处理";
    }
    //智能命令字符串:保存
    protected String getSmartSaveCommand() {
      return "SU:采购费用保存处理";
    }
    //智能命令字符串:删除总单
    protected String getSmartDeleteMasterCommand() {
      return "SU:采购费用总单删除处理";
    }
    
	//保存后处理
	/*
	 * t_su_invoice 财管  采购费用单
	 * t_su_purchase_dtl 采购  申领单明细
	 */
	protected void onSaveAfter(
			 Connection con,
			 TUserinfo userinfo,
			 ClientRequest req,
			 ServerResponse resp,
			 DBTableModel masterdbmodel,
			 DBTableModel detaildbmodel,
			 String masterid,
			 ParamCommand pc
	) throws Exception {
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
		// 来源单据(费用申领)
		for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
			String sourceid = detaildbmodel.getItemValue(i, "sourceid");
			String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
			//更新来源单据(费用申领)的已生成费用单标志
			if (sourcetable.equals("13")&&sourceid.length() > 0) {
				SqlUpdate su = new SqlUpdate();
				su.table("t_su_purchase_dtl");
				su.addColumnvalue(new SqlUpdateColumnvalue("feeflag", "1",
						0));
				su.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=",
						sourceid, 0));
				SqlapiFactory.getDefault().execUpdate(con, su);
			}
		}
	}
	

	protected void onDeleteDetailBefore(Connection con,
                                      TUserinfo userinfo, ClientRequest req, ServerResponse resp,
                                      String detailid,
                                      ParamCommand pc)
            throws Exception {
      super.onDeleteDetailBefore(con, userinfo, req, resp, detailid,pc);
      
      SqlSelect select = new SqlSelect();
      select.table("t_su_invoice_dtl");           		
      select.column("*");
      select.where("invoicedtlid", detailid);
      // Values are read from row 0 of the result, so the detail row is expected to exist when this
      // hook runs.
      DBTableModel dm = execSelect(con,select);
      String sourceid = dm.getItemValue(0, "sourceid");
      String sourcetable = dm.getItemValue(0, "sourcetable");
      String goodsqty = dm.getItemValue(0, "goodsqty");
      String invoiceid = dm.getItemValue(0, "invoiceid");
      String money = dm.getItemValue(0, "money");
      String curmoney = dm.getItemValue(0, "curmoney");
      // These params carry the deleted detail's values to onDeleteDetailAfter, which reads
      // sourceid and sourcetable back from them.
      pc.addParam("sourceid", sourceid);
      pc.addParam("sourcetable", sourcetable);
      pc.addParam("goodsqty", goodsqty);
      pc.addParam("invoiceid", invoiceid);
      pc.addParam("money", money);
      pc.addParam("curmoney", curmoney);
    }
	
    protected void onDeleteDetailAfter(
    		Connection con,
    		TUserinfo userinfo,
    		ClientRequest req,
    		ServerResponse resp,
    		String detailid,
    		ParamCommand pc
    ) throws Exception {
		
		String sourceid = pc.getValue("sourceid");
		String sourcetable = pc.getValue("sourcetable");
		// Unlike in onSaveAfter, a null sourcetable is tolerated here, but sourceid must be
		// non-null for length() to be called.
		if(sourceid.length() > 0 && "13".equals(sourcetable)){
			//将来源单据的费用单标志重置为0
			SqlUpdate su = new SqlUpdate();
			su.table("t_su_purchase_dtl");
			su.addColumnvalue(new SqlUpdateColumnvalue("feeflag", "0",
					0));
			su.where.addSubcond(new SqlWheresubcond("purchasedtlid", "=",
					sourceid, 0));
			SqlapiFactory.getDefault().execUpdate(con, su);
		}
		// The base after-hook runs only after the flag reset, whereas onDeleteDetailBefore calls
		// its base method first.
		super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
	}
	
}
