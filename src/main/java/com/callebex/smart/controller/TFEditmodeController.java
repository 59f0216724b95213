/*
 * Pairs a table component, which lists records, with a card component, which edits the selected
 * record as a form. onInitController must run first: it looks up both components from a
 * "table#card" string and registers this controller on each. Adding a record or changing rows in
 * the table copies that row into the card through DCGeneralLibrary.onTableToFrom. Edits in the
 * card flow back to the table through onFromToTable. Saving and deleting commit the card's pending
 * edits, check the required columns named by getNotemptyColumn, and reset the card to one blank
 * row whenever the table has no selected row.
 */
package com.callebex.smart.controller;

import com.callebex.auth.client.enginer.ClientRegistAuthMenu;
import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.smart.libraries.DCGeneralLibrary;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;

public class TFEditmodeController extends STEditmodeController {
	Category logger= Category.getInstance(TFEditmodeController.class);
	protected Cardcomp fcomp=null;
	protected Tablecomp tcomp=null;
	public void onInitController(String compnames) {
		// The split limit of 2 keeps any later '#' in the card name, so "t1#c1" gives table "t1"
		// and card "c1". A string without '#' fails when comps[1] is read.
		String[] comps=compnames.split("#",2);
		tcomp=(Tablecomp)compmgr.getComp(comps[0]);
		fcomp=(Cardcomp)compmgr.getComp(comps[1]);
		tcomp.setController(this);
		fcomp.setController(this);
		// The inherited comp points at the table, so the column-hiding query and any inherited
		// handling act on the table.
		comp=tcomp;
	}
	
	/**
	 * Builds the export permission key from the text after the page name's last dot. For example,
	 * page "a.b.Order" with product "P" gives "P.Order.能否导出", stored under the print method key
	 * "打印".
	 */
	private void onInitPrintAuth(){
		String pagename=compmgr.getPagename();
		String opname=pagename.substring(pagename.lastIndexOf(".")+1);
		String prodname=this.getProdname();
		String authname=prodname+"."+opname+".能否导出";
		methodauthmap.put("打印",authname);
	}
	
	/**
	 * The parent initialises first, then the card, then print permission, required-field colouring
	 * and column hiding. The result of checkColAuth is ignored and 0 is always returned.
	 */
	public int doInitialPage(){
		super.doInitialPage();
		fcomp.onInitPage();
		// 打印权限
		this.onInitPrintAuth();
		onNotemptyText();//显示必要项颜色修改
		checkColAuth();//隐藏列授权
		return 0;
	}
	
	/**
	 * 隐藏列授权
	 */
	private int checkColAuth() {
		// 判断系统用户权限
		if (!ClientRegistAuthMenu.getInstance().issysoper()&& !TUserinfo.getCurrentoperator().getOperatorid().equals("-1")) {
			// 查询用户
			String pagename = compmgr.getPagename();
			String compname = comp.getCompname();
			// Only operators who are not system operators and whose id is not "-1" reach this
			// query; everyone else keeps all columns and gets 0.
			ClientRequest req = new ClientRequest("SYS:产品显示列授权命令处理");// 定义请求
			ParamCommand pc = new ParamCommand();
			pc.addParam("operatorid", TUserinfo.getCurrentoperator().getOperatorid());// 登录用户ID
			pc.addParam("pagename", pagename);// 当前界面名
			pc.addParam("compname", compname);// 当前组件名
			pc.addParam("accountsetid", tcomp.getAccountsetid());
			pc.addParam("cmd", "查询全部");// 查询
			// 把命令加入到请求中
			req.addCommand(pc);
			ServerResponse resp = null;
			try {
				// A send failure shows the message and returns -1, leaving every column visible.
				resp = SendHelper.sendRequest(req);
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError(e.getMessage());
				return -1;
			}
			// Any reply other than "+OK" aborts with -1 before the data command is read.
			String cmd = resp.getCommand();
			if (!cmd.equals("+OK")) {// 查询失败
				ErrorManager.showError("查询隐藏列失败");
				return -1;
			}
			// 查询有值
			DataCommand dc = (DataCommand) resp.commandAt(1);
			DBTableModel dm = dc.getDbmodel();// 获得查询数据
			// 隐藏列
			for (int i = 0; i < dm.getRowCount(); i++) {
				// Each returned row names one column to remove from the table view, so N rows hide
				// N columns.
				String hidecol = dm.getItemValue(i, "hidecol");
				((Tablecomp) comp).getTable().removeColumn(hidecol);
			}
			// 显示
			comp.dataChanged();
			return 0;
		}
		return 0;
	
	}
	/**
	 * A new table row is copied into the card and editing starts there, so the user fills the
	 * record through the form.
	 */
	public int onAddedAfter(ISppaneComponent eventcomp, CompEventDefine event) {
		if (eventcomp.equals(tcomp)) {
			DCGeneralLibrary.onTableToFrom(tcomp,fcomp,"");
			fcomp.startEdit();
		}
		return super.onAddedAfter(eventcomp, event);
	}
	
