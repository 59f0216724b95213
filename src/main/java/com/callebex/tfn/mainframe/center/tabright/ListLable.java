/*
 * A label that draws one node's LABLENAME itself, underlines it while the mouse moves over it, and
 * opens the node's function in the main tabbed pane on click. One mouse handler drives the status
 * machine, the tooltip and the underline flag. The click path checks a view permission. It then
 * either reuses a tab already registered under the module code and LABLECODE, or builds a report,
 * BI report or page panel, registers it, and adds and selects its tab.
 */
package com.callebex.tfn.mainframe.center.tabright;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.tfn.bireport.BiRptMainPanel;
import com.callebex.tfn.mainframe.center.tabcenter.CenterPaneWidgetInfo;
import com.callebex.tfn.mainframe.maintabberbar.MainTabbedPaneManager;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.logs.LogsHelper;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.nreport.ClientContext;
import com.callebex.tfn.rpt.client.report.nreport.ui.RptMainPanel;
import com.callebex.tpexp.tpclient.freepage.SetcursorHelper;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ListLable extends JLabel {
	private static final long serialVersionUID = 8854056586451810750L;

	public static enum Status {
		DEFAULT, ROLLOVER, PRESSED, PRESSED_EXIT
	};
	
	public String typeStr="";
   
	public String modunodecode="";	
	public static String TYPE_TITLE="title";
	public static String TYPE_NODESEL="nodesel";
	public static String TYPE_NODE="node";
	
    public RightPanelModel.ImageModel imagemodel = null;  


	/**
	 * A press sets PRESSED; leaving while pressed gives PRESSED_EXIT and re-entering restores
	 * PRESSED. A release inside the preferred bounds gives ROLLOVER, and any other release gives
	 * DEFAULT.
	 */
	public volatile Status status = Status.DEFAULT;
	/**
	 * Fixed preferred size of 100 by 30; getPreferredSize returns this object, so the list layouts
	 * stack rows 30 pixels high.
	 */
	private volatile Dimension currentSize = new Dimension(100, 30);
	private boolean isunderling = false;
	public ListLable(String modunodecode,RightPanelModel.ImageModel imagemodel,String type) {
		this.setOpaque(false);
		this.imagemodel = imagemodel;
		this.typeStr=type;
		this.modunodecode=modunodecode;
		this.setPreferredSize(currentSize);
		Hander hander = new Hander();
		// One Hander instance serves both listener interfaces, so movement, clicks and enter/exit
		// share the underline flag and status.
		this.addMouseListener(hander);
		this.addMouseMotionListener(hander);
	}

	public void paint(Graphics g) {
		super.paint(g);

		Font font=null;
		if(TYPE_TITLE.equals(this.typeStr)){
			font = new Font("宋体", Font.BOLD, 16);
		    g.setColor(new Color(75, 75, 75));
		}else if(TYPE_NODE.equals(this.typeStr)){
			if(this.status==Status.DEFAULT){
				font = new Font("宋体", Font.BOLD, 12);
			    g.setColor(new Color(0, 130, 203));
			}else{
				font = new Font("宋体", Font.BOLD, 12);
			    g.setColor(new Color(0, 130, 203));
			}			
		}
		g.setFont(font);
		FontMetrics fm = this.getFontMetrics(font);
		// The text is drawn after the normal label painting at x = 15, with a baseline at half the
		// height plus a quarter of the font height; for a 30-pixel row and a 16-pixel font height
		// the baseline is 19.
		g.drawString(this.imagemodel.LABLENAME, 15, this.getHeight() / 2+ fm.getHeight() / 4);
		this.invalidate();
	}

	class Hander implements MouseListener,MouseMotionListener {
		@Override
		public void mouseDragged(MouseEvent e) {
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			// Each move sets the underline flag and resets the tooltip, so the underline appears
			// only once the pointer moves, not on entry alone.
			isunderling=true;
			redraw();
			showtip();
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// The function is opened synchronously on the event thread, between the wait-cursor
			// and default-cursor calls.
			setWaitcursor();
			openop();
			setDefaultcursor();		
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			mouseEnteredHander(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			isunderling=false;
			redraw();
			mouseExitedHander(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			mousePressedHander(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			mouseReleasedHander(e);			
		}		
	}
	public void showtip(){
		// Four report names get a fixed description; every other name uses the label text itself
		// as its tooltip.
		if(imagemodel.LABLENAME.equals("往来核销对账单")){
		 this.setToolTipText("查询往来核算科目的往来款项对账情况");
		}
		else if(imagemodel.LABLENAME.equals("财务账龄分析")){
			 this.setToolTipText("往来核算科目的往来款项余额的时间分析");
		} 
		else if(imagemodel.LABLENAME.equals("业务往来对账单")){
		 this.setToolTipText("与往来单位对账用报表");
		}
		else if(imagemodel.LABLENAME.equals("业务账龄分析")){
			 this.setToolTipText("查询应收应付款项的账龄情况");
		}else{
			this.setToolTipText(this.imagemodel.LABLENAME);
		}	 
	}
	public void redraw() {
		this.repaint();		
	}	
	
	protected void paintBorder(Graphics g) {
		int w = this.getSize().width;
		int h = this.getSize().height;
	    // The underline is the name's width in the Graphics' current font plus 5 pixels, drawn
	    // from x = 15 at 7 pixels above the bottom, so a 30-pixel row is underlined at y = 23.
	    FontMetrics fm = this.getFontMetrics(g.getFont());  
		int neww = fm.stringWidth(this.imagemodel.LABLENAME); 
	    
	    if(this.isunderling){
	    	    
	    	g.setColor(new Color(145, 145, 145));
	    	g.drawLine(15, h-7, 15+neww+5,h-7);
	    }
	}
	
	SetcursorHelper cursorhelper=new SetcursorHelper(this);
	public void setWaitcursor(){
		cursorhelper.setWaitcursor();
	}
	public void setDefaultcursor(){
		cursorhelper.setDefaultcursor();
	}
	
	public void mousePressedHander(MouseEvent e) {
		if (!this.isEnabled()) {
			return;
		}
		// Only enabled labels and the left button change status; other buttons leave it unchanged.
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		status = Status.PRESSED;
		this.repaint();
		this.revalidate();
	}

	public  void mouseReleasedHander(MouseEvent e) {
		if (!this.isEnabled()) {
			return;
		}
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		// The release point is tested against the preferred size, not the laid-out bounds, and
		// points on x = 0 or y = 0 count as outside.
		if (e.getX() > 0 && e.getY() > 0
				&& e.getX() < this.getPreferredSize().width
				&& e.getY() < this.getPreferredSize().height) {
			status = Status.ROLLOVER;
			try {
				this.doAction(e);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			status = Status.DEFAULT;
		}
		this.repaint();
		this.revalidate();
	}

	public  void mouseEnteredHander(MouseEvent e) {
		if (!this.isEnabled()) {
			return;
		}
		status = status == Status.PRESSED_EXIT ? Status.PRESSED : Status.ROLLOVER;
		this.repaint();
		this.revalidate();
	}

	public void mouseExitedHander(MouseEvent e) {
		if (!this.isEnabled()) {
			return;
		}
		status = status == Status.PRESSED ? Status.PRESSED_EXIT : Status.DEFAULT;
		this.repaint();
		this.revalidate();
	}

	private void doAction(MouseEvent e) throws Exception {
	}

	@Override
	public Dimension getPreferredSize() {
		return currentSize;
	}
	
	private void openop(){
		// Nodes with an empty NODEPATH do nothing when clicked.
		if(this.imagemodel.NODEPATH.equals("")){			
    		return;   		    		
    	}	
		// The key, module code plus "." plus LABLECODE, identifies the open tab, so a second click
		// on the same node selects the existing tab instead of adding another; report panels are
		// also refreshed.
		final String key = this.modunodecode+"."+this.imagemodel.LABLECODE;
		final String opname = this.imagemodel.LABLENAME;
		if(!ifhasqryauth()){
			ErrorManager.showError("提示!,您没有操作权限,请联系系统管理员!");
			return;
		}
		
		CenterPaneWidgetInfo imageinfo = null;
		imageinfo = new CenterPaneWidgetInfo();
		imageinfo.setNodeCode(this.imagemodel.LABLECODE);
		imageinfo.setNodeName(this.imagemodel.LABLENAME);
		imageinfo.setNodePath(this.imagemodel.NODEPATH);
		JPanel paneltmp = null;
		if(MainTabbedPaneManager.getInstance().hasPanel(key)){
			paneltmp = MainTabbedPaneManager.getInstance().getPanel(key);		
			MainTabbedPaneManager.getInstance().getTablepanel().setSelectedComponent(paneltmp);
			if (paneltmp instanceof RptMainPanel) {
				((RptMainPanel) paneltmp).refresh();
			} 
		}else{			
			// TYPE "3" loads the report named by NODEPATH from the report store. A failed download
			// shows a message and returns before the panel is registered or added, so no tab is
			// left behind.
			if ("3".equals(this.imagemodel.TYPE)) {
				// 设计器带参数运行
				String reportName = this.imagemodel.NODEPATH;
				RptMainPanel p = new RptMainPanel();
				p.initlayout();
				ReportModel model = null;
				try {
					model = ClientContext.getReportStore().download(reportName);
					model.setReportId(this.imagemodel.LABLECODE);
					p.setTabnodename(this.modunodecode);
					p.setImageinfo(imageinfo);
					
					
				} catch (Exception e) {
					CMessageDialog.errorMessage("提示",
							"下载报表失败，请检查报表是否已经被删除或修改");
					return;
				}
				MainTabbedPaneManager.getInstance().addPanel(key, p);
				MainTabbedPaneManager.getInstance().getTablepanel().addTab(this.imagemodel.LABLENAME, p);
				// addTab appends, so the last index is the new tab.
				MainTabbedPaneManager.getInstance().getTablepanel().setSelectedIndex(MainTabbedPaneManager.getInstance().getTablepanel().getTabCount()-1);
				// 刷新报表
				if (model != null) {
					// The model is loaded into the panel before it is passed to the designer;
					// unlike the other branches, this one writes no system log.
					p.refresh(model);
					// 参数运行
					ClientContext.getDesigner().open(model, true);
				}
				return;
			}
			else if ("4".equals(this.imagemodel.TYPE)) {				
				String reportName = this.imagemodel.NODEPATH;
				// TYPE "4" builds a BI report panel from NODEPATH, registers it and logs the
				// opening with log type "3".
				BiRptMainPanel p = new BiRptMainPanel(reportName,true);
				
				p.initlayout();	
						
				try {				
					p.setTabnodename(this.modunodecode);
					p.setImageinfo(imageinfo);									
				} catch (Exception e) {
					CMessageDialog.errorMessage("提示",
							"下载报表失败，请检查报表是否已经被删除或修改");
					return;
				}
				MainTabbedPaneManager.getInstance().addPanel(key, p);
				MainTabbedPaneManager.getInstance().getTablepanel().addTab(this.imagemodel.LABLENAME, p);
				MainTabbedPaneManager.getInstance().getTablepanel().setSelectedIndex(MainTabbedPaneManager.getInstance().getTablepanel().getTabCount()-1);				
				LogsHelper.genSyslogs("3","打开功能："+imageinfo.nodeName);
				return;
			}
			
			File f = Pagefactory.getPagefilepath(this.imagemodel.NODEPATH);
			SplitpagerunJpane panel = new SplitpagerunJpane();			
			// A load result of -100 abandons the open before anything is registered under the key.
			int r = panel.load(f);
			if(r==-100) return;
			panel.setTabnodename(this.modunodecode);
			panel.setImageinfo(imageinfo);
			
			MainTabbedPaneManager.getInstance().addPanel(key, panel);
			MainTabbedPaneManager.getInstance().getTablepanel().addTab(this.imagemodel.LABLENAME, panel);
			MainTabbedPaneManager.getInstance().getTablepanel().setSelectedIndex(MainTabbedPaneManager.getInstance().getTablepanel().getTabCount()-1);
			LogsHelper.genSyslogs("3","打开功能："+imageinfo.nodeName);	
		}
	}
	//判断是否有查询权限
	protected boolean ifhasqryauth(){
		//如果是查询报表则默认可以查询
		if("3".equals(this.imagemodel.TYPE)){
			return true;
		}else{
			// Every TYPE except "3" needs this action name: for PRODNAME "P" and LABLENAME "N",
			// the name checked is "P.N.能否查看".
			String authname = this.imagemodel.PRODNAME+"."+this.imagemodel.LABLENAME+"."+"能否"+"查看";
			if(!ClientauthManager.getInstance().isActionenable(authname)){
				return false;
			}			
			return true;
		}		
	}	
}
