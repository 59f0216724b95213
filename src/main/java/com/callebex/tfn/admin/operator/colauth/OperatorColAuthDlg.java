/*
 * Dialog, sized 800 by 600, that hosts the hidden-column page for one authid and isgrp and drives
 * its controller. On start it hands both values to the controller, fills the account-set list,
 * then the page list; on OK it saves pending edits before closing.
 */
package com.callebex.tfn.admin.operator.colauth;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;

public class OperatorColAuthDlg extends VisiablepageDlg {

	
	String authid="";
	String isgrp="";
	
	public OperatorColAuthDlg(Pagedefine page, String authid,String isgrp) {
		super(page, true);
		
		this.setSize(new Dimension(800, 600));
		
		this.authid = authid;
		this.isgrp = isgrp;
	}

	protected void onAfterInit() {
		super.onAfterInit();
		
		OperatorColAuthController controller  =
			(OperatorColAuthController)this.page.getCompmanager().getSmartcontroller();
		// Ids must be set before initAccountsetDBModel, which reads them to build its query.
		controller.setAuthid(this.authid);
		controller.setIsgrp(this.isgrp);
		
		// The account set has to be chosen first, because initData's page load returns early
		// without one.
		controller.initAccountsetDBModel();
		
		controller.initData();
	}
	
	protected void onOK(){
		OperatorColAuthController controller  =
            (OperatorColAuthController)this.page.getCompmanager().getSmartcontroller();
		controller.saveData();
		CMessageDialog.infoMessage("提示", "保存成功!");
		super.onOK();
	}
}
