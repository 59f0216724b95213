/*
 * Dialog for reimbursing a received note. It locks the receive columns, presets the reimburse
 * date, and checks the amount and date against the receive data before the base class check.
 */
package com.callebex.tfn.cm.note;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.utils.DecimalHelper;

public class NoteReimburseDlg extends NoteBaseDlg {
	private static final long serialVersionUID = 1L;
	
	public NoteReimburseDlg(String title, String id){
		super(title, id);
	}

	@Override
	protected String getPaneName() {
		return "cmnotereimbursepane";
	}
	
	protected void loadData()
	{
		super.loadData();
		
		DBColumnDisplayInfo col = null;
		
		//领用信息在划账时只读
		String[] colnames = {"receivedate","receivemoney","receivemanname","receivedeptname",
				"receivememo"};
		
		for(int i=0; i<colnames.length; i++){
			col = pane.getDbmodel().getDBColumnDisplayInfo(colnames[i]);
			col.setReadonly(true);
		}
		
		// The operator's date is written to the model and then pushed into the form by
		// dbmodel2form.
		pane.getDbmodel().setItemValue(0, "reimbursedate", TUserinfo.getCurrentoperator().getOperatedate());
		pane.dbmodel2form();
	}
	
	
	protected int onCheck()
	{
		pane.form2dbmodel();
		
		String reimbursedate = pane.getDbmodel().getItemValue(0, "reimbursedate");
		String reimbursemoney = pane.getDbmodel().getItemValue(0, "reimbursemoney");
		String receivedate = pane.getDbmodel().getItemValue(0, "receivedate");
		
		if(reimbursemoney.equals("") || reimbursemoney.length()==0){
			ErrorManager.showError("划账金额不能为空！");
			return -1;
		}
		
		// Any date shorter than 10 characters, blank included, counts as missing; this also guards
		// the substring below.
		if(reimbursedate.length() < 10){
			ErrorManager.showError("划账日期不能为空！");
			return -1;
		}
		reimbursedate = reimbursedate.substring(0, 10).replaceAll("-", "");
		// The receive date also needs at least 10 characters for this cut.
		receivedate = receivedate.substring(0, 10).replaceAll("-", "");
		if(DecimalHelper.comparaDecimal(reimbursedate,receivedate) < 0){
			ErrorManager.showError("划账日期必须大于等于领用日期！");
			return -1;
		}
		
		String receivemoney = pane.getDbmodel().getItemValue(0, "receivemoney");
		// Fails only when the received limit is below the reimbursed amount, so an equal amount is
		// allowed. Example: received 500 and reimbursed 600 gives a negative compare and an error;
		// reimbursed 500 passes.
		if(DecimalHelper.comparaDecimal(receivemoney, reimbursemoney) < 0){
			ErrorManager.showError("划账金额不能大于领用金额！");
			return -1;
		}
		
		return super.onCheck();
	}
}
