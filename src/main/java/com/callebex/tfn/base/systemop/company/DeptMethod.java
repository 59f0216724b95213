/*
 * Guards department records on one grid component, named by a parameter and resolved in
 * installMethod, which must succeed before any events arrive. Before a delete, checkdel refuses
 * when employees belong to the selected department or to any descendant department. Before a save,
 * it refuses when two modified rows share a non-empty code, or when PUB_DEPT_V already holds the
 * code under another id in the current account set. Each refusal shows an error and returns -1;
 * every other path returns 0.
 */
package com.callebex.tfn.base.systemop.company;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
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

/**
 * 部门管理专属方法：删除前校验部门及下属部门是否有职员，
 * 保存前校验部门编码是否重复。
 */
public class DeptMethod extends CompmethodDefine {
	Category logger =Category.getInstance(DeptMethod.class);

	public static final String methodname="系统:部门管理专属方法";
	public static final String desc="";

	public static final String param_deptcomp="部门表格元件";
	private ISppaneComponent deptcomp;
	public DeptMethod(){
		super(methodname);
		addParam(new CompnameParam(param_deptcomp));
	}
	public String getDesc() {
		return desc;
	}

	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		// Only the department component parameter gets a picker pane; other names get null.
		if(paramname.equals(param_deptcomp)){
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}else{
			return null;
		}
	}
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		// If the named component is missing, the method returns -1 without installing either
		// listener.
		deptcomp=compmgr.getComp(getParamvalue(param_deptcomp));
		if(deptcomp==null){
			logger.error("找不到元件"+param_deptcomp);
			return -1;
		}
		addRelatecomp(deptcomp);
		compmgr.installCompeventListener("命令:删除记录前", deptcomp.getCompname(), this);
		compmgr.installCompeventListener("命令:保存前", deptcomp.getCompname(), this);
		return 0;
	}
	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname = event.getEventname();
		// The component is compared by identity, so events from other components or with other
		// names fall through and return 0.
		if(eventcomp==deptcomp&&eventname.equals("命令:删除记录前")){
			return checkdel();
		}else if(eventcomp==deptcomp&&eventname.equals("命令:保存前")){
			int row=eventcomp.getModifieddbmodel().getRowCount();
			if(row>0){
				for(int i=0;i<row;i++){
					DBTableModel dbmid=eventcomp.getModifieddbmodel().copyStruct();
					dbmid.bindMemds(eventcomp.getModifieddbmodel());
					String companycode=dbmid.getItemValue(i, "companycode");
					// Each row is compared only with later rows, so each pair is tested once. For
					// codes A, B, A, pass i=0 finds a match at j=2 and reports "A". Empty codes
					// are never reported.
					if(row!=1){
						for(int j=i+1;j<row;j++){
							String companycode2=dbmid.getItemValue(j, "companycode");
							if(companycode2.equals(companycode)&&companycode.length()>0){
								ErrorManager.showError("录入的数据中存在相同的部门编码"+companycode);
								return -1;
							}
						}
					}
					String companyid=dbmid.getItemValue(i, "companyid");
					RemoteSelectHelper rem = new RemoteSelectHelper("PUB_DEPT_V");
					rem.addparam("companycode", companycode);
					// Excluding the row's own companyid lets an existing department be saved again
					// with an unchanged code.
					rem.addparam("companyid","!=", companyid, RemoteSelectHelper.NUMBER);
					rem.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
					DBTableModel db=null;
					try {
						db = rem.select();
					} catch (Exception e) {
						e.printStackTrace();
						return -1;
					} 
					// Any matching department blocks the whole save, even if other rows are valid.
					if(db.getRowCount()>0){
						ErrorManager.showError("数据库中已存在编码为"+companycode+" 的部门，请重新输入。");
						return -1;
					}
				}

			}
		}else{
			return 0;
		}
		return 0;
	}
	/**
	 * 校验是否能删除：本部门及本部门所有下属部门
	 * 均不存在人员信息时才能删除。
	 */
	protected int checkdel(){
		int row=deptcomp.getRow();
		// With no selected row, or with an empty companyid below, the delete is allowed without
		// any query.
		if (row<0) return 0;
		
		String companyid=deptcomp.getItemvalue(row, "companyid");
		String companycode=deptcomp.getItemvalue(row, "companycode");
		if(companyid==null||companyid.equals("")) return 0;//如果空部门，直接返回即可。
		RemoteSelectHelper sh=new RemoteSelectHelper("pub_employee");
		sh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		sh.addparam("deptid", companyid);
		DBTableModel dm=null;
		try {
			dm=sh.select();
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return -1;
		} 
		int count=dm.getRowCount();
		if (count>0){
			ErrorManager.showError("提示:已经有职员归属到此部门，不能删除");
			return -1;
		}
		//下属部门处理
		//构造出类似：1.1.%这种格式的代码
		RemoteSelectHelper rsh=new RemoteSelectHelper("pub_company");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("companycode", "like", companycode+".%", RemoteSelectHelper.VARCHAR);
		DBTableModel comdm=null;
		try {
			comdm = rsh.select();
		} catch (Exception e) {
			this.logger.error(e.getMessage());
			return -1;
		} 
		
		if(comdm!=null&&comdm.getRowCount()>0){
			for(int r=0;r<comdm.getRowCount();r++){
				companycode=comdm.getItemValue(r, "companycode");
				// Each descendant is checked in pub_employee_v by deptcode, one query per
				// descendant, whereas the department itself was checked in pub_employee by deptid.
				sh=new RemoteSelectHelper("pub_employee_v");
				sh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				sh.addparam("deptcode", companycode);
				
				try {
					dm=sh.select();
				} catch (Exception e) {
					this.logger.error(e.getMessage());
					return -1;
				} 
				count=dm.getRowCount();
				if (count>0){
					ErrorManager.showError("提示:已经有职员归属到此部门的子部门，不能删除");
					return -1;
				}
			}
		}else{
			// No descendants means the direct-employee check alone decided.
			return 0;
		}
		return 0;

	}
	/**
	 * Sets the debug and develop flags before registering the method.
	 */
	public static void main(String[] args) {
		DefaultNPParam.debug=1;
		DefaultNPParam.develop=1;
		DeptMethod m=new DeptMethod();
		CompmethodFactory.registryMethod(m);
	}





}
