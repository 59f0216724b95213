/*
 * Edit dialog for one note, showing pane cmnoteeditpane. After the base class loads the data, it
 * sets which columns are read-only according to the usestatus passed in.
 */
package com.callebex.tfn.cm.note;

import com.callebex.np.gui.control.DBColumnDisplayInfo;

public class NoteEditDlg extends NoteBaseDlg {
	private static final long serialVersionUID = 1L;
	
	public NoteEditDlg(String title, String id, String usestatus){
		super(title, id);
		this.usestatus = usestatus;
	}
	String usestatus = "";
	
	@Override
	protected String getPaneName() {
		return "cmnoteeditpane";
	}
	
	
	protected void loadData()
	{
		super.loadData();	
		DBColumnDisplayInfo col = null;
		
		//领用前可编辑制单日期、票据类型及票号
		if(usestatus.equals("0")){
			String[] cols = {"purchasedate","notetype","ticketnum"};
			for(int i=0; i<cols.length; i++){
				col = pane.getDbmodel().getDBColumnDisplayInfo(cols[i]);
				col.setReadonly(false);
			}
		}
		
		//领用、划账、作废信息在编辑时只读
		String[] colnames = {"receivedate","receivemoney","receivemanname","receivedeptname",
				"receivememo","reimbursedate","reimbursemoney","reimbursemanname",
				"reimbursedeptname","reimbursememo","invalidmanname","invaliddate","invalidmemo"};
		
		// The receive, reimburse and void columns are locked for every status.
		for(int i=0; i<colnames.length; i++){
			col = pane.getDbmodel().getDBColumnDisplayInfo(colnames[i]);
			col.setReadonly(true);
		}
	}
}
