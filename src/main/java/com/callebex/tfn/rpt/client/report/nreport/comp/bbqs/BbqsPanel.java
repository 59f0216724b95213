/*
 * Collects the four BBQS arguments (report, tab page, cell, year) in a form and turns them into a
 * =BBQS(...) formula. center builds the form, caches the tab-page column and reloads its choices
 * through updatecombox whenever the report changes. bind parses the selected cell's existing
 * formula back into the form, and onOk either writes the new formula into that cell or keeps it in
 * ret for getRet, as returnv decides.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.bbqs;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.rpt.client.report.editor.DlgPanel;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.model.TabDesc;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.comp.FunctionHelpDlg;
import com.callebex.tfn.rpt.client.report.nreport.comp.FunctionPanel;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;

public class BbqsPanel extends FunctionPanel{
	/**
	 * 是否修改值
	 */
	boolean returnv;
	public BbqsPanel(FunctionHelpDlg popup,boolean returnv) {
		super(popup);
		this.setDesc("报表取数函数:\n该公式共4个参数，指定报表id，表页名称、单元格名称、年，取出相应单元格的数据。取数出错显示红色的-ERROR;");
		this.returnv = returnv;
	}
	protected Component center() {
		DlgPanel dp = new DlgPanel("BbqsPanel") {
			private static final long serialVersionUID = 1L;
			protected DBTableModel createDbmodel() {
				return new BbqsDBModel();
			}
		};
		dp.init();
		final JLabel lable = new JLabel("函数表达式:BBQS(报表id,表页名,单元格名,年度)");
		lable.setName("label");
		dp.add(lable);
		dp.dbmodel2form();
		// Keeps the tabname column info in a field for updatecombox; if no column has that name,
		// the field stays null.
		for(DBColumnDisplayInfo info : dp.getDbmodel().getDisplaycolumninfos()){
			if(info.getColname().equals("tabname")){
				tabname = info;
				break;
			}
		}
		dp.addDesignableformChangeListener(new DesignableformChanged(){
			public void valueChanged(String colname, String newvalue) {
				// Changing the report reloads the tab-page choices so they match the newly chosen
				// report.
				if(colname.equals("reportid")){
					updatecombox(newvalue);
				}
			}
		});
		return dp;
	}
	/**
	 * 表页名称显示联动
	 */
	DBColumnDisplayInfo tabname;
	class FocusHander implements FocusListener{
		DBColumnDisplayInfo info;
		public FocusHander(DBColumnDisplayInfo info){
			this.info = info;
		}
		public void focusGained(FocusEvent e) {
			showTips(info);
		}
		public void focusLost(FocusEvent e) {
			
		}
	}
	/**
	 * 新的公式
	 */
	String ret = "";
	/**
	 * Reads row 0 after copying the form into the model. For report 2, tab 表页1, cell C11 and year
	 * 2012 the formula is =BBQS("2","表页1","C11",2012), with the year left unquoted.
	 */
	protected void onOk() {
		DlgPanel dp = (DlgPanel)center;
		dp.form2dbmodel();
		DBTableModel dm = dp.getDbmodel();
		String reportid = dm.getItemValue(0, "reportid");
		String tabname = dm.getItemValue(0, "tabname");
		String cellname = dm.getItemValue(0, "cellname");
		String accyear = dm.getItemValue(0, "accyear");
		if(returnv){
			// With returnv true the formula goes straight into the first selected cell, and the
			// designer view is refreshed only after the dialog's own onOk has run.
			ClientContext.getReport().getFirstSelectedCell().setValue("=BBQS(\""+reportid +"\",\""+ tabname +"\",\""+ cellname +"\","+ accyear +")");
			super.onOk();
			ClientContext.getDesigner().updateview();
		}else{
			ret = "=BBQS(\""+reportid +"\",\""+ tabname +"\",\""+ cellname +"\","+ accyear +")";
			super.onOk();
		}
	}
	public String getRet(){
		return ret;
	}
	/**
	 * A cell value that is no BBQS formula leaves the form untouched. Parsing removes "=BBQS(",
	 * every ")" and every quote, then splits on commas. The example becomes 2,表页1,C11,2012, which gives four fields. A
	 * value containing a comma shifts every later field.
	 */
	public void bind() {
		String v = ClientContext.getReport().getFirstSelectedCell().getValue();
		if(v.startsWith("=BBQS(")){
			v = v.replace("=BBQS(", "");
			v = v.replace(")", "");
			/**
			 * =BBQS("2","表页1","C11",2012)
			 */
			v = v.replaceAll("\"", "");
			DlgPanel dp = (DlgPanel)center;
			DBTableModel dm = dp.getDbmodel();
			String[] args = v.split(",");
			if(args.length > 0){
				dm.setItemValue(0, "reportid", args[0]);
				// Tab choices for the parsed report are loaded before dbmodel2form, so the parsed
				// tab name is shown against the refreshed list.
				updatecombox(args[0]);
			}
			if(args.length > 1)
				dm.setItemValue(0, "tabname", args[1]);
			if(args.length > 2)
				dm.setItemValue(0, "cellname", args[2]);
			if(args.length > 3)
				dm.setItemValue(0, "accyear", args[3]);
			dp.dbmodel2form();
		}
	}

	
	public void showTips(DBColumnDisplayInfo info) {
	}
	/**
	 * The tab list is always cleared first. A null or empty report id leaves it empty. If
	 * downloading fails, the list also stays empty and the error is shown.
	 */
	public void updatecombox(String newvalue){
		tabname.getCbdbmodel().clearAll();
		if(newvalue!= null && newvalue.length() > 0){
			try{
				ReportModel model = ClientContext.getReportStore().downloadById(newvalue);
				for(TabDesc tab :model.getTabs()){
					tabname.addComboxBoxItem(tab.getName(), tab.getName());
				}
			}catch(Exception e){
				e.printStackTrace();
				ErrorManager.showError("表页下载失败:" + e.getMessage());
			}
		}
		// Invalidate then validate re-lays out the tab combobox after its items change.
		tabname.getEditComponent().invalidate();
		tabname.getEditComponent().validate();
	}
}
