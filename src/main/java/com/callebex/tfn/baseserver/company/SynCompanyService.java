/*
 * Keeps pub_company, pub_supplyer and pub_customer in step, all keyed by the same id: a company
 * row's companyid equals the supplyid or customid of the archive row it stands for. Saving a
 * company pushes its fields to whichever archives its supplyflag or customflag marks. Saving a
 * supplier or customer inserts, updates or dereferences the company row, and may then push on to
 * the other archive. The three column-name arrays are matched by position, and referencedcount
 * counts how many archives use a company row.
 */
package com.callebex.tfn.baseserver.company;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnAddvalue;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.util.Vector;

/**
 * 从PUB_COMPANY更新到PUB_SUPPLYER和PUB_CUSTOMER
 *
 */
public class SynCompanyService
{
    /**
     * 当保存的是公共单位表时，需要更新供应商档案和客户档案
     */
    public static void onSynCompany(Connection con,DBTableModel dm,
                                     String accountsetid) throws Exception
    {
        String selfflag = "",supplyflag = "",customflag = "";
        boolean isdept = false,issupply = false,iscustom = false;
        // Here cols are company column names, so dm is read as a pub_company model and companyname
        // is copied into supplyname or customname, the rest by position.
        String[] cols = getCompanycols();
        DBTableModel companydm = null;
        String companyid = "";
        for(int i = 0;i < dm.getRowCount();i++)
        {
            // Rows marked deleted are skipped, so this method never propagates a company deletion.
            if(dm.getRecordThunk(i).getDbdeleted() == 1)
                continue;
            companyid = dm.getItemValue(i, "companyid");
            if(companyid == null || companyid.length() == 0)
                continue;
            //先从公共单位表取出当前的记录
            companydm = getCompanyDbmodel(con, companyid);
            selfflag = companydm.getItemValue(0, "selfflag");
            supplyflag = companydm.getItemValue(0, "supplyflag");
            customflag = companydm.getItemValue(0, "customflag");
            if(selfflag.equals("1"))
                isdept = true;
            if(supplyflag.equals("1"))
            {//如果是供应商则需要更新相关信息到供应商档案
                issupply = true;
                // companyid doubles as the supplyid key of pub_supplyer, and below as the customid
                // key.
                onUpdateSupplyer(con, dm, i, cols, companyid);
            }
            //如果是客户则需要更新相关信息到客户档案
            if(customflag.equals("1"))
            {
                iscustom = true;
                onUpdateCustomer(con, dm, i, cols, companyid);
            }
        }
       
    }

    /**
     * 当保存的是供应商档案时，需要更新公共单位
     */
    public static void onSynSupply(Connection con,DBTableModel dm
                                    ,TUserinfo userinfo) throws Exception
    {

        String selfflag = "",customflag = "";
        boolean isdept = false,iscustom = false;
        DBTableModel companydm = null;
        String companyid = "";
        // Supplier column names, matched by position to getCompanycols in insertCompany and
        // updateCompany.
        String[] cols = getSupplycols();
        for(int i = 0;i < dm.getRowCount();i++)
        {
            // The supplier's own key is used as the company key, and that shared key is what links
            // the two rows.
            companyid = dm.getItemValue(i, "supplyid");
            if(companyid == null || companyid.length() == 0)
                continue;
            //先从公共单位表取出当前的记录
            companydm = getCompanyDbmodel(con, companyid);
            // With no company row, a deleted supplier needs no work; any other supplier becomes a
            // new company with referencedcount 1 and supplyflag 1.
            if(companydm == null || companydm.getRowCount() == 0)
            {//如果公共单位表中没有相关记录
                if(dm.getRecordThunk(i).getDbdeleted() == 1)
                    continue;
                insertCompany(con, dm, i, companyid, dm.getItemValue(i, "supplycode"),
                                cols, userinfo,"supplyer");
            }
            else
            {
                // Both flags are read before anything is written for this row, so the customer
                // propagation below uses the state from before this save.
                customflag = companydm.getItemValue(0, "customflag");
                if(customflag.equals("1"))
                    iscustom = true;
                selfflag = companydm.getItemValue(0, "selfflag");
                if(selfflag.equals("1"))
                    isdept = true;
                // Deletion branch, reached for instance through CompanyDbprocess.onDeleteBefore,
                // which marks the fetched row dbdeleted. After onSynDelete drops or dereferences
                // the company, supplyflag is set to 0, so a later supplier save through
                // updateCompany counts the reference again.
                if(dm.getRecordThunk(i).getDbdeleted() == 1)
                {
                    //根据引用数从单位中删除数据或减少引用数
                    onSynDelete(con, companyid);
                    clearCompanyFlag(con, companyid, "supplyflag");
                }
                else
                {//如果是客户则需要更新相关信息到客户档案
                    // updateCompany raises referencedcount only when supplyflag was not yet 1.
                    // Example: a customer-only company with count 1, saved from the supplier
                    // screen, ends with count 2 and supplyflag 1.
                    updateCompany(con, dm, i, companyid,dm.getItemValue(i, "supplycode"), 
                            cols, companydm, "supplyer");
                    // cols are supplier names here, so onUpdateCustomer copies supplyname into
                    // customname and the rest by position.
                    if(customflag.equals("1"))
                        onUpdateCustomer(con, dm, i, cols, companyid);
                }
            }
        }
    }

