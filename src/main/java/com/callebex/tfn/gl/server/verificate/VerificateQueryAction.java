/*
 * Answers a client query for receivable and payable verification data and returns two result sets
 * in one response. process locks the user's account-set row and checks the date range and currency
 * from the first input row. It then builds two joined selects, one over posted voucher entries and
 * one over business balance rows. Both read the same input fields and apply parallel filters to
 * different tables, and both finish through addAuxItemSelect, which adds lookup joins, name
 * columns and any code-range filters taken from the auxiliary model. On success the work is
 * committed; any exception rolls back, which also releases the row lock, and the failure becomes
 * an error string in the response.
 */
package com.callebex.tfn.gl.server.verificate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 查询往来核销数据
 */
public class VerificateQueryAction extends ServerAction
{
     /**
      * Used only in the catch block of process, to log the exception before the error reply is
      * built.
      */
     Category logger = Category.getInstance(VerificateQueryAction.class);
     /**
      * Passed to the superclass constructor as the name under which this server action is known.
      */
     private static final String action_name = "GL:查询往来核销数据";

     public VerificateQueryAction()
    {
        super(action_name);
    }

   /**
    * Returns 0 after adding "+OK", the entry data and the balance data to resp, or -1 after adding
    * a single "-Error:" string. Request command 1 carries the query conditions and command 2 the
    * auxiliary-item ranges.
    */
   public        int        process     (Connection con,
                                         TUserinfo         userinfo,
                                         ClientRequest   req,
                                         ServerResponse  resp,
                                         String           tablename,
                                         ServerEvent      srvent) throws Exception
   {
       //输入参数
       DataCommand         inputCommand                        = (DataCommand)req.commandAt(1);
       // Only row 0 of this model is ever read, here and in every helper below.
       DBTableModel        inputdm                             = inputCommand.getDbmodel();
       // This model may be null or empty; addAuxItemSelect then adds lookup joins but no code
       // filters.
       DataCommand         auxCommand                          = (DataCommand)req.commandAt(2);
       DBTableModel        auxdm                               = auxCommand.getDbmodel();
       // The user's account set scopes the locked row and both data queries.
       String              accountsetid                        = userinfo.getAccountsetid();

       // Every step below sits inside the try, so a validation failure follows the same
       // rollback-and-error path as a database failure.
       try {
           //1.读取总账结账标志（锁定账套记录）
           SqlSelect   select         = new SqlSelect("t_sys_accountset");
           select.addSelectcolumn("glcheckout");
           select.where("accountsetid", accountsetid);
           // The row stays locked until the commit or the rollback below ends the transaction.
           select.setForupdate(true);
           DBTableModel dm            = SqlExecHelper.doSelect(con,select);
           // A missing account-set row raises an exception, which is reported to the client
           // through the catch block.
           if (dm == null || dm.getRowCount() == 0){
               throw new Exception("没有找到账套信息！");
           }
           // A null or empty flag is normalised to "0".
           String       checkout      = dm.getItemValue(0, "glcheckout");
           if (checkout == null || checkout.length() == 0)
               checkout               = "0";

           //2.检查输入条件
           onCheckInputData(con,inputdm,accountsetid);

           //3.核销数据查询
           DBTableModel     entrydm  = getVoucherentryDbmodel(con,inputdm,auxdm,accountsetid);
           DBTableModel     balancedm  = getBalanceDbmodel(con,inputdm,auxdm,accountsetid);

           DataCommand         entryCommand   = new DataCommand();
           entryCommand.setDbmodel(entrydm);
           DataCommand         balanceCommand   = new DataCommand();
           balanceCommand.setDbmodel(balancedm);

           // Committing here, after both selects, is what releases the lock taken by the select
           // for update.
           con.commit();
           // The client receives the commands in this order: status string first, then entry rows,
           // then balance rows.
           resp.addCommand(new StringCommand("+OK"));
           resp.addCommand(entryCommand);
           resp.addCommand(balanceCommand);
           return 0;
       }
       catch(Exception ex){
           // Rolling back ends the transaction and releases the account-set lock even when the
           // failure happened mid-query.
           con.rollback();
           logger.error(ex);
           // The client sees "-Error:" followed by the exception's own message, so the validation
           // texts below are passed straight through.
           resp.addCommand(new StringCommand("-Error:" + ex.getMessage()));
           return -1;
       }
   }

