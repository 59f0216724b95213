/*
 * Runs a general-ledger page for automatic transfer templates, bound to three page components: a
 * card of voucher-generation settings, a master grid of templates and a detail grid of transfer
 * entries. installMethod must run before any event arrives, because it resolves and stores the
 * components that every handler reads. onCompevent sends page-level events and command buttons to
 * the voucher and template actions, and sends master-grid and detail-grid events to handlers that
 * fill columns, open dialogs and validate before save. Server requests and remote selects do the
 * real work, and the master grid's rows are updated from their replies.
 */
package com.callebex.tfn.gl.client.transfertemplate;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.auth.client.enginer.ClientauthManager;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.np.utils.SendhelpwithThread;
import com.callebex.tfn.common.RunFreepageHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherReadComp;
import com.callebex.tfn.gl.client.voucher.modality.VoucherModalityHelper;
import com.callebex.tfn.mainframe.maintabberbar.SplitpagerunJpane;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.RowchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.freepage.SpcompManager;
import com.callebex.tpexp.tpclient.method.CompmethodDefine;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;
import com.callebex.tpexp.tpclient.method.CompnameParam;
import com.callebex.tpexp.tpclient.method.IParamsetupListener;
import com.callebex.tpexp.tpclient.method.ISpCompmanager;
import com.callebex.tpexp.tpclient.method.SelectcompnamePane;

import java.util.HashSet;

import javax.swing.JPanel;

import org.apache.log4j.Category;

public class TransfertemplateMethod extends CompmethodDefine{
	public final static String methodname="总账:凭证自动转账模板专属方法";
	public final static String desc="凭证自动转账相关处理";
	/**
	 * Parameter keys. installParam registers each key, and installMethod reads back the configured
	 * component name under the same key.
	 */
	public static final String param_comp0="自动转账卡片元件"; 
	public static final String param_comp1="自动转账总单元件";
	public static final String param_comp2="自动转账细单元件";
	
	
	Category logger = Category.getInstance(TransfertemplateMethod.class);
	
	/**
	 * Card component. Row 0 holds the voucher-generation settings that genVoucher sends as the
	 * first command of its request.
	 */
	private ISppaneComponent comp0;
	/**
	 * Master grid of templates. Its rows are matched to server results by the transferid column.
	 */
	private ISppaneComponent comp1;
	/**
	 * Detail grid holding the transfer entries of the selected template.
	 */
	private ISppaneComponent comp2;
	
	/**
	 * The parameters are registered here, so they already exist when setupParamUI or installMethod
	 * look them up with getParam.
	 */
	public TransfertemplateMethod() {
		super(methodname);
		installParam();
	}

	protected void installParam(){
		addParam(new CompnameParam(param_comp0));
		addParam(new CompnameParam(param_comp1));
		addParam(new CompnameParam(param_comp2));
	}
	
	public String getDesc(){
		return desc;
	}
	
	@Override
	public JPanel setupParamUI(SpcompManager compmgr, IParamsetupListener listener,String paramname) {
		if(!paramname.equals(param_comp0)&&!paramname.equals(param_comp1)&&!paramname.equals(param_comp2))return null;
		JPanel pane=new SelectcompnamePane(compmgr,listener,getParam(paramname),null);
		return pane;
	}
	
	/**
	 * Resolves the components in a fixed order and stops at the first one it cannot find,
	 * returning -1. Later fields then stay unset and no event listener is registered.
	 * Page-initialisation and send-request events are registered with an empty component name, and
	 * the remaining events are tied to the master or detail component's name.
	 */
	public int installMethod(ISpCompmanager compmgr){
		super.installMethod(compmgr);
		
		comp0=compmgr.getComp(getParamvalue(param_comp0));
		if(comp0==null){
			logger.error("找不到元件"+param_comp0);
			return -1;
		}
		addRelatecomp(comp0);
		
		comp1=compmgr.getComp(getParamvalue(param_comp1));
		if(comp1==null){
			logger.error("找不到元件"+param_comp1);
			return -1;
		}
		addRelatecomp(comp1);
		
		comp2=compmgr.getComp(getParamvalue(param_comp2));
		if(comp2==null){
			logger.error("找不到元件"+param_comp2);
			return -1;
		}
		addRelatecomp(comp2);
		
		compmgr.installCompeventListener("页面初始化后","",this);
		
		compmgr.installCompeventListener("检查表格列能否编辑",comp1.getCompname(),this);
		compmgr.installCompeventListener("命令:新增记录后",comp1.getCompname(),this);
		compmgr.installCompeventListener("命令:保存前",comp1.getCompname(),this);
		
		compmgr.installCompeventListener("检查表格列能否编辑",comp2.getCompname(),this);
		compmgr.installCompeventListener("数据项已修改后",comp2.getCompname(),this);
		compmgr.installCompeventListener("命令:新增记录后",comp2.getCompname(),this);
		compmgr.installCompeventListener("命令:插入记录后",comp2.getCompname(),this);
		compmgr.installCompeventListener("命令:保存前",comp2.getCompname(),this);
		
		compmgr.installCompeventListener("命令:发送请求","",this);
		return 0;
	}
	
