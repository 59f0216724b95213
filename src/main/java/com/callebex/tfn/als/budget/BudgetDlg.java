/*
 * Modal dialog for copying a budget from a historical year and month into a target year and month
 * for one analysis type. Its content pane is built from an in-memory model with five columns. On
 * OK, the form values are written into the model, every field is checked for a value, and the
 * model is sent in a copy request. The base OK handling runs only after the server replies +OK.
 */
package com.callebex.tfn.als.budget;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JComponent;

public class BudgetDlg  extends StandardOKCancelDialog{


	private static final long serialVersionUID = 1L;
	public BudgetDlg(Frame owner, String title, boolean modal)
	{
		// The owner, title and modality arguments are not used; the dialog is always modal, with
		// no owner and the fixed copy title.
		super(null, "报表预算复制", true); //$NON-NLS-1$
	}
	/**
	 * Set only by createContentPanel, so onOk and doSavecase depend on the content panel having
	 * been created first.
	 */
	BudgetPane pane=null;
	public JComponent createBannerPanel() {
		return null;
	}
	public JComponent createContentPanel()
	{
    	pane = new BudgetPane();
	  	return pane;
	}
	class BudgetPane extends DesignablePanel {
		private static final long serialVersionUID = 1L;
		public BudgetPane()
		{
			super("budgetpane",new PaneFormsaveHandler("budgetpane"));
			// The form is built from the model returned by createDbmodel, which is the column set
			// from genBudgetDbmodel.
			initFromDbmodelNew();
		}
		protected DBTableModel createDbmodel() {
			return genBudgetDbmodel();
		}
	}
	private DBTableModel genBudgetDbmodel()
	{
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accyear","number","历史年");
		
		infos.add(col);
		col = new DBColumnDisplayInfo("accmonth","number","历史期间");
		infos.add(col);
		col = new DBColumnDisplayInfo("copyaccyear","number","复制年");
		infos.add(col);
		col = new DBColumnDisplayInfo("copyaccmonth","number","复制期间");
		infos.add(col);
		// The analysis type offers "1" for balance-sheet analysis and "2" for income-statement
		// analysis; "1" is the flag AssliaComp reports.
		col = new DBColumnDisplayInfo("anaflag","number","分析类型");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "资产负债表分析");
		col.addComboxBoxItem("2", "利润表分析");
		infos.add(col);
		
		
		return new DBTableModel(infos);
	}
	@Override
	public void onOk()
	{
	    pane.stopEdit();
	    // Edits are committed and copied from the form into row 0 of the model before any value is
	    // read; without this the checks would see stale values.
	    pane.form2dbmodel();
	    String accyear=pane.getDbmodel().getItemValue(0, "accyear");
	    String accmonth=pane.getDbmodel().getItemValue(0, "accmonth");
	    String copyaccyear=pane.getDbmodel().getItemValue(0, "copyaccyear");
	    String copyaccmonth=pane.getDbmodel().getItemValue(0, "copyaccmonth");
	    String anaflag=pane.getDbmodel().getItemValue(0, "anaflag");
	    if (accyear==null || accyear.length()==0) {
			ErrorManager.showError("历史年不能为空！");
			return;
		}
	    if (accmonth==null || accmonth.length()==0) {
			ErrorManager.showError("历史期间不能为空！");
			return;
		}
	    if (copyaccyear==null || copyaccyear.length()==0) {
			ErrorManager.showError("复制年不能为空！");
			return;
		}
	    if (copyaccmonth==null || copyaccmonth.length()==0) {
			ErrorManager.showError("复制期间不能为空！");
			return;
		}
	    if (anaflag==null || anaflag.length()==0) {
			ErrorManager.showError("分析类型不能为空！");
			return;
		}
	    int r=doSavecase();//提交复制预算
	    if(r!=0)
		{
	    	return;
		}
		// Reached only when every field has a value and the copy request returned 0.
		super.onOk();
	}
	private int doSavecase()
	{
	    DataCommand dc=new DataCommand();
	    // The whole pane model, including row 0 with all five fields, is sent as the copy
	    // request's data.
	    dc.setDbmodel(pane.getDbmodel());
	    
	    ClientRequest req=new ClientRequest("ALS:复制预算");
	    req.addCommand(dc);
	    ServerResponse resp=null;
	    try{
	    	resp=SendHelper.sendRequest(req);
	    }catch(Exception e) {
	    	logger.error(e);
	    	ErrorManager.showError(e.toString());
	    	return -1;
	    }

	    String cmd=resp.getCommand();
	    if (!cmd.equals("+OK")) {
	    	ErrorManager.showError(cmd);
	    	return -1;
	    }
		return 0;
		
	}
}
