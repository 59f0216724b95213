/*
 * Edits the arguments of the NM function. bind splits a stored comma-separated argument string
 * into row 0 of a ParamDBTableModel and shows it in the form. onOk reads the row back, encodes it
 * into the shortest argument string that still carries the user's choices, stores it in value and
 * hands over to the base dialog. bind and a change of account set both rebuild the accounting-year
 * choices for the selected account set. Form and model are synchronised only by explicit
 * form2dbmodel and dbmodel2form calls.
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
 * 年末函数(NM)参数对话框
 */
public class NmRefDlg extends BaseRefDlg implements FunctionRefDlgIF, DesignableformChanged{
	/**
	 * Per-instance logger keyed on the runtime class; it records failures of the accounting-year
	 * lookups below.
	 */
	Category logger = Category.getInstance(this.getClass());
	private static final long serialVersionUID = 1L;

	public NmRefDlg() {
		super("年末");
	}

	public void onOk() {
		// Copies the user's edits into row 0 so the reads below see the form, not the last bound
		// values.
		dlgPanel.form2dbmodel();
		String accountid = paramdbmodel.getItemValue(0, "accountid");
		// The account is the only required argument; on empty input an error box appears and
		// super.onOk is never reached, so the dialog stays open.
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
		String projectid = paramdbmodel.getItemValue(0, "projectid");
		String dc = paramdbmodel.getItemValue(0, "dc");
		// Only tjwd is trimmed; the other fields are compared exactly as stored.
		String tjwd = paramdbmodel.getItemValue(0, "tjwd").trim();
		// All-default case (account set and year 默认, type 余额 or empty, no analysis IDs, dc and
		// tjwd empty or 默认) collapses to the account alone, e.g. "1001".
		if(accountsetid.equals("默认") && accyear.equals("默认") && (type.equals("余额")||type.equals("")) 
				&& "".equals(departmentid) && "".equals(employeeid) && "".equals(goodsid) && "".equals(companyid)
				&& "".equals(projectid) && (dc.equals("")||dc.equals("默认")) && (tjwd.equals("")||tjwd.equals("默认"))){
			value = accountid;
		}else if(accountsetid.equals("默认") && accyear.equals("上年") && (type.equals("余额")||type.equals("")) 
				&& "".equals(departmentid) && "".equals(employeeid) && "".equals(goodsid) && "".equals(companyid)
				&& "".equals(projectid) && (dc.equals("")||dc.equals("默认")) && (tjwd.equals("")||tjwd.equals("默认"))){
			// Same defaults but with year 上年 keeps three fields, e.g. "1001,默认,上年"; bind reads
			// these back and fills the rest from its own defaults or the model's current values.
			value = accountid + "," + accountsetid + "," + accyear ;
		}else{
			// Otherwise all eleven fields in bind's order; empty fields leave adjacent commas,
			// e.g. type 数量 and direction 借 only gives "1001,默认,默认,数量,,,,,,借,默认".
			value =  accountid + "," + accountsetid + "," + accyear + "," + type + ","
				+ departmentid + "," + employeeid + ","
				+ goodsid + "," + companyid + "," + projectid + "," + dc+ ","
				+ tjwd;
		}
		// Runs only after value has been set.
		super.onOk();	
	}

	public String getFunctionName() {
		return "NM";
	}

	/**
	 * Null is treated as empty. String.split drops trailing empty strings, so "1001,默认,上年,,,,,,,,"
	 * yields three elements and later columns keep what the model already held. An absent or empty
	 * account set or year becomes 默认; other columns are written only when their position exists.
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
        if(args.length > 3) paramdbmodel.setItemValue(0, "type", args[3]);
        if(args.length > 4) paramdbmodel.setItemValue(0, "departmentid", args[4]);
        if(args.length > 5) paramdbmodel.setItemValue(0, "employeeid", args[5]);
        if(args.length > 6) paramdbmodel.setItemValue(0, "goodsid", args[6]);
        if(args.length > 7) paramdbmodel.setItemValue(0, "companyid",args[7]);
        if(args.length > 8) paramdbmodel.setItemValue(0, "projectid", args[8]);
        if(args.length > 9) paramdbmodel.setItemValue(0, "dc", args[9]);
        if(args.length > 10) paramdbmodel.setItemValue(0, "tjwd", args[10]);
		// Shows the parsed values before the year list is rebuilt.
		dlgPanel.dbmodel2form();	
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if (accountsetid.length() > 0){
			try{			
				// 默认 is resolved to the current operator's account set, but only for the lookup;
				// the model keeps 默认.
				if(accountsetid.equals("默认") || accountsetid.length() == 0){
					accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
				}
				// Rebuilds the year choices: 默认, 上年, then each accyear row of that account set,
				// with value and label the same.
				DBTableModel dm = TAccountsetManager.getInstance().getAccyears(accountsetid);												
				DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem("默认", "默认");
				info.addComboxBoxItem("上年", "上年");
				for (int i = 0; i < dm.getRowCount(); i++) {
					info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm.getItemValue(i,"accyear"));
				}
				// updateUI repaints the combo with its new items, then dbmodel2form re-applies the
				// bound year so it is selected in the rebuilt list.
				CComboBox box = (CComboBox)info.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();	
			}catch(Exception e){
				logger.error("error",e);
			}
		}
	}
	
	/**
	 * Reacts only when the account-set column receives a value different from the one stored in
	 * the model. Empty or 默认 returns early, leaving the year list unchanged.
	 */
	public void valueChanged(String column, String newvalue) {
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if(column.equals("accountsetid") && newvalue != null && !newvalue.equals(accountsetid)){	
			if (newvalue.length() == 0 || newvalue.equals("默认")) return;
			// Saves the user's other edits into the model first, because dbmodel2form at the end
			// overwrites the form from the model.
			dlgPanel.form2dbmodel();
			try{
				if(accountsetid.equals("默认")) accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
				// Years are loaded for newvalue, the account set just chosen.
				DBTableModel dm = TAccountsetManager.getInstance().getAccyears(newvalue);												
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
	 * Each dialog gets its own instance of the shared argument columns.
	 */
	public DBTableModel createDBTableModel() {
		return new ParamDBTableModel();
	}

	/**
	 * Fixed dialog size in pixels: 500 wide, 240 high.
	 */
	public Dimension getWinSize() {
		return new Dimension(500, 240);
	}
}
