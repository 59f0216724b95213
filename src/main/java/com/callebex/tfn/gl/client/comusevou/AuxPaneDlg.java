/*
 * Lets the user edit the auxiliary data of one voucher-entry row in a dialog. The constructor
 * stores accinfo, entrydm and row, which every method then shares; row must index an existing
 * entrydm row. createContentPanel copies that row into row 0 of the pane's model and applies
 * defaults. onBeforeConfirm returns -1 at the first failing check, after showing an error and
 * focusing the field; otherwise it returns 0. onOk copies the pane back into entrydm and then
 * fills in the debit/credit, foreign-money and quantity columns through setVoucherentryTableValue.
 */
package com.callebex.tfn.gl.client.comusevou;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.voucher.auxiliary.AuxInputBaseDlg;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.manager.unit.UomManager;

import javax.swing.JComponent;

public class AuxPaneDlg extends AuxInputBaseDlg {
	private static final long serialVersionUID = 1L;

	/**
	 * Only stores the account, the entry model and the row index; nothing is read from the entry
	 * until createContentPanel binds it.
	 */
	public AuxPaneDlg(TAccountInfo accinfo, DBTableModel ddm, int row) {
		super(null, "辅助信息", true);
		this.accinfo = accinfo;
		this.entrydm = ddm;
		this.row = row;
	}

	@Override
	public JComponent createContentPanel() {
		super.createContentPanel();
		onBind();

		// 带出外币id和汇率，科目为所有币别时取本位币
		String fmid = getAccinfo().getForeignid();
		FormoneyManager mgr = FormoneyManager.getInstance(getAccinfo()
				.getAccountsetid());
		String all_fmid = mgr.getAll_fmid();
		if (fmid.equals(all_fmid))
			fmid = mgr.getCur_fmid();
		String exchange = mgr.searchFormoneyByid(fmid, "exchange");
		// These defaults are written after onBind, so they replace whatever the bound entry row
		// held for fmid, exchangerate, businessdate and, for quantity accounts, useunitid and
		// unitid.
		pane.getDbmodel().setItemValue(0, "fmid", fmid);
		pane.getDbmodel().setItemValue(0, "exchangerate", exchange);
		// 业务日期默认登录日期
		pane.getDbmodel().setItemValue(0, "businessdate",
				TUserinfo.getCurrentoperator().getOperatedate());
		if (getAccinfo().isQtyflag()) { // 数量、单价界面
			// 如果会计科目有数量 则使用单位默认带出主单位
			pane.getDbmodel().setItemValue(0, "useunitid",
					getAccinfo().getUomid());
			// 单位
			pane.getDbmodel().setItemValue(
					0,
					"unitid",
					UomManager.getInstance(getAccinfo().getUnitsid())
							.getBasicUnit());
		}

		// Pushes the filled model row into the form controls; without this the defaults would not
		// be shown.
		pane.dbmodel2form();
		return pane;
	}

	// 绑定
	private void onBind() {
		// Copies entry row `row` into pane row 0; onOk performs the reverse copy, with the model
		// and row arguments swapped.
		pane.getDbmodel().bindDbmodel(entrydm, row, 0);
	}

	@Override
	public void onOk() {
		System.out.println("fsdfasfdfsddddddddddddddddddddddddddd");
		// Reads the edited controls into pane row 0 first, so the copy into the entry carries the
		// user's input rather than the defaults.
		pane.form2dbmodel();
		// Runs before the amounts are set so the computed entry columns are not replaced by the
		// pane's values.
		entrydm.bindDbmodel((pane.getDbmodel()), 0, row);
		// 获得借贷方向 加入到各列的值
		int direction = getDircetion();
		setVoucherentryTableValue(direction);

		setVisible(false);
	}

