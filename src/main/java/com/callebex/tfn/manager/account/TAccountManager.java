/*
 * Caches the chart of accounts for each account set on the client. A static map gives out one
 * manager per account-set id, and each manager downloads that set's accounts from the server into
 * a table model sorted by account code. Lookups by account code use an index on that model,
 * lookups by account id scan the accountid column, and getAccountInfo turns one row into a
 * TAccountInfo and keeps it. reset and updateManagerdb drop the model and the info cache and
 * download again. The lookup methods read accountdbmodel directly, so the data must already be
 * loaded.
 */
package com.callebex.tfn.manager.account;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.manager.BaseManager;

import java.util.HashMap;

import org.apache.log4j.Category;

public class TAccountManager extends BaseManager {
	static Category logger = Category.getInstance(TAccountManager.class);


	/**
	 * Shared by every account set, keyed by account-set id; freeMemery on any one manager empties
	 * it, so the next getInstance call builds a fresh manager.
	 */
	static HashMap<String, TAccountManager> accountmap = new HashMap<String, TAccountManager>();

	/**
	 * A cached manager whose last download threw is reloaded before it is returned. One whose
	 * server reply was not +OK is returned as it is, because that path leaves loadfailed false.
	 */
	public static TAccountManager getInstance(String accountsetid) {
		if (accountmap.containsKey(accountsetid)) {
			TAccountManager cached = accountmap.get(accountsetid);
			if (cached.loadfailed)
				cached.reset();
			return cached;
		}
		TAccountManager instance = new TAccountManager(accountsetid);
		accountmap.put(accountsetid, instance);

		return instance;
	}

	TAccountDbmodel accountdbmodel = null;

	/**
	 * Set only when the download throws; getInstance checks it to decide whether to reload.
	 */
	boolean loadfailed = false;

	public TAccountManager(String accountsetid) {
		super(accountsetid);
		init();
	}

	@Override
	public synchronized void onLoadData() {
		// A non-null model marks the data as loaded, so repeat calls do nothing; reset and
		// updateManagerdb set it to null to force a new download.
		if (accountdbmodel != null)
			return;

		// The model is created before the request, so after a failed or rejected download the
		// manager holds an empty model and later calls skip loading.
		accountdbmodel = new TAccountDbmodel();
		loadfailed = false;

		ClientRequest req = new ClientRequest("TFN:下载科目");
		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		pcmd.addParam("accountsetid", accountsetid);
		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			String cmd = resp.getCommand();
			// On a rejected reply the method returns here, before the index is built at the end.
			if (!cmd.startsWith("+OK")) {
				ErrorManager.showError("查询科目错误," + cmd);
				return;
			}
			// The account rows arrive in the second command of the response, at index 1.
			DataCommand dcmd = (DataCommand) resp.commandAt(1);
			accountdbmodel.clearAll();
			accountdbmodel.bindMemds(dcmd.getDbmodel());
			accountdbmodel.sort("accountcode:asc");
		} catch (Exception e) {
			logger.error("error", e);
			loadfailed = true;
		}


