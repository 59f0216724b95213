/*
 * Sets up lookup help on an accounting table and builds the column model for its analysis fields.
 * onInstallHelpListener installs one help listener per lookup column, each with its own help page
 * and cache name, and all of them share one account-set filter. createAccountingDbmodel returns a
 * model with id columns first and name columns after them.
 */
package com.callebex.tfn.manager.account;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.InstallHelpListener;
import com.callebex.tpexp.tpclient.listener.CellValueHovSetListener;

import java.util.Vector;

public class AccountingTablehelper {

	public static void onInstallHelpListener(CEditTableRowindicate table,CellValueHovSetListener listener)
	{
		// The six arrays are parallel, so position i in each describes one lookup; for i=2, typing
		// in employeename opens the employee help page and fills employeeid.
		String[] triggercols = new String[] { "deptname", "companyname",
				"employeename", "projectname", "goodsname" };
		String[] idcols = new String[] { "deptid", "companyid", "employeeid",
				"projectid", "goodsid" };
		String[] returnidcols = new String[] { "companyid", "companyid",
				"employeeid", "projectid", "goodsid" };
		String[] returnnamecols = new String[] { "companyname", "companyname",
				"employeename", "projectname", "goodsname" };
		String pagenames[] = new String[] { "hov.系统部门选择帮助页面",
				"hov.系统单位选择帮助界面", "hov.系统职员选择帮助页面",
				"hov.系统项目选择帮助页面", "hov.系统货品选择帮助页面" };
		String compnames[] = new String[] { "系统管理.部门缓存", "系统管理.单位缓存",
				"系统管理.职员缓存", "系统管理.项目缓存", "系统管理.货品缓存" };
		// Built once from the current operator's account set and passed to every listener, so all
		// five share this same filter instance.
		Vector<NVPair> wheres=new Vector<NVPair>();
		NVPair nvp1=new NVPair("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
		wheres.addElement(nvp1);
		
		for (int i = 0; i < 5; i++) {
			Vector<NVPair> columnmap = new Vector<NVPair>();
			// The first pair links the id column read back from the help page to the table's id
			// column, and the second links the returned name to the trigger column.
			NVPair nvp = new NVPair(returnidcols[i], idcols[i]);
			columnmap.add(nvp);
			nvp = new NVPair(returnnamecols[i], triggercols[i]);
			columnmap.add(nvp);
			String triggercolname = triggercols[i];
			String pagename = pagenames[i];
			String compname = compnames[i];

			
			InstallHelpListener.installTableHelperListener(table, columnmap,
					wheres,triggercolname, pagename, compname,listener);
		}

	}
	
	public static DBTableModel createAccountingDbmodel() {
		// Eleven id columns typed number come first and eleven name columns typed varchar follow,
		// giving 22 columns in that order.
		String [] cols1=new String []{"deptid","companyid","employeeid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
		String [] cols2=new String []{"deptname","companyname","employeename","goodsname","projectname","extname1","extname2","extname3","extname4","extname5","extname6"};
		Vector <DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=null;
		for(int i=0;i<cols1.length;i++){
			col = new DBColumnDisplayInfo(cols1[i],"number");
			v.add(col);
		}
		for(int i=0;i<cols2.length;i++){
			col = new DBColumnDisplayInfo(cols2[i],"varchar");
			v.add(col);
		}
		return  new DBTableModel (v);
	
	}
}
