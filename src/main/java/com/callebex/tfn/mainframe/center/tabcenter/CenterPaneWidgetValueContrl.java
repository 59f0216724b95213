/*
 * Loads a widget layout model from a GBK-encoded JSON file with Gson and fills in each widget's
 * images on request. Every getInstance call builds a new instance and so parses the file again.
 * getWidgetModel reads images into the parsed widgets in place and returns that same model.
 */
package com.callebex.tfn.mainframe.center.tabcenter;

import com.google.gson.Gson;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.mainframe.help.IOHelper;

import java.util.Enumeration;

public class CenterPaneWidgetValueContrl {
	/**
	 * Starts as an empty model and is replaced only by a non-null parse result, so a failed read
	 * still leaves callers a model rather than null.
	 */
	private CenterPaneWidgetModel modelValue = new CenterPaneWidgetModel();
	private static CenterPaneWidgetValueContrl instance = null;

	/**
	 * 
	 * <pre>
	 * @param jsonpath 文件路径
	 * 说明：构造器
	 * </pre>
	 */
	private CenterPaneWidgetValueContrl(String jsonpath) {
		// When an alternate JSON path is configured, the file-name part of jsonpath from "ZKT."
		// onward is appended to it, and both paths go to the reader.
		String zxjsonpath = TPMainframe.jsonpath.getZXJsonPath();
		if (zxjsonpath != null && zxjsonpath.length() > 0) {
			int idx = jsonpath.indexOf("ZKT.");
			String jsonname = jsonpath.substring(idx);
			zxjsonpath += jsonname;
		}
		try {
			String content = IOHelper.readStringFromFileByChar(jsonpath,
					zxjsonpath, "GBK");
			if (content == null) {
				throw new Exception("无法正确加载json数据文件");
			}
			Gson gson = new Gson();
			CenterPaneWidgetModel parsed = gson.fromJson(content, CenterPaneWidgetModel.class);
			if (parsed != null) {
				modelValue = parsed;
			}
		} catch (Exception e) {
			// A read or parse failure is only printed, and construction still completes with
			// whichever model was set.
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * <pre>
	 * 说明：每次调用都重新创建实例
	 * </pre>
	 * 
	 * @return 新创建的实例
	 */
	public synchronized static CenterPaneWidgetValueContrl getInstance(
			String jsonpath) {
		instance = new CenterPaneWidgetValueContrl(jsonpath);
		return instance;

	}

	/**
	 * 
	 * <pre>
	 * 说明：获取所有图元并加载其图片
	 * </pre>
	 * 
	 * @return 图元模型
	 * @throws Exception
	 */
	public CenterPaneWidgetModel getWidgetModel() throws Exception {
		Enumeration<CenterPaneWidgetInfo> en = modelValue.widgetlist
				.elements();
		while (en.hasMoreElements()) {
			CenterPaneWidgetInfo widgetinfo = en
					.nextElement();
			// No images are loaded for line and arrowhead widgets, which are painted as vector
			// shapes. Every other widget has its images read again on each call.
			if (!(CenterPaneWidgetInfo.TYPE_LINE.equals(widgetinfo.type)
					|| CenterPaneWidgetInfo.TYPE_ARROWHEAD.equals(widgetinfo.type))) {
				createImage(widgetinfo);
			}
		}
		return modelValue;
	}

	/**
	 * 
	 * <pre>
	 * 说明：加载图片
	 * </pre>
	 * 
	 * @param value
	 * @throws Exception
	 */
	private void createImage(CenterPaneWidgetInfo value) throws Exception {
		// Each image is read only when its path is non-empty; an empty or null path leaves that
		// image unset.
		if (value.selectImagePath != null && value.selectImagePath.length() > 0) {
			value.setSelectImage(IOHelper
					.readImageFromFile(value.selectImagePath));
		}
		if (value.unSelectImagePath != null
				&& value.unSelectImagePath.length() > 0) {
			value.setUnSelectImage(IOHelper
					.readImageFromFile(value.unSelectImagePath));
		}
		if (value.backImagePath != null && value.backImagePath.length() > 0) {
			value.setBackImage(IOHelper.readImageFromFile(value.backImagePath));
		}

	}

}
