/*
 * Answers one report query with checked stock movement lines for the caller's account set, inbound
 * and outbound together, each identified by batch and line number with its source table and id.
 * Filter strings from the second request command are parsed into WHERE conditions alongside the
 * account-set condition, and only checked rows are kept. Rows go back as "+OK" plus a data
 * command, or as the error message alone on failure. The connection is opened here and closed in
 * every path.
 */
package com.callebex.tfn.stserver.rpt.stiomanagerrpt;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartSTSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class StiomanagerRptProcess extends SmartSTSaveProcessor {

	@Override
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		String cmd = req.getCommand();

		// Other commands return 0 without touching the response.
		if ("ST.出入库报表查询".equals(cmd)) {
			// 处理查询的命令
			ParamCommand pc = (ParamCommand) req.commandAt(1);
			// 查询条件
			int size = pc.getNvpairs().size();

			DBTableModel dm = null;
			Connection con = null;

			try {
				con = getConnection();
				SqlSelect sc = new SqlSelect("t_st_io_anddtl_rpt_v");
				sc.addSelectcolumn("batchno");// 单据编号
				sc.addSelectcolumn("posno");// 行号
				sc.addSelectcolumn("sourcetable"); // 来源表
				sc.addSelectcolumn("credate"); // 单据日期
				sc.addSelectcolumn("companyname"); // 供应商名称
				sc.addSelectcolumn("goodsname"); // 产品名称
				sc.addSelectcolumn("goodstype"); // 产品规格
				sc.addSelectcolumn("goodsunit"); // 单位
				sc.addSelectcolumn("storename"); // 仓库名称
				sc.addSelectcolumn("usestatus");// 批号状态
				sc.addSelectcolumn("goodsauxcode");// 辅助属性代码
				sc.addSelectcolumn("goodsauxname");// 辅助属性名称
				sc.addSelectcolumn("lotno");// 批号
				sc.addSelectcolumn("dtlgoodsqty");// 数量
				sc.addSelectcolumn("goodscode");
				sc.addSelectcolumn("inoutflag");// 库存加减标志(0-出库1-入库)
				sc.addSelectcolumn("comefrom");// 来源(1-表示出入库,2-表示盘点调整)

				sc.addSelectcolumn("sourceid");// 来源id
				sc.addSelectcolumn("sourceid");// 来源id
				sc.addSelectcolumn("checkflag");// 审核标识
				sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", userinfo.getAccountsetid(), 0));
				for (int i = 0; i < size; i++) {
					String value = pc.getNvpairs().get(i).getValue();
					sc.where.addSubcond(
							SqlWheresubcond.parse(value));
				}
				// comefrom is not filtered here, unlike in the inbound detail query, so rows of
				// every source value come back, stock-take adjustments included.
				sc.where.addSubcond(
						new SqlWheresubcond("nvl( checkflag,0)", "=", "1", 0));

				// 出入库查询数据默认以时间排序
				sc.orderAsc("credate,comefrom,goodscode");

				dm = SqlExecHelper.doSelect(con, sc);

				con.commit();
				resp.addCommand(new StringCommand("+OK"));
				DataCommand dc = new DataCommand();
				if (dm != null) {
					// 放数据集到命令中
					dc.setDbmodel(dm);
					resp.addCommand(dc);
				}
			} catch (Exception e) {
				// con is still null when getConnection failed, so it is checked before rollback
				// and close.
				if (con != null) {
					con.rollback();
				}
				e.printStackTrace();
				resp.addCommand(new StringCommand(e.getMessage()));
			} finally {
				if (con != null) {
					con.close();
				}
			}
		}

		return 0;
	}

}
