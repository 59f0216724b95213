/*
 * Controls the edit page of an existing asset card. It supplies the required and read-only column
 * lists, and after the page loads it remembers the original class and asset code of row 0. If a
 * modified card's class is set back to that original, the original code is written back instead of
 * running the base change handling. setNotempty must run before the required list is read, or the
 * list stays empty.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import javax.swing.SwingUtilities;
import com.callebex.np.gui.control.DBTableModel;

public class CardEditController extends GdzcBaseController {

	protected String getNotemptyColumn() {
		return notemptycolumn;
	}

	protected String getReadonlyColumn() {
		return "usestatus,usedept,monthdeprevalue,netvalue,netmoney,alreadywork,"
				+ "estimatework,workunit";
	}

	public String notemptycolumn = "";

	/**
	 * 根据参数设置必填列，为true时增加已提折旧、已提月数等期初列
	 */
	public void setNotempty(boolean init) {
		if (init) {
			notemptycolumn = "classid,gdzcname,changetypeid,depremethodid,"
					+ "originalvalue,alreadyvalue,usedept,"
					+ "remainrate,estimatemonth,monthcount,"
					+ "estimatevalue,startdate,gdzcaccountid,depreaccountid,"
					+ "gdzcaccountname,depreaccountname";
		} else {
			notemptycolumn = "classid,gdzcname,changetypeid,depremethodid,"
					+ "originalvalue,usedept,"
					+ "remainrate,estimatemonth,startdate,gdzcaccountid,depreaccountid,"
					+ "gdzcaccountname,depreaccountname";
		}
	}

	@Override
	protected void onAddCard() {
	}

	@Override
	public boolean isAuthCheck() {
		return false;
	}

	String oriclassid = null;

	String origdzccode = null;

	@Override
	public int doInitialPage() {
		int r = super.doInitialPage();
		if (r != 0)
			return r;

		/**
		 * 取得原始资产类别和资产编码
		 */
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				oriclassid = comp.getDbmodel()
						.getItemValue(0, "classid");
				origdzccode = comp.getDbmodel().getItemValue(0,
						"gdzccode");
			}
		});

		return 0;
	}

	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		
		if (eventcomp.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_MODIFIED) {
			// Applies only to an already modified card whose classid returns to its original
			// value. The restored code is pushed to the view with dataChanged, and the base
			// handler is skipped.
			if (colname.equals("classid") && value.equals(oriclassid)) {
				
				comp.getDbmodel().setItemValue(0,
						"gdzccode", origdzccode);
				
				comp.dataChanged(0);
				
				return 0;
			} 
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
}
