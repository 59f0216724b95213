/*
 * Stores and retrieves calculated report results in master table nfn_report and detail table
 * nfn_report_dtl, which are linked by seqid. process dispatches on the request command name: the
 * save command runs dosave, the download command runs dodownload, and any other name returns -1.
 * Saving stamps the master with a creation time, removes every earlier master and detail matching
 * the same report key, inserts the new master and tags each detail row with its seqid. Downloading
 * selects matching masters, takes the newest by createtime and returns its detail rows. save is
 * public, is also called by ReportCalc_dbprocess, and never commits.
 */
package com.callebex.tfn.gl.server.report;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;

public class ReportStore_dbprocess extends RequestProcessorAdapter 
{
    Category logger = Category.getInstance(ReportStore_dbprocess.class);
    String COMMAND = "npclient:保存报表数据";
    String COMMAND1 = "npclient:下载报表数据";
    
    public ReportStore_dbprocess()
    {
    }
    
    public int process(final TUserinfo userinfo,ClientRequest req, final ServerResponse resp)
	throws Exception 
    {
        // Returning -1 tells the caller the request is not for this processor; 0 is returned after
        // either branch.
        if (!req.getCommand().equals(COMMAND) && !req.getCommand().equals(COMMAND1)) {
            return -1;
        }
        if (req.getCommand().equals(COMMAND)) {
            dosave(userinfo,req,resp);
        }
        else {
            dodownload(userinfo,req,resp);
        }
        return 0;
    }

    private void dosave(final TUserinfo userinfo,ClientRequest req, final ServerResponse resp)
    {
        // The master model arrives in command 1 and the detail model in command 2; only row 0 of
        // the master is used.
        DataCommand dc = (DataCommand)req.commandAt(1);
        final DataCommand dc2=(DataCommand)req.commandAt(2);
        final DBTableModel master=dc.getDbmodel();
        final DBTableModel dtl=dc2.getDbmodel();
        exec(new CallbackIF(){
            public void exec(Connection con)throws Exception 
            {
                save(master,dtl,con);
                // The commit happens here because save does not commit, and "+OK" is added only
                // after it succeeds.
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
            }
            
        },resp);
    }
    
    // Removes previously stored reports (master and detail) with the same key as the given master row
    private void deletebefore(Connection con,DBTableModel master)
    throws Exception 
    {
        // Name, type and keyword are matched with wherechar, the rest with where. An empty month,
        // half-year or quarter adds no condition for that column, so a key with all three empty
        // matches rows of every period in that year, and all of them are deleted.
        String reportname=master.getItemValue(0,"reportname");
        String reporttype=master.getItemValue(0,"REPORTTYPE");
        String keyword=master.getItemValue(0,"REPORTKEYWORD");
        String accountsetid=master.getItemValue(0,"ACCOUNTSETID");
        String accyear=master.getItemValue(0,"ACCYEAR");
        String accmonth=master.getItemValue(0,"ACCMONTH");
        String halfyear=master.getItemValue(0,"HALFYEAR");
        String quarter=master.getItemValue(0,"QUARTER");
        String incUnRec=master.getItemValue(0,"INCUNREC");
        SqlSelect select=new SqlSelect("nfn_report");
        select.column("*");
        select.wherechar("reportname",reportname);
        select.wherechar("REPORTTYPE",reporttype);
        select.wherechar("REPORTKEYWORD",keyword);
        select.where("ACCOUNTSETID",accountsetid);
        select.where("ACCYEAR",accyear);
        select.where("incUnRec",incUnRec);
        if (accmonth.length()>0) {
            select.where("ACCMONTH",accmonth);
        }
        if (halfyear.length()>0) {
            select.where("HALFYEAR",halfyear);
        }
        if (quarter.length()>0) {
            select.where("QUARTER",quarter);
        }
        DBTableModel dm=execSelect(con,select);
        String seqid="";
        // For each matching master, its detail rows are deleted before the master row itself, both
        // by seqid.
        for (int row=0;row<dm.getRowCount();row++) {
            seqid=dm.getItemValue(row,"seqid");
            SqlDelete del=new SqlDelete();
            del.table("nfn_report_dtl");
            del.where("seqid",seqid);
            SqlapiFactory.getDefault().execDelete(con,del);
            
            del=new SqlDelete();
            del.table("nfn_report");
            del.where("seqid",seqid);
            SqlapiFactory.getDefault().execDelete(con,del);
        }
    }
    
