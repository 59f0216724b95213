/*
 * Lets a user arrange a center pane's widgets with the mouse and save the layout as JSON. While
 * the shared draw flag is empty, dragging a widget shifts its corners in compmap and their
 * per-thousand copies in copycompmap. While the flag holds a type, a press and release on the pane
 * add a widget of that type to compmap and the model's list. Focusing a guide widget loads that
 * guide's layout, and saveformconfig writes a per-thousand copy of the model.
 */
package com.callebex.tfn.mainframe.center.tabcenter;

import com.google.gson.Gson;
import com.callebex.np.gui.uimanager.UIFaceManager;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.center.MainCenterPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JFrame;

public class CenterPaneDesign extends CenterPaneView{
	private static final long serialVersionUID = 4320039606276826334L;
	/**
	 * Static, so one setting covers every CenterPaneDesign; null or empty means move mode.
	 */
	private static String drawTypeFlag = null;

	private static final String filepath = TPMainframe.jsonpath.getCenterJsonPath();
	private static final String postfix = ".json";
	public CenterPaneDesign(String path, String maintabname, String tabnodeName)
	{
		super(path, null, null, null);
		setOpaque(true);
	}
	/**
	 * lastclickp is the grab point of a drag or the press point of a draw; startclickp takes the
	 * press point on release.
	 */
	Point startclickp = null;
	Point lastclickp = null;
	@Override
	void onImageDrag(MouseEvent e)
	{
		if (drawTypeFlag != null && drawTypeFlag.length() > 0)
			return;
		Point p = e.getPoint();
		String compName = e.getComponent().getName();
		
		CenterPaneWidgetInfo imageinfo = compmap.get(compName);
		if (imageinfo != null)
		{
			// The event point is relative to the dragged component, which follows the mouse, so
			// both corners shift by its distance from the point the widget was grabbed at and the
			// size is kept, e.g. x 100 grabbed at p.x 5 and dragged to p.x 8 gives 103.
			if (lastclickp == null)
				lastclickp = p;
			int x = compmap.get(compName).x + p.x - lastclickp.x;
			int y = compmap.get(compName).y + p.y - lastclickp.y;
			int endx = compmap.get(compName).endx + p.x - lastclickp.x;
			int endy = compmap.get(compName).endy + p.y - lastclickp.y;
			compmap.get(compName).setX(x);
			compmap.get(compName).setY(y);
			compmap.get(compName).setEndx(endx);
			compmap.get(compName).setEndy(endy);
			
			// The copy keeps per-thousand of the pane size, e.g. x 160 on a pane 320 wide stores
			// 500; the remainder is dropped.
			copycompmap.get(compName).setX(x * 1000 / getSize().width);
			copycompmap.get(compName).setY(y * 1000 / getSize().height);	
			copycompmap.get(compName).setEndx(endx * 1000 / getSize().width);
			copycompmap.get(compName).setEndy(endy * 1000 / getSize().height);
						
			// onImageFoucus reloads a layout only for guide panes and otherwise just revalidates
			// and repaints.
			if(CenterPaneWidgetInfo.TYPE_IMAGE.equals(imageinfo.type))
			{
				onImageFoucus(e);
			}
		}
		invalidate();
		validate();
		repaint();
	}
	
	@Override
	void onImageMoved(MouseEvent e)
	{
		// Where the mouse rests on a widget is the point a drag grabs it at.
		lastclickp = e.getPoint();
	}
	
	@Override
	void onImageFoucus(MouseEvent e)
	{
		// The component must be an ImagePane; its own type is tested first, then the record in
		// compmap.
		ImagePane image = (ImagePane) e.getComponent();
		String type = image.getType();
		if(CenterPaneWidgetInfo.TYPE_GUIDE.equals(type))
		{
			if(tabnodename == null || tabnodename.length() < 1)
				return;
			
			CenterPaneWidgetInfo imageinfo = compmap.get(image.getName());
			if(imageinfo == null || !CenterPaneWidgetInfo.TYPE_GUIDE.equals(imageinfo.type))
				return;
			
			// The guide already named in the model's guidecode is not reloaded.
			if(imageinfo.nodeCode.equals(mainPaneWidgetModel.guidecode))
				return;
			
			// E.g. main tab "a", node "b" and guide "g1" give imagepath followed by "a.b.g1.json".
			nodepath = new StringBuilder(String.valueOf(MainCenterPanel.imagepath)).append(maintabname).append(".").append(tabnodename).append(".").append(imageinfo.nodeCode).append(".json").toString();
			// clean, readformconfig and addWidgetList run in this order.
			clean();
			readformconfig(nodepath);
			
			addWidgetList(compmap);
		}		
		invalidate();
		validate();
		repaint();
	}
	
