/*
 * Holds the table page summary choice (all pages or a page range, plus the raw range text) and
 * parses that text into zero-based page indexes.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.tabsum;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录表页汇总的信息
 *
 */
public class TabSumInfo {

	boolean all;
	boolean notall;
	String rang;

	public boolean isAll() {
		return all;
	}

	public void setAll(boolean all) {
		this.all = all;
	}

	public boolean isNotall() {
		return notall;
	}

	public void setNotall(boolean notall) {
		this.notall = notall;
	}

	public String getRang() {
		return rang;
	}

	public void setRang(String rang) {
		this.rang = rang;
	}

	/**
	 * Splits on commas and then on dashes: a single number adds itself, a pair adds every number
	 * of the inclusive range, and pieces with more dashes are skipped. Each page is stored minus
	 * one, so "1,3-4" gives {0, 2, 3}, and "5-3" adds nothing. rang must be set, and a non-numeric
	 * piece makes parseInt throw NumberFormatException.
	 */
	public Set<Integer> getRangs() {
		Set<Integer> set = new HashSet<Integer>();
		String[] pieces = this.rang.split(",");
		for (String piece : pieces) {
			String[] bounds = piece.split("-");
			if (bounds.length == 1) {
                set.add(Integer.parseInt(bounds[0].trim()) - 1);
			} else if(bounds.length == 2) {
				for (int i = Integer.parseInt(bounds[0].trim()); i <= Integer.parseInt(bounds[1].trim()); i++) {
                    set.add(i - 1);
				}
			}
		}
		return set;
	}

	@Override
	public String toString() {
		return "TabSumInfo [all=" + all + ", notall=" + notall + ", rang="
				+ rang + "]";
	}

}
