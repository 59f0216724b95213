package com.callebex.np.gui.control;

import com.callebex.np.communicate.RemotesqlHelper;
import com.callebex.np.gui.datepanel.JDatePicker;
import com.callebex.np.gui.editcomp.CTextfieldwithHelper;
import com.callebex.np.gui.editcomp.HelpPopup;
import com.callebex.np.gui.ste.Hovdefine;
import com.callebex.np.gui.util.RemoteSelectHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Category;

/**
 * 列定义：列名、类型(number/varchar/date)、标题，以及编辑、显示和存盘属性。
 * The editor is made lazily from these properties (createComp) and is not serialized, so a column
 * travels with its model between client and server.
 */
public class DBColumnDisplayInfo implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private String colname;
	private String coltype;
	private String title;
	private boolean linebreak = false;
	private String editcomptype = "";
	private boolean readonly = false;
	private boolean enable = true;
	private boolean hide = false;
	private boolean focusable = true;
	private boolean updateable = true;
	private boolean dbcolumn = true;
	private boolean ispk = false;
	private String seqname = "";
	private boolean uppercase = false;
	private boolean isallmatch = false;
	private String numberDisplayformat = "";
	private int numberscale = -1;
	private int tablecolumnwidth = 0;
	private boolean allowcolumnresize = true;
	private boolean calcsum = false;
	private boolean bottomLineBorder = false;
	private String ddlsql = "";
	private String ddlkeycol = "";
	private String ddltitlecol = "";
	private String systemddl = "";
	private String helptext = "";
	private boolean willpopuphelp = false;
	private boolean dlgshow = false;
	private DBTableModel cbdbmodel;
	private Hovdefine hovdefine;
	private transient HelpPopup helppopup;
	private transient CEditableTable.Hovhandle hovlistener;
	private transient CEditableTable hovcondif;

	private boolean ddlloaded = false;
	protected transient JComponent editorcomp;
	private transient JComponent editorcomp1;
	private transient CLabel label;

	public DBColumnDisplayInfo(String colname, String coltype) {
		this(colname, coltype, colname);
	}

	public DBColumnDisplayInfo(String colname, String coltype, String title) {
		this.colname = colname;
		this.coltype = coltype;
		this.title = title == null ? colname : title;
	}

	/**
	 * @param linebreak 表单中该字段后换行
	 */
	public DBColumnDisplayInfo(String colname, String coltype, String title, boolean linebreak) {
		this(colname, coltype, title);
		this.linebreak = linebreak;
	}

	public String getColname() {
		return colname;
	}

	/**
	 * number, varchar or date; any other type is handled as varchar.
	 */
	public String getColtype() {
		return coltype;
	}

	public boolean isNumber() {
		return "number".equals(coltype);
	}

	public boolean isDate() {
		return "date".equals(coltype);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		if (label != null) {
			label.setText(title);
		}
	}

	public boolean isLinebreak() {
		return linebreak;
	}

	/**
	 * combobox or checkbox; "" is a text field.
	 */
	public String getEditcomptype() {
		return editcomptype;
	}

	/**
	 * An editor already placed in a form is replaced there, at its place, by the new type's editor.
	 */
	public void setEditcomptype(String editcomptype) {
		this.editcomptype = editcomptype == null ? "" : editcomptype;
		JComponent old = editorcomp;
		editorcomp = null;
		java.awt.Container parent = old == null ? null : old.getParent();
		if (parent != null) {
			int index = java.util.Arrays.asList(parent.getComponents()).indexOf(old);
			parent.remove(old);
			parent.add(getEditComponent(), index);
			parent.revalidate();
			parent.repaint();
		}
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
		applyEditable();
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
		applyEditable();
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
		if (editorcomp != null) {
			editorcomp.setFocusable(focusable);
		}
	}

	/**
	 * false: the column is left out of UPDATE statements.
	 */
	public boolean isUpdateable() {
		return updateable;
	}

	public void setUpdateable(boolean updateable) {
		this.updateable = updateable;
	}

	/**
	 * false: not a column of the table the model is saved to.
	 */
	public boolean isDbcolumn() {
		return dbcolumn;
	}

	public void setDbcolumn(boolean dbcolumn) {
		this.dbcolumn = dbcolumn;
	}

	public boolean isIspk() {
		return ispk;
	}

	public void setIspk(boolean ispk) {
		this.ispk = ispk;
	}

	/**
	 * 主键序列名
	 */
	public String getSeqname() {
		return seqname;
	}

	public void setSeqname(String seqname) {
		this.seqname = seqname == null ? "" : seqname;
	}

	public boolean isUppercase() {
		return uppercase;
	}

	public void setUppercase(boolean uppercase) {
		this.uppercase = uppercase;
	}

	/**
	 * true: a query condition matches anywhere (%v%), else from the start (v%).
	 */
	public boolean isIsAllmatch() {
		return isallmatch;
	}

	public void setIsAllmatch(boolean isallmatch) {
		this.isallmatch = isallmatch;
	}

	public String getNumberDisplayformat() {
		return numberDisplayformat;
	}

	public void setNumberDisplayformat(String numberDisplayformat) {
		this.numberDisplayformat = numberDisplayformat == null ? "" : numberDisplayformat;
	}

	/**
	 * 小数位数, -1 when not set
	 */
	public int getNumberscale() {
		return numberscale;
	}

	public void setNumberscale(int numberscale) {
		this.numberscale = numberscale;
	}

	/**
	 * 列宽 in a grid, 0 when not set.
	 */
	public int getTablecolumnwidth() {
		return tablecolumnwidth;
	}

	public void setTablecolumnwidth(int tablecolumnwidth) {
		this.tablecolumnwidth = tablecolumnwidth;
	}

	public boolean isAllowcolumnresize() {
		return allowcolumnresize;
	}

	public void setAllowcolumnresize(boolean allowcolumnresize) {
		this.allowcolumnresize = allowcolumnresize;
	}

	/**
	 * 合计列
	 */
	public boolean isCalcsum() {
		return calcsum;
	}

	public void setCalcsum(boolean calcsum) {
		this.calcsum = calcsum;
	}

	public boolean isBottomLineBorder() {
		return bottomLineBorder;
	}

	public void setBottomLineBorder(boolean bottomLineBorder) {
		this.bottomLineBorder = bottomLineBorder;
	}

	/**
	 * 下拉项来自SQL: keycol gives the key, titlecol the title shown.
	 */
	public void setSqlDdl(String sql, String keycol, String titlecol) {
		this.ddlsql = sql == null ? "" : sql;
		this.ddlkeycol = keycol;
		this.ddltitlecol = titlecol;
		ddlloaded = false;
		if (editorcomp instanceof CComboBox) {
			getCbdbmodel();
		}
	}

	public String getDdlsql() {
		return ddlsql;
	}

	public String getDdlkeycol() {
		return ddlkeycol;
	}

	public String getDdltitlecol() {
		return ddltitlecol;
	}

	/**
	 * 下拉项来自系统字典
	 */
	public String getSystemddl() {
		return systemddl;
	}

	public void setSystemddl(String systemddl) {
		this.systemddl = systemddl == null ? "" : systemddl;
		ddlloaded = false;
		if (editorcomp instanceof CComboBox) {
			getCbdbmodel();
		}
	}

	public String getHelptext() {
		return helptext;
	}

	public void setHelptext(String helptext) {
		this.helptext = helptext;
		if (editorcomp != null) {
			editorcomp.setToolTipText(helptext);
		}
	}

	public boolean isWillpopuphelp() {
		return willpopuphelp;
	}

	public void setWillpopuphelp(boolean willpopuphelp) {
		this.willpopuphelp = willpopuphelp;
	}

	public boolean isDlgshow() {
		return dlgshow;
	}

	public void setDlgshow(boolean dlgshow) {
		this.dlgshow = dlgshow;
	}

	/**
	 * 查询帮助(HOV) of the column
	 */
	public Hovdefine getHovdefine() {
		return hovdefine;
	}

	public void setHovdefine(Hovdefine hovdefine) {
		this.hovdefine = hovdefine;
	}

	public boolean isUsehov() {
		return hovdefine != null;
	}

	public CEditableTable.Hovhandle getHovlistener() {
		return hovlistener;
	}

	public void setHovlistener(CEditableTable.Hovhandle hovlistener) {
		this.hovlistener = hovlistener;
	}

	/**
	 * The table that gives the look-up's extra where clause (getHovOtherWheres).
	 */
	public CEditableTable getHovcondif() {
		return hovcondif;
	}

	public void setHovcondif(CEditableTable hovcondif) {
		this.hovcondif = hovcondif;
	}

	/**
	 * 下拉帮助: a text column with one is edited in a field that shows it.
	 */
	public HelpPopup getHelppopup() {
		return helppopup;
	}

	public void setHelppopup(HelpPopup helppopup) {
		this.helppopup = helppopup;
		if (editorcomp instanceof CTextfieldwithHelper) {
			((CTextfieldwithHelper) editorcomp).setHelppopup(helppopup);
		}
	}

	/**
	 * 下拉项: columns key and value; a new list starts with a blank entry.
	 */
	public DBTableModel getCbdbmodel() {
		if (cbdbmodel == null) {
			Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
			cols.add(new DBColumnDisplayInfo("key", "varchar", "key"));
			cols.add(new DBColumnDisplayInfo("value", "varchar", "value"));
			cbdbmodel = new DBTableModel(cols);
			cbdbmodel.appendRow();
			cbdbmodel.setdbStatus(0, DBTableModel.STATUS_SAVED);
		}
		if (!ddlloaded && (ddlsql.length() > 0 || systemddl.length() > 0)) {
			ddlloaded = true;
			loadDdlitems();
		}
		return cbdbmodel;
	}

	/**
	 * Fills the items, after the blank one, from the column's source: the rows of its sql (setSqlDdl), or the entries of its
	 * system dictionary (T_SYS_DDL keyword, T_SYS_DDL_DTL ddlid and ddlname).
	 */
	void loadDdlitems() {
		try {
			DBTableModel items;
			String keycol;
			String titlecol;
			if (ddlsql.length() > 0) {
				items = new RemotesqlHelper().doSelect(ddlsql, 0, Integer.MAX_VALUE - 1);
				keycol = ddlkeycol;
				titlecol = ddltitlecol;
			} else {
				RemoteSelectHelper rs = new RemoteSelectHelper("T_SYS_DDL");
				rs.addparam("keyword", "=", systemddl, RemoteSelectHelper.VARCHAR);
				DBTableModel ddl = rs.select();
				if (ddl.getRowCount() == 0) {
					return;
				}
				RemoteSelectHelper rsh = new RemoteSelectHelper("T_SYS_DDL_DTL");
				rsh.addparam("sysid", ddl.getItemValue(0, "sysid"));
				rsh.orderAsc("ddlid");
				items = rsh.select();
				keycol = "ddlid";
				titlecol = "ddlname";
			}
			cbdbmodel.clearAll();
			addComboxBoxItem("", "");
			for (int r = 0; r < items.getRowCount(); r++) {
				addComboxBoxItem(items.getItemValue(r, keycol), items.getItemValue(r, titlecol));
			}
		} catch (Exception e) {
			ddlloaded = false;
			Category.getInstance(DBColumnDisplayInfo.class).error("items of " + colname, e);
		}
	}

	public void addComboxBoxItem(String key, String title) {
		DBTableModel dm = getCbdbmodel();
		int r = dm.getRowCount();
		dm.appendRow();
		dm.setItemValue(r, 0, key);
		dm.setItemValue(r, 1, title);
		dm.setdbStatus(r, DBTableModel.STATUS_SAVED);
	}

	/**
	 * The title of a combobox key; the key itself when it has none.
	 */
	public String getComboboxValue(String key) {
		if (key == null) {
			return "";
		}
		DBTableModel dm = getCbdbmodel();
		for (int r = 0; r < dm.getRowCount(); r++) {
			if (key.equals(dm.getItemValue(r, 0))) {
				return dm.getItemValue(r, 1);
			}
		}
		return key;
	}

	/**
	 * The value as shown: number format for numbers, the day of a date with no time, the title for combobox keys.
	 */
	public String getFormatvalue(String value) {
		if (value == null) {
			return "";
		}
		if ("combobox".equals(editcomptype)) {
			return getComboboxValue(value);
		}
		// a date read as yyyy-MM-dd HH:mm:ss shows as its day when it has no time of day
		if (isDate() && value.endsWith(" 00:00:00")) {
			return value.substring(0, value.length() - 9);
		}
		if (isNumber() && value.trim().length() > 0) {
			try {
				BigDecimal d = new BigDecimal(value.trim());
				if (numberDisplayformat.length() > 0) {
					return new DecimalFormat(numberDisplayformat).format(d);
				}
				if (numberscale >= 0) {
					return d.setScale(numberscale, BigDecimal.ROUND_HALF_UP).toPlainString();
				}
			} catch (Exception e) {
				return value;
			}
		}
		return value;
	}

	/**
	 * 编辑组件, made once by createComp.
	 */
	public JComponent getEditComponent() {
		if (editorcomp == null) {
			JComponent comp = createComp();
			if (editorcomp == null) {
				editorcomp = comp;
			}
			if (editorcomp != null) {
				if (editorcomp.getName() == null) {
					editorcomp.setName(colname);
				}
				editorcomp.setFocusable(focusable);
				if (helptext != null && helptext.length() > 0) {
					editorcomp.setToolTipText(helptext);
				}
				applyEditable();
			}
		}
		return editorcomp;
	}

	/**
	 * 第二个编辑组件: the end of a date range in condition forms, hidden until a form shows it.
	 */
	public JComponent getEditComponent1() {
		if (editorcomp1 == null) {
			editorcomp1 = new JDatePicker();
			editorcomp1.setName(colname + "1");
			editorcomp1.setVisible(false);
		}
		return editorcomp1;
	}

	/**
	 * Makes the editor from the column: combobox, checkbox, a date picker for dates, else a text
	 * field.
	 */
	public JComponent createComp() {
		JComponent comp;
		if ("combobox".equals(editcomptype)) {
			comp = new CComboBox(new CComboBoxModel(getCbdbmodel(), "key", "value"));
		} else if ("checkbox".equals(editcomptype)) {
			comp = new CCheckBox();
		} else if (isDate()) {
			comp = new JDatePicker();
		} else if (helppopup != null) {
			CTextfieldwithHelper tf = new CTextfieldwithHelper();
			tf.setHelppopup(helppopup);
			tf.setHelptext(helptext);
			tf.setWillpopuphelp(willpopuphelp);
			comp = tf;
		} else {
			CFormatTextField tf = isNumber() ? new CNumberTextField(numberscale < 0 ? 0 : numberscale)
					: new CFormatTextField();
			tf.setUppercase(uppercase);
			comp = tf;
		}
		comp.setName(colname);
		return comp;
	}

	/**
	 * 表单标签
	 */
	public CLabel getLabel() {
		if (label == null) {
			label = new CLabel(title);
		}
		return label;
	}

	/**
	 * Puts a value into the editor.
	 */
	public void setValue(String value) {
		JComponent comp = getEditComponent();
		if (value == null) {
			value = "";
		}
		if (comp instanceof CFormatTextField) {
			((CFormatTextField) comp).setValue(value);
		} else if (comp instanceof CComboBox) {
			((CComboBox) comp).setValue(value);
		} else if (comp instanceof CCheckBox) {
			((CCheckBox) comp).setValue("1".equals(value));
		} else if (comp instanceof JDatePicker) {
			((JDatePicker) comp).setValue(value);
		} else if (comp instanceof JTextComponent) {
			((JTextComponent) comp).setText(value);
		}
	}

	/**
	 * The value in the editor, as stored in the model.
	 */
	public String getValue() {
		JComponent comp = getEditComponent();
		if (comp instanceof CFormatTextField) {
			return ((CFormatTextField) comp).getValue();
		} else if (comp instanceof CComboBox) {
			return ((CComboBox) comp).getValue();
		} else if (comp instanceof CCheckBox) {
			return ((CCheckBox) comp).getValue();
		} else if (comp instanceof JDatePicker) {
			return ((JDatePicker) comp).getValue();
		} else if (comp instanceof JTextComponent) {
			return ((JTextComponent) comp).getText();
		}
		return "";
	}

	/**
	 * A read-only text editor is made non-editable, other read-only editors disabled; setEnable
	 * enables or disables the editor.
	 */
	void applyEditable() {
		if (editorcomp == null) {
			return;
		}
		if (editorcomp instanceof CFormatTextField) {
			((CFormatTextField) editorcomp).setCanedit(!readonly);
			editorcomp.setEnabled(enable);
		} else if (editorcomp instanceof JTextComponent) {
			((JTextComponent) editorcomp).setEditable(!readonly);
			editorcomp.setEnabled(enable);
		} else {
			editorcomp.setEnabled(enable && !readonly);
		}
	}

	/**
	 * 释放编辑组件
	 */
	public void freeMemory() {
		editorcomp = null;
		editorcomp1 = null;
		label = null;
	}

	/**
	 * A copy with the same properties and no editor.
	 */
	public DBColumnDisplayInfo copy() {
		try {
			DBColumnDisplayInfo c = (DBColumnDisplayInfo) super.clone();
			c.editorcomp = null;
			c.editorcomp1 = null;
			c.label = null;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		return colname;
	}
}
