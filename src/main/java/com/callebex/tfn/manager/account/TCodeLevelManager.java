/*
 * Works out an account code's level and parent code from its dot-separated segments. For example,
 * 1001.01.02 has level 3 and parent 1001.01, and a code without a dot has an empty parent.
 */
package com.callebex.tfn.manager.account;

/**
 *
 * 科目级别管理类。用于得到某个级别科目的上级科目
 */
public class TCodeLevelManager {


	public static int getCodestate(String code){
		System.out.println(code);
		String[] lens = code.split("\\.");
		return lens.length;
	}


	public static String getParentcode(String code){
		int idx = code.lastIndexOf(".");
		if (idx < 0)
			return "";
		String lastaccountcode = code.substring(0,idx);
		return lastaccountcode;
	}

}
