/*
 * Checks whether a record is referenced elsewhere by selecting rows whose given column equals the
 * key, limited to the current operator's account set. It returns 0 when nothing matches or when
 * the table name or key is empty, and -1 when rows are found or the query fails.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import org.apache.log4j.Category;

/**
 * 
 * 检测被占用的Helper
 * tablename表名
 * checkcol 检测字段
 * pkid 值
 *
 */
public class CheckReferedHelper {
	Category logger = Category.getInstance(getClass());
	
	public static int checkRefered(String tablename,String checkcol,String pkid,String others)
	{
		
		if(tablename==null||tablename.equals(""))
		{
			return 0;
		}
		if(pkid==null||pkid.equals(""))
		{
			return 0;
		}
		
		RemoteSelectHelper re = new RemoteSelectHelper(tablename);
		re.addparam(checkcol,pkid);
		re.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		if(others!=null &&others.length()>0)
		{
			re.addparam("1=1 and ",others);
		}
		
		DBTableModel dm=null;
		try {
			dm = re.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			// A failed query returns the same -1 as a found reference, so the result alone cannot
			// tell the two apart.
			return -1;
		}
		if(dm.getRowCount()>0)
			return -1;
		else
			return 0;
	}
}
