/*
 * Lets a user fill an edit component's row by picking a row from a separate help page, either on a
 * "命令:打开帮助窗口" event for one column or through a small icon button shown beside that column's
 * editor. installParam declares the parameters, setupParamUI builds their design-time pickers, and
 * installMethod resolves them into the fields below; onCompevent and the icon popup rely on those
 * fields being set. Opening the dialog writes filter values into the help page's search condition
 * pane and starts a background search with the typed text. After the user picks a row, each mapped
 * column is copied back and a synthetic ItemchangedEvent is fired for each one.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.ide.popup.JidePopup;
import com.callebex.ide.swing.JideButton;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.gui.control.CFormatTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.skin.DefaultSkin;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.DbcacheSearchtableComp;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.Selecthelpdlg;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.ColumnpairParam;
import com.callebex.tpexp.tpclient.method.CompcolumnParam;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectWheresHelper;
import com.callebex.tpexp.tpclient.method.SelectcolpairPane;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.SelectpagePane;
import com.callebex.tpexp.tpclient.method.SelectwherepairPane;
import com.callebex.tpexp.tpclient.method.Stringparam;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Category;

/**
 * 帮助窗口辅助输入功能：编辑元件收到"命令:打开帮助窗口"事件时执行本方法。
 */

public class Selecthelpdlgmethod extends CompmethodDefine{
	/**
	 * Passed to the superclass by the no-argument constructor; the other constructor lets a caller
	 * register the same parameter set under another name.
	 */
	public final static String methodname="TP:帮助窗口辅助输入方法";//方法名称（唯一）
	public final static String desc="打开另一个帮助窗口选择辅助输入数据。";//方法的中文描述文本
	
	//参数
	public final static String param_comp="编辑元件名";//参数标识（唯一）
	public final static String param_triggercolname="编辑列名";//参数标识（唯一）
	public final static String param_pagename="帮助页面名称";//参数标识（唯一）
	
	public final static String param_pagesearchcomp="帮助页面搜索元件名";//参数标识（唯一）
	public final static String param_pagecomp="帮助页面数据元件名";//参数标识（唯一）
	public final static String param_colpairs="对应列清单";//参数标识（唯一）
	public final static String param_wherepairs="过滤条件清单";//参数标识（唯一）
	
	Category logger = Category.getInstance(Selecthelpdlgmethod.class); //日志记录器
	
	public Selecthelpdlgmethod()
	{
		super(methodname);
		
		installParam();
	}
	
	public Selecthelpdlgmethod(String method_name)
	{
		super(method_name);
		
		installParam();
	}
	
	/**
	 * Parameter order matches how setupParamUI depends on them: the column picker needs
	 * param_comp, the help page component pickers need param_pagename, and the column pair editor
	 * needs param_pagename, param_pagecomp and param_comp.
	 */
	protected void installParam()
	{
		addParam(new CompnameParam(param_comp));
		addParam(new CompcolumnParam(param_triggercolname));
		addParam(new Stringparam(param_pagename));
		addParam(new CompnameParam(param_pagesearchcomp));
		addParam(new CompnameParam(param_pagecomp));
		addParam(new ColumnpairParam(param_colpairs));
		addParam(new ColumnpairParam(param_wherepairs));	
	}	

