/*
 * Controls an edit page for projects, with the table component tcomp holding the project rows. New
 * rows in tcomp are stamped with the operator, the creation date, the account set and a usestatus
 * of "1". Editing projectname on fcomp generates a pinyin opcode for that row. Deleting a saved
 * project is refused when t_gl_accountbalance has rows for it in the account set. Saving checks
 * every row for a non-empty code and name that no other pub_project row in the same account set
 * already uses. Each check returns -1 to stop the operation.
 */
package com.callebex.tfn.base.systemop.project;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.smart.libraries.DCGeneralLibrary;
import com.callebex.smart.libraries.SCGeneralLibrary;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class ProjectController extends TFEditmodeController {

	@Override
	public int doInitialPage() {
		// The grid is made read-only before the superclass initialises the page, so rows cannot be
		// typed into the table directly.
		tcomp.getTable().setReadonly(true);
		return super.doInitialPage();
	}

	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine ev) {
		// Only rows added to tcomp get these defaults; additions in any other component go
		// straight to the superclass.
		if(eventcomp.equals(this.tcomp)){
			int nr=tcomp.getRow();
			tcomp.getDbmodel().setItemValue(nr, "inputmanid", tcomp.getOperatorid());
			tcomp.getDbmodel().setItemValue(nr, "employeename", tcomp.getOperatorname());
			tcomp.getDbmodel().setItemValue(nr, "usestatus", "1");
			tcomp.getDbmodel().setItemValue(nr, "credate", tcomp.getOperatedate());
			tcomp.getDbmodel().setItemValue(nr, "accountsetid", tcomp.getAccountsetid());
		}
		return super.onAddedAfter(eventcomp, ev);
	}
	
	/**
	 * Overrides the superclass hook with the code and name columns, joined by a comma without
	 * spaces.
	 */
	protected String getNotemptyColumn(){
		return "projectcode,projectname";
	};

	@Override
	public int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		// Only a projectname change on fcomp triggers this. genPinyin fills opcode on the same
		// row, and that value is read back and passed with both components to onFromToTable.
		if (eventcomp.equals(fcomp) && colname.equals("projectname")) {
			SCGeneralLibrary
					.genPinyin(eventcomp, colname, "opcode", false);
			String opcode = eventcomp.getDbmodel().getItemValue(row,
					"opcode");
			DCGeneralLibrary.onFromToTable(tcomp, fcomp, "opcode",
					opcode);
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	protected int doDeleteData(ISppaneComponent eventcomp, CompEventDefine ev) {
		int row =eventcomp.getRow();
		if(row<0){
			return -1;
		}
		// Rows still in STATUS_NEW skip the balance lookup and go straight to the superclass
		// delete.
		if(eventcomp.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_NEW){			
			String projectid = eventcomp.getDbmodel().getItemValue(row, "projectid");
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_accountbalance");
			rsh.addparam("accountsetid", tcomp.getAccountsetid());
			rsh.addparam("projectid", projectid);
			DBTableModel tmpdm = null;
			// A failed lookup shows its message and stops the delete.
			try {
				tmpdm = rsh.select();
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError(e.getMessage());
				return -1;
			}
			// A single balance row for this projectid in the account set is enough to block the
			// delete. A null or empty result lets it proceed.
			if(tmpdm != null && tmpdm.getRowCount() > 0)
			{
				ErrorManager.showError("项目已经被科目余额引用，不能删除！");
				return -1;
			}
		}
		return super.doDeleteData(eventcomp, ev);
	}

	/**
	 * Rows are checked in order and the first failure returns -1 after one message. Codes are
	 * checked before names, so a row with a duplicate code and an empty name reports only the
	 * code. Returns 0, not the superclass result, when all rows pass.
	 */
	@Override
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		String value = "";
		for(int i = 0; i < dbmodel.getRowCount(); i++)
		{
//			检查是否有重复的编码or名称
			value = dbmodel.getItemValue(i, "projectcode");
			if(value == null || value.length() == 0)
			{
				ErrorManager.showError("项目编码不能为空！");
				return -1; 
			}
			// The row's own projectid is passed so the lookup excludes it, and an unchanged saved
			// row is not counted as its own duplicate.
			String projectid = dbmodel.getItemValue(i, "projectid");
			int ret = checkCode(value,tcomp.getAccountsetid(), projectid);
			if(ret < 0)
			{
				ErrorManager.showError("项目编码不能重复！");
				return -1;
			}
			value = dbmodel.getItemValue(i, "projectname");
			if(value == null || value.length() == 0)
			{
				ErrorManager.showError("项目名称不能为空！");
				return -1; 
			}
			ret = checkName(value, tcomp.getAccountsetid(), projectid);
			if(ret < 0)
			{
				ErrorManager.showError("项目名称不能重复！");
				return -1;
			}
		}
		return 0;
	}
	
	/**
	 * Returns 0 when pub_project has no other row with this code in the account set. Returns -1
	 * when such a row exists or the query throws; on a throw, the exception text is shown before
	 * the caller's duplicate message.
	 */
	private int checkCode(String projectcode, String accountsetid, String projectid)
	{
		RemoteSelectHelper re = new RemoteSelectHelper("pub_project");
		re.addparam("projectcode", projectcode);
		re.addparam("accountsetid", accountsetid);
		// projectid is compared with <> as a number, which leaves out the row being checked.
		re.addparam("projectid", "<>", projectid, RemoteSelectHelper.NUMBER);
		DBTableModel dm = null;
		try {
			dm = re.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		if(dm == null || dm.getRowCount() == 0)
			return 0;
		else
			return -1;
	}
	
	/**
	 * Same lookup as checkCode, matching on projectname instead of projectcode.
	 */
	private int checkName(String projectname, String accountsetid, String projectid)
	{
		RemoteSelectHelper re = new RemoteSelectHelper("pub_project");
		re.addparam("projectname", projectname);
		re.addparam("accountsetid", accountsetid);
		re.addparam("projectid", "<>", projectid, RemoteSelectHelper.NUMBER);
		DBTableModel dm = null;
		try {
			dm = re.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		if(dm == null || dm.getRowCount() == 0)
			return 0;
		else
			return -1;
	}
	
}
