package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.DesignableToolbar;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.util.Vector;

/**
 * The components and the event bus of one page.
 */
public interface ISpCompmanager {
	String getPagename();

	ISppaneComponent getComp(String compname);

	Vector<ISppaneComponent> getComps();

	/**
	 * The method hears the event from the named component; an empty name means from any.
	 */
	void installCompeventListener(String eventname, String compname, CompmethodDefine method);

	/**
	 * The method runs the toolbar command of that name.
	 */
	void registryCommandmethod(String commandname, CompmethodDefine method);

	/**
	 * Hands the event to the component and the methods that listen to it; the first nonzero
	 * answer stops it and is returned.
	 */
	int fireCompEvent(ISppaneComponent comp, CompEventDefine event);

	/**
	 * Runs a command: "<命令>前" to the listeners, the command methods (only the method of that
	 * name, unless methodname is empty), then "<命令>后".
	 */
	int fireCommandEvent(CompEventDefine event, String methodname);

	int fireSaveevent();

	/**
	 * The component holding the keyboard focus, else the first one.
	 */
	ISppaneComponent getActivecomp();

	SmartBaseController getSmartcontroller();

	void setSmartcontroller(SmartBaseController controller);

	void setRunmode(boolean runmode);

	void setDesignabletoolbar(DesignableToolbar toolbar);

	void recreateToolbar();

	/**
	 * Nonzero means the page must stay open.
	 */
	int closeWindow();

	void clearAll();

	void setWaitcursor();

	void setDefaultcursor();
}
