/*
 * Drives a write-off bill screen made of a header card (qcomp) and two body grids, bcomp on the
 * left and scomp on the right. The role of each grid follows the header's billtypes code, 1 to 4.
 * Command strings are routed to navigation, approval, picking of receivable or payable invoices,
 * and a calculator. Navigation scans every header of the current account set and passes the chosen
 * bill number to setpage, which reloads all three panes from remote views and builds one body row
 * per source document. The ischeckout flag, set in doInitialPage, blocks approval and picking, and
 * the status of header row 0 decides whether picking, approval or saving may go ahead.
 */
package com.callebex.tfn.ss.verificate;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.base.tfnhelper.BillNoHelper;
import com.callebex.tfn.base.tfnhelper.BusiCheckoutManager;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.BusidateToAcc;
import com.callebex.tfn.base.tfnhelper.CalculateHelper;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;
import com.callebex.tpexp.tpclient.tphelper.Seqhelper;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JComponent;

import org.apache.log4j.Category;

public class VerificateController extends SmartBaseController {
	Category logger=Category.getInstance(VerificateController.class);

	/**
	 * Header card, assigned in onInitController from the first '#'-separated component name; it
	 * stays null until then, so no other method may run before it.
	 */
	Cardcomp qcomp=null;
	/**
	 * Left body grid, the second name in onInitController; it receives the first side's invoices
	 * for every bill type.
	 */
	VerificateLeftComp bcomp=null;
	/**
	 * Right body grid, the third name; it holds rows only for bill types 1 and 2 and is made
	 * read-only for types 3 and 4.
	 */
	VerificateRightComp scomp=null;
	/**
	 * Set only in doInitialPage from the business period of the operator's date; while true,
	 * approve, unapprove, choget and chopay refuse to run and no new header is filled.
	 */
	private boolean ischeckout=false;  //是否结账
	/**
	 * These captions are compared with the incoming command in onKeycmdHandler; the four approval
	 * and picking captions are also the keys of methodauthmap.
	 */
	private static String CMD_last="上一张";
	private static String CMD_next="下一张";
	private static String cmd_app="审核";
	private static String cmd_unapp="弃审";
	private static String cmd_choget="选应收";
	private static String cmd_chopay="选应付";
	private static String cmd_math="计算器";
	@Override
	public void onInitAuthmap() {
		// Links each guarded command to its permission constant before the superclass handles the
		// map; navigation and the calculator get no entry here.
		this.methodauthmap.put(cmd_app, AuthConstant.button_ss_veri_app);
		this.methodauthmap.put(cmd_unapp, AuthConstant.button_ss_veri_unapp);
		this.methodauthmap.put(cmd_choget, AuthConstant.button_ss_veri_chosa);
		this.methodauthmap.put(cmd_chopay, AuthConstant.button_ss_veri_chosu);
		super.onInitAuthmap();
	}
	@Override
	protected void onKeycmdHandler(String cmd) {
		// The superclass handles the command first; the matching below is exact, so a command that
		// matches no caption does nothing more here, and cmd must not be null.
		super.onKeycmdHandler(cmd);
		if(cmd.equals(CMD_last)){
			this.last();
		}else if(cmd.equals(CMD_next)){
			this.next();
		}else if(cmd.equals(cmd_app)){
			this.approve();
		}else if(cmd.equals(cmd_unapp)){
			this.unapprove();
		}else if(cmd.equals(cmd_choget)){
			this.choget();
		}else if(cmd.equals(cmd_chopay)){
			this.chopay();
		}else if(cmd.equals(cmd_math)){
			onCalc();
		}
	}
	protected void onCalc() {
		// Passes bcomp, the column "thismoney" and true, taken from the three overrides further
		// down, so the calculator works on the left body's write-off amounts.
		CalculateHelper ch=new CalculateHelper();
		ch.onCalculate(this.getCalcComp(),this.getCalculateCols(),this.isReturnCalc());
	}

	/**
	 * 下一张按钮事件
	 */
	private void next() {
		// 取出单据编号，去掉前4位
		String billno = qcomp.getItemvalue(0, "billno");
		// An empty bill number means no header is loaded, so there is nothing to move on from.
		if (billno == null || billno.length() == 0) {
			ErrorManager.showError("已经是最后一张了");
			return;
		}
		// Bills are ordered by the bill number minus its first four characters, compared through
		// DecimalHelper.comparaDecimal; the number must be at least four characters long or
		// substring throws.
		String value = billno.substring(4);
		// Only accountsetid is passed, so the select returns every write-off header of the account
		// set.
		RemoteSelectHelper rem = new RemoteSelectHelper("T_ACC_VERIFICATE");
		rem.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		DBTableModel db = null;
		try {
			db = rem.select();
		} catch (Exception e1) {
			e1.printStackTrace();
			ErrorManager.showError(e1.getMessage());
			return;
		}
		if (db.getRowCount() == 0) {
			ErrorManager.showError("已经是最后一张了");
			return;
		}
		if (db.getRowCount() > 0) {
			String endvalue = "";
			String endbillno = "";
			// 遍历账套所有表头找出最靠近当前表头的值
			for (int i = 0; i < db.getRowCount(); i++) {
				// Keeps the smallest value still greater than the current one: with current 0012
				// and stored 0010, 0015 and 0013, 0015 is taken first and then replaced by 0013.
				String savebillno = db.getItemValue(i, "billno");
				String savevalue = savebillno.substring(4);
				if (DecimalHelper.comparaDecimal(value, savevalue) < 0) {
					if (endvalue == null || endvalue.length() == 0) {
						endvalue = savevalue;
						endbillno = savebillno;
					} else {
						if (DecimalHelper.comparaDecimal(savevalue, endvalue) < 0) {
							endvalue = savevalue;
							endbillno = savebillno;
						}
					}
				}
			}
			// Both strings stay empty only when no stored bill ranks after the current one.
			if ("".equals(endbillno) && "".equals(endvalue)) {
				ErrorManager.showError("已经是最后一张了");
				return;
			} else {
				// 根据结果设置显示该条数据
				this.setpage(endbillno);
			}
			// usestatus is read from the bill that setpage just loaded. "0" (not approved) enables
			// the header fields and the left body; setpage has set the right body by bill type. "1"
			// (approved) disables the edit component of every display column.
			String usestatus = qcomp.getItemvalue(0, "usestatus");
			if ("0".equals(usestatus)) { // 未审核
				qcomp.getDbmodel().getDBColumnDisplayInfo("scompanyname")
						.setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("tcompanyname")
						.setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("busidate")
						.setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("billtypes")
						.setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("fmid")
						.setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("summary")
						.setEnable(true);
				bcomp.setEditable(true);
			} else if ("1".equals(usestatus)) { // 已审核
				@SuppressWarnings("unchecked")
				Enumeration<DBColumnDisplayInfo> en = qcomp.getDbmodel()
						.getDisplaycolumninfos().elements();
				while (en.hasMoreElements()) {
					DBColumnDisplayInfo col = en.nextElement();
					JComponent editcomp = col.getEditComponent();
					editcomp.setEnabled(false);
				}
				bcomp.setEditable(false);
				scomp.setEditable(false);
				return;
			}
		}
	}

	/**
	 * 上一张按钮监听
	 */
	private void last() {
		// 取出单据编号，去掉前4位
		String billno = qcomp.getItemvalue(0, "billno");
		if (billno == null || billno.length() == 0) {
			ErrorManager.showError("已经是第一张了");
			return;
		}
		// Same ordering key as next: the bill number without its first four characters.
		String value = billno.substring(4);
		RemoteSelectHelper rem = new RemoteSelectHelper("T_ACC_VERIFICATE");
		rem.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		DBTableModel db = null;
		try {
			db = rem.select();
		} catch (Exception e1) {
			e1.printStackTrace();
			ErrorManager.showError(e1.getMessage());
			return;
		}
		if (db.getRowCount() == 0) {
			ErrorManager.showError("已经是第一张了");
			return;
		}
		if (db.getRowCount() > 0) {
			String endvalue = "";
			String endbillno = "";
			// 遍历账套所有表头找出最靠近当前表头的值
			for (int i = 0; i < db.getRowCount(); i++) {
				// Keeps the largest value still below the current one: with current 0012 and
				// stored 0010, 0011 and 0015, 0010 is taken and then replaced by 0011.
				String savebillno = db.getItemValue(i, "billno");
				String savevalue = savebillno.substring(4);
				if (DecimalHelper.comparaDecimal(value, savevalue) > 0) {
					if (endvalue == null || endvalue.length() == 0) {
						endvalue = savevalue; // 上一张单据的值
						endbillno = savebillno;
					} else {
						if (DecimalHelper.comparaDecimal(savevalue, endvalue) > 0) {
							endvalue = savevalue;
							endbillno = savebillno;
						}
					}
				}
			}

			// Both strings stay empty only when no stored bill ranks before the current one.
			if ("".equals(endbillno) && "".equals(endvalue)) {
				ErrorManager.showError("已经是第一张了");
				return;
			} else {
				// 根据结果设置显示该条数据
				this.setpage(endbillno);
			}
			// Same status handling as next: unapproved enables the header fields and left body,
			// approved disables every header editor and both bodies.
			String usestatus = qcomp.getItemvalue(0, "usestatus");
			if ("0".equals(usestatus)) { // 未审核
				qcomp.getDbmodel().getDBColumnDisplayInfo("scompanyname")
						.setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("tcompanyname")
						.setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("busidate")
						.setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("billtypes")
						.setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("fmid")
						.setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("summary")
						.setEnable(true);
				bcomp.setEditable(true);
			} else if ("1".equals(usestatus)) { // 已审核
				@SuppressWarnings("unchecked")
				Enumeration<DBColumnDisplayInfo> en = qcomp.getDbmodel()
						.getDisplaycolumninfos().elements();
				while (en.hasMoreElements()) {
					DBColumnDisplayInfo col = en.nextElement();
					JComponent editcomp = col.getEditComponent();
					editcomp.setEnabled(false);
				}
				bcomp.setEditable(false);
				scomp.setEditable(false);
				return;
			}
		}
	}

