/*
 * Holds one function-call or operator node together with its argument constants so that it can be
 * evaluated later. The constructor type-checks once, through Function.check or Operator.check, and
 * records the result type. execute evaluates again on every call and returns null for any other
 * token type.
 */
package com.callebex.tfn.gl.client.report.calc;

import org.apache.log4j.Category;

public class Reference {
   Category logger;
   private ExprToken et;
   private Constant[] args;
   private int dataType;
   FunctionFactoryIF funcfactory;

   public Reference(ExprToken et, Constant[] args, FunctionFactoryIF funcfactory) {
      this.logger = Category.getInstance(Reference.class);
      this.et = et;
      this.args = args;
      this.funcfactory = funcfactory;
      Constant c;
      if (et.getType() == ExprToken.TYPE_FUNCTION) {
         try {
            c = Function.check(et.getText(), et.getStartpos(), args, funcfactory);
            this.dataType = c.getDataType();
         } catch (Exception e) {
            // A failed check is only logged: construction still succeeds and dataType keeps the
            // int default 0.
            this.logger.error("error", e);
         }
      } else if (et.getType() == ExprToken.TYPE_OPERATOR) {
         try {
            c = et.getOperator().check(args, et.getStartpos());
            this.dataType = c.getDataType();
         } catch (Exception e) {
            this.logger.error("error", e);
         }
      }

   }

   public Constant execute() throws Exception {
      // Nothing is cached, so each call re-runs the function or operator; arguments that are
      // themselves references are resolved inside the exec methods.
      return this.et.getType() == ExprToken.TYPE_FUNCTION?Function.exec(this.et.getText(), this.et.getStartpos(), this.args, this.funcfactory):(this.et.getType() == ExprToken.TYPE_OPERATOR?Operator.exec(this.et.getOperator(), this.et.getStartpos(), this.args):null);
   }

   public int getDataType() {
      return this.dataType;
   }

   public void setDataType(int dataType) {
      this.dataType = dataType;
   }
}
