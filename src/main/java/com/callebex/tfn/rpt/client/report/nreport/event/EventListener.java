/*
 * Callback that EventManager.publish invokes, passing the same event object to every registered
 * listener.
 */
package com.callebex.tfn.rpt.client.report.nreport.event;

public interface EventListener {
	void onEvent(ReportEvent event);
}
