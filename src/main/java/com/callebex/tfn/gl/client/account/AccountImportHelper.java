/*
 * Checks whether a chart-of-accounts import may go ahead for an account set. It returns 0 to
 * continue or -1 to stop, and asks the user to confirm wherever existing data would be
 * overwritten. Existing balances block the import outright. Existing accounts prompt for an
 * overwrite and a type reset, and when there are no accounts, existing account types prompt for a
 * reset.
 */
package com.callebex.tfn.gl.client.account;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class AccountImportHelper
{
	static Category logger=Category.getInstance(AccountImportHelper.class);
	public static int onCheckImport(String accountsetid)
	{
		// The result is only ever 0 (proceed) or -1 (stop).
		int flag=0;
		DBTableModel dm=null;
		String msg="";
		RemoteSelectHelper rsh=new RemoteSelectHelper("t_gl_accountbalance");
		rsh.addparam("accountsetid", accountsetid);
		
		try
		{
			// A failed balance select stops the import. Other select failures are only logged.
			dm=rsh.select();
		} catch (Exception e1)
		{
			logger.error(e1);
			flag=-1;
			return flag;
		}
		
		// Any balance or movement row stops the import with an error, and no confirmation is
		// offered.
		if(dm!=null&&dm.getRowCount()!=0)
		{
			msg="系统中已存在科目余额或发生额,不能再次引入";
			ErrorManager.showError("警告:"+msg);
			flag=-1;
			return flag;
		}
		
		rsh=new RemoteSelectHelper("t_gl_account");
		rsh.addparam("accountsetid", accountsetid);
		
		try
		{
			// On failure dm keeps the balance result, which is null or empty at this point, so the
			// set is treated as having no accounts.
			dm=rsh.select();
		} catch (Exception e)
		{
			logger.error(e);
		}
		
		
		if(dm!=null&&dm.getRowCount()>0)
			msg="系统中已经存在科目";

		
		// msg is non-empty only when accounts exist, because the balance branch has already
		// returned.
		if(msg.length()>0)
		{
			// Cancel, or closing the prompt, returns -1.
			int r=JOptionPane.showConfirmDialog(null, msg+",是否覆盖原有科目,并重置科目类型?", "询问", JOptionPane.OK_CANCEL_OPTION);
			if(r!=JOptionPane.OK_OPTION)
			{
				flag=-1;
				return flag;
			}
		}
		else
		{
			rsh=new RemoteSelectHelper("t_gl_accounttype");
			rsh.addparam("accountsetid", accountsetid);
			try
			{
				// On failure dm keeps the account result, which is null or empty here, so no
				// type-reset prompt appears.
				dm=rsh.select();
			} catch (Exception e1)
			{
				logger.error(e1);
			}
			
			if(dm!=null&&dm.getRowCount()>0)
			{
				int r=JOptionPane.showConfirmDialog(null, "系统已经存在科目类型，继续导入将重置科目类型，是否继续？", "询问", JOptionPane.OK_CANCEL_OPTION);
				if(r!=JOptionPane.OK_OPTION)
				{
					flag=-1;
					return flag;
				}
			}
		}
		
		return flag;
		
	}
}
