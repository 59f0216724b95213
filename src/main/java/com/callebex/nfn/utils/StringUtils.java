/*
 * Builds and parses single-element XML fragments of the form <tag>value</tag>, and converts
 * zero-padded serial-number strings to and from ints. No escaping is done, so values are written
 * exactly as given and read back as the raw text between the tags. The boolean and int readers
 * both go through getXmlStringValue.
 */
package com.callebex.nfn.utils;

public class StringUtils {

    public static String getXmlString(String tag, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(tag).append(">");
        sb.append(value);
        sb.append("</").append(tag).append(">");
        return sb.toString();
    }

    public static String getXmlString(String tag, boolean value) {
        if (value) {
            return getXmlString(tag, "true");
        } else {
            return getXmlString(tag, "false");
        }
    }

    public static String getXmlString(String tag, int value) {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(tag).append(">");
        sb.append(value);
        sb.append("</").append(tag).append(">");
        return sb.toString();
    }

    public static String getXmlString(String tag, long value) {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(tag).append(">");
        sb.append(value);
        sb.append("</").append(tag).append(">");
        return sb.toString();
    }

    /**
     * Uses the first occurrence of the opening tag and of the closing tag; if either is missing or
     * the closing tag comes first, it returns an empty string. E.g. line "<a>5</a>" with tag "a"
     * gives p=0 and p2=4, substring(0,4) is "<a>5", and dropping the 3 characters of "<a>" leaves
     * "5".
     */
    public static String getXmlStringValue(String line, String tag) {
        String begin = "<" + tag + ">";
        String end = "</" + tag + ">";
        int p = line.indexOf(begin);
        int p2 = line.indexOf(end);
        if (p > -1 && p2 > -1 && p2 > p) {
            return line.substring(p, p2).substring(begin.length());
        } else {
            return "";
        }
    }

    public static boolean getXmlBooleanValue(String line, String tag) {
        String s = getXmlStringValue(line, tag);
        // Only the exact text true counts; an absent tag, "TRUE" or any other text gives false.
        return ("true".equals(s));
    }

    public static int getXmlIntValue(String line, String tag) {
        String s = getXmlStringValue(line, tag);
        // An absent tag yields an empty string, which Integer.valueOf rejects with
        // NumberFormatException.
        return Integer.valueOf(s);
    }

    /**
     * Counts leading zeros and parses the rest: "00011" gives i=3, substring "11" and result 11.
     * An all-zero or empty input leaves an empty string, and parsing it throws
     * NumberFormatException.
     */
    public static int getSerialnum(String serialnum) {
        int i = 0;
        for (char c : serialnum.toCharArray()) {
            if (c == '0') {
                i++;
            } else {
                break;
            }
        }
        String s = serialnum.substring(i);
        return Integer.valueOf(s).intValue();
    }

    /**
     * Left-pads serialnum+1 with zeros to len characters: (1,4) gives "2", padded to "0002". If
     * the number already has len or more digits, x is zero or negative and no padding is added.
     */
    public static String getnextSerialnum(int serialnum, int len) {
        String s = String.valueOf(serialnum+1);
        final int x = len - s.length();
        for (int i = 0; i < x; i++) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Same padding as getnextSerialnum but without the increment, e.g. (7,3) gives "007".
     */
    public static String getSerialnum(int serialnum, int len) {

        String s = String.valueOf(serialnum);
        final int x = len - s.length();
        for (int i = 0; i < x; i++) {
            s = "0" + s;
        }
        return s;
    }

    public static void main(String[] args) {
        System.out.println(StringUtils.getSerialnum("00011"));
        System.out.println(StringUtils.getnextSerialnum(1,4));
    }

}
