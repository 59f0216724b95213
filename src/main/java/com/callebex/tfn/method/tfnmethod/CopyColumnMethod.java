/*
 * When a record is added in component 2, copies chosen field values from component 1's current row
 * into component 2's current row. Fields are matched by column title: each title in the
 * comma-separated copy-field parameter is mapped to each component's own column name, so the two
 * components may use different column names as long as their titles agree. setupParamUI needs
 * component 1 chosen before the column picker can open, because the picker lists component 1's
 * columns. installMethod resolves both components, adds component 2 as a related component and
 * listens only for component 2's add-record-after event.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.np.gui.control.DBTableModel;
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

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 元件1、元件2中将某一个、几个字段定义为同一个事物(中文名一样,对应才不会错),
 * 元件2新增记录后，此方法将元件1当前行的字段复制到元件2的当前行中；
 */
public class CopyColumnMethod extends CompmethodDefine{

	public static final String methodname="产品:复制元件字段";
	public static final String desc="新增后将元件1的字段复制到元件2中,要求元件1、元件2中复制字段的中文名相同";
	public static final String param_comp1="元件1";
	public static final String param_comp2="元件2";
	public static final String param_valuecolumn="复制字段";

	
	Category logger=Category.getInstance(CopyColumnMethod.class);
	

	
	
	public String getDesc(){
		return desc;
	}
	
	public CopyColumnMethod() {
		super(methodname);
		addParam(new CompnameParam(param_comp1));	
		addParam(new CompnameParam(param_comp2));
		addParam(new Stringparam(param_valuecolumn));
	}
	
	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener,String paramname) {

		if(paramname.equals(param_comp1)){
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);		
			return pane;
		}else if(paramname.equals(param_comp2)){
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,this.getParam(paramname),null);		
			return pane;
		}else if(paramname.equals(param_valuecolumn)){
			// The column picker is built from component 1, so without it a dialog asks the user to
			// choose it first and null is returned.
			ISppaneComponent comp1=compmgr.getComp(this.getParamvalue(param_comp1));
			if(comp1==null)
			{
				JOptionPane.showMessageDialog(null, "请先选择元件1之后再设置元件列");
				return null;
			}
			MSelectcolumnPane pane=new MSelectcolumnPane(compmgr,listener,this.getParam(paramname),comp1);		
			return pane;
		}
		// Any other parameter name gets no pane.
		return null;
	}
	
	private ISppaneComponent comp1;
	private ISppaneComponent comp2;

	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);
		comp1=compmgr.getComp(this.getParamvalue(param_comp1));
		if(comp1==null){
			logger.error("找不到元件"+param_comp1);
			return -1;
		}
		comp2=compmgr.getComp(this.getParamvalue(param_comp2));
		if(comp2==null){
			logger.error("找不到元件"+param_comp2);
			return -1;
		}
		addRelatecomp(comp2);
		// The listener is keyed by the raw parameter value, which is the same name comp2 was
		// resolved from.
		compmgr.installCompeventListener("命令:新增记录后", this.getParamvalue(param_comp2), this);		
		return 0;
	}

	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {

		// Events other than add-record-after return 0 without doing anything.
		if(!event.getEventname().equals("命令:新增记录后")) return 0;
		comp1.stopEdit();
		comp2.stopEdit();
		int row1=comp1.getRow();
		int row2=comp2.getRow();
		// A negative row means one of the components has no current row; nothing is copied, and 0
		// is still returned.
		if(row1<0 || row2<0){			
			return 0;
		}
		String cols=this.getParamvalue(param_valuecolumn);
		// An unset or empty field list makes the event a no-op.
		if(cols==null || cols.length()==0) return 0;	
		// Example: "Code,Name" gives two titles; if "Code" maps to column a_code in comp1 and
		// b_code in comp2, row1's a_code value is written to row2's b_code. Spaces are not
		// trimmed, so "Code, Name" looks up " Name".
		String[] title=cols.split(",");		
		String chinesename="";
		String column1="";
		String column2="";		
		DBTableModel dm1=comp1.getDbmodel();
		DBTableModel dm2=comp2.getDbmodel();		
		for(int k=0;k<title.length;k++){
			chinesename=title[k];
			column1=comp1.getColumnnameBytitle(chinesename);
			column2=comp2.getColumnnameBytitle(chinesename);
			dm2.setItemValue(row2, column2, dm1.getItemValue(row1, column1));
			// The refresh runs once per copied field, after each write to row2.
			comp2.dataChanged(row2);				
		}	
		return 0;
	}
	

	public static void main(String[] args) {
		CopyColumnMethod m=new CopyColumnMethod();		
		CompmethodFactory.registryMethod(m);
		
	}

}
