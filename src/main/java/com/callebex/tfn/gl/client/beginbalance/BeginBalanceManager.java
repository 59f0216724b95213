/*
 * Drives the beginning-balance editing page: it fetches the balance list and period settings for
 * one currency, builds the page model from leaf accounts and their ancestor accounts, merges the
 * fetched balances into it and rolls child amounts up into their parents. When the user edits a
 * row or an accounting result arrives, it pushes the change in amounts up to every ancestor row,
 * and on save it sends only the modified rows. The period, exchange rate and currency ids returned
 * by onPageQueryAccountBalance are shared by the column-switching, merging and conversion methods,
 * so that query must succeed before them, and setAccountdm must be called before the model is
 * built. The parent and ancestor logic relies on rows kept in ascending account-code order, with
 * each parent placed before its descendants.
 */
package com.callebex.tfn.gl.client.beginbalance;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.TableColumn;

import org.apache.log4j.Category;

/**
 * 期初余额编辑页面manager
 */
public class BeginBalanceManager
{
    /**
     * Logs request and sort failures in this manager; onSearchColumn logs through its own category
     * instead.
     */
    Category logger = Category.getInstance(BeginBalanceManager.class);
    /**
     * p comp 期初余额编辑页面
     */
    BeginBalanceComp comp = null;
    /**
     * p p构造函数
     * @param comp BeginbalanceComp
     */
    public BeginBalanceManager(BeginBalanceComp comp)
    {
        // The page is stored before init runs because init reads the account set id from it.
        this.comp = comp;
        init();
    }

    /**
     * p 本位币的formoneyid
     */
    private String cur_fmid = "";
    /**
     * p 所有的币别
     */
    private String all_fmid = "";
    /**
     * p 综合本位币formoneyid
     */
    private String com_fmid = "";
    /**
     * p 当前币别
     */
    private String fmid = "";
    /**
     * p  科目
     */
    DBTableModel accountdm = null;
    /**
     * p 余额清单
     */
    DBTableModel balancedm = null;
    /**
     * p 会计月份
     */
    private String accmonth = "";
    /**
     * p 会计年度
     */
    private String accyear = "";
    /**
     * p 本位币币别折合
     */
    private String exchange = "1";
    /**
     * p 本位币币别折合方式
     */
    private String convertype = "0";
    /**
     * p 初始化，得各种币别
     */
    private void init()
    {
        // Currency ids come from the currency manager for this account set; all_fmid and com_fmid
        // are later replaced by the values returned with the balance query.
        FormoneyManager fmmgr = FormoneyManager.getInstance(comp.getAccountsetid());
        cur_fmid = fmmgr.getCur_fmid();
        all_fmid = fmmgr.getAll_fmid();
        com_fmid = fmmgr.getCom_fmid();
    }
    /**
     * m 安装列格式化批绘器
     */
    public void installCellRender()
    {
        // Each listed column is found by its model index and then mapped to its current view
        // position, because a column removed from the table still exists in the model.
        String[] cols = {"accountid","accountname","accountcode","direction","accounting", 
        				 "beginbalance","beginqty","fmbeginqty", 
        				 "ytddebit","ytddebitqty", "ytdfmdebit", "ytdcredit", "ytdcreditqty", "ytdfmcredit", 
        				 "endbalance","endqty","fmendbalance", 
        				 "fmbeginbalance","ytdprofitloss","ytdfmprofitloss"};
        CEditTableRowindicate table = comp.getBalancetable();
        DBTableModel dm = comp.getDbmodel();
        int cnt = table.getColumnModel().getColumnCount();
        DBColumnDisplayInfo colinfo = null;
        TableColumn tc = null;
        int colindex = 0;
        int modelindex = 0;
        for (int k = 0; k < cols.length; k++)
        {
            colinfo = dm.getColumninfo(cols[k]);
            modelindex = dm.getColumnindex(cols[k]);
            colindex = table.convertColumnIndexToView(modelindex);
            // A column not currently in the view gives an index outside 0..cnt-1 and gets no
            // renderer, so only columns visible when this runs are covered.
            if (colindex < 0 || colindex >= cnt)
                continue;
            tc = table.getColumnModel().getColumn(colindex);
            // A separate renderer is built for each column so that it carries that column's
            // display info.
            tc.setCellRenderer(new BeginbalanceTableCellrender(table, colinfo));
        }
    }

