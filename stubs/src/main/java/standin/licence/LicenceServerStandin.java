package standin.licence;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.npserver.server.RequestProcessorAdapter;

/**
 * STAND-IN for the licence server, which is not part of this program. It answers the licence commands
 * SYS:查询产品授权, SYS:系统管理查询产品授权 and SYS:查询产品授权客户名称 with a refusal, always: it holds no
 * licence, makes no key and checks none.
 */
public class LicenceServerStandin extends RequestProcessorAdapter {
	public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception {
		resp.addCommand(new StringCommand("-Error:没有产品授权:" + req.getCommand()));
		return 0;
	}
}
