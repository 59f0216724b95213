/*
 * Builds the data behind a trial balance. onBuildBookDataModel copies every source trial row into
 * a cached TrialDBModel and, for each row, merges the accounts that BookAccountHelper returns for
 * its code into one book row per returned account code, then sorts by account code.
 * onBuildBookData works on a new model built from that cache: onFilterBookData drops rows and
 * folds in unrecorded amounts according to flags in row 0 of the condition model, and
 * calcTrailRecord spreads balances into debit and credit columns and appends a total row. bookdb
 * is only set in onBuildBookDataModel, so that method must run before onBuildBookData.
 */
package com.callebex.tfn.gl.client.book.trial;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.book.BookAccountHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseEditor;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;

import java.util.HashMap;

import org.apache.log4j.Category;

public class TrialEditor extends BookBaseEditor {
	Category logger = Category.getInstance(TrialEditor.class);
    /**
     * The source trial rows and the account table are both taken from the BookObject in the
     * constructor; addTrailRecord reads oridb, and onBuildBookDataModel passes accdb to
     * BookAccountHelper.
     */
    protected DBTableModel oridb = null;
    protected DBTableModel accdb = null;

	public TrialEditor(BookObject object) {
		super(object);
        oridb = object.getOrgdb();
        accdb = object.getAccdb();
	}

	/**
	 * This is the cached book table. It is created on the first build and cleared on each later
	 * build, so every call reuses the same model instance.
	 */
	DBTableModel bookdb = null;

    /**
     * 账本数据构建.
     * 把原始试算表的记录复制到账本表中,并合并各科目对应的自账户.
     * @param inputdm DBTableModel 结果展现条件过滤参数模型
     * @return DBTableModel    按科目编码排序后的账本表
     */
    @Override
    public DBTableModel onBuildBookDataModel(DBTableModel inputdm) {
        if(bookdb == null)
            bookdb = new TrialDBModel();

        // Clearing before copying keeps a repeated build from stacking a second copy of the source
        // rows.
        bookdb.clearAll();
        addTrailRecord();
        // Maps an account code from a lookup result to the bookdb row that holds it. A later
        // source row that yields the same code then adds into that row instead of appending
        // another one.
        HashMap<String,Integer> accountmap = new HashMap<String,Integer>();
        String key="key";
        String accountcode = "";        //科目编码
        DBTableModel zzaccdb = null;    //自账户对应表

        // The count is taken once, before the loop, so rows appended by addZZAccount lie beyond it
        // and are not themselves scanned.
        int rowcount = bookdb.getRowCount();
        for(int row = 0; row < rowcount; row++){

            //首先找到哪个明细科目的记录与此科目为自账户关系
            accountcode = bookdb.getItemValue(row,"accountcode");
            zzaccdb = BookAccountHelper.getAccountDbmodel(accdb,accountcode);
            //如果没有一笔，则继续.
            if(zzaccdb == null || zzaccdb.getRowCount() == 0) continue;
            for(int k=0;k<zzaccdb.getRowCount();k++){
                 key = zzaccdb.getItemValue(k,"accountcode");
                 // If the code was seen before, this source row's amounts are added into the
                 // existing row nr.
                 if(accountmap.containsKey(key)){
                     int nr = accountmap.get(key).intValue();
                     updataZZAccount(row,nr);
                 }else{
                     // On first sight BookAccountHelper appends a row and returns its index nr.
                     // modifyZZAccountBegin then uses nr to flip that row's opening balances when
                     // its direction differs from the source row's.
                     int nr = BookAccountHelper.addZZAccount
                         (bookdb,row,zzaccdb,k);
                     //如果生成了自账户,修正期初为反向数
                     modifyZZAccountBegin(bookdb,row,nr);
                     accountmap.put(key,new Integer(nr));
                 }
            }
        }
        // The stored indices are positions from before sorting, so the map is emptied before the
        // sort moves rows.
        accountmap.clear();

        try {
            // If sort throws, the exception is only logged and bookdb is returned in insertion
            // order.
            bookdb.sort("accountcode:asc");
        } catch (Exception ex) {
            logger.error(ex);
        }

        return bookdb;
    }

