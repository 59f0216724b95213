/*
 * Records one permission item's name, type and description, set by the constructor and read
 * through getters.
 */
package com.callebex.auth.client.login;

/**
 * 权限基本信息
 *
 */
public class AuthitemInfo {
	/**
	 * Type labels a caller may pass as authitemtype; the constructor does not check the type
	 * against them.
	 */
	public static final String AUTHITEM_BOOLEAN = "布尔型";
	public static final String AUTHITEM_STRING = "字符型";
	
	String authitemname;
	String authitemtype;
	String desc;
	
	public String getAuthitemname(){
		return authitemname;
	}
	public String getAuthitemtype(){
		return authitemtype;
	}
	public String getDesc(){
		return desc;
	}
	public AuthitemInfo(String authitemname, String authitemtype, String desc){
		this.authitemname=authitemname;
		this.authitemtype=authitemtype;
		this.desc=desc;
	}
	
}
