/*
 * Resolves an expression variable to the report cell of the same upper-cased name, typing it as a
 * number unless the cell holds text. The value is the cell's show value for the current tab, or
 * its real value for expression cells. A name with no cell becomes a text variable whose value is
 * the name itself.
 */
package com.callebex.tfn.gl.client.report.calc;

import com.callebex.tfn.gl.client.report.model.Cell;
import com.callebex.tfn.gl.client.report.model.Report;

public class ReportVariableProvider implements VariableProviderIF {
    Report report;

    public ReportVariableProvider(Report report) {
        this.report = report;
    }

    public Variable getVariableWithValue(String variablename) {
        Cell cell = report.getCellbyName(variablename.toUpperCase());
        if (cell != null) {
            int type = Data.DATA_TYPE_NUMBER;
            if (cell.getCellType() == 3) {
                type = Data.DATA_TYPE_VARCHAR;
            } else if (cell.getCellType() == 2) {
                type = Data.DATA_TYPE_VARCHAR;
            } else if (cell.getCellType() == 4 && cell.isComputed() && cell.getRealvalue(this.report.getCurrentTabIndex()).length() > 0) {
                boolean isnumber = true;

                try {
                    Double.parseDouble(cell.getRealvalue(this.report.getCurrentTabIndex()));
                } catch (Exception e) {
                    isnumber = false;
                }

                if (!isnumber) {
                    type = Data.DATA_TYPE_VARCHAR;
                }
            }

            String value = cell.getShowvalue(this.report.getCurrentTabIndex());
            if (cell.isExpr()) {
                value = cell.getRealvalue(this.report.getCurrentTabIndex());
            }

            return new Variable(variablename, type, value);
        } else {
            // For example, an unknown name abc yields the text value "abc".
            return new Variable(variablename, Data.DATA_TYPE_VARCHAR, variablename);
        }
    }
}
