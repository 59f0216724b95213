/*
 * Provides the shared query screen for account-book views: a form of query conditions above a
 * read-only frozen-column result table. initComp loads the currency and account-set settings and
 * builds the pane, while subclasses supply the result model, the table, the server command name
 * and the steps that fill and recalculate the rows. A query copies the form into its one-row
 * condition model, sends it to the server with any auxiliary conditions, and stores two result
 * models before calling switchColumn, rebuildData and reCalcData in that order. Edits to the form
 * come back through condValueChanged, which keeps linked fields in step and refreshes the data as
 * each column requires.
 */
package com.callebex.tfn.gl.client.book.accountbooks.bookbase;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.designpanel.EditField;
import com.callebex.ide.freezetable.CFreezecolTable;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.button.SimpleButton;
import com.callebex.np.gui.control.CCheckBox;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.TextfieldBorder;
import com.callebex.np.gui.editcomp.TextfieldFocushandler;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.gui.uimanager.UIProperties;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.formhandler.CompFormsaveHandler;
import com.callebex.tfn.gl.client.book.accountbooks.bookaux.AuxDbmodel;
import com.callebex.tfn.gl.client.book.accountbooks.bookaux.BookAuxDlg;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.event.QueryEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicPanelUI;

import org.apache.log4j.Category;

public abstract class BookBaseComp extends TablecompBase {
	/**
	 * Result models filled from the server response: accdb from the second response command and
	 * orgdb from the third; both stay null until a query succeeds.
	 */
	Category logger = Category.getInstance(BookBaseComp.class);
	protected DBTableModel orgdb = null;
	protected DBTableModel accdb = null;
	/**
	 * Root panel returned by getEditcomp; it holds the condition form and the result table.
	 */
	ZbqueryPane querypane = null;
	protected DesignablePanel inputcondpane;
	protected BookLedgerTablebase accounttable;
	protected DBTableModel accountdbmodel;
	protected FormoneyManager fmmgr=null;
	/**
	 * Deepest account level offered in the level dropdowns, parsed as an integer when the
	 * condition model is built.
	 */
	protected String accountstage="";
	private  BookObject bo=null;

	public JComponent getEditcomp() {
		return querypane;
	}

