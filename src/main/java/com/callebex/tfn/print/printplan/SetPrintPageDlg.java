/*
 * Modal dialog for choosing which functions (pages) use the print plan named at construction. The
 * banner lists the pages already assigned in t_Sys_Printtopage, and the content pane lists every
 * page with those assigned rows preselected. OK sends the selected set to the server and closes
 * only when the reply starts with "+OK". Cancel closes without saving. getpageplan is queried
 * twice, once for the banner and once for the preselection, so the two reads are separate server
 * calls.
 */
package com.callebex.tfn.print.printplan;

import com.callebex.ide.dialog.BannerPanel;
import com.callebex.ide.dialog.ButtonPanel;
import com.callebex.ide.dialog.StandardDialog;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.resource.IconsResource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Category;

public class SetPrintPageDlg extends StandardDialog
{
	static Category logger = Category.getInstance(SetPrintPageDlg.class);
	/**
	 * Used as the filter when reading assignments and written into every saved row.
	 */
	private String planname="";
	private SelectPagelistPane pagelistpane = null;
	CEditableTable table = null;
	public SetPrintPageDlg(Frame owner,String title,String planname)
	{
		// The true argument makes the dialog modal.
		super(owner,title,true);
		this.planname = planname;
	}
	  /**
     * Creates a banner panel.
     * @see com.callebex.ide.dialog.StandardDialog#createBannerPanel()
     * @see com.callebex.ide.dialog.BannerPanel
     */
    public JComponent createBannerPanel()
    {
    	DBTableModel pageplanmodel = getpageplan();
    	String pages = "";
    	
    	// A failed query returns null, and that case is treated like an empty result, so the
    	// banner then shows no pages.
    	if (pageplanmodel!=null && pageplanmodel.getRowCount()>0)
    	{
    		for(int i = 0; i < pageplanmodel.getRowCount();i++)
    		{
    			String pagename = pageplanmodel.getItemValue(i, "pagename");
    			// Joins the names with commas; pages X then Y give "X,Y".
    			if(pages.equals(""))
    				pages = pagename;
    			else
    				pages = pages+","+pagename;
    		}
    	}
    	BannerPanel headerPanel = new BannerPanel("选择功能","设置需要使用此打印方案的功能\n已指定功能:"+pages,
        		IconsResource.newicon);
    	headerPanel.setFont(new Font("宋体", Font.PLAIN, 12));
    	headerPanel.setBackground(Color.WHITE);
    	headerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        return headerPanel;
    
    }
	 /**
     * @see com.callebex.ide.dialog.StandardDialog#createContentPanel()
     */
	public JComponent createContentPanel()
	{
		// The pane must exist and list the functions before setselect(), which reads its table.
		// setselect() also fills this.table, which the OK action needs.
		this.pagelistpane = new SelectPagelistPane();
		this.pagelistpane.loadData();
		setselect();
		return pagelistpane;
	}
	
