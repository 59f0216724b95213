/*
 * Handles the client command for a goods item's real and usable stock. It reads the goods, store,
 * spec, lot, batch and position codes from the request's second command. On one connection it
 * calls GoodsService.getBusiStockQty twice: with "1" for the value returned as real stock and with
 * "2" for usable stock. Each result array holds the quantity at index 0 and the unit at index 1.
 * The reply is "+OK" plus a parameter command with the four values, or a single "-Error:" message
 * after a rollback. The connection is closed in both cases.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 
 *查询商品的实时库存和可用库存
 *
 */

public class BusiGetStockQtyProcessor extends RequestProcessorAdapter {
    Category logger = Category.getInstance(BusiGetStockQtyProcessor.class);

    @Override
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        String cmd = req.getCommand();
        if (cmd.equals("BUSI:查询货品实时库存和可用库存")) {
            // The cast runs outside the try block, so a request without a parameter command at
            // index 1 throws out of process instead of producing an -Error reply.
            ParamCommand pc = (ParamCommand) req.commandAt(1);
            String goodsid=pc.getValue("goodsid");//货品编码
            String storeid=pc.getValue("storeid");//仓库编码
            String goodsauxcode=pc.getValue("goodsauxcode");//货品规格编码
            
            String lotid=pc.getValue("lotid");//货位
            String batchid=pc.getValue("batchid");//批号
            String posid=pc.getValue("posid");//仓位
            
            String accountsetid = userinfo.getAccountsetid();
           
           
            Connection con = null;
            try {
                con = getConnection();
                String[] realqtyinfo=GoodsService.getBusiStockQty(con, accountsetid, goodsid, storeid, goodsauxcode, lotid, batchid, posid,"1");
                String[] canuseqtyinfo=GoodsService.getBusiStockQty(con, accountsetid, goodsid, storeid, goodsauxcode, lotid, batchid, posid,"2");
                String realqty="";
                String realunit="";
                String canuseqty="";
                String canuseunit="";
                // A null result leaves quantity and unit as empty strings, and they are still sent
                // with +OK.
                if(realqtyinfo!=null){
                	realqty=realqtyinfo[0];
                	realunit=realqtyinfo[1];
                }
                if(canuseqtyinfo!=null){
                	canuseqty=canuseqtyinfo[0];
                	canuseunit=canuseqtyinfo[1];
                }
                
             
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
                
                ParamCommand rpc=new ParamCommand();
                rpc.addParam("realqty", realqty);//实时库存
                rpc.addParam("realunit", realunit);//实时库存单位
                rpc.addParam("canuseqty", canuseqty);//可用库存
                rpc.addParam("canuseunit", canuseunit);//可用库存单位
                resp.addCommand(rpc);
            } catch (Exception e) {
                if (con != null)
                    con.rollback();
                logger.error(e);
                resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
            } finally {
                if (con != null)
                    con.close();
            }
        }
        // 0 is returned after success, after an error and for commands this processor does not
        // handle.
        return 0;
    }

}
