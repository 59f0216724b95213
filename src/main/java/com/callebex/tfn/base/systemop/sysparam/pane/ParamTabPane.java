/*
 * Builds the tabbed system-parameter editor for the current operator's account set. Construction
 * loads two models, the default parameter definitions from DefaultSysparam and the rows saved in
 * t_sys_param, and indexes both on paramcode. The same pair is handed to every tab pane, and each
 * pane picks out the parameters for its own code prefix. Each tab is wrapped in a scroll pane, and
 * the production tab is added only when isInstallPD returns true, which it does here unless a
 * subclass overrides it.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.systemop.sysparam.DefaultSysparam;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ParamTabPane extends JTabbedPane{

	private static final long serialVersionUID = 1L;

	public ParamTabPane() {
		
		initParamPane();
	}
	
	/**
	 * 取出所有参数信息
	 * 获得已保存的参数信息
	 * TabBasePane中的解析
	 */
	private void initParamPane() {
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		
		DBTableModel paramdbmodel = DefaultSysparam.genSystemParam(accountsetid);	//默认所有参数

		// The paramcode index on both models is needed by TabBasePane.initData, which calls
		// searchByindex on each model to match saved rows against defaults.
		paramdbmodel.createIndex(new String[]{"paramcode"});
		
		DBTableModel datadbmodel = getParamDbmodel(accountsetid);	//已保存的参数

		datadbmodel.createIndex(new String[]{"paramcode"});
		
		addTabPane(paramdbmodel,datadbmodel);			//对参数信息进行分节点处理
	}

	

	protected void addTabPane(DBTableModel paramdbmodel,DBTableModel datadbmodel){
		// Tabs appear in the order they are added here. Every pane receives the same two model
		// instances.
		add("全局参数", genJScrollTabpane(new TabAGPane("sysagpane",paramdbmodel,datadbmodel)));
		
		add("总账参数", genJScrollTabpane(new TabGLPane("sysglpane",paramdbmodel,datadbmodel)));
		add("固定资产参数",genJScrollTabpane(new TabFAPane("sysfapane",paramdbmodel,datadbmodel)));
		add("出纳参数", genJScrollTabpane(new TabCMPane("syscmpane",paramdbmodel,datadbmodel)));
		add("业务参数", genJScrollTabpane(new TabBUSIPane("sysbusipane",paramdbmodel,datadbmodel)));
		add("采购参数", genJScrollTabpane(new TabSUPane("syssupane",paramdbmodel,datadbmodel)));
		add("销售参数", genJScrollTabpane(new TabSAPane("syssapane",paramdbmodel,datadbmodel)));
		add("仓储参数", genJScrollTabpane(new TabSTPane("sysstpane",paramdbmodel,datadbmodel)));
		add("应收应付参数", genJScrollTabpane(new TabACCPane("sysaccpane",paramdbmodel,datadbmodel)));
		if(isInstallPD())	//安装生产版元件
			add("生产参数", genJScrollTabpane(new TabPDPane("syspdpane",paramdbmodel,datadbmodel)));
	}
	
	/**
	 * Subclasses can override this to leave out the production tab.
	 */
	protected boolean isInstallPD(){
		return true;
	}

	protected JScrollPane genJScrollTabpane(TabBasePane pane) {
		JScrollPane scollpane = new JScrollPane(pane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		return scollpane;
	}
	
	/**
	 * A failed select is thrown on with its message, so no pane is built without the saved values.
	 */
	private DBTableModel getParamDbmodel(String accountsetid){
		// Saved parameters are selected only for the given account set.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_param");
		rsh.addparam("accountsetid", accountsetid);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			throw new RuntimeException("查询失败：" + e.getMessage(), e);
		}
		return dm;
	}
	
}
