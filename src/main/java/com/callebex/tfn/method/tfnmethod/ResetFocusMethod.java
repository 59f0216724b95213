/*
 * Moves keyboard focus to one column's edit field in a focus component. This happens when the page
 * finishes initializing, or when a control component changes its current row or adds a record.
 * installMethod resolves both components and the column title and registers the listeners.
 * onCompevent filters the events and calls onFocusInWindow, which relies on the fields
 * installMethod filled.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.tpexp.tpclient.component.CardcompBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class ResetFocusMethod extends CompmethodDefine
{
	Category logger = Category.getInstance(ResetFocusMethod.class);

	public static final String methodname = "产品:重置焦点";

	public static final String desc = "";

	public static final String param_comp1 = "焦点元件";

	public static final String param_comp2 = "控制元件";

	public static final String param_column = "焦点字段";

	public ResetFocusMethod()
	{
		super("产品:重置焦点");
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
		addParam(new Stringparam(param_column));
	}

	public String getDesc()
	{
		return desc;
	}

	/**
	 * Filled by installMethod: comp1 receives focus, comp2 raises the triggering events, and
	 * colname holds a column title rather than a column name.
	 */
	private ISppaneComponent comp1 = null;
	private ISppaneComponent comp2 = null;
	private String colname = "";

	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname)
	{
		if (paramname.equals(param_comp1) ||
			paramname.equals(param_comp2))
		{
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
			return pane;
		}
		// The column picker lists the focus component's columns, so that component must be chosen
		// first; until then no panel is returned.
		if (paramname.equals(param_column))
		{
			ISppaneComponent scomp = compmgr.getComp(getParamvalue(param_comp1));
			if (scomp == null)
			{
				return null;
			}
			SelectcompColumntitlePane pane = new SelectcompColumntitlePane(compmgr, listener, getParam(paramname), scomp);
			return pane;
		}
		return null;
	}

	public int installMethod(ISpCompmanager compmgr)
	{
		super.installMethod(compmgr);

		// Parameters are checked in order, and the first missing one returns -1 before any
		// listener is registered.
		comp1 = compmgr.getComp(getParamvalue(param_comp1));
		if (comp1 == null)
		{
			logger.error("找不到参数焦点元件");
			return -1;
		}
		addRelatecomp(comp1);
		comp2 = compmgr.getComp(getParamvalue(param_comp2));
		if (comp2 == null)
		{
			logger.error("找不到参数控制元件");
			return -1;
		}
		addRelatecomp(comp2);
		colname = getParamvalue(param_column);
		// Only null stops installation here, so an empty column title still installs.
		if (colname == null)
		{
			logger.error("找不到参数焦点字段");
			return -1;
		}

		// The empty component name subscribes to page initialization whatever its source, while
		// the other two events are tied to the control component.
		compmgr.installCompeventListener("页面初始化后", "", this);
		compmgr.installCompeventListener("当前行变化后", comp2.getCompname(), this);
		compmgr.installCompeventListener("命令:新增记录后", comp2.getCompname(), this);
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event)
	{
		String eventname = event.getEventname();
		if (eventname.equals("页面初始化后"))
		{
			onFocusInWindow();
		}
		else if (eventcomp.equals(comp2))
		{
			// Only events raised by the control component reach this branch, so the same event
			// names from other components are ignored.
			if (eventname.equals("当前行变化后"))
			{
				onFocusInWindow();
			}
			else if (eventname.equals("命令:新增记录后"))
			{
				onFocusInWindow();
			}
		}
		return 0;
	}

	private void onFocusInWindow()
	{
		if (comp1 instanceof CardcompBase)
		{
			CardcompBase comp = (CardcompBase)comp1;
			// The stored title is mapped to a column name, which selects the edit widget from the
			// card's data model before focus is requested within the window.
			comp.getPane().getDbmodel().getEditComp(comp.getColumnnameBytitle(colname)).requestFocusInWindow();
		}
		else if (comp1 instanceof Tablecomp)
		{

		}
	}
}
