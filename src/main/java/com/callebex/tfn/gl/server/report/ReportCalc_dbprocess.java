/*
 * Handles a report calculation request: the client sends parameters and the serialized report
 * design, and gets back the stored result rows. Inside a database callback the design bytes are
 * spooled to a temporary file and parsed by ReportStore.read. The parsed report is set to the
 * requested tab index and incunrec flag, then calculated while a per-thread CalcContext holds the
 * connection and user. ReportStore_dbprocess.save then replaces earlier results with the same key,
 * and the saved detail rows are read back and returned after "+OK" before the transaction is
 * committed.
 */
package com.callebex.tfn.gl.server.report;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.tfn.gl.client.report.CalcContext;
import com.callebex.tfn.gl.client.report.ContextBean;
import com.callebex.tfn.gl.client.report.model.Report;
import com.callebex.tfn.gl.client.report.model.ReportDBStore;
import com.callebex.tfn.gl.client.report.model.ReportStore;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;

import org.apache.log4j.Category;

public class ReportCalc_dbprocess extends RequestProcessorAdapter 
{
    Category logger = Category.getInstance(ReportCalc_dbprocess.class);
    String COMMAND = "计算报表数据";

    public ReportCalc_dbprocess()
    {
    }
    
    public int process(final TUserinfo userinfo,ClientRequest req, ServerResponse resp)
	throws Exception 
    {
        // Commands are read by position: index 1 carries the idx and incunrec parameters and index
        // 2 the design bytes, so other command types at those positions fail on the cast.
        final ParamCommand pc = (ParamCommand)req.commandAt(1);
        final BinfileCommand bincmd = (BinfileCommand)req.commandAt(2);
        exec(new CallbackIF(){
            public void exec(Connection con)throws Exception 
            {
                // Write the uploaded report design to a temp file so it can be read back
                File f=File.createTempFile("reporttemp","rpttmp");
                FileOutputStream fout=null;
                Report report;
                try {
                    fout=new FileOutputStream(f);
                    fout.write(bincmd.getBindata());
                    fout.close();
                    // Nulling fout after the explicit close keeps the finally block from closing
                    // it a second time, and the nested finally deletes the temp file whether the
                    // write, close or parse fails.
                    fout=null;
                    report=ReportStore.read(f);
                }
                finally {
                    try {
                        if (fout!=null) {
                            fout.close();
                            fout=null;
                        }
                    }
                    finally {
                        f.delete();
                    }
                }
                
                String idx=pc.getValue("idx");
                String incunrec=pc.getValue("incunrec");
                
                // A non-numeric idx throws NumberFormatException and ends the callback before
                // anything is saved; only the exact string "1" turns incunrec on.
                report.setCurrentTabIndex(Integer.valueOf(idx));
                report.setIncunrec(incunrec.equals("1"));
                
                ContextBean bean=new ContextBean(con,userinfo);
                // The context must be set before calcdesign so calculation code can reach the
                // connection and user. It is removed in the finally block so a pooled thread
                // carries no stale context, even when calculation or save throws.
                CalcContext.set(bean);
                String seqid;
                try {
                    report.calcdesign();
                    // save stamps and inserts the master and detail rows, returns their new seqid
                    // and leaves committing to this callback.
                    ReportStore_dbprocess process=new ReportStore_dbprocess();
                    seqid=process.save(ReportDBStore.getMasterDBModelServer(report,userinfo), 
                        ReportDBStore.getDtlDBModel(report)
                        ,con);
                }
                finally {
                    CalcContext.remove();
                }
                // The detail rows are re-read by seqid, so the client receives what was stored
                // rather than the in-memory model.
                SqlSelect select=new SqlSelect("nfn_report_dtl");
                select.column("*");
                select.where("seqid",seqid);
                DBTableModel dtl=execSelect(con,select);
                
                resp.addCommand(new StringCommand("+OK"));
                DataCommand cmd=new DataCommand();
                cmd.setDbmodel(dtl);
                resp.addCommand(cmd);
                // Commit runs only after both response commands are added, so an exception in any
                // earlier step skips it.
                con.commit();
            }
            
        },resp);
        
	    return super.process(userinfo,req,resp);
    }

}
