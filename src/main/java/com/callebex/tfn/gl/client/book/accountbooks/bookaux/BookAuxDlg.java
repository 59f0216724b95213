/*
 * Modal OK/Cancel dialog for choosing auxiliary accounting items and their code ranges, editing
 * row 0 of a BookAuxDbmodel form. createContentPanel builds the pane, unlocks extension flags that
 * have a defined type, copies the caller's rows (AuxDbmodel columns) into the form, and then locks
 * unchecked items. While the dialog is open, flag changes lock or unlock each item's fields, and a
 * new start id is copied to the end fields. OK rewrites the caller's model with one row per
 * checked item, sorted by order. The parallel arrays below are shared by all these steps, and
 * index i in each refers to the same item.
 */
package com.callebex.tfn.gl.client.book.accountbooks.bookaux;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.extension.ExtManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * 核算对话框
 *
 */
public class BookAuxDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1L;

	AuxPane auxpane = null;

	/**
	 * Caller-supplied model in the AuxDbmodel column layout; it is read on open and cleared and
	 * refilled on OK. It may be null, and OK then only closes the dialog.
	 */
	DBTableModel auxdb = null;

	public BookAuxDlg(DBTableModel auxdb) {
		super(TPMainframe.tpframe, "辅助核算", true);
		this.auxdb = auxdb;

	}

	public JComponent createBannerPanel() {
		return null;
	}

	/**
	 * Eleven items in one fixed order: five fixed items, then ext1 to ext6. The index also gives
	 * the default order value i+1, so every array must keep this order and length.
	 */
	String[] flagcols = { "deptflag", "companyflag", "employeeflag",
			"goodsflag", "projectflag", "ext1flag", "ext2flag", "ext3flag",
			"ext4flag", "ext5flag", "ext6flag" };

	String[] codecols = { "deptcode", "companycode", "employeecode",
			"goodscode", "projectcode", "extcode1", "extcode2", "extcode3",
			"extcode4", "extcode5", "extcode6" };

	String[] ordercols = { "deptorder", "companyorder", "employeeorder",
			"goodsorder", "projectorder", "ext1order", "ext2order",
			"ext3order", "ext4order", "ext5order", "ext6order" };

	String[] idcols = { "deptid", "companyid", "employeeid", "goodsid",
			"projectid", "ext1id", "ext2id", "ext3id", "ext4id", "ext5id",
			"ext6id" };

	/**
	 * Used only to fill the result's namecolumn; the form model has no columns with these names.
	 */
	String[] namecols = { "deptname", "companyname", "employeename",
			"goodsname", "projectname", "extname1", "extname2", "extname3",
			"extname4", "extname5", "extname6" };

	public JComponent createContentPanel() {
		auxpane = new AuxPane();
		auxpane.addDesignableformChangeListener(new DesignableformChangeHandler());

		
		// Must run after the pane is created, because it edits the pane model's column settings.
		installCodehov();
		 
		bindData();
		// 设置不可写状态
		for (int i = 0; i < codecols.length; i++) {
			// An item is checked only when its flag is exactly "1". Any other value locks the
			// item's code range and order fields and resets its order to its position, e.g. goods
			// (i = 3) gets 4.
			if (auxpane.getDbmodel().getItemValue(0, flagcols[i]).equals("1")) {

			} else {
				// 编码范围设置成只读
				auxpane.getDbmodel().getDBColumnDisplayInfo(
						"s" + codecols[i]).setReadonly(true);
				auxpane.getDbmodel().getDBColumnDisplayInfo(
						"e" + codecols[i]).setReadonly(true);

				// 排列顺序设置成只读
				auxpane.getDbmodel().getDBColumnDisplayInfo(ordercols[i])
						.setReadonly(true);

				// 非选中项，默认为 此列号 
				auxpane.getDbmodel().setItemValue(0, ordercols[i],
						(i + 1) + "");
			}
		}
 
		// Pushes the lock states and default orders into the displayed form.
		auxpane.dbmodel2form();
		return auxpane;
	}
	
    /**
     * 已定义类型的扩展项设置成可用
     */
	protected void installCodehov() {
		// Each extension type is read from type1 to type6 in the binding row. Only extensions with
		// a non-empty type get their flag checkbox unlocked; the rest stay read-only as built.
		String [] cols = {"type1","type2","type3","type4","type5","type6"};  
		ExtManager mgr = ExtManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid());

		int fr = mgr.getBindrow("t_gl_account", "t_gl_account_v");
		// With no binding row, every extension flag stays read-only.
		if (fr < 0){
			return;
		}
		String typeid = "";  
		
		for (int i = 0; i < cols.length; i++) {
			
			typeid = mgr.getExtValue(fr, cols[i]); 
			
			if (typeid == null || typeid.length() == 0)
				continue;
			//设置成可用 
			auxpane.getDbmodel().getDBColumnDisplayInfo(
			"ext"+(i+1)+"flag").setReadonly(false); 
		}		
	}

	class AuxPane extends DesignablePanel {
		private static final long serialVersionUID = 1L;

		public AuxPane() {
			super("auxpane", new PaneFormsaveHandler("auxpane"));
			initFromDbmodelNew();
		}

		protected DBTableModel createDbmodel() {
			return new BookAuxDbmodel();
		}

		@Override
		public String getHovOtherWheres(String colname) {
			ExtManager mgr = ExtManager.getInstance(
					TUserinfo.getCurrentoperator().getAccountsetid());

			int fr = mgr.getBindrow("t_gl_account", "t_gl_account_v");
			if (fr < 0){
				return "";
			}
			String typeid = "";
			
			if (colname.equals("sextcode1") || colname.equals("eextcode1")) {
				typeid = mgr.getExtValue(fr, "type1"); 

				return "typeid="+ typeid;
			} else if (colname.equals("sextcode2") || colname.equals("eextcode2")) {
				typeid = mgr.getExtValue(fr, "type2");  
				return "typeid="+ typeid;
			} else if (colname.equals("sextcode3") || colname.equals("eextcode3")) {
				typeid = mgr.getExtValue(fr, "type3"); 
			 
				return "typeid="+ typeid;
			} else if (colname.equals("sextcode4") || colname.equals("eextcode4")) {
				typeid = mgr.getExtValue(fr, "type4");

				return "typeid="+ typeid;
			} else if (colname.equals("sextcode5") || colname.equals("eextcode5")) {
				typeid = mgr.getExtValue(fr, "type5"); 

				return "typeid="+ typeid;
			} else if (colname.equals("sextcode6") || colname.equals("eextcode6")) {
				typeid = mgr.getExtValue(fr, "type6");		

				return "typeid="+ typeid;
			}

			return "";
		}

	}

	private void bindData() {
		// With no prior selection, the form keeps its default values.
		if(auxdb==null || auxdb.getRowCount()==0)
			return;

		String auxflag = "";
		for (int r = 0; r < auxdb.getRowCount(); r++) {
			auxflag = auxdb.getItemValue(r, "auxflag");
			for (int i = 0; i < flagcols.length; i++) {
				// auxflag holds the flag column name written by onOk, so a match restores that
				// item's check, code range and order. Rows whose name matches no flag column are
				// skipped.
				if (auxflag.equals(flagcols[i])) {
					// 核算项划上钩
					auxpane.getDbmodel().setItemValue(0, flagcols[i], "1");

					//设置编码范围、顺序
					auxpane.getDbmodel().setItemValue(0,
							"s" + codecols[i], auxdb.getItemValue(r,"scode"));
					auxpane.getDbmodel().setItemValue(0,
							"e" + codecols[i], auxdb.getItemValue(r,"ecode"));
					
					auxpane.getDbmodel().setItemValue(0,	ordercols[i], auxdb.getItemValue(r,"order"));		 
				}
			}
		}
		auxpane.dbmodel2form();
	}

	class DesignableformChangeHandler implements DesignableformChanged{

		public void valueChanged(String colname, String value) {
			onValueChanged(colname,value);
		}	
	}
	
	/**
	 * Flag columns toggle their item's fields. For extension flags the number is cut from the
	 * name, e.g. ext4flag gives 4 and the columns extcode4, ext4id and ext4order; this takes one
	 * digit, which covers ext1 to ext6. Any other column goes to onSetendinfo.
	 */
	private void onValueChanged(String colname, String value) {
		if (colname.equals("deptflag")) {
			setPaneDbcolumnInfo(value, "deptcode", "deptid", "deptorder");
		}else if (colname.equals("companyflag")) {
			setPaneDbcolumnInfo(value, "companycode", "companyid",
					"companyorder");
		}else if (colname.equals("employeeflag")) {
			setPaneDbcolumnInfo(value, "employeecode", "employeeid",
					"employeeorder");
		}else if (colname.equals("goodsflag")) {
			setPaneDbcolumnInfo(value, "goodscode", "goodsid",
					"goodsorder");
		}else if (colname.equals("projectflag")) {
			setPaneDbcolumnInfo(value, "projectcode", "projectid",
					"projectorder");
		}else if (colname.startsWith("ext") && colname.endsWith("flag")) {
			String idnum=colname.substring(3, 4);
			setPaneDbcolumnInfo(value, "extcode" + idnum,
					"ext" + idnum + "id", "ext" + idnum + "order");
		} else {
			onSetendinfo(colname, value);
		}

	}

	private void onSetendinfo(String colname, String value) {
		for (int i = 0; i < idcols.length; i++) {
			// When a start id changes, the end id and end code are set to the start ones, so a
			// single pick gives a one-value range. Changes to other columns are ignored.
			if (colname.equals("s"+idcols[i])) {
				String code = auxpane.getDbmodel().getItemValue(0,
						"s"+codecols[i]);
				auxpane.getDbmodel().setItemValue(0,
						"e"+idcols[i], value);
				auxpane.getDbmodel().setItemValue(0,
						"e"+codecols[i], code);
				auxpane.dbmodel2form();
				break;
			}
		}

	}

	private void setPaneDbcolumnInfo(String value, String code, String id,
			String order) {
		// Copies the form into the model first, so the closing dbmodel2form does not discard the
		// user's other edits.
		auxpane.form2dbmodel();

		// Checking unlocks the range and order fields. Unchecking clears the range and ids and
		// locks those fields; the order value is kept but locked.
		if (value != null && value.equals("1")) {
			auxpane.getDbmodel().getDBColumnDisplayInfo("s" + code).setReadonly(
					false);
			auxpane.getDbmodel().getDBColumnDisplayInfo("e" + code).setReadonly(
					false);
			auxpane.getDbmodel().getDBColumnDisplayInfo(order).setReadonly(
					false);
		} else {
			auxpane.getDbmodel().setItemValue(0, "s" + code, "");
			auxpane.getDbmodel().setItemValue(0, "e" + code, "");
			auxpane.getDbmodel().setItemValue(0, "s" + id, "");
			auxpane.getDbmodel().setItemValue(0, "e" + id, "");
			auxpane.getDbmodel().getDBColumnDisplayInfo("s" + code).setReadonly(
					true);
			auxpane.getDbmodel().getDBColumnDisplayInfo("e" + code).setReadonly(
					true);
			auxpane.getDbmodel().getDBColumnDisplayInfo(order).setReadonly(
					true);
		}
	
		auxpane.dbmodel2form();
	}

	/**
	 * 创建按钮面板
	 */
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();
		AbstractAction action_ok = getOKAbstractAction();
		JideButton btn_ok = new JideButton(action_ok);

		AbstractAction action_reset = getResetAbstractAction();
		JideButton btn_reset = new JideButton(action_reset);

		AbstractAction actionc_cancel = getCancelbstractAction("取消");
		JideButton btn_cancel = new JideButton(actionc_cancel);

		bp.addButton(btn_ok);
		bp.addButton(btn_reset);
		bp.addButton(btn_cancel);
		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bp;
	}

	protected AbstractAction getResetAbstractAction() {
		AbstractAction actionreset = new AbstractAction("重置") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onReset();
			}
		};
		return actionreset;
	}

	protected AbstractAction getOKAbstractAction() {
		AbstractAction actionok = new AbstractAction("确定") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		};
		return actionok;
	}

	protected AbstractAction getCancelbstractAction(String tipname) {
		AbstractAction cancel = new AbstractAction(tipname) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		};
		return cancel;
	}

	protected void onReset() {
		// Clears every flag and restores the default orders 1 to 11.
		for (int i = 0; i < flagcols.length; i++) {
			auxpane.getDbmodel().setItemValue(0, flagcols[i], "");
			auxpane.getDbmodel().setItemValue(0, ordercols[i],
					(i + 1) + "");
		}

		// The form must show the cleared flags before the loop, because setPaneDbcolumnInfo first
		// copies the form back into the model.
		auxpane.dbmodel2form();

		for (int i = 0; i < flagcols.length; i++) {
			// An empty value takes the unchecked branch, which clears each item's range and ids
			// and locks its fields.
			onValueChanged(flagcols[i], "");
		}

	}

	public void onOk() {
		// Without a caller model there is nothing to write back.
		if(auxdb==null){
			super.onOk();
			return ;
		}
	
		// Copies the user's latest edits into the model before they are read.
		auxpane.form2dbmodel();
		//保存所选择的辅助核算项
		auxdb.clearAll();
		String flag = "";
		int nr = -1;
		
		for (int i = 0; i < flagcols.length; i++) {
			flag = auxpane.getDbmodel().getItemValue(0, flagcols[i]);
			if (flag.equals("1")) {
				// The new row's index is the row count before appendRow.
				nr = auxdb.getRowCount();
				auxdb.appendRow();
				//辅助核算项
				auxdb.setItemValue(nr, "auxflag", flagcols[i]);
				//更新开始编码
				auxdb.setItemValue(nr, "scode", auxpane.getDbmodel().getItemValue(0,"s"+codecols[i]));
				//更新结束编码
				auxdb.setItemValue(nr, "ecode", auxpane.getDbmodel().getItemValue(0,"e"+codecols[i]));		
				//更新列号
				auxdb.setItemValue(nr, "order", auxpane.getDbmodel().getItemValue(0,ordercols[i]));
				//更新中文名称
				auxdb.setItemValue(nr, "auxname", auxpane.getDbmodel().getDBColumnDisplayInfo(flagcols[i]).getTitle());
				//更新代号
				auxdb.setItemValue(nr, "idcolumn", idcols[i]);
				//更新代号
				auxdb.setItemValue(nr, "namecolumn", namecols[i]);
				//更新代号
				auxdb.setItemValue(nr, "codecolumn", codecols[i]);
			}
		}
 
		try{			
				// Sorting by order makes the row order follow the chosen positions. If sorting
				// fails, the error is logged and the rows stay in array order.
				auxdb.sort("order:asc");			
			}catch(Exception e){
				logger.error(e);
			}
		 
			super.onOk();
	}
	
	/**
	 * Copies form edits into the model before returning it, so callers see the current values.
	 */
	public DBTableModel getPaneDbmodel(){
		auxpane.form2dbmodel();
		return auxpane.getDbmodel();
	}

}
