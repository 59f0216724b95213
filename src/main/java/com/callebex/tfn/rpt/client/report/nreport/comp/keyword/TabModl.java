/*
 * Two mutable lists of keywords and tabs whose getters return the live lists, so callers fill and
 * edit them in place.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.keyword;

import com.callebex.tfn.rpt.client.report.model.KeyWord;
import com.callebex.tfn.rpt.client.report.model.TabDesc;

import java.util.ArrayList;
import java.util.List;

/**
 * 表页管理对话框编辑的副本：关键字和表页，确定时才写回报表模型。
 */
public class TabModl {
	List<KeyWord> keywords = new ArrayList<KeyWord>();
	List<TabDesc> tabs = new ArrayList<TabDesc>();

	public List<KeyWord> getKeywords() {
		return keywords;
	}

	public List<TabDesc> getTabs() {
		return tabs;
	}
}
