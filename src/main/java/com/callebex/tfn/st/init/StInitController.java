/*
 * Manages a table of inventory initialization rows, with approve and unapprove actions on top of
 * the generic edit-mode controller. doInitialPage refuses to open the page once the account set's
 * business checkout flag is "1" or while no business start period is set. Approve and unapprove
 * check the selected rows, join their initid values into one comma list, and send a single request
 * whose second command carries the target flag. On "+OK" the rows are updated locally. Saving
 * checks each row's auxiliary attribute, then checks unsaved rows for duplicates on the server,
 * while the item-change hooks clear columns that depend on the goods or the store.
 */
package com.callebex.tfn.st.init;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BusiStartHelper;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.LotHelper.LotHelperService;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

public class StInitController extends STEditmodeController {
	/**
	 * The same string is both the key in methodauthmap and the value onKeycmdHandler compares
	 * against, so the permission and the action stay tied to one command name.
	 */
	private static String cmd_app = "审核";
	private static String cmd_unapp = "弃审";

	/**
	 * Returns -100 and shows a message when initialization is not allowed; otherwise it returns 0.
	 */
	public int doInitialPage() {
		super.doInitialPage();
		String code = TAccountsetInfo.getAccountset(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getBusicheckout();
		// A busicheckout value of "1" means the business system has already been enabled, so
		// initialization data may no longer be edited.
		if ("1".equals(code)) {
			CMessageDialog.infoMessage("提示", "业务系统已经启用，不能进行库存初始化处理!");
			return -100;
		}
		TAccyearmonthInfo info = BusiStartHelper
				.getBusiStartAcc(TUserinfo.getCurrentoperator()
						.getAccountsetid());
		// Both the start year and the start month must be present; a null or empty value in either
		// one blocks the page.
		if (info.getAccyear() == null || info.getAccyear().equals("")
				|| info.getAccmonth() == null || info.getAccmonth().equals("")) {
			CMessageDialog.infoMessage("提示", "业务启用期间没有设置，请在系统参数中设置业务启用期间!");
			return -100;
		}
		// Multi-selection lets approval and unapproval handle several rows in one request.
		this.setTableMultSelect(comp);
		return 0;
	}

	public void onInitAuthmap() {
		methodauthmap.put(cmd_app, AuthConstant.button_st_init_app);
		methodauthmap.put(cmd_unapp, AuthConstant.button_st_init_unapp);
		super.onInitAuthmap();
	}

	/**
	 * The checkout flag is read again for every command. When it is "1", the method returns before
	 * super.onKeycmdHandler, so every command is dropped, not only approve and unapprove.
	 */
	protected void onKeycmdHandler(String cmd) {
		String code = TAccountsetInfo.getAccountset(
				TUserinfo.getCurrentoperator().getAccountsetid())
				.getBusicheckout();
		if ("1".equals(code)) {
			CMessageDialog.infoMessage("提示", "业务系统已经启用，不能进行审核弃审处理!");
			return;
		}
		if (cmd.equals(cmd_app)) {
			this.approval();
		} else if (cmd.equals(cmd_unapp)) {
			this.unapproval();
		}
		// The base handler still runs after approve or unapprove have finished.
		super.onKeycmdHandler(cmd);
	}

	/**
	 * Every selected row is checked before anything is sent. The first row that fails stops the
	 * whole batch, and its 1-based row number appears in the message.
	 */
	private void unapproval() {
		comp.stopEdit();
		int rows[] = comp.getSelectedrows();
		if (rows.length <= 0) {
			ErrorManager.showError("请先选中要弃审的信息。");
			return;
		}
		String initidstr = "";
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			String status = this.comp.getItemvalue(row, "usestatus");
			if (status != null && ("1".equals(status) != true || "".equals(status))) {
				ErrorManager.showError("第" + (row + 1) + "行单据未被审核，不能弃审。");
				return;
			}
			String isskflag = this.comp.getItemvalue(row, "isskflag");
			// Rows whose isskflag is "1" have already produced stock, per the message, and cannot
			// be unapproved.
			if ("1".equals(isskflag)) {
				ErrorManager.showError("第" + (row + 1) + "行单据已经生成存货，不能弃审。");
				return;
			}
			// Only rows in STATUS_SAVED are accepted, because the server request identifies rows
			// solely by their initid.
			if (comp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED) {
				ErrorManager.showError("第" + (row + 1) + "行单据还没有保存，请先保存！");
				return;
			}
			String initid = this.comp.getItemvalue(row, "initid");
			// Builds the comma-separated id list: selected rows with initid 12 and 15 give
			// "12,15".
			if (initidstr == null || initidstr.length() == 0)
				initidstr = initid;
			else
				initidstr += "," + initid;
		}
		// The request carries two commands, the id list and the new flag value; "0" clears
		// approval.
		ParamCommand pc = new ParamCommand();
		pc.addParam("initidstr", initidstr);
		ParamCommand pc2 = new ParamCommand();
		pc2.addParam("value", "0");
		ClientRequest rc = new ClientRequest("ST:库存初始化修改审核标记");
		rc.addCommand(pc);
		rc.addCommand(pc2);

		ServerResponse sr = null;
		try {
			// If sending throws, no row is changed locally.
			sr = SendHelper.sendRequest(rc);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("弃审失败：" + e.getMessage());
			return;
		}
		String quest = sr.getCommand();
		// Any reply other than "+OK" is shown to the user as the error text.
		if (!quest.equals("+OK")) {
			ErrorManager.showError(quest);
			return;
		} else {
			// Mirrors the server change on each row. Setting STATUS_SAVED after dataChanged stops
			// these edits from being treated as unsaved changes.
			for (int a = 0; a < rows.length; a++) {
				this.comp.setItemvalue(rows[a], "usestatus","0");
				this.comp.setItemvalue(rows[a], "isskflag","0");
				this.comp.dataChanged(rows[a]);
				this.comp.getDbmodel().setdbStatus(rows[a], DBTableModel.STATUS_SAVED);
			}
		}
		
	}

