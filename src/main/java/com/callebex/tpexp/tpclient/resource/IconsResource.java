/*
 * Loads the platform's icons once, when the class is initialized, from resource files next to this
 * class.
 */
package com.callebex.tpexp.tpclient.resource;

import javax.swing.ImageIcon;

/**
 * The platform's icons, loaded from this package's resources.
 */
public class IconsResource {
	public static ImageIcon newicon = load("new.png");
	public static ImageIcon edit = load("edit.png");
	public static ImageIcon folderopen = load("folderopen.png");
	public static ImageIcon unreadflag = load("unreadflag.png");
	public static ImageIcon uploadfile = load("uploadfile.png");

	static ImageIcon load(String name) {
		java.net.URL url = IconsResource.class.getResource(name);
		// A missing resource gives an empty icon instead of null, so no field here is ever null.
		return url == null ? new ImageIcon() : new ImageIcon(url);
	}
}
