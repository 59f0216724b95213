/*
 * Answers the customer credit-limit alert query. When the command matches, it loads customer
 * credit rows through CreAndArrProcessor for the requested customer code, optionally keeps only
 * the rows of one credit status, sorts them by customer code and returns them. The reply is a
 * "+OK" string command followed by a DataCommand carrying the table; on failure the connection is
 * rolled back and the exception message is sent instead. A connection is opened for each request
 * and is closed in the finally block, including on the early returns.
 */
package com.callebex.tfn.ssserver.rpt.crealert;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.baseserver.tfnhelperserver.CreAndArrProcessor;

import java.sql.Connection;

/**
 * @clsname CusCreAlertRptProcessor
 * @desc 客户信用额度预警查询
 */
public class CusCreAlertRptProcessor  extends RequestProcessorAdapter {
    @Override
    public int process(TUserinfo userinfo,ClientRequest req, ServerResponse resp) throws
            Exception {
        super.process(userinfo,req, resp);
        String cmd = req.getCommand();
        if (cmd.equals("SS:客户信用额度预警查询")) {
            // If the second command is not a ParamCommand, this cast throws outside the try block,
            // so the exception reaches the caller instead of becoming a message in the response.
            ParamCommand pc = (ParamCommand) req.commandAt(1);
            DBTableModel dm = null;
            Connection con = null;
            try{
                con = this.getConnection();
                CreAndArrProcessor pre = new CreAndArrProcessor();
                dm = pre.getCusCreMdm(con,userinfo,pc.getValue("customcode"),null);
                // Empty model with the same display columns as the source, so the filtered rows
                // can be copied across one record at a time.
                DBTableModel resultdm = new DBTableModel(dm.getDisplaycolumninfos());
                String value = pc.getValue("crestatus");
                //按信用状态筛选,仅含一种状态时过滤,否则返回全部
                if(value!=null&&value.length()>0){
                    // Indexing on crestatus alone lets searchByindex below look up row positions
                    // by that one column's value.
                    dm.createIndex(new String[]{"crestatus"});
                    // Example: for a value such as ",1", indexOf("1") is 1 and "0" is absent, so
                    // only rows whose crestatus is "1" are kept.
                    if(value.indexOf("1")>0&&value.indexOf("0")<0){
                        int[] rows = dm.searchByindex(new String[]{"1"});
                        // With no matching row, the reply is only "+OK" with no data command, and
                        // the method returns before the commit; the finally block still closes the
                        // connection.
                        if(rows==null||rows.length==0){
                            resp.addCommand(new StringCommand("+OK"));
                            return 0;
                        }
                        if(rows.length>0){
                            for(int j=0;j<rows.length;j++){
                                // Each found row position is read back from the source model and
                                // appended to the filtered model.
                                resultdm.addRecord(dm.getRecordThunk(rows[j]));
                            }
                        }
                    }else if(value.indexOf("0")>0&&value.indexOf("1")<0){
                        int[] rows = dm.searchByindex(new String[]{"0"});
                        if(rows==null||rows.length==0){
                            resp.addCommand(new StringCommand("+OK"));
                            return 0;
                        }
                        if(rows.length>0){
                            for(int j=0;j<rows.length;j++){
                                resultdm.addRecord(dm.getRecordThunk(rows[j]));
                            }
                        }
                    }else{
                        // Any other mix, such as a value holding both digits or neither, returns
                        // the whole model unfiltered.
                        resultdm = dm;
                    }
                }else{
                    resultdm = dm;
                }
                // Sorting comes after filtering, so filtered and unfiltered results are both
                // ordered by customer code.
                resultdm.sort("customcode:asc");
                con.commit();
                resp.addCommand(new StringCommand("+OK"));
                DataCommand dc = new DataCommand();
                if(resultdm !=null ){
                    dc.setDbmodel(resultdm);
                    resp.addCommand(dc);
                }
            }catch (Exception e) {
                // If getConnection itself failed, con is still null and only the message is sent.
                if(con!=null) con.rollback();
                e.printStackTrace();
                resp.addCommand(new StringCommand(e.getMessage()));
            }finally {
                if(con!=null ){
                    close(con);
                }
            }
        }
        return 0;
    }
}