    /**
     * m 切换列，在页面初始化和币别切换的时候用到
     */
    public void onpageSwitchColumn()
    {
        // The first display uses the local currency, so the foreign-amount columns start hidden
        // and the January rule can apply.
        CEditTableRowindicate table = comp.getBalancetable();
        switchTableColumn(table, cur_fmid, true);
    }
    /**
     * m 切换列，在页面初始化和币别切换的时候用到
     */
    public void onSwitchColumn(String fmid)
    {
        // Currency switches pass init=false, so the year-to-date columns are not removed a second
        // time.
        CEditTableRowindicate table = comp.getBalancetable();
        switchTableColumn(table, fmid, false);
    }
    private void switchTableColumn(CEditTableRowindicate table, String fmid, boolean init)
    {
        // accmonth is "" until the balance query succeeds, so January handling never applies
        // before then.
        boolean isJan = accmonth.equals("1");
        if (init && isJan)
        {
            // In January only the first switch removes the year-to-date debit, year-to-date credit
            // and year-begin balance columns; refreshDbmodel then copies the year-begin values
            // into the end columns.
            hideYTColumn(table);
        }
        hidePLColumn(table);//隐藏损益
        hideQTYColumn(table);//隐藏数量
        // For the local or the composite currency the four foreign-amount columns are removed; for
        // any other currency they are added next to their local columns, with the year-to-date
        // foreign columns left out in January.
        if (fmid.equals(cur_fmid) || fmid.equals(com_fmid))
        {
            //隐藏外币列
            hideFMColumn(table);
        } else
        {
            //显示外币列
            addFMColumn(table, isJan);
        }
        table.setSortable(false);
    }
    /**
     * m 页面初始化后，查询数据库刷明细
     * @param fmid String
     * @return int
     */
    public int onPageQueryAccountBalance(String fmid)
    {
        // Sends the balance query for one currency id. A successful response carries the status
        // "+OK", the balance list at command 1 and the period and conversion parameters at command
        // 2. Returns 0 on success and -1 after showing an error, in which case balancedm and the
        // period fields keep their previous values.
        ClientRequest req = new ClientRequest(comp.getBalanceQueryCommand());
        /* -------------------------------------------------------
         * 1、提供查询条件
         * 币别
         */
        req.addCommand(new StringCommand(fmid));
        ServerResponse resp = null;
        try
        {
            // A transport failure is logged with the command name and shown to the user.
            resp = SendHelper.sendRequest(req);
        } catch (Exception e)
        {
            logger.error("发送请求-" + comp.getBalanceQueryCommand() + " 错误", e);
            ErrorManager.showError(e.toString());
            return -1;
        }
        String cmd = resp.getCommand();
        // Any status other than "+OK" is treated as error text and shown as it is.
        if (!cmd.equals("+OK"))
        {
            ErrorManager.showError(cmd);
            return -1;
        }
        //得到返回的数据
        DataCommand dc = (DataCommand) resp.commandAt(1);
        // balancedm becomes the source that refreshDbmodel(compdm) merges; it stays null until the
        // first successful query.
        balancedm = dc.getDbmodel();

        ParamCommand pc = (ParamCommand) resp.commandAt(2);
        //得到会计年度会计期间。
        accyear = pc.getValue("accyear");
        accmonth = pc.getValue("accmonth");
        // exchange and convertype replace the defaults "1" and "0" that onCalcFormoneyValue uses.
        exchange = pc.getValue("exchange");//本位币币别折合
        convertype = pc.getValue("convertype");
        // These overwrite the ids read in init, so the server's values decide the currency filter
        // in refreshDbmodel(compdm, fmid) and the column switch.
        all_fmid = pc.getValue("allfmid");
        com_fmid = pc.getValue("zhfmid");
        return 0;
    }

