package com.callebex.tpexp.tpclient.event;

import com.callebex.tpexp.tpclient.component.CompEventDefine;

/**
 * An event asking the listeners whether something may happen, e.g. "检查表格列能否编辑"; a
 * nonzero answer refuses it.
 */
public class Checkevent extends CompEventDefine {
	public Checkevent(String eventname) {
		super(eventname);
	}
}