    /**
     * 当保存的是客户档案时，需要更新公共单位
     */
    public static void onSynCustom(Connection con,DBTableModel dm
                                     ,TUserinfo userinfo) throws Exception
    {
        String selfflag = "",supplyflag = "";
        boolean isdept = false,issupply = false;
        DBTableModel companydm = null;
        String[] cols = getCustomcols();
        String companyid = "";
        for(int i = 0;i < dm.getRowCount();i++)
        {
            // Same flow as onSynSupply, with customid as the shared key and customflag as the
            // reference flag.
            companyid = dm.getItemValue(i, "customid");
            if(companyid == null || companyid.length() == 0)
                continue;
            //先从公共单位表取出当前的记录
            companydm = getCompanyDbmodel(con, companyid);
            if(companydm == null || companydm.getRowCount() == 0)
            {//如果公共单位表中没有相关记录
                if(dm.getRecordThunk(i).getDbdeleted() == 1)
                    continue;
                insertCompany(con, dm, i, dm.getItemValue(i, "customid"),dm.getItemValue(i, "customcode")
                                        ,cols, userinfo,"customer"); 
            }
            else
            {
                supplyflag = companydm.getItemValue(0, "supplyflag");
                if(supplyflag.equals("1"))
                    issupply = true;
                selfflag = companydm.getItemValue(0, "selfflag");
                if(selfflag.equals("1"))
                    isdept = true;
                if(dm.getRecordThunk(i).getDbdeleted() == 1)
                {
                    //根据引用数从单位中删除数据或减少引用数
                    onSynDelete(con, dm.getItemValue(i, "customid"));
                    clearCompanyFlag(con, dm.getItemValue(i, "customid"), "customflag");
                }
                else
                {
                    // referencedcount rises only if customflag was not yet 1. A company already
                    // flagged as supplier also gets the customer fields copied into pub_supplyer.
                    updateCompany(con, dm, i, dm.getItemValue(i, "customid"), dm.getItemValue(i, "customcode"),
                                    cols, companydm, "customer"); 
                    //如果是供应商则需要更新相关信息到供应商档案
                    if(supplyflag.equals("1"))
                        onUpdateSupplyer(con, dm, i, cols, dm.getItemValue(i, "customid"));
                }
                
            }
        }
    }

