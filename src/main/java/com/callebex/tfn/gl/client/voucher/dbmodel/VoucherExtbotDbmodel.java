/*
 * Lists the columns of a voucher entry's detail area: display names for each analysis dimension,
 * quantity and price, currency, and the hidden ids behind the names. The static builder runs
 * before the DBTableModel superclass constructor and is passed to it. The id columns for
 * departments, employees, companies, projects, goods, ext1-ext6 and the base unit are created with
 * setReadonly(true). The one column given a display format is the exchange rate. Many column names
 * match those of the entry model, so values can be copied between the two by name.
 */
package com.callebex.tfn.gl.client.voucher.dbmodel;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * Column model only; rows, editing and persistence come from DBTableModel.
 */
public class VoucherExtbotDbmodel extends DBTableModel {

	/**
	 * Fixed serial version so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public VoucherExtbotDbmodel() {
		super(createCols());
	}
	
	/**
	 * Package-private and static, so other classes in this package can build the same column list
	 * without creating a model; each call returns a new Vector.
	 */
	static Vector<DBColumnDisplayInfo> createCols () {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		
		DBColumnDisplayInfo col;
		// The name columns come first, in the same dimension order as the read-only id columns
		// further down (dept, employee, company, project, goods, ext1-6).
		col = new DBColumnDisplayInfo("deptname", "varchar", "部门");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("employeename", "varchar", "人员");
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("companyname", "varchar", "往来单位");
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("projectname", "varchar", "项目");
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("goodsname", "varchar", "货品");
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("extname1", "varchar", "扩展1");
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("extname2", "varchar", "扩展2");
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("extname3", "varchar", "扩展3");
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("extname4", "varchar", "扩展4");
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("extname5", "varchar", "扩展5");
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("extname6", "varchar", "扩展6");
		cols.add(col);			
		
		// unitqty and useunitqty are separate columns, one per unit, matching unitid and useunitid
		// at the end of the list.
		col = new DBColumnDisplayInfo("unitqty", "number", "基本单位数量");
		cols.add(col);		
		   
		col = new DBColumnDisplayInfo("useunitqty", "number", "数量");
		cols.add(col);	

		col = new DBColumnDisplayInfo("unitprice", "number", "单价");
		cols.add(col);		
		   
		col = new DBColumnDisplayInfo("fmid", "number", "币别ID");
		cols.add(col);		
		   
		// The padded label is used exactly as written; the spaces inside it are part of the
		// displayed text.
		col = new DBColumnDisplayInfo("fmname", "varchar", "币    别");
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("exchangerate", "number", "汇率");
		// Read as a DecimalFormat pattern, this gives digit grouping and four to six decimal
		// places: 6.5 shows as 6.5000, and 1234.1234567 as 1,234.123457.
		col.setNumberDisplayformat("#,##0.0000##");
		cols.add(col);
		
		// Each name column above has a matching id column here, set read-only so the id is not
		// edited directly in this area.
		col = new DBColumnDisplayInfo("deptid", "number", "部门ID");
		col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("employeeid", "number", "人员ID");
		col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("companyid", "number", "往来单位ID");
		col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("projectid", "number", "项目ID");
		col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("goodsid", "number", "货品ID");
		col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("ext1id", "number", "扩展1ID");
		col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("ext2id", "number", "扩展2ID");
		col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("ext3id", "number", "扩展3ID");
		col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("ext4id", "number", "扩展4ID");
		col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("ext5id", "number", "扩展5ID");
		col.setReadonly(true);
		cols.add(col);
		   
		col = new DBColumnDisplayInfo("ext6id", "number", "扩展6ID");
		col.setReadonly(true);
		cols.add(col);
		   
		// unitid is read-only while useunitid below keeps the default, so the unit in use can be
		// changed in this area and the base unit cannot.
		col = new DBColumnDisplayInfo("unitid", "number", "基本单位");
		col.setReadonly(true);
		cols.add(col);		
		   
		col = new DBColumnDisplayInfo("useunitid", "number", "使用单位");
		cols.add(col);
		
		return cols;
			
	}

}
