/*
 * Converts a dash-separated date string into an int.
 */
package com.callebex.tfn.gl.server.voucherhelper.process;

public class VoucherAdjustUtil {

	// turns "yyyy-MM-dd..." into an int like yyyyMMdd
	public static int convertDate2IntValue(String strdate) {

		// Strings of ten or more characters are cut to their yyyy-MM-dd part before the dashes are
		// dropped; shorter strings are split whole.
		if(strdate != null && strdate.length() >= 10)
		{
		  strdate = strdate.substring(0,10);
		}
		
		StringBuffer datebuffer = new StringBuffer();

		String[] datearry = strdate.split("-");
		for (int i = 0; i < datearry.length; i++) {
			datebuffer.append(datearry[i]);
		}
		return Integer.parseInt(datebuffer.toString());
	}

	
}
