package com.callebex.tpexp.tpclient.freepage;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * The components, methods, toolbar and event bus of one page.
 */
public class SpcompManager implements ISpCompmanager {
	static Category logger = Category.getInstance(SpcompManager.class);

	protected String pagename = "";
	protected SplitablePane splitpane;
	protected Vector<ISppaneComponent> comps = new Vector<ISppaneComponent>();
	protected Vector<CompmethodDefine> methods = new Vector<CompmethodDefine>();
	/**
	 * The event listeners: [event name, component name or ""], the method, and the component of that
	 * name at install, whose events the listener keeps when a controller renames it.
	 */
	protected Vector<Object[]> listeners = new Vector<Object[]>();
	protected HashMap<String, Vector<CompmethodDefine>> commandmethods = new HashMap<String, Vector<CompmethodDefine>>();
	/** The toolbar buttons of the page: [title, command]. */
	protected Vector<String[]> toolbaritems = new Vector<String[]>();
	protected SmartBaseController smartcontroller;
	protected DesignableToolbar designabletoolbar;
	protected boolean runmode = false;
	protected ISppaneComponent activecomp = null;
	protected PropertyChangeListener focushandler = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			if (e.getNewValue() instanceof Component) {
				ISppaneComponent c = findComp((Component) e.getNewValue());
				if (c != null)
					activecomp = c;
			}
		}
	};

	public SpcompManager(SplitablePane splitpane) {
		this.splitpane = splitpane;
	}

	public SplitablePane getSplitpane() {
		return splitpane;
	}

	public String getPagename() {
		return pagename;
	}

	public void setPagename(String pagename) {
		this.pagename = pagename;
	}

	public void addComp(ISppaneComponent comp) {
		comps.add(comp);
		if (comp instanceof Compbase)
			((Compbase) comp).setCompmanager(this);
	}

	public ISppaneComponent getComp(String compname) {
		for (ISppaneComponent c : comps) {
			if (c.getCompname().equals(compname))
				return c;
		}
		return null;
	}

	public Vector<ISppaneComponent> getComps() {
		return comps;
	}

	public void addMethod(CompmethodDefine method) {
		methods.add(method);
	}

	public Vector<CompmethodDefine> getMethods() {
		return methods;
	}

	public void addToolbaritem(String title, String command) {
		toolbaritems.add(new String[] { title, command });
	}

	public Vector<String[]> getToolbaritems() {
		return toolbaritems;
	}

	/**
	 * Installs every method of the page; a method that fails is logged and left out.
	 */
	public int installMethods() {
		for (CompmethodDefine m : methods) {
			if (m.installMethod(this) != 0)
				logger.error("方法安装失败:" + m.getMethodname());
		}
		return 0;
	}

	public void installCompeventListener(String eventname, String compname, CompmethodDefine method) {
		String name = compname == null ? "" : compname;
		listeners.add(new Object[] { eventname, name, method, getComp(name) });
	}

	public void registryCommandmethod(String commandname, CompmethodDefine method) {
		Vector<CompmethodDefine> v = commandmethods.get(commandname);
		if (v == null) {
			v = new Vector<CompmethodDefine>();
			commandmethods.put(commandname, v);
		}
		if (!v.contains(method))
			v.add(method);
	}

	/**
	 * The component's own onEventHandle (every component's, for a page event with no
	 * component), then the methods listening to the event from that component or from any.
	 */
	public int fireCompEvent(ISppaneComponent comp, CompEventDefine event) {
		return fireCompEvent(comp, event, "");
	}

	/**
	 * As fireCompEvent, but of the listening methods only the one named methodname, unless it is
	 * empty; then not those that a toolbar button addresses by name with the event
	 * ("<命令>#<方法名>"), which take it from that button alone.
	 */
	protected int fireCompEvent(ISppaneComponent comp, CompEventDefine event, String methodname) {
		int r;
		if (comp != null) {
			r = comp.onEventHandle(event);
			if (r != 0)
				return r;
		} else {
			for (ISppaneComponent c : new Vector<ISppaneComponent>(comps)) {
				r = c.onEventHandle(event);
				if (r != 0)
					return r;
			}
		}
		for (Object[] l : new Vector<Object[]>(listeners)) {
			if (!l[0].equals(event.getEventname()))
				continue;
			String compname = (String) l[1];
			if (compname.length() > 0 && (comp == null || comp != l[3] && !compname.equals(comp.getCompname())))
				continue;
			String instance = getInstancename((CompmethodDefine) l[2]);
			if (methodname.length() > 0 ? !methodname.equals(instance) : toolbaritems.stream().anyMatch(t -> t[1].equals(l[0] + "#" + instance)))
				continue;
			r = ((CompmethodDefine) l[2]).onCompevent(comp, event);
			if (r != 0)
				return r;
		}
		return 0;
	}

	/**
	 * "<命令>前" goes to the active component and the listeners; a nonzero answer stops the
	 * command. Then the methods registered for the command, the event itself to its components and
	 * listeners, and "<命令>后"; a nonempty methodname (getInstancename) lets the event itself reach
	 * that method alone among the methods, and when that method works on one component, the command
	 * is that component's rather than the active one's.
	 * 命令:发送请求 goes to the components whose getHanldeMap has its 事件名, else to the active
	 * component.
	 */
	public int fireCommandEvent(CompEventDefine event, String methodname) {
		String cmd = event.getEventname();
		String named = methodname == null ? "" : methodname;
		ISppaneComponent comp = getActivecomp();
		for (CompmethodDefine m : methods) {
			if (named.length() > 0 && named.equals(getInstancename(m)) && m.getRelatecomps().size() == 1)
				comp = m.getRelatecomps().get(0);
		}
		// A command that only the listeners of one component take is that component's wherever the focus is.
		Object[] takers = listeners.stream().filter(l -> l[0].equals(cmd)).map(l -> l[1].equals("") ? "" : l[3]).distinct().toArray();
		if (named.length() == 0 && !commandmethods.containsKey(cmd) && takers.length == 1 && takers[0] instanceof ISppaneComponent)
			comp = (ISppaneComponent) takers[0];
		// 保存 checks and stores what the screen shows: a value still in the focused component's editor goes in first.
		if (cmd.equals("命令:保存") && getActivecomp() != null)
			getActivecomp().stopEdit();
		int r = fireCompEvent(comp, copyEvent(event, cmd + "前"));
		if (r != 0)
			return r;
		Vector<CompmethodDefine> v = commandmethods.get(cmd);
		// A command fired for a named method reaches it even when it neither registered nor listens for it.
		if (named.length() > 0 && (v == null || v.stream().noneMatch(m -> named.equals(getInstancename(m))))
				&& listeners.stream().noneMatch(l -> l[0].equals(cmd) && named.equals(getInstancename((CompmethodDefine) l[2]))))
			v = methods;
		if (v != null) {
			for (CompmethodDefine m : new Vector<CompmethodDefine>(v)) {
				if (named.length() > 0 && !named.equals(getInstancename(m)))
					continue;
				r = m.onCompevent(comp, event);
				if (r != 0)
					return r;
			}
		}
		Vector<ISppaneComponent> targets = new Vector<ISppaneComponent>();
		String key = event.getParamvalue("事件名");
		if (key != null) {
			for (ISppaneComponent c : comps) {
				if (c.getHanldeMap() != null && c.getHanldeMap().containsKey(key))
					targets.add(c);
			}
		}
		if (targets.size() == 0)
			targets.add(comp);
		for (int i = 1; i < targets.size(); i++) {
			r = targets.get(i).onEventHandle(event);
			if (r != 0)
				return r;
		}
		r = fireCompEvent(targets.get(0), event, named);
		if (r != 0)
			return r;
		return fireCompEvent(comp, copyEvent(event, cmd + "后"));
	}

	/**
	 * A method's name on the page: its 名称, or "<名称>.<n>" for the n-th further instance of it.
	 */
	public String getInstancename(CompmethodDefine method) {
		int n = 0;
		for (CompmethodDefine m : methods) {
			if (m == method)
				break;
			if (m.getMethodname().equals(method.getMethodname()))
				n++;
		}
		return n == 0 ? method.getMethodname() : method.getMethodname() + "." + n;
	}

	protected CompEventDefine copyEvent(CompEventDefine event, String eventname) {
		CompEventDefine e = new CompEventDefine(eventname);
		for (String p : new String[] { "事件名", "行", "列名", "值" }) {
			if (event.getParamvalue(p) != null)
				e.setParamvalue(p, event.getParamvalue(p));
		}
		return e;
	}

	/**
	 * A toolbar button, "<命令>" or "<命令>#<方法名>" for the method it is for: 命令:发送请求 carries
	 * the button's title as 事件名.
	 */
	public int onToolbarcommand(String title, String command) {
		String[] cm = (command + "#").split("#", 3);
		CompEventDefine e = new CompEventDefine(cm[0]);
		if (cm[0].equals("命令:发送请求"))
			e.setParamvalue("事件名", title);
		setWaitcursor();
		try {
			return fireCommandEvent(e, cm[1]);
		} finally {
			setDefaultcursor();
		}
	}

	public int fireSaveevent() {
		return fireCommandEvent(new CompEventDefine("命令:保存"), "");
	}

	/**
	 * The component holding the keyboard focus, else the first one.
	 */
	public ISppaneComponent getActivecomp() {
		if (activecomp != null && comps.contains(activecomp))
			return activecomp;
		return comps.size() == 0 ? null : comps.get(0);
	}

	protected ISppaneComponent findComp(Component c) {
		for (ISppaneComponent comp : comps) {
			if (comp instanceof Component && SwingUtilities.isDescendingFrom(c, (Component) comp))
				return comp;
		}
		return null;
	}

	public SmartBaseController getSmartcontroller() {
		return smartcontroller;
	}

	public void setSmartcontroller(SmartBaseController controller) {
		this.smartcontroller = controller;
	}

	public void setRunmode(boolean runmode) {
		this.runmode = runmode;
		if (runmode)
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focushandler);
	}

	public boolean isRunmode() {
		return runmode;
	}

	public void setDesignabletoolbar(DesignableToolbar toolbar) {
		this.designabletoolbar = toolbar;
	}

	public DesignableToolbar getDesignabletoolbar() {
		return designabletoolbar;
	}

	public void recreateToolbar() {
		if (designabletoolbar != null)
			designabletoolbar.recreate();
	}

	/**
	 * Asks the listeners of "命令:关闭前"; nonzero keeps the page open. A value still in the focused
	 * component's editor goes in first, as the tab's close button takes no focus. Where the page's
	 * 保存 button names its method ("命令:保存#<方法名>"), that method alone of the listening methods
	 * asks, so that its 保存 stores as the button does (a master/detail page's TP:单表格编辑, there
	 * for 新增 and 删除, save one table alone).
	 */
	public int closeWindow() {
		if (getActivecomp() != null)
			getActivecomp().stopEdit();
		String saver = toolbaritems.stream().map(t -> t[1]).filter(c -> c.startsWith("命令:保存#"))
				.map(c -> c.substring("命令:保存#".length())).findFirst().orElse("");
		return fireCompEvent(null, new CompEventDefine("命令:关闭前"), saver);
	}

	public void clearAll() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focushandler);
		listeners.clear();
		commandmethods.clear();
		methods.clear();
		comps.clear();
		smartcontroller = null;
		activecomp = null;
	}

	public void setWaitcursor() {
		splitpane.setWaitcursor();
	}

	public void setDefaultcursor() {
		splitpane.setDefaultcursor();
	}
}
