/*
 * Editor for data authorization: a table of records from a database table with a "select" column,
 * above a row of buttons. createpanel builds the table from the subclass's model.
 * initAuthSelectRows, which geteditor runs after it, reloads the rows through loadAuthDbmodel and
 * ticks each row whose data code column matches a saved authitemvalue. The buttons tick or clear
 * every row, save and then copy to another account set, or copy permissions through
 * AuthCopyService.
 */
package com.callebex.auth.client.authmanage.authdialog.authbase;

import com.callebex.auth.client.authmanage.authdialog.AuthCopyService;
import com.callebex.auth.client.authmanage.authdialog.AuthPanelFactory;
import com.callebex.auth.client.authmanage.authdialog.AuthUtil;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.DBTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.TableModelEvent;

public abstract class DataBaseAuth extends BaseAuth {
	@Override
	protected void createpanel() {
		//数据权限窗口的建立
		panel = new JPanel(new BorderLayout());
        // This model object is kept; loadData later clears it and binds the loaded rows into it.
        DBTableModel dbmodel = this.getDataAuthDBModel();
        authtable = new BaseAuthTable(dbmodel,this.getDataAuth());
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
                // Commits any open cell edit first, so the editor's value is not written back over
                // the loop's result.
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
                // Unlike select-all, clear-all also calls fireDatachanged before the table
                // refresh.
                dm.fireDatachanged();
                dm.fireTableDataChanged();
            }
        };
        AbstractAction copy = new AbstractAction("复制到另一个账套") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
                //保存权限表
                save();
                // save returns nothing, so the copy still runs after save has shown an error.
                AuthCopyService.copy(accountsetid, sourceid, AuthPanelFactory.getInstance().getSource(),getDataAuth());
            }
        };
        AbstractAction copyAuth = new AbstractAction("权限复制") {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				// This button neither stops editing nor saves, so ticks not yet saved are not
				// written first.
				AuthCopyService.copyAuthToOther(accountsetid, sourceid, AuthPanelFactory.getInstance().getSource(),getDataAuth());
            }
        };

        
        buttonPanel.add(new JButton(seleAll));
        buttonPanel.add(new JButton(cancelSeleAll));
        buttonPanel.add(new JButton(copy));
        buttonPanel.add(new JButton(copyAuth));
        return buttonPanel;
	}

	@Override
	protected void initAuthSelectRows() {
		//数据权限窗口装载已经设置的权限，select=1
		this.loadData();
		DBTableModel authDm = AuthUtil.loadGroupAuthData(this.getDataAuth());
        // With no saved data the freshly loaded rows stay unticked.
        if(authDm==null) return ;
        int authCount = authDm.getRowCount();
        for(int i=0;i<authCount;i++){
            String authitemvalue=authDm.getItemValue(i, "authitemvalue");
            // Empty values are skipped; a value such as "A01" ticks every row whose data code
            // column is "A01", so duplicate codes are all ticked.
            if(authitemvalue!=null&&!authitemvalue.equals("")){
                for(int j=0;j<this.authtable.getDbmodel().getRowCount();j++){
                    String code=this.authtable.getDbmodel().getItemValue(j,getDatacode());
                    if(authitemvalue.equals(code)){
                        this.authtable.getDbmodel().setItemValue(j,"select","1");
                    }
                }  
            } 
        }
        authtable.tableChanged(new TableModelEvent(authtable.getDbmodel()));
	}
	protected void loadData(){
		DBTableModel dbmodel= this.loadAuthDbmodel();
		dbmodel.transKey2title();
		// The old rows are cleared and the loaded rows are bound in their place.
		this.authtable.getDbmodel().clearAll();
		this.authtable.getDbmodel().bindMemds(dbmodel);
	}

	protected DBTableModel loadAuthDbmodel() {
		return AuthUtil.loadDataDBmodel(this.getTablename(), this.getDatacode());
	}
	/*******models***********/
	protected abstract DBTableModel getDataAuthDBModel();
	protected abstract String getTablename();
}
