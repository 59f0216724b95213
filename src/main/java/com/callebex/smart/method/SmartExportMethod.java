/*
 * Adds an export command to a page: installMethod reads the component, product-name, plan and
 * selection parameters, then registers for the "命令:发送请求" event. Each such event derives the
 * operation name from the page name and checks the permission item product.operation.能否导出, then
 * lets the user choose between exporting data or a template. Both branches ask for an .xls path
 * and pass the plan name, or the operation name when no plan is set, to ExportExcelForm or
 * ExportExcelData. Data export also collects the primary keys of the chosen rows into one string.
 * The fields filled in by installMethod and onCompevent must be set before either export branch
 * runs.
 */
package com.callebex.smart.method;

import com.callebex.auth.client.authmethod.AuthCheckProdParamPane;
import com.callebex.auth.client.authmethod.ImpExpPlanParamPane;
import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.tfn.common.baseimpemp.ExportExcelData;
import com.callebex.tfn.common.baseimpemp.ExportExcelForm;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;

public class SmartExportMethod  extends CompmethodDefine{
	
	Category logger = Category.getInstance(SmartExportMethod.class);

	private static final String method_name = "Smart:导出";
	private static final String method_desc = "数据导出EXCEL处理";
	public static final String param_comp = "元件";
	public static final String param_plan = "方案";
	public static final String param_sel = "导出选中";
	public static final String param_prodname = "模块名";

	public SmartExportMethod() {
		super(method_name);
		addParam(new Stringparam(param_comp));
		addParam(new Stringparam(param_plan));
		addParam(new Stringparam(param_sel));
		addParam(new Stringparam(param_prodname));
	}

	/**
	* 取方法的描述字符串，用于在菜单等中为用户提示
	*/
	public String getDesc(){
		return method_desc;
	}

