/*
 * Keeps two bounded stacks of OperationIF. add pushes onto undo and empties redo. undo and redo
 * each call the newest operation's undo or redo, move it to the other stack and ask the designer
 * to refresh the view.
 */
package com.callebex.tfn.gl.client.report.editor;

import com.callebex.tfn.gl.client.report.editor.operation.OperationIF;

import java.util.Vector;

public class UndoRedoManager {
	private  DesignerIF designer;
	private Vector<OperationIF> undo;
	private Vector<OperationIF> redo;
		
	public UndoRedoManager(DesignerIF designer) {
		super();
		undo = new Vector<OperationIF>();
		redo = new Vector<OperationIF>();
		this.designer = designer;
	}

	public void add(OperationIF action) {
		// The trim runs before the push, so the stack holds at most 21 entries: at 21 the oldest
		// is dropped and the push brings it back to 21.
		if (undo.size() > 20){			
			undo.remove(0);
		}
		undo.add(action);
		// A new action starts a new history, so operations undone earlier can no longer be redone.
		redo.clear();
	}

	public void undo() {
		OperationIF e = null;
			// Null entries are popped and discarded until a non-null one is found. Only that one
			// is undone, and an empty or all-null stack does nothing.
			while (undo.size() > 0) {
				e = undo.get(undo.size() - 1);
				undo.remove(undo.size() - 1);
				if (e != null) {
					e.undo();
					// drop the oldest entry when the history is full
					if (redo.size() > 20)
						redo.remove(0);
					redo.add(e);
					designer.updateview();
					break;
				}
		}
	}
	
	public void redo() { 
		OperationIF e = null;
			// Mirrors undo(): nulls are discarded, and one operation is redone and moved back onto
			// the undo stack.
			while (redo.size() > 0) {
				e = redo.get(redo.size() - 1);
				redo.remove(redo.size() - 1);
				if (e != null) {
					e.redo();
					// drop the oldest entry when the history is full
					if (undo.size() > 20)
						undo.remove(0);
					undo.add(e);
					designer.updateview();
					break;
				}

		}
	}

}
