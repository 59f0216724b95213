package com.callebex.np.anyprint;

/** The documents a preview dialog steps through and prints. */
public interface PreviewDataPrivoderIF {

	/** How many documents there are. */
	int getSize();

	/** Prints every document. */
	void statrprint();

	/** Loads the i-th document into the plan. */
	void updateDatda(int i);
}
