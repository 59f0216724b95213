/*
 * Ties a tree, a table and a card component together on a form page. installMethod looks up the
 * three component names given as parameters and subscribes this method to the tree's node-selected
 * event. onCompevent passes that event to onTreeSelect. When the table has no rows after a
 * selection, the card's first row is blanked one column at a time and the card is then redrawn.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class TreeTableCardMethod extends CompmethodDefine {
	Category logger = Category.getInstance(TreeTableCardMethod.class);

	public static final String methodname = "产品:树表格卡片元件关联方法";
	public static final String desc = "";

	public static final String param_comp1 = "树元件";
	public static final String param_comp2 = "表格元件";
	public static final String param_comp3 = "卡片元件";

	private ISppaneComponent tree_comp;
	private ISppaneComponent table_comp;
	private ISppaneComponent card_comp;

	public TreeTableCardMethod() {
		super(methodname);
		this.addParam(new CompnameParam(param_comp1));
		this.addParam(new CompnameParam(param_comp2));
		this.addParam(new CompnameParam(param_comp3));
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Each of the three component parameters gets a pane for choosing a component name; any other
	 * parameter name gets null.
	 */
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_comp1) || paramname.equals(param_comp2)
				|| paramname.equals(param_comp3)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
					getParam(paramname), null);
			return pane;
		}
		return null;
	}

	/**
	 * Looks up the tree, table and card in that order. The first one not found is logged, ends the
	 * call with -1 and leaves the later fields and the listener unset. Returns 0 on success.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);

		tree_comp = compmgr.getComp(this.getParamvalue(param_comp1));
		if (tree_comp == null) {
			logger.error("找不到元件" + param_comp1);
			return -1;
		}
		this.addRelatecomp(tree_comp);
		table_comp = compmgr.getComp(this.getParamvalue(param_comp2));
		if (table_comp == null) {
			logger.error("找不到元件" + param_comp2);
			return -1;
		}
		this.addRelatecomp(table_comp);
		card_comp = compmgr.getComp(this.getParamvalue(param_comp3));
		if (card_comp == null) {
			logger.error("找不到元件" + param_comp3);
			return -1;
		}
		this.addRelatecomp(card_comp);

		// Only the tree is listened to; the table and card are just registered as related
		// components.
		compmgr.installCompeventListener("树形控件结点被选择后",
				tree_comp.getCompname(), this);

		return 0;
	}

	boolean isAfterPage = false;

	/**
	 * Events from any other component, or with any other name, are ignored. The result is always
	 * 0.
	 */
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventcomp.equals(tree_comp)
				&& eventname.equals("树形控件结点被选择后")) {
			onTreeSelect();
		}

		return 0;
	}

	private void onTreeSelect() {
		// Only the empty-table case does anything here. Only row 0 of the card is written, and it
		// is set to "" in every column.
		if (table_comp.getDbmodel().getRowCount() == 0) { // 表格没查到数据
			for (int i = 0; i < card_comp.getDbmodel().getColumnCount(); i++) {
				card_comp.getDbmodel().setItemValue(0,
						card_comp.getDbmodel().getColumnDBName(i), "");
			}
			// Called once, after all columns are cleared, so the card is redrawn a single time.
			card_comp.dataChanged();
			return;
		}
	}

}
