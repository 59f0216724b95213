/*
 * Renumbers general-ledger vouchers within one voucher type, year and month, either automatically
 * into a gapless sequence or by hand for a single voucher. onAutoArrange loads the period's
 * vouchers sorted by type and number and refuses the run if any row is flagged reviewed (iscash),
 * approved or posted. It then hands the list to onArrangeVoucher, which rewrites the changed
 * numbers in t_gl_voucher and the period count in t_gl_voucher_serialnum. onHumanArrange loads one
 * voucher, rejects it if posted, and has canAdjust check that the requested number is unused and
 * that its date fits between its neighbours before writing number, serial number and date. The
 * serial number written during arrangement is the type's short name followed by the number, and
 * getVouchertypeShortname reads that short name.
 */
package com.callebex.tfn.gl.server.voucherarrange;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhere;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherAdjustUtil;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;

import java.sql.Connection;
import java.util.Vector;

/**
 * 凭证整理过程
 */
public class VoucherArrangeProcess {
  public VoucherArrangeProcess() {
  }
  /**
   * 凭证整理
   */
  public void onAutoArrange(Connection con,String vouchertypeid,String shortname,String accyear,String accmonth,String accountsetid) throws Exception{
    // Sorting by type then number makes the row order the order in which onArrangeVoucher hands
    // out new numbers.
    String[] sorts={"vouchertypeid","voucherno"};
    DBTableModel voucherdm= TVoucherService.getVoucherDbmodel(con,accountsetid,  accyear,accmonth,vouchertypeid,sorts);
    // An empty or missing result aborts before anything is written.
    if(voucherdm==null || voucherdm.getRowCount()==0){
      throw new Exception("没有找到可整理的凭证");
    }
    String iscash=null;
    String isapprove=null;
    String ispost=null;
    // Every row is checked before any update, so a single reviewed, approved or posted voucher
    // blocks the whole renumbering; a flag counts as set only when it is the string "1".
    for(int row=0;row<voucherdm.getRowCount();row++){
      iscash=voucherdm.getItemValue(row,"iscash");
      if(iscash.equals("1")){
        throw new Exception("已经存在复核的凭证,不能进行自动整理");
      }
      isapprove=voucherdm.getItemValue(row,"isapprove");
      if(isapprove.equals("1")){
        throw new Exception("已经存在审核的凭证,不能进行自动整理");
      }
      ispost=voucherdm.getItemValue(row,"ispost");
      if(ispost.equals("1")){
        throw new Exception("已经存在记账的凭证,不能进行自动整理");
      }
    }
    // Numbering starts after zero, so the first voucher becomes 1; this offset is also added to
    // the row count to give the stored voucher count.
    String startserialnum= "0";
    int serialnum= Integer.parseInt(startserialnum);
    onArrangeVoucher(con,voucherdm,accyear,accmonth,vouchertypeid, serialnum,shortname);
  }
  /**
   * 凭证手工整理
   */
  public void onHumanArrange(Connection con,String voucherid,String voucherno,String serialnum, String credate)throws Exception{
    DBTableModel voucherdm= TVoucherService.getVoucherDbmodel(con,voucherid);
    String posted=voucherdm.getItemValue(0,"ispost");
    String vouchertypeid=voucherdm.getItemValue(0,"vouchertypeid");
    String accyear=voucherdm.getItemValue(0,"accyear");
    String accmonth=voucherdm.getItemValue(0,"accmonth");
    String accountsetid=voucherdm.getItemValue(0,"accountsetid");
    if("1".equals(posted)){
      throw new Exception("-ERROR:凭证"+voucherdm.getItemValue(0,"voucherno")+"已记账");
    }
    // canAdjust throws on a duplicate number or an out-of-order date, so the update below runs
    // only when both checks pass.
    canAdjust(con,voucherno,vouchertypeid, accyear,accmonth,voucherid,credate, accountsetid);
// The row is matched by voucherid alone, and the serialnum argument is written exactly as the
// caller passed it.
SqlUpdate update=new SqlUpdate();
update.table=new SqlTable("t_gl_voucher");
update.addColumnvalue(new SqlUpdateColumnvalue("voucherno",voucherno,0));
update.addColumnvalue(new SqlUpdateColumnvalue("serialnum",serialnum,1));
update.addColumnvalue(new SqlUpdateColumnvalue("credate",credate,2));
update.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid,0));
SqlapiFactory.getDefault().execUpdate(con,update);
  }
  /**
   * 检察凭证号和凭证日期
   */
  private void canAdjust(Connection con,String newSerialNum,String vouchertypeid,String accyear,String accmonth,String seqid, String credate, String accountsetid)
      throws Exception
    {
      String lastcredate=null ;
      String nextcredate=null ;

      // Any other voucher in the same account set, type, year and month already holding the
      // requested number makes it a duplicate; excluding seqid lets a voucher keep its own number.
      SqlSelect ss1=new SqlSelect("t_gl_voucher");
      ss1.addSelectcolumn("*");
      ss1.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid, 0));
      ss1.where.addSubcond(new SqlWheresubcond("voucherno","=",newSerialNum,1));
      ss1.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
      ss1.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
      ss1.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
      ss1.where.addSubcond(new SqlWheresubcond("voucherid","<>",seqid,0));
      DBTableModel dm= SqlExecHelper.doSelect(con,ss1);
      if(dm!=null && dm.getRowCount()>0){
        throw new Exception("-ERROR:凭证号重复");
      }
      // Ordering the lower-numbered vouchers descending puts the nearest predecessor in row 0, and
      // its date becomes the lower bound.
      SqlSelect selectserialnumdesc=new SqlSelect("t_gl_voucher");
      selectserialnumdesc.addSelectcolumn("*");
      selectserialnumdesc.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
      selectserialnumdesc.where.addSubcond(new SqlWheresubcond("voucherno","<",newSerialNum,1));
      selectserialnumdesc.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
      selectserialnumdesc.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
      selectserialnumdesc.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
      selectserialnumdesc.orderDesc("voucherno");
      DBTableModel lastvoucherdm=SqlExecHelper.doSelect(con,selectserialnumdesc);
      if(lastvoucherdm!=null && lastvoucherdm.getRowCount()>0){
        lastcredate=lastvoucherdm.getItemValue(0,"credate");
      }
      if (lastcredate!=null){
        // Only the first ten characters of the stored date are kept for comparison, so the stored
        // value must be at least that long.
        lastcredate=lastcredate.substring(0,10);
      }
      // Ascending order puts the nearest higher-numbered voucher in row 0, and its date becomes
      // the upper bound.
      SqlSelect selectserialnumasc=new SqlSelect("t_gl_voucher");
      selectserialnumasc.addSelectcolumn("*");
      selectserialnumasc.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid, 0));
      selectserialnumasc.where.addSubcond(new SqlWheresubcond("voucherno",">",newSerialNum,1));
      selectserialnumasc.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
      selectserialnumasc.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
      selectserialnumasc.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
      selectserialnumasc.orderAsc("voucherno");
      DBTableModel nextvoucherdm=SqlExecHelper.doSelect(con,selectserialnumasc);
      if(nextvoucherdm!=null && nextvoucherdm.getRowCount()>0){
        nextcredate=nextvoucherdm.getItemValue(0,"credate");
      }

      if (nextcredate!=null){
        nextcredate=nextcredate.substring(0,10);
      }
      // Dates are compared as integers from VoucherAdjustUtil; equal dates pass, so the new date
      // may match either neighbour, and a missing neighbour leaves that side unbounded.
      int credatei=VoucherAdjustUtil.convertDate2IntValue(credate);
      if (lastcredate!=null){
        int lastcredatei=VoucherAdjustUtil.convertDate2IntValue(lastcredate);
        if (lastcredatei>credatei){
          throw new Exception("-ERROR:新凭证日期不正确");
        }
      }
      if (nextcredate!=null){
        int nextcredatei=VoucherAdjustUtil.convertDate2IntValue(nextcredate);
        if (credatei>nextcredatei){
          throw new Exception("-ERROR:新凭证日期不正确");
        }
      }

    }
  /**
   * 整理凭证
   */
   private void onArrangeVoucher(Connection con,DBTableModel voucherdm,String accyear,String accmonth,String vouchertypeid,int startserialnum,String shortname)throws Exception{
     int rowCount=voucherdm.getRowCount();
     // The count stored at the end is the number of rows plus the starting offset, e.g. 3 rows
     // starting from 0 gives 3.
     int allVoucherCount=rowCount+startserialnum;
     int[] tmpResult= new int[rowCount];
     int[] tmpLastResult=new int[rowCount];
     //变化以后的凭证号对应的凭证号ID
     Vector updateBegin= new Vector();
     // margin, serial and seqidv run in parallel with updateBegin: index k holds the padded
     // number, full serial number and voucherid of the k-th changed voucher.
     Vector margin = new Vector();
     Vector serial= new Vector();
     Vector seqidv= new Vector();
     for(int i=0;i<rowCount;i++){
       int currentNo=new Integer(voucherdm.getItemValue(i,"voucherno")).intValue();
       int seqidvalue=new Integer(voucherdm.getItemValue(i,"voucherid")).intValue();
       tmpLastResult[i]=currentNo;
       // Row i should carry startserialnum+1, because startserialnum rises by one per row; a zero
       // difference means the voucher already has that number and is skipped. E.g. from 0 with
       // numbers "001","003","004": row 0 keeps 1, rows 1 and 2 become "002" and "003".
       tmpResult[i]=startserialnum+1-currentNo;
       if(tmpResult[i]!=0){
         String serialnumLen=voucherdm.getItemValue(i,"voucherno");
         //根据长度补 0
         String rightValue=getInsertZeroValue(new Integer(startserialnum+1).toString(),serialnumLen.length());
         String serialnum=shortname+rightValue;
         // The in-memory model is changed too, so it matches the table once the updates run.
         voucherdm.setItemValue(i,"voucherno",rightValue);
         updateBegin.addElement(currentNo);
         margin.addElement(rightValue);
         serial.addElement(serialnum);
         seqidv.addElement(seqidvalue);
       }
       startserialnum++;
     }
     Vector updateSqlv=new Vector();
     //更新当前凭证号的编码
     for(int i=0;i<updateBegin.size();i++){
       //更新凭证表
       SqlUpdate sqlUpdate= new SqlUpdate();
       // Each update is keyed by voucherid and also restricted to the year, month and type being
       // arranged.
       sqlUpdate.table=new SqlTable("t_gl_voucher");
       sqlUpdate.columnvalue("voucherno",margin.elementAt(i).toString(),0);
       sqlUpdate.columnvalue("serialnum",serial.elementAt(i).toString(),1);
       sqlUpdate.where=new SqlWhere();
       sqlUpdate.where.addSubcond(new SqlWheresubcond("voucherid","=",seqidv.elementAt(i).toString(),0));
       sqlUpdate.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
       sqlUpdate.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
       sqlUpdate.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
       updateSqlv.add(sqlUpdate);
     }
     // Updates run in list order, which is ascending old number.
     for(int i=0;i<updateSqlv.size();i++){
       SqlUpdate sqlupdate=(SqlUpdate)updateSqlv.get(i);
       SqlapiFactory.getDefault().execUpdate(con,sqlupdate);
     }
     //更新凭证流水号的最大值
     SqlUpdate sqlUpdate= new SqlUpdate();
     sqlUpdate.table=new SqlTable("t_gl_voucher_serialnum");
     // The period's voucher count is overwritten with the total whether or not any row changed.
     sqlUpdate.columnvalue("vouchercount",String.valueOf(allVoucherCount),0);
     sqlUpdate.where=new SqlWhere();
     sqlUpdate.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
     sqlUpdate.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
     sqlUpdate.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
     SqlapiFactory.getDefault().execUpdate(con,sqlUpdate);

   }

   /**
    * Left-pads source with zeros up to serialNumLen characters; input of equal or greater length
    * is returned unchanged, e.g. ("2",3) gives "002" and ("1000",3) stays "1000".
    */
   String getInsertZeroValue(String source,int serialNumLen){
     int len=serialNumLen;
     for (int i=source.length(); i<len;i++){
         source="0"+source;
       }
       return source;
   }

   /**
    * Reads a voucher type's short name; only the first matching row is used, and no match throws.
    */
   public static String getVouchertypeShortname(Connection con, String vouchertypeid)throws Exception{
     SqlSelect select= new SqlSelect("t_gl_vouchertype");
     select.addSelectcolumn("shortname");
     select.where("vouchertypeid",vouchertypeid);
     DBTableModel dm= SqlExecHelper.doSelect(con,select);
     if(dm==null || dm.getRowCount()==0){
       throw new Exception("没有找到凭证字");
     }
     return dm.getItemValue(0,"shortname");
   }

}
