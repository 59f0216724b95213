/*
 * Carries the inputs of a detail ledger between steps: entry rows, year-to-date and opening
 * models, the year crossed, the direction rule, whether unposted entries count, the account set id
 * and a currency model. It has only getters and setters, with no checks; fields start null, and
 * journal starts false.
 */
package com.callebex.tfn.gl.client.book.mxledger;

import com.callebex.np.gui.control.DBTableModel;

public class MxBookObject {
	
    //分录的数据
    DBTableModel entrydm=null;
    //期初的数据
    DBTableModel ytddm=null;
    //期初的数据
    DBTableModel begindm=null;
    //跨年的年份
    String ytdyear=null;
    //期初的全年方向
    String ruledc=null;
    //是否含未记账
    boolean journal=false;
    //账套id
    String accountsetid=null;
    //期间范围内币别未原币的币别
    DBTableModel fmdm_sin=null;
	public DBTableModel getEntrydm() {
		return entrydm;
	}
	public void setEntrydm(DBTableModel entrydm) {
		this.entrydm = entrydm;
	}
	public DBTableModel getYtddm() {
		return ytddm;
	}
	public void setYtddm(DBTableModel ytddm) {
		this.ytddm = ytddm;
	}
	public DBTableModel getBegindm() {
		return begindm;
	}
	public void setBegindm(DBTableModel begindm) {
		this.begindm = begindm;
	}
	public String getYtdyear() {
		return ytdyear;
	}
	public void setYtdyear(String ytdyear) {
		this.ytdyear = ytdyear;
	}
	public String getRuledc() {
		return ruledc;
	}
	public void setRuledc(String ruledc) {
		this.ruledc = ruledc;
	}
	/**
	 * The boolean getter uses the "is" prefix, so bean tools read this property as journal.
	 */
	public boolean isJournal() {
		return journal;
	}
	public void setJournal(boolean journal) {
		this.journal = journal;
	}
	public String getAccountsetid() {
		return accountsetid;
	}
	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}
	public DBTableModel getFmdm_sin() {
		return fmdm_sin;
	}
	public void setFmdm_sin(DBTableModel fmdm_sin) {
		this.fmdm_sin = fmdm_sin;
	}
    

}