		// Reached after a successful load and after a caught exception, but not after a rejected
		// reply.
		accountdbmodel.createIndex(index);
	}

	/**
	 * 获取某套帐的所有科目
	 */
	public TAccountDbmodel getAllAccounts(){
		// Builds a new model on each call, with no caching and no index. On failure the error is
		// logged and the model is returned as it stands.
		TAccountDbmodel dm = new TAccountDbmodel();
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_account");
		rsh.addparam("accountsetid", accountsetid);
		try {
			dm.bindMemds(rsh.select());
			dm.sort("accountcode:asc");
		} catch (Exception e) {
			logger.error("error：下载所有科目报错",e);
		}
		return dm;
	}
	DBTableModel bankaccountdbmodel = null;
	/**
	 * 提供银行科目
	 */
	public synchronized DBTableModel getBankAccountdbmodel() {
		// The model is stored before the request, so after the first call the same model comes
		// back whether or not the download worked. reset and updateManagerdb do not touch it.
		if (bankaccountdbmodel!= null)
			return bankaccountdbmodel;
		// 快速构造请求
		ClientRequest req = new ClientRequest("TFN:下载银行现金类科目");

		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		pcmd.addParam("accountsetid", accountsetid);

		bankaccountdbmodel = new TAccountDbmodel();
		try {

			ServerResponse resp = SendHelper.sendRequest(req);
			String cmd = resp.getCommand();
			if (!cmd.startsWith("+OK")) {
				return bankaccountdbmodel;
			}
			DataCommand dcmd = (DataCommand) resp.commandAt(1);
			bankaccountdbmodel.bindMemds(dcmd.getDbmodel());
			bankaccountdbmodel.sort("accountcode:asc");

		} catch (Exception e) {
			logger.error("error", e);
		}
		return bankaccountdbmodel;
	}

	/**
	 * Memo of TAccountInfo by account id, filled lazily by getAccountInfo and emptied by reset and
	 * updateManagerdb.
	 */
	HashMap<String, TAccountInfo> accinfomap = new HashMap<String, TAccountInfo>();

    /**
     * Returns null when the id is not in the loaded model. Otherwise the first call builds the
     * info from that row and later calls return the same object. Each flag column counts as true
     * only when its value is exactly "1".
     */
    public synchronized TAccountInfo getAccountInfo(String accountid){
        TAccountInfo accinfo = accinfomap.get(accountid);
		if (accinfo == null) {
			int row = accountdbmodel.searchColumnvalue("accountid", accountid);
			if (row < 0)
				return null;
			accinfo = new TAccountInfo(accountid);
			accinfo.setAccountcode(accountdbmodel.getItemValue(row, "accountcode"));
			accinfo.setAccountname(accountdbmodel.getItemValue(row, "accountname"));
			accinfo.setFullname(accountdbmodel.getItemValue(row, "fullname"));
			accinfo.setForeignid(accountdbmodel.getItemValue(row, "fmid"));
		    String uomid = accountdbmodel.getItemValue(row, "unitid");
		    accinfo.setUomid(uomid);


            accinfo.setUnitsid(accountdbmodel.getItemValue(row, "unitsid"));

            String direction = accountdbmodel.getItemValue(row, "direction");
			// Direction is set only when the column is non-empty; any other non-numeric text makes
			// Integer.valueOf throw.
			if (direction.length() > 0)
				accinfo.setDirection(Integer.valueOf(direction));

			String isgoods = accountdbmodel.getItemValue(row, "goodsaccounting");
			accinfo.setGoodsflag("1".equals(isgoods));

			String iscompany = accountdbmodel.getItemValue(row, "companyaccounting");
			accinfo.setCompanyflag("1".equals(iscompany));

			String isemployee = accountdbmodel.getItemValue(row, "manaccounting");
			accinfo.setEmployeeflag("1".equals(isemployee));

			String isqty = accountdbmodel.getItemValue(row, "NumberAccounting");
			accinfo.setQtyflag("1".equals(isqty));

			String isdepartment = accountdbmodel.getItemValue(row, "deptaccounting");
			accinfo.setDeptflag("1".equals(isdepartment));

			String isproject = accountdbmodel.getItemValue(row, "projectaccounting");
			accinfo.setProjectflag("1".equals(isproject));

			String isleaf = accountdbmodel.getItemValue(row, "isleaf");
			accinfo.setLeaf("1".equals(isleaf));

			String foreignflag = accountdbmodel.getItemValue(row, "foreignaccounting");
			accinfo.setFmflag("1".equals(foreignflag));
			accinfo.setForeignid(accountdbmodel.getItemValue(row, "fmid"));

			accinfo.setExt1flag("1".equals(accountdbmodel.getItemValue(row, "ext1flag")));
			accinfo.setExt2flag("1".equals(accountdbmodel.getItemValue(row, "ext2flag")));
			accinfo.setExt3flag("1".equals(accountdbmodel.getItemValue(row, "ext3flag")));
			accinfo.setExt4flag("1".equals(accountdbmodel.getItemValue(row, "ext4flag")));
			accinfo.setExt5flag("1".equals(accountdbmodel.getItemValue(row, "ext5flag")));
			accinfo.setExt6flag("1".equals(accountdbmodel.getItemValue(row, "ext6flag")));

			// cashflag holds one code: "1" sets the cash flag, "2" the bank flag, "3" the
			// cash-equivalent flag, and any other value sets none of them.
			accinfo.setBankflag(accountdbmodel.getItemValue(row, "cashflag").equals("2"));
			accinfo.setCashflag(accountdbmodel.getItemValue(row, "cashflag").equals("1"));
			accinfo.setCashequflag(accountdbmodel.getItemValue(row, "cashflag").equals("3"));
			//增加现金流向信息



			String attcashflowid	 =	 accountdbmodel.getItemValue(row, "attcashflowid");
			String cashflowid	     =	 accountdbmodel.getItemValue(row, "cashflowid");
			accinfo.setAttcashflowid(attcashflowid);
			accinfo.setCashflowid(cashflowid);

			// True when either cash-flow id is non-empty. For example, an empty attcashflowid with
			// a cashflowid present still gives true.
			accinfo.setCashflowflag((attcashflowid.length() > 0 || cashflowid.length() > 0));

			String stage		= accountdbmodel.getItemValue(row, "accountstage");
			// accountstage must be numeric; an empty value makes parseInt throw
			// NumberFormatException, and nothing is cached for that id.
			accinfo.setAccountstage(Integer.parseInt(stage));
			accinfo.setAccountsetid(accountsetid);

			String isprofit = accountdbmodel.getItemValue(row, "profitflag");
			accinfo.setProfitlossflag(isprofit.equals("1"));

			String isyearprofit = accountdbmodel.getItemValue(row, "yprofitflag");
			accinfo.setYprofit(isyearprofit.equals("1"));
			String isdayprofit = accountdbmodel.getItemValue(row, "dprofitflag");
			accinfo.setDprofit(isdayprofit.equals("1"));

			accinfo.setAccounttypeid(accountdbmodel.getItemValue(row, "accounttypeid"));
			String busi = accountdbmodel.getItemValue(row, "busiaccounting");

			accinfo.setBusiflag(busi.equals("1"));
			accinfo.setAccounttypeflag(accountdbmodel.getItemValue(row, "typeflag"));

			accinfo.setControlSystem(accountdbmodel.getItemValue(row, "controlsystem"));
			accinfo.setUsestatus(accountdbmodel.getItemValue(row, "usestatus"));

			accinfomap.put(accountid, accinfo);
		}
		return accinfo;
	}

	/**
	 * Rebuilds the index before every search and returns the first matching row, or -1 when
	 * searchByindex finds nothing.
	 */
	public int searchByaccountcode(String accountcode) {
		accountdbmodel.createIndex(index);
		String[] vs = new String[] { accountcode };
		int[] fr = accountdbmodel.searchByindex(vs);
		if (fr == null)
			return -1;
		return fr[0];
	}

	public String searchAccountByaccountcode(String accountcode, String colname) {
		int fr = searchByaccountcode(accountcode);
		if (fr < 0)
			return null;
		return accountdbmodel.getItemValue(fr, colname);
	}
	
	/**
	 * The account-id lookups scan the accountid column and return null when no row matches.
	 */
	public String searchAccountnameByaccountid(String accountid){
		int fr = accountdbmodel.searchColumnvalue("accountid", accountid);
		if (fr < 0)
			return null;
		return accountdbmodel.getItemValue(fr, "accountname");
	}
	
	public String searchAccountfullnameByaccountid(String accountid){
		int fr = accountdbmodel.searchColumnvalue("accountid", accountid);
		if (fr < 0)
			return null;
		return accountdbmodel.getItemValue(fr, "fullname");
	}
	
	public String searchAccountByaccountid(String accountid, String colname) {
		int fr = accountdbmodel.searchColumnvalue("accountid", accountid);
		if (fr < 0)
			return null;
		return accountdbmodel.getItemValue(fr, colname);
	}

	@Override
	public DBTableModel getManagerDbmodel() {

		return accountdbmodel;
	}

	@Override
	public void freeMemery() {
		accountdbmodel.freeMemory();
		if (accountmap != null) {
			accountmap.clear();
		}
	}

	@Override
	public void updateManagerdb(DBTableModel dm) {
		//重新载入
		accountdbmodel.clearAll();
		accountdbmodel = null;
		accinfomap.clear();
		onLoadData();
	}

	@Override
	public void reset() {
		// accountdbmodel must be non-null here. Setting it to null is what lets onLoadData
		// download again.
		accountdbmodel.clearAll();
		accountdbmodel = null;
		accinfomap.clear();
		onLoadData();
	}

	@Override
	public String[] createIndex() {

		return new String[] { "accountcode" };
	}


}
