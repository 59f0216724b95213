/*
 * Maintains goods records through one list component and three card components that show the
 * selected list row's fields. When the list row changes, the row is copied into the cards. Any
 * card edit is written back to the same column of the list row, and editing a card with no row
 * selected first adds a new list record. The save check rejects duplicate codes or names and
 * missing required fields. Goods that are already referenced lock their unit group and accounting
 * fields and cannot be deleted, and such goods also cannot have their auxiliary classes assigned
 * or cleared through the two key commands, which call the server.
 */
package com.callebex.tfn.base.systemop.goods;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.control.DBTableModelEvent;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.smart.libraries.DCGeneralLibrary;
import com.callebex.smart.libraries.SCGeneralLibrary;
import com.callebex.tfn.base.hov.GoodsAuxClassMultHov;
import com.callebex.tfn.base.tfnhelper.CheckRepeatHelper;
import com.callebex.tfn.base.tfnhelper.GoodsManger;
import com.callebex.tfn.base.tfnhelper.UnitManager;
import com.callebex.tfn.common.UnitHelper;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;


public class GoodsController extends STEditmodeController{
	/**
	 * tcomp is the list, and fcomp1 to fcomp3 are the cards. All four stay null until
	 * onInitController runs, and every other method here uses them without a null check.
	 */
	Tablecomp tcomp=null;
	Cardcomp fcomp1=null;
	Cardcomp fcomp2=null;
	Cardcomp fcomp3=null;
	
