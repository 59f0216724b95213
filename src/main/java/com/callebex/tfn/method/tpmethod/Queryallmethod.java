/*
 * Loads every record of one table component. This runs on the "命令:查询全部" command, or automatically
 * after the page initializes when the autoquery parameter is "1". installMethod resolves the
 * component and listens for the "页面初始化后" event. During that event, onCompevent may fire the
 * query-all command through compmgr and passes back any non-zero result. Before querying,
 * checkModify asks the user to confirm when the table holds unsaved rows.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.Booleanparam;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 查询所有记录，用于数据量很少的情况
 * 需要指定事件发生，
 *
 */
	public class Queryallmethod extends CompmethodDefine {
		public static final String methodname="TP:查询所有记录";
		public static final String desc="元件1为表格，查询所有记录，用于记录数少的情况，必须指定触发事件";
		public static final String param_comp1="元件1";
		public static final String param_autoquery="初始化是否自动查询";
		public static final String param_forbit="禁止过滤账套";
		
		Category logger=Category.getInstance(Queryallmethod.class);
		
		public Queryallmethod() {
			super(methodname);
			CompmethodParam p;
			p=new CompnameParam(param_comp1);
			p.setDesc("元件1，表格元件。");
			this.addParam(p);
			p=new Booleanparam(param_autoquery);
			p.setDesc("在打开页面初始化时，是否自动进行查询");
			this.addParam(p);
			p=new Booleanparam(param_forbit);
			this.addParam(p);
		}
		public String getDesc(){
			return desc;
		}
		public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname){
			if (paramname.equals(param_comp1) ){
				SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
				return pane;		
			}else if (paramname.equals(param_autoquery) || paramname.equals(param_forbit)){
				BoolparamPane pane=new BoolparamPane(compmgr,listener,getParam(paramname),null);
				return pane;		
			}
			return null;
		}
		/**
		 * Set in installMethod; onCompevent and checkModify use it without a null check.
		 */
		private ISppaneComponent comp1;
		
		public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
			
			if (event.getEventname().equals("页面初始化后")){
				// Turns off account-set filtering during page initialization, before the automatic
				// query is fired, so that query also runs unfiltered.
				if ("1".equals(super.getParamvalue(param_forbit))){
					((Compbase)comp1).filterAccountset(false);
				}
				if (!"1".equals(super.getParamvalue(param_autoquery))){
					return 0;
				}
				// The query goes through a command event fired by compmgr rather than a direct
				// queryAll call.
				CompEventDefine queryall=new CompEventDefine("命令:查询全部");
				int r=compmgr.fireCommandEvent(queryall,methodname);
				if (r!=0)return r;
			}else if (event.getEventname().equals("命令:查询全部")){
				// A declined confirmation aborts with -1 and leaves the table's unsaved rows
				// untouched.
				if (checkModify()!=0){
					return -1;
				}
				int ret=queryAll(comp1);
				if (ret!=0)return ret;
			}
			return 0;
		}
		
		
		/**
		 * Returns 0 when there are no modified rows or the user agrees to continue, and -1
		 * otherwise. stopEdit runs first so that an edit still in progress counts as a
		 * modification.
		 */
		int checkModify() {
			comp1.stopEdit();
			if(comp1.getModifieddbmodel().getRowCount()==0) return 0;
			StringBuffer sb=new StringBuffer();
	    	sb.append("\""+comp1.getTitle()+"\"");
	    	sb.append("没有保存，继续查询会丢失对数据的修改，是否继续查询?");
	    	boolean ret=YesnoDialog.yesno("继续查询?",sb.toString());
	    	return ret?0:-1;
	    }

		public int installMethod(ISpCompmanager cpmgr){
			super.installMethod(cpmgr);
			comp1=cpmgr.getComp(this.getParamvalue(param_comp1));
			// A missing component makes installation return -1 before any listener is registered.
			if (comp1==null){
				logger.error("找不到元件"+this.getParamvalue(param_comp1));
				return -1;
			}
			this.addRelatecomp(comp1);
			
			// The empty component name is passed with the page-initialization event. No listener
			// for the query-all command is registered here.
			cpmgr.installCompeventListener("页面初始化后","",this);
			
			return 0;
		}
		/**
		 * Registers an instance of this method with CompmethodFactory.
		 */
		public static void main(String[] args) {
			Queryallmethod m=new Queryallmethod();
			CompmethodFactory.registryMethod(m);
		}
	}
