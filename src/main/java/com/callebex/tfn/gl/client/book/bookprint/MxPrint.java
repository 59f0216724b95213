/*
 * Builds and prints a detailed ledger for the leaf accounts in a query result. The public
 * bookprint checks the input models and system parameters, then shows a waiting dialog and starts
 * a dodatatread worker only once that dialog is on screen. For each leaf row in ruledm the worker
 * asks the server for that account's entries, year-to-date and opening data, turns them into
 * ledger rows with MxBookEditor, and appends them to printdm. When parameter GL.36 is "1" it also
 * inserts carry-forward and brought-forward row pairs at page boundaries. It then hides the dialog
 * and calls the no-argument bookprint, which picks a print plan and sends printdm to print
 * preview; comp, waitingdlg and printdm are shared between the caller's thread and the worker.
 */
package com.callebex.tfn.gl.client.book.bookprint;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.print.PrintWaitingDialog;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;
import com.callebex.tfn.gl.client.book.mxledger.MxBookEditor;
import com.callebex.tfn.gl.client.book.mxledger.MxBookObject;
import com.callebex.tfn.gl.client.book.mxledger.MxbookComp;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.print.printbase.PrintService;
import com.callebex.tfn.print.printbase.SelectPrintPlan;
import com.callebex.tfn.print.printview.PrintViewComp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**********************
 * 明细账打印
 */
public class MxPrint {
	/**
	 * Used only to log an exception thrown while sending the server request.
	 */
	static Category logger=Category.getInstance(MxPrint.class);
	/**
	 * Shared by the entry method and the worker: the worker appends progress and failure messages,
	 * makes it closable and hides it.
	 */
	PrintWaitingDialog waitingdlg = new PrintWaitingDialog(TPMainframe.tpframe,"数据处理");
	/**
	 * Set by bookprint before the worker starts; the worker reads the account set id, aux column
	 * table and book object from it.
	 */
	MxbookComp comp = null;
	CTable ptable = null;
	/**
	 * Recreated at the start of each worker run, filled row by row, then read by the no-argument
	 * bookprint.
	 */
	DBTableModel printdm = null;