    /**
     * m 刷新公司表结构
     * @param compdm DBTableModel
     * @param fmid String
     * @return DBTableModel
     */
    public DBTableModel refreshDbmodel(DBTableModel compdm, String fmid)
    {
        // Rebuilds compdm from scratch out of accountdm, which must already have been set through
        // setAccountdm; any rows compdm held are cleared first.
        compdm.clearAll();
        String[] cols = {"accountsetid", "accountid", "accountname", "accountcode",
                         "direction", "deptaccounting", "companyaccounting",
                         "manaccounting", "goodsaccounting", "projectaccounting",
                         "isleaf", "numberaccounting", "profitflag",
                         "busiaccounting", "ext1flag", "ext2flag", "ext3flag",
                         "ext4flag", "ext5flag", "ext6flag"};
        // A row gets accounting "1" when at least one of these auxiliary flags is "1".
        String[] accountingcols = {"deptaccounting", "companyaccounting", "manaccounting",
                                  "goodsaccounting", "projectaccounting", "busiaccounting",
                                  "ext1flag", "ext2flag", "ext3flag", "ext4flag", "ext5flag",
                                  "ext6flag"};
        int row = -1;
        //创建需要用到的科目
        String isleaf = "";
        for (int k = 0; k < accountdm.getRowCount(); k++)
        {
            isleaf = accountdm.getItemValue(k, "isleaf");
            // This pass copies only leaf accounts; the second pass adds their ancestors.
            if (!isleaf.equals("1")) {
                continue;
            }
            String accfmid = accountdm.getItemValue(k, "fmid");
            // A leaf is kept when its currency is the all-currency id, when the requested currency
            // is the composite one (then every leaf passes), or when its currency equals the
            // request; a leaf tied to any other single currency is dropped.
            if (!(accfmid.equals(all_fmid) || fmid.equals(com_fmid) || accfmid.equals(fmid))) {
                continue;
            }
            row = compdm.getRowCount();
            compdm.appendRow();
            for (int i = 0; i < cols.length; i++)
            {
                compdm.setItemValue(row, cols[i], accountdm.getItemValue(k, cols[i]));
                // Direction codes are stored as display text: "1" becomes 借 (debit) and "2"
                // becomes 贷 (credit), and any other code stays as copied. onCalcRowsum accepts
                // both forms.
                if (cols[i].equals("direction") == true)
                {
                    if (accountdm.getItemValue(k, cols[i]).equals("1"))
                        compdm.setItemValue(row, cols[i], "借");
                    else if (accountdm.getItemValue(k, cols[i]).equals("2"))
                        compdm.setItemValue(row, cols[i], "贷");
                }
            }
            // The loop stops at the first flag that is "1"; when none is, the accounting column
            // keeps whatever appendRow gave it.
            for (int i = 0; i < accountingcols.length; i++)
            {
                if (accountdm.getItemValue(k, accountingcols[i]).equals("1"))
                {
                    compdm.setItemValue(row, "accounting", "1");
                    break;
                }
            }
            // Every row is stamped with the requested currency, even when its account carries the
            // all-currency id. The row is then given STATUS_SAVED rather than left as a freshly
            // appended row.
            compdm.setItemValue(row, "fmid", fmid);
            compdm.setdbStatus(row, DBTableModel.STATUS_SAVED);
        }
       String accountcode = "";
       String tmpcode = "";
       int fr = -1;
       // addvec records the ancestor codes already appended, so an ancestor shared by many leaves
       // is added only once.
       Vector<String> addvec = new Vector<String>();
       for (int k = 0; k < compdm.getRowCount(); k++)
       {
           // =====================================
           // 为每个明细科目创建上级科目
           // =====================================
           tmpcode = "";
           accountcode = compdm.getItemValue(k, "accountcode");
           // Codes are split on "." and rebuilt one segment at a time; for "1122.01.03" the
           // prefixes are "1122", "1122.01" and finally the code itself. Ancestor rows appended
           // during this loop raise getRowCount and are visited too, but every prefix of such a
           // row was already tried for the leaf that added it, so they add nothing new.
           String[] codes = accountcode.split("\\.");
           for (int c = 0; c < codes.length; c++)
           {
               if (tmpcode == null || tmpcode.length() == 0)
                   tmpcode = codes[c];
               else
                   tmpcode = tmpcode + "." + codes[c];
               // The full code is the row itself and is never added again.
               if (tmpcode.equals(accountcode))
                   continue;
               if (addvec.contains(tmpcode))
                   continue;
               // A prefix with no matching account in accountdm is skipped, so a gap in the
               // hierarchy produces no row.
               fr = accountdm.searchColumnvalue("accountcode", tmpcode);
               if (fr < 0)
                   continue;
               //新增一行
               row = compdm.getRowCount();
               compdm.appendRow();
               for (int i = 0; i < cols.length; i++)
               {
                   // Ancestor rows copy the same columns and get the same direction translation as
                   // leaves, but they are not filtered by currency.
                   compdm.setItemValue(row, cols[i], accountdm.getItemValue(fr, cols[i]));
                   if (cols[i].equals("direction") == true)
                   {
                       if (accountdm.getItemValue(fr, cols[i]).equals("1"))
                           compdm.setItemValue(row, cols[i], "借");
                       else if (accountdm.getItemValue(fr, cols[i]).equals("2"))
                           compdm.setItemValue(row, cols[i], "贷");
                   }
               }
               for (int i = 0; i < accountingcols.length; i++)
               {
                   if (accountdm.getItemValue(fr, accountingcols[i]).equals("1"))
                   {
                       compdm.setItemValue(row, "accounting", "1");
                       break;
                   }
               }
               compdm.setItemValue(row, "fmid", fmid);               
               compdm.setdbStatus(row, DBTableModel.STATUS_SAVED);
               addvec.add(tmpcode);
           }
       }
       try{
    	   // Ascending code order puts each parent before its descendants, which the second
    	   // refreshDbmodel and the upward ancestor search depend on; a sort failure is only
    	   // logged and the model is returned in its current order.
    	   compdm.sort("accountcode:asc");
       }catch(Exception e){
           logger.error(e);    	   
       }
        return compdm;
    }

