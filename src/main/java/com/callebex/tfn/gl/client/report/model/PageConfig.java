/*
 * Holds the print page settings of a report: margins, scale, header and footer bands, paper size
 * and orientation, and two header/footer repeat flags. It stores them as a small tag block with
 * one value group per line. write emits exactly five tag lines between the opening and closing
 * pageconfig lines, and read takes them back in the same fixed order, so the two methods must
 * change together. Row counts for the header and footer bands are derived from the start and end
 * fields. The pixel getters turn paper size and margins into screen units through
 * ReportUtils.getPixel.
 */
package com.callebex.tfn.gl.client.report.model;

import com.callebex.tfn.gl.client.report.ReportUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.log4j.Category;

/**
 * 打印页面配置
 */
public class PageConfig {
    /**
     * Shared by all instances; only read uses it, to log an IOException.
     */
    static Category logger = Category.getInstance(PageConfig.class);
    //表头类型 标准表头
    public static final int HEADER_FOOT_TYPE_ROW = 1;
    //表头类型 竖向表头
    public static final int HEADER_FOOT_TYPE_COL = 2;


    /**
     * Margins all default to 8.5 and are written and read in the order top, bottom, left, right.
     */
    float top = 8.5f;
    float bottom = 8.5f;
    float left = 8.5f;
    float right = 8.5f;
    double scale = 1.0d;
    /**
     * Band bounds default to 0, which keeps both row counts at 0 until they are set above zero.
     */
    int headerstart = 0;//表头开始列
    int headerend = 0;//表头结束列
    int footstart = 0;//表尾开始列
    int footend = 0;//表尾结束列
    int type = HEADER_FOOT_TYPE_ROW;//表头类型
    String papername = "A4";//纸张名称

    boolean landscape = false;//横向打印
    /**
     * The defaults of 210 by 297 match the A4 size in millimetres named by papername.
     */
    float paperwidth = 210;//纸张宽度 毫米
    float paperheight = 297;//纸张高度 毫米

    boolean headerOnce = false;//表头只输出一次
    boolean forbidFooterEverypage = false;//禁止页脚在每页后面都打印

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public int getHeaderstart() {
        return headerstart;
    }

    public void setHeaderstart(int headerstart) {
        this.headerstart = headerstart;
    }

    public int getHeaderend() {
        return headerend;
    }

    public void setHeaderend(int headerend) {
        this.headerend = headerend;
    }

    public int getFootstart() {
        return footstart;
    }

    public void setFootstart(int footstart) {
        this.footstart = footstart;
    }

    public int getFootend() {
        return footend;
    }

