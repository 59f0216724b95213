/*
 * Models a named placeholder whose text in the report is replaced by a value for each sheet tab.
 * Built-in parameters are fixed constants, and custom ones come from create. Values set for a tab
 * live in valuemap, keyed by tab index, and the value lookups fall back to derived values when a
 * tab has none. toString writes the parameter as nested tags, and fromString parses that text
 * back, including each stored ShowValue.
 */
package com.callebex.tfn.gl.client.report.model;

import com.callebex.np.auth.TUserinfo;
import com.callebex.tfn.gl.client.report.ReportUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数,
 * 替换显示值用
 */
public class Param {
    public static final int Type_SYS = 1;
    public static final int Type_Customer = 2;

    /**
     * Built-in parameters; getValue and getShowValue recognise them through equals, which matches
     * by name.
     */
    public static final Param KEYWORD_COMPANYNAME = new Param("单位名称", "XX单位", Type_SYS);
    public static final Param KEYWORD_COMPANYCODE = new Param("单位编码", "XX单位编码", Type_SYS);
    public static final Param KEYWORD_YEAR = new Param("年", "XXXX年", Type_SYS);
    public static final Param KEYWORD_QUARTER = new Param("季度", "X季度", Type_SYS);
    public static final Param KEYWORD_MONTH = new Param("月", "XX月", Type_SYS);
    public static final Param KEYWORD_DAY = new Param("日", "XX日", Type_SYS);


    /**
     * For a custom parameter the name doubles as the display string.
     */
    public static Param create(String name) {
        return new Param(name, name, Type_Customer);
    }

    /**
     * The copy gets a new, empty valuemap, so stored per-tab values are not carried over.
     */
    public Param copy() {
        return new Param(name, showstring, type);
    }

    public Param() {
    }

    public Param(String name, String showstring, int type) {
        this.name = name;
        this.showstring = showstring;
        this.type = type;
    }

    private String name = "";
    //显示字符串
    private String showstring = "";
    /**
     * 类型
     * 1：内置 用户不可修改 内置参数 动态计算值不变 参见 KEYWORD_COMPANYNAME KEYWORD_COMPANYCODE KEYWORD_YEAR
     * 2：自定义
     */
    private int type = Type_SYS;
    /**
     * Keyed by tab index; setValue replaces any earlier entry for the same tab.
     */
    private Map<Integer, ShowValue> valuemap = new HashMap<Integer, ShowValue>();

    public String getShowString() {
        return showstring;
    }

    public String getname() {
        return name;
    }

    public int gettype() {
        return type;
    }

    /**
     * 取得某页显示值
     */
    public String getShowValue(int tabindex) {
        // The value comes from getValue, which prefers a stored entry for the tab; a null result
        // becomes empty before the suffix is added.
        String value = "";
        if (valuemap.containsKey(tabindex))value = valuemap.get(tabindex).getValue();
        value = getValue(tabindex);
        if (value == null)value = "";
        // Year, month and day parameters get their unit character appended. A month parameter on
        // tab 2 with nothing stored gets "3" from getValue and shows as "3月".
        if (this.equals(KEYWORD_YEAR)) {
            value += "年";
        } else if (this.equals(KEYWORD_MONTH)) {
            value += "月";
        } else if (this.equals(KEYWORD_DAY)) {
            value += "日";
        }
        return value;
    }

    /**
     * 取得某页默认值
     */
    public String getValue(int tabindex) {
        // Lookup order: a stored value for the tab first, then the user's accounting year for the
        // year parameter, then the display string for company name and code. Otherwise the result
        // is the tab index plus one, so tab 0 gives "1".
        if (valuemap.containsKey(tabindex)) {
            return valuemap.get(tabindex).getValue();
        } else if (this.equals(KEYWORD_YEAR)) {
            return ReportUtils.getUser().getAccyear();
        } else if (this.equals(KEYWORD_COMPANYNAME)) {
            return showstring;
        } else if (this.equals(KEYWORD_COMPANYCODE)) {
            return showstring;
        } else {
            return (tabindex + 1) + "";
        }
    }

