package com.callebex.tfn.calculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The calculator's keys as CalculatePanel hands them to its editor, starting from the display "0". */
public class CalcEditorTest {

	/** A number typed and then "=" with no operator stays on the display. */
	@Test
	public void equalsWithoutAnOperatorKeepsTheNumber() {
		CalcEditor editor = new CalcEditor();
		String display = editor.doInput("0", '5');
		assertEquals("5", editor.onCalc(display, "="));
	}

	/** Backspace over the last digit leaves "0", which the next key can work on. */
	@Test
	public void backspaceOverTheLastDigitLeavesZero() {
		CalcEditor editor = new CalcEditor();
		String display = editor.doInput("0", '7');
		display = editor.onCalc(display, "back");
		assertEquals("0", display);
		assertEquals("0", editor.onCalc(display, "%"));
	}
}
