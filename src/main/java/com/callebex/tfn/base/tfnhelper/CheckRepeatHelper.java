/*
 * Checks one column for unique values, first among the rows of the given model and then against
 * the stored table. Rows are checked in order, and the first problem found shows an error and
 * returns -1. A return of 0 means every row passed both checks.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

public class CheckRepeatHelper {
	
	public static int checkRepeat(DBTableModel dbmodel,String tablename,String checkcol,String pkcol,String othercol)
	{
		for(int i=0;i<dbmodel.getRowCount();i++)
		{
			int row=0;
			String checkvolvalue = dbmodel.getItemValue(i,checkcol);
			String checkcoltitle = dbmodel.getDBColumnDisplayInfo(checkcol).getTitle();
			String pkid = dbmodel.getItemValue(i, pkcol);
			// The count includes row i itself, so a value above 1 means a duplicate; for values A,
			// B, A, row 0 counts 2.
			for(int j=0;j<dbmodel.getRowCount();j++)
			{
				String checkcol2 = dbmodel.getItemValue(j,checkcol);
				if(checkvolvalue.equals(checkcol2))
					row++;
			}
			if(row>1)
			{
				ErrorManager.showError(checkcoltitle+"字段不能重复");
				return -1;
			}
			RemoteSelectHelper re = new RemoteSelectHelper(tablename);
			re.addparam(checkcol,checkvolvalue);
			re.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
			// Excluding the row's own key stops an already saved, unchanged row from matching
			// itself in the database.
			re.addparam(pkcol,"<>",pkid,RemoteSelectHelper.NUMBER);
			if(othercol!=null&&othercol.length()>0)
			{
				re.addparam(othercol,dbmodel.getItemValue(i,othercol));

			}
			DBTableModel dm=null;
			try{
			dm = re.select();
			}catch (Exception e)
			{
				e.printStackTrace();
				ErrorManager.showError(e.getMessage());
				return -1;
			}
			if(dm != null &&dm.getRowCount()!=0) {
				ErrorManager.showError(checkcoltitle+checkvolvalue+"已被使用");
				return -1;
			}

		}
		return 0;
	}
}
