/*
 * Drives a master/detail editing page whose detail rows each pair with a row of a separately
 * loaded extension table, kept in step by temporary key. installMethod resolves the extension
 * component and subscribes to events, and onCompevent routes each event to a handler. queryDetail
 * loads exttablemodel for the chosen master row, and afterNewdetail, onExtItem and onExtDelete
 * keep it aligned with the detail rows. onExtendPage edits the data in an ExtDlg, copies it back
 * and fires a save. save sends master, detail and, during that window, extension changes in one
 * request.
 */
package com.callebex.tfn.base.systemop.extension;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.method.tpmethod.MasterdetailEditMethod;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;
import com.callebex.tpexp.tpclient.page.Pagedefine;
import com.callebex.tpexp.tpclient.page.Pagefactory;

import javax.swing.JPanel;

import org.apache.log4j.Category;

/**
 * 通用扩展总单细目方法
 */
public class ExtMaterDetailMethod extends MasterdetailEditMethod {
	Category logger=Category.getInstance(ExtMaterDetailMethod.class);
	private static final String method_name = "系统:通用扩展总单细目方法";
	private static final String param_exttable = "扩展表格元件";

	private ISppaneComponent exttablecomp = null;

	public ExtMaterDetailMethod() {
		super(method_name);
	}

	public String getDesc() {
		return "通用扩展总单细目编辑";
	}

	protected void installParam() {
		super.installParam();
		addParam(new CompnameParam(param_exttable));
	}
	public JPanel setupParamUI(SpcompManager compmgr,
							   IParamsetupListener listener, String paramname) {
		if (paramname.equals(param_exttable) || paramname.equals(param_exttable)) {
			SelectcompnamePane pane = new SelectcompnamePane(compmgr, listener, getParam(paramname), null);
			return pane;
		} else {
			return super.setupParamUI(compmgr, listener, paramname);
		}
	}
	/**
	 * Returns the parent's nonzero code unchanged, -1 when the configured extension component is
	 * missing, and otherwise 0 after registering the listeners. The send-request listener names no
	 * component.
	 */
	public int installMethod(ISpCompmanager compmgr) {
		int r=super.installMethod(compmgr);
		if(r!=0) return r;
		this.exttablecomp=compmgr.getComp(getParamvalue(param_exttable));
		if(exttablecomp==null){
			logger.error("无法加载元件"+getParamvalue(param_exttable));
			return -1;
		}
		compmgr.installCompeventListener("命令:发送请求", "", this);
		compmgr.installCompeventListener("数据项已修改后", compmaster.getCompname(), this);
		compmgr.installCompeventListener("数据项已修改后", exttablecomp.getCompname(), this);
		compmgr.installCompeventListener("命令:删除记录前", compdetail.getCompname(),this);
		compmgr.installCompeventListener("检查表格列能否编辑", compmaster.getCompname(), this);		
		return 0;
	}
	
	/**
	 * Order matters: the send-request command is handled first whatever its source, and a null
	 * source otherwise goes to the parent. The later branches match both the source component and
	 * the event name, and anything unmatched falls back to the parent.
	 */
	public int onCompevent(ISppaneComponent eventcomp, CompEventDefine event) {
		if (event.getEventname().equals("命令:发送请求")) {
			return onExtendPage();
		} else if (eventcomp == null) {
			return super.onCompevent(eventcomp, event);
		} else if (eventcomp.equals(compdetail) && event.getEventname().equals("命令:删除记录前")) {
	        return onExtDelete();
		} else if (eventcomp.equals(exttablecomp) && event.getEventname().equals("数据项已修改后")) {
			return onExtItem(event);		
		} else if (eventcomp.equals(compmaster) && event.getEventname().equals("数据项已修改后")) {
			return onTypeItem(event);				
		} else if (eventcomp.equals(compmaster) && event.getEventname().equals("检查表格列能否编辑")) {
			return onBeforeEdit(event);
		} else if (eventcomp.equals(compmaster) && event.getEventname().equals("命令:删除记录前")) {
			// For the master, the default-data guard runs first, and its -1 stops before
			// beforeDelmaster.
			int r=onBeforeDel(event);
			if(r!=0) return r;
			return beforeDelmaster(compmaster, compdetail, event);			
		} else {
			return super.onCompevent(eventcomp, event);
		}
	}
	
