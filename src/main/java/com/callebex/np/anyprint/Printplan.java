package com.callebex.np.anyprint;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PageRanges;
import javax.swing.JTable;

import com.callebex.np.anyprint.impl.Cellbase;
import com.callebex.np.anyprint.impl.Columncell;
import com.callebex.np.anyprint.impl.Parts;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.print.printer.PrintsetupDialog;
import com.callebex.np.utils.CurrentdirHelper;

/**
 * A print plan: its layout (Parts) and the data it prints (fulldbmodel, one body line a row).
 * When the screen does not hand the data over, it is read from the plan's data source: the rows
 * of its table (or view) whose key column holds one of the input keys. Plans are text files
 * NAME.printplan kept in the program's classes/打印方案 folder.
 */
public class Printplan {
	protected String planname = "";
	protected String plantype = "";
	protected DBTableModel fulldbmodel = null;
	/** True when fulldbmodel holds the data to print. */
	protected boolean fetched = false;
	protected String inputparam = "";
	protected String defaultinputparam = "";
	String datatable = "";
	String datakey = "";
	Parts parts = new Parts(this);

	public Printplan(String planname, String plantype) {
		this.planname = planname;
		this.plantype = plantype;
	}

	public Parts getParts() {
		return parts;
	}

	public String getPlanname() {
		return planname;
	}

	public void setPlanname(String planname) {
		this.planname = planname;
	}

	public String getPlantype() {
		return plantype;
	}

	public void setPlantype(String plantype) {
		this.plantype = plantype;
		parts.setPlantype(plantype);
	}

	/** The keys of the records to print. */
	public void setInputparam(String inputparam) {
		String p = inputparam == null ? "" : inputparam;
		if (!p.equals(this.inputparam))
			fetched = false;
		this.inputparam = p;
	}

	public String getInputparam() {
		return inputparam;
	}

	public void setDefaultinputparam(String defaultinputparam) {
		this.defaultinputparam = defaultinputparam == null ? "" : defaultinputparam;
	}

	/** Empties the plan: no layout, no data. */
	public void reset() {
		parts.clear();
		datatable = "";
		datakey = "";
		fulldbmodel = null;
		fetched = false;
		inputparam = "";
	}

	/** The data source: a table or view and its key column. */
	public void setDatasource(String datatable, String datakey) {
		this.datatable = datatable == null ? "" : datatable.trim();
		this.datakey = datakey == null ? "" : datakey.trim();
	}

	public String getDatatable() {
		return datatable;
	}

	public String getDatakey() {
		return datakey;
	}

	/** The data the plan prints; read from the data source for the input keys when not handed over. */
	public DBTableModel getData() throws Exception {
		if (!fetched && datatable.length() > 0 && datakey.length() > 0 && inputparam.length() > 0) {
			DBTableModel dm = null;
			String[] keys = inputparam.split(",");
			for (int i = 0; i < keys.length; i++) {
				RemoteSelectHelper rs = new RemoteSelectHelper(datatable);
				rs.addparam(datakey, "=", keys[i].trim(), RemoteSelectHelper.VARCHAR);
				DBTableModel part = rs.select();
				if (dm == null)
					dm = part;
				else
					dm.appendDbmodel(part);
			}
			fulldbmodel = dm;
			fetched = true;
		}
		if (fulldbmodel == null)
			fulldbmodel = createFulldatamodel();
		return fulldbmodel;
	}

