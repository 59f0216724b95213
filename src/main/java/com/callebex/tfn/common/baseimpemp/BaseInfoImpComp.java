/*
 * Builds a screen for importing basic data from an Excel file. A one-row condition form holds the
 * file path and the mutually exclusive overwrite and append checkboxes. The table lists basic-data
 * categories, reloaded from ReadBaseInfo on the page-initialised event. Folder, select-all,
 * clear-all and import buttons all route through JButtonActionHandler by action command. An import
 * takes the path from the form and the category name from the highlighted table row, then hands
 * both to ImpExcelHelper.
 */
package com.callebex.tfn.common.baseimpemp;

import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.smart.helper.impexcel.ImpExcelHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;

public class BaseInfoImpComp extends CondtableBaseComp {
	Category logger = Category.getInstance(BaseInfoImpComp.class);
	// 注册的组件名
	public final static String COMPNAME = "系统.基础资料引入";
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();

	public BaseInfoImpComp() {
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "系统.基础资料引入";
		initComp();
	}

	/**
	 * Only the visible columns are removed here. The model still has baseinfoid and select, and
	 * selectall, canleall and inittable write to them.
	 */
	protected void initComp() {
		super.initComp();
		table.removeColumn("baseinfoid");
		table.removeColumn("select");
		table.setHighlightselectedrow(true);
	}

	public static BaseInfoImpComp createComp() {
		BaseInfoImpComp comp = new BaseInfoImpComp();
		return comp;
	}

	/**
	 * The condition model is used as a single record. Every read and write in this class goes to
	 * row 0 for path, isover and isadd.
	 */
	protected DBTableModel createCondDBModel() {
		Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("path", "varchar",
				"指定引入文件路径(*.xls,*.xlsx):");
		info.add(col);
		col = new DBColumnDisplayInfo("isover", "number", "覆盖");
		col.setEditcomptype("checkbox");
		info.add(col);
		col = new DBColumnDisplayInfo("isadd", "number", "追加");
		col.setEditcomptype("checkbox");
		info.add(col);
		return new DBTableModel(info);
	}

	/**
	 * Each button's action command must match a branch in JButtonActionHandler, or clicking it
	 * does nothing. The final dbmodel2form fills the form from the condition model after the
	 * buttons are added.
	 */
	protected void afterCondPanel() {
		super.afterCondPanel();
		// 选择路径按钮
		JideButton btnChoosepath = new JideButton("");
		btnChoosepath.setName("choosepath");
		btnChoosepath.setIcon(SkinFactory.getDefault().getIcon(
				"folder-opened.png"));
		btnChoosepath.setActionCommand("doChoose");
		btnChoosepath.addActionListener(new JButtonActionHandler());
		btnChoosepath.setFocusable(true);
		condpane.add(btnChoosepath);
		// 全选按钮
		JideButton btnselectall = new JideButton("全选");
		btnselectall.setIcon(SkinFactory.getDefault().getIcon("quan_xuan.png"));
		btnselectall.setName("selectall");
		btnselectall.setActionCommand("selectall");
		btnselectall.addActionListener(new JButtonActionHandler());
		btnselectall.setFocusable(true);
		btnselectall.setForeground(SkinFactory.getDefault().getColor(
				"search.font.color"));
		condpane.add(btnselectall);
		// 全消按钮
		JideButton btncanall = new JideButton("全消");
		btncanall.setIcon(SkinFactory.getDefault().getIcon("quan_quxiao.png"));
		btncanall.setName("canleall");
		btncanall.setActionCommand("canleall");
		btncanall.addActionListener(new JButtonActionHandler());
		btncanall.setFocusable(true);
		btncanall.setForeground(SkinFactory.getDefault().getColor(
				"search.font.color"));
		condpane.add(btncanall);
		// 导入按钮
		JideButton btnimp = new JideButton("导入数据");
		btnimp.setIcon(SkinFactory.getDefault().getIcon("import.png"));
		btnimp.setName("impdata");
		btnimp.setActionCommand("impdata");
		btnimp.addActionListener(new JButtonActionHandler());
		btnimp.setFocusable(true);
		btnimp.setForeground(SkinFactory.getDefault().getColor(
				"search.font.color"));
		condpane.add(btnimp);
		condpane.dbmodel2form();
	}

	/**
	 * 指定路径
	 */
	protected void choosepath() {
		JFileChooser fDialog = new JFileChooser();// 文件选择窗口
		fDialog.setFileFilter(new XlsfileFilter());
		int result = fDialog.showOpenDialog(TPMainframe.tpframe);// 显示文件选择对话框
		// If the dialog is cancelled, the empty string is still written to row 0. Any earlier
		// chosen path is cleared.
		String imppath = "";
		String filename = "";
		if (result == JFileChooser.APPROVE_OPTION) {
			imppath = fDialog.getSelectedFile().getPath();// 获取选中文件路径
			filename = fDialog.getSelectedFile().getName();// 获取文件名
		}
		condpane.getDbmodel().setItemValue(0, "path", imppath);
		condpane.dbmodel2form();
	}

