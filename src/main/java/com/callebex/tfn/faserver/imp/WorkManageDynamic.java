/*
 * Applies an imported monthly workload to existing asset workload records. Both hooks take their
 * period from the year and month returned by GdzcService.getGLMinCheckoutYM. onBeforeCheck refuses
 * to save when GdzcService reports that general-ledger period as closed. onAfterCheck pairs the
 * freshly imported t_fa_work rows with the existing ones for that period, requiring equal counts
 * and matching asset ids. For each imported row it copies the workload into the existing work row,
 * the asset's card and the card's first change record, then deletes the imported row.
 */
package com.callebex.tfn.faserver.imp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.faserver.gdzc.GdzcService;
import com.callebex.tfnserver.baseimpexp.dynamicclass.DynamicBaseFaced;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Category;

public class WorkManageDynamic extends DynamicBaseFaced{
	
	Category logger = Category.getInstance(WorkManageDynamic.class);

	private static WorkManageDynamic workmanagedynamic;

	/**
	 * Lazily creates one shared instance on the first call and returns it afterwards.
	 */
	public static WorkManageDynamic getInstance() {

		if (workmanagedynamic == null) {

			workmanagedynamic = new WorkManageDynamic();

		}

		return workmanagedynamic;

	}
	@Override
	public void onAfterCheck(Connection con, String pkid, TUserinfo userinfo,
			HashMap<String, String> pair) throws Exception {
		
			String[] ym = null;
			String accyear = "";
			String accmonth = "";
			
			// The period array must hold the year at index 0 and the month at index 1.
			ym = GdzcService.getGLMinCheckoutYM(con, userinfo.getAccountsetid());
			if (ym == null || ym.length == 0)
				throw new Exception("没有找到最小未记账期间！");
			
			accyear = ym[0];
			accmonth = ym[1];
			
			SqlSelect select = new SqlSelect("t_fa_work");
			select.addSelectcolumn("*");
			select.where("accyear", accyear);
			select.where("accmonth", accmonth);
			// The nvl expression treats a null impcheck as 1, so rows without the flag count as
			// existing rows, and only rows flagged 0 are excluded.
			select.where("nvl(impcheck,1)", "1");
			select.where("accountsetid", userinfo.getAccountsetid());
			DBTableModel dm = SqlExecHelper.doSelect(con, select);

			if (dm == null || dm.getRowCount() == 0)
				return;
			
			int count = dm.getRowCount();
			// This list collects the asset ids of the existing rows, and each imported row must
			// match one of them.
			ArrayList<String> list = new ArrayList<String>();
			for(int i=0;i<count;i++){
				String gdzcid = dm.getItemValue(i, "gdzcid");
				list.add(gdzcid);
			}
			// rows with impcheck 0 are the freshly imported ones
			select = new SqlSelect("t_fa_work");
			select.addSelectcolumn("*");
			select.where("accyear", accyear);
			select.where("accmonth", accmonth);
			select.where("impcheck", "0");
			select.where("accountsetid", userinfo.getAccountsetid());
			DBTableModel workdm = SqlExecHelper.doSelect(con, select);
			
			if (workdm == null || workdm.getRowCount() == 0)
				return;
			
			int rowcount = workdm.getRowCount();
			String gdzcid = "";
			String localwork = "";
			
			// Counts must match exactly, so 5 existing rows against 4 imported rows throws before
			// anything is written.
			if(count != rowcount)
				throw new Exception("导入的记录数量和工作量表中本月的记录数量不一致");
			
				for(int i=0; i<rowcount; i++){
					
					gdzcid = workdm.getItemValue(i, "gdzcid");
					localwork = workdm.getItemValue(i, "localwork");
					if(!list.contains(gdzcid))
						throw new Exception("没有找到固定资产编码所对应的工作量卡片！");
					
					select = new SqlSelect("t_fa_work_v");
					select.addSelectcolumn("*");
					select.where("gdzcid", gdzcid);
					select.where("accyear", accyear);
					select.where("accmonth", accmonth);
					select.where("nvl(impcheck,1)", "1");
					select.where("accountsetid", userinfo.getAccountsetid());
					// An existing row is looked up in t_fa_work_v to read its depreflag. If none
					// is found, the method returns without processing any later imported rows.
					DBTableModel wkdm = SqlExecHelper.doSelect(con,select);
					if(wkdm==null || wkdm.getRowCount()==0)
						return;
					SqlSelect sel = new SqlSelect("t_fa_card");
					sel.addSelectcolumn("cardid");
					sel.where("gdzcid", gdzcid);
					sel.where("accyear",accyear);
					sel.where("accmonth",accmonth);
					sel.where("accountsetid", userinfo.getAccountsetid());
					// The card is matched on the asset id and the same period; the first cardid
					// found is used.
					DBTableModel iddm = SqlExecHelper.doSelect(con,sel);
					if(iddm == null || iddm.getRowCount() == 0)
						throw new Exception("没有找到对应卡片,无法保存。");
					else{
						 String cardid = iddm.getItemValue(0, "cardid");
						 String depreflag = wkdm.getItemValue(0, "depreflag");
						 // Only the flag value "1" blocks the save; null and any other value pass.
						 if(depreflag != null && depreflag.equals("1"))
							throw new Exception("固定资产卡片已经计提折旧,无法保存！");
						 SqlUpdate update = new SqlUpdate();
						 update.table = new SqlTable("t_fa_work");
						 update.addColumnvalue(new SqlUpdateColumnvalue(
										"localwork", localwork, 0));
						 // Besides the workload, the existing work row also receives the card's
						 // id.
						 update.columnvalue("cardid", cardid, 0);
						 update.where("gdzcid", gdzcid);
						 update.where("accyear", accyear);
						 update.where("accmonth", accmonth);
						 update.where("accountsetid", userinfo.getAccountsetid());
						 SqlapiFactory.getDefault().execUpdate(con, update);
					 
					 update = new SqlUpdate();
						update.table("t_fa_card");
					 update.addColumnvalue(new SqlUpdateColumnvalue(
									"localmonthwork", localwork, 0));
							update.where("cardid", cardid);
							SqlapiFactory.getDefault().execUpdate(con, update);
						
						update = new SqlUpdate();
						update.table = new SqlTable("t_fa_changed");
						update.columnvalue("localmonthwork", localwork, 0);
						update.where("cardid", cardid);
						// Only the card's change record with changenum 1 is updated.
						update.where("changenum", "1");
						SqlapiFactory.getDefault().execUpdate(con, update);
						
						// The imported row is deleted only after the three updates, so an
						// exception before this point leaves it in place.
						SqlDelete delete = new SqlDelete();
						delete.table = new SqlTable("t_fa_work");
						delete.where("accyear",accyear);
						delete.where("accmonth",accmonth);
						delete.where("gdzcid",gdzcid);
						delete.where("impcheck", "0");
						delete.where("accountsetid",userinfo.getAccountsetid());
						SqlapiFactory.getDefault().execDelete(con,delete);
					}
				}

	}

	/**
	 * The period is resolved the same way onAfterCheck does. A checkout flag of "1" throws with
	 * the year and month in the message, and otherwise the method returns null without reading
	 * datamodel.
	 */
	@Override
	public HashMap<String, String> onBeforeCheck(Connection con,
			DBTableModel datamodel, TUserinfo userinfo) throws Exception {
		
		String[] ym = null;
		String accyear = "";
		String accmonth = "";
		
		ym = GdzcService.getGLMinCheckoutYM(con, userinfo.getAccountsetid());
		if (ym == null || ym.length == 0)
			throw new Exception("没有找到最小未记账期间！");
		
		accyear = ym[0];
		accmonth = ym[1];
		
		String glcheckout = GdzcService.getGLCheckout(con, userinfo

				.getAccountsetid(), accyear, accmonth);
		
		if (glcheckout.equals("1"))
			throw new Exception("总账期间："+accyear+"-"+accmonth+" 已经结账，不能保存！");
		
		return null;
	}

}
