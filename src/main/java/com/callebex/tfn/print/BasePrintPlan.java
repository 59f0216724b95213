/*
 * Prepares a print plan for a screen, either by downloading a stored plan by name or, when none
 * can be fetched, by generating a table or card layout through PrintPlanHelper. Every update
 * overload calls read first; read always sets planname and looks for the file under classes/打印方案.
 * The overloads then attach a data model to fulldbmodel and copy the caller's parameters into the
 * plan parts. Finally they add one QUERYCOND_<COLUMN> parameter per column of the panel's current
 * record, which fills the placeholder head cells that PrintPlanHelper creates.
 */
package com.callebex.tfn.print;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.np.anyprint.Printplan;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class BasePrintPlan extends Printplan {

	Logger logger = Logger.getLogger(BasePrintPlan.class);

	public BasePrintPlan(String planname, String plantype) {
		super(planname, plantype);
	}

	public void update(String filename, String title, CTable table,
			HashMap<String, String> paramsmap, DesignablePanel dp, boolean dmflag)
			throws Exception {
		// A generated plan always takes the table's current model; a stored plan takes it only
		// when dmflag is set.
		if (!read(filename)) {
			fulldbmodel = table.getDbmodel();
			fetched = true;
			createplanfile(title, table, dp);
		}
		if (dmflag) {
			fulldbmodel = table.getDbmodel();
			fetched = true;
		}
		this.getParts().putAllParam(paramsmap);
		addDesignablePanelParam(dp);
	}

	public void update(String filename, String title, CFreezecolTable table,
			HashMap<String, String> paramsmap, DesignablePanel dp, boolean dmflag)
			throws Exception {
		if (!read(filename)) {
			fulldbmodel = table.getDbmodel();
			fetched = true;
			createplanfile(title, table, dp);
		}
		if (dmflag) {
			fulldbmodel = table.getDbmodel();
			fetched = true;
		}

		this.getParts().putAllParam(paramsmap);

		addDesignablePanelParam(dp);
	}

	/**
	 * Returns early when there is no panel, so table prints without a query form get no QUERYCOND_
	 * parameters.
	 */
	private void addDesignablePanelParam(DesignablePanel dp) {
		if (dp == null) {
			return;
		}

		// copyStruct yields an empty model with the same columns, so the single record appended
		// below is row 0.
		DBTableModel dm = dp.getDbmodel().copyStruct();
		// The form-to-model step runs before the current row is copied, so the copy reflects its
		// result.
		dp.form2dbmodel();
		dm.appendRecord(dp.getDbmodel().getRecordThunk(dp.getDbmodelrow()));

		String value;
		for (DBColumnDisplayInfo info : dm.getDisplaycolumninfos()) {
			value = dm.getItemValueWithformat(0, info.getColname());
			// Checkbox "1" becomes 是 and any other value 否; combobox values are mapped through
			// getComboboxValue; other types keep the formatted text. Example: flag = "1" puts 是
			// under QUERYCOND_FLAG.
			if (info.getEditcomptype().equals("checkbox")) {
				if (value.equals("1")) {
					value = "是";
				} else {
					value = "否";
				}
			}
			else if(info.getEditcomptype().equals("combobox")){
				value= info.getComboboxValue(value);
			}
			this.getParts().putParam(
					"QUERYCOND_" + info.getColname().toUpperCase(),
					value);
		}
	}

	/**
	 * Card variant: fulldbmodel is rebuilt as a fresh one-row model on every call, whether or not
	 * a stored plan was read, and fetched ends true either way.
	 */
	public void update(String filename, String title, DesignablePanel dp,
			HashMap<String, String> paramsmap, boolean dmflag) throws Exception {
		if (!read(filename)) {
			fetched = true;
			createplanfile(title, dp);
		}
		if (dmflag) {
			fetched = true;
		}
		this.getParts().putAllParam(paramsmap);
		fulldbmodel = createFulldatamodel();
		fulldbmodel.appendRow();
		addDesignablePanelParam(dp);
		fetched = true;
	}

	/**
	 * 生成表格打印方案
	 */
	private void createplanfile(String title, CTable table, DesignablePanel dp) {
		plantype = "表格打印";
		PrintPlanHelper.create(title, table, dp, this);
	}

	private void createplanfile(String title, CFreezecolTable table,
			DesignablePanel dp) {
		plantype = "表格打印";
		PrintPlanHelper.create(title, table, dp, this);
	}

	private void createplanfile(String title, DesignablePanel dp) {
		plantype = "卡片打印";
		PrintPlanHelper.create(title, dp, this);
	}

	/**
	 * Returns true only when the download produced a file.
	 */
	private boolean read(String filename) throws Exception {
		this.planname = filename;
		File planfile = getPlanfile(filename);
		if (planfile != null) {
			read(planfile);
			return true;
		}
		return false;
	}

	/**
	 * The parent directory is created first. Any download exception is logged at debug level and
	 * yields null, which callers treat as "no stored plan".
	 */
	private File getPlanfile(String filename) {
		File file = new File("classes/打印方案/" + filename + ".printplan");
		file.getParentFile().mkdirs();
		File planfile = null;
		try {
			planfile = downloadPrintplan(file);
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}
		return planfile;
	}
}
