/*
 * Declares a query-by-condition method that only passes its name to the superclass and adds no
 * parameters or event handling.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.tpexp.tpclient.method.CompmethodDefine;

/**
 * 按条件查询
 *
 */
public class Condquerymethod extends CompmethodDefine{
    public static final String methodname = "按条件查询";

    public Condquerymethod(){
        super(methodname);

    }

}
