/*
 * Fills a search component's condition form with preset filter values when the page initializes.
 * installMethod resolves the configured component and subscribes to page initialization. On that
 * event, getSearchWheres builds column/value pairs, each pair is written into row 0 of the
 * condition pane's data model, and the model is pushed to the form. The component is cast to
 * DbcacheSearchtableComp on every such event, so it must be of that type.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.np.communicate.NVPair;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.DbcacheSearchtableComp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.ColumnpairParam;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectWheresHelper;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.SelectwherepairPane;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class SearchWhereMethod extends CompmethodDefine
{
	Category logger = Category.getInstance(SearchWhereMethod.class);

	public static final String methodname = "产品:缓存缺省条件方法";

	public static final String desc = "设置缓存的缺省条件";

	public static final String param_comp = "元件";

	public static final String param_wheres = "过滤条件";

	public SearchWhereMethod()
	{
		super("产品:缓存缺省条件方法");
		addParam(new CompnameParam(param_comp));
		addParam(new ColumnpairParam(param_wheres));
	}

	public String getDesc()
	{
		return desc;
	}

	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname)
	{
		if (paramname.equals(param_comp))
		{
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
			return pane;
		}
		if (paramname.equals(param_wheres))
		{
			// The filter editor offers the chosen component's columns, so without a component the
			// user is told to pick one first and no panel is shown.
			ISppaneComponent scomp = compmgr.getComp(getParamvalue(param_comp));
			if (scomp == null)
			{
				JOptionPane.showMessageDialog(null, "请先选择元件1之后再设置元件列");
				return null;
			}
			SelectwherepairPane pane = new SelectwherepairPane(compmgr, listener, getParam(paramname), scomp);
			return pane;
		}
		return null;
	}

	Pagedefine pagename = null;
	ISppaneComponent searchcomp = null;

	public int installMethod(ISpCompmanager compmgr)
	{
		super.installMethod(compmgr);

		// Only the component is checked at install time; the filter pairs are read from the
		// parameter each time getSearchWheres runs.
		searchcomp = compmgr.getComp(getParamvalue(param_comp));
		if (searchcomp == null)
		{
			logger.error("找不到参数元件");
			return -1;
		}

		compmgr.installCompeventListener("页面初始化后", "", this);
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event)
	{
		if (event.getEventname().equals("页面初始化后"))
		{
			Vector<NVPair> vnvp = getSearchWheres();
			// Each pair sets one column of row 0; dbmodel2form runs once after the loop, so the
			// form shows all values together.
			for (int i = 0; i < vnvp.size(); i++)
			{
				((DbcacheSearchtableComp)searchcomp).getCondpane().
					getDbmodel().setItemValue(0, vnvp.get(i).getName(), vnvp.get(i).getValue());
			}
			((DbcacheSearchtableComp)searchcomp).getCondpane().dbmodel2form();
		}
		return 0;
	}

	protected Vector<NVPair> getSearchWheres()
	{
		Vector<NVPair> v = new Vector<NVPair>();
		ColumnpairParam colsparam = (ColumnpairParam)getParam(param_wheres);
		// An empty parameter yields an empty vector, never null, so the caller can loop without a
		// check.
		if (colsparam.getColumnpairs().size() == 0)
		{
			return v;
		}
		String colname = "";
		String wheres = "";
		NVPair nvpair = null;
		for (NVPair nvp : colsparam.getColumnpairs())
		{
			colname = nvp.getName();
			wheres = nvp.getValue();
			// Pairs missing either a title or a value are skipped; for example, pairs (Status, 1)
			// and (Code, empty) produce a single entry.
			if (colname != null && colname.length() != 0 && wheres != null && wheres.length() != 0)
			{
				// The stored name is a column title mapped to the real column name, and the value
				// is expanded by SelectWheresHelper with this method as context.
				colname = searchcomp.getColumnnameBytitle(colname);
				wheres = SelectWheresHelper.getWheres(wheres, this);
				nvpair = new NVPair(colname, wheres);
				if (v == null)
				{
					v = new Vector<NVPair>();
				}
				v.add(nvpair);
			}
		}
		return v;
	}

	public static void main(String[] args)
	{
		// Registers a fresh instance with CompmethodFactory.
		SearchWhereMethod m = new SearchWhereMethod();
		CompmethodFactory.registryMethod(m);
	}
}