	/**
	 * Tests the page-level event names first, then the source component. It returns -1 to veto
	 * when a permission check, save validation or column check refuses, and 0 in every other case.
	 */
	public int onCompevent(ISppaneComponent eventcomp,CompEventDefine event){
		String eventname=event.getEventname();
		if(eventname.equals("页面初始化后")){
			onPage();
		}else if(eventname.equals("命令:发送请求")){
			// The event's "事件名" parameter selects the command. Generating and deleting vouchers
			// both require AuthConstant.isActionAble to return 0 first.
			String action=event.getParamvalue("事件名");
			if(action.equals("生成凭证")){
				String authname = AuthConstant.bution_crepz;
				if(AuthConstant.isActionAble(authname)!=0){
					return -1;
				}
				genVoucher();
			}else if(action.equals("查看凭证")){
				onSeeVoucher();
			}else if(action.equals("检查")){
				onCheck();
			}else if(action.equals("删除凭证")){
				String authname = AuthConstant.bution_delpz;
				if(AuthConstant.isActionAble(authname)!=0){
					return -1;
				}
				onDeleteVoucher();
			}else if(action.equals("删除")){
				// Builds a permission item from a fixed product name, the last dot-separated
				// segment of the page name and a fixed suffix. For example, page name "总账.自动转账"
				// gives "总账系统.自动转账.能否删除". Without the permission, nothing happens and 0 is
				// returned.
				String prodname = "总账系统";
				String pagename = compmgr.getPagename();
				int lastindex = pagename.lastIndexOf(".");
				String opname = pagename.substring(lastindex+1);
				String authitem = prodname+"."+opname+"."+"能否"+"删除";
				
				boolean isop = ClientauthManager.getInstance().isActionenable(authitem);
				if(isop){
					onDeleteTemplate();
				}
			}
		}else if(eventcomp.equals(comp1)){
			if(eventname.equals("命令:新增记录后")){
				onAddMasterAfter();
			}else if(eventname.equals("检查表格列能否编辑")){
				onBeforEditMaster(event);
			}else if(eventname.equals("命令:保存前")){
				return onSaveDocBefore();
			}
		}else if(eventcomp.equals(comp2)){//细单
			if(eventname.equals("数据项已修改后")){
				onItem(event);
			}else if(eventname.equals("检查表格列能否编辑")){
				return onBeforEditDetail(event);
			}else if(eventname.equals("命令:保存前")){
				return onSaveBefore();
			}else if(eventname.equals("命令:插入记录后")||eventname.equals("命令:新增记录后")){
				return onAfterAddDetail();
			}
		}
		return 0;
	}
	
	/**
	 * stopEdit commits the cell being edited into the model before the modified rows are read. For
	 * each modified row, it looks up templates in the same account set with the same name, and any
	 * match vetoes the save. A failed query is only logged, and the row is then treated as having
	 * no duplicate.
	 */
	private int onSaveDocBefore(){
		comp1.stopEdit();
		
		String transfername="";
		String transferid="";
		DBTableModel dm=comp1.getModifieddbmodel();
		for (int r=0;r<dm.getRowCount();r++){
			transfername=dm.getItemValue(r,"transfername");
			transferid=dm.getItemValue(r,"transferid");
			
			RemoteSelectHelper rsh=new RemoteSelectHelper("t_gl_transfertemplate");
			rsh.addparam("accountsetid",TUserinfo.getCurrentoperator().getAccountsetid());
			rsh.addparam("transfername",transfername);
			// A row that already has a transferid is excluded from its own duplicate search. A new
			// row has an empty id, so it is compared against every template.
			if (transferid.length()>0)
				rsh.addparam("transferid","<>",transferid,RemoteSelectHelper.NUMBER);
			
			DBTableModel dupdm=null;
			try{
				dupdm=rsh.select();	
			}catch (Exception e){
				logger.error(e);
			}
			if (dupdm!=null&&dupdm.getRowCount()>0){
				ErrorManager.showError("存在相同的转账模板名称:"+transfername+"，请修改！");
				return -1;
			}
		}
		return 0;
	}
	
	/**
	 * Handles two master-grid columns when editing starts. For "periodrange", it opens a range
	 * dialog seeded with the row's year and current range, and on OK writes both result forms. For
	 * "isselect", it toggles the selection flag on saved rows only.
	 */
	private void onBeforEditMaster(CompEventDefine event){
		String colname=event.getParamvalue("列名");
		if(colname.equals("periodrange")){
			int row = Integer.parseInt(event.getParamvalue("行"));
			String accyear=comp1.getDbmodel().getItemValue(row,"accyear");
			String periodrange=comp1.getDbmodel().getItemValue(row,"periodrange");
			TransfertemplateRangeDlg dlg=new TransfertemplateRangeDlg(accyear,periodrange);
			dlg.pack();
			dlg.setVisible(true);
			if(dlg.isOk()){
				comp1.getDbmodel().setItemValue(row,"periodrange",dlg.getResultRange());
				comp1.getDbmodel().setItemValue(row,"rangeinfo",dlg.getResultRange1());
			}
			// Refreshes the row whether the dialog was confirmed or cancelled.
			comp1.dataChanged(row);
		}else if(colname.equals("isselect")){
			int row = Integer.parseInt(event.getParamvalue("行"));
			// Toggling is allowed only on saved rows. Afterwards the row is set back to the saved
			// status, so selecting a template does not leave it looking modified; genVoucher
			// refuses to run while the master model has modified rows.
			if (comp1.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_SAVED)
				return;
			String value=comp1.getDbmodel().getItemValue(row,"isselect"); 
			String isselect="1";
			// Any value other than "1", including an empty one, becomes "1".
			if (value.equals("1"))
				isselect="0";
			comp1.getDbmodel().setItemValue(row,"isselect",isselect);
			comp1.getDbmodel().setdbStatus(row,DBTableModel.STATUS_SAVED);
			comp1.dataChanged(row);
		}
		
	}
	
