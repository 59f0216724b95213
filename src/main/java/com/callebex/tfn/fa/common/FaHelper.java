/*
 * Static checks and lookups run before fixed-asset records are changed. They test whether the
 * fixed-asset opening balance is closed and whether a year and month is at or after the
 * fixed-asset start period and is the earliest open ledger period. They also check that an asset
 * row has valid value, start date, department and workload fields, and that a voucher date falls
 * inside the earliest open period. Failing checks return false or -1 and, except the closed-period
 * branch of onCheckGdzc, show a message through ErrorManager.showError. Database reads go through
 * RemoteSelectHelper; a failing select is only logged and then handled like an empty result.
 */
package com.callebex.tfn.fa.common;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.period.PeriodManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import org.apache.log4j.Category;

public class FaHelper {

    /**
     * Receives the exceptions swallowed around each select, so a query failure shows up only here.
     */
    static Category logger =
            Category.getInstance(FaHelper.class);

    public FaHelper() {

    }

    /**
     * 固定资产是否已期初结账
     * @return String 期初结账标识
     */
    public static String getFainitCheckout(String accountsetid){
      // Starts empty, so a failed query or unknown account set yields "" rather than null.
      String facheckout ="";
      RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
      rsh.addparam("accountsetid",accountsetid);
      DBTableModel dm = null;
      try {
        dm = rsh.select();
      }
      catch (Exception e) {
        logger.error(e);
      }
      if(dm != null && dm.getRowCount()> 0)
        facheckout =  dm.getItemValue(0,"facheckout");
      return facheckout;
    }

    /**
     * 校验固定资产启用期间
     */
    public static boolean onCheckFAPeriod(String accountsetid,String accyear ,String accmonth){
        // Going by the error message, FA.01 and FA.02 hold the fixed-asset start year and month.
        // Both periods become year*100+month keys so one compare orders them: year 3 month 12
        // gives 312, year 4 month 1 gives 401, and 312 < 401.
        String faaccyear = SysparamManager.getInstance(accountsetid).getSysParam("FA.01");
        String faaccmonth = SysparamManager.getInstance(accountsetid).getSysParam("FA.02");
        String fa1 = DecimalHelper.add(DecimalHelper.multi(faaccyear,"100",0),faaccmonth,0);
        String fa2 = DecimalHelper.add(DecimalHelper.multi(accyear,"100",0),accmonth,0);
        // A start key greater than the requested key rejects the period; equal keys pass.
        if(DecimalHelper.comparaDecimal(fa1,fa2)>0) {
          ErrorManager.showError("当前期间("+accyear+"-"+accmonth+")小于固定资产启用期间("+faaccyear+"-"+faaccmonth+")，不能操作");
          return false;
        }

       //查找总账尚未结账期间，只能对最小未结账期间操作
       RemoteSelectHelper rsh =new  RemoteSelectHelper("t_sys_period_checkout");
       rsh.addparam("accountsetid",accountsetid);
       // Ascending logicmm puts the earliest open period in row 0, whose year and month feed the
       // next message.
       rsh.addparam("checkout","0");
       rsh.orderAsc("logicmm");
       DBTableModel ddm = null;
       try {
         ddm = rsh.select();
       }
       catch (Exception e) {
         logger.error(e);
       }
       if( ddm == null || ddm.getRowCount() == 0) {
         ErrorManager.showError("没有找到总账期间("+accyear+"-"+accmonth+")"+"请启用总账后，再新增资产！");
         return false;
       }
       String saccyear = ddm.getItemValue(0,"accyear");
       String saccmonth = ddm.getItemValue(0,"accmonth");

       // This query only confirms that the requested period exists and is open; its rows are never
       // read.
       rsh =new  RemoteSelectHelper("t_sys_period_checkout");
       rsh.addparam("accountsetid",accountsetid);
       rsh.addparam("accyear",accyear);
       rsh.addparam("accmonth",accmonth);
       rsh.addparam("checkout","0");
       rsh.orderAsc("logicmm");
       DBTableModel dm = null;
       try {
         dm = rsh.select();
       }
       catch (Exception e) {
         logger.error(e);
       }
       if( dm == null || dm.getRowCount() == 0 ) {
         ErrorManager.showError("没有找到总账期间("+accyear+"-"+accmonth+")，"+
                                "请按"+saccyear+"年"+saccmonth+"月登陆，再新增资产！");
         return false;
       }
       // logicmm comes from the earliest open row, not the requested one, so the check passes only
       // when fa2 equals that value and rejects any later open period.
       String usemm = ddm.getItemValue(0,"logicmm"); //当前可用月
       if ( DecimalHelper.comparaDecimal(fa2,usemm)!=0){
         ErrorManager.showError("当期期间("+accyear+"-"+accmonth+")不是最小未结账结账，不能操作固定资产！");
         return false;
       }
       return true;
    }


