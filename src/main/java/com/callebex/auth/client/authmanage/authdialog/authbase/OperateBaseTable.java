/*
 * Table of operation permissions laid out as a flat tree. Each module row is followed by its group
 * rows, and each group row by its operation rows, all built from ClientRegistAuthMenu. The
 * constructor registers the table as its own edit listener, hides helper columns, loads the rows
 * and ticks those saved with value "1". It then installs a renderer that shows each level with its
 * own indent and font weight. Ticking a group row copies the value to its operations, and ticking
 * a module row copies it to every later row of that module.
 */
package com.callebex.auth.client.authmanage.authdialog.authbase;

import com.callebex.auth.client.authmanage.authdialog.AuthUtil;
import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.auth.client.login.AuthitemGroup;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CLabel;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.EditableTableListener;
import com.callebex.np.gui.control.PlainTablecellRender;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

public class OperateBaseTable extends BaseAuthTable implements EditableTableListener{
	private static final long serialVersionUID = 1L;
	public OperateBaseTable(DBTableModel dm, String dataauth) {
		super(dm, dataauth);
		super.addTablelistener(this);
        onTableBuild();
        initAuthSelectRows();
        // The renderer uses the display info of authitemname and is placed on view column 0 after
        // the helper columns are hidden.
        this.getColumnModel().getColumn(0).setCellRenderer(new AuthNameRender(this, dm.getColumninfo("authitemname")));
	}

	private void onTableBuild() {
		//可排序标志
        setSortable(false);
        // These columns are still read by name from the model in onItemchanged and in the query
        // button.
        removeColumn("memo");
        removeColumn("modulename");
        removeColumn("opgroupname");
        removeColumn("qryauthflag");
	}

	private void initAuthSelectRows() {
        DBTableModel authDm = AuthUtil.loadGroupAuthData(this.authdata);
        // The rows are built even without saved data, which then leaves them all unticked.
        loadOperatorData(this.authdata);
        if(authDm==null) return ;
        int authCount = authDm.getRowCount();
        for(int i=0;i<authCount;i++){
            String authitemname=authDm.getItemValue(i, "authitemname");
            String authitemvalue=authDm.getItemValue(i, "authitemvalue");
            // Only saved value "1" ticks; names are matched across all rows, so a name that
            // appears in several modules ticks each one.
            if("1".equals(authitemvalue)){
            	for(int j=0;j<this.getDbmodel().getRowCount();j++){
                    String authitemnames = this.getDbmodel().getItemValue(j,"authitemname");
                    if(authitemname.equals(authitemnames)){
                    	this.getDbmodel().setItemValue(j,"select","1");
                    	// The row is marked as saved again after the tick, so a loaded tick does
                    	// not count as an edit.
                    	this.getDbmodel().setdbStatus(j,DBTableModel.STATUS_SAVED);
                    }
                }  
            } 
        }
        tableChanged(new TableModelEvent(this.getDbmodel()));
	}

