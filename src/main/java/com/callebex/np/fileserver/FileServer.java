package com.callebex.np.fileserver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The server's store of attached files: a group of files (a voucher's attachments) is the folder
 * data/fileserver/<filegroupid> in the program's home.
 */
public class FileServer {
	private static FileServer instance = new FileServer();
	File rootdir = new File("data", "fileserver");

	public static FileServer getInstance() {
		return instance;
	}

	public File getGroupdir(String filegroupid) {
		return new File(rootdir, filegroupid);
	}

	/** A new, empty group: the next number after the largest group kept. */
	public synchronized String newFilegroupid() {
		rootdir.mkdirs();
		long max = 0;
		String[] names = rootdir.list();
		for (int i = 0; names != null && i < names.length; i++) {
			try {
				max = Math.max(max, Long.parseLong(names[i]));
			} catch (NumberFormatException e) {
			}
		}
		String id = String.valueOf(max + 1);
		getGroupdir(id).mkdirs();
		return id;
	}

	/** The group's files, none when the group is not kept. */
	public File[] list(String filegroupid) {
		File[] files = getGroupdir(filegroupid).listFiles();
		return files == null ? new File[0] : files;
	}

	/** Keeps a copy of the file in the group, under its name. */
	public void save(String filegroupid, File file) throws Exception {
		File dir = getGroupdir(filegroupid);
		dir.mkdirs();
		Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Deletes the group and its files. */
	public void delete(String filegroupid) {
		File[] files = list(filegroupid);
		for (int i = 0; i < files.length; i++)
			files[i].delete();
		getGroupdir(filegroupid).delete();
	}
}
