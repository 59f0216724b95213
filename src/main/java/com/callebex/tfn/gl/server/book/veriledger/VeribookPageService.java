/*
 * Builds and runs the detail query for one account's voucher entries. It joins entries to their
 * vouchers, business units and accounts. It returns voucher header fields, local and foreign debit
 * and credit, quantities, the verification amounts and flags, and the unit as baseunit. Rows are
 * limited by account set, account, a year*100+month period range, optional business-number and
 * business-date ranges, and optional auxiliary ids read from the ParamCommand. They are ordered by
 * period, then business number and date, creation date, serial number and fmid.
 */
package com.callebex.tfn.gl.server.book.veriledger;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class VeribookPageService {
	public static DBTableModel getPageDataDbmodel(java.sql.Connection con, 
			String accountsetid, String saccyear,String saccmonth,String eaccyear,
			String eaccmonth, String accountid, 
			String sbusinessdate, String ebusinessdate, 
			String sbusinessno, String ebusinessno,ParamCommand pc
			) throws Exception {
		SqlJoinSelect jselect = new SqlJoinSelect();
		jselect.addTable(new SqlTable("t_gl_voucherentry v1"));
		jselect.addTable(new SqlTable("t_gl_voucher      v2"));
		jselect.where.addJoincond(new SqlWhereJoincond("v1.voucherid", "v2.voucherid"));

		jselect.addTable(new SqlTable("t_busi_units_dtl  u"));
		jselect.where.addJoincond( 
				new SqlWhereJoincond(new SqlWherecolumn("v1.unitid"), new SqlWherecolumn("u.unitid"), true));

		jselect.addTable(new SqlTable("t_gl_account c"));
		jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.accountid"), new SqlWherecolumn("c.accountid"), true));

		jselect.addSelectcolumn("v2.accountsetid");
		jselect.addSelectcolumn("v2.accyear");
		jselect.addSelectcolumn("v2.accmonth");
		jselect.addSelectcolumn("v2.credate");
		jselect.addSelectcolumn("v2.voucherid");
		jselect.addSelectcolumn("v2.ispost");
		jselect.addSelectcolumn("v2.serialnum");
		
		jselect.addSelectcolumn("v1.explanation");
		jselect.addSelectcolumn("v1.accountid");
		jselect.addSelectcolumn("v1.fmid");
		jselect.addSelectcolumn("v1.exchangerate");
		jselect.addSelectcolumn("v1.businessno");
		jselect.addSelectcolumn("v1.businessdate");
		jselect.addSelectcolumn("v1.unitid");
		jselect.addSelectcolumn("v1.debit");
		jselect.addSelectcolumn("v1.credit");
		jselect.addSelectcolumn("v1.fmdebit");
		jselect.addSelectcolumn("v1.fmcredit");
		jselect.addSelectcolumn("v1.debitqty");
		jselect.addSelectcolumn("v1.creditqty");
		jselect.addSelectcolumn("c.accountcode");
		jselect.addSelectcolumn("c.accountname");
		jselect.addSelectcolumn("c.direction");
		// The unit name is renamed baseunit in the result.
		jselect.addSelectcolumn("u.unit baseunit");
		jselect.addSelectcolumn("v1.veriorimoney");
		jselect.addSelectcolumn("v1.vericurmoney");
		jselect.addSelectcolumn("v1.veriqty");
		jselect.addSelectcolumn("v1.veriuseqty");
		jselect.addSelectcolumn("v1.moneyverififlag");
		jselect.addSelectcolumn("v1.qtyverififlag");

		// Same period key as the account list query: for example year 5 month 11 becomes 511,
		// checked against both bounds.
		jselect.where.addSubcond(
				new SqlWheresubcond("v2.accyear*100+v2.accmonth", ">=", DecimalHelper.add(DecimalHelper.multi(saccyear,"100",0),saccmonth,0), 0));
		jselect.where.addSubcond(
				new SqlWheresubcond("v2.accyear*100+v2.accmonth", "<=", DecimalHelper.add(DecimalHelper.multi(eaccyear,"100",0),eaccmonth,0), 0));
		jselect.where("v2.accountsetid",accountsetid);
		// Unlike the account list query, the account condition is added without an emptiness
		// check.
		jselect.where("v1.accountid", accountid);
		if (sbusinessno!=null && sbusinessno.length()>0) jselect.where.addSubcond( 
				new SqlWheresubcond("v1.businessno", ">=", sbusinessno, 1));
		if (ebusinessno!=null && ebusinessno.length()>0) jselect.where.addSubcond( 
				new SqlWheresubcond("v1.businessno", "<=", ebusinessno, 1));
		// An empty value or "0000-00-00" leaves that date bound out.
		if (sbusinessdate!=null && sbusinessdate.length()>0&& !sbusinessdate.equals("0000-00-00")) jselect.where.addSubcond( 
				new SqlWheresubcond("v1.businessdate", ">=", sbusinessdate, 2));
		if (ebusinessdate!=null && ebusinessdate.length()>0&& !ebusinessdate.equals("0000-00-00")) jselect.where.addSubcond( 
				new SqlWheresubcond("v1.businessdate", "<=", ebusinessdate, 2));
		// Each of these eleven names is both a parameter key and a v1 column; a non-empty
		// parameter value adds an equality filter on that column, and empty or missing values add
		// nothing. pc must be non-null because getValue is called on it for every name.
		String itemcols[]={"deptid","companyid","employeeid","projectid","goodsid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
		String itemid="";
		for (int i=0;i<itemcols.length;i++){
			itemid=pc.getValue(itemcols[i]);
			if (itemid!=null && itemid.length()!=0){
				jselect.where("v1."+itemcols[i],itemid);
			}
		}
		

		// Sorting by period first and then business number groups each period's entries by
		// business number, with fmid as the last tiebreaker.
		jselect.ordercolumns.add(new SqlOrdercolumn("v2.accyear"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v2.accmonth"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v1.businessno"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v1.businessdate"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v2.credate"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v2.serialnum"));
		jselect.ordercolumns.add(new SqlOrdercolumn("v1.fmid"));

		DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
		
		return dm;
	}

}
