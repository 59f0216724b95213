/*
 * Builds a calculator keypad with a read-only display and passes every button click and key press
 * to the CalcEditor for the actual arithmetic. Operator and command inputs go through doAcitonCalc
 * as action strings, and digits and other characters go through onInput as single chars. Each path
 * reads the display text, hands it to the editor, and writes the returned string back. The display
 * is never typed into directly, so its text only changes through the editor's results.
 */
package com.callebex.tfn.calculator;

import com.callebex.ide.designpanel.DesignablePanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * 计算面板
 */
public class CalculatePanel extends DesignablePanel implements ActionListener, KeyListener {
	private static final long serialVersionUID = 1L;
	/**
	 * The single display, read and overwritten by both doAcitonCalc and onInput; it starts at "0"
	 * once initCalcComponent has run.
	 */
	JTextField       calcFiled       = new JTextField();
	/**
	 * All calculation and input logic is delegated to this editor, so it must be non-null before
	 * any button or key event arrives.
	 */
	CalcEditor       editor = null;

	/**
	 * Only stores the editor; no child components exist until initCalcComponent is called.
	 */
	public CalculatePanel(CalcEditor editor) {
		super("CalculatePanel");
		this.editor = editor;
	}

	/**
	 * Adds the display and then 23 buttons in this order: Backspace, CE, C, 7, 8, 9, /, sqrt, 4,
	 * 5, 6, *, %, 1, 2, 3, -, 1/x, 0, +/-, ., + and =. Each gets a component name, and every
	 * button registers this panel for both clicks and keys.
	 */
	public void initCalcComponent() {
		calcFiled.setHorizontalAlignment(SwingConstants.RIGHT);
		// Not editable, so typed characters never reach the text directly; keyPressed routes them
		// through the editor instead.
		calcFiled.setEditable(false);
		calcFiled.setText("0");
		calcFiled.setName("field");
		calcFiled.setBackground(new Color(248, 248, 255));
		// The display keeps keyboard focus because no button can take it, so this listener
		// receives most key presses.
		calcFiled.addKeyListener(this);
		calcFiled.setFont(new java.awt.Font("宋体", Font.BOLD, 18));
		this.add(calcFiled);

		// Buttons also get the key listener, so keys still work if a button somehow holds focus.
		JButton button = new JButton();
		button.setName("backspace");
		button.setText("Backspace");
		button.addKeyListener(this);
		button.addActionListener(this);
		// Keeps focus on the display after a click, so the keyboard keeps working without
		// re-clicking the field.
		button.setFocusable(false);
		button.setForeground(Color.RED);
		this.add(button);

		button = new JButton();
		button.setName("ce");
		button.setText("CE");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		button.setForeground(Color.RED);
		this.add(button);

		button = new JButton();
		button.setName("c");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setText("C");
		button.setFocusable(false);
		button.setForeground(Color.RED);
		this.add(button);

		button = new JButton();
		button.setName("b7");
		button.setText("7");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("b8");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setText("8");
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("b9");
		button.setText("9");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("div");
		button.setText("/");
		button.setForeground(java.awt.Color.RED);
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("sqrt");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setText("sqrt");
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("b4");
		button.setText("4");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("b5");
		button.setText("5");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("b6");
		button.setText("6");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("mul");
		button.setText("*");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		button.setForeground(java.awt.Color.RED);
		this.add(button);

		button = new JButton();
		button.setName("persent");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setText("%");
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("b1");
		button.setText("1");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("b2");
		button.setText("2");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("b3");
		button.setText("3");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("sub");
		button.setText("-");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		button.setForeground(java.awt.Color.RED);
		this.add(button);

		// Actions are chosen by the button text "1/x", not by this component name.
		button = new JButton();
		button.setName("decimal");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setText("1/x");
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("b0");
		button.setText("0");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("negative");
		button.setText("+/-");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("dot");
		button.setText(".");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		this.add(button);

		button = new JButton();
		button.setName("add");
		button.setText("+");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		button.setForeground(java.awt.Color.RED);
		this.add(button);

		button = new JButton();
		button.setName("eq");
		button.setText("=");
		button.addKeyListener(this);
		button.addActionListener(this);
		button.setFocusable(false);
		button.setForeground(java.awt.Color.RED);
		this.add(button);

	}

