/*
 * Plain data holder that Gson fills from the JSON configuration: a list of controls, each with a
 * code, a name and child image entries. Each entry holds image paths, and its image fields are
 * filled later by ImagetabbedPaneValueContrl.
 */
package com.callebex.tfn.mainframe.center;

import java.awt.image.BufferedImage;
import java.util.Vector;

public class ImagetabbedPaneModel {
	public Vector<ControlModel> CONTROlLIST=new Vector<ControlModel>();
	public class ControlModel{
		public String LABLECODE;
		public String LABLENAME;
		public Vector<ImageModel> children=new Vector<ImageModel>();
	}
	public class ImageModel{
		public String LABLECODE;
		public String LABLENAME;
		public String SELECTIMAGEPATH;
		public String UNSELECTIMAGEPATH;
		public String BASEKNOWPATH;
		public BufferedImage SELECTIMAGE;
		public BufferedImage UNSELECTIMAGE;
		public BufferedImage BASEKNOWIMAGE;
	}
}
