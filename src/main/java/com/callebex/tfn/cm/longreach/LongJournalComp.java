/*
 * Table component that shows the bank-journal rows of the long-outstanding query. It reuses
 * ReconceBaseComp and overrides its label, table name, UI update and renderer hooks. The
 * constructor sets its name, type and description, then calls initComp.
 */
package com.callebex.tfn.cm.longreach;

import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.cm.reconce.ReconceBaseComp;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.Component;

import javax.swing.JTable;

import org.apache.log4j.Category;

/**
 * <b>《出纳管理.银行日记账长期未达》</b>
 * */
@SuppressWarnings("serial")
public class LongJournalComp extends ReconceBaseComp
{
	Category logger = Category.getInstance(LongJournalComp.class);
	
	public static final String COMPNAME = "出纳管理.银行日记账长期未达元件";
	public LongJournalComp()
	{
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "出纳银行日记账未达";
		initComp();
	}

	public static LongJournalComp createComp()
	{
		return new LongJournalComp();
	}
	
	/**
	 * Starts with the plain journal label; LongController.doQuery replaces the text with the
	 * account name and code on each query.
	 */
	@Override
	protected CLabel getInfoCLabel()
	{
		return new CLabel("银行日记账");
	}
	
	/**
	 * Gives the journal table a layout name of its own, separate from the statement table's.
	 */
	@Override
	protected String getTableCompname(){
		return "出纳管理.日记账长期未达_table";
	}
	
	@Override
	protected boolean isUpdateTableUIX(){
		return false;
	}
	
	/**
	 * Returns the cell as the base class rendered it, so no reconciliation-specific styling is
	 * added here.
	 */
	@Override
	protected Component getReconcetableCellRenderer(Component c,
			JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column, DBTableModel model, DBColumnDisplayInfo colinfo)
	{
		return c;
	}

	public static Compbase createComp_2()
	{
		return createComp();
	}
}
