/*
 * Modal dialog with the same one-row date and generation-mode form as the voucher settings dialog,
 * but built under the pane name busivouchertemplatepane. The form is preset to the operator's
 * operating date and mode 1. onOk copies the form into the model, stores both values and closes
 * without checking them, so getCredate and getGenmode return whatever the form held, including
 * empty text.
 */
package com.callebex.tfn.sk.busitovou;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;

import java.util.Vector;

import javax.swing.JComponent;

import org.apache.log4j.Category;

public class BusiVoucherTemplateDlg extends StandardOKCancelDialog{
	
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(BusiVoucherTemplateDlg.class);
	
	public BusiVoucherTemplateDlg() {
		super(TPMainframe.tpframe, "业务凭证模板选择", true);
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public void pack() {
		super.pack();
		localCenter();
	}

	private VoucherTemplateSetPane panel = null;
	@Override
	public JComponent createContentPanel() {
		panel = new VoucherTemplateSetPane();
		// The preset values go into row 0, and dbmodel2form then shows them in the form.
		panel.getDbmodel().setItemValue(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
		panel.getDbmodel().setItemValue(0, "genmode", "1");
		panel.dbmodel2form();
		return panel;
	}
	
	class VoucherTemplateSetPane extends DesignablePanel{
		private static final long serialVersionUID = 1L;
		public VoucherTemplateSetPane(){
			super("busivouchertemplatepane",new PaneFormsaveHandler("busivouchertemplatepane"));
			initFromDbmodelNew();
		}
		@Override
		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col=new DBColumnDisplayInfo("credate","date","凭证日期");
			cols.add(col);
			col=new DBColumnDisplayInfo("genmode","number","生成方式");
			col.setEditcomptype("combobox");
			col.setSystemddl("SYS_BUSI_GENVOUTYPE");
			cols.add(col);
			
			return new DBTableModel(cols);
		}
	}

	@Override
	public void onOk() {
		
		// form2dbmodel must run first so that edits still in the form reach row 0 before it is
		// read.
		panel.form2dbmodel();
		credate = panel.getDbmodel().getItemValue(0, "credate");
		genmode = panel.getDbmodel().getItemValue(0, "genmode");
		super.onOk();
	}
	String credate = "";
	String vouchertypeid = "";
	String genmode = "";
	
	public String getCredate() {
		return credate;
	}
	
	public String getGenmode() {
		return genmode;
	}
	
}
