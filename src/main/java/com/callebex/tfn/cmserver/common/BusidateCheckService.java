/*
 * Validates business dates against the period table t_sys_period and maps a date to its accounting
 * year and month. onCheckBusidate looks up each row's busidate through getPeriodLogic, caching the
 * result per date, and rejects dates that no period covers or whose logicmm falls below a
 * threshold built from two system parameters. getPeriod does the same date-range lookup but
 * returns accyear and accmonth and throws when nothing matches.
 */
package com.callebex.tfn.cmserver.common;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;
import java.util.HashMap;

public class BusidateCheckService {
    public BusidateCheckService() {
    }
    /**
     * 检查业务日期是否在出纳期间内，不能小于出纳期间。
     * @param con Connection
     * @param dbmodel DBTableModel
     * @param init String
     * @param accountsetid String
     * @return int
     * @throws Exception
     */
    public static int onCheckBusidate(Connection con,DBTableModel dbmodel,String init,String accountsetid)
            throws Exception {

        // With init "1" every check is skipped; in all other cases the method also returns 0 or
        // throws, so callers see a failure only as an exception.
        if(init.equals("1"))
            //期初数据不受约束
            return 0;

        HashMap<String,String> map = new HashMap<String,String>();
        String logic,busidate;
        int row;
        //获取出纳启用期间
        String cmyear =SysparamHelper.getParamValue(con,"CM.01",accountsetid) ;
        String cmmonth =SysparamHelper.getParamValue(con,"CM.02",accountsetid);
        // The threshold is the first parameter times 100 plus the second, without decimals; for
        // example 12 and 4 give 1204, which is compared numerically with each row's logicmm.
        String logicmm = DecimalHelper.add(DecimalHelper.multi(cmyear, "100",0), cmmonth,0);

        for(row=0;row<dbmodel.getRowCount();row++){
            busidate = dbmodel.getItemValue(row,"busidate");
            logic = map.get(busidate);
            // Results are cached per date, including the empty result, so each distinct busidate
            // costs one query.
            if(logic==null){
                logic=getPeriodLogic(con,busidate,accountsetid);
                map.put(busidate,logic);
            }
            // An empty logicmm means no period of the account set contains the date.
            if(logic.length()==0){
                throw new Exception("\u4e1a\u52a1\u65e5\u671f:"+busidate+" \u4e0d\u5728\u671f\u95f4\u8303\u56f4\u5185\uff01");
            }
            if(DecimalHelper.comparaDecimal(logic,logicmm)<0){
                throw new Exception("\u4e1a\u52a1\u65e5\u671f\uff1a"+ busidate + " \u5c0f\u4e8e\u51fa\u7eb3\u542f\u7528\u671f\u95f4\uff0c\u4e0d\u80fd\u4fdd\u5b58\uff01");
            }
        }
        return 0;
    }

    private static String getPeriodLogic(Connection con,String busidate,String accountsetid) throws Exception {
    	SqlSelect select = new SqlSelect("t_sys_period");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        // A period matches when begindate <= busidate <= enddate, inclusive at both ends; if
        // periods overlap, the first row returned is used.
        select.where("begindate", "<=",busidate,2);
        select.where("enddate", ">=" , busidate,2);
        DBTableModel dm =SqlExecHelper.doSelect(con,select);
        if (dm == null || dm.getRowCount() ==0)
            return "";
        return dm.getItemValue(0,"logicmm");
    }
    /**
     * 根据业务日期获取会计年度和期间
     * @param con Connection
     * @param busidate String 日期
     * @param accountsetid String 帐套
     * @return String[] 会计年、期间
     * @throws Exception
     */
    public static String[] getPeriod(Connection con,String busidate,String accountsetid) throws Exception {
    	SqlSelect select = new SqlSelect("t_sys_period");
        select.addSelectcolumn("*");
        select.where("accountsetid", accountsetid);
        select.where("begindate", "<=",busidate,2);
        select.where("enddate", ">=" , busidate,2);
        DBTableModel dm =SqlExecHelper.doSelect(con,select);
        if (dm == null || dm.getRowCount() ==0)
            throw new Exception("\u6ca1\u6709\u627e\u5230\u4e1a\u52a1\u65e5\u671f\u6240\u5728\u7684\u671f\u95f4");
        String accyear = dm.getItemValue(0,"accyear");
        String accmonth = dm.getItemValue(0, "accmonth");
        return new String[] {accyear,accmonth};
    }
}
