/*
 * Configures a detail report table sorted by busidate, billno, supplycode and goodscode. After the
 * standard setup it registers itself as the table's control interface and installs a
 * BsuiInstallCellRender keyed on billno over six columns. Rows with billtypes "2" are drawn red
 * and flagged negative.
 */
package com.callebex.tfn.sk.rpt.su;

import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

public class SuCostDtlController extends STEditmodeController implements
		TablecontrolIF {

	@Override
	public int doInitialPage() {
		super.doInitialPage();
		((TablecompBase) comp).getTable().setTablecontrolif(this);
		BsuiInstallCellRender nrender = new BsuiInstallCellRender(
				((TablecompBase) comp).getTable(), "billno",
				"busidate,billno,supplycode,supplyname,accdate,billtypes");
		nrender.installCellRender();
		return 0;
	}

	public String getSqlOrderby()// 设置排序语句
	{
		return "busidate,billno,supplycode,goodscode";// 排序语句
	}

	/**
	 * Editing is allowed on every cell.
	 */
	public boolean isCelleditable(int row, String colcode) {
		return true;
	}

	@Override
	public Color getCellcolor(int row, String colcode) {
		// Rows outside the model get no colour, so getItemValue only sees valid rows.
		if (row < 0) {
			return null;
		}
		if (row >= comp.getDbmodel().getRowCount()) // 超出数据行
			return null;

		String billtypes = comp.getDbmodel().getItemValue(row, "billtypes");

		if (billtypes != null && billtypes.equals("2")) {
			// Painting a red cell also sets the record's negative flag to 1.
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		}
		return null;

	}

	@Override
	public Color getCellbgcolor(int row, String colcode) {
		return null;
	}
}
