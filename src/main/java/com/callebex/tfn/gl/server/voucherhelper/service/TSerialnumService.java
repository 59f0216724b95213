/*
 * Computes, stores and checks voucher numbers for one account set, year, month and voucher type,
 * using t_gl_voucher, the counter table t_gl_voucher_serialnum and the gap table
 * T_GL_VOUCHER_URERINUM. calcSerialnum is the shared core: when parameter GL.28 is "1" it first
 * takes the smallest recorded gap, otherwise, or when no gap exists, it uses max(voucherno)+1.
 * getSerialnum only reads that value, while synSerialnum removes the used gap and writes the
 * number into the counter table. insertHyphen, deleteHyphen and removeHyphen keep the gap table in
 * step when a voucher's number changes, and the check methods scan a period for breaks or
 * duplicates. All work runs on the caller's Connection, and several selects lock rows for update,
 * so calls belong inside the caller's transaction.
 */
package com.callebex.tfn.gl.server.voucherhelper.service;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.util.Vector;

import org.apache.log4j.Category;

public class TSerialnumService {
	static Category logger = Category.getInstance(TSerialnumService.class);
	
	/**
	 * 返回流水号，并自动加1
	 * 
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param vouchertypeid
	 * @return
	 * @throws Exception
	 */
	public static String getSerialnum( Connection con,String accountsetid, String accyear, String accmonth, String vouchertypeid )
	throws Exception {
		// With no voucher type there is nothing to number, so an empty string is returned instead
		// of querying.
		if(vouchertypeid==null || vouchertypeid.length() == 0 )
			return "";
		// isdel is false, so a reused gap stays in the gap table; repeated calls return the same
		// number until synSerialnum or removeHyphen consumes it.
		return calcSerialnum(con, accountsetid, accyear, accmonth,vouchertypeid,false);
	}
	/**
	 * 同步流水号，也就是将当月最大的记录序列号更新到当月流水号表中
	 * 
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param vouchertypeid
	 * @return
	 * @throws Exception
	 */
	public static String synSerialnum( Connection con,String accountsetid, String accyear, String accmonth, String vouchertypeid )
	throws Exception {
		if(vouchertypeid==null || vouchertypeid.length() == 0 )
			throw new Exception("凭证字不能空");
		
		// isdel is true here, so a gap taken by calcSerialnum is deleted in the same step, before
		// the counter row is written.
		String serialnum = calcSerialnum(con, accountsetid, accyear, accmonth,vouchertypeid,true);
		//查询流水号
		SqlSelect select = new SqlSelect("t_gl_voucher_serialnum");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		select.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
		// Locks the period's counter row so that concurrent callers in other transactions cannot
		// both read and then overwrite the same vouchercount.
		select.setForupdate(true);
		DBTableModel serialdm = SqlExecHelper.doSelectOne(con,select);
		// No counter row yet: the empty result model is reused as a one-row insert template, with
		// seqid marked as the key and filled from the named sequence on save.
		if(serialdm ==null || serialdm.getRowCount()==0){
			DBColumnDisplayInfo col = serialdm.getDBColumnDisplayInfo("seqid");
			col.setIspk(true);
			col.setSeqname("t_gl_voucher_serialnum_seq");
			//流水号不存在，要插入数据
			serialdm.appendRow();			
			serialdm.setItemValue(0,"accountsetid", accountsetid);
			serialdm.setItemValue(0,"accyear", accyear);
			serialdm.setItemValue(0,"accmonth", accmonth);
			serialdm.setItemValue(0,"vouchertypeid", vouchertypeid);
			// vouchercount holds the number just computed, not a count of vouchers; for example
			// max voucherno "0007" stores 8.
			serialdm.setItemValue(0,"vouchercount", serialnum);
			//保存流水号
			SqlExecHelper.doSave(con,serialdm,"t_gl_voucher_serialnum",null);
		}else{
			//流水号存在，要更新
			String seqid = serialdm.getItemValue(0,"seqid");
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("t_gl_voucher_serialnum");
			// The existing row is found by its seqid and only vouchercount is overwritten.
			update.addColumnvalue(new SqlUpdateColumnvalue("vouchercount",serialnum,0));
			update.where.addSubcond(new SqlWheresubcond("seqid","=",seqid,0));
			SqlapiFactory.getDefault().execUpdate(con,update);
		}
		return serialnum;
	}
	
