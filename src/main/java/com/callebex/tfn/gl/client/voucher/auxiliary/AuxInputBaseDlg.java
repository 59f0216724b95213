/*
 * Runs a modal dialog that edits the auxiliary accounting data of one voucher entry row:
 * dimensions, foreign currency, quantity, settlement, business number and extension fields.
 * createContentPanel builds an AuxInputPane for the account and applies the read-only rules. Each
 * field edit passes through AuxValuechangedHandler to onValueChanged, which recomputes the
 * exchange rate, quantity, price and amount in the pane's one-row model. On OK the form is read
 * into that model and validated by onBeforeConfirm. A debit or credit direction is then chosen and
 * the amounts are written into the voucher table at the stored row. After that the two tables are
 * synchronized, totals are recalculated and the extension panels are rebound.
 */
package com.callebex.tfn.gl.client.voucher.auxiliary;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.ide.dialog.StandardOKCancelDialog;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tfn.manager.unit.UomManager;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JComponent;

import org.apache.log4j.Category;

/**
 * 辅助信息的输入
 * */
public class AuxInputBaseDlg extends StandardOKCancelDialog {
	Category logger = Category.getInstance(AuxInputBaseDlg.class);
	private static final long serialVersionUID = 1L;
	protected TAccountInfo accinfo = null;
	/**
	 * Editor that owns the voucher table; onOk and bindExtendDbmodel dereference it, and the
	 * fmmoney branch of onValueChanged returns early when it is null.
	 */
	VoucherMainEditor maineditor = null;
	/**
	 * Entry table read by getDircetion at index row to find the existing direction of the entry.
	 */
	protected DBTableModel entrydm = null; //凭证分录
	/**
	 * Index of the edited entry in the voucher tables, while the pane's own model is always
	 * addressed at row 0; stays -1 when the three-argument constructor is used.
	 */
	protected int row = -1; //编辑行
	
