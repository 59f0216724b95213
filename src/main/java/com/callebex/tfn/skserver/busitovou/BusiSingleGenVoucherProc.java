/*
 * Generates one accounting voucher per selected business record without merging records, since
 * isSumflag returns false. genVoucher gets the type's table and key from getBusiParam and picks a
 * voucher template. For each id in idpc it loads the record through viewname and validates it. It
 * then builds master and entry models in inherited fields, saves the voucher, flags the source row
 * and commits. Inherited maps such as debitmap and creditmap carry state between these steps; they
 * are cleared for each record and at the end.
 */
package com.callebex.tfn.skserver.busitovou;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.client.voucher.dbmodel.VoucherEntryDbmodel;
import com.callebex.tfn.gl.client.voucher.gen.VoucherGenHelper;

import java.sql.Connection;
import java.util.HashMap;

public class BusiSingleGenVoucherProc extends BusiVoucherProc{

	public BusiSingleGenVoucherProc(Connection con, String accountsetid) {
		super(con, accountsetid);
	}

	@Override
	protected boolean isSumflag() {
		return false;
	}

	@Override
	public int genVoucher(Connection con, String accyear, String accmonth,
			String credate, String typeid, String viewname,
			TUserinfo userinfo, ParamCommand pc, ParamCommand idpc)
			throws Exception {
		HashMap<String, String> pmap=getBusiParam(typeid);
		String typename = pmap.get("typename");//业务单据名称
        String tablename= pmap.get("tablename");//主表名称
        String pkcol= pmap.get("pkcol");//主表表键
        this.internalind=pmap.get("internalind");
        
        //任务执行情况
        this.appendTranscationmsg("开始执行"+accyear+"-"+accmonth+"的"+typename+"的凭证生成");
        
        //第一步: 获取用户设置的业务模板
        String tmpid=pc.getValue("tmpid");//模板id
        DBTableModel tdm=null;
        // A tmpid from pc selects a template by id; an absent or empty one falls back to the
        // type's default template for the account set.
        if(tmpid!=null && tmpid.length()!=0){
        	tdm=getVouTemplateInfo(con, tmpid);
        }else{//使用默认模板
        	tdm=getVouTemplate(con, typeid, typename,userinfo.getAccountsetid());
        }
	    // Only row 0 of the template model is read, so the template lookup must return at least
	    // one row.
	    String tempname = tdm.getItemValue(0, "tempname");
	    String vouchertypeid = tdm.getItemValue(0, "vouchertypeid");
	    String businocol=tdm.getItemValue(0, "businocol");
	    this.appendTranscationmsg("开始采用"+typename+"的默认凭证模板:"+tempname+"进行凭证生成");
	    String seqid="";//业务记录
	    DBTableModel dbmodel=null;
	    String voucherid="";
	    int cnt=0;//记录生成的凭证数目
	    try{
	    	//第二步：遍历业务记录，开始生成凭证
		    for(int i=0;i<idpc.getNvpairs().size();i++){
		    	// Cleared before each record so that entries from the previous voucher do not
		    	// carry into this one.
		    	debitmap.clear();
		    	creditmap.clear();
		    	seqid=idpc.getNvpairs().get(i).getName();//业务记录
		    	dbmodel=this.getBusiDm(con, seqid, viewname);
		    	// A record with no rows is skipped without a message and is not counted.
		    	if (dbmodel==null || dbmodel.getRowCount()==0) continue;
		    	//开始检查数据源中是否缺失业务编号的来源列
		    	int t=this.onCheckSourceCol(dbmodel,businocol);
		    	// A missing bill-number column aborts the whole batch: the exception reaches the
		    	// catch, which rolls back the uncommitted record and rethrows.
		    	if(t<0){
		    		throw new Exception(typename+"的数据来源中无法找到业务编号的来源列:"+businocol);
		    	}
		    	String billno=dbmodel.getItemValue(0, businocol);
		    	//第三步: 开始对业务进行校验，以防止缺失关键数据造成错误
		    	int r=this.onCheckBusi(con, dbmodel, typeid, typename);
		        // A record that fails onCheckBusi is skipped, and the last comma-separated part of
		        // seqinfo is dropped: "a,b,c" becomes "a,b", while a lone "c" becomes "".
		        if(r!=0){
		        	if(this.seqinfo!=null){
		        		int rt=this.seqinfo.lastIndexOf(",");
			        	if(rt>0){
			        		this.seqinfo=this.seqinfo.substring(0, rt);
			        	}else{
			        		this.seqinfo="";
			        	}
		        	}
		            continue;//不再进行凭证生成
		        }
		        //第四步: 开始构造凭证Master和凭证Entry的数据
		        vouchermdm=VoucherGenHelper.getVoucherMasterDbmodel(credate, vouchertypeid, accyear, accmonth, userinfo);
		        // The master carries internalind and the record id, which tie the voucher back to
		        // its source.
		        vouchermdm.setItemValue(0, "internalind", this.internalind);
		        vouchermdm.setItemValue(0, "voucheroriginid", seqid);
		        voucherddm=new VoucherEntryDbmodel();
		        String busidate=dbmodel.getItemValue(0, "busidate");
		        genVoucherEntry(con,dbmodel,tdm, userinfo.getAccountsetid(), typeid, typename, busidate,billno);
		        //如果考虑复合科目
		        addSumEntry(con, userinfo.getAccountsetid());
		        // With no entries, nothing is saved, flagged or committed for this record.
		        if(voucherddm!=null&&voucherddm.getRowCount()!=0){
			        //第五步: 保存凭证到凭证库
		        	String[] vouinfo=this.onSaveVoucher(con, userinfo);
			        // A save that yields no voucher ends the run with -1 and sets seqinfo to this
			        // record's id. Records before it stay committed, and the finally block still
			        // runs.
			        if (vouinfo==null) {
			        	this.seqinfo=seqid;
			        	return -1;
			        }
			        voucherid=vouinfo[0];
			        String voucherno=vouinfo[1];
			        if (voucherid==null || voucherid.length()==0){
			        	this.seqinfo=seqid;
			        	return -1;
			        }
			        //第六步: 更新业务模型的凭证编号和生成状态
			        this.appendTranscationmsg("开始更新"+typename+"的凭证标记");
			        SqlUpdate update=new SqlUpdate();
			        update.table=new SqlTable(tablename);
			        // The voucher flag, id and number are written to the source row found by
			        // tablename and pkcol from the parameter map.
			        update.columnvalue("voucherflag", "1", 0);
			        update.columnvalue("voucherid", voucherid, 0);
			        update.columnvalue("voucherno", voucherno, 1);
			        update.where(pkcol,seqid);
			        SqlapiFactory.getDefault().execUpdate(con, update);
			        // When internalind is "70", seqid is used as an invoice id, and the purchase
			        // receipt behind that invoice gets the same voucher id and number.
			        if("70".equals(this.internalind)){
			        	this.appendTranscationmsg("开始更新原进货单的凭证标记");
			        	this.updatePurtoinv(con, seqid, voucherno, voucherid);
			        }
			        cnt=cnt+1;
			        // Committing here makes each voucher and its flags durable together; a later
			        // failure rolls back only the record in progress.
			        con.commit();
		        }
		    }
	    }catch(Exception e){
        	con.rollback();
	    	e.printStackTrace();
	    	logger.error(e);
	    	throw e;
	    }finally{
	    	// Runs on every exit, including -1 and exceptions, so the shared maps start empty on
	    	// the next call and the count message is always appended.
	    	accountmap.clear();
	    	formoneymap.clear();
	    	goodsmap.clear();
	    	supplymap.clear();
	    	custommap.clear();
	    	settlemap.clear();
	    	debitmap.clear();
	    	creditmap.clear();
	    	this.appendTranscationmsg(typename+"成功生成"+cnt+"张凭证！");
	    }
	    return 0;
	}
	/**
	 * 采购进货.发票 和采购发票 一对一关系
	 * @param con
	 * @param ss
	 * @param voucherno
	 * @param voucherid
	 * @throws Exception
	 */
	private void updatePurtoinv(Connection con,String ss,String voucherno,String voucherid) throws Exception{
		// Finds the purchase behind the invoice by joining invoice detail sourceid to purchase
		// detail purchasedtlid.
		SqlJoinSelect se=new SqlJoinSelect();
		se.addSelectcolumn("b.purchaseid");
		se.table("t_su_invoice_dtl a") ;
		se.table("t_su_purchase_dtl b") ;
		se.where.addJoincond(new SqlWhereJoincond("a.sourceid","b.purchasedtlid")); //关联条件
		se.where("a.invoiceid", ss);
		DBTableModel dm=SqlExecHelper.doSelect(con, se);
		// Only row 0 is used, which relies on the one-to-one link between invoice and purchase
		// receipt.
		String purchaseid=dm.getItemValue(0, "purchaseid");
		SqlUpdate update=new SqlUpdate();
		update.table=new SqlTable("t_su_purchase");
		update.columnvalue("voucherflag", "1", 0);
		update.columnvalue("voucherid", voucherid, 0);
		update.columnvalue("voucherno", voucherno, 1);
		update.where("purchaseid",purchaseid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
}
