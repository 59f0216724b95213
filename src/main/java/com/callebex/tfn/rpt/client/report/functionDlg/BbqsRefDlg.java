/*
 * Dialog that edits the arguments of the BBQS function in the fixed order reportname, rnum,
 * colnum, type, accountsetid, accyear, accmonth, quarter. bind splits an existing argument string
 * into the row and reloads the year choices for the chosen account set; valueChanged reloads them
 * again whenever the account set changes. onOk checks the three required fields and writes value
 * with as few trailing arguments as the chosen settings allow, and the caller reads it through
 * getValue.
 */
package com.callebex.tfn.rpt.client.report.functionDlg;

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

	
	public DBTableModel createDBTableModel() {
		
		return new BbqsParamDBTableModel();
	
	}
	
	public Dimension getWinSize() {
		return new Dimension(480, 200);
	}
	
	public String getFunctionName() {
	      return "BBQS";
	}
	
	
	
	 public void onOk() {
		 // Copies what the user typed into the model so the checks below see the current values.
		 dlgPanel.form2dbmodel();
	    	String reportname= paramdbmodel.getItemValue(0, "reportname");
	    	// Each missing required field shows an error and moves focus to its editor; returning
	    	// without super.onOk keeps the dialog open.
	    	if (reportname.length() == 0) {
	    		CMessageDialog.errorMessage("提示", "报表名称不能为空");
	    		paramdbmodel.getDBColumnDisplayInfo("reportname").getEditComponent().requestFocus();
	    		return;
	    	}
	    	String rnum= paramdbmodel.getItemValue(0, "rnum");
	    	String colnum= paramdbmodel.getItemValue(0, "colnum");
	    	if (rnum.length() == 0) {
	    		CMessageDialog.errorMessage("提示", "行号不能为空");
	    		paramdbmodel.getDBColumnDisplayInfo("rnum").getEditComponent().requestFocus();
	    		return;
	    	}
	    	if (colnum.length() == 0) {
	    		CMessageDialog.errorMessage("提示", "列不能为空");
	    		paramdbmodel.getDBColumnDisplayInfo("colnum").getEditComponent().requestFocus();
	    		return;
	    	}
	    	String type=paramdbmodel.getItemValue(0, "type");
	    	String accountsetid=paramdbmodel.getItemValue(0,"accountsetid");
	    	String accyear=paramdbmodel.getItemValue(0,"accyear");
	    	String accmonth=paramdbmodel.getItemValue(0,"accmonth");
	    	String quarter=paramdbmodel.getItemValue(0,"quarter");
	    	//系统默认账套
	    	if (accountsetid.length() == 0) accountsetid=defaultvalue;
	    	//默认 月报
	    	if (type.length() == 0) type = defaultvalue;
	    	//当前年
	    	if (accyear.length() == 0) accyear=defaultvalue;
	    	//默认 当前月
	    	if (accmonth.length() == 0) accmonth=defaultvalue;
	    	if (quarter.length() == 0) quarter=defaultvalue;
	    	
	    	
	    	
	    	
	    	
	    	// Branches drop trailing arguments left at the placeholder, checked from the end: with
	    	// all defaults and a monthly type, report A, row 3, column 2 gives "A,3,2".
	    	if (accountsetid.equals(defaultvalue) && 
	    		accyear.equals(defaultvalue) &&
	    		accmonth.equals(defaultvalue)&&
	    		(type.equals("月报") || type.equals("") || type.equals(defaultvalue)) &&
	    		quarter.equals(defaultvalue)) {
	    		value= reportname+","+rnum+","+colnum;
	    	} else 
	    		if (accountsetid.equals(defaultvalue) &&	accyear.equals(defaultvalue) && accmonth.equals(defaultvalue) &&
	    				quarter.equals(defaultvalue)
	    						 ) {
	    			// Same as above but the type differs, so it is kept: "A,3,2,年报".
	    			value= reportname+","+rnum+","+colnum+","+type;
	    		} else 
	    			if (accyear.equals(defaultvalue) && accmonth.equals(defaultvalue) && quarter.equals(defaultvalue)){
	    				// Reached only when the account set is not the placeholder, so it is
	    				// appended.
	    				value= reportname+","+rnum+","+colnum+","+type+","+accountsetid;
	    			} else if (accmonth.equals(defaultvalue)&& quarter.equals(defaultvalue)) {
	    				// A placeholder account set can appear here, e.g. "A,3,2,月报,默认,上年", which
	    				// getValue turns into "A,3,2,月报,,上年".
	    				value= reportname+","+rnum+","+colnum+","+type+","+accountsetid+","+accyear;
	    			} else {
	    				// Month or quarter is set, so all eight arguments are written.
	    				value= reportname+","+rnum+","+colnum+","+type+","+accountsetid+","+accyear+","+accmonth+","+quarter;
	    			}
	    	
	    	
	       super.onOk();
	    }
	
	 /*************************************************************************

	 reportname,rnum,colnum,type,accountsetid,accyear,accmonth,quarter
	   *************************************************************************/
	 

	    public void bind(String param) {
	    	// Must be set before super.bind, which returns at once when paramlist is null.
	    	paramlist = new String[]{"reportname","rnum","colnum","type","accountsetid","accyear","accmonth","quarter"};
	    	// With "A,3,,月报" the empty third piece is skipped, then colnum falls back to "0" and
	    	// the last four fields to the placeholder.
	    	defaultvalues  = new String[]{"","0","0","月报","默认","默认","默认","默认"};
	    	super.bind(param);
	    	dlgPanel.dbmodel2form();
	    	String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
	    	if (accountsetid.length() > 0) {
	    		try {
	    			// A placeholder account set means the current operator's own account set when
	    			// looking up years.
	    			if (accountsetid.equals(defaultvalue) || accountsetid.length() == 0) {
	    				accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
	    			}
	    			DBTableModel dm= TAccountsetManager.getInstance().getAccyears(accountsetid);
	    			DBColumnDisplayInfo  info=	paramdbmodel.getDBColumnDisplayInfo("accyear");
	    			// The old year entries are cleared and rebuilt as the placeholder, the
	    			// previous-year entry, then every year returned for the account set.
	    			info.getCbdbmodel().clearAll();
	    			info.addComboxBoxItem(defaultvalue, defaultvalue);
	    			info.addComboxBoxItem("上年", "上年");
	    			for (int i = 0; i < dm.getRowCount(); i++) {
	    				
	    				info.addComboxBoxItem(dm.getItemValue(i,"accyear"),dm.getItemValue(i,"accyear"));
	    			}
	    			
	    			CComboBox box= (CComboBox)info.getEditComponent();
	    			
	    			// updateUI makes the combo box show the rebuilt entry list; dbmodel2form then
	    			// puts the bound year back into it.
	    			box.updateUI();
	    			
	    			dlgPanel.dbmodel2form();
	    			
	    			
	    		} catch (Exception e) {
	    			// If the year lookup fails, the error is logged and the year combo keeps its
	    			// earlier entries.
	    			logger.error("error",e);
	    		}
	    		
	    	}
	    	
	    }
	    
	    public void valueChanged(String column, String newvalue)
		{
	    	// Read before form2dbmodel, so it still holds the last synced account set for
	    	// comparison with the new one.
	    	String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
			if (column.equals("accountsetid")) {
				if (newvalue != null && !newvalue.equals(accountsetid)) {
					// Choosing the placeholder or clearing the field leaves the year list as it
					// was.
					if (newvalue.length() == 0 || newvalue.equals(defaultvalue)) {
						return;
					}
					
					//修改后的账套
					dlgPanel.form2dbmodel();
					try {
						DBTableModel dm= TAccountsetManager.getInstance().getAccyears(paramdbmodel.getItemValue(0, "accountsetid"));
		    			DBColumnDisplayInfo  info=	paramdbmodel.getDBColumnDisplayInfo("accyear");
		    			info.getCbdbmodel().clearAll();
		    			info.addComboxBoxItem(defaultvalue, defaultvalue);
		    			info.addComboxBoxItem("上年", "上年");
		    			for (int i = 0; i < dm.getRowCount(); i++) {
		    				
		    				info.addComboxBoxItem(dm.getItemValue(i,"accyear"),dm.getItemValue(i,"accyear"));
		    			}
		    			CComboBox box= (CComboBox)info.getEditComponent();
		    			box.updateUI();
		    			dlgPanel.dbmodel2form();
					} catch (Exception e) {
						logger.error("error",e);
					}
				}
			}
		}
	    
	    public static void main(String[] args) {
	    	// Standalone launch: shows the dialog without binding any parameters, prints the
	    	// resulting value and exits the JVM.
	    	DefaultNPParam.debug = 1;
			DefaultNPParam.develop = 1;
			UIFaceManager.installFace();
	    	
	    	BbqsRefDlg ref = new BbqsRefDlg();
	    	ref.pack();
	    	ref.setVisible(true);
	    	System.out.println(ref.getValue());
	    	System.exit(0);
	    }
}
