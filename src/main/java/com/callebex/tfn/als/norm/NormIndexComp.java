/*
 * Table component showing indicator analysis results for one accounting year and period. After
 * page initialisation it fetches data for the component's own year and month; the "指标分析" command
 * asks for a period through NormconditeDlg and fetches again, and "导出EXCEL" exports the table
 * after a permission check. Each fetch sends year and month to the server and replaces dbmodel's
 * rows with the returned result. The inner pane creates dbmodel and table, which the handlers then
 * share.
 */
package com.callebex.tfn.als.norm;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.excelmanager.ExportExcelService;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.TablecompBase;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

/**
 * 指标分析组件
 *
 */
public class NormIndexComp extends TablecompBase
{
	Category logger =Category.getInstance(NormIndexComp.class);
	public static final String COMPNAME ="报表分析.指标分析元件";

	IndexnormAnalysisPane pane =null;
	/**
	 * Number of periods offered by the period dialog; stays "12" unless onPage finds a current
	 * account set.
	 */
	String monthcnt="12";
	/**
	 * Keys are the command names exposed through getHanldeMap; both are matched in onEventHandle.
	 */
	protected HashMap<String, String> cmdmap =new HashMap<String,String>();
	/**
	 * 工厂方法
	 * @return
	 */
	public static NormIndexComp createComp()
	{
		return new NormIndexComp();
	}

	public NormIndexComp()
	{
		compname = COMPNAME;
		comptype ="表格";
		compdesc = "指标分析" ;
		initComp();
	}

	public JComponent getEditcomp()
	{
		return pane ;
	}

	protected void initComp()
	{
		pane = new IndexnormAnalysisPane();
		loadCmdmap();
	}
	protected  void loadCmdmap()
	{
		cmdmap.clear();
		cmdmap.put("指标分析", "");
		cmdmap.put("导出EXCEL", "");
	}
	public HashMap<String, String> getHanldeMap()
	{
		return cmdmap;
	}
	
	/**
	 * Handled events return 0, including a "命令:发送请求" event whose name matches neither command; all
	 * other events go to the base class.
	 */
	public int onEventHandle(CompEventDefine evt)
	{
		if (evt.getEventname().equals("页面初始化后"))
		{ // 页面初始化后事件
			return onPage();
		} else
		if (evt.getEventname().equals("命令:发送请求"))
		{
			String key =evt.getParamvalue("事件名");
            if(key.equals("指标分析"))
            {
            	onAanlysis();
            	 
            
            }else if(key.equals("导出EXCEL"))
            {
            	onExport();
            }
			return 0;
		} else
			return super.onEventHandle(evt);
	}
	
	/**
	 * Sorting is turned off before the first fetch.
	 */
	protected int onPage()
	{
		TAccountsetInfo info =TAccountsetManager.getInstance().getCurrentAccountsetInfo();
		if(info!=null)
			monthcnt =info.getMonthcnt();
		table.setSortable(false);
		String accyear =this.getAccyear();
		String accmonth =this.getAccmonth();
		onQueryAnalysis(accyear,accmonth);
		return 0;
	}
	
	protected String getQueryCommand()
	{
		return "ALS:查询指标分析数据";
	}

	private void onAanlysis()
	{
		NormconditeDlg dlg= new NormconditeDlg(monthcnt);
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk())
			return ;
		DBTableModel dm =dlg.getConditeDbmodel();
		String accyear =dm.getItemValue(0, "accyear");
		String accmonth =dm.getItemValue(0, "accmonth");
		onQueryAnalysis(accyear,accmonth);
	}
	/**
	 * The request name comes from getQueryCommand, which subclasses can override; year and month
	 * go as two string commands in that order.
	 */
	private void onQueryAnalysis(String accyear,String accmonth )
	{
		ClientRequest req = new ClientRequest(getQueryCommand());
		req.addCommand(new StringCommand(accyear));
		req.addCommand(new StringCommand(accmonth));
		
		ServerResponse resp = null;
		try
		{
			resp = SendHelper.sendRequest(req);
		}catch(Exception e)
		{
			logger.error(e);
			// On a send failure the table keeps its previous rows.
			return;
		}
		String cmd = resp.getCommand();
		// Any reply other than "+OK" is treated as an error text: it is shown and the table
		// emptied so no stale rows remain.
		if(!cmd.equals("+OK"))
		{
			ErrorManager.showError(cmd);
			dbmodel.clearAll();
			this.dataChanged();
			return;		
		}
        // The result model is command 1 of the response; its rows are copied into dbmodel and the
        // table is told to refresh.
        DBTableModel dm= ((DataCommand)resp.commandAt(1)).getDbmodel();
		dbmodel.clearAll();
		dbmodel.bindMemds(dm);
		table.tableChanged(new TableModelEvent(dbmodel));  
	}
	
	/**
	 * Export requires the "报表分析.指标分析.能否导出" action right; without it a message is shown and nothing
	 * is written.
	 */
	private void onExport()
	{
		//判断权限
		if ( !ClientauthManager.getInstance()
					.isActionenable("报表分析.指标分析.能否导出"))
			{
				CMessageDialog.errorMessage("提示:", "您没有操作权限,请联系系统管理员!");
				return;
			}
    			ExportExcelService ees =new ExportExcelService("指标分析","分析结果");			
                ees.export(table);
    	
	}
	public static Compbase createComp_2()
	{ 
		return createComp();
	}
	class IndexnormAnalysisPane extends JPanel
	{
		private static final long serialVersionUID = 1L;

		public IndexnormAnalysisPane()
		{
			// Sets the fields dbmodel and table of the outer component, which the fetch and export
			// code rely on.
			this.setLayout(new LedagerCompLayout());
			NormIndexComp.this.dbmodel =new NormIndexDBModel();
			NormIndexComp.this.table =new CEditTableRowindicate(dbmodel);
			NormIndexComp.this.table.initRowhead();
			JScrollPane jsp =new JScrollPane(table);
			NormIndexComp.this.table.setReadonly(true);
			TableXUIHelper.updateTableHeaderUI(table);
			TableXUIHelper.updateTableBodyUI(table, true);
			this.add(jsp,BorderLayout.CENTER);
		}
	}
	
	class LedagerCompLayout extends  BorderLayout
	{

		private static final long serialVersionUID = 1L;

		/**
		 * After the normal border layout, stretches the table to the parent's full width while
		 * keeping its y position and height.
		 */
		public void layoutContainer(Container parent)
		{
			 super.layoutContainer(parent);
			 Dimension d =parent.getSize();
			 table.setBounds(0, table.getBounds().y, d.width, table.getBounds().height);
		}		
	}
}
