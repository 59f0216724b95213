/*
 * Drives a detail-ledger query screen that shows one account page at a time. The first query's
 * reply supplies a page-rule table (ruledb), and setResultDatamodel then loads the first row that
 * passes the level, stopped-account and leaf filters. The four navigation keys walk that table
 * outward from the loaded row (rulerow). Each page is fetched by its own single-page request, and
 * the entry, year-to-date and opening models in the reply feed an MxBookEditor, which reCalcData
 * and rebuildData use to fill the grid. A failed page load clears editor and rewrites the info
 * label, so rulerow, editor and the label stay in step.
 */
package com.callebex.tfn.gl.client.book.mxledger;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookObject;
import com.callebex.tfn.gl.client.book.bookprint.MxPrint;
import com.callebex.tfn.gl.client.book.relational.QueryHelper;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JLabel;

import org.apache.log4j.Category;

/**
 * 明细分类账查询元件
 * 
 *
 */
public class MxbookComp extends BookBaseComp {
	Category logger = Category.getInstance(MxbookComp.class);

	public final static String COMPNAME = "总账.账簿.明细分类账查询元件";

	/**
	 * Keys are the command names this component handles in onEventHandle; the values are all empty
	 * strings.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();

	MxBookEditor editor = null;

	/**
	 * isBank and isBusi are set in switchColumn from the loaded rule row (cashflag "2" and
	 * busiaccounting "1") and passed to createDyndbmodel to shape the right-hand grid.
	 */
	boolean isBank = false;

	boolean isBusi = false;

	/**
	 * Created in onPage; addInfo writes to it only once it exists.
	 */
	JLabel jlb = null;

	/**
	 * entrydm, ytddm and begindm hold reply commands 1, 2 and 3 of the last successful single-page
	 * request; they are copied into the MxBookObject handed to the editor.
	 */
	DBTableModel entrydm = null;

	DBTableModel ytddm = null;

	DBTableModel begindm = null;

	/**
	 * Start year of the loaded page's period, copied from the saccyear condition at load time.
	 */
	String ytdyear = "";
	
    /**
     * Direction column of the loaded rule row.
     */
    String ruledc = "";
	
	/**
	 * Page-rule rows from the query reply; the code reads account id, code, name, stage, status,
	 * leaf, cash, direction and journal flags, plus aux id and name columns, from each row.
	 */
	DBTableModel ruledb = null;
	
	/**
	 * Index of the loaded page in ruledb, or -1 when none is loaded; it changes only after a
	 * successful page request.
	 */
	int rulerow = -1;

	/**
	 * 构造函数
	 */
	public MxbookComp() {
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "明细分类账查询";
		initComp();
		loadCmdmap();
	}

	public static MxbookComp createComp() {
		MxbookComp comp = new MxbookComp();
		return comp;
	}

	/**
	 * 加载命令图
	 */
	protected void loadCmdmap() {
		cmdmap.clear();
		cmdmap.put("最前", "");
		cmdmap.put("向前", "");
		cmdmap.put("向后", "");
		cmdmap.put("最后", "");
		cmdmap.put("账簿打印", "");
		cmdmap.put("查看凭证", "");
	}

