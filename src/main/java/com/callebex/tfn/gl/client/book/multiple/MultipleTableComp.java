/*
 * Table component listing the multi-column ledger schemes of an account set. It fills accountsetid
 * on new rows, derives each row's type and full name from the chosen account and scheme name, and
 * limits account lookups to accounts in use. It handles two request commands: one opens a detail
 * dialog for a saved scheme and reloads its row afterwards, the other deletes a scheme either
 * locally or on the server.
 */
package com.callebex.tfn.gl.client.book.multiple;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

/**
 * 总账.账簿.多栏账方案_table
 */
public class MultipleTableComp extends Tablecomp{
	Category logger = Category.getInstance(MultipleTableComp.class);
	public static final String COMPNAME = "总账.账簿.多栏账方案_table";
	public static final String COMPDESC = "多栏账方案";
	/**
	 * Names of the commands this component answers; loadCmdmap fills only the keys, and every
	 * value is empty.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();
	
	
	public MultipleTableComp() {
		super();
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPDESC;
		title = compdesc;
		loadCmdmap();
	}
	public static MultipleTableComp createComp(){
		CompModel model = CompModel.create(COMPNAME);
		// Returns null when no component model exists under COMPNAME. Otherwise the model's values
		// replace the constructor defaults before the base table setup and the advanced properties
		// are loaded.
		if(model==null) return null;
		MultipleTableComp comp = new MultipleTableComp();
		comp.compname = model.getCompname();
		comp.compdesc = model.getCompdesc();
		comp.comptype = model.getComptype();
		comp.dbtablename = model.getDbtablename();
		comp.dbviewname = model.getDbviewname();
		CompCreatBase.onTablecompBase(model, comp);
		comp.loadAdvanceprop();
		return comp;
	}
	//初始化命令
	protected void loadCmdmap() {
		cmdmap.clear();
		cmdmap.put("设置方案","");
		cmdmap.put("删除方案","");
	}
	@Override
	public HashMap<String, String> getHanldeMap() {
		return cmdmap;
	}
	/**
	 * 录入科目时控制只能录入使用中的科目
	 */
	@Override
	public String getHovOtherWheres(String colname){
		// Lookups on accountcode get the extra filter usestatus = 1; other columns keep the
		// superclass filter.
		if(colname.equals("accountcode"))
			return "usestatus = 1";
		return super.getHovOtherWheres(colname);
	}
	@Override
	public int onEventHandle(CompEventDefine event) {
		String eventname = event.getEventname();
		if (eventname.equals("命令:新增记录后")) {
			return onAddAfter();
		}else if (eventname.equals("数据项已修改后")) {
			return onItem(event);
		}else if (eventname.equals("命令:发送请求")) {
			// Request keys other than the two commands are ignored but still return 0.
			String key = event.getParamvalue("事件名");
			if (key.equals("设置方案")) {
				onCastDetail();
			} else if (key.equals("删除方案")) {
				onCastDelete();
			}
			return 0;
		}
		return super.onEventHandle(event);
	}
	