	/**
	 * Handles a card edit made while the table has no selected row. Empty values pass straight
	 * through. A non-empty value first adds a table record, then writes the typed value back into
	 * the card at the same row and column so the entry survives the add.
	 */
	public int onItemchangedBefore(ISppaneComponent eventcomp, int row,String colname, String value) {
		if (eventcomp.equals(fcomp)){
			int selectrow = tcomp.getRow();
			if(selectrow<0){
				if(value==null||value.length()==0){
					return super.onItemchangedBefore(eventcomp, row, colname, value);
				}
				
				// 如果没有流水记录时，修改表体信息，则表体自动添加一笔流水记录
				CompEventDefine e=new CompEventDefine("命令:新增记录");
				this.doAdded(tcomp, e);
				fcomp.getDbmodel().setItemValue(row, colname, value);//重置值
				fcomp.dataChanged(row);
			}
		}
		return super.onItemchangedBefore(eventcomp, row, colname, value);
	}
	
	public int onItemchangedAfter(ISppaneComponent eventcomp, int row,String colname, String value) {
		if (eventcomp.equals(fcomp)){
			// The edited column and its new value are copied from the card into the table's
			// current row.
			DCGeneralLibrary.onFromToTable(tcomp,fcomp,colname,value);
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	
	public int onRowchangedAfter(ISppaneComponent eventcomp, int orirow, final int row) {
		if (eventcomp.equals(tcomp)){
			// The copy is queued on the Swing event thread so it runs after the current row-change
			// handling finishes.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					DCGeneralLibrary.onTableToFrom(tcomp,fcomp,"");
				}
			});
		}
		return super.onRowchangedAfter(eventcomp, orirow, row);
	}
	
	public int doSave() {
		// Stopping the card editor first commits text still being typed, so the save sees it.
		fcomp.stopEdit();
		int result=super.doSave();

		// A non-zero result from the parent save is returned unchanged, and the card is left as it
		// is.
		if (result!=0)
			return result;
		//删除、新增成功，清空fcomp
		if(tcomp.getRow()<0){
			fcomp.getDbmodel().clearAll();
			fcomp.getDbmodel().appendRow();
		}
		
		fcomp.dataChanged(0);
		
		return 0;
	}
	
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		// Checks run in order: required fields, then the card's own save check, then the parent's
		// check. The first non-zero result stops the save.
		int result=onCheckNotemptyText(dbmodel);
		if (result!=0)
			return result;

		result=fcomp.onSaveData(dbmodel);
		if (result!=0)
			return result;
		
		return super.onCheckSaveDbmodel(dbmodel);
	}
	
	protected int doDeleteData(ISppaneComponent eventcomp, CompEventDefine event) {
		int result=super.doDeleteData(eventcomp,event);
		if (result!=0)
			return result;
		
		//删除成功，清空fcomp
		if(tcomp.getRow()<0){
			fcomp.getDbmodel().clearAll();
			fcomp.getDbmodel().appendRow();
		}
		fcomp.dataChanged(0);
		return 0;
	}

	

	public Cardcomp getFcomp() {
		return fcomp;
	}

	public Tablecomp getTcomp() {
		return tcomp;
	}
	
	/**
	 * 设置字段显示颜色
	 */
	protected void onNotemptyText() {
		// The comma-separated required columns, such as "name,amount", turn the label of each
		// matching card editor blue when that editor implements LableIF.
		String notemptycol=getNotemptyColumn();
		if(notemptycol ==null || notemptycol.length()==0) return;
		
		String[] cols=notemptycol.split(",");
		Compinfo compinfo=null;
		Component editcomp=null;
		for (int i=0;i<cols.length;i++){
			compinfo = fcomp.getPane().getCompinfo(cols[i]);
			editcomp = compinfo.realcomp;
			if (editcomp instanceof LableIF){
				((LableIF)editcomp).getLabel().setForeground(Color.blue);
			}
		}
	}
	
	/**
	 * 取必要录入字段
	 * @return
	 */
	protected String getNotemptyColumn() {
		// Returns null, which disables both the required-field colouring and the required-field
		// check.
		return null;
	}
	
	/**
	 * 必要录入字段校验
	 * @param dbmodel
	 * @return
	 */
	protected int onCheckNotemptyText(DBTableModel dbmodel) {
		// Checks every row against every listed column. The first empty value, or a "number"
		// column whose value compares equal to "0", shows the column title and returns -1.
		String notemptycol=getNotemptyColumn();
		if(notemptycol ==null || notemptycol.length()==0) return 0;
		
		String[] cols=notemptycol.split(",");
		for (int i=0;i<dbmodel.getRowCount();i++){
			String value = null;
			for (int j=0;j<cols.length;j++){
				value = dbmodel.getItemValue(i, cols[j]);
				String coltitle = dbmodel.getDBColumnDisplayInfo(cols[j]).getTitle();
				String coltype = dbmodel.getDBColumnDisplayInfo(cols[j]).getColtype();
				if(value ==null || value.length()==0){
					ErrorManager.showError("信息项："+coltitle+" 必填！");
					return -1;
				}
				
				// 如果是数值类型，判断是否为0
				if (coltype.equals("number")){
					if(DecimalHelper.comparaDecimal(value, "0")==0){
						ErrorManager.showError("信息项："+coltitle+" 不能为零！");
						return -1;
					}
				}
			}
		}
		return 0;
	}
	
	
	/**
	 * 按主键查询业务数据
	 * @param masterid
	 */
	public void qryBusiByPkid(String masterid) {
		logger.error("");
		DBTableModel mdm=null;
		// The table is emptied first, so a null query result leaves it empty.
		tcomp.getDbmodel().clearAll();
		try {
			RemoteSelectHelper rs = new RemoteSelectHelper(getSaveView());
			// Selects from the getSaveView view the rows whose primary-key column equals masterid.
			rs.addparam(getPk(), masterid);
			mdm=rs.select();
			if(mdm!=null){
				tcomp.getDbmodel().bindMemds(mdm);
				tcomp.dataChanged();
			}
			// The loaded table row 0 and card row 0 are marked as saved, so freshly loaded data is
			// not treated as unsaved changes.
			tcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
			if(tcomp.getRowcount()>0){
				tcomp.setRow(0);
			}
			fcomp.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		} catch (Exception e) {
			// A query failure is logged and shown in a dialog, with the table already cleared.
			logger.error("error",e);
			CMessageDialog.errorMessage("提示", e.getMessage());
		}
	}
	
	/*
	 * 查询主键
	 */
	protected String getPk() {
		return tcomp.getPkcolname();
	}
	
	/**
	 * 据要求是否锁定，对面板编辑组件进行锁定
	 * @param islock
	 */
	public void LockCard(boolean islock) {
		// Locking disables every card editor. Unlocking re-enables each editor unless its column
		// is read-only.
		Enumeration<DBColumnDisplayInfo> e=fcomp.getDbmodel().getDisplaycolumninfos().elements();
		while(e.hasMoreElements()){
			DBColumnDisplayInfo col=e.nextElement();
			JComponent editcomp=col.getEditComponent();
			if(islock){
				editcomp.setEnabled(!islock);
			}else{
				editcomp.setEnabled(!col.isReadonly());
			}
		}
	}
	
	protected int onAddedBefore(ISppaneComponent eventcomp, CompEventDefine event) {
		// Card edits are committed before the table adds a record, so pending text stays with the
		// current record.
		fcomp.stopEdit();
		return super.onAddedBefore(eventcomp, event);
	}


}
