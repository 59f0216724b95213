/*
 * A server action for a daily account report query. It reads a condition row and an optional
 * auxiliary-item model from the request and returns one balance row per account, foreign currency
 * and auxiliary key. process resolves the account-code range and the start period, then runs the
 * steps in a fixed order: getAccbeginDbmodel builds opening figures; getSumDbmodel sums vouchers
 * inside the query dates; getLedgerdbmodel folds those sums into one row per key;
 * mergeBalanceDbmodel adds opening-only keys, fills begin and end columns, and sorts. Rows whose
 * ispost is not "1" are kept apart in "ur"-prefixed columns throughout. The reply is "+OK"
 * followed by the account structure and the result table, or a single "-Error:" string after a
 * rollback.
 */
package com.callebex.tfn.gl.server.book.accountledger;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.server.book.BookSerivce;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanUtil;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.PeriodService;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

public  class AccbookAction  extends ServerAction{
	Category logger=Category.getInstance(AccbookAction.class);
	/**
	 * Passed to the ServerAction constructor as this action's name.
	 */
	final static private String action_name="GL:查询科目日报表";
	public AccbookAction() {
		super(action_name);
	}
	/**
	 * Returns 0 after adding three commands to resp, or -1 after adding one error command; every
	 * exception inside the try is caught here rather than thrown to the caller.
	 */
	public int process(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String tablename,
			ServerEvent srvent) throws Exception {
		// The condition model is read from command 1 and only its row 0 is used; command 0 is not
		// read by this method.
		DataCommand dc=(DataCommand)req.commandAt(1);
		DBTableModel  conddm=dc.getDbmodel();
		DBTableModel auxdm=null;
		// The auxiliary-item model is optional; with fewer than three commands it stays null and
		// null is passed to every helper below.
		if(req.getCommandcount()>=3){
			DataCommand dc1=(DataCommand)req.commandAt(2);
			auxdm=dc1.getDbmodel();
		}
		try{
			String accountsetid=conddm.getItemValue(0,"accountsetid");         // 账套Id
			String saccountcode=conddm.getItemValue(0,"saccountcode");         // 起始科目
			String eaccountcode=conddm.getItemValue(0,"eaccountcode");         // 结束科目
			String saccountid=conddm.getItemValue(0,"saccountid");         // 起始科目
			// A start code is kept only when its account id is also filled; otherwise the code is
			// blanked before it is resolved by BookSerivce.getAccountcode.
			if(saccountid==null || saccountid.length()==0){
				saccountcode="";
			}
			String eaccountid=conddm.getItemValue(0,"eaccountid");         // 结束科目
			if(eaccountid==null || eaccountid.length()==0){
				eaccountcode="";
			}
			// The start bound is resolved with "asc" and the end bound with "desc", and the
			// resolved codes drive the range filters in every later query.
			saccountcode=BookSerivce.getAccountcode(con, saccountcode, "asc",accountsetid);
			eaccountcode=BookSerivce.getAccountcode(con, eaccountcode, "desc",accountsetid);
			// Only the first ten characters are kept, dropping any time part; a null or shorter
			// value throws, which the catch turns into an "-Error:" reply.
			String scredate=conddm.getItemValue(0,"scredate").substring(0,10);       // 开始记账日期
			String ecredate=conddm.getItemValue(0,"ecredate").substring(0,10);       // 结束记账日期
			
			// Element 0 is the accounting year, 1 the month and 2 the first day of that period,
			// all derived from the query start date.
			String [] infos=AccountJournalService.getStartPeriod(con, scredate, accountsetid);
			String saccyear=infos[0];	// 起始会计期间
			String saccmonth=infos[1];
			String bcredate=infos[2];	// 月初日期
			// 检查所选期间在账簿中是否存在
			BookSerivce.isExistsPeriod(con, accountsetid, saccyear, saccmonth);
			// 取得科目的结构
			DBTableModel accountdm=BookSerivce.getAccountDbmodel(con,saccountcode,eaccountcode,accountsetid,"");	// 科目结构	
			// 取得期初余额表
			DBTableModel begindm=getAccbeginDbmodel(con,saccountcode,eaccountcode,saccyear,saccmonth,bcredate,scredate,accountsetid,auxdm);								
			// 取得查询区间余额表
			DBTableModel	sumdm=getSumDbmodel(con,saccountcode,eaccountcode,scredate,ecredate,accountsetid,auxdm);	// 查询区间 余额表											
			// getLedgerdbmodel must run before mergeBalanceDbmodel, because the merge adds
			// opening-only rows to and computes balances on the folded table.
			DBTableModel	ledgerdm=getLedgerdbmodel(con,sumdm,auxdm,accountsetid);		// 期间内 总帐数据	
			ledgerdm=mergeBalanceDbmodel(con,ledgerdm,begindm,auxdm,accountsetid);	// 结果余额表						
			DataCommand dc1=new DataCommand();
			dc1.setDbmodel(accountdm);
			DataCommand dc2=new DataCommand();
			dc2.setDbmodel(ledgerdm);
		
			// The commit is reached only after all queries and merges succeed, so no reply command
			// has been added before the work completes.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc1);
			resp.addCommand(dc2);
			
			return 0;
		}catch( Exception e){
			// On failure the transaction is rolled back and the message is sent back; a null
			// message gives "-Error:null".
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
		}
		return -1;
	}
	/**
	 * 期初余额表
	 * @param con
	 * @param saccountcode
	 * @param eaccountcode
	 * @param saccyear	   开始会计期间
	 * @param saccmonth    起始会计月份
	 * @param bcredate     起始会计期间月初
	 * @param scredate     查询起始日期
	 * @param accountsetid
	 * @return
	 * @throws Exception
	 */
	private DBTableModel getAccbeginDbmodel(Connection con,String saccountcode,
			String eaccountcode,String saccyear,String saccmonth,String bcredate,
			String scredate,String accountsetid,DBTableModel auxdm) throws Exception{
		// 判断 期初期间是否结账
		TAccyearmonthInfo yearmonth=TAccountLoanUtil.getStartPeriod(con, saccyear, saccmonth,accountsetid);
		// These hold the opening period from TAccountLoanUtil and are replaced below when the
		// query period itself is closed.
		String taccyear=yearmonth.getAccyear();						// 取期初期间
		String taccmonth=yearmonth.getAccmonth();
		// A closed query period already holds its own opening balance in t_gl_accountbalance, and
		// vouchers are replayed from its first day. An open one falls back to the opening period
		// from getStartPeriod. bcredate is then moved to that period's first day, so vouchers are
		// replayed from there.
		boolean isCheckout=PeriodService.onCheckOut(con, saccyear, saccmonth, accountsetid);	// 判断 查询期间 是否结账
		if (isCheckout){											// 查询开始期间结账
			taccyear=saccyear;
			taccmonth=saccmonth;
		}else{														//查询开始期间没有结账
			bcredate=AccountJournalService.getStartdate(con, taccyear, taccmonth, accountsetid);	// 查询开始期间的月初 重新 赋值
		}
		// First query: stored opening balances for the chosen period, summed per account,
		// currency, unit and auxiliary key. The movement columns are selected as 0 so the voucher
		// sums below have columns to add into.
		SqlJoinSelect	jselect=new SqlJoinSelect();
		
		jselect.addTable(new SqlTable("t_gl_accountbalance a"));
		jselect.addTable(new SqlTable("t_gl_account        b"));
		jselect.addTable(new SqlTable("t_busi_units_dtl    c1"));
		jselect.addTable(new SqlTable("t_busi_units_dtl    c2"));

		jselect.addSelectcolumn("sum(nvl(a.beginbalance,0)) beginbalance");
		jselect.addSelectcolumn("sum(nvl(a.fmbeginbalance,0)) fmbeginbalance");
		jselect.addSelectcolumn("sum(nvl(a.beginqty,0)) beginqty");
		jselect.addSelectcolumn("0 debit");
		jselect.addSelectcolumn("0 credit");
		jselect.addSelectcolumn("0 fmdebit");
		jselect.addSelectcolumn("0 fmcredit");
		jselect.addSelectcolumn("0 urdebit");
		jselect.addSelectcolumn("0 urcredit");
		jselect.addSelectcolumn("0 urfmdebit");
		jselect.addSelectcolumn("0 urfmcredit");
		jselect.addSelectcolumn("0 debitqty");
		jselect.addSelectcolumn("0 creditqty");		
		jselect.addSelectcolumn("0 urdebitqty");
		jselect.addSelectcolumn("0 urcreditqty");		
		jselect.addSelectcolumn("a.accountsetid");
		jselect.addSelectcolumn("a.accountid");
		jselect.addSelectcolumn("a.direction");
		jselect.addSelectcolumn("a.fmid");
		jselect.addSelectcolumn("b.accountcode");
		jselect.addSelectcolumn("b.accountname");
		jselect.addSelectcolumn("b.usestatus");
		jselect.addSelectcolumn("b.isleaf");
		jselect.addSelectcolumn("b.accountstage");
		jselect.addSelectcolumn("c1.unit useunit");
		jselect.addSelectcolumn("c1.converrate");
		jselect.addSelectcolumn("c2.unit baseunit");
		// Account, use-unit (c1, via b.unitid) and base-unit (c2, via a.uomid) details are joined
		// onto each balance row.
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"),true));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.unitid"),new SqlWherecolumn("c1.unitid"),true));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.uomid"),new SqlWherecolumn("c2.unitid"),true));
		
		// Filters on taccyear and taccmonth, which may differ from the query start period when
		// that period is open.
		jselect.where("a.accountsetid", accountsetid);			// 账套ID
		jselect.where("a.accyear",taccyear);					// 开始会计期间
		jselect.where("a.accmonth", taccmonth );				// 开始会计月份
		// Each code bound is applied only when it resolved to a non-empty value, so an empty bound
		// leaves that side of the range open.
		if (saccountcode!=null && saccountcode.length()>0){
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", ">=", saccountcode,1));									
		}
		if(eaccountcode!=null && eaccountcode.length()>0){
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", "<=", eaccountcode,1));		
		}
		
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountsetid"));	   
		jselect.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountname"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.direction"));
		jselect.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.usestatus"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.isleaf"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountstage"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c1.unit"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c1.converrate"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c2.unit"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.accountid"));
		jselect.ordercolumns.add(new SqlOrdercolumn("a.fmid"));
		
		// Extends the select with columns from auxdm on alias "a"; with a null auxdm the result
		// depends on BookSerivce.
		BookSerivce.addAuxItemSelect(jselect, auxdm, "a", true, true);
		DBTableModel dm=SqlExecHelper.doSelect(con, jselect);
		
		
		/**
		 * 对期初期间月初至查询开始日期的凭证重新计算生成期初金额
		 */
		String [] index=BookAuxHelper.getIndexColumn(auxdm, "accountid,fmid", "");
		// The index is needed by searchByindex, which locates the stored-balance row for each
		// voucher sum.
		dm.createIndex(index);
		
		// Second query: voucher movement from bcredate inclusive up to scredate exclusive, i.e.
		// entries after the opening point but before the report starts, grouped separately for
		// posted and unposted vouchers.
		SqlJoinSelect	jsel = new SqlJoinSelect();								
		jsel.addTable(new SqlTable("t_gl_voucherentry v1"));  		      // 分录表
		jsel.addTable(new SqlTable("t_gl_voucher	  v2"));              // 凭证表
		jsel.addTable(new SqlTable("t_gl_account       b"));
		jsel.addTable(new SqlTable("t_busi_units_dtl   c"));
		
		jsel.addSelectcolumn("sum(nvl(v1.debit,0)) debit");
		jsel.addSelectcolumn("sum(nvl(v1.credit,0)) credit");
		jsel.addSelectcolumn("sum(nvl(v1.fmdebit,0)) fmdebit");												// 外币借方
		jsel.addSelectcolumn("sum(nvl(v1.fmcredit,0)) fmcredit");
		jsel.addSelectcolumn("sum(nvl(v1.debitqty,0)) debitqty");
		jsel.addSelectcolumn("sum(nvl(v1.creditqty,0)) creditqty");										// 贷方数量
		
		jsel.addSelectcolumn("v1.accountid");
		jsel.addSelectcolumn("v1.fmid");
		jsel.addSelectcolumn("v2.ispost");											// 是否记账凭证
		jsel.addSelectcolumn("b.direction");
		jsel.addSelectcolumn("b.accountcode");
		jsel.addSelectcolumn("b.accountname");
		jsel.addSelectcolumn("c.converrate");
		
		jsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.voucherid"),new SqlWherecolumn("v2.voucherid")));
		jsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.accountid"),new SqlWherecolumn("b.accountid"),true));
		jsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.unitid"),new SqlWherecolumn("c.unitid"),true));

		jsel.where("v2.accountsetid",accountsetid);                                                            								// 账套ID  
		// The lower bound is the first day of whichever period was chosen above, so with an open
		// query period the replay covers every day from the opening period onward.
		jsel.where.addSubcond(new SqlWheresubcond("v2.credate",">=",bcredate,2));			// 凭证区间
		jsel.where.addSubcond(new SqlWheresubcond("v2.credate","<",scredate,2));			// 凭证区间
		if(saccountcode!=null && saccountcode.length()>0){
			jsel.where.addSubcond(new SqlWheresubcond("b.accountcode",">=",saccountcode,1));				
		}
		if(eaccountcode!=null && eaccountcode.length()>0){
			jsel.where.addSubcond(new SqlWheresubcond("b.accountcode","<=",eaccountcode,1));				
		}
		
		jsel.groupcolumns.add(new SqlGroupcolumn("v1.accountid"));
		jsel.groupcolumns.add(new SqlGroupcolumn("v1.fmid"));
		jsel.groupcolumns.add(new SqlGroupcolumn("v2.ispost"));
		jsel.groupcolumns.add(new SqlGroupcolumn("b.direction"));
		jsel.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
		jsel.groupcolumns.add(new SqlGroupcolumn("b.accountname"));	
		jsel.groupcolumns.add(new SqlGroupcolumn("c.converrate"));	
		
		BookSerivce.addAuxItemSelect(jsel, auxdm, "v1", true, true);
		DBTableModel sumdm=SqlExecHelper.doSelect(con, jsel);
		
	
		// Reused buffer holding the current row's key values for searchByindex.
		String [] cols=new String [index.length];
		int [] frs=null;
		
		// Money columns are added at scale 2; quantity columns use the scale read below.
		String [] summoneycols={"debit","credit","fmdebit","fmcredit"};
		String [] sumqtycols={"debitqty","creditqty"};	
		String [] itemcols={"accountid","direction","fmid","accountcode","accountname","converrate"};
		
		// The quantity scale comes from a system parameter and falls back to 4 when it is missing
		// or empty; a non-numeric value makes parseInt throw.
		String p=SysparamHelper.getQtyScale(con, accountsetid);
		if(p==null || p.length()==0){
			p="4";
		}
		int scale=Integer.parseInt(p);
		/**
		 * 对 生成的结果汇总表进行检索 
		 */
		HashMap<String,Integer> maps=new HashMap<String,Integer> ();
		String key="";
		String ispost="";

		for(int r=0;r<sumdm.getRowCount();r++){
			// The key joins "key" and each index value with colons; for accountid 1001 and an
			// empty fmid it is "key:1001:".
			key="key";
			ispost=sumdm.getItemValue(r, "ispost");
			for(int k=0;k<cols.length;k++){				
				cols[k]=sumdm.getItemValue(r, index[k]);
				key=key+":"+sumdm.getItemValue(r, index[k]);
			}
			if(maps.containsKey(key)){
				int nr=maps.get(key);
				// Only ispost "1" adds into the plain columns; any other value, including empty,
				// adds into the "ur" columns.
				if(ispost.equals("1")){
					for(int i=0;i<summoneycols.length;i++){
						dm.setItemValue(nr,summoneycols[i],DecimalHelper.add(dm.getItemValue(nr,summoneycols[i]),
								sumdm.getItemValue(r,summoneycols[i]),2));
					}
					for(int i=0;i<sumqtycols.length;i++){
						dm.setItemValue(nr,sumqtycols[i],DecimalHelper.add(dm.getItemValue(nr,sumqtycols[i]),
								sumdm.getItemValue(r,sumqtycols[i]),scale));
					}
				}else{
					for(int i=0;i<summoneycols.length;i++){
						dm.setItemValue(nr,"ur"+summoneycols[i],DecimalHelper.add(dm.getItemValue(nr,"ur"+summoneycols[i]),
								sumdm.getItemValue(r,summoneycols[i]),2));
					}
					for(int i=0;i<sumqtycols.length;i++){
						dm.setItemValue(nr,"ur"+sumqtycols[i],DecimalHelper.add(dm.getItemValue(nr,"ur"+sumqtycols[i]),
								sumdm.getItemValue(r,sumqtycols[i]),scale));
					}
				}
				
			}else{
				// A key not in the map is looked up among the stored-balance rows by index.
				frs=dm.searchByindex(cols);
				// No stored balance exists for this key, so a row is appended with zero opening
				// values and this sum's movement, and it is remembered in maps.
				if(frs==null || frs.length==0){											// 在dm中找不到相应 的   记录则新增
					int nr=dm.getRowCount();
					dm.appendRow();
					for(int i=0;i<itemcols.length;i++){

						dm.setItemValue(nr,itemcols[i],sumdm.getItemValue(r,itemcols[i]));
					}
					dm.setItemValue(nr,"beginbalance","0");
					dm.setItemValue(nr,"fmbeginbalance","0");
					dm.setItemValue(nr, "beginqty","0");
					
					if(ispost.equals("1")){
						for(int i=0;i<summoneycols.length;i++){
							dm.setItemValue(nr, summoneycols[i], sumdm.getItemValue(r,summoneycols[i]));
						}
						for(int i=0;i<sumqtycols.length;i++){
							dm.setItemValue(nr, sumqtycols[i], sumdm.getItemValue(r,sumqtycols[i]));
						}
					}else{
						for(int i=0;i<summoneycols.length;i++){
							dm.setItemValue(nr,"ur"+summoneycols[i], sumdm.getItemValue(r,summoneycols[i]));
						}
						for(int i=0;i<sumqtycols.length;i++){
							dm.setItemValue(nr, "ur"+sumqtycols[i], sumdm.getItemValue(r,sumqtycols[i]));
						}	
					}				
					// Only appended rows are remembered; a key that matched existing rows is
					// searched again on each later sum row.
					maps.put(key, nr);
				}else{
					// Every matching row receives the full amounts of this sum row.
					for(int k=0;k<frs.length;k++){
						int fr=frs[k];
						if(ispost.equals("1")){
							for(int i=0;i<summoneycols.length;i++){
								dm.setItemValue(fr, summoneycols[i], DecimalHelper.add(dm.getItemValue(fr, summoneycols[i]),sumdm.getItemValue(r,summoneycols[i]),2));
							}
							for(int i=0;i<sumqtycols.length;i++){
								dm.setItemValue(fr, sumqtycols[i], DecimalHelper.add(dm.getItemValue(fr, sumqtycols[i]),sumdm.getItemValue(r,sumqtycols[i]),scale));
							}
						}else{
							for(int i=0;i<summoneycols.length;i++){
								dm.setItemValue(fr, "ur"+summoneycols[i], DecimalHelper.add(dm.getItemValue(fr, "ur"+summoneycols[i]),sumdm.getItemValue(r,summoneycols[i]),2));
							}
							for(int i=0;i<sumqtycols.length;i++){
								dm.setItemValue(fr, "ur"+sumqtycols[i], DecimalHelper.add(dm.getItemValue(fr, "ur"+sumqtycols[i]),sumdm.getItemValue(r,sumqtycols[i]),scale));
							}
						}
						
						
					}
				}
			}
		}
		// The map is local and only cleared; dm is the result.
		maps.clear();
		return dm;
	}
	/**
	 * 得到一段时间内的凭证汇总数据
	 * @param con
	 * @param saccountcode
	 * @param eaccountcode
	 * @param scredate
	 * @param ecredate
	 * @param accountsetid
	 * @return
	 * @throws Exception
	 */
	private DBTableModel getSumDbmodel(Connection con,String saccountcode,String eaccountcode,
			String scredate,String ecredate,String accountsetid,DBTableModel auxdm) throws Exception{
		// Voucher sums from scredate to ecredate, both ends inclusive, per account, currency,
		// posting flag, unit and auxiliary key. Begin, end and "ur" columns are selected as 0 so
		// the result also serves as the column layout copied by getLedgerdbmodel.
		SqlJoinSelect	jselect = new SqlJoinSelect();								
		jselect.addTable(new SqlTable("t_gl_voucherentry v1"));  		      // 分录表
		jselect.addTable(new SqlTable("t_gl_voucher	     v2"));                 // 凭证表
		jselect.addTable(new SqlTable("t_gl_account       b"));
		jselect.addTable(new SqlTable("t_busi_units_dtl   c1"));
		jselect.addTable(new SqlTable("t_busi_units_dtl   c2"));

		jselect.addSelectcolumn("0 beginbalance");
		jselect.addSelectcolumn("0 urbeginbalance");
		jselect.addSelectcolumn("sum(nvl(v1.debit, 0)) debit");
		jselect.addSelectcolumn("sum(nvl(v1.credit, 0)) credit");
		jselect.addSelectcolumn("0 urdebit");
		jselect.addSelectcolumn("0 urcredit");
		jselect.addSelectcolumn("0 endbalance");
		jselect.addSelectcolumn("0 urendbalance");
	
		jselect.addSelectcolumn("0 fmbeginbalance");
		jselect.addSelectcolumn("0 urfmbeginbalance");
		jselect.addSelectcolumn("sum(nvl(v1.fmdebit, 0)) fmdebit");
		jselect.addSelectcolumn("sum(nvl(v1.fmcredit, 0)) fmcredit");
		jselect.addSelectcolumn("0 urfmdebit");
		jselect.addSelectcolumn("0 urfmcredit");
		jselect.addSelectcolumn("0 fmendbalance");
		jselect.addSelectcolumn("0 urfmendbalance");
		
		jselect.addSelectcolumn("0 beginqty");
		jselect.addSelectcolumn("0 urbeginqty");
		jselect.addSelectcolumn("sum(nvl(v1.debitqty,0)) debitqty");
		jselect.addSelectcolumn("sum(nvl(v1.creditqty,0)) creditqty");		
		jselect.addSelectcolumn("0 urdebitqty");
		jselect.addSelectcolumn("0 urcreditqty");		
		jselect.addSelectcolumn("0 endqty");
		jselect.addSelectcolumn("0 urendqty");
		
		jselect.addSelectcolumn("0 beginuseqty");
		jselect.addSelectcolumn("0 urbeginuseqty");
		// Base quantity converted to the use unit by dividing by c1.converrate; 120 units with a
		// rate of 12 gives 10.
		jselect.addSelectcolumn("sum(nvl(v1.debitqty,0))/c1.converrate debituseqty");
		jselect.addSelectcolumn("sum(nvl(v1.creditqty,0))/c1.converrate credituseqty");		
		jselect.addSelectcolumn("0 urdebituseqty");
		jselect.addSelectcolumn("0 urcredituseqty");		
		jselect.addSelectcolumn("0 enduseqty");
		jselect.addSelectcolumn("0 urenduseqty");
		
		jselect.addSelectcolumn("v1.accountid");
		jselect.addSelectcolumn("v1.fmid");
		jselect.addSelectcolumn("v2.ispost");											// 是否记账凭证
		jselect.addSelectcolumn("b.direction");
		jselect.addSelectcolumn("b.accountcode");
		jselect.addSelectcolumn("b.accountname");
		jselect.addSelectcolumn("b.usestatus");
		jselect.addSelectcolumn("b.isleaf");
		jselect.addSelectcolumn("b.accountstage");
		jselect.addSelectcolumn("c1.unit useunit");
		jselect.addSelectcolumn("c1.converrate");
		jselect.addSelectcolumn("c2.unit baseunit");
		
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.voucherid"),new SqlWherecolumn("v2.voucherid")));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.accountid"),new SqlWherecolumn("b.accountid"),true));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.unitid"),new SqlWherecolumn("c1.unitid"),true));
		// The base unit is joined from the voucher entry's own unit, unlike the opening query,
		// which joins it from a.uomid.
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.unitid"),new SqlWherecolumn("c2.unitid"),true));
		jselect.where.addSubcond(new SqlWheresubcond("v2.credate",">=",scredate,2));						// 凭证区间
		jselect.where.addSubcond(new SqlWheresubcond("v2.credate","<=",ecredate,2));
		if(saccountcode!=null && saccountcode.length()>0){
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode",">=",saccountcode,1));				
		}
		if(eaccountcode!=null && eaccountcode.length()>0){
			jselect.where.addSubcond(new SqlWheresubcond("b.accountcode","<=",eaccountcode,1));				
		}
		// The account set filter applies to the voucher header.
		jselect.where.addSubcond(new SqlWheresubcond("v2.accountsetid","=",accountsetid,0));			// 账套ID

		jselect.groupcolumns.add(new SqlGroupcolumn("v1.accountid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("v1.fmid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("v2.ispost"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountcode"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountname"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.direction"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.usestatus"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.isleaf"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.accountstage"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c1.unit"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c1.converrate"));
		jselect.groupcolumns.add(new SqlGroupcolumn("c2.unit"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v1.accountid"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v1.fmid"));		// 外币
		
	
		
		BookSerivce.addAuxItemSelect(jselect, auxdm, "v1", true, true);
		
		DBTableModel dm=SqlExecHelper.doSelect(con, jselect);
		return dm;
	}
	/**
	 * 从总帐数据转化得到帐簿数据结构
	 * @param con
	 * @param sumdm
	 * @param auxdm
	 * @return
	 * @throws Exception
	 */
	private DBTableModel getLedgerdbmodel(Connection con,DBTableModel sumdm,DBTableModel auxdm,String accountsetid)
		throws Exception{
		// The result starts from the sum table's structure, so it carries all begin, end and "ur"
		// columns selected in getSumDbmodel.
		DBTableModel ledgerdm=sumdm.copyStruct();
		
		String [] index=BookAuxHelper.getIndexColumn(auxdm, "accountid,fmid", "");
		
		HashMap<String,Integer> map=new HashMap<String,Integer> ();
		String ispost="";
		String ur="";
		String key="";
		String [] moneycols={"debit","credit","fmdebit","fmcredit"};
		String [] qtycols={"debitqty","creditqty","debituseqty","credituseqty"};
		String [] itemcols={"accountid","fmid","direction","accountcode","accountname",
				"usestatus","isleaf","accountstage","useunit","converrate","baseunit"};
		// The quantity scale here comes from BookSerivce.getQtyScale rather than from the system
		// parameter read in getAccbeginDbmodel.
		int scale=BookSerivce.getQtyScale(con, accountsetid);
		// Posted and unposted sum rows of one key become a single row: a posted debit of 100 and
		// an unposted debit of 30 give debit 100 and urdebit 30.
		for(int row=0;row<sumdm.getRowCount();row++){	
			key="key";
			ur="";
			for(int i=0;i<index.length;i++){
				key=key+":"+sumdm.getItemValue(row, index[i]);
			}
			ispost=sumdm.getItemValue(row,"ispost");									// 是否记账凭证
			// The prefix selects which column set receives this row's amounts, so a row adds only
			// to the plain or only to the "ur" columns.
			if(!ispost.equals("1")){
				ur="ur";
			}
			if(map.containsKey(key)){
				int nr=map.get(key);	
				for(int i=0;i<moneycols.length;i++){
					ledgerdm.setItemValue(nr, ur+moneycols[i], DecimalHelper.add(ledgerdm.getItemValue(nr, ur+moneycols[i]),sumdm.getItemValue(row,moneycols[i]),2));
				}
				for(int i=0;i<qtycols.length;i++){
					ledgerdm.setItemValue(nr, ur+qtycols[i], DecimalHelper.add(ledgerdm.getItemValue(nr, ur+qtycols[i]),sumdm.getItemValue(row,qtycols[i]),scale));
				}
			}else{
				// The first row of a key copies the descriptive columns and its amounts; later
				// rows for the key only add amounts.
				int nr=ledgerdm.getRowCount();
				ledgerdm.appendRow();
				for(int i=0;i<itemcols.length;i++){
					ledgerdm.setItemValue(nr, itemcols[i], sumdm.getItemValue(row,itemcols[i]));
				}
				for(int i=0;i<moneycols.length;i++){
					ledgerdm.setItemValue(nr, ur+moneycols[i], sumdm.getItemValue(row,moneycols[i]));
				}
				for(int i=0;i<qtycols.length;i++){
					ledgerdm.setItemValue(nr, ur+qtycols[i], sumdm.getItemValue(row,qtycols[i]));
				}
				map.put(key, nr);
			}
		}
		map.clear();
		return ledgerdm;
	}
	/**
	 * 合并期初余额 
	 * @param con
	 * @param balancedm
	 * @param begindm
	 * @param auxdm
	 * @param accountsetid
	 * @return
	 * @throws Exception
	 */
	private DBTableModel mergeBalanceDbmodel(Connection con,DBTableModel balancedm,DBTableModel begindm,DBTableModel auxdm,
			String accountsetid) throws Exception{
		// 对dm 进行检索 增加 期初余额为0的记录结构
		
		String [] index=BookAuxHelper.getIndexColumn(auxdm, "accountid,fmid", "");
		// Both tables are indexed on the same key so rows can be matched in either direction.
		balancedm.createIndex(index);
		begindm.createIndex(index);
		
		// The auxiliary columns alone, copied into opening-only rows so those rows carry the same
		// key as the rest of the table.
		String [] auxcols=BookAuxHelper.getIndexColumn(auxdm, "", "");									// 辅助核算列

		String [] searchcolum=new String [index.length];
		int [] frs=null;
		
		// Keys with an opening balance but no movement in the query range are appended, so such
		// accounts still appear in the result.
		for(int beginrow=0;beginrow<begindm.getRowCount();beginrow++){						// add 期初余额结构 没有发生业务时
			for(int i=0;i<searchcolum.length;i++){
				searchcolum[i]=begindm.getItemValue(beginrow, index[i]);
			}
			frs=balancedm.searchByindex(searchcolum);
			if(frs==null || frs.length==0){
				addBalanceData(con,balancedm,begindm,beginrow,auxcols);
			}
		}
		int  scale=BookSerivce.getQtyScale(con, accountsetid);
		String [] begincols={"beginbalance","fmbeginbalance","beginqty","beginuseqty"};
		String [] endcols={"endbalance","fmendbalance","endqty","enduseqty"};
		String key="";
		String tmpkey="";
		// Each row's begin values come either from the matching opening rows or from the previous
		// row, then its end values are computed from them.
		for(int row=0;row<balancedm.getRowCount();row++){

			key="key";
			for(int i=0;i<index.length;i++){
				key=key+":"+balancedm.getItemValue(row, index[i]);
				searchcolum[i]=balancedm.getItemValue(row, index[i]);
			}
			if(tmpkey.equals(key)){
				// 同一键的后续行以前一行的期末作为期初
				for(int k=0;k<begincols.length;k++){
					balancedm.setItemValue(row, begincols[k], balancedm.getItemValue(row-1, endcols[k]));
					balancedm.setItemValue(row, "ur"+begincols[k], balancedm.getItemValue(row-1, "ur"+endcols[k]));
				}
			}else{
				// On the first row of a key, every matching opening row is applied through
				// calcBeginData.
				frs=begindm.searchByindex(searchcolum);
				
				if(frs!=null && frs.length>0){
					for(int i=0;i<frs.length;i++){
						int fr=frs[i];
						BookSerivce.calcBeginData(balancedm, row, begindm, fr, scale);
					}
				}
				// Remembering the key lets the next row tell whether it continues the same key,
				// which relies on rows of one key being adjacent.
				tmpkey=key;
			}
			// Runs for every row, after its begin values are set.
			BookSerivce.calcEndData(balancedm, row, scale);
		}
		
			/*对结果进行排序，先按科目排序，在按外币排序*/
			String [] sorts=BookAuxHelper.getIndexColumn(auxdm, "accountid,fmid", "");
			String sort="";
			for(int i=0;i<sorts.length;i++){
				if(sort==null || sort.length()==0){
					sort=sorts[i]+":asc";
				}else{
					sort=sort+":"+sorts[i]+":asc";
				}
			}
			// Sorting comes last, so the appended opening-only rows move to their place among the
			// others.
			balancedm.sort(sort);
		return balancedm;
	}
	/**
	 * 在总帐中增加没有发生业务的期初  的记录
	 */
	private void addBalanceData(Connection con,DBTableModel balancedm,DBTableModel begindm,int beginrow,
			String [] auxcols) throws Exception{
		// Only identifying and unit columns are copied; the balance columns of the new row are
		// filled later by the merge loop.
		String [] cols={"accountid","direction","fmid","accountcode","accountname",
				"usestatus","isleaf","accountstage","useunit","converrate","baseunit"};
		
		int nr=balancedm.getRowCount();
		balancedm.appendRow();

		for(int i=0;i<cols.length;i++){
			balancedm.setItemValue(nr, cols[i], begindm.getItemValue(beginrow, cols[i]));
		}
		// Without auxiliary columns the key is complete after the fixed columns.
		if(auxcols==null || auxcols.length==0){
			return ;
		}
		for(int i=0;i<auxcols.length;i++){
			balancedm.setItemValue(nr, auxcols[i], begindm.getItemValue(beginrow, auxcols[i]));
		}
	}
	
}
