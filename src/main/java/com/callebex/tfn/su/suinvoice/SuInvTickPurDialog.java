/*
 * Dialog for choosing which purchase receipts, and how much of each, go onto an invoice.
 * onAfterInit asks SuInvTickPurController to load receipts for the given supplier and fmid. onOK
 * accepts the choice only when at least one row is ticked and every ticked row stays within its
 * quantity left to invoice. Callers read the chosen rows through getTickdm.
 */
package com.callebex.tfn.su.suinvoice;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.math.BigDecimal;

import org.apache.log4j.Category;

public class SuInvTickPurDialog extends VisiablepageDlg{
	private static final long serialVersionUID = 1689775925876058953L;
	Category logger=Category.getInstance(getClass());
	String supplyid="";
	String fmid="";
	public SuInvTickPurDialog(Pagedefine page,boolean istoolbar,String supplyid,String fmid) throws HeadlessException {
		super(page,istoolbar);
		this.comp=page.getComp("采购管理.选择采购入库单_table");
		this.supplyid=supplyid;
		this.fmid=fmid;
	}

	@Override
	protected void onOK() {
		comp.stopEdit();
		int count = comp.getRowcount();
		if (count==0) {
			return ;
		}
		boolean hasselect=false;
		// Only ticked rows are checked, and the first row whose tickuseqty exceeds remuseqty stops
		// with its 1-based number; unticked rows may hold any quantity.
		for (int i = 0; i < count; i++) {
			String checkflag=comp.getDbmodel().getItemValue(i, "checkflag");
			if (checkflag.equals("1")) {
				hasselect=true;
				String remuseqty=comp.getDbmodel().getItemValue(i, "remuseqty");
				String tickuseqty=comp.getDbmodel().getItemValue(i, "tickuseqty");
				if(DecimalHelper.comparaDecimal(tickuseqty, remuseqty)>0){
					ErrorManager.showError("第 "+String.valueOf(i+1)+"行的开票数量不能超过可开票数量！");
					return ;
				}
			}			
		}
		if(!hasselect){
			CMessageDialog.errorMessage("提示", "请选择采购进货单");
			return ;
		}
		super.onOK();
	}

	ISppaneComponent comp = null;

	@Override
	protected void onAfterInit() {
		super.onAfterInit();
		SuInvTickPurController control=(SuInvTickPurController)page.getCompmanager().getSmartcontroller();
		// Both ids go into the filter as plain numeric literals rather than raw text.
		control.autoRetrieve(" supplyid="+numberLiteral(supplyid) + " and fmid="+numberLiteral(fmid));
	}

	/**
	 * Trims and parses the value as a BigDecimal and prints it without an exponent, so " 1E+3 "
	 * becomes "1000". A null or non-numeric value raises a RuntimeException and yields the word
	 * null, and a comparison with SQL NULL matches no rows.
	 */
	private static String numberLiteral(String value) {
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (RuntimeException e) {
			return "null";
		}
	}
	
	public DBTableModel getTickdm(){

		return comp.getDbmodel();

	}

	@Override
	public Dimension getPreferredSize() {

		return new Dimension(900,680);

	}



}
