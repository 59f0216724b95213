/*
 * A base controller for a fixed-asset card page, where one card sits in row 0 of the card
 * component's model, with its department rows in a separate model. doInitialPage sets up the
 * change-type combobox, stops if the period check returns nonzero, and otherwise marks required
 * and read-only fields and opens a blank card. doSave validates the card, sends the card and
 * department models together, and on success starts a new blank card. Previous/next navigation and
 * onBindData replace the card with one loaded from the server and mark it saved. Subclasses adjust
 * behaviour through hook methods whose defaults add nothing, and onInitController must run first
 * because every other method uses the comp field it sets.
 */
package com.callebex.tfn.fa.gdzc;

import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.button.SimpleButton;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.smart.controller.SmartBaseController;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public abstract class GdzcBaseController extends SmartBaseController {
	Category logger = Category.getInstance(GdzcBaseController.class);
	/**
	 * The card component every method reads and writes; it stays null until onInitController
	 * assigns it.
	 */
	GdzcCardComp comp = null;
	
	protected void onInitController(String compnames) {
		// Only the first '#'-separated name is used, e.g. "card#list" picks "card".
		String comps[] = compnames.split("#");
		comp = (GdzcCardComp) compmgr.getComp(comps[0]);
	}
	
	@Override
	public int doInitialPage() {
		installCombox();
		int x = onCheckPreiod();
		if(x != 0){
			return x;
		}
		getNotemptyUsedept();
		setNotemptyText();//动态设置一些字段 必填蓝色 
		setReadonlyText();//动态设置一些字段 只读 
		onLoadData();
		return 0;
	}
	
	/**
	 * 初始化：变动方式combox
	 */
	protected void installCombox(){
		DBColumnDisplayInfo col = comp.getDbmodel().getDBColumnDisplayInfo("changetypeid");
		col.setEditcomptype("combobox");
		// The combobox lists rows from this SQL, using changetypeid as the stored value and
		// changetypename as the text shown.
		col.setSqlDdl(getSqlddlStr(),"changetypeid","changetypename");
	}
	
	/**
	 * getSqlddlStr : 获得变动方式combox的sql
	 * @return
	 */
	private String getSqlddlStr(){
		String wheres = getChangetypeWheres();
		// The account set id is concatenated into the SQL text, and any subclass condition is
		// appended after " and ", e.g. wheres "typeflag = 1" gives "... where accountsetid = X and
		// typeflag = 1".
		String sql = "select changetypeid,changetypename from t_fa_changetype where accountsetid = "+comp.getAccountsetid(); 
		if(wheres.length()>0) sql =sql + " and " + wheres;
		return sql;
	}
	
	/**
	 * 子类可重载 获得Changetype的sql where
	 * @return
	 */
	protected String getChangetypeWheres(){
		return "";
	}
	
	/**
	 * 初始检查期间
	 */
	protected int onCheckPreiod(){
		// A nonzero return makes doInitialPage stop and return that value before fields are styled
		// or a card is added.
		return 0;
	}
	
	/**
	 * 将CARD 界面上必须字段设置为蓝色
	 */
	public void setNotemptyText() {
		// Takes a comma-separated list of component names, the same list onChecksavecard
		// validates, and turns a name's label blue only when its component implements LableIF.
		String colnams = getNotemptyColumn();
		if (colnams == null || colnams.length() == 0)
			return;
		Compinfo compinfo = null;
		Component editcomp = null;
		String[] cols = colnams.split(",");
		for (int i = 0; i < cols.length; i++) {
			compinfo = comp.getPane().getCompinfo(cols[i]);
			editcomp = compinfo.realcomp;
			if (editcomp instanceof LableIF) {
				((LableIF) editcomp).getLabel().setForeground(Color.blue);
			}
		}
	}
	
	/**"使用部门" 必填 蓝色
	 * 
	 */
	protected void getNotemptyUsedept(){
		Compinfo compinfo = comp.getPane().getCompinfo("使用部门");		
		Component editcomp = compinfo.realcomp;		
		// The department field is coloured directly, and only when it is a SimpleButton.
		if (editcomp instanceof SimpleButton) {
			editcomp.setForeground(Color.blue);
		}
	}
	
	/**
	 * 必填字段
	 */
	protected String getNotemptyColumn() {
		return "";
	}
	
	/**
	 * 将CARD 界面上某些字段设置为只读
	 */
	protected void setReadonlyText(){
		// Each comma-separated column is locked in its column info; onAddedAfter and afterPrevNext
		// call this after changing all columns so the listed columns stay read-only.
		String colnams = getReadonlyColumn();
		if (colnams == null || colnams.length() == 0)
			return;
		String[] cols = colnams.split(",");
		for (int i = 0; i < cols.length; i++) {
			comp.getDbmodel().getDBColumnDisplayInfo(cols[i]).setReadonly(true);
		}
	}
	
	protected String getReadonlyColumn() {
		return "";
	}
	/**
	 * 初始化界面
	 */
	protected void onLoadData() {
		onAddCard();
	}
	
	/**
	 * 新增一张卡片
	 */
	protected void onAddCard() {
		CompEventDefine event = new CompEventDefine("命令:新增记录");
		doAdded(comp, event);
	}
	
	
	/**
	 * 新增后设置单据所属帐套和来源
	 */
	@Override
	protected int onAddedAfter(ISppaneComponent eventcomp,CompEventDefine event) {
		// The card is always row 0: it is stamped with the component's account set and source "1",
		// redrawn, and focus goes to the classid editor.
		int row = 0;
		comp.getDbmodel().setItemValue(row, "accountsetid", comp.getAccountsetid());
		comp.getDbmodel().setItemValue(row, "comefrom", "1");
		comp.dataChanged(row);
		comp.getDbmodel().getColumninfo("classid").getEditComponent().requestFocusInWindow();
		
		//设置字段可以编辑
		for (DBColumnDisplayInfo col : comp.getDbmodel().getDisplaycolumninfos()) {
			// First every column is made editable, then setReadonlyText locks the subclass's
			// columns again.
			col.setReadonly(false);
		}
		setReadonlyText();
		return 0;
	}
	
	/**
	 * Smart框架事件:"保存" 保存单据 
	 */
	@Override
	public int doSave() {
		// stopEdit commits any pending cell edit before the status is read; a card whose row 0 is
		// already saved is not sent again and -1 is returned.
		comp.stopEdit();
		if (comp.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_SAVED) {
			return -1;
		}
		int r = onChecksavecard();
		if (r != 0) {
			return r;
		}
		
		//pc 时需要用到的table
		ParamCommand pc = new ParamCommand();
		pc.addParam("mastertable","t_fa_card");
		pc.addParam("masterview","t_fa_card_v");
		pc.addParam("detailtable","t_fa_card_dept");
		pc.addParam("detailview","t_fa_card_dept_v");
		pc.addParam("masterpkcolname","cardid");
		// synflag is "1" only when the subclass reports this as a change.
		pc.addParam("synflag",isChanged()?"1":"0");
		
		DataCommand dc1 = new DataCommand();
		dc1.setDbmodel(comp.getDbmodel());
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(comp.getDeptdm());
		
		ClientRequest req = new ClientRequest(getCardSaveCommand());
		
		// The request carries three commands in this order: table parameters, card model,
		// department model.
		req.addCommand(pc); 
		req.addCommand(dc1);
		req.addCommand(dc2);
		
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError(e.getMessage());
			return -1;
		}
		String cmd = resp.getCommand();
		// Only an exact "+OK" counts as success here, unlike the prefix test used when navigating.
		if(!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return -1;
		}
		ResultCommand rc = (ResultCommand) resp.commandAt(1);
		// The result lines from position 1 are applied to the card model by temporary key, and
		// then a new blank card replaces the saved one on screen.
		comp.getDbmodel().setResultByTmppkid(rc.getLineresults());
		//更新界面显示
		comp.dataChanged(0);
		onAddCard();//新增一张
		return 0;
	}
	
	/**
	 * 保存单据的服务端命令
	 * @return
	 */
	protected String getCardSaveCommand(){
		return "FA:保存固定资产卡片";
	}
	
	/**
	 * 保存前的检查
	 * 必填项目检查，折旧方法，原值，折旧起始日期，使用部门
	 * @return
	 */
	protected int onChecksavecard() {
		// Checks run in a fixed order (required columns, workload, original value, start date,
		// department), and the first nonzero result is returned without running the rest.
		int row = 0;
		//检查必填字段
		String colnames = getNotemptyColumn();
		if(colnames != null && colnames.length() > 0){
			String cols[] = colnames.split(",");
			String value = "";
			for (int i = 0; i < cols.length; i++) {
				value = comp.getDbmodel().getItemValue(row, cols[i]);
				// A null or empty value is reported under the column's title and stops the save
				// with -1.
				if (value == null || value.length() == 0) {
					String tips = comp.getDbmodel().getDBColumnDisplayInfo(cols[i]).getTitle();
					ErrorManager.showError("信息项：【" + tips + "】 不能为空！");
					return -1;
				}
			}
		}
		
		//按使用量折旧(depremethodid = 50)时检查工作量
		String depremethodid = comp.getDbmodel().getItemValue(row, "depremethodid");
		boolean isWorkDepre  = "50".equals(depremethodid);
		int r = FaHelper.onCheckWork(isWorkDepre, comp.getDbmodel());
		if(r != 0){
			return r;
		}
		
		//检查原始价值
		r =FaHelper.onChechOriginalvalue(comp.getDbmodel());
		if(r != 0){
			return r;
		}
		
		//检查开始日期
		r =FaHelper.onCheckStartdate(comp.getDbmodel());
		if(r != 0){
			return r;
		}
		
		//部门
		r =FaHelper.onCheckDept(comp.getDbmodel());
		if(r != 0){
			return r;
		}
		return 0;
	}
	
	@Override
	protected void onInitAuthmap() {
		
	}
	
	protected void onKeycmdHandler(String cmd){
		// Previous/next are handled here, and the command is then still passed to the superclass
		// in every case.
		if(cmd.equals("上一张")){
			onPrev();
		}else if(cmd.equals("下一张")){
			onNext();
		} 
		super.onKeycmdHandler(cmd);
	}
	
	/**
	 * 上一张
	 */
	protected void onPrev(){
		// querSingleCard catches its own exceptions, so the default cursor is restored;
		// afterPrevNext runs even when the user cancels navigation.
		compmgr.setWaitcursor();
		querSingleCard("P");
		afterPrevNext();
		compmgr.setDefaultcursor();
	}
	
	/**
	 * 下一张
	 */
	protected void onNext(){
		compmgr.setWaitcursor();
		querSingleCard("N");
		afterPrevNext();
		compmgr.setDefaultcursor();
	}
	
	/**
	 *  在上一张，下一张之后设置单据是否可以编辑
	 */
	protected boolean getReadFlag(){
		// A new card stays editable; any other status makes every column read-only.
		if(comp.getDbmodel().getdbStatus(0) == DBTableModel.STATUS_NEW) return false;
		return true;
	}
	private void afterPrevNext(){
		for (DBColumnDisplayInfo col : comp.getDbmodel().getDisplaycolumninfos()) {
			col.setReadonly(getReadFlag());
		}
		setReadonlyText();
	}
	
	/**"上一张"  "下一张" 查询单张单据
	 * comp 的 dbmodel 查得了数据
	 */
	private void querSingleCard(String flag) {
		logger.error("");
		comp.stopEdit();
		int dbstatus = comp.getDbmodel().getdbStatus(0);
		// Any status other than 0 is treated as unsaved and needs confirmation; cancelling leaves
		// the current card unchanged.
		if (dbstatus != 0) {
			int r = JOptionPane.showConfirmDialog(null, "当前单据未保存，是否继续?", "询问", JOptionPane.OK_CANCEL_OPTION);
			if (r != JOptionPane.OK_OPTION) {
				return ;
			}
		}
		
		String cardid = comp.getDbmodel().getItemValue(0, "cardid");//当前记录pkid

		ClientRequest req = new ClientRequest("FA:查询单张单据");
		
		//获得上一张下一张的pkid和单据信息
		ParamCommand pc = new ParamCommand();
		pc.addParam("pkid", cardid);
		pc.addParam("flag", flag);
		pc.addParam("initflag",getInitflag());//期初处理标志
		pc.addParam("wheres", getOtherWheres());//筛选器中其他的where
		req.addCommand(pc);
		
		DBTableModel mdm = null;
		try {
			ServerResponse rsp = SendHelper.sendRequest(req);
			String cmd = rsp.getCommand();
			if(cmd.startsWith("+OK")){ 
				//删除当前卡片信息
				comp.getDbmodel().clearAll();//删除主表信息
				
				if(rsp.getCommandcount() > 1){
					DataCommand mdc = (DataCommand) rsp.commandAt(1);
					mdm = mdc.getDbmodel();
				}
				if(mdm != null)comp.getDbmodel().bindMemds(mdm);
				
				comp.dataChanged();
				comp.stopEdit();
				comp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			}else{
				CMessageDialog.errorMessage("提示", cmd);
			}
		} catch (Exception e) {
			logger.error("error", e);
			CMessageDialog.errorMessage("提示", e.getMessage());
			return ;
		}
	}
	
	/**
	 * 是否异动
	 */
	protected boolean isChanged() {
		return false;
	}

	/**
	 * 在上一张和下一张是不是需要初始期间的过滤。
	 * @return
	 */
	protected String getInitflag() {
		return "";
	}
	
	/**
	 * 加载单据操作
	 */
	public void onBindData(String cardid){
		// A failed select is logged and treated like a missing card, which shows an error and
		// leaves the current card untouched.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_card_v");
		rsh.addparam("cardid", cardid);
		DBTableModel carddm = null;
		try {
			carddm = rsh.select();
		} catch (Exception e1) {
			logger.error(e1);
		}
		
		if(carddm == null || carddm.getRowCount() == 0  ){
			ErrorManager.showError("找不到原单的ID，请刷新界面");
			return ;
		}	
		
		//查询异动类别，显示默认值：异动调值
		if(isChanged() && carddm.getRowCount() > 0){
			rsh = new RemoteSelectHelper("t_fa_changetype");
			rsh.addparam("accountsetid", TUserinfo.getCurrentoperator().getAccountsetid());
			rsh.addparam("typeflag", "3");
			DBTableModel dm = null;
			try {
				dm = rsh.select();
			} catch (Exception e) {
				logger.error(e);
			}
			String changetypeid = "";
			if(dm != null && dm.getRowCount() > 0){
				changetypeid = dm.getItemValue(0, "changetypeid");
			}
			carddm.setItemValue(0, "changetypeid",changetypeid);
		}
		
		comp.getDbmodel().clearAll();
		comp.getDbmodel().bindMemds(carddm);
		// The loaded card is marked saved so doSave will not resend it unchanged.
		comp.getDbmodel().setdbStatus(0,DBTableModel.STATUS_SAVED);
		comp.dataChanged();
		
		//根据单据ID查询使用部门
		rsh = new RemoteSelectHelper("t_fa_card_dept_v");
		rsh.addparam("cardid", cardid);
		DBTableModel deptdm = null;
		try {
			deptdm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
		}
		comp.setDeptdm(deptdm);
	}
}
