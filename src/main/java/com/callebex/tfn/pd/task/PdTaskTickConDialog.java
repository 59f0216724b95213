/*
 * Shows sales-order rows for matching against a production task. After init, the dialog tells the
 * page's controller to run its query with an empty condition. OK checks every checked row: its
 * matching quantity must not exceed its remaining quantity, and all checked rows must share one
 * goods id and aux code. OK also needs at least one checked row before super.onOK closes the
 * dialog. getSrcdm gives callers the component's table model.
 */
package com.callebex.tfn.pd.task;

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

public class PdTaskTickConDialog extends VisiablepageDlg{
	private static final long serialVersionUID = 1L;

  public PdTaskTickConDialog(Pagedefine page, boolean istoolbar)
      throws HeadlessException {
    super(page,istoolbar);
    comp=page.getComp("生产管理.生产任务勾兑销售订单_table");
  }
  Category logger = Category.getInstance(this.getClass());
  ISppaneComponent comp=null;
  

  protected void onCancel() {
    super.onCancel();
  }
  @Override
  protected void onOK() {
//  	 首先判断所有行中的商品是否相同，且辅助属性相同
	  comp.stopEdit();
	  int count=comp.getRowcount();
	  if(count==0)
		  return;
	  boolean hasselect=false;
	  // Holds the key of the first checked row, which is goodsid joined with goodsauxcode; goodsid
	  // 12 with aux A gives "12A", and every later checked row must produce the same text.
	  String checkidaux="";
	  for (int i=0;i<count;i++){
		  String checkflag=comp.getDbmodel().getItemValue(i, "checkflag");
		  if(checkflag.equals("1")){
			  hasselect=true;
			  String remproduseqty=comp.getDbmodel().getItemValue(i, "remproduseqty");
			  String tickproduseqty=comp.getDbmodel().getItemValue(i, "tickproduseqty");
			  // The row is refused only when tick is strictly larger: tick 5 against remaining 3
			  // fails, but 3 against 3 passes; the message shows the row number from 1.
			  if(DecimalHelper.comparaDecimal(tickproduseqty, remproduseqty)>0){
				  ErrorManager.showError("第 "+ String.valueOf((i+1))+"行的勾兑数量不能超过可勾兑数量！");
				  return;
			  }
			  if("".equals(checkidaux))
				  checkidaux=comp.getDbmodel().getItemValue(i, "goodsid")+comp.getDbmodel().getItemValue(i, "goodsauxcode");
			  String  nowcheckidaux=comp.getDbmodel().getItemValue(i, "goodsid")+comp.getDbmodel().getItemValue(i, "goodsauxcode");
			  if(nowcheckidaux!=null&&!nowcheckidaux.equals(checkidaux)){
				  ErrorManager.showError("您选的订单的货品及其辅助属性不统一，请选择同一货品同一辅助属性的订单。");
				  return;
			  }
				  
		  }				  
	  }
	  if(!hasselect){
		  CMessageDialog.errorMessage("提示", "请选择销售订单");
		  return; 
	  }
		  
	  super.onOK();
  }
  @Override
  public Dimension getPreferredSize() {
    return new Dimension(900,680);
  }

  @Override
  protected void onAfterInit() {
  	super.onAfterInit();
  	// The cast needs the page's smart controller to be a PdTaskTickConController; the empty string
  	// is passed as its query condition.
  	PdTaskTickConController control = (PdTaskTickConController) page.getCompmanager().getSmartcontroller();
  	control.autoRetrieve("");
  }
  
  public DBTableModel getSrcdm() {
    return comp.getDbmodel();
  }
}
