/*
 * Dialog for voiding a received note. It locks the receive and reimburse columns, fills in the
 * void date and the voiding operator from the current login, and validates the form before the
 * base class check runs.
 */
package com.callebex.tfn.cm.note;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.utils.DecimalHelper;

public class NoteInvalidDlg extends NoteBaseDlg {
	private static final long serialVersionUID = 1L;

	public NoteInvalidDlg(String title, String id){
		super(title, id);
	}
	
	@Override
	protected String getPaneName() {
		return "cmnoteinvalidpane";
	}
	
	protected void loadData()
	{
		super.loadData();
		
		DBColumnDisplayInfo col = null;
		
		String[] colnames = {"receivedate","receivemoney","receivemanname","receivedeptname",
				"receivememo","reimbursedate","reimbursemoney","reimbursemanname",
				"reimbursedeptname","reimbursememo",};
		
		for(int i=0; i<colnames.length; i++){
			col = pane.getDbmodel().getDBColumnDisplayInfo(colnames[i]);
			col.setReadonly(true);
		}
		
		// The current operator's date, name and id are written to row 0 of the model; dbmodel2form
		// must come after these writes so the form shows them.
		pane.getDbmodel().setItemValue(0, "invaliddate", TUserinfo.getCurrentoperator().getOperatedate());
		pane.getDbmodel().setItemValue(0, "invalidmanname", TUserinfo.getCurrentoperator().getOperatorname());
		pane.getDbmodel().setItemValue(0, "invalidmanid", TUserinfo.getCurrentoperator().getOperatorid());
		
		pane.dbmodel2form();
	}
	
	protected int onCheck()
	{
		// Form values are copied into the model first, so the checks read what the user typed.
		pane.form2dbmodel();
		
		String invaliddate = pane.getDbmodel().getItemValue(0, "invaliddate");
		String invalidmanname = pane.getDbmodel().getItemValue(0, "invalidmanname");
		String receivedate = pane.getDbmodel().getItemValue(0, "receivedate");
		
		// "0000-00-00" counts as an empty date, the same as a blank value.
		if(invaliddate.equals("0000-00-00") || invaliddate.length() == 0){
			ErrorManager.showError("作废日期不能为空！");
			return -1;
		}
		
		if(invalidmanname.equals("") || invalidmanname.length() == 0){
			ErrorManager.showError("作废人不能为空！");
			return -1;
		}
		
		// Both dates must have at least 10 characters in dashed year-month-day form; the first 10
		// lose their dashes and are compared as numbers, so YYYY-MM-DD hh:mm:ss becomes YYYYMMDD.
		// A void dated on the receive day passes.
		invaliddate = invaliddate.substring(0, 10).replaceAll("-", "");
		receivedate = receivedate.substring(0, 10).replaceAll("-", "");
		if(DecimalHelper.comparaDecimal(invaliddate, receivedate) < 0){
			ErrorManager.showError("作废日期必须大于等于领用日期！");
			return -1;
		}
		
		return super.onCheck();
	}
}
