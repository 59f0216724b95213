/*
 * Edits a device-controller parameter stored as a class name and a component-set text joined by
 * '#'. The overrides createToppane and createParamDbmodel supply the top form and the parameter
 * table for the SmartParamPane base, and the constructor then calls initSmartPane. loadParam fills
 * one table row from the stored value, looking up the display name in t_smart_dev and
 * instantiating the class by reflection. The top pane's buttons use JButtonActionHandler: OK
 * writes row 0 back into the parameter, add creates the single allowed row from the top form, and
 * delete removes the selected row.
 */
package com.callebex.smart.parampane;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.dev.SmartBaseDev;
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

public class DevControllerParamPane extends  SmartParamPane{

	private static final long serialVersionUID = 1L;

	public DevControllerParamPane(SpcompManager compmgr,
			IParamsetupListener listener, CompmethodParam param,
			ISppaneComponent comp) {
		super(compmgr, listener, param, comp);
		this.initSmartPane();
	}

	/**
	 * Instances created by getSmartDev, keyed by parameter-table row index; loadParam and the add
	 * button put entries, and the delete button removes the entry for the deleted row.
	 */
	HashMap<Integer, SmartBaseDev> devmap=new HashMap<Integer, SmartBaseDev>();
	
	protected DesignablePanel createToppane(){
		return new DevTopPane();
	}
	/**
	 * Returning null gives no per-row dynamic editor.
	 */
	protected JPanel getDynamicParamUIPane(int row) {
		return null;
	}

	/**
	 * Only paramcomp can be edited in the table, because devname and classname are read-only and
	 * are filled from the stored value or the top form.
	 */
	protected DBTableModel createParamDbmodel() {
		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("devname","varchar","专项名称");
		col.setTablecolumnwidth(200);
		col.setReadonly(true);
		cols.add(col);
		col=new DBColumnDisplayInfo("classname","varchar","专项类名");
		col.setTablecolumnwidth(200);
		col.setReadonly(true);
		cols.add(col);
		col=new DBColumnDisplayInfo("paramcomp","varchar","元件集");
		col.setTablecolumnwidth(200);
		cols.add(col);
		return new DBTableModel(cols);
	}
	/**
	 * An empty value loads nothing. For "x.Dev#a,b" the row gets classname "x.Dev" and paramcomp
	 * "a,b"; for "x.Dev#a#b" paramcomp is only "a", because the unlimited split keeps only the
	 * first two pieces here.
	 */
	protected void loadParam() {
		String pv=param.getValue();
		if(pv.length()>0)
		{
			String[] devs=pv.split("#");
			String classname="",devname="",compnames="";
			// This check matters for a value such as "#": split drops trailing empty strings, so
			// it returns an empty array.
			if(devs.length>0)
			{
				classname=devs[0];
				compnames=devs.length>1?devs[1]:"";
				devname=getDevname(classname);
				SmartBaseDev dev=getSmartDev(classname);
				int row=paramdbmodel.getRowCount();
				paramdbmodel.appendRow();
				paramdbmodel.setItemValue(row, "devname", devname);
				paramdbmodel.setItemValue(row, "classname", classname);
				paramdbmodel.setItemValue(row, "paramcomp", compnames);
				devmap.put(row, dev);
			}
			paramtable.tableChanged(new TableModelEvent(paramdbmodel));
		}
	}
	/**
	 * Returns an empty string when the select throws (the error is logged) or finds no row;
	 * otherwise it returns devname from the first matching row.
	 */
	private String getDevname(String classname) {
		//根据classname从t_smart_dev获取专项名称
		RemoteSelectHelper rsh=new RemoteSelectHelper("t_smart_dev");
		rsh.addparam("classname", classname);
		DBTableModel dm=null;
		try{
			dm=rsh.select();
		}catch(Exception e)
		{
			logger.error(e);
		}
		if(dm==null||dm.getRowCount()==0)
			return "";
		return dm.getItemValue(0, "devname");
	}

