package com.callebex.tpexp.tpclient.smart.interfaced;

/**
 * A function a smart event method can install and run.
 */
public interface FuncControlIF {
}
