/*
 * Holds a plan's five bands and paper settings, turns the plan's rows into pages, and draws them.
 * prepareData must run before paintPage, because it fetches the data and sets rowsperpage and
 * pagecount, which paintPage and getValue read. paintPage stores the page being drawn in
 * paintingpage, and cells read it back through getValue while they paint. write and readLine store
 * the layout as key=value lines.
 */
package com.callebex.np.anyprint.impl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import com.callebex.np.anyprint.Printplan;
import com.callebex.np.gui.control.DBTableModel;

/**
 * The layout of a print plan and its pages. A page holds the head, the table head, as many body
 * rows (one a data row) as fit, the table foot and, at its bottom, the foot. With tableheadonce
 * the table head is printed on the first page only, with forbidtabletaileverypage the table foot
 * on the last page only. Sizes of paper and margins are millimetres, of parts and cells points.
 */
public class Parts {
	Printplan plan;
	Part head = new Part("head");
	Part tablehead = new Part("tablehead");
	Part body = new Part("body");
	Part tablefoot = new Part("tablefoot");
	Part foot = new Part("foot");

	String plantype = "";
	String papername = "A4";
	float paperwidth = 210;
	float paperheight = 297;
	boolean landscape = false;
	float hmargin = 0;
	float vmargin = 0;
	boolean tableheadonce = true;
	boolean forbidtabletaileverypage = true;
	boolean printline = true;
	boolean thinline = true;
	boolean datehidetime = false;

	/**
	 * Keys are upper-cased by putParam, and getValue upper-cases its lookup, so parameter names
	 * match case-insensitively.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Starts true so the first prepareData fetches from the plan; set again to force a refetch.
	 */
	boolean datadirty = true;
	DBTableModel data = null;
	/**
	 * pagecount and rowsperpage are set by prepareData; paintingpage is set by paintPage.
	 */
	int pagecount = 1;
	int rowsperpage = 1;
	int paintingpage = 0;

	public Parts(Printplan plan) {
		this.plan = plan;
	}

	public Part getHead() {
		return head;
	}

	public Part getTablehead() {
		return tablehead;
	}

	public Part getBody() {
		return body;
	}

	public Part getTablefoot() {
		return tablefoot;
	}

	public Part getFoot() {
		return foot;
	}

	public Part[] getAllparts() {
		return new Part[] { head, tablehead, body, tablefoot, foot };
	}

	public void setPlantype(String plantype) {
		this.plantype = plantype;
	}

	public String getPlantype() {
		return plantype;
	}

	public void setPapername(String papername) {
		this.papername = papername;
	}

	public String getPapername() {
		return papername;
	}

	public void setPaperwidth(float paperwidth) {
		this.paperwidth = paperwidth;
	}

	public float getPaperwidth() {
		return paperwidth;
	}

	public void setPaperheight(float paperheight) {
		this.paperheight = paperheight;
	}

