/*
 * Generates vouchers from automatic transfer templates in the background, following the same
 * pattern as ProfitlossDbprocess. process matches the command, and onTransfertemplate takes the
 * condition and template tables from commands 1 and 2. It then reserves a transaction id, starts
 * TransferThread and replies with only that id. The thread runs TransfertemplateProc on its own
 * connection and files its response under that id with TransactionManager.
 */
package com.callebex.tfn.gl.server.transfertemplate;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.tfn.gl.server.transfertemplate.proc.TransfertemplateProc;

import java.sql.Connection;

/**
 * 自动转账处理类。
 */
public class TransfertemplateProcess extends RequestProcessorAdapter {
	private String COMMAND_TRANSFERTEMPLATE = "GL:自动转账生成凭证";

	public int process(TUserinfo userinfo, ClientRequest req,
			ServerResponse resp) throws Exception {
		String cmd = req.getCommand();
		if (!cmd.equals(COMMAND_TRANSFERTEMPLATE)) {
			return -1;
		}

		// Failures inside onTransfertemplate are written into resp, so process returns 0 whenever
		// the command matched.
		onTransfertemplate(req, resp, userinfo);

		return 0;
	}

	/**
	 * 执行处理
	 * 
	 * @param req
	 * @param resp
	 */
	private void onTransfertemplate(ClientRequest req, ServerResponse resp,
			TUserinfo userinfo) {
		DataCommand dc1 = (DataCommand) req.commandAt(1);
		DataCommand dc2 = (DataCommand) req.commandAt(2);
		DBTableModel conddm = dc1.getDbmodel();
		DBTableModel transdm = dc2.getDbmodel();
		try {
			int transactionid = TransactionManager.getInstance()
					.allowTransactionid();
			TransferThread t = new TransferThread(conddm, transdm, userinfo,
					transactionid);
			t.start();
			// Only the transaction id goes back now; the thread delivers the real outcome later
			// through setFinished.
			ServerResponse.respTranscation(resp, transactionid);
		} catch (Exception e) {
			logger.error("error", e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
		}
	}

	class TransferThread extends Thread {
		int transactionid;
		DBTableModel conddm = null;
		DBTableModel transdm = null;
		TUserinfo userinfo = null;

		public TransferThread(DBTableModel conddm, DBTableModel transdm,
				TUserinfo userinfo, int transactionid) {
			this.conddm = conddm;
			this.transdm = transdm;
			this.userinfo = userinfo;
			this.transactionid = transactionid;
		}

		public void run() {
			ServerResponse resp1 = new ServerResponse();
			Connection con = null;
			try {
				con = getConnection();
				TransfertemplateProc proc = new TransfertemplateProc();
				proc.setTransactionid(transactionid);
				proc.onTransfer(con, conddm, transdm, userinfo);
				boolean iserrr = proc.isIserr();
				// "+OK" is sent even when the proc has set its error flag. The next command
				// carries that flag as "1" or "0", and the client must read it to tell the two
				// cases apart.
				resp1.addCommand(new StringCommand("+OK"));
				resp1.addCommand(new StringCommand(iserrr ? "1" : "0"));
				// The succdm table always follows the flag, so the layout starts with "+OK", then
				// the flag, then succdm.
				DBTableModel succdm = proc.getSuccdm();
				DataCommand dc1 = new DataCommand();
				dc1.setDbmodel(succdm);
				resp1.addCommand(dc1);

				// Only when the flag is set do three more commands follow: the transfer id, the
				// voucher header and the voucher entries. The header's voucherid on row 0 and
				// every voucherentryid are emptied before sending.
				if (iserrr) {
					String transferid = proc.getTransferid();
					DBTableModel vouchermdm = proc.getVouchermdm();
					vouchermdm.setItemValue(0, "voucherid", "");
					DBTableModel voucherddm = proc.getVoucherddm();
					for (int row = 0; row < voucherddm.getRowCount(); row++) {
						voucherddm.setItemValue(row, "voucherentryid", "");
					}
					DataCommand dc2 = new DataCommand();
					dc2.setDbmodel(vouchermdm);
					DataCommand dc3 = new DataCommand();
					dc3.setDbmodel(voucherddm);
					resp1.addCommand(new StringCommand(transferid));
					resp1.addCommand(dc2);
					resp1.addCommand(dc3);
				}
			} catch (Exception e) {
				// Commands added before the exception stay in resp1, so the "-Error:" line follows
				// any commands already added.
				rollback(con);
				logger.error(e);
				resp1.addCommand(new StringCommand("-Error:" + e.getMessage()));
			} finally {
				// This runs in finally, so the transaction is always marked finished with whatever
				// resp1 holds, and the connection is closed afterwards.
				TransactionManager.getInstance().setFinished(transactionid,
						resp1);
				close(con);
			}

		}
	}

}
