/*
 * Refreshes a client-side manager cache from a component's data model after that component's save,
 * query-all or delete command. installMethod resolves the component and the optional sort column
 * titles, then registers for those three events. onCompevent picks a manager by page name, using
 * the account set id, and passes the component's data model to its updateManagerdb. For query-all,
 * the data is first sorted in ascending order on the configured columns. The method returns -1
 * when the page name is empty or no manager has been set.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.tfn.manager.BaseManager;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.settle.SettleManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.manager.vouchertype.TVouchertypeManager;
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

import javax.swing.JPanel;

import org.apache.log4j.Category;

//产品:释放客户端Manager缓存方法
//保存、查询全部、删除记录后，用元件的数据更新对应页面的Manager缓存
public class RefreshManagerMethod extends CompmethodDefine
{
	Category logger = Category.getInstance(RefreshManagerMethod.class);
	public static final String methodname = "产品:释放客户端Manager缓存方法";
	public static final String desc = "将本地客户端的缓存释放";
	public static final String	param_comp = "元件";
	public static final String	param_sort = "排序字段";

	public RefreshManagerMethod()
	{
		super(methodname);
		addParam(new CompnameParam(param_comp));
		addParam(new Stringparam(param_sort));
	}
	public String getDesc() {
		return desc;
	}

	/**
	 * The sort column picker is built from the chosen component; it logs an error and returns null
	 * when that component is missing.
	 */
	@SuppressWarnings("rawtypes")
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_comp)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,this.getParam(paramname), null);
			return pane;
		}else if (paramname.equals(param_sort)) {
			ISppaneComponent comp = compmgr.getComp(getParamvalue(param_comp));
			if (comp == null) {
				logger.error("没有找到元件");
				return null;
			}
			return new MSelectcolumnPane(compmgr, listener,this.getParam(paramname), comp);
		}
		return null;
	}
	/**
	 * Holds the manager picked by page name in onCompevent; the data model is pushed to it.
	 */
	BaseManager manager = null;
	ISppaneComponent comp = null;
	String sortcolumn="";
	HashMap<String,BaseManager> maps = new HashMap<String,BaseManager>();
	/**
	 * Only a missing component returns -1; the sort parameter may be empty, which means no
	 * sorting.
	 */
	@SuppressWarnings("rawtypes")
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp = compmgr.getComp(this.getParamvalue(param_comp));
		if(comp==null){
			logger.error("找不到元件元件");
			return -1;
		}
		this.addRelatecomp(comp);

		sortcolumn = this.getParamvalue(this.param_sort);
		
		compmgr.installCompeventListener("命令:查询全部后", comp.getCompname(), this);
		compmgr.installCompeventListener("命令:删除记录后", comp.getCompname(), this);
		compmgr.installCompeventListener("命令:保存后", comp.getCompname(), this);
		
		return 0;
	}
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		
		String eventname = event.getEventname();
		// Any other event this listener receives is ignored and returns 0.
		if(!eventname.equals("命令:保存后") 
				&& !eventname.equals("命令:查询全部后")
				&& !eventname.equals("命令:删除记录后"))
			return 0;

		// Managers are chosen by page name, so an empty or missing page name returns -1.
		String pagename = compmgr.getPagename();
		if(pagename==null || pagename.length()==0)
			return -1;
		
		
		if(pagename.equals("基础数据.币别")){
        	// Each getInstance call takes the account set id, so the manager whose cache is
        	// refreshed depends on the current account set.
        	manager = FormoneyManager.getInstance(this.getAccountsetid());
        }else if(pagename.equals("系统管理.系统选项")){
        	// The system-parameter manager only has its memory freed and returns here; it is never
        	// refilled from the component's data (系统管理.系统参数_table holds one module's rows).
        	manager = SysparamManager.getInstance(this.getAccountsetid());
        	manager.freeMemery();
        	return 0;
        }else if(pagename.equals("总账.科目管理")){
        	manager = TAccountManager.getInstance(this.getAccountsetid());
        }else if(pagename.equals("总账.凭证字")){
        	manager = TVouchertypeManager.getInstance(this.getAccountsetid());
        }else if(pagename.equals("系统管理.扩展定义")){
        	manager = ExtManager.getInstance(this.getAccountsetid());
        }else if(pagename.equals("基础数据.结算方式")){
        	manager = SettleManager.getInstance(this.getAccountsetid());
        }
		if(manager==null)
			return -1;
		
		// Save and delete push the data model as it stands; only query-all sorts it first.
		if(eventname.equals("命令:保存后")){
			manager.updateManagerdb(this.comp.getDbmodel());
		}else if(eventname.equals("命令:查询全部后")){
			if(sortcolumn!=null && sortcolumn.length()>0){
				String[] cols = sortcolumn.split(",");
				String name = "";
				String sort = "";
				// Builds a key list of name and direction pairs: titles mapping to a and b give
				// "a:asc", then "a:asc:b:asc".
				for(int i=0;i<cols.length;i++){
					name = comp.getColumnnameBytitle(cols[i]);
					if(sort==null || sort.length()==0)
						sort = name + ":asc";
					else
						sort = sort + ":" + name + ":asc";
				}
				// A failed sort is only logged, and the unsorted data still goes to the manager.
				try {
					comp.getDbmodel().sort(sort);
				} catch (Exception e) {
					logger.error(e);
				}
			}
			
			manager.updateManagerdb(this.comp.getDbmodel());
		}else if(eventname.equals("命令:删除记录后")){
			manager.updateManagerdb(this.comp.getDbmodel());
		}
		
		
		return 0;
	}

	/**
	 * Registers an instance with the method factory.
	 */
	public static void main(String[] args){
		RefreshManagerMethod m = new RefreshManagerMethod();
		CompmethodFactory.registryMethod(m);
	}
}