	/**
	 * 判断流水号是否允许断号，也就是是否允许占线
	 * 
	 * @param con
	 * @param accountsetid
	 * @return
	 * @throws Exception
	 */
	private static boolean isHyphen(Connection con, String accountsetid) throws Exception {
		// Only the exact value "1" turns on gap reuse; any other value or a missing parameter
		// means numbers always continue from the current maximum.
		String param = SysparamHelper.getParamValue(con, "GL.28", accountsetid);
		return "1".equals(param);
	}
	/**
	 * 计算凭证流水号
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param vouchertypeid
	 * @throws Exception
	 */
	private static String calcSerialnum(Connection con,String accountsetid, String accyear, String accmonth, String vouchertypeid,boolean isdel) throws Exception {
		// isadd records whether serinum came from the voucher maximum, which needs +1, rather than
		// from the gap table, which is used as stored.
		String serinum = ""; 
		boolean isadd = false;
		if(isHyphen(con, accountsetid)){
			serinum = getUrserinum(con,accountsetid,accyear,accmonth,vouchertypeid,isdel);
		}
		// Also reached when gap reuse is on but the gap table has no row for this period and type.
		if(serinum == null || serinum.length() == 0){
			/**
	 		 * 流水号
	 		 * select max(voucherno) serialnum from t_gl_voucher where accountsetid=? and accyear=? and accmonth =? and vouchertypeid=?
	 		 * 
	 		 */
			serinum = getVouchermaxno(con,accountsetid,accyear,accmonth,vouchertypeid);
			isadd = true;
		}
		// An empty maximum means the period has no voucher of this type yet, so numbering starts
		// at "1".
		if(serinum==null || serinum.length() ==0){
			serinum = "1";
		}else{
			// Adds 1 with scale 0, so "0007" from max(voucherno) yields 8 as the next number.
			if(isadd)
				serinum = DecimalHelper.add(serinum, "1", 0);
		}
		return serinum;
	}
	/**
	 * 获取已删除的凭证流水号
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param vouchertypeid
	 * @param isdel
	 * @return
	 * @throws Exception
	 */
	private static String getUrserinum(Connection con, String accountsetid,
			String accyear, String accmonth, String vouchertypeid,boolean isdel) throws Exception {
		/**
		 * 最小的流水号
		 */
		SqlSelect select = new SqlSelect("T_GL_VOUCHER_URERINUM");
		select.addSelectcolumn("seqid");
		select.addSelectcolumn("serialnum");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		select.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
		// Ascending order with doSelectOne puts the smallest gap in row 0, so the lowest missing
		// number is filled first; for update locks it against a parallel caller.
		select.orderAsc("serialnum");
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelectOne(con,select);
		// An empty string tells calcSerialnum to fall back to the voucher maximum.
		if(dm ==null || dm.getRowCount()==0){
			return "";
		}else{
			String serialnum = dm.getItemValue(0, "serialnum");
			//需要删除记录
			if(isdel){
				// The gap row is deleted by its own seqid, so only the row that was just handed
				// out is removed.
				String seqid = dm.getItemValue(0, "seqid");
				SqlDelete delete = new SqlDelete();
				delete.table = new SqlTable("T_GL_VOUCHER_URERINUM");
				delete.where.addSubcond(new SqlWheresubcond("seqid","=",seqid,0));
				SqlapiFactory.getDefault().execDelete(con,delete);
			}
			return serialnum;
		}
	}
	/**
	 * 获取最大的凭证号
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param vouchertypeid
	 * @return
	 * @throws Exception
	 */
	private static String getVouchermaxno(Connection con, String accountsetid,
			String accyear, String accmonth, String vouchertypeid) throws Exception {
		SqlSelect select = new SqlSelect("t_gl_voucher");
		// The maximum is taken over the voucherno column as stored, so ordering follows the
		// database's comparison of that column's values.
		select.addSelectcolumn("max(voucherno) serialnum");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		select.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		// Returns "" only when no row comes back; a null aggregate value is passed through as
		// read.
		if(dm==null || dm.getRowCount()==0){
			return "";
		}else{
			return dm.getItemValue(0,"serialnum");
		}
	}
	/**
	 * 获取凭证字顺序号的长度
	 * @param con
	 * @param accountsetid
	 * @param vouchertypeid
	 * @return
	 * @throws Exception
	 */
	public static DBTableModel getSerialnumlen(Connection con,
			String accountsetid, String vouchertypeid) throws Exception {
		/**
		 * 取凭证字的信息
		 */
		SqlSelect select = new SqlSelect("t_gl_vouchertype");
		// Returns the raw model so the caller reads serialnumlen and shortname itself; an unknown
		// type yields an empty model.
		select.addSelectcolumn("serialnumlen");
		select.addSelectcolumn("shortname");
		select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		select.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		return dm;
	}
	/**
	 * Checks that one voucher type's numbers in one period run 1, 2, 3, … without breaks, taking
	 * the period and type from the given row of voucherdm, and throws with every break found.
	 */
	public static int onChechSerialnum(Connection con, DBTableModel voucherdm, int row) throws Exception {
		  String accyear = voucherdm.getItemValue(row, "accyear");
		  String accmonth = voucherdm.getItemValue(row, "accmonth");
		  String vouchertypeid = voucherdm.getItemValue(row, "vouchertypeid");
		  String accountsetid = voucherdm.getItemValue(row, "accountsetid");
		  
		  SqlSelect select = new SqlSelect("t_gl_voucher");
		  select.addSelectcolumn("voucherno");
		  select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		  select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		  select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		  select.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
		  select.orderAsc("voucherno");
		  DBTableModel dm = SqlExecHelper.doSelect(con,select);
		  
		  // Starting at 0 means the first number must be 1; for example 1, 2, 4 reports "4 - 2",
		  // and a first number of 3 reports "3 - 0".
		  int lastserialnum = 0;
		  int nowserialnum = 0;
		  StringBuffer sb = new StringBuffer();

		  for(int k=0;k<dm.getRowCount();k++){
			  //获取当前流水号
			  nowserialnum = getSerialnum(dm.getItemValue(k, "voucherno"));
			  // A repeated number also fails this test: 2 after 2 gives 2-1 ≠ 2 and is reported.
			  if((nowserialnum-1) != lastserialnum){
				  sb.append("凭证号："+nowserialnum+" - "+lastserialnum+" 不连续!\n");
			  }
			  lastserialnum = nowserialnum;
		  }
		  // All breaks are gathered first so the exception lists them together, one per line.
		  if(sb!=null && sb.length()>0)
			  throw new Exception(sb.toString());
		  
		  return 0;
	}
	/**
	 * 凭证号检查,当月份的凭证号是否出现跳号,如果跳号则返回其凭证号不连续的提示错误信息。
	 * @param con	数据库连接
	 * @param accountsetid	账套ID
	 * @param accyear	会计年度
	 * @param accmonth	会计月度
	 * @param vouchertypeid	凭证字ID，为空时检查所有凭证字
	 * @return
	 * @throws Exception
	 */
	public static String onChechSerialnum(Connection con, String accountsetid,
			String accyear, String accmonth,String vouchertypeid) throws Exception {
		  
		  // Joins vouchers to their type so each message can show the type name; unlike the other
		  // overload it returns the text instead of throwing and can cover every type in the
		  // period.
		  SqlJoinSelect jselecct  = new SqlJoinSelect();
		  jselecct.addTable(new SqlTable("t_gl_voucher a"));
		  jselecct.addTable(new SqlTable("t_gl_vouchertype b"));
		  jselecct.addSelectcolumn("a.vouchertypeid");
		  jselecct.addSelectcolumn("a.voucherno");
		  jselecct.addSelectcolumn("b.vouchertypename");
		  jselecct.where.addJoincond(new SqlWhereJoincond("a.vouchertypeid","b.vouchertypeid"));
		  jselecct.where.addSubcond(new SqlWheresubcond("a.accountsetid","=",accountsetid,0));
		  jselecct.where.addSubcond(new SqlWheresubcond("a.accyear","=",accyear,0));
		  jselecct.where.addSubcond(new SqlWheresubcond("a.accmonth","=",accmonth,0));
		  // An empty or null vouchertypeid drops the type filter, so all voucher types in the
		  // period are checked.
		  if(vouchertypeid!=null && vouchertypeid.length()>0){
			  jselecct.where.addSubcond(new SqlWheresubcond("a.vouchertypeid","=",vouchertypeid,0));
		  }
		  // Sorting by type first keeps each type's numbers together, which the loop below needs
		  // in order to reset its counters at each type change.
		  jselecct.ordercolumns.add(new SqlOrdercolumn("a.vouchertypeid"));
		  jselecct.ordercolumns.add(new SqlOrdercolumn("a.voucherno"));
			
		  DBTableModel dm = SqlExecHelper.doSelect(con,jselecct);
		  
		  int lastserialnum = 0;
		  int nowserialnum = 0;
		  StringBuffer sb = new StringBuffer();
		  String curvouchertypeid="";
		  for(int i=0;i<dm.getRowCount();i++){
			  // The first row seeds curvouchertypeid; later a new type id resets lastserialnum to
			  // 0 so each type must again begin at 1.
			  if(curvouchertypeid.length()==0)
				  curvouchertypeid = dm.getItemValue(i, "vouchertypeid");
			  if(!curvouchertypeid.equals(dm.getItemValue(i, "vouchertypeid"))){
				  lastserialnum = 0;
				  nowserialnum = 0;
				  curvouchertypeid = dm.getItemValue(i, "vouchertypeid");
			  }
			  //获取当前流水号
			  nowserialnum = getSerialnum(dm.getItemValue(i, "voucherno"));
			  // Message order here is previous then current, e.g. type name X with 2 then 4 reads
			  // "X2 - 4".
			  if((nowserialnum-1) != lastserialnum){
				  sb.append("凭证号："+dm.getItemValue(i, "vouchertypename")+lastserialnum+" - "+nowserialnum+" 不连续!\n");
			  }
			  lastserialnum = nowserialnum;
		  }
		  // An empty return means no break was found.
		  if(sb!=null && sb.length()>0)
			  return sb.toString();
		  return "";
	}
	/**
	 * 获取流水号(从凭证号中去0，然后取得数值)
	 * @param serialnum 凭证号
	 * @return 流水号
	 */
	private static int getSerialnum(String serialnum) {
		// Counts leading '0' characters so they can be cut off before parsing; "0012" gives i=2
		// and then 12.
		int i = 0;
		for(char c : serialnum.toCharArray()){
			if(c=='0')
				i++;
			else break;
		}
		String s = serialnum.substring(i);
		// An all-zero string leaves an empty substring, and any non-digit character remains in it;
		// Integer.valueOf throws NumberFormatException for either.
		return Integer.valueOf(s);
	}
	