    /**
     * 校验原值
     * @param gdzcdm 资产dbmodel
     * @return int 如果返回-1,则校验有错误
     */
    public static int onChechOriginalvalue(DBTableModel gdzcdm){

      // All checks read row 0 only; the first failure shows its message and returns -1, and later
      // checks do not run.
      String originalvalue = gdzcdm.getItemValue(0,"originalvalue");
      if(DecimalHelper.comparaDecimal(originalvalue,"0") <= 0) {
        ErrorManager.showError("原值必须大于0！");
        return -1;
      }

      String estimatevalue = gdzcdm.getItemValue(0,"estimatevalue");

      //校验净值不小于预计残值
      String netvalue = gdzcdm.getItemValue(0,"netvalue");
      // A net value equal to the estimated residual value passes; only a smaller one fails.
      if(DecimalHelper.comparaDecimal(netvalue,estimatevalue)<0) {
        ErrorManager.showError("净值必须大于等于残值");
        return -1;
      }

      //校验预计使用月
      String estimatemonth = gdzcdm.getItemValue(0,"estimatemonth");
      if(DecimalHelper.comparaDecimal(estimatemonth,"0") <=0) {
        ErrorManager.showError("预计使用月必须大于0");
        return -1;
      }
      return 0;
    }


    /**
     * 检验入账日期
     * @param gdzcdm 资产dbmodel
     * @return int 如果返回-1,则校验有错误
     */
    public static int onCheckStartdate(DBTableModel gdzcdm) {
      String startdate = gdzcdm.getItemValue(0,"startdate");

      // The literal "0000-00-00" counts the same as a blank date.
      if(startdate == null || startdate.length() == 0 || startdate.equals("0000-00-00")){
        ErrorManager.showError("入账日期不能为空！");
        return -1;
      }
      return 0;
    }


    /**
     * 检验部门信息
     * @param dm DBTableModel 固定资产部门信息
     * @return int
     */
    public static int onCheckDept(DBTableModel dm){
      // A null model and an empty model both count as no department.
      if(dm == null || dm.getRowCount() == 0) {
        ErrorManager.showError("使用部门必填");
        return -1;
      }
      return 0;
    }


    /**
     * 校验工作量信息
     * @param isWorkDepre boolean 工作量折旧标识
     * @param dm DBTableModel 固定资产dbmodel
     * @return int
     */
    public static int onCheckWork(boolean isWorkDepre,DBTableModel dm){
      // With isWorkDepre false nothing is read and 0 is returned.
      if(isWorkDepre){
        String usestatus = dm.getItemValue(0,"usestatus");
        // usestatus "1" requires estimatework and workunit; any other value also requires
        // alreadywork. Only null or empty fails, so "0" passes.
        if(usestatus.equals("1")) {
          String[] cols = {"estimatework","workunit"};
          for(int i = 0; i < cols.length; i++){
            String value = dm.getItemValue(0,cols[i]);
            if(value == null || value.length() == 0){
              ErrorManager.showError("工作量法进行折旧，预计工作量、工作量单位不能为空！");
              return -1;
            }
          }
        }
        else{
          String[] cols = {"estimatework","alreadywork","workunit"};
          for(int i = 0; i < cols.length; i++){
            String value = dm.getItemValue(0,cols[i]);
            if(value == null || value.length() == 0){
              ErrorManager.showError("工作量法进行折旧，工作量单位、预计工作量、已使用工作量不能为空！");
              return -1;
            }
          }
        }
      }
      return 0;
    }


