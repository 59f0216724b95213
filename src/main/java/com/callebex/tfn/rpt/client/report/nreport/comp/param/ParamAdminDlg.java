/*
 * Modal OK/Cancel dialog for editing a report tab's formula data-fetch parameters (ParamInfo)
 * through a ParamPanel. A caller runs prepareData to load the tab's ParamInfo into the panel's
 * model row 0 and onto the form. If the tab has none, a default built from the current operator's
 * period is loaded instead. onOk copies the form back into that row and from there into the tab's
 * ParamInfo. Both methods fall back to the current tab from ClientContext when no tab was passed
 * in.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.param;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CDialogOkcancel;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.BeanUtils;
import com.callebex.tfn.rpt.client.report.model.TabDesc;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.ui.Init;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;

public class ParamAdminDlg extends CDialogOkcancel {

	/**
	 * Target tab; it stays null until prepareData or onOk falls back to the current tab of the
	 * client model.
	 */
	TabDesc tabdesc;

	public ParamAdminDlg(Frame owner) {
		super(owner,"公式取数参数",true);
		init();
	}
	
	public ParamAdminDlg(Frame owner,TabDesc tabdesc) {
		super(owner,"公式取数参数",true);
		this.tabdesc = tabdesc;
		init();
	}
	private JPanel contentPanel = new JPanel();
	/**
	 * Shared by init, prepareData and onOk; row 0 of its model is the single record being edited.
	 */
	ParamPanel panel = new ParamPanel();
	
	private void init(){
		this.setContentPane(contentPanel);
		this.setSize(460, 350);		
		this.setPreferredSize(new Dimension(460,350));
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(panel,BorderLayout.CENTER);
		contentPanel.add(super.createOkcancelPane(),BorderLayout.SOUTH);
		super.localCenter();
		
	}
	
	@Override
	protected void onCancel() {
		super.onCancel();
	}
	
	@Override
	public void onOk() {
		// Moves the form's edits into the model before row 0 is read below.
		panel.form2dbmodel();
		if (tabdesc == null) tabdesc = ClientContext.getModel().getCurrentTab();
		ParamInfo info = tabdesc.getParamInfo();
		// A tab without parameters gets a new ParamInfo attached, so the values entered are kept
		// on the tab.
		if (info == null){
			info = new ParamInfo();
			tabdesc.setParamInfo(info);
		}		
		BeanUtils.setValue(info,  panel.getDbmodel(), 0);		
		super.onOk();
	}

	public void prepareData() throws Exception{
		if (tabdesc == null) tabdesc = ClientContext.getModel().getCurrentTab();
		ParamInfo info = tabdesc.getParamInfo();
		// These defaults are only shown on the form, not attached to the tab; onOk creates and
		// attaches its own instance.
		if (info == null){
			info = new ParamInfo();
            TUserinfo user=TUserinfo.getCurrentoperator();
			info.setAccyear("0");
			info.setStartmonth("0");
			info.setEndmonth("0");
			info.setAccountsetid("");
			info.setCalcOnOpen(false);
			info.setIncUnRec(false);
			info.setNumtrans(false);
			RemoteSelectHelper rsh=new RemoteSelectHelper("t_sys_period");
			rsh.addparam("accountsetid",user.getAccountsetid());
			rsh.addparam("accyear",user.getAccyear());
			rsh.addparam("accmonth",user.getAccmonth());
			DBTableModel dm=rsh.select();
			// Dates are taken from the operator's current accounting period only when exactly one
			// period row matches; zero or several rows leave both dates at their empty initial
			// values.
			if(dm.getRowCount()==1){
               info.setStartdate(dm.getItemValue(0, "begindate"));
               info.setEnddate(dm.getItemValue(0, "enddate"));			   
			}
		}		
		BeanUtils.copy(info, panel.getDbmodel(), 0);		
		panel.dbmodel2form();	
		
	}
	
	/**
	 * Preview entry that shows the dialog with no tab and without calling prepareData.
	 */
	public static void main(String[] args){        
        Init.init();
        ParamAdminDlg dlg = new ParamAdminDlg(null);
        dlg.pack();
        dlg.setVisible(true);
    }
	
}
