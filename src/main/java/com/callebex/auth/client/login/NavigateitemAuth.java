/*
 * Keeps a shared static list of navigation item and permission name pairs; putAuth adds a pair
 * only if an equal one is absent, and getAuths returns the live list itself rather than a copy.
 */
package com.callebex.auth.client.login;

import java.util.Vector;

public class NavigateitemAuth {
	public String name;
	public String authname;
	
	

	public NavigateitemAuth(String name, String authname) {
		super();
		this.name = name;
		this.authname = authname;
	}



	@Override
	public boolean equals(Object o){
		if (o instanceof NavigateitemAuth){
			NavigateitemAuth target=(NavigateitemAuth)o;
			// Both name and authname must match exactly; an object of any other type is never
			// equal.
			if (target.name.equals(this.name) && target.authname.equals(this.authname)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	private static Vector<NavigateitemAuth> auths=new Vector<NavigateitemAuth>();
	
	static{
		createNavigateitemauths();
	}
	private static void createNavigateitemauths(){
	}
	
	public static void putAuth(String name, String authname){
		NavigateitemAuth item=new NavigateitemAuth(name, authname);
		synchronized(auths){
		if (!auths.contains(item)){
			auths.add(new NavigateitemAuth(name, authname));
			}
		}
	}
	
	public static Vector<NavigateitemAuth> getAuths(){
		return auths;
	}

}
