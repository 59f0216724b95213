package com.callebex.np.gui.mainframe;

/** Anchor of the main window's title-bar art (icons/logo2.png beside this class). */
public class MainTitlebar {
}
