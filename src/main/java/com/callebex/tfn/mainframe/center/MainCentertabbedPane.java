/*
 * Builds the main console panel. It reads the shared image-tab configuration, keeps the entries
 * the operator has rights to, and adds one MainCenterPanel tab per kept entry to an
 * Imagetabbedpane that fills the panel. The filtered list is stored in Imagetabbedpane before the
 * pane is created, so its UI paints from the same list, in the same order as the tabs. Any error
 * during construction is printed and shown to the user.
 */
package com.callebex.tfn.mainframe.center;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.auth.client.enginer.Products;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel.ImageModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.util.Vector;

import javax.swing.JPanel;

public class MainCentertabbedPane extends JPanel { 

	private static final String postfix=".json";
	private static final long serialVersionUID = 1243480446589389090L;
	private Imagetabbedpane tabpane; 
	private String mainTablabel="";
	
	public MainCentertabbedPane(String tabLabel,Dimension dimension) throws HeadlessException { 
		try {
			this.setOpaque(false);//设置透明
			mainTablabel=tabLabel;
			this.setPreferredSize(dimension);
			// Only the first getInstance call's path takes effect, so this file is used only if no
			// other caller created the instance earlier.
			ImagetabbedPaneValueContrl model=ImagetabbedPaneValueContrl.getInstance(TPMainframe.jsonpath.getTPBasePath()+"workspaceimage"+postfix);
			Vector<ImageModel> imageList=model.getImageList(ImagetabbedPaneValueContrl.MAINCONTROL_V);
			this.setToolTipText(tabLabel);
			init(imageList);
		} catch (Exception e) {
			// If no entry has the MAINCONTROL_V code, the list is null and init fails. The
			// exception is printed and shown, and the panel is left without tabs.
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		} 
	  } 
	  
	  void init(Vector<ImageModel> imageList) { 

		  this.setLayout(new BorderLayout());
		  Vector<ImageModel> authimageList=getauthimage(imageList);//获取有权限的model
		  Imagetabbedpane.setImageList(authimageList);
		  tabpane = new Imagetabbedpane();
		  for (int i = 0; i < authimageList.size(); i++) {
			String code=authimageList.get(i).LABLECODE;
			MainCenterPanel mainCenterPanel=new MainCenterPanel(mainTablabel, code, authimageList.get(i), 
					new Dimension(this.getPreferredSize().width, this.getPreferredSize().height));
			// Tabs get an empty title because the UI draws each picture in place of text.
			tabpane.add("",mainCenterPanel);
		}
		  this.add(tabpane, BorderLayout.CENTER);
	  }
	  
	  /**
	   * 检查权限，返回有权限的图片集合
	   */
	  protected Vector<ImageModel> getauthimage(Vector<ImageModel> imageList){
		  // Keeps the input order, so tab order follows the order of the JSON entries.
		  Vector<ImageModel> authimageList=new Vector<ImageModel>();
		  for (int i = 0; i < imageList.size(); i++) {
			String lablename=imageList.get(i).LABLENAME;
			if(ifhasauth(lablename)){
				authimageList.add(imageList.get(i));
			}
		  }
		  return authimageList;
	  }

		/**
		 * Same check as CheckOperatorProd.ifhasauth, as a protected instance method: an entry
		 * passes when any row of the operator's module table allows its label name.
		 */
		protected boolean ifhasauth(String lablename){
			boolean flag=false;
			DBTableModel authdm=null;
			if(!ClientRegistAuthMenu.getInstance().issysoper()){//获取操作员菜单
				authdm=ClientRegistAuthMenu.getInstance().getOperatermoduledm();
			}else{
				authdm=ClientRegistAuthMenu.getInstance().getModuledm();//获取超级管理员
			}
			if(authdm==null||authdm.getRowCount()==0){
				return false;
			}
			for(int i=0;i<authdm.getRowCount();i++){
				String productid=authdm.getItemValue(i, "productid");
				flag=Products.getInstance().canuse(lablename, productid);
				if(flag){
					break;
				}
			}
			return flag;
		}
}
