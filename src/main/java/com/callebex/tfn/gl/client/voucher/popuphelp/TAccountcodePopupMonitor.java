/*
 * Counts live TAccountSearchPopup instances through a lazily created shared instance. Popups call
 * onCreate when built and onFree when freed. Monitorthread logs the count every five seconds once
 * startthread runs.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

import java.util.HashMap;

import org.apache.log4j.Category;

public class TAccountcodePopupMonitor {
	Category logger = Category.getInstance(TAccountcodePopupMonitor.class);
	static TAccountcodePopupMonitor instance;

	public static TAccountcodePopupMonitor getInstance() {
		if (instance == null) {
			instance = new TAccountcodePopupMonitor();
		}
		return instance;
	}

	int count = 0;
	HashMap<TAccountSearchPopup, TAccountSearchPopup> map = new HashMap<TAccountSearchPopup, TAccountSearchPopup>();

	void startthread() {
		Monitorthread t = new Monitorthread();
		t.start();
	}

	/**
	 * A duplicate registration logs an error but still increments count.
	 */
	public synchronized void onCreate(TAccountSearchPopup obj) {
		count++;
		logger.debug("create popup,count=" + count);
		if (map.get(obj) != null) {
			logger.error(obj + "已创建");
		}
		map.put(obj, obj);
	}

	/**
	 * Decrements only for a registered popup, so a repeated free leaves count unchanged.
	 */
	public synchronized void onFree(TAccountSearchPopup obj) {
		if (map.get(obj) != null) {
			count--;
			logger.debug("free popup,count=" + count);
			map.remove(obj);
		} else {
			logger.debug("already free");
		}
	}

	/**
	 * Loops forever and ignores interrupts, logging the count after each sleep.
	 */
	class Monitorthread extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
				}
				logger.debug("current AccountSearchPopup=" + count);
			}
		}
	}
}
