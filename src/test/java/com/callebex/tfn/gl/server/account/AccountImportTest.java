package com.callebex.tfn.gl.server.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.SendHelper;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.gl.server.GlJobsTest;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The chart import (科目引入), on its own database: the imported sets hold the same account codes. */
public class AccountImportTest {
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void open() throws Exception {
		GlJobsTest.openAccountset(folder, "acctimp");
	}

	/**
	 * AccountController.onImport: each chart AccountImpDlg offers, imported into a new account set; its accounts
	 * arrive with cash and bank flagged, profit and loss marked and a 本年利润-like account to close them into, with the
	 * chart's report templates and analysis settings (normal edition). GL:导入缺省报表 then imports the templates again.
	 */
	@Test
	public void everyChartImported() throws Exception {
		String[] charts = { "2007年新会计准则", "2013年小企业会计准则", "2001年企业会计制度", "小企业会计制度", "行政单位会计制度",
				"事业单位会计制度", "民间非盈利组织会计制度", "高等学校会计制度", "基层医疗卫生机构", "2011年医院会计制度",
				"2011年新农保基金核算办法", "工会会计制度", "典当行业新会计准则", "农村集体经济组织会计制度", "个体工商户会计制度" };
		Connection con = new RequestProcessorAdapter().getConnection();
		Statement st = con.createStatement();
		for (int i = 0; i < charts.length; i++) {
			st.executeUpdate("insert into t_sys_accountset (accountsetid, accountsetname, startyear, startmonth) values ("
					+ (100 + i) + ", '" + charts[i] + "', 2026, 1)");
			st.executeUpdate("insert into pub_formoney (accountsetid, fmid, fmname, fmflag, exchange, convertype) values ("
					+ (100 + i) + ", " + (100 + i) + ", '人民币', 0, 1, 1)");
		}
		con.commit();
		TUserinfo user = TUserinfo.getCurrentoperator();
		try {
			for (int i = 0; i < charts.length; i++) {
				ClientRequest req = new ClientRequest("GL:导入缺省科目");
				req.addCommand(new StringCommand(charts[i]));
				req.addCommand(new StringCommand("" + (100 + i)));
				assertEquals(charts[i], "+OK", GlJobsTest.sendNotClose(req).getCommand());
				ResultSet rs = st.executeQuery("select count(*), count(case when cashflag = 1 then 1 end),"
						+ " count(case when cashflag = 2 then 1 end), count(case when profitflag = 1 and isleaf = 1 then 1 end),"
						+ " count(case when yprofitflag = 1 and isleaf = 1 then 1 end) from t_gl_account where accountsetid = " + (100 + i));
				rs.next();
				assertTrue(charts[i], rs.getInt(1) > 20 && rs.getInt(2) == 1 && rs.getInt(3) >= 1 && rs.getInt(4) > 0 && rs.getInt(5) > 0);
				rs = st.executeQuery("select count(*) from t_als_report_col where accountsetid = " + (100 + i));
				rs.next();
				assertTrue(charts[i], rs.getInt(1) > 10);
				user.setAccountsetid("" + (100 + i));
				req = new ClientRequest("GL:导入缺省报表");
				req.addCommand(new StringCommand(charts[i]));
				assertEquals(charts[i], "+OK", SendHelper.sendRequest(req).getCommand());
				user.setAccountsetid("1");
			}
		} finally {
			user.setAccountsetid("1");
			con.close();
			// the report templates the import copies under the working directory
			for (int i = 0; i < charts.length; i++) {
				File dir = new File(CurrentappHelper.getClassesdir(), "report/" + (100 + i));
				File[] files = dir.listFiles();
				for (int k = 0; files != null && k < files.length; k++) {
					files[k].delete();
				}
				dir.delete();
			}
		}
	}
}
