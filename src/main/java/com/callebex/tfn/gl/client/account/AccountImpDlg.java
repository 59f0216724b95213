/*
 * Modal OK/Cancel dialog that asks which chart-of-accounts template to import. createContentPanel
 * builds an AccountImpPane holding a single combobox column, preselects the first template and
 * shows it. onOk copies the form back into the model and stores the choice in importtype. The
 * dialog closes only when a template has been chosen.
 */
package com.callebex.tfn.gl.client.account;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import java.util.Vector;

import javax.swing.JComponent;

public class AccountImpDlg extends StandardOKCancelDialog
{
	private static final long serialVersionUID = 1L;
	AccountImpPane pane=null;
	public AccountImpDlg()
	{
		// The dialog has no owner window and is modal, so the caller blocks until it closes.
		super(null,"引入科目",true);
	}
	public JComponent createBannerPanel()
	{
		// Returning null means the dialog has no banner area.
		return null;
	}
	public JComponent createContentPanel()
	{
		pane=new AccountImpPane();
		// The default is set in the model and then pushed to the form, so the combobox opens
		// showing it.
		pane.getDbmodel().setItemValue(0, "imptype", "2007年新会计准则");
		pane.dbmodel2form();
		
		return pane;
	}
	@Override
	public void onOk()
	{
		// stopEdit commits any edit still in progress, so that form2dbmodel reads the current
		// combobox value.
		pane.stopEdit();
		pane.form2dbmodel();
		importtype=pane.getDbmodel().getItemValue(0, "imptype");
		// If the value is empty, an error is shown and super.onOk is not called, so the dialog
		// stays open.
		if(importtype==null||importtype.length()==0)
			ErrorManager.showError("科目模板类型不能为空！");
		else
			super.onOk();
	}
	
	/**
	 * Starts empty and holds the chosen template name once OK succeeds.
	 */
	String importtype="";
	class AccountImpPane extends DesignablePanel
	{
		private static final long serialVersionUID = 1L;
		
		public AccountImpPane()
		{
			// Both the panel and its save handler use the form name "accountimport".
			super("accountimport",new PaneFormsaveHandler("accountimport"));
			this.initFromDbmodelNew();
			
		}
		
		/**
		 * Each option's stored value equals its label, so imptype holds the template name itself.
		 */
		protected DBTableModel createDbmodel(){
			Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col=new DBColumnDisplayInfo("imptype", "varchar", "科目模板类型");
			col.setEditcomptype("combobox");
			
			col.addComboxBoxItem("2007年新会计准则", "2007年新会计准则");
			col.addComboxBoxItem("2013年小企业会计准则", "2013年小企业会计准则");
			col.addComboxBoxItem("2001年企业会计制度", "2001年企业会计制度");
			col.addComboxBoxItem("小企业会计制度", "小企业会计制度");
			col.addComboxBoxItem("行政单位会计制度", "行政单位会计制度");
			col.addComboxBoxItem("事业单位会计制度", "事业单位会计制度");
			col.addComboxBoxItem("民间非盈利组织会计制度", "民间非盈利组织会计制度");
			col.addComboxBoxItem("高等学校会计制度", "高等学校会计制度");
			col.addComboxBoxItem("基层医疗卫生机构", "基层医疗卫生机构");
			col.addComboxBoxItem("2011年医院会计制度", "2011年医院会计制度");
			col.addComboxBoxItem("2011年新农保基金核算办法", "2011年新农保基金核算办法");
			col.addComboxBoxItem("工会会计制度", "工会会计制度");
			col.addComboxBoxItem("典当行业新会计准则", "典当行业新会计准则");
			col.addComboxBoxItem("农村集体经济组织会计制度", "农村集体经济组织会计制度");
			col.addComboxBoxItem("个体工商户会计制度", "个体工商户会计制度");
			
			cols.add(col);
			
			
			
			return new DBTableModel(cols);
			
		}
		
	}
}
