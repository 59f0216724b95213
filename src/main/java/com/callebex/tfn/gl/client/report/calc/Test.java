/*
 * Console harness that evaluates three sample expressions with TestVariableProvider and the shared
 * function factory. It parses each expression with ExprParser.parse, compiles it, executes it and
 * prints the result. For the first expression it dumps the tokens before and after compiling.
 */
package com.callebex.tfn.gl.client.report.calc;

import java.util.Iterator;
import java.util.List;

public class Test extends CalculatorBase {
    public Test() {
        super(new TestVariableProvider(), ReportFunctionFactory.getInstance());
    }

    public static void main(String[] args) throws Exception {
        Test t = new Test();
        // Mixes arithmetic, nested calls and string joins; because every variable resolves to 1, a
        // and b carry the same value throughout.
        String expr = "a+b*max(a,b)+(a+b)+\"  函数结果： \"+concat(a,\"字符\",\"字符\",\"字符\",2)+\"  \"+contains(1)";
        List<ExprToken> list = ExprParser.parse(expr, ReportFunctionFactory.getInstance());
        dump(list);
        // compile returns a new token list, which replaces the parsed one before execution.
        list = t.compile(list);
        dump(list);
        Constant c = t.exec(list);
        System.out.println("结果:" + c.getValueString());
        expr = "IF(1>2,\"true\",\"false\")";
        list = ExprParser.parse(expr, ReportFunctionFactory.getInstance());
        list = t.compile(list);
        dump(list);
        c = t.exec(list);
        System.out.println("结果:" + c.getValueString());
        expr = "1>2";
        list = ExprParser.parse(expr, ReportFunctionFactory.getInstance());
        list = t.compile(list);
        dump(list);
        c = t.exec(list);
        System.out.println("结果:" + c.getValueString());
    }

    /**
     * Prints the token texts joined on one line, then each token's own dump output.
     */
    public static void dump(List<ExprToken> list) {
        Iterator iterator = list.iterator();

        ExprToken e;
        while (iterator.hasNext()) {
            e = (ExprToken) iterator.next();
            System.out.print(e.getText());
        }

        System.out.println();
        iterator = list.iterator();

        while (iterator.hasNext()) {
            e = (ExprToken) iterator.next();
            e.dump();
        }

        System.out.println();
    }
}
