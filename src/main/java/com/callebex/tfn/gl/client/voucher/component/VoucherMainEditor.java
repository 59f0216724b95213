/*
 * Builds the voucher editing panel from an entry-table editor and a tail panel for preparer
 * information, and holds the account-set parameters that its entry calculations read. The
 * constructor only stores the owning component and its voucher object, so ininMainComponent must
 * run before lock, dbmodelChanged or either calculation method, because it creates the model,
 * editor and tail panel. Until installSysParam runs, the fields keep their defaults: empty
 * strings, quantity scale 4 and price scale 6. onCalcfmmoney and onCalcQtymoney turn an edited
 * amount into a derived foreign-currency amount or unit price for one table row.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.np.gui.skin.SkinFactory;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.voucher.hander.TailformchangeHander;
import com.callebex.tfn.gl.client.voucher.layout.VoucherMainEditorLayout;
import com.callebex.tfn.gl.client.voucher.panel.VoucherTailPanel;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import java.awt.Dimension;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 凭证编辑的主控制器
 */

public class VoucherMainEditor extends JPanel {

	Category logger = Category.getInstance(VoucherMainEditor.class);

	VoucherObject voucherobject = null;

	VoucherModel vouchermodel = null;

	VoucherTailPanel tailpane = null;

	VoucherEditor editpane = null;

	VoucherBaseComp comp = null;

	// 预算参数
	String budgetparam = "";

	// 单价计算方式
	String calcpriceparam = "";

	// 本位币币种编号
	String curfmid = "";

	// 数量的小数位数
	int qtyscale = 4;

	// 单价的小数位数
	int pricescale = 6;

	/**
	 * 当前组件的编辑有效性。 true表示是编辑组件,false表示是查看组件
	 */
	boolean compedit = true;

	public VoucherMainEditor(VoucherBaseComp comp) {
		this.comp = comp;
		voucherobject = comp.getVoucherObject();
	}

	/**
	 * The layout is set before the editor and tail panel are added, and the editor is initialised
	 * before it is added. System parameters load last, so code that runs during this build still
	 * sees the default scales.
	 */
	public void ininMainComponent() {
		setBackground(SkinFactory.getDefault().getColor(
				"designablepanel.background"));
		setLayout(new VoucherMainEditorLayout(this));
		vouchermodel = new VoucherModel(this);

		editpane = new VoucherEditor(this);
		editpane.initEditComponent();
		createTailPane();
		add(editpane);
		add(tailpane);

		installSysParam();
	}

	/**
	 * 初始化一些系统参数，如币种 预算参数 单价计算方式 小数点位数等等
	 */
	public void installSysParam() {
		// All values come from the voucher's own account set. In this class, GL.33 controls
		// onCalcQtymoney, where "1" turns price calculation off, and curfmid decides whether a row
		// is in the home currency in onCalcfmmoney.
		SysparamManager mgr = SysparamManager.getInstance(voucherobject
				.getAccountsetid());
		budgetparam = mgr.getSysParam("GL.31");
		calcpriceparam = mgr.getSysParam("GL.33");
		qtyscale = mgr.getQtyscale();
		pricescale = mgr.getPricescale();
		curfmid = FormoneyManager.getInstance(voucherobject.getAccountsetid())
				.getCur_fmid();
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(300, 300);
	}

	/**
	 * 创建制单人信息Panel
	 */
	private void createTailPane() {
		// The form is filled from the voucher object's data before the change listener is
		// attached.
		tailpane = new VoucherTailPanel(voucherobject);
		tailpane.dbmodel2form();
		tailpane.addDesignableformChangeListener(new TailformchangeHander(this));
	}

	/**
	 * 根据锁定属性设置各组件状态
	 */
	public void lock(boolean locked) {
		editpane.lock(locked);
	}

	/**
	 * 当分录有变化要重新获得分录的合计金额
	 */
	public void dbmodelChanged() {
		// The editor refreshes first, then the tail panel is pointed back at row 0 and reloaded
		// from its data model.
		editpane.dbmodelChanged();

		tailpane.setDbmodelrow(0);
		tailpane.dbmodel2form();
	}

	public VoucherBaseComp getComp() {
		return comp;
	}

	public VoucherEditor getEditor() {
		return editpane;
	}

	public VoucherObject getVoucherObject() {
		return voucherobject;
	}

	public VoucherModel getVoucherModel() {
		return vouchermodel;
	}

	public VoucherTailPanel getTailpane() {
		return tailpane;
	}

	public String getBudgetparam() {
		return budgetparam;
	}

	public String getCalcpriceparam() {
		return calcpriceparam;
	}

	public int getQtyscale() {
		return qtyscale;
	}

	public int getPricescale() {
		return pricescale;
	}

	public String getCurfmid() {
		return curfmid;
	}

	/**
	 * 此组件是否可以编辑
	 * 
	 * @return
	 */
	public boolean isCompedit() {
		// Delegates to the owning component's editor flag rather than holding its own state.
		return comp.getCompEditor();
	}

	/**
	 * 获得组件所对应的状态
	 * 
	 * @return
	 */
	public int getCompStatus() {
		return comp.getVoucherStatus();
	}

	public int canEdit(boolean msg) {
		return getVoucherModel().canedit(msg);
	}

	/**
	 * 是否作为调整用的临时组件，需要隐藏部分功能
	 */
	private boolean tempAction = false;

	public boolean isTempAction() {
		return tempAction;
	}

	public void setTempAction(boolean tempAction) {
		this.tempAction = tempAction;
	}

