package com.callebex.tpexp.tpclient.component;

import javax.swing.plaf.basic.BasicTableHeaderUI;

/**
 * The header of a page's table.
 */
public class CTableheaderUIX extends BasicTableHeaderUI {
	public CTableheaderUIX() {
	}
}
