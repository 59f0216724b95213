/*
 * Maintains company records as either suppliers or customers, depending on what a subclass's
 * getCommpanyType returns: "1" selects the supply* columns and "2" the custom* columns. The same
 * value is sent with every save and delete request. Page setup makes the table read-only, caches
 * the current foreign-money id and colours the required fields. New rows get defaults, and each
 * row's code and name are checked before saving, first against the batch and then against
 * pub_company through remote queries. A key command adds a row copied from a company picked in
 * CompanyDlg.
 */
package com.callebex.tfn.base.systemop.company;

import com.callebex.auth.client.enginer.AuthConstant;
import com.callebex.ide.designpanel.Compinfo;
import com.callebex.ide.designpanel.LableIF;
import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.smart.controller.TFEditmodeController;
import com.callebex.smart.libraries.DCGeneralLibrary;
import com.callebex.smart.libraries.SCGeneralLibrary;
import com.callebex.tfn.mainframe.TPMainframe;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.event.ItemchangedEvent;
import com.callebex.tpexp.tpclient.freepage.ISppaneComponent;
import com.callebex.tpexp.tpclient.utils.CancloseDialog;

import java.awt.Color;
import java.awt.Component;

public abstract class CompanyController extends TFEditmodeController {
	
	/**
	 * Read once in doInitialPage and stamped into the fmid column of every row added later, so it
	 * stays empty until the page has been initialised.
	 */
	String curfmid="";
	//单位类型:
	// return "1":是供应商
	//return "2": 客户
	protected abstract String getCommpanyType();
	
	@Override
	public int doInitialPage() {
		// The grid becomes display-only; item-change handling and required-field colouring work on
		// fcomp instead.
		tcomp.getTable().setReadonly(true);
		curfmid = FormoneyManager.getInstance(tcomp
				.getAccountsetid()).getCur_fmid();
		onNotemptyText();
		return super.doInitialPage();
	}
	
	@Override
	public int onAddedAfter(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// Only rows added to tcomp get defaults: operator id and name, operate date as credate,
		// usestatus "1", the cached fmid and the account set.
		if(eventcomp.equals(tcomp)){
			int nr=tcomp.getRow();
			tcomp.getDbmodel().setItemValue(nr, "inputmanid", tcomp.getOperatorid());
			tcomp.getDbmodel().setItemValue(nr, "inputman", tcomp.getOperatorname());
			tcomp.getDbmodel().setItemValue(nr, "usestatus", "1");  //默认为启用
			tcomp.getDbmodel().setItemValue(nr, "credate", tcomp.getOperatedate());
			tcomp.getDbmodel().setItemValue(nr, "fmid", curfmid);
			tcomp.getDbmodel().setItemValue(nr, "accountsetid",tcomp.getAccountsetid());			
		
		}
		return super.onAddedAfter(eventcomp, event);
	}
	
	@Override
	protected int onCheckSaveDbmodel(DBTableModel dbmodel) {
		
		// Each row of the model being saved is checked in turn. The first failure shows its own
		// message and returns -1, which stops the save; only a fully passing model reaches super.
		String value="";
		String  supplyid="";
		String  customid="";
		String accountsetid=tcomp.getAccountsetid();
		for(int row=0;row<dbmodel.getRowCount();row++){
			if(getCommpanyType().equals("1")){
				//检查编码
				value=dbmodel.getItemValue(row,"supplycode");
				 supplyid=dbmodel.getItemValue(row,"supplyid");
				// rowno is the 1-based position in tcomp of the row with the same supplyid, used
				// only in messages. A match at index 2 gives 3, while a null or unmatched supplyid
				// runs the loop out and gives getRowcount()+1.
				int rowno=1;
					if(tcomp.getRowcount()>0){
					for(int i=0;i<tcomp.getRowcount();i++){
						String supplyidtable=tcomp.getDbmodel().getItemValue(i, "supplyid");
						if(supplyid!=null){
							if(supplyid.equals(supplyidtable)){
								break;
							}
							
						}
						rowno++;
					}
				}
				if(value==null||(value.length()==0)){
					ErrorManager.showError("第"+rowno+"行编码不能为空！");
					return -1;
				}
				// checkCode has already shown its message when it returns true, so this branch
				// only aborts.
				if(checkCode(value,dbmodel, accountsetid,supplyid)){
					return -1;
				}
				//检查名称
				value=dbmodel.getItemValue(row,"supplyname");
				if(value==null||(value.length()==0)){
					ErrorManager.showError("第"+rowno+"行供应商不能为空！");
					return -1;
				}
				checkName(value,dbmodel, accountsetid,supplyid);
				
			}else if(getCommpanyType().equals("2")){
				//检查编码
				value=dbmodel.getItemValue(row,"customcode");
				customid=dbmodel.getItemValue(row,"customid");
				// The customer branch reports empty fields without a row number.
				if(value==null||(value.length()==0)){
					ErrorManager.showError("编码不能为空！");
					return -1;
				}
				if(checkCode(value,dbmodel, accountsetid,customid)){
					return -1;
				}
				//检查名称
				value=dbmodel.getItemValue(row,"customname");
				if(value==null||(value.length()==0)){
					ErrorManager.showError("客户不能为空！");
					return -1;
				}
				checkName(value,dbmodel, accountsetid,customid);
				
			}
		}
		return super.onCheckSaveDbmodel(dbmodel);
	}
	
