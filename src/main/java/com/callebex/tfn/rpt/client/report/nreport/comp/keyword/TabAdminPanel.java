/*
 * Edits a tab model's list of tab pages. A left list shows each page's name, with buttons that
 * append or remove pages, and a right editor shows the selected page's name and one row per
 * keyword with that page's value. The field row holds the selected list index; the selection
 * listener registered in setTabModel updates it and calls onselect, which reloads the editor from
 * the TabDesc at that index. The confirm button writes the name and keyword values back into that
 * TabDesc, so list rows and tabmodel.getTabs() must stay index-aligned, and setTabModel must run
 * before the panel is shown because showing it calls onselect, which reads tabmodel.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CFormlayout;
import com.callebex.np.gui.control.CFormlineBreak;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.model.KeyWord;
import com.callebex.tfn.rpt.client.report.model.TabDesc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;

public class TabAdminPanel extends JPanel implements ActionListener {
	ListTable table = new ListTable();
	JTextField name = new JTextField(20);
	JCheckBox issum = new JCheckBox("汇总表页");
	CEditTableRowindicate keywordtable = new CEditTableRowindicate(
			new MyDBModel());
	LeftPanel panel = new LeftPanel();
	RightPanel rightpanel = new RightPanel();
	TabModl tabmodel = null;
	/**
	 * Index of the selected page in both the list and tabmodel.getTabs(); it starts at 0 and is
	 * refreshed from table.getRow() on each selection change.
	 */
	int row=0;
	public TabAdminPanel() {
		init();
		// Calling onselect on ancestorAdded reloads the editor from the model each time the panel
		// is shown again; ancestorRemoved calls onOk.
		addAncestorListener(new AncestorListener() {

			public void ancestorRemoved(AncestorEvent event) {
				onOk();
			}

			public void ancestorMoved(AncestorEvent event) {

			}

			public void ancestorAdded(AncestorEvent event) {
				onselect();
			}
		});
	}

	private void init() {
		setLayout(new BorderLayout());
		add(panel, BorderLayout.WEST);
		add(rightpanel, BorderLayout.CENTER);
	}

	/**
	 * Handles both LeftPanel buttons by action command. Each branch changes the list model and
	 * tabmodel.getTabs() at the same index so the two stay aligned.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		DBTableModel dm = table.getDbmodel();
		if (cmd.equals("添加")) {
			// Default name starts at the tab count plus one, e.g. with 3 tabs 表页_4, and moves past
			// names already in use.
			int n = tabmodel.getTabs().size() + 1;
			for (int i = 0; i < tabmodel.getTabs().size(); i++) {
				if (tabmodel.getTabs().get(i).getName().equals("表页_" + n)) {
					n++;
					// Resetting i to -1 rechecks the new candidate against every tab, since an
					// earlier tab may hold it. Example: tabs 表页_4 and 表页_3 give n=3; 表页_3 matches,
					// so n becomes 4, then the restart finds 表页_4, so n becomes 5, and the result
					// is 表页_5.
					i = -1;
				}
			}
			// A new page starts with both flags false and an empty keyword map, so its values stay
			// empty until confirm stores some.
			TabDesc desc = new TabDesc("表页_" + n,
					false, false, new HashMap());
			tabmodel.getTabs().add(desc);
			int row = dm.getRowCount();
			dm.appendRow();
			dm.setItemValue(row, "name", desc.getName());
			table.tableChanged(new TableModelEvent(dm));
			table.setRow(row);
		} else if (cmd.equals("删除")) {
			// The last remaining page cannot be deleted, so a model that has at least one page
			// keeps one.
			if (tabmodel.getTabs().size() == 1) {
				CMessageDialog.infoMessage("提示", "至少有一个表页");
				return;
			}
			int row = table.getRow();
			if (row > -1 && row < dm.getRowCount()) {
				dm.removeRow(row);
				tabmodel.getTabs().remove(row);
				table.tableChanged(new TableModelEvent(dm));
				// Selection returns to the first row because the removed index may now be past the
				// end or point at a different page.
				table.setRow(0);
			}
		}

	}
	/**
	 * Returns the TabDesc at the list's current row, or null if there is no valid row; an empty
	 * page list also shows an info message first.
	 */
	public TabDesc getCurrentDesc()
	{
		if(tabmodel.getTabs().size()==0)
		{
			CMessageDialog.infoMessage("提示", "至少有一个表页");
			return null;
		}
		DBTableModel dm = table.getDbmodel();
		int row = table.getRow();
		if (row > -1 && row < dm.getRowCount()) {
			return tabmodel.getTabs().get(row);			
		}
		return null;
	}

	class LeftPanel extends JPanel {
		public LeftPanel() {
			setPreferredSize(new Dimension(200, 200));
			setBorder(BorderFactory.createTitledBorder("表页管理"));
			setLayout(new BorderLayout(10, 0));
			add(new JScrollPane(table), BorderLayout.CENTER);
			table.setTableHeader(null);
			JPanel panel2 = new JPanel(new CFormlayout(5, 5));
			JButton btn = new JButton("添加");
			btn.setActionCommand("添加");
			btn.addActionListener(TabAdminPanel.this);
			panel2.add(btn, new CFormlineBreak());
			btn = new JButton("删除");
			btn.setActionCommand("删除");
			btn.addActionListener(TabAdminPanel.this);
			panel2.add(btn);
			add(panel2, BorderLayout.EAST);
		}
	}

	class RightPanel extends JPanel {
		public RightPanel() {
			setPreferredSize(new Dimension(200, 200));
			setBorder(BorderFactory.createTitledBorder("编辑"));
			setLayout(new BorderLayout());
			JPanel panel2 = new JPanel(new CFormlayout(5, 5));
			panel2.add(new JLabel("表页标示"));
			panel2.add(name, new CFormlineBreak());
			issum.setEnabled(false);
			add(panel2, BorderLayout.NORTH);
			CEdittableScrollpane csp = new CEdittableScrollpane(keywordtable);
			keywordtable.initRowhead();
			keywordtable.removeColumn("type");
			add(csp, BorderLayout.CENTER);
			keywordtable.setTablecontrolif(new TablecontrolIF() {
				// Keyword names come from the model's keyword list, so only the value column is
				// editable. The type column is removed from the view above but stays in the data
				// model, where the confirm handler reads it.
				public boolean isCelleditable(int row, String colname) {
					if (colname.equals("name"))
						return false;
					return true;
				}

				public Color getCellcolor(int row, String colname) {
					return null;
				}

				public Color getCellbgcolor(int row, String colname) {
					return null;
				}
			});
			JPanel p = new JPanel(new CFormlayout(5, 5));
			add(p, BorderLayout.SOUTH);
			JButton btn = new JButton("确定");
			btn.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// Rejects an empty name or a name held by a page at another index; keeping the
					// page's own current name is allowed. The page is then renamed in both the
					// TabDesc and the list.
					String v=name.getText();
					if(v==null||v.length()==0)
					{
						CMessageDialog.errorMessage("提示", "表页名称不能为空");
						return;
					}
					if(row<0) return;
					for(int i=0;i<tabmodel.getTabs().size();i++)
					{
						TabDesc tab=tabmodel.getTabs().get(i);
						if(tab.getName().equals(v))
						{
							if(i!=row)
							{
								CMessageDialog.errorMessage("提示", "表页名称不能重复");
								return;
							}							
						}
					}
					TabDesc desc = tabmodel.getTabs().get(row);
					desc.setName(name.getText());
					DBTableModel dm = table.getDbmodel();
					dm.setItemValue(row, "name", v);
					keywordtable.stopEdit();
					dm = keywordtable.getDbmodel();
					for (int row = 0; row < dm.getRowCount(); row++) {
						String name = dm.getItemValue(row, "name");
						String value = dm.getItemValue(row, "value");
						String type = dm.getItemValue(row, "type");
						// A keyword whose type is 数字 must pass ReportUtils.isNumber, while an
						// empty value skips the check. The first failure ends the loop, so values
						// from earlier rows are already stored in the map and later rows are not.
						if(type.equals("数字")&&value.length()>0)
						{
							if(!ReportUtils.isNumber(value))
							{
								CMessageDialog.infoMessage("提示", "关键字:"+name+"的值必须为数字");
								break;
							}
						}
						// Stored under the keyword name, the same key onselect uses when reloading
						// values.
						desc.getMap().put(name, value);
					}
					table.tableChanged(new TableModelEvent(dm));

				}
			});
			p.add(btn);
			btn = new JButton("取消");
			btn.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					onselect();

				}
			});
			p.add(btn);
		}
	}

	/**
	 * Defines the keyword editor's columns: name, value and type, all varchar. Type is hidden in
	 * the view but still filled by onselect.
	 */
	static class MyDBModel extends DBTableModel {
		public MyDBModel() {
			super(createcols());
		}

		private static Vector<DBColumnDisplayInfo> createcols() {
			DBColumnDisplayInfo info = new DBColumnDisplayInfo("name",
					"varchar", "关键字名称");
			Vector<DBColumnDisplayInfo> v = new Vector();
			v.add(info);
			info = new DBColumnDisplayInfo("value",
					"varchar", "关键字值");
			v.add(info);
			info = new DBColumnDisplayInfo("type",
					"varchar", "类型");
			v.add(info);
			return v;
		}
	}

	/**
	 * Rebuilds the list with one row per page name in model order, then selects row 0. Each call
	 * adds one more selection listener to the table.
	 */
	public void setTabModel(TabModl model) {
		this.tabmodel = model;
		DBTableModel dm = table.getDbmodel();
		dm.clearAll();
		for (TabDesc tab : tabmodel.getTabs()) {
			int row = dm.getRowCount();
			dm.appendRow();
			dm.setItemValue(row, "name", tab.getName());
		}
		table.tableChanged(new TableModelEvent(dm));
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					public void valueChanged(ListSelectionEvent e) {
						row = table.getRow();
						onselect();
					}
				});
		table.setRow(0);
	}

	/**
	 * Fills the name field, the issum box and one keyword row per model keyword, with values taken
	 * from the selected page's map by keyword name. Returns at once when row is negative.
	 */
	private void onselect() {
		 if(row<0) return;
		TabDesc tab = tabmodel.getTabs().get(row);
		name.setText(tab.getName());
		issum.setSelected(tab.isIssum());
		DBTableModel dm = keywordtable.getDbmodel();
		dm.clearAll();
		for (KeyWord kw : tabmodel.getKeywords()) {
			int row = dm.getRowCount();
			dm.appendRow();
			dm.setItemValue(row, "name", kw.getName());
			dm.setItemValue(row, "value", tab.getMap()
					.get(kw.getName()));
			dm.setItemValue(row, "type", kw.getType());
		}
		keywordtable.tableChanged(new TableModelEvent(dm));
	}

	public void onOk() {

	}
}