    /**
     * m 把余额清单上的数据合并
     * @param compdm DBTableModel
     * @return DBTableModel
     */
    public DBTableModel refreshDbmodel(DBTableModel compdm)
    {
        // Merges the balance list fetched by onPageQueryAccountBalance into the model built by
        // refreshDbmodel(compdm, fmid), rolls descendant amounts into each parent, applies the
        // January rule and stamps the period fields. A null or empty model is returned untouched;
        // otherwise balancedm must already be loaded.
        if (compdm == null || compdm.getRowCount() == 0)
            return compdm;

        //排序，合并科目的时候才能正确合并下级科目
        try{
        	compdm.sort("accountcode:asc");
        }catch(Exception e){
            logger.error(e);
        }
        String[] cols = {"ytddebit", "ytddebitqty", "ytdfmdebit",
                         "ytdcredit", "ytdcreditqty", "ytdfmcredit",
                         "endbalance", "endqty", "fmendbalance",
                         "profitloss", "fmprofitloss", "ytdprofitloss", "ytdfmprofitloss",
                         "beginbalance", "beginqty", "fmbeginbalance"
        };
        // Column positions are resolved once for each model, because the same column name can sit
        // at different indexes in compdm and in balancedm.
        int[] idx = new int[cols.length];
        for (int i = 0; i < cols.length; i++)
        {
            idx[i] = compdm.getColumnindex(cols[i]);
        }
        int[] orgidx = new int[cols.length];
        for (int i = 0; i < cols.length; i++)
        {
            orgidx[i] = balancedm.getColumnindex(cols[i]);
        }
        String[] keys = {"accountid"};
        //在余额清单上创建索引
        balancedm.createIndex(keys);
        String value = "";
        for (int row = 0; row < compdm.getRowCount(); row++)
        {
            String[] vs = compdm.createKeyvalue(row, keys);
            int[] frs = balancedm.searchByindex(vs);
            // An account with no balance rows keeps its current values.
            if (frs == null || frs.length == 0)
                continue;
            for (int fr : frs)
            {
                for (int i = 0; i < cols.length; i++)
                {
                    // When one account has several balance rows, they are summed into the row at
                    // scale 10 and trailing zeros are trimmed; for example, rows of 100.5 and 20
                    // give 120.5.
                    value = DecimalHelper.add(compdm.getItemValue(row, idx[i]),
                                              balancedm.getItemValue(fr, orgidx[i]), 10);
                    value = DecimalHelper.trimZero(value);

                    // The sum is written both as the item value and as the record's db value.
                    compdm.setItemValue(row, idx[i], value);compdm.getRecordThunk(row).setdbValueAt(idx[i], value);
                }
            }
        }
        // 余额清单合并后计算
        String accountcode = "";
        int accidx = compdm.getColumnindex("accountcode");
        // Rows are visited from the top, and each parent comes before its descendants. A parent
        // therefore adds its descendants' merged values before those descendants receive their own
        // roll-ups, so a grandchild is counted only once.
        for (int row=0; row<compdm.getRowCount();row++)
        {
            accountcode = compdm.getItemValue(row,accidx);
            if(accountcode.equals("1123.02"))
            	System.err.println("");
            String direction = compdm.getItemValue(row,"direction");
            // In sorted order a parent's descendants follow it without a gap, so the scan stops at
            // the first row whose non-empty code falls outside the prefix; rows with a null or
            // empty code are passed over.
            for(int rr = row+1;rr<compdm.getRowCount();rr++)
            {
            	String accountcodetmp = compdm.getItemValue(rr,accidx);
            	String directiontmp = compdm.getItemValue(rr,"direction");
            	// The prefix test includes the ".", so "1002" does not take in "10021".
            	if(accountcodetmp != null && accountcodetmp.startsWith(accountcode+"."))
                {
                	boolean eq = directiontmp.equals(direction);
                	for(int i=0;i<cols.length;i++)
                    {
                		// A descendant with the parent's direction is added, and one with the
                		// opposite direction is subtracted. Columns whose names contain "ytddebit"
                		// or "ytdcredit" are always added. Example: debit parent 1002 with a debit
                		// child at endbalance 100 and a credit child at 30 gets endbalance 70,
                		// while the children's ytddebit values simply add up.
                		if(eq || cols[i].indexOf("ytddebit")>-1||cols[i].indexOf("ytdcredit")>-1)
                			value = DecimalHelper.add(compdm.getItemValue(rr, cols[i]),compdm.getItemValue(row, idx[i]), 10);
                		else
                			value = DecimalHelper.sub(compdm.getItemValue(row, cols[i]),compdm.getItemValue(rr, idx[i]), 10);

                		value = DecimalHelper.trimZero(value);
                        compdm.setItemValue(row, idx[i], value);
                    }
                }
            	else if(accountcodetmp != null && accountcodetmp.length() > 0)
            		break;
            }
        }             
        // The two arrays pair by position: endbalance takes beginbalance, endqty takes beginqty
        // and fmendbalance takes fmbeginbalance.
        String[] begingcols = {"endbalance", "endqty", "fmendbalance"};
        String[] ytcols = {"beginbalance", "beginqty", "fmbeginbalance"};
        //第一个会计期间，期末余额取年初余额
        if (accmonth.equals("1"))
        {
            // In January the end columns are overwritten with the year-begin columns after the
            // roll-up.
            for (int row = 0; row < compdm.getRowCount(); row++)
            {
                for (int i = 0; i < ytcols.length; i++)
                {
                    compdm.setItemValue(row, begingcols[i], compdm.getItemValue(row, ytcols[i]));
                }
            }
        }
        //余额清单的会计年度、会计期间
        for (int k = 0; k < compdm.getRowCount(); k++)
        {            
            compdm.setItemValue(k, "accyear", accyear);
            // accmonth is written as "1" on every row whatever period was fetched; accyear comes
            // from the query and the account set from the page.
            compdm.setItemValue(k, "accmonth", "1");
            compdm.setItemValue(k, "accountsetid", comp.getAccountsetid());
            compdm.setdbStatus(k, DBTableModel.STATUS_SAVED);
        }
        return compdm;
    }

