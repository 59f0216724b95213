package com.callebex.np.anyprint;

import java.awt.Cursor;

/** The print component that owns the plan panes: the panes set its cursor during long work. */
public interface SetCursorIF {

	void setWaitcursor();

	void setDefaultcursor();

	void setCursor(Cursor c);
}
