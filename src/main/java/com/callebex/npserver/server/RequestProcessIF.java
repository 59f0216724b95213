package com.callebex.npserver.server;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;

/** A server handler: answers the request of the session userinfo into resp. */
public interface RequestProcessIF {
	int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception;
}
