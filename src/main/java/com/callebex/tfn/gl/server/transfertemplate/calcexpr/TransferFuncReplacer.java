/*
 * Rewrites a transfer formula into two plain expressions. Each QS(...) call is replaced with
 * ledger figures and each BL(...) call with a stored constant, and the results are written to the
 * ContextObject's expr1 and expr2. onReplaceFunc scans the text and hands each call token to
 * getQSValue or getBLValue. getQSValue reads the entry row, account cache and user period from the
 * ContextObject, queries TAccountLoanService and returns a pair whose first value goes into expr1
 * and second into expr2. The extension type table that getQSValue loads is kept in an instance
 * field across calls.
 */
package com.callebex.tfn.gl.server.transfertemplate.calcexpr;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanService;
import com.callebex.tfn.gl.server.transfertemplate.service.TransferFuncService;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.HashMap;

public class TransferFuncReplacer {
    /**
     * Any one of these four characters, wherever it appears, starts token scanning; the token is
     * then classified by its QS or BL prefix.
     */
    private static final String CALL_CHARS="QSBL";
    /**
     * Example: for QS(5101,a,部门:01:09,期末余额:x)+BL(r)*2, if the QS call yields 100 and 90 and
     * constant r is 3, expr1 becomes 100+3*2 and expr2 becomes 90+3*2.
     */
    public void onReplaceFunc(Connection con,ContextObject obj,String expr) throws Exception{
        // Both strings are built in step: copied characters and BL values go into each, while a QS
        // result is split between them.
        String newexpr1="";
        String newexpr2="";
        TUserinfo userinfo=obj.getUserinfo();
        int si=0;
        while(si<expr.length()){
            char c=expr.charAt(si);
            if(CALL_CHARS.contains(Character.toString(c))){
                String token="";
                boolean isbreak=false;
                // The token runs from the call letter up to and including the first ')', or to the
                // end of the text when none follows, so a call's arguments cannot themselves
                // contain ')'.
                for(int i=si;i<expr.length()&&!isbreak;i++){
                    if(expr.charAt(i)==')'){
                        isbreak=true;
                    }
                    token=token+Character.toString(expr.charAt(i));
                }
                if(token.startsWith("QS")){
                    String[] values=getQSValue(con,token,obj);
                    // getQSValue returns null for a wrong number of arguments, an unknown account
                    // code, an unrecognised value type or an empty result, and the call then
                    // counts as 0 in both expressions.
                    if(values==null){
                        newexpr1=newexpr1+"0";
                        newexpr2=newexpr2+"0";
                    }else{
                        newexpr1=newexpr1+values[0];
                        newexpr2=newexpr2+values[1];
                    }
                }else if(token.startsWith("BL")){
                    // BL constants are looked up in the user's account set, so the ContextObject
                    // must carry a userinfo.
                    String value=getBLValue(con,token,userinfo.getAccountsetid());
                    newexpr1=newexpr1+value;
                    newexpr2=newexpr2+value;
                }
                // Advancing by the full token length, ')' included, resumes scanning right after
                // the call; a token with neither prefix is passed over this way without adding any
                // text.
                si=si+token.length();
            }else{
                newexpr1=newexpr1+c;
                newexpr2=newexpr2+c;
                si++;
            }
        }
        obj.setExpr1(newexpr1);
        obj.setExpr2(newexpr2);
    }
    
