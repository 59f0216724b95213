/*
 * Holds one object per thread; set, get and remove act only on the calling thread's value, and
 * ReportUtils.getUser reads it back as a ContextBean.
 */
package com.callebex.tfn.rpt.client.report;

/**
 * 线程中的公共数据
 *
 */
public class CalcContext {

	private static final ThreadLocal<Object> threadlocal = new ThreadLocal<Object>();

	public static void set(Object userinfo){
		threadlocal.set(userinfo);
	}

	public static Object get(){
		return threadlocal.get();
	}
	public static void remove() {
		threadlocal.remove();
	}

}