   /**
    * 检查必须输入的数据
    */
    public void onCheckInputData(Connection con,DBTableModel inputdm,String accountsetid)throws Exception
   {
       // Checks only the three mandatory fields; every other condition is optional and is skipped
       // by the query builders when it is blank.
       String      sbusidate       = inputdm.getItemValue(0, "sbusidate");
       String      ebusidate       = inputdm.getItemValue(0, "ebusidate");
       String      fmid            = inputdm.getItemValue(0, "fmid");

       // A date of "0000-00-00" counts as empty, as do null and the empty string; both bounds are
       // required and share the same message.
       if (sbusidate == null ||
           sbusidate.length() == 0 ||
           sbusidate.equals("0000-00-00")){
           throw new Exception("业务日期范围不能为空！");
       }

       if (ebusidate == null ||
           ebusidate.length() == 0 ||
           ebusidate.equals("0000-00-00")){
           throw new Exception("业务日期范围不能为空！");
       }

       // Currency is required because both queries filter on it by equality.
       if (fmid == null ||
           fmid.length() == 0){
           throw new Exception("币别不能为空！");
       }
   }

   /**
    *从凭证分录表中查询分录数据
    */
   private DBTableModel    getVoucherentryDbmodel(Connection con,DBTableModel inputdm,DBTableModel auxdm,String  accountsetid)throws Exception
   {
       // The method reads row 0 again instead of receiving checked values, so it relies on
       // onCheckInputData having passed first.
       String      sbusidate       = inputdm.getItemValue(0, "sbusidate");
       String      ebusidate       = inputdm.getItemValue(0, "ebusidate");
       String      fmid            = inputdm.getItemValue(0, "fmid");

       String      sverifivalue          = inputdm.getItemValue(0, "sverifivalue");
       String      everifivalue          = inputdm.getItemValue(0, "everifivalue");
       String      sbusinessno          = inputdm.getItemValue(0, "sbusinessno");
       String      ebusinessno          = inputdm.getItemValue(0, "ebusinessno");
       String      accountid            = inputdm.getItemValue(0, "accountid");
       // verifitype is compared with equals before any null check, so the input row must always
       // carry it.
       String      verifitype                           = inputdm.getItemValue(0, "verifitype");
       String      verififlag            = inputdm.getItemValue(0, "verififlag");

       //查询凭证本身有凭证明细　作为往来核销数
       SqlJoinSelect jselect            = new SqlJoinSelect();
       jselect.addTable(new SqlTable("t_gl_voucherentry v1"));
       jselect.addTable(new SqlTable("t_gl_voucher		 v2"));
       // Links each entry to its voucher so that the header's account set, posting state, creation
       // date and serial number are available.
       jselect.where.addJoincond(new SqlWhereJoincond("v1.voucherid", "v2.voucherid"));
       jselect.addTable(new SqlTable("t_gl_account      t"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.accountid"),
                                                      new SqlWherecolumn("t.accountid"),true));

       // The two verification flags are wrapped in nvl, so rows with a null flag come back as 0,
       // which matches the nvl used in the flag filters below.
       String      cols[]                = {"v1.voucherentryid",
                                            "v1.accountid",
                                            "v1.explanation",
                                            "v1.fmdebit",
                                            "v1.fmcredit",
                                            "v1.debitqty",
                                            "v1.creditqty",
                                            "v1.businessno",
                                            "v1.businessdate",
                                            "v1.deptid",
                                            "v1.companyid",
                                            "v1.employeeid",
                                            "v1.goodsid",
                                            "v1.projectid",
                                            "v1.ext1id",
                                            "v1.ext2id",
                                            "v1.ext3id",
                                            "v1.ext4id",
                                            "v1.ext5id",
                                            "v1.ext6id",
                                            "v1.veriorimoney",
                                            "v1.vericurmoney",
                                            "v1.veriqty",
                                            "v1.veriuseqty",
                                            "v2.credate",
                                            "v2.serialnum",
                                            "t.accountcode",
                                            "t.accountname",
                                            "t.direction",
                                            "t.numberaccounting",
                                            "t.deptaccounting",
                                            "t.companyaccounting",
                                            "t.manaccounting",
                                            "t.goodsaccounting",
                                            "t.projectaccounting",
                                            "t.ext1flag",
                                            "t.ext2flag",
                                            "t.ext3flag",
                                            "t.ext4flag",
                                            "t.ext5flag",
                                            "t.ext6flag",
                                            "v1.useunitid",
                                            "v1.exchangerate",
                                            "nvl(v1.moneyverififlag,0) moneyverififlag",
                                            "nvl(v1.qtyverififlag,0) qtyverififlag",
                                            "v1.voucherid",
                                            "v1.voucherentryid",
                                            "v1.fmid",
                                            "v1.moneyverifinum",
                                            "v1.qtyverifinum"};

       // Columns are added in array order, which fixes the column order of the returned model.
       for (int i = 0;i < cols.length;i++){
           jselect.addSelectcolumn(cols[i]);
       }

       // These conditions always apply: account set, inclusive date range, posted vouchers, chosen
       // currency and accounts with business accounting.
       jselect.where(          "v2.accountsetid",    accountsetid);
       // The final argument of SqlWheresubcond is 2 for the dates, 1 for business numbers and
       // codes, and 0 for amounts.
       jselect.where.addSubcond(new SqlWheresubcond("v1.businessdate",   ">=",sbusidate,2));
       jselect.where.addSubcond(new SqlWheresubcond("v1.businessdate",   "<=",ebusidate,2));
       // A null ispost is treated as 0, so only vouchers whose ispost is 1 are returned.
       jselect.where(          "nvl(v2.ispost,0)",    "1");
       jselect.where(          "v1.fmid",    fmid);
       jselect.where(          "nvl(t.busiaccounting,0)",    "1");

       // Type "2" limits the rows to quantity-accounting accounts and ignores the amount range.
       // Any other type applies the amount bounds to fmmoney; for example, type "1" with
       // sverifivalue 100 and an empty everifivalue gives fmmoney >= 100 with no upper bound.
       if (verifitype.equals("2")){
           jselect.where(          "nvl(t.numberaccounting,0)",    "1");
       }
       else{
           if (sverifivalue != null && sverifivalue.length() > 0){
               jselect.where.addSubcond(new SqlWheresubcond("v1.fmmoney",   ">=",sverifivalue,0));
           }
           if (everifivalue != null && everifivalue.length() > 0){
               jselect.where.addSubcond(new SqlWheresubcond("v1.fmmoney",   "<=",everifivalue,0));
           }
       }

       // The business-number bounds are independent and inclusive, and a blank bound adds no
       // condition.
       if (sbusinessno != null && sbusinessno.length() > 0){
           jselect.where.addSubcond(new SqlWheresubcond("v1.businessno",   ">=",sbusinessno,1));
       }

       if (ebusinessno != null && ebusinessno.length() > 0){
           jselect.where.addSubcond(new SqlWheresubcond("v1.businessno",   "<=",ebusinessno,1));
       }

       // A non-empty accountid narrows the result to that single account by equality.
       if (accountid != null && accountid.length() > 0){
           jselect.where(          "v1.accountid",   accountid);
       }

       // The flag filter is applied only for type "1" (money flag) or type "2" (quantity flag);
       // any other type ignores verififlag entirely.
       if (verififlag != null && verififlag.length() > 0){
           if (verifitype.equals("1")){
               jselect.where(          "nvl(v1.moneyverififlag,0)",   verififlag);
           }
           else if (verifitype.equals("2")){
               jselect.where(          "nvl(v1.qtyverififlag,0)",   verififlag);
           }
       }

       // Passing "v1" makes the auxiliary joins hang off the entry table's department, company,
       // employee, goods, project and ext columns.
       addAuxItemSelect(jselect,auxdm,"v1");

       DBTableModel dm            = SqlExecHelper.doSelect(con,jselect);
       return dm;
   }

