/*
 * Links a head component and a lines component on a free page so that they are edited and saved
 * together. installMethod looks up both components from the parameters. It subscribes this object
 * to their row, insert, delete, edit-check and data events, and to page close and init, then
 * registers it for the save command. onCompevent then sends each event to a helper. Row changes on
 * the head re-query the lines by the head's key, new lines get that key in the relate column, and
 * save sends the changed rows of both in one request.
 */
package com.callebex.tfn.method.tpmethod;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.YesnoDialog;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.RowchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.BoolparamPane;
import com.callebex.tpexp.tpclient.method.CompcolumnParam;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompColumntitlePane;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.method.Stringparam;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import java.awt.Frame;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 自由页面方法-TP:总单细单编辑。总单和细单一起保存
 */
public class MasterdetailEditMethod extends CompmethodDefine {
	/**
	 * 方法名
	 */
	public static final String methodname = "TP:总单细单编辑";

	/**
	 * Description text that getDesc returns.
	 */
	public static final String desc = "总单细单编辑";

	/**
	 * 参数：总单元件
	 */
	public static final String param_compmaster = "总单元件";

	/**
	 * 参数：细单元件
	 */
	public static final String param_compdetail = "细单元件";

	/**
	 * 参数：细单中关联总单主键的列
	 */
	public static final String param_relatecolname = "细单关联列名";

	/**
	 * 参数：有细单时总单是否可编辑
	 */
	public static final String param_editmaster = "有细单,总单是否可编辑";

	/**
	 * 参数：细单排序字段
	 */
	public static final String param_sort = "细单排序字段";

	Category logger = Category.getInstance(MasterdetailEditMethod.class);

	/**
	 * Re-entry guard for onCompevent. It is false while an event is being handled and reset in the
	 * finally block, so events that reach this object during that time are ignored instead of
	 * handled recursively.
	 */
	boolean canfireevent = true;
	/**
	 * Head and lines components, looked up by name in installMethod and null until it finds them;
	 * onCompevent and beforeSave read them.
	 */
	protected ISppaneComponent compmaster;
	protected ISppaneComponent compdetail;

	public MasterdetailEditMethod() {
		super(methodname);
		installParam();
	}

	/**
	 * Takes a different method name but installs the same five parameters.
	 */
	public MasterdetailEditMethod(String methodname) {
		super(methodname);
		installParam();
	}

	/**
	 * Parameters are added in this order. The relate column and sort parameters hold column
	 * titles, which the handlers turn into column names with getColumnnameBytitle on the lines
	 * component.
	 */
	protected void installParam() {
		this.addParam(new CompnameParam(param_compmaster));
		this.addParam(new CompnameParam(param_compdetail));
		this.addParam(new CompcolumnParam(param_relatecolname));
		this.addParam(new CompnameParam(param_editmaster));
		this.addParam(new Stringparam(param_sort));

	}

	@Override
	public String getDesc() {
		return desc;
	}

