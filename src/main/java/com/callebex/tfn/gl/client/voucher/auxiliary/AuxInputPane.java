/*
 * Builds the form for a voucher entry's auxiliary items: department, staff, trading unit, project,
 * goods, six extension items, foreign currency, quantity and unit, price, and business and
 * settlement fields. init reads the account set's quantity and price decimal places into number
 * formats, builds the column model, and applies the layout. It then fills the unit combo boxes and
 * makes a column read-only when the account's matching check flag is off. getHovOtherWheres adds
 * an extension-type filter to the lookup for the extension columns.
 */
package com.callebex.tfn.gl.client.voucher.auxiliary;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.extension.ExtcolnumHelper;
import com.callebex.tfn.gl.client.voucher.layout.AuxpaneLayout;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.settle.SettleManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.manager.unit.UomManager;
import com.callebex.tpexp.tpclient.component.DesignablePaneHelper;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

/**
 * 手工日记账，交易辅助录入界面
 */
public class AuxInputPane extends DesignablePanel {
	private static final long serialVersionUID = 1L;
	/**
	 * The same prefix goes to the panel superclass and to AuxpaneLayout.
	 */
	static final String prefix = "voucheraux";
	DBTableModel auxdm = null;
	TAccountInfo accinfo = null;
	/**
	 * Defaults only; init replaces both scales with the account set's settings before any column
	 * uses them.
	 */
	int qtyscale = 4;
	int pricescale = 10;
	/**
	 * Both formats end in a decimal point, and init appends one digit mark per decimal place.
	 */
	String qtyformat = "#,##0.";// 小数位由账套参数决定
	String priceformat = "#,##0.";// 小数位由账套参数决定

	public AuxInputPane(TAccountInfo accinfo) {
		super(prefix);
		this.accinfo = accinfo;
		init();
	}

	/**
	 * The formats are built before the column model because creatExtendDbmodel reads qtyformat and
	 * priceformat. addDropDown and setEnable run after initFromDbmodelNew, since they read the
	 * model through auxdm and getDbmodel.
	 */
	protected void init() {
		// 取账套设置中的设置信息，来初始化
		qtyscale = SysparamManager.getInstance(accinfo.getAccountsetid())
				.getQtyscale();
		// With no decimals the trailing point is dropped and the loop adds nothing, giving
		// "#,##0". With qtyscale 3 the format becomes "#,##0.###", so trailing zeros are not
		// shown.
		if (qtyscale == 0)
			qtyformat = "#,##0";
		for (int i = 0; i < qtyscale; i++)
			qtyformat += "#";
		pricescale = SysparamManager.getInstance(accinfo.getAccountsetid())
				.getPricescale();
		// The first two price decimals always show and the rest are optional. For example,
		// pricescale 4 gives "#,##0.00##", so 12.5 shows as 12.50.
		for (int i = 0; i < pricescale; i++) {
			if (i < 2) {
				priceformat += "0";// 前两位不为空
			} else {
				priceformat += "#";// 其余位可为空
			}
		}

		initFromDbmodelNew();
		AuxpaneLayout layout = new AuxpaneLayout(prefix, this, accinfo);

		this.setLayout(layout);
		addDropDown();
		this.addHov(this);
		setEnable();
	}

	protected DBTableModel createDbmodel() {
		auxdm = creatExtendDbmodel();
		return auxdm;
	}

	public DBTableModel getAuxdm() {
		return auxdm;
	}

	// 下拉的数据在此 addItem
	private void addDropDown() {
		// 扩展项不用设置
		// 增加计量单位
		if (!accinfo.isQtyflag())
			return;
		// Goods-based accounts skip this step, because the goods' own unit group supplies the
		// units.
		if (accinfo.isGoodsflag())
			return;// 使用商品的计量单位
		// Both unit combos get the same list from the account's unit set, each entry stored as its
		// unitid and shown as its unit name.
		DBTableModel dm = UomManager.getInstance(accinfo.getUnitsid())
				.getUomDbmodel();
		DBColumnDisplayInfo col = auxdm.getDBColumnDisplayInfo("unitid");
		for (int i = 0; i < dm.getRowCount(); i++) {
			col.addComboxBoxItem(dm.getItemValue(i, "unitid"), dm.getItemValue(
					i, "unit"));
		}
		col = auxdm.getDBColumnDisplayInfo("useunitid");
		for (int i = 0; i < dm.getRowCount(); i++) {
			col.addComboxBoxItem(dm.getItemValue(i, "unitid"), dm.getItemValue(
					i, "unit"));
		}

	}

