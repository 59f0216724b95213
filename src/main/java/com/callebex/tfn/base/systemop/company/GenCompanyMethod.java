/*
 * Fills a newly added record from a unit chosen in CompanyDlg. On the "命令:发送请求" event, it opens
 * the dialog over comp1's view and fires "命令:新增记录" through "TP:树和表格关联". It then copies the chosen
 * row's name, telephone, address, opcode and code into comp2's current row, firing an
 * ItemchangedEvent for each value. Finally it writes the id into both comp1 and comp2. Column
 * names on the target side follow the view: department, supplier or customer. installMethod must
 * have resolved both components first.
 */
package com.callebex.tfn.base.systemop.company;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class GenCompanyMethod extends CompmethodDefine{
	Category logger =Category.getInstance(GenCompanyMethod.class);
	private final static String method_name="系统:由单位生成方法";
	private static final String param_comp1="记录元件";
	private static final String param_comp2="编辑元件";	
	public GenCompanyMethod() {
		super(method_name);
		addParam(new Stringparam(param_comp1));
		addParam(new Stringparam(param_comp2));
	}
	@Override
	public String getDesc() {
		return "选择单位生成记录";
	}
	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		if(paramname.equals(param_comp1)||paramname.equals(param_comp2)){
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}else{
			return null;
		}
	}
	private ISppaneComponent comp1=null;
	private ISppaneComponent comp2=null;
	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp1=compmgr.getComp(getParamvalue(param_comp1));
		if(comp1==null){
			logger.error("找不到元件"+param_comp1);
			return -1;
		}
		addRelatecomp(comp1);
		comp2=compmgr.getComp(getParamvalue(param_comp2));
		if(comp2==null){
			logger.error("找不到元件"+param_comp2);
			return -1;
		}
		// onCompevent filters only by event name, so this listener does not check which component
		// raised the event.
		compmgr.installCompeventListener("命令:发送请求", "", this);
		return 0;
	}
	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		String eventname=event.getEventname();
		if(eventname.equals("命令:发送请求")){
			return onChooseCompany();
		}
		return 0;
	}
	private int onChooseCompany() {
		String viewname=comp1.getViewname();
		CompanyDlg dlg=new CompanyDlg(this.getAccountsetid(),viewname);
		dlg.pack();
		dlg.setVisible(true);
		// A cancelled dialog returns 0 with no record added; an accepted dialog with no row
		// selected returns -1.
		if(!dlg.isOk())
			return 0;
		DBTableModel dm=dlg.getDbmodel();
		int row=dlg.getTableRow();
		if(row<0)return -1;
		// Source columns from the dialog's model, matched by position to cols: index 0 is the id
		// and index 5 is the code.
		String[] companycols={"companyid","companyname","telephone","address","opcode","companycode"};
		CompEventDefine newe=new CompEventDefine("命令:新增记录");
		// A non-zero result from the add command is passed back as is, and nothing is copied.
		int r=compmgr.fireCommandEvent(newe,"TP:树和表格关联");
		if(r!=0)return r;
		//现在主表中增加了一条记录
		int tr=comp1.getRow();
		if(tr<0)return -1;
		int nr=comp2.getRow();
		if(nr<0)return -1;
		//部门、供应商(supply*)、客户(custom*)的列名各不相同，因此不能照抄pub_company的列名
		String [] cols=null;
		if(viewname.equalsIgnoreCase("pub_dept_v")){
			cols= new String[]{"companyid","companyname","telephone","address","opcode","companycode"};
		}else if(viewname.equalsIgnoreCase("pub_supplyer_v")){
			// For example, the source "companyname" at index 1 goes to "supplyname" here.
			cols= new String[]{"supplyid","supplyname","telephone","address","opcode","supplycode"};
		}else if(viewname.equalsIgnoreCase("pub_customer_v")){
			cols= new String[]{"customid","customname","telephone","address","opcode","customcode"};
		}
		ItemchangedEvent ice=null;
		// The loop starts at 1, so the id is not written here. After each value is set, an
		// ItemchangedEvent carrying 列名, 行 and 值 is fired so listeners on comp2 see the change.
		for(int i=1;i<companycols.length;i++){
			comp2.setItemvalue(nr, cols[i], dm.getItemValue(row, companycols[i]));
			ice=new ItemchangedEvent();
			ice.setParamvalue("列名", cols[i]);
			ice.setParamvalue("行", nr+"");
			ice.setParamvalue("值", dm.getItemValue(row, companycols[i]));
			compmgr.fireCompEvent(comp2, ice);
		}
		comp2.dataChanged(nr);
		//生成部门记录时，写入来源标记
		if(viewname.equalsIgnoreCase("pub_dept_v")){
			// For departments only, comefrom is set to "1" and announced the same way, and comp1's
			// row is marked modified.
			comp2.getDbmodel().setItemValue(nr, "comefrom", "1");
			ice=new ItemchangedEvent();
			ice.setParamvalue("列名", "comefrom");
			ice.setParamvalue("行", nr+"");
			ice.setParamvalue("值", "1");
			compmgr.fireCompEvent(comp2, ice);
			comp1.getDbmodel().setdbStatus(tr, DBTableModel.STATUS_MODIFIED);
		}
		// The id is copied from the source row's companyid, into the record and the edited row.
		comp1.setItemvalue(tr, cols[0], dm.getItemValue(row, companycols[0]));
		comp2.setItemvalue(nr, cols[0], dm.getItemValue(row, companycols[0]));
		// Only comp1 gets a final dataChanged; comp2 was refreshed before the id was written.
		comp1.dataChanged(tr);
		return 0;
	}
	public static void main(String[] args) {
		GenCompanyMethod m=new GenCompanyMethod();
		CompmethodFactory.registryMethod(m);
	}

}
