/*
 * Holds the client-side state of one accounting voucher: a one-row master model, an entry (detail)
 * model, and view models for the head form, tail form, left and right panes that dbmodelChanged
 * rebinds from those two. Every model is null until createVoucherDbmodel runs, so that call must
 * come first. initRecord then fills a default voucher from the current operator's period, and
 * refresh replaces it with a server copy or with supplied models. In each case the entry model is
 * padded to INITDETAILROWCOUNT rows. Edits in the head and tail forms flow back to the master
 * through headFormchanged and tailFormchanged. deletedrecords gathers removed rows and is emptied
 * on each load.
 */
package com.callebex.tfn.gl.client.voucher.component;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.keytitle.KeytitleDbmodel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.gl.client.voucher.cashflowset.Vouchercashflowdtlmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherEntryDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherExtbotDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherExttabDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherHeadDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherLeftDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherMasterDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherRightDbmodel;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherTailDbmodel;
import com.callebex.tfn.gl.client.voucher.popuphelp.TVouchertypePopupManager;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;

import java.util.Vector;

import org.apache.log4j.Category;

public class VoucherObject {
	Category logger = Category.getInstance(VoucherObject.class);
	protected TAccountsetInfo accountsetinfo=null;
	// 缺省明细行数
	public static final int INITDETAILROWCOUNT=8;
	int detailrow = -1;
	protected VoucherMasterDbmodel vouchermasterdbmodel=null;
	protected VoucherHeadDbmodel voucherheadformdbmodel=null;
	protected VoucherTailDbmodel vouchertailformdbmodel=null;
	protected VoucherEntryDbmodel voucherentrydbmodel=null;
	protected  VoucherExtbotDbmodel voucherextbotdbmodel=null;
	protected  VoucherExttabDbmodel voucherexttabdbmodel= null;
	protected VoucherRightDbmodel voucherrightmodel=null;
	protected VoucherLeftDbmodel voucherleftmodel=null;

	/**
	 * Integer flag that is only stored and returned here.
	 */
	protected int lb_delete= 0;

	// 操作过程中被删除掉的记录
	Vector<RecordTrunk> deletedrecords= new Vector<RecordTrunk>();
	/**
	 * Voucher-type key/title list, loaded once in the constructor; used only to pick a default
	 * type in getLastvouchertypeid.
	 */
	DBTableModel voucherddldm=null;
	/**
	 * May be replaced through setCashflowDm, including with null; reset and refresh skip clearing
	 * when it is null.
	 */
	DBTableModel cashflowdm= new Vouchercashflowdtlmodel();
	public DBTableModel getCashflowDm() {
		return cashflowdm;
	}

	public void setCashflowDm(DBTableModel cashflowdm) {
		this.cashflowdm = cashflowdm;
	}
	public VoucherObject(){
	    //加载下拉框的内容
	    voucherddldm = TVouchertypePopupManager.getInstance().
	        getVouchertype2keytitledm();
	}
	/**
	 * Builds a fresh set of models on every call, discarding any earlier ones, then loads a
	 * default voucher through initRecord.
	 */
	public void createVoucherDbmodel(){
		vouchermasterdbmodel = new VoucherMasterDbmodel();
		voucherentrydbmodel = new VoucherEntryDbmodel();
		voucherrightmodel = new VoucherRightDbmodel();
		voucherleftmodel = new VoucherLeftDbmodel();

		voucherheadformdbmodel = new VoucherHeadDbmodel();
        //加载下拉框的内容
        KeytitleDbmodel voucherddldm = TVouchertypePopupManager.getInstance().getVouchertype2keytitledm();
        voucherheadformdbmodel.putKeytitle("vouchertypeid", voucherddldm);
		vouchertailformdbmodel = new VoucherTailDbmodel();
		voucherextbotdbmodel = new VoucherExtbotDbmodel();
		voucherexttabdbmodel = new VoucherExttabDbmodel();
		initRecord();
	}
	/**
	 * These accessors read the current operator on each call, so they reflect that operator's
	 * period and date at call time.
	 */
	public String getAccyear() {
		return TUserinfo.getCurrentoperator().getAccyear();
	}
	public String getAccmonth() {
		return TUserinfo.getCurrentoperator().getAccmonth();
	}
	public String getAccountsetid() {
		return TUserinfo.getCurrentoperator().getAccountsetid();
	}
	public String getOperatedate() {
		return TUserinfo.getCurrentoperator().getOperatedate();
	}
	public String getOperatorid() {
		return TUserinfo.getCurrentoperator().getOperatorid();
	}

