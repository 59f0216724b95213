/*
 * Handles a depreciation query page: it binds one table component, maps two command strings to
 * permission constants and dispatches them, and builds the query filter. One command opens an
 * asset list page filtered by the selected row's asset code, year and month. The other command
 * first checks that the account set has a period whose checkout is not set and that the row's
 * voucher exists, then opens a single-voucher view. Any usedept clause from the advanced query
 * dialog is cut out and stored in the wheres field, and getOtherWheres later applies it as an
 * exists test on the card-department view, together with the depreflag filter.
 */
package com.callebex.tfn.fa.book;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.advquery.AdvQryDlg;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import org.apache.log4j.Category;

public class DepreToCWQryController extends STEditmodeController {
    Category                 logger     = Category.getInstance(DepreToCWQryController.class);

    @Override
    public void onInitController(String compnames) {
        super.onInitController(compnames);
        // With a limit of 1, split does no splitting, so comps[0] is the whole compnames string;
        // the component found under that name is cast to Tablecomp and given this controller, and
        // every later method reaches the table through comp.
        String[] comps = compnames.split("#", 1);
        comp = (Tablecomp) compmgr.getComp(comps[0]);
        comp.setController(this);
    }

    @Override
    public int doInitialPage() {
        super.doInitialPage();
        // Returns 0 whatever the superclass call returned.
        return 0; 
    }

    @Override
    public void onInitAuthmap() {
        super.onInitAuthmap();
        // The keys are the same command strings that onKeycmdHandler compares against, so each
        // command is tied to its permission constant here.
        methodauthmap.put("\u67e5\u770b\u51ed\u8bc1", AuthConstant.button_gdzcjtvou);
        methodauthmap.put("\u67e5\u770b\u8d44\u4ea7\u6e05\u5355", AuthConstant.button_gdzcjtfile);
    }
    
    @Override
    protected void onKeycmdHandler(String cmd) {
        // Only these two commands are handled; any other cmd does nothing here and is not passed
        // to the superclass.
        if (cmd.equals("\u67e5\u770b\u51ed\u8bc1")) {
            onReadVoucher();
        } else if (cmd.equals("\u67e5\u770b\u8d44\u4ea7\u6e05\u5355")) {
            onReadCard();
        }
    }

    private void onReadCard() {
    	 // A selected row is required: a getRow() result below zero means none, and the user gets
    	 // an info message instead of a page.
    	 int row = comp.getRow();
         if(row<0){
        	 CMessageDialog.infoMessage("\u63d0\u793a", "\u8bf7\u9009\u4e2d\u8d44\u4ea7\u8bb0\u5f55\uff01");
        	 return;
         }
         String gdzccode=comp.getDbmodel().getItemValue(row, "gdzccode");    
         String accyear=comp.getDbmodel().getItemValue(row, "accyear");    
         String accmonth=comp.getDbmodel().getItemValue(row, "accmonth");    
         
         // Opens the asset list page, looks up its list component by name, and queries it with the
         // row's asset code, year and month; the cast assumes the named component is a
         // GdzcListComp.
         SplitpagerunJpane runpage = RunFreepageHelper.onRun("2", "GDZC", "GDZCQD", "\u56fa\u5b9a\u8d44\u4ea7.\u56fa\u5b9a\u8d44\u4ea7\u6e05\u5355");
         GdzcListComp readcomp = (GdzcListComp)runpage
                 .getSplitpane().getCompmanager().getComp("\u56fa\u5b9a\u8d44\u4ea7.\u8d44\u4ea7\u6e05\u5355\u5143\u4ef6");
         readcomp.qryBusiByCond(gdzccode, accyear, accmonth);
	}

	private void onReadVoucher() {
        // Looks for a period of this account set whose checkout is 0 or null, ordered by logicmm,
        // using select(0, 1); only whether any row comes back is used.
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period_checkout");
        rsh.addparam("accountsetid", comp.getAccountsetid());
        rsh.addparam("nvl(checkout,0)", "0");
        rsh.orderAsc("logicmm");
        DBTableModel dm = null;
        // A failed select is logged and leaves dm null, which the check below reports the same way
        // as finding no period.
        try {
            dm = rsh.select(0, 1);
        } catch (Exception e) {
            logger.error(e);
        }
        if (dm == null || dm.getRowCount() == 0) {
            ErrorManager.showError("\u6ca1\u6709\u627e\u5230\u603b\u8d26\u671f\u95f4\uff01");
            return;
        }
        int row = comp.getRow();
        // Unlike onReadCard, no message is shown when no row is selected.
        if (row < 0) {
            return;
        }
        String accyear = comp.getDbmodel().getItemValue(row, "accyear");
        String accmonth = comp.getDbmodel().getItemValue(row, "accmonth");
        String deprevoucherid = comp.getDbmodel().getItemValue(row, "deprevoucherid");
        // An empty deprevoucherid means the row has no voucher yet, so nothing is opened.
        if (deprevoucherid.equals("") || deprevoucherid.length() == 0) {
            ErrorManager.showError("\u8ba1\u63d0\u6298\u65e7\u5c1a\u672a\u751f\u6210\u51ed\u8bc1\uff01");
            return;
        }
        // Before opening, confirms the voucher exists for the same account set, year and month
        // with internalind 11; a missing row or a failed select shows the same message as an empty
        // id.
        rsh = new RemoteSelectHelper("t_gl_voucher");
        rsh.addparam("accountsetid", comp.getAccountsetid());
        rsh.addparam("accyear", accyear);
        rsh.addparam("accmonth", accmonth);
        rsh.addparam("internalind", "11");
        rsh.addparam("voucherid", deprevoucherid);
        dm = null;
        try {
            dm = rsh.select();
        } catch (Exception e) {
            logger.error(e);
        }
        if (dm == null || dm.getRowCount() == 0) {
            ErrorManager.showError("\u8ba1\u63d0\u6298\u65e7\u5c1a\u672a\u751f\u6210\u51ed\u8bc1\uff01");
            return;
        }
        // Opens the voucher view page and points its voucher component at this single id.
        SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZCK", "\u603b\u8d26.\u67e5\u770b\u5355\u9875\u51ed\u8bc1");
        VoucherReadComp readcomp = (VoucherReadComp)runpage
                .getSplitpane().getCompmanager().getComp("\u603b\u8d26.\u51ed\u8bc1\u67e5\u770b\u5143\u4ef6");
        readcomp.setSingleVoucher(deprevoucherid);
	}
    
