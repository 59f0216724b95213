/*
 * Report controller whose only change is the ascending accyear, accmonth, storeid, goodsid sort
 * order.
 */
package com.callebex.tfn.sk.rpt.skrem;

import com.callebex.smart.controller.STEditmodeController;

public class SkRemRptController extends STEditmodeController{
	
	public  String  getSqlOrderby()//设置排序语句
	{
		return  " accyear asc,accmonth asc,storeid asc,goodsid asc";
	}
	
}
