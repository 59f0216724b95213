package com.callebex.tpexp.tpclient.hov;

import com.callebex.np.gui.control.CHovBase;
import com.callebex.np.gui.ste.Querycond;

import java.util.LinkedHashSet;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The look-up of saleable stock (t_stqty_sum_v): the quantity summed over the goods columns of
 * getGoodsColname, and, as the boxes are ticked, by batch, lot and position.
 */
public abstract class SaleQtyBaseHov extends CHovBase {
	protected JCheckBox batchbox = new JCheckBox("按批次");
	protected JCheckBox lotbox = new JCheckBox("按批号");
	protected JCheckBox posbox = new JCheckBox("按货位");

	/**
	 * The goods columns of a result row.
	 */
	protected abstract String[] getGoodsColname();

	public String getDesc() {
		return "可销库存";
	}

	public String getDefaultsql() {
		LinkedHashSet<String> cols = new LinkedHashSet<String>();
		for (String c : getGoodsColname()) {
			if (!c.equals("goodsqty"))
				cols.add(c);
		}
		if (batchbox.isSelected()) {
			cols.add("batchid");
			cols.add("batchno");
		}
		if (lotbox.isSelected()) {
			cols.add("lotid");
			cols.add("lotno");
		}
		if (posbox.isSelected()) {
			cols.add("posid");
			cols.add("posno");
		}
		String list = String.join(",", cols);
		return "select " + list + ",sum(goodsqty) goodsqty from t_stqty_sum_v group by " + list
				+ " having sum(goodsqty)>0";
	}

	/**
	 * The conditions, then the three boxes.
	 */
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel jp = super.buildQuerypanel(querycond);
		jp.add(batchbox);
		jp.add(lotbox);
		jp.add(posbox);
		return jp;
	}

	/**
	 * The boxes decide the grouping of each query.
	 */
	protected void doQuery() {
		defaultsql = getDefaultsql();
		super.doQuery();
	}
}
