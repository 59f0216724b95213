/*
 * Callback that receives the new account id whenever one is reported.
 */
package com.callebex.tfn.gl.client.voucher.listener;

public interface TAccountcodeListener {
	public void changeAccountid(String accountid)
			;
	}
