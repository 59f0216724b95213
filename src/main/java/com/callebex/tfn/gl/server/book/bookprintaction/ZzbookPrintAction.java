/*
 * Builds the rows for a general-ledger book printout. process reads the print options, a period
 * range and a currency id from the request, and deletes the account set's rows in
 * t_zzbook_print_tmp. It then passes each incoming ledger row through setdata and returns the
 * finished ZzbookPrintModel to the client. When paging is on, setdata also inserts a pair of
 * carry-over rows each time an account fills a page. The map field carries per-account row counts
 * from process into setdata, so setdata relies on process clearing it first.
 */
package com.callebex.tfn.gl.server.book.bookprintaction;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

public class ZzbookPrintAction extends ServerAction {
	Category logger = Category.getInstance(ZzbookPrintAction.class);
	private static String action_name = "GL:总账账簿打印前处理";

	public ZzbookPrintAction() {
		super(action_name);
	}

	/**
	 * Counts the output rows written so far for each account code, inserted page rows included.
	 * process clears it and setdata raises it for every row it appends, so these counts decide
	 * where page breaks fall.
	 */
	HashMap<String,Integer> map=new  HashMap<String,Integer>();
	
	@Override
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent srvent)
			throws Exception {
		
		// Command 1 holds the ledger rows to print, command 2 a condition row and command 3 the
		// named print options.
		DataCommand infoCommand = (DataCommand) req.commandAt(1);
		DataCommand condCommand = (DataCommand) req.commandAt(2);
		ParamCommand paramCommand = (ParamCommand) req.commandAt(3);

		String companyname = paramCommand.getValue("companyname");
		String leader = paramCommand.getValue("leader");
		String iftag = paramCommand.getValue("iftag");

		String printrows = paramCommand.getValue("printrows");
		// This is parsed outside the try block, so a non-numeric printrows value throws out of
		// process with no rollback and no error response.
		int printnum =Integer.valueOf(printrows);
		
		DBTableModel infodm = infoCommand.getDbmodel();
		DBTableModel condm = condCommand.getDbmodel();
		// Only the first condition row is read; fmid selects which currency's amount columns
		// setdata copies.
		String fmid = condm.getItemValue(0, "fmid");
		String saccyear = condm.getItemValue(0, "saccyear");
		String saccmonth = condm.getItemValue(0, "saccmonth");
		String eaccyear = condm.getItemValue(0, "eaccyear");
		String eaccmonth = condm.getItemValue(0, "eaccmonth");

		String accqry = saccyear + "年" + saccmonth + "月" + "  至  " + eaccyear
				+ "年" + eaccmonth + "月";

		// comid and curid are looked up for the user's account set; setdata compares fmid against
		// both to choose the amount columns.
		String comid = ForeignMoneyService.getComFmid(con, userinfo
				.getAccountsetid());
		String curid = ForeignMoneyService.getCurFmid(con, userinfo
				.getAccountsetid());
		String fmname = ForeignMoneyService.getFmname(con, fmid);
		String exchange = ForeignMoneyService.getExchange(con, fmid);

		SqlDelete deleteCmd = new SqlDelete();
		deleteCmd.table = new SqlTable("t_zzbook_print_tmp");
		deleteCmd.where.addSubcond(new SqlWheresubcond("accountsetid", "=",
				userinfo.getAccountsetid(), 0));

		// Each call starts from an empty model, so no rows from an earlier request reach this
		// response.
		DBTableModel dm = new ZzbookPrintModel();
		
		dm.clearAll();
		map.clear();

		try {
			// The delete runs on the same connection as the commit or rollback below, so a later
			// failure undoes it.
			SqlapiFactory.getDefault().execDelete(con, deleteCmd);
			
			int infocount =infodm.getRowCount();
			for(int i=0;i<infocount;i++){
				// With iftag "1", a page is printnum rows per account; with any other value every
				// row is copied and no page rows are added.
				if(iftag.equals("1")){
					String accountcode = infodm.getItemValue(i, "accountcode");
					int intvalue=0;
					if(map.containsKey(accountcode)){
						intvalue=map.get(accountcode);
					}
					// Example with printnum 3 and five rows of account A: rows 0 to 2 bring the
					// count to 3, so row 3 gets a page pair (count 5, then 6). At row 4 the count
					// 6 is again a multiple of 3, but no row follows, so no pair is added. A
					// printnum of 0 throws an ArithmeticException here, which the catch handles.
					if(intvalue>0&&intvalue%printnum==0){
						/*  当前accountcode 和下一行accountcode相同才设置过次页和承前页*/
						if(i+1<infocount&&infodm.getItemValue(i+1, "accountcode").equals(accountcode)){
							dm=setdata(dm,i,infodm,comid,fmid,fmname,companyname,leader,exchange,userinfo,true,accqry,curid);	
						}else{
							dm=setdata(dm,i,infodm,comid,fmid,fmname,companyname,leader,exchange,userinfo,false,accqry,curid);
						}
						
					}else{
						dm=setdata(dm,i,infodm,comid,fmid,fmname,companyname,leader,exchange,userinfo,false,accqry,curid);	
					}					
				}else{
					dm=setdata(dm,i,infodm,comid,fmid,fmname,companyname,leader,exchange,userinfo,false,accqry,curid);
				}
			}
			
			// The delete is committed only after every row was built. The response then carries
			// "+OK" followed by the model.
			con.commit();
			
			resp.addCommand(new StringCommand("+OK"));
			DataCommand resultCommand = new DataCommand();
			resultCommand.setDbmodel(dm);
			resp.addCommand(resultCommand);
		} catch (Exception e) {
			// Any failure rolls back the delete and sends "-Error:" with the message instead of
			// the model; process returns 0 either way.
			con.rollback();
			logger.error(e.getMessage());
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}

		return 0;
	}
	
	/**
	 * Appends one output row for ledger row i to dm and returns the same dm. When tagflag is set,
	 * it first appends two rows built from ledger row i-1, labelled 过次页 and then 承前页.
	 */
	protected DBTableModel setdata(DBTableModel dm,int i,DBTableModel infodm,String comid,String fmid
			,String fmname,String companyname,String leader,String exchange,TUserinfo userinfo,boolean tagflag,String accqry,String curid){
		String accyear = infodm.getItemValue(i, "accyear");
		String accmonth = infodm.getItemValue(i, "accmonth");
		String accountcode = infodm.getItemValue(i, "accountcode");
		String accountname = infodm.getItemValue(i, "accountname");
		String summary = infodm.getItemValue(i, "summary");

		String debitcost = "";
		String fordebitcost = "";
		String remcost = "";
		String forremcost = "";
		String creditcost = "";
		String forcreditcost = "";
		
		// Base amounts (DEBITCOST and the like) and foreign amounts (FORDEBITCOST and the like)
		// are read from columns named by a prefix plus a currency id. When fmid equals comid or
		// curid, both sets come from the same column. Otherwise comid "1" and fmid "3" give
		// debitcost from "debit1" and fordebitcost from "debit3".
		if (fmid.equals(comid)) {
			fordebitcost = infodm.getItemValue(i, "debit" + comid);
			debitcost = infodm.getItemValue(i, "debit" + comid);
			remcost = infodm.getItemValue(i, "endbalance" + comid);
			forremcost = infodm.getItemValue(i,"endbalance" + comid);
			creditcost = infodm.getItemValue(i, "credit" + comid);
			forcreditcost = infodm.getItemValue(i, "credit" + comid);
		}else if(fmid.equals(curid)){
			fordebitcost = infodm.getItemValue(i, "debit" + fmid);
			debitcost = infodm.getItemValue(i, "debit" + fmid);
			remcost = infodm.getItemValue(i, "endbalance" + fmid);
			forremcost = infodm.getItemValue(i, "endbalance" + fmid);
			creditcost = infodm.getItemValue(i, "credit" + fmid);
			forcreditcost = infodm.getItemValue(i, "credit" + fmid);			
		}
		else {
			fordebitcost = infodm.getItemValue(i, "debit" + fmid);
			debitcost = infodm.getItemValue(i, "debit" + comid);
			remcost = infodm.getItemValue(i, "endbalance" + comid);
			forremcost = infodm.getItemValue(i, "endbalance" + fmid);
			creditcost = infodm.getItemValue(i, "credit" + comid);
			forcreditcost = infodm.getItemValue(i, "credit" + fmid);
		}
		
		String dirc = infodm.getItemValue(i, "dc");
		String debitqty = infodm.getItemValue(i, "debitqty");
		String creditqty = infodm.getItemValue(i, "creditqty");
		String remqty = infodm.getItemValue(i, "endqty");
		
		// This is reached only with i of at least 1, because process passes true only once a row
		// of this account has already been counted.
		if(tagflag){
			//加入前一笔的承前页和过次页
			for(int j=0;j<2;j++){
				int r = dm.getRowCount();
				dm.appendRow();
				String cursumery = "";
				if(j==0){
					cursumery ="过次页"; 
				}
				if(j==1){
					cursumery ="承前页"; 
				}
				
				// After either of the two total summaries, the page rows carry only the account,
				// label and heading fields. Otherwise they repeat row i-1's amounts, quantities
				// and currency fields.
				if (!infodm.getItemValue(i-1, "summary").equals("本期合计")&&!infodm.getItemValue(i-1, "summary").equals("本年累计")) {
				
				dm.setItemValue(r, "ACCOUNTCODE",infodm.getItemValue(i-1,"accountcode"));
				dm.setItemValue(r, "ACCOUNTNAME", infodm.getItemValue(i-1,"accountname"));
				dm.setItemValue(r, "SUMMERY", cursumery);
			    dm.setItemValue(r, "DIRC", infodm.getItemValue(i-1, "dc"));
				dm.setItemValue(r, "LEADER", leader);
				dm.setItemValue(r, "COMPANYNAME", companyname);
				dm.setItemValue(r, "PKID", "1");
				dm.setItemValue(r, "ACCOUNTSETID", userinfo.getAccountsetid());
				dm.setItemValue(r, "ROWTAB", String.valueOf(r));
				dm.setItemValue(r, "accqry", accqry);
				// Inserted rows count toward the account's page size in map, the same as ledger
				// rows.
				String curaccountcode = infodm.getItemValue(i-1, "accountcode");
				if(map.containsKey(curaccountcode)){
					map.put(curaccountcode,map.get(curaccountcode)+1);
				}else{
					map.put(curaccountcode,1);	
				}
				
			}else{
				dm.setItemValue(r, "ACCOUNTCODE", infodm.getItemValue(i-1, "accountcode"));
				dm.setItemValue(r, "ACCOUNTNAME", infodm.getItemValue(i-1, "accountname"));
				dm.setItemValue(r, "SUMMERY", cursumery);
				// Base amounts read the same currency column that the current row's base amounts use.
				String basefmid = fmid.equals(curid) ? fmid : comid;
				dm.setItemValue(r, "DEBITCOST", infodm.getItemValue(i-1, "debit" + basefmid));
				dm.setItemValue(r, "CREDITCOST", infodm.getItemValue(i-1, "credit" + basefmid));
			    dm.setItemValue(r, "DIRC", infodm.getItemValue(i-1, "dc"));
				dm.setItemValue(r, "REMCOST",infodm.getItemValue(i-1,"endbalance" + basefmid));
				dm.setItemValue(r, "DEBITQTY",infodm.getItemValue(i-1, "debitqty"));
				dm.setItemValue(r, "CREDITQTY", infodm.getItemValue(i-1, "creditqty"));
				dm.setItemValue(r, "REMQTY", infodm.getItemValue(i-1, "endqty"));
				dm.setItemValue(r, "FMNAME", fmname);
				dm.setItemValue(r, "EXCHANGE", exchange);
				dm.setItemValue(r, "FORDEBITCOST", infodm.getItemValue(i-1,"debit" + fmid));
				dm.setItemValue(r, "FORCREDITCOST", infodm.getItemValue(i-1,"credit" + fmid));
				dm.setItemValue(r, "FORREMCOST",infodm.getItemValue(i-1, "endbalance" + fmid));
				dm.setItemValue(r, "LEADER", leader);
				dm.setItemValue(r, "COMPANYNAME", companyname);
				dm.setItemValue(r, "PKID", "1");
				dm.setItemValue(r, "ACCOUNTSETID", userinfo.getAccountsetid());
				dm.setItemValue(r, "ROWTAB", String.valueOf(r));
				dm.setItemValue(r, "accqry", accqry);
				String curaccountcode = infodm.getItemValue(i-1, "accountcode");
				if(map.containsKey(curaccountcode)){
					map.put(curaccountcode,map.get(curaccountcode)+1);
				}else{
					map.put(curaccountcode,1);	
				}
			}
			}			
		}				
		// The ledger row itself always comes last, after any page rows.
		int r = dm.getRowCount();
		dm.appendRow();
		dm.setItemValue(r, "ACCYEAR", accyear);
		dm.setItemValue(r, "ACCMONTH", accmonth);
		dm.setItemValue(r, "ACCOUNTCODE", accountcode);
		dm.setItemValue(r, "ACCOUNTNAME", accountname);
		dm.setItemValue(r, "SUMMERY", summary);
		dm.setItemValue(r, "DEBITCOST", debitcost);
		dm.setItemValue(r, "CREDITCOST", creditcost);
		dm.setItemValue(r, "DIRC", dirc);
		dm.setItemValue(r, "REMCOST", remcost);
		dm.setItemValue(r, "DEBITQTY", debitqty);
		dm.setItemValue(r, "CREDITQTY", creditqty);
		dm.setItemValue(r, "REMQTY", remqty);
		dm.setItemValue(r, "FMNAME", fmname);
		dm.setItemValue(r, "EXCHANGE", exchange);
		dm.setItemValue(r, "FORDEBITCOST", fordebitcost);
		dm.setItemValue(r, "FORCREDITCOST", forcreditcost);
		dm.setItemValue(r, "FORREMCOST", forremcost);
		dm.setItemValue(r, "LEADER", leader);
		dm.setItemValue(r, "COMPANYNAME", companyname);
		dm.setItemValue(r, "PKID", "1");
		dm.setItemValue(r, "ACCOUNTSETID", userinfo.getAccountsetid());
		// ROWTAB is the row's zero-based position in dm, so inserted page rows shift the number of
		// every later row.
		dm.setItemValue(r, "ROWTAB", String.valueOf(r));
		dm.setItemValue(r, "accqry", accqry);
		if(map.containsKey(accountcode)){
			map.put(accountcode,map.get(accountcode)+1);
		}else{
			map.put(accountcode,1);	
		}
		return dm;
	}
}