	/************************************
	* @Des:获取此打印方案已指定的功能
	*************************************/
	private DBTableModel getpageplan()
	{
		// Selects the rows of t_Sys_Printtopage whose planname matches. On an exception it logs
		// the error, shows the message and returns null.
		RemoteSelectHelper sql = new RemoteSelectHelper("t_Sys_Printtopage");  //选择功能名称
		sql.addparam("planname",this.planname);
		DBTableModel pageplanmodel = null;
		try
		{
			pageplanmodel = sql.select();
		}
		catch(Exception e)
		{
			logger.error("error",e);
			CMessageDialog.infoMessage("提示", e.getMessage());
		}
		return pageplanmodel;
	}
 /**
     * Creates a button Panel.
     * @see com.callebex.ide.dialog.StandardDialog#createButtonPanel()
     * @see com.callebex.ide.dialog.ButtonPanel
     */
    public ButtonPanel createButtonPanel()
    {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0,10,6,10));      
        // Create Ok and Cancel actions.
        AbstractAction okAction =
                new AbstractAction("确定")
                {
                    public void actionPerformed(ActionEvent e)
                    {
                    	// If saving fails, the error has already been shown; the dialog stays open
                    	// and no result is set.
                    	if(!savepageplan()) return;
                    	CMessageDialog.infoMessage("提示", "设置成功!");
                        setDialogResult(RESULT_AFFIRMED);
                        setVisible(false);
                    }
                };
        AbstractAction cancelAction =
                new AbstractAction("取消")
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        setDialogResult(RESULT_CANCELLED);
                        setVisible(false);
                    }
                };
        JButton okButton = new JButton(okAction);
        buttonPanel.addButton(okButton, "AFFIRMATIVE");
        JButton cancelButton = new JButton(cancelAction);
        buttonPanel.addButton(cancelButton, "CANCEL");
        // Registers Cancel and OK as the dialog's default actions, and OK as the root pane's
        // default button.
        setDefaultCancelAction(cancelAction);
        setDefaultAction(okAction);
        getRootPane().setDefaultButton(okButton);
        return buttonPanel;
    }
    private boolean savepageplan()
    {
    	// The saved set is the current table selection, including the rows preselected by
    	// setselect(). With nothing selected an empty set is sent, which clears the plan's pages.
    	int rows[] = table.getSelectedRows();
    	int length =0;
    	length = rows.length;
    	// Rows are built from createCols, so seqid is left unset here and only pagename and
    	// planname are filled.
    	DBTableModel savedm = new DBTableModel(createCols());
    	for(int i =0;i<length;i++)
    	{
    		String pagename = table.getDbmodel().getItemValue(rows[i], "pagename");
    		// The row count before appendRow is the index of the new row; with 2 rows already
    		// added, values go into row 2.
    		int count = savedm.getRowCount();
    		savedm.appendRow();
    		savedm.setItemValue(count, "pagename", pagename);
    		savedm.setItemValue(count, "planname", this.planname);
    	}
    	// The request carries the rows in a data command, followed by the plan name in a parameter
    	// command.
    	ClientRequest req = new ClientRequest("SYS:保存打印方案所属功能");
    	DataCommand dcmd = new DataCommand();
    	dcmd.setDbmodel(savedm);
    	req.addCommand(dcmd);
    	ParamCommand pc=new ParamCommand();
    	pc.addParam("planname", this.planname);
    	req.addCommand(pc);
    	try
    	{
    		ServerResponse resp = SendHelper.sendRequest(req);
			String respcmd = resp.getCommand();
			// Any reply that does not start with "+OK" is shown as an error message and counts as
			// a failure.
			if(respcmd.startsWith("+OK"))
			{
				return true;
	    	}
			else
			{
				CMessageDialog.errorMessage("错误",respcmd);
				return false;
			}
    	}catch(Exception e)
    	{
    		logger.error("error",e);
    		CMessageDialog.errorMessage("错误", e.getMessage());
    		return false;
    	}
    	
    }
    public void pack()
    {
    	// Sizes the dialog first, then centers it.
    	super.pack();
    	localCenter();
    }
    private void setselect()
    {
    	DBTableModel pageplanmodel = getpageplan();
    	this.table = pagelistpane.getcomp().getTable();
    	DBTableModel pagemodel = table.getDbmodel();
    	// With no existing assignments this returns before highlighting and multiple selection are
    	// switched on. Those settings are only applied when the plan already has pages.
    	if (pageplanmodel == null || pageplanmodel.getRowCount() == 0)
    	{
    		return;
    	}
    	table.setHighlightselectedrow(true);  //高亮显示选中行
    	ListSelectionModel lsm = table.getSelectionModel();
    	lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    	for(int r= 0;r<pageplanmodel.getRowCount();r++)
    	{
    		String pagename = pageplanmodel.getItemValue(r, "pagename");
    		int fr = pagemodel.searchColumnvalue("pagename", pagename);
    		// Assigned pages that are missing from the list are skipped. Each match adds a one-row
    		// interval, so the selection can span rows that are not adjacent.
    		if(fr < 0) continue;
    		lsm.addSelectionInterval(fr, fr);
    	}
    	
    }
    /**
     * Column definitions for the saved rows: seqid is the primary key and takes its value from the
     * sequence t_sys_printtopage_seq, followed by pagename and planname.
     */
    static Vector<DBColumnDisplayInfo> createCols()
    {
    Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
    
      DBColumnDisplayInfo col = null;    
      col = new DBColumnDisplayInfo("seqid", "number", "主键ID");
      col.setIspk(true);
      col.setSeqname("t_sys_printtopage_seq");
      cols.add(col);
      col = new DBColumnDisplayInfo("pagename", "varchar", "功能名称");
      cols.add(col);
      col = new DBColumnDisplayInfo("planname", "varchar", "打印方案名称");
      cols.add(col);
      return cols;
    }
}
