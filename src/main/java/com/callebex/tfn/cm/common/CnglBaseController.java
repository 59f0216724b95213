/*
 * Drives a cashier journal page built from two components: a criteria card (initflag, begindate,
 * enddate in row 0) and a read-only table listing journal rows. onInitController must run first,
 * because fcomp and tcomp stay null until it assigns them and every other method dereferences
 * them. Command labels are mapped to handler methods. Each handler checks flags on the selected
 * table rows (initflag, isgenbank, verififlag, voucherflag, comefrom), sends a ClientRequest, and
 * treats any reply command other than "+OK" as an error text. Afterwards the handler either edits
 * table rows locally or reloads them through doQueryData. Subclasses supply the journal type,
 * server command names, page names and title.
 */
package com.callebex.tfn.cm.common;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.cm.voucher.CmvoucherDlg;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.gl.client.voucher.modality.VoucherModalityHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Category;

/**
 * 概述：出纳管理基本模块， 包含凭证生成、新增记录、编辑记录、删除记录、引入凭证、
 * 		 回退引入、删除凭证等功能
 */
public abstract class CnglBaseController extends SmartBaseController {
	Category logger = Category.getInstance(CnglBaseController.class);
	
    /**
     * Criteria card whose row 0 feeds queries and HOV filters; null until onInitController runs.
     */
    Cardcomp fcomp = null;
    /**
     * Journal list component that every handler reads its selected rows from; null until
     * onInitController runs.
     */
    Tablecomp tcomp = null;
    
	/**
	 * Each label is used as a key in methodcmdmap, where onInitMethodcmdmap binds it to a handler
	 * method name.
	 */
	protected static final String CMD_JOURNAL_ADD = "新增数据";
	protected static final String CMD_JOURNAL_EDIT = "编辑数据";
	protected static final String CMD_JOURNAL_DEL = "删除数据";
	protected static final String CMD_VOUCHER_IMP = "引入凭证";
	protected static final String CMD_VOUCHER_OUT = "回退引入";
	protected static final String CMD_VOUCHER_GEN = "生成凭证";
	protected static final String CMD_VOUCHER_DEL = "删除凭证";
	protected static final String CMD_VOUCHER_READ = "查看凭证";
	protected static final String CMD_JOURNAL_BANK = "自动生成";
	

	/**
	 * compnames is expected as "card#table". With the split limit of 2, "a#b#c" yields comps[1] =
	 * "b#c", and a name without '#' leaves no comps[1], so the next steps fail.
	 */
	public void onInitController(String compnames) {
		String[] comps = compnames.split("#", 2);
		fcomp = (Cardcomp) compmgr.getComp(comps[0]);
		tcomp = (Tablecomp) compmgr.getComp(comps[1]);
		fcomp.setController(this);
		tcomp.setController(this);
		
		// Multiple selection is needed because onVoucherOut, onVoucherGen and onVoucherDel act on
		// every selected row, not just the current one.
		tcomp.getTable().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tcomp.getTable().setHighlightselectedrow(true);
	}

