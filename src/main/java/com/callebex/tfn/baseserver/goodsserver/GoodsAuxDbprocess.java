/*
 * Saves client-edited grids for goods auxiliary-attribute categories and for the attributes
 * themselves. Each command takes the table model from request command 1 and passes it to
 * SqlExecHelper.doSave with a table name and a second name. It then commits and replies "+OK", or
 * rolls back, logs the error and replies "-Error:" with the message. The connection is closed in
 * both cases.
 */
package com.callebex.tfn.baseserver.goodsserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 货品辅助属性主表
 */
public class GoodsAuxDbprocess extends RequestProcessorAdapter {
    Category logger = Category.getInstance(GoodsAuxDbprocess.class);
    public GoodsAuxDbprocess() {

    }
    @Override
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // Any other command gets no reply and returns 0.
        String cmd = req.getCommand();
        //保存大类
        if("Base:保存货品辅助大类".equals(cmd)){
            Connection con = null;
            DataCommand dcm = (DataCommand)req.commandAt(1);
            DBTableModel db = dcm.getDbmodel();
            try {
                con = this.getConnection();
                // Both name arguments are pub_goods_auxclass for this save.
                SqlExecHelper.doSave(con, db,"pub_goods_auxclass","pub_goods_auxclass");
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
            }catch(Exception e) {
                // A failed save is undone entirely before the error is reported.
                if(con!=null) con.rollback();
                logger.error(e);
                resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
            }
            finally {
                if(con!=null) con.close();
            }
        }//保存辅助属性
        else if("Base:保存货品辅助属性".equals(cmd)){
            Connection con = null;
            DataCommand dcm = (DataCommand)req.commandAt(1);
            DBTableModel db = dcm.getDbmodel();
            try {
                con = this.getConnection();
                // Rows are saved to pub_goods_aux, and pub_goods_aux_v is passed as the second
                // name.
                SqlExecHelper.doSave(con, db,"pub_goods_aux","pub_goods_aux_v");
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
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
