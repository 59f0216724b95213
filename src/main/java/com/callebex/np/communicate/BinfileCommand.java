/*
 * Wraps part of a byte buffer as a command that travels serialised in a request or response.
 */
package com.callebex.np.communicate;

/** A command carrying bytes (report files). */
public class BinfileCommand extends CommandBase {
	private static final long serialVersionUID = 1L;
	private byte[] bindata;

	public BinfileCommand(byte[] buf, int off, int len) {
		// Copies len bytes from off, so later changes to buf leave the command alone.
		bindata = new byte[len];
		System.arraycopy(buf, off, bindata, 0, len);
	}

	public byte[] getBindata() {
		return bindata;
	}
}
