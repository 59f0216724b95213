/*
 * Steps from the current bill of a master table to the previous or next bill of the user's account
 * set. It returns that bill's master row and its detail rows. Table and key column names come from
 * the request and must pass checkName before use. The master query filters by account set and an
 * optional extra condition. A billno bound plus ordering picks the neighbour: flag "P" gives the
 * largest billno below the current one, and any other flag gives the smallest above it. Detail
 * rows are those whose mpkcol equals the master row's value, sorted by dpkcol. After its own
 * handling, the method always calls the superclass's process.
 */
package com.callebex.tfn.baseserver.tfnhelperserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class BusiPrevNextProcessor extends RequestProcessorAdapter {
    @Override
    public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
        String cmd = req.getCommand();
        // The parameters are read before the command is checked and outside the try block, so
        // every request routed here needs a parameter command at index 1, and flag must be
        // non-null.
        ParamCommand pc=(ParamCommand)req.commandAt(1);
        String curbillno=pc.getValue("curbillno");//当前单号
        String mtable=pc.getValue("mtable"); //主表名
        String dtable=pc.getValue("dtable");//从表名
        String mpkcol=pc.getValue("mpkcol"); //主表主键字段
        String flag=pc.getValue("flag");   //P代表上一张
        String wheres=pc.getValue("wheres"); //特殊的where条件,比如除去作废或结算的
        String dpkcol=pc.getValue("dpkcol"); //明细主键字段
        
        DBTableModel mdm=null; //主表数据
        DBTableModel ddm=null; //明细数据
        Connection con=null;
        if(cmd.equals("BUSI:查询单张单据")){//查询是上一张还是下一张
        	try{
        		con=this.getConnection();
        	    SqlSelect msc=new SqlSelect();
        	    msc.table(checkName(mtable));
        	    msc.addSelectcolumn("*");
        	    msc.where.addSubcond(new SqlWheresubcond("accountsetid","=",userinfo.getAccountsetid(),0));
        	    if(wheres!=null&&wheres.length()>0){
        	    	// The value is built as " 1 and " followed by the extra condition text, so
        	    	// that text must form a valid condition on the master table's columns.
        	    	msc.where.addSubcond(new SqlWheresubcond("1","="," 1 and " + wheres,9));
        	    }
        	    if(flag.equals("P")){ //是上一张
        	    	// An empty current number skips the bound, so "previous" from an unsaved bill
        	    	// returns the bill with the highest billno.
        	    	if(curbillno.length()>0){
        	    		msc.where.addSubcond(new SqlWheresubcond("billno","<",curbillno,1));
        	    	}
        	    	msc.orderDesc("billno");
        	    }else{
        	    	msc.where.addSubcond(new SqlWheresubcond("billno",">",curbillno,1));
        	    	msc.orderAsc("billno");
        	    }
        	    // With the ordering set above, the one row fetched is the nearest bill in the
        	    // chosen direction.
        	    mdm=SqlExecHelper.doSelectOne(con,msc);
        	    // A missing neighbour is thrown as an error, "first bill" for P and "last bill"
        	    // otherwise, and it reaches the client through the catch block as an -Error reply.
        	    if(mdm==null||mdm.getRowCount()==0){
        	    	if(flag.equals("P")){
        	    		throw new Exception("已经是第一张单据");
        	    	}else{
        	    		throw new Exception("已经是最后一张单据");
        	    	}
        	    }
        	    
        	    //查询从表数据
        	    String masterid=mdm.getItemValue(0,mpkcol);
        	    SqlSelect dsc=new SqlSelect();
        	    dsc.table(checkName(dtable));
        	    dsc.addSelectcolumn("*");
        	    // The master key column name is also used on the detail table, so both tables must
        	    // have a column with that name.
        	    dsc.where.addSubcond(new SqlWheresubcond(checkName(mpkcol),"=",masterid,0));
        	    dsc.orderAsc(checkName(dpkcol));
        	    
        	    ddm=SqlExecHelper.doSelect(con, dsc);
        	    
        	    // 准备响应
        	    resp.addCommand(new StringCommand("+OK"));
        	    // The reply is +OK, then the master row, then the detail rows when their query
        	    // returned a model.
        	    if (mdm != null) {
                     DataCommand dc1 = new DataCommand();
                     dc1.setDbmodel(mdm);
                     resp.addCommand(dc1);
                }
        	    if(ddm != null){
        	    	DataCommand dc2= new DataCommand();
        	        dc2.setDbmodel(ddm);
        	        resp.addCommand(dc2);
        	    }
        	    con.commit();
        	}catch(Exception e){
        		if(con!=null){
        			con.rollback();
        		}
        		logger.error(e);
        		resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
        	}finally{
        		if(con!=null){
        			con.close();
        		}
        	}
        }
        return super.process(userinfo, req, resp);
    }

    /** A table or column name as the page's components name it; any other text is refused. */
    private static String checkName(String name) throws Exception {
        // Accepts a leading letter or underscore followed by letters, digits, _, $ or #. For
        // example, "t_sa_sell" passes, while null, empty, dotted names such as "a.b", and names
        // with spaces throw before any SQL is built.
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_$#]*")) {
            throw new Exception("名称错误:" + name);
        }
        return name;
    }
}
