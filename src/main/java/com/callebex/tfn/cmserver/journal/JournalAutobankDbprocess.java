/*
 * Generates a bank journal entry that mirrors one cash journal entry whose counter account is a
 * bank account. onProcess loads the cash row with a FOR UPDATE lock. onCheck then rejects
 * opening-balance rows, rows already processed, and rows in a checked-out cash-management period,
 * and the counter account must exist and be flagged as a bank account. The bank cash account is
 * matched by account set, counter account and the entry's vfmid. genJournal inserts the mirrored
 * row, and only then is the source row marked with isgenbank 1, so a second request for it is
 * refused.
 */
package com.callebex.tfn.cmserver.journal;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.cmserver.common.CnglService;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;

public class JournalAutobankDbprocess extends SmartBaseProcessor {
    protected String getSmartCommand()
    {
        return "CM:自动生成银行日记账";
    }

    protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        // The journal id arrives as a plain string in the command at index 1.
        StringCommand sc = (StringCommand) req.commandAt(1);
        String journalid = sc.getString();
        // The FOR UPDATE lock holds the source row while the checks, insert and update run. A
        // concurrent request for the same entry therefore waits on the lock instead of reading the
        // row at the same moment.
        DBTableModel cashdm = getCashDBmodel(con,journalid);
        onCheck(con,cashdm);
        String accountid = cashdm.getItemValue(0,"accountid");
        if(accountid == null || accountid.length() == 0){
            throw new Exception("没有设置对方科目，生成失败！");
        }
        TAccountInfo accinfo = TAccountService.getAccountinfo(con, accountid);
           if (accinfo == null)
           {
               throw new Exception("设置的对方科目不存在，生成失败！");
           }
        if(accinfo.isBankflag() != true){
            throw new Exception("对方科目不是银行科目，不能生成银行日记账！");
        }
        String vfmid = cashdm.getItemValue(0,"vfmid");
        // The cash entry's vfmid is the currency the matching bank account must have.
        DBTableModel bankaccdm = getCashaccDbmodel(con,accountid,vfmid,userinfo.getAccountsetid());
        if(bankaccdm != null && bankaccdm.getRowCount() != 0){
            String cashaccid = cashdm.getItemValue(0,"cashaccid");
            // The source cash account supplies the ledger account and currency that the new entry
            // records as its counter side.
            DBTableModel cashaccdm = getCashaccDbmodel(con,cashaccid);
            genJournal(con,cashdm,cashaccdm,bankaccdm);
            //同时标示当前日记账本身已生成银行日记账
            SqlUpdate update  = new SqlUpdate();
            update.table = new SqlTable("t_cm_journal");
            update.columnvalue("isgenbank","1",0);
            update.where("journalid",journalid);
            SqlapiFactory.getDefault().execUpdate(con,update);

            resp.addCommand(new StringCommand("+OK"));
            return;
        }else{
            throw new Exception("没有找到对应的银行账户！");
        }

    }

    /**
     * Reads its flags from row 0 of the locked entry, and each check compares against the string
     * "1". The checkout status is fetched for the entry's own year and month, not for the current
     * period.
     */
    private void onCheck(Connection con,DBTableModel cashdm ) throws Exception
    {
        String accountsetid = cashdm.getItemValue(0,"accountsetid");
        String accyear = cashdm.getItemValue(0,"accyear");
        String accmonth = cashdm.getItemValue(0,"accmonth");
        String isgenbank = cashdm.getItemValue(0,"isgenbank");
        String initflag = cashdm.getItemValue(0,"initflag");

        if(initflag.equals("1")){
            throw new Exception("期初数据不能自动生成！");
        }
        if(isgenbank.equals("1")){
            throw new Exception("已经生成银行日记账,不能重复处理。");
        }
        String cmcheckout = CnglService.getCnglCheckout(con,accountsetid,accyear,accmonth);
        if(cmcheckout.equals("1")){
            throw new Exception("期间："+accyear+"-"+accmonth+" 出纳管理已经结账，不能生成日记账！");
        }
    }
    private DBTableModel getCashDBmodel(Connection con, String journalid) throws Exception
    {
        SqlSelect select = new SqlSelect("t_cm_journal");
        select.addSelectcolumn("*");
        select.where("journalid",journalid);
        select.setForupdate(true);
        DBTableModel  cashdm = SqlExecHelper.doSelect(con, select);
        if(cashdm!=null && cashdm.getRowCount()!=0){
            return cashdm;
        }
        throw new Exception("没有找到选中的现金日记账！");
    }
    /**
     * Finds the cash-management account whose ledger account and currency match, within the user's
     * account set. The overload below finds one by its id alone.
     */
    private DBTableModel getCashaccDbmodel (Connection con,String accountid,String fmid,String accountsetid) throws Exception
    {
       SqlSelect select = new SqlSelect("t_cm_cashacc");
        select.addSelectcolumn("*");
        select.where("accountsetid",accountsetid);
        select.where("accountid",accountid);
        select.where("fmid",fmid);
        return SqlExecHelper.doSelectOne(con,select);
    }
    private DBTableModel getCashaccDbmodel(Connection con,String cashaccid) throws Exception
    {
        SqlSelect select = new SqlSelect("t_cm_cashacc");
        select.addSelectcolumn("*");
        select.where("cashaccid",cashaccid);
        return SqlExecHelper.doSelectOne(con,select);
    }
    /**
     * Builds the mirror entry. Header columns, dates and texts are copied unchanged, while account
     * sides, analysis dimensions and amounts are swapped so the bank entry is the opposite half of
     * the cash entry.
     */
    private void genJournal(Connection con,DBTableModel cashdm,DBTableModel cashaccdm  ,DBTableModel bankaccdm) throws Exception
    {
        SqlInsert insert = new SqlInsert();
        insert.table = new SqlTable("t_cm_journal");
        // The id is given as a sequence name with value type 3, unlike the literal values written
        // with type 0.
        insert.columnvalue("journalid","t_cm_journal_seq",3);

        String[] cols = new String[]{"accountsetid","accyear","accmonth","attnid","inputmanid","initflag","voucherid","settleid"};
        for(int i=0;i<cols.length;i++){
            insert.columnvalue(cols[i],cashdm.getItemValue(0,cols[i]),0);
        }
        insert.columnvalue("credate",cashdm.getItemValue(0,"credate"),2);
        insert.columnvalue("busidate",cashdm.getItemValue(0,"busidate"),2);
        insert.columnvalue("summary",cashdm.getItemValue(0,"summary"),1);
        insert.columnvalue("settleno",cashdm.getItemValue(0,"settleno"),1);

        // The new row's counter account and currency point back to the source cash account.
        insert.columnvalue("accountid",cashaccdm.getItemValue(0,"accountid"),0);
        insert.columnvalue("vfmid",cashaccdm.getItemValue(0,"fmid"),0);

        cols = new String[]{"deptid","companyid","employeeid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
        for(int i=0;i<cols.length;i++){
            // Swaps each dimension pair. A source with deptid D1 and vdeptid D2 yields a bank row
            // with vdeptid D1 and deptid D2.
            insert.columnvalue("v"+cols[i],cashdm.getItemValue(0,cols[i]),0);
            insert.columnvalue(cols[i],cashdm.getItemValue(0,"v"+cols[i]),0);

        }
        String fmid = bankaccdm.getItemValue(0,"fmid");
        insert.columnvalue("cashaccid",bankaccdm.getItemValue(0,"cashaccid"),0);
        insert.columnvalue("fmid",fmid,0);

        //计算汇率
        String exchangerate = "1";
        //默认折算方式为按照原币金额除以汇率进行折算
        String convertype = "0";
        // Without a currency row, the rate stays "1" and convertype stays "0", so foreign amounts
        // equal the local amounts divided by 1.
        DBTableModel formoneydb = ForeignMoneyService.getForeignDbmodel(con, fmid);
        if (formoneydb != null && formoneydb.getRowCount() > 0)
        {
            convertype = formoneydb.getItemValue(0, "convertype");
            exchangerate = formoneydb.getItemValue(0, "exchange");
        }
        String debit = cashdm.getItemValue(0,"debit");
        String credit =  cashdm.getItemValue(0,"credit");

        //根据不同的外币折算方式,重新计算外币发生额
        String fmdebit =  "";
        String fmcredit = "";
         // Example: debit 700 at rate 7 with type 0 gives fmdebit 100.00, while type 1 at rate 0.5
         // gives 350.00. Any other type throws before anything is inserted.
         if (convertype.equals("0"))
         {
             //0：按照除法进行折算；
             fmdebit =  DecimalHelper.divide(debit,exchangerate,2); //外币发生额
             fmcredit = DecimalHelper.divide(credit,exchangerate,2);
         }
         else if (convertype.equals("1"))
         {
             //1 按照乘法进行折算
             fmdebit =  DecimalHelper.multi(debit,exchangerate,2);
             fmcredit = DecimalHelper.multi(credit,exchangerate,2);
         }
         else
         {
             throw new Exception("无法识别的汇率计算方式");
         }

         // Zero foreign amounts are written as empty values instead of 0, so a side with no
         // movement stays blank.
         if (DecimalHelper.comparaDecimal(fmdebit,"0")==0)
         {
             fmdebit="";
         }
         if (DecimalHelper.comparaDecimal(fmcredit,"0")==0)
         {
             fmcredit="";
         }

         // The sides are crossed. A cash row with debit 700 and fmdebit 100.00 becomes a bank row
         // with credit 700 and fmcredit 100.00.
         insert.columnvalue("debit",credit,0);
         insert.columnvalue("credit",debit,0);
         insert.columnvalue("fmdebit",fmcredit,0);
         insert.columnvalue("fmcredit",fmdebit,0);
         insert.columnvalue("exchangerate",exchangerate,0);


        insert.columnvalue("journaltype","2",0);
        insert.columnvalue("voucherflag","2",0);
        insert.columnvalue("comefrom","3",0); // 自动生成的银行日记账来源标示为3
        insert.columnvalue("vjournalid",cashdm.getItemValue(0,"journalid"),0); // 生成的银行日记账所对应的现金日记账ID

        SqlapiFactory.getDefault().execInsert(con,insert);
     }

}
