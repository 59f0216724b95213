/*
 * A modal dialog for changing one voucher number by hand. It reads the chosen row's voucher number
 * from the caller's component and shows it read-only beside inputs for a new number and a new
 * date. createContentPanel fills the one-row panel model built by createPanelDbmodel. On OK, onOk
 * copies the form back and validates the number. It then loads the voucher's entries and asks for
 * confirmation when the new date falls before any entry's business date. getPanelDbmodel exposes
 * the panel's row to callers.
 */
package com.callebex.tfn.gl.client.voucherarrange;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.BannerPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.resource.IconsResource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.border.BevelBorder;

/**
 * 描述：凭证号调整输入对话框
 */
public class VoucherAdjustDialog extends StandardOKCancelDialog {
	private static final long serialVersionUID = 1L;
	private ISppaneComponent comp = null;
	/**
	 * Row index into the caller's model; it is read for the old number when the panel is built and
	 * for voucherid in onOk.
	 */
	private int row = -1;
	private BannerPanel headerPanel;

	VoucherManaulAdjustPanel contentPanel;

	public VoucherAdjustDialog(ISppaneComponent comp, int row) {
		super(TPMainframe.tpframe, "手工修改凭证号", true);
		this.comp = comp;
		this.row = row;
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		super.localCenter();
		super.setResizable(false);
	}

	@Override
	public JComponent createBannerPanel() {
		headerPanel = new BannerPanel("", "请输入新的凭证号", IconsResource.edit);
		headerPanel.setFont(new java.awt.Font("宋体", 0, 10));
		headerPanel.setBackground(Color.WHITE);
		headerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		return headerPanel;
	}

	@Override
	public JComponent createContentPanel() {
		contentPanel = new VoucherManaulAdjustPanel();
		// The panel model has a single row, index 0, filled before dbmodel2form so the form opens
		// with the old number and the operator's operating date.
		String serialnum = comp.getDbmodel().getItemValue(row, "voucherno");
		contentPanel.getDbmodel().setItemValue(0, "oldvoucherno", serialnum);
		contentPanel.getDbmodel().setItemValue(0, "newdate", TUserinfo.getCurrentoperator().getOperatedate());
		contentPanel.dbmodel2form();
		return contentPanel;
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(250, 250);
	}

	class VoucherManaulAdjustPanel extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public VoucherManaulAdjustPanel() {
			super("vouchermanauladjust");
			initFromDbmodelNew();
		}

		@Override
		protected DBTableModel createDbmodel() {
			return createPanelDbmodel();
		}

	}

	static DBTableModel createPanelDbmodel() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();

		DBColumnDisplayInfo col = new DBColumnDisplayInfo("newvoucherno", "number", "新凭证号");
		v.add(col);
		col = new DBColumnDisplayInfo("oldvoucherno", "number", "原凭证号");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("newdate", "date", "新凭证日期");
		v.add(col);
		DBTableModel dbmodel = new DBTableModel(v);
		return dbmodel;
	}
	
	public void onOk() {
		// The form must be copied into the model first so the checks read what the user typed, not
		// the values set when the panel was built.
		contentPanel.form2dbmodel();
		//对凭证号进行判断
		boolean isOk = checkCanManualAdjust();
		if(isOk == false){
			return;
		}
		//凭证日期小于分录业务日期时提示
		String voucherid = comp.getItemvalue(row, "voucherid");
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_voucherentry");
		rsh.addparam("voucherid", voucherid);
		DBTableModel dm = null;
		try {
			// A failed entry query shows an error and keeps the dialog open.
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("查询凭证分录失败");
			return;
		}
		String newDate = contentPanel.getDbmodel().getItemValue(0, "newdate");
		if(newDate == null || newDate.length() < 10){
			ErrorManager.showError("请输入正确的新凭证日期");
			return;
		}
		// Both dates are cut to their first ten characters and stripped of dashes, so yyyy-MM-dd
		// becomes yyyyMMdd, and are then compared as numbers.
		newDate = newDate.substring(0,10).replaceAll("-", "");
		String oriDate = null;
		boolean iswarn = false;
		// This loop variable hides the field row; here it indexes the entry rows of dm.
		for(int row=0;row<dm.getRowCount();row++){
			oriDate = dm.getItemValue(row, "businessdate");
			// an entry without auxiliary items keeps no business date
			if(oriDate == null || oriDate.length() < 10)
				continue;
			oriDate = oriDate.substring(0,10).replaceAll("-", "");
			// A single entry dated after the new date is enough to set the warning; later rows
			// cannot clear it.
			if((DecimalHelper.comparaDecimal(newDate, oriDate)<0)){
				iswarn = true;
			}
		}
		if(iswarn){
			int r = JOptionPane.showConfirmDialog(null, "整理后新的凭证日期小于分录业务日期，整理后需要手工调整业务日期。是否继续整理？", "询问", JOptionPane.OK_CANCEL_OPTION);
			// Only OK goes on to close the dialog; cancelling or dismissing the prompt leaves it
			// open.
			if(r != JOptionPane.OK_OPTION ){
				return;
			}
		}
		super.onOk();
	}
	
	
	public boolean checkCanManualAdjust() {
		String newSerialNum = contentPanel.getDbmodel().getItemValue(0, "newvoucherno");
		String oldSerialNum = contentPanel.getDbmodel().getItemValue(0, "oldvoucherno");
		// The new number must be non-empty, as long as the old one, free of dots, not "0000" and
		// all digits: with old 0012, 0007 passes but 7 or 00a7 fail.
		if("".equals(newSerialNum) || newSerialNum.length()!=oldSerialNum.length() || newSerialNum.contains(".") || "0000".equals(newSerialNum)){
			ErrorManager.showError("请输入正确的新凭证号");
			return false;
		}
		for(int i=0;i<newSerialNum.length();i++){
			char c = newSerialNum.charAt(i);
			boolean b = Character.isDigit(c);
			if(b == false){
				ErrorManager.showError("凭证号必须是数字");
				return false;
			}
		}
		return true; 
	}
	
	public DBTableModel getPanelDbmodel(){
		return contentPanel.getDbmodel();
	}
}
