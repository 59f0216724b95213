/*
 * Writes one audit row into t_gl_voucher_log each time a voucher or one of its entries is added,
 * changed or deleted. The public methods differ only in the fixed memo text they pass. They hand
 * off to one of two private builders, which create a fresh log model from getLogsDbmodel, copy the
 * operator, the voucher and optionally the entry fields into its single row, and save it on the
 * caller's connection. No state is kept between calls; each call builds and saves its own model.
 */
package com.callebex.tfn.gl.server.voucherhelper.service;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 此类应用在凭证logs操作
 */
public class TVoucherLogService {

	
	/**
	 * 新增凭证，日志记录
	 * @param con
	 * @param vouchermdm
	 * @throws Exception
	 */
	public static void genVoucherNewLogs(Connection con , DBTableModel vouchermdm, TUserinfo userinfo) throws Exception{
		String memo = "新增凭证";
		// The voucher-level methods always read master row 0, so vouchermdm must hold the voucher
		// being logged in its first row.
		genVoucherLogsRecord(con,vouchermdm,0,memo,userinfo);
	}
	
	/**
	 * 修改凭证记录日志记录
	 * @param con
	 * @param vouchermdm
	 * @throws Exception
	 */
	public static void genVoucherMondifyLogs(Connection con , DBTableModel vouchermdm, TUserinfo userinfo)throws Exception{
		String memo = "修改凭证";
		genVoucherLogsRecord(con,vouchermdm,0,memo,userinfo);
	}
	
	/**
	 * 删除凭证，日志记录
	 * @param con
	 * @param vouchermdm
	 * @throws Exception
	 */
	public static void genVoucherDeleteLogs(Connection con , DBTableModel vouchermdm, TUserinfo userinfo)throws Exception{
		String memo = "删除凭证";
		genVoucherLogsRecord(con,vouchermdm,0,memo,userinfo);
	}
	//修改凭证，添加分录
	public static void genEntryNewLogs(Connection con ,DBTableModel vouchermdm,DBTableModel voucherddm, int dr , TUserinfo userinfo)throws Exception{
		String memo = "修改凭证，新增分录";
		// Entry-level logging also fixes the master row at 0, but copies entry fields from the
		// caller's detail row dr.
		genEntryLogsRecord(con,vouchermdm,0,voucherddm,dr,memo,userinfo);
	}
	//修改凭证，修改分录
	public static void genEntryMondifyLogs(Connection con ,DBTableModel vouchermdm,DBTableModel voucherddm, int dr, TUserinfo userinfo)throws Exception{
		String memo = "修改凭证，修改分录";
		genEntryLogsRecord(con,vouchermdm,0,voucherddm,dr,memo,userinfo);
	}
	//修改凭证，删除分录
	public static void genEntryDeleteLogs(Connection con ,DBTableModel vouchermdm,DBTableModel voucherddm, int dr , TUserinfo userinfo)throws Exception{
		String memo = "修改凭证，删除分录";
		genEntryLogsRecord(con,vouchermdm,0,voucherddm,dr,memo,userinfo);
	}
	
	/**
	 * 操作员日志信息
	 * @return
	 */
	static DBTableModel getLogsDbmodel(){
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		//日志主键  序列生成
		DBColumnDisplayInfo col =new DBColumnDisplayInfo("seqid", "number");
		col.setIspk(true);
		col.setSeqname("t_gl_voucher_log_seq");
		infos.add(col);
		
		//操作日期
		col =new DBColumnDisplayInfo("credate", "date");
		infos.add(col);
		
		//凭证日期
		col =new DBColumnDisplayInfo("voucherdate", "date");
		infos.add(col);
		
		//凭证类型
		col =new DBColumnDisplayInfo("vouchertypeid", "number");
		infos.add(col);
		
		//凭证编号
		col =new DBColumnDisplayInfo("voucherno", "varchar");
		infos.add(col);
		
		//凭证id
		col =new DBColumnDisplayInfo("voucherid", "number");
		infos.add(col);
		
		//分录id
		col =new DBColumnDisplayInfo("voucherentryid", "number");
		// voucherentryid and accountid are filled only by genEntryLogsRecord; voucher-level log
		// rows leave them unset.
		infos.add(col);
		
		//科目id
		col =new DBColumnDisplayInfo("accountid", "number");
		infos.add(col);
		
		//操作人
		col =new DBColumnDisplayInfo("operatorid", "number");
		infos.add(col);
		
		//操作人姓名
		col =new DBColumnDisplayInfo("operatorname", "varchar");
		infos.add(col);
		
		//备注
		col =new DBColumnDisplayInfo("memo", "varchar");
		infos.add(col);
		
		col =new DBColumnDisplayInfo("accountsetid", "number");
		infos.add(col);
		
		// A new, empty model is returned on every call, so each log write starts from zero rows.
		return new DBTableModel(infos);
	}
	
