/*
 * Modal dialog for editing one row of auxiliary settings. The content pane is built on
 * TcashAuxDbmodel and filled from the caller's model. It then locks the code ranges of any item
 * whose flag is not "1". Each flag change on the form goes through the change listener to
 * setPaneDbcolumnInfo. That method keeps at most one item active: checking one clears and locks
 * every other item's range and sets their flags to "0". The caller reads the result through
 * getAuxPaneDbmodel, which only works after createContentPanel has built the pane.
 */
package com.callebex.tfn.gl.client.cashflow.TcashAccount.adjudlg;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.component.DesignablePaneHelper;

import java.util.Vector;

import javax.swing.JComponent;

public class TcashAuxDlg extends StandardOKCancelDialog{
	private static final long serialVersionUID = 1L;
	/**
	 * Created in createContentPanel, so it stays null until the dialog content is built.
	 */
	AuxPane auxpane=null;
	/**
	 * Source row supplied by the caller, which may be null or empty.
	 */
	DBTableModel auxdb=null;
	public TcashAuxDlg(DBTableModel auxdb) {
		super(TPMainframe.tpframe, "辅助核算", true);
		this.auxdb=auxdb;
	}

	public JComponent createBannerPanel() {
		return null;
	}

	/**
	 * The listener is attached and data bound before the lock loop. The loop then reads flags from
	 * row 0 of the pane model, which must already exist.
	 */
	public JComponent createContentPanel() {
		auxpane=new AuxPane();
		auxpane.addDesignableformChangeListener(new DesignableformChangeHandler());
		bindData();
		
		String[] flagcols=new String[] {"deptflag","companyflag","employeeflag","goodsflag","projectflag"};
		String[] codecols=new String[] {"deptcode","companycode","employeecode","goodscode","projectcode"};
		
		// Code ranges of unchecked auxiliary items are not editable
		for(int i=0;i<codecols.length;i++){
			if(!auxpane.getDbmodel().getItemValue(0, flagcols[i]).equals("1")){
				auxpane.getDbmodel().getDBColumnDisplayInfo("s"+codecols[i]).setReadonly(true);
				auxpane.getDbmodel().getDBColumnDisplayInfo("e"+codecols[i]).setReadonly(true);
			}
		}
		return auxpane;
	}
	
