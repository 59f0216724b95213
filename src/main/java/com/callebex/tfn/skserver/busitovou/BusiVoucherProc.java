/*
 * Builds general-ledger voucher entries from business bill rows. A subclass implements genVoucher
 * and calls the protected helpers. getVouTemplate or getVouTemplateInfo loads template rows,
 * getBusiDm loads bill rows, and onCheckBusi decides whether a bill is skipped. genVoucherEntry
 * then resolves an account, currency, amounts and analysis dimensions for every template row and
 * data row pair, merging matching results into debitmap and creditmap. addSumEntry copies the
 * merged rows into voucherddm, and onSaveVoucher removes zero rows, renumbers, saves the voucher
 * and reports through appendTranscationmsg. The caches, the merge maps and the two voucher models
 * are instance state shared by all of these calls, so one instance serves one run.
 */
package com.callebex.tfn.skserver.busitovou;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ResultCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.GenVoucherEntryService;
import com.callebex.tfn.gl.server.voucherhelper.gen.GenVoucherProc;
import com.callebex.tfn.gl.server.voucherhelper.process.VoucherSaveResult;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Category;

public abstract class BusiVoucherProc {
	Category logger = Category.getInstance(BusiVoucherProc.class);
	/**
	 * Java runs the field initializers before init is called here, so init's values override them;
	 * for example, seqinfo starts as "" and init then sets it to null.
	 */
	public BusiVoucherProc(Connection con, String accountsetid) {
		init(con, accountsetid);
	}
    // 是否汇总生成
	abstract protected boolean isSumflag();
	/**
	 * 将业务表生成的分录,转换成凭证表体分录形式
	 * @param con Connection
	 * @param typeid 模块类型
	 * @param seqid  业务单据ID
	 * @param userinfo 用户信息
	 */
	abstract public int genVoucher(Connection con, String accountsetid,
			String typeid, String seqid, String credate, String remark,
			TUserinfo userinfo, ParamCommand pc, ParamCommand mController)
			throws Exception;
	
	/**
	 * Currency id from ForeignMoneyService.getAllFmid. In genVoucherEntry, an account whose
	 * currency equals this id is always booked in curid at rate 1.
	 */
	String allid=null;
	/**
	 * Currency id from ForeignMoneyService.getCurFmid. It becomes the entry's fmid whenever the
	 * amount is kept unchanged at rate 1.
	 */
	String curid=null;
	/**
	 * Looked up by getTaccountInfo, keyed by account id, before TAccountService is asked.
	 */
	HashMap<String,TAccountInfo> accountmap=null;
	/**
	 * Keyed by currency id. getFormoneyDbmodel both reads and fills it, so each currency is
	 * queried at most once per instance.
	 */
	HashMap<String,DBTableModel> formoneymap =null;
	/**
	 * Keyed by goods id; getGoodsDm checks it before querying pub_goods.
	 */
	HashMap<String,DBTableModel> goodsmap =null;
	/**
	 * Keyed by supplier id; getSupplyDm checks it before querying pub_supplyer.
	 */
	HashMap<String,DBTableModel> supplymap =null;
	/**
	 * Keyed by customer id; getCustomDm checks it before querying pub_customer.
	 */
	HashMap<String,DBTableModel> custommap =null;
	/**
	 * Keyed by settlement mode; getSettleDm checks it before querying t_sys_ext_settle.
	 */
	HashMap<String,DBTableModel> settlemap =null;
	
	/**
	 * Pending merged debit entries, keyed by the composite key built in genVoucherEntry. Each
	 * value is a one-row model from cretempDM. They keep growing across genVoucherEntry calls
	 * until addSumEntry reads them.
	 */
	HashMap<String,DBTableModel> debitmap=null;
	/**
	 * Credit counterpart of debitmap, with the same key and row layout.
	 */
	HashMap<String,DBTableModel> creditmap=null;
	protected String internalind="";
	/**
	 * Loads the two currency ids before anything else and creates empty caches and merge maps. If
	 * either currency lookup throws, the error is only logged and the object is still built, with
	 * allid or curid left null. Later, accfmid.equals(null) is false, so every account then goes
	 * through the parameter-driven currency path.
	 */
	private void init(Connection con,String accountsetid){
		//生成一些缓存表
		try{
		allid = ForeignMoneyService.getAllFmid(con, accountsetid);
		curid = ForeignMoneyService.getCurFmid(con, accountsetid);
		}
		catch(Exception e){
			logger.error(e);
		}
		seqinfo=null;
		accountmap=new HashMap<String,TAccountInfo>();
		formoneymap=new HashMap<String,DBTableModel>();
		goodsmap=new HashMap<String,DBTableModel>();
		supplymap=new HashMap<String,DBTableModel>();
		custommap=new HashMap<String,DBTableModel>();
		settlemap=new HashMap<String,DBTableModel>();
		debitmap =new HashMap<String,DBTableModel>();
		creditmap=new HashMap<String,DBTableModel>();
	}
	
