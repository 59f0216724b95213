/*
 * Builds accounting voucher entries from the rows of fixed-asset card tables and change tables,
 * and saves them through GenVoucherProc. Subclasses implement genVoucher and choose a mode with
 * isSummary. In direct mode the add*Entry methods append one line per account, or per department
 * row, to voucherddm. In summary mode the gen*Summary methods add amounts into debitmap and
 * creditmap, keyed by colon-joined account and auxiliary ids, and genSummaryVoucherEntry later
 * turns each key into a line. vouchermdm and voucherddm start null and must be assigned before any
 * entry or save method runs; onSaveVoucher saves them and then clears them for the next voucher.
 */
package com.callebex.tfn.faserver.voucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.GenVoucherEntryService;
import com.callebex.tfn.gl.server.voucherhelper.gen.GenVoucherProc;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveResult;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

public abstract class VoucherProc {
	/**
	 * Used only to log a failed currency-id lookup in init.
	 */
	Category logger = Category.getInstance(VoucherProc.class);
	
    /**
     * Field initializers run before this body, so the maps and seqinfo values set by init are the
     * ones that remain.
     */
    public VoucherProc(Connection con,String accountsetid) {
    	init(con,accountsetid);
    }

    
    /**
     * Abstract hook for subclasses; nothing in this class calls it.
     */
    protected abstract String getBusiFlag();
    /**
     * Called from the constructor through init, so an override runs before the subclass's own
     * field initializers and constructor body. It must not depend on subclass instance state. The
     * answer fixes for the object's lifetime whether debitmap and creditmap exist.
     */
    protected abstract boolean isSummary();
    public abstract int genVoucher(Connection con, String id,String credate,String explanation,String keyinfo, TUserinfo userinfo,ParamCommand cmd) throws Exception;
   
    
    /**
     * allid is the currency id that stands for all currencies. Wherever an account's foreign id
     * equals it, curid is used for the entry instead. Both stay null if the lookup in init fails.
     */
    String allid= null;
    String curid = null;
    
    /**
     * accountmap holds account info by account id. formoneymap holds each currency's rate model by
     * currency id, so a rate is queried once per instance.
     */
    HashMap<String,TAccountInfo> accountmap = null;
    HashMap<String,DBTableModel> formoneymap = null;
    /**
     * Totals by entry key, as strings with two decimals. They are created only in summary mode, so
     * every summary method requires isSummary to be true.
     */
    HashMap<String,String> debitmap=null;
    HashMap<String,String> creditmap=null;
  
    private void init(Connection con,String accountsetid)
    {
    	try{
    		// A failure here is only logged, so construction still succeeds with null currency
    		// ids.
    		allid = ForeignMoneyService.getAllFmid(con, accountsetid);
    		curid = ForeignMoneyService.getCurFmid(con, accountsetid);
    		
    	}catch(Exception e)
    	{
    		logger.error(e);
    	}
    	// Overrides the "" initializer of seqinfo, so seqinfo starts as null and setSeqinfo must
    	// handle null.
    	seqinfo= null;
    	accountmap = new HashMap<String,TAccountInfo>();
    	formoneymap = new HashMap<String,DBTableModel>();
    	if(isSummary())
    	{
    		debitmap= new HashMap<String,String>();
    		creditmap= new HashMap<String,String>();
    	}
    	
    }
 
    
    /**
     * Appends a line for one account. The foreign-currency amount comes from the currency rate,
     * which defaults to 1 with convertype "0" when the account or rate row is missing. If the
     * account is split by department, the amount is instead spread over the department rows of the
     * card or change record seqid.
     */
    protected void addGdzcEntry(Connection con,String seqid,String entrydc,String explanation,String value,String accountid,String credate,String accountsetid,boolean ischanged) throws Exception
    {
    	TAccountInfo accinfo = getTaccountInfo(con,accountid);
    	String accountcode="";
    	String fmid="";
    	DBTableModel formoneydb = null;
    	String exchangerate = "1";
    	String convertype = "0";
    	if(accinfo!=null)
    	{
    		accountcode = accinfo.getAccountcode();
    		fmid=accinfo.getForeignid();
    		// A currency id equal to allid is replaced by the current currency, so the rate lookup
    		// and the entry both use curid.
    		if(fmid.equals(allid))
    			fmid = curid;
    		formoneydb= getFormoneyDbmodel(con,accinfo,fmid);
    		if(formoneydb!=null&&formoneydb.getRowCount()>0)
    		{
    			exchangerate = formoneydb.getItemValue(0,"exchange");
    			convertype= formoneydb.getItemValue(0,"convertype");
    		}
    		if(accinfo.isDeptflag())
    		{
    			// The department path appends its own lines, so returning here keeps the same
    			// amount from also being posted undivided.
    			addDeptEntry(con,seqid,entrydc,explanation,value,fmid,exchangerate,convertype,accountid,accountcode,credate,accountsetid,ischanged);
    			return;
    		}
    	}
    	
    	
    	
    	// With convertype "0" the local amount is divided by the rate, otherwise multiplied. For
    	// value 100 and rate 6.5, "0" gives 15.38, and any other type gives 650.00.
    	String fmvalue=null;
 		if(convertype.equals("0")){
 				fmvalue= DecimalHelper.divide(value, exchangerate, 2);
 		}else{
 				fmvalue= DecimalHelper.multi(value, exchangerate, 2);
 		}
 		// The eleven auxiliary ids are empty because this undivided line carries no department or
 		// other breakdown.
 		GenVoucherEntryService.appendEntry(con,voucherddm, entrydc, accountsetid, accountid, accountcode, explanation, credate, 
    			fmid, exchangerate, "", "", "", "", "", "", "", "", "", "", "", value, fmvalue,"", "", "", "", "");
    	
    }
    
    
    /**
     * Posts value to the account named by a change-type row, copying that row's eleven auxiliary
     * ids into the line. A null or empty id, or an id with no matching row, appends nothing.
     */
    protected void addChangeEntry(Connection con,String changetypeid,String entrydc,String explanation,String value,String credate,String accountsetid) throws Exception
    {
    	if(changetypeid==null||changetypeid.length()==0) return;
    	SqlSelect select = new SqlSelect("t_fa_changetype");
        select.addSelectcolumn("*");
        select.where("changetypeid", changetypeid);
        // The row is read with FOR UPDATE, so it stays locked on con until the surrounding
        // transaction ends.
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con,select);
        if(dm==null||dm.getRowCount()==0) return;
        
