/*
 * Computes the display string of a report cell. Literal cells return their stored text, and
 * expression cells are parsed, compiled and executed through the inherited steps. Cell references
 * resolve through a ReportVariableProvider over the report, and functions come from
 * ReportFunctionFactory.
 */
package com.callebex.tfn.rpt.client.report.calc;

import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.Report;
import com.callebex.tfn.rpt.client.report.model.ReportModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Category;

/**
 * 报表表达式的计算入口
 */
public class ReportCalculator extends CalculatorBase {
    
    /**
     * Prefix of every error result from calcExpr, followed by a colon and the exception message.
     */
    public static final String ERROR_START = "ERROR";

    Category logger = Category.getInstance(ReportCalculator.class);
    Report report = null;

    List<Cell> uncalclist = new ArrayList<Cell>();

    public ReportCalculator(Report report) {
        // No model is given, so variables fall back to the cell's own values.
        super(new ReportVariableProvider(null, report),
                ReportFunctionFactory.getInstance());
        this.report = report;
    }

    public ReportCalculator(ReportModel model) {
        super(new ReportVariableProvider(model, model.getCurrentReport()),
                ReportFunctionFactory.getInstance());

        this.report = model.getCurrentReport();
    }

    public String calc(Cell cell) {
        String result = "";
        if (cell == null) {
            return "";
        }
        // For a non-null cell this passes when the value is non-empty or the type is not 3, so a
        // type-3 cell with an empty value returns "". Types outside 1 to 4 also return "".
        if (cell == null || !(cell.getValue() == null || cell.getValue()
                .length() == 0) || cell != null
                && cell.getCellType() != 3) {
            switch (cell.getCellType()) {
                case 1:
                    return cell.getShowvalue();
                case 2:
                    return cell.getShowvalue();
                case 3:
                    return cell.getValue();
                case 4:
                    return cell.getValue() == null ? result : calcExpr(cell.getValue().trim());
            }
        }
        return result;
    }

    public String calcExpr(String expr) {
        try {
            List<ExprToken> list = parse(expr);
            list = compile(list);
            Constant c = exec(list);
            return c.getValueString();
        } catch (Exception e) {
            // Any failure becomes a result string instead of an exception, so callers must test
            // the text for the ERROR prefix.
            logger.error("error", e);
            return new StringBuilder(ERROR_START).append(":").append(e.getLocalizedMessage())
                    .toString();

        }
    }

    /**
     * Prints the token texts on one line, then each token's own dump output.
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
}
