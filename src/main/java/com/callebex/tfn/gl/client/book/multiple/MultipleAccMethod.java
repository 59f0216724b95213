/*
 * Sets up multi-column general-ledger account settings. Row 0 of comp0 holds the header: the
 * parent account code, whether columns follow an account level (islevel), the level (accstage) and
 * masterid. comp2 holds one row per column account. setCondEdit rebuilds the level combo and
 * restores its value, and onCondItemAfter locks or unlocks the level as islevel changes.
 * onAutoMatic replaces comp2 with the active child accounts of the parent code, and onCheck runs
 * the superclass checks before validating each comp2 row. The rows are read through
 * t_gl_multiple_accdtl_v and saved to t_gl_multiple_accdtl.
 */
package com.callebex.tfn.gl.client.book.multiple;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * 多栏目设置：总账科目设置专属方法
 */
public class MultipleAccMethod extends MultipleDlgMethod{
    Category logger=Category.getInstance(MultipleAccMethod.class);
	
	public static final String methodname = "总账:多栏科目设置专属方法";
	public static final String desc	= "多栏科目设置";
	public MultipleAccMethod(){
		super(methodname);
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	protected String getMultipeViewname() {
		return "t_gl_multiple_accdtl_v";
	}
    //=====查询条件edit控件默认值处理
    @Override
    protected void setCondEdit() {
        super.setCondEdit();
	    // accstage is read before the combo is rebuilt because the value is written back into the
	    // row after the rebuild below.
	    String accstage = comp0.getDbmodel().getItemValue(0, "accstage");

	    DBColumnDisplayInfo col = comp0.getDbmodel().getDBColumnDisplayInfo("accstage");
	    // The combo is emptied and refilled with keys "2" through "9", each shown as its own
	    // digit, so level 1 is never offered.
	    col.getCbdbmodel().clearAll();
	    //2~9级
	    for (int i = 2; i < 10; i++) {
		col.addComboxBoxItem(i + "", i + "");
	    }
        //取消空行（这样有利于编辑）
        for (int r = 0; r < col.getCbdbmodel().getRowCount(); r++) {
           if (col.getCbdbmodel().getItemValue(r, "key").length() == 0) {
               col.getCbdbmodel().removeRow(r);
               break;
           }
        }
	    //如果栏目类型为分级,那么可以选择级次
	    if (comp0.getDbmodel().getItemValue(0, "islevel").equals("1")) {
		// As in onCondItemAfter, accstage is unlocked only for "1".
		col.setReadonly(false);
	    }
        //还是还原原来的内容,希望repaint的时候,新的accstage控件可以显示
	    comp0.getDbmodel().setItemValue(0, "accstage", accstage);
        comp0.dataChanged();
	    //级次为空时默认二级
	    if (comp0.getDbmodel().getItemValue(0, "accstage").length() == 0) {
		// If no level was stored, the level falls back to "2", the lowest level the combo offers.
		comp0.getDbmodel().setItemValue(0, "accstage", "2");
	    }
        //恢复状态
        comp0.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
	}
    @Override
    protected int onCondItemAfter(CompEventDefine event) {
	//注意!!!停止编辑，使得值可以存储到模型中
	comp0.stopEdit();
	String colname = event.getParamvalue("列名");
	// The row number arrives as text and is parsed here, so a non-numeric value throws
	// NumberFormatException.
	int row = Integer.parseInt(event.getParamvalue("行"));
        String value=event.getParamvalue("值");
	if(colname.equals("islevel")){
            if(value.equals("1")){              //分级
                comp0.getDbmodel().getDBColumnDisplayInfo("accstage").setReadonly(false);
            }else{
                // For any islevel other than "1", the level is locked and reset to "2" on the row
                // that raised the event.
                comp0.getDbmodel().getDBColumnDisplayInfo("accstage").setReadonly(true);
                //默认2
                comp0.getDbmodel().setItemValue(row, "accstage", "2");
            }
            // Only the changed row is refreshed, and the method returns 0 whichever column
            // changed.
            comp0.dataChanged(row);
	}

	return 0;
    }

    //==========================操作
    @Override
    protected void onAutoMatic() {
        //是否已经设置
        int r = 0;
        comp2.stopEdit();
        // Confirmation is asked only when comp2 already has rows, and Cancel or closing the dialog
        // returns before anything is changed.
        if (comp2.getDbmodel().getRowCount() > 0) {
            r = JOptionPane.showConfirmDialog(null, "自动编排会将现有的科目项目清空，是否继续?", "询问", JOptionPane.OK_CANCEL_OPTION);
            if (r != JOptionPane.OK_OPTION) {
                return;
            }
        }
        //结束编辑
        comp0.stopEdit();
        String accountcode = comp0.getDbmodel().getItemValue(0, "accountcode");
        String islevel = comp0.getDbmodel().getItemValue(0, "islevel");
        String accstage = comp0.getDbmodel().getItemValue(0, "accstage");
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_account");
        rsh.addparam("accountsetid", this.getAccountsetid());
        // The pattern code + ".%" matches only descendants: for "1001" it matches "1001.01" and
        // "1001.01.02", but not "1001" itself or "10011".
        rsh.addparam("accountcode", "like", accountcode + ".%", RemoteSelectHelper.VARCHAR);
        // nvl maps a null usestatus to 0, so only accounts whose usestatus is 1 are kept.
        rsh.addparam("nvl(usestatus,0)", "1");
        //是否分级
        if (islevel.equals("1")) {
            // With islevel "1", every descendant at exactly the chosen level is taken; otherwise
            // only leaf accounts (isleaf 1) are taken, at any depth.
            rsh.addparam("accountstage", accstage);
        } else {
            rsh.addparam("nvl(isleaf,0)", "1");
        }
        DBTableModel dm=null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
            // If the query fails, the error is logged and shown, and the method returns before
            // comp2 is cleared, so the existing rows survive.
            logger.error(e);
            ErrorManager.showError("查询科目失败！");
            return;
        }
        String masterid = comp0.getDbmodel().getItemValue(0, "masterid");
        // comp2 is cleared first, so each appended row lands at index i and matches result row i.
        comp2.getDbmodel().clearAll();
        for (int i = 0; i < dm.getRowCount(); i++) {
            comp2.getDbmodel().appendRow();
            comp2.getDbmodel().setItemValue(i, "masterid", masterid);
            comp2.getDbmodel().setItemValue(i, "accountid", dm.getItemValue(i, "accountid"));
            comp2.getDbmodel().setItemValue(i, "accountcode", dm.getItemValue(i, "accountcode"));
            comp2.getDbmodel().setItemValue(i, "accountname", dm.getItemValue(i, "accountname"));
            comp2.getDbmodel().setItemValue(i, "direction", dm.getItemValue(i, "direction"));
            // Every row gets the header masterid and the current account set id, which ties it to
            // this setting.
            comp2.getDbmodel().setItemValue(i, "accountsetid", this.getAccountsetid());
        }
        comp2.dataChanged();
        //设置自动编排的标志
        isAutoMatic = true;
    }
    //=====多栏项目编辑
    @Override
    protected String getSaveTable() {
        return "t_gl_multiple_accdtl";
    }
    @Override
    protected int onCheck() {
	// The superclass checks run first, and any nonzero result is returned unchanged.
	int re=super.onCheck();
	if(re!=0)return re;

        String dc="";
        String accountid="";
        String accountcode="";
        String accountname="";
        // Each row must have a direction, an account id and an account name; the first one missing
        // shows a message and returns -1.
        for(int r=0;r<comp2.getRowcount();r++){
            //检查数据有效性(方向、id、名称)
            dc=comp2.getDbmodel().getItemValue(r, "direction");
            if(dc==null||dc.length()==0){
                ErrorManager.showError("方向不能为空！");
                return -1;
            }
            accountid=comp2.getDbmodel().getItemValue(r, "accountid");
            if(accountid==null||accountid.length()==0){
                ErrorManager.showError("科目ID不能为空！");
                return -1;
            }
            accountname=comp2.getDbmodel().getItemValue(r, "accountname");
            if(accountname==null||accountname.length()==0){
                ErrorManager.showError("栏目项目不能为空！");
                return -1;
            }
            accountcode=comp2.getDbmodel().getItemValue(r, "accountcode");
            for(int i=0;i<comp2.getRowcount();i++){
                // A row fails if its code starts with another row's code plus a dot. With rows
                // "1001" and "1001.01", row "1001.01" matches row 1 and is rejected, so a parent
                // and its child cannot both be columns. A row never matches itself, because no
                // code starts with itself plus a dot.
                if(accountcode.startsWith(comp2.getItemvalue(i, "accountcode")+".")){
                    ErrorManager.showError("科目编码"+accountcode+"和第"+(i+1)+"行科目交叉！");
                    return -1;
                }
            }
        }
	return 0;
    }
}
