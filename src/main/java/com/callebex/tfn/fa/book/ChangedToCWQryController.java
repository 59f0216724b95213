/*
 * Controls a query table whose rows carry an asset code, an accounting year and month, and a
 * voucher id; two commands open the voucher, or the asset list, for the selected row in a new
 * page. A department condition from the advanced query dialog is cut out of the main where clause
 * and kept in a field. getOtherWheres then applies that condition as an EXISTS test against
 * t_fa_card_dept_v, using whatever the last getQueryReturnWheres call stored.
 */
package com.callebex.tfn.fa.book;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.smart.advquery.AdvQryDlg;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import org.apache.log4j.Category;

public class ChangedToCWQryController extends STEditmodeController{
	Category logger = Category.getInstance(DepreToCWQryController.class);
	
	public void onInitController(String compnames) {
		super.onInitController(compnames);
		// With a limit of 1, split never divides, so comps[0] is the whole compnames string.
		String[] comps = compnames.split("#", 1);
		comp = (Tablecomp) compmgr.getComp(comps[0]);
		comp.setController(this);
	}
	
	public int doInitialPage() {
		super.doInitialPage();
		return 0;
	}


	public void onInitAuthmap() {
		// These keys are the same labels onKeycmdHandler compares against; each one ties a command
		// to its permission constant.
		methodauthmap.put("查看凭证", AuthConstant.button_gdzcbdvou);
		methodauthmap.put("查看资产清单", AuthConstant.button_gdzcbdfile);
		super.onInitAuthmap();
	}

	/**
	 * Other commands are ignored and not passed on to the superclass.
	 */
	protected void onKeycmdHandler(String cmd) {
		if (cmd.equals("查看凭证")){
			onReadVoucher();
		}	
		else if (cmd.equals("查看资产清单")){
			onReadCard();
		}		
	}
	/**
	 * The code, year and month are read as strings and passed to the list component, which is
	 * looked up by name in the newly opened page.
	 */
	private void onReadCard(){
		int row = comp.getRow();
		if (row < 0) {
			CMessageDialog.infoMessage("提示", "请选中资产记录！");
			return;
		}
		String gdzccode = comp.getDbmodel().getItemValue(row, "gdzccode");
		String accyear = comp.getDbmodel().getItemValue(row, "accyear");
		String accmonth = comp.getDbmodel().getItemValue(row, "accmonth");
		SplitpagerunJpane runpage = RunFreepageHelper
				.onRun("2", "GDZC", "GDZCQD", "固定资产.固定资产清单");
		GdzcListComp readcomp = (GdzcListComp) runpage
				.getSplitpane().getCompmanager().getComp("固定资产.资产清单元件");
		readcomp.qryBusiByCond(gdzccode, accyear, accmonth);
	}

	private void onReadVoucher() {
		// With no row selected this returns silently, unlike onReadCard; a null or empty voucherid
		// shows an error instead.
		int row = comp.getRow();
		if (row < 0) {
			return;
		}
		String voucherid = comp.getDbmodel().getItemValue(row, "voucherid");
		if (voucherid == null || voucherid.length() == 0) {
			ErrorManager.showError("没有凭证！");
			return;
		}

		SplitpagerunJpane runpage = RunFreepageHelper
				.onRun("1", "CWCL", "PZCK", "总账.查看单页凭证");
		VoucherReadComp readcomp = (VoucherReadComp) runpage
				.getSplitpane().getCompmanager().getComp("总账.凭证查看元件");
		readcomp.setSingleVoucher(voucherid);
	}

	public String getSqlOrderby() {
		return "accyear asc,accmonth asc,serialnum asc,gdzccode asc";
	}
	@Override
	public String getOtherWheres() {
		if(this.getwheres().equals("")||getwheres().length()<=0){
			return "";
		}
		else{
			// For example, usedept='A' becomes exists(select 1 from t_fa_card_dept_v where
			// deptname='A' and t_fa_card_dept_v.cardid=t_fa_transfercw_v.cardid).
			String deptwheres =this.getwheres().replaceAll("usedept", "deptname");
			return "exists(select 1 from t_fa_card_dept_v where "+deptwheres+" and t_fa_card_dept_v.cardid=t_fa_transfercw_v.cardid)";
		}
	}
	@Override
	protected String getQueryReturnWheres() {
		// The dialog and querycond are created once and reused; cancelling returns null.
		if (querydlg == null) {
			querydlg = new AdvQryDlg(this, "1");
			this.querycond = querydlg.GetQuerycond();
			querydlg.pack();
		}
		querydlg.setVisible(true);
		boolean confirm = querydlg.isConfirm();
		
		if (!confirm)
			return null;

		String wheres = this.querycond.getWheres();
		
		//取出后面的语句
		if(wheres.contains("and usedept")){
			String tail=	wheres.substring(wheres.indexOf("usedept"), wheres.length());
		 if(tail.contains("and")){
			 String usedeptwheres = tail.substring(tail.indexOf("usedept"), tail.indexOf("and")+3);
			 wheres = wheres.replace(usedeptwheres, "");
			 usedeptwheres = usedeptwheres.replace("and", "");
			this.setwheres(usedeptwheres);
		}else{
				String usedeptwheres=	wheres.substring(wheres.indexOf("and usedept"), wheres.length());
				wheres = wheres.replace(usedeptwheres, "");
				usedeptwheres=usedeptwheres.replace("and", "");
				this.setwheres(usedeptwheres);
			}
		}else if(wheres.startsWith("usedept")){
			String substr="";
			if(wheres.contains("and"))
			{
			 substr=wheres.substring(0, wheres.indexOf("and")+3);
			 wheres = wheres.replace(substr, "");
			 substr=substr.replace("and", "");
			 this.setwheres(substr);
			}
			else{
				this.setwheres(wheres);
				wheres = wheres.replace(wheres, "");
			}
		}else{
			// Clearing the field keeps an earlier department condition from carrying over.
			this.setwheres("");
		}
		return wheres;
	}
	/**
	 * Starts empty, which getOtherWheres treats as no department condition.
	 */
	String wheres="";
	private void setwheres(String wheres){
		this.wheres=wheres;
	}
	private String getwheres() {
		return wheres;
	}
}
