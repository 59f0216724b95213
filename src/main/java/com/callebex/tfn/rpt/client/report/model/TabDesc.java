/*
 * Describes one report tab: its name, lock and sum flags, a string map, the linked report id, the
 * data-fetch ParamInfo, an approval expression with its message, and tab summary info. Apart from
 * the constructor's map copy and copy, the class only holds values.
 */
package com.callebex.tfn.rpt.client.report.model;

import com.callebex.tfn.rpt.client.report.nreport.comp.param.ParamInfo;
import com.callebex.tfn.rpt.client.report.nreport.comp.tabsum.TabSumInfo;

import java.util.HashMap;
import java.util.Map;

public class TabDesc {
	//标签索引
	int index = -1 ;
	//标签名
	String name = "" ;
	//锁定
	boolean islock = false ;
	//标签是否求和
	boolean issum = false ;

	/**
	 * The constructor copies the given entries into this map, so later changes to the caller's map
	 * do not reach it. setMap, by contrast, stores the caller's map itself.
	 */
	Map<String,String> map = new HashMap<String,String>() ;
	//标签关联的报表名称
	String refReportId = "" ;
	//标签取数信息
	ParamInfo paramInfo = null ;
	//专家办法专家公式
	String approveExpr = "" ;
	//专家办法提示信息
	String approveMsg = "" ;
	//标签汇总
	TabSumInfo tabSumInfo = null ;

	public TabDesc( String name , boolean islock , boolean issum ,Map<String,String> map )
	{
		this.name = name ;
		this.islock = islock ;
		this.issum = issum ;
		this.map.putAll( map ) ;
	}



	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isIslock() {
		return islock;
	}

	public void setIslock(boolean islock) {
		this.islock = islock;
	}

	public boolean isIssum() {
		return issum;
	}

	public void setIssum(boolean issum) {
		this.issum = issum;
	}

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Goes through the constructor, so the copy gets its own map with the same entries. ParamInfo
	 * is copied through its own copy method, while tabSumInfo is shared by reference. index and
	 * refReportId are not carried over, so the copy has -1 and "".
	 */
	public TabDesc copy()
	{
		TabDesc desc = new TabDesc( name , islock , issum , map );
		if( paramInfo!=null )
			desc.paramInfo = paramInfo.copy() ;
		else
			desc.paramInfo = paramInfo ;
		desc.tabSumInfo = tabSumInfo ;
		desc.approveExpr = approveExpr ;
		desc.approveMsg = approveMsg ;
		return desc ;
	}

	public String getRefReportId() {
		return refReportId;
	}

	public void setRefReportId(String refReportId) {
		this.refReportId = refReportId;
	}

	public ParamInfo getParamInfo()
	{
		return paramInfo ;
	}

	public void setParamInfo( ParamInfo paramInf ) {
		this.paramInfo = paramInf;
	}

	public TabSumInfo getTabSumInfo() {
		return tabSumInfo;
	}

	public void setTabSumInfo(TabSumInfo tabSumInfo) {
		this.tabSumInfo = tabSumInfo;
	}

	public String getApproveExpr() {
		return approveExpr;
	}

	public void setApproveExpr(String approveExpr) {
		this.approveExpr = approveExpr;
	}

	public String getApproveMsg() {
		return approveMsg;
	}

	public void setApproveMsg(String approveMsg) {
		this.approveMsg = approveMsg;
	}
}
