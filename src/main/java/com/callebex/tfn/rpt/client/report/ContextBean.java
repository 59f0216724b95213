/*
 * Bundles a JDBC connection, a user and a report model in one mutable holder. ReportUtils.getUser
 * casts the object stored in CalcContext to this type and reads its user when no current operator
 * is set.
 */
package com.callebex.tfn.rpt.client.report;

import com.callebex.np.auth.TUserinfo;
import com.callebex.tfn.rpt.client.report.model.ReportModel;

import java.sql.Connection;

public class ContextBean {
	private Connection con = null;

	private TUserinfo userinfo = null;

	private ReportModel model;

	public ContextBean(Connection con, TUserinfo userinfo,ReportModel model){
		this.con = con;
		this.userinfo = userinfo;
		this.model = model;
	}
	public Connection getCon() {
		return con;
	}
	public void setCon(Connection con) {
		this.con = con;
	}
	public TUserinfo getUserinfo() {
		return userinfo;
	}
	public void setUserinfo(TUserinfo userinfo) {
		this.userinfo = userinfo;
	}
	public ReportModel getModel() {
		return model;
	}
	public void setModel(ReportModel model) {
		this.model = model;
	}


}
