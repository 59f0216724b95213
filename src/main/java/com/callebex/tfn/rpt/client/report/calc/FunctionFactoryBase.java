/*
 * Registers report functions and looks them up by name, ignoring case, for the calculator. A
 * subclass's init calls add for each FunctionIF. add wraps each function name in a MethodExec and
 * files it under the upper-cased English name and, when present, the upper-cased CN name. It also
 * groups the CN names by the function's type. All three registries are static, so every factory
 * subclass reads and writes the same maps.
 */
package com.callebex.tfn.rpt.client.report.calc;

import com.callebex.tfn.rpt.client.report.calc.function.FunctionIF;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class FunctionFactoryBase implements FunctionFactoryIF {
	/**
	 * Shared by any subclass that does not declare its own field; ReportFunctionFactory keeps its
	 * singleton here.
	 */
	protected static FunctionFactoryIF instance = null;

	/**
	 * Keys are upper-cased English and CN names; both keys of one function point to the same
	 * MethodExec.
	 */
	private static Map<String, MethodExec> functionMap = new HashMap<String, MethodExec>();
	private static List<String> functionclass = new ArrayList<String>();
	/**
	 * Maps a function type to its CN names in registration order; getFunctionNames reads from
	 * here.
	 */
	private static Map<String, List<String>> cache = new HashMap<String, List<String>>();

	abstract protected void init() throws Exception;

	public boolean hasFunction(String name) {
		if (name == null) {
			return false;
		}
		return functionMap.containsKey(name.toUpperCase());
	}

	public MethodExec getFunction(String name) {
		// Unlike hasFunction, a null name throws NullPointerException here, and an unknown name
		// returns null.
		return functionMap.get(name.toUpperCase());
	}

	public int getFunctionParamNum(String name) {
		if (hasFunction(name)) {
			return functionMap.get(name.toUpperCase()).getParamsnum();
		}
		return -1;
	}

	public String getFunctionDesc(String name) {
		if (hasFunction(name)) {
			MethodExec me = getFunction(name);
			return me.instance.getDesc(me.getName());
		}
		return "";
	}

	public String getEnglishName(String name) {
		if (hasFunction(name)) {
			return functionMap.get(name.toUpperCase()).getName();
		}
		return "";
	}

	protected void add(FunctionIF functionif) throws Exception {
		if (functionif.getType() != null && functionif.getType().length() > 0) {
			if (!functionclass.contains(functionif.getType())) {
				functionclass.add(functionif.getType());
			}
		}
		List<String> functionnames = null;
		if (cache.containsKey(functionif.getType())) {
			functionnames = cache.get(functionif.getType());
		}
		if (functionnames == null) {
			functionnames = new ArrayList<String>();
		}

		// The list is stored even when the type is null or empty, so those functions are still
		// listed under that key.
		cache.put(functionif.getType(), functionnames);
		for (String name : functionif.getNames()) {
			MethodExec m = new MethodExec(functionif.getExecMethod(name), name,
					functionif);
			// A repeated English name throws, and names of this FunctionIF handled before it stay
			// registered.
			if (functionMap.containsKey(name.toUpperCase())
					|| functionMap.containsKey(name.toUpperCase())) {
				throw new Exception("存在重复的函数");
			}
			functionMap.put(name.toUpperCase(), m);
			if (functionif.getCNName(name).length() > 0) {
				functionMap.put(functionif.getCNName(name).toUpperCase(), m);
			}
			// The display list gets the CN name even when it is empty.
			functionnames.add(functionif.getCNName(name));
		}
	}

	public String[] getFunctionClass() {
		return functionclass.toArray(new String[functionclass.size()]);
	}

	public String[] getFunctionNames(String functionclass) {
		if (cache.containsKey(functionclass)) {
			return cache.get(functionclass).toArray(new String[0]);
		}
		return new String[0];
	}

	/**
	 * Binds one reflective Method to the FunctionIF object that owns it; equality and hash use
	 * only the English name.
	 */
	class MethodExec {
		String name;
		Method m;
		FunctionIF instance;
		int pramsnum;

		public MethodExec(Method m, String name, FunctionIF instance) {
			this.m = m;
			this.instance = instance;
			this.name = name;
			// The parameter count is read from the owner once, at registration.
			this.pramsnum = instance.getArgnum(name);
		}

		public Object exec(Object[] args) throws IllegalArgumentException,
				IllegalAccessException, InvocationTargetException {
			// args go to Method.invoke unchanged, so their count and types must match the method;
			// reflective failures propagate to the caller.
			return m.invoke(this.instance, args);
		}

		public Method getMethod() {
			return m;
		}

		public int getParamsnum() {
			return pramsnum;
		}

		public int hashCode() {
			return name.hashCode();
		}

		public String getName() {
			return name;
		}

		public boolean equals(Object obj) {
			if (obj instanceof MethodExec) {
				MethodExec m = (MethodExec) obj;
				return m.name.equals(name);
			}
			return false;
		}
	}
}
