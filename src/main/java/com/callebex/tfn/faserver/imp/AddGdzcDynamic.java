/*
 * Checks and completes fixed-asset cards after an import. onBeforeCheck picks the period: when the
 * asset module's initial checkout flag is "1" it takes the year and month from
 * GdzcService.getGLMinCheckoutYM; otherwise it marks the import as initial with initflag "1" and
 * an empty period. It returns these under the keys that onAfterCheck reads. onAfterCheck stamps
 * those values on the card, reloads it under a row lock, and validates required fields, amounts,
 * the asset code and the department split. It then writes derived values, updates the class
 * counter and passes the card to GdzcProc.onSynGdzc, and any failed check throws and stops the
 * remaining work for that card.
 */
package com.callebex.tfn.faserver.imp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.gdzc.GdzcProc;
import com.callebex.tfn.faserver.gdzc.GdzcService;
import com.callebex.tfnserver.baseimpexp.dynamicclass.DynamicBaseFaced;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * <p>Title: 导入期初卡片后的检查和同步</p>
 *
 * <p>功能:1 更新期初、还有期间号 </p>
 */
public class AddGdzcDynamic extends DynamicBaseFaced{
    Category logger = Category.getInstance(AddGdzcDynamic.class);

    private static AddGdzcDynamic addgdzcdynamic;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AddGdzcDynamic getInstance(){
        
        if(addgdzcdynamic==null)
            addgdzcdynamic = new AddGdzcDynamic();

        return addgdzcdynamic;
    }

