/*
 * Asks for the print settings in a modal dialog. The constructor takes the page range's end from
 * the page count and the paper size from the job's default page, converted to whole millimetres.
 * It also lists every print service and selects the job's current one. On OK every field is
 * parsed; only when all of them are numbers does ok become true and the dialog close. The caller
 * reads the results through the getters after the dialog has closed, checking getOk first.
 */
package com.callebex.np.print.printer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The print set-up asked before a print: the printer, the paper size in millimetres, the pages
 * (1 to the page count by default) and the copies, either one copy number (copy mode 0) or a range
 * of copy numbers (copy mode 1).
 */
public class PrintsetupDialog extends JDialog {
	/**
	 * Stays false on cancel or a window close, and also while a field holds a non-number.
	 */
	boolean ok = false;
	String printername = "";
	/**
	 * Held in millimetres: whole numbers after construction, but possibly fractional after OK.
	 */
	double paperwidth;
	double paperheight;
	int startpage = 1;
	int endpage = 1;
	int copies = 1;
	/**
	 * copies1 to copies2 is the range used in copy mode 1; copies is the single number used in
	 * mode 0.
	 */
	int copies1 = 1;
	int copies2 = 1;
	int copymode = 0;

	JComboBox<String> cbprinter = new JComboBox<String>();
	JTextField txtwidth = new JTextField(6);
	JTextField txtheight = new JTextField(6);
	JTextField txtstart = new JTextField(4);
	JTextField txtend = new JTextField(4);
	JRadioButton rbcopy = new JRadioButton("打印第", true);
	JRadioButton rbcopyrange = new JRadioButton("打印从第");
	JTextField txtcopies = new JTextField("1", 4);
	JTextField txtcopies1 = new JTextField("1", 4);
	JTextField txtcopies2 = new JTextField("1", 4);

	public PrintsetupDialog(Frame owner, PrinterJob printerjob, String planname, int pagecount) {
		super(owner, "打印设置 " + (planname == null ? "" : planname), true);
		// A page count of 0 or less still gives an end page of 1.
		endpage = Math.max(1, pagecount);
		PageFormat pf = printerjob.defaultPage();
		// Paper sizes are in points (1/72 inch). An A4 width of 595 points gives 595 / 72 * 25.4 =
		// 209.9, which rounds to 210 mm.
		paperwidth = Math.round(pf.getPaper().getWidth() / 72 * 25.4);
		paperheight = Math.round(pf.getPaper().getHeight() / 72 * 25.4);
		PrintService current = printerjob.getPrintService();
		// Null flavour and attributes ask for every print service.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for (int i = 0; i < services.length; i++)
			cbprinter.addItem(services[i].getName());
		// With no current service, the first printer added stays selected, as the combo box
		// selects its first item.
		if (current != null)
			cbprinter.setSelectedItem(current.getName());
		initComponents();
	}

	/**
	 * Copies the field values into the editors. It runs once, from the constructor, so
	 * setStartpage or setEndpage called later do not change what the dialog shows.
	 */
	void initComponents() {
		txtwidth.setText(String.valueOf((int) paperwidth));
		txtheight.setText(String.valueOf((int) paperheight));
		txtstart.setText(String.valueOf(startpage));
		txtend.setText(String.valueOf(endpage));
		// The group makes the two copy modes exclusive; rbcopy starts selected, giving mode 0.
		ButtonGroup group = new ButtonGroup();
		group.add(rbcopy);
		group.add(rbcopyrange);

		JPanel pane = new JPanel(new GridLayout(0, 1, 4, 4));
		pane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		pane.add(line(new JLabel("打印机"), cbprinter));
		pane.add(line(new JLabel("纸宽(毫米)"), txtwidth, new JLabel("纸高(毫米)"), txtheight));
		pane.add(line(new JLabel("从第"), txtstart, new JLabel("页到第"), txtend, new JLabel("页")));
		pane.add(line(rbcopy, txtcopies, new JLabel("份")));
		pane.add(line(rbcopyrange, txtcopies1, new JLabel("份到第"), txtcopies2, new JLabel("份")));

		JButton btnok = new JButton("确定");
		btnok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		});
		JButton btncancel = new JButton("取消");
		btncancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = false;
				dispose();
			}
		});
		// Enter triggers OK.
		getRootPane().setDefaultButton(btnok);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pane, BorderLayout.CENTER);
		getContentPane().add(line(btnok, btncancel), BorderLayout.SOUTH);
	}

	private JPanel line(javax.swing.JComponent... comps) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (int i = 0; i < comps.length; i++)
			p.add(comps[i]);
		return p;
	}

	void onOk() {
		try {
			// With no printers listed, the name is "".
			printername = cbprinter.getSelectedItem() == null ? "" : (String) cbprinter.getSelectedItem();
			paperwidth = Double.parseDouble(txtwidth.getText().trim());
			paperheight = Double.parseDouble(txtheight.getText().trim());
			// Only the number format is checked; page and copy values are taken as typed, with no
			// range check.
			startpage = Integer.parseInt(txtstart.getText().trim());
			endpage = Integer.parseInt(txtend.getText().trim());
			copymode = rbcopy.isSelected() ? 0 : 1;
			// All three copy fields are parsed whatever the mode, so a non-number in the unused
			// mode's field also blocks OK.
			copies = Integer.parseInt(txtcopies.getText().trim());
			copies1 = Integer.parseInt(txtcopies1.getText().trim());
			copies2 = Integer.parseInt(txtcopies2.getText().trim());
		} catch (NumberFormatException e) {
			// The dialog stays open with ok false, so the user can correct the entry.
			return;
		}
		ok = true;
		dispose();
	}

	public void pack() {
		super.pack();
		setLocationRelativeTo(null);
	}

	public boolean getOk() {
		return ok;
	}

	public String getPrintername() {
		return printername;
	}

	public double getPaperwidth() {
		return paperwidth;
	}

	public double getPaperheight() {
		return paperheight;
	}

	public int getStartpage() {
		return startpage;
	}

	/**
	 * Sets only the field. After construction, the editors already hold their text, and a
	 * successful OK overwrites this value.
	 */
	public void setStartpage(int startpage) {
		this.startpage = startpage;
	}

	public int getEndpage() {
		return endpage;
	}

	public void setEndpage(int endpage) {
		this.endpage = endpage;
	}

	public int getCopies() {
		return copies;
	}

	public int getCopies1() {
		return copies1;
	}

	public int getCopies2() {
		return copies2;
	}

	public int getCopymode() {
		return copymode;
	}
}
