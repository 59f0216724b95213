package com.callebex.tpexp.tpclient.smart.advquery;

import com.callebex.ide.queryui.simple.SimpleQueryColumn;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.method.SelectWheresHelper;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The query dialog of a smart page: a condition field for each visible column of the main
 * component (mcomp) and of the detail component (dcomp, when there is one) that its view has or its
 * model names as a 查询列 (a column the server works out, such as a cost price, is no column a
 * condition can name).
 * initQuerycond picks the components from the controller by optype.
 */
public abstract class AdvQryBaseDlg extends JDialog {
	protected SmartBaseController controller;
	protected String optype;
	protected ISppaneComponent mcomp = null;
	protected ISppaneComponent dcomp = null;
	protected Querycond mcond = new Querycond();
	protected Querycond dcond = new Querycond();
	protected SelectWheresHelper querycond = new SelectWheresHelper();
	protected boolean confirm = false;

	public AdvQryBaseDlg(Frame owner, SmartBaseController controller, String optype) {
		super(owner, "查询", true);
		this.controller = controller;
		this.optype = optype;
		getContentPane().setLayout(new BorderLayout());
		JPanel conds = new JPanel(new GridLayout(1, 0, 10, 0));
		if (initQuerycond() == 0) {
			conds.add(createCondpane(mcomp, mcond));
			if (dcomp != null)
				conds.add(createCondpane(dcomp, dcond));
		}
		getContentPane().add(conds, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(new JButton(new AbstractAction("确定") {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		}));
		buttons.add(new JButton(new AbstractAction("取消") {
			public void actionPerformed(ActionEvent e) {
				confirm = false;
				setVisible(false);
			}
		}));
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Sets mcomp (and dcomp); nonzero when the controller is not one the dialog serves.
	 */
	protected abstract int initQuerycond();

	protected JPanel createCondpane(ISppaneComponent comp, Querycond cond) {
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		p.setBorder(BorderFactory.createTitledBorder(comp.getTitle()));
		DBTableModel view = null;
		try {
			RemoteSelectHelper rsh = new RemoteSelectHelper(comp.getViewname());
			rsh.setOtherwheres("1=2");
			view = rsh.select();
		} catch (Exception e) {
			// no view to read: every visible column is offered
		}
		// a 查询列 of the component's model is offered too: its server filters it (信用额度预警's 信用状态)
		HashSet<String> querycols = new HashSet<String>();
		CompModel model = CompModel.create(comp.getCompname());
		for (SimpleQueryColumn qcol : model == null ? new Vector<SimpleQueryColumn>() : model.getQueryConfig().getSimpleQuerycolumns())
			querycols.add(qcol.getColname());
		for (DBColumnDisplayInfo info : comp.getDbmodel().getDisplaycolumninfos()) {
			if (info.isHide() || view != null && view.getColumninfo(info.getColname()) == null && !querycols.contains(info.getColname()))
				continue;
			DBColumnDisplayInfo col = info.copy();
			col.setReadonly(false);
			cond.add(new Querycondline(cond, col));
			p.add(col.getLabel());
			p.add(col.getEditComponent());
		}
		return p;
	}

	protected void onOk() {
		HashMap<String, String> map = new HashMap<String, String>();
		// each line's condition by its column, as the report handlers append them to their where
		for (Querycondline line : mcond) {
			if (line.getWheres().length() > 0)
				map.put(line.getColname(), line.getWheres());
		}
		querycond.setWheres(mcond.getHovWheres(), dcond.getHovWheres(), map);
		confirm = true;
		setVisible(false);
	}

	public SelectWheresHelper GetQuerycond() {
		return querycond;
	}

	public boolean isConfirm() {
		return confirm;
	}
}