	/** 生成一条业务分录
	 * @param dbmodel 业务表生成的对象
	 * @param templatedm 凭证分录对象
	 * @param accountsetid 账套号
	 * @param typeid 模块类型
	 * @param typename 业务单据名称
	 * @param credate 凭证日期
	 * @param billno 业务编号
	 * @throws Exception
	 */
	protected void genVoucherEntry(Connection con,DBTableModel dbmodel,DBTableModel templatedm, String accountsetid,String typeid,String typename,
			String credate, String billno) throws Exception {
		//取得单据类型对应的业务参数设置.
		HashMap <String,String >parammap = getBusiParam(typeid) ;
		
		// Each template row is applied to every data row, so there are template rows times data
		// rows contributions before merging. For example, 2 template rows and 3 data rows give up
		// to 6 contributions, which may collapse into fewer entries.
		for (int i = 0; i < templatedm.getRowCount(); i++) {
			String accountsource = templatedm.getItemValue(i, "accountsource");
			// Only "1" means debit; every other value of dr, including an empty one, is treated as
			// credit here and again when choosing the merge map.
			String dr = templatedm.getItemValue(i, "dr");
			String entrydc="";
			if(dr.equals("1"))entrydc="debit";
			else entrydc="credit";
			//成本来源
			String costsource = templatedm.getItemValue(i, "costsource");
			//摘要来源
			String summsource = templatedm.getItemValue(i, "summsource");
			
           //单位来源
			String companysource =templatedm.getItemValue(i, "companysource");
		    //人员来源
			String empsource =templatedm.getItemValue(i, "empsource");
		    //货品来源
			String goodssource =templatedm.getItemValue(i, "goodssource");
		    //部门来源
			String deptsource =templatedm.getItemValue(i, "deptsource");
		    //项目来源
			String projsource =templatedm.getItemValue(i, "projsource");
			                
			//提前取默认值.
			 String scompanyid = templatedm.getItemValue(i, "companyid");
			 // These template defaults are used only when the matching source column is
			 // "NOSOURCE".
			 String semployeeid = templatedm.getItemValue(i, "employeeid");
			 String sgoodsid = templatedm.getItemValue(i, "goodsid");
			 String sdeptid = templatedm.getItemValue(i, "deptid");
			 String sprojectid = templatedm.getItemValue(i, "projectid");
			
			/**
			 * dbmodel:数据源
			 * 每条模板分录对数据源的每一行生成一条分录,
			 * 科目方向、科目、币别、单位、人员、部门、货品、项目都相同的进行合并.
			 */
			for (int j = 0; j < dbmodel.getRowCount(); j++) {
				// The account is resolved per data row, because sources 2 to 13 read columns of
				// row j, so different rows can land on different accounts.
				String accountid = getAccountID(con, accountsource, typeid,
						typename, accountsetid, dbmodel, templatedm, j, i);
				if (accountid == null||accountid.length()==0)
					throw new Exception("没有找到科目信息");
				
				//判断科目是否有下级科目,如果有下级科目,则不能生成凭证.
				SqlSelect se=new SqlSelect("t_gl_account");
				se.addSelectcolumn("isleaf");
				se.where("accountid", accountid);
				DBTableModel dmd=SqlExecHelper.doSelect(con, se);
				String isleaf = dmd.getItemValue(0,"isleaf");
				if(!"1".equals(isleaf))
					throw new Exception("该科目有下级科目，不能生成凭证！");
				
				
				
				// Comes from accountmap or TAccountService; a null result throws just below with
				// the account id in the message.
				TAccountInfo   accinfo = getTaccountInfo(con, accountid);
				
				String accountcode="";
			
				String curcost="";
				String fmcost="";
				DBTableModel formoneydb=null;
				String convertype="";
				if(accinfo==null)
					throw new Exception("取科目"+accountid+"的信息失败");
				accountcode = accinfo.getAccountcode();
				
				// costsource names the column of the data row that holds the amount in the base
				// currency for this template row.
				curcost = dbmodel.getItemValue(j, costsource);
				
				
				
				
				//如果科目上的本币与科目上的币别相同取本位币.如果不同，取单据上的币别
				String accfmid = accinfo.getForeignid();
				String fmid ="";
				//汇率
				String exchange="";
				// Three cases are chosen here. If the account currency equals allid, or the type's
				// fmidcol parameter is "CURFM", the entry uses curid, rate 1 and fmcost equal to
				// curcost. Otherwise the currency comes from the bill's fmidcol column and is
				// compared with the account's own currency.
				if(accfmid.equals(allid)){
					 fmid = curid;
					 fmcost = curcost;
					 exchange="1";
				}
				else{
					  // The parameters for the type must supply fmidcol whenever the account
					  // currency differs from allid, since fmidcol.equals is called directly.
					  String fmidcol = parammap.get("fmidcol");
					  String exchangecol = parammap.get("exchangecol");
					  
					  
					  if(fmidcol.equals("CURFM")) {
					    fmid=curid;
					    exchange="1";
					    fmcost= curcost;
					  }
					  else {
						  fmid=dbmodel.getItemValue(j, fmidcol);
						  if(!accfmid.equals(fmid)){
							//根据fmid取汇率.
							fmid = accfmid;
							formoneydb = getFormoneyDbmodel(con,accinfo,fmid);
							
							if(formoneydb!=null && formoneydb.getRowCount()>0){
							  exchange = formoneydb.getItemValue(0, "exchange");
							}
							else exchange="1";
							// The bill currency differs from the account currency, so the amount
							// is restated in the account currency using that currency's own rate,
							// rounded to 2 places. For example, 100 at rate 0.5 gives 200.00. When
							// no rate row is found the rate is taken as 1 and the amount is
							// unchanged.
							fmcost=DecimalHelper.divide(curcost,exchange,2); 
						  }
						  else{
							 // The bill currency matches the account, so the bill's own rate
							 // column is used. For example, curcost 700 with exchange 7 gives
							 // fmcost 100.00.
							 exchange = dbmodel.getItemValue(j, exchangecol); 
							 //暂时先除
						     fmcost=DecimalHelper.divide(curcost,exchange,2); 
						  } 
					  } 
				}
				
				String goodsunitid="";
				String  goodsqty="";
				String goodsuseunitid="";
				String goodsuseqty="";
				//1.是否启用数量核算
				//2,计算单价
				String goodsunitidcol="";
				String  goodsqtycol="";
				String goodsuseunitidcol="";
				String goodsuseqtycol="";
				String unitprice="";
				
				// Quantity fields are filled only for accounts with quantity accounting; otherwise
				// all four stay empty strings, both in the merge key and in the stored row. When
				// the quantity is non-zero, unitprice is curcost divided by goodsqty to 10 places,
				// so 100 over 3 gives 33.3333333333. A zero quantity leaves unitprice empty.
				if(accinfo.isQtyflag()){
					goodsunitidcol = parammap.get("goodsunitidcol");
					 goodsqtycol = parammap.get("goodsqtycol");
					 goodsuseunitidcol = parammap.get("goodsuseunitidcol");
					 goodsuseqtycol= parammap.get("goodsuseqtycol");
					//1.是否启用数量核算.
					goodsunitid = dbmodel.getItemValue(j, goodsunitidcol);
					goodsqty = dbmodel.getItemValue(j, goodsqtycol);
					goodsuseunitid = dbmodel.getItemValue(j, goodsuseunitidcol);
					goodsuseqty = dbmodel.getItemValue(j, goodsuseqtycol);
					//2,计算单价
				     //数量为0时不计算单价.
					if(DecimalHelper.comparaDecimal(goodsqty,"0")!=0)
					   unitprice=DecimalHelper.divide(curcost, goodsqty, 10);
				}
				
				
			 // Each dimension stays empty unless the account enables it and the template gives a
			 // source. A source of "NOSOURCE" takes the template row's default id, and any other
			 // value names the data column to read.
			 String companyid="";
			 String employeeid="";
			 String goodsid="";
			 String deptid="";
			 String projectid="";
			
			if(accinfo.isCompanyflag()){
				if(companysource!=null &&!companysource.equals("")){
					if(companysource.equals("NOSOURCE"))companyid=scompanyid;
				    else companyid = dbmodel.getItemValue(j, companysource);
				}
			}
			if(accinfo.isEmployeeflag()){
				if(empsource!=null &&!empsource.equals("")){
					if(empsource.equals("NOSOURCE"))employeeid=semployeeid;
				    else employeeid = dbmodel.getItemValue(j, empsource);
				}
			}
			
			if(accinfo.isGoodsflag()){
				if(goodssource!=null &&!goodssource.equals("")){
					if(goodssource.equals("NOSOURCE"))goodsid=sgoodsid;
				    else goodsid = dbmodel.getItemValue(j, goodssource);
				}
			}
			
			if(accinfo.isDeptflag()){
				if(deptsource!=null &&!deptsource.equals("")){
					if(deptsource.equals("NOSOURCE"))deptid=sdeptid;
				    else deptid =dbmodel.getItemValue(j, deptsource);
				}
			}
			if(accinfo.isProjectflag()){
				if(projsource!=null &&!projsource.equals("")){
					if(projsource.equals("NOSOURCE"))projectid=sprojectid;
				    else projectid=dbmodel.getItemValue(j, projsource);
				}
			}
				
			// Contributions merge only when the account, currency, both unit ids and all five
			// dimensions match; direction is kept apart by the two maps. Rate, summary, date and
			// bill number are not in the key, so a merged entry keeps those from its first
			// contribution. For example, rows of 100 and 50 on the same key become one entry of
			// 150.
			String key = accountid+":"+fmid+":"+
			goodsuseunitid+":"+goodsunitid+":"+companyid+":"+employeeid+":"+deptid+":"+
			goodsid+":"+projectid;
		
			// Same test as the one that set entrydc: "1" goes to debitmap, anything else to
			// creditmap.
			if(dr.equals("1")){
				if(debitmap.containsKey(key)){
				    DBTableModel dm = debitmap.get(key);
				    // getAddDm adds into the stored model's row 0 and returns that same model.
				    dm=getAddDm(dm,curcost,fmcost,goodsqty,goodsuseqty);
				    debitmap.put(key, dm);
				}
				else{
				    // The first contribution for a key creates the one-row model that later
				    // contributions add into.
				    DBTableModel dm =getNewDm(accountid,accountcode,summsource,credate,fmid,exchange,deptid,companyid,employeeid,
			    		goodsid,projectid,goodsunitid,goodsuseunitid,unitprice,curcost,fmcost,goodsqty,goodsuseqty,billno);
				    debitmap.put(key, dm);
				}
			}
			else{
				if(creditmap.containsKey(key)){
					DBTableModel dm = creditmap.get(key);
				    dm=getAddDm(dm,curcost,fmcost,goodsqty,goodsuseqty);
				    creditmap.put(key, dm);
				}
				else{
					 DBTableModel dm = getNewDm(accountid,accountcode,summsource,credate,fmid,exchange,deptid,companyid,employeeid,
			    		goodsid,projectid,goodsunitid,goodsuseunitid,unitprice,curcost,fmcost,goodsqty,goodsuseqty,billno);
					 creditmap.put(key, dm);
				}
			}
		   }
		 }
      }
	/**
	 * Appends every merged debit entry to voucherddm, then every credit entry. The order within
	 * each group follows HashMap iteration. voucherddm must already be set, and the merge maps are
	 * left as they are afterwards.
	 */
	protected void addSumEntry(Connection con,String accountsetid)throws Exception{
		String entrydc ="";
		for(Map.Entry<String, DBTableModel>entry:debitmap.entrySet()){
			DBTableModel dm =entry.getValue();
			entrydc="debit";
			appendEntry(con,accountsetid,entrydc,dm);
		}
		for(Map.Entry<String, DBTableModel>entry:creditmap.entrySet()){
			DBTableModel dm =entry.getValue();
			entrydc="credit";
			appendEntry(con,accountsetid,entrydc,dm);
		}
	}
	/**
	 * Reads the single merged row and passes its values positionally to
	 * GenVoucherEntryService.appendEntry, which returns the row index it added. The bill number is
	 * then written into businessno on that row.
	 */
	private void appendEntry(Connection con, String accountsetid,
			String entrydc, DBTableModel dm) throws Exception {
		
		String accountid = dm.getItemValue(0, "accountid");
		String accountcode = dm.getItemValue(0, "accountcode");
		String summsource = dm.getItemValue(0, "summsource");
		String credate = dm.getItemValue(0, "credate");
		String fmid = dm.getItemValue(0, "fmid");
		String exchange = dm.getItemValue(0, "exchange");
		String deptid = dm.getItemValue(0, "deptid");
		String companyid = dm.getItemValue(0, "companyid");
		String employeeid = dm.getItemValue(0, "employeeid");
		String goodsid = dm.getItemValue(0, "goodsid");
		String projectid = dm.getItemValue(0, "projectid");
		String curcost = dm.getItemValue(0, "curcost");
		String fmcost = dm.getItemValue(0, "fmcost");
		String goodsqty = dm.getItemValue(0, "goodsqty");
		String goodsuseqty = dm.getItemValue(0, "goodsuseqty");
		String goodsunitid = dm.getItemValue(0, "goodsunitid");
		String goodsuseunitid = dm.getItemValue(0, "goodsuseunitid");
		String unitprice = dm.getItemValue(0, "unitprice");
		String billno = dm.getItemValue(0, "billno");
		int nr = GenVoucherEntryService.appendEntry(con, voucherddm,entrydc, accountsetid, accountid, accountcode, summsource, credate, 
				fmid, exchange, deptid, companyid,employeeid, goodsid, projectid,
				"", "", "","", "", "",curcost, 
				fmcost, goodsqty, goodsuseqty, goodsunitid, goodsuseunitid, unitprice);
		// businessno is what onCheckBusi's default branch looks up in t_gl_voucherentry to detect
		// a bill that already has a voucher.
		voucherddm.setItemValue(nr,"businessno",billno);
	}
	/**
	 * 保存凭证
	 * @throws Exception 
	 */
	protected String[] onSaveVoucher(Connection  con,
			TUserinfo userinfo) throws Exception{
		// Works on voucherddm and vouchermdm, which must already be filled.
		String debit="";
		String credit="";
		// Removes rows whose debit and credit both compare equal to 0. row-- makes the row that
		// shifted into the removed slot get checked too. For example, rows with amounts 0/0, 5/0,
		// 0/0 leave a single row.
		for (int row = 0; row < voucherddm.getRowCount(); row++) {
			 debit =voucherddm.getItemValue(row,"debit");
			 credit =voucherddm.getItemValue(row,"credit");
			if(DecimalHelper.comparaDecimal(debit,"0")==0&&DecimalHelper.comparaDecimal(credit,"0")==0){
				voucherddm.removeRow(row);
				row--;
			}
		}
		// This throw is outside the try below, so it reaches the caller without the rollback or
		// the iserr flag.
		if(voucherddm.getRowCount()==0)	throw new Exception("没有生成凭证分录，无法保存");
		// Sorting by commodityid and then writing 1..n closes the gaps left by removed rows. For
		// example, surviving rows numbered 1, 3, 4 become 1, 2, 3.
		voucherddm.sort("commodityid:asc");
		for (int r=0;r<voucherddm.getRowCount();r++){
			voucherddm.setItemValue(r,"commodityid",""+(r+1));
		 }
		String voucherid="";
		String voucherno="";
		// On success, the voucher number and id are read from the first line of the master result
		// at the column positions of serialnum and voucherid in vouchermdm. A message is logged,
		// and reset empties both models for the next voucher.
		try{
		 //调用生成凭证的proc
		 VoucherSaveResult saveresult =  GenVoucherProc.saveVoucher(con,
				vouchermdm,  voucherddm , userinfo,true);
		 ResultCommand rc = saveresult.getMasterResult(); 
		 
		 int indx = vouchermdm.getColumnindex("serialnum");
		 voucherno = (String) rc.getLineresult(0).elementAt(indx);
		 indx = vouchermdm.getColumnindex("voucherid");
		 voucherid = (String)rc.getLineresult(0).elementAt(indx);
		 
		 appendTranscationmsg("生成凭证 ："+voucherno);
		 String msg = saveresult.getWarnmessage();
		 if (msg.length() > 0) {
			 appendTranscationmsg("凭证 ："+voucherno+" 警告："+msg);
		  }
		 this.reset();
		  
		 }
		 catch(Exception e){
			 con.rollback();
			 this.iserr=true;
			 appendTranscationmsg("生成凭证失败："+e.getMessage());
			 return null;
		 }
		 // Element 0 is the voucher id and element 1 is the voucher number.
		 return new String[]{voucherid,voucherno};
	}
	
