/*
 * Fills abbreviation columns with the uppercase initials of a Chinese name whenever that name cell
 * changes. installMethod caches the component and subscribes to its item-changed event. Column
 * parameters are read again on every event rather than at install. onCompevent converts the value
 * of the first configured name column and writes the result into each abbreviation column. It
 * fires one item-changed event per written column so other listeners see the change, then
 * refreshes the row.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.pinyin.PinyinHelper;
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

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class GenPinyinMethod extends CompmethodDefine {
	public static final String methodname = "TP:自动生成拼音缩写";
	public static final String desc = "中文名称变化后，系统自动生成由拼音首字母组成的缩写";
	public static final String param_comp1 = "元件1";
	public static final String param_valuecolumn1 = "中文名称字段";
	public static final String param_valuecolumn2 = "拼音缩写字段";	
	Category logger = Category.getInstance(GenPinyinMethod.class);
	/**
	 * Component cached by installMethod and used by onCompevent, so installMethod must succeed
	 * before events are handled.
	 */
	private ISppaneComponent comp1;

	
	public GenPinyinMethod() {
		super(methodname);
		addParam(new CompnameParam(param_comp1));
		addParam(new Stringparam(param_valuecolumn1));
		addParam(new Stringparam(param_valuecolumn2));
	}
	
	@Override
    public String getDesc() {
		return desc;
	}

	@Override
    public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		if(paramname.equals(param_comp1)){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}else if(paramname.equals(param_valuecolumn1)){
			ISppaneComponent comp1 = compmgr.getComp(getParamvalue(param_comp1));
			if(comp1 == null){
				JOptionPane.showMessageDialog(null, "请先选择元件1之后再设置元件列");
				return null;
			}
			MSelectcolumnPane pane = new MSelectcolumnPane(compmgr,listener,getParam(paramname),comp1);
			return pane;
		}else if(paramname.equals(param_valuecolumn2)){
			ISppaneComponent comp1 = compmgr.getComp(getParamvalue(param_comp1));
			if(comp1 == null){
				JOptionPane.showMessageDialog(null, "请先选择元件1之后再设置缩写列");
				return null;
			}
			MSelectcolumnPane pane = new MSelectcolumnPane(compmgr,listener,getParam(paramname),comp1);
			return pane;
		}
		return null;
	}
	
	/**
	 * Hold the last-read parameter strings; they are overwritten on each event, not at install.
	 */
	String chinesecolumn = "";
	String pinyincolumn = "";
	@Override
    public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp1 = compmgr.getComp(getParamvalue(param_comp1));
		if(comp1 == null){
			logger.error("找不到元件元件1");
			return -1;
		}
		this.addRelatecomp(comp1);
		
		compmgr.installCompeventListener("数据项已修改",getParamvalue(param_comp1),this);
		
		return 0;
	}
	
	@Override
    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		if(!event.getEventname().equals("数据项已修改")){
			return 0;
		}
		// Called on every item-changed event of the component, before the changed column is
		// checked.
		comp1.stopEdit();
		
		String colname = event.getParamvalue("列名");
		chinesecolumn = getParamvalue(param_valuecolumn1);
		if (chinesecolumn == null || chinesecolumn.length() == 0) {
			return 0;
		}
		String[] titles = chinesecolumn.split(",");
		if(titles.length == 0){
			return 0;
		}
		// Only the first title counts: with "名称,简称", only the column behind "名称" triggers the
		// abbreviation.
		String chinesecol = comp1.getColumnnameBytitle(titles[0]);
		// Changes to any other column are ignored.
		if(!colname.equals(chinesecol)){
			return 0;
		}
		// Uses the row from the event, or the component's current row when the event has none.
		String rowstr = event.getParamvalue("行");
		// A row given in the event takes precedence, so the written row matches the changed cell
		// rather than the current selection.
		int row = (rowstr != null && rowstr.length() > 0) ? Integer.parseInt(rowstr) : comp1.getRow();
		DBTableModel dm = comp1.getDbmodel();
		
		pinyincolumn = getParamvalue(param_valuecolumn2);
		if (pinyincolumn == null || pinyincolumn.length() == 0) {
			return 0;
		}
		String[] titles1 = pinyincolumn.split(",");
		if(titles1.length == 0){
			return 0;
		}
		String chinesevalue = dm.getItemValue(row, chinesecol);
		// The name is lowercased before conversion, and the initials are cut to at most 20
		// characters and then uppercased; a 25-character result keeps its first 20.
		String pyvalue = PinyinHelper.tranFirstpinyin(chinesevalue.toLowerCase());
		if(pyvalue.length() > 20){
			pyvalue = pyvalue.substring(0,20);
		}
		pyvalue = pyvalue.toUpperCase();
		// Every listed abbreviation title receives the same value, and each write is followed by
		// its own item-changed event carrying column, row and value.
		for(int k=0;k<titles1.length;k++){
			String pinyincol = comp1.getColumnnameBytitle(titles1[k]);
			comp1.getDbmodel().setItemValue(row, pinyincol, pyvalue);
			
			//发送项修改事件到其他元件
			ItemchangedEvent ice = new ItemchangedEvent();
			ice.setParamvalue("列名",pinyincol);
			ice.setParamvalue("行",String.valueOf(row));
			ice.setParamvalue("值",pyvalue);
			compmgr.fireCompEvent(comp1, ice);
		}
		// Refreshes the row once, after all abbreviation columns are written.
		comp1.dataChanged(row);
		return 0;
	}
	
	/**
	 * Builds one instance and registers it with the method factory.
	 */
	public static void main(String[] args){
		GenPinyinMethod m = new GenPinyinMethod();
		CompmethodFactory.registryMethod(m);
	}
}
