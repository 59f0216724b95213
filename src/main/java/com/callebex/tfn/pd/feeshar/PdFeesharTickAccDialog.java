/*
 * Dialog that shows product receipt rows for one accounting period and lets the user tick them.
 * After init it passes the year and month to the page's controller, which runs the query. On OK it
 * commits pending edits and closes only when at least one row has checkflag "1". getSrcdm then
 * gives the caller the table model with those flags.
 */
package com.callebex.tfn.pd.feeshar;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class PdFeesharTickAccDialog extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;
	
	public PdFeesharTickAccDialog(Pagedefine page, boolean istoolbar,String accmonth,String accyear) throws HeadlessException {
		super(page, istoolbar);
		comp = page.getComp("生产管理.费用分摊单勾兑产品入库单_table");
		this.accmonth=accmonth;
		this.accyear=accyear;
	}
	
	Category logger = Category.getInstance(this.getClass());

	ISppaneComponent comp = null;
	
	String accmonth = null;

	String accyear = null;
	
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
		// The loop scans every row instead of stopping at the first checked one; the only result
		// is whether any row has "1".
		for(int i=0;i<count;i++){
			String checkflag=comp.getDbmodel().getItemValue(i,"checkflag");//获取checkflag
			if(checkflag.equals("1")){
				hasselect=true;
			}
		}
		if(!hasselect){
			//没有选中产品入库单，提示用户
			CMessageDialog.errorMessage("提示", "请选择产品入库单。");
			return ;
		}
		super.onOK();
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(900, 680);
	}
	
	 protected void onAfterInit() {
		 super.onAfterInit();
		 // This cast works only when the page's smart controller is a PdFeesharTickAccController.
		 PdFeesharTickAccController control=(PdFeesharTickAccController)page.getCompmanager().getSmartcontroller();
		 // The year and month are added to the SQL condition as is, without quotes, e.g. accmonth
		 // "05" gives accmonth=05.
		 control.autoRetrieve("accmonth="+accmonth+" and accyear="+accyear);
	 }
		
	 /**
	  * 返回从界面上查询到的数据的数据模型
	  * @return
	  */
	 public DBTableModel getSrcdm(){
		 return comp.getDbmodel();
	 }
}
