package com.callebex.tfn.rpt.client.report.nreport.event;

/**
 * 抽象事件
 *
 */
public interface ReportEvent {

}
