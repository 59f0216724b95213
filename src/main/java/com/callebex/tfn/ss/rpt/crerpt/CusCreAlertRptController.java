/*
 * Loads the customer credit-alert report from the server using the conditions captured by the last
 * query, and shows the rows in the page's table, with text in red for rows whose crestatus is "1".
 * doQuery stores the conditions in map and calls retrieve, and onRefresh reruns retrieve only
 * after a query has set map. doInitialPage registers this controller as the table's cell-control
 * callback, which is what makes isCelleditable, getCellcolor and getCellbgcolor take effect.
 */
package com.callebex.tfn.ss.rpt.crerpt;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

public class CusCreAlertRptController extends STEditmodeController implements
		TablecontrolIF {

	Category logger = Category.getInstance(CusCreAlertRptController.class) ;
	
	/**
	 * Where-conditions from the last query. It stays null until doQuery runs, which is how
	 * onRefresh and retrieve know there is nothing to load yet.
	 */
	HashMap<String, String> map = null;
	
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = getQryReturnWheresMap();
		retrieve();
	}

	public void onRefresh() {
		 if (this.map != null)
			 retrieve();
	}

	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		if (map==null){
			return;
		}
		for (Map.Entry<String, String> entry : map.entrySet()) { 
		    pc.addParam(entry.getKey(), entry.getValue());
		}
		
		ClientRequest req = new ClientRequest("SS:客户信用额度预警查询");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// The table is emptied and repainted before sending, so it stays empty if the server
			// reports an error or the call throws.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			// A status command that does not start with "+OK" is taken as error text and shown as
			// it is.
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return;
			}
			DBTableModel dm = null;
			// The rows arrive as the second command. A response holding only the status leaves the
			// table empty.
			if (resp.getCommandcount() > 1) {
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();
				comp.getDbmodel().bindMemds(dm);
			}
			comp.dataChanged();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}
	}
	
	
	public int doInitialPage() {
		super.doInitialPage();
		((TablecompBase)comp).getTable().setTablecontrolif(this);
		return 0;
	}
	
	
	/**
	 * Every cell reports editable, whatever the row or column.
	 */
	public boolean isCelleditable(int row, String colname) {
		return true;
	}

	/**
	 * 信用状态为 "1" 的行以红色显示
	 */
	public Color getCellcolor(int row, String colname) {
		
		// Rows outside 0 to rowCount-1 get no colour, so getItemValue only reads existing rows.
		// With 5 rows loaded, row 5 returns null.
		if(row<0){
			return null ;
		}
		
		if(row>=comp.getDbmodel().getRowCount()){
			return null;
		}
			
		String crestatus = comp.getDbmodel().getItemValue(row, "crestatus");
		if ("1".equals(crestatus))
			return Color.RED;

		return null;

	}

	public Color getCellbgcolor(int row, String colname) {
		return null;
	

	}


}
