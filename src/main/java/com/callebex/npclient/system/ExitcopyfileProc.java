/*
 * Registers file copies deferred until exit in two vectors kept at the same index: copyfiles holds
 * from/to pairs and deletesources the matching delete flag. addCopyfile and process lock the same
 * class monitor, so a registration cannot interleave with a copy run.
 */
package com.callebex.npclient.system;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 退出时才拷贝的文件(运行中正被使用的文件，如模块 jar)。process 拷贝全部登记的文件后清空登记。
 */
public class ExitcopyfileProc implements SystemexitProcessIF {
	static Category logger = Category.getInstance(ExitcopyfileProc.class);
	static Vector<File[]> copyfiles = new Vector<File[]>();
	static Vector<Boolean> deletesources = new Vector<Boolean>();

	/**
	 * @param deletesource 拷贝成功后删除源文件
	 */
	public static synchronized void addCopyfile(File from, File to, boolean deletesource) {
		copyfiles.add(new File[] { from, to });
		deletesources.add(deletesource);
	}

	public void process() {
		synchronized (ExitcopyfileProc.class) {
			for (int i = 0; i < copyfiles.size(); i++) {
				File from = copyfiles.get(i)[0];
				File to = copyfiles.get(i)[1];
				try {
					if (to.getParentFile() != null) {
						to.getParentFile().mkdirs();
					}
					// A failure of one pair is logged and the loop goes on, so one bad file does
					// not stop the rest.
					Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
					if (deletesources.get(i)) {
						from.delete();
					}
				} catch (Exception e) {
					logger.error("copy " + from + " to " + to + " failed", e);
				}
			}
			// Cleared even after failed pairs, so a second call copies nothing again.
			copyfiles.clear();
			deletesources.clear();
		}
	}
}
