/*
 * Holds application-wide settings: a static money scale read by Misc.formatMoney, an admin start
 * class name, a lazily created shared instance and a version type.
 */
package com.callebex.nfn.utils;

public class TfnParam {
	/**
	 * 记录金额计算小数点精度
	 */
	public static int MONEY_SCALE = 2;
	
	private String adminStartClassname = "com.callebex.tfnadmin.StartTfnAdmain";

	public String getAdminStartClassname() {
		return adminStartClassname;
	}
	public void setAdminStartClassname(String adminStartClassname) {
		this.adminStartClassname = adminStartClassname;
	}
	
	public static TfnParam instance = null;
	
	public static TfnParam getInstance() {
		if(instance == null){
			instance = new TfnParam();
		}
		return instance;
	}
	/**
	 * Empty hook called by the constructor, so an overriding subclass runs it on every
	 * construction, including the one made by getInstance.
	 */
	protected void init(){
		
	}
	
	public TfnParam(){
		init();
	}
	/**
	 * Static, so setVerionType on any instance changes the value that every instance returns.
	 */
	private static int VERION_TYPE = 0;
	public int getVerionType() {
		return VERION_TYPE;
	}

	public void setVerionType(int verionType) {
		VERION_TYPE = verionType;
	}
}
