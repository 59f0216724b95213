/*
 * Moves an employee to another department. It reads the employee and department ids from the
 * request's parameter command, updates that employee's row within the caller's account set, and
 * then commits, or rolls back on the given connection if the update fails.
 */
package com.callebex.tfn.baseserver.employee;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class ChangeDeptAction extends ServerAction {
	 Category logger = Category.getInstance(ChangeDeptAction.class);
	    public static final String action_name = "系统.职员更换部门处理";
	    public ChangeDeptAction(){
	        super(action_name);
	    }
		@Override
	    public int process(Connection con,TUserinfo userinfo,ClientRequest req,ServerResponse resp,
	            String tablename,ServerEvent svrevent) throws Exception {
	        // The parameters must be at command index 1; the cast fails if another command type
	        // sits there.
	        ParamCommand pc = (ParamCommand)req.commandAt(1);
	        String employeeid = pc.getValue("employeeid");
	        String deptid = pc.getValue("deptid");
	        try{
	        	SqlUpdate update = new SqlUpdate();
	        	update.table = new SqlTable("pub_employee");
	        	update.addColumnvalue(new SqlUpdateColumnvalue("deptid",deptid,0));
	        	update.where.addSubcond(new SqlWheresubcond("employeeid","=",employeeid,0));
	        	// Scoping by the caller's account set means an employee id from another account
	        	// set matches no row, so the update changes nothing.
	        	update.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
	        	SqlapiFactory.getDefault().execUpdate(con, update);
	        	con.commit();
	        	resp.addCommand(new StringCommand("+OK"));
	        	// The method returns 0 for success; the catch block returns -1 after rolling back
	        	// and logging, without adding a response command.
	        	return 0;
	        }catch(Exception e){
	            con.rollback();
	            logger.error(e);
	            return -1;
	        }
	    }
}
