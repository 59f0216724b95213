/*
 * Base for modal dialogs that edit one row of a DBTableModel from createDBTableModel, shown in a
 * DlgPanel, and map a comma-separated parameter string to that row and back. createContentPanel
 * must run before bind, since bind writes into paramdbmodel and refreshes dlgPanel; subclasses
 * fill paramlist and defaultvalues before bind and set value in onOk, which getValue returns.
 */
package com.callebex.tfn.rpt.client.report.functionDlg;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.rpt.client.report.editor.DlgPanel;

import java.awt.Dimension;

import javax.swing.JComponent;

abstract public class BaseRefDlg extends StandardOKCancelDialog implements FunctionRefDlgIF,DesignableformChanged{
	/**
	 * Placeholder text for "use the default"; subclasses write it into fields and getValue strips
	 * it.
	 */
	public String	defaultvalue	= "默认";
	protected String value	= "";
	
	protected DBTableModel paramdbmodel	= null;
	protected DlgPanel dlgPanel	= null;
	//参数的绑定列表 dbmodel中对应的列名
	protected String[] paramlist	= null;
	//参数对应的默认值
	protected String[] defaultvalues	= null;
	
	public BaseRefDlg(String	title) {
		super(null, title, true);
		
	}
	public JComponent createBannerPanel() {
		return null;
	
	}
	
	public abstract DBTableModel createDBTableModel();
	
	public abstract Dimension getWinSize();

	public JComponent createContentPanel()
	{
		// Built first so the DlgPanel below hands this same model back from createDbmodel.
		paramdbmodel = createDBTableModel();
		
		setPreferredSize(getWinSize());
		 localCenter(); 
			
		dlgPanel = new DlgPanel(this.getClass().getSimpleName()){
		 protected DBTableModel createDbmodel() {
		    	
		    	return paramdbmodel;
		    }
		};
		// Field edits then reach valueChanged, which subclasses override.
		dlgPanel.addDesignableformChangeListener(this);
		dlgPanel.init();
		return dlgPanel;
	}

	
	public String getValue() {
		// Every occurrence is removed, leaving an empty slot: "A,3,2,月报,默认,上年" becomes
		// "A,3,2,月报,,上年".
		value = value.replace(defaultvalue, "");
		return value;
	}
	
	public void show(String param) {
		this.pack();
		this.bind(param);
		this.setVisible(true);
	}
	
	/**
	 * 绑定参数
	 */
	public  void bind(String param) {
		//参数列表为空 什么也不做
		if (paramlist == null) return;
		//参数为空 变成字符串
		if (param == null) param = "";
		// split drops trailing empty pieces, so "A,3," gives two args; args beyond paramlist are
		// ignored.
		String[] args = param.split(",");//参数分隔
    	 
		for (int i = 0; i < args.length && i < paramlist.length; i++) {
		 //绑定界面参数
    	   if (args[i].length() > 0){
    		   paramdbmodel.setItemValue(0, paramlist[i], args[i]);
    	   }
		}
	
		//自动设置默认
		if (defaultvalues != null) {
			for (int i = 0; i < defaultvalues.length; i++) {
				// Only fields still exactly "" get a default, so defaultvalues must be no longer
				// than paramlist.
				if ("".equals(paramdbmodel.getItemValue(0, paramlist[i]))){
					paramdbmodel.setItemValue(0, paramlist[i], defaultvalues[i]);
				}
			}
		}
		//数据刷新到界面
		dlgPanel.dbmodel2form();	
	}
	
	
	
	
	public void valueChanged(String column, String newvalue)
	{
		
	}
	 
	
	   
	    public void onOk() {
	    	stopsearchthread();
	    	super.onOk();
	    }
	    public void onCancel() {
	    	stopsearchthread();
	    	super.onCancel();
	    }
	   private void stopsearchthread() {
		   
	   }
}
