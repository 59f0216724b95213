/*
 * Read-only query controller for the business voucher report. Page initialization makes the table
 * read-only, installs a custom table UI and header look, and sets a BusiVouTableCellrender on each
 * column that has a view position; each finished retrieval appends a 合计 row at the end. The 查看凭证
 * command opens the voucher viewer page for the selected row.
 */
package com.callebex.tfn.sk.rpt.busivoucher;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.table.TableColumn;

public class BusiVoucherQryController extends STEditmodeController{

	
	CEditTableRowindicate table = null;
	@Override
	public int doInitialPage() {
		// The base return value is ignored; this method always returns 0.
		super.doInitialPage();
		table = ((TablecompBase)comp).getTable();
		table.setReadonly(true);
		updateVouchermgrXUI();
		installCellRender();
		return 0;
	}
	
	protected void AfterRetrieveFinish() {
		// row equals the row count, the index of the row appended here. "合计" is written into its
		// column 0, and the renderer shows the last row as the 合计 line.
		int row = table.getRowCount();
		table.getDbmodel().appendRow();
		table.getDbmodel().setValueAt("合计", row, 0);
		table.tableChanged(row);
		super.AfterRetrieveFinish();
	}
	
	public String getSqlOrderby() {
		// Sorting by date, voucher id and commodityid keeps each voucher's lines together in date
		// order.
		return "credate asc,voucherid asc,commodityid asc";
	}
	
	private void updateVouchermgrXUI(){
		TableXUIHelper.updateTableHeaderUI(table);
		VouchermgrUIX tableui = new VouchermgrUIX();	
		table.setUI(tableui);
		table.setHighlightselectedrow(true);
	}
	
	
	class VouchermgrUIX extends CEditabletableUIX {
		public VouchermgrUIX() {
		}
		protected void paintCell(Graphics g, Rectangle cellRect, int row, int column) {
			TableXUIHelper.paintCell(table, g, cellRect, row, column,rendererPane);
		}
	}
	
	private void installCellRender(){
		DBTableModel dm = table.getDbmodel();
		String column = "";
		int cnt = dm.getColumnCount();
		// Each model column is mapped to its view index; columns with no view position (-1) or an
		// index at or beyond the model column count get no renderer.
		for (int k=0;k<cnt;k++){
			column = dm.getColumnDBName(k);
			DBColumnDisplayInfo colinfo = dm.getDBColumnDisplayInfo(column);
			int modelindex = dm.getColumnindex(column);
			int colindex = table.convertColumnIndexToView(modelindex);
			if (colindex>-1 && colindex<cnt){
				TableColumn tc = table.getColumnModel().getColumn(colindex);
				// Each renderer gets that column's display info, whose column name decides whether
				// the cell is blanked.
				tc.setCellRenderer(new BusiVouTableCellrender(table,colinfo));
			}
		}
	}
	@Override
    public void onInitAuthmap() {
		// Ties the 查看凭证 command to its permission constant before the base map is set up.
		methodauthmap.put("查看凭证", AuthConstant.button_sk_viewvouc);
		super.onInitAuthmap();
	}
	
	private  void onReadVoucher() {
		// Nothing happens without a selected row; the viewer is given this controller's component
		// rather than a voucher id.
		int row = table.getRow();
		if (row < 0)
			return;
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZCK", "总账.凭证查看");
		VoucherReadComp readcomp = (VoucherReadComp)runpage.getSplitpane().getCompmanager().getComp("总账.凭证查看元件");
		readcomp.setVoucherMgrcomp(this.getComp());
	}
	protected void onKeycmdHandler(String cmd) {
		super.onKeycmdHandler(cmd);
		 if (cmd.equals("查看凭证")) {
		      onReadVoucher();
		 }
	}
}
