/*
 * Empty class; it holds no state and has only a constructor.
 */
package com.callebex.tfn.su.sumanager;

public class SuManager {
	public SuManager() {
	}
}
