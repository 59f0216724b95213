/*
 * Prepares a bill table for grouped display. installCellRender first installs a table UI whose
 * cells are painted through TableXUIHelper and turns on selected-row highlighting. It then gives
 * each model column shown in the view a BusiTableCellrender that shares the same grouping column
 * and merge-column list. The table's model must be in place before installCellRender is called,
 * since the columns are read from it.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CEditabletableUIX;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.table.TableColumn;

/**
 * <p>Description: 为业务系统的单据表格安装单元格渲染器，初始化单据表格的特殊表现方式</p>
 *
 */
public class BsuiInstallCellRender {
    CEditableTable table = null;
    String duplicol = "";
    String mergercols = "";
    public BsuiInstallCellRender(CEditableTable table,String duplicol,String mergercols) {
        this.table = table;
        this.duplicol = duplicol;
        this.mergercols = mergercols;
    }
    public void installCellRender() {
    	//更改页面表格样式
    	updateBusiTableXUI();
        DBTableModel dm = table.getDbmodel();
        String column = "";
        int cnt = dm.getColumnCount();
        for (int k = 0; k < cnt; k++) {
            column = dm.getColumnDBName(k);
            DBColumnDisplayInfo colinfo = dm.getDBColumnDisplayInfo(column);
            int modelindex = dm.getColumnindex(column);
            // Model indexes are mapped to view positions, so reordered columns get the right
            // renderer. A column not shown in the view maps to -1 and is skipped, as is any
            // position not below the model's column count.
            int colindex = table.convertColumnIndexToView(modelindex);
            if (colindex>-1&&colindex<cnt) {
                TableColumn tc = table.getColumnModel().getColumn(colindex);
                tc.setCellRenderer(new BusiTableCellrender(table, colinfo,duplicol,mergercols));
            }

        }
    }
    
    // 更新业务表格样式
    public void updateBusiTableXUI(){
        BusitableUIX tableui = new BusitableUIX();
        table.setUI(tableui);
        // 特殊渲染选择的行
        table.setHighlightselectedrow(true);
    }
    
    //业务表格样式，单元格交由TableXUIHelper绘制
    class BusitableUIX extends CEditabletableUIX{
    	public BusitableUIX(){
    		super();
    	}
    	@Override
    	protected void paintCell(Graphics g, Rectangle cellRect, int row, int column)
    	{
    		TableXUIHelper.paintCell(table, g, cellRect, row, column, rendererPane);
    	}
    }

}
