/*
 * Checks cash account records before SmartSTSaveProcessor's save and delete run. onSaveBefore
 * checks each row in turn: its ledger account must exist and its required fields must be filled.
 * New and modified rows must also have a code, a name, and an accountid together with fmid that no
 * other account in the account set uses. A modified row that changes key fields is refused once
 * the account has balances or journal rows. onDeleteBefore refuses deletion while the account has
 * balance rows, nonzero balances, or journal, count or statement records.
 */
package com.callebex.tfn.cmserver.cashacc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class CashaccSaveDbprocess extends SmartSTSaveProcessor {

	@Override
	protected String getSmartDeleteCommand() {
		return "CM:出纳账户数据删除";
	}

	@Override
	protected String getSmartSaveCommand() {
		return "CM:出纳账户数据保存";
	}

	@Override
	protected void onSaveBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, DBTableModel dbmodel,
			ParamCommand opc) throws Exception {
		// The account check runs before the empty check, so a missing accountid gives the account
		// error first; rows that are neither new nor modified still get both of these checks.
		for(int row=0;row<dbmodel.getRowCount();row++){
			onCheckAccount(con,dbmodel,row);
			onCheckEmpty(con,dbmodel,row);
			if(dbmodel.getdbStatus(row)==DBTableModel.STATUS_MODIFIED){//修改时校验
				onCheckModify(con,userinfo,dbmodel,row);
				onCheckDulp(con,userinfo,dbmodel,row,true);
			}else if(dbmodel.getdbStatus(row)==DBTableModel.STATUS_NEW){//新增时校验
				onCheckDulp(con,userinfo,dbmodel,row,false);
			}
		}
	}

	// 查重
	private void onCheckDulp(Connection con, TUserinfo userinfo,
			DBTableModel dbmodel, int row, boolean ismodify) throws Exception {
		String cashaccid = dbmodel.getItemValue(row, "cashaccid");
		String cashacccode = dbmodel.getItemValue(row, "cashacccode");
		String cashaccname = dbmodel.getItemValue(row, "cashaccname");
		String fmid = dbmodel.getItemValue(row, "fmid");
		// 重复编码
		boolean flag = checkflag(con, userinfo, "cashacccode", cashaccid, cashacccode,
				fmid, ismodify, "1");
		if (flag) {
			throw new Exception("账户编码" + cashacccode + "重复，请重新录入！");
		}
		// 重复名称
		flag = checkflag(con, userinfo, "cashaccname", cashaccid, cashaccname,
				fmid, ismodify, "2");
		if (flag) {
			throw new Exception("账户名称" + cashaccname + "重复，请重新录入！");
		}
		// 重复科目+币别
		String accountid = dbmodel.getItemValue(row, "accountid");
		flag = checkflag(con, userinfo, "accountid", cashaccid, accountid, fmid,
				ismodify, "3");
		if (flag) {
			throw new Exception("该科目/币别已被其它账户引用，请重新录入！");
		}
	}

	/**
	 * Returns true when any other row in t_cm_cashacc in the user's account set has the same value
	 * in colname; with flag "3" a row counts only if its fmid matches too, so one accountid may
	 * serve several fmid values.
	 */
	private boolean checkflag(Connection con, TUserinfo userinfo,
			String colname, String cashaccid, String colvalue, String fmid,
			boolean ismodify, String flag) throws Exception {
		SqlSelect select;
		select = new SqlSelect("t_cm_cashacc");
		select.addSelectcolumn("*");
		select.where("accountsetid", userinfo.getAccountsetid());
		// When modifying, the row's own cashaccid is excluded, so an unchanged code or name is not
		// reported as a duplicate of itself.
		if (ismodify) {
			select.where("cashaccid", "<>", cashaccid, 0);
		}
		if (flag.equals("3")) {
			select.where("fmid", fmid);
		}
		select.where(colname, colvalue);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		if(dm!=null && dm.getRowCount()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * The error names the column by its display title from the model; acctype is among the
	 * required columns, so the equals call after the loop never sees null.
	 */
	private void onCheckEmpty(Connection con, DBTableModel dbmodel, int row) throws Exception {
		String[] colnames={"cashacccode","cashaccname","accountid","fmid","acctype"};
		String value="";
		for(int i=0;i<colnames.length;i++){
			value=dbmodel.getItemValue(row, colnames[i]);
			if(value==null||value.length()==0){
				throw new Exception("信息项："+dbmodel.getDBColumnDisplayInfo(colnames[i]).getTitle()+"不能为空！");
			}
		}
		value=dbmodel.getItemValue(row, "acctype");
		// Accounts of type "2" must also carry a reconciliation standard.
		if(value.equals("2")){//银行存款账户
			value=dbmodel.getItemValue(row, "standard");
			if(value==null||value.length()==0){
				throw new Exception("信息项：对账标准不能为空！");
			}
		}
	}

	private void onCheckModify(Connection con,	TUserinfo userinfo, DBTableModel dbmodel, int row) throws Exception {
		String cashaccid= dbmodel.getItemValue(row, "cashaccid");
		// A row without cashaccid has no stored record to compare against, so nothing is checked.
		if(cashaccid==null || cashaccid.length()==0){//新增时不检查
			return;
		}
		String accountid=dbmodel.getItemValue(row, "accountid");
		String fmid=dbmodel.getItemValue(row, "fmid");
		String acctype=dbmodel.getItemValue(row, "acctype");
		String code=dbmodel.getItemValue(row, "cashacccode");
		String name=dbmodel.getItemValue(row, "cashaccname");
		//科目、币别、账户类型、编码、名称都未变化时不做校验
		SqlSelect select=new SqlSelect("t_cm_cashacc");
		select.addSelectcolumn("*");
		select.where("cashaccid",cashaccid);
		// The stored row is read with select-for-update, which locks it for the rest of the
		// transaction while the comparison and checks run.
		select.setForupdate(true);
		DBTableModel dm=SqlExecHelper.doSelect(con,select);
		if(dm==null || dm.getRowCount()==0){
			return;
		}
		String accountid_db=dm.getItemValue(0, "accountid");
		String fmid_db=dm.getItemValue(0, "fmid");
		String acctype_db=dm.getItemValue(0, "acctype");
		String code_db=dm.getItemValue(0, "cashacccode");
		String name_db=dm.getItemValue(0, "cashaccname");
		
		// If accountid, fmid, acctype, code and name all match the stored values, the change is
		// allowed without checking balances.
		if(accountid.equals(accountid_db) && fmid.equals(fmid_db) && acctype.equals(acctype_db) && code.equals(code_db)
				&& name.equals(name_db)){
			return ;
		}
		//日记账余额不等于0、对账单余额不等于0、日记账不为空 其中一个满足，就抛出出纳账户不能修改
		String journalbalance=dm.getItemValue(0, "journalbalance");
		// A key-field change is refused when the journal balance is nonzero, when the statement
		// balance is nonzero, or when any journal row exists, checked in that order.
		if(DecimalHelper.comparaDecimal(journalbalance, "0")!=0){
			throw new Exception("出纳账户已经生成银行日记账余额，不能修改：科目、币别、账户类型等信息项！");
		}
		String statebalance=dm.getItemValue(0, "statebalance");
		if(DecimalHelper.comparaDecimal(statebalance, "0")!=0){
			throw new Exception("出纳账户已经生成银行对账单余额，不能修改：科目、币别、账户类型等信息项！");
		}
		//日记账不为空
		select=new SqlSelect("t_cm_journal");
		select.addSelectcolumn("count(*) cnt");
		select.where("cashaccid",cashaccid);
		DBTableModel journaldm=SqlExecHelper.doSelect(con,select);
		if(journaldm==null || journaldm.getRowCount()==0){
			return ;
		}
		String cnt=journaldm.getItemValue(0, "cnt");
		if(DecimalHelper.comparaDecimal(cnt, "0")>0){
			throw new Exception("出纳账户已经生成日记账数据，不能修改：科目、币别、账户类型等信息项！");
		}
		//如果可以修改，则重新校验是否可以保存
		onCheckDulp(con, userinfo, dbmodel, row, true);
	}

	@Override
	protected void onDeleteBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String pkid, ParamCommand opc)
			throws Exception {
		// The account id is read from the ParamCommand at index 1 under "pkvalue", not from the
		// pkid argument.
		ParamCommand pc=(ParamCommand)req.commandAt(1);
		String cashaccid=pc.getValue("pkvalue");
		SqlSelect select=new SqlSelect("t_cm_cashacc");
		select.addSelectcolumn("*");
		select.where("cashaccid",cashaccid);
		select.setForupdate(true);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		// An id with no stored account returns without error and without "+OK".
		if(dm==null || dm.getRowCount()==0){
			return;
		}
		//如果已经存在于余额表中就不允许删除。
		select=new SqlSelect("t_cm_balance");
		select.addSelectcolumn("*");
		select.where("cashaccid",cashaccid);
		select.setForupdate(true);
		// Any balance row blocks deletion, even one whose amounts are zero; the matching rows are
		// locked for update.
		DBTableModel balancedm=SqlExecHelper.doSelect(con, select);
		if(balancedm!=null && balancedm.getRowCount()>0){
			throw new Exception("出纳账户已经在余额表中生成记录，不能删除出纳账户！");
		}
		String journalbalance=dm.getItemValue(0, "journalbalance");
		if(DecimalHelper.comparaDecimal(journalbalance, "0")!=0){
			throw new Exception("出纳账户已经生成银行日记账余额，不能删除账户");
		}
		String statebalance=dm.getItemValue(0, "statebalance");
		if(DecimalHelper.comparaDecimal(statebalance, "0")!=0){
			throw new Exception("出纳账户已经生成银行对账单余额，不能删除账户");
		}
		//日记账不为空
		String cnt=getRecordCount(con,"t_cm_journal",cashaccid);
		if(DecimalHelper.comparaDecimal(cnt, "0")>0){
			throw new Exception("出纳账户已经生成日记账数据，不能删除账户");
		}
		//盘点表不为空
		cnt=getRecordCount(con,"t_cm_cashcheck",cashaccid);
		if(DecimalHelper.comparaDecimal(cnt, "0")>0){
			throw new Exception("出纳账户已经生成盘点表数据，不能删除账户");
		}
		//对账单表不为空
		cnt=getRecordCount(con,"t_cm_stats",cashaccid);
		if(DecimalHelper.comparaDecimal(cnt, "0")>0){
			throw new Exception("出纳账户已经生成对账单数据，不能删除账户");
		}
		// "+OK" is added only after every balance and record-count check has passed.
		resp.addCommand(new StringCommand("+OK"));
	}
	
	/**
	 * Returns "0" when the count query gives no row, so callers can compare the result as a
	 * decimal in every case.
	 */
	private String getRecordCount(Connection con,String tablename,String cashaccid) throws  Exception{
		SqlSelect select=new SqlSelect(tablename);
		select.addSelectcolumn("count(*) cnt");
		select.where("cashaccid",cashaccid);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		if(dm==null || dm.getRowCount()==0){
			return "0";
		}
		return dm.getItemValue(0, "cnt");
	}

	/**
	 * 校验出纳账户是否指定了科目，以及对应科目是否存在。
	 */
	private void onCheckAccount(Connection con, DBTableModel dbmodel, int row) throws Exception {
		// A missing accountid fails at once; otherwise the account must exist in t_gl_account,
		// read with a lock, and the error message uses the code and name from the incoming row.
		String accountid=dbmodel.getItemValue(row, "accountid");
		if(accountid==null || accountid.length()==0){
			throw new Exception("出纳账户没有指定科目，无法保存");
		}
		String accountcode=dbmodel.getItemValue(row, "accountcode");
		String accountname=dbmodel.getItemValue(row, "accountname");
		
		SqlSelect select=new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where("accountid",accountid);
		select.setForupdate(true);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		if(dm==null || dm.getRowCount()==0){
			throw new Exception("科目("+accountcode+"-"+accountname+")不存在，请重新指定");
		}
	}

}
