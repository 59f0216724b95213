/*
 * Voucher approval component: the constructor fills cmdmap with the command keys it answers, and
 * onEventHandle routes each send-request event by its key to navigation, entry editing, footnote,
 * cash-flow, business-document viewing or approval. onApprove carries the approval path. It reads
 * the state flags from row 0 of the voucher master model and enforces the approve/unapprove and
 * operator rules. It then sends voucherid, anti and nofoot under getProcessCommand and, on "+OK",
 * binds the returned row back into the master and head models. Other events fall through to the
 * superclass handler.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class VoucherApproveComp extends VoucherComp{
    Category logger = Category.getInstance(VoucherApproveComp.class);
    
    public static final String	COMPNAME = "总账.凭证审核元件";

    /**
     * Command keys this component handles; every value is empty, so only the key set matters, and
     * getHanldeMap hands out this live map rather than a copy.
     */
    protected HashMap<String,String>	cmdmap = new HashMap<String,String>();
    
    public VoucherApproveComp()
    {
        compname = COMPNAME;
        comptype = "表格";
        compdesc = "总账.凭证审核元件";
        // initComp runs first; loadCmdmap then fills the map that the field initializer already
        // created.
        initComp();
        loadCmdmap();
    }
    
    public static VoucherApproveComp createComp()
    {
    	VoucherApproveComp c = new VoucherApproveComp();
        return c;
    }
    
    protected void loadCmdmap()
    {
        // Clearing first drops any keys left from an earlier call, so this version leaves exactly
        // the ten keys below.
        cmdmap.clear();
        cmdmap.put("审核","");
        cmdmap.put("反审核","");
        cmdmap.put("批注","");
        cmdmap.put("首张","");
        cmdmap.put("上一张","");
        cmdmap.put("下一张","");
        cmdmap.put("末张","");
        cmdmap.put("核算","");
        cmdmap.put("现金流量","");
        cmdmap.put("查看业务单据","");
    }
    
    public HashMap<String,String> getHanldeMap()
    {
        return cmdmap;
    }
    
    public int onEventHandle(CompEventDefine event)
    {
        String eventname = event.getEventname();
        // Only send-request events are handled here, and every one returns 0 even when its key
        // matches nothing, so none of them reaches the superclass handler.
        if(eventname.equals("命令:发送请求"))
        {
            String key = event.getParamvalue("事件名");
            if(key.equals("首张"))
                {
                    // Navigation codes are 1 first, 2 previous, 3 next and 4 last; the id
                    // getSingVoucherid resolves for the code is then loaded through onSing.
                    String voucherid=getSingVoucherid(1);
                    onSing(voucherid);
                }else
            if(key.equals("上一张"))
                {
                    String voucherid=getSingVoucherid(2);
                    onSing(voucherid);
                }else
            if(key.equals("下一张"))
                {
                    String voucherid=getSingVoucherid(3);
                    onSing(voucherid);
                }else
            if(key.equals("末张"))
                {
                    String voucherid=getSingVoucherid(4);
                    onSing(voucherid);
                }else
            if(key.equals("核算"))
                {
                    onEditsub();
                }else
            if(key.equals("批注"))
                {
                    // The footnote is opened editable, and onSynMgrcomp runs after the dialog call
                    // returns.
                    onFootNote(true);
                    onSynMgrcomp();
                } else
            if(key.equals("审核"))
            	onApprove(false);
            else if(key.equals("反审核"))
            	onApprove(true);
            else if(key.equals("现金流量"))
                onCashflow();
            else if(key.equals("查看业务单据"))
                onReadBusiData();              
            return 0;
        }
        return super.onEventHandle(event);
    }

    /**
     * Approves the current voucher, or unapproves it when isAnti is true, then refreshes the
     * editor from the server's reply.
     */
    private void onApprove(boolean isAnti)
    {
       
        // An isapprove of "1" marks an approved voucher: unapproving requires it and approving
        // refuses it.
        String isapprove = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"isapprove");
        if(isAnti){
            if(!isapprove.equals("1")){
                ErrorManager.showError("凭证没有审核");
                return;
            }
        }
        else if(isapprove.equals("1")){
            ErrorManager.showError("凭证已经审核");
            return;
        }
        // A posted voucher (ispost "1") is rejected in both directions before any dialog or
        // request.
        String ispost = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"ispost");
        if(ispost.equals("1")){
            ErrorManager.showError("凭证已经记账，不能审核/反审核");
            return;
        }
        
        // nofoot stays "1" unless the user approves a voucher with a non-empty footnote and
        // answers No; closing the dialog also keeps "1".
        String nofoot = "1";
        
        String footnote = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"footnote");
        if(!isAnti&&footnote!=null&&footnote.length()>0){//审核 
        	if(JOptionPane.showConfirmDialog(null, "存在批注信息，审核后是否清空批注？", "询问",JOptionPane.YES_NO_OPTION)==JOptionPane.NO_OPTION)
                nofoot="0";
        }    
        if(isAnti){
            // When the account set's GL.11 parameter equals "1", only the operator recorded as
            // approveid may unapprove; any other value lets anyone unapprove.
            String param = SysparamManager.getInstance(getAccountsetid()).getSysParam("GL.11");
            if(param.equals("1")){
                String approveid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"approveid");
                if(!approveid.equals(TUserinfo.getCurrentoperator().getOperatorid())){
                    ErrorManager.showError("反审核和审核必须是同一人！");
                    return;
                }
            }
        }
        else{
            // Approval is refused when the current operator is the one who prepared the voucher.
            String preparerid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"preparerid");
            if(preparerid.equals(TUserinfo.getCurrentoperator().getOperatorid())){
                ErrorManager.showError("审核和制单不能是同一人！");
                return;
            }
        }
        String voucherid = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"voucherid");
        ParamCommand pc = new ParamCommand();
        pc.addParam("voucherid",voucherid);
        pc.addParam("anti",isAnti?"1":"0");
        pc.addParam("nofoot",nofoot);
        ClientRequest req = new ClientRequest(getProcessCommand());
        req.addCommand(pc);
        ServerResponse resp = null;
        try
        {
            // A send failure is logged and shown to the user. The null response then ends the
            // method.
            resp = SendHelper.sendRequest(req);
        }catch(Exception e)
        {
            logger.error(e);
            ErrorManager.showError("审核/反审核请求发送失败：" + e.getMessage());
        }
        if(resp == null)
            return;
        String cmd = resp.getCommand();
        // Any reply command other than "+OK" is shown verbatim as the error text, and the local
        // models stay unchanged.
        if(!cmd.equals("+OK"))
        {
            ErrorManager.showError(cmd);
            return;
        }
        
        // The second command of the reply (index 1) is read as a DataCommand; its row 0 is bound
        // into the master and head models and marked saved, so the new state does not count as a
        // pending edit.
        DataCommand dc = (DataCommand)(resp.commandAt(1));
        DBTableModel dm = dc.getDbmodel();
        maineditor.getVoucherObject().getVouchermasterdbmodel().bindDbmodel(dm,0,0);
        maineditor.getVoucherObject().getVouchermasterdbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
        maineditor.getVoucherObject().getVoucherheadformdbmodel().bindDbmodel(dm,0,0);
        maineditor.getEditor().getHeadpane().stopEdit();
        maineditor.getEditor().showFootnote();
        maineditor.getEditor().showUsestatus();
        
        onSynMgrcomp();

        // Only after approving does the view move on, to the voucher getNextVoucherid returns for
        // the isapprove flag and this id; after unapproving the same voucher stays shown.
        if(!isAnti){
            String nextvoucherid=getNextVoucherid("isapprove",voucherid);
            onSing(nextvoucherid);
        }
    }
  
	
    
    /**
     * Server command name used by onApprove; overriding this changes where approval requests go.
     */
    protected String getProcessCommand()
    {
        return "GL:凭证审核处理";
    }
    
    public  int 	getVoucherStatus(){
    	return VoucherBaseComp.APPROVE_VOUCHER;
    }

    /**
     * Static factory returning the component typed as Compbase.
     */
    public static Compbase createComp_2()
    {
        return VoucherApproveComp.createComp();
    }
}
