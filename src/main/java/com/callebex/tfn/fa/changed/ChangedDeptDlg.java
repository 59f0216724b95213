/*
 * Shows the department rows of one asset change record in a dialog built on GdzcBaseDlg, from a
 * DBTableModel the caller has already queried. It names the model factory and the query view the
 * base dialog works with, and hides the id and code columns before the base dialog removes its
 * own.
 */
package com.callebex.tfn.fa.changed;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.fa.gdzc.CardDbmodelHelper;
import com.callebex.tfn.fa.gdzc.GdzcBaseDlg;

import org.apache.log4j.Category;

/**
 * 使用部门对话框
 */

public class ChangedDeptDlg extends GdzcBaseDlg  
{
	/**only for logger*/
	Category logger = Category.getInstance(this.getClass());
	
	private static final long serialVersionUID = 1L;

	public ChangedDeptDlg(DBTableModel dm)
	{
		super(dm,false,true, null,"使用部门");
	}
	
	protected void removeTableColumn()
	{
		// These columns are removed by name from the visible table. The base removal still runs
		// afterwards, so any columns it drops are hidden as well.
		String[] delcols = 
		{"seqid","changeid","deptid","depreaccountid","deptcode","depreaccountcode",
		"accountsetid","companyid","companycode","employeeid","employeecode","goodsid",
		"goodscode","projectid","projectcode"};
		for(int i=0;i<delcols.length;i++)
		{
			getTable().removeColumn(delcols[i]);
		}
		super.removeTableColumn();
	}

	protected DBTableModel createDbtablemodel()
	{
		return CardDbmodelHelper.createChangeDeptDbmodel();
	}

	protected String getQueryViewname()
	{
		return "t_fa_changed_dept_v";
	}
	
}
