/*
 * Dialog for ticking task rows and entering the quantity to match. onAfterInit loads the rows
 * through PdPickTickTaskController. onOK commits edits, then walks the rows in order and stops at
 * the first ticked row whose tickuseqty exceeds remuseqty or whose taskid differs from the first
 * ticked row's. It closes only if all ticked rows pass and at least one is ticked, and getSrcdm
 * gives the caller the table model.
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

/**
 * 生产领料单勾兑任务单
 */
public class PdPickTickTaskDialog extends VisiablepageDlg {

	private static final long serialVersionUID = 1L;
	
	public PdPickTickTaskDialog(Pagedefine page, boolean istoolbar) throws HeadlessException {
		super(page, istoolbar);		
		comp = page.getComp("生产管理.生产领料单勾兑任务单_table");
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
		
		String taskid="";//用于判断选择的材料是不是同一个任务单上的。
		for(int i=0;i<count;i++){
			String checkflag=comp.getDbmodel().getItemValue(i,"checkflag");//获取checkflag
			if(checkflag.equals("1")){
				hasselect=true;
				/**
				 * 1、先获取当前记录的可勾兑数量，remuseqty
				 * 2、获取界面上输入的勾兑数量，tickuseqty
				 * 3、如果tickuseqty>remuseqty，提示用户“第 行的勾兑数量不能超过可勾兑数量”
				 */
				String remproduseqty=comp.getDbmodel().getItemValue(i, "remuseqty");
				String tickproduseqty=comp.getDbmodel().getItemValue(i, "tickuseqty");
				// With remuseqty 3 and tickuseqty 3 the comparison gives zero and the row passes;
				// a tickuseqty of 4 gives a positive result and stops at that row.
				if(DecimalHelper.comparaDecimal(tickproduseqty, remproduseqty)>0){
					// Reported row numbers are i+1, counting from 1.
					ErrorManager.showError("第 "+String.valueOf(i+1)+"行的勾兑数量不能超过可勾兑数量！");
					return;
				}
				/**
				 * 判断选择的材料是不是都是一个任务单上的，如果不是提示用户不能选择不同任务单上的材料
				 */
				if("".equals(taskid)){
					taskid=comp.getDbmodel().getItemValue(i,"taskid");//初始化taskid
				}
				String nowtaskid=comp.getDbmodel().getItemValue(i,"taskid");//当前记录对应的任务单
				// A row whose taskid is null skips the comparison.
				if(nowtaskid!=null&&!nowtaskid.equals(taskid)){
					ErrorManager.showError("您选的材料不属于同一个任务单，请选择同一个任务单内的材料。");
					return;
				}
			}
		}
		if(!hasselect){
			//没有选中任务单，提示用户
			CMessageDialog.errorMessage("提示", "请选择任务单。");
			return ;
		}
		super.onOK();
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(900, 680);
	}
	
	 protected void onAfterInit() {
		 super.onAfterInit();
		 PdPickTickTaskController control=(PdPickTickTaskController)page.getCompmanager().getSmartcontroller();
		 control.autoRetrieve("");
	 }
	 
	 /**
	  * 返回从界面上查询到的数据的数据模型
	  * @return
	  */
	 public DBTableModel getSrcdm(){
		 return comp.getDbmodel();
	 }
}
