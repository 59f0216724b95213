/*
 * Adds a "type component" parameter to the inherited tree-table method. It also tightens editing
 * and saving of extension codes. On install it resolves that component and subscribes to the
 * table's column-editability check, which `onCompevent` routes to `onTableEdit`. A save sends the
 * tree's table and view names, plus the `exttable` value from the type component's current row,
 * together with the changed rows in one request. It then writes the per-line results back into the
 * tree model. `checkCode` and `delrec` post-process the inherited behaviour by resetting a
 * rejected code cell and reverting deleted marks.
 */
package com.callebex.tfn.base.systemop.extension;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.method.tpmethod.TreetableMethod;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class ExtTreeTableMethod extends TreetableMethod {
	Category logger = Category.getInstance(ExtTreeTableMethod.class);
	
	private static final String method_name="系统:通用扩展树和表格方法";
	
	private static final String param_type="扩展类型元件";
	
	/**
	 * Resolved in `installMethod`; `onSave` reads its current row, so saving relies on a
	 * successful install.
	 */
	protected ISppaneComponent typecomp = null;
	
	public ExtTreeTableMethod() {
		super(method_name);
	}

	protected void installParam(){
		super.installParam();
		// Appended after the inherited parameters; `setupParamUI` and `installMethod` look it up
		// by this same name.
		addParam(new CompnameParam(param_type));
	}  

	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname)
	 {
	 	if (paramname.equals(param_type)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener,
					this.getParam(paramname), null);
			return pane;
		}
		return  super.setupParamUI(compmgr,listener, paramname);
	}	

	public int installMethod(ISpCompmanager compmgr){
		// A nonzero parent result aborts before the type component is looked up or any listener is
		// registered.
		int r = super.installMethod(compmgr);
		if(r!=0)
			return r;
		typecomp = compmgr.getComp(getParamvalue(param_type));
		if(typecomp==null){
			logger.error("无法加载元件"+getParamvalue(param_type));
			return -1;
		}
		// Subscribes this method to the table's editability check; the answer comes from
		// `onTableEdit` via `onCompevent`.
		compmgr.installCompeventListener("检查表格列能否编辑",comptable.getCompname(),this);
		return 0;
	}
 
 	protected String getSaveCommand(){
 		return "SYS:保存通用扩展项";
 	}

 	protected int onSave(DBTableModel savedm){
 		// With no current row in the type component (-1) nothing is sent and the save reports -1.
 		int r = typecomp.getRow();
 		if(r<0)
 			return -1;
 		String exttablename = typecomp.getDbmodel().getItemValue(r,"exttable");
 		ParamCommand pcmd=new ParamCommand();
 		pcmd.addParam("tablename",comptree.getTablename());
 		pcmd.addParam("viewname",comptree.getViewname());
 		pcmd.addParam("exttablename",exttablename);
 		
		// The request carries two commands in order: the parameters first, then the rows to save.
		ClientRequest req=new ClientRequest(getSaveCommand());
		req.addCommand(pcmd);
		DataCommand dcmd=new DataCommand();
		dcmd.setDbmodel(savedm);
		req.addCommand(dcmd);
		try{
			ServerResponse resp=SendHelper.sendRequest(req);
			// Any response command not starting with "+OK" is logged, shown to the user and
			// treated as failure.
			if(!resp.getCommand().startsWith("+OK")){
				logger.error(resp.getCommand());
				ErrorManager.showError(resp.getCommand());
				return -1;
			}
			// The second response command (index 1) holds per-line results; these update the tree
			// model and are broadcast before deleted rows are cleared.
			ResultCommand result=(ResultCommand)resp.commandAt(1);
			comptree.getDbmodel().setResult(result.getLineresults());
			fireRowdbstatuschanged(comptree,result.getLineresults());
		    comptree.getDbmodel().clearDeleted();
			return 0;
		}catch(Exception e){
			// Exceptions are recorded through `setError` with code 1 and logged, and the save
			// returns -1.
			setError(1,e.getMessage());
			logger.error("error",e);
			return -1;
		}
 	}
	protected int checkCode(ISppaneComponent comptree, ISppaneComponent comptable, CompEventDefine event){
		int r = super.checkCode(comptree,comptable,event);
		// Only a failed inherited check (nonzero) triggers the cell reset; with no current row the
		// failure is returned untouched.
		if(r!=0){
			int row = comptable.getRow();
			if(row<0)
				return r;
			final ISppaneComponent comp = comptable;
			final int rows = row;
			// Deferred with `invokeLater` so it runs after the current event finishes: it blanks
			// `extcode`, refreshes the row, and reopens column 0 for editing, casting `comp` to
			// `Tablecomp`.
			javax.swing.SwingUtilities.invokeLater(new Runnable(){
				public void run(){
			 		comp.getDbmodel().setItemValue(rows,"extcode","");
			 		comp.dataChanged(rows);
			 		((com.callebex.tpexp.tpclient.component.Tablecomp)comp).getTable().editCellAt(rows,0);
				}
			});
		}
		return r;
	}
	
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event){
		// Handles only editability checks raised by the table itself; other events go to the
		// inherited handler.
		if(event.getEventname().equals("检查表格列能否编辑") && eventcomp.equals(comptable)){
			return onTableEdit(event);
		}
		return super.onCompevent(eventcomp,event);
	}
	
	private int onTableEdit(CompEventDefine event){
		// Returns 0 to allow the edit and -1 to refuse it; columns other than `extcode` are always
		// allowed.
		int row = Integer.parseInt(event.getParamvalue("行"));
		String colname = event.getParamvalue("列名");
		if(!colname.equals("extcode"))
			return 0;
		String extcode = comptable.getItemvalue(row,colname);
		if(comptable.getDbmodel().getdbStatus(row)==DBTableModel.STATUS_NEW){
			String code=null;
			// For a new row, editing is refused when any row's code begins with this code plus a
			// dot. For example, editing "01" while a row holds "01.02" returns -1.
			for(int r=0;r<comptable.getRowcount();r++){
		 		code = comptable.getItemvalue(r,"extcode");
		 		if(code.startsWith(extcode+"."))
		 			return -1;
			}
			return 0;
		}
		// Saved rows may have their code edited only when `isleaf` is "1".
		String isleaf = comptable.getItemvalue(row,"isleaf");
		if(!isleaf.equals("1"))
			return -1;
		return 0;
	}
	
	protected int delrec(ISppaneComponent comptree, ISppaneComponent comptable, CompEventDefine event){
		int r = super.delrec(comptree,comptable,event);
		// After the inherited delete, every row marked deleted is set back to saved and repainted.
		for(int row=0;row<comptable.getRowcount();row++){
			if(comptable.getDbmodel().getdbStatus(row)==DBTableModel.STATUS_DELETED){
				comptable.getDbmodel().setdbStatus(row,DBTableModel.STATUS_SAVED);
				comptable.dataChanged(row);
			}
		}
		return r;
	}

	protected void localTreenode(ISppaneComponent comptree, ISppaneComponent comptable, CompEventDefine event){
//		不对树做处理
	}
	
	/**
	 * Creates an instance and registers it with `CompmethodFactory`.
	 */
	public static void main(String[] args){
		ExtTreeTableMethod m = new ExtTreeTableMethod();
		CompmethodFactory.registryMethod(m);
	}

}
