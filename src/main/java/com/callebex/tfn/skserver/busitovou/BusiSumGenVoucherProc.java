/*
 * Builds one summary voucher from every document listed in idpc for a single business type, then
 * marks those documents with the new voucher id and number. genVoucher looks up the type settings
 * and the voucher template. It resets the inherited debit and credit maps and the voucher master
 * and entry models, then passes each usable document to genVoucherEntry. addSumEntry then adds the
 * summary entries and onSaveVoucher saves the result. The inherited seqinfo string keeps the ids
 * that were actually turned into entries and drives the flag updates. All work uses the caller's
 * connection, with one commit at the end or a rollback on any exception.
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

public class BusiSumGenVoucherProc extends BusiVoucherProc
{
	/**
	 * 构造函数,业务凭证生成子类
	 */
	public BusiSumGenVoucherProc(Connection con, String accountsetid)
	{
		super(con,accountsetid);		
	}
	
	protected boolean isSumflag()
	{
		return true;
	}		
	
	/**
	 * 以日期为主体,按单据为分录
	 * 
	 */
	public int genVoucher(Connection con,String accyear,String accmonth,String credate,String typeid,
							String viewname,TUserinfo userinfo,ParamCommand pc,ParamCommand idpc)
						throws Exception
	{
		HashMap<String,String> pmap = getBusiParam(typeid);
		String typename = pmap.get("typename");
		String tablename = pmap.get("tablename");
		String pkcol = pmap.get("pkcol");
		internalind = pmap.get("internalind");
		
		appendTranscationmsg("开始执行"+accyear+"-"+accmonth+"的"+typename+"的凭证生成");
		
		//得到模版信息
		String tmpid = pc.getValue("tmpid");
		DBTableModel tdm = null;
		// A null or empty tmpid falls back to the default template for typeid in the user's
		// account set.
		if(tmpid!=null&&tmpid.length()!=0)//在传入模板ID的情况下，即手动选择凭证模板进行凭证生成
			tdm = getVouTemplateInfo(con,tmpid);
		else
			tdm = getVouTemplate(con,typeid,typename,userinfo.getAccountsetid());
		
		// Only row 0 of the template model is read, so the template name, voucher type and
		// bill-number column come from its first row.
		String tempname = tdm.getItemValue(0, "tempname");
		String vouchertypeid = tdm.getItemValue(0, "vouchertypeid");
		String businocol = tdm.getItemValue(0,"businocol");
		appendTranscationmsg("开始采用"+typename+"的默认凭证模板:"+tempname+"进行凭证生成");
		int cnt=0;
		//记录需要更新凭证标记的业务表的主键值
		seqinfo = null;
		try
		{
			//清空这些MAP
			debitmap.clear();
			creditmap.clear();
			//主表的dbmodel
			vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(credate, vouchertypeid, accyear, accmonth, userinfo);
			vouchermdm.setItemValue(0,"internalind",internalind);//设置单据来源
			vouchermdm.setItemValue(0,"voucheroriginid","");
			//分录的dbmodel
			voucherddm = new VoucherEntryDbmodel();
			DBTableModel dbmodel = null;
			
			String voucherid = "";
			String seqid = "";
			//所有单据汇总为一张凭证
			for(int i=0;i<idpc.getNvpairs().size();i++)
			{
				// Only the pair name is used as the document id; the pair value is ignored in this
				// processor.
				seqid = idpc.getNvpairs().get(i).getName();
				setSeqinfo(seqid);
				//获得单个单据的信息
				dbmodel  = getBusiDm(con,seqid,viewname);
				//依然要做个判断，防止没有数据
				if(dbmodel==null||dbmodel.getRowCount()==0)
				{
					//取消该行的seqinfo
					int rt = seqinfo.lastIndexOf(",");
					// The text after the last comma is dropped, for example "a,b,c" becomes "a,b".
					// When there is no comma after index 0, seqinfo is emptied.
					if(rt >0)
						seqinfo = seqinfo.substring(0,rt);
					else
						seqinfo = "";
					continue;
				}
				// A negative result means businocol is missing from the document data, which
				// aborts the whole run and rolls it back.
				int t = onCheckSourceCol(dbmodel,businocol);
				if(t<0)
					throw new Exception(typename+"的数据 来源中无法找到业务编号的来源列:"+businocol);
				String billno = dbmodel.getItemValue(0, businocol);
				//单据处理前检查
				int r = this.onCheckBusi(con, dbmodel, typeid, typename);
				// A non-zero check result skips the document without creating entries and trims it
				// from seqinfo, so it is not flagged later.
				if(r!=0)
				{
					//取消该行的seqinfo
					int rt = seqinfo.lastIndexOf(",");
					if(rt >0)
						seqinfo = seqinfo.substring(0,rt);
					else
						seqinfo = "";
				}
				else
				{
					this.genVoucherEntry(con, dbmodel, tdm, userinfo.getAccountsetid(), typeid, typename, credate,billno);								
				}
				
			}
			//添加汇总分录
			addSumEntry(con,userinfo.getAccountsetid());
			//提交凭证
			if(voucherddm==null || voucherddm.getRowCount()==0)
			{
				// With no entries nothing is saved or committed, and 0 is returned, the same code
				// as on success.
				appendTranscationmsg("没有生成凭证分录，跳过！");	
				
				return 0;
			}
			String[] vouinfo = onSaveVoucher(con, userinfo);
			voucherid = vouinfo[0];
			String voucherno = vouinfo[1]; 
								
			// An empty voucher id means the save gave no voucher. seqinfo is set to the last id
			// looked at and -1 is returned before any commit.
			if(voucherid==null ||voucherid.length()==0)
			{
				seqinfo = seqid;
				
				return -1;
			}
			
			//更新凭证标记					
			appendTranscationmsg("开始更新"+typename+"的凭证标记");	
			// seqinfo now lists only the ids that produced entries. Each of them gets voucherflag
			// 1 and the new voucher id and number in tablename, matched on pkcol.
			String[] ss = seqinfo.split(",");
			for(int i=0;i<ss.length;i++)
			{
				SqlUpdate update = new SqlUpdate();
				update.table  = new SqlTable(tablename);
				update.columnvalue("voucherflag","1",0);		
				update.columnvalue("voucherid",voucherid,0);
				update.columnvalue("voucherno",voucherno,1);
				update.where(pkcol,ss[i]);
				SqlapiFactory.getDefault().execUpdate(con, update);					
			}
			
			//如果是进货，则需要更新进货单的凭证信息
			if("70".equals(internalind))
			{
				appendTranscationmsg("开始更新原进货单的凭证标记");						
				// For this source the ids in ss are used as invoice ids, so the purchase records
				// linked to them are marked as well.
				updatePurtoinv(con,ss,voucherno,voucherid);
			}
			cnt++;
			// Nothing is committed before this point, so the voucher and all flag updates succeed
			// or fail together.
			con.commit();
			return 0;
		}
		catch(Exception e)
		{
			con.rollback();
			e.printStackTrace();
			logger.error(e);
			throw e;
		}
		finally
		{
			//统一在方法最后清空全局变量
			accountmap.clear();
			formoneymap.clear();
			goodsmap.clear();
			supplymap.clear();
			custommap.clear();
			settlemap.clear();
			debitmap.clear();
			creditmap.clear();
			// cnt becomes 1 only just before commit, so skipped runs and failures report 0
			// vouchers.
			appendTranscationmsg(typename + "成功生成"+cnt+"张凭证！");
		}
		
	}
	
	/*
	 * 更新原进货单的凭证信息
	 */
	private void updatePurtoinv(Connection con,String[] ss,String voucherno,String voucherid) throws Exception
	{
		
		// For each invoice id, invoice detail is joined to purchase detail on sourceid =
		// purchasedtlid, and purchaseid is read from the first result row only.
		for(int i=0;i<ss.length;i++)
		{
			SqlJoinSelect se = new SqlJoinSelect();
			se.addSelectcolumn("b.purchaseid");
			se.table("t_su_invoice_dtl a");
			se.table("t_su_purchase_dtl b");
			se.where.addJoincond(new SqlWhereJoincond("a.sourceid","b.purchasedtlid"));
			se.where("a.invoiceid", ss[i]);	//进货发票的ID					
			DBTableModel dm = SqlExecHelper.doSelect(con, se);
			String purchaseid = dm.getItemValue(0,"purchaseid");	
			//更新凭证信息
			SqlUpdate update = new SqlUpdate();
			update.table = new SqlTable("t_su_purchase");				
			update.columnvalue("voucherflag", "1", 0);
			update.columnvalue("voucherid", voucherid, 0);
			update.columnvalue("voucherno", voucherno, 1);
			update.where("purchaseid", purchaseid);						
			SqlapiFactory.getDefault().execUpdate(con, update);					
		}
	}
}