	/**
	 * extcomp is set only inside onExtendPage and cleared in its finally block, so save adds
	 * extension changes only while it runs in that window. exttablemodel is null until a select in
	 * queryDetail succeeds, and is reset to null when one fails.
	 */
	private ISppaneComponent extcomp = null;
	private DBTableModel exttablemodel=null;
	private int onExtendPage(){
		if(AuthConstant.isActionAble(AuthConstant.button_extmater)!=0) return -1;
		// Ending edits first commits any open cell edit before the master row's values are read.
		compmaster.stopEdit();
		exttablecomp.stopEdit();
		try{
	        int row = compmaster.getRow();
			if (row < 0) return -1;
	        String pagename = compmaster.getDbmodel().getItemValue(
	                row, "extpage");
			if (pagename == null || pagename.length() == 0) {
				ErrorManager.showError("没有指定扩展页面！");
				return -1;
			}
			String compname = compmaster.getDbmodel().getItemValue(row,
					"extcomp");
			if (compname == null || compname.length() == 0) {
				ErrorManager.showError("没有指定扩展页面的数据元件！");
				return -1;
			}
			String tablename = compmaster.getDbmodel().getItemValue(
					row, "exttable");			
			if (tablename == null || tablename.length() == 0) {
				ErrorManager.showError("没有指定扩展表！");
				return -1;
			}	        
			if (exttablemodel == null) {
				ErrorManager.showError("没有加载扩展表数据！");
				return -1;
			}
			Pagedefine page = Pagefactory.createPage(pagename);
			extcomp = page.getComp(compname);
			ExtDlg dlg = new ExtDlg(page, extcomp, exttablemodel);
			dlg.pack();
			dlg.setVisible(true);
			// Any result but affirmed leaves the detail and extension models untouched and returns
			// -1.
			if (dlg.getDialogResult() != ExtDlg.RESULT_AFFIRMED) {
				return -1;
			}
			DBTableModel dm = dlg.getExtendsDbmodel();
			compdetail.getDbmodel().clearAll();
			compdetail.getDbmodel().bindMemds(dm);
			
			exttablemodel.clearAll();
			exttablemodel.bindMemds(dm);
			String colname="";
			DBColumnDisplayInfo info=null;
			// Copies each column's updateable flag, matched by database name, from the dialog
			// model when that model has the column; other columns keep their flag.
			for(int i=0;i<exttablemodel.getColumnCount();i++){
				colname=exttablemodel.getColumnDBName(i);
				info=dm.getDBColumnDisplayInfo(colname);
				if(info!=null){
					exttablemodel.getDBColumnDisplayInfo(colname).setUpdateable(info.isUpdateable());
				}
			}
			// For example, typeid 7 on the master row sets typeid 7 on every detail row.
			String typeid = compmaster.getItemvalue(row, "typeid");
			for (int i = 0; i < compdetail.getRowcount(); i++) {
				compdetail.getDbmodel().setItemValue(i, "typeid", typeid);
			}
			compdetail.dataChanged();
			// save
			int r=compmgr.fireSaveevent();
			if(r!=0) return -1;
		}finally{
			// Runs even on early returns, so later saves send no extension table changes.
			extcomp=null;
		}
		return 0;
	}	
	/**
	 * Returns 0 without a request when there is no current master row, or when its status is 0 and
	 * no detail rows are modified. Otherwise it stamps accountsetid on the modified detail rows
	 * and validates them. It then sends the parameter block plus the master, detail and optional
	 * extension changes, whose results come back at positions 1, 2 and 3.
	 */
	protected int save(ISppaneComponent compmaster,ISppaneComponent compdetail,CompEventDefine event){
		compmaster.stopEdit();
		compdetail.stopEdit();
		DBTableModel ddm=compdetail.getDbmodel().getModifiedData();
		int mrow=compmaster.getRow();
		if(mrow<0) return 0;
		int status = compmaster.getDbmodel().getdbStatus(mrow);
		if(status==0&&ddm.getRowCount()==0){
			//数据没有被修改,直接返回
			return 0;
		}
		for(int i=0;i<ddm.getRowCount();i++){
			ddm.setItemValue(i,"accountsetid", this.getAccountsetid());
		}
		//检查合法性
		String extcode=null,extname=null;
		// The first row with an empty extcode, an extcode ending in '.', or an empty extname shows
		// an error and returns -1 before anything is sent. For example, "A.01." is rejected and
		// "A.01" passes.
		for(int i=0;i<ddm.getRowCount();i++){
			extcode=ddm.getItemValue(i, "extcode");
			if(extcode==null||extcode.length()==0){
				ErrorManager.showError("项目编码不能为空!");
				return -1;
			}
			if(extcode.endsWith(".")){
				ErrorManager.showError("项目编码"+extcode+"不合法，不能以'.'结尾!");
				return -1; 
			}
			extname=ddm.getItemValue(i, "extname");
			if(extname==null||extname.length()==0){
				ErrorManager.showError("项目名称不能为空！");
				return -1; 
			}			
		}

		ParamCommand pcmd = new ParamCommand();
		pcmd.addParam("mastertablename", compmaster.getTablename());
		pcmd.addParam("detailtablename", compdetail.getTablename());
		pcmd.addParam("masterviewname", compmaster.getViewname());
		pcmd.addParam("detailviewname", compdetail.getViewname());
		pcmd.addParam("exttablename",compmaster.getDbmodel().getItemValue(mrow, "exttable"));
		ClientRequest req = new ClientRequest("SYS:保存通用扩展");
		req.addCommand(pcmd);
		DataCommand dcmd = new DataCommand();
		req.addCommand(dcmd);
		DBTableModel mdm = compmaster.getDbmodel()
				.getModifiedData();
		dcmd.setDbmodel(mdm);
		dcmd = new DataCommand();
		req.addCommand(dcmd);
		dcmd.setDbmodel( ddm);
		if(extcomp!=null){
			//保存扩展表格
			DataCommand dc1=new DataCommand();
			dc1.setDbmodel(this.exttablemodel.getModifiedData());
			req.addCommand(dc1);
		}
		try {
			setWaitcursor();
			ServerResponse resp = SendHelper.sendRequest(req);
			if (!resp.getCommand().startsWith("+OK")) {
				ErrorManager.showError(resp.getCommand());
				return -1;
			}
			ResultCommand mresult = (ResultCommand) resp.commandAt(1);
			ResultCommand dresult = (ResultCommand) resp.commandAt(2);

			// Row results are applied and deleted rows cleared before the result codes are
			// checked, so these changes remain even when -1 follows.
			compmaster.getDbmodel().setResult(mresult.getLineresults());
			fireRowdbstatuschanged(compmaster, mresult.getLineresults());
			compmaster.getDbmodel().clearDeleted();

			compdetail.getDbmodel().setResult(dresult.getLineresults());
			fireRowdbstatuschanged(compdetail, dresult.getLineresults());
			compdetail.getDbmodel().clearDeleted();
			
			StringBuffer errmsg = new StringBuffer();
			// A detail failure is added to the master's message when both fail; a detail-only
			// failure gets its own message.
			if (mresult.getResult() != 0) {
				errmsg.append("保存" + compmaster.getTitle() + "失败："
						+ mresult.getMessage());
				if (dresult.getResult() != 0) {
					errmsg.append(compdetail.getTitle() + "失败："
							+ dresult.getMessage());
				}
				ErrorManager.showError(errmsg.toString());
				return -1;
			} else if (dresult.getResult() != 0) {
				ErrorManager.showError("保存" + compdetail.getTitle() + "失败："
						+ dresult.getMessage());
				return -1;
			}
			// With three or fewer commands there is no extension result to apply, and the save
			// counts as done.
			if(resp.getCommandcount()<=3){
				return 0;
			}
			ResultCommand eresult = (ResultCommand) resp.commandAt(3);
			// Extension rows are matched to their results by the temporary keys copied from the
			// detail rows.
			exttablemodel.setResultByTmppkid(eresult.getLineresults());
			exttablemodel.clearDeleted();
			if(eresult.getResult()==0) return 0;
			ErrorManager.showError("保存扩展表失败：" + eresult.getMessage());
			return -1;
		} catch (Exception e) {
			logger.error("error",e);
			ErrorManager.showError(e.getMessage());
			return -1;
		} finally {
			setDefaultcursor();
		}
	}
	/**
	 * Once the parent has loaded the detail rows, extension rows are selected from the view named
	 * by the master's extview, filtered by typeid. A row lacking exttable or typeid leaves
	 * exttablemodel as it was.
	 */
	protected void queryDetail(ISppaneComponent compmaster,ISppaneComponent compdetail,CompEventDefine event){
		super.queryDetail(compmaster, compdetail, event);
		int row=Integer.parseInt(event.getParamvalue("行"));		
		String extview = compmaster.getDbmodel().getItemValue(row,
				"extview");
		String exttable=compmaster.getDbmodel().getItemValue(row, "exttable");
		if(exttable==null||exttable.length()==0){
			return ;
		}
		String typeid = compmaster.getDbmodel().getItemValue(row,
				"typeid");
		if(typeid==null||typeid.length()==0){
			return ;
		}
		RemoteSelectHelper rsh = new RemoteSelectHelper(extview);
		rsh.addparam("typeid", typeid);
		try {
			exttablemodel = rsh.select();
		} catch (Exception e) {
			logger.error(e);
			exttablemodel = null;
			return ;
		}
		// Rows are paired by index, so on a count mismatch the error is shown and no temporary
		// keys are copied.
		if(compdetail.getRowcount()!=exttablemodel.getRowCount()){
			//扩展项记录数和扩展表中记录数不一致
			ErrorManager.showError("通用扩展项记录数和扩展表中记录数不一致！");
			return ;
		}
		// For example, detail row 2's temporary key goes onto extension row 2, which is how
		// getTmppkRow finds it later.
		for(int i=0;i<compdetail.getDbmodel().getRowCount();i++){
			exttablemodel.getRecordThunk(i).setTmppkid(compdetail.getDbmodel().getTmppkid(i));
		}
	}
	/**
	 * With 4 extension rows, the new row lands at index 4, is bound to the new detail row and
	 * takes its temporary key.
	 */
	protected void afterNewdetail(ISppaneComponent compmaster,ISppaneComponent compdetail,CompEventDefine event){
		super.afterNewdetail(compmaster, compdetail, event);
		if(exttablemodel==null||exttablemodel.getRowCount()==0) return ;
		int drow = compdetail.getRow();
		int trow=exttablemodel.getRowCount();
		exttablemodel.appendRow();
		exttablemodel.bindDbmodel(compdetail.getDbmodel(), drow, trow);
		exttablemodel.getRecordThunk(trow).setTmppkid(compdetail.getDbmodel().getTmppkid(drow));
	}
	/**
	 * Removes the extension row paired with the selected detail row. Returns 0 when no extension
	 * rows exist, and -1 when no detail row is selected or no pair is found.
	 */
	private int onExtDelete(){
		int r;
		if(exttablemodel==null||exttablemodel.getRowCount()==0) return 0;
		r=compdetail.getRow();
		if(r<0) return -1;
		int fr=getTmppkRow(r);
		if(fr<0) return -1;
		exttablemodel.removeRow(fr);
		return 0;
	}
	/**
	 * The event's row index is looked up in the detail model to get the temporary key of the
	 * extension row that receives the value.
	 */
	private int onExtItem(CompEventDefine event) {
		int r;
		String colname, value;
		if(exttablemodel==null||exttablemodel.getRowCount()==0) return 0;
		r = Integer.parseInt(event.getParamvalue("行"));
		colname = event.getParamvalue("列名");
		value = event.getParamvalue("值");
		int fr=getTmppkRow(r);
		if(fr<0) return -1;
		exttablemodel.setItemValue(fr, colname, value);
		return 0;
	}
	/**
	 * Only the master's exttable column counts: its value is also written to extview, the view
	 * queryDetail selects from.
	 */
	private int onTypeItem(CompEventDefine event){
		int r;
		String colname, value;
		colname = event.getParamvalue("列名");
		if(!colname.equals("exttable")){
			return 0;
		}
		r = Integer.parseInt(event.getParamvalue("行"));
		value = event.getParamvalue("值");		
		compmaster.getDbmodel().setItemValue(r, "extview", value);
		compmaster.dataChanged(r);
		return 0;
	}
	/**
	 * Refuses the edit with -1 for a negative row or an initflag of "1"; other rows, including
	 * those without initflag, are editable.
	 */
	private int onBeforeEdit(CompEventDefine event){
		int row=Integer.parseInt(event.getParamvalue("行"));
		if(row<0) return -1;
		String initflag=compmaster.getDbmodel().getItemValue(row,"initflag");
		if("1".equals(initflag)) return -1;
		return 0;
	}	
	private int onBeforeDel(CompEventDefine event){
		int row=compmaster.getRow();
		if(row<0) return -1;
		String initflag=compmaster.getDbmodel().getItemValue(row,"initflag");
		if("1".equals(initflag)){
			ErrorManager.showError("系统缺省数据，不允许删除！");
			return -1;
		}
		return 0;		
	}
	// Finds the row of the extension table that shares the detail row's temporary key
	private int getTmppkRow(int r){
		String tmppkid=compdetail.getDbmodel().getTmppkid(r);
		for(int i=0;i<this.exttablemodel.getRowCount();i++){
			if(exttablemodel.getTmppkid(i)==tmppkid) return i;
		}
		return -1;
	}
	/**
	 * After the parent runs, every master and detail row marked deleted goes back to saved and is
	 * redrawn, and -1 is returned in every case.
	 */
	protected int beforeDelmaster(ISppaneComponent compmaster,ISppaneComponent compdetail,CompEventDefine event){
		super.beforeDelmaster(compmaster, compdetail, event);
		for(int row=0;row<compmaster.getRowcount();row++){
			if(compmaster.getDbmodel().getdbStatus(row)==DBTableModel.STATUS_DELETED){
				compmaster.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
				compmaster.dataChanged(row);
			}
		}
		for(int row=0;row<compdetail.getRowcount();row++){
			if(compdetail.getDbmodel().getdbStatus(row)==DBTableModel.STATUS_DELETED){
				compdetail.getDbmodel().setdbStatus(row, DBTableModel.STATUS_SAVED);
				compdetail.dataChanged(row);
			}
		}
		return -1;
	}	
	public static void main(String [] args){
		ExtMaterDetailMethod m=new ExtMaterDetailMethod();
		CompmethodFactory.registryMethod(m);
	}	
}
