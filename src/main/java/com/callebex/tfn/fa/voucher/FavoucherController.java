/*
 * Drives the page that turns fixed-asset records into accounting vouchers. Refresh loads the list
 * from the server. Generate and delete gather the selected rows into server requests and then
 * reload the list, and view opens the voucher recorded on the current row. The custom query splits
 * any use-department condition out of the query text into the wheres field. getOtherWheres later
 * turns that condition into a department-view subquery and limits results to the earliest open
 * period.
 */
package com.callebex.tfn.fa.voucher;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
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
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.gl.client.voucher.modality.VoucherModalityHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Category;

public class FavoucherController extends STEditmodeController {

	Category logger = Category.getInstance(FavoucherController.class);
	@Override
	public void onInitController(String panename) {
		super.onInitController(panename);
		// Multiple-interval selection lets the generate and delete commands act on several rows at
		// once.
		tcomp = (Tablecomp)comp;
		tcomp.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tcomp.getTable().setHighlightselectedrow(true);
	}

	@Override
	public int doInitialPage() {
		// Data is loaded before base initialization. A failed load returns -100, and that code
		// stops initialization.
		int r = onRefreshData();
		if(r != 0) return r;
		return super.doInitialPage();
	}

	@Override
	public String getOtherWheres() {
		// Looks up this account set's periods whose checkout is null or 0, sorted by logicmm, so
		// row 0 is the earliest period still open.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period_checkout");
		rsh.addparam("accountsetid", comp.getAccountsetid());
		rsh.addparam("nvl(checkout,0)", "0");
		rsh.orderAsc("logicmm");
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e1) {
			// A failed lookup leaves dm null and falls through to the same error as finding no
			// open period; the method then returns an empty condition.
			logger.error(e1);
		}
		if(dm == null || dm.getRowCount() == 0) {
			ErrorManager.showError("没有找到总账最小未结账期间，查询失败！");
			return "";
		}
		String accyear = dm.getItemValue(0, "accyear");
		String accmonth = dm.getItemValue(0, "accmonth");
		// 按使用部门过滤时，通过部门视图关联卡片
		if(!getwheres().equals("") && getwheres().length()>0){
			// The stored condition names usedept while the department view uses deptname, so
			// "usedept='X' " becomes "deptname='X' " inside the exists subquery.
			String deptwheres = getwheres().replaceAll("usedept", "deptname");
			return "exists(select 1 from t_fa_card_dept_v where "+deptwheres+" and t_fa_card_dept_v.cardid=t_fa_transfercw_v.cardid) and accyear="+accyear+" and accmonth="+accmonth;
		}else	
			return "accyear="+accyear+" and accmonth="+accmonth;
	}

	/**
	 * Each label is the key that links a command both to its handler in methodcmdmap and to its
	 * permission in methodauthmap; refresh has no permission entry.
	 */
	private static String CMD_GEN_VOUCHER = "生成凭证";
	private static String CMD_DEL_VOUCHER = "删除凭证";
	private static String CMD_READ_VOUCHER = "查看财务凭证";
	private static String CMD_REFRESH = "刷新数据";

	@Override
	public void onInitMethodcmdmap() {
		methodcmdmap.put(CMD_GEN_VOUCHER, "onGenVoucher");
		methodcmdmap.put(CMD_DEL_VOUCHER, "onDelVoucher");
		methodcmdmap.put(CMD_READ_VOUCHER, "onReadVoucher");
		methodcmdmap.put(CMD_REFRESH, "onRefreshData");
	}

	@Override
	public void onInitAuthmap() {
		methodauthmap.put(CMD_GEN_VOUCHER, AuthConstant.button_fa_vouchergen);
		methodauthmap.put(CMD_DEL_VOUCHER, AuthConstant.button_fa_voucherdel);
		methodauthmap.put(CMD_READ_VOUCHER, AuthConstant.button_fa_voucherread);
	}


	public int onRefreshData(){
		ClientRequest req = new ClientRequest("FA:查询转财务固定资产");
		ServerResponse resp = null;
		try{
			resp = SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError("刷新数据失败：" + e.getMessage());
			return -100;
		}
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK"))
		{
			ErrorManager.showError(cmd);
			return -100;
		}
		
		// The second command of a successful reply carries the list. The model is cleared before
		// the new data is bound, so no earlier rows remain.
		DataCommand dc = (DataCommand) resp.commandAt(1);
		DBTableModel dm = dc.getDbmodel();
		comp.getDbmodel().clearAll();
		comp.getDbmodel().bindMemds(dm);
		comp.dataChanged();
		return 0;
	}

	Tablecomp tcomp = null;
	
	public void onGenVoucher(){
		int rows[] = comp.getSelectedrows();
		if(rows.length == 0){
			ErrorManager.showError("没有选中记录!");
			return;
		}
		
		FavoucherDlg dlg = new FavoucherDlg();
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()) return;
		String credate = dlg.getCredate();
		String vouchertypeid = dlg.getVouchertypeid();
		String genmode = dlg.getGenmode();
		ParamCommand pc = new ParamCommand();
		ParamCommand addpc = new ParamCommand();
		ParamCommand changedpc = new ParamCommand();
		String usestatus = "";
		String seqid = "";
		int cardnum = 0;
		int changenum = 0;
		for(int i=0;i<rows.length;++i){
			// Rows with usestatus 1 are sent by cardid and all others by changeid, each under its
			// own counter. For example, selected rows with status 1, 2, 1 yield card_0, changed_0
			// and card_1.
			usestatus = comp.getDbmodel().getItemValue(rows[i], "usestatus");
			if(usestatus.equals("1")){
				seqid = comp.getDbmodel().getItemValue(rows[i], "cardid");
				addpc.addParam("card_"+cardnum, seqid);
				cardnum++;
			}else{
				seqid = comp.getDbmodel().getItemValue(rows[i], "changeid");
				changedpc.addParam("changed_"+changenum, seqid);
				changenum++;
			}
		}
		
		pc.addParam("credate", credate);
		pc.addParam("vouchertypeid", vouchertypeid);
		pc.addParam("genmode", genmode);
		
		// The commands go in a fixed order: settings, then card ids, then change ids. Either id
		// list may be empty.
		ClientRequest req = new ClientRequest("FA:固定资产生成财务凭证");
		req.addCommand(pc);
		req.addCommand(addpc);
		req.addCommand(changedpc);
		
		SendhelpwithThread shwt = new SendhelpwithThread();
		ServerResponse resp = null;
		try {
			resp = shwt.sendRequestNotClose(req);
		} catch (Exception e) {
			logger.error(e.getMessage());
			ErrorManager.showError("生成凭证失败：" + e.getMessage());
			return;
		}
		
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			// A reply other than +OK ends the method with no message and no refresh.
			return;
		}
		
		// A successful reply carries the error flag, sequence info and business flag as string
		// commands 1 to 3. Only flag 1 means vouchers were built, and then data commands 4 and 5
		// hold the header and the entries.
		String errflag = ((StringCommand) resp.commandAt(1)).getString();
		String seqinfo = ((StringCommand) resp.commandAt(2)).getString();
		String busiflag = ((StringCommand) resp.commandAt(3)).getString();
		
		if (errflag.equals("1")) {// 生成了凭证，显示凭证供确认
			
			DataCommand dcv1 = (DataCommand) resp.commandAt(4);
			DataCommand dcv2 = (DataCommand) resp.commandAt(5);
	
			DBTableModel vmd = dcv1.getDbmodel();
			DBTableModel vdd = dcv2.getDbmodel();
			// Header and entries are marked new, and their ids are blanked below, before they are
			// passed to the voucher form for confirmation.
			vmd.setdbStatus(0, DBTableModel.STATUS_NEW);
			for(int i=0; i<vdd.getRowCount(); i++){
				vdd.setdbStatus(i, DBTableModel.STATUS_NEW);
			}
			
			ParamCommand xpc = new ParamCommand();
			// comefrom is 10 for added assets and 12 for changes; any other business flag sends
			// seqinfo without comefrom.
			if (busiflag.equals("add")) {
				xpc.addParam("comefrom", "10");// 新增资产产生的凭证
			}
			else if(busiflag.equals("changed")){
				xpc.addParam("comefrom", "12");
			}
			xpc.addParam("seqinfo", seqinfo);
			
			vmd.setItemValue(0, "voucherid", "");
			for (int row = 0; row < vdd.getRowCount(); row++) {
				vdd.setItemValue(row, "voucherentryid", "");
			}
			VoucherModalityHelper.onShowVoucherModality(vmd, vdd, xpc);
		}
		
		// The list reloads whether or not vouchers were built.
		onRefreshData();
	}

	public void onDelVoucher(){
		int rows[] = comp.getSelectedrows();
		if(rows.length == 0){
			ErrorManager.showError("没有选中记录!");
			return;
		}
		
		int r = JOptionPane.showConfirmDialog(null, "是否要删除选中记录对应的凭证？", "确认", JOptionPane.OK_CANCEL_OPTION);
		if(r != JOptionPane.OK_OPTION) return;
		
		int cardnum = 0;
		int changenum = 0;
		String usestatus = "";
		String seqid = "";
		ParamCommand addpc = new ParamCommand();
		ParamCommand changedpc = new ParamCommand();
		// Selected rows are split into card ids and change ids the same way as in onGenVoucher,
		// but no settings command goes first.
		for(int i=0;i<rows.length;++i){
			usestatus = comp.getDbmodel().getItemValue(rows[i], "usestatus");
			if(usestatus.equals("1")){
				seqid = comp.getDbmodel().getItemValue(rows[i], "cardid");
				addpc.addParam("card_"+cardnum, seqid);
				cardnum++;
			}else{
				seqid = comp.getDbmodel().getItemValue(rows[i], "changeid");
				changedpc.addParam("changed_"+changenum, seqid);
				changenum++;
			}
		}
		
		ClientRequest req = new ClientRequest("FA:固定资产删除财务凭证");
		req.addCommand(addpc);
		req.addCommand(changedpc);
		
		ServerResponse resp = null;
		try{
			resp = SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e.getMessage());
			ErrorManager.showError("删除凭证失败：" + e.getMessage());
			return;
		}
		
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK"))
		{
			ErrorManager.showError(cmd);
			return;
		}
		
		onRefreshData();
	}

	public void onReadVoucher(){
		// Only the current row is used here, even when several rows are selected.
		int row = comp.getRow();
		if(row < 0){
			ErrorManager.showError("没有选中记录!");
			return;
		}
		String voucherid = comp.getDbmodel().getItemValue(row, "voucherid");
		if(voucherid ==null || voucherid.length() == 0) {
			ErrorManager.showError("没有凭证！");//只查看生成的凭证
			return;
		}
		
		// Opens the single-voucher page and hands the id to its viewer component, which is looked
		// up by name in that page's component manager.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZCK", "总账.查看单页凭证");
		VoucherReadComp readcomp = (VoucherReadComp)runpage.getSplitpane().getCompmanager().getComp("总账.凭证查看元件");
		readcomp.setSingleVoucher(voucherid);
	}

	/**
	 * 重载，自定义查询
	 */
	@Override
	protected String getQueryReturnWheres() {
		// The query dialog and its condition object are built on first use and reused for later
		// queries.
		if (querydlg == null) {
			querydlg = new AdvQryDlg(this,"1");
			querycond = querydlg.GetQuerycond();
			querydlg.pack();
		}
		
		querydlg.setVisible(true);
		boolean confirm = querydlg.isConfirm();

		if (confirm == false)
			return null;
		
		String wheres = querycond.getWheres();
		// Extracts the use-department condition and stores it with its "and" removed. For example,
		// "a=1 and usedept='X' and b=2" gives the tail "usedept='X' and b=2". The cut up to and
		// including the next "and" is "usedept='X' and". "a=1 and  b=2" is returned and
		// "usedept='X' " is stored.
		if (wheres.contains("and usedept")) {
			String tail = wheres.substring(wheres.indexOf("usedept"), wheres
					.length());
			if (tail.contains("and")) {
				String usedeptwheres = tail.substring(tail.indexOf("usedept"), tail
						.indexOf("and") + 3);
				wheres = wheres.replace(usedeptwheres, "");
				usedeptwheres = usedeptwheres.replace("and", "");
				setwheres(usedeptwheres);
			} else {
				String usedeptwheres = wheres.substring(wheres.indexOf("and usedept"),
						wheres.length());
				wheres = wheres.replace(usedeptwheres, "");
				usedeptwheres = usedeptwheres.replace("and", "");
				setwheres(usedeptwheres);
			}
		} else if (wheres.startsWith("usedept")) {
			String substr = "";
			if (wheres.contains("and")) {
				substr = wheres
						.substring(0, wheres.indexOf("and") + 3);
				wheres = wheres.replace(substr, "");
				substr = substr.replace("and", "");
				setwheres(substr);
			} else {
				setwheres(wheres);
				wheres = wheres.replace(wheres, "");
			}
		} else {
			// Without a department condition, the stored value is cleared so getOtherWheres adds
			// no subquery.
			setwheres("");
		}
		
		return wheres;
	}
	
	/**
	 * Department condition from the last custom query, read by getOtherWheres.
	 */
	String wheres = "";

	private void setwheres(String wheres) {
		this.wheres = wheres;
	}

	private String getwheres() {
		return wheres;
	}
}
