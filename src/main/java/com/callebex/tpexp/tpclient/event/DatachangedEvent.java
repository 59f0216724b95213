package com.callebex.tpexp.tpclient.event;

import com.callebex.tpexp.tpclient.component.CompEventDefine;

/**
 * The data of a component was reloaded or changed.
 */
public class DatachangedEvent extends CompEventDefine {
	public DatachangedEvent() {
		super("数据记录已修改");
	}
}
