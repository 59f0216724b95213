/*
 * Sends three voucher requests to the server through SendHelper: delete, save and temporary save.
 * Delete passes the voucher id as a parameter and reduces the reply to 0 or -1, showing dialogs
 * itself. Save and temporary save return the raw ServerResponse and let send exceptions propagate
 * to the caller. Both first call transTitle2key on the detail model and then the master model, and
 * both add the master data before the detail data.
 */
package com.callebex.tfn.gl.client.voucher.save;

import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;

import org.apache.log4j.Category;

public class VoucherSaveHelper {
	static Category logger=Category.getInstance(VoucherSaveHelper.class);
	/**
	 * Returns -1 when sending throws (the exception is only logged), when no response arrives, or
	 * when the reply command is anything but "+OK". In that last case the command text is shown in
	 * an error dialog. Returns 0 on success, and the showerr flag only controls the success
	 * message.
	 */
	private static int doDeleteVoucher(String voucherid,boolean showerr){
		ClientRequest req=new ClientRequest("CERT:删除凭证"
				);
		ParamCommand pcmd=new ParamCommand();
		pcmd.addParam("voucherid", voucherid);
		req.addCommand(pcmd);
		ServerResponse resp=null;
		try {
			resp=SendHelper.sendRequest(req);
		}catch(Exception ex){
			logger.error(ex);
		}
		if(resp==null){
			return -1;
		}
		String cmd=resp.getCommand();
		if(!cmd.equals("+OK")){
			CMessageDialog.errorMessage("错误",cmd);
			return -1;
		}
		else{
			if(showerr) CMessageDialog.infoMessage("提示", "删除成功");
			return 0;
		}
	}
	public static int onDeleteVoucher(String voucherid){
		return doDeleteVoucher(voucherid,true);
	}
	public static int onDeleteVoucher(String voucherid,boolean showerr){
		return doDeleteVoucher(voucherid,showerr);
	}

	public static ServerResponse onSaveVoucher(
			DBTableModel mdm,
			DBTableModel ddm,
			DBTableModel cashdm,
			int deleteflag,
			String tempid,
			ParamCommand otherpc) throws Exception{

		ClientRequest req=new ClientRequest("CERT:保存凭证"
			);
		ddm.transTitle2key();
		mdm.transTitle2key();

		DataCommand dcmd1=new DataCommand();
		dcmd1.setDbmodel(mdm);
		req.addCommand(dcmd1);

		DataCommand dcmd2=new DataCommand();
		dcmd2.setDbmodel(ddm);
		req.addCommand(dcmd2);
		
		// Commands are added in a fixed order: master, detail, this parameter block, then otherpc,
		// then cash data. The last two are skipped entirely when null. deleteflag travels as its
		// decimal string, e.g. 1 becomes "1".
		ParamCommand pcd=new ParamCommand();
		pcd.addParam("deleteflag", String.valueOf(deleteflag));
		pcd.addParam("tempid", tempid);
		req.addCommand(pcd);
		
		if(otherpc!=null)
			req.addCommand(otherpc);
		
		if(cashdm!=null){
			DataCommand dcmd3=new DataCommand();
			dcmd3.setDbmodel(cashdm);
			req.addCommand(dcmd3);
		}
		return SendHelper.sendRequest(req);
	}
	public static ServerResponse onSaveVoucherTemp(
			DBTableModel mdm,DBTableModel ddm) throws Exception{

		ClientRequest req=new ClientRequest("CERT:暂存凭证"
			);
		ddm.transTitle2key();
		mdm.transTitle2key();

		DataCommand dcmd1=new DataCommand();
		dcmd1.setDbmodel(mdm);
		req.addCommand(dcmd1);

		DataCommand dcmd2=new DataCommand();
		dcmd2.setDbmodel(ddm);
		req.addCommand(dcmd2);

		return SendHelper.sendRequest(req);
	}
}
