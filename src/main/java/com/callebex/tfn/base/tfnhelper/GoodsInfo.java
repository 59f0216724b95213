/*
 * Holds the attributes of one goods item as plain string fields, with a getter and setter for each
 * and no logic or validation. All values, including prices and yes/no flags such as isbatch, are
 * kept as strings, so parsing is left to the code that uses them.
 */
package com.callebex.tfn.base.tfnhelper;

public class GoodsInfo {
    //辅助属性
	String goodsauxname;
	
	String sarate;    //售价
	String surate;   //供货价
	String goodscode;  //商品编码
    String goodsname; //商品名称
    String isbatch;   //是否使用批号
    String islot;    //是否使用保质期
    String accmode; //科目类型
    String storeid ;//仓库信息
    String supplyid;//供货厂商
    String goodsid;
    String accountsetid;
    //单位组
    String unitsid;
    //单位id
    String unitid;
    
	public String getUnitsid() {
		return unitsid;
	}
	public void setUnitsid(String unitsid) {
		this.unitsid = unitsid;
	}
	public String getUnitid() {
		return unitid;
	}
	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}
	public String getAccountsetid() {
		return accountsetid;
	}
	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}
	public String getGoodsid() {
		return goodsid;
	}
	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}
	public String getSupplyid() {
		return supplyid;
	}
	public void setSupplyid(String supplyid) {
		this.supplyid = supplyid;
	}
	public String getStoreid() {
		return storeid;
	}
	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}
	public String getAccmode() {
		return accmode;
	}
	public void setAccmode(String accmode) {
		this.accmode = accmode;
	}
	public String getIslot() {
		return islot;
	}
	public void setIslot(String islot) {
		this.islot = islot;
	}
	public String getIsbatch() {
		return isbatch;
	}
	public void setIsbatch(String isbatch) {
		this.isbatch = isbatch;
	}
	public String getGoodsname() {
		return goodsname;
	}
	public void setGoodsname(String goodsname) {
		this.goodsname = goodsname;
	}
	public String getGoodscode() {
		return goodscode;
	}
	public void setGoodscode(String goodscode) {
		this.goodscode = goodscode;
	}
	public String getSarate() {
		return sarate;
	}
	public void setSarate(String sarate) {
		this.sarate = sarate;
	}
	public String getSurate() {
		return surate;
	}
	public void setSurate(String surate) {
		this.surate = surate;
	}
	public String getGoodsauxname() {
		return goodsauxname;
	}
	public void setGoodsauxname(String goodsauxname) {
		this.goodsauxname = goodsauxname;
	}

}
