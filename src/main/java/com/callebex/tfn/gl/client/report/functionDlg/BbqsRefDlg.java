/*
 * Collects the arguments of the BBQS report-fetch function and encodes them as one comma-separated
 * string. bind fixes the positional order of the eight arguments and their defaults. It then
 * reloads the year choices for the bound account set, using the current operator's account set
 * when the placeholder is bound. valueChanged reloads the years again whenever the account set
 * changes. onOk checks that report name, row and column are filled, then writes value, dropping
 * trailing arguments that are still at their default.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.manager.accountset.TAccountsetManager;

import java.awt.Dimension;

public class BbqsRefDlg extends BaseRefDlg{

	public BbqsRefDlg() {
		super("报表取数");
	}

	@Override
	public DBTableModel createDBTableModel() {
		return new BbqsParamDBTableModel();
	}

	@Override
	public Dimension getWinSize() {
		return new Dimension(480,200);
	}

	/**
	 * Name of the function this dialog builds arguments for.
	 */
	public String getFunctionName() {
		return "BBQS";
	}
	
	public void onOk(){
		// Copies the on-screen edits into the model first. Each failed required-field check shows
		// an error, focuses that field's editor and returns without closing the dialog.
		dlgPanel.form2dbmodel();
		String reportname=paramdbmodel.getItemValue(0, "reportname");
		if (reportname.length()==0) {
			CMessageDialog.errorMessage("提示", "报表名称不能为空");
			paramdbmodel.getDBColumnDisplayInfo("reportname").getEditComponent().requestFocus();
			return;
		}
		
		String rnum=paramdbmodel.getItemValue(0, "rnum");
		String colnum=paramdbmodel.getItemValue(0, "colnum");
		
		if (rnum.length()==0) {
			CMessageDialog.errorMessage("提示", "行号不能为空");
			paramdbmodel.getDBColumnDisplayInfo("rnum").getEditComponent().requestFocus();
			return;
		}
		if (colnum.length()==0) {
			CMessageDialog.errorMessage("提示", "列不能为空");
			paramdbmodel.getDBColumnDisplayInfo("colnum").getEditComponent().requestFocus();
			return;
		}
		
	    String type=paramdbmodel.getItemValue(0, "type");
	    String accountsetid=paramdbmodel.getItemValue(0, "accountsetid");
	    String accyear=paramdbmodel.getItemValue(0, "accyear");
	    String accmonth=paramdbmodel.getItemValue(0, "accmonth");
	    String quarter=paramdbmodel.getItemValue(0, "quarter");
	    // Empty optional fields become the placeholder, so the branches below test against one
	    // marker.
	    if (accountsetid.length()==0) accountsetid=defaultvalue;
	    if (type.length()==0) type=defaultvalue;
	    if (accyear.length()==0) accyear=defaultvalue;
	    if (accmonth.length()==0) accmonth=defaultvalue;
	    if (quarter.length()==0) quarter=defaultvalue;
		

	  // Arguments are positional, so one can be left out only when every later one is default;
	  // each branch picks the shortest such list. E.g. type 季报 with everything else default gives
	  // "r,1,2,季报". Account set 3 and year 2020 with month and quarter default gives
	  // "r,1,2,默认,3,2020", which getValue returns as "r,1,2,,3,2020".
	  if (accountsetid.equals(defaultvalue) && accyear.equals(defaultvalue) && accmonth.equals(defaultvalue) && (type.equals("月报") || type.equals("") || type.equals(defaultvalue)) && quarter.equals(defaultvalue)){		  
		  value=reportname+","+rnum+","+colnum;
	  }else if(accountsetid.equals(defaultvalue) && accyear.equals(defaultvalue) && accmonth.equals(defaultvalue)  && quarter.equals(defaultvalue)){
		  value=reportname+","+rnum+","+colnum+","+type;
	  }else if(accyear.equals(defaultvalue) && accmonth.equals(defaultvalue) && quarter.equals(defaultvalue)){
		  value=reportname+","+rnum+","+colnum+","+type+","+accountsetid;
	  }else if(accmonth.equals(defaultvalue) && quarter.equals(defaultvalue)){
		  value=reportname+","+rnum+","+colnum+","+type+","+accountsetid+","+accyear;
	  }else {
		  value=reportname+","+rnum+","+colnum+","+type+","+accountsetid+","+accyear+","+accmonth+","+quarter;
	  }
		
		// Closes only after value is set, so callers reading getValue see the new string.
		super.onOk();
	
	}
	
	public void bind(String param){
		// This order matches the concatenation in onOk, so a string built there binds back to the
		// same fields. Row and column default to "0", type to the monthly report, and the rest to
		// the placeholder.
		paramlist=new String[]{"reportname", "rnum","colnum","type","accountsetid","accyear","accmonth","quarter"};
		defaultvalues=new String[]{"","0", "0",  "月报","默认","默认","默认","默认"};
		super.bind(param);	
		dlgPanel.dbmodel2form();
		String accountsetid=paramdbmodel.getItemValue(0, "accountsetid");
		
		 if (accountsetid.length()>0){
		    	 try {
					  if(accountsetid.equals(defaultvalue) || (accountsetid.length()==0) ){
						   // The placeholder names no account set, so the years are taken from the
						   // current operator's account set.
						   accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
					  }
						DBTableModel dm=TAccountsetManager.getInstance().getAccyears(accountsetid);
						DBColumnDisplayInfo info=paramdbmodel.getDBColumnDisplayInfo("accyear");
						// The year list is rebuilt as the placeholder, then previous year, then
						// every year the account set reports.
						info.getCbdbmodel().clearAll();
				        info.addComboxBoxItem(defaultvalue, defaultvalue);
				        info.addComboxBoxItem("上年","上年");
					    for(int i=0;i<dm.getRowCount();i++){
						   info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm.getItemValue(i, "accyear"));
					    }
					    CComboBox box=(CComboBox)info.getEditComponent();
					    // Refreshes the combo so it shows the new items; dbmodel2form then
					    // re-selects the model's year among them.
					    box.updateUI();
					    dlgPanel.dbmodel2form();
				} catch (Exception e) {
					logger.error("error", e);
				}
			}
		
	}
	
	
	public void valueChanged(String column, String newvalue) {	
		String accountsetid=paramdbmodel.getItemValue(0, "accountsetid");
		// The model still holds the old id here, so the check fires only on a real account-set
		// change. Blank or placeholder choices return early and keep the current year list.
		if (column.equals("accountsetid") && newvalue!=null  && !newvalue.equals(accountsetid)){
			if (newvalue.length()==0 || newvalue.equals(defaultvalue)) return;
			// Pulls the new id into the model so the lookup below uses it.
			dlgPanel.form2dbmodel();
			try {
				DBTableModel dm=TAccountsetManager.getInstance().getAccyears(paramdbmodel.getItemValue(0, "accountsetid"));
				DBColumnDisplayInfo info=paramdbmodel.getDBColumnDisplayInfo("accyear");
				info.getCbdbmodel().clearAll();
		        info.addComboxBoxItem(defaultvalue, defaultvalue);
		        info.addComboxBoxItem("上年","上年");
			    for(int i=0;i<dm.getRowCount();i++){
				   info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm.getItemValue(i, "accyear"));
			    }
				CComboBox box=(CComboBox)info.getEditComponent();
				box.updateUI();
				dlgPanel.dbmodel2form();
			} catch (Exception e) {
				logger.error("error", e);
			}
		}
		
	}
	
	/**
	 * Opens the dialog without bind, blocks until the modal dialog closes, then prints the encoded
	 * value.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug=1;
		DefaultNPParam.develop=1;
		UIFaceManager.installFace();
		BbqsRefDlg ref=new BbqsRefDlg();
		ref.pack();
		ref.setVisible(true);
		System.out.println(ref.getValue());
		System.exit(0);
	}

}