        String changetypeaccountid= dm.getItemValue(0, "changetypeaccountid");
        TAccountInfo accinfo= getTaccountInfo(con, changetypeaccountid);
        String accountcode="";
    	String fmid="";
    	DBTableModel formoneydb = null;
    	String exchangerate = "1";
    	String convertype = "0";
    	if(accinfo!=null)
    	{
    		accountcode = accinfo.getAccountcode();
    		fmid=accinfo.getForeignid();
    		if(fmid.equals(allid))
    			fmid = curid;
    		formoneydb= getFormoneyDbmodel(con,accinfo,fmid);
    		if(formoneydb!=null&&formoneydb.getRowCount()>0)
    		{
    			exchangerate = formoneydb.getItemValue(0,"exchange");
    			convertype= formoneydb.getItemValue(0,"convertype");
    		}
    	}
    	// The order of these columns matches the auxiliary-id parameters of appendEntry:
    	// department, company, employee, goods, project, then ext1 to ext6.
    	String[] cols={"deptid","companyid","employeeid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
    	String[] values=new String[11];
    	for(int i=0;i<cols.length;i++)
    		values[i]=dm.getItemValue(0, cols[i]);
    	
    	
    	String fmvalue=null;
 		if(convertype.equals("0")){
 				fmvalue= DecimalHelper.divide(value, exchangerate, 2);
 		}else{
 				fmvalue= DecimalHelper.multi(value, exchangerate, 2);
 		}
 		GenVoucherEntryService.appendEntry(con,voucherddm, entrydc, accountsetid, changetypeaccountid, accountcode, explanation, credate, 
    			fmid, exchangerate, values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7], values[8], values[9], values[10], value, fmvalue,"", "", "", "", "");
    }
    
    /**
     * Spreads a depreciation amount over the department rows of a card, or of a change record when
     * ischanged is true. Each row names its own depreciation account, so lines from one call may
     * post to different accounts.
     */
    protected void addDepreEntry(Connection con,String seqid,String entrydc,String explanation,String value,String credate,String accountsetid,boolean ischanged) throws Exception
    {
		
    	DBTableModel deptdm =null;
    	if(ischanged)
    	{
    		 SqlSelect select = new SqlSelect("t_fa_changed_dept");
             select.addSelectcolumn("*");
             select.where("changeid", seqid);
             select.setForupdate(true);
             deptdm = SqlExecHelper.doSelect(con,select);
    	}
    	else
    	{
    		SqlSelect select = new SqlSelect("t_fa_card_dept");
            select.addSelectcolumn("*");
            select.where("cardid", seqid);
            select.setForupdate(true);
            deptdm = SqlExecHelper.doSelect(con,select);
    	}
    	
    	String accountid="";
    	String accountcode="";
    	TAccountInfo accinfo=null;
    	DBTableModel formoneydb= null;
    	String fmid = "";
    	String deptid="";
    	String assignscale="";
    	String deptvalue="";
    	String deptfmvalue="";
    	String exchangerate="";
    	String convertype="";
    	String sum="";
    	String companyid = "";
    	String employeeid = "";
    	String goodsid = "";
    	String projectid = "";
    	
    	for(int i=0;i<deptdm.getRowCount();i++)
    	{
    		deptid="";
    		projectid="";
    		// Rate and conversion type are reset for each row, so a row whose account or rate is
    		// missing is converted at 1 rather than at the previous row's rate.
    		exchangerate="1";
    		convertype="0";
    		accountid= deptdm.getItemValue(i, "depreaccountid");
    		accinfo= getTaccountInfo(con, accountid);
    		if(accinfo!=null)
    		{
    			 fmid=accinfo.getForeignid();
        		 if(fmid.equals(allid))
        			 fmid = curid;
        		 formoneydb= getFormoneyDbmodel(con,accinfo,fmid);
        		 formoneydb= getFormoneyDbmodel(con,accinfo,fmid);
                 if(formoneydb!=null&&formoneydb.getRowCount()>0)
                 {
                	exchangerate = formoneydb.getItemValue(0,"exchange");
                 	convertype= formoneydb.getItemValue(0,"convertype");
                 }
                 if(accinfo.isDeptflag())
                 {
                	 deptid= deptdm.getItemValue(i, "deptid");
                 }
                 accountcode= accinfo.getAccountcode();
                 
                 // The company, employee and goods ids are filled only when the account tracks
                 // them, and are cleared otherwise.
                 if(accinfo.isCompanyflag())
                 {
                	 companyid=deptdm.getItemValue(i, "companyid");
                 }
                 else
                	 companyid="";
                 if(accinfo.isEmployeeflag())
                 {
                	 employeeid =deptdm.getItemValue(i, "employeeid");
                 }
                 else
                	 employeeid="";
                 if(accinfo.isGoodsflag())
                 {
                	 goodsid= deptdm.getItemValue(i, "goodsid");
                 }
                 else
                	 goodsid="";
                 if(accinfo.isProjectflag())
                 {
                	 projectid=deptdm.getItemValue(i, "projectid");
                 }
                
    		}
    		
    		
    		
    		assignscale= deptdm.getItemValue(i, "assignscale");
    		// The row share is value times assignscale, divided by 100, each step rounded to two
    		// places. For 100.00 at 33.33 the share is 33.33.
    		deptvalue= DecimalHelper.divide(DecimalHelper.multi(value, assignscale, 2),"100",2);
    		
    		
    		sum = DecimalHelper.add(sum,deptvalue,2);
    		// Only the last row absorbs the rounding remainder, so the lines always total value.
    		// Three rows of 33.33 on 100.00 give 33.33, 33.33 and 33.34. Scales of 50 and 40 give
    		// 50.00 and 50.00.
    		if(i==deptdm.getRowCount()-1)
    		{
    			if(DecimalHelper.comparaDecimal(sum, value)!=0)
    			{
    				deptvalue= DecimalHelper.add(deptvalue, DecimalHelper.sub(value, sum, 2),2);
    			}
    		}
    		if(convertype.equals("0")){
    				deptfmvalue= DecimalHelper.divide(deptvalue, exchangerate, 2);
    		}else{
    				deptfmvalue= DecimalHelper.multi(deptvalue, exchangerate, 2);
    		}
    		
    		GenVoucherEntryService.appendEntry(con,voucherddm, entrydc, accountsetid, accountid, accountcode, explanation, credate, 
        			fmid, exchangerate, deptid, companyid, employeeid, goodsid, projectid, "", "", "", "", "", "", deptvalue, deptfmvalue,"", "", "", "", "");
    		
    	}
    }
    
    
    /**
     * keyinfo holds the account id and the eleven auxiliary ids in the order appendEntry takes
     * them, separated by colons. Every key built by the summary methods has exactly eleven colons.
     */
    protected void addVoucherEntry(Connection con,String keyinfo,String entrydc,String explanation,String value,String credate,String accountsetid) throws Exception
    {
    	// The positive limit keeps trailing empty fields, so a key such as "A01:::::::::::" still
    	// yields twelve elements. A key with fewer than eleven colons makes the infos reads fail.
    	String[] infos = keyinfo.split(":",12);
    	String accountid = infos[0];
    	TAccountInfo accinfo = getTaccountInfo(con,accountid);
    	String accountcode="";
    	String fmid="";
    	DBTableModel formoneydb = null;
    	String exchangerate = "1";
    	String convertype = "0";
    	if(accinfo!=null)
    	{
    		accountcode = accinfo.getAccountcode();
    		fmid=accinfo.getForeignid();
    		if(fmid.equals(allid))
    			fmid = curid;
    		formoneydb= getFormoneyDbmodel(con,accinfo,fmid);
    		if(formoneydb!=null&&formoneydb.getRowCount()>0)
    		{
    			exchangerate = formoneydb.getItemValue(0,"exchange");
    			convertype= formoneydb.getItemValue(0,"convertype");
    		}
    		
    	}
    	String fmvalue=null;
 		if(convertype.equals("0")){
 				fmvalue= DecimalHelper.divide(value, exchangerate, 2);
 		}else{
 				fmvalue= DecimalHelper.multi(value, exchangerate, 2);
 		}
 		GenVoucherEntryService.appendEntry(con,voucherddm, entrydc, accountsetid, accountid, accountcode, explanation, credate, 
    			fmid, exchangerate, infos[1], infos[2], infos[3], infos[4], infos[5], infos[6], infos[7], infos[8], infos[9], infos[10], infos[11], value, fmvalue,"", "", "", "", "");
    }
    
    /**
     * Adds value to the summary maps under a key for accountid. If the account is split by
     * department, the value is divided over the department rows of seqid, with one key per
     * department row. A negative amount is stored as a positive amount on the opposite side, so
     * debit -30 adds 30 to the credit total.
     */
    protected void genGdzcSummary(Connection con,String seqid,String entrydc,String accountid,String value,boolean ischanged) throws Exception
    {
    	String key=accountid;
    	TAccountInfo accinfo =getTaccountInfo(con,accountid);
    	if(accinfo!=null&&accinfo.isDeptflag())
    	{
    		DBTableModel deptdm =null;
        	if(ischanged)
        	{
        		 SqlSelect select = new SqlSelect("t_fa_changed_dept");
                 select.addSelectcolumn("*");
                 select.where("changeid", seqid);
                 select.setForupdate(true);
                 deptdm = SqlExecHelper.doSelect(con,select);
        	}
        	else
        	{
        		SqlSelect select = new SqlSelect("t_fa_card_dept");
                select.addSelectcolumn("*");
                select.where("cardid", seqid);
                select.setForupdate(true);
                deptdm = SqlExecHelper.doSelect(con,select);
        	}
    		
    		String deptid = "";
    		String assignscale="";
    		String deptvalue="";
    		String sum="";
    		
    		String companyid = "";
        	String employeeid = "";
        	String goodsid = "";
        	String projectid = "";
    		
    		// The split and last-row rounding work as in addDepreEntry, but all rows post to the
    		// single accountid passed in.
    		for(int i=0;i<deptdm.getRowCount();i++)
    		{	
    			deptid= deptdm.getItemValue(i, "deptid");
    			assignscale=deptdm.getItemValue(i, "assignscale");
    			
    			 if(accinfo.isCompanyflag())
                 {
                	 companyid=deptdm.getItemValue(i, "companyid");
                 }
                 else
                	 companyid="";
                 if(accinfo.isEmployeeflag())
                 {
                	 employeeid =deptdm.getItemValue(i, "employeeid");
                 }
                 else
                	 employeeid="";
                 if(accinfo.isGoodsflag())
                 {
                	 goodsid= deptdm.getItemValue(i, "goodsid");
                 }
                 else
                	 goodsid="";
                 if(accinfo.isProjectflag())
                 {
                	 projectid=deptdm.getItemValue(i, "projectid");
                 }
    			
    			deptvalue= DecimalHelper.divide(DecimalHelper.multi(value, assignscale, 2),"100",2);
    			sum = DecimalHelper.add(sum,deptvalue,2);
        		if(i==deptdm.getRowCount()-1)
        		{
        			if(DecimalHelper.comparaDecimal(sum, value)!=0)
        			{
        				deptvalue= DecimalHelper.add(deptvalue, DecimalHelper.sub(value, sum, 2),2);
        			}
        		}
        		
        		
        		// The key has six filled fields and six empty ones, matching the twelve-field
        		// layout that addVoucherEntry splits.
        		key=accountid+":"+deptid+":"+companyid+":"+employeeid+":"+goodsid+":"+projectid+"::::::";
        		if(entrydc.equals("debit"))
        		{
        			if(DecimalHelper.comparaDecimal(deptvalue, "0")>=0)
        			{
        				if(debitmap.containsKey(key))
        				{
        					// Equal keys from different cards or rows add into one total, which
        					// becomes a single line later.
        					deptvalue = DecimalHelper.add(debitmap.get(key), deptvalue,2);
        				}
        				debitmap.put(key, deptvalue);
        			}
        			else if(DecimalHelper.comparaDecimal(deptvalue, "0")<0)
        			{
        				deptvalue = DecimalHelper.sub("0", deptvalue,2);
        				if(creditmap.containsKey(key))
        				{
        					deptvalue = DecimalHelper.add(creditmap.get(key), deptvalue,2);
        				}
        				creditmap.put(key, deptvalue);
        			}
        		}
        		else if(entrydc.equals("credit"))
        		{
        			if(DecimalHelper.comparaDecimal(deptvalue, "0")>=0)
        			{
        				if(creditmap.containsKey(key))
        				{
        					deptvalue = DecimalHelper.add(creditmap.get(key), deptvalue,2);
        				}
        				creditmap.put(key, deptvalue);
        			}
        			else if(DecimalHelper.comparaDecimal(deptvalue, "0")<0)
        			{
        				deptvalue = DecimalHelper.sub("0", deptvalue,2);
        				if(debitmap.containsKey(key))
        				{
        					deptvalue = DecimalHelper.add(debitmap.get(key), deptvalue,2);
        				}
        				debitmap.put(key, deptvalue);
        			}
        		}
    		}
    			
    		// Returning here keeps the undivided amount from also being added under the plain
    		// account key.
    		return;
    	}
    	
    	

    	// Eleven empty auxiliary fields follow the account id, so addVoucherEntry still sees
    	// twelve fields.
    	key=key+":::::::::::";
    	
    	
		if(entrydc.equals("debit"))
		{
			if(DecimalHelper.comparaDecimal(value, "0")>=0)
			{
				if(debitmap.containsKey(key))
				{
					value = DecimalHelper.add(debitmap.get(key), value,2);
				}
				debitmap.put(key, value);
			}
			else if(DecimalHelper.comparaDecimal(value, "0")<0)
			{
				value = DecimalHelper.sub("0", value,2);
				if(creditmap.containsKey(key))
				{
					value = DecimalHelper.add(creditmap.get(key), value,2);
				}
				creditmap.put(key, value);
			}
		}
		else if(entrydc.equals("credit"))
		{
			if(DecimalHelper.comparaDecimal(value, "0")>=0)
			{
				if(creditmap.containsKey(key))
				{
					value = DecimalHelper.add(creditmap.get(key), value,2);
				}
				creditmap.put(key, value);
			}
			else if(DecimalHelper.comparaDecimal(value, "0")<0)
			{
				value = DecimalHelper.sub("0", value,2);
				if(debitmap.containsKey(key))
				{
					value = DecimalHelper.add(debitmap.get(key), value,2);
				}
				debitmap.put(key, value);
			}
		}
		
    }
    
    
    /**
     * Adds value under the change-type account and that row's eleven auxiliary ids. Unlike
     * genGdzcSummary, a negative value stays on the given side. An entrydc other than "debit" or
     * "credit", or a missing row, adds nothing.
     */
    protected void genChangeSummary(Connection con,String changetypeid,String entrydc,String value) throws Exception
    {
    	SqlSelect select = new SqlSelect("t_fa_changetype");
        select.addSelectcolumn("*");
        select.where("changetypeid", changetypeid);
        select.setForupdate(true);
        DBTableModel dm = SqlExecHelper.doSelect(con,select);
        if(dm==null||dm.getRowCount()==0) return;
        
        
        String accountid= dm.getItemValue(0, "changetypeaccountid");
        
    	String[] cols={"deptid","companyid","employeeid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
    	String key=accountid;
    	
    	for(int i=0;i<cols.length;i++)
    	{
    		// Each column adds one colon, so the key ends with eleven colons whatever the column
    		// values are.
    		key=key+":"+dm.getItemValue(0, cols[i]);
    	}
    	
	 
		if(entrydc.equals("debit"))
		{
			if(debitmap.containsKey(key))
			{
				value = DecimalHelper.add(debitmap.get(key), value,2);
			}
			debitmap.put(key, value);
		
		}
		else if(entrydc.equals("credit"))
		{
			if(creditmap.containsKey(key))
			{
				value = DecimalHelper.add(creditmap.get(key), value,2);
			}
			creditmap.put(key, value);
		
		}
    
    
    }
    /**
     * Summary form of addDepreEntry: each department row's share is added under that row's
     * depreciation account and the auxiliary ids its flags allow. Signs are kept on the given
     * side.
     */
    protected void genDepreSummary(Connection con,String seqid,String entrydc,String value,boolean ischanged) throws Exception
    {
    	DBTableModel deptdm = null;
    	if(ischanged)
    	{
    		 SqlSelect select = new SqlSelect("t_fa_changed_dept");
             select.addSelectcolumn("*");
             select.where("changeid", seqid);
             select.setForupdate(true);
             deptdm = SqlExecHelper.doSelect(con,select);
    	}
    	else
    	{
    		SqlSelect select = new SqlSelect("t_fa_card_dept");
            select.addSelectcolumn("*");
            select.where("cardid", seqid);
            select.setForupdate(true);
            deptdm = SqlExecHelper.doSelect(con,select);
    	}
    	
    	String accountid="";
    	TAccountInfo accinfo= null;
    	String deptid="";
    	String assignscale="";
    	String deptvalue="";
    	String sum="";
    	
    	String companyid = "";
    	String employeeid = "";
    	String goodsid = "";
    	String projectid = "";
    	
    	for(int i=0;i<deptdm.getRowCount();i++)
    	{
    		// All auxiliary ids are cleared for each row, so a row whose account is missing is
    		// keyed by account id alone.
    		deptid="";
    		companyid="";
    		employeeid="";
    		goodsid="";
    		projectid="";
    		accountid= deptdm.getItemValue(i, "depreaccountid");
    		accinfo= getTaccountInfo(con, accountid);
    		if(accinfo!=null)
    		{
    			if(accinfo.isDeptflag())
    			{
            	 	deptid= deptdm.getItemValue(i, "deptid");
            	}
    		 	if(accinfo.isCompanyflag())
             	{
            	 	companyid=deptdm.getItemValue(i, "companyid");
             	}
             	else
            	 	companyid="";
             	if(accinfo.isEmployeeflag())
             	{
            	 	employeeid =deptdm.getItemValue(i, "employeeid");
             	}
             	else
            	 	employeeid="";
             	if(accinfo.isGoodsflag())
             	{
            	 	goodsid= deptdm.getItemValue(i, "goodsid");
             	}
             	else
            	 	goodsid="";
             	if(accinfo.isProjectflag())
             	{
            	 	projectid=deptdm.getItemValue(i, "projectid");
             	}
    		}
    		assignscale= deptdm.getItemValue(i, "assignscale");
    		deptvalue= DecimalHelper.divide(DecimalHelper.multi(value, assignscale, 2),"100",2);
    		sum = DecimalHelper.add(sum,deptvalue,2);
    		if(i==deptdm.getRowCount()-1)
    		{
    			if(DecimalHelper.comparaDecimal(sum, value)!=0)
    			{
    				deptvalue= DecimalHelper.add(deptvalue, DecimalHelper.sub(value, sum, 2),2);
    			}
    		}
    		
    		// Same twelve-field key layout as in genGdzcSummary, so totals for one account and
    		// department merge across both methods.
    		String key= accountid+":"+deptid+":"+companyid+":"+employeeid+":"+goodsid+":"+projectid+"::::::";
    		if(entrydc.equals("debit"))
    		{
    			if(debitmap.containsKey(key))
    			{
    				deptvalue = DecimalHelper.add(debitmap.get(key), deptvalue,2);
    			}
    			debitmap.put(key, deptvalue);
    		}
    		else if(entrydc.equals("credit"))
    		{
    			if(creditmap.containsKey(key))
    			{
    				deptvalue = DecimalHelper.add(creditmap.get(key), deptvalue,2);
    			}
    			creditmap.put(key, deptvalue);
    		}
    	}
    }
    
    /**
     * Saves the built voucher and returns its id. Returns null if the save fails, after rolling
     * back con and setting iserr. When no nonzero line remains, it throws before the save is
     * attempted, so that case reaches the caller as an exception, not as null.
     */
    protected String onSaveVoucher(Connection con,TUserinfo userinfo) throws Exception
    { 
    	
    	String debit="";
    	String credit="";
    	//清除金额为零的分录
    	for(int row=0;row<voucherddm.getRowCount();row++)
    	{
    		debit = voucherddm.getItemValue(row, "debit");
    		credit = voucherddm.getItemValue(row, "credit");
    		if(DecimalHelper.comparaDecimal(debit,"0")==0&&DecimalHelper.comparaDecimal(credit,"0")==0)
        	{
        		voucherddm.removeRow(row);
        		// Removing a row shifts the later rows up, so the index steps back to check the
        		// row that moved into this position.
        		row--;
        	}
    	}
    	if(voucherddm.getRowCount()==0) 
    	{	//没有分录则不生成凭证
    		 throw new Exception("没有生成凭证分录，无法保存");
    	}
    	for(int r=0;r<voucherddm.getRowCount();r++)
    	{	
    		// Lines are numbered 1 to n in their current order, after the zero lines have been
    		// removed.
    		voucherddm.setItemValue(r, "commodityid",String.valueOf(r+1));
    	}
    	String voucherid = "";
        try{
        
        	// The master result's first line holds the saved master row, read at the column
        	// positions of vouchermdm.
        	VoucherSaveResult saveresult = GenVoucherProc.saveVoucher(con,vouchermdm, voucherddm, userinfo,true);
        	ResultCommand rc = saveresult.getMasterResult();
        	
        	 int indx = vouchermdm.getColumnindex("serialnum");
 	         String voucherno = (String)rc.getLineresult(0).elementAt(indx);
 	         indx = vouchermdm.getColumnindex("voucherid");
 	         voucherid= (String)rc.getLineresult(0).elementAt(indx);
 	        
 	         appendTranscationmsg("生成凭证 ："+voucherno);
 	        
 	         String msg = saveresult.getWarnmessage();
 	         if(msg.length()>0)
 	        	 appendTranscationmsg("凭证 ："+voucherno+" 警告："+msg);
 	         // Clearing both models lets the same instance build the next voucher. The summary
 	         // maps are not cleared by this call.
 	         reset();
        }catch(Exception e)
        {
        	// The rollback undoes all work on con since its last commit, including rows locked by
        	// the FOR UPDATE reads.
        	con.rollback();
        	iserr=true;
        	appendTranscationmsg("生成凭证失败："+e.getMessage());
        	return null;
        }
        return voucherid;
    }
    
    
    
    
    /**
     * Returns the account from accountmap when present, otherwise from TAccountService. A missing
     * account may come back as null, and callers handle that by using empty codes.
     */
    protected TAccountInfo getTaccountInfo(Connection con,String accountid) throws Exception
    {
    	TAccountInfo accinfo=null;
    	if(accountmap.containsKey(accountid))
    	{
    		accinfo=accountmap.get(accountid);
    	}
    	else
    	{
    		accinfo=TAccountService.getAccountinfo(con,accountid);
    		
    	}
    	return accinfo;
    }
    
    /**
     * Results are stored by currency id whatever the lookup returns, null included, so each
     * currency is queried at most once per instance. Returns null without a lookup when accinfo is
     * null.
     */
    protected DBTableModel getFormoneyDbmodel(Connection con, TAccountInfo accinfo,String fmid) throws Exception
    {
    	DBTableModel formoneydb= null;
    	if(accinfo==null) return null;

    	if(formoneymap.containsKey(fmid)){
    		formoneydb= formoneymap.get(fmid);
    	}else{
    			formoneydb= ForeignMoneyService.getForeignDbmodel(con, fmid);
    			formoneymap.put(fmid, formoneydb);
    	}
    	return formoneydb;
    }
    
    /**
     * Reads the card row with FOR UPDATE, locking it on con for the rest of the transaction.
     */
    protected DBTableModel getCardDbmodel(Connection con,String cardid) throws Exception
    {
    	SqlSelect select = new SqlSelect("t_fa_card");
        select.addSelectcolumn("*");
        select.where("cardid", cardid);
        select.setForupdate(true);
        return SqlExecHelper.doSelect(con,select);
    }
    
    /**
     * Checks only row 0. It returns -1 and logs a skip message when usestatus is not "1" or when a
     * voucher flag is already set, and returns 0 when the card may be posted.
     */
    protected int onCheckCard(DBTableModel carddm) throws Exception
    {
    	int row=0;
    	String gdzcname= carddm.getItemValue(row, "gdzcname");
     	String gdzccode= carddm.getItemValue(row, "gdzccode");
        
    	String usestatus= carddm.getItemValue(row, "usestatus");
    	// Any usestatus other than "1" is rejected here, before the voucher flag is read.
    	if(!usestatus.equals("1"))
    	{
    		appendTranscationmsg("固定资产："+gdzcname+"("+gdzccode+"),不是当期新增卡片，不能生成凭证，跳过！");
    		return -1;
    	}
    	
    	String addvoucherflag= carddm.getItemValue(row, "addvoucherflag");
    	String addvoucherid= carddm.getItemValue(row, "addvoucherid");
    	if(addvoucherflag.equals("1"))
    	{
    		appendTranscationmsg("固定资产："+gdzcname+"("+gdzccode+"),已经生成凭证，凭证ID："+addvoucherid+"，跳过！");
    		return -1;
    	}
    	
    	return 0;
    }
    
    
    /**
     * Reads the change record with FOR UPDATE, like getCardDbmodel.
     */
    protected  DBTableModel getChangedDbmodel(Connection con,String changeid) throws Exception
    {
    	SqlSelect select = new SqlSelect("t_fa_changed");
        select.addSelectcolumn("*");
        select.where("changeid", changeid);
        select.setForupdate(true);
        return SqlExecHelper.doSelect(con,select);
    }
    
    /**
     * Accepts row 0 when changeflag is "2" or clearflag is "1", and it has no voucher yet. Returns
     * 0 to proceed or -1 to skip, in which case a message is logged.
     */
    protected int onCheckChanged(DBTableModel dbmodel) throws Exception
    {
    	int row=0;
    	String gdzcname= dbmodel.getItemValue(row, "gdzcname");
     	String gdzccode= dbmodel.getItemValue(row, "gdzccode");
     	String changeflag = dbmodel.getItemValue(row, "changeflag");
    	String clearflag = dbmodel.getItemValue(row, "clearflag");
    	
    	if(!changeflag.equals("2")&&!clearflag.equals("1"))
    	{
    		appendTranscationmsg("变动卡片："+gdzcname+"("+gdzccode+"),不是金额变动，不能生成凭证，跳过！");
    		return -1;
    	}
    	
    	String voucherflag= dbmodel.getItemValue(row, "voucherflag");
    	String voucherid= dbmodel.getItemValue(row, "voucherid");
    	if(voucherflag.equals("1"))
    	{
    		appendTranscationmsg("变动卡片："+gdzcname+"("+gdzccode+"),已经生成凭证，凭证ID："+voucherid+"，跳过！");
    		return -1;
    	}
    	
    	return 0;
    }
    
    
  
    /**
     * Called from addGdzcEntry with the currency id, rate and conversion type already resolved. It
     * appends one line per department row of seqid, all posted to accountid. The account info is
     * fetched again here to read its auxiliary flags.
     */
    private void addDeptEntry(Connection con,String seqid,String entrydc,String explanation,String value,String fmid,String exchangerate,String convertype,String accountid,String accountcode,String credate,String accountsetid,boolean ischanged) throws Exception
    {
    	DBTableModel deptdm =null;
    	if(ischanged)
    	{
    		 SqlSelect select = new SqlSelect("t_fa_changed_dept");
             select.addSelectcolumn("*");
             select.where("changeid", seqid);
             select.setForupdate(true);
             deptdm = SqlExecHelper.doSelect(con,select);
    	}
    	else
    	{
    		SqlSelect select = new SqlSelect("t_fa_card_dept");
            select.addSelectcolumn("*");
            select.where("cardid", seqid);
            select.setForupdate(true);
            deptdm = SqlExecHelper.doSelect(con,select);
    	}
    	
    	String deptid="";
    	String assignscale="";
    	String deptvalue="";
    	String deptfmvalue="";
    	String sum="";
    	String companyid = "";
    	String employeeid = "";
    	String goodsid = "";
    	String projectid = "";
    	TAccountInfo accinfo= getTaccountInfo(con, accountid);
    	
    	for(int i=0;i<deptdm.getRowCount();i++)
    	{
    		// deptid is taken for every row without a flag check, because this path runs only for
    		// accounts split by department.
    		deptid= deptdm.getItemValue(i, "deptid");
    		assignscale= deptdm.getItemValue(i, "assignscale");
    		
    		deptvalue= DecimalHelper.divide(DecimalHelper.multi(value, assignscale, 2),"100",2);
    		
    		if(accinfo!=null)
    		{
	    		if(accinfo.isCompanyflag())
	            {
	           	 companyid=deptdm.getItemValue(i, "companyid");
	            }
	            else
	           	 companyid="";
	            if(accinfo.isEmployeeflag())
	            {
	           	 employeeid =deptdm.getItemValue(i, "employeeid");
	            }
	            else
	           	 employeeid="";
	            if(accinfo.isGoodsflag())
	            {
	           	 goodsid= deptdm.getItemValue(i, "goodsid");
	            }
	            else
	           	 goodsid="";
	            if(accinfo.isProjectflag())
	            {
	           	 projectid=deptdm.getItemValue(i, "projectid");
	            }
    		}
    		
    		sum = DecimalHelper.add(sum,deptvalue,2);
    		// The last row absorbs the rounding remainder, so the department lines always total
    		// value exactly.
    		if(i==deptdm.getRowCount()-1)
    		{
    			if(DecimalHelper.comparaDecimal(sum, value)!=0)
    			{
    				deptvalue= DecimalHelper.add(deptvalue, DecimalHelper.sub(value, sum, 2),2);
    			}
    		}
    		
    		if(convertype.equals("0")){
    				deptfmvalue= DecimalHelper.divide(deptvalue, exchangerate, 2);
    		}else{
    				deptfmvalue= DecimalHelper.multi(deptvalue, exchangerate, 2);
    		}
    		
    		GenVoucherEntryService.appendEntry(con,voucherddm, entrydc, accountsetid, accountid, accountcode, explanation, credate, 
        			fmid, exchangerate, deptid, companyid, employeeid, goodsid, projectid, "", "", "", "", "", "", deptvalue, deptfmvalue,"", "", "", "", "");
    		
    	}
    }
    
    /**
     * Writes every debit total and then every credit total as lines through addVoucherEntry. Entry
     * order within each side follows HashMap iteration, which is unspecified. Requires summary
     * mode.
     */
    protected void genSummaryVoucherEntry(Connection con,String credate,String accountsetid,String explanation) throws Exception
    {
    	String value ="";
    	
    	for(String key:debitmap.keySet())
    	{
    		value = debitmap.get(key);
    		addVoucherEntry(con,key,"debit",explanation,value,credate,accountsetid);
    	}
    	
    	for(String key:creditmap.keySet())
    	{
    		value = creditmap.get(key);
    		addVoucherEntry(con,key,"credit",explanation,value,credate,accountsetid);
    	}
    	
    }
    
    
    
    /**
     * -1 means no transaction is attached, so messages only go to standard output.
     */
    int transactionid=-1;

	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}
    
    /**
     * Each message is printed, and it is also added to the transaction's message list when a
     * non-negative id has been set.
     */
    protected void appendTranscationmsg(String msg)
    {
    	System.out.println(msg);
    	if(transactionid<0) return;
    	TransactionManager tm = TransactionManager.getInstance();
    	tm.appendMessage(transactionid, msg);
    }
    
	/**
	 * vouchermdm is the voucher master model and voucherddm its line model. Both start null, and
	 * the entry methods append to voucherddm.
	 */
	protected DBTableModel vouchermdm=null;
	protected DBTableModel voucherddm=null;
	/**
	 * Set to true only when saveVoucher fails. It is not reset here, so it stays true for later
	 * vouchers from the same instance.
	 */
	protected boolean iserr=false;
	protected String seqinfo="";
	protected void reset()
	{
		vouchermdm.clearAll();
		voucherddm.clearAll();
	}
	public DBTableModel getVouchermdm() {
		return vouchermdm;
	}

	public DBTableModel getVoucherddm() {
		return voucherddm;
	}
	
	

	public boolean isIserr() {
		return iserr;
	}

	public String getSeqinfo() {
		return seqinfo;
	}

	/**
	 * Joins the ids with commas, treating null or empty as no previous value. For example, "C1"
	 * then "C2" gives "C1,C2".
	 */
	protected void setSeqinfo(String seqid) {
		if(seqinfo==null||seqinfo.length()==0)
		{
			seqinfo=seqid;
		}
		else
			seqinfo=seqinfo+","+seqid;
	}
	
	
	

}