	/**
	 * Adds both amounts to 2 places and, where given, the quantities, then recomputes the unit
	 * price from the totals. For example, 100 for quantity 4 plus 50 for quantity 1 gives 150 over
	 * 5, so unitprice is 30. A total quantity of 0 leaves the previous price.
	 */
	private DBTableModel getAddDm(DBTableModel dm, String curcost,
			String fmcost, String goodsqty, String goodsuseqty) {
		//相加就可以了.
		dm.setItemValue(0, "curcost", DecimalHelper.add(curcost, dm.getItemValue(0, "curcost"),2));
		dm.setItemValue(0, "fmcost", DecimalHelper.add(fmcost, dm.getItemValue(0, "fmcost"),2));
		// An empty quantity (an account without quantity accounting) stays empty, as on a one-line entry.
		if(goodsqty!=null&&goodsqty.length()>0)
		    dm.setItemValue(0, "goodsqty", DecimalHelper.add(goodsqty, dm.getItemValue(0, "goodsqty"),2));
		if(goodsuseqty!=null&&goodsuseqty.length()>0)
		    dm.setItemValue(0, "goodsuseqty", DecimalHelper.add(goodsuseqty, dm.getItemValue(0, "goodsuseqty"),2));
		
		String ncurcost = dm.getItemValue(0, "curcost");
		String ngoodsqty = dm.getItemValue(0, "goodsqty");
		
		if(DecimalHelper.comparaDecimal(ngoodsqty, "0")!=0){
			String nprice = DecimalHelper.divide(ncurcost, ngoodsqty, 10); 
		    dm.setItemValue(0, "unitprice", nprice);
		}
		return dm;
	}
	/**
	 * Creates a fresh model with one row and stores every value as passed, so empty quantities and
	 * prices stay empty.
	 */
	private DBTableModel getNewDm(String accountid, String accountcode,
			String summsource, String credate, String fmid, String exchange,
			String deptid, String companyid, String employeeid, String goodsid,
			String projectid,String goodsunitid,String goodsuseunitid,
			String unitprice,String curcost,String fmcost,
			String goodsqty,String goodsuseqty,String billno){
		DBTableModel dm = this.cretempDM();
		 dm.appendRow();
		 dm.setItemValue(0, "accountid", accountid);
		 dm.setItemValue(0, "accountcode", accountcode);
		 dm.setItemValue(0, "summsource", summsource);
		 dm.setItemValue(0, "credate", credate);
		 dm.setItemValue(0, "fmid", fmid);
		 dm.setItemValue(0, "exchange", exchange);
		 dm.setItemValue(0, "deptid", deptid);
		 dm.setItemValue(0, "companyid", companyid);
		 dm.setItemValue(0, "employeeid", employeeid);
		 dm.setItemValue(0, "goodsid", goodsid);
		 dm.setItemValue(0, "projectid", projectid);

		 dm.setItemValue(0, "goodsunitid", goodsunitid);
		 dm.setItemValue(0, "goodsuseunitid", goodsuseunitid);
		 dm.setItemValue(0, "unitprice", unitprice);
		 dm.setItemValue(0, "curcost", curcost);
		 dm.setItemValue(0, "fmcost", fmcost);
		 dm.setItemValue(0, "goodsqty", goodsqty);
		 dm.setItemValue(0, "goodsuseqty", goodsuseqty);
		 dm.setItemValue(0, "billno", billno);
		 return dm;
	}
	/**
	 * 按主键取数据
	 * @param con
	 * @param seqid
	 * @param viewname
	 * @return
	 * @throws Exception
	 */
	protected DBTableModel getBusiDm(Connection con, String seqid,
			String viewname) throws Exception {
		// Reads every column of the view for the given seqid, without a row lock.
		SqlSelect select = new SqlSelect(viewname);
		select.addSelectcolumn("*");
		select.where.addSubcond(new SqlWheresubcond("seqid", "=", seqid, 0));
		select.setForupdate(false);
		return SqlExecHelper.doSelect(con, select);

	}
	/** 判断列是否存在
	 * @param dm
	 * @param colname
	 * @return 0证明存在,-1不存在
	 * @throws Exception
	 */
	protected int onCheckSourceCol(DBTableModel dm, String colname) throws Exception {
		// getAccountID uses this before reading a column, so a missing column gives its own
		// message.
		int colindex = dm.getColumnindex(colname);
		if (colindex < 0) {
			return -1;
		}
		return 0;
	}
	
