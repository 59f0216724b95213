/*
 * Keeps the page being designed in five table models and moves data between them and the
 * Pagedefine in both directions. showPage pulls the page into the tables and rebuilds the preview.
 * Each cell edit pushes its table back into the page through applyPageinfo, applyAreas or
 * applyToolbar, or, for parameters, straight into the selected method. Row r of the method table
 * stands for element r of the page's method vector; adding and deleting keep the two in step, and
 * getCurrentmethod relies on that. The modified flag is set by every change and cleared by new,
 * open and save, and checkModified reads it before the current page is left.
 */
package com.callebex.tpexp.tpclient.freepage;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.HelpdlgSearchtable;
import com.callebex.tpexp.tpclient.component.PagelistSearchtableComp;
import com.callebex.tpexp.tpclient.config.SplitpageConfig;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

/**
 * TP设计平台, the page designer. On the left the list of pages (a double click opens one); on the
 * right the page being designed: 页面 (its name, title and size, its areas with their splits or
 * components, its toolbar buttons), 方法 (its methods; a parameter is set in the editor its
 * method's setupParamUI gives, or typed in the table) and 预览 (the page as it will look, its
 * toolbar in design mode). 保存 writes the page file in the format SplitpageConfig reads
 * (freepage/README.md); 运行 saves the page and runs it.
 */
