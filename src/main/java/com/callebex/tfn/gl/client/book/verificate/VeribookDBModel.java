/*
 * Defines the row layout of the statement's data model. It has fixed voucher columns, then four
 * amount columns for each currency, then a balance-direction column, quantity columns and the
 * voucher id. The currency list is read from the current operator's account set each time a model
 * is constructed, so the column count depends on how many currencies that set has.
 */
package com.callebex.tfn.gl.client.book.verificate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.util.Vector;

public class VeribookDBModel extends DBTableModel {

    private static final long serialVersionUID = 1L;
    
    public VeribookDBModel(){
        super(createCols());
    }

    /**
     * A currency with fmid 3 produces debit3, credit3, endbalance3 and beginbalance3, in that
     * order, each formatted to two decimals.
     */
    static Vector<DBColumnDisplayInfo> createCols() {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo> ();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("accyear","number","年");
        cols.add(col);
        col = new DBColumnDisplayInfo("accmonth","number","月");
        cols.add(col);
        col = new DBColumnDisplayInfo("businessdate","date","业务日期");
        cols.add(col);
        col = new DBColumnDisplayInfo("credate","date","凭证日期");
        cols.add(col);
        col = new DBColumnDisplayInfo("serialnum","varchar","凭证号");
        cols.add(col);
        col = new DBColumnDisplayInfo("ispost","number","是否记账");
        cols.add(col);
        col = new DBColumnDisplayInfo("fmid","number","币别");
        cols.add(col);
        col = new DBColumnDisplayInfo("explanation","varchar","摘要");
        cols.add(col);
        col = new DBColumnDisplayInfo("direction","number","科目方向");
        cols.add(col);
        col = new DBColumnDisplayInfo("exchangerate","varchar","汇率");
        cols.add(col);
        col = new DBColumnDisplayInfo("businessno","varchar","业务编号");
        cols.add(col);
        //币别所需栏位 借贷期初余额
        String fmid = "";
        String fmname = "";
        // Uses the FM_DROPDOWN_COM list for the current operator's account set.
        DBTableModel fmdm = FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM);
        for(int i = 0;i < fmdm.getRowCount();i ++){
            fmid = fmdm.getItemValue(i, "fmid");
            fmname = fmdm.getItemValue(i, "fmname");
            // Shortens this currency's label to "本位币" in the column headers.
            if(fmname.equals("综合本位币"))
                fmname = "本位币";
            col = new DBColumnDisplayInfo("debit"+fmid,"number",fmname);
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            col = new DBColumnDisplayInfo("credit"+fmid,"number",fmname);
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            col = new DBColumnDisplayInfo("endbalance"+fmid,"number",fmname+"余额");
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
            col = new DBColumnDisplayInfo("beginbalance"+fmid,"number",fmname+"期初");
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
        }
        col = new DBColumnDisplayInfo("dc","varchar","余额方向");
        // Kept narrow because the column holds only a short direction marker.
        col.setTablecolumnwidth(15);
        cols.add(col);
        
        /*
         * 数量栏位
         */
        col = new DBColumnDisplayInfo("debitqty","number","数量");
        cols.add(col);
        col = new DBColumnDisplayInfo("creditqty","number","数量");
        cols.add(col);
        col = new DBColumnDisplayInfo("endqty","number","数量");
        cols.add(col);
        col = new DBColumnDisplayInfo("beginqty","number","期初");
        cols.add(col);
        col = new DBColumnDisplayInfo("unit","varchar","计量单位");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("voucherid","number","凭证ID");
        cols.add(col);
        return cols;
    }

}