	 /**
	  * Registers a lookup on both the start and the end code column of each item. For i=0 and k=1,
	  * the lookup on "edeptcode" writes its companyid to "edeptid" and its companycode to
	  * "edeptcode". Every lookup shares one filter restricted to the current operator's account
	  * set.
	  */
	 protected void installCodehov(){
	        DesignablePaneHelper panehelper=
	          new DesignablePaneHelper(auxpane);
	          
	        String[] inputids=new String[] { "deptid","companyid","employeeid","projectid","goodsid"};
	        String[] inputcolumns=new String[] {"deptcode","companycode","employeecode","projectcode","goodscode"};
	        String[] returnids=new String[] {"companyid","companyid","employeeid","projectid","goodsid"};
	        String[] returncolumns=new String[] {"companycode","companycode","employeecode","projectcode","goodscode"};
	        String[] pagenames=new String[] {"hov.系统部门选择帮助页面","hov.系统单位选择帮助界面","hov.系统职员选择帮助页面","hov.系统项目选择帮助页面","hov.系统货品选择帮助页面"};
	        String[] compnames=new String[] {"系统管理.部门缓存","系统管理.单位缓存","系统管理.职员缓存","系统管理.项目缓存","系统管理.货品缓存"};
	        
	        String[] flagcols=new String[] {"s","e"};
	        Vector<NVPair> wheres=new Vector<NVPair>();
	        wheres.addElement(new NVPair("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid()));
	        for (int i=0;i<inputids.length;i++)
	        {
	        	for(int k=0;k<flagcols.length;k++){
					Vector<NVPair> colmap=new Vector<NVPair>();
					colmap.addElement(new NVPair(returnids[i],flagcols[k]
							+inputids[i]));
					colmap.addElement(new NVPair(returncolumns[i],flagcols[k]
							+inputcolumns[i]));
		            panehelper.addHelpListener(
		            		flagcols[k]+inputcolumns[i],pagenames[i],compnames[i],colmap,wheres);
	        	}
	        }
	 }

	/**
	 * initFromDbmodelNew runs in the constructor, so the form is laid out from TcashAuxDbmodel's
	 * columns as soon as the pane exists.
	 */
	class AuxPane extends DesignablePanel{
		private static final long serialVersionUID = 1L;
		public AuxPane(){
			super("auxpane",new PaneFormsaveHandler("Tauxpane"));
			initFromDbmodelNew();
		}
		
		protected DBTableModel createDbmodel(){
			return new TcashAuxDbmodel();
		}	
	}
	
	
	/**
	 * With no source rows the pane keeps its own model untouched. Otherwise its content is
	 * cleared, bound to auxdb, and pushed to the form.
	 */
	private void bindData(){
		if(auxdb==null||auxdb.getRowCount()==0)
			return;
		auxpane.getDbmodel().clearAll();
		auxpane.getDbmodel().bindMemds(auxdb);
		auxpane.dbmodel2form();
	}
	
	public DBTableModel getAuxPaneDbmodel(){
		return auxpane.getDbmodel();
	}
	
	class DesignableformChangeHandler implements DesignableformChanged
    {
      @Override
      public void valueChanged(String colname,String value){
    	  onValueChanged(colname,value);
      }
    }
	
	/**
	 * Only the five flag columns react. Changes to any other column are ignored.
	 */
	private void onValueChanged(String colname, String value){
		if(colname.equals("deptflag")){
			setPaneDbcolumnInfo(value, "deptcode", "deptid",colname);
		}else if(colname.equals("companyflag")){
			setPaneDbcolumnInfo(value, "companycode", "companyid",colname);
		}else if(colname.equals("employeeflag")){
			setPaneDbcolumnInfo(value, "employeecode", "employeeid",colname);
		}else if(colname.equals("goodsflag")){
			setPaneDbcolumnInfo(value, "goodscode", "goodsid",colname);
		}else if(colname.equals("projectflag")){
			setPaneDbcolumnInfo(value, "projectcode", "projectid",colname);
		}
	}
	
	private void setPaneDbcolumnInfo(String value,String code,String id, String colname){
		auxpane.form2dbmodel();
		// Checking an item keeps its own range editable. It clears the code and id ranges of the
		// other four, locks their codes, and sets their flags to "0". For example, checking
		// goodsflag leaves only goodscode editable.
		if(value != null && value.equals("1")){			
			auxpane.getDbmodel().getDBColumnDisplayInfo("s"+code).setReadonly(false);
			auxpane.getDbmodel().getDBColumnDisplayInfo("e"+code).setReadonly(false);
			String[] inputids=new String[] { "deptid","companyid","employeeid","projectid","goodsid"};
			String[] inputcolumns=new String[] {"deptcode","companycode","employeecode","projectcode","goodscode"};
			String[] flagcols=new String[] {"deptflag","companyflag","employeeflag","goodsflag","projectflag"};
			for (int i=0;i<inputcolumns.length;i++){			
				String scode=inputcolumns[i];
				if(!scode.equals(code)){
					auxpane.getDbmodel().setItemValue(0, "s"+scode, "");
					auxpane.getDbmodel().setItemValue(0, "e"+scode, "");
					auxpane.getDbmodel().getDBColumnDisplayInfo("s"+scode).setReadonly(true);
					auxpane.getDbmodel().getDBColumnDisplayInfo("e"+scode).setReadonly(true);
				}
			}
			for (int i=0;i<inputids.length;i++){			
				String sid=inputids[i];
				if(!sid.equals(id)){
					auxpane.getDbmodel().setItemValue(0, "s"+sid, "");
					auxpane.getDbmodel().setItemValue(0, "e"+sid, "");
				}
			}
			for (int i=0;i<flagcols.length;i++){
				String col=flagcols[i];
				if(!col.equals(colname)){
					auxpane.getDbmodel().setItemValue(0, col, "0");
				}
			}
		}else{
			// When the item is unchecked, or the value is null, its own codes and ids are emptied
			// and its code range is locked.
			auxpane.getDbmodel().setItemValue(0, "s"+code, "");
			auxpane.getDbmodel().setItemValue(0, "e"+code, "");
			auxpane.getDbmodel().setItemValue(0, "s"+id, "");
			auxpane.getDbmodel().setItemValue(0, "e"+id, "");
			
			auxpane.getDbmodel().getDBColumnDisplayInfo("s"+code).setReadonly(true);
			auxpane.getDbmodel().getDBColumnDisplayInfo("e"+code).setReadonly(true);
		}
		auxpane.dbmodel2form();
	}
	

}
