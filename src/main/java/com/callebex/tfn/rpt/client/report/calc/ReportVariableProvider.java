/*
 * Resolves an expression variable to the value of the report cell with that name, with type 1 for
 * a numeric value and 2 otherwise.
 */
package com.callebex.tfn.rpt.client.report.calc;

import com.callebex.tfn.rpt.client.report.model.Cell;
import com.callebex.tfn.rpt.client.report.model.Report;
import com.callebex.tfn.rpt.client.report.model.ReportModel;

// 获得单元格中实际的值
public class ReportVariableProvider implements VariableProviderIF {
	Report report;
	ReportModel model;

	public ReportVariableProvider(ReportModel model, Report report) {
		this.model = model;
		this.report = report;
	}

	public com.callebex.tfn.rpt.client.report.calc.Variable getVariableWithValue(
			String variablename) {
		// Names are matched in upper case, so a1 and A1 find the same cell.
		Cell cell = this.report.getCellbyName(variablename.toUpperCase());

		if (cell != null) {
			// 默认按数值类型处理
			int type = 1;
			// 根据单元格类型判断数据类型
			if (cell.getCellType() == 3) {
				// A null value makes parseDouble throw NullPointerException, which is caught, so
				// the cell gets type 2.
				try {
					// A type-3 cell counts as numeric only if its value parses as a number, so "1.5"
					// is treated as a number.
					Double.parseDouble(cell.getValue());
					type = 1;
				} catch (Exception e) {
					type = 2;
				}
			} else if (cell.getCellType() == 2) {
				type = 2;
			} else if (cell.getCellType() == 4) {
				// Only a computed type-4 cell with a non-empty, non-numeric real value switches to
				// 2; otherwise it stays at 1.
				if (cell.isComputed()) {
					if (cell.getRealvalue().length() > 0) {
						boolean isnumber = true;
						try {
							Double.parseDouble(cell.getRealvalue());
						} catch (Exception e) {
							isnumber = false;
						}
						if (!isnumber)
							type = 2;
					}
				}
			}
			String value = "";
			// For expression cells the model's show value comes first. If it is empty, the cell's
			// real value is used, or its show value for other cells.
			if (this.model != null && cell.isExpr()) {
				value = this.model.getShowValue(cell.getKey());
			}
			if (value.length() == 0) {
				value = cell.getShowvalue(); 
				if(cell.isExpr()){
					value = cell.getRealvalue();
				}
			}

			return new Variable(variablename, type, value);
		} else {
			// An unknown name becomes a type-2 variable whose value is the name itself, so X9 with
			// no such cell yields the text X9.
			return new Variable(variablename, 2, variablename);
		}
	}
}
