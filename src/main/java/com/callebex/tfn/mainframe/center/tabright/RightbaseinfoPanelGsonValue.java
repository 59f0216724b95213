/*
 * Loads the basic-knowledge right-panel JSON once into a process-wide model and returns a module's
 * entries by code. A read or parse failure prints a stack trace and keeps an empty model, so each
 * lookup then returns null.
 */
package com.callebex.tfn.mainframe.center.tabright;

import com.google.gson.Gson;
import com.callebex.tfn.mainframe.help.IOHelper;

import java.util.Vector;

public class RightbaseinfoPanelGsonValue {
	RightPanelModel modelValue = new RightPanelModel();
	private RightbaseinfoPanelGsonValue(String jsonpath){
		try{
			// The file is decoded as GBK; a null result is turned into an exception so that it
			// falls into the same catch as a parse error.
			String content = IOHelper.readStringFromFileByChar(jsonpath, "GBK");
			if (content == null){
				throw new Exception("无法正确加载json数据文件");
			}
			Gson gson = new Gson();
			RightPanelModel parsed = gson.fromJson(content, RightPanelModel.class);
			if (parsed != null) {
				modelValue = parsed;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private static RightbaseinfoPanelGsonValue instance = null;
	
	/**
	 * The path is used only by the first call; later calls return that instance whatever path they
	 * pass.
	 */
	public static synchronized RightbaseinfoPanelGsonValue getInstance(String jsonpath){
		if (instance == null){
			instance = new RightbaseinfoPanelGsonValue(jsonpath);
			return instance;
		}else{
			return instance;
		}
	}
	
	/**
	 * A null or empty code throws; if several modules share the code, the last one wins, and no
	 * match returns null.
	 */
	public Vector<RightPanelModel.ImageModel> getImageList(String value) throws Exception{
		if( value == null || value.length()<1){
			throw new Exception("参数不能为空");
		}
		
		Vector<RightPanelModel.ImageModel> result = null;
		Vector<RightPanelModel.ControlModel> controlList = modelValue.CONTROlLIST;
		for(RightPanelModel.ControlModel obj:controlList){
			String labelCode = obj.LABLECODE;
			if (value.equals(labelCode)){
				// Returns the model's own children vector, so callers that modify it change the
				// cached data.
				result = obj.children;
			}
		}
		return result;
	}
}