	public String getoperatorname() {
		return TUserinfo.getCurrentoperator().getOperatorname();
	}

	String lastvouchertypeid="";

	/**
	 * Falls back to the first key of the type list when no type has been set, and stores it so
	 * later calls return the same key. For example, with the field empty and a three-row list, it
	 * returns and keeps row 0's key. With an empty list it returns the empty field unchanged.
	 */
	public String getLastvouchertypeid() {
		if ((lastvouchertypeid == null || lastvouchertypeid.length() == 0) &&
		    voucherddldm.getRowCount() > 0) {
			lastvouchertypeid = voucherddldm.getItemValue(0, "key");
		}
			return lastvouchertypeid;
	}
	public void setLastvouchertypeid(String lastvouchertypeid) {
		this.lastvouchertypeid = lastvouchertypeid;
	}

	/**
	 * Expects an empty master model, since every value is written to row 0 of the row appended
	 * here.
	 */
	protected void initRecord(){
	    //加载默认的凭证
		vouchermasterdbmodel.appendRow();
		vouchermasterdbmodel.setItemValue(0,"accountsetid",getAccountsetid());
		vouchermasterdbmodel.setItemValue(0,"accyear",getAccyear());
		vouchermasterdbmodel.setItemValue(0,"accmonth",getAccmonth());
		vouchermasterdbmodel.setItemValue(0,"credate",TUserinfo.getCurrentoperator().getOperatedate());
		vouchermasterdbmodel.setItemValue(0,"usestatus","1");
		vouchermasterdbmodel.setItemValue(0,"title","记账凭证");
		//如果有凭证类型的，加载自动编号
		String vouchertypeid= getLastvouchertypeid();
		// With no voucher type, the type and number are left unset; the helper returns "" on
		// failure, so voucherno can still be blank.
		if(vouchertypeid.length()>0){
			String serialnum =VoucherObjectHelper.queryNextSerialnum(this,vouchertypeid);
			vouchermasterdbmodel.setItemValue(0,"vouchertypeid",vouchertypeid);
			vouchermasterdbmodel.setItemValue(0,"voucherno",serialnum);
		}
		vouchermasterdbmodel.setItemValue(0,"preparerid",getOperatorid());
		vouchermasterdbmodel.setItemValue(0,"preparer",getoperatorname());

		// Adds eight blank detail rows so the entry grid opens with room to type.
		for (int dtlr = 0; dtlr < INITDETAILROWCOUNT; dtlr++) {
			voucherentrydbmodel.appendRow();
		}
		deletedrecords.removeAllElements();
		dbmodelChanged();
	}

	/**
	 * 如果dbmodel对象产生变化，同时重构视图所操作的模型
	 */
	public void dbmodelChanged(){
		 voucherheadformdbmodel.clearAll();

		 voucherheadformdbmodel.transTitle2key();
		 voucherheadformdbmodel.bindMemds(vouchermasterdbmodel);
		 voucherheadformdbmodel.transKey2title();

		 vouchertailformdbmodel.clearAll();
		 vouchertailformdbmodel.bindMemds(vouchermasterdbmodel);

		 voucherrightmodel.clearAll();
		 voucherrightmodel.bindMemds(voucherentrydbmodel);

		 voucherleftmodel.clearAll();
		 voucherleftmodel.bindMemds(voucherentrydbmodel);

	}

	/**
	 * Returns an object whose models are still null; the caller must call createVoucherDbmodel
	 * before use.
	 */
	public static VoucherObject createVoucher(){
		VoucherObject voucher = new VoucherObject();
		return voucher;
	}

