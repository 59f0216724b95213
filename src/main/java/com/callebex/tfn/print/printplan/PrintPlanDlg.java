/*
 * Modal dialog that lists every page-to-plan mapping from t_sys_printtopage, ordered by page name,
 * in a read-only two-column table. createContentPanel builds the table, then copies the query
 * result into the table's own model. On OK, the selected row's plan name is used to download that
 * plan file under classes/打印方案 before the dialog closes.
 */
package com.callebex.tfn.print.printplan;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.anyprint.Printplan;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * 打印方案管理
 */
public class PrintPlanDlg extends StandardOKCancelDialog{
	private static final long serialVersionUID = 1L;

	public PrintPlanDlg() {
		super(TPMainframe.tpframe,"打印方案",true);
	}
	private JPanel panel = null;
	
	@Override
	public JComponent createBannerPanel() {
		return null;
	}
	@Override
	public JComponent createContentPanel() {
		panel = new JPanel();
		init();
		// init must run before bind, because bind appends rows into the model that init creates.
		bind(getpageplan());
		return panel;
	}
	
	CEditTableRowindicate table=null;
	DBTableModel dbtablemodel=null;
	DBTableModel oridbmodel=null;
	/**
	 * Sorting is turned off so that view row indexes equal model row indexes, which onOk relies on
	 * when it reads the selected row.
	 */
	protected void init(){
		panel.setLayout(new BorderLayout());
		oridbmodel=createDbtablemodel();
		table=new CEditTableRowindicate(oridbmodel){
			private static final long serialVersionUID = 1L;
		};
		TableXUIHelper.updateTableBodyUI(table,true);
        TableXUIHelper.updateTableHeaderUI(table);
		
		CEdittableScrollpane csp=new CEdittableScrollpane(table);
		table.initRowhead();
		table.setSortable(false);
		panel.add(csp,BorderLayout.CENTER);
	}
	  /**
     * 创建功能名称与打印方案名称的表格模型
     * @return
     */
    private DBTableModel createDbtablemodel(){
    		Vector<DBColumnDisplayInfo> cols=new Vector<DBColumnDisplayInfo>();
    		DBColumnDisplayInfo col;
			col=new DBColumnDisplayInfo("pagename","varchar","功能名称");
			col.setReadonly(true);
			cols.add(col);
			
			col=new DBColumnDisplayInfo("planname","varchar","打印方案名称");
			col.setReadonly(true);
			cols.add(col);	
    	return new DBTableModel(cols);
    }
	
	public Dimension getPreferredSize(){

		return new Dimension(850,500);
	}
	private  DBTableModel getpageplan(){
		RemoteSelectHelper sql=new RemoteSelectHelper("t_sys_printtopage");
		DBTableModel pageplanmodel=null;
		sql.orderAsc("pagename");
		try{
			pageplanmodel=sql.select();
		}
		catch(Exception  e){
			logger.error("error",e);
			 CMessageDialog.infoMessage("提示",e.getMessage());
		}
		return pageplanmodel;
		
	}
	/**
	 * Each source row is appended at the current end of the model and both columns are written at
	 * that index; a null result from a failed query leaves the table empty.
	 */
	private void bind(DBTableModel dm){
		if (dm==null) return;
		int r=0;
		for(int row=0;row<dm.getRowCount();row++){
			 r=oridbmodel.getRowCount();
			 oridbmodel.appendRow();
			 oridbmodel.setItemValue(r,"pagename", dm.getItemValue(row,"pagename"));
			 oridbmodel.setItemValue(r,"planname", dm.getItemValue(row,"planname"));
		}
	}
	public void onOk() {
		// OK without a selection only shows a warning, and the dialog stays open because
		// super.onOk is not reached.
		if(table.getSelectedRowCount()<1){
			CMessageDialog.warnMessage(this,"提示","请选择一条记录");
			return;
		}
		int row=table.getSelectedRow();
		String planname= table.getDbmodel().getItemValue(row,"planname");
		// The returned file is not used here; if the download fails the error is shown and the
		// dialog still closes.
		getPlanfile(planname);
		super.onOk();
	}
	
	  private  File getPlanfile(String filename){
		  	// The path is relative to the working directory; its parent folders are created first
		  	// so the download has a place to write.
		  	File file=new File("classes/打印方案/"+filename+".printplan");
			file.getParentFile().mkdirs();
			File planfile=null;
			try{
				planfile=Printplan.downloadPrintplan(file );
			}catch(Exception e){
				logger.debug(e.getMessage());	
				ErrorManager.showError(e.getMessage());
			}
			return planfile;
		}   
}
