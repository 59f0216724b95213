/*
 * Holds a named group of permission names; hasauth checks exact string membership in the list,
 * which callers may read through an iterator or fill directly.
 */
package com.callebex.auth.client.login;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 权限的分组
 */
public class AuthitemGroup {
	public String groupname;
	public List<String> authnames=new ArrayList<String>();
	
	
	public boolean hasauth(String authname){
		return authnames.contains(authname);
	}
	
	
	
	public String getGroupname() {
		return groupname;
	}



	public Iterator<String> getAuthnams(){
		return authnames.iterator();
	}
	public int size(){
		return authnames.size();
	}
	

	

}
