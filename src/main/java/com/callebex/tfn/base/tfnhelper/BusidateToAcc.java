/*
 * Maps a business date to the accounting year and month of the t_sys_period row whose begin and
 * end dates enclose it, for the current operator's account set. getAccYearMonth accepts only
 * periods beginning on or after the start day from BusiStartHelper.getAccFirstDay.
 * getInitAccYearMonth accepts only periods beginning before it, and getBusiAccYearMonth ignores
 * the start day. Each returns null when no period matches, and the first two also return null when
 * no start day is configured.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;

import org.apache.log4j.Category;

/**
 * <p>Description: 取得业务日期对应的会计年度、期间</p>
 *
 */
public class BusidateToAcc {
    Category logger;
    public BusidateToAcc() {
        logger = Category.getInstance(this.getClass());
    }
    
    /**
     * Only the first matching row is read. A date inside the start period itself qualifies,
     * because that period's begindate equals firstday.
     */
    public static TAccyearmonthInfo getAccYearMonth(String busidate){
        TAccyearmonthInfo info = new TAccyearmonthInfo();
        
        String firstday = BusiStartHelper.getAccFirstDay();
		if(firstday==null){
			return null;
		}
        //获取业务日期所在的期间（不早于业务启用期间）
        RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_period");
        sh.addparam("accountsetid", "=", TUserinfo.getCurrentoperator()
                .getAccountsetid(), RemoteSelectHelper.NUMBER);
        sh.addparam("begindate","<=",busidate, RemoteSelectHelper.DATE);
        sh.addparam("enddate",">=", busidate, RemoteSelectHelper.DATE);
        sh.addparam("begindate",">=", firstday, RemoteSelectHelper.DATE);
        DBTableModel perdm = null;
        try {
            perdm = sh.select(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String accyear = "";
        String accmonth = "";
        if (perdm != null && perdm.getRowCount() > 0) {
            accyear = perdm.getItemValue(0, "accyear");
            accmonth = perdm.getItemValue(0, "accmonth");
            info.setAccyear(accyear);
            info.setAccmonth(accmonth);
            return info;
        } else {
            return null;
        }
    }
    
    /**
     * The strict "<" bound excludes the start period. A date falling inside that period therefore
     * gives null here, while getAccYearMonth returns its year and month.
     */
    public static TAccyearmonthInfo getInitAccYearMonth(String busidate) {
        TAccyearmonthInfo info = new TAccyearmonthInfo();

		String firstday = BusiStartHelper.getAccFirstDay();
		if (firstday == null) {
			return null;
		}
        //获取业务日期所在的期间（早于业务启用期间）
        RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_period");
        sh.addparam("accountsetid", "=", TUserinfo.getCurrentoperator()
                .getAccountsetid(), RemoteSelectHelper.NUMBER);
        sh.addparam("begindate", "<=", busidate, RemoteSelectHelper.DATE);
        sh.addparam("enddate", ">=", busidate, RemoteSelectHelper.DATE);
        sh.addparam("begindate", "<", firstday, RemoteSelectHelper.DATE);
        DBTableModel perdm = null;
        try {
            // Unlike the other two methods, a query error here is swallowed and ends in null
            // through the row check.
            perdm = sh.select(0, 1);
        } catch (Exception e) {
        }

        String accyear = "";
        String accmonth = "";
        if (perdm != null && perdm.getRowCount() > 0) {
            accyear = perdm.getItemValue(0, "accyear");
            accmonth = perdm.getItemValue(0, "accmonth");
            info.setAccyear(accyear);
            info.setAccmonth(accmonth);
            return info;
        } else {
            return null;
        }

    }
    
    /**
     * Works even when no start period is configured, because getAccFirstDay is not consulted. A
     * query error is printed and gives null.
     */
    public static TAccyearmonthInfo getBusiAccYearMonth(String busidate) {
        TAccyearmonthInfo info = new TAccyearmonthInfo();

        //获取业务日期所在的期间
        RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_period");
        sh.addparam("accountsetid", "=", TUserinfo.getCurrentoperator()
                .getAccountsetid(), RemoteSelectHelper.NUMBER);
        sh.addparam("begindate", "<=", busidate, RemoteSelectHelper.DATE);
        sh.addparam("enddate", ">=", busidate, RemoteSelectHelper.DATE);
        DBTableModel perdm = null;
        try {
            perdm = sh.select(0, 1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String accyear = "";
        String accmonth = "";
        if (perdm != null && perdm.getRowCount() > 0) {
            accyear = perdm.getItemValue(0, "accyear");
            accmonth = perdm.getItemValue(0, "accmonth");
            info.setAccyear(accyear);
            info.setAccmonth(accmonth);
            return info;
        } else {
            return null;
        }

    }
}
