/*
 * Handles a client request that assigns new voucher numbers to a list of vouchers and then returns
 * the refreshed voucher list for the period. process takes the voucherid-to-number pairs from
 * command 1 and the type, year and month from command 2, applies each pair through
 * onUpdateVoucherno, rebuilds the list with onQuery and replies "+OK" plus the data. All updates
 * share one connection and are committed only at the end; any exception rolls them back and the
 * reply carries the exception message instead.
 */
package com.callebex.tfn.gl.server.voucherarrange;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.NVPair;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.tfn.gl.server.voucherhelper.service.TSerialnumService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * 凭证号手工设置
 */
public class VoucherMoveAction extends ServerAction {
	private final static String action_name = "总账.凭证号移动处理";
	Category logger = Category.getInstance(this.getClass());

	public VoucherMoveAction() {
		super(action_name);
	}
	public int process(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String tablename, ServerEvent svrevent) throws Exception{
    ParamCommand pc=(ParamCommand)req.commandAt(1);
    ParamCommand pc2=(ParamCommand)req.commandAt(2);
    try{
      onMove(con,pc,pc2);
      DBTableModel dm= onQuery(con,pc2, userinfo.getAccountsetid());
      DataCommand dc= new DataCommand();
      dc.setDbmodel(dm);
      resp.addCommand(new StringCommand("+OK"));
      resp.addCommand(dc);
      // Commit comes after the reply is built, so a failure while querying also undoes the
      // renumbering.
      con.commit();
      return 0;
    }catch(Exception e){
      con.rollback();
      logger.error(e);
      // On failure the exception message, such as the -ERROR text for a posted voucher, is the
      // only reply command.
      resp.addCommand(new StringCommand(e.getMessage()));
      return -1;
    }
	}

  private void onMove(Connection con,ParamCommand pc,ParamCommand pc2)throws Exception{
    String vouchertypeid=pc2.getValue("vouchertypeid");
    // The short name is read once per request; an unknown type throws before any voucher is
    // touched.
    String shortname=VoucherArrangeProcess.getVouchertypeShortname(con,vouchertypeid);
    Vector paramV=pc.getNvpairs();

    for(int i=0;i<paramV.size();i++){
      NVPair nvpair=(NVPair)paramV.get(i);
      // Each pair's name is a voucherid and its value the new number; the serial number is the
      // short name plus that number.
      String newSerialNum=nvpair.getValue();
      String seqid=nvpair.getName();
      onUpdateVoucherno(con,seqid,newSerialNum,shortname+newSerialNum);
    }

  }

  private void onUpdateVoucherno(Connection con,String voucherid,String voucherno,String serialnum)throws Exception{
    DBTableModel dm= TVoucherService.getVoucherDbmodel(con,voucherid);
    // A voucherid with no row is skipped silently rather than failing the batch.
    if(dm==null || dm.getRowCount()==0){
      return;
    }
    String posted=dm.getItemValue(0,"ispost");
    String no=dm.getItemValue(0,"voucherno");
    // Only the posted flag is checked here, and the error names the voucher's current number, not
    // the requested one.
    if("1".equals(posted)){
        throw new Exception("-ERROR:凭证"+no+"已记账");
    }
    // removeHyphen is called with the new number before the row is written.
    TSerialnumService.removeHyphen(con,voucherno,null,voucherid);
    SqlUpdate sqlUpdate= new SqlUpdate();
    sqlUpdate.table=new SqlTable("t_gl_voucher");
    sqlUpdate.addColumnvalue(new SqlUpdateColumnvalue("voucherno",voucherno,0));
    sqlUpdate.addColumnvalue(new SqlUpdateColumnvalue("serialnum",serialnum,1));
    sqlUpdate.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid,0));
    SqlapiFactory.getDefault().execUpdate(con,sqlUpdate);
  }

  /**
   * Rereads the period in the user's account set, sorted as in automatic arrangement, so the
   * client sees the new order.
   */
  private DBTableModel onQuery(Connection con,ParamCommand pc,String accountsetid)throws Exception{
    String accyear=pc.getValue("accyear");
    String accmonth=pc.getValue("accmonth");
    String vouchertypeid=pc.getValue("vouchertypeid");
    String[] sorts={"vouchertypeid","voucherno"};
    DBTableModel dm= TVoucherService.getVoucherDbmodel(con,accountsetid,accyear,accmonth, vouchertypeid,sorts);
    return dm;
  }

}
