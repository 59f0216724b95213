/*
 * Deletes the depreciation vouchers for one accounting period. onProcess takes the year and month
 * from GdzcService.getGLMinCheckoutYM and locks the fixed-asset cards in that period whose
 * deprevoucherflag is "1". For each card it clears the voucher flag and id, then has
 * VoucherDeleteUtil delete the linked voucher once onCheck has passed it. An exception from
 * onCheck stops the loop, and cards already handled have had their updates issued on the same
 * connection. The reply "+OK" is added only after every card is processed.
 */
package com.callebex.tfn.faserver.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smartserver.processor.SmartBaseProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.depre.DepreDbprocess;
import com.callebex.tfn.faserver.gdzc.GdzcService;
import com.callebex.tfn.gl.server.voucherhelper.action.VoucherDeleteUtil;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * <p>按期间删除计提凭证</p>
 */

public class DepreDelVoucherDbprocess  extends SmartBaseProcessor{

  /**
   * The logger is created under DepreDbprocess's category, so its messages are logged under that
   * class name.
   */
  Category logger = Category.getInstance(DepreDbprocess.class);

    @Override
    protected String getSmartCommand() {
        return ("FA:固定资产计提删除凭证");
    }

    @Override
    protected void onProcess(Connection con, TUserinfo userinfo,
                             ClientRequest req, ServerResponse resp) throws Exception {
		
    	//取对应会计月期间
    	String[] ym = GdzcService.getGLMinCheckoutYM(con, userinfo.getAccountsetid());
		// ym[0] is used as the year and ym[1] as the month, both as string filters on the card
		// query.
		String accyear=ym[0];
		String accmonth=ym[1];
    	
		//删除卡片表 计提生成的凭证编号
		SqlSelect select = new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("accountsetid",userinfo.getAccountsetid());
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		select.where("deprevoucherflag","1");
		// The card rows are read FOR UPDATE so they stay locked while their voucher fields are
		// cleared in the loop.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		String cardid ="";
		String voucherid = "";
		DBTableModel voucherdm = null;
		VoucherDeleteUtil util = new VoucherDeleteUtil();
		for (int row = 0; row < dm.getRowCount(); row++) {
			cardid =dm.getItemValue(row,"cardid");
			// The card is cleared before its voucher is checked, so a voucher that fails onCheck
			// still leaves this card's update issued on the connection.
			onUpdateCard(con,cardid);//删除凭证编号
			//删除对应凭证
			voucherid = dm.getItemValue(row,"deprevoucherid");
			voucherdm = getVoucherDbmodel(con,voucherid);//凭证非空校验
			// With an empty voucher id or no matching voucher row, the card stays cleared and
			// nothing is deleted for it.
			if(voucherdm == null || voucherdm.getRowCount() ==0){
			}else{
				//判断凭证主数据表中的 记账/审核/复核标记是否为1，1则返回错误信息，
				//不为1则去删除凭证
				onCheck(voucherdm);
				util.onDeleteAction(con,voucherid,userinfo,false);
			}
		}
		resp.addCommand(new StringCommand( "+OK"));
    }

	/**
	 * 取凭证数据-凭证编号为空时返回空。
	 */
	private DBTableModel getVoucherDbmodel(Connection con, String voucherid)
		throws Exception {
		// A card with no voucher id skips the query, and the caller sees null.
		if(voucherid == null || voucherid.length() ==0){
			return null;
		}
		SqlSelect select = new SqlSelect("t_gl_voucher");
		select.addSelectcolumn("*");
		select.where("voucherid",voucherid);
		// The voucher row is locked as well, so its flags cannot change between onCheck and the
		// delete.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
	
		return dm;
	}
	
	/**
	 * 凭证审核/记账标记判断规则
	 */
    private void onCheck(DBTableModel voucherdm) throws Exception{
		//判断凭证 审核/记账/复核标记
		String serialnum =voucherdm.getItemValue(0,"serialnum");
		String iscash = voucherdm.getItemValue(0,"iscash");
		String isapprove = voucherdm.getItemValue(0,"isapprove");
		String ispost = voucherdm.getItemValue(0,"ispost");
		String accyear = voucherdm.getItemValue(0,"accyear");
		String accmonth = voucherdm.getItemValue(0,"accmonth");
		// Only row 0 is checked, in this order: posted, then approved, then reviewed, so only the
		// first flag that is "1" is reported in the message.
		if(ispost.equals("1")){
			throw new Exception("期间：" + accyear + "-" + accmonth + " 凭证：" + serialnum +  "已经记账，" + "不能删除！");
		}
		if( isapprove.equals("1")){
			throw new Exception("期间：" + accyear + "-" + accmonth + " 凭证：" + serialnum +  "已经审核，" + "不能删除！");
		}
		if( iscash.equals("1") ){
			throw new Exception("期间：" + accyear + "-" + accmonth + " 凭证：" + serialnum +  "已经复核，" + "不能删除！");
		}
    }

	/**
	 * Writes empty strings to both deprevoucherflag and deprevoucherid for the one card id, which
	 * takes the card out of the flag = "1" selection.
	 */
	private void onUpdateCard(Connection con, String id) throws Exception{
		SqlUpdate update =new SqlUpdate();
  	    update.table =new SqlTable("t_fa_card");
  	    update.columnvalue("deprevoucherflag","",0);
  	    update.columnvalue("deprevoucherid","",0);
  	    update.where("cardid",id);
  	    SqlapiFactory.getDefault().execUpdate(con,update);
	}

}
