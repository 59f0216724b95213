/*
 * Provides the server-side checks and bookkeeping for saving a general-ledger voucher. One group
 * checks the voucher date against its period and against the latest voucher of the same type and
 * month, and assigns the voucher number. Another group checks entry accounts against the voucher
 * type's account rules, and each entry's auxiliary dimensions and budget. fillVoucherInfo reads
 * the stored entries back, refreshes floating exchange rates and per-entry destination-account
 * strings, and enforces debit/credit balance. It then writes the count, totals and summary into
 * the voucher header. The class has no fields, so the only shared state is the database behind the
 * Connection passed to each method.
 */
package com.callebex.tfn.gl.server.voucherhelper.process;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.StringUtil;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.voucherhelper.service.TSerialnumService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherBudgetService;
import com.callebex.tfn.gl.server.voucherhelper.service.TVoucherService;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Has no fields; every method works only from its arguments and the tables reached through the
 * given Connection.
 */
public class VoucherSaveUtil {
	
	 /**
     * 校验凭证日期是否在一个会计期间内
     * @param perioddm
     * @param credate
     * @throws Exception
     */
    protected void checkPreiodcredate(DBTableModel perioddm,String credate) throws Exception{
    	// perioddm must have a row 0 whose begindate and enddate are in yyyy-MM-dd form;
    	// unparsable text makes parse throw ParseException before any range check.
    	String begindate=perioddm.getItemValue(0, "begindate");
    	String enddate=perioddm.getItemValue(0, "enddate");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date start=sdf.parse(begindate);
		Date end=sdf.parse(enddate);
		Date cred=sdf.parse(credate);
		// Both bounds are inclusive, so a date equal to begindate or enddate passes. Only row 0 of
		// perioddm is used. parse ignores any text after the yyyy-MM-dd part, such as a time.
		if ((cred.before(start))||(cred.after(end))){
			// The bounds are printed from the parsed dates, so the message shows plain yyyy-MM-dd
			// even when the stored values carry more text.
			throw new Exception("凭证日期必须在"+sdf.format(start)+"到"+sdf.format(end)+"之间");
		}
    }
    /**
     * 校验凭证日期不能早于最大凭证日期
     * @param con
     * @param credate
     * @param accyear
     * @param accmonth
     * @param vouchertypeid
     * @param accountsetid
     * @throws Exception
     */
    protected void checkVouchercredate(Connection con,String credate,String accyear,String accmonth,String vouchertypeid,String accountsetid) throws Exception{
		// Selects vouchers of the same type, year, month and account set, newest credate first, so
		// row 0 holds the latest date already used.
		SqlSelect selectdesc=new SqlSelect("t_gl_voucher");
		selectdesc.addSelectcolumn("*");
		selectdesc.where.addSubcond(new SqlWheresubcond("vouchertypeid", "=", vouchertypeid, 0));
		selectdesc.where.addSubcond(new SqlWheresubcond("accyear", "=", accyear, 0));
		selectdesc.where.addSubcond(new SqlWheresubcond("accmonth", "=", accmonth, 0));
		selectdesc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		selectdesc.orderDesc("credate");
		DBTableModel dm=SqlExecHelper.doSelectOne(con,selectdesc);
		
    	// With no voucher yet in that type and month, any date inside the period is accepted.
    	if (dm.getRowCount()>0){
    		String maxdate=dm.getItemValue(0, "credate");
    		// Only the first ten characters are compared, so a time of day is ignored: a date on
    		// the same day as the latest passes, one day earlier is rejected. Both strings must be
    		// at least ten characters long or substring throws.
    		int m=VoucherAdjustUtil.convertDate2IntValue(maxdate.substring(0,10));
    		int now=VoucherAdjustUtil.convertDate2IntValue(credate.substring(0,10));
    		 if (now<m) throw new Exception("凭证制单日期不能倒序, 现在最大日期是"+maxdate.substring(0,10));
    	}
    }
    /**
     * 凭证号生成
     * @param con
     * @param vouchermdm
     * @param accountsetid
     * @param accyear
     * @param accmonth
     * @throws Exception
     */
    protected void genVoucherno(Connection con,DBTableModel vouchermdm,String accountsetid,String accyear,String accmonth) throws Exception
	{
		String vouchertypeid = vouchermdm.getItemValue(0, "vouchertypeid");
		String serialnum = TSerialnumService.synSerialnum(con, accountsetid,
				accyear, accmonth, vouchertypeid);
		// get serialnumlen from tblserialnum
		DBTableModel dm = TSerialnumService.getSerialnumlen(con, accountsetid,
				vouchertypeid);

		int serialnumlen = 0;
		String shortname="";
		// Without a numbering row for this account set and type, numbers are padded to four digits
		// and get no prefix.
		if (dm == null || dm.getRowCount() == 0) {
			serialnumlen = 4; // default;
			shortname="";
		} else {
			String len = dm.getItemValue(0, "serialnumlen");
			// A non-numeric serialnumlen makes parseInt throw NumberFormatException and stops
			// numbering.
			serialnumlen = Integer.parseInt(len);
			shortname=dm.getItemValue(0, "shortname");
		}
		//使用数字0填充
		serialnum = StringUtil.insertZero(serialnum, serialnumlen);
		// voucherno holds only the padded number, while serialnum puts the type's shortname in
		// front of it; with an empty shortname the two values are equal.
		vouchermdm.setItemValue(0, "voucherno", serialnum);
		vouchermdm.setItemValue(0, "serialnum", shortname+serialnum);
		//update tblserialnum, delete hashyphen if any
		TSerialnumService.deleteHyphen(con, accountsetid,
				accyear, accmonth, vouchertypeid, serialnum);
	}
    /**
     * 凭证子表校验
     * @param con
     * @param vouchertypeid
     * @param entrymodel
     * @param accountsetid
     * @throws Exception
     */
    protected void checkVouchertypeItem(Connection con,String vouchertypeid ,DBTableModel entrymodel,String accountsetid) throws Exception
    {
    	//查找凭证字科目设置信息
    	SqlSelect select=new SqlSelect("t_gl_vouchertype_dtl_v");
    	select.addSelectcolumn("*");
    	select.where.addSubcond(new SqlWheresubcond("vouchertypeid","=",vouchertypeid,0));
    	// A voucher type with no account rules places no limits on the entries.
    	DBTableModel dbmodel=SqlExecHelper.doSelect(con, select);
    	if (dbmodel==null||dbmodel.getRowCount()==0)
    	{
    		return;
    	}
    	//重新构造凭证分录项核查表
    	dbmodel=reBuildVouchertypeItem(con,dbmodel,accountsetid);
    	if (dbmodel==null||dbmodel.getRowCount()==0)
    	{
    		return;
    	}
    	StringBuffer sb=new StringBuffer();
    	// checkItemHas writes its messages into sb and returns sb's text, so msg and sb hold the
    	// same content.
    	String msg=checkItemHas(entrymodel,dbmodel,sb);
    	if (msg.length()>0)
    	{
    		throw new Exception("本类型凭证:"+sb.toString());
    	}
    }
    /**
     * 重新构造凭证分录项核查表 
     * @param dbmodel
     * @throws Exception
     */
    private DBTableModel reBuildVouchertypeItem(Connection con,DBTableModel dbmodel,String accountsetid) throws Exception
    {
    	// The result has exactly the columns accountid, accountcode and item, one row for each
    	// leaf account a rule applies to.
    	Vector<DBColumnDisplayInfo> infos=new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=new DBColumnDisplayInfo("accountid","number");
		infos.add(col);
		col=new DBColumnDisplayInfo("accountcode","varchar");
		infos.add(col);
		col=new DBColumnDisplayInfo("item","number");
		infos.add(col);
		DBTableModel newdm=new DBTableModel(infos);
		String accountid=null;
    	String accountcode=null;
    	int isleaf=0;
    	DBTableModel subdm=null;
    	for (int row=0;row<dbmodel.getRowCount();row++)
    	{
    		accountid=dbmodel.getItemValue(row, "accountid");
    		accountcode=dbmodel.getItemValue(row, "accountcode");
    		// Rules whose account no longer exists (-1) are dropped. A rule on a leaf (1) is bound
    		// into the new row as it stands.
    		isleaf=getAccountLeaf(con,accountid);
    		if (isleaf==-1)
    		{
    			continue;
    		}
    		else
    		if (isleaf==1)
    		{
    			int nr=newdm.getRowCount();
    			newdm.appendRow();
    			newdm.bindDbmodel(dbmodel,row,nr);    			
    		}
    		else
    		if (isleaf==0)
    		{
    			// A rule on a non-leaf account becomes one row for each leaf beneath it, each
    			// keeping the parent's item code. A rule on code 1002 with leaves 1002.01 and
    			// 1002.02 yields two rows that share the parent's item.
    			subdm=getAccountSubDbmodel(con,accountcode,accountsetid);
    			for (int r=0;r<subdm.getRowCount();r++)
    			{    				
        			int nr=newdm.getRowCount();
        			newdm.appendRow();
        			newdm.setItemValue(nr, "accountid", subdm.getItemValue(r, "accountid"));
        			newdm.setItemValue(nr, "accountcode", subdm.getItemValue(r, "accountcode"));
        			newdm.setItemValue(nr, "item", dbmodel.getItemValue(row, "item"));
    			}
    		}
    	}
    	return newdm;
    }
    /**
     * Returns -1 when no account row exists, 1 when isleaf is "1", and 0 for any other value. The
     * lookup is by accountid only, without an account-set filter.
     */
    private int getAccountLeaf(Connection con,String accountid) throws Exception
    {
    	SqlSelect select=new SqlSelect("t_gl_account");
    	select.addSelectcolumn("isleaf");
    	select.where("accountid", accountid);
    	DBTableModel dm=SqlExecHelper.doSelect(con, select);
    	if (dm==null||dm.getRowCount()==0)
    	{
    		//科目已经被删除
    		return -1;
    	}	    	
    	String isleaf=dm.getItemValue(0, "isleaf");
    	if (isleaf.equals("1"))
    	{
    		return 1;
    	}
    	else
    	{
    		return 0;
    	}
    }
    private DBTableModel getAccountSubDbmodel(Connection con,String accountcode,String accountsetid) throws Exception
    {
    	SqlSelect select=new SqlSelect("t_gl_account");
    	select.column("accountid");
    	select.column("accountcode");
    	// The pattern code + ".%" matches descendants at any depth below the code, but not the
    	// code itself. Only leaves of the given account set are returned.
    	select.where("accountcode", "like", accountcode+".%", 1);
    	select.where("isleaf", "1");
    	select.where("accountsetid",accountsetid);
    	DBTableModel dm=SqlExecHelper.doSelect(con, select);
    	return dm;    	
    }
    /**
     * Item codes, as the messages below show: 1 debit must have, 2 credit must have, 3 debit must
     * not have, 4 credit must not have, 5 voucher must have on either side, 6 voucher must not
     * have.
     */
    private String checkItemHas(DBTableModel entrymodel,DBTableModel dbmodel,StringBuffer sb) throws Exception
    {
    	boolean success=false;
    	StringBuffer sbinfo=new StringBuffer();
    	boolean isitemerr1=false;
		boolean isitemerr2=false;
		boolean isitemerr3=false;
		boolean isitemerr4=false;
		boolean isitemerr5=false;
		boolean isitemerr6=false;
    	//借方发生的科目集
    	Vector<String> debitvector=new Vector<String>();
    	//贷方发生的科目集
    	Vector<String> creditvector=new Vector<String>();
    	for (int row=0;row<entrymodel.getRowCount();row++)
    	{
    		String voucheraccountid=entrymodel.getItemValue(row, "accountid");
    		String debit=entrymodel.getItemValue(row, "debit");
    		String credit=entrymodel.getItemValue(row, "credit");
    		// An entry with a non-zero debit counts as a debit even if its credit is also
    		// non-zero. It counts as a credit only when the debit is empty or zero and the credit
    		// is non-zero. Entries with both zero fall into neither set.
    		if (debit==null||debit.length()==0||DecimalHelper.comparaDecimal(debit,"0")==0)
    		{
    			if (credit!=null&&credit.length()>0&&DecimalHelper.comparaDecimal(credit,"0")!=0)
    			{
    				creditvector.add(voucheraccountid);
    			}    			
    		}
    		else
    		{
    			debitvector.add(voucheraccountid);
    		}
    	}
    	int cnt=0; //cnt为debit频次
    	int creditcnt=0;//creditcnt为credit频次
    	int vouchercnt=0;//vouchercnt为借贷任一方科目频次
    	String control="";
    	int debithave=0; 
    	int credithave=0;
    	int voucherhave=0;
    	// Counts the rules of types 1, 2 and 5, because a must-have type with several rules is
    	// satisfied by any single one of them.
    	for (int row=0;row<dbmodel.getRowCount();row++)
    	{
    		control=dbmodel.getItemValue(row,"item");
    		if (control.equals("1")){
    			debithave++;
    		}
    		else
    		if (control.equals("2")){
    			credithave++;
    		}
    		else
    		if (control.equals("5"))
    		{
    			voucherhave++;
    		}    		 
    	}
    	int cnt1=0,cnt2=0,cnt3=0;
    	for (int k=0;k<dbmodel.getRowCount();k++)
    	{
    		success=false;
    		String item=dbmodel.getItemValue(k,"item");
    		String accountid=dbmodel.getItemValue(k,"accountid");
    		String accountcode=dbmodel.getItemValue(k,"accountcode");
    		// sbinfo collects the code of every rule account of every type, not only those that
    		// fail. The same full list follows each failed heading.
    		if (sbinfo.length()>0) sbinfo.append(",");
    		sbinfo.append(accountcode);
    		if (item.equals("1"))
    		{
    			//debit=="1"借方必有
    			if (debithave>1)
    			{
    				if (cnt==0){
    					if (debitvector.contains(accountid))
    					{
    						cnt++;
    						success=true;
    						cnt1++;
    					}
    					else
    					{
    						cnt1++;    						
    						//尚有借方必有科目未检查,暂不报错
    						if (cnt1<debithave)
    						{
    							continue;
    						}
    					}    					
    				}
    				else
    				{
    					//已有一个借方必有科目发生
    					success=true;
    				}
    			}
    			else
    			{
    				//就一个借方必有科目
    				if (debitvector.contains(accountid))
    				{
    					success=true;
    				}
    			} 
    		}
    		else
    		if (item.equals("2"))
    		{
    			//credit=="2"贷方必有
    			if (credithave>1)
    			{
    				if (creditcnt==0){
    					if (creditvector.contains(accountid))
    					{
    						creditcnt++;
    						success=true;
    						cnt2++;
    					}
    					else
    					{
    						cnt2++;
    						//尚有贷方必有科目未检查,暂不报错
    						if (cnt2<credithave)
    						{
    							continue;
    						}
    					}    					
    				}
    				else
    				{
    					success=true;
    				}
    			}
    			else
    			{
    				//就一个贷方必有科目
    				if (creditvector.contains(accountid))
    				{
    					success=true;
    				}
    			} 
    		}
    		else
    		if (item.equals("3"))
    		{
    			// Types 3, 4 and 6 are checked one rule at a time: any forbidden account found on
    			// its side flags the type.
    			if (!debitvector.contains(accountid))
    				success=true;
    		}
    		else
    		if (item.equals("4"))
    		{
    			if (!creditvector.contains(accountid))
    				success=true;
    		}
    		else
    		if (item.equals("5"))
    		{
    			if (voucherhave>1)
    			{
    				if (vouchercnt==0)
    				{
    					if ((debitvector.contains(accountid))||(creditvector.contains(accountid)))
    					{
    						vouchercnt++;
    						success=true;
    						cnt3++;
    					}
    					else
    					{
    						cnt3++;
    						//尚有凭证必有科目未检查,暂不报错
    						if (cnt3<voucherhave)
    						{
    							continue;
    						}
    					}    
    				}
    				else
    				{
    					success=true;
    				}
    			}
    			else
    			{
    				//借方或贷方必有
    				if ((debitvector.contains(accountid))||(creditvector.contains(accountid)))
    				{    					
    					success=true;
    				}
    			}
    		}
    		else
    		if (item.equals("6"))
    		{
    			if ((!debitvector.contains(accountid))&&(!creditvector.contains(accountid)))
    			{
    				success=true;
    			}
    		}
    		
    		// The flags only ever turn on, so one failing rule marks its type for the whole
    		// voucher, and each heading is appended at most once.
    		if (item.equals("1")&&!success)
    		{
    			isitemerr1=true;
    		}
			else
			if (item.equals("2")&&!success)
			{
				isitemerr2=true;
				
			}
			else
			if (item.equals("3")&&!success)
			{
				isitemerr3=true;				
			}
			else
			if (item.equals("4")&&!success)
			{
				isitemerr4=true;
			}
			else
			if (item.equals("5")&&!success)
			{
				isitemerr5=true;
			}
			else
			if (item.equals("6")&&!success)
			{
				isitemerr6=true;
			}
    	}
    	if (isitemerr1)
    	{
    		sb.append("\n借方必有科目:"+sbinfo.toString());
    	}
    	if (isitemerr2)
    	{
    		sb.append("\n贷方必有科目:"+sbinfo.toString());
    	}
    	if (isitemerr3)
    	{
    		sb.append("\n借方必无科目:"+sbinfo.toString());
    	}
    	if (isitemerr4)
    	{
    		sb.append("\n贷方必无科目:"+sbinfo.toString());
    	}
    	if (isitemerr5)
    	{
    		sb.append("\n凭证必有科目:"+sbinfo.toString());
    	}
    	if (isitemerr6)
    	{
    		sb.append("\n凭证必无科目:"+sbinfo.toString());
    	}
    	return sb.toString();
    }
    /* 目标帐户汇总
     * 
     */
    public Vector<String> getDestaccount(DBTableModel ddm){
    	// Element 0 gathers the codes of rows whose credit is zero (the debit side); element 1
    	// gathers those whose debit is zero. A row that is zero on both sides lands in both.
    	String debitaccount="";
		String creditaccount="";
		String debit="";
		String credit="";
		//目标科目串超过100字符后不再追加
		for (int i=0;i<ddm.getRowCount();i++){
			if (ddm.getdbStatus(i)==DBTableModel.STATUS_DELETED) 
				continue;						
			// Each string stops growing once it passes 100 characters. Because the length is
			// checked before appending, a string can end up one code plus a comma past 100. The
			// loop stops once both have passed.
			if ((debitaccount.length()>100)&&(creditaccount.length()>100)) 
				break;						
			debit=ddm.getItemValue(i, "debit");
			if (DecimalHelper.comparaDecimal(debit,"0")==0&&creditaccount.length()<=100)
			{
				creditaccount+=ddm.getItemValue(i, "accountcode")+",";				
			}
			credit=ddm.getItemValue(i, "credit");
			if (DecimalHelper.comparaDecimal(credit,"0")==0&&debitaccount.length()<=100)
			{
				debitaccount+=ddm.getItemValue(i, "accountcode")+",";				
			}
		}
		// Drops the trailing comma. A debit row on 1001 and a credit row on 2202 give ["1001",
		// "2202"].
		if (debitaccount.length()>0) debitaccount=debitaccount.substring(0,debitaccount.length()-1);
		if (creditaccount.length()>0) creditaccount=creditaccount.substring(0,creditaccount.length()-1);
		Vector<String> vec=new Vector<String>();
		vec.add(debitaccount);
		vec.add(creditaccount);
		return vec;
    }
    public void fillVoucherInfo(Connection con,String voucherid,boolean ismodify) throws Exception{
    	//限制多借多贷
    	String limitmutidc = "";
    	// limitmutidc stays empty when the voucher or its type is missing, which turns off the
    	// multi-debit/multi-credit check below.
    	DBTableModel mdm=TVoucherService.getVoucherDbmodel(con, voucherid);
    	if(mdm!=null&&mdm.getRowCount()>0){
    		String vouchertypeid=mdm.getItemValue(0, "vouchertypeid");
			SqlSelect select=new SqlSelect("t_gl_vouchertype");
			select.addSelectcolumn("limitmutidc");
			select.where("vouchertypeid", vouchertypeid);
			DBTableModel dm=SqlExecHelper.doSelect(con, select);
			if(dm!=null&&dm.getRowCount()>0){
				limitmutidc = dm.getItemValue(0, "limitmutidc");
			}
		}
    	ArrayList<String> debitlist = new ArrayList<String>();
    	ArrayList<String> creditlist = new ArrayList<String>();
    	DBTableModel ddm=null;
    	// When modifying, entries are joined with t_gl_account so each row carries accountcode,
    	// which getDestaccount needs.
    	if (ismodify)
    	{
    		 SqlJoinSelect jselect =new SqlJoinSelect();
    		 jselect.addTable(new SqlTable("t_gl_voucherentry a"));
    		 jselect.addTable(new SqlTable("t_gl_account\t\t b"));
    		 jselect.addSelectcolumn("a.*");
    		 jselect.addSelectcolumn("b.accountcode");
    		 jselect.where.addJoincond(new SqlWhereJoincond("a.accountid","b.accountid"));
    		 jselect.where("a.voucherid",voucherid);    		 
    		 ddm=SqlExecHelper.doSelect(con,jselect); 
    	}
    	else
    	{
    		ddm=TVoucherService.getVoucherentryDbmodel(con, voucherid);
    	}
		int count=ddm.getRowCount();
		String summary="";
		String debitsum="0";
		String creditsum="0";
		String accountid="";
		Vector<String> dest=null;
		String debit=null;
		String credit=null;
		String oridest=null;
		if (ismodify)
		{
			//目标科目汇总
			dest= getDestaccount(ddm);
		}
		//计算总金额
		HashMap<String,String> fmmap=new HashMap<String,String>();
		for (int i=0;i<ddm.getRowCount();i++)
		{
			// The header summary is the first entry's explanation.
			if (i==0) {
				summary=ddm.getItemValue(i, "explanation");
			}
			debitsum=DecimalHelper.add(debitsum, ddm.getItemValue(i, "debit"),2);
			creditsum=DecimalHelper.add(creditsum, ddm.getItemValue(i, "credit"),2);
			//更新当前分录的汇率表
			updateExchangeRate(con,fmmap,ddm,i);	
			//记录借贷方科目
			accountid = ddm.getItemValue(i, "accountid");
			// Lists hold distinct account ids; an entry with a zero debit goes to the credit list
			// even if its credit is also zero.
			if(DecimalHelper.comparaDecimal(ddm.getItemValue(i, "debit"), "0")!=0){
				if(!debitlist.contains(accountid)){
					debitlist.add(accountid);
				}
			}else{
				if(!creditlist.contains(accountid)){
					creditlist.add(accountid);
				}
			}
			//更新目标科目
			if(ismodify){
				debit = ddm.getItemValue(i, "debit");
				credit = ddm.getItemValue(i, "credit");
				oridest = ddm.getItemValue(i, "destaccount");
				int d = DecimalHelper.comparaDecimal(debit,"0");
				int c = DecimalHelper.comparaDecimal(credit, "0");
				// A credit-only entry gets the debit-side codes (dest 0), and a debit-only entry
				// gets the credit-side codes (dest 1). The update runs only when the stored value
				// differs. Entries that are zero on both sides, or non-zero on both, keep their
				// stored destaccount.
				if((d==0)&&(c!=0)){
					if (!oridest.equals(dest.get(0)))
					{
						onUpdateDestaccount(con, ddm.getItemValue(i, "voucherentryid"), dest.get(0));
					}					
				}else if((c==0)&&(d!=0)){
					if (!oridest.equals(dest.get(1)))
					{
						onUpdateDestaccount(con, ddm.getItemValue(i, "voucherentryid"), dest.get(1));
					}	
				}
				
			}
		}
		fmmap.clear();
		if (dest!=null) dest.clear();
		//判断借贷方向总金额是否相等
		if(DecimalHelper.comparaDecimal(debitsum, creditsum)!=0){
			throw new Exception("借贷双方金额不相等,借方金额合计:"+debitsum+"贷方金额合计:"+creditsum);
		}
		//根据凭证字来限制是否为多借多贷
		if(limitmutidc != null && limitmutidc.equals("1")){
			// Only several distinct debit accounts together with several distinct credit accounts
			// is refused; two debit accounts against one credit account pass.
			if(debitlist.size() > 1 && creditlist.size() > 1){//判断是否多借多贷
				throw new Exception("此凭证字限制多借多贷，凭证中不能存在多借多贷的凭证!");
			}
		}
		//更新主表
		SqlUpdate update=new SqlUpdate();
		update.table=new SqlTable("t_gl_voucher");
		update.columnvalue("entrycount",count+"",0);
		update.columnvalue("debittotal",debitsum,0);
		update.columnvalue("credittotal",creditsum,0);
		//增加摘要汇总
		update.columnvalue("entrysummary",summary,1);
		update.where.addSubcond(new SqlWheresubcond("voucherid","=",voucherid,0));
		SqlapiFactory.getDefault().execUpdate(con, update);
    }
    private void updateExchangeRate(Connection con,HashMap<String,String> maps,DBTableModel ddm,int row) throws Exception{
		// maps caches each currency's extype for the rows of one fillVoucherInfo call, so
		// pub_formoney is read once per currency. Rows without fmid are skipped.
		String fmid=ddm.getItemValue(row, "fmid");
		if (fmid==null||fmid.length()==0) return;
		String extype=maps.get(fmid);		
		if (extype==null)
		{
			SqlSelect select=new SqlSelect("pub_formoney");
			select.addSelectcolumn("extype");
			select.where.addSubcond(new SqlWheresubcond("fmid","=",fmid,0));
			DBTableModel dm=SqlExecHelper.doSelectOne(con, select);
			// A currency missing from pub_formoney is not cached, so it is queried again on its
			// next row.
			if (dm==null||dm.getRowCount()==0) return;
			extype=dm.getItemValue(0, "extype");
			
			if (extype==null||extype.length()==0) extype="0";
			maps.put(fmid, extype);
		}    
		// An empty extype is treated as "0", so those currencies are never updated. For any other
		// type, this row's rate overwrites pub_formoney.exchange, and the last such row of a
		// currency wins.
		if (extype.equals("0")) return; //固定汇率
		String exchangerate=ddm.getItemValue(row, "exchangerate");			
		SqlUpdate update=new SqlUpdate();
		update.table=new SqlTable("pub_formoney");
		update.addColumnvalue(new SqlUpdateColumnvalue("exchange",exchangerate,0));
		update.where.addSubcond(new SqlWheresubcond("fmid","=",fmid,0));
		SqlapiFactory.getDefault().execUpdate(con, update);	    	    
    }
    