	/**
	 * 页面初始化
	 */
	@Override
	public int doInitialPage() {
		// Three gates each return -100 before the superclass runs: the business start period must
		// have a year and a month, the account set's busicheckout flag must be "1", and the
		// operator's date must fall within a known period.
		TAccyearmonthInfo info = BusiStartHelper.getBusiStartAcc(TUserinfo
				.getCurrentoperator().getAccountsetid());
		if (info.getAccyear() == null || info.getAccyear().equals("")
				|| info.getAccmonth() == null || info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示","业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		String busicheckout = TAccountsetInfo.getAccountset(TUserinfo.getCurrentoperator().getAccountsetid()).getBusicheckout();
		if(!"1".equals(busicheckout)){
			CMessageDialog.infoMessage("提示","业务系统没有启用，不能进行数据处理!");
			return -100;
		}
		// getAccYearMonth returns null when the login date lies before the business start period,
		// which is the case reported here.
		info = BusidateToAcc.getAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		if(info==null){
			CMessageDialog.infoMessage("提示", "当前登录日期在业务系统启用期间之前，不能打开业务系统!");
			return -100;
		}
		// The checkout test uses the period from getBusiAccYearMonth; a closed period leaves the
		// header as it is, and the approval and picking commands then refuse to act.
		info=BusidateToAcc.getBusiAccYearMonth(TUserinfo.getCurrentoperator().getOperatedate());
		ischeckout=BusiCheckoutManager.isCheckout(TUserinfo.getCurrentoperator().getAccountsetid(),info.getAccyear(),info.getAccmonth());
		if(!ischeckout){
			// Only an open period gets a fresh header with a new id, bill number and defaults.
			onAddMaster();
		}
		return super.doInitialPage();
	}
	/** 查询 shows the first write-off found with its documents, as 上一张/下一张 show one. */
	@Override
	protected void AfterRetrieveFinish() {
		super.AfterRetrieveFinish();
		// The bill number is read before setpage runs; setpage then clears all three models and
		// reloads that bill from the views.
		if (qcomp.getRowcount() > 0)
			setpage(qcomp.getItemvalue(0, "billno"));
	}

	public void setpage(String endbillno){
		// All three models are emptied first, so a failed header select leaves the screen blank
		// rather than showing the previous bill.
		qcomp.getDbmodel().clearAll();
		bcomp.getDbmodel().clearAll();
		scomp.getDbmodel().clearAll();
		// 根据账套ID、单据编号 确定唯一一条数据
		RemoteSelectHelper re = new RemoteSelectHelper("T_ACC_VERIFICATE_V");
		re.addparam("accountsetid", TUserinfo.getCurrentoperator()
				.getAccountsetid());
		re.addparam("billno", endbillno);
		DBTableModel dbt = null;
		try {
			dbt = re.select();
		} catch (Exception e1) {
			e1.printStackTrace();
			ErrorManager.showError(e1.getMessage());
			return;
		}
		// Zero or several matches leave all three panes empty, because the bill number together
		// with the account set must pick out a single header.
		if (dbt.getRowCount() == 1) {// 找到唯一单据时才设置表头信息
			String verificateid = dbt.getItemValue(0, "verificateid");
			String billtypes = dbt.getItemValue(0, "billtypes");
			// Called with false, so the bodies and company fields are not blanked; it only sets
			// captions, labels and scomp editability for the loaded type before the header is
			// bound.
			onBilltypesChanged(billtypes,false);
			qcomp.getDbmodel().bindMemds(dbt);
			qcomp.dataChanged();
			// 设置表体信息
			RemoteSelectHelper rs = new RemoteSelectHelper(
					"T_ACC_VERIFICATE_DTL_V");
			rs.addparam("accountsetid", TUserinfo.getCurrentoperator()
					.getAccountsetid());
			rs.addparam("verificateid", verificateid);
			DBTableModel db = null;
			try {
				db = rs.select();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (db.getRowCount() > 0) {
				// 从表体中取出来源单体中不同的数据
				String sourceidsum = "";
				String todocidsum = "";
				for (int i = 0; i < db.getRowCount(); i++) {
					String sourceid = db.getItemValue(i, "Sourceid");
					String todocid = db.getItemValue(i, "todocid");
					if (sourceidsum != null && sourceidsum.length() != 0) {
						// Wrapping both sides in commas matches whole ids only, so id 7 is not
						// taken as present in the list "17".
						if (!("," + sourceidsum + ",").contains("," + sourceid + ",")) {
							sourceidsum = sourceidsum + "," + sourceid;
						}
					} else {
						sourceidsum = sourceid;
					}
					if (todocidsum != null && todocidsum.length() != 0) {
						if (!("," + todocidsum + ",").contains("," + todocid + ",")) {
							todocidsum = todocidsum + "," + todocid;
						}
					} else {
						todocidsum = todocid;
					}
				}
				if (sourceidsum.length() > 0) {// 如果存在来源单体
					String[] sourceids = sourceidsum.split(",");
					for (int i = 0; i < sourceids.length; i++) {
						String sourceid = sourceids[i];
						// copyStruct gives an empty model with the same columns; every detail row
						// of this source document is copied into it.
						DBTableModel dbnew = db.copyStruct();
						for (int a = 0; a < db.getRowCount(); a++) {
							String dbsourceid = db.getItemValue(a, "sourceid");
							if (sourceid.equals(dbsourceid)) {
								// 将相同来源单体的数据放在一个新的db中
								dbnew.appendRecord(db.getRecordThunk(a));
							}
						}
						if (dbnew.getRowCount() > 0) {// 新db中存在来源单体的数据，置入表体中
							String sourcedtlidsum = "";
							String thismoneysum = "";
							String curthismoneysum = "";
							// Document number, date, currency and exchange rate are read from the
							// first row of the group, as all of them belong to the same source
							// document.
							String sourcedocnum = dbnew.getItemValue(0,
									"sourcedocnum");
							String sourcedate = dbnew.getItemValue(0,
									"sourcedate");
							String fmid = dbnew.getItemValue(0, "fmid");
							String fmname = dbnew.getItemValue(0, "fmname");
							String exchange = dbnew
									.getItemValue(0, "exchange");
							for (int a = 0; a < dbnew.getRowCount(); a++) {
								String sourcedtlid = dbnew.getItemValue(a,
										"sourcedtlid");
								String thismoney = dbnew.getItemValue(a,
										"thismoney");
								String curthismoney = dbnew.getItemValue(a,
										"curthismoney");
								// thismoney and curthismoney are totalled over the group's rows at
								// 6 decimals and become the single body row's write-off amounts.
								thismoneysum = DecimalHelper.add(thismoney,
										thismoneysum, 6);
								curthismoneysum = DecimalHelper.add(
										curthismoney, curthismoneysum, 6);
								// 取出表体中不同的来源单据明细id
								if (sourcedtlidsum != null
										&& sourcedtlidsum.length() != 0) {
									// A detail id is appended unless the list text already
									// contains it; the list then drives one invoice-detail lookup
									// per id.
									if (!sourcedtlidsum.contains(sourcedtlid)) {
										sourcedtlidsum = sourcedtlidsum + ","
												+ sourcedtlid;
									}
								} else {
									sourcedtlidsum = sourcedtlid;
								}
								
							}
							String[] sourcedtlids = sourcedtlidsum.split(",");
							String Ordersmoneysum = "";
							String moneysum = "";
							if(sourcedtlids.length>0){
								for(int b=0;b<sourcedtlids.length;b++){
									String nowsourcedtlid=sourcedtlids[b];
									RemoteSelectHelper rem = null;
									// Types 1 and 4 put sales invoice details on the left and
									// types 2 and 3 put purchase invoice details there; any other
									// type leaves rem null.
									if ("1".equals(billtypes)||"4".equals(billtypes)) {
										rem = new RemoteSelectHelper(
												"T_SA_INVOICE_DTL");//应收发票明细
									} else if ("2".equals(billtypes)||"3".equals(billtypes)) {
										rem = new RemoteSelectHelper(
												"T_SU_INVOICE_DTL");//应付发票明细
									}
									rem.addparam(
											"accountsetid",
											TUserinfo.getCurrentoperator()
													.getAccountsetid());
									rem.addparam("Invoicedtlid", nowsourcedtlid);
									DBTableModel dbtb=null;
									try {
										dbtb=rem.select();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// A detail found exactly once adds its Ordersmoney to the
									// settled total, and the header "total" of the group's
									// document becomes moneysum, so moneysum is one invoice total
									// and not a sum.
									if(dbtb.getRowCount()==1){//明细可能被删
										String Ordersmoney=dbtb.getItemValue(0, "Ordersmoney");
										if ("1".equals(billtypes)||"4".equals(billtypes)) {
											RemoteSelectHelper seq = new RemoteSelectHelper("T_SA_INVOICE");
											seq.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
											seq.addparam("billno",sourcedocnum);
											DBTableModel dbs=null;
											try {
												dbs=seq.select();
											} catch (Exception e) {
												e.printStackTrace();
											}
											if(dbs.getRowCount()>0){
												moneysum=dbs.getItemValue(0, "total");
											}
										} else if ("2".equals(billtypes)||"3".equals(billtypes)) {
											RemoteSelectHelper seq = new RemoteSelectHelper("T_SU_INVOICE");
											seq.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
											seq.addparam("billno",sourcedocnum);
											DBTableModel dbs=null;
											try {
												dbs=seq.select();
											} catch (Exception e) {
												e.printStackTrace();
											}
											if(dbs.getRowCount()>0){
												moneysum=dbs.getItemValue(0, "total");
											}
										}
										Ordersmoneysum=DecimalHelper.add(Ordersmoney, Ordersmoneysum, 6);
									}
								}
							}
							// Local-currency figures are the document-currency totals times the
							// group's exchange rate at 6 decimals: 1000 at rate 6.5 gives 6500.
							String curmoneysum=DecimalHelper.multi(moneysum, exchange,6);
							String curOrdersmoneysum=DecimalHelper.multi(Ordersmoneysum, exchange, 6);
							// A row is appended and then filled at index i, the position of the
							// source id in the distinct list.
							bcomp.getDbmodel().appendRow();
							bcomp.getDbmodel().setItemValue(i, "sourceid", sourceid);
							bcomp.getDbmodel().setItemValue(i, "sourcedocnum", sourcedocnum);
							bcomp.getDbmodel().setItemValue(i, "sourcedate", sourcedate);
							bcomp.getDbmodel().setItemValue(i, "fmid", fmid);
							bcomp.getDbmodel().setItemValue(i, "fmname", fmname);
							bcomp.getDbmodel().setItemValue(i, "exchange", exchange);
							bcomp.getDbmodel().setItemValue(i, "sourcemoney", moneysum);
							bcomp.getDbmodel().setItemValue(i, "sourcecurmoney", curmoneysum);
							bcomp.getDbmodel().setItemValue(i, "settlemoney", Ordersmoneysum);
							bcomp.getDbmodel().setItemValue(i, "cursettlemoney", curOrdersmoneysum);
							bcomp.getDbmodel().setItemValue(i, "thismoney", thismoneysum);
							bcomp.getDbmodel().setItemValue(i, "curthismoney", curthismoneysum);
							// Unsettled amount = invoice total minus settled total, e.g. 1000 −
							// 400 = 600.
							bcomp.getDbmodel().setItemValue(i, "remmoney", DecimalHelper.sub(moneysum, Ordersmoneysum, 6));
							bcomp.getDbmodel().setItemValue(i, "verificateid", verificateid);
							bcomp.getDbmodel().setItemValue(i, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
							if ("1".equals(billtypes)||"4".equals(billtypes)) {
								// "25" marks a sales invoice source and "14" a purchase invoice
								// source, the same codes that bindConSrc and bindConSrc2 write.
								bcomp.getDbmodel().setItemValue(i, "sourcetable", "25");
							} else if ("2".equals(billtypes)||"3".equals(billtypes)) {
								bcomp.getDbmodel().setItemValue(i, "sourcetable", "14");
							}
							bcomp.dataChanged(i);
						}
					}
				}
				// Only cross types 1 and 2 have a right body; for 3 and 4 the right side is
				// labelled as an invalid body and stays empty.
				if (("1".equals(billtypes) || "2".equals(billtypes))
						&& todocidsum.length() >0) {
					String[] todocids = todocidsum.split(",");
					for (int i = 0; i < todocids.length; i++) {
						String todocid = todocids[i];
						String sourcedocnum = "";
						String sourcedate = "";
						String fmid="";
						String fmname = "";
						String exchange = "";
						// 根据来源单据头id去销售发票表头或采购发票表头中获得来源单据编号、
				 		//日期、币别编码、名称、汇率
						RemoteSelectHelper sql = null;
						// The right side is the opposite invoice kind: purchase invoices for type
						// 1 and sales invoices for type 2, looked up by invoice id to get the
						// number, date, currency and rate.
						if ("1".equals(billtypes)) {
							sql = new RemoteSelectHelper("T_SU_INVOICE");//采购发票表头
						} else if ("2".equals(billtypes)) {
							sql = new RemoteSelectHelper("T_SA_INVOICE");//销售发票表头
						}
						sql.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
						sql.addparam("Invoiceid", todocid);
						DBTableModel dbsql=null;
						try {
							dbsql=sql.select();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// If the invoice header is not found exactly once, those display fields
						// stay empty strings.
						if(dbsql.getRowCount()==1){
							sourcedocnum=dbsql.getItemValue(0, "Billno");
							sourcedate=dbsql.getItemValue(0, "Busidate");
							fmid=dbsql.getItemValue(0, "fmid");
							// The currency name is resolved by id for the current account set.
							FormoneyManager fm=new FormoneyManager(TUserinfo.getCurrentoperator().getAccountsetid());
							fmname=fm.searchFormoneynameByid(fmid);
							exchange=dbsql.getItemValue(0, "exchange");
						}
						DBTableModel dbnew = db.copyStruct();
						for (int a = 0; a < db.getRowCount(); a++) {
							String dbtodocid = db.getItemValue(a, "todocid");
							if (todocid.equals(dbtodocid)) {
								dbnew.appendRecord(db.getRecordThunk(a));
							}
						}
						if (dbnew.getRowCount() > 0) {
							String todtlidsum = "";
							String thismoneysum = "";
							String curthismoneysum = "";
							// Write-off amounts are totalled per target document just as on the
							// left side.
							for (int a = 0; a < dbnew.getRowCount(); a++) {
								String todtlid = dbnew.getItemValue(a, "todtlid");
								String thismoney = dbnew.getItemValue(a, "thismoney");
								String curthismoney = dbnew.getItemValue(a, "curthismoney");
								thismoneysum = DecimalHelper.add(thismoney,thismoneysum, 6);
								curthismoneysum = DecimalHelper.add(curthismoney, curthismoneysum, 6);
								// 取出表体中不同的来源单据明细id
								if (todtlidsum != null&& todtlidsum.length() != 0) {
									if (!todtlidsum.contains(todtlid)) {
										todtlidsum = todtlidsum + ","+ todtlid;
									}
								} else {
									todtlidsum = todtlid;
								}
							}
							String[] todtlids = todtlidsum.split(",");
							String Ordersmoneysum = "";
							String moneysum = "";
							if(todtlids.length>0){
								for(int b=0;b<todtlids.length;b++){
									String nowtodtlid=todtlids[b];
									RemoteSelectHelper rem = null;
									// The detail table is the opposite of the left side's: sales
									// details for 2 and 3, purchase details for 1 and 4.
									if ("2".equals(billtypes)||"3".equals(billtypes)) {
										rem = new RemoteSelectHelper(
												"T_SA_INVOICE_DTL");//应收发票明细
									} else if ("1".equals(billtypes)||"4".equals(billtypes)) {
										rem = new RemoteSelectHelper(
												"T_SU_INVOICE_DTL");//应付发票明细
									}
									rem.addparam(
											"accountsetid",
											TUserinfo.getCurrentoperator()
													.getAccountsetid());
									rem.addparam("Invoicedtlid", nowtodtlid);
									DBTableModel dbtb=null;
									try {
										dbtb=rem.select();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Unlike the left side, moneysum here is the sum of each found
									// detail's Money, and Ordersmoney is added to the settled
									// total.
									if(dbtb.getRowCount()==1){//明细可能被删
										String Money=dbtb.getItemValue(0, "Money");
										String Ordersmoney=dbtb.getItemValue(0, "Ordersmoney");
										moneysum=DecimalHelper.add(Money, moneysum, 6);;
										Ordersmoneysum=DecimalHelper.add(Ordersmoney, Ordersmoneysum, 6);
									}
								}
							}
							// Converted at the document's own exchange rate, read from the invoice
							// header above.
							String curmoneysum=DecimalHelper.multi(moneysum, exchange,6);
							String curOrdersmoneysum=DecimalHelper.multi(Ordersmoneysum, exchange, 6);
							scomp.getDbmodel().appendRow();
							scomp.getDbmodel().setItemValue(i, "sourceid", todocid);
							scomp.getDbmodel().setItemValue(i, "sourcedocnum", sourcedocnum);
							scomp.getDbmodel().setItemValue(i, "sourcedate", sourcedate);
							scomp.getDbmodel().setItemValue(i, "fmid", fmid);
							scomp.getDbmodel().setItemValue(i, "fmname", fmname);
							scomp.getDbmodel().setItemValue(i, "exchange", exchange);
							scomp.getDbmodel().setItemValue(i, "sourcemoney", moneysum);
							scomp.getDbmodel().setItemValue(i, "sourcecurmoney", curmoneysum);
							scomp.getDbmodel().setItemValue(i, "settlemoney", Ordersmoneysum);
							scomp.getDbmodel().setItemValue(i, "cursettlemoney", curOrdersmoneysum);
							scomp.getDbmodel().setItemValue(i, "thismoney", thismoneysum);
							scomp.getDbmodel().setItemValue(i, "curthismoney", curthismoneysum);
							scomp.getDbmodel().setItemValue(i, "remmoney", DecimalHelper.sub(moneysum, Ordersmoneysum, 6));
							scomp.getDbmodel().setItemValue(i, "verificateid", verificateid);
							scomp.getDbmodel().setItemValue(i, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
							if ("2".equals(billtypes)||"3".equals(billtypes)) {
								scomp.getDbmodel().setItemValue(i, "sourcetable", "25");
							} else if ("1".equals(billtypes)||"4".equals(billtypes)) {
								scomp.getDbmodel().setItemValue(i, "sourcetable", "14");
							}
							scomp.dataChanged(i);
						}
					}
				}
				// One refresh of the whole right grid after all of its rows are written.
				scomp.dataChanged();
			}
			// The first row is made current in each body the bill type uses.
			if ("1".equals(billtypes) || "2".equals(billtypes)) {
				bcomp.setRow(0);
				scomp.setRow(0);
			} else if ("3".equals(billtypes) || "4".equals(billtypes)) {
				bcomp.setRow(0);
			}
			// Editability follows the loaded header: approved locks the six header fields and both
			// bodies; unapproved unlocks them, with the right body only for types 1 and 2.
			String usestatus=qcomp.getDbmodel().getItemValue(0, "usestatus");
			if("1".equals(usestatus)){//已审核则不可编辑
				qcomp.getDbmodel().getDBColumnDisplayInfo("busidate").setEnable(false);
				qcomp.getDbmodel().getDBColumnDisplayInfo("billtypes").setEnable(false);
				qcomp.getDbmodel().getDBColumnDisplayInfo("scompanyname").setEnable(false);
				qcomp.getDbmodel().getDBColumnDisplayInfo("tcompanyname").setEnable(false);
				qcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setEnable(false);
				qcomp.getDbmodel().getDBColumnDisplayInfo("summary").setEnable(false);
				bcomp.setEditable(false);
				scomp.setEditable(false);
			}else if("0".equals(usestatus)){//未审核则可编辑
				qcomp.getDbmodel().getDBColumnDisplayInfo("busidate").setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("billtypes").setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("scompanyname").setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("tcompanyname").setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setEnable(true);
				qcomp.getDbmodel().getDBColumnDisplayInfo("summary").setEnable(true);
				bcomp.setEditable(true);
				scomp.setEditable("1".equals(billtypes) || "2".equals(billtypes));
			}
		}
	}
	/**
	 * 弃审
	 */
	private void unapprove(){
		// Ending cell edits first commits any value still being typed before the status is read.
		qcomp.stopEdit();
		bcomp.stopEdit();
		scomp.stopEdit();
		if (ischeckout) {
			ErrorManager.showError("业务期间已结账，不能弃审");
			return;
		}
		String usestatus=qcomp.getDbmodel().getItemValue(0,"usestatus");
		// A null status returns without a message.
		if(usestatus==null){
			return;
		}
		if(!usestatus.equals("1")){//未审核
			ErrorManager.showError("该单据没有审核，不能弃审！");
			return;
		}
		// The status change is allowed only on a saved header, so unsaved edits are never mixed
		// with it.
		if (qcomp.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		// The request carries two commands in this order: the accounting period, then the
		// write-off id with target status "0"; the server answers "+OK" on success and otherwise
		// with the text that is shown.
		ParamCommand pc1 = new ParamCommand();
		pc1.addParam("accyear",qcomp.getItemvalue(0,"accyear"));
		pc1.addParam("accmonth", qcomp.getItemvalue(0, "accmonth"));
		String Verificateid = qcomp.getItemvalue(0, "Verificateid");
		ParamCommand pc = new ParamCommand();
		pc.addParam("Verificateid", Verificateid);
		pc.addParam("value", "0");
		ClientRequest cs = new ClientRequest("SS:核销单修改状态");
		cs.addCommand(pc1);
		cs.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(cs);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return;
		}
		String quest = sr.getCommand();
		if (!quest.equals("+OK")) {
			ErrorManager.showError(quest);
			return;
		}
		// After the server accepts, the approver fields and status are cleared locally instead of
		// reloading the bill.
		qcomp.getDbmodel().setItemValue(0, "appmanid", "");
		qcomp.getDbmodel().setItemValue(0, "appmanname", "");
		qcomp.getDbmodel().setItemValue(0, "appdate", "");
		qcomp.getDbmodel().setItemValue(0, "usestatus", "0");
		qcomp.dataChanged(0);
		qcomp.getDbmodel().getDBColumnDisplayInfo("scompanyname").setEnable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("tcompanyname").setEnable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("busidate").setEnable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("billtypes").setEnable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setEnable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("summary").setEnable(true);
		bcomp.setEditable(true);
		scomp.setEditable(true);
		// The header is set back to saved after these local field changes, so the bill does not
		// count as edited.
		qcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
	}
	/**
	 * 审核
	 */
	private void approve() {
		// Pending cell edits are committed before the checks read the header.
		qcomp.stopEdit();
		bcomp.stopEdit();
		scomp.stopEdit();
		if (ischeckout) {
			ErrorManager.showError("业务期间已结账，不能审核");
			return;
		}
		String usestatus=qcomp.getDbmodel().getItemValue(0,"usestatus");
		if(usestatus==null){
			return;
		}
		// Approving an already approved bill is refused with a message and sends nothing.
		if(usestatus.equals("1")){//已经审核，不需要再审核
			ErrorManager.showError("该单据已经审核，不需要再审核！");
			return;
		}
		if (qcomp.getDbmodel().getdbStatus(0) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("该单据还没有保存，请先保存！");
			return;
		}
		ParamCommand pc1 = new ParamCommand();
		pc1.addParam("accyear",qcomp.getItemvalue(0,"accyear"));
		pc1.addParam("accmonth", qcomp.getItemvalue(0, "accmonth"));
		String Verificateid = qcomp.getItemvalue(0, "Verificateid");
		ParamCommand pc = new ParamCommand();
		pc.addParam("Verificateid", Verificateid);
		// Same two-command request as unapprove, with target status "1".
		pc.addParam("value", "1");
		ClientRequest cs = new ClientRequest("SS:核销单修改状态");
		cs.addCommand(pc1);
		cs.addCommand(pc);
		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(cs);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return;
		}
		String quest = sr.getCommand();
		if (!quest.equals("+OK")) {
			ErrorManager.showError(quest);
			return;
		}
		// Approver id, name and date are filled locally from the current operator once the server
		// has accepted.
		qcomp.getDbmodel().setItemValue(0, "appmanid", TUserinfo.getCurrentoperator().getOperatorid());
		qcomp.getDbmodel().setItemValue(0, "appmanname", TUserinfo.getCurrentoperator().getOperatorname());
		qcomp.getDbmodel().setItemValue(0, "appdate", TUserinfo.getCurrentoperator().getOperatedate());
		qcomp.getDbmodel().setItemValue(0, "usestatus", "1");
		qcomp.dataChanged(0);
		@SuppressWarnings("unchecked")
		Enumeration<DBColumnDisplayInfo> en = qcomp.getDbmodel()
				.getDisplaycolumninfos().elements();
		// Every header column editor is disabled, not only the six fields that unapprove enables
		// again.
		while (en.hasMoreElements()) {
			DBColumnDisplayInfo col = en.nextElement();
			JComponent editcomp = col.getEditComponent();
			editcomp.setEnabled(false);
		}
		bcomp.setEditable(false);
		scomp.setEditable(false);
		// Marks the header saved again after the local edits, so approve and unapprove accept it.
		qcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
	}
	/**
	 * 选应付
	 */
	private void chopay() {
		if (ischeckout) {
			ErrorManager.showError("业务期间已结账，不能选择应付单据");
			return;
		}
		// Only a header still in the new status may pick payables; a saved or modified bill is
		// refused.
		int dbs=qcomp.getDbmodel().getdbStatus(0);
		if(dbs!=1){
			ErrorManager.showError("该单据总单不是新增状态，不能选择应付单据！");
			return;
		}
		String billtypes=qcomp.getItemvalue(0, "billtypes");
		// Appending "" turns null into "null", so only an empty string fails this check, not a
		// missing value.
		if((billtypes + "").equals("")){
			ErrorManager.showError("请先选择核销类型。");
			return;
		}
		if("4".equals(billtypes)){
			ErrorManager.showError("您选择的是应收转应收，不能选择应付。");
			return;
		}
		String fmid = qcomp.getItemvalue(0, "fmid");
		if ((fmid + "").equals("")) {
			ErrorManager.showError("没有选择币别，不能选应付。");
			return;
		}
		// The supplier is the target company for type 1 and the source company for types 2 and 3.
		if ("1".equals(billtypes)) {
			String tcompname = qcomp.getItemvalue(0, "tcompanyname");
			if ((tcompname + "").equals("")) {
				ErrorManager.showError("请先选择供应商信息，再选择应付。");
				return;
			}
		} else if ("2".equals(billtypes)) {
			String scompname = qcomp.getItemvalue(0, "scompanyname");
			if ((scompname + "").equals("")) {
				ErrorManager.showError("请先选择供应商，再选择应付。");
				return;
			}
		}else if ("3".equals(billtypes)) {
			String scompname = qcomp.getItemvalue(0, "scompanyname");
			if ((scompname + "").equals("")) {
				ErrorManager.showError("请先选择转出供应商信息，再选择应付。");
				return;
			}
		} 
		String supplyid="";
		if ("1".equals(billtypes)) {
			supplyid=qcomp.getItemvalue(0, "tcompanyid");
		} else if ("2".equals(billtypes)) {
			supplyid=qcomp.getItemvalue(0, "scompanyid");
		} else if ("3".equals(billtypes)) {
			supplyid=qcomp.getItemvalue(0, "scompanyid");
		}
		// An empty supplier id ends silently, since the name check above already showed a message.
		if ((supplyid + "").equals("")) {
			return;
		}
		Pagedefine page = Pagefactory
				.createPage("应收应付.核销单选应付");

		// The dialog is built with the header currency and supplier, and its rows are bound only
		// when it closes with the affirmed result.
		VerificateTickSUDialog dlg = new VerificateTickSUDialog(page, true,fmid,supplyid);
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() != VerificateTickSUDialog.RESULT_AFFIRMED) {
			return;
		}
		bindConSrc2(dlg.getSrcdm(),billtypes);

	}
	/**
	 * 将选的应付单据绑定
	 * @param srcdm
	 * @param billtypes 
	 */
	private void bindConSrc2(DBTableModel srcdm, String billtypes) {
		// Payables go to the left body for types 2 and 3 and to the right body for type 1; chopay
		// refuses type 4, which keeps db set here.
		DBTableModel db=null;
		if ("2".equals(billtypes) || "3".equals(billtypes)) {
			db=bcomp.getDbmodel();
		}else if ("1".equals(billtypes)) {
			db=scomp.getDbmodel();
		}
		// The target body is emptied first, so each pick replaces earlier picked rows instead of
		// adding to them.
		db.clearAll();
		if (srcdm.getRowCount() > 0) {
			for (int i = 0; i < srcdm.getRowCount(); i++) {
				String checkflag = srcdm.getItemValue(i, "checkflag");
				// Only rows ticked in the dialog (checkflag "1") are copied; the dialog's
				// tickuseqty becomes this write-off's amount.
				if ("1".equals(checkflag)) { //选中
				String Sourceid=srcdm.getItemValue(i, "invoiceid");
				String Sourcedocnum=srcdm.getItemValue(i, "billno");
				String Sourcedate=srcdm.getItemValue(i, "busidate");
				String Fmid=srcdm.getItemValue(i, "fmid");
				String Fmname=srcdm.getItemValue(i, "fmname");
				String Exchange=srcdm.getItemValue(i, "exchange");
				String Sourcemoney=srcdm.getItemValue(i, "money");
				String Sourcecurmoney=srcdm.getItemValue(i, "curmoney");
				String Settlemoney=srcdm.getItemValue(i, "ordersmoney");
				String Cursettlemoney=srcdm.getItemValue(i, "curordersmoney");
				String Thismoney=srcdm.getItemValue(i, "tickuseqty");
				String Curthismoney=srcdm.getItemValue(i, "curtickuseqty");
				String remmoney=srcdm.getItemValue(i, "remmoney");
				String Verificateid=qcomp.getDbmodel().getItemValue(0, "verificateid");
				String Accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
				String Sourcetable= "14"; //采购发票单据
			// The row count before appending is the index of the new row.
			int row=db.getRowCount();
				db.appendRow();
				db.setItemValue(row, "sourceid", Sourceid);
				db.setItemValue(row, "sourcedocnum", Sourcedocnum);
				db.setItemValue(row, "sourcedate", Sourcedate);
				db.setItemValue(row, "fmid", Fmid);
				db.setItemValue(row, "fmname", Fmname);
				db.setItemValue(row, "exchange", Exchange);
				db.setItemValue(row, "sourcemoney", Sourcemoney);
				db.setItemValue(row, "sourcecurmoney", Sourcecurmoney);
				db.setItemValue(row, "settlemoney", Settlemoney);
				db.setItemValue(row, "cursettlemoney", Cursettlemoney);
				db.setItemValue(row, "thismoney", Thismoney);
				db.setItemValue(row, "curthismoney", Curthismoney);
				db.setItemValue(row, "remmoney", remmoney);
				db.setItemValue(row, "verificateid", Verificateid);
				db.setItemValue(row, "accountsetid", Accountsetid);
				db.setItemValue(row, "sourcetable", Sourcetable);
				if ("2".equals(billtypes) || "3".equals(billtypes)) {
					bcomp.dataChanged(row);
				}else if ("1".equals(billtypes)) {
					scomp.dataChanged(row);
				}
				}}
			// A saved header becomes modified, so onsavebefore accepts the next save.
			if(qcomp.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED){
				qcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
			}
			if ("2".equals(billtypes) || "3".equals(billtypes)) {
				bcomp.setRow(0);
			}else if ("1".equals(billtypes)) {
				scomp.setRow(0);
			}
			} else {
			return;
		}
	}

	/**
	 * 应收 
	 */
	private void choget() {
		if (ischeckout) {
			ErrorManager.showError("业务期间已结账，不能选择应收单据");
			return;
		}
		// Same rule as chopay: receivables may be picked only while the header is still new.
		int dbs=qcomp.getDbmodel().getdbStatus(0);
		if(dbs!=1){
			ErrorManager.showError("该单据总单不是新增状态，不能选择应收单据！");
			return;
		}
		String billtypes=qcomp.getItemvalue(0, "billtypes");
		if((billtypes + "").equals("")){
			ErrorManager.showError("请先选择核销类型。");
			return;
		}
		// Type 3 is a payable transfer, so it has no receivable side.
		if("3".equals(billtypes)){
			ErrorManager.showError("您选择的是应付转应付，不能选择应收。");
			return;
		}
		String fmid = qcomp.getItemvalue(0, "fmid");
		if ((fmid + "").equals("")) {
			ErrorManager.showError("没有选择币别，不能选应收。");
			return;
		}
		// The customer is the source company for types 1 and 4 and the target company for type 2.
		if ("1".equals(billtypes)) {
			String scompname = qcomp.getItemvalue(0, "scompanyname");
			if ((scompname + "").equals("")) {
				ErrorManager.showError("请先选择客户信息，再选择应收。");
				return;
			}
		} else if ("2".equals(billtypes)) {
			String tcompname = qcomp.getItemvalue(0, "tcompanyname");
			if ((tcompname + "").equals("")) {
				ErrorManager.showError("请先选择客户信息，再选择应收。");
				return;
			}
		}else if ("4".equals(billtypes)) {
			String scompname = qcomp.getItemvalue(0, "scompanyname");
			if ((scompname + "").equals("")) {
				ErrorManager.showError("请先选择转出客户信息，再选择应收。");
				return;
			}
		} 
		String customid="";
		if ("1".equals(billtypes)) {
			customid=qcomp.getItemvalue(0, "scompanyid");
		} else if ("2".equals(billtypes)) {
			customid=qcomp.getItemvalue(0, "tcompanyid");
		} else if ("4".equals(billtypes)) {
			customid=qcomp.getItemvalue(0, "scompanyid");
		}
		if ((customid + "").equals("")) {
			return;
		}
		Pagedefine page = Pagefactory
				.createPage("应收应付.核销单选应收");

		// The receivables dialog is filtered by the header currency and the customer id.
		VerificateTickSADialog dlg = new VerificateTickSADialog(page, true,fmid,customid);
		dlg.pack();
		dlg.setVisible(true);
		if (dlg.getDialogResult() != VerificateTickSADialog.RESULT_AFFIRMED) {
			return;
		}
		bindConSrc(dlg.getSrcdm(),billtypes);

	}

	/**
	 * 绑定应收单据
	 * @param srcdm
	 * @param billtypes 
	 */
	private void bindConSrc(DBTableModel srcdm, String billtypes) {
		// Receivables go to the left body for types 1 and 4 and to the right body for type 2;
		// choget refuses type 3 and every other value.
		DBTableModel db=null;
		if ("1".equals(billtypes)||"4".equals(billtypes)) {
			db=bcomp.getDbmodel();
		}else if ("2".equals(billtypes)) {
			db=scomp.getDbmodel();
		}
		// The target body is emptied first, so picking again replaces the earlier selection.
		db.clearAll();
		if (srcdm.getRowCount() > 0) {
			for (int i = 0; i < srcdm.getRowCount(); i++) {
				String checkflag = srcdm.getItemValue(i, "checkflag");
				if ("1".equals(checkflag)) { //选中
				String Sourceid=srcdm.getItemValue(i, "invoiceid");
				String Sourcedocnum=srcdm.getItemValue(i, "billno");
				String Sourcedate=srcdm.getItemValue(i, "busidate");
				String Fmid=srcdm.getItemValue(i, "fmid");
				String Fmname=srcdm.getItemValue(i, "fmname");
				String Exchange=srcdm.getItemValue(i, "exchange");
				String Sourcemoney=srcdm.getItemValue(i, "money");
				String Sourcecurmoney=srcdm.getItemValue(i, "curmoney");
				String Settlemoney=srcdm.getItemValue(i, "ordersmoney");
				String Cursettlemoney=srcdm.getItemValue(i, "curordersmoney");
				String Thismoney=srcdm.getItemValue(i, "tickuseqty");
				String Curthismoney=srcdm.getItemValue(i, "curtickuseqty");
				String remmoney=srcdm.getItemValue(i, "remmoney");
				String Verificateid=qcomp.getDbmodel().getItemValue(0, "verificateid");
				String Accountsetid=TUserinfo.getCurrentoperator().getAccountsetid();
				String Sourcetable= "25"; //销售发票单据
			// The index of the row about to be appended.
			int row=db.getRowCount();
				db.appendRow();
				db.setItemValue(row, "sourceid", Sourceid);
				db.setItemValue(row, "sourcedocnum", Sourcedocnum);
				db.setItemValue(row, "sourcedate", Sourcedate);
				db.setItemValue(row, "fmid", Fmid);
				db.setItemValue(row, "fmname", Fmname);
				db.setItemValue(row, "exchange", Exchange);
				db.setItemValue(row, "sourcemoney", Sourcemoney);
				db.setItemValue(row, "sourcecurmoney", Sourcecurmoney);
				db.setItemValue(row, "settlemoney", Settlemoney);
				db.setItemValue(row, "cursettlemoney", Cursettlemoney);
				db.setItemValue(row, "thismoney", Thismoney);
				db.setItemValue(row, "curthismoney", Curthismoney);
				db.setItemValue(row, "remmoney", remmoney);
				db.setItemValue(row, "verificateid", Verificateid);
				db.setItemValue(row, "accountsetid", Accountsetid);
				db.setItemValue(row, "sourcetable", Sourcetable);
				if ("1".equals(billtypes)||"4".equals(billtypes)) {
					bcomp.dataChanged(row);
				}else if ("2".equals(billtypes)) {
					scomp.dataChanged(row);
				}
				}}
			// A saved header becomes modified after picking, so the change must be saved.
			if(qcomp.getDbmodel().getdbStatus(0)==DBTableModel.STATUS_SAVED){
				qcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
			}
			if ("1".equals(billtypes)||"4".equals(billtypes)) {
				bcomp.setRow(0);
			}else if ("2".equals(billtypes)) {
				scomp.setRow(0);
			}
			} else {
			return;
		}	
	}

	/**
	 * 初始化组件
	 */
	protected void onInitController(String compnames) {
		// compnames must hold "header#left#right" in that order; with a limit of 3 any further '#'
		// stays inside the third name, and the casts need the matching component types.
		String[] comps = compnames.split("#", 3);
		this.qcomp = (Cardcomp) compmgr.getComp(comps[0]);
		this.bcomp = (VerificateLeftComp) compmgr.getComp(comps[1]);
		this.scomp = (VerificateRightComp) compmgr.getComp(comps[2]);
		qcomp.setController(this);
		bcomp.setController(this);
		scomp.setController(this);
		// Both bodies highlight the selected row.
		bcomp.getTable().setHighlightselectedrow(true);
		scomp.getTable().setHighlightselectedrow(true);
	}
	/**
	 * 表头新增
	 */
	public int onAddMaster() {
		// The bodies and six header fields are unlocked before the defaults are filled.
		bcomp.setEditable(true);
		scomp.setEditable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("scompanyname").setEnable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("tcompanyname").setEnable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("busidate").setEnable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("billtypes").setEnable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("fmid").setEnable(true);
		qcomp.getDbmodel().getDBColumnDisplayInfo("summary").setEnable(true);
		String date = TUserinfo.getCurrentoperator().getOperatedate();// 获得登录日期
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();// 获得帐套id
		// Period year and month come from the login date; doInitialPage has already ensured this
		// lookup is not null before it calls this method.
		String accyear = BusidateToAcc.getAccYearMonth(date).getAccyear();// 根据登录时间获得年份
		String accmonth = BusidateToAcc.getAccYearMonth(date).getAccmonth();// 根据登录时间获得月份
		// A bill number is drawn for document type "16" in the login period.
		String billno= BillNoHelper.getBillNo("16", accyear, accmonth);// 生成单据编号 16 核销单
		String seqid = null;
		try {
			// A sequence failure returns -1 before any header field is written.
			seqid = Seqhelper.getSeq("t_acc_verificate_seq", "T_ACC_VERIFICATE", "Verificateid");
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		qcomp.getDbmodel().setItemValue(0, "Verificateid", seqid);// id
		qcomp.getDbmodel().setItemValue(0, "accmonth", accmonth);// 登录时间月份
		qcomp.getDbmodel().setItemValue(0, "inputmanname", TUserinfo
				.getCurrentoperator().getOperatorname());// 录入人名称
		qcomp.getDbmodel().setItemValue(0, "accyear", accyear);// 登录时间年份
		qcomp.getDbmodel().setItemValue(0, "billno", billno);// 单据编号

		qcomp.getDbmodel().setItemValue(0, "billtypes", "1");//默认为：应收应付
		qcomp.getDbmodel().setItemValue(0, "busidate", date);// 业务时间
		qcomp.getDbmodel().setItemValue(0, "credate", date);// 录入日期
		qcomp.getDbmodel().setItemValue(0, "inputmanid", TUserinfo
				.getCurrentoperator().getOperatorid());// 录入人id
		qcomp.getDbmodel().setItemValue(0, "usestatus", "0");// 未审核
		qcomp.getDbmodel().setItemValue(0, "accountsetid", accountsetid);// 帐套id
		qcomp.dataChanged();
		// Replaying the billtypes change sets captions and labels for type 1 and clears both
		// bodies and the company fields.
		this.onItemchangedAfter(qcomp, 0, "billtypes", "1");
		return 0;
	}
	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,String colname, String value) {
		// A nonzero result from the superclass is returned at once and skips all handling below.
		int ret = super.onItemchangedAfter(eventcomp, row, colname, value);
		if (ret != 0) {
			return ret;
		}
		if (eventcomp.equals(qcomp)) {// 表头
			if (colname.equals("billtypes")) {
				// A type chosen by the user clears both bodies and the four company fields.
				this.onBilltypesChanged(value,true);
			} else if (colname.equals("scompanyname")) {// 客户
				// Changing the source company clears the left body, which holds its documents;
				// with no type set, both bodies are cleared.
				String billtypes=qcomp.getItemvalue(0, "billtypes");
				if("".equals(billtypes)){
					scomp.getDbmodel().clearAll();
					bcomp.getDbmodel().clearAll();
					scomp.dataChanged();
					bcomp.dataChanged();
				}else{
					bcomp.getDbmodel().clearAll();
					bcomp.dataChanged();
				}
				
			}else if(colname.equals("tcompanyname")){//供应商
				// Changing the target company clears the right body only for types 1 and 2, the
				// types that have one.
				String billtypes=qcomp.getItemvalue(0, "billtypes");
				if("".equals(billtypes)){
					scomp.getDbmodel().clearAll();
					bcomp.getDbmodel().clearAll();
					scomp.dataChanged();
					bcomp.dataChanged();
				}else if ("1".equals(billtypes)||"2".equals(billtypes)) {
					scomp.getDbmodel().clearAll();
					scomp.dataChanged();
				}
			} else if (colname.equals("busidate")) {// 日期条件自动带入期间
				// A date outside every period is replaced by the login date; the bill number, year
				// and month are then regenerated from the resulting period.
				if (!(value + "").equals("")) {
					TAccyearmonthInfo info = BusidateToAcc
							.getAccYearMonth(value);
					if (info == null) {	//业务日期不在有效期间内，重新设置为登录日期
						value = TUserinfo.getCurrentoperator().getOperatedate();
						qcomp.getDbmodel().setItemValue(0, "busidate", value);
						info = BusidateToAcc.getAccYearMonth(value);
					}
					String accyear = info.getAccyear();
					String accmonth = info.getAccmonth();
					qcomp
							.getDbmodel()
							.setItemValue(
									0,
									"billno",
									BillNoHelper.getBillNo("16", accyear,
											accmonth));
					qcomp.getDbmodel().setItemValue(0, "accyear", accyear);
					qcomp.getDbmodel().setItemValue(0, "accmonth", accmonth);
					qcomp.dataChanged();
				}
			} else if (colname.equals("fmid")) {// 币别
				// A new currency empties both bodies, as picked documents are tied to the
				// currency; a non-empty id also fills the header exchange rate.
				bcomp.getDbmodel().clearAll();
				scomp.getDbmodel().clearAll();
				if (!(value + "").equals("")) {
					FormoneyManager fm = new FormoneyManager(
							TUserinfo.getCurrentoperator().getAccountsetid());
					String exchange = fm.getExchange(value);
					qcomp.getDbmodel().setItemValue(0, "exchange", exchange);
				}
				scomp.dataChanged();
				bcomp.dataChanged();
			} 
		} else if (eventcomp.equals(bcomp)||eventcomp.equals(scomp)) {
			if (colname.equals("thismoney")) {
				if(!"".equals(value)){
					// Local amount = row exchange rate × entered amount at 6 decimals: 200 at rate
					// 6.5 gives 1300.
					String exchange=eventcomp.getDbmodel().getItemValue(row, "exchange");
					String curthismoney=DecimalHelper.multi(exchange, value, 6);
					eventcomp.getDbmodel().setItemValue(row, "curthismoney", curthismoney);
				}
			}
		}
		// Status 0, which onsavebefore treats as unchanged, becomes modified after any handled
		// change; a new header keeps its status.
		int t = qcomp.getDbmodel().getdbStatus(0);
		if (t == 0) {
			qcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_MODIFIED);
		}
		return 0;
	}

	private void onBilltypesChanged(String value,boolean b) {
		// b is true for a user change, which clears both bodies; setpage passes false to keep the
		// data it is loading.
		if(b){
			bcomp.getDbmodel().clearAll();
			scomp.getDbmodel().clearAll();
		}
		scomp.dataChanged();
		bcomp.dataChanged();
		// An empty or null type only refreshes the bodies and changes no captions.
		if (value == null || value.length() == 0)
			return;
		if (value.equals("1")) {
			// 应收应付
			this.onQCompChanged("客户", "供应商", "应收单据", "应付单据", true,b);
		} else if (value.equals("2")) {
			// 应付应收
			this.onQCompChanged("供应商", "客户", "应付单据", "应收单据", true,b);
		} else if (value.equals("3")) {
			// 应付转应付
			this.onQCompChanged("转出供应商", "转入供应商", "应付单据", "无效表体", false,b);
		} else if (value.equals("4")) {
			// 应收转应收
			this.onQCompChanged("转出客户", "转入客户", "应收单据", "无效表体", false,b);
		}
	}

	/**
	 * stitle and ttitle become the company captions, slabel and tlabel the body labels, and
	 * senable decides whether the right body can be edited.
	 */
	private void onQCompChanged(String stitle, String ttitle, String slabel,
			String tlabel, boolean senable,boolean b) {
		// Only a user type change blanks the four company fields, since they must match the new
		// type's customer or supplier rules.
		if(b){
			qcomp.getDbmodel().setItemValue(0, "scompanyname", "");
			qcomp.getDbmodel().setItemValue(0, "scompanyid", "");
			qcomp.getDbmodel().setItemValue(0, "tcompanyname", "");
			qcomp.getDbmodel().setItemValue(0, "tcompanyid", "");
			qcomp.dataChanged();
		}
		this.onQCompTitleChanged(stitle, ttitle);
		this.onTLabelChanged(slabel, tlabel);
		scomp.setEditable(senable);
	}

	private void onQCompTitleChanged(String stitle, String ttitle) {
		// 通过名称找出来源单位和目标单位的组件
		Component comp = null;
		// The header pane's children are scanned for labelled fields named scompanyname and
		// tcompanyname; each such child needs a non-null name.
		int cnt = qcomp.getPane().getComponentCount();
		for (int i = 0; i < cnt; i++) {
			comp = qcomp.getPane().getComponent(i);
			if (comp instanceof LableIF) {
				String name = comp.getName();
				if (name.equals("scompanyname"))
					((LableIF) comp).getLabel().setText(stitle);
				else if (name.equals("tcompanyname"))
					((LableIF) comp).getLabel().setText(ttitle);
			}
		}
	}

	private void onTLabelChanged(String slabel, String tlabel) {
		// Each body's info label names the document kind it holds for the chosen type.
		bcomp.getInfolabel().setText(slabel);
		scomp.getInfolabel().setText(tlabel);
	}
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		// For the company lookups on the header, the type decides whether the list is limited to
		// customers (customflag=1) or to suppliers (supplyflag=1).
		if (qcomp.equals(wherescomp)) {
			String billtypes = qcomp.getItemvalue(0, "billtypes");
			// With no type, an error is shown and the lookup continues with the superclass's
			// condition and no extra filter.
			if ((billtypes + "").equals("")) {
				ErrorManager.showError("请先选择核销类型后，再指定客户或供应商信息。");
			} else if ("1".equals(billtypes)) {
				if ("scompanyname".equals(colname))
					return " customflag=1"; // 添加限制条件
				if ("tcompanyname".equals(colname))
					return " supplyflag=1";
			} else if ("2".equals(billtypes)) {
				if ("scompanyname".equals(colname))
					return " supplyflag=1";
				if ("tcompanyname".equals(colname))
					return " customflag=1";
			} else if ("3".equals(billtypes)) {
				if ("scompanyname".equals(colname))
					return " supplyflag=1";
				if ("tcompanyname".equals(colname))
					return " supplyflag=1";
			}else if ("4".equals(billtypes)) {
				if ("scompanyname".equals(colname))
					return " customflag=1";
				if ("tcompanyname".equals(colname))
					return " customflag=1";
			}
		}
		// Other columns, and other components, get the superclass's condition.
		return super.getHovOtherWheres(wherescomp, colname);
	}
	/**
	 * 新增单据
	 */
	@Override
	public int doAdded(ISppaneComponent eventcomp, CompEventDefine event) {
		// doInitialPage runs first and fills the header through onAddMaster when the period is
		// open. The bodies are then cleared and the header is set to status 1 (new), which is the
		// only status in which choget and chopay allow picking. The header starts from a blank
		// record, so a write-off shown before leaves it no approver, voucher or summary.
		qcomp.newRecord();
		this.doInitialPage();
		bcomp.getDbmodel().clearAll();
		scomp.getDbmodel().clearAll();
		qcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_NEW);
		return 0;
	}
	@Override
	/**
	 * 重写super方法
	 * 返回计算表体的组件
	 */
	protected Compbase getCalcComp() {
		// The calculator works only on the left body.
		return bcomp;
	}
	@Override
	/**
	 * 需要计算的表体列code
	 */
	protected String getCalculateCols(){
		// The single body column the calculator operates on.
		return "thismoney";
	}
	@Override
	protected boolean isReturnCalc(){
		// Passed to CalculateHelper as its return flag.
		return true;
	}
	/**
	 * 保存
	 */
	@Override
	public int doSave(){
		// Ending cell edits first puts every typed amount into the models that are sent.
		qcomp.stopEdit();
		bcomp.stopEdit();
		scomp.stopEdit();
		// onsavebefore returns -1 after it has already shown its own message, or silently when no
		// bill type is set, so doSave returns -1 without sending anything.
		int a=this.onsavebefore();
		if(a==-1){
			return -1;
		}
		// One request carries four commands in this order: period, header model, left model, right
		// model.
		ParamCommand pc = new ParamCommand();
		pc.addParam("accyear", qcomp.getItemvalue(0,"accyear"));
		pc.addParam("accmonth", qcomp.getItemvalue(0,"accmonth"));
		DataCommand dc1 = new DataCommand();
		dc1.setDbmodel(qcomp.getDbmodel());
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(bcomp.getDbmodel());
		DataCommand dc3 = new DataCommand();
		dc3.setDbmodel(scomp.getDbmodel());
		ClientRequest cs = new ClientRequest("SS.核销单保存");
		cs.addCommand(pc);
		cs.addCommand(dc1);
		cs.addCommand(dc2);
		cs.addCommand(dc3);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(cs);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		String cmd = resp.getCommand();
		// Any reply other than "+OK" is shown as the error and leaves the local rows and status
		// unchanged.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return -1;
		}
		// 保存成功，根据本次核销金额修改表体中的已结算金额及未核销金额
		for (int i = 0; i < bcomp.getRowcount(); i++) {
			String bsettlemoney=bcomp.getDbmodel().getItemValue(i, "settlemoney");//已结算金额
			String thismoney=bcomp.getDbmodel().getItemValue(i, "thismoney");//本次核销金额
			String remmoney=bcomp.getDbmodel().getItemValue(i, "remmoney");//未核销金额
			// Locally moves this write-off into the settled figure: settled 400 and unsettled 600
			// with this 100 become 500 and 500.
			bsettlemoney=DecimalHelper.add(bsettlemoney, thismoney, 6);
			remmoney=DecimalHelper.sub(remmoney, thismoney, 6);
			bcomp.setItemvalue(i, "settlemoney", bsettlemoney);
			bcomp.setItemvalue(i, "remmoney", remmoney);
		}
		for (int i = 0; i < scomp.getRowcount(); i++) {
			String bsettlemoney=scomp.getDbmodel().getItemValue(i, "settlemoney");//已结算金额
			String thismoney=scomp.getDbmodel().getItemValue(i, "thismoney");//本次核销金额
			String remmoney=scomp.getDbmodel().getItemValue(i, "remmoney");//未核销金额
			bsettlemoney=DecimalHelper.add(bsettlemoney, thismoney, 6);
			remmoney=DecimalHelper.sub(remmoney, thismoney, 6);
			scomp.setItemvalue(i, "settlemoney", bsettlemoney);
			scomp.setItemvalue(i, "remmoney", remmoney);
		}
		// The header is marked saved and the bill is then reloaded by number, which rebuilds both
		// bodies from the views.
		qcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		String billno=qcomp.getDbmodel().getItemValue(0, "billno");
		this.setpage(billno);
		return 0;
	}
	/**
	 * 保存前验证是否进行数据的保存
	 * @return
	 */
	private int onsavebefore() {
		String billtypes=qcomp.getItemvalue(0, "billtypes");
		if((billtypes + "").equals("")){
			return -1;
		}
		// Status 0 means nothing changed since the last load or save, so saving is refused.
		int t=qcomp.getDbmodel().getdbStatus(0);
		if(t==0){
			 ErrorManager.showError("单据没有修改，不需要重复保存。");
			return -1;
		}
		String scompanyid=qcomp.getItemvalue(0, "scompanyid");
		String tcompanyid=qcomp.getItemvalue(0, "tcompanyid");
		// Both company ids must be present and different; appending "" turns a null id into
		// "null", so only an empty id fails the first test.
		if((scompanyid + "").equals("")||(tcompanyid + "").equals("")){
					ErrorManager.showError("表头两个客户供应商信息必填。");
					return -1;
		}else if(scompanyid!=null&&scompanyid.equals(tcompanyid)){
					ErrorManager.showError("表头两个往来单位不能相同。");
					return -1;
		}
		if("1".equals(billtypes)||"2".equals(billtypes)||"3".equals(billtypes)||"4".equals(billtypes)){
			String scomptotal="0";
			if(scomp.getRowcount()>0){
				for(int i=0;i<scomp.getRowcount();i++){
					String thismoney=scomp.getItemvalue(i, "thismoney");
					String remmoney=scomp.getItemvalue(i, "remmoney");
					// A row whose write-off amount is greater than its unsettled amount blocks
					// saving unless the header is in the modified status: 700 against 600 stops a
					// new bill.
					if(DecimalHelper.comparaDecimal(thismoney, remmoney)>0&&qcomp.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_MODIFIED){
						ErrorManager.showError("第"+(i+1)+"行数据本次核销金额大于未核销金额，无法保存。");
						return -1;
					}
					// Totals start from the first row's amount and add the remaining rows at 2
					// decimals.
					if("0".equals(scomptotal)){
						scomptotal=thismoney;
					}else{
						scomptotal=DecimalHelper.add(scomptotal, thismoney, 2);
					}
				}
			}
			String tcomptotal="0";
			if(bcomp.getRowcount()>0){
				for(int i=0;i<bcomp.getRowcount();i++){
					String thismoney=bcomp.getItemvalue(i, "thismoney");
					String remmoney=bcomp.getItemvalue(i, "remmoney");
					if(DecimalHelper.comparaDecimal(thismoney, remmoney)>0&&qcomp.getDbmodel().getdbStatus(0)!=DBTableModel.STATUS_MODIFIED){
						ErrorManager.showError("第"+(i+1)+"行数据本次核销金额大于未核销金额，无法保存。");
						return -1;
					}
					if("0".equals(tcomptotal)){
						tcomptotal=thismoney;
					}else{
						tcomptotal=DecimalHelper.add(tcomptotal, thismoney, 2);
					}
				}
			}
			if("1".equals(billtypes)||"2".equals(billtypes)){
				// Only the cross types 1 and 2 must balance both sides: left 500.00 and right 500
				// pass, 500 and 499 fail.
				if (DecimalHelper.comparaDecimal(scomptotal, tcomptotal) != 0) {
					ErrorManager.showError("应收单据的核销金额总和与应付单据的不相等，无法保存。");
					return -1;
				}
			}
			
		}
		return 0;
	}
	/**
	 * 单据删除
	 */
	@Override
	public int doDelete(ISppaneComponent eventcomp, CompEventDefine event) {
		qcomp.stopEdit();
		bcomp.stopEdit();
		scomp.stopEdit();
		// An approved bill cannot be deleted; the method returns 0 in that case as well.
		String status=qcomp.getItemvalue(0, "usestatus");
		if("1".equals(status)){
			ErrorManager.showError("单据已经审核，不能删除。");
			return 0;
		}
		// Only the period and the header model are sent, and the server handles removal of the
		// whole bill.
		ParamCommand pc = new ParamCommand();
		pc.addParam("accyear", qcomp.getItemvalue(0,"accyear"));
		pc.addParam("accmonth", qcomp.getItemvalue(0,"accmonth"));
		DataCommand dc1 = new DataCommand();
		dc1.setDbmodel(qcomp.getDbmodel());
		ClientRequest cs = new ClientRequest("SS.核销单删除");
		cs.addCommand(pc);
		cs.addCommand(dc1);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(cs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return 0;
		}
		// After a successful delete the screen moves on to a fresh new bill.
		doAdded(qcomp, new CompEventDefine("命令:新增记录"));
		return 0;
	}
	public int canClose(ISppaneComponent eventcomp, CompEventDefine event){
		// The first row of the given component that is not saved opens the save prompt; otherwise
		// 0 is returned.
		if(eventcomp.getRowcount()>0){
			for(int i=0;i<eventcomp.getRowcount();i++){
				if(eventcomp.getDbmodel().getdbStatus(i)!=DBTableModel.STATUS_SAVED){
					return onClose();
				}
			}
		}else{
			return 0;
		}
		return 0;
	}
	protected int onClose() {
		// The prompt's choice decides the result: 1 saves and returns doSave's result, 2 returns
		// 0, and any other choice returns 1.
		CancloseDialog dlg = new CancloseDialog(TPMainframe.tpframe);
		dlg.pack();
		dlg.setVisible(true);
		int flag = dlg.getSaveflag();
		if (flag == 1) {
			return doSave();
		} else if (flag == 2) {
			return 0;
		} else {
			return 1;
		}
	}
}
