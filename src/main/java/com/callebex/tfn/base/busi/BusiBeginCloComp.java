/*
 * Builds the card component that enables the business system on top of the shared begin/close
 * component, and fills in its hooks. createComp takes the component's name, type and table names
 * from the CompModel metadata, then builds an editable form from the model's column infos inside a
 * scroll pane. Before the page opens, onBeginCompPage reads the business start year and month from
 * t_sys_param for the current account set. It blocks enabling if either value is missing.
 * onCheckAuth picks one of two button permissions, depending on the checkout flag.
 */
package com.callebex.tfn.base.busi;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.base.begin.BeginCloseComp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;

import javax.swing.JScrollPane;

import org.apache.log4j.Category;

@SuppressWarnings("serial")
public class BusiBeginCloComp extends BeginCloseComp {
	public static final String COMPNAME = "初始化.启用业务系统_card";
	public static final String COMPDESC = "启用业务系统";

	Category logger = Category.getInstance(BusiBeginCloComp.class);

	public BusiBeginCloComp() {
		super();
		this.compname = COMPNAME;
		this.comptype = "卡片";
		this.compdesc = COMPDESC;
		this.title = COMPDESC;
	}

	/**
	 * Values set by the constructor are overwritten with the CompModel metadata registered under
	 * COMPNAME. The form's fields are generated from that model's column infos.
	 */
	public static BusiBeginCloComp createComp() {
		CompModel compmodel;
		compmodel = CompModel.create(COMPNAME);
		BusiBeginCloComp comp = new BusiBeginCloComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();

		DesignablePanel dp = new DesignablePanel(compmodel.getCompname(), comp);
		DBTableModel dm = new DBTableModel(compmodel.getInfos());
		dp.createFromDbmodelNew(dm);

		JScrollPane scollpane = new JScrollPane(dp, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		comp.setEditcomp(scollpane);
		return comp;
	}

	@Override
	protected String getProcess() {
		return "Base:启用业务系统";
	}

	@Override
	protected boolean isCwsys() {
		return false;
	}

	@Override
	protected String getStartcolname() {
		return "busicheckout";
	}

	/**
	 * 读取业务启用年度和月份，未设置时不能启用
	 */
	@Override
	protected int onBeginCompPage() {
		boolean noStart = false;
		// The codes are read in order: index 0 supplies the year (byear) and index 1 the month
		// (bmonth). The first missing one stops the loop.
		String[] cols = { "BUSI.01", "BUSI.02" };
		DBTableModel dm = null;
		for (int i = 0; i < cols.length; i++) {
			RemoteSelectHelper rsh = new RemoteSelectHelper("t_sys_param");
			rsh.addparam("paramcode", "=", cols[i], RemoteSelectHelper.VARCHAR);
			rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			// Reset on each pass so a failed select is seen as null rather than as the previous
			// code's result.
			dm = null;
			try {
				dm = rsh.select();
			} catch (Exception e) {
				// A failed query is only logged; dm stays null and the period is then treated as
				// not set.
				logger.error(e);
			}
			if (dm == null || dm.getRowCount() == 0) {
				noStart = true;
				break;
			}
			String value = dm.getItemValue(0, "paramvalue");
			if (value == null || value.length() == 0) {
				noStart = true;
				break;
			} else {
				if (i == 0) {
					byear = dm.getItemValue(0, "paramvalue");
				} else if (i == 1) {
					// Round-tripping through Integer drops leading zeros, e.g. "03" becomes "3". A
					// non-numeric value throws NumberFormatException, which is not caught here.
					bmonth = Integer.valueOf(dm.getItemValue(0, "paramvalue")) + "";
				}
			}
		}
		// Shows the error and returns -1 when either code has no row or an empty value; returns 0
		// once both are read.
		if (noStart) {
			ErrorManager.showError("没有设置业务启用期间，不能启用业务系统！");
			return -1;
		}
		return 0;
	}

	@Override
	protected int onCheckAuth(boolean checkout) {
		// Checkout checks button_canbusistar and the other direction checks button_canbusifstar.
		// Any non-zero result from isActionAble denies with -1.
		if (checkout) {
			String authname = AuthConstant.button_canbusistar;
			if (0 != AuthConstant.isActionAble(authname)) {
				return -1;
			}
		} else {
			String authname = AuthConstant.button_canbusifstar;
			if (0 != AuthConstant.isActionAble(authname)) {
				return -1;
			}
		}
		return 0;
	}

	@Override
	protected boolean isYwsys() {
		return true;
	}

	/**
	 * Returns the same component as createComp, typed as Compbase.
	 */
	public static Compbase createComp_2() {
		return createComp();
	}
}
