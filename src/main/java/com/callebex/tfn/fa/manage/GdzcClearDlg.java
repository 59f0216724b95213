/*
 * A modal dialog that clears one card, read from a given row of a source table model. The content
 * panel is built from a static column model. bind fills the first row of that model with the
 * card's id, code and name, plus a date taken from the row's period. The change-record button
 * opens GdzcChangeRecordDlg for the card. The clear button checks the entered fields and sends a
 * request to the server, and only on success does it set isOk and keep the returned model in
 * carddm. Callers read isOk and getCarddm after the dialog closes.
 */
package com.callebex.tfn.fa.manage;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Category;

public class GdzcClearDlg extends StandardDialog  {

	Category logger = Category.getInstance(getClass());
	private static final long serialVersionUID = 1L;
	/**
	 * srcdm and row are read by bind, onChanged and onOk, so row must be a valid index into srcdm
	 * while the dialog is open.
	 */
	DBTableModel srcdm = null;
	int row = -1;
	
	public GdzcClearDlg(DBTableModel dm,int row) {
		// The owner frame is null and the dialog is modal.
		super((Frame) null, "\u8d44\u4ea7\u6e05\u7406", true);
		srcdm = dm;
		this.row = row;
	}


	public JComponent createBannerPanel() {
		return null;
	}
	
	/**
	 * Centering runs after super.pack, so it uses the final size.
	 */
	public void pack() {
		super.pack();
		localCenter();
	}
	
	private ClearPanel panel = null;

	/**
	 * panel must be assigned before bind runs, because bind writes into the panel's model.
	 */
	public JComponent createContentPanel() {
		panel = new ClearPanel();
		bind();
		return panel;
	}
	
	class ClearPanel extends DesignablePanel{

		private static final long serialVersionUID = 1L;
		public ClearPanel(){
			super ("ClearPanel",(new PaneFormsaveHandler("ClearPanel")));
			// The form is built from createPanelDbmodel through createDbmodel while the panel is
			// being constructed.
			this.initFromDbmodelNew();
		}
		protected DBTableModel createDbmodel(){
			return createPanelDbmodel();
		}
	    /**
	     * For the two account-name lookups, the extra where clause is "isleaf=1". Every other
	     * column uses the superclass filter. For example, "clearcostname" gives "isleaf=1", while
	     * "gdzcname" goes to super. A null colname throws NullPointerException.
	     */
	    public String getHovOtherWheres(String colname){
	    	if(!colname.equals("clearincomename")&&!colname.equals("clearcostname"))
	    		return super.getHovOtherWheres(colname);
	    	else
	    		return "isleaf=1";
	    }
	}
	
	/**
	 * bind turns the source row's accyear and accmonth into a date through PeriodDateHelper. It
	 * writes the values into row 0 of the panel model, and dbmodel2form then copies them into the
	 * form widgets.
	 */
	private void bind(){
		String accyear = srcdm.getItemValue(row, "accyear");
		String accmonth = srcdm.getItemValue(row, "accmonth");
		String cardid = srcdm.getItemValue(row, "cardid");
		
		String date = PeriodDateHelper.getPeriodDate(accyear, accmonth);
		String gdzccode = srcdm.getItemValue(row, "gdzccode");
		String gdzcname = srcdm.getItemValue(row, "gdzcname");
		
		panel.getDbmodel().setItemValue(0, "cleardate", date);
		panel.getDbmodel().setItemValue(0, "gdzccode", gdzccode);
		panel.getDbmodel().setItemValue(0, "gdzcname", gdzcname);
		panel.getDbmodel().setItemValue(0, "cardid", cardid);
		panel.dbmodel2form();
	}
	
