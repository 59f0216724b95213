/*
 * Builds the comparison grid in alsdbmodel. Each analysis item gets its current amount from the
 * report data, plus a comparison amount whose source depends on the condition's comparetype. Type
 * 1 reads the same report one column left or right as the case's ytdflag chooses, type 2 reads a
 * template amount by item id, and type 3 reads the same cell of the template model. A second pass
 * then derives the ratio, the difference and the difference rate. Indexes are created before any
 * lookup because getAlsrptValue and the template search rely on them.
 */
package com.callebex.tfn.als.common.mode;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

/**
 * 比较分析
 *
 */
public class CompareMode extends AnalysisBaseMode {
	
	public void getAnalysismodel(
			DBTableModel rptitemmodel,
			DBTableModel rptdatamodel,
			DBTableModel alsitemmodel,
			DBTableModel alscasemodel,
			DBTableModel conditemodel,
			DBTableModel templatemodel,
			DBTableModel alsdbmodel){
		alsdbmodel.clearAll();
		// The order must be (cellrow, cellcol) because getAlsrptValue searches row first; type 3
		// reuses this same array for the template index.
		String[] indexcolname = new String[]{"cellrow","cellcol"};
		rptdatamodel.createIndex(indexcolname);
		rptitemmodel.createIndex(new String[]{"rptcolname"});
		String comparetype = conditemodel.getItemValue(0, "comparetype");
		String[] index = null;
		// For type 2, index is a one-slot search key that is reused for every item.
		if(comparetype.equals("2")){
			indexcolname = new String[]{"itemid"};
			index = new String[1];
			templatemodel.createIndex(indexcolname);
		}else if(comparetype.equals("3")){
			templatemodel.createIndex(indexcolname);
		}
		String ytdflag = alscasemodel.getItemValue(0, "ytdflag");
		
		String itemname = "";
		String itemstage = "";
		String genmode = "";
		String genlogic = "";
		String alsvalue = "";
		String alszb = "";
		String[] tmpzb = null;
		String comparevalue = "";
		String itemid = "";
		
		int[] frs = null;
		for(int row=0;row<alsitemmodel.getRowCount();row++){
			itemstage = alsitemmodel.getItemValue(row, "itemstage");
			itemname = alsitemmodel.getItemValue(row, "itemname");
			// Indents by two spaces per level beyond the first: itemstage 3 gives four leading
			// spaces, while 1 or less gives none.
			for(int i=1;i<Integer.parseInt(itemstage);i++){
				itemname = "  " + itemname;
			}
			genmode = alsitemmodel.getItemValue(row, "genmode");
			genlogic = alsitemmodel.getItemValue(row, "genlogic");
			if(genmode.equals("0")){
				alsvalue = "";
			}else if(genmode.equals("1")){
				alszb = getAlsrptZB(genlogic,rptitemmodel);
				if(alszb==null){
					alsvalue = "0";
				}else{
					alsvalue = getAlsrptValue(alszb,rptdatamodel);
				}
			}
			
			if(comparetype.equals("1")){
				if(genmode.equals("0")){
					comparevalue = "";
				}else if(genmode.equals("1")){
					if(alszb==null){
						comparevalue = "0";
					}else{
						// ytdflag 1 shifts the column one to the left and 2 one to the right, so
						// "5:3" becomes "5:2" or "5:4". Any other value compares against the same
						// cell.
						tmpzb = alszb.split(":");
						if(ytdflag.equals("1")){
							alszb = tmpzb[0]+":"+DecimalHelper.sub(tmpzb[1], "1", 0);
						}else if(ytdflag.equals("2")){
							alszb = tmpzb[0]+":"+DecimalHelper.add(tmpzb[1], "1", 0);
						}
						comparevalue = getAlsrptValue(alszb,rptdatamodel);
					}
				}
				
			}else if(comparetype.equals("2")){
				if(genmode.equals("0")){
					comparevalue = "";
				}else if(genmode.equals("1")){
					itemid = alsitemmodel.getItemValue(row, "itemid");
					index[0] = itemid;
					frs=templatemodel.searchByindex(index);
					if(frs!=null&&frs.length>0){
						comparevalue = templatemodel.getItemValue(frs[0], "amount");
					}else{
						comparevalue = "0";
					}
				}
			}else if(comparetype.equals("3")){
				if(genmode.equals("0")){
					comparevalue = "";
				}else if(genmode.equals("1")){
					if(alszb==null){
						comparevalue = "0";
					}else{
						comparevalue = getAlsrptValue(alszb,templatemodel);
					}
				}
			}
			
			// Rows are appended in item order, so the second pass finds each item at the same row
			// number.
			int nr = alsdbmodel.getRowCount();
			alsdbmodel.appendRow();
			alsdbmodel.setItemValue(nr, "item", itemname);
			alsdbmodel.setItemValue(nr, "amount", alsvalue);
			alsdbmodel.setItemValue(nr, "compareamount", comparevalue);
			alsdbmodel.setItemValue(nr, "genmode", genmode);	
		}
		
		String trendvalue = "";
		String addsubvalue = "";
		String addsubrate = "";
		for(int row=0;row<alsdbmodel.getRowCount();row++){
			genmode = alsdbmodel.getItemValue(row, "genmode");
			// Heading rows (genmode 0) keep blank amounts and get no rates.
			if(genmode.equals("0")){
				continue;
			}
			alsvalue = alsdbmodel.getItemValue(row, "amount");
			comparevalue = alsdbmodel.getItemValue(row, "compareamount");
			// A zero comparison leaves both rates blank instead of dividing. With amount 120 and
			// comparison 100, trendrate is 120.00, addsubamount 20.00 and addsubrate 20.00.
			if(DecimalHelper.comparaDecimal(comparevalue, "0")==0){
				trendvalue = "";
			}else{
				trendvalue = DecimalHelper.multi(DecimalHelper.divide(alsvalue, comparevalue, 8),"100",2);
			}
			addsubvalue = DecimalHelper.sub(alsvalue, comparevalue, 2);
			if(DecimalHelper.comparaDecimal(comparevalue, "0")==0){
				addsubrate = "";
			}else{
				addsubrate = DecimalHelper.multi(DecimalHelper.divide(addsubvalue, comparevalue, 8),"100",2);
			}
			alsdbmodel.setItemValue(row, "trendrate", trendvalue);
			alsdbmodel.setItemValue(row, "addsubamount", addsubvalue);
			alsdbmodel.setItemValue(row, "addsubrate", addsubrate);
		}
	}
	
	
}
