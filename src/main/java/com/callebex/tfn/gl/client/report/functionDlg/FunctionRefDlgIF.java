/*
 * Contract for function dialogs: show with parameters, report name, outcome and value.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

public interface FunctionRefDlgIF {
	void show(String paramstr);
	String getFunctionName();
	boolean isOk();
	String getValue();
}
