/*
 * Copies the selected automatic transfer template, a header row in comp1 plus its detail rows in
 * comp2, into a new template under a name the user enters. installMethod resolves the two
 * component-name parameters and subscribes to "命令:发送请求", which onCompevent routes to onCopy. main
 * registers an instance with CompmethodFactory.
 */
package com.callebex.tfn.gl.client.transfertemplate;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 拷贝自动转账模板
 *
 */
public class TransfertemplateCopyMethod extends CompmethodDefine {
	public static final String methodname = "总账:自动转账模板复制方法";
	public static final String desc = "复制凭证自动转账模板的处理";

	public static final String param_comp1 = "自动转账总单元件";
	public static final String param_comp2 = "自动转账细单元件";
	
	Category logger = Category.getInstance(TransfertemplateCopyMethod.class);

	private ISppaneComponent comp1;
	private ISppaneComponent comp2;
	
	public TransfertemplateCopyMethod() {
		super(methodname);
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
	}
	public String getDesc() {
		return desc;
	}
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_comp1)||paramname.equals(param_comp2)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
			return pane;
		}
		return null;
	}
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);	//一定要调用父类方法

		// Both lookups must succeed. Returning -1 stops before the listener is installed, so
		// onCopy never runs with a null component.
		comp1 = compmgr.getComp(getParamvalue(param_comp1));
		if (comp1 == null) {
			logger.error("找不到元件"+param_comp1);
			return -1;
		}
		addRelatecomp(comp1);		//加入依赖元件

		comp2 = compmgr.getComp(getParamvalue(param_comp2));
		if (comp2 == null) {
			logger.error("找不到元件"+param_comp2);
			return -1;
		}
		
		//添加事件监听
		compmgr.installCompeventListener("命令:发送请求", "", this);
		
		return 0;
	}
	
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		
		if(eventname.equals("命令:发送请求")){
			onCopy();
		}		
		
		return 0;
	}
	
	//复制一条自动转账凭证模板记录
	private void onCopy(){
		// A nonzero result from isActionAble means the operator lacks the add-transfer right, so
		// the copy ends silently.
		if(AuthConstant.isActionAble(AuthConstant.button_zhuanzhadd)!=0){//判断当前操作员是否具有新增自动转账的权限
			return;
		}	
		int row = comp1.getRow();
		if (row<0) return;	
		
		//若当前记录为新建记录（未保存则报错）
		if (comp1.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_SAVED)
		{
			ErrorManager.showError("选中记录尚未保存，不能复制！");
			return;
		}	
		String transfername = comp1.getDbmodel().getItemValue(row, "transfername");
		// The current name is offered as the default. Cancel (null) or an empty entry aborts
		// before anything is added.
		String msg = JOptionPane.showInputDialog("录入模板名称",transfername);
		if (msg==null||msg.length()==0){
			return;
		}			
		
		DBTableModel dm2 = new DBTableModel();
		// The detail rows are captured in dm2 before the new header is added, and the detail loop
		// below reads its values from dm2 rather than from comp2.
		dm2=comp2.getDbmodel().copyStruct();//clone一份当前模板的转账细单，暂存于dm2中
		dm2.bindMemds(comp2.getDbmodel());
		//新增一条转账总单
		CompEventDefine newe = new CompEventDefine("命令:新增记录");
		// A nonzero reply means no header row was added, so nothing at all is copied.
		int r = compmgr.fireCommandEvent(newe, "TP:单表格编辑");		//发送编辑请求
		if (r!=0) return;
    	
		comp1.stopEdit();
		// The new header is taken to be the last row once stopEdit has committed pending edits.
		// Every source column except the key transferid is copied into it, with transfername
		// replaced by the entered name.
		int mrow = comp1.getRowcount()-1;
		String colname="";
		for(int k=0;k<comp1.getDbmodel().getColumnCount();k++){
			colname=comp1.getDbmodel().getDBColumnName(k);
			if(colname.equals("transferid")){//跳过转账模板id字段
				continue;
			}else if(colname.equals("transfername")){
				comp1.getDbmodel().setItemValue(mrow, "transfername",msg);	
			}else{
				comp1.getDbmodel().setItemValue(mrow, colname,comp1.getDbmodel().getItemValue(row, colname));					
			}				
		}
		comp1.dataChanged(mrow);//更新视图
	        
		//循环新增若干条转账细单
        for(int k=0;k<dm2.getRowCount();k++){
    		// One detail request is fired per dm2 row, so a template with 3 details fires 3
    		// requests. A refused request skips only that row, so the copy can end with fewer
    		// details.
    		r = compmgr.fireCommandEvent(newe, "TP:单表格编辑.1");		//发送编辑请求
    		if (r!=0) continue;
        	
    		comp2.stopEdit();
    		int drow = comp2.getRowcount()-1;
	        
    		for(int i=0;i<comp2.getDbmodel().getColumnCount();i++){
				colname=comp2.getDbmodel().getDBColumnName(i);
				// Both keys are left for the new record, and every other column comes from dm2 row
				// k.
				if (colname.equals("transferdtlid")||colname.equals("transferid")) {
					continue;						
				}else{
					comp2.setItemvalue(drow, colname, dm2.getItemValue(k,colname));		
				}
	        }
        }
		comp2.dataChanged();//更新视图
	}

	public static void main(String[] args) {
		TransfertemplateCopyMethod m =  new TransfertemplateCopyMethod();
		CompmethodFactory.registryMethod(m);
	}

}
