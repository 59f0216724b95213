/*
 * Lets a configured component refuse edits while a formula evaluates to "1". The constructor
 * declares three parameters: component, condition and columns. setupParamUI hands out a picker for
 * each, and the formula and column pickers need the component chosen first. installMethod reads
 * the parameters once, caches the component, formula and column titles, and subscribes to the two
 * edit-check events. onCompevent then answers each check from that cached state, so installMethod
 * must succeed before any event is handled.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.expr.ExprEditPane;
import com.callebex.tpexp.tpclient.expr.Exprcalcer;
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

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class DisableEditExprMethod extends CompmethodDefine {
	public static final String methodname = "TP:元件有条件禁止编辑";
	public static final String desc = "根据条件，将元件设置成不可编辑";
	public static final String param_comp = "元件";
	public static final String param_expr = "条件";
	public static final String param_column = "字段";
	Category logger = Category.getInstance(DisableEditExprMethod.class);
	private ISppaneComponent comp;
	/**
	 * Condition formula copied from its parameter at install time; onCompevent skips evaluation
	 * while it is empty.
	 */
	private String expr="";

	/**
	 * Raw comma-separated column titles; when empty, the condition applies to every column of the
	 * component.
	 */
	private String columns = "";
	public DisableEditExprMethod() {
		super(DisableEditExprMethod.methodname);
		addParam(new CompnameParam(DisableEditExprMethod.param_comp));
		addParam(new Stringparam(DisableEditExprMethod.param_expr));
		addParam(new Stringparam(DisableEditExprMethod.param_column));
	}

	@Override
    public String getDesc() {
		return DisableEditExprMethod.desc;
	}

	@Override
    public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		if (paramname.equals(DisableEditExprMethod.param_comp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
					getParam(paramname),null);
			return pane;
		}else if (paramname.equals(DisableEditExprMethod.param_expr)) {
			// The formula editor is built against the chosen component, so without one the user is
			// prompted and no panel is returned.
			ISppaneComponent comp1 = compmgr.getComp(getParamvalue(DisableEditExprMethod.param_comp));
			if (comp1 == null) {
				JOptionPane.showMessageDialog(null, "请先选择元件之后再设置公式");
				return null;
			}
			ExprEditPane pane = new ExprEditPane(compmgr, listener,
					getParam(paramname),comp1);
			return pane;
		} else if (paramname.equals(DisableEditExprMethod.param_column)) {
			ISppaneComponent comp1 = compmgr.getComp(this.getParamvalue(DisableEditExprMethod.param_comp));
			if (comp1 == null) {
				JOptionPane.showMessageDialog(null, "请先选择元件之后再设置公式");
				return null;
			}
			MSelectcolumnPane pane = new MSelectcolumnPane(compmgr,
					listener, getParam(DisableEditExprMethod.param_column),comp1);
			return pane;
		}
		return null;
	}

	@Override
    public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp = compmgr.getComp(getParamvalue(DisableEditExprMethod.param_comp));
		if (comp == null) {
			logger.error("找不到元件元件");
			return -1;
		}
		addRelatecomp(comp);
		expr = this.getParamvalue(DisableEditExprMethod.param_expr);
		if( expr==null ||expr.length()==0){
			logger.error("找不到逻辑公式");
			return -1;
		}
		columns = this.getParamvalue(DisableEditExprMethod.param_column);
		// Splitting "名称,数量" gives two titles and sets isExpr, which restricts blocking to those
		// columns; an empty value leaves isExpr false, so every column is covered.
		if(columns != null && columns.length()>0){
			cols = columns.split(",");
			isExpr = true;
		}
		compmgr.installCompeventListener("检查卡片项能否编辑", getParamvalue(DisableEditExprMethod.param_comp),this);
		compmgr.installCompeventListener("检查表格列能否编辑", getParamvalue(DisableEditExprMethod.param_comp),this);
		return 0;
	}
	/**
	 * True only when a column list was configured; cols is non-null exactly in that case.
	 */
	boolean isExpr = false;
	String[] cols = null;
	@Override
    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String colname = "";
		int row = -1;
		if(event.getEventname().equals("检查卡片项能否编辑")){
			colname = event.getParamvalue("列名");
			// Card items carry no row, so the formula is evaluated against row 0.
			row = 0;
		}else if(event.getEventname().equals("检查表格列能否编辑")){
			colname = event.getParamvalue("列名");
			String r = event.getParamvalue("行");
			// A blank row parameter leaves row at -1 when it is passed to the evaluator.
			if(r != null && r.length()>0){
				row = Integer.parseInt(r);
			}
		}else{
			return 0;
		}
		if( expr==null ||expr.length()==0){
			return 0;
		}
		// A fresh evaluator over the component's data model is built for every check.
		Exprcalcer calcer = new Exprcalcer(comp.getDbmodel());
		String result = "";
		try{
			result = calcer.calc(row, expr);
		}catch (Exception e) {
			logger.error("解析公式出错：" + expr);
			return 0;
		}
		// Only the exact string "1" counts as true; "true", "1.0" or an empty result all leave
		// editing allowed.
		if(result==null || result.length() == 0 || !result.equals("1")){
			return 0;
		}

		if(!isExpr){
			return 1;
		}
		// Titles are converted to column names on each call and compared with the event's column;
		// with titles "名称,数量", a check on the column behind "数量" returns 1 and any other column
		// gets 0.
		for(int k=0;k<cols.length;k++){
			if(colname.equals(comp.getColumnnameBytitle(cols[k]))){
				return 1;
			}
		}
		return 0;
	}
	/**
	 * Builds one instance and registers it with the method factory.
	 */
	public static void main(String[] args) {
		DisableEditExprMethod m = new DisableEditExprMethod();
		CompmethodFactory.registryMethod(m);
	}
}
