/*
 * Callback that a reference input field tells the new text each time its text is set.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

public interface TReferenceChangeLisenter {
	public void changed(String reference);
}
