/*
 * Sends rights requests through SendHelper and checks the results by request or by direct SQL on a
 * local Oracle schema. The class setup seeds operator 7 in group 3 and makes it the current
 * operator of account set 1, so requests for the current user's rights act for that operator. The
 * helpers build the ClientRequests the dialogs send, and each one asserts the reply is +OK. All
 * tests share one schema, so rows saved by one test are still there when another runs.
 */
package com.callebex.auth.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callebex.auth.client.authmanage.authdialog.authdbmodel.GroupauthDbmodel;
import com.callebex.auth.client.authmanage.authdialog.authdbmodel.OperateauthDbmodel;
import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Rights granted as the rights dialogs save them, read back as the client's rights manager reads them. */
public class AuthDbprocessTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		// Set before any request is sent; debugdbip and debugdbsid match the database this setup
		// writes to directly.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "authtest";
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:authtest", "tfn", "tfn");
		Statement st = con.createStatement();
		// Operator 7 and group 3, joined by link row 2; every id the tests send refers to these
		// rows.
		st.executeUpdate("insert into t_sys_operator (operatorid, operatorcode, operatorname, password) values (7, 'c', '会计', 'p')");
		st.executeUpdate("insert into t_sys_operator_grp (grpid, groupname) values (3, '会计组')");
		st.executeUpdate("insert into t_sys_operator_to_grp (seqid, operatorid, grpid) values (2, 7, 3)");
		con.commit();
		con.close();
		// Read requests later act for this current operator: id 7 in account set 1.
		TUserinfo user = new TUserinfo("7", "会计");
		user.setAccountsetid("1");
		TUserinfo.setCurrentoperator(user);
	}

	/**
	 * Builds SYS:保存授权 with the model as command 1 and the params as command 2. name/value is the
	 * kind of right saved. As the callers use it, source is 1 with an operator id or 2 with a
	 * group id in sourceid.
	 */
	static void save(DBTableModel dm, String source, String sourceid, String name, String value) throws Exception {
		ClientRequest req = new ClientRequest("SYS:保存授权");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		req.addCommand(dc);
		ParamCommand param = new ParamCommand();
		param.addParam(name, value);
		param.addParam("accountsetid", "1");
		param.addParam("sourceid", sourceid);
		param.addParam("source", source);
		req.addCommand(param);
		// The status of a reply is its command text.
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
	}

	/**
	 * r, the row count before appendRow, is the index of the new row. col is the owner's id
	 * column, operatorid or groupid.
	 */
	static void addRow(DBTableModel dm, String col, String id, String item, String value) {
		int r = dm.getRowCount();
		dm.appendRow();
		dm.setItemValue(r, col, id);
		dm.setItemValue(r, "authitemname", item);
		dm.setItemValue(r, "authitemvalue", value);
		dm.setItemValue(r, "accountsetid", "1");
	}

	@Test
	public void grantedRightsReachTheOperator() throws Exception {
		// a group's operate right, the operator's own data right replacing what was granted before
		DBTableModel grp = new GroupauthDbmodel();
		addRow(grp, "groupid", "3", "总账系统.凭证.能否记账", "1");
		save(grp.getModifiedData(), "2", "3", "operatorauth", "能否");
		DBTableModel op = new OperateauthDbmodel();
		addRow(op, "operatorid", "7", "按科目编码授权", "1001");
		save(op, "1", "7", "accountauth", "按科目编码授权");
		op = new OperateauthDbmodel();
		addRow(op, "operatorid", "7", "按科目编码授权", "1002");
		addRow(op, "operatorid", "7", "按科目编码授权", "2201");
		// The second save for operator 7 sends 1002 and 2201, so only those two are expected back,
		// not 1001.
		save(op, "1", "7", "accountauth", "按科目编码授权");

		// read as ClientauthManager reads them
		DBTableModel all = ((DataCommand) SendHelper.sendRequest(new ClientRequest("平台:查询一个用户所有操作授权"))
				.commandAt(1)).getDbmodel();
		// searchByindex returns the matching row numbers, or null when nothing matches, as the
		// 能否审核 check relies on.
		all.createIndex(new String[] { "authitemname" });
		int[] fr = all.searchByindex(new String[] { "总账系统.凭证.能否记账" });
		assertEquals("1", all.getItemValue(fr[0], "authitemvalue"));
		assertNull(all.searchByindex(new String[] { "总账系统.凭证.能否审核" }));
		// Both granted values come back joined by a colon: 1002 then 2201.
		assertEquals("1002:2201", dataauth("按科目编码授权"));
		assertNull(dataauth("按货品编码授权"));
	}

	@Test
	public void everyRightTheProgramChecksIsAnItemToGrant() throws Exception {
		// as ClientRegistAuthMenu.loadalloperatemenu asks for them and registerAuthGroup names them
		ClientRequest req = new ClientRequest("SYS:查询全部操作授权");
		req.addCommand(new ParamCommand());
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel items = ((DataCommand) resp.commandAt(1)).getDbmodel();
		HashMap<String, String> qryflags = new HashMap<String, String>();
		// Keys each grantable item as prod.opgroup.menu, the form AuthConstant's strings take,
		// mapped to its query flag.
		for (int r = 0; r < items.getRowCount(); r++) {
			qryflags.put(items.getItemValue(r, "prodname") + "." + items.getItemValue(r, "opgroupname") + "."
					+ items.getItemValue(r, "authmenuname"), items.getItemValue(r, "qryauthflag"));
		}
		// getFields gives only public fields; each public String constant containing .能否 must be
		// one of the keys.
		for (Field f : AuthConstant.class.getFields()) {
			if (f.getType() == String.class && ((String) f.get(null)).contains(".能否")) {
				assertTrue(f.getName() + " " + f.get(null), qryflags.containsKey(f.get(null)));
			}
		}
		// The view right is a query right (flag 1); 记账 is not (flag 0).
		assertEquals("1", qryflags.get(AuthConstant.button_view));
		assertEquals("0", qryflags.get(AuthConstant.button_gljizhang));
		DBTableModel modules = ((DataCommand) resp.commandAt(2)).getDbmodel();
		modules.createIndex(new String[] { "prodname", "modulename" });
		assertTrue(modules.searchByindex(new String[] { "总账系统", "财务处理" }) != null);
		// each item is numbered from the code of its 产品.模块.操作组, as 系统管理.功能授权 numbers it
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:authtest", "tfn", "tfn");
		// Counts menu rows whose ordernum is not their prod.module.opgroup detail row's code plus
		// a dot and two characters, since each _ in LIKE matches one character. For example, code
		// 01.02 fits 01.02.05 but not 01.02.123. Zero means every row has such a detail row.
		ResultSet rs = con.createStatement().executeQuery("select count(*) from t_sys_operate_menu m where not exists"
				+ " (select 1 from t_sys_operate_menu_dtl d where d.name = m.prodname || '.' || m.modulename || '.'"
				+ " || m.opgroupname and m.ordernum like d.code || '.__')");
		rs.next();
		assertEquals(0, rs.getInt(1));
		con.close();
	}

	static String dataauth(String authname) throws Exception {
		ClientRequest req = new ClientRequest("平台:查询数据授权");
		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("authname", authname);
		req.addCommand(pcmd);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		return ((ParamCommand) resp.commandAt(1)).getValue("authitemvalue");
	}

	/**
	 * Sends the column-rights command for page 总账.凭证录入, component 凭证表格 and operator 7. cmd picks
	 * 保存, 查询 or 查询全部, and authid and isgrp name the owner. The model is attached only when given.
	 */
	static ServerResponse colauth(String cmd, String authid, String isgrp, DBTableModel dm) throws Exception {
		ClientRequest req = new ClientRequest("SYS:产品显示列授权命令处理");
		ParamCommand pc = new ParamCommand();
		pc.addParam("authid", authid);
		pc.addParam("isgrp", isgrp);
		pc.addParam("operatorid", "7");
		pc.addParam("pagename", "总账.凭证录入");
		pc.addParam("compname", "凭证表格");
		pc.addParam("accountsetid", "1");
		pc.addParam("cmd", cmd);
		req.addCommand(pc);
		if (dm != null) {
			DataCommand dc = new DataCommand();
			dc.setDbmodel(dm);
			req.addCommand(dc);
		}
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		return resp;
	}

	@Test
	public void columnsHiddenFromAGroupAreHiddenFromItsOperator() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:authtest", "tfn", "tfn");
		// Looked up in upper case, as Oracle stores unquoted names; the test is skipped rather
		// than failed when the table is absent.
		boolean hastable = con.getMetaData().getTables(null, null, "T_SYS_COLAUTH", null).next();
		con.close();
		Assume.assumeTrue("t_sys_colauth is not in the schema yet", hastable);
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		// A plain model with the four columns the column-rights save is sent, all varchar.
		for (String name : new String[] { "colname", "ishide", "isdbdata", "seqid" }) {
			cols.add(new DBColumnDisplayInfo(name, "varchar"));
		}
		DBTableModel dm = new DBTableModel(cols);
		dm.appendRow();
		dm.setItemValue(0, "colname", "money");
		dm.setItemValue(0, "ishide", "1");
		// Hides column money from group 3 (isgrp 1); 查询全部 then lists it under hidecol, as operator
		// 7 is in group 3.
		colauth("保存", "3", "1", dm);
		DBTableModel hidden = ((DataCommand) colauth("查询全部", "", "", null).commandAt(1)).getDbmodel();
		assertEquals("money", hidden.getItemValue(0, "hidecol"));
		dm.setItemValue(0, "ishide", "0");
		// Saving the same row with ishide 0 leaves the group's query with no rows.
		colauth("保存", "3", "1", dm);
		assertEquals(0, ((DataCommand) colauth("查询", "3", "1", null).commandAt(1)).getDbmodel().getRowCount());
	}

	@Test
	public void productsOfAnOperator() throws Exception {
		DBTableModel dm = new com.callebex.tfn.admin.operator.OperatorProductDbmodel();
		// Products 1 and 3 for operator 7, expected back in that order.
		for (String productid : new String[] { "1", "3" }) {
			int r = dm.getRowCount();
			dm.appendRow();
			dm.setItemValue(r, "productid", productid);
			dm.setItemValue(r, "operatorid", "7");
		}
		ClientRequest req = new ClientRequest("保存操作员可使用的产品");
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		req.addCommand(dc);
		ParamCommand pc = new ParamCommand();
		pc.addParam("operatorid", "7");
		req.addCommand(pc);
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		req = new ClientRequest("查询操作员可使用的产品");
		// The same ParamCommand, carrying operatorid 7, goes in the query.
		req.addCommand(pc);
		ServerResponse resp = SendHelper.sendRequest(req);
		DBTableModel products = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals(2, products.getRowCount());
		assertEquals("3", products.getItemValue(1, "productid"));
	}

	@Test
	public void copyingRightsToAnotherAccountsetAsksFirst() throws Exception {
		DBTableModel op = new OperateauthDbmodel();
		addRow(op, "operatorid", "7", "按部门编码授权", "01");
		save(op, "1", "7", "deptauth", "按部门编码授权");
		// The first copy with needcheck 1 gives an empty ask; the repeat gives ask 1 once the
		// rights are in account set 2; with needcheck empty, ask is empty again.
		ServerResponse resp = copy("1");
		assertEquals("", ((ParamCommand) resp.commandAt(1)).getValue("ask"));
		assertEquals("1", ((ParamCommand) copy("1").commandAt(1)).getValue("ask"));
		assertEquals("", ((ParamCommand) copy("").commandAt(1)).getValue("ask"));
	}

	@Test
	public void copyingRightsToTheirOwnAccountsetKeepsThem() throws Exception {
		DBTableModel op = new OperateauthDbmodel();
		addRow(op, "operatorid", "7", "按项目编码授权", "P01");
		save(op, "1", "7", "projectauth", "按项目编码授权");
		ClientRequest req = new ClientRequest("SYS:复制授权");
		ParamCommand pc = new ParamCommand();
		req.addCommand(pc);
		pc.addParam("accountsetid", "1");
		// Destinations include the source account set 1. P01 is found afterwards in both 1 and 3,
		// so the copy into its own set keeps the row.
		pc.addParam("destaccountsetid", "1,3");
		pc.addParam("sourceid", "7");
		pc.addParam("source", "1");
		pc.addParam("dadatype", "按项目编码授权");
		pc.addParam("needcheck", "");
		assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:authtest", "tfn", "tfn");
		ResultSet rs = con.createStatement().executeQuery("select accountsetid from t_operator_auth where operatorid = 7"
				+ " and authitemname = '按项目编码授权' and authitemvalue = 'P01' order by accountsetid");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertTrue(rs.next());
		assertEquals(3, rs.getInt(1));
		con.close();
	}

	@Test
	public void reportsGrantedToTheOperatorOverrideHisGroups() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:authtest", "tfn", "tfn");
		Statement st = con.createStatement();
		// Two reports in account set 1: report 11 is granted to the operator below and report 12
		// to his group.
		st.executeUpdate("insert into t_report (accountsetid, report_id, reportname, dr) values (1, 11, '资产负债表', 0)");
		st.executeUpdate("insert into t_report (accountsetid, report_id, reportname, dr) values (1, 12, '利润表', 0)");
		con.commit();
		con.close();
		DBTableModel op = new OperateauthDbmodel();
		addRow(op, "operatorid", "7", "财务报表授权", "11");
		save(op, "1", "7", "reportauth", "财务报表授权");
		DBTableModel grp = new GroupauthDbmodel();
		addRow(grp, "groupid", "3", "财务报表授权", "12");
		save(grp, "2", "3", "reportauth", "财务报表授权");
		ClientRequest req = new ClientRequest("report:查询报表");
		ParamCommand pc = new ParamCommand();
		// authflag 1 filters by rights; only 11 comes back, so the group's report 12 is not added
		// to the operator's own grant.
		pc.addParam("authflag", "1");
		pc.addParam("accountsetid", "1");
		req.addCommand(pc);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		DBTableModel reports = ((DataCommand) resp.commandAt(1)).getDbmodel();
		assertEquals(1, reports.getRowCount());
		assertEquals("11", reports.getItemValue(0, "report_id"));
	}

	/**
	 * Copies operator 7's 按部门编码授权 rights from account set 1 to 2, passing needcheck through.
	 */
	static ServerResponse copy(String needcheck) throws Exception {
		ClientRequest req = new ClientRequest("SYS:复制授权");
		ParamCommand pc = new ParamCommand();
		req.addCommand(pc);
		pc.addParam("accountsetid", "1");
		pc.addParam("destaccountsetid", "2");
		pc.addParam("sourceid", "7");
		pc.addParam("source", "1");
		pc.addParam("dadatype", "按部门编码授权");
		pc.addParam("needcheck", needcheck);
		ServerResponse resp = SendHelper.sendRequest(req);
		assertEquals("+OK", resp.getCommand());
		return resp;
	}
}
