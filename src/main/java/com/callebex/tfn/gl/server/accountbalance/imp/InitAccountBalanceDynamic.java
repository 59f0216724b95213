/*
 * Checks and completes opening-balance rows that were imported into t_gl_accountbalance for the
 * user's account set. onBeforeCheck rejects the import once the account set's glcheckout flag is
 * "1". onAfterCheck reloads the rows whose seqid equals pkid and validates each one against its
 * account's settings. It then clears the fields the account does not track, works out year-opening
 * figures and writes them back. After that it removes all-zero rows and, for accounts with
 * business accounting, inserts a t_gl_busibalance row. Per-row problems are gathered and thrown
 * together at the end, while currency and unit inconsistencies throw at once.
 */
package com.callebex.tfn.gl.server.accountbalance.imp;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlDelete;
import com.callebex.sqlserver.sqlapi.SqlInsert;
import com.callebex.sqlserver.sqlapi.SqlInsertColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnvalue;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.common.CalendarHelper;
import com.callebex.tfn.gl.server.accountbalance.helper.ProfitlossHelper;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.baseimpexp.dynamicclass.DynamicBaseFaced;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.TAccountService;
import com.callebex.tpexp.tpserver.server.SequenceService;

import java.sql.Connection;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 * 期初导入，导入处理类。
 */
public class InitAccountBalanceDynamic extends DynamicBaseFaced {

	Category logger = Category.getInstance(InitAccountBalanceDynamic.class);
	private static  InitAccountBalanceDynamic initaccountbalancedynamic=null;
	/**
	 * Lazily creates one shared instance on the first call and returns that same instance on every
	 * later call.
	 */
	public static  InitAccountBalanceDynamic getInstance(){
		if(initaccountbalancedynamic==null){
			initaccountbalancedynamic=new InitAccountBalanceDynamic();
		}
		return initaccountbalancedynamic;
	}	
	
	
	/**
	 * 查询当前账套信息（启用年月、结账标志等）。
	 */
	private DBTableModel oncheckout(Connection con,TUserinfo userinfo)throws Exception{
		// Reads the whole t_sys_accountset row for the user's account set. Callers read row 0
		// without checking the row count, so they assume the account set row exists.
		SqlSelect select = new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("*");
		select.where("accountsetid", userinfo.getAccountsetid());
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}
	
