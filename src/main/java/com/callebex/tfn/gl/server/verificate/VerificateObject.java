/*
 * Holds the verification state of one row of a client model, filled by
 * VerificateSourceService.getVerificateObject and read by both reconciliation actions. The
 * automatic action also updates the verification number and the two verified totals while it
 * matches.
 */
package com.callebex.tfn.gl.server.verificate;

import com.callebex.np.gui.control.DBTableModel;

/**
 * 往来核销处理信息
 */
public class VerificateObject {
	
	/**
	 * Per the manual action's messages, "1" marks a voucher entry and "0" an opening balance.
	 */
	String comefrom = ""; //来源方向
	String seqid = "";
	DBTableModel sourcedm = null;
	String orivalue = "";
	String verivalue = "";
	/**
	 * This is the amount applied in the current run. The automatic action treats it as the
	 * remaining open amount and checks its sign.
	 */
	String thisvalue = "";
	/**
	 * Previous verification number, which is combined with a new one through
	 * VerificateService.buildVerificateNum.
	 */
	String oriverinum = "";
	/**
	 * Both actions treat "2" as fully verified and skip or reject such rows.
	 */
	String verififlag = "";
	String verivalue2 = "";
	String businessno = "";
	String remmoney = ""; //原始余额
	/**
	 * Row index in the model the object was read from, or -1 until it is set.
	 */
	int row = -1;
	public int getRow() {
		return row;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public String getComefrom() {
		return comefrom;
	}
	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}
	public String getSeqid() {
		return seqid;
	}
	public void setSeqid(String seqid) {
		this.seqid = seqid;
	}
	public DBTableModel getSourcedm() {
		return sourcedm;
	}
	public void setSourcedm(DBTableModel sourcedm) {
		this.sourcedm = sourcedm;
	}
	public String getOrivalue() {
		return orivalue;
	}
	public void setOrivalue(String orivalue) {
		this.orivalue = orivalue;
	}
	public String getVerivalue() {
		return verivalue;
	}
	public void setVerivalue(String verivalue) {
		this.verivalue = verivalue;
	}
	public String getThisvalue() {
		return thisvalue;
	}
	public void setThisvalue(String thisvalue) {
		this.thisvalue = thisvalue;
	}
	public String getOriverinum() {
		return oriverinum;
	}
	public void setOriverinum(String oriverinum) {
		this.oriverinum = oriverinum;
	}
	public String getVerififlag() {
		return verififlag;
	}
	public void setVerififlag(String verififlag) {
		this.verififlag = verififlag;
	}
	public String getVerivalue2() {
		return verivalue2;
	}
	public void setVerivalue2(String verivalue2) {
		this.verivalue2 = verivalue2;
	}
	public String getBusinessno() {
		return businessno;
	}
	public void setBusinessno(String businessno) {
		this.businessno = businessno;
	}
	public String getRemmoney() {
		return remmoney;
	}
	public void setRemmoney(String remmoney) {
		this.remmoney = remmoney;
	}
	
}
