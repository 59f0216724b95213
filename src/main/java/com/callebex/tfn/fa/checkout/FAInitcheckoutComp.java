/*
 * Drives the fixed-asset opening period close card: it builds its designable panel from a
 * component model, reads the start year and month from system parameters, gates the close and
 * reopen buttons on permissions, and sends the close or reopen request to the server process. The
 * base class calls the overridden hooks. onBeginCompPage fills byear and bmonth, onCheckAuth
 * returns -1 to refuse an action, and onStart sends its request to the same process name that
 * getProcess returns. After a successful close, any imbalance text from the server is shown
 * without undoing the close.
 */
package com.callebex.tfn.fa.checkout;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.base.begin.BeginCloseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import javax.swing.JScrollPane;

import org.apache.log4j.Category;

/**
 * 固定资产的期初结账功能
 */
public class FAInitcheckoutComp extends BeginCloseComp {
    
    public static final String COMPNAME="固定资产.期初结账_card";
	
	public static final String COMPDESC="固定资产期初结账";
	
	/**
	 * 日志
	 */
	Category logger=Category.getInstance(FAInitcheckoutComp.class);
	
	/**
	 * 构造函数,初始化基础设置内容。
	 */
	public FAInitcheckoutComp(){
		compname=COMPNAME;
		comptype="卡片";
		compdesc=COMPDESC;
		this.title = "期初结账";
	}

	/**生成方法
	 */
	public static FAInitcheckoutComp createComp(){
		// Values from the component model overwrite the ones the constructor set, so the stored
		// model decides the name, type and table bindings.
		CompModel compmodel = CompModel.create(COMPNAME);
		FAInitcheckoutComp comp = new FAInitcheckoutComp();
        comp.compname=compmodel.getCompname();
        comp.compdesc=compmodel.getCompdesc();
        comp.comptype=compmodel.getComptype();
        comp.dbtablename=compmodel.getDbtablename();
        comp.dbviewname=compmodel.getDbviewname();
        DesignablePanel dp = new DesignablePanel(compmodel.getCompname(),comp);
        DBTableModel dm = new DBTableModel(compmodel.getInfos());
        dp.createFromDbmodelNew(dm);
        // 20 and 30 are Swing's as-needed policies for the vertical and horizontal scroll bars.
        JScrollPane scollpane = new JScrollPane(dp,20,30);
        comp.setEditcomp(scollpane);
        return comp;
	}

	@Override
	protected String getProcess() {
		return "FA:固定资产期初结账";
	}

	@Override
	protected String getStartcolname() {
		return "facheckout";
	}

	@Override
	protected int onBeginCompPage() {
		boolean noStart = false ;
		// Parameters are read in this order, so values[0] becomes the start year and values[1] the
		// start month.
		String[] cols = {"FA.01","FA.02"};
		String[] values = new String[2];
		DBTableModel dm = null;
		for(int i=0;i<cols.length;i++){
			RemoteSelectHelper rsh  = new RemoteSelectHelper("t_sys_param");
			rsh.addparam("paramcode","=",cols[i],RemoteSelectHelper.VARCHAR);
			rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
			dm = null;
			try {
				dm = rsh.select();
			} catch (Exception e) {
				logger.error(e);
			}
			// A failed query, a missing row or an empty value for either parameter stops the loop.
			// Both year and month are then cleared rather than left half set.
			if(dm==null || dm.getRowCount()==0){
				noStart = true;
				break;
			}
			String value = dm.getItemValue(0, "paramvalue");
			if(value ==null || value.length()==0){
				noStart =true;
				break;
			}
			values[i] = value;
		}
		
		if(noStart){
			byear = "";
			bmonth = "";
		}else{
			byear = values[0];
			bmonth = values[1];
		}
		// Always returns 0, so an unset start shows up only as an empty byear and bmonth.
		return 0;
	}

	@Override
	protected int onCheckAuth(boolean checkout) {
		// Either branch returns -1 when isActionAble gives any non-zero result, which refuses the
		// action; 0 allows it.
		if(checkout){//点击了结账按钮
			String authname=AuthConstant.button_fa_canstar;
			 if(AuthConstant.isActionAble(authname)!=0)
			   return -1;
		}else{//点击了反结账按钮
			String authname=AuthConstant.button_fa_canfstar;
			 if(AuthConstant.isActionAble(authname)!=0)
			   return -1;
		}
		return 0;
	}

	@Override
	protected void onStart(boolean isStart, String accyear, String accmonth) {
		//初期结账和反结账。
		//点击“结账”时，isStart为true,点击“反结账”时，isStart为false.
		ClientRequest req =  new ClientRequest(getProcess());
		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		// The flag travels as the string "1" for close and "0" for reopen.
		pcmd.addParam("isstart", isStart?"1":"0");
		pcmd.addParam("accountsetid",getAccountsetid());
		pcmd.addParam("accyear", accyear);
		pcmd.addParam("accmonth", accmonth);
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse res = null;
		try {
			res = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			// A send failure shows its message and returns before res is read.
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd = res.getCommand();
		// Any reply other than +OK ends here with no message to the user.
		if(!cmd.equals("+OK"))return;
		// The second command of the reply holds the imbalance text; an empty string means the
		// asset amounts agree with the general ledger and no dialog appears.
		String info = ((StringCommand)res.commandAt(1)).getString();
		//增加固定资产是否与总账不平的提示（注意：不能影响启用）
		if(info.length() > 0){//说明固定资产和科目不平
			String infos = "固定资产期初启用成功，但固定资产对应科目金额与总账科目金额存在差异，具体差异如下：\n" ;
			infos= infos +info;
			CMessageDialog.infoMessage("提示", infos);
		}
	}

	public static Compbase createComp_2() {
		return createComp();
	}
}