	/**
	 * 检查编辑列是否可编辑
	 */
	private int onBeforEditDetail(CompEventDefine event){
		// A formula column opens the function dialog only when the row's modetype is set and is
		// not "1". onTransmodeChanged sets modetype "2" for transfer modes 2 and 6, so only
		// formula rows get the dialog. Other rows return 0 and keep normal editing.
		String colname=event.getParamvalue("列名");
		if (colname.equals("oritransexp")||colname.equals("stdtransexp")||colname.equals("qtyexp")){
			int row = Integer.parseInt(event.getParamvalue("行"));
			String modetype=comp2.getDbmodel().getItemValue(row,"modetype");
			if (modetype.length()==0||modetype.equals("1"))
				return 0;
			String value=comp2.getDbmodel().getItemValue(row,colname);
			String fmid=comp2.getDbmodel().getItemValue(row,"fmid");
			// The dialog is built with the row's currency through createFunctiondlg. That method
			// is protected, so a subclass can return a different dialog.
			FunctionInputDlg dlg=createFunctiondlg(fmid);
			dlg.open(value);
			if (dlg.isOk()){
				comp2.getDbmodel().setItemValue(row,colname,dlg.getValue());
				comp2.dataChanged(row);
			}
			
		}else if(colname.equals("accounting")){	//辅助核算项编辑
			// The auxiliary-accounting dialog opens only when the row's accounting flag is "1".
			// onItem sets that flag when the chosen account has any auxiliary item.
			int row = Integer.parseInt(event.getParamvalue("行"));
			String	accounting = comp2.getDbmodel().getItemValue(row,"accounting");
			if(!accounting.equals("1")){
				return 0;
			}
			onAccounting(row);
		}
		else if(colname.equals("transdc")){//方向
			// The direction column is editable only in formula modes 2 and 6. Every other mode
			// gets direction "0" forced by onTransmodeChanged, so -1 vetoes the edit.
			int row = Integer.parseInt(event.getParamvalue("行"));
			String transmode=comp2.getDbmodel().getItemValue(row,"transmode");
			if (transmode.equals("2")||transmode.equals("6"))
				return 0;
			return -1;
		}
		return 0;
	}
	
	protected FunctionInputDlg createFunctiondlg(String fmid){
		return new FunctionInputDlg(comp2.getAccountsetid(),fmid);
	}
	
	/**
	 * On OK, copies each id column and its paired name column, matched by array index, from the
	 * first row of the dialog's result into this detail row. A null or empty result leaves the row
	 * unchanged. No dataChanged call is made here.
	 */
	private void onAccounting(int row){
		TransfertemplateAccountingDlg dlg=new TransfertemplateAccountingDlg(comp2,comp2.getDbmodel(),row);
		dlg.pack();
		dlg.setVisible(true);
		
		if(dlg.isOk()){
			DBTableModel dm= dlg.getDBModel();
			if(dm==null||dm.getRowCount()==0){
				return;
			}
			String[] idcols = dlg.idcols;
			String[] namecols = dlg.namecols;
			for(int i=0 ;i<idcols.length;i++){
				comp2.getDbmodel().setItemValue(row,idcols[i],dm.getItemValue(0,idcols[i]));
				comp2.getDbmodel().setItemValue(row,namecols[i],dm.getItemValue(0,namecols[i]));
			}
		}
		
	}
	
