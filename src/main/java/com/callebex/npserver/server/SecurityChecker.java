package com.callebex.npserver.server;

/** The security context of the single-user installation, made for the operator group at start. */
public class SecurityChecker {
	private String accgrpid;

	public SecurityChecker(String accgrpid) {
		this.accgrpid = accgrpid;
	}
}
