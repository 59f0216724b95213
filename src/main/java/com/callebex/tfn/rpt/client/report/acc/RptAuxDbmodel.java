/*
 * Defines the columns of a report parameter table in which a user picks an account range and
 * limits the report along business and extension dimensions. createCols builds every column in
 * display order: an account parameter, a statistic-dimension combo box, a from/to account pair
 * with account lookups, then one block of five columns per dimension. Each block holds a flag
 * checkbox, a from/to code pair wired to a lookup, and a read-only from/to ID pair. Extension
 * titles come from the current account set's extension configuration, falling back to numbered
 * defaults.
 */
package com.callebex.tfn.rpt.client.report.acc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

public class RptAuxDbmodel extends DBTableModel {
	private static final long serialVersionUID = 1L;

	public RptAuxDbmodel() {
		// createCols is static because its result must be passed to the superclass constructor
		// before the instance exists.
		super(createCols());
	}

	/**
	 * Returns 4 leading columns plus 5 per dimension for 5 fixed and 6 extension dimensions, which
	 * gives 59 columns in total.
	 */
	static Vector<DBColumnDisplayInfo> createCols() {
		Vector<DBColumnDisplayInfo> cols=new Vector();
		//科目参数
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("accountparam","varchar","科目参数");
		cols.add(col);
		//统计维度
		col=new DBColumnDisplayInfo("stadime","number",
				"统计维度");
		col.setEditcomptype("combobox");
		// The stored values run from "1" to "11", matching the five fixed dimensions followed by
		// the six extension dimensions in the order their column blocks are built below.
		col.addComboxBoxItem("1","部门");
		col.addComboxBoxItem("2","往来单位");
		col.addComboxBoxItem("3","人员");
		col.addComboxBoxItem("4","货品");
		col.addComboxBoxItem("5","项目");
		col.addComboxBoxItem("6","扩展1");
		col.addComboxBoxItem("7","扩展2");
		col.addComboxBoxItem("8","扩展3");
		col.addComboxBoxItem("9","扩展4");
		col.addComboxBoxItem("10","扩展5");
		col.addComboxBoxItem("11","扩展6");
		cols.add(col);
		//起始科目
		col=new DBColumnDisplayInfo("accounts","varchar","科目代码");
		HashMap<String,String> hovmap=new HashMap();
		// The map pairs the lookup's "accountcode" field with this column, so the code picked in
		// the lookup fills "accounts".
		hovmap.put("accountcode","accounts");
		(new CompHovHelp()).SetColHov(col, "accounts",
		"com.callebex.tfn.base.hov.AccountHov", hovmap, "card");
		cols.add(col);
		//截止科目
		col=new DBColumnDisplayInfo("accounte","varchar","至");
		hovmap=new HashMap();
		hovmap.put("accountcode","accounte");
		(new CompHovHelp()).SetColHov(col, "accounte",
		"com.callebex.tfn.base.hov.AccountHov", hovmap, "card");
		cols.add(col);
		// 循环配置相关的维度信息
		String[] flagcols = { "deptflag", "companyflag", "employeeflag", "goodsflag",
				"projectflag" };
		String[] codecols = { "deptcode", "companycode", "employeecode", "goodscode", "projectcode" };
		String[] seqcols = { "deptid", "companyid", "employeeid", "goodsid",
				"projectid" };
		String[] titlecols = { "部门", "往来单位", "人员", "货品", "项目" };
		String[] classs={"com.callebex.tfn.base.hov.DeptHov",
				"com.callebex.tfn.base.hov.ComHov","com.callebex.tfn.base.hov.EmpHov",
				"com.callebex.tfn.base.hov.GoodsHov","com.callebex.tfn.base.hov.ProjHov"};
		// The arrays are parallel by index, so each must hold one entry per dimension. For
		// example, index 0 yields deptflag, sdeptcode, edeptcode, sdeptid and edeptid.
		String[] hovcodes = { "companycode", "companycode", "employeecode", "goodscode", "projectcode" };
		String[] hovids={"companyid","companyid","employeeid","goodsid","projectid"};
		// The same map is used for every fixed dimension, so entries added in earlier passes stay
		// in it.
		HashMap<String, String> colmap = new HashMap<String, String>();
		for (int i = 0; i < flagcols.length; i++) {
			// 复选框
			col = new DBColumnDisplayInfo( flagcols[i],"number",
					titlecols[i]);
			col.setEditcomptype("checkbox");
			cols.add(col);
			// 某维度的代码范围(从)
			col = new DBColumnDisplayInfo("s" + codecols[i],
					"varchar", "编码范围");
			colmap.put(hovcodes[i], "s" + codecols[i]);
			// Besides the code, the lookup's ID field is mapped to the matching read-only ID
			// column, which lets a picked code fill in its ID as well.
			colmap.put(hovids[i], "s" + seqcols[i]);
			(new CompHovHelp()).SetColHov(col,
					"s" + codecols[i],classs[i],
					colmap, "card");
			cols.add(col);
			// 某维度的代码范围(至)
			col = new DBColumnDisplayInfo("e" + codecols[i],
					"varchar", "至");
			colmap.put(hovcodes[i], "e" + codecols[i]);
			colmap.put(hovids[i], "e" + seqcols[i]);
			(new CompHovHelp()).SetColHov(col,
					"e" + codecols[i],classs[i],										
					colmap, "card");
			cols.add(col);
			// 某维度的ID范围(从)
			col = new DBColumnDisplayInfo("s" + seqcols[i],
					"varchar", "开始ID");
			col.setReadonly(true);
			cols.add(col);
			// 某维度的ID范围(至)
			col = new DBColumnDisplayInfo("e" + seqcols[i],
					"varchar", "结束ID");
			col.setReadonly(true);
			cols.add(col);
		}
		ExtManager mgr = ExtManager.getInstance(TUserinfo
				.getCurrentoperator().getAccountsetid());
		// A negative result means no bound row was found, and extension titles then keep their
		// numbered defaults.
		int fr=mgr.getBindrow("t_gl_account", "t_gl_account_v");
		// 循环配置相关的扩展信息
		flagcols = new String[] { "ext1flag", "ext2flag", "ext3flag","ext4flag",
				"ext5flag","ext6flag" };
		codecols = new String[] { "extcode1", "extcode2", "extcode3","extcode4",
				"extcode5","extcode6" };
		seqcols = new String[] { "ext1id", "ext2id", "ext3id","ext4id",
				"ext5id","ext6id" };
		String value="";
		HashMap<String,String> mapss=new HashMap<String,String>();
		for (int i = 0; i < flagcols.length; i++) {
			value="扩展"+(i+1);
			if(fr>=0){
				// The configured title is read from "typename" plus the 1-based index, for example
				// "typename3" when i is 2. A null or empty value falls back to "扩展3".
				value = mgr.getExtValue(fr, "typename"+(i+1));
				if(value==null || value.length() ==0)
					value="扩展"+(i+1);
			}
			// 复选框
			col = new DBColumnDisplayInfo( flagcols[i],"number",
					value);
			col.setEditcomptype("checkbox");
			// Unlike the fixed dimensions' flags, the extension flag checkboxes are read-only.
			col.setReadonly(true);
			cols.add(col);
			// 某维度的代码范围(从)
			col = new DBColumnDisplayInfo("s" + codecols[i],
					"varchar", "编码范围");
			// ExtHov fills the code and ID columns through "extid" and "extcode". The keys are
			// overwritten for each column, so they always point at the current from or to pair.
			mapss.put("extid","s"+ seqcols[i]);
			mapss.put("extcode","s"+ codecols[i]);
			(new CompHovHelp()).SetColHov(col,
					"s" + codecols[i],"com.callebex.tfn.base.hov.ExtHov",
					mapss, "card");
			cols.add(col);
			// 某维度的代码范围(至)
			col = new DBColumnDisplayInfo("e" + codecols[i],
					"varchar", "至");
			mapss.put("extid","e"+ seqcols[i]);
			mapss.put("extcode","e"+ codecols[i]);
			(new CompHovHelp()).SetColHov(col,
					"e" + codecols[i],"com.callebex.tfn.base.hov.ExtHov",
					mapss, "card");
			cols.add(col);
			// 某维度的ID范围(从)
			col = new DBColumnDisplayInfo("s" + seqcols[i],
					"varchar", "开始ID");
			col.setReadonly(true);
			cols.add(col);
			// 某维度的ID范围(至)
			col = new DBColumnDisplayInfo("e" + seqcols[i],
					"varchar", "结束ID");
			col.setReadonly(true);
			cols.add(col);
		}
		return cols;
	}
}
