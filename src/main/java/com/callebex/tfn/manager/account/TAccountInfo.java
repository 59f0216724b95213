/*
 * Mutable holder for one account's settings: identity and naming strings, flags for which analysis
 * dimensions apply (department, company, employee, goods, project and six extension slots), cash
 * and profit markers, direction, stage, and several related ids. Only accountid is set by the
 * constructor. Every other field starts from the default written at its declaration and changes
 * through plain getters and setters that make no checks.
 */
package com.callebex.tfn.manager.account;

//该类用于存储科目信息
public class TAccountInfo {

	/**
	 * These fields are package-private, so any class in this package can read and write them
	 * without going through the accessors.
	 */
	String accountid;
	String accountcode;
	String accountname;
	String fullname;
	/**
	 * accountcode, accountname and fullname stay null until they are set, unlike the string fields
	 * further down, which start as empty strings.
	 */
	public TAccountInfo(String accountid){
		this.accountid=accountid;
	}
	boolean deptflag = false;
	boolean fmflag = false;
	boolean qtyflag = false;
	boolean employeeflag = false;
	boolean companyflag = false;
	boolean goodsflag = false;
	boolean projectflag = false;
	boolean ext1flag = false;
	boolean ext2flag = false;
	boolean ext3flag = false;
	boolean ext4flag = false;
	boolean ext5flag = false;
	boolean ext6flag = false;
	boolean leaf = false;
	boolean deficit = false;

	/**
	 * Starts at 1, and setDirection accepts any int without a range check.
	 */
	int direction = 1;

	String controlSystem = "";
	String uomid = "";
	String unitsid = "";
	String foreignid = "";
	boolean cashflag = false;
	boolean bankflag = false;
	boolean cashequflag = false;
	boolean cashflowflag = false; // 现金流量标志
	boolean profitlossflag = false;

	boolean init = false; // 0为未初始化
	/**
	 * Starts at 1 and, like direction, is stored as given with no range check.
	 */
	int accountstage=1;