	/**
	 * 得到命令图
	 * 
	 * @return 命令图
	 */
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}

	/**
	 * 创建表格
	 */
	protected void createTable() {
		accounttable = new MxLedgerTable(accountdbmodel);
	}

	/**
	 * 创建dbmodel
	 */
	protected void createDbmodel() {
		// The currency list from fmmgr fixes the grid's amount columns when the model is built.
		accountdbmodel = new MxbookDBModel(fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM));
	}

	/**
	 * 账簿查询命令
	 * 
	 * @return 查询命令
	 */
	protected String queryCommand() {
		return "GL:查询明细分类账";
	}

	/**
	 * 事件处理
	 * 
	 * @param event
	 *            事件
	 * @return 0
	 */
	public int onEventHandle(CompEventDefine event) {
		// 发送请求
		String eventname = event.getEventname();
		// The 事件名 parameter picks printing, voucher lookup or a page key; any other key also goes
		// to page navigation, where calcPageRow matches no key and returns -1 without a message.
		if (eventname.equals("命令:发送请求")) {
			// 发送命令请求
			String key = event.getParamvalue("事件名");
			if (key.equals("账簿打印")) {
					setWaitcursor();
					(new MxPrint()).bookprint(MxbookComp.this, accountdbmodel, ruledb, inputcondpane.getDbmodel());
					setDefaultcursor();
			}
			else if (key.equals("查看凭证")) {
				onQueryVoucher();
					
			}else {
				int r = onQuerySingleData(key, true);
				if (r == 0) {							
					onAfterQuery();
				}
				else{
					// A failed page move clears editor so later recalculation only refreshes the
					// table; rulerow is unchanged, so addInfo still names the previously loaded
					// account.
					editor = null;
					addInfo();
				}
			}
			return 0;
		}
		return super.onEventHandle(event);
	}

	/**
	 * 切换前币别后的处理，重置显示
	 */
	protected void switchColumn() {

		// Pending edits are committed to the condition model before cbqty, fmid and cbtoaccount
		// are read from its row 0.
		inputcondpane.stopEdit();
		inputcondpane.form2dbmodel();
		accountdbmodel.clearAll();
		accounttable.getLeftdbmodel().clearAll();
		accounttable.getRightdbmodel().clearAll();

		String cbqty = inputcondpane.getDbmodel().getItemValue(0, "cbqty");
		String fmid = inputcondpane.getDbmodel().getItemValue(0, "fmid");
		// 对方科目
		String destaccount = inputcondpane.getDbmodel().getItemValue(0, "cbtoaccount");
		// An empty currency selection means every currency, taken from fmmgr.getAll_fmid().
		if (fmid==null || fmid.length()==0) {
			fmid = fmmgr.getAll_fmid();
		}
		// 设置现金银行日记账
		if (ruledb != null && ruledb.getRowCount() > 0 && rulerow >= 0) {
		    isBank = ruledb.getItemValue(rulerow, "cashflag").equals("2");
		    isBusi = ruledb.getItemValue(rulerow, "busiaccounting").equals("1");
		}
		else {
			isBank = false;
			isBusi = false;
		}
		
		MxLedgerTable ztable = (MxLedgerTable) accounttable;
		// The right-hand model is rebuilt from the quantity flag, currency and bank/business
		// flags, bound to accountdbmodel's data, and installed read-only; removeDyntablecolumn and
		// setBookMergeendcol then adjust the columns for the same settings.
		DBTableModel newdm = ztable.createDyndbmodel(cbqty.equals("1"), fmid, fmmgr, isBank,isBusi);
		newdm.bindMemds(accountdbmodel);
		accounttable.setRightdbmodel(newdm);
		accounttable.getRighttable().setModel(newdm);
		accounttable.getRighttable().resetEditprop();
		accounttable.getRighttable().setReadonly(true);
		ztable.removeDyntablecolumn(destaccount.equals("1"));
		ztable.setBookMergeendcol(cbqty.equals("1"), fmid, fmmgr);
	}

	/**
	 * 重取数据的处理，重置数据
	 */
	protected void rebuildData() {
		// Without an editor (no page loaded, or the last load failed) there is nothing to rebuild.
		if (editor==null) return;
		editor.onBuildBookDataModel(inputcondpane.getDbmodel());
	}

	/**
	 * 重算处理
	 */
	protected void reCalcData() {
		// With no editor only the table view refreshes; otherwise the editor's model, built from
		// the conditions, replaces accountdbmodel's rows and both halves are resized to fit.
		if (editor==null) {
			accounttable.dbmodelChanged();
			return;
		}
		DBTableModel dm = editor.onBuildBookData(inputcondpane.getDbmodel());
		accountdbmodel.clearAll();
		accountdbmodel.bindMemds(dm);
		accounttable.dbmodelChanged();
		accounttable.getLefttable().autoSize();
		accounttable.getRighttable().autoSize();
	}

	/**
	 * 在激活时调用
	 * 
	 * @return 回查结果
	 */
	protected int onPage() {
		// Each activation builds a new label and adds it to the condition pane before the base
		// activation runs.
		jlb = new JLabel("明细分类账：无显示");
		jlb.setForeground(infocolor);
		jlb.setName("信息");
		jlb.setFont(new Font("微软雅黑", Font.BOLD, 16));
		inputcondpane.add(jlb);
		return super.onPage();
	}

	/**
	 * 设置查询结果
	 * 
	 * @param resp
	 *            返回结果
	 */
	protected void setResultDatamodel(ServerResponse resp) {
		// 得到明细分类账设置
		DataCommand accountcmd = (DataCommand) resp.commandAt(1);
		// Reply command 1 carries the page-rule table; resetting rulerow to -1 makes the "最前" scan
		// in calcPageRow cover every row.
		ruledb = accountcmd.getDbmodel();
		rulerow = -1;
        // msg is false, so no "first page" popup appears here; a failure only clears editor and
        // updates the label.
        int r = onQuerySingleData("最前", false);
        if (r != 0) {
        	editor = null;
        	addInfo();
            return;
        }
	}
	
	
	/**
	 * 按命令定位页并查询该页明细账数据
	 * 
	 * @return 0-成功
	 */
	private int onQuerySingleData(String key, boolean ismsg) {
		// Without rule rows the user sees an error and nothing changes.
		if (ruledb == null || ruledb.getRowCount() == 0) {
            ErrorManager.showError("没有符合条件的明细账！");
			return -1;
		}
		// 定位页
		int calcrow = calcPageRow(key, ismsg);
		// calcPageRow has already shown any message.
		if (calcrow < 0) {
			return -1;
		}
		// The current row moves only after a successful request, so on a failed request it still
		// points at the previously loaded row.
        String saccyear = inputcondpane.getDbmodel().getItemValue(0, "saccyear");
        String saccmonth = inputcondpane.getDbmodel().getItemValue(0, "saccmonth");
        String eaccyear = inputcondpane.getDbmodel().getItemValue(0, "eaccyear");
        String eaccmonth = inputcondpane.getDbmodel().getItemValue(0, "eaccmonth");
        // Account values come from the target row calcrow, not from the still-current rulerow.
        String accountid = ruledb.getItemValue(calcrow, "accountid");
        String accountcode = ruledb.getItemValue(calcrow, "accountcode");
        String isleaf = ruledb.getItemValue(calcrow, "isleaf");
        ParamCommand pc = new ParamCommand();
        pc.addParam("accountsetid", getAccountsetid());
        pc.addParam("saccyear", saccyear);
        pc.addParam("saccmonth", saccmonth);
        pc.addParam("eaccyear", eaccyear);
        pc.addParam("eaccmonth", eaccmonth);
        pc.addParam("accountid", accountid);
        pc.addParam("accountcode", accountcode);
        pc.addParam("isleaf", isleaf);
        // 处理辅助余额
        String idcolumn = "";
        String idvalue = "";
        // Each auxdb row gives an idcolumn; the target rule row's value in that column is sent
        // under the same name in a second parameter command.
        ParamCommand auxpc = new ParamCommand();
        for(int r=0;r<auxdb.getRowCount();r++) {
        	idcolumn = auxdb.getItemValue(r, "idcolumn");
        	idvalue = ruledb.getItemValue(calcrow, idcolumn);
        	auxpc.addParam(idcolumn, idvalue);
        }
        
        // The request carries pc first and auxpc second.
        ClientRequest req = new ClientRequest("GL:查询单页明细分类账");
        req.addCommand(pc);
        req.addCommand(auxpc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
        	logger.error(e);
        	ErrorManager.showError("查询明细分类账失败！");
        }
        // A send exception is logged and shown, and this returns -1; a reply other
        // than "+OK" shows the server text instead.
        if (resp == null) {
        	return -1;
        }
        String cmd = resp.getCommand();
        if (!cmd.equals("+OK")) {
        	ErrorManager.showError(cmd);
        	return -1;
        }
        // Reply commands 1 to 3 are the entry, year-to-date and opening models, in that order.
        DataCommand dc1 = (DataCommand)resp.commandAt(1);
        DataCommand dc2 = (DataCommand)resp.commandAt(2);
        DataCommand dc3 = (DataCommand)resp.commandAt(3);
        // rulerow moves here, before addInfo and createMxBookObject, because both read it; the
        // editor is built last from the freshly stored models.
        rulerow = calcrow;
        this.entrydm = dc1.getDbmodel();
        this.ytddm = dc2.getDbmodel();
        this.begindm = dc3.getDbmodel();
        this.ytdyear = saccyear;
        this.ruledc = ruledb.getItemValue(rulerow, "direction");
        addInfo();
        
        // 设置余额编辑器,注意清空
        BookObject bo = getBookObject();
        MxBookObject mxobject = createMxBookObject();
        editor = new MxBookEditor(bo, mxobject);
		return 0;
	}

	/**
	 * 增加信息
	 */
	private void addInfo() {
		// Example: with account code 1001, name Cash and two aux name columns holding A and B, the
		// label reads "明细分类账:1001/Cash:A/B", with ":" before the first aux value and "/" before
		// each later one.
		String infos = "";
		if (ruledb == null || ruledb.getRowCount() == 0 || rulerow < 0) {
			infos = "明细分类账：没有符合条件明细账";
		}
		else {
	        String accountcode = ruledb.getItemValue(rulerow, "accountcode");
	        String accountname = ruledb.getItemValue(rulerow, "accountname");
	        infos = "明细分类账:" + accountcode + "/" + accountname;
	        boolean isadd = false;
	        // 辅助余额列名
	        String namecolumn = "";
	        String namevalue = "";
	        for(int r=0;r<auxdb.getRowCount();r++) {
	        	namecolumn = auxdb.getItemValue(r, "namecolumn");
	        	namevalue = ruledb.getItemValue(rulerow, namecolumn);
	        	if (isadd) {
	        		infos += ("/" + namevalue);
	        	}
	        	else {
	        		infos += (":" + namevalue);
	        		isadd = true;
	        	}
	        }
		}
		if (jlb != null) {
			jlb.setText(infos);
		}
	}

	/**
	 * 当前命令
	 * 
	 * @param key
	 *            命令
	 * @param msg
	 *            是否显示信息
	 * @return 行
	 */
	private int calcPageRow(String key, boolean msg) {
		// 页规则
        String saccountlevel =inputcondpane.getDbmodel().getItemValue(0, "saccountlevel");
        String eaccountlevel = inputcondpane.getDbmodel().getItemValue(0, "eaccountlevel");
        String cbstopaccount = inputcondpane.getDbmodel().getItemValue(0, "cbstopaccount");
        String cbtinyaccount = inputcondpane.getDbmodel().getItemValue(0, "cbtinyaccount");
		// controlrow is the scan boundary: the loaded row, or the row count when none is loaded.
		// With 5 rows and rulerow 2, "最前" checks 0 then 1, "向前" checks 1 then 0, "向后" checks 3
		// then 4, and "最后" checks 4 then 3; the first row that passes wins. With rulerow -1, "最前"
		// and "向前" scan every row, and "向后" and "最后" scan none.
		int calcrow = -1;
		int controlrow = -1;
		if (rulerow == -1) {
		    controlrow = ruledb.getRowCount();
		}
		else {
			controlrow = rulerow;
		}
		int c = -1;
		if (key.equals("最前")) {
			for (int r = 0; r < controlrow; r++) {
				c = onCheckPageRule(ruledb, r, saccountlevel, eaccountlevel, cbstopaccount, cbtinyaccount);
				if (c == 0) {
					calcrow = r;
					break;
				}
			}
		} else if (key.equals("向前")) {
			for (int r = controlrow - 1; r >= 0; r--) {
				c = onCheckPageRule(ruledb, r, saccountlevel, eaccountlevel, cbstopaccount, cbtinyaccount);
				if (c==0) {
					calcrow = r;
					break;
				}
			}
		} else if (key.equals("向后")) {
			for (int r = controlrow + 1; r < ruledb.getRowCount(); r++) {
				c = onCheckPageRule(ruledb, r, saccountlevel, eaccountlevel, cbstopaccount, cbtinyaccount);
				if (c==0) {
					calcrow = r;
					break;
				}
			}
		} else if (key.equals("最后")) {
			for (int r = ruledb.getRowCount() - 1; r > controlrow; r--) {
				c = onCheckPageRule(ruledb, r, saccountlevel, eaccountlevel, cbstopaccount, cbtinyaccount);
				if (c==0) {
					calcrow = r;
					break;
				}
			}
		}
		// Messages appear only when msg is true, and only for the four page keys.
		if (calcrow < 0) {
			if (msg) {
				if (key.equals("最前") || key.equals("向前")) {
					ErrorManager.showError("已经是最前页！");
				} else if (key.equals("向后") || key.equals("最后")) {
					ErrorManager.showError("已经是最后页！");
				}
			}
			return -1;
		}
		return calcrow;
	}

	/**
	 * 判断是否符合分页规则
	 * 
	 * @param ruledm
	 *            余额规则表
	 * @param row
	 *            行
	 * @param saccountlevel
	 *            开始科目阶段
	 * @param eaccountlevel
	 *            结束科目阶段
	 * @param cbstopaccount
	 *            是否显示已停用科目
	 * @param cbtinyaccount
	 *            是否显示末级科目
	 * @return 0-分页规则符合
	 */
	private int onCheckPageRule(DBTableModel ruledm, int row, String saccountlevel, String eaccountlevel,
			String cbstopaccount, String cbtinyaccount) {
		// Stages outside the inclusive range saccountlevel..eaccountlevel, compared with
		// DecimalHelper.comparaDecimal, fail; for example, levels 1..2 reject stage 3.
		String accountstage = ruledm.getItemValue(row, "accountstage");
		// 科目阶段
		if (DecimalHelper.comparaDecimal(accountstage, saccountlevel) < 0) {
			return -1;
		}
		if (DecimalHelper.comparaDecimal(accountstage, eaccountlevel) > 0) {
			return -1;
		}
		// 是否包含已经停用的明细账
		if (!cbstopaccount.equals("1")) {
			String usestatus = ruledm.getItemValue(row, "usestatus");
			if (!usestatus.equals("1")) {
				return -1;
			}
		}
		// 只显示末级
		if (cbtinyaccount.equals("1")) {
			String isleaf = ruledm.getItemValue(row, "isleaf");
			if (!isleaf.equals("1")) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * 得到发生
	 * 
	 * @return 发生
	 */
	public DBTableModel getEntrydm() {
		return entrydm;
	}

	/**
	 * 得到年发生
	 * 
	 * @return 年发生
	 */
	public DBTableModel getYtddm() {
	
		return ytddm;
	}
	
	/**
	 * 得到期初
	 */
	public DBTableModel getBegindm() {
		return begindm;
	}
	
	/**
	 * 当前年
	 * 
	 * @return 当前年
	 */
	public String getYtdyear() {
		return ytdyear;
	}

	/**
	 * 得到当前明细账的科目方向
	 */
	public String getRuleDc() {
		return ruledc;
	}
	

	/**
	 * 得到重新取数据的标志
	 * 
	 * @param colname
	 *            列名
	 * @return 重新取数据标志
	 */
	protected String getDataReFresh(String colname) {
		// With no page loaded, every column change returns "" here and never reaches the base
		// class.
		if (ruledb == null || rulerow < 0) {
			return "";
		}
		// A filter change keeps the loaded page if it still passes onCheckPageRule and returns
		// "1"; otherwise the grid is emptied while rulerow stays where it was.
		if (colname.equals("saccountlevel") || colname.equals("eaccountlevel") || colname.equals("cbstopaccount")
				|| colname.endsWith("cbtinyaccount")) {
		    int r = onRuleColumn();
		    if (r == 0) {
		    	return "1";
		    }
		    accountdbmodel.clearAll();
		    accounttable.dbmodelChanged();
		    return "";
		}
		// 数量金额方式，情况不一样，重新取数
		if (colname.equals("cbnoamount") || colname.equals("cbnorem")) {
			return "1";
		}
		// 选择币别，排序方式，科目单位改变
		if (colname.equals("cbunrec") || colname.equals("fmid") || colname.equals("cbqty")
				|| colname.equals("cbaccountunit")) {
			return "2";
		}
		// The destination-account toggle reshapes the columns in place and returns "", keeping the
		// current rows.
		if (colname.equals("cbtoaccount")) {
			this.onDestaccountColumn();
			return "";
		}
		return super.getDataReFresh(colname);
	}

	/**
	 * 取对方科目
	 */
	private void onDestaccountColumn() {
		// 保留当前数据，切换列后恢复
		DBTableModel dm = accountdbmodel.copyStruct();
		dm.bindMemds(accountdbmodel);
		switchColumn();
		accountdbmodel.clearAll();
		accountdbmodel.bindMemds(dm);
		accounttable.dbmodelChanged();
	}

	/**
	 * 规则显示模式改变时， 重新定位页行和账
	 * 
	 * @return 为零按新定位的页行和账处理
	 */
	private int onRuleColumn() {
		// 页规则
        String saccountlevel =inputcondpane.getDbmodel().getItemValue(0, "saccountlevel");
        String eaccountlevel = inputcondpane.getDbmodel().getItemValue(0, "eaccountlevel");
        String cbstopaccount = inputcondpane.getDbmodel().getItemValue(0, "cbstopaccount");
        String cbtinyaccount = inputcondpane.getDbmodel().getItemValue(0, "cbtinyaccount");
		// Only the loaded row is rechecked against the new filter values.
		return onCheckPageRule(ruledb, rulerow, saccountlevel, eaccountlevel, cbstopaccount, cbtinyaccount);
	}

	public DBTableModel getRuledb() {
		return ruledb;
	}

	public int getRulerow() {
		return rulerow;
	}

	/**
	 * 条件窗口变化
	 * 
	 * @param colname
	 *            列名
	 * @param value
	 *            值
	 */
	protected void condValueChanged(String colname, String value) {
		// Turning on stopped accounts while rules exist but no page is loaded, as when every row
		// failed the filters earlier, retries the first page at once with no popup; every other
		// change goes to the base class.
		if (colname.equals("cbstopaccount") && value.equals("1") && ruledb != null && rulerow < 0) {
			inputcondpane.form2dbmodel();
			int r = onQuerySingleData("最前", false);
			if (r == 0) {
				onAfterQuery();
			} else {
				editor = null;
				addInfo();
			}
			return;
		}
		super.condValueChanged(colname, value);
	}

	/**
	 * 鼠标双击
	 */
	protected void onMouse2Click() {
		super.onMouse2Click();
		onQueryVoucher();
	}
	
	/**
	 * 查询凭证
	 */
	private void onQueryVoucher() {
		// Uses the selected grid row; nothing happens with no selection or an empty voucherid.
		int row = accounttable.getRow();
		if (row < 0) return;
		String voucherid = accountdbmodel.getItemValue(row, "voucherid");
		if (voucherid == null || voucherid.length() == 0) {
			return;
		}
		QueryHelper.onRelateQueryVoucher(voucherid);
	}

    /**
     * 系统账簿类编辑器对象
     */
	private MxBookObject createMxBookObject() {
		// Must run after rulerow and the three models are set, as onQuerySingleData does; the
		// journal flag comes from the loaded rule row, and the currency model from the selected
		// fmid.
		MxBookObject mxobject = new MxBookObject();
		mxobject.setEntrydm(entrydm);
		mxobject.setBegindm(begindm);
		mxobject.setYtddm(ytddm);
		mxobject.setYtdyear(ytdyear);
		mxobject.setJournal(getRuledb().getItemValue(getRulerow(), "journal").equals("1"));
		mxobject.setRuledc(ruledc);
		mxobject.setAccountsetid(getAccountsetid());
		mxobject.setFmdm_sin(FormoneyManager.getInstance(getAccountsetid()).getSignForeignDbmodel(inputcondpane.getDbmodel().getItemValue(0, "fmid")));
		return mxobject;
	}

}
