/*
 * Downloads a module file in segments. Each request carries startpos, the count of bytes received
 * so far, and the reply gives a length, a finished flag and the segment's bytes, which go into the
 * target file. The loop ends when finished is "true" or a segment is empty; any failure leaves its
 * reason in errormessage and returns false.
 */
package com.callebex.npclient.download;

import com.callebex.np.communicate.BinfileCommand;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.utils.SendHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 从服务器下载模块文件到本地目录，分段请求(与下载报表文件同一方式)：每次带上已收到的长度 startpos，
 * 服务器返回本段长度 length、是否完成 finished 和本段的字节，直到完成。
 */
public class MThreadDownloadhelper {
	public static final String COMMAND = "npclient:下载模块文件";
	String errormessage = "";

	/**
	 * @param clientmd5 本地文件的 md5，本地没有时为 "not exists"
	 * @return 下载完成为 true，否则 getErrormessage 给出原因
	 */
	public boolean downloadFile(String modulename, String filename, String clientmd5, File targetdir) {
		File target = new File(targetdir, filename);
		int startpos = 0;
		String finished;
		try {
			// The directory is made before the first request so the output stream can create the
			// file.
			targetdir.mkdirs();
			do {
				ClientRequest req = new ClientRequest(COMMAND);
				ParamCommand pcmd = new ParamCommand();
				pcmd.addParam("modulename", modulename);
				pcmd.addParam("filename", filename);
				pcmd.addParam("clientmd5", clientmd5);
				pcmd.addParam("startpos", String.valueOf(startpos));
				req.addCommand(pcmd);
				ServerResponse resp = SendHelper.sendRequest(req);
				// A reply not starting with "+OK" ends the download, its command text becoming the
				// error.
				if (!resp.getCommand().startsWith("+OK")) {
					errormessage = resp.getCommand();
					return false;
				}
				ParamCommand respcmd = (ParamCommand) resp.commandAt(1);
				int length = Integer.parseInt(respcmd.getValue("length"));
				finished = respcmd.getValue("finished");
				// An empty segment ends the download as a success even when finished is not
				// "true".
				if (length == 0) {
					break;
				}
				// The first segment (startpos 0) overwrites any old file and later ones append:
				// after segments of 4096 and 1000 bytes the next request asks from 5096.
				try (FileOutputStream fout = new FileOutputStream(target, startpos != 0)) {
					fout.write(((BinfileCommand) resp.commandAt(2)).getBindata());
				}
				startpos += length;
			} while (!"true".equals(finished));
			return true;
		} catch (Exception e) {
			errormessage = e.getMessage();
			return false;
		}
	}

	public String getErrormessage() {
		return errormessage;
	}
}
