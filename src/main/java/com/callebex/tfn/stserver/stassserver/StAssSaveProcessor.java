/*
 * Saves and deletes assembly and disassembly bills, branching on the header's billtypes: "1"
 * (assembly) checks stock for each detail material row, and "2" (disassembly) checks stock for the
 * header goods. A save runs onSaveBefore to remove old stock-out records and check available
 * quantity, then the base save. onSaveAfter then re-reads the stored details and creates batch
 * ids, stock-in and stock-out records through StioDbHelper. Each delete hook pair works the same
 * way: the Before hook reads billtypes (and, for a master delete, the detail ids) from the
 * database into the ParamCommand, and the After hook reads those values back from pc.
 */
package com.callebex.tfn.stserver.stassserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.smartserver.processor.SmartBRProcessor;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.NpbusiCreateBatchHlp;
import com.callebex.tfn.baseserver.tfnhelperserver.StioDbHelper;

import java.sql.Connection;

/**
 * 组装拆卸保存命令处理
 */
public class StAssSaveProcessor extends SmartBRProcessor {

	/**
	 * Each of these three getters returns the command string this processor answers for save,
	 * detail delete and master delete.
	 */
	protected String getSmartSaveCommand() {
		return "ST:组装拆卸保存处理";
	}

	protected String getSmartDeleteDetailCommand() {
		return "ST:组装拆卸删除处理";
	}

	protected String getSmartDeleteMasterCommand() {
		return "ST:组装拆卸总单删除处理";
	}

