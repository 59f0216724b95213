/*
 * Saves system parameters by flattening the first row of one or more models into
 * paramcode/paramvalue rows and sending them in one request, along with numbered pc_ parameters.
 * Both onSave overloads build that table with createDbmodel and hand it to doSave. doSave reports
 * failure as -1 and, on "+OK", clears the client parameter cache.
 */
package com.callebex.tfn.base.systemop.sysparam.save;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.manager.sysparam.SysparamManager;

import java.util.ArrayList;
import java.util.Vector;

public class SysparamSaveHelper {
	/**
	 * 单个dbmodel保存
	 * @param dbmodel 要保存的dbmodel
	 * @param readonlyColumns 作为pc_序号参数随请求一起发送的字段
	 * @return 0 表示成功或无需保存，-1 表示保存失败
	 */
	public int onSave(DBTableModel dbmodel, ArrayList<String> readonlyColumns){
		// Only row 0 is checked and sent; a model whose row 0 is already saved needs no request.
		if(dbmodel.getdbStatus(0) == DBTableModel.STATUS_SAVED){
			return 0;
		}
		DBTableModel dm = createDbmodel();
		String column = null;
		String value = null;
		for(int i=0; i<dbmodel.getColumnCount(); i++){
			column = dbmodel.getColumnDBName(i);
			value = dbmodel.getItemValue(0, column);
			// Each source column becomes one row, e.g. columns A and B give rows (A, value of A)
			// and (B, value of B).
			int nr = dm.getRowCount();
			dm.appendRow();
			dm.setItemValue(nr, "paramcode", column);
			dm.setItemValue(nr, "paramvalue", value);
		}
		// Reached only when the model has no columns.
		if(dm.getRowCount() == 0){
			return 0;
		}
		ParamCommand pc = new ParamCommand();
		for(int i=0; i<readonlyColumns.size(); i++){
			pc.addParam("pc_"+i, readonlyColumns.get(i));
		}
		return this.doSave(dm, pc);
	}
	/**
	 * 多个dbmodel保存
	 * @param dbmodels 要保存的多个dbmodel
	 * @param readonlyColumnList 作为pc_序号参数随请求一起发送的字段列表，序号连续编号
	 * @return 0 表示成功或无需保存，-1 表示保存失败
	 */
	public int onSave(DBTableModel[] dbmodels, ArrayList<ArrayList<String>> readonlyColumnList){
		DBTableModel dm = createDbmodel();
		String column = null;
		String value = null;
		DBTableModel dbmodel = null;
		for(int k=0; k<dbmodels.length; k++){
			dbmodel = dbmodels[k];
			if(dbmodel.getdbStatus(0) == DBTableModel.STATUS_SAVED){
				continue;
			}
			for(int i=0; i<dbmodel.getColumnCount(); i++){
				column = dbmodel.getColumnDBName(i);
				value = dbmodel.getItemValue(0, column);
				int nr = dm.getRowCount();
				dm.appendRow();
				dm.setItemValue(nr, "paramcode", column);
				dm.setItemValue(nr, "paramvalue", value);
			}
		}
		if(dm.getRowCount() == 0){
			return 0;
		}
		ParamCommand pc = new ParamCommand();
		int cnt = 0;
		// Numbering runs on across lists, so [a, b] and [c] send pc_0=a, pc_1=b, pc_2=c; lists
		// belonging to skipped models are still sent.
		for(int i=0; i<readonlyColumnList.size(); i++){
			ArrayList<String> readonlyColumns = readonlyColumnList.get(i);
			for(int k=0; k<readonlyColumns.size(); k++){
				pc.addParam("pc_"+cnt, readonlyColumns.get(k));
				cnt ++;
			}
		}
		return this.doSave(dm, pc);
	}
	private int doSave(DBTableModel dbmodel, ParamCommand pc){
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dbmodel);
		ClientRequest req = new ClientRequest("smart:系统参数保存");
		req.addCommand(dc);
		req.addCommand(pc);
		ServerResponse resp = null;
        // A send exception is printed and leaves a null response, which becomes -1.
        try{resp = SendHelper.sendRequest(req);}catch(Exception e){e.printStackTrace();}
        if(resp == null){
            return -1;
        }
        String cmd = resp.getCommand();
        // Any reply other than "+OK" is shown to the user as the error text.
        if(!cmd.equals("+OK")){
            ErrorManager.showError(cmd);
            return -1;
        }
        // as 产品:释放客户端Manager缓存方法 frees it after 系统选项's save: the pages opened next read the saved values
        SysparamManager.getInstance("").freeMemery();
        return 0;
	}
	
	/**
	 * Empty two-column varchar table that carries one parameter per row.
	 */
	private DBTableModel createDbmodel(){
		Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("paramcode", "varchar");
		infos.add(col);
		col = new DBColumnDisplayInfo("paramvalue", "varchar");
		infos.add(col);
		DBTableModel dm = new DBTableModel(infos);
		return dm;
	}
}
