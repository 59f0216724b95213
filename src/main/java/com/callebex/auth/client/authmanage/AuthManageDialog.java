/*
 * A modal dialog for editing the permissions of the operator or group selected in a caller's
 * table. The constructor reads that row's id and hands the source kind, id column and id to the
 * shared AuthPanelFactory, then registers the dialog as a left-table listener. createContentPanel
 * builds a split pane: on the left, an account-set picker above a menu table; on the right, the
 * editor for the chosen menu. For operators, the menu table is first pruned to the products the
 * server says they may use. Each selection reaches authTableSelectChange, which creates an
 * AuthSetIF from the menu item's class name and caches it per menu name; Save calls save on every
 * cached one.
 */
package com.callebex.auth.client.authmanage;

import com.callebex.auth.client.authmanage.authdialog.AccountsetidAuthDBModel;
import com.callebex.auth.client.authmanage.authdialog.AccountsetidPanel;
import com.callebex.auth.client.authmanage.authdialog.AuthLeftDbmodel;
import com.callebex.auth.client.authmanage.authdialog.AuthLefttableListener;
import com.callebex.auth.client.authmanage.authdialog.AuthLefttableListenerManager;
import com.callebex.auth.client.authmanage.authdialog.AuthPanelFactory;
import com.callebex.auth.client.authmanage.authdialog.AuthSetIF;
import com.callebex.auth.client.authmanage.authdialog.AuthleftTable;
import com.callebex.auth.client.authmanage.authdialog.FlashPanel;
import com.callebex.auth.client.enginer.Authmenuitem;
import com.callebex.auth.client.enginer.Products;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.mainframe.TPMainframe;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class AuthManageDialog extends StandardDialog implements AuthLefttableListener {
	
	
    private static final long serialVersionUID = 8527323832531717144L;
    Category logger = Category.getInstance(AuthManageDialog.class);
    JSplitPane contentPanel;

    CEditTableRowindicate sourceTable; // 原面板中表格
    String source; // 来源:1 操作员,2 组
    /**
     * Stays "" when source is neither "1" nor "2".
     */
    String sourceid = "";

    AccountsetidPanel accountsetPanel;
    
    AccountsetidAuthDBModel accountsetdm;
    
    /**
     * Keyed by menu name. getAuthSetIF fills it lazily, onSave reads it, and the cancel action and
     * dispose empty it.
     */
    HashMap<String,AuthSetIF> authSetmap = new HashMap<String,AuthSetIF>();

    public AuthManageDialog(CEditTableRowindicate sourceTable, String title,
	    String source) {
	
	super(TPMainframe.tpframe, title, true);

	this.sourceTable = sourceTable;
	this.source = source;
	this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	super.localCenter();
	super.setResizable(false);
	// This registration is how menu-row selections reach authTableSelectChange; it is removed
	// again on cancel and in dispose.
	AuthLefttableListenerManager.getInStance().addAuthLefttableListener(this);

	// The selected row index is read again in authTableSelectChange to get the same id.
	int i = sourceTable.getRow();
	if (source.equals("1")) {
	    sourceid = sourceTable.getDbmodel().getItemValue(i, "operatorid");
	    AuthPanelFactory.getInstance().setSource("1");
	    AuthPanelFactory.getInstance().setColname("operatorid");
	} else if (source.equals("2")) {
	    sourceid = sourceTable.getDbmodel().getItemValue(i, "grpid");
	    AuthPanelFactory.getInstance().setSource("2");
	    // The source table holds "grpid", but the column name handed to the factory is "groupid".
	    AuthPanelFactory.getInstance().setColname("groupid");
	}
	AuthPanelFactory.getInstance().setSourceid(sourceid);

    }

    public JComponent createBannerPanel() {
	return null;
    }

    public ButtonPanel createButtonPanel() {
	ButtonPanel buttonPanel = new ButtonPanel();
	buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 6, 10));
	// Save runs every cached editor's save and clears the factory's panels; it does not close the
	// dialog.
	AbstractAction okAction = new AbstractAction("保存") {

	    private static final long serialVersionUID = -3295078886447270022L;

	    public void actionPerformed(ActionEvent e) {
		onSave();
		AuthPanelFactory.getInstance().clearAuthPanel();
		CMessageDialog.infoMessage("提示", "保存成功！");
	    }
	};

	AbstractAction cancelAction = new AbstractAction("取消") {

	    private static final long serialVersionUID = -4553134414918084044L;

	    public void actionPerformed(ActionEvent e) {
		// Cancel hides the dialog and drops the cached editors and listener registrations.
		setDialogResult(RESULT_CANCELLED);
		setVisible(false);
		authSetmap.clear();
		AuthPanelFactory.getInstance().clearAuthPanel();
		AuthLefttableListenerManager.getInStance()
			.clearAuthLefttableListener();
	    }
	};

	JButton okButton = new JButton(okAction);

	buttonPanel.addButton(okButton, "AFFIRMATIVE");
	buttonPanel.addButton(new JButton(cancelAction));

	// Making okButton the root pane's default button means Enter triggers the save action.
	this.setDefaultCancelAction(cancelAction);
	this.setDefaultAction(okAction);
	this.getRootPane().setDefaultButton(okButton);
	return buttonPanel;
    }

    /**
     * Assigned in createContentPanel before checkAuth runs, because checkAuth removes rows from
     * it.
     */
    CEditableTable lefttable = null;

    public JComponent createContentPanel() {
	contentPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	AuthleftTable autab = new AuthleftTable(new AuthLeftDbmodel());
	lefttable = autab.getauthlefttable();
	
	
	this.checkAuth();
	accountsetdm = new AccountsetidAuthDBModel();
	// One row is appended so initAccountsetDBModel can write the preselected account set into row
	// 0.
	accountsetdm.appendRow();
	//下拉列表
	this.initAccountsetDBModel();
	accountsetPanel = new AccountsetidPanel(accountsetdm);
	// 合并为一个panel
	JPanel leftPanel = new JPanel();
	leftPanel.setLayout(new BorderLayout());
	JScrollPane jsp = null;
	jsp = new JScrollPane(lefttable);
	jsp.setBorder(BorderFactory.createEtchedBorder());
	leftPanel.add(accountsetPanel, BorderLayout.NORTH);
	leftPanel.add(jsp, BorderLayout.CENTER);

	contentPanel.setLeftComponent(leftPanel);
	contentPanel.getLeftComponent().setPreferredSize(new Dimension(180, 400));
	// The right side shows a FlashPanel until a menu item is chosen.
	contentPanel.setRightComponent(new FlashPanel());
	return contentPanel;
    }
    
    // 从左侧菜单中移除操作员不可使用的产品
    private void checkAuth(){
    	// Groups are not filtered; only operators have a product list.
    	if(source.equals("2"))return;
    	// Works on a new map so the removals below leave the Products mapping as it was.
    	Map<String,String> m = new HashMap<String,String>();
    	m.putAll(Products.getInstance().getIdNameMapping());
    	ClientRequest req = new ClientRequest("查询操作员可使用的产品");
		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("operatorid", sourceid);
		req.addCommand(pcmd);
		
		ServerResponse resp;
		try {
		    resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
		    e.printStackTrace();
		    ErrorManager.showError(e.getMessage());
		    return;
		}

		String respcmd = resp.getCommand();
		// On a non-"+OK" response the menu table is left unfiltered.
		if (!respcmd.startsWith("+OK")) {
		    System.err.print("error" + respcmd);
		    return;
		}

		DataCommand dcmd = (DataCommand) resp.commandAt(1);
		DBTableModel dm = dcmd.getDbmodel();
		int row = dm.getRowCount();
		// Removes each permitted product. For example, with products A, B and C and the operator
		// allowed A and C, only B remains in m, and B's menu row is then removed.
		for(int i = 0;i < row; i++){
			String productid = dm.getItemValue(i, "productid");
			m.remove(productid);		
		}
		
		for(String key : m.keySet()){
			String value = m.get(key);
			// The product named "总账" is matched against the menu text "总账系统".
			if(value.equals("总账")){
				value = "总账系统";
			}
			// Only the first row whose trimmed menuname matches is removed. The break stops the
			// loop before the shifted indices are used.
			for(int i = 0;i < lefttable.getRowCount(); i++){
				 String menuname = lefttable.getDbmodel().getItemValue(i, "menuname").trim();
				 if(menuname.equals(value)){
					 lefttable.getDbmodel().removeRow(i);
					 break;
				 }
			 }
		}
		// Tells the table its model changed so the removed rows disappear from view.
		lefttable.tableChanged(new TableModelEvent(lefttable.getDbmodel()));
    }

    public Dimension getPreferredSize() {
	return new java.awt.Dimension(800, 600);
    }

    public void initAccountsetDBModel(){
	String querycommand;
	// Operators are offered only their own account sets, while groups are offered all of them.
	if (source.equals("1")) {
	    querycommand = "tfn:查询操作员的账套";
	} else {
	    querycommand = "tfn:查询所有账套";
	}

	try {
		DBTableModel dm = null;
	    StringCommand sc = new StringCommand(querycommand);
	    ClientRequest req = new ClientRequest();
	    req.addCommand(sc);

	    // The operator id and source are sent only for operators.
	    if (source.equals("1")) {
		ParamCommand pc = new ParamCommand();
		pc.addParam("operatorid", sourceid);
		pc.addParam("source", source);
		req.addCommand(pc);
	    }

	    ServerResponse resp = null;

	    try {
		resp = SendHelper.sendRequest(req);
		sc = (StringCommand) resp.commandAt(0);
		// The first reply command carries the status string, and the second carries the data rows.
		if (sc.getString().startsWith("+OK")) {
		    DataCommand dc = (DataCommand) resp.commandAt(1);
		    dm = dc.getDbmodel();
		} else {
		    CMessageDialog.errorMessage("ERROR", sc.getString());
		    return;
		}
	    } catch (Exception e) {
		logger.error("error", e);
		CMessageDialog.errorMessage("ERROR", e.getMessage());
		return;
	    }
	    // Each returned row becomes a combo entry (id shown as name). The first row's id is
	    // preselected into row 0; if no rows come back, row 0 keeps no account set.
	    DBColumnDisplayInfo accountsetid = accountsetdm.getDBColumnDisplayInfo("accountsetid");
	    boolean accountseted = false;
	    for(int row = 0 ;row < dm.getRowCount();row++){
		String key = dm.getItemValue(row, "accountsetid");
		String value = dm.getItemValue(row, "accountsetname");
		if(!accountseted){
		    accountsetdm.setItemValue(0, "accountsetid", key);
		    accountseted = true;
		}
		accountsetid.addComboxBoxItem(key, value);
	    }
	} catch (Exception e) {
	    logger.error("error", e);
	    CMessageDialog.infoMessage("错误", e.getMessage());
	}
    }

    public void onSave() {
	// The order of saves follows HashMap iteration, which is unspecified.
	Iterator<AuthSetIF> it = authSetmap.values().iterator();
	while(it.hasNext()){
	    AuthSetIF authset = it.next();
	    authset.save();
	}
    }

    /**
     * Closing the window through dispose clears the listener registrations and cached editors,
     * just as cancel does.
     */
    public void dispose() {
	AuthLefttableListenerManager.getInStance().clearAuthLefttableListener();
	this.authSetmap.clear();
	super.dispose();
    }

    /**
     * Shown on the right when a menu item has no AuthSetIF class.
     */
    CEdittableScrollpane defaultpanel = new CEdittableScrollpane(
	    new FlashPanel());
    
    
    private AuthSetIF getAuthSetIF(Authmenuitem authmenuitem){
	if(authmenuitem == null){
	    return null;
	}
	
	this.authSetmap.size();
	
	// A cache hit returns the same instance, so its state carries over when the menu is
	// reselected, until the cache is cleared.
	if(this.authSetmap.containsKey(authmenuitem.getMenuname())){
	    return this.authSetmap.get(authmenuitem.getMenuname());
	}
	
	try{
		
		// A null or empty class name returns null without caching anything, which makes the caller
		// show defaultpanel.
		if (authmenuitem.getAuthsetclassname() != null
				&& !authmenuitem.getAuthsetclassname().equals("")) {
		    Class cls = Class.forName(authmenuitem.getAuthsetclassname());
		    // The class must have an accessible no-arg constructor; on a reflective failure the
		    // error is shown and null is returned.
		    AuthSetIF authsetif = (AuthSetIF) cls.newInstance();
		    this.authSetmap.put(authmenuitem.getMenuname(), authsetif);
		    return authsetif;
		}
    } catch (ClassNotFoundException e) {
	logger.error("error", e);
	ErrorManager.showError(e.getMessage());
    } catch (InstantiationException e) {
	logger.error("error", e);
	ErrorManager.showError(e.getMessage());
    } catch (IllegalAccessException e) {
	logger.error("error", e);
	ErrorManager.showError(e.getMessage());
    }
		
	return null;
    }

    // 当授权列表中的菜单改变的时候
    public void authTableSelectChange(Authmenuitem authmenuitem) {
	
	// Without a chosen account set, nothing changes on the right side.
	String accountsetid = AuthPanelFactory.getInstance().getAccountsetid();
	if(accountsetid == null || "".equals(accountsetid)){
	    ErrorManager.showError("请选择要授权的账套");
	    return ;
	}
		// 没有对应的授权设置类时显示默认面板
		AuthSetIF authsetif = getAuthSetIF(authmenuitem);
		if(authsetif == null){
		    contentPanel.setRightComponent(defaultpanel);
		    contentPanel.invalidate();
		    contentPanel.repaint();
		    return ;
		}
		
		// The id is re-read from the source table's currently selected row, using the same column
		// choice as the constructor.
		int i = sourceTable.getRow();
		String id = "";
		String colname = "";
		if (source.equals("1")) {
		    id = sourceTable.getDbmodel().getItemValue(i,
			    "operatorid");
		    colname = "operatorid";
		} else if (source.equals("2")) {
		    id = sourceTable.getDbmodel().getItemValue(i, "grpid");
		    colname = "groupid";
		}
		// The editor is built for this id, account set and menu item, and then replaces whatever
		// was on the right.
		contentPanel.setRightComponent(authsetif.geteditor(id, accountsetid, authmenuitem));
		contentPanel.invalidate();
		contentPanel.repaint();
		// The factory records the current menu item only after its editor is shown.
		AuthPanelFactory.getInstance().setAuthmenuitm(authmenuitem);
    }

}
