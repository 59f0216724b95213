/*
 * Shows a dialog listing sales order rows from the component named in each constructor. The user
 * checks rows and enters quantities against them. onAfterInit has the page's controller retrieve
 * rows filtered by customer, fmid and, when given, saler. onOK closes the dialog only when at
 * least one row is checked and no checked quantity exceeds its available quantity. The checked
 * data is then read through getSrcdm.
 */
package com.callebex.tfn.sa.saentsell;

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

public class SaEntSellTickConDialog extends VisiablepageDlg {
    Category logger = Category.getInstance(SaEntSellTickConDialog.class);
    
	public SaEntSellTickConDialog(Pagedefine page, boolean istoolbar)
			throws HeadlessException {
		super(page, istoolbar);
		// This constructor leaves customid, fmid and salerid at their empty initial values.
		this.comp = page.getComp("销售管理.委托销售勾兑销售定单_table");
	}
	String customid  = "";
	String fmid = "";
	String salerid = "";
	private static final long serialVersionUID = 1L;

	public SaEntSellTickConDialog(Pagedefine page, boolean istoolbar,String customid,String fmid,String salerid)
			throws HeadlessException {
		super(page, istoolbar);
		// The component lookup happens after the field initialisers, so it is not reset to null by
		// the comp declaration below.
		this.comp = page.getComp("销售管理.委托销售勾兑销售定单_table");
		this.customid = customid ;
		this.fmid = fmid ;
		this.salerid = salerid ;
	}  
	DBTableModel srcdm = null;
	ISppaneComponent comp = null;
	
	
	protected void onCancel() {
		super.onCancel();
	}

	protected void onOK() {
		// Any pending cell edit is committed before the flags and quantities are checked.
		this.comp.stopEdit();
		// 检查是否有勾选数据
		int count = this.comp.getRowcount();
		// With no rows the method returns silently and the dialog stays open.
		if (count == 0) {
			return;
		} 
		boolean hasselect = false;
		for (int i = 0; i < count; i++) {
			String checkflag = this.comp.getDbmodel().getItemValue(i, "checkflag");
			if (checkflag.equals("1")) {
				hasselect = true;
				String remuseqty =
					this.comp.getDbmodel().getItemValue(i, "remuseqty");
				String tickuseqty =
					this.comp.getDbmodel().getItemValue(i, "tickuseqty");
				// Checking stops at the first checked row over its limit. For example, tickuseqty
				// 7 against remuseqty 4 at index 2 is reported as row 3.
				if (DecimalHelper.comparaDecimal(tickuseqty, remuseqty) > 0) {
					ErrorManager.showError(
						"第 " + String.valueOf(i + 1) + "行的勾兑数量不能超过可勾兑数量！");
					return;
				}
			}
		}
		if (!hasselect) {
			CMessageDialog.errorMessage("提示", "请选择销售订单");
			return;
		} 
		// Reached only after at least one checked row has passed the quantity check.
		super.onOK();
	}

	public Dimension getPreferredSize() {
		return new Dimension(900, 680);
	}

	protected void onAfterInit() {
		super.onAfterInit();
		SaEntSellTickConController control =
			(SaEntSellTickConController) page.getCompmanager().getSmartcontroller();
		// The saler clause is appended only for a non-null, non-empty salerid.
		if (salerid!=null&&!salerid.equals("")){
			// For example, customid 12, fmid 4 and salerid 9 give " customid=12 and fmid= 4 and
			// salerid=9".
			control.autoRetrieve(" customid=" + customid + " and fmid= " + fmid+" and salerid=" + salerid);
		}else { 
			control.autoRetrieve(" customid=" + customid + " and fmid= " + fmid);
		}
	}
    /**
     * This gives the caller the component's live model rather than the srcdm field.
     */
    public DBTableModel getSrcdm(){
    	return this.comp.getDbmodel();
    }
}