	public String getDesc()
	{
		return desc;
	}

	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener, String paramname)
	{
		// The edit component must be chosen first, because the column list comes from it;
		// otherwise an error is shown and null is returned, so no pane is opened.
		if(paramname.equals(param_triggercolname))//触发用户输入辅助信息的列名。
		{
			ISppaneComponent comp=compmgr.getComp(getParamvalue(param_comp));//从参数中获得编辑元件对象
			if(comp==null)
			{
				ErrorManager.showError("请先选择\""+param_comp+"\"后再选择列");
				return null;
			}				
			SelectcompColumntitlePane pane=new SelectcompColumntitlePane(compmgr,listener,getParam(paramname),comp);
			return pane;
		}
		else if(paramname.equals(param_pagename))//返回新的动态加载页面的名称
		{
			SelectpagePane pane=new SelectpagePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}
		else if(paramname.equals(param_pagesearchcomp)||paramname.equals(param_pagecomp))//返回页面弹出对话框上的指定元件的名称。
		{
			// Both pickers list components of the help page built from param_pagename, not the
			// main page's components, so a missing page name stops here.
			Pagedefine page=Pagefactory.createPage(getParamvalue(param_pagename));
			if(page==null)
			{
				ErrorManager.showError("请先选择\""+param_pagename+"\"后再选择帮助页面中的元件");
				return null;
			}
			SelectcompnamePane pane=new SelectcompnamePane(page.getCompmanager(),listener,getParam(paramname),null);
			return pane;
		}		
		else if(paramname.equals(param_comp))//返回主页面本地对象的名称
		{
			SelectcompnamePane pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
			return pane;
		}	
		else if(paramname.equals(param_colpairs))//返回主页面本地对象中的输出列名与帮助窗口中数据集合对象中的列名
		{
			// Requires three earlier choices: the help page, its data component (param_pagecomp)
			// as the source of the pair names, and the main edit component as the target of the
			// pair values.
			Pagedefine page=Pagefactory.createPage(getParamvalue(param_pagename));
			if(page==null)
			{
				ErrorManager.showError("请先选择\""+param_pagename+"\"后再选择帮助页面中的元件");
				return null;
			}
			
			ISppaneComponent searchcomp=page.getComp(getParamvalue(param_pagecomp));
			if(searchcomp==null)
			{
				ErrorManager.showError("请先选择\"帮助页面元件名\"。");
				return null;
			}
			
			ISppaneComponent comp=compmgr.getComp(getParamvalue(param_comp));
			if(comp==null)
			{
				ErrorManager.showError("请先选择\"回填元件名\"。");
				return null;
			}			
			SelectcolpairPane pane=new SelectcolpairPane(compmgr,listener,getParam(paramname),searchcomp,comp);
			return pane;
		}
		else if(paramname.equals(param_wherepairs))//返回帮助页面数据元件的过滤条件清单
		{
			// Unlike the other branches, missing prerequisites here are only logged, not shown to
			// the user; null is still returned.
			Pagedefine page=Pagefactory.createPage(getParamvalue(param_pagename));
			if(page==null)
			{
				logger.error("请先选择\""+param_pagename+"\"后再选择帮助页面中的元件");
				return null;
			}
			
			ISppaneComponent searchcomp=page.getComp(getParamvalue(param_pagecomp));
			if(searchcomp==null)
			{
				logger.error("请先选择\"帮助页面元件名\"。");
				return null;
			}		
			SelectwherepairPane pane=new SelectwherepairPane(compmgr,listener,getParam(paramname),searchcomp);
			return pane;			
		}
		
		// Any parameter name not handled above gets no picker.
		return null;
	}
	
	/**
	 * Cleared while an event is handled, so events that arrive during handling are ignored,
	 * including the ItemchangedEvents fired by openHelpdialog; the finally block in onCompevent
	 * sets it back.
	 */
	boolean canfire=true;//防止重复
	/**
	 * Fields set by installMethod and read by onCompevent, openHelpdialog, showIndicate and
	 * getSearchWheres.
	 */
	private ISppaneComponent comp;
	private Pagedefine helppage;
	private String triggercolname;
	private ISppaneComponent pagesearchcomp;
	private ISppaneComponent pagecomp;
	
	/**
	 * 安装方法。监听“命令:打开帮助窗口”事件。
	 * 
	 * @param compmgr 页面管理器。
	 * @return 0：正常；<0：有错误。
	 */
	public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);
		
		// The method returns -1 at the first lookup that fails, so fields assigned before that
		// point keep their values.
		comp=compmgr.getComp(getParamvalue(param_comp));
		if(comp==null)
		{
			logger.error("找不到参数"+param_comp);
			return -1;
		}
		addRelatecomp(comp);
		
		//帮助页面				
		helppage=Pagefactory.createPage(getParamvalue(param_pagename));
		if(helppage==null)
		{
			logger.error("找不到参数"+param_pagename);
			return -1;
		}
		
		//主页面编辑元件属性
		triggercolname=this.getParamvalue(param_triggercolname);
		// The parameter value is passed through getColumnnameBytitle, and the result is what is
		// compared with the event's "列名" and used for the display info lookup.
		triggercolname=comp.getColumnnameBytitle(triggercolname);

		//帮助页面中参数的获得		
		pagesearchcomp=helppage.getComp(getParamvalue(param_pagesearchcomp));
		if(pagesearchcomp==null)
		{
			logger.error("找不到参数"+param_pagesearchcomp);
			return -1;
		}
		pagecomp=helppage.getComp(getParamvalue(param_pagecomp));	
		if(pagecomp==null)
		{
			logger.error("找不到参数"+param_pagecomp);
			return -1;
		}

		// The event listener is registered only after every lookup has succeeded.
		compmgr.installCompeventListener("命令:打开帮助窗口", comp.getCompname(), this);
		
		//监听编辑控件的焦点和鼠标事件，显示帮助按钮
		FocusmouseHandler handler=new FocusmouseHandler();
		// If the column has no display info, no focus or mouse handler is attached, but the
		// command event still works; this also means showIndicate is only reached when col was
		// non-null at install time.
		DBColumnDisplayInfo col=comp.getDbmodel().getDBColumnDisplayInfo(triggercolname);
		if(col!=null)
		{
			JComponent editcomp=col.getEditComponent();
			editcomp.addFocusListener(handler);
			editcomp.addMouseListener(handler);	
		}
		return 0;
	}
	
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
		if(eventcomp==null)
		{
			return 0;
		}
		if(canfire==false)
		{
			return 0;
		}
		logger.debug("收到元件\""+eventcomp.getCompname()+"\"事件\""+event.getEventname()+"\"");
		// Cleared before the component check, so even the early returns below pass through the
		// finally block that sets it back.
		canfire=false;
		try{
			if(eventcomp!=comp)
			{
				return 0;
			}
			if(event.getEventname().equals("命令:打开帮助窗口"))
			{
				String itemchangedcolname=event.getParamvalue("列名");
				String text=event.getParamvalue("值");
				
				if(itemchangedcolname.equals(triggercolname)==false)
				{
					return 0;
				}
				String currentvalue=comp.getItemvalue(comp.getRow(),triggercolname);
				// Example: if the typed text is "A01" and the row already holds "A01", the method
				// returns 0 and no dialog opens.
				if(text.equals(currentvalue))
				{
					return 0;//值没变则不处理。
				}
				
				return openHelpdialog(text,event,currentvalue);
			}
		}catch(Exception e)
		{
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());
		}finally{
			canfire=true;
		}
		return 0;		
	}	
	
	/**
	 * 打开帮助窗口
	 * @param inputtext	输入的数据
	 * @param event	既可以是输入的控件中某事件，也可以是用户主动输入
	 * @param currentvalue 当前数据
	 * @return 0：正常；-1：取消或未选中数据
	 */
	int openHelpdialog(final String inputtext, CompEventDefine event, final String currentvalue){
		// The row is captured before stopEdit and is used for every write, including the restore
		// after a cancelled dialog.
		int row=comp.getRow();
		comp.stopEdit();

		// The clearing path applies only to the command event; the icon button passes a null
		// event, so empty text there still opens the dialog with an empty search.
		if(//如果输入框为空，则清空关联的列。
		event!=null
		&&event.getEventname().equals("命令:打开帮助窗口")
		&&(inputtext==null||inputtext.length()==0)
		)
		{
			ColumnpairParam colsparam=(ColumnpairParam)getParam(param_colpairs);
			for(NVPair nvp:colsparam.getColumnpairs())
			{
				String colname2=nvp.getValue();
				// The value side of each pair is a column title on the main edit component.
				colname2=comp.getColumnnameBytitle(colname2);	
				
				comp.setItemvalue(row,colname2,"");
				
				//模拟本地对象的itemchanged事件,激活联动
				ItemchangedEvent ice=new ItemchangedEvent();
				ice.setParamvalue("列名",colname2);
				ice.setParamvalue("行",row+"");
				ice.setParamvalue("值","");	
				compmgr.fireCompEvent(comp,ice);
			}
			// dataChanged is called once for the row, after all columns have been cleared.
			comp.dataChanged(row);
			
			return 0;
		}
		
		//将过滤条件写入帮助页面搜索元件的条件面板
		Vector<NVPair> pairs=getSearchWheres();
		if(pairs!=null&&pairs.size()>0)
		{

			for(int i=0;i<pairs.size();i++)
			{
				((DbcacheSearchtableComp)pagesearchcomp).getCondpane().getDbmodel().setItemValue(0,pairs.get(i).getName(),pairs.get(i).getValue());
			}
			((DbcacheSearchtableComp)pagesearchcomp).getCondpane().dbmodel2form();
		}		

		//在后台线程中按输入文本执行默认搜索
		Runnable searchrun=new Runnable(){
			public void run() {
				pagesearchcomp.search("",inputtext);
			}
		};
		Thread t=new Thread(searchrun);
		t.setDaemon(true);
		t.start();
		
		Selecthelpdlg dlg = new Selecthelpdlg(null,helppage);
		dlg.pack();
		dlg.setVisible(true);
		dlg.dispose();

		// A nonzero result counts as a cancel. Example: if the user typed "ab" over "A01" and
		// cancels, the column is set back to "A01".
		if(dlg.getResult()!=0)
		{
			comp.setItemvalue(row,triggercolname,currentvalue);
			comp.dataChanged(row);
			return -1;
		}
		
		//value
		int pagerow=pagecomp.getRow();
		if(pagerow<0)
		{
			ErrorManager.showError("没有选中\""+pagecomp.getTitle()+"\"的数据");
			return -1;
		}

		//赋值		
		ColumnpairParam colsparam=(ColumnpairParam)getParam(param_colpairs);
		// Example: the pair (编码, 客户编码) copies the 编码 value of the chosen help row into 客户编码 of the
		// edit row, then fires an ItemchangedEvent for 客户编码.
		for(NVPair nvp:colsparam.getColumnpairs())
		{
			String colname1=nvp.getName();
			colname1=pagecomp.getColumnnameBytitle(colname1);
			String colname2=nvp.getValue();
			colname2=comp.getColumnnameBytitle(colname2);	
			String value=pagecomp.getItemvalue(pagerow,colname1);			
			comp.setItemvalue(row,colname2,value);
				
			//模拟本地对象的itemchanged事件,激活联动
			ItemchangedEvent ice=new ItemchangedEvent();
			ice.setParamvalue("列名",colname2);
			ice.setParamvalue("行",row+"");
			ice.setParamvalue("值",value);	
			compmgr.fireCompEvent(comp,ice);
		}	
		comp.dataChanged(row);
		
		return 0;
	}
	
	
	//提示框中查看大框按钮
	private JidePopup indicatepopup;
	protected void showIndicate()
	{
		DBColumnDisplayInfo col=comp.getDbmodel().getDBColumnDisplayInfo(triggercolname);
	
		if(indicatepopup==null)
		{
			indicatepopup=new JidePopup();
			
			Container jcp=indicatepopup.getContentPane();
			jcp.setLayout(new BorderLayout(0,0));			
						
            // If the icon cannot be loaded, the stack trace is printed and the button is created
            // with a null icon.
            URL url = DefaultSkin.class.getResource("defaultskin/icons/hovsearch.png");
            Icon icon=null; 
            try {
				BufferedImage image = ImageIO.read(url);
				icon=new ImageIcon(image);
			} catch (Exception ee) 
			{
				ee.printStackTrace();
			}
			
			// The search text is taken from the editor only when it is a CFormatTextField,
			// otherwise it is empty; the null event skips the clearing path in openHelpdialog.
			Action clickaction=new AbstractAction(){				
				public void actionPerformed(ActionEvent e) {
					String searchtext="";
					DBColumnDisplayInfo col=comp.getDbmodel().getDBColumnDisplayInfo(triggercolname);
					if(col==null)
					{
						return;
					}
					if(col.getEditComponent() instanceof CFormatTextField)
					{						
						searchtext=((CFormatTextField)col.getEditComponent()).getText();
					}

					String currentvalue=comp.getItemvalue(comp.getRow(),triggercolname);
					openHelpdialog(searchtext,null,currentvalue);
				}			
			};			
			jcp.add(createImagebutton(clickaction,icon),BorderLayout.CENTER);
			indicatepopup.setPopupType(2);
			indicatepopup.setPopupBorder(new EmptyBorder(0,0,0,0));
			indicatepopup.packPopup();
		}
		
		// An offset of 18 on each axis equals the 16-pixel button plus a 2-pixel gap.
		int gap=2;
		indicatepopup.showPopupRightInner(new Insets(0,0,0,0),col.getEditComponent(),16+gap,16+gap);

	}	
	/**
	 * Does nothing when the popup has never been shown.
	 */
	private void hideIndicate(){
		if(indicatepopup!=null){
			indicatepopup.hidePopupImmediately();
		}
	}
	//创建图标按钮
	JButton createImagebutton(Action action,Icon icon){
		JButton btn=new JideButton(action);
	    btn.setIcon(icon);
	    btn.setPreferredSize(new Dimension(16,16));
	    return btn;
	}
	//焦点与鼠标事件监控
	class FocusmouseHandler extends MouseAdapter implements FocusListener{

		@Override
		public void mousePressed(MouseEvent e) {
			showIndicate();
		}

		@Override
		public void focusGained(FocusEvent e) {
			showIndicate();		
		}

		@Override
		public void focusLost(FocusEvent e) {
			hideIndicate();
		}
		
	}

	
	/**
	 * 获得帮助页面的搜索条件。
	 * 列名为帮助页面数据元件中的列名，值由SelectWheresHelper解析。
	 * @return 搜索条件清单
	 */
	protected Vector<NVPair> getSearchWheres()
	{
		Vector<NVPair> v=new Vector<NVPair>();
		ColumnpairParam colsparam=(ColumnpairParam)getParam(param_wherepairs);
		if(colsparam.getColumnpairs().size()==0)
		{
			return v;
		}
		String colname="";
		String wheres="";
		for(NVPair nvp:colsparam.getColumnpairs())
		{
			colname=nvp.getName();
			wheres=nvp.getValue();
			if(colname==null||colname.length()==0||wheres==null||wheres.length()==0)
			{
				continue;
			}
			
			colname=pagecomp.getColumnnameBytitle(colname);//获得帮助窗口中的列名
			wheres=SelectWheresHelper.getWheres(wheres,this);//判断是常量表达式还是变量表达式

			NVPair nvpair=new NVPair(colname,wheres);
			
			if(v==null){
				v=new Vector<NVPair>();
			}	
			v.add(nvpair);
		}
		return v;
	}

}
