/*
 * Defines the column layout for a table of verification (核销) detail rows. The columns are, in
 * order: a selection checkbox; ID and name pairs for department, counterparty, person, goods and
 * project; six extension ID and name pairs; amount and quantity figures; voucher and source
 * fields; results of earlier verifications; and per-dimension accounting flags. The captions of
 * the six extension name columns are looked up for the current operator's account set each time
 * the columns are built. Only the checkbox and the two "this time" columns (thismoney, thisqty)
 * are left editable; every other column is marked read-only.
 */
package com.callebex.tfn.gl.client.verificate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.manager.extension.ExtManager;

import java.util.Vector;

/**
 * Table model whose columns come only from createcols(), so adding, removing or reordering a
 * column there changes every table built on this model.
 */
public class VerificateDbmodel extends DBTableModel{

	private static final long serialVersionUID = 1L;
	
	/**
	 * createcols() is static so it can run as the super(...) argument. Each new instance rebuilds
	 * the column list and re-reads the extension captions for whichever operator is current at
	 * that moment.
	 */
	public VerificateDbmodel(){
		super(VerificateDbmodel.createcols());
	}
	
	/**
	 * Returns a fresh Vector on each call. It dereferences TUserinfo.getCurrentoperator(), so it
	 * needs a logged-in operator, or it throws NullPointerException.
	 */
	static Vector<DBColumnDisplayInfo>createcols(){
		
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		// One variable is reused for every column. Each instance is configured fully before
		// infos.add, and then the variable is overwritten.
		DBColumnDisplayInfo col=null;
		
		// No setReadonly call here, so this checkbox stays editable and is how a user marks rows.
		col = new DBColumnDisplayInfo("isselect","number","选中");
		col.setEditcomptype("checkbox");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("deptid","number","部门ID");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("deptname","varchar","部门");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("companyid","number","往来单位ID");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("companyname","varchar","往来单位");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("employeeid","number","人员ID");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("employeename","varchar","人员");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("goodsid","number","货品ID");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("goodsname","varchar","货品");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("projectid","number","项目ID");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("projectname","varchar","项目");
		col.setReadonly(true);
		infos.add(col);
		
		// The extension manager is scoped to the operator's account set. extfr is the bind row
		// that getBindrow finds for the pair t_gl_account / t_gl_account_v.
		ExtManager extmgr = ExtManager.getInstance(TUserinfo.getCurrentoperator()
				.getAccountsetid());
		int extfr = extmgr.getBindrow("t_gl_account", "t_gl_account_v");
		
		// Six extension slots follow the same pattern. The ID column has a fixed numbered caption,
		// and the name column's caption comes from BookAuxHelper.getExtname with the same extfr
		// and the slot number passed as the string "1" to "6".
		col= new DBColumnDisplayInfo("ext1id","number","扩展1ID");
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("extname1","varchar",BookAuxHelper.getExtname(extmgr, extfr, "1"));
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("ext2id","number","扩展2ID");
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("extname2","varchar",BookAuxHelper.getExtname(extmgr, extfr, "2"));
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("ext3id","number","扩展3ID");
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("extname3","varchar",BookAuxHelper.getExtname(extmgr, extfr, "3"));
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("ext4id","number","扩展4ID");
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("extname4","varchar",BookAuxHelper.getExtname(extmgr, extfr, "4"));
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("ext5id","number","扩展5ID");
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("extname5","varchar",BookAuxHelper.getExtname(extmgr, extfr, "5"));
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("ext6id","number","扩展6ID");
		col.setReadonly(true);
		infos.add(col);
		col= new DBColumnDisplayInfo("extname6","varchar",BookAuxHelper.getExtname(extmgr, extfr, "6"));
		col.setReadonly(true);
		infos.add(col);
		
		///////核销明细部分//////
		
		
		col = new DBColumnDisplayInfo("remmoney","number","未核销金额");
		// With the pattern "#,##0.00", thousands are grouped and two decimals are kept, so 1234.5
		// shows as 1,234.50.
		col.setNumberDisplayformat("#,##0.00");
		col.setReadonly(true);
		infos.add(col);
		
		// Unlike the remaining amount above it, this column has no setReadonly call, so the user
		// types the amount to verify this time.
		col = new DBColumnDisplayInfo("thismoney","number","本次核销金额");
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("remqty","number","未核销数量");
		// "#,##0.00##" shows at least two and at most four decimals: 1.5 shows as 1.50, and
		// 1.23456 rounds to 1.2346.
		col.setNumberDisplayformat("#,##0.00##");
		col.setReadonly(true);
		infos.add(col);
		
		// Editable counterpart of remqty, for the quantity to verify this time.
		col = new DBColumnDisplayInfo("thisqty","number","本次核销数量");
		col.setNumberDisplayformat("#,##0.00##");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("businessno","varchar","业务编号");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("businessdate","date","业务日期");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("accountcode","varchar","科目");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("serialnum","varchar","凭证号");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("orimoney","number","金额");
		col.setNumberDisplayformat("#,##0.00");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("oriqty","number","数量");
		col.setNumberDisplayformat("#,##0.00");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("explanation","varchar","摘要");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("credate","date","凭证日期");
		col.setReadonly(true);
		infos.add(col);
		
		// Shown as a combobox filled from the system dropdown list GL_VERI_STATUS. Because it is
		// read-only, it only translates the stored number into a label.
		col= new DBColumnDisplayInfo("verififlag","number","核销标记");
		col.setEditcomptype("combobox");
		col.setSystemddl("GL_VERI_STATUS");
		col.setReadonly(true);
		infos.add(col);
		
		// This column and qtyverifinum share the same caption. Only their column names tell the
		// money verification number apart from the quantity one.
		col = new DBColumnDisplayInfo("moneyverifinum","varchar","核销号");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("qtyverifinum","varchar","核销号");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("verifidate","date","核销日期");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("veriorimoney","number","核销金额");
		col.setReadonly(true);
		col.setNumberDisplayformat("#,##0.00");
		infos.add(col);
		
		col= new DBColumnDisplayInfo("verioriqty","number","核销数量");
		col.setReadonly(true);
		// With "#,##0.########", no decimals are forced and up to eight are shown, so 2 shows as 2
		// and 0.125 stays 0.125.
		col.setNumberDisplayformat("#,##0.########");
		infos.add(col);
		
		col = new DBColumnDisplayInfo("verificateid","number","核销明细ID");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("exchangerate","number","汇率");
		col.setReadonly(true);
		infos.add(col);
		
		col= new DBColumnDisplayInfo("useunitid","number","使用单位");
		col.setReadonly(true);
		infos.add(col);
		
		// Source of the row: a stored 0 is shown as opening balance (期初) and 1 as voucher (凭证).
		col= new DBColumnDisplayInfo("comefrom","number","来源");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("0", "期初");
		col.addComboxBoxItem("1", "凭证");
		col.setReadonly(true);
		infos.add(col);
		
		// Together with voucherid and balanceid, this keeps the keys of the voucher entry or
		// opening balance the row came from.
		col= new DBColumnDisplayInfo("voucherentryid","number","分录ID");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("voucherid","number","凭证ID");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("balanceid","number","期初ID");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("accountid","number","科目ID");
		col.setReadonly(true);
		infos.add(col);
		
		// Per-dimension accounting flags for the account (department, counterparty, person, goods,
		// project, then extensions 1 to 6). All are read-only numbers.
		col = new DBColumnDisplayInfo("deptaccounting","number","部门核算");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("companyaccounting","number","往来单位核算");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("manaccounting","number","人员核算");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("goodsaccounting","number","货品核算");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("projectaccounting","number","项目核算");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("ext1flag","number","扩展核算1");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("ext2flag","number","扩展核算2");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("ext3flag","number","扩展核算3");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("ext4flag","number","扩展核算4");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("ext5flag","number","扩展核算5");
		col.setReadonly(true);
		infos.add(col);
		
		col = new DBColumnDisplayInfo("ext6flag","number","扩展核算6");
		col.setReadonly(true);
		infos.add(col);
		
		// Currency ID, the last column. Any column added after it appears at the end of the table.
		col = new DBColumnDisplayInfo("fmid","number","币别ID");
		col.setReadonly(true);
		infos.add(col);
		
		return infos;
	}
}
