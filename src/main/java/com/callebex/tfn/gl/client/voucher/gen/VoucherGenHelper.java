/*
 * Builds a one-row voucher master model for a new voucher. It fills the account set, accounting
 * period, creation date, voucher type and preparer from the arguments and the user info, with
 * usestatus "1" and cashflowflag "0". The shorter overload takes the year and month from the user
 * info and delegates to the longer one.
 */
package com.callebex.tfn.gl.client.voucher.gen;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherMasterDbmodel;

/**
 * 自动生成助手类
 */
public class VoucherGenHelper {
	public static DBTableModel getVoucherMasterDbmodel(String credate,String vouchertypeid,TUserinfo userinfo) throws Exception {
		String accyear=userinfo.getAccyear();
		String accmonth=userinfo.getAccmonth();
		return getVoucherMasterDbmodel(credate,vouchertypeid,accyear,accmonth,userinfo);
	}

	public static DBTableModel getVoucherMasterDbmodel(String credate,String vouchertypeid,String accyear,String accmonth,TUserinfo userinfo) throws Exception {
		DBTableModel mdm = new VoucherMasterDbmodel();
		// Row 0 exists only after appendRow, so every setItemValue below writes to index 0.
		mdm.appendRow();
		mdm.setItemValue(0, "accountsetid", userinfo.getAccountsetid());
		mdm.setItemValue(0, "accyear", accyear);
		mdm.setItemValue(0, "accmonth",accmonth);
		mdm.setItemValue(0, "credate", credate);
		mdm.setItemValue(0, "usestatus","1");
		mdm.setItemValue(0, "vouchertypeid", vouchertypeid);
		mdm.setItemValue(0, "cashflowflag","0");
		mdm.setItemValue(0, "preparerid", userinfo.getOperatorid());
		mdm.setItemValue(0, "preparer", userinfo.getOperatorname());
		return mdm;
	}
}