    /**
    *从总账生成业务余额表中查询往来初始数据
    */
   private DBTableModel    getBalanceDbmodel(Connection con,DBTableModel inputdm,DBTableModel auxdm,String  accountsetid)throws Exception
   {
       // Mirrors getVoucherentryDbmodel over the business balance table; there is no voucher
       // header here, so no posting condition applies.
       String      sbusidate       = inputdm.getItemValue(0, "sbusidate");
       String      ebusidate       = inputdm.getItemValue(0, "ebusidate");
       String      fmid            = inputdm.getItemValue(0, "fmid");

       String      sverifivalue          = inputdm.getItemValue(0, "sverifivalue");
       String      everifivalue          = inputdm.getItemValue(0, "everifivalue");
       String      sbusinessno          = inputdm.getItemValue(0, "sbusinessno");
       String      ebusinessno          = inputdm.getItemValue(0, "ebusinessno");
       String      accountid            = inputdm.getItemValue(0, "accountid");
       String      verifitype                           = inputdm.getItemValue(0, "verifitype");
       String      verififlag            = inputdm.getItemValue(0, "verififlag");
       SqlJoinSelect jselect            = new SqlJoinSelect();
       // Balance rows are joined only to their account, and addAuxItemSelect adds the remaining
       // lookups.
       jselect.addTable(new SqlTable("t_gl_busibalance a"));
       jselect.addTable(new SqlTable("t_gl_account     b"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),
                                                      new SqlWherecolumn("b.accountid"),true));
       // seqid is selected twice, once under its own name and once under the alias balanceid, so
       // both names exist in the returned model.
       String      cols[]                = {"a.seqid",
                                            "a.accountid",
                                            "a.fmendbalance",
                                            "a.endqty",
                                            "a.businessno",
                                            "a.businessdate",
                                            "a.deptid",
                                            "a.companyid",
                                            "a.employeeid",
                                            "a.goodsid",
                                            "a.projectid",
                                            "a.ext1id",
                                            "a.ext2id",
                                            "a.ext3id",
                                            "a.ext4id",
                                            "a.ext5id",
                                            "a.ext6id",
                                            "a.veriorimoney",
                                            "a.vericurmoney",
                                            "a.veriqty",
                                            "a.veriuseqty",
                                            "b.accountcode",
                                            "b.accountname",
                                            "b.direction",
                                            "b.numberaccounting",
                                            "b.deptaccounting",
                                            "b.companyaccounting",
                                            "b.manaccounting",
                                            "b.goodsaccounting",
                                            "b.projectaccounting",
                                            "b.ext1flag",
                                            "b.ext2flag",
                                            "b.ext3flag",
                                            "b.ext4flag",
                                            "b.ext5flag",
                                            "b.ext6flag",
                                            "nvl(a.moneyverififlag,0) moneyverififlag ",
                                            "nvl(a.qtyverififlag,0) qtyverififlag",
                                            "a.seqid balanceid",
                                            "a.fmid",
                                            "a.exchangerate",
                                            "a.moneyverifinum",
                                            "a.qtyverifinum"
       };

