/*
 * Lists long-unreconciled items for one cash or bank account. onProcess reads the account id, a
 * start date and a day count from row 0 of the incoming model. genEnddate turns the date and count
 * into a cutoff, and getLonglessModel then runs twice, first for journal rows and then for
 * statement rows. The response holds "+OK", then the journal model, then the statement model, so
 * the client must read them in that order.
 */
package com.callebex.tfn.cmserver.longreach;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 查询长期未达数据
 */
public class LongQueryDbprocess extends SmartBaseProcessor {
    protected String getSmartCommand() {
        return "CM:查询长期未达数据";
    }

    protected void onProcess(Connection con, TUserinfo userinfo,
                             ClientRequest req, ServerResponse resp) throws Exception {
        DataCommand dc = (DataCommand) req.commandAt(1);
        DBTableModel dm = dc.getDbmodel();
        String begindate = dm.getItemValue(0, "begindate"); //开始日期
        String cashaccid = dm.getItemValue(0, "cashaccid"); //账户id
        String daycount = dm.getItemValue(0, "daycount");   //天数
        // A null, empty or "0" day count leaves the cutoff equal to the start date.
        String enddate = genEnddate(begindate, daycount);  //根据天数生成截止日期

        DBTableModel journaldm = getLonglessModel(con, cashaccid, enddate, "1");//日记账
        DBTableModel statsdm = getLonglessModel(con, cashaccid, enddate, "2");  //对账单

        DataCommand dc1 = new DataCommand();
        DataCommand dc2 = new DataCommand();
        dc1.setDbmodel(journaldm);//日记账表模型
        dc2.setDbmodel(statsdm);//对账单表模型
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc1);
        resp.addCommand(dc2);

    }

    /**
     * 查询未达账数据
     */
    private DBTableModel getLonglessModel(Connection con, String cashaccid, String enddate,
                                          String busitype) throws Exception {

        // onProcess passes only "1" or "2". Each value picks its own view, and journal rows are
        // further limited to journaltype 2.
        SqlSelect select=null;//判断是日记账条件还是对账单条件
        if(busitype.equals("1")){//日记账
            select  = new SqlSelect("t_cm_journal_v");
            select.where("journaltype", "2");
        }else if(busitype.equals("2")){//对账单
            select  = new SqlSelect("t_cm_stats_v");
        }

        select.addSelectcolumn( "*" );
        select.where("cashaccid", cashaccid);//现金银行账户ID
        // nvl makes a null flag count as 0, so rows that were never marked are returned as
        // unreconciled.
        select.where("nvl(verififlag,0)","0");//核对标志：0:未达；1：已达；
        // The cutoff is inclusive, so rows dated on the cutoff itself are returned.
        select.where("busidate", "<=", enddate, 2);//截止日期之前

        select.orderAsc( new String[]{"busidate,orderid"} );
        return SqlExecHelper.doSelect(con, select);

    }

    /**
     * The offset given to Calendar.add is the DecimalHelper.sub result of "0" and the count, and
     * Integer.valueOf throws if that is not an integer. Calendar.add normalizes the date, so an
     * offset across a month or year end lands in the right month. The date text must follow
     * yyyy-MM-dd, or parse throws ParseException.
     */
    private String genEnddate(String enddate, String days) throws Exception {
        if(days != null && !days.equals("0") && !days.equals("")){
            days = DecimalHelper.sub("0", days, 0);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(enddate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, Integer.valueOf(days));
            enddate = format.format(cal.getTime());
            return enddate;
        }
        return enddate;
    }


}
