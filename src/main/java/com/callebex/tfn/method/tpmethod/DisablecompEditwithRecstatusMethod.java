/*
 * Blocks editing of chosen columns of a component while the checked row is in one of the chosen
 * record states. Its three parameters are picked through setupParamUI. installMethod turns the
 * column titles and the status list into two lookup maps and subscribes to the table and card
 * edit-check events. onCompevent then looks up the row's status and the event's column in those
 * maps and answers 1 only when both are present. The maps are filled during install and only read
 * afterwards.
 */
package com.callebex.tfn.method.tpmethod;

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

import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class DisablecompEditwithRecstatusMethod extends CompmethodDefine {
	public static final String methodname = "TP:根据记录状态设置元件禁止编辑字段";
	public static final String desc = "设置数据在某种记录状态下(新增、修改、删除、保存)，元件中禁止编辑的字段";
	public static final String param_comp = "元件";
	public static final String param_recordstatus = "记录状态";
	public static final String param_readonlycolumn = "禁止编辑字段";
	Category logger = Category.getInstance(DisablecompEditwithRecstatusMethod.class);
	private ISppaneComponent comp;
	
	public DisablecompEditwithRecstatusMethod() {
		super(DisablecompEditwithRecstatusMethod.methodname);
		addParam(new CompnameParam(DisablecompEditwithRecstatusMethod.param_comp));
		addParam(new Stringparam(DisablecompEditwithRecstatusMethod.param_recordstatus));
		addParam(new Stringparam(DisablecompEditwithRecstatusMethod.param_readonlycolumn));
	}

	@Override
    public String getDesc() {
		return DisablecompEditwithRecstatusMethod.desc;
	}

	@Override
    public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		if (paramname.equals(DisablecompEditwithRecstatusMethod.param_comp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
					getParam(paramname),null);
			return pane;
		}else if (paramname.equals(DisablecompEditwithRecstatusMethod.param_recordstatus)) {
			RecordTrunkDBStatusParamPane pane = new RecordTrunkDBStatusParamPane(compmgr, listener,
					getParam(paramname),comp);
			return pane;
		} else if (paramname.equals(DisablecompEditwithRecstatusMethod.param_readonlycolumn)) {
			// The column picker lists the chosen component's columns, so it needs that component
			// selected first.
			ISppaneComponent comp1 = compmgr.getComp(this.getParamvalue(DisablecompEditwithRecstatusMethod.param_comp));
			if(comp1 == null){
				JOptionPane.showMessageDialog(null, "请先选择元件之后再设置编辑列");
				return null;
			}
			MSelectcolumnPane pane = new MSelectcolumnPane(compmgr,
					listener, getParam(DisablecompEditwithRecstatusMethod.param_readonlycolumn),comp1);
			return pane;
		}
		return null;
	}
	/**
	 * Keys are column names converted from the configured titles; only the presence of a key
	 * matters, and the value repeats the key.
	 */
	HashMap<String,String> readonlycolmap= new HashMap<String,String>();
	/**
	 * Keys are record-status strings exactly as written in the parameter, later compared with the
	 * row's status in its String.valueOf form.
	 */
	HashMap<String,String> recstatusmap= new HashMap<String,String>();
	@Override
    public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp = compmgr.getComp(getParamvalue(DisablecompEditwithRecstatusMethod.param_comp));
		if (comp == null) {
			logger.error("找不到元件元件");
			return -1;
		}
		addRelatecomp(comp);
		String columnname = this.getParamvalue(DisablecompEditwithRecstatusMethod.param_readonlycolumn);
		// Statuses are parsed inside this branch, so with no columns configured both maps stay
		// empty and every check answers 0.
		if (columnname != null && columnname.length() > 0) {
			String[] cols = columnname.split(",");
			if (cols != null) {
				String colname = "";
				for (int k = 0; k < cols.length; k++) {
					colname = comp.getColumnnameBytitle(cols[k]);
					readonlycolmap.put(colname,colname);
				}
			}
			String recordstatus = this.getParamvalue(DisablecompEditwithRecstatusMethod.param_recordstatus);
			if (recordstatus == null) {
				recordstatus = "";
			}
			// A null status becomes "", which splits into a single empty key; "1,3" gives the keys
			// "1" and "3".
			String[] status = recordstatus.split(",");
			for (int i = 0; i < status.length; i++) {
				recstatusmap.put(status[i], status[i]);
			}
		}
		compmgr.installCompeventListener("检查表格列能否编辑", comp.getCompname(),this);
		compmgr.installCompeventListener("检查卡片项能否编辑", comp.getCompname(),this);
		return 0;
	}
	@Override
    public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		if(!event.getEventname().equals("检查卡片项能否编辑") && !event.getEventname().equals("检查表格列能否编辑")){
			return 0;
		}
		
		{
			// The row is read from the event for both event kinds and parsed as an integer before
			// any map lookup.
			int row = Integer.parseInt(event.getParamvalue("行"));
			logger.error("...........................元件："+comp.getClass().toString());
			logger.error("...........................行号："+String.valueOf(row));
			logger.error("...........................行数："+String.valueOf(comp.getDbmodel().getRowCount()));
			// Example: with statuses "1,3", a row whose status prints as "3" goes on to the column
			// check, while one printing as "2" returns 0.
			String dbstatus = String.valueOf(comp.getDbmodel().getdbStatus(row));
			if(recstatusmap.get(dbstatus)==null){
				return 0;
			}
		}
		String colname = event.getParamvalue("列名");
		// A column that is not listed stays editable whatever the row's status.
		if( readonlycolmap.get(colname)==null){
			return 0;
		}
		return 1;
	}
	/**
	 * Builds one instance and registers it with the method factory.
	 */
	public static void main(String[] args) {
		DisablecompEditwithRecstatusMethod m = new DisablecompEditwithRecstatusMethod();
		CompmethodFactory.registryMethod(m);
	}
}
