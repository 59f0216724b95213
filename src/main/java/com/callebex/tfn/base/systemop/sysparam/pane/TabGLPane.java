/*
 * Tab pane for "GL" parameters. It locks GL.01 and GL.02, turns GL.32 into a three-entry combo box
 * keyed "1" to "3", and keeps two pairs of flags mutually exclusive as the user edits them.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

public class TabGLPane extends TabBasePane{

	private static final long serialVersionUID = 1L;

	public TabGLPane(String prefix, DBTableModel paramdbmodel, DBTableModel datadbmodel) {
		super(prefix, paramdbmodel, datadbmodel);
	}

	@Override
	protected String getParamMode() {
		return "GL";
	}

	@Override
	protected void onInitPane() {
		//只能查看不可编辑
		getDbmodel().getDBColumnDisplayInfo("GL.01").setReadonly(true);
		getDbmodel().getDBColumnDisplayInfo("GL.02").setReadonly(true);
		DBColumnDisplayInfo col = getDbmodel().getDBColumnDisplayInfo("GL.32");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("1", "不控制");
		col.addComboxBoxItem("2", "警告");
		col.addComboxBoxItem("3", "严格控制");
	}
	@Override
	protected void onValueChanged(String colname, String value) {
		
		// The form is copied into the model first, so the model holds the value just entered
		// before the partner flag is changed. dbmodel2form then shows the update on screen.
		form2dbmodel();
		
		//成对参数互斥
		if(colname.equals("GL.29")){
			if(value.equals("1")){
				getDbmodel().setItemValue(0, "GL.38", "0");
			}
		}else if(colname.equals("GL.38")){
			if(value.equals("1")){
				getDbmodel().setItemValue(0, "GL.29", "0");
			}
		}else if(colname.equals("GL.28")){
			if(value.equals("1")){
				getDbmodel().setItemValue(0, "GL.34", "0");
			}
		}else if(colname.equals("GL.34")){
			if(value.equals("1")){
				getDbmodel().setItemValue(0, "GL.28", "0");
			}
		}
		dbmodel2form();
		super.onValueChanged(colname, value);
	}
}
