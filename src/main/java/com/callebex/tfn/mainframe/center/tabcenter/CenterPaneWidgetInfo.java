/*
 * Records one widget of a center pane layout: its type, the two corners of its box, its size, node
 * code and name, the codes of the nodes a line joins, and image paths with the images and panes
 * set for them. Public fields are what CenterPaneWidgetModel copies; corners are pixels while a
 * pane is open and per-thousand of its size in a saved layout.
 */
package com.callebex.tfn.mainframe.center.tabcenter;

import java.awt.image.BufferedImage;

public class CenterPaneWidgetInfo {
	/**
	 * Type values are matched with equals; TYPE_RELATION entries are not scaled by
	 * CenterPaneWidgetModel.
	 */
	public static String TYPE_LINE = "line";
	public static String TYPE_ARROWHEAD = "arrowhead";
	public static String TYPE_IMAGE = "image"; //中心区域的图片控件
	public static String TYPE_FIXIMAGE = "fiximage";
	public static String TYPE_TITLEIMAGE = "titleimage"; //上部的托盘按钮
	public static String TYPE_IMAGELINE = "imageline";//箭头连线
	public static String TYPE_GUIDE = "imageguide";//导读按钮
	public static String TYPE_RELATION = "imagerelation";//待办事项、专家模式关系数据
	
	public String type;
	/**
	 * A drawn widget's x and y are its press point, so endx or endy can be smaller.
	 */
	public int x;
	public int y;
	public int endx;
	public int endy;
	/**
	 * Moving the corners by drag does not update width or heigh.
	 */
	public int width;
	public int heigh;
	public String nodeCode;//节点ID
	public String nodeName;//节点名称（如采购管理）
	public String nodePath;//(中心菜单.采购管理)
	public String begRefCode;//画线的开始节点名称
	public String endRefCode;//画线的结束节点名称
	
	public String selectImagePath;
	/**
	 * These private objects are not copied by copyModel, so saved layouts carry only the paths.
	 */
	private BufferedImage selectImage;
	private ImagePane selectImagePane;
	public String unSelectImagePath;
	private BufferedImage unSelectImage;
	private ImagePane unSelectImagePane;
	public String backImagePath; //背景
	private BufferedImage backImage;

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	public void setHeigh(int heigh) {
		this.heigh = heigh;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	

	public void setNodePath(String nodePath) {
		this.nodePath = nodePath;
	}

	public void setBegRefCode(String begRefCode) {
		this.begRefCode = begRefCode;
	}

	public void setEndRefCode(String endRefCode) {
		this.endRefCode = endRefCode;
	}	 

	public void setSelectImagePath(String selectImagePath) {
		this.selectImagePath = selectImagePath;
	}
	
	public void setSelectImagePane(ImagePane selectImagePane)
	{
		this.selectImagePane = selectImagePane;
	}

	public void setUnSelectImagePath(String unSelectImagePath) {
		this.unSelectImagePath = unSelectImagePath;
	}
	
	public void setUnSelectImagePane(ImagePane unSelectImagePane)
	{
		this.unSelectImagePane = unSelectImagePane;
	}
	
	public void setSelectImage(BufferedImage selectImage)
	{
		this.selectImage = selectImage;
	}

	public void setUnSelectImage(BufferedImage unSelectImage)
	{
		this.unSelectImage = unSelectImage;
	}
	
	/**
	 * Returns selectImage, as getSelectImage does.
	 */
	public BufferedImage imageinfo()
	{
		return selectImage;
	}
	
	public ImagePane getSelectImagePane()
	{
		return selectImagePane;
	}
	
	public BufferedImage getUnSelectImage()
	{
		return unSelectImage;
	}
	
	public ImagePane getUnSelectImagePane()
	{
		return unSelectImagePane;
	}

	public BufferedImage getSelectImage()
	{
		return selectImage;
	}

	public void setEndx(int endx) {
		this.endx = endx;
	}

	public void setEndy(int endy) {
		this.endy = endy;
	}

	public BufferedImage getBackImage() {
		return backImage;
	}

	public void setBackImage(BufferedImage backImage) {
		this.backImage = backImage;
	}
}
