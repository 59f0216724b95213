/*
 * A modal OK/Cancel dialog, owned by the main frame, where the user picks automatic-verification
 * options held as three checkbox columns in a one-row model. createContentPanel builds the form
 * panel, adds a disabled text block listing the default rules, presets two options to 1 and copies
 * the model into the form. onOk copies the form back into the model before closing, and callers
 * read the choices through getRuleDbmodel.
 */
package com.callebex.tfn.gl.client.verificate;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class VerificateAutoDlg extends StandardOKCancelDialog {

	private static final long serialVersionUID = 1L;

	public VerificateAutoDlg(){
		super(TPMainframe.tpframe,"自动核销",true);
	}
	
	public JComponent createBannerPanel() {
		return null;
	}


	public JComponent createContentPanel() {
		pane = new AutoRulePane();
		
		// 说明标签
		JTextArea jta=new JTextArea();
		StringBuffer sb = new StringBuffer();
		sb.append("缺省规则：\n");
		sb.append("1.先进行内部冲销，再处理往来核销.\n");
		sb.append("2.科目、币别、核算项目必须完全一致.\n");
		sb.append("3.业务编号为空认为是同一种编号.\n");
		jta.setText(sb.toString());
		jta.setOpaque(false);
		jta.setName("说明");
		jta.setEnabled(false);
		pane.add(jta);
		// Writes into row 0, so the panel's model must already hold a row at this point. isbusino
		// and ismoney start checked while issort is left unset.
		pane.getDbmodel().setItemValue(0, "isbusino", "1");
		pane.getDbmodel().setItemValue(0, "ismoney", "1");
		// Pushes the preset values into the checkboxes; without this call they would not show the
		// defaults.
		pane.dbmodel2form();
		return pane;
	}

	/**
	 * Null until createContentPanel runs. onOk and getRuleDbmodel both dereference it, so they
	 * rely on the content panel having been built.
	 */
	AutoRulePane pane = null;
	
	class AutoRulePane extends DesignablePanel{
		
		private static final long serialVersionUID = 1L;
		public AutoRulePane(){
			super("verificateautorule",new PaneFormsaveHandler("verificateautorule"));
			initFromDbmodelNew();
		}

		protected DBTableModel createDbmodel() {
			Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
			DBColumnDisplayInfo col = null;
			
			col=new DBColumnDisplayInfo("isbusino","number","业务编号必须相同");
			col.setEditcomptype("checkbox");
			infos.add(col);
			
			col=new DBColumnDisplayInfo("issort","number","内部冲销倒序处理");
			col.setEditcomptype("checkbox");
			infos.add(col);
			
			col=new DBColumnDisplayInfo("ismoney","number","内部冲销金额相等优先");
			col.setEditcomptype("checkbox");
			infos.add(col);
			return new DBTableModel(infos);
		}
	}
	
	public void onOk(){
		pane.form2dbmodel();
		// form2dbmodel runs first so that the model holds the user's latest checkbox states when
		// the dialog closes.
		super.onOk();
	}
	
	public DBTableModel getRuleDbmodel(){
		return pane.getDbmodel();
	}

}
