/*
 * Pairs a tab index with a display string and converts it to and from a single <showvalue> tag, in
 * which toString writes the index, a comma and the value.
 */
package com.callebex.tfn.gl.client.report.model;

/**
 * 单元格的显示值，包含2部分内容
 * 1.页签号
 * 2.显示值
 * 页签号从0开始计数
 */

public class ShowValue {
    private int tabIndex = 0; //页签号从0开始计数
    private String value = ""; //字符串值

    public ShowValue(){
    }

    public ShowValue(int tabIndex, String value) {
        this.tabIndex = tabIndex;
        this.value = value;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("<showvalue>");
        sb.append(this.tabIndex);
        sb.append(",");
        sb.append(this.value);
        sb.append("</showvalue>");
        return sb.toString();
    }

    /**
     * Empty text yields the defaults, tab 0 and an empty value; otherwise the index is the part
     * before the first comma, so the value may itself contain commas: <showvalue>2,a,b</showvalue>
     * gives tab 2 and value a,b.
     */
    public static ShowValue fromString(String text){
        ShowValue sv = new ShowValue();
        if (text.length() > 0){
            int commaIndex = text.indexOf(',');
            String index = text.substring(0, commaIndex).substring("<showvalue>".length());
            String value = text.substring(commaIndex + 1, text.length() - "</showvalue>".length());
            sv.setTabIndex(new Integer(index).intValue());
            sv.setValue(value) ;
        }
        return sv;
    }

    /**
     * Round-trips a default instance, printing <showvalue>0,</showvalue> twice.
     */
    public static void main(String args[]) {
        ShowValue sv = new ShowValue();
        System.out.println(sv.toString());
        System.out.println(fromString(sv.toString()));
    }

}