	public VoucherMasterDbmodel getVouchermasterdbmodel() {
		return vouchermasterdbmodel;
	}
	public VoucherEntryDbmodel getVoucherentrydbmodel() {
		return voucherentrydbmodel;
	}
	public VoucherHeadDbmodel getVoucherheadformdbmodel() {
		return voucherheadformdbmodel;
	}
	public VoucherTailDbmodel getVouchertailformdbmodel() {
		return vouchertailformdbmodel;
	}
	public VoucherRightDbmodel getVoucherrightmodel() {
		return voucherrightmodel;
	}
	public VoucherLeftDbmodel getVoucherleftmodel() {
		return voucherleftmodel;
	}
	public VoucherExtbotDbmodel getVoucherextbotdbmodel() {
		return voucherextbotdbmodel;
	}
	public VoucherExttabDbmodel getVoucherexttabdbmodel() {
		return voucherexttabdbmodel;
	}
	/**
	 * Copies head-form row 0 into master row 0 while the form holds keys, then restores titles for
	 * display.
	 */
	public void headFormchanged() {
		voucherheadformdbmodel.transTitle2key();
		vouchermasterdbmodel.bindDbmodel(voucherheadformdbmodel,0,0);
		voucherheadformdbmodel.transKey2title();
	}

	public void tailFormchanged() {
		vouchermasterdbmodel.bindDbmodel(vouchertailformdbmodel,0,0);
	}
	/**
	 * Only a SAVED master row becomes MODIFIED; a NEW row stays NEW.
	 */
	public void onVoucherValueChanged(){
		// 未修改的记录标记为已修改
		if(vouchermasterdbmodel.getdbStatus(0)==DBTableModel.STATUS_SAVED){
			vouchermasterdbmodel.setdbStatus(0,DBTableModel.STATUS_MODIFIED);
		}
	}
	/**
	 * Clears only the data models; the view models and deletedrecords keep their contents until
	 * the next dbmodelChanged or load.
	 */
	public void reset() {
		vouchermasterdbmodel.clearAll();
		voucherentrydbmodel.clearAll();
		if(cashflowdm!=null){
			cashflowdm.clearAll();
		}
	}
    /**
     * 创建一个新的对象
     */
	public void createVoucherDbmodel(String vocherid) {
		// A null or empty id leaves the default voucher built by the first call in place.
		createVoucherDbmodel();
		refresh(vocherid);

	}

	public void refresh(String vocherid){
		// Null or empty ids return before anything is cleared, so the current voucher stays.
		if(vocherid==null)return;
		if(vocherid.length()==0) return;
		vouchermasterdbmodel.clearAll();
		voucherentrydbmodel.clearAll();
		voucherrightmodel.clearAll();
		voucherheadformdbmodel.clearAll();
		vouchertailformdbmodel.clearAll();
		if(cashflowdm!=null){
			cashflowdm.clearAll();
		}
		deletedrecords.removeAllElements();
		ClientRequest req = new ClientRequest("查询一张凭证");
		ParamCommand pcmd = new ParamCommand();
		req.addCommand(pcmd);
		pcmd.addParam("seqid",vocherid);

		try {
			ServerResponse resp = SendHelper.sendRequest(req);
			// Any status starting with "+OK" is accepted. On failure the models stay cleared, and
			// the finally block still rebinds the empty views.
			if (!resp.getCommand().startsWith("+OK")) {
				this.logger.error(resp.getCommand());
				ErrorManager.showError(resp.getCommand());
				return;
			}
			// Response command 1 carries the master rows and command 2 the entry rows.
			DataCommand dcmd = (DataCommand) resp.commandAt(1);
			vouchermasterdbmodel.bindMemds(dcmd.getDbmodel());
			// No master row means the id was not found, so a new default voucher is built instead.
			// The finally block then rebinds the views a second time.
			if (vouchermasterdbmodel.getRowCount() < 1) {
				initRecord();
				return;
			}
			dcmd = (DataCommand) resp.commandAt(2);
			this.voucherentrydbmodel.bindMemds(dcmd.getDbmodel());
			voucherentrydbmodel.sort("commodityid:asc:voucherid:asc");
            // 显示所有记录
            while( voucherentrydbmodel.getRowCount()<INITDETAILROWCOUNT){
                voucherentrydbmodel.appendRow();
            }
		} catch (Exception ex) {
			this.logger.error("error", ex);
			ErrorManager.showError(ex.getMessage());
		} finally {
			// Runs on every path once the request is built, including error returns, so the views
			// always match the models.
			dbmodelChanged();
		}

	}

