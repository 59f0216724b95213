/*
 * Defines the eight-column table model that carries the auxiliary items chosen in the dialog. Each
 * checked item becomes one row holding its flag column name, start and end code, sort order,
 * display title, and its id, name and code column names.
 */
package com.callebex.tfn.gl.client.book.accountbooks.bookaux;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**
 * 存储从辅助核算对话框返回的数据库模型
 *
 */
public class AuxDbmodel extends DBTableModel
{
	
   
    public AuxDbmodel()
    {
        super(createCols());
    }

    /**
     * BookAuxDlg reads and writes these columns by name in bindData and onOk, so renaming any
     * column here must be matched there.
     */
    static Vector<DBColumnDisplayInfo> createCols()
    {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();  
        DBColumnDisplayInfo col = null;
		// 辅助核算项
		col = new DBColumnDisplayInfo("auxflag", "varchar"); 
		cols.add(col);
		
		// 开始编码
		col = new DBColumnDisplayInfo("scode", "varchar"); 
		cols.add(col);

		// 结束编码
		col = new DBColumnDisplayInfo("ecode", "varchar"); 
		cols.add(col);

		// 排列顺序
		col = new DBColumnDisplayInfo("order", "number"); 
		cols.add(col);
		
		// 辅助核算项名称
		col = new DBColumnDisplayInfo("auxname", "varchar"); 
		cols.add(col);
		
		// id列名
		col = new DBColumnDisplayInfo("idcolumn", "number"); 
		cols.add(col);
				
		// 名称列名
		col = new DBColumnDisplayInfo("namecolumn", "varchar"); 
		cols.add(col);
		
		// 编码列名
		col = new DBColumnDisplayInfo("codecolumn", "varchar"); 
		cols.add(col);
		        
        return cols;
    }
}
