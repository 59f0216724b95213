/*
 * Turns cash-management journal rows into general-ledger voucher lines and saves each finished
 * voucher. A subclass implements genVoucher and isSummary and fills two models: vouchermdm for the
 * voucher header and voucherddm for its lines. For each journal row, getJournalDbmodel loads the
 * row and onCheckJournal decides whether to skip it. In single mode, addCnglSingleEntry and
 * addCnglSingleVEntry append a cash-account line and a counter-account line straight to
 * voucherddm. In summary mode, the addCnglSummary methods only add amounts into four maps keyed by
 * a colon-joined field list, and genSummaryEntry must run afterwards to write those totals as
 * lines. onSaveVoucher then saves both models, clears them when the save succeeds and reports
 * progress through appendTranscationmsg.
 */
package com.callebex.tfn.cmserver.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.GenVoucherEntryService;
import com.callebex.tfn.gl.server.voucherhelper.gen.GenVoucherProc;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveResult;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * The base class never creates vouchermdm or voucherddm, so a subclass must assign both before it
 * calls any add method, genSummaryEntry or onSaveVoucher.
 */
public abstract class CmvoucherProc {
    Category logger = org.apache.log4j.Category.getInstance(CmvoucherProc.class);
    /**
     * init runs from this constructor, so the subclass's isSummary override is called before the
     * subclass's own field initializers and constructor body have run. Its answer must therefore
     * not depend on them.
     */
    public CmvoucherProc(Connection con,String accountsetid )  {
        init(con, accountsetid);
    }
    /**
     * Checked once in init: true creates the four summary maps that the addCnglSummary methods and
     * genSummaryEntry require; false leaves them null.
     */
    protected abstract boolean isSummary();
    public abstract int genVoucher(Connection con, String accountsetid, String begindate, String enddate, 
                                   String condition, TUserinfo userinfo, ParamCommand cmd) 
            throws Exception;
    /**
     * Ids loaded by init. In the counter-account methods, an account whose foreign id equals allid
     * is given curid instead. If loading fails, both fields stay null.
     */
    String allid = null;
    String curid = null;
    /**
     * getTaccountInfo looks here before it asks TAccountService.
     */
    HashMap<String,TAccountInfo> accountmap = null;
    /**
     * Foreign-money models keyed by fmid alone and filled by getFormoneyDbmodel, so each fmid is
     * fetched at most once per instance.
     */
    HashMap<String,DBTableModel> formoneymap = null;  
    /**
     * Summary-mode totals for the cash-account side, one map per direction. Each value is
     * "localAmount:foreignAmount" under the 19-field key built in addCnglSummaryEntry.
     */
    HashMap<String,String> debitmap  = null;
    HashMap<String,String> creditmap = null;
    /**
     * Summary-mode totals for the counter-account side, under the same key layout. Each value
     * holds only the local amount; the foreign amount is computed later from the exchange rate.
     */
    HashMap<String,String> vdebitmap  = null;
    HashMap<String,String> vcreditmap = null;
    /**
     * If ForeignMoneyService fails, the error is only logged, so construction still succeeds with
     * allid and curid left null.
     */
    private void init(Connection con, String accountsetid )   {
        try{
            allid = ForeignMoneyService.getAllFmid(con,accountsetid);
            curid = ForeignMoneyService.getCurFmid(con,accountsetid);
        }catch(Exception e){
            logger.error(e);
        }
        // Field initializers run before this constructor body, so this null replaces the "" that
        // seqinfo was declared with. setSeqinfo treats null and empty the same way.
        seqinfo = null;
        accountmap = new HashMap<String,TAccountInfo>();
        formoneymap = new HashMap<String,DBTableModel>();
        if( isSummary() ){
            debitmap  = new HashMap<String,String>();
            creditmap = new HashMap<String,String>();
            vdebitmap  = new HashMap<String,String>();
            vcreditmap = new HashMap<String,String>();
        }
    }
    /**
     * Reads only row 0 of journalmodel and appends one cash-account line to voucherddm. The line
     * uses the journal's own fmid and exchangerate, with no rate lookup.
     */
    protected void addCnglSingleEntry( Connection con, DBTableModel journalmodel ) throws Exception {
        int row = 0;
        String accountsetid = journalmodel.getItemValue(row,"accountsetid");
        String explanation  = journalmodel.getItemValue(row,"summary");
        String accountid    = journalmodel.getItemValue(row,"cashaccountid");
        String accountcode  = journalmodel.getItemValue(row,"cashaccountcode");
        String fmid         = journalmodel.getItemValue(row,"fmid");
        String exchangerate = journalmodel.getItemValue(row,"exchangerate");
        String deptid       = journalmodel.getItemValue(row,"deptid");
        String companyid    = journalmodel.getItemValue(row,"companyid");
        String employeeid   = journalmodel.getItemValue(row,"employeeid");
        String goodsid      = journalmodel.getItemValue(row,"goodsid");
        String projectid    = journalmodel.getItemValue(row,"projectid");
        String ext1id       = journalmodel.getItemValue(row,"ext1id");
        String ext2id       = journalmodel.getItemValue(row,"ext2id");
        String ext3id       = journalmodel.getItemValue(row,"ext3id");
        String ext4id       = journalmodel.getItemValue(row,"ext4id");
        String ext5id       = journalmodel.getItemValue(row,"ext5id");
        String ext6id       = journalmodel.getItemValue(row,"ext6id");
        String debit        = journalmodel.getItemValue(row,"debit");
        String credit       = journalmodel.getItemValue(row,"credit");
        String fmdebit      = journalmodel.getItemValue(row,"fmdebit");
        String fmcredit     = journalmodel.getItemValue(row,"fmcredit");  
        String settletypeid = journalmodel.getItemValue(row,"settleid"  ); 
        String settleno     = journalmodel.getItemValue(row,"settleno");
        String busidate     = journalmodel.getItemValue(row,"busidate");
        String entrydc      = "";
        String value        = "";
        String fmvalue      = "";
        // The direction comes from the foreign amounts, and fmdebit is tested first. For example,
        // fmdebit 10 gives a debit line whose value is the local debit and whose foreign value is
        // 10. If both foreign amounts are zero, the method throws.
        if(DecimalHelper.comparaDecimal(fmdebit, "0")!=0)  {
            entrydc = "debit";
            value   = debit;
            fmvalue = fmdebit;
        } else {
            if(DecimalHelper.comparaDecimal(fmcredit, "0")!=0) {
                entrydc = "credit";
                value   = credit;
                fmvalue = fmcredit;
            }else{
                throw new Exception("无法判断分录借贷！");
            }
        }
        GenVoucherEntryService.appendEntry(con,voucherddm,entrydc,accountsetid, 
                                   accountid, accountcode, explanation, 
                                   busidate,fmid,exchangerate,deptid,companyid,
                                   employeeid,goodsid, projectid,ext1id,ext2id,
                                   ext3id,ext4id,ext5id,ext6id,
                                   value,fmvalue,"","","","","");                                        
        // The new line is taken to be the last row of voucherddm, which is where appendEntry has
        // just added it. The settlement fields and the iscmimp flag are written onto that row.
        int vr = voucherddm.getRowCount()-1;
        voucherddm.setItemValue(vr,"settletypeid",settletypeid);
        voucherddm.setItemValue(vr,"settleno",settleno);
        voucherddm.setItemValue(vr,"iscmimp","1"); 
    }
    /**
     * Appends the counter-account line for journal row 0, using accountid and the v-prefixed
     * dimension columns. Its direction mirrors the journal's: a local debit becomes a credit line,
     * and a local credit becomes a debit line.
     */
    protected void addCnglSingleVEntry( Connection con, DBTableModel journalmodel ) throws Exception {
        int row = 0;
        String accountid   = journalmodel.getItemValue(row,"accountid");
        String accountcode = journalmodel.getItemValue(row,"accountcode");
        String fmid = journalmodel.getItemValue(row,"vfmid");       
        String deptid       = journalmodel.getItemValue(row,"vdeptid");
        String companyid    = journalmodel.getItemValue(row,"vcompanyid");
        String employeeid   = journalmodel.getItemValue(row,"vemployeeid");
        String goodsid      = journalmodel.getItemValue(row,"vgoodsid");
        String projectid    = journalmodel.getItemValue(row,"vprojectid");
        String ext1id       = journalmodel.getItemValue(row,"vext1id");
        String ext2id       = journalmodel.getItemValue(row,"vext2id");
        String ext3id       = journalmodel.getItemValue(row,"vext3id");
        String ext4id       = journalmodel.getItemValue(row,"vext4id");
        String ext5id       = journalmodel.getItemValue(row,"vext5id");
        String ext6id       = journalmodel.getItemValue(row,"vext6id");
        String debit = journalmodel.getItemValue(row,"debit");
        String credit =journalmodel.getItemValue(row,"credit" );
        String explanation  = journalmodel.getItemValue(row,"summary");
        String accountsetid = journalmodel.getItemValue(row,"accountsetid");
        String settletypeid = journalmodel.getItemValue(row,"settleid"  ); 
        String settleno     = journalmodel.getItemValue(row,"settleno");
        String busidate     = journalmodel.getItemValue(row,"busidate");
        String entrydc      = "";
        String value        = "";
        String fmvalue      = "";
        // The direction is read from the local amounts, not the foreign ones. fmvalue starts equal
        // to value and stays equal if the account cannot be found.
        if(DecimalHelper.comparaDecimal(debit, "0")!=0)  {
            entrydc = "credit";
            value   = debit;
            fmvalue = debit;
        } else {
            if(DecimalHelper.comparaDecimal(credit, "0")!=0) {
                entrydc = "debit";
                value   = credit;
                fmvalue = credit;
            }else{
                throw new Exception("无法判断对方分录借贷！");
            }
        }
        // If no account info is found, fmid stays as read, the exchange rate stays "1", fmvalue
        // equals value and iscmimp stays empty.
        TAccountInfo accinfo = getTaccountInfo(con,accountid);
        DBTableModel formoneydb = null;   
        String convertype = "0";
        String exchangerate = "1";
        String iscmimp = "";
        if( accinfo!=null ){
            // A non-empty vfmid from the journal is kept as it is. Only the fallback to the
            // account's own foreign id goes through the allid-to-curid swap.
            if( (fmid==null) || (fmid.length()==0) ){
                fmid = accinfo.getForeignid();
                if( fmid.equals(allid) ) {
                    fmid = curid; 
                }
            }
            formoneydb = getFormoneyDbmodel(con,accinfo,fmid);
            // If the model is null or has no rows, the defaults remain: convertype "0" and
            // exchange rate "1".
            if(formoneydb!=null){
                if(formoneydb.getRowCount()>0){
                    exchangerate = formoneydb.getItemValue(0,"exchange");
                    convertype   = formoneydb.getItemValue(0,"convertype");
                } 
            } 
            // With value 700 and rate 7, convertype "0" gives 100.00 and "1" gives 4900.00, both
            // rounded to 2 decimals. Any other convertype throws.
            if( convertype.equals("0") ){
                fmvalue = DecimalHelper.divide(value, exchangerate , 2 );
            }else if( convertype.equals("1") ){
                fmvalue = DecimalHelper.multi(value, exchangerate , 2 );
            }else{
                throw new Exception("无法识别的汇率折算公式");
            }
            // Only bank or cash accounts get iscmimp "1". Other counter accounts are written with
            // an empty flag.
            if( (accinfo.isBankflag() || accinfo.isCashflag()) ){
                iscmimp = "1";
            }
        }
        GenVoucherEntryService.appendEntry(con,voucherddm,entrydc,accountsetid, 
                                   accountid, accountcode, explanation, 
                                   busidate,fmid,exchangerate,deptid,companyid,
                                   employeeid,goodsid, projectid,ext1id,ext2id,
                                   ext3id,ext4id,ext5id,ext6id,
                                   value,fmvalue,"","","","","");                                        
        int vr = voucherddm.getRowCount()-1;
        voucherddm.setItemValue(vr,"settletypeid",settletypeid);
        voucherddm.setItemValue(vr,"settleno",settleno);
        voucherddm.setItemValue(vr,"iscmimp",iscmimp);
    }    
    /**
     * Appends no line. It adds journal row 0's cash-side amounts into debitmap or creditmap, and
     * genSummaryEntry later turns each key's total into one line. This needs summary mode, because
     * the maps are null otherwise.
     */
    protected void addCnglSummaryEntry( DBTableModel journalmodel ) throws Exception{
        int row = 0;
        String accountsetid = journalmodel.getItemValue(row,"accountsetid");
        String explanation  = journalmodel.getItemValue(row,"summary");
        String accountid    = journalmodel.getItemValue(row,"cashaccountid");
        String accountcode  = journalmodel.getItemValue(row,"cashaccountcode");
        String fmid         = journalmodel.getItemValue(row,"fmid");
        String deptid       = journalmodel.getItemValue(row,"deptid");
        String companyid    = journalmodel.getItemValue(row,"companyid");
        String employeeid   = journalmodel.getItemValue(row,"employeeid");
        String goodsid      = journalmodel.getItemValue(row,"goodsid");
        String projectid    = journalmodel.getItemValue(row,"projectid");
        String ext1id       = journalmodel.getItemValue(row,"ext1id");
        String ext2id       = journalmodel.getItemValue(row,"ext2id");
        String ext3id       = journalmodel.getItemValue(row,"ext3id");
        String ext4id       = journalmodel.getItemValue(row,"ext4id");
        String ext5id       = journalmodel.getItemValue(row,"ext5id");
        String ext6id       = journalmodel.getItemValue(row,"ext6id");
        String debit        = journalmodel.getItemValue(row,"debit");
        String credit       = journalmodel.getItemValue(row,"credit");
        String fmdebit      = journalmodel.getItemValue(row,"fmdebit");
        String fmcredit     = journalmodel.getItemValue(row,"fmcredit");  
        String settletypeid = journalmodel.getItemValue(row,"settleid"  ); 
        String settleno     = journalmodel.getItemValue(row,"settleno");
        // Only the first 10 characters of busidate go into the key, so rows that match there share
        // one total. A shorter busidate makes substring throw.
        String busidate     = journalmodel.getItemValue(row,"busidate").substring(0,10);
        // field positions in this key are read back by index in genSummaryEntry
        String key = keyPart(accountsetid) + ":" +
                     keyPart(accountid)    + ":" +
                     keyPart(accountcode)  + ":" +
                     keyPart(explanation)  + ":" + 
                     keyPart(busidate)     + ":" +  
                     keyPart(fmid)         + ":" +
                     keyPart(settletypeid) + ":" +
                     keyPart(settleno)     + ":" +
                     keyPart(deptid)       + ":" + 
                     keyPart(companyid)    + ":" +
                     keyPart(employeeid)   + ":" +
                     keyPart(goodsid)      + ":" +
                     keyPart(projectid)    + ":" +
                     keyPart(ext1id)       + ":" +
                     keyPart(ext2id)       + ":" +
                     keyPart(ext3id)       + ":" +
                     keyPart(ext4id)       + ":" +
                     keyPart(ext5id)       + ":" +
                     keyPart(ext6id)       ;
        // As in single mode, the foreign amounts pick the direction. For example, "100:10" already
        // stored plus a new row of 100 and 5 stores the sums 200 and 15, each computed to 2
        // decimals.
        if(DecimalHelper.comparaDecimal(fmdebit, "0")!=0)  { 
            if( debitmap.containsKey(key) ){
                // A limit of 2 splits only at the first colon; the stored amounts contain no
                // colons.
                String[] values = debitmap.get(key).split(":",2);
                debit   = DecimalHelper.add(debit, values[0],2);
                fmdebit = DecimalHelper.add(fmdebit, values[1],2);
            }
            debitmap.put(key, debit + ":" + fmdebit);
        } else {
            if(DecimalHelper.comparaDecimal(fmcredit, "0")!=0) {
                if( creditmap.containsKey(key) ){
                    String[] values = creditmap.get(key).split(":",2);
                    credit   = DecimalHelper.add(credit, values[0],2);
                    fmcredit = DecimalHelper.add(fmcredit, values[1],2);
                }
                creditmap.put(key, credit + ":" + fmcredit);
            }else{
                throw new Exception("无法判断分录借贷！");
            }
        }
    }
    /**
     * Adds journal row 0's counter-side local amount into vdebitmap or vcreditmap. Nothing is
     * appended until genSummaryEntry runs.
     */
    protected void addCnglSummaryVEntry( Connection con, DBTableModel journalmodel ) throws Exception{
        int row = 0;
        String accountsetid = journalmodel.getItemValue(row,"accountsetid");
        String explanation  = journalmodel.getItemValue(row,"summary");
        String accountid    = journalmodel.getItemValue(row,"accountid");
        String accountcode  = journalmodel.getItemValue(row,"accountcode");
        String fmid         = journalmodel.getItemValue(row,"vfmid");
        String deptid       = journalmodel.getItemValue(row,"vdeptid");
        String companyid    = journalmodel.getItemValue(row,"vcompanyid");
        String employeeid   = journalmodel.getItemValue(row,"vemployeeid");
        String goodsid      = journalmodel.getItemValue(row,"vgoodsid");
        String projectid    = journalmodel.getItemValue(row,"vprojectid");
        String ext1id       = journalmodel.getItemValue(row,"vext1id");
        String ext2id       = journalmodel.getItemValue(row,"vext2id");
        String ext3id       = journalmodel.getItemValue(row,"vext3id");
        String ext4id       = journalmodel.getItemValue(row,"vext4id");
        String ext5id       = journalmodel.getItemValue(row,"vext5id");
        String ext6id       = journalmodel.getItemValue(row,"vext6id");
        String debit        = journalmodel.getItemValue(row,"debit");
        String credit       = journalmodel.getItemValue(row,"credit");
        String settletypeid = journalmodel.getItemValue(row,"settleid"  ); 
        String settleno     = journalmodel.getItemValue(row,"settleno");
        String busidate     = journalmodel.getItemValue(row,"busidate").substring(0,10);
        String value        = "";
        // value is the local debit if it is non-zero, otherwise the local credit. The method
        // throws when both are zero.
        if(DecimalHelper.comparaDecimal(debit, "0")!=0)  {
            value = debit;
        } else {
            if(DecimalHelper.comparaDecimal(credit, "0")!=0) {
                value = credit;
            }else{
                throw new Exception("无法判断对方分录借贷！");
            }         
        }
        // When the account is found, its account code and foreign id always replace the journal's
        // values, with allid mapped to curid. Rows are then grouped by the account's currency, not
        // by vfmid.
        TAccountInfo accinfo = getTaccountInfo(con,accountid);
        if( accinfo!=null ){
            accountcode = accinfo.getAccountcode();
            fmid = accinfo.getForeignid();
            if( fmid.equals(allid) ) {
                fmid = curid; 
            }
        }
        // This uses the same 19-field layout as the cash side, so genSummaryVEntry can read
        // settlement and dimension values at the same indexes as genSummaryEntry.
        String key = keyPart(accountsetid) + ":" +
                     keyPart(accountid)    + ":" +
                     keyPart(accountcode)  + ":" +
                     keyPart(explanation)  + ":" + 
                     keyPart(busidate)     + ":" +  
                     keyPart(fmid)         + ":" +
                     keyPart(settletypeid) + ":" +
                     keyPart(settleno)     + ":" +
                     keyPart(deptid)       + ":" + 
                     keyPart(companyid)    + ":" +
                     keyPart(employeeid)   + ":" +
                     keyPart(goodsid)      + ":" +
                     keyPart(projectid)    + ":" +
                     keyPart(ext1id)       + ":" +
                     keyPart(ext2id)       + ":" +
                     keyPart(ext3id)       + ":" +
                     keyPart(ext4id)       + ":" +
                     keyPart(ext5id)       + ":" +
                     keyPart(ext6id)       ;
        // The direction is mirrored: a local debit adds into vcreditmap and a local credit into
        // vdebitmap, each sum computed to 2 decimals.
        if(DecimalHelper.comparaDecimal(debit, "0")!=0)  {
            if( vcreditmap.containsKey(key) ){
                value = DecimalHelper.add(value, vcreditmap.get(key),2);
            }
            vcreditmap.put(key, value);
        } else {
            if(DecimalHelper.comparaDecimal(credit, "0")!=0) {
                if( vdebitmap.containsKey(key) ){
                    value = DecimalHelper.add(value, vdebitmap.get(key),2);
                }
                vdebitmap.put(key, value);
            }else{
                throw new Exception("无法判断分录借贷！");
            }
        }
    }
    /**
     * Returns the new voucher id on success, or null after a failure; callers tell the two cases
     * apart by null.
     */
    protected String onSaveVoucher(Connection con,TUserinfo userinfo) throws Exception{        
        String voucherid = "";
        try{
            VoucherSaveResult saveresult = GenVoucherProc.saveVoucher(con,vouchermdm,voucherddm,userinfo,true);            
            ResultCommand rc = saveresult.getMasterResult();
            int indx = vouchermdm.getColumnindex("serialnum");
            String voucherno = (String)rc.getLineresult(0).elementAt(indx);
            indx = vouchermdm.getColumnindex("voucherid");
            voucherid = (String)rc.getLineresult(0).elementAt(indx);
            appendTranscationmsg("生成凭证 ：" +voucherno);  
            String msg = saveresult.getWarnmessage();
            if(msg.length()>0)  {
                appendTranscationmsg("凭证 ："+voucherno + " 警告："+msg);                     
            }  
            // Clearing both models here lets the next voucher start empty. This happens only on
            // success; after a failure, both models keep their rows.
            reset();  
            return voucherid;
        }catch(Exception e) {
            // The rollback covers everything done on con in its current transaction, not just this
            // voucher. iserr is set to true, and nothing in this class sets it back to false.
            con.rollback();
            iserr = true;   
            appendTranscationmsg("生成凭证失败：" + e.getMessage()); 
            return null;
        }  
    }     
    /**
     * Returns the accountmap entry when one exists for accountid, otherwise whatever
     * TAccountService returns, which may be null.
     */
    protected TAccountInfo getTaccountInfo(Connection con, String accountid ) throws Exception{
        TAccountInfo accinfo = null;
        if( accountmap.containsKey(accountid) ){
            accinfo = accountmap.get(accountid);
        }else{
            accinfo = TAccountService.getAccountinfo(con, accountid);
        }
        return accinfo; 
    }
    /**
     * Returns null without any lookup when accinfo is null. A null fetched for an fmid is still
     * stored, so later calls for that fmid return null without querying again.
     */
    protected DBTableModel getFormoneyDbmodel(Connection con,TAccountInfo accinfo,
                                              String fmid ) throws Exception{
        DBTableModel formoneydb = null;
        if( accinfo==null )  {
            return null;
        }
        if( formoneymap.containsKey(fmid) ){
            formoneydb = formoneymap.get(fmid);
        }else{
            formoneydb = ForeignMoneyService.getForeignDbmodel(con,fmid);
            formoneymap.put(fmid, formoneydb);
        } 
        return formoneydb;
    }
    /**
     * Selects every column of t_cm_journal_v for one journalid, with the for-update flag set on
     * the query.
     */
    protected DBTableModel getJournalDbmodel(Connection con, String journalid ) throws Exception  {
        SqlSelect select = new SqlSelect( "t_cm_journal_v");
        select.addSelectcolumn("*");
        select.where("journalid", journalid);
        select.setForupdate(true);
        return SqlExecHelper.doSelect(con, select);
    } 
    /**
     * Returns -1 to skip the row, after logging why with the account name and the first 10
     * characters of busidate, or 0 to go on. The checks run in order: initflag, then comefrom,
     * then voucherflag.
     */
    protected int onCheckJournal(DBTableModel journalmodel) throws Exception{
        int row = 0;
        String busidate      = journalmodel.getItemValue(row,"busidate");
        String cashaccname   = journalmodel.getItemValue(row,"cashaccname");  
        String comefrom      = journalmodel.getItemValue(row,"comefrom"   ); 
        String initflag      = journalmodel.getItemValue(row,"initflag"   ); 
        if(initflag.equals("1")){
            appendTranscationmsg( "出纳账户："+cashaccname+",业务日期："+busidate.substring(0,10)+ ",期初数据，不能生成凭证，跳过！" );
            return -1; 
        }
        // Only comefrom values "1" and "4" pass; per the message, these are manual entry and Excel
        // import.
        if( !comefrom.equals("1") && !comefrom.equals("4")  ){
            appendTranscationmsg( "出纳账户："+cashaccname+",业务日期："+busidate.substring(0,10)+ ",来源不是手工录入或者Excel导入，不能生成凭证，跳过！" ); 
            return -1;
        }
        String voucherflag = journalmodel.getItemValue(row,"voucherflag");
        String voucherid    = journalmodel.getItemValue(row,"voucherid");
        // voucherflag "1" means a voucher already exists, and its voucherid is logged. "2" means
        // none is needed. Any other value passes.
        if( voucherflag.equals("1")  ){
            appendTranscationmsg( "出纳账户："+cashaccname+",业务日期："+busidate.substring(0,10)+ ",已经生成凭证，凭证ID："+voucherid+"，跳过！");
            return -1;
        }else if( voucherflag.equals("2") ){
            appendTranscationmsg( "出纳账户："+cashaccname+",业务日期："+busidate.substring(0,10)+ ",无需生成凭证，跳过！");
            return -1;
        }
        return 0;
    }
    /**
     * Writes the summary totals as lines in a fixed order: cash debits, counter debits, cash
     * credits, then counter credits. Within each group, the line order follows HashMap iteration,
     * not journal order.
     */
    protected void genSummaryEntry(Connection con) throws Exception{
        Iterator iter = debitmap.keySet().iterator();
        while( iter.hasNext() ){
            String key = (String) iter.next(); 
            genSummaryEntry(con,key,debitmap.get(key),"debit");
        }
        iter = vdebitmap.keySet().iterator();
        while( iter.hasNext() ){
            String key = (String) iter.next(); 
            genSummaryVEntry(con,key,vdebitmap.get(key),"debit");
        }
        iter = creditmap.keySet().iterator();
        while( iter.hasNext() ){
            String key = (String) iter.next(); 
            genSummaryEntry(con,key,creditmap.get(key),"credit");
        }
        iter = vcreditmap.keySet().iterator();
        while( iter.hasNext() ){
            String key = (String) iter.next(); 
            genSummaryVEntry(con,key,vcreditmap.get(key),"credit");
        }          
    }
    private void genSummaryEntry(Connection con,String key,String keyvalue,String entrydc ) throws Exception{
        // A positive limit keeps trailing empty fields. Because keyPart escapes every colon, the
        // key splits into exactly 19 parts, so index 18 exists even when ext6id is empty.
        String[] keyinfos =  key.split(":",20);
        for( int i=0; i<keyinfos.length; i++ ){
            keyinfos[i] = keyField(keyinfos[i]);
        }
        String[] values = keyvalue.split(":",2);
        DBTableModel formoneydb = null;              
        String convertype = "0";
        // Indexes 0 to 18 match the key order: 0 accountsetid, 1 accountid, 2 accountcode, 3
        // explanation, 4 busidate, 5 fmid, 6 settletypeid, 7 settleno, 8 to 12 the
        // dept/company/employee/goods/project ids, and 13 to 18 ext1 to ext6.
        TAccountInfo accinfo = getTaccountInfo(con,keyinfos[1]);
        if( accinfo!=null ){
            formoneydb = getFormoneyDbmodel(con,accinfo,keyinfos[5]);
            if(formoneydb!=null){
                if(formoneydb.getRowCount()>0){
                    convertype   = formoneydb.getItemValue(0,"convertype");
                } 
            } 
        }        
        // The rate is derived from the totals rather than looked up. With convertype "0", local
        // 700 and foreign 100 give 7.000000; any other convertype gives 100/700 = 0.142857. The
        // method throws if the divisor is zero.
        String exchangerate = "1";
        if( convertype.equals("0") ){
            if(DecimalHelper.comparaDecimal(values[1], "0")==0){
                throw new Exception("原币金额不能为空!");
            }
            exchangerate = DecimalHelper.divide(values[0], values[1], 6);
        }else{
            if(DecimalHelper.comparaDecimal(values[0], "0")==0){
                throw new Exception("本币金额不能为空!");
            }
            exchangerate = DecimalHelper.divide(values[1], values[0], 6);
        }           
        GenVoucherEntryService.appendEntry(con,voucherddm,entrydc,keyinfos[0], 
                                   keyinfos[1], keyinfos[2], keyinfos[3], 
                                   keyinfos[4],keyinfos[5],
                                   exchangerate,keyinfos[8],keyinfos[9],
                                   keyinfos[10],keyinfos[11],keyinfos[12], keyinfos[13],
                                   keyinfos[14],keyinfos[15],keyinfos[16],keyinfos[17],keyinfos[18],
                                   values[0],values[1],"","","","","");                                        
        int vr = voucherddm.getRowCount()-1;
        voucherddm.setItemValue(vr,"settletypeid",keyinfos[6]);
        voucherddm.setItemValue(vr,"settleno",keyinfos[7]);
        voucherddm.setItemValue(vr,"iscmimp","1");        
    }
    /**
     * Writes one counter-account line from a summed local amount. The foreign value comes from the
     * account currency's stored exchange rate, as in addCnglSingleVEntry.
     */
    private void genSummaryVEntry(Connection con,String key,String keyvalue,String entrydc ) throws Exception{
        TAccountInfo accinfo = null;
        String fmvalue = "";
        DBTableModel formoneydb = null;      
        String exchangerate = "1";
        String convertype = "0";
        String[] keyinfos =  key.split(":",19);
        for( int i=0; i<keyinfos.length; i++ ){
            keyinfos[i] = keyField(keyinfos[i]);
        }
        String value = keyvalue;             
        accinfo = getTaccountInfo(con,keyinfos[1]);  
        String iscmimp = "";
        if( accinfo!=null ){
            formoneydb = getFormoneyDbmodel(con,accinfo,keyinfos[5]);
            if(formoneydb!=null){
                if(formoneydb.getRowCount()>0){
                    exchangerate = formoneydb.getItemValue(0,"exchange");
                    convertype   = formoneydb.getItemValue(0,"convertype");
                } 
            } 
            if( (accinfo.isBankflag() || accinfo.isCashflag())){
                iscmimp = "1";
            } 
        }         
        // Any convertype other than "0" multiplies here, whereas addCnglSingleVEntry throws on an
        // unknown convertype. For example, 700 with rate 7 gives 100.00 under "0".
        if( convertype.equals("0") ){
            fmvalue = DecimalHelper.divide(value, exchangerate , 2 );
        }else{
            fmvalue = DecimalHelper.multi(value, exchangerate , 2 );
        }    
        GenVoucherEntryService.appendEntry(con,voucherddm,entrydc,keyinfos[0], 
                                   keyinfos[1], keyinfos[2], keyinfos[3], 
                                   keyinfos[4],keyinfos[5],
                                   exchangerate,keyinfos[8],keyinfos[9], keyinfos[10],
                                   keyinfos[11],keyinfos[12], keyinfos[13],
                                   keyinfos[14],keyinfos[15],keyinfos[16],keyinfos[17],keyinfos[18],
                                   value,fmvalue,"","","","","");                                        
        int vr = voucherddm.getRowCount()-1;
        voucherddm.setItemValue(vr,"settletypeid",keyinfos[6]);
        voucherddm.setItemValue(vr,"settleno",keyinfos[7]);
        voucherddm.setItemValue(vr,"iscmimp",iscmimp);        
    }
    /**
     * Escapes "%" before ":" so that the "%" introduced by "%3A" is not escaped again. For
     * example, "a:b%" becomes "a%3Ab%25". A null value becomes the text "null".
     */
    private static String keyPart(String s){
        return String.valueOf(s).replace("%", "%25").replace(":", "%3A");
    }
    /**
     * Undoes keyPart in reverse order, so "a%3Ab%25" returns to "a:b%". A field that was null
     * comes back as the text "null", not as null.
     */
    private static String keyField(String s){
        return s.replace("%3A", ":").replace("%25", "%");
    }
    /**
     * -1 means no transaction is attached. While it stays -1, messages only go to standard output.
     */
    int transactionid = -1;
    public int getTransactionid(){
        return transactionid;
    }
    public void setTransactionid(int txid){
        transactionid = txid;
    }
    /**
     * Every message is printed. It is also appended to the TransactionManager log only when
     * setTransactionid has given a non-negative id.
     */
    protected void appendTranscationmsg(String msg){
        System.out.println(msg);
        if(transactionid<0) return;
        TransactionManager tm = TransactionManager.getInstance();
        tm.appendMessage(transactionid, msg);
    }
    protected DBTableModel vouchermdm  = null; //凭证主表数据
    protected DBTableModel voucherddm  = null; //凭证分录表数据
    /**
     * Set by onSaveVoucher when a save fails and read through isIserr.
     */
    protected boolean iserr = false;
    /**
     * A comma-separated list built by setSeqinfo. init starts it as null.
     */
    protected String seqinfo = "";    
    /**
     * Clears both voucher models, so it needs both to be non-null.
     */
    protected void reset(){
        vouchermdm.clearAll();  
        voucherddm.clearAll();
    }
    public DBTableModel getVouchermdm(){
        return vouchermdm;
    }
    public DBTableModel getVoucherddm(){
        return voucherddm;
    }
    public boolean isIserr() {
        return iserr;
    }
    public String getSeqinfo(){
        return seqinfo;
    }
    /**
     * The first call stores the id alone, and later calls append it after a comma. For example,
     * "7" and then "9" give "7,9".
     */
    protected void setSeqinfo( String seqid ){
        if((seqinfo==null) ||(seqinfo.length()==0)){
            seqinfo = seqid;
        }else{
            seqinfo = seqinfo + "," + seqid ;
        }
    }    
}
