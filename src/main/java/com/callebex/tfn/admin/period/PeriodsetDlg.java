/*
 * Builds a modal OK/Cancel dialog that collects an accounting-period setup: start year, start
 * month, natural-year flag, period count (12 or 13) and start day, all held in row 0 of a
 * DBTableModel. createContentPanel builds the panel from the column definitions in getPanelDbmodel
 * and then fills defaults from today's date. After that the dialog listens to form changes: year
 * or month edits rebuild the start-day choices, and the natural-year checkbox locks or unlocks the
 * start day. onOk validates year and month and only then exposes the panel's model through
 * getResultdm.
 */
package com.callebex.tfn.admin.period;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;

public class PeriodsetDlg extends StandardOKCancelDialog 
	implements DesignableformChanged {


	public  PeriodsetDlg() {
		super(null, "设置会计期间", true);
	}

	/**
	 * Null until createContentPanel runs, and every other instance method reads it, so they may
	 * only run after that call.
	 */
	PeriodsetPanel jpane=null;
	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		jpane = new PeriodsetPanel();
		initPanelValue();
		return jpane;
	}

	class PeriodsetPanel extends DesignablePanel {
		public PeriodsetPanel() {
			super("PeriodsetPanel");
			initFromDbmodelNew();

		}
		/**
		 * getPanelDbmodel builds a new Vector and DBTableModel on each call, so each panel gets
		 * its own model.
		 */
		protected DBTableModel createDbmodel() {
			DBTableModel dm = PeriodsetDlg.getPanelDbmodel();
			return dm;
		}
	}

	private void initPanelValue() {
//		得到默认值
		//去掉空的那项
		DBColumnDisplayInfo col = jpane.getDbmodel().getDBColumnDisplayInfo("isthirteenperiod");
		// Removes the first choice whose key is empty, leaving the 12 and 13 entries; the break
		// also keeps the shifted indexes after removeRow from skipping a row.
		for(int i=0;i<col.getCbdbmodel().getRowCount();i++){
			if(col.getCbdbmodel().getItemValue(i, "key").length()==0){
				col.getCbdbmodel().removeRow(i);//将下拉框的引用去掉
				break;
			}
		}
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(d);
		// With the yyyy-MM-dd pattern, characters 0-3 are the year and 5-6 the zero-padded month;
		// "03" becomes "3" to match the unpadded 1..12 keys of startmonth.
		String year = date.substring(0,4);
		String month = date.substring(5,7);
		if(month.startsWith("0")){
			month = month.substring(1);
		}
		resetCombobox(year,month);
		jpane.getDbmodel().setItemValue(0, "startyear", year);
		jpane.getDbmodel().setItemValue(0, "startmonth", month);
		jpane.getDbmodel().setItemValue(0, "startdate","1");
		jpane.getDbmodel().setItemValue(0, "iscommonperiod","1");
		//把开始日期设置为不可编辑，由于设置了“自然年度会计区间”复选框是第一天为启用日
		jpane.getDbmodel().getDBColumnDisplayInfo("startdate").setReadonly(true);
		jpane.stopEdit();
		jpane.dbmodel2form();
		// Registered only after dbmodel2form, so valueChanged sees only changes made after the
		// defaults are in place.
		jpane.addDesignableformChangeListener(this);
	}

	private void onPeriodItem(String value) {
		// Pulls the form into the model first, so the later dbmodel2form writes back the user's
		// current entries along with the startdate change.
		jpane.form2dbmodel();
		// "1" means the box is checked: the start day is forced to 1 and locked. Any other value
		// unlocks it and keeps whatever choices it already has.
		if(value.equals("1")){
			jpane.getDbmodel().setItemValue(0, "startdate","1");
			jpane.getDbmodel().getDBColumnDisplayInfo("startdate").setReadonly(true);
		}else{
			jpane.getDbmodel().getDBColumnDisplayInfo("startdate").setReadonly(false);
		}
		jpane.dbmodel2form();

	}
	/**
	 * 根据选择的年和期间进行开始日期下拉选的设置
	 * @param year 开始的年
	 * @param month 开始的月
	 */
	private void resetCombobox(String year, String month) {

		String common = jpane.getDbmodel().getItemValue(0, "iscommonperiod");
		// For a natural year the choices are left as they are: just "1" from getPanelDbmodel,
		// unless an earlier call rebuilt them.
		if(common.equals("1")){
			//选中的是自然年
			return;//不用设置
		}
		DBColumnDisplayInfo cols = jpane.getDbmodel().getDBColumnDisplayInfo("startdate");
		DBTableModel cbdm = cols.getCbdbmodel();
		cbdm.clearAll();
		//设置起始日期可选择的范围
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before year and month so the lenient Calendar cannot roll over; on
		// the 31st, setting February would otherwise move into March and report 31 days.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, Integer.parseInt(year));
		calendar.set(Calendar.MONTH, Integer.valueOf(month)-1);
		// For month "2" in a leap year this is 29, so the loop adds keys "1" through "29"; month
		// "4" gives 30.
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		//为不选的时候也可以开始日期从指定的年月的1号到月底
		for(int k=1; k<=days; k++){
		        cols.addComboxBoxItem(k+"",k+"");
		}

	}

	static DBTableModel getPanelDbmodel(){
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		col = new DBColumnDisplayInfo("startyear", "number", "启用年");
		v.add(col);
		col = new DBColumnDisplayInfo("startmonth", "number", "启用期");
		col.setEditcomptype("combobox");
		for(int i=1;i<=12;i++){
				col.addComboxBoxItem(i+"",i+"");
		}
		v.add(col);
		col = new DBColumnDisplayInfo("iscommonperiod", "number", "自然年度会计期间");
		col.setEditcomptype("checkbox");
		v.add(col);
		col = new DBColumnDisplayInfo("isthirteenperiod", "number", "期间数");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("12","12期");
		col.addComboxBoxItem("13","13期");
		v.add(col);
		col = new DBColumnDisplayInfo("startdate", "number", "开始日期");
		col.setEditcomptype("combobox");

		//设置起始日期可选择的范围
		col.addComboxBoxItem("1","1");
		v.add(col);
		return new DBTableModel(v);
	}

	public void valueChanged(String colname, String newvalue) {
		if(colname.equals("startyear")){
			// The model is synced so the other field's current value can be read; the changed
			// field's value comes in as newvalue.
			jpane.form2dbmodel();
			String month = jpane.getDbmodel().getItemValue(0, "startmonth");
			resetCombobox(newvalue,month);
		}else if(colname.equals("startmonth")){
			jpane.form2dbmodel();
			String year = jpane.getDbmodel().getItemValue(0, "startyear");
			resetCombobox(year,newvalue);
		}else if(colname.equals("iscommonperiod")){
			onPeriodItem(newvalue);
		}
	}

	private DBTableModel resultdm=null;

	/**
	 * When validation fails the dialog stays open and resultdm stays null.
	 */
	public void onOk(){
		if(!onCheck()){
			return;
		}
		resultdm = jpane.getDbmodel();
		super.onOk();
	}

	public DBTableModel getResultdm(){
		return resultdm;
	}

	private boolean onCheck(){
		jpane.form2dbmodel();
		String startyear=jpane.getDbmodel().getItemValue(0, "startyear");
		if(startyear==null||startyear.length()==0){
			ErrorManager.showError("启用年不能为空！");
			return false;
		}
		// Bounds are inclusive: "1999" is rejected and "2050" accepted. The start day and period
		// count are not checked here.
		if(DecimalHelper.comparaDecimal(startyear, "2000")<0||
				DecimalHelper.comparaDecimal(startyear, "2050")>0){
			ErrorManager.showError("启用年必须在2000-2050之间");
			return false;
		}
		String startmonth=jpane.getDbmodel().getItemValue(0, "startmonth");
		if(startmonth==null||startmonth.length()==0){
			ErrorManager.showError("启用期不能为空！");
			return false;
		}
		if(DecimalHelper.comparaDecimal(startmonth, "1")<0||
				DecimalHelper.comparaDecimal(startmonth, "12")>0){
			ErrorManager.showError("启用期必须在1-12之间");
			return false;
		}
		return true;
	}

}