	/**
	 * 凭证号重复检查
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @throws Exception
	 */
	public static void onCheckRepeat(Connection con, String accountsetid,
			String accyear, String accmonth) throws Exception {
		  SqlSelect select = new SqlSelect("t_gl_voucher");
		  select.addSelectcolumn("*");
		  select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		  select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
		  select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
		  // Ordering by type then voucher number puts equal numbers of one type next to each
		  // other, so comparing each row with the previous one finds all duplicates.
		  select.orderAsc(new String[]{"vouchertypeid","voucherno"});
		  DBTableModel dm = SqlExecHelper.doSelect(con,select);
		  //返回重复凭证流水号
		  String vouchertypeid = "";
		  String voucherno = "";
		  Vector<String> serialnums = new Vector<String>();
		  
		  // vouchertypeid and voucherno carry the previous row's type and number between
		  // iterations.
		  for(int r=0;r<dm.getRowCount();r++){
			  if(vouchertypeid.length()==0)
				  vouchertypeid = dm.getItemValue(r, "vouchertypeid");
			  // A type change clears the remembered number so the first voucher of a new type is
			  // never matched against the last one of the previous type.
			  if(!vouchertypeid.equals(dm.getItemValue(r, "vouchertypeid"))){
				  voucherno = "";
				  vouchertypeid = dm.getItemValue(r, "vouchertypeid");
			  }
			  
			  //判断凭证号重复
			  if(vouchertypeid.equals(dm.getItemValue(r, "vouchertypeid")) 
				  && voucherno.equals(dm.getItemValue(r, "voucherno"))){
					  //尚未记录的重复号，放进来
					  if(!serialnums.contains(dm.getItemValue(r, "serialnum")))
						  serialnums.add(dm.getItemValue(r, "serialnum"));
			  }
			  // Updated after the comparison, so each row is compared with the row just before it.
			  voucherno = dm.getItemValue(r, "voucherno");
		  }
		  // Distinct serialnum values of the repeated rows are joined with commas and raised as
		  // one exception; no duplicates means the method returns normally.
		  if(serialnums.size()>0){
			  String msg = "";
			  for(int i=0;i<serialnums.size();i++)
				  if(msg.length()==0)msg = serialnums.get(i); else
					  msg += ","+serialnums.get(i);
			  throw new Exception("存在重复的凭证号："+msg);
		  }
		  
	}
	/**
	 * 凭证签字前的查重检查
	 * @param con
	 * @param voucherid
	 * @param vouchertypeid
	 * @param voucherno
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @throws Exception 
	 */
	public static void onSignCheckRepeat(Connection con, String voucherid,String vouchertypeid,String voucherno,String accountsetid,String accyear,String accmonth) throws Exception {
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		select.where("vouchertypeid",vouchertypeid);
		// Only vouchers with the same type and number in the period are matched.
		select.where.addSubcond(new SqlWheresubcond("voucherno", "=", voucherno, 1));
		
		// Excluding the voucher's own id ensures that only another voucher holding the same number
		// counts as a duplicate.
		select.where.addSubcond(new SqlWheresubcond("voucherid", "<>", voucherid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if(dm!=null && dm.getRowCount()>0){
			throw new Exception("存在重复的凭证号！");
		}
	}
	/**
	 * 当凭证号出现断号和当前凭证未保存时，结算直接插入断号
	 * @param con
	 * @param voucherdm
	 * @param voucherno
	 * @throws Exception 
	 */
	public static void insertHyphen(Connection con,
			DBTableModel voucherdm, String voucherno) throws Exception {
		// Period and type are read from row 0 only; an empty model records nothing.
		if(voucherdm==null || voucherdm.getRowCount()==0)return;
		String accountsetid = voucherdm.getItemValue(0,"accountsetid");
		String accyear = voucherdm.getItemValue(0,"accyear");
		String accmonth = voucherdm.getItemValue(0,"accmonth");
		String vouchertypeid = voucherdm.getItemValue(0,"vouchertypeid");
		//没有传入凭证号时，使用凭证自身的凭证号
		if(voucherno==null || voucherno.length()==0)
			voucherno = voucherdm.getItemValue(0,"voucherno");
		/**
		 * 获取最大流水号，如果该凭证号大于等于最大流水号，则不插入断号，否则插入
		 */
		SqlSelect select = new SqlSelect("t_gl_voucher");
		// Finds the highest number already used for this period and type, to decide whether
		// voucherno leaves a hole below it.
		select.addSelectcolumn("max(voucherno) serialnum");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		select.where("vouchertypeid",vouchertypeid);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if(dm!=null && dm.getRowCount()>0){
			String serialnum = dm.getItemValue(0, "serialnum");
			// A number at or above the current maximum is at the end of the sequence rather than
			// inside it, so no gap is recorded; e.g. with maximum 10, number 10 or 12 returns
			// here.
			if(DecimalHelper.comparaDecimal(voucherno,serialnum)>=0)
				return;
		}
		//记录插入断号
		Integer num = Integer.parseInt(voucherno);
		// The key comes from SequenceService for the gap table's seqid sequence before the insert
		// is built.
		String seqid = SequenceService.getSequence(con,"T_GL_VOUCHER_URERINUM_seq","T_GL_VOUCHER_URERINUM","seqid");
		SqlInsert insert = new SqlInsert();
		insert.table("T_GL_VOUCHER_URERINUM");
		insert.columnvalue("seqid",seqid,3);
		insert.columnvalue("accountsetid",accountsetid,0);
		insert.columnvalue("accyear",accyear,0);
		insert.columnvalue("accmonth",accmonth,0);
		insert.columnvalue("vouchertypeid",vouchertypeid,0);
		insert.columnvalue("serialnum",num+"",0);
		SqlapiFactory.getDefault().execInsert(con,insert);
	}
	/**
	 * 根据条件删除断号
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param vouchertypeid
	 * @param serialnum
	 * @throws Exception 
	 */
	public static void deleteHyphen(Connection con, String accountsetid,String accyear, String accmonth, String vouchertypeid,
			String serialnum) throws Exception {
		// Removes matching gap rows in the given period; the type and number filters are optional.
		SqlDelete delete = new SqlDelete();
		delete.table("T_GL_VOUCHER_URERINUM");
		
		delete.where("accountsetid",accountsetid);
		delete.where("accyear",accyear);
		delete.where("accmonth",accmonth);
		// With no voucher type, gaps of every type in the period match.
		if(vouchertypeid!=null && vouchertypeid.length()>0)
			delete.where("vouchertypeid",vouchertypeid);
		if(serialnum!=null && serialnum.length()>0){
			// Normalised the same way as insertHyphen, so "0005" matches a stored "5"; with
			// serialnum empty, every gap of the selected period and type is removed.
			Integer num = Integer.parseInt(serialnum);
			delete.where("serialnum",num+"");
		}
		SqlapiFactory.getDefault().execDelete(con,delete);
	}
	/**
	 * 删除断号
	 * @param con
	 * @param newvoucherno
	 * @param voucherdm
	 * @param voucherid
	 * @throws Exception 
	 */
	public static void removeHyphen(Connection con, String newvoucherno,DBTableModel voucherdm, String voucherid) throws Exception {
		//查询凭证信息
		if(voucherdm==null || voucherdm.getRowCount()==0){
			// With neither a model nor an id there is no voucher to work from, so nothing is
			// changed.
			if(voucherid==null || voucherid.length()==0)
				return;
			// Loads the voucher so the period, type and current voucherno come from the stored
			// record.
			voucherdm = TVoucherService.getVoucherDbmodel(con, voucherid);
		}
		// The voucher may not exist for the given id, in which case nothing is changed.
		if(voucherdm==null || voucherdm.getRowCount()==0)return;
		String accountsetid = voucherdm.getItemValue(0, "accountsetid");
		String accyear = voucherdm.getItemValue(0, "accyear");
		String accmonth = voucherdm.getItemValue(0, "accmonth");
		String vouchertypeid = voucherdm.getItemValue(0, "vouchertypeid");
		String voucherno = voucherdm.getItemValue(0, "voucherno");
		
		//删除断号
		deleteHyphen(con,accountsetid,accyear,accmonth,vouchertypeid,newvoucherno);
		//查询是否有其他凭证使用该凭证号
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("voucherid");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		select.where("vouchertypeid",vouchertypeid);
		// Looks for other vouchers, excluding this one, that still use this voucher's current
		// number; only if none remain does that number become a gap.
		select.where("voucherno","=",voucherno,1);
		select.where("voucherid","<>",voucherid,0);
		// Locks any matching voucher rows so the decision to record a gap does not race with
		// another change to them.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		//为空的话插入断号否则不插入
		if(dm==null || dm.getRowCount()==0){
			// insertHyphen still skips the number if it is at or above the period's maximum, so
			// only numbers inside the sequence are recorded.
			insertHyphen(con,voucherdm,voucherno);
		}
	}
}
