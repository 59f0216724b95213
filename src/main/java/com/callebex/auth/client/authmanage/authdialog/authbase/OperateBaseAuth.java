/*
 * Editor for operation authorization: a grouped list of modules, groups and operations with a
 * "select" column. createpanel builds an OperateBaseTable on a new OperateAuthitemDbmodel, and
 * that table loads and ticks its rows in its own constructor. The buttons tick or clear all rows,
 * tick only rows whose qryauthflag is "1", save and then copy to another account set, copy
 * permissions, and export the table through ExportExcelService. save overrides the base version:
 * it sends the result of getModifiedData with a fixed "operatorauth" parameter and no account set
 * id.
 */
package com.callebex.auth.client.authmanage.authdialog.authbase;

import com.callebex.auth.client.authmanage.authdialog.AuthCopyService;
import com.callebex.auth.client.authmanage.authdialog.AuthPanelFactory;
import com.callebex.auth.client.authmanage.authdialog.AuthUtil;
import com.callebex.auth.client.authmanage.authdialog.authdbmodel.GroupauthDbmodel;
import com.callebex.auth.client.authmanage.authdialog.authdbmodel.OperateauthDbmodel;
import com.callebex.auth.client.authmanage.authdialog.operateauth.OperateAuthitemDbmodel;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.excelmanager.ExportExcelService;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class OperateBaseAuth extends BaseAuth {
	@Override
	protected void createpanel() {
		//操作权限窗口的建立
		panel = new JPanel(new BorderLayout());
		// The table constructor already fills and ticks the rows, so the base hooks, which stay
		// empty here, have nothing left to do.
		OperateAuthitemDbmodel dm = new OperateAuthitemDbmodel();
        authtable = new OperateBaseTable(dm,this.getDataAuth());
        authjsp = new CEdittableScrollpane(authtable);
        authtable.initRowhead();
        panel.add(authjsp,BorderLayout.CENTER);
        panel.add(createbuttons(),BorderLayout.SOUTH);
        
	}
	private JPanel createbuttons() {
		JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,
                10, 6, 10));
        AbstractAction seleAll = new AbstractAction("全选") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
                authtable.stopEdit();
                DBTableModel dm = authtable.getDbmodel() ;
                for(int row = 0;row < dm.getRowCount();row++){
                	dm.setItemValue(row, "select", "1");
                }
                dm.fireTableDataChanged();
            }
        };
        AbstractAction cancelSeleAll = new AbstractAction("全消") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
                authtable.stopEdit();
                DBTableModel dm = authtable.getDbmodel() ;
                for(int row = 0;row < dm.getRowCount();row++){
                	dm.setItemValue(row, "select", "0");
                }
                dm.fireTableDataChanged();
            }
        };
        AbstractAction viewAuth = new AbstractAction("查询权") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
                // Commits any open cell edit before the loops below overwrite the "select" column.
                authtable.stopEdit();
                DBTableModel dm = authtable.getDbmodel() ;
                String str = "";
                // All ticks are cleared first, so the result shows only query flags; for flags
                // "1", "" and null the rows end up "1", "0" and "0".
                for(int row = 0;row < dm.getRowCount();row++){
                	dm.setItemValue(row, "select", "0");
                }
                for(int row = 0;row < dm.getRowCount();row++){
                	str = dm.getItemValue(row,"qryauthflag");
                	// Only an exact "1" ticks a row; null and empty flags leave the row cleared.
                	if(str!=null&&!"".equals(str)&&"1".equals(str)){
                		dm.setItemValue(row, "select", "1");
                	}
                }
                dm.fireTableDataChanged();
            }
        };
        AbstractAction copy = new AbstractAction("复制到另一个账套") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				authtable.stopEdit();
                //保存权限表
                save();
                AuthCopyService.copy(accountsetid, sourceid, AuthPanelFactory.getInstance().getSource(),getDataAuth());
            }
        };
        AbstractAction authcopy = new AbstractAction("权限复制") {
			private static final long serialVersionUID = -3335825809644558089L;
			public void actionPerformed(ActionEvent e) {
				authtable.stopEdit();
				AuthCopyService.copyAuthToOther(accountsetid, sourceid, AuthPanelFactory.getInstance().getSource(),getDataAuth());
            }
        };
        AbstractAction export = new AbstractAction("导出") {
			private static final long serialVersionUID = -3335825809644558089L;
			public void actionPerformed(ActionEvent e) {
				authtable.stopEdit();
				ExportExcelService es = new ExportExcelService("导出","导出");
				// The whole table model is passed to the export, not only the ticked rows.
				es.export(authtable.getDbmodel());
            }
        };
        buttonPanel.add(new JButton(seleAll));
        buttonPanel.add(new JButton(cancelSeleAll));
        buttonPanel.add(new JButton(viewAuth));
        buttonPanel.add(new JButton(copy));
        buttonPanel.add(new JButton(authcopy));
        buttonPanel.add(new JButton(export));
        return buttonPanel;
	}
	@Override
	public void save() {
        authtable.stopEdit();
        DBTableModel authDbmodel = null ;
        if(AuthPanelFactory.getInstance().getSource().equals("1")){
        	authDbmodel = new OperateauthDbmodel();
        }else if(AuthPanelFactory.getInstance().getSource().equals("2")){
        	authDbmodel = new GroupauthDbmodel();
        }else{
        	ErrorManager.showError("授权类型错误!");
        	return;
        }
        ParamCommand param = new ParamCommand();
        // The model is filled from the table using the data auth; unlike the base save, no data
        // code is passed.
        AuthUtil.getOperatorAuthDbmodel(authDbmodel,authtable,getDataAuth());
        // The parameter name and value are fixed here, whereas the base save uses getAuthname and
        // getDataAuth.
        param.addParam("operatorauth","能否");
        // The request carries the result of getModifiedData instead of the full model.
        authDbmodel = authDbmodel.getModifiedData();
        ClientRequest req = new ClientRequest("SYS:保存授权");
        DataCommand dcmd = new DataCommand();
        req.addCommand(dcmd);
        dcmd.setDbmodel(authDbmodel);
        // Only sourceid and source are added; unlike the base save, no accountsetid parameter is
        // sent.
        param.addParam("sourceid",this.sourceid);
        param.addParam("source",AuthPanelFactory.getInstance().getSource());
        req.addCommand(param);
        try {
            ServerResponse resp = SendHelper.sendRequest(req);
            String respcmd = resp.getCommand();
            if (respcmd.startsWith("+OK")) {
            	return;
            }else{
            	ErrorManager.showError(respcmd);
            	return;
            }
        } catch (Exception e1) {
        	logger.error("error", e1);
        	ErrorManager.showError(e1.getMessage());
        	return;
        }
    }
	/**
	 * Fixed name, although this class's save does not call it.
	 */
	public String getAuthname(){
		//operatorauth,dataauth
		return "operatorauth";
	}
	/**
	 * Empty value; this class's save does not use a data code.
	 */
	public String getDatacode(){
		return "";
	}
}
