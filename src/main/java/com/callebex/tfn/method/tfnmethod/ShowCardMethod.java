/*
 * Opens a card page in a dialog when a table component is double-clicked, edits the clicked row
 * there and copies the result back. installMethod resolves the table, creates the card page and
 * finds the card component inside it. A double-click runs onShowCardPage, which shows CardDlg; on
 * init the dialog binds the table row into the card's row 0. On confirmation, card row 0 is bound
 * back into the table row and a save command is fired.
 */
package com.callebex.tfn.method.tfnmethod;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.VisiablepageDlg;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.SelectpagePane;
import com.callebex.tpexp.tpclient.method.Stringparam;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class ShowCardMethod extends CompmethodDefine
{
	Category logger = Category.getInstance(ShowCardMethod.class);

	public static final String methodname = "产品:表格显示卡片方法";

	public static final String desc = "双击表格显示卡片信息";

	public static final String param_tablecomp = "表格元件";

	public static final String param_cardpage = "卡片页面";

	public static final String param_cardcomp = "卡片元件";

	public ShowCardMethod()
	{
		super("产品:表格显示卡片方法");
		addParam(new CompnameParam(param_tablecomp));
		addParam(new Stringparam(param_cardpage));
		addParam(new CompnameParam(param_cardcomp));
	}

	public String getDesc()
	{
		return desc;
	}

	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname)
	{
		if (paramname.equals(param_tablecomp))
		{
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
			return pane;
		}
		if (paramname.equals(param_cardpage))
		{
			SelectpagePane pane = new SelectpagePane(compmgr, listener, getParam(paramname), null);
			return pane;
		}
		if (paramname.equals(param_cardcomp))
		{
			// Card components come from the chosen card page's own component manager, so the page
			// parameter must be set first; otherwise no panel is returned.
			Pagedefine page = Pagefactory.createPage(getParamvalue(param_cardpage));
			if (page == null)
			{
				logger.debug("请先选择\"帮助页面名称\"后再选择帮助页面中的元件");
				return null;
			}
			SelectcompnamePane pane = new SelectcompnamePane(page.getCompmanager(), listener, getParam(paramname), null);
			return pane;
		}
		return null;
	}

	private ISppaneComponent tablecomp = null;
	private Pagedefine cardpage = null;
	private ISppaneComponent cardcomp = null;

	public int installMethod(ISpCompmanager compmgr)
	{
		super.installMethod(compmgr);

		tablecomp = compmgr.getComp(getParamvalue(param_tablecomp));
		if (tablecomp == null)
		{
			logger.error("找不到参数表格元件");
			return -1;
		}
		addRelatecomp(tablecomp);
		// The card page is created once here, so every dialog opened later shows the same card
		// component instance.
		cardpage = Pagefactory.createPage(getParamvalue(param_cardpage));
		if (cardpage == null)
		{
			logger.error("找不到参数卡片页面");
			return -1;
		}
		cardcomp = cardpage.getComp(getParamvalue(param_cardcomp));
		if (cardcomp == null)
		{
			logger.error("找不到参数卡片元件");
			return -1;
		}

		compmgr.installCompeventListener("鼠标双击", tablecomp.getCompname(), this);
		return 0;
	}

	/**
	 * Cleared while a card dialog is handled, so a double-click arriving meanwhile returns -1
	 * instead of opening a second dialog.
	 */
	boolean canfire = true;

	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event)
	{
		if (eventcomp.equals(tablecomp))
		{
			if (event.getEventname().equals("鼠标双击"))
			{
				if (!canfire)
				{
					return -1;
				}
				canfire = false;
				onShowCardPage();
				canfire = true;
			}
		}
		return 0;
	}

	private void onShowCardPage()
	{
		int row = tablecomp.getRow();
		// A negative row means no table row is current, so no dialog opens.
		if (row < 0)
		{
			return;
		}
		int r = 0;
		CardDlg dlg = new CardDlg(row);
		dlg.pack();
		dlg.setVisible(true);
		// Any result other than confirmation leaves the table row untouched.
		if (dlg.getDialogResult() != CardDlg.RESULT_AFFIRMED)
		{
			return;
		}

		// Card row 0 is bound into the table row, the table redraws that row, and a save command
		// is fired through the component manager.
		tablecomp.getDbmodel().bindDbmodel(dlg.getCardDbmodel(), 0, row);
		tablecomp.dataChanged(row);
		CompEventDefine saveevent = new CompEventDefine("命令:保存");
		r = compmgr.fireCommandEvent(saveevent, "TP:单表格编辑");
		if (r != 0)
		{
			return;
		}
	}

	class CardDlg extends VisiablepageDlg
	{
		/**
		 * Remembers the table row, so onAfterInit can bind it into the card once the page is set
		 * up.
		 */
		int row = -1;

		public CardDlg(int row)
		{
			super(cardpage, false);
			this.row = row;
		}

		protected void onAfterInit()
		{
			super.onAfterInit();
			//bind row's dbmodel;
			ShowCardMethod.this.bindDbmodel(row);
		}

		public DBTableModel getCardDbmodel()
		{
			return cardcomp.getDbmodel();
		}

		protected void onOK()
		{
			// Refreshes card row 0 before the base class closes the dialog.
			cardcomp.dataChanged(0);
			super.onOK();
		}
	}

	private void bindDbmodel(int row)
	{
		// Mirror of the save step: table row `row` is bound into card row 0, then the card redraws
		// that row.
		cardcomp.getDbmodel().bindDbmodel(tablecomp.getDbmodel(), row, 0);
		cardcomp.dataChanged(0);
	}

	public static void main(String[] args)
	{
		ShowCardMethod m = new ShowCardMethod();
		CompmethodFactory.registryMethod(m);
	}
}
