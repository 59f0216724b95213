/*
 * Copies authorization settings, either to other account sets or to other users or user groups.
 * The user picks the targets in a modal dialog, and one server request is sent for them. The
 * picked ids are joined into one comma-separated string and sent with needcheck "1". If the reply
 * carries a non-empty ask value, the user is asked to confirm and the same request is resent with
 * needcheck empty. Each path ends in a message box showing completion, the server's reply command
 * or the exception message.
 */
package com.callebex.auth.client.authmanage.authdialog;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.utils.SendHelper;

import org.apache.log4j.Category;

public class AuthCopyService {
	static Category logger = Category.getInstance(AuthCopyService.class);
	
	/**
	 * 复制操作员授权
	 * @param accountsetid 当前账套
	 * @param sourceid    数据源
	 * @param source	数据源头
	 * @param datatype	 数据类型
	 */
	public static void copy(String accountsetid, String sourceid, String source, String datatype) {
		// The dialog is modal, so setVisible returns only after OK or Cancel; a cancel or a null
		// selection ends the copy without any request.
		AuthSelectAccountSetDlg dlg = new AuthSelectAccountSetDlg(accountsetid, sourceid, source);
		dlg.pack();
		dlg.setVisible(true);
		if (!dlg.isOk()) {
			return;
		}
		if (dlg.getSelectaccountsetid() == null)
			return;
		String[] destaccountsetid = dlg.getSelectaccountsetid();
		// Joins the chosen ids with commas and no trailing separator, e.g. {"3","5"} becomes
		// "3,5".
		StringBuffer sb = new StringBuffer();
		for (String destid : destaccountsetid) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(destid);
		}
		copy(accountsetid, sb.toString(), sourceid, source, datatype);
	}
	
	public static void copyAuthToOther(String accountsetid, String sourceid, String source, String datatype) {
		//影响用户的复制时的数据途径
		StringBuffer sb = new StringBuffer();
		// A null or empty source does nothing; values other than "1" and "2" also fall through
		// both branches with no dialog and no request.
		if (source == null || "".equals(source))
			return;
		if ("1".equals(source)) {  //用户授权复制
			AuthSelectOperatorDlg dlg = new AuthSelectOperatorDlg(sourceid,accountsetid);
			dlg.pack();
			dlg.setVisible(true);
			if (!dlg.isOk()) {
				return;
			}
			if (dlg.getSelectoperatorid() == null)
				return;
			String[] destoperatorid = dlg.getSelectoperatorid();
			for (String destid : destoperatorid) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(destid);
			}
			// Both branches pass needcheck "1", so the server is first asked to check for existing
			// authorizations.
			doGrpcopyAuth(accountsetid, sb.toString(), sourceid, source, datatype, "1");
		}
		if ("2".equals(source)) {  //用户组
			AuthSelectOperatorGrpDlg dlg = new AuthSelectOperatorGrpDlg(sourceid);
			dlg.pack();
			dlg.setVisible(true);
			if (!dlg.isOk()) {
				return;
			}
			if (dlg.getSelectgrpid() == null)
				return;
			String[] destgrpid = dlg.getSelectgrpid();
			for (String destid : destgrpid) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(destid);
			}
			doGrpcopyAuth(accountsetid, sb.toString(), sourceid, source, datatype, "1");
		}
		return;
	}
	
	/**
	 * Always starts with needcheck "1"; docopy clears it only after the user confirms an
	 * overwrite.
	 */
	private static void copy(String accountsetid, String destaccountsetid, String sourceid, String source, String dadatype) {
		docopy(accountsetid, destaccountsetid, sourceid, source, dadatype, "1");
	}

	private static void docopy(String accountsetid, String destaccountsetid, String sourceid, String source, String dadatype, String needcheck) {
		ClientRequest req = new ClientRequest("SYS:复制授权");
		ParamCommand pc = new ParamCommand();
		req.addCommand(pc);
		pc.addParam("accountsetid", accountsetid);
		pc.addParam("destaccountsetid", destaccountsetid);
		pc.addParam("sourceid", sourceid);
		pc.addParam("source", source);
		pc.addParam("dadatype", dadatype);
		pc.addParam("needcheck", needcheck);
		try {
			ServerResponse rsp = SendHelper.sendRequest(req);
			
			String cmd = rsp.getCommand();
			// On a reply starting with +OK, the parameters are read from the command at index 1;
			// any other reply command text is shown to the user as the error.
			if (cmd.startsWith("+OK")) {
				ParamCommand pcr = (ParamCommand) rsp.commandAt(1);
				if (pcr.getValue("ask").length() > 0) {
					if (ErrorManager.askYesno(null, "提示", "目标账套已经设置了授权,确认要复制吗?")) {
						// Resending with needcheck empty repeats the same copy; if the user
						// answers no, nothing more is sent and no completion message appears.
						docopy(accountsetid, destaccountsetid, sourceid, source, dadatype, "");
					}
				} else {
					CMessageDialog.infoMessage("提示", "复制完成");
				}
			} else {
				CMessageDialog.errorMessage("提示", cmd);
			}
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.errorMessage("提示", e.getMessage());
		}
	}
	
	/**
	 * 复制用户/用户组授权
	 * @param accountsetid
	 * @param destsourceid
	 * @param sourceid
	 * @param source
	 * @param dadatype
	 * @param needcheck
	 */
	private static void doGrpcopyAuth(String accountsetid, String destsourceid, String sourceid, String source, String dadatype, String needcheck) {
		// Follows the same request, reply and confirmation flow as docopy, but under a different
		// command name and with the targets passed as destsourceid.
		ClientRequest req = new ClientRequest("SYS:用户/用户组权限复制");
		ParamCommand pc = new ParamCommand();
		req.addCommand(pc);
		pc.addParam("accountsetid", accountsetid);
		pc.addParam("destsourceid", destsourceid);
		pc.addParam("sourceid", sourceid);
		pc.addParam("source", source);
		pc.addParam("dadatype", dadatype);
		pc.addParam("needcheck", needcheck);
		try {
			ServerResponse rsp = SendHelper.sendRequest(req);
			
			String cmd = rsp.getCommand();
			if (cmd.startsWith("+OK")) {
				ParamCommand pcr = (ParamCommand) rsp.commandAt(1);
				if (pcr.getValue("ask").length() > 0) {
					if (ErrorManager.askYesno(null, "提示", "目标账套已经设置了授权,确认要复制吗?")) {
						doGrpcopyAuth(accountsetid, destsourceid, sourceid, source, dadatype, "");
					}
				} else {
					CMessageDialog.infoMessage("提示", "复制完成");
				}
			} else {
				CMessageDialog.errorMessage("提示", cmd);
			}
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.errorMessage("提示", e.getMessage());
		}
	}
}
