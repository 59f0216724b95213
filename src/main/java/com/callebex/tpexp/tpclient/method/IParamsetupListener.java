package com.callebex.tpexp.tpclient.method;

/**
 * The designer's callback handed to a method's parameter editors (setupParamUI): told when an
 * editor has set its parameter's value.
 */
public interface IParamsetupListener {
	void onParamchanged(CompmethodParam param);
}
