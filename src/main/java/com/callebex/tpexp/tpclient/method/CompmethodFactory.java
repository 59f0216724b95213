package com.callebex.tpexp.tpclient.method;

import com.callebex.tpexp.tpclient.component.CompFactory;

import java.util.LinkedHashMap;

import org.apache.log4j.Category;

/**
 * Creates the methods of pages by their registered names, read from methods.reg (a resource
 * beside this class, plus the developer's conf/methods.reg): "方法名=类名".
 */
public class CompmethodFactory {
	static Category logger = Category.getInstance(CompmethodFactory.class);
	static final String REGISTRY = "methods.reg";
	static LinkedHashMap<String, String> registry = null;

	static synchronized LinkedHashMap<String, String> getRegistry() {
		if (registry == null)
			registry = CompFactory.readRegistry(CompmethodFactory.class, REGISTRY);
		return registry;
	}

	/**
	 * Registers the method's class under its name.
	 */
	public static void registryMethod(CompmethodDefine method) {
		getRegistry().put(method.getMethodname(), method.getClass().getName());
		CompFactory.writeRegistry(REGISTRY, method.getMethodname(), method.getClass().getName());
	}

	public static String getMethodclassname(String methodname) {
		return getRegistry().get(methodname);
	}

	/**
	 * A new instance of the method's class; null when the name is not registered or the class
	 * cannot be made.
	 */
	public static CompmethodDefine createMethod(String methodname) {
		String classname = getMethodclassname(methodname);
		if (classname == null) {
			logger.error("方法没有注册:" + methodname);
			return null;
		}
		try {
			return (CompmethodDefine) Class.forName(classname).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			logger.error("方法创建失败:" + methodname, e);
			return null;
		}
	}
}
