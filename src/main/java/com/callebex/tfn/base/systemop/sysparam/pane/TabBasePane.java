/*
 * Abstract base for each parameter tab. The constructor wires a change listener and builds a
 * one-row model whose columns are the default parameters matching the subclass prefix. It then
 * lets the subclass adjust columns in onInitPane, loads saved values in initData, and makes every
 * column read-only when the operator lacks the modify right. These calls run inside the
 * constructor, so subclass overrides of getParamMode, onInitPane and initData execute before
 * subclass field initialisers. Saved codes that have no default definition are collected in list,
 * and insertParam is set when some default has no saved row.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;

import java.util.ArrayList;
import java.util.Vector;

public abstract class TabBasePane extends DesignablePanel{

	private static final long serialVersionUID = 1L;
	
	DBTableModel paramdbmodel = null;		//默认系统参数
	DBTableModel datadbmodel = null;		//数据库已保存参数
	

	public TabBasePane(String prefix,DBTableModel paramdbmodel,DBTableModel datadbmodel) {
		// The form save handler is keyed by the same prefix as the panel.
		super(prefix, new PaneFormsaveHandler(prefix));
		this.paramdbmodel = paramdbmodel;
		this.datadbmodel = datadbmodel;
		this.addDesignableformChangeListener(new TabPaneChanged());
		// Order matters here. Subclass column settings come after the model is set up, saved
		// values are loaded next, and the permission check runs last, so its read-only flags
		// override anything set before it.
		initFromDbmodelNew();		//新建数据模型
		onInitPane();
		initData();
		authCheckModify();
	}



	/**
	 * 通过参数标识参数信息
	 * 获得不同节点中参数信息
	 */
	protected DBTableModel createDbmodel() {
		String parammode = getParamMode();
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		String paramtype = null;
		String paramname = null;
		String paramcode = null;
		String editcomp = null;
		for(int row=0;row<paramdbmodel.getRowCount();row++){
			paramcode = paramdbmodel.getItemValue(row, "paramcode");
			// Each matching default row becomes one column named by its code. For example, a row
			// "GL.32" yields column GL.32 with its paramtypes type, its paramname label and its
			// editcomp edit component.
			if(paramcode.startsWith(parammode)){
				paramtype = paramdbmodel.getItemValue(row, "paramtypes");
				paramname = paramdbmodel.getItemValue(row, "paramname");
				editcomp = paramdbmodel.getItemValue(row, "editcomp");
				col = new DBColumnDisplayInfo(paramcode,paramtype,paramname);
				col.setEditcomptype(editcomp);
				infos.add(col);
			}
		}
		return new DBTableModel(infos);
	}
	
	/**
	 * 将已保存的参数加入画面中
	 * 对于参数中没有的信息，加入倒参数表中
	 */
	protected void initData() {
		String parammode = getParamMode();
		String paramcode = null;
		String paramvalue = null;
		int[] frs = null;
		//将已保存的参数信息加入
		for(int row=0;row<datadbmodel.getRowCount();row++){
			paramcode = datadbmodel.getItemValue(row, "paramcode");
			if(paramcode.startsWith(parammode)){
				frs = paramdbmodel.searchByindex(new String[]{paramcode});
				// A saved code with no default has no column in the model. It is recorded in list
				// and skipped.
				if(frs == null || frs.length == 0){
					this.list.add(paramcode);
					continue;
				}
				paramvalue = datadbmodel.getItemValue(row, "paramvalue");
				// The value is set through setItemValue before and after it is written directly
				// into the record's db value at the column index.
				getDbmodel().setItemValue(0, paramcode, paramvalue);
				int idx = getDbmodel().getColumnindex(paramcode);
				getDbmodel().getRecordThunk(0).setdbValueAt(idx, paramvalue);	//直接转化对象信息
				getDbmodel().setItemValue(0, paramcode, paramvalue);
			}
		}
		// Row 0 is marked saved after loading, so the loaded values alone do not count as changes.
		getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		//静态参数中已存在但数据库中没有的信息，标记为新增
		for(int row=0;row<paramdbmodel.getRowCount();row++){
			paramcode = paramdbmodel.getItemValue(row, "paramcode");
			if(paramcode.startsWith(parammode)){
				frs = datadbmodel.searchByindex(new String[]{paramcode});
				if(frs == null || frs.length == 0){
					getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
					insertParam = true;
					break;
				}
			}
		}
		dbmodel2form();
	}
	
	/**
	 * 获得账套信息
	 * 判断账套是否已结账
	 */
	protected String getAccountsetCheckout(String checkcolname){
		// Reads one column of the current account set's row. A failed select, no row, or a null or
		// empty value all give "0".
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
		rsh.addparam("accountsetid", accountsetid);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if(dm == null || dm.getRowCount() == 0)
			return "0";	//未知标识，一般不会
		String checkout = dm.getItemValue(0, checkcolname);
		if(checkout == null || checkout.length() == 0)
			return "0";
		return checkout;
	}
	
	
	/**
	 * 当前参数中没有的，但保存到数据库的参数
	 */
	ArrayList<String> list = new ArrayList<String>();
	
	/**
	 * Returns the field itself, so callers see and can change the same list that initData fills.
	 */
	public ArrayList<String> getList() {
		return list;
	}
	
	boolean insertParam = false;
	
	public boolean isInsertParam() {
		return insertParam;
	}

	/**
	 * 参数编码前缀，用于区分不同节点的参数
	 */
	protected abstract String getParamMode();
	
	/**
	 * 页面中的其他调整信息，
	 * 比如参数值不可修改，只能查看
	 */
	protected abstract void onInitPane();
	
	/**
	 * 画面元素监听器
	 */
	class TabPaneChanged implements DesignableformChanged{
		
		/**
		 * Forwards each form change to onValueChanged. That method is empty here and is overridden
		 * by tabs that link parameters together.
		 */
		public void valueChanged(String colname, String newvalue) {
			onValueChanged(colname, newvalue);
		}
	}
	
	protected void onValueChanged(String colname, String value) {
		
	}
	
	/**
	 * 检查权限是否可编辑系统参数
	 * 如果没有编辑系统参数权限，则所有信息只读
	 */
	private int authCheckModify() {
		// Without the modify right, every column of the model becomes read-only and -1 is
		// returned; otherwise 0 is returned. The constructor ignores the result.
		String authitem = "基础数据.系统参数.能否修改";
		boolean isauth = ClientauthManager.getInstance().isActionenable(authitem);
		if(!isauth){
			for(int i = 0;i<getDbmodel().getColumnCount();i++){
				getDbmodel().getDBColumnDisplayInfo(getDbmodel().getDBColumnName(i)).setReadonly(true);
			}
			return -1;
		}
		return 0;
	}
	
}
