/*
 * Client-side component method that moves the employee on the selected row of a table component to
 * another department. installMethod finds the table component named by the configured parameter
 * and subscribes to the send-request command event. onCompevent then runs onChangeDept, which
 * checks the permission, asks for a department through a lookup dialog and sends a change request
 * to the server. On "+OK" it removes the employee's row from the table. The component is held in
 * the comp field, so installMethod must succeed before any event arrives.
 */
package com.callebex.tfn.base.systemop.database;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.base.hov.DeptHov;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 职员更换部门(变更)
 */
public class ChangeDeptMethod extends CompmethodDefine {
    Category logger = Category.getInstance(ChangeDeptMethod.class);
    private static final String method_name = "系统:职员更换部门方法";
    private static final String param_tablecomp = "职员表格元件";
    /**
     * The single string parameter holds the table component's name, which installMethod reads back
     * with getParamvalue.
     */
    public ChangeDeptMethod() {
        super(method_name);
        this.addParam(new Stringparam(param_tablecomp));
    }
    
    public String getDesc() {
        return "更换职员所属部门";
    }
    //元件设置Panel
    public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener,String paramname){
        // Only the table-component parameter has a setup pane; any other parameter name gets null.
        if(paramname.equals(param_tablecomp)){
            SelectcompnamePane pane =new SelectcompnamePane(compmgr, listener,getParam(paramname), null);
            return pane;
        }
    	return null;
    }
    
    private ISppaneComponent comp =null;
    public  int installMethod(ISpCompmanager compmgr)
    {
       // If no component matches the configured name, -1 is returned before any listener is
       // installed, and comp stays null.
       comp =compmgr.getComp(this.getParamvalue(param_tablecomp));
       if (comp==null ) { 
    	   logger.error("找不到元件" + param_tablecomp);
    	   return -1; 
       }
       this.addRelatecomp(comp);
       compmgr.installCompeventListener("命令:发送请求","",this);
       return 0;
    }
     public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event)
    {
        String eventname = event.getEventname();
        if (eventname.equals("命令:发送请求"))
        {
            onChangeDept();
        }
        return 0;
    }
    private void onChangeDept(){
    	// A nonzero permission result stops the change without any message.
    	if (AuthConstant.isActionAble( AuthConstant.bution_changedept)!=0) return ;
    	int row =comp.getRow();
    	// A negative row means no employee is selected.
    	if(row<0) return ;
        String newdeptid =chooseDept();
        // chooseDept returns null when the dialog gives no result; an empty id also stops here.
        if (newdeptid==null || newdeptid.length()==0) return ;
        // This check stops a request that would leave the employee in the department shown in the
        // row's deptid column.
        if(newdeptid.equals(comp.getDbmodel().getItemValue(row,"deptid")) ){
            ErrorManager.showError("选择的部门和现有部门一致！");
            return ;
        }
        ClientRequest req =new ClientRequest("SYS:职员变更部门");
        ParamCommand pc =new ParamCommand();
        pc.addParam("employeeid", comp.getDbmodel().getItemValue(row,"employeeid"));
        pc.addParam("deptid",newdeptid);
        req.addCommand(pc);
        ServerResponse resp =null;
        try {
        	// A send failure is only logged, and the user sees no message.
        	resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			return;
		}
        String cmd = resp.getCommand();
        // Any reply other than "+OK" is shown to the user as the error text.
        if (!cmd.equals("+OK")) {
        	ErrorManager.showError(cmd);
            return;
        }
        //删掉原来
        comp.getDbmodel().getRecordThunk(row).setDbdeleted(1);
        // The server has accepted the move, so the row leaves this table: the record was flagged
        // deleted, flagged records are cleared from the model, and the view is refreshed.
        comp.getDbmodel().clearDeleted();
        comp.dataChanged(); //表格中删掉
        // The old row index no longer points at the removed record, so selection moves to the
        // first remaining row, or stays unset when the table is empty.
        if(comp.getDbmodel().getRowCount()>0) comp.setRow(0);

    }
    private String chooseDept(){
        String deptid ="";
        DeptHov hov = new DeptHov();
        DBTableModel dModel =hov.showDialog(null, "选择部门");
        if (dModel == null) {
                return null;
        }
        // The department id comes from the "companyid" column of the dialog's first row; EmpMethod
        // also maps companyid to deptid.
        deptid  = dModel.getItemValue(0, "companyid");        
        return deptid;
    }
    
    /**
     * Registers one instance with the method factory.
     */
    public static void main(String[] args) {
        ChangeDeptMethod m =new ChangeDeptMethod();
        CompmethodFactory.registryMethod(m);
    }

}
