/*
 * Builds summary vouchers for one business type, one voucher for each distinct pair value in idpc,
 * then marks the source documents of each voucher. genVoucher first groups the ids (pair names) by
 * their pair values. For each group it resets seqinfo, the debit and credit maps and the voucher
 * models, and passes every usable document to genVoucherEntry. It then adds summary entries with
 * addSumEntry, saves through onSaveVoucher and updates the flags. Each group is committed on its
 * own, so groups finished earlier stay saved when a later one fails, and the finally block clears
 * the inherited lookup maps in every case.
 */
package com.callebex.tfn.skserver.busitovou;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.NVPair;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BusiTypeSumGenVoucherProc extends BusiVoucherProc
{
	/**
	 * 构造函数,业务凭证生成子类
	 */
	public BusiTypeSumGenVoucherProc(Connection con, String accountsetid)
	{
		super(con,accountsetid);		
	}
	
	/*
	 * 生成汇总凭证标记
	 */
	protected boolean isSumflag(){
		return true;
	}
	
	/**
	 * 以日期为主体,按业务类型为分录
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
		
		// Only row 0 of the template model is read. One template, voucher type and bill-number
		// column serve every group.
		String tempname = tdm.getItemValue(0, "tempname");
		String vouchertypeid = tdm.getItemValue(0, "vouchertypeid");
		String businocol = tdm.getItemValue(0,"businocol");
		appendTranscationmsg("开始采用"+typename+"的默认凭证模板:"+tempname+"进行凭证生成");
		
		//根据传入的parmcmd生成HashMap,按照单据类型
		HashMap<String,ArrayList<String>> typeidmap = new HashMap<String,ArrayList<String>>();
		// Example: the pairs (A,t1), (B,t2), (C,t1) give t1 -> [A, C] and t2 -> [B], so two
		// vouchers are built. Ids keep their idpc order inside each list.
		for(int i=0;i<idpc.getNvpairs().size();i++)
		{
			String id = idpc.getNvpairs().get(i).getName();
			String value = idpc.getNvpairs().get(i).getValue();
			if(typeidmap.containsKey(value))
				typeidmap.get(value).add(id);
			else
			{
				ArrayList<String> list = new ArrayList<String>();
				list.add(id);
				typeidmap.put(value, list);
			}
		}
		
		int cnt=0;
		
		try
		{
			//按照单据类型生成凭证
			Iterator<Map.Entry<String,ArrayList<String>>> iter = typeidmap.entrySet().iterator();
			// HashMap iteration has no fixed order, so groups, and therefore vouchers, are
			// produced in no set sequence.
			while(iter.hasNext())
			{
				// State is reset for each group so that seqinfo, the debit and credit maps and the
				// voucher models carry nothing over from the previous group's voucher.
				seqinfo = null;
				//清空这些MAP
				debitmap.clear();
				creditmap.clear();
				
				Map.Entry<String, ArrayList<String>> entry = iter.next();
				String billtypes = entry.getKey();
				
				appendTranscationmsg("开始生成"+typename+"中,单据类型为:"+billtypes+"的凭证");
				
				ArrayList<String> idlist = entry.getValue();
				//主表的dbmodel
				vouchermdm = VoucherGenHelper.getVoucherMasterDbmodel(credate, vouchertypeid, accyear, accmonth, userinfo);
				vouchermdm.setItemValue(0,"internalind",internalind);//设置单据来源
				vouchermdm.setItemValue(0,"voucheroriginid","");
				//分录的dbmodel
				voucherddm = new VoucherEntryDbmodel();
				
				DBTableModel dbmodel = null;
				
				String voucherid = "";
				String seqid = "";
				//List -> 一张凭证
				for(int i=0;i<idlist.size();i++)
				{
					seqid = idlist.get(i);
					setSeqinfo(seqid);
					//获得单个单据的信息
					dbmodel  = getBusiDm(con,seqid,viewname);
					//依然要做个判断，防止没有数据
					if(dbmodel==null||dbmodel.getRowCount()==0)
					{
						//取消该行的seqinfo
						int rt = seqinfo.lastIndexOf(",");
						// The last comma-separated segment is dropped, for example "a,b,c" becomes
						// "a,b". When there is no comma after index 0, seqinfo is emptied.
						if(rt >0)
							seqinfo = seqinfo.substring(0,rt);
						else
							seqinfo = "";
						continue;
					}
					// A negative result means businocol is missing from the document data. This
					// aborts the remaining groups and rolls back the current one.
					int t = onCheckSourceCol(dbmodel,businocol);
					if(t<0)
						throw new Exception(typename+"的数据来源中无法找到业务编号的来源列:"+businocol);
					String billno = dbmodel.getItemValue(0, businocol);
					//单据处理前检查
					int r = this.onCheckBusi(con, dbmodel, typeid, typename);
					// A non-zero check result skips the document without creating entries and
					// trims it from seqinfo, so it is not flagged.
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
				addSumEntry(con,userinfo.getAccountsetid());
				//提交凭证
				if(voucherddm==null || voucherddm.getRowCount()==0)
				{
					// A group with no entries is skipped without saving, and the loop goes on with
					// the next group without raising cnt.
					appendTranscationmsg("没有生成凭证分录，跳过！");	
					continue;
				}
				String[] vouinfo = onSaveVoucher(con, userinfo);
				voucherid = vouinfo[0];
				String voucherno = vouinfo[1]; 						
				// On an empty voucher id the method returns -1 at once. The remaining groups are
				// not processed, this group is not committed here, and earlier groups stay
				// committed.
				if(voucherid==null ||voucherid.length()==0)
				{
					seqinfo = seqid;					
					return -1;
				}
				
				//更新凭证标记					
				appendTranscationmsg("开始更新"+typename+"的凭证标记");	
				// Only the ids of this group that produced entries get voucherflag 1 and this
				// group's voucher id and number in tablename, matched on pkcol.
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
					// For this source the ids are used as invoice ids, so the linked purchase
					// records get the same voucher data.
					updatePurtoinv(con,ss,voucherno,voucherid);
				}
				
				cnt++;
				// Committing inside the loop closes this group's voucher and flag updates before
				// the next group starts.
				con.commit();				
			}
			return 0;
		}
		catch(Exception e)
		{
			// The rollback undoes only the group in progress, because earlier groups were already
			// committed.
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
			// cnt counts only committed groups, so after a failure the message reports the
			// vouchers that were kept.
			appendTranscationmsg(typename + "成功生成"+cnt+"张凭证！");
		}
	}
	
	/*
	 * 更新原进货单的凭证信息
	 */
	private void updatePurtoinv(Connection con,String[] ss,String voucherno,String voucherid)
			throws Exception
	{
		
		// For each invoice id, invoice detail is joined to purchase detail on sourceid =
		// purchasedtlid. purchaseid is read from the first result row only, and that purchase
		// record gets the voucher flag, id and number.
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
