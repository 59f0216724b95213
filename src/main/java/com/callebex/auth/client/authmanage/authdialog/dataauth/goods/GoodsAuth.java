/*
 * Configures goods-code authorization on DataBaseAuth, using GoodsDbmodel, goodscode as the key
 * column and "goodsauth" as the internal name. getTablename returns pub_goods, and loadAuthDbmodel
 * is inherited.
 */
package com.callebex.auth.client.authmanage.authdialog.dataauth.goods;

import com.callebex.auth.client.authmanage.authdialog.authbase.DataBaseAuth;
import com.callebex.np.gui.control.DBTableModel;

public class GoodsAuth extends DataBaseAuth{

	@Override
	protected DBTableModel getDataAuthDBModel() {
		return new GoodsDbmodel();
	}

	@Override
	protected String getTablename() {
		return "pub_goods";
	}

	@Override
	public String getDataAuth() {
		return "按货品编码授权";
	}

	@Override
	public String getAuthname() {
		return "goodsauth";
	}

	@Override
	public String getDatacode() {
		return "goodscode";
	}

}
