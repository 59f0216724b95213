/*
 * Plain bean holding one tab's formula data-fetch settings: default year, start and end date and
 * period, currency, the unposted-voucher and recalc-on-open flags, the numeric-conversion settings
 * and the account set. ParamAdminDlg fills the panel's model from it and writes the model back
 * into it. Each field has a ParamModel column of the same name, so the two lists must stay
 * aligned. copy returns an independent duplicate.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.param;

/**
 * 公式取数参数
 *
 */
public class ParamInfo{
	
	/**
	 * Year and periods are kept as strings; the dialog's defaults set them to "0" rather than this
	 * empty initial value.
	 */
	String accyear = "";
	
	String startdate = "";
	
	String startmonth = "";
	
	String enddate = "";
	
	String endmonth = "";
	
	/**
	 * Currency, picked in ParamModel's combo, which is filled from the currency manager.
	 */
	String fm = "";
	
	//ACCT取数公式包含未记账凭证
	boolean incUnRec = false;
	
	//报表打开时自动重算
	boolean calcOnOpen = false;	
	
	//数值转换
	boolean numtrans = false;	

	//数值转换的运算符
	String oper = "";
	
	//数值转换的系数
	int xs ;
	
	//数值转换的控制小数位数
	boolean kzxsws = false;	
	
	//数值转换的小数位数
	int xsws = 0;	
				
	
	//帐套
	String accountsetid = "";

	public String getAccyear() {
		return accyear;
	}

	public void setAccyear(String accyear) {
		this.accyear = accyear;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getStartmonth() {
		return startmonth;
	}

	public void setStartmonth(String startmonth) {
		this.startmonth = startmonth;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getEndmonth() {
		return endmonth;
	}

	public void setEndmonth(String endmonth) {
		this.endmonth = endmonth;
	}

	public String getFm() {
		return fm;
	}

	public void setFm(String fm) {
		this.fm = fm;
	}

	public boolean isIncUnRec() {
		return incUnRec;
	}

	public void setIncUnRec(boolean incUnRec) {
		this.incUnRec = incUnRec;
	}

	public boolean isCalcOnOpen() {
		return calcOnOpen;
	}

	public void setCalcOnOpen(boolean calcOnOpen) {
		this.calcOnOpen = calcOnOpen;
	}

	public boolean isNumtrans() {
		return numtrans;
	}

	public void setNumtrans(boolean numtrans) {
		this.numtrans = numtrans;
	}

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	/**
	 * xs has no initializer, so it starts at 0, like xsws.
	 */
	public int getXs() {
		return xs;
	}

	public void setXs(int xs) {
		this.xs = xs;
	}

	public boolean isKzxsws() {
		return kzxsws;
	}

	public void setKzxsws(boolean kzxsws) {
		this.kzxsws = kzxsws;
	}

	public int getXsws() {
		return xsws;
	}

	public void setXsws(int xsws) {
		this.xsws = xsws;
	}
	
	public String getAccountsetid() {
		return accountsetid;
	}

	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}

	/**
	 * Field-by-field duplicate. Every field is a primitive or an immutable String, so later setter
	 * calls on either instance leave the other unchanged. A field added to the class must also be
	 * added here, or copies will silently hold its default.
	 */
	public ParamInfo copy() {
		ParamInfo paramInfo = new ParamInfo();
		paramInfo.accyear = accyear;
		paramInfo.startdate = startdate;
		paramInfo.startmonth = startmonth;
		paramInfo.enddate = enddate;
		paramInfo.endmonth = endmonth;
		paramInfo.fm = fm;
		paramInfo.incUnRec = incUnRec;
		paramInfo.calcOnOpen = calcOnOpen;
		paramInfo.numtrans = numtrans;
		paramInfo.oper = oper;
		paramInfo.xs = xs;
		paramInfo.kzxsws = kzxsws;
		paramInfo.xsws = xsws;
		paramInfo.accountsetid = accountsetid;
		return paramInfo;
	}

}
