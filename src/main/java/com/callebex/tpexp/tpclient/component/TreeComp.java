package com.callebex.tpexp.tpclient.component;

import com.callebex.tpexp.tpclient.event.TreeselectEvent;

import javax.swing.JComponent;

/**
 * The tree component: its edit component is a TreecompPane. Selecting a node makes its row
 * current and fires TreeselectEvent ("树形控件结点被选择", with 主键值, 分类编码 and 行), then
 * "树形控件结点被选择后".
 */
public class TreeComp extends Treecompbase {
	protected TreecompPane treepane = null;

	public TreeComp() {
	}

	public void setEditcomp(JComponent comp) {
		super.setEditcomp(comp);
		if (comp instanceof TreecompPane)
			treepane = (TreecompPane) comp;
	}

	/**
	 * Called by the pane when the user selects the node of the row.
	 */
	public void onNodeselected(int row) {
		super.setRow(row);
		String pkvalue = row < 0 ? "" : getPkvalue(row);
		TreeselectEvent e = new TreeselectEvent();
		e.setParamvalue("主键值", pkvalue);
		e.setParamvalue("分类编码", row < 0 ? "" : getItemvalue(row, codecolname));
		e.setParamvalue("行", String.valueOf(row));
		if (fireEvent(e) != 0)
			return;
		CompEventDefine after = new CompEventDefine("树形控件结点被选择后");
		after.setParamvalue("主键值", pkvalue);
		after.setParamvalue("行", String.valueOf(row));
		fireEvent(after);
	}

	public void setRow(int row) {
		super.setRow(row);
		if (treepane != null)
			treepane.selectRow(row);
	}

	public void dataChanged() {
		super.dataChanged();
		if (treepane != null) {
			treepane.rebuild();
			treepane.selectRow(currow);
		}
	}

	/**
	 * Loads the component's data when the page starts.
	 */
	protected void initData() {
	}

	public int onInitPage() {
		initData();
		return 0;
	}
}