	/**
	 * Returns true on a conflict, after showing a notice. A name found on more than one row counts
	 * as a batch duplicate, because the row being checked matches itself once. Otherwise it looks
	 * for the same name in the same account set in pub_company.
	 */
	private boolean checkName(String name, DBTableModel dbmodel,
			String accountsetid,String companyid) {
		
		int row=0;
		for(int j=0;j<dbmodel.getRowCount();j++){
			String companyname2=dbmodel.getItemValue(j, "companyname");
			if(name.equals(companyname2)){
				row++;
			}
		}
		if(row>1){
			CMessageDialog.infoMessage("", "名称"+name+"重复！");
			return true;
		}
		RemoteSelectHelper re=new RemoteSelectHelper("pub_company");
		re.addparam("companyname", name);
		re.addparam("accountsetid", accountsetid);
		// A row with an id skips its own stored record; a row without an id is compared with every
		// record in the account set.
		if(companyid!=null&&(!companyid.equals("")))
		re.addparam("companyid","<>",companyid,RemoteSelectHelper.NUMBER);
		DBTableModel dm=null;
		try {
			dm=re.select();
		} catch (Exception e) {
			CMessageDialog.infoMessage("提示", e.getMessage());
		}
		if(dm!=null&&(dm.getRowCount()>0)){
			CMessageDialog.infoMessage("","该名称"+name+"已经被其他单位使用");
			return true;
		}
		return false;
	}

	/**
	 * Same pattern as checkName, but on the type's code column; any type other than "1" reads
	 * customcode. For example, codes "A01" on two rows give row=2, and the save is refused before
	 * any remote query.
	 */
	private boolean checkCode(String code, DBTableModel dbmodel,String accountsetid,String companyid) {
		int row=0;
		String codecol=getCommpanyType().equals("1")?"supplycode":"customcode";
		for(int j=0;j<dbmodel.getRowCount();j++){
			String companycode2=dbmodel.getItemValue(j, codecol);
			if(code.equals(companycode2)){
				row++;
			}
		}
		if(row>1){
			ErrorManager.showError("编码"+code+"不能重复");
			return true;
		}
		RemoteSelectHelper re=new RemoteSelectHelper("pub_company");
		re.addparam("companycode", code);
		re.addparam("accountsetid", accountsetid);
		if(companyid!=null&&(!companyid.equals("")))
		re.addparam("companyid","<>",companyid,RemoteSelectHelper.NUMBER);
		DBTableModel dm=null;
		try {
			dm=re.select();
		} catch (Exception e) {
			CMessageDialog.infoMessage("提示", e.getMessage());
		}
		if(dm!=null&&(dm.getRowCount()>0)){
			ErrorManager.showError("该编码已经被其他单位使用，请重新填写编码！");
			return true;
		}
		return false;
	}

	@Override
	public String getHovOtherWheres(ISppaneComponent wherescomp, String colname) {
		if(colname.equals("accountname1")||colname.equals("accountname2")){
			// HOV lookups for both account columns list only leaf accounts; nvl turns a null
			// isleaf into 0, so rows with no flag are left out.
			return "nvl(isleaf,0)=1";
		}
		return super.getHovOtherWheres(wherescomp, colname);
	}
	