    /*需要合并自账户的金额栏位,不考虑数量的修正*/
    String[] moneycols = new String[]{
        "debit","urdebit","credit","urcredit"};
    /*需要加上方向的栏位*/
    String[] dcmoneycols = new String[]{
        "beginbalance","urbeginbalance"};
    /**
     * Adds fromrow's amounts into torow. The four moneycols are added as they are, whatever the
     * directions, but the two opening balances in dcmoneycols are negated first when the direction
     * values differ. Example: torow beginbalance 30, fromrow 100, directions differ gives 30 + (0
     * - 100) = -70. Every DecimalHelper call is passed 2 as its last argument.
     */
    private void updataZZAccount(int fromrow,int torow){
        //如果两个科目的方向不一致,则金额需要加到相反数去.
        String zzdc = bookdb.getItemValue(torow,"direction");
        String mxdc = bookdb.getItemValue(fromrow,"direction");
        boolean isanti = !zzdc.equals(mxdc);
        for(int i=0;i<moneycols.length;i++){
            bookdb.setItemValue(torow,moneycols[i],
                DecimalHelper.add(
                    bookdb.getItemValue(torow,moneycols[i]),
                    bookdb.getItemValue(fromrow,moneycols[i]),2));
        }
        String tmp = "";
        for(int i=0;i<dcmoneycols.length;i++){
            tmp = bookdb.getItemValue(fromrow,dcmoneycols[i]);
            if(isanti)tmp = DecimalHelper.sub("0",tmp,2);
            bookdb.setItemValue(torow,dcmoneycols[i],
                DecimalHelper.add(
                    bookdb.getItemValue(torow,dcmoneycols[i]),
                    tmp,2));
        }
    }



    /**
     * 账本数据.功能清单如下:
     * 此中显示栏每一科目一行，
     * 此张表是原始试算中的所有总账科目和期初，过滤后来显示.
     * @param inputdm DBTableModel 结果展现条件过滤参数模型
     * @return DBTableModel    过滤并计算合计后的账本表
     */
    @Override
    public DBTableModel onBuildBookData(DBTableModel inputdm) {

        //在内存中把原始的试算表填入最今的结果表中,
        DBTableModel bookdm = new TrialDBModel();
        // bookdm is built from the cached bookdb, so it reflects the most recent
        // onBuildBookDataModel call.
        bookdm.bindMemds(bookdb);
        //按过滤条件来删除或改变一些行中内容
        onFilterBookData(bookdm,inputdm);

        //合计每行的合计跟期末
        calcTrailRecord(bookdm,inputdm);

        return bookdm;
    }

    /**
     * 过滤掉对此次查询中无用的记录.
     * @param bookdm DBTableModel 输出用的结果展现模型
     * @param inputdm DBTableModel 过滤条件展现模型
     */
    @Override
    public void onFilterBookData(DBTableModel bookdm,DBTableModel inputdm){
        //显示停用科目
        String cbstopaccount = inputdm.getItemValue(0,"cbstopaccount");
        //合并未记账标示
        String cbunrec = inputdm.getItemValue(0,"cbunrec");
        //只看最末级科目
        String cbtiny = inputdm.getItemValue(0,"cbtinyaccount");
        //科目级次起始
        String saccountlevel = inputdm.getItemValue(0,"saccountlevel");
        //科目级次终止
        String eaccountlevel = inputdm.getItemValue(0,"accountlevel");

        String usestatus = "";
        String accountstage = "";
        String isleaf = "";
        //开始过滤
        for(int row =0;row<bookdm.getRowCount();row++){
            //首先如果没有把停用的科目显示,则删去
            if(!cbstopaccount.equals("1") &&
                !(usestatus=bookdm.getItemValue(row,"usestatus")).equals("1")){
                bookdm.removeRow(row);
                row--;
                continue;
            }
            //是否只看最末级,
            if(cbtiny.equals("1")){
                isleaf = bookdm.getItemValue(row,"isleaf");
                if(!isleaf.equals("1")){
                    bookdm.removeRow(row);
                    row--;
                    continue;
                }
            }else{
                //不是只看最末级,但检查级次
                accountstage = bookdm.getItemValue(row,"accountstage");
                //低于开始级次，则删除
                if(saccountlevel != null && saccountlevel.length() > 0 &&
                    DecimalHelper.comparaDecimal(accountstage,saccountlevel)<0){
                    //删除它
                    bookdm.removeRow(row);
                    row--;
                    continue;
                }
                //超过末次也不要
                if(eaccountlevel != null && eaccountlevel.length() > 0 &&
                        DecimalHelper.comparaDecimal(accountstage,eaccountlevel)>0){
                    bookdm.removeRow(row);
                    row--;
                    continue;
                }
            }
            //合并未记账数
            if(cbunrec.equals("1")){
                bookdm.setItemValue(row,"beginbalance",
                    DecimalHelper.add(
                        bookdm.getItemValue(row,"beginbalance"),
                        bookdm.getItemValue(row,"urbeginbalance"),2));
                bookdm.setItemValue(row,"endbalance",
                    DecimalHelper.add(
                        bookdm.getItemValue(row,"endbalance"),
                        bookdm.getItemValue(row,"urendbalance"),2));
                bookdm.setItemValue(row,"debit",
                    DecimalHelper.add(
                        bookdm.getItemValue(row,"debit"),
                        bookdm.getItemValue(row,"urdebit"),2));
                bookdm.setItemValue(row,"credit",
                    DecimalHelper.add(
                        bookdm.getItemValue(row,"credit"),
                        bookdm.getItemValue(row,"urcredit"),2));
            }

        }
    }


