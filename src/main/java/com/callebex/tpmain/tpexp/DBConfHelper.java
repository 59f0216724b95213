/*
 * Loads debug database settings from the main DBCP properties file under WEB-INF, a path resolved
 * against the working directory. loadconfig treats the database as Oracle when driverClassName
 * contains "oracle." and as SQL Server otherwise. It parses host and SID or database name out of
 * the JDBC url, copies them with username and password into DefaultNPParam, and sets
 * SqlapiFactory's default database to match.
 */
package com.callebex.tpmain.tpexp;

import com.callebex.np.utils.DefaultNPParam;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class DBConfHelper {

	/**
	 * ip sid usrname passwd
	 * 
	 */
	public static void loadconfig() throws Exception{
		//首先取到配置文件
		File configfile=new File("WEB-INF/dbcp/dbcp_主连接.properties");
		if(!configfile.exists())
			throw new Exception("配置文件不存在!");
		
		InputStream in=null;
		in = new FileInputStream(configfile);
		Properties props=new Properties(); 
		try{
			props.load(in);
		}finally{
			in.close();
		}
		//适应 oracle和sqlserver
		String dbtype="";
		String driverClassName=props.getProperty("driverClassName");
		if(driverClassName.indexOf("oracle.")>=0){//oracle
			dbtype="oracle";
		}else{//sqlserver
			dbtype="sqlserver";
		}
		String url=  props.getProperty("url");
		String ip=getIp(url,dbtype);
		String sid=getSid(url,dbtype);
		DefaultNPParam.debugdbip=ip;
		DefaultNPParam.debugdbsid=sid;
		DefaultNPParam.debugdbusrname=props.getProperty("username");
		DefaultNPParam.debugdbpasswd=props.getProperty("password");
		
		if(dbtype.equals("oracle")){
			SqlapiFactory.defaultdb="oracle";
		}else{
			SqlapiFactory.defaultdb="sqlserver";
		}
	}
	
	//"jdbc:sqlserver://203.0.113.37:1433;DatabaseName=exampledb";
	//"jdbc:oracle:thin:@203.0.113.37:1521:orcl";
	private static String getIp(String url,String dbtype){
		if(dbtype.equals("oracle")){//oracle
			// For an Oracle thin url, cutting at the last two colons drops the SID and port,
			// leaving "jdbc:oracle:thin:@host", and the text after '@' is the host.
			int p=url.lastIndexOf(':');
			url=url.substring(0,p);
			p=url.lastIndexOf(':');
			url=url.substring(0,p);
			
			p=url.lastIndexOf('@');
			return  url.substring(p+1,url.length());
			
		}else{//sqlserver
			// For SQL Server, once the scheme prefix is stripped, the host ends at the first colon
			// before the port.
			url=url.substring("jdbc:sqlserver://".length());
			int p=url.indexOf(":");
			return url.substring(0,p);
		}
	}
	
	
	private static String getSid(String url,String dbtype){
		if(dbtype.equals("oracle")){//oracle
			int p=url.lastIndexOf(':');
			return url.substring(p+1,url.length());
		}else{//sqlserver
			return getString(url,"DatabaseName=",';');
		}
	}
	
	/**
	 * Returns the text after the first occurrence of after, up to but not including end or the
	 * string's end, and "" if after is absent; ";DatabaseName=db;x" gives "db".
	 */
	private static String getString(String str,String after,char end){
		int p=str.indexOf(after);
		if(p<0)return "";
		int start=p+after.length();
		StringBuffer sb=new StringBuffer();
		char cs[]=str.toCharArray();
		for(;start<cs.length;start++){
			if(end==cs[start])
				break;
			sb.append(cs[start]);
		}
		return sb.toString();
	}
}
