package com.callebex.smartserver.processor;

/**
 * Saves and deletes a bill (master and detail rows) as SmartMDSaveProcessor does. A bill tells
 * whether it checks the lots and the batches of its goods.
 */
public class SmartBRProcessor extends SmartMDSaveProcessor {
	protected boolean ischecklot() {
		return false;
	}

	protected boolean ischeckbatch() {
		return false;
	}
}
