/*
 * Holds one ButtonModel per title bar button. Each ButtonModel pairs image paths with image fields
 * that TitlebarButton fills on first paint and then reuses.
 */
package com.callebex.tfn.mainframe.titlebar;

import java.awt.image.BufferedImage;

public class TitlebarButtonModel {
	public ButtonModel icon_max;	//最大化
	public ButtonModel icon_min;	//最小化
	public ButtonModel icon_close;	//关闭
	public ButtonModel icon_help;	//帮助
	public ButtonModel icon_sys;	//系统选项
	public ButtonModel icon_func;	//功能策略
	public ButtonModel icon_service;//关于
	public ButtonModel icon_logo;	//logo
	public ButtonModel icon_befnotice;
	
	/**
	 * TitlebarButton skips any path that is null or empty, and uses the default paths as the
	 * fallback for a state without its own image.
	 */
	class ButtonModel{
		public boolean showtext;
		public String iconCode;
		public String iconName;
		public String pressedIconPath;
		public String rolloverIconPath;
		public String defaultIconPath;
		public String pressedBgIconPath;
		public String rolloverBgIconPath;
		public String defaultBgIconPath;
		
		public BufferedImage pressedIcon;
		public BufferedImage rolloverIcon;
		public BufferedImage defaultIcon;
		public BufferedImage pressedBgIcon;
		public BufferedImage rolloverBgIcon;
		public BufferedImage defaultBgIcon;
	}
}