    /**
     * m 计算行小计
     * @param dm DBTableModel
     * @param row int
     * @param colname String
     * @param value String
     * @return String[]
     */
    public String[] onCalcRowsum(DBTableModel dm, int row, String colname, String value)
    {
        //	借用户累计借方发生额
        String ytdebit = dm.getItemValue(row, "ytddebit");
        //累计借方发生额数量
        String ytdebitqty = dm.getItemValue(row, "ytddebitqty");
        //借用户累计借方发生额(外币金额)
        String ytfmdebit = dm.getItemValue(row, "ytdfmdebit");
        // 贷用户累计贷方发生额
        String ytcredit = dm.getItemValue(row, "ytdcredit");
        //累计贷方发生额数量
        String ytcreditqty = dm.getItemValue(row, "ytdcreditqty");
        //贷用户累计贷方发生额(外币金额)
        String ytfmcredit = dm.getItemValue(row, "ytdfmcredit");
        //期末余额
        String beginbalance = dm.getItemValue(row, "endbalance");
        //期末余额(数量)
        String beginqty = dm.getItemValue(row, "endqty");
        //期末余额(外币金额)
        String fmbeginbalance = dm.getItemValue(row, "fmendbalance");


        //年初借方余额
        String oriytbeginbalance = dm.getItemValue(row, "beginbalance");
        //年初借方余额(数量)
        String oriytbeginqty = dm.getItemValue(row, "beginqty");
        //年初借方余额(外币金额)
        String oriytfmbeginbalance = dm.getItemValue(row, "fmbeginbalance");

        //方向
        String dc = dm.getItemValue(row, "direction");
        //年初余额
        String ytbeginbalance = "";
        //年初余额(数量)
        String ytbeginqty = "";
        //年初余额(外币金额)
        String ytfmbeginbalance = "";
        // Recomputes one row's year-begin values from its end balance and its year-to-date
        // amounts. For a debit row, begin = end - (ytddebit - ytdcredit); for a credit row, begin
        // = end - (ytdcredit - ytddebit). Quantity and foreign amount follow the same rule.
        // Example: a debit row with end 500, ytddebit 200 and ytdcredit 50 gets begin 350. A
        // direction other than 借/1 or 贷/2 sets all three values to "".
        if (dc.equals("借")||dc.equals("1"))
        {
            ytbeginbalance = DecimalHelper.sub(beginbalance,
                                               DecimalHelper.sub(ytdebit, ytcredit,
                    10), 10);
            ytbeginqty = DecimalHelper.sub(beginqty,
                                           DecimalHelper.sub(ytdebitqty, ytcreditqty,
                    10), 10);
            ytfmbeginbalance = DecimalHelper.sub(fmbeginbalance,
                                                 DecimalHelper.sub(ytfmdebit, ytfmcredit,
                    10), 10);
        } else if (dc.equals("贷")||dc.equals("2"))
        {
            ytbeginbalance = DecimalHelper.sub(beginbalance,
                                               DecimalHelper.sub(ytcredit, ytdebit,
                    10), 10);
            ytbeginqty = DecimalHelper.sub(beginqty,
                                           DecimalHelper.sub(ytcreditqty, ytdebitqty,
                    10), 10);
            ytfmbeginbalance = DecimalHelper.sub(fmbeginbalance,
                                                 DecimalHelper.sub(ytfmcredit, ytfmdebit,
                    10), 10);
        }
        dm.setItemValue(row, "beginbalance", ytbeginbalance);
        dm.setItemValue(row, "beginqty", ytbeginqty);
        dm.setItemValue(row, "fmbeginbalance", ytfmbeginbalance);
        // The previous values are returned in the order beginbalance, beginqty, fmbeginbalance,
        // which is the order onCalcDbmodelSum expects in oriytcols.
        return new String[] {oriytbeginbalance, oriytbeginqty, oriytfmbeginbalance};
    }

    /**
     * m 计算表中数据小计。一行变化会影响多行
     * @param dm DBTableModel
     * @param row int
     * @param targetcol String
     * @param oritargetvalue String
     */
    public void onCalcDbmodelSum(DBTableModel dm, int row, String targetcol,
                                 String[] oriytcols, String oritargetvalue)
    {
        //影响到上级科目的期末余额的值
        String balancevalue = DecimalHelper.sub(dm.getItemValue(row, targetcol),
                                                oritargetvalue, 10);
        // Pushes an edit of one row up to its ancestors. Two kinds of change are added to every
        // ancestor row found: the change in targetcol (current value minus oritargetvalue) and the
        // change in each year-begin column (current value minus the matching oriytcols entry).
        // Example: editing endbalance on "1002.01.03" from 100 to 160 adds 60 to rows "1002" and
        // "1002.01". Call onCalcRowsum first so that the row's begin values are current.
        String accountcode = dm.getItemValue(row, "accountcode");
        String tmpaccountcode = "";
        String tmpvalue = "";
        String[] ytcols = {"beginbalance", "beginqty", "fmbeginbalance"};
        String[] valuecols = {dm.getItemValue(row, "beginbalance"),
                             dm.getItemValue(row, "beginqty"),
                             dm.getItemValue(row, "fmbeginbalance")
        };
        String ytbalance = "";
        // Only strict prefixes are visited, because the loop stops one segment short of the full
        // code.
        String[] codes = accountcode.split("\\.");
        //只加上级科目，不算本科目
        for (int k = 0; k < codes.length - 1; k++)
        {
            if (tmpaccountcode == null || tmpaccountcode.length() == 0)
                tmpaccountcode = codes[k];
            else
                tmpaccountcode = tmpaccountcode + "." + codes[k];
            // Ancestors are searched upward from the edited row, so they are found only while the
            // model stays in ascending code order; a missing ancestor is skipped.
            int r = onSearchColumn(dm, row, "accountcode", tmpaccountcode);
            if (r < 0)
                continue;
            //期末余额
            tmpvalue = dm.getItemValue(r, targetcol);
            tmpvalue = DecimalHelper.add(tmpvalue, balancevalue, 10);
            dm.setItemValue(r, targetcol, tmpvalue);
            //影响到上级科目的年初余额的值
            for (int i = 0; i < ytcols.length; i++)
            {
                ytbalance = DecimalHelper.sub(valuecols[i], oriytcols[i], 10);
                tmpvalue = dm.getItemValue(r, ytcols[i]);
                tmpvalue = DecimalHelper.add(tmpvalue, ytbalance, 10);
                dm.setItemValue(r, ytcols[i], tmpvalue);
            }
            dm.setdbStatus(r, DBTableModel.STATUS_SAVED);
        }
    }

