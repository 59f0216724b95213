/*
 * Sets up a table column so that a help page can be opened from it to fill in cell values. Seven
 * parameters hold the setup, and setupParamUI builds a chooser panel for each one; some choosers
 * need earlier choices to be made first, such as the edited component or the help page.
 * installMethod turns the stored values into live objects, keeps them in fields and registers for
 * a page event. It returns -1 at the first value it cannot resolve. onCompevent, called later,
 * uses those fields to attach a help listener to the table, passing it the column mappings, the
 * filters and a callback that fires item-changed events once a help value has been set.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.tfn.common.InstallHelpListener;
import com.callebex.tfn.method.tpmethod.Selecthelpdlgmethod;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.listener.CellValueHovSetListener;
import com.callebex.tpexp.tpclient.method.ColumnpairParam;
import com.callebex.tpexp.tpclient.method.CompcolumnParam;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectWheresHelper;
import com.callebex.tpexp.tpclient.method.SelectcolpairPane;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.SelectpagePane;
import com.callebex.tpexp.tpclient.method.SelectwherepairPane;
import com.callebex.tpexp.tpclient.method.Stringparam;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.util.Vector;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * Opens a help page from a table column to fill in values.
 * */
public class TableSelecthelpdlgMethod extends CompmethodDefine {
	public static final String methodname = "TP:帮助窗口辅助输入方法(表格)";
	public static final String desc = "打开另一个帮助窗口选择辅助输入数据。";
	public final static String param_comp = "编辑元件名";
	public final static String param_triggercolname = "编辑列名";
	public final static String param_pagename = "帮助页面名称";
	public final static String param_pagesearchcomp = "帮助页面搜索元件名";
	public final static String param_pagecomp = "帮助页面数据元件名";
	public final static String param_colpairs = "对应列清单";
	public final static String param_wherepairs = "过滤条件清单";
	
	Category logger = Category.getInstance(Selecthelpdlgmethod.class);
	/**
	 * These fields are filled by installMethod and read by onCompevent, by the inner handler and
	 * by the two get methods. They stay null until installMethod has got past the step that sets
	 * each one.
	 */
	private ISppaneComponent comp;
	private Pagedefine helppage;
	private String triggercolname;
	private ISppaneComponent pagesearchcomp;
	private ISppaneComponent pagecomp;
	/**
	 * Both constructors call installParam, so every instance has the same seven parameters
	 * whatever method name it is given.
	 */
	public TableSelecthelpdlgMethod() {
		super(methodname);
		installParam();
	}
	public TableSelecthelpdlgMethod(String method_name) {
		super(method_name);
		installParam();
	}
	

	/**
	 * The parameter type sets the kind of value stored: a component name, a column title, free
	 * text, or a list of name/value pairs that is later read through getColumnpairs.
	 */
	protected void installParam() {
		addParam(new CompnameParam(param_comp));
		addParam(new CompcolumnParam(param_triggercolname));
		addParam(new Stringparam(param_pagename));
		addParam(new CompnameParam(param_pagesearchcomp));
		addParam(new CompnameParam(param_pagecomp));
		addParam(new ColumnpairParam(param_colpairs));
		addParam(new ColumnpairParam(param_wherepairs));
	}
	public String getDesc() {
		return desc;
	}
	