    private void dodownload(final TUserinfo userinfo,ClientRequest req, final ServerResponse resp)
    {
        DataCommand dc = (DataCommand)req.commandAt(1);
        final DBTableModel master=dc.getDbmodel();
        exec(new CallbackIF(){
            public void exec(Connection con)throws Exception 
            {
                // The key is read from row 0 with the same columns deletebefore uses, so a
                // download finds what a save with that key stored.
                String reportname=master.getItemValue(0,"reportname");
                String reporttype=master.getItemValue(0,"REPORTTYPE");
                String keyword=master.getItemValue(0,"REPORTKEYWORD");
                String accountsetid=master.getItemValue(0,"ACCOUNTSETID");
                String accyear=master.getItemValue(0,"ACCYEAR");
                String accmonth=master.getItemValue(0,"ACCMONTH");
                String halfyear=master.getItemValue(0,"HALFYEAR");
                String quarter=master.getItemValue(0,"QUARTER");
                String incUnRec=master.getItemValue(0,"INCUNREC");
                DBTableModel dtl=getDtl(con,reportname,reporttype,keyword
                    ,accountsetid,accyear,accmonth,halfyear,quarter,incUnRec);
                
                resp.addCommand(new StringCommand("+OK"));
                DataCommand cmd=new DataCommand();
                cmd.setDbmodel(dtl);
                resp.addCommand(cmd);
            }
            
        },resp);
    }

    
	/**
	 * Uses the same filter as deletebefore, including leaving empty month, half-year or quarter
	 * unfiltered.
	 */
	public DBTableModel getDtl(Connection con,String reportname,String reporttype,String keyword
	    ,String accountsetid,String accyear,String accmonth,String halfyear,String quarter,String incUnRec) 
	throws Exception 
	{
	    SqlSelect select=new SqlSelect("nfn_report");
        select.column("*");
        select.wherechar("reportname",reportname);
        select.wherechar("REPORTTYPE",reporttype);
        select.wherechar("REPORTKEYWORD",keyword);
        select.where("ACCOUNTSETID",accountsetid);
        select.where("ACCYEAR",accyear);
        select.where("incUnRec",incUnRec);
        if (accmonth.length()>0) {
            select.where("ACCMONTH",accmonth);
        }
        if (halfyear.length()>0) {
            select.where("HALFYEAR",halfyear);
        }
        if (quarter.length()>0) {
            select.where("QUARTER",quarter);
        }
        DBTableModel dm=execSelect(con,select);
        // No matching master raises an Exception with a fixed message instead of returning an
        // empty model.
        if (dm.getRowCount()==0) {
            throw new Exception("数据未发布，请重新计算");
        }
        // With the zero-padded time format written by save, text order equals time order, so row 0
        // is the newest when several masters match a broader key.
        dm.sort("createtime:desc");
        String seqid=dm.getItemValue(0,"seqid");
            
        select=new SqlSelect("nfn_report_dtl");
        select.column("*");
        select.where("seqid",seqid);
        DBTableModel dtl=execSelect(con,select);
        return dtl;
	}
    
	public String save(DBTableModel master, DBTableModel dtl,Connection con) 
    throws Exception 
	{
	    // The timestamp has one-second resolution, so two saves within the same second get equal
	    // CREATETIME values.
	    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        master.setItemValue(0,"CREATETIME",sdf.format(new Date()));
        // The temporary key "0" lets setResultByTmppkid match the save result back to this row and
        // fill in its seqid.
        master.getRecordThunk(0).setTmppkid("0");
        // Old rows are deleted before the insert so the new master is not matched and removed;
        // both steps run on the same uncommitted connection.
        deletebefore(con,master);
        ResultCommand result=SqlapiFactory.getDefault().saveDbmodel(con,master,"nfn_report","nfn_report");
        if (result.getResult()!=0) {
            throw new Exception(result.getMessage());
        }
        master.setResultByTmppkid(result.getLineresults());
        String seqid=master.getItemValue(0,"seqid");
        // Every detail row gets the new master's seqid, replacing any value it carried, so getDtl
        // can find it later.
        for (int row=0;row<dtl.getRowCount();row++) {
            dtl.setItemValue(row,"seqid",seqid);
        }
        // A failed detail save throws after the old rows are deleted and the new master is
        // inserted; the caller decides whether that work is committed.
        result=SqlapiFactory.getDefault().saveDbmodel(con,dtl,"nfn_report_dtl","nfn_report_dtl");
        if (result.getResult()!=0) {
            throw new Exception(result.getMessage());
        }
        return seqid;
	}

}
