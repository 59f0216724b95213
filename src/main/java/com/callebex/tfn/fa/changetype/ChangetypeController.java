/*
 * Adds an aux-accounting command to an edit-mode controller for the change-type table. The command
 * either clears the selected row's aux ids when the row has no account, or passes the row and its
 * account to ChangetypeTableComp.
 */
package com.callebex.tfn.fa.changetype;

import com.callebex.smart.controller.STEditmodeController;

public class ChangetypeController extends STEditmodeController
{
	ChangetypeTableComp tcomp = null;



	public ChangetypeController()
	{
	}
	
	public void onInitController(String compnames)
	{
		super.onInitController(compnames);
		// The base class fills comp, so the configured component must be a ChangetypeTableComp or
		// this cast throws.
		tcomp = (ChangetypeTableComp)comp;
	}
	
	private static String CMD_AUX = "辅助核算";
	public void onInitMethodcmdmap()
	{
		super.onInitMethodcmdmap();
		methodcmdmap.put(CMD_AUX, "onShowAux");
	}
	
	public void onShowAux()
	{
		int row = tcomp.getRow();
		if(row < 0)
		{
			return;
		}
		String accountid = tcomp.getItemvalue(row, "changetypeaccountid");
		// With no account, the eleven aux id columns are cleared here. With an account, the table
		// component clears them itself and may also open the dialog.
		if(accountid == null || accountid.length() == 0)
		{
			//清空
			String[] cols = 
			{"companyid","employeeid","deptid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
			for(int i=0;i<cols.length;i++)
			{
				tcomp.getDbmodel().setItemValue(row, cols[i], "");
			}
			tcomp.dataChanged(row);
			return;
		}
		else
		{
			tcomp.onShowAux(row, accountid);
		}
	}
	
}
