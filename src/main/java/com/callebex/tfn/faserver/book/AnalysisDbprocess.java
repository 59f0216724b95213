/*
 * Answers an asset composition analysis request. It reads the year, month, grouping item and
 * initial-period flag from the first row of the request's condition model, then loads per-card
 * closing values as rows. For each row it computes two percentages: the row's share of the grand
 * asset total (gdzcrate) and its share of its group's total (itemrate). In the initial period all
 * figures come from the t_fa_gdzc initial entries. In other periods they come from the balance
 * tables, plus in-use cards entered that month from t_fa_card, which are added both as rows and to
 * every total. Rows are sorted by group, each group total is queried once at the group's first
 * row, and rounding gaps are pushed onto last rows so the percentages total 100.
 */
package com.callebex.tfn.faserver.book;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlOrdercolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * Subclass of SmartBaseProcessor that supplies a command string and an onProcess body; it has no
 * fields, so all state lives in the locals of each call.
 */
public class AnalysisDbprocess extends SmartBaseProcessor
{
    protected String getSmartCommand()
    {
        return "FA:查询构成分析表";
    }
    protected void onProcess(Connection con, TUserinfo userinfo,
                             ClientRequest req, ServerResponse resp) throws Exception
    {
        // The condition model is taken from the command at index 1 of the request; its row 0 must
        // carry accyear, accmonth, item and init, which getAnalysisDbmodel reads.
        DataCommand dc = (DataCommand)req.commandAt(1);
        DBTableModel conddm = dc.getDbmodel();
        // The account set comes from the logged-in user, not from the request, so every query
        // below is limited to that user's accountsetid.
        DBTableModel resultdm = getAnalysisDbmodel(con,conddm,userinfo.getAccountsetid());

        DataCommand dcx = new DataCommand();
        dcx.setDbmodel(resultdm);

        // The status string is added before the data command, so the result model always follows
        // "+OK" in the response.
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dcx);
    }

    /**
     * Returns the model it loads, changed in place: only the gdzcrate and itemrate columns are
     * written, and both start at 0 from the queries, so any row skipped by a non-positive total
     * keeps 0.
     */
    private DBTableModel getAnalysisDbmodel(Connection con,DBTableModel conddm,String accountsetid) throws Exception
    {
        //首先获取期初、本期调入、调出、原值数据
        //然后获取固定资产合计原值数据，计算出每个固定资产原值所占固定资产的比例
        //最后获取分类项的合计数据，计算每个固定资产原值所占分类项合计的比例

        String accyear = conddm.getItemValue(0,"accyear");
        String accmonth = conddm.getItemValue(0,"accmonth");
        // The code chooses both the SQL branch in every query helper and the grouping column
        // below; code 4 is the only one that splits card values across departments.
        String item = conddm.getItemValue(0,"item");  //统计项,1-按类别，2-按使用状况，3-按变动类型，4-按使用部门，5-使用地点，6-按原值范围
        // Only the value "1" switches all queries to the t_fa_gdzc initial entries; any other
        // value, including "0", uses the period balances plus that month's new cards.
        String init = conddm.getItemValue(0,"init"); //是否是初始期间，1-是，0-不是(期初结存)

        //只有在中间期间才需要考虑将本期录入的新卡片追加进去
        DBTableModel originaldm = getOriginalDbmodel(con,item,accyear,accmonth,init,accountsetid);//取原始数据
        //原始卡片信息,包含卡片编号、卡片名称、原值合计及所占比率
        if(!init.equals("1")) //不是初始化期间
        {
            // Outside the initial period, in-use cards entered in this year and month are handed
            // to originaldm through bindMemds; getNewCardSum uses the same filter, so the totals
            // cover the same cards as these rows.
            originaldm.bindMemds(getNewCarddbmodel(con,accyear,accmonth,item,accountsetid));
        }
        // With no rows there is nothing to rate, so the model is returned before any total is
        // queried.
        if (originaldm ==null || originaldm.getRowCount()==0)
            return originaldm;

        String gdzcsum = getGdzcsum(con,accyear,accmonth,init,accountsetid);//取固定资产合计	期初/期末数
        if(!init.equals("1")) //不是初始化期间
        {
            // Blank itemcolname and itemid leave out the per-group filter in getNewCardSum, so
            // every new card of the month is added. Example: balances of 1000 plus new cards of
            // 200 give a gdzcsum of 1200.
            gdzcsum = DecimalHelper.add(gdzcsum,getNewCardSum(con,item,accyear,accmonth,accountsetid,"gdzcsum","",""),2);
        }

        // Must name a column selected by the row query for the same item code; for item 4 it is
        // deptid, which the department joins select as c.deptid or b.deptid.
        String itemcolname = "";
        if (item.equals("1"))
            itemcolname = "classid";
        else if(item.equals("2"))//按使用状况
            itemcolname = "usestatus";
        else if(item.equals("3"))//按变更类型
            itemcolname = "changetypeid";
        else if(item.equals("4"))//按使用部门
            itemcolname = "deptid";
        else if(item.equals("5"))//使用地点
            itemcolname = "placeid";
        else if(item.equals("6")) //按原值范围
        {
        }

        // Sorting brings equal group ids together, which the loop relies on, since it starts a new
        // group only when a row's id differs from the previous row's.
        originaldm.sort(itemcolname+":asc");
        // When the grand total is zero or negative, no gdzcrate is computed, which avoids dividing
        // by it; rows keep the selected 0 and no final adjustment is made.
        boolean isGdzcrate = true;
        //分母为零时
        if (DecimalHelper.comparaDecimal(gdzcsum,"0")<=0)
            isGdzcrate = false;

        String itemid = "";//统计的itemid
        // Starting at "-1" makes the first row begin a new group unless its own id is "-1".
        String tempid = "-1";                  //临时变量
        String itemsum = "";    //合计
        String endoldvalue = "";    //期末原值
        boolean isItemrate = true;
        // Running total of gdzcrate over all rows; it is compared with 100 only once, after the
        // loop.
        String gdzcratesum = "0";//用来保存固定资产合计所占比率综合
        // Running total of itemrate within the current group; it is reset to 0 at each group's
        // first row.
        String itemratesum = "0";//用来保存该分类项构成比率综合
        int rowcount = originaldm.getRowCount();
        for(int row=0;row < rowcount;row++)
        {
            itemid = originaldm.getItemValue(row,itemcolname);//分析项的id
            endoldvalue = originaldm.getItemValue(row,"endoldvalue");//期末金额
            // A missing group id is treated as "0". This matches the nvl(column,0) filter in the
            // group-sum queries, so such rows still find their group total.
            if (itemid == null || itemid.length()==0)
            {
                itemid ="0";
            }

            //在按分析项分组的每组第一行执行该语句块
            if(!tempid.equals(itemid)) //itemid不相等
            {
                //非第一行时，调整上一分组的分类项构成比率综合
                if (row>0)
                    adjustItemsumrate(isItemrate,itemratesum,originaldm,row-1);

                // The previous group's adjustment just above must run before these resets, because
                // it uses isItemrate and itemratesum as that group left them; row-1 is that
                // group's last row.
                isItemrate = true;
                //sqlhelper取原始合计数
                itemsum = "";//重新置空
                // The group total is queried once per group, at its first row, filtered by
                // nvl(itemcolname,0) = itemid with the init-dependent source.
                DBTableModel itemdm = getItemsumDbmodel(con,item,accyear,accmonth,itemcolname,itemid,init,accountsetid);
                if(itemdm != null && itemdm.getRowCount()>0)
                    itemsum = itemdm.getItemValue(0,"itemsum");

                if(!init.equals("1")) //不是初始化期间
                {
                    // As with the grand total, the month's new cards in this group are added.
                    // Example: a group balance of 400 plus new cards of 100 gives an itemsum of
                    // 500.
                    itemsum = DecimalHelper.add(itemsum,getNewCardSum(con,item,accyear,accmonth,accountsetid,"itemsum",itemcolname,itemid),2);
                }
                // A non-positive group total disables itemrate for the whole group, so its rows
                // keep 0 and adjustItemsumrate leaves the group alone.
                if(DecimalHelper.comparaDecimal(itemsum,"0")<=0)
                    isItemrate = false;

                tempid = itemid;//备份原itemid
                itemratesum="0";//用于计算分析项合计比率,余额为零
            }
            //计算并设置值
            if(isGdzcrate)
            {
                //1.计算当前金额占固定资产合计比率,比率按百分比算
                String gdzcrate = DecimalHelper.multi(DecimalHelper.divide(endoldvalue,gdzcsum,6),"100",2);
                //2.计算分析项比率综合
                gdzcratesum = DecimalHelper.add(gdzcratesum,gdzcrate,2);
                //3.设置当前记录中的构成比率
                originaldm.setItemValue(row,"gdzcrate",gdzcrate);
            }
            // An empty itemsum means the group query returned no row; the check skips the division
            // in that case.
            if(isItemrate && !itemsum.equals(""))
            {
                // Each rate is value divided by total at six places, times 100, kept to two
                // places. Example: 125 of 500 gives 0.25, then 25.00; gdzcrate above is computed
                // the same way against gdzcsum.
                String itemrate = DecimalHelper.multi(DecimalHelper.divide(endoldvalue,itemsum,6),"100",2);
                itemratesum = DecimalHelper.add(itemratesum,itemrate,2);
                originaldm.setItemValue(row,"itemrate",itemrate);
            }
        }//for
        //单独检查itemratesum和itemsum
        adjustItemsumrate(isItemrate,itemratesum,originaldm,rowcount-1);
        // The last group never meets a new id, so its itemrate gap is closed here on the final
        // row, and gdzcrate is adjusted only now. Example: three rows of 100 against 300 get 33.33
        // each, which sums to 99.99, so 0.01 is added to the last row, making it 33.34.
        adjustGdzcsumrate(isGdzcrate,gdzcratesum,originaldm,rowcount-1);
        return originaldm; //返回整个分析表
    }

    //本期新增固定资产的部门构成比率仍为零，需要单独一次查询，查询出新增卡片的信息
    private DBTableModel getNewCarddbmodel(Connection con,String accyear,String accmonth,String item,String accountsetid)throws Exception
    {
        DBTableModel dm =null;
        // Rows for in-use cards entered in the given year and month. Their columns mirror the
        // non-initial branch of getOriginalDbmodel, so the two row sets carry the same fields,
        // with endoldvalue taken as the card's original value.
        if(item.equals("4"))//按部门
        {
            SqlJoinSelect jselect = new SqlJoinSelect();
            jselect.addTable(new SqlTable("t_fa_card a"));
            //计算，部门比率十部门金额/原卡片金额合计
           jselect.addTable(new SqlTable("(select cardid,deptid,sum(assignscale) assignscale from t_fa_card_dept group by cardid,deptid) c"));
           jselect.addTable(new SqlTable("pub_company d"));
           // A card appears once per department, its value scaled by that department's assignscale
           // percentage. The subquery first sums assignscale per card and department. Example: a
           // card worth 1000 split 60/40 gives rows of 600 and 400.
           jselect.addSelectcolumn("(nvl(a.originalvalue,0) )*c.assignscale/100 endoldvalue");
           jselect.addSelectcolumn("a.gdzccode");
           jselect.addSelectcolumn("a.gdzcname");
           jselect.addSelectcolumn("d.companyname deptname");
           jselect.addSelectcolumn("c.deptid");
           jselect.addSelectcolumn("0 gdzcrate");
           jselect.addSelectcolumn("0 itemrate");
           jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid","=",accountsetid,0));
           jselect.where.addSubcond(new SqlWheresubcond("a.accyear","=",accyear,0));
           jselect.where.addSubcond(new SqlWheresubcond("a.accmonth","=",accmonth,0));
           jselect.where.addSubcond(new SqlWheresubcond("a.usestatus","=","1",0));//只查出“在用”状态的卡片
           //通过卡片部门表做连接
           jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.cardid"),new SqlWherecolumn("c.cardid"),true));
           //通过使用部门表连接名称
           jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("c.deptid"),new SqlWherecolumn("d.companyid"),true));
           // This ordering matches the department grouping, although getAnalysisDbmodel sorts the
           // combined model again by deptid.
           jselect.ordercolumns.add(new SqlOrdercolumn("c.deptid"));
           jselect.ordercolumns.add(new SqlOrdercolumn("a.gdzccode"));
           dm = SqlExecHelper.doSelect(con,jselect);
        }
        else
        {
            // For the other codes, the group column is selected and used for ordering; code 6 adds
            // no group column.
            SqlSelect select = new SqlSelect("t_fa_card");
            select.addSelectcolumn("originalvalue endoldvalue");
            select.addSelectcolumn("gdzccode");//卡片编号
            select.addSelectcolumn("gdzcname");//卡片名称

            select.addSelectcolumn("0 gdzcrate");//卡片原值占固定资产合计的比率
            select.addSelectcolumn("0 itemrate");//卡片原值占分类项合计的比率
            if (item.equals("1"))
            {
               select.addSelectcolumn("classid");
               select.ordercolumns.add(new SqlOrdercolumn("classid"));
               select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
            }
            else if (item.equals("2")) //按使用状况
            {
                select.addSelectcolumn("usestatus");
                select.ordercolumns.add(new SqlOrdercolumn("usestatus"));
                select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
            }
            else if(item.equals("3"))//按变更类型
            {
                select.addSelectcolumn("changetypeid");
                select.ordercolumns.add(new SqlOrdercolumn("changetypeid"));
                select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
            }
            else if(item.equals("5"))//使用地点
            {
                select.addSelectcolumn("placeid");
                select.ordercolumns.add(new SqlOrdercolumn("placeid"));
                select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
            }
            select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
            select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
            select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
            select.where.addSubcond(new SqlWheresubcond("usestatus","=","1",0));//只查出“在用”状态的卡片
            dm = SqlExecHelper.doSelect(con,select);
        }
        return dm;
    }

    /**
     * Sums the original value of in-use cards entered in the given year and month under the alias
     * sumclass. With "itemsum" the sum is limited to rows whose nvl(itemcolname,0) equals itemid;
     * any other sumclass totals all groups. Returns null when no row comes back.
     */
    private String getNewCardSum(Connection con,String item,String accyear,String accmonth,String accountsetid,String sumclass,String itemcolname,String itemid)throws Exception
    {
        DBTableModel dm = null;
        if(item.equals("4"))//按部门
        {
            SqlJoinSelect jselect = new SqlJoinSelect();
            jselect.addTable(new SqlTable("t_fa_card a"));
            //计算，部门比率十部门金额/原卡片金额合计
           jselect.addTable(new SqlTable("(select cardid,deptid,sum(assignscale) assignscale from t_fa_card_dept group by cardid,deptid) b"));
           // The department branch scales each card by its assignscale share, the same split the
           // rows from getNewCarddbmodel use, so one department's sum matches its new-card rows.
           jselect.addSelectcolumn("sum((nvl(a.originalvalue,0))*b.assignscale/100) "+sumclass);
           //通过卡片部门表做连接
           jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.cardid"),new SqlWherecolumn("b.cardid"),true));
           jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid","=",accountsetid,0));
           jselect.where.addSubcond(new SqlWheresubcond("a.accyear","=",accyear,0));
           jselect.where.addSubcond(new SqlWheresubcond("a.accmonth","=",accmonth,0));
           jselect.where.addSubcond(new SqlWheresubcond("usestatus","=","1",0));//只查出“在用”状态的卡片
           if(sumclass.equals("itemsum"))//加记录过滤器
                jselect.where.addSubcond(new SqlWheresubcond("nvl("+itemcolname+",0)","=",itemid,0));
           dm = SqlExecHelper.doSelect(con,jselect);
        }
        else
        {
            SqlSelect select = new SqlSelect("t_fa_card");
            select.addSelectcolumn("sum(nvl(originalvalue,0)) "+sumclass);//固定资产分类项合计
            select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
            select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
            select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
            select.where.addSubcond(new SqlWheresubcond("usestatus","=","1",0));//只查出“在用”状态的卡片
            if(sumclass.equals("itemsum"))//加记录过滤器
                select.where.addSubcond(new SqlWheresubcond("nvl("+itemcolname+",0)","=",itemid,0));
            dm = SqlExecHelper.doSelect(con,select);
        }
        // Null, not an empty string, is returned when the query yields no row, and callers pass it
        // straight to DecimalHelper.add.
        String gdzcsum = null;
        if(dm != null && dm.getRowCount()>0)
            gdzcsum = dm.getItemValue(0,sumclass);
        return gdzcsum;
    }

    /**
     * Grand total for gdzcrate. In the initial period it sums originalvalue of t_fa_gdzc rows with
     * initflag 1. Otherwise it sums opening value plus debits minus credits from t_fa_balance for
     * the year and month; for example, 800 + 300 − 100 gives 1000. Returns an empty string if no
     * row comes back.
     */
    protected String getGdzcsum(Connection con,String accyear,String accmonth,String init,String accountsetid) throws Exception
    {

        String gdzcsum = "";
        if(init.equals("1")) //取初始化固定资产合计
        {
            SqlSelect select = new SqlSelect("t_fa_gdzc");
            select.addSelectcolumn("sum(nvl(originalvalue,0)) gdzcsum");
            select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
            select.where.addSubcond(new SqlWheresubcond("initflag","=","1",0));

            DBTableModel gdzcdm = SqlExecHelper.doSelect(con,select);
            if(gdzcdm != null && gdzcdm.getRowCount()>0)
                gdzcsum = gdzcdm.getItemValue(0,"gdzcsum");
            return gdzcsum;
        }
        SqlSelect select = new SqlSelect("t_fa_balance");
        select.addSelectcolumn("sum(nvl(beginoldvalue,0)+nvl(oldvaluedebit,0)-nvl(oldvaluecredit,0)) gdzcsum");
        select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
        select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
        select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));

        DBTableModel gdzcdm = SqlExecHelper.doSelect(con,select);
        if(gdzcdm != null && gdzcdm.getRowCount()>0)
            gdzcsum = gdzcdm.getItemValue(0,"gdzcsum");
        return gdzcsum;
    }    //根据sql构建取得期初、调增、调减、原值信息的dbmodel;
    /**
     * Loads one row per card, or per card and department for item 4, with endoldvalue, code, name
     * and zeroed rate columns. The initial period is delegated to getInitOriginalDbmodel; other
     * periods read balances for the year and month.
     */
    protected DBTableModel getOriginalDbmodel(Connection con,String item,String accyear,String accmonth,String init,String accountsetid) throws Exception
    {
        DBTableModel ayadm=null;
        if(init.equals("1")) //初始化期间
        {
            ayadm = getInitOriginalDbmodel(con,item,accountsetid);
        }
        else
        {
            // Closing value is opening value plus debits minus credits, with each missing part
            // counted as 0.
            String endoldcolumn = "nvl(beginoldvalue,0)+nvl(oldvaluedebit,0)-nvl(oldvaluecredit,0)";
            if(item.equals("4"))//按部门
            {
                SqlJoinSelect jselect = new SqlJoinSelect();
                jselect.addTable(new SqlTable("t_fa_balance a"));
                jselect.addTable(new SqlTable("t_fa_card b"));
                //计算，部门比率十部门金额/原卡片金额合计
               jselect.addTable(new SqlTable("(select cardid,deptid,sum(assignscale) assignscale from t_fa_card_dept group by cardid,deptid) c"));
               jselect.addTable(new SqlTable("pub_company d"));
               // Department rows apply the card's assignscale share to that closing value. The
               // joins run from balance to card, to the department split, to pub_company for the
               // department name.
               jselect.addSelectcolumn("(nvl(a.beginoldvalue,0) + nvl(a.oldvaluedebit,0) - nvl(a.oldvaluecredit,0))*c.assignscale/100 endoldvalue");
               jselect.addSelectcolumn("b.gdzccode");
               jselect.addSelectcolumn("b.gdzcname");
               jselect.addSelectcolumn("d.companyname deptname");
               jselect.addSelectcolumn("c.deptid");
               jselect.addSelectcolumn("0 gdzcrate");
               jselect.addSelectcolumn("0 itemrate");
               jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid","=",accountsetid,0));
               jselect.where.addSubcond(new SqlWheresubcond("a.accyear","=",accyear,0));
               jselect.where.addSubcond(new SqlWheresubcond("a.accmonth","=",accmonth,0));
               //通过卡片部门表做连接
               jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.cardid"),new SqlWherecolumn("b.cardid"),true));
               jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.cardid"),new SqlWherecolumn("c.cardid"),true));
               //通过使用部门表连接名称
               jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("c.deptid"),new SqlWherecolumn("d.companyid"),true));
               jselect.ordercolumns.add(new SqlOrdercolumn("c.deptid"));
               jselect.ordercolumns.add(new SqlOrdercolumn("b.gdzccode"));
               ayadm = SqlExecHelper.doSelect(con,jselect);
            }
            else
            {
                // Other items read the t_fa_balance_v view, from which the group column chosen
                // below is also taken.
                SqlSelect select = new SqlSelect("t_fa_balance_v");
                select.addSelectcolumn(endoldcolumn + " endoldvalue");
                select.addSelectcolumn("gdzccode");//卡片编号
                select.addSelectcolumn("gdzcname");//卡片名称

                select.addSelectcolumn("0 gdzcrate");//卡片原值占固定资产合计的比率
                select.addSelectcolumn("0 itemrate");//卡片原值占分类项合计的比率
                if (item.equals("1"))
                {
                   select.addSelectcolumn("classid");
                   select.ordercolumns.add(new SqlOrdercolumn("classid"));
                   select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
                }
                else if (item.equals("2")) //按使用状况
                {
                    select.addSelectcolumn("usestatus");
                    select.ordercolumns.add(new SqlOrdercolumn("usestatus"));
                    select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
                }
                else if(item.equals("3"))//按变更类型
                {
                    select.addSelectcolumn("changetypeid");
                    select.ordercolumns.add(new SqlOrdercolumn("changetypeid"));
                    select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
                }
                else if(item.equals("5"))//使用地点
                {
                    select.addSelectcolumn("placeid");
                    select.ordercolumns.add(new SqlOrdercolumn("placeid"));
                    select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
                }
                else if(item.equals("6"))//按原值范围
                {
                    //等完善了原值范围后再后在这里要做的工作
                }
                select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
                select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
                select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
                ayadm = SqlExecHelper.doSelect(con,select);
            }
        }//else
        return ayadm;
    }


    /**
     * Initial-period rows come from t_fa_gdzc entries with initflag 1, split through
     * t_fa_gdzc_dept for departments. Since there are no period movements here, endoldvalue is
     * simply the original value.
     */
    private DBTableModel getInitOriginalDbmodel(Connection con,String item,String accountsetid) throws Exception
    {
        DBTableModel ayadm=null;
        if(item.equals("4"))//按部门
        {
            SqlJoinSelect jselect = new SqlJoinSelect();
            jselect.addTable(new SqlTable("t_fa_gdzc a"));
            jselect.addTable(new SqlTable("(select gdzcid,deptid,sum(assignscale) assignscale from t_fa_gdzc_dept group by gdzcid,deptid) b"));
            jselect.addTable(new SqlTable("pub_company c"));
            jselect.addSelectcolumn("(nvl(a.originalvalue,0))*b.assignscale/100 endoldvalue");
            jselect.addSelectcolumn("a.gdzccode");
            jselect.addSelectcolumn("a.gdzcname");
            jselect.addSelectcolumn("c.companyname deptname");
            jselect.addSelectcolumn("b.deptid");
            jselect.addSelectcolumn("0 gdzcrate");
            jselect.addSelectcolumn("0 itemrate");
            jselect.where.addSubcond(new SqlWheresubcond("a.initflag","=","1",0));
            jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid","=",accountsetid,0));
            //通过卡片部门表做连接
            jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.gdzcid"),new SqlWherecolumn("b.gdzcid"),true));
            //通过使用部门表连接名称
            jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.deptid"),new SqlWherecolumn("c.companyid"),true));
            jselect.ordercolumns.add(new SqlOrdercolumn("b.deptid"));
            jselect.ordercolumns.add(new SqlOrdercolumn("a.gdzccode"));
            ayadm = SqlExecHelper.doSelect(con,jselect);
        }
        else
        {
            SqlSelect select = new SqlSelect("t_fa_gdzc");
            select.addSelectcolumn("gdzccode");//卡片编号
            select.addSelectcolumn("gdzcname");//卡片名称
            select.addSelectcolumn("originalvalue endoldvalue");
            select.addSelectcolumn("0 gdzcrate");//卡片原值占固定资产合计的比率
            select.addSelectcolumn("0 itemrate");//卡片原值占分类项合计的比率

             if (item.equals("1"))
            {
               select.addSelectcolumn("classid");
               select.ordercolumns.add(new SqlOrdercolumn("classid"));
               select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
            }
            else if (item.equals("2")) //按使用状况
            {
                select.addSelectcolumn("usestatus");
                select.ordercolumns.add(new SqlOrdercolumn("usestatus"));
                select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
            }
            else if(item.equals("3"))//按变更类型
            {
                select.addSelectcolumn("changetypeid");
                select.ordercolumns.add(new SqlOrdercolumn("changetypeid"));
                select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
            }
            else if(item.equals("5"))//使用地点
            {
                select.addSelectcolumn("placeid");
                select.ordercolumns.add(new SqlOrdercolumn("placeid"));
                select.ordercolumns.add(new SqlOrdercolumn("gdzccode"));
            }
            else if(item.equals("6"))//按原值范围
            {
                //等完善了原值范围后再后在这里要做的工作
            }
            select.where.addSubcond(new SqlWheresubcond("initflag","=","1",0));
            select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
            ayadm = SqlExecHelper.doSelect(con,select);

        }
        return ayadm;
    }


    /**
     * Returns a one-row model whose itemsum column totals one group. Initial-period data comes
     * from t_fa_gdzc; otherwise balances come from t_fa_balance_v for the year and month, with
     * department shares applied for item 4. The nvl(itemcolname,0) filter lets the id "0", used
     * for blank ids, match null columns.
     */
    private DBTableModel getItemsumDbmodel(Connection con, String item, String accyear, String accmonth, String itemcolname, String itemid, String init,String accountsetid) throws Exception
    {
        DBTableModel itemdm =null;
        if(init.equals("1"))//初始化期间
        {
            if(item.equals("4"))//按部门
            {
                SqlJoinSelect jselect = new SqlJoinSelect();
                jselect.addTable(new SqlTable("t_fa_gdzc a"));
                //计算，部门比率十部门金额/原卡片金额合计
               jselect.addTable(new SqlTable("(select gdzcid,deptid,sum(assignscale) assignscale from t_fa_gdzc_dept group by gdzcid,deptid) b"));
               jselect.addSelectcolumn("sum(nvl(a.originalvalue,0)*b.assignscale/100) itemsum");
               //通过卡片部门表做连接
               jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.gdzcid"),new SqlWherecolumn("b.gdzcid"),true));
               jselect.where.addSubcond(new SqlWheresubcond("a.initflag","=","1",0));
               jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid","=",accountsetid,0));
               jselect.where.addSubcond(new SqlWheresubcond("nvl("+itemcolname+",0)","=",itemid,0));
               itemdm = SqlExecHelper.doSelect(con,jselect);
            }
            else
            {
                SqlSelect select = new SqlSelect("t_fa_gdzc");
                select.addSelectcolumn("sum(nvl(originalvalue,0)) itemsum");//固定资产分类项合计
                select.where.addSubcond(new SqlWheresubcond("initflag","=","1",0));
                select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
                select.where.addSubcond(new SqlWheresubcond("nvl("+itemcolname+",0)","=",itemid,0));
                itemdm = SqlExecHelper.doSelect(con,select);
            }
            return itemdm;
        }

        if(item.equals("4"))//按部门
        {
            SqlJoinSelect jselect = new SqlJoinSelect();
            jselect.addTable(new SqlTable("t_fa_balance_v a"));
            //计算，部门比率十部门金额/原卡片金额合计
           jselect.addTable(new SqlTable("(select cardid,deptid,sum(assignscale) assignscale from t_fa_card_dept group by cardid,deptid) b"));
           // Department totals use the same closing-value formula and assignscale share as the
           // department rows in getOriginalDbmodel.
           jselect.addSelectcolumn("sum((nvl(a.beginoldvalue,0)+nvl(a.oldvaluedebit,0)-nvl(a.oldvaluecredit,0))*b.assignscale/100) itemsum");
           //通过卡片部门表做连接
           jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.cardid"),new SqlWherecolumn("b.cardid"),true));
           jselect.where.addSubcond(new SqlWheresubcond("a.accountsetid","=",accountsetid,0));
           jselect.where.addSubcond(new SqlWheresubcond("a.accyear","=",accyear,0));
           jselect.where.addSubcond(new SqlWheresubcond("a.accmonth","=",accmonth,0));
           jselect.where.addSubcond(new SqlWheresubcond("nvl("+itemcolname+",0)","=",itemid,0));
           itemdm = SqlExecHelper.doSelect(con,jselect);
        }
        else
        {
            SqlSelect select = new SqlSelect("t_fa_balance_v");
            select.addSelectcolumn("sum(nvl(beginoldvalue,0)+nvl(oldvaluedebit,0)-nvl(oldvaluecredit,0)) itemsum");//固定资产分类项合计
            select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
            select.where.addSubcond(new SqlWheresubcond("accyear","=",accyear,0));
            select.where.addSubcond(new SqlWheresubcond("accmonth","=",accmonth,0));
            select.where.addSubcond(new SqlWheresubcond("nvl("+itemcolname+",0)","=",itemid,0));
            itemdm = SqlExecHelper.doSelect(con,select);
        }
        return itemdm;
    }


    /**row表示要调整的行*/
    private void adjustItemsumrate(boolean isItemrate,String itemratesum,DBTableModel ayadm,int row) throws Exception
    {
        // Adds the gap between 100 and the summed rates to the given row, so the rates total
        // exactly 100. Nothing changes when rates were disabled or already total 100. Example: a
        // sum of 100.01 gives an adjustment of −0.01 on that row.
        if(!isItemrate)
            return;
        if(DecimalHelper.comparaDecimal(itemratesum,"100") == 0)
            return;
        //调整itemratesum
        String adjustvalue = DecimalHelper.sub("100",itemratesum,2);
        String itemrate = ayadm.getItemValue(row,"itemrate");
        itemrate = DecimalHelper.add(itemrate,adjustvalue,2);
        ayadm.setItemValue(row,"itemrate",itemrate);
    }

    /**row表示要调整的行*/
    private void adjustGdzcsumrate(boolean isGdzcrate,String gdzcratesum,DBTableModel ayadm,int row) throws Exception
    {
        // Works like adjustItemsumrate for gdzcrate; it is called once, with the table's last row
        // and the sum over all rows.
        if(!isGdzcrate)
            return;
        if(DecimalHelper.comparaDecimal(gdzcratesum,"100") == 0)
            return;
        //调整gdzcratesum
        String adjustvalue = DecimalHelper.sub("100",gdzcratesum,2);
        String gdzcrate = ayadm.getItemValue(row,"gdzcrate");
        gdzcrate = DecimalHelper.add(gdzcrate,adjustvalue,2);
        ayadm.setItemValue(row,"gdzcrate",gdzcrate);
    }

}
