package com.callebex.smartserver.processor;

/** Saves and deletes a bill (master and detail rows) as SmartMDSaveProcessor does. */
public class SmartBRProcessor extends SmartMDSaveProcessor {
}
