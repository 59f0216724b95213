/*
 * Form panel that builds its editors from a ParamModel and shows a help text for the focused field
 * in a shared label. It keeps the four numeric-conversion fields enabled only while numtrans is
 * checked. Enabling is applied in three places: init disables them, the form-change listener
 * toggles them as numtrans is edited, and dbmodel2form recomputes them from row 0 after data is
 * loaded.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.param;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;

import javax.swing.JLabel;

public class ParamPanel extends DesignablePanel {

	private static final long serialVersionUID = 1L;
	JLabel tips = new JLabel("                 ");

	public ParamPanel()   {
		super("ParamPanel");
		init();		
	}
	
	private void init(){
		// Runs before the column loop below, which reads the model's columns and their edit
		// components.
		initFromDbmodel();
		tips.setName("tips");
		this.add(tips);
		
		final DBTableModel dm = super.getDbmodel();
		Iterator iterator = dm.getDisplaycolumninfos().iterator();//循环所有列
		while (iterator.hasNext()) {			
			DBColumnDisplayInfo info = (DBColumnDisplayInfo) iterator.next();
			// Each column gets its own handler, so focus on any field updates the shared tips
			// label.
			info.getEditComponent().addFocusListener(new FocusHander(info));	
			// Conversion fields start disabled until a numtrans value is known.
			if(info.getColname().equals("oper") || info.getColname().equals("xs") || info.getColname().equals("kzxsws")|| info.getColname().equals("xsws") ){
				info.getEditComponent().setEnabled(false);
			}
		}
		
		
		
		final String[] cols = {"oper","xs","kzxsws","xsws"};
		
		this.addDesignableformChangeListener(new DesignableformChanged(){
			@Override
			public void valueChanged(String colname, String newvalue) {
				// Only "1" enables the fields; any other value disables them.
				if(colname.equals("numtrans")){
					for (String col:cols){
						dm.getColumninfo(col).getEditComponent().setEnabled("1".equals(newvalue));
					}
				}
			}
			
		});
	}

	@Override
	public void dbmodel2form() {
		super.dbmodel2form();

		final DBTableModel dm = super.getDbmodel();
		final String[] cols = {"oper","xs","kzxsws","xsws"};
		// Recomputes from the loaded row 0. A numtrans of "1" enables oper, xs, kzxsws and xsws;
		// any other value, including null, disables them.
		String newvalue = dm.getItemValue(0, "numtrans");
		for (String col:cols){
			dm.getColumninfo(col).getEditComponent().setEnabled("1".equals(newvalue));
		}
	}
	
	
	class FocusHander implements FocusListener{
		DBColumnDisplayInfo info;
		public FocusHander(DBColumnDisplayInfo info ){
			this.info = info;
		}

		@Override
		public void focusGained(FocusEvent e) {
			showTips(info);
		}

		@Override
		public void focusLost(FocusEvent e) {
			// Clearing on focus loss leaves the label empty when focus moves to another component.
			tips.setText("");
		}
	}
	
	protected DBTableModel createDbmodel() {
		return new ParamModel();
	}
	
	public void showTips(DBColumnDisplayInfo info) {
		// cols and tipss are parallel arrays: a column's index in cols picks its tip. For example,
		// "fm" at index 5 shows the default-currency text. The " " entries for startdate, enddate
		// and incUnRec blank the label, and columns not listed clear it. Both arrays must keep the
		// same length and order.
		String[] cols = {"accyear","startdate","startmonth","enddate","endmonth","fm","incUnRec","accountsetid"};
		// The <html> prefix makes JLabel render these texts as HTML.
		String[] tipss={"<html>只能设置为零或者实际的四位的实际年份，如果计算公式中的年度参数小于或等于零时，系统将缺省年度加上该参数作为年度，如果仍小于零时则加上系统帐套当前年度作为年度参数"
				," ",
				"<html>只能设置为零或者实际期间,如果公式中的开始期间参数小于或等于零时，系统将开始期间与参数相加作为取数参数，如果仍小于零则加上系统帐套当前期间作为开始期间参数"
				," ",
				"<html>只能设置为零或者实际期间,如果公式中的结束期间参数小于或等于零时，系统将结束期间与参数相加作为取数参数，如果仍小于零则加上系统帐套当前期间作为结束期间参数"
				,
				"<html>如果公式中没有设置币别参数，则将缺省币别作为币别参数"
				," ",
				"<html>只能为空或零或时间的帐套ID，如果公式中没有设置帐套参数，则将帐套ID作为取数参数"};
		int i=0;
		for (String col:cols){
			if (col.equals(info.getColname())) {					
				tips.setText(tipss[i]);
				return;
			}
			i++;
		}
		tips.setText("");			
	}

}