    /**
     * 插入当前记录到单位表
     * @param dm 客户或者供应商的数据模型
     * @param r 当前需要保存的行
     * @param seqid 对应数据表的当前主键，如供应商表主键，客户表的主键
     * @param companycode 单位代码
     * @param cols 尽量不要改变给出的应该列顺序，要保证在调用本方法时传入的顺序
     *             为客户/供应商的部分字段和单位对应字段的顺序，确保两者的顺序
     *              是正确的
     * @param userinfo 用户信息，可以获取到帐号，日期等信息
     * @param flag 代表是客户还是供应商，只能是supplyer或customer
     */
    static void insertCompany(Connection con,DBTableModel dm,int r,String seqid, 
                               String companycode,String[] cols,TUserinfo userinfo,
                                String flag) throws Exception
    {
        //因为单位表的字段是不一样的，需要进行映射
        String[] companycols = getCompanycols();
        // A fresh one-row model with the pub_company columns; row 0 is the only row written.
        DBTableModel companydm = createDbmodel();
        companydm.appendRow();
        for(int i = 0;i < cols.length;i++)
        {   
            // Example: with supplier cols, supplyname goes to companyname and supplymemo to
            // companymemo, while the other columns keep their names.
            companydm.setItemValue(0, companycols[i], dm.getItemValue(r, cols[i]));
        }
        companydm.setItemValue(0, "accountsetid", userinfo.getAccountsetid());
        companydm.setItemValue(0, "companyid", seqid);
        companydm.setItemValue(0, "recflag", "1");
        // A new company has exactly one user, the supplier or customer being saved, hence
        // referencedcount 1.
        companydm.setItemValue(0, "referencedcount", "1");
        //当作初建日期处理
        companydm.setItemValue(0, "credate", userinfo.getOperatedate());
        companydm.setItemValue(0, "companycode", companycode);
        companydm.setItemValue(0, "usestatus", "1");
        if(flag.equals("supplyer"))
        {
            companydm.setItemValue(0, "supplyflag", "1");
        }
        else if(flag.equals("customer"))
        {
            companydm.setItemValue(0, "customflag", "1");
        }
        
        // doSave writes the single row into pub_company on the caller's connection.
        SqlExecHelper.doSave(con, companydm, "pub_company", null);
    }

    
    /**
     * 更新单位表
     * @param con
     * @param dm 客户或者供应商的数据模型
     * @param r 当前需要更新的行，这行记录对象必须在数据模型中存在
     * @param seqid
     * @param cols 尽量不要改变给出的应该列顺序，要保证在调用本方法时传入的顺序
     *             为客户/供应商的部分字段和单位对应字段的顺序，确保两者的顺序
     *              是正确的
     * @param companydm 公共单位中的记录对象，用于判断供应商/客户标志
     * @param flag 代表是客户还是供应商，只能是supplyer或customer
     */
    static void updateCompany(Connection con,DBTableModel dm,int r,String seqid
                                ,String companycode,String[] cols,DBTableModel companydm,String flag) throws Exception
    {
        String[] companycols = getCompanycols();
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("pub_company");
        // Mapped fields are overwritten from row r by position, as in insertCompany.
        for(int i = 0;i < cols.length;i++)
        {
            update.addColumnvalue(new SqlUpdateColumnvalue(companycols[i], dm.getItemValue(r, cols[i]), 1));
        }
        update.addColumnvalue(new SqlUpdateColumnvalue("recflag","1"
                            ,0));
        update.addColumnvalue(new SqlUpdateColumnvalue("companycode",
                                        companycode,1));
        
        if(flag.equals("supplyer"))
        {
            
            // The flag comes from companydm as read before this update. Example: a customer-only
            // company with referencedcount 1, saved from the supplier screen, gets referencedcount
            // 2 and supplyflag 1; saving the same supplier again changes neither.
            if(!companydm.getItemValue(0, "supplyflag").equals("1"))
            {
                update.addColumnvalue(new SqlUpdateColumnAddvalue("referencedcount"
                            , "1", 0));
                update.addColumnvalue(new SqlUpdateColumnvalue("supplyflag","1"
                        ,0));
            }
            
        } 
        else if(flag.equals("customer"))
        {
            if(!companydm.getItemValue(0, "customflag").equals("1"))
            {
                update.addColumnvalue(new SqlUpdateColumnAddvalue("referencedcount"
                            , "1", 0));
                update.addColumnvalue(new SqlUpdateColumnvalue("customflag","1"
                        ,0));
            }
        } 
        // Only the row whose companyid equals seqid, the supplier or customer key, is changed.
        update.where.addSubcond(new SqlWheresubcond("companyid","=",seqid
                                        ,0) );
        SqlapiFactory.getDefault().execUpdate(con, update);
    }


