package com.callebex.np.gui.ste;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.fileserver.FileServer;

/**
 * Attachments of a record (row 0 of a master model, its filegroupid column): lists the kept files
 * of a group and keeps the files chosen for upload (the record's wantuploadfiles). In the
 * single-user program the client and the file server share one process.
 */
public class RecordfileUploader {
	int uploadfilecount = 0;

	/** The files of the group: name, size in bytes, time. */
	public DBTableModel browserFilegroup(String filegroupid) throws Exception {
		DBTableModel dm = createFiledbmodel();
		File[] files = FileServer.getInstance().list(filegroupid);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < files.length; i++) {
			int r = dm.getRowCount();
			dm.appendRow();
			dm.setItemValue(r, "filename", files[i].getName());
			dm.setItemValue(r, "filesize", String.valueOf(files[i].length()));
			dm.setItemValue(r, "filedate", fmt.format(new Date(files[i].lastModified())));
		}
		return dm;
	}

	/**
	 * Keeps the files waiting in row 0 in its group (a new group when it has none, written into
	 * filegroupid); true when files were kept, getUploadfilecount() telling how many.
	 */
	public boolean uploadFile(DBTableModel master) throws Exception {
		uploadfilecount = 0;
		RecordTrunk rec = master.getRecordThunk(0);
		Vector<Object> files = rec.getWantuploadfiles();
		if (files.size() == 0)
			return false;
		String filegroupid = master.getItemValue(0, "filegroupid");
		if (filegroupid == null || filegroupid.length() == 0) {
			filegroupid = FileServer.getInstance().newFilegroupid();
			master.setItemValue(0, "filegroupid", filegroupid);
		}
		for (Object f : files) {
			FileServer.getInstance().save(filegroupid, (File) f);
			uploadfilecount++;
		}
		files.clear();
		master.setFiledbmodel(0, browserFilegroup(filegroupid));
		return true;
	}

	public int getUploadfilecount() {
		return uploadfilecount;
	}

	static DBTableModel createFiledbmodel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("filename", "varchar", "文件名"));
		cols.add(new DBColumnDisplayInfo("filesize", "number", "大小"));
		cols.add(new DBColumnDisplayInfo("filedate", "varchar", "时间"));
		return new DBTableModel(cols);
	}
}
