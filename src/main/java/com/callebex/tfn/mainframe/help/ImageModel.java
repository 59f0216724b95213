/*
 * Gson target for the image JSON: a list of code and file-path pairs.
 */
package com.callebex.tfn.mainframe.help;

import java.util.Vector;

/**
 * Json保存的图片集model
 */
public class ImageModel {
	public Vector<ImageInfo> IMAGELIST=new Vector<ImageInfo>();
	
	class ImageInfo{
		public String IMAGECODE;
		public String IMAGEPATH;
	}

}