    /**
     * 更新供应商档案
     * @param con
     * @param dm 源数据模型
     * @param cols 尽量不要改变给出的应该列顺序，要保证在调用本方法时传入的顺序
     *             为客户/供应商的部分字段和单位对应字段的顺序，确保两者的顺序
     *              是正确的
     * @param pkid 代表供应商档案表的主键
     */
    static void onUpdateSupplyer(Connection con,DBTableModel dm,int r
                                    ,String[] cols,String pkid) throws Exception
    {
        if(pkid == null || pkid.length() == 0)
        {//如果供应商档案的主键为空，则不需要进行操作
            return ;
        }
        String[] supplycols = getSupplycols();
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("pub_supplyer");
        for(int i = 0;i < cols.length;i++)
        {
            // supplycols[i] receives dm's cols[i], so callers must pass cols in the same
            // positional order as getSupplycols; pkid is matched against supplyid.
            update.addColumnvalue(new SqlUpdateColumnvalue(supplycols[i], dm.getItemValue(r, cols[i]), 1));
        }
        update.where.addSubcond(new SqlWheresubcond("supplyid","=",pkid,0) );
        SqlapiFactory.getDefault().execUpdate(con, update);
    }

    /**
     * 更新客户档案，与更新供应商档案只是更新的表和字段不同
     * @param con
     * @param dm 源数据模型
     * @param cols 尽量不要改变给出的应该列顺序，要保证在调用本方法时传入的顺序
     *             为客户/供应商的部分字段和单位对应字段的顺序，确保两者的顺序
     *              是正确的
     * @param pkid 代表客户档案表的主键
     */
    static void onUpdateCustomer(Connection con,DBTableModel dm,int r
                                    ,String[] cols,String pkid) throws Exception
    {
        if(pkid == null || pkid.length() == 0)//如果客户档案的主键为空，则不需要进行操作
            return ;
        String[] customcols = getCustomcols();
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("pub_customer");
        for(int i = 0;i < cols.length;i++)
        {
            // Same positional mapping onto getCustomcols, keyed by customid.
            update.addColumnvalue(new SqlUpdateColumnvalue(customcols[i],dm.getItemValue(r, cols[i])
                    , 1));
        }
        update.where.addSubcond(new SqlWheresubcond("customid","=",pkid
                                            ,0) );
        SqlapiFactory.getDefault().execUpdate(con, update);
    }

    /**
     * 得到供应商中需要更新的字段名称
     * @return
     */
    static String[] getSupplycols()
    {
        // Position matters: in each of the three arrays index 0 is the name and index 3 the memo,
        // and the other five columns share names. The arrays must stay the same length, because
        // loops over one array index the others.
        return new String[]{"supplyname","opcode","corpcode","supplymemo","telephone","address","isleaf"};
    }

    /**
     * 得到客户中需要更新的字段名称
     * @return
     */
    static String[] getCustomcols()
    {
        return new String[]{"customname","opcode","corpcode","custommemo","telephone","address","isleaf"};
    }

    /**
     * 得到公司单位档案中需要更新的字段名称
     * @return
     */
    static String[] getCompanycols()
    {
        return new String[]{"companyname","opcode","corpcode","companymemo","telephone","address","isleaf"};
    }