	protected void onSaveBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc) throws Exception {

		// Only header row 0 is read; a billtypes other than "1" or "2" skips all stock work and
		// goes straight to the base hook.
		String billtypes = masterdbmodel.getItemValue(0, "billtypes");

		if("1".equals(billtypes)){
			for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
				String assemblydtlid = detaildbmodel.getItemValue(i, "assemblydtlid");
				int status = detaildbmodel.getdbStatus(i);
				// Rows with status 2 are marked deleted in this save. They are handled in a
				// separate first pass so that every such row's "22" stock-out is removed before
				// any row's quantity is checked.
				if(status == 2){   //删除
					StioDbHelper.delstout(con,"22",assemblydtlid);
				}
			}
			for (int i = 0; i < detaildbmodel.getRowCount(); i++) {
				// The row's temporary pk id is passed as the original row index, which is used
				// only to build the error message.
				checkQty(con, userinfo, detaildbmodel, i, detaildbmodel.getTmppkid(i));
			}
		}
		else if("2".equals(billtypes)){  //拆卸单，表头货品库存校验
			String assemblyid = masterdbmodel.getItemValue(0, "assemblyid");
			// The bill's own earlier "23" stock-out is removed by assemblyid before the quantity
			// query runs, so a re-save is checked after that record is gone.
			StioDbHelper.delstout(con,"23", assemblyid);
			String storeid = masterdbmodel.getItemValue(0,"storeid");
			DBTableModel dm = StioDbHelper.queryStqtysum(con,"23",storeid,masterdbmodel.getItemValue(0,"goodsid"),masterdbmodel.getItemValue(0,"goodsauxcode")
			,masterdbmodel.getItemValue(0,"docbatchid"),masterdbmodel.getItemValue(0,"doclotid"),masterdbmodel.getItemValue(0,"docposid"),userinfo.getAccountsetid());
			// Compares the header goodsqty against the availability rows in dm; a failure throws,
			// so the base onSaveBefore never runs.
			boolean flag = StioDbHelper.checkqty(masterdbmodel.getItemValue(0, "goodsqty"), dm, true);
			if (!flag) {
				throw new Exception("表头货品的可用库存不足!");
			}
		}
		super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
		
	}

	//物料组装，单行货品物料数量大于可用库存时进行提示，orgrow原始行
	private void checkQty(Connection con, TUserinfo userinfo, DBTableModel detaildbmodel, int i,String orgrow) throws Exception {
		// Quantity, aux code and store come from the material columns matqty, matauxcode and
		// matstoreid, while goodsid, batchid, lotid and posid use their plain names; getMergerQty
		// must read the same columns.
		String goodsqty = detaildbmodel.getItemValue(i, "matqty");
		String goodsid = detaildbmodel.getItemValue(i, "goodsid");
		String goodsauxcode = detaildbmodel.getItemValue(i, "matauxcode");
		String batchid = detaildbmodel.getItemValue(i, "batchid");
		String lotid = detaildbmodel.getItemValue(i, "lotid");
		String posid = detaildbmodel.getItemValue(i, "posid");
		String storeid = detaildbmodel.getItemValue(i, "matstoreid");		
		// Adds the quantities of earlier rows with the same key, so each row is checked against
		// the running total. Example: rows 0 and 1 both need the same material, 3 and 4 units,
		// with 6 available; row 0 checks 3 and passes, row 1 checks 4+3=7 and fails.
		String otherqty = getMergerQty(detaildbmodel, i, goodsid, goodsauxcode, storeid, batchid, lotid, posid);
		DBTableModel dm = StioDbHelper.queryStqtysum(con, "22", storeid, goodsid,
				goodsauxcode,batchid,lotid,posid, userinfo.getAccountsetid());
		 String allqty =  DecimalHelper.add(goodsqty, otherqty, 6);
		boolean flag = StioDbHelper.checkqty(allqty , dm, true);
		String goodsname = detaildbmodel.getItemValue(i, "goodsname");
		if (!flag) {
			// Adding "1" at scale 0 turns the zero-based index into the row number shown to the
			// user, e.g. "0" becomes "1".
			throw new Exception("第" + DecimalHelper.add(orgrow, "1", 0) + "行货品" + goodsname
						+ "的可用库存不足!");
		}
	}

	//根据货品，辅助属性，仓库，批号,序列号，货位取前面行中同样货品的数量
	private String getMergerQty(DBTableModel detaildbmodel, int row, String goodsid,
			String goodsauxcode, String storeid, String batchid, String lotid,
			String posid) throws Exception {
		String tmpqty = "";
		// Only rows before row are scanned, so each earlier row is counted once toward the later
		// one; with row 0 or no match the empty initial string is returned.
		for (int brow = 0; brow < row; brow++) { // 前面的行循环
			String gid = detaildbmodel.getItemValue(brow, "goodsid");
			if (!gid.equals(goodsid)) {
				continue;
			}
			// A null criterion is not compared at all; a non-null one must equal the earlier row's
			// value exactly, or that row is skipped.
			if (goodsauxcode != null) {
				String aux = detaildbmodel.getItemValue(brow, "matauxcode");
				if (!aux.equals(goodsauxcode)) {
					continue;
				}
			}
			if (storeid!=null) {
				String sid = detaildbmodel.getItemValue(brow, "matstoreid");
				if (!sid.equals(storeid)) {
					continue;
				}
			}
			if (posid!=null) {
				String pid = detaildbmodel.getItemValue(brow, "posid");
				if (!pid.equals(posid)) {
					continue;
				}
			}
			if (lotid!=null) {
				String lid = detaildbmodel.getItemValue(brow, "lotid");
				if (!lid.equals(lotid)) {
					continue;
				}
			}
			if (batchid!=null) {
				String bid = detaildbmodel.getItemValue(brow, "batchid");
				if (!bid.equals(batchid)) {
					continue;
				}
			}
			String gqty = detaildbmodel.getItemValue(brow, "matqty");
			// Sums at scale 6, the same scale checkQty uses when it adds this result to the row's
			// own quantity.
			tmpqty = DecimalHelper.add(gqty, tmpqty, 6);
		}
		return tmpqty;
	}	


	protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel, String masterid, ParamCommand pc) throws Exception {
		// The base save runs first. The details are then re-read from the view by masterid, so the
		// loops below use the rows as stored, with their assemblydtlid values.
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
		String billtypes = masterdbmodel.getItemValue(0, "billtypes");
		//重新查询保存后的明细
		SqlSelect select = new SqlSelect();
		select.table("t_st_assembly_dtl_v");
		select.addSelectcolumn("*");
		select.where("assemblyid",masterid);
		detaildbmodel = SqlExecHelper.doSelect(con,select);
		
		int count = detaildbmodel.getRowCount();
		if(billtypes.equals("1")){//组装单生成批号，生成表头货品入库单，生成明细货品的出库单
			// 获取分单id并生成到该单内
			NpbusiCreateBatchHlp.createBatchID(con, userinfo, userinfo.getOperatorid(), "9", masterid);
			StioDbHelper.genStin(con,"21", masterid, userinfo);
			for (int i = 0; i < count; i++) {
				String assemblydtlid = detaildbmodel.getItemValue(i, "assemblydtlid");
				StioDbHelper.genStout(con, "22",assemblydtlid, userinfo);
			}
		}
		else if(billtypes.equals("2")){//拆卸单生成表头货品的出库单,生成明细的入库单
			// Disassembly mirrors assembly: one "23" stock-out for the master, and for each detail
			// a batch id (code "10") followed by a "24" stock-in.
			StioDbHelper.genStout(con, "23",masterid, userinfo);
			for (int i = 0; i < count; i++) {
				String assemblydtlid = detaildbmodel.getItemValue(i, "assemblydtlid");
				// 获取分单id并生成到该单内
				NpbusiCreateBatchHlp.createBatchID(con, userinfo, userinfo.getOperatorid(), "10", assemblydtlid);
				StioDbHelper.genStin(con, "24",assemblydtlid, userinfo);
			}
		}
	}

	protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc) throws Exception {
		super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
		// billtypes was put into pc by onDeleteDetailBefore; "1" removes the detail's "22"
		// stock-out and "2" removes its "24" stock-in.
		String billtypes = pc.getValue("billtypes");
		if(billtypes.equals("1")){
			StioDbHelper.delstout(con, "22", detailid);
		}
		else if (billtypes.equals("2")){
			StioDbHelper.delstin(con, "24", detailid);
		}
	}

	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo,
			ClientRequest req, ServerResponse resp, String detailid, ParamCommand pc)
			throws Exception {
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
		SqlSelect select = new SqlSelect();
		select.table("t_st_assembly_dtl_v");
		select.column("*");
		select.where("assemblydtlid", detailid);
		// The view row for this detail supplies its billtypes and assemblyid; only row 0 is read.
		DBTableModel dm = this.execSelect(con, select);
		String billtypes = dm.getItemValue(0, "billtypes");
		String assemblyid = dm.getItemValue(0, "assemblyid");
		pc.addParam("billtypes", billtypes);
		pc.addParam("assemblyid", assemblyid);
	}

	protected void onDeleteMasterAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, String masterpkid, ParamCommand pc) throws Exception {
		super.onDeleteMasterAfter(con, userinfo, req, resp, masterpkid, pc);
		String billtypes = pc.getValue("billtypes");
		// dtlidinfo is the comma-joined detail id list that onDeleteMasterBefore built while the
		// details could still be queried.
		String dtlidinfo = pc.getValue("dtlidinfo");
		String[] infos = dtlidinfo.split(",");
		//有可能为空，删除分单
		if(billtypes.equals("1")){
			// For assembly, the master's "21" stock-in and each listed detail's "22" stock-out are
			// removed; the disassembly branch removes the master's "23" stock-out and each
			// detail's "24" stock-in.
			StioDbHelper.delstin(con, "21", masterpkid);
			for(int i=0;i<infos.length;i++){
				String assemblydtlid = infos[i];
				StioDbHelper.delstout(con, "22", assemblydtlid);
			}
		}
		else if (billtypes.equals("2")){
			StioDbHelper.delstout(con, "23", masterpkid);
			for (int i = 0; i < infos.length; i++) {
				String assemblydtlid = infos[i];
				StioDbHelper.delstin(con, "24", assemblydtlid);
			}
		}
	}

	protected void onDeleteMasterBefore(Connection con, TUserinfo userinfo,	ClientRequest req, ServerResponse resp, String masterpkid, ParamCommand pc)	throws Exception {
		super.onDeleteMasterBefore(con, userinfo, req, resp, masterpkid, pc);
		SqlSelect select = new SqlSelect();
		// billtypes is read from the header table by the master id, and the details are then read
		// from the detail table.
		select.table("t_st_assembly");
		select.column("*");
		select.where("assemblyid", masterpkid);
		DBTableModel dm = this.execSelect(con, select);
		String billtypes = dm.getItemValue(0, "billtypes");	
		pc.addParam("billtypes", billtypes);
		
		String dtlidinfo = "";
		select = new SqlSelect();
		select.table("t_st_assembly_dtl");
		select.column("*");
		select.where("assemblyid", masterpkid);
		dm = this.execSelect(con, select);
		int count = dm.getRowCount();
		// Joins the detail ids with commas, e.g. a, b, c gives "a,b,c"; zero rows leaves an empty
		// string.
		for(int i=0;i<count;i++){
			String assemblydtlid = dm.getItemValue(i, "assemblydtlid");
			if(dtlidinfo.equals("")){dtlidinfo = assemblydtlid;}
			else{
				dtlidinfo = dtlidinfo + "," + assemblydtlid;
			}	
		}
		pc.addParam("dtlidinfo", dtlidinfo);
	}
	  protected boolean ischecklot(){
		  return true;
	  } 
}
