/*
 * Holds a report's page layout settings (margins, scale, header and footer row ranges, paper name,
 * size and orientation, and two header/footer display flags) and turns them into and back from a
 * block of text with one setting per line. write emits an opening tag line, five value lines and a
 * closing tag line. read must be called after the opening line has been consumed, and it reads the
 * five value lines and the closing line in that same order. Row counts and pixel sizes are worked
 * out from the stored fields on each call, not cached.
 */
package com.callebex.tfn.rpt.client.report.model;

import com.callebex.tfn.rpt.client.report.ReportUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

public class PageConfig {
	public static final int HEADER_FOOT_TYPE_ROW = 1;
	public static final int HEADER_FOOT_TYPE_COL = 2;

	/**
	 * Every margin defaults to 8.5; write and read keep the order top, bottom, left, right.
	 */
	float top=8.5f,bottom=8.5f,left=8.5f,right=8.5f; // 边界距
	double scale = 1.0d;


	/**
	 * With all four bounds left at 0, no header is counted, because getHeaderRowCount needs
	 * headerstart above 0.
	 */
	int headerstart = 0; // 表头行开始点
	int headerend = 0; // 表头行结束点
	int footstart=0; // 表尾行开始点
	int footend =0; // 表尾行结束点
	int type = HEADER_FOOT_TYPE_ROW; // 表头表尾所在分页的方式，按行或按列
	String papername="A4";
	boolean landscape = false; //是否横向
	/**
	 * The defaults are A4 portrait, 210 by 297; setLandscape leaves these two values unchanged.
	 */
	float paperwidth=210,paperheight=297; // 纸张高宽 单位毫米
	
	boolean headerOnce = false; // 表头只出现一次
	boolean forbidFooterEverypage = false; // 禁止每页都显示表尾
	
	
	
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

	
    /**
     * Counts rows headerstart..headerend inclusive, e.g. 2..5 gives 4 and 2..2 gives 1. Gives 0
     * unless headerstart > 0 and headerend >= headerstart.
     */
    public int getHeaderRowCount(){
        if((headerend-headerstart>=0) && (headerend > 0) && (headerstart > 0)  ){
            return headerend-headerstart +1;
        }
        return 0;
    }
    /**
     * Counts rows footstart..footend inclusive, e.g. 10..12 gives 3 and 10..10 gives 1. Gives 0
     * unless footend >= footstart and the footer starts after headerend.
     */
    public int getFooterRowCount(){
        // With the default zeros, footstart 0 is not above headerend 0, so no footer is counted. A
        // footer of 3..6 with headerend 5 also gives 0.
        if((footend >= footstart) && (footstart > headerend)  ){
            return footend-footstart +1;
        }
        return 0;
    }
    /**
     * Pixel getters exist only for the left and top margins and the paper width and height; each
     * passes the stored value to ReportUtils.getPixel on every call.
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
     * Emits seven lines. Each multi-value line is joined with commas, so read depends on no value
     * holding a comma. Paper height comes before width, and booleans are written as TRUE or FALSE.
     */
    public void write(PrintWriter pw){
        pw.println("<pageconfig>");
        pw.println("<margin>"+top+","+bottom+","+left+","+right+"</margin>");
        pw.println("<scale>"+scale+"</scale>");
        pw.println("<hfs>"+headerstart+","+headerend+","+footstart+","+footend+","+type+"</hfs>");
        pw.println("<paper>"+papername+","+paperheight+","+paperwidth+","+(landscape?"TRUE":"FALSE")+"</paper>");
        pw.println("<headonceff>"+(headerOnce?"TRUE":"FALSE")+","+(forbidFooterEverypage?"TRUE":"FALSE")+"</headonceff>");
        pw.println("</pageconfig>");
    }
    /**
     * Starts on the margin line, so the caller must already have read the opening tag line, and
     * the value lines must come in write's order. A boolean is true only for the exact text TRUE.
     * An IOException is printed and the partly filled config is returned, with defaults in the
     * fields not yet read. Number format errors and missing fields are not caught and propagate to
     * the caller.
     */
    public static PageConfig read(BufferedReader bufferedreader){
        String line, value, values[];
        PageConfig pc = new PageConfig();
        try {
            line = bufferedreader.readLine();
            value = ReportUtils.getXmlValue(line,"margin");
            values = value.split(",");
            pc.setTop(Float.parseFloat(values[0]));
            pc.setBottom(Float.parseFloat(values[1]));
            pc.setLeft(Float.parseFloat(values[2]));
            pc.setRight(Float.parseFloat(values[3]));
            
    
            line = bufferedreader.readLine();
            value = ReportUtils.getXmlValue(line,"scale");
            pc.setScale(Double.parseDouble(value));
            
            line = bufferedreader.readLine();
            value = ReportUtils.getXmlValue(line,"hfs");
            values = value.split(",");
            pc.setHeaderstart(Integer.parseInt(values[0]));
            pc.setHeaderend(Integer.parseInt(values[1]));
            pc.setFootstart(Integer.parseInt(values[2]));
            pc.setFootend(Integer.parseInt(values[3]));
            pc.setType(Integer.parseInt(values[4]));
            
            line = bufferedreader.readLine();
            value = ReportUtils.getXmlValue(line,"paper");
            values = value.split(",");
            pc.setPapername(values[0]);
            // Height is the second field and width the third, matching write.
            pc.setPaperheight(Float.parseFloat(values[1]));
            pc.setPaperwidth(Float.parseFloat(values[2]));
            pc.setLandscape("TRUE".equals(values[3]));
            
            line = bufferedreader.readLine();
            value = ReportUtils.getXmlValue(line,"headonceff");
            values = value.split(",");
            pc.setHeaderOnce("TRUE".equals(values[0]));
            pc.setForbidFooterEverypage("TRUE".equals(values[1]));
            
            // Consumes the closing tag line, so the reader is left just past this block.
            line = bufferedreader.readLine();
        }catch (IOException e) {
            e.printStackTrace();
        }

        return pc;
    }
}