public class SplitpagedesignPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	static Category logger = Category.getInstance(SplitpagedesignPanel.class);

	/**
	 * Reloaded with the same three calls after each save, so a newly saved page appears in the
	 * list.
	 */
	protected PagelistSearchtableComp pagelist = new PagelistSearchtableComp();
	protected Pagedefine page;
	protected File pagefile = null;
	/**
	 * Set by every apply method and parameter change; cleared only by newPage, openPage and a
	 * successful savePage.
	 */
	protected boolean modified = false;

	/**
	 * After showPage this model always has exactly one row, and applyPageinfo reads row 0.
	 */
	protected DBTableModel pagedbmodel = createDbmodel("pagename", "页面名称", "pagetitle", "页面标题", "width", "宽",
			"height", "高");
	/**
	 * One row per area; a non-empty direction makes the row a split, otherwise compname names the
	 * component in it.
	 */
	protected DBTableModel areadbmodel = createDbmodel("area", "区域", "direction", "分割", "divider", "分割位置",
			"area1", "区域1", "area2", "区域2", "compname", "元件名");
	protected DBTableModel tooldbmodel = createDbmodel("title", "按钮标题", "command", "命令");
	/**
	 * Row r matches element r of the page's method vector; getCurrentmethod and the delete action
	 * depend on that.
	 */
	protected DBTableModel methoddbmodel = createDbmodel("methodname", "方法名", "desc", "说明");
	protected DBTableModel paramdbmodel = createDbmodel("paramname", "参数", "value", "值", "desc", "说明");
	protected CEditableTable pagetable;
	protected CEditableTable areatable;
	protected CEditableTable tooltable;
	protected CEditableTable methodtable;
	protected CEditableTable paramtable;
	/**
	 * Its right side is replaced by showParameditor each time the selected parameter changes.
	 */
	protected JSplitPane paramsplit;
	/** The editor of the current parameter, null when its method gives none. */
	protected JPanel parameditor = null;
	protected JPanel previewpane = new JPanel(new BorderLayout());

	/** An editor has set a parameter: its value is shown in the table. */
	protected IParamsetupListener paramlistener = new IParamsetupListener() {
		public void onParamchanged(CompmethodParam param) {
			// The row is found by parameter name; when no row matches, only the modified flag
			// changes.
			int r = paramdbmodel.searchColumnvalue("paramname", param.getName());
			if (r >= 0) {
				paramdbmodel.setItemValue(r, "value", param.getValue());
				// Only row r is redrawn.
				paramdbmodel.fireTableChanged(new TableModelEvent(paramdbmodel, r, r));
			}
			modified = true;
		}
	};

	public SplitpagedesignPanel() {
		super(new BorderLayout());
		pagelist.loadFulldata();
		pagelist.dataChanged();
		pagelist.buildCache();
		((HelpdlgSearchtable) pagelist.getEditcomp()).getTable().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = pagelist.getRow();
				// A double click opens a page only when a row is selected and checkModified lets
				// the current page go.
				if (e.getClickCount() == 2 && row >= 0 && checkModified())
					openPage(pagelist.getItemvalue(row, "pagename"));
			}
		});

		areadbmodel.getDBColumnDisplayInfo("direction").setEditcomptype("combobox");
		// The empty choice makes the row an area that holds a component rather than a split.
		areadbmodel.getDBColumnDisplayInfo("direction").addComboxBoxItem("", "");
		areadbmodel.getDBColumnDisplayInfo("direction").addComboxBoxItem("上下", "上下");
		areadbmodel.getDBColumnDisplayInfo("direction").addComboxBoxItem("左右", "左右");
		pagetable = createTable(pagedbmodel, new EditableTableListener() {
			public void onItemchanged(int row, String colname, String oldvalue, String newvalue) {
				// Any edit to the page row reapplies all four values to the page.
				applyPageinfo();
			}
		});
		areatable = createTable(areadbmodel, new EditableTableListener() {
			public void onItemchanged(int row, String colname, String oldvalue, String newvalue) {
				applyAreas();
			}
		});
		tooltable = createTable(tooldbmodel, new EditableTableListener() {
			public void onItemchanged(int row, String colname, String oldvalue, String newvalue) {
				applyToolbar();
			}
		});
		methodtable = createTable(methoddbmodel, null);
		// Method rows are never typed in; moving the focus to another row reloads the parameter
		// table for that method.
		methodtable.setReadonly(true);
		methodtable.addFocuscellListener(new CTableFocuscellListener() {
			public void onFocus(int row, int col) {
				showParams();
			}
		});
		// Only the value column can be edited; name and description come from the method.
		paramdbmodel.getDBColumnDisplayInfo("paramname").setReadonly(true);
		paramdbmodel.getDBColumnDisplayInfo("desc").setReadonly(true);
		paramtable = createTable(paramdbmodel, new EditableTableListener() {
			public void onItemchanged(int row, String colname, String oldvalue, String newvalue) {
				CompmethodDefine m = getCurrentmethod();
				if (m != null) {
					// The value goes to the selected method under the name in the edited row.
					m.setParamvalue(paramdbmodel.getItemValue(row, "paramname"), newvalue);
					modified = true;
				}
			}
		});
		paramtable.addFocuscellListener(new CTableFocuscellListener() {
			public void onFocus(int row, int col) {
				showParameditor(row);
			}
		});

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.add(new JButton(new AbstractAction("新建") {
			public void actionPerformed(ActionEvent e) {
				// New and open both ask first, through checkModified, whether the current page may
				// be left.
				if (checkModified())
					newPage();
			}
		}));
		toolbar.add(new JButton(new AbstractAction("保存") {
			public void actionPerformed(ActionEvent e) {
				savePage();
			}
		}));
		toolbar.add(new JButton(new AbstractAction("运行") {
			public void actionPerformed(ActionEvent e) {
				runPage();
			}
		}));
		toolbar.addSeparator();
		toolbar.add(new JButton(new AbstractAction("增加区域") {
			public void actionPerformed(ActionEvent e) {
				// Adds an empty area row only; the page does not change until a cell in it is
				// edited and applyAreas runs.
				appendRow(areatable, areadbmodel);
			}
		}));
		toolbar.add(new JButton(new AbstractAction("增加元件") {
			public void actionPerformed(ActionEvent e) {
				onAddcomp();
			}
		}));
		toolbar.add(new JButton(new AbstractAction("删除区域") {
			public void actionPerformed(ActionEvent e) {
				if (deleteRow(areatable, areadbmodel))
					applyAreas();
			}
		}));
		toolbar.add(new JButton(new AbstractAction("增加按钮") {
			public void actionPerformed(ActionEvent e) {
				appendRow(tooltable, tooldbmodel);
			}
		}));
		toolbar.add(new JButton(new AbstractAction("删除按钮") {
			public void actionPerformed(ActionEvent e) {
				if (deleteRow(tooltable, tooldbmodel))
					applyToolbar();
			}
		}));
		toolbar.addSeparator();
		toolbar.add(new JButton(new AbstractAction("增加方法") {
			public void actionPerformed(ActionEvent e) {
				onAddmethod();
			}
		}));
		toolbar.add(new JButton(new AbstractAction("删除方法") {
			public void actionPerformed(ActionEvent e) {
				int row = methodtable.getRow();
				// The row is read before deleteRow removes it, so the same index can be removed
				// from the method vector and the two stay aligned.
				if (row >= 0 && deleteRow(methodtable, methoddbmodel)) {
					page.getCompmanager().getMethods().remove(row);
					modified = true;
					// Another method, or none, is now selected, so its parameters are reloaded.
					showParams();
				}
			}
		}));
		add(toolbar, BorderLayout.NORTH);

		JPanel pageinfo = new JPanel(new BorderLayout());
		JScrollPane sp = new JScrollPane(pagetable);
		sp.setPreferredSize(new Dimension(400, 50));
		pageinfo.add(sp, BorderLayout.NORTH);
		JSplitPane areatool = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(areatable),
				new JScrollPane(tooltable));
		areatool.setDividerLocation(250);
		pageinfo.add(areatool, BorderLayout.CENTER);
		// The empty panel is a placeholder until a parameter with an editor is selected.
		paramsplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(paramtable), new JPanel());
		paramsplit.setDividerLocation(350);
		JSplitPane methodpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(methodtable), paramsplit);
		methodpane.setDividerLocation(180);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("页面", pageinfo);
		tabs.addTab("方法", methodpane);
		tabs.addTab("预览", previewpane);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pagelist, tabs);
		main.setDividerLocation(250);
		add(main, BorderLayout.CENTER);
		// The designer starts on an empty page that counts as unmodified.
		newPage();
	}

	/**
	 * Takes name and title pairs, one varchar column each; a trailing unpaired name is dropped, so
	 * 3 arguments give 1 column and 8 give 4.
	 */
	static DBTableModel createDbmodel(String... namestitles) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (int i = 0; i + 1 < namestitles.length; i += 2) {
			DBColumnDisplayInfo col = new DBColumnDisplayInfo(namestitles[i], "varchar", namestitles[i + 1]);
			col.setTablecolumnwidth(120);
			cols.add(col);
		}
		return new DBTableModel(cols);
	}

	static CEditableTable createTable(DBTableModel dm, EditableTableListener l) {
		CEditableTable table = new CEditableTable(dm);
		table.setHighlightselectedrow(true);
		if (l != null)
			table.addTablelistener(l);
		return table;
	}

	static void appendRow(CEditableTable table, DBTableModel dm) {
		// Ends any cell edit first so its value is committed to the row it belongs to before the
		// rows change; the new last row is then selected.
		table.stopEdit();
		dm.appendRow();
		table.tableChanged(new TableModelEvent(dm));
		table.setRow(dm.getRowCount() - 1);
	}

	/**
	 * Removes the table's current row; false when there is none.
	 */
	static boolean deleteRow(CEditableTable table, DBTableModel dm) {
		// Commits a pending edit before the row is removed.
		table.stopEdit();
		int row = table.getRow();
		if (row < 0)
			return false;
		dm.removeRow(row);
		table.tableChanged(new TableModelEvent(dm));
		return true;
	}

	/**
	 * Fills the columns from the first onwards in argument order, writing "" for null; columns
	 * beyond the values given are left as they are, and the row is marked STATUS_SAVED.
	 */
	static void setRow(DBTableModel dm, int row, String... values) {
		for (int c = 0; c < values.length; c++)
			dm.setItemValue(row, c, values[c] == null ? "" : values[c]);
		dm.setdbStatus(row, DBTableModel.STATUS_SAVED);
	}

	public Pagedefine getPage() {
		return page;
	}

	/**
	 * An empty page: one area, 主, with nothing in it.
	 */
	public void newPage() {
		// The flag is cleared last, after the tables have been refilled.
		page = Pagedefine.newPage();
		pagefile = null;
		showPage();
		modified = false;
	}

	/**
	 * Reads the page's file; a page that cannot be read is shown as an error and the designer
	 * keeps the page it had.
	 */
	public void openPage(String pagename) {
		File f = Pagefactory.getPagefilepath(pagename);
		// The file is read into a fresh page, so a failure part-way leaves the current page and
		// file untouched; the reader is UTF-8 and closed by try-with-resources.
		Pagedefine p = Pagedefine.newPage();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
			SplitpageConfig.loadConfig(p, in);
		} catch (Exception e) {
			logger.error("页面读取失败:" + f.getPath(), e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		page = p;
		pagefile = f;
		showPage();
		modified = false;
	}

	/**
	 * Fills the tables from the page and shows its preview, its toolbar in design mode.
	 */
	protected void showPage() {
		Dimension size = page.getPredefinesize();
		pagedbmodel.clearAll();
		pagedbmodel.appendRow();
		setRow(pagedbmodel, 0, page.getPagename(), page.getPagetitle(), String.valueOf(size.width),
				String.valueOf(size.height));
		pagetable.tableChanged(new TableModelEvent(pagedbmodel));

		SplitablePane sp = page.getSplitpane();
		areadbmodel.clearAll();
		// Rows start at 主 and follow its splits depth first; the areas it does not reach come
		// after, in sorted order, and done keeps each area to one row.
		HashSet<String> done = new HashSet<String>();
		addArearows(SplitablePane.ROOTAREA, done);
		TreeSet<String> others = new TreeSet<String>(sp.splits.keySet());
		others.addAll(sp.areacomps.keySet());
		for (String area : others)
			addArearows(area, done);
		areatable.tableChanged(new TableModelEvent(areadbmodel));

		SpcompManager mgr = page.getCompmanager();
		tooldbmodel.clearAll();
		for (String[] item : mgr.getToolbaritems()) {
			tooldbmodel.appendRow();
			setRow(tooldbmodel, tooldbmodel.getRowCount() - 1, item[0], item[1]);
		}
		tooltable.tableChanged(new TableModelEvent(tooldbmodel));

		methoddbmodel.clearAll();
		for (CompmethodDefine m : mgr.getMethods()) {
			methoddbmodel.appendRow();
			setRow(methoddbmodel, methoddbmodel.getRowCount() - 1, m.getMethodname(), m.getDesc());
		}
		methodtable.tableChanged(new TableModelEvent(methoddbmodel));
		showParams();

		previewpane.removeAll();
		// In design mode a button has only its command as tooltip and no action attached, so
		// clicking it does nothing.
		DesignableToolbar designtoolbar = new DesignableToolbar(mgr) {
			private static final long serialVersionUID = 1L;

			/**
			 * Design mode: a button shows its command and runs nothing.
			 */
			protected void addButton(SpcompManager mgr, String title, String command) {
				JButton btn = new JButton(title);
				btn.setToolTipText(command);
				btn.setFocusable(false);
				add(btn);
			}
		};
		// The toolbar is installed before recreateToolbar so the buttons are built on this design
		// toolbar from the page's items.
		mgr.setDesignabletoolbar(designtoolbar);
		mgr.recreateToolbar();
		previewpane.add(designtoolbar, BorderLayout.NORTH);
		// The page's own pane is shown, so the preview changes as soon as applyAreas lays it out
		// again.
		previewpane.add(sp, BorderLayout.CENTER);
		previewpane.revalidate();
		previewpane.repaint();
	}

	/**
	 * One row for the area, then the areas it is split into.
	 */
	protected void addArearows(String area, HashSet<String> done) {
		// Empty names, such as a split with a child left blank, and areas already visited are
		// skipped; this also stops a loop like A split into B and B split into A.
		if (area.length() == 0 || done.contains(area))
			return;
		done.add(area);
		SplitablePane sp = page.getSplitpane();
		String[] split = sp.splits.get(area);
		Component c = sp.areacomps.get(area);
		// The component name is filled only for an ISppaneComponent; any other component gives an
		// empty name.
		String compname = c instanceof ISppaneComponent ? ((ISppaneComponent) c).getCompname() : "";
		areadbmodel.appendRow();
		int r = areadbmodel.getRowCount() - 1;
		if (split == null)
			setRow(areadbmodel, r, area, "", "", "", "", compname);
		else
			setRow(areadbmodel, r, area, split[0], split[1], split[2], split[3], compname);
		if (split != null) {
			addArearows(split[2], done);
			addArearows(split[3], done);
		}
	}

	protected void applyPageinfo() {
		// Name and title are applied even when the size is not a number; in that case the error is
		// shown and the previous size is kept, e.g. width "abc" leaves the size unchanged.
		page.setPagename(pagedbmodel.getItemValue(0, "pagename").trim());
		page.setPagetitle(pagedbmodel.getItemValue(0, "pagetitle").trim());
		try {
			page.setPredefinesize(new Dimension(Integer.parseInt(pagedbmodel.getItemValue(0, "width").trim()),
					Integer.parseInt(pagedbmodel.getItemValue(0, "height").trim())));
		} catch (NumberFormatException e) {
			ErrorManager.showError("页面大小应为整数");
		}
		modified = true;
	}

	/**
	 * Gives the page the areas of the table: an area with a split (上下 or 左右) is divided into
	 * its two areas, any other holds the component named, made by CompFactory.createComp (the
	 * registered class, or a generic component from its model). A component already on the page
	 * is kept; one no area names any more leaves it. Returns -1 when a component cannot be made
	 * (its name is cleared), else 0.
	 */
	protected int applyAreas() {
		SplitablePane sp = page.getSplitpane();
		SpcompManager mgr = page.getCompmanager();
		// Existing components are indexed by name so that an area naming one again reuses the same
		// object instead of making a new one.
		HashMap<String, ISppaneComponent> old = new HashMap<String, ISppaneComponent>();
		for (ISppaneComponent c : mgr.getComps())
			old.put(c.getCompname(), c);
		// The page's areas are rebuilt from scratch from the table rows.
		sp.splits.clear();
		sp.areacomps.clear();
		Vector<ISppaneComponent> comps = new Vector<ISppaneComponent>();
		int result = 0;
		for (int r = 0; r < areadbmodel.getRowCount(); r++) {
			String area = areadbmodel.getItemValue(r, "area").trim();
			String direction = areadbmodel.getItemValue(r, "direction").trim();
			String compname = areadbmodel.getItemValue(r, "compname").trim();
			if (area.length() == 0)
				continue;
			// A direction wins over a component name: a row with both becomes a split and its
			// component name is ignored.
			if (direction.length() > 0) {
				String divider = areadbmodel.getItemValue(r, "divider").trim();
				// The divider must be digits or empty; "12a" is cleared in the table, and an empty
				// divider leaves the split at its default position in createArea.
				if (!divider.matches("[0-9]*")) {
					divider = "";
					areadbmodel.setItemValue(r, "divider", "");
				}
				sp.setSplit(area, direction, divider, areadbmodel.getItemValue(r, "area1").trim(),
						areadbmodel.getItemValue(r, "area2").trim());
			} else if (compname.length() > 0) {
				ISppaneComponent comp = old.get(compname);
				if (comp == null)
					comp = CompFactory.createComp(compname);
				if (comp == null) {
					ErrorManager.showError("找不到元件:" + compname);
					// The row's name is cleared so the table shows that no component is placed
					// there; the remaining rows are still applied.
					areadbmodel.setItemValue(r, "compname", "");
					result = -1;
					continue;
				}
				// Two areas naming the same component yield one object, listed only once.
				if (!comps.contains(comp))
					comps.add(comp);
				sp.setAreacomp(area, (Component) comp);
			}
		}
		// Components not yet in the manager are registered through addComp; the list is then
		// replaced by exactly the components named, in row order, so components no area names are
		// removed.
		for (ISppaneComponent c : comps) {
			if (!mgr.getComps().contains(c))
				mgr.addComp(c);
		}
		mgr.getComps().clear();
		mgr.getComps().addAll(comps);
		// The table is redrawn because dividers or component names may have been cleared above.
		areatable.tableChanged(new TableModelEvent(areadbmodel));
		sp.layoutAreas();
		sp.revalidate();
		sp.repaint();
		modified = true;
		return result;
	}

	/**
	 * Puts the component into the area (a new row when the table has no such area) and gives the
	 * page its areas; -1 when the component cannot be made.
	 */
	public int addComp(String area, String compname) {
		// An area without a row gets a new one; an existing row loses its split, so the area now
		// holds the component.
		int r = areadbmodel.searchColumnvalue("area", area);
		if (r < 0) {
			areadbmodel.appendRow();
			r = areadbmodel.getRowCount() - 1;
			areadbmodel.setItemValue(r, "area", area);
		}
		areadbmodel.setItemValue(r, "direction", "");
		areadbmodel.setItemValue(r, "compname", compname);
		return applyAreas();
	}

	/**
	 * 增加元件: a registered component or a component model, into the area selected in the
	 * table (主 when none is).
	 */
	protected void onAddcomp() {
		areatable.stopEdit();
		int row = areatable.getRow();
		// With no row selected the component goes into 主; a selected row with a blank area name is
		// refused.
		String area = row < 0 ? SplitablePane.ROOTAREA : areadbmodel.getItemValue(row, "area").trim();
		if (area.length() == 0) {
			ErrorManager.showError("请先输入区域名");
			return;
		}
		// The choices are the registered names plus each .comp file in the comps directory under
		// the working directory, without its extension (orders.comp gives orders); the TreeSet
		// sorts them and drops duplicates.
		TreeSet<String> names = new TreeSet<String>(CompFactory.readRegistry(CompFactory.class, "comps.reg").keySet());
		File[] models = new File("comps").listFiles();
		if (models != null) {
			for (File f : models) {
				if (f.getName().endsWith(".comp"))
					names.add(f.getName().substring(0, f.getName().length() - ".comp".length()));
			}
		}
		Object name = JOptionPane.showInputDialog(this, "区域\"" + area + "\"的元件", "增加元件",
				JOptionPane.QUESTION_MESSAGE, null, names.toArray(), null);
		// A null choice means the dialog was cancelled.
		if (name != null)
			addComp(area, name.toString());
	}

	/**
	 * Adds the registered method to the page, with its parameters empty, and shows them; null
	 * when the name is not registered.
	 */
	public CompmethodDefine addMethod(String methodname) {
		CompmethodDefine m = CompmethodFactory.createMethod(methodname);
		if (m == null) {
			ErrorManager.showError("找不到方法:" + methodname);
			return null;
		}
		// The method is appended to the manager and the table together, keeping row r and element
		// r the same method.
		page.getCompmanager().addMethod(m);
		methoddbmodel.appendRow();
		int r = methoddbmodel.getRowCount() - 1;
		setRow(methoddbmodel, r, m.getMethodname(), m.getDesc());
		methodtable.tableChanged(new TableModelEvent(methoddbmodel));
		methodtable.setRow(r);
		modified = true;
		return m;
	}

	protected void onAddmethod() {
		TreeSet<String> names = new TreeSet<String>(
				CompFactory.readRegistry(CompmethodFactory.class, "methods.reg").keySet());
		Object name = JOptionPane.showInputDialog(this, "方法", "增加方法", JOptionPane.QUESTION_MESSAGE, null,
				names.toArray(), null);
		if (name != null)
			addMethod(name.toString());
	}

	protected CompmethodDefine getCurrentmethod() {
		int row = methodtable.getRow();
		Vector<CompmethodDefine> methods = page.getCompmanager().getMethods();
		// No selection, or a row past the end of the vector, gives null.
		return row < 0 || row >= methods.size() ? null : methods.get(row);
	}

	/**
	 * The parameters of the method selected.
	 */
	protected void showParams() {
		// Any edit in progress is ended before the rows it belongs to are cleared.
		paramtable.stopEdit();
		paramdbmodel.clearAll();
		CompmethodDefine m = getCurrentmethod();
		if (m != null) {
			for (CompmethodParam p : m.getParams()) {
				paramdbmodel.appendRow();
				setRow(paramdbmodel, paramdbmodel.getRowCount() - 1, p.getName(), p.getValue(), p.getDesc());
			}
		}
		paramtable.tableChanged(new TableModelEvent(paramdbmodel));
		// No parameter is selected after a reload, so the editor area is emptied.
		showParameditor(-1);
	}

	/**
	 * Beside the parameters, the editor the method gives for the one selected (nothing when it
	 * gives none: the value is typed in the table).
	 */
	protected void showParameditor(int row) {
		// Reset first, so a method that gives no editor or throws while building one leaves the
		// blank panel; the exception is only logged.
		parameditor = null;
		CompmethodDefine m = getCurrentmethod();
		if (m != null && row >= 0 && row < paramdbmodel.getRowCount()) {
			try {
				parameditor = m.setupParamUI(page.getCompmanager(), paramlistener,
						paramdbmodel.getItemValue(row, "paramname"));
			} catch (Exception e) {
				logger.error("error", e);
			}
		}
		// The divider position is saved and restored because replacing the right component could
		// otherwise move it.
		int divider = paramsplit.getDividerLocation();
		paramsplit.setRightComponent(parameditor == null ? new JPanel() : parameditor);
		paramsplit.setDividerLocation(divider);
	}

	protected void applyToolbar() {
		SpcompManager mgr = page.getCompmanager();
		mgr.getToolbaritems().clear();
		for (int r = 0; r < tooldbmodel.getRowCount(); r++) {
			String title = tooldbmodel.getItemValue(r, "title").trim();
			String command = tooldbmodel.getItemValue(r, "command").trim();
			// Rows missing a title or a command stay in the table but are not given to the page.
			if (title.length() > 0 && command.length() > 0)
				mgr.addToolbaritem(title, command);
		}
		mgr.recreateToolbar();
		modified = true;
	}

	/**
	 * The page in the format SplitpageConfig reads.
	 */
	public void writePage(Writer w) throws IOException {
		Dimension size = page.getPredefinesize();
		// The page section is always written; sizes are written as width,height, e.g. 大小=800,600.
		w.write("[页面]\n名称=" + page.getPagename() + "\n标题=" + page.getPagetitle() + "\n大小=" + size.width + ","
				+ size.height + "\n");
		StringBuffer layout = new StringBuffer();
		StringBuffer comps = new StringBuffer();
		// Areas are written from the table rows rather than the page, in row order; rows with a
		// blank area, or with neither split nor component, are left out.
		for (int r = 0; r < areadbmodel.getRowCount(); r++) {
			String area = areadbmodel.getItemValue(r, "area").trim();
			String direction = areadbmodel.getItemValue(r, "direction").trim();
			String compname = areadbmodel.getItemValue(r, "compname").trim();
			if (area.length() == 0)
				continue;
			if (direction.length() > 0)
				layout.append(area + "=" + direction + "," + areadbmodel.getItemValue(r, "divider").trim() + ","
						+ areadbmodel.getItemValue(r, "area1").trim() + ","
						+ areadbmodel.getItemValue(r, "area2").trim() + "\n");
			else if (compname.length() > 0)
				comps.append(area + "=" + compname + "\n");
		}
		// 布局 is written only when some area is split, while 元件 is always written, even empty.
		if (layout.length() > 0)
			w.write("[布局]\n" + layout);
		w.write("[元件]\n" + comps);
		for (CompmethodDefine m : page.getCompmanager().getMethods()) {
			w.write("[方法]\n名称=" + m.getMethodname() + "\n");
			for (CompmethodParam p : m.getParams())
				w.write(p.getName() + "=" + p.getValue().replace('\n', ' ') + "\n");
		}
		w.write("[工具栏]\n");
		for (String[] item : page.getCompmanager().getToolbaritems())
			w.write(item[0] + "=" + item[1] + "\n");
	}

	/**
	 * Writes the page to its file, freepage/<模块>/<页面>.freepage by its name; false when the
	 * page has no name or cannot be written.
	 */
	public boolean savePage() {
		// Pending cell edits are committed first; their listeners push them into the page before
		// it is written.
		pagetable.stopEdit();
		areatable.stopEdit();
		tooltable.stopEdit();
		paramtable.stopEdit();
		if (page.getPagename().length() == 0) {
			ErrorManager.showError("请先输入页面名称(模块.页面)");
			return false;
		}
		File f = Pagefactory.getPagefilepath(page.getPagename());
		// The module directory is created if it does not exist yet.
		f.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
			writePage(w);
		} catch (Exception e) {
			logger.error("页面保存失败:" + f.getPath(), e);
			ErrorManager.showError(e.getMessage());
			return false;
		}
		pagefile = f;
		modified = false;
		// The page list is reloaded so a page saved under a new name shows in it.
		pagelist.loadFulldata();
		pagelist.dataChanged();
		pagelist.buildCache();
		return true;
	}

	/**
	 * Saves the page and runs it from its file in a window of its own.
	 */
	public void runPage() {
		if (!savePage())
			return;
		// The page is created again by name through Pagefactory, so what runs is the saved file,
		// not the page in the designer.
		SplitpagerunFrame frm = new SplitpagerunFrame(Pagefactory.createPage(page.getPagename()));
		frm.setVisible(true);
	}

	/**
	 * False when the page is unsaved and the user cancels; otherwise true, after saving if asked
	 * to.
	 */
	public boolean checkModified() {
		if (!modified)
			return true;
		// An answer of 1 saves and lets the caller go on only if the save succeeds; 2 goes on
		// without saving; any other answer stops.
		int r = CancloseDialog.yesnocancel(this, "是否保存", "页面已修改，保存吗？");
		if (r == 1)
			return savePage();
		return r == 2;
	}
}
