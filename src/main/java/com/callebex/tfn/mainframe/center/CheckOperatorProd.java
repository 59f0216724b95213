/*
 * Decides whether the current operator may use a labelled item by checking the label against the
 * product id of each row in the operator's module table.
 */
package com.callebex.tfn.mainframe.center;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.auth.client.enginer.Products;
import com.callebex.np.gui.control.DBTableModel;

public class CheckOperatorProd {
	public static boolean ifhasauth(String lablename){
		boolean flag=false;
		DBTableModel authdm=null;
		if(!ClientRegistAuthMenu.getInstance().issysoper()){//获取操作员菜单
			authdm=ClientRegistAuthMenu.getInstance().getOperatermoduledm();
		}else{
			authdm=ClientRegistAuthMenu.getInstance().getModuledm();//获取超级管理员
		}
		// With no table or no rows, access is denied. Otherwise the first row whose product allows
		// the label ends the loop with true.
		if(authdm==null||authdm.getRowCount()==0){
			return false;
		}
		for(int i=0;i<authdm.getRowCount();i++){
			String productid=authdm.getItemValue(i, "productid");
			flag=Products.getInstance().canuse(lablename, productid);
			if(flag){
				break;
			}
		}
		return flag;
	}
}
