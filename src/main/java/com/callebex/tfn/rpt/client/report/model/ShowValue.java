/*
 * Pairs a tab index with a display string and converts the pair to and from the text form
 * "<showvalue>index,value</showvalue>".
 */
package com.callebex.tfn.rpt.client.report.model;

/**
 * 显示值：标签索引,数值
 */
public class ShowValue {
    private int tabIndex = 0;
    private String value = "";

    public ShowValue() {}
    public ShowValue(int tabIndex,String value)
    {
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

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<showvalue>");
        sb.append(this.tabIndex);
        sb.append(",");
        sb.append(this.value);
        sb.append("</showvalue>");
        return sb.toString();
    }

    public static ShowValue fromString(String s) {
        ShowValue sv = new ShowValue();
        // An empty string gives the defaults 0 and "". Otherwise the text is split at the first
        // comma, so the value may contain commas: "<showvalue>2,a,b</showvalue>" gives index 2 and
        // value "a,b". A non-empty input must contain a comma, or substring throws.
        if (s.length() > 0) {
            int p = s.indexOf(',');
            String idx = s.substring(0, p).substring("<showvalue>".length());
            String value = s.substring(p + 1, s.length() -
                                       "</showvalue>".length());
            sv.setTabIndex(Integer.valueOf(idx));
            sv.setValue(value);
        }
        return sv;
    }

    public static void main(String[] args) {

        // Round-trips the default instance, so both lines print <showvalue>0,</showvalue>.
        ShowValue sv = new ShowValue();
        System.out.println(sv.toString());
        System.out.println(fromString(sv.toString()));

    }
}