	/** An empty model with a text column for every column cell of the body. */
	protected DBTableModel createFulldatamodel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		for (Cellbase c : parts.getBody().getCells()) {
			if (!(c instanceof Columncell))
				continue;
			String e = c.getExpr().trim();
			if (e.startsWith("{") && e.endsWith("}"))
				cols.add(new DBColumnDisplayInfo(e.substring(1, e.length() - 1), "varchar",
						((Columncell) c).getTitle()));
		}
		return new DBTableModel(cols);
	}

	/** Dates are printed without their time. */
	public void onDateColumnHidetime(boolean hidetime) {
		parts.setDatehidetime(hidetime);
	}

	public void read(File f) throws Exception {
		BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try {
			String line;
			while ((line = rd.readLine()) != null) {
				int i = line.indexOf('=');
				if (i <= 0)
					continue;
				String key = line.substring(0, i);
				if (key.equals("datatable"))
					datatable = line.substring(i + 1);
				else if (key.equals("datakey"))
					datakey = line.substring(i + 1);
				else
					parts.readLine(key, line.substring(i + 1));
			}
		} finally {
			rd.close();
		}
		plantype = parts.getPlantype();
	}

	public void write(PrintWriter out) {
		parts.setPlantype(plantype);
		out.println("datatable=" + datatable);
		out.println("datakey=" + datakey);
		parts.write(out);
		out.flush();
	}

	public int getPrintPageCount() {
		try {
			parts.prepareData();
		} catch (Exception e) {
			return 1;
		}
		return parts.getPagecount();
	}

	/**
	 * The keys (the primary key column) of the selected rows of the table the object is or holds,
	 * joined with ","; a key string is taken as it is.
	 */
	public String getselectpks(Object obj) {
		if (obj instanceof String)
			return (String) obj;
		JTable table = findTable(obj);
		if (table == null || !(table.getModel() instanceof DBTableModel))
			return "";
		DBTableModel dm = (DBTableModel) table.getModel();
		String pkcol = dm.getPkcolname();
		if (pkcol == null || pkcol.length() == 0)
			return "";
		int[] rows = table.getSelectedRows();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.length; i++) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(dm.getItemValue(table.convertRowIndexToModel(rows[i]), pkcol));
		}
		return sb.toString();
	}

	private JTable findTable(Object obj) {
		if (obj instanceof JTable)
			return (JTable) obj;
		if (obj instanceof Container) {
			Component[] cs = ((Container) obj).getComponents();
			for (int i = cs.length - 1; i >= 0; i--) {
				JTable t = findTable(cs[i]);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Asks the print set-up and prints. */
	public void sendPrinter() throws Exception {
		PrintsetupDialog dlg = new PrintsetupDialog(null, PrinterJob.getPrinterJob(), planname, getPrintPageCount());
		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.getOk())
			return;
		sendPrinter(dlg);
	}

	/** Prints the set-up's pages and copies on its printer and paper. */
	public void sendPrinter(PrintsetupDialog dlg) throws Exception {
		parts.prepareData();
		PrinterJob job = PrinterJob.getPrinterJob();
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (int i = 0; i < services.length; i++) {
			if (services[i].getName().equals(dlg.getPrintername())) {
				job.setPrintService(services[i]);
				break;
			}
		}
		double pw = dlg.getPaperwidth() / 25.4 * 72;
		double ph = dlg.getPaperheight() / 25.4 * 72;
		Paper paper = new Paper();
		paper.setSize(pw, ph);
		paper.setImageableArea(0, 0, pw, ph);
		PageFormat pf = job.defaultPage();
		pf.setPaper(paper);
		pf.setOrientation(parts.isLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		final int pagecount = parts.getPagecount();
		job.setPrintable(new Printable() {
			public int print(Graphics g, PageFormat f, int pageIndex) {
				if (pageIndex >= pagecount)
					return NO_SUCH_PAGE;
				parts.paintPage((Graphics2D) g, pageIndex);
				return PAGE_EXISTS;
			}
		}, pf);
		HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
		int start = Math.max(1, dlg.getStartpage());
		int end = Math.max(start, Math.min(dlg.getEndpage(), pagecount));
		attrs.add(new PageRanges(start, end));
		int copies = dlg.getCopymode() == 0 ? dlg.getCopies() : dlg.getCopies2() - dlg.getCopies1() + 1;
		attrs.add(new Copies(Math.max(1, copies)));
		job.setJobName(planname);
		job.print(attrs);
	}

	/** The folder that keeps the plans. */
	static File getPlandir() {
		return new File(CurrentdirHelper.getClassdir(), "打印方案");
	}

	/**
	 * The kept plan of the file's name, at the file; an Exception when there is none. A plan the program ships
	 * (打印方案/ beside this class) is kept at its first use.
	 */
	public static File downloadPrintplan(File file) throws Exception {
		File kept = new File(getPlandir(), file.getName());
		InputStream shipped = Printplan.class.getResourceAsStream("打印方案/" + file.getName());
		try {
			if (!kept.exists() && shipped != null) {
				kept.getParentFile().mkdirs();
				Files.copy(shipped, kept.toPath());
			}
		} finally {
			if (shipped != null)
				shipped.close();
		}
		if (!kept.exists())
			throw new Exception("打印方案" + file.getName() + "不存在");
		if (!kept.getCanonicalFile().equals(file.getCanonicalFile())) {
			file.getAbsoluteFile().getParentFile().mkdirs();
			Files.copy(kept.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/** Keeps the plan file in the plans' folder, replacing a kept plan of the same name. */
	public static void uploadPrintplan(File file) throws Exception {
		File dir = getPlandir();
		dir.mkdirs();
		File kept = new File(dir, file.getName());
		if (!kept.getCanonicalFile().equals(file.getCanonicalFile()))
			Files.copy(file.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
