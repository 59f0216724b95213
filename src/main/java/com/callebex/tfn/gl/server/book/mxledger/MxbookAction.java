/*
 * Builds the detail-ledger page list for a period and account-code range. It resolves the start
 * and end codes through BookSerivce, checks the start period, and selects the distinct accounts
 * (and auxiliary values) that have voucher entries in the range. Accounts that have only an
 * opening balance are merged in from the balance model. Each row's ancestor accounts are then
 * appended as extra rows, and the result is sorted by account code and auxiliary columns. The list
 * is returned after "+OK" as a single data command; failures roll back and return -1.
 */
package com.callebex.tfn.gl.server.book.mxledger;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.client.book.BookAccountHelper;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.server.book.BookSerivce;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * 查询明细分类账
 * */
public class MxbookAction extends ServerAction {
	Category logger = Category.getInstance(this.getClass());
	private static final String action_name = "GL:查询明细分类账";
	public MxbookAction() {
		super(action_name);
	}
	
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent svrevent)
			throws Exception {
		DataCommand dc=(DataCommand)req.commandAt(1);
		DBTableModel conddm=dc.getDbmodel();
		DBTableModel auxdm=null;
		// The auxiliary-item model is optional and is read only when the request has a third
		// command. Otherwise auxdm stays null for every helper below.
		if(req.getCommandcount()>=3){
			DataCommand dc1=(DataCommand)req.commandAt(2);
			auxdm=dc1.getDbmodel();
		}
		try{
			String accountsetid=conddm.getItemValue(0, "accountsetid");
			String saccountcode=conddm.getItemValue(0, "saccountcode");
			String eaccountcode=conddm.getItemValue(0, "eaccountcode");
			String saccountid=conddm.getItemValue(0, "saccountid");
			// An empty start or end account id blanks that code before it is resolved, so a code
			// typed without a chosen account is ignored.
			if(saccountid==null||saccountid.length()==0){
				saccountcode="";
			}
			String eaccountid=conddm.getItemValue(0, "eaccountid");
			if(eaccountid==null||eaccountid.length()==0){
				eaccountcode="";
			}
			saccountcode=BookSerivce.getAccountcode(con, saccountcode, "asc", accountsetid);
			eaccountcode=BookSerivce.getAccountcode(con, eaccountcode, "desc", accountsetid);
			String saccyear=conddm.getItemValue(0, "saccyear");
			String saccmonth=conddm.getItemValue(0, "saccmonth");
			// Only the start period is checked for existence here; the end period is used as
			// given.
			BookSerivce.isExistsPeriod(con, accountsetid, saccyear, saccmonth);
			String eaccyear=conddm.getItemValue(0, "eaccyear");
			String eaccmonth=conddm.getItemValue(0, "eaccmonth");
			DBTableModel accountdm=BookSerivce.getAccountDbmodel(con, saccountcode, eaccountcode, accountsetid, "");
			//根据期间和科目的范围，得到流程page
			DBTableModel ruledm=getPageRule(con,accountsetid,saccyear,saccmonth,eaccyear,eaccmonth,saccountcode,eaccountcode,auxdm);
			DBTableModel begindm=BookSerivce.getZZBeginBalanceDbmodel(con, saccountcode, eaccountcode, saccyear, saccmonth, accountsetid,auxdm);
			// The merge runs before ancestor expansion so that accounts with only an opening
			// balance also get their ancestor rows.
			mergeBalanceDbmodel(con,ruledm,begindm,auxdm);
			addAccountRecord(ruledm,auxdm,accountdm);
			DataCommand dc1=new DataCommand();
			dc1.setDbmodel(ruledm);
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc1);
		}catch(Exception e){
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			return -1;
		}
		return 0;
	}
	private DBTableModel getPageRule(Connection con,String accountsetid,String saccyear,String saccmonth,String eaccyear,String eaccmonth,String saccountcode,String eaccountcode,DBTableModel auxdm)throws Exception{
		SqlJoinSelect jselect=new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_voucherentry v1"));
		jselect.addTable(new SqlTable("t_gl_voucher      v2"));
		jselect.addTable(new SqlTable("t_gl_account       c"));
		jselect.addSelectcolumn("distinct v1.accountid");
		jselect.addSelectcolumn("c.accountcode");
		jselect.addSelectcolumn("c.usestatus");
		jselect.addSelectcolumn("c.isleaf");
		jselect.addSelectcolumn("c.direction");
		jselect.addSelectcolumn("c.cashflag");
		jselect.addSelectcolumn("c.busiaccounting");
		jselect.addSelectcolumn("c.accountstage");
		jselect.addSelectcolumn("c.accountname");
		jselect.addSelectcolumn("c.journal");
		jselect.where.addJoincond(new SqlWhereJoincond("v1.voucherid","v2.voucherid"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.accountid"),new SqlWherecolumn("c.accountid"),true));
		jselect.where.addSubcond(new SqlWheresubcond("v2.accountsetid", "=", accountsetid,0));
		// Periods are compared as year*100+month, so month 12 of year Y gives Y*100+12, which is
		// below month 1 of the next year at (Y+1)*100+1.
		jselect.where.addSubcond(new SqlWheresubcond("v2.accyear*100+v2.accmonth", ">=", DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0) ,saccmonth,0),0));
		jselect.where.addSubcond(new SqlWheresubcond("v2.accyear*100+v2.accmonth", "<=", DecimalHelper.add(DecimalHelper.multi(eaccyear, "100", 0) ,eaccmonth,0), 0));
		// An empty resolved code leaves that side of the account range open.
		if(saccountcode!=null&&saccountcode.length()>0){
			jselect.where.addSubcond(new SqlWheresubcond("c.accountcode",">=",saccountcode,1));
		}
		if(eaccountcode!=null&&eaccountcode.length()>0){
			jselect.where.addSubcond(new SqlWheresubcond("c.accountcode","<=",eaccountcode,1));
		}
		BookSerivce.addAuxItemSelect(jselect, auxdm, "v1", false,true);
		DBTableModel dm=SqlExecHelper.doSelect(con, jselect);
		return dm;
	}
	//对需核算的科目，都增加一行
	private void  addAccountRecord(DBTableModel ruledm,DBTableModel auxdb,DBTableModel accdm)throws Exception{
		// Each key names one ancestor account plus the row's auxiliary values. It ensures that one
		// row is appended per combination even when several child rows share it.
		HashMap<String,Integer> accountmap=new HashMap<String,Integer>();//已包括accountid 的checkitem
	    String[] indexcolumns=BookAuxHelper.getIndexColumn(auxdb, "", "");
		String key="key" ;
		String accountcode="";		
		DBTableModel zzaccdb=null;
		// The row count is taken before the loop, so rows appended inside it are never expanded
		// again.
		int rowcount=ruledm.getRowCount();
		for(int row=0;row<rowcount;row++){
			accountcode=ruledm.getItemValue(row, "accountcode");
			zzaccdb=BookAccountHelper.getAccountDbmodel(accdm, accountcode);		
			if(zzaccdb==null||zzaccdb.getRowCount()==0){
				continue;
			}
			for(int k=0;k<zzaccdb.getRowCount();k++){
				key="key";
				accountcode=zzaccdb.getItemValue(k, "accountcode");
				if(indexcolumns!=null){
					for(int i=0;i<indexcolumns.length;i++){
						// Example: index columns {a,b}, ancestor "1001" and row values x and y
						// give "key:1001:x:1001:y". The account code is repeated before each
						// auxiliary value.
						key=key+":"+accountcode+":"+ruledm.getItemValue(row, indexcolumns[i]);
					}
				}else{
					key=key+":"+accountcode;
				}
				if(!accountmap.containsKey(key)){
					int nr=ruledm.getRowCount();
					// The new row nr is bound to source row `row`. Its account columns are then
					// overwritten with the ancestor's, so it keeps the source row's auxiliary
					// values.
					ruledm.appendRow();
					ruledm.bindDbmodel(ruledm, row, nr);
					String[] cols={"accountid","accountcode","accountname", "usestatus", "isleaf", "direction"
							, "cashflag", "busiaccounting", "accountstage"};
					for(int i=0; i<cols.length;i++){
						ruledm.setItemValue(nr, cols[i], zzaccdb.getItemValue(k, cols[i]));
					}
					accountmap.put(key,nr);
				}
			}
		 }
	   accountmap.clear();
	   String sort="accountcode:asc";
	   if(auxdb!=null&&auxdb.getRowCount()>0){
		   for(int r=0;r<auxdb.getRowCount();r++){
			  // The sort string has the form "accountcode:asc:<idcolumn>:asc..." with one pair per
			  // auxiliary row. It replaces the accountid ordering set during the merge.
			  sort=sort+":"+auxdb.getItemValue(r, "idcolumn")+":asc";
		   }
	   }
	   ruledm.sort(sort);
	}
	//获取科目的父科目Dbmodel
	public DBTableModel getAccountDbmodel(DBTableModel accdb,String accountcode){
		DBTableModel zzaccdm=accdb.copyStruct();
		String[] accidx={"accountcode"};
		// The index on accountcode is rebuilt on accdb at every call.
		accdb.createIndex(accidx);
		String[] idx=new String[1];
		int[] frs=null;
		String zzaccountcode="";
		String[] accsplit=accountcode.split("\\.");
		for(int i=0;i<accsplit.length-1;i++){
			if(zzaccountcode==null||zzaccountcode.length()==0){
				zzaccountcode=accsplit[i];
			}else{
				zzaccountcode=zzaccountcode+"."+accsplit[i];
			}
			idx[0]=zzaccountcode;
		    frs=accdb.searchByindex(idx);
		    // Ancestor codes not present in accdb are skipped, without stopping the walk up the
		    // remaining levels.
		    if(frs==null||frs.length==0){
				continue;
			}
		    int fr=frs[0];
			if(fr>=0){
				int nr=zzaccdm.getRowCount();
				zzaccdm.appendRow();
				zzaccdm.bindDbmodel(accdb, fr, nr);
			}
		}
		return zzaccdm;
	}
	public DBTableModel mergeBalanceDbmodel(Connection con,DBTableModel balancedm,DBTableModel begindm,DBTableModel auxdm)throws Exception{
		// Rows are keyed by accountid plus the auxiliary columns. Any begin-balance key absent
		// from the page rows becomes a new row, which ensures that accounts with opening balances
		// but no entries still appear.
		String[] index=BookAuxHelper.getIndexColumn(auxdm,"accountid", "");
		balancedm.createIndex(index);
		begindm.createIndex(index);
		String[] auxcols=BookAuxHelper.getIndexColumn(auxdm, "", "");
		String[] auxnames=BookAuxHelper.getAuxnameColumn(auxdm);
	    String[] auxcodes=BookAuxHelper.getAuxcodeColumn(auxdm);
		String[] searchcolum=new String[index.length];
		int[] frs=null;
		String[] cols={"accountid","direction","accountcode","accountname", "usestatus", "isleaf","accountstage" };//要显示的列
		for(String key :begindm.getIndexmap().keySet()){
			if(balancedm.getIndexmap().containsKey(key)){//已有记录
				continue;
			}
			int nr=balancedm.getRowCount();
			balancedm.appendRow();
			// When several begin rows share a key, only the first supplies the copied values.
			int beginrow=(Integer)((ArrayList)begindm.getIndexmap().get(key)).get(0);
			for(int i=0;i<cols.length;i++){
				balancedm.setItemValue(nr, cols[i], begindm.getItemValue(beginrow, cols[i]));
			}
			//核算项目
			if(auxcols!=null&&auxcols.length>0){
				for(int i=0;i<auxcols.length;i++){
					balancedm.setItemValue(nr, auxcols[i], begindm.getItemValue(beginrow, auxcols[i]));
					balancedm.setItemValue(nr, auxnames[i], begindm.getItemValue(beginrow, auxnames[i]));
					balancedm.setItemValue(nr, auxcodes[i], begindm.getItemValue(beginrow, auxcodes[i]));
				}
			}
		}
		// The sort uses the same columns as the index, for example "accountid:asc:<col>:asc".
		String[] sorts=BookAuxHelper.getIndexColumn(auxdm,"accountid", "");
		String sort="";
		for(int i=0;i<sorts.length;i++){
			if(sort==null||sort.length()==0){
				sort=sorts[i]+":asc";
			}else{
				sort=sort+":"+sorts[i]+":asc";
			}
		}
		balancedm.sort(sort);
		return balancedm;
	}
}
