/*
 * Keeps a set of columns of one component mutually exclusive. When one of the configured columns
 * gets a non-empty value, every other configured column in that row is set to an empty string, and
 * an item-changed event is fired for each cleared column. installMethod must run first: it
 * resolves the component, turns the comma-separated column titles into column names, and registers
 * for the item-changed event that onCompevent handles. The canfireevent flag is shared state that
 * stops the method from reacting to events raised while it is clearing columns.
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
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import java.util.Vector;

import javax.swing.JPanel;

import org.apache.log4j.Category;

//产品:设置字段互斥
//设置某些字段，只能有一个字段有值
public class MutualExclusiveMethod extends CompmethodDefine
{
	public static final String methodname = "产品:设置字段互斥";
	public static final String desc = "设置某些字段，只能有一个字段有值";
	public static final String	param_comp = "元件";
	public static final String	param_column = "互斥字段";
	Category logger = Category.getInstance(MutualExclusiveMethod.class);

	public MutualExclusiveMethod()
	{
		super(methodname);
		addParam(new CompnameParam(param_comp));
		addParam(new Stringparam(param_column));
	}
	public String getDesc() {
		return desc;
	}

	/**
	 * The column picker is built from the component chosen for the component parameter, so it
	 * returns null until that parameter names a component the manager can find; unknown parameter
	 * names also get null.
	 */
	@SuppressWarnings("rawtypes")
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_comp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
					this.getParam(paramname), null);
			return pane;
		} else if (paramname.equals(param_column)) {
			ISppaneComponent comp = compmgr.getComp(getParamvalue(param_comp));
			if (comp == null)
				return null;
			MSelectcolumnPane pane = new MSelectcolumnPane(compmgr, listener, this.getParam(paramname), comp);
			return pane;
		}
		return null;
	}

	private ISppaneComponent comp;
	/**
	 * Returns -1 when the component cannot be found or the column list is empty, and 0 after
	 * registering for the item-changed event.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		this.comp = compmgr.getComp(this.getParamvalue(param_comp));
		if(comp==null){
			logger.error("找不到元件元件");
			return -1;
		}
		this.addRelatecomp(comp);
		
		String columns = this.getParamvalue(param_column);
		if(columns==null || columns.length()==0){
			logger.error("找不到参数互斥字段");
			return -1;
		}
		
		// Cleared first so that installing again does not keep column names from an earlier setup.
		vec.clear();
	    // Each title is mapped to its column name in order, so the titles "甲,乙" give a vector
	    // holding the two column names.
	    String[] cols = columns.split(",");
	    if (cols != null) {
	      for (int k = 0; k < cols.length; k++) {
	        vec.add(comp.getColumnnameBytitle(cols[k]));
	      }
	    }
		compmgr.installCompeventListener("数据项已修改后", comp.getCompname(), this);
		return 0;
	}
	
	/**
	 * Holds column names, not titles, because the event's 列名 value is compared against them.
	 */
	Vector<String> vec = new Vector<String>();
	/**
	 * False only while onCompevent is running, so any event that reaches this method during that
	 * time returns at once instead of starting another round of clearing.
	 */
	boolean canfireevent = true;
	//清空输入框中的其它字段内容
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		
	     if (!event.getEventname().equals("数据项已修改后"))
	        return 0;
	     
	     if(vec.size()==0)
	    	 return 0;
	     
	     if(!canfireevent)
	    	 return 0;
	     
	     // Reset in finally, so an unparsable row number or an exception from the data model
	     // cannot leave the flag false and silence the method.
	     canfireevent = false;
	     try {
	     
	     String col = event.getParamvalue("列名");
	     String value = event.getParamvalue("值");
	     if (vec.contains(col)) {
	       String r = event.getParamvalue("行");
	       int row = Integer.parseInt(r);
	       // An empty new value clears nothing, so blanking one column never blanks the others.
	       if ((value != null) && (value.length() > 0)) {
	         for (int k = 0; k < vec.size(); k++) {
	           String column = vec.get(k);
	           if (column.equals(col))
	             continue;
	           // Example: with columns A, B and C, a value typed into B clears A and C in that row
	           // and fires one event for each of them.
	           comp.getDbmodel().setItemValue(row, column, "");
	           
	           ItemchangedEvent ic = new ItemchangedEvent();
	           ic.setParamvalue("列名", column);
	           ic.setParamvalue("行", r);
	           ic.setParamvalue("值", "");
	           compmgr.fireCompEvent(comp, ic);
	         }

	       }
	       
           // Runs whenever the changed column belongs to the set, even when the value was empty
           // and nothing was cleared.
           this.comp.dataChanged(row);
	     }
	     
	     } finally {
	     canfireevent = true;
	     }
			
		return 0;
	}
	
	/**
	 * Registers an instance with the method factory.
	 */
	public static void main(String[] args){
		MutualExclusiveMethod m = new MutualExclusiveMethod();
		CompmethodFactory.registryMethod(m);
	}

}
