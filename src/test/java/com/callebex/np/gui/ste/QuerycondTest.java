/*
 * Builds a look-up's condition form from three columns and checks the where clause that
 * getHovWheres makes from the typed values. No typed values give an empty string, and clearControl
 * returns the form to that state.
 */
package com.callebex.np.gui.ste;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.callebex.np.gui.control.DBColumnDisplayInfo;

public class QuerycondTest {

	/** A help look-up's condition form: the typed values become the where of its query. */
	@Test
	public void turnsTheTypedValuesIntoAWhere() {
		Querycond cond = new Querycond();
		DBColumnDisplayInfo code = new DBColumnDisplayInfo("controlcode", "varchar", "编码");
		code.setUppercase(true);
		cond.add(new Querycondline(cond, code));
		DBColumnDisplayInfo name = new DBColumnDisplayInfo("controlname", "varchar", "名称");
		name.setIsAllmatch(true);
		cond.add(new Querycondline(cond, name));
		DBColumnDisplayInfo id = new DBColumnDisplayInfo("goodsid", "number", "货品");
		cond.add(new Querycondline(cond, id));

		assertEquals("", cond.getHovWheres());
		cond.get(0).setValue("ab");
		cond.get(1).setValue("O'Neil");
		cond.get(2).setValue("5");
		// The uppercase column becomes a prefix match on upper(column), the all-match column
		// becomes a contains match with the quote doubled, and the number column becomes an
		// unquoted equality, all joined with "and".
		assertEquals("upper(controlcode) like 'AB%' and controlname like '%O''Neil%' and goodsid=5",
				cond.getHovWheres());
		// Escaping happens only in the clause: the line still returns the value as typed.
		assertEquals("O'Neil", cond.get(1).getValue());

		cond.clearControl();
		assertEquals("", cond.getHovWheres());
	}
}
