/*
 * Loads the image-tab configuration once, from a GBK-encoded JSON file, into an
 * ImagetabbedPaneModel. It then hands out a control's image entries by code and loads their three
 * images on each lookup. The single instance is created by the first getInstance call, and the
 * path passed to any later call is ignored. If reading or parsing fails, the error is printed and
 * the empty default model remains, so lookups return null.
 */
package com.callebex.tfn.mainframe.center;

import com.google.gson.Gson;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel.ControlModel;
import com.callebex.tfn.mainframe.center.ImagetabbedPaneModel.ImageModel;
import com.callebex.tfn.mainframe.help.IOHelper;

import java.util.Vector;

/**
 * 读取需要显示的图片
 *
 */
public class ImagetabbedPaneValueContrl {
	public static String MAINCONTROL_V="ZKT";//主控权标识符
	ImagetabbedPaneModel modelValue=new ImagetabbedPaneModel();
	
	private static ImagetabbedPaneValueContrl instance=null;
	private ImagetabbedPaneValueContrl(String jsonpath){
		try {
			String content=IOHelper.readStringFromFileByChar(jsonpath, "GBK");
			if(content== null)throw new Exception("无法正确加载json数据文件");
			ImagetabbedPaneModel parsed=new Gson().fromJson(content, ImagetabbedPaneModel.class);
			// Keeps the empty default model when parsing yields null.
			if(parsed!=null)modelValue=parsed;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized ImagetabbedPaneValueContrl getInstance(String jsonpath){
		if(instance==null){
			return instance=new ImagetabbedPaneValueContrl(jsonpath);
		}else{
			return instance;
		}
	}
	
	/**
	 * 根据标签名获取需要显示的图片集合
	 * @param value
	 */
	public Vector<ImageModel> getImageList(String value)throws Exception{
		if(value==null||value.length()<1)throw new Exception("参数不能为空");
		Vector<ImageModel> result=null;
		Vector<ControlModel> controlList=modelValue.CONTROlLIST;
		for (ControlModel obj : controlList) {
			String labelCode=obj.LABLECODE;
			// Every control is visited. If codes repeat, the last match's children are returned,
			// and images are read again on each call.
			if(value.equals(labelCode)){
				result=obj.children;
				for (ImageModel map : result) {
					createImage(map);
				}
			}
		}
		return result;
	}
	
	private void createImage(ImageModel value){
		// The reads run in order, so a failure stops at that field and leaves the entry's later
		// image fields as they were.
		try {
			value.SELECTIMAGE= IOHelper.readImageFromFile(value.SELECTIMAGEPATH);
			value.UNSELECTIMAGE= IOHelper.readImageFromFile(value.UNSELECTIMAGEPATH);
			value.BASEKNOWIMAGE= IOHelper.readImageFromFile(value.BASEKNOWPATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
