package com.callebex.npserver.crypt;

/**
 * The server's encryption providers. No provider is configured, so getAccbalancecryptProvider()
 * gives null and the balances are read as stored.
 */
public class Cryptsystem {
	private static Cryptsystem instance = new Cryptsystem();
	private AccbalancecryptIF accbalancecryptProvider = null;

	public static Cryptsystem getInstance() {
		return instance;
	}

	/** The provider for the account set's balances; null when none is configured. */
	public AccbalancecryptIF getAccbalancecryptProvider(String accountsetid) {
		return accbalancecryptProvider;
	}
}
