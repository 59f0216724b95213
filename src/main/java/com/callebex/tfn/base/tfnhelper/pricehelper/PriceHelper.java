/*
 * Works out a price for a goods item for the current operator's account set: a purchase or sales
 * price scaled to a given business unit, or a lowest sales price or purchase limit per base unit.
 * The two quote methods each try up to three lookups in order: an enabled agreed price whose date
 * and quantity ranges cover the business, then the newest history price for the item, then the
 * price on the item's master record. Whichever row is found, its price is divided by the
 * conversion rate of its own unit to get a base-unit price. It is then multiplied by the rate of
 * the requested business unit. Query failures are only logged, so a failed lookup falls through to
 * the next one, and "" comes back when no lookup yields a row.
 */
package com.callebex.tfn.base.tfnhelper.pricehelper;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.base.tfnhelper.UnitManager;

import org.apache.log4j.Category;

/**
 * <p>Title: 价格助手</p>
 *
 * <p>Description: 实现功能:
 *                 获取某物品在某时间、某数量下的约定价格;
 *                 若无约定价格，则取该物品最近的历史价格;
 *                 若也无历史价格，则取物品主档该物品单价。
 *        </p>
 */
public class PriceHelper {
	/**
	 * Shared by all four static methods; only the exception message is logged, and the caller
	 * never sees the failure.
	 */
	static Category logger = Category.getInstance(PriceHelper.class);

