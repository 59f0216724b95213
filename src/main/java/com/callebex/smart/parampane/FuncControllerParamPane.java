/*
 * Edits one parameter value that holds a list of function entries, each written as
 * "classname#components#value" and joined by "&". loadParam splits the stored value into rows of
 * paramdbmodel. For each row it looks up a display name by class name in table t_smart_func and
 * creates a SmartBaseFunc by reflection, keeping it in funcmap under that row index. The top pane
 * picks a function through a lookup, and its buttons add a row from that pick, delete the selected
 * row, or write every row back into the value and call onOk. getDynamicParamUIPane asks the row's
 * function object for its own editor panel, so funcmap keys must stay equal to table row
 * positions.
 */
package com.callebex.smart.parampane;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.func.SmartBaseFunc;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

public class FuncControllerParamPane extends SmartParamPane {
	private static final long serialVersionUID = 1L;
	public FuncControllerParamPane(SpcompManager compmgr,
			IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		initSmartPane();
	}
	/**
	 * Maps each paramdbmodel row index to its function object; loadParam stores null when the
	 * class cannot be loaded, while the add button stores nothing in that case, and delete
	 * renumbers keys so they keep matching rows.
	 */
	HashMap<Integer,SmartBaseFunc> funcmap = new HashMap<Integer,SmartBaseFunc>();
	/*
	 * 获得控制项功能界面
	 */
	@Override
	protected DesignablePanel createToppane() {
		return new FuncTopPane();
	}
	
	/*
	 * 获得控制项参数配置界面
	 * 
	 */
	@Override
	protected JPanel getDynamicParamUIPane(int row) {
		// Returns null for rows with no entry or a null entry, which happens when the class name
		// was empty or failed to load or instantiate.
		SmartBaseFunc func = funcmap.get(row);
		if(func==null) return null;
		//动态获取输入参数设置界面
		JPanel editpane = func.getParamUIPane(this);
		return editpane;
	}

	@Override
	protected void loadParam() {
		String pv = param.getValue();
		// An empty stored value leaves the table empty.
		if(pv.length()<=0) return;
		// 功能使用&作分割
		String funcs[] = pv.split("&");
		String funcpv = "";
		String[] p = null;
		String classname = ""; // 功能类名
		String funcname = ""; // 功能名
		String compnames = ""; // 输入参数元件
		String paramvalue = "";// 参数值
		for(int i=0;i<funcs.length;++i){
			funcpv = funcs[i];
			// 保留空字段,保证类名、元件、参数三段都存在
			p = funcpv.split("#", -1);
			classname = p[0];
			compnames = p[1];
			paramvalue = p[2];
			//根据类名查询功能函数名
			funcname = getFuncname(classname);
			SmartBaseFunc func = getSmartFunc(classname);
			// The count is read before appendRow, so it is the index of the row about to be added.
			int row = paramdbmodel.getRowCount();
			paramdbmodel.appendRow();
			paramdbmodel.setItemValue(row, "funcname", funcname);
			paramdbmodel.setItemValue(row, "classname", classname);
			paramdbmodel.setItemValue(row, "paramcomp", compnames);
			paramdbmodel.setItemValue(row, "paramvalue", paramvalue);
			funcmap.put(row, func);
		}
		// The table is refreshed once, after all rows are added.
		paramtable.tableChanged(new TableModelEvent(paramdbmodel));
	}

	@Override
	protected DBTableModel createParamDbmodel() {
		// 功能参数模型
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		// Name and class name are read-only in the grid and are set only from the top pane or the
		// loaded value; components and value are edited here or through the function's editor
		// panel.
		DBColumnDisplayInfo col = new DBColumnDisplayInfo(
				"funcname", "varchar", "函数名称"); //function name
		col.setTablecolumnwidth(130);
		col.setReadonly(true);
		cols.add(col);
		col = new DBColumnDisplayInfo(
				"classname", "varchar", "函数类名");		//function class name
		col.setReadonly(true);
		cols.add(col);
		col = new DBColumnDisplayInfo(
				"paramcomp", "varchar", "元件集");			//parameter component
		col.setTablecolumnwidth(100);
		cols.add(col);
		col = new DBColumnDisplayInfo(
				"paramvalue", "varchar", "参数");			//parameter value
		col.setTablecolumnwidth(100);
		cols.add(col);
		return new DBTableModel(cols);
	}
	/**
	 * 顶部面板提供函数选择及控制项参数的确定、新增和删除
	 */
	class FuncTopPane extends DesignablePanel
	{
		private static final long serialVersionUID = 1L;
		/**
		 * The three buttons are added after initFromDbmodelNew, and each gets its own handler,
		 * which tells them apart only by action command.
		 */
		public FuncTopPane(){
			super("funcparamtoppane");
			initFromDbmodelNew();	
			init();
		}
		private void init(){
			JideButton jbtn = new JideButton("确定");  //OK
			jbtn.setName("确定");
			jbtn.setActionCommand("确定");
			jbtn.addActionListener(new JButtonActionHandler());
			add(jbtn);
			jbtn = new JideButton("新增参数");  //new parameter
			jbtn.setName("新增");
			jbtn.setActionCommand("新增");
			jbtn.addActionListener(new JButtonActionHandler());
			add(jbtn);
			jbtn = new JideButton("删除参数");  //delete parameter
			jbtn.setName("删除");
			jbtn.setActionCommand("删除");
			jbtn.addActionListener(new JButtonActionHandler());
			add(jbtn);
		}
		/**
		 * The function column opens a FuncHov lookup; the map lists the four columns the lookup
		 * fills, so picking a function fills code, name, class name and memo together, and the add
		 * button reads class name and name from row 0 of this model.
		 */
		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("funccode",
					"varchar", "编码");   // code
			infos.add(col);
			
