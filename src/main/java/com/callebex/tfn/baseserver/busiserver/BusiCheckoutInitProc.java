/*
 * Runs and reverses the opening-balance checkout of an account set, with every SQL statement on
 * the one JDBC Connection the caller passes in. onInitCheckout clears and rebuilds the set's
 * T_BUSI_PERIOD_CHECKOUT rows through genBusiPeriod, rebuilds t_sk_rem from grouped totals in
 * t_sk_rem_init, sets busicheckout to 1 in t_sys_accountset and marks the opening documents of six
 * tables as in use. unInitCheckout first refuses when the next period is checked out or when
 * opening data already shows a non-zero reference value. Only after both checks pass does it
 * delete the same rows and set both flags back to 0. Progress text goes through
 * appendTranscationmsg, which reaches TransactionManager only after setTransactionid has been
 * given a non-negative id.
 */
package com.callebex.tfn.baseserver.busiserver;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.server.TransactionManager;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlapi.SqlapiIF;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.baseserver.tfnhelperserver.BusiCheckoutService;
import com.callebex.tfnserver.common.SysparamHelper;

import java.sql.Connection;

/**
 * Holds no state but the transaction id used for progress messages; each method works only through
 * the Connection it is given.
 */
public class BusiCheckoutInitProc{
    /**
     * Each delete runs before its matching regeneration, so running this again replaces period and
     * balance rows instead of duplicating them; info supplies the operator and date stamped on the
     * opening documents.
     */
    public void onInitCheckout(Connection con,String accountsetid,String accyear,String accmonth,TUserinfo info)throws Exception{
	//删除期间状态
    	appendTranscationmsg("开始期初结账");
	// Removes every period row of the account set, whatever its year, before the full set is
	// regenerated.
	SqlDelete sqld=new SqlDelete();	
	sqld.table("T_BUSI_PERIOD_CHECKOUT");
	sqld.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));	
	SqlapiIF sqlapi=SqlapiFactory.getDefault();
	sqlapi.execDelete(con,sqld);
	//插入期间状态
	genBusiPeriod(con,accountsetid,null);
	// Must run before genSkRem, which only inserts and never checks for rows already present.
	delSkRem(con,accountsetid);    	
	//生成期初余额
	genSkRem(con, accountsetid);
	//更新期初状态
	updateAccountset(con,accountsetid,"1");
	//将期初使用状态标记
	appendTranscationmsg("开始更新期初状态");
	// Done last, after balances and the account set flag are in place.
	updateUsestatus(con,accountsetid,"1",info);
    appendTranscationmsg("期初结账完成！");
    }
    /**
     * The business periods (checkout 0) of the account set's periods from the business start on; of accyear alone
     * when it is given, as the ledger's close makes a new year's periods.
     */
    public static void genBusiPeriod(Connection con,String accountsetid,String accyear)throws Exception{
	//提取开始期间
	String busistartyear=SysparamHelper.getParamValue(con,"BUSI.01",accountsetid);
	// Both parameters are read per account set, so each set can have its own business start.
	String busistartmoneh=SysparamHelper.getParamValue(con,"BUSI.02",accountsetid);
	// Builds a year*100+month key, e.g. year 2023 and month 7 give 202300+7 = 202307, which the >=
	// test below compares against each period's logicmm.
	String starylogicmm=DecimalHelper.add(DecimalHelper.multi(busistartyear,"100",0),busistartmoneh,0);
	SqlSelect sql=new SqlSelect("t_sys_period");
	sql.column("accyear");
	sql.column("accmonth");
	sql.column("logicmm");
	sql.where("accountsetid",accountsetid);
	sql.where.addSubcond(new SqlWheresubcond("logicmm",">=",starylogicmm,0));
	// With a year given, only that year's periods at or after the start are picked up.
	if(accyear!=null)sql.where("accyear",accyear);
	DBTableModel db=SqlExecHelper.doSelect(con,sql);
	// When no period matches, nothing is inserted and no error is raised.
	if(db.getRowCount()>0){
		for(int i=0;i<db.getRowCount();i++){
			SqlInsert sqlin=new SqlInsert();
			sqlin.table=new SqlTable("T_BUSI_PERIOD_CHECKOUT");
			// seqid takes its value from the sequence named here, in the same way remid does in
			// genSkRem.
			sqlin.addColumnvalue(new SqlInsertColumnvalue("seqid","T_BUSI_PERIOD_CHECKOUT_seq",3));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("accyear",db.getItemValue(i,"accyear"),0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("accmonth",db.getItemValue(i,"accmonth"),0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("logicmm",db.getItemValue(i,"logicmm"),0));
			// Every regenerated period starts as not checked out.
			sqlin.addColumnvalue(new SqlInsertColumnvalue("checkout","0",0));
			sqlin.addColumnvalue(new SqlInsertColumnvalue("accountsetid",accountsetid,0));
			SqlapiFactory.getDefault().execInsert(con,sqlin);
		}
	}
    }
    //期初操作使用状态
    private void updateUsestatus(Connection con,String accountsetid,String value, TUserinfo info)throws Exception {
    	String appmanid="";
    	String appdate="";
    	// Only "1" stamps the operator and date from info; any other value blanks both, so info is
    	// not read and may be null when clearing.
    	if("1".equals(value)){
    		appmanid=info.getOperatorid();
    		appdate=info.getOperatedate();
    	}else{
    		appmanid="";
    		appdate="";
    	}
    	SqlUpdate update=new SqlUpdate();
    	update.table("t_sa_sell");
    	update.columnvalue("usestatus",value,0);
    	update.columnvalue("appdate",appdate,2);
    	update.columnvalue("appmanid",appmanid,0);
    	update.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
    	// Only rows whose initflag is 1 (null counts as 0) are changed, so ordinary documents keep
    	// their status.
    	update.where.addSubcond(new SqlWheresubcond("nvl(initflag,0)","=","1",0));
    	SqlapiFactory.getDefault().execUpdate(con,update);
    	
    	// The same status, stamp and initflag filter are applied in turn to five more tables.
    	update=new SqlUpdate();
    	update.table("t_su_purchase");
    	update.columnvalue("usestatus",value,0);
    	update.where.addSubcond(new SqlWheresubcond("nvl(initflag,0)","=","1",0));
    	update.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
    	update.columnvalue("appdate",appdate,2);
    	update.columnvalue("appmanid",appmanid,0);
    	SqlapiFactory.getDefault().execUpdate(con,update);
    	
    	update=new SqlUpdate();
    	update.table("t_su_invoice");
    	update.columnvalue("usestatus",value,0);
    	update.columnvalue("appdate",appdate,2);
    	update.columnvalue("appmanid",appmanid,0);
    	update.where.addSubcond(new SqlWheresubcond("nvl(initflag,0)","=","1",0));
    	update.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
    	SqlapiFactory.getDefault().execUpdate(con,update);
    	
    	update=new SqlUpdate();
    	update.table("t_sa_invoice");
    	update.columnvalue("usestatus",value,0);
    	update.columnvalue("appdate",appdate,2);
    	update.columnvalue("appmanid",appmanid,0);
    	update.where.addSubcond(new SqlWheresubcond("nvl(initflag,0)","=","1",0));
    	update.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
    	SqlapiFactory.getDefault().execUpdate(con,update);
    	
    	update=new SqlUpdate();
    	update.table("t_acc_sarec");
    	update.columnvalue("usestatus",value,0);
    	update.columnvalue("appdate",appdate,2);
    	update.columnvalue("appmanid",appmanid,0);
    	update.where.addSubcond(new SqlWheresubcond("nvl(initflag,0)","=","1",0));
    	update.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
    	SqlapiFactory.getDefault().execUpdate(con,update);
    	
    	update=new SqlUpdate();
    	update.table("t_acc_supay");
    	update.columnvalue("usestatus",value,0);
    	update.columnvalue("appdate",appdate,2);
    	update.columnvalue("appmanid",appmanid,0);
    	update.where.addSubcond(new SqlWheresubcond("nvl(initflag,0)","=","1",0));
    	update.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
    	SqlapiFactory.getDefault().execUpdate(con,update);
	}

	
    //反期初结账
    public void unInitCheckout(Connection con,String accountsetid,String accyear,String accmonth,TUserinfo info)throws Exception{
    	//检查是否结账
    	appendTranscationmsg("检查下期是否结账");
    	// Both checks run before anything is deleted, so a refusal leaves all data as it was.
    	boolean ischeckout=BusiCheckoutService.onNextCheckout(con,accyear,accmonth,accountsetid);
    	if(ischeckout){
    		throw new Exception("下一个期间已经结账，不能进行反结账处理");
    	}
    	appendTranscationmsg("检查期初数据是否被引用");
    	// A null result means no reference was found; otherwise the text is thrown unchanged as
    	// the error message.
    	String referedinfo=getIsReferedInfo(con,accountsetid);
    	if(referedinfo!=null){
    		throw new Exception(referedinfo);
    	}
    	// Balances go first, then period rows, then both status flags are reset.
    	delSkRem(con,accountsetid);
    	//删除相关标记
    	appendTranscationmsg("处理相关标记");
    	deletbusiperiod(con, accountsetid);
    	//更新期初状态
    	updateAccountset(con,accountsetid,"0");
    	appendTranscationmsg("开始更新期初状态");
    	// Passing "0" also blanks appmanid and appdate on the opening documents.
    	updateUsestatus(con,accountsetid,"0",info);
    	appendTranscationmsg("期初反结账完成");
    }
    //检查期初数是有被引用
    private String getIsReferedInfo(Connection con, String accountsetid)throws Exception{
    	// Tests run in a fixed order and the first failure's message is returned at once; null is
    	// returned only when all six pass.
    	String info=null;
    	// Each test pairs a table or view with the column that shows later use; checkRefered
    	// returns -1 when that value is non-zero.
    	int t= checkRefered(con,accountsetid,"t_sa_sell_rpt_v","ordersqty");
    	if(t<0){
    		info="未核销出库单的期初数据已被引用，不能反结账！";
    		return info;
    	}
    	t=checkRefered(con,accountsetid,"t_su_purchase_rpt_v","invoiceqty");
    	if(t<0){
    		info="暂估入库初始化的期初数据已被引用，不能反结账！";
    		return info;
    	}
    	t=checkRefered(con,accountsetid,"t_su_invoice_rpt_v","ordersqty");
    	if(t<0){
    		info="应付初始化的期初数据已被引用，不能反结账！";
    		return info;
    	}
    	t=checkRefered(con,accountsetid,"t_sa_inv_rpt_v","ordersqty");
    	if(t<0){
    		info="应收初始化的期初数据已被引用，不能反结账！";
    		return info;
    	}
    	// The prepayment and advance-receipt tables are read directly and tested on the amount
    	// column dtlmoney rather than a quantity.
    	t=checkRefered(con,accountsetid,"t_acc_supay","dtlmoney");
    	if(t<0){
    		info="预付初始化的期初数据已被引用，不能反结账！";
    		return info;
    	}
    	t=checkRefered(con,accountsetid,"t_acc_sarec","dtlmoney");
    	if(t<0){
    		info="预收初始化的期初数据已被引用，不能反结账！";
    		return info;
    	}
    	return info;
    }
    
    /*
     * 处理期初标记
     */
    private void deletbusiperiod(Connection con,String accountsetid)throws Exception{
    	//删除期间状态
    	SqlDelete sqld=new SqlDelete();	
    	sqld.table("T_BUSI_PERIOD_CHECKOUT");
    	sqld.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));	
    	SqlapiIF sqlapi=SqlapiFactory.getDefault();
    	sqlapi.execDelete(con,sqld);
    }
    /**
     * Returns 0 when no flagged row exists or the value read equals zero, and -1 otherwise.
     */
    private int checkRefered(Connection con, String accountsetid, String tablename,String colname)throws Exception {
		//是否被核销
    	SqlSelect se=null;
        DBTableModel dm=null;
        // 未核销
    	se=new SqlSelect();
		se.addSelectcolumn(colname);
		se.table(tablename);
		se.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		se.where.addSubcond(new SqlWheresubcond("nvl(initflag,0)","=","1",0));
		dm=SqlExecHelper.doSelect(con,se);
		// No flagged opening rows means nothing can have been referenced, so the result is 0.
		if(dm.getRowCount()==0){
		}else{
			int i=0;
    		// With i fixed at 0 this is a single test of the first returned row; no ordering is
    		// set on the select, and later rows are not examined.
    		if(i<dm.getRowCount()){
    			String value=dm.getItemValue(i,colname);
    			// The test is numeric, so "0" and "0.00" both pass, while "2" or "-1" returns -1.
    			if(DecimalHelper.comparaDecimal(value,"0")==0){	
    			}else{
    				return -1;
    			}
    		}
		}
		return 0;
	}
	 /*
     * 删除t_sk_rem
     */
    private void delSkRem(Connection con,String accountsetid)throws Exception{
     	 // Removes all balances of the account set across every year and month.
     	 SqlDelete sd=new SqlDelete();
         sd.table("t_sk_rem");
         sd.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
         SqlapiFactory.getDefault().execDelete(con, sd);
     }
    /*
     * 更新账套初始化状态
     */
    private void updateAccountset(Connection con, String accountsetid,String busicheckout)throws Exception{
   	 SqlUpdate update=new SqlUpdate();
	 update.table=new SqlTable("t_sys_accountset");
	 // Set to "1" after the opening checkout and to "0" after its reversal.
	 update.addColumnvalue(new SqlUpdateColumnvalue("busicheckout",busicheckout,0));
	 update.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
	 SqlapiFactory.getDefault().execUpdate(con, update); 	
    }
    /*
     * 生成期初余额
     * */
    private void genSkRem(Connection con,String accountsetid)throws Exception{
    	// 提取余额
		SqlSelect sc = new SqlSelect();
		// Opening figures are read from t_sk_rem_init, which is never changed here.
		sc.table("t_sk_rem_init");
		sc.addSelectcolumn("accyear");
		sc.addSelectcolumn("accmonth");
		sc.addSelectcolumn("goodsid");
		sc.addSelectcolumn("storeid");
		sc.addSelectcolumn("batchid");
		sc.addSelectcolumn("goodsunitid");
		// nvl stops a single null in a group from making that group's sum null.
		sc.addSelectcolumn("sum(nvl(beginmoney,0)) beginmoney");
		sc.addSelectcolumn("sum(nvl(beginqty,0)) beginqty");
		sc.addSelectcolumn("sum(nvl(debitqty,0)) debitqty");
		sc.addSelectcolumn("sum(nvl(debitmoney,0)) debitmoney");
		sc.addSelectcolumn("sum(nvl(creditqty,0)) creditqty");
		sc.addSelectcolumn("sum(nvl(creditmoney,0)) creditmoney");
		sc.addSelectcolumn("sum(nvl(endqty,0)) endqty");
		sc.addSelectcolumn("sum(nvl(endmoney,0)) endmoney");
		sc.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
		// The six grouping columns are passed as one comma-joined string, one row per goods,
		// store, batch and unit in each period.
		sc.group(new String[] { "accyear,accmonth,goodsid,storeid,batchid,goodsunitid" });//按照商品，仓库，批次，单位统计
		DBTableModel dm=SqlExecHelper.doSelect(con,sc);
		// With no opening rows, no balances are created and no error is raised.
		if(dm==null||dm.getRowCount()==0)return;
		String accyear,accmonth,goodsid,storeid,batchid,goodsunitid,beginmoney,beginqty,debitqty,debitmoney,creditqty,creditmoney,endqty,endmoney,price;
		SqlInsert si=null;
		for(int i=0;i<dm.getRowCount();i++){
			accyear=dm.getItemValue(i,"accyear");
			accmonth=dm.getItemValue(i,"accmonth");
			goodsid=dm.getItemValue(i,"goodsid");
			storeid=dm.getItemValue(i,"storeid");
			batchid=dm.getItemValue(i,"batchid");
			goodsunitid=dm.getItemValue(i,"goodsunitid");
			beginmoney=dm.getItemValue(i,"beginmoney");
			beginqty=dm.getItemValue(i,"beginqty");
			debitqty=dm.getItemValue(i,"debitqty");
			debitmoney=dm.getItemValue(i,"debitmoney");
			creditqty=dm.getItemValue(i,"creditqty");
			creditmoney=dm.getItemValue(i,"creditmoney");
			endqty=dm.getItemValue(i,"endqty");
			endmoney=dm.getItemValue(i,"endmoney");
			// Price stays empty when the opening quantity is zero, which avoids dividing by zero.
			price="";
			if(DecimalHelper.comparaDecimal(beginqty,"0")!=0){
				// Price is opening money over opening quantity at 4 decimal places, e.g. 100 over
				// 8 gives 12.5000.
				price=DecimalHelper.divide(beginmoney,beginqty,4);
			}
			si = new SqlInsert();
			si.table("t_sk_rem");
			// remid is drawn from the sequence named here, as seqid is in genBusiPeriod.
			si.addColumnvalue(new SqlInsertColumnvalue("remid", "t_sk_rem_seq",3));
			si.addColumnvalue(new SqlInsertColumnvalue("accountsetid", accountsetid,0));
			si.addColumnvalue(new SqlInsertColumnvalue("accyear", accyear,0));
			si.addColumnvalue(new SqlInsertColumnvalue("accmonth", accmonth,0));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsid", goodsid,0));
			si.addColumnvalue(new SqlInsertColumnvalue("storeid", storeid,0));
			si.addColumnvalue(new SqlInsertColumnvalue("batchid", batchid,0));
			si.addColumnvalue(new SqlInsertColumnvalue("goodsunitid", goodsunitid,0));
			si.addColumnvalue(new SqlInsertColumnvalue("beginmoney", beginmoney,0));
			si.addColumnvalue(new SqlInsertColumnvalue("beginqty", beginqty,0));
			si.addColumnvalue(new SqlInsertColumnvalue("debitqty", debitqty,0));
			si.addColumnvalue(new SqlInsertColumnvalue("debitmoney", debitmoney,0));
			si.addColumnvalue(new SqlInsertColumnvalue("creditqty", creditqty,0));
			si.addColumnvalue(new SqlInsertColumnvalue("creditmoney", creditmoney,0));
			si.addColumnvalue(new SqlInsertColumnvalue("endqty", endqty,0));
			si.addColumnvalue(new SqlInsertColumnvalue("endmoney", endmoney,0));
			si.addColumnvalue(new SqlInsertColumnvalue("price", price,0));
			SqlapiFactory.getDefault().execInsert(con, si); 	
		}
    	
    }

    /**
     * The default of -1 means progress messages are only printed until setTransactionid is called.
     */
    int transactionid=-1;
    public int getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(int transactionid) {
		this.transactionid = transactionid;
	}

	/**
	 * Every message goes to standard output; only a non-negative id also appends it to that
	 * transaction's messages in TransactionManager.
	 */
	void appendTranscationmsg(String msg){
    	System.out.println(msg); 
    	if(transactionid<0){
        	return;
        }
    	TransactionManager tm=TransactionManager.getInstance();
        tm.appendMessage(transactionid,msg);
    }
}
