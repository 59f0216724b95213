/*
 * Holds one center pane layout: its widget list and the tab, tabbed and guide codes that name its
 * file. copyModel builds a separate model with new widget records. calculateXDWZ turns a whole
 * model's corners from pixels into per-thousand of a pane size in place, and calculateReverseXDWZ
 * turns one widget back.
 */
package com.callebex.tfn.mainframe.center.tabcenter;

import java.util.Enumeration;
import java.util.Vector;

public class CenterPaneWidgetModel {
	public String tabcode;
	public String tabbedcode;
	public String guidecode;
	public Vector<CenterPaneWidgetInfo> widgetlist = new Vector<CenterPaneWidgetInfo>();
	public CenterPaneWidgetModel() {
	}
	
	/**
	 * New records get the public fields only, so scaling the copy leaves the source untouched.
	 */
	public static CenterPaneWidgetModel copyModel(CenterPaneWidgetModel value)
	{
		CenterPaneWidgetModel result =new CenterPaneWidgetModel();
		result.tabbedcode = value.tabbedcode;
		result.tabcode = value.tabcode;
		result.guidecode = value.guidecode;
		Enumeration<CenterPaneWidgetInfo> en = value.widgetlist.elements();
		Vector<CenterPaneWidgetInfo> list = new Vector<CenterPaneWidgetInfo>();
		while(en.hasMoreElements())
		{
			CenterPaneWidgetInfo widgetinfo = en.nextElement();
			CenterPaneWidgetInfo info = new CenterPaneWidgetInfo();
			info.x = widgetinfo.x;
			info.y = widgetinfo.y;
			info.endx = widgetinfo.endx;
			info.endy = widgetinfo.endy;
			info.type = widgetinfo.type;
			info.width = widgetinfo.width;
			info.heigh = widgetinfo.heigh;
			info.nodeCode = widgetinfo.nodeCode;
			info.nodeName = widgetinfo.nodeName;
			info.nodePath = widgetinfo.nodePath;
			info.begRefCode = widgetinfo.begRefCode;
			info.endRefCode = widgetinfo.endRefCode;
			info.selectImagePath = widgetinfo.selectImagePath;
			info.unSelectImagePath = widgetinfo.unSelectImagePath;
			info.backImagePath = widgetinfo.backImagePath;			
			list.add(info);
		}
		result.widgetlist = list;
		return result;
	}
	
	/**
	 * Changes the model it is given and returns it. Integer division truncates, e.g. x 161 on
	 * width 320 becomes 503; width and height must not be 0.
	 */
	public static CenterPaneWidgetModel calculateXDWZ(CenterPaneWidgetModel value, int width,int height)
	{
		CenterPaneWidgetModel result =value;
		Enumeration<CenterPaneWidgetInfo> en = result.widgetlist.elements();
		while(en.hasMoreElements())
		{
			CenterPaneWidgetInfo widgetinfo = en.nextElement();
			// Relation entries keep their stored values.
			if(CenterPaneWidgetInfo.TYPE_RELATION.equals(widgetinfo.type))
				continue;
			widgetinfo.x = widgetinfo.x * 1000 / width ;
			widgetinfo.y = widgetinfo.y * 1000 / height ;
			widgetinfo.endx = widgetinfo.endx * 1000 / width ;
			widgetinfo.endy = widgetinfo.endy * 1000 / height ;
		}
		return result;
	}
	
	// 根据给定尺寸，把相对坐标（千分比）转为绝对坐标
	public static void calculateReverseXDWZ(CenterPaneWidgetInfo widgetinfo, int width,int height)
	{
		if(CenterPaneWidgetInfo.TYPE_RELATION.equals(widgetinfo.type))
				return;
		// A round trip can lose a pixel: 503 on width 320 gives 160, not 161.
		widgetinfo.x = widgetinfo.x * width / 1000 ;
		widgetinfo.y = widgetinfo.y * height / 1000 ;
		widgetinfo.endx = widgetinfo.endx * width / 1000 ;
		widgetinfo.endy = widgetinfo.endy * height / 1000 ;
	}
}
