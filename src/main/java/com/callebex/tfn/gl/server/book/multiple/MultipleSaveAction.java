/*
 * Saves a multi-column ledger scheme's settings in one transaction. Request commands 1 to 3 carry
 * the condition, currency and item models, and command 4 carries the parameters auto, masterid and
 * savetable. The save table is checked against the two item tables before anything is written.
 * Conditions, currencies and items are then saved in that order, and finally the scheme's full
 * name is rebuilt from the currencies just saved, so that step must come last. The action commits
 * on success; on any exception it rolls back and returns -1.
 */
package com.callebex.tfn.gl.server.book.multiple;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tpexp.tpclient.actionsetup.ServerEvent;
import com.callebex.tpexp.tpserver.transcation.ServerAction;

import java.sql.Connection;

import org.apache.log4j.Category;

/**
 * 保存多栏账项目设置
 * */
public class MultipleSaveAction extends ServerAction {
   Category logger=Category.getInstance(MultipleSaveAction.class);
   private static final String action_name = "GL:保存多栏项目设置"; 
	public MultipleSaveAction() {
		super(action_name);
	}
	@Override
	public int process(Connection con, TUserinfo userinfo, ClientRequest req,
			ServerResponse resp, String tablename, ServerEvent svrevent)
			throws Exception {
        DataCommand dc1=(DataCommand)req.commandAt(1);
        DataCommand dc2=(DataCommand)req.commandAt(2);
        DataCommand dc3=(DataCommand)req.commandAt(3);
        ParamCommand pc=(ParamCommand)req.commandAt(4);
        DBTableModel conddm=dc1.getDbmodel();
        DBTableModel fmdm=dc2.getDbmodel();
        DBTableModel itemdm=dc3.getDbmodel();
        // isauto may be null. onSaveItem calls equals on it only when the item model has rows, and
        // the resulting exception becomes an error response.
        String isauto=pc.getValue("auto");
        String masterid=pc.getValue("masterid");
        String savetable=pc.getValue("savetable");
        try{
        	// 多栏项目只存科目多栏或核算多栏的项目表
        	if(!"t_gl_multiple_accdtl".equals(savetable)&&!"t_gl_multiple_auxdtl".equals(savetable)){
        		throw new Exception("保存表错误:"+savetable);
        	}
        	onSaveCond(con,conddm);
        	onSaveForeign(con,fmdm);       	
        	onSaveItem(con,itemdm,isauto,masterid,savetable);
        	onUpdateCaseFullname(con,masterid);
        	con.commit();
        	resp.addCommand(new StringCommand("+OK"));
        }catch(Exception e){
        	con.rollback();
        	logger.error(e);
        	resp.addCommand(new StringCommand("-Error:"+e.getMessage()));
        	return -1;
        }
		return 0;
	}
	/**保存查询条件*/
	private void onSaveCond(Connection con,DBTableModel conddm)throws Exception{
		// An empty condition model leaves the scheme's condition columns as they are.
		if(conddm.getRowCount()==0){
			return;
		}
		// Only the first row is used, and the scheme is chosen by this row's masterid, not by the
		// masterid parameter.
		String masterid=conddm.getItemValue(0, "masterid");
		String islevel=conddm.getItemValue(0, "islevel");
		String accstage=conddm.getItemValue(0, "accstage");
		String auxitem=conddm.getItemValue(0, "auxitem");
		String onlydc=conddm.getItemValue(0, "onlydc");
		SqlUpdate update=new SqlUpdate();
		update.table=new SqlTable("t_gl_multiple_doc");
		update.columnvalue("islevel", islevel, 0);
		update.columnvalue("accstage", accstage, 0);
		update.columnvalue("auxitem", auxitem, 0);
		update.columnvalue("onlydc", onlydc, 0);
		update.where("masterid",masterid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	/**保存币别*/
	private void onSaveForeign(Connection con,DBTableModel fmdm)throws Exception{
		// An empty currency model writes nothing, and the full-name step then reads whatever
		// currencies are already stored.
		if(fmdm.getRowCount()==0){
			return ;
		}
		String tablename="t_gl_multiple_fmdtl";	
		SqlExecHelper.doSave(con, fmdm, tablename, null);
	}
	/**保存多栏项目*/
	private void onSaveItem(Connection con,DBTableModel itemdm,String isauto,String masterid,String tablename)throws Exception{
		// With no item rows nothing is deleted, even when auto is "1", so existing items survive.
		if(itemdm.getRowCount()==0){
			return ;
		}
		// When auto is "1", every item row of this scheme in the chosen table is deleted first, so
		// the saved model replaces the set instead of merging into it.
		if(isauto.equals("1")){//生成多栏项目，需要先删除多栏项目table
			SqlDelete delete=new SqlDelete();
			delete.table=new SqlTable(tablename);
			delete.where("masterid",masterid);
			SqlapiFactory.getDefault().execDelete(con, delete);
		}
		SqlExecHelper.doSave(con, itemdm, tablename, null);
	}
	/**修改多栏账全称*/
	private void onUpdateCaseFullname(Connection con,String masterid)throws Exception{
		//得到多栏方案币别
		String fmname="多币别";
		// The currency view is read with istrue treated as 0 when null. Exactly one active
		// currency gives its fmname; zero or several keep the multi-currency default.
		SqlSelect select=new SqlSelect("t_gl_multiple_fmdtl_v");
		select.addSelectcolumn("*");
		select.where("masterid", masterid);
		select.where("nvl(istrue,0)", "1");
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		if(dm.getRowCount()==1){
			fmname=dm.getItemValue(0, "fmname");
		}
		//得到多栏方案全称
		select=new SqlSelect("t_gl_multiple_doc");
		select.addSelectcolumn("fullname");
		select.where("masterid", masterid);
		dm=SqlExecHelper.doSelect(con, select);
		// A scheme with no document row fails the whole save, rolling back the condition, currency
		// and item writes made earlier.
		if(dm==null||dm.getRowCount()==0){
			throw new Exception("没有找到多栏账方案");
		}else{
			String fullname=dm.getItemValue(0, "fullname");
			// Example: "A|B|X" has three parts and becomes "A|B|<fmname>", and "A|B|X|Y" also
			// keeps only the first two parts. "A|B" has two parts, so "|<fmname>" is appended to
			// give "A|B|<fmname>".
			String[] t=fullname.split("\\|");
			if(t.length>2){
				fullname=t[0]+"|"+t[1]+"|"+fmname;
			}else{
				fullname=fullname+"|"+fmname;
			}
			SqlUpdate update=new SqlUpdate();
			update.table=new SqlTable("t_gl_multiple_doc");
			update.columnvalue("fullname", fullname, 1);
			update.where("masterid",masterid);
			SqlapiFactory.getDefault().execUpdate(con, update);
		}
	}
}
