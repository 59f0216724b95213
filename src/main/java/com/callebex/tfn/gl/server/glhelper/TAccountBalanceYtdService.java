/*
 * Keeps the year-to-date columns of t_gl_accountbalance rows in step with each row's period
 * amounts. Each entry point reads the account set from t_sys_accountset and asks getLastYearMonth
 * for the prior period and a mode flag. It then loads that period's balances and indexes them on
 * indexcolumn, so each current row can find its predecessor with the same account, fmid and item
 * dimensions. updateYtdValue then rewrites the row's ytd columns. reCalcAllYtd carries the
 * refreshed totals forward month by month to the end of the year, while calcYtd applies a set of
 * amounts to later months of one balance key; every change is a separate update on the caller's
 * Connection, with no commit here.
 */
package com.callebex.tfn.gl.server.glhelper;

import com.callebex.nfn.utils.Misc;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlUpdate;
import com.callebex.sqlserver.sqlapi.SqlUpdateColumnAddvalue;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlapi.SqlapiFactory;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.account.TAccountInfo;

import java.sql.Connection;
import java.util.HashMap;

/**[说明]更新本会计期间以及以后会计期间的科目余额的年累计值。
 * */
public class TAccountBalanceYtdService {
	/**
	 * Key of a balance row: period, account, fmid and eleven item dimensions. Searches overwrite
	 * positions 0 and 1 with the prior period, so year and month must stay first.
	 */
	private static String[] indexcolumn={"accyear","accmonth","accountid","fmid",
		"deptid","companyid","employeeid","projectid","goodsid","ext1id","ext2id"
		,"ext3id","ext4id","ext5id","ext6id"};
	/**
	 * Paired by position with sumcolumn, because ytdcolumn[i] is rebuilt from sumcolumn[i]; both
	 * arrays must keep the same length and order.
	 */
	private static String[] ytdcolumn={"ytddebit","ytdcredit","ytdfmdebit","ytdfmcredit"
		,"ytddebitqty","ytdcreditqty","ytdurdebit","ytdurcredit","ytdurfmdebit"
		,"ytdurfmcredit","ytdurdebitqty","ytdurcreditqty","ytdprofitloss","ytdurprofitloss"
		,"ytdfmprofitloss","ytdurfmprofitloss"};
	
	private static String[] sumcolumn={"debit","credit","fmdebit","fmcredit"
		,"debitqty","creditqty","urdebit","urcredit","urfmdebit"
		,"urfmcredit","urdebitqty","urcreditqty","profitloss","urprofitloss"
		,"fmprofitloss","urfmprofitloss"};
	
	/**
	 * Item dimensions compared by getBalanceSeq, where an empty value is matched as null or 0
	 * through nvl.
	 */
	private static String[] itemcols={"deptid","companyid","employeeid","projectid","goodsid","ext1id","ext2id",
		"ext3id","ext4id","ext5id","ext6id"};
	/**
	 * 说明：根据指定会计科目或指定会计的期间和指定会计科目，重新计算所有科目余额的"本期累计"金额
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param accountid
	 * @param fmid
	 * @throws Exception
	 */
	public static void reCalcYtd(Connection con,String accountsetid,String accyear
			,String accmonth,String accountid,String fmid) throws Exception{
		DBTableModel accountsetdm=getAccountsetDbmodel(con,accountsetid);
		if(accountsetdm==null || accountsetdm.getRowCount()==0){
			throw new Exception("没有找到账套信息！");
		}
		//上个会计期间
		String[] infos=getLastYearMonth(accyear, accmonth, accountsetdm);
		String lastyear=infos[0];
		String lastmonth=infos[1];
		// Flag 2 means the prior period's totals are added; flag 3 means ytd equals the period's
		// own amounts.
		String calcflag=infos[2];
		
		// With a null or empty accountid or fmid this loads every account or fmid of the prior
		// period.
		DBTableModel lastmodel=getBalanceDbmodel(con, accountsetid, lastyear, lastmonth, accountid, fmid);
		//建立上个会计期间余额的索引
		lastmodel.createIndex(indexcolumn);
		
		//本期的期初、期末余额
		DBTableModel balancedm=getBalanceDbmodel(con, accountsetid, accyear, accmonth, accountid, fmid);
		String seqid="";
		String[] indexvalues=new String[indexcolumn.length];
		for(int i=0;i<balancedm.getRowCount();i++){
			seqid=balancedm.getItemValue(i, "seqid");
			if(!(calcflag.equals("1"))){
				//查找上个会计期间的余额记录
				for(int j=0;j<indexcolumn.length;j++){
					indexvalues[j]=balancedm.getItemValue(i, indexcolumn[j]);
				}
				// The current row's key is reused with only the period swapped, so the search
				// finds the same account and dimensions one period earlier.
				indexvalues[0]=lastyear;
				indexvalues[1]=lastmonth;
				int[] frs=lastmodel.searchByindex(indexvalues);
				int fr=-1;
				if(frs!=null && frs.length>0){
					// Only the first match is used. fr stays -1 when the prior period has no such
					// row, and updateYtdValue then counts the prior totals as 0.
					fr=frs[0];
				}
				
				//更新本期的"本期累计"
				updateYtdValue(con, seqid,calcflag,lastmodel,fr);
			}
		}
	}
	
