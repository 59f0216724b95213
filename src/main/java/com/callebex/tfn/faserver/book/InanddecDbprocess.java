/*
 * Builds a fixed-asset increase and decrease report for one period as a single table, filled row
 * by row. onProcess starts from a template supplied by BookDbmodelHelper and appends these rows in
 * order: the opening original value, the increase lines with their total, the decrease lines with
 * their total, the year-to-date depreciation, and five closing figures. Each row is tagged with a
 * stage code from 1 to 9, and total lines get -1. Every query is filtered by the session user's
 * account set and the requested year and month. Because every row is added at the end, the call
 * order in onProcess is the row order the client receives.
 */
package com.callebex.tfn.faserver.book;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.fa.book.BookDbmodelHelper;

import java.sql.Connection;

public class InanddecDbprocess extends SmartBaseProcessor {
	
	protected String getSmartCommand(){			
		return "FA:查询资产增减表";
	}

	protected void onProcess(Connection con,TUserinfo userinfo,ClientRequest req,ServerResponse resp) throws Exception{
		DataCommand datadc 		= (DataCommand)req.commandAt(1);
		DBTableModel datadm 	= datadc.getDbmodel();
		String accyear 			= datadm.getItemValue(0, "accyear");
		String accmonth 		= datadm.getItemValue(0, "accmonth");
		String accountsetid 	= userinfo.getAccountsetid();
		// 构造模板
		DBTableModel dbmodel	= BookDbmodelHelper.getGdzcIadDbmodel();
		// init
		String beginori			= getOriginalBegin(con, accyear, accmonth, accountsetid);
		appendRow(dbmodel, "固定资产期初原值", "", beginori,"1");
		// inbook
		DBTableModel indm = getChangeDbmodel(con, accyear, accmonth, accountsetid, "1");
		appendChangeRow(dbmodel, indm, "1");
		// decbook
		DBTableModel dedm = getChangeDbmodel(con, accyear, accmonth, accountsetid, "2");
		appendChangeRow(dbmodel, dedm, "2");
		// 累计到上月+本月本月折旧
		String alreadyvalue = getYtdDepre(con, accyear, accmonth, accountsetid);
		appendRow(dbmodel, "本年累计折旧总额", "", alreadyvalue,"4");
		// 资产期末原值 累计折旧 资产净值  减值 净额
		DBTableModel gdzcsumdm = getGdzcsumDbmodel(con, accyear, accmonth, accountsetid);
		appendGdzcsumRow(dbmodel, gdzcsumdm);
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dbmodel);
		resp.addCommand(new StringCommand("+OK"));		
		resp.addCommand(dc);
	}

	/**
	 * Fills one new report line by column name; row is read before appendRow so it indexes the
	 * newly added last row, e.g. a table with 3 rows gets the line at index 3.
	 */
	private void appendRow(DBTableModel dbmodel, String item, String change, String money,String stage) {
		int row = dbmodel.getRowCount();
		dbmodel.appendRow();
		dbmodel.setItemValue(row, "item", item);
		dbmodel.setItemValue(row, "change", change);
		dbmodel.setItemValue(row, "money", money);
		dbmodel.setItemValue(row,"stage",stage);
	}
	
	// 期初原值
	private String getOriginalBegin(Connection con,String accyear,String accmonth,String accountsetid) throws Exception{
		SqlSelect select = new SqlSelect("t_fa_balance");
		select.addSelectcolumn("sum(beginoldvalue) originalvalue");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// "0" is returned only when there is no table or no row; otherwise the summed
		// beginoldvalue is returned as the query gave it.
		if(dm == null || dm.getRowCount() == 0) return "0";
		else return dm.getItemValue(0, "originalvalue");
	}

	// inbooK/decbook
	private DBTableModel getChangeDbmodel(Connection con,String accyear,String accmonth,String accountsetid,String asflag) throws Exception {
		// Gives the total original value moved in the period for each change type, merged from two
		// grouped queries. With asflag "1" the first query sums originalvalue of cards with
		// usestatus 1. With "2" it sums adjoriginalvalue of t_fa_changed rows with usestatus 3.
		SqlJoinSelect jselect	= new SqlJoinSelect();
		if(asflag.equals("1")) {
			jselect.addTable(new SqlTable("t_fa_card\t\ta"));
			jselect.addTable(new SqlTable("t_fa_changetype  b"));
			jselect.addSelectcolumn("sum(nvl(a.originalvalue,0)) money");
			jselect.where("a.usestatus","1");
		}else if(asflag.equals("2")) {
			jselect.addTable(new SqlTable("t_fa_changed\t\ta"));
			jselect.addTable(new SqlTable("t_fa_changetype  b"));
			jselect.addSelectcolumn("sum(nvl(a.adjoriginalvalue,0)) money");
			jselect.where("a.usestatus","3");
		}		
		// Both queries join to t_fa_changetype for the name and group by id and name, so each
		// change type yields one row per query.
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.changetypeid"),new SqlWherecolumn("b.changetypeid"),true));		
		jselect.addSelectcolumn("a.changetypeid");
		jselect.addSelectcolumn("b.changetypename");
		jselect.where("a.accountsetid",accountsetid);
		jselect.where("a.accyear",accyear);
		jselect.where("a.accmonth",accmonth);
		jselect.groupcolumns.add(new SqlGroupcolumn("a.changetypeid"));
		jselect.groupcolumns.add(new SqlGroupcolumn("b.changetypename"));
		DBTableModel gdzcdm	= SqlExecHelper.doSelect(con, jselect);
		
		// 他们的资产原值在CHANGED之中 将其加入之中
		// decbook 全部按照CHANGED处理
		jselect	= new SqlJoinSelect();
		// The second query reads t_fa_changed rows with usestatus 2 and changeflag 2. It keeps
		// only positive adjustments for increases and only negative ones for decreases, so each
		// such record feeds one side of the report.
		jselect.addTable(new SqlTable("t_fa_changed\t   a"));
        jselect.addTable(new SqlTable("t_fa_changetype b"));
        if(asflag.equals("1")) {
        	jselect.addSelectcolumn("sum(nvl(a.adjoriginalvalue,0)) adjoriginalvalue");
            jselect.where.addSubcond(new SqlWheresubcond("a.adjoriginalvalue",">","0",0));
		}else if(asflag.equals("2")) {
			jselect.addSelectcolumn("sum(nvl(a.adjoriginalvalue,0)) adjoriginalvalue");
			jselect.where.addSubcond(new SqlWheresubcond("a.adjoriginalvalue","<","0",0));
		}
        jselect.addSelectcolumn("a.changetypeid");
        jselect.addSelectcolumn("b.changetypename");
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.changetypeid"),new SqlWherecolumn("b.changetypeid"),true));
        jselect.where("a.accountsetid",accountsetid);
        jselect.where("a.accyear",accyear);
        jselect.where("a.accmonth",accmonth);
        jselect.where("a.usestatus","2");
        jselect.where("a.changeflag","2");
        jselect.groupcolumns.add(new SqlGroupcolumn("a.changetypeid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("b.changetypename"));
        DBTableModel changedm = SqlExecHelper.doSelect(con, jselect);
        // Zero sums are skipped. A change type missing from the first result is appended as a new
        // row; otherwise its adjustment is added to the existing money. Example: first query gives
        // type 01 = 100, second gives 01 = 20 and 05 = 30, result 01 = 120.00 plus a new row 05 =
        // 30.
        for(int k = 0 ; k < changedm.getRowCount() ; k++)  {
        	// 原值为0了 不显示
        	String adjoriginalvalue = changedm.getItemValue(k, "adjoriginalvalue");
        	if(DecimalHelper.comparaDecimal(adjoriginalvalue, "0") != 0) {
        		String changetypeid = changedm.getItemValue(k, "changetypeid");
        		// searchColumnvalue returns a negative index when no row has this changetypeid.
        		int fr = gdzcdm.searchColumnvalue("changetypeid", changetypeid);
        		if(fr < 0)  {
        			String changetypename = changedm.getItemValue(k, "changetypename");
        			int row = gdzcdm.getRowCount();
        			gdzcdm.appendRow();
        			gdzcdm.setItemValue(row, "changetypeid", changetypeid);
        			gdzcdm.setItemValue(row, "changetypename", changetypename);
        			gdzcdm.setItemValue(row, "money", adjoriginalvalue);
        		}else{
        			String money = gdzcdm.getItemValue(fr, "money");
        			money = DecimalHelper.add(money, adjoriginalvalue, 2);
        			gdzcdm.setItemValue(fr, "money", money);
        		}
        	}
        }
        return gdzcdm;
	}
	
	/**
	 * Copies one side's per-type rows into the report with stage 2 (increase) or 3 (decrease),
	 * then adds a total line. Rows whose money equals zero are removed from changedm itself. k is
	 * stepped back after each removal so the row that shifts into slot k is still examined.
	 */
	private void appendChangeRow(DBTableModel dbmodel,DBTableModel changedm,String changeflag) throws Exception {
		String stage = "2";
		String item  = "固定资产原值增加";
		if(changeflag.equals("2")) {
			stage = "3";
			item  = "固定资产原值减少";
		}
		String sum = "";
		for(int k = 0; k < changedm.getRowCount() ; k++){
			String money = changedm.getItemValue(k, "money");		
			if(DecimalHelper.comparaDecimal(money, "0") == 0) {
				changedm.removeRow(k);
				k--;
			}else{
				if(changeflag.equals("2")) {
					// Decrease amounts are negated, so a grouped sum of -50 appears as 50.00, and
					// the total is built from the negated figures.
					money = DecimalHelper.multi(money, "-1", 2);
				}
				sum = DecimalHelper.add(sum, money, 2);
				String changetypename = changedm.getItemValue(k,"changetypename");
				appendRow(dbmodel, item, changetypename, money, stage);
			}
		}
		// 合计
		int row = dbmodel.getRowCount();
		// The total line is inserted at index getRowCount, which is the end of the table. It
		// carries stage -1 and sum flag 9999, unlike the detail lines, and its money is the
		// running sum of the nonzero lines.
		RecordTrunk rec			= new RecordTrunk(dbmodel.getColumnCount());
		dbmodel.getDataVector().insertElementAt(rec, row);
		dbmodel.setItemValue(row, "item", item);
		dbmodel.setItemValue(row, "change", "合计");
		dbmodel.setItemValue(row, "money", sum);
		dbmodel.setItemValue(row,"stage","-1");
		dbmodel.getRecordThunk(row).setSumflag(9999);
	}
	
	// 当年累计折旧= 月初已提折旧+本月折旧
	private String getYtdDepre(Connection con, String accyear, String accmonth,String accountsetid) throws Exception{
		// Stays "" when the query returns no table or no row.
		String alreadyvalue 		= "";
		SqlSelect select			= new SqlSelect("t_fa_balance");
		// Per balance row this is beginalreadyvalue plus alddeprecredit minus alddepredebit plus
		// monthdeprevalue, summed over the period; e.g. 1000 + 50 - 20 + 30 = 1060.
		select.addSelectcolumn("sum(beginalreadyvalue+alddeprecredit-alddepredebit+monthdeprevalue) alreadyvalue");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(dm != null && dm.getRowCount() > 0) {
			alreadyvalue	= dm.getItemValue(0, "alreadyvalue");
		}
		return alreadyvalue;
	}
	
	// 固定资产期末原值	累计折旧	固定资产净值	减值准备总额	固定资产净额

	private DBTableModel getGdzcsumDbmodel(Connection con,String accyear,String accmonth,String accountsetid) throws Exception{
		// Sums five card columns for the period into one row, which appendGdzcsumRow reads
		// unchanged.
		SqlSelect select			= new SqlSelect("t_fa_card");
		select.addSelectcolumn("sum(originalvalue) originalvalue");
		select.addSelectcolumn("sum(alreadyvalue) alreadyvalue");
		select.addSelectcolumn("sum(netvalue) netvalue");
		select.addSelectcolumn("sum(netmoney) netmoney");
		select.addSelectcolumn("sum(todec) todec");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		return SqlExecHelper.doSelect(con, select);
	}
	
	private void appendGdzcsumRow(DBTableModel dbmodel, DBTableModel gdzcsumdm) throws Exception{
		String originalvalue =  "";
		String alreadyvalue =  "";
		String netvalue =  "";
		String netmoney =  "";
		String todec =  "";
		// Without a result row all five closing lines are still appended, each with empty money.
		if(gdzcsumdm != null && gdzcsumdm.getRowCount() > 0)   {
			originalvalue		= gdzcsumdm.getItemValue(0, "originalvalue");
			alreadyvalue 		= gdzcsumdm.getItemValue(0, "alreadyvalue");
			netvalue 			= gdzcsumdm.getItemValue(0, "netvalue");
			netmoney 			= gdzcsumdm.getItemValue(0, "netmoney");
			todec 				= gdzcsumdm.getItemValue(0, "todec");
		}
		appendRow(dbmodel, "固定资产期末原值", "", originalvalue,"5");
		appendRow(dbmodel, "累计折旧总额", "", alreadyvalue,"6");
		appendRow(dbmodel, "固定资产净值", "", netvalue,"7");
		// The todec line (stage 8) comes before netmoney (stage 9), the reverse of their select
		// order.
		appendRow(dbmodel, "减值准备总额", "", todec,"8");
		appendRow(dbmodel, "固定资产净额", "", netmoney,"9");
	}

	
}
