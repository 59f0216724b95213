package com.callebex.tfn.gl.client.cashflow.cashflowitem;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;
import com.callebex.np.gui.control.DBTableModel;

/*
 * 现金流量项目编辑界面规则
 */
public class CashFlowItemMethod extends CompmethodDefine{
	Category logger = Category.getInstance(CashFlowItemMethod.class);
	
	public final static String methodname = "系统:现金流量项目专属方法";
	public final static String desc = "现金流量项目逻辑处理";
	public final static String param_comp1 = "表格元件";
	public final static String param_comp2 = "树元件";
	
	private ISppaneComponent comp1;
	private ISppaneComponent comp2;
	
	/**
	 * Declares the table and tree component-name parameters. installMethod looks both up by these
	 * names and returns -1 if either is missing.
	 */
	public CashFlowItemMethod(){
		super(methodname);
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
	}
	
	@Override
	public String getDesc() {
		return desc;
	}
	
	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		// Both parameters use the same component-name picker. Any other parameter name gets no
		// setup panel (null).
		if(paramname.equals(param_comp1)){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}
		if(paramname.equals(param_comp2)){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}
		return null;
	}
	
	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		
		// The table is looked up first. If it is missing, the method returns -1 without looking up
		// the tree.
		comp1 = compmgr.getComp(getParamvalue(param_comp1));
		if(comp1 == null){
			logger.error("找不到元件表格元件");
			return -1;
		}
		comp2 = compmgr.getComp(getParamvalue(param_comp2));
		if(comp2 == null){
			logger.error("找不到元件树元件");
			return -1;
		}
		this.addRelatecomp(comp1);
		this.addRelatecomp(comp2);

		// Listeners are installed on the table component only. onCompevent ignores events from any
		// other component.
		compmgr.installCompeventListener("命令:保存前", getParamvalue(param_comp1), this);
		compmgr.installCompeventListener("检查表格列能否编辑", getParamvalue(param_comp1), this);
		return 0;
	}
	
	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		
		if(eventcomp.equals(comp1)){
			// 监听保存前事件
			if(eventname.equals("命令:保存前")){
				return beforeSaveCheck();
			}
			// 监听检查表格列能否编辑事件
			if(eventname.equals("检查表格列能否编辑")){
				// The "行" event parameter must parse as an integer row index, or parseInt throws.
				int row = Integer.parseInt(event.getParamvalue("行"));
				// 根据当前行的现金流量项目编码判断是否允许修改
				beforeEditCheck(row);
				return 0;
			}
		}
		
		return 0;
	}
	
	/*
	 * 现金流量项目保存前规则
	 * 现金流量项目只能录入三级和三级以上
	 */
	private int beforeSaveCheck(){
		// Finishes any in-progress cell edit so the typed value reaches the modified model before
		// the codes are checked.
		comp1.stopEdit();
		// 判断现金流量项目编码是否录入到三级
		if(comp1.getModifieddbmodel().getRowCount() <= 0){
			return 0;
		}
		
		// Level is the number of dots in the code plus one. "1.01.02" has two dots, is level
		// three, and passes. "1.01" has one dot, so the first such row returns -1.
		for(int r=0;r<comp1.getModifieddbmodel().getRowCount();r++){
			String cashflowcode = comp1.getModifieddbmodel().getItemValue(r, "cashflowcode");
			char[] ch = cashflowcode.toCharArray();
			int cnt=0;
			for(int i=0;i<cashflowcode.length();i++){
				if(ch[i] == '.'){
					cnt++;
				}
			}
			if(cnt < 2){
				ErrorManager.showError("只能录入三级和三级以上的现金流量项目");
				return -1;
			}
		}
		
		return 0;
	}
	
	/*
	 * 现金流量项目编辑前规则
	 * 非新增行中三级以下的现金流量项目
	 * 前端不予编辑
	 */
	private int beforeEditCheck(int row){
		// 状态1为新增行
		if(comp1.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_NEW){
			// Rows not in status 1 are editable only if their code has at least two dots, the same
			// rule as saving. New rows are always editable.
			String cashflowcode = comp1.getDbmodel().getItemValue(row, "cashflowcode");
			char[] ch = cashflowcode.toCharArray();
			int cnt=0;
			for(int i=0;i<cashflowcode.length();i++){
				if(ch[i] == '.'){
					cnt++;
				}
			}
			if(cnt < 2){
				comp1.setEditable(false);
				return 0;
			}else{
				comp1.setEditable(true);
				return 0;
			}
		}else{
			comp1.setEditable(true);
			return 0;

		}
	}
	
	public static void main(String[] args){
		CashFlowItemMethod m = new CashFlowItemMethod();
		// Registers an instance with the shared method factory.
		CompmethodFactory.registryMethod(m);//注册到公共的方法工厂里面去
	}
}
