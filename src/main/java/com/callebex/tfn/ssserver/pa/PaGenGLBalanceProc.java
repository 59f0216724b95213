/*
 * Supplies the prepayment-specific parts of opening-balance generation to TAccountBalanceGenProc
 * through two protected overrides. The first selects an account set's opening prepayment rows,
 * joined to their supplier and to the supplier's ledger account. The second maps ledger balance
 * field names to that query's column aliases. Each of the ten selected aliases is the value of
 * exactly one map entry.
 */
package com.callebex.tfn.ssserver.pa;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceGenProc;

import java.sql.Connection;
import java.util.HashMap;

public class PaGenGLBalanceProc extends TAccountBalanceGenProc{

  /**
   * 获得业务对象
   * @param con Connection
   * @param accountsetid String
   * @return DBTableModel
   * @throws Exception 
   */
  protected DBTableModel getBusinessDbmodel(Connection con,
       String accountsetid) throws Exception {
	  SqlJoinSelect jselect = new SqlJoinSelect();
	  jselect.addTable(new SqlTable("t_acc_supay a"));
	  jselect.addTable(new SqlTable("pub_supplyer b"));
	  jselect.addTable(new SqlTable("t_gl_account c"));
	  // Missing amounts become 0. Through the map below, curtotal feeds endbalance and total feeds
	  // fmendbalance, so a row with total 200 and a null curtotal yields fmendbalance 200 and
	  // endbalance 0.
	  jselect.addSelectcolumn("nvl(curtotal,0) endmoney");
	  jselect.addSelectcolumn("nvl(total,0) fmendmoney");
	  jselect.addSelectcolumn("b.accountid2 accountid");
	  jselect.addSelectcolumn("a.fmid fmid");
	  jselect.addSelectcolumn("a.supplyid supplyid");
	  jselect.addSelectcolumn("a.buyerid buyerid");
	  jselect.addSelectcolumn("a.deptid deptid");
	  jselect.addSelectcolumn("a.billno billno");
	  jselect.addSelectcolumn("a.busidate busidate");
	  jselect.addSelectcolumn("a.supayid supayid");
	  jselect.where.addJoincond(new SqlWhereJoincond("a.supplyid", "b.supplyid"));
	  // The ledger account comes from the supplier's accountid2, not from the prepayment row
	  // itself.
	  jselect.where.addJoincond(new SqlWhereJoincond("b.accountid2", "c.accountid"));
	//只取期初数据
	  jselect.where("a.initflag", "1");
	  jselect.where("a.accountsetid", accountsetid);
	  
	  return SqlExecHelper.doSelect(con, jselect);
  }

  /**
   * 总账余额字段与业务查询字段的对应关系
   * @param busimap HashMap
   */
  protected void putBusinessMapvalue(HashMap<String, String> busimap) {
      // Keys are balance fields and values are aliases from getBusinessDbmodel; renaming an alias
      // there without changing it here leaves the entry pointing at a column the query no longer
      // returns.
      busimap.put("businessid", "supayid");
      busimap.put("businessno", "billno");
      busimap.put("businessdate", "busidate");
      busimap.put("fmendbalance", "fmendmoney");
      busimap.put("endbalance", "endmoney");
      busimap.put("accountid", "accountid");
      busimap.put("fmid", "fmid");
      busimap.put("employeeid","buyerid");
      busimap.put("companyid","supplyid");
      busimap.put("deptid", "deptid");
  
  }
}
