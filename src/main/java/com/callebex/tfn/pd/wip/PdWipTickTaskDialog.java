/*
 * Shows the task-picking page in a dialog. After init, the page's controller retrieves with an
 * empty filter. On OK, at least one row must have checkflag "1". getSrcdm returns the whole table
 * model, ticked or not.
 */
package com.callebex.tfn.pd.wip;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;

import java.awt.Dimension;
import java.awt.HeadlessException;

import org.apache.log4j.Category;

/**
 * 请选择任务单Dailog
 */
public class PdWipTickTaskDialog extends VisiablepageDlg {
	private static final long serialVersionUID = 1L;

	public PdWipTickTaskDialog(Pagedefine page, boolean istoolbar)
			throws HeadlessException {
		super(page, istoolbar);
		comp=page.getComp("生产管理"+"."+"在制品录入勾兑任务单"+"_table");
	}


	Category logger = Category.getInstance(this.getClass());
	ISppaneComponent comp=null;
	@Override
	protected void onCancel() {
		super.onCancel();
	}

	protected void onOK() {
		// stopEdit commits a cell still being edited, so a just-ticked checkbox is counted.
		comp.stopEdit();
		int count=comp.getRowcount();
		// super.onOK is not reached here, so an empty list cannot be confirmed.
		if(count==0){
			return;
		}
		boolean hasselect=false;
		for(int i=0;i<count;i++){
			String checkflag = comp.getDbmodel().getItemValue(i, "checkflag");
			if (checkflag.equals("1")) {
				hasselect = true;
			}
		}
		if (!hasselect) {
			CMessageDialog.errorMessage("提示", "请选择任务单。");
			return;
		}

		super.onOK();
	}

	public Dimension getPreferredSize() {
		return new Dimension(900,680);
	}


	@Override
	protected void onAfterInit() {
		super.onAfterInit();
		// The cast requires this page's controller to be PdWipTickTaskController.
		PdWipTickTaskController control=(PdWipTickTaskController)this.page.getCompmanager().getSmartcontroller();
		control.autoRetrieve("");
	}

	public DBTableModel getSrcdm() {
		return comp.getDbmodel();
	}


}
