/*
 * Keeps one calculation context object per thread; ReportUtils.getUser casts it to ContextBean, so
 * whatever is set must be one.
 */
package com.callebex.tfn.gl.client.report;

public class CalcContext {
	/**
	 * 计算时使用的上下文环境
	 */
	private static final ThreadLocal<Object> threadlocal = new ThreadLocal<Object>();

	public static void set(Object obj) {
		threadlocal.set(obj);
	}
	
	public static Object get() {
		return threadlocal.get();
	}
	
	public static void remove() {
		threadlocal.remove();
	}
    
}
