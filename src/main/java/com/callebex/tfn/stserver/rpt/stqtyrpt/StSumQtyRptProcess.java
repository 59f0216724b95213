/*
 * Answers the "ST:可销库存查询" request with sellable stock from T_STQTY_SUM_V, summing goodsqty per
 * goods and store. The first three parameter commands supply, in order, filter conditions, a
 * comma-separated "colname" list and a "value" flag. A flag of "1" adds the named columns to the
 * select and the group-by after checking each name's form. The query is always limited to the
 * caller's account set, and the reply is "+OK" plus the data, or the error message after a
 * rollback.
 */
package com.callebex.tfn.stserver.rpt.stqtyrpt;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.util.ArrayList;

/**
 *  可销售库存查询
 *
 */
public class StSumQtyRptProcess extends RequestProcessorAdapter {

	public StSumQtyRptProcess() {
	}

	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {


	    String cmd = req.getCommand();
	    // Only this exact command string is handled; other commands add nothing to the response
	    // and return 0.
	    if ("ST:可销库存查询".equals(cmd)) {

	        ParamCommand pc = (ParamCommand)req.commandAt(1);
            ParamCommand pc2 = (ParamCommand)req.commandAt(2);
            ParamCommand pc3 = (ParamCommand)req.commandAt(3);
	        // Count of filter pairs in command 1; each pair's value is parsed into one where
	        // condition.
	        int size = pc.getNvpairs().size();
	        String colnames = pc2.getValue("colname");
	        String values = pc3.getValue("value");


	        String[] colname = null;
	        // With any flag other than "1", colname is left null and the extra-column loop below
	        // is skipped.
	        if("1".equals(values)){
	              colname = colnames.split(",");
	        }



	        Connection con = null;
	        try {
	            con = getConnection();



	            SqlSelect sc = new SqlSelect("T_STQTY_SUM_V");
                sc.addSelectcolumn("goodsid");
                sc.addSelectcolumn("goodscode");
                sc.addSelectcolumn("goodsname");
                sc.addSelectcolumn("goodstype");
                sc.addSelectcolumn("goodsunit");
                sc.addSelectcolumn("goodsunitid");
                sc.addSelectcolumn("storeid");
                sc.addSelectcolumn("storename");
                // Null quantities count as 0, so an all-null group sums to 0 instead of null.
                sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");



                // Mirrors each plain select column so the group-by matches the select list
                // exactly; an extra column added to one list must be added to the other too.
                ArrayList<String> ar = new ArrayList<String>();
                ar.add("goodsid");
                ar.add("goodscode");
                ar.add("goodsname");
                ar.add("goodstype");
                ar.add("goodsunit");
                ar.add("goodsunitid");
                ar.add("storeid");
                ar.add("storename");
                if("1".equals(values)){
                    for(int i=0;i<colname.length;i++){
                        // Each name must match optional spaces, a letter or underscore, then
                        // letters, digits, _, $ or #; "qty*2" or an empty piece throws and the
                        // whole request fails.
                        if(!colname[i].matches("\\s*[A-Za-z_][A-Za-z0-9_$#]*\\s*")){
                            throw new Exception("无效列名: " + colname[i]);
                        }
                        sc.addSelectcolumn(colname[i]);
                        ar.add(colname[i]);
                    }
                }
                for(int i=0;i<ar.size();i++){
                    sc.groupcolumns.add(new SqlGroupcolumn(ar.get(i)));
                }


                // The caller's account set is always added as a condition, whatever filters the
                // client sends.
                sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));

                          // each parameter value is a where condition, its value bound
                          for (int i=0; i< size;i++) {
                              String value  = pc.getNvpairs().get(i).getValue();
                              sc.where.addSubcond(SqlWheresubcond.parse(value));
                          }
                          sc.orderAsc("goodscode");
                         // The select runs, then commit ends the transaction on this connection
                         // before the response is built.
                         DBTableModel dm = SqlExecHelper.doSelect(con,sc);
                          con.commit();

	            resp.addCommand(new StringCommand("+OK"));
	            DataCommand dc = new DataCommand();
	            if (dm != null) {
	                dc.setDbmodel(dm);
	                resp.addCommand(dc);
	            }

	            return 0;
	        }
	        catch (Exception e) {
	            if (con != null) {
	                con.rollback();
	            }
	            e.printStackTrace();
	            resp.addCommand(new StringCommand(e.getMessage()));
	        }
	        finally {
	            // Runs on success and failure alike, so the connection obtained above is always
	            // closed.
	            if (con != null) {
	                con.close();
	            }
	        }
        }
	    return 0;
	}
}
