/*
 * Holds one permission value as a boolean or a string, defaulting to false and empty.
 */
package com.callebex.auth.client.login;

public class AuthitemValue {
	public boolean booleanvalue=false;
	public String     stringvalue="";

}