    /**
     * m 保存表中数据
     * @param dm DBTableModel
     * @param accounting boolean
     * @return int
     */
    public int onSave(DBTableModel dm, boolean accounting)
    {
        // Only modified rows are sent; when there are none, 0 is returned without contacting the
        // server.
        DBTableModel savedm = dm.getModifiedData();
        if (savedm.getRowCount() == 0)
            return 0;

        // Cancelling in the quantity-account check aborts the save with -1 before any request is
        // built.
        int r = onCheckQtyAccount(savedm);
        if (r != 0)
            return r;

        // The request carries the modified rows followed by "1" or "0" for the accounting flag.
        ClientRequest req = new ClientRequest(comp.getBalanceSaveCommand());
        DataCommand dc = new DataCommand();
        dc.setDbmodel(savedm);
        req.addCommand(dc);
        //是否记账
        req.addCommand(new StringCommand(accounting ? "1" : "0"));
        ServerResponse resp = null;
        try
        {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e)
        {
            logger.error(e);
            ErrorManager.showError(e.toString());
            return -1;
        }
        String cmd = resp.getCommand();
        if (!cmd.equals("+OK"))
        {
            ErrorManager.showError(cmd);
            return -1;
        }
        //设置主键
        ResultCommand rc = (ResultCommand) resp.commandAt(1);
        // The line results map the temporary keys of new rows to the keys the server assigned, and
        // deleted rows are then dropped from dm.
        dm.setResultByTmppkid(rc.getLineresults());
        dm.clearDeleted();
        //显示失败的保存。
        if (resp.getCommandcount() >= 3)
        {
            // An optional third command lists the rows that failed; they are shown in a dialog,
            // but the method still returns 0.
            StringCommand sc = (StringCommand) resp.commandAt(2);
            String info = sc.getString();
            if (info != null && info.length() > 0)
            {
                CMessageDialog.errorMessage("保存失败",
                                            "存在保存失败的期初数据\n" + info);

            }
        }
        return 0;
    }

    /**
     * m 对账并事变后对上级科目的处理
     * @param dm DBTableModel
     * @param row int
     * @param accountingdm DBTableModel
     */
    public void onCalcsumAccounting(DBTableModel dm, int row, DBTableModel accountingdm)
    {
        // Replaces one row's amounts with an accounting result and shifts every ancestor by the
        // same differences. Each column's new value comes from the first row of accountingdm, or
        // is "0" when that model is null or empty. Example: endbalance 100 with a result of 250
        // sets the row to 250 and adds 150 to each ancestor.
        String[] cols = {"endbalance", "endqty", "fmendbalance",
                        "ytddebit", "ytddebitqty", "ytdfmdebit",
                        "ytdcredit", "ytdcreditqty", "ytdfmcredit",
                        "ytdprofitloss","ytdfmprofitloss",
                        "beginbalance", "beginqty", "fmbeginbalance"
        };
        String accountcode = dm.getItemValue(row, "accountcode");
        String[] codes = accountcode.split("\\.");
        String tmpaccountcode = "";
        Vector<Integer> rowsvector = new Vector<Integer>();
        int r = -1;
        // Ancestor rows are collected before any value changes, using the same upward prefix
        // search as onCalcDbmodelSum.
        for (int k = 0; k < codes.length - 1; k++)
        {
            if (tmpaccountcode == null || tmpaccountcode.length() == 0)
                tmpaccountcode = codes[k];
            else
                tmpaccountcode = tmpaccountcode + "." + codes[k];
            r = onSearchColumn(dm, row, "accountcode", tmpaccountcode);
            if (r < 0)
                continue;
            rowsvector.add(r);
        }
        String orivalue = "";
        String balancevalue = "";
        String newvalue = "";
        for (int i = 0; i < cols.length; i++)
        {
            orivalue = dm.getItemValue(row, cols[i]);
            if (accountingdm != null && accountingdm.getRowCount() != 0)
            {
                newvalue = accountingdm.getItemValue(0, cols[i]);
            } else
            {
            	newvalue = "0";
            }
            // The difference is taken before the row is overwritten, so ancestors receive exactly
            // the change.
            balancevalue = DecimalHelper.sub(newvalue, orivalue, 10);
            dm.setItemValue(row, cols[i], newvalue);
            for (int j = 0; j < rowsvector.size(); j++)
            {
                r = rowsvector.get(j);
                newvalue = dm.getItemValue(r, cols[i]);
                newvalue = DecimalHelper.add(newvalue, balancevalue, 10);
                dm.setItemValue(r, cols[i], newvalue);
                dm.setdbStatus(r, DBTableModel.STATUS_SAVED);
            }
        }
        dm.setdbStatus(row, DBTableModel.STATUS_SAVED);
    }
    /**
     * m 当为1月份的时候，把年初借方余额、累计贷方发生额等列去掉
     * @param table CEditTableRowindicate
     */
    private void hideYTColumn(CEditTableRowindicate table)
    {
    	// Called only from the first January switch; the quantity and foreign versions of these
    	// columns are handled by hideQTYColumn and hideFMColumn.
    	table.removeColumn("ytddebit");
    	table.removeColumn("ytdcredit");
    	table.removeColumn("beginbalance");
    }

