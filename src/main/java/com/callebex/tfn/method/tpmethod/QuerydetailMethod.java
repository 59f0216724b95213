/*
 * Links two table components so that selecting a row, or a tree node, in the first queries the
 * second by a key value. The constructor declares five parameters. installMethod resolves both
 * components from the manager and subscribes to two events on the first one. onCompevent sends
 * each event to rowchanged or treechanged; both handlers stop editing on the second component,
 * record the key as its relate value and query it on the key column under a wait cursor.
 * setupParamUI builds an editor pane for each parameter.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.Booleanparam;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *以表格行查询子表明细
 * 元件1为表格,元件2为表格,元件1当前行变化查询元件2,查询元件1的keycolumn
 */
public class QuerydetailMethod extends CompmethodDefine {
	/**
	 * These strings are both display names and the keys passed to getParamvalue, getParam and the
	 * comparisons in setupParamUI, so renaming one changes all three uses.
	 */
	public static final String methodname="TP:由表格一行查询子表明细";
	public static final String desc="元件1为表格，元件2为表格，元件1当前行变化查询元件2";
	public static final String param_comp1="元件1",param_comp2="元件2"
		,param_keycolumn1="元件1关键列名"
		,param_keycolumn2="元件2关键列名"
		,param_forbit="禁止过滤账套";
	
	
	/**
	 * Set only by installMethod and null until then; the event handlers assume installMethod
	 * returned 0.
	 */
	private ISppaneComponent comp1,comp2;

	public QuerydetailMethod() {
		super(methodname);
		CompmethodParam p=new CompnameParam(param_comp1);p.setDesc("元件1，表格元件，总单元件名");addParam(p);
		p=new CompnameParam(param_comp2);p.setDesc("元件2，表格元件，细单元件名");addParam(p);
		
		// The key column values are column titles picked through SelectcompColumntitlePane; the
		// handlers turn them into column names with getColumnnameBytitle at event time.
		p=new CompnameParam(param_keycolumn1);p.setDesc("元件1查询元件2的关键列名");addParam(p);
		p=new CompnameParam(param_keycolumn2);p.setDesc("元件2查询表的关键列名");addParam(p);
		// Only rowchanged reads this flag: when its value is "1" it calls filterAccountset(false)
		// on comp2 before querying; treechanged ignores it.
		addParam(new Booleanparam(param_forbit));
		
	}

	/**
	 * Returns 1 if either component name does not resolve and 0 otherwise; comp1 is checked first,
	 * so a missing comp1 stops before comp2 is looked up, and no listener is installed unless both
	 * are found.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		this.comp1=compmgr.getComp(
			getParamvalue(param_comp1));
		if(comp1==null){
			logger.error("找不到元件"+getParamvalue(param_comp1));
			return 1;
		}
		addRelatecomp(comp1);
		this.comp2=compmgr.getComp(
				getParamvalue(param_comp2));
			if(comp2==null){
				logger.error("找不到元件"+getParamvalue(param_comp2));
				return 1;
			}
			addRelatecomp(comp2);
		// Both events are listened for on comp1 only; comp2 only receives queries.
		compmgr.installCompeventListener("当前行变化",comp1.getCompname(),this);
		compmgr.installCompeventListener("树形控件结点被选择",comp1.getCompname(),this);
		return 0;
	}
	/**
	 * Matches by object identity with comp1 and by exact event name; any other event returns 0 and
	 * does nothing.
	 */
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine evt) {
		if(eventcomp==comp1&&evt.getEventname().equals("当前行变化")){
			return rowchanged(evt);	
		}
		if(eventcomp==comp1&&evt.getEventname().equals("树形控件结点被选择")){
			return treechanged(evt);
		}
		return 0;
	}
	protected int rowchanged(CompEventDefine evt){
		String column1=getParamvalue(param_keycolumn1);
		// The event's "行" value is parsed as an int, so a non-numeric value throws
		// NumberFormatException before any query.
		int row1=Integer.parseInt(evt.getParamvalue("行"));
		column1=comp1.getColumnnameBytitle(column1);
		String keyvalue=comp1.getItemvalue(row1, column1);
		String column2=getParamvalue(param_keycolumn2);
		column2=comp2.getColumnnameBytitle(column2);
		// The key is stored on comp2 before the query, in both handlers.
		comp2.setRelatevalue(keyvalue);
	
		// The finally block restores the default cursor even when stopEdit or dbQuery throws.
		try{
			this.setWaitcursor();
			comp2.stopEdit();
			if("1".equals(getParamvalue(param_forbit))){
				comp2.filterAccountset(false);
			}
			comp2.dbQuery(column2, keyvalue);
			
		}finally{
			this.setDefaultcursor();
		}
		return 0;
	}
	protected int treechanged(CompEventDefine evt){
		// Uses the event's "主键值" value as the key directly, so param_keycolumn1 and comp1's data
		// are not used on this path.
		String treeid=evt.getParamvalue("主键值");
		String column2=getParamvalue(param_keycolumn2);
		column2=comp2.getColumnnameBytitle(column2);
		comp2.setRelatevalue(treeid);

		try{
			this.setWaitcursor();
			comp2.stopEdit();
			comp2.dbQuery(column2, treeid);

		}finally{
			this.setDefaultcursor();
		}
		return 0;
	}
	
	public String getDesc() {
		return desc;
	}

	/**
	 * Returns null for an unknown parameter name, or after a message dialog when a key column is
	 * edited before its component name resolves.
	 */
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
		if(paramname.equals(param_comp1)||paramname.equals(param_comp2)){
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);			
			return pane;
		}	else if(paramname.equals(param_keycolumn1)){
			ISppaneComponent comp1=compmgr.getComp(getParamvalue(param_comp1));
			if(comp1==null){
				JOptionPane.showMessageDialog(null, "请先选择元件1和元件2之后再设置元件列");
				return null;
			}
			SelectcompColumntitlePane pane=new SelectcompColumntitlePane(compmgr,listener,getParam(paramname),comp1);			
			return pane;
		}else if(paramname.equals(param_keycolumn2)){
			ISppaneComponent comp2=compmgr.getComp(getParamvalue(param_comp2));
			if(comp2==null){
				JOptionPane.showMessageDialog(null, "请先选择元件1和元件2之后再设置元件列");
				return null;
			}
			SelectcompColumntitlePane pane=new SelectcompColumntitlePane(compmgr,listener,getParam(paramname),comp2);			
			return pane;
		} else if(paramname.equals(param_forbit)){
			BoolparamPane pane=new BoolparamPane(compmgr,listener,getParam(paramname),null);			
			return pane;
		}	
		return null;
	}
	/**
	 * Builds one instance and registers it with CompmethodFactory.
	 */
	public static void main(String[] args) {
		QuerydetailMethod m =new QuerydetailMethod();
		CompmethodFactory.registryMethod(m);

	}
}
