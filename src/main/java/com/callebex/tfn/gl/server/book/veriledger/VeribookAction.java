/*
 * Returns, for a voucher-entry query, the distinct account rows (id, code, direction, name) that
 * match a period range and optional account, business-number and business-date ranges. The
 * conditions come from the first row of the model in request command 1, and an optional
 * auxiliary-item model comes from command 2. The start period is passed to
 * BookSerivce.isExistsPeriod before the query is built. On success the transaction is committed
 * and the response carries "+OK" followed by the result model; on any exception it is rolled back
 * and only an "-Error:" message is sent.
 */
package com.callebex.tfn.gl.server.book.veriledger;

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
import com.callebex.tfn.gl.server.book.BookSerivce;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

public class VeribookAction extends ServerAction {
	Category logger = Category.getInstance(VeribookAction.class);
	private static final String action_name="GL:查询往来核销对账单";
	public VeribookAction() {
		super(action_name);
	}

	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename,ServerEvent svrevent) throws Exception {
		
		// Every condition is read from row 0 of this model, so only the first row counts.
		DataCommand dc=(DataCommand)req.commandAt(1);
		DBTableModel conddm=dc.getDbmodel();
		DBTableModel auxdm=null;
		// The auxiliary model is optional: with fewer than three commands auxdm stays null and is
		// passed to getPageRule as null.
		if (req.getCommandcount()>=3){
			DataCommand dc1=(DataCommand)req.commandAt(2);
			auxdm=dc1.getDbmodel();
		}
		try {
			String accountsetid=conddm.getItemValue(0,"accountsetid");
			String accountid=conddm.getItemValue(0,"accountid");
			String saccyear=conddm.getItemValue(0,"saccyear");
			String saccmonth=conddm.getItemValue(0,"saccmonth");
			// Its return value is ignored, and any exception it raises goes to the catch branch,
			// which rolls back and reports the error.
			BookSerivce.isExistsPeriod(con,accountsetid,saccyear,saccmonth);
			String eaccyear=conddm.getItemValue(0,"eaccyear");
			String eaccmonth=conddm.getItemValue(0,"eaccmonth");
			String sbusinessdate=conddm.getItemValue(0,"sbusinessdate");
			String ebusinessdate=conddm.getItemValue(0,"ebusinessdate");
			String sbusinessno=conddm.getItemValue(0,"sbusinessno");
			String ebusinessno=conddm.getItemValue(0,"ebusinessno");
			DBTableModel ruledm=getPageRule(con,accountsetid,saccyear,saccmonth,eaccyear,eaccmonth,accountid,
					sbusinessdate,ebusinessdate,
					sbusinessno,ebusinessno,auxdm);
			DataCommand dc1=new DataCommand();
			dc1.setDbmodel(ruledm);
			// The commit happens before anything is added to the response, so "+OK" is only sent
			// once the commit has succeeded.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			resp.addCommand(dc1);
			
		} catch (Exception e) {
			// Returns -1 with a single "-Error:" command; the success path returns 0 with "+OK"
			// followed by the data command.
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
			return -1;
		}
		return 0;
	}

	private DBTableModel getPageRule(java.sql.Connection con,String accountsetid,
			String saccyear,String saccmonth,
			String eaccyear,String eaccmonth,
			String accountid,
			String sbusinessdate,String ebusinessdate,
			String sbusinessno,String ebusinessno,
			DBTableModel auxdm
			) throws Exception {
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_voucherentry v1"));
		jselect.addTable(new SqlTable("t_gl_voucher      v2"));
		jselect.where.addJoincond(new SqlWhereJoincond("v1.voucherid", "v2.voucherid"));

		jselect.addTable(new SqlTable("t_gl_account       c"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.accountid"), new SqlWherecolumn("c.accountid"), true));

		// DISTINCT applies to the whole select list, so entries of the same account fold into one
		// row unless other selected columns differ.
		jselect.addSelectcolumn("distinct v1.accountid");
		jselect.addSelectcolumn("c.accountcode");
		jselect.addSelectcolumn("c.direction");
		jselect.addSelectcolumn("c.accountname");
		jselect.where("v2.accountsetid",accountsetid);
		// nvl maps a null flag to 0, so only accounts whose busiaccounting equals 1 are listed.
		jselect.where("nvl(c.busiaccounting,0)","1");

		// Periods are compared as year*100+month on both sides; for example year 5 and month 11
		// become 511, and because a month is below 100 this key orders periods in time.
		jselect.where.addSubcond(
				new SqlWheresubcond("v2.accyear*100+v2.accmonth", ">=", DecimalHelper.add(DecimalHelper.multi(saccyear,"100",0),saccmonth,0), 0));
		jselect.where.addSubcond(
				new SqlWheresubcond("v2.accyear*100+v2.accmonth", "<=", DecimalHelper.add(DecimalHelper.multi(eaccyear,"100",0),eaccmonth,0), 0));
		// The account filter is skipped when accountid is null or empty, which lists every
		// qualifying account.
		if (accountid!=null&&accountid.length()>0)jselect.where("v1.accountid",accountid);
		if (sbusinessno!=null && sbusinessno.length()>0) jselect.where.addSubcond( 
				new SqlWheresubcond("v1.businessno", ">=", sbusinessno, 1));
		if (ebusinessno!=null && ebusinessno.length()>0) jselect.where.addSubcond( 
				new SqlWheresubcond("v1.businessno", "<=", ebusinessno, 1));
		// "0000-00-00" is treated like an empty value, so that date bound is left out.
		if (sbusinessdate!=null && sbusinessdate.length()>0 && !sbusinessdate.equals("0000-00-00")) jselect.where.addSubcond( 
				new SqlWheresubcond("v1.businessdate", ">=", sbusinessdate, 2));
		if (ebusinessdate!=null && ebusinessdate.length()>0 && !ebusinessdate.equals("0000-00-00")) jselect.where.addSubcond( 
				new SqlWheresubcond("v1.businessdate", "<=", ebusinessdate, 2));
		
		jselect.orderAsc("c.accountcode");
		// Runs after the ordering is set, with the entry alias v1 and auxdm, which may be null.
		BookSerivce.addAuxItemSelect(jselect, auxdm, "v1", false, true);

		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		return dm;
	}

}
