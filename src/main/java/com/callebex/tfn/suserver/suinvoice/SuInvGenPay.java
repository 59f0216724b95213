/*
 * Holds one static method that takes a connection, the user context and an invoice id.
 */
package com.callebex.tfn.suserver.suinvoice;

import com.callebex.np.auth.TUserinfo;

import java.sql.Connection;

public class SuInvGenPay {
	public static void suInvAutoGenPay(Connection con,TUserinfo userinfo,String invoiceid)throws Exception {
	}

}
