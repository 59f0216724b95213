/*
 * Saves account opening balances sent by a client as a table model, inside one transaction on the
 * given connection. Each row is first checked against its account record. Rows that fail are
 * either removed or abort the whole request, depending on the accounting flag. Rows that pass have
 * their profit/loss, save status, duplicate balance record, unit and period sums resolved. The
 * save then runs, and the client gets a status, the save result and any collected messages.
 * Account and account-type lookups share one map, so each is queried at most once per request.
 */
package com.callebex.tfn.gl.server.accountbalance.save;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.accountbalance.helper.ProfitlossHelper;
import com.callebex.tfn.gl.server.accountbalance.proc.SaveBalanceService;
import com.callebex.tfnserver.common.AccountsetCheckService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

public class SaveBeginBalanceAction extends ServerAction{
	private static final String action_name = "GL.保存科目期初余额";
	
	public SaveBeginBalanceAction(){
		super(action_name);
	}
	/**
	 * Expects command 1 to carry the rows and command 2 the accounting flag. Returns 0 after
	 * commit, or -1 after rollback with a "-Error:" reply.
	 */
	public int process( Connection con, TUserinfo userinfo,
		ClientRequest req, ServerResponse resp, String tablename, ServerEvent svrevent)
		throws Exception{
		Category logger = Category.getInstance(getClass());
		try{
			DataCommand dc = (DataCommand)req.commandAt( 1);
			DBTableModel dm = dc.getDbmodel();
			String accounting = ((StringCommand)req.commandAt( 2)).getString();//核算标志
			
			String accountsetid = userinfo.getAccountsetid();
			//检查当前期 账套 GL模块帐结否
			AccountsetCheckService.onGLCheckout( con, accountsetid);
			
			// Period columns that are filled from their "ytd"-prefixed counterparts, e.g. debit
			// from ytddebit and creditqty from ytdcreditqty.
			String[] sumcols = new String[]{ "debit", "credit", "fmdebit", "fmcredit", "debitqty", "creditqty"};
			// Caches lookup results for the request, keyed by accountid for account rows and by
			// "accountid:accounttypeid" for account-type rows.
			HashMap<String, DBTableModel> accmap = new HashMap<String, DBTableModel>();
			// Collects messages for rows that are skipped; in accounting mode the first failure's
			// message becomes the exception text.
			StringBuffer buffer = new StringBuffer();
			ProfitlossHelper ph = new ProfitlossHelper( con, accountsetid);
			String accountid = null;
			for(int k = 0; k < dm.getRowCount(); k ++){
				// A failing row aborts everything when the flag is "1"; otherwise it is dropped
				// and k is decremented so the row that shifted into index k is not skipped.
				if( onCheckAccountinfo( con, dm, k, accmap, buffer, accounting) != 0){ 
					if( accounting.equals( "1"))
						throw new Exception( buffer.toString());
					else {
						dm.removeRow( k);
						k --;
					}
				}
				else {
					accountid = dm.getItemValue( k, "accountid");
					// After a successful check the account is already cached, so in practice this
					// takes the branch only when the account's usestatus is "1"; other rows are
					// dropped with a message.
					if( accmap.get( accountid) == null 
						|| accmap.get( accountid).getItemValue( 0, "usestatus").equals( "1")
						){
						//要检查损益情况
						onCheckProfitloss( con, dm, k, accmap, ph);
						//处理DB STATUS
						onCheckRecordTrunkDBStatus( con, dm, k, accounting);
						//处理核算项目
						onCheckAccountingUnique( con, dm, k);
						//修改uom
						String uomid = SaveBalanceService.getUomid( con, dm, k);
						dm.setItemValue( k, "uomid", uomid);
						// Writes each ytd value into both the record thunk's db value and the item
						// value of the matching period column.
						for(int i = 0; i < sumcols.length; i ++){
							dm.getRecordThunk( k).setdbValueAt(
								dm.getColumnindex( sumcols[i]), dm.getRecordThunk( k).getdbValueAt(
								dm.getColumnindex( "ytd" +  sumcols[i])));
							dm.setItemValue( k, sumcols[i], dm.getItemValue( k, "ytd" +  sumcols[i]) );
						}
					}
					else {
						buffer.append( "科目:").append( dm.getItemValue( k, "accountcode")).append( "已经禁用，跳过不保存");
						dm.removeRow( k);
						k --;
					}
				}
			}
			accmap.clear();
			
			// Saves into t_gl_accountbalance using t_gl_accountbalance_v as the second table name;
			// the result, with the model, is then handed to onRemoveFalitBalance.
			ResultCommand rc = SqlExecHelper.doSave( con, dm, "t_gl_accountbalance", "t_gl_accountbalance_v");
			SaveBalanceService.onRemoveFalitBalance( con, dm, rc);
			
			resp.addCommand( new StringCommand( "+OK"));
			resp.addCommand( rc);
			// The third reply carries any skip messages, which may be empty.
			resp.addCommand( new StringCommand( buffer.toString()));
			con.commit();
		}
		catch(Exception e){
			// Any failure, including check exceptions, undoes all row saves of this request.
			con.rollback();
			logger.error( "error", e);
			resp.addCommand( new StringCommand( "-Error:" + e.getMessage()));
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Deleted rows keep their status. In non-accounting mode, non-leaf rows and rows flagged
	 * accounting are marked SAVED and get no seqid or direction change.
	 */
	private void onCheckRecordTrunkDBStatus( Connection con, DBTableModel dm, int row, String accountingflag) throws Exception{
		if( dm.getdbStatus( row) == DBTableModel.STATUS_DELETED)
			return;
		
		if( !accountingflag.equals( "1")){//非核算
			String isleaf = dm.getItemValue( row, "isleaf");
			String accounting = dm.getItemValue( row, "accounting");
			if( !isleaf.equals( "1") || accounting.equals( "1")){
				dm.setdbStatus( row, DBTableModel.STATUS_SAVED);
				return;
			}
		}
		// An existing balance sequence makes the row an update, otherwise an insert;
		// onCheckAccountingUnique may still turn an insert into an update.
		String seqid = SaveBalanceService.getBalanceSeq( con, dm, row);
		if( seqid == null || seqid.length() == 0)
			dm.setdbStatus( row, DBTableModel.STATUS_NEW);
		else dm.setdbStatus( row, DBTableModel.STATUS_MODIFIED);
		
		String dc = dm.getItemValue( row, "direction");
		// Normalises direction to "1" when it is "借" or "1" and to "2" for anything else, e.g. "贷"
		// becomes "2".
		if( !dc.equals( "借") && !dc.equals( "1"))
			dm.setItemValue( row, "direction", "2");
		else dm.setItemValue( row, "direction", "1");
		dm.setItemValue( row, "seqid", seqid);
	}
	
	//新增行若已有相同核算项目的余额记录，则改为更新
	private void onCheckAccountingUnique( Connection con, DBTableModel dm, int row) throws Exception{
		// Only rows still marked NEW are looked up; MODIFIED rows already carry their seqid.
		if( dm.getdbStatus( row) != DBTableModel.STATUS_NEW)
			return;
		String accountsetid = dm.getItemValue( row, "accountsetid");
		String[] cols = new String[]{
				"accyear", "accmonth", "accountid", "fmid", 
				"deptid", "companyid", "employeeid", "projectid", 
				"goodsid",  "ext1id",  "ext2id", "ext3id", 
				"ext4id", "ext5id", "ext6id" };
		SqlSelect select = new SqlSelect( "t_gl_accountbalance");
		select.addSelectcolumn( "seqid");
		String value = "";
		for(int i = 0; i < cols.length; i ++){
			value = dm.getItemValue( row, cols[i]);
			// Empty dimension values compare as "0" against nvl(col,0), so an empty deptid matches
			// a stored null or 0.
			if( value == null || value.length() == 0)
				value = "0";
			select.where.addSubcond( new SqlWheresubcond( "nvl(" + cols[ i] +",0)", "=", value, 0));
		}
		select.where.addSubcond( new SqlWheresubcond( "accountsetid", "=", accountsetid, 0));
		// Locks the matched balance row until commit so the row found here stays the one that is
		// updated.
		select.setForupdate( true);
		
		DBTableModel dbmodel = SqlExecHelper.doSelect( con, select);
		if( dbmodel != null && dbmodel.getRowCount() > 0){//更新
			dm.setItemValue( row, "seqid", dbmodel.getItemValue( 0, "seqid"));
			dm.setdbStatus( row, DBTableModel.STATUS_MODIFIED);
		}//否则还是做新增
	}
	
	/**
	 * Returns -1 after appending a reason to buffer, or 0 when the row may be saved; it can also
	 * clear the row's quantity fields.
	 */
	private int onCheckAccountinfo( Connection con, DBTableModel dm, int row, HashMap<String, DBTableModel> accmap, StringBuffer buffer, String accounting) throws Exception{
		String accountid = dm.getItemValue( row, "accountid");
		if( accountid == null || accountid.length() == 0){
			buffer.append( "科目ID：" + accountid + "不存在，无法保存！\n");
			return -1;
		}
		
		DBTableModel accdm = null;
		if( accmap.containsKey( accountid))
			accdm = accmap.get( accountid);
		else {
			SqlSelect select = new SqlSelect( "t_gl_account");
			select.addSelectcolumn( "*");
			select.where( "accountid", accountid);
			select.setForupdate( true);
			accdm = SqlExecHelper.doSelect( con, select);
			// Empty results are cached too, so a missing account is reported for every row that
			// uses it without querying again.
			accmap.put( accountid, accdm);
		}
		if( accdm == null || accdm.getRowCount() == 0){
			buffer.append( "科目ID：" + accountid + "不存在，无法保存！\n");
			return -1;    //科目不存在
		}
		
		String accountcode = accdm.getItemValue( 0, "accountcode");
		String accountname = accdm.getItemValue( 0, "accountname");
		String info = accountcode + "[" + accountname + "]";
		
		//检查级次
		String accisleaf = accdm.getItemValue( 0, "isleaf");
		// Only leaf accounts accept balances; a non-leaf account means its level changed after the
		// row was prepared.
		if( !"1".equals( accisleaf)){
			buffer.append( "科目" + info + " 级次已经调整，无法保存！\n");
			return -1;
		}
			
		// auxcols and infocols are parallel twelve-entry arrays, with busiaccounting last.
		String[] auxcols = new String[]{ "deptaccounting", "companyaccounting", "goodsaccounting", "manaccounting","projectaccounting",
			"ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag", "ext6flag", "busiaccounting"};
		String[] infocols = new String[]{ "部门", "单位", "货品", "人员", "项目", "扩展1", "扩展2", "扩展3", "扩展4","扩展5", "扩展6", "业务往来"};
		if( accounting.equals( "1")){//核算
			//检查业务往来核算
			String busiaccounting = accdm.getItemValue( 0, "busiaccounting");
			if( busiaccounting.equals( "1")){
				buffer.append( "科目" + info + "调整属性业务往来核算，无法保存！");
				return -1;
			}
			// auxids matches only the first eleven auxcols entries, which is why the loop below
			// stops one short and busiaccounting is checked on its own above.
			String[] auxids = new String[]{ "deptid", "companyid","goodsid", "employeeid", "projectid","ext1id","ext2id",
				"ext3id","ext4id","ext5id","ext6id"};
			String accaux = null;
			String auxid = null;
			for(int i = 0; i < auxcols.length - 1; i ++){
				accaux = accdm.getItemValue( 0, auxcols[ i]);
				auxid = dm.getItemValue( row, auxids[ i]);
				// An enabled dimension needs an id on the row, and a disabled one must have none;
				// e.g. deptaccounting "0" with a deptid set fails.
				if( accaux.equals( "1")){
					if( auxid == null || auxid.length() == 0){
						buffer.append( "科目" + info + "调整属性 " + infocols[ i] + "核算，无法保存！");
						return -1;
					}
				}
				else if( auxid != null && auxid.length() > 0){
					buffer.append( "科目" + info + "调整属性 " + infocols[ i] + "核算，无法保存！");
					return -1;
				}
			}
		}
		else {//非核算
			String accaux = null;
			String oriaux = null;
			// In non-accounting mode the row carries its own copy of each flag, and a mismatch
			// with the current account means the account was changed, e.g. row "0" against account
			// "1" fails.
			for(int i = 0; i < auxcols.length; i ++){
				oriaux = dm.getItemValue( row, auxcols[ i]);
				if( oriaux == null || oriaux.length() == 0)
					oriaux = "0";
				
				accaux = accdm.getItemValue( 0, auxcols[ i]);
				if( accaux == null || accaux.length() == 0)
					accaux = "0";
				if( !oriaux.equals( accaux)){
					buffer.append( "科目" + info + "调整属性 " + infocols[ i] + "核算，无法保存！");
					return -1;
				}
			}
		}
		
		//检查数量核算
		String oriaux = dm.getItemValue( row, "NUMBERACCOUNTING");
		if( oriaux == null || oriaux.length() == 0)
			oriaux = "0";
		String accaux = accdm.getItemValue( 0, "NUMBERACCOUNTING");
		if( accaux == null || accaux.length() == 0)
			accaux = "0";
		// Without quantity accounting the quantity fields are blanked so no stale quantities are
		// saved.
		if( accaux.equals( "0")){//清除数量核算字段
			dm.setItemValue( row, "beginqty", "");
			dm.setItemValue( row, "endqty", "");
			dm.setItemValue( row, "ytdcreditqty", "");
			dm.setItemValue( row, "ytddebitqty", "");
		}else {
			boolean hasqty = true;
			String beginqty = dm.getItemValue( row, "beginqty");
			String beginbalance = dm.getItemValue( row, "beginbalance");
			// Each non-empty amount needs its matching quantity, e.g. beginbalance set with
			// beginqty empty fails.
			if( !beginbalance.equals( "") && (beginqty == null || beginqty.equals( "")) ){
				buffer.append( "科目已经调整属性为数量核算，年初数量必填！");
				return -1;
			}
			String endqty = dm.getItemValue( row, "endqty");
			String endbalance = dm.getItemValue( row, "endbalance");
			if( !endbalance.equals( "") && (endqty == null || endqty.equals( "")) ){
				buffer.append( "科目已经调整属性为数量核算，期初数量必填！");
				return -1;
			}
			String ytdcreditqty = dm.getItemValue( row, "ytdcreditqty");
			String ytdcredit = dm.getItemValue( row, "ytdcredit");
			if( !ytdcredit.equals( "") && (ytdcreditqty == null || ytdcreditqty.equals( "")) ){
				buffer.append( "科目已经调整属性为数量核算，累计数量贷必填！");
				return -1;
			}
			String ytddebitqty = dm.getItemValue( row, "ytddebitqty");
			String ytddebit = dm.getItemValue( row, "ytddebit");
			if( !ytddebit.equals( "") && (ytddebitqty == null || ytddebitqty.equals( "")) ){
				buffer.append( "科目已经调整属性为数量核算，累计数量借必填！");
				return -1;
			}
			
			if( !hasqty){
				buffer.append( "科目已经调整属性为数量核算，数量必填！");
				return -1;
			}
		}
		return 0;
	}
	//检查损益结转
	private void onCheckProfitloss( Connection con, DBTableModel dbmodel, int row, HashMap<String, DBTableModel> accmap,
			ProfitlossHelper ph) throws Exception{
		// Returns quietly when the account or its type cannot be found, so those rows are saved
		// without a profit/loss adjustment.
		String accountid = dbmodel.getItemValue( row, "accountid");
		if( !accmap.containsKey( accountid))
			return;
		DBTableModel accdm = accmap.get( accountid); 
		if( accdm == null || accdm.getRowCount() == 0)
			return;
		//调整损益
		String accounttypeid = accdm.getItemValue( 0, "accounttypeid");
		if( accounttypeid == null || accounttypeid.length() == 0)
			return;
		// The colon keeps type entries apart from plain accountid entries in the shared map.
		String key = accountid + ":" + accounttypeid;
		DBTableModel acctypedm = null;
		if( accmap.containsKey( key))
			acctypedm = accmap.get( key);
		else {
			SqlSelect select = new SqlSelect( "t_gl_accounttype");
			select.addSelectcolumn( "*");
			select.where( "accounttypeid", accounttypeid);
			acctypedm = SqlExecHelper.doSelect( con, select);
			accmap.put( key, acctypedm);
		}
		if( acctypedm == null || acctypedm.getRowCount() == 0)
			return;
		
		String accountcode = accdm.getItemValue( 0, "accountcode");
		String accountname = accdm.getItemValue( 0, "accountname");
		
		String typeflag = acctypedm.getItemValue( 0, "typeflag");
		try{
			// Applies the type's typeflag twice, first to the local ytd profit/loss columns and
			// then to the fm ones.
			ph.onCheckProfitloss( typeflag, dbmodel, row, "ytdprofitloss", "ytddebit", "ytdcredit");
			ph.onCheckProfitloss( typeflag, dbmodel, row, "ytdfmprofitloss", "ytdfmdebit", "ytdfmcredit");
		}
		catch( Exception e ){
			// Rethrows with the account code and name prefixed, which aborts the whole request
			// through process's catch.
			throw new Exception( "科目" + accountcode + "[" + accountname + "]" +  e.getMessage());
		}
		
	}
}