	@Override
	protected void setVoucherentryTableValue(int dc) {

		// Stays empty when convertype is neither "0" nor "1", so the debit or credit column is
		// then written as an empty string.
		String formoney = "";
		// 取出 外币跟汇率

		String fmid = pane.getDbmodel().getItemValue(0, "fmid");
		String fmmoney = pane.getDbmodel().getItemValue(0, "fmmoney");
		String exchangerate = pane.getDbmodel().getItemValue(0, "exchangerate");
		String convertype = FormoneyManager
				.getInstance(accinfo.getAccountsetid()).searchFormoneyByid(
						fmid, "convertype");
		// Example: fmmoney 100 with exchangerate 6.5 gives 650.00 for convertype "0" and 100 / 6.5
		// at scale 2 for convertype "1".
		if (convertype.equals("0"))
			formoney = DecimalHelper.multi(fmmoney, exchangerate, 2);
		else if (convertype.equals("1"))
			formoney = DecimalHelper.divide(fmmoney, exchangerate, 2);
		// Only dc == 1 counts as debit; any other direction value takes the credit branch. Each
		// branch clears the opposite side in both the pane and the entry row.
		if (dc == 1) {
			pane.getDbmodel().setItemValue(0, "fmdebit", fmmoney);
			pane.getDbmodel().setItemValue(0, "fmcredit", "");
			// 源表
			entrydm.setItemValue(row, "fmdebit", fmmoney);
			entrydm.setItemValue(row, "fmcredit", "");
			entrydm.setItemValue(row, "debit", formoney);
			entrydm.setItemValue(row, "credit", "");

		} else {
			pane.getDbmodel().setItemValue(0, "fmcredit", fmmoney);
			pane.getDbmodel().setItemValue(0, "fmdebit", "");
			// 源表
			entrydm.setItemValue(row, "fmcredit", fmmoney);
			entrydm.setItemValue(row, "fmdebit", "");
			entrydm.setItemValue(row, "credit", formoney);
			entrydm.setItemValue(row, "debit", "");

		}
		// 传数量 单价信息 借贷方向到 主表中
		if (accinfo.isQtyflag()) {
			String useunitqty = pane.getDbmodel().getItemValue(0, "useunitqty");
			String unitqty = pane.getDbmodel().getItemValue(0, "unitqty");
			String unitprice = pane.getDbmodel().getItemValue(0, "unitprice");
			String qtyparam = SysparamManager
					.getInstance(accinfo.getAccountsetid()).getSysParam(
							"GL.29");
			boolean iscalc = true;
			// With GL.29 set to "1" and a zero use-unit quantity, the amounts already written from
			// fmmoney are kept; in every other case they are recomputed from quantity and price.
			if (qtyparam.equals("1")) {
				if (DecimalHelper.comparaDecimal(useunitqty, "0") == 0)
					iscalc = false;
			}
			String comcost = "";
			// Example: useunitqty 3 and unitprice 10 give 30.00; with exchangerate 6.5 and
			// convertype "0" that becomes 195.00, which goes to debit or credit while the 30.00
			// goes to the foreign side.
			if (convertype.equals("0"))
				comcost = DecimalHelper.multi(
						DecimalHelper.multi(useunitqty, unitprice, 2),
						exchangerate, 2);
			else if (convertype.equals("1"))
				comcost = DecimalHelper.divide(
						DecimalHelper.multi(useunitqty, unitprice, 2),
						exchangerate, 2);
			if (dc == 1) {
				pane.getDbmodel().setItemValue(0, "debitqty", unitqty);
				pane.getDbmodel().setItemValue(0, "debituseqty", useunitqty);
				pane.getDbmodel().setItemValue(0, "creditqty", "");
				pane.getDbmodel().setItemValue(0, "credituseqty", "");

				if (iscalc) {
					entrydm.setItemValue(row, "fmdebit",
							DecimalHelper.multi(useunitqty, unitprice, 2));
					entrydm.setItemValue(row, "fmcredit", "");

					entrydm.setItemValue(row, "debit", comcost);
					entrydm.setItemValue(row, "credit", "");
				}
			} else {
				pane.getDbmodel().setItemValue(0, "debitqty", "");
				pane.getDbmodel().setItemValue(0, "debituseqty", "");
				pane.getDbmodel().setItemValue(0, "creditqty", unitqty);
				pane.getDbmodel().setItemValue(0, "credituseqty", useunitqty);

				if (iscalc) {
					entrydm.setItemValue(row, "fmdebit", "");
					entrydm.setItemValue(row, "fmcredit",
							DecimalHelper.multi(useunitqty, unitprice, 2));

					entrydm.setItemValue(row, "debit", "");
					entrydm.setItemValue(row, "credit", comcost);
				}

			}

			// Copies the six quantity columns from the pane to the entry row, including the
			// debit/credit quantity values just set above.
			String[] cols = { "debitqty", "creditqty", "unitqty",
					"debituseqty", "credituseqty", "useunitqty" };
			for (int i = 0; i < cols.length; i++) {
				entrydm.setItemValue(row, cols[i], pane.getDbmodel()
						.getItemValue(0, cols[i]));
			}
		}
	}

