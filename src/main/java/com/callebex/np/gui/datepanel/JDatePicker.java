/*
 * Keeps the date as a yyyy-MM-dd string apart from the typed text. Typed text is checked and
 * normalised when Enter is pressed, the field loses the focus or getValue is read; a day picked in
 * the calendar goes straight to changeValue. Listeners are told only when the normalised value
 * differs from the stored one.
 */
package com.callebex.np.gui.datepanel;

import com.callebex.np.gui.control.ValueChangeListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * 日期选择: a text field for yyyy-MM-dd and a button that opens a month calendar. Each change of the
 * date is told to the value listeners.
 */
public class JDatePicker extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTextField textfield = new JTextField(10);
	private JButton button = new JButton("...");
	/**
	 * The last accepted date, "" for none; the text field may hold unconfirmed text that differs
	 * from it.
	 */
	private String value = "";
	private Vector<ValueChangeListener> valuelisteners = new Vector<ValueChangeListener>();

	public JDatePicker() {
		super(new BorderLayout());
		add(textfield, BorderLayout.CENTER);
		button.setMargin(new Insets(0, 2, 0, 2));
		button.setFocusable(false);
		add(button, BorderLayout.EAST);
		textfield.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commitText();
			}
		});
		textfield.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				commitText();
			}
		});
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showCalendar();
			}
		});
	}

	/**
	 * A new format on each call, with lenient parsing off so an impossible day such as 30 in
	 * February is rejected instead of rolled into the next month.
	 */
	static SimpleDateFormat dateformat() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		return f;
	}

	/**
	 * The date as yyyy-MM-dd, "" when none; a date typed and not yet confirmed counts.
	 */
	public String getValue() {
		if (!textfield.getText().trim().equals(value)) {
			commitText();
		}
		return value;
	}

	/**
	 * Takes yyyy-MM-dd[ HH:mm:ss]; the time is dropped.
	 */
	public void setValue(String v) {
		v = v == null ? "" : v.trim();
		// Only the first ten characters are kept, so "yyyy-MM-dd HH:mm:ss" loses its time; the
		// text is not checked here and no listener is told.
		if (v.length() > 10) {
			v = v.substring(0, 10);
		}
		value = v;
		textfield.setText(v);
	}

	public JTextField getTextfield() {
		return textfield;
	}

	public void requestFocus() {
		textfield.requestFocus();
	}

	public boolean requestFocusInWindow() {
		return textfield.requestFocusInWindow();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textfield.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public void addValueChangeListener(ValueChangeListener l) {
		valuelisteners.add(l);
	}

	void commitText() {
		String t = textfield.getText().trim();
		// Empty text clears the date. Other text is parsed and formatted again, so a month or day
		// typed with one digit is shown with two; text that does not parse is undone by restoring
		// the stored value, and no listener is told.
		if (t.length() > 0) {
			try {
				t = dateformat().format(dateformat().parse(t));
			} catch (ParseException e) {
				textfield.setText(value);
				return;
			}
		}
		changeValue(t);
	}

	void changeValue(String v) {
		textfield.setText(v);
		// The text is set before the comparison, so an unchanged value still has its normalised
		// form shown.
		if (v.equals(value)) {
			return;
		}
		value = v;
		for (int i = 0; i < valuelisteners.size(); i++) {
			valuelisteners.get(i).valueChanged(this, v);
		}
	}

	void showCalendar() {
		final Calendar cal = Calendar.getInstance();
		// With no stored date the calendar opens on the current month; a stored value that fails
		// to parse falls back to now as well.
		if (value.length() > 0) {
			try {
				cal.setTime(dateformat().parse(value));
			} catch (ParseException e) {
				cal.setTime(new Date());
			}
		}
		final JPopupMenu popup = new JPopupMenu();
		final JPanel pane = new JPanel(new BorderLayout());
		fillMonth(popup, pane, cal);
		popup.add(pane);
		popup.show(this, 0, getHeight());
	}

	void fillMonth(final JPopupMenu popup, final JPanel pane, final Calendar cal) {
		// Rebuilds the whole popup for cal's month; the < and > buttons change the shared cal and
		// call this again.
		pane.removeAll();
		JPanel head = new JPanel(new BorderLayout());
		JButton prior = new JButton("<");
		JButton next = new JButton(">");
		head.add(prior, BorderLayout.WEST);
		head.add(new JLabel(new SimpleDateFormat("yyyy-MM").format(cal.getTime()), SwingConstants.CENTER),
				BorderLayout.CENTER);
		head.add(next, BorderLayout.EAST);
		prior.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cal.add(Calendar.MONTH, -1);
				fillMonth(popup, pane, cal);
			}
		});
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cal.add(Calendar.MONTH, 1);
				fillMonth(popup, pane, cal);
			}
		});
		pane.add(head, BorderLayout.NORTH);
		JPanel days = new JPanel(new GridLayout(0, 7));
		String[] weekdays = { "日", "一", "二", "三", "四", "五", "六" };
		for (String w : weekdays) {
			days.add(new JLabel(w, SwingConstants.CENTER));
		}
		Calendar first = (Calendar) cal.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, matching the header that starts on Sunday, so a
		// month beginning on a Tuesday (3) gets two empty cells first.
		for (int i = 1; i < first.get(Calendar.DAY_OF_WEEK); i++) {
			days.add(new JLabel());
		}
		int max = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= max; d++) {
			// Each button keeps its own copy of its day, since cal changes when the month buttons
			// are used.
			final Calendar day = (Calendar) first.clone();
			day.set(Calendar.DAY_OF_MONTH, d);
			JButton b = new JButton(String.valueOf(d));
			b.setMargin(new Insets(1, 1, 1, 1));
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					popup.setVisible(false);
					changeValue(dateformat().format(day.getTime()));
				}
			});
			days.add(b);
		}
		pane.add(days, BorderLayout.CENTER);
		pane.revalidate();
		popup.pack();
	}
}
