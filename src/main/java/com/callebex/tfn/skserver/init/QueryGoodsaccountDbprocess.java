/*
 * For the user's account set, lists each goods id found in t_sk_rem_init with its name and
 * inventory account id from pub_goods and that account's name from t_gl_account. One three-table
 * select is built with the sqlapi classes and run through SqlExecHelper. The response carries a
 * "+OK" string followed by the result table.
 */
package com.callebex.tfn.skserver.init;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class QueryGoodsaccountDbprocess extends SmartBaseProcessor {
	protected  String getSmartCommand(){
        return "SK:查询货品存货核算科目";
    }
    protected void onProcess(Connection con, TUserinfo userinfo,
            ClientRequest req, ServerResponse resp) throws Exception {
    	SqlJoinSelect jselect = new SqlJoinSelect();
    	jselect.addTable(new SqlTable("t_sk_rem_init a"));
    	jselect.addTable(new SqlTable("pub_goods b"));
    	jselect.addTable(new SqlTable("t_gl_account c"));
    	// distinct keeps one row for each distinct combination of the four selected columns, so a
    	// goods id listed several times in t_sk_rem_init comes back once.
    	jselect.addSelectcolumn("distinct a.goodsid goodsid");
    	jselect.addSelectcolumn("b.goodsname goodsname");
    	jselect.addSelectcolumn("b.goodsaccountid goodsaccountid");
    	jselect.addSelectcolumn("c.accountname goodsaccountname");
    	jselect.where.addJoincond(new SqlWhereJoincond("a.goodsid","b.goodsid"));
    	// Unlike the a-b condition, this join is built from two SqlWherecolumn objects with the
    	// trailing flag set to true.
    	jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("b.goodsaccountid") ,new SqlWherecolumn("c.accountid"),true));
    	// Only t_sk_rem_init is filtered by account set; pub_goods and t_gl_account are reached
    	// through the joins.
    	jselect.where("a.accountsetid", userinfo.getAccountsetid());
    	DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
    	DataCommand dc = new DataCommand();
    	dc.setDbmodel(dm);
        // The status string is added before the data, so the table is the second command of the
        // response.
        resp.addCommand(new StringCommand("+OK"));
        resp.addCommand(dc);
    }
 }