	/**
	 * 说明：根据指定会计科目的期间，重新计算所有科目余额的"本期累计"金额
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth 期间
	 * @param accountid
	 * @param fmid
	 * @throws Exception
	 */
	public static void reCalcAllYtd(Connection con,String accountsetid,String accyear
			,String accmonth,String accountid,String fmid) throws Exception{
		DBTableModel accountsetdm=getAccountsetDbmodel(con,accountsetid);
		if(accountsetdm==null || accountsetdm.getRowCount()==0){
			throw new Exception("没有找到账套信息！");
		}
		// Parsed as an integer below and used as the last month walked in the year, e.g. 12 or 13.
		String periodcnt=accountsetdm.getItemValue(0, "isthirteenperiod");//期间数
		
		//上个会计期间
		String[] infos=getLastYearMonth(accyear, accmonth, accountsetdm);
		String lastyear=infos[0];
		String lastmonth=infos[1];
		String calcflag=infos[2];
		
		DBTableModel lastmodel=getBalanceDbmodel(con, accountsetid, lastyear, lastmonth, accountid, fmid);
		//建立上个会计期间余额的索引
		lastmodel.createIndex(indexcolumn);
		
		//本期的期初、累计余额的"本期累计"
		DBTableModel balancedm=getBalanceDbmodel(con, accountsetid, accyear, accmonth, accountid, fmid);
		String seqid="";
		String[] indexvalues=new String[indexcolumn.length];
		String[] ytdvalues=new String[ytdcolumn.length];
		for(int i=0;i<balancedm.getRowCount();i++){
			seqid=balancedm.getItemValue(i, "seqid");
			if(!(calcflag.equals("1"))){
				//查找上个会计期间的余额记录
				for(int j=0;j<indexcolumn.length;j++){
					indexvalues[j]=balancedm.getItemValue(i, indexcolumn[j]);
				}
				indexvalues[0]=lastyear;//修改索引值
				indexvalues[1]=lastmonth;
				int[] frs=lastmodel.searchByindex(indexvalues);
				int fr=-1;
				if(frs!=null && frs.length>0){
					fr=frs[0];
				}
				
				//更新本期的"本期累计"
				updateYtdValue(con, seqid,calcflag,lastmodel,fr);
			}
			
			//循环重新计算
			DBTableModel dm=getBalanceDbmodel(con,seqid);
			if(dm==null || dm.getRowCount()==0){
				throw new Exception("没有找到当期更新年累计后的余额记录");
			}
			// Captures the totals the database just stored for this period, which seed the later
			// months.
			for(int k=0;k<ytdcolumn.length;k++){
				ytdvalues[k]=dm.getItemValue(0, ytdcolumn[k]);
			}
			// Later months start one after accmonth: for accmonth 3 and a period count of 12,
			// months 4 to 12 are walked in order, each adding its own amounts to the previous
			// month's totals.
			int m=Integer.parseInt(DecimalHelper.add(accmonth, "1", 0));
			int n=Integer.parseInt(periodcnt);
			for(int j=m;j<=n;j++){
				seqid=getBalanceSeq(con,accountsetid,accyear,j+"",balancedm,i);
				//更新本期的"本期累计"
				if(seqid==null || seqid.length()==0){
					// A month with no matching row is skipped and ytdvalues keep the last found
					// month's totals, so month 4 at 390 feeds month 6 directly when month 5 is
					// missing.
					continue;
				}
				// Each ytd column becomes the row's own period column plus the carried value, e.g.
				// debit 40 plus carried 350 gives 390.
				updateYtdValue(con, seqid,ytdvalues);
				
				//循环重新计算
				dm=getBalanceDbmodel(con,seqid);
				if(dm==null || dm.getRowCount()==0){
					throw new Exception("没有找到当期更新年累计后的余额记录");
				}
				for(int k=0;k<ytdcolumn.length;k++){
					ytdvalues[k]=dm.getItemValue(0, ytdcolumn[k]);
				}
			}
		}
	}
	
