/*
 * Runs the fixed-asset depreciation page: it calculates depreciation, rolls it back, generates or
 * deletes the depreciation voucher, and opens that voucher for viewing. Each button's command text
 * is routed through onKeycmdHandler to a handler. Most handlers first ask the user to confirm,
 * then send a named server request, then reload the table through onReadData so the grid matches
 * the server. Query filters are built in two steps. getQueryReturnWheres moves any department
 * condition into the shared wheres field, and getOtherWheres turns it into an exists subquery
 * limited to the earliest open ledger period.
 */
package com.callebex.tfn.fa.depre;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.smart.advquery.AdvQryDlg;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.gl.client.voucher.modality.VoucherModalityHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class DepreController extends SmartBaseController {
	Category logger = Category.getInstance(DepreController.class);

	/**
	 * The table bound in onInitController; it supplies the account set and period and shows the
	 * loaded rows, so it must be set before doInitialPage or any handler runs.
	 */
	Tablecomp comp = null;

	protected void onInitController(String compnames) {
		// A split limit of 1 yields a one-element array holding the whole input, so the component
		// is looked up by the full compnames string.
		String[] comps = compnames.split("#", 1);
		comp = (Tablecomp) compmgr.getComp(comps[0]);
	}
	
	@Override	
	public int doInitialPage() {		
		// The page opens only when the opening balances are closed ("1"); otherwise -100 is
		// returned and no data is read.
		String facheckout = FaHelper.getFainitCheckout(comp.getAccountsetid());
		if(!facheckout.equals("1")){
			ErrorManager.showError("期初未结账，不能打开计提页面");
			return -100;
		}
		onReadData();
		return super.doInitialPage();
	}



	/**
	 * These labels are matched against the cmd argument in onKeycmdHandler and also serve as keys
	 * in methodauthmap.
	 */
	private static String CMD_READDATA = "读取数据";
	private static String CMD_DEPRE = "计提折旧";
	private static String CMD_BACK = "回退计提";
	private static String CMD_VOUCHER = "生成折旧凭证";
	private static String CMD_DELETE = "删除折旧凭证";
	private static String CMD_READ = "查看折旧凭证";

	@Override
	protected void onInitAuthmap() {
		// Five of the six commands get a permission constant; CMD_READDATA has no entry in this
		// map.
		methodauthmap.put(CMD_DEPRE, AuthConstant.button_fa_carddepre);
		methodauthmap.put(CMD_BACK, AuthConstant.button_fa_backdepre);
		methodauthmap.put(CMD_VOUCHER, AuthConstant.button_fa_genvoucherdepre);
		methodauthmap.put(CMD_DELETE, AuthConstant.button_fa_delvoucherdepre);
		methodauthmap.put(CMD_READ, AuthConstant.button_fa_readvoucherdepre);
	}

	@Override
	protected void onKeycmdHandler(String cmd) {
		if (cmd.equals(CMD_READDATA)) {
			onReadData();
			return;
		}
		if (cmd.equals(CMD_DEPRE)) {
			onDepre();
			return;
		}
		if (cmd.equals(CMD_BACK)) {
			onBack();
			return;
		}
		if (cmd.equals(CMD_VOUCHER)) {
			onVoucher();
			return;
		}
		if (cmd.equals(CMD_DELETE)) {
			onDelete();
			return;
		}
		if (cmd.equals(CMD_READ)) {
			onRead();
			return;
		}
		// Any command not matched above is handled by the base controller.
		super.onKeycmdHandler(cmd);
	}

	// 读取计提折旧数据
	private void onReadData() {
		ClientRequest req = new ClientRequest("FA:读取计提折旧数据");
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd = resp.getCommand();
		// Any reply other than "+OK" carries the error text in its command, which is shown as is.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		DataCommand dc = (DataCommand) resp.commandAt(1);
		DBTableModel dm = dc.getDbmodel();
		try {
			// If the sort fails it is only logged, and the rows are still shown unsorted.
			dm.sort("gdzccode:asc");
		} catch (Exception e) {
			logger.error(e);
		}
		// Clearing before binding replaces the old rows rather than adding to them.
		comp.getDbmodel().clearAll();
		comp.getDbmodel().bindMemds(dm);
		comp.dataChanged();
	}

	private void onDepre() {
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		// System parameter FA.03 becomes the isdepre flag; only the value "1" makes genGLVoucher
		// ask for a voucher date and type and open the returned voucher.
		String isAuto = SysparamManager.getInstance(accountsetid).getSysParam("FA.03");
		genGLVoucher("FA:固定资产计提折旧处理",isAuto);
		onReadData();
	}

	private void onBack() {
		int r = JOptionPane.showConfirmDialog(null, "系统会自动将当期所有计提折旧回退，是否继续？", "提示",
				JOptionPane.OK_CANCEL_OPTION);
		// JOptionPane.OK_OPTION and YES_OPTION are both 0, so pressing OK passes this check, while
		// Cancel or closing the dialog returns.
		if (r != JOptionPane.YES_OPTION) {
			return;
		}
			onSendDepreRequest("FA:固定资产计提折旧回退");
		onReadData();
	}

	private void onVoucher() {
				
        int r = JOptionPane.showConfirmDialog(null, "系统会自动将当期未生成凭证的计提折旧转财务，是否继续？", "提示",
                JOptionPane.OK_CANCEL_OPTION);
        if(r != JOptionPane.YES_OPTION) {
            return;
        }
        
        // Passing "1" always shows the voucher-setting dialog, whatever FA.03 holds.
        genGLVoucher("FA:固定资产计提生成凭证","1");

		onReadData();
	}

	private void onDelete() {
		int r = JOptionPane.showConfirmDialog(null, "系统会自动将当期所有计提折旧凭证回退，是否继续？", "提示",JOptionPane.OK_CANCEL_OPTION);
		if (r != JOptionPane.YES_OPTION) {
			return;
		}
		
		onSendDepreRequest("FA:固定资产计提删除凭证");
		onReadData();
	}
	
	public void onRead() {
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period_checkout");
		rsh.addparam("accountsetid", comp.getAccountsetid());
		// The earliest ledger period whose checkout is null or 0 is read, with select(0, 1) taking
		// only its first row.
		rsh.addparam("nvl(checkout,0)", "0");
		rsh.orderAsc("logicmm");
		DBTableModel dm = null;
		try {
			dm = rsh.select(0, 1);
		} catch (Exception e) {
			logger.error(e);
		}
		if (dm == null || dm.getRowCount() == 0) {
			ErrorManager.showError("没有找到总账期间，请启用总账后，再查看凭证！");
			return;
		}
		String saccyear = comp.getAccyear();
		String saccmonth = comp.getAccmonth();
		
		String accyear = dm.getItemValue(0, "accyear");
		String accmonth = dm.getItemValue(0, "accmonth");
		
		// The voucher can be viewed only when the component's year and month equal that earliest
		// open period; otherwise the message names both periods.
		if(!(saccyear.equals(accyear) && saccmonth.equals(accmonth))){
			ErrorManager.showError(new StringBuilder("没有找到总账期间").
					append(saccyear).append("-").append(saccmonth).append("请按").
					append(accyear).append("年").append(accmonth).append("月登陆，再查看凭证！").toString());						
			return;
		}
		
		rsh = new RemoteSelectHelper("t_gl_voucher");
		rsh.addparam("accountsetid", comp.getAccountsetid());
		rsh.addparam("accyear", accyear);
		rsh.addparam("accmonth", accmonth);
		// internalind 11 matches the comefrom value "11" set in genGLVoucher.
		rsh.addparam("internalind", "11");// 计提折旧凭证
		// Descending voucherid with one row fetched picks the highest-numbered depreciation
		// voucher of the period.
		rsh.orderDesc("voucherid");	
		dm = null;
		try {
			dm = rsh.select(0, 1);
		} catch (Exception e) {
			logger.error(e);
		}
		if(dm == null || dm.getRowCount() == 0){
			ErrorManager.showError("计提折旧尚未生成凭证！");
			return  ;
		}
		String voucherid = dm.getItemValue(0, "voucherid");		
		// This opens the single-voucher viewer page; its viewer component then loads the voucher
		// by id.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZCK", "总账.查看单页凭证");
		VoucherReadComp readcomp = (VoucherReadComp) runpage.getSplitpane()
				.getCompmanager().getComp("总账.凭证查看元件");
		readcomp.setSingleVoucher(voucherid);

	}
	
	private void genGLVoucher(String command,String isdepre){
		ParamCommand pc = null ;
		String credate = "";
		String vouchertypeid="";
		// With isdepre "1" the user must confirm the dialog, and cancelling returns before
		// anything is sent; otherwise the date and voucher type go out as empty strings.
		if(isdepre.equals("1")){
			DeprevoucherDlg dlg= new DeprevoucherDlg();
			dlg.pack();
			dlg.setVisible(true);
			if(!dlg.isOk()){
				return;
			}
			credate = dlg.getCredate();
			vouchertypeid = dlg.getVouchertypeid();
		}
		
    	pc = new ParamCommand();
		pc.addParam("credate", credate);
		pc.addParam("vouchertypeid", vouchertypeid);
		pc.addParam("isauto", isdepre);

		ClientRequest req = new ClientRequest(command);
		req.addCommand(pc);
		
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp = null;
		try {
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			logger.error(e.getMessage());
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd = resp.getCommand();
		// A non-"+OK" reply returns silently here, so callers still reload data in onReadData.
		if (!cmd.equals("+OK")) {
			return;
		}
		
		if(isdepre.equals("1")){
			// The reply is positional: item 1 is an error flag, item 2 a card sequence, and when
			// the flag is "1", items 3 and 4 hold the voucher header and entry tables.
			String errflag = ((StringCommand)resp.commandAt(1)).getString();
			String cardseq = ((StringCommand)resp.commandAt(2)).getString();
			if(errflag.equals("1")){
				DataCommand dcv1 = (DataCommand) resp.commandAt(3);
				DataCommand dcv2 = (DataCommand) resp.commandAt(4);		
				DBTableModel vmd = dcv1.getDbmodel();
				DBTableModel vdd =  dcv2.getDbmodel();
				// All rows are marked new and their voucher and entry ids are cleared, so the
				// editor treats them as a fresh voucher, not as existing records.
				vmd.setdbStatus(0, DBTableModel.STATUS_NEW);
				for(int i = 0 ; i < vdd.getRowCount() ; i ++){
					vdd.setdbStatus(i, DBTableModel.STATUS_NEW);
				}
				ParamCommand xpc = new ParamCommand();
				xpc.addParam("comefrom", "11");
				xpc.addParam("cardseq", cardseq);
				vmd.setItemValue(0, "voucherid", "");
				for(int row = 0 ;row < vdd.getRowCount() ; row++){
					vdd.setItemValue(row, "voucherentryid", "");
				}
				VoucherModalityHelper.onShowVoucherModality(vmd, vdd, xpc);
			}
		}
	}

	private void onSendDepreRequest(String command){
		ClientRequest req = new ClientRequest(command);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
	}
	
	@Override
	public String getOtherWheres() {
		// Finds the earliest open ledger period; select() may return several rows, but only row 0
		// is used.
		RemoteSelectHelper rsh = new RemoteSelectHelper(
				"t_sys_period_checkout");
		rsh.addparam("accountsetid", comp.getAccountsetid());
		rsh.addparam("nvl(checkout,0)", "0");
		rsh.orderAsc("logicmm");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e1) {
			logger.error(e1);
		}
		// A null return signals that no query condition could be built.
		if (dm == null || dm.getRowCount() == 0) {
			ErrorManager.showError("没有找到总账最小未结账期间，查询失败！");
			return null;
		}

		String accyear = dm.getItemValue(0, "accyear");
		String accmonth = dm.getItemValue(0, "accmonth");
		if (getwheres().equals("") || getwheres().length() <= 0) {

			// With no department filter the condition is just the period, for example year 2023
			// and month 5 give "accyear=2023 and accmonth=5".
			return new StringBuilder("accyear=").append(accyear).append(
					" and accmonth=").append(accmonth).toString();
		} else {
			// The department condition is rewritten to the view's deptname column and checked
			// through a subquery correlated on cardid against t_fa_depre_v.
			String deptwheres = getwheres().replaceAll("usedept", "deptname");
			return new StringBuilder(
					"exists(select 1 from t_fa_card_dept_v where ").append(deptwheres)
					.append(
							" and t_fa_card_dept_v.cardid=t_fa_depre_v.cardid)")
					.append(" and accyear=").append(accyear).append(
							" and accmonth=").append(accmonth).toString();
		}
	}

	protected String getQueryReturnWheres() {
		// The query dialog and its querycond are created once and reused on later calls.
		if (querydlg == null) {
			querydlg = new AdvQryDlg(this, "1");
			querycond = querydlg.GetQuerycond();
			querydlg.pack();
		}
		querydlg.setVisible(true);
		boolean confirm = querydlg.isConfirm();
		if (!confirm)
			return null;
		// 返回的sql条件语句
		String wheres = querycond.getWheres();
		// Everything from the first "and usedept" to the end is moved into the department filter.
		// For "a=1 and usedept='X'", the stored filter is "usedept='X'" and "a=1 " is returned.
		if (wheres.contains("and usedept")) {
			String tail = wheres.substring(wheres.indexOf("and usedept"), wheres
					.length());
			String usedeptwheres = tail.substring(tail.indexOf("usedept"),tail.length());
			setwheres(usedeptwheres);
			wheres = wheres.replace(tail, "");
		} else if (wheres.startsWith("usedept")) {
			setwheres(wheres);
			wheres = wheres.replace(wheres, "");
		} else {
			setwheres("");
		}
		return wheres;
	}

	/**
	 * This is the department condition shared between getQueryReturnWheres, which sets it, and
	 * getOtherWheres, which reads it.
	 */
	String wheres = "";

	private void setwheres(String wheres) {
		this.wheres = wheres;
	}

	private String getwheres() {
		return wheres;
	}

}
