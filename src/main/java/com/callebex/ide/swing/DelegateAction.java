/*
 * Declared abstract, so each use is a subclass built around the action it wraps.
 */
package com.callebex.ide.swing;

import javax.swing.Action;

/** JIDE's DelegateAction. */
public abstract class DelegateAction extends com.jidesoft.swing.DelegateAction {

	public DelegateAction(Action action) {
		super(action);
	}
}