	/**
	 * Follows the same flow as unapproval but sends "1", and it does not look at isskflag.
	 */
	private void approval() {
		comp.stopEdit();
		int rows[] = comp.getSelectedrows();
		if (rows.length <= 0) {
			ErrorManager.showError("请先选中要审核的行");
			return;
		}
		String initidstr = "";
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			String usestatus = this.comp.getItemvalue(row, "usestatus");
			// A row that is already approved stops the batch.
			if ("1".equals(usestatus)) {
				ErrorManager.showError("第" + (row + 1) + "行单据已审核，不能再审核。");
				return;
			}
			if (comp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED) {
				ErrorManager.showError("第" + (row + 1) + "行单据还没有保存，不能审核。");
				return;
			}
			String initid = this.comp.getItemvalue(row, "initid");
			if (initidstr == null || initidstr.length() == 0)
				initidstr = initid;
			else
				initidstr += "," + initid;
		}
		ParamCommand pc = new ParamCommand();
		pc.addParam("initidstr", initidstr);
		ParamCommand pc2 = new ParamCommand();
		pc2.addParam("value", "1");
		ClientRequest rc = new ClientRequest("ST:库存初始化修改审核标记");
		rc.addCommand(pc);
		rc.addCommand(pc2);

		ServerResponse sr = null;
		try {
			sr = SendHelper.sendRequest(rc);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("审核失败：" + e.getMessage());
			return;
		}
		String quest = sr.getCommand();
		if (!quest.equals("+OK")) {
			ErrorManager.showError(quest);
			return;
		} else {
			for (int a = 0; a < rows.length; a++) {
				this.comp.setItemvalue(rows[a], "usestatus", "1");
				this.comp.dataChanged(rows[a]);
				this.comp.getDbmodel().setdbStatus(rows[a], DBTableModel.STATUS_SAVED);
			}
		}
		
	}

	protected String getSaveCommand() {
		return "ST:库存初始化保存";
	}

	/**
	 * Fills a new row with the operator's account set, date and id. The period is left empty, and
	 * both usestatus and isskflag start at "0".
	 */
	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		String credate = TUserinfo.getCurrentoperator().getOperatedate();
		eventcomp.setItemvalue(eventcomp.getRow(), "accountsetid", TUserinfo
				.getCurrentoperator().getAccountsetid());
		eventcomp.setItemvalue(eventcomp.getRow(), "credate", credate);
		eventcomp.setItemvalue(eventcomp.getRow(), "inputmanid", TUserinfo
				.getCurrentoperator().getOperatorid());
		eventcomp.setItemvalue(eventcomp.getRow(), "accyear", "");
		eventcomp.setItemvalue(eventcomp.getRow(), "accmonth", "");
		eventcomp.setItemvalue(eventcomp.getRow(), "usestatus", "0");
		eventcomp.setItemvalue(eventcomp.getRow(), "isskflag", "0");
		return super.onAddedAfter(eventcomp, event);
	}

	protected String getDeleteCommand() {
		return "ST:库存初始化删除";
	}

	public int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		if (eventcomp.equals(comp)) {
			// A new goods value invalidates the lot, auxiliary attribute, location and store, so
			// all of them are cleared.
			if (colname.equals("goodscode")) {
				comp.setItemvalue(row, "lotno", "");
				comp.setItemvalue(row, "lotid", "");
				comp.setItemvalue(row, "goodsauxcode", "");
				comp.setItemvalue(row, "goodsauxname", "");
				comp.setItemvalue(row, "posid", "");
				comp.setItemvalue(row, "posno", "");
				comp.setItemvalue(row, "storeid", "");
				comp.setItemvalue(row, "storename", "");
			}
			if (colname.equals("lotno")) {
				String goodsid = eventcomp.getItemvalue(row, "goodsid");
				if (("" + goodsid).equals("")) {
					ErrorManager.showError("请先选择货品后再指定批号。");
					comp.setItemvalue(row, "lotno", "");
					comp.setItemvalue(row, "lotid", "");
					return -1;
				}
				// A non-empty lot number is passed to LotHelperService together with the model,
				// goods id and row. An empty one clears lotid.
				if (value != null && !value.equals("")) {
					LotHelperService se = new LotHelperService(eventcomp.getDbmodel(),value,goodsid,row);
					se.setLotno();
				} else {
					eventcomp.getDbmodel().setItemValue(row, "lotid", "");
				}
				// Re-enters this handler as a lotid change, so the base class also reacts to the
				// new lotid.
				this.onItemchangedAfter(eventcomp, row, "lotid", eventcomp.getDbmodel().getItemValue(row, "lotid"));
			}
			if (colname.equals("storecode")) {
				String posno = eventcomp.getItemvalue(row, "posno");
				// A "缺省货位" location is kept when the store changes. Any other location is cleared,
				// and the handler is re-run for posno and posid so their own hooks fire.
				if(!"缺省货位".equals(posno)){
					this.comp.setItemvalue(row, "posno", "");
					this.comp.setItemvalue(row, "posid", "");
					this.onItemchangedAfter(comp, row, "posno", "");
					this.onItemchangedAfter(comp, row, "posid", "");
				}
			}
			eventcomp.dataChanged(row);
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}

	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		int row = comp.getRow();
		// With no current row there is nothing to filter on, so an empty condition is returned.
		if (row < 0)
			return "";
		String goodsid = comp.getDbmodel().getItemValue(row, "goodsid");
		if (colname.equals("goodsauxname")) {
			if (goodsid != null && !goodsid.equals("")) {
				// Limits the auxiliary-attribute lookup to aux classes defined for the current
				// goods. For goodsid 7 the clause ends with "pub_goods_dtl.goodsid=7".
				return " exists (select 1 from pub_goods_dtl where pub_goods_aux.auxclassid=pub_goods_dtl.auxclassid and pub_goods_dtl.goodsid="+ goodsid + ")";
			} else {
				return "";
			}
		} else {
			String storeid=comp.getDbmodel().getItemValue(row,"storeid");
			if(colname.equals("posno"))
				return "goodsid=" + goodsid +";"+"storeid="+storeid;
			else return super.getHovOtherWheres(wherescomp, colname);
		}
	}

	/**
	 * The base check runs first, then the auxiliary-attribute check on every row, then the
	 * duplicate check on rows not yet saved. Any -1 aborts the save.
	 */
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		if (super.onCheckSaveDbmodel(dbmodel) != 0)
			return -1;
		if(dbmodel.getRowCount()>0){
			for (int i = 0; i < dbmodel.getRowCount(); i++) {
				if ( this.checkGoodsaux( i, dbmodel )==-1) 
					 return -1;
			}
		}
		if (comp.getDbmodel().getRowCount() > 0) {
			int a=0;
			for (int i = 0; i < comp.getRowcount(); i++) {
				if (this.comp.getDbmodel().getdbStatus(i) != DBTableModel.STATUS_SAVED){
				   a=checksingle(i, comp.getDbmodel());
				   if(a==-1){
					   return -1;
				   }
				    
				}
			}
			// Reaching this line means no check returned -1, so the result is 0.
			return a;
		} else
			return 0;
	}

	/**
	 * Asks the server whether t_st_io_init already holds another row with the same store,
	 * location, goods, auxiliary attribute and lot. It returns -1 and shows a message on a match
	 * or on a failed query.
	 */
	private int checksingle(int i, DBTableModel dbmodel) {
		String storeid = dbmodel.getItemValue(i, "storeid");
		String posid = dbmodel.getItemValue(i, "posid");
		String goodsid = dbmodel.getItemValue(i, "goodsid");
		String goodsauxcode = dbmodel.getItemValue(i, "goodsauxcode");
		String lotid = dbmodel.getItemValue(i, "lotid");
		String initid = dbmodel.getItemValue(i, "initid");

		RemoteSelectHelper rem = new RemoteSelectHelper("t_st_io_init");
		rem.addparam("storeid", storeid);
		// With an empty posid the location is left out of the filter, so a match at any location
		// counts as a duplicate.
		if(posid.length()!=0)
		rem.addparam("posid", posid);
		rem.addparam("goodsid", goodsid);
		// an empty value is matched as "is null" through a dummy "1 = 1" parameter
		if (goodsauxcode != null && !"".equals(goodsauxcode))
			rem.addparam("goodsauxcode", "=", goodsauxcode, RemoteSelectHelper.VARCHAR);
		else
			rem.addparam("goodsauxcode is null and 1","1");

		if (lotid != null && !"".equals(lotid))
			rem.addparam("lotid", lotid);
		else
			rem.addparam("lotid is null and 1","1");
		// a new row has no key yet: every stored row is compared with it
		if (initid.length() != 0)
			rem.setOtherwheres("initid !=" + initid);
		DBTableModel dbs = new DBTableModel();
		try {
			dbs = rem.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("第" + (i + 1) + "行重复检查失败：" + e.getMessage());
			return -1;
		}
		// Any returned row counts as a duplicate.
		if (dbs.getRowCount() > 0){
				ErrorManager.showError("第" + (i + 1) + "行相同仓库、货位、货品、货品辅助属性、批号的信息已存在，不能保存。");
				return -1;
		}
		return 0;
	}

	/**
	 * Returning -1 blocks the edit. The auxiliary column is editable only for goods with auxiliary
	 * attributes, and lotno only when the goods' islot value is "1".
	 */
	protected int onBeforeTableEdit(int row, String colname) {
		String goodsid = comp.getDbmodel().getItemValue(row, "goodsid");
		if ("goodsauxcode".equals(colname)) {
			if (!GoodsManger.isGoodsAuxed(goodsid))
				return -1;
		} else if ("lotno".equals(colname)) {
			String islot = GoodsManger.getGoodsColValue(goodsid, "islot");
			if (!"1".equals(islot))
				return -1;
		}
		return super.onBeforeTableEdit(row, colname);
	}

	public int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row) {
		// The whole table becomes read-only while the current row is approved, and editable again
		// on an unapproved row.
		if (eventcomp.equals(comp)) {
			String usestatus = this.comp.getItemvalue(row, "usestatus");
			if ("1".equals(usestatus))
				((Tablecomp) this.comp).getTable().setReadonly(true);
			else
				((Tablecomp) this.comp).getTable().setReadonly(false);
		}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	
	/**
	 * Always returns 0, whatever super.doSave did.
	 */
	public int doSave(){
		super.doSave();
		return 0;
	}

	
	protected int onDeleteBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		// Only the current row is checked, and an approved current row blocks the delete.
		if(eventcomp.getRowcount()>0){
			String status=eventcomp.getItemvalue(eventcomp.getRow(), "usestatus");
			if("1".equals(status)){
				ErrorManager.showError("单据已审核，不能删除");
				return -1;
			}
		}
		return super.onDeleteBefore(eventcomp, event);
	}

	/**
	 * Comma-separated columns that must be filled before saving.
	 */
	protected String getNotemptyColumn() {
		return "goodscode,goodsqty,storename";
	}
	
	/**
	 * Returns -1 when the row has no goods id, without a message. It also returns -1, with a
	 * dialog, when goods that use auxiliary attributes have no goodsauxname; otherwise it returns
	 * 0.
	 */
	private int checkGoodsaux( int i , DBTableModel dtldm ){
		String goodsid = dtldm.getItemValue(i, "goodsid");
		if(goodsid!=null&&!goodsid.equals("")){
			String goodsname = dtldm.getItemValue(i, "goodsname");
			if(GoodsManger.isGoodsAuxed(goodsid)){
				String goodsauxname = dtldm.getItemValue(i,"goodsauxname");
				if(goodsauxname==null||goodsauxname.equals("")){
					CMessageDialog.errorMessage("提示", "货品"+goodsname+"指定了辅助属性，请选择辅助属性");
					return -1;
				}
			}
		}
		else
			return -1;
		return 0;
	}

	/**
	 * goodsqty is the column reported to the base class as not allowed to be negative.
	 */
	protected String getNotNegativeCol() {
		return "goodsqty"; 
	}	

}
