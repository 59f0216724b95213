/*
 * Dialog for picking purchase receipt rows to tick against a return. When it opens,
 * SupurTickBackController.autoRetrieve runs with a filter on supplyid and fmid, plus buyerid when
 * one is given. onOK ends cell editing and requires at least one row with checkflag 1. It also
 * refuses to close if any checked row's tickuseqty exceeds its remuseqty. getTickdm exposes the
 * table model holding the checked rows.
 */
package com.callebex.tfn.su.supur;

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

public class SuPurTickBackDialog extends VisiablepageDlg{
	private static final long serialVersionUID = 1392457899189660946L;
	Category logger=Category.getInstance(getClass());
	String supplyid = "";
	String fmid = "";
	String buyerid = "";
 	public SuPurTickBackDialog(Pagedefine page, boolean istoolbar,String supplyid,String fmid,String buyerid)
			throws HeadlessException {
		super(page, istoolbar);
		// The table component is found by its registered name; onOK and getTickdm both use it.
		this.comp=page.getComp("采购管理.选择采购进货_table");
		this.supplyid=supplyid;
		this.fmid=fmid;
		this.buyerid=buyerid;
		
	} 
   ISppaneComponent comp=null;
	protected void onOK(){
		// Commits a cell still being edited, so the checks read the typed value.
		this.comp.stopEdit();
		int count = comp.getRowcount();
		// With no rows the dialog stays open and shows no message.
		if (count == 0) {
			return;
		}
		boolean hasselect=false;
		for (int i = 0; i < count; i++) {
			String checkflag = this.comp.getDbmodel().getItemValue(i, "checkflag");
			if (checkflag.equals("1")) {
				hasselect=true; 
				String remuseqty = this.comp.getDbmodel().getItemValue(i, "remuseqty");
				String tickuseqty = this.comp.getDbmodel().getItemValue(i, "tickuseqty");
				// Only checked rows are compared: tickuseqty 5 against remuseqty 3 stops the
				// dialog on that row and reports it numbered from 1.
				if(DecimalHelper.comparaDecimal(tickuseqty, remuseqty)>0){
					ErrorManager.showError("第 "+String.valueOf(i+1)+"行的勾兑数量不能超过可勾兑数量！");
					return;
				} 
			}
		}
		if(!hasselect){
			 CMessageDialog.errorMessage("提示", "请选择采购进货单");
			 return;
		}
		super.onOK();
	}	 

	//自动查询
	protected void onAfterInit() {
		super.onAfterInit();
		SupurTickBackController control=(SupurTickBackController)this.page.getCompmanager().getSmartcontroller();
		// buyerid is added only when it is non-empty; supplyid and fmid are always inserted as
		// given.
		if(buyerid!=null&&!buyerid.equals("")){
		control.autoRetrieve(" supplyid="+supplyid+" and fmid= "+fmid+" and buyerid="+buyerid);
		}else{
		control.autoRetrieve(" supplyid="+supplyid+" and fmid= "+fmid);
		}
		
	}
	
	/**
	 * 获得勾兑记录
	 */
	public DBTableModel getTickdm(){
		return comp.getDbmodel();
	}
	public Dimension getPreferredSize(){
		// Fixed size of 900 by 680.
		return new Dimension(900,680);
	}
}
