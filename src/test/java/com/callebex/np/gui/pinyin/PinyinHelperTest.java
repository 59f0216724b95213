package com.callebex.np.gui.pinyin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinHelperTest {

	/** Mnemonic codes are the initials of a name's pinyin; other characters stay. */
	@Test
	public void givesThePinyinInitials() {
		assertEquals("xj", PinyinHelper.tranFirstpinyin("现金"));
		assertEquals("yhck", PinyinHelper.tranFirstpinyin("银行存款"));
		assertEquals("xzfy", PinyinHelper.tranFirstpinyin("行政费用"));
		assertEquals("a1-zc", PinyinHelper.tranFirstpinyin("a1-资产"));
		assertEquals("", PinyinHelper.tranFirstpinyin(""));
	}
}
