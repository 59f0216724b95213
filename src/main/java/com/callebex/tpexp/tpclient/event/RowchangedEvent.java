package com.callebex.tpexp.tpclient.event;

import com.callebex.tpexp.tpclient.component.CompEventDefine;

/**
 * The current row changed; 行 is the new row, 原来行 the old one.
 */
public class RowchangedEvent extends CompEventDefine {
	public RowchangedEvent() {
		super("当前行变化");
	}
}
