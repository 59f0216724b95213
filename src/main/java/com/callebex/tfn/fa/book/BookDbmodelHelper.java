/*
 * Builds, on each call, a new DBTableModel that describes the columns of one fixed-asset grid or
 * report. Each column gets a field name, a data type and a display label. Some columns also get a
 * combobox editor, fed either by a SQL lookup (key column, text column) or by a named system
 * dropdown, and some get a number display pattern. The methods share no state. The only outside
 * input is the current operator's account-set id, which is joined into the class, change-type and
 * place lookups so those lists show only that account set's rows.
 */
package com.callebex.tfn.fa.book;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * Holds only static factories, and nothing is cached, so a caller that changes a returned model
 * does not affect later calls.
 */
public class BookDbmodelHelper {
	/**
	 * 资产分析账Dbmodel
	 */
	public static DBTableModel getAnalysisDbmodel(){
		// The model is built from this vector, so the order of the add calls sets the column
		// sequence; col is reused and only holds the column being configured.
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("accyear", "number", "会计年"); // 会计年
		v.add(col);
		col = new DBColumnDisplayInfo("accmonth", "number", "会计期"); // 会计月
		v.add(col);
		col = new DBColumnDisplayInfo("gdzccode", "varchar", "资产编码"); // 资产编码
		v.add(col);
		col = new DBColumnDisplayInfo("gdzcname", "varchar", "资产名称"); // 资产名称
		v.add(col);
		col = new DBColumnDisplayInfo("classid", "varchar", "资产类别");
		col.setEditcomptype("combobox"); 
		// The lookup text is built when this method runs, so it is fixed to the account set of the
		// operator current at that moment; a model built earlier keeps its old filter.
		col.setSqlDdl(
				"select classid,classname from t_fa_class where accountsetid = "
						+ TUserinfo.getCurrentoperator().getAccountsetid(),
				"classid", "classname");
		v.add(col);
		col = new DBColumnDisplayInfo("changetypeid", "varchar", "变动方式");
		col.setEditcomptype("combobox"); 
		col.setSqlDdl(
				"select changetypeid,changetypename from t_fa_changetype where accountsetid = "
						+ TUserinfo.getCurrentoperator().getAccountsetid(),
				"changetypeid", "changetypename");
		v.add(col);
		col = new DBColumnDisplayInfo("usestatus", "varchar", "使用状态");
		col.setEditcomptype("combobox"); 
		// Unlike the other combobox columns here, usestatus takes its choices from the system
		// dropdown FA_USESTATUS rather than from a SQL query.
		col.setSystemddl("FA_USESTATUS");
		v.add(col);
		col = new DBColumnDisplayInfo("placeid", "varchar", "存放地点");
		col.setEditcomptype("combobox"); 
		col.setSqlDdl(
				"select placeid,placename from t_fa_place where accountsetid = "
						+ TUserinfo.getCurrentoperator().getAccountsetid(),
				"placeid", "placename");
		v.add(col);
		col = new DBColumnDisplayInfo("deptname", "varchar", "使用部门");
		v.add(col);
		col = new DBColumnDisplayInfo("endoldvalue", "number", "期末原值");
		// Read as a DecimalFormat pattern, #,##0.00 groups thousands and always shows two
		// decimals, so 1234.5 shows as 1,234.50.
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		// The percentage columns are only declared and formatted here; this method computes no
		// values.
		col = new DBColumnDisplayInfo("itemrate", "number", "占项目构成比例(%)");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("gdzcrate", "number", "占固定资产比例(%)");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		return new DBTableModel(v);
	}
	/**
	 * 资产数量报表
	 */
	public static DBTableModel getQtyreportDbmodel(){
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("accyear", "number", "会计年"); // 会计年
		v.add(col);
		col = new DBColumnDisplayInfo("accmonth", "number", "会计期"); // 会计月
		v.add(col);
		// This report carries class, change type, use status and place as plain text names, with
		// the matching ids appended as separate number columns at the end rather than as
		// comboboxes.
		col = new DBColumnDisplayInfo("classname", "varchar", "资产类别"); // 资产类别
		v.add(col);
		col = new DBColumnDisplayInfo("changetypename", "varchar", "变动方式"); // 变动方式
		v.add(col);
		col = new DBColumnDisplayInfo("usestatusname", "varchar", "使用状态"); // 使用状态
		v.add(col);
		col = new DBColumnDisplayInfo("placename", "varchar", "存放地点");
		v.add(col);
		col = new DBColumnDisplayInfo("usedept", "varchar", "使用部门");
		v.add(col);
		col = new DBColumnDisplayInfo("used", "number", "经济用途"); // 经济用途
		col.setEditcomptype("combobox");
		col.setSystemddl("FA_USED");
		v.add(col);
		col = new DBColumnDisplayInfo("measureid", "number", "数量单位"); // 数量单位
		col.setEditcomptype("combobox");
		// This unit lookup has no accountsetid filter, so it lists every row of t_busi_units_dtl,
		// keyed by unitid and shown by unit.
		col.setSqlDdl("select unitid,unit from t_busi_units_dtl", "unitid",
				"unit");
		v.add(col);
		col = new DBColumnDisplayInfo("qty", "number", "数量"); // 数量
		// This pattern allows up to six decimals and drops trailing zeros, so 2.5 shows as 2.5 and
		// 1200 shows as 1,200.
		col.setNumberDisplayformat("#,##0.######");
		v.add(col);
		col = new DBColumnDisplayInfo("originalvalue", "number", "原值"); // 原值
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("classid", "number", "资产类别ID");
		v.add(col);
		col = new DBColumnDisplayInfo("changetypeid", "number", "变动方式ID");
		v.add(col);
		col = new DBColumnDisplayInfo("usestatusid", "number", "使用状态ID"); // 使用状态
		v.add(col);
		col = new DBColumnDisplayInfo("placeid", "number", "存放地点ID");
		v.add(col);
		return new DBTableModel(v);
	}
	/**
	 * 固定资产清理报表
	 */
	public static DBTableModel getClearreportDbmodel(){
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("accyear", "number", "会计年"); // 会计年
		v.add(col);
		col = new DBColumnDisplayInfo("accmonth", "number", "会计期"); // 会计月
		v.add(col);
		col = new DBColumnDisplayInfo("gdzccode", "varchar", "资产编码"); // 资产编码
		v.add(col);
		col = new DBColumnDisplayInfo("gdzcname", "varchar", "资产名称");
		v.add(col);
		col = new DBColumnDisplayInfo("classid", "varchar", "资产类别");
		col.setEditcomptype("combobox"); // 资产类别
		col.setSqlDdl(
				"select classid,classname from t_fa_class where accountsetid = "
						+ TUserinfo.getCurrentoperator().getAccountsetid(),
				"classid", "classname");
		v.add(col);
		col = new DBColumnDisplayInfo("changetypeid", "varchar", "变动方式");
		col.setEditcomptype("combobox"); // 变动方式
		col.setSqlDdl(
				"select changetypeid,changetypename from t_fa_changetype where accountsetid = "
						+ TUserinfo.getCurrentoperator().getAccountsetid(),
				"changetypeid", "changetypename");
		v.add(col);
		col = new DBColumnDisplayInfo("placeid", "varchar", "存放地点");
		col.setEditcomptype("combobox"); // 存放地点
		col.setSqlDdl(
				"select placeid,placename from t_fa_place where accountsetid = "
						+ TUserinfo.getCurrentoperator().getAccountsetid(),
				"placeid", "placename");
		v.add(col);
		col = new DBColumnDisplayInfo("usedept", "varchar", "使用部门");
		v.add(col);
		// changedate is the only date-typed column in this report.
		col = new DBColumnDisplayInfo("changedate", "date", "清理日期"); // 	清理时间
		v.add(col);
		col = new DBColumnDisplayInfo("adjoriginalvalue", "number", "原值"); // 原值
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("adjalreadyvalue", "number", "累计折旧"); // 累计折旧
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("estimatemonth", "number", "预计使用月");
		v.add(col);
		col = new DBColumnDisplayInfo("monthcount", "number", "已计提月");
		v.add(col);
		col = new DBColumnDisplayInfo("specification", "varchar", "规格型号");
		v.add(col);
		col = new DBColumnDisplayInfo("qty", "number", "数量"); // 数量
		col.setNumberDisplayformat("#,##0.######");
		v.add(col);
		col = new DBColumnDisplayInfo("changeid", "number", "变动ID");
		v.add(col);
		return new DBTableModel(v);
	}
	/**
	 * 固定资产变动历史单元详细信息
	 */
	public static DBTableModel getChangehistoryDbmodel(){
		// Unlike the reports above, this model has no year or month columns. It pairs each lookup
		// id (class, change type, supply, use status, depreciation method, place) with a text name
		// column, so the only dropdown is the FA_USED system list.
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("cardid", "number", "卡片ID"); // 卡片ID
		v.add(col);
		col = new DBColumnDisplayInfo("changedate","date","变动日期");//变动日期
		v.add(col);
        col = new DBColumnDisplayInfo("gdzccode", "varchar", "资产编码");
        v.add(col);
        col = new DBColumnDisplayInfo("gdzcname", "varchar", "资产名称");
        v.add(col);
        col = new DBColumnDisplayInfo("classid", "number", "资产类别ID");
		v.add(col);
		col = new DBColumnDisplayInfo("classname", "varchar", "资产类别");
		v.add(col);
        col = new DBColumnDisplayInfo("specification", "varchar", "规格");
        v.add(col);
        col = new DBColumnDisplayInfo("changetypeid", "number", "变动方式ID");
		v.add(col);
        col = new DBColumnDisplayInfo("changetypename", "varchar", "变动方式");
        v.add(col);
        col = new DBColumnDisplayInfo("manufacturer", "varchar", "制造商");
        v.add(col);
        col = new DBColumnDisplayInfo("supplyid", "number", "供应商ID");
		v.add(col);
        col = new DBColumnDisplayInfo("supplyname", "varchar", "供应商");
        v.add(col);
        col = new DBColumnDisplayInfo("proarea", "varchar", "产地");
        v.add(col);
        col = new DBColumnDisplayInfo("usestatusid", "number", "使用状态ID");
		v.add(col);
        col = new DBColumnDisplayInfo("usestatusname", "varchar", "使用状态");
        v.add(col);
        col = new DBColumnDisplayInfo("usedept", "varchar", "使用部门");
        v.add(col);
		col = new DBColumnDisplayInfo("used", "number", "经济用途"); // 经济用途
		col.setEditcomptype("combobox");
		col.setSystemddl("FA_USED");
		v.add(col);
		col = new DBColumnDisplayInfo("depremethodid", "number", "折旧方法ID");
		v.add(col);
        col = new DBColumnDisplayInfo("depremethodname", "varchar", "折旧方法");
        v.add(col);
        col = new DBColumnDisplayInfo("placeid", "number", "存放地点ID");
		v.add(col);
        col = new DBColumnDisplayInfo("placename", "varchar", "存放地点");
        v.add(col);
        // The money columns come as original and adjustment pairs for original value, accumulated
        // depreciation and impairment, each with two decimals.
        col = new DBColumnDisplayInfo("originalvalue", "number", "原值"); // 原值
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
        col = new DBColumnDisplayInfo("adjoriginalvalue", "number", "原值调整"); // 原值调整
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
        col = new DBColumnDisplayInfo("alreadyvalue", "number", "累计折旧"); // 累计折旧
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
        col = new DBColumnDisplayInfo("adjalreadyvalue", "number", "折旧调整"); // 折旧调整
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
        col = new DBColumnDisplayInfo("netvalue", "number", "净值"); // 净值
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
        col = new DBColumnDisplayInfo("todec", "number", "减值准备"); // 减值准备
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
        col = new DBColumnDisplayInfo("adjtodec", "number", "减值调整"); // 减值调整
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
        col = new DBColumnDisplayInfo("netmoney", "number", "净额"); // 净额
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
        col = new DBColumnDisplayInfo("estimatemonth", "number", "预计使用月");
		v.add(col);
        col = new DBColumnDisplayInfo("monthcount", "number", "已计提月");
        v.add(col);
		return new DBTableModel(v);
	}
	