	/***********************************************
	 * 事件处理
	 ***********************************************/
	/**
	 * 新增记录后
	 */
	private int onAddAfter(){
		int row = getRow();
		if(row < 0) return -1;
	  getDbmodel().setItemValue(row, "accountsetid", getAccountsetid());
		dataChanged(row);
		return 0;
	}
	/**
	 * 数据项已修改后
	 */
	private int onItem(CompEventDefine event) {
		String colname = event.getParamvalue("列名");
		String value = event.getParamvalue("值");
		// The row arrives as a text parameter; the row is refreshed after every edit, including
		// edits to columns with no derivation.
		int row = Integer.parseInt(event.getParamvalue("行"));
		if (colname.equals("accountid")) {
			onAccountid(row, value);
		}else if (colname.equals("multiplename")) {
			onFullname(row);
		}
		dataChanged(row);
		return 0;
	}
	/**
	 * 科目选择，多栏格式自动匹配
	 */
	private void onAccountid(int row,String accountid) {
		// An empty account clears mulipletype. Otherwise a leaf account gives "2" and a non-leaf
		// account gives "1", which onCastDetail uses to choose a page, and the full name is
		// rebuilt.
		if (accountid == null||accountid.length()==0) {
			getDbmodel().setItemValue(row, "mulipletype", "");
		}else{
		  TAccountInfo accinfo = TAccountManager.getInstance(getAccountsetid()).getAccountInfo(accountid);
			if (accinfo.isLeaf()) getDbmodel().setItemValue(row, "mulipletype", "2");
			else                  getDbmodel().setItemValue(row, "mulipletype", "1");
			onFullname(row);
		}
	}
	//拼多栏全名
	private void onFullname(int row) {
		String multiplename = getDbmodel().getItemValue(row, "multiplename");
		String accountcode = getDbmodel().getItemValue(row, "accountcode");
		// The full name joins the scheme name and account code with a bar; for example, "Cost" and
		// "5001" give "Cost|5001".
		getDbmodel().setItemValue(row, "fullname", multiplename+"|"+accountcode);
	}
	/**
	 * 设置方案详情
	 */
	private void onCastDetail() {
		//动态显示不同的页面
		int row = getRow();
		if (row < 0) return;
		// Only rows with STATUS_SAVED can be detailed, since the reload below needs the stored
		// masterid.
		if (getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED) {
			ErrorManager.showError("非保存状态，不能设置！");
			return;
		}
		String mulipletype = getDbmodel().getItemValue(row, "mulipletype");
		// Type "1" opens the account page and "2" the accounting page, each with its own card
		// name; any other type opens no dialog but still reloads the row.
		if (mulipletype.equals("1")) {
			Pagedefine page = Pagefactory.createPage("总账.账簿.设置科目多栏");
			MultiplebaseDlg dlg = new MultiplebaseDlg(page, getDbmodel(), row, "总账.账簿.多栏账科目方案_card");
			dlg.pack();
			dlg.setVisible(true);
		} else if (mulipletype.equals("2")) {
			Pagedefine page = Pagefactory.createPage("总账.账簿.设置核算多栏");
			MultiplebaseDlg  dlg = new MultiplebaseDlg(page, getDbmodel(), row, "总账.账簿.多栏账核算方案_card");
			dlg.pack();
			dlg.setVisible(true);
		}
		//重新读取方案
		String masterid = getDbmodel().getItemValue(row, "masterid");
		// After setVisible returns, the scheme is read again by masterid and the first result row
		// is copied over this table row, which is then marked saved. If the result is empty or the
		// read fails, the row stays as it was.
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_multiple_doc_v");
		rsh.addparam("masterid", masterid);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			return;
		}
		if (dm.getRowCount() > 0) {
			getDbmodel().bindDbmodel(dm, 0, row);
			getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
			dataChanged(row);
		}
	}
	/**
	 * 删除多栏设置
	 */
	private void onCastDelete() {
		int row = getRow();
		if (row < 0) return;
		//弹出提示,点到是才真正删除
	  int r = JOptionPane.showConfirmDialog(null, "方案删除将不可恢复，是否继续？", "询问", 
										  JOptionPane.OK_CANCEL_OPTION);
	  // OK_OPTION equals YES_OPTION in Swing, so only OK continues.
	  if(r != JOptionPane.YES_OPTION) return;
		//先看是否已经保存
		if (getDbmodel().getdbStatus(row) == DBTableModel.STATUS_NEW) {
			getDbmodel().removeRow(row);
			dataChanged();
			return;
		}
		//否则提交给服务器
		String masterid = getDbmodel().getItemValue(row, "masterid");
		ClientRequest req = new ClientRequest("GL:删除多栏账方案");
		req.addCommand(new StringCommand(masterid));
		ServerResponse resp = null;
		try{
			resp = SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
		getDbmodel().removeRow(row);
		dataChanged();
	}
	
	/**
	 * Alternate factory that returns the same component as createComp, typed as Compbase.
	 */
	public static Compbase createComp_2(){
		return createComp();
	}
}
