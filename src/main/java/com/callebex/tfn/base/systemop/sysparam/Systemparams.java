/*
 * Keeps one static system-parameter table for the current operator's account set, loaded when the
 * class is first initialised. loadDbdata starts from the defaults in the resource file, indexes
 * them by paramcode, and overlays each paramvalue stored in T_SYS_PARAM, marking overlaid new rows
 * as saved. getParaminfo reads any column of a parameter by its code. All three public methods are
 * synchronized on the class, so a reload and a read do not interleave.
 */
package com.callebex.tfn.base.systemop.sysparam;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import org.apache.log4j.Category;

public class Systemparams {

	private static DBTableModel paramsdbmodel = DefaultSysparam
			.createSystemParamDbmodel();

	static String[] indexcols = { "paramcode" };

	private static int initData() {
		// The current model is emptied first; if loading fails, it stays empty.
		paramsdbmodel.clearAll();
		DBTableModel newmodel = DefaultSysparam.genSystemParam(TUserinfo
				.getCurrentoperator().getAccountsetid());
		if (newmodel == null) {
			ErrorManager.showError("加载系统参数失败！");
			return -1;
		}
		paramsdbmodel = newmodel;
		// The paramcode index is built on each new model, since every lookup goes through
		// searchByindex.
		paramsdbmodel.createIndex(indexcols);
		return 0;
	}

	public synchronized static void loadDbdata() {
		int result = initData();
		if (result != 0) {
			return;
		}
		RemoteSelectHelper rs = null;
		rs = new RemoteSelectHelper("T_SYS_PARAM");
		rs.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());

		try {

			DBTableModel dm = rs.select();
			String[] indexvalues = new String[1];
			for (int r = 0; r < dm.getRowCount(); r++) {
				String paramcode = dm.getItemValue(r, "paramcode");
				indexvalues[0] = paramcode;
				// Stored codes with no default row are ignored; fr[0] is the first matching row.
				int[] fr = paramsdbmodel.searchByindex(indexvalues);
				if (fr == null) {
					continue;
				}

				int targetrow = fr[0];

				String paramvalue = dm.getItemValue(r, "paramvalue");
				paramsdbmodel.setItemValue(targetrow, "paramvalue", paramvalue);

				// Only rows still in STATUS_NEW are changed, so a default that has a stored value
				// is marked as saved.
				if (paramsdbmodel.getdbStatus(targetrow) == DBTableModel.STATUS_NEW) {
					paramsdbmodel.setdbStatus(targetrow,
							DBTableModel.STATUS_SAVED);
				}

			}
		} catch (Exception e) {
			// A query failure is only logged, leaving the defaults in place.
			Category.getInstance(Systemparams.class).error("error",e);
		}
	}

	public synchronized static String getParaminfo(String paramcode,
			String propname) {
		String[] indexvalues = new String[1];
		indexvalues[0] = paramcode;
		// Returns null for an unknown code, and otherwise the named column of the first match. For
		// example, propname paramvalue gives the stored value, or the default when none is stored.
		int[] fr = paramsdbmodel.searchByindex(indexvalues);
		if (fr == null) {
			return null;
		}
		return paramsdbmodel.getItemValue(fr[0], propname);
	}

	public synchronized static DBTableModel getParamsdbmodel() {
		return paramsdbmodel;
	}

	static {
		// Runs on first use of the class, so the current operator must already be available.
		loadDbdata();
	}
}