	/**
	 * Builds a four-column model: text item and change columns, a two-decimal money amount and a
	 * numeric stage column.
	 */
	public static DBTableModel getGdzcIadDbmodel() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;

		col = new DBColumnDisplayInfo("item", "varchar", "项目");
		v.add(col);
		col = new DBColumnDisplayInfo("change", "varchar", "变动");
		v.add(col);
		col = new DBColumnDisplayInfo("money", "number", "金额");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("stage", "number", "级别");
		v.add(col);
		return new DBTableModel(v);
	}
	
	/**
	 * Builds twenty columns: systemname, then three blocks of six money columns (original value,
	 * accumulated depreciation, impairment) in that order, then the iserr flag.
	 */
	public static DBTableModel getGdzcAccountDbmodel() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("systemname", "varchar",
				"系统名称");
		v.add(col);

		// The code arrays are indexed in step with name_cols, so entry i of each block gets label
		// i. The loops run to name_cols.length, so a code array shorter than name_cols would throw
		// ArrayIndexOutOfBoundsException.
		String[] originalvalue_cols = new String[] { "beginoriginalvalue",
				"originalvaluedebit", "originalvaluecredit",
				"endoriginalvalue", "originalurdebit", "originalurcredit" };

		String[] alreadyvalue_cos = new String[] { "beginalreadyvalue",
				"alreadyvaluedebit", "alreadyvaluecredit", "endalreadyvalue",
				"alreadyurdebit", "alreadyurcredit" };

		String[] todec_cols = new String[] { "begintodec", "todecdebit",
				"todeccredit", "endtodec", "todecurdebit", "todecurcredit" };

		// The labels repeat in all three blocks, so only the field names set beginoriginalvalue
		// apart from beginalreadyvalue, although both are labelled 期初余额.
		String[] name_cols = new String[] { "期初余额", "本期借方", "本期贷方", "期末余额",
				"借方未记账", "贷方未记账" };

		for (int i = 0; i < name_cols.length; i++) {
			col = new DBColumnDisplayInfo(originalvalue_cols[i], "number",
					name_cols[i]);
			col.setNumberDisplayformat("#,##0.00");
			v.add(col);
		}

		for (int i = 0; i < name_cols.length; i++) {
			col = new DBColumnDisplayInfo(alreadyvalue_cos[i], "number",
					name_cols[i]);
			col.setNumberDisplayformat("#,##0.00");
			v.add(col);
		}

		for (int i = 0; i < name_cols.length; i++) {
			col = new DBColumnDisplayInfo(todec_cols[i], "number", name_cols[i]);
			col.setNumberDisplayformat("#,##0.00");
			v.add(col);
		}

		// iserr is a plain number column with no dropdown and no format.
		col = new DBColumnDisplayInfo("iserr", "number", "是否有差异");
		v.add(col);

		return new DBTableModel(v);
	}
}
