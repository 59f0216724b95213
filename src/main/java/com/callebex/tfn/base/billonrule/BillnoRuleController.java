/*
 * Edit-mode controller for bill numbering rules that blocks deleting or saving a rule once its
 * bill type has business records in the current account set. Both checks go through checkUsed,
 * which maps the billtypes code to its bill tables and queries each for rows of the operator's
 * account set. A negative result stops the operation after an error naming the rule's prefix. Data
 * is retrieved when the page is initialised.
 */
package com.callebex.tfn.base.billonrule;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

/**
 * <p>
 * Title: 单据编号规则
 * </p>
 */

public class BillnoRuleController extends STEditmodeController {

	@Override
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		// 已经有数据不能删除
		int row = comp.getRow();

		int t = checkUsed(comp.getItemvalue(row, "billtypes"));
		if(t<0){
			String prefix = comp.getItemvalue(row, "prefix");
			ErrorManager.showError(prefix+"已经发生业务数据，不能删除");
			return t;
		}
		return super.onDeleteBefore(eventcomp, event);
	}

	// 检查使用业务单据
	@Override
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		// Every row of the model being saved is checked, and the first used one stops the save.
		for (int i = 0; i < dbmodel.getRowCount(); i++) {
			int t = checkUsed(dbmodel.getItemValue(i, "billtypes"));
			if (t < 0) {
				String prefix = dbmodel.getItemValue(i, "prefix");
				ErrorManager.showError("前缀"+prefix+"已经发生业务数据，不能修改");
				return t;
			}
		}
		return super.onCheckSaveDbmodel(dbmodel);
	}

	// 检查单据是否已经发生业务数据，0表示没有发生业务数据，<0已经发生业务数据
	private int checkUsed(String billtypes) {
		// Codes not listed, such as "4", or a null code leave the list empty, so the rule counts
		// as unused and 0 is returned.
		String[] tablename = new String[0];
		if ("1".equals(billtypes)) {
			tablename = new String[] { "t_su_plan" // 采购计划
					, "t_su_con" // 采购预约
					, "t_su_purchase" // 采购入库
			};
		} else if ("2".equals(billtypes)) {
			tablename = new String[] { "t_sa_plan" // 销售计划
					, "t_sa_con" // 销售预约
					, "t_sa_sell" // 销售发货
			};
		} else if ("3".equals(billtypes)) {
			tablename = new String[] { "t_st_out" // 销售出库
					, "t_st_in" // 采购入库
			};
		} else if ("5".equals(billtypes)) {
			// 采购发票
			tablename = new String[] { "t_su_invoice" };
		} else if ("6".equals(billtypes)) {
			// 销售发票
			tablename = new String[] { "t_sa_invoice" };
		} else if ("7".equals(billtypes)) {
			// 收款单
			tablename = new String[] { "t_acc_sarec" };
		} else if ("8".equals(billtypes)) {
			// 付款单
			tablename = new String[] { "t_acc_supay" };
		} else if ("9".equals(billtypes)) {
			// 销售赠送
			tablename = new String[] { "T_SK_ADJUST" };
		} else if ("10".equals(billtypes)) {
			// BOM 表
			tablename = new String[] { "T_BUSI_BOM" };
		} else if ("11".equals(billtypes)) {
			// 工程任务单
			tablename = new String[] { "T_PD_TASK" };
		} else if ("12".equals(billtypes)) {
			// 生产任务单
			tablename = new String[] { "T_PD_PICK" };
		} else if ("13".equals(billtypes)) {
			// 领料验收单
			tablename = new String[] { "T_PD_ACCEPT" };
		} else if ("14".equals(billtypes)) {
			// 共享费用表
			tablename = new String[] { "T_PD_FEESHAR" };
		} else if ("15".equals(billtypes)) {
			// 组装单
			tablename = new String[] { "T_ST_ASSEMBLY" };
		} else if ("16".equals(billtypes)) {
			// 核销表
			tablename = new String[] { "T_ACC_VERIFICATE" };
		}
		// Any table with at least one row returns -1 at once; a failed query also returns -1, so
		// the change is blocked when the check cannot complete.
		for (int i = 0; i < tablename.length; i++) {
			RemoteSelectHelper re = new RemoteSelectHelper(tablename[i]);
			re.addparam("accountsetid", TUserinfo.getCurrentoperator()
					.getAccountsetid());
			DBTableModel dm = null;
			try {
				dm = re.select();
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError(e.getMessage());
				return -1;
			}
			if (dm != null && dm.getRowCount() != 0) {
				return -1;
			}
		}
		return 0;
	}

	@Override
	public int doInitialPage() {
		// Data is retrieved before the parent's initialisation runs.
		autoRetrieve("");
		return super.doInitialPage();
	}
}
