/*
 * Dialog over the page's "总账.暂存凭证_table" list that lets the user pick or delete a temporarily
 * saved voucher. On OK the selected row is copied into a one-row header model, mdm, and that
 * voucher's entry lines are loaded into ddm. The dialog goes on to the base OK handling only if
 * both steps succeed, and callers then read the two models through getMdm and getDdm. Delete asks
 * the server to remove the selected voucher and drops the row from the list only when the server
 * answers "+OK".
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

import org.apache.log4j.Category;

public class VoucherTempDlg extends VisiablepageDlg {
    Category logger = Category.getInstance(VoucherTempDlg.class);
	/**
	 * Table component found on the page by name; its selected row drives both OK and delete.
	 */
	ISppaneComponent comp = null;
	public VoucherTempDlg(Pagedefine page) {
		super(page, false);
		comp =page.getComp("总账.暂存凭证_table");
	}
	@Override
	protected void onOK() {
		int row = comp.getRow();
		if(row <0){
			ErrorManager.showError("没有选中行");
			return;
		}
		// copyStruct gives an empty model with the list's structure; the appended row 0 is then
		// bound to the selected row, so mdm holds exactly one voucher.
		mdm = comp.getDbmodel().copyStruct();
		mdm.appendRow();
		mdm.bindDbmodel(comp.getDbmodel(), row, 0);
		
		String voucherid = comp.getDbmodel().getItemValue(row,"voucherid");
		getVoucherEntryTempDbmodel(voucherid);
		// A failed entry query leaves ddm null, so the dialog returns here without calling the
		// base OK.
		if(ddm==null) return;
		
		super.onOK();
	}

	private void getVoucherEntryTempDbmodel(String voucherid) {
		// Any previous lines are cleared first. If the query throws, the error is logged and shown,
		// and ddm is set to null.
		if(ddm!=null) ddm.clearAll();
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_voucherentry_temp_v");
		rsh.addparam("voucherid", voucherid);
		rsh.orderAsc("commodityid");
		try {
			ddm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("读取暂存凭证分录失败:" + e.getMessage());
			ddm = null;
		}
	}
	public DBTableModel getMdm() {
		return mdm;
	}
	public DBTableModel getDdm() {
		return ddm;
	}
	
	/**
	 * Both start null and are filled by onOK.
	 */
	DBTableModel mdm = null;
	DBTableModel ddm =null;
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();        
        AbstractAction cancel =  new AbstractAction("取消") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				onCancel();
            }
        };
        AbstractAction ok =  new AbstractAction("确定") {
    		private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	onOK();
            }
        };
        AbstractAction del =  new AbstractAction("删除") {
    		private static final long serialVersionUID = 1L;
            public void actionPerformed(ActionEvent e) {
            	onDel();
            }
        };
        // OK is the default action and cancel the default cancel action; the buttons are added in
        // the order OK, delete, cancel.
        setDefaultAction( ok );        
        JideButton btnok = new JideButton(ok);
        bp.addButton(btnok);        
        btnok.setName("OK");
        setDefaultCancelAction( cancel );               
        JideButton btndel = new JideButton(del);
        bp.addButton(btndel);        
        JideButton btncancel = new JideButton(cancel);
        bp.addButton(btncancel);
        btncancel.setName("CANCEL");
        bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));           
        return bp;
    }
	private void onDel() {
		int row = comp.getRow();
		if(row<0) return ;
		String voucherid = comp.getItemvalue(row, "voucherid");
		if(voucherid ==null||voucherid.length()==0) return ;
		ClientRequest req = new ClientRequest("GL:删除暂存凭证");
		req.addCommand(new StringCommand(voucherid));
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
		}
		// A failed send is only logged, leaving resp null, so the method returns without any
		// message.
		if(resp == null) return ;
		String cmd = resp.getCommand();
		// Any reply other than "+OK" is treated as the error text and shown as is.
		if(!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return ;
		}
		// The row is removed from the local model only after the server confirms, then dataChanged
		// notifies the component of the change.
		comp.getDbmodel().removeRow(row);
		comp.dataChanged();
	}

}
