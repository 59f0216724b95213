/*
 * Provides static helpers used while saving opening balances to t_gl_accountbalance. One helper
 * finds the id of an existing balance record matching a row's period, account, currency and
 * dimensions, locking it for the current transaction. Another resolves a row's unit of measure,
 * from the goods or from the account's basic unit. A third deletes stored records whose returned
 * amounts and counts are all zero. All work on the caller's connection and leave commit or
 * rollback to the caller.
 */
package com.callebex.tfn.gl.server.accountbalance.proc;

import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class SaveBalanceService {
    /**
     * Reuses the row's own seqid when it is set; otherwise matches account set, year, month,
     * account, currency and the eleven other dimension ids, returning "" when no record exists.
     */
    public static String getBalanceSeq(Connection con,DBTableModel dm,int row) throws Exception{
        String seqid=dm.getItemValue(row,"seqid");
        if(seqid!=null&&seqid.length()>0) return seqid;
        String accountsetid=dm.getItemValue(row,"accountsetid");
        //获取期初记录ID，按照年、月、科目、本位币、部门、公司、人员、项目、存货及扩展1至扩展6等条件查询
        String tmpid="";
        String[] cols={
            "accyear","accmonth","accountid"
        };
        String[] accountingcols={
            "fmid","deptid","companyid","employeeid","projectid","goodsid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"
        };
        SqlSelect select=new SqlSelect("t_gl_accountbalance");
        select.addSelectcolumn("seqid");
        // Year, month and account are compared exactly as the row holds them, with no null
        // mapping.
        for(int i=0;i<cols.length;i++){
            select.where.addSubcond(new SqlWheresubcond(cols[i],"=",dm.getItemValue(row,cols[i]),0));
        }
        // A blank dimension becomes "0" and the column is wrapped in nvl(...,0), so stored nulls
        // match it: a blank deptid yields nvl(deptid,0) = 0, which a row with null deptid
        // satisfies.
        for(int i=0;i<accountingcols.length;i++){
            tmpid=dm.getItemValue(row,accountingcols[i]);
            if(tmpid==null||tmpid.length()==0) tmpid="0";
            select.where.addSubcond(new SqlWheresubcond("nvl("+accountingcols[i]+",0)","=",tmpid,0));
        }
        select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
        // The FOR UPDATE select keeps the matched record locked until the caller's transaction
        // ends, so the record cannot change between lookup and save.
        select.setForupdate(true);
        DBTableModel dbmodel=SqlExecHelper.doSelect(con,select);
        if(dbmodel==null||dbmodel.getRowCount()==0) return "";
        // If several records match, the first row's seqid is used.
        seqid=dbmodel.getItemValue(0,"seqid");
        return seqid;
    }
    /**
     * Returns the unit of measure for a balance row: the stored one for saved rows, else the goods
     * unit, else the account's basic unit when numberaccounting is "1", else "".
     */
    public static String getUomid(Connection con,DBTableModel balancedm,int row) throws Exception{
        // Already saved rows keep their stored uomid and cause no database reads.
        if(balancedm.getdbStatus(row)==DBTableModel.STATUS_SAVED) return balancedm.getItemValue(row,"uomid");
        String numberaccounting=balancedm.getItemValue(row,"numberaccounting");
        String goodsid=balancedm.getItemValue(row,"goodsid");
        // Goods take priority: a row with goodsid uses the goods unit even if numberaccounting is
        // "1", and a missing goods record or unit aborts with an exception.
        if(goodsid!=null&&goodsid.length()>0){//按照计量单位来管理数量
            SqlSelect select=new SqlSelect("pub_goods");
            select.addSelectcolumn("*");
            select.where("goodsid",goodsid);
            DBTableModel dm=SqlExecHelper.doSelect(con,select);
            if(dm==null||dm.getRowCount()==0) throw new Exception("没有找到货品信息");
            String uomid=dm.getItemValue(0,"unitid");
            if(uomid==null||uomid.length()==0) throw new Exception("货品没有定义计量单位");
            return uomid;
        }
        if(numberaccounting.equals("1")){
            String accountid=balancedm.getItemValue(row,"accountid");
            // Joins the account to its unit-set detail on unitsid and keeps only the detail
            // flagged isbasic 1, i.e. the set's basic unit.
            SqlJoinSelect jselect=new SqlJoinSelect();
            jselect.addTable(new SqlTable("t_gl_account a"));
            jselect.addTable(new SqlTable("t_busi_units_dtl c"));
            jselect.addSelectcolumn("c.unitid");
            jselect.where.addJoincond(new SqlWhereJoincond(
                new SqlWherecolumn("a.unitsid"),
                new SqlWherecolumn("c.unitsid"),true
            ));
            jselect.where("c.isbasic", "1");
            jselect.where("a.accountid", accountid);
            DBTableModel dm=SqlExecHelper.doSelect(con,jselect);
            if(dm==null||dm.getRowCount()==0) throw new Exception("科目没有定义计量单位");
            String uomid=dm.getItemValue(0,"unitid");
            return uomid;
        }else{
            return "";
        }
    }
    /**
     * 纠错期初余额
     * @param con
     * @param dm
     * @param rc
     * @throws Exception
     */
    public static void onRemoveFalitBalance(Connection con,DBTableModel dm,ResultCommand rc) throws Exception{
        String[] cols={
            "beginbalance","fmbeginbalance","beginqty",
            "debit","ytddebit","fmdebit","ytdfmdebit","debitqty","ytddebitqty",
            "credit","ytdcredit","fmcredit","ytdfmcredit","creditqty","ytdcreditqty",
            "endbalance","fmendbalance","endqty",
            "profitloss","fmprofitloss","ytdprofitloss","ytdfmprofitloss",
            "urdebit","urcredit","urdebitqty","urcreditqty","urfmdebit","urfmcredit",
            "urprofitloss","urfmprofitloss",
            "ytdurdebit","ytdurcredit","ytdurdebitqty","ytdurcreditqty","ytdurfmdebit","ytdurfmcredit",
            "ytdurprofitloss","ytdurfmprofitloss","urvouchercount","vouchercount"

        };
        String value="";
        int idx=-1;
        boolean isDel=true;
        for(int r=0;r<rc.getLineresultCount();r++){
            isDel=true;
            // Column positions come from dm but values are read from rc lines, so each line must
            // follow dm's column layout; columns missing from dm are skipped, so a line with none
            // of them counts as all zero.
            for(int i=0;i<cols.length;i++){
                idx=dm.getColumnindex(cols[i]);
                if(idx>=0){
                    value=(String)rc.getLineresult(r).elementAt(idx);
                    // One nonzero value keeps the line: beginbalance "0" but debit "12.5" stops
                    // the scan and nothing is deleted.
                    if(DecimalHelper.comparaDecimal(value,"0")!=0){
                        isDel=false;
                        break;
                    }
                }
            }
            //删除那些金额为0的记录
            if(isDel){
                idx=dm.getColumnindex("seqid");
                if(idx>=0){
                    value=(String)rc.getLineresult(r).elementAt(idx);
                    // Only lines carrying a seqid are deleted, because lines without one have no
                    // stored record.
                    if(value!=null&&value.length()!=0){
                        SqlDelete delete=new SqlDelete();
                        delete.table=new SqlTable("t_gl_accountbalance");
                        delete.where("seqid", value);
                        SqlapiFactory.getDefault().execDelete(con,delete);
                    }
                }
            }
        }
    }
}