	/**
	 * Generic existence lookup: selects rows of tablename where column id equals checkid within
	 * the account set. Callers treat a null or empty result as "not found".
	 */
	private DBTableModel checkaccounting(Connection con,String tablename,String id,String checkid,String accountsetid)throws Exception{
		SqlSelect select = new SqlSelect(tablename);
		select.addSelectcolumn("*");
		select.where(id, checkid);
		select.where("accountsetid", accountsetid);
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		return dm;
	}

	
	@Override
	public void onAfterCheck(Connection con, String pkid,
			TUserinfo userinfo,HashMap<String, String> pair) throws Exception {
		// The start year and start month drive the year check below, the profit-loss handling and
		// the business-balance date.
		DBTableModel dm = oncheckout(con, userinfo);
		String startyear = dm.getItemValue(0, "startyear");
		String startmonth = dm.getItemValue(0, "startmonth");
		String accountsetid = userinfo.getAccountsetid();
		SqlSelect select = new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("*");
		select.where("seqid", pkid);
		// pkid is matched against seqid, but the loop handles any number of returned rows. No rows
		// means a silent return with no error.
		DBTableModel gldm = SqlExecHelper.doSelect(con, select);
		if(gldm==null||gldm.getRowCount()==0){
			return;
		}
		//对数据进行检查
		StringBuffer strbuf = new StringBuffer();
		
		// allid marks an account that accepts any currency, and curid marks rows whose local and
		// foreign amounts must agree (see the currency checks further down).
		String allid = ForeignMoneyService.getAllFmid(con, accountsetid);//全币别
		String curid = ForeignMoneyService.getCurFmid(con, accountsetid);//本位币
		// Key columns used to detect an already existing opening row with the same account,
		// currency, period and auxiliary dimensions.
		String[] cols = {"accyear","accmonth","accountid","fmid","deptid","companyid","employeeid","projectid","goodsid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
		for(int row=0;row<gldm.getRowCount();row++){
			String accyear = gldm.getItemValue(row, "accyear");
			// Every rejection adds a 1-based row message and continues, so the rest of this row is
			// skipped while later rows are still processed.
			if(!accyear.equals(startyear)){//会计年不是启用年，不可导入
				strbuf.append("\n 第"+(row+1)+"行记录会计年不是启用年，不可导入！");
				continue;
			}
			String accountid = gldm.getItemValue(row, "accountid");//科目编码
			String fmid = gldm.getItemValue(row, "fmid");	//币别
			TAccountInfo accinfo = TAccountService.getAccountinfo(con, accountid);
			if (accinfo == null) {
				strbuf.append("\n 第"+(row+1)+"行没有找到科目！");
				continue;
			}
			
			// The direction is kept as text. It is compared later against "借"/"1" and "贷"/"2" and
			// is also written to the direction column.
			final String dc = String.valueOf(accinfo.getDirection());
			
			// Only leaf (detail) accounts may carry an opening balance.
			if(!accinfo.isLeaf()){
				strbuf.append("\n 第"+(row+1)+"行科目不是明细科目，不能导入！");
				continue;
			}
			 
			// These locals keep the imported values for the existence checks. The blocks below may
			// blank the same columns in gldm, and the values are read again from gldm before
			// writing.
			String deptid = gldm.getItemValue(row, "deptid");
	    	String companyid  = gldm.getItemValue(row, "companyid");
	    	String employeeid  = gldm.getItemValue(row, "employeeid");
	    	String projectid  = gldm.getItemValue(row, "projectid");
	    	String goodsid  = gldm.getItemValue(row, "goodsid");
	    	String ext1id  = gldm.getItemValue(row, "ext1id");
	    	String ext2id  = gldm.getItemValue(row, "ext2id");
	    	String ext3id  = gldm.getItemValue(row, "ext3id");
	    	String ext4id  = gldm.getItemValue(row, "ext4id");
	    	String ext5id  = gldm.getItemValue(row, "ext5id");
	    	String ext6id  = gldm.getItemValue(row, "ext6id");
	    	String tablename = "";
	    	String id = "";
			// Each auxiliary block follows the same pattern. A flagged dimension must be non-empty
			// and must be found through checkaccounting in its view for this account set. An
			// unflagged one is blanked in gldm so it is not stored. The first failing check ends
			// the row, so each row reports at most one problem.
			if (accinfo.isDeptflag()) {//部门核算 
				if (deptid == null||deptid.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含部门核算，部门不能为空！");
					continue;
				}
				tablename ="pub_dept_v" ;
				id = "companyid";
				DBTableModel deptdm = checkaccounting(con, tablename, id, deptid, accountsetid);
				if(deptdm==null||deptdm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的部门！");
					continue;
				}
			}else{
				gldm.setItemValue(row, "deptid", "");
			}
			 
			if (accinfo.isEmployeeflag()) {//人员核算
				if (employeeid == null||employeeid.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含人员核算，人员不能为空！");
					continue;
				}
				tablename ="pub_employee_v" ;
				id = "employeeid";
				DBTableModel empdm = checkaccounting(con, tablename, id, employeeid, accountsetid);
				if(empdm==null||empdm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的人员！");
					continue;
				}
			}else{
				gldm.setItemValue(row, "employeeid", "");
			}
			if (accinfo.isCompanyflag()) { //往来单位核算
				if (companyid == null||companyid.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含往来单位核算，往来单位不能为空！");
					continue;
				}
				tablename ="pub_company_v" ;
				id = "companyid";
				DBTableModel comdm = checkaccounting(con, tablename, id, companyid, accountsetid);
				if(comdm==null||comdm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的单位！");
					continue;
				}
			}else{
				gldm.setItemValue(row, "companyid", "");
			}
			if (accinfo.isProjectflag()) {//项目核算
				if (projectid == null||projectid.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含项目核算，项目不能为空！");
					continue;
				}
				tablename ="pub_project_v" ;
				id = "projectid";
				DBTableModel prodm = checkaccounting(con, tablename, id, projectid, accountsetid);
				if(prodm==null||prodm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的项目！");
					continue;
				}
			}else{
				gldm.setItemValue(row, "projectid", "");
			}
			if (accinfo.isGoodsflag()){
				if (goodsid == null ||goodsid.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含货品核算，货品不能为空！");
					continue;
				}
				tablename ="pub_goods_v" ;
				id = "goodsid";
				DBTableModel goodsdm = checkaccounting(con, tablename, id, goodsid, accountsetid);
				if(goodsdm==null||goodsdm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的货品！");
					continue;
				}
			}else{
				gldm.setItemValue(row, "goodsid", ""); 
			}
			if (accinfo.isExt1flag()) {
				if (ext1id == null||ext1id.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含自定义核算1，自定义核算1不能为空！");
					continue;
				}
				tablename ="t_sys_ext";
				id = "extid";
				DBTableModel ext1dm = checkaccounting(con, tablename, id, ext1id, accountsetid);
				if(ext1dm==null||ext1dm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的自定义核算！");
					continue;
				}
			}else{
				gldm.setItemValue(row, "ext1id", "");
			}
			if (accinfo.isExt2flag()) {
				if (ext2id == null || ext2id.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含自定义核算2，自定义核算2不能为空！");
					continue;
				}
				tablename ="t_sys_ext"; 
				id = "extid";
				DBTableModel ext2dm = checkaccounting(con, tablename, id, ext2id, accountsetid);
				if(ext2dm==null||ext2dm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的自定义核算！");
					continue;
				}
			}else if(ext2id != null && ext2id.length()>0){
				gldm.setItemValue(row, "ext2id", "");
			}
			if (accinfo.isExt3flag()) {
				if (ext3id == null||ext3id.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含自定义核算3，自定义核算3不能为空！");
					continue;
				}
				tablename ="t_sys_ext";
				id = "extid";
				DBTableModel ext3dm = checkaccounting(con, tablename, id, ext3id, accountsetid);
				if(ext3dm==null||ext3dm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的自定义核算！");
					continue;
				}
			}else{
				gldm.setItemValue(row, "ext3id", "");
			}
			if (accinfo.isExt4flag()) {
				if (ext4id == null||ext4id.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含自定义核算4，自定义核算4不能为空！");
					continue;
				}
				tablename ="t_sys_ext";
				id = "extid";
				DBTableModel ext4dm = checkaccounting(con, tablename, id, ext4id, accountsetid);
				if(ext4dm==null||ext4dm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的自定义核算！");
					continue;
				}
			}else{
				gldm.setItemValue(row, "ext4id", "");
			}
			if (accinfo.isExt5flag()) {
				if (ext5id == null||ext5id.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含自定义核算5，自定义核算5不能为空！");
					continue;
				}
				tablename ="t_sys_ext";
				id = "extid";
				DBTableModel ext5dm = checkaccounting(con, tablename, id, ext5id, accountsetid);
				if(ext5dm==null||ext5dm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的自定义核算！");
					continue;
				}
			}else{
				gldm.setItemValue(row, "ext5id", "");
			}
			if (accinfo.isExt6flag()) {
				if (ext6id == null||ext6id.length()==0) {
					strbuf.append("\n 第"+(row+1)+"行科目含自定义核算6，自定义核算6不能为空！");
					continue;
				}
				tablename ="t_sys_ext";
				id = "extid";
				DBTableModel ext6dm = checkaccounting(con, tablename, id, ext6id, accountsetid);
				if(ext6dm==null||ext6dm.getRowCount()==0){
					strbuf.append("\n 第"+(row+1)+"行没有找到对应的自定义核算！");
					continue;
				}
			}else{
				gldm.setItemValue(row, "ext6id", "");
			}
			// isProfit starts from the profit-loss flag, but accounts whose type flag is "606" are
			// treated as non-profit-loss for this clearing step.
			boolean isProfit	= false;
			if(accinfo.isProfitlossflag()){
				isProfit = true;
			}
		 	//非损益科目（及类型为606的科目）清空损益字段
			String typeflag = accinfo.getAccounttypeflag();
			if (typeflag.equals("606"))
					isProfit = false;
			// For non-profit-loss rows, all eight profit-loss columns are blanked in gldm. This is
			// why the ytd profit-loss values written later come out empty for these accounts.
			if(!isProfit){
				String[] profitcols ={"ytdurfmprofitloss","ytdfmprofitloss","ytdurprofitloss",
						         	  "ytdprofitloss","profitloss","fmprofitloss","urprofitloss","urfmprofitloss"};
				for(int i=0;i<profitcols.length;i++){
					gldm.setItemValue(row, profitcols[i], "");
				}
			}
				
			// Picks the unit. Goods-tracked accounts take the goods' unitid, and quantity-tracked
			// accounts take the basic unit (isbasic = 1) of the unit set linked to the account;
			// any other account gets none. A missing unit throws at once and aborts the whole call
			// instead of adding a row message.
			if(accinfo.isGoodsflag()){   
				select =new SqlSelect("pub_goods");
    			select.addSelectcolumn("unitid");
    			select.where("goodsid", goodsid);
    			DBTableModel	goodsdm = SqlExecHelper.doSelect(con,select);
    			if(goodsdm==null||goodsdm.getRowCount() == 0){
    				throw new Exception("没有找到货品计量单位");
    			}
    			String unitid = goodsdm.getItemValue(0,"unitid");
    			if(unitid==null||unitid.length()==0){
    				throw new Exception("货品没有定义计量单位");
    			}
				gldm.setItemValue(row, "uomid", unitid);
			}else if(accinfo.isQtyflag()){
				SqlJoinSelect jselect = new SqlJoinSelect();
   				jselect.addTable(new SqlTable("t_gl_account a"));
   				jselect.addTable(new SqlTable("t_busi_units_dtl c"));
   				jselect.addSelectcolumn("c.unitid");
   				jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.unitsid"),new SqlWherecolumn("c.unitsid"),true));
   				jselect.where("c.isbasic","1");
   				jselect.where("a.accountid",accountid);
   				DBTableModel uomdm = SqlExecHelper.doSelect(con, jselect);
		    	if(uomdm==null||uomdm.getRowCount() == 0){
		    		throw new Exception("科目没有定义计量单位");
		    	}
		    	// If several basic units match, the first returned row is used.
		    	String unitid = uomdm.getItemValue(0,"unitid");
				gldm.setItemValue(row, "uomid", unitid);
			}else{
				gldm.setItemValue(row, "uomid", "");
			}
			//不核算数量的科目清空数量字段
			if (!accinfo.isQtyflag()) {
				String[] qtycols = { "debitqty", "creditqty", "urdebitqty",
						"urcreditqty", "ytddebitqty", "ytdcreditqty",
						"ytdurdebitqty", "ytdurcreditqty", "beginqty","endqty" };
				for (int i = 0; i < qtycols.length; i++) {
					gldm.setItemValue(row, qtycols[i], "");
				}
			}else{//按余额方向由期末数量和年累计数量推算期初数量
				// Works back from the closing quantity. For direction 1, beginqty = endqty +
				// ytdcreditqty - ytddebitqty, e.g. 100 + 10 - 30 = 80. For any other direction it
				// is endqty + ytddebitqty - ytdcreditqty = 120. Both use a scale of 8.
				String beginqty = null;
				if(accinfo.getDirection()==1){
					beginqty = DecimalHelper.sub(DecimalHelper.add(gldm.getItemValue(row,"endqty"), gldm.getItemValue(row, "ytdcreditqty"),8), gldm.getItemValue(row, "ytddebitqty"),8);
				}else{
					beginqty = DecimalHelper.sub(DecimalHelper.add(gldm.getItemValue(row,"endqty"),gldm.getItemValue(row, "ytddebitqty"),8), gldm.getItemValue(row, "ytdcreditqty"),8);
				}
				gldm.setItemValue(row, "beginqty", beginqty);
				// The period debit and credit quantities are set equal to the year-to-date ones.
				gldm.setItemValue(row, "debitqty",gldm.getItemValue(row, "ytddebitqty"));
				gldm.setItemValue(row, "creditqty", gldm.getItemValue(row, "ytdcreditqty"));
			}
			
			String vfmid = accinfo.getForeignid();	//科目币别
			// The row continues only when the account accepts all currencies or its currency
			// equals the row's fmid. Otherwise control falls through to the mismatch message after
			// this block.
			if(allid.equals(vfmid) || fmid.equals(vfmid)){
				// Duplicate search over the key columns within the account set. A null column is
				// compared as 0 and an empty imported value is sent as "0", so blank and zero
				// count as equal. Rows with a null impcheck count as checked.
				select = new SqlSelect("t_gl_accountbalance");
				select.addSelectcolumn("seqid");	
				String value="";
				for(int i=0;i<cols.length;i++){
					value = gldm.getItemValue(row, cols[i]);
					if(value==null||value.length()==0){
						value="0";
					}
					select.where.addSubcond(new SqlWheresubcond("nvl("+cols[i]+",0)","=",value,0));
				}
				select.where("nvl(impcheck,1)","1");
				select.where.addSubcond(new SqlWheresubcond("accountsetid","=",accountsetid,0));
				// The read is requested as a locking read, so matching rows are held for the rest
				// of the transaction on this connection.
				select.setForupdate(true);
				DBTableModel dbmodel = SqlExecHelper.doSelect(con, select);
				
				if(dbmodel!=null&&dbmodel.getRowCount()>0){
					strbuf.append("\n 导入的第"+(row+1)+"行记录与数据库中数据重复，不能导入！");
					continue;
				}
				
				//对全币别科目和本位币科目进行判断
				String ytddebit = gldm.getItemValue(row, "ytddebit");
				String ytddebitqty = gldm.getItemValue(row, "ytddebitqty");
				String ytdfmdebit = gldm.getItemValue(row,"ytdfmdebit");
				String ytdcredit = gldm.getItemValue(row, "ytdcredit");
				String ytdcreditqty = gldm.getItemValue(row, "ytdcreditqty");
				String ytdfmcredit = gldm.getItemValue(row,"ytdfmcredit");
				// The variable named beginbalance actually holds the imported endbalance, and the
				// same holds for beginqty and fmbeginbalance. Later formulas derive the year
				// opening from these closing values.
				String beginbalance = gldm.getItemValue(row, "endbalance");
				String beginqty = gldm.getItemValue(row, "endqty");
				String fmbeginbalance = gldm.getItemValue(row,"fmendbalance");
				// In the base currency, the local and foreign closing balance and yearly debit and
				// credit must be equal. Any difference throws immediately and stops the whole
				// import.
				if(fmid.equals(curid)){ 		//采用的币别和本位币相同，则本币和原币必须一致，否则报错
					if(DecimalHelper.comparaDecimal(beginbalance, fmbeginbalance)!=0){
						//金额原币与本币不相同时，退出
						throw new Exception("本位币科目，期初和原币期初必须一致");
					}
					if(DecimalHelper.comparaDecimal(ytddebit, ytdfmdebit)!=0){
						//金额原币与本币不相同时，退出
						throw new Exception("本位币科目，年累计借和原币年累计借必须一致");
					}
					if(DecimalHelper.comparaDecimal(ytdcredit, ytdfmcredit)!=0){
						//金额原币与本币不相同时，退出
						throw new Exception("本位币科目，年累计贷和原币年累计贷必须一致");
					}
				}
				//按余额方向推算年初数据
				String ytdbeginbalance = "";
				String ytdbeginqty = ""; 	//本期期初
				String ytdfmbeginbalance = "";//原币

				// Year opening = closing minus the net yearly movement on the account's side. For
				// a debit account, 500 - (200 - 50) = 350. For a credit account it is 500 - (50 -
				// 200) = 650. Any other direction leaves all three values empty.
				if(dc.equals("借") || dc.equals("1")){
					ytdbeginbalance = DecimalHelper.sub(beginbalance, DecimalHelper.sub(ytddebit, ytdcredit, 10), 10);//借方的期初
					ytdbeginqty = DecimalHelper.sub(beginqty, DecimalHelper.sub(ytddebitqty, ytdcreditqty, 10), 10);//借方期初数量
					ytdfmbeginbalance = DecimalHelper.sub(fmbeginbalance, DecimalHelper.sub(ytdfmdebit, ytdfmcredit, 10), 10);//原币
				}else if(dc.equals("贷") || dc.equals("2")){
					ytdbeginbalance = DecimalHelper.sub(beginbalance, DecimalHelper.sub(ytdcredit, ytddebit, 10), 10);//贷方的期初
					ytdbeginqty = DecimalHelper.sub(beginqty, DecimalHelper.sub(ytdcreditqty, ytddebitqty, 10), 10);//贷方期初数量
					ytdfmbeginbalance = DecimalHelper.sub(fmbeginbalance, DecimalHelper.sub(ytdfmcredit, ytdfmdebit, 10), 10);//原币
				}
				// The ids are read again from gldm so that dimensions blanked above go out empty
				// in both the update and the business insert.
				deptid = gldm.getItemValue(row, "deptid");
		    	companyid  = gldm.getItemValue(row, "companyid");
		    	employeeid  = gldm.getItemValue(row, "employeeid");
		    	projectid  = gldm.getItemValue(row, "projectid");
		    	goodsid  = gldm.getItemValue(row, "goodsid");
		    	ext1id  = gldm.getItemValue(row, "ext1id");
		    	ext2id  = gldm.getItemValue(row, "ext2id");
		    	ext3id  = gldm.getItemValue(row, "ext3id");
		    	ext4id  = gldm.getItemValue(row, "ext4id");
		    	ext5id  = gldm.getItemValue(row, "ext5id");
		    	ext6id  = gldm.getItemValue(row, "ext6id");
		    	String ytdfmprofitloss = gldm.getItemValue(row, "ytdfmprofitloss");
				String ytdprofitloss = gldm.getItemValue(row, "ytdprofitloss");
				String seqid = gldm.getItemValue(row, "seqid");
				
				//更新数据
				SqlUpdate update = new SqlUpdate();
				update.table = new SqlTable("t_gl_accountbalance");
				update.addColumnvalue(new SqlUpdateColumnvalue("debit",ytddebit,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("credit",ytdcredit,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("fmdebit",ytdfmdebit,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("fmcredit",ytdfmcredit,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("debitqty",ytddebitqty,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("creditqty",ytdcreditqty,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("direction",dc,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("beginbalance",ytdbeginbalance,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("beginqty",ytdbeginqty,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("fmbeginbalance",ytdfmbeginbalance,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("impcheck","1",0));
				update.addColumnvalue(new SqlUpdateColumnvalue("accmonth","1",0));  //月份置为1
				update.addColumnvalue(new SqlUpdateColumnvalue("ytddebitqty",ytddebitqty,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("ytdcreditqty",ytdcreditqty,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("endqty",gldm.getItemValue(row,"endqty"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("uomid",gldm.getItemValue(row,"uomid"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("deptid",gldm.getItemValue(row,"deptid"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("employeeid",gldm.getItemValue(row,"employeeid"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("companyid",gldm.getItemValue(row,"companyid"),0));
 				update.addColumnvalue(new SqlUpdateColumnvalue("goodsid",gldm.getItemValue(row,"goodsid"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("projectid",gldm.getItemValue(row,"projectid"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("ext1id",gldm.getItemValue(row,"ext1id"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("ext2id",gldm.getItemValue(row,"ext2id"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("ext3id",gldm.getItemValue(row,"ext3id"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("ext4id",gldm.getItemValue(row,"ext4id"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("ext5id",gldm.getItemValue(row,"ext5id"),0));
				update.addColumnvalue(new SqlUpdateColumnvalue("ext6id",gldm.getItemValue(row,"ext6id"),0));

				update.addColumnvalue(new SqlUpdateColumnvalue("profitloss","",0));
				update.addColumnvalue(new SqlUpdateColumnvalue("fmprofitloss","",0));
				update.addColumnvalue(new SqlUpdateColumnvalue("ytdprofitloss",ytdprofitloss,0));
				update.addColumnvalue(new SqlUpdateColumnvalue("ytdfmprofitloss",ytdfmprofitloss,0));
				update.where("seqid",seqid);
				SqlapiFactory.getDefault().execUpdate(con, update);


				//删除本账套中金额、数量字段全为空或零的期初记录
				String[] nullcols = {"beginbalance","fmbeginbalance","beginqty","debit","ytddebit","fmdebit","ytdfmdebit","debitqty",
							"ytddebitqty","credit","ytdcredit","fmcredit","ytdfmcredit","creditqty","ytdcreditqty","endbalance",
							"fmendbalance","endqty","urdebit","urcredit","urfmdebit","urfmcredit","urdebitqty",
							"urcreditqty","ytdurdebit","ytdurcredit","ytdurfmdebit","ytdurfmcredit","ytdurdebitqty",
							"ytdurcreditqty","profitloss","fmprofitloss","urprofitloss","urfmprofitloss",
							"ytdprofitloss","ytdfmprofitloss","ytdurprofitloss","ytdurfmprofitloss","urvouchercount","vouchercount"
						};
  				// This delete covers the whole account set, not just this row: every row whose
  				// listed amount, quantity and count columns are all null or zero is removed.
  				SqlDelete delete = new SqlDelete();
  				delete.table = new SqlTable("t_gl_accountbalance");
  				delete.where("accountsetid", accountsetid);
  				for(int i=0;i<nullcols.length;i++){
  					delete.where("nvl("+nullcols[i]+",0)","0");
  				}
				SqlapiFactory.getDefault().execDelete(con, delete);
				
				
				//判断期初余额记录是否有效
				select = new  SqlSelect("t_gl_accountbalance"); 
				select.addSelectcolumn("*");
				select.where("seqid",seqid);
				DBTableModel tmpdm = SqlExecHelper.doSelect(con, select);
				if(tmpdm==null||tmpdm.getRowCount()==0){
					throw new Exception("记录无效，不能导入");
				}
				//启用月份不是一月时，处理损益科目
		    	if(!startmonth.equals("1")){
		        	if(accinfo.isProfitlossflag()){
		        		ProfitlossHelper ph = new ProfitlossHelper(con, accountsetid);
		        		typeflag = accinfo.getAccounttypeflag();
		        		ph.onCheckProfitlossImp(con,startmonth,seqid,typeflag);
		        	}
		    	}
				//开启业务核算的科目，生成业务余额记录
				if(accinfo.isBusiflag()){ //开启了业务核算
				    SqlSelect sel = new SqlSelect("t_sys_accountset");
		    		sel.addSelectcolumn("*");
		    		sel.where("accountsetid", accountsetid);
		    		// If the account set row is missing, no business balance row is written for
		    		// this account.
		    		DBTableModel startdm = SqlExecHelper.doSelect(con, sel);
		    		String accsetyear="";
		    		String accsetmonth="";
		    		String busidate="";
		        	if(startdm==null||startdm.getRowCount()<=0){
		    		}else{
		    			accsetyear = startdm.getItemValue(0, "startyear");
		    			accsetmonth = startdm.getItemValue(0, "startmonth");
		    			// The start date is built unpadded as year-month-01, and the period
		    			// becomes the previous month. Month 1 becomes month 12 of the prior year,
		    			// and month 5 becomes month 4 of the same year.
		    			busidate = accsetyear + "-"+accsetmonth+"-"+"01";
		    			if(accsetmonth.equals("1")){//启用月为一月时，上月为上一年的十二月
		    				accsetmonth = "12";
		    				accsetyear = DecimalHelper.sub(accsetyear, "1",0);
		    			}else{
		    				accsetmonth = DecimalHelper.sub(accsetmonth, "1",0);
		    			}
		    			Calendar endcalendar = CalendarHelper.stringdate2Calendar(busidate);
		    			int year = endcalendar.get(Calendar.YEAR);
		    		    int month = endcalendar.get(Calendar.MONTH);
		    		    int day = endcalendar.get(Calendar.DAY_OF_YEAR);
		    		    Calendar c =  (Calendar) endcalendar.clone();
		    		    // The day-of-year of the start date minus one is set on c, and c begins
		    		    // from the start date. For day 1, this gives 0, which lenient Calendar
		    		    // rolls to the last day of c's previous year.
		    		    day=day-1;  //取启用日期的前一天
		    		    c.set(Calendar.DAY_OF_YEAR, day);  
		    		    // newdate is the day before the start date and becomes the business date
		    		    // of the inserted row.
		    		    String newdate = CalendarHelper.calendar2Stringdate(c);
    					//业务余额表主键
		    		    seqid = SequenceService.getSequence(con, "T_GL_BUSIBALANCE_SEQ", "T_GL_BUSIBALANCE", "seqid");
			    		
			    		SqlInsert ins = new SqlInsert();
			    		ins.table = new SqlTable("t_gl_busibalance");
			    		ins.addColumnvalue(new SqlInsertColumnvalue("seqid",seqid,3));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("businessdate",newdate,2));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("accountid",accountid,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("fmid",fmid,0));
			    		// accyear takes the shifted year, which differs from the start year only
			    		// when the start month is 1. accmonth is always stored as "1".
			    		ins.addColumnvalue(new SqlInsertColumnvalue("accyear",accsetyear,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("accmonth","1",0));//都是直接存一月
			    		// The business row stores the imported closing figures as its end balances
			    		// and the derived year-opening figures as its begin balances.
			    		ins.addColumnvalue(new SqlInsertColumnvalue("endbalance",beginbalance,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("fmendbalance",fmbeginbalance,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ytddebit",ytddebit,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ytdcredit",ytdcredit,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ytdfmdebit",ytdfmdebit,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ytdfmcredit",ytdfmcredit,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("beginbalance",ytdbeginbalance,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("fmbeginbalance",ytdfmbeginbalance,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("beginqty",ytdbeginqty,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ytddebitqty",ytddebitqty,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ytdcreditqty",ytdcreditqty,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("goodsid",goodsid,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("projectid",projectid,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("companyid",companyid,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("employeeid",employeeid,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("deptid",deptid,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ext1id",ext1id,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ext2id",ext2id,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ext3id",ext3id,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ext4id",ext4id,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ext5id",ext5id,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ext6id",ext6id,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("accountsetid",accountsetid,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ytdprofitloss",ytdprofitloss,0));
			    		ins.addColumnvalue(new SqlInsertColumnvalue("ytdfmprofitloss",ytdfmprofitloss,0));
			    		SqlapiFactory.getDefault().execInsert(con, ins);
		    		}
				}
				// A row that reached this point is done, and continue skips the currency-mismatch
				// message below.
				continue;
			}
			// Reached only when the account's currency check above failed.
			strbuf.append("\n 第"+(row+1)+"行科目币别与科目所对应的币别不符，导入失败！");
		}
		// All gathered row messages are raised as one exception. Updates, deletes and inserts
		// already made for earlier rows were issued on the same connection before this throw.
		if(strbuf.length()>0){
			throw new Exception(strbuf.toString());
		}
		return ;
	}
	
	
	
	@Override
	public HashMap<String, String> onBeforeCheck(Connection con,
			DBTableModel datamodel, TUserinfo userinfo) throws Exception {
		DBTableModel dm = oncheckout(con, userinfo);
		// An account set whose glcheckout is "1" is already closed for opening balances, so the
		// import is refused. Otherwise null is returned and no key/value pairs are passed on.
		String glcheckout = dm.getItemValue(0, "glcheckout");
		if(glcheckout.equals("1")){
			throw new Exception("期初已经结账，不可导入期初余额！");
		}
		return null;
	}
	
	
}
