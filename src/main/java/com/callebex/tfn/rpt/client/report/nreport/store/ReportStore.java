package com.callebex.tfn.rpt.client.report.nreport.store;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.rpt.client.report.model.ReportModel;

import java.io.File;

/***
 * 报表存储接口 不同的报表应用需要实现不同的存取方式。 定制： 新建类实现ReportStore即可
 *
 * **/
public interface ReportStore {
	/***
	 * 保存报表。
	 *
	 * @param model
	 * @throws
	 *             Exception
	 ***/
	public abstract void save(ReportModel model) throws Exception;

	/***
	 * 保存报表,包含单元格的数值。
	 *
	 * @param model
	 * @throws
	 *             Exception
	 ***/
	public abstract void saveContainsValues(ReportModel model) throws Exception;

	/***
	 * 读取报表
	 *
	 * @param file
	 * @return ***/
	public abstract ReportModel open(File file);

	/***
	 * 从报表源下载报表
	 *
	 * @param name
	 * @return ***/
	 public abstract ReportModel download(String name) throws Exception;


	/*****
	 * 使用当前用户列出有权限查看的报表
	 *
	 * @return *****/
	public abstract DBTableModel listReport(boolean isAuth);

	/*****
	 * 获得服务器上报表的ID
	 * **/
	public abstract String getReportId(String name) throws Exception;

	/*****
	 * 获得服务器上报表的名称
	 * **/
	public abstract String getReportName(String reportid) throws Exception;

	/****
	 * 从当前服务器上下载报表
	 *
	 * @param reportId
	 * @return
	 * @throws Exception ****/
	public ReportModel downloadById(String reportId) throws Exception;

	/***
	 * 导出当前报表到文件。
	 *
	 * @param file
	 * @throws Exception ***/
	public abstract void export(File file, ReportModel model) throws Exception;

	/***
	 * 删除报表
	 *
	 * @param reportId
	 * @param reportName
	 * @return
	 ***/
	public abstract boolean delReport(String reportId, String reportName);

	/***
	 * 把报表Model保存到本地文件中
	 *
	 * @param model
	 * @param outFile
	 */
	public void save(ReportModel model, File outFile) throws Exception;

}
