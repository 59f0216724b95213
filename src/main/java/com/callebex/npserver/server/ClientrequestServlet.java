package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DefaultNPParam;
import com.callebex.tpexp.tpserver.transcation.ServertranManager;
import com.callebex.tpmain.tpexp.DBConfHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server of the networked mode, at <context>/clientrequest.do: reads the serialised ClientRequest a client
 * posts (RemoteConnector), runs it through the dispatcher in the session its "authstring" header names, and writes
 * back the serialised ServerResponse. A session is made when tfn:操作员登录 answers "+OK" (its authstring, the
 * operator) and takes its account set, period and date from tfn:设置账套会计期 once that answers "+OK". The web
 * application starts from the program's home (app/) as its working directory: the database of
 * WEB-INF/dbcp/dbcp_主连接.properties and the server's transactions start with it.
 */
public class ClientrequestServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	static final Map<String, TUserinfo> sessions = new ConcurrentHashMap<String, TUserinfo>();

	public void init() throws ServletException {
		DefaultNPParam.runonserver = true;
		try {
			DBConfHelper.loadconfig();
			new RequestProcessorAdapter().getConnection().close();
		} catch (Exception e) {
			throw new ServletException(e);
		}
		new ServertranManager();
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ClientRequest req;
		try {
			req = (ClientRequest) new ObjectInputStream(request.getInputStream()).readObject();
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		}
		String authstring = request.getHeader("authstring");
		TUserinfo userinfo = authstring == null ? null : sessions.get(authstring);
		if (userinfo == null) {
			userinfo = new TUserinfo("", "");
		}
		ServerResponse resp = RequestDispatcher.dispatch(userinfo, req);
		if (resp.getCommand().startsWith("+OK")) {
			if (req.getCommand().equals("tfn:操作员登录")) {
				DBTableModel operator = ((DataCommand) resp.commandAt(2)).getDbmodel();
				TUserinfo session = new TUserinfo(operator.getItemValue(0, "operatorid"),
						operator.getItemValue(0, "operatorname"));
				session.setOperatorcode(operator.getItemValue(0, "operatorcode"));
				session.setAccgrpid(operator.getItemValue(0, "accgrpid"));
				String newauthstring = ((ParamCommand) resp.commandAt(1)).getValue("authstring");
				session.setAuthstring(newauthstring);
				sessions.put(newauthstring, session);
			} else if (req.getCommand().equals("tfn:设置账套会计期")) {
				DBTableModel dm = ((DataCommand) req.commandAt(1)).getDbmodel();
				userinfo.setAccountsetid(dm.getItemValue(0, "accountsetid"));
				userinfo.setAccyear(dm.getItemValue(0, "accyear"));
				userinfo.setAccmonth(dm.getItemValue(0, "accmonth"));
				userinfo.setOperatordate(dm.getItemValue(0, "operatedate"));
			}
		}
		response.setContentType("application/octet-stream");
		ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream());
		out.writeObject(resp);
		out.flush();
	}
}