	/**
	 * fmmgr and accountstage must be set before the ZbqueryPane is built, because building it
	 * creates the condition model, which reads both.
	 */
	protected void initComp() {
		fmmgr = FormoneyManager.getInstance(this.getAccountsetid());
		accountstage = this.getAccountStage();
		querypane = new ZbqueryPane();
		int scale=SysparamManager.getInstance(this.getAccountsetid()).getQtyscale();//数量小数位
		String dcparam= SysparamManager.getInstance(this.getAccountsetid()).getSysParam("GL.08");
		DBTableModel fmdm_cur =fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_CUR);
		DBTableModel fmdm_com =fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM);
		String curid= fmmgr.getCur_fmid();
		String comid = fmmgr.getCom_fmid();
		String allid= fmmgr.getAll_fmid();
		// Holds the currency ids and dropdowns, quantity scale and the GL.08 parameter;
		// getBookObject adds the current data models to it later.
		bo=new BookObject();
		bo.setAllid(allid);
		bo.setCurid(curid);
		bo.setComid(comid);
		bo.setQtyscale(scale);
		bo.setDcparam(dcparam);
		bo.setFmdm_com(fmdm_com);
		bo.setFmdm_cur(fmdm_cur);
		
	}

	/**
	 * The constructor's order matters: the condition form is created first, then the subclass
	 * creates its data model and table, so createTable can rely on what createDbmodel made.
	 */
	class ZbqueryPane extends JPanel {
		private static final long serialVersionUID = 1L;

		public ZbqueryPane() {
			this.setLayout(new LedagerCompLayout());

			inputcondpane = createInputcondpane();
			if (inputcondpane != null) {
				this.add(inputcondpane, BorderLayout.NORTH);
			}
			inputcondpane.addDesignableformChangeListener(new FormchangeHanlder());

			this.setOpaque(true);
			this.setBackground(SkinFactory.getDefault().getColor("designablepanel.background"));
			BookBaseComp.this.createDbmodel();
			BookBaseComp.this.createTable();
			// The table is display only; double-clicks go to onMouse2Click instead of opening cell
			// editors.
			BookBaseComp.this.accounttable.setReadonly(true);
			// Both the frozen and the scrolling halves get the listener, so a double-click works
			// anywhere in a row.
			BookBaseComp.this.accounttable.getLefttable().addMouseListener(new BookMouseHander());
			BookBaseComp.this.accounttable.getRighttable().addMouseListener(new BookMouseHander());
			this.add(BookBaseComp.this.accounttable, BorderLayout.CENTER);

		}
	}

	/**
	 * After normal BorderLayout placement, the table is given an 8-pixel margin on each side, with
	 * its y and height unchanged; for an 800-pixel parent it goes at x 8 with width 784.
	 */
	class LedagerCompLayout extends BorderLayout {
		private static final long serialVersionUID = 1L;

		public void layoutContainer(Container parent) {

			super.layoutContainer(parent);
			Dimension d = parent.getSize();
			BookBaseComp.this.accounttable.setBounds(8, BookBaseComp.this.accounttable.getBounds().y, d.width - 16, BookBaseComp.this.accounttable.getBounds().height);

		}
	}

	/**
	 * Builds the form only once; later calls return the same panel.
	 */
	protected DesignablePanel createInputcondpane() {
		if (inputcondpane == null) {
			inputcondpane = new Defaultinputcondpanel(this);
			// Extra controls are added before dbmodel2form, so the form shows the model's values
			// with all its components in place.
			this.addOtherInputcomponent();
			inputcondpane.dbmodel2form();

		}

		return inputcondpane;
	}

	/**
	 * Adds the button that opens the auxiliary-item dialog; subclasses may override to add more
	 * controls or none.
	 */
	protected void addOtherInputcomponent() {
		// 核算按钮
		SimpleButton jbtn= new SimpleButton("核算查询");
		jbtn.setName("核算");
		jbtn.setActionCommand("核算");
		jbtn.addActionListener(new JButtonActionHandler());
		inputcondpane.add(jbtn);
		
		
	}
	/**
	 * Handles only the action command set in addOtherInputcomponent; any other command is ignored.
	 */
	protected class JButtonActionHandler implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {
			if(e.getActionCommand().equals("核算"))
				onAuxItem();
		}
	}
	/**
	 * isOk is read once setVisible returns: the confirm hook runs only if the dialog reports OK,
	 * and onBookAuxAfter runs either way.
	 */
	protected void onAuxItem()
	{
		BookAuxDlg dlg= createBookAuxDlg();
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.isOk())
			onBookAuxOK();
		this.onBookAuxAfter();
	}
	protected BookAuxDlg createBookAuxDlg() {
		// The dialog edits auxdb, the same model that setOtherCommand later sends with each query.
		return new BookAuxDlg(auxdb);
	}

	/**
	 * By default a confirmed auxiliary choice reruns the query at once.
	 */
	protected void onBookAuxOK() {
		this.doquery();
		
	}
	protected void onBookAuxAfter() {
	}
	class Defaultinputcondpanel extends DesignablePanel {
		private static final long serialVersionUID = 1L;
		ISppaneComponent comp;

		public Defaultinputcondpanel(ISppaneComponent component) {
			super(component.getCompname(), new CompFormsaveHandler(component.getCompname()));
			this.comp = component;
			this.initFromDbmodelNew();
			SimpleButton btn = new SimpleButton(new QueryAbstractAction(component, "查询"));
			btn.setForeground(Color.black);
			btn.setName("btn_" + "查询");
			this.add(btn);
		}

		/**
		 * Supplies the form's model from the outer component's createCondDbmodel, so subclasses
		 * change the condition fields there.
		 */
		protected DBTableModel createDbmodel() {
			return BookBaseComp.this.createCondDbmodel();
		}

		/**
		 * Appends the single row that all condition reads and writes use (row 0), then styles each
		 * editor and adds it to the panel.
		 */
		public void createFromDbmodelNew(DBTableModel dm) {
			this.dbmodel = dm;
			this.dbmodel.appendRow();
			Border textborder = BorderFactory.createLineBorder(UIProperties.getInstance().getColor("table.grid.color"));
			TextfieldBorder border = new TextfieldBorder(UIProperties.getInstance().getColor("table.grid.color"));

			// 设置控件的border
			Enumeration<DBColumnDisplayInfo> en = this.dbmodel.getDisplaycolumninfos().elements();
			while (en.hasMoreElements()) {
				DBColumnDisplayInfo col = en.nextElement();
				JComponent editcomp = col.getEditComponent();
					// Checkboxes show the column title as their own text, so they get a blank
					// label in the loop below.
					if (editcomp instanceof CCheckBox) {
						((CCheckBox) editcomp).setText(col.getTitle());
						((CCheckBox) editcomp).setForeground(SkinFactory.getDefault().getColor("search.font.color"));
					}
					editcomp.setBorder(textborder);
				// Read-only formatted text fields stay enabled but reject edits; other read-only
				// editors are disabled.
				if (col.isReadonly()) {
					if (editcomp instanceof CFormatTextField) {
						((CFormatTextField) editcomp).setCanedit(false);
					} else {
						editcomp.setEnabled(false);
					}

				}
				// Columns marked for a bottom-line border replace the plain line border with the
				// text-field border and a focus handler, and turn transparent.
				if (col.isBottomLineBorder()) {

					editcomp.setBorder(border);
					editcomp.addFocusListener(new TextfieldFocushandler(editcomp));
					editcomp.setOpaque(false);

				}

			}
			// 显示控件
			for (DBColumnDisplayInfo info : this.dbmodel.getDisplaycolumninfos()) {
				EditField compe=null;
				if(info.getEditComponent() instanceof CCheckBox)
					compe= new EditField("",info);
				else
					compe=new EditField(info);
				compe=setUicolor(compe);
				this.add(compe);
				addEnterkeyTraver(compe.getEditcomp());

			}

		}
		/**
		 * With the default ifsetUicolor of 0 the form paints the tiled search-bar image; a nonzero
		 * value keeps the normal look-and-feel.
		 */
		public void updateUI()
		{
			if(ifsetUicolor()!=0)
				super.updateUI();
			else 
				this.setUI(new QuerypaneUI());
		}
		class QuerypaneUI extends BasicPanelUI
		{

			/**
			 * Stretches the bar image vertically to the panel height with nearest-neighbour
			 * scaling, then tiles it across; for a 500-pixel panel and a 120-pixel image, count is
			 * 500/120+1 = 5 tiles, covering 600 pixels.
			 */
			public void update(Graphics g, JComponent c) {
				
				BufferedImage bargm = (BufferedImage) SkinFactory.getDefault().getImage("search-bar_n.png");
				float vrate = (float) getHeight() / bargm.getHeight();
				AffineTransform xform = new AffineTransform(1f, 0f, 0f, vrate, 0, 0);
				AffineTransformOp tranop = new AffineTransformOp(xform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
				BufferedImage targetimg = tranop.filter(bargm, null);

				g.drawImage(targetimg, 0, 0, targetimg.getWidth(null), targetimg.getHeight(null), null);

				int count = (getWidth() / targetimg.getWidth()) + 1;
				int x = 0;
				for (int i = 0; i < count; i++) {
					g.drawImage(targetimg, x, 0, targetimg.getWidth(), targetimg.getHeight(), null);
					x += targetimg.getWidth();
				}
				// Child painting comes after the background so the fields are drawn over it.
				this.paint(g, c);
				
				
			}
			
		}
		/**
		 * Extra filter for a column's lookup, supplied by the outer component; null by default.
		 */
		public String getHovOtherWheres(String colname) 
		{
			return BookBaseComp.this.getCondHovOtherWheres(colname);
		}
	}
	protected String getCondHovOtherWheres(String colname)
	{
		return null;
	}
	/**
	 * Fires a QueryEvent on the component when the form's query button is pressed.
	 */
	static class QueryAbstractAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		ISppaneComponent comp = null;

		public QueryAbstractAction(ISppaneComponent comp, String name) {
			super(name);
			this.comp = comp;
		}

		public void actionPerformed(ActionEvent e) {
			QueryEvent queryevent = new QueryEvent();
			comp.fireEvent(queryevent);

		}
	}

	/**
	 * Defines the condition columns, in form order: period range, account code range with lookup,
	 * level range, currency and display option checkboxes.
	 */
	protected DBTableModel createCondDbmodel() {

		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("saccyear", "number", "开始期间");
		cols.add(col);
		col = new DBColumnDisplayInfo("saccmonth", "number", "起始月");
		col.setEditcomptype("combobox");
		cols.add(col);

		col = new DBColumnDisplayInfo("eaccyear", "varchar", "结束期间");
		cols.add(col);
		col = new DBColumnDisplayInfo("eaccmonth", "number", "结束月");
		col.setEditcomptype("combobox");
		cols.add(col);
		col = new DBColumnDisplayInfo("saccountcode", "varchar","科目范围");
		// Each account lookup gets its own map, pairing accountid and accountcode with the
		// start-side or end-side columns.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountid", "saccountid");
		map.put("accountcode", "saccountcode");
		CompHovHelp htp= new CompHovHelp();
		htp.SetColHov(col, "saccountcode", "com.callebex.tfn.base.hov.AccountHov", map,"card");
		cols.add(col);
		col = new DBColumnDisplayInfo("saccountid", "varchar", "开始科目ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("eaccountcode", "varchar", "至");
		map = new HashMap<String, String>();
		map.put("accountid", "eaccountid");
		map.put("accountcode", "eaccountcode");
		htp= new CompHovHelp();
		htp.SetColHov(col, "eaccountcode", "com.callebex.tfn.base.hov.AccountHov", map,"card");
		cols.add(col);
		col = new DBColumnDisplayInfo("eaccountid", "varchar", "截止科目ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("saccountlevel", "number", "科目级次");
		col.setEditcomptype("combobox");
		// With the default stage "7", both level dropdowns offer 1 to 7.
		for(int i = 1; i <=Integer.parseInt(accountstage); i++){
			col.addComboxBoxItem(i+"", i+"");
			}
		cols.add(col);
		col = new DBColumnDisplayInfo("eaccountlevel", "varchar", "至");
		col.setEditcomptype("combobox");
		for(int i = 1; i <=Integer.parseInt(accountstage); i++){
			col.addComboxBoxItem(i+"", i+"");
			}
		cols.add(col);
		col = new DBColumnDisplayInfo("fmid", "number", "币    别");
		col.setEditcomptype("combobox");
		// Currency choices use each dropdown row's fmid as the value and fmname as the text.
		DBTableModel dm=fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
		for(int i=0;i<dm.getRowCount();i++)
		{
			col.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm.getItemValue(i, "fmname"));
		}
		cols.add(col);

		col = new DBColumnDisplayInfo("cbnoamount", "number", "无发生额不显示");
		col.setEditcomptype("checkbox");
		cols.add(col);
		col = new DBColumnDisplayInfo("cbnorem", "number", "无余额不显示");
		col.setEditcomptype("checkbox");
		cols.add(col);
		col = new DBColumnDisplayInfo("cbunrec", "number", "含未记账");  
		col.setEditcomptype("checkbox");                             
		cols.add(col);
		col = new DBColumnDisplayInfo("cbstopaccount", "number", "显示禁用科目");  
		col.setEditcomptype("checkbox");
		cols.add(col);
		col = new DBColumnDisplayInfo("cbtoaccount", "number", "显示对方科目");  
		col.setEditcomptype("checkbox");
		cols.add(col);
		col = new DBColumnDisplayInfo("cbtinyaccount", "number", "只显示明细科目");  
		col.setEditcomptype("checkbox");
		cols.add(col);
		col = new DBColumnDisplayInfo("cbaccoutnitem", "number", "显示核算项目明细");
		col.setEditcomptype("checkbox");
		cols.add(col);
		col = new DBColumnDisplayInfo("cbremdcsum", "number", "含余额借贷合计"); 
		col.setEditcomptype("checkbox");
		cols.add(col);
		col = new DBColumnDisplayInfo("cbqty", "number", "数量核算");
		col.setEditcomptype("checkbox");
		cols.add(col);
		col = new DBColumnDisplayInfo("cbaccountunit", "number", "显示科目定义单位");
		col.setEditcomptype("checkbox");
		// Stays locked until the quantity checkbox is ticked; condValueChanged unlocks it.
		col.setReadonly(true);
		cols.add(col);
		col = new DBColumnDisplayInfo("cbytd", "number", "显示年累计");
		col.setEditcomptype("checkbox");
		cols.add(col);
	
		col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
		cols.add(col);
		return new DBTableModel(cols);

	}

	class FormchangeHanlder implements DesignableformChanged {
		public void valueChanged(String colname, String value) {
			condValueChanged(colname, value);
		}
	}

	/**
	 * Works on row 0 of the condition model: the form is read in first, linked fields are
	 * adjusted, the form is redrawn, and then the data is refreshed according to getDataReFresh.
	 * It does nothing while setComboxMonth is rebuilding a month list.
	 */
	protected void condValueChanged(String colname, String value) {
		if(!this.isfirechanged)
			return;
		inputcondpane.form2dbmodel();
		if (colname.equals("saccyear")) {
			String saccyear=inputcondpane.getDbmodel().getItemValue(0, "saccyear");
			// Years earlier than the account set's start year are reset to that start year; focus
			// goes back to the field later on the event queue, after the current event is handled.
			if(saccyear!=null&&saccyear.length()>0&&Integer.parseInt(saccyear)<Integer.parseInt(startyear)){
				CMessageDialog.errorMessage("提示", "输入年份不能小于起始年");
				inputcondpane.getDbmodel().setItemValue(0, "saccyear", startyear);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						inputcondpane.getDbmodel().getEditComp("saccyear").requestFocusInWindow();
					}

				});
			}else{
				String eaccyear=inputcondpane.getDbmodel().getItemValue(0, "eaccyear");
				if(eaccyear==null||eaccyear.equals("")){
					inputcondpane.getDbmodel().setItemValue(0, "eaccyear",value);
				}
			}
			
			// Whichever branch ran, the end year is then set to the start year, and the
			// start-month list is rebuilt for that year.
			saccyear=inputcondpane.getDbmodel().getItemValue(0, "saccyear");
			inputcondpane.getDbmodel().setItemValue(0, "eaccyear",saccyear);
			onChangedMonthCombox(saccyear,this.getStartAccmonthColname());
		} else if (colname.equals("eaccyear")) {
			String eaccyear=inputcondpane.getDbmodel().getItemValue(0, "eaccyear");
			if(eaccyear!=null&&eaccyear.length()>0&&Integer.parseInt(eaccyear)<Integer.parseInt(startyear)){
				CMessageDialog.errorMessage("提示", "输入年份不能小于起始年");
				inputcondpane.getDbmodel().setItemValue(0, "eaccyear", startyear);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						inputcondpane.getDbmodel().getEditComp("eaccyear").requestFocusInWindow();
					}

				});
			}
			// Uses the end year as it stands after any reset above.
			onChangedMonthCombox(inputcondpane.getDbmodel().getItemValue(0, "eaccyear"),this.getEndAccmonthColname());
			
		} else if (colname.equals("saccmonth")) {
			// Picking a start month copies it to the end month, and a start account or level is
			// copied to its end field.
			inputcondpane.getDbmodel().setItemValue(0, "eaccmonth",value);
		} else if (colname.equals("saccountcode")) {
			String saccountid = inputcondpane.getDbmodel().getItemValue(0,"saccountid");
			inputcondpane.getDbmodel().setItemValue(0, "eaccountcode",value);
			inputcondpane.getDbmodel().setItemValue(0, "eaccountid", saccountid);
			this.setMaxAccountStage("saccountcode","eaccountcode","eaccountlevel");
		} else if (colname.equals("eaccountcode")) {
			this.setMaxAccountStage("saccountcode","eaccountcode","eaccountlevel");
		} else if (colname.equals("saccountlevel")) {
			inputcondpane.getDbmodel().setItemValue(0, "eaccountlevel",value);
		}else if(colname.equals("cbqty")){
			// "1" means ticked; unticking also clears the unit option before locking it again.
			if(value.equals("1")){
				inputcondpane.getDbmodel().getDBColumnDisplayInfo("cbaccountunit").setReadonly(false);
			}else{
				inputcondpane.getDbmodel().setItemValue(0, "cbaccountunit", "");
				inputcondpane.getDbmodel().getDBColumnDisplayInfo("cbaccountunit").setReadonly(true);
			}
		}
		inputcondpane.dbmodel2form();

 
		String refreshData = getDataReFresh(colname);
		if (refreshData.equals("1")) {
			// Code "1" only recalculates the current rows; "2" also switches columns and rebuilds
			// them first, as a new query does.
			this.reCalcData();
		} else if (refreshData.equals("2")) {
			switchColumn();
			this.rebuildData();
			this.reCalcData();
		}

	}
	/**
	 * Sets the level column to the largest number of dot-separated parts in either account code,
	 * at least 1; for "1001.01.02" and "1001" it becomes "3", and empty codes leave it at "1".
	 */
	protected void setMaxAccountStage(String saccountcolname,String eaccountcolname,String accountstagecolname){
		String maxstage="1";
		if(saccountcolname!=null&&saccountcolname.length()>0){
			String value=this.inputcondpane.getDbmodel().getItemValue(0, saccountcolname);
			String[] ss= value.split("\\.");
			if(ss.length>Integer.parseInt(maxstage))
				maxstage= ss.length+"";
		}
		if(eaccountcolname!=null&&eaccountcolname.length()>0){
			String value=inputcondpane.getDbmodel().getItemValue(0, eaccountcolname);
			String[] ss= value.split("\\.");
			if(ss.length>Integer.parseInt(maxstage))
				maxstage= ss.length+"";
		}
		if(accountstagecolname!=null&&accountstagecolname.length()>0)
			this.inputcondpane.getDbmodel().setItemValue(0, accountstagecolname, maxstage);
	}
	/**
	 * Maps a changed column to a refresh code: "1" for level range and row filters, "2" for
	 * currency and quantity display, "0" for every other column.
	 */
	protected String getDataReFresh(String colname) {
		if (colname.equals("saccountlevel") 
				|| colname.equals("eaccountlevel") 
				|| colname.equals("cbnoamount")
				|| colname.equals("cbnorem") 
				|| colname.equals("cbunrec") 
				|| colname.equals("cbtinyaccount")
				|| colname.equals("cbstopaccount"))
			return "1";
		else if(colname.equals("fmid")
				||colname.equals("cbaccountunit")
				||colname.equals("cbqty"))
				return "2";
			else
				return "0";
	}
	/**
	 * Returns -1 after an error message if the start or end year or month is blank, otherwise 0.
	 */
	protected int checkcond(){
		inputcondpane.form2dbmodel();

		String saccyear = inputcondpane.getDbmodel().getItemValue(0,"saccyear");
		String saccmonth = inputcondpane.getDbmodel().getItemValue(0,"saccmonth");
		if (saccyear == null || saccyear.equals("") || saccmonth == null|| saccmonth.equals("")){
			ErrorManager.showError("请输入期间范围后再进行查询!");
			return -1;
		}
		String eaccyear = inputcondpane.getDbmodel().getItemValue(0,"eaccyear");
		String eaccmonth = inputcondpane.getDbmodel().getItemValue(0,"eaccmonth");
		if (eaccyear == null || eaccyear.length() == 0|| eaccmonth == null|| eaccmonth.length() == 0){
			ErrorManager.showError("请输入期间范围后再进行查询!");
			return -1;
		}
		return 0;
	}
	/**
	 * Runs after page initialisation. The account-set info must load first because the month lists
	 * compare against its start year and month; the period defaults to the current year and month
	 * at both ends.
	 */
	protected int onPage() {
		this.initAccountsetInfo();
		this.removeEmptyComombox();
		inputcondpane.getDbmodel().setItemValue(0, "saccyear", this.getAccyear());
		inputcondpane.getDbmodel().setItemValue(0, "eaccyear", this.getAccyear());

		inputcondpane.getDbmodel().setItemValue(0, "saccmonth", this.getAccmonth());
		inputcondpane.getDbmodel().setItemValue(0, "eaccmonth",this.getAccmonth());
		
		inputcondpane.getDbmodel().setItemValue(0, "saccountlevel","1");
		inputcondpane.getDbmodel().setItemValue(0, "eaccountlevel","1");
		inputcondpane.getDbmodel().setItemValue(0, "accountsetid",this.getAccountsetid());
		inputcondpane.getDbmodel().setItemValue(0, "fmid",fmmgr.getCur_fmid());
		// The form is refreshed before the month lists are rebuilt, and the first switchColumn
		// sets the table columns before any data exists.
		inputcondpane.dbmodel2form();
		this.onChangedMonthCombox(this.getAccyear(),this.getStartAccmonthColname());
		this.onChangedMonthCombox(this.getAccyear(),this.getEndAccmonthColname());
		this.switchColumn();
		return 0;
	}
	/**
	 * Removes the first row from the level and currency dropdown models; each call removes one
	 * more row.
	 */
	protected void removeEmptyComombox()
	{

		DBColumnDisplayInfo col=this.inputcondpane.getDbmodel().getDBColumnDisplayInfo("saccountlevel");
		if(col!=null)
			col.getCbdbmodel().removeRow(0);
		
		col=this.inputcondpane.getDbmodel().getDBColumnDisplayInfo("eaccountlevel");
		if(col!=null)
			col.getCbdbmodel().removeRow(0);
		
		col=this.inputcondpane.getDbmodel().getDBColumnDisplayInfo("fmid");
		if(col!=null)
			col.getCbdbmodel().removeRow(0);
		
	}
	protected abstract void createTable();

	protected abstract void createDbmodel();

	protected abstract void switchColumn();

	protected abstract void rebuildData();

	protected abstract void reCalcData();

	protected abstract String queryCommand();

	/**
	 * Nonzero keeps the standard look for the form and its labels; zero, the default, applies the
	 * search-bar skin.
	 */
	protected int ifsetUicolor() {
		return 0;
	}

	protected EditField setUicolor(EditField compe) {
		if (this.ifsetUicolor() != 0)
			return compe;
		compe.setOpaque(false);
		compe.getLabel().setForeground(SkinFactory.getDefault().getColor("search.font.color"));
		return compe;
	}

	public CFreezecolTable gettable() {
		return accounttable;
	}

	/**
	 * Sends the condition model as the request's first command, with any extra commands after it.
	 * A reply that does not start with "+OK", or an exception, shows an error and returns -1
	 * without touching the table. The wait cursor is always restored, and onAfterQuery runs only
	 * after success.
	 */
	public int doquery() {
		// Ends any edit in progress so the value being typed reaches the model.
		inputcondpane.stopEdit();
		inputcondpane.form2dbmodel();
		if(this.checkcond()<0)
			return -1;
		ClientRequest req = new ClientRequest(queryCommand());
		DataCommand dcmd = new DataCommand();
		dcmd.setDbmodel(inputcondpane.getDbmodel());
		req.addCommand(dcmd);
		this.setOtherCommand(req);


		try {
			setWaitcursor();
			ServerResponse resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return -1;
			}

			setResultDatamodel(resp);
		
		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return -1;
		}

		finally {
			setDefaultcursor();

		}
		onAfterQuery();
		return 0;
	}
	/**
	 * Adds the auxiliary condition model as another command unless it is null.
	 */
	protected void setOtherCommand(ClientRequest req)
	{
		if(auxdb==null)
			return;
		DataCommand dc= new DataCommand();
		dc.setDbmodel(auxdb);
		req.addCommand(dc);
	}
	/**
	 * Expects the data at response positions 1 and 2: 1 becomes accdb, 2 becomes orgdb; subclasses
	 * whose server replies differently override this.
	 */
	protected void setResultDatamodel(ServerResponse resp)
	{
		DataCommand accountcmd = (DataCommand) resp.commandAt(1);
		this.accdb = accountcmd.getDbmodel();

		DataCommand remcmd = (DataCommand) resp.commandAt(2);
		this.orgdb = remcmd.getDbmodel();

	}
	/**
	 * Columns are switched before rows are rebuilt and totals recalculated, the same order
	 * condValueChanged uses for refresh code "2".
	 */
	protected void onAfterQuery()
	{

		this.switchColumn();

		this.rebuildData();

		this.reCalcData();
	}
	/**
	 * The query command runs doquery and page initialisation runs onPage; other events go to the
	 * base class.
	 */
	public int onEventHandle(CompEventDefine event) {
		if (event.getEventname().equals("命令:" + "查询")) {
			return this.doquery();
		} else if (event.getEventname().equals("页面初始化后")) {
			return onPage();
		} else
			return super.onEventHandle(event);

	}
	public DBTableModel getOridb() {
		return orgdb;
	}

	public DBTableModel getAccdb() {
		return accdb;
	}
	public FormoneyManager getFmmgr() {
		return fmmgr;
	}
    /**
     * Subclasses may override this to offer a different number of account levels.
     */
    public String getAccountStage() {
		return "7";
	}
    protected DBTableModel auxdb = new AuxDbmodel();
	public DBTableModel getAuxdb() {
		return auxdb;
	}
	/**
	 * Account-set period settings, empty until initAccountsetInfo runs and kept as strings that
	 * are parsed where used.
	 */
	private String monthcount="";
	protected String startyear="";
	private String startmonth="";
	protected void initAccountsetInfo(){
		TAccountsetInfo info=TAccountsetManager.getInstance().getCurrentAccountsetInfo();
		monthcount=info.getMonthcnt();
		startyear=info.getStartyear();
		startmonth=info.getStartmonth();
	}

	/**
	 * Cleared while setComboxMonth rebuilds a month list so the resulting value changes do not
	 * reach condValueChanged.
	 */
	boolean isfirechanged=true;
	/**
	 * Rebuilds a month dropdown for the given year and keeps its value where it can. In the start
	 * year with start month "4" and 12 months, the list is 1 then 4 to 12, and a chosen "2"
	 * becomes "4"; any other year lists 1 to 12.
	 */
	public void setComboxMonth(String accyear,String monthcolname){
		isfirechanged=false;
		String accmonth=inputcondpane.getDbmodel().getItemValue(0, monthcolname);
		DBColumnDisplayInfo col=inputcondpane.getDbmodel().getDBColumnDisplayInfo(monthcolname);
		if(col==null)
			return;
		col.getCbdbmodel().clearAll();
		if(accyear.equals(startyear)){
			if(!startmonth.equals("1"))
			   col.addComboxBoxItem("1", "1");
			for(int i=Integer.parseInt(startmonth); i<=Integer.parseInt(monthcount);i++){
				col.addComboxBoxItem(i+"", i+"");
			}
			if(DecimalHelper.comparaDecimal(accmonth,startmonth)<0)
				if(!accmonth.equals("1"))
					accmonth=startmonth;
		}else{
			for(int i=1;i<=Integer.parseInt(monthcount);i++){
				col.addComboxBoxItem(i+"", i+"");
			}
		}
		inputcondpane.getDbmodel().setItemValue(0, monthcolname, accmonth);
		isfirechanged=true;
	}
	/**
	 * Updates the dropdown and value in the model, then pushes them to the form.
	 */
	protected void onChangedMonthCombox(String accyear,String column)
	{
		this.setComboxMonth(accyear,column);
		inputcondpane.dbmodel2form();
	}
	protected  String getStartAccmonthColname()
	{
		return "saccmonth";
	}
	protected String getEndAccmonthColname()
	{
		return "eaccmonth";
	}
	protected Color infocolor=new Color(245,251,254);
	class BookMouseHander extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			// Reacts only to a double-click with the first mouse button; the action is left to
			// subclasses.
			if (e.getClickCount() == 2 && e.getButton() == 1) {
				BookBaseComp.this.onMouse2Click();
				return;
			}

		}
	}

	protected void onMouse2Click() {

	}

	public DesignablePanel getInputcondpane() {
		return inputcondpane;
	}
	/**
	 * Fills the shared book object with the current condition, auxiliary and result models before
	 * returning it; initComp must have run, and the result models are null before a successful
	 * query.
	 */
	public BookObject getBookObject() {
		bo.setConddm(this.inputcondpane.getDbmodel());
		bo.setAuxdm(auxdb);
		bo.setOrgdb(orgdb);
		bo.setAccdb(accdb);
		return bo;
	}
	
}
