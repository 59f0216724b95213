package com.callebex.tpexp.tpclient.smart.interfaced;

/**
 * A device a smart event method can drive.
 */
public interface DevControlIF {
}
