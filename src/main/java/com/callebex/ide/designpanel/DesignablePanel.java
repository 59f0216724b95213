package com.callebex.ide.designpanel;

import com.callebex.np.gui.control.CCheckBox;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.ValueChangeListener;
import com.callebex.np.gui.datepanel.JDatePicker;
import com.callebex.np.gui.ste.Hovdefine;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * A form on one row of a DBTableModel: a label and an editor for each display column, each placed
 * at the rectangle its layout file gives (comps/paneform/&lt;name&gt;.form under the working
 * directory or on the class path, or wherever the IDesignablepaneSave handler reads it from). A
 * component the layout does not name is placed after the others, row by row.
 * <p>
 * Every component added is known by its name (a label without a name by its text) through
 * getCompinfo. Subclasses give the model in createDbmodel and build the fields with initFromDbmodel
 * (label and editor apart) or initFromDbmodelNew (one EditField a column). When the user changes a
 * field, the change listeners are told; the model takes the values at form2dbmodel.
 */
public class DesignablePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	static final int LEFT = 10;
	static final int TOP = 10;
	static final int HGAP = 10;
	static final int VGAP = 6;
	static final int ROWHEIGHT = 22;
	static final int EDITWIDTH = 160;
	static final int AUTOWIDTH = 600;

	protected Category logger = Category.getInstance(DesignablePanel.class);
	protected String prefix;
	protected IDesignablepaneSave saver;
	protected DBTableModel dbmodel;
	protected int dbmodelrow = 0;

	private LinkedHashMap<String, Compinfo> compmap = new LinkedHashMap<String, Compinfo>();
	private Vector<DesignableformChanged> changelisteners = new Vector<DesignableformChanged>();
	private Dimension panelsize;
	private boolean scale = false;
	private Vector<String> fixes = new Vector<String>();
	/** The editors bound to their columns, by column name. */
	private LinkedHashMap<String, JComponent> editors = new LinkedHashMap<String, JComponent>();
	/** The values the user was last told of (or dbmodel2form showed), by column name. */
	private HashMap<String, String> lastvalues = new HashMap<String, String>();
	/** The model's value and the editor's value as dbmodel2form last showed them, by column name. */
	private HashMap<String, String[]> shown = new HashMap<String, String[]>();
	private boolean loading = false;
	/** Where the next component without a rectangle goes. */
	private int nextx = LEFT;
	private int nexty = TOP;
	private boolean afterlabel = false;

	public DesignablePanel(String prefix) {
		this(prefix, null);
	}

	public DesignablePanel(String prefix, IDesignablepaneSave saver) {
		this.prefix = prefix;
		this.saver = saver;
		setLayout(new DesignpanelLayout(prefix, this));
		load();
	}

	/**
	 * Reads the layout: through the handler, else from the panel's own file, else from the class
	 * path at the same path, as the program's jar ships it.
	 */
	protected void load() {
		if (saver == null || saver.beforeLoad(this, prefix) != -1) {
			if (!DpanestoreHelper.loadPanel(getFormfile(), this)) {
				InputStream in = DesignablePanel.class.getClassLoader().getResourceAsStream(
						"comps/paneform/" + prefix + ".form");
				if (in != null) {
					DpanestoreHelper.loadPanel(new InputStreamReader(in), this);
				}
			}
		}
		if (saver != null) {
			saver.afterLoad(this, prefix);
		}
	}

	/** Writes the layout: through the handler, else to the panel's own file. */
	public void savePanel() {
		if (saver == null || saver.beforeSave(this, prefix) != -1) {
			DpanestoreHelper.savePanel(getFormfile(), this);
		}
		if (saver != null) {
			saver.afterSave(this, prefix);
		}
	}

	protected File getFormfile() {
		return new File(new File("comps/paneform"), prefix + ".form");
	}

	/** The model of the form; subclasses give it. */
	protected DBTableModel createDbmodel() {
		return dbmodel;
	}

	public DBTableModel getDbmodel() {
		return dbmodel;
	}

	/** Builds the form from createDbmodel(): for each display column its label, then its editor. */
	public void initFromDbmodel() {
		dbmodel = createDbmodel();
		if (dbmodel.getRowCount() == 0) {
			dbmodel.appendRow();
		}
		for (DBColumnDisplayInfo col : dbmodel.getDisplaycolumninfos()) {
			JLabel label = col.getLabel();
			JComponent editcomp = col.getEditComponent();
			boolean known = getCompinfo(nameOf(editcomp)) != null;
			add(label);
			add(editcomp);
			if (!known) {
				hideColumn(col, label);
				hideColumn(col, editcomp);
			}
			if (col.isLinebreak()) {
				newline();
			}
		}
		dbmodel2form();
	}

	/** Builds the form from createDbmodel() with createFromDbmodelNew. */
	public void initFromDbmodelNew() {
		createFromDbmodelNew(createDbmodel());
		dbmodel2form();
	}

	/** One EditField for each display column of dm, which becomes the form's model. */
	public void createFromDbmodelNew(DBTableModel dm) {
		dbmodel = dm;
		if (dbmodel.getRowCount() == 0) {
			dbmodel.appendRow();
		}
		for (DBColumnDisplayInfo col : dbmodel.getDisplaycolumninfos()) {
			EditField field = new EditField(col);
			boolean known = getCompinfo(col.getColname()) != null;
			add(field);
			if (!known) {
				hideColumn(col, field);
			}
			addEnterkeyTraver(field.getEditcomp());
			if (col.isLinebreak()) {
				newline();
			}
		}
	}

	private void hideColumn(DBColumnDisplayInfo col, Component comp) {
		Compinfo info = getCompinfo(nameOf(comp));
		if (info != null && col.isHide()) {
			info.hidden = true;
		}
	}

	/** Shows row row of src in the form: the row is copied into the form's row. */
	public void bindDbmodel(DBTableModel src, int row) {
		dbmodel.bindDbmodel(src, row, dbmodelrow);
		dbmodel2form();
	}

	public void setDbmodelrow(int row) {
		dbmodelrow = row;
	}

	public int getDbmodelrow() {
		return dbmodelrow;
	}

	/** The columns of the model whose editors are on this form. */
	private Vector<DBColumnDisplayInfo> boundColumns() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		if (dbmodel == null) {
			return v;
		}
		for (DBColumnDisplayInfo col : dbmodel.getDisplaycolumninfos()) {
			JComponent editcomp = col.getEditComponent();
			if (editors.get(col.getColname()) == editcomp || SwingUtilities.isDescendingFrom(editcomp, this)) {
				bindEditor(col.getColname(), editcomp);
				v.add(col);
			}
		}
		return v;
	}

	/** Shows the form's row of the model in the editors. */
	public void dbmodel2form() {
		if (dbmodel == null || dbmodelrow < 0 || dbmodelrow >= dbmodel.getRowCount()) {
			return;
		}
		loading = true;
		try {
			for (DBColumnDisplayInfo col : boundColumns()) {
				String colname = col.getColname();
				String v = dbmodel.getItemValue(dbmodelrow, colname);
				col.setValue(v);
				lastvalues.put(colname, valueOf(col));
				shown.put(colname, new String[] { v, valueOf(col) });
			}
		} finally {
			loading = false;
		}
	}

	/**
	 * Writes the editors' values into the form's row of the model. A value the editor shows as
	 * dbmodel2form put it there stays as the model holds it (a date's time, a number's scale).
	 */
	public void form2dbmodel() {
		if (dbmodel == null || dbmodelrow < 0 || dbmodelrow >= dbmodel.getRowCount()) {
			return;
		}
		for (DBColumnDisplayInfo col : boundColumns()) {
			String colname = col.getColname();
			String v = valueOf(col);
			String cur = dbmodel.getItemValue(dbmodelrow, colname);
			String[] s = shown.get(colname);
			if (!v.equals(cur) && !(s != null && s[0].equals(cur) && s[1].equals(v))) {
				dbmodel.setItemValue(dbmodelrow, colname, v);
			}
		}
	}

	/** Ends the editing: tells the listeners of every field whose value has changed. */
	public void stopEdit() {
		for (DBColumnDisplayInfo col : boundColumns()) {
			fieldChanged(col.getColname());
		}
	}

	/** Locks (or unlocks) every editor of the form. */
	public void lock(boolean locked) {
		for (DBColumnDisplayInfo col : boundColumns()) {
			col.getEditComponent().setEnabled(!locked);
		}
	}

	public void addDesignableformChangeListener(DesignableformChanged l) {
		changelisteners.add(l);
	}

	public Vector<DesignableformChanged> getChangeListeners() {
		return changelisteners;
	}

	/** The extra where clause of the look-up of column colname; none by default. */
	public String getHovOtherWheres(String colname) {
		return "";
	}

	/** Enter in comp moves the focus to the next field. */
	public void addEnterkeyTraver(JComponent comp) {
		comp.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiersEx() == 0) {
					((Component) e.getSource()).transferFocus();
				}
			}
		});
	}

	void fieldChanged(String colname) {
		if (loading || dbmodel == null) {
			return;
		}
		DBColumnDisplayInfo col = dbmodel.getColumninfo(colname);
		if (col == null) {
			return;
		}
		String v = valueOf(col);
		String last = lastvalues.get(colname);
		if (last == null && dbmodelrow >= 0 && dbmodelrow < dbmodel.getRowCount()) {
			last = dbmodel.getItemValue(dbmodelrow, colname);
		}
		if (last == null) {
			last = "";
		}
		// an unchecked box stands for an empty value as well
		if (v.equals(last) || v.equals("0") && last.length() == 0 && col.getEditComponent() instanceof CCheckBox) {
			return;
		}
		lastvalues.put(colname, v);
		for (DesignableformChanged l : new Vector<DesignableformChanged>(changelisteners)) {
			l.valueChanged(colname, v);
		}
	}

	private static String valueOf(DBColumnDisplayInfo col) {
		String v = col.getValue();
		return v == null ? "" : v;
	}

	/** Listens to the editor of column colname for changes by the user. */
	private void bindEditor(final String colname, JComponent editcomp) {
		if (editors.get(colname) == editcomp) {
			return;
		}
		editors.put(colname, editcomp);
		DBColumnDisplayInfo col = dbmodel.getColumninfo(colname);
		if (col != null && col.isUsehov()) {
			installHov(col, editcomp);
		}
		ValueChangeListener vl = new ValueChangeListener() {
			public void valueChanged(JComponent comp, String newvalue) {
				fieldChanged(colname);
			}
		};
		if (editcomp instanceof CFormatTextField) {
			((CFormatTextField) editcomp).addValueChangeListener(vl);
			return;
		}
		if (editcomp instanceof JDatePicker) {
			((JDatePicker) editcomp).addValueChangeListener(vl);
			return;
		}
		editcomp.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				fieldChanged(colname);
			}
		});
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fieldChanged(colname);
			}
		};
		if (editcomp instanceof JTextField) {
			((JTextField) editcomp).addActionListener(al);
		} else if (editcomp instanceof JComboBox) {
			((JComboBox<?>) editcomp).addActionListener(al);
		} else if (editcomp instanceof AbstractButton) {
			((AbstractButton) editcomp).addActionListener(al);
		}
	}

	/** F12 and a double click in the editor open the column's look-up. */
	private void installHov(final DBColumnDisplayInfo col, JComponent editcomp) {
		editcomp.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0), "hov");
		editcomp.getActionMap().put("hov", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				showHov(col);
			}
		});
		editcomp.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					showHov(col);
				}
			}
		});
	}

	/**
	 * Shows the column's look-up, with getHovOtherWheres as its extra condition, and puts the
	 * chosen row's values into the form's row by the look-up's column pairs; the listeners are told
	 * of each value that changed.
	 */
	private void showHov(DBColumnDisplayInfo col) {
		Hovdefine hovdef = col.getHovdefine();
		if (hovdef == null || dbmodel == null) {
			return;
		}
		String colname = col.getColname();
		DBTableModel result;
		try {
			CHovBase hov = (CHovBase) Class.forName(hovdef.getHovclassname()).getDeclaredConstructor().newInstance();
			Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
			// the value the field shows of its row is no condition, a value typed there is
			String[] s = shown.get(colname);
			String value = s != null && s[1].equals(valueOf(col)) ? "" : valueOf(col);
			result = hov.showDialog(frame, hov.getDesc(), colname, value, getHovOtherWheres(colname));
		} catch (Exception e) {
			logger.error("hov " + hovdef.getHovclassname(), e);
			return;
		}
		if (result == null || result.getRowCount() == 0) {
			return;
		}
		// a value typed in the field and picked as it is has changed all the same
		HashMap<String, String> before = new HashMap<String, String>();
		for (String dbcol : hovdef.getColpairs().values()) {
			before.put(dbcol, dbmodel.getItemValue(dbmodelrow, dbcol));
		}
		form2dbmodel();
		Vector<String> changed = new Vector<String>();
		for (Map.Entry<String, String> pair : hovdef.getColpairs().entrySet()) {
			String newvalue = result.getItemValue(0, pair.getKey());
			String dbcol = pair.getValue();
			if (newvalue == null || newvalue.equals(before.get(dbcol)) && newvalue.equals(dbmodel.getItemValue(dbmodelrow, dbcol))) {
				continue;
			}
			dbmodel.setItemValue(dbmodelrow, dbcol, newvalue);
			changed.add(dbcol);
		}
		dbmodel2form();
		for (String dbcol : changed) {
			String v = dbmodel.getItemValue(dbmodelrow, dbcol);
			for (DesignableformChanged l : new Vector<DesignableformChanged>(changelisteners)) {
				l.valueChanged(dbcol, v);
			}
		}
	}

	// ------------------------------------------------------------------
	// Components and their layout
	// ------------------------------------------------------------------

	static String nameOf(Component comp) {
		String name = comp.getName();
		if (name == null && comp instanceof JLabel) {
			name = ((JLabel) comp).getText();
		}
		return name;
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		String name = nameOf(comp);
		if (name == null || name.length() == 0) {
			name = "comp" + getComponentCount();
		}
		Compinfo info = compmap.get(name);
		if (info != null && info.realcomp != null && info.realcomp != comp && info.realcomp.getParent() == this) {
			name = name + "_" + getComponentCount();
			info = null;
		}
		if (info == null) {
			info = new Compinfo(name);
			compmap.put(name, info);
		}
		info.realcomp = comp;
		if (info.rect == null) {
			info.rect = nextRect(comp);
		}
		if (dbmodel != null) {
			JComponent editcomp = comp instanceof EditField ? ((EditField) comp).getEditcomp() : null;
			String colname = editcomp != null ? comp.getName() : name;
			DBColumnDisplayInfo col = dbmodel.getColumninfo(colname);
			if (col != null) {
				if (editcomp == null && comp == col.getEditComponent()) {
					editcomp = (JComponent) comp;
				}
				if (editcomp != null) {
					bindEditor(col.getColname(), editcomp);
				}
			}
		}
	}

	/** The next free place, row by row; an editor keeps to the row of the label before it. */
	private Rectangle nextRect(Component comp) {
		Dimension pref = comp.getPreferredSize();
		int width = pref.width;
		if (!(comp instanceof JLabel) && !(comp instanceof AbstractButton)) {
			width = comp instanceof EditField ? pref.width + EDITWIDTH : EDITWIDTH;
		}
		int height = Math.max(ROWHEIGHT, pref.height);
		int rowwidth = panelsize != null ? panelsize.width : AUTOWIDTH;
		if (nextx > LEFT && nextx + width > rowwidth && !afterlabel) {
			newline();
		}
		Rectangle r = new Rectangle(nextx, nexty, width, height);
		afterlabel = comp instanceof JLabel;
		nextx += width + (afterlabel ? 4 : HGAP);
		return r;
	}

	private void newline() {
		afterlabel = false;
		if (nextx > LEFT) {
			nextx = LEFT;
			nexty += ROWHEIGHT + VGAP;
		}
	}

	public Compinfo getCompinfo(String compname) {
		return compname == null ? null : compmap.get(compname);
	}

	public Enumeration<Compinfo> getCompinfos() {
		return Collections.enumeration(new Vector<Compinfo>(compmap.values()));
	}

	/** The components the panel holds, by name. */
	public Map<String, Compinfo> getCompMap() {
		LinkedHashMap<String, Compinfo> map = new LinkedHashMap<String, Compinfo>();
		for (Compinfo info : compmap.values()) {
			if (info.realcomp != null) {
				map.put(info.compname, info);
			}
		}
		return map;
	}

	/** The design size: the layout file's, else what holds every shown component. */
	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		if (panelsize != null) {
			return new Dimension(panelsize);
		}
		int w = 0;
		int h = 0;
		for (Compinfo info : compmap.values()) {
			if (info.realcomp == null || info.hidden || info.rect == null) {
				continue;
			}
			w = Math.max(w, info.rect.x + info.rect.width);
			h = Math.max(h, info.rect.y + info.rect.height);
		}
		return new Dimension(w + LEFT, h + TOP);
	}

	public boolean isScale() {
		return scale;
	}

	public boolean isFix(String compname) {
		return fixes.contains(compname);
	}

	public Vector<String> getFixes() {
		return fixes;
	}

	// ------------------------------------------------------------------
	// The lines of the layout file (see DpanestoreHelper)
	// ------------------------------------------------------------------

	public void readPanelsize(String line) {
		String[] v = line.substring("<panelsize>".length()).split(",");
		panelsize = new Dimension(Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()));
	}

	public void readScale(String line) {
		scale = Boolean.parseBoolean(line.substring("<scale>".length()).trim());
	}

	public void readFix(String line) {
		fixes.clear();
		for (String name : line.substring("<fix>".length()).split(",")) {
			if (name.length() > 0) {
				fixes.add(name);
			}
		}
	}

	/**
	 * Reads a &lt;comp&gt; line: the component's name, rectangle and hidden flag. With createcomp, a
	 * name no component carries yet gets a label showing it.
	 */
	public void readCreateFromline(String line, boolean createcomp) {
		String s = line.substring("<comp>".length());
		String[] v = new String[5];
		int end = s.length();
		for (int i = 4; i >= 0; i--) {
			int p = s.lastIndexOf(',', end - 1);
			v[i] = s.substring(p + 1, end).trim();
			end = p;
		}
		String name = s.substring(0, end);
		Compinfo info = compmap.get(name);
		if (info == null) {
			info = new Compinfo(name);
			compmap.put(name, info);
		}
		info.rect = new Rectangle(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]),
				Integer.parseInt(v[3]));
		info.hidden = Boolean.parseBoolean(v[4]);
		if (createcomp && info.realcomp == null) {
			JLabel label = new JLabel(name);
			label.setName(name);
			add(label);
		}
	}
}
