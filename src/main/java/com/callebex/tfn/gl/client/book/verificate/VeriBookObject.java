/*
 * Holds three DBTableModel instances (entrydm, ytddm, begindm) and three strings (ytdyear, ruledc,
 * accountsetid) behind plain getters and setters, with no checks or logic of its own. Every field
 * starts null and stays null until its setter is called, so a reader must set each value before it
 * is read.
 */
package com.callebex.tfn.gl.client.book.verificate;

import com.callebex.np.gui.control.DBTableModel;

public class VeriBookObject {

	 /**
	  * The fields have package access, so classes in this package can read and write them without
	  * the accessors.
	  */
	 DBTableModel entrydm = null;
	 DBTableModel ytddm = null;
	 DBTableModel begindm = null;
	 String ytdyear = null;
	 String ruledc = null;
	 String accountsetid = null;

	public VeriBookObject() {
		super();
	}

	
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

	public String getAccountsetid() {
		return accountsetid;
	}

	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}

}
