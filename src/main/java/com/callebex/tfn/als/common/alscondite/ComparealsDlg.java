/*
 * Comparison-analysis condition dialog that adds comparetype and a second year, quarter and month
 * describing the period to compare against. The second set is editable only when comparetype is
 * "3", and then follows the same mode rule as the first set, keyed by the shared alssel. onInit
 * prepares comparetype before the base initialisation runs. onValueChanged handles comparetype
 * changes here and passes other changes to the base. onCheck adds checks for comparetype and, in
 * type "3", for the second period.
 */
package com.callebex.tfn.als.common.alscondite;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class ComparealsDlg extends AlsconditeDlg {

	private static final long serialVersionUID = 1L;

	public ComparealsDlg(String monthcnt, String anaflag,DBTableModel conditedbmodel) {
		super(monthcnt, anaflag,conditedbmodel);
	}
	protected String getPaneName(){
		return "alscomparelaspane";
	}

	/**
	 * When anaflag is "2", the option with key "1" (compare with start of year) is taken out of
	 * the combobox and "2" becomes the default; otherwise "1" is the default. super.onInit runs
	 * last, loading the base period and calling the overridden onAlsselChanged.
	 */
	protected void onInit(){
		if(anaflag.equals("2")){
			DBColumnDisplayInfo col = pane.getDbmodel().getDBColumnDisplayInfo("comparetype");
			DBTableModel cbdm = col.getCbdbmodel();
			// Stops at the first matching row: removeRow shifts the later rows up, so the loop
			// must not continue with the same index.
			for(int i=0;i<cbdm.getRowCount();i++){
				if(cbdm.getItemValue(i, "key").equals("1")){
					cbdm.removeRow(i);
					break;
				}
			}
		}

		if(anaflag.equals("2")){
			pane.getDbmodel().setItemValue(0, "comparetype", "2");
		}else{
			pane.getDbmodel().setItemValue(0, "comparetype", "1");
		}
		pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(true);
		pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(true);
    	pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2").setReadonly(true);

		String comparetype = pane.getDbmodel().getItemValue(0, "comparetype");
		onComparetypeChanged(comparetype);
		super.onInit();
	}
	/**
	 * comparetype changes are handled only here and never reach the base handler; every other
	 * column goes to super.
	 */
	protected void onValueChanged(String colname,String value){
		if(colname.equals("comparetype")){
			onComparetypeChanged(value);
			return;
		}
		super.onValueChanged(colname, value);
	}
	/**
	 * For "3", form2dbmodel first pulls the on-screen values into the model, and the comparison
	 * locks are set from alssel as in the base rule. The current year, month and quarter are then
	 * copied into the comparison fields as a starting point and displayed. Example: alssel "2"
	 * with quarter 3 leaves quarter2 editable and preset to 3, with month2 locked. Any other type
	 * locks all three comparison fields without clearing them.
	 */
	private void onComparetypeChanged(String value){
		if(value.equals("3")){
			pane.form2dbmodel();
			String alssel = pane.getDbmodel().getItemValue(0, "alssel");
			pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(false);
			if(alssel.equals("1")){
			    pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(false);
		        pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2").setReadonly(true);
			}else if(alssel.equals("2")){
				pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(true);
		        pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2").setReadonly(false);
			}else if(alssel.equals("3")){
				pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(true);
		        pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2").setReadonly(true);
			}
			pane.getDbmodel().setItemValue(0, "alsyear2",  pane.getDbmodel().getItemValue(0, "alsyear"));
			pane.getDbmodel().setItemValue(0, "alsmonth2",  pane.getDbmodel().getItemValue(0, "alsmonth"));
			pane.getDbmodel().setItemValue(0, "alsquarter2",  pane.getDbmodel().getItemValue(0, "alsquarter"));
			pane.dbmodel2form(); 
		}else{
			pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(true);
	        pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(true);
	        pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2").setReadonly(true);
		}
	}
	/**
	 * form2dbmodel runs first so comparetype is read as currently shown. Only in type "3" do the
	 * comparison locks follow the new mode, and unlike onComparetypeChanged the comparison values
	 * are not copied again. super then sets the base locks.
	 */
	protected void onAlsselChanged(String alsmode){
		pane.form2dbmodel();
		String comparetype = pane.getDbmodel().getItemValue(0, "comparetype");
		if(comparetype.equals("3")){
			if(alsmode.equals("1")){
				pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(false);
	        	pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2").setReadonly(true);
	        	pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(false);
	        }else if(alsmode.equals("2")){
	        	pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(false);
	        	pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2").setReadonly(false);
	        	pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(true);
	        }else if(alsmode.equals("3")){
	        	pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(false);
	        	pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2").setReadonly(true);
	        	pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(true);
	        }
		}
		pane.dbmodel2form();
		super.onAlsselChanged(alsmode);
	}
	/**
	 * Base checks run first, and a nonzero result is returned unchanged. comparetype must be
	 * non-empty. In type "3" the comparison year is required, plus the comparison month in mode
	 * "1" or the comparison quarter in mode "2", with the mode taken from the base alssel.
	 */
	protected int  onCheck(){
		int r = super.onCheck();
		if(r!=0) return r;

		String comparetype = pane.getDbmodel().getItemValue(0, "comparetype");
		if(comparetype.length()==0){
			ErrorManager.showError("比较选项不能为空！");
			return -1;
		}
		if(comparetype.equals("3")){
			String alssel = pane.getDbmodel().getItemValue(0, "alssel");
			String alsyear = pane.getDbmodel().getItemValue(0, "alsyear2");
			String alsquarter = pane.getDbmodel().getItemValue(0, "alsquarter2");
			String alsmonth = pane.getDbmodel().getItemValue(0, "alsmonth2");
			if(alsyear==null||alsyear.length()==0){
				ErrorManager.showError("信息项【比较年】不能为空！");
				return -1;
			}
			if(alssel.equals("1")){
				if(alsmonth==null||alsmonth.length()==0){
					ErrorManager.showError("信息项【比较期】不能为空！");
					return -1;
				}
			}else if(alssel.equals("2")){
				if(alsquarter==null||alsquarter.length()==0){
					ErrorManager.showError("信息项【比较季】不能为空！");
					return -1;
				}
			}
		}
		return 0;
	}

	/**
	 * The comparison columns mirror the base ones: quarters 1-4 and months 1-12, with "13"
	 * appended by createContentPanel when monthcnt is "13". comparetype keys are 1 (compare with
	 * start of year), 2 (compare with budget) and 3 (compare with a chosen base period).
	 */
	protected DBTableModel getCondieDBModel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
	    
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("alssel", "number", "期间类别");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("1", "期");
	    col.addComboxBoxItem("2", "季");
	    col.addComboxBoxItem("3", "年");
		cols.add(col);

		col = new DBColumnDisplayInfo("alsyear", "number", "年");
	    cols.add(col);
	    col = new DBColumnDisplayInfo("alsyear2", "number", "年");
	    cols.add(col);
		
		int cnt = 4;
	    col = new DBColumnDisplayInfo("alsquarter", "number", "季");
	    col.setEditcomptype("combobox");
	    for(int i=1;i<=cnt;i++){
	    	col.addComboxBoxItem(i+"",i+"");	
	    }
	    cols.add(col);
	    
	    col = new DBColumnDisplayInfo("alsquarter2", "number", "季");
	    col.setEditcomptype("combobox");
	    for(int i=1;i<=cnt;i++){
	    	col.addComboxBoxItem(i+"",i+"");	
	    }
	    cols.add(col);
	    
	    cnt = 12;
	    col = new DBColumnDisplayInfo("alsmonth", "number", "期");
	    col.setEditcomptype("combobox");
	    for(int i=1;i<=cnt;i++){
	    	col.addComboxBoxItem(i+"",i+"");	
	    }
	    cols.add(col);
	    
	    col = new DBColumnDisplayInfo("alsmonth2", "number", "期");
	    col.setEditcomptype("combobox");
	    for(int i=1;i<=cnt;i++){
	    	col.addComboxBoxItem(i+"",i+"");	
	    }
	    cols.add(col);
	    
	    col = new DBColumnDisplayInfo("comparetype", "combobox", "比较选项");
	    col.setEditcomptype("combobox");
	    col.addComboxBoxItem("1", "与年初比较");
	    col.addComboxBoxItem("2", "与预算数比较");
	    col.addComboxBoxItem("3", "与指定基期比较");
	    cols.add(col);
		return new DBTableModel(cols);
	}
	/**
	 * Both month columns are listed, so a 13-period setup offers 13 in the base month and in the
	 * comparison month alike.
	 */
	protected String getMonthColumn(){
		return "alsmonth,alsmonth2";
	}
}
