/*
 * Supplies the master-detail save hooks behind the card save and card delete commands. On save,
 * onSaveBefore validates master row 0: work or month limits, period rules, cleared status, voucher
 * flag and code uniqueness. It then fills the detail model with stored department rows it lacks.
 * onSaveAfter sets the card's depreflag and, depending on synflag, regenerates the fixed asset
 * through GdzcProc or creates a change record. On delete, onDeleteMasterBefore checks that the
 * card may be removed and stores its gdzcid in the param command. onDeleteMasterAfter reads that
 * value back to delete the fixed asset and its departments.
 */
package com.callebex.tfn.faserver.gdzc;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartMDSaveProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

/**
 * 
功能：固定资产卡片保存（新增保存、修改保存、删除主记录）
 * 
 */
public class GdzcSaveDbprocess extends SmartMDSaveProcessor {

	protected String getSmartSaveCommand() { return "FA:保存固定资产卡片";	}
	protected String getSmartDeleteMasterCommand() { return "FA:删除固定资产卡片";	}
	
	//1. 保存前进行数据校验
	protected void onSaveBefore(Connection con, TUserinfo userinfo, ClientRequest req, 
			ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc) throws Exception
    {
		// Every check here reads row 0 of the master model only.
		int row = 0;
		String usestatus = masterdbmodel.getItemValue(row, "usestatus");
		String accyear = masterdbmodel.getItemValue(row, "accyear");
		String accmonth = masterdbmodel.getItemValue(row, "accmonth");
		String estimatemonth = masterdbmodel.getItemValue(row, "estimatemonth");
		String monthcount = masterdbmodel.getItemValue(row, "monthcount");
		String depremethodid = masterdbmodel.getItemValue(row, "depremethodid");
		String estimatework = masterdbmodel.getItemValue(row, "estimatework");
		String alreadywork = masterdbmodel.getItemValue(row, "alreadywork");
		
		//实物量折旧时按工作量校验
		if (depremethodid.equals("50")){
			//1.预计使用工作量不能小于已使用工作量，否则不能保存。
			if (DecimalHelper.comparaDecimal(estimatework, alreadywork) < 0){
				throw new Exception("预计使用工作量不能小于已使用工作量，保存失败！");
			}
		}else{
			//直线、年数总和等都是按月折旧
			//1.预计使用月不能小于已计提月，否则不能保存。
			if (DecimalHelper.comparaDecimal(estimatemonth, monthcount) < 0){
				throw new Exception("预计使用月不能小于已计提月，保存失败！");
			}
		}

		//期初检查
		onCheckPeriod(con,usestatus,accyear, accmonth, userinfo);
		
		//1. 当前期间卡片状态是清理时,则不能保存
		if (usestatus.equals("3"))
		{
			throw new Exception("资产卡片已经清理，不能保存！");
		}
		
		//2. 新增时检查启用日期，修改时检查是否已生成凭证
		if (masterdbmodel.getdbStatus(0) == DBTableModel.STATUS_NEW){
			String startdate = masterdbmodel.getItemValue(row, "startdate");
			//2.1 当期资产启用日期不能影响之前的计提；期初不需要判断
			if (!usestatus.equals("0")){
				GdzcService.onCheckStartdate(con,startdate,userinfo.getAccountsetid(), accyear, accmonth);
			}
		} else if (masterdbmodel.getdbStatus(row) == DBTableModel.STATUS_MODIFIED){
			String addvoucherflag = masterdbmodel.getItemValue(row, "addvoucherflag");
			//3. 卡片生成凭证后不能修改
			if (addvoucherflag.equals("1"))
			{
				throw new Exception("资产卡片已经生成凭证，不能保存！");
			}
			
		} 
		
		//4. 编码是否存在
		onCheckCode(con, masterdbmodel, row);
		
		//5.把子主表数据补全
		onDeptRecord(con,masterdbmodel,detaildbmodel);
    }
	
	/**
	 * Opening cards (usestatus "0") may be saved only while the initial close flag is not "1". All
	 * other cards need that flag to be "1", and their year and month must match the ledger's
	 * smallest unclosed period. The card period is built as accyear*100+accmonth, so month 7 of
	 * year Y becomes Y*100+7 and sorts below month 12 of the same year.
	 */
	private void onCheckPeriod(Connection con,String usestatus,String accyear,String accmonth,TUserinfo userinfo) throws Exception{
		//1. 期初卡片在期初结账后不能保存；当期卡片要求期初已结账且为总账最小未结账期间
		String initcheckout = GdzcService.getFAInitCheckout(con, userinfo.getAccountsetid());
		if(usestatus.equals("0")){
			if(initcheckout.equals("1")){
				throw new Exception("固定资产期初已经结账，不能保存！"); 
			}
		}else{
			if(!initcheckout.equals("1")){
				throw new Exception("固定资产期初尚未结账，不能保存！"); 
			}
			
			String glusemm = GdzcService.getGLMinCheckoutUsemm(con, userinfo.getAccountsetid());
			String fausemm = DecimalHelper.add(
					DecimalHelper.multi(accyear, "100", 0), accmonth, 0);
			// The test is equality, so a card in a period either before or after the smallest
			// unclosed ledger period is refused.
			if(DecimalHelper.comparaDecimal(glusemm, fausemm) != 0){
				throw new Exception(new StringBuilder("当期期间(").append(accyear)
						.append("-").append(accmonth).append(")不是最小未结账，固定资产不能保存！").toString());
			} 
		}
	}
	