	/**
	 * Loads a voucher from models already in hand. A failed sort is reported, but padding and
	 * rebinding still happen.
	 */
	public void refresh(DBTableModel master,DBTableModel entry){
		vouchermasterdbmodel.clearAll();
		voucherentrydbmodel.clearAll();
		voucherleftmodel.clearAll();
		voucherrightmodel.clearAll();
		voucherheadformdbmodel.clearAll();
		vouchertailformdbmodel.clearAll();
		if(cashflowdm!=null){
			cashflowdm.clearAll();
		}
		deletedrecords.removeAllElements();
		vouchermasterdbmodel.bindMemds(master);
		voucherentrydbmodel.bindMemds(entry);
		try {
			voucherentrydbmodel.sort("commodityid:asc:voucherid:asc");
		} catch (Exception ex) {
			this.logger.error("error", ex);
			ErrorManager.showError(ex.getMessage());
		}
        // 显示所有记录
        while( voucherentrydbmodel.getRowCount()<INITDETAILROWCOUNT){
            voucherentrydbmodel.appendRow();
        }
		dbmodelChanged();

	}
	/**
	 * 对点明细记录的主键，供复用使用
	 */
	public void reuse(){
		//voucher
		for(int i=0;i<this.voucherentrydbmodel.getRowCount();i++){
			 voucherentrydbmodel.setItemValue(i,"voucherid","");
			 voucherentrydbmodel.setItemValue(i,"voucherentryid","");
			 voucherentrydbmodel.setdbStatus(i,DBTableModel.STATUS_NEW);
		}
		//如果它存在，即master只包含一个，与entry一致
		if(vouchermasterdbmodel.getRowCount()==1){
			vouchermasterdbmodel.setItemValue(0,"voucherid","");
			vouchermasterdbmodel.setdbStatus(0,DBTableModel.STATUS_NEW);

			vouchermasterdbmodel.setItemValue(0,"voucherno","");
			vouchermasterdbmodel.setItemValue(0, "VOUCHERREFERENCE", "");
			vouchermasterdbmodel.setItemValue(0, "CHECKERID", "");
			vouchermasterdbmodel.setItemValue(0, "CHECKDATE", "");
			vouchermasterdbmodel.setItemValue(0, "TRANSACTIONDATE", "");
			vouchermasterdbmodel.setItemValue(0, "USESTATUS", "0");
			vouchermasterdbmodel.setItemValue(0, "CASHIERID", "");
			vouchermasterdbmodel.setItemValue(0, "CASHIERSIGNDATE", "");
			vouchermasterdbmodel.setItemValue(0, "cashiersigned", "");
			vouchermasterdbmodel.setItemValue(0, "approveid", "");
			vouchermasterdbmodel.setItemValue(0, "approveDATE", "");
			vouchermasterdbmodel.setItemValue(0, "approved", "");
			vouchermasterdbmodel.setItemValue(0, "POSTERID", "");
		}
		//bind display
		dbmodelChanged();
	}

	/**
	 * Rows kept here are dropped on the next load; getDeletedrec returns this same Vector, not a
	 * copy.
	 */
	public void addDeletedrecord(RecordTrunk rec) {
		deletedrecords.add(rec);

	}

	public  Vector<RecordTrunk> getDeletedrec() {
		return deletedrecords;
	}

	public void clearDeleted(){
		deletedrecords.removeAllElements();
	}

	public int isLb_delete() {
		return lb_delete;
	}

	public void setLb_delete(int lb_delete) {
		this.lb_delete = lb_delete;
	}
	/**
	 * Defaults to true; only stored and returned here.
	 */
	private boolean checkExplain=true;
	public boolean isCheckExplain() {
		return checkExplain;
	}
	public void setCheckExplain(boolean checkExplain) {
		this.checkExplain = checkExplain;
	}

}
