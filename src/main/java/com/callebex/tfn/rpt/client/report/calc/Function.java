/*
 * Bridges parsed function calls to Java methods obtained from a FunctionFactoryIF. check uses only
 * the Data argument types to validate a call and predict its result type. exec resolves Reference
 * arguments, converts each Constant to the Java type its parameter declares, invokes the method
 * and wraps the result back into a Constant. Both read the args array in reverse call order, so
 * the last element belongs to the first parameter. When there are more arguments than parameters,
 * the first parameter is filled with an array of the leading surplus arguments.
 */
package com.callebex.tfn.rpt.client.report.calc;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Function {
	/**
	 * Finds the function's return type without calling it and returns a Constant with null value
	 * and the matching datatype: 1 number, 2 string, 4 date, 3 boolean, 0 void, 5 other. A missing
	 * function or an argument its parameter cannot take throws with startpos.
	 */
	public static Constant check(String functionname,int startpos,Data[] args,FunctionFactoryIF funcfactory) throws Exception{
		FunctionFactoryBase.MethodExec md=funcfactory.getFunction(functionname);
		if(md==null){
			throw new Exception("\u51fd\u6570\u4e0d\u5b58\u5728\uff1a"+functionname +" \u5728\u8868\u8fbe\u5f0f\u4e2d\u7684\u8d77\u59cb\u4f4d\u7f6e:"+startpos);
		}
		Class[] classes=md.getMethod().getParameterTypes();
		// Compatibility is tested only when the argument count equals the parameter count; see
		// checkCompatible.
		if(!checkCompatible(classes, args)){
			throw new Exception("\u51fd\u6570\u53c2\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff1a"+functionname +" \u5728\u8868\u8fbe\u5f0f\u4e2d\u7684\u8d77\u59cb\u4f4d\u7f6e:"+startpos);
		}
		Class cls=md.getMethod().getReturnType();
		Constant c=null;
		// Because the first test also matches supertypes of Number, a method declared to return
		// Object is reported as a number rather than as other.
		if(cls.isAssignableFrom(Number.class)||Number.class.isAssignableFrom(cls)||cls==int.class||cls==long.class||
				cls==float.class||cls==double.class){
			c=new Constant(Data.DATA_TYPE_NUMBER, null);
		}else if(cls.isAssignableFrom(String.class)){
			c=new Constant(Data.DATA_TYPE_VARCHAR, null);
		}else if(cls.isAssignableFrom(Date.class)){
			c=new Constant(Data.DATA_TYPE_DATE, null);
		}else if(cls.isAssignableFrom(Boolean.class)||cls==boolean.class){
			c=new Constant(Data.DATA_TYPE_BOOLEAN, null);
		}else if(cls==void.class){
			c=new Constant(Data.DATA_TYPE_NULL, null);
		}else{
			c=new Constant(Data.DATA_TYPE_OBJECT, null);
		}
		return c;
	}
	/**
	 * Reference arguments are replaced in the caller's array by their executed result before the
	 * function lookup is checked, so they run even when the call then throws for a missing
	 * function.
	 */
	public static Constant exec(String functionname,int startpos,Constant[] args,FunctionFactoryIF funcfactory) throws Exception{
		FunctionFactoryBase.MethodExec md=funcfactory.getFunction(functionname);
		for(int i = 0; args != null && i < args.length; i++){
			if(args[i].isRef()){
				Reference ref = (Reference)args[i].getDatavalue();
				args[i] = ref.execute();
			}
		}
		if(md==null){
			throw new Exception("\u51fd\u6570\u4e0d\u5b58\u5728\uff1a"+functionname +" \u5728\u8868\u8fbe\u5f0f\u4e2d\u7684\u8d77\u59cb\u4f4d\u7f6e:"+startpos);
		}
		Object obj=md.exec(converToParams(md, args));
		// A void method and a null result both give a constant of the null datatype.
		if(md.getMethod().getReturnType()==void.class||obj==null){
			return new Constant(Data.DATA_TYPE_NULL, null);
		} else {
			// The result is classified by its runtime class. A Constant returned by the method
			// passes through unchanged, and unrecognised objects are wrapped as generic objects.
			Class cls = obj.getClass();
			if (cls == String.class) {
				return new Constant(Data.DATA_TYPE_VARCHAR, obj);
			} else if (cls == boolean.class || cls == Boolean.class) {
				return new Constant(Data.DATA_TYPE_BOOLEAN, obj);
			} else if (cls == int.class || cls == long.class || cls == double.class || cls == float.class|| Number.class.isAssignableFrom(cls) || cls == BigDecimal.class) {
				return new Constant(Data.DATA_TYPE_NUMBER, obj);
			} else {
				if (obj instanceof Date)
					return new Constant(Data.DATA_TYPE_DATE, obj);
				else if (obj instanceof Constant) {
					return (Constant) obj;
				} else {
					return new Constant(Data.DATA_TYPE_OBJECT, obj);
				}
			}
		}
	}
	
	/**
	 * Builds the Java argument array for md. Because args is in reverse call order, args[i] goes
	 * to parameter args.length-1-i: for f(a, b), args is [b, a]. Parameters with no argument get
	 * null, and an empty args gives an all-null array.
	 */
	private static Object[] converToParams(FunctionFactoryBase.MethodExec md,Constant[] args) throws Exception{
		Class[] params=md.getMethod().getParameterTypes();
		Object[] objs=null;
		if(params.length==0){
			return new Object[]{};
		}
		objs=new Object[params.length];
		if(args.length==0){
			objs=new Object[params.length];
			for(int i=0;i<objs.length;i++){
				objs[i]=null;
			}
			return objs;
		}else if(params.length==args.length){
			for(int i=args.length-1;i>-1;i--){
				objs[args.length-i-1]=args[i].getJavaObject(params[args.length-i-1]);
			}
			return objs;
		}else if(args.length<params.length){
			for(int i=args.length-1;i>-1;i--){
				objs[args.length-i-1]=args[i].getJavaObject(params[args.length-i-1]);
			}
			for(int i=args.length;i<params.length;i++){
				objs[i]=null;
			}
			return objs;
		}else if(args.length>params.length){
			int paramnum=params.length;
			int arglen=args.length;
			for(int i=1;i<paramnum;i++){
				objs[i]=args[paramnum-1-i].getJavaObject(params[i]);
			}
			List<Object> list=new ArrayList<Object>();
			if(params[0]==String[].class){
				for(int i=arglen-1;i>=paramnum-1;i--){
					list.add(args[i].getJavaObject(String.class));
				}
				objs[0]=list.toArray(new String[list.size()]);
			}else if(params[0]==int[].class||params[0]==Integer[].class){
				for(int i=arglen-1;i>=paramnum-1;i--){
					list.add(args[i].getJavaObject(int.class));
				}
				objs[0]=toTypedArray(list, params[0]);
			}else if(params[0]==long[].class||params[0]==Long[].class){
				for(int i=arglen-1;i>=paramnum-1;i--){
					list.add(args[i].getJavaObject(long.class));
				}
				objs[0]=toTypedArray(list, params[0]);
			}else if(params[0]==float[].class||params[0]==Float[].class){
				for(int i=arglen-1;i>=paramnum-1;i--){
					list.add(args[i].getJavaObject(float.class));
				}
				objs[0]=toTypedArray(list, params[0]);
			}else if(params[0]==double[].class||params[0]==Double[].class){
				for(int i=arglen-1;i>=paramnum-1;i--){
					list.add(args[i].getJavaObject(double.class));
				}
				objs[0]=toTypedArray(list, params[0]);
			}else if(params[0]==Date[].class){
				for(int i=arglen-1;i>=paramnum-1;i--){
					list.add(args[i].getJavaObject(Date.class));
				}
				objs[0]=list.toArray(new Date[list.size()]);
			}else if(params[0]==Boolean[].class||params[0]==boolean[].class){
				for(int i=arglen-1;i>=paramnum-1;i--){
					list.add(args[i].getJavaObject(Boolean.class));
				}
				objs[0]=toTypedArray(list, params[0]);
			}else if(params[0]==Object[].class){
				for(int i=arglen-1;i>=paramnum-1;i--){
					list.add(args[i].getJavaObject());
				}
				objs[0]=list.toArray(new Object[list.size()]);
			}else{
				objs[0]=list.toArray();
			}
			return objs;
		}
		return objs;
	}
	/**
	 * Creates an array of arrcls's component type; Array.set unwraps boxed values when that type
	 * is primitive, as for int[].
	 */
	private static Object toTypedArray(List<Object> list, Class arrcls){
		Object arr=Array.newInstance(arrcls.getComponentType(), list.size());
		for(int i=0;i<list.size();i++){
			Array.set(arr, i, list.get(i));
		}
		return arr;
	}
	/**
	 * Pairs arguments with parameters in the same reversed order as converToParams. Any count
	 * mismatch returns true without testing a single pair.
	 */
	private static boolean checkCompatible(Class[] params,Data[] args) throws ParseException{
		if(params.length==args.length){
			for(int i=args.length-1;i>-1;i--){
				if(!isCompatible(params[args.length-i-1], args[i])){
					return false;
				}
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Object and an empty argument, passed on as null, accept anything. Strings are accepted for
	 * boolean, Date and number parameters, and numbers for String and boolean parameters. Any
	 * other parameter type rejects the argument.
	 */
	private static boolean isCompatible(Class paramcls,Data arg) throws ParseException{
		if(paramcls==Object.class||arg.getDataType()==Data.DATA_TYPE_NULL){
			return true;
		}
		if(paramcls==boolean.class||paramcls==Boolean.class){
			if(arg.getDataType()==Data.DATA_TYPE_BOOLEAN||arg.getDataType()==Data.DATA_TYPE_VARCHAR||arg.getDataType()==Data.DATA_TYPE_NUMBER){
				return true;
			}else{
				return false;
			}
		}else if(paramcls==String.class){
			if(arg.getDataType()==Data.DATA_TYPE_VARCHAR||arg.getDataType()==Data.DATA_TYPE_NUMBER){
				return true;
			}else{
				return false;
			}
		}else if(paramcls==Date.class){
			if(arg.getDataType()==Data.DATA_TYPE_DATE||arg.getDataType()==Data.DATA_TYPE_VARCHAR){
				return true;
			}else{
				return false;
			}
		}else if(paramcls.isAssignableFrom(Number.class)||paramcls==int.class||paramcls==long.class||paramcls==float.class||paramcls==double.class){
			if(arg.getDataType()==Data.DATA_TYPE_NUMBER||arg.getDataType()==Data.DATA_TYPE_VARCHAR){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
}
