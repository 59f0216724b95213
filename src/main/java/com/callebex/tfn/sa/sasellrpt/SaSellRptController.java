/*
 * Controller for the sales report table, sorted by busidate and then billno. Key commands act on
 * the selected row by opening another page and giving its controller an id or a condition. They
 * reach the source shipment or consignment bill, the linked order line, the invoice lines or the
 * voucher. getOtherWheres limits rows to the operator's own sales unless a system parameter or a
 * permission removes the limit. getCellcolor shows bill types 2 and 4 in red.
 */
package com.callebex.tfn.sa.sasellrpt;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiViewVouHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.sa.saconrpt.SaConPerDtlRptController;
import com.callebex.tfn.sa.saentsell.SaEntSellController;
import com.callebex.tfn.sa.sainvoicerpt.SaInvRptController;
import com.callebex.tfn.sa.sasell.SaSellController;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

import org.apache.log4j.Category;

public class SaSellRptController extends STEditmodeController implements TablecontrolIF {
    Category logger = Category.getInstance(SaSellRptController.class);

    public String getSqlOrderby() {
        return "busidate,billno";
    }
    
    private static String CMD_CHECKSELL = "查看原单";
    private static String CMD_viewcon="查看订单";
    private static String CMD_viewinv="查看发票";
    private static String CMD_viewvou="查看凭证";
    private static String CMD_EXP = "导出";
    /**
     * CMD_EXP has no branch here; it appears only in onInitAuthmap, where it is tied to a
     * permission.
     */
    protected void onKeycmdHandler(String cmd) {
        super.onKeycmdHandler(cmd);
        if (cmd.equals(this.CMD_CHECKSELL)) {
            this.onCheckSell();
        }else if(cmd.equals(CMD_viewcon)){
        	viewcon();
        }else if(cmd.equals(CMD_viewinv)){
        	viewinv();
        }else if(cmd.equals(CMD_viewvou)){
        	BusiViewVouHelper.viewVou(comp, compmgr.getPagename(), this.getProdname());
        }
    }
    private void viewinv() {
        // A row below 0 means nothing is selected.
        int row = comp.getRow();
        if (row < 0) {
            ErrorManager.showError("请先选中行！");
            return;
        }
        String SELLDTLID = comp.getDbmodel().getItemValue(row, "SELLDTLID");
        // A missing or empty SELLDTLID does nothing and shows no message.
        if (!"".equals(SELLDTLID) && SELLDTLID!=null) {
        	// Opens the invoice detail page and queries it for invoice lines whose SOURCEID is
        	// this row's SELLDTLID.
        	SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL","XSFPMX", "销售管理.销售发票明细");	        			
        			SaInvRptController controller = (SaInvRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
        			controller.autoRetrieve("SOURCEID ="+SELLDTLID);        			
        }
		
	}

	private void viewcon() {
    	int row = comp.getRow();
        if (row < 0) {
            ErrorManager.showError("请先选中行！");
            return;
        }
        String SOURCETABLE = comp.getDbmodel().getItemValue(row, "SOURCETABLE");
        String SOURCEID = comp.getDbmodel().getItemValue(row, "SOURCEID");
        // The error appears only when SOURCEID is empty or null. A row that has a SOURCEID but a
        // SOURCETABLE other than 22 opens nothing.
        if (!"".equals(SOURCEID) && SOURCEID!=null) {
        	if (SOURCETABLE!=null && "22".equals(SOURCETABLE)) {
        		// Opens the order detail page filtered to the order line whose CONDTLID equals
        		// this row's SOURCEID.
        		SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL","XSDDMX", "销售管理.销售订单明细");	        			
        			SaConPerDtlRptController controller = (SaConPerDtlRptController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
        			controller.autoRetrieve("CONDTLID ="+SOURCEID);
        	}        		
        }else{
        	ErrorManager.showError("该单据不是由订单生成的！");
        }
		
	}

	/**
	 * Links each command to a permission constant; CMD_viewvou is not added here.
	 */
	public void onInitAuthmap(){
        super.onInitAuthmap();        
        this.methodauthmap.put(CMD_CHECKSELL, AuthConstant.button_sa_sarpt_checksell);
        this.methodauthmap.put(this.CMD_viewcon, AuthConstant.button_sa_sarpt_viewcons); 
        this.methodauthmap.put(this.CMD_viewinv,AuthConstant.button_sa_sarpt_viewinv);
        this.methodauthmap.put(this.CMD_EXP,AuthConstant.button_sa_sarpt_exp);
        
    }
	private void onCheckSell() {
		int row = comp.getRow();
        if (row < 0) {
            ErrorManager.showError("请先选中行！");
            return;
        }
        // The business system must be enabled for the component's account set before the source
        // bill can be opened.
        boolean ischeckout= BusiCheckoutManager.onCheckBusiOut(this.comp.getAccountsetid());
        if(!ischeckout){
            ErrorManager.showError("业务系统没有启用，不能查看初始数据");
            return;
        }
        String sellid = comp.getDbmodel().getItemValue(row, "sellid");
        String billtypes = comp.getDbmodel().getItemValue(row, "billtypes");
        // billtypes 1 or 2 open the shipment page and billtypes 3 or 4 open the consignment page;
        // in both cases the bill is loaded by sellid. Any other value opens nothing.
        if (billtypes.equals("1") || billtypes.equals("2")){
        	SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL","XSFH", "销售管理.销售发货");	        			
        			SaSellController controller = (SaSellController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
        			controller.qryBusiByPkid(sellid);        			
        }else if (billtypes.equals("3") || billtypes.equals("4")){
            SplitpagerunJpane runpage = RunFreepageHelper.onRun("6", "XSGL","WTXS", "销售管理.委托销售");                         
                    SaEntSellController controller = (SaEntSellController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
                    controller.qryBusiByPkid(sellid);                   
        }
		
	}
    public int doInitialPage() {
        super.doInitialPage();
        (( TablecompBase)comp).getTable().setTablecontrolif(this);
        this.setTableMultSelect(comp);
        // The render is built on the table with billno and the listed columns, then installed.
        BsuiInstallCellRender render=new BsuiInstallCellRender((( TablecompBase)comp).getTable(),"billno","busidate,billno,customname,customcode,billtypes");
        render.installCellRender();
        return 0;
    }

    /**
     * Every cell reports editable here, even though the component sets its table read-only.
     */
    public boolean isCelleditable(int row, String colname) {

        return true;
    }

    public Color getCellcolor(int row, String colname) {
        // Rows outside 0 to rowcount-1 get the default colour, shown by null.
        if (row < 0)
            return null;
        if (row >= comp.getDbmodel().getRowCount()) {
            return null;
        }
        String billtypes = comp.getDbmodel().getItemValue(row, "billtypes");

        // billtypes 2 and 4 also set negflag to 1 on the row's record as a side effect before
        // returning red. A row with billtypes 1 returns null.
        if(billtypes.equals("2")){
            comp.getDbmodel().getRecordThunk(row).setNegflag(1);
            return Color.RED;
        }else if(billtypes.equals("4")){
            comp.getDbmodel().getRecordThunk(row).setNegflag(1);
            return Color.RED;
        }
        return null;
    }

    public Color getCellbgcolor(int row, String colname) {

        return null;
    }
    public String getOtherWheres() {

        // Reads system parameter SU.01 for the operator's account set; a value of 0 means no extra
        // filter.
        String param = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("SU.01");

        if("0".equals(param)){
            return "";
        }
        // Operators allowed to audit sales shipments also see all rows.
        if( ClientauthManager.getInstance().isActionenable("销售管理.销售发货.能否审核")){
            return "";
        }else{

            // Otherwise the employee linked to the operator id is looked up. A failed lookup or no
            // match returns 1=2, which matches no row, so the report is empty.
            RemoteSelectHelper re =new RemoteSelectHelper("pub_employee");
            re.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
            DBTableModel dm=null;
            try {
                dm = re.select();
            } catch (Exception e) {

                return "1=2";
            }
            if(dm==null||dm.getRowCount()==0){
                return "1=2";
            }else{
                // Only the first matching employee is used; an employeeid of 17 gives salerid=17.
                String employeeid = dm.getItemValue(0, "employeeid");
                return "salerid="+employeeid;
            }

        }

    }
    /**
     * The condition goes straight to execQuery and is not kept.
     */
    public void autoRetrieve(String wheres) {
        execQuery(wheres, comp);
    }
}
