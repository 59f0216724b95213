/*
 * Stores report models as Gson JSON, both in local files and on the server. Saving writes the
 * model to a per-account-set file under the class directory and then uploads that file in chunks.
 * Downloading fetches chunks into the same file and parses it with open. Every request carries the
 * current operator's account set id.
 */
package com.callebex.tfn.rpt.client.report.nreport.store;

import com.google.gson.Gson;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.CurrentdirHelper;
import com.callebex.np.utils.MD5Helper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.rpt.client.report.model.ReportModel;
import com.callebex.tfn.rpt.client.report.nreport.ui.Init;
import com.callebex.tpexp.tpclient.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DefaultReportStore implements ReportStore {
	Gson gson = new Gson();

	@Override
	public void save(ReportModel model, File outFile) throws Exception {
		// Clears the report id on the caller's model before serializing, so the written file has
		// no server id, and the model keeps the empty id afterwards.
		model.setReportId("");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outFile);
			String s = gson.toJson(model);
			out.write(s.getBytes());
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	@Override
	public void save(ReportModel model) throws Exception {
		this.save(model, false);
	}

	/**
	 * Shared by save and saveContainsValues. The cell values are stashed first and, unless
	 * containsValue is true, replaced with an empty map for the JSON. The finally block puts them
	 * back after the upload.
	 */
	private void save(ReportModel model, boolean containsValue) throws Exception {
		model.beforesave();
		Map<String, Map<String, String>> values = model.getValues();
		if (!containsValue) {
			model.setValues(new HashMap<String, Map<String, String>>());
		}
		model.setmodify(false);

		String s = gson.toJson(model);

		File dir = CurrentdirHelper.getClassdir();
		System.out.println(dir.getPath());
		File planfile = reportFile(dir,
				TUserinfo.getCurrentoperator().getAccountsetid(), model.getName());
		planfile.getParentFile().mkdirs();

		FileOutputStream out = null;
		try {

			out = new FileOutputStream(planfile);
			out.write(s.getBytes());
		} finally {
			FileUtils.closeQuietly(out);
		}

		int length = (int) planfile.length();

		int buflen = 100 * 1024;
		byte[] buf = new byte[buflen];
		int totalsend = 0;

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(planfile);

			// Each pass sends one chunk of up to 100 KB with its start offset, plus a finished
			// flag once no bytes remain. A 250 KB file goes as 102400, 102400 and 51200 bytes at
			// offsets 0, 102400 and 204800, with the last chunk marked finished. Any reply not
			// starting with +OK aborts, using that reply as the message.
			while (length > 0) {

				ClientRequest req = new ClientRequest("npclient:上传报表");
				ParamCommand pcmd = new ParamCommand();
				req.addCommand(pcmd);

				int rd = fin.read(buf);
				pcmd.addParam("reportid", model.getReportId());
				pcmd.addParam("reportname", model.getName());
				pcmd.addParam("accountsetid", TUserinfo.getCurrentoperator()
						.getAccountsetid());
				pcmd.addParam("length", String.valueOf(rd));
				pcmd.addParam("startpos", String.valueOf(totalsend));
				totalsend += rd;
				length -= rd;
				pcmd.addParam("finished", length == 0 ? "true" : "false");

				BinfileCommand bincmd = new BinfileCommand(buf, 0, rd);
				req.addCommand(bincmd);
				ServerResponse resp = SendHelper.sendRequest(req);
				String resultcmd = resp.getCommand();
				if (!resultcmd.startsWith("+OK")) {
					throw new Exception(resultcmd);
				}
			}

		} finally {
			if (fin != null)
				fin.close();
			model.setValues(values);
		}
	}

	/**
	 * Parses a JSON report file and marks it unmodified. Any read or parse failure prints the
	 * stack trace and returns null, so callers must check for null.
	 */
	@Override
	public ReportModel open(File file) {
		FileReader reader = null;
		try {
			reader = new FileReader(file);
			ReportModel model = gson.fromJson(reader, ReportModel.class);
			model.setmodify(false);
			return model;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtils.closeQuietly(reader);
		}
	}

	/**
	 * Lists the reports for the current operator and account set, with authflag 1 or 0 taken from
	 * isAuth. Only an exact +OK reply counts, and the table comes from the second response
	 * command. Other replies and any exception give null.
	 */
	@Override
	public DBTableModel listReport(boolean isAuth) {
		ClientRequest request = new ClientRequest("report:查询报表");
		ParamCommand pcmd = new ParamCommand();
		request.addCommand(pcmd);
		pcmd.addParam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		pcmd.addParam("userid", TUserinfo.getCurrentoperator().getOperatorid());

		if (isAuth) {
			pcmd.addParam("authflag", "1");
		} else {
			pcmd.addParam("authflag", "0");
		}

		ServerResponse resp;
		try {
			resp = SendHelper.sendRequest(request);
			if (!resp.getCommand().equals("+OK")) {
				return null;
			}
			DataCommand cmd = (DataCommand) resp.commandAt(1);
			return cmd.getDbmodel();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public ReportModel download(String name) throws Exception {
		File dir = CurrentdirHelper.getClassdir();
		System.out.println(dir.getPath());
		File planfile = reportFile(dir,
				TUserinfo.getCurrentoperator().getAccountsetid(), name);
		planfile.getParentFile().mkdirs();
		// When there is no local copy, a fixed marker is sent in place of its MD5. Otherwise the
		// hash of the existing file goes to the server.
		String clientmd5 = "not exists";
		if (planfile.exists()) {
			clientmd5 = MD5Helper.MD5(planfile);
		}
		int startpos = 0;
		// Requests chunks from startpos until a reply has zero length or says finished. Only
		// replies starting with -ERROR throw. A zero-length reply leaves the local file untouched,
		// so open then reads whatever copy is already there.
		while (true) {
			ClientRequest req = new ClientRequest("npclient:下载报表");
			ParamCommand pcmd = new ParamCommand();
			req.addCommand(pcmd);
			pcmd.addParam("reportfilename", planfile.getName());
			pcmd.addParam("clientmd5", clientmd5);
			pcmd.addParam("accountsetid", TUserinfo.getCurrentoperator()
					.getAccountsetid());
			pcmd.addParam("accyear", TUserinfo.getCurrentoperator().getAccyear());
			pcmd.addParam("startpos", String.valueOf(startpos));

			ServerResponse resp = SendHelper.sendRequest(req);
			String respstr = resp.getCommand();
			if (respstr.startsWith("-ERROR")) {
				throw new Exception(respstr);
			}
			ParamCommand respcmd = (ParamCommand) resp.commandAt(1);
			int length = Integer.parseInt(respcmd.getValue("length"));
			String finished = respcmd.getValue("finished");
			if (length == 0) {
				break;
			}
			FileOutputStream fout = null;
			try {
				planfile.getParentFile().mkdirs();
				// The first chunk (startpos 0) truncates the file and later chunks append. After
				// chunks of 102400 and 51200 bytes, startpos is 153600 and the file holds both in
				// order.
				fout = new FileOutputStream(planfile, startpos != 0);
				BinfileCommand bcmd = (BinfileCommand) resp.commandAt(2);
				fout.write(bcmd.getBindata());
			} finally {
				if (fout != null)
					fout.close();
			}
			startpos += length;
			if (finished.equals("true")) {
				break;
			}
		}
		System.out.println(planfile.getPath());
		return open(planfile);
	}

	/**
	 * Builds dir/accountsetid/name.rpt and compares canonical paths, so a name such as ../x that
	 * resolves outside the account set directory is refused with IOException. The trailing
	 * separator keeps a sibling such as accountsetid2 from passing the prefix test.
	 */
	private static File reportFile(File dir, String accountsetid, String name)
			throws IOException {
		File base = new File(dir, accountsetid);
		File file = new File(base, name + ".rpt");
		String basePath = base.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid report name: " + name);
		}
		return file;
	}

	public static void main(String[] args) throws Exception {
		Init.init();
		DefaultReportStore store = new DefaultReportStore();
		store.download("r");
	}


	/**
	 * Looks up a report by name in the current account set with dr equal to 0. Returns the first
	 * row's report_id, or an empty string when nothing matches; query errors propagate.
	 */
	@Override
	public String getReportId(String name) throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_report");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("reportname", "=", name, RemoteSelectHelper.VARCHAR);
		rsh.addparam("dr", "=", "0", RemoteSelectHelper.NUMBER);
		try {
			DBTableModel dm = rsh.select();
			if (dm.getRowCount() == 0) {
				return "";
			} else {
				return dm.getItemValue(0, "report_id");
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reverse of getReportId: filters by numeric report_id and dr 0 and returns the first row's
	 * reportname, or an empty string when nothing matches.
	 */
	@Override
	public String getReportName(String reportid) throws Exception {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_report");
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		rsh.addparam("report_id", "=", reportid, RemoteSelectHelper.NUMBER);
		rsh.addparam("dr", "=", "0", RemoteSelectHelper.NUMBER);
		try {
			DBTableModel dm = rsh.select();
			if (dm.getRowCount() == 0) {
				return "";
			} else {
				return dm.getItemValue(0, "reportname");
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The name is resolved first, so an unknown id passes an empty name to download.
	 */
	@Override
	public ReportModel downloadById(String reportId) throws Exception {
		String name = getReportName(reportId);
		return download(name);
	}

	/**
	 * Unlike save, writes the model as it is, keeping its report id and cell values.
	 */
	@Override
	public void export(File file, ReportModel model) throws Exception {
		String s = gson.toJson(model);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(s.getBytes());
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	/**
	 * Reports failures itself with an error dialog, and returns false for any reply other than
	 * exactly +OK or for any exception.
	 */
	@Override
	public boolean delReport(String reportId, String reportName) {
		ClientRequest req = new ClientRequest("report:删除报表");
		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		pcmd.addParam("reportname", reportName);
		pcmd.addParam("reportid", reportId);
		pcmd.addParam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());

		ServerResponse resp;
		try {
			resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().equals("+OK")) {
				CMessageDialog.errorMessage("提示", resp.getCommand());
				return false;
			}
			return true;
		} catch (Exception e) {
			CMessageDialog.errorMessage("提示", e.getMessage());
			return false;
		}
	}

	@Override
	public void saveContainsValues(ReportModel model) throws Exception {
		this.save(model, true);
	}

}
