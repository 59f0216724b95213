/*
 * Builds a popup menu of module submenus from JSON layout files and the current operator's module
 * rights. The constructor reads workspaceimage.json into an ImagetabbedPaneModel, and each child
 * of a "ZKT" control becomes a top-level submenu, but only if its label code maps to a product id
 * found in the rights table. Each submenu is filled with sections read from a center-pane JSON
 * file (image widgets only) and from right-panel JSON files matched by label code. Every leaf item
 * shares one TitlemenuPopupListener and carries a colon-separated "runpage:" action command with
 * product id, module code, node code and node path.
 */
package com.callebex.tfn.mainframe.titlebar;

import com.google.gson.Gson;
import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.center.CheckOperatorProd;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneWidgetInfo;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneWidgetModel;
import com.callebex.tfn.mainframe.center.tabright.RightPanelModel;
import com.callebex.tfn.mainframe.help.IOHelper;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class TitleFuncPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	public TitleFuncPopupMenu(){		
		initPopupMenu();
	}
	
	private void initPopupMenu(){
		
		// One listener instance is shared by every menu item built below, so all item clicks are
		// routed through it.
		TitlemenuPopupListener menuhandler=new TitlemenuPopupListener();
		ImagetabbedPaneModel model=getMoudelModel();
		Vector<ImagetabbedPaneModel.ControlModel> moudelvec=model.CONTROlLIST;
		ImagetabbedPaneModel.ControlModel controlmodel=null;
		for(int i=0;i<moudelvec.size();i++){
			controlmodel=moudelvec.get(i);
			// Only controls labelled "ZKT" produce menus; any other control in the workspace model
			// is ignored.
			if(controlmodel.LABLECODE.equals("ZKT")){				
				createMoudelMenu(controlmodel,menuhandler);
			}			
		}
	}
	
	/**
	 * Adds one JMenu per child module that passes the product and rights checks, in the order of
	 * the children vector. System operators are checked against the full module table and other
	 * operators against their own operator module table.
	 */
	private void createMoudelMenu(ImagetabbedPaneModel.ControlModel controlmodel,TitlemenuPopupListener menuhandler){
		
		DBTableModel authdm=null;
		if(!ClientRegistAuthMenu.getInstance().issysoper()){
			authdm=ClientRegistAuthMenu.getInstance().getOperatermoduledm();
		}else{
			authdm=ClientRegistAuthMenu.getInstance().getModuledm();			
		}
		// The index is built once before the loop so each module needs only one lookup. For
		// example, label code "CWBB" maps to id "1", and the module is kept only if some row has
		// productid 1.
		authdm.createIndex(new String[]{"productid"});
		int[] frs;
		JMenu moudelmenu=null;
		JMenu layoutmenu=null;
		Vector<ImagetabbedPaneModel.ImageModel> imagemodelvec=controlmodel.children;
		ImagetabbedPaneModel.ImageModel imagemodel=null;

		String labelcode=null;
		String labelname=null;
		String productid=null;
		for(int i=0;i<imagemodelvec.size();i++){
			imagemodel=imagemodelvec.get(i);
			labelcode=imagemodel.LABLECODE;
			labelname=imagemodel.LABLENAME;
			
			// With a null product name the id is looked up by label code. A null or empty id skips
			// the module, so "GZGL" and unlisted codes never get a menu.
			productid=getProductid(labelcode,null);
			if(productid==null||productid.length()==0){
				continue;
			}
			frs=authdm.searchByindex(new String[]{productid});
			if (frs==null||frs.length==0){
				continue;
			}
			// The module menu is created before its sections are known, so a module whose sections
			// all come back null is still added, as an empty menu.
			moudelmenu=new JMenu(labelname);
			
			// JCSZ and CSH split the center layout into sections gated by the operator's product
			// rights. Each section reads its own file named with a prefix, e.g. JCSZ with prefix
			// CW reads ZKT.JCSZ.CW.json.
			if(labelcode.equals("JCSZ")){								
				layoutmenu=createLayoutCenterMenu(labelcode,productid,"JC","基础设置",menuhandler);	
				if(layoutmenu!=null){ 			
					moudelmenu.add(layoutmenu);
				}
				// The section is added if the operator holds any one of these product rights, not
				// all of them.
				if(CheckOperatorProd.ifhasauth("财务处理")
					||CheckOperatorProd.ifhasauth("财务报表")
					||CheckOperatorProd.ifhasauth("报表分析")
					||CheckOperatorProd.ifhasauth("固定资产")
					||CheckOperatorProd.ifhasauth("出纳管理")){					
					layoutmenu=createLayoutCenterMenu(labelcode,productid,"CW","财务设置",menuhandler);
					if(layoutmenu!=null){
						moudelmenu.add(layoutmenu);
					}
				}
				if(CheckOperatorProd.ifhasauth("采购管理")
						||CheckOperatorProd.ifhasauth("销售管理")
						||CheckOperatorProd.ifhasauth("仓库管理")
						||CheckOperatorProd.ifhasauth("生产管理")
						||CheckOperatorProd.ifhasauth("应收 应付")
						||CheckOperatorProd.ifhasauth("存货核算")){
					
					layoutmenu=createLayoutCenterMenu(labelcode,productid,"YW","业务设置",menuhandler);
					if(layoutmenu!=null){
						moudelmenu.add(layoutmenu);
					}
				}
				// The base-data section from the right-panel file always comes after the center
				// sections.
				layoutmenu=createLayoutRightMenu(labelcode,"基础资料","rightbaseinfo",menuhandler);
				if(layoutmenu!=null){
					moudelmenu.add(layoutmenu);
				}
				
			}else if(labelcode.equals("CSH")){	
				
				if(CheckOperatorProd.ifhasauth("财务处理")
						||CheckOperatorProd.ifhasauth("财务报表")
						||CheckOperatorProd.ifhasauth("报表分析")){
					layoutmenu=createLayoutCenterMenu(labelcode,productid,"CW","财务初始",menuhandler);
					if(layoutmenu!=null){
						moudelmenu.add(layoutmenu);
					}
				}			
				
				if(CheckOperatorProd.ifhasauth("固定资产")
					||CheckOperatorProd.ifhasauth("出纳管理")){					
					layoutmenu=createLayoutCenterMenu(labelcode,productid,"ZC","资产初始",menuhandler);
					if(layoutmenu!=null){
						moudelmenu.add(layoutmenu);
					}
				}
				if(CheckOperatorProd.ifhasauth("采购管理")
					||CheckOperatorProd.ifhasauth("销售管理")
					||CheckOperatorProd.ifhasauth("仓库管理")
					||CheckOperatorProd.ifhasauth("生产管理")
					||CheckOperatorProd.ifhasauth("应收 应付")
					||CheckOperatorProd.ifhasauth("存货核算")){								
					
					layoutmenu=createLayoutCenterMenu(labelcode,productid,"YW","业务初始",menuhandler);
					if(layoutmenu!=null){
						moudelmenu.add(layoutmenu);
					}
				}			
						
				layoutmenu=createLayoutRightMenu(labelcode,"基础资料","rightbaseinfo",menuhandler);
				if(layoutmenu!=null){
					moudelmenu.add(layoutmenu);
				}
				
			}else{
				// Other modules use one unprefixed center file, e.g. ZKT.CKGL.json, followed by
				// the base-data and report lists from the right-panel files.
				layoutmenu=createLayoutCenterMenu(labelcode,productid,null,"业务功能",menuhandler);
				if(layoutmenu!=null){
					moudelmenu.add(layoutmenu);
				}
				layoutmenu=createLayoutRightMenu(labelcode,"基础资料","rightbaseinfo",menuhandler);
				if(layoutmenu!=null){
					moudelmenu.add(layoutmenu);
				}
				layoutmenu=createLayoutRightMenu(labelcode,"报表查询","rightreport",menuhandler);
				if(layoutmenu!=null){
					moudelmenu.add(layoutmenu);
				}
			}
			
			this.add(moudelmenu);
			
		}
	}
	
	/**
	 * Returns a submenu titled layoutname with one item for each widget of type "image" in the
	 * center-pane file. It returns null when no widget qualifies, which is why callers add the
	 * result only when it is non-null. The JMenu is created on the first match, and all its items
	 * get the productid passed in.
	 */
	private JMenu createLayoutCenterMenu(String moudelcode,String productid,String prefix,String layoutname,ActionListener menuhandler){
		
		JMenu layoutmenu=null;
		JMenuItem menuitem=null;
	
		String jsonname=moudelcode;
		if(prefix!=null&&prefix.length()>0){
			jsonname=moudelcode+"."+prefix;
		}
		CenterPaneWidgetModel centermodel=getCenterPaneModel(jsonname);
		
		Vector<CenterPaneWidgetInfo> centerinfo=centermodel.widgetlist;
		
		String nodecode=null;
		String nodename=null;
		String nodepath=null;
		String type=null;
		for(CenterPaneWidgetInfo info: centerinfo){

			type=info.type;
			// Widgets of any other type produce no menu item.
			if(!type.equals("image")){
				continue;
			}
			
			nodecode=info.nodeCode;
			nodename=info.nodeName;
			nodepath=info.nodePath;
			menuitem=createPageMenuitem(nodename,productid,moudelcode,nodecode,nodepath,menuhandler);
			
			if(layoutmenu==null){
				layoutmenu=new JMenu(layoutname);	
			}
			layoutmenu.add(menuitem);
		}
		
		return layoutmenu;
	}
	
	/**
	 * Turns the children of every control in the right-panel file whose LABLECODE equals the
	 * module code into items; children of several matching controls go into the same submenu.
	 * Unlike the center menu, the product id is resolved per item from PRODNAME, so one submenu
	 * can mix products. Returns null when nothing matched.
	 */
	private JMenu createLayoutRightMenu(String moudelcode,String layoutname ,String jsonname,ActionListener menuhandler){
		
		JMenu layoutmenu=null;
		JMenuItem menuitem=null;

		RightPanelModel rightmodel=getBaseinfoModel(jsonname);
		Vector<RightPanelModel.ControlModel> controlmodelvec=rightmodel.CONTROlLIST;
		RightPanelModel.ControlModel controlmodel=null;
		Vector<RightPanelModel.ImageModel> children=null;
		RightPanelModel.ImageModel imagemodel=null;

		String labelcode=null;
		String nodecode=null;
		String nodename=null;
		String nodepath=null;
		String productid=null;
		
		for(int i=0;i<controlmodelvec.size();i++){
			controlmodel=controlmodelvec.get(i);
			labelcode=controlmodel.LABLECODE;
			if(labelcode.equals(moudelcode)){
				children=controlmodel.children;
				for(int k=0;k<children.size();k++){
					imagemodel=children.get(k);
					nodecode=imagemodel.LABLECODE;
					nodename=imagemodel.LABLENAME;
					nodepath=imagemodel.NODEPATH;
					// A null module code makes getProductid use its product-name branch, e.g.
					// PRODNAME "固定资产" yields "2".
					productid=getProductid(null, imagemodel.PRODNAME);
					
					menuitem=createPageMenuitem(nodename,productid,moudelcode,nodecode,nodepath,menuhandler);
					if(layoutmenu==null){
						layoutmenu=new JMenu(layoutname);	
					}
					layoutmenu.add(menuitem);					
				}
				
			}
			
		}
		
		return layoutmenu;
	}
	
	/**
	 * Fields are joined with ':', e.g. productid 8, module CKGL, node code X and path P give
	 * "runpage:8:CKGL:X:P". A null productid is written as the text "null" by string
	 * concatenation.
	 */
	private JMenuItem createPageMenuitem(String opname,String productname,String moudelcode,String pagecode,String pagename,ActionListener menuhandler){
		JMenuItem menuitem=new JMenuItem(opname);
		menuitem.addActionListener(menuhandler);
		menuitem.setActionCommand("runpage:"+productname+":"+moudelcode+":"+pagecode+":"+pagename);
		
		return menuitem;
	}
	
	/**
	 * Maps a module code to a product id string when productname is null or empty, and otherwise
	 * maps the product name. Several keys share an id: CWCL and CWBB give "1", CHHS and YMJZ give
	 * "9", and JCSZ and CSH give "0".
	 */
	private String getProductid(String moudelcode,String productname){
		
		if(productname==null||productname.length()==0){
			if(moudelcode.equals("CWCL")||moudelcode.equals("CWBB")){
				return "1";
			}else if(moudelcode.equals("BBFX")){
				return "4";
			}else if(moudelcode.equals("GDZC")){
				return "2";
			}else if(moudelcode.equals("CNGL")){
				return "3";
			}else if(moudelcode.equals("CGGL")){
				return "5";
			}else if(moudelcode.equals("XSGL")){
				return "6";
			}else if(moudelcode.equals("YSYF")){
				return "7";
			}else if(moudelcode.equals("CKGL")){
				return "8";
			}else if(moudelcode.equals("SCGL")){
				return "11";
			}else if(moudelcode.equals("CHHS")){
				return "9";
			}else if(moudelcode.equals("YMJZ")){
				return "9";
			}else if(moudelcode.equals("GZGL")){
				return null;
			}else if(moudelcode.equals("JCSZ")){
				return "0";
			}else if(moudelcode.equals("CSH")){
				return "0";
			}else{
				return null;
			}
		}
		// This branch is reached only for a non-empty productname, and moudelcode is then ignored;
		// a name not listed here falls through to null.
		if(productname.equals("总账系统")){
			return "1";
		}else if(productname.equals("报表分析")){
			return "4";
		}else if(productname.equals("基础数据")){
			return "0";
		}else if(productname.equals("固定资产")){
			return "2";
			
		}else if(productname.equals("出纳管理")){
			return "3";
		}else if(productname.equals("采购管理")){
			return "5";
		}else if(productname.equals("销售管理")){
			return "6";
		}else if(productname.equals("应收应付")){
			return "7";
		}else if(productname.equals("仓库管理")){
			return "8";
		}else if(productname.equals("生产管理")){
			return "11";
		}else if(productname.equals("存货核算")){
			return "9";
		}
		
		return null;
		
	}
	
	/**
	 * Reads workspaceimage.json from the ZKT JSON directory as GBK text and parses it with Gson.
	 * If reading or parsing fails, the stack trace is printed, the message is shown through
	 * ErrorManager, and null is returned.
	 */
	private ImagetabbedPaneModel getMoudelModel() {
		ImagetabbedPaneModel modelValue=null;
		try {
			String content = IOHelper.readStringFromFileByChar(TPMainframe.jsonpath.getZKTJsonPath()+"workspaceimage.json","GBK");
			if (content != null) {
				Gson json = new Gson();
				modelValue= json.fromJson(content, ImagetabbedPaneModel.class);
			}else{
				throw new Exception("无法正确加载json数据文件");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}		
		
		return modelValue;
	}
	/**
	 * Builds the same file name, ZKT.<code>.json, under both the center directory and the ZX
	 * directory and passes both paths to IOHelper, which chooses which one is read. On failure the
	 * error is printed and shown, and null is returned.
	 */
	private CenterPaneWidgetModel getCenterPaneModel(String moudelcode){
		CenterPaneWidgetModel modelValue=null;
		String jsonpath1=TPMainframe.jsonpath.getCenterJsonPath()+"ZKT"+"."+moudelcode+".json";
		String jsonpath2=TPMainframe.jsonpath.getZXJsonPath()+"ZKT"+"."+moudelcode+".json";
		try {
			String content=IOHelper.readStringFromFileByChar(jsonpath1, jsonpath2, "GBK");
			if (content != null) {
				Gson json = new Gson();
				modelValue = json.fromJson(content, CenterPaneWidgetModel.class);
			}else{
				throw new Exception("无法正确加载json数据文件");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}		
		
		return modelValue;
	}
	
	private RightPanelModel getBaseinfoModel(String jsonname){
		/**
		 *jsonname：文件名
		 *区分基础资料和报表查询
		 */
		RightPanelModel modelValue=null;
		String jsonpath=null;
		// Only the two names that createMoudelMenu passes are accepted, and each one is read from
		// its own directory. Any other name shows an error and returns null without reading a
		// file.
		if(jsonname.equals("rightbaseinfo")){
			
			jsonpath=TPMainframe.jsonpath.getRightdataJsonPath()+ jsonname +".json";
		}else if(jsonname.equals("rightreport")){
			jsonpath=TPMainframe.jsonpath.getRightrptJsonPath()+ jsonname +".json";
		}else{
			ErrorManager.showError("无法识别的文件名，加载功能列表失败");
			return null;
		}
		try {
			String content=IOHelper.readStringFromFileByChar(jsonpath, "GBK");
			if (content != null) {
				Gson json = new Gson();
				modelValue = json.fromJson(content, RightPanelModel.class);
			}else{
				throw new Exception("无法正确加载json数据文件");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
		}	
		
		return modelValue;
	}
}
