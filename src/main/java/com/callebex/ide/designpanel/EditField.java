package com.callebex.ide.designpanel;

import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One field of a form: the caption label on the left and the column's editor filling the rest. It
 * is named after the column.
 */
public class EditField extends JPanel implements LableIF {
	private static final long serialVersionUID = 1L;

	DBColumnDisplayInfo info;
	JLabel label;
	JComponent editcomp;

	public EditField(DBColumnDisplayInfo info) {
		this(info.getTitle(), info);
	}

	public EditField(String title, DBColumnDisplayInfo info) {
		super(new BorderLayout(4, 0));
		this.info = info;
		label = new CLabel(title);
		editcomp = info.getEditComponent();
		setName(info.getColname());
		add(label, BorderLayout.WEST);
		add(editcomp, BorderLayout.CENTER);
	}

	public JLabel getLabel() {
		return label;
	}

	/** The column's editor, the one the field shows (setEditcomptype puts a new one in its place). */
	public JComponent getEditcomp() {
		return info.getEditComponent();
	}

	/** The field's (one) editor, as getEditcomp. */
	public JComponent getComp1() {
		return getEditcomp();
	}
}
