package com.callebex.auth.server;

import com.callebex.auth.server.enginer.AuthEnginer;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.util.SelectHelper;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfnserver.TfnDbprocess;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.util.Vector;

/**
 * The rights commands: an operator's rights, the rights set for an operator (source 1, t_operator_auth) or a
 * group (source 2, nfn_group_auth), their copies, the columns hidden from them, a table's rows under a data
 * right, the operators' products, and the lists the rights dialogs choose from.
 */
public class AuthDbprocess extends TfnDbprocess {
	public int process(final TUserinfo userinfo, final ClientRequest req, final ServerResponse resp) throws Exception {
		final String command = req.getCommand();
		final ParamCommand pc = firstParam(req);
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {
				if (command.equals("平台:查询一个用户所有操作授权")) {
					respOK(resp, AuthEnginer.getInstance().getAuthitems(con, userinfo.getOperatorid(),
							userinfo.getAccountsetid(), null));
				} else if (command.equals("平台:查询数据授权")) {
					queryDataauth(con, userinfo, pc.getValue("authname"), resp);
				} else if (command.equals("平台:下载模块插件jar文件清单")) {
					respOK(resp, jarlistDbmodel());
				} else if (command.equals("SYS:查询设置的操作授权")) {
					String[] t = authtable(pc.getValue("source"));
					respOK(resp, select(con, "select * from " + t[0] + " where " + t[1] + " = ? and accountsetid = ?",
							pc.getValue("sourceid"), pc.getValue("accountsetid")));
				} else if (command.equals("SYS:保存授权")) {
					saveAuth(con, ((DataCommand) req.commandAt(1)).getDbmodel(), (ParamCommand) req.commandAt(2), resp);
				} else if (command.equals("SYS:复制授权")) {
					copyAuth(con, pc, pc.getValue("accountsetid"), pc.getValue("sourceid"), pc.getValue("destaccountsetid")
							.split(","), null, resp);
				} else if (command.equals("SYS:用户/用户组权限复制")) {
					copyAuth(con, pc, pc.getValue("accountsetid"), pc.getValue("sourceid"), null,
							pc.getValue("destsourceid").split(","), resp);
				} else if (command.equals("查询操作员可使用的产品")) {
					respOK(resp, select(con, "select * from t_sys_operator_prod where operatorid = ? order by productid",
							pc.getValue("operatorid")));
				} else if (command.equals("保存操作员可使用的产品")) {
					DBTableModel dm = ((DataCommand) req.commandAt(1)).getDbmodel();
					String operatorid = ((ParamCommand) req.commandAt(2)).getValue("operatorid");
					update(con, "delete from t_sys_operator_prod where operatorid = ?", operatorid);
					for (int r = 0; r < dm.getRowCount(); r++) {
						update(con, "insert into t_sys_operator_prod (seqid, operatorid, productid) values (?, ?, ?)",
								SequenceService.getSequence(con, "t_sys_operator_prod_seq", "t_sys_operator_prod", "seqid"),
								operatorid, dm.getItemValue(r, "productid"));
					}
					con.commit();
					resp.addCommand(new StringCommand("+OK"));
				} else if (command.equals("SYS:查询所有操作员的信息")) {
					respOK(resp, select(con, "select a.operatorid, a.operatorcode, a.operatorname, a.accgrpid, a.usestatus"
							+ " from t_sys_operator a where exists (select 1 from t_sys_operator_accountset b"
							+ " where b.operatorid = a.operatorid and b.accountsetid = ?) order by a.operatorcode",
							pc.getValue("accountsetid")));
				} else if (command.equals("SYS:查询所有用户组的信息")) {
					respOK(resp, select(con, "select * from t_sys_operator_grp order by grpid"));
				} else if (command.equals("SYS:产品显示列授权命令处理")) {
					colauth(con, pc, req.getCommandcount() > 2 ? ((DataCommand) req.commandAt(2)).getDbmodel() : null, resp);
				} else if (command.equals("SYS:查询全部操作授权")) {
					respOK(resp, select(con, "select prodname, modulename, opgroupname, authmenuname, qryauthflag"
							+ " from t_sys_operate_menu where nvl(usestatus,1) = 1 order by orders, seqid"),
							select(con, "select distinct prodname, modulename from t_sys_operate_menu where nvl(usestatus,1) = 1"
									+ " order by prodname, modulename"));
				} else if (command.equals("通用查询授权数据")) {
					respOK(resp, selectAuth(con, userinfo, pc, ((DataCommand) req.commandAt(2)).getDbmodel()));
				} else if (command.equals("SYS:查询所有单位信息")) {
					respOK(resp, select(con, "select * from pub_company where accountsetid = ? order by companycode",
							pc.getValue("accountsetid")));
				}
			}
		}, resp);
		return 0;
	}

	static ParamCommand firstParam(ClientRequest req) {
		for (int i = 1; i < req.getCommandcount(); i++) {
			if (req.commandAt(i) instanceof ParamCommand) {
				return (ParamCommand) req.commandAt(i);
			}
		}
		return new ParamCommand();
	}

	/** The table of the rights of source (1 operator, 2 group) and its column of the operator or group. */
	static String[] authtable(String source) throws Exception {
		if ("1".equals(source)) {
			return new String[] { "t_operator_auth", "operatorid" };
		} else if ("2".equals(source)) {
			return new String[] { "nfn_group_auth", "groupid" };
		}
		throw new Exception("授权类型错误!");
	}

	private static final String NAME = "[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?";

	private static String checkName(String s) throws Exception {
		if (s == null || !s.trim().matches(NAME)) {
			throw new Exception("名称错误:" + s);
		}
		return s.trim();
	}

	private static String checkOp(String op) throws Exception {
		if (op == null || !op.trim().matches("(?i)=|<>|!=|<|<=|>|>=|like|not\\s+like")) {
			throw new Exception("条件运算符错误:" + op);
		}
		return op.trim();
	}

	/**
	 * "+OK", Param{authitemvalue}: the codes granted to the operator under authname, joined by ":", his own
	 * before his groups'. No value (no restriction) for a system operator or when none is granted.
	 */
	void queryDataauth(Connection con, TUserinfo userinfo, String authname, ServerResponse resp) throws Exception {
		resp.addCommand(new StringCommand("+OK"));
		ParamCommand rpc = new ParamCommand();
		resp.addCommand(rpc);
		if (isSysoperator(con, userinfo.getOperatorid())) {
			return;
		}
		DBTableModel dm = AuthEnginer.getInstance().getAuthitems(con, userinfo.getOperatorid(), userinfo.getAccountsetid(),
				authname);
		StringBuilder sb = new StringBuilder();
		for (int r = 0, n = AuthEnginer.getFirstorderCount(dm); r < n; r++) {
			if (sb.length() > 0) {
				sb.append(":");
			}
			sb.append(dm.getItemValue(r, "authitemvalue"));
		}
		if (sb.length() > 0) {
			rpc.addParam("authitemvalue", sb.toString());
		}
	}

	/**
	 * The columns hidden from operators and groups on a page's component (t_sys_colauth): cmd 查询全部 gives an
	 * operator's (his own and his groups', hidecol), 查询 those set for authid (isgrp 0 operator, 1 group;
	 * hidecol, seqid), 保存 applies the changed rows (colname, ishide 1 to hide, seqid of a stored one).
	 */
	void colauth(Connection con, ParamCommand pc, DBTableModel dm, ServerResponse resp) throws Exception {
		String cmd = pc.getValue("cmd");
		String where = " and accountsetid = ? and pagename = ? and compname = ?";
		if (cmd.equals("查询全部")) {
			String operatorid = pc.getValue("operatorid");
			respOK(resp, select(con, "select distinct hidecol from t_sys_colauth where ((isgrp = 0 and authid = ?) or (isgrp = 1"
					+ " and authid in (select grpid from t_sys_operator_to_grp where operatorid = ?)))" + where, operatorid,
					operatorid, pc.getValue("accountsetid"), pc.getValue("pagename"), pc.getValue("compname")));
		} else if (cmd.equals("查询")) {
			respOK(resp, select(con, "select hidecol, seqid from t_sys_colauth where authid = ? and isgrp = ?" + where,
					pc.getValue("authid"), pc.getValue("isgrp"), pc.getValue("accountsetid"), pc.getValue("pagename"),
					pc.getValue("compname")));
		} else if (cmd.equals("保存")) {
			for (int r = 0; dm != null && r < dm.getRowCount(); r++) {
				String colname = dm.getItemValue(r, "colname");
				update(con, "delete from t_sys_colauth where authid = ? and isgrp = ? and hidecol = ?" + where,
						pc.getValue("authid"), pc.getValue("isgrp"), colname, pc.getValue("accountsetid"), pc.getValue("pagename"),
						pc.getValue("compname"));
				if (dm.getItemValue(r, "ishide").equals("1")) {
					update(con, "insert into t_sys_colauth (seqid, authid, isgrp, hidecol, accountsetid, pagename, compname)"
							+ " values (?, ?, ?, ?, ?, ?, ?)", SequenceService.getSequence(con, "t_sys_colauth_seq",
							"t_sys_colauth", "seqid"), pc.getValue("authid"), pc.getValue("isgrp"), colname, pc
							.getValue("accountsetid"), pc.getValue("pagename"), pc.getValue("compname"));
				}
			}
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
		} else {
			resp.addCommand(new StringCommand("-Error:未知的命令:" + cmd));
		}
	}

	static final String[] DATAAUTHS = { "按部门编码授权", "按货品编码授权", "按项目编码授权", "按科目编码授权", "按单位编码授权",
			"按职员编码授权" };
	static final String[] DATAAUTHCOLS = { "companycode", "goodscode", "projectcode", "accountcode", "companycode",
			"employeecode" };

	/**
	 * The rows of the table (Param tablename, startrow, maxrowcount, orderasc, orderdesc) that meet the conditions
	 * (Data colname, op, value, datatype 2 a date) and whose code starts with one the session's operator is granted
	 * under authname (see 平台:查询数据授权; the code column as ClientAuthUtils names it).
	 */
	DBTableModel selectAuth(Connection con, TUserinfo userinfo, ParamCommand pc, DBTableModel conds) throws Exception {
		StringBuilder sql = new StringBuilder("select * from " + checkName(pc.getValue("tablename")) + " where 1 = 1");
		Vector<String> values = new Vector<String>();
		for (int r = 0; r < conds.getRowCount(); r++) {
			String value = conds.getItemValue(r, "value");
			String bind = conds.getItemValue(r, "datatype").equals("2") ? (value.length() > 10 ? "to_date(?,'yyyy-mm-dd hh24:mi:ss')"
					: "to_date(?,'yyyy-mm-dd')") : "?";
			sql.append(" and (" + checkName(conds.getItemValue(r, "colname")) + " " + checkOp(conds.getItemValue(r, "op")) + " " + bind + ")");
			values.add(value);
		}
		String authname = pc.getValue("authname");
		for (int i = 0; i < DATAAUTHS.length; i++) {
			if (DATAAUTHS[i].equals(authname) && !isSysoperator(con, userinfo.getOperatorid())) {
				DBTableModel granted = AuthEnginer.getInstance().getAuthitems(con, userinfo.getOperatorid(),
						userinfo.getAccountsetid(), authname);
				String or = "";
				StringBuilder codes = new StringBuilder();
				for (int r = 0, n = AuthEnginer.getFirstorderCount(granted); r < n; r++) {
					codes.append(or + DATAAUTHCOLS[i] + " like ?");
					values.add(granted.getItemValue(r, "authitemvalue") + "%");
					or = " or ";
				}
				if (codes.length() > 0) {
					sql.append(" and (" + codes + ")");
				}
			}
		}
		String order = pc.getValue("orderasc") == null ? "" : pc.getValue("orderasc").trim();
		if (order.length() > 0
				&& !order.matches(NAME + "(\\s+(?i:asc|desc))?(\\s*,\\s*" + NAME + "(\\s+(?i:asc|desc))?)*")) {
			throw new Exception("排序列错误:" + order);
		}
		String orderdesc = pc.getValue("orderdesc") == null ? "" : pc.getValue("orderdesc").trim();
		for (String col : orderdesc.length() == 0 ? new String[0] : orderdesc.split(",")) {
			order += (order.length() > 0 ? "," : "") + checkName(col) + " desc";
		}
		if (order.length() > 0) {
			sql.append(" order by " + order);
		}
		SelectHelper sh = new SelectHelper(sql.toString());
		for (String value : values) {
			sh.bindParam(value);
		}
		return sh.executeSelect(con, Integer.parseInt(pc.getValue("startrow")), Integer.parseInt(pc.getValue("maxrowcount")));
	}

	/** The module jars to download (modulename, filename, md5): the modules of this build are all in its own jar. */
	static DBTableModel jarlistDbmodel() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		cols.add(new DBColumnDisplayInfo("modulename", "varchar"));
		cols.add(new DBColumnDisplayInfo("filename", "varchar"));
		cols.add(new DBColumnDisplayInfo("md5", "varchar"));
		return new DBTableModel(cols);
	}

	/**
	 * Operation rights (Param operatorauth) come as the changed rows and are saved by their status. A data right
	 * (Param name -> item name) comes as all its granted rows: they replace the item's rows of the operator or
	 * group in the account set.
	 */
	void saveAuth(Connection con, DBTableModel dm, ParamCommand pc, ServerResponse resp) throws Exception {
		String[] t = authtable(pc.getValue("source"));
		if (pc.getValue("operatorauth") == null) {
			for (NVPair nv : pc.getNvpairs()) {
				String name = nv.getName();
				if (!name.equals("accountsetid") && !name.equals("sourceid") && !name.equals("source")) {
					update(con, "delete from " + t[0] + " where authitemname = ? and " + t[1] + " = ? and accountsetid = ?",
							nv.getValue(), pc.getValue("sourceid"), pc.getValue("accountsetid"));
				}
			}
		}
		SqlExecHelper.doSave(con, dm, t[0], null);
		con.commit();
		resp.addCommand(new StringCommand("+OK"));
	}

	/**
	 * Copies the rights of sourceid in accountsetid whose item is dadatype or lies under it ("dadatype.") to the
	 * account sets destaccountsetids, or to the operators or groups destsourceids in the same account set.
	 * With needcheck 1 and rights already at a target nothing is copied and the answer asks (Param ask).
	 */
	void copyAuth(Connection con, ParamCommand pc, String accountsetid, String sourceid, String[] destaccountsetids,
			String[] destsourceids, ServerResponse resp) throws Exception {
		String[] t = authtable(pc.getValue("source"));
		String dadatype = pc.getValue("dadatype");
		String items = " and (authitemname = ? or authitemname like ?)";
		String[] dests = destaccountsetids != null ? destaccountsetids : destsourceids;
		if ("1".equals(pc.getValue("needcheck"))) {
			for (String dest : dests) {
				String accset = destaccountsetids != null ? dest : accountsetid;
				String src = destaccountsetids != null ? sourceid : dest;
				if (select(con, "select seqid from " + t[0] + " where " + t[1] + " = ? and accountsetid = ?" + items,
						src, accset, dadatype, dadatype + ".%").getRowCount() > 0) {
					respParam(resp, "ask", "1");
					return;
				}
			}
		}
		DBTableModel dm = select(con, "select authitemname, authitemvalue from " + t[0] + " where " + t[1]
				+ " = ? and accountsetid = ?" + items, sourceid, accountsetid, dadatype, dadatype + ".%");
		for (String dest : dests) {
			if (dest.trim().length() == 0) {
				continue;
			}
			String accset = destaccountsetids != null ? dest : accountsetid;
			String src = destaccountsetids != null ? sourceid : dest;
			update(con, "delete from " + t[0] + " where " + t[1] + " = ? and accountsetid = ?" + items, src, accset,
					dadatype, dadatype + ".%");
			for (int r = 0; r < dm.getRowCount(); r++) {
				update(con, "insert into " + t[0] + " (seqid, authitemname, authitemvalue, " + t[1]
						+ ", accountsetid) values (?, ?, ?, ?, ?)", SequenceService.getSequence(con, t[0] + "_seq", t[0],
						"seqid"), dm.getItemValue(r, "authitemname"), dm.getItemValue(r, "authitemvalue"), src, accset);
			}
		}
		con.commit();
		respParam(resp, "ask", "");
	}
}
