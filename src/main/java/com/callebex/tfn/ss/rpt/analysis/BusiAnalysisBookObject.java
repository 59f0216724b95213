/*
 * Carries the component's BusiAnalysisTable to BusiAnalysisEditor, which reads the right-hand
 * column count from it.
 */
package com.callebex.tfn.ss.rpt.analysis;

public class BusiAnalysisBookObject {
	BusiAnalysisTable table = null;
	public BusiAnalysisBookObject(){
	}
	public BusiAnalysisTable getTable() {
		return table;
	}
	public void setTable(BusiAnalysisTable table) {
		this.table = table;
	}
	
}