	/**检查业务数据是否通过,返回0通过,-1跳过.由于可能含有合并,所以检查第一行
	 * 并检查是否已经生成过凭证.
	 * @param con
	 * @param dm
	 * @return
	 */
	protected int onCheckBusi(Connection con,DBTableModel dm,String typeid,String typename) throws Exception {
		// Only row 0 is checked, because merged data shares its header values. The order is audit
		// status, then the bill's own voucher flag, then a table lookup by type. Each skip logs a
		// message and returns -1, and 0 means proceed.
		int row=0;
		String billno = dm.getItemValue(row, "billno");
		// 是否审核
		String usestatus = dm.getItemValue(row, "usestatus");
		if (!usestatus.equals("1")) {
			appendTranscationmsg( typename+ "的单据号为：" + billno + "没有审核，不能生成凭证，跳过！" );
			return -1;
		}
		// 是否生成凭证
		String voucherflag = dm.getItemValue(row, "voucherflag");
		String voucherno = dm.getItemValue(row, "voucherno");
		if (voucherflag.equals("1")) {
			appendTranscationmsg( typename + "的单据号为："
							+ billno + "已经生成凭证，" + "凭证号:" + voucherno+ " 不能再生成凭证，跳过！" );
			return -1;
		}
		//判断是否已经生成过凭证，如果生成过凭证则不再生成
		if("54".equals(typeid)){		
		    // Type "54" is checked against its detail row in t_acc_sarec_dtl, matching sarecdtlid
		    // and account set. nvl counts a null voucher flag as 0, so only rows flagged 1 block
		    // generation.
		    SqlSelect se=new SqlSelect();		
			se.table("t_acc_sarec_dtl");
			se.addSelectcolumn("*");
			se.where("nvl(voucherflag,0)", "1");
			se.where("sarecdtlid",dm.getItemValue(row, "sarecdtlid"));
			se.where("accountsetid",dm.getItemValue(row, "accountsetid"));
			DBTableModel ddm=SqlExecHelper.doSelect(con, se);
			if(ddm!=null&&ddm.getRowCount()>0){
				appendTranscationmsg( typename + "的单据号为："
						+ billno + "已经生成凭证，跳过！" );
				return -1;
			}else{
				return 0;
			}	  
		}else if("62".equals(typeid)){//付款单
			// Same test for type "62", against t_acc_supay_dtl by supaydtlid.
			SqlSelect se=new SqlSelect();		
			se.table("t_acc_supay_dtl");
			se.addSelectcolumn("*");
			se.where("nvl(voucherflag,0)", "1");
			se.where("supaydtlid",dm.getItemValue(row, "supaydtlid"));
			se.where("accountsetid",dm.getItemValue(row, "accountsetid"));
			DBTableModel ddm=SqlExecHelper.doSelect(con, se);
			if(ddm!=null&&ddm.getRowCount()>0){
				appendTranscationmsg( typename + "的单据号为："
						+ billno + "已经生成凭证，跳过！" );
				return -1;
			}else{
				return 0;
			}	 
		}else{
			// Other types count as generated when any voucher entry in the account set carries
			// this bill number in businessno.
			SqlSelect se=new SqlSelect();		
			se.table("t_gl_voucherentry");
			se.addSelectcolumn("*");
			se.where("businessno", dm.getItemValue(row, "billno"));
			se.where("accountsetid",dm.getItemValue(row, "accountsetid"));
			DBTableModel ddm=SqlExecHelper.doSelect(con, se);
			if(ddm!=null&&ddm.getRowCount()>0){
				appendTranscationmsg( typename + "的单据号为："
						+ billno + "已经生成凭证，跳过！" );
				return -1;
			}else{
				return 0;
			}	
		}
	}
	
