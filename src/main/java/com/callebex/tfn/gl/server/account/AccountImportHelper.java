/*
 * Prepares an imported account table by deriving its hierarchy from code prefixes: after sorting
 * by accountcode, a row whose code is a prefix of the next row's code is a parent.
 * prepareAccountdm sets isleaf and then calls setFullname. setFullname fills fullname by walking
 * the sorted rows once with a shared cursor and recursing into each run of prefixed codes. An
 * empty table is left unchanged.
 */
package com.callebex.tfn.gl.server.account;

import com.callebex.np.gui.control.DBTableModel;

import org.apache.log4j.Category;

public class AccountImportHelper {
	static Category logger=Category.getInstance(AccountImportHelper.class);
    public static void prepareAccountdm(DBTableModel dm) {
        try {
            dm.sort("accountcode:asc");
        } catch (Exception e) {
            logger.error("error",e);
        }
        if (dm.getRowCount()>0){
            String curid=dm.getItemValue(0,"accountcode");
            dm.setItemValue(0,"isleaf","0");
            for (int r=1;r<dm.getRowCount();r++){
                dm.setItemValue(r,"isleaf","0");
                String id=dm.getItemValue(r,"accountcode");
                // Marks the previous row as a leaf when this code does not extend it: for 1001,
                // 100101, 1002 the flags become 0, 1, 1, with the last row set after the loop.
                if (id.startsWith(curid)==false){
                    dm.setItemValue(r-1,"isleaf","1");
                }
                curid=id;
            }
            int lastrow=dm.getRowCount()-1;
            dm.setItemValue(lastrow,"isleaf","1");
        }
        setFullname(dm);
    }

    public static void setFullname(DBTableModel accountdm) {
        Dminfo dminfo=new Dminfo();
        dminfo.dm=accountdm;
        dminfo.row=0;
        while (dminfo.row<dminfo.dm.getRowCount()){
            setFullname("",dminfo);
            dminfo.row++;
        }
    }
    /**
     * A single cursor shared by all recursion levels, so when a child call advances row, its
     * parent sees the new position.
     */
    private static class Dminfo{
        DBTableModel dm;
        int  row=0;

        public String getItemvalue(String colname){
            return dm.getItemValue(row,colname);
        }
        public String getNextItemvalue(String colname){
            return dm.getItemValue(row+1,colname);
        }

    }
    /**
     * Builds dotted names: Cash with RMB under it gives Cash.RMB. It recurses while the next code
     * starts with the current one and leaves row on the last descendant, so the caller's row++
     * moves to the next sibling.
     */
    private static void setFullname(String parentname,Dminfo dminfo){
        String curaccountid=dminfo.getItemvalue("accountcode");
        String curaccountname=dminfo.getItemvalue("accountname");

        StringBuffer sb=new StringBuffer();
        if (parentname.length()>0){
            sb.append(parentname+".");
        }
        sb.append(curaccountname);
        String fullname=sb.toString();
        dminfo.dm.setItemValue(dminfo.row,"fullname",fullname);
        // 以当前科目编码为前缀的后续行为下级科目，递归设置全名
        while (true){
            int nextrow=dminfo.row+1;
            if (nextrow>=dminfo.dm.getRowCount()){
                break;
            }
            String nextaccountid=dminfo.getNextItemvalue("accountcode");
            if (nextaccountid.startsWith(curaccountid)==false){
                break;
            }
            dminfo.row++;
            setFullname(fullname,dminfo);
        }
    }
}
