/*
 * Validates each imported note row after the import check and, once a row passes, marks it as
 * checked by setting impcheck to 1. onAfterCheck loads the rows whose noteid equals the given key
 * and rejects a ticket number already held by another note in the same account set. It then
 * applies date and required-field rules chosen by usestatus. Any failed rule throws an Exception
 * with a user-facing message, which stops processing before that row's impcheck update. Dates are
 * compared by turning their first ten characters into eight-digit numbers and comparing those as
 * decimals.
 */
package com.callebex.tfn.cmserver.imp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.baseimpexp.dynamicclass.DynamicBaseFaced;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

public class NoteManageDynamic extends DynamicBaseFaced {
    Category logger = Category.getInstance(NoteManageDynamic.class);
    /**
     * Lazily created shared instance returned by getInstance; onAfterCheck keeps no per-call state
     * in fields, working only on its arguments.
     */
    private static NoteManageDynamic notemanagedynamic = null;
    public static NoteManageDynamic getInstance(){
        if(notemanagedynamic == null ){
            notemanagedynamic = new NoteManageDynamic();
        }
        return  notemanagedynamic;
    }
    
	public void onAfterCheck(Connection con, String pkid, TUserinfo userinfo, HashMap<String, String> pair) throws Exception {
		SqlSelect select = new SqlSelect("t_cm_note");
        select.addSelectcolumn("*");
        select.where("noteid", pkid);
        DBTableModel dm = SqlExecHelper.doSelect(con,select);
        // No matching note means there is nothing to validate or flag, so the hook returns quietly
        // instead of failing the import.
        if (null == dm || dm.getRowCount() == 0) {
        	return ;
        }
        // The login date is reduced to digits so it can be compared numerically: a YYYY-MM-DD
        // prefix becomes YYYYMMDD, and a later day always yields a larger number; getOperatedate
        // must return at least ten characters or substring throws.
        String currentdate = userinfo.getOperatedate().substring(0,10).replace("-","");
        for(int i=0; i<dm.getRowCount(); i++){
            String ticketnum = "";
            String noteid = "";
            String usestatus = "";
            ticketnum = dm.getItemValue(i,"ticketnum");
            noteid = dm.getItemValue(i,"noteid");
            usestatus = dm.getItemValue(i,"usestatus");
            select = new SqlSelect("t_cm_note");
            select.addSelectcolumn("*");
            // The duplicate check excludes the current noteid, so re-validating the same note does
            // not collide with itself; only another note in the same account set with this ticket
            // number is rejected.
            select.where("ticketnum","=", ticketnum,1);
            select.where("accountsetid",userinfo.getAccountsetid());
            select.where("noteid","<>",noteid,0);
            DBTableModel dmx = SqlExecHelper.doSelect(con,select);
            if (null != dmx && dmx.getRowCount() > 0){
                throw new Exception("票据号" + ticketnum + "已经存在，导入失败！");
            }
            
            String purchasedate = dm.getItemValue(i,"purchasedate"); //制单日期
            String receivedate = "";
            String receivemanid = "";
            String reimbursedate = "";
            String receivemoney = "";
            
            // The purchase date may equal the login date but not exceed it; purchasedate needs at
            // least ten characters here, so an empty value throws from substring rather than with
            // a message.
            if(DecimalHelper.comparaDecimal(purchasedate.substring(0,10).replace("-",""),currentdate)>0){
                throw new Exception("制单日期大于当前登录日期，不能保存！");                            
            }
            
            // Status 1 requires the receive date, receiver and receive limit, and the receive date
            // must not precede the purchase date; the literal 0000-00-00 counts as an empty date.
            if(usestatus.equals("1")){//如果是领用业务
                receivedate = dm.getItemValue(i,"receivedate");
                receivemanid = dm.getItemValue(i,"receivemanid");
                receivemoney = dm.getItemValue(i,"receivemoney");
                if(receivedate.equals("0000-00-00") || receivedate.length() == 0){
                    throw new Exception("领取日期不能为空！");                             
                }
                if(receivemanid.equals("") || receivemanid.length() == 0){
                    throw new Exception("领取人不能为空！"); 
                }
                if(receivemoney.equals("") || receivemoney.length() == 0){
                    throw new Exception("领取限额不能为空！");                            
                }
                receivedate = receivedate.substring(0,10).replace("-","");
                purchasedate = purchasedate.substring(0,10).replace("-","");
                if(DecimalHelper.comparaDecimal(receivedate,purchasedate)<0){
                    throw new Exception("领用日期必须大于等于制单日期！");
                }
            }else if(usestatus.equals("2")){//如果是划账业务
                receivedate = dm.getItemValue(i,"receivedate");
                receivemanid = dm.getItemValue(i,"receivemanid");
                receivemoney = dm.getItemValue(i,"receivemoney");
                String reimbursemoney = dm.getItemValue(i,"reimbursemoney");
                if(receivedate.equals("0000-00-00") || receivedate.length() == 0){
                    throw new Exception("领取日期不能为空！");                             
                }
                if(receivemanid.equals("") || receivemanid.length() == 0){
                    throw new Exception("领取人不能为空！"); 
                }
                if(receivemoney.equals("") || receivemoney.length() == 0){
                    throw new Exception("领取限额不能为空！");                            
                }
                receivedate = receivedate.substring(0,10).replace("-","");
                purchasedate = purchasedate.substring(0,10).replace("-","");
                if(DecimalHelper.comparaDecimal(receivedate,purchasedate)<0){
                    throw new Exception("领用日期必须大于等于制单日期！");
                }

                reimbursedate = dm.getItemValue(i,"reimbursedate");
                if (reimbursedate.equals("0000-00-00") || reimbursedate.length() == 0){
                    throw new Exception("划账日期不能为空！");  
                }
                if(reimbursemoney.equals("") || reimbursemoney.length()==0){
                    throw new Exception("划账金额不能为空！");                            
                }
                // receivedate was already reduced to eight digits above, so both sides of this
                // comparison are in the same YYYYMMDD form.
                reimbursedate = reimbursedate.substring(0,10).replaceAll("-","");
                if(DecimalHelper.comparaDecimal(reimbursedate,receivedate)<0 )
                {
                    throw new Exception("划账日期必须大于等于领用日期！");                                                            
                }
                if(DecimalHelper.comparaDecimal(receivemoney,reimbursemoney)<0)
                {
                    throw new Exception("划账金额不能大于领用金额！");                            
                }
            }
            
            // Status 3 sits outside the 1/2 chain but cannot overlap it; it needs the receive
            // fields plus the voider and a void date no earlier than the receive date, while any
            // other status gets only the ticket and purchase-date checks.
            if(usestatus.equals("3")){//如果是作废业务
            	String invalidmanid = dm.getItemValue(i,"invalidmanid");
                String invaliddate = dm.getItemValue(i,"invaliddate");
                receivedate = dm.getItemValue(i,"receivedate");
                receivemanid = dm.getItemValue(i,"receivemanid");
                receivemoney = dm.getItemValue(i,"receivemoney");             
                if(receivedate.equals("0000-00-00") || receivedate.length() == 0){
                    throw new Exception("领取日期不能为空！");                             
                }
                if(receivemanid.equals("") || receivemanid.length() == 0){
                    throw new Exception("领取人不能为空！"); 
                }
                if(receivemoney.equals("") || receivemoney.length() == 0){
                    throw new Exception("领取限额不能为空！");                            
                }
              
                receivedate=receivedate.substring(0,10).replace("-","");
                purchasedate=purchasedate.substring(0,10).replace("-","");
                if(DecimalHelper.comparaDecimal(receivedate,purchasedate)<0)
                {
                	throw new Exception("领用日期必须大于等于制单日期！");
               }
                
                if(invaliddate.equals("0000-00-00") || invaliddate.length()==0)
                {
                    throw new Exception("作废日期不能为空！");                            
                }
                if(invalidmanid.equals("") || invalidmanid.length()==0){
                    throw new Exception("作废人不能为空！");   
                }
                invaliddate=invaliddate.substring(0,10).replace("-","");
                if(DecimalHelper.comparaDecimal(invaliddate,receivedate)<0)
                {
                     throw new Exception("作废日期必须大于等于领用日期！");                                                            
                }
            }
                // Reached only when every rule for this row passed; the flag is written per
                // noteid, so rows flagged earlier in the loop keep it even if a later row throws,
                // unless the caller rolls the connection back.
                SqlUpdate update = new SqlUpdate();
                update.table=new SqlTable("t_cm_note");
                update.addColumnvalue(new SqlUpdateColumnvalue("impcheck", "1", 0));
                update.where("noteid", noteid);
                SqlapiFactory.getDefault().execUpdate(con, update);
        }
    }

}