	/**
	 * 键盘事件处理
	 */
	public void keyTyped(KeyEvent e) {

	}

	/**
	 * Handles keys on press rather than on typing. Only the keypad operators, Enter and Backspace
	 * map to actions; keyTyped and keyReleased do nothing.
	 */
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		char keyChar = e.getKeyChar();

		// VK_ADD and its siblings are the numeric keypad codes. A main-keyboard '+' falls through
		// to onInput as its char.
		if (keyCode == KeyEvent.VK_ADD) {
			doAcitonCalc("+");
		} else if (keyCode == KeyEvent.VK_SUBTRACT) {
			doAcitonCalc("-");
		} else if (keyCode == KeyEvent.VK_DIVIDE) {
			doAcitonCalc("/");
		} else if (keyCode == KeyEvent.VK_MULTIPLY) {
			doAcitonCalc("*");
		} else if (keyCode == KeyEvent.VK_ENTER) {
			// Enter acts like the "=" button.
			doAcitonCalc("=");
		} else if (keyCode == KeyEvent.VK_BACK_SPACE) {
			// "back" is the same token the Backspace button sends, so both paths behave alike.
			doAcitonCalc("back");
		} else {
			// Every other key, including digits, '.', letters and control keys, is passed to the
			// editor as its key char, and the editor decides what to accept.
			onInput(keyChar);
		}
	}

	public void keyReleased(KeyEvent e) {

	}

	/**
	 * 按钮提交事件处理
	 */
	public void actionPerformed(ActionEvent event) {
		// The cast holds because this listener is only registered on JButtons in
		// initCalcComponent.
		JButton button = (JButton) event.getSource();
		// Dispatch uses the visible text, so changing a button's label changes which action it
		// triggers.
		String sourceText = button.getText();

		if (sourceText.equals("+")) {
			doAcitonCalc(sourceText);
		} else if (sourceText.equals("-")) {
			doAcitonCalc(sourceText);
		} else if (sourceText.equals("*")) {
			doAcitonCalc(sourceText);
		} else if (sourceText.equals("/")) {
			doAcitonCalc(sourceText);
		} else if (sourceText.equals("=")) {
			doAcitonCalc(sourceText);
		} else if (sourceText.equals("C")) {
			doAcitonCalc(sourceText);
		} else if (sourceText.equals("CE")) {
			doAcitonCalc(sourceText);
		} else if (sourceText.equals("1/x")) {
			doAcitonCalc(sourceText);
		} else if (sourceText.equals("sqrt")) {
			doAcitonCalc(sourceText);
		} else if (sourceText.equals("Backspace")) {
			// The label "Backspace" is translated to the shared "back" token; every other command
			// label is passed on unchanged.
			doAcitonCalc("back");
		} else if (sourceText.equals("%")) {
			doAcitonCalc(sourceText);
		} else if (sourceText.equals("+/-")) {
			doAcitonCalc(sourceText);
		} else {
			// Only digit buttons and "." reach here, so the first char is the whole input; for
			// example, "7" gives '7'.
			char inputChar = sourceText.charAt(0);
			onInput(inputChar);
		}
	}

	/**
	 * 执行计算
	 * 
	 * @param action
	 */
	private void doAcitonCalc(String action) {
		// Passes the current display text together with the action; whatever string the editor
		// returns becomes the new display.
		String text = calcFiled.getText();
		text = editor.onCalc(text, action);
		calcFiled.setText(text);
	}

	/**
	 * 输入数字或小数点
	 * 
	 * @param inputChar
	 */
	private void onInput(char inputChar) {
		// Same round trip as doAcitonCalc, but for a single input character through
		// editor.doInput.
		String text = calcFiled.getText();
		text = editor.doInput(text, inputChar);
		calcFiled.setText(text);
	}
}
