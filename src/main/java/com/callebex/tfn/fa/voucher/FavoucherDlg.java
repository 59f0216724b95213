/*
 * Modal dialog that collects the voucher date, voucher type and generation mode before assets are
 * turned into vouchers. The content panel is prefilled from the current operator. onOk copies the
 * form into a one-row model, checks each value and has FaHelper check the date before closing. The
 * caller reads the three values through the getters once isOk is true.
 */
package com.callebex.tfn.fa.voucher;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.vouchertype.TVouchertypeManager;

import java.util.Vector;

import javax.swing.JComponent;

import org.apache.log4j.Category;

public class FavoucherDlg extends StandardOKCancelDialog{

	private static final long serialVersionUID = 1L;

	Category logger = Category.getInstance(FavoucherDlg.class);
	
	public FavoucherDlg(){
		super(TPMainframe.tpframe,"资产凭证设置",true);
	}

	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public void pack(){
		// Centers the dialog after it has been sized.
		super.pack();
		this.localCenter();
	}

	private VoucherPane panel = null;
	
	public JComponent createContentPanel() {
		panel = new VoucherPane();
		// The defaults are the operator's operate date and mode 1, plus the voucher-type manager's
		// type id when it is non-empty. dbmodel2form then shows these defaults in the form.
		panel.getDbmodel().setItemValue(0, "credate", TUserinfo.getCurrentoperator().getOperatedate());
		panel.getDbmodel().setItemValue(0, "genmode", "1");
		String vouchertypeid = TVouchertypeManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getOneVouchertypeid();
		if(vouchertypeid != null && vouchertypeid.length()>0)
			panel.getDbmodel().setItemValue(0, "vouchertypeid", vouchertypeid);
		panel.dbmodel2form();
		return panel;
	}
	
	class VoucherPane extends DesignablePanel {

		private static final long serialVersionUID = 1L;
		public VoucherPane(){
			super("favoucherpane",new PaneFormsaveHandler("favoucherpane"));
			initFromDbmodelNew();
		}

		/**
		 * One-row model behind the form. The type combobox shows vouchertypename for the current
		 * account set but stores vouchertypeid. The mode combobox offers 1 (single) or 2
		 * (summary).
		 */
		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("credate","date","凭证日期");
			cols.add(col);
			
			col  = new DBColumnDisplayInfo("vouchertypeid","number","凭证字");
			col.setEditcomptype("combobox");		
			col.setSqlDdl("select vouchertypeid,vouchertypename from t_gl_vouchertype where accountsetid = "
									+ TUserinfo.getCurrentoperator().getAccountsetid(),
					"vouchertypeid", "vouchertypename");
			cols.add(col);
			
			col = new DBColumnDisplayInfo("genmode","number","生成方式");
			col.setEditcomptype("combobox");
			col.addComboxBoxItem("1", "单张生成");
			col.addComboxBoxItem("2", "汇总生成");
			cols.add(col);
			
			return new DBTableModel(cols);
		}
		
	}
	
	@Override
	public void onOk() {
		// Form values must be copied into the model before they are read. Each value is stored in
		// its field before it is checked, so a rejected entry leaves the dialog open with that
		// field already set.
		panel.form2dbmodel();
		credate = panel.getDbmodel().getItemValue(0, "credate");
		// An all-zero date counts as empty.
		if(credate == null || credate.length() == 0 || credate.equals("0000-00-00")){
			ErrorManager.showError("凭证日期不能为空！");
			return;
		}
		vouchertypeid = panel.getDbmodel().getItemValue(0, "vouchertypeid");
		if(vouchertypeid == null || vouchertypeid.length() == 0){
			ErrorManager.showError("凭证字不能为空！");
			return;
		}
		genmode = panel.getDbmodel().getItemValue(0, "genmode");
		if(genmode == null || genmode.length() == 0){
			ErrorManager.showError("生成方式不能为空！");
			return;
		}
		int x = FaHelper.onCheckVoucherdate(credate, TUserinfo.getCurrentoperator().getAccountsetid());
		// A nonzero date check keeps the dialog open; only input that passes every check reaches
		// super.onOk.
		if(x != 0) return;
		
		super.onOk();
	}

	String credate = "";
	String vouchertypeid = "";
	String genmode = "";
	public String getCredate() {
		return credate;
	}

	public String getVouchertypeid() {
		return vouchertypeid;
	}

	public String getGenmode() {
		return genmode;
	}
	
}
