/*
 * Changes the usestatus of one T_PD_FEESHAR row, limited to the user's accountsetid, on the
 * connection the base processor passes in. Both the row id and the new value are read from the
 * parameter command at index 1. Setting "0" also blanks the approver columns appmanid and
 * appmandate. Setting "1" fills them with the current operator id and operate date. Any other
 * value changes only the status.
 */
package com.callebex.tfn.pdserver.feesharserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;

public class PdFeesharHandleProcess extends SmartBaseProcessor {

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp) throws Exception {
					
		ParamCommand pc1= (ParamCommand) req.commandAt(1);					
		String feesharid = pc1.getValue("feesharid");
		String value = pc1.getValue("value");
		
		//费用分摊单修改状态值
		if (!((value+"").equals(""))){
							
			SqlUpdate sqlup=new SqlUpdate();
			sqlup.table=new SqlTable("T_PD_FEESHAR");	
			sqlup.addColumnvalue(new SqlUpdateColumnvalue("usestatus",value,0));
			
			// The two checks are exclusive, so at most one pair of approver columns is added to
			// the same update.
			if("0".equals(value)){
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid","",0));
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmandate","",2));
			}
			if("1".equals(value)){
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmanid",userinfo.getOperatorid(),0));
				sqlup.addColumnvalue(new SqlUpdateColumnvalue("appmandate",userinfo.getOperatedate(),2));
			}
			sqlup.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
			sqlup.where.addSubcond(new SqlWheresubcond("feesharid","=",feesharid,0));
			SqlapiFactory.getDefault().execUpdate(con,sqlup);
		}
		resp.addCommand(new StringCommand("+OK"));
	}

	@Override
	protected String getSmartCommand() {
		// The command name this processor is tied to through its base class.
		return "PD:\u8d39\u7528\u5206\u644a\u5355\u4fee\u6539\u72b6\u6001";
	}

}