	/**
	 * 说明：更新本期以及以后会计期间的当前科目的"本期累计"金额，当往账簿写入新增数据时调用此方法
	 * @param con
	 * @param accountsetid
	 * @param accyear
	 * @param accmonth
	 * @param accinfo
	 * @param deptid
	 * @param employeeid
	 * @param companyid
	 * @param projectid
	 * @param goodsid
	 * @param ext1id
	 * @param ext2id
	 * @param ext3id
	 * @param ext4id
	 * @param ext5id
	 * @param ext6id
	 * @param profitcheck
	 * @param fmid
	 * @param valuesmap
	 * @param isInsert
	 * @param seqid
	 * @throws Exception
	 */
	public static void calcYtd(Connection con,String accountsetid,String accyear
			,String accmonth,TAccountInfo accinfo,String deptid,String employeeid,String companyid
			,String projectid,String goodsid,String ext1id,String ext2id,String ext3id
			,String ext4id,String ext5id,String ext6id,boolean profitcheck,String fmid
			,HashMap<String,String> valuesmap,boolean isInsert,String seqid) throws Exception{
		// On insert the row at seqid first gets its own ytd from the prior period; without
		// isInsert the seqid argument is not used and only later months change.
		if(isInsert){
			DBTableModel accountsetdm=getAccountsetDbmodel(con,accountsetid);
			if(accountsetdm==null || accountsetdm.getRowCount()==0){
				throw new Exception("没有找到账套信息！");
			}
			
			//上个会计期间
			String[] infos=getLastYearMonth(accyear, accmonth, accountsetdm);
			String lastyear=infos[0];
			String lastmonth=infos[1];
			String calcflag=infos[2];
			
			DBTableModel lastmodel=getBalanceDbmodel(con, accountsetid, lastyear, lastmonth, accinfo.getAccountid(), fmid);
			//建立上个会计期间余额的索引
			lastmodel.createIndex(indexcolumn);
			
			if(!(calcflag.equals("1"))){
				//查找上个会计期间的余额记录
				String[] indexvalues={lastyear,lastmonth,accinfo.getAccountid(),fmid,deptid,companyid,employeeid
						,projectid,goodsid,ext1id,ext2id,ext3id,ext4id,ext5id,ext6id};
				// indexvalues must follow indexcolumn order, which puts companyid before
				// employeeid although the parameters come the other way round.
				int[] frs=lastmodel.searchByindex(indexvalues);
				int fr=-1;
				if(frs!=null && frs.length>0){
					fr=frs[0];
				}
				
				//更新本期的"本期累计"
				updateYtdValue(con, seqid,calcflag,lastmodel,fr);
			}
		}
		
		//查找以后会计期间余额记录，重新计算年累计余额
		boolean[] itemflag={accinfo.isDeptflag(),accinfo.isCompanyflag(),accinfo.isEmployeeflag(),
				accinfo.isProjectflag(),accinfo.isGoodsflag(),accinfo.isExt1flag(),accinfo.isExt2flag(),
				accinfo.isExt3flag(),accinfo.isExt4flag(),accinfo.isExt5flag(),accinfo.isExt6flag()};
		String[] itemcolumn={"deptid","companyid","employeeid","projectid","goodsid","ext1id","ext2id",
				"ext3id","ext4id","ext5id","ext6id"};
		String[] itemvalues={deptid,companyid,employeeid,projectid,goodsid,ext1id,ext2id,ext3id,ext4id,
				ext5id,ext6id};
		
		SqlSelect select=new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("seqid");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		// Only months after accmonth in accyear are selected; the following year's rows are not
		// reached.
		select.where.addSubcond(new SqlWheresubcond("accmonth",">",accmonth,0));
		select.where("accountid",accinfo.getAccountid());
		select.where("fmid",fmid);
		// Dimensions the account does not use are matched as null or 0, so the selection keeps to
		// rows with exactly this account's key.
		for(int i=0;i<itemflag.length;i++){
			if(itemflag[i]){
				select.where(itemcolumn[i],itemvalues[i]);
			}else{
				select.where("nvl("+itemcolumn[i]+",0)","0");
			}
		}
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		// No later month holds this key, so there is nothing to carry forward.
		if(dm==null || dm.getRowCount()==0) return;
		//更新余额记录
		String[] ytdcolnames={"ytddebit","ytdcredit","ytddebitqty","ytdcreditqty",
				"ytdfmdebit","ytdfmcredit","ytdurdebit","ytdurcredit","ytdurdebitqty",
				"ytdurcreditqty","ytdurfmdebit","ytdurfmcredit"};
		String[] debitcols={"ytddebit","ytdfmdebit","ytdurdebit","ytdurfmdebit"};
		String[] creditcols={"ytdcredit","ytdfmcredit","ytdurcredit","ytdurfmcredit"};
		String[] plcols={"ytdprofitloss","ytdfmprofitloss","ytdurprofitloss","ytdurfmprofitloss"};//损益金额
		
		SqlUpdate update=null;
		for(int r=0;r<dm.getRowCount();r++){
			seqid=dm.getItemValue(r, "seqid");
			if(seqid==null || seqid.length()==0) continue;
			update=new SqlUpdate();
			update.table=new SqlTable("t_gl_accountbalance");
			//计算年累计值
			for(int i=0;i<ytdcolnames.length;i++){
				// Each of the twelve ytd columns gets the valuesmap amount stored under the same
				// name through SqlUpdateColumnAddvalue. The profit and loss columns are handled
				// only below.
				update.addColumnvalue(new SqlUpdateColumnAddvalue(ytdcolnames[i],Misc.formatMoney(valuesmap.get(ytdcolnames[i])),0));
			}
			//损益值(按科目余额方向计算借贷差额)
			if(profitcheck){
				for(int i=0;i<plcols.length;i++){
					// Direction 1 takes debit minus credit and any other direction takes credit
					// minus debit, at scale 2. With ytddebit 100 and ytdcredit 30, direction 1
					// gives 70 and the other gives -70.
					if(accinfo.getDirection()==1){
						update.addColumnvalue(new SqlUpdateColumnAddvalue(plcols[i],
								Misc.formatMoney(DecimalHelper.sub(valuesmap.get(debitcols[i]), valuesmap.get(creditcols[i]), 2)),0));
					}else{
						update.addColumnvalue(new SqlUpdateColumnAddvalue(plcols[i],
								Misc.formatMoney(DecimalHelper.sub(valuesmap.get(creditcols[i]), valuesmap.get(debitcols[i]), 2)),0));
					}
				}
			}
			
			update.where("seqid",seqid);
			SqlapiFactory.getDefault().execUpdate(con, update);
		}
	}
	
