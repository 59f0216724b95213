/*
 * Drives a stock warning report whose rows are limited to goods whose remaining valid days fall
 * within their alert days, sorted by invalid date with the earliest first. doInitialPage registers
 * this controller as the table's control, so the table calls the cell hooks below to paint red any
 * row already past the server date. The view command takes the selected row's key fields and uses
 * them to filter a newly opened in/out query page.
 */
package com.callebex.tfn.st.rpt.stwarndate;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.gui.util.DbtypeManager;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.ServerDateHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.st.rpt.stIomanagerrpt.StIomanagerRptController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

public class StWarnRptController extends STEditmodeController implements TablecontrolIF{

	private String CMD_VIEWIORPT = "查看出入库";
	@Override
	protected void onKeycmdHandler(String cmd) {
		// The custom command is handled first, and the command is still passed to super so
		// inherited commands keep working.
		if (cmd.equals(CMD_VIEWIORPT)){
			onViewIorpt();
		}
		super.onKeycmdHandler(cmd);
	}
	@Override
	public void onInitAuthmap() {
		methodauthmap.put(CMD_VIEWIORPT, AuthConstant.button_st_rpt_warn_viewio);
	}
	private void onViewIorpt() {
		// Any cell edit is ended before the selected row and its values are read.
		this.comp.stopEdit();
		int row = this.comp.getRow();
		if (row < 0){
			ErrorManager.showError("请先选中行！");
			return;
		}
		SplitpagerunJpane runpage = RunFreepageHelper.onRun(
				"8",
				"CKGL",
				"CRKCX",
				"仓库管理.出入库查询");
		// The cast requires the opened page's controller to be a StIomanagerRptController; any
		// other type throws ClassCastException.
		StIomanagerRptController controller = (StIomanagerRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
		// Starting with " 1=1 " lets each filter begin with " and", and empty fields are skipped.
		// For lotid A1 and storeid S'2 with the other fields empty, the result is " 1=1  and
		// lotid='A1' and storeid='S''2'".
		String wheres = " 1=1 ";
		String lotid = this.comp.getItemvalue(row, "lotid");
		if (!lotid.equals("")){
			wheres += " and lotid=" + toLiteral(lotid);
		}
		String batchid = this.comp.getItemvalue(row, "batchid");
		if (!batchid.equals("")){
			wheres += " and batchid=" + toLiteral(batchid);
		}
		String goodsid = this.comp.getItemvalue(row, "goodsid");
		if (!goodsid.equals("")){
			wheres += " and goodsid=" + toLiteral(goodsid);
		}
		String storeid = this.comp.getItemvalue(row, "storeid");
		if (!storeid.equals("")){
			wheres += " and storeid=" + toLiteral(storeid);
		}
		String goodsauxname = this.comp.getItemvalue(row, "goodsauxname");
		if (!goodsauxname.equals("")){
			// escape quotes so the literal stays intact
			wheres += " and goodsauxname='" + goodsauxname.replace("'", "''") + "'";
		}
		String posid = this.comp.getItemvalue(row, "posid");
		if (!posid.equals("")){
			wheres += " and posid=" + toLiteral(posid);
		}
		controller.autoRetrieve(wheres);
	}

	/**
	 * Doubles each single quote and wraps the value in quotes, so O'Brien becomes 'O''Brien'.
	 */
	private static String toLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}
	
	@Override
	public int doInitialPage() {
		
		((TablecompBase)this.comp).getTable().setTablecontrolif(this);
		return super.doInitialPage();
	}
	 // Rows whose remaining valid days are within the goods' alert days (falling back to parameter ST.02)
	 @Override
	 public String getOtherWheres() { 
		 String  accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		    String str = ""; 
		    // Both branches count whole days until invaliddate. A goods alertdays of null or 0
		    // falls back to ST.02 for the operator's account set. With ST.02 at 30 and 20 days
		    // left, 20 <= 30 keeps the row.
		    if(DbtypeManager.getInstance().getDbtype().equals("oracle"))
			str =          "  floor(T_ST_QTY_LST_V.invaliddate-sysdate)  <=(select decode(nvl(x.alertdays,0),0, "+
            "(select y.paramvalue from t_sys_param y where y.paramcode='ST.02' and y.accountsetid="+accountsetid+" )" +
			", x.alertdays)"+
		"from pub_goods x where x.goodsid=T_ST_QTY_LST_V.goodsid)";
		    else
		    	str =     " DATEDIFF(D,GETDATE(),T_ST_QTY_LST_V.invaliddate)  <=(select ( case(isnull(x.alertdays,0) ) when 0 then  (select y.paramvalue from t_sys_param y where y.paramcode='ST.02' and y.accountsetid="+accountsetid+" )  else x.alertdays end) "+
					"from pub_goods x where x.goodsid=T_ST_QTY_LST_V.goodsid) ";
		    return str;
		}
	 
	public String getSqlOrderby() {
		return " invaliddate asc";
	}
	

	public boolean isCelleditable(int row, String colname) {
		// Every cell reports as editable.
		return true;
	}
	/**
	 * Read once when the controller is created, with dashes removed so yyyy-MM-dd becomes a
	 * yyyyMMdd number string.
	 */
	String serverdate = ServerDateHelper.getServerDate().replace("-", "");
	public Color getCellcolor(int row, String colname) {
		if (row < 0)
			return null;
		// Rows outside the model's range get no color.
		if (row >= this.comp.getDbmodel().getRowCount())
			return null;
		
		String invaliddate = this.comp.getDbmodel().getItemValue(row,"invaliddate");
		// The first ten characters hold the date part. Once dashes are stripped, a numeric
		// comparison against serverdate means a smaller value is already expired.
		invaliddate = invaliddate.substring(0,10).replace("-", "");
		if (DecimalHelper.comparaDecimal(invaliddate,serverdate) < 0 ){
			
			return Color.RED;
		}
		
		return null;
	}

	public Color getCellbgcolor(int row, String colname) {
		// No background color is applied.
		return null;
	}

}
