package com.callebex.tpexp.tpclient.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.auth.client.authmanage.authdialog.authdbmodel.OperateauthDbmodel;
import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A new account set set up on its screens: the rights its pages ask for, its bill-number rules. */
public class NewAccountsetPagesTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void login() throws Exception {
		FinancePagesTest.login(folder.getRoot());
	}

	static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1521:financetest", "tfn", "tfn");
	}

	/**
	 * An ordinary operator is refused 新增 on 基础数据.结算方式 until the administration grants him the item
	 * 基础数据.结算方式.能否新增, which the grant lists (SYS:查询全部操作授权) offer.
	 */
	@Test
	public void aPageRightIsGrantedAndThenAllowed() throws Exception {
		try (Connection con = connect()) {
			con.createStatement().executeUpdate("insert into t_sys_operator (operatorid, operatorcode, operatorname, password)"
					+ " values (7, 'c', '会计', 'p')");
			con.commit();
		}
		TUserinfo admin = TUserinfo.getCurrentoperator();
		TUserinfo user = new TUserinfo("7", "会计");
		user.setAccountsetid("1");
		user.setAccyear("2026");
		user.setAccmonth("12");
		TUserinfo.setCurrentoperator(user);
		// what the client loads at his login
		ClientRegistAuthMenu.getInstance().setsystemoperflag();
		ClientauthManager.getInstance().load();
		try {
			Pagedefine page = FinancePagesTest.open("基础数据.结算方式");
			SpcompManager compmgr = page.getCompmanager();
			ISppaneComponent table = page.getComp("基础数据.结算方式_table");
			int rows = table.getRowcount();
			assertEquals(-1, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), ""));
			assertEquals(rows, table.getRowcount());

			ClientRequest req = new ClientRequest("SYS:查询全部操作授权");
			req.addCommand(new ParamCommand());
			DBTableModel items = ((DataCommand) SendHelper.sendRequest(req).commandAt(1)).getDbmodel();
			String item = null;
			for (int r = 0; r < items.getRowCount(); r++) {
				if ((items.getItemValue(r, "prodname") + "." + items.getItemValue(r, "opgroupname") + "."
						+ items.getItemValue(r, "authmenuname")).equals("基础数据.结算方式.能否新增"))
					item = "基础数据.结算方式.能否新增";
			}
			assertEquals("基础数据.结算方式.能否新增", item);
			DBTableModel grant = new OperateauthDbmodel();
			grant.appendRow();
			grant.setItemValue(0, "operatorid", "7");
			grant.setItemValue(0, "authitemname", item);
			grant.setItemValue(0, "authitemvalue", "1");
			grant.setItemValue(0, "accountsetid", "1");
			req = new ClientRequest("SYS:保存授权");
			DataCommand dc = new DataCommand();
			dc.setDbmodel(grant.getModifiedData());
			req.addCommand(dc);
			ParamCommand pc = new ParamCommand();
			pc.addParam("operatorauth", "能否");
			pc.addParam("accountsetid", "1");
			pc.addParam("sourceid", "7");
			pc.addParam("source", "1");
			req.addCommand(pc);
			TUserinfo.setCurrentoperator(admin);
			assertEquals("+OK", SendHelper.sendRequest(req).getCommand());
			TUserinfo.setCurrentoperator(user);

			ClientauthManager.getInstance().load();
			assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), ""));
			assertEquals(rows + 1, table.getRowcount());
		} finally {
			TUserinfo.setCurrentoperator(admin);
			ClientRegistAuthMenu.getInstance().setsystemoperflag();
		}
	}

	/**
	 * 基础数据.单据编号规则: a rule added and saved numbers the documents of its type; a rule of another type
	 * saves even when the type of the table's first rule already has documents.
	 */
	@Test
	public void aBillnoRuleIsAddedAndNumbersADocument() throws Exception {
		Pagedefine page = FinancePagesTest.open("基础数据.单据编号规则");
		SpcompManager compmgr = page.getCompmanager();
		ISppaneComponent table = page.getComp("基础数据.单据编号规则_table");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), ""));
		int row = table.getRowcount() - 1;
		table.setItemvalue(row, "billtypes", "1");
		table.setItemvalue(row, "prefix", "CG");
		table.setItemvalue(row, "numlen", "4");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("CG2026120001", BillNoHelper.getBillNo("1", "2026", "12"));
		assertEquals("CG2026120002", BillNoHelper.getBillNo("1", "2026", "12"));

		try (Connection con = connect()) {
			Statement st = con.createStatement();
			st.executeUpdate("insert into t_su_purchase (accountsetid, billno) values (1, 'CG2026120001')");
			con.commit();
		}
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:新增记录"), ""));
		row = table.getRowcount() - 1;
		assertTrue(row > 0);
		table.setItemvalue(row, "billtypes", "6");
		table.setItemvalue(row, "prefix", "XF");
		table.setItemvalue(row, "numlen", "3");
		assertEquals(0, compmgr.fireCommandEvent(new CompEventDefine("命令:保存"), ""));
		assertEquals("XF202612001", BillNoHelper.getBillNo("6", "2026", "12"));
	}
}
