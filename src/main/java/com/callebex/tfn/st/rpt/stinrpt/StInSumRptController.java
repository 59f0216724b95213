/*
 * Controls the inbound summary report. doQuery saves the query conditions and hides the optional
 * lotno, companyname and goodsauxname columns. infovaluechange shows again those whose checkbox is
 * "1" and sends the matching column names, together with the saved conditions, to the server. Both
 * the component's checkbox handler and onRefresh go through infovaluechange. A key command opens
 * the in/out query page filtered on the selected row's ids with inoutflag=1.
 */
package com.callebex.tfn.st.rpt.stinrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.st.rpt.stIomanagerrpt.StIomanagerRptController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StInSumRptController extends STEditmodeController {
	/**
	 * Set by doQuery and null before it, so onRefresh and retrieve do nothing until then.
	 */
	HashMap<String,String> map=null;
	StInSumRptComp tcomp=null;
	public void onInitController(String compnames) {
		super.onInitController(compnames);
		// Requires the component to be a StInSumRptComp; tcomp stays null until this runs.
		tcomp=(StInSumRptComp)comp;
	}
	
	
	private String CMD_VIEWIN = "查看入库";
	
	@Override
	protected void onKeycmdHandler(String cmd) {
		
		if(cmd.equals(CMD_VIEWIN))
		{
			onViewIn();
			}
		super.onKeycmdHandler(cmd);
	}
	public void onInitAuthmap(){
	methodauthmap.put(CMD_VIEWIN,AuthConstant.button_st_rpt_insum_viewin);		
	}
	
	private void onViewIn() {
		comp.stopEdit();
    	int row=comp.getRow();
    	if(row<0)
    	{ErrorManager.showError("请先选中行！");return;}
    	SplitpagerunJpane runpage=RunFreepageHelper.onRun("8", "CKGL", "CRKCX", "仓库管理.出入库查询");
   	   	   StIomanagerRptController controller=(StIomanagerRptController) 
   	     runpage.getSplitpane().getCompmanager().getSmartcontroller();
    	// Starting with 1=1 lets each non-empty field append " and ...". Example: lotid 12 and
    	// goodsid 7 with the other fields empty gives " 1=1  and lotid=12 and goodsid=7 and
    	// inoutflag=1 ".
    	String wheres=" 1=1 ";
    	String lotid=comp.getItemvalue(row, "lotid");
    	if(!lotid.equals("")){
    		wheres=wheres+ " and lotid="+lotid;
    	}
    	String goodsid=comp.getItemvalue(row, "goodsid");
    	if(!goodsid.equals("")){
    		wheres=wheres + " and goodsid="+goodsid;
    	}
    	String storeid=comp.getItemvalue(row, "storeid");
    	if(!storeid.equals("")){
    		wheres=wheres+ " and storeid="+storeid;
    	}
    	String goodsauxname=comp.getItemvalue(row, "goodsauxname");
    	if(!goodsauxname.equals("")){
    		// 单引号需转义，避免破坏SQL条件
    		wheres=wheres+ " and goodsauxname='"+goodsauxname.replace("'", "''")+"'";
    	}
    	String companyid=comp.getItemvalue(row, "companyid");
    	if(!companyid.equals("")){
    		wheres=wheres+ " and companyid="+companyid;
    	}
    	wheres=wheres+" and  inoutflag=1 ";
    	controller.autoRetrieve(wheres);		
	}


	@Override
	public int doInitialPage() {
		// The optional grouping columns start hidden; infovaluechange adds them back when their
		// box is checked.
		CEditTableRowindicate table=tcomp.getTable();
		table.removeColumn("lotno");
		table.removeColumn("companyname");
		table.removeColumn("goodsauxname");
		return super.doInitialPage();
	}

	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		map=getQryReturnWheresMap();
		CEditTableRowindicate table=tcomp.getTable();
		table.removeColumn("lotno");
		table.removeColumn("companyname");
		table.removeColumn("goodsauxname");
		// Empty arguments are enough: infovaluechange reads the checkboxes itself and replaces
		// value whenever a box is checked.
		infovaluechange("","");
		refreshCalcSum(tcomp);
	}
	public void  infovaluechange(String colname,String value){
		 String lotvalues=   tcomp.getInfodm().getItemValue(0, "bylot");
		 String bycompany = tcomp.getInfodm().getItemValue(0, "bycompany");
		 String goodsauxvalues = tcomp.getInfodm().getItemValue(0, "bygoodsaux");
		 String colnames="";
		 CEditTableRowindicate table=tcomp.getTable();
		 // Each checked box shows its column and appends its column names. Example: lot and
		 // goodsaux checked gives colnames "lotid,lotno,goodsauxname" and value "1". With none
		 // checked, colnames is empty and value is whatever was passed in.
		 if ("1".equals(lotvalues)) {
						table.addColumn("lotno");
						value =lotvalues;
						if("".equals(colnames))
							colnames="lotid,lotno";
						else	
						colnames+=","+"lotid"+","+"lotno";
				} else {
					 table.removeColumn("lotno");
				}
		
		 if ("1".equals(bycompany)) {
						table.addColumn("companyname");
						value = bycompany;
						if("".equals(colnames))
							colnames="companyname,companyid";
						else	
						colnames+=","	+ "companyid"
								+ "," + "companyname";

				} else {
					  table.removeColumn("companyname");
				}
		 if ("1".equals(goodsauxvalues)) {
						table.addColumn("goodsauxname");
						value = goodsauxvalues;
						if("".equals(colnames))
							colnames= "goodsauxname";
						else	
						colnames+=","	+ "goodsauxname";

				} else {
						table.removeColumn("goodsauxname");
				}
		 retrieve(colnames,value);
	}
	
	@Override
	public void onRefresh() {
		if (map!=null){
			infovaluechange("","");
		}
	}
	/**
	 * Sends two parameter commands: the saved conditions, then colname and value2. The response is
	 * handled as in the detail report: clear first, bind the second command's data on +OK,
	 * otherwise show the server's message.
	 */
	private void retrieve(String colname,String value2){
		ParamCommand pc=new ParamCommand();
		if (map==null)return;
		Iterator iter=map.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry ent=(Map.Entry) iter.next();
			String key=(String)ent.getKey();
			String value=(String)ent.getValue();
			pc.addParam(key,value);
		}
		ClientRequest req = new ClientRequest("ST.入库汇总查询");
		req.addCommand(pc);	
		// A separate command keeps the column choice apart from the query-condition parameters.
		ParamCommand pc2 = new ParamCommand();
		pc2.addParam("colname", colname);
		pc2.addParam("value", value2);
		
		req.addCommand(pc2);
		ServerResponse resp=null;
		try {
			comp.getDbmodel().clearAll();
			comp.dataChanged();
			resp = SendHelper.sendRequest(req);							
			if (resp.getCommand().startsWith("+OK")) {
					DBTableModel dm=null;
					if (resp.getCommandcount()>1){
						DataCommand dc=(DataCommand) resp.commandAt(1);
						dm=dc.getDbmodel();						
						comp.getDbmodel().bindMemds(dm);	
					}
					comp.dataChanged();
			} else {
					ErrorManager.showError(resp.getCommand());
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}
}
}
