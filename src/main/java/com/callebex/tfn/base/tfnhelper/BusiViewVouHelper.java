/*
 * Opens the voucher tied to the selected row of a bill page. viewVou checks a permission built
 * from the product name and the last dot-separated part of the page name, then takes the row's
 * voucherid. For a stock row without a voucherid, it asks the server through getBusiVourcherID for
 * the voucher of the source bill. Stock rows open a single-voucher page with that id; other rows
 * open the general voucher page and hand it the calling component.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import org.apache.log4j.Category;

/**
 * <p>Description: 业务系统查看对应凭证的帮助类</p>
 *
 */
public class BusiViewVouHelper {
	Category logger;
	public BusiViewVouHelper(){
		logger = Category.getInstance(this.getClass());
	}
	public static void viewVou(ISppaneComponent comp,String pagename,String prodname){
		//先判断是否有查看凭证权限
		String opname = pagename.substring(pagename.lastIndexOf(".")+1);
	    String authname = prodname+"."+opname+".能否查看凭证";
	    if(AuthConstant.isActionAble(authname)!=0){
	        return;
	    }
		int row = comp.getRow();
		if(row<0){
			ErrorManager.showError("请先选中行！");
			return;
		}
		String voucherid = comp.getDbmodel().getItemValue(row,"voucherid");
		// inoutflag is read only when the row has no voucherid, and a positive value marks a stock
		// row. A row that already has a voucherid keeps inoutflag null and so always goes to the
		// general voucher page.
		String inoutflag = null;
		if(voucherid==null||voucherid.trim().length()==0){
			inoutflag = comp.getDbmodel().getItemValue(row,"inoutflag");
		}
		if(inoutflag!=null&&DecimalHelper.comparaDecimal(inoutflag,"0")>0){
			//出入库单按来源查询业务单的凭证
			String comefrom = comp.getDbmodel().getItemValue(row,"comefrom");
			String sourcetable = comp.getDbmodel().getItemValue(row,"sourcetable");
			String sourceid = comp.getDbmodel().getItemValue(row,"sourceid");
			voucherid = getBusiVourcherID(comefrom,sourcetable,sourceid);
		}
		if(voucherid==null||voucherid.trim().length()==0){
			ErrorManager.showError("该单据没有生成凭证，不能查看凭证。");
			return;
		}else{
			if(inoutflag!=null&&DecimalHelper.comparaDecimal(inoutflag,"0")>0){
				//出入库单只查看单张凭证
				SplitpagerunJpane runpage = RunFreepageHelper.onRun(
						"1","CWCL","PZCK", "总账.查看单页凭证");
				VoucherReadComp readcomp = (VoucherReadComp) runpage.getSplitpane().getCompmanager().getComp(
						"总账.凭证查看元件");
				readcomp.setSingleVoucher(voucherid);
			}else{
				SplitpagerunJpane runpage = RunFreepageHelper.onRun(
						"1","CWCL","PZCK", "总账.凭证查看");
				VoucherReadComp readcomp = (VoucherReadComp) runpage.getSplitpane().getCompmanager().getComp(
						"总账.凭证查看元件");
				readcomp.setVoucherMgrcomp(comp);
			}
		}
	}
	/**
	 * 根据出入库单查询业务单的凭证 
	 * @param comefrom
	 * @param sourcetable
	 * @param sourceid
	 * @return String
	 */
	private static String getBusiVourcherID(String comefrom,String sourcetable,String sourceid){
        // Returns the voucherid from the server, or null. On a non-OK reply the reply is shown to
        // the user; errors from the inner send are printed and shown, and other errors are shown.
        try {
			StringCommand strcmd = new StringCommand("SK:根据出入库单查询业务单的凭证");
			ParamCommand paramcmd = new ParamCommand();
			paramcmd.addParam("comefrom",comefrom);
			paramcmd.addParam("sourcetable",sourcetable);
			paramcmd.addParam("dtlid",sourceid);
			
			// The request carries a string command naming the server action, followed by the
			// parameter command; sourceid is sent under the name dtlid.
			ClientRequest request = new ClientRequest();
			request.addCommand(strcmd);
			request.addCommand(paramcmd);
			
			ServerResponse resp = null;
			try {
				resp = SendHelper.sendRequest(request);
				String cmd = resp.getCommand();
				if(cmd.startsWith("+OK")){
					ParamCommand paramresp = (ParamCommand)resp.commandAt(1);
					return paramresp.getValue("voucherid");
				}else{
					ErrorManager.showError(resp.getCommand());
					return null;
				}
			} catch (Exception e) {
	            e.printStackTrace();
	            ErrorManager.showError(e.getMessage());
			}
			return null;
        } catch (Exception e) {
            ErrorManager.showError(e.getMessage());
			return null;
        }
	}
}