	private void addHov(DesignablePanel dp) {

	}

	/**
	 * Lets a DesignablePaneHelper sync this panel before it writes a value.
	 */
	class InputPaneHelper extends DesignablePaneHelper {
		DesignablePanel dpanel = null;

		public InputPaneHelper(DesignablePanel dp) {
			super(dp);
			dpanel = dp;
		}

		/**
		 * Pending cell edits are stopped and the form is copied into the model first, so a value
		 * set afterwards is not overwritten by stale form content.
		 */
		protected void beforevalueSetted() {
			if (dpanel != null) {
				dpanel.stopEdit();
				dpanel.form2dbmodel();
			}
		}
	}

	// 按科目的核算标记设置各列是否只读
	private void setEnable() {
		// 属于基本项或者扩展项
		// 常规项
		if (!accinfo.isDeptflag())
			getDbmodel().getDBColumnDisplayInfo("deptname").setReadonly(true);
		// Each auxiliary name column is locked when the account does not track that item. Only the
		// name column is changed here because each id column is already created read-only.
		if (!accinfo.isEmployeeflag())
			getDbmodel().getDBColumnDisplayInfo("employeename").setReadonly(
					true);
		if (!accinfo.isCompanyflag())
			getDbmodel().getDBColumnDisplayInfo("companyname").setReadonly(true);
		if (!accinfo.isProjectflag())
			getDbmodel().getDBColumnDisplayInfo("projectname").setReadonly(true);
		if (!accinfo.isGoodsflag())
			getDbmodel().getDBColumnDisplayInfo("goodsname").setReadonly(true);
		if (!accinfo.isExt1flag())
			getDbmodel().getDBColumnDisplayInfo("extname1").setReadonly(true);
		if (!accinfo.isExt2flag())
			getDbmodel().getDBColumnDisplayInfo("extname2").setReadonly(true);
		if (!accinfo.isExt3flag())
			getDbmodel().getDBColumnDisplayInfo("extname3").setReadonly(true);
		if (!accinfo.isExt4flag())
			getDbmodel().getDBColumnDisplayInfo("extname4").setReadonly(true);
		if (!accinfo.isExt5flag())
			getDbmodel().getDBColumnDisplayInfo("extname5").setReadonly(true);
		if (!accinfo.isExt6flag())
			getDbmodel().getDBColumnDisplayInfo("extname6").setReadonly(true);

		// Currency, amount, rate and settlement type are locked together when the account has no
		// foreign-currency flag.
		if (!accinfo.isFmflag()) {
			getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
			getDbmodel().getDBColumnDisplayInfo("fmmoney").setReadonly(true);
			getDbmodel().getDBColumnDisplayInfo("exchangerate").setReadonly(
					true);
			getDbmodel().getDBColumnDisplayInfo("settletypeid").setReadonly(
					true);
		}
		if (!accinfo.isQtyflag()) {
			getDbmodel().getDBColumnDisplayInfo("useunitqty").setReadonly(true);
			getDbmodel().getDBColumnDisplayInfo("unitprice").setReadonly(true);
			getDbmodel().getDBColumnDisplayInfo("useunitid").setReadonly(true);
		}
		// 银行科目的票据号和结算方式可编辑
		if (accinfo.isBankflag()) {
			// This runs after the foreign-currency block on purpose. For example, on a bank
			// account without the foreign-currency flag, settletypeid is locked above and then
			// unlocked here, so the order of these blocks matters.
			getDbmodel().getDBColumnDisplayInfo("settleno").setReadonly(false);
			getDbmodel().getDBColumnDisplayInfo("settletypeid").setReadonly(
					false);
		}
	}

