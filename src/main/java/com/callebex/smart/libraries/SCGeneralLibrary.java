/*
 * Helpers for form components: switch a column's read-only flag, fill the current row with a
 * literal or a named system default, derive an uppercase pinyin code from a text column, and check
 * required columns. The required-column checks cover either the header's current row or every
 * modified body row. The row-based helpers act on comp.getRow() and do nothing when it is
 * negative. Both checks return 0 on success, or -1 after showing an error for the first empty
 * column.
 */
package com.callebex.smart.libraries;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.pinyin.PinyinHelper;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 赋值对象的主要方法
 */
public class SCGeneralLibrary {
	/**
	 * 设置栏目是否可编辑
	 * @param dbmodel 数据模型
	 * @param colname 列名
	 * @param enable  是否可编辑
	 */
	public static void onReadonlyColumn(DBTableModel dbmodel, String colname,boolean enable) {
		DBColumnDisplayInfo col;
		col = dbmodel.getDBColumnDisplayInfo(colname);
		if (col == null)
			return;
		// The flag is inverted, so enable true makes the column editable. An unknown column name
		// is ignored by the null check above.
		col.setReadonly(!enable);
	}
	/**
	 * 描述：设置栏目的默认值功能
	 * @param comp    控件
	 * @param colname 列标题
	 * @param value   默认值或系统默认值名称
	 */
	public static void onInitialValue(ISppaneComponent comp, String colname,String value) {
		int row = comp.getRow();
		if (row < 0)
			return;
		// colname arrives as a title and is resolved to the model's column name before writing.
		colname = comp.getColumnnameBytitle(colname);
		value = getSysdefaultValue(value);  //设置值
		comp.getDbmodel().setItemValue(row, colname, value);
	}
	
	/**
	 * 功能描述：取系统默认值
	 * @param colvalue 系统默认值名称，不匹配时原样返回
	 */
	private static String getSysdefaultValue(String colvalue) {
		String initvalue = "";
		// Each branch matches one fixed keyword exactly and takes its value from the current
		// operator, today's date or the account set's base currency. Any other text is returned
		// unchanged as a literal default.
		if (colvalue.equals("当前账套")) {
			initvalue = TUserinfo.getCurrentoperator().getAccountsetid();
		} else if (colvalue.equals("当前会计年")) {
			initvalue = TUserinfo.getCurrentoperator().getAccyear();
		} else if (colvalue.equals("当前会计期")) {
			initvalue = TUserinfo.getCurrentoperator().getAccmonth();
		} else if (colvalue.equals("当前操作日期")) {
			initvalue = TUserinfo.getCurrentoperator().getOperatedate();
		} else if (colvalue.equals("当前系统日期")) {
		    initvalue = getSysdate();
		} else if (colvalue.equals("当前用户")) {
			initvalue = TUserinfo.getCurrentoperator().getOperatorid();
		} else if (colvalue.equals("本位币")){
			initvalue = FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getCur_fmid();
		}else {
			initvalue = colvalue;
		}
		return initvalue;
	}
	/**
	 * 功能描述：取系统当天日期
	 */
	private static String getSysdate() {
		Date d = new Date();
		// Pattern yyyy-MM-dd gives a four-digit year and zero-padded month and day joined by
		// hyphens, in the JVM's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(d);
		return date;
	}
	/**
	 * 描述：取拼音码 支持单据体
	 * comp,charcol 汉字存放的控件或列名, pycol 拼音码存放的控件或列名
	 */
	public static void genPinyin(ISppaneComponent comp, String charcol,String pycol, boolean isTitle) {
		String charvalue, pyvalue;
		int row = comp.getRow();
		if (row < 0)
			return;
		// isTitle says whether charcol and pycol are titles still to be resolved or are already
		// column names.
		if (isTitle) {
			charcol = comp.getColumnnameBytitle(charcol);
			pycol = comp.getColumnnameBytitle(pycol);
		}
		charvalue = comp.getDbmodel().getItemValue(row, charcol);
		// The source text is lowercased before conversion, then the result is cut to at most 20
		// characters and uppercased. For example, a 25-letter result keeps only its first 20
		// letters.
		pyvalue = PinyinHelper.tranFirstpinyin(charvalue.toLowerCase());
		if (pyvalue.length() > 20)
			pyvalue = pyvalue.substring(0, 20);
		pyvalue = pyvalue.toUpperCase(); // 拼音码转成大写字母
		comp.getDbmodel().setItemValue(row, pycol, pyvalue);
		comp.dataChanged(row);
	}	
	
	/**
	 * 描述：表头不能为空功能
	 */
	public static int onNotempty(ISppaneComponent comp, String notempty_param) {
		String colname, notempty_cols[], value;
		if (notempty_param == null || notempty_param.length() == 0)
			return 0;
		comp.stopEdit(); // 停止编辑
		int row = comp.getRow(); // 取表头当前选中行，
		if (row < 0)
			return 0;
		// Entries are titles, checked in order. The first empty one stops the check, and its title
		// as written in the parameter appears in the message.
		notempty_cols = notempty_param.split(",");
		for (int i = 0; i < notempty_cols.length; i++) {
			colname = comp.getColumnnameBytitle(notempty_cols[i]);  //通过标题获取列名
			value = comp.getDbmodel().getItemValue(row, colname);
			if (value == null || value.length() == 0) {
				ErrorManager.showError("信息项：" + notempty_cols[i] + " 不能为空！");
				return -1;
			}
		}
		return 0;
	}
	/**
	 * 描述：表体不能为空功能
	 */
	public static int onNotempty(ISppaneComponent comp, String[] colnames) {
		DBTableModel dbmodel;
		String value;
		comp.stopEdit(); // 停止编辑
		// Only rows returned by getModifiedData are checked. Here colnames are column names, so
		// the error message looks up each column's title.
		dbmodel = comp.getDbmodel().getModifiedData(); //取表体修改过的行
		
		for (int row = 0; row < dbmodel.getRowCount(); row++) {
			for (int i = 0; i < colnames.length; i++) {
				value = dbmodel.getItemValue(row, colnames[i]);
				if (value == null || value.length() == 0) {
					ErrorManager.showError("信息项："
							+ dbmodel.getDBColumnDisplayInfo(colnames[i])
									.getTitle() + "不能为空！");
					return -1;
				}
			}
		}
		return 0;
	}

	
}
