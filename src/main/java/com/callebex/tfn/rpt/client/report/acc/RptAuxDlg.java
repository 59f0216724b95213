/*
 * Provides a modal wizard that assembles a report account-fetch formula from an account range,
 * optional dimension code ranges and a statistics dimension, and stores it in the "accountparam"
 * column of row 0 of the pane's model. The constructor only keeps the source model;
 * createContentPanel builds the AuxPane, copies that model in through bindData and locks code
 * fields whose flag is off. Form edits reach the model through form2dbmodel and return through
 * dbmodel2form, so every handler syncs in both directions around its changes. Flag checkboxes fire
 * onValueChanged, the buttons run onInput or onClear, and onOk rebuilds the formula before closing
 * so getResult can read it.
 */
package com.callebex.tfn.rpt.client.report.acc;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tpexp.tpclient.component.DesignablePaneHelper;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

	/**
	 * 描述：用于报表提数科目向导  <br>
	 */
	public class RptAuxDlg extends StandardOKCancelDialog {
		private static final long serialVersionUID = 1L;
		/**
		 * Created only in createContentPanel; every handler below dereferences it, so they depend
		 * on the content panel having been built.
		 */
		AuxPane auxpane = null;
		/**
		 * Source model whose rows are copied into the pane by bindData; may be null or empty, in
		 * which case the pane keeps its own defaults.
		 */
		DBTableModel auxdb=null;
		public RptAuxDlg(DBTableModel auxdb) {
			super(null,"取数科目向导",true);
			this.auxdb = auxdb;
		}
		public JComponent createBannerPanel() {
			return null;
		}

		/**
		 * Order matters: the listener is attached and data bound before the flag values in row 0
		 * are read, so the read-only state reflects the bound record rather than the pane
		 * defaults.
		 */
		public JComponent createContentPanel() {
			auxpane = new AuxPane();
			auxpane.addDesignableformChangeListener(new DesignableformChangeHandler());
			bindData();
			// The two arrays are parallel, so flag i controls the "s"/"e" start and end columns of
			// code i; e.g. deptflag other than "1" locks sdeptcode and edeptcode.
			String[] flagcols = new String[]{"deptflag","companyflag","employeeflag","goodsflag","projectflag"};
			String[] codecols = new String[]{"deptcode","companycode","employeecode","goodscode","projectcode"};
			for(int i=0;i<codecols.length;i++){
				if(!auxpane.getDbmodel().getItemValue(0, flagcols[i]).equals("1")){
					auxpane.getDbmodel().getDBColumnDisplayInfo("s"+codecols[i]).setReadonly(true);
					auxpane.getDbmodel().getDBColumnDisplayInfo("e"+codecols[i]).setReadonly(true);
				}
			}
			//辅助项设置	
			for(int i=1;i<=6;i++){
				// Same rule for the six extension items: ext3flag other than "1" locks sextcode3
				// and eextcode3.
				if (!auxpane.getDbmodel().getItemValue(0, "ext" + i+ "flag").equals("1")){
					auxpane.getDbmodel().getDBColumnDisplayInfo("sextcode" + i).setReadonly(true);
					auxpane.getDbmodel().getDBColumnDisplayInfo("eextcode" + i).setReadonly(true);
				}
			}
			return auxpane;
		}


		/**
		 * Rebuilds the formula from the current form first, so the value returned by getResult
		 * matches what is on screen even if "填入公式" was never pressed.
		 */
		public void onOk(){
			onInput();
			auxpane.form2dbmodel();
			System.out.println(getAuxPaneDbmodel().getItemValue(0,"accountparam"));
			super.onOk();
		}

		/**
		 * Meaningful after onOk; before that it holds whatever the bound model or the last
		 * fill/clear left in accountparam.
		 */
		public String getResult(){
			return getAuxPaneDbmodel().getItemValue(0,"accountparam");
		}

		/**
		 * Builds four buttons: fill formula, clear formula, OK and cancel; OK is both the dialog's
		 * default action and the root pane default button, so pressing Enter runs onOk.
		 */
		public ButtonPanel createButtonPanel() {
			ButtonPanel buttonPanel = new ButtonPanel(0);
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
			AbstractAction okAction = new AbstractAction(getOkName()) {
				public void actionPerformed(ActionEvent e) {
					onOk();
				}
			};
			AbstractAction cancelAction = new AbstractAction("取消") {
				public void actionPerformed(ActionEvent e) {
					onCancel();
				}
			};
			AbstractAction inputAction = new AbstractAction("填入公式") {
				public void actionPerformed(ActionEvent e) {
					onInput();
				}
			};
			AbstractAction clearAction = new AbstractAction("清空公式") {
				public void actionPerformed(ActionEvent e) {
					onClear();
				}
			};
			JButton okButton = new JButton(okAction);
			buttonPanel.addButton(new JButton(inputAction));
			buttonPanel.addButton(new JButton(clearAction));
			buttonPanel.addButton(okButton, "AFFIRMATIVE");
			buttonPanel.addButton(new JButton(cancelAction), "CANCEL");
			setDefaultCancelAction(cancelAction);
			setDefaultAction(okAction);
			getRootPane().setDefaultButton(okButton);
			return buttonPanel;
		}
		
		/**
		 * Empties only the formula column; the account and dimension inputs stay as entered.
		 */
		protected void onClear(){
			getAuxPaneDbmodel().setItemValue(0,"accountparam","");
			auxpane.dbmodel2form();
		}

		/**
		 * Formula layout: start account, optional ":end", then "|title|start[:end]" for each
		 * enabled dimension, then "|统计维度|title". Example: accounts 1001, accounte 1002, deptflag 1
		 * with codes 01 and 03, stadime 1 gives "1001:1002|部门|01:03|统计维度|部门".
		 */
		protected void onInput() {
			auxpane.form2dbmodel();
			// The three arrays are parallel; index i pairs a flag column, the base name of its
			// "s"/"e" code columns, and the title written into the formula.
			String[] flagcols = new String[]{"deptflag","companyflag","employeeflag","goodsflag","projectflag","ext1flag","ext2flag","ext3flag","ext4flag","ext5flag","ext6flag"};
			String[] codecols = new String[]{"deptcode","companycode","employeecode","goodscode","projectcode","extcode1","extcode2","extcode3","extcode4","extcode5","extcode6"};
			String[] titlecols = new String[]{"部门","往来单位","人员","货品","项目","扩展1","扩展2","扩展3","扩展4","扩展5","扩展6"};
			//科目筛选
			String accounts = getAuxPaneDbmodel().getItemValue(0, "accounts");
			// Without a start account nothing is written, so accountparam keeps its previous
			// value.
			if(accounts.length()==0)return;
			StringBuffer sb = new StringBuffer();
			sb.append(accounts);			
			String accounte = getAuxPaneDbmodel().getItemValue(0, "accounte");
			// An end account equal to the start is dropped, so "1001" to "1001" yields just
			// "1001".
			if(accounte.length()>0 && !accounte.equals(accounts)){
				sb.append(":").append(accounte);
			}
			//核算维度
			for(int i=0;i<flagcols.length;i++){
				if(getAuxPaneDbmodel().getItemValue(0,flagcols[i]).equals("1")){
					String startcode = getAuxPaneDbmodel().getItemValue(0, "s"+codecols[i]);
					String endcode = getAuxPaneDbmodel().getItemValue(0, "e"+codecols[i]);
					// A dimension with an empty start code is skipped entirely even if its end
					// code is filled.
					if(startcode.length()>0){
						sb.append("|").append(titlecols[i]).append("|").append(startcode);							
						if(endcode.length()>0 && !endcode.equals(startcode))sb.append(":").append(endcode);
					}
				}
			}
			//统计维度
			String stadime = getAuxPaneDbmodel().getItemValue(0, "stadime");
			if(stadime!=null && stadime.length()>0){
				sb.append("|统计维度|").append(getcn(stadime));
			}
			getAuxPaneDbmodel().setItemValue(0,"accountparam",sb.toString());
			auxpane.dbmodel2form();
		}
		/**
		 * Maps the statistics-dimension codes "1" to "11" to the same titles, in the same order,
		 * as titlecols in onInput; any other value gives an empty title.
		 */
		private String getcn(String stadime){
			if(stadime.equals("1"))return "部门";
			if(stadime.equals("2"))return "往来单位";
			if(stadime.equals("3"))return "人员";
			if(stadime.equals("4"))return "货品";
			if(stadime.equals("5"))return "项目";
			if(stadime.equals("6"))return "扩展1";
			if(stadime.equals("7"))return "扩展2";
			if(stadime.equals("8"))return "扩展3";
			if(stadime.equals("9"))return "扩展4";
			if(stadime.equals("10"))return "扩展5";
			if(stadime.equals("11"))return "扩展6";
			return "";
		}

		/**
		 * 设置编码欄位的帮助监听器
		 *
		 */
		protected void installCodehov() {
			// For each code field, registers a help lookup that names a help page and a cache and
			// gives a column map copying the chosen record's id and code into the matching "s" or
			// "e" pane columns. Each lookup is filtered by the current operator's account set.
			DesignablePaneHelper panehelper = new DesignablePaneHelper(auxpane);
			String[] inputids = new String[]{"deptid", "companyid", "employeeid", "projectid", "goodsid"};
			String[] inputcolumns = new String[]{"deptcode", "companycode","employeecode", "projectcode", "goodscode"};
			
			String[] returnids = new String[]{"companyid", "companyid","employeeid", "projectid", "goodsid"};
			String[] returncolumns = new String[]{"companycode", "companycode","employeecode", "projectcode", "goodscode"};
			
			String[] pagenames = new String[]{
				"hov.系统部门选择帮助页面",
				"hov.系统单位选择帮助界面",
				"hov.系统职员选择帮助页面",
				"hov.系统项目选择帮助页面",
				"hov.系统货品选择帮助页面"
			};
			String[] compnames = new String[]{
					"系统管理.部门缓存",
					"系统管理.单位缓存",
					"系统管理.职员缓存",
					"系统管理.项目缓存",
					"系统管理.货品缓存"};

			// Prefixes for the start and end variant of every field, so each entity gets two help
			// listeners.
			String[] flagcols = new String[]{"s","e"};
			Vector wheres = new Vector();
			wheres.addElement(new NVPair("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid()));
			//首先是除去科目以外的帮助
			for(int i = 0;i<inputids.length;i++){
				for (int k=0; k <flagcols.length; k++) {
					Vector colmap = new Vector();
					colmap.addElement(new NVPair(returnids[i], flagcols[k]+inputids[i]));
					colmap.addElement(new NVPair(returncolumns[i], flagcols[k]+inputcolumns[i]));
					panehelper.addHelpListener(flagcols[k]+inputcolumns[i], pagenames[i], compnames[i], colmap,wheres);
				}
			}
			//科目帮助
			wheres = new Vector();
			wheres.addElement(new NVPair("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid()));
			Vector colmap = new Vector();
			colmap.addElement(new NVPair("accountcode","accounts"));
			panehelper.addHelpListener("accounts","总账.科目帮助页面","总账.科目缓存",colmap,wheres);
			colmap = new Vector();
			colmap.addElement(new NVPair("accountcode","accounte"));
			panehelper.addHelpListener("accounte","总账.科目帮助页面","总账.科目缓存",colmap,wheres);
			//追加扩展项目
			String[] triggercols = new String[]{"extcode1","extcode2","extcode3","extcode4","extcode5","extcode6"};
			String[] idcols = new String[]{"ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
			String pagename="hov.通用扩展项选择帮助页面";  				
			String compname="系统管理.通用扩展项缓存"; 
			String[] cols = new String[]{"type1","type2","type3","type4","type5","type6"};
			ExtManager mgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
			// Looks up the extension binding for the account tables; with no binding (negative
			// row) no extension help is installed.
			int fr = mgr.getBindrow("t_gl_account", "t_gl_account_v");
			if(fr<0 )return;
			String typeid = "";
			for(int i=0;i<cols.length;i++){
				typeid = mgr.getExtValue(fr, cols[i]);
				// An extension slot with no type configured is skipped, leaving its flag as it
				// was.
				if(typeid==null || typeid.length()==0)continue;
				// A configured slot has its flag unlocked and its lookups filtered by both account
				// set and that slot's type id.
				auxpane.getDbmodel().getDBColumnDisplayInfo("ext"+(i+1) + "flag").setReadonly(false);
				Vector where = new Vector();
				where.addElement(new NVPair("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid()));
				where.addElement(new NVPair("typeid",typeid));
				for(int k=0;k<flagcols.length;k++){
					Vector columnmap = new Vector();
					NVPair nvp = new NVPair("extid",flagcols[k]+idcols[i]);
					columnmap.add(nvp);
					nvp = new NVPair("extcode",flagcols[k]+triggercols[i]);
					columnmap.add(nvp);
					panehelper.addHelpListener(flagcols[k]+triggercols[i], pagename,compname,columnmap,where);
				}
			}
		}
		
		/**
		 * Form panel bound to the "rptauxpane" layout and backed by a RptAuxDbmodel, which
		 * supplies the row-0 columns read throughout the dialog.
		 */
		class AuxPane extends DesignablePanel {
			private static final long serialVersionUID = 1L;
			public AuxPane() {
				super("rptauxpane", new PaneFormsaveHandler("rptauxpane"));
				initFromDbmodelNew();
			}

			protected DBTableModel createDbmodel() {
				return new RptAuxDbmodel();
			}
			//扩展项按类型过滤
			public String getHovOtherWheres(String colname){
				ExtManager mgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
				int fr = mgr.getBindrow("t_gl_account", "t_gl_account_v");
				if(fr<0 )return "";
				String typeid = "";
				if (colname.equals("extname1")) {
					typeid = mgr.getExtValue(fr, "type1");
					return "typeid="+typeid;
				} else if (colname.equals("extname2")) {
					typeid = mgr.getExtValue(fr, "type2");
					return "typeid="+typeid;
				} else  if (colname.equals("extname3")) {
					typeid = mgr.getExtValue(fr, "type3");
					return "typeid="+typeid;
				} else if (colname.equals("extname4")) {
					typeid = mgr.getExtValue(fr, "type4");
					return "typeid="+typeid;
				} else if (colname.equals("extname5")) {
					typeid = mgr.getExtValue(fr, "type5");
					return "typeid="+typeid;
				} else if (colname.equals("extname6")) {
					typeid = mgr.getExtValue(fr, "type6");
					return "typeid="+typeid;
				} else {
					return "";
				}
			}
		}
		/**
		 * Clears the pane model before binding so no earlier rows mix with the copied ones, then
		 * refreshes the form.
		 */
		private void bindData() {
			if (this.auxdb == null || this.auxdb.getRowCount() == 0)
				return;
			auxpane.getDbmodel().clearAll();
			auxpane.getDbmodel().bindMemds(auxdb);
			auxpane.dbmodel2form();
		}
		//返回结果
		public DBTableModel getAuxPaneDbmodel() {
			return auxpane.getDbmodel();
		}
		
		class DesignableformChangeHandler implements DesignableformChanged{
			public void valueChanged(String colname, String value) {
				onValueChanged(colname, value);
			}
		}
		/**
		 * Routes a flag change to the code and id columns it governs; an extension flag such as
		 * ext3flag takes the digit at position 3, giving extcode3 and ext3id.
		 */
		private void onValueChanged(String colname,String value){
			if(colname.equals("deptflag")){
			   setPaneDbcolumnInfo(value,"deptcode","deptid");
		    }else if(colname.equals("companyflag")){
			   setPaneDbcolumnInfo(value,"companycode","companyid");
		    }else if(colname.equals("employeeflag")){
			   setPaneDbcolumnInfo(value,"employeecode","employeeid");
		    }else if(colname.equals("goodsflag")){
			   setPaneDbcolumnInfo(value,"goodscode","goodsid");
		    }else if(colname.equals("projectflag")){
			   setPaneDbcolumnInfo(value,"projectcode","projectid");
		    }else if(colname.startsWith("ext")){
				String idnum = colname.substring(3,4);
				setPaneDbcolumnInfo(value,"extcode"+idnum,"ext"+idnum+"id");
			}
		}
		/**
		 * Saves the form into the model first so edits in other fields survive the dbmodel2form
		 * refresh at the end. Clearing a flag blanks both code and id columns, so a disabled
		 * dimension leaves no hidden range in the formula.
		 */
		private void setPaneDbcolumnInfo(String value,String code,String id){
			auxpane.form2dbmodel();
			if(value!=null && value.equals("1")){
				auxpane.getDbmodel().getDBColumnDisplayInfo("s"+code).setReadonly(false);
		    	auxpane.getDbmodel().getDBColumnDisplayInfo("e"+code).setReadonly(false);
			}else { //去掉，把数据库记录设置为空
				auxpane.getDbmodel().setItemValue(0,"s"+code,"");
		    	auxpane.getDbmodel().setItemValue(0, "e"+code,"");
		    	auxpane.getDbmodel().setItemValue(0,"s"+id,"");
		    	auxpane.getDbmodel().setItemValue(0, "e"+id,"");
		    	auxpane.getDbmodel().getDBColumnDisplayInfo("s"+code).setReadonly(true);
		    	auxpane.getDbmodel().getDBColumnDisplayInfo("e"+code).setReadonly(true);
			}
			auxpane.dbmodel2form();
		}
		/**
		 * Standalone launcher: sets debug connection parameters and an operator context in account
		 * set 1, then opens the dialog over a fresh RptAuxDbmodel.
		 */
		public static void main(String[] args) {
			DefaultNPParam.debug = 1;
			DefaultNPParam.develop= 1;
			DefaultNPParam.debugdbsid = "nfn";
			DefaultNPParam.debugdbip = "localhost";
			DefaultNPParam.debugdbusrname = "tp";
			DefaultNPParam.debugdbpasswd = "<db-password>";
			DefaultNPParam.systemrunning = false;
			// A failure to set the Windows look and feel is ignored and the default look is kept.
			try {
				javax.swing.UIManager
						.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
			} catch (Exception ex) {
			}
			TUserinfo.getCurrentoperator().setAccmonth("1");
			TUserinfo.getCurrentoperator().setAccyear("2012");
			TUserinfo.getCurrentoperator().setOperatorcode("01");
			TUserinfo.getCurrentoperator().setOperatordate("2012-01-01");
			TUserinfo.getCurrentoperator().setAccountsetid("1");
			RptAuxDlg dlg = new RptAuxDlg(new RptAuxDbmodel());
			dlg.pack();
			dlg.setVisible(true);
		}
	}
