/*
 * Evaluates transfer formulas through the expression engine inherited from CalculatorBase and
 * stores the numeric result, as text, on a ContextObject. The constructor wires in a
 * VariableProvider and the shared TransferFunctionFactory instance. The public calc runs parse,
 * then compile, then the private calc, which executes the compiled tokens and formats the number.
 * dump and main print a token list before and after compilation.
 */
package com.callebex.tfn.gl.server.transfertemplate.calcexpr;

import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.report.calc.CalculatorBase;
import com.callebex.tfn.gl.client.report.calc.Constant;
import com.callebex.tfn.gl.client.report.calc.ExprToken;

import java.util.List;

import org.apache.log4j.Category;

public class TransferCalculator extends CalculatorBase {
    Category logger=Category.getInstance(TransferCalculator.class);
    public TransferCalculator(){
        super(new VariableProvider(),TransferFunctionFactory.getInstance());
    }
    
    /**
     * Parses, compiles and evaluates expr, then stores the result according to flag: "curmoney"
     * into money, "orimoney" into fmmoney, "baseqty" into qty. Any other flag drops the result.
     * Exceptions are logged and rethrown to the caller.
     */
    public void calc(String expr,ContextObject obj,String flag) throws Exception{
        try{
            List<ExprToken> list=parse(expr);
            logger.debug(expr);
            list=compile(list);
            String s=calc(list);
            // flag must not be null, and matching is exact and case-sensitive.
            if(flag.equals("curmoney")){
                obj.setMoney(s);
            }else if(flag.equals("orimoney")){
                obj.setFmmoney(s);
            }else if(flag.equals("baseqty")){
                obj.setQty(s);
            }
            
        }catch(Exception e){
            // The stack trace is logged here and the same exception is rethrown, so the caller
            // still sees the failure.
            logger.error("error",e);
            throw e;
        }
    }
    /**
     * Executes the compiled tokens and turns the resulting constant into text by passing its value
     * string to DecimalHelper.format with 10, then through DecimalHelper.trimZero.
     */
    private String calc(List<ExprToken> list) throws Exception {
        Constant c = exec(list);
        String s = DecimalHelper.format(c.getValueString(), 10);
        logger.debug("自动结转,公式计算结果->" + s);
        s = DecimalHelper.trimZero(s);
        return s;
    }
    
    /**
     * Prints all token texts joined on one line, then each token's own dump output, to standard
     * output.
     */
    public static void dump(List<ExprToken> list) {
        for (ExprToken e : list) {
            System.out.print(e.getText());
        }
        System.out.println();
        for (ExprToken e : list) {
            e.dump();
        }
        System.out.println();
    }

    public static void main(String[] args) throws Exception {
        TransferCalculator c=new TransferCalculator();
        List<ExprToken> list =c.parse("QS(5101,期末余额)");
        dump(list);
        list=c.compile(list);
        dump(list);
    }
    
    
}
