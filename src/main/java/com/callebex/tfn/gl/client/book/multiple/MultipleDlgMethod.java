/*
 * Configures a multi-column ledger scheme through three components: a card holding the scheme's
 * master row, a currency table and an item table. installMethod looks the three components up from
 * their configured names and registers for page, edit, column-check, add and request events, and
 * onCompevent then routes each event to a handler. On page initialisation the card's masterid must
 * be non-empty, and both tables are then reloaded from server views filtered by it. Saving sends
 * the modified rows of all three models in one request, then marks the rows saved and reloads both
 * tables. Subclasses supply the item view name and the save table name.
 */
package com.callebex.tfn.gl.client.book.multiple;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 多栏帐方案设置
 * 1.多栏方案 卡片
 * 2.币别 表格
 * 3.科目 表格
 */
public abstract class MultipleDlgMethod extends CompmethodDefine {
	Category logger = Category.getInstance(MultipleDlgMethod.class);
	
	/**
	 * Names of the three parameters through which the designer picks the card, currency table and
	 * item table; installMethod reads the chosen component names from these parameters.
	 */
	public static final String param_comp0 = "卡片元件";
	public static final String param_comp1 = "币别元件";
	public static final String param_comp2 = "科目元件";
	/**
	 * Set by installMethod, and every handler assumes it returned 0; all reads of the master row
	 * use row 0 of comp0.
	 */
	protected Cardcomp comp0;
	protected Tablecomp comp1;
	protected Tablecomp comp2;
	
