/*
 * Builds the print rows for a detail ledger from the client request and stores them in
 * t_zzbook_print_tmp for the user's account set. process clears that account set's old temp rows,
 * then walks the detail rows in order and passes each one to setdata, which appends it to a
 * ZzbookPrintModel. When pagination is requested, the per-account row counts in map decide where a
 * page is full. At that point setdata inserts a carry-forward row and a brought-forward row before
 * the current row. map is instance state that process clears at the start of each call and that
 * setdata increments for every row it appends.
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

/**
 * 明细账打印前处理服务
 *
 */
public class MxbookPrintAction extends ServerAction{
	Category logger
	= Category.getInstance(MxbookPrintAction.class);
	private static String action_name="GL:明细账账簿打印前处理";
	public MxbookPrintAction(){
		super(action_name);
	}
	/**
	 * Rows appended so far per account code, carry rows included; process reads it to find page
	 * ends and setdata increments it.
	 */
	HashMap<String, Integer> map=new HashMap<String, Integer>();
	/**
	 * Expects request commands 1 to 4 in a fixed order: detail rows, condition row, one more data
	 * command, then the print parameters. Always returns 0 and reports the outcome only through a
	 * "+OK" or "-Error:" string command.
	 */
	@Override
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent srvent)
			throws Exception {
		DataCommand dc=(DataCommand)req.commandAt(1);
		DataCommand dc1=(DataCommand)req.commandAt(2);
		DataCommand dc2=(DataCommand)req.commandAt(3);
		ParamCommand pc=(ParamCommand)req.commandAt(4);
		String companyname=pc.getValue("companyname");
		String leader=pc.getValue("leader");
		String iftag=pc.getValue("iftag");
		String printrows=pc.getValue("printrows");
		// Integer.valueOf throws NumberFormatException on a non-numeric value; this happens before
		// the try block, so the exception leaves process without adding an error command.
		int printnum=Integer.valueOf(printrows);
		DBTableModel infodm=dc.getDbmodel();
		DBTableModel condm=dc1.getDbmodel();
		dc2.getDbmodel();
		//分析结果集参数
		String fmid=condm.getItemValue(0, "fmid");
		String saccyear=condm.getItemValue(0, "saccyear");
		String saccmonth=condm.getItemValue(0, "saccmonth");
		String eaccyear=condm.getItemValue(0, "eaccyear");
		String eaccmonth=condm.getItemValue(0, "eaccmonth");
		// Period label from the condition model's first row: start year and month, then end year
		// and month.
		String accqry=saccyear+"年"+saccmonth+"月"+"  至  "+eaccyear+"年"+eaccmonth+"月";
		//账套对应的币种id
		String comid=ForeignMoneyService.getComFmid(con, userinfo.getAccountsetid());
		String curid=ForeignMoneyService.getCurFmid(con, userinfo.getAccountsetid());
		//外币对应名称和汇率
		String fmname=ForeignMoneyService.getFmname(con, fmid); 
		String exchange=ForeignMoneyService.getExchange(con, fmid);
		//首先进行删除
		SqlDelete sd=new SqlDelete();
		sd.table=new SqlTable("t_zzbook_print_tmp");
		// The delete is limited to the current account set, and it runs inside the try below, so a
		// failed save rolls it back together with the inserts.
		sd.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
		//设置目标模型结果集
		DBTableModel dm = new ZzbookPrintModel();
		//首先清空
		dm.clearAll();
		// Without this, counts left over from an earlier call on the same instance would shift the
		// page breaks.
		map.clear();
		try {
			SqlapiFactory.getDefault().execDelete(con, sd);
			//设置值
			int infocount=infodm.getRowCount();
			for(int i=0;i<infocount;i++){
				if(iftag.equals("1")){
					//取出当前科目编码
					String accountcode=infodm.getItemValue(i, "accountcode");
					//判断map中是否有该科目编码
					int intvalue=0;
					//如果map中含有该科目,将value值取出
					if(map.containsKey(accountcode)){
						intvalue=map.get(accountcode);
					}
					// Example with printnum=5 and an account A with many rows: rows i=0..4 bring
					// A's count to 5. At i=5 the count is 5 and 5%5==0, so if the next row is also
					// A, setdata adds two carry rows (count 7) and the row itself (count 8). The
					// next break comes at i=8, when the count is 10. If row i is the account's
					// last row, no carry rows are added even at a boundary.
					if((intvalue>0)&&(intvalue%printnum==0)){//该科目已满一页
						//判断下一行是否为相同科目编码,是的话重新获取一页的表头
						//若不是,直接设置相应的值
						if(((i+1)<infocount)&&infodm.getItemValue(i+1, "accountcode").equals(accountcode)){//当前行不是最后一行
							//重新获取表头结果页
							dm=setdata(dm, i, infodm, comid, fmid, fmname, companyname, leader, exchange, userinfo, true, accqry,curid);
						}else{
							dm=setdata(dm, i, infodm, comid, fmid, fmname, companyname, leader, exchange, userinfo, false, accqry,curid);
						}
					}else{//直接设置相应的值
						dm=setdata(dm, i, infodm, comid, fmid, fmname, companyname, leader, exchange, userinfo, false, accqry,curid);
					}
				}else{
					//直接设置当前的值
					dm=setdata(dm, i, infodm, comid, fmid, fmname, companyname, leader, exchange, userinfo, false, accqry,curid);

				}
			}
			//保存	
			SqlapiFactory.getDefault().saveDbmodel(con, dm, "t_zzbook_print_tmp", "t_zzbook_print_tmp");
			// Commit happens only after both the delete and the save succeed.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			DataCommand redc=new DataCommand();
			redc.setDbmodel(dm);
			resp.addCommand(redc);
		} catch (Exception e) {
			// On any failure the delete and insert are undone, and the message is returned to the
			// client instead of the model.
			con.rollback();
			logger.error(e.getMessage());
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
		return 0;
	}
	
	/**
	 * 设置结果集
	 */
	protected DBTableModel setdata(DBTableModel dm,int i,DBTableModel infodm,String comid,String fmid,String fmname,String companyname,String leader,String exchange,TUserinfo userinfo,boolean tagflag,String accqry,String curid){
		// Appends row i of infodm to dm, optionally preceded by two carry rows built from row i-1,
		// and updates map for each appended row. Amount columns are named by a prefix plus a
		// currency id, e.g. "debit"+comid.
		String accyear=infodm.getItemValue(i, "accyear");
		String accmonth=infodm.getItemValue(i, "accmonth");
		String accountcode=infodm.getItemValue(i, "accountcode");
		String accountname=infodm.getItemValue(i, "accountname");
		String summary=infodm.getItemValue(i, "summary");
		String debitcost="";
		String fordebitcost="";
		String remcost="";
		String forremcost="";
		String creditcost="";
		String forcreditcost="";
		// If the chosen currency is the account-set currency or curid, the base and foreign
		// amounts come from the same columns. Otherwise the base amounts use comid columns and the
		// foreign amounts use fmid columns.
		if(fmid.equals(comid)){//所选币种与账套币种相同
			fordebitcost=infodm.getItemValue(i, "debit"+comid);
			debitcost=infodm.getItemValue(i, "debit"+comid);
			remcost=infodm.getItemValue(i, "endbalance"+comid);
			forremcost=infodm.getItemValue(i, "endbalance"+comid);
			creditcost=infodm.getItemValue(i, "credit"+comid);
			forcreditcost=infodm.getItemValue(i, "credit"+comid);
		}else{
			if(fmid.equals(curid)){
				fordebitcost=infodm.getItemValue(i, "debit"+fmid);
				debitcost=infodm.getItemValue(i, "debit"+fmid);
				remcost=infodm.getItemValue(i, "endbalance"+fmid);
				forremcost=infodm.getItemValue(i, "endbalance"+fmid);
				creditcost=infodm.getItemValue(i, "credit"+fmid);
				forcreditcost=infodm.getItemValue(i, "credit"+fmid);
			}else{
				fordebitcost=infodm.getItemValue(i, "debit"+fmid);
				debitcost=infodm.getItemValue(i, "debit"+comid);
				remcost=infodm.getItemValue(i, "endbalance"+comid);
				forremcost=infodm.getItemValue(i, "endbalance"+fmid);
				creditcost=infodm.getItemValue(i, "credit"+comid);
				forcreditcost=infodm.getItemValue(i, "credit"+fmid);
			}
		}
		String dirc=infodm.getItemValue(i, "dc");
		String debitqty=infodm.getItemValue(i, "debitqty");
		String creditqty=infodm.getItemValue(i,"creditqty" );
		String remqty=infodm.getItemValue(i, "endqty");
		if(tagflag){//如果该页结束,重新获取表头
			// Appends two rows: j=0 is the carry-forward row and j=1 the brought-forward row. Both
			// describe row i-1. That row exists because process passes tagflag true only when the
			// account already has counted rows, so i is at least 1.
			for(int j=0;j<2;j++){
				//当前dm的行数
				int r=dm.getRowCount();
				//追加一行
				dm.appendRow();
				String cursumery="";
				if(j==0){
					cursumery="过次页";
				}
				if(j==1){
					cursumery="承前页";
				}
				// The carry rows copy row i-1's amounts, quantities and currency details only when
				// that row is a period-total or year-to-date row. Otherwise they get labels only.
				if((!infodm.getItemValue(i-1, "summary").equals("本期合计"))&&(!infodm.getItemValue(i-1, "summary").equals("本年累计"))){
					dm.setItemValue(r, "ACCOUNTCODE", infodm.getItemValue(i-1, "accountcode"));
					dm.setItemValue(r, "ACCOUNTNAME", infodm.getItemValue(i-1, "accountname"));
					dm.setItemValue(r, "SUMMERY", cursumery);
					dm.setItemValue(r,  "DIRC", infodm.getItemValue(i-1, "dc"));
					dm.setItemValue(r,  "LEADER", leader);
					dm.setItemValue(r,  "COMPANYNAME", companyname);				
					dm.setItemValue(r,"PKID","1");
					dm.setItemValue(r,"ACCOUNTSETID",userinfo.getAccountsetid());
					dm.setItemValue(r,"ROWTAB",String.valueOf(r));
					dm.setItemValue(r, "accqry",accqry);
					//将该科目次数在map中加1
					String curaccountcode=infodm.getItemValue(i-1, "accountcode");
					// Carry rows count toward the account's page fill, which moves the next modulo
					// break in process.
					if(map.containsKey(curaccountcode)){
						map.put(curaccountcode, map.get(curaccountcode)+1);
					}else{
						map.put(curaccountcode, 1);
					}
				}else{
					dm.setItemValue(r, "ACCOUNTCODE", infodm.getItemValue(i-1, "accountcode"));
					dm.setItemValue(r, "ACCOUNTNAME", infodm.getItemValue(i-1, "accountname"));
					dm.setItemValue(r, "SUMMERY", cursumery);
					// Base amounts read the same currency column that the current row's base amounts use.
					String basefmid = fmid.equals(curid) ? fmid : comid;
					dm.setItemValue(r, "DEBITCOST", infodm.getItemValue(i-1, "debit"+basefmid));
					dm.setItemValue(r, "CREDITCOST", infodm.getItemValue(i-1,"credit"+basefmid));
					dm.setItemValue(r, "DIRC", infodm.getItemValue(i-1, "dc"));
					dm.setItemValue(r, "REMCOST", infodm.getItemValue(i-1, "endbalance"+basefmid));
					dm.setItemValue(r, "DEBITQTY", infodm.getItemValue(i-1, "debitqty"));
					dm.setItemValue(r,"CREDITQTY",infodm.getItemValue(i-1, "creditqty"));
					dm.setItemValue(r,"REMQTY",infodm.getItemValue(i-1, "endqty"));
					dm.setItemValue(r, "FMNAME", fmname);
					dm.setItemValue(r, "EXCHANGE",exchange);
					dm.setItemValue(r,"FORDEBITCOST", infodm.getItemValue(i-1, "debit"+fmid));
					dm.setItemValue(r,"FORCREDITCOST",infodm.getItemValue(i-1, "credit"+fmid) );
					dm.setItemValue(r,"FORREMCOST", infodm.getItemValue(i-1,"endbalance"+fmid));
					dm.setItemValue(r,  "LEADER", leader);
					dm.setItemValue(r,  "COMPANYNAME", companyname);					
					dm.setItemValue(r,"PKID","1");
					dm.setItemValue(r,"ACCOUNTSETID",userinfo.getAccountsetid());
					dm.setItemValue(r,"ROWTAB",String.valueOf(r));
					dm.setItemValue(r, "accqry",accqry);
					//将该科目次数在map中加1
					String curaccountcode=infodm.getItemValue(i-1, "accountcode");
					if(map.containsKey(curaccountcode)){
						map.put(curaccountcode, map.get(curaccountcode)+1);
					}else{
						map.put(curaccountcode, 1);
					}
				}
			}	
		}
		
		//当前dm的行数
		int r=dm.getRowCount();
		//追加一行
		dm.appendRow();
		// The current row always comes after any carry rows. ROWTAB stores its index within dm as
		// text, and PKID is the same "1" for every row.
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
		dm.setItemValue(r,"CREDITQTY",creditqty);
		dm.setItemValue(r,"REMQTY",remqty);
		dm.setItemValue(r, "FMNAME", fmname);
		dm.setItemValue(r, "EXCHANGE",exchange);
		dm.setItemValue(r,"FORDEBITCOST",fordebitcost );
		dm.setItemValue(r,"FORCREDITCOST",forcreditcost);
		dm.setItemValue(r,"FORREMCOST", forremcost);
		dm.setItemValue(r,  "LEADER", leader);
		dm.setItemValue(r,  "COMPANYNAME", companyname);		
		dm.setItemValue(r,"PKID","1");
		dm.setItemValue(r,"ACCOUNTSETID",userinfo.getAccountsetid());
		dm.setItemValue(r,"ROWTAB",String.valueOf(r));
		dm.setItemValue(r, "accqry",accqry);
		//将该科目次数在map中加1
		if(map.containsKey(accountcode)){
			map.put(accountcode, map.get(accountcode)+1);
		}else{
			map.put(accountcode, 1);
		}
		
		
		// Returns the instance it was given, so the reassignments in process keep working on a
		// single model.
		return dm;	
	}
	
	
	
	
	

}