	/**
	 * Writes tabcode.tabbedcode.json in filepath and, when a guidecode is set, the same text again
	 * under that code, e.g. "A.B.json" and "A.B.g.json". Exceptions are printed, not thrown.
	 */
	public void saveformconfig()
	{
		PrintWriter print = null;
		try
		{
			String filename = new StringBuilder(String.valueOf(mainPaneWidgetModel.tabcode)).append(".").append(mainPaneWidgetModel.tabbedcode).toString(); 
			File file = new File(new File(filepath), new StringBuilder(filename).append(postfix).toString());
			
			file.getParentFile().mkdirs();
			print = new PrintWriter(new FileWriter(file));
			
			// Scaling a copy leaves the live model in pixels for the open pane; the copy has no
			// images or panes, so only their paths are written.
			CenterPaneWidgetModel printModel = CenterPaneWidgetModel.copyModel(mainPaneWidgetModel);
			CenterPaneWidgetModel.calculateXDWZ(printModel, getSize().width, getSize().height);
			String outStr = new Gson().toJson(printModel);
			print.println(outStr);
			print.flush();
			
			if(mainPaneWidgetModel.guidecode != null && mainPaneWidgetModel.guidecode.length() > 0)
			{
				filename = new StringBuilder(filename).append(".").append(mainPaneWidgetModel.guidecode).toString();
				
				// 导读文件与主文件内容相同
				file = new File(new File(filepath), new StringBuilder(filename).append(postfix).toString());
				
				file.getParentFile().mkdirs();
				// The first writer is closed before the guide file is opened; finally closes
				// whichever writer is current.
				print.close();
				print = new PrintWriter(new FileWriter(file));							
				print.println(outStr);
				print.flush();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (print != null)
				print.close();
		}
	}
	
	@Deprecated
	@Override
	protected void onPaneDesignPressed(MouseEvent e)
	{
		if (drawTypeFlag != null && drawTypeFlag.length() > 0) {
			this.lastclickp = e.getPoint();
		}
	}
	@Deprecated
	@Override
	protected void onPaneDesignReleased(MouseEvent e)
	{
		if (drawTypeFlag != null && drawTypeFlag.length() > 0)
		{
			this.startclickp = this.lastclickp;
			this.lastclickp = e.getPoint();
			CenterPaneWidgetInfo info = new CenterPaneWidgetInfo();
			info.x = this.startclickp.x;
			info.y = this.startclickp.y;
			info.endx = this.lastclickp.x;
			info.endy = this.lastclickp.y;
			// Width and height are absolute, but x and y stay at the press point even when the
			// release lies left of or above it.
			info.width = Math.abs(info.endx - info.x);
			info.heigh = Math.abs(info.endy - info.y);
			info.type = drawTypeFlag;
			// The code is the type plus the first unused number from the map size plus one, e.g.
			// "line3" with two entries. put replaces any entry with the same code.
			int codeNo = compmap.size() + 1;
			while (compmap.containsKey(new StringBuilder(info.type).append(codeNo).toString()))
				codeNo++;
			info.setNodeCode(new StringBuilder(info.type).append(codeNo).toString());
			info.setNodeName(new StringBuilder(info.type).append(codeNo).toString());
			compmap.put(info.nodeCode, info);
			mainPaneWidgetModel.widgetlist.add(info);
			// Clearing the flag ends drawing after one widget, so the next drag moves widgets
			// again.
			drawTypeFlag = null;
			invalidate();
			validate();
			repaint();
		}
	}
	@Override
	protected void onPaneClick(MouseEvent e)
	{
	}
	/**
	 * Removes the selected component from the pane, its layout, the model's list and compmap; the
	 * list removal finds the record through compmap, so it must come before compmap.remove.
	 */
	void deleteComponent()
	{
		if (selectComponent == null)
			return;
		remove(selectComponent);
		dplayout.removeLayoutComponent(selectComponent);
		mainPaneWidgetModel.widgetlist.remove(compmap.get(selectComponent.getName()));
		compmap.remove(selectComponent.getName());		
		invalidate();
		validate();
		repaint();
	}

	public static void main(String[] args)
	{
		try
		{
			JFrame frame = new JFrame("面板画图测试");
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			UIFaceManager.installFace();
			String path = "/com/callebex/tfn/mainframe/mainpane/主控台.采购管理.json";
			CenterPaneDesign f = new CenterPaneDesign(path, "", "采购管理");
			f.setSize(new Dimension(320, 240));
			frame.getContentPane().add(f, BorderLayout.CENTER);
			frame.setSize(new Dimension(320, 240));
			frame.validate();
			frame.pack();
			frame.setVisible(true);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Writes the static field, so the value reaches every instance; TYPE_LINE or TYPE_ARROWHEAD
	 * arms a draw.
	 */
	public void setDrawTypeFlag(String drawTypeFlag)
	{
		CenterPaneDesign.drawTypeFlag = drawTypeFlag;
	}
}
