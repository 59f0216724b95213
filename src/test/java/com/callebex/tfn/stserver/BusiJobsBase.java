/*
 * Seeds the shared Oracle test database with one account set, one open period and one of each
 * master record, installs a system operator, and gives subclasses helpers that reach the server
 * the way the client does. openDatabase runs before each subclass's tests. It points tfn.datadir
 * at the class-wide temporary folder, sets the DefaultNPParam fields, inserts the seed rows
 * through sql and makes the operator current. Tests then build models with model and row, wrap
 * them with data and param, and send them through send, handle or saveBill. value reads results
 * straight from the tables over JDBC, and receive chains these helpers into one saved, approved
 * receipt.
 */
package com.callebex.tfn.stserver;

import static org.junit.Assert.assertEquals;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.CommandBase;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.CompModel;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * The set-up the business modules' job tests share: a new database with account set 1 in period 2026/12 (its
 * business period open) and one
 * goods, store, supplier, customer and employee, the logged-in state as TpLoginDialog leaves it, and requests built
 * as the controllers build them.
 */
public abstract class BusiJobsBase {
	/**
	 * JUnit creates this folder before openDatabase runs and deletes it after the test class
	 * finishes. Because the field is public and static in the base class, the rule also applies to
	 * each subclass that runs.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void openDatabase() throws Exception {
		// Points tfn.datadir at the temporary folder, so each test class gets a fresh, empty
		// directory for it.
		System.setProperty("tfn.datadir", folder.getRoot().getPath());
		DefaultNPParam.single = 1;
		DefaultNPParam.debugdbip = "127.0.0.1";
		DefaultNPParam.debugdbsid = "busitest";
		// Every seed row uses account set 1 and id 1, which the helpers and tests hard-code as
		// storeid, goodsid, supplyid and customid 1. Both checkout rows start at 0, and
		// aClosedBusinessPeriodRefusesChanges relies on that when it sets the flag and then resets
		// it.
		sql("insert into t_sys_accountset (accountsetid, accountsetname, startyear, startmonth) values (1, '测试账套', 2026, 12)",
				"insert into t_sys_period (accountsetid, accyear, accmonth, begindate, enddate, logicmm) values"
						+ " (1, 2026, 12, date '2026-12-01', date '2026-12-31', 202612)",
				"insert into t_sys_period_checkout (seqid, accountsetid, accyear, accmonth, logicmm, checkout)"
						+ " values (1, 1, 2026, 12, 202612, 0)",
				"insert into t_busi_period_checkout (seqid, accountsetid, accyear, accmonth, logicmm, checkout)"
						+ " values (1, 1, 2026, 12, 202612, 0)",
				"insert into t_busi_units_dtl (unitid, unitsid, unit, converrate, isbasic, accountsetid)"
						+ " values (1, 1, '个', 1, 1, 1)",
				"insert into pub_goods (goodsid, goodscode, goodsname, unitid, unitsid, usestatus, accmode, accountsetid)"
						+ " values (1, 'G01', '货品一', 1, 1, 1, 1, 1)",
				"insert into pub_store (storeid, storecode, storename, usestatus, accountsetid) values (1, 'S01', '仓库一', 1, 1)",
				"insert into pub_supplyer (supplyid, supplycode, supplyname, usestatus, accountsetid)"
						+ " values (1, 'V01', '供应商一', 1, 1)",
				"insert into pub_customer (customid, customcode, customname, usestatus, accountsetid)"
						+ " values (1, 'C01', '客户一', 1, 1)",
				"insert into pub_employee (employeeid, employeename, accountsetid) values (1, '职员一', 1)");
		// Adds one numbering rule per bill type from 1 to 60, with ruleid equal to the type. Type
		// 7, for instance, gets the prefix B7- and a number length of 4.
		for (int billtype = 1; billtype <= 60; billtype++) {
			sql("insert into t_busi_billno_rule (ruleid, accountsetid, billtypes, prefix, numlen) values (" + billtype
					+ ", 1, " + billtype + ", 'B" + billtype + "-', '4')");
		}
		// setCurrentoperator is static, so this one operator stays current for every test that
		// follows in the JVM.
		TUserinfo user = new TUserinfo("-1", "系统管理员");
		user.setAccgrpid("0");
		user.setAccountsetid("1");
		user.setAccyear("2026");
		user.setAccmonth("12");
		user.setOperatordate("2026-12-17");
		TUserinfo.setCurrentoperator(user);
	}

	/** Runs statements on the test database and commits. */
	protected static void sql(String... statements) throws Exception {
		// Each call opens its own connection. An exception from any statement skips the remaining
		// statements and the commit, while the finally block still closes the connection.
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:busitest", "tfn", "tfn");
		try {
			Statement st = con.createStatement();
			for (String s : statements) {
				st.executeUpdate(s);
			}
			con.commit();
		} finally {
			con.close();
		}
	}

