/*
 * Collects the parameters of a cash flow formula in a parameter model and turns them into a
 * comma-separated argument string. bind strips double quotes from an incoming argument string and
 * hands it to the base dialog. It then refreshes the accounting-year choices for the bound account
 * set, and valueChanged repeats that refresh when the user picks another account set. onOk reads
 * the form back into the model and checks the required fields. It then writes value with two,
 * three, five or six arguments, depending on which fields keep their default, and delegates to the
 * base OK handling.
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
 * 现金流量参照对话框
 */
public class CashFlowRefDlg extends BaseRefDlg
         implements FunctionRefDlgIF, DesignableformChanged {
    Category logger = Category.getInstance(getClass());
    private static final long serialVersionUID = 1L;
    public CashFlowRefDlg() {
        super("现金流量");
    }
	/**
	 * Each early return below skips super.onOk, so value is left unchanged while a required field
	 * is empty.
	 */
	public void onOk() {
		this.dlgPanel.form2dbmodel();
		//取值
		String cashflowid = paramdbmodel.getItemValue(0,"cashflowid");
		if(cashflowid.length()==0){
			CMessageDialog.errorMessage("提示","现金流量号不能为空");
			return;
		}
		// The id is quoted here and bind removes every double quote, so a string produced by this
		// method can be bound back into the form.
		cashflowid ="\""+cashflowid+"\"";
		String dc = paramdbmodel.getItemValue(0,"dc");
		if(dc.length()==0){
			CMessageDialog.errorMessage("提示","方向不能为空");
			return;
		}
		String isyeartotal=this.paramdbmodel.getItemValue(0,"isyeartotal");
		String accountsetid = this.paramdbmodel.getItemValue(0,"accountsetid");
		String accyear = this.paramdbmodel.getItemValue(0,"accyear");
		String accmonth = this.paramdbmodel.getItemValue(0,"accmonth");
		//按参数是否为默认值决定公式参数个数
		if ((accountsetid.length() == 0 || accountsetid.equals(this.defaultvalue)) &&
		    (accyear.length() == 0 || accyear.equals(defaultvalue)) &&
		    (accmonth.length() == 0 || accmonth.equals(defaultvalue))) {
		  // With account set, year and month all empty or default, trailing arguments are dropped:
		  // id A01, direction 借 and isyeartotal 否 give "\"A01\",借", while any other isyeartotal is
		  // appended as a third argument.
		  if(isyeartotal.length() == 0 || isyeartotal.equals("否")){
			  value = cashflowid+ "," + dc;  
		  }else {
			  value = cashflowid+ "," + dc+ "," + isyeartotal;
		  }
		} else if ((accountsetid.length() == 0 || accountsetid.equals(defaultvalue)) &&
		    (accyear.length() == 0 || accyear.equals("上年")) &&
		    (accmonth.length() == 0 || accmonth.equals(defaultvalue))) {
		  // Reached when the year is 上年 and account set and month are empty or default, giving
		  // five arguments such as "\"A01\",借,否,<account set>,上年"; every other combination falls
		  // to the six-argument form below.
		  value = cashflowid + "," + dc+ "," + isyeartotal+ ","+accountsetid+"," + accyear;
		} else {
		  value = cashflowid + "," + dc+ "," + isyeartotal +","+ accountsetid+"," + accyear +
		      "," + accmonth;
		}
		super.onOk();
	}
	public String getFunctionName() {
		return "XJLL";
	}
	
	public void bind(String param) {
	    paramlist = new String[] {"cashflowid",
	        "dc", "isyeartotal","accountsetid", "accyear", "accmonth"
	    };
	    // Names and defaults are set before super.bind, so the base dialog already has this
	    // function's parameters when it handles param.
	    defaultvalues = new String[] {"", "","否","默认", "默认", "默认"};
	    if (param == null) {
				param="";
			}
			//去掉引号
			StringBuffer sb = new StringBuffer();
			for(char c:param.toCharArray()){
				if(c != '\"')
					sb.append(c);
			}
			param = sb.toString();
			super.bind(param);
			dlgPanel.dbmodel2form(); 
	    String accountsetid = paramdbmodel.getItemValue(0,"accountsetid");
	    // The year list is rebuilt only when the bound account set is non-empty.
	    if (accountsetid.length()>0) {
	        //更新参数对话框年度,用于上年判断
	        try {
	            // A default account set is taken as the current operator's own set, whose years
	            // are then loaded.
	            if (accountsetid.equals(this.defaultvalue)|| accountsetid.length()==0) {
	                accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
	            }
	            // The year query runs before clearAll, so if it throws, the old choices stay in
	            // place and the exception is only logged.
	            DBTableModel dm = TAccountsetManager.getInstance().getAccyears(accountsetid);
	            DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
	            info.getCbdbmodel().clearAll();
	            // The default entry and 上年 always head the list, followed by each year returned
	            // for the account set, so either special value stays selectable.
	            info.addComboxBoxItem(defaultvalue, defaultvalue);
	            info.addComboxBoxItem("上年","上年");
	            for (int i = 0; i < dm.getRowCount(); i++) {
	                info.addComboxBoxItem(dm.getItemValue(i, "accyear"),
	                                      dm.getItemValue(i, "accyear"));
	            }
	            CComboBox box = (CComboBox) info.getEditComponent();
	            // updateUI redraws the editor with the new items, and the second dbmodel2form puts
	            // the bound year back into the refreshed combo box.
	            box.updateUI();
	            this.dlgPanel.dbmodel2form();
	        } catch (Exception e) {
	            logger.error("error", e);
	        }
	    }
	}

	 /**
	  * Only a change of accountsetid to a different, non-empty, non-default value reloads the
	  * years, so switching back to default keeps the previous set's list.
	  */
	 public void valueChanged(String column, String newvalue) {
	     String accountsetid = paramdbmodel.getItemValue(0,"accountsetid");
	     if (column.equals("accountsetid") && newvalue!=null && !newvalue.equals(accountsetid)) {
	       if(newvalue!=null && newvalue.length()!=0 && !newvalue.equals(this.defaultvalue)){
			   // The form is copied into the model first so that the year query below reads the
			   // newly chosen account set.
			   this.dlgPanel.form2dbmodel();
			   try {
				   DBTableModel dm = TAccountsetManager.getInstance().getAccyears(this.paramdbmodel.getItemValue(0,"accountsetid"));
				   DBColumnDisplayInfo info =
						   paramdbmodel.getDBColumnDisplayInfo("accyear");
				   info.getCbdbmodel().clearAll();
				   info.addComboxBoxItem(defaultvalue, defaultvalue);
				   info.addComboxBoxItem("上年","上年");
				   for (int i = 0; i < dm.getRowCount(); i++) {
					   info.addComboxBoxItem(dm.getItemValue(i, "accyear"),
					                         dm.getItemValue(i, "accyear"));
				   }
				   CComboBox box = (CComboBox) info.getEditComponent();
				   box.updateUI();
				   this.dlgPanel.dbmodel2form();
			   } catch (Exception e) {
				   logger.error("error", e);
			   }
	       }
	     }
}
	/**
	 * Supplies the column layout that backs paramdbmodel.
	 */
	public DBTableModel createDBTableModel() {
		return new CashFlowParamDBTableModel();
	}	
	 public Dimension getWinSize() {
	        return new Dimension(460, 200);
	    }
}
