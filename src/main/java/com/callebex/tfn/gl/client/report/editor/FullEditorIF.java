/*
 * Refresh callback; FullEditor implements it by rebuilding its tab buttons.
 */
package com.callebex.tfn.gl.client.report.editor;

public interface FullEditorIF {
public void update();
}
