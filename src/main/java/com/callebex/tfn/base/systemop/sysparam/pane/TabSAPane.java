/*
 * Tab pane for "SA" parameters. onInitPane sets up SA.03 and SA.05 as combo boxes with the same
 * three entries. SA.18 controls whether SA.15, SA.17, SA.10 and SA.12 can be edited, both when
 * saved values are loaded in initData and when the user changes SA.18. After loading, the
 * registered module table can override the read-only state of SA.18, SA.17 and SA.10.
 */
package com.callebex.tfn.base.systemop.sysparam.pane;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

public class TabSAPane extends TabBasePane{

	private static final long serialVersionUID = 1L;

	public TabSAPane(String prefix, DBTableModel paramdbmodel, DBTableModel datadbmodel) {
		super(prefix, paramdbmodel, datadbmodel);
	}

	@Override
	protected String getParamMode() {
		return "SA";
	}

	@Override
	protected void onInitPane() {
		DBColumnDisplayInfo col = getDbmodel().getDBColumnDisplayInfo("SA.03");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("0", "不提示，允许保存");
		col.addComboxBoxItem("1", "提示，允许保存");
		col.addComboxBoxItem("2", "提示，不允许保存");
		
		col = getDbmodel().getDBColumnDisplayInfo("SA.05");
		col.setEditcomptype("combobox");
		col.addComboxBoxItem("0", "不提示，允许保存");
		col.addComboxBoxItem("1", "提示，允许保存");
		col.addComboxBoxItem("2", "提示，不允许保存");
	}
	
	
	@Override
	protected void onValueChanged(String colname, String value) {
		super.onValueChanged(colname, value);
		// The form is copied into the model before the dependent fields are set, and dbmodel2form
		// at the end shows the forced values.
		form2dbmodel();
		// When SA.18 becomes "1", the four dependent fields are forced to "1" and locked. Any
		// other value unlocks them and keeps their current values.
		if(colname.equals("SA.18")){
			if(value.equals("1")){
				//日常单位必填
				getDbmodel().setItemValue(0, "SA.15", "1");
				//发票单位必填
				getDbmodel().setItemValue(0, "SA.17", "1");
				//结算数量必填
				getDbmodel().setItemValue(0, "SA.10", "1");
				//结算单价必填
				getDbmodel().setItemValue(0, "SA.12", "1");
				//日常单位不可编辑
				setReadCol("SA.15",true);
				//发票单位不可编辑
				setReadCol("SA.17",true);
				//结算数量不可编辑
				setReadCol("SA.10",true);
				//结算单价不可编辑
				setReadCol("SA.12",true);
				
			}else{
				//日常单位可编辑
				setReadCol("SA.15",false);
				//发票单位可编辑
				setReadCol("SA.17",false);
				//结算数量可编辑
				setReadCol("SA.10",false);
				//结算单价可编辑
				setReadCol("SA.12",false);
			}
		}
		dbmodel2form();
	}
	
	private void setReadCol(String colname,boolean flag){
		getDbmodel().getDBColumnDisplayInfo(colname).setReadonly(flag);
	}
	@Override
	protected void initData() {
		// super.initData runs first, so SA.18 holds its saved value when it is read.
		super.initData();
		String value = getDbmodel().getItemValue(0, "SA.18");
		if(value.equals("1")){
			//日常单位不可编辑
			setReadCol("SA.15",true);
			//发票单位不可编辑
			setReadCol("SA.17",true);
			//结算数量不可编辑
			setReadCol("SA.10",true);
			//结算单价不可编辑
			setReadCol("SA.12",true);
		}else{
			//日常单位可编辑
			setReadCol("SA.15",false);
			//发票单位可编辑
			setReadCol("SA.17",false);
			//结算数量可编辑
			setReadCol("SA.10",false);
			//结算单价可编辑
			setReadCol("SA.12",false);
		}
		// This applies only when the module table has rows. If no row has productid "7", SA.18,
		// SA.17 and SA.10 are locked; otherwise they are unlocked. This overrides the SA.18-based
		// choice for SA.17 and SA.10, while SA.15 and SA.12 keep it. A null or empty table leaves
		// the state set above, and the base permission check still runs afterwards.
		DBTableModel dm = ClientRegistAuthMenu.getInstance().getModuledm();
		
		if(dm != null && dm.getRowCount() > 0){
			int dex = dm.searchColumnvalue("productid", "7");
			if(dex < 0){
				setReadCol("SA.18",true);
				setReadCol("SA.17",true);
				setReadCol("SA.10",true);
				
			}else{
				setReadCol("SA.18",false);
				setReadCol("SA.17",false);
				setReadCol("SA.10",false);
			}
		}
	}
	
}
