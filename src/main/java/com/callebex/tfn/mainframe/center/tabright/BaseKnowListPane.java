/*
 * Builds a panel of clickable ListLable rows, one for each image model that the right-panel JSON
 * lists under the tab model's LABLECODE, and stacks them vertically with its own layout manager.
 * The constructor stores the frame size and calls init, which loads the title image, reads the
 * JSON, creates the rows and installs the layout. layoutContainer later writes the computed height
 * back into that same Dimension, which getPreferredSize returns.
 */
package com.callebex.tfn.mainframe.center.tabright;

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

public class BaseKnowListPane extends JPanel {
	private static final long serialVersionUID = 4294320464364134721L;
	Category logger = Category.getInstance(BaseKnowListPane.class);
	ListTitleLabel titleImage;
	List<ListLable> nodeList = new ArrayList<ListLable>();
	static String basepath = TPMainframe.jsonpath.getRightdataJsonPath();
	static String postfix = ".json";
	ImagetabbedPaneModel.ImageModel imagemodel = null;
	private Dimension dimension;
	public BaseKnowListPane(Dimension framesize,ImagetabbedPaneModel.ImageModel imagemodel) {
		this.setOpaque(false);
		// Stored by reference, so the layout's setSize also changes the Dimension object the
		// caller passed in.
		this.dimension = framesize;
		this.imagemodel = imagemodel;
		this.setPreferredSize(framesize);
		init();
	}
	private void init(){
		BufferedImage bufimage = ImageMap.getInstance().getImage(
				ImageMap.right_base_path);		
		if (bufimage != null) {
			// The title label is never added to the panel; only its preferred width is used to
			// center the rows.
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
		// A failed lookup is logged and leaves imagelist null, so it ends here like an empty list,
		// with no rows and no custom layout.
		if (imagelist == null || imagelist.size() == 0) {
			return ;
		}
		ListLable node = null;
		for (int i = 0; i < imagelist.size(); i++) {
			node = new ListLable(imagemodel.LABLECODE,imagelist.get(i), ListLable.TYPE_NODE);
			nodeList.add(node);
		}	
		this.setLayout(new ReportListlayout());	
		for(ListLable n : nodeList){
			this.add(n);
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
			// The left offset is half the width left beside the title image, plus 2: with a
			// 300-pixel parent and a 200-pixel title, x = 52, and with no title it is 2.
			int x = (parent.getSize().width - (titleImage != null ? titleImage.getPreferredSize().width : parent.getSize().width)) / 2 + 2;
			int y = 15;
			for (ListLable node : nodeList) {
				node.setBounds(x, y, parent.getSize().width,node.getPreferredSize().height);
				// Rows start at y = 15 and are spaced by their preferred height plus 3, so three
				// 30-pixel rows sit at 15, 48 and 81, leaving y at 114.
				y += node.getPreferredSize().height+3;
			}
			// Saves the stacked content height as the preferred height that getPreferredSize
			// reports.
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
