/*
 * Carries the AnalysisTable from the component to the editor, which reads it when the editor is
 * constructed.
 */
package com.callebex.tfn.gl.client.book.analysis;

public class AnalysisBookObject {
    AnalysisTable table = null;

    public AnalysisBookObject() {
    }

    public AnalysisTable getTable() {
        return table;
    }

    public void setTable(AnalysisTable table) {
        this.table = table;
    }
}