	@Override
	public int doInitialPage() {
		//判断出纳是否已启用
		String cmcheckout = CnglHelper.getCmcheckout(tcomp.getAccountsetid());
		// Unless the module flag is exactly "1", the page stops with -100 and super.doInitialPage
		// is never called.
		if (!cmcheckout.equals("1")) {
			// 模块尚未启用
			ErrorManager.showError("出纳管理尚未启用！");
			return -100;
		}
		
		tcomp.getTable().setReadonly(true);
		// be[0] and be[1] are the start and end dates of the current accounting year and month,
		// written into the criteria row as the default query range.
		String be[] = CnglHelper.getDateYM(tcomp.getAccountsetid(), tcomp.getAccyear(), tcomp.getAccmonth());
		fcomp.getDbmodel().setItemValue(0, "begindate", be[0]);
		fcomp.getDbmodel().setItemValue(0, "enddate", be[1]);
		fcomp.dataChanged();
		
		return super.doInitialPage();
	}
	
	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row, String colname, String value) {
		// A value of "1" locks both date fields, and any other value unlocks them; this matches
		// onQueryCheck, which skips date checks for initflag "1".
		if (colname.equals("initflag")) {
			// 如果是期初分录，则不需要输入日期
			fcomp.getDbmodel().getDBColumnDisplayInfo("begindate").setReadonly(value.equals("1"));
			fcomp.getDbmodel().getDBColumnDisplayInfo("enddate").setReadonly(value.equals("1"));
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	

	@Override
	public void doQuery(ISppaneComponent eventcomp, CompEventDefine event) {
		// Ends any in-progress edit in the card before onQueryCheck reads its values.
		fcomp.stopEdit();

		int r = onQueryCheck();
		if (r != 0)
			return;
		doQueryData();
	}

	/**
	 * Request layout: the command from getQueryCommand, then a DataCommand carrying the whole
	 * criteria model, then a ParamCommand with the table name, view name and journal type.
	 */
	protected void doQueryData() {
		DataCommand dc = new DataCommand();
		dc.setDbmodel(fcomp.getDbmodel());
		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", tcomp.getTablename());
		pc.addParam("viewname", tcomp.getViewname());
		pc.addParam("journaltype", getJournaltype());
		ClientRequest req = new ClientRequest(getQueryCommand());
		req.addCommand(dc);
		req.addCommand(pc);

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

		// The result rows are read from the response command at index 1.
		DataCommand dcx = (DataCommand) resp.commandAt(1);

		DBTableModel dm = dcx.getDbmodel();

		// Clearing before binding replaces the list instead of appending to it.
		tcomp.getDbmodel().clearAll();
		tcomp.getDbmodel().bindMemds(dm);
		tcomp.dataChanged();
	}

	/**
	 * Returns 0 when the criteria are usable, otherwise -1 after showing one message. An empty
	 * value or "0000-00-00" counts as missing, and the begin date is checked before the end date.
	 */
	protected int onQueryCheck() {
		String initflag = fcomp.getDbmodel().getItemValue(0, "initflag");
		String startdate = fcomp.getDbmodel().getItemValue(0, "begindate");
		String enddate = fcomp.getDbmodel().getItemValue(0, "enddate");

		if (!initflag.equals("1")) {
			if (startdate.equals("0000-00-00") || startdate.length() == 0) {
				ErrorManager.showError("开始日期不能为空！");
				return -1;
			}
			if (enddate.equals("0000-00-00") || enddate.length() == 0) {
				ErrorManager.showError("结束日期不能为空！");
				return -1;
			}
		}

		return 0;
	}

	/**
	 * Delete requests use this table name; it defaults to the table component's own name, and a
	 * subclass may override it.
	 */
	protected String getSaveTable() {
		return tcomp.getTablename();
	}

	protected String getSaveView() {
		return tcomp.getViewname();
	}

	// 子类必须实现
	abstract public String getJournaltype();

	/**
	 * Passed to the add and edit dialogs, and sent as initflag "1" or "0" by setOtherDeleteParam.
	 */
	protected abstract boolean isInit();

	/**
	 * Server command name that doQueryData sends.
	 */
	protected abstract String getQueryCommand();

	/**
	 * Server command name that onJournalDel sends.
	 */
	protected abstract String getDeleteCommand();

	abstract protected String getJournalAddPagename();

	abstract protected String getJournalEditPagename();

	abstract protected String getJournalSeq();

	/**
	 * When true, onJournalDel also refuses rows whose voucherflag is "1".
	 */
	protected boolean isJournal() {
		return true;
	}

	@Override
	protected void onInitAuthmap() {
	}

	/**
	 * Values are method names held as strings, so renaming a handler method requires changing its
	 * entry here too.
	 */
	public void onInitMethodcmdmap() {
		methodcmdmap.put(CMD_JOURNAL_ADD, "onJournalAdd"); // 新增界面
		methodcmdmap.put(CMD_JOURNAL_EDIT, "onJournalEdit"); // 弹出编辑界面
		methodcmdmap.put(CMD_JOURNAL_DEL, "onJournalDel"); // 删除数据
		methodcmdmap.put(CMD_VOUCHER_IMP, "onVoucherImp"); // 凭证引入界面

		methodcmdmap.put(CMD_VOUCHER_GEN, "onVoucherGen"); // 生成凭证界面
		methodcmdmap.put(CMD_VOUCHER_DEL, "onVoucherDel");// 删除凭证
		methodcmdmap.put(CMD_VOUCHER_READ, "onVoucherRead");// 查看凭证
		
		methodcmdmap.put(CMD_JOURNAL_BANK, "onAutoJournal");// 自动生成银行日记账
		
		methodcmdmap.put(CMD_VOUCHER_OUT, "onVoucherOut");// 回退引入
	}

	
	public void onJournalAdd() {
		String cashaccid = null;
		// cashaccid stays null when no row is current; otherwise the new record is preset with the
		// current row's cash account.
		int row = tcomp.getRow();
		if (row >= 0)
			cashaccid = tcomp.getItemvalue(row, "cashaccid");
		
		Pagedefine helppage = Pagefactory.createPage(getJournalAddPagename());
		JournalAddDlg dlg = new JournalAddDlg(helppage, getJournaltype(), isInit(), cashaccid,
				getTitle(), compmgr.getPagename());
		dlg.pack();
		dlg.setVisible(true);
	}

	
	protected abstract String getTitle();

	/**
	 * Edits the current row in a dialog. Afterwards, row 0 of the dialog's model is copied into
	 * the same table row.
	 */
	public void onJournalEdit() {
		int row = tcomp.getRow();
		if (row < 0)
			return;
		
		// 判断此时现金日记账是否已经生成银行日记账
		String isgenbank = tcomp.getItemvalue(row, "isgenbank");
		// Rows already turned into a bank journal ("1") are locked against editing; null or any
		// other value passes.
		if ("1".equals(isgenbank)) {
			ErrorManager.showError("该条现金日记账已经生成银行日记账，不能修改");
			return;
		}
		
		Pagedefine helppage = Pagefactory.createPage(getJournalEditPagename());
		JournalEditDlg dlg = new JournalEditDlg(helppage, getJournaltype(), isInit(), tcomp
				.getDbmodel(), row, getTitle(), compmgr.getPagename());
		dlg.pack();
		dlg.setVisible(true);
		
		DBTableModel dm = dlg.getDbmodel();
		// A null or empty model from the dialog leaves the table row untouched.
		if (dm == null || dm.getRowCount() == 0)
			return;
		
		tcomp.getDbmodel().bindDbmodel(dm, 0, row);
		// Marking the row saved keeps the copied values from being treated as a pending change.
		tcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
		tcomp.dataChanged(row);
	}

	/**
	 * Checks run in this order: opening-balance row, bank journal generated, user confirmation,
	 * verified, voucher generated. The last two are therefore checked only after the user has
	 * confirmed.
	 */
	public void onJournalDel() {
		int row = tcomp.getRow();
		if (row < 0)
			return;

		// 判断是否初期单据
		String initflag = tcomp.getItemvalue(row, "initflag");
		if (initflag.equals("1")) {
			ErrorManager.showError("不能删除期初单据！");
			return;
		}
		
		// 判断此时现金日记账是否已经生成银行日记账
		String isgenbank = tcomp.getItemvalue(row, "isgenbank");
		if ("1".equals(isgenbank)) {
			ErrorManager.showError("该行的现金日记账已经生成银行日记账，不能删除");
			return;
		}

		int r = JOptionPane.showConfirmDialog(null, "数据删除后不可恢复，是否继续？", "询问", JOptionPane.OK_CANCEL_OPTION);
		if (r != JOptionPane.OK_OPTION)
			return;

		// 判断是否已经核销
		String verififlag = tcomp.getDbmodel().getItemValue(row, "verififlag");
		if (verififlag.equals("1")) {
			ErrorManager.showError("已经核销，不能删除！");
			return;
		}
		
		// 判断是否已经生成凭证
		if (isJournal()) {
			String voucherflag = tcomp.getDbmodel().getItemValue(row, "voucherflag");
			if (voucherflag.equals("1")) {
				ErrorManager.showError("已经生成凭证，不能删除！");
				return;
			}
		}

		String pkcolname = tcomp.getPkcolname();
		String pkvalue = tcomp.getDbmodel().getItemValue(row, pkcolname);

		ParamCommand pc = new ParamCommand();
		pc.addParam("tablename", getSaveTable());
		pc.addParam("pkcolname", pkcolname);
		pc.addParam("pkvalue", pkvalue);

		try {
			compmgr.setWaitcursor();
			ClientRequest req = new ClientRequest(getDeleteCommand());
			req.addCommand(pc);
			// Request layout: command 0 holds the table name and primary key, and
			// setOtherDeleteParam appends a second ParamCommand.
			setOtherDeleteParam(req);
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

			tcomp.getDbmodel().removeRow(row);
			tcomp.dataChanged();

			// Keeps a nearby row selected. With 5 rows, deleting row 2 leaves 4 rows and selects
			// row 2 (the former row 3); deleting row 4 leaves 4 rows, so row 3 is selected.
			// Nothing is selected when the table becomes empty.
			if (tcomp.getRowcount() > row)
				tcomp.setRow(row);
			else if (tcomp.getRowcount() > 0)
				tcomp.setRow(tcomp.getRowcount() - 1);

		} catch (Exception e) {
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
		} finally {
			// Restores the cursor on every exit, including the early returns inside the try.
			compmgr.setDefaultcursor();
		}

	}

	/**
	 * Adds a second ParamCommand with initflag ("1" if isInit, else "0") and the journal type;
	 * subclasses may override it to send different data.
	 */
	protected void setOtherDeleteParam(ClientRequest req) {
		ParamCommand pc = new ParamCommand();
		pc.addParam("initflag", isInit() ? "1" : "0");
		pc.addParam("journaltype", getJournaltype());
		req.addCommand(pc);

	}
	
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		// Limits the cash account lookup in the card to the matching account type. For example, a
		// journal type of "1" gives "acctype = 1".
		if (wherescomp.equals(fcomp) && colname.equals("cashaccname")) {
			return "acctype = " + this.getJournaltype();
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}

	public void onVoucherImp() {
		// 判断本月是否已经结账
		String ischeckout  =  CnglHelper.getCmcheckout(tcomp.getAccountsetid(), tcomp.getAccyear(),tcomp.getAccmonth());
		if ("1".equals(ischeckout)) {
			ErrorManager.showError("出纳已经结账，不能引入凭证");
			return;
		}
		
		ImpVoucherDlg dlg = new ImpVoucherDlg(getJournaltype());
		dlg.pack();
		dlg.setVisible(true);
	}
	
	
	/**
	 * Only selected rows with comefrom "2" are collected. The first such row with verififlag "1"
	 * aborts the whole operation before any request is sent, and the message reports the 1-based
	 * row number.
	 */
	public void onVoucherOut() {
		int[] rows = tcomp.getTable().getSelectedRows();
		if(rows.length==0){
			ErrorManager.showError("没有选中记录!");
			return ;
		}
		String comefrom ="";
		String journalid="";
		String verififlag ="";
		int cnt = 0;
		ParamCommand pc =  new  ParamCommand();
		for(int i=0;i<rows.length;i++){
			int row = rows[i];
			comefrom = tcomp.getDbmodel().getItemValue(row, "comefrom");
			if(comefrom.equals("2")){
				verififlag = tcomp.getDbmodel().getItemValue(row, "verififlag");
				if(verififlag.equals("1")){
					ErrorManager.showError("第"+(row+1)+"行的日记账记录已经核销，不能回退引入！");
					return ;
				}
				journalid = tcomp.getDbmodel().getItemValue(row, "journalid");
				// Keys are numbered consecutively, journalid_0 to journalid_{cnt-1}, because cnt
				// is the suffix.
				pc.addParam("journalid_"+cnt, journalid);
				cnt++;
			}
		}
		
		if(cnt<=0){
			ErrorManager.showError("没有可以回退引入的日记账!");
			return ;
		}
		
		ClientRequest req =  new ClientRequest("CM:回退日记账引入凭证");
		req.addCommand(pc);
		
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK")){ //回退引入有误
			ErrorManager.showError(cmd);
			return;
		}
		
		//刷新界面
		String indexcolname[] ={"journalid"};
		String[] index  = new String[1];
		// pc holds only the journalid_ pairs, so this loop runs cnt times. The index is rebuilt
		// each time because removeRow shifts the rows that follow.
		for(int i=0;i<pc.getNvpairs().size();i++){
			tcomp.getDbmodel().createIndex(indexcolname);
			journalid = pc.getValue("journalid_"+i);
			index[0]=journalid;
			int frs[] = tcomp.getDbmodel().searchByindex(index);
			// A null result means the id is no longer in the table; otherwise only the first match
			// is removed.
			if(frs!=null){
				int fr = frs[0];
				tcomp.getDbmodel().removeRow(fr);	
			}
		}
		tcomp.dataChanged();
	}
	/**
	 * Eligible rows have comefrom "1" or "4" and a voucherflag other than "1" or "2". credate ends
	 * up as the busidate of the last eligible selected row.
	 */
	public void onVoucherGen() {
		int rows[] = tcomp.getSelectedrows();
		if(rows.length == 0){
			ErrorManager.showError("没有选中记录!");
			return ;
		}
		
		String credate = "";
		ParamCommand pc = new ParamCommand();
		ParamCommand cmpc = new ParamCommand();
		String comefrom = "";
		String voucherflag = "";
		int cnt = 0;
		for(int i=0;i<rows.length;i++){
			comefrom = tcomp.getDbmodel().getItemValue(rows[i], "comefrom");
			if(comefrom.equals("1") || comefrom.equals("4")){
				voucherflag = tcomp.getDbmodel().getItemValue(rows[i], "voucherflag");
				if(voucherflag.equals("1") || voucherflag.equals("2")){
					continue ;
				}
				// The suffix is the selection index i, not cnt, so keys can have gaps. For
				// example, if selection 0 is skipped, the keys sent are journalid_1 and
				// journalid_2.
				cmpc.addParam("journalid_"+i,tcomp.getDbmodel().getItemValue(rows[i], "journalid"));
				cnt++;
				credate = tcomp.getDbmodel().getItemValue(rows[i],"busidate");
			}  
		}
		
		if(cnt == 0){
			ErrorManager.showError("没有可以生成凭证的数据！");
			return ;
		}
		
		//弹出窗口
		CmvoucherDlg dlg = new CmvoucherDlg(credate);
		dlg.pack();
		dlg.setVisible(true);
		if(!dlg.isOk()){
			return ;
		}
		
		String vouchertypeid = dlg.getVouchertypeid();
		String genmode = dlg.getGenmode();
		pc.addParam("credate",credate);
		pc.addParam("vouchertypeid",vouchertypeid);
		pc.addParam("genmode",genmode);
		
		// Request layout: command 0 holds credate, vouchertypeid and genmode; command 1 holds the
		// journal ids.
		ClientRequest req =  new ClientRequest("CM:出纳日记账生成财务凭证");
		req.addCommand(pc);
		req.addCommand(cmpc);
		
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
		// A reply other than "+OK" returns silently, with no message and no reload.
		if(!cmd.equals("+OK")){ //生成凭证有误
			return;
		}
		
		//判断是否生成凭证成功
		String errflag = ((StringCommand)resp.commandAt(1)).getString();
		String seqinfo =((StringCommand)resp.commandAt(2)).getString(); ;
		//分录信息
		if(errflag.equals("1")){
			DataCommand dcv1 = (DataCommand) resp.commandAt(3);
			DataCommand dcv2 = (DataCommand) resp.commandAt(4);

			DBTableModel vmd = dcv1.getDbmodel();
			DBTableModel vdd = dcv2.getDbmodel();
			
			// Marking every row new and blanking voucherid and voucherentryid makes the voucher
			// modality helper treat it as a new voucher, tagged comefrom "20" with the seqinfo.
			vmd.setdbStatus(0, DBTableModel.STATUS_NEW);
			for(int i=0;i<vdd.getRowCount();i++){
				vdd.setdbStatus(i, DBTableModel.STATUS_NEW);
			}
			ParamCommand xpc = new ParamCommand();
			xpc.addParam("comefrom", "20");
			xpc.addParam("seqinfo", seqinfo);
			vmd.setItemValue(0, "voucherid", "");
			for(int row=0;row<vdd.getRowCount();row++){
				vdd.setItemValue(row, "voucherentryid", "");
			}
			
			//另存为
			VoucherModalityHelper.onShowVoucherModality(vmd, vdd, xpc);
		}
		
		//刷新列表
		this.doQueryData();
		tcomp.dataChanged();
	}
	
	/**
	 * The user confirms before the rows are scanned. Rows with comefrom "2" (the kind onVoucherOut
	 * handles) are skipped, and only voucherflag "1" rows are sent, with consecutive journalid_
	 * keys.
	 */
	public void onVoucherDel() {
		int rows[] = tcomp.getSelectedrows();
		if(rows.length==0){
			ErrorManager.showError("没有选中记录!");
			return ;
		}
		
		int r = JOptionPane.showConfirmDialog(null, "是否要删除选中记录对应的凭证？", "确认",
				JOptionPane.OK_CANCEL_OPTION);
		if(r!=JOptionPane.OK_OPTION){
			return ;
		}
		
		String voucherflag ="";
		String comefrom = "";
		String journalid  = "";
		
		int cnt = 0;
		ParamCommand pc = new ParamCommand();
		for(int i=0;i<rows.length;i++){
			voucherflag = tcomp.getDbmodel().getItemValue(rows[i], "voucherflag");
			comefrom =tcomp.getDbmodel().getItemValue(rows[i], "comefrom");
			if(comefrom.equals("2"))continue;
			if(voucherflag.equals("1")){
				journalid = tcomp.getDbmodel().getItemValue(rows[i], "journalid");
				pc.addParam("journalid_"+cnt,journalid);
				cnt++;
			}
		}
		
		if(cnt==0){
			ErrorManager.showError("没有可以删除的凭证！");
			return ;
		}
		
		ClientRequest req = new ClientRequest("CM:出纳日记账删除财务凭证");
		req.addCommand(pc);
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e.getMessage());
			ErrorManager.showError(e.getMessage());
			return;
		}
		
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK")){//删除有误
			ErrorManager.showError(cmd);
			return ;
		}
		
		//刷新界面
		this.doQueryData();
		tcomp.dataChanged();
	}
	
	public void onVoucherRead() {
		int row = tcomp.getRow();
		if(row<0){
			return ;
		}
		
		String voucherid = tcomp.getDbmodel().getItemValue(row, "voucherid");
		// An empty voucherid means the row has no voucher to show.
		if(voucherid==null||voucherid.length()==0){
			ErrorManager.showError("没有凭证！");
			return ;
		}
		
		// Opens the single-voucher view page, then loads this row's voucher into the view
		// component found by name.
		SplitpagerunJpane runpage = RunFreepageHelper.onRun("1", "CWCL", "PZCK", "总账.查看单页凭证");
		
		VoucherReadComp readcomp = (VoucherReadComp)runpage.getSplitpane().getCompmanager().getComp(
						"总账.凭证查看元件");
		readcomp.setSingleVoucher(voucherid);
	}
	
	public void onAutoJournal(){
		int row = tcomp.getRow();
		if (row < 0) return;
		// Only rows already in saved status may be sent, so new or edited-but-unsaved rows are
		// refused.
		if (tcomp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("选中记录尚未保存，不能自动生成银行日记账");
			return;
		}
		
		// 获取选中记录的journalid
		String journalid = tcomp.getDbmodel().getItemValue(row, "journalid");
		
		// 发送请求，生成银行日记账
		ClientRequest req = new ClientRequest("CM:自动生成银行日记账");
		// The journal id is sent as the request's only command, a StringCommand. The table is not
		// reloaded, so isgenbank keeps its old value until the next query.
		req.addCommand(new StringCommand(journalid));
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK")){ 
			ErrorManager.showError(cmd);
			return;
		}
		
		CMessageDialog.infoMessage("提示", "成功生成银行日记账！");
	}
	
	@Override
	protected int onBeforeTableEdit(int row, String colname) {
		// Returning -1 refuses in-place editing of every table cell; changes go through the
		// onJournalEdit dialog instead.
		return -1; // 不允许编辑
	}
	
	@Override
	public void doMouse2Click(ISppaneComponent eventcomp, CompEventDefine event) {
		// A double click on the table opens the edit dialog for the current row; clicks on other
		// components go to the superclass.
		if (eventcomp.equals(tcomp)) {
			onJournalEdit();
			return;
		}
		super.doMouse2Click(eventcomp, event);
	}
	
	/**
	 * Loads rows from t_cm_journal_v for the given year, month and current account set whose
	 * serialnum ends with the given text. For example, "12" matches "00012" and "112". The table
	 * contents are replaced and row 0 is selected.
	 */
	public void getBusiData(String accyear,String accmonth,String serialnum){
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_cm_journal_v");
		rsh.addparam("accyear", accyear);
		rsh.addparam("accmonth", accmonth);
		rsh.addparam("serialnum", "like", "%"+serialnum, RemoteSelectHelper.VARCHAR);
		rsh.addparam("accountsetid", tcomp.getAccountsetid());
		
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return;
		}
		tcomp.getDbmodel().clearAll();
		tcomp.getDbmodel().bindMemds(dm);
		tcomp.dataChanged();
		tcomp.setRow(0);
	}
}
