/*
 * Runs at JVM shutdown: first the deferred file copies, then each registered exit process in
 * registration order, each failure logged without stopping the others.
 */
package com.callebex.npclient.system;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 登记为 JVM 的关闭钩子。退出时先把登记的延迟拷贝文件拷贝到位(如下载到缓存的模块 jar)，
 * 再依次执行 addExitproc 登记的处理(如重新启动程序)。
 */
public class SystemexitThread extends Thread {
	static Category logger = Category.getInstance(SystemexitThread.class);
	static Vector<SystemexitProcessIF> exitprocs = new Vector<SystemexitProcessIF>();

	public static void addExitproc(SystemexitProcessIF proc) {
		exitprocs.add(proc);
	}

	public void run() {
		// Copies come first so the later processes find the files in place.
		new ExitcopyfileProc().process();
		for (SystemexitProcessIF proc : exitprocs) {
			try {
				proc.process();
			} catch (Exception e) {
				logger.error("error", e);
			}
		}
		exitprocs.clear();
	}
}
