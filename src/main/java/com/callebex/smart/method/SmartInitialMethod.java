/*
 * Page-initialisation method built on SmartEventMethod. It adds a controller parameter and a
 * product parameter, listens for "页面初始化后", and creates the page controller from the controller
 * parameter. That value has the form class#components: the class is loaded through
 * getSmartControllerClss, initialised with the component text, registered with the component
 * manager and given the product name. When the page-initialised event arrives, the controller's
 * doInitialPage runs. If the controller asks for permission checks, the columns of the listed
 * editing components become read-only when the user has neither modify nor add rights.
 */
package com.callebex.smart.method;

import com.callebex.auth.client.authmethod.AuthCheckProdParamPane;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.smart.parampane.EventControllerParamPane;
import com.callebex.tfn.common.component.CardCondComp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.QuerycondComp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.Stringparam;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.util.Vector;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class SmartInitialMethod extends SmartEventMethod {
	
	Category logger = Category.getInstance(SmartInitialMethod.class);

	private static final String method_name = "Smart:页面初始化";

	private static final String method_desc = "页面初始，声明页面处理器。";

	private final String param_controller = "处理器";
	
	public final String param_prodname = "所属模块";
	
	public SmartInitialMethod(){
		super(method_name,method_desc);
	}

	@Override
	protected void installMethodParam() {
		Stringparam control_sp = new Stringparam(param_controller);
		control_sp.setDesc("定义事件处理的控制器，以及控制器需要使用的元件.格式：类名#元件1：元件2：元件3...");
		addParam(control_sp);
		
		addParam(new Stringparam(this.param_prodname));
		
		super.installMethodParam();
	}
	
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname){

        if( paramname.equals(param_controller) ){
           
            EventControllerParamPane pane = new EventControllerParamPane(compmgr,listener,
                    getParam(paramname),null);

            return pane;
        }
        
        if (paramname.equals(param_prodname)){
			
			AuthCheckProdParamPane pane = new AuthCheckProdParamPane(compmgr,listener,
					getParam(paramname),null,methodname);
			return pane;
		}

        return super.setupParamUI(compmgr,listener,paramname);
    }
	private String initialvalue = "";
	String prodname = "";
	public int installMethod(ISpCompmanager compmgr){
		
		// A superclass failure is passed on unchanged. After that, a missing controller parameter
		// fails installation with -1.
		int r = super.installMethod(compmgr);
		if (r != 0)
			return r;
		
		this.initialvalue = getParamvalue(param_controller);
		if(initialvalue == null || initialvalue.length() == 0){
			logger.error("没有找到参数：处理器");
			return -1;
		}	
		prodname = getParamvalue(param_prodname);
		
	    return 0;	
	}
	
	protected String onInstallCompEvent(ISpCompmanager compmgr,ISppaneComponent comp) {

		String eventname = "页面初始化后";

	    compmgr.installCompeventListener(eventname,"",this);

	    return eventname;
	}
	
	String compnames = "";
	protected void onInstallController() {
		// 创建控制器
		
		if(initialvalue == null || initialvalue.length() == 0){
			
			return;
		}
		
		// The split is on the first '#' only: "a.b.Ctrl#c1#c2" gives class "a.b.Ctrl" and
		// component text "c1#c2", while "a.b.Ctrl" alone leaves the component text empty.
		String[] inits = initialvalue.split("#", 2);
		String classname = inits[0];
		if(classname == null || classname.length() == 0){
		
			ErrorManager.showError("页面逻辑处理器加载失败！");
			return;
		}
		SmartBaseController controller = this.getSmartControllerClss(classname);
		// A null controller means the class could not be obtained, and nothing is registered.
		if (controller == null)
			return;
		this.compnames = inits.length > 1 ? inits[1] : "";
		controller.initController(compmgr , compnames);
		
		//注册到控件管理器中
		compmgr.setSmartcontroller(controller);
		
		this.controller = controller;
		controller.setProdname(prodname);
		
	}
	
	protected int onSmartCompEvent(ISppaneComponent eventcomp,
			CompEventDefine event) {
		
		// Without a controller the event succeeds with 0. A non-zero doInitialPage result is
		// returned before any permission check.
		if(controller != null){
			int ret = controller.doInitialPage();
			
			if(ret != 0){
				return ret;
			}
			//检查权限
			if(controller.isAuthCheck()){
				this.checkAuth();
				return ret;
			}
		}	
		return 0;
	}

	protected boolean isInstallMaincomp() {
		return false;
	}
	
	String opname = "";
	private int checkAuth(){
		String pagename = compmgr.getPagename();
		int lastindex = pagename.lastIndexOf(".");
		opname = pagename.substring(lastindex + 1);
		//权限校验
		this.settableread();
		return -1;
	}

	private boolean isactionable(String operateflag){
		String pagename = compmgr.getPagename();
		
		int lastindex = pagename.lastIndexOf(".");
		
		opname = pagename.substring(lastindex + 1);
		
		// With product "hr" and page "m.n.emp", an operateflag of "修改" gives "hr.emp.能否修改".
		String authitem = this.prodname + "." + opname + "." + "能否" + operateflag;
		return ClientauthManager.getInstance().isActionenable(authitem);	
	}
	
	private void settableread(){
		// The component text kept from the controller parameter is split on '#'; names that
		// resolve to no component, and components with no column info, are skipped.
		String[] comp = compnames.split("#");
		for(int i=0;i<comp.length;i++){
			ISppaneComponent editcomp = compmgr.getComp(comp[i]);
			if(editcomp == null) continue;
			
			//查询条件元件除外，没有新增和修改权限时设为只读
			if(!(editcomp instanceof QuerycondComp) && !(editcomp instanceof CardCondComp)
					&& !isactionable("修改") && !isactionable("新增")){
				Vector<DBColumnDisplayInfo> info = null;
				info = editcomp.getDbmodel().getDisplaycolumninfos();
				if(info == null) continue ;
				for(int j=0;j<info.size();j++){
					info.get(j).setReadonly(true);
				}
			}
		}
	}
}