    @Override
    public void onAfterCheck(Connection con, String pkid,TUserinfo userinfo,HashMap<String, String>map) throws Exception{
        
        // These three values come from the map built by onBeforeCheck. initflag is "1" for an
        // initial import, and in that case accyear and accmonth are empty strings.
        String initflag=map.get("initflag");
        String accyear=map.get("accyear");
        String accmonth=map.get("accmonth");
        SqlUpdate update=new SqlUpdate();
        update.table=new SqlTable("t_fa_card");
        update.columnvalue("initflag", initflag,0);
        update.columnvalue("accyear", accyear,0);
        update.columnvalue("accmonth", accmonth,0);
        // An initial import sets usestatus to "0", and any other import sets it to "1".
        if(initflag.equals("1"))
            update.columnvalue("usestatus", "0",0);
        else
            update.columnvalue("usestatus", "1",0);
        update.where("cardid",pkid);
        SqlapiFactory.getDefault().execUpdate(con, update);


        // The card is read back only after the period update has run on the same connection, so
        // the loop below sees the new initflag and period.
        SqlSelect select = new SqlSelect("t_fa_card");
        select.addSelectcolumn("*");
        select.where("cardid", pkid);
        // Selecting FOR UPDATE locks the card row for the rest of the transaction while it is
        // validated and rewritten.
        select.setForupdate(true);
        DBTableModel dm=SqlExecHelper.doSelect(con, select);
        if (dm == null || dm.getRowCount() == 0)
            return;
        GdzcProc proc = new GdzcProc();
        // Every check in this loop throws on failure. Messages give a 1-based row number, so row
        // index 0 is reported as row 1.
        for (int row = 0; row < dm.getRowCount(); row++) {

            //期初导入。不检查启用期间
            String startdate = dm.getItemValue(row, "startdate");
            // The start date is checked against the posting period only for non-initial imports.
            if(!initflag.equals("1"))
                GdzcService.onCheckStartdate(con, startdate, userinfo.getAccountsetid(),accyear,accmonth);

            // cols and colsname are parallel arrays, so index i of one names the field at index i
            // of the other. Adding a column to one array without the other would shift or break
            // the error labels.
            String cols[] = {
                       "classid", "gdzcname",
                       "changetypeid",
                       "depremethodid",
                       "originalvalue", "remainrate", "estimatemonth",
                       "startdate", "gdzcaccountid", "depreaccountid"
            };
            String colsname[] = {
                       "资产类别", "资产名称",
                       "变动方式",
                       "折旧方法",
                       "原值", "净残值率", "预计使用月",
                       "入账日期", "固定资产科目",
                       "累计折旧科目"
            };
            for(int i=0;i<cols.length;i++){
                if (dm.getItemValue(row, cols[i]).equals("")) {
                    throw new Exception("第"+(row+1)+"行"+" 的"+colsname[i]+"为空,导入失败！");
                }
            }
            //以下检查资产的数据
            String cardid=dm.getItemValue(row, "cardid");
            String depremethodid =dm.getItemValue(row, "depremethodid");
            String estimatework = dm.getItemValue(row, "estimatework");
            String alreadywork = dm.getItemValue(row, "alreadywork");
            String originalvalue = dm.getItemValue(row, "originalvalue");
            String remainrate = dm.getItemValue(row, "remainrate");
            String alreadyvalue = dm.getItemValue(row, "alreadyvalue");
            String todec=dm.getItemValue(row, "todec");
            // The original value must be strictly positive. Accumulated depreciation and the
            // impairment value may be empty, but they may not be negative.
            if (DecimalHelper.comparaDecimal(originalvalue, "0")<=0) {
                throw new Exception("第" + (row + 1) +
                                    "行 "+"的原值必须大于0,导入失败！");
            }
            if (!alreadyvalue.equals("")&&DecimalHelper.comparaDecimal(alreadyvalue, "0")<0) {
                throw new Exception("第"+(row + 1) + "行 " +
                                    "的累计折旧不能为负数,导入失败！");
            }
            if (!todec.equals("")&&DecimalHelper.comparaDecimal(todec, "0")<0) {
                throw new Exception("第" + (row + 1) + "行 " +
                                    "的减值准备不能为负数,导入失败！");
            }

            // Unlike the optional fields above, remainrate has no empty-string guard here. It is
            // already required by the cols check, so it cannot be empty at this point.
            if (DecimalHelper.comparaDecimal(remainrate, "0")<0) {
                throw new Exception("第" + (row + 1) +
                          "行 "+"的净残值率不能为负数,导入失败！");
            }
            String estimatemonth = dm.getItemValue(row, "estimatemonth");
            String monthcount = dm.getItemValue(row, "monthcount");
            if (DecimalHelper.comparaDecimal(estimatemonth,"0")<=0) {
                throw new Exception("第" + (row + 1) +
                                    "行 " + "的预计使用月必须大于0,导入失败！");
            }

            // An empty monthcount is allowed. A filled monthcount must be zero or more.
            if (!monthcount.equals("")&&DecimalHelper.comparaDecimal(monthcount,"0")<0) {
                throw new Exception("第" + (row + 1) +
                                    "行 "+"的已计提月不能为负数,导入失败！");
            }


            String localmonthwork = dm.getItemValue(row, "localmonthwork");
            if (!localmonthwork.equals("")&&DecimalHelper.comparaDecimal(localmonthwork, "0")<0) {
                throw new Exception("第" + (row + 1) +
                                    "行 "+"的本月工作量不能为负数,导入失败！");
            }
            if (!alreadywork.equals("")&&DecimalHelper.comparaDecimal(alreadywork, "0")<0) {
                throw new Exception("第" + (row + 1) +
                                    "行 " + "的已使用工作量不能为负数,导入失败！");
            }
            // For example, originalvalue 1000, alreadyvalue 200 and todec 50 give a netvalue of
            // 800.00 and a netmoney of 750.00, each rounded to 2 places.
            String netmoney=DecimalHelper.sub(DecimalHelper.sub(originalvalue, alreadyvalue, 2),todec,2);//净额
            String netvalue=DecimalHelper.sub(originalvalue, alreadyvalue, 2);//净值
                // Residual value is original value times rate/100, rounded once to 2 places.
                // 1000 at 5 gives 50.00, and 1000 at 2.5 gives 25.00.
                String estimatevalue = DecimalHelper.divide(DecimalHelper.multi(originalvalue,remainrate,10),"100",2);
                // For depreciation method "50", completeness is judged by work quantities:
                // estimatework must be present and no less than alreadywork. Every other method
                // compares estimatemonth with monthcount instead.
                if (depremethodid.equals("50")) {
                    if (estimatework.equals(""))
                        throw new Exception(
                                "使用工作量法时，预计使用工作量为空，导入失败！");
                }
                if (depremethodid.equals("50")) {
                    if (DecimalHelper.comparaDecimal(estimatework,alreadywork)<0) {
                        throw new Exception(
                            "预计使用工作量不能小于已使用工作量，导入失败！");
                    }
                }
                else{
                	  if (DecimalHelper.comparaDecimal(estimatemonth ,monthcount)<0) {
                          throw new Exception("预计使用月不能小于已计提月，导入失败！");
                      }
                }


                // The asset code is required, and it must not already exist in t_fa_gdzc for the
                // user's account set.
                String gdzccode=dm.getItemValue(row,"gdzccode");
                if(gdzccode==null||gdzccode.length()==0)
                    throw new Exception("固定资产编码不能为空！");
                select=new SqlSelect("t_fa_gdzc");
                select.addSelectcolumn("*");
                select.where("accountsetid",userinfo.getAccountsetid());
                select.where("gdzccode","=",gdzccode,1);
                DBTableModel dbmodel=SqlExecHelper.doSelect(con,select);
                if(dbmodel!=null&&dbmodel.getRowCount()>0)
                    throw new Exception("固定资产编码重复，导入失败！");


                // The card must have at least one department allocation row in t_fa_card_dept.
                select = new SqlSelect("t_fa_card_dept");
                select.addSelectcolumn("*");
                select.where("cardid",  cardid);
                DBTableModel deptdm=SqlExecHelper.doSelect(con, select);
                if(deptdm==null||deptdm.getRowCount()==0)
                    throw new Exception("部门为空，导入失败！");

                String sum = "";
                String usedept = "";
                StringBuffer deptmemo = new StringBuffer();
                // For each allocation row, this loop resolves the department name in pub_company,
                // adds the depreciation account code when there is one, and accumulates
                // assignscale into sum.
                for (int r = 0; r < deptdm.getRowCount(); r++) {
                    String deptid = deptdm.getItemValue(r, "deptid");
                    if(deptid==null||deptid.length()==0)
                        throw new Exception("部门为空，导入失败！");
                    select = new SqlSelect("pub_company");
                    select.addSelectcolumn("companyname");
                    select.where("companyid", deptid);
                    select.where("accountsetid", userinfo.getAccountsetid());
                    DBTableModel comdm = SqlExecHelper.doSelect(con, select);
                    if(comdm==null||comdm.getRowCount()==0)
                        throw new Exception(deptid+"在部门表中没有找到对应的部门！");


                    String deptname = comdm.getItemValue(0, "companyname");
                    String scale = DecimalHelper.trimZero(deptdm.getItemValue(r,
                            "assignscale")) + "%";
                    String depreaccountid = deptdm.getItemValue(r,"depreaccountid");

                    deptmemo.append(deptname);
                    // An account code is appended only when the row names a depreciation account
                    // and that account has a non-empty code in t_gl_account for this account set.
                    if(depreaccountid!=null&&depreaccountid.length()>0){
                        select=new SqlSelect("t_gl_account");
                        select.addSelectcolumn("accountcode");
                        select.where("accountsetid", userinfo.getAccountsetid());
                        select.where("accountid", depreaccountid);
                        DBTableModel accdm=SqlExecHelper.doSelect(con,select);
                        if(accdm!=null&&accdm.getRowCount()>0){
                            String depreaccountcode=accdm.getItemValue(0,"accountcode");
                            if(depreaccountcode.length()>0)
                                deptmemo.append(","+depreaccountcode);
                        }
                    }
                    // Each department adds a segment of name, optional account code and scale,
                    // followed by ";". For example, "Sales,1602,60%;Admin,40%;".
                    deptmemo.append(","+ scale+";");



                    String assignscale = deptdm.getItemValue(r, "assignscale");
                    sum = DecimalHelper.add(sum, assignscale, 2);
                }

                usedept += deptmemo.toString();
                int len = usedept.length();
                // Drops the trailing ";" after the last segment. For example,
                // "Sales,1602,60%;Admin,40%;" becomes "Sales,1602,60%;Admin,40%".
                if (len > 0)
                    usedept = usedept.substring(0, len - 1);
                // The scales must add up to exactly 100. For example, 60 and 40 pass, while 60 and
                // 30 throw.
                if (DecimalHelper.comparaDecimal(sum,"100")!=0) {
                    throw new Exception("部门分配比例和不为100%，导入失败！");
                }

                // This second update writes the values derived above onto the same card row, and
                // it sets impuncheck to "1".
                update = new SqlUpdate();
                update.table = new SqlTable("t_fa_card");

                update.addColumnvalue(new SqlUpdateColumnvalue("gdzccode",gdzccode, 1));
                update.addColumnvalue(new SqlUpdateColumnvalue("usedept", usedept, 1));//更新使用部门
                update.addColumnvalue(new SqlUpdateColumnvalue("estimatevalue", estimatevalue,0));

                update.addColumnvalue(new SqlUpdateColumnvalue("netvalue", netvalue,0));
                update.addColumnvalue(new SqlUpdateColumnvalue("netmoney", netmoney,0));
                update.addColumnvalue(new SqlUpdateColumnvalue("impuncheck", "1",0));
                String depreflag="0";
                // depreflag becomes "4" when the estimate is used up. For example, estimatemonth
                // 60 with monthcount 60 gives "4", while 61 with monthcount 60 keeps "0". For
                // method "50", the same test is applied to estimatework and alreadywork.
                if ( depremethodid.equals("50")) {
                        if (DecimalHelper.comparaDecimal(estimatework ,alreadywork) <= 0)
                            depreflag = "4";//用完折旧
                }
                else{
                	if(DecimalHelper.comparaDecimal(estimatemonth ,monthcount)<=0)
                		depreflag="4";//用完折旧
                }
                update.addColumnvalue(new SqlUpdateColumnvalue("depreflag", depreflag,0));
                update.where("cardid",cardid);
                SqlapiFactory.getDefault().execUpdate(con,update);

                String classid=dm.getItemValue(row,"classid");
                // The class counter and the sync run only after every check for this card has
                // passed and its updates have executed.
                updateClassCode(con,userinfo,classid);
                //调用同步
                proc.onSynGdzc(con, cardid, userinfo);

        }

    }