	@Override
	public int onBeforeConfirm() {
		
		
		
		System.out.println("on before confirm");
		// 是否为空
		boolean[] flagcols = { accinfo.isDeptflag(), accinfo.isEmployeeflag(),
				accinfo.isCompanyflag(), accinfo.isProjectflag(),
				accinfo.isGoodsflag(), accinfo.isExt1flag(),
				accinfo.isExt2flag(), accinfo.isExt3flag(),
				accinfo.isExt4flag(), accinfo.isExt5flag(),
				accinfo.isExt6flag() };
		// flagcols, checkcols, namecols and msgcols are parallel by index and must stay the same
		// length and order; the loop runs over flagcols.
		String[] checkcols = { "deptid", "employeeid", "companyid",
				"projectid", "goodsid", "ext1id", "ext2id", "ext3id", "ext4id",
				"ext5id", "ext6id" };
		String[] namecols = { "deptname", "employeename", "companyname",
				"projectname", "goodsname", "ext1name", "ext2name", "ext3name",
				"ext4name", "ext5name", "ext6name" };
		String[] msgcols = { "部门", "人员", "往来单位", "项目", "货品", "扩展1", "扩展2",
				"扩展3", "扩展4", "扩展5", "扩展6" };
		String checkvalue = "";
		for (int i = 0; i < flagcols.length; i++) {
			// flag 是否启用
			if (flagcols[i]) {
				checkvalue = pane.getDbmodel()
						.getItemValue(0, checkcols[i]);
				// 判断是否为空
				if (checkvalue.length() <= 0) {
					// Indexes 5 to 10 are the extension fields, so i - 4 gives typename1 to
					// typename6. If no binding row is found for the account table, the fixed label
					// from msgcols is used instead.
					if(i>=5){
					String types="typename"+(i-4);
					ExtManager extmgr = ExtManager.getInstance(
							accinfo.getAccountsetid());
					int fr = extmgr.getBindrow("t_gl_account",
							"t_gl_account_v");
					if(fr<0){
						ErrorManager.showError(msgcols[i] + "必填！");
					}else{
					ErrorManager.showError(extmgr.getExtValue(fr, types) + "必填！");
					}
					}else{
					ErrorManager.showError(msgcols[i] + "必填！");
					}
					// Focus goes to the name column's editor, not the id column that was checked.
					pane.getDbmodel()
							.getColumninfo(namecols[i])
							.getEditComponent().requestFocusInWindow();
					return -1;
				}
			}
		}
		// 外币校验
		if (accinfo.isFmflag()) {
			String fmid = pane.getDbmodel()
					.getItemValue(0, "fmid");
			if (fmid.length() <= 0) {
				ErrorManager.showError("币别必填！");
				pane.getDbmodel().getColumninfo("fmid")
						.getEditComponent().requestFocusInWindow();
				return -1;
			}
			String exchangerate = pane.getDbmodel()
					.getItemValue(0, "exchangerate");
			// The rate must be present and nonzero, because setVoucherentryTableValue may divide
			// by it.
			if (exchangerate.length() <= 0
					|| DecimalHelper.comparaDecimal(exchangerate, "0") == 0) {
				ErrorManager.showError("汇率必填！且不为0");
				pane.getDbmodel()
						.getColumninfo("exchangerate")
						.getEditComponent().requestFocusInWindow();
				return -1;
			}
			String fmmoney = pane.getDbmodel()
					.getItemValue(0, "fmmoney");
			// Foreign money is required only when the chosen currency is not the base currency
			// returned by getCur_fmid.
			if (!fmid.equals(FormoneyManager.getInstance(
					accinfo.getAccountsetid()).getCur_fmid())) {
				if (fmmoney.length() <= 0
						|| DecimalHelper.comparaDecimal(fmmoney, "0") == 0) {
					ErrorManager.showError("外币金额必填！且不为0");
					pane.getDbmodel()
							.getColumninfo("fmmoney")
							.getEditComponent().requestFocusInWindow();
					return -1;
				}
			}
		}
		// 数量界面
		if (accinfo.isQtyflag()) {
			String qtyparam = SysparamManager
					.getInstance(accinfo.getAccountsetid()).getSysParam(
							"GL.29");
			// When GL.29 is "1" the unit, quantity and price may be left empty; otherwise each
			// must be non-empty, though a zero value is accepted.
			if (!qtyparam.equals("1")) {
				String[] qtycols = new String[] { "useunitid",
						"useunitqty", "unitprice" };
				String[] qtymsg = new String[] { "使用单位", "数量", "单价" };
				for (int i = 0; i < qtycols.length; i++) {
					checkvalue = pane.getDbmodel().getItemValue(0,
							qtycols[i]);
					if (checkvalue.length() <= 0) {
						ErrorManager.showError(qtymsg[i] + "必填！");
						pane.getDbmodel()
								.getColumninfo(qtycols[i])
								.getEditComponent().requestFocusInWindow();
						return -1;
					}
				}
			}
		}
		String businessdate = pane.getDbmodel().getItemValue(0,
				"businessdate");
		String operatedate = TUserinfo.getCurrentoperator().getOperatedate()
				.substring(0, 10);
		// A business date shorter than ten characters, or null, is not compared.
		if (businessdate != null && businessdate.length() >= 10) {
			businessdate = businessdate.substring(0, 10);
			// 如果业务日期>当前登陆日期 则提示错误
			int cur = Integer.valueOf(operatedate.replace("-", ""));
			int now = Integer.valueOf(businessdate.replace("-", ""));
			if (now > cur) {
				ErrorManager.showError("业务日期" + businessdate + "不能大于当前登录日期"
						+ operatedate);
				pane.getDbmodel()
						.getColumninfo("businessdate")
						.getEditComponent().requestFocusInWindow();
				return -1;
			}
		}
		// 银行信息
		if (accinfo.isBankflag()) {
			String p = SysparamManager.getInstance(accinfo.getAccountsetid())
					.getSysParam("GL.19");
			// Settlement type and bill number are required only for bank accounts and only when
			// GL.19 is "1".
			if (p.equals("1")) {
				String[] settlecols = new String[] { "settletypeid", "settleno" };
				String[] settlemsg = new String[] { "结算方式", "票号" };
				for (int i = 0; i < settlecols.length; i++) {
					checkvalue = pane.getDbmodel().getItemValue(0,
							settlecols[i]);
					if (checkvalue.length() <= 0) {
						ErrorManager.showError(settlemsg[i] + "必填！");
						pane.getDbmodel()
								.getColumninfo(settlecols[i])
								.getEditComponent().requestFocusInWindow();
						return -1;
					}
				}
			}

		}
		// 业务信息 如果为1 则业务编号必填
		if (accinfo.isBusiflag()) {
			String p = SysparamManager.getInstance(accinfo.getAccountsetid())
					.getSysParam("GL.07");
			// The business number is required only for accounts with busiflag set and only when
			// GL.07 is "1".
			if (p.equals("1")) {
				checkvalue = pane.getDbmodel().getItemValue(0,
						"businessno");
				if (checkvalue.length() <= 0) {
					ErrorManager.showError("业务编号 必填！");
					pane.getDbmodel()
							.getColumninfo("businessno")
							.getEditComponent().requestFocusInWindow();
					return -1;
				}
			}

		}
		return 0;

	}

}
