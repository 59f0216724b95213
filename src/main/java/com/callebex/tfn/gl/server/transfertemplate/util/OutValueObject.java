/*
 * Mutable holder for one transfer outcome, stored as text. It holds the increase (debit) and
 * decrease (credit) side in money, foreign currency and quantity. It also holds the balance in the
 * same three measures with its direction, and the rem values in the same three measures. Every
 * field starts as an empty string rather than null, so a getter returns null only after a setter
 * was given null. No value is parsed or checked here, so any arithmetic is left to callers.
 */
package com.callebex.tfn.gl.server.transfertemplate.util;

public class OutValueObject {
	// 调增金额
	String debit = "";
	// 调增外币
	String fmdebit = "";
	// 调增数量
	String debitqty = "";
	// 调减金额
	String credit = "";
	// 调减外币
	String fmcredit = "";
	// 调减数量
	String creditqty = "";
	// 余额金额
	String balancemoney = "";
	// 余额外币
	String balancefmmoney = "";
	// 余额数量
	String balanceqty = "";
	// 余额方向
	String balancedc = "";
	/**
	 * Each getter and setter simply reads or replaces one field with no validation or conversion.
	 * Callers must pass numbers as strings in whatever format their later decimal handling
	 * expects.
	 */
	public String getDebit() {
		return debit;
	}
	public void setDebit(String debit) {
		this.debit = debit;
	}
	public String getFmdebit() {
		return fmdebit;
	}
	public void setFmdebit(String fmdebit) {
		this.fmdebit = fmdebit;
	}
	public String getDebitqty() {
		return debitqty;
	}
	public void setDebitqty(String debitqty) {
		this.debitqty = debitqty;
	}
	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public String getFmcredit() {
		return fmcredit;
	}
	public void setFmcredit(String fmcredit) {
		this.fmcredit = fmcredit;
	}
	public String getCreditqty() {
		return creditqty;
	}
	public void setCreditqty(String creditqty) {
		this.creditqty = creditqty;
	}
	public String getBalancemoney() {
		return balancemoney;
	}
	public void setBalancemoney(String balancemoney) {
		this.balancemoney = balancemoney;
	}
	public String getBalancefmmoney() {
		return balancefmmoney;
	}
	public void setBalancefmmoney(String balancefmmoney) {
		this.balancefmmoney = balancefmmoney;
	}
	public String getBalanceqty() {
		return balanceqty;
	}
	public void setBalanceqty(String balanceqty) {
		this.balanceqty = balanceqty;
	}
	public String getBalancedc() {
		return balancedc;
	}
	public void setBalancedc(String balancedc) {
		this.balancedc = balancedc;
	}
	/**
	 * The rem fields follow the same money, foreign currency and quantity split as the debit,
	 * credit and balance groups, and also default to empty strings.
	 */
	String remmoney = "";
	String remfmmoney="";
	String remqty="";
	public String getRemmoney() {
		return remmoney;
	}
	public void setRemmoney(String remmoney) {
		this.remmoney = remmoney;
	}
	public String getRemfmmoney() {
		return remfmmoney;
	}
	public void setRemfmmoney(String remfmmoney) {
		this.remfmmoney = remfmmoney;
	}
	public String getRemqty() {
		return remqty;
	}
	public void setRemqty(String remqty) {
		this.remqty = remqty;
	}
	
}
