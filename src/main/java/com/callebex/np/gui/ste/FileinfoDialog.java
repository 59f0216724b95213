/*
 * Shows a record's attachments in one table: first the kept files of its group, then the files
 * waiting for upload. The user can add a waiting file or open any listed file. Each row of
 * listmodel is paired with the File at the same index in listfiles, and onOpen relies on that
 * pairing. Adding a file puts it into the master row's wantuploadfiles and turns a saved row into
 * a modified one.
 */
package com.callebex.np.gui.ste;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.callebex.np.fileserver.FileServer;
import com.callebex.np.gui.control.DBTableModel;

/**
 * The attachments of a record: its kept files and the files waiting to be kept when the record
 * is saved. When editable, files are added to the waiting ones (the record then counts as
 * changed); a file is opened with the desktop's program.
 */
public class FileinfoDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	DBTableModel master;
	int row;
	String filegroupid;
	/**
	 * Cells are read-only. The third column holds one status text for kept files and another for
	 * waiting ones.
	 */
	DefaultTableModel listmodel = new DefaultTableModel(new Object[] { "文件名", "大小", "状态" }, 0) {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int r, int c) {
			return false;
		}
	};
	/**
	 * Runs parallel to the table's rows, index for index; addPending and the constructor's loop
	 * always add to both.
	 */
	Vector<File> listfiles = new Vector<File>();
	JTable table = new JTable(listmodel);

	public FileinfoDialog(Frame owner, DBTableModel master, int row, String filegroupid, DBTableModel files,
			boolean editable) {
		super(owner, "附件", true);
		this.master = master;
		this.row = row;
		// A null group id becomes "", so getGroupdir never receives null.
		this.filegroupid = filegroupid == null ? "" : filegroupid;
		// A null files model gives no kept rows.
		for (int r = 0; files != null && r < files.getRowCount(); r++) {
			String name = files.getItemValue(r, "filename");
			listmodel.addRow(new Object[] { name, files.getItemValue(r, "filesize"), "已上传" });
			// A kept file is reached by its name inside the group's folder.
			listfiles.add(new File(FileServer.getInstance().getGroupdir(this.filegroupid), name));
		}
		// Waiting files already on the record are listed after the kept ones, keeping the indices
		// of both lists in step.
		for (Object f : master.getRecordThunk(row).getWantuploadfiles())
			addPending((File) f);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton btnadd = new JButton("添加");
		// Only adding is disabled when not editable; opening and closing stay available.
		btnadd.setEnabled(editable);
		btnadd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onAdd();
			}
		});
		JButton btnopen = new JButton("打开");
		btnopen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOpen();
			}
		});
		JButton btnclose = new JButton("关闭");
		btnclose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(btnadd);
		buttons.add(btnopen);
		buttons.add(btnclose);
		JScrollPane sp = new JScrollPane(table);
		sp.setPreferredSize(new Dimension(420, 200));
		getContentPane().add(sp, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	void addPending(File f) {
		// The size comes from File.length(), which is 0 for a file that no longer exists.
		listmodel.addRow(new Object[] { f.getName(), String.valueOf(f.length()), "待上传" });
		listfiles.add(f);
	}

	void onAdd() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File f = chooser.getSelectedFile();
		master.getRecordThunk(row).getWantuploadfiles().add(f);
		// Only a saved row becomes modified; any other status is left as it is.
		if (master.getdbStatus(row) == DBTableModel.STATUS_SAVED)
			master.setdbStatus(row, DBTableModel.STATUS_MODIFIED);
		addPending(f);
	}

	void onOpen() {
		// The table has no row sorter, so the selected view row is also the index into listfiles.
		int r = table.getSelectedRow();
		if (r < 0)
			return;
		try {
			// Failures such as a missing file or no associated program are shown in a message
			// instead of being thrown.
			Desktop.getDesktop().open(listfiles.get(r));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, "不能打开文件:" + e.getMessage());
		}
	}

	/**
	 * Centres the dialog on screen each time it is sized.
	 */
	public void pack() {
		super.pack();
		setLocationRelativeTo(null);
	}
}
