/*
 * Maintains supplier purchase prices in a single-table page and mirrors the customer price page in
 * structure. Before an add, onAddedBefore copies the company of the selected tcomp row into the
 * last* fields. onAddedAfter opens fcomp for editing and stamps those values, an active status and
 * tcomp's account set onto the new row. Changes to base unit, use unit or use quantities are
 * converted into base quantities with UnitDynLoad, then handed to the base handler as further
 * changes. doInitialPage points the company hooks at the supplier column and loads all rows.
 */
package com.callebex.tfn.base.price.su;

import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.math.BigDecimal;

import org.apache.log4j.Category;

public class SuPriceController extends TFEditmodeController
{
	Category logger = Category.getInstance(SuPriceController.class);
	String lastcompanyid ;
	String lastcompanycode ;
	String lastcompanyname ;
	@Override
	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		// Editing is started before the defaults are written into the new row.
		fcomp.startEdit();
		//设定默认新增的往来单位
		int row = tcomp.getRow();
		// this.companyid is "supplyid" once doInitialPage has run, so the remembered supplier id
		// fills that column.
		tcomp.getDbmodel().setItemValue(row, this.companyid, lastcompanyid);
		tcomp.getDbmodel().setItemValue(row, "companycode", lastcompanycode);
		tcomp.getDbmodel().setItemValue(row, "companyname", lastcompanyname);
		//设置默认值
		tcomp.getDbmodel().setItemValue(row, "usestatus", "1") ;
		tcomp.getDbmodel().setItemValue(row, "accountsetid", tcomp.getAccountsetid()) ;
		tcomp.dataChanged(row) ;
		super.onAddedAfter(eventcomp, event);
		// Returns 0 regardless of the base result.
		return 0;
	}
	@Override
	public void onInitAuthmap() {
		super.onInitAuthmap();
	}
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		int row = fcomp.getRow();
		// No current row means no goods id, so the lookup gets no extra condition.
		if(row < 0) return "";
		String goodsid = fcomp.getDbmodel().getItemValue(row, "goodsid");
		if(colname.equals("goodsuseunit")){
			// Only numeric text reaches the SQL string: " 8 " gives 8 and "2.50" stays 2.50. Null
			// or non-numeric input gives an empty condition.
			String goodsidliteral = numericLiteral(goodsid);
			if(goodsidliteral!=null){
				return " exists (select 1 from pub_goods where pub_goods.unitsid=t_busi_units_dtl_v.unitsid and pub_goods.goodsid="+goodsidliteral+")";
			}else{
				return "";
			}
		}else{
			return  super.getHovOtherWheres(wherescomp, colname);
		}
	}
	/**
	 * Trims and parses with BigDecimal, returning its plain string form, or null for null or
	 * unparsable text.
	 */
	private static String numericLiteral(String value) {
		if(value == null) return null;
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}
	@Override
	public int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		// The edited column goes through the base handler first. Each branch then updates a
		// dependent column and sends it through the base handler as well.
		super.onItemchangedAfter(eventcomp, row, colname, value);
		if(colname.equals("goodsunitid")){
			// Choosing a base unit id also makes it the use unit id, so the conversion starts at
			// one base unit per use unit.
			fcomp.getDbmodel().setItemValue(row, "goodsuseunitid", value); //将基本单位id的值赋给使用单位id
			super.onItemchangedAfter(eventcomp, row, "goodsuseunitid", value); //使得换算数量成为编辑状态
		}
		if(colname.equals("goodsunit")){
			fcomp.getDbmodel().setItemValue(row, "goodsuseunit", value); //将基本单位的值赋给使用单位
			super.onItemchangedAfter(eventcomp, row, "goodsuseunit", value); //使得换算数量成为编辑状态
		}
		//使用数量的change
		if(colname.equals("beginuseqty")){
			String goodsuseunitid  = fcomp.getItemvalue(row, "goodsuseunitid");
			UnitDynLoad.converrateQty(fcomp, row, goodsuseunitid, value, "beginqty"); //使用数量换算为基本数量
			super.onItemchangedAfter(eventcomp, row, "beginqty", fcomp.getDbmodel().getItemValue(row, "beginqty")); //使得换算数量成为编辑状态
		}
		if(colname.equals("enduseqty")){
			String goodsuseunitid  = fcomp.getItemvalue(row, "goodsuseunitid");
			// The helper fills endqty from the entered use quantity and the row's use unit. That
			// value is read back for the base handler.
			UnitDynLoad.converrateQty(fcomp, row, goodsuseunitid, value, "endqty"); //使用数量换算为基本数量
			super.onItemchangedAfter(eventcomp, row, "endqty", fcomp.getDbmodel().getItemValue(row, "endqty")); //使得换算数量成为编辑状态
		}
		if(colname.equals("goodsuseunitid")){
			//如果修改了换算单位,使用单位的值也要改变(基本单位的值不会变化)
			String enduseqty = fcomp.getDbmodel().getItemValue(row, "enduseqty");
			String beginuseqty = fcomp.getDbmodel().getItemValue(row, "beginuseqty");
			// Switching the use unit invalidates both stored base quantities, so end and begin are
			// reconverted with the new unit id.
			UnitDynLoad.converrateQty(fcomp, row, value, enduseqty, "endqty"); //使用数量换算为基本数量
			UnitDynLoad.converrateQty(fcomp, row, value, beginuseqty, "beginqty"); //使用数量换算为基本数量
			super.onItemchangedAfter(eventcomp, row, "endqty", fcomp.getDbmodel().getItemValue(row, "endqty")); //使得换算数量成为编辑状态
			super.onItemchangedAfter(eventcomp, row, "beginqty", fcomp.getDbmodel().getItemValue(row, "beginqty")); //使得换算数量成为编辑状态
		}
		fcomp.dataChanged(row);
		return 0;
	}
	@Override
	protected int onAddedBefore(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// 设定默认新增的往来单位
		int row = tcomp.getRow();
		// If nothing is selected, the company fields are cleared so the new row does not inherit
		// values from an earlier add.
		if (row < 0) {
			lastcompanyid = "";
			lastcompanycode = "";
			lastcompanyname = "";
			return 0;
		}
		lastcompanyid = tcomp.getDbmodel().getItemValue(row, this.companyid);
		lastcompanycode = tcomp.getDbmodel().getItemValue(row, "companycode");
		lastcompanyname = tcomp.getDbmodel().getItemValue(row, "companyname");
		return 0;
	}
	String companyid="";//字段的front命名会不同,需要动态维护一下
	int busitype;//业务类型, 1.供应, 2.客户
	String tablename="";
	public int doInitialPage() {
		super.doInitialPage();
		fcomp.onInitPage();
		// Must be set before adds happen, since both add hooks use it as the column name.
		companyid = "supplyid"; //字段的front命名可能会不同,需要动态维护一下
		busitype = 1; //业务类型,1.供应
		tablename = "t_su_price_v";
		autoRetrieve("");
		return 0;
	}

	public void autoRetrieve(String wheres) {
		execQuery(wheres,comp);
	}
	@Override
	protected String getNotemptyColumn() {
		return "goodscode,companycode,useprice"; //必输项
	}
}
