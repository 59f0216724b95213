/*
 * Loads the active bill of materials for a product and rescales its detail rows to one unit of
 * product. getBom first reads the header view, filtered by the current operator's account set, the
 * product, the optional auxiliary name and usestatus 1. It takes the first row's bomid and
 * productqty, then loads every detail row for that bomid and rewrites their quantities in place.
 * Null comes back for an empty goodsid, a failed query, no header or detail rows, or an empty
 * productqty.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;

public class BomManager {
	public static DBTableModel getBom(String goodsid, String goodsauxname) {

		if (goodsid == null || goodsid.equals("")) {
			return null;
		}

		RemoteSelectHelper re = new RemoteSelectHelper("T_BUSI_BOM_V");
		re.addparam("accountsetid", "=", TUserinfo.getCurrentoperator()
				.getAccountsetid(), RemoteSelectHelper.NUMBER);
		re.addparam("productid", "=", goodsid, RemoteSelectHelper.NUMBER);
		if (goodsauxname != null && !goodsauxname.equals("")) {
			re.addparam("productauxname", "=", goodsauxname,
					RemoteSelectHelper.VARCHAR);
		}
		re.addparam("usestatus", "=", "1", RemoteSelectHelper.NUMBER);
		DBTableModel bomdm = null;
		try {
			bomdm = re.select(0, 1);
		} catch (Exception e) {
			ErrorManager.showError("获取bom失败");
			return null;
		}
		if (bomdm == null || bomdm.getRowCount() == 0) {
			return null;
		}
		String bomid = bomdm.getItemValue(0, "bomid");
		String productqty = bomdm.getItemValue(0, "productqty");
		if (productqty.equals("")) {
			return null;
		}
		re = new RemoteSelectHelper("T_BUSI_BOM_DTL_V");
		re.addparam("bomid", "=", bomid, RemoteSelectHelper.NUMBER);

		try {
			bomdm = re.select();
		} catch (Exception e) {
			ErrorManager.showError("获取bom失败");
			return null;
		}

		if (bomdm == null || bomdm.getRowCount() == 0) {
			return null;
		}	
		// Each row's materialqty becomes materialqty/productqty to 6 places and is also stored as
		// bomrate, and materialuseqty is then divided by that rate. For productqty 10 and
		// materialqty 25 the rate is 2.500000, and a materialuseqty of 5 becomes 2.000000.
		for (int i = 0; i < bomdm.getRowCount(); i++) {
			String materialqty = bomdm.getItemValue(i, "materialqty");
			//bom中所列的用量是产品的用量，折算成单位产品的用量
			String bomrate = DecimalHelper.divide(materialqty, productqty, 6);			
			String materialuseqty = bomdm.getItemValue(i, "materialuseqty");
            bomdm.setItemValue(i, "materialqty", bomrate);
            bomdm.setItemValue(i, "bomrate",bomrate);
			bomdm.setItemValue(i, "materialuseqty", DecimalHelper.divide(materialuseqty, bomrate, 6));
		}
		
		
		return bomdm;
	}
}
