/*
 * Data shape for the right-panel JSON: a list of modules, each with a code, a name and its child
 * entries, whose public field names are the JSON keys Gson maps by default.
 */
package com.callebex.tfn.mainframe.center.tabright;

import java.util.Vector;

public class RightPanelModel {
	/**
	 * Starts empty, so a model that never receives parsed data yields no modules.
	 */
	public Vector<ControlModel> CONTROlLIST = new Vector<ControlModel>(); 
	public class ControlModel {
		public String LABLECODE;
		public String LABLENAME;
		public Vector<ImageModel> children = new Vector<ImageModel>();
		public ControlModel(){
			
		}
	}
	public class ImageModel{
		public ImageModel(){
			
		}
		/**
		 * TYPE is "3" for entries ReportListPane builds from the report store and "4" for
		 * management reports; JSON entries carry whatever the file holds.
		 */
		public ImageModel(String lABLECODE, String lABLENAME, String nODEPATH,String prodname,String type) {
			super();
			LABLECODE = lABLECODE;
			LABLENAME = lABLENAME;
			NODEPATH = nODEPATH;
			PRODNAME = prodname;
			TYPE = type;
		}
		public String LABLECODE;
		public String LABLENAME;
		public String NODEPATH;
		public String PRODNAME;//补充财务处理，表示哪个子系统
		public String TYPE;//补充财务处理，表示报表类型，3表示自定义报表，4表示管理报表
	}
	
	
}
