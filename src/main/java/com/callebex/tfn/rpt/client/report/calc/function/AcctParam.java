/*
 * Parses a pipe-separated formula argument into an account range plus auxiliary-accounting code
 * ranges keyed by type, with one statistics-dimension value kept apart. The first part is one
 * account or a "start:end" range, and the later parts come in type/value pairs. getAllAccount and
 * getAllCode expand a stored range into one or two codes, keeping a single code when both ends are
 * equal.
 */
package com.callebex.tfn.rpt.client.report.calc.function;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AcctParam {
	String startAccount;

	String endAccount;

	String stadime = "";

	/**
	 * Maps each auxiliary type to its raw value text, such as "111112:111112"; a repeated type
	 * keeps only its last value.
	 */
	Map<String, String> map = new HashMap<String, String>();

	/**
	 * 返回起止科目列表
	 */
	public List<String> getAllAccount() {
		List<String> list = new LinkedList<String>();
		if (endAccount == null) {
			list.add(startAccount);
		} else {
			if (endAccount.equals(startAccount)) {
				list.add(startAccount);
			} else {
				list.add(startAccount);
				list.add(endAccount);
			}
		}
		return list;
	}

	public String getStadime() {
		return stadime;
	}

	public void setStadime(String stadime) {
		this.stadime = stadime;
	}

	public Iterator<String> getAllAccType() {
		return this.map.keySet().iterator();
	}

	/**
	 * Returns an empty list when the type was never added, so callers need no null check.
	 */
	public List<String> getAllCode(String accType) {
		List<String> list = new LinkedList<String>();
		String s = map.get(accType);
		if (s != null) {
			String[] codes = s.split(":");
			if (codes.length == 1) {
				list.add(codes[0]);
			} else if (codes.length == 2) {
				if (codes[0].equals(codes[1])) {
					list.add(codes[0]);
				} else {
					list.add(codes[0]);
					list.add(codes[1]);
				}
			} else {
				// Three or more colon-separated codes cannot form a start/end pair, so the formula
				// is rejected.
				throw new RuntimeException(accType + "|" + s + "  公式格式错误，错误的辅助核算信息");
			}
		}
		return list;
	}

	public String getStartAccount() {
		return startAccount;
	}

	public void setStartAccount(String startAccount) {
		this.startAccount = startAccount;
	}

	public String getEndAccount() {
		return endAccount;
	}

	public void setEndAccount(String endAccount) {
		this.endAccount = endAccount;
	}

	public void addAccTypeValues(String acctype, String values) {
		this.map.put(acctype, values);
	}

	@Override
	public String toString() {
		return "AcctParam [startAccount=" + startAccount + ", endAccount="
				+ endAccount + ", map=" + map + "]";
	}

	/**
	 * 解析参数
	 */

	public static AcctParam parse(String txt) {
		try {
			AcctParam param = new AcctParam();
			String[] parts = txt.split("\\|");
			// 科目
			String s = "";
			if (parts.length > 0) {
				s = parts[0];
				// The test is "> 0", so a colon at position 0 is not read as a range and ":x"
				// becomes the whole start account.
				if (s.indexOf(":") > 0) {
					String[] accounts = s.split(":");
					param.startAccount = accounts[0];
					param.endAccount = accounts[1];
				} else {
					param.startAccount = s;
					param.endAccount = null;
				}
			}
			// 辅助核算
			for (int i = 1; i < parts.length; i += 2) {
				if (parts[i].indexOf("统计维度") >= 0) {
					param.setStadime(parts[i + 1]);
				} else {
					param.addAccTypeValues(parts[i], parts[i + 1]);
				}
			}
			return param;
		} catch (Exception ex) {
			 throw new RuntimeException("公式格式错误",ex);
		}
	}

	public static void main(String[] args) {
		String sql = String.format("select %s from %s where accountsetid = '%s' and %s='%s'",
						"accountid", "t_gl_account", "1", "accountcode",
						"1012.01.05");
		System.out.println(sql);
		AcctParam ap = AcctParam
				.parse("1001.01.01|部门|SAMPLE.ERP.01.01:SAMPLE.ERP.03|往来单位|111112:111112");
		System.out.println(ap);
		System.out.println(ap.getAllAccount().size() == 1);
		System.out.println(ap.getAllCode("部门"));

		System.out.println(Integer.parseInt("001"));
	}
}