    /**
     * Expects QS( followed by four comma-separated parts and a closing ')': an account code, a
     * second part not read here, a '|'-separated list of auxiliary ranges, and a value type of the
     * form kind:measure. Example: QS(5101,a,部门:01:09,期末余额:x) gives infos [5101, a, 部门:01:09,
     * 期末余额:x].
     */
    private String[] getQSValue(Connection con,String token,ContextObject obj) throws Exception{
        String s=token.substring(3,token.length()-1);
        String[] infos=s.split(",");
        // A call with other than four parts, such as QS(5101,期末余额), yields null and so becomes 0
        // in the expression.
        if(infos==null||infos.length!=4){
            return null;
        }
        DBTableModel dbmodel=obj.getDbmodel();
        int row=obj.getRow();
        TUserinfo userinfo=obj.getUserinfo();
        HashMap<String,TAccountInfo> accmap=obj.getAccmap();
        boolean qtyflag=obj.isQtyflag();
        String accountid="";
        String accountcode="";
        // The entry row supplies the entry mode, the fmid passed to every query, and notpost,
        // whose value 1 sets the isunrec argument of every query.
        String mode=dbmodel.getItemValue(row, "entrymode");
        String fmid=dbmodel.getItemValue(row, "fmid");
        boolean isunrec=dbmodel.getItemValue(row, "notpost").equals("1");
        String accountsetid=userinfo.getAccountsetid();
        String accyear=userinfo.getAccyear();
        String accmonth=userinfo.getAccmonth();
        TAccountInfo accinfo=null;
        DBTableModel resultdm=null;
        // The value type must contain a colon. Its first part picks the query and the result
        // columns, and its second part switches to quantity columns when it equals 数量.
        String[] valuetypes=infos[3].split(":");
        String valuetype1=valuetypes[0];
        String valuetype2=valuetypes[1];
        // For entry modes 130 and 230, the account and every dimension id come from the entry row
        // and the formula's account code is not used. Each id is read only when the account
        // carries that dimension's flag; otherwise it stays null.
        if(mode.equals("130")||mode.equals("230")){
            String deptid=null;
            String companyid=null;
            String employeeid=null;
            String goodsid=null;
            String projectid=null;
            String ext1id=null;
            String ext2id=null;
            String ext3id=null;
            String ext4id=null;
            String ext5id=null;
            String ext6id=null;
            accountid=dbmodel.getItemValue(row, "accountid");
            // accmap is checked first, and only accounts missing from it are fetched through
            // TAccountService.
            if(accmap.containsKey(accountid)){
                accinfo=accmap.get(accountid);
            }else{
                accinfo=TAccountService.getAccountinfo(con,accountid);
            }
            accountcode=accinfo.getAccountcode();
            if(accinfo.isDeptflag()){
                deptid=dbmodel.getItemValue(row,"deptid");
            }
            if(accinfo.isCompanyflag()){
                companyid=dbmodel.getItemValue(row,"companyid");
            }
            if(accinfo.isEmployeeflag()){
                employeeid=dbmodel.getItemValue(row,"employeeid");
            }
            if(accinfo.isGoodsflag()){
                goodsid=dbmodel.getItemValue(row,"goodsid");
            }
            if(accinfo.isProjectflag()){
                projectid=dbmodel.getItemValue(row,"projectid");
            }
            if(accinfo.isExt1flag()){
                ext1id=dbmodel.getItemValue(row,"ext1id");
            }
            if(accinfo.isExt2flag()){
                ext2id=dbmodel.getItemValue(row,"ext2id");
            }
            if(accinfo.isExt3flag()){
                ext3id=dbmodel.getItemValue(row,"ext3id");
            }
            if(accinfo.isExt4flag()){
                ext4id=dbmodel.getItemValue(row,"ext4id");
            }
            if(accinfo.isExt5flag()){
                ext5id=dbmodel.getItemValue(row,"ext5id");
            }
            if(accinfo.isExt6flag()){
                ext6id=dbmodel.getItemValue(row,"ext6id");
            }
            // A value type matching none of the four labels leaves resultdm null, so the method
            // returns null.
            if(valuetype1.equals("期初余额")){
                resultdm=TAccountLoanService.getBeginBalance(con,accyear,accmonth,accountid,accountcode,fmid,deptid,companyid,employeeid,goodsid,projectid,ext1id,ext2id,ext3id,ext4id,ext5id,ext6id,accinfo.isQtyflag(),accinfo.isLeaf(),isunrec,accountsetid,null);
            }else if(valuetype1.equals("期末余额")){
                resultdm=TAccountLoanService.getEndDbmodel(con,accyear,accmonth,accountid,accountcode,fmid,deptid,companyid,employeeid,goodsid,projectid,ext1id,ext2id,ext3id,ext4id,ext5id,ext6id,accinfo.isQtyflag(),accinfo.isLeaf(),isunrec,accountsetid,null);
            }else if(valuetype1.equals("借方发生")){
                resultdm=TAccountLoanService.getDebitDbmodel(con,accyear,accmonth,accountid,accountcode,fmid,deptid,companyid,employeeid,goodsid,projectid,ext1id,ext2id,ext3id,ext4id,ext5id,ext6id,accinfo.isQtyflag(),accinfo.isLeaf(),isunrec,accountsetid,null);
            }else if(valuetype1.equals("贷方发生")){
                resultdm=TAccountLoanService.getCreditDbmodel(con,accyear,accmonth,accountid,accountcode,fmid,deptid,companyid,employeeid,goodsid,projectid,ext1id,ext2id,ext3id,ext4id,ext5id,ext6id,accinfo.isQtyflag(),accinfo.isLeaf(),isunrec,accountsetid,null);
            }
        }else{
            // Otherwise the account is named by its code in the formula and resolved within the
            // account set, and an unknown code yields null.
            accountcode=infos[0];
            DBTableModel dm=TransferFuncService.getFuncAccountDbmodel(con,accountcode,accountsetid);
            if(dm==null||dm.getRowCount()==0){
                return null;
            }
            accountid=dm.getItemValue(0,"accountid");
            if(accmap.containsKey(accountid)){
                accinfo=accmap.get(accountid);
            }else{
                accinfo=TAccountService.getAccountinfo(con,accountid);
            }
            String deptflag="0";
            String companyflag="0";
            String employeeflag="0";
            String goodsflag="0";
            String projectflag="0";
            String ext1flag="0";
            String ext2flag="0";
            String ext3flag="0";
            String ext4flag="0";
            String ext5flag="0";
            String ext6flag="0";
            String typename1="";
            String typename2="";
            String typename3="";
            String typename4="";
            String typename5="";
            String typename6="";
            // The six extension names come from the first row of exttypedm, which is held on this
            // instance and reloaded whenever isGetExttyp is false. With no row, all names stay
            // empty and no item can match them.
            if(!isGetExttyp){
                exttypedm=TransferFuncService.getExtTypeDbmodel(con, accountsetid);
            }
            if(exttypedm!=null&&exttypedm.getRowCount()>0){
                typename1=exttypedm.getItemValue(0,"typename1");
                typename2=exttypedm.getItemValue(0,"typename2");
                typename3=exttypedm.getItemValue(0,"typename3");
                typename4=exttypedm.getItemValue(0,"typename4");
                typename5=exttypedm.getItemValue(0,"typename5");
                typename6=exttypedm.getItemValue(0,"typename6");
            }
            ParamCommand auxparam=new ParamCommand();
            // Each item has the form label:start:end; for example, 部门:01:09 sets deptflag to 1 and
            // adds sdeptcode 01 and edeptcode 09. The fixed labels are tested before the extension
            // names and all tests are prefix matches, so the first label an item starts with wins.
            String[] items=infos[2].split("\\|");
            String[] codes=null;
            for(int i=0;i<items.length;i++){
                if(items[i].startsWith("部门")){
                    // A range is used only when the account carries the matching dimension;
                    // otherwise the item is ignored and its flag stays 0. An item with fewer than
                    // three parts still sets the flag but adds no range.
                    if(accinfo.isDeptflag()){
                        deptflag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("sdeptcode",codes[1]);
                            auxparam.addParam("edeptcode",codes[2]);
                        }
                    }
                }else if(items[i].startsWith("往来单位")){
                    if(accinfo.isCompanyflag()){
                        companyflag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("scompanycode",codes[1]);
                            auxparam.addParam("ecompanycode",codes[2]);
                        }
                    }        
                }else if(items[i].startsWith("人员")){
                    if(accinfo.isEmployeeflag()){
                        employeeflag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("semployeecode",codes[1]);
                            auxparam.addParam("eemployeecode",codes[2]);
                        }
                    }
                }else if(items[i].startsWith("货品")){
                    if(accinfo.isGoodsflag()){
                        goodsflag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("sgoodscode",codes[1]);
                            auxparam.addParam("egoodscode",codes[2]);
                        }
                    }
                }else if(items[i].startsWith("项目")){
                    if(accinfo.isProjectflag()){
                        projectflag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("sprojectcode",codes[1]);
                            auxparam.addParam("eprojectcode",codes[2]);
                        }
                    }
                }else if(typename1!=null&&typename1.length()>0&&items[i].startsWith(typename1)){
                    if(accinfo.isExt1flag()){
                        ext1flag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("sextcode1",codes[1]);
                            auxparam.addParam("eextcode1",codes[2]);
                        }
                    }
                }else if(typename2!=null&&typename2.length()>0&&items[i].startsWith(typename2)){
                    if(accinfo.isExt2flag()){
                        ext2flag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("sextcode2",codes[1]);
                            auxparam.addParam("eextcode2",codes[2]);
                        }
                    }
                }else if(typename3!=null&&typename3.length()>0&&items[i].startsWith(typename3)){
                    if(accinfo.isExt3flag()){
                        ext3flag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("sextcode3",codes[1]);
                            auxparam.addParam("eextcode3",codes[2]);
                        }
                    }
                }else if(typename4!=null&&typename4.length()>0&&items[i].startsWith(typename4)){
                    if(accinfo.isExt4flag()){
                        ext4flag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("sextcode4",codes[1]);
                            auxparam.addParam("eextcode4",codes[2]);
                        }
                    }
                }else if(typename5!=null&&typename5.length()>0&&items[i].startsWith(typename5)){
                    if(accinfo.isExt5flag()){
                        ext5flag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("sextcode5",codes[1]);
                            auxparam.addParam("eextcode5",codes[2]);
                        }
                    }
                }else if(typename6!=null&&typename6.length()>0&&items[i].startsWith(typename6)){
                    if(accinfo.isExt6flag()){
                        ext6flag="1";
                        codes=items[i].split(":");
                        if(codes.length>=3){
                            auxparam.addParam("sextcode6",codes[1]);
                            auxparam.addParam("eextcode6",codes[2]);
                        }
                    }
                }
            }
            // All eleven flags are always sent, 0 for any dimension not requested, alongside
            // whatever start and end codes were collected.
            auxparam.addParam("deptflag",deptflag);
            auxparam.addParam("companyflag",companyflag);
            auxparam.addParam("employeeflag",employeeflag);
            auxparam.addParam("goodsflag",goodsflag);
            auxparam.addParam("projectflag",projectflag);
            auxparam.addParam("ext1flag",ext1flag);
            auxparam.addParam("ext2flag",ext2flag);
            auxparam.addParam("ext3flag",ext3flag);
            auxparam.addParam("ext4flag",ext4flag);
            auxparam.addParam("ext5flag",ext5flag);
            auxparam.addParam("ext6flag",ext6flag);
            // In this branch dimensions are filtered only through auxparam, so every individual
            // dimension id argument is null.
            if(valuetype1.equals("期初余额")){
                resultdm=TAccountLoanService.getBeginBalance(con,accyear,accmonth,accountid,accountcode,fmid,null,null,null,null,null,null,null,null,null,null,null,accinfo.isQtyflag(),accinfo.isLeaf(),isunrec,accountsetid,auxparam);
            }else if(valuetype1.equals("期末余额")){
                resultdm=TAccountLoanService.getEndDbmodel(con,accyear,accmonth,accountid,accountcode,fmid,null,null,null,null,null,null,null,null,null,null,null,accinfo.isQtyflag(),accinfo.isLeaf(),isunrec,accountsetid,auxparam);
            }else if(valuetype1.equals("借方发生")){
                resultdm=TAccountLoanService.getDebitDbmodel(con,accyear,accmonth,accountid,accountcode,fmid,null,null,null,null,null,null,null,null,null,null,null,accinfo.isQtyflag(),accinfo.isLeaf(),isunrec,accountsetid,auxparam);
            }else if(valuetype1.equals("贷方发生")){
                resultdm=TAccountLoanService.getCreditDbmodel(con,accyear,accmonth,accountid,accountcode,fmid,null,null,null,null,null,null,null,null,null,null,null,accinfo.isQtyflag(),accinfo.isLeaf(),isunrec,accountsetid,auxparam);
            }
        }
        
        // An empty result counts as no figure, and the caller then substitutes 0.
        if(resultdm==null||resultdm.getRowCount()==0){
            return null;
        }
        // Example: 期末余额:x reads endbalance as the first value and fmendbalance as the second,
        // while 期末余额:数量 reads endqty for both.
        String colname1="";
        String colname2="";
        if(valuetype1.equals("期初余额")){
            colname1="beginbalance";
            colname2="fmbeginbalance";
            if(valuetype2.equals("数量")){
                colname1="beginqty";
                colname2="beginqty";
            }
        }else if(valuetype1.equals("期末余额")){
            colname1="endbalance";
            colname2="fmendbalance";
            if(valuetype2.equals("数量")){
                colname1="endqty";
                colname2="endqty";
            }
        }else if(valuetype1.equals("借方发生")){
            colname1="debit";
            colname2="fmdebit";
            if(valuetype2.equals("数量")){
                colname1="debitqty";
                colname2="debitqty";
            }
        }else if(valuetype1.equals("贷方发生")){
            colname1="credit";
            colname2="fmcredit";
            if(valuetype2.equals("数量")){
                colname1="creditqty";
                colname2="creditqty";
            }
        }
        String value1=resultdm.getItemValue(0,colname1);
        String value2=resultdm.getItemValue(0,colname2);
        
        // The unit comes from the same first result row as the values.
        if(qtyflag){
            obj.setUomid(resultdm.getItemValue(0,"uomid"));
        }

        return new String[]{value1,value2};
    }
    /**
     * Looks up the constant named inside BL(...) in t_gl_transfer_const for the given account set
     * and returns the constvalue of the first matching row. An empty name or no matching row gives
     * 0. Example: BL(rate) queries constname rate.
     */
    private String getBLValue(Connection con,String token,String accountsetid) throws Exception{
        String s=token.substring(3,token.length()-1);
        if(s==null||s.length()==0){
            return "0";
        }
        SqlSelect select=new SqlSelect("t_gl_transfer_const");
        select.addSelectcolumn("constvalue");
        select.where("accountsetid", accountsetid);
        select.where.addSubcond(new SqlWheresubcond("constname","=",s,1));
        DBTableModel dm=SqlExecHelper.doSelect(con, select);
        if(dm!=null&&dm.getRowCount()!=0){
            return dm.getItemValue(0,"constvalue");
        }
        return "0";
    }
    /**
     * Holds the extension type row read by getQSValue and is shared by later calls on the same
     * instance.
     */
    DBTableModel exttypedm=null;
    /**
     * getQSValue reloads exttypedm from the database whenever this is false.
     */
    boolean isGetExttyp=false;
}
