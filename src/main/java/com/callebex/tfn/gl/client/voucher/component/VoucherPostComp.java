/*
 * Voucher posting component built on VoucherComp. The constructor sets the component's name and
 * description and then fills cmdmap, which lists the command names this component handles.
 * onEventHandle takes "命令:发送请求" events, reads the "事件名" parameter, and dispatches to navigation,
 * the subsidiary-ledger and cash-flow actions, or onPost; other events go to the parent. onPost
 * checks the voucher's ispost value and whether its period is closed before sending the request
 * named by getProcessCommand. It then copies the returned master row into the voucher object's
 * models and refreshes the editor.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;

import org.apache.log4j.Category;

public class VoucherPostComp extends VoucherComp {
    Category logger = Category.getInstance(VoucherPostComp.class);
    public static final String COMPNAME="总账.凭证记账元件";
    /**
     * Maps each handled command name to an auth button constant; commands with an empty value have
     * no button constant.
     */
    protected HashMap<String, String> cmdmap = new HashMap<String, String>();
    public VoucherPostComp() {
        super();
        compname = COMPNAME;
        comptype = "表格";
        compdesc = "凭证记账元件";
        initComp();
        //加载处理数据
        loadCmdmap();
    }

    public static VoucherPostComp createComp() {
        VoucherPostComp comp = new VoucherPostComp();
        return comp;
    }

	/**
	 * Cleared first so a subclass override or a repeat call starts from an empty map.
	 */
	protected void loadCmdmap(){
    	cmdmap .clear();
    	cmdmap.put("记账",AuthConstant.button_gljizhang);
    	cmdmap.put("反记账",AuthConstant.button_glfjizhang);
		cmdmap.put("首张", "");
		cmdmap.put("上一张", "");
		cmdmap.put("下一张", "");
		cmdmap.put("末张", "");
		cmdmap.put("核算", "");
		cmdmap.put("现金流量", "");
	}


    /**
     * 返回该元件可以处理的命令批注
     */
    @Override
    public HashMap<String, String> getHanldeMap() {

        return cmdmap;
    }



	/**
	 * Navigation keys pass codes 1 to 4 for first, previous, next and last to getSingVoucherid. A
	 * key that matches nothing under this event is still consumed and returns 0.
	 */
	@Override
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
	        if (key.equals("首张")) {
                String voucherid=getSingVoucherid(1);
                onSing(voucherid);
            } else if (key.equals("上一张")) {
                String voucherid=getSingVoucherid(2);
                onSing(voucherid);
            } else if (key.equals("下一张")) {
                String voucherid=getSingVoucherid(3);
                onSing(voucherid);
            } else if (key.equals("末张")) {
                String voucherid=getSingVoucherid(4);
                onSing(voucherid);
            } else if (key.equals("核算")) {
                onEditsub();
            } else if (key.equals("记账")) {
            	onPost(false);
            }else if (key.equals("反记账")) {
            	onPost(true);
            } else if (key.equals("现金流量")) {
	            onCashflow();
            }

			return 0;
		}
		return super.onEventHandle(event);
	}

	/**
	 * An ispost value of "1" marks a posted voucher: posting requires it to be unset and unposting
	 * requires it to be "1". For example, unposting a voucher whose ispost is "0" shows an error
	 * and sends nothing.
	 */
	private void onPost(boolean isAnti){
		 String ispost=maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"ispost");
	        if (isAnti) {
	            if (!ispost.equals("1")){
	              ErrorManager.showError("凭证没有记账");
                  return;
	            }

	        } else {
	            if (ispost.equals("1")) {
	               ErrorManager.showError("凭证已经记账");
	               return;
	            }
	        }
	        //查看期间对象的情况
	        String accyear = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"accyear");
	        String accmonth = maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"accmonth");
	        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period_checkout");
	        rsh.addparam("accountsetid", getAccountsetid());
	        rsh.addparam("accyear", accyear);
	        rsh.addparam("accmonth", accmonth);
	        DBTableModel tmpdm= null;
	        try {
	          tmpdm =rsh.select();
	        }catch(Exception e1){
	          logger.error(e1);
	        }
	        // A failed lookup or a missing period row lets the request go ahead; only a checkout
	        // value of "1" blocks it.
	        if(tmpdm!=null&&tmpdm.getRowCount()>0) {
	            String checkout = tmpdm.getItemValue(0, "checkout");
	            if (checkout.equals("1")) {
	                    ErrorManager.showError("期间已经结账，凭证不能记账/反记账");
	                    return;
	            }
	        }
            String voucherid=maineditor.getVoucherObject().getVouchermasterdbmodel().getItemValue(0,"voucherid");

            //发送凭证记账请求
            ParamCommand pc = new ParamCommand();
            pc.addParam("voucherid",voucherid);
            pc.addParam("anti",(isAnti?"1":"0"));

            // The request name comes from getProcessCommand so a subclass can reuse this flow with
            // another server command.
            ClientRequest req = new ClientRequest(this.getProcessCommand());
            req.addCommand(pc);
            ServerResponse resp = null;
            try {
                resp = SendHelper.sendRequest(req);

            } catch (Exception ex) {
                logger.error(ex);
            }
            // A send failure is only logged; the screen is left as it was.
            if (resp == null) {
                return;
            }
            String cmd = resp.getCommand();
            if (!cmd.equals("+OK")) {
                ErrorManager.showError(cmd);
                return;
            }
            //设置界面显示
            DataCommand dc= (DataCommand)resp.commandAt(1);
            DBTableModel dm= dc.getDbmodel();
            maineditor.getVoucherObject().getVouchermasterdbmodel().bindDbmodel(dm,0,0);
            maineditor.getVoucherObject().getVouchermasterdbmodel().
                setdbStatus(0,DBTableModel.STATUS_SAVED);
            maineditor.getVoucherObject().getVoucherheadformdbmodel().bindDbmodel(dm,0,0);
            maineditor.getEditor().getHeadpane().stopEdit();
            maineditor.getEditor().showFootnote();
            maineditor.getEditor().showUsestatus();

            //同步到批量管理元件
            onSynMgrcomp();

        // Only posting moves on; after unposting the same voucher stays on screen.
        if (!isAnti) {
	        //自动移到下一张

	        String newvoucherid = getNextVoucherid("ispost", voucherid);
	        onSing(newvoucherid);
	    }



	}

	 /**
	  * Overridable server command for onPost; the flag itself travels in the "anti" parameter.
	  */
	 protected String getProcessCommand(){
		return "GL:凭证记账处理";
	 }
	 /**
	 * 获得当前元件所处理凭证的状态
	 */
	@Override
	public int getVoucherStatus() {
		return VoucherBaseComp.POST_VOUCHER;
	}

	/**
	 * Returns the same component as createComp, typed as Compbase.
	 */
	public static Compbase createComp_2() {
		return VoucherPostComp.createComp();
	}

}
