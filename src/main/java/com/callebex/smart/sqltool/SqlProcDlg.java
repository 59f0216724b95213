/*
 * Modal dialog with a form for calling a stored procedure, taking a procedure name, parameter
 * types and parameter values. Two hint labels say that several types or values are separated by
 * commas and that the types are number, varchar or date. The caller reads the form's model through
 * the pane field after OK has copied the form into it.
 */
package com.callebex.smart.sqltool;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.mainframe.TPMainframe;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class SqlProcDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1L;

	public SqlProcDlg() {
		super(TPMainframe.tpframe,"执行存储过程",true);
	}
	
	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public JComponent createContentPanel() {
		pane=new SqlProcPane();
		JLabel label=new JLabel("多个参数/类型以逗号','进行分隔");
		label.setName("label1");
		pane.add(label);
		label=new JLabel("类型：数字-number，字符-varchar,日期-date");
		label.setName("label2");
		pane.add(label);
		return pane;
	}
	SqlProcPane pane=null;
	
	class SqlProcPane extends DesignablePanel{
		private static final long serialVersionUID = 1L;

		public SqlProcPane() {
			super("sqltoolprocpane");
			initFromDbmodelNew();
		}
		
		@Override
		protected DBTableModel createDbmodel() {
			// All three fields are plain strings, and several parameters go into one field each;
			// for example paramtype "number,varchar" goes with paramvalue "1,abc".
			Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col=new DBColumnDisplayInfo("procname","varchar","存储过程名称");
			infos.add(col);
			col=new DBColumnDisplayInfo("paramtype","varchar","参数类型");
			infos.add(col);
			col=new DBColumnDisplayInfo("paramvalue","varchar","传递参数");
			infos.add(col);
			return new DBTableModel(infos);
		}
		
	}

	@Override
	public void onOk() {
		// Editing is stopped and the form is copied into its model before the dialog closes, so a
		// caller that reads pane's model afterwards gets the entered values.
		pane.stopEdit();
		pane.form2dbmodel();
		super.onOk();
	}

}
