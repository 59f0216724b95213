/*
 * Copies chosen column values into a record from the record whose code is its code up to the last
 * dot. For example, a row coded 1001.02 takes its values from the first row whose code is 1001.
 * installMethod resolves the component, the code column title and the comma-separated copy column
 * titles, then registers for item-changed, new-record and add-child events. onCompevent sends the
 * two add events to onAddrow, which reads the current row's code, and sends changes of the code
 * column to onItemchanged; both end in onCodeChanged. Each copied value is written into the row
 * and announced with an item-changed event.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.MSelectcolumnPane;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class NewsubInfoMethod extends CompmethodDefine {
	Category logger = Category.getInstance(NewsubInfoMethod.class);
	public static final String methodname = "产品:编码变化自动复制上级信息";
	public static final String desc = "新增或修改编码时，将上级部分信息自动带出";
	public static final String	param_comp = "编辑元件";
	public static final String	param_code = "编码字段";
	public static final String	param_column = "复制字段";
	
	public NewsubInfoMethod(){
		super(methodname);
		addParam(new CompnameParam(param_comp));
		addParam(new Stringparam(param_code));
		addParam(new Stringparam(param_column));
	}
	public String getDesc() {
		return desc;
	}

	/**
	 * Both column pickers are built from the chosen component, and each logs an error and returns
	 * null when that component is missing.
	 */
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_comp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
					this.getParam(paramname), null);
			return pane;
		}else if (paramname.equals(param_column)) {
			ISppaneComponent comp = compmgr.getComp(getParamvalue(param_comp));
			if (comp == null) {
				logger.error("没有找到元件");
				return null;
			}
			return new MSelectcolumnPane(compmgr, listener, this.getParam(paramname), comp);
		}else if (paramname.equals(param_code)) {
			ISppaneComponent comp = compmgr.getComp(getParamvalue(param_comp));
			if (comp == null) {
				logger.error("没有找到元件");
				return null;
			}
			return new SelectcompColumntitlePane(compmgr, listener, this.getParam(paramname), comp);
		}
		return null;
	}

	private ISppaneComponent comp = null;
	private String columns = "";
	private String code = "";
	/**
	 * Checks the component, then the code title, then the copy titles, and returns -1 at the first
	 * one missing; the three listeners are registered only when all are present.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		
		this.comp = compmgr.getComp(this.getParamvalue(param_comp));
		if(comp==null){
			logger.error("无法加载元件"+this.getParamvalue(param_comp));
			return -1;
		}
		
		code = this.getParamvalue(param_code);
		if(code==null || code.length()==0){
			logger.error("没有找到参数："+param_code);
			return -1;
		}
		
		columns = this.getParamvalue(param_column);
		if(columns==null || columns.length()==0){
			logger.error("没有找到参数："+param_column);
			return -1;
		}
		
		compmgr.installCompeventListener("数据项已修改后", comp.getCompname(), this);
		compmgr.installCompeventListener("命令:新增记录后", comp.getCompname(), this);
		compmgr.installCompeventListener("命令:增加下级后", comp.getCompname(), this);
		return 0;
	}

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		// Every branch also requires the event to come from the configured component, so events
		// from other components are ignored.
		if ((eventcomp.equals(comp)) && eventname.equals("命令:新增记录后")) {
	         onAddrow();
	       }
	       else if ((eventcomp.equals(comp)) && eventname.equals("命令:增加下级后")) {
	         onAddrow();
	       }
	       else if ((eventcomp.equals(comp)) && eventname.equals("数据项已修改后")) {
	         onItemchanged(event);
	       }
		return 0;
	}

	private void onAddrow() {
		 // A negative current row is skipped.
		 int row = this.comp.getRow();
	     if (row < 0)
	       return;
	     
	     String codename = this.comp.getColumnnameBytitle(code);
	     String codevalue = this.comp.getDbmodel().getItemValue(row, codename);
	     // A new row with an empty code has nothing to look up; copying then waits until the code
	     // column's item-changed event.
	     if ((codevalue == null) || (codevalue.length() == 0)){
	    	 return;
	     }else
	    	 this.onCodeChanged(row, codevalue, codename);
		
	}

	private void onItemchanged(CompEventDefine event) {
		// The code title is resolved to a column name on each event, so only changes to that
		// column go on.
		String codename = this.comp.getColumnnameBytitle(code);
		String colname = event.getParamvalue("列名");
	    if (!colname.equals(codename))
	       return;
	    
	    String value = event.getParamvalue("值");
	    // An empty value has no dot, so onCodeChanged returns without copying.
	    int row = Integer.parseInt(event.getParamvalue("行"));
	    
		this.onCodeChanged(row, value, codename);
		
	}

	private void onCodeChanged(int row, String codevalue, String codecolname) {
		// A code without a dot has no prefix to look up, so nothing is copied.
		int idx = codevalue.lastIndexOf(".");
		if (idx < 0)
			return;
		// 上级科目编码
		String lastaccountcode = codevalue.substring(0, idx);
		String[] cols = columns.split(",");
		// Scans every row of the data model; only the first row whose code equals the prefix is
		// used, and if none matches, nothing is copied.
		for (int r = 0; r < this.comp.getDbmodel().getRowCount(); r++) {
			if (lastaccountcode.equals(this.comp.getDbmodel().getItemValue(r, codecolname))) {
				String value = "";
				String colname = "";
				for (int i = 0; i < cols.length; i++) {
					colname = this.comp.getColumnnameBytitle(cols[i]);
					value = this.comp.getDbmodel().getItemValue(r, colname);
					this.comp.getDbmodel().setItemValue(row, colname, value);
					// The row index is sent as text because event parameters are strings; one
					// event is fired per copied column.
					onFireItemchangeEvent(colname, row + "", value);
				}
				return;
			}
		}
	}

	/**
	 * Builds an event with the same 列名, 行 and 值 parameters that onItemchanged reads, and fires it
	 * for this method's component through the inherited compmgr.
	 */
	@SuppressWarnings("rawtypes")
	private void onFireItemchangeEvent(String colname, String row, String value) {
		ItemchangedEvent ic = new ItemchangedEvent();
	    ic.setParamvalue("列名", colname);
	    ic.setParamvalue("行", row);
	    ic.setParamvalue("值", value);
	    compmgr.fireCompEvent(comp, ic);
	}


	/**
	 * Registers an instance with the method factory.
	 */
	public static void main(String[] args){
		NewsubInfoMethod m = new NewsubInfoMethod();
		CompmethodFactory.registryMethod(m);
	}
}
