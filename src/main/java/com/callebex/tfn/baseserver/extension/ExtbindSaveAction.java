/*
 * Checks edits to extension-field bindings in t_sys_ext_bind during a save, and stops the save
 * when a change would affect data that is already in use. process acts only on the "保存前" event.
 * onBeforeSave then sends each row of the saved model to a handler chosen by the row's status.
 * Modified and deleted rows reload their stored bind row by bindid with a row lock. onCheckData
 * then throws if the bound base table holds a non-zero value in an affected ext column, and that
 * exception leaves process and stops the save.
 */
package com.callebex.tfn.baseserver.extension;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

/**
 * 处理自定义字段保存后台事件
 * 用于在保存时校验相关数据
 */
public class ExtbindSaveAction extends ServerAction {
    /**
     * Registered name of this server action, handed to the ServerAction constructor.
     */
    private static final String action_name = "系统.扩展自定义保存";
    public ExtbindSaveAction(){
        super(action_name);
    }
    /**
     * Always returns 0. A failed check is reported only by the exception that propagates out of
     * this method.
     */
    public int process(Connection con, TUserinfo userinfo, ClientRequest req,
                       ServerResponse resp, String tablename, ServerEvent svrevent) throws Exception {
        String saveevent = svrevent.getEventname();
        DBTableModel savedm = svrevent.getDbmodel();

        // Any other event name passes through with no checks at all.
        if(saveevent.equals("保存前")){
            onBeforeSave(con,tablename,savedm);
        }
        return 0;
    }

    /**
     * 保存前更改操作
     * 主要是起到隔离作用 不让修改或删除已被业务使用的字段
     * @param con
     * @param tablename
     * @param savedm
     */
    private int onBeforeSave(Connection con, String tablename, DBTableModel savedm) throws Exception {
        // Models for other tables are ignored. The -1 returned here is not read by process.
        if(!tablename.equalsIgnoreCase("t_sys_ext_bind")){
            return -1;
        }
        // Each row is handled on its own, so the first row that fails its check throws and skips
        // the rows after it.
        for(int row = 0; row < savedm.getRowCount(); row++){
            if(savedm.getdbStatus(row) == DBTableModel.STATUS_NEW){
                onNew(con, savedm, row);
            } else if(savedm.getdbStatus(row) == DBTableModel.STATUS_MODIFIED){
                onModify(con, savedm, row);
            } else if(savedm.getdbStatus(row) == DBTableModel.STATUS_DELETED){
                onDelete(con, savedm, row);
            }
        }
        return 0;
    }

    private void onNew(Connection con, DBTableModel savedm, int row) throws Exception {
        String viewname = savedm.getItemValue(row,"viewname");
        // A new row with a non-empty viewname needs nothing more here.
        if(viewname!=null && viewname.length() >0){
            return;
        }
        String tablename  = savedm.getItemValue(row,"tablename");
        savedm.setItemValue(row,"tablename",tablename);
    }

    private void onModify(Connection con, DBTableModel savedm, int row) throws Exception {
        String bindid = savedm.getItemValue(row,"bindid");
        // A row without a bindid has no stored version to compare with, so it is not checked.
        if(bindid==null || bindid.length() == 0){
            return;
        }
        // The stored row is read with FOR UPDATE, so the comparison uses locked values and not the
        // edited ones.
        DBTableModel dm = getExtBindDbmodel(con, bindid);
        if(dm==null || dm.getRowCount()==0) {
            return;
        }
        String exttable = dm.getItemValue(0,"tablename");
        // The comparison ignores case, so "T_GL_ACCOUNT" against "t_gl_account" counts as
        // unchanged.
        if(!exttable.equalsIgnoreCase(savedm.getItemValue(row,"tablename"))){
            throw new Exception("基础表名不能修改！对于未使用扩展字段，可以进行删除处理！");
        }
        // Ext values for GL accounts are kept in the balance table, so usage is checked there
        // instead.
        if(exttable.equalsIgnoreCase("t_gl_account")){
            exttable = "t_gl_accountbalance";
        }
        String[] typecols = new String[]{"type1","type2","type3","type4","type5","type6"};
        String[] cols = {"ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
        // Position i pairs typeN with extNid. For example, if only type3 changed, only ext3id is
        // checked for use.
        for(int i = 0; i < typecols.length; i++){
            if(!dm.getItemValue(0,typecols[i]).equals(savedm.getItemValue(row,typecols[i]))){
                onCheckData(con,exttable,cols[i]);
            }
        }
    }
    private void onDelete(Connection con, DBTableModel savedm, int row) throws Exception {
        String bindid = savedm.getItemValue(row,"bindid");
        if(bindid==null || bindid.length() == 0){
            return ;
        }
        // Deleting the row releases all its ext columns, so each one triggers a usage check.
        DBTableModel dm = getExtBindDbmodel(con, bindid);
        if(dm==null || dm.getRowCount()==0)
            return;
        String exttable = dm.getItemValue(0,"tablename");
        if(exttable.equalsIgnoreCase("t_gl_account")){
            exttable = "t_gl_accountbalance";
        }
        String[] typecols = new String[]{"type1","type2","type3","type4","type5","type6"};
        String[] cols = {"ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
        // Unlike a modify, a delete checks all six ext columns, whatever their type values are.
        for(int i = 0; i < cols.length; i++){
            onCheckData(con,exttable,cols[i]);
        }
    }

    private DBTableModel getExtBindDbmodel(Connection con, String bindid) throws Exception {
        SqlSelect select = new SqlSelect("t_sys_ext_bind");
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("bindid","=",bindid,0));
        // The stored bind row stays locked until the caller's transaction ends.
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con,select);
        return dm;
    }

    private void onCheckData(Connection con ,String exttable ,String extcol) throws Exception {
        SqlSelect select = new SqlSelect(exttable);
        select.addSelectcolumn("*");
        // nvl turns NULL into 0, so a column counts as used as soon as any row holds a non-zero
        // value, for example ext2id = 5.
        select.where.addSubcond(new SqlWheresubcond("nvl("+extcol+",0)","<>","0",0));
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con,select);
        if(dm!=null && dm.getRowCount() > 0){
            throw new Exception("基础表："+exttable+" 已经使用扩展字段："+extcol+",不能修改或删除！");
        }
    }

}
