/*
 * A modal dialog that collects a template code, a template name and a set of checkbox flags for
 * voucher fields. The content panel's model comes from createComuseDBmodel, and most flags start
 * at "1". On OK, the form is copied into the model and the code and name must be non-empty. The
 * code is then looked up in t_gl_voucher_comuse for the current operator's account set. Only when
 * no row matches is the model published through getDBModel and the dialog hidden, so callers read
 * isOk and getDBModel after it closes.
 */
package com.callebex.tfn.gl.client.voucher.comusevoucher;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.apache.log4j.Category;

/**
 * 生成常用凭证编辑模板
 */
public class ComuseVouAddDlg extends StandardOKCancelDialog{

	private static final long serialVersionUID = 8945423443907792186L;
	Category logger = Category.getInstance(this.getClass());
	/**
	 * Stays null until onOk passes every check; it is then the same model the panel edited, with
	 * the new template in row 0.
	 */
	DBTableModel srcdm = null;
	public DBTableModel getDBModel()
	{
		return srcdm;
	}
	private boolean ischeck=true;
	public ComuseVouAddDlg()
	{
		super(null,"生成常用凭证",true);
		
	}
	@Override
	public JComponent createBannerPanel() {
		return null;
	}
	/**
	 * Assigned by createContentPanel, so it is only non-null once the dialog has built its
	 * content.
	 */
	ComusePanel pane=null; 
	public ComusePanel getPane()
	{
		return pane;
	}
	@Override
	public JComponent createContentPanel() {
		pane=new ComusePanel();
		return pane;
	}
	class ComusePanel extends DesignablePanel
	{
		private static final long serialVersionUID = 1L;
		public ComusePanel() {
			super("ComusePanel", new PaneFormsaveHandler(
					"ComusePanel"));
			// The form is built from the model before the column defaults below are set, because
			// getColumninfo reads that model.
			initFromDbmodelNew();
			// The subject flag is disabled, so the user cannot change its default of "1".
			getDbmodel().getColumninfo("accountid").setEnable(false);
			//作用给列设置缺省值。
			getDbmodel().getColumninfo("accountid").setValue("1");
			// vouchercode, vouchername, money and quantity get no default, so the two text fields
			// start empty and the last two flags start unset.
			getDbmodel().getColumninfo("vouchertypeid").setValue("1");
			getDbmodel().getColumninfo("exchangerate").setValue("1");
			getDbmodel().getColumninfo("attachments").setValue("1");
			getDbmodel().getColumninfo("voucherreference").setValue("1");
			getDbmodel().getColumninfo("explanation").setValue("1");
			getDbmodel().getColumninfo("fmid").setValue("1");
			getDbmodel().getColumninfo("accounting").setValue("1");
			
		
		}

		@Override
		protected DBTableModel createDbmodel() {
			return createComuseDBmodel();
		}
	}
	/**
	 * Builds twelve columns in display order: two free-text fields (code and name) and ten flags
	 * edited as checkboxes. The vector order becomes the model's column order.
	 */
	static DBTableModel createComuseDBmodel //凭证ID，凭证模板名称，汇率，凭证字，附件数，参考信息
		()
	{
		DBColumnDisplayInfo col = null;
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		col = new DBColumnDisplayInfo("vouchercode", "varchar",
				" 凭证编码");
		
		infos.add(col);
		
		col = new DBColumnDisplayInfo("vouchername", "varchar",
				"凭证名称");
		
		infos.add(col);
		
		col = new DBColumnDisplayInfo("exchangerate", "number",
		        "汇率");
		col.setEditcomptype("checkbox");	
		infos.add(col);
		
		col = new DBColumnDisplayInfo("vouchertypeid", "number",
		        "凭证字");
		col.setEditcomptype("checkbox");	
		infos.add(col);
		
		// Unlike the other flags, this column's data type is also given as "checkbox", not number
		// or varchar.
		col = new DBColumnDisplayInfo("attachments", "checkbox",
		        "附件数");
		col.setEditcomptype("checkbox");	
		infos.add(col);
		
		col = new DBColumnDisplayInfo("voucherreference", "varchar",
        	"参考信息");
		col.setEditcomptype("checkbox");	
		infos.add(col);
		
		col = new DBColumnDisplayInfo("explanation", "varchar",
        	"摘要");
		col.setEditcomptype("checkbox");	
		infos.add(col);
		
		col = new DBColumnDisplayInfo("accountid", "number",
        	"科目");
		col.setEditcomptype("checkbox");	
		infos.add(col);
		
		col = new DBColumnDisplayInfo("accounting", "number",
        	"辅助核算");
		col.setEditcomptype("checkbox");	
		infos.add(col);
		
		col = new DBColumnDisplayInfo("fmid", "number",
        	"币别");
		col.setEditcomptype("checkbox");	
		infos.add(col);
		
		col = new DBColumnDisplayInfo("money", "number",
	    	"金额");
		col.setEditcomptype("checkbox");	
		infos.add(col);
		
		col = new DBColumnDisplayInfo("quantity", "number",
			"数量");
		col.setEditcomptype("checkbox");	
		infos.add(col);
		
		return new DBTableModel(infos);

	}
	