	/**
	 * Filled in by installMethod and read later by the export routines; comp is also the source of
	 * rows and primary keys in exportdata.
	 */
	ISppaneComponent comp = null;
	String planname = null;
	String prodname = null;
	String selflag  = null;
	/**
	 * Returns the editing pane for one parameter name, or null for an unknown name; the
	 * product-name and plan panes are built against the component named by the component
	 * parameter.
	 */
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname){
		if( paramname.equals(param_comp) ){
			SelectcompnamePane pane = new SelectcompnamePane(compmgr,
					listener,getParam(paramname),null);
			return pane;
		}

		if (paramname.equals(param_prodname)){
			// The component parameter has to be chosen first; while it is unset or names no
			// component, no pane is offered.
			ISppaneComponent comp1 = compmgr.getComp(getParamvalue(param_comp));
			if( comp1 == null ) return null;
		
			AuthCheckProdParamPane pane = new AuthCheckProdParamPane(compmgr,listener,
					getParam(paramname),comp1,methodname);
			return pane;
		}
		
        if(paramname.equals(param_plan)){
        	ISppaneComponent comp1 = compmgr.getComp(getParamvalue(param_comp));
        	if( comp1 == null ) return null;
            ImpExpPlanParamPane pane = new ImpExpPlanParamPane(compmgr,
                    listener, getParam(paramname),comp1,methodname);
            return pane;
        } 
        
        if(paramname.equals(param_sel)){
        	BoolparamPane pane = new BoolparamPane(compmgr,listener,
        			getParam(paramname),null);
        	return pane;
        }

		return null;
	}
	
	 public int installMethod(ISpCompmanager compmgr){

	        super.installMethod(compmgr);

	        comp = compmgr.getComp(getParamvalue(param_comp));
	        // Returning -1 here skips the listener registration below, so this method never
	        // receives send-request events.
	        if( comp == null ){
	            logger.error("找不到元件" + param_comp);
	            return -1;
	        }
	        
	        prodname = getParamvalue(param_prodname);
	        
	        //方案
	        planname = getParamvalue(param_plan);
	        
	        //是否选中
	        selflag = getParamvalue(param_sel);

	        compmgr.installCompeventListener("命令:发送请求", "", this);

	        return 0;
	 }     
	 
	 /**
	  * Written on each send-request event and read by exportform and exportdata as the export key
	  * when no plan is configured.
	  */
	 String opname = null;
	 public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
		 String eventname = event.getEventname();
		 if (eventname.equals("命令:发送请求")){
		 
			String pagename = compmgr.getPagename();
			// The last dot-separated part of the page name is used; for page "a.b.staff" and
			// product "hr" the permission item becomes "hr.staff.能否导出". A name without a dot is
			// used whole.
			opname = pagename.substring(pagename.lastIndexOf(".")+1);
			
			String authname = prodname + "." + opname + ".能否导出";
		    // Any result other than 0 denies the action, and the event ends with -1 before any
		    // dialog is shown.
		    if(AuthConstant.isActionAble(authname)!=0){
		    	return -1;
		    }

			onExport();

			return 0;
		 }
		 
		 return 0;
	 }
	 
	// 数据导出
		private void onExport() {

			String[] selectvalue = new String[2];
			selectvalue[0] = "导出数据";
			selectvalue[1] = "导出模板";
		
			String value = (String) JOptionPane.showInputDialog(null,
					"选择导出类型", "导出", JOptionPane.QUESTION_MESSAGE, null,
					selectvalue, selectvalue[0]);
			// A null value means the dialog was closed or cancelled, so nothing is exported.
			if(value == null){
				return;
			}
			if (value.equals("导出模板")) {
				exportform();
			} else if (value.equals("导出数据")) {
				exportdata();
			}
		};

		private void exportform() {
			// choosepath gives "" on cancel or for a non-xls name and null when the user refuses
			// to overwrite; this check treats both the same.
			String exppath = choosepath();
			if (exppath == null || exppath.equals("")) {
				ErrorManager.showError("提示:请选择导出路径!");
				return;
			}

			Vector<String> vec = new Vector<String>();
			vec.clear();

			// 使用方案
			if (planname != null && planname.length() > 0) {
				vec.add(planname);
			}
			else{
				vec.add(opname);
			}

			ExportExcelForm expform = new ExportExcelForm(exppath, vec);
			try {
				expform.exportform();
			} catch (IOException e) {
				this.logger.error(e.getMessage());
				e.printStackTrace();
				ErrorManager.showError("提示:导出模板失败!");
			}

		};

		private void exportdata() {
			
			String exppath = choosepath();
			if (exppath == null || exppath.equals("")) {
				ErrorManager.showError("提示:请选择导出路径!");
				return;
			}

			Vector<String> vec = new Vector<String>();
			vec.clear();

			// 使用方案
			if (planname != null && planname.length() > 0) {
				vec.add(planname);
			}
			else{
				vec.add(opname);
			}
			
			// Each selected row is identified by its value in the model's primary-key column.
			String pkcol = comp.getDbmodel().getPkcolname();

			String pkids = "";
			// Parameter value "1" limits the export to selected rows, and selecting no rows is
			// reported as an error.
			if(selflag.equals("1")){
				int rows[] = comp.getSelectedrows();
				if (rows == null || rows.length == 0) {
					ErrorManager.showError("提示:请选择记录进行导出!");
					return;
				}

				for (int i = 0; i < rows.length; i++) {
					String pkid = comp.getDbmodel().getItemValue(rows[i], pkcol);
					if(pkids.equals("")){
						pkids = pkid;
					}
					else{
						pkids = pkids + "," + pkid; 
					}						
				}
				
				//一次最多导出500条信息
				if(pkids.split(",").length > 500){
					ErrorManager.showError("提示:每次最多只能导出500条记录，请重新选择!");
					return;
				}
				else{
					// Keys 7, 9 and 12 become "(7,9,12)".
					if(!pkids.equals("")) pkids = "(" + pkids + ")";	
				}
			
			}
			else{
				// Without the selection flag every row of the model is exported; with no rows
				// pkids stays "" and no parentheses are added.
				for (int i = 0; i < comp.getDbmodel().getRowCount(); i++) {
					String pkid = comp.getDbmodel().getItemValue(i, pkcol);
					if(pkids.equals("")){
						pkids = pkid;
					}
					else{
						pkids = pkids + "," + pkid; 
					}						
				}
				//一次最多导出500条信息
				if(pkids.split(",").length > 500){
					ErrorManager.showError("提示:每次最多只能导出500条记录，请重新选择!");
					return;
				}
				else{
					if(!pkids.equals("")) pkids = "(" + pkids + ")";	
				}
			}
			
			// pkids is either empty or a parenthesised comma list, as built above.
			ExportExcelData expdata = new ExportExcelData(exppath, vec,pkids);
			expdata.startexp();
		};

		/*
		 * 取导出路径
		 */
		private String choosepath() {

			// The dialog opens in the process working directory and shows only directories and
			// .xls files.
			JFileChooser filenewchooser = new JFileChooser(new File("."));
			filenewchooser.setFileFilter(new XlsfileFilter());
			int ret = filenewchooser.showDialog(null, "新建导出xls文件");
			if (ret != JFileChooser.APPROVE_OPTION)
				return "";
			File f = filenewchooser.getSelectedFile();

			// 判断选择的文件是否为xls文件
			String file = "";
			// A name without a dot gets ".xls" appended, so "report" becomes "report.xls". A name
			// whose extension is exactly "xls" is kept as is, and any other name leaves the result
			// as "".
			if (f.getName().lastIndexOf(".") == -1) {
				file = f.getPath() + ".xls";
				file = checkfile(file);
			} else if ("xls".equals(f.getName().substring(
					f.getName().lastIndexOf(".") + 1))) {
				file = f.getPath();
				file = checkfile(file);
			}

			return file;
		}

		/**
		 * Lets the chooser list directories, so the user can browse into them, along with files
		 * whose name ends in ".xls" in any letter case.
		 */
		class XlsfileFilter extends FileFilter {
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				if (f.getName().toLowerCase().endsWith(".xls")) {
					return true;
				}
				return false;
			}

			public String getDescription() {
				return "导出文件(*.xls)";
			}
		}

		/**
		 * 检测文件是否存在
		 */
		private String checkfile(String path) {
			File test = new File(path);
			if (test.exists()) {
				int n = JOptionPane
						.showConfirmDialog(
								null,
								"您选择的文件已存在，选择是将覆盖，否将退出。",
								"提示：", JOptionPane.YES_NO_OPTION);
				// Index 0 is the Yes answer, which keeps the path so the file is overwritten. No,
				// or closing the dialog, returns null.
				if (n == 0) {
					return path;
				} else {
					return null;
				}
			}
			return path;
		}
}
