/*
 * Reviews, or reverses the review of, the vouchers selected in a table component and writes each
 * voucher's server result back into that component. installMethod must run first: it resolves the
 * component, records it as related, stores the boolean parameter as antiflag and subscribes to the
 * send-request event. On that event onCashier checks the permission for the direction, collects
 * distinct eligible voucher ids into a voucherid/message model, and sends it with antiflag. The
 * second command of the reply carries a message per voucher, and onRefreshCompDbmodel marks
 * matching rows saved or failed, updates iscash and cashier, and reports the failed row numbers.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.Booleanparam;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;
import com.callebex.tpexp.tpclient.utils.TableCompHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class VouchermgrCashierMethod extends CompmethodDefine {
	public static final String methodname = "总账:凭证管理复核方法";
    public static final String desc = "凭证管理功能复核处理";
    public static final String param_comp = "元件"; //构件
    public static final String param_anti = "是否反复核";

    Category logger = Category.getInstance(VouchermgrCashierMethod.class);
 
    private ISppaneComponent comp;
    /**
     * Empty until installMethod runs; the code treats "0" as review and "1" as reverse review, and
     * this choice drives permissions, eligibility and the row updates.
     */
    private String antiflag = "";
    
    public VouchermgrCashierMethod() {
        super(methodname);
        this.addParam(new Stringparam(param_comp));
        this.addParam(new Booleanparam(param_anti));
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The component parameter gets a picker pane and the reverse flag a boolean pane; any other
     * name returns null.
     */
    public JPanel setupParamUI(SpcompManager compmgr,
                               IParamsetupListener listener, String paramname) {
        if (paramname.equals(param_comp)) {
            SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
                this.getParam(paramname), null);
            return pane;
        } else if (paramname.equals(param_anti)) {
             BoolparamPane pane = new BoolparamPane(compmgr,listener,this.getParam(paramname),null);
             return pane;
        } 
        return null;
    }

    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);
        comp = compmgr.getComp(getParamvalue(param_comp));
        if (comp == null) {
            logger.error("找不到元件" + this.param_comp);
            return -1;
        }
        this.addRelatecomp(comp);
        antiflag = getParamvalue(param_anti);
        compmgr.installCompeventListener("命令:发送请求", "",this);
        return 0; 
    }

    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
    	
    	String eventname = event.getEventname();
        if (!eventname.equals("命令:发送请求")) {
            return 0;
        }
        onCashier();
        return 0;
    }
       
    private void onCashier() {
    	
    	// Only the values 0 and 1 trigger a permission check; any other antiflag skips both
    	// checks.
    	if(antiflag.equals("0")){
        	if (AuthConstant.isActionAble(AuthConstant.button_oncashier) !=0)return;//进行授权判断
    	}
    	else if(antiflag.equals("1")){
    		if (AuthConstant.isActionAble(AuthConstant.button_oncashierf) !=0)return;//进行授权判断
    	}
    	

        CEditTableRowindicate table = TableCompHelper.getCEditTableRowindicate(this.comp);
        int rows[] = table.getSelectedRows();
        if (rows.length == 0)return;
        
        // Current row is remembered so it can be restored after the model is refreshed.
        int orirow = this.comp.getRow();
        
        String voucherid = "";
        DBTableModel paramdm = this.createParamDbmodel();
        int row = -1;
        // vt records every id already examined and hs every id added to the request, so a voucher
        // on several selected rows is judged once, on its first selected row; for example, rows 2
        // and 5 with the same id lead to row 5 being skipped.
        HashSet<String> hs = new HashSet();
        Vector<String> vt = new Vector();
        for (int i = 0; i < rows.length; i++) {
        	voucherid = comp.getDbmodel().getItemValue(rows[i], "voucherid");
        	if(hs.contains(voucherid))continue;
        	if(vt.contains(voucherid))continue;
        	boolean cr = onCheckUsestatus(this.comp.getDbmodel(),rows[i]);
        	vt.add(voucherid);
            if(cr){
                row = paramdm.getRowCount();
                paramdm.appendRow();
                paramdm.setItemValue(row, "voucherid", voucherid);
                hs.add(voucherid);
            }
        }
        // If every selected voucher was filtered out, an error naming the direction is shown and
        // nothing is sent.
        if(paramdm == null || paramdm.getRowCount() == 0){
        	String err = "";
        	if(antiflag.equals("0"))err = "没有可以进行复核操作的数据！";
        	else if(antiflag.equals("1"))err = "没有可以进行反复核操作的数据！";
        	ErrorManager.showError(err);
        	return;
        }
        
        
        // The request carries two commands in order: the voucher id model, then antiflag as a
        // string.
        ClientRequest req = new ClientRequest(this.getProcessCommand());
        DataCommand dc = new DataCommand(); 
        dc.setDbmodel(paramdm);
        req.addCommand(dc);   
        req.addCommand(new StringCommand(antiflag));
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        }
        catch (Exception e) {
            this.logger.error(e);
            ErrorManager.showError("发送请求失败：" + e.getMessage());
            return;
        } 
        String cmd = resp.getCommand();
        if(!cmd.equals("+OK")){
        	ErrorManager.showError(cmd);
        	return;
        }
        
        
        
        // The second reply command is cast to DataCommand; its model holds voucherid and message
        // for each voucher sent.
        dc = (DataCommand)resp.commandAt(1);
        paramdm = dc.getDbmodel();
        
        this.onRefreshCompDbmodel(paramdm);
        this.comp.dataChanged();
        
        // Restores the remembered row when the row count allows, otherwise falls back to row 0 if
        // any rows remain; the interval is added to the table's selection.
        if(this.comp.getRowcount()>=orirow){
            this.comp.setRow(orirow);
            table.getSelectionModel().addSelectionInterval(orirow, orirow);
        }
        else if(this.comp.getRowcount()>0){
            this.comp.setRow(0);
            table.getSelectionModel().addSelectionInterval(0, 0);
        }
    }
    
    /**
     * One command name serves both directions; the direction travels separately as antiflag.
     */
    protected String getProcessCommand(){
        return "GL:凭证复核处理";
    }
    
    /**
     * Review accepts only rows whose iscash is not 1, reverse review only rows whose iscash is 1,
     * and both reject rows whose ispost is 1; for example, iscash 1 with ispost 0 passes only when
     * antiflag is 1.
     */
    private boolean onCheckUsestatus(DBTableModel dm,int row){
    	
    	
    	String iscash = dm.getItemValue(row, "iscash");
    	if(this.antiflag.equals("1")){
        	if(!iscash.equals("1"))return false;
    		
    	}
    	else{
        	if(iscash.equals("1"))return false;
    	}

    	String ispost = dm.getItemValue(row, "ispost");
    	if(this.antiflag.equals("1")){
    		if(ispost.equals("1"))return false;
    		
    	}
    	else{
        	if(ispost.equals("1"))return false;
    	}
        
        return true;
    }
    
    private void onRefreshCompDbmodel(DBTableModel paramdm){
    	// A null or empty reply model leaves the component untouched.
    	if(paramdm == null || paramdm.getRowCount() == 0)return;
    	String vid = "";  	
    	String message = "";
    	ArrayList<Integer> list = new ArrayList();
		for(int i=0;i<paramdm.getRowCount();i++){	
            vid= paramdm.getItemValue(i, "voucherid");
            message = paramdm.getItemValue(i, "message");
        	String voucherid ="";
	            // For each reply row, scans the component's rows (col is a row index) and updates
	            // only the first one with the same voucherid, then breaks.
	            for(int col  = 0;col < this.comp.getDbmodel().getRowCount();col++){
	            	voucherid = comp.getDbmodel().getItemValue(col,"voucherid");
	            	if(!voucherid.equals(vid))continue;
	            	// On +OK the save result becomes 0, iscash is set to 1 with the current
	            	// operator as cashier, or both are cleared for reverse review, and the row is
	            	// marked saved.
	            	if(message.equals("+OK")){
	                	this.comp.getDbmodel().getRecordThunk(col).setSaveresult(0);
	                	if(!this.antiflag.equals("1")){
	                		this.comp.getDbmodel().setItemValue(col, "iscash","1");
	                		this.comp.getDbmodel().setItemValue(col, "cashier",TUserinfo.getCurrentoperator().getOperatorname());
	                	}
	                	else{
	                		this.comp.getDbmodel().setItemValue(col, "iscash","0");
	                		this.comp.getDbmodel().setItemValue(col, "cashier","");
	                	}
	                	
	                	
	                	this.comp.getDbmodel().setdbStatus(col, DBTableModel.STATUS_SAVED);
	            	}
	            	else{
	                	// Any other message is stored as the row's save message with result 1, and
	                	// the row index is kept for the error report.
	                	this.comp.getDbmodel().getRecordThunk(col).setSaveresult(1);
	                	this.comp.getDbmodel().getRecordThunk(col).setSavemessage(message);
	                	list.add(col);
	            	}
	            	break; 
	            }
		}
		this.comp.dataChanged();
	    if(list.size() > 0){
	    	String flag = "复核";
        	if(this.antiflag.equals("1"))flag = "反复核";
	    	// Failed rows are listed 1-based and comma separated; indices 0 and 3 give "1,4".
	    	String err = "存在" + flag + "失败的凭证。行号：";
	    	String rows = null;	    	
	    	for(int i=0;i<list.size();i++){
	    		if(rows == null || rows.length() == 0)rows = "" + (list.get(i) +1);
	    		else rows += "," + (list.get(i) + 1);
	    	}
	    	err += rows;
	    	ErrorManager.showError(err);
	    	return;
	    }
    }
    
    
    /**
     * Builds the request model with columns voucherid and message, matching the columns read back
     * from the reply.
     */
    static DBTableModel createParamDbmodel() {
        Vector v = new Vector();
        DBColumnDisplayInfo info = new DBColumnDisplayInfo("voucherid",
            "number");
        v.add(info);
        info = new DBColumnDisplayInfo("message",
                                       "varchar");
        v.add(info);
        return new DBTableModel(v);
    }

    /**
     * Registers one instance of this method with CompmethodFactory.
     */
    public static void main(String[] args) {
        VouchermgrCashierMethod m = new VouchermgrCashierMethod();
        CompmethodFactory.registryMethod(m);
    }

    
}
