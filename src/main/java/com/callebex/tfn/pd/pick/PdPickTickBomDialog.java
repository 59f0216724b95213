/*
 * Dialog for picking exactly one BOM row. onAfterInit loads the rows through
 * PdPickTickBomController. onOK commits edits, rejects zero or several ticked rows, and records
 * the ticked row's bomid, which getBomid returns after the dialog closes with OK.
 */
package com.callebex.tfn.pd.pick;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class PdPickTickBomDialog extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;
	public PdPickTickBomDialog(Pagedefine page, boolean istoolbar) throws HeadlessException {
		super(page, istoolbar);		
		comp = page.getComp("生产管理.领料单勾BOM管理总单_table");
	}

	Category logger = Category.getInstance(this.getClass());

	ISppaneComponent comp = null;
	
	/**
	 * Stays "" until onOK reaches a ticked row.
	 */
	String bomid="";
	
	protected void onCancel() {
		super.onCancel();
	}
	
	protected void onOK(){
		comp.stopEdit();//对编辑中的组件进行停止编辑操作
		int count=comp.getRowcount();
		if(count==0){
			return;//界面上没有数据，不处理。
		}
		int selectcount=0;//记录选中的数量，选BOM单只能选中一个
		boolean hasselect=false;
		for(int i=0;i<count;i++){
			String checkflag=comp.getDbmodel().getItemValue(i,"checkflag");//获取checkflag
			if(checkflag.equals("1")){
				// bomid is written before the count check, so when a second ticked row causes the
				// error, bomid already holds that row's id.
				bomid=comp.getItemvalue(i, "bomid");
				hasselect=true;
				selectcount++;
				if(selectcount>1){
					CMessageDialog.errorMessage("提示 ", "选择bom单只能选择唯一的一个。");
					return;
				}
			}
		}
		if(!hasselect){
			//没有选中BOM单，提示用户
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
		PdPickTickBomController control = (PdPickTickBomController) page.getCompmanager()
		.getSmartcontroller();
		control.autoRetrieve("");		
	}
	
	public DBTableModel getSrcdm(){
		return comp.getDbmodel();
	}
	
	/**
	 * Holds the last bomid read by onOK; after a successful OK that is the single ticked row.
	 */
	public String getBomid(){
		return this.bomid;
	}
}
