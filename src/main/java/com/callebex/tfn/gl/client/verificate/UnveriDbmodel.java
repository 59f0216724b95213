/*
 * Builds the column layout for a read-only table model with sixteen columns, covering business and
 * voucher fields together with verification numbers, date, amounts, quantities, status and source.
 * The constructor passes the list from createcols to the DBTableModel superclass, so the order in
 * which columns are added there is the model's column order.
 */
package com.callebex.tfn.gl.client.verificate;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

public class UnveriDbmodel extends DBTableModel {

	private static final long serialVersionUID = 1L;
		

	public UnveriDbmodel(){
		super(createcols());
	}
	
	/**
	 * Returns a new Vector on each call. The single col variable is reassigned, and each column is
	 * fully configured before it is added.
	 */
	static Vector<DBColumnDisplayInfo> createcols(){
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;

		col = new DBColumnDisplayInfo("businessno", "varchar", "业务编号");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("businessdate", "date", "业务日期");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("accountcode", "varchar", "科目");
		col.setReadonly(true);
		infos.add(col);

		col = new DBColumnDisplayInfo("serialnum", "varchar", "凭证号");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("explanation", "varchar", "摘要");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("credate", "date", "凭证日期");
		col.setReadonly(true);
		infos.add(col);
		
		// The number is shown through a combobox whose items come from the system dictionary
		// GL_VERI_STATUS rather than a fixed list.
		col = new DBColumnDisplayInfo("verififlag", "number", "核销标记");
		col.setEditcomptype("combobox");
		col.setSystemddl("GL_VERI_STATUS");
		col.setReadonly(true);
		infos.add(col);
	
		
		col = new DBColumnDisplayInfo("moneyverifinum", "varchar", "核销号");
		col.setReadonly(true);
		infos.add(col);
		
		// moneyverifinum and qtyverifinum carry the same display title, so on screen only their
		// position tells them apart.
		col = new DBColumnDisplayInfo("qtyverifinum", "varchar", "核销号");
		col.setReadonly(true);
		infos.add(col);

		col = new DBColumnDisplayInfo("verifidate", "date", "核销日期");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("veriorimoney", "number", "核销金额");
		col.setReadonly(true);
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("verioriqty", "number", "核销数量");
		col.setReadonly(true);
		// Read as a DecimalFormat pattern, this shows up to eight optional decimals, so 1234.5
		// renders as 1,234.5.
		col.setNumberDisplayformat("#,##0.########");
		infos.add(col);

		col = new DBColumnDisplayInfo("orimoney", "number", "金额");
		col.setNumberDisplayformat("#,##0.00");
		col.setReadonly(true);
		infos.add(col);

		col = new DBColumnDisplayInfo("oriqty", "number", "数量");
		// oriqty is shown with two fixed decimals, unlike verioriqty above.
		col.setNumberDisplayformat("#,##0.00");
		col.setReadonly(true);
		infos.add(col);

		col = new DBColumnDisplayInfo("verificateid", "number", "核销明细ID");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("comefrom", "number", "来源");
		col.setEditcomptype("combobox");
		// The source column uses a fixed two-item list: stored key 0 displays 期初 and key 1
		// displays 凭证.
		col.addComboxBoxItem("0","期初");
		col.addComboxBoxItem("1","凭证");
		col.setReadonly(true);
		infos.add(col);
		
		return infos;
	}
	

}
