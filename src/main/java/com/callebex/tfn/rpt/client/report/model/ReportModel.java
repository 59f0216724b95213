/*
 * Holds one report being edited: its Report object, the tab list, the keyword list and a value map
 * for each tab. The constructor picks the tabs from the report type and gives each tab name an
 * empty value map. currentIndex selects the tab that getCurrentTab and getShowValue read. update
 * takes over another model's report, id, name, keywords and tabs, clears all values and returns to
 * the first tab.
 */
package com.callebex.tfn.rpt.client.report.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportModel {
	String reportId = "";
	private String name = "" ;
	private int currentIndex = 0 ;
	Report report = null ;
	List<KeyWord> keywords = new ArrayList<KeyWord>() ;
	List<TabDesc> tabs = new  ArrayList<TabDesc>() ;
	boolean autoCalc = false ;
	/**
	 * The outer key is a tab name and the inner map holds that tab's key-to-display-string values,
	 * so tabs with the same name share one map.
	 */
	Map<String,Map<String,String>> values = new HashMap<String,Map<String,String>>() ;

	public ReportModel()
	{
		// Delegates with the default type, which yields twelve tabs.
		this("月报") ;
	}

	public ReportModel(String type)
	{
		report  = new Report();
		report.setReportType( type ) ;
		report.setReportName( "new report" ) ;
		report.setDesign() ;
		// The default type builds twelve tabs numbered 1 to 12 with a suffix. The second type
		// builds a single tab, and any other type builds four numbered tabs.
		if( type.equals( "月报" ) )
		{
			for( int i=1 ;i<13; i++ )
			{
				TabDesc tabDesc = new TabDesc( i+"月" , false , false , new HashMap<String,String>() ) ;
				tabs.add( tabDesc ) ;
				values.put( tabDesc.name , new HashMap<String,String>() ) ;
			}
		}
		else if( type.equals( "年报" ) )
		{
			TabDesc tabDesc = new TabDesc( "年报" , false , false , new HashMap<String,String>() ) ;
			tabs.add( tabDesc ) ;
			values.put( tabDesc.name , new HashMap<String,String>() ) ;
		}
		else
		{
			for( int i=1 ;i<5; i++ )
			{
				TabDesc tabDesc = new TabDesc( "第"+i+"季" , false , false , new HashMap<String,String>() ) ;
				tabs.add( tabDesc ) ;
				values.put( tabDesc.name , new HashMap<String,String>() ) ;
			}
		}
	}

	public Report getCurrentReport()
	{
		return report ;
	}

	public void free()
	{

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex ;
		// The index must lie in 0..tabs.size()-1. Otherwise tabs.get throws after currentIndex has
		// already been changed.
		if( !values.containsKey( tabs.get( currentIndex ).name ) )
			values.put( tabs.get( currentIndex ).name , new HashMap<String,String>() ) ;
	}

	public void setmodify( boolean b)
	{
		report.setModify(b) ;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public void update( ReportModel rm ) {
		// Values are cleared, not copied. Keywords and tabs are copied into this model's existing
		// lists, but the Report object is shared with rm, so marking it unmodified also affects
		// rm.
		values.clear();
		report = rm.report ;
		this.currentIndex = 0 ;
		reportId = rm.reportId ;
		this.name = rm.getName();
		report.setModify( false ) ;
		keywords.clear() ;
		keywords.addAll( rm.getKeywords() ) ;
		tabs.clear() ;
		tabs.addAll( rm.getTabs() ) ;
	}

	public List<KeyWord> getKeywords()
	{
		// On first read, an empty list is filled from KeyWord.syskeywords. The size is checked
		// again under the list's lock so that two threads cannot both add the system keywords.
		if( keywords.size()==0 )
		{
			synchronized ( keywords )
			{
				if( keywords.size()==0 )
				{
					keywords.addAll(KeyWord.syskeywords);
				}
			}
		}
		return keywords ;
	}

	public void setKeywords( List<KeyWord> keywords )
	{
		this.keywords = keywords ;
	}

	public String getShowValue( String key )
	{
		// Returns "" when the current tab has no map or the key has no value.
		if( values.get( tabs.get( currentIndex ).name )==null )
		{
			return "" ;
		}
		String ret = values.get( tabs.get( currentIndex ).name ).get(key);
		if( ret==null )
			return "" ;
		else
			return ret ;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public List<TabDesc> getTabs()
	{
		return tabs ;
	}

	public void setTabs( List<TabDesc> tabs )
	{
		this.tabs = tabs ;
	}

	public TabDesc getCurrentTab()
	{
		return tabs.get( currentIndex ) ;
	}

	public Map<String,Map<String,String>> getValues()
	{
		return values ;
	}

	public void setValues( Map<String,Map<String,String>> values)
	{
		this.values = values ;
	}

	public boolean isAutoCalc() {
		return autoCalc;
	}

	public void setAutoCalc(boolean autoCalc) {
		this.autoCalc = autoCalc;
	}

	public Map<String,String> getValueMap(String key)
	{
		// Creates and stores a missing map, so writes into the returned map persist in values.
		Map<String,String> map = values.get(key);
		if( map==null )
		{
			map = new HashMap<String,String>() ;
			values.put( key , map ) ;
		}
		return map ;
	}

	public String getTabName( int index )
	{
		// An index out of range returns "", for example 12 or -1 when there are twelve tabs.
		if( tabs.size()> index )
		{
			if( index>-1 )
				return tabs.get( index ).name ;
			else
				return "" ;
		}
		else
		{
			return "" ;
		}
	}
	//获得标签索引，没有返回-1
	public int getTabIndex( String name )
	{
		for( int i=0; i<tabs.size(); i++ )
		{
			if( tabs.get(i).getName().equals(name) )
				return i ;
		}
		return -1 ;
	}

	public void beforesave()
	{
	}
}
