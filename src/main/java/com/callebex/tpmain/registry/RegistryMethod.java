/*
 * Registers a SmartTreeSelectMethod with CompmethodFactory; main first sets the debug and develop
 * flags to 1, and onRegistryComp does nothing.
 */
package com.callebex.tpmain.registry;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.smart.method.SmartTreeSelectMethod;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;

public class RegistryMethod {

	public void onRegistryComp() {

	}

	public void onRegistryMethod() {
		SmartTreeSelectMethod m = new SmartTreeSelectMethod();
		CompmethodFactory.registryMethod(m);
	}

	public static void main(String[] args) {
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		RegistryMethod r = new RegistryMethod();
		r.onRegistryMethod();
	}

}
