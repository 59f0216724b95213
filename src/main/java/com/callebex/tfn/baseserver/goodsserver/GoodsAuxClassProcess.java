/*
 * Handles two client commands that keep a goods item's auxiliary-attribute detail rows in
 * PUB_GOODS_DTL. They also keep the summary text in PUB_GOODS.auxname matching those rows. The
 * save command replaces the item's detail rows with the rows sent by the client and rebuilds
 * auxname from the class names. The clear command deletes the detail rows and sets auxname to an
 * empty string. Each command runs on its own connection: it commits, then replies "+OK" followed
 * by an auxnames parameter. On any exception it rolls back and replies "-Error:" with the message.
 */
package com.callebex.tfn.baseserver.goodsserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 货品辅助属性明细表
 */
public class GoodsAuxClassProcess extends RequestProcessorAdapter {
    /**
     * Records exceptions caught by either command before they are turned into an error reply.
     */
    Category logger = Category.getInstance(GoodsAuxClassProcess.class);
    public GoodsAuxClassProcess() {

    }
    @Override
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // The command string chooses the branch. Any other command adds nothing to the response
        // and returns 0.
        String cmd = req.getCommand();
        ParamCommand pc = null;
        //保存货品辅助属性明细
        if("Base:保存货品辅助属性明细".equals(cmd)){
            Connection con = null;
            // Request layout: command 1 holds the parameters with goodsid, and command 2 holds one
            // row per selected auxclassid.
            pc = (ParamCommand) req.commandAt(1);
            DataCommand dcm = (DataCommand)req.commandAt(2);
            DBTableModel db = dcm.getDbmodel();
            String goodsid = pc.getValue("goodsid");
            try {

                con = this.getConnection();
                String auxnames = "";
                // An empty table skips the delete, the inserts and the update. The branch still
                // commits and replies "+OK" with an empty auxnames, so existing details stay as
                // they are.
                if(db.getRowCount() > 0) {
                    //先删除原有明细
                    SqlDelete sqld = new SqlDelete();
                    sqld.table("PUB_GOODS_DTL");
                    sqld.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
                    sqld.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
                    SqlapiIF sqlapi = SqlapiFactory.getDefault();
                    sqlapi.execDelete(con, sqld);
                    //保存货品辅助属性明细
                    for(int i = 0; i < db.getRowCount(); i++) {
                        SqlInsert sqlin = new SqlInsert();
                        sqlin.table("PUB_GOODS_DTL");
                        // goodsdtlid gets the sequence name PUB_GOODS_DTL_seq in place of a
                        // literal value.
                        sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsdtlid", "PUB_GOODS_DTL_seq", 3));
                        sqlin.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid, 0));
                        sqlin.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
                        sqlin.addColumnvalue(new SqlInsertColumnvalue("AUXCLASSID", db.getItemValue(i, "auxclassid"), 0));//辅助属性id
                        SqlapiFactory.getDefault().execInsert(con, sqlin);
                        //获取辅助属性名称
                        SqlSelect sql = new SqlSelect("PUB_GOODS_AUXCLASS");
                        sql.column("auxclassname");
                        sql.where("accountsetid", userinfo.getAccountsetid());
                        sql.where("AUXCLASSID", db.getItemValue(i, "auxclassid"));
                        // The name lookup is filtered by the same account set as the insert.
                        DBTableModel dbs = this.execSelect(con, sql);
                        String auxname = "";
                        // An unknown class id gives an empty name. It is still joined, so the
                        // result can read like "Red,,Large".
                        if (dbs.getRowCount() > 0) {
                            auxname = dbs.getItemValue(0, "auxclassname");
                        }
                        //辅助属性合并成一个字符串
                        if (auxnames.length() == 0) {
                            auxnames = auxname;
                        } else {
                            auxnames = auxnames + "," + auxname;
                        }
                    }
                    //更新 pub_goods辅助属性字段
                    SqlUpdate sqlup = new SqlUpdate();
                    sqlup.table = new SqlTable("PUB_GOODS");
                    // The joined names replace PUB_GOODS.auxname for this goods item in the same
                    // account set.
                    sqlup.addColumnvalue(new SqlUpdateColumnvalue("auxname", auxnames, 0));
                    sqlup.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
                    sqlup.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
                    SqlapiFactory.getDefault().execUpdate(con, sqlup);
                }
                // The delete, inserts and update are committed together, or rolled back together
                // in the catch block.
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
                ParamCommand pc2 = new ParamCommand();
                pc2.addParam("auxnames", auxnames);
                resp.addCommand(pc2);
            }catch(Exception e) {
                // Rolling back also restores the detail rows that were deleted earlier in this
                // branch.
                if(con!=null) con.rollback();
                logger.error(e);
                resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
            }
            finally {
                // The connection is closed on both paths, after the commit or the rollback.
                if(con!=null) con.close();
            }
        }else if("Base:清空货品辅助属性明细".equals(cmd)){
            Connection con = null;
            pc = (ParamCommand) req.commandAt(1);
            String goodsid = pc.getValue("goodsid");
            try {
                con = this.getConnection();
                // Always empty, so this reply has the same shape as a save reply and auxname is
                // reported as cleared.
                String auxnames = "";
                //删除原有明细
                SqlDelete sqld = new SqlDelete();
                sqld.table("PUB_GOODS_DTL");
                sqld.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(), 0));
                sqld.where.addSubcond(new SqlWheresubcond("goodsid","=",goodsid,0));
                SqlapiIF sqlapi = SqlapiFactory.getDefault();
                sqlapi.execDelete(con,sqld);
                //更新 pub_goods辅助属性字段
                SqlUpdate sqlup = new SqlUpdate();
                sqlup.table = new SqlTable("PUB_GOODS");
                // The summary is set to an empty string, matching the detail rows that were just
                // deleted.
                sqlup.addColumnvalue(new SqlUpdateColumnvalue("auxname", "", 0));
                sqlup.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
                sqlup.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
                SqlapiFactory.getDefault().execUpdate(con, sqlup);

                con.commit();
                resp.addCommand(new StringCommand("+OK"));
                ParamCommand pc2 = new ParamCommand();
                pc2.addParam("auxnames", auxnames);
                resp.addCommand(pc2);
            }catch(Exception e) {
                if(con!=null) con.rollback();
                logger.error(e);
                resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
            }
            finally {
                if(con!=null) con.close();
            }
        }
        return 0;
    }

}
