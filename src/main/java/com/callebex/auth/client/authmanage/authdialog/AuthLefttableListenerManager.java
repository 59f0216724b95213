/*
 * Keeps one lazily created list of left-table listeners and broadcasts a menu item to them.
 * Listeners are called in the order they were added, and one added twice is called twice.
 * clearAuthLefttableListener drops them all, after which firing does nothing.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.auth.client.enginer.Authmenuitem;

import java.util.Enumeration;
import java.util.Vector;

public class AuthLefttableListenerManager {
	private static  AuthLefttableListenerManager instance;
	private Vector<AuthLefttableListener> authLefttableListener;
	private AuthLefttableListenerManager(){
		authLefttableListener=new Vector<AuthLefttableListener>();
	}
	public static AuthLefttableListenerManager getInStance(){
		if(instance==null)
			instance=new AuthLefttableListenerManager();
		return instance;
	}
	
	public void addAuthLefttableListener(AuthLefttableListener listener){
		authLefttableListener.add(listener);
	}
	
	public void fireAuthLefttableListener(Authmenuitem authmenuitem){
		Enumeration<AuthLefttableListener> en = authLefttableListener.elements();
		while(en.hasMoreElements()){
			AuthLefttableListener el = en.nextElement();
			el.authTableSelectChange(authmenuitem);
		}
	}
	
	public void clearAuthLefttableListener(){
		authLefttableListener.removeAllElements();
	}
}
