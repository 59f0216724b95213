package com.callebex.ide.plaf.basic;

/** JIDE's BasicJideTabbedPaneUI. */
public class BasicJideTabbedPaneUI extends com.jidesoft.plaf.basic.BasicJideTabbedPaneUI {
}