	/**
	 * Leaves accinfo, the editor and entrydm null, so the account must be supplied through
	 * setAccinfo before createContentPanel runs, because setInfoReadonly reads it.
	 */
	public AuxInputBaseDlg(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/**
	 * 
	 * @param editor 主界面
	 * @param accinfo 科目信息
	 * @param entrydm 凭证分录
	 * @param row 当前编辑行
	 */
	public AuxInputBaseDlg(VoucherMainEditor editor,
			TAccountInfo accinfo, DBTableModel entrydm, int row) {
		// No owner frame is passed and the dialog is always modal, so the caller blocks until onOk
		// or onCancel disposes it.
		super(null, "辅助信息", true);
		this.accinfo = accinfo;
		this.maineditor = editor;
		this.entrydm = entrydm;
		this.row = row;
	}

	/**
	 * Null until createContentPanel runs; getPreferredSize, every handler and the validation read
	 * it, so all of them need the content panel to be built first.
	 */
	public AuxInputPane pane = null;

	public JComponent createBannerPanel() {
		return null;
	}

	public JComponent createContentPanel() {
		pane = new AuxInputPane(accinfo);
		pane.setBackground(SkinFactory.getDefault().getColor(
				"designablepanel.background"));
		// The listener is attached before setInfoReadonly, whose currency step calls
		// onValueChanged directly rather than through this listener.
		pane.addDesignableformChangeListener(new AuxValuechangedHandler());
		// 设置控件 不可编辑状态
		setInfoReadonly();
		return pane;
	}

	@Override
	public Dimension getPreferredSize() {
		// The size comes from the pane's layout, so this depends on createContentPanel having
		// created the pane.
		return pane.getLayout().preferredLayoutSize(null);
	}

	public TAccountInfo getAccinfo() {
		return accinfo;
	}

	/**
	 * 获取主界面
	 */
	public VoucherMainEditor getVoucherMainEditor() {
		return maineditor;
	}

	/**
	 * 设置字段不可用
	 */
	protected void setInfoReadonly() {
		// Accounts without foreign currency skip the currency settings and go straight to the
		// control-parameter read-only check below.
		if (accinfo.isFmflag()) {
			String fmid = accinfo.getForeignid();
			// The currency code from getAll_fmid is compared with the account's currency; only
			// when they differ is the currency field locked.
			String fmisenabled = FormoneyManager.getInstance(accinfo.getAccountsetid()).getAll_fmid();
			// 科目币别与getAll_fmid()不同时，币别不可编辑
			if (fmisenabled.equals(fmid) == false) {
				pane.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
			}
			// Calling the change handler with the account's currency loads that currency's
			// exchange rate and sets whether the rate can be edited, as if the user had picked it.
			onValueChanged("fmid", fmid);
		}
		
		// 判断控销参数
		// 控制参数大于0时，金额、汇率、数量、单价、使用单位为只读属性
		String syscontrol = accinfo.getControlSystem();
		// Any control value above zero, for example "1", locks the amount, rate, quantity, price
		// and unit columns; "0" or a negative value leaves them editable.
		if (DecimalHelper.comparaDecimal(syscontrol, "0") > 0) {
			String[] cols = { "fmmoney", "exchangerate", "unitqty",
					"useunitqty", "unitprice", "useunitid" };
			for (int i = 0; i < cols.length; i++) {
				pane.getDbmodel().getDBColumnDisplayInfo(cols[i])
						.setReadonly(true);
			}
			return;
		}
	}

	/**
	 * 确认按钮事件
	 * 把编辑好的辅助信息数据提交给到已选择好的那一行entrydm里去.
	 * */
	@Override
	public void onOk() {
			// The form is copied into the model first, so validation and the amount reads below
			// see what is currently typed.
			pane.form2dbmodel();
			//判断每个输入是否未空，是否合理
			int r = onBeforeConfirm();
			// Any non-zero result keeps the dialog open with focus on the field that failed.
			if (r != 0) {
				return ;
			}
			
			// The direction starts from the stored entry or the account and is replaced only when
			// exactly one foreign amount is non-zero. For example, fmdebit "100" with fmcredit "0"
			// gives 1 (debit); two zeros or two non-zero values keep the starting direction.
			int direction = this.getDircetion();
			boolean isdebit = false; 
			boolean iscredit = false; 
			String fmdebit = pane.getDbmodel().getItemValue(0, "fmdebit");
			if (DecimalHelper.comparaDecimal(fmdebit, "0") != 0) isdebit = true;
			String fmcredit = pane.getDbmodel().getItemValue(0, "fmcredit");
			if (DecimalHelper.comparaDecimal(fmcredit, "0") != 0) iscredit = true;
			
			if(isdebit && iscredit){ //两边都有则保持原来的借贷方向
			}else{  //只有其中一边
				if(isdebit) direction = 1;
				else if(iscredit) direction = 2;
			}
			// Writes the business date, amounts and quantities into the voucher table at row
			// before the tables are synchronized below.
			this.setVoucherentryTableValue(direction);
			//同步两个表
			maineditor.getEditor().getVouchertable().synLeftDbmodel(row);
			maineditor.getEditor().getVouchertable().calcSum(); // 重新计算合计
			maineditor.getEditor().getVouchertable().synRightDbmodel(row);
			//把自定义扩展字段数据绑定到Designablepangel<dbmodel>
			bindExtendDbmodel();
			//左边表格绑定到Designablepangel<dbmodel>
			maineditor.getEditor().getVouchertable().getLeftdbmodel().bindDbmodel(maineditor.getEditor().getVouchertable().getExtbotPanel().getDbmodel(), 0, this.row);
			// The result is set before hiding, so a caller waiting on the modal dialog reads
			// RESULT_AFFIRMED.
			this.setDialogResult(RESULT_AFFIRMED);
			this.setVisible(false);
			this.dispose();
	}

	@Override
	public void onCancel() {
		// Nothing shown here writes to the voucher table before onOk, so cancelling leaves the
		// entry row as it was.
		this.setDialogResult(RESULT_CANCELLED);
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * 检查必填字段
	 * @return 0 通过，-1 未通过
	 */
	protected int onBeforeConfirm() {
		// Checks run in a fixed order; the first failing field shows an error, takes focus and
		// returns -1, so the user sees one message at a time.
		String checkvalue = "";
		
		//基础信息
		boolean[] flagcols = {
				accinfo.isDeptflag(), 
				accinfo.isEmployeeflag(),
				accinfo.isCompanyflag(),
				accinfo.isProjectflag(), 
				accinfo.isGoodsflag(), 
				accinfo.isExt1flag(),
				accinfo.isExt2flag(),
				accinfo.isExt3flag(), 
				accinfo.isExt4flag(), 
				accinfo.isExt5flag(), 
				accinfo.isExt6flag() };
		// Parallel to flagcols by index: slots 0 to 4 are the base dimensions and slots 5 to 10
		// are the six extension fields.
		String[] checkcols = { "deptid", "employeeid", "companyid", "projectid",
				"goodsid", "ext1id", "ext2id", "ext3id", "ext4id", "ext5id", "ext6id" };
		String[] namecols = { "deptname", "employeename", "companyname",
				"projectname", "goodsname", "ext1name", "ext2name", "ext3name",
				"ext4name", "ext5name", "ext6name" };
		
		String[] msgcols = { "部门", "人员", "往来单位", "项目", "货品", "扩展1", "扩展2", "扩展3","扩展4","扩展5", "扩展6" };
		for (int i = 0; i < flagcols.length; i++) {
			if (flagcols[i]) {
				checkvalue = pane.getDbmodel().getItemValue(0, checkcols[i]);
				// The id column is what is checked, but focus below goes to the matching name
				// column's editor.
				if (checkvalue.length() <= 0) {
					if(i>=5){ //如果是扩展
						// Maps the extension slot to its label column, for example i = 5 gives
						// "typename1" and i = 10 gives "typename6".
						String types = "typename" + (i-4);
						
						ExtManager extmgr = ExtManager.getInstance(accinfo.getAccountsetid());
						int fr = extmgr.getBindrow("t_gl_account", "t_gl_account_v");
						// When no extension definition row is bound to the account tables, the
						// generic label such as "扩展1" is used instead of the configured name.
						if (fr < 0) {
							ErrorManager.showError(msgcols[i] + "必填！");
						} else {
							ErrorManager.showError(extmgr.getExtValue(fr,types) + "必填！");
						}
					}else{
						ErrorManager.showError(msgcols[i] + "必填！");	
					}
					pane.getDbmodel()
					.getColumninfo(namecols[i])
					.getEditComponent().requestFocusInWindow();
					return -1;
				}
			}
		}
		//是否启用外币
		if (accinfo.isFmflag()) {
			String fmid = pane.getDbmodel().getItemValue(0,"fmid");
			if (fmid.length() <= 0) {
				ErrorManager.showError("币别必填！");
				pane.getDbmodel().getColumninfo("fmid")
						.getEditComponent().requestFocusInWindow();
				return -1;
			}
			String exchangerate = pane.getDbmodel().getItemValue(0,"exchangerate");
			// An empty rate or one that compares equal to zero, such as "0.00", is rejected,
			// because the amount conversion divides or multiplies by it.
			if (exchangerate.length() <= 0 || DecimalHelper.comparaDecimal(exchangerate,"0") == 0) {
				ErrorManager.showError("汇率必填！且不为0");
				pane.getDbmodel().getColumninfo("exchangerate")
						.getEditComponent().requestFocusInWindow();
				return -1;
			}
			String fmmoney = pane.getDbmodel().getItemValue(0, "fmmoney");
			// A foreign amount is required only when the chosen currency is not the one returned
			// by getCur_fmid; in that base currency it may be empty.
			if (fmid.equals(FormoneyManager.getInstance(accinfo.getAccountsetid()).getCur_fmid()) == false) { //启用外币且币别不是本位
				if (fmmoney.length() <= 0 || DecimalHelper.comparaDecimal(fmmoney, "0") == 0) {
					ErrorManager.showError("外币金额必填！且不为0");
					pane.getDbmodel().getColumninfo("fmmoney").getEditComponent().requestFocusInWindow();
					return -1;
				}
			}
		}
		//数量核算
		if (accinfo.isQtyflag()) {
			String qtyparam = SysparamManager.getInstance(accinfo.getAccountsetid()).getSysParam("GL.29");
			// When GL.29 is "1" quantity fields may stay empty; otherwise the use unit, quantity
			// and price are required, in that order.
			if (qtyparam.equals("1") == false) { //不是空数量
					String[] qtycols = { "useunitid", "useunitqty", "unitprice" };
					String[] qtymsg = { "使用单位", "数量", "单价" };
					for (int i = 0; i < qtycols.length; i++) {
						checkvalue = pane.getDbmodel().getItemValue(0,qtycols[i]);
						if (checkvalue.length() <= 0) {
							ErrorManager.showError(qtymsg[i] + "必填！");
							pane.getDbmodel().getColumninfo(qtycols[i]).getEditComponent().requestFocusInWindow();
							return -1;
						}
					}
			}
		}
		//银行核算
		if (accinfo.isBankflag()) {
			String p = SysparamManager.getInstance(accinfo.getAccountsetid()).getSysParam("GL.19"); // 结算号是否必填入
			// Settlement type and number are required only when GL.19 is "1".
			if (p.equals("1") == true) { // 结算号必填入
				String[] settlecols = { "settletypeid", "settleno"};
				String[] settlemsg = { "结算方式", "票号" };
				for (int i = 0; i < settlecols.length; i++) {
					checkvalue = pane.getDbmodel().getItemValue(0,settlecols[i]);
					if (checkvalue.length() <= 0) {
						ErrorManager.showError(settlemsg[i] + "必填！");
						pane.getDbmodel().getColumninfo(settlecols[i]).getEditComponent().requestFocusInWindow();
						return -1;
					}
				}
			}
		}
		// 业务核算
		if (accinfo.isBusiflag()) {
			String p = SysparamManager.getInstance(accinfo.getAccountsetid()).getSysParam("GL.07");
			// The business number is required only when GL.07 is "1".
			if (p.equals("1") == true) { // 业务编号必填入
				checkvalue = pane.getDbmodel().getItemValue(0, "businessno");
				if (checkvalue.length() <= 0) {
					ErrorManager.showError("业务编号 必填！");
					pane.getDbmodel().getColumninfo("businessno").getEditComponent().requestFocusInWindow();
					return -1;
				}
			}
		}
		// Zero means every enabled check passed and onOk may write the entry.
		return 0;
	}

	/**
	 * 
	 * 把界面数据转换成分录数据，存放到Rightdbmodel
	 * 借方时: fmdebit=fmmoney, debit=外币金额按汇率换算
	 * 贷方时: fmcredit=fmmoney, credit=外币金额按汇率换算
	 * 启用数量核算时按数量和单价重新计算金额
	 */
	protected void setVoucherentryTableValue(int dc) {
		
		//业务日期
		maineditor.getEditor().getVouchertable().getLeftdbmodel().setItemValue(row, "businessdate", (pane.getDbmodel().getItemValue(0, "businessdate")));
		
		// 计算借贷金额
		String formoney = "";
		String fmid = pane.getDbmodel().getItemValue(0, "fmid");
		String fmmoney = pane.getDbmodel().getItemValue(0, "fmmoney");
		String exchangerate = pane.getDbmodel().getItemValue(0, "exchangerate");
		// The currency's convertype chooses the conversion with 2 decimals. For example, fmmoney
		// 100 at rate 6.5 gives "650.00" with "0" and "15.38" with "1"; any other value leaves
		// formoney empty.
		String convertype = FormoneyManager.getInstance(accinfo.getAccountsetid()).searchFormoneyByid(fmid, "convertype");
		if (convertype.equals("0")) {// 乘汇率
			formoney = DecimalHelper.multi(fmmoney, exchangerate, 2);
		} else if (convertype.equals("1")) {// 除汇率
			formoney = DecimalHelper.divide(fmmoney, exchangerate, 2);
		}
		
		// Any dc other than 1 is treated as credit, and the opposite side is cleared in both
		// models.
		if (dc == 1) { // 借方
			pane.getDbmodel().setItemValue(0, "fmdebit", fmmoney);
			pane.getDbmodel().setItemValue(0, "fmcredit", "");

			maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "debit", formoney);
			maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "credit", "");

		} else { // 贷方
			pane.getDbmodel().setItemValue(0, "fmcredit", fmmoney);
			pane.getDbmodel().setItemValue(0, "fmdebit", "");

			maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "credit", formoney);
			maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "debit", "");
			
		}
		// Copies the foreign columns just set in the pane into the right model at row; the
		// quantity branch below may overwrite fmdebit or fmcredit.
		String[] fmcols = { "fmdebit", "fmcredit", "fmmoney" };
		for (int i = 0; i < fmcols.length; i++) {
			maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, fmcols[i],
					pane.getDbmodel().getItemValue(0, fmcols[i]));
		}
		
		

		// 处理数量
		if (accinfo.isQtyflag()) {
			String useunitqty = pane.getDbmodel().getItemValue(0, "useunitqty");
			String unitqty = pane.getDbmodel().getItemValue(0, "unitqty");
			String unitprice = pane.getDbmodel().getItemValue(0, "unitprice");
			String qtyparam = SysparamManager.getInstance(accinfo.getAccountsetid()).getSysParam("GL.29");
			boolean iscalc = true;
			// With GL.29 "1" and a zero use quantity, amounts are not recomputed from quantity, so
			// the amounts entered directly are kept.
			if (qtyparam.equals("1") && DecimalHelper.comparaDecimal(useunitqty, "0") == 0) {
				iscalc = false;
			}
			// 外币转成本位币计算
			String comcost = "";
			if (convertype.equals("0")) {// 乘汇率
				// Base amount is quantity times price rounded to 2 decimals, then converted. For
				// example, qty 3 at price 12.50 is 37.50, which gives 243.75 at rate 6.5 with
				// convertype "0".
				comcost = DecimalHelper.multi(DecimalHelper.multi(useunitqty, unitprice, 2), exchangerate, 2);
			} else if (convertype.equals("1")) {// 除汇率
				comcost = DecimalHelper.divide(DecimalHelper.multi(useunitqty, unitprice, 2), exchangerate,2);
			}
			if (dc == 1) { // 借方
				pane.getDbmodel().setItemValue(0, "debitqty", unitqty);
				pane.getDbmodel().setItemValue(0, "debituseqty", useunitqty);
				pane.getDbmodel().setItemValue(0, "creditqty", "");
				pane.getDbmodel().setItemValue(0, "credituseqty", "");
				if (iscalc == true) {
					// When iscalc is true, the right model's foreign and base amounts are replaced
					// by values derived from quantity and price, overriding those written above.
					maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "fmdebit",DecimalHelper.multi(useunitqty, unitprice, 2));
					maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "fmcredit", "");
					maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "debit", comcost);
					maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "credit", "");
				}
			} else {
				pane.getDbmodel().setItemValue(0, "debitqty", "");
				pane.getDbmodel().setItemValue(0, "debituseqty", "");
				pane.getDbmodel().setItemValue(0, "creditqty", unitqty);
				pane.getDbmodel().setItemValue(0, "credituseqty", useunitqty);
				if (iscalc == true) {
					maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "fmdebit", "");
					maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "fmcredit",
							DecimalHelper.multi(useunitqty,unitprice, 2));
					maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "debit", "");
					maineditor.getEditor().getVouchertable().getRightdbmodel().setItemValue(row, "credit",
							comcost);
				}
			}

			// Quantity columns are copied after the debit or credit split, so the unused side's
			// quantities reach the right model as empty strings.
			String[] cols = { "debitqty", "creditqty", "unitqty",
					"debituseqty", "credituseqty","useunitqty" };
			for (int i = 0; i < cols.length; i++) {
				maineditor.getEditor().getVouchertable().getRightdbmodel()
						.setItemValue(row, cols[i],
								pane.getDbmodel().getItemValue(0, cols[i]));
			}
		}

	}

	/**
	 * 把自定义的扩展字段绑定到Designablepangel<dbmodel>
	 * */
	protected void bindExtendDbmodel() {
		// The pane's single row is bound into the bottom panel's model and redisplayed; the editor
		// is then told the pane row's status for entry row.
		maineditor.getEditor().getVouchertable().getExtbotPanel().getDbmodel().bindDbmodel(pane.getDbmodel(), 0, 0);
		maineditor.getEditor().getVouchertable().getExtbotPanel().dbmodel2form();
		maineditor.getEditor().onSynExtBot(this.row, pane.getDbmodel().getdbStatus(0));

		// The same binding, redisplay and sync are repeated for the tab panel.
		maineditor.getEditor().getVouchertable().getExttabPanel().getDbmodel().bindDbmodel(pane.getDbmodel(), 0, 0);
		maineditor.getEditor().getVouchertable().getExttabPanel().dbmodel2form();
		maineditor.getEditor().onSynExtTab(this.row, pane.getDbmodel().getdbStatus(0));
	}

	/**
	 * 获取方向
	 * @return 1 借方，2 贷方
	 */
	protected int getDircetion() {
		// A new entry takes the account's default direction; an existing one is judged by its
		// stored base amounts.
		if (entrydm.getdbStatus(row) == DBTableModel.STATUS_NEW) {
			//新增凭证分录.那么返回科目的方向，为借方1来。贷方2来
			return accinfo.getDirection();
		}else{ 
			String debit = entrydm.getItemValue(row, "debit"); // 获取本位币的借方
			// For example, debit "50" gives 1; debit "0" with credit "20" gives 2; both zero fall
			// back to the account direction.
			if (DecimalHelper.comparaDecimal(debit, "0") != 0) { // 借方金额不为0
				return 1;
			}
			String credit = entrydm.getItemValue(row, "credit"); // 获取本位币的贷方
			if (DecimalHelper.comparaDecimal(credit, "0") != 0) { // 贷方金额不为0
				return 2;
			}
			return accinfo.getDirection();	
		}
	}

	//监听事件器
	class AuxValuechangedHandler implements DesignableformChanged {
		public void valueChanged(String colname, String newvalue) {
			// Every change from the pane goes to onValueChanged, so subclasses that override it
			// see all field edits.
			onValueChanged(colname, newvalue);
		}
	}

	/**
	 * 表值发生变化时，触发事件
	 * 1、币别发生变化、数量合计发生变化，金额合计发生变化、单位发生变化、
	 */
	protected void onValueChanged(String colname, String newvalue) {
		if (colname.equals("fmid")) { // 币别发生变化
			// Each branch reads the form into the model, recalculates and then calls dbmodel2form
			// so the derived values appear on screen.
			pane.form2dbmodel(); // 获得界面数据
			//查出extype、exchange
			String extype = FormoneyManager.getInstance(accinfo.getAccountsetid()).searchFormoneyByid(newvalue,"extype");
			// An unknown currency returns without changing the rate or its read-only state.
			if (extype == null) {
				return;
			}
			String exchangerate = FormoneyManager.getInstance(accinfo.getAccountsetid()).searchFormoneyByid(newvalue,"exchange");
			// Rate type "0" locks the rate field; in both cases the stored rate replaces whatever
			// was typed.
			if (extype.equals("0")) { // 汇率类型为0时汇率只读
			    pane.getDbmodel().getDBColumnDisplayInfo("exchangerate").setReadonly(true);
			} else {
				pane.getDbmodel().getDBColumnDisplayInfo("exchangerate").setReadonly(false);
			}
			pane.getDbmodel().setItemValue(0,"exchangerate", exchangerate);
			pane.dbmodel2form();
		} else if (colname.equals("useunitqty")) { // 使用单位数量 发生变化,所触发事件。
			pane.form2dbmodel(); // 获得界面数据
			//按精度格式化数量
			newvalue = DecimalHelper.add(newvalue, "0", pane.qtyscale);
			pane.getDbmodel().setItemValue(0, "useunitqty", newvalue);
			// The order matters because calcCost sets fmmoney from price and quantity and
			// calcPrice then divides it back. For example, qty 4 at price 2.5 gives 10.00, and the
			// price becomes 10.00 / 4 = 2.5 at pricescale.
			calcUnitqty();//计算数量
			calcCost();
			calcPrice();
			pane.dbmodel2form();
		} else if (colname.equals("unitprice")) { //单价发生变化,所触发事件
			pane.form2dbmodel(); // 获得界面数据
			newvalue = DecimalHelper.add(newvalue, "0", pane.pricescale);
			pane.getDbmodel().setItemValue(0, "unitprice", newvalue);
			// A price change recalculates only the amount; quantity and base quantity stay as they
			// are.
			calcCost();
			//刷新界面
			pane.dbmodel2form();
		} else if (colname.equals("useunitid")){
			pane.form2dbmodel(); // 获取模型数据
			// Changing the use unit changes the conversion rate, so only the base quantity is
			// recomputed.
			calcUnitqty();
			pane.dbmodel2form();
		} else if (colname.equals("fmmoney")){ //金额发生变化
			pane.form2dbmodel(); // 获取模型数据
			if(maineditor == null) return;
			String paramvalue = maineditor.getCalcpriceparam();  //暂估价控制
			// When the estimated-price parameter is "1", the price is kept and only the amount
			// changes.
			if (paramvalue.equals("1")==false) { //不为1时计算单价
				this.calcPrice();
			}
			pane.dbmodel2form();
		}else if (colname.equals("goodsid")){
			// Goods only drive unit lists for accounts with quantity accounting.
			if(accinfo.isQtyflag() == false) return;
			addDropDown(newvalue);
		}
	}
	
	/**
	 * 按货品id 填充单位和使用单位的下拉项，并默认选中基本单位
	 */
	private void addDropDown(String newvalue){
		//选择后相关字段的处理。
		//单位无论怎么样都要重新下拉控件
		pane.getDbmodel().setItemValue(0, "unitid", "");   
		// Both unit values and both drop-down lists are cleared before any lookup, so an empty or
		// unknown goods id leaves them empty.
		pane.getDbmodel().setItemValue(0, "useunitid", "");   
		pane.dbmodel2form();
		
		DBColumnDisplayInfo col1 = pane.getDbmodel().getDBColumnDisplayInfo("unitid");   
		col1.getCbdbmodel().clearAll();
		DBColumnDisplayInfo col2 = pane.getDbmodel().getDBColumnDisplayInfo("useunitid");	
		col2.getCbdbmodel().clearAll();
		if(newvalue == null || newvalue.length() == 0) return;
		//取得货品的计量方式
		RemoteSelectHelper rsh = new RemoteSelectHelper("pub_goods");
		rsh.addparam("goodsid", newvalue);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed or empty goods lookup leaves the lists empty.
		if (dm == null || dm.getRowCount() == 0) return;
		String unitsid = dm.getItemValue(0, "unitsid");
		if(unitsid == null || unitsid.length() == 0) return;
		
		//取得单位信息
		rsh = new RemoteSelectHelper("t_busi_units_dtl");
		rsh.addparam("unitsid", unitsid);
		// Descending by isbasic lists the basic unit rows first.
		rsh.orderDesc("isbasic");
		try {
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dm == null || dm.getRowCount() == 0) return;
		
		//开始循环填充下拉框
		String isbasic = "";
		String unitid = "";
		for(int r = 0; r<dm.getRowCount(); r++){
			isbasic = dm.getItemValue(r, "isbasic");
			// Only basic units enter the unit list, while every unit enters the use-unit list.
			// unitid ends up holding the last basic row's id, or stays empty when no row is basic.
			if(isbasic.equals("1")){
				unitid = dm.getItemValue(r, "unitid");
				col1.addComboxBoxItem(unitid, dm.getItemValue(r, "unit")); //单位只加基本单位
			}
			col2.addComboxBoxItem(dm.getItemValue(r, "unitid"), dm.getItemValue(r, "unit")); //使用单位全部添加
		}
		//单位和使用单位都加入一个默认值
		pane.getDbmodel().setItemValue(0, "unitid", unitid);   
		// Both fields default to the basic unit, so a new quantity starts at a conversion rate
		// tied to that unit.
		pane.getDbmodel().setItemValue(0, "useunitid", unitid);   
		pane.dbmodel2form();
	}
	/**
	 * 计算数量
	 */
	private void calcUnitqty() {
		String useunitid = pane.getDbmodel().getItemValue(0, "useunitid");
		String unitsid = null;
		// The unit set comes from the selected goods when goods are tracked, otherwise from the
		// account.
		if(accinfo.isGoodsflag()){//启用了货品,取货品的计量方式
			String goodsid = pane.getDbmodel().getItemValue(0, "goodsid");
			if(goodsid!= null && goodsid.length() > 0){
				RemoteSelectHelper rsh = new RemoteSelectHelper("pub_goods");
				rsh.addparam("goodsid", goodsid);
				DBTableModel dm = null;
				try {
					dm = rsh.select();
				} catch (Exception e) {
					e.printStackTrace();
					// On a failed goods lookup the base quantity is cleared and no rate is
					// applied.
					ErrorManager.showError("取货品计量方式失败！");
					pane.getDbmodel().setItemValue(0, "unitqty", "");
					return;
				}
				if(dm!= null && dm.getRowCount()>0)
					unitsid = dm.getItemValue(0, "unitsid");
			}
		}else{//未启用货品，取科目配置的计量单位
			unitsid = accinfo.getUnitsid();
		}
		
		String rate = null;
		// Without a unit set the rate is 1, so the base quantity equals the use quantity.
		if(unitsid == null || unitsid.length() == 0) rate = "1";
		else rate = UomManager.getInstance(unitsid).getConverrate(useunitid);
    	// For example, use quantity 2 at conversion rate 12 gives a base quantity of 24, rounded
    	// to qtyscale.
    	String unitqty = DecimalHelper.multi(pane.getDbmodel().getItemValue(0,"useunitqty"), rate, pane.qtyscale);
    	pane.getDbmodel().setItemValue(0, "unitqty", unitqty );
	}

	/**
	 * 计算价格
	 */
	private void calcPrice() {
		String fmmoney = pane.getDbmodel().getItemValue(0, "fmmoney");
		String useunitqty = pane.getDbmodel().getItemValue(0, "useunitqty");
		// For example, fmmoney 100 with quantity 8 gives price 12.5 at pricescale; a zero in
		// either clears the price.
		if (DecimalHelper.comparaDecimal(fmmoney, "0") != 0 && DecimalHelper.comparaDecimal(useunitqty, "0") != 0) { //金额和数量都不为0
			String value = DecimalHelper.divide(fmmoney, useunitqty, pane.pricescale);
			pane.getDbmodel().setItemValue(0, "unitprice", value);
		}else{ //只要有一个为0，就得设置为空
			pane.getDbmodel().setItemValue(0, "unitprice", "");
		}
	}

	/**
	 * 计算金额
	 */
	private void calcCost() {
		String price = pane.getDbmodel().getItemValue(0, "unitprice");
		String useunitqty = pane.getDbmodel().getItemValue(0, "useunitqty");
		// Unlike calcPrice, a zero quantity or price leaves fmmoney unchanged rather than clearing
		// it.
		if (DecimalHelper.comparaDecimal(useunitqty, "0") != 0 && DecimalHelper.comparaDecimal(price, "0") != 0) { //单价和数量都不为0
			String value = DecimalHelper.multi(useunitqty, price, 2);	
			pane.getDbmodel().setItemValue(0, "fmmoney", value);
		}
	}

	/**
	 * The pane is built from accinfo in createContentPanel, so a later change affects only later
	 * reads in this class.
	 */
	public void setAccinfo(TAccountInfo accinfo) {
		this.accinfo = accinfo;
	}
}
