/*
 * Keeps two stacks of operations for undo and redo. add pushes a new operation and empties the
 * redo stack; undo and redo each pop the newest non-null entry, apply it, push it on the other
 * stack and ask the designer to refresh.
 */
package com.callebex.tfn.rpt.client.report.editor;

import com.callebex.tfn.rpt.client.report.editor.operation.OperationIF;

import java.util.Vector;

public class UndoRedoManager {

	private DesignerIF designer;

	private Vector<OperationIF> undo = new Vector<OperationIF>();

	private Vector<OperationIF> redo = new Vector<OperationIF>();

	public UndoRedoManager(DesignerIF designer) {
		this.designer = designer;
	}

	public void add(OperationIF action) {
		// Drops the oldest entry only when more than 20 are held, so the stack peaks at 21: at 21
		// entries one is removed before the new one is added.
		if (undo.size() > 20) {
			undo.remove(0);
		}
		undo.add(action);
		redo.clear();
	}

	public void undo() {
		while (undo.size() > 0) {
			OperationIF e = undo.get(undo.size() - 1);
			undo.remove(undo.size() - 1);
			// Null entries are thrown away and the loop tries the next one, so one call applies at
			// most one operation.
			if (e == null)
				continue;
			e.undo();
			if(redo.size()>20){
				redo.remove(redo.size() - 1);
			}
			redo.add(e);
			this.designer.updateview();
			break;
		}
	}

	public void redo() {
		while (redo.size() > 0) {
			OperationIF e = redo.get(redo.size() - 1);
			redo.remove(redo.size() - 1);
			if (e == null)
				continue;
			e.redo();
			if(undo.size()>20)
				undo.remove(0);
			undo.add(e);
			this.designer.updateview();
			break;
		}
	}

}
