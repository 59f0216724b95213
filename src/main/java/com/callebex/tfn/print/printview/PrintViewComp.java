/*
 * Print-preview component whose UI is a tabbed pane holding one preview tab, a `PreviewPane` built
 * over the inherited `plan`. The `createComp` factory delegates to `createComp_3`, which builds
 * the UI; the constructor only sets metadata and the command map. A "命令:发送请求" event whose "事件名" is
 * "打印" sends the plan to the printer. Failures are shown to the user and logged rather than
 * thrown.
 */
package com.callebex.tfn.print.printview;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.anyprint.PreviewPane;
import com.callebex.tfn.print.printbase.PrintBaseComp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompFactory;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Category;

/**
 * 预览打印的构件
 */
public class PrintViewComp extends PrintBaseComp{
	public static final String COMPNAME = "系统管理.打印预览";		//构件名称
	public static final String COMPDESC = "打印预览";				//构件描述
	Category logger = Category.getInstance(PrintViewComp.class);


	/**
	 * No UI is built here, so `previewpane` stays null unless the instance comes from
	 * `createComp_3`.
	 */
	public PrintViewComp(){
		compname = COMPNAME;
		compdesc = COMPDESC;
		comptype = "卡片";
		title = "打印预览";

		loadcmdmap();
	}

	public static PrintViewComp createComp_3(){
			PrintViewComp comp = new PrintViewComp();
			comp.cp.setLayout(new BorderLayout());
			comp.tabp = new JTabbedPane();
			// Binds the four arrow keys to "nouse" in the tabbed pane's focused input map,
			// replacing its own arrow-key bindings.
			PrintViewComp.removeHotkey(comp.tabp);
			comp.cp.add(comp.tabp,BorderLayout.CENTER);

			comp.previewpane = new PreviewPane(comp,comp.plan);
			comp.tabp.add("预览",comp.previewpane);

			comp.tabp.addChangeListener(new Tablistener());
			comp.setEditcomp(comp.tabp);
			return comp;
	}
	static class Tablistener implements ChangeListener {
		// This method is called whenever the selected tab changes
		public void stateChanged(ChangeEvent evt) {
			JTabbedPane pane = (JTabbedPane)evt.getSource();
		}
	}


	protected void loadcmdmap(){
		// Cleared first so a repeat call leaves exactly one command, "打印", which has an empty
		// value.
		cmdmap.clear();
		cmdmap.put("打印", "");
	}

	public HashMap<String, String> getHanldeMap() {
		// Returns the live map itself, not a copy.
		return cmdmap;
	}

	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		if(eventname.equals("命令:发送请求")){
			String key = event.getParamvalue("事件名");
			if(key.equals("打印")){
				try{
					doPrint();
				}catch(Exception ex){
					ErrorManager.showError("错误"+ex.getMessage());
					logger.error("error",ex);
				}
			}
			// Returns 0 for any send-request event, whatever the key and whether printing
			// succeeded; other events go to the base class.
			return 0;
		}

		return super.onEventHandle(event);
	}
	public void doPrint()throws Exception{
		// Exceptions propagate to `onEventHandle`, which reports them.
		plan.sendPrinter();
	}
	public void firePlanchanged(){
		// Rebinds the preview to the plan; this needs the pane built by `createComp_3`.
		previewpane.bind();
	}
	static void removeHotkey(JComponent jcp){
		// Condition 0 is `WHEN_FOCUSED`, so the remapping only applies while the pane has focus.
		InputMap im = jcp.getInputMap(0);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0,false),"nouse");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0,false),"nouse");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0,false),"nouse");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0,false),"nouse");
	}

	public static void main(String[] args) {
		// Registers this class as a "卡片" component under `COMPNAME`.
		CompFactory.registryNewcompinfo(COMPNAME,"卡片",COMPNAME,PrintViewComp.class.getName());
	}
	public void setCursor(Cursor c){

	}
	public void repaint(){

	}
	public void setWaitcursor(){
		// The wait and default cursors are set on the preview pane, not on this component.
		previewpane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	public void setDefaultcursor(){
		previewpane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	public static PrintBaseComp createComp(){
		return createComp_3();
	}

}
