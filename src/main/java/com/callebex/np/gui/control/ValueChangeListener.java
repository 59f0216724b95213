/*
 * Called with the edit component and its new value as text.
 */
package com.callebex.np.gui.control;

import javax.swing.JComponent;

/**
 * 编辑组件的值改变
 */
public interface ValueChangeListener {
	void valueChanged(JComponent comp, String newvalue);
}