	String cashflowid="";
	String attcashflowid="";
	/**
	 * The only public field, so it can be changed directly as well as through setAccountsetid.
	 */
	public String accountsetid = "";
	boolean yprofit = false;
	boolean dprofit = false;
	String accounttypeid="";
	boolean busiflag=false;
	/**
	 * Held as a String, not a boolean, even though it sits among the flags; usestatus is also a
	 * String.
	 */
	String accounttypeflag = "";
	String usestatus = "";
	public String getAccountid() {
		return accountid;
	}
	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}
	public String getAccountcode() {
		return accountcode;
	}
	public void setAccountcode(String accountcode) {
		this.accountcode = accountcode;
	}
	public String getAccountname() {
		return accountname;
	}
	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}
	public String getFullname() {
		return fullname;
	}
	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	public boolean isDeptflag() {
		return deptflag;
	}
	public void setDeptflag(boolean deptflag) {
		this.deptflag = deptflag;
	}
	public boolean isFmflag() {
		return fmflag;
	}
	public void setFmflag(boolean fmflag) {
		this.fmflag = fmflag;
	}
	public boolean isQtyflag() {
		return qtyflag;
	}
	public void setQtyflag(boolean qtyflag) {
		this.qtyflag = qtyflag;
	}
	public boolean isEmployeeflag() {
		return employeeflag;
	}
	public void setEmployeeflag(boolean employeeflag) {
		this.employeeflag = employeeflag;
	}
	public boolean isCompanyflag() {
		return companyflag;
	}
	public void setCompanyflag(boolean companyflag) {
		this.companyflag = companyflag;
	}
	public boolean isGoodsflag() {
		return goodsflag;
	}
	public void setGoodsflag(boolean goodsflag) {
		this.goodsflag = goodsflag;
	}
	public boolean isProjectflag() {
		return projectflag;
	}
	public void setProjectflag(boolean projectflag) {
		this.projectflag = projectflag;
	}
	public boolean isExt1flag() {
		return ext1flag;
	}
	public void setExt1flag(boolean ext1flag) {
		this.ext1flag = ext1flag;
	}
	public boolean isExt2flag() {
		return ext2flag;
	}
	public void setExt2flag(boolean ext2flag) {
		this.ext2flag = ext2flag;
	}
	public boolean isExt3flag() {
		return ext3flag;
	}
	public void setExt3flag(boolean ext3flag) {
		this.ext3flag = ext3flag;
	}
	public boolean isExt4flag() {
		return ext4flag;
	}
	public void setExt4flag(boolean ext4flag) {
		this.ext4flag = ext4flag;
	}
	public boolean isExt5flag() {
		return ext5flag;
	}
	public void setExt5flag(boolean ext5flag) {
		this.ext5flag = ext5flag;
	}
	public boolean isExt6flag() {
		return ext6flag;
	}
	public void setExt6flag(boolean ext6flag) {
		this.ext6flag = ext6flag;
	}
	public boolean isDeficit() {
		return deficit;
	}
	public void setDeficit(boolean deficit) {
		this.deficit = deficit;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public String getControlSystem() {
		return controlSystem;
	}
	public void setControlSystem(String controlSystem) {
		this.controlSystem = controlSystem;
	}
	public String getUomid() {
		return uomid;
	}
	public void setUomid(String uomid) {
		this.uomid = uomid;
	}
	public String getForeignid() {
		return foreignid;
	}
	public void setForeignid(String foreignid) {
		this.foreignid = foreignid;
	}
	public boolean isLeaf() {
		return leaf;
	}
	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
	/**
	 * Returns false until setInit(true) is called.
	 */
	public boolean isInit() {
		return init;
	}
	public void setInit(boolean init) {
		this.init = init;
	}
	public String getCashflowid() {
		return cashflowid;
	}
	public void setCashflowid(String cashflowid) {
		this.cashflowid = cashflowid;
	}
	public String getAttcashflowid() {
		return attcashflowid;
	}
	public void setAttcashflowid(String attcashflowid) {
		this.attcashflowid = attcashflowid;
	}
	public boolean isProfitlossflag() {
		return profitlossflag;
	}
	public void setProfitlossflag(boolean profitlossflag) {
		this.profitlossflag = profitlossflag;
	}
	public String getUnitsid() {
		return unitsid;
	}
	public void setUnitsid(String unitsid) {
		this.unitsid = unitsid;
	}
	public boolean isCashflag() {
		return cashflag;
	}
	public void setCashflag(boolean cashflag) {
		this.cashflag = cashflag;
	}
	public boolean isBankflag() {
		return bankflag;
	}
	public void setBankflag(boolean bankflag) {
		this.bankflag = bankflag;
	}
	public boolean isCashequflag() {
		return cashequflag;
	}
	public void setCashequflag(boolean cashequflag) {
		this.cashequflag = cashequflag;
	}
	public boolean isCashflowflag() {
		return cashflowflag;
	}
	public void setCashflowflag(boolean cashflowflag) {
		this.cashflowflag = cashflowflag;
	}
	public int getAccountstage() {
		return accountstage;
	}
	public void setAccountstage(int accountstage) {
		this.accountstage = accountstage;
	}
	public String getAccountsetid() {
		return accountsetid;
	}
	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}
	public boolean isYprofit() {
		return yprofit;
	}
	/**
	 * The parameter is named isYprofit, but it writes the yprofit field; setDprofit follows the
	 * same pattern for dprofit.
	 */
	public void setYprofit(boolean isYprofit) {
		this.yprofit = isYprofit;
	}
	public boolean isDprofit() {
		return dprofit;
	}
	public void setDprofit(boolean isDprofit) {
		this.dprofit = isDprofit;
	}
	public String getAccounttypeid() {
		return accounttypeid;
	}
	public void setAccounttypeid(String accounttypeid) {
		this.accounttypeid = accounttypeid;
	}
	public boolean isBusiflag() {
		return busiflag;
	}
	public void setBusiflag(boolean busiflag) {
		this.busiflag = busiflag;
	}
	public String getAccounttypeflag() {
		return accounttypeflag;
	}
	public void setAccounttypeflag(String accounttypeflag) {
		this.accounttypeflag = accounttypeflag;
	}
	/**
	 * Returns an empty string, not null, when setUsestatus has never been called.
	 */
	public String getUsestatus() {
		return usestatus;
	}
	public void setUsestatus(String usestatus) {
		this.usestatus = usestatus;
	}
}
