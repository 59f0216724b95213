/*
 * Blocks saving a configured component when a non-empty value in the checked column already exists
 * in the database table or in another unsaved row of the same component. installMethod resolves
 * the component, maps the column title to its column name, reads the account-set flag and listens
 * for that component's "命令:保存前" event. onCompevent returns -1 to stop the save. Each row is
 * queried by its value, filtered by accountsetid unless the flag is "1". A new row fails on any
 * match, while a modified row is queried again without its own primary key. The row's value is
 * then compared with every other unsaved local row.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompcolumnParam;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompmethodParam;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/** 
 * 检查列重复方法定义
 * 
 * @howto（配置） 设置</br>
 * 1、元件1：设置元件</br>
 * 2、检查列：设置需要检查的列标题名称</br>
 * 3、禁止过滤帐套：为1时查询不按帐套过滤</br>
 */
public class CheckDuplcolMethod extends CompmethodDefine {
	private static Category logger=Category.getInstance(CheckDuplcolMethod.class);

	public static final String methodname="TP:检查某列是否重复";
	public static final String desc="检查表中的某一列是否重复,主要用来限制字段值重复。";
	public static final String param_comp1="元件1";
	public static final String param_codecolumn="检查列";
	public static final String param_comp3="禁止过滤帐套";
	private ISppaneComponent comp1;
	/**
	 * Column name resolved from coltitle; coltitle itself is only used in the error messages.
	 */
	private String checkcol;
	private String coltitle;
	
	public CheckDuplcolMethod(){
		super(methodname);
		addParam(new CompnameParam(param_comp1));
		addParam(new CompcolumnParam(param_codecolumn));
		// The value "1" turns off the accountsetid filter in both queries; the panel for it is a
		// BoolparamPane.
		CompmethodParam p = new CompnameParam(param_comp3);
		p.setDesc("是否过滤帐套");
		addParam(p);
	}
	@Override
	public String getDesc() {
		return desc;
	}
	@Override
	public JPanel setupParamUI(SpcompManager compmgr,IParamsetupListener listener,String paramname){
		if(paramname.equals(param_comp1))
		{
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}
		if(paramname.equals(param_comp3)){
			BoolparamPane pane = new BoolparamPane(compmgr, listener, getParam(param_comp3), null);
			return pane;
		}
		if(paramname.equals(param_codecolumn))
		{
			ISppaneComponent comp1=compmgr.getComp(getParamvalue(param_comp1));
			if(comp1==null)
			{
				JOptionPane.showMessageDialog(null, "请先选择元件1之后再设置元件列");
				return null;
			}
			SelectcompColumntitlePane pane=new SelectcompColumntitlePane(compmgr,listener,getParam(paramname),comp1);
			return pane;
		}
		return null;
	}
	String notaccountset="";
	@Override
	public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);
		comp1=compmgr.getComp(getParamvalue(param_comp1));
		if(comp1==null)
		{
			logger.error("找不到元件元件1");
			return -1;
		}
		addRelatecomp(comp1);
		coltitle=getParamvalue(param_codecolumn);
		// The column is looked up by its title, and a missing match makes install fail with -1.
		checkcol=comp1.getColumnnameBytitle(coltitle);
		if(checkcol==null || checkcol.length()==0)
		{
			logger.error("参数检查列错误");
			return -1;
		}
		notaccountset=getParamvalue(param_comp3);
		// Registered only for comp1's before-save event, and onCompevent also checks that the
		// event came from comp1.
		compmgr.installCompeventListener("命令:保存前", comp1.getCompname(), this);//将系统处理事件注册
		return 0;
	}
	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event){
		if(event.getEventname().equals("命令:保存前") && eventcomp==comp1)
		{
			String tablename=comp1.getTablename();
			String accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
			// Without a table name there is nothing to query, so the save is allowed.
			if(tablename==null || tablename.equals("") )
				return 0;
			int count=comp1.getDbmodel().getRowCount();
			if(count==0)
				return 0;
			String pkcol=comp1.getDbmodel().getPkcolname();
			for(int i=0;i<count;i++)
			{
				String colvalue=comp1.getDbmodel().getItemValue(i, checkcol);
				// Empty values are skipped, so several blank rows never count as duplicates.
				if(colvalue==null ||colvalue.equals("") )
					continue;
				String pkvalue=comp1.getDbmodel().getItemValue(i, pkcol);
				RemoteSelectHelper sh=new RemoteSelectHelper(tablename);
				sh.addparam(checkcol, colvalue);
				
				if(!notaccountset.equals("1"))
				{
					sh.addparam("accountsetid", accountsetid);
				}
				DBTableModel tmodel = null;
				int rcount=0;
				try {
					tmodel=sh.select();
					if(tmodel!=null)
					{
						 rcount=tmodel.getRowCount();
					}
					// Only NEW and MODIFIED rows are tested against the database, so a saved row
					// whose value exists in the table is not rejected here.
					if(rcount>0 && comp1.getDbmodel().getdbStatus(i)==DBTableModel.STATUS_NEW)//为新插入的数据行查询到重复数据
					{
						CMessageDialog.errorMessage("提示", "数据库中已经存在列"+coltitle+"为"+colvalue+" 的记录，请修改后保存!");
						return -1;
					}else if(rcount>0 && comp1.getDbmodel().getdbStatus(i)==DBTableModel.STATUS_MODIFIED)//为修改的数据行查询到重复数据
					{
						// The first query also finds the modified row itself, so it is repeated
						// with its own key excluded. For example, if row key 7 holds "A001" and
						// only key 7 has it in the table, the count is 0 and the save continues.
						RemoteSelectHelper sqlh1=new RemoteSelectHelper(tablename);
						sqlh1.addparam(checkcol, colvalue);
						sqlh1.addparam(pkcol, "<>",pkvalue,RemoteSelectHelper.VARCHAR);
						if(!notaccountset.equals("1"))
						{
							sqlh1.addparam("accountsetid", accountsetid);
						}
						DBTableModel tmodel1 = null;
						int count1=0;
						try {
							tmodel1=sqlh1.select();
							if(tmodel1!=null)
							{
								count1=tmodel1.getRowCount();
							}
							if(count1>=1)
							{
								CMessageDialog.errorMessage("提示", "数据库中已经存在列"+coltitle+"为"+colvalue+" 的记录，请修改后保存!");
								return -1;
							}
						} catch (Exception e) {
							// Query errors are shown and stop the save.
							logger.error("error",e);
							e.printStackTrace();
							ErrorManager.showError(e.getMessage());
							return -1;
						}
					}
				} catch (Exception e) {
					logger.error("error",e);
					e.printStackTrace();
					ErrorManager.showError(e.getMessage());
					return -1;
				}
				//检查本地其他已改动的记录
				for(int j=0;j<count;j++)
				{
					if(comp1.getDbmodel().getdbStatus(j)==DBTableModel.STATUS_SAVED || j==i )
					{
						continue;
					}
					String ls_localno=comp1.getDbmodel().getItemValue(j, checkcol);
					if(colvalue.equals(ls_localno))
					{
						CMessageDialog.errorMessage("提示", "记录已经存在列"+coltitle+"为"+colvalue+" 的记录，请修改后保存!");
						return -1;
					}
				}
			}
		}
		return 0;
	}
	/**
	 * Switches on the debug and develop flags, then registers the method with the factory.
	 */
	public static void main(String[] args){
		DefaultNPParam.debug=1;
		DefaultNPParam.develop=1;
		CheckDuplcolMethod m = new CheckDuplcolMethod();
		CompmethodFactory.registryMethod(m);
		
	}	

}
