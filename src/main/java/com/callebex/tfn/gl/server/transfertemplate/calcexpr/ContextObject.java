/*
 * Carries the state for evaluating one transfer formula against one entry row. It holds the inputs
 * that TransferFuncReplacer reads (entry table and row index, account cache, user period and
 * quantity flag) and the two rewritten expressions it produces. It also holds the money, fmmoney,
 * qty and uomid results. TransferCalculator.calc fills money, fmmoney or qty according to its
 * flag, and TransferFuncReplacer.getQSValue fills uomid.
 */
package com.callebex.tfn.gl.server.transfertemplate.calcexpr;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.account.TAccountInfo;

import java.util.HashMap;

public class ContextObject {
    public String fmmoney=null;
    public String getFmmoney() {
        return fmmoney;
    }
    public void setFmmoney(String fmmoney) {
        this.fmmoney = fmmoney;
    }
    
    public String money=null;
    public String getMoney() {
        return money;
    }
    public void setMoney(String money) {
        this.money = money;
    }
    public String qty=null;
    public String getQty() {
        return qty;
    }
    public void setQty(String qty) {
        this.qty = qty;
    }
    public String uomid=null;
    public String getUomid() {
        return uomid;
    }
    public void setUomid(String uomid) {
        this.uomid = uomid;
    }
    
    
    /**
     * getQSValue reads the entrymode, fmid, notpost, accountid and dimension id columns of this
     * table at the index held in row.
     */
    DBTableModel dbmodel=null;
    public DBTableModel getDbmodel() {
        return dbmodel;
    }

    public void setDbmodel(DBTableModel dbmodel) {
        this.dbmodel = dbmodel;
    }

    int row;
    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }
    
    /**
     * Keyed by account id and consulted before any database lookup of account details.
     */
    HashMap<String,TAccountInfo> accmap=null;
    
    public HashMap<String, TAccountInfo> getAccmap() {
        return accmap;
    }

    public void setAccmap(HashMap<String, TAccountInfo> accmap) {
        this.accmap = accmap;
    }

    TUserinfo userinfo=null;
    
    public TUserinfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(TUserinfo userinfo) {
        this.userinfo = userinfo;
    }
    
    /**
     * When true, getQSValue also copies the uomid column of its query result onto this object.
     */
    boolean qtyflag=false;
    public boolean isQtyflag() {
        return qtyflag;
    }

    public void setQtyflag(boolean qtyflag) {
        this.qtyflag = qtyflag;
    }

    
    /**
     * Written by onReplaceFunc using the first value of each QS call; expr2 receives the second
     * values, and both receive the same BL constants and copied text.
     */
    String expr1=null;
    public String getExpr1() {
        return expr1;
    }

    public void setExpr1(String expr1) {
        this.expr1 = expr1;
    }
    
    String expr2=null;
    
    public String getExpr2() {
        return expr2;
    }

    public void setExpr2(String expr2) {
        this.expr2 = expr2;
    }

    
}
