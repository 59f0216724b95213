/*
 * A dialog over a page whose table component lists saved voucher templates, made read-only in the
 * constructor. On OK, the selected row is copied into a one-row master model. Its masterid is then
 * used to load the template's detail rows from t_gl_voucherentry_comuse_v into ddm. super.onOK
 * runs only when a row is selected and the detail load succeeds, and callers then read getMdm and
 * getDdm.
 */
package com.callebex.tfn.gl.client.voucher.comusevoucher;

import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;

import org.apache.log4j.Category;

public class ComusevouChooseDlg extends VisiablepageDlg {

	private static final long serialVersionUID = 1L;
	Category logger=Category.getInstance(ComusevouChooseDlg.class);

	public ComusevouChooseDlg(Pagedefine page, boolean istoolbar)
			throws HeadlessException {
		super(page, istoolbar);
		//获得表格构件
		comp = page.getComp("总账.常用凭证_table");
		// Read-only, so the table serves only for picking a template.
		comp.setEditable(false);
	}
	
	/**
	 * Set in the constructor; onOK reads both the selected row and the source model from it.
	 */
	ISppaneComponent comp=null;
	DBTableModel mdm ;
	DBTableModel ddm ;//常用凭证细单

	/* (non-Javadoc)
	 * @see com.callebex.tfn.common.VisiablepageDlg#onOK()
	 */
	@Override
	protected void onOK() {
		//确定之前
		//获得表格的选中行
		int row=comp.getRow();
		// A negative row means nothing is selected, and the dialog stays open.
		if(row<0){
			ErrorManager.showError("没有选中行!");
			return;
		}
		//将选中行绑定给 DBTableModel类型的属性mdm(主单) 相当于ccstore
		mdm=comp.getDbmodel().copyStruct();
		mdm.appendRow();//增加一行
		mdm.bindDbmodel(comp.getDbmodel(), row, 0);//绑定到第一个
		
		//将选中行的细单视图存储起来
		String masterid=comp.getDbmodel().getItemValue(row,"masterid");
		getVoucherEntryTempDbmodel(masterid);
		// At this point mdm already holds the new selection, so a failed detail load leaves mdm
		// replaced but ddm null.
		if(ddm==null){
			ErrorManager.showError("读取常用凭证细单失败!");
			return;
		}
		
		// Reached only when both mdm and ddm are set.
		super.onOK();
	}

	/**
	 * 将选中行的细单视图存储起来
	 * @param masterid 主单ID
	 */
	private void getVoucherEntryTempDbmodel(String masterid) {
		//清空
		if(ddm!=null)
			ddm.clearAll();
		// If the select fails, the error is logged and ddm is set to null.
		RemoteSelectHelper rsh = new RemoteSelectHelper(
				"t_gl_voucherentry_comuse_v");
		rsh.addparam("masterid",masterid);
		// Sorting by commodityid keeps the detail rows in a stable order each time the template is
		// loaded.
		rsh.orderAsc("commodityid");
        try {
			ddm=rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ddm=null;
		}
		
	}

	
	/**
	 * @return mdm属性 相当于ccstore
	 */
	public DBTableModel getMdm() {
		return mdm;
	}

	/**
	 * @return ddm属性   
	 */
	public DBTableModel getDdm() {
		return ddm;
	}

	/* (non-Javadoc)
	 * @see com.callebex.tfn.common.VisiablepageDlg#createButtonPanel()
	 */
	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp=new ButtonPanel();
		AbstractAction cancel=new AbstractAction("取消") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
			
		};
		AbstractAction ok=new AbstractAction("确定") {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onOK();
			}
			
		};
	    // OK is the default action and Cancel the default cancel action; the button named "OK" can
	    // be found by that name.
	    setDefaultAction(ok);
		JideButton btnok=new JideButton(ok);
		bp.addButton(btnok);//添加确定按钮
		btnok.setName("OK");
		setDefaultCancelAction(cancel);
		JideButton btndel=new JideButton(cancel);
		bp.addButton(btndel);//添加取消按钮
		bp.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		return bp;
	}
	
}
