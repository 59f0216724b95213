package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;

import com.callebex.np.gui.control.CEditableTable;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The goods' auxiliary attributes picked through GoodsAuxHov, whose dialog is answered here: its first row is the
 * one to fill, a drop-down for each attribute class of the goods.
 */
public class GoodsAuxOnDisplayTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/** The attribute class columns the look-up offered. */
	static String offered;

	/** Logs in; a thread answers GoodsAuxHov's dialog once its query is done (choose), the others as StockPagesOnDisplayTest does. */
	@BeforeClass
	public static void login() throws Exception {
		StockPagesTest.login(folder.getRoot());
		final Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
		Thread answerer = new Thread() {
			public void run() {
				while (true) {
					for (Window w : Window.getWindows())
						if (w instanceof Dialog && w.isShowing() && !answered.contains(w))
							if (!"货品辅助属性选择".equals(((Dialog) w).getTitle()))
								StockPagesOnDisplayTest.answer((Dialog) w, answered);
							else if (StockPagesOnDisplayTest.texts(w).contains("查询到记录")) {
								answered.add(w);
								choose((Dialog) w);
							}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		answerer.setDaemon(true);
		answerer.start();
	}

	/**
	 * 仓库管理.其他入库单 of goods with an attribute class: the line's 辅助属性 look-up offers the goods' classes only
	 * (StInController's filter), the attribute chosen is the line's code and name, and the bill saves with it.
	 */
	@Test
	public void aLinePicksItsGoodsAttribute() throws Exception {
		ModulePagesTest.sql("insert into pub_goods_auxclass (auxclassid, accountsetid, auxclasscode, auxclassname, usestatus) values (81, 1, 'YS', '颜色', 1)",
				"insert into pub_goods_auxclass (auxclassid, accountsetid, auxclasscode, auxclassname, usestatus) values (82, 1, 'CC', '尺寸', 1)",
				"insert into pub_goods_aux (auxid, accountsetid, auxclassid, auxcode, auxname) values (83, 1, 81, 'R', '红')",
				"insert into pub_goods_aux (auxid, accountsetid, auxclassid, auxcode, auxname) values (84, 1, 81, 'B', '蓝')",
				"insert into pub_goods_aux (auxid, accountsetid, auxclassid, auxcode, auxname) values (85, 1, 82, 'L', '大')",
				"insert into pub_goods_dtl (goodsdtlid, accountsetid, goodsid, auxclassid) values (86, 1, 7, 81)");
		Pagedefine page = StockPagesTest.open("仓库管理.其他入库单");
		ISppaneComponent head = page.getComp("仓库管理.其他入库单总单_card");
		for (String[] v : new String[][] { { "intypes", "1" }, { "storeid", "5" }, { "storename", "主仓" } })
			head.setItemvalue(0, v[0], v[1]);
		head.dataChanged(0);
		ISppaneComponent body = page.getComp("仓库管理.其他入库单细单_table");
		for (String[] v : new String[][] { { "goodsid", "7" }, { "goodscode", "G1" }, { "goodsunitid", "1" }, { "goodsuseunitid", "1" }, { "goodsuseunit", "个" } })
			body.setItemvalue(0, v[0], v[1]);
		body.dataChanged();
		DocumentPlatformTest.type(body, 0, "goodsuseqty", "2");
		DocumentPlatformTest.type(body, 0, "useprice", "3");
		BomBillsOnDisplayTest.pick(body, "goodsauxname", "");
		assertEquals("auxclassid81", offered);
		assertEquals("B", body.getItemvalue(0, "goodsauxcode"));
		assertEquals("蓝", body.getItemvalue(0, "goodsauxname"));
		assertEquals(0, page.getCompmanager().fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("B", ModulePagesTest.select("t_st_in_dtl", "inid", head.getItemvalue(0, "inid")).getItemValue(0, "goodsauxcode"));
	}

	/** In the look-up's first row, 蓝 is chosen from the one class offered (kept in offered), then 确定. */
	static void choose(final Dialog dlg) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				CEditableTable list = StockPagesOnDisplayTest.find(dlg, CEditableTable.class, null);
				offered = list.getColumnCount() == 1 ? list.getColumnName(0) : "" + list.getColumnCount();
				list.getDbmodel().setItemValue(0, "auxclassid81", "B");
				list.setRowSelectionInterval(0, 0);
				StockPagesOnDisplayTest.find(dlg, AbstractButton.class, "确定").doClick();
			}
		});
	}
}
