/*
 * Prepares aging-analysis data for ledger accounts. It reads an aging scheme, turns each scheme
 * row into a date range counted back from an analysis end date, and builds the result model's
 * columns from the scheme and the auxiliary accounting items. getSumEndDbmodel and
 * getSingleEndDbmodel both delegate to getEndDbmodel. That method loads opening balances per
 * account, currency and auxiliary item, then folds summed voucher entries into them: posted sums
 * go into the plain columns and unposted sums into the "ur"-prefixed ones. The class has no
 * fields, and every query runs on the caller's Connection.
 */
package com.callebex.tfn.gl.server.book.analysis;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.common.CalendarHelper;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.server.book.BookSerivce;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanUtil;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.PeriodService;

import java.sql.Connection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * Holds only static helpers and keeps no state, so a caller never needs an instance.
 */
public class AnalysisService {
    
    public AnalysisService() {
    }
    
    /**
     * 账龄方案查询
     * @param con
     * @param caseid
     * @return 账龄方案查询后的DBtableModel
     * @throws Exception
     */
    public static DBTableModel getAgingSchemeDbmodel(Connection con,
                                                     String caseid) throws Exception{
        // Reads every scheme row for the given caseid in ascending commodityid order.
        // calcAgingDate and creasultResultDbmodel walk the rows in that order, so output rows and
        // columns follow it.
        SqlSelect select = new SqlSelect("t_gl_aging_scheme");
        select.addSelectcolumn("*");
        select.where("caseid",caseid);        //账龄方案ID
        select.orderAsc("commodityid");          //账龄次号升序
        // Marks the select for update, so the statement the helper builds asks for the scheme rows
        // to be locked on this connection.
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con,select);
        return dm;
    }
    
    /**
     * 专门是为账龄分析做的DbModel.
     * 注意，如果外币核算关闭状态，请将fmbeginbalance,fmdebit,fmcredit,fmendbalance等外币数据置为0
     * @param con
     * @param accountid  会计科目ID
     * @param fmid       外币币别ID
     * @param accyear      会计年份
     * @param accmonth     会计月份
     * @param begindate     分析开始日期
     * @param enddate     分析结束日期(包括结束日期)
     * @param accountsetid  会计账套
     * @throws Exception
     * @return DBTableModel
     */
    private static DBTableModel getEndDbmodel(Connection con,
                                             String accountid,
                                             String fmid,
                                             String accyear,
                                             String accmonth,
                                             String begindate,
                                             String enddate,
                                            String accountsetid,
                                            DBTableModel auxdm,             //辅助核算项
                                            String deptid,                  //部门
                                            String companyid,               //往来单位
                                            String employeeid,              //职员
                                            String goodsid,                 //商品
                                            String projectid,               //项目
                                            String ext1id,                  //自定义项1
                                            String ext2id,                  //自定义项2
                                            String ext3id,                  //自定义项3
                                            String ext4id,                  //自定义项4
                                            String ext5id,                  //自定义项5
                                            String ext6id,              //自定义项6
                                            int scale) throws Exception{
        // taccyear/taccmonth name the period whose balance rows are read. sumstartdate is the
        // first voucher date summed on top of those balances. An empty value means it is looked up
        // further down.
        String taccyear = "";
        String taccmonth = "";
        String sumstartdate = "";
        //判断账套是否在结帐状态
        boolean isCheckout = PeriodService.onCheckOut(con,accyear,accmonth,accountsetid);
        // When the period is checked out, its own balance rows and the caller's begindate are
        // used. Otherwise the balances come from an earlier period given by TAccountLoanUtil, and
        // sumstartdate stays empty so vouchers are summed from that period's start date.
        if(isCheckout){
            taccyear = accyear;
            taccmonth = accmonth;
            sumstartdate = begindate;
        }else{
            //余额表查询时查询的是最近结账期的余额，所以这里要取余额表最近结账期
            TAccyearmonthInfo yearmonth = TAccountLoanUtil.getStartPeriod(con,
                    accyear,accmonth,accountsetid);
            // Only the year and month of the returned period are used here.
            taccyear = yearmonth.getAccyear();
            taccmonth = yearmonth.getAccmonth();
        }
        
        //对余额表进行查询
        SqlJoinSelect jselect = new SqlJoinSelect();
        // Balance rows are joined to the account table on accountid.
        jselect.addTable(new SqlTable("t_gl_accountbalance a"));
        jselect.addTable(new SqlTable("t_gl_account        b"));
        //加一个关联字段
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"),true));
        //加入查询字段,这一步要注意钱的scale

        jselect.addSelectcolumn("sum(nvl(a.beginbalance,0)) beginbalance");         //本位币期初
        // Only the opening figures are summed from the balance table. Every end, period and "ur"
        // column is selected as a literal 0, so the model has those columns ready for the voucher
        // loop to add into.
        jselect.addSelectcolumn("sum(nvl(a.fmbeginbalance,0)) fmbeginbalance");     //原币期初
        jselect.addSelectcolumn("sum(nvl(a.beginqty,0)) beginqty");                 //数量期初
        jselect.addSelectcolumn("0 endbalance");       //期末本位币
        jselect.addSelectcolumn("0 fmendbalance");     //期末原币
        jselect.addSelectcolumn("0 endqty");           //期末数量
        //非正式凭证的期末
        jselect.addSelectcolumn("0 urendbalance");
        jselect.addSelectcolumn("0 urfmendbalance");
        jselect.addSelectcolumn("0 urendqty");
        //正式凭证的发生
        jselect.addSelectcolumn("0 debit");              //期间本位币借方
        jselect.addSelectcolumn("0 credit");             //期间本位币贷方
        jselect.addSelectcolumn("0 fmdebit");            //期间原币借方
        jselect.addSelectcolumn("0 fmcredit");           //期间原币贷方
        //非正式凭证的发生
        jselect.addSelectcolumn("0 urdebit");
        jselect.addSelectcolumn("0 urcredit");
        jselect.addSelectcolumn("0 urfmdebit");
        jselect.addSelectcolumn("0 urfmcredit");
        //数量
        jselect.addSelectcolumn("0 debitqty");           //期间数量借
        jselect.addSelectcolumn("0 creditqty");          //期间数量贷
        //非正式凭证的数量借贷方
        jselect.addSelectcolumn("0 urdebitqty");
        jselect.addSelectcolumn("0 urcreditqty");
        
        // These four columns are both selected and grouped on, so dm holds one row per account
        // set, account, direction and currency, split further by any auxiliary columns added
        // below.
        jselect.addSelectcolumn("a.accountsetid");
        jselect.addSelectcolumn("a.accountid");
        jselect.addSelectcolumn("a.direction");
        jselect.addSelectcolumn("a.fmid");
        //限制它
        jselect.where("a.accountsetid",accountsetid);
        jselect.where("a.accyear",taccyear);
        jselect.where("a.accmonth",taccmonth);
        jselect.where("a.accountid",accountid);          //会计科目
        // With an empty or null fmid every currency is kept, each as its own grouped row.
        if(fmid!=null && fmid.length()>0){
            jselect.where("a.fmid",fmid);                //原币不一定需要
        }
        jselect.groupcolumns.add(new SqlGroupcolumn("a.accountsetid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("a.accountid"));
        jselect.groupcolumns.add(new SqlGroupcolumn("a.direction"));
        jselect.groupcolumns.add(new SqlGroupcolumn("a.fmid"));
        
        //排序
        jselect.ordercolumns.add(new SqlOrdercolumn("a.fmid"));
        //添加辅助核算查询条件
        BookSerivce.addAuxItemSelect(jselect,auxdm,"a",true,true);
        addAuxItemSelect(jselect,deptid,companyid,employeeid,goodsid,projectid,
                         ext1id,ext2id,ext3id,ext4id,ext5id,ext6id,"a");
        
        // dm is the model that the voucher loop below updates and appends to, and that the method
        // returns.
        DBTableModel dm = SqlExecHelper.doSelect(con,jselect);
        //计算数据的索引,主要是为了快速定位源数据
        String[] index = BookAuxHelper.getIndexColumn(auxdm,"accountid,fmid","");
        dm.createIndex(index);
                
        //辅助核算项的名称列与ID列
        String[] names = BookAuxHelper.getAuxnameColumn(auxdm);
        String[] ids = BookAuxHelper.getAuxIDColumn(auxdm);
        // Only the non-checked-out branch reaches this lookup. It fetches the start date of the
        // balance period from t_sys_period and fails if that period is missing.
        if(sumstartdate==null || sumstartdate.length()==0){
            SqlSelect select4 = new SqlSelect("t_sys_period");
            select4.addSelectcolumn("begindate");
            select4.where("accountsetid",accountsetid);
            select4.where("accyear",taccyear);
            select4.where("accmonth",taccmonth);
            DBTableModel tdm = SqlExecHelper.doSelect(con,select4);
            if(tdm==null || tdm.getRowCount()==0){
                throw new Exception("没有找到期初期间！");
            }
            //取开闭日期
            sumstartdate = tdm.getItemValue(0,"begindate");
            // Keeps the first ten characters, so a value carrying a time part is cut down to its
            // date.
            if(sumstartdate.length()>=10){
                sumstartdate = sumstartdate.substring(0,10);
            }
        }
        
        // Voucher lines are joined to their voucher header on voucherid and to the account on
        // accountid, giving the date, posting state and balance direction of each line.
        SqlJoinSelect jsel = new SqlJoinSelect();
        jsel.addTable(new SqlTable("t_gl_voucherentry v1"));
        jsel.addTable(new SqlTable("t_gl_voucher\t  v2"));
        jsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.voucherid"),new SqlWherecolumn("v2.voucherid")));
        jsel.addTable(new SqlTable("t_gl_account       b"));
        jsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("v1.accountid"),new SqlWherecolumn("b.accountid"),true));
        // Amounts are summed per group, with null counted as 0.
        jsel.addSelectcolumn("sum(nvl(v1.debit,0)) debit");         //借方金额
        jsel.addSelectcolumn("sum(nvl(v1.credit,0)) credit");       //贷方金额
        jsel.addSelectcolumn("sum(nvl(v1.fmdebit,0)) fmdebit");       //借方原币
        jsel.addSelectcolumn("sum(nvl(v1.fmcredit,0)) fmcredit");     //贷方原币
        jsel.addSelectcolumn("sum(nvl(v1.debitqty,0)) debitqty");       //借方数量
        jsel.addSelectcolumn("sum(nvl(v1.creditqty,0)) creditqty");     //贷方数量
        jsel.addSelectcolumn("v1.accountid");	                    //会计科目
        jsel.addSelectcolumn("v1.fmid");
        // A null ispost counts as 0. Because ispost is also grouped on, one key can produce two
        // rows, one posted and one unposted.
        jsel.addSelectcolumn("nvl(v2.ispost,0) ispost");            //凭证的状态
        jsel.addSelectcolumn("b.direction");                        //余额方向
        // Vouchers are summed from sumstartdate onward. The upper bound applies only when enddate
        // is non-empty, and it includes enddate itself.
        jsel.where.addSubcond(new SqlWheresubcond("v2.credate",">=",sumstartdate,2));
        if(enddate!=null && enddate.length()>0){
            jsel.where.addSubcond(new SqlWheresubcond("v2.credate","<=",enddate,2));
        }
        // The account and currency filters match the balance query, so the voucher rows line up
        // with the same rows of dm.
        jsel.where("v1.accountid",accountid);
        if(fmid!=null && fmid.length()>0){
            jsel.where("v1.fmid",fmid);                //原币不一定需要
        }
        jsel.groupcolumns.add(new SqlGroupcolumn("v1.accountid"));
        jsel.groupcolumns.add(new SqlGroupcolumn("v1.fmid"));
        jsel.groupcolumns.add(new SqlGroupcolumn("nvl(v2.ispost,0)"));
        jsel.groupcolumns.add(new SqlGroupcolumn("b.direction"));
        // The same auxiliary filters as the balance query are applied, here with the voucher-line
        // alias "v1".
        BookSerivce.addAuxItemSelect(jsel,auxdm,"v1",true,true);
        addAuxItemSelect(jsel,deptid,companyid,employeeid,goodsid,projectid,
                         ext1id,ext2id,ext3id,ext4id,ext5id,ext6id,"v1");


        
        // sumdm is read row by row and never changed.
        DBTableModel sumdm = SqlExecHelper.doSelect(con,jsel);
        //要得到辅助核算的索引实际值
        String[] cols = new String[index.length];  //辅助核算索引的实际值，用于检索索引与dm
        int[] frs = null;
        //原币与非原币字段取包括
        String[] summoneycols = new String[]{"debit","credit","fmdebit","fmcredit"};
        String[] sumqtycols = new String[]{"debitqty","creditqty"};
        // Columns copied into a newly appended row so it carries the same identifying values as a
        // balance row.
        String[] itemcols = new String[]{"accountid","direction","fmid"};
        //为了快速定位要更新的行号，这里需要定义一个，保存已查找过的索引数据的，这样可以不用再用索引去查源数据
        HashMap<String, Integer> maps = new HashMap<String, Integer>();
        String key = "";
        String ispost = "";
        for (int r = 0; r < sumdm.getRowCount(); r++) {
            //判断关键字，这里需要注意的是硬性要求，要和sumdm的缀的列名一致
             key = "key";
             ispost = sumdm.getItemValue(r,"ispost");
             for (int k = 0; k < cols.length; k++) {
                cols[k] = sumdm.getItemValue(r,index[k]);
                key += ":"+sumdm.getItemValue(r,index[k]);
             }
             // A cached key means this combination was appended earlier in the loop, so its sums
             // are added to that row.
             if(maps.containsKey(key)){
                 //直接取对应行
                 int nr = maps.get(key);
                 //判断本行是否过账
                 if(ispost.equals("1")){
                     //过帐的设置期间发生
                     for (int i = 0; i < summoneycols.length; i++) {
                          // Posted sums are added to the existing value. For example, a debit of
                          // 100.00 plus 25.50 from sumdm becomes 125.50.
                          String colname = summoneycols[i];
                          dm.setItemValue(nr,summoneycols[i],
                          DecimalHelper.add(dm.getItemValue(nr,summoneycols[i]),
                          sumdm.getItemValue(r,colname),2));
                     }
                     for (int i = 0; i < sumqtycols.length; i++) {
                          String colname = sumqtycols[i];
                          dm.setItemValue(nr,sumqtycols[i],
                          DecimalHelper.add(dm.getItemValue(nr,sumqtycols[i]),
                          sumdm.getItemValue(r,colname),scale));
                     }
                 }else{
                     //非过帐的
                     for (int i = 0; i < summoneycols.length; i++) {
                        // Unposted sums go to the column with the "ur" prefix, for example credit
                        // into urcredit.
                        dm.setItemValue(nr,"ur"+summoneycols[i],
                        DecimalHelper.add(dm.getItemValue(nr,"ur"+summoneycols[i]),
                        sumdm.getItemValue(r,summoneycols[i]),2));
                     }
                     for (int i = 0; i < sumqtycols.length; i++) {
                        dm.setItemValue(nr,"ur"+sumqtycols[i],
                        DecimalHelper.add(dm.getItemValue(nr,"ur"+sumqtycols[i]),
                        sumdm.getItemValue(r,sumqtycols[i]),scale));
                     }
                 }
             }else{
                 //在余额数据中查找对应行
                 frs = dm.searchByindex(cols);
                 int nr = 0;
                 // No balance row exists for this combination. The new row's number is the row
                 // count taken before appending, so with 4 rows the new row is 4.
                 if(frs==null || frs.length==0){
                     //找不到
                     nr = dm.getRowCount();
                     dm.appendRow();
                     //设置ID
                     for (int i = 0; i < itemcols.length; i++) {
                          dm.setItemValue(nr,itemcols[i],sumdm.getItemValue(r,itemcols[i]));
                     }
                     // Auxiliary names and IDs are copied only when auxdm has rows. Otherwise the
                     // new row carries just account, direction and currency.
                     if(auxdm!=null && auxdm.getRowCount()>0){
                         //设置辅助核算的名称
                         for (int i = 0; i < names.length; i++) {
                              dm.setItemValue(nr,names[i],sumdm.getItemValue(r,names[i]));
                         }
                         //辅助核算项的ID
                         for (int i = 0; i < ids.length; i++) {
                              dm.setItemValue(nr,ids[i],sumdm.getItemValue(r,ids[i]));
                         }
                     }
                     //设置期初
                     dm.setItemValue(nr,"beginbalance","0");     //本位币
                     dm.setItemValue(nr,"fmbeginbalance","0");
                     dm.setItemValue(nr,"beginqty","0");
                     // The first sums for a fresh row are set directly rather than added.
                     if(ispost.equals("1")){
                         //过帐的
                         for(int i=0;i<summoneycols.length;i++){
                             dm.setItemValue(nr,summoneycols[i],sumdm.getItemValue(r,summoneycols[i]));
                         }
                         for(int i=0;i<sumqtycols.length;i++){
                             dm.setItemValue(nr,sumqtycols[i],sumdm.getItemValue(r,sumqtycols[i]));
                         }
                     }else{
                         //非过帐的
                         for(int i=0;i<summoneycols.length;i++){
                            dm.setItemValue(nr,"ur"+summoneycols[i],sumdm.getItemValue(r,summoneycols[i]));
                         }
                         for(int i=0;i<sumqtycols.length;i++){
                            dm.setItemValue(nr,"ur"+sumqtycols[i],sumdm.getItemValue(r,sumqtycols[i]));
                         }
                     }
                     //加入到maps中
                     maps.put(key,nr);                         
                 }else{
                     //这步不会出现找不到的情况所以不需要没找到数据的代码
                     for(int k=0;k<frs.length;k++){
                        // Every matching balance row receives the full sums of this voucher group,
                        // not a share of them.
                        nr = frs[k];
                        //判断本行是否过账
                        if(ispost.equals("1")){
                            //过账的设置期间发生
                            for(int i=0;i<summoneycols.length;i++){
                                dm.setItemValue(nr,summoneycols[i],
                                DecimalHelper.add(dm.getItemValue(nr,summoneycols[i]),sumdm.getItemValue(r,summoneycols[i]),2));
                            }
                            for(int i=0;i<sumqtycols.length;i++){
                                dm.setItemValue(nr,sumqtycols[i],
                                DecimalHelper.add(dm.getItemValue(nr,sumqtycols[i]),sumdm.getItemValue(r,sumqtycols[i]),scale));
                            }
                        }else{
                            //非过账的
                            for(int i=0;i<summoneycols.length;i++){
                                dm.setItemValue(nr,"ur"+summoneycols[i],
                                DecimalHelper.add(dm.getItemValue(nr,"ur"+summoneycols[i]),sumdm.getItemValue(r,summoneycols[i]),2));
                            }
                            for(int i=0;i<sumqtycols.length;i++){
                                dm.setItemValue(nr,"ur"+sumqtycols[i],
                                DecimalHelper.add(dm.getItemValue(nr,"ur"+sumqtycols[i]),sumdm.getItemValue(r,sumqtycols[i]),scale));
                            }
                        }
                     }
                 }
             }
        }
        // Clears the cache before returning the updated balance model.
        maps.clear();
        return dm;        
    }
    
    /**
     * Runs getEndDbmodel with all eleven auxiliary ID filters null, so the local addAuxItemSelect
     * adds no conditions. Only auxdm shapes the grouping.
     */
    public static DBTableModel getSumEndDbmodel(Connection con,
                                                           String accountid,
                                                           String fmid,
                                                           String accyear,
                                                           String accmonth,
                                                           String begindate,
                                                           String enddate,
                                                           String accountsetid,
                                                           DBTableModel auxdm,
                                                           int scale) throws Exception{
        return getEndDbmodel(con,accountid,fmid,accyear,accmonth,begindate,
                             enddate,accountsetid,auxdm,null,
                              null,null,null,
                              null,null,null,null,
                              null,null,null,scale);
    }
    
    /**
     * 辅助核算的分析
     */
    public static DBTableModel getSingleEndDbmodel(Connection con,
                                                  String accountid,
                                                  String fmid,
                                                  String accyear,
                                                  String accmonth,
                                                  String begindate,
                                                  String enddate,
                                                  String accountsetid,
                                                  DBTableModel auxdm,
                                                  String deptid,                  //部门
                                                  String companyid,               //往来单位
                                                  String employeeid,              //职员
                                                  String goodsid,                 //商品
                                                  String projectid,               //项目
                                                  String ext1id,                  //自定义项1
                                                  String ext2id,                  //自定义项2
                                                  String ext3id,                  //自定义项3
                                                  String ext4id,                  //自定义项4
                                                  String ext5id,                  //自定义项5
                                                  String ext6id,
                                                  int scale) throws Exception{

        // Runs getEndDbmodel with the caller's auxiliary IDs. Each non-empty ID narrows both the
        // balance query and the voucher query to that item.
        return getEndDbmodel(con,accountid,fmid,accyear,accmonth,begindate,
                             enddate,accountsetid,auxdm,deptid,
                             companyid,employeeid,goodsid,
                              projectid,ext1id,ext2id,ext3id,
                              ext4id,ext5id,ext6id,scale);
    }
    
    /**
     * 计算分级的日期值
     * 
     * @param schemedm
     * @param enddate
     * @return
     * @throws Exception
     */
    public static DBTableModel calcAgingDate(DBTableModel schemedm,
                                             String enddate) throws Exception{
        // Builds one row per scheme row, in scheme order. Each row appends to an initially empty
        // model, so the agingdm row index equals the scheme row index.
        DBTableModel agingdm = createAgingDbmodel();
        String startnum = "";
        String endnum = "";
        for (int row = 0; row < schemedm.getRowCount(); row++) {
            // startnum and endnum are offsets measured back from enddate, in the unit given by
            // periodtype.
            startnum = schemedm.getItemValue(row,"startnum");
            endnum = schemedm.getItemValue(row,"endnum");
            agingdm.appendRow();
            //设置读取项         
            agingdm.setItemValue(row,"commodityid",schemedm.getItemValue(row,"commodityid"));
            //计算开始时间与结束时间
            agingdm.setItemValue(row,"startdate",getAnalysisDate(enddate,startnum,
                                 schemedm.getItemValue(row,"periodtype")));
            agingdm.setItemValue(row,"enddate",getAnalysisDate(enddate,endnum,
                                 schemedm.getItemValue(row,"periodtype")));
        }
        return agingdm;
    }
    
  /**
   * 取得过渡期间
   * @param enddate String  当前日期
   * @param num   String  需要过渡的时间
   * @param type  String 时间类型 1=年,2=月,3=天
   * @return String
   */
   static String getAnalysisDate(String enddate,String num,String type) throws Exception{
        //如果为零直接返回
        if(num.equals("0")){
           // Moves enddate back by num units of type: "1" for years, "2" for months, "3" for days.
           // A "0" offset is checked before the empty case and returns enddate exactly as given,
           // without reformatting.
           return enddate;
        }
        if(num.length()==0){
            // An empty offset gives an empty date rather than a computed one.
            return "";
        }
        // Any type other than "1", "2" or "3" changes nothing, and enddate is only reformatted by
        // calendar2Stringdate.
        Calendar endcalendar =  CalendarHelper.stringdate2Calendar(enddate);
        int year = endcalendar.get(Calendar.YEAR);
        int month = endcalendar.get(Calendar.MONTH);
        // day is the day of the year, not of the month, so the day offset counts across month
        // ends.
        int day = endcalendar.get(Calendar.DAY_OF_YEAR);
        if(type.equals("1")){
            //年
            year = year -Integer.parseInt(num);
            endcalendar.set(Calendar.YEAR,year);
        }else if(type.equals("2")){
            //月
            month = month - Integer.parseInt(num);
            // The month can drop below zero, for example month index 1 minus 3 gives -2.
            // Calendar's field normalization is then left to carry that into the previous year.
            endcalendar.set(Calendar.MONTH,month);
        }else if(type.equals("3")){
            //天
            day = day - Integer.parseInt(num);
            // A day of year below 1 is likewise left to Calendar to move into the previous year.
            endcalendar.set(Calendar.DAY_OF_YEAR,day);
        }
        String newdate = CalendarHelper.calendar2Stringdate(endcalendar);
        return newdate;
   }
    
   static DBTableModel createAgingDbmodel(){
       // Three columns hold a scheme's commodityid and the start and end dates that calcAgingDate
       // fills.
       Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
       DBColumnDisplayInfo col = null;
       //账龄次号
       col = new DBColumnDisplayInfo("commodityid", "number");
       infos.add(col);
       //开始日期
       col = new DBColumnDisplayInfo("startdate", "date");
       infos.add(col);
       //结束日期
       col = new DBColumnDisplayInfo("enddate", "date");
       infos.add(col);                     
       return new DBTableModel(infos);
   }
    
    /**
     * 根据schemedm的信息动态创建结果集的结构
     * @return
     */
    public static DBTableModel creasultResultDbmodel(DBTableModel schemedm,
                                                     DBTableModel auxdm) throws Exception{
        // Builds the result columns in a fixed order: auxiliary name columns in auxdm row order,
        // six balance columns, six columns for each scheme row, and finally fmid.
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
        //辅助核算项
        if(auxdm!=null && auxdm.getRowCount()>0){
             String auxflag = "";
             for (int r = 0; r < auxdm.getRowCount(); r++) {
                // Each auxflag maps to one name column. Unrecognised flags add no column.
                auxflag = auxdm.getItemValue(r,"auxflag");
                if(auxflag.equals("deptflag")){
                    //部门
                    DBColumnDisplayInfo col =new DBColumnDisplayInfo("deptname","varchar");
                    cols.add(col);
                }else if(auxflag.equals("companyflag")){
                    //往来单位
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("companyname","varchar");
                    cols.add(col);
                }else if(auxflag.equals("employeeflag")){
                    //职员
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("employeename","varchar");
                    cols.add(col);
                }else if(auxflag.equals("goodsflag")){
                    //商品
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("goodsname","varchar");
                    cols.add(col);
                }else if(auxflag.equals("projectflag")){
                    //项目
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("projectname","varchar");
                    cols.add(col);
                }else if(auxflag.equals("ext1flag")){
                    //自定义项1
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname1","varchar");
                    cols.add(col);
                }else if(auxflag.equals("ext2flag")){
                    //自定义项2
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname2","varchar");
                    cols.add(col);
                }else if(auxflag.equals("ext3flag")){
                    //自定义项3
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname3","varchar");
                    cols.add(col);
                }else if(auxflag.equals("ext4flag")){
                    //自定义项4
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname4","varchar");
                    cols.add(col);
                }else if(auxflag.equals("ext5flag")){
                    //自定义项5
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname5","varchar");
                    cols.add(col);
                }else if(auxflag.equals("ext6flag")){
                    //自定义项6
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname6","varchar");
                    cols.add(col);
                }
             }
        }
        // Balance columns come in posted and unposted ("ur") pairs for the base currency, the
        // original currency and the quantity.
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("balance","number");
        cols.add(col);    //本币余额
        col = new DBColumnDisplayInfo("urbalance","number");
        cols.add(col);    //本币余额
        col = new DBColumnDisplayInfo("fmbalance","number");
        cols.add(col);    //原币余额
        col = new DBColumnDisplayInfo("urfmbalance","number");
        cols.add(col);    //原币余额
        col = new DBColumnDisplayInfo("balanceqty","number");        
        cols.add(col);    //数量余额
        col = new DBColumnDisplayInfo("urbalanceqty","number");        
        cols.add(col);    //数量余额
        //为每一个分析节点加入一个列
        for (int row = 0; row < schemedm.getRowCount(); row++) {
            // Each scheme row adds six columns whose names end in its commodityid. commodityid 3,
            // for example, yields aging3, uraging3, fmaging3, urfmaging3, qtyaging3 and
            // urqtyaging3.
            col = new DBColumnDisplayInfo("aging"+schemedm.getItemValue(row,"commodityid"),"number");        
            cols.add(col);
            col = new DBColumnDisplayInfo("uraging"+schemedm.getItemValue(row,"commodityid"),"number");        
            cols.add(col);
            col = new DBColumnDisplayInfo("fmaging"+schemedm.getItemValue(row,"commodityid"),"number");        
            cols.add(col);
            col = new DBColumnDisplayInfo("urfmaging"+schemedm.getItemValue(row,"commodityid"),"number");        
            cols.add(col);
            col = new DBColumnDisplayInfo("qtyaging"+schemedm.getItemValue(row,"commodityid"),"number");        
            cols.add(col);
            col = new DBColumnDisplayInfo("urqtyaging"+schemedm.getItemValue(row,"commodityid"),"number");        
            cols.add(col);
        }
        // fmid is declared with the number type.
        col = new DBColumnDisplayInfo("fmid","number");   
        cols.add(col);
        return new DBTableModel(cols);        
    }
    
    /**
     * 添加关于辅助核算检查的查询.
     * @param jselect
     * @param asname    代名词
     * @throws Exception
     */
    public static void addAuxItemSelect(SqlJoinSelect jselect,
                                        String deptid,           //部门
                                        String companyid,        //往来单位
                                        String employeeid,      //职员
                                        String goodsid,         //商品
                                        String projectid,       //项目
                                        String ext1id,          //自定义项1
                                        String ext2id,          //自定义项2
                                        String ext3id,          //自定义项3
                                        String ext4id,          //自定义项4
                                        String ext5id,          //自定义项5
                                        String ext6id,          //自定义项6
                                        String asname           //外部自定义名称
                                        ) throws Exception {

        // Each non-empty ID adds an equality condition on asname plus its column name. Null or
        // empty IDs add nothing, so a call with all IDs null leaves jselect unchanged. asname must
        // be the alias the join gives the table holding these columns.
        if (deptid != null && deptid.length() > 0) {
            //部门编号
            jselect.where(asname + ".deptid",deptid);
        }
        if(companyid!=null && companyid.length()>0){
            //往来单位编码
            jselect.where(asname + ".companyid",companyid);
        }
        if(employeeid!=null && employeeid.length()>0){
            //职员编码
            jselect.where(asname + ".employeeid",employeeid);
        }
        if(goodsid != null && goodsid.length()>0){
            //商品编码
            jselect.where(asname + ".goodsid",goodsid);
        }
        if(projectid != null && projectid.length()>0){
            //项目编码
            jselect.where(asname + ".projectid",projectid);
        }
        if(ext1id!=null && ext1id.length()>0){
            //自定义项1
            jselect.where(asname + ".ext1id",ext1id);
        }
        if(ext2id != null && ext2id.length()>0){
            //自定义项2
            jselect.where(asname + ".ext2id",ext2id);
        }
        if(ext3id != null && ext3id.length()>0){
            //自定义项3
            jselect.where(asname + ".ext3id",ext3id);
        }
        if(ext4id!=null && ext4id.length()>0){
            //自定义项4
            jselect.where(asname + ".ext4id",ext4id);
        }
        if(ext5id != null && ext5id.length()>0){
            //自定义项5
            jselect.where(asname + ".ext5id",ext5id);
        }
        if(ext6id != null && ext6id.length()>0){
            //自定义项6
            jselect.where(asname + ".ext6id",ext6id);
        }
    }    
}