	/**
	 * Returns the panel for editing one parameter, or null when the name is not handled or when a
	 * parameter it depends on is not set yet. The edit column needs the edit component, the help
	 * page components need the page, and the pair lists need those components too.
	 */
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_triggercolname)) {
			ISppaneComponent comp = compmgr.getComp(this.getParamvalue(param_comp));
			if (comp == null) {
				ErrorManager.showError("请先选择\"编辑元件名\"后再选择列");
				return null;
			}
			SelectcompColumntitlePane pane = new SelectcompColumntitlePane(compmgr, listener,
					this.getParam(paramname), comp);
			return pane;
		} else if (paramname.equals(param_pagename)) {
			SelectpagePane pane = new SelectpagePane(compmgr, listener,
					this.getParam(paramname), null);
			return pane;
			
		}else if (paramname.equals(param_pagesearchcomp) || paramname.equals(param_pagecomp)) {
			// A fresh page is built from the stored page name. Its own component manager, not
			// compmgr of the current page, supplies the components that can be picked.
			Pagedefine page =Pagefactory.createPage(this.getParamvalue(param_pagename));
			if(page ==null){
				ErrorManager.showError("请先选择\""+param_pagename+"\"后再选择帮助页面中的元件");
				return null;
			}
			SelectcompnamePane pane = new SelectcompnamePane(page.getCompmanager(), listener,
					this.getParam(paramname), null);
			return pane;
			
		}  
		else if (paramname.equals(param_comp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
					this.getParam(paramname), null);
			return pane;
			
		}else if(paramname.equals(param_colpairs)){
			// Column pairs link a help-page column to an edit-table column, so both the help page
			// data component and the edit component must already be resolvable.
			Pagedefine page =Pagefactory.createPage(this.getParamvalue(param_pagename));
			if(page ==null){
				ErrorManager.showError("请先选择\""+param_pagename+"\"后再选择帮助页面中的元件");
				return null;
			}
			ISppaneComponent searchcomp =page.getComp(this.getParamvalue(param_pagecomp));
			if(searchcomp ==null){
				ErrorManager.showError("请先选择\"帮助页面元件名\"。");
				return null;
			}
			ISppaneComponent comp1 =compmgr.getComp(this.getParamvalue(param_comp));
			if(comp1 ==null){
				ErrorManager.showError("请先选择\"回填元件名\"。");
				return null;
			}
			SelectcolpairPane pane = new SelectcolpairPane(compmgr,listener,this.getParam(paramname),searchcomp,comp1);
			return pane;
		}else if(paramname.equals(param_wherepairs)){
			// Filter pairs only need the help page data component. Here a missing prerequisite is
			// written to the log instead of being shown in a dialog.
			Pagedefine page =Pagefactory.createPage(this.getParamvalue(param_pagename));
			if(page ==null){
				logger.error("请先选择\""+param_pagename+"\"后再选择帮助页面中的元件");
				return null;
			}
			ISppaneComponent searchcomp =page.getComp(this.getParamvalue(param_pagecomp));
			if(searchcomp ==null){
				logger.error("请先选择\"帮助页面元件名\"。");
				return null;
			}
			SelectwherepairPane pane = new SelectwherepairPane(compmgr,listener,this.getParam(paramname),searchcomp);
			return pane;
		}
		else
			return null;
	}
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp = compmgr.getComp(this
				.getParamvalue(param_comp));
		if (comp == null) {
			logger.error("找不到参数" + param_comp);
			return -1;
		}
		this.addRelatecomp(comp);
		
		helppage = Pagefactory.createPage(this.getParamvalue(param_pagename));
		if(helppage==null){
			logger.error("找不到参数" + param_pagename);
			return -1;
		}
		
		// The parameter holds a column title picked in the UI. It is turned into the internal
		// column name, which the handler compares against.
		triggercolname = getParamvalue(param_triggercolname);
		triggercolname = comp.getColumnnameBytitle(triggercolname);
		
		pagesearchcomp = helppage.getComp(this.getParamvalue(param_pagesearchcomp));
		if(pagesearchcomp== null){
			logger.error("找不到参数" + param_pagesearchcomp);
			return -1;
		}
		
		pagecomp = helppage.getComp(this.getParamvalue(param_pagecomp));
		if(pagecomp== null){
			logger.error("找不到参数" + param_pagecomp);
			return -1;
		}
		
		
		// Without this registration onCompevent is never called for the page event, and no help
		// listener is attached.
		compmgr.installCompeventListener("页面初始化后", "", this);

		

		return 0;

	}
	/**
	 * Casts comp to TablecompBase, so the edit component must be a table component. It relies on
	 * every field that installMethod set.
	 */
	public int onCompevent( ISppaneComponent eventcomp, CompEventDefine event) {
		if(event.getEventname().equals("页面初始化后")){
			CEditTableRowindicate table = ((TablecompBase)comp).getTable();
			InstallHelpListener.installTableHelperListener(table,
					getSearchColumn(), getSearchWheres(),
					this.triggercolname,helppage.getPagename(),
					pagecomp.getCompname(),new CellValueHovSetHander());
		}
		return 0;
	}


	/**
	 * Fires an item-changed event for every mapped column except the trigger column.
	 */
	class CellValueHovSetHander implements CellValueHovSetListener{
		/**
		 * For each column pair, takes the value side (an edit-table column title) and converts it
		 * to a column name. It skips blank entries and the trigger column, then fires an
		 * ItemchangedEvent on comp that carries the column name, the row as text and that cell's
		 * current value. For example, with pairs whose value sides map to columns code and name,
		 * and code as the trigger column, only one event fires, for name.
		 */
		public void fireCellvalueChg(CEditableTable table, int row) {
			ColumnpairParam colsparam = (ColumnpairParam)TableSelecthelpdlgMethod.this.getParam(param_colpairs); 
			if(colsparam.getColumnpairs().size()==0) return;
			
			String colname="";
			String value = "";
			for(NVPair nvp :colsparam.getColumnpairs()){
				colname = nvp.getValue();
				if(colname==null || colname.length()==0) continue;
				
				colname = TableSelecthelpdlgMethod.this.comp.getColumnnameBytitle(colname);
				if(colname.equals(TableSelecthelpdlgMethod.this.triggercolname)){
					continue;
				}
				value = TableSelecthelpdlgMethod.this.comp.getItemvalue(row, colname);
				ItemchangedEvent e = new ItemchangedEvent();
				e.setParamvalue("列名", colname);
				e.setParamvalue("行", row+"");
				e.setParamvalue("值", value);
				
				TableSelecthelpdlgMethod.this.compmgr.fireCompEvent(TableSelecthelpdlgMethod.this.comp, e);
			}
		}
	

	}

	/**
	 * Builds (help-page column name, filter) pairs from the filter parameter, dropping any pair
	 * with a null or empty side. The filter text is passed through SelectWheresHelper with this
	 * method as context. When nothing is configured, it returns an empty vector rather than null.
	 */
	protected Vector<NVPair> getSearchWheres() {
		Vector<NVPair> v = new Vector<NVPair>();
		ColumnpairParam colsparam = (ColumnpairParam)this.getParam(param_wherepairs); 
		if(colsparam.getColumnpairs().size()==0) return v;
		
		String colname="";
		String wheres="";
		for(NVPair nvp :colsparam.getColumnpairs()){
			colname = nvp.getName();
			wheres = nvp.getValue();
			if(colname==null || colname.length()==0) continue;
			if(wheres==null || wheres.length()==0) continue;
			colname = pagecomp.getColumnnameBytitle(colname);
			
			wheres = SelectWheresHelper.getWheres(wheres, this);
			NVPair nvpair = new NVPair(colname,wheres);
			if (v == null)
				v = new Vector<NVPair>();
			v.add(nvpair);
		}
		return v;
	}
	/**
	 * Builds (help-page column name, edit-table column name) pairs after turning both titles into
	 * names. For example, a stored pair (Code title, Item code title) becomes (help column for
	 * Code, table column for Item code). Pairs with a blank side are dropped, and an empty vector
	 * is returned when none exist.
	 */
	protected Vector<NVPair> getSearchColumn() {
		Vector<NVPair> v = new Vector<NVPair>();
		ColumnpairParam colsparam = (ColumnpairParam)this.getParam(param_colpairs); 
		if(colsparam.getColumnpairs().size()==0) return v;
		String colname1="";
		String colname2= "";
		for(NVPair nvp :colsparam.getColumnpairs()){
			colname1 = nvp.getName();
			colname2 = nvp.getValue();
			if(colname1==null || colname1.length()==0) continue;
			if(colname2==null || colname2.length()==0) continue;
			
			colname2 = comp.getColumnnameBytitle(colname2);
			colname1 = pagecomp.getColumnnameBytitle(colname1);
			NVPair nvpair = new NVPair(colname1,colname2);
			if (v == null)
				v = new Vector<NVPair>();
			v.add(nvpair);
		}
		return v;
	}
}
