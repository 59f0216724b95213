/*
 * Defines the print-plan designer: a card component that offers commands for creating, opening,
 * saving and transferring plans. Its editor is a tab pane with four panes for style design,
 * preview, data source and data processing, each built over the same plan. Selecting the preview
 * tab makes the preview pane re-render from that plan. Open loads a .printplan file into the plan
 * and notifies listeners. createComp builds the component, and main only registers the class with
 * the component factory.
 */
package com.callebex.tfn.print.printplan;

import com.callebex.np.anyprint.DataprocPane;
import com.callebex.np.anyprint.Datasourcepane;
import com.callebex.np.anyprint.Designpane;
import com.callebex.np.anyprint.PreviewPane;
import com.callebex.tfn.print.printbase.PrintBaseComp;
import com.callebex.tpexp.tpclient.component.CompFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Category;

public class PrintPlanComp extends PrintBaseComp{
	
	public static final String COMPNAME="系统管理.打印方案设置";
	public static final String COMPDESC="打印方案设置";
	Category logger=Category.getInstance(PrintPlanComp.class);
	/**
	 * The listener matches the tab by its title, so renaming the "预览" tab stops the preview from
	 * refreshing on selection.
	 */
	static class Tablistener implements ChangeListener{
		public void stateChanged(ChangeEvent e) {
			JTabbedPane tb=(JTabbedPane)e.getSource();
			if (tb.getTitleAt(tb.getSelectedIndex()).equals("预览") )previewpane.onprivewform();
		      
		}
	}
	public PrintPlanComp(){
		compname=COMPNAME;
		compdesc=COMPDESC;
		comptype="卡片";
	       title=COMPDESC;
			loadcmdmap();
	}
	/**
	 * The keys of cmdmap are the command names this component offers; every value is left empty.
	 */
	protected void loadcmdmap() {

		cmdmap.clear();
		cmdmap.put("新建","");
		cmdmap.put("打开","");
		cmdmap.put("保存","");
		cmdmap.put("另存为","");
		cmdmap.put("打印","");
		cmdmap.put("上传","");
		cmdmap.put("指定所属功能","");
		cmdmap.put("下载","");
	}
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}
 	/**
 	 * Builds the tab pane; the titles given here are what Tablistener compares against.
 	 */
 	public static PrintPlanComp createComp_3(){
		PrintPlanComp comp=new PrintPlanComp();


		cp.setLayout(new BorderLayout());
		
        tabp=new JTabbedPane();
        removeHotkey( tabp);
        cp.add(tabp,BorderLayout.CENTER);


		designpane=new Designpane(comp,plan);
		 tabp.add(designpane,"样式设计");
		 
		 previewpane=new PreviewPane(comp,plan);
		 tabp.add(previewpane,"预览");
		 
		 datasourcepane=new Datasourcepane(comp,plan);
		 tabp.add(datasourcepane,"数据源");
		 
		 dataprocpane=new DataprocPane(comp,plan);
		 tabp.add(dataprocpane,"数据处理");
		 
		 tabp.addChangeListener(new Tablistener());
		 
		 comp.setEditcomp(tabp);
		return comp;
	 }
 	
 	
 	   // 屏蔽方向键，避免切换页签
 	   static void removeHotkey(JComponent jcp){

     	// Binding each arrow key to an action name that the pane has no action for overrides the
     	// default bindings while the tab pane has focus.
     	InputMap   im = jcp.getInputMap(JComponent.WHEN_FOCUSED); 
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0,false),"nouse");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0,false),"nouse");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0,false),"nouse");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0,false),"nouse");
     }
	public static void main(String argstr[]){
		
		  CompFactory.registryNewcompinfo("系统管理.打印方案设置","卡片","系统管理.打印方案设置",PrintPlanComp.class.getName());
	}
	
	/**
	 * setCursor and repaint are empty, so calling them on the component itself does nothing; the
	 * wait and default cursors are set on the design canvas instead.
	 */
	public void setCursor(Cursor c){
		
	}
	public void repaint() {
	}
	public void setWaitcursor() {
		this.designpane.canvaspane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	public void setDefaultcursor() {
		this.designpane.canvaspane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	public void Open(File f){
		logger.error("4");
		try{
			// The plan is reset and the file reference cleared before reading, so a failed read
			// leaves printplanfile null rather than pointing at the previous file.
			plan.reset();
			this.printplanfile=null;
			plan.read(f);
			// The plan name is the file name up to ".printplan", e.g. "订单.printplan" gives "订单";
			// without that suffix indexOf gives -1, substring throws, and the catch shows the
			// error.
			int eindex=f.getName().indexOf(".printplan");
		        plan.setPlanname (f.getName().substring(0,eindex));
		        plan.setPlantype("表格打印");
			this.printplanfile=f;	
                plan.getPlanname();
                logger.error("5");
			firePlanchanged();
			
		}catch(Exception e){
			logger.error("error",e);
			JOptionPane.showMessageDialog(cp,"读取失败"+e.getMessage());
		}
			
	}
	public static PrintBaseComp createComp(){
		return createComp_3();
	}
}
