/*
 * Dialog for editing the parameter string of the YM report function. All fields live in row 0 of
 * paramdbmodel and are moved to and from the on-screen form by dlgPanel. bind splits the incoming
 * comma string into those fields, shows them, then rebuilds the accyear combo from the years of
 * the chosen account set. valueChanged rebuilds the same combo when the user picks another account
 * set. onOk reads the form back and writes value in the shortest encoding the field values allow.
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

public class YmRefDlg extends BaseRefDlg implements FunctionRefDlgIF ,DesignableformChanged{
	Category logger=Category.getInstance(this.getClass());
	private static final long serialVersionUID = 1L;
	public YmRefDlg() {
		super("月末");
	}
	/**
	 * Copies the form into the model first, so the reads below see the user's edits. An empty
	 * account stops here, before super.onOk.
	 */
	public void onOk() {
    	dlgPanel.form2dbmodel();
    	String accountid=paramdbmodel.getItemValue(0, "accountid");
    	if(accountid.length()==0) {
    		CMessageDialog.errorMessage("提示","科目ID不能为空");
    		return;
    	}
    	String accountsetid=paramdbmodel.getItemValue(0, "accountsetid");
    	String accyear=paramdbmodel.getItemValue(0, "accyear");
    	String type = paramdbmodel.getItemValue(0, "type");
		String departmentid = paramdbmodel.getItemValue(0, "departmentid");
		String employeeid = paramdbmodel.getItemValue(0, "employeeid");
		String goodsid = paramdbmodel.getItemValue(0, "goodsid");
		String companyid = paramdbmodel.getItemValue(0, "companyid");
		String accmonth=paramdbmodel.getItemValue(0, "accmonth");
		String projectid = paramdbmodel.getItemValue(0, "projectid");
		String dc=paramdbmodel.getItemValue(0, "dc");
		String tjwd = paramdbmodel.getItemValue(0, "tjwd").trim(); //统计维度
		// Everything at its default, with type 余额 or blank, encodes as the account alone, e.g.
		// "1001".
		if(accountsetid.equals("默认")&&accmonth.equals("默认")&&accyear.equals("默认")&&(type.equals("余额")||type.equals(""))&&""
				.equals(departmentid)&&""
				.equals(employeeid)&&""
				.equals(goodsid)&&""
				.equals(companyid)&&""
				.equals(projectid)&&(dc.equals("")||dc.equals("默认"))&&(tjwd.equals("")||tjwd.equals("默认"))){
			value=accountid + "";
		}else if(accountsetid.equals("默认")&&accmonth.equals("默认")&&accyear.equals("上年")&&(type.equals("余额")||type.equals(""))&&""
				.equals(departmentid)&&""
				.equals(employeeid)&&""
				.equals(goodsid)&&""
				.equals(companyid)&&""
				.equals(projectid)&&(dc.equals("")||dc.equals("默认"))&&(tjwd.equals("")||tjwd.equals("默认"))){
			value=accountid + "," + accountsetid + "," + accyear;
		}else{
			// Any other mix writes all twelve fields in the index order that bind reads back (0
			// accountid … 11 tjwd).
			value=accountid + "," + accountsetid + "," + accyear
			+ "," + accmonth
			+ "," + type
			+ "," + departmentid
			+ "," + employeeid
			+ "," + goodsid
			+ "," + companyid
			+ "," + projectid
			+ "," + dc
			+ "," + tjwd;
		}
    	super.onOk();
	}
	public String getFunctionName() {
		return "YM";
	}
	/**
	 * A null param becomes "", which splits into one empty element, so accountid is cleared.
	 * Because split drops trailing empty strings, "1001,,,余额,,," yields five elements, and fields
	 * 5 to 11 keep their current values.
	 */
	public void bind(String param) {
		if(param==null) param="";
		String[] args=param.split(",");
		if(args.length>0) paramdbmodel.setItemValue(0, "accountid", args[0]);
		// Positions 1 to 3 fall back to 默认 when missing or empty. Positions 4 to 11 are only
		// written when present.
		if(args.length>1&&args[1].length()>0) paramdbmodel.setItemValue(0, "accountsetid", args[1]);
		else paramdbmodel.setItemValue(0, "accountsetid", "默认");
		if(args.length>2&&args[2].length()>0) paramdbmodel.setItemValue(0, "accyear", args[2]);
		else paramdbmodel.setItemValue(0, "accyear", "默认");
		if(args.length>3&&args[3].length()>0) paramdbmodel.setItemValue(0, "accmonth", args[3]);
		else paramdbmodel.setItemValue(0, "accmonth", "默认");
		if(args.length>4) paramdbmodel.setItemValue(0, "type", args[4]);
		if(args.length>5) paramdbmodel.setItemValue(0, "departmentid", args[5]);
		if(args.length>6) paramdbmodel.setItemValue(0, "employeeid", args[6]);
		if(args.length>7) paramdbmodel.setItemValue(0, "goodsid", args[7]);
		if(args.length>8) paramdbmodel.setItemValue(0, "companyid", args[8]);
		if(args.length>9) paramdbmodel.setItemValue(0, "projectid", args[9]);
		if(args.length>10) paramdbmodel.setItemValue(0, "dc", args[10]);
		if(args.length>11) paramdbmodel.setItemValue(0, "tjwd", args[11]);
		// Shows the bound values now. The year combo is rebuilt below and shown again once its
		// items exist.
		dlgPanel.dbmodel2form();
		
		/*修改年份*/
		String accountsetid=paramdbmodel.getItemValue(0, "accountsetid");
		if(accountsetid.length()>0){
			try {
				if(accountsetid.equals("默认")||accountsetid.length()==0){
					// 默认 resolves to the current operator's account set, but only for the year
					// lookup. The field itself keeps 默认.
					accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
				}
				DBTableModel dm = TAccountsetManager.getInstance().getAccyears(accountsetid);
				DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
				// The combo's items become 默认, 上年, then one entry per year row returned for the
				// account set.
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem("默认", "默认");
				info.addComboxBoxItem("上年", "上年");
				for(int i=0;i<dm.getRowCount();i++)
				{
					info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm.getItemValue(i, "accyear"));
				}
				CComboBox box = (CComboBox)info.getEditComponent();
				box.updateUI();
				// A second push so the bound accyear can be selected among the newly added items.
				dlgPanel.dbmodel2form();
			} catch (Exception e) {
				logger.error("error", e);
			}			
		}
	}
	/**
	 * Reacts only when accountsetid changes to a non-empty, non-默认 value different from the model.
	 * Choosing 默认 or clearing the field leaves the year list as it was.
	 */
	public void valueChanged(String column, String newvalue) {
		/*帐套变化引起年份变化*/
		String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
		if(column.equals("accountsetid") && newvalue != null && !newvalue.equals(accountsetid))
		{
			if(newvalue.length()==0||newvalue.equals("默认")){
				return;
			}
			// Pulls the form into the model so the lookup below reads the newly chosen account
			// set.
			dlgPanel.form2dbmodel();
			try {
				DBTableModel dm = TAccountsetManager.getInstance().getAccyears(paramdbmodel.getItemValue(0, "accountsetid"));
				DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
				info.getCbdbmodel().clearAll();
				info.addComboxBoxItem("默认", "默认");
				info.addComboxBoxItem("上年", "上年");
				for(int i=0;i<dm.getRowCount();i++)
				{
					info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm.getItemValue(i, "accyear"));
				}
				CComboBox box = (CComboBox)info.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();				
			} catch (Exception e) {
				logger.error("error", e);
			}
		}

	}

	public DBTableModel createDBTableModel() {
		return new ParamDBTableModel();
	}		
	/**
     *当前界面的大小
     **/
    public Dimension getWinSize(){
    	// Fixed dialog size in pixels, width then height.
    	return new Dimension(470,250);
    }	

}