    /**
     * 把原始试算表的金额和科目信息逐行复制到账本表中
     */
    private void addTrailRecord(){
        // This local array hides the moneycols field and also lists the end balances, so all eight
        // amounts are copied.
        String[] moneycols = new String[]{
            "beginbalance","urbeginbalance","debit","urdebit","credit",
                "urcredit","endbalance","urendbalance"};
        String[] itemcols = new String[]{
            "accountid","accountcode","accountname","direction",
            "usestatus","isleaf","accountstage"};
        // Each source row becomes one appended row. nr is the row count before appendRow, which is
        // the new row's index.
        for(int row=0;row<oridb.getRowCount();row++){
            int nr = bookdb.getRowCount();
            bookdb.appendRow();
            for(int i=0;i<moneycols.length;i++){
                bookdb.setItemValue(nr,moneycols[i],
                                    oridb.getItemValue(row,moneycols[i]));
            }
            for(int i=0;i<itemcols.length;i++){
                bookdb.setItemValue(nr,itemcols[i],
                                    oridb.getItemValue(row,itemcols[i]));
            }
        }
    }

    /**
     * 合计与期末余额
     * @param bookdm DBTableModel
     * @param inputdm DBTableModel
     */
    private void calcTrailRecord(DBTableModel bookdm,DBTableModel inputdm){
        // cbtiny is read again here because it also decides which rows enter the totals.
        String cbtiny = inputdm.getItemValue(0,"cbtinyaccount");
        String dc = "";
        String accountstage = "";
        // Running totals, in order: opening debit and credit, period debit and credit, closing
        // debit and credit. Each slot matches one column of the total row.
        String[] sums = new String[6];
        String begin = "";
        String debit = "";
        String credit = "";
        String end = "";
        for(int row=0;row<bookdm.getRowCount();row++){
            dc = bookdm.getItemValue(row,"direction");
            //期初数
            begin = bookdm.getItemValue(row,"beginbalance");
            //本期
            debit = bookdm.getItemValue(row,"debit");
            credit = bookdm.getItemValue(row,"credit");

            // Direction "1" is treated as debit-side, so end = begin + debit - credit; any other
            // direction gives begin + credit - debit. Example: direction 1, begin 100, debit 50,
            // credit 80 gives end 70.
            if(dc.equals("1")){
                end = DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,2),2);
            }else{
                end = DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,2),2);
            }

            //应该在期初栏位显示
            if(dc.equals("1")){
                // When dcparam is not "1", a negative balance is shown as a positive amount on the
                // opposite side; for example, direction 1 with begin -20 sets begincredit to 20.
                // When dcparam is "1", the signed balance stays on its direction's side.
                if(!dcparam.equals("1")){
                    if(DecimalHelper.comparaDecimal(begin,"0")<0){ //负的期初数要在贷方显示
                        bookdm.setItemValue(row,"begincredit",DecimalHelper.sub("0",begin,2));
                    }else{                //正的期初数要在借方显示
                        bookdm.setItemValue(row,"begindebit",begin);
                    }
                    if(DecimalHelper.comparaDecimal(end,"0")<0){ //负的期末数要在贷方显示
                        bookdm.setItemValue(row,"endcredit",DecimalHelper.sub("0",end,2));
                    }else{
                        bookdm.setItemValue(row,"enddebit",end);
                    }
                }else{
                    bookdm.setItemValue(row,"begindebit",begin);
                    bookdm.setItemValue(row,"enddebit",end);
                }
            }else{
                // Mirrors the debit-side branch for other directions: here negative balances move
                // into the debit columns.
                if(!dcparam.equals("1")){
                    if(DecimalHelper.comparaDecimal(begin,"0")<0){
                        bookdm.setItemValue(row,"begindebit",DecimalHelper.sub("0",begin,2));
                    }else{
                        bookdm.setItemValue(row,"begincredit",begin);
                    }
                    if(DecimalHelper.comparaDecimal(end,"0")<0){
                        bookdm.setItemValue(row,"enddebit",DecimalHelper.sub("0",end,2));
                    }else{
                        bookdm.setItemValue(row,"endcredit",end);
                    }
                }else{
                    bookdm.setItemValue(row,"begincredit",begin);
                    bookdm.setItemValue(row,"endcredit",end);
                }
            }

            //本期合计以借贷显示
            bookdm.setItemValue(row,"sumdebit",bookdm.getItemValue(row,"debit"));
            // The period columns are copied straight from debit and credit, with no sign handling.
            bookdm.setItemValue(row,"sumcredit",bookdm.getItemValue(row,"credit"));

            //合计
            accountstage = bookdm.getItemValue(row,"accountstage");
            //如果只看最末级或是一级科目则计合计
            if(cbtiny.equals("1") || accountstage.equals("1")){
                sums[0] = DecimalHelper.add(sums[0],
                    bookdm.getItemValue(row,"begindebit"),2);
                sums[1] = DecimalHelper.add(sums[1],
                    bookdm.getItemValue(row,"begincredit"),2);
                sums[2] = DecimalHelper.add(sums[2],
                    bookdm.getItemValue(row,"sumdebit"),2);
                sums[3] = DecimalHelper.add(sums[3],
                    bookdm.getItemValue(row,"sumcredit"),2);
                sums[4] = DecimalHelper.add(sums[4],
                    bookdm.getItemValue(row,"enddebit"),2);
                sums[5] = DecimalHelper.add(sums[5],
                    bookdm.getItemValue(row,"endcredit"),2);
            }
        }
        //加合计行
        int nr = bookdm.getRowCount();
        // The total row is appended after the loop, so it is never summed into itself. Only its
        // six amount columns and accountcode are set.
        bookdm.appendRow();
        bookdm.setItemValue(nr,"begindebit",sums[0]);
        bookdm.setItemValue(nr,"begincredit",sums[1]);
        bookdm.setItemValue(nr,"sumdebit",sums[2]);
        bookdm.setItemValue(nr,"sumcredit",sums[3]);
        bookdm.setItemValue(nr,"enddebit",sums[4]);
        bookdm.setItemValue(nr,"endcredit",sums[5]);
        bookdm.setItemValue(nr,"accountcode","合计");
    }

    /**
     * 生成自账户时如与明细科目方向不同则把期初变成反方向金额数,
     * 在自账户中找到刚才准备放的行号zzaccrow,如与明细科目方向不同将期初反向.
     * @param bookdb DBTableModel
     * @param row int
     * @param zzaccrow int
     */
    private void modifyZZAccountBegin(DBTableModel bookdb,int row,int zzaccrow){
        String zzdc = bookdb.getItemValue(zzaccrow,"direction");
        String mxdc = bookdb.getItemValue(row,"direction");
        // If the directions match, the balances are left as addZZAccount stored them. Here the
        // bookdb parameter hides the field of the same name.
        if(zzdc.equals(mxdc)) return;
        bookdb.setItemValue(zzaccrow,"beginbalance",
            DecimalHelper.sub("0",
            bookdb.getItemValue(zzaccrow,"beginbalance"),2));
        bookdb.setItemValue(zzaccrow,"urbeginbalance",
            DecimalHelper.sub("0",
            bookdb.getItemValue(zzaccrow,"urbeginbalance"),2));
    }
}