	protected void loadOperatorData(String authdata) {
        DBTableModel dbmodel = this.getDbmodel();
        dbmodel.clearAll();
        DBTableModel moudledm = ClientRegistAuthMenu.getInstance().getoperateModulelistdm();
        // With no module list the model stays empty and no table refresh is fired.
        if(moudledm == null||moudledm.getRowCount()==0){
        	return;
        }
        for(int i =0;i<moudledm.getRowCount();i++){
        	String modulename = moudledm.getItemValue(i,"modulename");
        	String prodname = moudledm.getItemValue(i,"prodname");
        	// A module is kept when its prodname equals authdata; authdata "操作授权" keeps every
        	// module.
        	if(prodname.equals(authdata)||authdata.equals("操作授权")){
        		// The index is read before appendRow, so with 3 rows already present the new
        		// module row is row 3.
        		int mrow = dbmodel.getRowCount();
        		dbmodel.appendRow();
                dbmodel.setItemValue(mrow,"authitemname",modulename);
                dbmodel.setItemValue(mrow,"modulename",modulename);
                dbmodel.setdbStatus(mrow,DBTableModel.STATUS_SAVED);
                List<AuthitemGroup> groups = ClientRegistAuthMenu.getInstance().getAuthGroups(modulename);
                for(AuthitemGroup group :groups){
                	int row = dbmodel.getRowCount();
                	dbmodel.appendRow();
                    dbmodel.setItemValue(row,"authitemname",group.getGroupname());
                    dbmodel.setItemValue(row,"modulename",modulename);
                    dbmodel.setItemValue(row,"opgroupname",group.getGroupname());
                    dbmodel.setdbStatus(row,DBTableModel.STATUS_SAVED);
                    Iterator<String> it = group.getAuthnams();
                    while(it.hasNext()){
                    	String authitemname = it.next();
                    	int r = dbmodel.getRowCount();
                    	dbmodel.appendRow();
                    	dbmodel.setItemValue(r,"authitemname",authitemname);
                    	dbmodel.setItemValue(r,"opgroupname",group.getGroupname());
                    	dbmodel.setItemValue(r,"modulename",modulename);
                    	// Only operation rows get a query flag; group and module rows leave it
                    	// unset.
                    	dbmodel.setItemValue(r,"qryauthflag",ClientRegistAuthMenu.getInstance().getqryflag(authitemname));
                    	dbmodel.setdbStatus(r,DBTableModel.STATUS_SAVED);
                    }
                }
        	}
        }
        tableChanged(new TableModelEvent(dbmodel));
	}
	/**
	 * Names with a dot after the first character are shown as the part after the last dot,
	 * indented eight spaces in plain font, so "sales.order.add" shows as "add". Other names are
	 * bold, and group names are also indented four spaces.
	 */
	class AuthNameRender extends PlainTablecellRender{
		private static final long serialVersionUID = 1L;
		Font normal,boldg;
		public AuthNameRender(CEditableTable table1,DBColumnDisplayInfo colinfo){
			super(table1,colinfo);		
			CLabel c = new CLabel();
	        boldg=new Font(c.getFont().getName(),Font.BOLD,c.getFont().getSize());
	        normal =new Font(c.getFont().getName(),Font.PLAIN, c.getFont().getSize());
		}
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column){
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String v = "";
			CLabel clabel= new CLabel();
			clabel.setHorizontalAlignment(SwingConstants.LEFT);
			if(value instanceof String){
				v = (String)value;
			}else{
				// Values that are not Strings get the parent's component unchanged.
				return c;
			}
			if(v.indexOf(".")>0){
	            int pos = v.lastIndexOf(".");
	            v = v.substring(pos+1);
				value = v;
				value = "        "+v.trim();
				clabel.setText((String)value);
				clabel.setFont(normal);
			}else{
				if(ClientRegistAuthMenu.getInstance().isAuthGroup(v.trim())){
					value = "    "+v.trim();
				}
				clabel.setText((String)value);
				clabel.setFont(boldg);
			}
			// The label gets the row and selection styling before it replaces the parent's
			// component.
			TableXUIHelper.updateCellUI(clabel,row,isSelected);
			return clabel;
			
		}
	}
	@Override
	public void onItemchanged(int row, String colname, String oldvalue,String newvalue) {
		stopEdit();
		int count=getDbmodel().getRowCount();
		String name = getDbmodel().getItemValue(row,"authitemname");
		String modulename = getDbmodel().getItemValue(row,"modulename");
		if(name.indexOf(".")<0){
			if(ClientRegistAuthMenu.getInstance().isAuthGroup(name)){
				AuthitemGroup group = ClientRegistAuthMenu.getInstance().getGroup(modulename, name);
				int size = group.size();
				for(int i=-1;i<size;i++){
					 this.getDbmodel().setItemValue(row+1+i, "select", newvalue);
				}
			}else{
				for(int i=row;i<count;i++){
					String curmodname = getDbmodel().getItemValue(i,"modulename");
					if(curmodname.equals(modulename)){
						this.getDbmodel().setItemValue(i, "select", newvalue);
					}
				}
			}
		}
		stopEdit();
	}
}