	public float getPaperheight() {
		return paperheight;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public boolean isLandscape() {
		return landscape;
	}

	public void setHmargin(float hmargin) {
		this.hmargin = hmargin;
	}

	public void setVmargin(float vmargin) {
		this.vmargin = vmargin;
	}

	public void setTableheadonce(boolean tableheadonce) {
		this.tableheadonce = tableheadonce;
	}

	public void setForbidtabletaileverypage(boolean forbidtabletaileverypage) {
		this.forbidtabletaileverypage = forbidtabletaileverypage;
	}

	public void setPrintline(boolean printline) {
		this.printline = printline;
	}

	public void setThinline(boolean thinline) {
		this.thinline = thinline;
	}

	public void setDatehidetime(boolean datehidetime) {
		this.datehidetime = datehidetime;
	}

	public void putParam(String name, String value) {
		params.put(name.toUpperCase(), value == null ? "" : value);
	}

	public void putAllParam(Map<String, String> map) {
		if (map == null)
			return;
		for (Map.Entry<String, String> e : map.entrySet())
			putParam(e.getKey(), e.getValue());
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setDatadirty(boolean datadirty) {
		this.datadirty = datadirty;
	}

	public DBTableModel getData() {
		return data;
	}

	/** Loads the plan's data when it is dirty and counts the pages. */
	public void prepareData() throws Exception {
		// Fetches only when dirty or when nothing has been fetched yet; otherwise it only
		// recomputes the page layout from the current data.
		if (datadirty || data == null) {
			data = plan.getData();
			datadirty = false;
		}
		int rows = data == null ? 0 : data.getRowCount();
		float mm2pt = 72f / 25.4f;
		// Worked example: A4 portrait with vmargin 10 gives (297-20)*72/25.4 = 785 points; with
		// bands of 60, 20, 20 and 30 points, 655 points remain for body rows.
		int usable = (int) ((getPageheightmm() - 2 * vmargin) * mm2pt) - head.getHeight() - tablehead.getHeight()
				- tablefoot.getHeight() - foot.getHeight();
		// With a 20-point body that gives 655/20 = 32 rows a page. A body of height 0 puts every
		// row on one page, and max(1, …) avoids both dividing by zero and a zero row count.
		rowsperpage = body.getHeight() <= 0 ? Math.max(1, rows) : Math.max(1, usable / body.getHeight());
		// Rounds up, e.g. 70 rows at 32 a page gives (70+31)/32 = 3 pages; with no rows there is
		// still 1 page.
		pagecount = Math.max(1, (rows + rowsperpage - 1) / rowsperpage);
	}

	public int getPagecount() {
		return pagecount;
	}

	float getPagewidthmm() {
		// Landscape swaps the paper's sides.
		return landscape ? paperheight : paperwidth;
	}

	float getPageheightmm() {
		return landscape ? paperwidth : paperheight;
	}

	/** The page's size in points. */
	public int getPagewidth() {
		// Millimetres to points, rounded; e.g. A4 gives 595 by 842.
		return Math.round(getPagewidthmm() / 25.4f * 72f);
	}

	public int getPageheight() {
		return Math.round(getPageheightmm() / 25.4f * 72f);
	}

	/** The value of a name in a cell's expression (see Cellbase). */
	public String getValue(String name, int row) {
		String key = name.trim().toUpperCase();
		if (key.equals("PAGENO"))
			return String.valueOf(paintingpage + 1);
		if (key.equals("PAGECOUNT"))
			return String.valueOf(pagecount);
		// Columns are matched only when the data has rows; otherwise the name falls through to
		// params.
		if (data != null && data.getColumnindex(key) >= 0 && data.getRowCount() > 0) {
			// Cells outside the body pass row -1 and take the first row of the page being drawn,
			// clamped to the last row; e.g. page 2 at 32 rows a page reads row 64.
			int r = row < 0 ? Math.min(paintingpage * rowsperpage, data.getRowCount() - 1) : row;
			String v = data.getItemValueWithformat(r, key);
			if (v == null)
				v = "";
			// Keeps only the first ten characters of a longer value in a date column.
			if (datehidetime && data.getColumninfo(key).isDate() && v.length() > 10)
				v = v.substring(0, 10);
			return v;
		}
		String v = params.get(key);
		return v == null ? "" : v;
	}

	/** Draws a page (0 the first) from the page's top left corner. */
	public void paintPage(Graphics2D g, int page) {
		paintingpage = page;
		float mm2pt = 72f / 25.4f;
		// The margins are applied as a translation and undone at the end; font, colour and stroke
		// stay changed on g.
		g.translate(Math.round(hmargin * mm2pt), Math.round(vmargin * mm2pt));
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.DIALOG, Font.PLAIN, 10));
		g.setStroke(new BasicStroke(thinline ? 0.5f : 1f));
		int y = 0;
		paintPart(g, head, -1, y, false);
		y += head.getHeight();
		// When tableheadonce is set, the table head appears only on page 0.
		if (!tableheadonce || page == 0) {
			paintPart(g, tablehead, -1, y, printline);
			y += tablehead.getHeight();
		}
		int rows = data == null ? 0 : data.getRowCount();
		int start = page * rowsperpage;
		// Draws rows start..start+rowsperpage-1, e.g. rows 32..63 for page 1; a body of zero
		// height draws none.
		for (int r = start; r < rows && r < start + rowsperpage && body.getHeight() > 0; r++) {
			paintPart(g, body, r, y, printline);
			y += body.getHeight();
		}
		// The table foot sits just under the last row drawn, and appears only on the last page
		// when forbidtabletaileverypage is set.
		if (!forbidtabletaileverypage || page == pagecount - 1) {
			paintPart(g, tablefoot, -1, y, false);
		}
		// The foot is pinned to the bottom of the area inside the margins, whatever the number of
		// rows.
		int footy = Math.round((getPageheightmm() - 2 * vmargin) * mm2pt) - foot.getHeight();
		paintPart(g, foot, -1, footy, false);
		g.translate(-Math.round(hmargin * mm2pt), -Math.round(vmargin * mm2pt));
	}

	void paintPart(Graphics2D g, Part part, int row, int y, boolean frame) {
		for (Cellbase c : part.getCells())
			c.paint(g, this, row, y, frame);
	}

	/**
	 * Lines the table up: the table head gets one title cell over each column of the body, at the
	 * column's x and width and the table head's height.
	 */
	public void alignTable() {
		// Rebuilds the table head from scratch and drops any cells it had.
		tablehead.getCells().clear();
		for (Cellbase c : body.getCells()) {
			if (!(c instanceof Columncell))
				continue;
			Rectangle r = c.getRect();
			// Quoting makes getText show the title literally. If the title contains '{', names are
			// substituted first and the outer quotes are stripped afterwards.
			TextCell title = new TextCell("\"" + ((Columncell) c).getTitle() + "\"");
			// y is 0 within the band; the height is at least 1 even when the band's height is 0.
			title.setRect(new Rectangle(r.x, 0, r.width, Math.max(tablehead.getHeight(), 1)));
			// 0 is SwingConstants.CENTER.
			title.setAlign(0);
			title.setBold(true);
			tablehead.addCell(title);
		}
	}