	/**
	 * Reacts when the account or transfer mode of a detail row changes. An account change looks
	 * the account up in t_gl_account; if the lookup fails or returns no row, the row is left as it
	 * was. Otherwise the row's direction, currency and auxiliary flags are refilled from the
	 * account.
	 */
	private void onItem(CompEventDefine event){
		String colname=event.getParamvalue("列名");
		if(colname.equals("accountid")){
			int row = Integer.parseInt(event.getParamvalue("行"));
			String value=event.getParamvalue("值");
			
			RemoteSelectHelper rsh=new RemoteSelectHelper("t_gl_account");
			rsh.addparam("accountid",value);
			rsh.addparam("accountsetid",getAccountsetid());
			DBTableModel dm=null;
			try{
				dm=rsh.select();	
			}catch (Exception e){
				logger.error(e);
			}
			if (dm==null||dm.getRowCount()==0)
				return;
			comp2.getDbmodel().setItemValue(row,"direction",dm.getItemValue(0,"direction"));
			
			String fmid=dm.getItemValue(0,"fmid");
			String allid = FormoneyManager.getInstance(getAccountsetid()).getAll_fmid();
			String curid = FormoneyManager.getInstance(getAccountsetid()).getCur_fmid();
			// If the account allows all currencies, the currency column becomes editable and
			// defaults to the current-currency id. Otherwise it is fixed to the account's own
			// currency and locked. The read-only flag is set on the whole column, not on this row
			// alone, so it follows the last account chosen.
			if(fmid.equals(allid)){//科目 为全币指定
				comp2.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
				comp2.getDbmodel().setItemValue(row,"fmid", curid);//给一个默认值
			}
			else{
				comp2.getDbmodel().setItemValue(row,"fmid",fmid);
				comp2.getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
			}
			
			// Copies the eleven auxiliary flags and sets accounting to "1" if any flag is "1". For
			// example, an account with only deptaccounting and ext2flag gives accounting "1",
			// those two flags "1" and the other nine "0".
			String[] cols = {"deptaccounting","companyaccounting","manaccounting","goodsaccounting",
					"projectaccounting","ext1flag","ext2flag","ext3flag","ext4flag","ext5flag","ext6flag"};
			comp2.getDbmodel().setItemValue(row,"accounting","0");
			for(int i = 0;i<cols.length;i++){
				if(dm.getItemValue(0,cols[i]).equals("1")){//包含辅助核算项
					comp2.getDbmodel().setItemValue(row,"accounting","1");
					comp2.getDbmodel().setItemValue(row, cols[i], "1");
				}
				else{
					comp2.getDbmodel().setItemValue(row, cols[i], "0");
				}
			}
			// Clears every auxiliary item id, because ids chosen under the previous account no
			// longer apply.
			String[] cols1 = {"companyid","employeeid","deptid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
			for(int i = 0;i<cols1.length;i++){
				comp2.getDbmodel().setItemValue(row, cols1[i], "");
			}
			comp2.dataChanged(row);
			comp2.getDbmodel().getItemValue(row,"accounting").equals("1");
		}
		else if(colname.equals("transmode")){
			int row = Integer.parseInt(event.getParamvalue("行"));
			String value=event.getParamvalue("值");
			onTransmodeChanged(row,value);
			
		}
	}
	/**
	 * Modes 2 and 6 are formula modes: modetype becomes "2", and direction defaults to "0" only if
	 * it is empty. Any other mode sets modetype "1", forces direction "0" and clears the
	 * oritransexp and qtyexp expressions. stdtransexp is kept.
	 */
	private void onTransmodeChanged(int row, String value) {
		if (value.equals("2")||value.equals("6")){
			comp2.getDbmodel().setItemValue(row,"modetype","2");
			String transdc=comp2.getDbmodel().getItemValue(row,"transdc");
			if (transdc==null||transdc.length()==0)
				comp2.getDbmodel().setItemValue(row,"transdc","0");
		}else {
			comp2.getDbmodel().setItemValue(row,"modetype","1");
			comp2.getDbmodel().setItemValue(row,"transdc","0");
			comp2.getDbmodel().setItemValue(row,"oritransexp","");
			comp2.getDbmodel().setItemValue(row,"qtyexp","");
		}
		
		// An empty rate is filled in. Mode "1" gets the remainder of 100 after the rates of all
		// other rows in modes 1 and 2. For example, others at 30 and 45.5 give 24.50, and others
		// summing to 100 or more give "0.00". Every other mode gets "100".
		String transrate=comp2.getDbmodel().getItemValue(row,"transrate");
		if (transrate==null||transrate.length()==0){
			if (value.equals("1")){
				String transmode="";
				String rate="";
				for (int r=0;r<comp2.getDbmodel().getRowCount();r++){
					if (r==row)
						continue;
					transmode=comp2.getDbmodel().getItemValue(r,"transmode");
					if (transmode.equals("1")||transmode.equals("2"))
						rate=DecimalHelper.add(rate,comp2.getDbmodel().getItemValue(r,"transrate"),2);
				}
				rate=DecimalHelper.sub("100",rate,2);
				if (DecimalHelper.comparaDecimal(rate,"0")<=0)
					rate="0.00";
				comp2.getDbmodel().setItemValue(row,"transrate",rate);
			}else
				comp2.getDbmodel().setItemValue(row,"transrate","100");
		}
		comp2.dataChanged(row);
	}
	/**
	 * Sets defaults on row 0 of the card: voucher mode "1", the operator date and the account set,
	 * with voucher mode locked. It then configures three dropdowns: voucher type from an
	 * account-set query, currency, and transfer mode.
	 */
	private void onPage(){
		comp0.getDbmodel().setItemValue(0, "vouchermode", "1");
		comp0.getDbmodel().setItemValue(0,"credate",getOperatordate());
		comp0.getDbmodel().setItemValue(0,"accountsetid",getAccountsetid());
		comp0.getDbmodel().getDBColumnDisplayInfo("vouchermode").setReadonly(true);
		comp0.dataChanged();
		
		//凭证类别
		DBColumnDisplayInfo col=comp1.getDbmodel().getDBColumnDisplayInfo("vouchertypeid");
		col.setEditcomptype("combobox");
		// The account set id is concatenated directly into the dropdown's SQL.
		col.setSqlDdl("select vouchertypeid,vouchertypename from t_gl_vouchertype where accountsetid="+getAccountsetid(),"vouchertypeid","vouchertypename");
		
		//币别
		col=comp2.getDbmodel().getDBColumnDisplayInfo("fmid");
		col.setEditcomptype("combobox");
		// Currency items come from FormoneyManager's current-currency list. The column stays
		// read-only until onItem unlocks it for an all-currency account.
		DBTableModel fmdm=FormoneyManager.getInstance(getAccountsetid()).getDropdownDBModel(FormoneyManager.FM_DROPDOWN_CUR);
		for (int i=0;i<fmdm.getRowCount();i++)
			col.addComboxBoxItem(fmdm.getItemValue(i,"fmid"),fmdm.getItemValue(i,"fmname"));
		//去掉第一个空的下拉项
		String key="";
		// Removes only the first item with an empty key. The loop breaks right after removeRow
		// because removing a row shifts the later indices.
		for (int i=0;i<col.getCbdbmodel().getRowCount();i++){
			key=col.getCbdbmodel().getItemValue(i,"key");
			if (key==null||key.length()==0){
				col.getCbdbmodel().removeRow(i);
				break;
			}
		}
		col.setReadonly(true);
		
		//转账方式
		col=comp2.getDbmodel().getDBColumnDisplayInfo("transmode");
		col.setTablecolumnwidth(100);
		col.setEditcomptype("combobox");
		// Codes 1 and 2 are the inflow modes that onSaveBefore and onTransmodeChanged treat as
		// "transfer in". All other codes are treated as outflows.
		col.addComboxBoxItem("1","转入");
		col.addComboxBoxItem("3","转出期末余额");
		col.addComboxBoxItem("4","转出借方发生");
		col.addComboxBoxItem("5","转出贷方发生");
		col.addComboxBoxItem("7","转出发生额");
		col.addComboxBoxItem("2","按公式转入");
		col.addComboxBoxItem("6","按公式转出");
	}
	
	/**
	 * A new master row copies periodrange and rangeinfo from the row directly above it. When the
	 * new row is row 0, or there is no current row, nothing is copied.
	 */
	private void onAddMasterAfter(){
		int row=comp1.getRow();
		if (row<1)
			return;
		String periodrange=comp1.getDbmodel().getItemValue(row-1,"periodrange");
		comp1.getDbmodel().setItemValue(row,"periodrange",periodrange);
		
		String rangeinfo=comp1.getDbmodel().getItemValue(row-1,"rangeinfo");
		comp1.getDbmodel().setItemValue(row,"rangeinfo",rangeinfo);
		
		comp1.dataChanged();
		comp1.startEdit();
	}
	
	/**
	 * Validates every detail row before save and returns -1 at the first failure. Account,
	 * currency, direction and transfer mode must be non-empty, and the account must be known to
	 * TAccountManager. Inflow accounts must be leaf accounts, and rows cannot mix off-balance and
	 * normal accounts. Across all rows, inflow rates must total exactly 100.
	 */
	private int onSaveBefore(){
		comp2.stopEdit();

		boolean isTransIn=false;
		boolean isTransOut=false;
		String transmode="";
		String accountid="";
		String fmid="";
		String transdc="";
		TAccountInfo accinfo = null;
		
		boolean[] auxs=null;
		
		// items[i] pairs with auxs[i] built below (department, company, employee, goods, project,
		// ext1 to ext6). This order differs from the column order used in onItem.
		String[] items={"deptid","companyid","employeeid","goodsid","projectid",
				 		"ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
		
		String accountings = "";
		String transrate="";
		
		HashSet<String> hashset=new HashSet<String>();
		boolean isItem=true;
		String selfflag="";
		for (int row=0;row<comp2.getDbmodel().getRowCount();row++){
			accountid=comp2.getDbmodel().getItemValue(row,"accountid");
			if (accountid==null||accountid.length()==0){
				CMessageDialog.errorMessage("错误","第" + (row+1) + "行科目不能为空");
				return -1;
			}
			
			fmid=comp2.getDbmodel().getItemValue(row,"fmid");
			if (fmid==null||fmid.length()==0){
				CMessageDialog.errorMessage("错误","第" + (row+1) + "行币别不能为空");
				return -1;
			}
			
			transdc=comp2.getDbmodel().getItemValue(row,"transdc");
			if (transdc==null||transdc.length()==0){
				CMessageDialog.errorMessage("错误","第" + (row+1) + "行方向不能为空");
				return -1;
			}
			
			transmode=comp2.getDbmodel().getItemValue(row,"transmode");
			if (transmode==null||transmode.length()==0){
				CMessageDialog.errorMessage("错误","第" + (row+1) + "行 转账方式不能为空！");
				return -1;
			}
			
			//判断有没有转入、转出记录
			if (isTransIn==false&&(transmode.equals("1")||transmode.equals("2")))
				isTransIn=true;//转入记录
			if (isTransOut==false&&!transmode.equals("1")&&!transmode.equals("2"))
				isTransOut=true;
			
			//重新取科目信息
			accinfo = TAccountManager.getInstance(getAccountsetid()).getAccountInfo(accountid);
			if(accinfo==null){
				CMessageDialog.errorMessage("错误","第"+(row + 1) +"行" + "科目不合法，重新选择！");
				return -1;
			}
			
			//判断是不是明细科目
			if ((transmode.equals("1")||transmode.equals("2"))&&!accinfo.isLeaf()){
				CMessageDialog.errorMessage("错误","第" + (row+1) + "行记录，转入科目必须是明细科目！");
				return -1;
			}
			
			// Account types starting with "70" are off-balance. selfflag starts empty, and the
			// first row sets it to "0" or "1"; a later row of the other kind fails the save.
			if(accinfo.getAccounttypeflag().startsWith("70")){//表外科目
				if(selfflag.equals("1")){
					CMessageDialog.errorMessage("错误","细单不能同时包含正常科目和表外科目！");
					return -1;
				}
				selfflag="0";
			}else{
				if(selfflag.equals("0")){
					CMessageDialog.errorMessage("错误","细单不能同时包含正常科目和表外科目！");
					return -1;
				}
				selfflag="1";
			}
			
			//科目的辅助核算标志
			auxs=new boolean[]{accinfo.isDeptflag(),accinfo.isCompanyflag(),accinfo.isEmployeeflag(),accinfo.isGoodsflag()
					,accinfo.isProjectflag(),accinfo.isExt1flag(),accinfo.isExt2flag(),accinfo.isExt3flag()
					,accinfo.isExt4flag(),accinfo.isExt5flag(),accinfo.isExt6flag()};
			
			if (transmode.equals("1")||transmode.equals("2")){//转入记录
				transrate=DecimalHelper.add(transrate,comp2.getDbmodel().getItemValue(row,"transrate"),2);//计算转入比例
				
				String accounting=comp2.getDbmodel().getItemValue(row,"accounting");
				String itemid="";
				//有辅助核算项
				if (isItem&&accounting.equals("1")){
					for (int i=0;i<auxs.length;i++){
						if (auxs[i]){
							itemid=comp2.getDbmodel().getItemValue(row,items[i]);
							if (itemid==null||itemid.length()==0){
								isItem=false;
								break;
							}
						}
					}
				}
			}

			// Each row adds its flag pattern to the set. For example, department and project flags
			// only give "1:0:0:0:1:0:0:0:0:0:0:". The set size then shows whether all rows share
			// one pattern.
			accountings="";//核算项集合   1:  1 : 0:0:1:1:...
			for(int i = 0;i < auxs.length;i++){
				accountings += (auxs[i]?"1":"0")+":";
			}
			hashset.add(accountings);
			
			// Numbers the rows 1, 2, 3, and so on in commodityid, following grid order.
			comp2.getDbmodel().setItemValue(row,"commodityid",""+(row+1));
		}
		
		// For example, inflow rates of 60 and 40 add to 100.00 and pass, while 60 and 30 give
		// 90.00 and block the save.
		if (DecimalHelper.comparaDecimal(transrate,"100")!=0){
			CMessageDialog.errorMessage("错误","转入比例合计不等于100，不能保存！");
			return -1;
		}
		//判断所有分录的核算属性是否一致
		if(!isItem&&hashset.size()>1){
			CMessageDialog.errorMessage("错误","所有分录的核算属性不一致，无法保存\n(转入分录中，存在没有明确辅助核算信息的记录，要求所有分录的核算属性必须一致)");
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Commits pending edits and refuses to run while the master or detail grid has unsaved rows.
	 * It copies only the selected templates into a model with the same structure. It then sends
	 * the card model and that copy, in this order, as one request.
	 */
	private void genVoucher(){
		comp0.stopEdit();
		comp1.stopEdit();
		if (comp1.getDbmodel().getModifiedData().getRowCount()>0){
			CMessageDialog.infoMessage("提示","请将转账模板保存");
			return;
		}
		if (comp2.getDbmodel().getModifiedData().getRowCount()>0){
			CMessageDialog.infoMessage("提示","请将转账模板保存");
			return;
		}
		
		DBTableModel dm=comp1.getDbmodel().copyStruct();
		String isselect="";
		for (int row=0;row<comp1.getRowcount();row++){
			isselect=comp1.getDbmodel().getItemValue(row,"isselect");
			if (isselect.equals("1")){
				int nr = dm.getRowCount();
				dm.appendRow();
				// Binds source row "row" into the just-appended row nr of the copy.
				dm.bindDbmodel(comp1.getDbmodel(),row,nr);
			}
		}
		
		if(dm.getRowCount()==0){
			CMessageDialog.infoMessage("提示","没有选中转账模板");
			return;
		}
		
		DataCommand dc1=new DataCommand();
		dc1.setDbmodel(comp0.getDbmodel());
		
		DataCommand dc=new DataCommand();
		dc.setDbmodel(dm);
		ClientRequest req=new ClientRequest("GL:自动转账生成凭证");
		req.addCommand(dc1);
		req.addCommand(dc);
		SendhelpwithThread shwt=new SendhelpwithThread();
		ServerResponse res=null;
		try{
			//发服务器处理,成功后返回成功的凭证明细
			res=shwt.sendRequestNotClose(req);	
		}catch (Exception e){
			ErrorManager.showError(e.toString());
			return;
		}
		// The reply is read by position. Item 1 is an error flag, and item 2 lists the templates
		// that succeeded, keyed by seqid, which equals a master row's transferid. When the flag is
		// "1", items 3 to 5 hold the failing transferid and that voucher's master and detail
		// models.
		String cmd=res.getCommand();
		if (!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return;
		}
		String errflag=((StringCommand)res.commandAt(1)).getString();//0：没有错误，1：单张凭证处理错误
		
		DataCommand dcx=(DataCommand)res.commandAt(2);
		DBTableModel succdm=dcx.getDbmodel();
		for (int i=0;i<succdm.getRowCount();i++){
			String seqid=succdm.getItemValue(i,"seqid");
			//清除选中标记，最后转账日期为当前操作日期
			for (int row=0;row<comp1.getDbmodel().getRowCount();row++){
				if (seqid.equals(comp1.getDbmodel().getItemValue(row,"transferid"))){
					comp1.getDbmodel().setItemValue(row,"isselect","");
					// A successful template is deselected, gets lastransmonth set to the operator
					// date, and is kept in the saved state.
					comp1.getDbmodel().setItemValue(row,"lastransmonth",TUserinfo.getCurrentoperator().getOperatedate());
					comp1.getDbmodel().setdbStatus(row,DBTableModel.STATUS_SAVED);
					break;
				}
			}
		}
		
		if (errflag.equals("1")){
			String transferid = ((StringCommand)res.commandAt(3)).getString();
			
			//有失败的记录,弹出dlg，让用户手工调整(修正转账金额)
			DataCommand dcv1=(DataCommand)res.commandAt(4);
			DataCommand dcv2=(DataCommand)res.commandAt(5);
			DBTableModel vmd=dcv1.getDbmodel();
			DBTableModel vdd=dcv2.getDbmodel();
			// The failed voucher's rows are marked new and their ids cleared, so the voucher
			// dialog receives them as unsaved new records. comefrom "3" identifies automatic
			// transfer as the caller.
			vmd.setdbStatus(0,DBTableModel.STATUS_NEW);
			for (int i=0;i<vdd.getRowCount();i++)
				vdd.setdbStatus(i, DBTableModel.STATUS_NEW);
			
			ParamCommand pc=new ParamCommand();
			pc.addParam("comefrom", "3");//自动转账调用
			pc.addParam("transferid",transferid);
			vmd.setItemValue(0,"voucherid","");//清空凭证ID
			for (int row=0;row<vdd.getRowCount();row++)
				vdd.setItemValue(row, "voucherentryid", "");
			int vr=VoucherModalityHelper.onShowVoucherModality(vmd,vdd,pc);
			// A return of 0 from the dialog updates that template's master row the same way as a
			// success.
			if(vr==0){
				for (int row=0;row<comp1.getDbmodel().getRowCount();row++){
					if (transferid.equals(comp1.getDbmodel().getItemValue(row,"transferid"))){
						comp1.getDbmodel().setItemValue(row,"isselect","");
						comp1.getDbmodel().setItemValue(row,"lastransmonth",TUserinfo.getCurrentoperator().getOperatedate());
						comp1.getDbmodel().setdbStatus(row,DBTableModel.STATUS_SAVED);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * 检查模板
	 */
	private void onCheck(){
		// Requires a selected master row that is saved and has a transferid. A "+OK" reply shows a
		// success message; any other reply text is shown as an error.
		int row=comp1.getRow();
		if (row<0)
			return;
		
		if (comp1.getDbmodel().getdbStatus(row)!=DBTableModel.STATUS_SAVED){
			ErrorManager.showError("请先将模板保存");
			return;
		}
		
		String transferid=comp1.getItemvalue(row,"transferid");
		if (transferid==null||transferid.length()==0)return;
		
		ClientRequest req=new ClientRequest("GL:检查自动转账模板");
		req.addCommand(new StringCommand(transferid));
			ServerResponse resp=null;
			try{
				resp=SendHelper.sendRequest(req);
			}catch(Exception e){
				logger.error(e);
				ErrorManager.showError(e.toString());
				return;
			}
			String cmd=resp.getCommand();
			if(!cmd.equals("+OK")){
				ErrorManager.showError(cmd);
				return;
			}else{
				CMessageDialog.infoMessage("提示","检查完成：OK");
				return;
			}
		
	}
	
	/**
	 * Looks up vouchers in the current year and month whose internalind is "3" and whose
	 * voucheroriginid is the template id. They are sorted by voucherid descending, so row 0 is the
	 * highest id. A failed query is logged and reported as "not found".
	 */
	private void onSeeVoucher(){
		int row=comp1.getRow();
		if (row<0)
			return;
		
		String transferid=comp1.getDbmodel().getItemValue(row,"transferid");
		if (transferid==null||transferid.length()==0){
			ErrorManager.showError("没有找到模板ID,无法查看凭证");
			return;
		}
		
		RemoteSelectHelper rsh=new RemoteSelectHelper("t_gl_voucher");
		rsh.addparam("accountsetid",getAccountsetid());
		rsh.addparam("accyear",getAccyear());
		rsh.addparam("accmonth",getAccmonth());
		rsh.addparam("internalind","3");//自动转账来源
		rsh.addparam("voucheroriginid",transferid);
		rsh.orderDesc("voucherid");
		
		DBTableModel dm=null;
		try{
			dm=rsh.select();
		}catch (Exception e){
			logger.error(e);
		}
		
		if (dm==null||dm.getRowCount()==0){
			ErrorManager.showError("没有找到对应凭证");
			return;
		}
		
		String voucherid=dm.getItemValue(0,"voucherid");
		if (voucherid==null||voucherid.length()==0){
			ErrorManager.showError("没有找到对应凭证");
			return;
		}
		
		//弹出凭证查看单页 
		SplitpagerunJpane runpage=RunFreepageHelper.onRun("1", "CWCL", "PZCK", "总账.查看单页凭证");
		// The cast assumes that the component with this name on the opened page is a
		// VoucherReadComp.
		VoucherReadComp readcomp=(VoucherReadComp)runpage.getSplitpane().getCompmanager().getComp("总账.凭证查看元件");
		readcomp.setSingleVoucher(voucherid);
	}
	
	/**
	 * Stamps the account set id on a new or inserted detail row. Returns -1 when there is no
	 * current row.
	 */
	private int onAfterAddDetail(){
		int row=comp2.getRow();
		if (row<0)
			return -1;
		comp2.getDbmodel().setItemValue(row,"accountsetid",getAccountsetid());
		return 0;
	}
	
	/**
	 * 删除凭证
	 */
	private void onDeleteVoucher(){
		// Sends the current row's transferid to the server and reports the reply. Unlike onCheck,
		// it does not check the row's saved status first.
		int row = comp1.getRow();
		if(row < 0)return;
		
		String transferid = comp1.getDbmodel().getItemValue(row,"transferid");
		
		ClientRequest req = new ClientRequest("GL:自动转账删除凭证");
		req.addCommand(new StringCommand(transferid));
		
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return;
		}
		CMessageDialog.infoMessage("提示","凭证删除成功！");
	}
	
	/**
	 * 删除转账方案
	 */
	private void onDeleteTemplate(){
		//删除时停止编辑
		comp1.stopEdit();
		
		// Nothing local changes unless the server replies "+OK". After that the row is removed,
		// the detail grid is cleared, and the row at the same index is selected. If the last row
		// was removed, the new last row is selected instead, and its details are reloaded.
		int row = comp1.getRow();
		if(row < 0)return;
		String	transferid=comp1.getDbmodel().getItemValue(row,"transferid");
		ClientRequest req = new ClientRequest("GL:删除转账方案");
		req.addCommand(new StringCommand(transferid));
		
		ServerResponse resp = null;
		try {
			resp = SendHelper.sendRequest(req);
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.toString());
			return;
		}
		String cmd = resp.getCommand();
		if(!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return;
		}
		comp1.getDbmodel().removeRow(row);
		comp1.dataChanged();
		
		//显示下一行
		//清空细单显示元件
		comp2.getDbmodel().clearAll();
		comp2.dataChanged();
		
		// For example, deleting index 2 of 3 rows leaves 2 rows, so row becomes 1. Emptying the
		// grid gives -1, and queryDetail then loads nothing.
		if(row > comp1.getRowcount()-1){
			row  = comp1.getRowcount()-1;
		}
		comp1.setRow(row);
		RowchangedEvent rcevent = new RowchangedEvent();
		rcevent.setParamvalue("行",String.valueOf(row));
		queryDetail(row);
	}
	/**
	 * Reloads the detail grid from t_gl_transfertemplate_dtl_v for the given row's transferid. If
	 * the query fails, an error is shown and the grid is left as it was.
	 */
	private void queryDetail(int row){
		if(row < 0)return;
		String transferid = comp1.getDbmodel().getItemValue(row, "transferid");
		RemoteSelectHelper   rsh = new RemoteSelectHelper("t_gl_transfertemplate_dtl_v");
		rsh.addparam("transferid", transferid);
		DBTableModel dm = null;
		try {
			dm = rsh.select();
		} catch (Exception e) {
			e.printStackTrace();
			ErrorManager.showError(e.toString());
			return;
		}
		comp2.getDbmodel().clearAll();
		comp2.getDbmodel().bindMemds(dm);
		comp2.dataChanged();
	}
	
	/**
	 * Registers an instance with CompmethodFactory so pages can find this method by its name.
	 */
	public static void main(String[] args) {
		TransfertemplateMethod m=new TransfertemplateMethod();
		CompmethodFactory.registryMethod(m);
	}
}
