/*
 * Builds a transparent, vertically stacked list of ListLable entries for one module. Entries come
 * first from the shared rightreport.json model, selected by the module's LABLECODE. CWBB then adds
 * one entry per row from the report store, and GLBB one per row from the BI report helper.
 * ReportListlayout stacks the entries and writes the resulting content height back into the same
 * Dimension that getPreferredSize returns. This lets an enclosing scroll pane scroll over the
 * whole list.
 */
package com.callebex.tfn.mainframe.center.tabright;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.bireport.BiReportHlper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel;
import com.callebex.tfn.mainframe.help.ImageMap;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;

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

public class ReportListPane extends JPanel {

    private static final long serialVersionUID = -169768343321871064L;
    Category logger = Category.getInstance(ReportListPane.class);
    /**
     * Read once, when the class is first initialised, so the JSON directory must be available by
     * then.
     */
    static String basepath = TPMainframe.jsonpath.getRightrptJsonPath();
    static String postfix = ".json";
    /** 报表类型图片 **/
    ListTitleLabel titleImage;
    /** 列表项 **/
    List<ListLable> nodeList = new ArrayList<ListLable>();
    /**
     * Holds the caller's Dimension object itself, and layoutContainer overwrites its size.
     */
    private Dimension dimension;
    ImagetabbedPaneModel.ImageModel imagemodel = null;
    public ReportListPane(Dimension framesize,ImagetabbedPaneModel.ImageModel imagemodel) {
            setOpaque(false);
            this.dimension = framesize;
            this.imagemodel=imagemodel;
            setPreferredSize(framesize);
            init();
    }

	private void init() {

		// The title image is never added as a child; it only supplies the width used to centre the
		// entries.
		BufferedImage bufimage = ImageMap.getInstance().getImage(
				ImageMap.right_report_path);
		if (bufimage != null) {
			titleImage = new ListTitleLabel(bufimage);
		}
		
		RightreportPanelGsonValue model = RightreportPanelGsonValue.getInstance(basepath+"rightreport"+postfix);
		Vector<RightPanelModel.ImageModel> imagelist = null;
		// If the lookup throws (for example an empty LABLECODE), the error is logged and the
		// JSON-based entries are skipped, but the code-specific entries below are still added.
		try{
			imagelist = model.getImageList(imagemodel.LABLECODE);
		}catch(Exception e){
			logger.error(e);
			e.printStackTrace();
		}
		if (imagelist != null && imagelist.size()>0){
			for(int i=0;i<imagelist.size();i++){
				this.nodeList.add(new ListLable(imagemodel.LABLECODE, imagelist.get(i),ListLable.TYPE_NODE));
			}
			
		}
		if(imagemodel.LABLECODE.equals("CWBB")){
			// isauth is true exactly when the current user is not a system operator.
			boolean isauth = false;
			if(ClientRegistAuthMenu.getInstance().issysoper()){
				isauth = false;
			}else{
				isauth = true;
			}
			DBTableModel dm = ClientContext.getReportStore().listReport(isauth);
			if(dm != null && dm.getRowCount() >0){
				for(int i=0;i<dm.getRowCount();i++){
					String reportid = dm.getItemValue(i, "report_id");
					String reportname = dm.getItemValue(i, "reportname");
					// Each stored report becomes an entry with its id as code, its name as both
					// label and path, the module code as PRODNAME and type "3".
					this.nodeList.add(new ListLable(imagemodel.LABLECODE,new RightPanelModel().new ImageModel(reportid, reportname,reportname,imagemodel.LABLECODE,"3"),ListLable.TYPE_NODE));
				}
			}
		}else if(imagemodel.LABLECODE.equals("GLBB")){
			//获取管理报表
			boolean isauth = false;
			if(ClientRegistAuthMenu.getInstance().issysoper()){
				isauth = false;
			}else{
				isauth = true;
			}
			DBTableModel dm = BiReportHlper.listReport(isauth,TUserinfo.getCurrentoperator().getAccountsetid());
			if(dm != null && dm.getRowCount() >0){
				for(int i=0;i<dm.getRowCount();i++){
					String reportname = dm.getItemValue(i, "reportname");
					// Management reports are listed for the operator's account set and keyed by
					// name alone: the name fills code, label and path, with type "4".
					this.nodeList.add(new ListLable(imagemodel.LABLECODE,new RightPanelModel().new ImageModel(reportname, reportname,reportname,imagemodel.LABLECODE,"4"),ListLable.TYPE_NODE));
				}
			}
			
		}
		
		setLayout(new ReportListlayout());
		for (ListLable node : nodeList) {
			add(node);
		}
	}

	
	/**
	 * Returns the stored object, so size changes made by the layout show up here.
	 */
	public Dimension getPreferredSize() {
		return dimension;
	}

	class ReportListlayout implements LayoutManager {


		public void addLayoutComponent(String name, Component comp) {


		}


		public void layoutContainer(Container parent) {
			// The entries are centred on the title image's width with a 2 px shift right: a 280 px
			// panel and a 200 px title give x = 40+2 = 42; with no title x is 2.
			int x = (parent.getSize().width - (titleImage != null ? titleImage
					.getPreferredSize().width : parent.getSize().width)) / 2+2;
			int y = 15;
			for (ListLable node : nodeList) {
				node.setBounds(x, y, parent.getSize().width, node
						.getPreferredSize().height);
				// Each entry takes its preferred height plus a 3 px gap.
				y += node.getPreferredSize().height+3;
			}
            // Makes the preferred height equal the stacked content height, starting at the 15 px
            // top margin.
            dimension.setSize(parent.getSize().width, y);
		}


		public Dimension minimumLayoutSize(Container parent) {

			return new Dimension(parent.getWidth(), parent.getHeight());
		}


		public Dimension preferredLayoutSize(Container parent) {

			return new Dimension(parent.getWidth(), parent.getHeight());
		}


		public void removeLayoutComponent(Component comp) {

		}

	}

}
