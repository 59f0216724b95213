/*
 * Reads vouchers and voucher entries from the voucher tables or their views, deletes a voucher
 * together with its entries, and checks whether voucher numbers within an account set, year, month
 * and voucher type run without gaps. Most reads request a for-update select, so the returned rows
 * are fetched as locked through the caller's connection. The id-based reads and the year/month
 * read return null on a null or empty key instead of querying. The methods share no state; each
 * builds its own SqlSelect or SqlDelete and runs it through SqlExecHelper or SqlapiFactory.
 */
package com.callebex.tfn.gl.server.voucherhelper.service;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class TVoucherService {
	
	public  static DBTableModel getVoucherDbmodel( Connection con, String voucherid )throws Exception{
		return onSelectVoucher(con, voucherid, "t_gl_voucher");
	} 
	public  static DBTableModel getVoucherTempDbmodel( Connection con, String voucherid )throws Exception{
		return onSelectVoucher(con, voucherid, "t_gl_vouchertemp");
	} 
	
	private static  DBTableModel onSelectVoucher( Connection con, String voucherid, String tablename )throws Exception{
		
		// A null or empty id returns null, not an empty model, so callers must check for null.
		if( voucherid == null || voucherid.length() == 0 ){
			return null;
		}
		
		SqlSelect select = new SqlSelect( tablename );
		select.addSelectcolumn( "*" );
		select.where.addSubcond( new SqlWheresubcond( "voucherid", "=", voucherid, 0 ));
		// Selects for update so the voucher rows stay locked for the transaction held on con.
		select.setForupdate( true );
		DBTableModel dm = SqlExecHelper.doSelect( con, select );
		return dm;		
	}
	
	public static DBTableModel getVoucherDbmodel(	Connection con,
			String accyear,
			String accmonth, String accountsetid )throws Exception{
		// The public parameter order is year, month, account set, but the private overload takes
		// the account set first, so the arguments are reordered here.
		return onSelectVoucher( con, accountsetid, accyear, accmonth, "t_gl_voucher" );
	}	
	
	private static  DBTableModel onSelectVoucher(	Connection con,
			String accountsetid,
			String accyear,
			String accmonth,
			String tablename )throws Exception{
		
		// Only year and month are checked; accountsetid goes into the where clause unchecked.
		if( accyear == null || accyear.length() == 0 ){
			return null;
		}
		
		if( accmonth == null || accmonth.length() == 0 ){
			return null;
		}
		
		SqlSelect select = new SqlSelect( tablename );
		select.addSelectcolumn( "*" );
		select.where.addSubcond( new SqlWheresubcond( "accyear", "=", accyear, 0 ));
		select.where.addSubcond( new SqlWheresubcond( "accmonth", "=", accmonth, 0 ));
		select.where.addSubcond( new SqlWheresubcond( "accountsetid", "=", accountsetid, 0 ));
		select.setForupdate( true );
		DBTableModel dm = SqlExecHelper.doSelect( con, select );
		return dm;		
	}
	
	
	/**
	 * Unlike the other reads, this one has no empty-key check; sorts is optional and adds
	 * ascending ordering only when non-null.
	 */
	public static DBTableModel getVoucherDbmodel( Connection con, 
											      String accountsetid,
												  String accyear, 
												  String accmonth, 
												  String vouchertypeid,
												  String[] sorts ) throws Exception{
		SqlSelect select = new SqlSelect ("t_gl_voucher" );
		select.addSelectcolumn( "*" );
		select.where.addSubcond( new SqlWheresubcond( "accountsetid", "=", accountsetid, 0 ));
		select.where.addSubcond( new SqlWheresubcond( "accyear", "=", accyear, 0 ));
		select.where.addSubcond( new SqlWheresubcond( "accmonth", "=", accmonth, 0 ));
		select.where.addSubcond( new SqlWheresubcond( "vouchertypeid", "=", vouchertypeid, 0 ));
		select.setForupdate( true );
		if( sorts != null ){
			select.orderAsc(sorts);
		}
		DBTableModel dm = SqlExecHelper.doSelect( con, select );
		return dm;
	}
	
	/**
	 * Returns every entry of one voucher, keyed by voucherid; getVoucherEntryDbmodel below fetches
	 * a single entry by its own id.
	 */
	public  static DBTableModel getVoucherentryDbmodel( Connection con, String voucherid )throws Exception{
		if( voucherid == null || voucherid.length() == 0 ){
			return null;
		}
		
		SqlSelect select = new SqlSelect( "t_gl_voucherentry" );
		select.addSelectcolumn( "*" );
		select.where.addSubcond( new SqlWheresubcond( "voucherid", "=", voucherid, 0 ));
		select.setForupdate( true );
		DBTableModel dm = SqlExecHelper.doSelect( con, select );
		return dm;		
	}
	public  static DBTableModel getVoucherEntryDbmodel( Connection con, String voucherentryid )throws Exception{
		if( voucherentryid == null || voucherentryid.length() == 0 ){
			return null;
		}
		
		SqlSelect select = new SqlSelect( "t_gl_voucherentry" );
		select.addSelectcolumn( "*" );
		select.where.addSubcond( new SqlWheresubcond( "voucherentryid", "=", voucherentryid, 0 ));
		select.setForupdate( true );
		DBTableModel dm = SqlExecHelper.doSelect( con, select );
		return dm;		
	}
	
	public static DBTableModel getVoucherDbmodel(	Connection con, SqlSelect select )throws Exception{
		// Replaces whatever table the caller set with the view t_gl_voucher_v; the caller supplies
		// only the conditions and ordering.
		select.table = new SqlTable( "t_gl_voucher_v" );
		select.addSelectcolumn( "*" );
		DBTableModel dm = SqlExecHelper.doSelect( con, select );
		return dm;
	}	
	public static DBTableModel getVoucherentryDbmodel(Connection con, SqlSelect select)throws Exception{
		// Same pattern for entries: the caller's table is overwritten with the view
		// t_gl_voucherentry_v.
		select.table = new SqlTable( "t_gl_voucherentry_v" );
		select.addSelectcolumn( "*" );
		DBTableModel dm = SqlExecHelper.doSelect( con, select );
		return dm;
	}
	
	public static void deleteVoucher( Connection con, String voucherid )throws Exception{
		onDeleteVoucher( con, voucherid, "t_gl_voucher", "t_gl_voucherentry");
	}
	
	public static void deleteVoucherTemp( Connection con, String voucherid )throws Exception{
		onDeleteVoucher( con, voucherid, "t_gl_voucher_temp", "t_gl_voucherentry_temp");
	}
	
	private static void onDeleteVoucher( Connection con, String voucherid, String mtablename, String dtablename )throws Exception{
		SqlDelete delete = new SqlDelete();
		// Entries are deleted before the voucher itself; the same where clause is then reused by
		// swapping only the table.
		delete.table( dtablename );
		delete.where( "voucherid", voucherid );
		SqlapiFactory.getDefault().execDelete( con, delete);
		delete.setTable( new SqlTable( mtablename ));
		SqlapiFactory.getDefault().execDelete( con, delete);
	}
	/**
	 * 根据账套,年份,月份，凭证字判断凭证号是否连续（有没有断号）
	 * 
	 * return 返回ParamCommand，有断号时包含参数voucherno和credate
	 * voucherno：为编号中断开的地方。
	 * credate: 为断开的前一个凭证的账簿日期
	 */
	public static ParamCommand getBreakno( Connection con, String accountsetid,
												  String accyear, 
												  String accmonth, 
												  String vouchertypeid, boolean ispost,
												  String[] sorts ) throws Exception{
		// An empty ParamCommand means no gap was found, or that no vouchers matched.
		ParamCommand pc = new ParamCommand();
		SqlSelect select = new SqlSelect ("t_gl_voucher" );
		select.addSelectcolumn( "voucherno" );
		select.addSelectcolumn( "credate" );
		select.where.addSubcond( new SqlWheresubcond( "accountsetid", "=", accountsetid, 0 ));
		select.where.addSubcond( new SqlWheresubcond( "vouchertypeid", "=", vouchertypeid, 0 ));
		select.where.addSubcond( new SqlWheresubcond( "accyear", "=", accyear, 0 ));
		select.where.addSubcond( new SqlWheresubcond( "accmonth", "=", accmonth, 0 ));
		// The check walks rows in the order sorts gives, so sorts must order by voucher number for
		// the gap test to hold.
		select.orderAsc(sorts);
		DBTableModel dm = null;
		dm = SqlExecHelper.doSelect( con, select );
		if(dm==null || dm.getRowCount()<=0){
			return pc;
		}else{
			String voucherno = dm.getItemValue(0, "voucherno");
			String credate = dm.getItemValue(0, "credate");
			// Adding 0 at scale 0 turns the first number into plain integer text for comparison
			// with "1"; any other first number reports the gap as 1, with the first voucher's
			// credate.
			if(!"1".equals(DecimalHelper.add(voucherno, "0", 0))){
				pc.addParam( "voucherno", "1" );
				pc.addParam( "credate", credate );
				return pc;
			}
			// Each later number must equal the previous one plus 1. For 1, 2, 4: 2 matches, then
			// the expected 3 differs from 4, so voucherno 3 and the credate of voucher 2 are
			// returned. Rows with a null or empty number are skipped and do not advance the count.
			for(int i=1;i<dm.getRowCount();i++){
				String num = dm.getItemValue(i, "voucherno");
				if(null!=num&&num.length()>=1){
					voucherno = DecimalHelper.add(voucherno, "1", 0);
					if(!voucherno.equals(DecimalHelper.add(num, "0", 0))){
						pc.addParam( "voucherno", voucherno );
						pc.addParam( "credate", credate );
						return pc;
					}else{
						// Keeps the raw number and its date; the next pass adds 1 to it before
						// comparing.
						voucherno = num;
						credate = dm.getItemValue(i, "credate");
					}
				}
			}
		}
		return pc;
	}
	
}
