/*
 * Registers four numeric report functions, SUM, AVG, MAX and MIN, and implements them. initFunc
 * receives one reflected Method at a time and, when its name matches one of the four public
 * methods below, passes it to addFunc with a display name, a description, a usage text and a
 * number; other names are ignored. sum and avg take their operands as strings, convert each with
 * DecimalHelper.toDec and accumulate in BigDecimal. max and min take Number operands and compare
 * them as doubles.
 */
package com.callebex.tfn.gl.client.report.calc.function;

import com.callebex.np.utils.DecimalHelper;

import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * 数学函数
 */
public class Max extends BaseFunction {

    @Override
    protected void initFunc(Method m) {
        // Matching is by exact, case-sensitive Java method name, so renaming a method below
        // silently drops its registration.
        if (m.getName().equals("sum")) {
            addFunc(m, "SUM", "求和",
                    "SUM(<参数1>,<参数2>,<参数3>,....) 如：SUM(A1,A2,A3,A4)",
                    1);
        }
        if (m.getName().equals("avg")) {
            addFunc(m, "AVG", "求平均",
                    "AVG(<参数1>,<参数2>,<参数3>,....) 如：AVG(A1,A2,A3,A4)",
                    2);
        }
        if (m.getName().equals("max")) {
            addFunc(
                    m,
                    "MAX",
                    "取较大值",
                    "max(<参数1>,<参数2>) 如：Max(A1,A2)",
                    3);
        }
        if (m.getName().equals("min")) {
            addFunc(
                    m,
                    "MIN",
                    "取较小值",
                    "max(<参数1>,<参数2>) 如：MIN(A1,A2)",
                    4);
        }

    }

    /**
     * 加和
     *
     * @param args
     * @return
     */
    public Number sum(String[] args) {
        // Starts from zero, so an empty argument array yields 0.
        BigDecimal ret = new BigDecimal(0);
        for (String item : args) {
            ret = ret.add(DecimalHelper.toDec(item));
        }
        return ret;
    }

    /**
     * 求平均
     *
     * @param args
     * @return
     */
    public Number avg(String[] args) {
        // The empty case returns 0 directly, so the divide below never gets a zero count.
        if (args.length > 0) {
            BigDecimal ret = new BigDecimal(0);
            for (String item : args) {
                ret = ret.add(DecimalHelper.toDec(item));
            }
            // The division goes through strings: for "1","2","4" the sum 7 is passed as "7" with
            // the count "3", plus 10 as the third argument, and the result is converted back to a
            // BigDecimal.
            return DecimalHelper.toDec(DecimalHelper.divide(
                    ret.toPlainString(), Integer.valueOf(args.length)
                    .toString(), 10));
        } else {
            return new BigDecimal(0);
        }
    }

    /**
     * A null operand yields the other one, and two nulls yield null. On a tie the second operand
     * is returned.
     */
    public Number max(Number first, Number second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // Comparing via doubleValue can lose precision for large or finely scaled BigDecimal
        // values; the original object is returned, not the double.
        if (first.doubleValue() > second.doubleValue()) {
            return first;
        }
        return second;
    }

    /**
     * As in max, a null operand yields the other one. A tie returns first.
     */
    public Number min(Number first, Number second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        if (first.doubleValue() > second.doubleValue()) {
            return second;
        }
        return first;
    }

    @Override
    public String getType() {
        return "数学函数";
    }
}
