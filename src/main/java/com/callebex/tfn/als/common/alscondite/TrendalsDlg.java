/*
 * Builds the condition dialog for trend analysis on a single-row model. Its fields are a period
 * kind selector alssel (1, 2 or 3), a start period (alsyear, alsquarter, alsmonth), a base period
 * (the fields ending in 2), an end period (the fields ending in 3) and a trendtype option. Each
 * edit goes through onValueChanged, which copies the form into the model. It then lets
 * onAlsselChanged or onTrendtypeChanged switch which period fields are editable, and copies the
 * model back to the form.
 */
package com.callebex.tfn.als.common.alscondite;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class TrendalsDlg extends AlsconditeDlg {

	private static final long serialVersionUID = 1L;

	public TrendalsDlg(String monthcnt, String anaflag,
			DBTableModel conditedbmodel) {
		super(monthcnt, anaflag, conditedbmodel);
	}

	protected String getPaneName() {
		return "alstrendlaspane";
	}

	/**
	 * Fills the end period from the superclass's getAlsyear, getAlsquarter and getAlsmonth, then
	 * locks the end quarter and the whole base period. The base period starts locked because
	 * trendtype starts at 1, and onTrendtypeChanged unlocks it only for value 2. All of this
	 * happens before super.onInit() runs.
	 */
	protected void onInit() {
		this.pane.getDbmodel().setItemValue(0, "alsyear3", getAlsyear());
		this.pane.getDbmodel().setItemValue(0, "alsquarter3", getAlsquarter());
		this.pane.getDbmodel().setItemValue(0, "alsmonth3", getAlsmonth());

		this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter3").setReadonly(true);
		this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(true);
		this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2")
				.setReadonly(true);
		this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(true);

		this.pane.getDbmodel().setItemValue(0, "trendtype", "1");
		super.onInit();
	}

	/**
	 * Sets which start and end fields are editable for the chosen period kind. Kind 1 leaves year
	 * and month editable with quarter locked, kind 2 leaves year and quarter editable with month
	 * locked, and kind 3 leaves only year editable. Any other value changes no flags. For example,
	 * alsmode 2 unlocks alsquarter and alsquarter3 and locks alsmonth and alsmonth3.
	 */
	protected void onAlsselChanged(String alsmode) {
		if (alsmode.equals("1")) {
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear").setReadonly(false);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter").setReadonly(true);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth").setReadonly(false);

			this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear3").setReadonly(false);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter3").setReadonly(
					true);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth3").setReadonly(false);
		} else if (alsmode.equals("2")) {
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear").setReadonly(false);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter").setReadonly(false);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth").setReadonly(true);

			this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear3").setReadonly(false);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter3").setReadonly(
					false);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth3").setReadonly(true);
		} else if (alsmode.equals("3")) {
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear").setReadonly(false);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter").setReadonly(true);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth").setReadonly(true);

			this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear3").setReadonly(false);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter3").setReadonly(
					true);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth3").setReadonly(true);
		}

		// The base period follows the same pattern only while trendtype is 2. For other trend
		// types its fields keep the locks they already have, which onInit and onTrendtypeChanged
		// set to all read-only.
		String trendtype = this.pane.getDbmodel().getItemValue(0,
				"trendtype");
		if (trendtype.equals("2")) {
			if (alsmode.equals("1")) {
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(
						false);
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2")
						.setReadonly(true);
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(
						false);
			} else if (alsmode.equals("2")) {
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(
						false);
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2")
						.setReadonly(false);
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(
						true);
			} else if (alsmode.equals("3")) {
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(
						false);
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2")
						.setReadonly(true);
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(
						true);
			}
		}
	}

	/**
	 * Builds the condition columns. The quarter combos list 1 to 4 and the month combos list 1 to
	 * 12, and each item uses the same number as both value and label.
	 */
	protected DBTableModel getCondieDBModel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("alssel", "number",
				"期间类别");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "期");
		col.addComboxBoxItem("2", "季");
		col.addComboxBoxItem("3", "年");
		cols.add(col);
		col = new DBColumnDisplayInfo("alsyear", "number", "年");
		cols.add(col);
		col = new DBColumnDisplayInfo("alsyear2", "number", "年");
		cols.add(col);
		col = new DBColumnDisplayInfo("alsyear3", "number", "至");
		cols.add(col);
		// cnt is reused: it is 4 for the three quarter columns, then set to 12 for the three month
		// columns.
		int cnt = 4;
		col = new DBColumnDisplayInfo("alsquarter", "number", "季");
		col.setEditcomptype("combobox");
		for (int i = 1; i <= cnt; i++)
			col.addComboxBoxItem(i + "", i + "");
		cols.add(col);
		col = new DBColumnDisplayInfo("alsquarter2", "number", "季");
		col.setEditcomptype("combobox");
		for (int i = 1; i <= cnt; i++)
			col.addComboxBoxItem(i + "", i + "");
		cols.add(col);
		col = new DBColumnDisplayInfo("alsquarter3", "number", "至");
		col.setEditcomptype("combobox");
		for (int i = 1; i <= cnt; i++)
			col.addComboxBoxItem(i + "", i + "");
		cols.add(col);

		cnt = 12;
		col = new DBColumnDisplayInfo("alsmonth", "number", "期");
		col.setEditcomptype("combobox");
		for (int i = 1; i <= cnt; i++)
			col.addComboxBoxItem(i + "", i + "");
		cols.add(col);
		col = new DBColumnDisplayInfo("alsmonth2", "number", "期");
		col.setEditcomptype("combobox");
		for (int i = 1; i <= cnt; i++)
			col.addComboxBoxItem(i + "", i + "");
		cols.add(col);
		col = new DBColumnDisplayInfo("alsmonth3", "number", "至");
		col.setEditcomptype("combobox");
		for (int i = 1; i <= cnt; i++)
			col.addComboxBoxItem(i + "", i + "");
		cols.add(col);
		// Unlike alssel, this column's type is combobox rather than number. Its item values 1, 2
		// and 3 are what onInit, onAlsselChanged and onTrendtypeChanged compare against.
		col = new DBColumnDisplayInfo("trendtype", "combobox", "趋势选项");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "绝对数分析");
		col.addComboxBoxItem("2", "定基分析");
		col.addComboxBoxItem("3", "环比分析");
		cols.add(col);
		return new DBTableModel(cols);
	}

	/**
	 * Names all three month columns in one comma-separated string.
	 */
	protected String getMonthColumn() {
		return "alsmonth,alsmonth2,alsmonth3";
	}

	protected void onValueChanged(String colname, String value) {
		// Pulls the form's current values into the model first, so the handlers read what the user
		// sees. The dbmodel2form call at the end pushes lock changes and copied values back to the
		// form.
		this.pane.form2dbmodel();
		// a changed start period is copied into the matching end period
		if (colname.equals("alssel"))
			onAlsselChanged(value);
		else if (colname.equals("trendtype"))
			onTrendtypeChanged(value);
		else if (colname.equals("alsmonth"))
			this.pane.getDbmodel().setItemValue(0, "alsmonth3", value);
		else if (colname.equals("alsyear"))
			this.pane.getDbmodel().setItemValue(0, "alsyear3", value);
		else if (colname.equals("alsquarter")) {
			this.pane.getDbmodel().setItemValue(0, "alsquarter3", value);
		}
		this.pane.dbmodel2form();
	}

	/**
	 * For value 2, it re-syncs from the form and reads alssel. It unlocks the base year plus
	 * whichever of base month or quarter matches that kind, then copies the start period into the
	 * base period. For example, with alssel 1 and alsmonth 5, alsmonth2 becomes 5 and is editable
	 * while alsquarter2 is locked. Any other value locks all three base fields without syncing
	 * here; onValueChanged does the sync around this call.
	 */
	private void onTrendtypeChanged(String trendtype) {
		if (trendtype.equals("2")) {
			this.pane.form2dbmodel();
			String alssel = this.pane.getDbmodel().getItemValue(0, "alssel");
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear2")
					.setReadonly(false);
			if (alssel.equals("1")) {
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(
						false);
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2")
						.setReadonly(true);
			} else if (alssel.equals("2")) {
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(
						true);
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2")
						.setReadonly(false);
			} else if (alssel.equals("3")) {
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(
						true);
				this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2")
						.setReadonly(true);
			}
			// All three start values are copied, including the one whose base field is locked for
			// the current kind.
			this.pane.getDbmodel().setItemValue(0, "alsyear2",
					this.pane.getDbmodel().getItemValue(0, "alsyear"));
			this.pane.getDbmodel().setItemValue(0, "alsmonth2",
					this.pane.getDbmodel().getItemValue(0, "alsmonth"));
			this.pane.getDbmodel().setItemValue(0, "alsquarter2",
					this.pane.getDbmodel().getItemValue(0, "alsquarter"));
			this.pane.dbmodel2form();
		} else {
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsyear2").setReadonly(
					true);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsmonth2").setReadonly(
					true);
			this.pane.getDbmodel().getDBColumnDisplayInfo("alsquarter2").setReadonly(
					true);
		}
	}
}
