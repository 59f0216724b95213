/*
 * Supplies a component method for the general-ledger voucher-type screen. It takes two component
 * names as parameters and binds both components when installed. installMethod must run before
 * onCompevent, because it fills comp1 and comp2 and registers this object for the first
 * component's before-delete and column-editable events. The event handler returns -1 to refuse an
 * action. It locks the serial-number-length column once the voucher type has vouchers in the
 * current period, and it refuses to delete the last remaining row.
 */
package com.callebex.tfn.gl.client.vouchertype;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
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

public class VoucherTypeMethod extends CompmethodDefine {
	Category logger = Category.getInstance(VoucherTypeMethod.class);
	public static final String methodname = "总账:凭证字专属方法";
	public static final String desc = "凭证字处理的相关方法集合";
	public static final String param_comp1 = "凭证字元件";
	public static final String param_comp2 = "凭证字属性元件";
	/**
	 * Filled by installMethod and null until then, so events arriving earlier do not match the
	 * comparisons in onCompevent.
	 */
	private ISppaneComponent comp1;
	private ISppaneComponent comp2;
	public VoucherTypeMethod(){
		super(methodname);
		//加入规整化参数
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
	}	
	
	/**
	 * 返回该方法的具体描述和用法.
	 */
	public String getDesc(){
		return desc;
	}
	
	/**
	 * 设置方法参数的UI
	 */
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname){
		// Only the two component-name parameters get a picker pane; any other parameter name
		// yields null.
		if (paramname.equals(param_comp1)||paramname.equals(param_comp2)){
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null) ;
			return pane;
		}
		return null;
	}
	

	/**
	 * 当选择方法时的动作.
	 * 执行如下功能:
	 * 1：将相关元件加入方法的关联列表
	 * 2：安装相关元件事件监听器
	 */
	public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);
		
		//绑定凭证字元件
		comp1=compmgr.getComp(getParamvalue(param_comp1));
		if (comp1==null) {
			logger.error("找不到元件"+param_comp1);
			return -1;
		}
		addRelatecomp(comp1);
		
		//绑定凭证字属性元件
		comp2=compmgr.getComp(getParamvalue(param_comp2));
		if (comp2==null){
			logger.error("找不到元件"+param_comp2);
			return -1;
		}
		addRelatecomp(comp2);
		
		//监听元件1事件
		compmgr.installCompeventListener("命令:删除记录前", comp1.getCompname(), this);
		compmgr.installCompeventListener("检查表格列能否编辑", comp1.getCompname(), this);
		return 0;
	}
	
	/**
	 * 关联元件的事件会调用该函数
	 * 已被凭证使用的凭证字不允许修改序号长度；仅剩一条凭证字记录时不允许删除
	 */
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
		String eventname=event.getEventname();
		if (eventcomp.equals(comp1)==true && eventname.equals("检查表格列能否编辑")==true){
			// A negative row means there is no current row, and the edit is refused rather than
			// checked.
			int row=comp1.getRow();
			if (row < 0) return -1;
			String colname=event.getParamvalue("列名");
			// Only the serialnumlen column is checked, ignoring case; other columns fall through
			// to 0 and stay editable.
			if (colname.equalsIgnoreCase("serialnumlen")){
				return checkedit(row);
			}
		}else if (eventcomp.equals(comp1) && eventname.equals("命令:删除记录前")==true){
			DBTableModel dbmodel=comp1.getDbmodel();
			int rowcount=dbmodel.getRowCount();
			// Counts the rows of the whole table model: with a count of 1 the delete is refused,
			// and with 2 or more it goes ahead.
			if (rowcount == 1){
				CMessageDialog.infoMessage("提示","只存在一条凭证字记录不允许删除！");
				return -1;
			}
		}
		
		return 0;
	}

	private int checkedit(int row)
	{
		String vouchertypeid=comp1.getItemvalue(row, "vouchertypeid");
		// The query is scoped to the logged-in operator's account set, accounting year and month,
		// so vouchers from other periods do not lock the column.
		String accyear=TUserinfo.getCurrentoperator().getAccyear();
		String accmonth=TUserinfo.getCurrentoperator().getAccmonth();
		String accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
		RemoteSelectHelper sh=new RemoteSelectHelper("t_gl_voucher");
		sh.addparam("accountsetid", "=", accountsetid, RemoteSelectHelper.NUMBER);
		sh.addparam("accyear", "=", accyear, RemoteSelectHelper.NUMBER);
		sh.addparam("accmonth", "=", accmonth, RemoteSelectHelper.NUMBER);
		sh.addparam("vouchertypeid", "=", vouchertypeid, RemoteSelectHelper.NUMBER);
		DBTableModel dm=null;
		try {
			dm=sh.select();
		} catch (Exception e) {
			logger.error(e.getMessage());
			return -1;
		}
		// A single matching voucher is enough to return -1; a null or empty result allows the
		// edit.
		if (dm!=null && dm.getRowCount() >0){
			return -1;
		}
		return 0;
	}
	
	
	public static void main(String[] args) {

		// Registers a fresh instance with the method factory.
		VoucherTypeMethod m=new VoucherTypeMethod();
		CompmethodFactory.registryMethod(m);
	}

}
