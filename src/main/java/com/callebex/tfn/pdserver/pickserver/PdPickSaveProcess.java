/*
 * Validates and posts material pick bills (billtypes "1") and material return bills (billtypes
 * "2") around the save and detail-delete hooks of SmartBRProcessor. Before a save, pick lines are
 * checked against available stock, merging earlier lines with the same material, aux code, store,
 * batch and lot. Return lines are checked against what is still returnable on their source pick
 * line, and then their quantities and cost are negated. After a save the detail rows are reloaded
 * and stock-out or stock-in records are generated. The link tables t_pd_pick_to_task and
 * t_pd_pick_to_pick are rewritten so the picked and returned totals on task and pick lines can be
 * recomputed from them. Detail deletion stores the row's source data in the ParamCommand first,
 * because the After hook runs once the row is gone.
 */
package com.callebex.tfn.pdserver.pickserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBRProcessor;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.UnitService;

import java.sql.Connection;

/**
 * 领料单保存处理
 */

public class PdPickSaveProcess extends SmartBRProcessor{
	/**
	 * Runs the parent's pre-save work first, then branches on the header's billtypes. Any
	 * exception thrown here, such as a stock shortage, stops the save. billtypes values other than
	 * "1" and "2" get no checks.
	 */
	@Override
	protected void onSaveBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp,
			DBTableModel masterdbmodel, DBTableModel detaildbmodel,
			ParamCommand pc) throws Exception {
		super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
		String billtypes = masterdbmodel.getItemValue(0, "billtypes");
		if(billtypes.equals("1")){ // 领料单
			//检查库存是否足够
			for(int i=0;i<detaildbmodel.getRowCount();i++){
				String pickdtlid = detaildbmodel.getItemValue(i,"pickdtlid");
				int status = detaildbmodel.getdbStatus(i);
				// 2 = 已删除的行
				if(status == 2){
					//同步删除可用库存
					StioDbHelper.delstout(con, "11",pickdtlid);				
				}
			}
			// This second pass starts only after the first pass has handled every deleted row, so
			// all of those stock-out removals are done before any availability query.
			// getTmppkid(i) supplies the value that checkQty turns into the row number shown to
			// the user.
			for(int i=0;i<detaildbmodel.getRowCount();i++){
				checkQty(con, userinfo, detaildbmodel, i,detaildbmodel.getTmppkid(i));
			}	
		}else if(billtypes.equals("2")){ // 退料单
			checkSellBack(con, userinfo,detaildbmodel,masterdbmodel,pc,billtypes);
		}
	}
	/**
	 * Compares the combined demand for this row's stock key against available stock of type "11".
	 * Example: rows 0 and 2 both take material M from store S with the same aux code, batch and
	 * lot, with quantities 4 and 3. At row 2, allqty is 3 + 4 = 7, so the check fails if less than
	 * 7 is available, even though 3 alone would fit. The message shows orgrow plus one, so a value
	 * of 2 reads as row 3.
	 */
	private void checkQty(Connection con, TUserinfo userinfo,DBTableModel detaildbmodel, int i,String orgrow) throws Exception{
		String goodsqty = detaildbmodel.getItemValue(i,"matqty");
		String goodsid =  detaildbmodel.getItemValue(i,"materialid");
		String goodsauxcode = detaildbmodel.getItemValue(i,"matauxcode");
		String batchid = detaildbmodel.getItemValue(i,"batchid");
		String lotid = detaildbmodel.getItemValue(i,"lotid");
		String storeid = detaildbmodel.getItemValue(i,"storeid");
		String otherqty = getMergerQty(detaildbmodel,i,goodsid,goodsauxcode,storeid,batchid,lotid);
		DBTableModel dm = StioDbHelper.queryStqtysum(con, "11", storeid, goodsid, goodsauxcode, batchid, lotid, "", userinfo.getAccountsetid());//查询可用库存
		String allqty = DecimalHelper.add(goodsqty, otherqty, 6);
		boolean flag = StioDbHelper.checkqty(allqty, dm, true);
		String goodsname = detaildbmodel.getItemValue(i,"materialname");
		if(!flag){
			throw new Exception("第"+DecimalHelper.add(orgrow, "1",0)+"行货品"+goodsname+"的可用库存不足!");
		}
	}
	/**
	 * Sums matqty over the rows before row that share its material id. For each of aux code,
	 * store, lot and batch, a row must also hold the same value whenever the passed value is not
	 * null; a null argument leaves that field uncompared. Only earlier rows are counted, so each
	 * matching pair is counted once, by the later row. The sum starts as an empty string and is
	 * built to six decimals.
	 */
	private String getMergerQty(DBTableModel detaildbmodel, int row,String goodsid,String goodsauxcode,String storeid,String batchid,String lotid) throws Exception{
		String tmpqty = "";
		for(int brow=0;brow<row;brow++){
			String gid = detaildbmodel.getItemValue(brow,"materialid");
			if(gid.equals(goodsid)){
				if(goodsauxcode !=null){
					String aux = detaildbmodel.getItemValue(brow,"matauxcode");
					if(!aux.equals(goodsauxcode))
					{
						continue;
					}
				}
				if(storeid!=null){

					String sid = detaildbmodel.getItemValue(brow, "storeid");
					if(!sid.equals(storeid)){

						continue;
					}
				}
				if(lotid!=null){

					String lid = detaildbmodel.getItemValue(brow, "lotid");
					if(!lid.equals(lotid)){

						continue;
					}
				}
				if(batchid!=null){

					String bid = detaildbmodel.getItemValue(brow, "batchid");
					if(!bid.equals(batchid)){

						continue;
					}
				}
				//相同货品  按货品行查询
				String gqty = detaildbmodel.getItemValue(brow,"matqty");
				tmpqty = DecimalHelper.add(gqty, tmpqty, 6);
			}
		}
		
		return tmpqty;
	}
	/**
	 * Validates return lines and flips their sign. Only rows whose sourcetable is "52" (a source
	 * pick line) are limited: their cap is the source line's matqty minus what other return lines
	 * already took from it.
	 */
	private void checkSellBack(Connection con, TUserinfo userinfo,DBTableModel detaildbmodel,DBTableModel masterdbmodel,ParamCommand pc,String billtypes) throws Exception{
		int count = detaildbmodel.getRowCount();
		String[] dqtycols = {"matqty","matuseqty"};//对应货品数量字段列表
		String[] dmoneycols = {"costmoney"};//对应货品进销价金额字段列表
		asTyped(masterdbmodel, detaildbmodel, dqtycols, dmoneycols); // a saved line comes back negative
		for(int i=0;i<count;i++){
			String goodsname = detaildbmodel.getItemValue(i,"materialname");
			if(detaildbmodel.getItemValue(i, "sourcetable")!=null && detaildbmodel.getItemValue(i, "sourcetable").equals("52")){
				//判断是否超出退货数量
				String sourceid = detaildbmodel.getItemValue(i, "sourceid");
				String pickdtlid = detaildbmodel.getItemValue(i,"pickdtlid");
				String goodsqty = detaildbmodel.getItemValue(i,"matqty");
				String goodsuseunitid = detaildbmodel.getItemValue(i,"matuseunitid");
				String converrate = UnitService.getConverrate(con, userinfo.getAccountsetid(), goodsuseunitid);
				String goodsuseunit = detaildbmodel.getItemValue(i,"matuseunit");
				
				// Example: the source pick line has matqty 10 and other return lines linked to it
				// hold 4, so remqty is 6 and entering 7 fails. This row's own link is excluded by
				// pickdtlid, so re-saving an edited return does not count its earlier quantity
				// twice.
				String remqty = DecimalHelper.sub(getSourceQty(con, sourceid, billtypes), getTickQty(con, sourceid, pickdtlid,billtypes), 6);
				if(DecimalHelper.comparaDecimal(goodsqty, remqty)>0){
					// The remaining quantity is divided by the use-unit conversion rate so it is
					// shown in the row's use unit; for example, remqty 6 with rate 2 is shown as
					// 3.
					throw new Exception("货品："+goodsname+"的本次退货数量超出发货单的可退货数量,"+"发货单的可退货数量为:"+DecimalHelper.divide(remqty, converrate, 6)+goodsuseunit);
				}
			}
			
			// The status is read before the sign flips and written back after them, so the row
			// keeps the status it had before its values were changed.
			int status = detaildbmodel.getdbStatus(i);
			for(int j=0;j<dqtycols.length;j++){
				// Quantities are negated to 6 decimals and cost money to 2, so a return of 5 is
				// saved as -5. onSaveAfter negates it back when it records the return link.
				detaildbmodel.setItemValue(i, dqtycols[j],DecimalHelper.multi(detaildbmodel.getItemValue(i,dqtycols[j]),"-1",6));
			}
			for(int j=0;j<dmoneycols.length;j++){
				detaildbmodel.setItemValue(i, dmoneycols[j],DecimalHelper.multi(detaildbmodel.getItemValue(i,dmoneycols[j]),"-1",2));
			}
			detaildbmodel.setdbStatus(i, status);
		}
	}
	/**
	 * Totals the quantity returned against task line sourceid across all return links in
	 * t_pd_pick_to_pick. A non-empty pickdtlid leaves out links whose source pick line is that
	 * line. nvl counts a null pickqty as 0.
	 */
	private String getbackqty(Connection con, String sourceid,
			String pickdtlid) throws Exception {
		DBTableModel dm = null;
		SqlSelect sc = new SqlSelect("t_pd_pick_to_pick");
		sc.addSelectcolumn("sum(nvl(pickqty,0)) pickqty");
		sc.where.addSubcond(new SqlWheresubcond("taskdtlid","=",sourceid,0));
		if(pickdtlid!=null && pickdtlid.length()>0)
			sc.where.addSubcond(new SqlWheresubcond("sPickdtlid","<>",pickdtlid,0));
		dm = SqlExecHelper.doSelectOne(con, sc);
		return dm.getItemValue(0, "pickqty");
	}
	/**
	 * For billtypes "1", totals the quantity picked against task line sourceid in
	 * t_pd_pick_to_task. For "2", totals the quantity returned against source pick line sourceid
	 * in t_pd_pick_to_pick. A non-empty pickdtlid leaves out that line's own link, and any other
	 * billtypes returns an empty string.
	 */
	private String getTickQty(Connection con, String sourceid,
			String pickdtlid,String billtypes) throws Exception {
		DBTableModel dm = null;
		String hastickqty = "";
		if(billtypes.equals("1")){
			SqlSelect sc = new SqlSelect("t_pd_pick_to_task");
			sc.addSelectcolumn("sum(nvl(pickqty,0)) pickqty");
			sc.where.addSubcond(new SqlWheresubcond("taskdtlid","=",sourceid,0));
			if(pickdtlid!=null && pickdtlid.length()>0)
				sc.where.addSubcond(new SqlWheresubcond("pickdtlid","<>",pickdtlid,0));
			dm = SqlExecHelper.doSelectOne(con, sc);
			hastickqty = dm.getItemValue(0, "pickqty");
		}else if(billtypes.equals("2")){
			SqlSelect sc = new SqlSelect("t_pd_pick_to_pick");
			sc.addSelectcolumn("sum(nvl(pickqty,0)) pickqty");
			sc.where.addSubcond(new SqlWheresubcond("sPickdtlid","=",sourceid,0));
			if(pickdtlid!=null && pickdtlid.length()>0)
				sc.where.addSubcond(new SqlWheresubcond("tPickdtlid","<>",pickdtlid,0));
			dm = SqlExecHelper.doSelectOne(con, sc);
			hastickqty = dm.getItemValue(0, "pickqty");
		}
		
		return hastickqty;
	}
	/**
	 * Reads the cap a line may draw from its source: realqty of the task line for billtypes "1",
	 * or matqty of the source pick line for "2". Any other value returns an empty string.
	 */
	private String getSourceQty(Connection con, String sourceid,String billtypes) throws Exception {
		
		DBTableModel dm = null;
		String goodsqty = "";
		
		if(billtypes.equals("1")){
			SqlSelect sc = new SqlSelect();
			sc=new SqlSelect("T_PD_TASK_DTL");
			sc.addSelectcolumn("realqty");
			sc.where.addSubcond(new SqlWheresubcond("taskdtlid","=",sourceid,0));
			dm = SqlExecHelper.doSelectOne(con, sc);
			goodsqty = dm.getItemValue(0,"realqty");
		}
		else if(billtypes.equals("2")){
			SqlSelect sc = new SqlSelect();
			sc=new SqlSelect("t_pd_pick_dtl");
			sc.addSelectcolumn("*");
			sc.where.addSubcond(new SqlWheresubcond("pickdtlid","=",sourceid,0));
			dm = SqlExecHelper.doSelectOne(con, sc);
			goodsqty = dm.getItemValue(0,"matqty");
		}
		return goodsqty;
	}
	protected String getSmartSaveCommand() {
		return "PD:领料单保存处理";
	}
	protected String getSmartDeleteDetailCommand() {
		return "PD:领料单删除细单";
	}
	protected String getSmartDeleteMasterCommand() {
		return "PD:领料单删除单据";
	}
	/**
	 * Replaces the passed-in detail model with the rows now stored for masterid, so the ids
	 * assigned during the save are available here. The parent hook also receives this reloaded
	 * model.
	 */
	@Override
	protected void onSaveAfter(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp,
			DBTableModel masterdbmodel, DBTableModel detaildbmodel, String masterid,
			ParamCommand pc) throws Exception {

		SqlSelect select = new SqlSelect();
		select.table("T_PD_PICK_DTL_V");
		select.addSelectcolumn("*");
        select.where("pickid", masterid);
        detaildbmodel = SqlExecHelper.doSelect(con, select);
        
        
        String billtypes = masterdbmodel.getItemValue(0, "billtypes");
        int count = detaildbmodel.getRowCount();
        if(count>0){
        	for(int i=0;i<count;i++){
        		String sourcetable = detaildbmodel.getItemValue(i, "sourcetable" );
        		String pickdtlid = detaildbmodel.getItemValue(i,"pickdtlid");
        		String goodsqty = detaildbmodel.getItemValue(i,"matqty");
        		// Each pick line generates a stock-out record of type "11". Lines sourced from a
        		// task line ("51") also refresh that task's picked total.
        		if(billtypes.equals("1")){  // 领料单表头
        			StioDbHelper.genStout(con, "11", pickdtlid,userinfo);
        			if((sourcetable+"").equals("51")){
        				String sourceid = detaildbmodel.getItemValue(i, "sourceid");
        				
        				updateSellOrders(con, userinfo, pickdtlid, sourceid, goodsqty,false,billtypes);
        			}
        		}
        		else if(billtypes.equals("2")){ // 退货单表头
        			// Each return line generates a stock-in record of type "12". Lines sourced
        			// from a pick line ("52") update both that pick line and its task line.
        			StioDbHelper.genStin(con, "12", pickdtlid,userinfo);
        			if((sourcetable+"").equals("52")){
        				String sourceid = detaildbmodel.getItemValue(i, "sourceid");
        				
        				// Finds the task line the source pick line was issued against. taskdtlid
        				// stays empty unless exactly one link row exists, and in that case
        				// updateBackOrders skips the task update.
        				SqlSelect sqls = new SqlSelect("T_pd_pick_to_task");    				
        				sqls.addSelectcolumn("taskdtlid");
        				sqls.where("accountsetid", userinfo.getAccountsetid());
        				sqls.where("pickdtlid", sourceid);						
        				DBTableModel db = SqlExecHelper.doSelect(con, sqls);
        				String taskdtlid = "";        				
        				if(db.getRowCount()==1){
        					taskdtlid = db.getItemValue(0, "taskdtlid");
        				}        				        				
        				// The stored quantity is negative after checkSellBack, so it is negated
        				// back: a return of 5 saved as -5 is linked as 5.
        				updateBackOrders(con, userinfo, pickdtlid, taskdtlid, sourceid, DecimalHelper.multi(goodsqty, "-1", 6),false,billtypes);
        			}
        		}

        	}
        }
		// The parent's post-save hook runs last, after all stock records and link rows have been
		// written.
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
	}

	/**
	 * Rewrites this return line's link in t_pd_pick_to_pick by deleting it and then reinserting it
	 * unless delflag is true. All totals are then recomputed from the links, so repeated saves
	 * replace the line's share instead of adding to it, and a deletion simply drops that share.
	 */
	private void updateBackOrders(Connection con, TUserinfo userinfo,
			String pickdtlid,String taskdtlid,String sourceid, String goodsqty, boolean delflag,String billtypes) throws Exception {
		
			SqlDelete sd = new SqlDelete();
			sd.table("t_pd_pick_to_pick");
			sd.where.addSubcond(new SqlWheresubcond("tPickdtlid","=",pickdtlid,0));
			SqlapiFactory.getDefault().execDelete(con, sd); // 删除表头对应关系表数据
			
			if(!delflag){
				SqlInsert si = new SqlInsert();
				si.table("t_pd_pick_to_pick");
				si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_pd_pick_to_pick_seq", 3));
				si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
				si.addColumnvalue(new SqlInsertColumnvalue("tPickdtlid", pickdtlid, 0));
				si.addColumnvalue(new SqlInsertColumnvalue("taskdtlid", taskdtlid, 0));
				si.addColumnvalue(new SqlInsertColumnvalue("sPickdtlid", sourceid, 0));
				si.addColumnvalue(new SqlInsertColumnvalue("pickqty", goodsqty, 0));
				SqlapiFactory.getDefault().execInsert(con, si); // 写入对应关系表 
			}
			
	        // 更新退货单头已退数量
			
			String tickqty = getTickQty(con, sourceid, null,billtypes);
			
			String CONVERRATE = "";
			SqlSelect select = new SqlSelect();
			select.table("T_PD_PICK_DTL_V");
			select.addSelectcolumn("CONVERRATE");
			select.where("pickdtlid", sourceid);
			DBTableModel db = SqlExecHelper.doSelect(con, select);
			if(db.getRowCount()==1){
				CONVERRATE = db.getItemValue(0, "CONVERRATE");
			}
	        String pickuseqty = "";
	        // The use-unit quantity is left empty when the rate is "0". Otherwise, for example,
	        // backqty 6 with rate 2 gives backuseqty 3.
	        if(!(CONVERRATE+"").equals("0")){
	        	pickuseqty = DecimalHelper.divide(tickqty, CONVERRATE, 6);
	        }
	        
	        SqlUpdate su = new SqlUpdate();
	        su.table("T_PD_PICK_DTL");	        
	        su.addColumnvalue(new SqlUpdateColumnvalue("backqty", tickqty, 0));
			su.addColumnvalue(new SqlUpdateColumnvalue("backuseqty", pickuseqty, 0));
			su.where.addSubcond(new SqlWheresubcond("pickdtlid","=",sourceid,0));
			SqlapiFactory.getDefault().execUpdate(con, su);
			if(taskdtlid!=null && taskdtlid.length()!=0){
				// 更新发货单头已退货数量
				String altickqty = getTickQty(con, taskdtlid, null, "1");
				String backqty = getbackqty(con, taskdtlid, null);
				altickqty = DecimalHelper.sub(altickqty,backqty , 6);				
				
				
				String TCONVERRATE = "";
				SqlSelect selects = new SqlSelect();
				selects.table("T_PD_TASK_DTL_V");
				selects.addSelectcolumn("CONVERRATE");
				selects.where("taskdtlid", taskdtlid);
				DBTableModel dbs = SqlExecHelper.doSelect(con, selects);
				if(dbs.getRowCount()==1){
					TCONVERRATE = dbs.getItemValue(0, "CONVERRATE");
				}
		        String altickuseqty = "";
		        if(!(TCONVERRATE+"").equals("0")){
		        	altickuseqty = DecimalHelper.divide(altickqty, TCONVERRATE, 6);
		        }
		        
		        SqlUpdate sus = new SqlUpdate();
		        sus.table("T_PD_TASK_DTL");	        
		        sus.addColumnvalue(new SqlUpdateColumnvalue("pickqty", altickqty, 0));
		        sus.addColumnvalue(new SqlUpdateColumnvalue("pickuseqty", altickuseqty, 0));
		        sus.where.addSubcond(new SqlWheresubcond("taskdtlid","=",taskdtlid,0));
				SqlapiFactory.getDefault().execUpdate(con, sus);
			}											
	}
	/**
	 * Rewrites this pick line's link to task line sourceid in t_pd_pick_to_task by deleting it and
	 * then reinserting it unless delflag is true. It then sets the task's pickqty to total picked
	 * minus total returned, the same formula as the task part of updateBackOrders. When delflag is
	 * true, goodsqty is not used.
	 */
	private void updateSellOrders(Connection con, TUserinfo userinfo,
			String pickdtlid, String sourceid, String goodsqty, boolean delflag,String billtypes) throws Exception {
			
			SqlDelete sd = new SqlDelete();
			sd.table("t_pd_pick_to_task");
			sd.where.addSubcond(new SqlWheresubcond("pickdtlid","=",pickdtlid,0));
			SqlapiFactory.getDefault().execDelete(con, sd);			
			
	    	if(!delflag){
	    		SqlInsert si = new SqlInsert();
	    		si.table("t_pd_pick_to_task");
	    		si.addColumnvalue(new SqlInsertColumnvalue("seqid", "t_pd_pick_to_task_seq", 3));
	    		si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", userinfo.getAccountsetid(), 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("pickdtlid", pickdtlid, 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("taskdtlid", sourceid, 0));
	    		si.addColumnvalue(new SqlInsertColumnvalue("pickqty", goodsqty, 0));
	    		SqlapiFactory.getDefault().execInsert(con, si);    		
	    	}	       
	        String tickqty = getTickQty(con, sourceid, null,billtypes);
	        String backqty = getbackqty(con, sourceid, null);
	        tickqty=DecimalHelper.sub(tickqty, backqty, 6);				//本次更新的发货单头已发货数量
	        
			String CONVERRATE = "";
			SqlSelect select = new SqlSelect();
			select.table("T_PD_TASK_DTL_V");
			select.addSelectcolumn("CONVERRATE");
			select.where("taskdtlid", sourceid);
			DBTableModel db = SqlExecHelper.doSelect(con, select);
			if(db.getRowCount()==1){
				CONVERRATE = db.getItemValue(0, "CONVERRATE");
			}
	        String pickuseqty = "";
	        if(!(CONVERRATE+"").equals("0")){
	        	pickuseqty = DecimalHelper.divide(tickqty, CONVERRATE, 6);
	        }
	        
	        
	        SqlUpdate su = new SqlUpdate();
	        su.table("T_PD_TASK_DTL");	        
	        su.addColumnvalue(new SqlUpdateColumnvalue("pickqty", tickqty, 0));
	        su.addColumnvalue(new SqlUpdateColumnvalue("pickuseqty", pickuseqty, 0));
	        su.where.addSubcond(new SqlWheresubcond("taskdtlid","=",sourceid,0));
			SqlapiFactory.getDefault().execUpdate(con, su);	        		
	}
	/**
	 * Loads the detail row and its header before the row is deleted. It stores sourceid,
	 * sourcetable, goodsqty, sourcedocnum and billtypes in pc, which is how onDeleteDetailAfter
	 * receives them.
	 */
	@Override
	protected void onDeleteDetailBefore(Connection con,
			TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String detailid,ParamCommand pc) throws Exception {
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid,pc);
		
		SqlSelect select = new SqlSelect();
        select.table("T_PD_PICK_DTL_V");
        select.column("*");
        select.where("pickdtlid", detailid);
        DBTableModel dm = execSelect(con, select);
        
        String sourceid=dm.getItemValue(0, "sourceid");
        String sourcedocnum=dm.getItemValue(0, "sourcedocnum");
        String sourcetable = dm.getItemValue(0,"sourcetable");
        String goodsqty = dm.getItemValue(0, "matqty");
        String pickid = dm.getItemValue(0,"pickid");
        
		pc.addParam("sourceid", sourceid);
		pc.addParam("sourcetable", sourcetable);
		pc.addParam("goodsqty", goodsqty);
		pc.addParam("sourcedocnum", sourcedocnum);
        
        SqlSelect selects = new SqlSelect();
        selects.table("T_PD_PICK_V");
        selects.column("*");
        selects.where("pickid", pickid);
        DBTableModel dms = execSelect(con, selects);
        String billtypes = dms.getItemValue(0, "billtypes");
        pc.addParam("billtypes", billtypes);
        
        
	}

	/**
	 * Undoes the deleted line's effects using the values stored in pc. A line with no source only
	 * has its stock record removed: the stock-out record "11" for picks, or the stock-in record
	 * "12" for returns.
	 */
	@Override
	protected void onDeleteDetailAfter(Connection con,
			TUserinfo userinfo, ClientRequest req, ServerResponse resp,
			String detailid,ParamCommand pc) throws Exception {
		super.onDeleteDetailAfter(con, userinfo, req, resp, detailid,pc);
		
		String billtypes = pc.getValue("billtypes");
		String sourceid = pc.getValue("sourceid");
		String sourcetable = pc.getValue("sourcetable");
		String goodsqty = pc.getValue("goodsqty");
		if(sourcetable.length()==0){
			if("1".equals(billtypes)){
				StioDbHelper.delstout(con, "11",detailid);
			}else if("2".equals(billtypes)){
				StioDbHelper.delstin(con, "12",detailid);
			}		
			return ;
		}
		// Source "51" means a pick line drawn against a task. Its stock-out record is removed, and
		// updateSellOrders with delflag true drops the link and recomputes the task's picked
		// total. Source "52" is checked separately next.
		if(sourcetable.equals("51")){
			StioDbHelper.delstout(con, "11",detailid);
			updateSellOrders(con, userinfo, detailid, sourceid, goodsqty,true,"1");
		}if(sourcetable.equals("52")){
			
			StioDbHelper.delstin(con, "12",detailid);
			// Uses the same task lookup as onSaveAfter. With delflag true, the return link is
			// dropped, and both the source pick line's returned total and the task's net picked
			// total are recomputed.
			SqlSelect sqls = new SqlSelect("T_pd_pick_to_task");
			sqls.addSelectcolumn("taskdtlid");
			sqls.where("accountsetid", userinfo.getAccountsetid());
			sqls.where("pickdtlid", sourceid);						
			DBTableModel db = SqlExecHelper.doSelect(con, sqls);
			String taskdtlid = "";        				
			if(db.getRowCount()==1){
				taskdtlid = db.getItemValue(0, "taskdtlid");
			}
			updateBackOrders(con, userinfo, detailid, taskdtlid, sourceid, goodsqty,true,"2");
		}
	}
}
