/*
 * Dialog where the user ticks production issue rows and enters return quantities. onAfterInit
 * loads the rows through PdBackTickPickController. onOK commits edits, checks each ticked row's
 * quantity and that all ticked rows share one pickid, and closes only if at least one row is
 * ticked. getSrcdm gives the table model to the caller.
 */
package com.callebex.tfn.pd.pick;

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

public class PdBackTickPickDialog extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;
	public PdBackTickPickDialog(Pagedefine page, boolean istoolbar) throws HeadlessException {
		super(page, istoolbar);			
		comp = page.getComp("生产管理.生产退料勾兑生产领料_table");
	}

	
	Category logger = Category.getInstance(this.getClass());

	ISppaneComponent comp = null;
	
	protected void onCancel() {
		super.onCancel();
	}
	
	protected void onOK(){
		comp.stopEdit();//对编辑中的组件进行停止编辑操作
		int count=comp.getRowcount();
		if(count==0){
			return;//界面上没有数据，不处理。
		}
		boolean hasselect=false;
		
		String pickid="";//用于判断选择的材料是不是同一个领料单上的。
		// Rows are checked in order, so the first failing row ends onOK and later rows are not
		// examined.
		for(int i=0;i<count;i++){
			String checkflag=comp.getDbmodel().getItemValue(i,"checkflag");//获取checkflag
			if(checkflag.equals("1")){
				hasselect=true;
				/**
				 * 1、先获取当前记录的可退料数量，remuseqty
				 * 2、获取界面上输入的退料数量，tickuseqty
				 * 3、如果tickuseqty>remuseqty，提示用户“第 行的退料数量不能超过可退料数量”
				 */
				String remproduseqty=comp.getDbmodel().getItemValue(i, "remuseqty");
				String tickproduseqty=comp.getDbmodel().getItemValue(i, "tickuseqty");
				// Compares the entered quantity with the remaining one; with remuseqty 5 and
				// tickuseqty 6 the result is positive, so the row is rejected.
				if(DecimalHelper.comparaDecimal(tickproduseqty, remproduseqty)>0){
					// i counts from zero, so the first row is reported as row 1.
					ErrorManager.showError("第 "+String.valueOf(i+1)+"行的退料数量不能超过可退料数量！");
					return;
				}
				/**
				 * 判断选择的材料是不是都是一个领料单上的，如果不是提示用户不能选择不同领料单上的材料
				 */
				if("".equals(pickid)){
					pickid=comp.getDbmodel().getItemValue(i,"pickid");//初始化pickid
				}
				String nowpickid=comp.getDbmodel().getItemValue(i,"pickid");//当前记录对应的领料单
				// A row whose pickid is null passes this check.
				if(nowpickid!=null&&!nowpickid.equals(pickid)){
					ErrorManager.showError("您选的材料不属于同一个领料单，请选择同一个领料单内的材料。");
					return;
				}
			}
		}
		if(!hasselect){
			//没有选中领料单，提示用户
			CMessageDialog.errorMessage("提示", "请选择领料单。");
			return ;
		}
		super.onOK();
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(900, 680);
	}
	
	protected void onAfterInit() {
		super.onAfterInit();
		PdBackTickPickController control = (PdBackTickPickController) page.getCompmanager()
		.getSmartcontroller();
		control.autoRetrieve("");		
	}
	
	public DBTableModel getSrcdm(){
		return comp.getDbmodel();
	}
	
}
