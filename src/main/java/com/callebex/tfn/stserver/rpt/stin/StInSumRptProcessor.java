/*
 * Builds a monthly inbound quantity summary for the caller's account set: rows of the view are
 * grouped by year, month, goods, unit and store, and their quantities are summed. The third
 * request command may name extra columns, which join both the select list and the GROUP BY and so
 * split the totals more finely. The second command supplies filter strings that are parsed into
 * WHERE conditions. The connection is passed in; results go back as "+OK" plus a data command, or
 * as the error message alone.
 */
package com.callebex.tfn.stserver.rpt.stin;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;
import java.util.ArrayList;

public class StInSumRptProcessor extends SmartBaseProcessor {
	@Override
	protected String getSmartCommand() {
		return "ST.入库汇总查询";
	}

	@Override
	protected void onProcess(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp)
			throws Exception {
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		ParamCommand pc2 = (ParamCommand) req.commandAt(2);
		int size = pc.getNvpairs().size();

		String colnames = pc2.getValue("colname");
		String values = pc2.getValue("value");
		String[] colname = null;
		// Extra columns apply only when value is exactly "1"; for example, colname
		// "lotno,usestatus" yields two extra grouping columns.
		if ("1".equals(values)) {
			colname = colnames.split(",");
		}

		try {
			SqlSelect sc = new SqlSelect("t_st_insum_rpt_v");
			sc.addSelectcolumn("accyear"); // 年
			sc.addSelectcolumn("accmonth"); // 月
			sc.addSelectcolumn("accountsetid");
			sc.addSelectcolumn("goodsid"); // 商品ID
			sc.addSelectcolumn("goodsname"); // 商品名称
			sc.addSelectcolumn("goodstype");
			sc.addSelectcolumn("goodscode"); // 商品代码
			sc.addSelectcolumn("goodsunitid"); // 单位ID
			sc.addSelectcolumn("goodsunit");
			sc.addSelectcolumn("storeid"); // 仓库ID
			sc.addSelectcolumn("storename"); // 仓库名称
			sc.addSelectcolumn("sum(nvl(sumdtlgoodsqty,0)) sumdtlgoodsqty"); // 数量

			// group by 列
			ArrayList<String> ar = new ArrayList<String>();
			// Every non-aggregate column in the select list must appear in this list, or the
			// database rejects the GROUP BY.
			ar.add("accyear");
			ar.add("accmonth");
			ar.add("accountsetid");
			ar.add("goodsid");
			ar.add("goodscode");
			ar.add("goodsname");
			ar.add("goodstype");
			ar.add("goodsunit");
			ar.add("goodsunitid");
			ar.add("storeid");
			ar.add("storename");

			if ("1".equals(values)) {
				for (int i = 0; i < colname.length; i++) {
					// Each piece must be a single identifier with optional surrounding spaces: "
					// lotno" passes while "sum(qty)" fails, and the throw lands in the catch
					// below, so the client receives the message.
					if (!colname[i].matches("\\s*[A-Za-z_][A-Za-z0-9_$#]*\\s*")) {
						throw new Exception("无效列名: " + colname[i]);
					}
					sc.addSelectcolumn(colname[i]);
					ar.add(colname[i]);
				}
			}

			// group by
			for (int i = 0; i < ar.size(); i++) {
				sc.groupcolumns.add(new SqlGroupcolumn(ar.get(i)));
			}

			sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));

			for (int i = 0; i < size; i++) {
				String value = pc.getNvpairs().get(i).getValue();
				sc.where.addSubcond(
						SqlWheresubcond.parse(value));
			}
			sc.orderAsc("accyear,accmonth,goodscode");

			DBTableModel dm = SqlExecHelper.doSelect(con, sc);

			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			DataCommand dc = new DataCommand();
			if (dm != null) {
				// 放数据集到命令中
				dc.setDbmodel(dm);
				resp.addCommand(dc);
			}
		} catch (Exception e) {
			// The connection is supplied by the caller, so no null check precedes the rollback and
			// no close happens here.
			con.rollback();
			e.printStackTrace();
			resp.addCommand(new StringCommand(e.getMessage()));
		}

	}

}
