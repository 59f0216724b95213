/*
 * Registers report functions by reflection: the constructor passes each method declared directly
 * on the concrete subclass to initFunc, and initFunc calls addFunc for the methods it exposes.
 * Entries are keyed by upper-cased name and hold the Method, display name, description, parameter
 * count and sort order. Lookups use the key exactly as given, so callers must pass upper-case
 * names. Because init runs inside this constructor, initFunc runs before any subclass field
 * initializers.
 */
package com.callebex.tfn.rpt.client.report.calc.function;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseFunction implements FunctionIF {
	protected final Map<String, FunctionDesc> map = new HashMap<String, FunctionDesc>();

	public BaseFunction() {
		this.init();
	}

	private void init() {
		Method[] ms = this.getClass().getDeclaredMethods();
		for (Method m : ms) {
			this.initFunc(m);
		}
	}

	protected abstract void initFunc(Method m);

	protected void addFunc(Method m, String name, String cnname, String desc,
			int order) {
		FunctionDesc functiondesc = new FunctionDesc(m, name.toUpperCase(),
				cnname.toUpperCase(), desc, m.getParameterTypes().length,order);
		// A second method registered under the same name replaces the first.
		this.map.put(name.toUpperCase(), functiondesc);
	}

	/**
	 * An unknown name returns 0, the same result as a zero-argument function.
	 */
	public int getArgnum(String name) {
		if (map.containsKey(name))
			return map.get(name).paramnum;
		else
			return 0;
	}

	public String getCNName(String name) {
		if (map.containsKey(name))
			return map.get(name).cnname;
		else
			return null;
	}

	public String getDesc(String name) {
		if (map.containsKey(name))
			return map.get(name).desc;
		else
			return null;

	}

	public Method getExecMethod(String name) throws SecurityException,
			NoSuchMethodException {
		if (map.containsKey(name)) {
			return map.get(name).method;
		}
		return null;
	}

	public String[] getNames() {
		String[] names = map.keySet().toArray(new String[map.size()]);
		// Sorts by ascending order value, so the names come back in display order rather than hash
		// order.
		Arrays.sort(names, new Comparator<String>(){
			@Override
			public int compare(String arg0, String arg1) {
				return BaseFunction.this.getOrder(arg0)-BaseFunction.this.getOrder(arg1);
			}});
		return names;
	}

	class FunctionDesc {
		private String name;
		private String cnname;
		private String desc;
		private int paramnum;
		private int order;
		private Method method;

		public FunctionDesc(Method m, String name, String cnname, String desc,
				int paramnum,int order) {
			this.name = name;
			this.cnname = cnname;
			this.desc = desc;
			this.paramnum = paramnum;
			this.method = m;
			this.order = order;
		}

		public String getName() {
			return name;
		}

		public String getCnname() {
			return cnname;
		}

		public String getDesc() {
			return desc;
		}

		public int getParamnum() {
			return paramnum;
		}

		public Method getMethod() {
			return method;
		}

		public int getOrder() {
			return order;
		}
	}

	@Override
	public int getOrder(String name) {
		if (this.map.containsKey(name)) {
			return this.map.get(name).order;
		} else {
			return 1000;
		}
	}

}