	public MultipleDlgMethod(String methodname) {
		super(methodname);
		addParam(new CompnameParam(param_comp0));
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
	}
	@Override
	public JPanel setupParamUI(SpcompManager compmgr,
			IParamsetupListener listener, String paramname) {
		// Each of the three component parameters gets a component-name picker; any other parameter
		// name yields no setup panel.
		if (paramname.equals(param_comp0)||paramname.equals(param_comp1)||paramname.equals(param_comp2)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, 
					listener, getParam(paramname)
					, null);
			return pane;
		}
		return null;
	}

	/***************************************************************
	 *		安装
	 ***************************************************************/
	@Override
	public int installMethod(ISpCompmanager compmgr) {
		// The components are resolved in a fixed order, and the first one not found logs an error
		// and returns -1; later fields stay unset and no event listener is installed.
		super.installMethod(compmgr);
		comp0 = (Cardcomp)compmgr.getComp(getParamvalue(param_comp0));
		if (comp0 == null) {
			logger.error("找不到元件卡片元件");
			return -1;
		}
		addRelatecomp(comp0);
		comp1 = (Tablecomp)compmgr.getComp(getParamvalue(param_comp1));
		if (comp1 == null) {
			logger.error("找不到元件币别元件");
			return -1;
		}
		addRelatecomp(comp1);
		comp2 = (Tablecomp)compmgr.getComp(getParamvalue(param_comp2));
		if (comp2 == null) {
			logger.error("找不到元件科目元件");
			return -1;
		}
		addRelatecomp(comp2);
		// The page-initialisation and send-request listeners use an empty component name, while
		// the others are bound to one component each; onCompevent depends on this pairing.
		compmgr.installCompeventListener("页面初始化后", "", this);
		compmgr.installCompeventListener("数据项已修改后", comp0.getCompname(), this);
		compmgr.installCompeventListener("检查表格列能否编辑", comp1.getCompname(), this);
		compmgr.installCompeventListener("命令:发送请求", "", this);
		compmgr.installCompeventListener("命令:新增记录后", comp2.getCompname(), this);
		compmgr.installCompeventListener("命令:插入记录后", comp2.getCompname(), this);
		return 0;
	}
	/***************************************************************
	 *		事件处理函数
	 ***************************************************************/
	@Override
	public int onCompevent(ISppaneComponent eventcomp,	CompEventDefine event) {
		String eventname = event.getEventname();
		// Page and request events are matched by name before the source component is compared,
		// because they are registered without a component.
		if (eventname.equals("页面初始化后")) {
			return onPage();
		} else if (eventname.equals("命令:发送请求")) {
			String key = event.getParamvalue("事件名");
			// Request keys other than 自动编排 and 保存 are ignored but still return 0, so they never
			// reach the superclass.
			if (key.equals("自动编排")) {
				onAutoMatic();
			}else if (key.equals("保存")) {
				onSave();
			}
			return 0;
		} else if (eventcomp.equals(comp0)) {
			if (eventname.equals("数据项已修改后")) {
				return onCondItemAfter(event);
			}
		} else if (eventcomp.equals(comp1)) {
			if (eventname.equals("检查表格列能否编辑")) {
				return onForeignMouse2Click(event);
			}
		} else if (eventcomp.equals(comp2)) {
			if (eventname.equals("命令:新增记录后")
					||eventname.equals("命令:插入记录后")) {
				return onMultItemAddAfter();
			}
		}
		// Events from other sources, or with names not handled above, go to the superclass.
		return super.onCompevent(eventcomp, event);
	}

	/***************************************************************
	 * 		操作
	 ***************************************************************/
	/**
	 * 页面初始化后绑定各元件数据,方案未保存时不能设置
	 */
	protected int onPage() {
		// Editing on the card is stopped before masterid is read from its model.
		comp0.stopEdit();
		String masterid = comp0.getDbmodel().getItemValue(0, "masterid");
		// A null or empty masterid shows an error, returns -1 and loads neither table.
		if (null == masterid || masterid.length()==0) {
			CMessageDialog.errorMessage("错误", "方案还没有保存无法设置");
			return -1;
		}
		setCondEdit();
		onBindForeign(masterid);
		onBindMultipeItem(masterid);
		return 0;
	}
	
	protected void setCondEdit() {
		// fullname and accstage become read-only, and dataChanged refreshes the card so that this
		// takes effect.
		comp0.getDbmodel().getDBColumnDisplayInfo("fullname").setReadonly(true);
		comp0.getDbmodel().getDBColumnDisplayInfo("accstage").setReadonly(true);
		comp0.dataChanged();
	}

	protected void onBindForeign(String masterid) {
		//绑定币别外币元件
		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_multiple_fmdtl_v");
		rsh.addparam("masterid", masterid);
		DBTableModel dm = null;
		try {
		  dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("读取币别数据失败:" + e.getMessage());
			return;
		}
		// The currency model is cleared before binding, so no rows from an earlier load remain.
		comp1.getDbmodel().clearAll();
		comp1.getDbmodel().bindMemds(dm);
		comp1.dataChanged();
		if (comp1.getDbmodel().getRowCount() == 0) {
		  //尚无设置时装入账套的全部币别作为新增行
		  rsh = new RemoteSelectHelper("pub_formoney_v");
		  rsh.addparam("accountsetid",getAccountsetid());
		  DBTableModel dm1 = null;
		  try {
			  dm1 = rsh.select();
		  } catch (Exception e) {
			 logger.error(e);
			}
		  comp1.getDbmodel().clearAll();
		  comp1.getDbmodel().bindMemds(dm1);
		  // Each currency row loaded as a fallback gets the card's masterid and STATUS_NEW, so it
		  // counts as an unsaved new row rather than a stored one.
		  for (int i=0;i<comp1.getDbmodel().getRowCount();i++) {
		  	comp1.getDbmodel().setItemValue(i, "masterid", comp0.getItemvalue(0, "masterid"));
		  	comp1.getDbmodel().setdbStatus(i, DBTableModel.STATUS_NEW);
		  }
		  comp1.dataChanged();
		}
	}
	//绑定科目
	protected void onBindMultipeItem(String masterid) {
		RemoteSelectHelper rsh = new RemoteSelectHelper(getMultipeViewname());
		rsh.addparam("masterid", masterid);
		DBTableModel dm = null;
		//动态的判断辅助类型列
		String auxitem = comp0.getDbmodel().getItemValue(0, "auxitem");
		// Only the first name of the colon-separated list is used. For "a:b", only rows with
		// nvl(a,'0') <> '0' are selected. An empty first name adds no filter.
		String[] items = MultipleAuxHelper.getAuxitemColumnNames(auxitem).split(":");
		if (items!=null && items.length>0) {
			String colname = items[0];
			if (colname!=null&&colname.length()>0) {
				// Because nvl maps null to '0', rows whose column is null are excluded as well.
				rsh.addparam("nvl("+colname+",'0')", "<>", "0",RemoteSelectHelper.VARCHAR);
			}
		}
		try {
		  dm = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			ErrorManager.showError("读取科目数据失败:" + e.getMessage());
			return;
		}
		comp2.getDbmodel().clearAll();
		comp2.getDbmodel().bindMemds(dm);
		comp2.dataChanged();
	}
	
	/**
	 * Name of the server view that item rows are read from, filtered by masterid.
	 */
	protected abstract String getMultipeViewname();//科目
	
	
	
	/********************************************
	 * 事件处理
	 ********************************************/
	//条件改告后
	protected   int onCondItemAfter(CompEventDefine event){
      // Hook for card edits; here it does nothing and returns 0, so the event is not passed to the
      // superclass.
      return 0;
	}
	
	/**
	 * 币别外币
	 */
	//单击选择
	protected int onForeignMouse2Click(CompEventDefine event) {
	  // Each check on the istrue column flips it between "1" and empty; for example, a row holding
	  // "1" becomes "" and only that row is refreshed. A negative row or any other column returns
	  // -1.
	  int row=Integer.parseInt(event.getParamvalue("行"));
	  if (row<0) 
	  	return -1;
	  String colname = event.getParamvalue("列名");
	  if(!colname.equals("istrue")) return -1;
	  String istrue = comp1.getDbmodel().getItemValue(row,"istrue");
	  if(istrue.equals("1")){
	     comp1.getDbmodel().setItemValue(row,"istrue","");
	  }else{
		 comp1.getDbmodel().setItemValue(row,"istrue","1");
	  }
	  comp1.dataChanged(row);
	  return 0;
	}
	
	
	/**
	 * Sent as the auto parameter, "1" or "0", and reset to false after a successful save; nothing
	 * in this class sets it to true.
	 */
	protected boolean isAutoMatic = false;

	protected void onAutoMatic() {
	}
	
	protected void onSave() {
		// All three editors are stopped so that pending edits reach the models before the modified
		// rows are collected.
		comp0.stopEdit();
		comp1.stopEdit();
		comp2.stopEdit();
		DBTableModel conddm  = comp0.getDbmodel().getModifiedData();
		DBTableModel fmdm    = comp1.getDbmodel().getModifiedData();
		DBTableModel itemdm  = comp2.getDbmodel().getModifiedData();
		// When none of the three models has a modified row, the user is told there is nothing to
		// save and no request is sent.
		if (conddm.getRowCount()==0
				&& fmdm.getRowCount() == 0 
				&& itemdm.getRowCount()==0) {
			CMessageDialog.infoMessage("提示", "没有可保存的数据");
			return;
		}
		//再看数据的校验
		int re = onCheck();
		if (re != 0) return;
		//提交
		DataCommand dc1 = new DataCommand();
		dc1.setDbmodel(conddm);
		DataCommand dc2 = new DataCommand();
		dc2.setDbmodel(fmdm);
		DataCommand dc3 = new DataCommand();
		dc3.setDbmodel(itemdm);
		ParamCommand pc = new ParamCommand();
		pc.addParam("auto", isAutoMatic?"1":"0");
		pc.addParam("masterid", comp0.getDbmodel().getItemValue(0, "masterid"));
		pc.addParam("savetable", getSaveTable());
		ClientRequest req = new ClientRequest(getSaveCommand());
		req.addCommand(dc1);
		req.addCommand(dc2);
		req.addCommand(dc3);
		req.addCommand(pc);
		ServerResponse resp = null;
		try{
			resp = SendHelper.sendRequest(req);
		}catch(Exception e){
			logger.error(e);
			ErrorManager.showError("保存失败:" + e.getMessage());
			return;
		}
		String cmd = resp.getCommand();
		// Any reply other than +OK is shown as the error text, and the row statuses are left
		// unchanged.
		if (!cmd.equals("+OK")) {
			ErrorManager.showError(cmd);
			return;
		}
	  //设置数据存储状态
		comp0.getDbmodel().setdbStatus(0, DBTableModel.STATUS_SAVED);
		for (int r=0;r<comp1.getDbmodel().getRowCount();r++) {
			comp1.getDbmodel().setdbStatus(r, DBTableModel.STATUS_SAVED);
		}
		for (int r=0;r<comp2.getDbmodel().getRowCount();r++) {
			comp2.getDbmodel().setdbStatus(r, DBTableModel.STATUS_SAVED);
		}
	  isAutoMatic = false;
		// The stored rows are bound again, so rows first stored by this save hold the keys it drew.
		onBindForeign(comp0.getDbmodel().getItemValue(0, "masterid"));
		onBindMultipeItem(comp0.getDbmodel().getItemValue(0, "masterid"));
		CMessageDialog.infoMessage("提示", "保存完成！");
	}	
	//保存
	protected String getSaveCommand() {
		// Default server command for the save request; subclasses may override it.
		return "GL:保存多栏项目设置";
	}
	//保存表
	protected abstract String getSaveTable();
	
	//科目新增后
  protected int onMultItemAddAfter() {
   	// Called after a row is added or inserted in the item table. The current row gets the card's
   	// masterid and the account set id, and setRow selects the same row again after the full
   	// refresh.
   	int row = comp2.getRow();
   	if (row<0) return -1;
   	String masterid = comp0.getDbmodel().getItemValue(0, "masterid");
 	  comp2.getDbmodel().setItemValue(row, "masterid", masterid);
 	  comp2.getDbmodel().setItemValue(row, "accountsetid", getAccountsetid());
 	  comp2.dataChanged();
 	  comp2.setRow(row);
	  return 0;
  }
  
  protected int onCheck() {
  	//至少要选择一个币别
  	for (int r=0;r<comp1.getRowcount();r++) {
  		// Returns 0 at the first currency row whose istrue is "1"; for example, rows "" and "1"
  		// return at the second row. With no rows, or none selected, an error is shown and -1 stops
  		// the save.
  		if (comp1.getDbmodel().getItemValue(r, "istrue").equals("1")) return 0;
  	}
  	ErrorManager.showError("至少要选择一种币别");
  	return -1;
  }
  
}
