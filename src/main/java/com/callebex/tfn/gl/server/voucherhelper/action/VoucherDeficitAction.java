/*
 * Checks a voucher being edited for accounts that would go into deficit once its entries are
 * applied. process groups the voucher's entry rows by account and auxiliary items and caches each
 * account's settings. For accounts flagged for deficit checks, it adds the rows' net movement to
 * the stored period-end balance and takes back the saved amounts of modified entries. Each
 * negative result becomes a line of the text returned after "+OK"; the three private methods do
 * the database lookups.
 */
package com.callebex.tfn.gl.server.voucherhelper.action;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanService;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Category;

public class VoucherDeficitAction extends ServerAction {

	// 日志对象
	Category logger = Category.getInstance(VoucherDeficitAction.class);

	// 操作名称
	private static final String action_name = "凭证.查询赤字预警";
	
	
	/**
	 * 构造函数
	 * 
	 */
	public VoucherDeficitAction() {
		super(action_name);
	}

	@Override
	public int process(
			Connection con, 
			TUserinfo userinfo,
			ClientRequest req, 
			ServerResponse resp, 
			String tablename,
			ServerEvent svrevent
			) throws Exception {
		//凭证dbmodel
		DataCommand dc = (DataCommand)req.commandAt(1);
		// Command 1 carries the voucher's entry rows with their per-row status; command 2 carries
		// the account set, year and period used for the balance lookup.
		DBTableModel ddm = dc.getDbmodel();
		//参数
		ParamCommand pc = (ParamCommand)req.commandAt(2);
		
		//账套
		String accountsetid = pc.getValue("accountsetid");
		//年度
		String accyear = pc.getValue("accyear");
		//账期
		String accmonth = pc.getValue("accmonth");
		
		try {
			int row = 0;

			//赤字提示信息
			StringBuffer sb = new StringBuffer();
			//记录科目dbmodel
			HashMap<String , DBTableModel> accmaps = new HashMap<String, DBTableModel>();
			String accountid = "";
			String deficit = "";//是否记录赤字
			String direction = "";
			// Index 0 is the account and indexes 1 to 12 are the auxiliary items;
			// getAccountBalance reads the same positions, so order and length must stay in step.
			String[] auxcols = {"accountid","fmid","deptid","companyid","employeeid","projectid","goodsid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
			String[] auxvalu = new String[auxcols.length];
			String key1 = "";
			String key2 = "";
			//创建索引
			ddm.createIndex(auxcols);
			// Holds row numbers already summed in an earlier group, so each combination is
			// evaluated and reported once.
			ArrayList<Integer> checklist = new ArrayList<Integer>(); 
			for(row = 0; row < ddm.getRowCount(); row ++){
				key1 = "";
				// 跳过已删除行（状态3）和已处理过的行
				if(ddm.getdbStatus(row) == DBTableModel.STATUS_DELETED || checklist.contains(row)){
					continue;
				}
				for(int i = 0; i < auxcols.length; i ++){
					auxvalu[i] = ddm.getItemValue(row, auxcols[i]);
				}
			    accountid = auxvalu[0];
				DBTableModel accountdm = null;
				// Account lookups are cached by id, including empty results, so each account is
				// queried at most once per request.
				if(accmaps.containsKey(accountid)){
					accountdm = accmaps.get(accountid);
				}else{
					accountdm = getAccountDbmodel(con,accountid);
					accmaps.put(accountid, accountdm);
				}
				if(accountdm == null || accountdm.getRowCount() == 0) continue;
				deficit = accountdm.getItemValue(0, "deficit");
				// Only accounts whose deficit setting is "1" are checked.
				if(!deficit.equals("1")){
					continue;
				}
				direction = accountdm.getItemValue(0, "direction");
				String debit = "";
				String credit = "";
				String add = "";
				String entrydebit = "";
				String entrycredit = "";
				String sub = "";
				//计算本次凭证分录的余额变动
				for(int i = 0; i < auxcols.length; i ++){
					key1 += ddm.getItemValue(row, auxcols[i]) + ":";
				}
				int[] frs = ddm.searchByindex(auxvalu);
				for(int i = 0; i < frs.length; i ++){
					int fr = frs[i];
					if(ddm.getdbStatus(fr) == DBTableModel.STATUS_DELETED){
						continue;
					}
					debit = ddm.getItemValue(fr, "debit");
					credit = ddm.getItemValue(fr, "credit");
					// Direction "1" nets debit minus credit and "2" nets credit minus debit, so
					// add grows when the balance grows; any other direction leaves add unchanged.
					if(direction.equals("1")){
						add = DecimalHelper.add(add, DecimalHelper.sub(debit , credit,2),2);
					}else if(direction.equals("2")){
						add = DecimalHelper.add(add, DecimalHelper.sub(credit , debit,2),2);
					}
					// 修改过的分录（状态2）需扣除原分录金额
					if(ddm.getdbStatus(fr) == DBTableModel.STATUS_MODIFIED){
						key2 = "";
						// A modified entry already has a saved version in the database, whose
						// amount is taken back into sub below.
						String entryid = ddm.getItemValue(fr, "voucherentryid");
						//查找分录dbmodel
						DBTableModel entrydm = getVoucherentryDbmodel(con,entryid);
						if(entrydm != null && entrydm.getRowCount() > 0){
							for(int k = 0; k < auxcols.length; k ++){
								key2 += entrydm.getItemValue(0, auxcols[k]) + ":";
							}
							// The saved amount is taken back only when the saved entry had the
							// same account and items; if the entry was moved from another
							// combination, its old amount sits in a different balance.
							if(key1.equals(key2)){
								entrydebit = entrydm.getItemValue(0, "debit");
								entrycredit = entrydm.getItemValue(0, "credit");
								if(direction.equals("1")){
									sub = DecimalHelper.add(sub, DecimalHelper.sub(entrydebit , entrycredit,2),2);
								}else if(direction.equals("2")){
									sub = DecimalHelper.add(sub, DecimalHelper.sub(entrycredit , entrydebit,2),2);
								}
							}
						}
					}
					checklist.add(fr);
				}
				//算出当前科目期末以及辅助核算项
				String end = getAccountBalance(con,accountsetid,accyear,accmonth,accountid,ddm.getItemValue(row, "accountcode"),auxvalu,true);
				// The balance is fetched with unposted vouchers included, so saved amounts in sub
				// are removed before the edited amounts in add are applied. Example for direction
				// "1": end is 100, and a modified entry saved as debit 30 gives sub 30. If it is
				// now edited to credit 150, add is -150, and 100 - 30 - 150 = -80.
				String deficitvalue = DecimalHelper.add(DecimalHelper.sub(end,sub,2),add,2);
				if(DecimalHelper.comparaDecimal(deficitvalue, "0") < 0 ){
					// The reported deficit is the negated value, so -80 is shown as 80.
					String msg = ("科目:" + accountdm.getItemValue(0, "accountname") + "(" + accountdm.getItemValue(0, "accountcode") + ")" + 
									"\n 赤字金额:" + DecimalHelper.sub("0", deficitvalue, 2)); 
					sb.append(msg + "\n");
				}
			}
			accmaps.clear();
			checklist.clear();
			// The commit ends the transaction and releases the row locks taken by the
			// select-for-update in getVoucherentryDbmodel.
			con.commit();
			resp.addCommand(new StringCommand("+OK"));
			// The second reply command is the warning text, which is empty when no account goes
			// negative.
			resp.addCommand(new StringCommand(sb.toString()));
			return 0;
		} catch (Exception e) {
			// Any failure rolls back and replies "-Error:" with the message instead of the warning
			// text.
			con.rollback();
			logger.error(e);
			resp.addCommand(new StringCommand("-Error:" + e.getMessage()));
			return -1;
		}
	}
	
	/**
	 * @param con
	 * 	       数据库连接
	 * @param accountsetid
	 *         账套
	 * @param accyear
	 *         年度
	 * @param accmonth
	 *         账期
	 * @param accountid
	 *         科目
	 * @param accountcode
	 *         科目编码    
	 * @param items
	 * 	       辅助核算项
	 * @param isunrec
	 *         是否包含未记账凭证
	 * @return
	 *        返回期末余额
	 * @throws Exception
	 */
	private String getAccountBalance(Connection con, String accountsetid,
			String accyear, String accmonth, String accountid,
			String accountcode, String[] items, boolean isunrec) throws Exception {
		// 核算项
		String fmid = items[1];
		String deptid = items[2];
		String companyid = items[3];
		String employeeid = items[4];
		String projectid = items[5];
		String goodsid = items[6];
		String ext1id = items[7];
		String ext2id = items[8];
		String ext3id = items[9];
		String ext4id = items[10];
		String ext5id = items[11];
		String ext6id = items[12];

		// accountid and accountcode come from separate parameters, so items[0] is not read here.
		DBTableModel balancedm = TAccountLoanService.getEndDbmodel(con,
				accyear, accmonth, accountid, accountcode, fmid,
				deptid, companyid, employeeid, goodsid, projectid,
				ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,
				false, true, isunrec, accountsetid, null);

		// When there is no balance row, the result is an empty string rather than zero.
		if (balancedm == null || balancedm.getRowCount() == 0) {
			return "";
		}

		// 期末余额
		String end = balancedm.getItemValue(0, "endbalance");
		return end;
	}

	private DBTableModel getAccountDbmodel(Connection con,String accountid) throws Exception {
		SqlSelect select = new SqlSelect("t_gl_account");
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("accountid", "=",
				accountid, 0));
		
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
	private DBTableModel getVoucherentryDbmodel(Connection con,String voucherentryid) throws Exception {
		SqlSelect select = new SqlSelect("t_gl_voucherentry");
		select.addSelectcolumn("*");
		select.where("voucherentryid", voucherentryid);
		// Locks the entry's row until the caller commits or rolls back.
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
}