    /**
     * 获取采购报价
     * @param goodsid String 物品ID
     * @param supplyid String 供应商ID
     * @param busidate String 业务日期
     * @param goodsqty String 业务数量
     * @param goodsuseunitid String 业务单位
     * @return String 获取的采购报价
     */
    public static String getSuPrice(String goodsid, String supplyid,
                                    String busidate, String goodsqty,
                                    String goodsuseunitid){
        // A blank goods or supplier id returns "" before the operator's account set is read or any
        // query runs.
        if (goodsid==null || goodsid.equals("") || supplyid==null || supplyid.equals("")){
            return "";
        }
        String suprice = "";
        // Every query below and every unit-rate lookup is scoped to this account set, so the
        // result depends on who is logged in.
        String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();

        // Rate from the caller's business unit to the base unit; each branch multiplies by it
        // last, so the result is always priced in the requested unit.
        String surate = UnitManager.getInstance(accountsetid).getConverrate(goodsuseunitid); //业务单位到基本单位的换算率

        RemoteSelectHelper sh = new RemoteSelectHelper("t_su_price");
        sh.addparam("goodsid","=",goodsid,RemoteSelectHelper.NUMBER);
        sh.addparam("supplyid","=",supplyid,RemoteSelectHelper.NUMBER);
        sh.addparam("begindate","<=",busidate,RemoteSelectHelper.DATE); //价格有效期包含业务日期
        sh.addparam("endate",">=",busidate,RemoteSelectHelper.DATE);
        sh.addparam("beginqty","<=",goodsqty,RemoteSelectHelper.NUMBER); //价格起始数量小于等于业务数量
        sh.addparam("endqty",">=",goodsqty,RemoteSelectHelper.NUMBER); //价格结束数量大于等于业务数量
        sh.addparam("accountsetid","=",accountsetid,RemoteSelectHelper.NUMBER);
        sh.addparam("usestatus","=","1",RemoteSelectHelper.NUMBER); //启用状态为启用
        DBTableModel dm = null;
        try{
            // Only the first row is fetched and no ordering is added here, so if several enabled
            // price ranges cover the same date and quantity, whichever row the query returns first
            // wins.
            dm = sh.select(0,1);
        }catch(Exception e){
            // On failure dm stays null, so control drops to the history lookup instead of
            // throwing.
            logger.error(e.getMessage());
        }
        if (dm!=null && dm.getRowCount()>0){ //若已监控默认供应商
            String tmpuseunitid = dm.getItemValue(0,"goodsuseunitid"); //t_su_price 中的 业务单位
            String tmpuseprice = dm.getItemValue(0,"useprice");        //t_su_price 中的 业务使用单价
            String tmprate = UnitManager.getInstance(accountsetid).getConverrate(tmpuseunitid); //业务单位到基本单位的换算率
            // Example: useprice 120 per box with a box rate of 12 gives 10 per base unit; with
            // surate 6 the line below yields 60.
            String tmpbaseprice = DecimalHelper.divide(tmpuseprice,tmprate,6); //获取该使用单位下的 基本单位单价
            suprice = DecimalHelper.multi(tmpbaseprice,surate,6); //获取该使用单位下的使用单价
        }else{
            // History lookup filters only by goods and account set, not by supplier, date or
            // quantity, so any supplier's latest price can be used.
            sh = new RemoteSelectHelper("t_su_price_lst");
            sh.addparam("goodsid","=",goodsid,RemoteSelectHelper.NUMBER);
            sh.addparam("accountsetid","=",accountsetid,RemoteSelectHelper.NUMBER);
            // Newest business date first, with seqid breaking ties between entries on the same
            // date, so row 0 is the most recent record.
            sh.orderDesc("busidate");
            sh.orderDesc("seqid");
            try{
                dm = sh.select(0,1);
            }catch(Exception e){
                logger.error(e.getMessage());
            }
            if (dm!=null && dm.getRowCount()>0){
                String goodssuprice = dm.getItemValue(0,"price"); //t_su_price_lst 中该物品最近的采购价格
                String goodssuunitid = dm.getItemValue(0,"goodsunitid"); //t_su_price_lst 中的 供货单位
                String goodsrate = "";
                // A blank unit id on the history row gets rate "1", which treats the stored price
                // as already per base unit.
                if (goodssuunitid!=null && !goodssuunitid.equals("")){
                    goodsrate = UnitManager.getInstance(accountsetid).getConverrate(goodssuunitid); //该物品供货单位到基本单位的换算率
                }else
                    goodsrate = "1";
                String goodsbaseprice = DecimalHelper.divide(goodssuprice,goodsrate,6); //该物品供货单位下的基本单位单价
                suprice = DecimalHelper.multi(goodsbaseprice,surate,6); //获取当前业务单位下的使用单价
            }else{
                // Last resort is the item master's purchase price; if this also finds no row,
                // suprice stays "".
                sh = new RemoteSelectHelper("pub_goods");
                sh.addparam("goodsid","=",goodsid,RemoteSelectHelper.NUMBER);
                sh.addparam("accountsetid","=",accountsetid,RemoteSelectHelper.NUMBER);
                try{
                    dm = sh.select(0,1);
                }catch(Exception e){
                    logger.error(e.getMessage());
                }
                if (dm!=null && dm.getRowCount()>0){
                    String goodssuprice = dm.getItemValue(0,"suprice"); //该物品的 物品主档中设置的采购价
                    String goodssuunitid = dm.getItemValue(0,"suunitid"); //该物品的 物品主档中设置的物品采购单位ID
                    String goodsrate = "";
                    if (goodssuunitid!=null && !goodssuunitid.equals("")){
                        goodsrate = UnitManager.getInstance(accountsetid).getConverrate(goodssuunitid); //该物品供货单位到基本单位的换算率
                    }else
                        goodsrate = "1";
                    String goodsbaseprice = DecimalHelper.divide(goodssuprice,goodsrate,6); //该物品供货单位下的基本单位单价
                    suprice = DecimalHelper.multi(goodsbaseprice,surate,6); //得到业务单位的单价
                }
            }
        }

        return suprice;
    }

