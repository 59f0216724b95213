/*
 * Dialog over the page's plan table that lets the user tick rows and confirm them. After init it
 * has the page's SuconTickPlanController load rows, filtered by buyerid when one is given. onOK
 * accepts only if some row has checkflag "1" and no ticked row's tickuseqty exceeds its remuseqty.
 */
package com.callebex.tfn.su.sucon;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class SuConTickPlanDialog extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(this.getClass());
	String buyerid="";
	/**
	 * Field initializers run after super returns and before these assignments, so the values set
	 * here stand.
	 */
	public SuConTickPlanDialog(Pagedefine page, boolean istoolbar,String buyerid)throws HeadlessException {
		super(page, istoolbar);
		comp=page.getComp("采购管理.采购订单勾兑采购计划_table");
		this.buyerid=buyerid;
	}
	ISppaneComponent comp=null;	
	protected void onOK() { //勾兑数量不能超过可勾兑数量
		comp.stopEdit();
		int count = comp.getRowcount();
		if (count == 0)
			return;
		boolean hasselect = false;
		// Stops at the first failing ticked row; the message is 1-based, so index 2 is reported as
		// row 3.
		for (int i = 0; i < count; i++) {
			String checkflag = comp.getDbmodel().getItemValue(i, "checkflag");
			if (checkflag.equals("1")) {
				hasselect = true;
				String remuseqty = comp.getDbmodel().getItemValue(i, "remuseqty");
				String tickuseqty = comp.getDbmodel().getItemValue(i, "tickuseqty");
				if (DecimalHelper.comparaDecimal(tickuseqty,remuseqty)>0) {
					ErrorManager.showError("第 " + String.valueOf(i + 1) + "行的勾兑数量不能超过可勾兑数量！");
					return;
				}
			}
		}
		if (!hasselect) {
			CMessageDialog.errorMessage("提示", "请选择采购计划");
			return;
		}
		// With no ticked rows, or an empty table, super.onOK is never reached.
		super.onOK();
	}
	@Override
	protected void onAfterInit() {
		super.onAfterInit();
		
		SuconTickPlanController control = (SuconTickPlanController)page.getCompmanager().getSmartcontroller();
		// A buyerid of 12 gives " buyerid=12"; null or empty loads with " 1=1", which applies no
		// buyer restriction.
		if(buyerid!=null&&!buyerid.equals(""))
			control.autoRetrieve(" buyerid="+buyerid);
		else
			control.autoRetrieve(" 1=1");
	}
	public DBTableModel getTickdm() {
		return comp.getDbmodel();
	}
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(900,680);
	}
	
	    

}
