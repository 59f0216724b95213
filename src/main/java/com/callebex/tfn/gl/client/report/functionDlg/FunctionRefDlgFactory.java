/*
 * Maps a report function name to the dialog class that edits its parameters, for the caller to
 * instantiate. One lazily created instance fills a static map in its constructor. Lookups
 * upper-case the name, so "fs" and "FS" both find FsRefDlg.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import java.util.HashMap;
import java.util.Map;

public class FunctionRefDlgFactory {
	private static FunctionRefDlgFactory instance = null;

	private static Map<String,Class> cache = new HashMap<String, Class>();

	public static FunctionRefDlgFactory getInstance() {
		if (instance == null) {
			instance = new FunctionRefDlgFactory();
		}
		return instance;
	}

	/**
	 * Returns null for a null name and for any name not registered in init.
	 */
	public Class getDlg(String name) {
		if(name == null){
			return null ;
		}
		if(cache.containsKey(name.toUpperCase())){
			return  (cache.get(name.toUpperCase()));
		}
		return null;
	}

	private FunctionRefDlgFactory(){
		init();
	}

	/**
	 * Keys must be upper case, because getDlg upper-cases the name before looking it up; FS and NC
	 * match those dialogs' getFunctionName results.
	 */
	private void init(){
	    cache.put("ZSQS", ZsqsRefDlg.class);
	    cache.put("NC", NcRefDlg.class);
	    cache.put("NM", NmRefDlg.class);
	    cache.put("YC", YcRefDlg.class);
	    cache.put("YM", YmRefDlg.class);
	    cache.put("FS", FsRefDlg.class);
	    cache.put("DFS", DFsRefDlg.class);
	    cache.put("XJLL", CashFlowRefDlg.class);
	    cache.put("BBQS", BbqsRefDlg.class);
	    
	}

}
