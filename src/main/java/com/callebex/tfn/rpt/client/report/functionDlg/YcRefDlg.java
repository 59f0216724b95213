/*
 * Edits the arguments of the YC function. Its argument list has an accounting-period field,
 * accmonth, between accyear and type, so every later position sits one further along than in NM.
 * bind splits the stored string into row 0 of a ParamDBTableModel, fills in defaults and rebuilds
 * the year choices for the account set. onOk checks the account, compresses the row back into a
 * comma-separated string in value, then calls the base onOk. Changing the account set in the form
 * reloads the year choices.
 */
package com.callebex.tfn.rpt.client.report.functionDlg;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.accountset.TAccountsetManager;

import java.awt.Dimension;

import org.apache.log4j.Category;

/**
 * 月初函数(YC)参数对话框
 * YC(accountid,accountsetid,accyear,accmonth,type,departmentid,employeeid,goodsid,companyid,projectid,dc,tjwd)
 */
public class YcRefDlg extends BaseRefDlg implements FunctionRefDlgIF,DesignableformChanged{
	/**
	 * Logger keyed on the runtime class; it records failures of the year lookups.
	 */
	Category logger = Category.getInstance(this.getClass());
	private static final long serialVersionUID = 1L;

	public YcRefDlg() {
		super("月初");
	}

	public void onOk() {
		
		// Pulls form edits into the model before any field is read.
		dlgPanel.form2dbmodel();
		
		String accountid = paramdbmodel.getItemValue(0, "accountid");
		
		// An empty account stops here with an error box; value is not changed and the base onOk is
		// not called.
		if (accountid.length() == 0) {
			CMessageDialog.errorMessage("提示", "科目ID不能为空");
			return;
		}
		
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		String accyear = paramdbmodel.getItemValue(0, "accyear");
		String type = paramdbmodel.getItemValue(0, "type");
		String departmentid = paramdbmodel.getItemValue(0, "departmentid");
		String employeeid = paramdbmodel.getItemValue(0, "employeeid");
		String goodsid = paramdbmodel.getItemValue(0, "goodsid");
		String companyid = paramdbmodel.getItemValue(0, "companyid");
		String accmonth = paramdbmodel.getItemValue(0, "accmonth");
		String projectid = paramdbmodel.getItemValue(0, "projectid");
		String dc = paramdbmodel.getItemValue(0, "dc");
		// Only tjwd is trimmed before the comparisons.
		String tjwd = paramdbmodel.getItemValue(0, "tjwd").trim();		
		// Everything at default, month 默认 included, collapses to the account alone, e.g. "1001".
		if(accountsetid.equals("默认") && accmonth.equals("默认") && accyear.equals("默认") 
				&& (type.equals("余额")||type.equals("")) && "".equals(departmentid) 
				&& "".equals(employeeid) && "".equals(goodsid) && "".equals(companyid) && "".equals(projectid) 
				&& (dc.equals("")||dc.equals("默认")) && (tjwd.equals("")||tjwd.equals("默认"))){
			value = accountid;
		}else if(accountsetid.equals("默认") && accmonth.equals("默认") && accyear.equals("上年") 
				&& (type.equals("余额")||type.equals("")) && "".equals(departmentid) 
				&& "".equals(employeeid) && "".equals(goodsid) && "".equals(companyid) && "".equals(projectid) 
				&& (dc.equals("")||dc.equals("默认")) && (tjwd.equals("")||tjwd.equals("默认"))){
			// Year 上年 with everything else default gives "1001,默认,上年"; the month is omitted
			// because bind turns a missing month into 默认.
			value = accountid + "," + accountsetid + "," + accyear;
		}else{
			// Full twelve-field form in bind's order; e.g. month 3, type 数量 and direction 借 with
			// nothing else gives "1001,默认,默认,3,数量,,,,,,借,默认".
			value = accountid + "," + accountsetid + "," + accyear + "," + accmonth + "," + type + "," 
			 + departmentid + "," + employeeid + ","+ goodsid + "," + companyid  + ","
			 + projectid + "," + dc + "," + tjwd;			
		}					
		// Runs only after value has been set.
		super.onOk();
	}

	public String getFunctionName() {
		return "YC";
	}

