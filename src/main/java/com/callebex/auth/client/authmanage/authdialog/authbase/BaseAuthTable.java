/*
 * Editable table with a row indicator for the auth panels: it keeps the auth data string for
 * subclasses and installs custom header and body UIs with highlighting of the selected row.
 */
package com.callebex.auth.client.authmanage.authdialog.authbase;

import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.CTableheaderUIX;

/**
 * 
 *basetable
 */
public class BaseAuthTable extends CEditTableRowindicate {
	private static final long serialVersionUID = 2727382222068122490L;
	/**
	 * OperateBaseTable reads this value to decide which modules to load.
	 */
	protected String authdata = null;
    public BaseAuthTable(DBTableModel dm,String authdata){
    	super(dm);
    	this.authdata = authdata;
        //改变表头的高度、字体、背景颜色
        CTableheaderUIX newheaderui=new CTableheaderUIX();
        // The custom UIs are set after super(dm), so they replace whatever UI the parent
        // constructor installed.
        this.getTableHeader().setUI(newheaderui);
        CEditabletableUIX tableui = new CEditabletableUIX();
        this.setUI(tableui);
        this.setHighlightselectedrow(true);
    }
}
