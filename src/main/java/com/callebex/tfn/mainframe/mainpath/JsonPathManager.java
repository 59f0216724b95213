/*
 * Supplies fixed classpath-style locations of the main frame's JSON files; most are built by
 * appending a relative part to getTPBasePath.
 */
package com.callebex.tfn.mainframe.mainpath;

/**
 * json的路径管理
 */
public class JsonPathManager implements JsonPathInterface{

	@Override
	public String getTPBasePath() {
		// Every path here is a classpath-style absolute path; for example getImageJson gives
		// "/com/callebex/tfn/mainframe/help/imagepath.json".
		return "/com/callebex/tfn/mainframe/";
	}

	@Override
	public String getCenterJsonPath() {
		return getTPBasePath() +"center/tabcenter/";
	}

	@Override
	public String getRightdataJsonPath() {
		// Written out in full instead of built from getTPBasePath, so it does not follow a change
		// to the base; it equals getRightrptJsonPath.
		return "/com/callebex/tfn/mainframe/center/tabright/";
	}

	@Override
	public String getRightrptJsonPath() {
		return "/com/callebex/tfn/mainframe/center/tabright/";
	}

	@Override
	public String getTitlebtnJson() {
		return getTPBasePath() +"titlebar/titlebar_button.json";
	}

	@Override
	public String getImageJson() {
		return getTPBasePath()+ "help/imagepath.json";
	}

	@Override
	public String getZKTJsonPath() {
		return getTPBasePath();
	}

	@Override
	public String getZXJsonPath() {
		// Gives null, not a path.
		return null;
	}

}
