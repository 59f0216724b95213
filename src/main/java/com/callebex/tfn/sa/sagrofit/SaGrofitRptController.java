/*
 * Runs the sales gross profit report. doQuery stores the query conditions in map and calls
 * retrieve. retrieve sends them as parameters of one server request, rebuilds the table's columns
 * from flags in the response, binds the returned rows, and then the sums are refreshed. onRefresh
 * repeats the request with the stored map and does nothing until a query has run.
 */
package com.callebex.tfn.sa.sagrofit;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Map;

public class SaGrofitRptController extends STEditmodeController {

	public String getSqlOrderby() {
		return "busidate,billno";
	}

	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp,
			String colname) {
		if(colname.equals("classname")){
			// Lookups on the classname column are limited to entries with type code EXT_GOODS.
			return "typecode='EXT_GOODS'";
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}

	/**
	 * Conditions of the last query, null until doQuery runs.
	 */
	HashMap<String, String> map = null; 

	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map = getQryReturnWheresMap();
		retrieve();
		refreshCalcSum(comp);
	}

	@Override
	public void onRefresh() {
		if(map!=null){
			retrieve();
			refreshCalcSum(comp);
		}
	}
	@Override
	public int doInitialPage() {
		return super.doInitialPage();
	}

	private void retrieve() {
		ParamCommand pc = new ParamCommand();
		if(map == null){
			return;
		}
		for ( Map.Entry<String, String> entry : map.entrySet() ){
			pc.addParam( entry.getKey() , entry.getValue() );
		}
		ClientRequest req = new ClientRequest("SA:销售毛利分析");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			// The table is emptied before the request is sent, so an error response or exception
			// leaves it blank.
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);
			
			// A response whose command does not start with "+OK" carries the error text, which is
			// shown instead of data.
			if(!resp.getCommand().startsWith("+OK")){
				ErrorManager.showError(resp.getCommand());
				return;
			}
			
			DBTableModel dm = null;
			
			String[] columns = new String[]{"customcode","customname","customclassname","areaname","goodscode","goodsname","goodstype","goodsclassname","money","costmoney","taxmoney","summary"};
			CEditableTable table = ((Tablecomp) comp).getTable();
			// Every grouping and amount column is removed first, then re-added according to this
			// response's flags, so columns from an earlier query do not linger.
			for(String col : columns){
				table.removeColumn(col);
			}
			
			// The third command carries the flags. Each flag equal to "1" adds its column group.
			// The four amount columns are added in every case.
			pc = (ParamCommand) resp.commandAt(2);
			String value = pc.getValue("isnull");
			if(value.equals("1")){
				for(String col : columns){
					table.addColumn(col);
				}
			}
			
			value = pc.getValue("iscustom");
			if(value.equals("1")){
				table.addColumn("customcode");
				table.addColumn("customname");
			}
			value = pc.getValue("iscustomclass");
			if(value.equals("1")){
				table.addColumn("customclassname");
			}
			value = pc.getValue("isarea");
			if(value.equals("1")){
				table.addColumn("areaname");
			}
			value = pc.getValue("isgoodsclass");
			if(value.equals("1")){
				table.addColumn("goodsclassname");
			}
			value = pc.getValue("isgoods");
			if(value.equals("1")){
				table.addColumn("goodsname");
				table.addColumn("goodscode");
				table.addColumn("goodstype");
			}
			table.addColumn("money");
			table.addColumn("costmoney");
			table.addColumn("taxmoney");
			table.addColumn("summary");

			// Result rows come in the second command and are bound into the component's model only
			// when the response holds more than one command.
			if(resp.getCommandcount() > 1){
				DataCommand dc = (DataCommand) resp.commandAt(1);
				dm = dc.getDbmodel();	
				comp.getDbmodel().bindMemds(dm);
			}

			// Each row is signalled as changed so the table redraws the newly bound data.
			for(int i=0;i<comp.getRowcount();i++){
				comp.dataChanged(i);
			}
			
		} catch (Exception e) {
			// Any failure during send or binding is printed and its message shown.
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return;
		}
	}
	
	@Override
	public boolean isAuthCheck() {
		return false;
	}
}
