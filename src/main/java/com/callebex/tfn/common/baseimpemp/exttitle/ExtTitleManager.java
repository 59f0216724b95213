/*
 * Maps page names to title handlers; getExtTitle sends a title to the handler for its page and
 * returns it unchanged for unmapped pages.
 */
package com.callebex.tfn.common.baseimpemp.exttitle;

import java.util.HashMap;

import org.apache.log4j.Category;

public class ExtTitleManager {
	Category logger = Category.getInstance(ExtTitleManager.class);
	public ExtTitleManager() {
		initExtMap();
	}

	HashMap<String, ExtTitleInterface> map = new HashMap<String, ExtTitleInterface>();

	/**
	 * Each entry builds its own AccountExtTitleFaced, so every new manager runs three binding
	 * queries.
	 */
	private void initExtMap() {
		// 初始化
		map.put("科目", new AccountExtTitleFaced());
		map.put("凭证管理", new AccountExtTitleFaced());
		map.put("期初余额", new AccountExtTitleFaced());
	}

	public boolean isExtTitle(String pagename) {
		return map.containsKey(pagename);
	}

	public String getExtTitle(String pagename, String titlename) {
		ExtTitleInterface faced = map.get(pagename);
		if (faced == null) {
			return titlename;
		}
		return faced.onChangeExtTitlename(pagename, titlename);
	}
}
