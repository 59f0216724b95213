/*
 * Provides a page method that binds to one configured component and, when a "命令:发送请求" event
 * arrives, opens the voucher approval page for that component's selected row. installMethod looks
 * up the component named by the "元件" parameter, stores it in comp and registers this method as the
 * event listener. installMethod must succeed before events arrive, because onVouApprover reads
 * comp. main only creates an instance and registers it with CompmethodFactory.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherApproveComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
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
 * 凭证管理审核处理方法
 */
public	class	VouchermgrApproverMethod	extends	CompmethodDefine	{
	
	public static final String methodname = "总账:凭证管理审核方法" ;
	
	public static final String desc = "凭证管理功能审核处理" ;
	
	/**
	 * Parameter name shared by the constructor, setupParamUI and installMethod; changing it here
	 * changes all three lookups together.
	 */
	public static final String param_comp = "元件" ;
	
	
	Category logger = Category.getInstance(VouchermgrApproverMethod.class);

	public VouchermgrApproverMethod() {
		super(methodname);
		this.addParam(new Stringparam(param_comp));
	}

	public String getDesc() {
		return desc ;
	}

	/**
	 * Only the component parameter gets an editor, a component-name chooser; any other name
	 * returns null.
	 */
	public  JPanel  setupParamUI(SpcompManager  compmgr, IParamsetupListener listener, String paramname)	{
		if( paramname.equals(param_comp))	{
			SelectcompnamePane	pane	=	new SelectcompnamePane(compmgr, listener , getParam(paramname), null );
			return pane ;
		}else{
		return null;
		}
	}

	/**
	 * Assigned in installMethod and read by onVouApprover for the selected row and for the
	 * hand-off to the approval component.
	 */
	private ISppaneComponent	   comp ;
	/**
	 * 安装方法
	 */
	public int installMethod(ISpCompmanager  compmgr)	{
		super.installMethod(compmgr);
		comp = compmgr.getComp(getParamvalue(param_comp));
		if (comp == null) {
			logger.error("找不到元件元件");
			// Returning -1 here skips the listener registration below, so this method never
			// receives the event.
			return -1;
		}
		this.addRelatecomp(comp) ;
		
		
		compmgr.installCompeventListener("命令:发送请求", "" , this);
		return 0 ;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		
		String	eventname = event.getEventname();
		
		
		// Every other event is ignored and still reports 0.
		if( ! eventname.equals("命令:发送请求") )	{
			return 0 ;
		}
		
		onVouApprover();
		return 0;
	}


	private void onVouApprover() {

		// Any nonzero result from the permission check means the action is not allowed, and the
		// method returns without a message.
		if(AuthConstant.isActionAble(AuthConstant.button_onvouapprover)!=0) return;
		
		int row = comp.getRow() ;
		// A negative row means nothing is selected in the bound component.
		if(row<0) return ;
		
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1" , "CWCL" , "PZSH", "总账.凭证审核");
		// The cast expects the opened page to hold a component named "总账.凭证审核元件" of type
		// VoucherApproveComp.
		VoucherApproveComp	approvecomp	=	(VoucherApproveComp)runpage.getSplitpane().getCompmanager().getComp("总账.凭证审核元件");
		approvecomp.setVoucherMgrcomp(comp);
	}
	
	public static void main(String[] args)  {
		VouchermgrApproverMethod		m	=	new VouchermgrApproverMethod() ;
		CompmethodFactory.registryMethod(m);		
	}

}
