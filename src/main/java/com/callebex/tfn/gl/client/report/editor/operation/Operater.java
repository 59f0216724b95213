/*
 * Per-cell style strategy that SetCellStyle looks up by property name and calls.
 */
package com.callebex.tfn.gl.client.report.editor.operation;

interface Operater {

	void redo(SetCellStyle setCellStyle);

	void undo(SetCellStyle setCellStyle);

}
