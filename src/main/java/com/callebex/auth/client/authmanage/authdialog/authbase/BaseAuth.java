/*
 * Builds an authorization editor panel and sends its edits to the server. geteditor stores the
 * source id, account set id and menu item and pushes both ids into the shared AuthPanelFactory
 * instance. It rebuilds the panel through createpanel, onTableBuild and initAuthSelectRows only
 * when no panel exists or either id has changed. save reads the factory's source ("1" for operate,
 * "2" for group) to pick a db model, fills it from the table through AuthUtil, and sends it with
 * parameters as a single "SYS:保存授权" request. Subclasses supply the panel, the auth name, the data
 * auth and the data code.
 */
package com.callebex.auth.client.authmanage.authdialog.authbase;

import com.callebex.auth.client.authmanage.authdialog.AuthPanelFactory;
import com.callebex.auth.client.authmanage.authdialog.AuthSetIF;
import com.callebex.auth.client.authmanage.authdialog.AuthUtil;
import com.callebex.auth.client.authmanage.authdialog.authdbmodel.GroupauthDbmodel;
import com.callebex.auth.client.authmanage.authdialog.authdbmodel.OperateauthDbmodel;
import com.callebex.auth.client.enginer.Authmenuitem;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public abstract class BaseAuth implements AuthSetIF{
	Category logger = Category.getInstance(this.getClass());
	/**
	 * Assigned by the subclass's createpanel; save calls stopEdit on it, so calling save before
	 * geteditor would throw a NullPointerException.
	 */
	BaseAuthTable authtable;
	CEdittableScrollpane authjsp;
	JPanel panel = null; 
	//sourceid
	String sourceid = "";
	//accountsetid
	String accountsetid = "";
	Authmenuitem menuitem = null;
	/**
	 * The factory ids are updated on every call, but a cached panel is returned unchanged when
	 * both ids match the previous call.
	 */
	public JPanel geteditor(String sourceid,String accountsetid,Authmenuitem menuitem){
		String oldsourceid = this.sourceid;
		this.sourceid = sourceid;
		// The previous values are kept before being overwritten so the check below can detect a
		// change of account set or source.
		String old = this.accountsetid;
		this.accountsetid = accountsetid;
		this.menuitem = menuitem;
		AuthPanelFactory.getInstance().setSourceid(sourceid);
		AuthPanelFactory.getInstance().setAccountsetid(accountsetid);
		// The panel is rebuilt on the first call or when the account set or the sourceid changes.
		if(panel == null||old == null||!old.equals(accountsetid)
				||oldsourceid == null||!oldsourceid.equals(sourceid)){
			// createpanel must run first because the two hooks after it work on the authtable it
			// creates.
			createpanel();
			onTableBuild();
			initAuthSelectRows();
		}
		return panel;
	}
	protected abstract void createpanel();
	public void save() {
        authtable.stopEdit();
        DBTableModel authDbmodel = null ;
        if(AuthPanelFactory.getInstance().getSource().equals("1")){
        	authDbmodel = new OperateauthDbmodel();
        }else if(AuthPanelFactory.getInstance().getSource().equals("2")){
        	authDbmodel = new GroupauthDbmodel();
        }else{
        	// Any source other than "1" or "2" stops here and nothing is sent.
        	ErrorManager.showError("授权类型错误!");
        	return;
        }
        AuthUtil.getDataAuthDbmodel(authDbmodel,authtable,this.getDatacode(),this.getDataAuth());
        ParamCommand param = new ParamCommand();
        // The parameter key is the subclass's auth name and its value is the data auth string.
        param.addParam(this.getAuthname(),this.getDataAuth());
        ClientRequest req = new ClientRequest("SYS:保存授权");
        DataCommand dcmd = new DataCommand();
        req.addCommand(dcmd);
        dcmd.setDbmodel(authDbmodel);
        // This is the account set id that geteditor last set on the factory.
        param.addParam("accountsetid",AuthPanelFactory.getInstance().getAccountsetid());
        param.addParam("sourceid",this.sourceid);
        param.addParam("source",AuthPanelFactory.getInstance().getSource());
        req.addCommand(param);
        try {
            ServerResponse resp = SendHelper.sendRequest(req);
            String respcmd = resp.getCommand();
            // A response command starting with "+OK" is success; any other text is shown to the
            // user as the error message.
            if (respcmd.startsWith("+OK")) {
            	return;
            }else{
            	ErrorManager.showError(respcmd);
            	return;
            }
            
        } catch (Exception e1) {
        	// Send failures are logged and shown, and never rethrown to the caller.
        	logger.error("error", e1);
        	ErrorManager.showError(e1.getMessage());
        	return;
        }
    }
	/******model***/
	public abstract String getAuthname();//operatorauth,dataauth
	public abstract String getDataAuth();
	public abstract String getDatacode();
	/**
	 * Empty hook, called after createpanel on each rebuild.
	 */
	protected void onTableBuild() {
		
	}

	protected void initAuthSelectRows() {
		
	}

}
