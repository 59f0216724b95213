/*
 * Server action that regenerates the current year's budgets from last year's. It loads last year's
 * yearly budgets and fails if there are none, clears the existing budgets, runs the generator
 * chosen by mode, and returns the refreshed yearly budgets to the client. Everything runs in one
 * transaction, which is committed after generation and rolled back on any exception.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class BudgetAutoAction extends ServerAction{
	
	Category logger = Category.getInstance(BudgetAutoAction.class);
	private static final String action_name = "总账.自动编制科目余额";

	public BudgetAutoAction() {
		super(action_name);
	}
	
	public int process(Connection con, 
			TUserinfo userinfo, 
			ClientRequest req,
			ServerResponse resp, 
			String tablename, 
			ServerEvent event) throws Exception {
		
		ParamCommand pc = (ParamCommand) req.commandAt(1);	
		try {
			//取得上年预算
			DBTableModel ydm = BudgetService.getLastAllYBudgetDbmodel(con,pc);
			if(ydm==null || ydm.getRowCount()==0)
			{
				throw new Exception("上年没有预算，自动编制失败！");
			}		
			//清除预算
			BudgetService.clearBudget(con,pc);
			
			String mode = pc.getValue("mode");
			// Mode 1 uses last year's actuals and mode 2 last year's budgets; any other mode
			// leaves the budgets cleared with nothing generated.
			if(mode.equals("1"))
			{
				//上年实际
				AutoLastrealProcess p1 = new AutoLastrealProcess();
				p1.genBudget(con,ydm,pc);
			}else if(mode.equals("2")){
				//上年预算
				AutoLastbudgetProcess p2 = new AutoLastbudgetProcess();
				p2.genBudget(con,ydm,pc);
			}		
			 
			DBTableModel dm = BudgetService.getAllYBudgetDbmodel(con,pc);
			resp.addCommand(new StringCommand("+OK"));		
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			resp.addCommand(dc);
			
			
			con.commit();
			return 0;
		} catch (Exception e) {
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}

}
