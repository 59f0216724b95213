/*
 * Answers one piece of a report download. The file is report/<accountsetid>/<reportfilename> under
 * the classes directory, and a name that resolves outside that directory is refused. At most PIECE
 * bytes are read from startpos, so a whole file takes repeated requests, each with startpos
 * advanced by the previous length, until finished is true. A matching clientmd5 skips the read
 * entirely.
 */
package com.callebex.tfn.rpt.server.report;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.MD5Helper;
import com.callebex.npserver.server.CurrentappHelper;
import com.callebex.npserver.server.RequestProcessorAdapter;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * npclient:下载报表: hands a report file that UploadReport_dbprocess stored (report/<accountsetid>/<name> under
 * the classes directory) to the client in pieces from startpos: "+OK", Param{length, finished}, Binfile. Length
 * 0 when the client's copy has the same MD5 or nothing is left.
 */
public class Reportdownload_dbprocess extends RequestProcessorAdapter {
	static final String COMMAND = "npclient:下载报表";
	static final int PIECE = 64 * 1024;

	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		if (!req.getCommand().equals(COMMAND)) {
			// For any other command it returns -1 and adds nothing to resp.
			return -1;
		}
		ParamCommand pc = (ParamCommand) req.commandAt(1);
		File reportdir = new File(CurrentappHelper.getClassesdir(), "report");
		File reportfile = new File(reportdir, pc.getValue("accountsetid") + "/" + pc.getValue("reportfilename"));
		// The appended separator keeps a sibling directory such as "report2" from passing the
		// prefix test, and canonical paths resolve any ".." in either value.
		if (!reportfile.getCanonicalPath().startsWith(reportdir.getCanonicalPath() + File.separator)) {
			resp.addCommand(new StringCommand("-ERROR:invalid report name"));
			return 0;
		}
		if (!reportfile.isFile()) {
			resp.addCommand(new StringCommand("-ERROR:报表文件" + pc.getValue("reportfilename") + "不存在"));
			return 0;
		}
		// Non-numeric startpos throws NumberFormatException out of process.
		int startpos = Integer.parseInt(pc.getValue("startpos"));
		byte[] buf = new byte[0];
		// When the MD5 values match, buf stays empty and the answer's length is 0.
		if (!MD5Helper.MD5(reportfile).equals(pc.getValue("clientmd5"))) {
			RandomAccessFile in = new RandomAccessFile(reportfile, "r");
			try {
				// Math.max keeps left at 0 when startpos is past the end. For example, a
				// 100000-byte file with startpos 65536 gives 34464 bytes and finished true.
				long left = Math.max(0, in.length() - startpos);
				buf = new byte[(int) Math.min(PIECE, left)];
				in.seek(startpos);
				in.readFully(buf);
			} finally {
				in.close();
			}
		}
		resp.addCommand(new StringCommand("+OK"));
		ParamCommand rpc = new ParamCommand();
		rpc.addParam("length", String.valueOf(buf.length));
		rpc.addParam("finished", String.valueOf(startpos + buf.length >= reportfile.length()));
		resp.addCommand(rpc);
		resp.addCommand(new BinfileCommand(buf, 0, buf.length));
		return 0;
	}
}
