/*
 * Standalone test window that installs the look and feel, then shows a MainTabbedbar in a 640 by
 * 480 frame. init also builds a MainCentertabbedPane and keeps it in a field. createInnerPanel
 * builds a CenterPaneDesign from a JSON file named after the given file name.
 */
package com.callebex.tfn.mainframe.center;

import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneDesign;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedbar;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.HeadlessException;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class Tabframe extends JFrame {
	
	private static String imagepath=TPMainframe.jsonpath.getTPBasePath()+"workspaceimage.json";
	private static final String postfix=".json";
	private static final long serialVersionUID = 1243480446589389090L;
	private MainCentertabbedPane tabpane;
	private MainTabbedbar mainTabbedbar;
	
	public Tabframe() throws HeadlessException { 
	    super("多标签页测试"); 
	    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);  
	    init();
	  } 
	  
	  void init() { 
	    Container cp = this.getContentPane(); 
	    setLayout(new BorderLayout());
	    // Passes a null size, so the panel gets no preferred size of its own.
	    tabpane = new MainCentertabbedPane("主控台",null);
	    // The bar receives this frame's fixed 640 by 480 preferred size from the override below.
	    mainTabbedbar=new MainTabbedbar(this,null,new Dimension(this.getPreferredSize().width, this.getPreferredSize().height));
	    cp.add(mainTabbedbar, BorderLayout.CENTER);
	  } 
	  
	  protected JPanel createInnerPanel(String filename) {
		// The path is the center JSON directory, then the file name, then ".json".
		return new CenterPaneDesign(TPMainframe.jsonpath.getCenterJsonPath()+filename+postfix, "主控台", filename);
	  } 
	  
	  /**
	   * Fixed size that pack uses and that init passes on to the tab bar.
	   */
	  public Dimension getPreferredSize(){
		  return new Dimension(640,480);
	  }
	  
	  public static void main(String args[]) { 
	    /* Create and display the form */ 
	      try { 
	    	  UIFaceManager.installFace();
	    	  Tabframe f= new Tabframe(); 
	          f.pack(); 
	          f.setVisible(true); 
	      } catch (Exception e) { 
	        e.printStackTrace(); 
	      } 
	  } 
}
