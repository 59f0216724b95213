/*
 * Server handler for the report approval command. It loads the saved report definition for the
 * user's account set, binds a calculation context, and checks a list of rule expressions against
 * the report's values at the requested tab index. The ParamCommand at request position 2 supplies
 * reportName, expr, msg and index. calc gathers every failed rule into one message. Once the
 * calculation completes, the response carries "+OK" followed by either that message or the
 * approval text with msg appended, so failures arrive in the second command rather than as an
 * error.
 */
package com.callebex.tfn.rpt.server.report;

import com.google.gson.Gson;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.CallbackIF;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.tfn.rpt.client.report.CalcContext;
import com.callebex.tfn.rpt.client.report.ContextBean;
import com.callebex.tfn.rpt.client.report.ReportUtils;
import com.callebex.tfn.rpt.client.report.calc.ReportCalculator;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tpexp.tpclient.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;

import org.apache.log4j.Category;

public class ReportApprovedbprocess extends RequestProcessorAdapter {

	Category logger = Category.getInstance(ReportApprovedbprocess.class);

	String COMMAND = "report:审核报表";

	Gson gson = new Gson();

	public int process(final TUserinfo userinfo, ClientRequest req,
			final ServerResponse resp) throws Exception {
		/**
		 * 执行审核报表命令
		 */
		final ParamCommand pc = (ParamCommand) req.commandAt(2);
		exec(new CallbackIF() {
			public void exec(Connection con) throws Exception {

				String accountsetid = userinfo.getAccountsetid();

				// The file name is the requested report name plus ".rpt", resolved under
				// report/<account set id> in the classes directory.
				String reportName = pc.getValue("reportName") + ".rpt";

				String reportId = pc.getValue("reportId");

				String expr = pc.getValue("expr");

				String accyear = userinfo.getAccyear();
				
				String msg=pc.getValue("msg");

				// index must be numeric, because Integer.parseInt throws otherwise.
				int index = Integer.parseInt(pc.getValue("index"));

				File classdir = CurrentappHelper.getClassesdir();
				File dir = new File(classdir, "report/" + accountsetid);

				ReportModel model = null;
				FileReader reader = null;
				try {
					reader = new FileReader(reportFile(dir, reportName));
					model = gson.fromJson(reader, ReportModel.class);

				} catch (Exception e) {
					throw e;
				}

				finally {
					FileUtils.closeQuietly(reader);
				}
				if (model == null)
					throw new Exception("计算失败，找不到对应的报表文件");

				model.setCurrentIndex(index);

				ContextBean bean = new ContextBean(con, userinfo, model);

				// The context is removed in finally, so it does not outlive this calculation when
				// calc throws.
				CalcContext.set(bean);

				String ret;
				try {
					ret = calc(model, expr, index);
				}
				finally {
					CalcContext.remove();
				}

				con.commit();

				resp.addCommand(new StringCommand("+OK"));

				// An empty result means no rule failed.
				if (ret.length() == 0)
					ret="审核通过:"+msg;
				resp.addCommand(new StringCommand(ret));
			}

		}, resp);

		return super.process(userinfo, req, resp);
	}

	/**
	 * Resolves reportName inside dir and rejects, with FileNotFoundException, any name whose
	 * canonical path falls outside dir, such as "../other.rpt".
	 */
	private static File reportFile(File dir, String reportName) throws IOException {
		File file = new File(dir, reportName);
		String base = dir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new FileNotFoundException(reportName);
		return file;
	}

	protected String calc(ReportModel model, String expr, int index) {

		ReportCalculator calc = new ReportCalculator(model);

		// Rules are separated by ';' and each is checked on its own. A rule's exception is logged
		// and recorded, so one bad rule does not stop the rest.
		String[] exprs = expr.split(";");
		
		StringBuffer sb=new StringBuffer();
		
		for (String e : exprs) {
			try {
				// With no '=' or only a leading '=', the rule is evaluated alone and must yield
				// "true" in any letter case.
				if (e.indexOf('=')<=0) {
					String ret1 = calc.calcExpr(e.toString());
					if (!ret1.toLowerCase().equals("true")) {
						sb.append(e+",表达式计算结果不为真。");
					}
				}else {
						String[] er = e.split("=");
						// Exactly one '=' is required: "a==b" splits into three parts and is
						// reported as a setting error.
						if (er.length==2){
						String e1 = er[0];
						String e2 = er[1];
                        
						String ret1 = calc.calcExpr(e1.toString());
						String ret2 = calc.calcExpr(e2.toString());
						
						if (!ret1.toLowerCase().equals(ret2.toLowerCase())){
							// Sides whose text differs still pass when both are numbers and
							// DecimalHelper.comparaDecimal returns 0 for them.
							if(!ReportUtils.isNumber(ret1) || !ReportUtils.isNumber(ret2) || 
									DecimalHelper.comparaDecimal(ret1, ret2)!=0 ){
							
							sb.append(e+",表达式计算结果不为真。");
							}
						}	
						}else{
							sb.append(e+",表达式设置错误。");
						}
						
					
				}
			} catch (Exception ee) {

				logger.error(ee);
				sb.append(e+"计算出错,"+ee.getMessage());
			}
		}
		return sb.toString();
	}

}
