/*
 * Checks the helpers that compute and format money as decimal strings: straight-line depreciation,
 * taking tax out of an amount, screen formatting, rounding to a given scale, comparison with empty
 * strings counted as zero, sign and zero handling, and fixed-point pattern formatting. Each test
 * passes string amounts to a static helper and compares the string it returns. The asset helper
 * builds the one-row model that the depreciation method reads by column name.
 */
package com.callebex.np.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Vector;

import org.junit.Test;

import com.callebex.nfn.utils.Misc;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.base.tfnhelper.NotaxCostHelper;
import com.callebex.tfn.faserver.depre.DepreMethodNo1;
import com.callebex.tfn.faserver.depre.DepreResult;

public class DecimalHelperTest {

	/** Straight-line depreciation of a fixed asset: (12000-3000-0-600)/(60-24) a month. */
	@Test
	public void depreciatesAnAssetByTheMonth() throws Exception {
		// Worked: (12000 - 3000 - 0 - 600) / (60 - 24) = 8400 / 36 = 233.333…, which comes back as
		// 233.33.
		DBTableModel dm = asset("12000", "3000", "", "600", "60", "24");
		DepreResult r = new DepreMethodNo1().onDepre(null, dm, 0);
		assertEquals("233.33", r.getDepremoney());
		// When 60 of 60 estimated months have passed, nothing is left to spread, and the method
		// returns null instead of a result.
		assertNull(new DepreMethodNo1().onDepre(null, asset("12000", "3000", "", "600", "60", "60"), 0));
	}

	/** Money without tax, as purchases and sales cost it: 113 at 13% is 100.00. */
	@Test
	public void takesTheTaxOutOfAnAmount() {
		assertEquals("100.00", NotaxCostHelper.getNotaxtmoney("113", "0.13"));
	}

	/** Amounts shown on screens: two decimals, trailing zeros dropped. */
	@Test
	public void formatsMoneyForTheScreen() {
		assertEquals("1234.5", Misc.formatMoney("1234.5"));
		assertEquals("12", Misc.formatMoney("12.004"));
		assertEquals("0", Misc.formatMoney(""));
	}

	@Test
	public void roundsHalfUpAwayFromZero() {
		// A half at the last kept place rounds away from zero for both signs, so 0.005 gives 0.01
		// and 0 - 0.005 gives -0.01.
		assertEquals("0.01", DecimalHelper.add("0.005", "0", 2));
		assertEquals("-0.01", DecimalHelper.sub("0", "0.005", 2));
		// The scale pads as well as rounds: 15.38 / 4 = 3.845 comes back with ten decimals, and
		// 1.234 * 2 = 2.468 rounds up to 2.47.
		assertEquals("3.8450000000", DecimalHelper.divide("15.38", "4", 10));
		assertEquals("0.33", DecimalHelper.divide("1", "3", 2));
		assertEquals("2.47", DecimalHelper.multi("1.234", "2", 2));
	}

	@Test
	public void comparesByValueWithEmptyAsZero() {
		// Values are compared by number, not by scale, so 1.50 equals 1.5. An empty string
		// compares as zero, and the result is -1, 0 or 1.
		assertEquals(0, DecimalHelper.comparaDecimal("1.50", "1.5"));
		assertEquals(0, DecimalHelper.comparaDecimal("", "0.00"));
		assertEquals(-1, DecimalHelper.comparaDecimal("-0.01", ""));
		assertEquals(1, DecimalHelper.comparaDecimal("10", "9.99"));
		assertEquals(new BigDecimal("0"), DecimalHelper.toDec(null));
	}

	@Test
	public void dividingByZeroFails() {
		try {
			DecimalHelper.divide("1", "0.00", 2);
			fail();
		} catch (ArithmeticException e) {
		}
	}

	@Test
	public void signsAndZeros() {
		assertEquals("12345.6789", DecimalHelper.toNego("-12345.6789"));
		assertEquals("-5", DecimalHelper.toNego("5"));
		// Only zeros after the point are dropped, so 1200.00 keeps the zeros of its whole part.
		assertEquals("12.5", DecimalHelper.trimZero("12.500"));
		assertEquals("1200", DecimalHelper.trimZero("1200.00"));
		assertEquals("", DecimalHelper.removeZero("0.00"));
		assertEquals("5.10", DecimalHelper.removeZero("5.10"));
	}

	/** Analysis ratios are formatted with a fixed point whatever the machine's language. */
	@Test
	public void formatsWithAFixedPoint() {
		// 1234.565 rounds half up to 1234.57 and is grouped with a comma, while the decimal point
		// stays a point. The exact double 0.125 likewise gives 0.13.
		assertEquals("1,234.57", DecimalFormatHelper.create("#,##0.00").format(new BigDecimal("1234.565")));
		assertEquals("0.13", DecimalFormatHelper.create("0.00").format(0.125));
	}

	/**
	 * The six number columns are filled in the order of the names array, so each argument must
	 * match the column at the same position.
	 */
	static DBTableModel asset(String original, String already, String todec, String estimatevalue,
			String estimatemonth, String monthcount) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		String[] names = { "originalvalue", "alreadyvalue", "todec", "estimatevalue", "estimatemonth", "monthcount" };
		for (String n : names)
			cols.add(new DBColumnDisplayInfo(n, "number"));
		DBTableModel dm = new DBTableModel(cols);
		dm.appendRow();
		String[] values = { original, already, todec, estimatevalue, estimatemonth, monthcount };
		for (int i = 0; i < names.length; i++)
			dm.setItemValue(0, names[i], values[i]);
		return dm;
	}
}