    /**
     * 校验固定资产是否可以操作
     * @param gdzcdm 资产dbmodel
     * @param row 资产信息所在行
     * @return int 0表示正确，-1表示有问题
     */
    public static int onCheckGdzc(DBTableModel gdzcdm,int row){
      // Among the models built in FADbmodelHelper, only the change model has all of voucherflag,
      // accyear and accmonth.
      String voucherflag = gdzcdm.getItemValue(row,"voucherflag");
      if(voucherflag.equals("1")){
        ErrorManager.showError("固定资产已经生成凭证，不能操作！");
        return -1;
      }

      String accyear = gdzcdm.getItemValue(row,"accyear");
      String accmonth = gdzcdm.getItemValue(row,"accmonth");

      // With a period set, a closed period returns -1 and no message is shown here; otherwise the
      // account set's facheckout flag decides.
      if(accyear.length() != 0 && accmonth.length() != 0){
        if(PeriodManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(),accyear,accmonth)){
          return -1;
        }
      }
      else{
        //校验是否期初结账
        String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
        if(accountsetid == null  || accountsetid.length() == 0)
          accountsetid = "0";
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
        rsh.addparam("accountsetid",accountsetid);
        DBTableModel dm = null;
        try {
          dm = rsh.select();
        } catch (Exception e) {
          logger.error(e);
        }
        // No account set row means nothing blocks the operation.
        if(dm == null || dm.getRowCount() == 0){
          return 0;
        }
        String facheckout = dm.getItemValue(0,"facheckout");
        if(facheckout.equals("1")) {
          ErrorManager.showError("固定资产期初已经结账，不能操作！");
          return -1;
        }
      }
      return 0;
    }


    /**
     * 获取最小未结账月度
     * @param accountsetid String：帐套ID
     * @return TAccyearmonthInfo 如果没有找到，则返回null
     */
    public static TAccyearmonthInfo getMinUncheckoutYM(String accountsetid){
      RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period_checkout");
      rsh.addparam("accountsetid", accountsetid);
      // Filtering on nvl(checkout,0) also counts rows with a null checkout as open, and ascending
      // logicmm makes row 0 the earliest of them.
      rsh.addparam("nvl(checkout,0)", "0");
      rsh.orderAsc("logicmm");
      DBTableModel dm = null;
      try {
        dm = rsh.select();
      }
      catch(Exception e) {
        logger.error(e);
      }
      // null covers both no open period and a failed select.
      if (dm == null || dm.getRowCount() == 0)
        return null;

      String accyear = dm.getItemValue(0, "accyear");
      String accmonth = dm.getItemValue(0, "accmonth");
      TAccyearmonthInfo info = new TAccyearmonthInfo();
      info.setAccyear(accyear);
      info.setAccmonth(accmonth);
      return info;
    }


    /**
     * 校验凭证日期
     * @param voucherdate String：凭证日期
     * @param accountsetid String：帐套ID
     * @return int 如果返回-1，则校验错误
     */
    public static int onCheckVoucherdate(String voucherdate,
                                         String accountsetid) {
      // The voucher date is checked only against the earliest open period.
      TAccyearmonthInfo yminfo = getMinUncheckoutYM(accountsetid);
      if (yminfo == null) {
        ErrorManager.showError("没有找到最小未结账期间");
        return -1;
      }
      String accyear = yminfo.getAccyear();
      String accmonth = yminfo.getAccmonth();

      RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");
      rsh.addparam("accountsetid", accountsetid);
      rsh.addparam("accyear", accyear);
      rsh.addparam("accmonth", accmonth);
      // Both bounds are inclusive, so a voucher dated on the period's first or last day passes.
      rsh.addparam("begindate", "<=", voucherdate, RemoteSelectHelper.DATE);
      rsh.addparam("enddate", ">=", voucherdate, RemoteSelectHelper.DATE);
      DBTableModel dm = null;
      try {
        dm = rsh.select();
      }
      catch(Exception e) {
        logger.error(e);
      }
      if (dm == null || dm.getRowCount() == 0) {
        ErrorManager.showError("凭证日期：" + voucherdate + "不在期间：" + accyear +
                               "-" + accmonth + "范围内");
        return -1;
      }
      return 0;
    }

}
