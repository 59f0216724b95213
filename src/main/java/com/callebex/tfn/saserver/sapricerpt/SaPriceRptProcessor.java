/*
 * Builds the sales price analysis report. It sums quantity and money from t_sa_price_rpt_v per
 * customer and goods for the user's account set, filtered by condition strings sent in the
 * request. For each result row it then fills in an average price plus the max, min and latest
 * price from t_sa_price_lst. The method opens the connection itself, commits or rolls it back and
 * closes it. The reply is "+OK" followed by a DataCommand with the model, or the error message.
 */
package com.callebex.tfn.saserver.sapricerpt;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWhereInsub;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class SaPriceRptProcessor extends RequestProcessorAdapter {
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		super.process(userinfo, req, resp);
		
		String cmd = req.getCommand();
		
		// Any other command falls through and returns 0 with nothing added to the response.
		if(cmd.equals("SA:销售价格分析")) {
			ParamCommand pc = (ParamCommand) req.commandAt(1);
			int size = pc.getNvpairs().size();
			
			String value = "";
			Connection con = null;
			try {
				con = this.getConnection();
				
				SqlSelect sc = new SqlSelect("t_sa_price_rpt_v");
				
				sc.addSelectcolumn("customid");
				sc.addSelectcolumn("customcode");
				sc.addSelectcolumn("customname");
				
				sc.addSelectcolumn("goodsid");
				sc.addSelectcolumn("goodstype");
				sc.addSelectcolumn("goodsname");
				sc.addSelectcolumn("goodscode");
				sc.addSelectcolumn("goodsauxcode");
				sc.addSelectcolumn("goodsauxname");
				sc.addSelectcolumn("goodsunitid");
				sc.addSelectcolumn("goodsunit");
				
				sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");
				sc.addSelectcolumn("sum(nvl(money,0)) money");
				
				// These constant columns only reserve slots in the result model, so the per-row
				// loop below can overwrite them with setItemValue.
				sc.addSelectcolumn("0 avgprice");
				sc.addSelectcolumn("0 maxprice");
				sc.addSelectcolumn("0 minprice");
				sc.addSelectcolumn("0 lastprice");
				
				String[] groupcolumns = new String[]{
						"customid", 
						"customname",
						"goodsid",
						"goodstype", 
						"goodsname",
						"goodsauxcode",
						"goodsauxname",
						"goodsunitid",
						"goodsunit",
						"customcode,goodscode"
				};
				
				for (int i = 0; i < groupcolumns.length; i++) {
					sc.groupcolumns.add(new SqlGroupcolumn(groupcolumns[i]));
				}
				
				sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
				
				sc.where.addSubcond(new SqlWheresubcond("billtypes", "=", "1", 0));
				
				// Only the value of each name/value pair is used; each is parsed as one extra
				// WHERE condition, and the pair names are ignored.
				for (int i = 0; i < size; i++) {
					value = pc.getNvpairs().get(i).getValue();
					sc.where.addSubcond(SqlWheresubcond.parse(value));
				}
				
				sc.orderAsc(new String[] {"customcode", "goodscode"});
				
				DBTableModel dm = SqlExecHelper.doSelect(con, sc);
				// Each result row costs two more queries, one for the price range and one for the
				// latest price.
				for (int i = 0; i < dm.getRowCount(); i++) {
					String customid = dm.getItemValue(i, "customid");
					String goodsid = dm.getItemValue(i, "goodsid");
					String goodsqty = dm.getItemValue(i, "goodsqty");
					String money = dm.getItemValue(i, "money");
					
					// 计算平均价
					if (DecimalHelper.comparaDecimal(goodsqty, "0") == 0) {
						dm.setItemValue(i, "avgprice", "");
					} else {
						String avgprice = DecimalHelper.divide(money, goodsqty, 10);
						dm.setItemValue(i, "avgprice", avgprice);
					}
					
					SqlSelect se = new SqlSelect();
					se.table("t_sa_price_lst");
					se.addSelectcolumn("max(price) maxprice");
					se.addSelectcolumn("min(price) minprice");
					se.where("accountsetid", userinfo.getAccountsetid());
					se.where("customid", customid);
					se.where("goodsid", goodsid);
					
					DBTableModel dm1 = SqlExecHelper.doSelect(con, se);
					// Without a GROUP BY the aggregate query returns one row even when no price
					// exists, and max/min then come back empty.
					if (dm1.getRowCount() != 0) {
						dm.setItemValue(i, "maxprice", dm1.getItemValue(0, "maxprice"));
						dm.setItemValue(i, "minprice", dm1.getItemValue(0, "minprice"));
					}
					
					// 最新售价
					se = new SqlSelect();
					se.table("t_sa_price_lst t");
					se.addSelectcolumn("t.price lastprice");
					
					// The latest price is the row whose seqid is the largest for this customer,
					// goods and account set, so "latest" here means the highest seqid, not a date.
					SqlWhereInsub sub = new SqlWhereInsub();
					sub.setColumnname("t.seqid");
					
					SqlSelect sub1 = new SqlSelect("t_sa_price_lst c");
					sub1.addSelectcolumn("max(c.seqid) seqid");
					
					sub.setSubSelect(sub1); 
					
					sub1.where("c.customid", customid);
					sub1.where("c.goodsid", goodsid);
					sub1.where("c.accountsetid", userinfo.getAccountsetid());
					
					se.where.addInsub(sub);
					
					dm1 = SqlExecHelper.doSelect(con, se);
					// If no price row matches the subquery, lastprice keeps its placeholder 0.
					if (dm1.getRowCount() != 0) {
						dm.setItemValue(i, "lastprice", dm1.getItemValue(0, "lastprice"));
					}
				}
				
				con.commit();
				resp.addCommand(new StringCommand("+OK"));
				
				DataCommand dc = new DataCommand();
				if (dm != null) {
					dc.setDbmodel(dm);
					resp.addCommand(dc);
				}
			} catch (Exception e) {
				// Any failure rolls the connection back and sends only the exception message, with
				// no "+OK" and no data.
				if (con != null) con.rollback();
				e.printStackTrace();
				resp.addCommand(new StringCommand(e.getMessage()));
			} finally {
				// The connection is closed on success and failure alike, since this method
				// obtained it.
				if (con != null) con.close();
			}
		}
		return 0;
	}
}
