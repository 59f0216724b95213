/*
 * Registers three string predicates, contains, endsWith and startsWith, through initFunc and
 * addFunc by matching reflected method names, and implements them as null-tolerant wrappers over
 * the String methods. concat has no branch in initFunc, so it is never passed to addFunc.
 */
package com.callebex.tfn.gl.client.report.calc.function;

import java.lang.reflect.Method;

/**
 * 字符串函数
 */
public class StringFunction extends BaseFunction {

    @Override
    protected void initFunc(Method m) {
        if (m.getName().equals("contains")) {
            addFunc(
                    m,
                    "contains",
                    "包含字符串",
                    "contains(<参数1>,<参数2>) 参数1包含参数2 ",
                    1);
        }
        if (m.getName().equals("endsWith")) {
            addFunc(
                    m,
                    "endsWith",
                    "以字符串结尾",
                    "endsWith(<参数1>,<参数2>) 参数1以参数2结尾",
                    3);
        }
        if (m.getName().equals("startsWith")) {
            addFunc(
                    m,
                    "startsWith",
                    "以字符串开头",
                    "startsWith(<参数1>,<参数2>) 参数1以参数2开头",
                    2);
        }
    }

    /**
     * Either argument being null gives false rather than an exception; the same rule holds for
     * endsWith and startsWith.
     */
    public boolean contains(String str, String sub) {
        if (str == null || sub == null) {
            return false;
        }
        return str.contains(sub);
    }

    public boolean endsWith(String str, String sub) {
        if (str == null || sub == null) {
            return false;
        }
        return str.endsWith(sub);
    }

    public boolean startsWith(String str, String sub) {
        if (str == null || sub == null) {
            return false;
        }
        return str.startsWith(sub);
    }

    /**
     * 重复字符串连接
     *
     * @param args
     * @param time
     * @return
     */
    public String concat(String[] args, int time) {
        // Each repetition first appends a comma and then every argument with no separator between
        // them, and the leading comma is cut off at the end. For args {"a","b"} and time 2 the
        // buffer becomes ",ab,ab" and the result "ab,ab".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < time; i++) {
            sb.append(",");
            for (int j = 0; j < args.length; j++) {
                sb.append(args[j]);
            }
        }
        // The buffer is empty only when time is zero or negative, and then "" is returned.
        return sb.length() > 0 ? sb.delete(0, 1).toString() : "";
    }

    @Override
    public String getType() {
        return "字符串函数";
    }

}
