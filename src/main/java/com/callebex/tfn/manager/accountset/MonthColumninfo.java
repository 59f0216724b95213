/*
 * Builds a month combobox listing months from a start month through 12. When systemrunning is
 * false, an operator is logged in, and that operator's accounting year equals the account set's
 * start year, the list starts at the set's start month. For example, start month 4 gives 4 to 12;
 * otherwise the list is 1 to 12.
 */
package com.callebex.tfn.manager.accountset;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.utils.DefaultNPParam;

public class MonthColumninfo extends DBColumnDisplayInfo {


	public MonthColumninfo(String colname, String coltype, String title) {
		super(colname, coltype, title);
		this.setEditcomptype("combobox");
		int start = 1;
		if(!DefaultNPParam.systemrunning && TUserinfo.getCurrentoperator() != null){
			String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
			TAccountsetInfo info = TAccountsetInfo.getAccountset(accountsetid);
			if(info != null && info.getStartyear().equals(TUserinfo.getCurrentoperator().getAccyear()))
				start = Integer.valueOf(info.getStartmonth());
		}

        for(int m=start;m<=12;m++){
        	String s = String.valueOf(m);
    		addComboxBoxItem(s, s);
    	}
	}

}