	public String getSqlOrderby() {
		// Rows sort by period first, then serial number, then asset code.
		return "accyear asc,accmonth asc,serialnum asc,gdzccode asc";
	}
    
    @Override
    public String getOtherWheres() {
    	// Only the cards depreciated in their period (depreflag 1 or 3, the rows the depreciation
    	// voucher is made from), with the usedept clause of the last query when it had one.
    	String depreciated = "nvl(depreflag,0) in (1,3)";
    	if(getwheres().equals("")||getwheres().length()<=0){
    		return depreciated;
    	}
    	// The stored clause names usedept but runs against t_fa_card_dept_v, so the column is
    	// renamed to deptname; e.g. a stored " usedept='D1'" yields exists(select 1 from
    	// t_fa_card_dept_v where  deptname='D1' and t_fa_card_dept_v.cardid=t_fa_depre_v.cardid)
    	// and nvl(depreflag,0) in (1,3).
    	String deptwheres=getwheres().replaceAll("usedept","deptname");
    	return "exists(select 1 from t_fa_card_dept_v where "+deptwheres+" " +
					"and t_fa_card_dept_v.cardid=t_fa_depre_v.cardid) and "+depreciated;
    }
    
    @Override
	protected String getQueryReturnWheres() {
		// The dialog and its querycond are created on the first call and reused on every later
		// one.
		if (querydlg == null) {
			querydlg = new AdvQryDlg(this, "1");
			querycond = querydlg.GetQuerycond();
			querydlg.pack();
		}
		querydlg.setVisible(true);
		boolean confirm = querydlg.isConfirm();
		// On confirm, any usedept clause is cut out of the conditions and stored through setwheres
		// for getOtherWheres, and the remainder is returned.
		if (!confirm)
			return null;
		String wheres=querycond.getWheres();
		// usedept in the middle: for "a=1 and usedept='D1' and b=2", tail is "usedept='D1' and
		// b=2", the cut runs from usedept through the next "and", wheres becomes "a=1 and  b=2",
		// and "usedept='D1' " is stored with its "and" removed.
		if(wheres.contains("and usedept")){
			String tail=wheres.substring(wheres.indexOf("usedept"), wheres.length());
			if(tail.contains("and")){
				String usedeptwheres=tail.substring(tail.indexOf("usedept"), tail.indexOf("and")+3);
				wheres = wheres.replace(usedeptwheres, "");
				usedeptwheres=usedeptwheres.replace("and", "");
				setwheres(usedeptwheres);
			}else{
				// usedept last: the cut starts at its leading "and", so "a=1 and usedept='D1'"
				// returns "a=1 " and stores " usedept='D1'".
				String usedeptwheres=wheres.substring(wheres.indexOf("and usedept"), wheres.length());
				wheres = wheres.replace(usedeptwheres, "");
				usedeptwheres=usedeptwheres.replace("and", "");
				setwheres(usedeptwheres);
			}
			
		}else if(wheres.startsWith("usedept")){
			// usedept first: the clause up to and including the first "and" is cut; with no "and",
			// the whole condition is stored and an empty string is returned.
			String substr="";
			if(wheres.contains("and")){
				substr=wheres.substring(0, wheres.indexOf("and")+3);
				wheres=wheres.replace(substr, "");
				substr=substr.replace("and", "");
				setwheres(substr);
			}else{
				setwheres(wheres);
				wheres=wheres.replace(wheres, "");
			}
		}else{
			// Clears the stored clause so a department filter from an earlier query is not applied
			// again.
			setwheres("");
		}
		return wheres;
	}
    
    /**
     * Holds the usedept clause from the last confirmed query; while it is empty, getOtherWheres
     * returns only the depreflag filter.
     */
    String wheres="";
    private void setwheres(String wheres) {
    	this.wheres=wheres;
	}
    private String getwheres() {
    	return wheres;
	}
}
