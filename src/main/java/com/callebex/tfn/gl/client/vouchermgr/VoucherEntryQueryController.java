/*
 * Backs the general-ledger voucher list page, a read-only table whose selected row drives three
 * commands. Key commands go through onKeycmdHandler. Two of them open the voucher for viewing or
 * editing. The third opens the business document behind the voucher. Each command opens another
 * page through RunFreepageHelper.onRun and hands that page either this table component or the
 * row's year, month, voucher number and id. Permissions for the view and edit commands are
 * registered in the auth map. The rows are sorted in memory on first display, and hooks supply the
 * SQL ordering and a leaf-account filter for the query dialog.
 */
package com.callebex.tfn.gl.client.vouchermgr;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.cm.common.ListBankController;
import com.callebex.tfn.cm.common.ListCashController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.fa.book.ChangedToCWQryController;
import com.callebex.tfn.fa.book.DepreToCWQryController;
import com.callebex.tfn.gl.client.qrybusidatahelp.QryBusiDataHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.gl.client.voucher.component.VoucherModifyComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.pd.rpt.PdAcceptRptController;
import com.callebex.tfn.pd.rpt.PdFeesharRptController;
import com.callebex.tfn.pd.rpt.PdPickRptController;
import com.callebex.tfn.sa.sainvoicerpt.SaInvRptController;
import com.callebex.tfn.sa.sasellrpt.SaSellRptController;
import com.callebex.tfn.sk.skadjust.SkAdjustController;
import com.callebex.tfn.ss.rpt.sarecdtl.SarecdtlRptController;
import com.callebex.tfn.ss.rpt.sarecxs.SarecxsRptController;
import com.callebex.tfn.ss.rpt.supaydtl.SupayDtlRptController;
import com.callebex.tfn.ss.rpt.supayxs.SupayxsRptController;
import com.callebex.tfn.su.suinvoicerpt.SuInvRptController;
import com.callebex.tfn.su.supurrpt.SupurRptController;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import org.apache.log4j.Category;

public class VoucherEntryQueryController   extends STEditmodeController{
   Category logger = Category.getInstance(VoucherEntryQueryController.class);
	
	
	@Override
	public void onInitController(String compnames) {
		super.onInitController(compnames);
		//取得输入参数中的组件名称，第一个组件名称：表格组件名
		String []comps = compnames.split("#",1);
		// With a limit of 1, split returns a one-element array holding the whole string, so
		// comps[0] is the full compnames value, used as the table component's name in the
		// inherited comp field.
		comp  = (Tablecomp) compmgr.getComp(comps[0]);
		comp.setController(this);
	}
	
	
	/**
	 * These command names serve as keys in the permission map and must equal the literals tested
	 * in onKeycmdHandler; the business-document command has no permission entry here.
	 */
	private static String CMD_EDITVOUCHER = "编辑凭证";
	private static String CMD_READVOUCHER = "查看凭证";
	
	

	/**
	 * Binds each command name to the button permission code it is checked against.
	 */
	@Override
	public void onInitAuthmap() {
	    //将编辑按钮与权限对照起来
		/* 编辑凭证	    */methodauthmap.put(CMD_EDITVOUCHER,AuthConstant.button_zz_editvoucher);
		/* 查看凭证	    */methodauthmap.put(CMD_READVOUCHER,AuthConstant.button_zz_readvoucher);
		
	}


	@Override
	public int doInitialPage() {
		// Editing and column-click sorting are both switched off, and the rows are ordered once
		// below instead.
		comp.setEditable(false);
		((Tablecomp)comp).getTable().setSortable(false);
		try {
			// Sorts the loaded rows in memory by voucher type, then creation date, then commodity,
			// all ascending, written as column:direction pairs joined by colons; a sort failure is
			// only logged and initialisation still returns 0.
			comp.getDbmodel().sort("vouchertypeid:asc:credate:asc:commodityid:asc");
		} catch (Exception e) {
			logger.error(e);
		}
		return 0;
	}

