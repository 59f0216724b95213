package com.callebex.tfn.gl.client.report;

import com.callebex.np.auth.TUserinfo;

import java.sql.Connection;

/**
 * Carries the connection and user for a calculation; ReportUtils.getUser reads the user from here
 * when there is no current operator.
 */
public class ContextBean {
	private Connection con = null;
	private TUserinfo userinfo = null;
	
	public ContextBean(Connection con,TUserinfo userinfo){
		this.con = con;
		this.userinfo = userinfo;
	} 
	
	
	
	/**
	 * @return Returns the con.
	 */
	public Connection getCon() {
		return con;
	}
	/**
	 * @param con The con to set.
	 */
	public void setCon(Connection con) {
		this.con = con;
	}
	/**
	 * @return Returns the userinfo.
	 */
	public TUserinfo getUserinfo() {
		return userinfo;
	}
	/**
	 * @param userinfo The userinfo to set.
	 */
	public void setUserinfo(TUserinfo userinfo) {
		this.userinfo = userinfo;
	}
	
}
