package com.callebex.tpexp.tpclient.method;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.util.Vector;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * A method: a behaviour a page installs by its registered name, with the parameter values the
 * page file gives. installMethod registers the events and commands it handles; onCompevent
 * handles them.
 */
public abstract class CompmethodDefine {
	protected Category logger = Category.getInstance(CompmethodDefine.class);
	protected String methodname;
	protected String desc = "";
	protected ISpCompmanager compmgr;
	protected Vector<CompmethodParam> params = new Vector<CompmethodParam>();
	protected Vector<ISppaneComponent> relatecomps = new Vector<ISppaneComponent>();
	protected int errorcode = 0;
	protected String errormsg = "";

	public CompmethodDefine(String methodname) {
		this.methodname = methodname;
	}

	public String getMethodname() {
		return methodname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void addParam(CompmethodParam p) {
		params.add(p);
	}

	public Vector<CompmethodParam> getParams() {
		return params;
	}

	/**
	 * Returns null for a name the method does not declare.
	 */
	public CompmethodParam getParam(String paramname) {
		for (CompmethodParam p : params) {
			if (p.getName().equals(paramname))
				return p;
		}
		return null;
	}

	/**
	 * An undeclared parameter reads as "".
	 */
	public String getParamvalue(String paramname) {
		CompmethodParam p = getParam(paramname);
		return p == null ? "" : p.getValue();
	}

	/**
	 * A value for an undeclared name is kept as a new text parameter.
	 */
	public void setParamvalue(String paramname, String value) {
		CompmethodParam p = getParam(paramname);
		if (p == null) {
			p = new Stringparam(paramname);
			addParam(p);
		}
		p.setValue(value);
	}

	public int installMethod(ISpCompmanager compmgr) {
		this.compmgr = compmgr;
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		return 0;
	}

	/**
	 * The designer's editor of one parameter; null when the parameter has none.
	 */
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
		return null;
	}

	public void addRelatecomp(ISppaneComponent comp) {
		if (comp != null && !relatecomps.contains(comp))
			relatecomps.add(comp);
	}

	public Vector<ISppaneComponent> getRelatecomps() {
		return relatecomps;
	}

	/**
	 * The page's component of that name.
	 */
	public ISppaneComponent createComp(String compname) {
		ISppaneComponent comp = compmgr.getComp(compname);
		if (comp == null)
			logger.error("找不到元件" + compname);
		return comp;
	}

	/**
	 * Reloads the component from its view, with the component's own conditions.
	 */
	public int queryAll(ISppaneComponent comp) {
		RemoteSelectHelper rs = new RemoteSelectHelper(comp.getViewname());
		comp.getRemoteOtherWheres(rs);
		try {
			DBTableModel dm = rs.select();
			comp.getDbmodel().clearAll();
			comp.getDbmodel().bindMemds(dm);
			comp.dataChanged();
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		return 0;
	}

	/**
	 * Tells the listeners of "记录状态变化" that the rows of the component took the saved state.
	 */
	public void fireRowdbstatuschanged(ISppaneComponent comp, Vector<RecordTrunk> lines) {
		for (int row = 0; row < comp.getRowcount(); row++) {
			CompEventDefine event = new CompEventDefine("记录状态变化");
			event.setParamvalue("行", String.valueOf(row));
			compmgr.fireCompEvent(comp, event);
		}
	}

	/**
	 * True when the event name is one of the names.
	 */
	public boolean filterEvent(String[] eventnames, String eventname) {
		if (eventnames == null)
			return false;
		for (String s : eventnames) {
			if (s.equals(eventname))
				return true;
		}
		return false;
	}

	public void setError(int errorcode, String errormsg) {
		this.errorcode = errorcode;
		this.errormsg = errormsg;
		logger.error(methodname + ":" + errormsg);
	}

	public String getAccountsetid() {
		return TUserinfo.getCurrentoperator().getAccountsetid();
	}

	public String getAccyear() {
		return TUserinfo.getCurrentoperator().getAccyear();
	}

	public String getAccmonth() {
		return TUserinfo.getCurrentoperator().getAccmonth();
	}

	public String getOperatordate() {
		return TUserinfo.getCurrentoperator().getOperatedate();
	}

	public void setWaitcursor() {
		if (compmgr != null)
			compmgr.setWaitcursor();
	}

	public void setDefaultcursor() {
		if (compmgr != null)
			compmgr.setDefaultcursor();
	}
}
