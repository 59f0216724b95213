/*
 * Maps an edit model class name and a command to the permission item name that guards them, kept
 * in one shared static list. putAuth adds each triple only once, and getAuthitemname returns the
 * first match or null.
 */
package com.callebex.auth.client.login;

import java.util.Enumeration;
import java.util.Vector;

public class EditmodelActionAuth {
	public String editmodelclassname;
	public String command;
	public String authitemname;
	EditmodelActionAuth(){}
	
	public EditmodelActionAuth(String editmodelclassname,String command, String authitemname){
		this.editmodelclassname=editmodelclassname;
		this.command=command;
		this.authitemname=authitemname;
	}
	@Override
	public boolean equals(Object o){
		if (o instanceof EditmodelActionAuth){
			EditmodelActionAuth t=(EditmodelActionAuth)o;
			// All three fields must match exactly for two entries to be equal, and contains in
			// putAuth relies on this.
			if (t.editmodelclassname.equals(this.editmodelclassname) && t.command.equals(this.command)&&t.authitemname.equals(this.authitemname)){
				return true;
			}else{
				return false;
			}
		}else{
			return super.equals(o);
		}
	}
	
	
	static Vector<EditmodelActionAuth> auths=new Vector<EditmodelActionAuth>();
	private static void createModelactionAuths(){
	}
	
	public static void putAuth(String classname, String command, String authname){
		synchronized(auths){
			EditmodelActionAuth auth=new EditmodelActionAuth(classname, command, authname);
			// The check and the add run under the same lock, so two threads registering the same
			// triple store it once.
			if (!auths.contains(auth)) auths.add(auth);
		}
	}
	
	public static String getAuthitemname(String modelclassname,String command){
		Enumeration<EditmodelActionAuth> en=auths.elements();
		while(en.hasMoreElements()){
			EditmodelActionAuth auth=en.nextElement();
			// Class names compare exactly but commands ignore case, while putAuth dedups
			// case-sensitively; registering "Save" and then "save" stores both, and the earlier
			// one is returned here.
			if (auth.editmodelclassname.equals(modelclassname) && auth.command.equalsIgnoreCase(command)){
				return auth.authitemname;
			}
		}
		return null;
	}
	

}
