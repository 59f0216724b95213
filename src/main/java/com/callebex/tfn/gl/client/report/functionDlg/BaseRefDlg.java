/*
 * Provides a modal OK/Cancel dialog base that edits a function's parameters in a one-row table
 * model shown through a DlgPanel. createContentPanel gets the model from the subclass hook
 * createDBTableModel, sizes the window from getWinSize and wraps the model in a DlgPanel. show
 * packs, then bind fills row 0 from a comma-separated argument string, then makes the dialog
 * visible. Subclasses build value in onOk, and getValue returns it with the placeholder text
 * removed.
 */
package com.callebex.tfn.gl.client.report.functionDlg;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.report.editor.DlgPanel;

import java.awt.Dimension;

import javax.swing.JComponent;

public abstract class BaseRefDlg extends StandardOKCancelDialog implements FunctionRefDlgIF,DesignableformChanged{
	/**
	 * Placeholder meaning "use the default"; subclasses put it in combo lists and in the built
	 * value, and getValue deletes it.
	 */
	public String defaultvalue="默认";
	protected String value="";
	protected DBTableModel paramdbmodel=null;
	protected DlgPanel dlgPanel=null;
	
	/**
	 * Column names in the positional order of the comma-separated argument string, with
	 * defaultvalues aligned to it by index; while paramlist stays null, bind does nothing.
	 */
	protected String[] paramlist=null;
	protected String[] defaultvalues=null;

	public BaseRefDlg(String title) {
		super(null, title, true);
	}

	public JComponent createBannerPanel() {
		return null;
	}
	
	public abstract DBTableModel createDBTableModel();
	public abstract Dimension getWinSize();

	public JComponent createContentPanel() {
		paramdbmodel=createDBTableModel();
		
		
		setPreferredSize(getWinSize());
		localCenter();
		
		// The anonymous panel hands back the paramdbmodel created above, so the dialog and the
		// panel share one model, and paramdbmodel must be set before this point.
		dlgPanel=new DlgPanel(this.getClass().getSimpleName()) {
			protected DBTableModel createDbmodel() {
				return paramdbmodel;
			}
		};
		// Registering the dialog routes form edits to valueChanged, which is a no-op here and
		// overridden by subclasses.
		dlgPanel.addDesignableformChangeListener(this);
		
		dlgPanel.init();
		
		
		return dlgPanel;
	}
	public String getValue(){
		// Every occurrence is removed, not only whole fields, e.g. "r,1,2,月报,默认" becomes
		// "r,1,2,月报,".
		value=value.replace(defaultvalue, "");
		return value;
	}
	
	/**
	 * bind uses paramdbmodel and dlgPanel, so createContentPanel must already have run when this
	 * is called.
	 */
	public void show(String param){
		this.pack();
		bind(param);
		this.setVisible(true);
		
	}
	
	public void bind(String param){
		if (paramlist==null) return ;
		if (param==null) param="";
		// Arguments map to columns by position, and empty pieces leave the column untouched; e.g.
		// "rep,,3" sets reportname and colnum only. split also drops trailing empty pieces, and
		// arguments beyond paramlist are ignored.
		String[] args=param.split(",");
		for (int i=0;i<args.length && i<paramlist.length;i++){
			if (args[i].length()>0){
				paramdbmodel.setItemValue(0, paramlist[i],args[i]);
			}
		}
		if (defaultvalues!=null){
			// Fills only columns that are still empty, and indexes paramlist by this loop, so
			// defaultvalues must not be longer than paramlist.
			for (int i=0;i<defaultvalues.length;i++){
				if ("".equals(paramdbmodel.getItemValue(0, paramlist[i]))){
					paramdbmodel.setItemValue(0, paramlist[i], defaultvalues[i]);
				}
			}
		}
		
		dlgPanel.dbmodel2form();
	}
	
	public void valueChanged(String column, String newvalue) {
	}
	public void onOk(){
		stopsearchthread();
		super.onOk();

	}
	public void onCancel(){
		stopsearchthread();
		super.onCancel();
	}	
	
	private void stopsearchthread(){
		
	}
	


}
