/*
 * Lazily creates the one ReportFunctionFactory and registers the Finance, Max and IF providers in
 * that order. The singleton is stored in FunctionFactoryBase.instance.
 */
package com.callebex.tfn.gl.client.report.calc;

import com.callebex.tfn.gl.client.report.calc.function.Finance;
import com.callebex.tfn.gl.client.report.calc.function.IF;
import com.callebex.tfn.gl.client.report.calc.function.Max;

import org.apache.log4j.Category;

public class ReportFunctionFactory extends FunctionFactoryBase {
   static Category logger = Category.getInstance(ReportFunctionFactory.class);

   private ReportFunctionFactory() {
      try {
         // If add throws, for instance on a duplicate name, the error is only logged and the
         // instance keeps the functions registered before the failure.
         this.init();
      } catch (Exception e) {
         logger.error("error", e);
      }

   }

   public static FunctionFactoryIF getInstance() {
      if (instance == null) {
         instance = new ReportFunctionFactory();
      }

      return instance;
   }

   protected void init() throws Exception {
      this.add(new Finance());
      this.add(new Max());
      this.add(new IF());
   }
}
