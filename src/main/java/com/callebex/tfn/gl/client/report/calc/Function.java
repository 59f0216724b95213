/*
 * Type-checks and invokes functions that a FunctionFactoryIF resolves by name to a wrapper around
 * a reflected method. check works on Data descriptors without running anything: it finds the
 * method, tests the argument types against the parameter types and returns a Constant carrying
 * only the result's data type. exec evaluates Reference arguments in place, converts each Constant
 * to the Java object its parameter needs, invokes the method and wraps the returned object as a
 * Constant. Both read the argument array from its end, so its last element feeds the first
 * parameter, and surplus arguments are gathered into an array for the first parameter.
 */
package com.callebex.tfn.gl.client.report.calc;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Function {
    /**
     * 检查参数类型是否合法
     * @return 返回函数的结果数据类型
     */
    public static Constant check(String functionname,int startpos,Data[] args,FunctionFactoryIF funcfactory) throws Exception{
        // An unknown name, or an argument its parameter cannot take, throws, reporting the
        // function's start position in the expression.
        FunctionFactoryBase.MethodExec md = funcfactory.getFunction(functionname) ;
        if (md==null){
            throw new Exception("函数不存在："+functionname+" 在表达式中的起始位置:"+startpos);
        }
        // Parameter types come from the reflected method, so compatibility is judged against the
        // declared Java signature.
        Class<?>[] classes = md.getMethod().getParameterTypes();
        if (!checkCompatible(classes,args)){
            throw new Exception("函数参数类型不匹配："+functionname+" 在表达式中的起始位置:"+startpos);
        }
        Class<?> cls = md.getMethod().getReturnType();
        Constant c = null ;
        // Only the declared return type matters here. The result is a placeholder Constant with a
        // null value: 1 numeric, 2 string, 4 date, 3 boolean, 0 void, 5 anything else. An Object
        // result, as IF gives, is typed numeric so that it can take part in arithmetic.
        if (Number.class.isAssignableFrom(cls) || cls==Object.class
                || cls==int.class
                || cls==long.class
                || cls==float.class
                || cls==double.class){
            c = new Constant(Data.DATA_TYPE_NUMBER,null);
        }else if (cls.isAssignableFrom(String.class)){
            // isAssignableFrom in this direction also matches supertypes of String such as
            // CharSequence, so those return types are typed as strings too.
            c = new Constant(Data.DATA_TYPE_VARCHAR,null) ;
        }else if (cls.isAssignableFrom(Date.class)){
            c = new Constant(Data.DATA_TYPE_DATE,null) ;
        }else if (cls.isAssignableFrom(Boolean.class) || cls==boolean.class){
            c = new Constant(Data.DATA_TYPE_BOOLEAN,null) ;
        }else if (cls==void.class){
            c = new Constant(Data.DATA_TYPE_NULL,null) ;
        }else{
            c = new Constant(Data.DATA_TYPE_OBJECT,null) ;
        }
        return c ;
    }
    /**
     * 执行一个函数
     * @return 函数返回值
     */
    public static Constant exec(String functionname,int startpos,Constant[] args,FunctionFactoryIF funcfactory) throws Exception{
        // The lookup happens before references are resolved, but a missing function is only
        // reported after they have been executed.
        FunctionFactoryBase.MethodExec md = funcfactory.getFunction(functionname) ;
        
        // Each Reference argument is replaced by its executed result inside the caller's own
        // array, so the array passed in is changed.
        for (int i=0;args!=null && i<args.length;i++){    //如果参数是一个Reference, 执行 Reference这个表达式的值
          if (args[i].isRef()){
            Reference ref = (Reference) args[i].getDatavalue();
            args[i] = ref.execute();
          }
        }
        
        if (md!=null){
            Object obj = md.exec(converToParams(md,args));
            // A void method, or any null result, yields an empty constant.
            if (md.getMethod().getReturnType()==void.class || obj==null)
                return new Constant(Data.DATA_TYPE_NULL,null);
            // obj is a boxed or reference value here, so the Number test is what catches numeric
            // results, BigDecimal included.
            Class<?> cls = obj.getClass() ;
            if (cls==String.class)
                return new Constant(Data.DATA_TYPE_VARCHAR,obj);
            else if (cls==boolean.class || cls==Boolean.class)
                return new Constant(Data.DATA_TYPE_BOOLEAN,obj);
            else if (cls==int.class || cls==long.class || cls==double.class || cls==float.class
                    || Number.class.isAssignableFrom(cls) || cls==BigDecimal.class)
                return new Constant(Data.DATA_TYPE_NUMBER,obj);
            else if (obj instanceof Date)
                return new Constant(Data.DATA_TYPE_DATE,obj) ;
            else if (obj instanceof Constant)
                return (Constant)obj ;
            else
                return new Constant(Data.DATA_TYPE_OBJECT,obj) ;
        }
        else
            throw new Exception("函数不存在："+functionname+" 在表达式中的起始位置:"+startpos);
    }
    /**
     * 把实参转换成Java对象参数传递给函数
     * @throws Exception
     */
    private static Object[] converToParams(FunctionFactoryBase.MethodExec md, Constant[] args) throws Exception {
        // Builds the argument array for the reflective call, one slot per declared parameter,
        // converting each Constant with getJavaObject for that parameter's class.
        Class[] params = md.getMethod().getParameterTypes() ;
        Object[] objs = null ;
        if (params.length==0){
            return new Object[]{} ;
        }else{
            objs = new Object[params.length];
        }
        // With no arguments at all, every parameter receives null.
        if (args.length==0){
          objs = new Object[params.length];
          for (int i=0;i<objs.length;i++){
            objs[i]=null;
          }
          return objs;
        }
        // Arguments are read from the end: with three parameters, args [a,b,c] are passed as
        // (c,b,a).
        if (params.length == args.length){
            for (int i=args.length-1 ; i > -1 ;i--){
                objs[args.length-i-1] = args[i].getJavaObject(params[args.length-i-1]);
            }
            return objs ;
        }else if (args.length<params.length){
            for (int i=args.length-1 ; i > -1 ;i--){
                objs[args.length-i-1] = args[i].getJavaObject(params[args.length-i-1]);
            }
            for (int i=args.length;i<params.length;i++){ //补充空的参数
                objs[i] = null ;
            }
            return objs ;
        }else if (args.length>params.length){
            int paramnum = params.length ;
            int arglen = args.length ;
            // Slots 1 to paramnum-1 take args[paramnum-2] down to args[0], which are the final
            // call arguments in their order.
            for (int i=1;i<paramnum;i++){
                objs[i] = args[paramnum-1-i].getJavaObject(params[i]) ;
            }
            List<Object> list = new ArrayList<Object>();
            //把最后的几个参数合并成一个数组
            if (params[0] ==String[].class){
                for (int i=arglen-1;i>=paramnum-1;i--)
                    list.add(args[i].getJavaObject(String.class));
                objs[0] = list.toArray(new String[list.size()]);
                return objs ;
            }else if (params[0] == int[].class || params[0] == Integer[].class){
              for (int i=arglen-1;i>=paramnum-1;i--)
                list.add(args[i].getJavaObject(int.class));
              // Primitive and boxed arrays both go through toTypedArray, which unboxes into a
              // primitive array when needed.
              objs[0] = toTypedArray(list, params[0]);
              return objs ;
            }else if (params[0] == long[].class || params[0] == Long[].class){
              for (int i=arglen-1;i>=paramnum-1;i--)
                list.add(args[i].getJavaObject(long.class));
              objs[0] = toTypedArray(list, params[0]);
              return objs ;
            }else if (params[0] == float[].class || params[0] == Float[].class){
              for (int i=arglen-1;i>=paramnum-1;i--)
                list.add(args[i].getJavaObject(float.class));
              objs[0] = toTypedArray(list, params[0]);
              return objs ;
            }else if (params[0] == double[].class || params[0] == Double[].class){
              for (int i=arglen-1;i>=paramnum-1;i--)
                list.add(args[i].getJavaObject(double.class));
              objs[0] = toTypedArray(list, params[0]);
              return objs ;
            }else if (params[0] == Date[].class){
              for (int i=arglen-1;i>=paramnum-1;i--)
                list.add(args[i].getJavaObject(Date.class));
              objs[0] = list.toArray(new Date[list.size()]);
              return objs ;
            }else if (params[0] == Boolean[].class || params[0] == boolean[].class){
              for (int i=arglen-1;i>=paramnum-1;i--)
                list.add(args[i].getJavaObject(Boolean.class));
              objs[0] = toTypedArray(list, params[0]);
              return objs ;
            }else if (params[0] == Object[].class){
              for (int i=arglen-1;i>=paramnum-1;i--)
                list.add(args[i].getJavaObject());
              objs[0] = list.toArray(new Object[list.size()]);
              return objs ;
            }else{
              objs[0] = list.toArray();
              return objs ;
            }
            
        }else
            return objs ;
    }
    /**
     * 检查类型是否兼容
     */
    private static boolean checkCompatible(Class<?>[] params, Data[] args) throws ParseException{
        if (params.length == args.length){
            for (int i=args.length-1 ; i > -1 ;i--){
                if(!isCompatible(params[args.length-i-1],args[i]))
                  return false;
            }
            return true ;
        }
        return true ;
    }
    /**
     * Accepted datatypes per parameter class: Object any, boolean 3, 2 or 1, String 2 or 1, Date 4
     * or 2, numeric 1 or 2. An empty argument (0), passed on as null, fits any class. Any other
     * class is incompatible.
     */
    private static boolean isCompatible(Class<?> paramcls, Data arg) throws ParseException{
        
        if (paramcls==Object.class || arg.getDataType()==Data.DATA_TYPE_NULL){
            return true;
        }else if (paramcls==boolean.class || paramcls==Boolean.class){
            if (arg.getDataType()==Data.DATA_TYPE_BOOLEAN ||
                    arg.getDataType() == Data.DATA_TYPE_VARCHAR ||
                        arg.getDataType() == Data.DATA_TYPE_NUMBER )
                return true;
        }else if (paramcls==String.class){
            if (arg.getDataType()==Data.DATA_TYPE_VARCHAR || arg.getDataType() == Data.DATA_TYPE_NUMBER)
                return true;

            
         }else if (paramcls==Date.class){
             if (arg.getDataType()==Data.DATA_TYPE_DATE || arg.getDataType()==Data.DATA_TYPE_VARCHAR)
                 return true;
        }else if (paramcls.isAssignableFrom(Number.class) || paramcls==int.class 
                 || paramcls==long.class || paramcls==float.class 
                 || paramcls==double.class){
             // Reached for Number itself and for int, long, float and double; isAssignableFrom in
             // this direction does not match Integer, Long or BigDecimal parameters, which fall
             // through to false.
             if (arg.getDataType()==Data.DATA_TYPE_NUMBER || arg.getDataType()==Data.DATA_TYPE_VARCHAR)
                 return true;
         }
        return false ;
    }
    /**
     * Creates an array of the class's component type and copies the list into it. Array.set
     * unboxes for primitive arrays, so [1,2] for int[] gives an int array, and an element of the
     * wrong type makes it throw IllegalArgumentException.
     */
    private static Object toTypedArray(List<Object> list, Class<?> arraycls){
        Object arr = Array.newInstance(arraycls.getComponentType(), list.size());
        for (int i=0;i<list.size();i++)
            Array.set(arr, i, list.get(i));
        return arr ;
    }


}