    /**
     * 设置显示值
     */
    public void setValue(String value, int tabindex) {
        valuemap.put(tabindex, new ShowValue(tabindex, value));
    }


    @Override
    public boolean equals(Object obj) {
        // Two parameters are equal when their names match, or when both are custom: any two
        // Type_Customer params compare equal whatever their names. A built-in and a custom param
        // are equal only by name.
        if (obj instanceof Param) {
            Param target = (Param) obj;
            if (target.getname().equals(this.name) || (target.gettype() == this.type && this.type == Type_Customer)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public Map<Integer, ShowValue> getValuemap() {
        return valuemap;
    }

    public void setValuemap(Map<Integer, ShowValue> valuemap) {
        this.valuemap = valuemap;
    }

    @Override
    public String toString() {
        // Each ShowValue is followed by ";" so that fromString can split the map back into
        // entries.
        StringBuffer sb = new StringBuffer();
        sb.append("<param>");
        sb.append("<name>");
        sb.append(this.name);
        sb.append("</name>");
        sb.append("<showstring>");
        sb.append(this.showstring);
        sb.append("</showstring>");
        sb.append("<type>");
        sb.append(this.type);
        sb.append("</type>");
        sb.append("<valuemap>");
        for(ShowValue sv : valuemap.values()){
            sb.append(sv.toString());
            sb.append(";");
        }
        sb.append("</valuemap>");
        sb.append("</param>");
        return sb.toString();
    }

    public static Param fromString(String s){
        Param p = null;
        // Returns null for null or empty input, or when name, showstring or type is empty; a
        // non-numeric type throws from Integer.valueOf.
        if(s!= null && s.length()>0){
            String name = ReportUtils.getXmlValue(s,"name");
            String showstring = ReportUtils.getXmlValue(s,"showstring");
            String type = ReportUtils.getXmlValue(s,"type");
            if(name.length()>0 && showstring.length() > 0 && type.length()>0){
                p=new Param(name,showstring, Integer.valueOf(type));
                String values = ReportUtils.getXmlValue(s,"valuemap");
                if(values.length()>0){
                    // Splitting on the closing tag plus ";" strips that tag from each piece, so it
                    // is appended again before ShowValue.fromString parses it. A later entry with
                    // the same tab index replaces an earlier one.
                    String[] ss = values.split("</showvalue>;");
                    for(int i=0;i<ss.length;i++){
                        ShowValue sv = ShowValue.fromString(ss[i] +"</showvalue>");
                        p.getValuemap().put(sv.getTabIndex(),sv);
                    }
                }
            }

        }
        return p;
    }

    /**
     * Works like getShowValue(int) but takes the year from the given user instead of
     * ReportUtils.getUser().
     */
    public String getShowValue(int tabindex, TUserinfo user) {
        String value = "";
        if (valuemap.containsKey(tabindex))value = valuemap.get(tabindex).getValue();
        value = getValue(tabindex,user);
        if (value == null)value = "";
        if (this.equals(KEYWORD_YEAR)) {
            value += "年";
        } else if (this.equals(KEYWORD_MONTH)) {
            value += "月";
        } else if (this.equals(KEYWORD_DAY)) {
            value += "日";
        }
        return value;
    }

    /**
     * Uses the same lookup order as getValue(int), with the accounting year taken from the given
     * user.
     */
    public String getValue(int tabindex, TUserinfo user) {
        if (valuemap.containsKey(tabindex)) {
            return valuemap.get(tabindex).getValue();
        } else if (this.equals(KEYWORD_YEAR)) {
            return user.getAccyear();
        } else if (this.equals(KEYWORD_COMPANYNAME)) {
            return showstring;
        } else if (this.equals(KEYWORD_COMPANYCODE)) {
            return showstring;
        } else {
            return (tabindex + 1) + "";
        }
    }
}
