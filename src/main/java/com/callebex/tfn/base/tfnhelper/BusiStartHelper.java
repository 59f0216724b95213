/*
 * Works out when the business module starts for an account set. getBusiStartAcc reads the start
 * year and month from the t_sys_param entries BUSI.01 and BUSI.02. getAccdate turns them into the
 * period before the start, as a first-day date string plus year and month. getAccFirstDay reads
 * the same two parameters through SysparamManager and returns the begindate of the matching
 * t_sys_period row, which BusidateToAcc uses as its lower or upper bound.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import org.apache.log4j.Category;

/**
 * 获取业务系统的启用日期
 */

public class BusiStartHelper {
    static Category logger = Category.getInstance(BusiStartHelper.class);

    public BusiStartHelper() {
    }

    /**
     * Each failed lookup is logged and leaves its field as "". The returned info is therefore
     * never null, but it may hold an empty year or month.
     */
    public static TAccyearmonthInfo getBusiStartAcc(String accountsetid) {
        TAccyearmonthInfo info = new TAccyearmonthInfo();
        // 获取业务系统启用年度
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_param");
        rsh.addparam("paramcode", "=", "BUSI.01", RemoteSelectHelper.VARCHAR);
        rsh.addparam("accountsetid", accountsetid);
        DBTableModel dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
            logger.error(e);
        }
        String syear = "";
        if (dm != null && dm.getRowCount() > 0) {
            syear = dm.getItemValue(0, "paramvalue");
        }
        // 获取业务系统启用期间
        rsh = new RemoteSelectHelper("t_sys_param");
        rsh.addparam("paramcode", "=", "BUSI.02", RemoteSelectHelper.VARCHAR);
        dm = null;
        rsh.addparam("accountsetid", accountsetid);
        try {
            dm = rsh.select();
        } catch (Exception e) {
            logger.error(e);
        }
        String smonth = "";
        if (dm != null && dm.getRowCount() > 0) {
            smonth = dm.getItemValue(0, "paramvalue");
        }

        info.setAccyear(syear);
        info.setAccmonth(smonth);
        return info;
    }

    /**
     * 返回业务系统启用日期
     * 数组说明：<br>
     * 第一个值:业务系统启用上期第一天<br>
     * 第二个值:上期会计年度<br>
     * 第三个值:上期会计月份
     * @return String[]
     */
    public static String[] getAccdate() {
        String accdate = "";
        TAccyearmonthInfo info = getBusiStartAcc(TUserinfo
                .getCurrentoperator().getAccountsetid());
        String accyear = info.getAccyear();
        String accmonth = info.getAccmonth();

        // A start year or month equal to zero means no start is configured. The error is shown,
        // and the operator's current year and month come back with an empty date.
        if (DecimalHelper.comparaDecimal(accyear, "0") == 0
                || DecimalHelper.comparaDecimal(accmonth, "0") == 0) {
            ErrorManager.showError("没有指定启用期间");
            return new String[] { "",
                    TUserinfo.getCurrentoperator().getAccyear(),
                    TUserinfo.getCurrentoperator().getAccmonth() };
        }

        // Steps back one period, with January rolling to December of the year before. For a start
        // in year Y, month 1 the result is Y-1 and 12. For month 5 it is Y and 4, which is padded
        // below to 04, so the date reads Y-04-01.
        if (accmonth.equals("1")) {
            accyear = DecimalHelper.sub(accyear, "1", 0);
            accmonth = "12";
        } else {
            accmonth = DecimalHelper
                    .sub(accmonth, "1", 0);
        }
        if (accmonth.length() < 2) {
            accmonth = "0" + accmonth;
        }
        accdate = accyear + "-" + accmonth + "-01";
        return new String[] { accdate, accyear, accmonth };
    }
    
    /**
     * 获取业务模块的启用日期
     * @return
     */
    public static String getAccFirstDay(){
    	//获取业务系统启用期间
    	String paramyear = SysparamManager.getInstance(
                TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam(
                "BUSI.01");
    	String parammonth = SysparamManager.getInstance(
    			TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam(
                "BUSI.02");
    	// An empty year or month parameter means no start period, so null is returned. A failed
    	// period query is ignored and also ends in null through the row check below.
    	if(paramyear.equals("")||parammonth.equals("")){
    		return null;
    	}
    	
        RemoteSelectHelper sh = new RemoteSelectHelper("t_sys_period");
        sh.addparam("accountsetid", "=", TUserinfo.getCurrentoperator()
                .getAccountsetid(), RemoteSelectHelper.NUMBER);
        sh.addparam("accyear", "=", paramyear, RemoteSelectHelper.NUMBER);
        sh.addparam("accmonth", "=", parammonth, RemoteSelectHelper.NUMBER);
        DBTableModel perdm = null;
        try {
            perdm = sh.select(0, 1);
        } catch (Exception e) {
        }

        if (perdm == null || perdm.getRowCount() == 0) {
            return null;
        }
        String firstday = perdm.getItemValue(0, "begindate");
    	return firstday;
    }
}
