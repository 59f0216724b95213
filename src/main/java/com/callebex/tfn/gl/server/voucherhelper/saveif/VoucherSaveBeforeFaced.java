/*
 * Checks an existing voucher before it is saved and blocks edits that are not allowed. onBefore
 * acts only when master row 0 is in modified state. If internalind marks a voucher that a business
 * system generated and parameter GL.17 is 1, it calls isEditCashflow to compare the incoming
 * header with the stored one. Only cash-flow changes with untouched entries are then let through.
 * It then rejects the save if any existing entry row is flagged as coming from the cash journal;
 * each rejection is an exception carrying the user message.
 */
package com.callebex.tfn.gl.server.voucherhelper.saveif;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

public class VoucherSaveBeforeFaced implements VoucherSaveBeforeIF {
	public void onBefore(Connection con, DBTableModel masterdbmodel, DBTableModel entrydbmodel, TUserinfo userinfo)
	throws Exception{
//		1、只处理修改状态的凭证
		if(masterdbmodel.getdbStatus(0) == DBTableModel.STATUS_MODIFIED){
//			2、internalind不为空且不是1、2、3、4时, 按参数GL.17检查是否只修改了现金流量
			String internalind = masterdbmodel.getItemValue(0, "internalind");
			// An empty value or any of 1 to 4 skips the GL.17 check, and any other non-empty value
			// goes through it.
			if(internalind != null && internalind.length()!=0 && !internalind.equals("1") && !internalind.equals("2") && !internalind.equals("3") && !internalind.equals("4") ){
				String param = SysparamHelper.getParamValue(con,"GL.17",userinfo.getAccountsetid());
				if(param.equals("1")){
					// Flag 0 means there is no stored voucher to compare with, and -1 means a
					// header column other than cashflowflag differs. Flag 1 means only cash flow
					// changed, but even then every entry row must be STATUS_SAVED, so any added,
					// changed or deleted entry rejects the save.
					int flag = isEditCashflow(con,masterdbmodel);
					if(flag == 0){
						throw new Exception("机制凭证，由业务系统生成，不能修改！");
					}else if(flag == -1){
						throw new Exception("机制凭证，由业务系统生成，只能处理现金流量，其他信息不能修改！");
					}else if(flag == 1){
						for(int r=0;r<entrydbmodel.getRowCount();r++){
							if(entrydbmodel.getdbStatus(r) != DBTableModel.STATUS_SAVED){
								throw new Exception("机制凭证，由业务系统生成，只能处理现金流量，分录信息不能修改！");
							}
						} 
					}
				}
			}
			String commodityid="";
			String iscmimp="";
//			3、下面是现金管理的处理，现金管理传过来的分录存入了commodityid，iscmimp：是否是现金日记账标志
			for(int row=0;row<entrydbmodel.getRowCount();row++){
				if(entrydbmodel.getdbStatus(row) != DBTableModel.STATUS_NEW){
					commodityid = entrydbmodel.getItemValue(row,"commodityid");
					iscmimp=entrydbmodel.getItemValue(row,"iscmimp");
					if(iscmimp != null && iscmimp.equals("1")){
						if(entrydbmodel.getdbStatus(row) == DBTableModel.STATUS_DELETED){
							throw new Exception("凭证分录存在对应的出纳日记账不能删除！");
						}else{
							throw new Exception("第"+commodityid+"行分录，存在出纳日记账，不能修改保存！");
						}
					}
				}
			}
		}
	}
	//比较凭证与原始数据: 无原始数据返回0, 改了现金流量以外的信息返回-1, 只改了现金流量返回1
	private int isEditCashflow(Connection con, DBTableModel voucher_dm) throws Exception{
		// An empty model or a missing voucher id also returns 0, which onBefore treats as not
		// editable.
		if(voucher_dm == null || voucher_dm.getRowCount() == 0){
			return 0;
		}
		String voucherid = voucher_dm.getItemValue(0,"voucherid");
		if(voucherid == null || voucherid.length() == 0){
			return 0;
		}
		//原始数据
		DBTableModel dm = TVoucherService.getVoucherDbmodel(con,voucherid);
		if(dm == null || dm.getRowCount() == 0){
			return 0;
		}else{
			//只改了现金流量
			String colname = null;
			String dbvalue = null;
			String value = null;
			int count = dm.getColumnCount();
			// Columns come from the stored model, so a column present only in the incoming model
			// is never compared.
			for(int i=0;i<count;i++){
				colname = dm.getDBColumnName(i);
				dbvalue = dm.getItemValue(0,colname);
				value = voucher_dm.getItemValue(0,colname);
				if(colname.equalsIgnoreCase("cashflowflag")){
					continue;
				}else if(colname.equalsIgnoreCase("iscash")
						|| colname.equalsIgnoreCase("isapprove")
						|| colname.equalsIgnoreCase("ispost")
						|| colname.equalsIgnoreCase("isfootnote")){
					// For these four yes/no columns blank means 0, so stored null against incoming
					// "0" counts as unchanged. Other columns compare null as an empty string.
					if(dbvalue == null || dbvalue.length() == 0){
						dbvalue = "0";
					}
					if(value == null || value.length() == 0){
						value = "0";
					}
				}
				if(!(dbvalue == null ? "" : dbvalue).equals(value == null ? "" : value)){
					return -1;
				}
			}
			return 1;
		}
	}
}
