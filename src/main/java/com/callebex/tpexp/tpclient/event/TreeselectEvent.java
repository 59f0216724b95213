package com.callebex.tpexp.tpclient.event;

import com.callebex.tpexp.tpclient.component.CompEventDefine;

/**
 * A tree node was selected; 主键值 is its key.
 */
public class TreeselectEvent extends CompEventDefine {
	public TreeselectEvent() {
		super("树形控件结点被选择");
	}
}
