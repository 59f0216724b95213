/*
 * Keeps one static registry of callable functions, shared by every factory instance, that
 * subclasses fill by calling add with FunctionIF providers. Each name a provider lists is stored
 * upper-cased in functionMap, and its getCNName alias is stored there too when it is not empty.
 * Both keys point to a MethodExec that holds the reflective Method, the provider and the argument
 * count. Lookups upper-case the name they are given, so "max" and "MAX" find the same entry.
 * functionclass and cache record the categories from getType and the getCNName names for each
 * category.
 */
package com.callebex.tfn.gl.client.report.calc;

import com.callebex.tfn.gl.client.report.calc.function.FunctionIF;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FunctionFactoryBase implements FunctionFactoryIF {
    /**
     * Single shared slot for the factory singleton; ReportFunctionFactory.getInstance fills it
     * lazily.
     */
    protected static FunctionFactoryIF instance = null;
    private static Map<String,MethodExec> functionMap = new HashMap<String,MethodExec>();
    private static List<String> functionclass = new ArrayList<String>();
    /**
     * Category from getType mapped to the getCNName names added under it, in registration order.
     */
    private static Map<String,List<String>> cache = new HashMap<String,List<String>>();

    public FunctionFactoryBase() {
    }

    /**
     * A null name gives false; any other name is upper-cased before lookup.
     */
    public boolean hasFunction(String name) {
        if (name == null)
            return false;
        return functionMap.get(name.toUpperCase()) != null;
    }

    /**
     * Unlike hasFunction this does not guard null, so a null name throws NullPointerException; an
     * unknown name returns null.
     */
    public MethodExec getFunction(String name) {
        return functionMap.get(name.toUpperCase());
    }

    public int getFunctionParamNum(String name) {
        if (this.hasFunction(name)) {
            return functionMap.get(name.toUpperCase()).getParamsnum();
        } else {
            return -1;
        }
    }

    /**
     * The description is asked of the provider under the registered name, even when the lookup
     * used the alias.
     */
    public String getFunctionDesc(String name) {
        if (this.hasFunction(name)) {
            MethodExec me = this.getFunction(name);
            return me.instance.getDesc(me.getName());
        } else {
            return "";
        }
    }

    /**
     * Returns the name from getNames even when looked up by its getCNName alias, and "" for
     * unknown names.
     */
    public String getEnglishName(String name) {
        if (this.hasFunction(name))
            return functionMap.get(name.toUpperCase()).getName();
        return "";
    }

    /**
     * If a duplicate name throws partway through, the names of this provider already put into
     * functionMap stay registered.
     */
    protected void add(FunctionIF functionif) throws Exception {
        if (functionif.getType() != null && functionif.getType().length() > 0 && functionclass.contains(functionif.getType()) == false)
            functionclass.add(functionif.getType());
        List<String> functionnames = null;
        if (cache.containsKey(functionif.getType()))
            functionnames = cache.get(functionif.getType());
        if (functionnames == null)
            functionnames = new ArrayList<String>();
        // Putting the list back registers it when it was just created; for an existing list it
        // only rewrites the same mapping.
        cache.put(functionif.getType(), functionnames);
        String[] names = functionif.getNames();
        int length = names.length;
        for (int i = 0; i < length; i++) {
            String name = names[i];
            MethodExec m = new MethodExec(functionif.getExecMethod(name), name, functionif);
            // Only the primary name is checked; the alias put below replaces any entry already
            // under that key.
            if (functionMap.containsKey(name.toUpperCase()) || functionMap.containsKey(name.toUpperCase()))
                throw new Exception("存在重复的函数");
            functionMap.put(name.toUpperCase(), m);
            if (functionif.getCNName(name).length() > 0)
                functionMap.put(functionif.getCNName(name).toUpperCase(), m);
            // The alias is appended even when empty, so getFunctionNames can return empty strings.
            functionnames.add(functionif.getCNName(name));
        }

    }

    public String[] getFunctionClass() {
        return functionclass.toArray(new String[functionclass.size()]);
    }

    /**
     * The parameter shadows the static list of the same name; an unknown category gives an empty
     * array.
     */
    public String[] getFunctionNames(String functionclass) {
        if (cache.containsKey(functionclass))
            return (String[])((List)cache.get(functionclass)).toArray(new String[0]);
        else
            return new String[0];
    }

    /**
     * Equality and hash use only the name, so two wrappers with the same name are equal whatever
     * their Method.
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
            // The argument count is read from the provider once, when the function is registered.
            pramsnum = instance.getArgnum(name);
        }

        /**
         * Arguments go straight to Method.invoke, so they must match the method's parameters;
         * exceptions from the function arrive wrapped in InvocationTargetException.
         */
        public Object exec(Object[] args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
            return m.invoke(instance, args);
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
                MethodExec m = (MethodExec)obj;
                return m.name.equals(name);
            } else {
                return false;
            }
        }
    }
}
