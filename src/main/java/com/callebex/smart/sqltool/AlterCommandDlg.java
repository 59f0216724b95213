/*
 * Modal dialog that reads commands from a tab-separated text resource into a read-only table and
 * lets the user pick one. createContentPanel builds a two-column model (command, desc), loads it
 * and selects the first row. onOk copies the selected row's command into the command field. The
 * caller reads that field through getCommand once the dialog reports it was affirmed.
 */
package com.callebex.smart.sqltool;

import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CEdittableScrollpane;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfnserver.admin.accountset.AccountsetSaveFaced;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class AlterCommandDlg extends StandardOKCancelDialog {
	
	private static final long serialVersionUID = 1L;

	Category logger=Category.getInstance(this.getClass());
	
	public AlterCommandDlg() {
		super(TPMainframe.tpframe,"选择命令",true);
	}
	@Override
	public JComponent createBannerPanel() {
		return null;
	}

	CEditTableRowindicate table=null;
	
	/**
	 * Stays null until onOk succeeds, so it is null after a cancel.
	 */
	String command;
	
	@Override
	public JComponent createContentPanel() {
		
		DBTableModel dm=createDm();
		table=new CEditTableRowindicate(dm);
		CEdittableScrollpane csp=new CEdittableScrollpane(table);
		csp.setOpaque(false);
		
		table.initRowhead();
		table.setReadonly(true);
		
		//根据皮肤要求修改列头行头
		TableXUIHelper.updateTableHeaderUI(table);
		//设置选择颜色
		TableXUIHelper.updateTableBodyUI(table,true);
		
		loadData(dm);
		// Preselecting row 0 lets OK work without a click when the list isn't empty.
		if (dm.getRowCount()>0) table.setRow(0);
		return csp;
	}

	
	private DBTableModel createDm() {
		Vector<DBColumnDisplayInfo> v=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("command","varchar","命令");
		v.add(col);

		col=new DBColumnDisplayInfo("desc","varchar","命令描述");
		col.setReadonly(true);
		v.add(col);
		return new DBTableModel(v);
	}

	private void loadData(DBTableModel dm) {
		table.getDbmodel().clearAll();
		BufferedReader rd=null;
		try{
			// The resource is found by absolute path through the AccountsetSaveFaced class and
			// decoded as GBK. Any failure here, including a missing resource, is caught, logged
			// and shown, and the table keeps whatever rows were added before the failure.
			InputStream in=AccountsetSaveFaced.class.getResourceAsStream("/com/callebex/tfn/base/bugalterhis/altercommand.txt");
			rd=new BufferedReader(new InputStreamReader(in,"GBK"));
			// This first line is read and dropped, so the file's first line acts as a header and
			// never becomes a row.
			String line=rd.readLine();
			int row=0;
			while((line=rd.readLine())!=null){
				// Lines with fewer than two tab-separated fields are skipped, and extra fields are
				// ignored; for example "a\tb\tc" gives command a and desc b. row only advances for
				// appended rows, so it tracks the index of the row just appended.
				String ss[]=line.split("\t");
				if (ss==null || ss.length<2) continue;
				dm.appendRow();
				dm.setItemValue(row,"command",ss[0]);
				dm.setItemValue(row, "desc", ss[1]);
				row++;
			}
		}catch(Exception e){
			logger.error("error", e);
			CMessageDialog.errorMessage("ERROR", e.getMessage());
		}finally{
			if (rd!=null){
				try{
					rd.close();
				}catch(Exception e){
					logger.error("error", e);
				}
			}
		}
		// This runs after the finally block, so the table is refreshed and resized even when
		// loading failed.
		table.tableChanged(new TableModelEvent(table.getDbmodel()));
		table.autoSize();
	}
	
	
	public String getCommand() {
		return command;
	}
	@Override
	public void onOk() {
		// With nothing selected the dialog stays open and command is not set.
		if (table.getSelectedRowCount()<1){
			CMessageDialog.warnMessage(this, "提示", "请选中一个命令");
			return;
		}
		int row=table.getSelectedRow();
		command=table.getDbmodel().getItemValue(row,"command");
		super.onOk();
	}
	public static void main(String[] args) {
		AlterCommandDlg dlg=new AlterCommandDlg();
		dlg.pack();
		dlg.setVisible(true);
	}

	@Override
	public Dimension getPreferredSize() {
		return new Dimension(600,400);
	}

}
