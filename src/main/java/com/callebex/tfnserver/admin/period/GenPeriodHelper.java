package com.callebex.tfnserver.admin.period;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.CalendarHelper;

import java.util.Calendar;
import java.util.Vector;

/**
 * Makes the accounting years (t_sys_period_grp) and their periods (t_sys_period) of an account set as new rows,
 * to be saved with SqlExecHelper.doSave. A year has count periods (12, or 13 with the adjustment period); in a
 * natural year (iscommonperiod 1) the periods are the calendar months, else each starts on the given day of
 * its month and the last ends on December 31.
 */
public class GenPeriodHelper {
	/** yearcount accounting years from year on (masterid drawn from t_sys_period_grp_seq when saved), 12 periods each. */
	public static DBTableModel genPeriodYearDbmodel(int year, int yearcount, String iscommonperiod, String accountsetid) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("masterid", "number");
		col.setIspk(true);
		col.setSeqname("t_sys_period_grp_seq");
		cols.add(col);
		cols.add(new DBColumnDisplayInfo("accountsetid", "number"));
		cols.add(new DBColumnDisplayInfo("accyear", "number"));
		cols.add(new DBColumnDisplayInfo("monthcnt", "number"));
		DBTableModel dm = new DBTableModel(cols);
		for (int i = 0; i < yearcount; i++) {
			dm.appendRow();
			dm.setItemValue(i, "accountsetid", accountsetid);
			dm.setItemValue(i, "accyear", String.valueOf(year + i));
			dm.setItemValue(i, "monthcnt", "12");
		}
		return dm;
	}

	/** The count periods of the year, the first starting on day (1 in a natural year), under masterid. */
	public static DBTableModel genPeriodDbmodel(int year, int day, String iscommonperiod, int count, String masterid,
			String accountsetid) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		String[] names = { "masterid", "accountsetid", "accyear", "accmonth", "logicmm" };
		for (String name : names) {
			cols.add(new DBColumnDisplayInfo(name, "number"));
		}
		cols.add(new DBColumnDisplayInfo("begindate", "date"));
		cols.add(new DBColumnDisplayInfo("enddate", "date"));
		DBTableModel dm = new DBTableModel(cols);
		if ("1".equals(iscommonperiod)) {
			day = 1;
		}
		Calendar ytdcalendar = CalendarHelper.getEndCalendar(CalendarHelper.getCalendar(year, 1, 1));
		Calendar calendar = CalendarHelper.getCalendar(year, 1, day);
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				if (count == 13 && i == 12) {
					calendar = CalendarHelper.get13EndCalendar(calendar, day);
				} else {
					calendar = CalendarHelper.getMonthCalendar(calendar, day);
				}
				if (calendar.compareTo(ytdcalendar) > 0) {
					calendar = CalendarHelper.getBalanceCalendar(ytdcalendar, 0 - (count - i - 1));
				}
				dm.setItemValue(i - 1, "enddate",
						CalendarHelper.calendar2Stringdate(CalendarHelper.getLastendCalendar(calendar)));
			}
			dm.appendRow();
			dm.setItemValue(i, "masterid", masterid);
			dm.setItemValue(i, "accountsetid", accountsetid);
			dm.setItemValue(i, "accyear", String.valueOf(year));
			dm.setItemValue(i, "accmonth", String.valueOf(i + 1));
			dm.setItemValue(i, "logicmm", String.valueOf(year * 100 + i + 1));
			dm.setItemValue(i, "begindate", CalendarHelper.calendar2Stringdate(calendar));
		}
		if (count > 0) {
			dm.setItemValue(count - 1, "enddate", CalendarHelper.calendar2Stringdate(ytdcalendar));
		}
		return dm;
	}
}
