/*
 * Provides a component method that applies the common extension-field settings to one chosen table
 * or card component once the page has initialised. The constructor declares a component-name
 * parameter and a read-only flag, and setupParamUI supplies an editor for each. installMethod
 * resolves the component into the comp field and subscribes to the after-page-initialisation
 * event. onCompevent then runs onInstallExtension, which calls the ExtcolnumHelper steps in a
 * fixed order and stops at the first non-zero result.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.tfn.common.extension.ExtcolnumHelper;
import com.callebex.tpexp.tpclient.component.CardcompBase;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.Booleanparam;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class ExtMethod extends CompmethodDefine {
	Category logger = Category.getInstance(ExtMethod.class);

	public static final String methodname = "产品:元件启用扩展字段方法";
	public static final String desc = "设置在元件中使用通用扩展设置的字段";

	public final static String param_comp = "元件";
	public final static String param_read = "只读";

	private ISppaneComponent comp;

	/**
	 * Declares the component parameter first and the boolean read-only flag second; setupParamUI
	 * and the install steps look these up by the same name constants.
	 */
	public ExtMethod() {
		super(methodname);
		addParam(new CompnameParam(param_comp));
		addParam(new Booleanparam(param_read));

	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Returns a component picker or a boolean pane depending on the parameter name, and null for
	 * any other name.
	 */
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_comp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
			return pane;
		}

		if (paramname.equals(param_read)) {
			BoolparamPane pane = new BoolparamPane(compmgr, listener, getParam(param_read), null);
			return pane;
		}

		return null;
	}

	/**
	 * Returns -1 and installs no listener when the named component does not exist. On success the
	 * resolved component is kept in comp, which onInstallExtension depends on, so the event
	 * handling only works after this has returned 0.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);

		comp = compmgr.getComp(getParamvalue(param_comp));
		if (comp == null) {
			logger.error("找不到元件元件");
			return -1;
		}

		addRelatecomp(comp);

		compmgr.installCompeventListener("页面初始化后", "", this);
		return 0;
	}

	/**
	 * Only the after-page-initialisation event starts the extension setup; every other event is
	 * ignored and reports 0.
	 */
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		if (event.getEventname().equals("页面初始化后")) {
			return onInstallExtension();
		}
		return 0;
	}

	/**
	 * Each helper result is returned unchanged as soon as it is non-zero, so later steps never run
	 * after a failure.
	 */
	private int onInstallExtension() {
		String tablename = comp.getTablename();
		String viewname = comp.getViewname();

		// This step runs before the binding check, so it applies even to a table and view that
		// turn out not to be bound.
		int r = ExtcolnumHelper.onExtesionAllReadonly(comp.getDbmodel());
		if (r != 0)
			return r;

		// 判断是否可以绑定
		if (!ExtcolnumHelper.isExtbind(tablename, viewname))
			return 0;

		// Only the exact value "1" skips the read-only helper; null, empty or "0" all run it. When
		// the helper is skipped, r still holds the 0 from the earlier step, so the check below
		// passes.
		String isreadonly = this.getParamvalue(param_read);
		if (!"1".equals(isreadonly)) {
			r = ExtcolnumHelper.onExtesionReadonly(tablename, viewname, comp
					.getDbmodel());
		}
		if (r != 0) {
			return r;
		}

		// Titles and the extra where conditions are installed only for the table and card types.
		// Any other type finishes with 0 after the read-only steps. The casts rely on the type
		// string matching the component's class.
		String comptype = comp.getComptype();
		if (comptype.equals("表格")) {
			CEditTableRowindicate table = ((TablecompBase) comp).getTable();
			r = ExtcolnumHelper.onExtesionTitle(table, tablename, viewname);
			if (r != 0)
				return r;

			r = ExtcolnumHelper.installExtHovWheres(tablename, viewname, comp);
			if (r != 0)
				return r;
		} else if (comptype.equals("卡片")) {
			DesignablePanel pane = ((CardcompBase) comp).getPane();

			r = ExtcolnumHelper.onExtesionTitle(pane, tablename, viewname);
			if (r != 0)
				return r;
			r = ExtcolnumHelper.installExtHovWheres(tablename, viewname, comp);
			if (r != 0)
				return r;

		}

		return 0;
	}

	/**
	 * Registers one instance with the method factory.
	 */
	public static void main(String[] args) {
		ExtMethod m = new ExtMethod();
		CompmethodFactory.registryMethod(m);
	}

}
