package com.callebex.tpexp.tpclient.event;

import com.callebex.tpexp.tpclient.component.CompEventDefine;

/**
 * A query condition component asks for a query.
 */
public class QueryEvent extends CompEventDefine {
	public QueryEvent() {
		super("命令:查询");
	}
}
