/*
 * Validates and records the approval state of a single voucher row in t_gl_voucher. onCheckApprove
 * throws an exception with an Err: message when the change is not allowed, and onUpdateApprove
 * then writes or clears the approver fields. Callers run them in that order on one connection, as
 * BatchVoucherProc does before its per-voucher commit.
 */
package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class VoucherApproveService {

	
	/**
	 * 凭证审核/反审核验证

	 * */
	public static void onCheckApprove(Connection con,DBTableModel voucherdm
			,boolean anti,TUserinfo userinfo)throws Exception{
		// The account set used for parameter lookups comes from the operator, not from the voucher
		// row.
		String accountsetid=userinfo.getAccountsetid();
		// Only row 0 is read, so voucherdm must hold the voucher's row; a posted voucher can be
		// neither approved nor un-approved.
		int row=0;
		String  ispost=voucherdm.getItemValue(row, "ispost");
		if("1".equals(ispost))
			throw new Exception("Err:凭证已经记账！");
		if(!anti){
			String isapprove=voucherdm.getItemValue(row, "isapprove");
			if(isapprove.equals("1"))
				throw new Exception("Err:凭证已经审核！");
			String preparerid=voucherdm.getItemValue(row, "preparerid");
			// Forward approval by the voucher's own preparer is refused.
			if(preparerid.equals(userinfo.getOperatorid()))
				throw new Exception("Err:凭证审核和制单不能是同一人！");
		}else{
			String isapprove=voucherdm.getItemValue(row, "isapprove");
			if(!isapprove.equals("1"))
				throw new Exception("Err:凭证已经反审核！");
			String paramvalue=SysparamHelper.getParamValue(con, "GL.11",accountsetid);
			// With GL.11 set to "1", only the operator who approved the voucher can reverse the
			// approval.
			if(paramvalue!=null && paramvalue.equals("1")){
				String approveid=voucherdm.getItemValue(row, "approveid");
				if(!approveid.equals(userinfo.getOperatorid()))
					throw new Exception("Err:审核/反审核必须为同一人！");
			}
			paramvalue = SysparamHelper.getParamValue(con, "GL.12", accountsetid);
			if (paramvalue != null && paramvalue.equals("1")) {
			    ispost=voucherdm.getItemValue(row, "ispost");
			    if (ispost.equals("1"))
			        throw new Exception("Err:已经记账，不能进行反审核处理！");
			}
		}
	}


	/**
	 * 更新凭证的审核/反审核信息

	 * */
	public static void onUpdateApprove(Connection con,String voucherid
			,boolean isAnti,String nofoot,TUserinfo userinfo)throws Exception{
		SqlUpdate update=new SqlUpdate();
		update.table=new SqlTable("t_gl_voucher");
		// Reversal clears the flag together with the approver id, name, code and date; the
		// footnote fields are left as they are.
		if (isAnti){
			update.addColumnvalue(new SqlUpdateColumnvalue("isapprove","0", 0));
			update.addColumnvalue(new SqlUpdateColumnvalue("approveid","", 0));
			update.addColumnvalue(new SqlUpdateColumnvalue("approver", "", 1)); // the name and code the lists and the voucher's foot show
			update.addColumnvalue(new SqlUpdateColumnvalue("approvercode", "", 1));
	        update.addColumnvalue(new SqlUpdateColumnvalue("approvedate","", 2));
		}else{
			update.addColumnvalue(new SqlUpdateColumnvalue("isapprove","1", 0));
			update.addColumnvalue(new SqlUpdateColumnvalue("approveid",userinfo.getOperatorid(), 0));
			update.addColumnvalue(new SqlUpdateColumnvalue("approver", userinfo.getOperatorname(), 1));
			update.addColumnvalue(new SqlUpdateColumnvalue("approvercode", userinfo.getOperatorcode(), 1));
	        update.addColumnvalue(new SqlUpdateColumnvalue("approvedate",userinfo.getOperatedate(), 2));
	        //nofoot为1时清空脚注信息
	        if(nofoot.equals("1")){
	        	update.addColumnvalue(new SqlUpdateColumnvalue("footnote", "", 1));
				update.addColumnvalue(new SqlUpdateColumnvalue("footnoterid", "", 1));
				update.addColumnvalue(new SqlUpdateColumnvalue("isfootnote", "0", 1));
	        }
		}
		// The update is keyed on voucherid alone and is not committed here, so the caller's commit
		// or rollback decides whether it stays.
		update.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid,0));
		SqlapiFactory.getDefault().execUpdate(con, update);
	}


	
	
}
