/*
 * Overrides getSearchWheres to return whatever vector setPairs last stored, so the caller supplies
 * the table's search conditions directly; it is null until setPairs is called.
 */
package com.callebex.tfn.common.extension;

import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.tpexp.tpclient.component.TableHelper;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * <p>Description: 重写TableHelper方法</p>
 */
public class ExtTableHelper extends TableHelper{
	Category logger = Category.getInstance(ExtTableHelper.class);
	public ExtTableHelper(CEditableTable table) {
		super(table);
	}
	Vector<NVPair> pairs = null;
	protected Vector<NVPair> getSearchWheres(){
		return pairs;
	}
	public void setPairs(Vector<NVPair> pairs) {
		this.pairs = pairs;
	}
}