	/**
	 * Null is treated as empty. String.split drops trailing empty fields, so missing later
	 * positions keep the model's current values. Account set, year and month fall back to 默认 when
	 * absent or empty; "1001" binds as 1001, 默认, 默认, 默认.
	 */
	public void bind(String param) {
		if (param == null) param = "";
		String[] args = param.split(",");
        if(args.length > 0) paramdbmodel.setItemValue(0, "accountid", args[0]);
        if(args.length > 1 && args[1].length() > 0){
        	paramdbmodel.setItemValue(0, "accountsetid", args[1]);
        }else{
        	paramdbmodel.setItemValue(0, "accountsetid", "默认");
        }
        if(args.length > 2 && args[2].length() > 0){
        	paramdbmodel.setItemValue(0, "accyear", args[2]);
        }else{
        	paramdbmodel.setItemValue(0, "accyear", "默认");
        }
        if(args.length > 3 && args[3].length() > 0){
        	paramdbmodel.setItemValue(0, "accmonth", args[3]);
        }else{
        	paramdbmodel.setItemValue(0, "accmonth", "默认");
        }
        if(args.length > 4) paramdbmodel.setItemValue(0, "type", args[4]);
        if(args.length > 5) paramdbmodel.setItemValue(0, "departmentid", args[5]);
        if(args.length > 6) paramdbmodel.setItemValue(0, "employeeid", args[6]);
        if(args.length > 7) paramdbmodel.setItemValue(0, "goodsid", args[7]);
        if(args.length > 8) paramdbmodel.setItemValue(0, "companyid", args[8]);
        if(args.length > 9) paramdbmodel.setItemValue(0, "projectid", args[9]);
        if(args.length > 10) paramdbmodel.setItemValue(0, "dc", args[10]);
        if(args.length > 11) paramdbmodel.setItemValue(0, "tjwd", args[11]);
		// Shows the parsed values before the year choices are rebuilt.
		dlgPanel.dbmodel2form();
		
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if (accountsetid.length() > 0){
			try{
				// 默认 stands for the current operator's account set for the lookup only.
				if(accountsetid.equals("默认") || accountsetid.length() == 0){
					accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
				}
				// Refills the year list: 默认, 上年, then each accyear of that account set.
				DBTableModel dm = TAccountsetManager.getInstance().getAccyears(accountsetid);												
				DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem("默认", "默认");
				info.addComboxBoxItem("上年", "上年");
				for (int i = 0; i < dm.getRowCount(); i++) {
					info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm.getItemValue(i,"accyear"));
				}
				// Repaints the combo, then reapplies the model so the bound year is selected in
				// the new list.
				CComboBox box = (CComboBox)info.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();	
			}catch(Exception e){
				logger.error("error",e);
			}
		}
	}
	
	/**
	 * Acts only when the account-set column gets a value different from the one stored; empty or
	 * 默认 returns early and the year list stays as it was.
	 */
	public void valueChanged(String column, String newvalue) {
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if(column.equals("accountsetid") && newvalue != null && !newvalue.equals(accountsetid)){	
			if (newvalue.length() == 0 || newvalue.equals("默认")) return;
			// form2dbmodel first so other edits survive the closing dbmodel2form; the account set
			// is then re-read from the model instead of taken from newvalue.
			dlgPanel.form2dbmodel();
			accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
			try{
				if(accountsetid.equals("默认")) accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
				// Loads years for the account set now held in the model.
				DBTableModel dm = TAccountsetManager.getInstance().getAccyears(accountsetid);												
				DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem("默认", "默认");
				info.addComboxBoxItem("上年", "上年");
				for (int i = 0; i < dm.getRowCount(); i++) {
					info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm.getItemValue(i,"accyear"));
				}
				CComboBox box = (CComboBox)info.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();	
			}catch(Exception e){
				logger.error("error",e);
			}
		}
	}
	
	
	/**
	 * Each dialog builds its own copy of the shared argument columns.
	 */
	public DBTableModel createDBTableModel() {
		return new ParamDBTableModel();
	}

	/**
	 * Fixed dialog size in pixels: 460 wide, 250 high.
	 */
	public Dimension getWinSize() {
		return new Dimension(460, 250);
	}
}
