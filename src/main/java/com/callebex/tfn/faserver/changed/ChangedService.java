/*
 * Copies fixed-asset card data to and from change records and keeps the per-period balance in
 * step. onCardToChanged snapshots a card and its department rows into t_fa_changed and
 * t_fa_changed_dept, numbered by getChangenum, and for a real change posts the value differences
 * through onChangedBalance. onBackChangedBalance posts the opposite of the differences stored on a
 * change row, and onChangedToCard copies the newest earlier change back onto the card;
 * ChangedDeleteDbprocess calls these two in that order around its deletes. All work runs on the
 * caller's connection, and several selects lock rows for update.
 */
package com.callebex.tfn.faserver.changed;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.fa.common.FADbmodelHelper;

import java.sql.Connection;

public class ChangedService {
    /**
     * 卡片还原,把固定资产变动卡片还原成固定资产卡片
     * @param con
     * @param cardid
     * @throws Exception
     */
    public static void onChangedToCard(Connection con,String accountsetid,String accyear,String accmonth,String cardid,String changenum) throws Exception{
        // Takes this card's changes in the given period with a changenum below the one passed in,
        // newest first, so row 0 is the state just before that change; if there are none, the card
        // is left unchanged.
        SqlSelect select = new SqlSelect("t_fa_changed");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
        select.where("cardid", cardid);
        select.where("changenum","<",changenum,0);
        select.orderDesc("changenum");
        select.setForupdate(true);
        DBTableModel changeddm = SqlExecHelper.doSelect(con, select);
        if(changeddm!=null&&changeddm.getRowCount()!=0){
            String changeid = changeddm.getItemValue(0, "changeid");
            // These are the columns copied back onto t_fa_card. The third argument of columnvalue
            // follows the group: 0 for number_cols, 1 for varchar_cols and 2 for changedate.
            String[] number_cols = new String[]{"classid","changetypeid","supplyid","placeid","depremethodid","gdzcaccountid",
                                                "depreaccountid","todecaccountid","originalvalue","estimatevalue","alreadyvalue",
                                                "estimatemonth","monthcount","netvalue","netmoney","todec",
                                                "estimatework","alreadywork","qty","remainrate"};
            String[] varchar_cols = new String[]{"gdzccode","gdzcname","gdzcnumber","specification","proarea","manufacturer","workunit",
                                                 "memo","usedept","measure"};
            SqlUpdate update = new SqlUpdate();
            update.table = new SqlTable("t_fa_card");
            for(int i=0;i<number_cols.length;i++){
                update.columnvalue(number_cols[i], changeddm.getItemValue(0, number_cols[i]),0);
            }
            for(int i=0;i<varchar_cols.length;i++){
                update.columnvalue(varchar_cols[i], changeddm.getItemValue(0, varchar_cols[i]),1);
            }
            update.columnvalue("changedate", changeddm.getItemValue(0, "changedate"), 2);
            update.where("cardid", cardid);
            SqlapiFactory.getDefault().execUpdate(con, update);
            
            // Department rows are replaced rather than merged: all of the card's rows are deleted,
            // then the rows stored with the chosen change are copied in.
            SqlDelete delete = new SqlDelete();
            delete.table = new SqlTable("t_fa_card_dept");
            delete.where("cardid", cardid);
            SqlapiFactory.getDefault().execDelete(con, delete);
            select = new SqlSelect("t_fa_changed_dept");
            select.addSelectcolumn("*");
            select.where("changeid", changeid);
            select.setForupdate(true);
            DBTableModel changeddeptdm = SqlExecHelper.doSelect(con, select);
            DBTableModel deptdm = FADbmodelHelper.createCardDeptDbmodel();
            deptdm.bindMemds(changeddeptdm);
            // Each copied row gets an empty seqid, the card's cardid and STATUS_NEW before doSave
            // writes it to t_fa_card_dept; a non-zero result throws with doSave's message.
            for(int i=0;i<deptdm.getRowCount();i++){
                deptdm.setItemValue(i, "seqid", "");
                deptdm.setItemValue(i, "cardid", cardid);
                deptdm.setdbStatus(i, DBTableModel.STATUS_NEW);
            }
            ResultCommand rc = SqlExecHelper.doSave(con, deptdm, "t_fa_card_dept", "t_fa_card_dept");
            if(rc.getResult()!=0){
                throw new Exception("固定资产卡片所属部门还原失败"+rc.getMessage());
            }
            // localmonthwork is read from the card's change number 1 in any period and written
            // onto the restored change row; when no such row exists, an empty string is written.
            String localwork = "";
            select = new SqlSelect("t_fa_changed");
            select.addSelectcolumn("localmonthwork");
            select.where("cardid", cardid);
            select.where("changenum","1");
            DBTableModel dm = SqlExecHelper.doSelect(con, select);
            if(dm!=null&&dm.getRowCount()>0){
                localwork = dm.getItemValue(0, "localmonthwork");
            }
            update = new SqlUpdate();
            update.table = new SqlTable("t_fa_changed");
            update.columnvalue("localmonthwork", localwork, 0);
            update.where("changeid", changeid);
            SqlapiFactory.getDefault().execUpdate(con, update);
        }
    }
    /**
     * 卡片结转
     * @param con
     * @param cardid
     * @param isChanged
     * @param userinfo
     * @throws Exception
     */
    public static String onCardToChanged(Connection con,String cardid,boolean isChanged,TUserinfo userinfo) throws Exception{
        // Locks the card row; if the card does not exist, nothing is written and an empty string
        // is returned.
        SqlSelect select = new SqlSelect("t_fa_card");
        select.addSelectcolumn("*");
        select.where("cardid", cardid);
        select.setForupdate(true);
        DBTableModel carddm = SqlExecHelper.doSelect(con, select);
        if(carddm!=null&&carddm.getRowCount()!=0){
            // Computed before the insert, so the new snapshot does not count toward its own
            // number.
            String changenum = getChangenum(con,cardid,isChanged);

            int row = 0;
            DBTableModel changedm = FADbmodelHelper.createChangedDbmodel();
            // bindMemds fills the model from the card row, then date, number and flag are
            // overwritten; changeflag is "1" for a real change and "0" otherwise.
            changedm.bindMemds(carddm);
            changedm.setItemValue(row, "changedate", userinfo.getOperatedate());
            changedm.setItemValue(row, "changenum", changenum);
            changedm.setItemValue(row, "changeflag", isChanged ? "1" : "0");
            changedm.setdbStatus(row, DBTableModel.STATUS_NEW);
            ResultCommand rc = SqlExecHelper.doSave(con, changedm, "t_fa_changed", "t_fa_changed");
            if(rc.getResult()!=0){            
                throw new Exception("固定资产变动卡片结转失败"+rc.getMessage());
            }
            // The new changeid is read from the save's first line result at the changeid column
            // position; it links the department copies below.
            int index = changedm.getColumnindex("changeid");
            String changeid = (String)rc.getLineresult(0).elementAt(index);
            select = new SqlSelect("t_fa_card_dept");
            select.addSelectcolumn("*");
            select.where("cardid", cardid);
            select.setForupdate(true);
            DBTableModel deptdm = SqlExecHelper.doSelect(con, select);
            DBTableModel changedeptdm = FADbmodelHelper.createChangedDeptDbmodel();
            changedeptdm.bindMemds(deptdm);
            // Mirrors onChangedToCard in reverse: each department row gets an empty seqid, the new
            // changeid and STATUS_NEW.
            for(int r=0;r<changedeptdm.getRowCount();r++){
                changedeptdm.setItemValue(r, "seqid", "");
                changedeptdm.setItemValue(r, "changeid", changeid);
                changedeptdm.setdbStatus(r, DBTableModel.STATUS_NEW);
            }
            rc = SqlExecHelper.doSave(con, changedeptdm, "t_fa_changed_dept", "t_fa_changed_dept");
            if(rc.getResult()!=0){
                throw new Exception("固定资产变动卡片所属部门结转失败"+rc.getMessage());
            }
            // Only a real change stamps the card's changedate and posts to the balance; a plain
            // snapshot leaves both alone.
            if(isChanged){
                SqlUpdate update = new SqlUpdate();
                update.table = new SqlTable("t_fa_card");
                update.columnvalue("changedate", userinfo.getOperatedate(), 2);
                update.where("cardid", cardid);
                SqlapiFactory.getDefault().execUpdate(con, update);
            }
            if(isChanged){
                String accountsetid = carddm.getItemValue(0, "accountsetid");
                String accyear = carddm.getItemValue(0, "accyear");
                String accmonth = carddm.getItemValue(0, "accmonth");
                onChangedBalance(con,cardid,changeid,changedm,accountsetid,accyear,accmonth);
            }
            return changeid;
        }
        return "";
    }
    /**
     * 得到变动次数，如果是卡片则为1
     * @param con
     * @param cardid
     * @param isChanged
     * @return
     * @throws Exception
     */
    private static String getChangenum(Connection con,String cardid,boolean isChanged) throws Exception{
        // Returns one more than the card's highest changenum in any period, so a highest value of
        // 3 gives "4". When isChanged is false or no row comes back, the result is "1".
        if(isChanged){
            SqlSelect select = new SqlSelect("t_fa_changed");
            select.addSelectcolumn("max(changenum) cnt");
            select.where("cardid", cardid);
            DBTableModel dm = SqlExecHelper.doSelect(con, select);
            if(dm!=null&&dm.getRowCount()>0){
                String cnt = dm.getItemValue(0, "cnt");
                return DecimalHelper.add(cnt, "1", 0);
            }
        }
        return "1";
    }
    /**
     * 变动平衡
     * @param con
     * @param cardid
     * @param changeid
     * @param changedm
     * @param accountsetid
     * @param accyear
     * @param accmonth
     * @throws Exception
     */
    private static void onChangedBalance(Connection con,String cardid,String changeid,DBTableModel changedm,String accountsetid,String accyear,String accmonth) throws Exception{
        // The previous state is the newest other change of this card and period; the change just
        // saved is excluded by its changeid. If there is none, no adjustment is written.
        SqlSelect select = new SqlSelect("t_fa_changed");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
        select.where("cardid", cardid);
        select.where("changeid","<>",changeid,0);
        select.orderDesc("changenum");
        select.setForupdate(true);
        DBTableModel lastdm = SqlExecHelper.doSelect(con, select);
        if(lastdm==null||lastdm.getRowCount()==0){
            return;
        }
        String originalvalue = lastdm.getItemValue(0, "originalvalue");
        String alreadyvalue = lastdm.getItemValue(0, "alreadyvalue");
        String todec = lastdm.getItemValue(0, "todec");
        String noriginalvalue = changedm.getItemValue(0, "originalvalue");
        String nalreadyvalue = changedm.getItemValue(0, "alreadyvalue");
        String ntodec = changedm.getItemValue(0, "todec");
        // Each difference is new minus previous, at scale 2. For example, originalvalue 1000.00
        // before and 1200.00 now gives 200.00. The three amounts are stored on the change row so
        // that onBackChangedBalance can reverse them.
        String adjoriginalvalue = DecimalHelper.sub(noriginalvalue, originalvalue, 2);
        String adjalreadyvalue = DecimalHelper.sub(nalreadyvalue, alreadyvalue, 2);
        String adjtodec = DecimalHelper.sub(ntodec, todec, 2);
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_fa_changed");
        update.columnvalue("adjoriginalvalue", adjoriginalvalue, 0);
        update.columnvalue("adjalreadyvalue", adjalreadyvalue, 0);
        update.columnvalue("adjtodec", adjtodec, 0);
        // Any non-zero difference sets the flag to "2", which ChangedDeleteDbprocess then refuses
        // to delete.
        if(DecimalHelper.comparaDecimal(adjalreadyvalue, "0")!=0||DecimalHelper.comparaDecimal(adjoriginalvalue, "0")!=0||
                DecimalHelper.comparaDecimal(adjtodec, "0")!=0){
            update.columnvalue("changeflag", "2", 0);
        }
        update.where("changeid", changeid);
        SqlapiFactory.getDefault().execUpdate(con, update);
        
        // Every amount posted to the period's balance row is non-negative. originalvalue increases
        // go to debit and decreases to credit; alreadyvalue and todec go the other way. For
        // example, adjalreadyvalue -50.00 adds 50.00 to alddepredebit.
        update = new SqlUpdate();
        update.table = new SqlTable("t_fa_balance");
        if(DecimalHelper.comparaDecimal(adjoriginalvalue, "0")>=0){
            update.columnaddvalue("oldvaluedebit", adjoriginalvalue, 0);
        }else{
            update.columnaddvalue("oldvaluecredit", DecimalHelper.sub("0", adjoriginalvalue, 2), 0);
        }
        if(DecimalHelper.comparaDecimal(adjalreadyvalue, "0")<0){
            update.columnaddvalue("alddepredebit", DecimalHelper.sub("0", adjalreadyvalue, 2), 0);
        }else{
            update.columnaddvalue("alddeprecredit", adjalreadyvalue, 0);
        }
        if(DecimalHelper.comparaDecimal(adjtodec, "0")<0){
            update.columnaddvalue("todecdebit", DecimalHelper.sub("0", adjtodec, 2), 0);
        }else{
            update.columnaddvalue("todeccredit", adjtodec, 0);
        }
        update.where("accountsetid", accountsetid);
        update.where("accyear", accyear);
        update.where("accmonth", accmonth);
        update.where("cardid", cardid);
        SqlapiFactory.getDefault().execUpdate(con, update);
    }
    /**
     * 删除一个变动时冲回其平衡调整
     * @param con
     * @param changeid
     * @throws Exception
     */
    public static void onBackChangedBalance(Connection con,String changeid) throws Exception{
        // Reads the amounts that onChangedBalance stored; a missing change row or balance row
        // means nothing is posted.
        SqlSelect select = new SqlSelect("t_fa_changed");
        select.addSelectcolumn("*");
        select.where("changeid", changeid);
        DBTableModel dbmodel = SqlExecHelper.doSelect(con, select);
        if(dbmodel==null||dbmodel.getRowCount()==0){
            return;
        }
        String accountsetid = dbmodel.getItemValue(0, "accountsetid");
        String accyear = dbmodel.getItemValue(0, "accyear");
        String accmonth = dbmodel.getItemValue(0, "accmonth");
        String cardid = dbmodel.getItemValue(0, "cardid");
        String adjoriginalvalue = dbmodel.getItemValue(0, "adjoriginalvalue");
        String adjalreadyvalue = dbmodel.getItemValue(0, "adjalreadyvalue");
        String adjtodec = dbmodel.getItemValue(0, "adjtodec");
        select = new SqlSelect("t_fa_balance");
        select.addSelectcolumn("seqid");
        select.where("accountsetid", accountsetid);
        select.where("accyear", accyear);
        select.where("accmonth", accmonth);
        select.where("cardid", cardid);
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con, select);
        if(dm==null||dm.getRowCount()==0){
            return;
        }
        String seqid = dm.getItemValue(0, "seqid");
        
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_fa_balance");
        // Each difference is posted to the same column onChangedBalance chose, with the opposite
        // sign, so the pair cancels. For example, 200.00 went to oldvaluedebit as +200.00 and
        // comes back as -200.00. Zero amounts pick the same columns in both methods.
        if(DecimalHelper.comparaDecimal(adjoriginalvalue, "0")<0){
            update.columnaddvalue("oldvaluecredit", adjoriginalvalue, 0);
        }else{
            update.columnaddvalue("oldvaluedebit", DecimalHelper.sub("0", adjoriginalvalue, 2), 0);
        }
        if(DecimalHelper.comparaDecimal(adjalreadyvalue, "0")>=0){
            update.columnaddvalue("alddeprecredit", DecimalHelper.sub("0", adjalreadyvalue, 2), 0);
        }else{
            update.columnaddvalue("alddepredebit", adjalreadyvalue, 0);
        }
        if(DecimalHelper.comparaDecimal(adjtodec, "0")>=0){
            update.columnaddvalue("todeccredit", DecimalHelper.sub("0", adjtodec, 2), 0);
        }else{
            update.columnaddvalue("todecdebit", adjtodec, 0);
        }
        update.where("seqid", seqid);
        SqlapiFactory.getDefault().execUpdate(con, update);
    }
    
}
