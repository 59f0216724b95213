package com.callebex.np.gui.mainframe;

import javax.swing.JFrame;

/** A frame without the system's decorations: the program draws its own title bar. */
public class UndecoratedFrame extends JFrame {

	public UndecoratedFrame(String title) {
		super(title);
		setUndecorated(true);
	}
}
