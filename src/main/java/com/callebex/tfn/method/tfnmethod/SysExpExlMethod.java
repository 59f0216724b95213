/*
 * Registers a page method that exports a configured table component to an Excel file when the page
 * sends the "命令:发送请求" command. installMethod must run first: it resolves the component named by
 * the "元件" parameter, reads the optional module name and subscribes this method to that command.
 * On each event, onCompevent checks the export permission, derives the file title from the page
 * name and hands the component's table to ExportExcelSubject.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.auth.client.authmethod.AuthCheckProdParamPane;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.common.excelmanager.ExportExcelSubject;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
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
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class SysExpExlMethod extends CompmethodDefine {
	Category logger = Category.getInstance(SysExpExlMethod.class);
	
	//系统:通用导出excel方法
	public static final String methodname ="系统:通用导出excel方法";
	//用于导出excel的方法
	public static final String desc ="用于导出excel的方法";
	
	//元件
	public static final String param_comp = "元件";
	public static final String param_module = "模块名称";
	
	/**
	 * Component resolved in installMethod; onCompevent depends on it being set.
	 */
	private ISppaneComponent comp;
	
	String ischeckauth=null;
	public SysExpExlMethod() {
		super(methodname);
		// 元件
		this.addParam(new CompnameParam(param_comp));
		this.addParam(new Stringparam(param_module));

	}

	public String getDesc() {

		return desc;
	}
	/**
	 * Returns the editor panel for one parameter, or null for any name other than the two
	 * registered in the constructor.
	 */
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener , String paramname) {
			
		if (paramname.equals(param_comp)) {
			// 元件选择页面
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
					getParam(paramname), null);
			return pane;
		}else if (paramname.equals(param_module)) {
			// 模块名称设置页面
			AuthCheckProdParamPane pane = new AuthCheckProdParamPane(compmgr ,listener , getParam(paramname) ,null ,methodname);
			return pane;
		}
		
		return null;

	}
	
	String modulename ="";
	
	public int installMethod(ISpCompmanager compmgr) {
		
		super.installMethod(compmgr);
		
		// An unresolvable component name makes installation fail with -1 and registers no
		// listener.
		comp = compmgr.getComp(getParamvalue(param_comp));
		if (comp==null){
			logger.error("找不到元件"+param_comp);
			return -1;
		}
		addRelatecomp(comp);
		
		this.modulename = this.getParamvalue(param_module);
		
		//注册元件事件监听
		compmgr.installCompeventListener(
				"命令:发送请求", "",this);
		
		return 0;
	}
	
	/**
	 * Permission is checked before the event name is compared, so a denied user gets the error
	 * dialog and -1 for any delivered event.
	 */
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		
		//动态获取页面的名称
		String name = compmgr.getPagename();
		//权限验证
		int t = checkAuth(name);
		if (t<0)
			return t;
		
		// Keeps only the text after the last dot: "fin.book.Ledger" gives "Ledger"; a name with no
		// dot gives lastIndexOf -1, so substring(0) keeps the whole name.
		String title = name.substring((name.lastIndexOf(".")+1)); //页面名称作为要导出的excel的名字
		if("命令:发送请求".equals(event.getEventname())){
			//命令：发送请求
			ExportExcelSubject ees=new ExportExcelSubject();
			//如果被设置的元件是账簿展示
			if(comp instanceof BookBaseComp){
				CFreezecolTable freetable=((BookBaseComp)comp).gettable();
				ees.genExcel(freetable, title, title);
			}else if(comp instanceof TablecompBase){ 	
				TablecompBase tablecomp=(TablecompBase)comp;
				CTable table=tablecomp.getTable();
				ees.genExcel(table, title,title);
			}else{
				CMessageDialog.infoMessage("提示:","不支持此种表格的excel导出");
				return -1;
			}
			
			
		}
		return 0;
	}
	
	/**
	 * 此导出的权限验证
	 * @param pagename 页面名称
	 * @return 无导出权限时返回-1,否则返回0
	 */
	private int checkAuth(String pagename){
		// An empty module name turns the permission check off entirely.
		if (modulename.length()==0)
		return 0;
		String title = pagename.substring((pagename.lastIndexOf(".")+1)); 
		// For module "GL" and page "a.b.Ledger" the action checked is "GL.Ledger.能否导出".
		String authname = modulename+"."+title+".能否导出";

	      if (!ClientauthManager.getInstance().isActionenable(authname)){
	            CMessageDialog.errorMessage("提示:","您没有导出权限,请联系系统管理员!");
	            return -1;
	            
	        }
		return 0;
	}
	
	/**
	 * Turns on debug and develop flags, then registers an instance with the method factory.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug = 1;
		DefaultNPParam.develop = 1;
		SysExpExlMethod m = new SysExpExlMethod();
		CompmethodFactory.registryMethod(m);
	}
}