    /**
     * 获取销售报价
     * @param goodsid String 物品ID
     * @param customid String 客户ID
     * @param busidate String 业务时间
     * @param goodsqty String 业务数量
     * @param goodsuseunitid String 业务单位
     * @return String 获取的销售报价
     */
    public static String getSaPrice(String goodsid,String customid,String busidate,String goodsqty,String goodsuseunitid){
        // Same early exit as getSuPrice, here for a blank customer id.
        if (goodsid==null || goodsid.equals("") || customid==null || customid.equals("")){
            return "";
        }
        String saprice = "";
        String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();

        // Rate of the requested business unit, applied last in whichever branch finds a price.
        String sarate = UnitManager.getInstance(accountsetid).getConverrate(goodsuseunitid); //业务单位到基本单位的换算率

        RemoteSelectHelper sh = new RemoteSelectHelper("t_sa_price");
        sh.addparam("goodsid","=",goodsid,RemoteSelectHelper.NUMBER);
        sh.addparam("customid","=",customid,RemoteSelectHelper.NUMBER);
        sh.addparam("begindate","<=",busidate,RemoteSelectHelper.DATE); //价格有效期包含业务日期
        sh.addparam("endate",">=",busidate,RemoteSelectHelper.DATE);
        sh.addparam("beginqty","<=",goodsqty,RemoteSelectHelper.NUMBER); //价格起始数量小于等于业务数量
        sh.addparam("endqty",">=",goodsqty,RemoteSelectHelper.NUMBER); //价格结束数量大于等于业务数量
        sh.addparam("accountsetid","=",accountsetid,RemoteSelectHelper.NUMBER);
        sh.addparam("usestatus","=","1",RemoteSelectHelper.NUMBER); //启用状态为启用
        DBTableModel dm = null;
        try{
            dm = sh.select(0,1);
        }catch(Exception e){
            logger.error(e.getMessage());
        }
        // Agreed sales price for this customer, enabled and covering the business date and
        // quantity; as in getSuPrice, only the first matching row is read.
        if (dm!=null && dm.getRowCount()>0){ //若有该客户的约定价格
            String tmpuseunitid = dm.getItemValue(0,"goodsuseunitid"); //t_sa_price 中的 业务单位
            String tmpuseprice = dm.getItemValue(0,"useprice");        //t_sa_price 中的 销售约定使用单价
            String tmprate = UnitManager.getInstance(accountsetid).getConverrate(tmpuseunitid); //业务单位到基本单位的换算率
            String tmpbaseprice = DecimalHelper.divide(tmpuseprice,tmprate,6); //获取该使用单位下的 基本单位单价
            saprice = DecimalHelper.multi(tmpbaseprice,sarate,6); //获取该使用单位下的销售单价
        }else{
            // Sales history is filtered only by goods and account set, so the latest price to any
            // customer is taken, newest business date and then highest seqid first.
            sh = new RemoteSelectHelper("t_sa_price_lst");
            sh.addparam("goodsid","=",goodsid,RemoteSelectHelper.NUMBER);
            sh.addparam("accountsetid","=",accountsetid,RemoteSelectHelper.NUMBER);
            sh.orderDesc("busidate");
            sh.orderDesc("seqid");
            try{
                dm = sh.select(0,1);
            }catch(Exception e){
                logger.error(e.getMessage());
            }
            if (dm!=null && dm.getRowCount()>0){
                String goodssuprice = dm.getItemValue(0,"price"); //t_sa_price_lst 中该物品最近的销售价格
                String goodssuunitid = dm.getItemValue(0,"goodsunitid"); //t_sa_price_lst 中的 销售单位
                String goodsrate = "";
                if (goodssuunitid!=null && !goodssuunitid.equals("")){
                    goodsrate = UnitManager.getInstance(accountsetid).getConverrate(goodssuunitid); //该物品销售单位到基本单位的换算率
                }else
                    goodsrate = "1";
                String goodsbaseprice = DecimalHelper.divide(goodssuprice,goodsrate,6); //该物品销售单位下的基本单位单价
                saprice = DecimalHelper.multi(goodsbaseprice,sarate,6); //获取当前业务单位下的使用单价
            }else{ //若无历史销售价格，则取物品档案中的 销售单价
                // Falls back to the master sales price converted from the master sales unit; stays
                // "" if the item has no master row either.
                sh = new RemoteSelectHelper("pub_goods");
                sh.addparam("goodsid","=",goodsid,RemoteSelectHelper.NUMBER);
                sh.addparam("accountsetid","=",accountsetid,RemoteSelectHelper.NUMBER);
                try{
                    dm = sh.select(0,1);
                }catch(Exception e){
                    logger.error(e.getMessage());
                }
                if (dm!=null && dm.getRowCount()>0){
                    String goodssaprice = dm.getItemValue(0,"saprice"); //该物品的 物品主档中设置的销售价
                    String goodssaunitid = dm.getItemValue(0,"saunitid"); //该物品的 物品主档中设置的物品销售单位ID
                    String goodsrate = "";
                    if (goodssaunitid!=null && !goodssaunitid.equals("")){
                        goodsrate = UnitManager.getInstance(accountsetid).getConverrate(goodssaunitid); //该物品销售单位到基本单位的换算率
                    }else
                        goodsrate = "1";
                    String goodsbaseprice = DecimalHelper.divide(goodssaprice,goodsrate,6); //该物品销售单位下的基本单位单价
                    saprice = DecimalHelper.multi(goodsbaseprice,sarate,6); //得到业务单位的单价
                }
            }
        }

        // Empty string when no lookup found a row, otherwise the price at six decimal places in
        // the requested unit.
        return saprice;
    }

