/*
 * Builds the structure-analysis grid. Each analysis item's amount is looked up from the report
 * data, as in the other modes, and stored together with its itemtype. A second pass then expresses
 * each amount as a percentage of its group total. An item whose itemtype is one character heads a
 * group and gets 100; longer types belong to the group named by their first character.
 */
package com.callebex.tfn.als.common.mode;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

/**
 * 结构分析
 *
 */
public class StructMode extends AnalysisBaseMode {
	
	public void getAnalysismodel(
			DBTableModel rptitemmodel,
			DBTableModel rptdatamodel,
			DBTableModel alsitemmodel,
			DBTableModel alsdbmodel){
		alsdbmodel.clearAll();
		String[] indexcolname = new String[]{"cellrow","cellcol"};
		rptdatamodel.createIndex(indexcolname);
		rptitemmodel.createIndex(new String[]{"rptcolname"});
		String itemname = "";
		String itemstage = "";
		String genmode = "";
		String genlogic = "";
		String alsvalue = "";
		for(int row=0;row<alsitemmodel.getRowCount();row++){
			itemstage = alsitemmodel.getItemValue(row, "itemstage");
			itemname = alsitemmodel.getItemValue(row, "itemname");
			for(int i=1;i<Integer.parseInt(itemstage);i++){
				itemname = "  " + itemname;
			}
			genmode = alsitemmodel.getItemValue(row, "genmode");
			genlogic = alsitemmodel.getItemValue(row, "genlogic");
			if(genmode.equals("0")){
				alsvalue = "";
			}else if(genmode.equals("1")){
				// alsvalue holds the coordinate key here until it is replaced by the summed
				// amount.
				alsvalue = getAlsrptZB(genlogic,rptitemmodel);
				if(alsvalue==null){
					alsvalue="0";
				}else{
					alsvalue = getAlsrptValue(alsvalue,rptdatamodel);
				}
			}
			int nr = alsdbmodel.getRowCount();
			alsdbmodel.appendRow();
			alsdbmodel.setItemValue(nr, "item", itemname);
			alsdbmodel.setItemValue(nr, "amount", alsvalue);
			alsdbmodel.setItemValue(nr, "strucrate", "");
			alsdbmodel.setItemValue(nr, "genmode", genmode);	
			alsdbmodel.setItemValue(nr, "itemtype", alsitemmodel.getItemValue(row, "itemtype"));	
		}
		// Built only after every row has been appended, so the second-pass search covers all rows.
		alsdbmodel.createIndex(new String[]{"itemtype"});
		String[] typeindex = new String[1];
		String itemtype = "";
		int[] frs = null;
		String sumvalue = "";
		String strucrate = "";
		for(int row=0;row<alsdbmodel.getRowCount();row++){
			sumvalue = "";
			genmode = alsdbmodel.getItemValue(row, "genmode");
			if(genmode.equals("0")){
				continue;
			}
			itemtype = alsdbmodel.getItemValue(row, "itemtype");
			if(itemtype==null||itemtype.length()==0){
				continue;
			}
			if(itemtype.length()==1){
				alsdbmodel.setItemValue(row, "strucrate", "100");
				continue;
			}
			// The group total is the sum of amounts of the rows the itemtype index finds for the
			// first character. With a single matching head row of 200, an "A1" row of 25 gets
			// 12.5.
			typeindex[0] = itemtype.substring(0,1);
			frs = alsdbmodel.searchByindex(typeindex);
			if(frs==null||frs.length==0){
				continue;
			}
			for(int i=0;i<frs.length;i++){
				sumvalue = DecimalHelper.add(sumvalue, alsdbmodel.getItemValue(frs[i], "amount"),2);
			}
			// A zero total leaves strucrate blank instead of dividing.
			if(DecimalHelper.comparaDecimal(sumvalue,"0")==0){
				continue;
			}
			alsvalue = alsdbmodel.getItemValue(row, "amount");
			strucrate = DecimalHelper.multi(DecimalHelper.divide(alsvalue, sumvalue,8),"100",4);
			alsdbmodel.setItemValue(row, "strucrate", strucrate);
		}
	}
	
	
}
