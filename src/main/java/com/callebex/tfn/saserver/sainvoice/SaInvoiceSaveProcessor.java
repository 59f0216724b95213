/*
 * Adds sales-invoice rules to the generic save and delete processor. Before save, each detail
 * sourced from code 23 or 24 is checked against the quantity still invoiceable on its sell detail,
 * and return rows (slinvflag "1") have their quantity and money columns negated. After save or a
 * detail delete, that row's link in t_sa_inv_to_sell is replaced or removed. The sell detail's
 * invoiced totals are then re-summed from all links, and a sell detail taken from a contract row
 * (code 22) also refreshes the contract's invoiced quantity. The two delete hooks share data
 * through the ParamCommand: the before hook reads the row's source while it still exists, and the
 * after hook uses it and then recomputes the invoice header totals.
 */
package com.callebex.tfn.saserver.sainvoice;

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
import com.callebex.tfn.baseserver.tfnhelperserver.UnitService;

import java.sql.Connection;
import java.sql.SQLException;

/*负责销售发票保存前的检查及保存、删除后的数据更新*/
public class SaInvoiceSaveProcessor extends SmartBRProcessor{
	
	/**
	 * 用途:保存前检查开票数量,退货细单的数量金额取负
	 * @throws Exception 
	 * 
	 */
	protected void onSaveBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel,ParamCommand pc) throws Exception {
		super.onSaveBefore(con, userinfo, req, resp, masterdbmodel, detaildbmodel, pc);
		
		// Only billtypes "1" and "2" are checked, and both use the same check; a null billtypes
		// throws NullPointerException.
		String billtypes = masterdbmodel.getItemValue(0, "billtypes");
		//普通发票控制
		if (billtypes.equals("1")){
			checkSaInv(con,userinfo,req,resp,masterdbmodel,detaildbmodel,pc,billtypes);
		}
		//非普通发票控制
		else if (billtypes.equals("2")){
			checkSaInv(con,userinfo,req,resp,masterdbmodel,detaildbmodel,pc,billtypes);
		}
	}
	
	private void checkSaInv(Connection con,TUserinfo userinfo, ClientRequest req, ServerResponse resp,DBTableModel masterdbmodel, DBTableModel detaildbmodel,ParamCommand pc,String billtypes) throws Exception{
		
		//检查细单数据
		int count = detaildbmodel.getRowCount();
		for(int row=0;row<count;row++){
			String invoicedtlid = detaildbmodel.getItemValue(row, "invoicedtlid");
			
			String sourcetable = detaildbmodel.getItemValue(row, "sourcetable");
			String slinvflag = detaildbmodel.getItemValue(row, "slinvflag");
			
			// Either sell source code is checked whatever the invoice type. Rows from any other
			// source pass through unchanged; for checked rows, slinvflag must be non-null.
			if (("23".equals(sourcetable))||("24".equals(sourcetable))){
				String sourceid = detaildbmodel.getItemValue(row, "sourceid");
				String goodsqty = detaildbmodel.getItemValue(row,"goodsqty");
				String goodsname = detaildbmodel.getItemValue(row,"goodsname");
				String goodsuseunitid = detaildbmodel.getItemValue(row,"goodsuseunitid");
				String converrate= UnitService.getConverrate(con, userinfo.getAccountsetid(), goodsuseunitid);
				String goodsuseunit= detaildbmodel.getItemValue(row,"goodsuseunit");
				
				
				/**检查本次开票数量是否超过可开票数量
				 * 可开票数量 = 来源细单数量 - 其他发票细单已经开过的数量
				 * */
				String[] ticks = getTicks(con,sourceid,invoicedtlid);
				// Other invoice rows are excluded from the sum by this row's invoicedtlid, so a
				// re-save does not count its own earlier figure. For example, sell qty 100 with 30
				// taken elsewhere leaves remqty 70: goodsqty 80 fails and 70 passes.
				String remqty = DecimalHelper.sub(getSourceQty(con, sourceid), ticks[0], 6);
				// Return sell details carry negative quantities, so remqty is flipped to compare
				// with the positive goodsqty the client sent. For example, sell qty -50 with -20
				// taken elsewhere gives -30, flipped to 30.
				if (slinvflag.equals("1")){
					remqty = DecimalHelper.multi(remqty, "-1", 6);
				}
				
				if ((DecimalHelper.comparaDecimal(remqty, goodsqty))<0){
					// remqty and goodsqty are base units. The message divides remqty by the
					// use-unit rate so it reads in the unit shown, e.g. 70 / 10 = 7 cases.
					throw new Exception("货品："+goodsname+"的本次开票数量超出发货单的可开票数量,发货单的可开票数量为:"+DecimalHelper.divide(remqty, converrate, 6)+goodsuseunit);
				}
				
				//如果是退货，颠倒该发票细单
				if (slinvflag.equals("1")){
					// Quantities keep 6 decimals and money columns keep 2.
					String[] dqtycols = {"goodsqty","goodsuseqty","ordersqty"};
					String[] dmoneycols = {"money","taxmoney","costmoney","ordersmoney","curordersmoney","curmoney","curtaxmoney","discount","curdiscount"};
					// Saving and restoring the db status leaves the row's pending-save state as it
					// was before these negations.
					int status = detaildbmodel.getdbStatus(row);
					for(int j=0;j<dqtycols.length;j++){
						detaildbmodel.setItemValue(row, dqtycols[j], DecimalHelper.multi(detaildbmodel.getItemValue(row, dqtycols[j]), "-1", 6));
					}
					for(int j=0;j<dmoneycols.length;j++){
						// For example, money 123.45 becomes -123.45. The negation runs after the
						// quantity check above, so the check saw the positive figures.
						detaildbmodel.setItemValue(row, dmoneycols[j], DecimalHelper.multi(detaildbmodel.getItemValue(row, dmoneycols[j]), "-1", 2));
					}
					detaildbmodel.setdbStatus(row, status);
				}
			}
	}
	
	}
	
	/**返回 销售细单(selldtlid=sourceid)的货品数量
	 * */
	private String getSourceQty(Connection con,String sourceid) throws Exception{
		DBTableModel dm = null;
		SqlSelect sc = new SqlSelect();
		sc = new SqlSelect("t_sa_sell_dtl");
		sc.addSelectcolumn("goodsqty");
		sc.where.addSubcond(new SqlWheresubcond("selldtlid", "=", sourceid, 0));
		
		dm = SqlExecHelper.doSelectOne(con, sc);
		return dm.getItemValue(0, "goodsqty");
	}
	
	/**返回 销售细单已经开票的合计
	 * 计算方法:
	 * 		sourceid销售细单id
	 * 		invoicedtlid发票细单id(非空时排除该发票细单)
	 * 		sum(开票数量),sum(开票金额),sum(开票原币金额)
	 * 		-------------
	 * 		return String{数量,金额,原币金额} 
	 * 
	 * */
	private String[] getTicks(Connection con,String sourceid,String invoicedtlid) throws Exception{
		DBTableModel dm = null;
		String hastickqty = "";
		String hastickmoney = "";
		String hastickcurmoney = "";
		SqlSelect sc = new SqlSelect("t_sa_inv_to_sell");
		sc.addSelectcolumn("sum(nvl(goodsqty,0)) goodsqty");//如果没有此销售则返回null了
		sc.addSelectcolumn("sum(nvl(money,0)) money");
		sc.addSelectcolumn("sum(nvl(curmoney,0)) curmoney");
		sc.where.addSubcond(new SqlWheresubcond("selldtlid", "=", sourceid, 0));
		// A null or empty invoicedtlid, as on an unsaved row or from saInvAfterSave, adds no
		// exclusion, so every link row is summed.
		if ((invoicedtlid!= null)&&(invoicedtlid.length()>0)){
			sc.where.addSubcond(new SqlWheresubcond("invoicedtlid", "<>", invoicedtlid, 0));
		}
		dm = SqlExecHelper.doSelectOne(con, sc);
		hastickqty = dm.getItemValue(0, "goodsqty");
		hastickmoney = dm.getItemValue(0, "money");
		hastickcurmoney = dm.getItemValue(0, "curmoney");
		return new String[]{hastickqty,hastickmoney,hastickcurmoney};
	}
	
	/* (non-Javadoc)
	 * 负责销售发票保存后的数据更新
	 * @see com.callebex.smartserver.processor.SmartBRProcessor#onSaveAfter(java.sql.Connection, com.callebex.np.auth.TUserinfo, com.callebex.np.communicate.ClientRequest, com.callebex.np.communicate.ServerResponse, com.callebex.np.gui.control.DBTableModel, com.callebex.np.gui.control.DBTableModel, java.lang.String, com.callebex.np.communicate.ParamCommand)
	 */
	protected void onSaveAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp, DBTableModel masterdbmodel, DBTableModel detaildbmodel,String masterid,ParamCommand pc) throws Exception {
		super.onSaveAfter(con, userinfo, req, resp, masterdbmodel, detaildbmodel, masterid, pc);
		
		//单据是普通发票还是非普通发票
		String billtypes = masterdbmodel.getItemValue(0, "billtypes");
		
		//处理细单数据
		int count = detaildbmodel.getRowCount();
		
		//普通发票处理
		if (billtypes.equals("1")){
			// Type 1 invoices link only code-23 rows and type 2 only code-24 rows, although
			// checkSaInv accepted both codes for both types.
			for(int i=0;i<count;i++){
				String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
				String invoicedtlid = detaildbmodel.getItemValue(i, "invoicedtlid");
				String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
				String money = detaildbmodel.getItemValue(i, "money");
				String curmoney = detaildbmodel.getItemValue(i, "curmoney");
				//只处理来源为23的细单
				if ((sourcetable+"").equals("23")){
					// A return row's figures were negated in onSaveBefore, so the link table takes
					// them as they are, negative like the return it comes from.
					//更新发票与销售细单的对应及开票情况
					String sourceid = detaildbmodel.getItemValue(i, "sourceid");
					// delflag false means replace: the row's old link is deleted and one with its
					// current figures inserted, so repeated saves never stack links.
					saInvAfterSave(con,userinfo,invoicedtlid,sourceid,goodsqty,money,curmoney,false);	
				}
			}
		}
		//非普通发票处理
		else if (billtypes.equals("2")){
			for(int i=0;i<count;i++){
				String sourcetable = detaildbmodel.getItemValue(i, "sourcetable");
				String invoicedtlid = detaildbmodel.getItemValue(i, "invoicedtlid");
				String goodsqty = detaildbmodel.getItemValue(i, "goodsqty");
				String money = detaildbmodel.getItemValue(i, "money");
				String curmoney = detaildbmodel.getItemValue(i, "curmoney");
				//只处理来源为24的细单
				if ((sourcetable+"").equals("24")){
					//更新发票与销售细单的对应及开票情况
					String sourceid = detaildbmodel.getItemValue(i, "sourceid");
					saInvAfterSave(con,userinfo,invoicedtlid,sourceid,goodsqty,money,curmoney,false);	
				}
			}
		}
	}
	/**功能:更新销售细单的开票情况
	 * 更新方法:根据invoicedtlid 删除t_sa_inv_to_sell中的数据,delflag为false时再插入新数据
	 * 重算销售细单的全部开票合计,更新到t_sa_sell_dtl
	 * 最后更新合同开票数量
	 * */
	private void saInvAfterSave(Connection con,TUserinfo userinfo,String invoicedtlid,String sourceid,String goodsqty,String money,String curmoney,boolean delflag) throws Exception{
		//先删除原
		SqlDelete sd = new SqlDelete();
		sd.table("t_sa_inv_to_sell");
		sd.where.addSubcond(new SqlWheresubcond("invoicedtlid", "=", invoicedtlid, 0));
		// Deleting by invoicedtlid first keeps at most one link per invoice detail, which keeps
		// the sums in getTicks free of double counts.
		SqlapiFactory.getDefault().execDelete(con, sd);
		//再插入新
		if (!delflag){
			SqlInsert si = new SqlInsert();
			si.table("t_sa_inv_to_sell");
			si.addColumnvalue(new SqlInsertColumnvalue("seqid","t_sa_inv_to_sell_seq", 3));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid",userinfo.getAccountsetid(), 0));
			si.addColumnvalue(new SqlInsertColumnvalue("invoicedtlid",invoicedtlid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("selldtlid",sourceid, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsqty",goodsqty, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("money",money, 0));
			si.addColumnvalue(new SqlInsertColumnvalue("curmoney",curmoney, 0));
			SqlapiFactory.getDefault().execInsert(con, si);
		}
		//获取销售细单的全部开票合计
		String[] ticks = getTicks(con,sourceid,null);
		//更新对应销售细单的开票数量及金额
		SqlUpdate su = new SqlUpdate();
		// Totals are re-summed from every link instead of adjusted by a delta, so any mix of edits
		// and deletes ends consistent. For example, links 30 and 40 give ordersqty 70, and
		// deleting the 30 link leaves 40.
		su.table("t_sa_sell_dtl");
		su.addColumnvalue(new SqlUpdateColumnvalue("ordersqty", ticks[0],0));
		su.addColumnvalue(new SqlUpdateColumnvalue("ordermoney", ticks[1],0));
		su.addColumnvalue(new SqlUpdateColumnvalue("curordermoney", ticks[2],0));
		su.where.addSubcond(new SqlWheresubcond("selldtlid", "=", sourceid, 0));
		// This update must run before updateConTickQty, which re-reads ordersqty from
		// t_sa_sell_dtl and needs the new value.
		SqlapiFactory.getDefault().execUpdate(con, su);
		
		//合同开票数量
		updateConTickQty(con, sourceid);
	}
	
	/**
	 * 销售细单来源为合同(22)时,合计引用该合同细单的所有销售细单的开票数量,
	 * 更新到合同细单的开票数量
	 * */
	private static void updateConTickQty(Connection con,String sourceid) throws SQLException{
		DBTableModel dm = null;
		String condtlid = "";
		try {
			//取销售细单的来源,只有来源为合同的才处理
			SqlSelect se = new SqlSelect();
			se.table("t_sa_sell_dtl");
			se.addSelectcolumn("*");
			se.where("selldtlid" ,sourceid);
			dm = SqlExecHelper.doSelect(con, se);
			// A missing sell detail, or a source other than contract code 22, leaves contracts
			// untouched.
			if ((dm==null)||(dm.getRowCount()==0))
				return;
			String sourcetable = dm.getItemValue(0, "sourcetable");
			if (!("22".equals(sourcetable)))
				return;
			condtlid = dm.getItemValue(0, "sourceid");
			//求出引用该合同细单的销售细单的开票数量合计
			se = new SqlSelect();
			se.table("t_sa_sell_dtl");
			// Sums every code-22 sell detail drawn from the same contract row. For example, sell
			// details with ordersqty 30 and 25 set invoiceqty to 55; nvl gives 0 when none match.
			se.addSelectcolumn("nvl(sum(ordersqty),0)  ordersqty ");
			se.where("sourceid", "=", condtlid, 0);
			se.where.addSubcond(new SqlWheresubcond("sourcetable", "=", "22", 0));
			dm = SqlExecHelper.doSelect(con, se);
			String conqty = dm.getItemValue(0, "ordersqty");
			//更新合同细单的开票数量
			SqlUpdate su = new SqlUpdate();
			su.table("t_sa_con_dtl");
			su.addColumnvalue(new SqlUpdateColumnvalue("invoiceqty", conqty,0));
			su.where.addSubcond(new SqlWheresubcond("condtlid", "=", condtlid, 0));
			SqlapiFactory.getDefault().execUpdate(con, su);
		} catch (Exception e) {
			// The rollback undoes all uncommitted work on the connection, not only this step, and
			// the error goes back to the caller as SQLException.
			con.rollback();
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		}
	}
	

	
	/* (non-Javadoc)删除细单前取得需要的数据
	 * @see com.callebex.smartserver.processor.SmartBRProcessor#onDeleteDetailBefore(java.sql.Connection, com.callebex.np.auth.TUserinfo, com.callebex.np.communicate.ClientRequest, com.callebex.np.communicate.ServerResponse, java.lang.String, com.callebex.np.communicate.ParamCommand)
	 */
	protected void onDeleteDetailBefore(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,String detailid, ParamCommand pc) throws Exception {
		super.onDeleteDetailBefore(con, userinfo, req, resp, detailid, pc);
		// The view is read now because the source and invoice type of the row can no longer be
		// looked up once it is deleted. The values ride on pc to onDeleteDetailAfter.
		SqlSelect select = new SqlSelect();
		select.table("t_sa_invoice_dtl_v");
		select.column("*");
		select.where("invoicedtlid",detailid);
		DBTableModel dm = execSelect(con, select);
		
		String sourceid = dm.getItemValue(0, "sourceid");//来源单
		String sourcetable = dm.getItemValue(0, "sourcetable");//来源表名
		String invoiceid = dm.getItemValue(0, "invoiceid");//发票单
		String billtypes = dm.getItemValue(0, "billtypes");//发票类型
		
		pc.addParam("billtypes", billtypes);
		pc.addParam("sourceid", sourceid);
		pc.addParam("sourcetable", sourcetable);
		pc.addParam("invoiceid", invoiceid);
	}
	/* (non-Javadoc)删除细单后根据细单传入删除之后的开票数据处理
	 * @see com.callebex.smartserver.processor.SmartBRProcessor#onDeleteDetailAfter(java.sql.Connection, com.callebex.np.auth.TUserinfo, com.callebex.np.communicate.ClientRequest, com.callebex.np.communicate.ServerResponse, java.lang.String, com.callebex.np.communicate.ParamCommand)
	 */
	protected void onDeleteDetailAfter(Connection con, TUserinfo userinfo, ClientRequest req, ServerResponse resp,String detailid, ParamCommand pc) throws Exception {
		super.onDeleteDetailAfter(con, userinfo, req, resp, detailid, pc);
		
		String sourceid = pc.getValue("sourceid");
		String sourcetable = pc.getValue("sourcetable");
		String billtypes = pc.getValue("billtypes");
		String invoiceid = pc.getValue("invoiceid");
		// delflag true only removes the link, then re-sums the sell and contract totals without
		// it; the null quantity and money arguments go unused on this path.
		if (billtypes.equals("1")){
			if (sourcetable.equals("23")){
				saInvAfterSave(con,userinfo,detailid,sourceid,null,null,null,true);	
			}
		}else if(billtypes.equals("2")){
			if (sourcetable.equals("24")){
				saInvAfterSave(con,userinfo,detailid,sourceid,null,null,null,true);	
			}
		}
		// Runs for every deleted detail, whatever its source, and sums what is left in
		// t_sa_invoice_dtl.
		calcDocMoney(con,invoiceid);
	}
	/**重算发票总单的本位币合计与原币合计*/
	private void calcDocMoney(Connection con,String invoiceid) throws Exception{
		SqlSelect sc = new SqlSelect("t_sa_invoice_dtl");
		// money goes to total and curmoney to curtotal. For example, rows 100.00 and -20.00 (a
		// negated return) give total 80.00.
		sc.addSelectcolumn("sum(nvl(money,0)) money");
		sc.addSelectcolumn("sum(nvl(curmoney,0)) curmoney");
		sc.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
		DBTableModel dm = SqlExecHelper.doSelect(con, sc);
		
		String money = dm.getItemValue(0, "money");
		String curmoney = dm.getItemValue(0, "curmoney");
		SqlUpdate su = new SqlUpdate();
		su.table("t_sa_invoice");
		su.addColumnvalue(new SqlUpdateColumnvalue("total", money,0));//本位
		su.addColumnvalue(new SqlUpdateColumnvalue("curtotal", curmoney,0));//原币
		su.where.addSubcond(new SqlWheresubcond("invoiceid", "=", invoiceid, 0));
		SqlapiFactory.getDefault().execUpdate(con, su);
	}
	

	/**
	 * Save, master delete and detail delete each have their own command string. Only the
	 * detail-delete hooks are overridden here, so master deletes get no link or total upkeep from
	 * this class.
	 */
	protected String getSmartSaveCommand() {
		return "SA:销售发票保存处理";
	}

	protected String getSmartDeleteMasterCommand() {
		return "SA:销售发票总单删除处理";
	}

	protected String getSmartDeleteDetailCommand() {
		return "SA:销售发票删除处理";
	}
	
	
}
