package com.callebex.tpexp.tpclient.event;

import com.callebex.tpexp.tpclient.component.CompEventDefine;

/**
 * A cell value changed; 行, 列名 and 值 name the row, column and new value.
 */
public class ItemchangedEvent extends CompEventDefine {
	public ItemchangedEvent() {
		super("数据项已修改");
	}
}
