package com.callebex.tfn.gl.client.report.editor;

/**
 * 报表模板文件(*.rpt)的选择过滤器，与新报表设计器的相同。
 */
public class RptFileFilter extends com.callebex.tfn.rpt.client.report.editor.RptFileFilter {
}
