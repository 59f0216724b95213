/*
 * After a voucher is saved, writes the voucher back onto the source document rows it was generated
 * from. onAfter reads the comefrom code from the command and picks the target table, flag column,
 * id column and key column for that code. onUpdateVoucherinfo sets the flag to 1 and stores the
 * voucher id. onUpdateBusiVoucherinfo does the same and also copies the voucher's serialnum,
 * fetched by getVoucherNo, into a voucherno column. All statements run on the connection passed
 * in, and nothing here commits or closes it; a comefrom code with no branch changes nothing.
 */
package com.callebex.tfn.gl.server.voucherhelper.saveif;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;

import java.sql.Connection;

public class VoucherSaveAfterFaced implements VoucherSaveAfterIF {
	public void onAfter(Connection con, String voucherid, DBTableModel masterdbmodel, DBTableModel detaildbmodel, ParamCommand pc, TUserinfo userinfo) throws Exception{
		// Without a command there is no source information, so nothing is written back.
		if(pc == null)return;
		// 生成来源凭证类型
		String comefrom = pc.getValue("comefrom");
		// Code 3 is formula transfer: instead of marking source rows, it stamps the transfer
		// template with the operator's operating date. Codes 10, 11, 12 and 20 mark fixed asset or
		// cash journal rows without a voucher number, and codes 30 to 70 go through
		// onUpdateBusiVoucherinfo, which also writes the number. Code 11 reads its keys from
		// cardseq, and the other write-back codes read them from seqinfo. Several codes share a
		// target, e.g. 32 and 44 both update t_sa_sell, and 66 to 69 all update T_ACC_VERIFICATE.
		if(comefrom.equals("3")){
			// 公式转账
			String transferid = pc.getValue("transferid");
			// 修改公式转账单据的最后转账日期
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("t_gl_transfertemplate");
			update.addColumnvalue(new SqlUpdateColumnvalue("lastransmonth", userinfo.getOperatedate(), 2));
			update.where("transferid", transferid);
			SqlapiFactory.getDefault().execUpdate(con,update);
		}else if(comefrom.equals("11")){
			//回写折旧来源
			onUpdateVoucherinfo(con,"t_fa_card",pc.getValue("cardseq"),"deprevoucherflag","deprevoucherid",voucherid,"cardid");
		}else if(comefrom.equals("10")){
			//回写资产增加来源
			onUpdateVoucherinfo(con,"t_fa_card",pc.getValue("seqinfo"),"addvoucherflag","addvoucherid",voucherid,"cardid");
		}else if(comefrom.equals("12")){
			//回写变动来源
			onUpdateVoucherinfo(con,"t_fa_changed",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"changeid");
		}else if(comefrom.equals("20")){
			//回写现金管理来源
			onUpdateVoucherinfo(con,"t_cm_journal",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"journalid");
		}else if(comefrom.equals("30")){
			//购货单
			onUpdateBusiVoucherinfo(con,"t_su_purchase",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"purchaseid");
		}else if(comefrom.equals("31")){
			//供应商发票
			onUpdateBusiVoucherinfo(con,"t_su_invoice",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"invoiceid");
		}else if(comefrom.equals("32")){
			//销售单
			onUpdateBusiVoucherinfo(con,"t_sa_sell",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"sellid");
		}else if(comefrom.equals("33")){
			//客户发票
			onUpdateBusiVoucherinfo(con,"t_sa_invoice",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"invoiceid");
		}else if(comefrom.equals("34")){
			//初始化出单
			onUpdateBusiVoucherinfo(con,"t_st_ls",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"lsid");
		}else if(comefrom.equals("35")){
			//溢出单
			onUpdateBusiVoucherinfo(con,"t_st_of",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"ofid");
		}else if(comefrom.equals("36")){
			//规则入单
			onUpdateBusiVoucherinfo(con,"t_st_in",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"inid");
		}else if(comefrom.equals("37")){
			//规则出单
			onUpdateBusiVoucherinfo(con,"t_st_out",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"outid");
		}else if(comefrom.equals("38")){
			//移动入库
			onUpdateBusiVoucherinfo(con,"t_st_trac",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"tracid");
		}else if(comefrom.equals("39")){
			//调价单
			onUpdateBusiVoucherinfo(con,"t_sk_adjust",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"adjustid");
		}else if(comefrom.equals("40") || comefrom.equals("41")){
			//客户交易立账单
			onUpdateBusiVoucherinfo(con,"t_acc_sarec",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"sarecid");
		}else if(comefrom.equals("42") || comefrom.equals("43")){
			//供应商交易立账单
			onUpdateBusiVoucherinfo(con,"t_acc_supay",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"supayid");
		}else if(comefrom.equals("44")){
			//销售退货单
			onUpdateBusiVoucherinfo(con,"t_sa_sell",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"sellid");
		}else if(comefrom.equals("45")){
			//发票票扣
			onUpdateBusiVoucherinfo(con,"t_sa_invoice",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"invoiceid");
		}else if(comefrom.equals("46")){
			//供应商退货发票
			onUpdateBusiVoucherinfo(con,"t_su_invoice",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"invoiceid");
		}else if(comefrom.equals("47")){
			//调价退货单
			onUpdateBusiVoucherinfo(con,"t_sk_adjust",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"adjustid");
		}else if(comefrom.equals("48")){
			//客户手工立账
			onUpdateBusiVoucherinfo(con,"t_acc_sarec_dtl",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"sarecdtlid");
		}else if(comefrom.equals("49")){
			//供应商手工立账
			onUpdateBusiVoucherinfo(con,"t_acc_supay_dtl",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"supaydtlid");
		}else if(comefrom.equals("51")){
			//受托加工送货单
			onUpdateBusiVoucherinfo(con,"T_PD_ACCEPT",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"acceptid");
		}else if(comefrom.equals("52")){
			//受托加工领料单
			onUpdateBusiVoucherinfo(con,"T_PD_PICK",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"pickid");
		}else if(comefrom.equals("53")){
			//成品入库-费用分摊差异
			onUpdateBusiVoucherinfo(con,"T_PD_FEESHAR",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"feesharid");
		}else if(comefrom.equals("66")){
			//启用期初收款
			onUpdateBusiVoucherinfo(con,"T_ACC_VERIFICATE",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"verificateid");
		}else if(comefrom.equals("67")){
			//启用期初付款
			onUpdateBusiVoucherinfo(con,"T_ACC_VERIFICATE",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"verificateid");
		}else if(comefrom.equals("68")){
			//启用期初应收余额
			onUpdateBusiVoucherinfo(con,"T_ACC_VERIFICATE",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"verificateid");
		}else if(comefrom.equals("69")){
			//启用期初应付余额
			onUpdateBusiVoucherinfo(con,"T_ACC_VERIFICATE",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"verificateid");
		}else if(comefrom.equals("70")){
			//供应商扣回
			onUpdateBusiVoucherinfo(con,"T_SU_INVOICE",pc.getValue("seqinfo"),"voucherflag","voucherid",voucherid,"invoiceid");
			// Code 70 also follows the supplier invoice back to its purchase, using the seqinfo
			// value as the invoice id; a found purchase is marked with the same voucher id and
			// number, and a null result skips this second update without error.
			String purchaseid = getPurchaseId(con,pc.getValue("seqinfo"));
			if(purchaseid != null){
				onUpdateBusiVoucherinfo(con,"t_su_purchase",purchaseid,"voucherflag","voucherid",voucherid,"purchaseid");
			}
		}
	}
	/**
	 * 根据供应商发票ID查询购货单ID, 查不到时返回null
	 */
	private String getPurchaseId(Connection con, String value) {
		// Any failure in either lookup, including a database error, is printed and turned into
		// null, so the caller simply skips the purchase update.
		try{
		SqlSelect se = null;
		DBTableModel dm = null;
		se = new SqlSelect();
		se.table("t_su_invoice_dtl");
		se.addSelectcolumn("*");
		se.where("invoiceid",value);
		dm = SqlExecHelper.doSelect(con, se);
		if(dm.getRowCount()==0){
			return null;
		}
		// Only the first detail row of the invoice is used, and its sourceid is taken as the
		// purchase detail key.
		String sourceid = dm.getItemValue(0, "sourceid");
		
		se = new SqlSelect();
		se.table("t_su_purchase_dtl");
		se.addSelectcolumn("*");
		se.where("purchasedtlid",sourceid);
		dm = SqlExecHelper.doSelect(con, se);
		if(dm.getRowCount()==0){
			return null;
		}
		// The purchase detail row carries its header's purchaseid, which is the key the caller
		// marks.
		return dm.getItemValue(0, "purchaseid");
		
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Each key in the comma-separated seqinfo gets its own UPDATE setting the flag column to 1 and
	 * the id column to the voucher id. Example: "5,,7" splits into 5, empty and 7; the empty entry
	 * is skipped and rows 5 and 7 are updated. A trailing comma adds no entry because String.split
	 * drops trailing empty strings, and an empty seqinfo yields one empty entry, so nothing is
	 * updated.
	 */
	private void onUpdateVoucherinfo(Connection con,String tablename,String seqinfo,String flagcolname,String idcolname, String voucherid,String pkcolname) throws Exception{
		String[] seqids = seqinfo.split(",");
		String seqid = null;
		for(int i=0;i<seqids.length;i++){
			seqid = seqids[i];
			if(seqid == null || seqid.length()==0){
				continue;
			}
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable(tablename);
			update.columnvalue(flagcolname,"1",0);
			update.columnvalue(idcolname,voucherid,0);
			update.where(pkcolname,seqid);
			SqlapiFactory.getDefault().execUpdate(con,update);
		}
	}
	/**
	 * Same per-key update as onUpdateVoucherinfo, with an extra voucherno column holding the
	 * voucher's serialnum.
	 */
	private void onUpdateBusiVoucherinfo(Connection con,String tablename,String seqinfo,String flagcolname,
			String idcolname, String voucherid,String pkcolname) throws Exception{
		String[] seqids = seqinfo.split(",");
		String seqid = null;
		for(int i=0;i<seqids.length;i++){
			seqid = seqids[i];
			if(seqid == null || seqid.length()==0){
				continue;
			}
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable(tablename);
			update.columnvalue(flagcolname,"1",0);
			update.columnvalue(idcolname,voucherid,0);
			// The voucher id is the same for every key, so if the voucher row is missing,
			// getVoucherNo throws on the first key before any row is updated, and the exception
			// reaches onAfter's caller.
			String voucherno = getVoucherNo(con,voucherid);
			update.columnvalue("voucherno",voucherno,1);
			update.where(pkcolname,seqid);
			SqlapiFactory.getDefault().execUpdate(con,update);
		}
	}
	//返回凭证号
	private String getVoucherNo(Connection con,String voucherid) throws Exception{
		// Reads the voucher header by id and returns serialnum from its first row; when no row
		// matches it throws with the voucher id in the message instead of returning null.
		SqlSelect sc = new SqlSelect("t_gl_voucher");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid,0));
		DBTableModel dm = SqlExecHelper.doSelect(con,sc);
		if(dm != null && dm.getRowCount() != 0){
			return dm.getItemValue(0,"serialnum");
		}else{
			throw new Exception("提示,没有找到凭证ID"+voucherid);
		}
	}
}
