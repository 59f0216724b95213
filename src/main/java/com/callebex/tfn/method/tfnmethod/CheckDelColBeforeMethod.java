/*
 * Blocks deleting a record from a component while its value in a chosen column is still referenced
 * by other tables. installMethod finds the component and subscribes to its before-delete command,
 * and onCompevent passes that event to onCheck. onCheck reads the configured column from the first
 * selected row and queries each listed table remotely. Each query is filtered by the current
 * operator's account set and that value. It returns -1 with an error message as soon as a query
 * finds rows or throws; 0 lets the deletion go ahead.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.MSelectcolumnPane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 *当在删除记录前检查所选行是否已被别的表引用,如果引用就不能删除
 */
public class CheckDelColBeforeMethod extends CompmethodDefine{

	Category logger = Category.getInstance(CheckDelColBeforeMethod.class);

	private static final String method_name = "系统:删除前检查";
	private static final String param_comp = "元件";
	private static final String param_column = "关联字段";
	private static final String param_tables = "关联表名";
	
	private ISppaneComponent comp;
	
	/**
	 * 构造方法
	 */
	public CheckDelColBeforeMethod(){
		super(method_name);
		
		CompmethodParam paramComp = new CompnameParam(param_comp);
		paramComp.setDesc("指定元件");
		addParam(paramComp);
		
		CompmethodParam paramTables = new CompnameParam(param_tables);
		paramTables.setDesc("要检查的表名和对应的字段名，格式为：table：column，table2：column，如果字段名不变可以为’null‘");
		addParam(paramTables);
		
		// Holds the column title, not the database name; onCheck converts it with
		// getColumnnameBytitle.
		CompmethodParam paramColumn= new CompnameParam(param_column);
		paramColumn.setDesc("元件要检查的字段");
		addParam(paramColumn);
	}
	
	public String getDesc(){
		return "通用删除前检查";
	}
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname) {
		if(paramname.equals(param_comp)){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}else if(paramname.equals(param_column)){
			//取得上一个设置的元件
			ISppaneComponent comp1= compmgr.getComp(getParamvalue(param_comp));
			if(comp1==null){
				JOptionPane.showMessageDialog(null, "请先选择元件1之后再设置元件列");
				return null;
			}else{
				MSelectcolumnPane pane = new MSelectcolumnPane(compmgr,listener,getParam(paramname),comp1);
				return pane;
			}
		}
		return null;
	}
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);	
		comp = compmgr.getComp(getParamvalue(param_comp));
		if(comp == null){
			logger.error("找不到元件"+param_comp);
			return -1;
		}
		addRelatecomp(comp);
		compmgr.installCompeventListener("命令:删除记录前",comp.getCompname(),this);
		return 0;
	}
	/**
	 * 执行元件事件
	 */
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event) {
		String eventname = event.getEventname();
		if(eventcomp==comp){
			if(eventname.equals("命令:删除记录前")){
				return onCheck();
			}
		}
		return 0;
	}
	
	
	public int onCheck(){
		String tables = getParamvalue(param_tables);
		String col = getParamvalue(param_column);
		String column = comp.getColumnnameBytitle(col);
		// Example: orders:cust_id,invoices:null gives two entries. orders is filtered on cust_id,
		// while invoices, marked null, is filtered on the component's own column name.
		String[] tab = tables.split(",");
		comp.stopEdit();
		// With no row selected the check fails, and the message names the column title.
		if(comp.getSelectedrows().length==0){
			CMessageDialog.errorMessage("提示", "没有选中"+col);
			return -1;
		}
		int[] rows = comp.getSelectedrows();
		// Only the first selected row supplies the value that is looked up.
		String columnname = comp.getDbmodel().getItemValue(rows[0], column);
		for(int i=0; i<tab.length; i++){
			String[] table = tab[i].split(":");
			RemoteSelectHelper sh = new RemoteSelectHelper(table[0]);
			// Every lookup is limited to the logged-in operator's account set.
			sh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			if(table==null ||table.length==0){
				continue;
			}else if(table.length==1 || "null".equals(table[1].trim())){
				sh.addparam(column, columnname);
			}else{
				sh.addparam(table[1], columnname);
			}
			DBTableModel dm = null;
			try {
				dm = sh.select();
			} catch (Exception e) {
				logger.error(e);
				ErrorManager.showError("检查"+col+"引用失败，无法删除!");
				return -1;
			}
			if(dm==null){
				return 0;
			}
			if(dm.getRowCount()!=0){
				ErrorManager.showError("该"+col+"已被引用，无法删除!");
				return -1;
			}
		}
		return 0;
	}
	
	
	/**
	 * Sets the debug and develop flags and registers an instance with the method factory.
	 */
	public static void main(String[] args){
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		CheckDelColBeforeMethod m = new CheckDelColBeforeMethod();
		CompmethodFactory.registryMethod(m);
	}
}