	@Override
	protected void onKeycmdHandler(String cmd) {
	
		// Only these three command texts are handled, matched exactly; any other command falls
		// through with no effect.
		if(cmd.equals("查看凭证"))
			onReadVoucher();
		else if(cmd.equals("编辑凭证"))
			onEditVoucher();
		else if(cmd.equals("查看业务单据"))
			onReadBusiData();
		
	}
	
	
	/**
	 * Opens the page listing the business document behind the selected voucher, choosing the page
	 * by the row's internalind code. Each branch opens a page by module and page code, casts that
	 * page's controller to the expected type and calls getBusiData with the row's year, month and
	 * either the voucher number or the voucher id; the cast throws ClassCastException if the page
	 * carries a different controller.
	 */
	private  void onReadBusiData() {
		int row = comp.getRow();
		// Unlike viewing or editing, a missing selection here is reported to the user.
		if(row < 0 ){
			CMessageDialog.infoMessage("提示" , "没有选中记录！");
			return;
		}
		String internalind = comp.getDbmodel().getItemValue(row , "internalind");
		String accyear   = comp.getDbmodel().getItemValue(row , "accyear");
		String accmonth  = comp.getDbmodel().getItemValue(row , "accmonth");
		String serialnum = comp.getDbmodel().getItemValue(row , "voucherno");
		String voucherid    = comp.getDbmodel().getItemValue(row , "voucherid");
		// Used only by the stock-document branches, codes 34 to 38.
		QryBusiDataHelper helper = new QryBusiDataHelper();
		// Codes 10 and 12 share the fixed-asset change page; the fixed-asset branches pass "1" as
		// the last argument, while most later report branches pass "2".
		if(internalind.equals("10") || internalind.equals("12")){
			//"固定资产.变动转财务查询"	
			SplitpagerunJpane runpage =     RunFreepageHelper.onRun("2", "GDZC", "BDZCWCX","固定资产.变动转财务查询");
			ChangedToCWQryController  controller = (ChangedToCWQryController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
			controller.getBusiData(accyear, accmonth,serialnum,"1");
		}else if(internalind.equals("11")){
			//"	固定资产.计提转财务查询"	
			SplitpagerunJpane runpage =     RunFreepageHelper.onRun("2", "GDZC", "JTZCWCX","固定资产.计提转财务查询");
			DepreToCWQryController  controller = (DepreToCWQryController) runpage.getSplitpane().getCompmanager().getSmartcontroller();
			controller.getBusiData(accyear, accmonth,serialnum,"1");
		}else if(internalind.equals("20")){
			// For code 20 the journal view decides between the cash and bank pages; the leading %
			// makes this a suffix match, so voucher number 0005 also matches a serial number such
			// as A0005, and only the first returned row's journaltype is read.
			RemoteSelectHelper rsh  = new RemoteSelectHelper("t_cm_journal_v");
			rsh.addparam("serialnum","like",new StringBuilder("%").append(serialnum).toString(),RemoteSelectHelper.VARCHAR);
			rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			DBTableModel dm = null;
			// If the query throws, dm stays null, journaltype stays empty and no page opens, with
			// no message to the user.
			try {
				dm =  rsh.select();
			} catch (Exception e) {
				logger.error(e);
			}
			String journaltype = "";
			if(dm != null && dm.getRowCount() > 0)
				journaltype = dm.getItemValue(0, "journaltype");
			
		    // A journaltype other than 1 or 2 opens nothing.
		    if(journaltype.equals("1")){
		    	// "出纳管理.现金日记账"
				SplitpagerunJpane runpage =     RunFreepageHelper.onRun("3", "CNGL", "XJRJZ","出纳管理.现金日记账");
				ListCashController controller =  (ListCashController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
				controller.getBusiData(accyear, accmonth,serialnum);
				
		    }else if(journaltype.equals("2")){
		   // "出纳管理.银行日记账"
				SplitpagerunJpane runpage =     RunFreepageHelper.onRun("3", "CNGL", "YHRJZ","出纳管理.银行日记账");
				ListBankController controller =   (ListBankController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
				controller.getBusiData(accyear, accmonth,serialnum);
				
		    }
				
		}else if(internalind.equals("30")){
				 //"采购管理.采购进货明细"
				SplitpagerunJpane runpage =     RunFreepageHelper.onRun("5", "CGGL", "CGJHMX1","采购管理.采购进货明细");
				SupurRptController controller = (SupurRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
				controller.getBusiData(accyear, accmonth,serialnum,"2");
				
		}
		else if(internalind.equals("31")){
			//"采购管理.采购发票明细"
			SplitpagerunJpane runpage =     RunFreepageHelper.onRun("5", "CGGL", "CGFPMX","采购管理.采购发票明细");
			SuInvRptController controller = (SuInvRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
			controller.getBusiData(accyear, accmonth,serialnum,"2");
	  }
		else if(internalind.equals("32")){
			//2   "销售管理.销售发货(委托销售)明细"
			SplitpagerunJpane runpage =     RunFreepageHelper.onRun("6", "XSGL", "XSFHWTXSMX","销售管理.销售发货(委托销售)明细");
			SaSellRptController controller = (SaSellRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
			controller.getBusiData(accyear, accmonth,serialnum,"2");
    }else if(internalind.equals("33")){
			//"销售管理.销售发票明细"
			SplitpagerunJpane runpage =     RunFreepageHelper.onRun("6", "XSGL", "XSFPMX","销售管理.销售发票明细");
			SaInvRptController controller = (SaInvRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
			controller.getBusiData(accyear, accmonth,serialnum,"2");
    }else if(internalind.equals("34")){
           //领用单
    	helper.getStoreData(accyear,accmonth,voucherid,
   			    	   "t_st_ls","t_st_ls_dtl","10","lsid","lsdtlid");
    }else if(internalind.equals("35")){
         //假退仓单
    	helper.getStoreData(accyear,accmonth,voucherid,
			    	   "t_st_of","t_st_of_dtl","9","ofid","ofdtlid");
    }else if(internalind.equals("36")){
 	// The stock branches, codes 34 to 38, load data directly through the helper, passing the
 	// voucher id, the header and detail table names, a document type code and the header and
 	// detail key columns; code 38 passes two type codes at once, "7,8".
 	helper.getStoreData(accyear,accmonth,voucherid,
			    	   "t_st_in","t_st_in_dtl","5","inid","indtlid");
    }else if(internalind.equals("37")){
 	helper.getStoreData(accyear,accmonth,voucherid,
			    	   "t_st_out","t_st_out_dtl","6","outid","outdtlid");
    }else if(internalind.equals("38")){
 	helper.getStoreData(accyear,accmonth,voucherid,
			    	   "t_st_trac","t_st_trac_dtl","7,8","tracid","tracdtlid");
    }else if(internalind.equals("39") || internalind.equals("47")){
    	//成本调整
    	
		//47    成本调整
    	SplitpagerunJpane runpage =     RunFreepageHelper.onRun("9", "CHHS", "CBTZ","存货核算.成本调整");
		// Codes 39 and 47 open the same cost-adjustment page and pass internalind itself as the
		// last argument instead of a fixed flag.
		SkAdjustController controller = (SkAdjustController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.getBusiData(accyear, accmonth,serialnum,internalind);
	}else if(internalind.equals("41")){
		//应收应付.收款单查询
		SplitpagerunJpane runpage =     RunFreepageHelper.onRun("7", "YSYF", "SKDCX","应收应付.收款单查询");
		SarecxsRptController controller = 	(SarecxsRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
		// The receipt and payment list branches, codes 41 and 43, pass voucherid rather than the
		// voucher number.
		controller.getBusiData(accyear, accmonth,voucherid,"41");
	}else if(internalind.equals("43")){
		//应收应付.付款单查询
		SplitpagerunJpane runpage =     RunFreepageHelper.onRun("7", "YSYF", "FKDCX","应收应付.付款单查询");
		SupayxsRptController controller = (SupayxsRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.getBusiData(accyear, accmonth,voucherid,"41");
	}else if(internalind.equals("46")){
		//46    应收应付.核销
	}else if(internalind.equals("48")){
		//应收应付.收款单明细查询"
		SplitpagerunJpane runpage =     RunFreepageHelper.onRun("7", "YSYF", "SKDMX","应收应付.收款单明细");
		SarecdtlRptController controller = (SarecdtlRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.getBusiData(accyear, accmonth,serialnum,"2");
	}else if(internalind.equals("49")){
		//应收应付.付款单明细查询
		SplitpagerunJpane runpage =     RunFreepageHelper.onRun("7", "YSYF", "FKDMX","应收应付.付款单明细");
		 SupayDtlRptController controller = (SupayDtlRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
		controller.getBusiData(accyear, accmonth,serialnum,"2");
	}else if(internalind.equals("51")){
		//51   生产管理.产品入库单序时簿
		SplitpagerunJpane runpage =     RunFreepageHelper.onRun("11", "SCGL", "CPRKDXSB","生产管理.产品入库单序时簿");
		 PdAcceptRptController controller = (PdAcceptRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
		 controller.getBusiData(accyear, accmonth,serialnum,"2");
	}else if(internalind.equals("52")){
		//52   生产管理.生产领料单序时簿
		SplitpagerunJpane runpage =     RunFreepageHelper.onRun("11", "SCGL", "SCLLDXSB","生产管理.生产领料单序时簿");
		 PdPickRptController   controller = (PdPickRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
		 controller.getBusiData(accyear, accmonth,serialnum,"2");
	}else if(internalind.equals("53")){
		//53   生产管理.费用分摊单序时簿
		SplitpagerunJpane runpage =     RunFreepageHelper.onRun("11", "SCGL", "FYFTDXSB","生产管理.费用分摊单序时簿");
		 PdFeesharRptController controller = (PdFeesharRptController)  runpage.getSplitpane().getCompmanager().getSmartcontroller();
		 controller.getBusiData(accyear, accmonth,serialnum,"2");
	}else{
		// Reached only for codes that no branch lists; code 46 has its own empty branch, so it
		// shows neither a page nor this message.
		CMessageDialog.infoMessage("提示" , "该凭证不存在业务单据，不能查看！");
		return;
	}
		
	}

	/**
	 * Opens the voucher-modify page for the selected row and hands it this table component. The
	 * page is opened before internalind is checked, so for an empty code or codes 1 to 4 it stays
	 * open without the locks applied below. With no selection it returns silently.
	 */
	private  void onEditVoucher() {
		int row = comp.getRow();
		if(row < 0 )
			return;
		
		//弹出录入界面
		SplitpagerunJpane runpage =   RunFreepageHelper.onRun("1", "CWCL", "PZXG","总账.凭证修改");
		VoucherModifyComp editcomp = (VoucherModifyComp) runpage.getSplitpane().getCompmanager().getComp("总账.凭证修改元件");
//		默认的VoucherModifyComp 是新的凭证，需要把带来的参数查看凭证的单据
		editcomp.setVoucherMgrcomp(comp);
		String internalind = comp.getDbmodel().getItemValue(row, "internalind");
		if(internalind == null || internalind.length() == 0)
		  return;
		
		if(internalind.equals("1") || internalind.equals("2") || internalind.equals("3") || internalind.equals("4") )
			return;
		//无论是否是自动生成的凭证，都可以进行修改。
		//财务限制
		String param = SysparamManager.getInstance(comp.getAccountsetid()).getSysParam("GL.17");
		// When system parameter GL.17 of the table's account set is "1", the main editor is locked
		// as well; the business-document lock below is applied whatever the parameter's value.
		if(param.equals("1")){
			((VoucherMainEditor)editcomp.getEditcomp()).lock(true);
		}
		//锁定业务单据
		editcomp.lockvoucher();
	}
	
	
	/**
	 * Opens the voucher-view page and gives it this table component; unlike editing, no code check
	 * or lock follows, and it returns silently with no selection.
	 */
	private  void onReadVoucher() {
		int row = comp.getRow();
		if(row < 0 )
			return;
		
		//弹出录入界面
		SplitpagerunJpane runpage =   RunFreepageHelper.onRun("1", "CWCL", "PZCK","总账.凭证查看");
		VoucherReadComp readcomp = (VoucherReadComp) runpage.getSplitpane().getCompmanager().getComp("总账.凭证查看元件");
		//默认的VoucherReadComp是新的凭证，需要把带来的参数查看凭证的单据
		readcomp.setVoucherMgrcomp(comp);
	}
	
	
	@Override
	public String getQtydlgOtherWheres(String colname) {
		// The query dialog's account-name picker is limited to leaf accounts; other columns keep
		// the inherited filter.
		if(colname.equals("accountname"))
			return "isleaf=1";
		
		return super.getQtydlgOtherWheres(colname);
	}

	/**
	 * SQL ordering of the loaded rows, creation date then voucher number; it differs from the
	 * in-memory sort in doInitialPage, which puts voucher type first.
	 */
	public String getSqlOrderby()
	{
		return "credate asc,voucherno asc";
	}
	

}
