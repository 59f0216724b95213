/*
 * Supplies the function factory that TransferCalculator hands to CalculatorBase, creating it on
 * the first request and returning the same inherited instance afterwards.
 */
package com.callebex.tfn.gl.server.transfertemplate.calcexpr;

import com.callebex.tfn.gl.client.report.calc.FunctionFactoryBase;
import com.callebex.tfn.gl.client.report.calc.FunctionFactoryIF;

import org.apache.log4j.Category;

public class TransferFunctionFactory extends FunctionFactoryBase {
    static Category logger=Category.getInstance(TransferFunctionFactory.class);
    public static FunctionFactoryIF getInstance(){
        if(instance==null){
            instance=new TransferFunctionFactory();
        }
        return instance;
    }
}