	/**
	 * 设置基本参数
	 */
	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		// The head and lines names use a component picker. The relate and sort columns are picked
		// from the lines component's column titles, so that component must be chosen first;
		// otherwise an error is shown and null returned. Any other parameter name also gives null.
		if (paramname.equals(param_compmaster)
				|| paramname.equals(param_compdetail)) {
			SelectcompnamePane p = new SelectcompnamePane(compmgr, listener,
					getParam(paramname), null);
			return p;
		} else if (paramname.equals(param_relatecolname)
				|| paramname.equals(param_sort)) {
			ISppaneComponent comp = compmgr
					.getComp(getParamvalue(param_compdetail));
			if (comp != null) {
				return new SelectcompColumntitlePane(compmgr, listener,
						getParam(paramname), comp);
			} else {
				ErrorManager.showError("先选择好细单元件");
				return null;
			}

		} else if (paramname.equals(param_editmaster)) {
			BoolparamPane p = new BoolparamPane(compmgr, listener,
					getParam(paramname), null);
			return p;
		}
		return null;
	}

	@Override
	public int installMethod(ISpCompmanager compmgr) {
		super.installMethod(compmgr);

		// Returns -1 when the head can't be found. The head is added as a related component before
		// the lines are looked up, so a missing lines component returns -1 with the head already
		// added.
		compmaster = compmgr.getComp(getParamvalue(param_compmaster));
		if (compmaster == null) {
			logger.error("无法加载元件" + getParamvalue(param_compmaster));
			return -1;
		}
		addRelatecomp(compmaster);

		compdetail = compmgr.getComp(getParamvalue(param_compdetail));
		if (compdetail == null) {
			logger.error("无法加载元件" + getParamvalue(param_compdetail));
			return -1;
		}
		addRelatecomp(compdetail);
		// 当前行变化
		compmgr.installCompeventListener("当前行变化", compmaster.getCompname(), this);

		// 在新增记录前：主单
		compmgr.installCompeventListener("命令:新增记录前", compmaster.getCompname(),
				this);
		// 在插入记录前：主单
		compmgr.installCompeventListener("命令:插入记录前", compmaster.getCompname(),
				this);
		// 新增记录后,总单元件
		compmgr.installCompeventListener("命令:新增记录后", compmaster.getCompname(),
				this);
		// 插入记录后,总单元件
		compmgr.installCompeventListener("命令:插入记录后", compmaster.getCompname(),
				this);
		// Delete, before-row-change, column edit check and data-modified events are taken from the
		// head only.
		compmgr.installCompeventListener("命令:删除记录前", compmaster.getCompname(),
				this);
		compmgr.installCompeventListener("当前行变化前", compmaster.getCompname(), this);
		compmgr.installCompeventListener("检查表格列能否编辑", compmaster.getCompname(),
				this);
		compmgr.installCompeventListener("数据记录已修改", compmaster.getCompname(),
				this);

		// 在新增记录前：细单
		compmgr.installCompeventListener("命令:新增记录前", compdetail.getCompname(),
				this);
		// 在插入记录前：细单
		compmgr.installCompeventListener("命令:插入记录前", compdetail.getCompname(),
				this);
		// 新增记录后,细单元件
		compmgr.installCompeventListener("命令:新增记录后",
				compdetail.getCompname(), this);
		// 插入记录后,细单元件
		compmgr.installCompeventListener("命令:插入记录后",
				compdetail.getCompname(), this);

		// 关闭前
		compmgr.installCompeventListener("命令:关闭前", "", this);
		

		compmgr.installCompeventListener("页面初始化后", "", this);

		// 命令
		compmgr.registryCommandmethod("命令:保存", this);
		// 0 means both components were found and every listener and the save command are
		// registered.
		return 0;
	}

	@Override
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {

		if (eventcomp != null) {
			logger.debug("收到元件" + eventcomp.getCompname() + "事件:"
					+ event.getEventname());
		} else {
			logger.debug("收到空元件,事件:" + event.getEventname());
		}

		// While another event is being handled here, returns 0 at once without doing anything.
		if (!canfireevent) {
			// 放弃事件
			return 0;
		}
		try {
			canfireevent = false;
			String eventname = event.getEventname();

			// 停止编辑
			if (event.getEventname().equals("停止编辑") == true) {
				// Stop-edit ends editing in both components, whichever one sent the event.
				compmaster.stopEdit();
				compdetail.stopEdit();
				return 0;

			}
			// 当前行变化
			if (eventcomp == compmaster && eventname.equals("当前行变化") == true) {
				// 停止所有元件编辑
				compmaster.stopEdit();

				// Both components stop editing before queryDetail reloads the lines for the new
				// head row.
				compdetail.stopEdit();
				// 查询细单
				queryDetail(compmaster, compdetail, event);
				return 0;
			} else if (eventcomp == compmaster
					&& eventname.equals("检查表格列能否编辑") == true) {
				// The result decides whether a head column may be edited: -1 refuses it.
				return this.beforeMasteredit(compmaster, compdetail, event);

			}
			// 新增总单：保存提示
			else if (eventcomp == compmaster
					&& (eventname.equals("命令:新增记录前") || eventname
							.equals("命令:插入记录前"))) {
				return checkCannewmaster(compmaster, compdetail, event);
			}

			// 新增总单后,清空从表数据并置主键
			else if (eventcomp == compmaster
					&& (eventname.equals("命令:新增记录后") || eventname
							.equals("命令:插入记录后"))) {
				// After a head row is added, the lines are cleared and linked to its key; then
				// whether the lines are editable follows whether the head has any rows.
				afterNewmaster(compmaster, compdetail, event);
				setDetaileditable(compmaster, compdetail, event);
				return 0;
			}

			// 删除总单前
			else if (eventcomp == compmaster && eventname.equals("命令:删除记录前")) {
				return this.beforeDelmaster(compmaster, compdetail, event);
			} else if (eventcomp == compmaster && eventname.equals("当前行变化前")) {
				return this.beforeMasterchangerow(compmaster, compdetail, event);

			}
			// 新增细单后,
			else if (eventcomp == compdetail
					&& (eventname.equals("命令:插入记录后") || eventname
							.equals("命令:新增记录后"))) {
				afterNewdetail(compmaster, compdetail, event);
				return 0;
			}

			// 保存

			else if (eventname.equals("命令:保存")) {
				// Save first fires 命令:保存前 on whichever of the two components did not send it; any
				// nonzero answer stops the save with -1.
				if (beforeSave(eventcomp) != 0)
					return -1;
				return this.save(compmaster, compdetail, event);
			}

			// 新增细单前
			else if (eventcomp == compdetail
					&& (eventname.equals("命令:新增记录前") || eventname
							.equals("命令:插入记录前"))) {
				return beforeNewdtl(compmaster, compdetail, event);

			}
			// 关闭前
			else if (event.getEventname().equals("命令:关闭前")) {
				return this.checkCanclose(compmaster, compdetail, event);
			} else if (event.getEventname().equals("页面初始化后")) {

				// At page init the lines are editable only when the head has rows.
				setDetaileditable(compmaster, compdetail, event);
				return 0;
			}

			// the lines go with the current head row (a row kept over the change is the same record, its lines stay)
			else if (eventcomp == compmaster
					&& event.getEventname().equals("数据记录已修改") && compmaster.getRow() < 0) {
				// Once no head row is current, the lines are emptied and redrawn.
				compdetail.getDbmodel().clearAll();
				compdetail.dataChanged();
			}
			// Events not matched above are accepted with 0.
			return 0;

		} finally {
			canfireevent = true;
		}

	}

	/**
	 * A head with 0 rows makes the lines read-only; a head with any rows makes them editable.
	 */
	void setDetaileditable(ISppaneComponent compmaster,
			ISppaneComponent compdetail, CompEventDefine event) {
		if (compmaster.getRowcount() == 0) {
			compdetail.setEditable(false);
		} else {
			compdetail.setEditable(true);
		}
	}

	/**
	 * 检查主表能否编辑
	 */
	protected int beforeMasteredit(ISppaneComponent compmaster,
			ISppaneComponent compdetail, CompEventDefine event) {
		// A value of 1 keeps head columns always editable. Otherwise, with 3 lines loaded the
		// check returns -1, and with 0 lines it returns 0.
		String editmaster = this.getParamvalue(param_editmaster);
		// 总单总可编辑
		if (editmaster.equals("1")) {
			return 0;
		}
		// 有细单
		if (compdetail.getRowcount() > 0) {
			return -1;
		}
		return 0;

	}

	/**
	 * 新增总单后,清空从表数据并置主键
	 */
	private void afterNewmaster(ISppaneComponent compmaster,
			ISppaneComponent compdetail, CompEventDefine event) {
		compdetail.getDbmodel().clearAll();
		compdetail.dataChanged();
		int row = compmaster.getRow();

		// The key comes from the head's current row, the one just added. It becomes the lines'
		// relate value, together with the relate column name converted from its title.
		String pkvalue = compmaster.getPkvalue(row);
		String relatecol = this.getParamvalue(param_relatecolname);
		relatecol = compdetail.getColumnnameBytitle(relatecol);

		compdetail.setRelatecolname(relatecol);
		compdetail.setRelatevalue(pkvalue);
		compdetail.setEditable(true);
	}

	/**
	 * 新增细单前,新增条件判断
	 */
	protected int beforeNewdtl(ISppaneComponent compmaster,
			ISppaneComponent compdetail, CompEventDefine event) {
		// With no current head row (index below 0), shows a warning and returns -1, so lines can't
		// be added without a head.
		int mr = compmaster.getRow();
		if (mr < 0) {

			CMessageDialog.warnMessage((Frame) null, "提示", "先选择"
					+ compmaster.getTitle() + "的记录后才能增加"
					+ compdetail.getTitle());
			return -1;

		}
		return 0;
	}

	/**
	 * 保存操作
	 * 
	 */
	protected int save(ISppaneComponent compmaster,
			ISppaneComponent compdetail, CompEventDefine event) {
		// Editing ends before the modified rows are read from the two models.
		compmaster.stopEdit();
		compdetail.stopEdit();
		DBTableModel ddm = compdetail.getDbmodel().getModifiedData();
		// Master and detail changes, deleted rows included, are taken before this check, so a
		// deletion is sent even when no master row is selected.
		DBTableModel mdm = compmaster.getDbmodel().getModifiedData();
		// 总单未修改且细单无修改时无需保存
		if (mdm.getRowCount() == 0
				&& ddm.getRowCount() == 0)
			return 0;
		// The request carries the table and view names of both, then head data, then line data.
		// The response's commands 1 and 2 are read as the head and line results in that same
		// order.
		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("mastertablename", compmaster.getTablename());
		pcmd.addParam("detailtablename", compdetail.getTablename());
		pcmd.addParam("masterviewname", compmaster.getViewname());
		pcmd.addParam("detailviewname", compdetail.getViewname());

		ClientRequest req = new ClientRequest(
				"tp:保存总单细单");
		req.addCommand(pcmd);
		DataCommand dcmd = new DataCommand();
		req.addCommand(dcmd);
		dcmd.setDbmodel(mdm);

		dcmd = new DataCommand();
		req.addCommand(dcmd);
		dcmd.setDbmodel(ddm);

		try {
			this.setWaitcursor();
			ServerResponse resp = SendHelper.sendRequest(req);
			// If the response command doesn't start with +OK, it is shown as an error and nothing
			// is applied to the models.
			if (resp.getCommand().startsWith("+OK") == false) {
				ErrorManager.showError(resp.getCommand());
				return -1;
			} else {
				ResultCommand mresult = (ResultCommand) resp.commandAt(1);
				ResultCommand dresult = (ResultCommand) resp.commandAt(2);
				// Line results are applied, and deleted rows dropped, in both models before the
				// result codes are checked, so row statuses follow what the server did even when
				// one part failed.
				compmaster.getDbmodel().setResult(
						mresult.getLineresults());
				this.fireRowdbstatuschanged(compmaster, mresult
						.getLineresults());
				compmaster.getDbmodel().clearDeleted();

				compdetail.getDbmodel().setResult(dresult.getLineresults());
				this.fireRowdbstatuschanged(compdetail, dresult
						.getLineresults());
				compdetail.getDbmodel().clearDeleted();
				StringBuffer errmsg = new StringBuffer();
				// A head failure also reports the lines' message when the lines failed too: both
				// nonzero shows the head message and then the lines message, and -1 is returned.
				if (mresult.getResult() != 0) {
					errmsg.append("保存" + compmaster.getTitle() + "失败："
							+ mresult.getMessage());
					if (dresult.getResult() != 0)
						errmsg.append(compdetail.getTitle() + "失败："
								+ dresult.getMessage());
					ErrorManager.showError(errmsg.toString());
					return -1;
				}
				if (dresult.getResult() != 0) {
					errmsg.append("保存" + compdetail.getTitle() + "失败："
							+ dresult.getMessage());
					ErrorManager.showError(errmsg.toString());
					return -1;
				}
				return 0;

			}
		} catch (Exception e) {
			// Any exception while sending or reading results is logged, shown and turned into -1;
			// the cursor is reset in finally either way.
			logger.error("error", e);
			ErrorManager.showError(e.getMessage());
			return -1;
		} finally {
			this.setDefaultcursor();
		}
	}

	/**
	 * Head and lines are stored together: "命令:保存前" goes to each but comp (the one the command's
	 * own "命令:保存前" reached, as it goes to the focused component), so their checks run as 保存 runs them.
	 */
	int beforeSave(ISppaneComponent comp) {
		// With comp null, as checkCanclose passes it, both components get the event; the first
		// nonzero answer ends the loop with -1.
		for (ISppaneComponent c : new ISppaneComponent[] { compmaster, compdetail }) {
			if (c != comp && compmgr.fireCompEvent(c, new CompEventDefine("命令:保存前")) != 0)
				return -1;
		}
		return 0;
	}

	/**
	 * 新增细单后,细单置主键
	 */
	protected void afterNewdetail(ISppaneComponent compmaster,
			ISppaneComponent compdetail, CompEventDefine event) {
		// The new line's relate column is filled with the current head row's key, and then the
		// lines enter edit mode.
		String pkvalue = compmaster.getPkvalue(compmaster.getRow());
		String rcolname = this.getParamvalue(param_relatecolname);
		rcolname = compdetail.getColumnnameBytitle(rcolname);

		int drow = compdetail.getRow();
		compdetail.getDbmodel().setItemValue(drow, rcolname, pkvalue);
		// 设置细单编辑模式
		compdetail.startEdit();
	}

	/**
	 * 检查当前行能否变化
	 */
	protected int beforeMasterchangerow(ISppaneComponent compmaster,
			ISppaneComponent compdetail, CompEventDefine event) {
		// The head row may change only when the lines have no unsaved changes; otherwise a warning
		// is shown and -1 returned.
		if (compdetail.isModified() == false) {
			return 0;
		}
		CMessageDialog.warnMessage((Frame) null, "警告", compdetail.getTitle()
				+ "有数据没有保存，请先保存再点击其它记录");
		return -1;
	}

	/**
	 * 检查主单能否删除
	 */
	protected int beforeDelmaster(ISppaneComponent compmaster,
			ISppaneComponent compdetail, CompEventDefine event) {
		// With no current head row, refuses with -1 before asking.
		int mr = compmaster.getRow();
		if (mr < 0) {
			return -1;
		}
		String msg = "删除\"" + compmaster.getTitle() + "\"的第" + (mr + 1)
				+ "行记录会一起删除\"" + compdetail.getTitle() + "\"记录，不可恢复，是否确认删除?";
		boolean ask = YesnoDialog.yesno("确认删除", msg);
		if (ask == false) {
			return -1;
		}
		// 如果主单新增，则只移除，否则，主从一起保存
		boolean delflag = false;
		// Checked before delRecord because the row is gone after it. A head row that was never
		// stored is only removed locally, with no save call.
		if (compmaster.getDbmodel().getdbStatus(mr) == DBTableModel.STATUS_NEW) {
			delflag = true;
		}
		// A nonzero result from delRecord is passed on unchanged.
		int ret = compmaster.delRecord(mr);
		if (ret != 0) {
			return ret;
		}
		if (delflag == false) {
			// For a stored head row, lines with status 1 are removed and r steps back, so the row
			// shifted into slot r is not skipped; every other line is marked deleted. For statuses
			// 1 and 2, this gives one removal and one deleted mark. Save then sends the head
			// deletion together with the lines.
			for (int r = 0; r < compdetail.getDbmodel().getRowCount(); r++) {
				int status = compdetail.getDbmodel().getdbStatus(r);
				if (status == 1) {
					// 新增加的，则直接删除掉，无需通讯
					compdetail.getDbmodel().removeRow(r);
					r--;
				} else {
					// 从表的其它记录都设置为删除
					compdetail.getDbmodel().setdbStatus(r, DBTableModel.STATUS_DELETED);
				}
			}

			// A failed save returns its code without reselecting a row.
			ret = save(compmaster, compdetail, event);
			if (ret != 0) {
				return ret;
			}
			compmaster.dataChanged();
			compdetail.dataChanged();
		}
		// With no head rows left there is nothing to reselect, and -1 is returned.
		if (compmaster.getRowcount() == 0) {
			return -1;
		}
		// 刷新后，重新定位下行
		if (mr > compmaster.getRowcount() - 1) {
			mr = compmaster.getRowcount() - 1;

		}
		compmaster.setRow(mr);
		// A built row-changed event carrying the index in 行 lets queryDetail reload the lines for
		// the reselected row.
		RowchangedEvent rcevent = new RowchangedEvent();
		rcevent.setParamvalue("行", String.valueOf(mr));
		queryDetail(compmaster, compdetail, rcevent);
		// Every path returns nonzero, including this one after the delete and re-query were done
		// here.
		return -1;
	}

	/**
	 * 新增总单时：如果从对象有数据没有保存不能新增
	 */
	protected int checkCannewmaster(ISppaneComponent compmaster,
			ISppaneComponent compdetail, CompEventDefine event) {
		// A new head row is allowed only when the lines hold no unsaved changes; otherwise a
		// warning is shown and -1 returned.
		if (compdetail.isModified() == false) {
			return 0;
		}
		CMessageDialog.warnMessage((Frame) null, "警告", compdetail.getTitle()
				+ "有数据没有保存，请先保存");
		return -1;

	}

	/**
	 * 查询细单
	 * 
	 */
	protected void queryDetail(final ISppaneComponent compmaster,
			final ISppaneComponent compdetail, CompEventDefine event) {

		// The event must carry the head row index as a decimal string under 行, or parseInt throws.
		int row = Integer.parseInt(event.getParamvalue("行"));
		String pkvalue = compmaster.getPkvalue(row);
		String relatecol = getParamvalue(param_relatecolname);
		relatecol = compdetail.getColumnnameBytitle(relatecol);
		compdetail.setRelatecolname(relatecol);
		compdetail.setRelatevalue(pkvalue);
		try {
			this.setWaitcursor();
			compdetail.filterAccountset(false);
			compdetail.dbQuery(
					relatecol, pkvalue);
			String sort = getParamvalue(param_sort);// 细单排序字段
			// An unset or empty sort parameter leaves the query order. Otherwise the title becomes
			// a column name sorted ascending as name plus ":asc", and a sort failure is only
			// logged.
			if (sort != null && sort.length() > 0) {
				sort = compdetail.getColumnnameBytitle(sort);
				try {
					compdetail.getDbmodel().sort(sort+":asc");
				} catch (Exception e) {
					logger.error(e);
				}
			}
			compdetail.dataChanged();
			// The lines are made editable after every query, even one that returned no rows.
			compdetail.setEditable(true);
		} finally {
			this.setDefaultcursor();
		}
	}

	/**
	 * 关闭
	 */
	protected int checkCanclose(ISppaneComponent compmaster,
			ISppaneComponent compdetail, CompEventDefine event) {
		// Only one prompt appears: the head's if it is modified, else the lines'. Answers are 1
		// save, 2 discard and 3 cancel, and cancel returns -1.
		compmaster.stopEdit();
		compdetail.stopEdit();

		if (compmaster.isModified() == true) {
			StringBuffer sb = new StringBuffer();
			sb.append("\"" + compmaster.getTitle() + "\"");
			sb.append("没有保存，保存吗？");

			// 1:保存 2:不保存 3:取消
			int ret = CancloseDialog.yesnocancel(null, "是否保存", sb.toString());
			// Saving first fires 命令:保存前 to both components, since null matches neither, and then
			// saves head and lines together.
			if (ret == 1 && beforeSave(null) != 0)
				return -1;
			if (ret == 1) {
				return save(compmaster, compdetail, event);
			} else if (ret == 3) {
				return -1;
			} else if (ret == 2) {
				// 如果没有保存，则需要将变化的内容设置掉
				for (int i = 0; i < compmaster.getDbmodel().getRowCount(); i++) {
					if (compmaster.getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED) {
						compmaster.getDbmodel().setdbStatus(i, DBTableModel.STATUS_SAVED);
					}
				}
				return 0;
			}
		} else if (compdetail.isModified() == true) {
			StringBuffer sb = new StringBuffer();
			sb.append("\"" + compdetail.getTitle() + "\"");
			sb.append("没有保存，保存吗？");

			int ret = CancloseDialog.yesnocancel(null, "是否保存", sb.toString());
			if (ret == 1 && beforeSave(null) != 0)
				return -1;
			if (ret == 1) {
				return save(compmaster, compdetail, event);
			} else if (ret == 3) {
				return -1;
			} else if (ret == 2) {
				// 如果没有保存，则需要将变化的内容设置掉
				for (int i = 0; i < compdetail.getDbmodel().getRowCount(); i++) {
					if (compdetail.getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED) {
						compdetail.getDbmodel().setdbStatus(i, DBTableModel.STATUS_SAVED);
					}
				}
				return 0;
			}
		}
		// No unsaved changes, or an answer other than 1, 2 or 3, gives 0.
		return 0;
	}

	public static void main(String[] args) {
		// Registers one instance with CompmethodFactory.
		MasterdetailEditMethod m = new MasterdetailEditMethod();
		CompmethodFactory.registryMethod(m);
	}

}