    /**
     * 处理删除的情况，referencedcount为1时删除单位记录，
     * 否则将referencedcount减1
     * @param con
     * @param seqid 公共单位的档案主键
     */
    static void onSynDelete(Connection con,String seqid) throws Exception
    {
        //先检查参数的合法性
        if(seqid == null || seqid.length() == 0)
            return ;
        DBTableModel companydm = getCompanyDbmodel(con, seqid);
        // Returns unless exactly one company row matches.
        if(companydm == null || companydm .getRowCount() != 1)
            return ;
        String referencedcount = companydm.getItemValue(0, "referencedcount");
        // Example: referencedcount "2" becomes 1 and the row stays, while "1" removes the row. The
        // test is an exact string match on the stored value.
        if(referencedcount.equals("1"))
        {
            //如果公用单位中的引用数为1，则可以直接删除单位表中的记录
            SqlDelete delete = new SqlDelete();
            delete.table = new SqlTable("pub_company");
            delete.where.addSubcond(new SqlWheresubcond("companyid", "="
                              , seqid,0));
            SqlapiFactory.getDefault().execDelete(con, delete);
        }
        else
        {
            //否则需要将referencedcount的值减1
            SqlUpdate update = new SqlUpdate();
            update.table = new SqlTable("pub_company");
            // SqlUpdateColumnAddvalue with "-1" lowers the stored value by one inside the update
            // itself.
            update.addColumnvalue(new SqlUpdateColumnAddvalue("referencedcount","-1"
                    , 0));
            update.where.addSubcond(new SqlWheresubcond("companyid", "=", 
                            seqid, 0));
            SqlapiFactory.getDefault().execUpdate(con, update);
        }
    }

    /**
     * 清除公共单位中的供应商或客户标志
     * @param con
     * @param seqid 公共单位的档案主键
     * @param flagcol supplyflag或customflag
     */
    private static void clearCompanyFlag(Connection con,String seqid,String flagcol) throws Exception
    {
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("pub_company");
        // When onSynDelete has already removed the row, this update matches nothing.
        update.addColumnvalue(new SqlUpdateColumnvalue(flagcol,"0",0));
        update.where.addSubcond(new SqlWheresubcond("companyid", "=", seqid, 0));
        SqlapiFactory.getDefault().execUpdate(con, update);
    }

    /**
     * 得到公用单位的数据模型
     * @param con
     * @param seqid 记录ID
     * @return  公用单位的数据模型的引用
     */
    static DBTableModel getCompanyDbmodel(Connection con,String seqid) throws Exception
    {
        String tablename = "pub_company";
        SqlSelect select = new SqlSelect(tablename);
        select.addSelectcolumn("*");
        select.where.addSubcond(new SqlWheresubcond("companyid", "=", seqid,0));
        // The select requests a FOR UPDATE lock, so within a transaction other writers to the same
        // company wait until it ends, and the flag and count checks callers make stay consistent.
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        return dm;
    }

    /**
     * 创建一个单位表的数据模型
     * @return
     */
    static DBTableModel createDbmodel()
    {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo info = null;
        // companyid is the key and carries a sequence name, though insertCompany sets it
        // explicitly to the supplier or customer key.
        info = new DBColumnDisplayInfo("companyid", "number");
        info.setIspk(true);
        info.setSeqname("pub_company_seq");
        cols.add(info);
        info = new DBColumnDisplayInfo("companyname", "varchar");
        cols.add(info);
        info = new DBColumnDisplayInfo("companycode", "varchar");
        cols.add(info);
        info = new DBColumnDisplayInfo("opcode", "varchar");
        cols.add(info);
        info = new DBColumnDisplayInfo("corpcode", "varchar");
        cols.add(info);
        info = new DBColumnDisplayInfo("supplyflag", "number");
        cols.add(info);
        info = new DBColumnDisplayInfo("customflag", "number");
        cols.add(info);
        info = new DBColumnDisplayInfo("companymemo", "varchar");
        cols.add(info);
        info = new DBColumnDisplayInfo("telephone", "varchar");
        cols.add(info);
        info = new DBColumnDisplayInfo("address", "varchar");
        cols.add(info);
        info = new DBColumnDisplayInfo("recflag", "number");
        cols.add(info);
        info = new DBColumnDisplayInfo("modifytime", "number");
        cols.add(info);
        info = new DBColumnDisplayInfo("referencedcount", "number");
        cols.add(info);
        info = new DBColumnDisplayInfo("credate", "date");
        cols.add(info);
        info = new DBColumnDisplayInfo("accountsetid", "number");
        cols.add(info);
        info = new DBColumnDisplayInfo("usestatus", "number");
        cols.add(info);
        info = new DBColumnDisplayInfo("isleaf", "number");
        cols.add(info);
        // Every column insertCompany writes, including the mapped ones from getCompanycols, must
        // be listed here.
        return new DBTableModel(cols);
    }
}
