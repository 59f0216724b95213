/*
 * Modal dialog that asks for a voucher date and a generation mode. createContentPanel builds a
 * one-row form preset to the operator's operating date and mode 1. onOk copies the form back into
 * the model, checks both values and only then closes. Callers read the result through getCredate
 * and getGenmode after the dialog returns.
 */
package com.callebex.tfn.sk.busitovou;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;

import java.util.Vector;

import javax.swing.JComponent;

import org.apache.log4j.Category;

public class BusiVoucherDlg extends StandardOKCancelDialog{
 
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(BusiVoucherDlg.class);
	
	public BusiVoucherDlg() {
		super(TPMainframe.tpframe, "业务凭证设置", true);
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

	private VoucherSetPane panel = null;
	@Override
	public JComponent createContentPanel() {
		panel = new VoucherSetPane();
		// Row 0 is the only row, and it is written before dbmodel2form so the defaults appear in
		// the form.
		panel.getDbmodel().setItemValue(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
		panel.getDbmodel().setItemValue(0, "genmode", "1");
		panel.dbmodel2form();
		return panel;
	}
	
	class VoucherSetPane extends DesignablePanel{
		private static final long serialVersionUID = 1L;
		public VoucherSetPane(){
			super("busivoucherpane",new PaneFormsaveHandler("busivoucherpane"));
			initFromDbmodelNew();
		}
		@Override
		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col=new DBColumnDisplayInfo("credate","date","凭证日期");
			cols.add(col);
			col=new DBColumnDisplayInfo("genmode","number","生成方式");
			col.setEditcomptype("combobox");
			// genmode is edited as a combobox whose choices come from the system list
			// SYS_BUSI_GENVOUTYPE.
			col.setSystemddl("SYS_BUSI_GENVOUTYPE");
			cols.add(col);
			
			return new DBTableModel(cols);
		}
	}

	@Override
	public void onOk() {
		
		panel.form2dbmodel();
		credate = panel.getDbmodel().getItemValue(0, "credate");
		// An empty date or the all-zero date counts as missing. Returning without super.onOk keeps
		// the dialog open so the user can correct the value.
		if (credate ==null || credate.length()==0 || credate.equals("0000-00-00")){
			ErrorManager.showError("凭证日期不能为空！");
			return;
		}
		genmode = panel.getDbmodel().getItemValue(0, "genmode");
		if (genmode ==null || genmode.length()==0){
			ErrorManager.showError("生成方式不能为空！");
			return;
		}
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
