/*
 * Collects the parameters of the DFS formula and builds its comma-separated argument string. bind
 * installs the twelve parameter names and their partial defaults, lets the base dialog load the
 * incoming string, and refreshes the accounting years of the bound account set. valueChanged
 * refreshes the years again when the user picks another account set. onOk requires both account
 * ids and picks one of five argument forms, from two to twelve arguments, by which values are left
 * at default or empty. It then writes the result to value and delegates to the base OK handling.
 * Unlike the cash flow dialog, no argument is quoted and bind strips no quotes.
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

public class DFsRefDlg extends BaseRefDlg
         implements FunctionRefDlgIF, DesignableformChanged {
     Category logger = Category.getInstance(getClass());
     private static final long serialVersionUID = 1L;
	 public DFsRefDlg() {
	        super("对方发生");
	    }
	        /**
	         * Returning before super.onOk leaves value as it was whenever a required account id is
	         * empty.
	         */
	        public void onOk() {
					this.dlgPanel.form2dbmodel();
					//科目
					String accountid = paramdbmodel.getItemValue(0,"accountid");
					if(accountid.length()==0){
						CMessageDialog.errorMessage("提示","科目ID不能为空");
						return;
					}
					String daccountid = paramdbmodel.getItemValue(0,"daccountid");
					if(daccountid.length()==0){
						CMessageDialog.errorMessage("提示","对方科目ID不能为空");
						return;
					}
					//账套与会计年
					String accountsetid = this.paramdbmodel.getItemValue(0,"accountsetid");
					String accyear = this.paramdbmodel.getItemValue(0,"accyear");
					//返回会计期
					String accmonth = this.paramdbmodel.getItemValue(0,"accmonth");
					//返回类型
					String type = this.paramdbmodel.getItemValue(0,"type");
					String departmentid = this.paramdbmodel.getItemValue(0,"departmentid");
					String employeeid = this.paramdbmodel.getItemValue(0,"employeeid");
					String goodsid = this.paramdbmodel.getItemValue(0,"goodsid");
					String companyid = this.paramdbmodel.getItemValue(0,"companyid");
					String projectid = this.paramdbmodel.getItemValue(0,"projectid");
					String dc =paramdbmodel.getItemValue(0,"dc");
					//按参数是否为默认值决定公式参数个数
					if(accountsetid.equals(this.defaultvalue) && accyear.equals(this.defaultvalue)&&accmonth.equals(this.defaultvalue)&&
				    		(type.equals("发生额")||type.equals(""))&&
				    		"".equals(departmentid)&&"".equals(employeeid)&&"".equals(goodsid)&&"".equals(companyid)&&"".equals(projectid)&&
				    		"".equals(dc)){
						// Arguments follow paramlist order, so positions line up with bind.
						// Accounts 1001 and 2001 with everything else default or empty give
						// "1001,2001". Account set, year and month must equal the default exactly,
						// so an empty one leads to the full form.
						value = accountid+","+daccountid;						
					}else if(accountsetid.equals(this.defaultvalue) && accyear.equals(this.defaultvalue)&&accmonth.equals(this.defaultvalue)&&
				    		(type.equals("发生额")||type.equals(""))&&
				    		"".equals(departmentid)&&"".equals(employeeid)&&"".equals(goodsid)&&"".equals(companyid)&&"".equals(projectid)){
						// Only the direction is set, so it is appended as a third argument:
						// "1001,2001,借".
						value = accountid+","+daccountid+","+dc;						
					} else if(accountsetid.equals(this.defaultvalue) && accyear.equals(this.defaultvalue)&&accmonth.equals(this.defaultvalue)&&
							"".equals(departmentid)&&"".equals(employeeid)&&"".equals(goodsid)&&"".equals(companyid)&&"".equals(projectid)){
						// A type other than 发生额 or empty needs four arguments, e.g.
						// "1001,2001,借,数量". With dc empty, the third position is left blank, as in
						// "1001,2001,,数量".
						value = accountid+","+daccountid+","+dc+","+type;						
					}else if(accountsetid.equals(this.defaultvalue) && accyear.equals("上年")&&accmonth.equals(this.defaultvalue)&&
				    		"".equals(departmentid)&&"".equals(employeeid)&&"".equals(goodsid)&&"".equals(companyid)&&"".equals(projectid)){
						// With 上年 as the year, account set and year are added for six arguments. A
						// dimension id, a non-default month or a non-default account set falls
						// through to the twelve-argument form.
						value = accountid+","+daccountid+","+dc+","+type+","+accountsetid+","+accyear;						
					}else{
						value = accountid+","+daccountid+","+dc+","+type+","+accountsetid+","+accyear+","+accmonth+","+departmentid+","+employeeid+","+goodsid+","+companyid+","+projectid;						
					}
					super.onOk();
	        }
	        
	        public String getFunctionName() {
	    		return "DFS";
	    	}
	        
	        public void bind(String param) {
	            paramlist = new String[]{"accountid", "daccountid","dc",
	                "type","accountsetid", "accyear", "accmonth","departmentid", "employeeid",
	                "goodsid", "companyid", "projectid"};
	            // Defaults cover only the first seven names, and the five dimension ids have none.
	            // Both arrays are set before super.bind so the base dialog has them when it
	            // handles param.
	            defaultvalues = new String[]{"", "","" ,"发生额",
	                "默认", "默认", "默认"};
	            super.bind(param);
	            dlgPanel.dbmodel2form();  
	            String accountsetid = paramdbmodel.getItemValue(0,"accountsetid");
	          // The refresh is skipped for an empty account set, and a default one is replaced by
	          // the operator's own set. The year query runs before clearAll, so a failure keeps
	          // the old list and is only logged.
	          if (accountsetid.length()>0) {
	            //更新参数对话框年度,用于上年判断
	            try {
	              if (accountsetid.equals(this.defaultvalue)|| accountsetid.length()==0) {
	                  accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
	              }
	              DBTableModel dm = TAccountsetManager.getInstance().
	                  getAccyears(accountsetid);
	              DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo(
	                  "accyear");
	              info.getCbdbmodel().clearAll();
	              // The default entry and 上年 always head the list so either bound value stays
	              // selectable; updateUI and the second dbmodel2form then show the new items with
	              // the bound year selected.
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
	        
	        public void valueChanged(String column, String newvalue) {
	      	  String accountsetid = paramdbmodel.getItemValue(0,"accountsetid");
	      	     // Only an actual change to a non-empty, non-default account set reloads the
	      	     // years; choosing default keeps the previous list.
	      	     if (column.equals("accountsetid") && newvalue!=null && !newvalue.equals(accountsetid)) {
	      	       if(newvalue!=null && newvalue.length()!=0 && !newvalue.equals(this.defaultvalue)){
	      			   // Copying the form into the model first makes the query below read the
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
	       * Supplies the twelve columns of DFsParamDBTableModel as paramdbmodel.
	       */
	      public DBTableModel createDBTableModel() {
	  		return new DFsParamDBTableModel();
	  	}
	      public Dimension getWinSize() {
	  		return new Dimension(480,280);
	  	} 
}
