/*
 * Computes the display string of a report cell, using CalculatorBase with a ReportVariableProvider
 * over the same report and the shared ReportFunctionFactory. Cell types 1 and 2 return the show
 * value for the tab and type 3 returns the raw value. Type 4 trims its value, then parses,
 * compiles and executes it as an expression. Any failure during evaluation becomes a string
 * starting with "ERROR:".
 */
package com.callebex.tfn.gl.client.report.calc;

import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.Report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;

public class ReportCalculator extends CalculatorBase {
    public static final String ERROR_START = "ERROR";
    Category logger = Category.getInstance(ReportCalculator.class);
    Report report = null;
    List<Cell> uncalclist = new ArrayList<Cell>();

    public ReportCalculator(Report report) {
        super(new ReportVariableProvider(report), ReportFunctionFactory.getInstance());
        this.report = report;
    }

    public String calc(Cell cell, int tabIndex) {
        String result = "";
        if (cell == null) {
            return "";
        } else {
            // This reduces to "not type 3, or a non-empty value"; a type 3 cell with a null or
            // empty value skips the switch and returns "".
            if (cell != null && cell.getValue() != null && cell.getValue().length() != 0 || cell == null || cell.getCellType() != 3) {
                switch (cell.getCellType()) {
                    case 1:
                        return cell.getShowvalue(tabIndex);
                    case 2:
                        return cell.getShowvalue(tabIndex);
                    case 3:
                        return cell.getValue();
                    case 4:
                        // Cell types outside 1 to 4 fall through and return "".
                        result = cell.getValue() == null ? "" : this.calcExpr(cell, cell.getValue().trim());
                }
            }

            return result;
        }
    }

    private String calcExpr(Cell cell, String expr) {
        try {
            List<ExprToken> list = this.parse(expr);
            list = this.compile(list);
            Constant c = this.exec(list);
            return c.getValueString();
        } catch (Exception e) {
            this.logger.error("error", e);
            // The prefix matches ERROR_START, so a caller can tell a failed result from a computed
            // one.
            return "ERROR:" + e.getLocalizedMessage();
        }
    }

    /**
     * Prints the token texts on one line, then each token's own dump output.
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