	//5.把子表数据补全
	private void onDeptRecord(Connection con,DBTableModel masterdb,DBTableModel detaildb) throws Exception{
		int row = 0;
		//新增卡片时不需要从数据库补全子表记录
		if(masterdb.getdbStatus(row) == DBTableModel.STATUS_NEW){
			return;
		}
		//从数据库中查询子表记录，补全明细中缺少的行
		String cardid = masterdb.getItemValue(row, "cardid");
		SqlSelect select = new SqlSelect("t_fa_card_dept");
		select.addSelectcolumn("*");
		select.where("cardid",cardid);
		select.setForupdate(true);
		DBTableModel deptdm = SqlExecHelper.doSelect(con, select);
		
		// Detail rows are indexed by seqid so that each stored row can be looked up. A stored row
		// missing from the client's detail is appended as a copy of the database row and marked
		// deleted for the save that follows. For example, stored seqids 1, 2 and 3 with client
		// rows 1 and 3 append row 2 as deleted.
		detaildb.createIndex(new String[]{"seqid"});
		String []index = new String[1];
		int []frs = null;
		
		for (int r = 0; r < deptdm.getRowCount(); r++)
		{  
			index[0] = deptdm.getItemValue(r, "seqid");
			frs = detaildb.searchByindex(index);
			//明细中没有该行时追加
			if (frs == null || frs.length == 0)
			{
				// fr is taken before appendRow, so it is the index of the row being appended.
				int fr = detaildb.getRowCount();
				detaildb.appendRow();
				detaildb.bindDbmodel(deptdm, r, fr);
				detaildb.setdbStatus(fr, DBTableModel.STATUS_DELETED);
			}
		}

	}
	
