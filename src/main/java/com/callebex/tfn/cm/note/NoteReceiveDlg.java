/*
 * Dialog for receiving a new note. It presets the receive date to the operator's date, checks the
 * required fields and that the date is not before the purchase date, then asks the user to confirm
 * a summary of the note.
 */
package com.callebex.tfn.cm.note;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.utils.DecimalHelper;

import javax.swing.JOptionPane;

public class NoteReceiveDlg extends NoteBaseDlg {
	private static final long serialVersionUID = 1L;

	public NoteReceiveDlg(String title, String id){
		super(title, id);
	}
	@Override
	protected String getPaneName() {
		return "cmnotereceivepane";
	}
	
	protected void loadData()
	{
		super.loadData();
		pane.getDbmodel().setItemValue(0, "receivedate", TUserinfo.getCurrentoperator().getOperatedate());
		// Copies the preset date from the model into the form fields.
		pane.dbmodel2form();
	}
	
	protected int onCheck()
	{
		pane.form2dbmodel();
		
		String receivedate = pane.getDbmodel().getItemValue(0, "receivedate");
		String receivemanname = pane.getDbmodel().getItemValue(0, "receivemanname");
		String receivemoney = pane.getDbmodel().getItemValue(0, "receivemoney");
		String purchasedate = pane.getDbmodel().getItemValue(0, "purchasedate");
		
		// "0000-00-00" or blank counts as no receive date.
		if(receivedate.equals("0000-00-00") || receivedate.length() == 0){
			ErrorManager.showError("领取日期不能为空！");
			return -1;
		}
		
		if(receivemanname.equals("") || receivemanname.length() == 0){
			ErrorManager.showError("领取人不能为空！");
			return -1;
		}
		
		if(receivemoney.equals("") || receivemoney.length() == 0){
			ErrorManager.showError("领取限额不能为空！");
			return -1;
		}
		
		// Dates are cut to their first 10 characters and lose their dashes before the numeric
		// compare; both need at least 10 characters. A receive date equal to the purchase date
		// passes.
		receivedate = receivedate.substring(0, 10).replaceAll("-", "");
		String purchaseday = purchasedate.substring(0, 10).replaceAll("-", "");
		if(DecimalHelper.comparaDecimal(receivedate,purchaseday) < 0){
			ErrorManager.showError("领用日期必须大于等于制单日期！");
			return -1;
		}
		
		// The time part of the purchase date is dropped only for the confirmation text.
		if(purchasedate.length()>10)
			purchasedate = purchasedate.substring(0, 10);
		String ticketnum = pane.getDbmodel().getItemValue(0, "ticketnum");
		String receivedeptname = pane.getDbmodel().getItemValue(0, "receivedeptname");
		// A blank department appears as "无" in the message only; the model value is not changed.
		if(receivedeptname == null || receivedeptname.length()==0)
			receivedeptname = "无";
		String info = purchasedate+"，领取票据。\n票号："+ticketnum+",票据限额："+receivemoney+
				"\n领用人:"+receivemanname+",领用部门："+receivedeptname+"\n是否确认领用?";
		
		int r = JOptionPane.showConfirmDialog(null,info,"确认",JOptionPane.OK_CANCEL_OPTION);
		// Cancelling the confirmation returns -1, the same result as a failed check.
		if(r != JOptionPane.OK_OPTION) return -1;
		
		
		// It returns 0 directly instead of calling super.onCheck, unlike the void and reimburse
		// dialogs.
		return 0;
	}
}