	public void clear() {
		for (Part p : getAllparts())
			p.clear();
		params.clear();
		data = null;
		datadirty = true;
	}

	void writeLine(PrintWriter out, String key, Object value) {
		out.println(key + "=" + value);
	}

	/** Writes the layout, one "key=value" line a setting and one "cell=" line a cell. */
	public void write(PrintWriter out) {
		// datehidetime and params are not written, so they do not survive a save and reload.
		writeLine(out, "plantype", plantype);
		writeLine(out, "papername", papername);
		writeLine(out, "paperwidth", paperwidth);
		writeLine(out, "paperheight", paperheight);
		writeLine(out, "landscape", landscape);
		writeLine(out, "hmargin", hmargin);
		writeLine(out, "vmargin", vmargin);
		writeLine(out, "tableheadonce", tableheadonce);
		writeLine(out, "forbidtabletaileverypage", forbidtabletaileverypage);
		writeLine(out, "printline", printline);
		writeLine(out, "thinline", thinline);
		for (Part p : getAllparts()) {
			writeLine(out, "part", p.getName() + "\t" + p.getHeight());
			for (Cellbase c : p.getCells()) {
				Rectangle r = c.getRect();
				String title = c instanceof Columncell ? ((Columncell) c).getTitle() : "";
				// Ten tab-separated fields; expr and title are escaped so that tabs and newlines
				// in them cannot split the field or the line.
				writeLine(out, "cell", p.getName() + "\t" + c.getKind() + "\t" + r.x + "\t" + r.y + "\t" + r.width
						+ "\t" + r.height + "\t" + c.getAlign() + "\t" + c.isBold() + "\t" + escape(c.getExpr())
						+ "\t" + escape(title));
			}
		}
	}

	/** Reads one line written by write(); false when the line is not a layout line. */
	public boolean readLine(String key, String value) {
		// A malformed number makes parseInt or parseFloat throw NumberFormatException to the
		// caller, which stops the read.
		if (key.equals("plantype"))
			plantype = value;
		else if (key.equals("papername"))
			papername = value;
		else if (key.equals("paperwidth"))
			paperwidth = Float.parseFloat(value);
		else if (key.equals("paperheight"))
			paperheight = Float.parseFloat(value);
		else if (key.equals("landscape"))
			landscape = Boolean.parseBoolean(value);
		else if (key.equals("hmargin"))
			hmargin = Float.parseFloat(value);
		else if (key.equals("vmargin"))
			vmargin = Float.parseFloat(value);
		else if (key.equals("tableheadonce"))
			tableheadonce = Boolean.parseBoolean(value);
		else if (key.equals("forbidtabletaileverypage"))
			forbidtabletaileverypage = Boolean.parseBoolean(value);
		else if (key.equals("printline"))
			printline = Boolean.parseBoolean(value);
		else if (key.equals("thinline"))
			thinline = Boolean.parseBoolean(value);
		else if (key.equals("part")) {
			String[] ss = value.split("\t");
			getPart(ss[0]).setHeight(Integer.parseInt(ss[1]));
		} else if (key.equals("cell")) {
			// The -1 limit keeps trailing empty fields; otherwise an empty title would be dropped
			// and ss[9] would be out of range.
			String[] ss = value.split("\t", -1);
			// Any kind other than "column" becomes a TextCell.
			Cellbase c = ss[1].equals("column") ? new Columncell(unescape(ss[8]), unescape(ss[9]))
					: new TextCell(unescape(ss[8]));
			c.setRect(new Rectangle(Integer.parseInt(ss[2]), Integer.parseInt(ss[3]), Integer.parseInt(ss[4]),
					Integer.parseInt(ss[5])));
			c.setAlign(Integer.parseInt(ss[6]));
			c.setBold(Boolean.parseBoolean(ss[7]));
			getPart(ss[0]).addCell(c);
		} else
			return false;
		return true;
	}

	public Part getPart(String name) {
		for (Part p : getAllparts())
			if (p.getName().equals(name))
				return p;
		// An unknown part name throws instead of being skipped.
		throw new IllegalArgumentException("no part " + name);
	}

	static String escape(String s) {
		// Backslashes are doubled first so those added for tab and newline are not doubled again;
		// e.g. a tab becomes \t.
		return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
	}

	static String unescape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A lone trailing backslash is kept as is, and an unknown escape such as \x gives just
			// x.
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
			} else
				sb.append(c);
		}
		return sb.toString();
	}
}