	/**
	 * The devname column opens a lookup through DevHov, whose map pairs the devcode, devname,
	 * classname and devmemo columns with the same-named columns here.
	 */
	class DevTopPane extends DesignablePanel{
		private static final long serialVersionUID = 1L;
		public DevTopPane()
		{
			super("devparamtoppane");
			initFromDbmodelNew();
			init();
		}
		private void init() {
			JideButton jbtn=new JideButton("确定");
			jbtn.setName("确定");
			jbtn.setActionCommand("确定");
			jbtn.addActionListener(new JButtonActionHandler());
			this.add(jbtn);
			jbtn=new JideButton("新增参数");
			jbtn.setName("新增");
			jbtn.setActionCommand("新增");
			jbtn.addActionListener(new JButtonActionHandler());
			this.add(jbtn);
			jbtn=new JideButton("删除参数");
			jbtn.setName("删除");
			jbtn.setActionCommand("删除");
			jbtn.addActionListener(new JButtonActionHandler());
			this.add(jbtn);
		}
		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>(); 
			DBColumnDisplayInfo col=new DBColumnDisplayInfo("devcode","varchar","编码");
			infos.add(col);
			col=new DBColumnDisplayInfo("devname","varchar","专项");
			HashMap<String,String> map=new HashMap<String,String> ();
			map.put("devcode", "devcode");
			map.put("devname", "devname");
			map.put("classname", "classname");
			map.put("devmemo", "devmemo");
			new CompHovHelp().SetColHov(col, "devname", "com.callebex.smart.hov.DevHov", map, "card");
			infos.add(col);
			col=new DBColumnDisplayInfo("classname","varchar","类名");
			infos.add(col);
			col=new DBColumnDisplayInfo("devmemo","varchar","说明");
			col.setReadonly(true);
			infos.add(col);
			DBTableModel dbmodel=new DBTableModel(infos);
			return dbmodel; 
		}
	}
	class JButtonActionHandler implements ActionListener{
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("确定"))
			{
				paramtable.stopEdit();
				// Only row 0 is saved. An empty class name returns without setting the value or
				// calling onOk.
				String classname=paramdbmodel.getItemValue(0, "classname");
				if(classname==null||classname.length()==0)
					return ;
				// For classname "x.Dev" and paramcomp "a,b" the stored value is "x.Dev#a,b", the
				// form loadParam reads back.
				String devparamvalue=classname+"#"+paramdbmodel.getItemValue(0, "paramcomp");
				param.setValue(devparamvalue);
				onOk();
			}else if(e.getActionCommand().equals("新增"))
			{
				int row=paramdbmodel.getRowCount();
				// At most one parameter row is allowed.
				if(row>=1)
					return;
				// Copies the form fields into the top pane's model first, so the class name read
				// below is the one currently on screen.
				toppane.form2dbmodel();
				paramtable.stopEdit();
				paramdbmodel.appendRow();
				String classname=toppane.getDbmodel().getItemValue(0, "classname");
				String funcname=toppane.getDbmodel().getItemValue(0, "funcname");
				paramdbmodel.setItemValue(row, "classname", classname);
				paramdbmodel.setItemValue(row, "funcname", funcname);
				paramtable.tableChanged(new TableModelEvent(paramdbmodel));
				SmartBaseDev dev=getSmartDev(classname);
				// The row is still added when the class cannot be instantiated; only the cache
				// entry is skipped.
				if(dev!=null)
					devmap.put(row, dev);
			}else if(e.getActionCommand().equals("删除"))
			{
				paramtable.stopEdit();
				int row=paramtable.getRow();
				if(row<0)
					return ;
				paramdbmodel.removeRow(row);
				paramtable.tableChanged(new TableModelEvent(paramdbmodel));
				devmap.remove(row);	
			}
		}
	}
	/**
	 * Returns null for a null or empty name, for a class that is not found, and when instantiation
	 * throws InstantiationException or IllegalAccessException; each failure is logged.
	 */
	private SmartBaseDev getSmartDev(String classname) {
		if(classname!=null&&classname.length()!=0)
		{
			Class clss = null;
			try {
				clss = Class.forName(classname);
			} catch (ClassNotFoundException e) {
				logger.error("没有找到函数处理类"+classname);
				logger.error(e.getMessage());
			}
			if (clss == null)
				return null;
			SmartBaseDev dev = null;
			try {
				dev = (SmartBaseDev) clss.newInstance();
			} catch (InstantiationException e) {
				logger.error(e.getMessage());
			} catch (IllegalAccessException e) {
				logger.error(e.getMessage());
			}
			return dev;
		}
		return null;
	}
}
