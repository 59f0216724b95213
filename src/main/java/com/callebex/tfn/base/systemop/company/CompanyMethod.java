/*
 * Changes the enabled status of the selected row in an inherited grid component through a server
 * request, then mirrors the result locally. pf_changestatus checks, in order: a row is selected,
 * the row is saved, the user holds the needed permission, the status actually changes, and the
 * user confirms. It then sends the table, status column, new value, primary key and cache name as
 * one ParamCommand. On a "+OK" reply it writes the value into the selected row and into every
 * local row whose key matches a row in the reply's second command. main registers an instance with
 * CompmethodFactory.
 */
package com.callebex.tfn.base.systemop.company;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.method.tfnmethod.UsestatusMethod;
import com.callebex.tpexp.tpclient.method.CompmethodFactory;

import javax.swing.JOptionPane;

import org.apache.log4j.Category;

public class CompanyMethod extends UsestatusMethod {
	Category logger =Category.getInstance(CompanyMethod.class);
	public static final String methodname="系统:设置往来单位状态方法";
	public static final String desc="设置往来单位的状态，并同步PUB_COMPANY";
	public CompanyMethod() {
		super(methodname);
	}
	 @Override
	public String getDesc() {
		 return desc;
	}

	protected String getSendCommand(){
		 return "SYS:设置往来单位状态";
	 }
	 /**
		 * 改变数据状态
		 */
		protected void pf_changestatus()  {
			int row = comp.getRow();
			if (row < 0) {
				ErrorManager.showError("请选择有效记录进行操作");
				return;
			}
			if (comp.getDbmodel().getdbStatus(row) != DBTableModel.STATUS_SAVED) {
				ErrorManager.showError("请先保存单据后再进行操作");
				return;
			}
			String statuscolname = comp.getColumnnameBytitle(statusname);
			String statusvalue = "0";//不启用;
			// Any fstatus other than exactly "1" yields the disable value "0".
			if (fstatus.equals("1")) {
				statusvalue = "1";
			}
			//判断是否有权限;
			String curstatus = comp.getItemvalue(row, statuscolname);
			// Permission depends on the row's current value, not the target. Any current value
			// other than "1" needs the 启用 action, and "1" needs 禁用.
			if(!curstatus.equals("1")){
				if(!isactionable("启用")){
					ErrorManager.showError("提示：您没有此操作权限,请联系系统管理员!");
					return;
				}
			}else{
				if(!this.isactionable("禁用")){
					ErrorManager.showError("提示：您没有此操作权限,请联系系统管理员!");
					return;
				}
			}
			// Runs after the permission check, so an unchanged value sends no request and shows no
			// confirmation dialog.
			if (curstatus.equals(statusvalue))
				return;
			int r=JOptionPane.showConfirmDialog(null,"是否禁用/启用","询问",JOptionPane.OK_CANCEL_OPTION);
			// Cancel or closing the dialog aborts the change.
			if(r!=JOptionPane.OK_OPTION){
				return;
			}
			ClientRequest req = new ClientRequest(getSendCommand());
			ParamCommand pcmd = new ParamCommand();
			pcmd.addParam("tablename", comp.getTablename());
			pcmd.addParam("colname", statuscolname);
			pcmd.addParam("status", statusvalue);
			pcmd.addParam("pkcol", comp.getPkcolname());
			pcmd.addParam("pkvalue", comp.getPkvalue(comp.getRow()));
			pcmd.addParam("cachename", cachname);
			req.addCommand(pcmd);
			ServerResponse resp = null;
			try {
				resp = SendHelper.sendRequest(req);
			} catch (Exception e) {
				logger.error("error", e);
				return ;
			}
			// Any reply not starting with "+OK" is shown to the user and leaves the local rows
			// untouched.
			if (!resp.getCommand().startsWith("+OK")) {
				logger.error(resp.getCommand());
				ErrorManager.showError(resp.getCommand());
				return ;
			}
			String codecol="";
			String pkcol="";
			// Picks the key column used to match the reply's rows to local rows. For any other
			// table both names stay empty.
			if(comp.getTablename().equalsIgnoreCase("pub_company")){
				codecol="companycode";
				pkcol="companyid";
			}else if(comp.getTablename().equalsIgnoreCase("pub_supplyer")){
				codecol="supplycode";
				pkcol="supplyid";
			}else if(comp.getTablename().equalsIgnoreCase("pub_customer")){
				codecol="customcode";
				pkcol="customid";
			}
			comp.getDbmodel().setItemValue(comp.getRow(), statuscolname, statusvalue);
			// The row is marked saved because the server has already stored the value.
			comp.getDbmodel().setdbStatus(comp.getRow(), DBTableModel.STATUS_SAVED);
			comp.dataChanged(comp.getRow());
			//同步服务器返回的其他受影响记录的状态
			DataCommand dc = (DataCommand)resp.commandAt(1);
			DBTableModel dm = dc.getDbmodel();
			if(dm!=null&&dm.getRowCount()>0){
				for(int dr=0;dr<dm.getRowCount();dr++){
					String id="";
					for(int i=0;i<comp.getDbmodel().getRowCount();i++){
						id=comp.getDbmodel().getItemValue(i, pkcol);
						if(id.equals(dm.getItemValue(dr, pkcol))){
							comp.setItemvalue(i, statuscolname, statusvalue);
							comp.getDbmodel().setdbStatus(i, DBTableModel.STATUS_SAVED);
						}
					}
				}
			}
			comp.getDbmodel().setdbStatus(comp.getRow(), DBTableModel.STATUS_SAVED);
			comp.dataChanged(row);
		}


	public static void main(String[] args) {
		CompanyMethod m=new CompanyMethod();
		CompmethodFactory.registryMethod(m);
	}

}
