/*
 * The contract SpcompManager uses for each component of a page: it finds components by
 * getCompname, sends them events through onEventHandle, reads getHanldeMap to add toolbar buttons
 * and route 命令:发送请求, and asks the active one to stopEdit before saving and closing.
 */
package com.callebex.tpexp.tpclient.freepage;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import java.util.HashMap;

/**
 * A data-bound component of a page, found by its name through getComp.
 */
public interface ISppaneComponent {
	/**
	 * SpcompManager.getComp returns the first component with a given name.
	 */
	String getCompname();

	String getComptype();

	String getTitle();

	Compbase.Titlebar getTitlebar();

	DBTableModel getDbmodel();

	DBTableModel getModifieddbmodel();

	int getRow();

	void setRow(int row);

	int getRowcount();

	int[] getSelectedrows();

	String getItemvalue(int row, String colname);

	void setItemvalue(int row, String colname, String value);

	void dataChanged();

	void dataChanged(int row);

	void appendDbmodel(DBTableModel dm, int row);

	String getColumnnameBytitle(String title);

	int getColumnindex(String colname);

	int getColumncount();

	String[] getColumnnames();

	String[] getColumntitles();

	String getPkcolname();

	String getPkvalue(int row);

	String getTablename();

	String getViewname();

	void stopEdit();

	void startEdit();

	void setEditable(boolean editable);

	boolean isModified();

	int newRecord();

	int insertRecord(int row);

	int delRecord(int row);

	void setRowerror(int row, String error);

	int dbQuery(String colname, String value);

	int search(String colname, String value);

	void setRelatecolname(String colname);

	void setRelatevalue(String value);

	void getRemoteOtherWheres(RemoteSelectHelper rsh);

	void setHovOtherWheres(String colname, String wheres);

	void filterAccountset(boolean filter);

	String getAccountsetid();

	String getAccyear();

	String getAccmonth();

	String getOperatorid();

	String getOperatorname();

	String getOperatedate();

	void setController(SmartBaseController controller);

	SmartBaseController getController();

	/**
	 * A nonzero result means the event was refused; TreeComp then skips its "后" event.
	 */
	int fireEvent(CompEventDefine event);

	/**
	 * SpcompManager stops delivering an event, to further components and to methods, at the first
	 * nonzero answer.
	 */
	int onEventHandle(CompEventDefine event);

	int onInitPage();

	int onSaveData(DBTableModel dbmodel);

	int onDeleteData(EventControlIF controller);

	/**
	 * Keys are event names shown as toolbar buttons and matched against 事件名; null means none.
	 */
	HashMap<String, String> getHanldeMap();
}
