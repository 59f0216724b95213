/*
 * Sets a selection-flag column to the same value on every row of one component when a send-request
 * command event arrives. It selects all rows, or clears them all when the anti flag equals "1".
 * installMethod resolves the component, the flag column title and the flag, and returns -1 if the
 * component or title is missing. It then subscribes to the command, and onCompevent hands the
 * event to onSelect.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.Booleanparam;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;
import com.callebex.np.gui.control.DBTableModel;

public class SelectAllMethod extends CompmethodDefine
{
	Category logger = Category.getInstance(SelectAllMethod.class);

	public static final String methodname = "产品:全选记录方法";

	public static final String desc = "针对有选中标记的元件，可以全选或全消";

	public static final String param_comp = "元件";

	public static final String param_column = "选中标记字段";

	public static final String param_anti = "全消";

	public SelectAllMethod()
	{
		super("产品:全选记录方法");
		addParam(new CompnameParam(param_comp));
		addParam(new Stringparam(param_column));
		addParam(new Booleanparam(param_anti));
	}

	public String getDesc()
	{
		return desc;
	}

	/**
	 * Set by installMethod: columns is a column title, and anti is the boolean parameter's string
	 * value.
	 */
	private ISppaneComponent comp = null;
	private String columns = "";
	private String anti = "";

	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname)
	{
		if (paramname.equals(param_comp))
		{
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
			return pane;
		}
		if (paramname.equals(param_column))
		{
			ISppaneComponent comp = compmgr.getComp(getParamvalue(param_comp));
			if (comp == null)
			{
				logger.error("没有找到元件");
				return null;
			}
			SelectcompColumntitlePane pane = new SelectcompColumntitlePane(compmgr, listener, getParam(paramname), comp);
			return pane;
		}
		if (paramname.equals(param_anti))
		{
			BoolparamPane pane = new BoolparamPane(compmgr, listener, getParam(paramname), comp);
			return pane;
		}
		return null;
	}

	public int installMethod(ISpCompmanager compmgr)
	{
		super.installMethod(compmgr);

		comp = compmgr.getComp(getParamvalue(param_comp));
		if (comp == null)
		{
			logger.error("无法加载元件" + getParamvalue(param_comp));
			return -1;
		}
		columns = getParamvalue(param_column);
		// Null and empty titles both abort installation with -1.
		if (columns == null || columns.length() == 0)
		{
			logger.error("没有找到参数：" + "选中标记字段");
			return -1;
		}
		anti = getParamvalue(param_anti);

		compmgr.installCompeventListener("命令:发送请求", "", this);

		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event)
	{
		String eventname = event.getEventname();
		if (eventname.equals("命令:发送请求"))
		{
			onSelect();
		}
		return 0;
	}

	private void onSelect()
	{
		// Ends any open cell edit before the rows are rewritten. The current row is captured next
		// so it can be restored afterwards.
		comp.stopEdit();
		String isselect = "1";
		if (anti.equals("1"))
		{
			isselect = "0";
		}
		int sr = comp.getRow();
		String colname = comp.getColumnnameBytitle(columns);
		boolean issave = false;
		// Rows already saved before the write are marked saved again afterwards, so changing only
		// the flag leaves their status alone; rows with any other status keep whatever
		// setItemValue leaves. For example, with rows 0 and 2 saved and row 1 modified, only rows
		// 0 and 2 are reset.
		for (int row = 0; row < comp.getDbmodel().getRowCount(); row++)
		{
			if (comp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED)
			{
				issave = true;
			}
			comp.getDbmodel().setItemValue(row, colname, isselect);
			if (!issave)
			{
				comp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
			}
			// Reset for the next row, since each row's status is judged on its own.
			issave = false;
		}
		comp.dataChanged();
		// A negative row means none was current, so nothing is restored.
		if (sr >= 0)
		{
			comp.setRow(sr);
		}
	}

	public static void main(String[] args)
	{
		SelectAllMethod m = new SelectAllMethod();
		CompmethodFactory.registryMethod(m);
	}
}