			col = new DBColumnDisplayInfo("funcname", "varchar", "函数");// func
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("funccode", "funccode");
			map.put("funcname", "funcname");
			map.put("classname", "classname");
			map.put("funcmemo", "funcmemo");
			new CompHovHelp().SetColHov(col, "funcname",
					"com.callebex.smart.hov.FuncHov", map, "card");
			infos.add(col);
			
			col = new DBColumnDisplayInfo("classname", "varchar", "类名");// class name
			infos.add(col);
			col = new DBColumnDisplayInfo("funcmemo", "varchar", "说明");// description
			col.setReadonly(true);
			infos.add(col);
			return new DBTableModel(infos);
		}
	}
	/**
	 * Dispatches on the action commands set in init: save, add a row, or delete the selected row.
	 */
	class JButtonActionHandler implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("确定")){
				// Commits any cell still being edited so the loop reads its value.
				paramtable.stopEdit();
				String classname = "";
				String pv = "";
				String funcparamvalue = "";
				for(int i=0;i<paramdbmodel.getRowCount();++i){
					pv = "";
					classname = paramdbmodel.getItemValue(i, "classname");
					// Rows without a class name are left out of the saved value.
					if(classname==null || classname.length()==0) continue;
					pv = classname + "#" + paramdbmodel.getItemValue(i, "paramcomp")
					+ "#" + paramdbmodel.getItemValue(i, "paramvalue");
					// Every entry ends with "&"; rows (a.F, c1, v) and (b.G, c2, w) give
					// "a.F#c1#v&b.G#c2#w&", and split("&") drops the trailing empty piece, so
					// loadParam reads back two entries.
					funcparamvalue += pv + "&";
				}
				param.setValue(funcparamvalue);
				FuncControllerParamPane.this.onOk();
				return;
			}
			if(e.getActionCommand().equals("新增")){
				// Copies the form fields into the top pane's model so row 0 holds the function
				// currently picked.
				toppane.form2dbmodel();
				paramtable.stopEdit();
				int row = paramdbmodel.getRowCount();
				paramdbmodel.appendRow();
				//得到顶部界面选中的函数信息,动态更新函数参数界面
				String classname = toppane.getDbmodel().getItemValue(0, "classname");
				String funcname = toppane.getDbmodel().getItemValue(0, "funcname");
				paramdbmodel.setItemValue(row,"classname",classname);
				paramdbmodel.setItemValue(row,"funcname",funcname);
				paramtable.tableChanged(new TableModelEvent(paramdbmodel));
				// A funcmap entry is made only when the class loads, so a row with an unloadable
				// class gets no editor panel.
				SmartBaseFunc func = getSmartFunc(classname);
				if(func!=null){
					funcmap.put(row, func);
				}
			}else if(e.getActionCommand().equals("删除")){
				paramtable.stopEdit();
				int row = paramtable.getRow();
				if(row<0) return;
				paramdbmodel.removeRow(row);
				paramtable.tableChanged(new TableModelEvent(paramdbmodel));
				// Drops the deleted row's entry, then moves each later key down by one. With rows
				// 0 to 3 and row 1 deleted, the count becomes 3, and the loop moves key 2 to 1 and
				// key 3 to 2. The bound uses <= on the new count so the old last index is
				// included.
				funcmap.remove(row);
				// 删除行之后的函数随行号前移
				for(int i=row+1;i<=paramdbmodel.getRowCount();++i){
					SmartBaseFunc moved = funcmap.remove(i);
					if(moved!=null) funcmap.put(i-1, moved);
				}
			}
		}
		
	}
	/**
	 * Loads the class by name and creates it through its no-argument constructor. A missing class
	 * or a failed instantiation is logged and gives null. The component manager is passed to the
	 * function so it can reach the page components.
	 */
	private SmartBaseFunc getSmartFunc(String classname)
	{
		if(classname==null || classname.length()==0) return null;
		
		Class clazz = null;
		try {
			
			clazz = Class.forName(classname);
		} catch (ClassNotFoundException e) {
			logger.error("没有找到函数处理类"+ classname);
			logger.error(e.getMessage());
		}
		if(clazz==null) return null;
		SmartBaseFunc func = null;
		try {
			
			func = (SmartBaseFunc)clazz.newInstance();
			func.setCompmgr(compmgr);
		} catch (InstantiationException e) {
			logger.error(e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error(e.getMessage());
		}
		return func;
	}
	/**
	 * Queries t_smart_func filtered by class name and returns the first match's funcname; a failed
	 * query or no match gives an empty string.
	 */
	private String getFuncname(String classname){
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_smart_func");
		rsh.addparam("classname",classname);
		DBTableModel dm = null;
		try {
			
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		if(dm==null || dm.getRowCount()==0) return "";
		return dm.getItemValue(0, "funcname");
	}
}
