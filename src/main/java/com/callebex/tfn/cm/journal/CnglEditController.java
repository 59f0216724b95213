/*
 * Drives editing of cash-account journal rows shown in a table or card component. Add, delete and
 * read-only checks come from per-action permissions built from the product name and operation
 * name. New rows get default values and copy context from the row above. Local debit and credit
 * are recalculated from foreign amounts under the currency's conversion rule whenever currency,
 * rate or amount changes, and account changes open an auxiliary-accounting dialog. isBankStats,
 * supplied by subclasses, decides whether serialnum is kept and whether journaltype and
 * counter-account fields are used; onInitController must run first because it sets comp and comps.
 */
package com.callebex.tfn.cm.journal;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.cm.common.AmountAuxDlg;
import com.callebex.tfn.cm.common.CnglHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.QuerycondComp;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 *现金银行编辑辅助类
 */
public abstract class CnglEditController extends STEditmodeController {
	Category logger = Category.getInstance(CnglEditController.class);
	/**
	 * Component names split from the '#'-separated string in onInitController; the first one
	 * becomes comp, and settableread walks all of them.
	 */
	String[] comps = null;

	public void onInitController(String compnames) {
		// comps[0] must name the main edit component, because every later hook reads and writes
		// rows through comp.
		comps=compnames.split("#");
		comp = compmgr.getComp(comps[0]);
		comp.setController(this);
	}
    /**
     * Operation name used in permission keys; isactionable cuts it down in place to the part after
     * its last dot.
     */
    String opname="";
    public void setOpname(String opname) {
		this.opname = opname;
	}
	 private boolean isactionable(String operateflag)
	    {
	    	// Writing the trimmed name back is harmless on repeat calls: once no dot is left,
	    	// lastIndexOf gives -1 and substring(0) keeps the whole string.
	    	int lastindex=opname.lastIndexOf(".");
    		opname=opname.substring(lastindex+1);
	        // The key has the form product + "." + operation + ".能否" + action; an operation
	        // "a.b.journal" checked for "删除" gives product.journal.能否删除.
	        String authitem = getProdname()+"."+opname+".能否"+operateflag;
	        return ClientauthManager.getInstance().isActionenable(authitem);
	    }
	//设定表为readonly
	public void settableread() {
		// If the user may modify or add, every component is skipped and nothing becomes read-only;
		// query-condition components are always left editable.
		for(int i=0;i<this.comps.length;i++){
			ISppaneComponent editcomp = compmgr.getComp(this.comps[i]);
			
			if (((editcomp  instanceof QuerycondComp) || isactionable("修改") || isactionable("新增")))
				continue;
			Vector<DBColumnDisplayInfo> info = null;
			info = editcomp.getDbmodel()
					.getDisplaycolumninfos();
			// A component with no column info ends the whole method, so components after it in
			// comps are not processed.
			if (info == null)
				return;
			for (int j = 0; j < info.size(); j++) {
				info.get(j).setReadonly(true);
			}
		}
	}

	/**
	 * Journal type code, written into new rows, sent with save and delete requests, and used as
	 * the acctype filter for cash-account lookups when the journal is not bank reconciliation.
	 */
	String journaltype = null;

	/**
	 * True when the controller edits initial-balance rows; it sets initflag on new rows, skips
	 * accyear/accmonth defaults and blocks the period check in setJournalYM.
	 */
	boolean initjournal = false;

	public int doInitialPage() {
		if (!(comp instanceof Tablecomp)) {
			return super.doInitialPage();
		}
		//非银行勾兑才不能编辑序号列
		if( !isBankStats()){
			// The cast is safe here because the guard above already returned for non-table
			// components.
			Tablecomp tcomp = (Tablecomp) comp;
			tcomp.getTable().removeColumn("serialnum");
		}
		return super.doInitialPage();
	}

	protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		
		if(!isactionable("新增"))
		{
			ErrorManager.showError("您没有新增权限");
			return -1;
		}
		return super.onAddedBefore(eventcomp, event);
	}
	/**
	 * 删除前,提示权限问题
	 */
	
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		if(!isactionable("删除"))
		{
			ErrorManager.showError("您没有删除权限");
			return -1;
		}
		
		return super.onDeleteBefore(eventcomp, event);
	}

	/**
	 * A row index below zero means no row was added, so -1 is returned before any defaults are
	 * written.
	 */
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		int row = comp.getRow();
		if (row < 0)
			return -1;
		comp.getDbmodel().setItemValue(row, "comefrom", "1");
		comp.getDbmodel().setItemValue(row, "accountsetid", comp.getAccountsetid());
		comp.getDbmodel().setItemValue(row, "initflag", initjournal ? "1" : "0");
		comp.getDbmodel().setItemValue(row, "busidate", comp.getOperatedate());
		comp.getDbmodel().setItemValue(row, "credate", comp.getOperatedate());
		comp.getDbmodel().setItemValue(row, "inputmanid", comp.getOperatorid());
		comp.getDbmodel().setItemValue(row, "verififlag", "0");
		if( !initjournal ){
			comp.getDbmodel().setItemValue(row, "accyear", comp.getAccyear());
			comp.getDbmodel().setItemValue(row, "accmonth", comp.getAccmonth());
		}
		if (!isBankStats())
			comp.getDbmodel().setItemValue(row, "journaltype", journaltype);
		// Only when exactly one cash account exists for this account set and journal type is it
		// filled in automatically; zero or several leave the account for the user to pick.
		DBTableModel dm = CnglHelper.getDBModel(comp.getAccountsetid(), journaltype);
		if (dm != null && dm.getRowCount()==1) {
			String cashaccid = dm.getItemValue( 0, "cashaccid");
			String cashacccode = dm.getItemValue( 0, "cashacccode");
			String cashaccname = dm.getItemValue( 0, "cashaccname");
			String fmid = dm.getItemValue(0, "fmid");

			comp.getDbmodel().setItemValue(row, "cashaccid", cashaccid);
			comp.getDbmodel().setItemValue(row, "cashacccode", cashacccode);
			comp.getDbmodel().setItemValue(row, "cashaccname", cashaccname);
			comp.getDbmodel().setItemValue(row, "fmid", fmid);
		}

		// From the second row on, account, period, currency and rate are copied from the previous
		// row, overriding the single-account default above; non-bank journals also copy
		// counter-account and auxiliary fields.
		if (row > 0) {
			String cols[] = { "accountsetid", "accyear", "accmonth",
					"cashaccid", "settleid", "fmid", "exchangerate", "cashacccode", "cashaccname"};
			for (int i = 0; i < cols.length; i++) {
				comp.getDbmodel().setItemValue(row, cols[i],
						comp.getDbmodel().getItemValue( row - 1, cols[i]));
			}
			if( !isBankStats() ){
				cols = new String[]{"deptid", "companyid","employeeid","goodsid","projectid",
						"ext1id", "ext2id", "ext3id","ext4id","ext5id","ext6id",
						"accountid", "deptname", "companyname", "employeename",
						"goodsname", "projectname", "extname1", "extname2",
						"extname3", "extname4", "extname5", "extname6"};
				for (int i = 0; i < cols.length; i++) {
					comp.getDbmodel().setItemValue(row, cols[i],
							comp.getDbmodel().getItemValue( row - 1, cols[i]));
				}
			}
		}
		// The exchangerate copied above is replaced here, because onFormoneyChanged reloads the
		// rate for the row's currency and recalculates both amounts.
		String fmid = comp.getDbmodel().getItemValue( row, "fmid");
		onFormoneyChanged(row, fmid);

		comp.dataChanged(row);

		comp.startEdit();
		return super.onAddedAfter(eventcomp, event);
	}
	
	/**
	 * Non-bank journals handle account fields first and return without calling the superclass;
	 * currency and amount columns also return 0 directly, while exchangerate and busidate fall
	 * through to the superclass.
	 */
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row, String colname,
			String value) {
		if( ! isBankStats() ){
			if( colname.equals("cashaccountid") ){
				onAccountidChanged(row, value, false);
				return 0;
			}else if(colname.equals("accountid")){
				onAccountidChanged(row, value, true);
				return 0;
			}else if(colname.equals("cashacccode")){
				if( value == null || value.length() == 0 ){
					// Clearing the account code is treated as clearing the account id, which
					// re-enters this method and wipes the auxiliary columns.
					onItemchangedAfter(eventcomp, row, "cashaccountid", "");
				}
				return 0;
			}else if(colname.equals("accountname")){
				if( value == null || value.length() == 0 ){
					onItemchangedAfter(eventcomp, row, "accountid", "");
				}
				return 0;
			}
		}
		if( colname.equals("fmid") ){
			onFormoneyChanged(row, value);
			return 0;
		}else if( colname.equals("fmdebit")){
			onCalcDebit(row, value);
			// Debit and credit are exclusive: typing a foreign debit clears both credit columns,
			// matching the save check that rejects a row where both sides are nonzero.
			if( value != null && value.length() > 0 ){
				comp.getDbmodel().setItemValue(row, "fmcredit", "");
				comp.getDbmodel().setItemValue(row, "credit", "");
				comp.dataChanged(row);
			}
			return 0;
		}else if( colname.equals("fmcredit")){
			onCalcCredit( row, value);
			if( value != null && value.length() > 0 ){
				comp.getDbmodel().setItemValue(row, "fmdebit", "");
				comp.getDbmodel().setItemValue(row, "debit", "");
				comp.dataChanged(row);
			}
			return 0;
		}else if(colname.equals("exchangerate")){
			String fmdebit = comp.getDbmodel().getItemValue(row, "fmdebit");
			String fmcredit = comp.getDbmodel().getItemValue(row, "fmcredit");
			onCalcDebit(row,fmdebit);
			onCalcCredit(row, fmcredit);
		}else if(colname.equals("busidate")){
			setJournalYM(value);
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	
	/**
	 * isv selects the counter-account side: its auxiliary columns carry a "v" prefix, so clearing
	 * "deptid" for the counter account clears "vdeptid".
	 */
	protected void onAccountidChanged(int row, String accountid,boolean isv){
		String[] cols = new String[]{"deptid", "companyid","employeeid","goodsid","projectid",
				"deptname", "companyname", "employeename",
				"goodsname", "projectname","ext1id", "ext2id", "ext3id","ext4id","ext5id","ext6id", 
				"extname1", "extname2", "extname3", "extname4", "extname5", "extname6"
				};
		if( accountid == null || accountid.length() == 0 ){
			String colname = "";
			for (int i = 0; i < cols.length; i++) {
				colname = cols[i];
				if( isv)
					colname = "v"+colname;
				comp.getDbmodel().setItemValue(row, colname, "");
			}
			comp.dataChanged(row);
			return;
		}
		onShowAux( row, accountid, isv, cols);
	}
	/**
	 * A missing account info ends the method silently, without changing currency or auxiliary
	 * fields.
	 */
	private void onShowAux(int row, String accountid,boolean isv ,String cols[]) {
		TAccountInfo accinfo = TAccountManager.getInstance(comp.getAccountsetid()).getAccountInfo(accountid);
		if( accinfo == null ) return;
		String fmid = accinfo.getForeignid();
		// When the account is set up for all currencies, the current currency is proposed and
		// vfmid stays editable; otherwise vfmid is locked to the account's own currency.
		if( fmid.equals(FormoneyManager.getInstance(comp.getAccountsetid()).getAll_fmid()) ){
			fmid = FormoneyManager.getInstance(comp.getAccountsetid()).getCur_fmid();
			comp.getDbmodel().getDBColumnDisplayInfo("vfmid").setReadonly(false);
		}else{
			comp.getDbmodel().getDBColumnDisplayInfo("vfmid").setReadonly(true);
		}
		comp.getDbmodel().setItemValue(row, "vfmid", fmid);
		
		boolean isaux = false;
		// Eleven flags, one per auxiliary dimension; the dialog opens only if at least one is set.
		boolean[] auxs = new boolean[]{accinfo.isDeptflag(), accinfo.isCompanyflag(), accinfo.isEmployeeflag(),
				accinfo.isGoodsflag(), accinfo.isProjectflag(),
				accinfo.isExt1flag(), accinfo.isExt2flag(), accinfo.isExt3flag(), accinfo.isExt4flag(), accinfo.isExt5flag(), accinfo.isExt6flag()};
		for (int i = 0; i < auxs.length; i++) {
			if( auxs[i] ){
				isaux = true; break;
			}
		}
		if( isaux ){
			// isreadonly, set by setCardReadonly, is passed so the dialog follows the card's lock
			// state.
			AmountAuxDlg dlg = new AmountAuxDlg(comp.getDbmodel(), row, accinfo, false, isv,isreadonly);
			dlg.pack();
			dlg.setVisible(true);
			// Only a confirmed dialog writes back; counter-side values go column by column into
			// "v" columns, while own-account values are bound from dialog row 0 into this row.
			if( dlg.getDialogResult() == AmountAuxDlg.RESULT_AFFIRMED ){
				DBTableModel dm = dlg.getDBModel();
				if( isv ){
					for (int i = 0; i < cols.length; i++) {
						comp.getDbmodel().setItemValue(row, "v"+cols[i], dm.getItemValue( 0, cols[i]) );
					}
				}else{
					comp.getDbmodel().bindDbmodel(dm, 0, row);
				}
				comp.dataChanged(row);
			}
		}
	}
	
	protected void onFormoneyChanged(int row, String fmid){
		// Rate defaults to "1" when the currency has no row in the foreign-money model, so amounts
		// are then converted one to one.
		String exchange = "1";
		DBTableModel dm = FormoneyManager.getInstance(comp.getAccountsetid()).getSignForeignDbmodel(fmid);
		if( dm != null && dm.getRowCount() > 0 ){
			exchange = dm.getItemValue( 0, "exchange");
		}
		comp.getDbmodel().setItemValue(row, "exchangerate", exchange);
		comp.dataChanged(row);
		
		String fmdebit = comp.getDbmodel().getItemValue(row, "fmdebit");
		String fmcredit = comp.getDbmodel().getItemValue(row, "fmcredit");
		onCalcDebit(row,fmdebit);
		onCalcCredit(row, fmcredit);
	}
	
	/**
	 * The exchange rate may be edited only when the currency's extype is "1"; any other value, or
	 * no currency row, returns -1 instead of deferring to the superclass.
	 */
	protected int onBeforeTableEdit(int row, String colname) {
		if( colname.equals("exchangerate") ){
			String fmid = comp.getDbmodel().getItemValue(row, "fmid");
			String extype = "0";
			DBTableModel dm = FormoneyManager.getInstance(comp.getAccountsetid()).getSignForeignDbmodel(fmid);
			if( dm != null && dm.getRowCount() > 0 ){
				extype = dm.getItemValue( 0, "extype");
			}
			if( !extype.equals("1") ) return -1;
		}
		return super.onBeforeTableEdit(row,colname);
	}
	private void onCalcDebit( int row, String fmdebit){
		onCalc( row, "debit", fmdebit );
	}
	private void onCalcCredit(int row, String fmcredit){
		onCalc( row, "credit", fmcredit );
	}
	/**
	 * Writes the local amount into colname from a foreign amount; rows with no currency or no
	 * currency definition are left unchanged.
	 */
	private void onCalc( int row, String colname, String value ){
		String fmid = comp.getDbmodel().getItemValue(row, "fmid");
		if( fmid == null || fmid.length() == 0 ) return;
		String exchangerate = comp.getDbmodel().getItemValue(row, "exchangerate");
		// An empty rate counts as 1, so the result then equals the foreign amount at two decimals.
		if( exchangerate == null || exchangerate.length() == 0 ) exchangerate = "1";
		DBTableModel dm = FormoneyManager.getInstance(comp.getAccountsetid()).getSignForeignDbmodel(fmid);
		if( dm == null || dm.getRowCount() == 0 ) return;
		String convertype = dm.getItemValue( 0 , "convertype" );
		// Any convertype other than "0" divides; the result is rounded to 2 decimals either way.
		if( convertype.equals("0")){		// 兑换方式为“乘”
			value = DecimalHelper.multi( value, exchangerate, 2);
		}else{
			value = DecimalHelper.divide( value, exchangerate, 2);
		}
		comp.getDbmodel().setItemValue(row, colname, value);
		comp.dataChanged(row);
	}

	/******************** 方法措施映射 **********************/
	private static String CMD_CAUX = "账户核算";
	private static String CMD_VAUX = "对方核算";
	private static String CMD_INIT_REFRESH = "刷新数据";
	/**
	 * Maps each command label to the name of a method in this class: the two auxiliary-accounting
	 * commands and the initial-data refresh.
	 */
	public void onInitMethodcmdmap() {
		methodcmdmap.put(CMD_CAUX, "onCAux");
		methodcmdmap.put(CMD_VAUX, "onVAux");
		methodcmdmap.put(CMD_INIT_REFRESH, "onFreshInit");
	}
	/** 账户核算 */
	public void onCAux() {
		onAux(false);
	}
	/** 对方核算 */
	public void onVAux() {
		onAux(true);
	}
	/** 打开核算对话框 */
	private void onAux( boolean isv) {
		// Does nothing when no row is selected; an empty account id then reaches onShowAux, which
		// returns if no account info is found.
		int row = comp.getRow();
		if( row < 0 ) return;
		String accountid = "";
		if (isv) {
			accountid = comp.getDbmodel().getItemValue(row,	"accountid");
		} else {
			accountid = comp.getDbmodel().getItemValue(row,	"cashaccountid");
		}
		String cols[] = new String[]{"deptid", "companyid","employeeid","goodsid","projectid",
				"deptname", "companyname", "employeename",
				"goodsname", "projectname","ext1id", "ext2id", "ext3id","ext4id","ext5id","ext6id", 
				"extname1", "extname2", "extname3", "extname4", "extname5", "extname6"
				};
		onShowAux( row, accountid, isv, cols);
	}
	
	@Override
	public boolean isAuthCheck() {
		return false;
	}
	
	/**
	 * Save and delete send the same two parameters, initflag as "1" or "0" and the journal type,
	 * as one extra ParamCommand.
	 */
	protected void setOtherSaveParam(ClientRequest req) {
		ParamCommand pc = new ParamCommand();
		pc.addParam("initflag", isInitjournal()?"1":"0");
		pc.addParam("journaltype", this.getJournaltype());
		req.addCommand(pc);
		
	}
	protected void setOtherDeleteParam(ClientRequest req) {
		ParamCommand pc = new ParamCommand();
		pc.addParam("initflag", isInitjournal()?"1":"0");
		pc.addParam("journaltype", this.getJournaltype());
		req.addCommand(pc);
		
	}

	@Override
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		// An empty or null model returns -1 without any message.
		if( dbmodel == null || dbmodel.getRowCount() == 0 )
			return -1;
		String cashaccid = "";
		String busidate 	= "";
		String fmid = "";
		String exchangerate = "";
		String fmcredit = "";
		String fmdebit = "";
		for (int row = 0; row < dbmodel.getRowCount(); row++) {
			cashaccid = dbmodel.getItemValue(row, "cashaccid");
			busidate 	= dbmodel.getItemValue(row, "busidate");
			fmid = dbmodel.getItemValue(row, "fmid");
			exchangerate = dbmodel.getItemValue(row, "exchangerate");
			fmcredit = dbmodel.getItemValue(row, "fmcredit");
			fmdebit = dbmodel.getItemValue(row, "fmdebit");
			// Checks run in order and stop at the first failing row, reporting it one-based, so
			// row index 0 is shown as row 1.
			if( cashaccid.length() == 0 ){
				ErrorManager.showError("第"+(row+1)+"行账户不能为空！");
				return -1;
			}
			if( busidate.equals("0000-00-00") || busidate.length() == 0 ){
				ErrorManager.showError("第"+(row+1)+"行业务日期不能为空！");
				return -1;
			}
			if( fmid.length() == 0 ){
				ErrorManager.showError("第"+(row+1)+"行币别不能为空！");
				return -1;
			}
			// A rate must be present and strictly positive; zero or negative is reported with the
			// same message as empty.
			if( exchangerate.length() == 0 || DecimalHelper.comparaDecimal(exchangerate, "0") <= 0 ){
				ErrorManager.showError("第"+(row+1)+"行汇率不能为空！");
				return -1;
			}
			// Together with the next check this requires exactly one of the foreign debit and
			// foreign credit to be nonzero.
			if( DecimalHelper.comparaDecimal(fmdebit, "0") == 0 && DecimalHelper.comparaDecimal(fmcredit, "0") == 0 ){
				ErrorManager.showError("第"+(row+1)+"行借贷不能都为空！");
				return -1;
			}
			if( DecimalHelper.comparaDecimal(fmdebit, "0") != 0 && DecimalHelper.comparaDecimal(fmcredit, "0") != 0 ){
				ErrorManager.showError("第"+(row+1)+"行借贷不能都有值！");
				return -1;
			}
		}
		
		return 0;
	}

	/**
	 * Checks that the business date lies in the accounting period of the current row; on a failed
	 * query, no matching period, or a different period, the date is reset to the operate date.
	 */
	private void setJournalYM(String busidate){
		int row = comp.getRow();
		if( row < 0 ) return;
		String initflag = comp.getDbmodel().getItemValue(row, "initflag");
		// Initial-balance rows carry no period, so the check is skipped for them.
		if( initflag.equals("1") ) return;
		
		String accyear = comp.getDbmodel().getItemValue(row, "accyear");
		String accmonth = comp.getDbmodel().getItemValue(row, "accmonth");
		
		// Looks up the t_sys_period row whose begindate to enddate range contains the date, within
		// the current operator's account set.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_period");
		rsh.addparam("begindate", "<=", busidate, RemoteSelectHelper.DATE);
		rsh.addparam("enddate", ">=", busidate, RemoteSelectHelper.DATE);
		rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("查询会计期间失败！");
			comp.getDbmodel().setItemValue(row, "busidate", comp.getOperatedate());
			comp.dataChanged(row);
			return;
		}
		if( dm == null || dm.getRowCount() == 0 ){
			ErrorManager.showError("业务日期不在期间范围内，重新输入!");
			comp.getDbmodel().setItemValue(row, "busidate", comp.getOperatedate());
			comp.dataChanged(row);
			return;
		}
		
		String saccyear = dm.getItemValue( 0 , "accyear");
		String saccmonth = dm.getItemValue( 0 , "accmonth");
		// Year and month are combined as year*100+month so one comparison covers both; year 7
		// month 11 gives 711, which cannot collide with year 71 month 1, giving 7101.
		String cm1 = DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0), accmonth,0);
		String cm2 = DecimalHelper.add(DecimalHelper.multi(saccyear, "100", 0), saccmonth,0);
		if( DecimalHelper.comparaDecimal(cm1, cm2) != 0 ){
			ErrorManager.showError("业务日期不在期间范围内，重新输入!");
			comp.getDbmodel().setItemValue(row, "busidate", TUserinfo.getCurrentoperator().getOperatedate());
			comp.dataChanged(row);
			return;
		}
	}

	public String getJournaltype() {
		return journaltype;
	}

	public void setJournaltype(String journaltype) {
		this.journaltype = journaltype;
	}

	public boolean isInitjournal() {
		return initjournal;
	}

	public void setInitjournal(boolean initjournal) {
		this.initjournal = initjournal;
	}
	
	/**
	 * A null model leaves the component untouched; otherwise all rows are replaced by those of
	 * dbmodel.
	 */
	public void bind( DBTableModel dbmodel ){
		if( dbmodel == null ) return;
		comp.getDbmodel().clearAll();
		comp.getDbmodel().bindMemds(dbmodel);
		comp.dataChanged();
	}
	
	public void bind( DBTableModel dbmodel, int row ){
		if( dbmodel == null ) return;
		// Copies the given source row into row 0 of the card as a saved row, then applies the lock rules.
		comp.getDbmodel().bindDbmodel(dbmodel, row, 0);
		comp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		comp.dataChanged();
		
		// Lock rules read only row 0, the row just copied in.
		setCardReadonly();
	}
	/**
	 * Set once any lock condition holds in setCardReadonly and handed to the auxiliary dialog.
	 */
	boolean isreadonly=false;
	private void setCardReadonly(){
		String initflag = comp.getDbmodel().getItemValue(0, "initflag");
		String verififlag = comp.getDbmodel().getItemValue(0, "verififlag");
		String voucherflag = "";
		// Bank-reconciliation rows keep voucherflag empty, so only initflag or verififlag can lock
		// them.
		if( ! isBankStats() )
			voucherflag = comp.getDbmodel().getItemValue(0, "voucherflag");
		// A row that is an initial balance, verified, or has voucherflag 1 or 2 makes every column
		// of the card read-only.
		if(initflag.equals("1") || verififlag.equals("1") || voucherflag.equals("1") || 
				voucherflag.equals("2")){
			for (int i = 0; i < comp.getDbmodel().getColumnCount(); i++) {
				comp.getDbmodel().getDBColumnDisplayInfo(comp.getDbmodel().getColumnDBName(i)).setReadonly(true);
				isreadonly=true;
			}
		}
	}
	
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		// Lookup filters apply only to comp; cash-account lookups take only accounts in use
		// (usestatus=1), limited to acctype 2 for bank reconciliation or to the journal type
		// otherwise, and account-code lookups take only leaf accounts.
		if( wherescomp.equals(comp) ){
			if( colname.equals("cashacccode") ){
				if( isBankStats() ){
					return "acctype=2 and usestatus=1";
				}else{
					return "usestatus=1 and acctype="+getJournaltype();
				}
			}else if(colname.equals("accountcode")){
				return "isleaf=1";
			}
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}
	/**
	 * 
	 * @param cashaccid
	 * @return	得到期初数据，包括对方核算和其他 
	 */
	public DBTableModel getInitDbmodel( String cashaccid ){
		// Selects initial-balance rows (initflag treated as 0 when null) for the account set,
		// optionally for one cash account and, outside bank reconciliation, for the journal type.
		RemoteSelectHelper rsh  = new RemoteSelectHelper(comp.getViewname());
		rsh.addparam("accountsetid", comp.getAccountsetid());
		if( cashaccid != null && cashaccid.length() > 0 )
			rsh.addparam("cashaccid", cashaccid);
		if( ! isBankStats() )
			rsh.addparam("journaltype", getJournaltype());
		rsh.addparam("nvl(initflag,0)","1");
		DBTableModel dm = null;
		try {
			// A failed select is only logged, so the method then returns null.
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		// Initial-balance table views outside bank reconciliation also drop the serial,
		// counter-account, counter-currency and counter-accounting columns from the table, each
		// time this is called.
		if( isInitjournal() ){
			if( ! isBankStats() ){
				Tablecomp tcomp = (Tablecomp) comp;
				tcomp.getTable().removeColumn("serialnum");
				tcomp.getTable().removeColumn("accountcode");
			    tcomp.getTable().removeColumn("accountname");
				tcomp.getTable().removeColumn("vfmid");
				tcomp.getTable().removeColumn("vaccounting");
			}
		}
		return dm;
	}
	/**
	 * 刷新期初数据
	 */
	public void onFreshInit(){
		// Unsaved rows require confirmation; cancelling leaves the data as it is.
		int cnt = comp.getDbmodel().getModifiedData().getRowCount();
		if( cnt > 0 ){
			int r = JOptionPane.showConfirmDialog( null , "界面有未保存的数据，是否继续刷新？", "询问", JOptionPane.OK_CANCEL_OPTION);
			if( r != JOptionPane.OK_OPTION ) return;
		}
		RemoteSelectHelper rsh  = new RemoteSelectHelper(comp.getViewname());
		rsh.addparam("accountsetid", comp.getAccountsetid());
		rsh.addparam("nvl(initflag,0)","1");
		if( ! isBankStats() )
			rsh.addparam("journaltype", getJournaltype());
		DBTableModel dm = null;
		try {
			// Unlike getInitDbmodel, a failed select here shows an error and keeps the current
			// rows instead of clearing them.
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("刷新数据失败！");
			return;
		}
		comp.getDbmodel().clearAll();
		comp.getDbmodel().bindMemds(dm);
		comp.dataChanged();
	}
	/**返回保存SBS方法名*/
	abstract protected String getSaveCommand();
	/**返回删除SBS方法名*/
	abstract protected String getDeleteCommand();
	/**是否为银行勾兑*/
	abstract protected boolean isBankStats();
}