	@Override
	public int onItemchangedAfter(ISppaneComponent eventcomp, int row,
			String colname, String value) {
		//名称变化时生成助记码
		if(eventcomp.equals(fcomp)){
			if(getCommpanyType().equals("1")){
				if(colname.equals("supplyname")){
					SCGeneralLibrary.genPinyin(eventcomp, colname, "opcode", false);
					String  opcode= eventcomp.getDbmodel().getItemValue(row,"opcode");
					DCGeneralLibrary.onFromToTable(tcomp, fcomp, "opcode", opcode);
				}
			}else if(getCommpanyType().equals("2")){
				if(colname.equals("customname")){
					SCGeneralLibrary.genPinyin(eventcomp, colname, "opcode", false);
					String  opcode= eventcomp.getDbmodel().getItemValue(row,"opcode");
					DCGeneralLibrary.onFromToTable(tcomp, fcomp, "opcode", opcode);
				}
			}
			
		}
		return super.onItemchangedAfter(eventcomp, row, colname, value);
	}
	
	@Override
	protected int doDeleteData(ISppaneComponent eventcomp,
			CompEventDefine event) {
		// A negative row means nothing is selected, so the delete is refused at once.
		int row = eventcomp.getRow();
		if (row < 0) {
			return -1;
		}
		int oldstatus = eventcomp.getDbmodel().getdbStatus(row);
		// Rows whose db status is 1 skip the reference check and go straight to super.
		if (oldstatus != 1) {
			String companyid="";
			String msg="";
			if(getCommpanyType().equals("1")){
				companyid = eventcomp.getDbmodel().getItemValue(row, "supplyid");
				msg="供应商";
			}else if(getCommpanyType().equals("2")){
				companyid = eventcomp.getDbmodel().getItemValue(row, "customid");
				msg="客户";
			}
			// 检查该单位是否已被引用
			RemoteSelectHelper rsh = new RemoteSelectHelper("pub_company_check_v");
			rsh.addparam("accountsetid", tcomp.getAccountsetid());
			rsh.addparam("companyid", companyid);
			DBTableModel tmpdm = null;
			// If this query throws, the trace is printed, its message is shown and the delete is
			// refused.
			try {
				tmpdm = rsh.select();
			} catch (Exception e) {
				e.printStackTrace();
				ErrorManager.showError(e.getMessage());
				return -1;
			}
			// Any row in pub_company_check_v for this company id counts as a reference.
			if (tmpdm != null && tmpdm.getRowCount() > 0) {
				ErrorManager.showError(msg+"已经被引用，不能删除！");
				// The status goes back to the value the row had on entry before the delete is
				// refused.
				eventcomp.getDbmodel().setdbStatus(row, oldstatus);
				return -1;
			}			
		}
		return super.doDeleteData(eventcomp, event);
	}

	@Override
	protected void setOtherSaveParam(ClientRequest req) {
		// The type string goes as an extra command so the save or delete handler gets it along
		// with the data.
		req.addCommand(new StringCommand(getCommpanyType()));
	}

	@Override
	protected void setOtherDeleteParam(ClientRequest req) {
		req.addCommand(new StringCommand(getCommpanyType()));
	}

	@Override
	protected String getSaveCommand() {
		 return "PUB:保存公共单位数据";
	}

	@Override
	protected String getDeleteCommand() {
		 return "PUB:删除公共单位数据";
	}