	/**
	 * 根据辅助核算项中项目的状态进行判断辅助核算区域是否显示。 被使用项则显示辅助核算区域
	 * 
	 * @param accinfo
	 *            当前选中的科目标识
	 * @return
	 */
	public boolean checkAuxvisible(TAccountInfo accinfo) {
		// The area shows if any of the 15 account flags is set. A temporary adjustment component
		// always hides it.
		boolean isShow = false;
		Boolean[] cols = new Boolean[] { accinfo.isDeptflag(),
				accinfo.isCompanyflag(), accinfo.isEmployeeflag(),
				accinfo.isProjectflag(), accinfo.isGoodsflag(),
				accinfo.isExt1flag(), accinfo.isExt2flag(),
				accinfo.isExt3flag(), accinfo.isExt4flag(),
				accinfo.isExt5flag(), accinfo.isExt6flag(),
				accinfo.isFmflag(), accinfo.isQtyflag(), accinfo.isBankflag()
						,accinfo.isBusiflag()};
			for (int i = 0; i < cols.length; i++) {
				if (cols[i]) {
					isShow = true;
				}
			}
			if (tempAction) {
				isShow = false;
			}
		return isShow;
	}

	/**
	 * 根据科目计算外币金额及外币借贷方金额
	 * 
	 * @param row
	 *            当前行
	 * @param newvalue
	 *            修改后的值
	 * @param dc
	 *            借贷方向
	 */
	public void onCalcfmmoney(int row, String newvalue, int dc) {
		// 存放计算后的外币金额
		String fmvalue = null;

		// 当前币种为本位币才将该值设置在外币金额
		String fmid = this.getEditor().getVouchertable().getDbmodel()
				.getItemValue(row, "fmid");
		// A home-currency row copies the edited amount straight into the foreign amount.
		if (fmid != null && fmid.equals(curfmid)) {
			fmvalue = newvalue;
		} else {
			// 外币时取得外币金额
			String fmmoney = this.getEditor().getVouchertable()
					.getRightdbmodel().getItemValue(row, "fmmoney");
			// 如果外币金额为0，根据汇率计算 否则将外币金额乘以-1并显示出来，作为另一方显示
			if (DecimalHelper.comparaDecimal(fmmoney, "0") == 0) {
				// 取得记录中的汇率
				String exchangerate = this.getEditor().getVouchertable()
						.getDbmodel().getItemValue(row, "exchangerate");
				// With a rate of exactly 1, the amount is copied and no conversion is looked up.
				if (DecimalHelper.comparaDecimal(exchangerate, "1") == 0) {
					fmvalue = newvalue;
				} else {
					// A row with no currency writes nothing and leaves the foreign fields as they
					// were.
					if (fmid == null || fmid.length() == 0) {
						return;
					}

					// 获得转换方式
					FormoneyManager mgr = FormoneyManager
							.getInstance(getVoucherObject().getAccountsetid());
					String convertype = mgr
							.searchFormoneyByid(fmid, "convertype");
					// Convert type "0" divides and any other value multiplies, both to 2 places.
					// For example, an amount of 700 at rate 7 gives 100.00 by division and 4900.00
					// by multiplication.
					if (convertype.equals("0")) {
						fmvalue = DecimalHelper.divide(newvalue, exchangerate,
								2);
					} else {
						fmvalue = DecimalHelper.multi(newvalue, exchangerate, 2);
					}
				}
			} else {
				// Returns when the new amount and the stored foreign amount compare the same way
				// against zero. Otherwise the stored amount is negated: a stored 100 with a new
				// amount of -700 becomes -100.00.
				if (DecimalHelper.comparaDecimal(newvalue, "0") == DecimalHelper
						.comparaDecimal(fmmoney, "0")) {
					return;
				}
				fmvalue = DecimalHelper.sub("0", fmmoney, 2);
			}
		}
		// 设置相应的状态
		this.getEditor().getVouchertable().getRightdbmodel()
				.setItemValue(row, "fmmoney", fmvalue);
		// dc 1 fills the debit column and clears credit. Any other value fills credit and clears
		// debit.
		if (dc == 1) { // 借方
			this.getEditor().getVouchertable().getRightdbmodel()
					.setItemValue(row, "fmdebit", fmvalue);
			this.getEditor().getVouchertable().getRightdbmodel()
					.setItemValue(row, "fmcredit", "");
		} else {
			this.getEditor().getVouchertable().getRightdbmodel()
					.setItemValue(row, "fmdebit", "");
			this.getEditor().getVouchertable().getRightdbmodel()
					.setItemValue(row, "fmcredit", fmvalue);
		}
	}

	/**
	 * 根据数量计算单价
	 * 
	 * @param row
	 *            当前行
	 * @param newvalue
	 *            修改后的值
	 */
	public void onCalcQtymoney(int row, String newvalue) {
		// 单价计算参数为1时不计算
		if (calcpriceparam.equals("1")) {
			// Any other parameter value, including the empty default, lets the price be
			// calculated.
			return;
		}

		// 数量为空时不计算
		String qty = this.getEditor().getVouchertable().getDbmodel()
				.getItemValue(row, "useunitqty");
		// An empty quantity returns before the division, so no price is written.
		if (qty == null || qty.length() == 0) {
			return;
		}

		// 计算单价
		String price = DecimalHelper.divide(newvalue, qty, this.getPricescale());
		// 设置到表格区域
		this.getEditor().getVouchertable().getDbmodel()
				.setItemValue(row, "unitprice", price);
		// The same price goes to the row's table cell and to row 0 of the extra bottom panel's
		// model. For example, an amount of 100 and a quantity of 3 at price scale 6 give
		// 33.333333.
		this.getEditor().getVouchertable().getExtbotPanel().getDbmodel()
				.setItemValue(0, "unitprice", price);
	}
}
