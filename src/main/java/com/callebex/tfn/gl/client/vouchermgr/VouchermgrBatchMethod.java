/*
 * Runs a batch voucher operation (review, audit, posting or one of their reversals) for the period
 * and voucher type held in a condition component. installMethod must run first: it resolves the
 * component named by the first parameter, stores the second parameter as typeflag and subscribes
 * this method to the send-request command event. When that event arrives, onBatchOperate checks
 * the batch permission chosen by typeflag, shows VouchermgrBatchDlg and passes the chosen
 * operation name to onBatcher. onBatcher checks the permission for that operation and sets
 * processcommand and the anti flag. It then sends account set, year, month, voucher type and anti,
 * and on +OK fires a QueryEvent on the component.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.gl.client.voucher.helper.SerialnumHelper;
import com.callebex.tfn.manager.period.PeriodManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.QueryEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 业务标准自定义构件 CompmethodDefine
 */

public class VouchermgrBatchMethod extends CompmethodDefine{
    Category logger = Category.getInstance(VouchermgrBatchMethod.class);
    public static final String methodname = "总账:凭证管理批量处理方法";
    public static final String desc = "凭证管理功能批量处理，含复核、审核、记账";
    public static final String param_comp = "条件元件";            //构件
    /**
     * Name of the parameter whose value becomes typeflag; a non-empty value selects the batch
     * posting permission in onBatchOperate and is also handed to the dialog.
     */
    public static final String param_type = "设置";            

    /**
     * Condition component resolved in installMethod; its first row supplies period and voucher
     * type, and it is the target of the QueryEvent after success.
     */
    private ISppaneComponent comp;