    /**
	 * 分录校验
	 * @param con
	 * @param ddm
	 * @param mdm
	 * @param userinfo
	 * @throws Exception 
	 */
	public String  onCheckEntry(Connection con,DBTableModel ddm,DBTableModel mdm,TUserinfo userinfo) throws Exception{
		String accountid="";
		Boolean[] items=null;
		// cols, itemnames and the items flags below are parallel arrays: index i names the same
		// dimension in all three.
		String[] cols={"deptid","companyid","employeeid","projectid","goodsid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
		String[] itemnames={"部门","往来单位","人员","项目","货品","扩展1","扩展2","扩展3","扩展4","扩展5","扩展6"};
		StringBuffer sb=new StringBuffer();
	    String businessdate="";
		for (int row=0;row<ddm.getRowCount();row++){
			if (ddm.getdbStatus(row)==DBTableModel.STATUS_DELETED) continue;			
			
			businessdate=ddm.getItemValue(row, "businessdate");
	    	if (businessdate==null||businessdate.length()==0||businessdate.equals("0000-00-00"))
	    		businessdate=userinfo.getOperatedate();
			
			accountid=ddm.getItemValue(row, "accountid");
			if (accountid==null||accountid.length()==0)
			{
				throw new Exception("科目不能为空！");
			}
			TAccountInfo accinfo=TAccountService.getAccountinfo(con, accountid);
			//分录号
			int r=Integer.parseInt(ddm.getTmppkid(row));
			if (accinfo==null)
			{
				throw new Exception("第"+(r+1)+"行分录，科目不存在，请刷新科目后重新录入该分录！");
			}
			String usestatus=accinfo.getUsestatus();
			if (!usestatus.equals("1"))
			{
				throw new Exception("第"+(r+1)+"行分录，科目("+accinfo.getAccountname()+")已经停用！请刷新科目后重新录入该分录！");
			}
			
			items=new Boolean[]{
					accinfo.isDeptflag(),
					accinfo.isCompanyflag(),
					accinfo.isEmployeeflag(),
					accinfo.isProjectflag(),	
					accinfo.isGoodsflag(),
					accinfo.isExt1flag(),
					accinfo.isExt2flag(),
					accinfo.isExt3flag(),
					accinfo.isExt4flag(),
					accinfo.isExt5flag(),
					accinfo.isExt6flag()};
			String itemsid="";
			//需要录入项目的值校验
			for (int i=0;i<items.length;i++)
			{
				itemsid=ddm.getItemValue(row, cols[i]);
				if (items[i])
				{
					//需要录入项目的值不能为空
					if (itemsid==null||itemsid.length()==0)
					{
						throw new Exception("第"+(r+1)+"行分录，科目("+accinfo.getAccountname()+")辅助核算："+itemnames[i]+" 不能为空！请刷新科目后重新录入该分录！");
					}
				}
				else
				{
					if (itemsid!=null&&itemsid.length()>0)
					{
						throw new Exception("第"+(r+1)+"行分录，科目("+accinfo.getAccountname()+")辅助核算："+itemnames[i]+" 不能有值！请刷新科目后重新录入该分录！");
					}
				}
			}
			String debit=ddm.getItemValue(row, "debit");
			String credit=ddm.getItemValue(row, "credit");
			boolean a=DecimalHelper.comparaDecimal(debit, "0")!=0;
			boolean b=DecimalHelper.comparaDecimal(credit, "0")!=0;
			//借贷金额都为空时
			if ((!a)&&(!b))
			{
				if (accinfo.isQtyflag())
				{
					//开启数量金额核算,以及参数设置可以借贷同时为空
					String qtyparam=SysparamHelper.getParamValue(con,"GL.38",accinfo.getAccountsetid());					
					if (!qtyparam.equals("1"))
					{
						throw new Exception("科目("+accinfo.getAccountname()+")借/贷金额不能都为空！请检查");
					}
					
				}
			}						
			//预算校验
			sb.append(TVoucherBudgetService.onCheckBudget(con,mdm,ddm,row,accinfo,cols));
		}
		return sb.toString();
	}
	
	/**
	 * 更新凭证分录目标科目
	 * @param con
	 * @param voucherentryid
	 * @param destaccount
	 * @throws Exception
	 */
	private static void onUpdateDestaccount(Connection con,String voucherentryid,String destaccount) throws Exception{
		// Writes one entry's destaccount string; fillVoucherInfo calls it only for entries whose
		// stored value differs.
		SqlUpdate update=new SqlUpdate();
		update.table=new SqlTable("t_gl_voucherentry");
		update.columnvalue("destaccount",destaccount,1);
		update.where("voucherentryid",voucherentryid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
}
