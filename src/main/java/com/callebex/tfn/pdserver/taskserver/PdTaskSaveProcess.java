/*
 * Keeps contract detail rows in T_SA_CON_DTL in step with production task orders. After a save,
 * the task's master row supplies a comma list of contract detail ids and a matching list of
 * quantities. Each id found in the user's account set then gets the task id and its scheduled main
 * and auxiliary quantities written back. After a delete, every contract detail row carrying that
 * task id has the same three columns blanked. The base processor's save or delete hook runs after
 * this work.
 */
package com.callebex.tfn.pdserver.taskserver;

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

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PdTaskSaveProcess extends SmartBRProcessor{
	protected void onSaveAfter(Connection con,TUserinfo userinfo,
			ClientRequest req,ServerResponse resp,DBTableModel masterdbmodel,
			DBTableModel detaildbmodel,String masterid, ParamCommand pc) throws Exception{
		
		
		//来关联生产计划中的已排产量的
		SqlSelect select = new SqlSelect();
		select.table("T_PD_TASK_DTL_V");
		select.addSelectcolumn("*");
		select.where("taskid",masterid);
		// The detail rows are reloaded from the view by task id, so the model later passed to the
		// base save hook is this fresh query result, not the one the caller supplied.
		detaildbmodel=SqlExecHelper.doSelect(con,select);
		
		
		//取出参数
		String strconid=masterdbmodel.getItemValue(0, "condtlinfo");//合同id字符串
		String strqty=masterdbmodel.getItemValue(0, "tickproduseqtyinfo");//统计入计划的生产数量，有可能是主数量，也有可能是辅数量
		
		// With both lists empty there is nothing to link, and the method returns before the base
		// save hook runs.
		if ((strconid+"").equals("")&&(strqty+"").equals("")) return;
		
		String[] conids=strconid.split(",");
		// Ids and quantities are paired by position: the i-th quantity is read for the i-th id, so
		// the quantity list needs at least as many entries as the id list.
		String[] qtys=strqty.split(",");
		
		String taskid=masterdbmodel.getItemValue(0, "taskid");
		
		for (int i = 0; i < conids.length; i++){
			
			String conid=conids[i];
			String useqty=qtys[i];
			
			String nowqty="";
			String converrate="";
			String inqty="";
			String inuseqty="";
			
			//查找本合同子表中目前已排的生产数量
			SqlSelect sqls = new SqlSelect("T_SA_CON_DTL_V");
		    sqls.addSelectcolumn("*");
		    sqls.where("condtlid", conid);
		    sqls.where("accountsetid", userinfo.getAccountsetid());
		    DBTableModel db=execSelect(con,sqls);
			
			if (db.getRowCount()>0){
				nowqty=db.getItemValue(0, "prodqty");
				converrate=db.getItemValue(0, "converrate");
			}else{
				//本账套中无此合同明细时不做修改
				continue;
			}
			
			//运算
			//换算率为空时不计算已排数量
			if (!(converrate+"").equals("")){
				//已排数量 = 本次数量*换算率 + 原已排数量，再按换算率求辅数量
				inqty=DecimalHelper.add(DecimalHelper.multi(useqty, converrate, 4), nowqty, 2);
				// For example, useqty 2, converrate 10 and nowqty 10 give inqty = 2*10 + 10 = 30
				// and inuseqty = 30/10 = 3. With no rate, both stay empty and are written as
				// empty.
				inuseqty=DecimalHelper.divide(inqty, converrate, 4);
			}
		
			//将合同子表中的已下达生产数量修改为传来的数量
			SqlUpdate sqlup = new SqlUpdate();
			sqlup.table = new SqlTable("T_SA_CON_DTL");
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("taskid", taskid,0));//任务单号
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("prodqty", inqty,0));//已排生产数量
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("produseqty", inuseqty,0));//已排辅数量
			// The update matches only on condtlid; the account-set check was made by the select
			// above.
			sqlup.where.addSubcond(new SqlWheresubcond("condtlid", "=", conid,0));//内码
			//以下代码把新生成的update语句提交到数据库服务器执行
			SqlapiFactory.getDefault().execUpdate(con,sqlup);
		}
		
	
		super.onSaveAfter(con,userinfo,req,resp, masterdbmodel,detaildbmodel,masterid,pc);
	}
	
	//获取指定天数之后的日期
	public static String getNextDay(String nowdate, String delay) {
		try {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d = format.parse(nowdate);
		// The date is turned into whole seconds, the delay in days is added as delay*86400
		// seconds, and the result goes back to milliseconds. For example, delay 3 adds 259200
		// seconds, and a negative delay moves the date back.
		long myTime = (d.getTime() / 1000) + Integer.parseInt(delay) * 24 * 60 * 60;
		d.setTime(myTime * 1000);
		return format.format(d);
		} catch (Exception e) {
		// An unparsable date or a non-numeric delay returns an empty string instead of throwing.
		return "";
		}
	}
	
	
	protected String getSmartSaveCommand() {
	    return "PD:任务单保存处理";
	}
	
	protected String getSmartDeleteMasterCommand() {
		return "PD:任务单删除单据处理";
	}
	
	//生产任务单删除已排量
	protected void onDeleteMasterAfter(Connection con,
			TUserinfo userinfo,
			ClientRequest req,
			ServerResponse resp,
			String masterpkid,
			ParamCommand pc) throws Exception{
		
	    SqlUpdate sqlup = new SqlUpdate();
	    sqlup.table = new SqlTable("T_SA_CON_DTL");
	    sqlup.addColumnvalue(new SqlUpdateColumnvalue("taskid", "",0));
	    sqlup.addColumnvalue(new SqlUpdateColumnvalue("prodqty", "",0));
	    sqlup.addColumnvalue(new SqlUpdateColumnvalue("produseqty", "",0));
		// Every contract detail row whose taskid equals the deleted task's id is reset, whatever
		// its account set. This blanks the three columns that onSaveAfter writes.
		sqlup.where.addSubcond(new SqlWheresubcond("taskid", "=", masterpkid,0));
		SqlapiFactory.getDefault().execUpdate(con,sqlup);
		
	    super.onDeleteMasterAfter(con, userinfo, req, resp, masterpkid, pc);
	}
	
	protected String getSmartDeleteDetailCommand() {
		return "PD:任务单明细删除处理";
	}

}
