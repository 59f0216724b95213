package com.callebex.tpexp.tpclient.component;

import java.util.HashMap;

/**
 * An event or command passed between components and methods of a page. Its parameters are
 * named strings, e.g. "行", "列名", "值", "事件名".
 */
public class CompEventDefine {
	protected String eventname;
	protected HashMap<String, String> params = new HashMap<String, String>();

	public CompEventDefine(String eventname) {
		this.eventname = eventname;
	}

	public String getEventname() {
		return eventname;
	}

	public void setEventname(String eventname) {
		this.eventname = eventname;
	}

	/**
	 * Returns null when the parameter was never set.
	 */
	public String getParamvalue(String paramname) {
		return params.get(paramname);
	}

	public void setParamvalue(String paramname, String value) {
		params.put(paramname, value);
	}
}