    /**
     * m 隐藏外币
     * @param table
     * CEditTableRowindicate
     */
    private void hideFMColumn(CEditTableRowindicate table)
    {
        // Applied on every switch to the local or the composite currency.
        table.removeColumn("ytdfmdebit");
        table.removeColumn("ytdfmcredit");
        table.removeColumn("fmendbalance");
        table.removeColumn("fmbeginbalance");
    }
    /**
     * m 隐藏损益
     * @param table CEditTableRowindicate
     */
    private void hidePLColumn(CEditTableRowindicate table)
    {
        // Called on every switch; outside January, adjProfitcolumnWithRow can bring back
        // ytdprofitloss and ytdfmprofitloss.
        table.removeColumn("ytdprofitloss");
        table.removeColumn("profitloss");
        table.removeColumn("ytdfmprofitloss");
        table.removeColumn("fmprofitloss");
    }
    /**
     * m 隐藏数量
     * @param table CEditTableRowindicate
     */
    private void hideQTYColumn(CEditTableRowindicate table)
    {
        // Called on every switch; adjQtycolumnWithRow brings these columns back when quantity
        // accounting is turned on.
        table.removeColumn("ytddebitqty");
        table.removeColumn("ytdcreditqty");
        table.removeColumn("beginqty");
        table.removeColumn("endqty");
    }
    /**
     * m 添加外币列
     * @param table CEditTableRowindicate
     */
    private void addFMColumn(CEditTableRowindicate table, boolean isJan)
    {
        // Each foreign column is moved only when addColumn returns it, and it goes to the current
        // view position of its local column. When the new column was placed after the local one,
        // the pair then reads foreign, then local. If the local column is at position 0 or absent,
        // the new column stays where it was added. In January only fmendbalance is added.
        int viewindex = -1;
        int newindex = -1;
        if (table.addColumn("fmendbalance") != null)
        {
            newindex = table.getColumnviewindex("fmendbalance");
            viewindex = table.getColumnviewindex("endbalance");
            if (viewindex > 0)
                table.getColumnModel().moveColumn(newindex, viewindex);
        }
        if (!isJan)
        {
            if (table.addColumn("ytdfmdebit") != null)
            {
                newindex = table.getColumnviewindex("ytdfmdebit");
                viewindex = table.getColumnviewindex("ytddebit");
                if (viewindex > 0)
                table.getColumnModel().moveColumn(newindex, viewindex);
            }
            if (table.addColumn("ytdfmcredit") != null)
            {
                newindex = table.getColumnviewindex("ytdfmcredit");
                viewindex = table.getColumnviewindex("ytdcredit");
                if (viewindex > 0)
                table.getColumnModel().moveColumn(newindex, viewindex);
            }
            if (table.addColumn("fmbeginbalance") != null)
            {
                newindex = table.getColumnviewindex("fmbeginbalance");
                viewindex = table.getColumnviewindex("beginbalance");
                if (viewindex > 0)
                table.getColumnModel().moveColumn(newindex, viewindex);
            }
        }
    }
    /**
     * m 当科目数量核算勾掉的时候，数量列显示、隐藏
     * @param isadd boolean true为显示，false为隐藏
     */
    public void adjQtycolumnWithRow(boolean isadd)
    {
        // Shows or hides the quantity columns. When showing them outside January, each added
        // column goes to endqty's current position, so if each was placed after endqty they line
        // up in the order added (ytddebitqty, ytdcreditqty, beginqty) just before endqty. In
        // January only endqty is shown or hidden, and it is not repositioned.
        CEditTableRowindicate table = comp.getBalancetable();
        boolean isJan = accmonth.equals("1");
        int viewindex = -1;
        int newindex = -1;
        if (isadd)
        {
            table.addColumn("endqty");
            if (!isJan)
            {
                if (table.addColumn("ytddebitqty") != null)
                {
                    newindex = table.getColumnviewindex("ytddebitqty");
                    viewindex = table.getColumnviewindex("endqty");
                    if (viewindex > 0)
                    table.getColumnModel().moveColumn(newindex, viewindex);
                }
                if (table.addColumn("ytdcreditqty") != null)
                {
                    newindex = table.getColumnviewindex("ytdcreditqty");
                    viewindex = table.getColumnviewindex("endqty");
                    if (viewindex > 0)
                    table.getColumnModel().moveColumn(newindex, viewindex);
                }
                if (table.addColumn("beginqty") != null)
                {
                    newindex = table.getColumnviewindex("beginqty");
                    viewindex = table.getColumnviewindex("endqty");
                    if (viewindex > 0)
                    table.getColumnModel().moveColumn(newindex, viewindex);
                }
            }
        } else
        {
            table.removeColumn("endqty");
            if (!isJan)
            {
                table.removeColumn("ytddebitqty");
                table.removeColumn("ytdcreditqty");
                table.removeColumn("beginqty");
            }
        }
    }
    /**
     * m 当损益类科目勾掉的时候，本年累计列显示、隐藏
     * @param isadd boolean true为显示，false为隐藏
     */
    public void adjProfitcolumnWithRow(boolean isadd,boolean iscurfm)
    {
        // Does nothing in January. Otherwise it adds or removes ytdprofitloss, and also
        // ytdfmprofitloss when iscurfm is false; added columns are not repositioned.
        CEditTableRowindicate table = comp.getBalancetable();
        boolean isJan = accmonth.equals("1");
        if (isadd)
        {
            if(!isJan)
            {
            	if(!iscurfm) {
            		table.addColumn("ytdfmprofitloss");
            	}
                table.addColumn("ytdprofitloss");
            }
        } else
        {
        	if(!isJan)
        	{
                table.removeColumn("ytdprofitloss");
                if(!iscurfm)
                	table.removeColumn("ytdfmprofitloss");
        	}
        }
    }
    /**
     * m 把本位币转成其它币别
     * @param dm DBTableModel
     * @param row int
     * @param column1 String
     * @param value1 String
     * @param column2 String
     * @return String
     */
    public String onCalcFormoneyValue(DBTableModel dm, int row, String column1,
                                                       String value1, String column2,boolean isformoney)
    {
        // Converts value1 with the fetched rate. With convertype "0", isformoney true multiplies
        // and false divides; with any other convertype the two operations swap. Example: exchange
        // 6.5 and convertype "0" turn 100 into 650 when isformoney is true, and 650 into 100 when
        // it is false. Before the query succeeds the rate is "1", so the value passes through at
        // scale 10.
        String v = "";
        v = dm.getItemValue(row, column2);
        // =====================================
        // 本位币金额折合方式，0 表示乘，1表示除
        // =====================================
        if (isformoney)
        {
            if (getConvertype().equals("0"))
                v = DecimalHelper.multi(value1, getExchange(), 10);
            else
                v = DecimalHelper.divide(value1, getExchange(), 10);
        } else
        {
            if (getConvertype().equals("0"))
                v = DecimalHelper.divide(value1, getExchange(), 10);
            else
                v = DecimalHelper.multi(value1, getExchange(), 10);
        }
        return v;
    }

