/*
 * Formats money strings to the configured decimal scale, either one value at a time or across
 * several named columns of one table-model row.
 */
package com.callebex.nfn.utils;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

public class Misc {

    public static String formatMoney(String s){
       // Formats to TfnParam.MONEY_SCALE decimals and then passes that text through trimZero.
       return  DecimalHelper.trimZero(DecimalHelper.format(s,TfnParam.MONEY_SCALE));
    }
    
    public static void formatmoney(DBTableModel voucherddm,int row,String[] colnames){
        for(String colname:colnames){
           String value= voucherddm.getItemValue(row, colname);
           // Null or empty cells are skipped and never written back.
           if(value!=null && value.length()>0){
              value=formatMoney(value);
              voucherddm.setItemValue(row, colname, value);
           }
        }
    }
}
