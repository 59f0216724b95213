/*
 * Single shared broadcaster: listeners register on it, and publish calls each one in turn, in
 * registration order, on the caller's thread.
 */
package com.callebex.tfn.rpt.client.report.nreport.event;

import java.util.Vector;

public class EventManager {
	private static final EventManager manager = new EventManager();
	private Vector<EventListener> listeners = new Vector<EventListener>();

	public static EventManager getInstance() {
		return manager;
	}

	public void publish(ReportEvent reportEvent) {
		for (EventListener eventListener : listeners) {
			eventListener.onEvent(reportEvent);
		}
	}

	/**
	 * There is no duplicate check, so a listener added twice receives each event twice. Only reset
	 * removes listeners.
	 */
	public void addEventLisener(EventListener eventListener) {
		this.listeners.add(eventListener);
	}

	public void reset() {
		this.listeners.clear();
	}

}