       // Column order follows the array, as in the entry query.
       for (int i = 0;i < cols.length;i++){
           jselect.addSelectcolumn(cols[i]);
       }

       // The same account-set, date, currency and business-accounting conditions as the entry
       // query, without the ispost check.
       jselect.where(          "a.accountsetid",    accountsetid);
       jselect.where.addSubcond(new SqlWheresubcond("a.businessdate",   ">=",sbusidate,2));
       jselect.where.addSubcond(new SqlWheresubcond("a.businessdate",   "<=",ebusidate,2));
       jselect.where(          "a.fmid",    fmid);
       jselect.where(          "nvl(b.busiaccounting,0)",    "1");

       // For non-quantity types the amount range is tested against fmendbalance instead of the
       // entry amount fmmoney.
       if (verifitype.equals("2")){
           jselect.where(          "nvl(b.numberaccounting,0)",    "1");
       }
       else{
           if (sverifivalue != null && sverifivalue.length() > 0){
               jselect.where.addSubcond(new SqlWheresubcond("a.fmendbalance",   ">=",sverifivalue,0));
           }
           if (everifivalue != null && everifivalue.length() > 0){
               jselect.where.addSubcond(new SqlWheresubcond("a.fmendbalance",   "<=",everifivalue,0));
           }
       }

       // Optional inclusive business-number bounds, each added only when non-blank.
       if (sbusinessno != null && sbusinessno.length() > 0){
           jselect.where.addSubcond(new SqlWheresubcond("a.businessno",   ">=",sbusinessno,1));
       }

       if (ebusinessno != null && ebusinessno.length() > 0){
           jselect.where.addSubcond(new SqlWheresubcond("a.businessno",   "<=",ebusinessno,1));
       }

       // Optional equality on the account.
       if (accountid != null && accountid.length() > 0){
           jselect.where(          "a.accountid",   accountid);
       }

       // The same type-dependent flag choice as in the entry query, applied to the balance table's
       // flags.
       if (verififlag != null && verififlag.length() > 0){
           if (verifitype.equals("1")){
               jselect.where(          "nvl(a.moneyverififlag,0)",   verififlag);
           }
           else if (verifitype.equals("2")){
               jselect.where(          "nvl(a.qtyverififlag,0)",   verififlag);
           }
       }

       // Passing "a" ties the auxiliary joins to the balance table's columns.
       addAuxItemSelect(jselect,auxdm,"a");