	@Override
	public void onInitController(String compnames)
	{
		// compnames needs at least four names separated by '#'. The limit of 4 keeps any further
		// '#' inside the fourth name, so "a#b#c#d#e" gives "d#e" as the fourth name. With fewer
		// than four parts, comps[n] throws ArrayIndexOutOfBoundsException.
		String[] comps=compnames.split("#",4);
		tcomp=(Tablecomp)compmgr.getComp(comps[0]);
		fcomp1=(Cardcomp)compmgr.getComp(comps[1]);
		fcomp2=(Cardcomp)compmgr.getComp(comps[2]);
		fcomp3=(Cardcomp)compmgr.getComp(comps[3]);
		
		tcomp.setController(this);
		fcomp1.setController(this);
		fcomp2.setController(this);
		fcomp3.setController(this);
		// Points the inherited edit-mode logic at the list, so inherited operations act on its
		// data model.
		super.comp=tcomp;
	}
	@Override
	public int doInitialPage()
	{
		// The list is only for browsing and selection; all editing happens in the cards.
		tcomp.getTable().setReadonly(true);
		// onNotemptyText reads the cards' panes, so it must run after onInitController has set
		// them.
		onNotemptyText();
		return 0;
	}
	@Override
	public int onAddedAfter(ISppaneComponent eventcomp,CompEventDefine event)
	{
		if(eventcomp.equals(tcomp))
		{
			int row=tcomp.getRow();
			// A new list row gets defaults: the operation date, the operator, the account set,
			// usestatus "1", and batch and lot flags "0".
			tcomp.getDbmodel().setItemValue(row, "credate", tcomp.getOperatedate());
			tcomp.getDbmodel().setItemValue(row, "inputmanid", tcomp.getOperatorid());
			tcomp.getDbmodel().setItemValue(row, "accountsetid", tcomp.getAccountsetid());
			tcomp.getDbmodel().setItemValue(row, "usestatus", "1");
			tcomp.getDbmodel().setItemValue(row, "isbatch", "0");
			tcomp.getDbmodel().setItemValue(row, "islot", "0");
			
			// The default accounting mode comes from system parameter BUSI.04 of the current
			// operator's account set.
			SysparamManager sysparam = new SysparamManager(TUserinfo.getCurrentoperator().getAccountsetid());
			String accmode = sysparam.getSysParam("BUSI.04");
			tcomp.getDbmodel().setItemValue(row, "accmode", accmode);
			
			// Copies the fresh row into all three cards before the first card starts editing, so
			// the defaults show at once.
			DCGeneralLibrary.onTableToFrom(tcomp, fcomp1, "");
			DCGeneralLibrary.onTableToFrom(tcomp, fcomp2, "");
			DCGeneralLibrary.onTableToFrom(tcomp, fcomp3, "");
			fcomp1.startEdit();
		}
		return super.onAddedAfter(eventcomp, event);
	}
	@Override
	public int onRowchangedAfter(final ISppaneComponent eventcomp, int orirow,int row)
	{
		super.onRowchangedAfter(eventcomp, orirow, row);
		if(eventcomp.equals(tcomp))
		{
			// The copy is queued on the Swing event thread, so the cards are refilled after the
			// current row-change handling has finished.
			SwingUtilities.invokeLater(new Runnable(){

				public void run() {
					DCGeneralLibrary.onTableToFrom(tcomp, fcomp1, "");
					DCGeneralLibrary.onTableToFrom(tcomp, fcomp2, "");
					DCGeneralLibrary.onTableToFrom(tcomp, fcomp3, "");
				}
				
			});
		}
		//已被引用的货品不能修改单位组、辅助属性及核算相关设置
		boolean isrefered = GoodsManger.isRefered(tcomp.getDbmodel().getItemValue(row, "goodsid"));
		// row comes from the event, so this lookup reads the list's goodsid at that index even
		// when the event came from another component. Referenced goods keep their unit group,
		// auxiliary and accounting columns read-only.
		if(isrefered){
			fcomp1.getDbmodel().getDBColumnDisplayInfo("unitsname").setReadonly(true);
			fcomp1.getDbmodel().getDBColumnDisplayInfo("auxname").setReadonly(true);
			
			fcomp2.getDbmodel().getDBColumnDisplayInfo("accmode").setReadonly(true);
			fcomp2.getDbmodel().getDBColumnDisplayInfo("islot").setReadonly(true);
			fcomp2.getDbmodel().getDBColumnDisplayInfo("isbatch").setReadonly(true);
		}else{
			fcomp1.getDbmodel().getDBColumnDisplayInfo("unitsname").setReadonly(false);
			
			fcomp2.getDbmodel().getDBColumnDisplayInfo("accmode").setReadonly(false);
			fcomp2.getDbmodel().getDBColumnDisplayInfo("islot").setReadonly(false);
			fcomp2.getDbmodel().getDBColumnDisplayInfo("isbatch").setReadonly(false);
		}
		
		// Only the first two cards are refreshed, because only their column flags change here.
		fcomp1.dataChanged();
		fcomp2.dataChanged();
		return 0;
	}
	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp,String colname)
	{
		// The store filter reads the second card's row 0, which doSave keeps in place. For posno,
		// a storeid of 12 gives " storeid=12", while a null or empty storeid gives no filter.
		String storeid=fcomp2.getDbmodel().getItemValue(0, "storeid");
		if(colname.equals("posno"))//岗位
		{
			if(null!=storeid && !storeid.equals(""))
			{
				return " storeid="+storeid;
			}
			else
			{
				return "";
			}
		}
		// Every other lookup opened from the third card lists only leaf entries; nvl counts a null
		// isleaf as 0.
		if(wherescomp.equals(fcomp3))
		{
			return "nvl(isleaf,0)=1";
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}
	@Override
	public int onItemchangedBefore(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		if(eventcomp.equals(fcomp1)||eventcomp.equals(fcomp2)||eventcomp.equals(fcomp3))
		{
			// With no list row selected (row -1), a non-empty card value first adds a list record.
			// The value is then set again in the card row and shown, so the typed value is kept
			// after the add. An empty value adds nothing.
			int selectrow=tcomp.getRow();
			if(selectrow<0){
				if(value!=null && value.length()!=0){
					CompEventDefine e=new CompEventDefine("命令:新增记录");
					this.doAdded(tcomp, e);
					eventcomp.getDbmodel().setItemValue(row, colname, value);
					eventcomp.dataChanged(row);
				}else{
					return super.onItemchangedBefore(eventcomp, row, colname, value);
				}
			}
		}
		return super.onItemchangedBefore(eventcomp, row, colname, value);
	}

	@Override
	public int onItemchangedAfter(final ISppaneComponent eventcomp, int row,
			final String colname, final String value) {
		if(eventcomp.equals(fcomp1)){
			if(colname.equals("unitsid"))	/**单位组改变事件*/
			{
				// On a unit group change, its unit items are synced first. Then the group's basic
				// unit, with its id at index 0 and its name at index 1, is written to card row 0
				// and to the list.
				UnitHelper.onGoodsSynItemUnit(fcomp1,tcomp, tcomp.getRow(), colname, value);
				//设置计量单位
				String[] unit = UnitManager.getInstance(tcomp.getAccountsetid()).getBasicUnit(value);
				fcomp1.setItemvalue(0, "unitid", unit[0]);
				fcomp1.setItemvalue(0, "unit", unit[1]);
				DCGeneralLibrary.onFromToTable(tcomp, fcomp1, "unitid", unit[0]);
				DCGeneralLibrary.onFromToTable(tcomp, fcomp1, "unit", unit[1]);
			}else if(colname.equals("goodsname")){
				// A new goods name regenerates the mnemonic code in the card, and that code is
				// copied to the list separately.
				SCGeneralLibrary.genPinyin(eventcomp, "goodsname", "opcode", false);//自动生成助记码
				String opcode = eventcomp.getDbmodel().getItemValue(row, "opcode");
				DCGeneralLibrary.onFromToTable(tcomp, fcomp1, "opcode", opcode);
			}
			
			fcomp1.dataChanged();
			tcomp.dataChanged(tcomp.getRow());
		}
		// Runs for every card edit, including those handled above, and copies the value to the
		// list column of the same name.
		if(eventcomp.equals(fcomp1)||eventcomp.equals(fcomp2)||eventcomp.equals(fcomp3))
		{
			//卡片修改的值同步到主表
			DCGeneralLibrary.onFromToTable(tcomp, (Cardcomp)eventcomp, colname, value);
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	
	@Override
	public int doSave()
	{
		// Editing in all three cards is stopped before the inherited save runs.
		fcomp1.stopEdit();
		fcomp2.stopEdit();
		fcomp3.stopEdit();
		int result=super.doSave();
		// A non-zero result from the inherited save is returned unchanged, and the cards are left
		// as they are.
		if(result!=0)
			return result;
		// If no list row is selected after the save, each card is reset to one blank row. Code
		// elsewhere reads card row 0, so it must exist.
		if(tcomp.getRow()<0)
		{
			 fcomp1.getDbmodel().clearAll();
			 fcomp1.getDbmodel().appendRow();
			 fcomp2.getDbmodel().clearAll();
			 fcomp2.getDbmodel().appendRow();
			 fcomp3.getDbmodel().clearAll();
			 fcomp3.getDbmodel().appendRow();
		}
		fcomp1.dataChanged(0);
		fcomp2.dataChanged(0);
		fcomp3.dataChanged(0);
		return 0;
	}
	
	
	@Override
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		String value = "";
		
		// goodscode and then goodsname are checked for duplicates in pub_goods, with goodsid as
		// the key. The first negative result stops the check and is returned.
		int t = CheckRepeatHelper.checkRepeat(dbmodel, "pub_goods", "goodscode", "goodsid","");//检查编码重复性
		if(t<0)
			return t;
		t = CheckRepeatHelper.checkRepeat(dbmodel, "pub_goods", "goodsname", "goodsid","");//检查名称重复性
		if(t<0)
			return t;
		// For each row, the first empty required field shows a message and returns -1. The fields
		// are checked in this order: code, unit group, accounting mode, name.
		for (int i = 0; i < dbmodel.getRowCount(); i++) {
			value = dbmodel.getItemValue(i, "goodscode");
			// rowno is the 1-based position of this goodsid in the table, used in messages. A match in
			// the third table row gives 3. If there is no match, or goodsid is null, rowno ends at
			// rowcount+1.
			int rowno=1;//目的获取所在行数
			
            String goodsid=dbmodel.getItemValue(i, "goodsid");
			if(tcomp.getRowcount()>0){
            	for(int j=0;j<tcomp.getRowcount();j++){
            		String mgoodsid=tcomp.getDbmodel().getItemValue(j, "goodsid");
            		if(goodsid!=null&&goodsid.equals(mgoodsid)){
            			break;
            		}
            		rowno+=1;
            	}
            }
			
			if (value == null || value.length() == 0) {
				ErrorManager.showError("第"+rowno+"行记录货品编码不能为空！");
				return -1;
			}
			value = dbmodel.getItemValue(i, "unitsid");
			if (value == null || value.length() == 0) {
				ErrorManager.showError("第"+rowno+"行记录计量单位组不能为空！");
				return -1;
			}
			value = dbmodel.getItemValue(i, "accmode");
			if (value == null || value.length() == 0) {
				ErrorManager.showError("第"+rowno+"行记录货品核算方式不能为空！");
				return -1;
			}
			value = dbmodel.getItemValue(i, "goodsname");
			if (value == null || value.length() == 0) {
				ErrorManager.showError("第"+rowno+"行记录货品名称不能为空！");
				return -1;
			}
			String accmode = dbmodel.getItemValue(i, "accmode");//核算方式
			// Accounting mode "4" requires isbatch "1"; for example, mode "4" with isbatch "0" is
			// rejected.
			if("4".equals(accmode)){//核算方式为个别计价的情况
				String isbatch = dbmodel.getItemValue(i, "isbatch");
				if(!"1".equals(isbatch)){
					ErrorManager.showError("货品"+ dbmodel.getItemValue(i, "goodsname") + "的核算方式为个别计价，必须是批次管理的");
					return -1;
				}
			}
		}
		return 0;
	}
	@Override
	protected int onDeleteBefore(final ISppaneComponent eventcomp,final CompEventDefine event) {
		// With no selected row, the deletion is cancelled with -1.
		int row=eventcomp.getRow();
		if(row<0)
			return -1;
		//新增未保存的记录无需检查引用
		if(eventcomp.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_NEW){
			// Only rows that are already stored are checked for references; a new, unsaved row can
			// always be deleted.
			boolean isrefered = GoodsManger.isRefered(eventcomp.getItemvalue(row, "goodsid"));
			if(isrefered){
				ErrorManager.showError("该货品已经被引用，无法删除！");
				return -1;
			}
		}
		return super.onDeleteBefore(eventcomp, event);
		
	}
	@Override
	protected void onNotemptyText(){
		// Each required column is looked up in card 1, then card 2, then card 3, and the label of
		// the first match turns blue. Every listed column must exist in one of these panes,
		// because compinfo is used without a null check.
		String notemptycol=this.getNotemptyColumn();			
		if(notemptycol==null||notemptycol.length()==0)
			return;
		String cols[]=notemptycol.split(",");
		Compinfo compinfo=null;
		Component editcomp=null;		
		for(int i=0;i<cols.length;i++){//依次在三个卡片中查找该列
			compinfo=fcomp1.getPane().getCompinfo(cols[i]);
			if(compinfo==null)
				compinfo=fcomp2.getPane().getCompinfo(cols[i]);
			if(compinfo==null)
				compinfo=fcomp3.getPane().getCompinfo(cols[i]);
			editcomp=compinfo.realcomp;
			if(editcomp instanceof LableIF){
				 ((LableIF)editcomp).getLabel().setForeground(Color.blue);
			}
			
		}
	}
	@Override
	protected String getNotemptyColumn(){
		// Comma-separated with no spaces, because onNotemptyText splits on "," and uses each part
		// as given.
		return "goodscode,goodsname,unitsid,unitsname,accmode,unitid";
	}
	@Override
	protected void onKeycmdHandler(String cmd) {
		// The commands are matched by exact text, and the inherited handler still runs for every
		// command, including these two.
		if(cmd.equals("指定货品属性")){
			genAuxClass();
		}else if(cmd.equals("清空货品属性")){
			disAuxClass();
		}
		super.onKeycmdHandler(cmd);
	}
	
	@Override
	public void onInitAuthmap() {
		// Registers permission keys for the two commands handled in onKeycmdHandler.
		methodauthmap.put("指定货品属性", AuthConstant.button_base_goodsaux);
		methodauthmap.put("清空货品属性", AuthConstant.button_base_disgoodsaux);
	}
	
	/**
	 * 清空货品的辅助大类
	 * 
	 */
	private void disAuxClass() {
		int row=tcomp.getRow();
		if(row<0) {
			ErrorManager.showError("请先指定货品再清空货品属性");
			return;
		}
		// An empty auxname means there is nothing to clear; a null value does not match "" and so
		// goes on.
		String auxname = tcomp.getItemvalue(tcomp.getRow(), "auxname");
		if("".equals(auxname)){
			ErrorManager.showError("未指定货品辅助属性，不用清空。");
			return;
		}
		
		String goodsid = tcomp.getItemvalue(tcomp.getRow(), "goodsid");
		boolean isrefered = GoodsManger.isRefered(goodsid);
		if(isrefered){//已经被引用
			ErrorManager.showError("该货品已经被引用，不能再清空货品属性！");
			return;
		}
		
		// The request carries only goodsid. A reply command starting with "+OK" means success; any
		// other reply text is shown as the error.
		ParamCommand pc=new ParamCommand();
		pc.addParam("goodsid", goodsid);
		ClientRequest req=new ClientRequest("Base:清空货品辅助属性明细");
		req.addCommand(pc);
		
		ServerResponse resp=null;
		try {
			resp=SendHelper.sendRequest(req);
			String cmd=resp.getCommand();
			if(!cmd.startsWith("+OK")){
				ErrorManager.showError(resp.getCommand());
				return;
			}
			// After success, auxname is cleared in the list and in card 1, and the row is marked
			// saved, so the local clear does not count as an unsaved change.
			tcomp.setItemvalue(row, "auxname", "");
			fcomp1.setItemvalue(0, "auxname", "");
			tcomp.dataChanged(row);
			fcomp1.dataChanged(0);
			tcomp.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("清空货品属性失败：" + e.getMessage());
		}
	}
	/**
	 * 生成货品的辅助大类
	 */
	private void genAuxClass() {
		int row=tcomp.getRow();
		if(row<0) {
			ErrorManager.showError("请先指定货品再指定货品属性");
			return;
		}
		// Only a row in saved status is accepted; any other status, such as a new row, is refused.
		if(tcomp.getDbmodel().getdbStatus(tcomp.getRow())!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("本条记录没有保存，不能指定货品属性");
			return;
		}
		
		String goodsid = tcomp.getItemvalue(tcomp.getRow(), "goodsid");
		boolean isrefered = GoodsManger.isRefered(goodsid);
		if(isrefered){//已经被引用
			ErrorManager.showError("该货品已经被引用，不能修改或指定货品属性！");
			return;
		}
		
		//显示辅助大类的明细列表
		DBTableModel dbtable = onaddGoodsAuxClass(goodsid);
		// If the dialog result has no rows, nothing is sent to the server.
		if(dbtable.getRowCount()==0){
			return;
		}
		
		ParamCommand pc=new ParamCommand();
		pc.addParam("goodsid", goodsid);
		
		DataCommand dc=new DataCommand();
		dc.setDbmodel(dbtable);
		
		ClientRequest req=new ClientRequest("Base:保存货品辅助属性明细");
		req.addCommand(pc);
		req.addCommand(dc);
		
		ServerResponse resp=null;
		try {
			resp=SendHelper.sendRequest(req);
			String cmd=resp.getCommand();
			if(!cmd.startsWith("+OK")){
				ErrorManager.showError(resp.getCommand());
				return;
			}
			// The reply's second command (index 1) is read as a ParamCommand. Its auxnames value
			// is shown in the list and in card 1.
			pc = (ParamCommand)resp.commandAt(1);
			String auxnames = pc.getValue("auxnames");
			
			tcomp.setItemvalue(row, "auxname", auxnames);
			fcomp1.setItemvalue(0, "auxname", auxnames);
			tcomp.dataChanged(row);
			fcomp1.dataChanged(0);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError("指定货品属性失败：" + e.getMessage());
		}
	}
	/**
	 * 弹出辅助大类选择框，返回所选的辅助大类
	 */
	private DBTableModel onaddGoodsAuxClass(String goodsid){
		// Opens the multi-select auxiliary class lookup with no extra filter and returns its
		// result model as it is.
		GoodsAuxClassMultHov goodhov=new GoodsAuxClassMultHov();
		goodhov.setOtherwheres("");
		goodhov.showDialog(null, "选择货品辅助大类");
		DBTableModel dbmodel=goodhov.getResult();
		return dbmodel;
	}
	
	public String getSqlOrderby() {
		// The list is sorted by goods code in ascending order.
		return "goodscode asc";
	}
	
	public void cardedit(boolean isenable){
		// Enables or disables every column editor in the three cards. usestatus is then set
		// read-only whatever isenable is.
		for(int i=0;i<3;i++){//遍历每个面板
			Cardcomp fcomp = null;
			if(i==0){
				fcomp = fcomp1;
			}else if(i == 1){
				fcomp = fcomp2;
			}else if( i == 2){
				fcomp = fcomp3;
			}
			
			Enumeration<DBColumnDisplayInfo> en = fcomp.getDbmodel().getDisplaycolumninfos().elements(); 
			while(en.hasMoreElements()){
				DBColumnDisplayInfo col=en.nextElement();
				JComponent editcomp=col.getEditComponent();
				editcomp.setEnabled(isenable);
			}
		}
		
		fcomp1.getDbmodel().getDBColumnDisplayInfo("usestatus").setReadonly(true); 
	}
	
	/**
	 * 检索数据，检索期间禁用卡片编辑，完成后恢复选中行
	 */
	@Override
	protected void doRetrieve(String sql,final ISppaneComponent eventcomp) {
		
		final ISppaneComponent comp=eventcomp;
		// The selected row is remembered before the retrieve, so it can be selected again when the
		// retrieve finishes.
		final int oldrow=eventcomp.getRow();
		comp.getDbmodel().setRetrievelistener(new DBTableModelEvent(){
			public void retrieveStart(DBTableModel dbmodel) {
				
			}
			
			public int retrievePart(DBTableModel dbmodel, int startrow, int endrow, int retrivedsize,
					int inflatesize) {
				// Each partial batch refreshes the list and greys out the cards until the retrieve
				// has finished.
				comp.dataChanged();
				cardedit(false);//列表刷新时把卡片控件置灰；
				return 0;
			}
			
			public void retrieveFinish(DBTableModel dbmodel) {
				comp.dataChanged();
				cardedit(true);//列表刷新完成后把卡片控件置为可改状态;
				// If rows were returned, the old row is selected again, or row 0 if none was
				// selected; for example, old row 5 selects row 5. onRowchangedAfter is called
				// directly so the cards refill and their read-only flags are reset. An empty
				// result leaves no row selected.
				if (comp.getDbmodel().getRowCount()>0) {
					if(oldrow>=0){
						comp.setRow(oldrow);
						onRowchangedAfter(comp, oldrow, oldrow);
					}else{
						comp.setRow(0);
						onRowchangedAfter(comp, 0, 0);
					}
				}
				// Totals are refreshed and the finish hook runs even when no rows were returned.
				refreshCalcSum(comp);
				AfterRetrieveFinish();
			}
			
			public void retrieveError(DBTableModel dbmodel, String errormessage) {
				
			}
		});
		comp.getDbmodel().doRetrieve(sql, 1000);
		
		
	}
	
}
