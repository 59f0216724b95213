/*
 * Carries an operator's identity and the accounting context of the session: account group, account
 * set, year, month and operating date. A single static current operator is shared by the whole
 * JVM. Its setter turns null into an empty operator, so getCurrentoperator never returns null. All
 * fields start as empty strings except the two constructor arguments, which are stored as given.
 */
package com.callebex.np.auth;

import java.io.Serializable;

/**
 * The logged-in operator and the account set, year, month and date he works in. On the client the
 * current operator; on the server the session a request runs in. Before login the current operator
 * is an empty one.
 */
public class TUserinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is not part of a serialized instance; each JVM holds its own current operator.
	 */
	private static TUserinfo currentoperator = new TUserinfo("", "");

	private String operatorid = "";
	private String operatorname = "";
	private String operatorcode = "";
	private String password = "";
	/**
	 * Written through setAuthstring; it has no getter.
	 */
	private String authstring = "";
	private String accgrpid = "";
	private String accountsetid = "";
	private String accyear = "";
	private String accmonth = "";
	private String operatedate = "";

	public TUserinfo(String operatorid, String operatorname) {
		this.operatorid = operatorid;
		this.operatorname = operatorname;
	}

	public static TUserinfo getCurrentoperator() {
		return currentoperator;
	}

	public static void setCurrentoperator(TUserinfo userinfo) {
		// Null becomes a fresh empty operator, so callers of getCurrentoperator need no null
		// check.
		currentoperator = userinfo == null ? new TUserinfo("", "") : userinfo;
	}

	public String getOperatorid() {
		return operatorid;
	}

	public String getOperatorname() {
		return operatorname;
	}

	public String getOperatorcode() {
		return operatorcode;
	}

	public void setOperatorcode(String operatorcode) {
		this.operatorcode = operatorcode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAuthstring(String authstring) {
		this.authstring = authstring;
	}

	public String getAccgrpid() {
		return accgrpid;
	}

	public void setAccgrpid(String accgrpid) {
		this.accgrpid = accgrpid;
	}

	public String getAccountsetid() {
		return accountsetid;
	}

	public void setAccountsetid(String accountsetid) {
		this.accountsetid = accountsetid;
	}

	public String getAccyear() {
		return accyear;
	}

	public void setAccyear(String accyear) {
		this.accyear = accyear;
	}

	public String getAccmonth() {
		return accmonth;
	}

	public void setAccmonth(String accmonth) {
		this.accmonth = accmonth;
	}

	public String getOperatedate() {
		return operatedate;
	}

	/**
	 * Writes the field that getOperatedate reads.
	 */
	public void setOperatordate(String operatedate) {
		this.operatedate = operatedate;
	}
}
