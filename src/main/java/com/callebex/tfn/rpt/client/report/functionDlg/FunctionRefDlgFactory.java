/*
 * Maps report function names to the classes of the dialogs that edit their arguments. Callers get
 * the single factory through getInstance and look up a class with getDlg, which returns the class
 * rather than a dialog instance.
 */
package com.callebex.tfn.rpt.client.report.functionDlg;

import java.util.HashMap;
import java.util.Map;

/** 
 * 为每一个函数配置参数引用对话框<br>每个参数引用对话框要实现接口<code>com.callebex.tfn.rpt.client.report.functionDlg.FunctionRefDlgIF</code>{@link com.callebex.tfn.rpt.client.report.functionDlg.FunctionRefDlgIF}
 */


public class FunctionRefDlgFactory {
    private static FunctionRefDlgFactory instance=null;
    /**
     * A static map filled in the constructor, so it stays empty until getInstance has been called
     * once.
     */
    private static Map<String,Class> cache = new HashMap<String,Class>();
    public static FunctionRefDlgFactory getInstance(){
        if (instance==null)
            instance = new FunctionRefDlgFactory();
        return instance;
    }
    /**
     * Lookup ignores case because the name is upper-cased and every key is upper case. For
     * example, fs returns FsRefDlg.class, while null or an unknown name returns null.
     */
    public Class getDlg(String name){
        if(name==null) return null;
        if(cache.containsKey(name.toUpperCase())){
            return cache.get(name.toUpperCase());
        }else{
            return null;
        }
    }
    private FunctionRefDlgFactory(){
        init();
    }
    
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