	/**
	 * Throws when the account set is missing, so callers get at least one row; row 0 supplies
	 * startyear, startmonth and isthirteenperiod.
	 */
	private static DBTableModel getAccountsetDbmodel(Connection con,String accountsetid) throws Exception{
		SqlSelect select=new SqlSelect("t_sys_accountset");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		if(dm==null || dm.getRowCount()==0){
			throw new Exception("没有找到账套信息！");
		}
		return dm;
	}
	
	/**
	 * May return an empty model; callers throw when the row they just updated cannot be read back.
	 */
	private static DBTableModel getBalanceDbmodel(Connection con,String seqid) throws Exception{
		SqlSelect select=new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("*");
		select.where("seqid",seqid);
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		return dm;
	}
	
	/**
	 * A null or empty accountid or fmid drops that filter, widening the result to all accounts or
	 * all fmid values of the period.
	 */
	private static DBTableModel getBalanceDbmodel(Connection con,String accountsetid,String accyear
			,String accmonth,String accountid,String fmid) throws Exception{
		SqlSelect select=new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);
		if(accountid!=null && accountid.length()>0){
			select.where("accountid",accountid);
		}
		if(fmid!=null && fmid.length()>0){
			select.where("fmid",fmid);
		}
		DBTableModel balancedm=SqlExecHelper.doSelect(con, select);
		return balancedm;
	}
	
	/**
	 * Finds the row in accmonth with the same account, fmid and dimensions as row balancerow of
	 * balancedm. Returns the first seqid, or null when there is none.
	 */
	private static String getBalanceSeq(Connection con,String accountsetid,String accyear
			,String accmonth,DBTableModel balancedm,int balancerow) throws Exception{
		SqlSelect select=new SqlSelect("t_gl_accountbalance");
		select.addSelectcolumn("seqid");
		select.where("accountsetid",accountsetid);
		select.where("accyear",accyear);
		select.where("accmonth",accmonth);

		select.where("accountid",balancedm.getItemValue(balancerow, "accountid"));
		select.where("fmid",balancedm.getItemValue(balancerow, "fmid"));
		String itemid="";
		for(int i=0;i<itemcols.length;i++){
			itemid=balancedm.getItemValue(balancerow, itemcols[i]);
			if(itemid==null || itemid.length()==0){
				select.where("nvl("+itemcols[i]+",0)", "0");
			}else{
				select.where(itemcols[i],itemid);
			}
		}
		DBTableModel dm=SqlExecHelper.doSelect(con, select);
		if(dm!=null && dm.getRowCount()>0){
			return dm.getItemValue(0, "seqid");
		}
		return null;
	}
	
	/**
	 * For flag 2, each ytd column becomes its period column plus the prior row's total: debit 100
	 * with prior ytddebit 250 is written as debit+250, giving 350. Flag 3 copies the period column
	 * alone.
	 */
	private static void updateYtdValue(Connection con,String seqid
			,String calcflag,DBTableModel lastmodel,int fr) throws Exception{
		String value="";
		SqlUpdate update=new SqlUpdate();
		update.table=new SqlTable("t_gl_accountbalance");
		if(calcflag.equals("2")){//期初余额
			for(int i=0;i<ytdcolumn.length;i++){
				if(fr>=0){
					value=lastmodel.getItemValue(fr, ytdcolumn[i]);
				}
				// A missing prior row or empty value counts as 0, so a key that is new in this
				// period starts from its own amounts.
				if(value==null || value.length()==0){
					value="0";
				}
				update.columnvalue(ytdcolumn[i],sumcolumn[i]+"+"+value,5);
			}
		}else if(calcflag.equals("3")){//年初期间
			for(int i=0;i<ytdcolumn.length;i++){
				update.columnvalue(ytdcolumn[i],sumcolumn[i],5);
			}
		}
		update.where("seqid",seqid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	
	private static void updateYtdValue(Connection con,String seqid,String[] ytdvalues) throws Exception{
		SqlUpdate update=new SqlUpdate();
		update.table=new SqlTable("t_gl_accountbalance");
		for(int i=0;i<ytdcolumn.length;i++){
			// Empty entries are replaced in the caller's array itself, so ytdvalues comes back
			// normalised.
			if(ytdvalues[i]==null || ytdvalues[i].length()==0){
				ytdvalues[i]="0";
			}
			update.columnvalue(ytdcolumn[i],sumcolumn[i]+"+"+ytdvalues[i],5);
		}
		update.where("seqid",seqid);
		SqlapiFactory.getDefault().execUpdate(con, update);
	}
	
	//获取当前会计期间之前的一个会计期间
	private static String[] getLastYearMonth(String accyear,String accmonth,DBTableModel accountsetdm) throws Exception{
		// Returns year, month and flag. Month is compared as text with "1", so January must arrive
		// as "1" to get flag 3.
		String[] infos=new String[3];
		String startyear=accountsetdm.getItemValue(0, "startyear");
		String startmonth=accountsetdm.getItemValue(0, "startmonth");
		if(accyear.equals(startyear)){
			// In the start period the prior lookup points at month 1 of startyear. Start month 5
			// therefore reads month 1 with flag 2, while a start month of 1 gets flag 3.
			if(accmonth.equals(startmonth)){
				infos[0]=startyear;
				infos[1]="1";
				if(accmonth.equals("1")){
					infos[2]="3";//进行年初期间
				}else{
					infos[2]="2";//进行期初余额
				}
			}else{//不是启用会计期间
				infos[0]=startyear;
				if(accmonth.equals("1")){
					infos[1]="1";
					infos[2]="3";//进行年初期间
				}else{
					infos[1]=DecimalHelper.sub(accmonth,"1", 0);
					infos[2]="2";//进行期初余额
				}
			}
		}else{//不是启用年度
			// January of any year gets flag 3, so the previous year is never read; other months
			// use the prior month of the same year, e.g. month 7 reads month 6.
			if(accmonth.equals("1")){
				infos[0]=accyear;
				infos[1]="1";
				infos[2]="3";//进行年初期间
			}else{
				infos[0]=accyear;
				infos[1]=DecimalHelper.sub(accmonth,"1", 0);
				infos[2]="2";//进行期初余额
			}
		}
		return infos;
	}

}