       DBTableModel dm            = SqlExecHelper.doSelect(con,jselect);
       return dm;
   }

   /**
    * Adds eleven lookup tables, their name columns and, for each auxiliary row, up to two
    * code-range conditions; asname is the alias of the table that holds the id columns.
    */
   private void addAuxItemSelect(SqlJoinSelect jselect,DBTableModel auxdm,String asname)throws Exception
   {
       // The department id is joined to pub_company, so department codes and names come from the
       // company table under alias c1.
       jselect.addTable		    (new SqlTable("pub_company c1"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".deptid"),
                                                      new SqlWherecolumn("c1.companyid"),true));

       jselect.addTable		    (new SqlTable("pub_company c2"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".companyid"),
                                                      new SqlWherecolumn("c2.companyid"),true));

       jselect.addTable		    (new SqlTable("pub_employee c3"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".employeeid"),
                                                      new SqlWherecolumn("c3.employeeid"),true));

       jselect.addTable		    (new SqlTable("pub_goods c4"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".goodsid"),
                                                      new SqlWherecolumn("c4.goodsid"),true));

       jselect.addTable		    (new SqlTable("pub_project c5"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".projectid"),
                                                      new SqlWherecolumn("c5.projectid"),true));

       jselect.addTable		    (new SqlTable("t_sys_ext e1"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".ext1id"),
                                                      new SqlWherecolumn("e1.extid"),true));

       jselect.addTable		    (new SqlTable("t_sys_ext e2"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".ext2id"),
                                                      new SqlWherecolumn("e2.extid"),true));

       jselect.addTable		    (new SqlTable("t_sys_ext e3"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".ext3id"),
                                                      new SqlWherecolumn("e3.extid"),true));

       jselect.addTable		    (new SqlTable("t_sys_ext e4"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".ext4id"),
                                                      new SqlWherecolumn("e4.extid"),true));

       jselect.addTable		    (new SqlTable("t_sys_ext e5"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".ext5id"),
                                                      new SqlWherecolumn("e5.extid"),true));

       jselect.addTable		    (new SqlTable("t_sys_ext e6"));
       jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn(asname + ".ext6id"),
                                                      new SqlWherecolumn("e6.extid"),true));

       // Aliases keep names distinct in the result: the department name comes back as deptname,
       // and the six ext names as extname1 to extname6.
       String  cols[]           = {"c1.companyname deptname",
                                   "c2.companyname",
                                   "c3.employeename",
                                   "c4.goodsname",
                                   "c5.projectname",
                                   "e1.extname extname1",
                                   "e2.extname extname2",
                                   "e3.extname extname3",
                                   "e4.extname extname4",
                                   "e5.extname extname5",
                                   "e6.extname extname6"};

       // The joins and name columns are added before the early return, so both result sets carry
       // these columns even without any auxiliary filter.
       for (int i = 0;i < cols.length;i++){
           jselect.addSelectcolumn(cols[i]);
       }

       // A null or empty auxiliary model adds no conditions beyond the joins already made.
       if (auxdm == null||
           auxdm.getRowCount() == 0) return;

       String          auxflag = "";
       String          codename     = "";
       String          scode = "";
	   String          ecode = "";

       // Each row names one auxiliary item and an optional start and end code for it.
       for (int r = 0; r < auxdm.getRowCount(); r++) {
           auxflag = auxdm.getItemValue(r, "auxflag");

           // Maps the item flag to the code column of the matching lookup alias, so the filter
           // compares codes rather than ids.
           if (auxflag.equals("deptflag"))
               codename     = "c1.companycode";
           else if (auxflag.equals("companyflag"))
               codename     = "c2.companycode";
           else if (auxflag.equals("employeeflag"))
               codename     = "c3.employeecode";
           else if (auxflag.equals("goodsflag"))
               codename     = "c4.goodscode";
           else if (auxflag.equals("projectflag"))
               codename     = "c5.projectcode";
           else if (auxflag.equals("ext1flag"))
               codename     = "e1.extcode";
           else if (auxflag.equals("ext2flag"))
               codename     = "e2.extcode";
           else if (auxflag.equals("ext3flag"))
               codename     = "e3.extcode";
           else if (auxflag.equals("ext4flag"))
               codename     = "e4.extcode";
           else if (auxflag.equals("ext5flag"))
               codename     = "e5.extcode";
           else if (auxflag.equals("ext6flag"))
               codename     = "e6.extcode";

           // scode and ecode are used through length() without a null check, so each auxiliary row
           // must supply both, possibly as empty strings.
           scode = auxdm.getItemValue(r, "scode");
           ecode = auxdm.getItemValue(r, "ecode");

           // An empty bound adds nothing; for example, auxflag "goodsflag" with a non-empty scode
           // and an empty ecode adds only c4.goodscode >= scode.
           if (scode.length() > 0)
               jselect.where.addSubcond(new SqlWheresubcond(codename, ">=",scode,1));

           if (ecode.length() > 0)
               jselect.where.addSubcond(new SqlWheresubcond(codename, "<=",ecode,1));

       }
   }

}