	/** The first value of column col that select answers, numbers as plain decimals. */
	protected static String value(String select, String col) throws Exception {
		Connection con = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:busitest", "tfn", "tfn");
		try {
			java.sql.ResultSet rs = con.createStatement().executeQuery(select);
			// Only the first row is read, and a select that answers no row gives null.
			if (!rs.next()) {
				return null;
			}
			Object v = rs.getObject(col);
			// Oracle NUMBER values arrive as BigDecimal. Stripping zeros and printing plainly
			// turns 10.00 into 10 rather than 1E+1, so the result compares equal with the model
			// strings the tests assert against.
			return v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).stripTrailingZeros().toPlainString()
					: rs.getString(col);
		} finally {
			con.close();
		}
	}

	/**
	 * Commands are added in argument order, and replies are read back by position through
	 * commandAt, so callers pass them in the order the controllers use.
	 */
	protected static ServerResponse send(String command, CommandBase... commands) throws Exception {
		ClientRequest req = new ClientRequest(command);
		for (CommandBase c : commands) {
			req.addCommand(c);
		}
		return SendHelper.sendRequest(req);
	}

	/**
	 * Takes alternating names and values, so param("accmonth", "12", "value", "0") adds two
	 * parameters. An odd count throws ArrayIndexOutOfBoundsException on the last name.
	 */
	protected static ParamCommand param(String... namevalues) {
		ParamCommand pc = new ParamCommand();
		for (int i = 0; i < namevalues.length; i += 2) {
			pc.addParam(namevalues[i], namevalues[i + 1]);
		}
		return pc;
	}

	protected static DataCommand data(DBTableModel dm) {
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dm);
		return dc;
	}

	/** A new row of the component's model with the values of namevalues in it. */
	protected static DBTableModel row(DBTableModel dm, String... namevalues) {
		// r is the row count before appendRow, which makes it the new row's index. The same model
		// is returned so that calls can chain into data or saveBill.
		int r = dm.getRowCount();
		dm.appendRow();
		for (int i = 0; i < namevalues.length; i += 2) {
			dm.setItemValue(r, namevalues[i], namevalues[i + 1]);
		}
		return dm;
	}

	/**
	 * Builds an empty model whose columns are the component's column infos, ready for row.
	 */
	protected static DBTableModel model(String compname) {
		return new DBTableModel(CompModel.create(compname).getInfos());
	}

	/** Saves a bill as BREditmodeController.doSave sends it and answers the master's key. */
	protected static String saveBill(String command, String headcomp, DBTableModel head, String bodycomp,
			DBTableModel body) throws Exception {
		CompModel hm = CompModel.create(headcomp);
		CompModel bm = CompModel.create(bodycomp);
		String pk = null;
		// pk is taken from the last column the head component marks as key. If no column is
		// marked, pk stays null.
		for (com.callebex.np.gui.control.DBColumnDisplayInfo col : hm.getInfos()) {
			if (col.isIspk()) {
				pk = col.getColname();
			}
		}
		// Sends the table and view names of both components, then only the modified head rows,
		// then the modified body rows, in that order.
		ServerResponse resp = send(command, param("mastertable", hm.getDbtablename(), "masterview",
				hm.getDbviewname(), "detailtable", bm.getDbtablename(), "detailview", bm.getDbviewname(),
				"masterpkcolname", pk), data(head.getModifiedData()), data(body.getModifiedData()));
		// When this fails, JUnit's message includes the server's reply.
		// aPlanIsOrderedUpToItsQuantity reads that message for the remaining quantity.
		assertEquals("+OK", resp.getCommand());
		ResultCommand mrs = (ResultCommand) resp.commandAt(1);
		// The two result commands answer the head and the body in the order they were sent.
		// Applying them puts the assigned keys into the models: the master key read below, and
		// detail keys such as plandtlid that the purchasing tests read from body.
		head.setResult(mrs.getLineresults());
		body.setResult(((ResultCommand) resp.commandAt(2)).getLineresults());
		return head.getItemValue(0, pk);
	}

	/** A command of the handlers that take the operation name, then its parameters (Smart "命令处理"). */
	protected static String handle(String command, String operation, ParamCommand pc) throws Exception {
		// The operation word goes first as a StringCommand, then the parameters. Only the reply's
		// command text is returned, either +OK or an error.
		return send(command, new StringCommand(operation), pc).getCommand();
	}

	/** Receives qty of goods 1 into store 1 with an other receipt saved and approved, as StInController sends it. */
	protected static String receive(String billno, String qty) throws Exception {
		// The head and body use goods 1, store 1 and the seeded period. The receipt is approved
		// but not posted, so StJobsTest sees on-hand stock unchanged until it posts the detail.
		DBTableModel head = row(model("仓库管理.其他入库单总单_card"), "billno", billno, "busidate", "2026-12-17",
				"storeid", "1", "usestatus", "0", "accountsetid", "1", "accyear", "2026", "accmonth", "12");
		DBTableModel body = row(model("仓库管理.其他入库单细单_table"), "goodsid", "1", "goodsunitid", "1",
				"goodsqty", qty, "useprice", "2", "money", "0", "accountsetid", "1");
		String inid = saveBill("ST:其他入库单保存", "仓库管理.其他入库单总单_card", head, "仓库管理.其他入库单细单_table", body);
		assertEquals("+OK", handle("ST:其他入库单修改审核标记", "审核", param("inid", inid, "accyear", "2026",
				"accmonth", "12")));
		return inid;
	}
}
