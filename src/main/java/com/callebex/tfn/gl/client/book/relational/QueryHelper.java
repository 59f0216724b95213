/*
 * Static helpers that open other ledger pages from a related-query action. The first overload
 * reads the account id and code from the chosen row, and the option flags and fmid from row 0 of
 * the input model, then passes them to the second overload. That overload opens the detail ledger
 * page, fills row 0 of its query-condition model, syncs the form, binds the auxiliary conditions
 * and runs the query. onRelateQueryVoucher opens the single-voucher view and loads one voucher by
 * id.
 */
package com.callebex.tfn.gl.client.book.relational;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.book.mxledger.MxbookComp;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;

/**
 * <pre>
 * 关联查询帮助
 * 
 * 查询特定帐目的明细帐
 * 打开指定的凭证
 * 
 * </pre>
 *
 */
public class QueryHelper {


	/**
	 * <pre>
	 * 查询指定科目，指定范围凭证的明细账表
	 * 
	 * </pre>
	 */
	public static void onRelateQueryMXledger(DBTableModel accountdbmodel,//科目id,科目code
			int row,
			DBTableModel inputdbmodel,
			DBTableModel auxdb,
			String accountsetid,
			String accyear1,
			String accmonth1,
			String accyear2,
			String accmonth2
			) {

		// Only the clicked row supplies the account, while every option flag below comes from row
		// 0 of inputdbmodel.
		String accountid=accountdbmodel.getItemValue(row, "accountid");
		String accountcode=accountdbmodel.getItemValue(row,"accountcode");

		String cbnoamount = inputdbmodel.getItemValue(0, "cbnoamount");
		String cbnorem = inputdbmodel.getItemValue(0, "cbnorem");
		String cbunrec = inputdbmodel.getItemValue(0, "cbunrec");
		String cbqty = inputdbmodel.getItemValue(0, "cbqty");
		String cbunit = inputdbmodel.getItemValue(0, "cbaccountunit");
		String cbstopaccount = inputdbmodel.getItemValue(0, "cbstopaccount");
		String fmid=inputdbmodel.getItemValue(0,"fmid");
		
		String saccountlevel=inputdbmodel.getItemValue(0,"saccountlevel");
		String eaccountlevel=inputdbmodel.getItemValue(0,"eaccountlevel");
		
		

		onRelateQueryMXledger(
				accountsetid,
				accyear1,
				accmonth1,
				accyear2,
				accmonth2, 
				accountid,
				accountcode,
				saccountlevel,
				eaccountlevel,
				fmid,
				cbnoamount, 
				cbnorem, 
				cbunrec, 
				cbqty, 
				cbunit, 
				cbstopaccount, 
				auxdb
				);


	}//function end

	
	public static void onRelateQueryMXledger(			
			String accountsetid,
			String saccyear,
			String saccmonth,
			String eaccyear,
			String eaccmonth,
			String accountid,
			String accountcode,
			String saccountstage,
			String eaccountstage,
		    String fmid,
			String cbnoamount, 
			String cbnorem, 
			String cbunrec, 
			String cbqty, 
			String cbunit, 
			String cbstopaccount, 
			DBTableModel auxdbmodel
			) {


		// Opens or shows the page, then takes its component by name; the cast assumes the
		// component registered under that name has this type.
		SplitpagerunJpane  runpage=RunFreepageHelper.onRun("1", "CWCL", "MXFLZ", "总账.账簿.明细分类账");
		MxbookComp comp = (MxbookComp) runpage.getSplitpane().getCompmanager().getComp("总账.账簿.明细分类账查询元件");


		comp.getInputcondpane().getDbmodel().setItemValue(0, "accountsetid", accountsetid);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "saccyear", saccyear);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "eaccyear", eaccyear);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "saccmonth", saccmonth);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "eaccmonth", eaccmonth);

		// The same id and code go in as both start and end, so the query covers just this one
		// account.
		comp.getInputcondpane().getDbmodel().setItemValue(0, "saccountid", accountid);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "eaccountid", accountid);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "saccountcode", accountcode);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "eaccountcode", accountcode);

		// 科目级次 = 科目编码的段数
		String[] tmp = accountcode.split("\\.");
		// The level is the number of dot-separated segments in the code: "1001.01.02" gives 3, and
		// a code with no dot gives 1.
		String stage = String.valueOf(tmp.length);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "saccountlevel", stage);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "eaccountlevel", stage);




		comp.getInputcondpane().getDbmodel().setItemValue(0, "cbnoamount", cbnoamount);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "cbnorem", cbnorem);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "cbunrec", cbunrec);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "cbqty", cbqty);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "cbaccountunit", cbunit);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "cbstopaccount", cbstopaccount);
		comp.getInputcondpane().getDbmodel().setItemValue(0, "fmid",fmid);


		// The model values are pushed to the form, the unit column's enable state is changed, and
		// form2dbmodel reads the form back into the model.
		comp.getInputcondpane().dbmodel2form();

		comp.getInputcondpane().getDbmodel().getDBColumnDisplayInfo("cbaccountunit").setEnable(cbqty.equals("1"));// 选中数量时才可选计量单位
		comp.getInputcondpane().form2dbmodel();

		// Each month combo is filled for its own year before the last dbmodel2form, so the chosen
		// months can be shown.
		comp.setComboxMonth(saccyear, "saccmonth");// 设置查询条件月
		comp.setComboxMonth(eaccyear, "eaccmonth");// 设置查询条件月

		comp.getInputcondpane().dbmodel2form();// 显示查询条件

		// Clearing first keeps auxiliary conditions from an earlier run from mixing with the newly
		// bound ones.
		comp.getAuxdb().clearAll();// 辅助核算
		comp.getAuxdb().bindMemds(auxdbmodel);
		
		// The query runs only after every condition and the auxiliary data are in place.
		comp.doquery();
	}
	
	
	/**
	 * <pre>
	 * 关联打开指定的凭证
	 * 
	 * </pre>
	 */
	public static void onRelateQueryVoucher(String voucherid) {
		
		SplitpagerunJpane  runpage=RunFreepageHelper.onRun("1", "CWCL", "CKDYPZ", "总账.查看单页凭证");
		VoucherReadComp readcomp = (VoucherReadComp) runpage.getSplitpane().getCompmanager().getComp("总账.凭证查看元件");
		// Loads the single voucher with this id into the view component found on the opened page.
		readcomp.setSingleVoucher(voucherid);

	}

	

	

}