	@Override
	protected void onKeycmdHandler(String cmd) {
		// The steps are a permission check, then the picker dialog, then a new row via doAdded,
		// then the copy of the chosen company's fields. Any refusal, cancel, missing selection or
		// failed add returns quietly.
		if (cmd.equals("由单位生成")) {
			String pagename = compmgr.getPagename();
			// The suffix after the last dot becomes the operation name: "a.b.Supply" gives
			// "Supply", and a name with no dot is used whole because lastIndexOf gives -1.
			String opname = pagename.substring(pagename.lastIndexOf(".") + 1);
			String prodname = compmgr.getSmartcontroller().getProdname();
			String authname = prodname + "." + opname + ".能否由单位生成";
			// Any nonzero result means the action is not allowed; nothing is shown.
			if (AuthConstant.isActionAble(authname) != 0)
				return;
			String viewname = comp.getViewname();
			CompanyDlg dlg = new CompanyDlg(comp.getAccountsetid(), viewname);
			dlg.pack();
			dlg.setVisible(true);
			if (!dlg.isOk()) {
				return;
			}
			DBTableModel dm = dlg.getDbmodel();
			int row = dlg.getTableRow();
			if (row < 0) {
				return;
			}
			// Position i in this dialog column list maps to position i of cols below, so both
			// arrays must keep the same order.
			String[] companycols = {"companyid","companyname","telephone","address","opcode","companycode"};
			//增加一条记录
			CompEventDefine newe = new CompEventDefine("命令:新增记录");
			doAdded(comp, newe);
			int nr=comp.getRow();
			if(nr<0){
				return;
			}
			String[] cols=null;
			// Only for pub_dept_v do the page columns carry the same names as the dialog's; the
			// other two views use their own id, name and code columns.
			if(viewname.equalsIgnoreCase("pub_dept_v")) cols=new String[]{"companyid","companyname","telephone","address","opcode","companycode"};
			else if(viewname.equalsIgnoreCase("pub_supplyer_v")) cols=new String[]{"supplyid","supplyname","telephone","address","opcode","supplycode"};
			else if(viewname.equalsIgnoreCase("pub_customer_v")) cols=new String[]{"customid","customname","telephone","address","opcode","customcode"};

			
			ItemchangedEvent ice=null;
			//对数据表中的每一项赋值
			for(int i=1;i<companycols.length;i++){
				comp.setItemvalue(nr, cols[i], dm.getItemValue(row,companycols[i]));
				ice=new ItemchangedEvent();
				ice.setParamvalue("列名", cols[i]);
				ice.setParamvalue("行", nr+"");
				ice.setParamvalue("值", dm.getItemValue(row, companycols[i]));
				compmgr.fireCompEvent(comp, ice);
			}
			comp.dataChanged(nr);
			//对特殊项进行处理
			if(viewname.equalsIgnoreCase("pub_dept_v")){
				comp.getDbmodel().setItemValue(nr, "comefrom", "1");
				ice=new ItemchangedEvent();
				ice.setParamvalue("列名", "comefrom");
				ice.setParamvalue("行", nr+"");
				ice.setParamvalue("值", "1");
				doItemchanged(comp, ice);
				comp.getDbmodel().setdbStatus(nr, DBTableModel.STATUS_MODIFIED);
			}
			//处理最后的单位ID项，并进行显示
			comp.setItemvalue(nr, cols[0], dm.getItemValue(row,companycols[0]));
			comp.dataChanged(nr);
			comp.setRow(nr);
		} else
			super.onKeycmdHandler(cmd);
	}
	/**
	 * Splits the comma-separated column list and looks each column up in fcomp's pane. Editors
	 * implementing LableIF get a blue label; a null or empty list does nothing.
	 */
	@Override
	protected void onNotemptyText() {
		//调整当前页面不能为空的列的显示属性
				String notemptycol=getNotemptyColumn();
				if(notemptycol==null||notemptycol.length()==0){
					return ;
				}
				String[] cols=notemptycol.split(",");
				Compinfo compinfo=null;
				Component editcomp=null;
				for(int i=0;i<cols.length;i++){
					
					compinfo = fcomp.getPane().getCompinfo(cols[i]);
					editcomp= compinfo.realcomp;
					if (editcomp instanceof LableIF) {
						((LableIF) editcomp).getLabel().setForeground(Color.blue);
					}
				}
	}
	
	@Override
	protected String getNotemptyColumn() {
		// Code and name are the required pair for each type; these are also the columns
		// onCheckSaveDbmodel refuses when empty.
		if(getCommpanyType().equals("1")){
			return "supplycode,supplyname";
		}else if(getCommpanyType().equals("2")){
			return "customcode,customname";
		}else{
			return null;
		}
		
		
	}
	
	/**
	 * Returns 0 when there are no rows or every row is STATUS_SAVED. The first row in any other
	 * status hands the decision to onClose and returns its result.
	 */
	public int canClose(ISppaneComponent eventcomp, CompEventDefine event) {
		//返回0表示可以关闭；有未保存的修改时询问用户
		if(eventcomp.getRowcount()>0){
			int i=0;
			for(i=0;i<eventcomp.getRowcount();i++){
				if(eventcomp.getDbmodel().getdbStatus(i)!=DBTableModel.STATUS_SAVED){
					return onClose();
				}
			}
			return 0;
		}
		return 0;
	}
	
	/**
	 * Flag 1 saves and returns doSave's result, flag 2 returns 0 to close without saving, and any
	 * other flag returns 1.
	 */
	protected int onClose() {
		// 询问是否保存修改
		CancloseDialog dlg = new CancloseDialog(TPMainframe.tpframe);
		dlg.pack();
		dlg.setVisible(true);
		int flag = dlg.getSaveflag();
		if (flag == 1) {
			return doSave();
		}
		if (flag == 2)
			return 0;
		return 1;
	}

}
