/*
 * Contract for applying or reverting a whole SetCellStyle operation.
 */
package com.callebex.tfn.rpt.client.report.editor.operation;

interface Operater {

    public void redo(SetCellStyle cellstyleop);

    public void undo(SetCellStyle cellstyleop);
}