	/**
	 * Each lookup item is a pair: an editable name column with a lookup attached, followed by a
	 * read-only id column. The lookup writes both, so the id can only change through the name's
	 * lookup.
	 */
	private DBTableModel creatExtendDbmodel() {

		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		// 部门
		col = new DBColumnDisplayInfo("deptname", "varchar",
				"部门");
		// Every lookup in this model uses the same "card" component type.
		String comptype = "card";
		HashMap<String, String> map = new HashMap<String, String>();
		// Each map entry pairs a field of the lookup's result with the model column it fills. Here
		// the department lookup's companyid and companyname fill deptid and deptname.
		map.put("companyid", "deptid");
		map.put("companyname", "deptname");
		new CompHovHelp().SetColHov(col, "deptname",
				"com.callebex.tfn.base.hov.DeptHov", map, comptype);
		cols.add(col);
		col = new DBColumnDisplayInfo("deptid", "number",
				"部门ID");
		col.setReadonly(true);
		cols.add(col);

		// 人员
		col = new DBColumnDisplayInfo("employeename",
				"varchar", "人员");
		map = new HashMap<String, String>();
		map.put("employeeid", "employeeid");
		map.put("employeename", "employeename");
		new CompHovHelp().SetColHov(col, "employeename",
				"com.callebex.tfn.base.hov.EmpHov", map, comptype);
		cols.add(col);

		col = new DBColumnDisplayInfo("employeeid",
				"number", "人员ID");
		col.setReadonly(true);
		cols.add(col);
		// 往来单位
		col = new DBColumnDisplayInfo("companyname",
				"varchar", "往来单位");
		map = new HashMap<String, String>();
		map.put("companyid", "companyid");
		map.put("companyname", "companyname");
		new CompHovHelp().SetColHov(col, "companyname",
				"com.callebex.tfn.base.hov.ComHov", map, comptype);
		cols.add(col);
		col = new DBColumnDisplayInfo("companyid",
				"number", "往来单位ID");
		col.setReadonly(true);
		cols.add(col);
		// 项目
		col = new DBColumnDisplayInfo("projectname",
				"varchar", "项目");
		map = new HashMap<String, String>();
		map.put("projectid", "projectid");
		map.put("projectname", "projectname");
		new CompHovHelp().SetColHov(col, "projectname",
				"com.callebex.tfn.base.hov.ProjHov", map, comptype);
		cols.add(col);
		col = new DBColumnDisplayInfo("projectid",
				"number", "项目ID");
		col.setReadonly(true);
		cols.add(col);
		// 货品
		col = new DBColumnDisplayInfo("goodsname",
				"varchar", "货品");
		map = new HashMap<String, String>();
		map.put("goodsid", "goodsid");
		map.put("goodsname", "goodsname");
		new CompHovHelp().SetColHov(col, "goodsname",
				"com.callebex.tfn.base.hov.GoodsHov", map, comptype);
		cols.add(col);
		col = new DBColumnDisplayInfo("goodsid", "number",
				"货品ID");
		col.setReadonly(true);
		cols.add(col);

		// 扩展项1
		col = new DBColumnDisplayInfo("extname1",
				"varchar", "扩展1");
		map = new HashMap<String, String>();
		// All six extension columns use the same lookup class and differ only in their target
		// columns. Which extension type each one offers is filtered in getHovOtherWheres.
		map.put("extid", "ext1id");
		map.put("extname", "extname1");
		new CompHovHelp().SetColHov(col, "extname1",
				"com.callebex.tfn.base.hov.ExtHov", map, comptype);
		cols.add(col);
		col = new DBColumnDisplayInfo("ext1id", "number",
				"扩展1ID");
		col.setReadonly(true);
		cols.add(col);
		// 扩展项2
		col = new DBColumnDisplayInfo("extname2",
				"varchar", "扩展2");
		map = new HashMap<String, String>();
		map.put("extid", "ext2id");
		map.put("extname", "extname2");
		new CompHovHelp().SetColHov(col, "extname2",
				"com.callebex.tfn.base.hov.ExtHov", map, comptype);
		cols.add(col);
		col = new DBColumnDisplayInfo("ext2id", "number",
				"扩展2ID");
		col.setReadonly(true);
		cols.add(col);
		// 扩展项3
		col = new DBColumnDisplayInfo("extname3",
				"varchar", "扩展3");
		map = new HashMap<String, String>();
		map.put("extid", "ext3id");
		map.put("extname", "extname3");
		new CompHovHelp().SetColHov(col, "extname3",
				"com.callebex.tfn.base.hov.ExtHov", map, comptype);
		cols.add(col);
		col = new DBColumnDisplayInfo("ext3id", "number",
				"扩展3ID");
		col.setReadonly(true);
		cols.add(col);
		// 扩展项4
		col = new DBColumnDisplayInfo("extname4",
				"varchar", "扩展4");
		map = new HashMap<String, String>();
		map.put("extid", "ext4id");
		map.put("extname", "extname4");
		new CompHovHelp().SetColHov(col, "extname4",
				"com.callebex.tfn.base.hov.ExtHov", map, comptype);
		cols.add(col);
		col = new DBColumnDisplayInfo("ext4id", "number",
				"扩展4ID");
		col.setReadonly(true);
		cols.add(col);
		// 扩展项5
		col = new DBColumnDisplayInfo("extname5",
				"varchar", "扩展5");
		map = new HashMap<String, String>();
		map.put("extid", "ext5id");
		map.put("extname", "extname5");
		new CompHovHelp().SetColHov(col, "extname5",
				"com.callebex.tfn.base.hov.ExtHov", map, comptype);
		cols.add(col);
		col = new DBColumnDisplayInfo("ext5id", "number",
				"扩展5ID");
		col.setReadonly(true);
		cols.add(col);
		// 扩展项6
		col = new DBColumnDisplayInfo("extname6",
				"varchar", "扩展6");
		map = new HashMap<String, String>();
		map.put("extid", "ext6id");
		map.put("extname", "extname6");
		new CompHovHelp().SetColHov(col, "extname6",
				"com.callebex.tfn.base.hov.ExtHov", map, comptype);
		cols.add(col);
		col = new DBColumnDisplayInfo("ext6id", "number",
				"扩展6ID");
		col.setReadonly(true);
		cols.add(col);

		col = new DBColumnDisplayInfo("fmid", "number",
				"币别");
		col.setEditcomptype("combobox");
		// The currency list comes from the current operator's account set, not from accinfo.
		FormoneyManager mgr = FormoneyManager.getInstance(TUserinfo
				.getCurrentoperator().getAccountsetid());
		DBTableModel dm = mgr
				.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_CUR);
		for (int i = 0; i < dm.getRowCount(); i++) {
			col.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm.getItemValue(i,
					"fmname"));
		}
		cols.add(col);

		col = new DBColumnDisplayInfo("fmmoney",
				"number", "原币金额");
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		col = new DBColumnDisplayInfo("exchangerate",
				"number", "汇率");
		col.setNumberDisplayformat("#,##0.0000##");
		cols.add(col);

		// The base-unit quantity is display-only, while useunitqty is the quantity the user
		// enters.
		col = new DBColumnDisplayInfo("unitqty",
				"number", "基本单位数量");

		col.setNumberDisplayformat(qtyformat);
		col.setReadonly(true);
		cols.add(col);

		col = new DBColumnDisplayInfo("useunitqty",
				"number", "数量");
		col.setNumberDisplayformat(qtyformat);
		cols.add(col);

		col = new DBColumnDisplayInfo("unitprice",
				"number", "单价");
		col.setNumberDisplayformat(priceformat);
		cols.add(col);

		col = new DBColumnDisplayInfo("businessdate",
				"date", "业务日期");
		cols.add(col);

		col = new DBColumnDisplayInfo("businessno",
				"varchar", "业务编号");
		cols.add(col);
		col = new DBColumnDisplayInfo("handlername",
				"varchar", "业务员");
		// The salesperson reuses the staff lookup but writes into handledbyid and handlername
		// instead of the employee columns.
		map = new HashMap<String, String>();
		map.put("employeeid", "handledbyid");
		map.put("employeename", "handlername");

		new CompHovHelp().SetColHov(col, "handlername",
				"com.callebex.tfn.base.hov.EmpHov", map, comptype);

		cols.add(col);
		col = new DBColumnDisplayInfo("handledbyid",
				"number", "业务员ID");
		col.setReadonly(true);
		cols.add(col);

		col = new DBColumnDisplayInfo("settleno",
				"varchar", "票号");
		cols.add(col);
		col = new DBColumnDisplayInfo("settletypeid",
				"number", "结算方式");
		col.setEditcomptype("combobox");
		DBTableModel tmpdm = SettleManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getManagerDbmodel();
		for (int i = 0; i < tmpdm.getRowCount(); i++) {
			// Only leaf settlement types are offered. The combo stores each type's extid and shows
			// its extname.
			if (tmpdm.getItemValue(i, "isleaf").equals("1")) {
				col.addComboxBoxItem(tmpdm.getItemValue(i, "extid"), tmpdm
						.getItemValue(i, "extname"));
			}
		}
		cols.add(col);

		col = new DBColumnDisplayInfo("debitqty",
				"number", "数量借");
		col.setReadonly(true);
		cols.add(col);

		col = new DBColumnDisplayInfo("creditqty",
				"number", "数量贷");
		col.setReadonly(true);
		cols.add(col);

		col = new DBColumnDisplayInfo("debituseqty",
				"number", "使用数量借");
		col.setReadonly(true);
		cols.add(col);

		col = new DBColumnDisplayInfo("credituseqty",
				"number", "使用数量贷");
		col.setReadonly(true);
		cols.add(col);

		col = new DBColumnDisplayInfo("fmdebit", "number",
				"外币借");
		col.setReadonly(true);
		cols.add(col);
		col = new DBColumnDisplayInfo("fmcredit",
				"number", "外币贷");
		col.setReadonly(true);
		cols.add(col);

		// The base unit is a read-only combo, so it only shows the name for the stored unitid. Its
		// items are filled in addDropDown, or by the edit dialog for goods.
		col = new DBColumnDisplayInfo("unitid", "number",
				"基本单位");
		col.setReadonly(true);
		col.setEditcomptype("combobox");
		cols.add(col);
		col = new DBColumnDisplayInfo("useunitid",
				"number", "使用单位");
		col.setEditcomptype("combobox");
		cols.add(col);

		// 增加对扩展化的支持
		ExtcolnumHelper.onExtesionTitle("t_gl_account", "t_gl_account_v", cols);

		// The extension helper has already adjusted the column list at this point, so the model is
		// built from the final columns.
		return new DBTableModel(cols);
	}

	// 下面是需要扩展化时，来实现的
	@Override
	public String getHovOtherWheres(String colname) {
		// 选择扩展项条件来传递
		ExtManager mgr = ExtManager.getInstance(TUserinfo.getCurrentoperator()
				.getAccountsetid());
		// A negative bind row means t_gl_account has no extension binding, so no extra filter is
		// added.
		int fr = mgr.getBindrow("t_gl_account", "t_gl_account_v");
		if (fr < 0)
			return "";
		String typeid = "";
		// Each extname column maps to the matching typeN value of the bound row. For example, for
		// "extname3" with type3 "7", the result is "typeid=7".
		if (colname.equals("extname1")) {
			typeid = mgr.getExtValue(fr, "type1");
			return "typeid=" + typeid;
		}
		if (colname.equals("extname2")) {
			typeid = mgr.getExtValue(fr, "type2");
			return "typeid=" + typeid;
		}
		if (colname.equals("extname3")) {
			typeid = mgr.getExtValue(fr, "type3");
			return "typeid=" + typeid;
		}
		if (colname.equals("extname4")) {
			typeid = mgr.getExtValue(fr, "type4");
			return "typeid=" + typeid;
		}
		if (colname.equals("extname5")) {
			typeid = mgr.getExtValue(fr, "type5");
			return "typeid=" + typeid;
		}
		if (colname.equals("extname6")) {
			typeid = mgr.getExtValue(fr, "type6");
			return "typeid=" + typeid;
		}
		return "";// 其它列没有
	}
	// 结束扩展化功能
}