	/**
	 * 取科目
	 * 
	 * @param con
	 * @param accountsource
	 *            科目来源
	 * @param typeid
	 *            模块编号
	 * @param typename
	 *            模块名称
	 * @param accountsetid
	 *            账套号
	 * @param datadm
	 *            输入的表内容
	 * @param templatedm
	 *            凭证模板
	 * @param di
	 *            输入的表内容的行号
	 * @param ti
	 *            凭证模板的行号
	 * @return
	 * @throws Exception
	 */
	protected String getAccountID(Connection con, String accountsource,
			String typeid, String typename, String accountsetid,
			DBTableModel datadm, DBTableModel templatedm, int di, int ti)
			throws Exception {
		// 取科目
		int accsource = Integer.valueOf(accountsource);
		// accountsource must parse as an integer; Integer.valueOf throws NumberFormatException
		// otherwise.
		String accountid = "";
		String goodsid="";
		String billno="";
		String supplyid="";
		String customid="";
		DBTableModel dm = null;
		// Source 1 takes the account straight from the template row.
		switch (accsource) {
			case 1:
				accountid = templatedm.getItemValue(ti, "accountid");
				break;

			// Sources 2 to 6 need a non-empty goodsid on the data row and read one account column
			// of the goods record: goods, sales income, sales cost, and two tax accounts in turn.
			case 2:
				if (this.onCheckSourceCol(datadm, "goodsid") < 0)
					throw new Exception("数据源来源信息中没找到列goodsid");
				goodsid = datadm.getItemValue(di, "goodsid");
				billno = datadm.getItemValue(di, "billno");
				if(goodsid==null||goodsid.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到货品信息");
				dm = getGoodsDm(con, goodsid);
				accountid = dm.getItemValue(0, "goodsaccountid");
				break;

			case 3:
				if (this.onCheckSourceCol(datadm, "goodsid") < 0)
					throw new Exception("数据源来源信息中没找到列goodsid");
				goodsid = datadm.getItemValue(di, "goodsid");
				billno = datadm.getItemValue(di, "billno");
				if(goodsid==null||goodsid.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到货品信息");
				dm = getGoodsDm(con, goodsid);
				accountid = dm.getItemValue(0, "saincomeaccountid");
				break;
			case 4:
				if (this.onCheckSourceCol(datadm, "goodsid") < 0)
					throw new Exception("数据源来源信息中没找到列goodsid");
				goodsid = datadm.getItemValue(di, "goodsid");
				billno = datadm.getItemValue(di, "billno");
				if(goodsid==null||goodsid.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到货品信息");
				dm = getGoodsDm(con, goodsid);
				accountid = dm.getItemValue(0, "sacostaccountid");
				break;

			case 5:
				if (this.onCheckSourceCol(datadm, "goodsid") < 0)
					throw new Exception("数据源来源信息中没找到列goodsid");
				goodsid = datadm.getItemValue(di, "goodsid");
				billno = datadm.getItemValue(di, "billno");
				if(goodsid==null||goodsid.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到货品信息");
				dm = getGoodsDm(con, goodsid);
				accountid = dm.getItemValue(0, "sutaxaccountid");
				break;
			case 6:
				if (this.onCheckSourceCol(datadm, "goodsid") < 0)
					throw new Exception("数据源来源信息中没找到列goodsid");
				goodsid = datadm.getItemValue(di, "goodsid");
				billno = datadm.getItemValue(di, "billno");
				if(goodsid==null||goodsid.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到货品信息");
				dm = getGoodsDm(con, goodsid);
				accountid = dm.getItemValue(0, "sataxaccountid");
				break;
			// Sources 7 and 8 read accountid1 or accountid2 of the supplier record, and sources 9
			// and 10 read the same columns of the customer record.
			case 7:
				if (this.onCheckSourceCol(datadm, "supplyid") < 0)
					throw new Exception("数据源来源信息中没找到供应商列supplyid");
				supplyid = datadm.getItemValue(di, "supplyid");
				billno = datadm.getItemValue(di, "billno");
				if(supplyid==null||supplyid.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到供应商信息");
				dm = getSupplyDm(con, supplyid);
				accountid = dm.getItemValue(0, "accountid1");
				break;
			case 8:
				if (this.onCheckSourceCol(datadm, "supplyid") < 0)
					throw new Exception("数据源来源信息中没找到供应商列supplyid");
				supplyid = datadm.getItemValue(di, "supplyid");
				billno = datadm.getItemValue(di, "billno");
				if(supplyid==null||supplyid.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到供应商信息");
				dm = getSupplyDm(con, supplyid);
				accountid = dm.getItemValue(0, "accountid2");
				break;
			case 9:
				if (this.onCheckSourceCol(datadm, "customid") < 0)
					throw new Exception("数据源来源信息中没找到客户列customid");
				customid = datadm.getItemValue(di, "customid");
				billno = datadm.getItemValue(di, "billno");
				if(customid==null||customid.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到客户信息");
				dm = getCustomDm(con, customid);
				accountid = dm.getItemValue(0, "accountid1");
				break;
			case 10:
				if (this.onCheckSourceCol(datadm, "customid") < 0)
					throw new Exception("数据源来源信息中没找到客户列customid");
				customid = datadm.getItemValue(di, "customid");
				billno = datadm.getItemValue(di, "billno");
				if(customid==null||customid.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到客户信息");
				dm = getCustomDm(con, customid);
				accountid = dm.getItemValue(0, "accountid2");
				break;
				
			// Source 11 uses the data row's settleaccid value itself as the account id, without
			// any lookup.
			case 11:
				if (this.onCheckSourceCol(datadm, "settleaccid") < 0)
					throw new Exception("数据源来源信息中没找到现金银行列settleaccid");
				String settleaccid = datadm.getItemValue(di, "settleaccid");
				billno = datadm.getItemValue(di, "billno");
				if(settleaccid==null||settleaccid.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到现金银行信息");
				 accountid = settleaccid ;
				break;
			// Sources 12 and 13 read accountid or accountid2 of the settlement-mode record.
			case 12:
				if (this.onCheckSourceCol(datadm, "settlemode") < 0)
					throw new Exception("数据源来源信息中没找到结算方式列settlemode");
				String settlemode = datadm.getItemValue(di, "settlemode");
				billno = datadm.getItemValue(di, "billno");
				if(settlemode==null||settlemode.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到结算方式信息");
				dm = getSettleDm(con, settlemode);
				accountid = dm.getItemValue(0, "accountid");
				break;
			case 13:
				if (this.onCheckSourceCol(datadm, "settlemode") < 0)
					throw new Exception("数据源来源信息中没找到结算方式列settlemode");
				settlemode = datadm.getItemValue(di, "settlemode");
				billno = datadm.getItemValue(di, "billno");
				if(settlemode==null||settlemode.equals(""))
					throw new Exception(typename+ "的单据编号:" + billno+ "的单据中没有找到折扣科目信息");
				dm = getSettleDm(con, settlemode);
				accountid = dm.getItemValue(0, "accountid2");
				break;	
			// Sources 14 to 32 map to preset account types in T_BUSI_PREACCOUNT; the last argument
			// only names the account in the error message.
			case 14:
				accountid = getPreAccount(con,accountsetid,"1","预置原材料科目");
				break;
			case 15:
				accountid = getPreAccount(con,accountsetid,"2","预置的库存商品科目");
				break;
			case 16:
				accountid = getPreAccount(con,accountsetid,"5","预置的发出存货科目");
				break;
			case 17:
				accountid = getPreAccount(con,accountsetid,"10","预置的销售收入科目");
				break;
			case 18:
				accountid = getPreAccount(con,accountsetid,"15","预置的销售成本科目");
				break;
			case 19:
				accountid = getPreAccount(con,accountsetid,"20","预置的销项税科目");
				break;
			case 20:
				accountid = getPreAccount(con,accountsetid,"61","预置的应付暂估科目");
				break;
			case 21:
				accountid = getPreAccount(con,accountsetid,"30","预置的进项税科目");
				break;
			case 22:
				accountid = getPreAccount(con,accountsetid,"35","预置的供应商预付科目");
				break;
			case 23:
				accountid = getPreAccount(con,accountsetid,"40","预置的供应商应付科目");
				break;
			case 24:
				accountid = getPreAccount(con,accountsetid,"45","预置的客户预收科目");
				break;
			case 25:
				accountid = getPreAccount(con,accountsetid,"50","预置的客户应收科目");
				break;
			case 26:
				accountid = getPreAccount(con,accountsetid,"55","预置的待处理财产损益科目");
				break;
			case 27:
				accountid = getPreAccount(con,accountsetid,"60","预置的采购费用科目");
				break;
			case 28:
				accountid = getPreAccount(con,accountsetid,"65","预置的其他收入科目");
				break;	
			case 29:
				accountid = getPreAccount(con,accountsetid,"70","预置的其他支出科目");
				break;	
			case 30:
				accountid = getPreAccount(con,accountsetid,"75","预置的成本核算科目");
				break;
			case 31:
				accountid = getPreAccount(con,accountsetid,"80","预置的费用核算科目");
				break;	
			case 32:
				accountid = getPreAccount(con,accountsetid,"85","预置的折扣科目");
				break;	
			// Sources 34 and 35 use the same preset types, "40" and "50", as sources 23 and 25.
			case 34:
				accountid = getPreAccount(con,accountsetid,"40","预置的应付科目");
				break;
			case 35:
				accountid = getPreAccount(con,accountsetid,"50","预置的应收科目");
				break;	
				
			// Source 33 and any number outside 1 to 35 end here.
			default:
				throw new Exception("不支持此种科目来源" + accountsource);

		}
		return accountid;
	}
	/**
	 * Returns the accountid of the first matching preset row for the account set and type, or
	 * throws using name when there is none.
	 */
	private String getPreAccount(Connection con,String accountsetid,String type,String name) throws Exception {
		
		SqlSelect sc = new SqlSelect("T_BUSI_PREACCOUNT");
		sc.addSelectcolumn("*");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
		sc.where.addSubcond(new SqlWheresubcond("pretype", "=", type, 0));
		
		DBTableModel dm = null;
		dm = SqlExecHelper.doSelect(con, sc);
        
		if (dm == null || dm.getRowCount() == 0)
			throw new Exception("没有找到"+name);
		   return dm.getItemValue(0, "accountid");
	}
	/**
	 * 取货品DM
	 * 
	 * @param con
	 * @param goodsid
	 * @return
	 * @throws Exception
	 */
	private DBTableModel getGoodsDm(Connection con, String goodsid)
			throws Exception {
		// Returns the cached model when goodsmap has the id; otherwise queries pub_goods. A
		// missing goods record throws, and callers read row 0 of the result.
		DBTableModel dm = null;
		if (goodsmap.containsKey(goodsid))
			return goodsmap.get(goodsid);
		else{
		  SqlSelect sc = new SqlSelect("pub_goods");
		  sc.addSelectcolumn("*");
		  sc.where.addSubcond(new SqlWheresubcond("goodsid", "=", goodsid, 0));
		  dm = SqlExecHelper.doSelect(con, sc);
          
		  if (dm == null || dm.getRowCount() == 0)
			throw new Exception("货品基础信息,货品" + goodsid + "不存在");
		  
		}
		return dm;
	}

	/**
	 * 取供应商DM
	 * 
	 * @param con
	 * @param supplyid
	 * @return
	 * @throws Exception
	 */
	private DBTableModel getSupplyDm(Connection con, String supplyid)
			throws Exception {
		// Same pattern as getGoodsDm, for suppliers in pub_supplyer.
		DBTableModel dm = null;
		if (supplymap.containsKey(supplyid))
			return supplymap.get(supplyid);
		else{
		  SqlSelect sc = new SqlSelect("pub_supplyer");
		  sc.addSelectcolumn("*");
		  sc.where.addSubcond(new SqlWheresubcond("supplyid", "=", supplyid, 0));
		  dm = SqlExecHelper.doSelect(con, sc);
		  if (dm == null || dm.getRowCount() == 0)
				throw new Exception("供应商信息,供应商" + supplyid + "不存在");
		}
		return dm ;
	}

	/**
	 * 取客户DM
	 * 
	 * @param con
	 * @param customid
	 * @return
	 * @throws Exception
	 */
	private DBTableModel getCustomDm(Connection con, String customid)
			throws Exception {
		// Same pattern, for customers in pub_customer.
		DBTableModel dm = null;
		if (custommap.containsKey(customid))
			return custommap.get(customid);
		else{
		  SqlSelect sc = new SqlSelect("pub_customer");
		  sc.addSelectcolumn("*");
		  sc.where.addSubcond(new SqlWheresubcond("customid", "=", customid, 0));
		  dm = SqlExecHelper.doSelect(con, sc);
		  if (dm == null || dm.getRowCount() == 0)
				throw new Exception("客户信息,客户" + customid+ "不存在");
		}
		
		return dm ;
	}

	private DBTableModel getSettleDm(Connection con, String settlemode)throws Exception {
		
		// Same pattern, for settlement modes in t_sys_ext_settle matched on extid.
		DBTableModel dm = null;
		if (settlemap.containsKey(settlemode))
			return settlemap.get(settlemode);
		else{
		  SqlSelect sc = new SqlSelect("t_sys_ext_settle");
		  sc.addSelectcolumn("*");
		  sc.where.addSubcond(new SqlWheresubcond("extid", "=", settlemode, 0));
		  dm = SqlExecHelper.doSelect(con, sc);
		  
		  if (dm == null || dm.getRowCount() == 0)
				throw new Exception("结算方式信息,结算方式" + settlemode+ "不存在");
		}
		
		return dm ;
	}
	
	/**
	 * 根据科目取相应的科目信息
	 * @param con
	 * @param accountid  科目ID
	 * @return
	 * @throws Exception
	 */
	protected TAccountInfo getTaccountInfo(Connection con, String accountid)throws Exception{
		// Can return null when the service finds nothing; genVoucherEntry turns that into an
		// exception.
		TAccountInfo accinfo=null;
		if (accountmap.containsKey(accountid))
			accinfo = accountmap.get(accountid);
		else {
			accinfo = TAccountService.getAccountinfo(con, accountid);
		}
		return accinfo ;
	}
	/**
	 * 按币别取外币信息(含汇率),带缓存
	 * @param con
	 * @param accinfo
	 * @param fmid
	 * @return
	 */
	protected DBTableModel getFormoneyDbmodel(Connection con, TAccountInfo accinfo, String fmid)throws Exception{
		// Stores whatever the service returns, even null, so a later call for the same fmid
		// returns that cached value without querying again. genVoucherEntry treats a null or empty
		// result as rate 1.
		DBTableModel formoneydb=null;
		if(accinfo==null) return null;
		if (formoneymap.containsKey(fmid))
			formoneydb = formoneymap.get(fmid);
		else {
			  formoneydb = ForeignMoneyService.getForeignDbmodel(con, fmid);
			  formoneymap.put(fmid, formoneydb);
		  }
		return formoneydb ;
	}
 
	public HashMap<String, String> getBusiParam(String typeid) throws Exception {
		// genVoucherEntry reads fmidcol, exchangecol and the four goods unit and quantity column
		// names from this map.
		HashMap<String, String> map = new HashMap<String, String>();
		 map = BusiParamHelper.getBusiParam(typeid);
		 return map ;
	}
	/**
	 * 取对应的凭证模板
	 * @param con
	 * @param typeid
	 * @param typename 
	 * @param accountsetid
	 * @return
	 */
	protected DBTableModel getVouTemplate(Connection con, String typeid,
			String typename,String accountsetid) throws Exception {
		// Only rows whose defaultflag is 1 count, since nvl maps null to 0. Rows are ordered by dr
		// and then seqdtlid, and finding none throws.
		SqlSelect sc =new SqlSelect("t_busi_voutemplate_v");
    	sc.addSelectcolumn("*");
    	sc.where.addSubcond(new SqlWheresubcond("typeid", "=", typeid, 0));
    	sc.where.addSubcond(new SqlWheresubcond("accountsetid", "=", accountsetid, 0));
    	sc.where.addSubcond(new SqlWheresubcond("nvl(defaultflag,0)", "=", "1", 0));
    	sc.orderAsc(new String [] {"dr","seqdtlid"});
    	DBTableModel dm = null;
		
    	dm = SqlExecHelper.doSelect(con, sc);
        
		if (dm == null || dm.getRowCount() == 0)
			throw new Exception("没有找到"+typename+"的默认的凭证模板,无法继续生成凭证");
		return dm ;
	}
	/**
	 * 此方法取的凭证模板不会过滤默认标志
	 * @param con
	 * @param tmpid
	 * @return
	 * @throws Exception
	 */
	protected DBTableModel getVouTemplateInfo(Connection con, String  tmpid) throws Exception {
	
		// Selects by template seqid with the same ordering, ignoring defaultflag.
		SqlSelect sc =new SqlSelect("t_busi_voutemplate_v");
    	sc.addSelectcolumn("*");
    	sc.where.addSubcond(new SqlWheresubcond("seqid", "=", tmpid, 0));
    	sc.orderAsc(new String [] {"dr","seqdtlid"});
    	DBTableModel dm = null;
		
    	dm = SqlExecHelper.doSelect(con,sc);
        
		if (dm == null || dm.getRowCount() == 0){
			throw new Exception("没有找到"+tmpid+"的默认的凭证模板,无法继续生成凭证");
		}
		return dm ;
	}
	/**
	 * 创建临时分录表结构
	 * @return
	 */
	protected DBTableModel cretempDM(){
		  // The column names here are the ones getNewDm writes and appendEntry reads; a new field
		  // must be added in all three places.
		  Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
          DBColumnDisplayInfo col = new DBColumnDisplayInfo(
					"accountid", "number", "科目ID");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"accountcode", "varchar", "科目编码");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"summsource", "varchar", "摘要");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"credate", "date", "日期");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"fmid", "number", "币别ID");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"exchange", "number", "汇率");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"deptid", "number", "部门ID");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"companyid", "number", "单位ID");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"employeeid", "number", "人员ID");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"goodsid", "number", "货品ID");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"projectid", "number", "项目ID");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"goodsunitid", "number", "基本单位ID");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"goodsuseunitid", "number", "使用单位ID");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"curcost", "number", "本位币金额");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"fmcost", "number", "原币金额");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"goodsqty", "number", "基本单位数量");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"goodsuseqty", "number", "使用单位数量");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"unitprice", "number", "基本单位单价");
          infos.add(col);
          col = new DBColumnDisplayInfo(
					"billno", "varchar", "业务编号");
          infos.add(col);
          return new DBTableModel(infos);
	}
	
	/**
	 * A negative id means no TransactionManager is used, so messages are only printed.
	 */
	int transactionid = -1;

	public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}

	/**
	 * 将消息放到缓存区
	 * 
	 * @param msg
	 */
	protected void appendTranscationmsg(String msg){
		// Every message is printed to standard output. It is forwarded to the transaction only
		// when an id of 0 or more has been set.
		System.out.println(msg);
		if (transactionid < 0)
			return;
		TransactionManager tm = TransactionManager.getInstance();
		tm.appendMessage(transactionid, msg);
	}
    /**
     * Header and entry models of the voucher being built. They start null and are not assigned in
     * this class, so they must be set before addSumEntry, onSaveVoucher or reset.
     */
    protected DBTableModel vouchermdm = null;
    protected DBTableModel voucherddm = null;
    /**
     * Set to true only when onSaveVoucher fails; reset does not clear it.
     */
    protected boolean iserr=false;
    /**
     * Comma-separated list built by setSeqinfo; init starts it as null.
     */
    protected String seqinfo="";
    /**
     * Clears only the two voucher models, not the merge maps or caches.
     */
    protected void reset(){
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
	
	public String getInternalind() {
		return internalind;
	}
	protected void setSeqinfo(String seqid){
		// Handles both null and empty as the start of the list. For example, adding "12" and then
		// "15" gives "12,15".
		if(seqinfo==null||seqinfo.length()==0){
			seqinfo=seqid;
		}
		else seqinfo+=","+seqid;
	}
}
