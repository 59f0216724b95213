/*
 * Uploads a local file to the server in chunks of up to 100 KB. Each chunk goes as its own request
 * carrying the parameters and that chunk's bytes. The upload stops at the first reply that does
 * not start with "+OK", and that reply is kept for getErrormessage.
 */
package com.callebex.tfn.common.baseimpemp;

import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.SendHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

/**
 * 把要导入的文件上传到服务器，之后的导入请求(SYS:导入excel、smart:通用导入:读取临时数据)只带文件名。
 * 与上传报表同一方式分段发送：每段带 filename、导入方案 plannames(以逗号分隔)、startpos、length、finished 和本段字节。
 */
public class ZxUploadHelper {
	public static final String COMMAND = "npclient:上传导入文件";
	/**
	 * Holds the last failure text. It is empty until a failure, and a later successful upload does
	 * not reset it.
	 */
	String errormessage = "";

	public boolean uploadZxfile(File file, Vector<String> plannames) throws Exception {
		if (!file.isFile()) {
			errormessage = "文件不存在:" + file.getPath();
			return false;
		}
		long length = file.length();
		byte[] buf = new byte[1024 * 100];
		int startpos = 0;
		try (FileInputStream fin = new FileInputStream(file)) {
			do {
				// read returns -1 at the end of the file. Clamping it to 0 lets an empty file
				// still send one chunk with length 0 and finished true.
				int rd = Math.max(fin.read(buf), 0);
				ClientRequest req = new ClientRequest(COMMAND);
				ParamCommand pcmd = new ParamCommand();
				pcmd.addParam("filename", file.getName());
				// The same comma-joined plan list goes with every chunk; an empty Vector gives "".
				pcmd.addParam("plannames", String.join(",", plannames));
				pcmd.addParam("startpos", String.valueOf(startpos));
				pcmd.addParam("length", String.valueOf(rd));
				// Only the chunk that reaches the file length is marked finished. Example: a
				// 256000-byte file is sent as 102400, 102400 and 51200 bytes, and only the third
				// is marked finished.
				pcmd.addParam("finished", startpos + rd >= length ? "true" : "false");
				req.addCommand(pcmd);
				req.addCommand(new BinfileCommand(buf, 0, rd));
				ServerResponse resp = SendHelper.sendRequest(req);
				if (!resp.getCommand().startsWith("+OK")) {
					errormessage = resp.getCommand();
					return false;
				}
				// The next chunk's startpos is the running total of bytes sent, so the server can
				// place each chunk.
				startpos += rd;
			} while (startpos < length);
		}
		return true;
	}

	public String getErrormessage() {
		return errormessage;
	}
}
