/*
 * Shared helpers for extension items. onCheckExtcode validates a model's rows by state before they
 * are saved, and onSynExtension mirrors saved item rows into a given extension table afterwards.
 * Callers run the check before SqlExecHelper.doSave and the sync after it, passing the save result
 * so the sync sees generated ids and deletion flags. None of these methods commits or rolls back;
 * each throws to abort, leaving the transaction to the caller.
 */
package com.callebex.tfn.baseserver.extension;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class ExtService {

    /**
     * 同步扩展项：已删除则删除，扩展项已存在则更新，否则新增
     */
    public static void onSynExtension(Connection con, DBTableModel ddm, String exttable, ResultCommand dresult) throws Exception {
        String extid = "";
        // This is the column index of extid in the model; the same index is used to read that
        // column from each result line.
        int idx = ddm.getColumnindex("extid");
        DBTableModel dm;
        for (int r = 0; r < ddm.getRowCount(); r++) {
            // Result lines are read by the model's row index, so the result must hold one line per
            // row in model order.
            extid = (String) dresult.getLineresult(r).elementAt(idx);
            // The deleted flag comes from the save result, not from the model's row status.
            if (dresult.getLineresult(r).getDbdeleted() == 1) {
                deleteExtension(con,extid,exttable);
                continue;
            }
            SqlSelect select = new SqlSelect(exttable);
            select.addSelectcolumn("*");
            select.where.addSubcond(new SqlWheresubcond("extid", "=", extid, 0));
            dm = SqlExecHelper.doSelect(con, select);
            // A null select result is treated the same as an empty one.
            if (dm == null || dm.getRowCount() == 0) {
                addExtension(con,extid,ddm,r,exttable);
            } else {
                updateExtension(con,extid,ddm,r,exttable);
            }
        }
    }
    private static void deleteExtension(Connection con, String extid,String exttable) throws Exception {
        SqlDelete delete = new SqlDelete();
        delete.table = new SqlTable(exttable);
        delete.where.addSubcond(new SqlWheresubcond("extid", "=", extid, 0));
        SqlapiFactory.getDefault().execDelete(con, delete);
    }
    private static void updateExtension(Connection con,String extid,DBTableModel ddm,int r,String exttable) throws Exception{
        // extcode and extname are passed with flag 1 and typeid and isleaf with flag 0, following
        // the character and numeric grouping; extid itself is only used in the where clause.
        String[] cols_char = {"extcode","extname"};//字符型
        String[] cols_num ={"typeid","isleaf"};//数字型
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable(exttable);
        for(int i=0;i<cols_char.length;i++){
            update.addColumnvalue(new SqlUpdateColumnvalue(cols_char[i],ddm.getItemValue(r, cols_char[i]),1));
        }
        for(int i=0;i<cols_num.length;i++){
            update.addColumnvalue(new SqlUpdateColumnvalue(cols_num[i],ddm.getItemValue(r, cols_num[i]),0));
        }
        update.where.addSubcond(new SqlWheresubcond("extid", "=", extid, 0));
        SqlapiFactory.getDefault().execUpdate(con, update);
    }
    private static void addExtension(Connection con,String extid,DBTableModel ddm,int r,String exttable)throws Exception{
        SqlInsert insert = new SqlInsert();
        insert.table = new SqlTable(exttable);
        // The insert uses the extid from the save result, so a new item gets the same id in both
        // tables.
        insert.addColumnvalue(new SqlInsertColumnvalue("extid",extid,0));
        insert.addColumnvalue(new SqlInsertColumnvalue("typeid",ddm.getItemValue(r, "typeid"),0));
        insert.addColumnvalue(new SqlInsertColumnvalue("extcode",ddm.getItemValue(r, "extcode"),1));
        insert.addColumnvalue(new SqlInsertColumnvalue("extname",ddm.getItemValue(r, "extname"),1));
        insert.addColumnvalue(new SqlInsertColumnvalue("isleaf",ddm.getItemValue(r, "isleaf"),0));
        SqlapiFactory.getDefault().execInsert(con, insert);
    }
    /**
     * 校验重名
     * 1.row状态为inst时直接校验
     * 2.row状态为upd时校验除自身外是否有重复编码
     * 3.row状态为del时判断是否被科目余额使用
     */
    public static void onCheckExtcode(Connection con,DBTableModel savedm, TUserinfo userinfo) throws Exception{
        // extid and extcode are read for every row, but only deleted, new and modified rows lead
        // to a query; rows in other states pass unchecked.
        String extcode = null;
        String extid = null;
        for(int row=0;row<savedm.getRowCount();row++){
            extid = savedm.getItemValue(row, "extid");
            extcode = savedm.getItemValue(row, "extcode");
            // 删除
            if (savedm.getdbStatus(row) == DBTableModel.STATUS_DELETED) {
                //判断该扩展项是否被使用
                onItemUsed(con,extid,extcode,userinfo.getAccountsetid());
            }else if(savedm.getdbStatus(row) == DBTableModel.STATUS_NEW){//INST
                onCheckData(con,extcode,extid,userinfo.getAccountsetid(),false);
            }else if(savedm.getdbStatus(row) == DBTableModel.STATUS_MODIFIED){//UPD
                onCheckData(con,extcode,extid,userinfo.getAccountsetid(),true);
            }
        }
    }
    
    /**
     * Throws when t_sys_ext already holds the code in the account set. For a modified row its own
     * extid is excluded, so re-saving an item with an unchanged code passes.
     */
    private static void onCheckData(Connection con,String extcode,String extid,String accountsetid,boolean isModify)throws Exception{
        //查找数据库中是否有重复编码存在！
        SqlSelect select = new SqlSelect("t_sys_ext");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        select.where("extcode", "=", extcode, 1);
        if(isModify){
            select.where("extid", "<>", extid, 0);
        }
        // Selecting FOR UPDATE locks any matching rows until the caller's transaction ends.
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if(dm != null && dm.getRowCount() > 0){
            throw new Exception("编码："+extcode+" 重复，不能保存");
        }
    }
    //判断该扩展项是否被使用
    private static void onItemUsed(Connection con,String extid,String extcode,String accountsetid)throws Exception{
        // Rows without an extid are not checked.
        if(extid == null || extid.length()==0){
            return;
        }
        SqlSelect select = null;
        DBTableModel dm = null;
        // Checks account-balance columns ext1id to ext6id in turn; a match in any of them throws
        // an exception naming the code, which aborts the caller's save.
        for(int i=1;i<=6;i++){
            select = new SqlSelect("t_gl_accountbalance");
            select.addSelectcolumn("*");
            select.where("accountsetid", accountsetid);
            select.where("ext"+i+"id", extid);
            dm = SqlExecHelper.doSelect(con, select);
            if(dm != null && dm.getRowCount() > 0){
                throw new Exception("项目编码："+extcode+" 已经被使用，不能删除！");
            }
        }
    }
}
