/*
 * Modal dialog, owned by the main frame, where the user picks how a report template is brought in:
 * by the account set's industry from a fixed list of accounting standards, or from a local .rpt
 * file picked in a file chooser. Two radio buttons decide which fields of a three-column form
 * model are editable and whether the folder button is enabled, and then refresh the form from the
 * model. On OK the form is copied back into the model, which callers read through getResultdm.
 * Apart from the form, onImport sends an import type to the server and reports the outcome.
 */
package com.callebex.tfn.rpt.client.report.nreport.ui;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Category;

public class ImpRptdlg extends StandardOKCancelDialog {
	
	/**
	 * Both buttons join one ButtonGroup, so only one import mode is chosen at a time; jr2 starts
	 * selected.
	 */
	JRadioButton jr1 = null;
	JRadioButton jr2 = null;
	public JRadioButton getJr1() {
		return jr1;
	}
	public JRadioButton getJr2() {
		return jr2;
	}
	/**
	 * The folder button is created here but set up and added by RptImpPanel.init; the mode
	 * listeners turn it on only for local import.
	 */
	JideButton choosebtn = new JideButton(""); 
	String importtype = "";
	RptImpPanel panel;
	private static final long serialVersionUID = 1L;
	Category logger = Category.getInstance(ImpRptdlg.class);
	public ImpRptdlg() throws HeadlessException {
		super(TPMainframe.tpframe, "选择报表引入", true);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}

	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	@Override
	public JComponent createContentPanel() {
		panel = new RptImpPanel("RptImpPanel");
		
		jr1 = new JRadioButton("按科目行业引入报表模板");
		jr1.setName("jr1");
		jr1.setOpaque(false);
		jr1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The type is unlocked first so the combo stays editable when the account set has
				// no trade; it is locked again below only when a trade is found.
				panel.getDbmodel().getDBColumnDisplayInfo("secectrpttyp").setReadonly(false);
				panel.getDbmodel().getDBColumnDisplayInfo("secectlocrpttex").setReadonly(false);
				choosebtn.setEnabled(false);
				
				// preset the report type from the current account set's trade
				RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_accountset");
				rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
				DBTableModel accsetdm = null;
				// A failed lookup is only printed; accsetdm stays null and the user picks the
				// type.
				try {
					accsetdm = rsh.select();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String acctrade = null;
				if(accsetdm != null && accsetdm.getRowCount() > 0 )
					acctrade = accsetdm.getItemValue(0, "acctrade");
				
				// When acctrade holds a value such as one of the combo's standards, the type is
				// set to it and made read-only; a null or empty trade leaves the combo editable.
				if (acctrade != null && acctrade.length() > 0) {
					panel.getDbmodel().getDBColumnDisplayInfo("secectrpttyp").setReadonly(true);
					panel.getDbmodel().setItemValue(0, "secectrpttyp", acctrade);
				}
				
				panel.getDbmodel().getDBColumnDisplayInfo("selectF").setReadonly(false);
				// Pushes the changed flags and value to the on-screen form; without this the
				// controls keep their old state.
				panel.dbmodel2form();
			}
		});
		jr2 = new JRadioButton("引入本地报表模板");
		jr2.setName("jr2");
		jr2.setOpaque(false);
		// setSelected does not fire the listener, so the starting read-only flags come from
		// createRptDBmodel, which already match this mode.
		jr2.setSelected(true);
		jr2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				panel.getDbmodel().getDBColumnDisplayInfo("secectrpttyp").setReadonly(true);
				panel.getDbmodel().getDBColumnDisplayInfo("selectF").setReadonly(true);
				panel.getDbmodel().getDBColumnDisplayInfo("secectlocrpttex").setReadonly(false);
				choosebtn.setEnabled(true);
				panel.dbmodel2form();
			}
		});
		ButtonGroup bg = new ButtonGroup();
		bg.add(jr1);bg.add(jr2);
		panel.add(jr1);
		panel.add(jr2);
		return panel;
	}
	@Override
	public void pack() {
		// Centering runs after super.pack so it uses the final packed size.
		super.pack();
		localCenter();
	}
	@Override
	public ButtonPanel createButtonPanel() {
		return super.createButtonPanel();
	}
	class RptImpPanel extends DesignablePanel
	{
		public RptImpPanel(String prefix) {
			super(prefix);
			// The form is built from the model before init, so the folder button is added after
			// the model-driven fields.
			this.initFromDbmodel();
			init();
		}
		protected DBTableModel createDbmodel() {
			return createRptDBmodel();
		}
		private void init()
		{
			choosebtn.setName("choosebtn");
			choosebtn.setIcon(SkinFactory.getDefault().getIcon("folder-opened.png"));
			choosebtn.setEnabled(true);
			choosebtn.setActionCommand("doChoosef");
			choosebtn.addActionListener(new JButtonActionHandler());
			add(choosebtn);
		}
	}
	/**
	 * Builds the form's three columns: the standard combo and the overwrite checkbox start
	 * read-only and the path starts editable. Each combo item uses the same string as value and
	 * label, so a trade read from the account set can be stored directly.
	 */
	static DBTableModel createRptDBmodel()
	{
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = null;
		
		col=new DBColumnDisplayInfo("secectrpttyp","varchar"," 选择报表类型");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("2007年新会计准则", "2007年新会计准则");
		col.addComboxBoxItem("2013年小企业会计准则", "2013年小企业会计准则");
		col.addComboxBoxItem("2001年企业会计制度", "2001年企业会计制度");
		col.addComboxBoxItem("小企业会计制度", "小企业会计制度");
		col.addComboxBoxItem("行政单位会计制度", "行政单位会计制度");
		col.addComboxBoxItem("事业单位会计制度", "事业单位会计制度");
		col.addComboxBoxItem("民间非盈利组织会计制度", "民间非盈利组织会计制度");
		col.addComboxBoxItem("高等学校会计制度", "高等学校会计制度");
		col.addComboxBoxItem("基层医疗卫生机构", "基层医疗卫生机构");
		col.addComboxBoxItem("2011年医院会计制度", "2011年医院会计制度");
		col.addComboxBoxItem("2011年新农保基金核算办法", "2011年新农保基金核算办法");
		col.addComboxBoxItem("工会会计制度", "工会会计制度");
		col.addComboxBoxItem("典当行业新会计准则", "典当行业新会计准则");
		col.addComboxBoxItem("农村集体经济组织会计制度", "农村集体经济组织会计制度");
		col.addComboxBoxItem("个体工商户会计制度", "个体工商户会计制度");
		col.setReadonly(true);
		infos.add(col);
		col=new DBColumnDisplayInfo("secectlocrpttex","varchar","路径");
		col.setReadonly(false);
		infos.add(col);
		col=new DBColumnDisplayInfo("selectF","checkbox","覆盖已有文件");
		col.setEditcomptype("checkbox");
		col.setReadonly(true);
		infos.add(col);
		DBTableModel dm = new DBTableModel(infos);
		return dm;
		
	}
	class JButtonActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("doChoosef"))
			{
				// The chooser starts in a folder relative to the working directory, written with a
				// Windows backslash separator.
				JFileChooser fDialog = new JFileChooser(new File(".\\报表模板"));
				fDialog.setFileFilter(new RptFileFilter());
				int result = fDialog.showOpenDialog(TPMainframe.tpframe);
				
				// Cancelling the chooser keeps the previous path.
				String imppath = "";
				// Only an approved choice writes the path into row 0 and refreshes the form.
				if(result==JFileChooser.APPROVE_OPTION) {
					imppath = fDialog.getSelectedFile().getPath();
					panel.getDbmodel().setItemValue(0, "secectlocrpttex", imppath);
					panel.dbmodel2form();
				}
			}
		}
	}
	class RptFileFilter extends FileFilter {
		public RptFileFilter(){
		}

		/**
		 * Directories pass so the user can browse into them; the extension test ignores case, so
		 * both a.rpt and B.RPT pass.
		 */
		public boolean accept(File f) {
			if (f.isDirectory())
				return true;

			if (f.getName().toLowerCase().endsWith(".rpt"))
				return true;

			return false;
		}

		public String getDescription() {
			return "报表文件(*.rpt)";
		}
	}
	/**
	 * Stays null until OK is pressed; onCancel only hides the dialog and leaves it unchanged.
	 */
	DBTableModel resultdm = null;
	@Override
	public void onOk() {
		// Edited form values are copied into the model before it is captured, so the result holds
		// what the user typed or picked.
		panel.form2dbmodel();
		resultdm = panel.getDbmodel();
		
		super.onOk();
	}
	public DBTableModel getResultdm(){
		return resultdm;
	}
	@Override
	public void onCancel() {
		setVisible(false);
	}
	
	/**
	 * Sends importtype as the only command of the request. A reply not starting with +OK is shown
	 * as an error and stops; otherwise the user is told defaults were restored and to log in
	 * again. On an exception, the reply text is shown if a reply arrived, else the exception
	 * message.
	 */
	public void onImport(String importtype,String met){
		ClientRequest req = new ClientRequest("GL:导入缺省报表");
		req.addCommand(new StringCommand(importtype));
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
			String respcmd = resp.getCommand();
			if(!respcmd.startsWith("+OK")) {
				ErrorManager.showError(respcmd);
				return;
			}
			CMessageDialog.infoMessage("提示", "导入操作结束！" +
					"系统恢复缺省报表和报表分析设置！请重新登录系统！");
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
			ErrorManager.showError(resp != null ? resp.getCommand() : e.getMessage());
		}
	}
}
