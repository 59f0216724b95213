/*
 * Base for modal OK/Cancel dialogs that collect an analysis period in row 0 of a DBTableModel
 * supplied by the subclass. The model holds a period type (alssel) plus a year, quarter and month.
 * createContentPanel builds the pane, then onInit fills it either from the operator's accounting
 * period or from a model passed in. onAlsselChanged then decides which period fields are editable.
 * onOk copies the form into the model and closes only when onCheck returns 0, after which
 * getConditemodel holds the chosen values.
 */
package com.callebex.tfn.als.common.alscondite;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import javax.swing.JComponent;

public abstract class AlsconditeDlg extends StandardOKCancelDialog{
	private static final long serialVersionUID = 1L;
	/**
	 * monthcnt "13" adds a thirteenth period choice; anaflag is not read in this class;
	 * conditedbmodel, when non-null, supplies earlier values for row 0.
	 */
	String monthcnt = "";
	String anaflag = "";
	DBTableModel conditedbmodel = null;
	public AlsconditeDlg(String monthcnt, String anaflag,DBTableModel conditedbmodel) {
		super(null, "分析条件", true);
		this.monthcnt = monthcnt;
		this.anaflag = anaflag;
		this.conditedbmodel = conditedbmodel;
	}

	public JComponent createBannerPanel(){
		return null;
	}

	public JComponent createContentPanel(){
		// pane must be assigned before onInit, since onInit and the subclass overrides all work
		// through it. When monthcnt is "13", each comma-separated column named by getMonthColumn
		// gets an extra "13" item after its regular items.
		pane=new AlsconditePane();
		if(monthcnt.equals("13")){
			String[] cols = getMonthColumn().split(",");
			DBColumnDisplayInfo col = null;
			for(int i=0;i<cols.length;i++){
				col = pane.getDbmodel().getDBColumnDisplayInfo(cols[i]);
				col.addComboxBoxItem("13","13");
			}
		}
		onInit();
		// Attached only after onInit has loaded and shown the values; from here on, form edits are
		// routed to onValueChanged.
		pane.addDesignableformChangeListener(new AlsconditePaneHandler());
		return pane;
	}
	protected abstract String getMonthColumn();

	/**
	 * With no given model, row 0 defaults to type "1" and the operator's current accounting year,
	 * quarter and month. Otherwise row 0 is bound from row 0 of conditedbmodel. dbmodel2form then
	 * shows the values, and the stored alssel sets which fields can be edited.
	 */
	protected void onInit(){
		if(this.conditedbmodel==null){
			pane.getDbmodel().setItemValue(0, "alssel", "1");
			pane.getDbmodel().setItemValue(0, "alsyear", getAlsyear());
			pane.getDbmodel().setItemValue(0, "alsquarter", getAlsquarter());
			pane.getDbmodel().setItemValue(0, "alsmonth", getAlsmonth());
		}else{
			pane.getDbmodel().bindDbmodel(conditedbmodel, 0, 0);
		}
		pane.dbmodel2form();
		String alssel = pane.getDbmodel().getItemValue(0, "alssel");
		onAlsselChanged(alssel);
	}
	protected String getAlsyear(){
		return TUserinfo.getCurrentoperator().getAccyear();
	}
	protected String getAlsquarter(){
		// The division rounds half up, so months 1-3 give 0, plus 1 = 1. Example: month 13 gives
		// (13-2)/3 = 3.67, rounded to 4, plus 1 = 5, which is clamped to 4.
		String month = TUserinfo.getCurrentoperator().getAccmonth();
    	String quarter = DecimalHelper.divide(DecimalHelper.add(month, "-2", 0), "3", 0);
    	quarter = DecimalHelper.add(quarter, "1", 0);
    	if(quarter.equals("5")) quarter="4";
    	return quarter;
	}
	protected String getAlsmonth(){
		return TUserinfo.getCurrentoperator().getAccmonth();
	}
	protected abstract String getPaneName();
	protected abstract DBTableModel getCondieDBModel();
	protected AlsconditePane pane=null;
	/**
	 * Inner so it can call the dialog's getPaneName and getCondieDBModel; the same pane name is
	 * given both to the panel and to its PaneFormsaveHandler.
	 */
	protected class AlsconditePane extends DesignablePanel{
		private static final long serialVersionUID = 1L;
		public AlsconditePane() {
			super(getPaneName(),new PaneFormsaveHandler(getPaneName()));
			initFromDbmodelNew();
		}

		protected DBTableModel createDbmodel(){
			return getCondieDBModel();
		}
	}
	class AlsconditePaneHandler implements DesignableformChanged{
		public void valueChanged(String colname, String value) {
			onValueChanged(colname, value);
		}
	}
	
	protected void onValueChanged(String colname,String value){
		if(colname.equals("alssel")){
			onAlsselChanged(value);
		}
	}
	/**
	 * Year stays editable in every listed mode. "1" (period) opens month and locks quarter, "2"
	 * (quarter) opens quarter and locks month, and "3" (year) locks both. Any other value leaves
	 * the flags as they were.
	 */
	protected void onAlsselChanged(String alsmode){
		if(alsmode.equals("1")){
			pane.getDbmodel().getDBColumnDisplayInfo("alsyear").setReadonly(false);
        	pane.getDbmodel().getDBColumnDisplayInfo("alsquarter").setReadonly(true);
        	pane.getDbmodel().getDBColumnDisplayInfo("alsmonth").setReadonly(false);
        }else if(alsmode.equals("2")){
        	pane.getDbmodel().getDBColumnDisplayInfo("alsyear").setReadonly(false);
        	pane.getDbmodel().getDBColumnDisplayInfo("alsquarter").setReadonly(false);
        	pane.getDbmodel().getDBColumnDisplayInfo("alsmonth").setReadonly(true);
        }else if(alsmode.equals("3")){
        	pane.getDbmodel().getDBColumnDisplayInfo("alsyear").setReadonly(false);
        	pane.getDbmodel().getDBColumnDisplayInfo("alsquarter").setReadonly(true);
        	pane.getDbmodel().getDBColumnDisplayInfo("alsmonth").setReadonly(true);
        }
	}

	/**
	 * stopEdit and form2dbmodel run first so onCheck sees what is on screen, including a field
	 * still being edited; a nonzero result keeps the dialog open.
	 */
	public void onOk(){
		pane.stopEdit();
		pane.form2dbmodel();
		int r = onCheck();
		if(r!=0) return;
		super.onOk();
	}
	public DBTableModel getConditemodel(){
		return pane.getDbmodel();
	}
	/**
	 * Shows one error for the first empty required field and returns -1, otherwise returns 0. Year
	 * is always required, month only in mode "1" and quarter only in mode "2", so mode "3" needs
	 * just the year.
	 */
	protected int  onCheck(){
		String alssel = pane.getDbmodel().getItemValue(0, "alssel");
		String alsyear = pane.getDbmodel().getItemValue(0, "alsyear");
		String alsquarter = pane.getDbmodel().getItemValue(0, "alsquarter");
		String alsmonth = pane.getDbmodel().getItemValue(0, "alsmonth");
		if(alsyear==null||alsyear.length()==0){
			ErrorManager.showError("信息项【年】不能为空！");
			return -1;
		}
		if(alssel.equals("1")){
			if(alsmonth==null||alsmonth.length()==0){
				ErrorManager.showError("信息项【期】不能为空！");
				return -1;
			}
		}else if(alssel.equals("2")){
			if(alsquarter==null||alsquarter.length()==0){
				ErrorManager.showError("信息项【季】不能为空！");
				return -1;
			}
		}
		return 0;
	}

}
