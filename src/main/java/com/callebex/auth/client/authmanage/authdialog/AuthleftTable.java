/*
 * Lists every authorization menu item in a table and reports the chosen one to registered
 * listeners. The constructor styles this table, but getauthlefttable lazily builds a separate
 * CEditableTable over the same model. That table is filled by walking the registered top-level
 * menus recursively and gets a selection listener. On each selection change, the listener rebuilds
 * an Authmenuitem from the selected row's menuname, classname and modulename and fires it through
 * AuthLefttableListenerManager.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.auth.client.enginer.Authmenuitem;
import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.component.CTableheaderUIX;

import java.util.Enumeration;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import org.apache.log4j.Category;

/**
 * 左侧table显示所有可以授权的项目 
 */
public class AuthleftTable extends CEditableTable{
	
	Category logger = Category.getInstance(AuthleftTable.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Built once by getauthlefttable and reused on later calls.
	 */
	CEditableTable lefttable = null;
	TableModel dm=null;
	public AuthleftTable(TableModel dm) {
		super(dm);
		this.dm=dm;
		CTableheaderUIX newheaderui=new CTableheaderUIX();
		this.getTableHeader().setUI(newheaderui);
		CEditabletableUIX tableui = new CEditabletableUIX();
		this.setUI(tableui);
		this.setHighlightselectedrow(true);
	}
	
	public CEditableTable getauthlefttable() { 
		if(lefttable ==null)
		{
			// Later calls skip this block, so columns are hidden and the listener is attached only
			// once.
			lefttable = createlefttable();
			lefttable.setHighlightselectedrow(true);
			// Hides the two columns from view; valueChanged still reads both values from the db
			// model.
			lefttable.removeColumn("classname");
			lefttable.removeColumn("modulename");
			lefttable.setSortable(false); 
			lefttable.getSelectionModel().addListSelectionListener(new lefttablechangelister());
		}
		return lefttable; 

	}

	
	public CEditableTable createlefttable() {

		// Assigned to the field before the loop, because addMenuitem writes its rows through
		// lefttable.
		lefttable = new CEditableTable(dm);
		Enumeration<Authmenuitem> en = null;
		try {
			en = ClientRegistAuthMenu.getInstance().getToplevelAuthmenus();
		} catch (Exception e) {
			// If the menu registry throws, en stays null and the table is left empty.
			logger.error(e);
		}
		while (en != null && en.hasMoreElements()) {
			Authmenuitem toplevelmenu = en.nextElement();
			this.addMenuitem(toplevelmenu);
		}
		lefttable.tableChanged(new TableModelEvent( lefttable.getDbmodel()));
		return lefttable;
	}


	/**
	 * Depth first: a menu's own row comes before its submenus. An item with a null or empty name
	 * gets no row, but its submenus are still visited.
	 */
	protected void addMenuitem(Authmenuitem menuitem) {
		if (menuitem.getMenuname() != null&&!menuitem.getMenuname().equals("")) {
			// The row count before appendRow is the index of the new row. Example: with 3 rows,
			// the new row is index 3.
			int count=lefttable.getDbmodel().getRowCount();
			lefttable.getDbmodel().appendRow();
			lefttable.getDbmodel().setItemValue(count, "menuname", menuitem.getMenuname());
			lefttable.getDbmodel().setItemValue(count, "classname", menuitem.getAuthsetclassname());
			lefttable.getDbmodel().setItemValue(count, "modulename", menuitem.getModulename());
		}
		Enumeration<Authmenuitem> en =menuitem.getSubmenus().elements();
		while (en.hasMoreElements()) {
			Authmenuitem submenu = en.nextElement();
			addMenuitem(submenu);
		}
	}




	/**
	 *左侧table改变监听 
	 */
	protected class lefttablechangelister implements ListSelectionListener{ 
		public void valueChanged(ListSelectionEvent e) {
			// Uses the anchor index, so with a multi-row selection only the row the selection
			// started from is reported.
			int newrow=lefttable.getSelectionModel().getAnchorSelectionIndex();
			String menuname=lefttable.getDbmodel().getItemValue(newrow, "menuname");
			String classname=lefttable.getDbmodel().getItemValue(newrow, "classname");
			String modulename=lefttable.getDbmodel().getItemValue(newrow, "modulename");
			Authmenuitem item=new Authmenuitem(menuname, classname, modulename);
			AuthLefttableListenerManager.getInStance().fireAuthLefttableListener(item);
		} 
	}
}
