/*
 * Computes values for report formula functions from general-ledger tables. It covers period and
 * year-to-date amounts, opening and closing balances, amounts against a counter-account taken from
 * vouchers, cash-flow totals and cells of saved reports. The balance methods read the account's
 * normal direction with getdc, query nfn_accountbalance by account-code prefix plus optional
 * department, employee, goods, company and project filters, then fold the rows into one decimal
 * string. Each row is signed by comparing its dc with the account direction or the requested
 * direction pdc. getend and getbegin first decrypt the model, and with a grouping column tjwd they
 * collapse it with processgroupv2 or processgroupv before folding.
 */
package com.callebex.tfn.gl.server.report;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.npserver.crypt.AccbalancecryptIF;
import com.callebex.npserver.crypt.Cryptsystem;
import com.callebex.npserver.server.RequestProcessorAdapter;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereExistsub;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.client.report.CalcContext;
import com.callebex.tfn.gl.client.report.ContextBean;

import java.sql.Connection;

public class ReportFuncProcessor extends RequestProcessorAdapter
  {
	String CMD = "年初函数";
	String CMD1 = "年末函数";
	String CMD2 = "月初函数";
	String CMD3 = "月末函数";
	String CMD4 = "取发生额函数";
     public int process(TUserinfo userinfo, ClientRequest req, ServerResponse resp) throws Exception
      {
    	// The cast throws ClassCastException if command 0 is not a StringCommand, so such requests
    	// never reach the adapter's process.
    	StringCommand sc = (StringCommand) req.commandAt(0);
    	return super.process(userinfo, req, resp);   
    	}
     
     /**
      * 用于计算借方、贷方发生额
      * @param con
      * @param accountid---科目编码
      * @param accountsetid---帐套
      * @param accyear---年度
      * @param accmonth---月份
      * @param departmentid--部门
      * @param employeeid--职员
      * @param goodsid--商品
      * @param companyid--往来单位
      * @param incunrec--包含未记账
      * @return 
      * @throws Exception
      */
     public String getfs(Connection con,String accountid,String accountsetid,String column,String accyear,String accmonth,String departmentid,String employeeid,String goodsid,String companyid,String incunrec,String projectid,String pdc) throws Exception{
 		String columnname = "";
 		String urcolumnname = "";
 		String dc = null;
 		// With an explicit pdc, dc stays null and only the pdc branches below are taken. Otherwise
 		// getdc supplies the direction: 1 means debit, and any other value, including 0 for an
 		// account not found, is treated as credit.
 		if (pdc != null && pdc.length() != 0) {
 		} else {
 			int d = this.getdc(accountsetid, accyear, accountid, con);
 			if (d == 1) {
 				dc = "借";
 			} else {
 				dc = "贷";
 			}
 		}
 		// The LIKE on accountid plus "%" matches the account and every sub-account whose code
 		// starts with it, so their balances are summed together.
 		SqlSelect sqlselect = new SqlSelect("nfn_accountbalance").where("accountid", "like",
 				accountid + "%", 1).where("accyear", accyear).where("accountsetid", accountsetid);
 		// Each of the twelve amount and quantity columns is summed through nvl(...,0), so null
 		// cells count as zero instead of nulling the sum.
 		for (String c : new String[] { "debit", "credit", "urdebit", "urcredit", "ytddebit", "ytdcredit", "debitqty",
 				"creditqty", "urdebitqty", "urcreditqty", "ytddebitqty", "ytdcreditqty" })
 			sqlselect.column("sum(nvl(" + c + ",0)) " + c);
 		if (departmentid != null && departmentid.length() > 0)
 			sqlselect.wherechar("departmentid", departmentid);
 		if (employeeid != null && employeeid.length() > 0)
 			sqlselect.wherechar("employeeid", employeeid);
 		if (goodsid != null && goodsid.length() > 0)
 			sqlselect.wherechar("goodsid", goodsid);
 		if (companyid != null && companyid.length() > 0) //增加对往来单位取数的支持
 			sqlselect.wherechar("companyid", companyid);
 		if(projectid!=null&&projectid.length()>0)
 			sqlselect.wherechar("PROJECTID", projectid);
 		sqlselect.where("accmonth", accmonth); //加上月份条件
 		sqlselect.group("accountid");
 		DBTableModel dm = SqlExecHelper.doSelect(con, sqlselect);
 		// No balance rows for the filters yields "0" rather than an empty string.
 		if (dm.getRowCount() == 0)
 			return "0";
 		// result starts empty, and DecimalHelper add/sub at scale 6 accumulate onto it. incunrec
 		// must be non-null, because every branch calls incunrec.equals.
 		String result = "";
 		// column chooses the source columns: 发生额 uses period debit/credit, 本年累计发生额 the ytd
 		// amounts, 本年累计发生数量 the ytd quantities, and any other value falls to the period quantities
 		// at the end.
 		if ("发生额".equals(column)) {
 			// With pdc only one side is taken: debit for 借, credit for anything else, plus the
 			// unposted side when incunrec is 是. Example: debit 100, urdebit 20, pdc 借, incunrec 是
 			// gives 120.
 			if (pdc != null && pdc.length() > 0) {
 				if (pdc.equals("借")) {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "debit"), 6);
 					if (incunrec.equals("是"))
 						result = DecimalHelper.add(result, dm.getItemValue(0, "urdebit"), 6);
 				} else {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "credit"), 6);
 					if (incunrec.equals("是"))
 						result = DecimalHelper.add(result, dm.getItemValue(0, "urcredit"), 6);
 				}
 			} else if (dc.equals("借")) {
 				result = DecimalHelper.add(result, dm.getItemValue(0, "debit"), 6);
 				result = DecimalHelper.sub(result, dm.getItemValue(0, "credit"), 6);
 				if (incunrec.equals("是")) {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "urdebit"), 6);
 					result = DecimalHelper.sub(result, dm.getItemValue(0, "urcredit"), 6);
 				}
 			} else {
 				// A credit-direction account nets credit minus debit, so movement on the account's
 				// own side comes out positive.
 				result = DecimalHelper.sub(result, dm.getItemValue(0, "debit"), 6);
 				result = DecimalHelper.add(result, dm.getItemValue(0, "credit"), 6);
 				if (incunrec.equals("是")) {
 					result = DecimalHelper.sub(result, dm.getItemValue(0, "urdebit"), 6);
 					result = DecimalHelper.add(result, dm.getItemValue(0, "urcredit"), 6);
 				}
 			}
 		} else if ("本年累计发生额".equals(column)) {
 			// The year-to-date branches add unposted amounts from the same urdebit/urcredit
 			// columns as the period branch, since no separate ytd unposted columns are selected.
 			if (pdc != null && pdc.length() > 0) {
 				if (pdc.equals("借")) {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "ytddebit"), 6);
 					if (incunrec.equals("是"))
 						result = DecimalHelper.add(result, dm.getItemValue(0, "urdebit"), 6);
 				} else {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "ytdcredit"), 6);
 					if (incunrec.equals("是"))
 						result = DecimalHelper.add(result, dm.getItemValue(0, "urcredit"), 6);
 				}
 			} else if (dc.equals("借")) {
 				result = DecimalHelper.add(result, dm.getItemValue(0, "ytddebit"), 6);
 				result = DecimalHelper.sub(result, dm.getItemValue(0, "ytdcredit"), 6);
 				if (incunrec.equals("是")) {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "urdebit"), 6);
 					result = DecimalHelper.sub(result, dm.getItemValue(0, "urcredit"), 6);
 				}
 			} else {
 				result = DecimalHelper.sub(result, dm.getItemValue(0, "ytddebit"), 6);
 				result = DecimalHelper.add(result, dm.getItemValue(0, "ytdcredit"), 6);
 				if (incunrec.equals("是")) {
 					result = DecimalHelper.sub(result, dm.getItemValue(0, "urdebit"), 6);
 					result = DecimalHelper.add(result, dm.getItemValue(0, "urcredit"), 6);
 				}
 			}
 		} else if ("本年累计发生数量".equals(column)) {
 			if (pdc != null && pdc.length() > 0) {
 				if (pdc.equals("借")) {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "ytddebitqty"), 6);
 					if (incunrec.equals("是"))
 						result = DecimalHelper.add(result, dm.getItemValue(0, "urdebitqty"), 6);
 				} else {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "ytdcreditqty"), 6);
 					if (incunrec.equals("是"))
 						result = DecimalHelper.add(result, dm.getItemValue(0, "urcreditqty"), 6);
 				}
 			} else if (dc.equals("借")) {
 				result = DecimalHelper.add(result, dm.getItemValue(0, "ytddebitqty"), 6);
 				result = DecimalHelper.sub(result, dm.getItemValue(0, "ytdcreditqty"), 6);
 				if (incunrec.equals("是")) {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "urdebitqty"), 6);
 					result = DecimalHelper.sub(result, dm.getItemValue(0, "urcreditqty"), 6);
 				}
 			} else {
 				result = DecimalHelper.sub(result, dm.getItemValue(0, "ytddebitqty"), 6);
 				result = DecimalHelper.add(result, dm.getItemValue(0, "ytdcreditqty"), 6);
 				if (incunrec.equals("是")) {
 					result = DecimalHelper.sub(result, dm.getItemValue(0, "urdebitqty"), 6);
 					result = DecimalHelper.add(result, dm.getItemValue(0, "urcreditqty"), 6);
 				}
 			}
 		} else {
 			// Fallback branch: period quantities, signed by the same pdc and direction rules as
 			// the amounts above.
 			if (pdc != null && pdc.length() > 0) {
 				if (pdc.equals("借")) {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "debitqty"), 6);
 					if (incunrec.equals("是"))
 						result = DecimalHelper.add(result, dm.getItemValue(0, "urdebitqty"), 6);
 				} else {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "creditqty"), 6);
 					if (incunrec.equals("是"))
 						result = DecimalHelper.add(result, dm.getItemValue(0, "urcreditqty"), 6);
 				}
 			} else if (dc.equals("借")) {
 				result = DecimalHelper.add(result, dm.getItemValue(0, "debitqty"), 6);
 				result = DecimalHelper.sub(result, dm.getItemValue(0, "creditqty"), 6);
 				if (incunrec.equals("是")) {
 					result = DecimalHelper.add(result, dm.getItemValue(0, "urdebitqty"), 6);
 					result = DecimalHelper.sub(result, dm.getItemValue(0, "urcreditqty"), 6);
 				}
 			} else {
 				result = DecimalHelper.sub(result, dm.getItemValue(0, "debitqty"), 6);
 				result = DecimalHelper.add(result, dm.getItemValue(0, "creditqty"), 6);
 				if (incunrec.equals("是")) {
 					result = DecimalHelper.sub(result, dm.getItemValue(0, "urdebitqty"), 6);
 					result = DecimalHelper.add(result, dm.getItemValue(0, "urcreditqty"), 6);
 				}
 			}
 		}
 		return result;
 	}
     
     /**
      * 取方向
      * @param accountsetid--帐套
      * @param accyear--年度
      * @param accountid---科目ID
      * @param con
      * @return
      * @throws Exception
      */
     public int getdc(String accountsetid,String accyear,String accountid,Connection con)throws Exception{
 		// Exact match on accountid in nfn_account for the year and account set. The direction
 		// column is parsed as an int, which throws NumberFormatException if it is empty or not
 		// numeric; 0 is returned when no account row exists.
 		SqlSelect select = new SqlSelect("nfn_account");
 		select.column("*").where("accyear", accyear).where("accountsetid", accountsetid).where("accountid", "=",
 				accountid, 1);
 		DBTableModel dm = execSelect(con, select);
 		if (dm.getRowCount() > 0)
 		{
 			return (Integer.valueOf(dm.getItemValue(0, "direction"))).intValue();
 		}
 		return 0;
 	}
     
     public TUserinfo getuser()
 	{
 		// A report calculation context bean, when present, supplies the user. Otherwise the
 		// current operator is used; getend and getbegin take the decryption account set from this
 		// user.
 		ContextBean bean = (ContextBean) CalcContext.get();
 		if (bean != null)
 		{
 			return bean.getUserinfo();
 		}
 		return TUserinfo.getCurrentoperator();
 	}
     /**
      * 取借方－贷方=余额 
      * @param con
      * @param accountid--科目ID
      * @param accountsetid--帐套
      * @param column--取数项名称
      * @param accyear--年度
      * @param accmonth--月份
      * @param departmentid--部门
      * @param employeeid--职员
      * @param goodsid--货品
      * @param companyid--往来单位
      * @param incunrec--包含未记账
      * @return
      * @throws Exception
      */
     public String getend(Connection con,String accountid,String accountsetid,String column,String accyear,String accmonth,String departmentid,String employeeid,String goodsid,String companyid,String incunrec,String projectid,String pdc,String tjwd)throws Exception{
 		// orgdc keeps the account's own direction for comparison, while dc may later be replaced
 		// by the direction requested in pdc.
 		int orgdc = this.getdc(accountsetid, accyear, accountid, con);
 		int dc = orgdc;
 
 		// All columns are selected because calcend needs the begin, debit, credit and unposted
 		// values of each row.
 		SqlSelect sqlselect = new SqlSelect("nfn_accountbalance").column("*").where("accountid", "like",
 				accountid + "%", 1).where("accyear", accyear).where("accountsetid", accountsetid);
 		if (departmentid != null && departmentid.length() > 0)
 			sqlselect.wherechar("departmentid", departmentid);
 		if (employeeid != null && employeeid.length() > 0)
 			sqlselect.wherechar("employeeid", employeeid);
 		if (goodsid != null && goodsid.length() > 0)
 			sqlselect.wherechar("goodsid", goodsid);
 		if (companyid != null && companyid.length() > 0) //增加往来单位取数
 			sqlselect.wherechar("companyid", companyid);
 		if(projectid!=null&&projectid.length()>0)
 			sqlselect.wherechar("PROJECTID", projectid);
 		sqlselect.where("accmonth", accmonth);
 		DBTableModel dm = execSelect(con, sqlselect);
 		if (dm.getRowCount() == 0)
 			return "0";
 		
 		//解密
 		AccbalancecryptIF accbcif = Cryptsystem.getInstance().getAccbalancecryptProvider(getuser().getAccountsetid());
 	    if (accbcif != null)
 	    	accbcif.decrypt(dm);

 		boolean isdefault = true;
 		boolean haspdc = false;
 		//计算方向为默认时的情况
 		if(pdc==null||pdc.length()==0||pdc.equals("默认"))
 		{
 				
 		}
 		else
 		{
 			// 借 maps to 1 and any other non-default text to 2. isdefault records whether the
 			// requested direction matches the account's own.
 			dc = pdc.equals("借") ? 1 : 2 ;
 			isdefault = dc==orgdc?true:false;
 			haspdc = true;
 		}
 		
 		String result = "0";
 		
 		//按照往来单位或者部门或者职员分类取数
 		if (tjwd == null) tjwd="";
 		// Grouping applies only for a non-blank tjwd other than 默认. processgroupv2 then writes
 		// computed closing values into column, so the loop reads column directly instead of
 		// calling calcend again.
 		boolean grouped = tjwd.trim().length()>0&&!tjwd.equals("默认");
 		if(grouped)
 			processgroupv2(dm,tjwd,column,incunrec);
 		
 		for (int row = 0; row < dm.getRowCount(); row++) {
 			// Each balance row carries its own direction in dc, which decides whether its value
 			// adds to or subtracts from the total.
 			int dctmp = Integer.valueOf(dm.getItemValue(row, "dc"));
 			String v = "0";

 	        v = grouped ? dm.getItemValue(row, column) : calcend(column, incunrec, dm, row, dctmp, v);
 	      
 	        // Without pdc, rows in the account's direction add and the others subtract, at scale
 	        // 2. Example: debit account, row dc 1 with 500 and row dc 2 with 200 gives 300.
 	        if (!haspdc)
         	{	//无方向
         		if (dc == dctmp) {
 	    			result = DecimalHelper.add(result, v, 2);
 	    		} else {	
 	    			result = DecimalHelper.sub(result, v, 2);
 	    		}
         	}
 	        else if (isdefault)
 	        {	//计算方向为借或贷,并且查询科目也是借(或贷)方向
 	        	if (dctmp != dc){
 	        		v = DecimalHelper.sub("0", v, 2);
 		    	}
 	        	if (DecimalHelper.comparaDecimal(v, "0") > 0)
 	        		result = DecimalHelper.add(result, v, 2);
 		    }
 	        else
 	        {	//计算方向为借或贷,并且与科目的方向相反时
 	        	// Requested direction opposite the account's: rows in that direction are negated,
 	        	// and negative results add as magnitudes. Example: pdc 贷 on a debit account, row
 	        	// dc 2 with 40 adds 40, row dc 1 with -15 adds 15, row dc 1 with 60 is skipped,
 	        	// giving 55.
 	        	if (dctmp == dc){
 	        		v = DecimalHelper.sub("0", v, 2);
 		    	}
 	        	if (DecimalHelper.comparaDecimal(v, "0") < 0){
 	        		v = DecimalHelper.sub("0", v, 2);
 	        		result = DecimalHelper.add(result, v, 2);
 	        	}
 	        }
 		}
 		return result;
 	}
     
     //按分类列汇总期末数，正数与非正数分开汇总
     private void processgroupv2(DBTableModel dm,String groupcolname,String sumcol,String incunrec)
     {
     	// Two empty models share dm's structure. dm1 collects groups whose closing value is
     	// positive and dm2 the rest, so debit-side and credit-side rows of one group stay apart.
     	DBTableModel dm1 = dm.copyStruct();
     	DBTableModel dm2 = dm.copyStruct();
     	
     	try
     	{
     		// A sort failure is only printed, and grouping continues over the rows in their
     		// existing order.
     		dm.sort(groupcolname + ":asc");
     	}catch(Exception e)
     	{
     		e.printStackTrace();
     	}
     	for (int row=0;row<dm.getRowCount();row++)
     	{
     		String gv = dm.getItemValue(row, groupcolname);
     		int dctmp = Integer.valueOf(dm.getItemValue(row, "dc"));
     		String v = "0";
     		// The closing value is computed per row with calcend before it is summed, unlike
     		// processgroupv, which sums the stored column as it is.
     		v = calcend(sumcol, incunrec, dm, row, dctmp, v);
     		if(DecimalHelper.comparaDecimal(v,"0")>0)
     		{
     			// A group's first row is appended and its other columns copied from the source
     			// row, so its dc comes from that first row. sumcol is then cleared so the add
     			// starts fresh. Example: group A rows 30, 20 and -10 give dm1 row A = 50 and dm2
     			// row A = -10.
     			int r = dm1.searchColumnvalue(groupcolname, gv);
     			if(r<0)
     			{
     				r = dm1.getRowCount();
     				dm1.appendRow();
     				dm1.bindDbmodel(dm, row, r);
     				dm1.setItemValue(r, sumcol, "");
     			}
     			dm1.setItemValue(r, sumcol, DecimalHelper.add(v, dm1.getItemValue(r, sumcol), 6));
     		}
     		else
     		{
     			int r = dm2.searchColumnvalue(groupcolname, gv);
     			if(r<0)
     			{
     				r = dm2.getRowCount();
     				dm2.appendRow();
     				dm2.bindDbmodel(dm, row, r);
     				dm2.setItemValue(r, sumcol, "");
     			}
     			dm2.setItemValue(r, sumcol, DecimalHelper.add(v, dm2.getItemValue(r, sumcol), 6));
     		}
     	}
     	// dm is emptied and refilled with the positive group rows followed by the non-positive
     	// ones, so the caller's model now holds at most two rows per group value.
     	dm.clearAll();
     	dm.bindMemds(dm1);
     	dm.bindMemds(dm2);
     }
     
     //按行的余额方向计算期末余额或期末数量，incunrec为"是"时包含未记账
     private String calcend(String column,String incunrec,DBTableModel dm,int row,int dctmp,String v)
     {
 		// For rows with dctmp 1 the closing value is begin + debit - credit; for other rows it is
 		// begin - debit + credit. incunrec 是 adds the unposted ur columns with the same signs.
 		// Example: debit row with begin 100, debit 40, credit 10 gives 130. Columns other than
 		// ENDBALANCE/ENDQTY (case-insensitive) return v unchanged.
 		if (incunrec.equals("是")) {
 			if (dctmp == 1) {
 				if (column.equalsIgnoreCase("ENDBALANCE")) {
 					v = DecimalHelper.add(v, dm.getItemValue(row, "beginbalance"), 6);
 					v = DecimalHelper.add(v, dm.getItemValue(row, "debit"), 6);
 					v = DecimalHelper.sub(v, dm.getItemValue(row, "credit"), 6);
 					v = DecimalHelper.add(v, dm.getItemValue(row, "urdebit"), 6);
 					v = DecimalHelper.sub(v, dm.getItemValue(row, "urcredit"), 6);
 				} else if (column.equalsIgnoreCase("ENDQTY")) {
 					v = DecimalHelper.add(v, dm.getItemValue(row, "beginqty"), 6);
 					v = DecimalHelper.add(v, dm.getItemValue(row, "debitqty"), 6);
 					v = DecimalHelper.sub(v, dm.getItemValue(row, "creditqty"), 6);
 					v = DecimalHelper.add(v, dm.getItemValue(row, "urdebitqty"), 6);
 					v = DecimalHelper.sub(v, dm.getItemValue(row, "urcreditqty"), 6);
 				}
 			} else if (column.equalsIgnoreCase("ENDBALANCE")) {
 				v = DecimalHelper.add(v, dm.getItemValue(row, "beginbalance"), 6);
 				v = DecimalHelper.sub(v, dm.getItemValue(row, "debit"), 6);
 				v = DecimalHelper.add(v, dm.getItemValue(row, "credit"), 6);
 				v = DecimalHelper.sub(v, dm.getItemValue(row, "urdebit"), 6);
 				v = DecimalHelper.add(v, dm.getItemValue(row, "urcredit"), 6);
 			} else if (column.equalsIgnoreCase("ENDQTY")) {
 				v = DecimalHelper.add(v, dm.getItemValue(row, "beginqty"), 6);
 				v = DecimalHelper.sub(v, dm.getItemValue(row, "debitqty"), 6);
 				v = DecimalHelper.add(v, dm.getItemValue(row, "creditqty"), 6);
 				v = DecimalHelper.sub(v, dm.getItemValue(row, "urdebitqty"), 6);
 				v = DecimalHelper.add(v, dm.getItemValue(row, "urcreditqty"), 6);
 			}
 		} else if (dctmp == 1) {
 			if (column.equalsIgnoreCase("ENDBALANCE")) {
 				v = DecimalHelper.add(v, dm.getItemValue(row, "beginbalance"), 6);
 				v = DecimalHelper.add(v, dm.getItemValue(row, "debit"), 6);
 				v = DecimalHelper.sub(v, dm.getItemValue(row, "credit"), 6);
 			} else if (column.equalsIgnoreCase("ENDQTY")) {
 				v = DecimalHelper.add(v, dm.getItemValue(row, "beginqty"), 6);
 				v = DecimalHelper.add(v, dm.getItemValue(row, "debitqty"), 6);
 				v = DecimalHelper.sub(v, dm.getItemValue(row, "creditqty"), 6);
 			}
 		} else if (column.equalsIgnoreCase("ENDBALANCE")) {
 			v = DecimalHelper.add(v, dm.getItemValue(row, "beginbalance"), 6);
 			v = DecimalHelper.sub(v, dm.getItemValue(row, "debit"), 6);
 			v = DecimalHelper.add(v, dm.getItemValue(row, "credit"), 6);
 		} else if (column.equalsIgnoreCase("ENDQTY")) {
 			v = DecimalHelper.add(v, dm.getItemValue(row, "beginqty"), 6);
 			v = DecimalHelper.sub(v, dm.getItemValue(row, "debitqty"), 6);
 			v = DecimalHelper.add(v, dm.getItemValue(row, "creditqty"), 6);
 		}
 		return v;
     }
     
     /**
      * 取银行现金流量
      * @return
      * @throws Exception
      */
     public String getCashFlow(Connection con,String cashflowid,String accountsetid,String isyeartotal,String column,String accyear,String accmonth) throws Exception{
    	 	// A single aggregate, the sum of cashflowamount aliased as counts, for one cash-flow
    	 	// id, year and account set.
    	 	String columnname = "sum(cashflowamount) as counts";

 			SqlSelect sqlselect = new SqlSelect("nfn_cashflow").column(columnname)
 	        .where("cashflowid", "=", cashflowid, 1)
 	        .where("accyear", "=", accyear, 1)
 	        .where("accountsetid",accountsetid);
 	        // column is spliced into the SQL text, so it must pass isColumnName first; otherwise
 	        // IllegalArgumentException is thrown before any query runs.
 	        if (!isColumnName(column))
 	        	throw new IllegalArgumentException("invalid column name: " + column);
 	        String columnp = "nvl("+column+",0)";
 	        // Only rows whose chosen column is non-zero, with null treated as zero, take part in
 	        // the sum.
 	        sqlselect.where(columnp, "!=", "0",0);
 	       // isyeartotal 是 sums every month up to and including accmonth; any other value sums
 	       // that month alone.
 	       if (!"是".equals(isyeartotal))
 	    	   sqlselect.where("accmonth", "=", accmonth, 0);
 	        else
 	        	sqlselect.where("accmonth", "<=", accmonth, 0);
 	        
 	        DBTableModel cashflowdm = execSelect(con, sqlselect);
 	    // An aggregate with no matching rows gives an empty counts value, which is returned as
 	    // "0".
 	    if(cashflowdm.getRowCount() == 1){
 	      String counts = cashflowdm.getItemValue(0, "counts");
 	      if(counts.length() == 0)
 	        counts = "0";
 	      return counts;
 	    }
 	    else
 	      return "0";
    	 }
     
     private static boolean isColumnName(String name)
     {
    	 // Accepts a letter followed by letters, digits, _, $ or #. Example: "amount_1" passes,
    	 // while "1a", "a b" and "a;b" fail. Character.isLetter also admits non-Latin letters.
    	 if (name == null || name.length() == 0 || !Character.isLetter(name.charAt(0)))
    		 return false;
    	 for (int i = 1; i < name.length(); i++) {
    		 char c = name.charAt(i);
    		 if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#')
    			 return false;
    	 }
    	 return true;
     }
     
     /**
      * 取月初数
      * @param con
      * @param accountid--科目ID
      * @param accountsetid--帐套
      * @param column--取数项名称
      * @param accyear--年度
      * @param accmonth--月份
      * @param departmentid--部门
      * @param employeeid--职员
      * @param goodsid--货品
      * @param companyid--往来单位
      * @return
      * @throws Exception
      */
     public String getbegin(Connection con,String accountid,String accountsetid,String column,String accyear,String accmonth,String departmentid,String employeeid,String goodsid,String companyid,String projectid,String pdc,String tjwd)throws Exception{
 		// Same account, year, month and dimension query as getend, but no unposted handling. The
 		// stored value of column, for example an opening balance, is read directly instead of
 		// being computed.
 		int orgdc = this.getdc(accountsetid, accyear, accountid, con);
 		int dc = orgdc;

 		SqlSelect sqlselect = new SqlSelect("nfn_accountbalance").column("*").where("accountid", "like",
 				accountid + "%", 1).where("accyear", accyear).where("accountsetid", accountsetid);
 		if (departmentid != null && departmentid.length() > 0)
 			sqlselect.wherechar("departmentid", departmentid);
 		if (employeeid != null && employeeid.length() > 0)
 			sqlselect.wherechar("employeeid", employeeid);
 		if (goodsid != null && goodsid.length() > 0)
 			sqlselect.wherechar("goodsid", goodsid);
 		if (companyid != null && companyid.length() > 0)
 			sqlselect.wherechar("companyid", companyid);
 		if(projectid!=null&&projectid.length()>0)
 			sqlselect.wherechar("PROJECTID", projectid);
 		sqlselect.where("accmonth", accmonth);
 		DBTableModel dm = execSelect(con, sqlselect);
 		if(dm.getRowCount() == 0)
 			return "0";

 		//解密
 		AccbalancecryptIF accbcif = Cryptsystem.getInstance().getAccbalancecryptProvider(getuser().getAccountsetid());
 	    if (accbcif != null)
 	    	accbcif.decrypt(dm);
 	    
 		// Here grouping runs before pdc is parsed, and processgroupv sums the raw column values.
 		if (tjwd == null) tjwd="";
 		if(tjwd.trim().length()>0&&!tjwd.equals("默认"))
 			processgroupv(dm,tjwd,column);
 		
 		boolean isdefault = true;
 		boolean haspdc = false;
 		//计算方向为默认时的情况
 		if(pdc==null||pdc.length()==0||pdc.equals("默认")){
 		}else{
 			dc = pdc.equals("借") ? 1 : 2 ;
 			isdefault = dc==orgdc?true:false;
 			haspdc = true;
 		}
 		String result = "0";
 		// Same signed fold as getend, at scale 2: account direction without pdc, otherwise the
 		// requested side only.
 		for (int row = 0; row < dm.getRowCount(); row++) {
 			int dctmp = Integer.valueOf(dm.getItemValue(row, "dc"));
 			String v = dm.getItemValue(row, column);
 			if(!haspdc)
 			{	//无计算方向
 				if (dc == dctmp) {//dc与accountbalance默认的方向相同
 					result = DecimalHelper.add(result, v, 2);
 				} else {
 					result = DecimalHelper.sub(result, v, 2);
 				}
 			}else if(isdefault)	{//计算方向为借或贷,并且查询科目也是借(或贷)方向
 		 			if (dctmp != dc) {
 						v = DecimalHelper.sub("0", v, 2);
 					}
 					if (DecimalHelper.comparaDecimal(v, "0") > 0) {
 						result = DecimalHelper.add(result, v, 2);
 					}
 			}else	{	//计算方向为借或贷,并且与科目的方向相反时
 					if (dctmp == dc) {
 						v = DecimalHelper.sub("0", v, 2);
 					}
 					if (DecimalHelper.comparaDecimal(v, "0") < 0) {
 						v = DecimalHelper.sub("0", v, 2);
 						result = DecimalHelper.add(result, v, 2);
 					}
 				}
 		}
 		return result;
 	}

     
     /**
      * 
      * @param accyear--年度
      * @param accountsetid--帐套
      * @param con
      * @return--月份
      * @throws Exception
      */
     public String getNcmonth(String accyear,String accountsetid,Connection con)throws Exception{
 		// Returns "1" for any arguments.
 		String accmonth = "1";
 		return accmonth;
 	}
     
     /**
      * 按对方科目取发生额或数量
      * @param con
      * @param accountid--科目ID
      * @param daccountid--对方科目
      * @param accountsetid--帐套
      * @param column--取数项名称
      * @param accyear--年度
      * @param accmonth--月份
      * @param departmentid--部门
      * @param employeeid--职员
      * @param goodsid--货品
      * @param companyid--往来单位
      * @param incunrec--包含未记账
      * @return
      * @throws Exception
      */
     public String getdfs(Connection con,String accountid,String daccountid,String accountsetid,String column,String accyear,String accmonth,String departmentid,String employeeid,String goodsid,String companyid,String incunrec,String projectid,String pdc)throws Exception{
 		String columnname = "";
 		String dc = null;
 		// The account's direction is looked up only when pdc is absent; otherwise dc stays null
 		// and only pdc is consulted below.
 		if(pdc==null||pdc.length()==0)
 		{
 			int d = this.getdc(accountsetid, accyear, accountid, con);
 			if(d==1)
 				dc = "借";
 			else
 				dc = "贷";
 		}
 		// Voucher headers and entries are joined on seqid and filtered to the account set and
 		// year.
 		SqlJoinSelect jselect=new SqlJoinSelect();
 		jselect.addTable(new SqlTable("nfn_voucher"));
 		jselect.addTable(new SqlTable("nfn_voucherentry"));
 		jselect.where.addJoincond(new SqlWhereJoincond("nfn_voucher.seqid","nfn_voucherentry.seqid"));
 		jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accountsetid","=",accountsetid,0));
 		jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accyear","=",accyear,0));
 		// A column containing 本年累计 takes months up to and including accmonth; any other column
 		// takes exactly accmonth.
 		if(column.indexOf("本年累计")>-1)
 			jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accmonth","<=",accmonth,0));
 		else
 			jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accmonth","=",accmonth,0));
 		// Unless incunrec is 是, only vouchers with posted = "1" are included.
 		if (!incunrec.equals("是"))
 			jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.posted","=","1",0));
 		jselect.where.addSubcond(new SqlWheresubcond("nfn_voucherentry.accountid","like",accountid+"%",1));
 		if(departmentid!=null&&departmentid.length()>0)
 			jselect.wherechar("departmentid", departmentid);
 		if(employeeid!=null&&employeeid.length()>0)
 			jselect.wherechar("employeeid", employeeid);
 		if(goodsid!=null&&goodsid.length()>0)
 			jselect.wherechar("goodsid", goodsid);
 		if (companyid != null && companyid.length() > 0)
 			jselect.wherechar("companyid", companyid);
 		if(projectid!=null&&projectid.length()>0)
 			jselect.wherechar("PROJECTID", projectid);
 		// Any column other than the two amount names selects quantities. Here pdc 借 sums the
 		// credit side and 贷 the debit side, and without pdc a debit account takes credit minus
 		// debit.
 		if (!"发生额".equals(column)&& !"本年累计发生额".equals(column))
         {	
             if(pdc!=null&&pdc.length()>0)
              {	
 				if (pdc.equals("借"))
 					columnname = "sum(creditqty)";
 				else
 					columnname = "sum(debitqty)";
              }
             else 
             {
 				if (dc.equals("借"))
 					columnname = "nvl(sum(creditqty),0)-nvl(sum(debitqty),0)";
 				else
 					columnname = "nvl(sum(debitqty),0)-nvl(sum(creditqty),0)";
             }
 		}
 		else
 		{
 			if(pdc!=null&&pdc.length()>0)
             {	
 				if (pdc.equals("借"))
 					columnname = "sum(credit)";
 				else
 					columnname = "sum(debit)";
             }
             else 
             {
 				if (dc.equals("借"))
 					columnname = "nvl(sum(credit),0)-nvl(sum(debit),0)";
 				else
 					columnname = "nvl(sum(debit),0)-nvl(sum(credit),0)";
             }
 		}
 		jselect.addSelectcolumn(" (" + columnname + ") as counts");
 		// The four side totals are selected as well, because the result below is built from them
 		// rather than from counts.
 		for (String c : new String[] { "credit", "debit", "creditqty", "debitqty" })
 			jselect.addSelectcolumn("nvl(sum(" + c + "),0) as " + c);
 	        
 		// The EXISTS subquery keeps only entries whose voucher, same seqid, also has an entry on
 		// daccountid, the counter-account.
 		SqlWhereExistsub sub=new SqlWhereExistsub();
 		SqlSelect select=new SqlSelect("nfn_voucherentry e");
 		select.column("1");
 		select.where("e.seqid","=","nfn_voucherentry.seqid",9);
 		select.wherechar("e.accountid",daccountid);
 		sub.setSubSelect(select);
 		jselect.where.addExistsub(sub);
 		// Grouping by accountid gives one row per matching sub-account, and voucherdm.sum adds a
 		// column across all those rows.
 		jselect.group("accountid");
 		DBTableModel voucherdm = SqlExecHelper.doSelect(con, jselect);
 		if(voucherdm.getRowCount() == 0)
 			return "0";
 		String result = "";
 		if (!"发生额".equals(column)&& !"本年累计发生额".equals(column))
         {	
             if(pdc!=null&&pdc.length()>0)
              {	
 				if (pdc.equals("借"))
 					result = voucherdm.sum("creditqty").toString();
               else
 					result = voucherdm.sum("debitqty").toString();
              }
             else 
             {	
 				// Example without pdc for a debit account: credit sum 300 and debit sum 50 give
 				// 250, at scale 6.
 				if (dc.equals("借"))
 				{
 					result = voucherdm.sum("creditqty").toString();
 					result = DecimalHelper.sub(result,voucherdm.sum("debitqty").toString(),6);
 				}
 				else
 				{
 					result = voucherdm.sum("debitqty").toString();
 					result = DecimalHelper.sub(result,voucherdm.sum("creditqty").toString(),6);
 				}
             }
 		}
 		else
 		{
 			if(pdc!=null&&pdc.length()>0)
             {	
 				if (pdc.equals("借"))
 					result = voucherdm.sum("credit").toString();
               else
 					result = voucherdm.sum("debit").toString();
              }
             else 
             {	
 				if (dc.equals("借"))
 				{
 					result = voucherdm.sum("credit").toString();
 					result = DecimalHelper.sub(result,voucherdm.sum("debit").toString(),6);
 				}
 				else
 				{
 					result = voucherdm.sum("debit").toString();
 					result = DecimalHelper.sub(result,voucherdm.sum("credit").toString(),6);
 				}
             }
 		}
 		return result;
 	}
     
     /**
      * 
      * @param con
      * @param reportname--报表名称
      * @param row---行号
      * @param col--列
      * @param type--类型
      * @param accountsetid--帐套
      * @param accyear--年度
      * @param accmonth--月份
      * @param quarter--季度
      * @return--对应被调用单元格的值
      * @throws Exception
      */
     public String getFromReport(Connection con,String reportname,String row,String col,String type,String accountsetid,String accyear,String accmonth,String quarter)throws Exception{
 		SqlSelect select = new SqlSelect("nfn_report");
 		select.column("*");
 		select.where("accountsetid", accountsetid);
 		select.where("accyear", accyear);
 		select.wherechar("reportname", reportname);
 		// type defaults to 月报. 月报 filters by month, 季报 by quarter, and any other type by year and
 		// name only; the first matching report's seqid is then used.
 		if(type==null||type.length()==0)
 			type="月报";
 		if("月报".equals(type))
 			select.where("accmonth", accmonth);
 		if("季报".equals(type))
 			select.where("quarter", quarter);
 		DBTableModel dm = execSelect(con,select);
 	    if(dm.getRowCount()==0)
 	    	return "0";
 	    String seqid = dm.getItemValue(0, "seqid");
 	    select = new SqlSelect("nfn_report_dtl");
 		select.column("*");
 		select.where("seqid", seqid);
 		// row and col are 1-based while rnum/colnum are stored 0-based. Example: row "3", col "2"
 		// looks up rnum 2, colnum 1. The cell's showstring text is returned, or "0" when the
 		// report or cell is missing.
 		select.where("rnum", DecimalHelper.sub(row,"1",0));
 		select.where("colnum",  DecimalHelper.sub(col,"1",0));
 		dm = execSelect(con,select);
 		if(dm.getRowCount()>0){
 			return dm.getItemValue(0, "showstring");
 		}
 		return "0";
 	}
     
     //取数时把金额分借贷算金额
     private void processgroupv(DBTableModel dm,String groupcolname,String sumcol )
     {
     	// Same positive/non-positive grouping as processgroupv2, but it sums the stored sumcol
     	// values and does not compute closing values.
     	DBTableModel dm1 = dm.copyStruct();
     	DBTableModel dm2 = dm.copyStruct();
     	
     	try
     	{
     		dm.sort(groupcolname + ":asc");
     	}catch(Exception e)
     	{
     		e.printStackTrace();
     	}
     	for (int row=0;row<dm.getRowCount();row++)
     	{
     		String gv = dm.getItemValue(row, groupcolname);
     		// Rows with a value above zero go to dm1 and all others to dm2. Each row's value is
     		// added onto the group's running total at scale 6.
     		String v = dm.getItemValue(row, sumcol);
     		if(DecimalHelper.comparaDecimal(v,"0")>0)
     		{
     			int r = dm1.searchColumnvalue(groupcolname, gv);
     			if(r<0)
     			{
     				r = dm1.getRowCount();
     				dm1.appendRow();
     				dm1.bindDbmodel(dm, row, r);
     				dm1.setItemValue(r, sumcol, "");
     			}
     			dm1.setItemValue(r, sumcol, DecimalHelper.add(v, dm1.getItemValue(r, sumcol), 6));
     		}
     		else
     		{
     			int r = dm2.searchColumnvalue(groupcolname, gv);
     			if(r<0)
     			{
     				r = dm2.getRowCount();
     				dm2.appendRow();
     				dm2.bindDbmodel(dm, row, r);
     				dm2.setItemValue(r, sumcol, "");
     			}
     			dm2.setItemValue(r, sumcol, DecimalHelper.add(v, dm2.getItemValue(r, sumcol), 6));
     		}
     	}
     	// dm now holds the positive group rows followed by the non-positive ones. Each group row
     	// keeps the other columns, including dc, of the group's first source row.
     	dm.clearAll();
     	dm.bindMemds(dm1);
     	dm.bindMemds(dm2);
     }
  }