	/**
	 * Only cardid, gdzccode and gdzcname are disabled. The other columns stay editable.
	 */
	static DBTableModel createPanelDbmodel() {
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo info ;
		info = new DBColumnDisplayInfo("cardid", "number", "\u5361\u7247ID");
		info.setEnable(false);
		v.add(info);
		// Both account lookups below receive this component type.
		String comptype = "table";
		info = new DBColumnDisplayInfo("gdzccode","varchar","\u56fa\u5b9a\u8d44\u4ea7\u7f16\u7801");
		info.setEnable(false);
		v.add(info);

		info = new DBColumnDisplayInfo("gdzcname","varchar","\u56fa\u5b9a\u8d44\u4ea7\u540d\u79f0");
		info.setEnable(false);
		v.add(info);

		info = new DBColumnDisplayInfo("cleardate","date","\u6e05\u7406\u65e5\u671f");
		v.add(info);

		info = new DBColumnDisplayInfo("clearincome","number","\u6b8b\u503c\u6536\u5165");
		info.setNumberDisplayformat("#,##0.00");
		v.add(info);

		info = new DBColumnDisplayInfo("clearcost","number","\u6e05\u7406\u8d39\u7528");
		info.setNumberDisplayformat("#,##0.00");
		v.add(info);
		
		info = new DBColumnDisplayInfo("changetypeid", "number", "\u53d8\u52a8\u65b9\u5f0f");
		info.setEditcomptype("combobox");
		// The combobox stores changetypeid and shows changetypename. Its rows are limited to the
		// current operator's account set and typeflag 2, and the account set id is concatenated
		// into the SQL.
		info.setSqlDdl("select changetypeid,changetypename from t_fa_changetype where accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid()+" and typeflag = 2",
				"changetypeid", "changetypename");
		v.add(info);
		
		// The two id columns have no editor of their own. The lookups below fill them through
		// their maps.
		info = new DBColumnDisplayInfo("clearincomeid", "number", "\u6e05\u7406\u6536\u5165\u79d1\u76eeID");
		v.add(info);	

		info = new DBColumnDisplayInfo("clearcostid", "number", "\u6e05\u7406\u8d39\u7528\u79d1\u76eeID");
		v.add(info);	

		info = new DBColumnDisplayInfo("clearincomename", "varchar", "\u6b8b\u503c\u6536\u5165\u79d1\u76ee");
		// The map sends lookup result columns to panel columns: accountid goes to clearincomeid,
		// and accountname goes to clearincomename.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accountid", "clearincomeid");
		map.put("accountname", "clearincomename");
		new CompHovHelp().SetColHov(info, "clearincomename", "com.callebex.tfn.base.hov.AccountHov",  map,comptype);
		v.add(info);
		
		info = new DBColumnDisplayInfo("clearcostname", "varchar", "\u6e05\u7406\u8d39\u7528\u79d1\u76ee");
		// A fresh map is needed here, so the income lookup keeps its own mapping.
		map = new HashMap<String, String>();
		map.put("accountid", "clearcostid");
		map.put("accountname", "clearcostname");
		new CompHovHelp().SetColHov(info, "clearcostname", "com.callebex.tfn.base.hov.AccountHov",  map,comptype);
		v.add(info);

		return new DBTableModel(v);
	}
	
	
	/**
	 * The clear action is both the default action and the root pane's default button, so pressing
	 * Enter triggers it.
	 */
	public ButtonPanel createButtonPanel() {
		ButtonPanel bp = new ButtonPanel();
		
		JideButton change_btn = new JideButton(getAbstractAction("\u53d8\u52a8\u8bb0\u5f55"));
		
		AbstractAction action_ok = getAbstractAction("\u6e05\u7406");
		JideButton ok_btn = new JideButton(action_ok);
		
		AbstractAction action_cancel = getAbstractAction("\u53d6\u6d88");
		JideButton cancel_btn = new JideButton(action_cancel);
		
		bp.addButton(change_btn);
		bp.addButton(ok_btn);
		bp.addButton(cancel_btn);
		
		ok_btn.setName("OK");
		cancel_btn.setName("CANCEL");		
		setDefaultAction(action_ok);
		setDefaultCancelAction(action_cancel);
		getRootPane().setDefaultButton(ok_btn);
		bp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		return bp;
	}
	
	protected JideButton addOtherButton(int idx) {
		return null;
	}
	
