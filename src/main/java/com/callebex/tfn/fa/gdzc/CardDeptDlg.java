/*
 * Edits the department allocation rows of one asset card in a table dialog. Each row gives a
 * percentage share of the card in assignscale. A new row starts with whatever share is still
 * unassigned. Confirming requires the shares to add up to exactly 100. It also requires each
 * department/account/company/employee/goods/project combination to appear only once. Rows live in
 * the model built by createDbtablemodel and are read through the t_fa_card_dept_v view.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

public class CardDeptDlg extends GdzcBaseDlg {
	Category logger = Category.getInstance(getClass());

	private static final long serialVersionUID = 1L;

	public CardDeptDlg(DBTableModel dm, boolean isnew, boolean isread,
			String cardid) {
		super(dm, isnew, isread, cardid, "使用部门");
	}

	@Override
	protected void removeTableColumn() {
		// These id and code columns are hidden from the grid before the base class hides its own,
		// but their values stay in the model and onCheck still reads them.
		String[] cols = new String[] { "seqid", "cardid", "deptid", "depreaccountid",
				"accountsetid", "companyid", "companycode", "employeeid", "employeecode",
				"goodsid", "goodscode", "projectid", "projectcode" };
		for (int i = 0; i < cols.length; i++) {
			table.removeColumn(cols[i]);
		}

		super.removeTableColumn();
	}

	@Override
	protected void onNewRecord() {
		// Ends any cell edit first, so a share still being typed is included in the sum.
		table.stopEdit();
		BigDecimal sumscale = dbtablemodel.sum("assignscale");

		if (sumscale.compareTo(new BigDecimal("100")) >= 0) {
			ErrorManager.showError("比例已经全部分配完毕！");
			return;
		}

		// The new row gets the remainder. With existing shares 30 and 30, sumscale is 60 and the
		// new row starts at 40.
		String scale = DecimalHelper
				.sub("100", sumscale.toPlainString(), 6);

		int row = dbtablemodel.getRowCount();
		dbtablemodel.appendRow();

		dbtablemodel.setItemValue(row, "cardid", cardid);
		dbtablemodel.setItemValue(row, "assignscale", scale);

		// The account set comes from the current operator, not from the card.
		dbtablemodel.setItemValue(row, "accountsetid", TUserinfo
				.getCurrentoperator().getAccountsetid());

		// 通知表格数据有变更
		table.tableChanged(new TableModelEvent(dbtablemodel));
		// 定位到新增的行
		table.setRow(row);

	}

	@Override
	protected void onOk() {
		table.stopEdit();
		
		// An empty table skips both the total check and onCheck, and is still accepted.
		if (dbtablemodel.getRowCount()!= 0){
			BigDecimal sumscale = dbtablemodel.sum("assignscale");
			
			// compareTo is used rather than equals, so 100.000000 and 100 count as equal, while
			// 99.5 and 100.5 both fail.
			if (sumscale.compareTo(new BigDecimal("100")) != 0) {
				ErrorManager.showError("分配比例不是100%！");
				return;
			}
			
			// 检查明细是否有效
			if ( !onCheck())
				return ;
		}
		
		for (int i = 0; i < dbtablemodel.getRowCount(); i++) {
			if (dbtablemodel.getdbStatus(i) == DBTableModel.STATUS_MODIFIED) {
				dbtablemodel.setdbStatus(i, DBTableModel.STATUS_MODIFIED);
			}
		}

		setDialogResult(RESULT_AFFIRMED);
		setVisible(false);

		dispose();
	}

	private boolean onCheck() {

		String deptid = "";
		String depreaccountid = "";
		String companyid = "";
		String employeeid = "";
		String goodsid = "";
		String projectid = "";
		
		Vector<String> v = new Vector<String>();
		// 对所有的单据明细循环做检查
		for (int row = 0; row < dbtablemodel.getRowCount(); row++) {
			// 获得部门
			deptid = dbtablemodel.getItemValue(row, "deptid");
			if (deptid == null || deptid.length() == 0) {
				ErrorManager.showError("使用部门不能为空");
				v.clear();
				return false;
			}

			// 获得科目
			depreaccountid = dbtablemodel.getItemValue(row, "depreaccountid");
			
			// 单位
			companyid = dbtablemodel.getItemValue(row, "companyid");

			// 人员
			employeeid = dbtablemodel.getItemValue(row, "employeeid");
			
			// 货品
			goodsid = dbtablemodel.getItemValue(row, "goodsid");
			
			// 项目
			projectid = dbtablemodel.getItemValue(row, "projectid");
			
			// Java turns a null field into the text null in this key, so a null value and an empty
			// value count as different combinations. Only deptid is required to be filled.
			String key = deptid+ ":" + depreaccountid+ ":"
			+ companyid+ ":" + employeeid+ ":" + goodsid+ ":"
			+ projectid;
			if ( v.contains(key))
			{
				ErrorManager.showError("部门/科目/单位/人员/货品/项目重复分配！");
				v.clear();
				return false;
			} else
			{
				v.add(key);
			}
		}
		v.clear();
		return true;
	}
	
	@Override
	protected DBTableModel createDbtablemodel() {
		return CardDbmodelHelper.createDeptDbmodel();
	}

	@Override
	protected String getQueryViewname() {
		return "t_fa_card_dept_v";
	}
	
	@Override
	protected String onHovwheres(String colname) {
		// Only the account code lookup is limited to rows with isleaf = 1; every other column uses
		// the base filter.
		if ( colname.equals("accountcode"))
			return "isleaf = 1";
		
		return super.onHovwheres(colname);
	}
}