    @Override
    public HashMap<String, String> onBeforeCheck(Connection con, DBTableModel datamodel,TUserinfo userinfo) throws Exception{
        
        // Defaults: the empty strings are kept for year and month when the import is initial, and
        // initflag stays empty otherwise.
        String initflag="";
        String accyear="";
        String accmonth="";
        String initcheckout = GdzcService.getFAInitCheckout(con,
                userinfo.getAccountsetid());
        // A checkout flag of "1" means the period comes from the first two entries of
        // getGLMinCheckoutYM, as year then month.
        if (initcheckout.equals("1") ) {
           String[] ym=GdzcService.getGLMinCheckoutYM(con, userinfo.getAccountsetid());
           accyear=ym[0];
           accmonth=ym[1];
        }
        else
          initflag="1";
        HashMap<String, String>map=new HashMap<String, String>();
        map.put("initflag",initflag);
        map.put("accyear",accyear);
        map.put("accmonth",accmonth);
        return map;
    }

    /**
     * Calls columnaddvalue with "1" on currcode for one class row, limited to the user's account
     * set. It runs once for each card that passes validation.
     */
    private void updateClassCode(Connection con,TUserinfo userinfo,String classid) throws Exception{
        SqlUpdate update = new SqlUpdate();
        update.table = new SqlTable("t_fa_class");
        update.columnaddvalue("currcode", "1",1);
        update.where("accountsetid",userinfo.getAccountsetid());
        update.where("classid", classid);
        SqlapiFactory.getDefault().execUpdate(con, update);
    }
}
