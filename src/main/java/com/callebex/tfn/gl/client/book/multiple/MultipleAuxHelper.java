/*
 * Maps an auxiliary item key to the name, code and id column names of that item, joined with ":"
 * for callers to split. Keys 11 to 15 cover the fixed dimensions, and 21 to 26 cover the six
 * extension slots.
 */
package com.callebex.tfn.gl.client.book.multiple;

/**
 * 多栏核算辅助
 */
public class MultipleAuxHelper {
    /**
     * 返回三个值，栏目项目的名称字段、代码字段和标识字段，用":"隔开
     */
    public static String getAuxitemColumnNames(String auxitem){
        // Null or empty input returns "", which split(":") turns into a single empty element
        // rather than three.
        if(auxitem==null||auxitem.length()==0){
            return "";
        }else{
            String colname="";
            String codename="";
            String seqname="";
            // Example: "12" gives "companyname:companycode:companyid". A key not listed keeps all
            // three names empty and returns "::".
            if(auxitem.equals("11")){
                colname="deptname";
                codename="deptcode";
                seqname="deptid";
            }else if(auxitem.equals("12")){
                colname="companyname";
                codename="companycode";
                seqname="companyid";
            }else if(auxitem.equals("13")){
                colname="employeename";
                codename="employeecode";
                seqname="employeeid";
            }else if(auxitem.equals("14")){
                colname="goodsname";
                codename="goodscode";
                seqname="goodsid";
            }else if(auxitem.equals("15")){
                colname="projectname";
                codename="projectcode";
                seqname="projectid";
            }else if(auxitem.equals("21")){
                colname="extname1";
                codename="extcode1";
                seqname="ext1id";
            }else if(auxitem.equals("22")){
                colname="extname2";
                codename="extcode2";
                seqname="ext2id";
            }else if(auxitem.equals("23")){
                colname="extname3";
                codename="extcode3";
                seqname="ext3id";
            }else if(auxitem.equals("24")){
                colname="extname4";
                codename="extcode4";
                seqname="ext4id";
            }else if(auxitem.equals("25")){
                colname="extname5";
                codename="extcode5";
                seqname="ext5id";
            }else if(auxitem.equals("26")){
                colname="extname6";
                codename="extcode6";
                seqname="ext6id";
            }
            return colname+":"+codename+":"+seqname;
        }
    }
}
