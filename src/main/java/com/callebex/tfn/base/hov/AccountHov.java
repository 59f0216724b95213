/*
 * Builds a selection dialog for accounts from t_gl_account, limited to the operator's account set
 * and listing code, mnemonic code, name, direction and id. A checkbox labelled "含禁用" is added to
 * the query panel. getOtherwheres reads it on each call, appending usestatus in (0,1) when checked
 * and usestatus =1 otherwise. Queries on accountname are redirected to the accountcode condition.
 */
package com.callebex.tfn.base.hov;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.ste.Querycond;
import com.callebex.np.gui.ste.Querycondline;
import com.callebex.smart.hov.SmartHovBase;

import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

/**
 * 科目
 */
public class AccountHov extends SmartHovBase {
	protected TableModel createTablemodel() {
		Vector<DBColumnDisplayInfo> colinfos = new Vector();
		DBColumnDisplayInfo col = null;

		col = new DBColumnDisplayInfo("accountcode", "varchar", "编码");
		colinfos.add(col);
		
		col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
		colinfos.add(col);
		
		col = new DBColumnDisplayInfo("accountname", "varchar", "科目");
		colinfos.add(col);

		// Direction is shown as a combobox whose entries come from the system dropdown
		// GL_DIRECTION.
		col = new DBColumnDisplayInfo("direction", "number", "方向"); 
		col.setEditcomptype("combobox");
		col.setSystemddl("GL_DIRECTION");
		colinfos.add(col);
 
		col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
		colinfos.add(col); 
		
		return new DBTableModel(colinfos);
	}
	
	public String getDefaultsql() {
		
		return "Select accountid,accountcode,opcode,accountname,direction from t_gl_account where accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid()+"  order by accountcode asc";
	}
	
	/**
	 * wheres.length() is called, so the superclass must return a non-null string. For example,
	 * with super returning "x=1" and the box unchecked, the result is "x=1 and  usestatus =1".
	 * With super empty it is just " usestatus =1".
	 */
	protected String getOtherwheres() {
		String wheres = super.getOtherwheres();
		if(wheres.length()>0)
			wheres += " and ";
		
		if(stopbox.isSelected()){
			wheres+= " usestatus in (0,1)";
		}else{
			wheres+= " usestatus =1";
		}
		
		return wheres;
	}

	public Querycond getQuerycond() {
		Querycond cond = new Querycond();
		Querycondline ql = null;
		DBColumnDisplayInfo col = null;
		// Code input is upper-cased, while the account name condition uses all-match.
		col = new DBColumnDisplayInfo("accountcode", "varchar", "编码");
		col.setUppercase(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);
		
		col = new DBColumnDisplayInfo("opcode", "varchar", "助记码");
		ql = new Querycondline(cond, col);
		cond.add(ql);
		
		col = new DBColumnDisplayInfo("accountname", "varchar", "科目");
		col.setIsAllmatch(true);
		ql = new Querycondline(cond, col);
		cond.add(ql);
	 
		return cond;
	}

	public String[] getColumns() { 
		return new String[]{"accountid","accountcode","accountname","direction"};
	}

	public String getDesc() { 
		return "选择科目";
	}
	
	/**
	 * A lookup invoked from accountname uses the accountcode condition. Every other column falls
	 * back to the superclass mapping.
	 */
	protected String getCondcolname(String invokecolname){
		if(invokecolname.equals("accountname")){
			return "accountcode";
		}else
			return super.getCondcolname(invokecolname);
	}
	
    JCheckBox stopbox = new JCheckBox();
	
	protected JPanel buildQuerypanel(Querycond querycond) {
		JPanel  jp = super.buildQuerypanel(querycond);
		jp.add(stopbox);
		jp.add(new JLabel("含禁用"));
		
		return jp;
	}
	
	/**
	 * Opens the dialog with no parent component.
	 */
	public static void main(String [] args){
		AccountHov hov = new AccountHov();
		hov.showDialog(null, "select account");
	}
	
	protected String getDataAuthname(){
		return "按科目编码授权";
	}

}
