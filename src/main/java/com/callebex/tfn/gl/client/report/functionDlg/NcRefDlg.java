/*
 * Dialog for the NC function. Unlike FsRefDlg, its bind parses the parameter string into row 0
 * itself, by position, then rebuilds the accounting-year combo for the selected account set.
 * valueChanged repeats that rebuild when the account set changes. onOk writes the fields back in
 * the same positional order, so a value it produces can be read back by bind.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.accountset.TAccountsetManager;

import java.awt.Dimension;

import org.apache.log4j.Category;

public class NcRefDlg extends BaseRefDlg implements FunctionRefDlgIF, DesignableformChanged {
	Category logger = Category.getInstance(getClass());

    private static final long serialVersionUID = 1L;

    public NcRefDlg() {
		super("年初");
	}
	/**
	 * Empty account aborts with an error before super.onOk. Otherwise there are three forms.
	 * Example: account 1001 with all defaults gives "1001"; the same with year 上年 gives
	 * "1001,默认,上年". Any other combination writes all eleven fields.
	 */
	public void onOk() {
		dlgPanel.form2dbmodel();
		String accountid = paramdbmodel.getItemValue(0, "accountid");
		if(accountid.length()==0){
			CMessageDialog.errorMessage("提示","科目ID不能为空");
			return;
		}
		String accountsetid = paramdbmodel.getItemValue(0,"accountsetid");
		String accyear = paramdbmodel.getItemValue(0, "accyear");
		String type = paramdbmodel.getItemValue(0, "type");	
		
		String departmentid = paramdbmodel.getItemValue(0, "departmentid");
		String employeeid = paramdbmodel.getItemValue(0, "employeeid");
		String goodsid = paramdbmodel.getItemValue(0, "goodsid");
		String companyid = paramdbmodel.getItemValue(0, "companyid");
		String projectid = paramdbmodel.getItemValue(0, "projectid");
		String dc = paramdbmodel.getItemValue(0, "dc");
		// Only tjwd is trimmed, so a value made of spaces counts as empty in the checks below.
		String tjwd = paramdbmodel.getItemValue(0, "tjwd").trim();
		// An empty or 余额 type, and an empty or 默认 dc or tjwd, all count as defaults here.
		if (accountsetid.equals("默认") && accyear.equals("默认") &&  (type.equals("余额") || type.equals("")) && "".equals(departmentid) && "".equals(employeeid) && "".equals(goodsid) 
				&& "".equals(companyid) && "".equals(projectid) && (dc.equals("") || dc.equals("默认")) && (tjwd.equals("") || tjwd.equals("默认"))) {
			value = accountid;
		}else if (accountsetid.equals("默认") && accyear.equals("上年") &&  (type.equals("余额") || type.equals("")) && "".equals(departmentid) && "".equals(employeeid) && "".equals(goodsid) 
				&& "".equals(companyid) && "".equals(projectid) && (dc.equals("") || dc.equals("默认")) && (tjwd.equals("") || tjwd.equals("默认"))){
			value = accountid +"," + accountsetid + "," + accyear;
		}else{
			value = accountid + "," + accountsetid + "," + accyear + "," + type	+ "," + departmentid + "," + employeeid	+ ","
			+ goodsid + "," + companyid	+ "," + projectid + "," + dc + "," + tjwd;
		}
		super.onOk();
	}

	public String getFunctionName() {
		return "NC";
	}

	/**
	 * Position i of the comma-separated string fills the i-th field in the same order onOk writes
	 * them.
	 */
	public void bind(String param) {
 		if(param == null){
 			param = "" ;
 		}
 		// String.split drops trailing empty fields, so "1001,,," yields one element and the
 		// account set and year fall back to 默认; a null param becomes "", which sets an empty
 		// account.
 		String[] args = param.split(",");
 		if(args.length>0){
 			paramdbmodel.setItemValue(0, "accountid", args[0]);
 		}
 		if(args.length>1&&args[1].length() >0){
 			paramdbmodel.setItemValue(0, "accountsetid", args[1]);
 		}else{
 			paramdbmodel.setItemValue(0, "accountsetid", "默认");
 		}
		
 		if(args.length>2&&args[2].length() >0){
 			paramdbmodel.setItemValue(0, "accyear", args[2]);
 		}else{
 			paramdbmodel.setItemValue(0, "accyear", "默认");
 		}

 		// From the fourth field on, values are copied even when empty, and fields missing from the
 		// string keep whatever the row already held.
 		if(args.length>3){
 			paramdbmodel.setItemValue(0, "type", args[3]);
 		}
		
 		if(args.length>4){
 			paramdbmodel.setItemValue(0, "departmentid", args[4]);
 		}
 		if(args.length>5){
 			paramdbmodel.setItemValue(0, "employeeid", args[5]);
 		}
 		if(args.length>6){
 			paramdbmodel.setItemValue(0, "goodsid", args[6]);
 		}
 		if(args.length>7){
 			paramdbmodel.setItemValue(0, "companyid", args[7]);
 		}
 		if(args.length>8){
 			paramdbmodel.setItemValue(0, "projectid", args[8]);
 		}
 		if(args.length>9){
 			paramdbmodel.setItemValue(0, "dc", args[9]);
 			}
 		if(args.length>10){
 			paramdbmodel.setItemValue(0, "tjwd", args[10]);
 			}
		// Pushes the parsed row to the form before the year list is rebuilt below.
		dlgPanel.dbmodel2form();

 		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if (accountsetid.length() > 0) {
			try {
				// A default account set means the current operator's set is used to list years.
				if (accountsetid.equals("默认") || accountsetid.length() == 0) {
					accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
				}
				DBTableModel dm = TAccountsetManager.getInstance().getAccyears(
						accountsetid);
				DBColumnDisplayInfo info = paramdbmodel
						.getDBColumnDisplayInfo("accyear");
				// Clearing and re-adding the two fixed choices keeps them at the top, ahead of the
				// years returned for the set.
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem("默认", "默认");
				 info.addComboxBoxItem("上年", "上年");
				for (int i = 0; i < dm.getRowCount(); i++) {
					info.addComboxBoxItem(dm.getItemValue(i,
							"accyear"), dm.getItemValue(i, "accyear"));
				}
				CComboBox box = (CComboBox) info.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();
			} catch (Exception e) {
				logger.error("error",e);
			}
		}
	}
	/**
	 * Unlike FsRefDlg, the years are fetched for newvalue directly, not for the value re-read from
	 * the row.
	 */
	public void valueChanged(String column, String newvalue) {
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if (column.equals("accountsetid") && newvalue != null
				&& (!(newvalue.equals(accountsetid)))) {
			if (newvalue.length() == 0 || newvalue.equals("默认")) {
				return;
			} else {
				dlgPanel.form2dbmodel();
				accountsetid = newvalue;
				try {
					DBTableModel dm = TAccountsetManager.getInstance()
							.getAccyears(accountsetid);
					DBColumnDisplayInfo info = paramdbmodel
							.getDBColumnDisplayInfo("accyear");
					info.getCbdbmodel().clearAll();
					info.addComboxBoxItem("默认", "默认");
					info.addComboxBoxItem("上年", "上年");
					for (int i = 0; i < dm.getRowCount(); i++) {
						info.addComboxBoxItem(dm.getItemValue(i,
								"accyear"), dm.getItemValue(i, "accyear"));
					}
					CComboBox box = (CComboBox) info.getEditComponent();
					box.updateUI();
					dlgPanel.dbmodel2form();
				} catch (Exception e) {
					logger.error("error",e);
				}
			}
		}
	}
	public DBTableModel createDBTableModel() {
		return new ParamDBTableModel();
	}
	public Dimension getWinSize() {
		return new Dimension(470, 240);
	}

}
