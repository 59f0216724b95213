package com.callebex.tfn.skserver.init;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

/**
 * Saves stock initial-balance rows. Saving and deleting are refused once the business system is
 * checked out, and each saved row is linked back to its source row in t_st_io_init.
 */
public class InStinitProcess extends SmartSTSaveProcessor{
	
    protected void onSaveBefore(Connection con,TUserinfo userinfo,ClientRequest req,ServerResponse resp,
            DBTableModel dbmodel,ParamCommand pc)throws Exception{
	 // This check runs before anything else, so a refused save changes neither the rows nor the
	 // database.
	 boolean ischeckout =  BusiCheckoutService.onCheckBusiOut(con, userinfo.getAccountsetid());
	 if (ischeckout) throw new Exception("业务系统已经启用，不能保存初始数据");
	 String busistartyear = SysparamHelper.getParamValue(con,"BUSI.01", userinfo.getAccountsetid());
	 String busistartmonth = SysparamHelper.getParamValue(con,"BUSI.02", userinfo.getAccountsetid());
	 // Every row gets the year and month from BUSI.01 and BUSI.02, whatever the client sent. This
	 // runs before super so the saved rows carry these values.
	 if (dbmodel.getRowCount() > 0) {
		 for (int i = 0; i < dbmodel.getRowCount(); i++){
			 dbmodel.setItemValue(i, "accyear", busistartyear);
			 dbmodel.setItemValue(i, "accmonth", busistartmonth);
		 }
	 }
	 super.onSaveBefore(con, userinfo, req, resp, dbmodel, pc);
    }

    protected  String getSmartSaveCommand(){
        return "SK:存货初始化保存";
    }
    
    protected  String getSmartDeleteCommand(){
        return "SK:存货初始化删除";
    }
    
    protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel dbmodel,
            ParamCommand pc) throws Exception {
    	// Runs after super's save, then marks each source init row with this row's remid and
    	// isskflag 1.
    	super.onSaveAfter(con, userinfo, req, resp, dbmodel, pc);
    	SqlUpdate up;
    	for(int i = 0 ; i < dbmodel.getRowCount();i++){
    		String sourceid = dbmodel.getItemValue(i , "sourceid");
    		// Stops at the first row with no sourceid, so rows after it are not updated.
    		if(sourceid == null ||sourceid.equals(""))
    			return;
    		String remid = dbmodel.getItemValue(i, "remid");
    		up = new SqlUpdate();
    		up.table("t_st_io_init");
    		up.columnvalue("remid", remid,0);
    		up.columnvalue("isskflag", "1",0);
    		up.where("initid", sourceid);
    		SqlapiFactory.getDefault().execUpdate(con, up);
    		}
    }
    protected void onDeleteBefore(Connection con, TUserinfo userinfo,
    		ClientRequest req, ServerResponse resp, String pkid, ParamCommand pc)
    		throws Exception {
        boolean ischeckout =  BusiCheckoutService.onCheckBusiOut(con, userinfo.getAccountsetid());
        if (ischeckout) throw new Exception("业务系统已经启用，不能保存初始数据");

    	// Before the row is deleted, the source init row that points at it gets remid emptied and
    	// isskflag set to 0.
    	SqlSelect sql = new SqlSelect("T_ST_IO_INIT");
    	sql.column("*");
    	sql.where("accountsetid",userinfo.getAccountsetid());
    	sql.where("remid",pkid);
    	DBTableModel db = execSelect(con,sql);
    	if(db.getRowCount() > 0){
    	String initid = db.getItemValue(0, "initid");
    	SqlUpdate update = new SqlUpdate();
		update.table=new SqlTable("T_ST_IO_INIT");
        update.addColumnvalue(new SqlUpdateColumnvalue("remid","" ,0));
        update.addColumnvalue(new SqlUpdateColumnvalue("isskflag","0" ,0));
        update.where.addSubcond(new SqlWheresubcond("initid","=",initid ,0));
        SqlapiFactory.getDefault().execUpdate(con, update);
    	}
    	super.onDeleteBefore(con, userinfo, req, resp, pkid, pc);
    }
}
