/*
 * Lists purchase suggestions built from a task material table supplied by the caller. After init,
 * the dialog hands that table to the controller's insertcomp. OK closes the dialog only when at
 * least one row has checkflag "1". getSrcdm exposes the component's model so the caller can read
 * the chosen rows.
 */
package com.callebex.tfn.pd.task;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

public class PdTaskToSuplanDialog extends VisiablepageDlg{
	private static final long serialVersionUID = 1L;
	private DBTableModel db=new DBTableModel();
  public PdTaskToSuplanDialog(Pagedefine page, boolean istoolbar,DBTableModel db)
      throws HeadlessException {
    super(page,istoolbar);
    comp=page.getComp("生产管理.生产任务单生成采购计划表体_table");
    // The caller's model replaces the empty one created at the field. Because insertcomp removes
    // merged duplicate rows from it, the caller sees those removals.
    this.db=db;
  }
  Category logger = Category.getInstance(this.getClass());
  ISppaneComponent comp=null;
  

  protected void onCancel() {
    super.onCancel();
  }
  @Override
  protected void onOK() {
//  	 判断是否至少选择了一行
	  comp.stopEdit();
	  int count=comp.getRowcount();
	  // With an empty table, OK does nothing, showing no message and leaving the dialog open.
	  if(count==0)
		  return;
	  boolean hasselect=false;
	  for (int i=0;i<count;i++){
		  String checkflag=comp.getDbmodel().getItemValue(i, "checkflag");
		  if(checkflag.equals("1")){
			  hasselect=true;			  
		  }				  
	  }
	  if(!hasselect){
		  CMessageDialog.errorMessage("提示", "请选择采购建议单");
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
	  PdTaskToSuplanController control = (PdTaskToSuplanController) page.getCompmanager().getSmartcontroller();
	  control.insertcomp(db);
  }
  
  public DBTableModel getSrcdm() {
    return comp.getDbmodel();
  }
}
