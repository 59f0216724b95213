/*
 * Runs the account lookup popup for a text field. bindData and process fill orgdbmodel from the
 * current account set's TAccountManager model, dropping rows by the bank, cash, disabled and
 * control flags, and the show* setters rerun that filter. Text given to searchByValue goes to the
 * base class, and impleQuerywithThread later runs searchByAccountname on the Swing thread. That
 * search builds a view of matched accounts with their ancestors and their parent's whole subtree,
 * then highlights and selects the matches. Confirming checks the selected row against the same
 * flags and writes its code into the owning field.
 */
package com.callebex.tfn.gl.client.voucher.popuphelp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.CTableFocuscellListener;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.editcomp.HelpPopup;
import com.callebex.np.gui.pinyin.PinyinHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.account.TCodeLevelManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class TAccountSearchPopup extends HelpPopup {
	private static final long serialVersionUID = 1L;

	TAccountListTable acctable;

	private JScrollPane jsptable;
	/**
	 * Model of the visible table, taken from acctable in createCentercomponent; process refills it
	 * from orgdbmodel and searchByAccountname refills it from each search result.
	 */
	DBTableModel acctabledbmodel;
	/**
	 * Flag-filtered copy of the account set's rows; every search reads from it and never changes
	 * it.
	 */
	private DBTableModel orgdbmodel;

	//是否只显示银行类 科目
	boolean showbankonly = false;
	//是否只现实出纳类科目
	boolean showcashonly = false;
	//是否只显示末级科目
	boolean leafonly = true;
	//是否显示已经停用的科目
	boolean showdisable = false;
	//是否显示系统控制的科目
	boolean showcontol = false;
	Category logger = Category.getInstance(TAccountSearchPopup.class);

	/**
	 * Registers with the monitor first so live popups are counted; freeMemory makes the matching
	 * onFree call. Height stays 320 unless that exceeds half the screen, then half minus 40 (a 600
	 * px screen gives 260); width is 480, or 420 when the screen is narrower than 960 px.
	 */
	public TAccountSearchPopup() {
		TAccountcodePopupMonitor.getInstance().onCreate(this);
		bindData();
		Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
		int ph = 320;
		if (ph > (int) scrsize.getHeight() / 2) {
			ph = (int) scrsize.getHeight() / 2 - 40;
		}
		int pw = 480;
		if (pw > (int) scrsize.getWidth() / 2) {
			pw = 420;
		}
		setResizable(false);
		this.setPreferredPopupSize(new Dimension(pw, ph));
		startSearchthread();

	}
	/**
	 * Sets the same preferred size again on every hide, so the next opening starts from that size.
	 */
	@Override
	public void hidePopupImmediately(boolean cancelled){
		super.hidePopupImmediately(cancelled);
		Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
		int ph = 320;
		if (ph > (int) scrsize.getHeight() / 2) {
			ph = (int) scrsize.getHeight() / 2 - 40;
		}
		int pw = 480;
		if (pw > (int) scrsize.getWidth() / 2) {
			pw = 420;
		}
		setResizable(false);
		this.setPreferredPopupSize(new Dimension(pw, ph));
	}
	void bindData() {
		// copyStruct takes only the columns, so process supplies the rows.
		DBTableModel dm = TAccountManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getManagerDbmodel();
		orgdbmodel = dm.copyStruct();
		process(orgdbmodel);
	}

	/**
	 * 对dm来源的数据过滤
	 * @param dm
	 */
	private void process(DBTableModel dm) {
		// Clearing and rebinding from the manager makes each call start from all accounts, so
		// turning a flag off brings rows back. Bank-only keeps cashflag "2" and cash-only keeps
		// "1", so setting both leaves no rows. usestatus must be "1" unless showdisable is set,
		// and a non-empty controlsystem drops the row unless showcontol is set.
		dm.clearAll();
		dm.bindMemds(TAccountManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getManagerDbmodel());
		for (int r = 0; r < dm.getRowCount(); r++) {
			if (showbankonly) {
				String bankflag = dm.getItemValue(r, "cashflag");
				if (!"2".equals(bankflag)) {
					// removeRow shifts the next row into r, so r-- stops the loop from skipping
					// it.
					dm.removeRow(r);
					r--;
					continue;
				}
			}
			if (showcashonly) {
				String cashflag = dm.getItemValue(r, "cashflag");
				if (!"1".equals(cashflag)) {
					dm.removeRow(r);
					r--;
					continue;
				}
			}
			if (!showdisable) {
				String usestatus = dm.getItemValue(r, "usestatus");
				if (!"1".equals(usestatus)) {
					dm.removeRow(r);
					r--;
					continue;
				}
			}
			if (!showcontol) {
				String controlsystem = dm.getItemValue(r, "controlsystem");
				if (controlsystem.length() > 0) {
					dm.removeRow(r);
					r--;
					continue;
				}
			}
		}
		List<String> cols = new ArrayList<String>();

		if (cols.size() > 0) {
			process(dm, cols.toArray(new String[cols.size()]));
		}
		// Needs acctable and acctabledbmodel already set by createCentercomponent. The table is
		// notified so it repaints the refilled model.
		acctabledbmodel.clearAll();
		acctabledbmodel.bindMemds(orgdbmodel);
		acctabledbmodel.transKey2title();
		acctable.tableChanged(new TableModelEvent(acctabledbmodel));
	}

	/**
	 * Keeps a row only if at least one named column holds "1", removing rows in place as process
	 * does.
	 */
	private void process(DBTableModel dm, String[] colnames) {
		for (int r = 0; r < dm.getRowCount(); r++) {
			boolean found = false;
			for (String colname : colnames) {
				String value = dm.getItemValue(r, colname);
				if ("1".equals(value)) {
					found = true;
					break;
				}
			}
			if (!found) {
				dm.removeRow(r);
				r--;
				continue;
			}
		}
	}

	public boolean isShowbankonly() {
		return showbankonly;
	}

	/**
	 * Each show* setter reruns process so the new flag applies at once.
	 */
	public void setShowbankonly(boolean showbankonly) {
		this.showbankonly = showbankonly;
		process(orgdbmodel);
	}

	public boolean isShowcashonly() {
		return showcashonly;
	}

	public void setShowcashonly(boolean showcashonly) {
		this.showcashonly = showcashonly;
		process(orgdbmodel);
	}

	public boolean isShowdisable() {
		return showdisable;
	}

	public void setShowdisable(boolean showdisable) {
		this.showdisable = showdisable;
		process(orgdbmodel);
	}

	/**
	 * The table's own model becomes acctabledbmodel, so later writes to that model show up in this
	 * table.
	 */
	@Override
	protected JPanel createCentercomponent() {
		JPanel jp = new JPanel(new BorderLayout());
		acctable = new TAccountListTable();
		acctable.addFocuscellListener(new RowHandler());
		acctable.addMouseListener(new TablemouseHander(this));
		acctabledbmodel = (DBTableModel) acctable.getModel();

		jsptable = new JScrollPane(acctable);
		jsptable.setPreferredSize(new Dimension(500, 500));
		jp.add(jsptable);

		return jp;
	}

	public void nextRow() {
		acctable.nextRow();
	}

	/**
	 * Returns after the base call when no row in range is selected or beforeConfirm rejects it.
	 * Otherwise it sends the row's accountcode to the owner and commits the formatted field so its
	 * value updates; a ParseException is only logged.
	 */
	@Override
	public void onConfirm() {
		super.onConfirm();
		int row = acctable.getRow();
		if (row < 0 || row >= acctabledbmodel.getRowCount()) {
			return;
		}
		if (!beforeConfirm()) {
			return;
		}
		String accountcode = acctabledbmodel.getItemValue(row, "accountcode");
		setOwnerValue(accountcode);
		if (formattextfield != null) {
			try {
				formattextfield.commitEdit();
			} catch (ParseException e) {
				logger.error("error", e);
			}
		}
	}

	public void priorRow() {
		acctable.priorRow();
	}

	/**
	 * Blank or whitespace-only text returns false and starts no search.
	 */
	public boolean searchByValue(String text) {
		text = text.trim();
		if (text.length()==0){
			return false;
		}
		addSearchvalue(text);
		return true;
	}

	protected void impleQuerywithThread(final String searchtext) {
		if (!threadrunning) {
			return;
		}
		// The table's model is refilled on the Swing thread, which paints it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				searchByAccountname(searchtext, true);
			}
		});
	}

	/**
	 * Account codes already copied into the current result, so the ancestor and subtree expansions
	 * never add a row twice; cleared only when reset is true.
	 */
	HashMap<String, String> filtedmap = new HashMap<String, String>(64);

	/**
	 * Builds filterdm from orgdbmodel in a first pass, then binds and sorts it into the table,
	 * then highlights and selects matches in a second pass.
	 */
	protected void searchByAccountname(String text, boolean reset) {
		if (acctabledbmodel == null) {
			return;
		}
		if (reset) {
			acctabledbmodel.clearAll();
			filtedmap.clear();
		}
		String textpinyin = text.toLowerCase();

		DBTableModel filterdm = new DBTableModel(orgdbmodel.getDisplaycolumninfos());
		int colindex = orgdbmodel.getColumnindex("accountname");
		int accountidcolindex = orgdbmodel.getColumnindex("accountcode");

		// Numeric text matches only the start of accountcode. Other text matches a substring of
		// accountname, or failing that the lower-cased pinyin initials of the name.
		boolean isnumber = isNumber(text);
		for (int r = 0; r < orgdbmodel.getRowCount(); r++) {
			RecordTrunk rec = orgdbmodel.getRecordThunk(r);
			String accountname = (String) rec.elementAt(colindex);
			String accountcode = (String) rec.elementAt(accountidcolindex);

			//找到然后添加父节点和子节点
			boolean found = false;
			if (isnumber) {
				if (accountcode.startsWith(text)) {
					found = true;
				}
			} else if (accountname.indexOf(text) >= 0 && !isnumber) {
				found = true;
			} else if (!isnumber) {
				String py = PinyinHelper.tranFirstpinyin(accountname.toLowerCase());
				if (py.indexOf(textpinyin) >= 0) {
					found = true;
				}
			}
			if (!found) {
				continue;
			}
			// For a match, the rows expanded are its parent's rows. For example, if 100101 matches
			// and its parent 1001 is found, addParent adds 1001 and the codes that prefix it, and
			// addSub adds 100101, 100102 and so on up to the first non-descendant. With no parent
			// code, or a parent code not present in orgdbmodel, the match's own row is used.
			if (filtedmap.get(accountcode) == null) {
				int parentr = r;
				String parentcode = TCodeLevelManager.getParentcode(accountcode);
				if (parentcode.length() == 0) {
					parentcode = accountcode;
					parentr = r;
				} else {
					parentr = orgdbmodel.searchColumnvalue("accountcode", parentcode);
				}
				if (parentr < 0) {
					parentr = r;
					parentcode = accountcode;
				}
				addParent(orgdbmodel, filterdm, parentr, parentcode, filtedmap);
				// r moves to the last row of that subtree, and the loop's r++ resumes after it.
				// addSub stops at the first row that is not a descendant, so only rows right after
				// the parent are taken.
				r = addSub(orgdbmodel, filterdm, parentr, parentcode);
			}

		}
		// The appends come out in match order, so sorting by code puts parents before their
		// children.
		acctabledbmodel.bindMemds(filterdm);
		acctabledbmodel.transKey2title();

		try {
			acctabledbmodel.sort("accountcode:asc");
		} catch (Exception e) {
			logger.error("error", e);
		}

		// Highlighting tests every row by all three rules, even for numeric text, and skips
		// non-leaf rows when the table's leafonly flag is set.
		ArrayList<Integer> irows = new ArrayList<Integer>();
		for (int i = 0; i < acctabledbmodel.getRowCount(); i++) {
			if (!acctabledbmodel.getItemValue(i, "isleaf").equals("1") && acctable.leafonly) {
				continue;
			}

			String accountcode = acctabledbmodel.getItemValue(i, "accountcode");
			String accountname = acctabledbmodel.getItemValue(i, "accountname");
			boolean found = false;
			if (accountcode.startsWith(text)) {
				found = true;
			} else if (accountname.indexOf(text) >= 0) {
				found = true;
			} else {
				String py = PinyinHelper.tranFirstpinyin(accountname.toLowerCase());
				if (py.indexOf(textpinyin) >= 0) {
					found = true;
				}
			}
			if (found) {
				irows.add(new Integer(i));
			}
		}
		int[] highlightrows = new int[irows.size()];

		for (int i = 0; i < irows.size(); i++) {
			highlightrows[i] = irows.get(i);
		}
		acctable.setHighlightrows(highlightrows);
		acctable.tableChanged(new TableModelEvent(acctabledbmodel));

		// The first highlighted row is selected and scrolled to; with none, the table's first row
		// is used.
		if (highlightrows.length > 0) {
			int firstrow = highlightrows[0];
			acctable.setRow(firstrow);
			acctable.scrollToCell(firstrow, 0);
		} else {
			int fr = acctable.getFirstRow();
			if (fr >= 0) {
				acctable.setRow(fr);
				acctable.scrollToCell(fr, 0);
			}
		}

	}

	/**
	 * Dots become zeros so dotted codes count as numbers: "1001.01" becomes "1001001" and parses,
	 * giving true. An empty string or a name throws and gives false.
	 */
	boolean isNumber(String text) {
		String value = text.replace(".", "0");
		try {
			Long.parseLong(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Walks from startrow back to row 0 and adds each row whose code is a prefix of accountid,
	 * which includes accountid's own row.
	 */
	protected void addParent(DBTableModel orgdbmodel, DBTableModel filterdm, int startrow, String accountid, HashMap<String, String> filtedmap) {
		for (int row = startrow; row >= 0; row--) {
			String tmpaccid = orgdbmodel.getItemValue(row, "accountcode");
			if (tmpaccid.length() <= accountid.length() && accountid.startsWith(tmpaccid)) {
				if (filtedmap.get(tmpaccid) == null) {
					filtedmap.put(tmpaccid, tmpaccid);
					filterdm.appendRecord(orgdbmodel.getRecordThunk(row));
				}
			}
		}
	}

	/**
	 * Focus moves inside the table trigger nothing.
	 */
	class RowHandler implements CTableFocuscellListener {
		public void onFocus(int row, int col) {
		}
	}

	/**
	 * Appends the consecutive rows after startrow whose code starts with accountid. Returns the
	 * index of the last such row, or startrow when there are none.
	 */
	protected int addSub(DBTableModel orgdbmodel, DBTableModel filterdm, int startrow, String accountid) {
		int row = startrow + 1;
		for (; row < orgdbmodel.getRowCount(); row++) {
			String subaccountid = orgdbmodel.getItemValue(row, "accountcode");
			if (!subaccountid.startsWith(accountid)) {
				break;
			}
			if (filtedmap.get(subaccountid) == null) {
				filtedmap.put(subaccountid, subaccountid);
				filterdm.appendRecord(orgdbmodel.getRecordThunk(row));
			}
		}
		return row - 1;
	}

	/**
	 * The table flag controls highlighting and this flag controls beforeConfirm; neither reruns
	 * process, so rows are not removed.
	 */
	public void setAccountleafonly(boolean leafonly) {
		acctable.setLeafonly(leafonly);
		this.leafonly = leafonly;
	}

	public TAccountListTable getAcctable() {
		return acctable;
	}

	/**
	 * 移动record后，检查当前的record是否是需要selectable
	 * @return
	 */
	protected boolean beforeConfirm() {
		// Looks up the row's accountid in the current account set. It rejects a non-leaf account
		// when leafonly is set, a non-bank one when showbankonly is set and a non-cash one when
		// showcashonly is set. With no selection it allows confirmation.
		int row = acctable.getRow();
		if (row >= 0) {
			String accountid = acctabledbmodel.getItemValue(row, "accountid");
			TAccountManager am = TAccountManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
			TAccountInfo ainfo = am.getAccountInfo(accountid);
			if (leafonly && !ainfo.isLeaf()) {
				return false;
			}
			if (showbankonly && !ainfo.isBankflag()) {
				return false;
			}
			if (showcashonly && !ainfo.isCashflag()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A double-click confirms and hides the popup, then fires the field's action listeners as
	 * Enter would.
	 */
	protected void onMousedblclick() {
		int row = acctable.getRow();
		if (row >= 0) {
			if (!beforeConfirm()) {
				return;
			}
			onConfirm();
			hidePopup();
			this.getFormattextfield().postActionEvent();
		}
	}
	/**
	 * Frees and nulls both models and the table, then unregisters from the monitor. A second call
	 * skips the null fields, and the monitor logs "already free".
	 */
	@Override
	public void freeMemory() {
		super.freeMemory();
		if (orgdbmodel != null) {
			orgdbmodel.freeMemory();
			orgdbmodel = null;
		}
		if (acctabledbmodel != null) {
			acctabledbmodel.freeMemory();
			acctabledbmodel = null;
		}
		if (acctable != null) {
			acctable.freeMemory();
			acctable = null;
		}
		TAccountcodePopupMonitor.getInstance().onFree(this);
	}
}
