/*
 * Builds the same kind of vertical list of ListLable rows as BaseKnowListPane, first from the
 * right-panel JSON entries for the tab model's LABLECODE. When that code is "CSH", it also queries
 * the current operator's group and product records and appends fixed rows chosen from them. It
 * then installs the layout and adds all the rows. The layout writes the computed content height
 * back into the Dimension passed to the constructor, which getPreferredSize returns.
 */
package com.callebex.tfn.mainframe.center.tabright;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel;
import com.callebex.tfn.mainframe.help.ImageMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class CSHListPane extends JPanel {
	private static final long serialVersionUID = -169768343321871064L;
	Category logger = Category.getInstance(ReportListPane.class);	
	static String basepath = TPMainframe.jsonpath.getRightdataJsonPath();
	static String postfix = ".json";
	ListTitleLabel titleImage;
	List<ListLable> nodeList = new ArrayList<ListLable>();
	private Dimension dimension;
	ImagetabbedPaneModel.ImageModel imagemodel = null;
	public CSHListPane(Dimension framesize,ImagetabbedPaneModel.ImageModel imagemodel) {
		this.setOpaque(false);
		this.dimension = framesize;
		this.imagemodel = imagemodel;
		this.setPreferredSize(framesize);
		init();
	}
	private void init(){
		BufferedImage bufimage = ImageMap.getInstance().getImage(
				ImageMap.right_base_path);		
		if (bufimage != null) {
			this.titleImage = new ListTitleLabel(bufimage);
		}
		RightbaseinfoPanelGsonValue model = RightbaseinfoPanelGsonValue
				.getInstance(basepath + "rightbaseinfo" + postfix);
		 Vector<RightPanelModel.ImageModel> imagelist = null;
		try {
			imagelist = model.getImageList(imagemodel.LABLECODE);
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
		}
		ListLable node = null;
		// Unlike BaseKnowListPane, an empty or failed JSON lookup does not end init, so the fixed
		// rows below may still be added.
		if (imagelist != null && imagelist.size() > 0) {
			for (int i = 0; i < imagelist.size(); i++) {
				node = new ListLable(imagemodel.LABLECODE,imagelist.get(i), ListLable.TYPE_NODE);
				nodeList.add(node);
			}
		}
		//取得系统顶管产品
		if(imagemodel.LABLECODE.equals("CSH")){

			// The first query looks for the current operator in group "0"; any returned row gives
			// both fixed rows without checking products.
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_operator_to_grp");
	
			rsh.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
			rsh.addparam("grpid", "0");
			 DBTableModel dm =null;
			 try {
				 dm = rsh.select();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			
			// A failed or empty group query falls back to the operator's product records, read in
			// ascending productid order.
			if(dm==null || dm.getRowCount()<=0){
				rsh = new RemoteSelectHelper("t_sys_operator_prod");
				rsh.addparam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());
				rsh.orderAsc("productid");
				
					 try {
						 dm = rsh.select();
					} catch (Exception e) {
						e.printStackTrace();
					}			
					
					String productid = null;
					// Product "2" adds the CSKPQD row once for each matching record. The first
					// record among "5" to "9" or "11" adds KCCSH and ends the loop, so records
					// after it are never read. With records 2 then 5, both rows appear; with 5
					// then 2, only KCCSH does.
					for(int i = 0;dm != null && i < dm.getRowCount();i++){
						productid = dm.getItemValue(i, "productid");
						if(productid.equals("2")){
							node = new ListLable(imagemodel.LABLECODE,
									(new RightPanelModel()).new ImageModel("CSKPQD", "初始卡片清单", "基础数据.初始卡片清单", "基础数据", "1"), ListLable.TYPE_NODE);
							nodeList.add(node);
						}
						else if(productid.equals("5") ||
								 productid.equals("6") ||
								 productid.equals("7") ||
								 productid.equals("8") ||
								 productid.equals("9") ||
								 productid.equals("11") 
								){
							node = new ListLable(imagemodel.LABLECODE,
							(new RightPanelModel()).new ImageModel("KCCSH", "库存初始化", "基础数据.库存初始化", "基础数据", "1"), ListLable.TYPE_NODE);
							nodeList.add(node);
							break;
						}
					}			    
			}else{
				node = new ListLable(imagemodel.LABLECODE,
						(new RightPanelModel()).new ImageModel("CSKPQD", "初始卡片清单", "基础数据.初始卡片清单", "基础数据", "1"), ListLable.TYPE_NODE);
				nodeList.add(node);
				
				node = new ListLable(imagemodel.LABLECODE,
				(new RightPanelModel()).new ImageModel("KCCSH", "库存初始化", "基础数据.库存初始化", "基础数据", "1"), ListLable.TYPE_NODE);
				nodeList.add(node);
						
			}
			// The layout is set and the rows added only here, so for any code other than "CSH" the
			// JSON rows stay in nodeList without being added to the panel.
			this.setLayout(new ReportListlayout());	
			for(ListLable n : nodeList){
				this.add(n);
			}
		}
	}
	@Override
	public Dimension getPreferredSize() {
		return dimension;
	}
	class ReportListlayout implements LayoutManager {
		@Override
		public void addLayoutComponent(String name, Component comp) {

		}
		@Override
		public void layoutContainer(Container parent) {			
			// Same offset rule as BaseKnowListPane: half the width left beside the title image
			// plus 2, or 2 when no title image was loaded.
			int x = (parent.getSize().width - (titleImage != null ? titleImage.getPreferredSize().width : parent.getSize().width)) / 2 + 2;
			int y = 15;
			for (ListLable node : nodeList) {
				node.setBounds(x, y, parent.getSize().width,node.getPreferredSize().height);
				y += node.getPreferredSize().height+3;
			}
			// Content height grows from 15 by each row's preferred height plus 3; two 30-pixel
			// rows end at y = 81, which becomes the preferred height.
			dimension.setSize(parent.getSize().width, y);			
		}
		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(parent.getWidth(), parent.getHeight());
		}
		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(parent.getWidth(), parent.getHeight());
		}
		@Override
		public void removeLayoutComponent(Component comp) {
		}
	}
}