	/**
	 * Each action keeps its label and dispatches on it. The labels used here must therefore match
	 * the strings that onActionEvent compares.
	 */
	protected AbstractAction getAbstractAction(final String tipname) {
		AbstractAction actionfresh =new AbstractAction(tipname) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				onActionEvent(tipname);
			}
		};
		return actionfresh;
	}
	
	/**
	 * A label that matches none of the three strings does nothing.
	 */
	private void onActionEvent(String tipname) {
		if(tipname.equals("\u53d8\u52a8\u8bb0\u5f55"))
			onChanged();
		else if(tipname.equals("\u6e05\u7406"))
			onOk();
		else if(tipname.equals("\u53d6\u6d88"))
			onCancel();
	}
	private void onChanged() {
		
        // The page is created by name, and the card id comes from the source row, not from the
        // form.
        Pagedefine helppage = Pagefactory.createPage("\u56fa\u5b9a\u8d44\u4ea7.\u53d8\u52a8\u8bb0\u5f55");
        String cardid = srcdm.getItemValue(row, "cardid");
        GdzcChangeRecordDlg dlg = new GdzcChangeRecordDlg(helppage,cardid);
        dlg.pack();
        dlg.setVisible(true);
	}
	
	/**
	 * isOk becomes true only at the end of a successful onOk.
	 */
	public boolean isOk = false;
	protected void onOk() {
		
		int r = JOptionPane.showConfirmDialog(null,"\u662f\u5426\u786e\u5b9a\u6e05\u7406\u8d44\u4ea7? ","\u6e05\u7406\u8d44\u4ea7\u786e\u8ba4",JOptionPane.YES_NO_OPTION);
		// Any answer other than yes aborts, including closing the confirmation box.
		if(r != JOptionPane.YES_OPTION)
			return;
		// form2dbmodel must run before the reads below, or the typed values would not be in the
		// model yet.
		panel.form2dbmodel();
		String changetypeid = panel.getDbmodel().getItemValue(0, "changetypeid");
		if(changetypeid==null || changetypeid.length() == 0 ){
			ErrorManager.showError("\u53d8\u52a8\u65b9\u5f0f\u4e0d\u80fd\u4e3a\u7a7a\uff01");
			return ;
		}
		String cleardate = panel.getDbmodel().getItemValue(0, "cleardate");
		// The value "0000-00-00" is treated the same as an empty date.
		if(cleardate==null || cleardate.length() == 0 || cleardate.equals("0000-00-00") ){
			ErrorManager.showError("\u6e05\u7406\u65e5\u671f\u4e0d\u80fd\u4e3a\u7a7a\uff01");
			return ;
		}
		
		// The lookup searches the account set's t_sys_period rows for one whose begindate is at
		// most cleardate and whose enddate is at least cleardate. A select exception is only
		// printed, which leaves dm null and shows the "not found" error.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("begindate", "<=", cleardate, RemoteSelectHelper.DATE);
		rsh.addparam("enddate", ">=", cleardate, RemoteSelectHelper.DATE);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(dm==null || dm.getRowCount()==0){
			ErrorManager.showError("\u6ca1\u6709\u627e\u5230\u6e05\u7406\u65e5\u671f"+cleardate+"\u6240\u5728\u671f\u95f4\uff01");
			return ;
		}
		// If several periods match, only the first row is used.
		String clearyear = dm.getItemValue(0, "accyear");
		String clearmonth = dm.getItemValue(0, "accmonth");
		// The years and months are compared as strings, so the period row and the source row must
		// use the same text form.
		String accyear = srcdm.getItemValue(row, "accyear");
		String accmonth = srcdm.getItemValue(row, "accmonth");
		// The clear date's period must equal the source row's year and month.
		if(!clearyear.equals(accyear) || !clearmonth.equals(accmonth) ){
			ErrorManager.showError("\u6e05\u7406\u65e5\u671f\u6240\u5728\u671f\u95f4\u5fc5\u987b\u4e3a\u672c\u671f"+accyear+"\u5e74"+accmonth+"\u6708\uff01");
			return ;
		}
		String cardid = srcdm.getItemValue(row, "cardid");
		ParamCommand pc = new ParamCommand();
		pc.addParam("cardid",cardid);
		pc.addParam("cleardate", cleardate);
		pc.addParam("changetypeid", changetypeid);
		// clearflag is always sent as "1". The card id comes from the source row.
		pc.addParam("clearflag", "1");
		
		ClientRequest req = new ClientRequest("FA:\u56fa\u5b9a\u8d44\u4ea7\u6e05\u7406");
		req.addCommand(pc);
		
		ServerResponse resp = null;
		try{
			resp = SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError("\u53d1\u9001\u8bf7\u6c42\u5931\u8d25\uff1a" + e.getMessage());
		}
		// A send failure is logged and shown. The dialog stays open and isOk stays false.
		if (resp == null) {
			return;
		}
		String cmd = resp.getCommand();
		// Any response command other than "+OK" is shown to the user as the error text.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		// The code assumes that the second command in the response is a DataCommand. Its model
		// becomes carddm.
		DataCommand dc = (DataCommand) resp.commandAt(1);
		carddm = dc.getDbmodel();
				
		this.setDialogResult(RESULT_AFFIRMED);
		this.setVisible(false);
		this.dispose();
		isOk = true;
	}
	
	/**
	 * Cancelling leaves isOk false and carddm unchanged.
	 */
	protected void onCancel() {
		this.setDialogResult(RESULT_CANCELLED);
		this.setVisible(false);
		this.dispose();
	}

	public JPanel getPanel() {
		return panel;
	}
	
	private DBTableModel carddm = null;
	
	/**
	 * The value is null unless onOk reached the server successfully.
	 */
	public DBTableModel getCarddm() {
		return carddm;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public Dimension getPreferredSize() {        
		// The preferred size is fixed at 350 by 300, whatever the panel's content.
		return new Dimension( 350, 300);
	}
}
