/*
 * Builds a name-keyed registry of callable functions by reflecting over the concrete subclass's
 * declared methods during construction, letting the subclass's initFunc pick which ones to
 * register through addFunc. Lookups by name return the stored Method, argument count, display
 * name, description and sort order, with defaults for absent names. Keys are upper-cased, so
 * lookups must use upper-case names.
 */
package com.callebex.tfn.gl.client.report.calc.function;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseFunction implements FunctionIF{
	
	protected final Map<String,FunctionDesc> map = new HashMap<String,FunctionDesc>();
	
	public BaseFunction(){
		// Runs from the base constructor, before subclass field initializers, so initFunc must not
		// depend on subclass instance fields.
		init();
	}
	
	// Offers every declared method of the concrete class to the subclass for registration
	private void init(){
		for(Method m : this.getClass().getDeclaredMethods()){
			initFunc(m);
		}
	}
	
	protected abstract void initFunc(Method m);
	
	protected void addFunc(Method m,String name,String cnname,String desc,int order){
		// Argument count comes from the method signature; registering the same name again replaces
		// the earlier entry.
		FunctionDesc functiondesc = new FunctionDesc(m,name.toUpperCase(),cnname.toUpperCase(),desc,m.getParameterTypes().length,order);
		map.put(name.toUpperCase(), functiondesc);
	}
	
	@Override
	public int getArgnum(String name) {
		if(map.containsKey(name))
			return map.get(name).paramnum;
		return 0;
	}

	@Override
	public String getCNName(String name) {
		if(map.containsKey(name))
			return map.get(name).cnname;
		return null;
	}

	@Override
	public String getDesc(String name) {
		if(map.containsKey(name))
			return map.get(name).desc;
		return null;
	}

	@Override
	public Method getExecMethod(String name) throws SecurityException, NoSuchMethodException {
		if(map.containsKey(name))
			return map.get(name).method;
		return null;
	}

	@Override
	public String[] getNames() {
		String[] ss = map.keySet().toArray(new String[map.size()]);
		Arrays.sort(ss,new Comparator<String>(){

			@Override
			public int compare(String o1, String o2) {
				// Ascending by registered order: orders 3 and 1 give 2, putting the order-1 name
				// first.
				return getOrder(o1) - getOrder(o2);
			}});
		return ss;
	}
	
	class FunctionDesc{
		private String name;
		private String cnname;
		private String desc;
		private int paramnum;
		private int order;
		private Method method;
		
		public FunctionDesc(Method m,String name,String cnname,String desc,int paramnum,int order){
			this.name = name;
			this.cnname = cnname;
			this.desc = desc;
			this.paramnum = paramnum;
			this.method = m;
			this.order=order;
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
		
		public int getOrder(){
			return order;
		}
	}

	@Override
	public int getOrder(String name) {
		if(map.containsKey(name))
			return map.get(name).getOrder();
		// Unregistered names get 1000, sorting after entries with smaller orders.
		return 1000;
	}
	
	
	

}