    /**
     * 获取销售最低限价
     * @param goodsid String
     * @return String
     */
    public static String getSaLimitPrice(String goodsid){
        // Returns the lowest sales price per base unit, with no business-unit conversion, or ""
        // when there is no row. The query and the rate both use the current operator's
        // account set.
        String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
        // Unlike the quote methods, goodsid is not checked for blank before querying.
        RemoteSelectHelper sh = new RemoteSelectHelper("pub_goods");
        sh.addparam("goodsid","=",goodsid,RemoteSelectHelper.NUMBER);
        sh.addparam("accountsetid","=",accountsetid,RemoteSelectHelper.NUMBER);
        DBTableModel dm = null;
        String goodsbaseprice ="";
        try{
            dm = sh.select(0,1);
        }catch(Exception e){
            logger.error(e.getMessage());
        }
        if (dm!=null && dm.getRowCount()>0){
            String goodssaprice = dm.getItemValue(0,"salimitprice"); //该物品的 物品主档中设置的销售最低限价
            String goodssaunitid = dm.getItemValue(0,"saunitid"); //该物品的 物品主档中设置的销售单位ID
            String goodsrate = "";
            if (goodssaunitid!=null && !goodssaunitid.equals("")){
                goodsrate = UnitManager.getInstance(accountsetid).getConverrate(goodssaunitid); //该物品销售单位到基本单位的换算率
            }else
                goodsrate = "1";
            // Converts only from the master sales unit to the base unit; there is no business-unit
            // multiplier here.
            goodsbaseprice = DecimalHelper.divide(goodssaprice,goodsrate,6); //该物品销售单位下的基本单位单价
        }
        return goodsbaseprice;
    }

    /**
     * 获取采购限价
     * @param goodsid String
     * @return String
     */
    public static String getSuLimitPrice(String goodsid){
        // Returns the purchase limit per base unit, with no business-unit conversion, or "" when
        // there is no row. As with getSaLimitPrice, goodsid and the current account set filter
        // the query.
        String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
        RemoteSelectHelper sh = new RemoteSelectHelper("pub_goods");
        sh.addparam("goodsid","=",goodsid,RemoteSelectHelper.NUMBER);
        sh.addparam("accountsetid","=",accountsetid,RemoteSelectHelper.NUMBER);
        DBTableModel dm = null;
        String goodsbaseprice ="";
        try{
            dm = sh.select(0,1);
        }catch(Exception e){
            logger.error(e.getMessage());
        }
        if (dm!=null && dm.getRowCount()>0){
            // Reads the purchase limit with the purchase unit, mirroring getSaLimitPrice, which
            // reads the sales fields.
            String goodssaprice = dm.getItemValue(0,"sulimitprice"); //该物品的 物品主档中设置的采购限价
            String goodssaunitid = dm.getItemValue(0,"suunitid"); //该物品的 物品主档中设置的采购单位ID
            String goodsrate = "";
            if (goodssaunitid!=null && !goodssaunitid.equals("")){
                goodsrate = UnitManager.getInstance(accountsetid).getConverrate(goodssaunitid); //该物品供货单位到基本单位的换算率
            }else
                goodsrate = "1";
            goodsbaseprice = DecimalHelper.divide(goodssaprice,goodsrate,6); //该物品供货单位下的基本单位单价
        }
        return goodsbaseprice;
    }


}
