/*
 * Modal dialog asking for the accounting year and period of an indicator analysis. The form starts
 * with the current operator's year and month, the month combo offers 1 up to monthcnt, and OK only
 * succeeds once both values are filled. Callers then read the choice from row 0 of
 * getConditeDbmodel.
 */
package com.callebex.tfn.als.norm;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.formhandler.PaneFormsaveHandler;
import com.callebex.tfn.mainframe.TPMainframe;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * 指标分析期间条件窗口
 *
 */
public class NormconditeDlg extends StandardOKCancelDialog
{
	private static final long serialVersionUID = 1L;
	String monthcnt ="";
	public NormconditeDlg(String cnt)
	{
		super(TPMainframe.tpframe , "分析期间", true) ;
		monthcnt = cnt;
	}

	public JComponent createBannerPanel()
	{
		return null ;
	}
	 ConditePane pane =null;

	public  JComponent createContentPanel()
	{
		 pane = new ConditePane();
		 pane.getDbmodel().setItemValue(0, "accyear", TUserinfo.getCurrentoperator().getAccyear());
		 pane.getDbmodel().setItemValue(0, "accmonth", TUserinfo.getCurrentoperator().getAccmonth());
		 pane.dbmodel2form();
		 return pane;
	}

	class ConditePane extends DesignablePanel
	{

		private static final long serialVersionUID = 1L;

		public ConditePane()
		{
			super("normconditepane", new PaneFormsaveHandler("normconditepane"));

			this.initFromDbmodelNew();
		}

		@Override
		protected DBTableModel createDbmodel()
		{
			Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>() ;
			DBColumnDisplayInfo col = null;
			{
				col =new DBColumnDisplayInfo("accyear", "number", "会计年");
				infos.add(col);
			}
			
			{
				col =new DBColumnDisplayInfo("accmonth", "number", "会计期");
				col.setEditcomptype("combobox");
				// With monthcnt "12" the items are "1" to "12"; a non-numeric count makes parseInt
				// throw.
				for(int i =1;i<=Integer.parseInt(monthcnt);i++)
				{
					col.addComboxBoxItem(i+"", i+"");
				}
				infos.add(col);
			}

			return new DBTableModel(infos) ;
		}
		
	}

	/**
	 * Returns null-backed state until createContentPanel has built pane; NormIndexComp reads it
	 * only after isOk.
	 */
	public DBTableModel getConditeDbmodel()
	{
		return pane.getDbmodel();
	}

	/**
	 * Editing is stopped and the form copied into the model before reading, so a value still being
	 * typed counts. An empty year or month shows an error and skips super.onOk, so the dialog is
	 * not confirmed.
	 */
	public void onOk()
	{
		pane.stopEdit();
		pane.form2dbmodel();
		String accyear =pane.getDbmodel().getItemValue(0, "accyear");
		String accmonth =pane.getDbmodel().getItemValue(0, "accmonth");
		if((accyear==null)||(accyear.length()==0))
		{
			ErrorManager.showError("会计年不能为空！");
			return ;
		} 
		if((accmonth==null)||(accmonth.length()==0))
		{
			ErrorManager.showError("会计期不能为空！");
			return ;
		}
		super.onOk();	
	}
	
}
