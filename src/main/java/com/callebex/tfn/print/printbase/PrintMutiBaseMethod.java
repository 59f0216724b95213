/*
 * Wires a page's control component to a multi-record print preview. installMethod must run first:
 * it resolves the component named by the parameter and registers this method for the "命令:发送请求"
 * event. When that event arrives, onPrint looks up a print plan for the current page and collects
 * the primary keys of the selected rows. It then passes them to a PrintService bound to the
 * print-preview page's component. onPrint treats the control component as a TablecompBase.
 */
package com.callebex.tfn.print.printbase;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CTable;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 通用多条单据打印的提交动作
 */

public class PrintMutiBaseMethod extends CompmethodDefine {
	Category logger = Category.getInstance(PrintMutiBaseMethod.class);
	public final static String methodname="系统:通用多条单据打印方法"; 
	public final static String desc="通用多条单据打印接收的方法(可以查看上一张下一张)";
	public final static String param_comp="控制元件";
	
	public PrintMutiBaseMethod (){
		super(methodname);
		addParam(new CompnameParam(param_comp));
	}
	
	public String getDesc(){
		return desc;
	}


	   
	private ISppaneComponent comp=null;
	private String filename="";
	private String pagename="";
	private String title="";


	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname){
		if (paramname.equals(param_comp)){
			return new  SelectcompnamePane(compmgr ,listener,getParam(paramname),null);
		}
	return  null;
	}

	   public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);
		   
		// Resolves the component named by the parameter; if it is missing, installation returns -1
		// before any event listener is registered.
		comp=compmgr.getComp(getParamvalue(param_comp));
		if (comp==null){
		  logger.error("找不到元件控制元件");
		   return -1;
		}
		addRelatecomp(comp);


		compmgr.installCompeventListener("命令:发送请求","",this);
		
		return 0;

	 }

	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
		String eventname=event.getEventname();
		if (eventname.equals("命令:发送请求")){
			onPrint();
		}
	return 0;
	}


	private void onPrint() {
		pagename=compmgr.getPagename();
		SelectPrintPlan splan =new SelectPrintPlan(pagename)	;
		filename=splan.getplanname();
		// SelectPrintPlan returns "noplan" when the user cancels its choice dialog, so printing
		// stops here without a message.
		if (filename.equals("noplan")) return;
		// An empty plan name means no plan was registered; the title then falls back to the last
		// dot-separated part of the page name, e.g. "a.b.订单" gives "订单".
		if (filename.equals("")){
			title=pagename.substring(pagename.lastIndexOf(".")+1);
		}else{
		title=filename;
		}	
		// The selected-row check applies only when a plan was found; with no plan the preview
		// still opens, possibly over an empty key list.
		if( !filename.equals("") && !filename.equals("noplan")){
            if (((TablecompBase) comp).getTable().getRow()<0 ){
                ErrorManager.showError("提示：必须选择要打印的单据!");
                return;
            }
		}
		
		Pagedefine page=(Pagefactory.createPage("系统管理.打印预览"));
		PrintBaseComp printcomp=(PrintBaseComp)page.getComp("系统管理.打印预览");
		TablecompBase tablecomp = (TablecompBase) comp ;
		
		//comp为要打印的元件
		//filename为要打印的文件名称		
		PrintService ps=new PrintService(printcomp,filename,title);
		CTable table=tablecomp.getTable();
		List<String>list=new ArrayList<String>();
		String pkcol=table.getDbmodel().getPkcolname();
		// Keys are gathered in selection order and repeated keys are skipped, so two selected rows
		// sharing a key appear once in the preview.
		if (table.getSelectedRowCount()>0){
			int[]rows=table.getSelectedRows();
			for (int i=0;i<rows.length;i++){
				String pkid=table.getDbmodel().getItemValue(rows[i],pkcol);
				if (!list.contains(pkid))list.add(pkid);
			}
		}
		ps.preview(list,table);
     
	}
	/**
	 * Registers one instance with the method factory so the method can be chosen by its name.
	 */
	public static void main(String args[]){
		PrintMutiBaseMethod m=new PrintMutiBaseMethod ();
		CompmethodFactory.registryMethod(m );
	}   
}