	//2. 保存后生成或删除卡片
	protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			DBTableModel masterdbmodel, DBTableModel detaildbmodel, String masterid, ParamCommand pc) throws Exception {
		// synflag comes from the request's second command, not from pc.
		ParamCommand rpc = (ParamCommand) req.commandAt(1);
		String synflag = rpc.getValue("synflag");
		String estimatemonth = masterdbmodel.getItemValue(0, "estimatemonth");
		String monthcount = masterdbmodel.getItemValue(0, "monthcount");
		String estimatework = masterdbmodel.getItemValue(0, "estimatework");
		String alreadywork = masterdbmodel.getItemValue(0, "alreadywork");
		String depremethodid = masterdbmodel.getItemValue(0, "depremethodid");
		
		//更新当前资产卡片的折旧完成标记
		if(depremethodid.equals("50")){
			if (DecimalHelper.comparaDecimal(estimatework, alreadywork) <= 0){
				//考核期满
				onUpdateDepreflag(con,masterdbmodel,true,synflag);
			}else{
				//考核未满
				onUpdateDepreflag(con,masterdbmodel,false,synflag);
			}
		}else{
			if (DecimalHelper.comparaDecimal(estimatemonth, monthcount) <= 0){
				//考核期满
				onUpdateDepreflag(con,masterdbmodel,true,synflag);
			}else{
				//考核未满
				onUpdateDepreflag(con,masterdbmodel,false,synflag);
			}
		}			
		
		// synflag "1" creates a change record; any other value regenerates the fixed asset from
		// the saved card under masterid.
		GdzcProc proc = new GdzcProc();
		if(synflag.equals("1")){
			//生成变动资产
			proc.onSynChanged(con, masterid, userinfo);
		}else{
			// 生成固定资产
			proc.onSynGdzc(con, masterid, userinfo);
		}
	}


	/**
	 * Writes depreflag from the finish result and synflag. Without sync, it becomes "4" when
	 * finished and "0" otherwise. With sync, "1" or "3" becomes "3" when finished, "3" drops back
	 * to "1" when not finished, and any other value is rewritten unchanged.
	 */
	private void onUpdateDepreflag(Connection con,DBTableModel masterdbmodel,boolean finish,String synflag) throws Exception{
		String cardid = masterdbmodel.getItemValue(0, "cardid");
		String depreflag = masterdbmodel.getItemValue(0, "depreflag"); 
		SqlUpdate update = new SqlUpdate();
		update.table = new SqlTable("t_fa_card");
		if(finish){
			//考核期满：同步变动时原标记为1或3则置为3，否则保持原值；不同步变动时置为4
			if(synflag.equals("1")){
				if(depreflag.equals("1") || depreflag.equals("3")){
					update.addColumnvalue( new SqlUpdateColumnvalue("depreflag","3",0));
				}else{
					update.addColumnvalue( new SqlUpdateColumnvalue("depreflag",depreflag,0));
				}
			}else{
				update.addColumnvalue( new SqlUpdateColumnvalue("depreflag","4",0));
			}
		}else{
			//考核未满，同步变动时，若为3时应置为1，不能置为3，因为此时凭证已经添加。
			if(synflag.equals("1")){
				if(depreflag.equals("3")){
					update.addColumnvalue( new SqlUpdateColumnvalue("depreflag","1",0));
				}else{
					update.addColumnvalue( new SqlUpdateColumnvalue("depreflag",depreflag,0));
				}
			}else{
				update.addColumnvalue( new SqlUpdateColumnvalue("depreflag","0",0));
			}
		}
		update.where("cardid", cardid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	
	/**
	 * Looks in t_fa_gdzc for the same code within the card's account set, locking any rows it
	 * finds. On modification the card's own gdzcid is excluded, so saving without changing the
	 * code still passes.
	 */
	private void onCheckCode(Connection con, DBTableModel masterdbmodel, int row) throws Exception{
		String accountsetid = masterdbmodel.getItemValue(row, "accountsetid");		
		String gdzccode = masterdbmodel.getItemValue(row, "gdzccode");	
		
		//若是修改主记录，还要求除某个pkid外
		String gdzcid = null; 
		if (masterdbmodel.getdbStatus(row) == DBTableModel.STATUS_MODIFIED){
			gdzcid = masterdbmodel.getItemValue(row, "gdzcid");
		}
		
		SqlSelect select = new SqlSelect("t_fa_gdzc");		
		select.addSelectcolumn("*");
		select.where("accountsetid", accountsetid);
		select.where("gdzccode","=",gdzccode,1);
		if (gdzcid != null && gdzcid.length() > 0){
			select.where("gdzcid","<>" ,gdzcid,0);
		}
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		//若查询到了记录，则卡片编码已经存在，不能保存
		if (dm != null && dm.getRowCount() > 0){
			throw new Exception("资产编码已经存在，请重新输入！");
		}
	}
	
	//3. 删除主记录检查是否能删除
	protected void onDeleteMasterBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String masterpkid,
			ParamCommand pc) throws Exception
	{
		//找到卡片
		SqlSelect select = new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("cardid", masterpkid);
		select.setForupdate(true);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		// If the card is not found, the delete proceeds with no checks and no gdzcid is stored.
		if (dm == null || dm.getRowCount() == 0){
			return;
		}
		
		int row = 0;
		//判断是否本期新增或期初卡片
		String usestatus = dm.getItemValue(row, "usestatus");
		
		String accyear = dm.getItemValue(row, "accyear");
		String accmonth = dm.getItemValue(row, "accmonth");
		
		// The same period rules as for saving apply to deletion.
		onCheckPeriod(con, usestatus, accyear, accmonth, userinfo);		
	
		String initflag = dm.getItemValue(row, "initflag");
		//期初卡片只能删除当期初始的，其他卡片只能删除当期新增的
		if(initflag.equals("1")){
			if(!usestatus.equals("0")){
				throw new Exception("不能删除非当期初始的期初卡片！");
			}
		}else{
			if(!usestatus.equals("1")){
				throw new Exception("不能删除非当期新增的资产卡片！");
			}
		}
		
		String addvoucherflag = dm.getItemValue(row, "addvoucherflag");
		//已经生成凭证了，则不能删除
		if(addvoucherflag.equals("1")){
			throw new Exception("卡片已经生成凭证，不能删除！");
		}
		
		//找到固定资产的pkid
		String gdzcid = dm.getItemValue(row, "gdzcid");

		if (pc == null)
		{
			pc = new ParamCommand();
		}

		//保存到参数中,最终删除用到
		pc.addParam("gdzcid", gdzcid);
	}
	
	//4. 删除卡片，同时删除固定资产
	protected void onDeleteMasterAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String masterpkid,
			ParamCommand pc) throws Exception
	{
		ParamCommand rpc = (ParamCommand) req.commandAt(1);
		String synflag = rpc.getValue("synflag");
		
		//同步变动时不在此处删除固定资产
		if(synflag.equals("1")){
			return;
		}else{
			//找到固定资产的pkid
			String gdzcid = pc.getValue("gdzcid");
			// An empty gdzcid means no fixed asset was generated, so there is nothing to delete.
			if (gdzcid == null || gdzcid.length() == 0)
			{
				return;
			}
			
			//删除固定资产(部门)
			SqlDelete delete = new SqlDelete();
			delete.table = new SqlTable("t_fa_gdzc_dept");
			delete.where("gdzcid", gdzcid);			
			SqlapiFactory.getDefault().execDelete(con, delete);
			
			//删除固定资产
			delete = new SqlDelete();
			delete.table = new SqlTable("t_fa_gdzc");
			delete.where("gdzcid", gdzcid);			
			SqlapiFactory.getDefault().execDelete(con, delete);
		}
	}
}
