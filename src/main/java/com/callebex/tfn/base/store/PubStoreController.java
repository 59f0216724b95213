/*
 * Edits warehouses (master table plus a single-record card) and their positions (detail table).
 * Edits typed in the card are mirrored into the master list, and each master row change refreshes
 * the card. The card is also committed with stopEdit before adds, saves and checks, so the list
 * holds the latest values. onCheck decides whether the store type may still be changed, from
 * matching documents and a permission. Saves are refused on duplicate store code, store name or
 * position number.
 */
package com.callebex.tfn.base.store;

import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.pinyin.PinyinHelper;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.MDEditmodeController;
import com.callebex.smart.libraries.DCGeneralLibrary;
import com.callebex.tfn.base.tfnhelper.CheckRepeatHelper;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Color;
import java.awt.Component;

import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class PubStoreController extends MDEditmodeController {
	Category logger = Category.getInstance(PubStoreController.class);
	protected Cardcomp ccomp = null;
	public void onInitController(String compnames) {
		// Expects "master#card#detail". The limit of 3 keeps any further '#' inside the detail
		// name, and fewer than three parts makes comps[2] fail.
		String[] comps = compnames.split("#", 3);
		mcomp = (Tablecomp) compmgr.getComp(comps[0]);
		ccomp = (Cardcomp) compmgr.getComp(comps[1]);
		dcomp = (Tablecomp) compmgr.getComp(comps[2]);
		mcomp.setController(this);
		ccomp.setController(this);
		dcomp.setController(this);
		masterpkcolumn = getMasterpkcolname();
		onNotemptyText();
		autoRetrieve("");
	}
	@Override
	protected String getEntryNoEmptyCol() {
		return "posno";
	}
	/**
	 * Colours the label blue for each required card column whose editor implements LableIF. Other
	 * editors are left unchanged.
	 */
	protected void onNotemptyText() {
		String notemptycol = getNotemptyColumn();
		if(notemptycol == null || notemptycol.length() == 0) return ;
		String [] cols = notemptycol.split(",") ;
		Compinfo compinfo = null;
		Component editcomp = null;
		for(int i = 0 ; i< cols.length;i++){
			compinfo = ccomp.getPane().getCompinfo(cols[i]);
			editcomp = compinfo.realcomp;
			if(editcomp instanceof LableIF){//如果是自定义组件.
				((LableIF)editcomp).getLabel().setForeground(Color.blue);
			}
		}
	}
	protected String getNotemptyColumn() {
		return "storecode,storename,storetype";
	}
	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		if(eventcomp.equals(mcomp)){
			// A new master row is the last row, e.g. rows 0..4 gives row 4. Defaults are set there
			// before the row is copied into the card.
			int row = eventcomp.getDbmodel().getRowCount()-1 ;
			eventcomp.getDbmodel().setItemValue(row, "storetype", "1") ;
			eventcomp.getDbmodel().setItemValue(row, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid()) ;
			eventcomp.getDbmodel().setItemValue(row, "usestatus", "1") ;
			DCGeneralLibrary.onTableToFrom((Tablecomp) mcomp, ccomp, "") ;
		}else if(eventcomp.equals(dcomp)){
			DBTableModel dtlmodel = eventcomp.getDbmodel() ;
			int maxrow = 0;
			// An empty detail model falls back to row 0.
			if(dtlmodel != null && dtlmodel.getRowCount() > 0){
				maxrow = eventcomp.getDbmodel().getRowCount() -1 ;
			}
			eventcomp.getDbmodel().setItemValue(maxrow, "postypes", "1") ;
			eventcomp.getDbmodel().setItemValue(maxrow, "usestatus", "1") ;
			eventcomp.getDbmodel().setItemValue(maxrow, "accountsetid", TUserinfo.getCurrentoperator().getAccountsetid()) ;
		}
		return super.onAddedAfter(eventcomp, event);
	}
	@Override
	protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		// The card's typed text reaches the list first, so the save before 新增 sees the store changed.
		ccomp.stopEdit();
		return super.onAddedBefore(eventcomp, event);
	}
	@Override
	protected int onRowchangedAfter(ISppaneComponent eventcomp, int orirow,
			int row) {
		// Deferred with invokeLater, so the card copy and type check run after the current
		// row-change handling has finished.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				DCGeneralLibrary.onTableToFrom((Tablecomp) mcomp, ccomp, "");
				onCheck();//控制是否可以修改仓库类型
			}
		});
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	//控制是否可以修改仓库类型
	public int onCheck(){
		// Commits pending card input before the master row is read.
		ccomp.stopEdit();
		int row = mcomp.getRow() ;
		String storeid  = mcomp.getDbmodel().getItemValue(row, "storeid") ;
		RemoteSelectHelper sh = new RemoteSelectHelper("pub_store_check_v") ;
		sh.addparam("storeid", storeid);
		DBTableModel dm = null ;
		try {
			dm = sh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		// Re-enabled first, so a lock from the previously shown store does not carry over. If the
		// query failed, dm is null and the field stays editable.
		ccomp.getDbmodel().getDBColumnDisplayInfo("storetype").setEnable(true);
		if(dm == null)return 0 ;
		if(dm.getRowCount() !=0){//不等于0,说明有单据,不可编辑类型
			ccomp.getDbmodel().getDBColumnDisplayInfo("storetype").setEnable(false);
		}else{//如果没有单据了,但是没有强制修改的权限,依然不可以修改
			// The permission name uses the page name's last dotted part: "a.b.Store" gives
			// "基础数据.Store.能否修改". A name without a dot is used whole.
			String pagename = compmgr.getPagename() ;
			int lastindex = pagename.lastIndexOf(".") ;
			String opname = pagename.substring(lastindex+1) ;
			String authitem = "基础数据"+"."+opname +"."+"能否"+"修改" ;
			boolean auth = ClientauthManager.getInstance().isActionenable(authitem) ;
			if(!auth)ccomp.getDbmodel().getDBColumnDisplayInfo("storetype").setEnable(false);
		}
		return 0 ;
	}
	@Override
	protected int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		if(eventcomp.equals(ccomp)){
			if(colname.equals("storename")){
				this.onNameChanged(value) ;
			}
			// Every card edit is copied into the same column of the master list.
			DCGeneralLibrary.onFromToTable((Tablecomp) mcomp, ccomp, colname, value) ;
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	private void onNameChanged(String storename) {
		// Builds a mnemonic code from the name's pinyin initials, cut to 20 characters and
		// upper-cased.
		String pyvalue = PinyinHelper.tranFirstpinyin(storename.toLowerCase());//取仓库名称的拼音首字母
		if(pyvalue.length()>20){
			pyvalue = pyvalue.substring(0,20);
		}
		pyvalue = pyvalue.toUpperCase();
		ccomp.getDbmodel().setItemValue(0, "opcode", pyvalue);
		int row = ccomp.getRow() ;
		// Goes back through onItemchangedAfter with colname "opcode", so the code is mirrored to
		// the list without reaching the storename branch again.
		this.onItemchangedAfter(ccomp, row, "opcode", pyvalue) ;//同步助记码到列表
	}
	@Override
	protected int onCheckSaveDbmodel(DBTableModel masterdbmodel,
			DBTableModel detaildbmodel) {
		// The checks run in order and stop at the first negative result. Store code and name must
		// be unique in pub_store, keyed by storeid, and detail position numbers must be unique in
		// t_busi_pos, keyed by posid.
		int t = CheckRepeatHelper.checkRepeat(masterdbmodel, "pub_store", "storecode", "storeid", "");
		if(t<0) return t ;
		t = CheckRepeatHelper.checkRepeat(masterdbmodel, "pub_store", "storename", "storeid", "");
		if(t<0) return t ;
		t = CheckRepeatHelper.checkRepeat(detaildbmodel, "t_busi_pos", "posno", "posid", "");
		if(t<0) return t ;
		return super.onCheckSaveDbmodel(masterdbmodel, detaildbmodel);
	}
	@Override
	protected String getDetailDeleteCommand() {
		return "BASE:仓库管理删除货位" ;
	}
	@Override
	protected String getMasterDeleteCommand() {
		return "BASE:仓库管理删除仓库" ;
	}
	@Override
	public int doSave() {
		// Commits the card's pending input so the save includes it.
		ccomp.stopEdit() ;
		return super.doSave();
	}
	@Override
	public String getMasterpkcolname() {
		return "storeid";
	}
}
