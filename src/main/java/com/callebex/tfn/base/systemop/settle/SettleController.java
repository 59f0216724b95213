/*
 * Drives an edit page for settlement methods through the single component comp. Lookups are
 * limited to leaf rows, and the page retrieves data as it initialises. New rows take the current
 * operator's account set, and a chosen accountid is copied into the accountid2 fields when those
 * are empty. Before saving, it rejects duplicate extcode values and derives each row's isleaf flag
 * from code prefixes, both within the model and against t_sys_ext_settle.
 */
package com.callebex.tfn.base.systemop.settle;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class SettleController extends STEditmodeController {


	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		// Restricts the lookup to rows whose isleaf is 1; nvl treats a null isleaf as 0.
		return "nvl(isleaf,0)=1";
	};

	@Override
	public int doInitialPage() {
		String wherestring = "";
		autoRetrieve(wherestring);
		return super.doInitialPage();
	}

	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine ev) {

		int row=comp.getRow();
		comp.setItemvalue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		return super.onAddedAfter(eventcomp, ev);
	}

	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {

		// The account is copied into the second set of account fields only when accountid2 is
		// empty, so a value already chosen there is kept. dataChanged refreshes the row after the
		// three copies.
		if(colname.equals("accountid")){
			String accountid2 = comp.getDbmodel().getItemValue(row, "accountid2");
			if(accountid2 == null || accountid2.length() == 0){
				comp.getDbmodel().setItemValue(row, "accountid2",comp.getDbmodel().getItemValue(row, "accountid"));
				comp.getDbmodel().setItemValue(row, "accountcode2",comp.getDbmodel().getItemValue(row, "accountcode"));
				comp.getDbmodel().setItemValue(row, "accountname2",comp.getDbmodel().getItemValue(row, "accountname"));
				comp.dataChanged(row);
			}
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	/**
	 * The stored rows of the current account set are fetched first, so codes can be compared
	 * against the database as well as within the model. A query failure returns -1 without a
	 * message.
	 */
	protected int onCheckSaveDbmodel(DBTableModel dbmodel){
		RemoteSelectHelper re = new RemoteSelectHelper("t_sys_ext_settle");
		re.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm = null;
		try{
			dm = re.select();
		}catch(Exception ex){
			ex.printStackTrace();
			return -1;
		}
		if (dbmodel.getRowCount() == 0)
			return 0;
		for(int i = 0; i < dbmodel.getRowCount(); i++)
		{
			boolean leafflag = true;
			String isleaf = "";
			String extid = dbmodel.getItemValue(i, "extid");
			String extcode = dbmodel.getItemValue(i, "extcode");
			// Another model row with the same extcode is an error. A row whose code only starts
			// with this code, e.g. 0101 under 01, makes this row a non-leaf.
			for(int k = 0; k < dbmodel.getRowCount(); k++)
			{
				if (k == i)
					continue;
				String curcode = dbmodel.getItemValue(k, "extcode");
				if(curcode.equals(extcode))
				{
					ErrorManager.showError("结算方式的编码不能重复！");
					return -1;
				}
				else if(curcode.startsWith(extcode))
					leafflag = false;
			}
			// Database rows are compared the same way, but only those with a different extid. A
			// row's own stored copy is skipped, so changing its code does not clash with its old
			// value.
			for(int j = 0; j < dm.getRowCount(); j++)
			{
				String curcode = dm.getItemValue(j, "extcode");
				String curid = dm.getItemValue(j, "extid");
				if(curcode.equals(extcode) && !curid.equals(extid))
				{
					ErrorManager.showError("结算方式的编码与数据库重复，不能保存！");
					return -1;
				}
				else if(!curid.equals(extid) && curcode.startsWith(extcode))
					leafflag = false;
			}
			if (leafflag)
				isleaf = "1";
			else
				isleaf = "0";
			// The derived flag is written back into the model, so it is saved with the row.
			dbmodel.setItemValue(i, "isleaf",isleaf);
		}
		return super.onCheckSaveDbmodel(dbmodel);
	}

}
