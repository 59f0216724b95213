package com.callebex.tfn.mainframe.mainpath;

/**
 * json的路径接口
 */
public interface JsonPathInterface {
	/**
	 * 获取总路径
	 * @return
	 */
	public String getTPBasePath();
	
	/**
	 * 获取中央数据区域路径
	 * @return
	 */
	public String getCenterJsonPath();
	
	
	/**
	 * 获取右侧数据区域路径
	 * @return
	 */
	public String getRightdataJsonPath();
	
	/**
	 * 获取右侧报表区域路径
	 * @return
	 */
	public String getRightrptJsonPath();
	
	
	/***
	 * 获取顶栏按钮json文件
	 */
	public String getTitlebtnJson();
	
	/**
	 * 获取图片json文件路径
	 * @return
	 */
	public String getImageJson();
	/**
	 * 获取主控台路径
	 * @return
	 */
	public String getZKTJsonPath();
	/**
	 * 重大消息
	 * @return
	 */
	public String getZXJsonPath();
	
	
}