	/**
	 * 根据凭证情况，备注，生成记录日志信息
	 * @param con
	 * @param mastermodel
	 * @param row
	 * @param memo
	 * @param userinfo
	 * @throws Exception
	 */
	private static void genVoucherLogsRecord(Connection con,DBTableModel mastermodel,int row,String memo, TUserinfo userinfo)throws Exception{
		DBTableModel dbmodel = getLogsDbmodel();
		// The model is empty, so logrow is 0; reading the count before appendRow makes the index
		// point at the row appendRow then adds.
		int logrow = dbmodel.getRowCount();
		
		Date date = new Date();
		// The operation time is stored as text in yyyy-MM-dd HH:mm:ss form, taken when the record
		// is built.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String operatedate = sdf.format(date);
		
		dbmodel.appendRow();
		dbmodel.setItemValue(logrow,"credate",operatedate);
		dbmodel.setItemValue(logrow,"operatorid",userinfo.getOperatorid());
		dbmodel.setItemValue(logrow,"operatorname",userinfo.getOperatorname());
		// The log's voucherdate is the master's credate column, while the log's own credate is the
		// operation time above.
		dbmodel.setItemValue(logrow,"voucherdate",mastermodel.getItemValue(row, "credate"));
		dbmodel.setItemValue(logrow, "vouchertypeid", mastermodel.getItemValue(row, "vouchertypeid"));
		dbmodel.setItemValue(logrow, "voucherno", mastermodel.getItemValue(row, "voucherno"));
		dbmodel.setItemValue(logrow, "voucherid", mastermodel.getItemValue(row, "voucherid"));
		dbmodel.setItemValue(logrow, "memo", memo);
		dbmodel.setItemValue(logrow, "accountsetid", userinfo.getAccountsetid());
		// Listeners are notified of the edits before the one-row model is written to
		// t_gl_voucher_log through the caller's connection.
		dbmodel.fireDatachanged();
		SqlExecHelper.doSave(con, dbmodel, "t_gl_voucher_log",null);
	}
	/**
	 * 生成分录日志
	 * @param con
	 * @param mastermodel
	 * @param mr
	 * @param detailmodel
	 * @param dr
	 * @param memo
	 * @param userinfo
	 * @throws Exception
	 */
	private static void genEntryLogsRecord(Connection con,DBTableModel mastermodel,int mr,DBTableModel detailmodel,int dr,String memo, TUserinfo userinfo)throws Exception{
		DBTableModel dbmodel = getLogsDbmodel();
		// Same single-row layout as genVoucherLogsRecord: logrow is 0 because the model starts
		// empty.
		int logrow = dbmodel.getRowCount();

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String operatedate = sdf.format(date);
		
		dbmodel.appendRow();
		dbmodel.setItemValue(logrow,"credate",operatedate);
		dbmodel.setItemValue(logrow,"operatorid",userinfo.getOperatorid());
		dbmodel.setItemValue(logrow,"operatorname",userinfo.getOperatorname());
		dbmodel.setItemValue(logrow,"voucherdate",mastermodel.getItemValue(mr, "credate"));
		dbmodel.setItemValue(logrow, "vouchertypeid", mastermodel.getItemValue(mr, "vouchertypeid"));
		dbmodel.setItemValue(logrow, "voucherno", mastermodel.getItemValue(mr, "voucherno"));
		dbmodel.setItemValue(logrow, "voucherid", mastermodel.getItemValue(mr, "voucherid"));
		// Entry id and account come from detail row dr, while voucher fields come from master row
		// mr.
		dbmodel.setItemValue(logrow, "voucherentryid", detailmodel.getItemValue(dr, "voucherentryid"));
		dbmodel.setItemValue(logrow, "accountid", detailmodel.getItemValue(dr, "accountid"));
		dbmodel.setItemValue(logrow, "memo", memo);
		dbmodel.setItemValue(logrow, "accountsetid", userinfo.getAccountsetid());
		dbmodel.fireDatachanged();
		SqlExecHelper.doSave(con, dbmodel, "t_gl_voucher_log",null);
	}
}
