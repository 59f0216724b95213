/*
 * Maintains customer sale prices in a single-table page, keeping each row's use unit and
 * quantities in step with the goods' base unit. Adding a row is a two-step hand-off. onAddedBefore
 * records the company of the row selected in tcomp into the last* fields, and onAddedAfter writes
 * those values, the operator's account set and an active status onto the new row. Edits to unit or
 * use-quantity columns are converted to base quantities through UnitDynLoad and passed back
 * through the base handler so the dependent columns are processed too. doInitialPage names the
 * customer column the add hooks use and loads all rows.
 */
package com.callebex.tfn.base.price.sa;

import com.callebex.np.auth.TUserinfo;
import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.tfn.base.tfnhelper.UnitDynLoad;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.math.BigDecimal;

import org.apache.log4j.Category;

public class SaPriceController extends TFEditmodeController
{
	Category logger = Category.getInstance(SaPriceController.class);
	/**
	 * Company of the row selected just before an add. onAddedBefore sets it and onAddedAfter reads
	 * it. It holds empty strings when nothing was selected.
	 */
	String lastcompanyid ;
	String lastcompanycode ;
	String lastcompanyname ;
	@Override
	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		//设定默认新增的往来单位
		int row = tcomp.getRow();
		// this.companyid holds a column name set in doInitialPage ("customid"), so the remembered
		// id lands in the customer column.
		tcomp.getDbmodel().setItemValue(row, this.companyid, lastcompanyid);
		tcomp.getDbmodel().setItemValue(row, "companycode", lastcompanycode);
		tcomp.getDbmodel().setItemValue(row, "companyname", lastcompanyname);
		//设置默认值
		tcomp.getDbmodel().setItemValue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid()) ;
		tcomp.getDbmodel().setItemValue(row, "usestatus", "1") ;
		tcomp.dataChanged(row) ;
		return super.onAddedAfter(eventcomp, event);
	}
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		// With no current row there is no goods to filter by, so no extra condition is added to
		// the lookup.
		int row = fcomp.getRow();
		if(row < 0) return "";
		String goodsid = fcomp.getDbmodel().getItemValue(row, "goodsid");
		if(colname.equals("goodsuseunit")){
			// Only text that parses as a number is put into the SQL: " 17 " becomes 17 and "1E+3"
			// becomes 1000. Anything else gives an empty condition.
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
	 * Returns the plain decimal form of the trimmed string, or null when it is null or not
	 * numeric.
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
		// The base handler runs first for the edited column. Each branch below then writes
		// dependent columns and calls it again for them.
		super.onItemchangedAfter(eventcomp, row, colname, value);
		if(colname.equals("goodsunitid")){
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
			// Converts the entered use quantity with the row's use unit into beginqty, which is
			// read back and passed to the base handler.
			UnitDynLoad.converrateQty(fcomp, row, goodsuseunitid, value, "beginqty"); //使用数量换算为基本数量
			super.onItemchangedAfter(eventcomp, row, "beginqty", fcomp.getItemvalue(row, "beginqty")); //使得换算数量成为编辑状态
		}
		if(colname.equals("enduseqty")){
			String goodsuseunitid  = fcomp.getItemvalue(row, "goodsuseunitid");
			UnitDynLoad.converrateQty(fcomp, row, goodsuseunitid, value, "endqty"); //使用数量换算为基本数量
			super.onItemchangedAfter(eventcomp, row, "endqty", fcomp.getItemvalue(row, "endqty")); //使得换算数量成为编辑状态
		}
		if(colname.equals("goodsuseunitid")){
			//如果修改了换算单位,使用单位的值也要改变(基本单位的值不会变化)
			String enduseqty = fcomp.getDbmodel().getItemValue(row, "enduseqty");
			String beginuseqty = fcomp.getDbmodel().getItemValue(row, "beginuseqty");
			// A new use unit changes both conversions, so end and begin quantities are recomputed
			// with the new unit id.
			UnitDynLoad.converrateQty(fcomp, row, value, enduseqty, "endqty"); //使用数量换算为基本数量
			UnitDynLoad.converrateQty(fcomp, row, value, beginuseqty, "beginqty"); //使用数量换算为基本数量
			super.onItemchangedAfter(eventcomp, row, "endqty", fcomp.getDbmodel().getItemValue(row, "endqty")); //使得换算数量成为编辑状态
			super.onItemchangedAfter(eventcomp, row, "beginqty", fcomp.getDbmodel().getItemValue(row, "beginqty")); //使得换算数量成为编辑状态
		}
		fcomp.dataChanged(row);
		// Returns 0 whatever the base handler returned.
		return 0;
	}
	@Override
	protected int onAddedBefore(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// 设定默认新增的往来单位
		int row = tcomp.getRow();
		// With nothing selected, the new row gets empty company fields instead of values left from
		// an earlier add.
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
		// Must be set before any add, because both add hooks use it as the company id column name.
		companyid = "customid"; //字段的front命名会不同,需要动态维护一下
		busitype = 2; //业务类型,2.客户
		tablename = "t_sa_price_v";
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
