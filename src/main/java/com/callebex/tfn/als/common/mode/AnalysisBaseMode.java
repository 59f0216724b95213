/*
 * Shared lookups for the analysis modes. A report item's letter-based coordinate becomes a numeric
 * "row:column" key, and that key is used to total the matching cells of the report data.
 * getAlsrptZB calls getZB for the column letters, and its result feeds getAlsrptValue.
 * getAlsrptValue searches by a (row, column) index, so the caller must build that index on the
 * data model first.
 */
package com.callebex.tfn.als.common.mode;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

import java.util.HashMap;

public class AnalysisBaseMode {
	/**
	 * Turns a report item's "coordinate" ("column,row", e.g. "C,5") into "row:column" with a
	 * numeric column, here "5:3". Gives null when no item matches or the coordinate has no comma,
	 * and the callers then take the amount as 0.
	 */
	protected String getAlsrptZB(String genlogic,DBTableModel rptitemmodel){
		int[] frs = rptitemmodel.searchByindex(new String[]{genlogic});
		if(frs==null||frs.length==0){
			return null;
		}
		String zb = rptitemmodel.getItemValue(frs[0], "coordinate");
		String[] ss=zb.split(",");
		if(ss.length<2){
			return null;
		}
		String zb_c = ss[0];
		String zb_r = ss[1];
		zb_c = getZB(zb_c);
		return zb_r+":"+zb_c;
	}
	
	/**
	 * Turns the one-based key into zero-based search values ("5:3" becomes row 4, column 2) and
	 * adds up the "itemname" values of every matching data row at two decimals. It gives "0" when
	 * nothing matches. The values are passed row first, so the index must be on (cellrow, cellcol)
	 * in that order.
	 */
	protected String getAlsrptValue(String zb,DBTableModel rptdatamodel){
		String[] zbs = zb.split(":");
		String zb_r = zbs[0];
		String zb_c = zbs[1];
		zb_r = DecimalHelper.sub(zb_r,"1",0);
		zb_c = DecimalHelper.sub(zb_c,"1",0);
		String[] indexvalue = new String[]{zb_r,zb_c};
		int[] frs = rptdatamodel.searchByindex(indexvalue);
		if(frs==null||frs.length==0){
			return "0";
		}
		String value = "";
		for(int i=0;i<frs.length;i++){
			value = DecimalHelper.add(value,rptdatamodel.getItemValue(frs[i], "itemname"),2);
		}
		return value;
	}
	
	/**
	 * Maps each capital letter to its one-based column number; lowercase or other characters have
	 * no entry.
	 */
	static protected HashMap<String,String> zbxmap = new HashMap<String,String>();
	static{
		zbxmap.put("A", "1");
		zbxmap.put("B", "2");
		zbxmap.put("C", "3");
		zbxmap.put("D", "4");
		zbxmap.put("E", "5");
		zbxmap.put("F", "6");
		zbxmap.put("G", "7");
		zbxmap.put("H", "8");
		zbxmap.put("I", "9");
		zbxmap.put("J", "10");
		zbxmap.put("K", "11");
		zbxmap.put("L", "12");
		zbxmap.put("M", "13");
		zbxmap.put("N", "14");
		zbxmap.put("O", "15");
		zbxmap.put("P", "16");
		zbxmap.put("Q", "17");
		zbxmap.put("R", "18");
		zbxmap.put("S", "19");
		zbxmap.put("T", "20");
		zbxmap.put("U", "21");
		zbxmap.put("V", "22");
		zbxmap.put("W", "23");
		zbxmap.put("X", "24");
		zbxmap.put("Y", "25");
		zbxmap.put("Z", "26");
	}
	
	/**
	 * Reads the letters as a base-26 number: every letter but the last builds n, n is scaled by
	 * 26, and the last letter's value is added. "AA" gives n = 1 and then 26 + 1 = 27; "C" gives 0
	 * + 3 = 3.
	 */
	protected String getZB(String c){
		int len = c.length();
		int n = 0;
		for(int i=0;i<len-1;i++){
			n = n*26+Integer.parseInt(zbxmap.get(c.substring(i,i+1)));
		}
		String tmp = 26*n+"";
		c = c.substring(len-1);
		String v = zbxmap.get(c);
		v=DecimalHelper.add(tmp,v,0);
		return v;
	}
}
