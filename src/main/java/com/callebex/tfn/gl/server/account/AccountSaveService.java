/*
 * Validates and prepares the rows of a general-ledger account table model before they are saved.
 * onBeforeSave walks the model row by row and acts on each row's database status. New non-leaf
 * rows have their accounting options cleared. Modified rows are compared against the stored
 * account, read with a for-update select. Deleted rows must be leaf accounts, must not be
 * template-imported top-level accounts, and must not be referenced by balances or cash accounts.
 * Any rule violation is thrown as an Exception, which stops the loop, and each row that is not
 * deleted gets an account level from its code if it has none.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.ForeignMoneyService;

import java.sql.Connection;

public class AccountSaveService {
	
	/**
	 * 判断该科目是否被科目余额、现金账户引用
	 */
	public static boolean onCheckAccountRec(Connection con,String accountid) throws Exception
	{
		// Counts references in t_gl_accountbalance first and queries t_cm_cashacc only when that
		// count is not above zero, so a balance reference short-circuits the second query.
		String cnt = "";
		SqlSelect select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("count(*) cnt");
		select.where("accountid",accountid);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if(dm!=null && dm.getRowCount()>0)
		{
			cnt = dm.getItemValue(0,"cnt");
		}
		if(DecimalHelper.comparaDecimal(cnt,"0")>0){
			return true;
		}else{
			select = new SqlSelect("t_cm_cashacc");
			select.addSelectcolumn("count(*) cnt");
			select.where("accountid",accountid);
			dm = SqlExecHelper.doSelect(con,select);
			if(dm!=null && dm.getRowCount()>0)
			{	
				cnt = dm.getItemValue(0,"cnt");
			}
			if(DecimalHelper.comparaDecimal(cnt,"0")>0){
				return true;
			}else{
				return false;
			}
		}
	}

	public static void onBeforeSave(Connection con,
			DBTableModel savedm,
			String accountsetid) throws Exception {
		
		String accountid = "";
		DBTableModel accdm = null;
		// Both currency ids are read once per call and shared by all rows; allfmid is the
		// alternative currency that onCheckEditEnable accepts for a referenced foreign-currency
		// account.
		String allfmid = ForeignMoneyService.getAllFmid(con,accountsetid);
		String curfmid = ForeignMoneyService.getCurFmid(con ,accountsetid);
		// Rows whose status is none of the three handled below skip every check but still get an
		// account level.
		for(int row = 0;row<savedm.getRowCount();row++)
		{
			if(savedm.getdbStatus(row)==DBTableModel.STATUS_NEW){
				clearAccounting(savedm,row,curfmid);
			}else if(savedm.getdbStatus(row)==DBTableModel.STATUS_MODIFIED){
				accountid = savedm.getItemValue(row,"accountid");
				accdm = getAccountDbmodel(con,accountid);
				// A modified row whose account is no longer stored is skipped entirely, including
				// the level assignment, because continue jumps past setAccountstage.
				if(accdm==null || accdm.getRowCount()==0){
					continue;
				}
				onCheckEditEnable(con,savedm,row,accdm,allfmid);
			}else if(savedm.getdbStatus(row)==DBTableModel.STATUS_DELETED){
				accountid = savedm.getItemValue(row,"accountid");
				// The leaf and template checks run before the reference check, so a non-leaf
				// account reports that error even when it is also referenced.
				onCheckAccountInfo(con,accountid);
				boolean rec = onCheckAccountRec(con,accountid);
				if(rec){
					throw new Exception("科目已经被引用,不能删除！");
				}
			}	
			setAccountstage(savedm,row);
		}
	}

	/**
	 * 非明细科目：清空专项核算，币别置为本位币
	 */
	private static void clearAccounting(DBTableModel dm,int row,String curfmid) throws Exception {
		String isleaf = dm.getItemValue(row,"isleaf");
		// Only rows whose isleaf is present and not "1" are cleared; a null isleaf or a leaf
		// account keeps its settings.
		if(isleaf==null || isleaf.equals("1"))
		{
			return;
		}
		String[] cols = {
			"deptaccounting",
			"companyaccounting",
			"manaccounting",
			"projectaccounting",
			"goodsaccounting",
			"numberaccounting",
			"ext1flag",
			"ext2flag",
			"ext3flag",
			"ext4flag",
			"ext5flag",
			"ext6flag",
			"numberaccounting",
			"unitsid",
			"unitid",
			"foreignaccounting",
			"cashflowid","attcashflowid",
			"busiaccounting","deficit","budgetaccounting"
		};
		for(int i = 0;i<cols.length;i++)
		{
			// Each option column is blanked and the currency is then forced to the home currency
			// passed in, so a new non-leaf account carries no auxiliary accounting.
			dm.setItemValue(row,cols[i],"");
		}
		dm.setItemValue(row,"fmid",curfmid);
		
	}

	/**
	 * 得到更新之前的科目
	 */
	private static DBTableModel getAccountDbmodel(Connection con, String accountid) throws Exception {
		SqlSelect select = new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where("accountid",accountid);
		// Locks the stored account row until the caller's transaction ends, so the comparison in
		// onCheckEditEnable sees values that no other save can change meanwhile.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		return dm;
	}
	
	/**
	 * 已被引用的科目不允许修改核算项目、类型及币别
	 */
	private static void onCheckEditEnable(Connection con,DBTableModel dm, int row, 
			DBTableModel accdm,String allfmid) throws Exception {
		
		String accountid = dm.getItemValue(row,"accountid");
		boolean isrec = onCheckAccountRec(con,accountid);
		String isleaf = accdm.getItemValue(0,"isleaf");
		String accountcode = accdm.getItemValue(0,"accountcode");
		String foreignaccounting = accdm.getItemValue(0,"foreignaccounting");
		String fmid = accdm.getItemValue(0,"fmid");
		
		// Checks apply only to referenced accounts and use the stored isleaf, not the edited one:
		// leaf accounts may not change any auxiliary accounting flag or unit, while non-leaf
		// accounts may not change their type or cash flag.
		if(isrec && isleaf.equals("1"))
		{
			String[] cols = new String[]{
					"busiaccounting","deptaccounting","companyaccounting","manaccounting",
					"projectaccounting","goodsaccounting","numberaccounting",
					"unitsid","unitid","ext1flag","ext2flag","ext3flag","ext4flag","ext5flag","ext6flag"
			};
			String tm1 = null;
			String tm2 = null;
			for(int i =0;i<cols.length;i++)
			{
				tm1 = dm.getItemValue(row,cols[i]);
				// An empty value on either side counts as "0", so clearing a flag that was stored
				// as "0" is not treated as a change.
				if(tm1.equals("")){
					tm1 = "0";
				}
				tm2 = accdm.getItemValue(0,cols[i]);
				if(tm2.equals("")){
					tm2 = "0";
				}
				if(!tm1.equals(tm2))
				{
					// The column's display title from the model is used so the message names the
					// field as the user sees it.
					String colname = dm.getDBColumnDisplayInfo(cols[i]).getTitle();
					throw new Exception("科目:"+accountcode+"已经引用，"+colname+
					"不能修改，请刷新界面！");
				}
			}
		}else if(isrec && !isleaf.equals("1")){
			String[] cols = new String[]{"accounttypeid","cashflag"};
			for(int i = 0;i<cols.length;i++)
			{
				if(!dm.getItemValue(row,cols[i]).equals(accdm.getItemValue(0,cols[i]))){
					String colname = dm.getDBColumnDisplayInfo(cols[i]).getTitle();
					throw new Exception("科目:"+accountcode+"已经引用，"+colname+
					"不能修改，请刷新界面！");
				}
			}
		}
		String tmpfmid = "";
		// The currency rule depends on the stored foreignaccounting flag; a referenced account may
		// keep its stored fmid or switch to allfmid, and any other value is rejected.
		if(foreignaccounting!=null && foreignaccounting.equals("1"))
		{
			tmpfmid = dm.getItemValue(row,"fmid");
			if(isrec && !tmpfmid.equals(fmid) && !tmpfmid.equals(allfmid)){
				throw new Exception("科目:"+accountcode+"已经引用，币别不能修改，请刷新界面！");
			}
		}
		
	}
	private static void setAccountstage(DBTableModel dm, int row) throws Exception {
		if(dm.getdbStatus(row)==DBTableModel.STATUS_DELETED)
		{
			return;
		}
		String accountstage = dm.getItemValue(row,"accountstage");
		// An existing level is kept; only a null or empty one is derived.
		if(accountstage!=null && accountstage.length()>0)
		{
			return;
		}
		String accountcode = dm.getItemValue(row,"accountcode");
		String[] accountcodes = accountcode.split("\\.");
		// The level is the number of dot-separated segments, e.g. code 1001.01.02 splits into
		// three parts and gets level 3.
		int stage = accountcodes.length;
		dm.setItemValue(row,"accountstage",""+stage);
	}
	private static void isExistsAccount(Connection con, DBTableModel savedm,
			int row, String accountsetid) throws Exception {
		
	}

	/**
	 * 只允许删除明细科目，且模板引入的一级科目不能删除
	 */
	private static void onCheckAccountInfo(Connection con, String accountid) throws Exception {
		SqlSelect select = new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where("accountid",accountid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		// An account that is not stored passes silently, so the deletion goes ahead.
		if(dm==null || dm.getRowCount()==0){
			return;
		}
		String isleaf = dm.getItemValue(0,"isleaf");
		if(!isleaf.equals("1")){
			throw new Exception("非明细科目，不能删除！");
		}
		String accountstage = dm.getItemValue(0,"accountstage");
		String imported = dm.getItemValue(0,"import");
		// Deletion is refused only when both conditions hold, so an imported account below level
		// 1, or a level-1 account that was not imported, may still be deleted.
		if(accountstage.equals("1") && imported.equals("1")){
			throw new Exception("模板引入的一级科目，不能删除！");
		}
		return ;
	}

}
