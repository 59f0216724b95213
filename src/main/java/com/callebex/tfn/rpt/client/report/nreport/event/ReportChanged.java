package com.callebex.tfn.rpt.client.report.nreport.event;

/**
 * 报表数据变化
 * 
 */
public class ReportChanged implements ReportEvent {

}
