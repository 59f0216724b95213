/*
 * Sellable-quantity lookup built on SaleQtyBaseHov. It supplies search fields for goods code and
 * name, a grid that leads with the quantity column, and the column lists the base reads through
 * getColumns and getGoodsColname. buildQuerypanel lets the base build the panel and then ticks the
 * inherited lot, batch and location boxes. createTable builds the base table and then removes ID
 * and secondary columns from it by name.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;
import com.callebex.tpexp.tpclient.hov.SaleQtyBaseHov;

import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.table.TableModel;

/**
 * 货品-可销售数量Hov
 */
public class GoodsQtyHov extends SaleQtyBaseHov{

	 
	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		DBColumnDisplayInfo col = null;
		Querycondline ql = null;
		// --编码--
		col = new DBColumnDisplayInfo("goodscode", "varchar", "货品编码");
		ql = new Querycondline(cond, col);
		cond.add(ql);
		// --名称--
		col = new DBColumnDisplayInfo("goodsname", "varchar", "货品名称");
		ql = new Querycondline(cond, col);
		cond.add(ql);
		return cond;
	}
	
	@Override
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel pane=super.buildQuerypanel(querycond);
		// Set only after the base panel exists, so the three boxes start ticked each time this
		// panel is built.
		lotbox.setSelected(true);
		batchbox.setSelected(true);
		posbox.setSelected(true);
		return pane;
	}
	@Override
	protected TableModel createTablemodel() {
		// The order of this vector sets the grid order: quantity first, then the descriptive
		// columns, then the ID columns that createTable later removes.
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		col = new DBColumnDisplayInfo("goodsqty", "number", "可销数量");
		// Uses grouped thousands and up to eight decimals, with no decimals forced: 1234.5 shows
		// as 1,234.5, and 3 shows as 3.
		col.setNumberDisplayformat("#,##0.########");
		cols.add(col);
		//--货品编码--
		col = new DBColumnDisplayInfo("goodscode", "varchar", "货品编码");
		cols.add(col);
		//--货品名称
		col = new DBColumnDisplayInfo("goodsname", "varchar", "货品名称");
		cols.add(col);
		//--货品规格--
		col=new DBColumnDisplayInfo("goodstype", "varchar", "规格");
		cols.add(col);
		//--基本单位-
		col = new DBColumnDisplayInfo("goodsunit", "varchar", "基本单位");
		cols.add(col);
		//--辅助属性--
		col = new DBColumnDisplayInfo("goodsauxname", "varchar", "辅助属性");
		cols.add(col);
		//--仓库--
		col = new DBColumnDisplayInfo("storename", "varchar", "仓库");
		cols.add(col);
		//--批次--
		col = new DBColumnDisplayInfo("batchno", "varchar", "批次");
		cols.add(col);
		//--批号
		col = new DBColumnDisplayInfo("lotno", "varchar", "批号");
		cols.add(col);
		
		//--货位
		col = new DBColumnDisplayInfo("posno", "varchar", "货位");
		cols.add(col);
		//--货品ID
		col = new DBColumnDisplayInfo("goodsid", "number", "货品ID");
		cols.add(col);
		//--辅助属性编码
		col = new DBColumnDisplayInfo("goodsauxcode", "varchar", "辅助属性编码");
		cols.add(col);
		
		//--仓库ID
		col = new DBColumnDisplayInfo("storeid", "number", "仓库ID");
		cols.add(col);
		//--批次ID--
		col = new DBColumnDisplayInfo("batchid", "number", "批次ID");
		cols.add(col);
		//--批号ID
		col = new DBColumnDisplayInfo("lotid", "number", "批号ID");
		cols.add(col);
		
		//--货位ID--
		col = new DBColumnDisplayInfo("posid", "number", "货位ID");
		cols.add(col);
		//--基本单位ID--
		col = new DBColumnDisplayInfo("goodsunitid", "number", "基本单位ID");
		cols.add(col);
		
		return new DBTableModel(cols);
	}
	@Override
	public String[] getColumns() {
		// Covers every model column except goodsqty.
		return new String[]{"goodsid", "goodsname", "goodscode", "goodsunit", "goodsunitid", "goodstype","goodsauxname","goodsauxcode", "storeid", "storename", "batchno","batchid","lotid","lotno","posid", "posno"};
	}

	@Override
	protected String[] getGoodsColname() {
		// Unlike getColumns, this list includes goodsqty and leaves out the batch, lot and
		// location columns.
		return new String[]{"goodsid", "goodsname", "goodscode","goodsunit", "goodsunitid","goodsqty", "goodstype","goodsqty", "goodsauxname", "goodsauxcode","storeid", "storename"};
	}
	@Override
	protected CTable createTable() {
		// Columns are removed by name from the table the base has already built, so each name here
		// must match one defined in createTablemodel.
		CTable table=super.createTable();
		table.getDbmodel();
		//--隐藏货品ID--
		table.removeColumn("goodsid");
		//--隐藏批号ID--
		table.removeColumn("lotid");
		//--隐藏货位ID
		table.removeColumn("posid");
		//--隐藏仓库ID--
		table.removeColumn("storeid");
		//--隐藏批次ID
		table.removeColumn("batchid");
		//--隐藏基本单位
		table.removeColumn("goodsunit");
		//--隐藏基本单位ID
		table.removeColumn("goodsunitid");
		//--隐藏规格--
		table.removeColumn("goodstype");
		//--隐藏批次ID--
		table.removeColumn("batchid");
		//--隐藏辅助属性编码--
		table.removeColumn("goodsauxcode");
		return table;
	}
   
}
