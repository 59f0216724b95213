/*
 * Contract for handlers that rewrite a page's column titles using one table's bindings.
 */
package com.callebex.tfn.common.baseimpemp.exttitle;

public interface ExtTitleInterface {
	/**
	 * 返回被处理过的标题名
	 */
	public String onChangeExtTitlename(String pagename, String titlename);

	public String getTablename();
}