    public void setFootend(int footend) {
        this.footend = footend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPapername() {
        return papername;
    }

    public void setPapername(String papername) {
        this.papername = papername;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public float getPaperwidth() {
        return paperwidth;
    }

    public void setPaperwidth(float paperwidth) {
        this.paperwidth = paperwidth;
    }

    public float getPaperheight() {
        return paperheight;
    }

    public void setPaperheight(float paperheight) {
        this.paperheight = paperheight;
    }

    public boolean isForbidFooterEverypage() {
        return forbidFooterEverypage;
    }

    public void setForbidFooterEverypage(boolean forbidFooterEverypage) {
        this.forbidFooterEverypage = forbidFooterEverypage;
    }

    public boolean isHeaderOnce() {
        return headerOnce;
    }

    public void setHeaderOnce(boolean headerOnce) {
        this.headerOnce = headerOnce;
    }

    public int getHeaderRowCount() {
        // Rows are counted only when both bounds are above zero and the end is not before the
        // start. For example, start 2 and end 4 give 3, and start equal to end gives 1. With the
        // defaults of 0 the count is 0.
        if (headerend - headerstart >= 0 && headerend > 0 && headerstart > 0) {
            return headerend - headerstart + 1;
        }
        return 0;
    }

    public int getFooterRowCount() {
        // A footer is counted only when its end is not before its start and its start lies after
        // headerend. For example, header 1 to 2 with footer 5 to 6 gives 2. With all defaults,
        // footstart is 0, which is not above headerend 0, so the count is 0.
        if (footend >= footstart && footstart > headerend) {
            return footend - footstart + 1;
        }
        return 0;
    }

    /**
     * Conversions go through ReportUtils.getPixel; only the left and top margins have pixel
     * getters here.
     */
    public int getLeftPixel(){
        return ReportUtils.getPixel(left);
    }
    public int getTopPixel(){
        return ReportUtils.getPixel(top);
    }
    public int getHeightPixel(){
        return ReportUtils.getPixel(paperheight);
    }
    public int getWidthPixel(){
        return ReportUtils.getPixel(paperwidth);
    }

    /**
     * Each value group goes on its own line so that read can take it back with one readLine per
     * tag; booleans are written as TRUE or FALSE.
     */
    public void write(java.io.PrintWriter pw) {
        pw.println("<pageconfig>");
        pw.println(new StringBuilder("<margin>").append(top).append(",").append(bottom).append(",").
                append(left).append(",").append(right).append(
                "</margin>").toString());
        pw.println(new StringBuilder("<scale>").append(scale).append(
                "</scale>").toString());
        pw.println(new StringBuilder("<hfs>").append(headerstart).append(",").
                append(headerend).append(",").append(footstart).append(",").
                append(footend).append(",").append(type).append(
                "</hfs>").toString());
        // Paper fields are written as name, height, width, landscape, and read relies on this
        // order.
        pw.println(new StringBuilder("<paper>").append(papername).append(",").
                append(paperheight).append(",").append(paperwidth).append(",").
                append(landscape ? "TRUE" : "FALSE").append("</paper>").
                toString());
        pw.println(new StringBuilder("<headonceff>").append(headerOnce ? "TRUE" : "FALSE").append(
                ",").append(forbidFooterEverypage ? "TRUE" : "FALSE").
                   append("</headonceff>").toString());
        pw.println("</pageconfig>");
    }

    /**
     * The caller must already have read the opening pageconfig line, because the first line read
     * here must hold the margin tag. Lines are parsed by position, so each tag must sit on the
     * line write gives it.
     */
    public static PageConfig read(java.io.BufferedReader bufferedreader) {
        PageConfig pc = new PageConfig();
        // An IOException is logged and a config is still returned, with any fields not yet read
        // left at their defaults. Number parse errors and missing comma-separated fields are not
        // caught and reach the caller.
        try {
            String s = bufferedreader.readLine();
            String value = ReportUtils.getXmlValue(s, "margin");
            String[] ss = value.split(",");
            pc.setTop(Float.parseFloat(ss[0]));
            pc.setBottom(Float.parseFloat(ss[1]));
            pc.setLeft(Float.parseFloat(ss[2]));
            pc.setRight(Float.parseFloat(ss[3]));
            s = bufferedreader.readLine();
            value = ReportUtils.getXmlValue(s, "scale");
            pc.setScale(Double.parseDouble(value));
            s = bufferedreader.readLine();
            value = ReportUtils.getXmlValue(s, "hfs");
            ss = value.split(",");
            pc.setHeaderstart(Integer.parseInt(ss[0]));
            pc.setHeaderend(Integer.parseInt(ss[1]));
            pc.setFootstart(Integer.parseInt(ss[2]));
            pc.setFootend(Integer.parseInt(ss[3]));
            pc.setType(Integer.parseInt(ss[4]));
            s = bufferedreader.readLine();
            value = ReportUtils.getXmlValue(s, "paper");
            ss = value.split(",");
            pc.setPapername(ss[0]);
            pc.setPaperheight(Float.parseFloat(ss[1]));
            pc.setPaperwidth(Float.parseFloat(ss[2]));
            // Only the exact text TRUE sets the flag; any other value leaves it false.
            pc.setLandscape("TRUE".equals(ss[3]));
            s = bufferedreader.readLine();
            value = ReportUtils.getXmlValue(s, "headonceff");
            ss = value.split(",");
            pc.setHeaderOnce("TRUE".equals(ss[0]));
            pc.setForbidFooterEverypage("TRUE".equals(ss[1]));
            // Consumes the closing line so the reader is left just after this block.
            s = bufferedreader.readLine(); //</pageconfig>
        } catch (IOException e) {
            logger.error("error", e);
        }
        return pc;
    }
}
