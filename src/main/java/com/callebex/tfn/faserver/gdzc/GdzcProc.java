/*
 * Copies a saved asset card into the fixed-asset tables, or hands it to ChangedService as a change
 * record. onSynGdzc locks the card row and deletes any fixed asset previously generated from it,
 * together with that asset's department rows. It then inserts a fresh t_fa_gdzc row from the card,
 * copies the card's department rows under the new key, and writes the new gdzcid and a change date
 * back onto the card. Every statement runs on the caller's connection and neither method commits.
 * onSynChanged only checks the id and then delegates.
 */
package com.callebex.tfn.faserver.gdzc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.fa.common.FADbmodelHelper;
import com.callebex.tfn.faserver.changed.ChangedService;

import java.sql.Connection;

/**
 * 由资产卡片同步生成固定资产或变动资产
 * 
 */
public class GdzcProc {
	
	/**
	 * 生成固定资产
	 * @param con
	 * @param cardid
	 * @param userinfo
	 * @throws Exception
	 */
	public void onSynGdzc(Connection con, String cardid, TUserinfo userinfo) throws Exception
	{
		// An empty id or a missing card returns silently, and no table is touched.
		if (cardid == null || cardid.length() == 0)
		{
			return;
		}
		
		//查询出卡片
		SqlSelect select = new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("cardid", cardid);
		// The card row is selected for update, so it stays locked while its fixed asset is rebuilt
		// and until gdzcid is written back at the end.
		select.setForupdate(true);
		DBTableModel carddm = SqlExecHelper.doSelect(con, select);
		if (carddm == null || carddm.getRowCount() == 0)
		{
			return;
		}
		
		//若已经生成固定资产，则删除
		String gdzcid = carddm.getItemValue(0, "gdzcid");
		// Regeneration is delete-then-insert rather than an update. Department rows are deleted
		// before the main row, the same order onDeleteMasterAfter uses.
		if (gdzcid != null && gdzcid.length() > 0)
		{
			SqlDelete delete = new SqlDelete();
			delete.table = new SqlTable("t_fa_gdzc_dept");
			delete.where("gdzcid", gdzcid);			
			SqlapiFactory.getDefault().execDelete(con, delete);

			delete = new SqlDelete();
			delete.table = new SqlTable("t_fa_gdzc");
			delete.where("gdzcid", gdzcid);			
			SqlapiFactory.getDefault().execDelete(con, delete);
		}	
		
		//创建固定资产 --- 插入
		DBTableModel gdzcdm = FADbmodelHelper.createGdzcDbmodel();
		// The card's columns are bound into a new fixed-asset model, and row 0 is marked new so
		// that doSave inserts rather than updates.
		gdzcdm.bindMemds(carddm);
		gdzcdm.setdbStatus(0, DBTableModel.STATUS_NEW);
		ResultCommand rc = SqlExecHelper.doSave(con, gdzcdm, "t_fa_gdzc", "t_fa_gdzc_v");
		if (rc.getResult() != 0)
		{
			throw new Exception("保存固定资产失败:" + rc.getMessage());
		}		
		
		//取新增固定资产的主键
		int index = gdzcdm.getColumnindex("gdzcid");
		// The generated key is read from the first line of the save result, at the position of the
		// gdzcid column. From here on gdzcid holds the new id, which is used for the department
		// rows and for the card update.
		gdzcid = (String) rc.getLineresult(0).elementAt(index);
		
		//查询出卡片与使用部门
		select = new SqlSelect("t_fa_card_dept");
		select.addSelectcolumn("*");
		select.where("cardid", cardid);
		select.setForupdate(true);
		DBTableModel carddeptdm = SqlExecHelper.doSelect(con, select);
		// A card without department rows still gets its fixed asset; only the department save is
		// skipped.
		if (carddeptdm != null && carddeptdm.getRowCount() > 0)
		{

		//创建固定资产(使用部门）
		DBTableModel gdzcdeptdm = FADbmodelHelper.createGdzcDeptDbmodel();
		gdzcdeptdm.bindMemds(carddeptdm);
		for (int i = 0;i<gdzcdeptdm.getRowCount();i++){
			// Each copied row has its seqid cleared, is pointed at the new gdzcid and is marked
			// new, so it is not saved with the card's own sequence id.
			gdzcdeptdm.setItemValue(i, "seqid","");
			gdzcdeptdm.setItemValue(i, "gdzcid", gdzcid);
			gdzcdeptdm.setdbStatus(i, DBTableModel.STATUS_NEW);
		}
		
		//保存
		rc = SqlExecHelper.doSave(con, gdzcdeptdm, "t_fa_gdzc_dept", "t_fa_gdzc_dept_v");
		if (rc.getResult() != 0)
		{
			throw new Exception("保存固定资产(使用部门)失败:" + rc.getMessage());
		}		
		
		}
		//更新卡片状态，同时更新时间
		String startdate = carddm.getItemValue(0, "startdate");
		String usestatus = carddm.getItemValue(0, "usestatus");
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_fa_card");
		update.columnvalue("gdzcid", gdzcid, 0);
		//期初时更新为当前日期
		if (usestatus.equals("0")){
			update.columnvalue("changedate", userinfo.getOperatedate(), 2);
		}
		//当前新增时，更新为入账日期
		else if (usestatus.equals("1")){
			update.columnvalue("changedate", startdate, 2);
		}
		update.where("cardid", cardid);			
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	

	/**
	 * 生成变动资产
	 * @param con
	 * @param cardid
	 * @param userinfo
	 * @throws Exception
	 */
	public void onSynChanged(Connection con, String cardid, TUserinfo userinfo) throws Exception
	{
		// Unlike onSynGdzc, this path neither reads the card nor touches t_fa_gdzc; after the
		// empty-id check all work goes to ChangedService.
		if (cardid == null || cardid.length() == 0)
		{
			return;
		}

		//生成变动资产记录
		ChangedService.onCardToChanged(con, cardid, true, userinfo);
	}

}
