/*
 * A component method for the begin-balance form, registered under methodname. installMethod runs
 * the base installation first and then subscribes this object to the save and before-close
 * commands. main creates one instance and registers it with CompmethodFactory.
 */
package com.callebex.tfn.gl.client.beginbalance;

import com.callebex.tfn.method.tfnmethod.CompHandleMethod;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;

import org.apache.log4j.Category;

/**
 * 科目期初余额处理的相关方法集合
 */

public class BeginBalanceMethod extends CompHandleMethod{
    Category logger = Category.getInstance(BeginBalanceMethod.class);
    public final static String methodname = "总账:科目期初余额专属方法";
    public final static String desc = "科目期初余额处理的相关方法集合";
    
    public BeginBalanceMethod() {
        super(methodname);
    }
    
    @Override
    public String getDesc(){
        return desc;
    }
    
    @Override
    public int installMethod(ISpCompmanager compmgr) {
        
        // A nonzero base result is passed back unchanged, and no listeners are added.
        int r = super.installMethod(compmgr);
        if(r!=0){
            return r;
        }
        
        compmgr.installCompeventListener("命令:保存", "", this);
        compmgr.installCompeventListener("命令:关闭前", "", this);
        
        return 0;
    }
    
    public static void main(String args[]) {

        BeginBalanceMethod m = new BeginBalanceMethod();

        CompmethodFactory.registryMethod(m);
    }
}
