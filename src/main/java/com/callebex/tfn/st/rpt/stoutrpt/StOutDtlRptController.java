/*
 * Restricts the outbound detail report to the operator's account set, rows whose checkflag is 1,
 * and rows with nonzero comefrom.
 */
package com.callebex.tfn.st.rpt.stoutrpt;

import com.callebex.np.auth.TUserinfo;
import com.callebex.smart.controller.STEditmodeController;

public class StOutDtlRptController extends STEditmodeController {
  public String getOtherWheres(){
      return " accountsetid="+ TUserinfo.getCurrentoperator().getAccountsetid()+
                 " and nvl(checkflag,0)=1 and nvl(comefrom,0)<>0 ";
  }
}