	@Override
	public void onOk() {
		// The affirmed result is recorded before validation, so a failed check returns with the
		// dialog still shown but the result already set.
		setDialogResult(RESULT_AFFIRMED);		
		pane = getPane();
		// Copies the edited form into the model; without this, the checks below would read the
		// model's earlier values.
		pane.form2dbmodel();
		DBTableModel db =pane.getDbmodel();
		// Only row 0 is checked, because the form edits a single record.
		if (db.getItemValue(0, "vouchercode").length()==0)
		{
			ErrorManager.showError("凭证编码不能为空！");
			return;
		}
		if (db.getItemValue(0, "vouchername").length()==0)
		{
			ErrorManager.showError("凭证名不能为空！");
			return;
		}
		//判断凭证编码必须是唯一值且不能为空
		RemoteSelectHelper sh = new RemoteSelectHelper(
				"t_gl_voucher_comuse");
	    sh.addparam("accountsetid",
				TUserinfo.getCurrentoperator().getAccountsetid());
		sh.addparam("vouchercode", db.getItemValue(0, "vouchercode"));
		DBTableModel dm = null;
		// If the query fails, the trace is printed and the method returns, leaving the dialog open
		// and srcdm unchanged.
		try {
			dm = sh.select();
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		// Any matching row in the same account set means the code is taken.
		if(dm.getRowCount()!=0)
		{
			ErrorManager.showError("该凭证编码已经存在，请重新命名！");
			return;
		}

		// The model is published only after every check has passed.
		srcdm = db;
		this.setVisible(false);
	}

	@Override
	public void onCancel() {
		setDialogResult(RESULT_CANCELLED);		
		setVisible(false);
	}

	@Override
  	public boolean isOk() {
		if(getDialogResult() == RESULT_AFFIRMED) return true;
		else return false;
	}

	@Override
	public void pack() {
		// Centres the dialog each time it is sized.
		super.pack();
		localCenter();
	}
	@Override
    public String getOkName() {
		return okName;
	}

	/**
	 * The OK button's label is read once, when createButtonPanel runs, so a later call does not
	 * change an existing button.
	 */
	public void setOkName(String name) {
		this.okName = name;
	}

	private String okName = "确定";
	//覆盖这个函数，创建确定和取消按钮
	@Override
	public ButtonPanel createButtonPanel()
	{
		// The empty border adds 10 pixels on the left and right and 6 at the bottom.
		ButtonPanel buttonPanel=new ButtonPanel(0);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,10,6,10));
	    
	    AbstractAction okAction =
	      new AbstractAction(getOkName())
	      {
	        public void actionPerformed(ActionEvent e)
	        {
	          onOk();
	        }
	      };
	   AbstractAction cancelAction =
	      new AbstractAction("取消")
	      {
	        public void actionPerformed(ActionEvent e)
	        {
	          onCancel();
	        }
	      };
	    JButton okButton = new JButton(okAction);
	    buttonPanel.addButton(okButton, "AFFIRMATIVE");
	    buttonPanel.addButton(new JButton(cancelAction), "CANCEL");

	    // The two actions are registered as the dialog's defaults, and the OK button becomes the
	    // root pane's default button, so Enter runs onOk.
	    setDefaultCancelAction(cancelAction);
	    setDefaultAction(okAction);
	    getRootPane().setDefaultButton(okButton);
		return buttonPanel;
	}
		
}