    public VouchermgrBatchMethod() {
        super(methodname);
        this.addParam(new Stringparam(param_comp));
        this.addParam(new Stringparam(param_type));
   
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Only the component parameter gets a picker pane; the settings parameter returns null.
     */
    public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname) {
        if (paramname.equals(param_comp)) {
            SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);
            return pane;
        }
        return null;
    }
    /**
     * Settings value read once at install time; onBatchOperate only tests whether it is empty.
     */
    private String typeflag = null;

    public int installMethod(ISpCompmanager compmgr) {
        super.installMethod(compmgr);
        // Looks up the component by the name stored in the first parameter; returning -1 reports
        // failure and skips registering the event listener.
        comp = compmgr.getComp(getParamvalue(param_comp));
        if (comp == null) {
            logger.error("找不到元件"+this.param_comp);
            return -1;
        }
        
        
        typeflag = getParamvalue(param_type);
        compmgr.installCompeventListener("命令:发送请求","" , this);
        return 0;
        
    }

    public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event) {
      
    	String eventname = event.getEventname();
        if (!eventname.equals("命令:发送请求")) {
            return 0;
        }
        onBatchOperate();
        return 0;
    }
    
    private void onBatchOperate() {

    	// A non-empty setting checks the batch posting right, otherwise the general batch right;
    	// any non-zero result from isActionAble ends the operation silently.
    	if(typeflag.length()>0){
    		if (AuthConstant.isActionAble(AuthConstant.button_onbatchjizhang) !=0)return;//进行授权判断
    	}
    	else{
    		if (AuthConstant.isActionAble(AuthConstant.button_onbatchoperate) !=0)return;//进行授权判断
    		
    	}
    	
    	
    	DBTableModel conddm = comp.getDbmodel();
        	
    	// The dialog gets the condition model, typeflag and account set; processing continues only
    	// on OK with a non-empty operation name.
    	VouchermgrBatchDlg dlg = new VouchermgrBatchDlg(conddm,typeflag,comp.getAccountsetid());
    	dlg.pack();
    	dlg.setVisible(true);
    	if(dlg.isOk()){
        	String opname = dlg.getOpname();
        	if(opname == null || opname.length() == 0)return;
        	this.onBatcher(conddm,opname);
    	}

        
    }
    
    private void onBatcher(DBTableModel conddm,String opname){
    	ParamCommand pc = null;
    	// Year, month and voucher type all come from row 0 of the condition model, so one request
    	// covers exactly that period and type.
    	String accyear = conddm.getItemValue(0, "accyear");
        String accmonth = conddm.getItemValue(0, "accmonth");
        String vouchertypeid = conddm.getItemValue(0, "vouchertypeid");
        // anti is 0 for a forward operation and 1 for its reversal, and each pair shares one
        // server command; a name matching no branch leaves processcommand at its previous value
        // and anti empty.
        String anti = "";
        
        if(opname.equals("复核")){
        	if (AuthConstant.isActionAble(AuthConstant.button_oncashier) !=0)return;//进行授权判断
        	processcommand = "GL:凭证批量复核";
        	anti = "0";
        }
        else if(opname.equals("反复核")){
        	if (AuthConstant.isActionAble(AuthConstant.button_oncashierf) !=0)return;//进行授权判断
        	processcommand = "GL:凭证批量复核";
        	anti = "1";
        }
        else if(opname.equals("审核")){
        	if (AuthConstant.isActionAble(AuthConstant.button_onvouapprover) !=0)return;//进行授权判断
        	processcommand = "GL:凭证批量审核";
        	anti = "0";
        }
        else if(opname.equals("反审核")){
        	if (AuthConstant.isActionAble(AuthConstant.button_fonvouapprover) !=0)return;//进行授权判断
        	processcommand = "GL:凭证批量审核";
        	anti = "1";
        }
        else if(opname.equals("记账")){
        	if (AuthConstant.isActionAble(AuthConstant.button_gljizhang) !=0){
        		logger.info("授权名称="+AuthConstant.button_gljizhang);
        		return;//进行授权判断
        	}

       	 	// Posting is allowed only for the smallest unclosed period; for example, if that
       	 	// period is month 5 and the condition row says month 6, an error naming the period is
       	 	// shown and nothing is sent.
       	 	pc = PeriodManager.getMiniPeriod(); //获取最小期间
       	 	if (pc == null) return;
       	 	String minyear = pc.getValue("accyear");
       	 	String minmonth = pc.getValue("accmonth");
       	 	if(!(accyear.equals(minyear)) || !(accmonth.equals(minmonth))){
       	 		ErrorManager.showError("凭证不属于最小未结账期间(" + minyear + "-" + minmonth + "),不能记账！");
           	 	return;
            }
            pc = new ParamCommand();
            pc.addParam("accountsetid", getAccountsetid());
            pc.addParam("accyear", accyear);
            pc.addParam("accmonth", accmonth);
            pc.addParam("vouchertypeid", vouchertypeid); 
            // Checks voucher serial numbers for the same account set, period and type before
            // posting; any non-zero result aborts the posting.
            int cr = SerialnumHelper.onCheckFaultSerialnum(pc, true);
            if(cr !=0)return;
            
        	processcommand = "GL:凭证批量记账";
        	anti = "0";
        }
        else if(opname.equals("反记账")){
        	if (AuthConstant.isActionAble(AuthConstant.button_glfjizhang) !=0)return;//进行授权判断
        	
        	
        	processcommand = "GL:凭证批量记账";
        	anti = "1";
            
        }
        
        
        // The command is built afresh for every operation, replacing the one used for the
        // serial-number check.
        pc = new ParamCommand();
        pc.addParam("accountsetid", getAccountsetid());
        pc.addParam("accyear", accyear);
        pc.addParam("accmonth", accmonth);
        pc.addParam("vouchertypeid", vouchertypeid); 
        pc.addParam("anti",anti);
        
        
        // Only forward audit asks whether to clear annotations: Yes or closing the dialog sends
        // nofoot 1, and only an explicit No sends 0.
        if(opname.equals("审核")){
            String nofoot = "1";
            int cr = JOptionPane.showConfirmDialog(null, "审核后是否清空批注？", "询问",
                                                   javax.swing.JOptionPane.YES_NO_OPTION);
            if (cr == javax.swing.JOptionPane.NO_OPTION) {
            	nofoot = "0";
            }
	        pc.addParam("nofoot", nofoot);
        }
	        
        // getProcessCommand returns the processcommand chosen above, so the request goes to the
        // batch review, audit or posting command.
        ClientRequest req = new ClientRequest(getProcessCommand());
        req.addCommand(pc);
        SendhelpwithThread shwt = new SendhelpwithThread();
        ServerResponse resp = null;
        try {
            // Any exception while sending is shown and the method returns without firing the
            // refresh event.
            resp = shwt.sendRequestNotClose(req);
        }
        catch (Exception e) {
            ErrorManager.showError(e.toString());
            return;
        }
        String cmd = resp.getCommand();
        // Any reply command other than +OK is shown as the error text.
        if(!cmd.equals("+OK")){
        	ErrorManager.showError(cmd);
        	return;
        }
        
	    // Fired only after success, so the component's listeners can reload the changed vouchers.
	    QueryEvent ev = new QueryEvent();
	    compmgr.fireCompEvent(this.comp, ev);
     
        
        
    }
    
    private String processcommand = "";
    
    protected String getProcessCommand(){
        return processcommand;
    }
    
    /**
     * Builds an empty model with columns voucherid and message.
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
        VouchermgrBatchMethod m = new VouchermgrBatchMethod();
        CompmethodFactory.registryMethod(m);
    }
}
