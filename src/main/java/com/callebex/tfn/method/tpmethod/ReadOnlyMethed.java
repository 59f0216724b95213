/*
 * Marks chosen columns of one table component read-only once the page has been initialised.
 * installMethod resolves the component and subscribes to the "页面初始化后" event. onCompevent checks
 * the event name against filterevents. It then splits the comma-separated column titles and sets
 * the read-only flag on each title's display info. setupParamUI offers a component picker and a
 * multi-column picker, and the picker needs the component chosen first.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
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

/**
 *设置指定字段在加载之后为只读
 * 元件1
 *
 */
public class ReadOnlyMethed extends CompmethodDefine {
	public static final String methodname="TP:设置只读字段";
	public static final String desc="加载页面后将字段属性改为不可编辑";
	public static final String param_comp1="元件1",
		param_valuecolumn1="只读字段";
	/**
	 * onCompevent acts only on event names listed here, checked with filterEvent.
	 */
	String[] filterevents={"页面初始化后"};
	/**
	 * log4j category used by installMethod to report a component name that does not resolve.
	 */
	Category logger=Category.getInstance(ReadOnlyMethed.class);
	private ISppaneComponent comp1;

	public ReadOnlyMethed() {
		super(methodname);
		addParam(new CompnameParam(param_comp1));
		addParam(new Stringparam(param_valuecolumn1));

	}

	


	public String getDesc() {
		return desc;
	}

	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
		if(paramname.equals(param_comp1)){
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);			
			return pane;
		}	else if(paramname.equals(param_valuecolumn1)){
			ISppaneComponent comp1=compmgr.getComp(getParamvalue(param_comp1));
			if(comp1==null){
				JOptionPane.showMessageDialog(null, "请先选择元件1之后再设置元件列");
				return null;
			}
			MSelectcolumnPane pane=new MSelectcolumnPane(compmgr,listener,getParam(paramname),comp1);			
			return pane;
		}else 
			return null;
	}


	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		this.comp1=compmgr.getComp(getParamvalue(param_comp1));
		if(comp1==null){
			logger.error("找不到元件"+getParamvalue(param_comp1));
			// Returns -1 and installs no listener when the component is not found.
			return -1;
		}
		this.addRelatecomp(comp1);
		
		// Registered with an empty component name, and onCompevent never looks at eventcomp, so
		// only the event name decides whether it runs.
		compmgr.installCompeventListener("页面初始化后","",this);
		return 0;
	}
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine evt) {
		if(!filterEvent(filterevents, evt.getEventname())){
			return 0;
		}
		// Ends any edit in progress on comp1 before its column flags change.
		comp1.stopEdit();
		String cols=getParamvalue(param_valuecolumn1);
		// A null or empty column list leaves every column as it was.
		if(cols==null||cols.length()==0)
			return 0;
		// Split on commas with no trimming, so "编号, 名称" looks up " 名称" with a leading space.
		String[] titles1=cols.split(",");
		DBColumnDisplayInfo info=null;
		for(int k=0;k<titles1.length;k++){
			info=comp1.getDbmodel().getDBColumnDisplayInfo(
					comp1.getColumnnameBytitle(titles1[k]));
			// A title whose display info is null is skipped silently; for "编号,名称" two lookups run
			// and each found column becomes read-only.
			if(info!=null)
				info.setReadonly(true);
			}
		return 0;
	}
	public static void main(String[] args) {
		ReadOnlyMethed m=new ReadOnlyMethed();
		CompmethodFactory.registryMethod(m);
	}
}