	/**
	 * Returns 0 when there is nothing to print or the worker was started, and -1 when a parameter
	 * or condition check fails; only row 0 of condm is ever read.
	 */
	public int bookprint(MxbookComp comp,DBTableModel infodm,DBTableModel ruledm,DBTableModel condm){
		if(infodm.getRowCount()==0||condm.getRowCount()==0||ruledm.getRowCount()==0){
			ErrorManager.showError("提示:没有需要打印的数据！");
			return 0;
		}
		this.comp = comp;
		// Passed to the worker unchanged; there only the value "1" turns on the page-boundary
		// rows.
		String iftag = SysparamManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("GL.36");
		//取每页打印行数
		String printrows = SysparamManager.getInstance(
		TUserinfo.getCurrentoperator().getAccountsetid()).getSysParam("GL.37");
		// Only null and empty are rejected here; the worker turns the value into the page row
		// count.
		if(printrows == null||printrows.equals("")){
			ErrorManager.showError("提示:没有维护账簿每页打印行数,请到系统参数中维护！");
			return -1;
		}
		String fmid = condm.getItemValue(0, "fmid");
		String cbtinyaccount = condm.getItemValue(0, "cbtinyaccount");

		String allfmid = FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getAll_fmid();
		// The all-currency id is rejected because each printed row is filled from a single
		// currency's debit, credit and balance columns.
		if(fmid.equals(allfmid)){
			ErrorManager.showError("提示:账簿打印只能处理单一币种的打印，请选择单一币种进行打印！");
			return -1;
		}
		// The condition must carry the "1" flag, matching the worker, which handles only rows of
		// ruledm whose isleaf is "1".
		if(!cbtinyaccount.equals("1")){
			ErrorManager.showError("提示:明细账打印只能打印明细科目,请查询时勾选‘只显示明细科目’ 后进行打印！");
			return -1;
		}
		// The dialog cannot be closed until the worker calls setCanClose(true). The thread is
		// started once the dialog has been shown.
		waitingdlg.setCanClose(false);
		waitingdlg.pack();
		// autoclose is false here, so the worker passes true as the second argument of each
		// appendMessage call.
		final dodatatread t = new dodatatread(infodm,ruledm,condm,iftag,printrows,false);
		// The listener removes itself before starting the thread, so showing the dialog again
		// cannot call start twice on the same Thread, which Java rejects with
		// IllegalThreadStateException.
		waitingdlg.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				waitingdlg.removeComponentListener(this);
				t.start();
			}
		});
		waitingdlg.setVisible(true);
		return 0;
	}

	/**
	 * Worker thread that builds printdm from the models and parameters it is given, then hands off
	 * to the no-argument bookprint.
	 */
	class dodatatread extends Thread{
		DBTableModel infodm = null;
		DBTableModel condm = null;
		DBTableModel ruledm = null;
		String iftag = "";
		String printrows = "";
		/**
		 * Rows per printed page, parsed from printrows when run begins.
		 */
		int printnum = 0;
		boolean autoclose = true;

		public dodatatread(DBTableModel infodm,DBTableModel ruledm,DBTableModel condm,String iftag,
				String printrows,boolean autoclose){
			this.infodm = infodm;
			this.condm = condm;
			this.ruledm = ruledm;
			this.iftag = iftag;
			this.printrows = printrows;
			this.autoclose = autoclose;
		}
		public void run(){
			printnum = Integer.valueOf(printrows);
			MxBookEditor editor = null;
			// A fresh model each run keeps rows from an earlier print out of this one.
			printdm = new MxbookPrintModel();
			String saccyear = "";
			String saccmonth = "";
			String eaccyear = "";
			String eaccmonth = "";
			String accqry = "";
			waitingdlg.appendMessage(
					"正在进行明细账打印前的数据处理,请稍等...........",
					false);
			int count = ruledm.getRowCount();
			if(count==0) return ;
			String corpname = TAccountsetManager.getInstance().getCurrentAccountsetInfo().getCompanyname();
			String leader = TAccountsetManager.getInstance().getCurrentAccountsetInfo().getManagername();
			String fmid = condm.getItemValue(0, "fmid");
			// comid and curid are compared with fmid below to decide which amount columns feed the
			// local and foreign figures.
			String fmname = FormoneyManager.getInstance(comp.getAccountsetid()).searchFormoneynameByid(fmid);
			String comid = FormoneyManager.getInstance(comp.getAccountsetid()).getCom_fmid();
			String curid = FormoneyManager.getInstance(comp.getAccountsetid()).getCur_fmid();
			String ytdyear,credate,serialnum,explanation,dc,
			accyear,accmonth;
			String debitqty,creditqty,endqty ;
			String debitcost ;
			String fordebitcost ;
			String remcost ;
			String forremcost ;
			String creditcost;
			String forcreditcost ;
			// Reused for every account and cleared before each one, so aux codes and names never
			// leak from one account to the next.
			HashMap<String,String> auxmap = new HashMap<String,String>();
			for(int i=0;i<count;i++){
				String isleaf = ruledm.getItemValue(i, "isleaf");
				if(!isleaf.equals("1")) continue;
				saccyear = condm.getItemValue(0,"saccyear");
				saccmonth = condm.getItemValue(0, "saccmonth");
				eaccyear = condm.getItemValue(0,"eaccyear");
				eaccmonth = condm.getItemValue(0, "eaccmonth");
				// Period label in the form start-year年start-month月 至 end-year年end-month月, written
				// into every row of this account.
				accqry = saccyear + "年"
				+ saccmonth + "月 "
				+ " 至  " + eaccyear + "年"
				+ eaccmonth + "月";
				String accountid = ruledm.getItemValue(i, "accountid");
				String accountcode = ruledm.getItemValue(i, "accountcode");
				String accountname = ruledm.getItemValue(i, "accountname");

				// pc carries the period and account; auxpc gets one parameter for each idcolumn
				// listed in comp's aux table, with the value taken from this rule row.
				ParamCommand pc = new ParamCommand();
				pc.addParam("accountsetid",comp.getAccountsetid());
				pc.addParam("saccyear", saccyear);
				pc.addParam("saccmonth", saccmonth);
				pc.addParam("eaccyear", eaccyear);
				pc.addParam("eaccmonth", eaccmonth);
				pc.addParam("accountid", accountid);
				pc.addParam("accountcode", accountcode);
				pc.addParam("isleaf", "1");
				String idcolumn = "";
				String idvalue = "";
				ParamCommand auxpc = new ParamCommand();
				if(comp.getAuxdb()!=null&&comp.getAuxdb().getRowCount()>0){
					for(int j = 0;j<comp.getAuxdb().getRowCount();j++){
						idcolumn = comp.getAuxdb().getItemValue(j, "idcolumn");
						idvalue = ruledm.getItemValue(i, idcolumn);
						auxpc.addParam(idcolumn, idvalue);
					}
				}
				// On success the worker reads commands 1, 2 and 3 of the response as the entry,
				// year-to-date and opening models.
				ClientRequest req = new ClientRequest("GL:查询单页明细分类账");
				req.addCommand(pc);
				req.addCommand(auxpc);
				ServerResponse resp = null;
				try{
					resp = SendHelper.sendRequest(req);
				}catch(Exception e){
					logger.error(e);
				}
				// A null response, left by an exception, counts as failure because "" is not
				// "+OK"; the worker then stops, makes the dialog closable and prints nothing, even
				// rows already built.
				String cmd = resp == null ? "" : resp.getCommand();
				if(!cmd.equals("+OK")){
					waitingdlg.appendMessage(
							"打印前数据处理失败" + cmd,
							!autoclose);
					waitingdlg.setCanClose(true);
					return ;
				}
				DataCommand dc1 = (DataCommand) resp.commandAt(1);
				DataCommand dc2 = (DataCommand) resp.commandAt(2);
				DataCommand dc3 = (DataCommand) resp.commandAt(3);
				DBTableModel entrydm = dc1.getDbmodel();
				DBTableModel ytddm = dc2.getDbmodel();
				DBTableModel begindm = dc3.getDbmodel();
				// The year-to-date table is tied to the starting year of the query.
				ytdyear = saccyear;				//本年累计表年度
				String ruledc = ruledm.getItemValue(i, "direction");

				MxBookObject object = new MxBookObject();
				object.setEntrydm(entrydm);
				object.setYtddm(ytddm);
				object.setYtdyear(ytdyear);
				object.setBegindm(begindm);
				object.setRuledc(ruledc);
				object.setAccountsetid(comp.getAccountsetid());
				object.setJournal(false);
				object.setFmdm_sin(FormoneyManager.getInstance(comp.getAccountsetid()).getSignForeignDbmodel(condm.getItemValue(0, "fmid")));
				BookObject bo = comp.getBookObject();
				editor = new MxBookEditor(bo,object);
				// onBuildBookDataModel is called on the same editor before onBuildBookData, which
				// returns the rows to print.
				editor.onBuildBookDataModel(condm);
				DBTableModel  retdm = editor.onBuildBookData(condm);
				// Accounts whose ledger comes back empty add no rows and take no aux values.
				if(retdm==null||retdm.getRowCount()==0){
					continue ;
				}
				// Each aux code and name column is copied into auxmap only when ruledm has that
				// column, and then stamped on every row of this account.
				String[] codecols = new String[]{"deptcode","companycode","employeecode","goodscode","projectcode","extcode1","extcode2","extcode3","extcode4","extcode5","extcode6"
				};
				String[] namecols = new String[]{"deptname","companyname","employeename","goodsname","projectname","extname1","extname2","extname3","extname4","extname5","extname6"
				};
				auxmap.clear();
				for(int codeno = 0;codeno<codecols.length;codeno++){
					String code = codecols[codeno];
					int dex = ruledm.getColumnindex(code);
					if(dex<0) continue;
					auxmap.put(code, ruledm.getItemValue(i, code));
				}
				for(int nameno = 0;nameno<namecols.length;nameno++){
					String name = namecols[nameno];
					int dex = ruledm.getColumnindex(name);
					if(dex<0) continue;
					auxmap.put(name, ruledm.getItemValue(i, name));
				}
				int retcount = retdm.getRowCount();
				// h counts rows appended to printdm for this account, inserted page rows included,
				// and drives the page-boundary test.
				int h=0;
				for(int j = 0;j<retcount;j++){
					accyear = retdm.getItemValue(j, "accyear");
					accmonth = retdm.getItemValue(j, "accmonth");
					credate = retdm.getItemValue(j, "credate");
					// Keeps the first 10 characters, the date part of the creation timestamp.
					if(credate!=null&&!credate.equals("")) credate = credate.substring(0, 10);
					serialnum = retdm.getItemValue(j, "serialnum");
					explanation = retdm.getItemValue(j, "explanation");
					dc = retdm.getItemValue(j, "dc");
					debitqty = retdm.getItemValue(j, "debitqty");
					creditqty = retdm.getItemValue(j, "creditqty");
					endqty = retdm.getItemValue(j, "endqty");
					debitcost = "";
					fordebitcost = "";
					remcost = "";
					forremcost = "";
					creditcost = "";
					forcreditcost = "";
					// With the comid currency both the local and foreign figures read the comid
					// columns, with curid both read the fmid columns, and otherwise local figures
					// use comid columns and foreign ones fmid columns; for another currency X,
					// debitcost reads "debit"+comid and fordebitcost reads "debit"+X.
					if(fmid.equals(comid)){
						fordebitcost = retdm.getItemValue(j, "debit"+comid);
						debitcost = retdm.getItemValue(j, "debit"+comid);
						remcost = retdm.getItemValue(j, "endbalance"+comid);
						forremcost = retdm.getItemValue(j, "endbalance"+comid);
						creditcost = retdm.getItemValue(j, "credit"+comid);
						forcreditcost = retdm.getItemValue(j, "credit"+comid);
					}
					else if(fmid.equals(curid)){
						fordebitcost = retdm.getItemValue(j, "debit"+fmid);
						debitcost = retdm.getItemValue(j, "debit"+fmid);
						remcost = retdm.getItemValue(j, "endbalance"+fmid);
						forremcost = retdm.getItemValue(j, "endbalance"+fmid);
						creditcost = retdm.getItemValue(j, "credit"+fmid);
						forcreditcost = retdm.getItemValue(j, "credit"+fmid);
					}
					else {
						fordebitcost = retdm.getItemValue(j, "debit"+fmid);
						debitcost = retdm.getItemValue(j, "debit"+comid);
						remcost = retdm.getItemValue(j, "endbalance"+comid);
						forremcost = retdm.getItemValue(j, "endbalance"+fmid);
						creditcost = retdm.getItemValue(j, "credit"+comid);
						forcreditcost = retdm.getItemValue(j, "credit"+fmid);
					}
					// Fires only when the account has more rows than a page, iftag is "1" and the
					// next row would end the page. With printnum 30 it fires at h=29: the
					// carry-forward row takes the 30th slot, the brought-forward row opens the
					// next page, h becomes 31, and the next test passes at h=59.
					if(retcount>printnum&&iftag.equals("1")&&(h+1)%printnum==0){
						String sumdebit;
						String sumcredit;
						String sumfordebit;
						String sumforcredit;
						String sumdebitqty;
						String sumcreditqty;
						// The previous entry decides how the carried figures are obtained.
						String lsummery = retdm.getItemValue(j-1, "explanation");
						String laccyear = retdm.getItemValue(j-1, "accyear");
						String laccmonth = retdm.getItemValue(j-1, "accmonth");
						// When the previous entry is a period total or year-to-date total, both
						// inserted rows copy amounts from the printdm row just above; for the
						// second row that is the first inserted row, so both carry the same
						// figures.
						if(lsummery.equals("本期合计")||lsummery.equals("本年累计")){
							for(int n=0;n<2;n++){
								String str = "";
								if(n==0) str = "过次页";
								if(n==1) str = "承前页";
								int r=printdm.getRowCount();
								printdm.appendRow();
								printdm.setItemValue(r, "ACCOUNTCODE", accountcode);
								printdm.setItemValue(r, "ACCOUNTNAME", accountname);
								printdm.setItemValue(r, "SUMMERY", str);
								printdm.setItemValue(r, "DEBITCOST", printdm.getItemValue(r-1, "DEBITCOST"));
								printdm.setItemValue(r, "CREDITCOST", printdm.getItemValue(r-1, "CREDITCOST"));
								printdm.setItemValue(r, "DIRC", printdm.getItemValue(r-1, "DIRC"));
								printdm.setItemValue(r, "REMCOST", printdm.getItemValue(r-1, "REMCOST"));
								printdm.setItemValue(r, "DEBITQTY", printdm.getItemValue(r-1, "DEBITQTY"));
								printdm.setItemValue(r, "CREDITQTY", printdm.getItemValue(r-1, "CREDITQTY"));
								printdm.setItemValue(r, "REMQTY", printdm.getItemValue(r-1, "REMQTY"));
								printdm.setItemValue(r, "FMNAME", printdm.getItemValue(r-1, "FMNAME"));
								printdm.setItemValue(r, "FORDEBITCOST", printdm.getItemValue(r-1, "FORDEBITCOST"));
								printdm.setItemValue(r, "FORCREDITCOST", printdm.getItemValue(r-1, "FORCREDITCOST"));
								printdm.setItemValue(r, "FORREMCOST", printdm.getItemValue(r-1, "FORREMCOST"));
								printdm.setItemValue(r, "LEADER", printdm.getItemValue(r-1, "LEADER"));
								printdm.setItemValue(r, "CORPNAME", printdm.getItemValue(r-1, "CORPNAME"));
								printdm.setItemValue(r, "PKID", "1");
								printdm.setItemValue(r, "ACCOUNTSETID", printdm.getItemValue(r-1, "ACCOUNTSETID"));
								printdm.setItemValue(r, "ROWTAB", String.valueOf(r));
								printdm.setItemValue(r, "accqry", accqry);
								printdm.setItemValue(r, "SERIALNUM", "");
								for(Map.Entry<String,String> entry:auxmap.entrySet()){
									String col = entry.getKey();
									String value = entry.getValue();
									printdm.setItemValue(r, col, value);
								}
								h++;
							}
						}
						else{
							sumdebit = "";
							sumcredit = "";
							sumfordebit = "";
							sumforcredit = "";
							sumdebitqty = "";
							sumcreditqty = "";
							// Otherwise debit, credit and quantity totals are summed over the
							// earlier entries (p<j) that fall in the same year and month as the
							// previous entry, using the same column choice by currency as the main
							// row.
							for(int p = 0;p<j;p++){
								String curdebitcost = "";
								String curfordebitcost = "";
								String curcreditcost = "";
								String curforcreditcost = "";
								String curaccyear = retdm.getItemValue(p, "accyear");
								String curaccmonth = retdm.getItemValue(p, "accmonth");
								// Year*100+month turns a year and month into one number to
								// compare; year 7 and month 12 give 712.
								String curusemm = DecimalHelper.add(DecimalHelper.multi(curaccyear,"100",0), curaccmonth, 0);
								String lusemm = DecimalHelper.add(DecimalHelper.multi(laccyear,"100",0), laccmonth, 0);
								if(DecimalHelper.comparaDecimal(curusemm, lusemm)==0){
									if(fmid.equals(comid)){
										curfordebitcost = retdm.getItemValue(p, "debit"+comid);
										curdebitcost = retdm.getItemValue(p, "debit"+comid);
										curcreditcost = retdm.getItemValue(p, "credit"+comid);
										curforcreditcost = retdm.getItemValue(p, "credit"+comid);
									}
									else if(fmid.equals(curid)){
										curfordebitcost = retdm.getItemValue(p, "debit"+fmid);
										curdebitcost = retdm.getItemValue(p, "debit"+fmid);
										curcreditcost = retdm.getItemValue(p, "credit"+fmid);
										curforcreditcost = retdm.getItemValue(p, "credit"+fmid);
									}
									else {
										curfordebitcost = retdm.getItemValue(p, "debit"+fmid);
										curdebitcost = retdm.getItemValue(p, "debit"+comid);
										curcreditcost = retdm.getItemValue(p, "credit"+comid);
										curforcreditcost = retdm.getItemValue(p, "credit"+fmid);
									}
									String curdebitqty = retdm.getItemValue(p, "debitqty");
									String curcreditqty = retdm.getItemValue(p, "creditqty");
									sumdebit = DecimalHelper.add(sumdebit, curdebitcost, 2);
									sumcredit = DecimalHelper.add(sumcredit, curcreditcost, 2);
									sumfordebit = DecimalHelper.add(sumfordebit, curfordebitcost, 2);
									sumforcredit = DecimalHelper.add(sumforcredit, curforcreditcost, 2);
									sumdebitqty = DecimalHelper.add(sumdebitqty, curdebitqty, 2);
									sumcreditqty = DecimalHelper.add(sumcreditqty, curcreditqty, 2);
								}
							}
							// Only debit, credit and quantity come from the sums; balance,
							// direction, currency name and header fields are still copied from the
							// row above.
							for(int n=0;n<2;n++){
								String str = "";
								if(n==0) str = "过次页";
								if(n==1) str = "承前页";
								int r=printdm.getRowCount();
								printdm.appendRow();
								printdm.setItemValue(r, "ACCOUNTCODE", accountcode);
								printdm.setItemValue(r, "ACCOUNTNAME", accountname);
								printdm.setItemValue(r, "SUMMERY", str);
								printdm.setItemValue(r, "DEBITCOST", sumdebit);
								printdm.setItemValue(r, "CREDITCOST", sumcredit);
								printdm.setItemValue(r, "DIRC", printdm.getItemValue(r-1, "DIRC"));
								printdm.setItemValue(r, "REMCOST", printdm.getItemValue(r-1, "REMCOST"));
								printdm.setItemValue(r, "DEBITQTY", sumdebitqty);
								printdm.setItemValue(r, "CREDITQTY", sumcreditqty);
								printdm.setItemValue(r, "REMQTY", printdm.getItemValue(r-1, "REMQTY"));
								printdm.setItemValue(r, "FMNAME", printdm.getItemValue(r-1, "FMNAME"));
								printdm.setItemValue(r, "FORDEBITCOST", sumfordebit);
								printdm.setItemValue(r, "FORCREDITCOST", sumforcredit);
								printdm.setItemValue(r, "FORREMCOST", printdm.getItemValue(r-1, "FORREMCOST"));
								printdm.setItemValue(r, "LEADER", printdm.getItemValue(r-1, "LEADER"));
								printdm.setItemValue(r, "CORPNAME", printdm.getItemValue(r-1, "CORPNAME"));
								printdm.setItemValue(r, "PKID", "1");
								printdm.setItemValue(r, "ACCOUNTSETID", printdm.getItemValue(r-1, "ACCOUNTSETID"));
								printdm.setItemValue(r, "ROWTAB", String.valueOf(r));
								printdm.setItemValue(r, "accqry", accqry);
								printdm.setItemValue(r, "SERIALNUM", "");
								for(Map.Entry<String,String> entry:auxmap.entrySet()){
									String col = entry.getKey();
									String value = entry.getValue();
									printdm.setItemValue(r, col, value);
								}
								h++;
							}
						}
					}
					// The ledger entry itself is appended after any inserted page rows, so it
					// opens the new page.
					int r=printdm.getRowCount();
					printdm.appendRow();
					printdm.setItemValue(r, "CREDATE", credate);
					printdm.setItemValue(r, "ACCYEAR", accyear);
					printdm.setItemValue(r, "ACCMONTH", accmonth);
					printdm.setItemValue(r, "ACCOUNTCODE", accountcode);
					printdm.setItemValue(r, "ACCOUNTNAME", accountname);
					printdm.setItemValue(r, "SUMMERY", explanation);
					printdm.setItemValue(r, "DEBITCOST", debitcost);
					printdm.setItemValue(r, "CREDITCOST", creditcost);
					printdm.setItemValue(r, "DIRC", dc);
					printdm.setItemValue(r, "REMCOST", remcost);
					printdm.setItemValue(r, "DEBITQTY", debitqty);
					printdm.setItemValue(r, "CREDITQTY", creditqty);
					printdm.setItemValue(r, "REMQTY", endqty);
					printdm.setItemValue(r, "FMNAME", fmname);
					printdm.setItemValue(r, "FORDEBITCOST", fordebitcost);
					printdm.setItemValue(r, "FORCREDITCOST", forcreditcost);
					printdm.setItemValue(r, "FORREMCOST", forremcost);
					printdm.setItemValue(r, "LEADER", leader);
					printdm.setItemValue(r, "CORPNAME", corpname);
					printdm.setItemValue(r, "PKID", "1");
					printdm.setItemValue(r, "ACCOUNTSETID", comp.getAccountsetid());
					// ROWTAB holds the row's index in printdm, which runs across all accounts.
					printdm.setItemValue(r, "ROWTAB", String.valueOf(r));
					printdm.setItemValue(r, "accqry", accqry);
					printdm.setItemValue(r, "SERIALNUM", serialnum);
					for(Map.Entry<String,String> entry:auxmap.entrySet()){
						String col = entry.getKey();
						String value = entry.getValue();
						printdm.setItemValue(r, col, value);
					}
					h++;
				}
			}
			// Reached after every rule row has been handled; the dialog is made closable, hidden,
			// and printing starts from this worker thread.
			waitingdlg.appendMessage(
					"明细账打印前数据处理完成,关闭窗口后继续操作",
					!autoclose);
			waitingdlg.setCanClose(true);
			waitingdlg.setVisible(false);
			bookprint();
		}
	}
	/**
	 * Does nothing when no rows were built. Otherwise it makes PKID the key column in place of
	 * seqid, wraps printdm in a table with row 0 selected and asks for a print plan for the
	 * detailed ledger page.
	 */
	protected void bookprint() {
		if ( printdm == null || printdm.getRowCount() == 0)
			return;
		DBColumnDisplayInfo col = printdm.getColumninfo("seqid");
		col.setIspk(false);
		DBColumnDisplayInfo col1 = printdm.getColumninfo("PKID");
		col1.setIspk(true);
		ptable = new CTable(printdm);

		ptable.setRow(0);

		String pagename= "总账.账簿.明细分类账";
		SelectPrintPlan splan=new SelectPrintPlan(pagename);
		String filename=splan.getplanname();
		// "noplan" from the plan selector cancels printing.
		if (filename.equals("noplan"))
			return;
		String title="";
		// With no plan name the title is the part after the last dot of the page name.
		if(filename.equals(""))
			title=pagename.substring(pagename.lastIndexOf(".")+1);
		else
			title=filename;
		if(!filename.equals("")&&!filename.equals("noplan")&&ptable.getRow()<0){
			ErrorManager.showError("提示：必须选择要打印的单据!");
			return ;
		}
		// The print preview page and its component are created here and passed to PrintService
		// together with the table and comp.
		Pagedefine page=Pagefactory.createPage("系统管理.打印预览");
		PrintViewComp printcomp = (PrintViewComp) page.getComp("系统管理.打印预览");
		PrintService ps=new PrintService(printcomp,filename,title);

		ps.print(ptable, page, comp,null,true);

	}
	public static void main(String[] args){
		HashMap<String,String> map = new HashMap<String,String>();
		for(int i=0;i<10;i++){
			map.put("key", String.valueOf(i));
		}
		System.out.println(map.get("key"));
	}
}
