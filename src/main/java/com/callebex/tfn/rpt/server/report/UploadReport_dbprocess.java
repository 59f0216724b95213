/*
 * Receives a report file in chunks and stores it as report/<accountsetid>/<name>.rpt under the
 * classes directory. Each request carries its parameters in a ParamCommand at index 1 and the
 * chunk bytes in a BinfileCommand at index 2. Chunks are written in arrival order: a startpos of
 * zero starts the file anew, and any other value appends. When the request marks the upload
 * finished, the t_report row is updated if a reportid was given, or inserted if not, inside a
 * CallbackIF run by the inherited exec.
 */
package com.callebex.tfn.rpt.server.report;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;

import org.apache.log4j.Category;

public class UploadReport_dbprocess extends RequestProcessorAdapter{

	Category logger=Category.getInstance(UploadReport_dbprocess.class);
	String COMMAND="npclient:上传报表";
	
	@Override
	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		
		// Any other command returns -1 and is left to other processors.
		if(!req.getCommand().equals(COMMAND)) return -1;
		ParamCommand cmd1=(ParamCommand)req.commandAt(1);
		
		String reportid=cmd1.getValue("reportid");
		final String reportname=cmd1.getValue("reportname");
		String planfilename=reportname;
		String accountsetid=cmd1.getValue("accountsetid");
		// "cash" and "cash.rpt" both map to cash.rpt in the account set's folder.
		if(!planfilename.endsWith(".rpt"))			
			planfilename=planfilename+".rpt";
		File classdir=CurrentappHelper.getClassesdir();
		File targetfile=new File(classdir,"report/"+accountsetid+"/"+planfilename);
		// Rejects names whose canonical path leaves the report directory, such as one containing
		// "../"; the error goes in the response and the method still returns 0.
		if(!isUnder(new File(classdir,"report"),targetfile)){
			resp.addCommand(new StringCommand("-ERROR:invalid report name"));
			return 0;
		}
		
		targetfile.getParentFile().mkdirs();
		
		int datalen=0;
		try{
			datalen=Integer.parseInt(cmd1.getValue("length"));
		}catch(Exception ee){
		}
		
		// startpos is only tested against zero and is never used as a file offset, so chunks must
		// arrive in order; a missing or unparsable value counts as 0 and restarts the file.
		int startpos=0;
		try{
			startpos=Integer.parseInt(cmd1.getValue("startpos"));
		}catch(Exception ee){
			logger.error("error",ee);
		}
		
		// Only the exact string "true" triggers the database step; any other value writes the
		// chunk and answers "+OK".
		boolean finished=cmd1.getValue("finished").equals("true");
		BinfileCommand datacmd=(BinfileCommand)req.commandAt(2);
		byte[] bindata=datacmd.getBindata();
	
		FileOutputStream fout=null;
		try{

			// A first chunk truncates any older file with the same name, and every later chunk is
			// appended to its end.
			if(startpos==0)
				fout=new FileOutputStream(targetfile,false);
			else
				fout=new FileOutputStream(targetfile,true);
			fout.write(bindata);
		}catch(Exception e){
			logger.error("error",e);
			resp.addCommand(new StringCommand("-ERROR:"+e.getMessage()));
			return 0;
		}finally{
			if(fout!=null)
				try {
					fout.close();
				} catch (IOException e) {}
		}
			logger.info("finished="+finished);
			if(finished){
		//	finish update database
				try {
					// A non-empty reportid updates that row's name and user fields; the account
					// set is not part of the where clause.
					if(reportid!=null && reportid.length()>0){
					final SqlUpdate update = new SqlUpdate();
					update.table("t_report");
					update.columnvalue("REPORTNAME",reportname,1);
					update.columnvalue("USERID",userinfo.getOperatorid(),0);
					update.columnvalue("USERNAME",userinfo.getOperatorname(),1);
					update.columnvalue("MODIFYDATE","",4);
					update.where("REPORT_ID",reportid);
					this.exec(new CallbackIF() {
						
						public void exec(Connection con) throws Exception {
							execUpdate(con, update);
							con.commit();

						}
					}, resp);
					}else{
						// A new row gets the current user's account set, with showinlist "1" and
						// dr "0", so the listing query in Report_dbprocess, which filters on dr
						// "0", returns it.
						final SqlInsert insert=new SqlInsert();
					insert.table("t_report");
					insert.columnvalue("REPORT_ID","T_REPORT_seq",3);
					insert.columnvalue("reportname",reportname,1);
					insert.columnvalue("accountsetid",userinfo.getAccountsetid(),0);
					insert.columnvalue("userid",userinfo.getOperatorid(),0);
					insert.columnvalue("username",userinfo.getOperatorname(),1);
					insert.columnvalue("CREATEDATE","",4);
					insert.columnvalue("MODIFYDATE","",4);
					insert.columnvalue("SHOWINLIST","1",0);
					insert.columnvalue("dr","0",0);
					this.exec(new CallbackIF() {
						
						public void exec(Connection con) throws Exception {
							SqlapiFactory.getDefault().execInsert(con,insert);
							con.commit();

						}
					}, resp);
				
			
				}
					logger.info("install report  ok");
				}catch (Exception e1) {
				logger.error("ERROR",e1);
				resp.addCommand(new StringCommand("-ERROR:"+e1.getMessage()));
				return 0;
				}
		}
		logger.info("return ok");
		// "+OK" is also sent for chunks that are not the last one, once their bytes are written.
		resp.addCommand(new StringCommand("+OK"));
		return 0;
	}

	/**
	 * Same check as in Report_dbprocess: the canonical path must start with the base's canonical
	 * path plus a separator, so the base directory itself and siblings sharing its prefix are
	 * rejected.
	 */
	private static boolean isUnder(File base, File file) throws IOException {
		String basepath=base.getCanonicalPath()+File.separator;
		return file.getCanonicalPath().startsWith(basepath);
	}

}