    /**
     * m 在一张表中得搜索指定列，从第row行开始向上搜索
     * @param dm DBTableModel
     * @param row int
     * @param colname String
     * @param value String
     * @return int
     */
    private int onSearchColumn(DBTableModel dm, int row, String colname, String value)
    {
        // Scans from row down to index 0 and returns the first row whose column equals value, so
        // the nearest match at or above row wins. Returns -1 when nothing matches or when the
        // column does not exist; the missing-column case is logged under the DBTableModel
        // category.
        int r = -1;
        int col = dm.getColumnindex(colname);
        if (col < 0)
        {
            Category logger = Category.getInstance(DBTableModel.class);
            logger.error("dbmodel searchColumnvalue,known column " + colname);
            return r;
        }
        for (int i = row; i >= 0; i--)
        {
            if (dm.getItemValue(i, col).equals(value))
            {
                return i;
            }
        }
        return r;
    }

    public DBTableModel getAccountdm()
    {
        return accountdm;
    }

    public String getAccmonth()
    {
        return accmonth;
    }

    public String getAccyear()
    {
        return accyear;
    }

    public String getAllfmid()
    {
        return all_fmid;
    }

    /**
     * Returns com_fmid, the composite currency id that the balance query returns as "zhfmid".
     */
    public String getZhfmid()
    {
        return com_fmid;
    }


    public String getCur_fmid()
    {
        return cur_fmid;
    }

    public String getFmid()
    {
        return fmid;
    }

    /**
     * fmid is only stored and returned by this class; column switching and model building take the
     * currency as a parameter instead.
     */
    public void setFmid(String fmid)
    {
        this.fmid = fmid;
    }
    public BeginBalanceComp getComp()
    {
        return comp;
    }

    public String getExchange()
    {
        return exchange;
    }

    public String getConvertype()
    {
        return convertype;
    }

    /**
     * Must be called before refreshDbmodel(compdm, fmid), which reads every account from this
     * model.
     */
    public void setAccountdm(DBTableModel accountdm)
    {
        this.accountdm = accountdm;
    }
    /**
    * m 核算数量、核算金额科目期初金额和累计金额校验
    * @param savedm DBTableModel
    * @return int
    */
    private int onCheckQtyAccount(DBTableModel savedm)
    {
        // Asks the user before saving a quantity-accounted account whose end quantity or end
        // amount is zero. A row with numberaccounting "1" is checked only when at least one of the
        // eight listed columns is non-zero. A zero endqty prompts unless system parameter GL.29 is
        // "1", and a zero endbalance prompts unless GL.38 is "1". Any cancel returns -1 at once;
        // otherwise the result is 0.
        String p11 = SysparamManager.getInstance(comp.getAccountsetid()).getSysParam("GL.29");
        String p22 = SysparamManager.getInstance(comp.getAccountsetid()).getSysParam("GL.38");
        String numberaccounting = "";
        String endqty = "";
        String endbalance = "";
        String accountcode = "";
        String[] cols = {"beginbalance","beginqty",
                       	 "ytddebit","ytdcredit",
                       	 "ytddebitqty","ytdcreditqty",
                       	 "endbalance","endqty"};
        boolean ischeck=false;
        for (int i = 0; i < savedm.getRowCount(); i++)
        {
            numberaccounting = savedm.getItemValue(i, "numberaccounting");
            if(numberaccounting.equals("1")){
                accountcode = savedm.getItemValue(i, "accountcode");
	            //如果期初金额和期初数量和累计值都为0，则不校验
                ischeck=false;
                for(int k=0;k<cols.length;k++){
                	if(DecimalHelper.comparaDecimal(savedm.getItemValue(i, cols[k]), "0")!=0){
                		ischeck=true;
                		break;
                	}
                }
                if(ischeck){
                	//	期末余额(数量)
                	if(!p11.equals("1")){
	                    endqty = savedm.getItemValue(i, "endqty");
	                    if(DecimalHelper.comparaDecimal(endqty, "0")==0){
	                        int r = JOptionPane.showConfirmDialog(null,
	                                "科目:" + accountcode +
	                                " 为数量核算，数量期初余额为0，是否继续？", "询问",
	                                JOptionPane.OK_CANCEL_OPTION);
	                        // Only OK_OPTION continues, so closing the dialog also counts as
	                        // cancel and stops the whole save.
	                        if (r != JOptionPane.OK_OPTION) //按钮点“取消”
	                        {
	                            return -1;
	                        }
	                    }
                	}
                    //	期末余额(金额)
                	if(!p22.equals("1")){
	                    endbalance = savedm.getItemValue(i, "endbalance");
	                    if(DecimalHelper.comparaDecimal(endbalance, "0")==0){
	                        int r = JOptionPane.showConfirmDialog(null,
	                                "科目:" + accountcode +
	                                " 为数量核算，金额期初余额为0，是否继续？", "询问",
	                                JOptionPane.OK_CANCEL_OPTION);
	                        if (r != JOptionPane.OK_OPTION) //按钮点“取消”
	                        {
	                            return -1;
	                        }
	                    }
                	}
                }
            }
        }
        return 0;
    }



}