	/**
	 * 类型格式过滤
	 * 
	 */
	class XlsfileFilter extends FileFilter {
		@Override
		public boolean accept(File f) {
			// Directories are accepted so the dialog can browse into folders. Extensions are
			// compared in lower case, so "Data.XLSX" also passes.
			if (f.isDirectory()) {
				return true;
			}

			if (f.getName().toLowerCase().endsWith(".xls")) {
				return true;
			}
			if (f.getName().toLowerCase().endsWith(".xlsx")) {
				return true;
			}
			return false;
		}

		@Override
		public String getDescription() {
			return "excel(*.xls,*.xlsx)";
		}
	}

	/**
	 * 全选
	 */
	protected void selectall() {
		table.stopEdit();
		int count = dbmodel.getRowCount();
		if (count <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			dbmodel.setItemValue(i, "select", "1");
		}
		dataChanged();
	}

	/**
	 * 全消
	 */
	protected void canleall() {
		table.stopEdit();
		int count = dbmodel.getRowCount();
		if (count <= 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			dbmodel.setItemValue(i, "select", "");
		}
		dataChanged();
	}

	/**
	 * 导入数据
	 */
	protected void impdata() {
		// The form is copied into the model first, so a path typed by hand is read, not only one
		// set by choosepath.
		condpane.form2dbmodel();
		String imppath = condpane.getDbmodel().getItemValue(0, "path");
		if (imppath == null || imppath.equals("")) {
			ErrorManager.showError("提示:请选择要导入的文件!");
			return;
		}
		// The category comes from the highlighted row, not from the select column. If no row is
		// highlighted, the method returns without any message.
		int row = table.getRow();
		if (row < 0) {
			return;
		}
		String planname = dbmodel.getItemValue(row, "baseinfoname");
		int count = dbmodel.getRowCount();
		if (count <= 0) {
			return;
		}
		ImpExcelHelper helper = new ImpExcelHelper();
		helper.onImport(planname, imppath);
	}

	protected DBTableModel createTableDBModel() {
		return new BaseInfoImpEmpmodel();
	}

	protected String queryCommand() {
		return null;
	}

	protected void condValueChanged(String colname, String value) {
		condpane.form2dbmodel();
		Vector<DBColumnDisplayInfo> cols = condpane.getDbmodel()
				.getDisplaycolumninfos();
		// Ticking one box clears the other. For example, isover=1 sets isadd to 0 and recurses
		// with ("isadd","0"). That call matches no "1" branch, so the recursion stops after one
		// level.
		if (colname.equals("isover")) {
			if (value.equals("1")) {
				condpane.getDbmodel().setItemValue(0, "isadd", "0");
				condpane.dbmodel2form();
				condValueChanged("isadd", "0");
			}
		} else if (colname.equals("isadd")) {
			if (value.equals("1")) {
				condpane.getDbmodel().setItemValue(0, "isover", "0");
				condpane.dbmodel2form();
				condValueChanged("isover", "0");
			}
		}
		condpane.dbmodel2form();
	}

	class JButtonActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("doChoose")) {
				choosepath();
			} else if (e.getActionCommand().equals("selectall")) {
				selectall();
			} else if (e.getActionCommand().equals("canleall")) {
				canleall();
			} else if (e.getActionCommand().equals("impdata")) {
				impdata();
			}
		}
	}

	@Override
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		// The table is rebuilt before the event is passed on to the superclass handler.
		if (event.getEventname().equals("页面初始化后")) {
			inittable();
		}
		return super.onEventHandle(event);
	}

	protected void inittable() {
		// The model is cleared first so that a repeated page-initialised event does not duplicate
		// category rows.
		table.getDbmodel().clearAll();
		ReadBaseInfo info = new ReadBaseInfo();
		HashMap<String, String> map = info.Getbaseinfo();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// The row count is read before appendRow, so it is the new row's index. With 3 rows, r
			// is 3 and the appended row is index 3.
			int r = table.getDbmodel().getRowCount();
			table.getDbmodel().appendRow();
			table.getDbmodel().setItemValue(r, "select", "0");
			table.getDbmodel().setItemValue(r, "baseinfoid", key);
			table.getDbmodel().setItemValue(r, "baseinfoname", value);
		}
		dataChanged();
		try {
			// HashMap iteration order is unspecified, so the rows are sorted by baseinfoid to give
			// a fixed order.
			table.getDbmodel().sort("baseinfoid:asc");
		} catch (Exception ex) {

		}
	}

	/**
	 * Sets the debug and develop flags, then registers this component's class with CompFactory
	 * under COMPNAME.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		CompFactory.registryNewcompinfo(COMPNAME, "表格", "系统.基础资料引入",
				BaseInfoImpComp.class.getName());
	}

	/**
	 * Exposes the factory method with a Compbase return type.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}
}
