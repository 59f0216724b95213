/*
 * Defines a component method that enables or disables the storetype field of a card component,
 * depending on whether the selected record is referenced in another table. The constructor
 * declares four named parameters, setupParamUI supplies an editor for three of them, and
 * installMethod resolves the list component and subscribes to its 当前行变化 event. Each such event
 * from that component runs onCheck. It reads the card's value for the configured column, queries
 * the configured table remotely, and enables storetype only when the query succeeds and returns no
 * rows.
 */
package com.callebex.tfn.admin.store;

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
 * 仓库被关联表引用时限制可编辑的方法
 */
public class StoreMethod extends CompmethodDefine{
	Category logger = Category.getInstance(StoreMethod.class);
	private static final String method_name="系统:仓库引用限制可编辑专属方法";
	private static final String param_comp="元件";
	private static final String param_ccomp="卡片元件";
	private static final String param_column="关联字段";
	private static final String param_tables = "关联表名";
	/**
	 * comp is set once by installMethod, while ccomp is looked up again on every onCheck.
	 */
	private ISppaneComponent comp ;
	private ISppaneComponent ccomp ;
	public StoreMethod() {
		super("系统:仓库引用限制可编辑专属方法");
		CompmethodParam p = new CompnameParam(param_comp);
		p.setDesc("指定元件");;
		addParam(p);
		CompmethodParam s = new CompnameParam(param_ccomp);
		s.setDesc("指定卡片元件");;
		addParam(s);
		CompmethodParam c = new CompnameParam(param_tables);
		c.setDesc("要检查的表名和对应的字段名，格式为：table：column，table2：column，如果字段名不变可以为’null‘");
		addParam(c);
		CompmethodParam d = new CompnameParam(param_column);
		d.setDesc("元件要检查的字段");
		addParam(d);
	}
	@Override
	public String getDesc() {
		return "仓库引用限制可编辑专属方法";
	}

	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		// The table-list parameter has no editor here; it and any unknown name get null.
		if(paramname.equals(param_comp)){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}else if(paramname.equals(param_ccomp)){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}else if(paramname.equals(param_column)){
			// The column picker lists columns of the chosen component, so that component must be
			// set first; otherwise the user is told and null is returned.
			ISppaneComponent comp1 = compmgr.getComp(this.getParamvalue(param_comp));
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

	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);

		this.comp = compmgr.getComp(this.getParamvalue(param_comp));
		// When the component name does not resolve, no event listener is installed and -1 is
		// returned.
		if(comp==null){
			logger.error("找不到元件元件");
			return -1;
		}
		this.addRelatecomp(comp);
		compmgr.installCompeventListener("当前行变化",comp.getCompname(), this);

		return 0;
	}
	@Override
	public int onCompevent(ISppaneComponent eventcomp,
			CompEventDefine event) {
		String eventname = event.getEventname();
		// Compared by reference, so only events from the installed component trigger the check;
		// everything else returns 0.
		if(eventcomp==this.comp&&eventname.equals("当前行变化")){
			return onCheck();
		}
		return 0;
	}
	/**
	 * 检查选中记录是否在关联表中被引用
	 * @return 返回0正常，-1表示有错误
	 */
	public int onCheck(){
		//得到卡片元件
		this.ccomp = compmgr.getComp(this.getParamvalue(param_ccomp));
		//获取表名
		String tables = this.getParamvalue(param_tables);
		//获取当前表格字段
		String col = this.getParamvalue(param_column);
		//获取当前字段名
		String column = comp.getColumnnameBytitle(col);
		//停止编辑
		comp.stopEdit();
		//没有选中行
		if(comp.getSelectedrows().length==0){
			// Returns before any query, so storetype keeps its current enabled state.
			CMessageDialog.errorMessage("提示", "没有选中"+col);
			return -1;
		}
		//得到选中的字段的值
		String columnname = ccomp.getDbmodel().getItemValue(0, column);
		//进行远程查询
		String[] table = tables.split(":");
		// table[0] is the table queried. With no second part, or "null" there, the component's own
		// column name is the filter. With another second part, that name is used instead.
		RemoteSelectHelper sh = new RemoteSelectHelper(table[0]);
		if(table!=null&&table.length!=0){
			// For tables "a:b" the filter is b equal to the card's value; for "a" or "a:null" the
			// component's own column name is used.
			if(table.length==1||"null".equals(table[1])){
				sh.addparam(column, columnname);
			}else{
				sh.addparam(table[1],columnname);
			}
			DBTableModel dm = null;
			try {
				dm = sh.select();//执行查询
			} catch (Exception e) {
				// A failed query is logged, storetype is disabled and the method returns -1.
				logger.error(e);
				// On query failure editing is blocked, so an unverified record cannot have its
				// storetype changed.
				ccomp.getDbmodel().getDBColumnDisplayInfo("storetype").setEnable(false);
				return -1;
			}
			//查询前设置为可编辑
			ccomp.getDbmodel().getDBColumnDisplayInfo("storetype").setEnable(true);
			//dm为空或者没有记录，返回
			if(dm==null){
				// A null result counts as "not referenced", so storetype stays enabled from the
				// line above.
				return 0;
			}
			if(dm.getRowCount()==0){
			//查询后没有记录
				return 0;
			}else{
				//如果有相关记录则不能修改
				ccomp.getDbmodel().getDBColumnDisplayInfo("storetype").setEnable(false);
			}
		}else{
			return -1;
		}
		return 0;
	}
	/**
	 * Turns on the debug and develop flags, then registers one instance with CompmethodFactory.
	 */
	public static void main(String [] args){
		DefaultNPParam.debug=1;
		DefaultNPParam.develop=1;
		StoreMethod m = new StoreMethod();
		CompmethodFactory.registryMethod(m);
	}

}
