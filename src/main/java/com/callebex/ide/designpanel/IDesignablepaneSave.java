package com.callebex.ide.designpanel;

/**
 * Loads and saves the layout of a DesignablePanel. A return of -1 from beforeLoad or beforeSave means
 * the handler has done the job itself, and the panel does not read or write its own file.
 */
public interface IDesignablepaneSave {
	int beforeLoad(DesignablePanel dpanel, String prefix);

	int afterLoad(DesignablePanel dpanel, String prefix);

	int beforeSave(DesignablePanel dpanel, String prefix);

	int afterSave(DesignablePanel dpanel, String prefix);
}
