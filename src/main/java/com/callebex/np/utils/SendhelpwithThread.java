package com.callebex.np.utils;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.TransactionManager;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

/**
 * Sends a request whose job may run on in a server thread (ServerResponse.respTranscation): waits
 * for the job's final response, showing its progress messages in a WaitingDialog, and returns it.
 * sendRequestNotClose leaves the dialog open with the outcome until the user closes it.
 */
public class SendhelpwithThread {
	/** Milliseconds between two asks for the job's state. */
	static final long POLLINTERVAL = 300;
	Category logger = Category.getInstance(SendhelpwithThread.class);
	private WaitingDialog waitingdlg = null;
	private ServerResponse finalresp = null;
	private Exception error = null;

	public ServerResponse sendRequest(ClientRequest req) throws Exception {
		return send(req, true);
	}

	public ServerResponse sendRequestNotClose(ClientRequest req) throws Exception {
		return send(req, false);
	}

	private ServerResponse send(ClientRequest req, final boolean autoclose) throws Exception {
		ServerResponse resp = SendHelper.sendRequest(req);
		final int transactionid = resp.getTransactionid();
		if (transactionid < 0) {
			return resp;
		}
		if (GraphicsEnvironment.isHeadless()) {
			return waitFinished(transactionid);
		}
		Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		waitingdlg = new WaitingDialog(owner instanceof Frame ? (Frame) owner : null, "正在处理请稍候");
		waitingdlg.setCanClose(false);
		waitingdlg.pack();
		error = null;
		finalresp = null;
		final Thread waiter = new Thread() {
			public void run() {
				try {
					finalresp = waitFinished(transactionid);
				} catch (Exception e) {
					error = e;
				}
				String status = error != null ? (error.getMessage() != null ? error.getMessage() : error.toString())
						: finalresp.getCommand();
				if (autoclose) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							waitingdlg.setVisible(false);
							waitingdlg.dispose();
						}
					});
				} else {
					waitingdlg.appendMessage(status.startsWith("+OK") ? "处理完成,关闭窗口后继续操作" : status, true);
					waitingdlg.setCanClose(true);
				}
			}
		};
		// the modal window is shown on the event thread, which also writes its messages and closes it
		Runnable show = new Runnable() {
			public void run() {
				waiter.start();
				waitingdlg.setVisible(true);
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			SwingUtilities.invokeAndWait(show);
		}
		waiter.join();
		if (error != null) {
			throw error;
		}
		return finalresp;
	}

	/** Asks for the job's state until its final response, handing on the messages. */
	private ServerResponse waitFinished(int transactionid) throws Exception {
		int messagestart = 0;
		while (true) {
			ClientRequest query = new ClientRequest(TransactionManager.QUERYCOMMAND);
			ParamCommand pc = new ParamCommand();
			pc.addParam("transactionid", transactionid + "");
			pc.addParam("messagestart", messagestart + "");
			query.addCommand(pc);
			ServerResponse resp = SendHelper.sendRequest(query);
			if (resp.getTransactionid() < 0) {
				return resp;
			}
			for (int i = 2; i < resp.getCommandcount(); i++) {
				String msg = ((StringCommand) resp.commandAt(i)).getString();
				logger.info(msg);
				if (waitingdlg != null) {
					waitingdlg.appendMessage(msg, true);
				}
				messagestart++;
			}
			if (resp.getCommandcount() == 2) {
				Thread.sleep(POLLINTERVAL);
			}
		}
	}
}
