/*
 * Computes single figures for report formulas from ledger tables: period and year-to-date amounts
 * or quantities, opening and closing balances, cash-flow sums, amounts against a counterpart
 * account, and cells of stored reports. Each public method builds one query from the account set,
 * year and month, adds a filter for each optional dimension argument that is non-empty, and
 * reduces the rows to one decimal string, returning "0" when nothing matches. Balance methods read
 * the account's normal direction through getdc and decrypt the rows before use. They then fold
 * each row's sign into the total by comparing its "dc" value with that direction or with a
 * requested one. With a grouping column they first merge rows per group value through
 * processgroupv or processgroupv2.
 */
package com.callebex.tfn.rpt.server.report;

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
import com.callebex.tfn.rpt.client.report.CalcContext;
import com.callebex.tfn.rpt.client.report.ContextBean;

import java.sql.Connection;

/**
 * Request processor whose public methods take an open Connection and return numeric results as
 * strings rather than numbers.
 */
public class ReportFuncProcessor extends RequestProcessorAdapter {
  String CMD= "年初函数";
  
  String CMD1= "年末函数";
  
  String CMD2= "月初函数";
  
  String CMD3="月末函数";
  
  String CMD4="取发生额函数";
   

  @Override
  public int process(TUserinfo userinfo, ClientRequest request,
      ServerResponse response) throws Exception {
    // The cast throws ClassCastException if the first command is not a StringCommand; otherwise
    // handling is left to the adapter.
    StringCommand scmd = (StringCommand) request.commandAt(0);
    return super.process(userinfo,request,response);
  }

  /**
   * Returns the movement of an account and its sub-accounts for one month, as an amount or a
   * quantity. When pdc is given, only that side is summed; otherwise debit and credit are netted
   * by the account's own direction. The unposted "ur" columns are included only when incunrec is
   * "是".
   */
  public String getfs(Connection con, String accountid, String accountsetid,
      String column, String accyear, String accmonth,
      String departmentid, String employeeid, String goodsid, String companyid,
			String incunrec, String projectid, String pdc) throws Exception {

    String columnname = "";

    // 金额
    String debitname = "debit";
    String creditname = "credit";
    String ytddebitname = "ytddebit";
    String ytdcreditname = "ytdcredit";
    String urdebitname = "urdebit";
    String urcreditname = "urcredit";

    // 数量
    if (!"发生额".equals(column) && !"本年累计发生额".equals(column)) {
      debitname = "debitqty";
      creditname = "creditqty";
      ytddebitname = "ytddebitqty";
      ytdcreditname = "ytdcreditqty";
      urdebitname = "urdebitqty";
      urcreditname = "urcreditqty";
    }

    String ddc = null;
    // The account's direction is looked up only when no side was requested, because ddc is read
    // only in the branches without pdc. A direction of 1 maps to "借"; 0 (account not found), 2 and
    // any other value map to "贷".
    if (pdc == null || pdc.length() == 0) {
			int d = getdc(accountsetid, accyear, accountid, con);

			if (d == 1) {
        ddc ="借";
			} else {
        ddc="贷";
			}
    }

    // The LIKE on accountid plus "%" also matches every sub-account code that starts with the
    // given id, and nvl keeps null columns from turning a sum into null.
    SqlSelect sqlselect = new SqlSelect("nfn_accountbalance")
        .where("accountid", "like", accountid + "%", 1)
        .where("accyear", accyear).where("accountsetid", accountsetid);
    for (String c : new String[] { debitname, creditname, ytddebitname, ytdcreditname, urdebitname, urcreditname })
      sqlselect.column("sum(nvl(" + c + ",0)) " + c);

		// Each dimension filter is added only for a non-empty value, so a null or empty argument
		// means all values of that dimension.
		if (departmentid != null && departmentid.length() > 0) {
      sqlselect.wherechar("departmentid", departmentid);
		}

		if (employeeid != null && employeeid.length() > 0) {
      sqlselect.wherechar("employeeid", employeeid);
		}

		if (goodsid != null && goodsid.length() > 0) {
      sqlselect.wherechar("goodsid", goodsid);
		}

		if (companyid != null && companyid.length() > 0) {
      sqlselect.wherechar("companyid", companyid);
		}

		if (projectid != null && projectid.length() > 0) {
      sqlselect.wherechar("PROJECTID", projectid);
		}
    sqlselect.where("accmonth", accmonth);
    // Rows are grouped per account id, and every calculation below reads only row 0 of this
    // result.
    sqlselect.group("accountid");
   
    DBTableModel dbtablemodel = SqlExecHelper.doSelect(con,sqlselect);
		// With no matching rows the method returns "0" without reaching the side or direction
		// checks.
		if (dbtablemodel.getRowCount() == 0) {
      return "0";
		}
    String result = "";

    // Period amounts use debit and credit, the year-to-date labels use the ytd columns, and any
    // other label falls to the last branch using the period columns, which hold quantities by
    // then.
    if ("发生额".equals(column)) {
      if ((pdc != null && pdc.length() > 0)) {

        if (pdc.equals("借")) {
          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              debitname), 6);
          if (incunrec.equals("是")) {
            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urdebitname), 6);
          }
        } else {
          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              creditname), 6);
          if (incunrec.equals("是")) {
            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urcreditname), 6);
          }
        }

      } else {

        // Netting in the account's direction, for example debit 100, credit 30, urdebit 10,
        // urcredit 5 with incunrec "是" gives 100 - 30 + 10 - 5 = 75; a "贷" account would give -75.
        if (ddc.equals("借")) {
          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              debitname), 6);
          result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
              creditname), 6);

          if (incunrec.equals("是")) {
            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urdebitname), 6);
            result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
                urcreditname), 6);
          }

        } else {
          result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
              debitname), 6);
          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              creditname), 6);

          if (incunrec.equals("是")) {
            result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
                urdebitname), 6);
            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urcreditname), 6);
          }

        }

      }
    } else if ("本年累计发生额".equals(column)
        || "本年累计发生数量".equals(column)) {
			// The year-to-date side sums still add the same unposted ur columns as the period
			// case.
			if (pdc != null && pdc.length() > 0) {

				if (pdc.equals("借")) {
          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              ytddebitname), 6);
					if (incunrec.equals("是")) {
            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urdebitname), 6);
					}
				} else {
          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              ytdcreditname), 6);
					if (incunrec.equals("是")) {
            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urcreditname), 6);
					}
				}

			} else {

        if (ddc.equals("借")) {

          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              ytddebitname), 6);
          result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
              ytdcreditname), 6);

					if (incunrec.equals("是")) {
            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urdebitname), 6);
            result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
                urcreditname), 6);
					}

				} else {

          result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
              ytddebitname), 6);

          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              ytdcreditname), 6);

					if (incunrec.equals("是")) {
            result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
                urdebitname), 6);

            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urcreditname), 6);
					}

				}

			}
		} else {

			// Same side and netting rules as the period amount branch, applied to the quantity
			// columns selected at the top.
			if (pdc != null && pdc.length() > 0) {

				if (pdc.equals("借")) {

          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              debitname), 6);
					if (incunrec.equals("是")) {
            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urdebitname), 6);
					}

				} else {

          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              creditname), 6);
					if (incunrec.equals("是")) {
            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urcreditname), 6);
					}
				}

			} else {

        if (ddc.equals("借")) {
          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              debitname), 6);

          result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
              creditname), 6);

					if (incunrec.equals("是")) {
            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urdebitname), 6);
            result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
                urcreditname), 6);
					}

				} else {

          result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
              debitname), 6);

          result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
              creditname), 6);

					if (incunrec.equals("是")) {
            result = DecimalHelper.sub(result, dbtablemodel.getItemValue(0,
                urdebitname), 6);

            result = DecimalHelper.add(result, dbtablemodel.getItemValue(0,
                urcreditname), 6);
					}
				}

			}

		}

    // Results are computed at scale 6 here, while getend and getbegin total at scale 2.
    return result;

	}

  /**
   * 用于返回科目的余额方向
   */
  public int getdc(String accountsetid, String accyear, String accountid,
      Connection con) throws Exception {

    // 获取科目的余额方向
    SqlSelect select = new SqlSelect("nfn_account");
    select.column("*");
    select.where("accyear", accyear).where("accountsetid", accountsetid).where(
        "accountid", "=", accountid, 1);
    // The exact match on accountid, unlike the LIKE used for balances, reads the direction of the
    // given account only.
    DBTableModel dm = execSelect(con, select);

    if (dm.getRowCount() > 0) {
      // The direction column must hold an integer string; Integer.valueOf throws
      // NumberFormatException otherwise.
      return Integer.valueOf(dm.getItemValue(0, "direction")).intValue();
    }

    // 返回0 代表有问题
    return 0;

  }

  /**
   * Prefers the user attached to the current calculation context and uses the current operator
   * only when no context bean is set.
   */
  public TUserinfo getuser() {
    ContextBean contextbean=(ContextBean)CalcContext.get();
    if(contextbean!=null){
      return contextbean.getUserinfo();
    }
    return TUserinfo.getCurrentoperator();
  }
  /**
   * Returns a closing balance as a string at scale 2, summed across all matching balance rows and
   * their sign directions. Without tjwd, each row's closing value comes from calcend. With tjwd,
   * rows are first merged by that column and the merged column value is read directly.
   */
  public String getend(Connection con, String accountid, String accountsetid,
			String column, String accyear, String accmonth, String departmentid, String employeeid,
			String goodsid, String companyid, String incunrec, String projectid,String pdc,String tjwd) throws Exception {
    // orgdc keeps the account's own direction, while dc1 may be replaced below by the requested
    // side.
    int orgdc=this.getdc(accountsetid, accyear, accountid, con);
    int dc1=orgdc;//科目会计方向

    // All columns are selected because calcend and the grouping step read begin, debit, credit and
    // unposted columns, plus "dc", by name.
    SqlSelect sqlselect = new SqlSelect("nfn_accountbalance")
        .column("*").where("accountid", "like", accountid+"%", 1)
        .where("accyear", accyear)
        .where("accountsetid",accountsetid);

		if (departmentid != null && departmentid.length() > 0) {
      sqlselect.wherechar("departmentid", departmentid);
		}

		if (employeeid != null && employeeid.length() > 0) {
      sqlselect.wherechar("employeeid", employeeid);
		}

		if (goodsid != null && goodsid.length() > 0) {
      sqlselect.wherechar("goodsid", goodsid);
		}

		if (companyid != null && companyid.length() > 0) {
      sqlselect.wherechar("companyid", companyid);
		}

		if (projectid != null && projectid.length() > 0) {
      sqlselect.wherechar("PROJECTID", projectid);
		}
    
    sqlselect.where("accmonth", accmonth);
    DBTableModel dbtablemodel = execSelect(con, sqlselect);
		if (dbtablemodel.getRowCount() == 0) {
      // Returning here skips decryption and grouping when there is nothing to total.
      return "0";
		}
    //解密
    AccbalancecryptIF accbcif=Cryptsystem.getInstance().getAccbalancecryptProvider(this.getuser().getAccountsetid());
    // The decryption provider is chosen by the calling user's account set, not the accountsetid
    // argument; with no provider the rows are used as read.
    if(accbcif!=null){
      accbcif.decrypt(dbtablemodel);
    }
    boolean isdefault=true;//默认方向 
    boolean haspdc=false;
    // "默认" counts the same as an empty pdc. Any other non-empty value that is not "借" requests
    // direction 2.
    if (pdc != null && pdc.length() != 0 && !pdc.equals("默认")) {
    	if(pdc.equals("借")) dc1=1;else dc1=2; 
      isdefault=(dc1==orgdc);//确定方向
      haspdc=true;
    }
    
    String result = "0";
    if(tjwd==null) tjwd="";
    // "默认" or blank means no grouping; any other text is taken as the name of the column to group
    // on.
    boolean grouped = tjwd.trim().length()>0&&(!tjwd.equals("默认"));
    if (grouped) {
      processgroupv2(dbtablemodel, tjwd,  column, incunrec);
    }
    for (int i = 0; i < dbtablemodel.getRowCount(); i++) {
      int dctmp= Integer.valueOf(dbtablemodel.getItemValue(i, "dc")).intValue();
    	String v="0";
    	// After grouping, the requested column already holds the summed closing value written by
    	// processgroupv2, so calcend is not called a second time.
    	v=grouped?dbtablemodel.getItemValue(i, column):calcend(column, incunrec, dbtablemodel, i,dctmp,v); 
      // Without a requested side, rows in the account direction add and others subtract: rows (dc
      // 1, 80) and (dc 2, 30) on a debit account give 80 - 30 = 50.
      if(!haspdc){
//      	默认得显示： 借方显示 借,贷方显示贷，各口径合计 
      	if(dc1==dctmp){
      		result = DecimalHelper.add(result, v, 2);	
      	}else{
      		result = DecimalHelper.sub(result, v, 2);
      	}
      }else if(isdefault){//为默认方向口径--默认方向显示正的，非默认方向显示负的，要把非默认方向且正的清零
      	// When the requested side matches the account direction, rows of the other direction are
      	// negated and only positive results are kept: (dc 1, 80) adds 80, while (dc 2, -20)
      	// becomes 20 and also adds.
      	if(dctmp!=dc1) v=DecimalHelper.sub("0",v, 2);
      	if(DecimalHelper.comparaDecimal(v, "0")>0)
      		result = DecimalHelper.add(result, v, 2);
      }else{//非默认方向：为非默认方向且正的，则显示，负的清零--乘于-1

      	// For the opposite side, only the parts that end up negative are kept, flipped positive:
      	// with dc1 2 on a debit account, row (dc 1, -40) adds 40, row (dc 2, 20) becomes -20 and
      	// adds 20, and row (dc 1, 50) is dropped.
      	if(dctmp==dc1) v=DecimalHelper.sub("0",v, 2);
      	if(DecimalHelper.comparaDecimal(v, "0")<0){
      		v=DecimalHelper.sub("0",v, 2);
      		result = DecimalHelper.add(result, v, 2);	
      	}
      }
    }
    
    // The result starts at "0", so it stays "0" when every row is filtered out by the side rules.
    return result;
  }  
  /**
   * 按分组字段合计期末数，正数与非正数分开合计
   * @param groupcolname
   * @param sumcol
   */
  private void processgroupv2(DBTableModel dbtablemodel, String groupcolname, String sumcol,String incunrec) {
    // Positive group totals collect in rdbm and zero or negative ones in fdbm, so one group value
    // can end up as two rows with opposite signs.
    DBTableModel rdbm=dbtablemodel.copyStruct();//正向数
    DBTableModel fdbm=dbtablemodel.copyStruct();
//		按分组字段排序
		try {
			// A failed sort is printed and ignored. The grouping still works because each group
			// row is found by searchColumnvalue, not by adjacency.
			dbtablemodel.sort(groupcolname + ":asc");
		} catch (Exception ex) {
		  ex.printStackTrace();
		}
//		再判断分组字段是不是相当，同时判断正负值，合计;
    for (int i = 0; i < dbtablemodel.getRowCount(); i++) {
      // Each source row's closing value is computed with its own dc before being merged, so the
      // sign split reflects that row's direction.
      String gv = dbtablemodel.getItemValue(i, groupcolname);
      int dctmp= Integer.valueOf(dbtablemodel.getItemValue(i, "dc")).intValue();
    	String v="0";
    	v=calcend(sumcol, incunrec, dbtablemodel, i,dctmp,v);
//    	正数合计
      if (DecimalHelper.comparaDecimal(v, "0")>0) {
       // The first row met for a group value appends a new row bound from source row i. Its sum
       // column is blanked before the first add so the source value is not counted twice.
       int r=rdbm.searchColumnvalue(groupcolname, gv); 
       if(r<0){
         r=rdbm.getRowCount();
         rdbm.appendRow();
         rdbm.bindDbmodel(dbtablemodel, i, r);
         rdbm.setItemValue(r, sumcol, "");
       }
       rdbm.setItemValue(r, sumcol, DecimalHelper.add(v, rdbm.getItemValue(r, sumcol), 6));
      }else{
        int r=fdbm.searchColumnvalue(groupcolname, gv); 
        if(r<0){
          r=fdbm.getRowCount();
          fdbm.appendRow();
          fdbm.bindDbmodel(dbtablemodel, i, r);
          fdbm.setItemValue(r, sumcol, "");
        }
        fdbm.setItemValue(r, sumcol, DecimalHelper.add(v, fdbm.getItemValue(r, sumcol), 6));
      }
    }
    // The source model is emptied and refilled with the positive totals first and the non-positive
    // totals after, and getend then iterates over these merged rows.
    dbtablemodel.clearAll();
    dbtablemodel.bindMemds(rdbm);
    dbtablemodel.bindMemds(fdbm);
  }
	
  /**
   * @param cm
   * @param incunrec
   * @param ds
   * @param i
   * @param dc
   * @param v
   */
  private String calcend(String cm, String incunrec, DBTableModel ds, int i,int dc,String v) {
    // Closing value = begin ± debit ∓ credit, with the unposted debit and credit added the same
    // way when incunrec is "是". For example, dc 1 with begin 200, debit 50, credit 30 gives 220,
    // and dc 2 gives 200 - 50 + 30 = 180.
    if (incunrec.equals("是")) {
    	   if(dc==1){
            //    		<%=(="beginbalance"+" + "+="debit"+" - "+="credit"+" + "+="urdebit"+" - "+="urcredit")>%>;
      	   if(cm.equalsIgnoreCase("ENDBALANCE")){
      		   v = DecimalHelper.add(v, ds.getItemValue(i, "beginbalance"),6);
      		   v = DecimalHelper.add(v, ds.getItemValue(i, "debit"),6);
      		   v = DecimalHelper.sub(v, ds.getItemValue(i, "credit"),6);
      		   v = DecimalHelper.add(v, ds.getItemValue(i, "urdebit"),6);
      		   v = DecimalHelper.sub(v, ds.getItemValue(i, "urcredit"),6);
      	   }else if(cm.equalsIgnoreCase("ENDQTY")){
      		  v = DecimalHelper.add(v, ds.getItemValue(i, "beginqty"),6);
      		  v = DecimalHelper.add(v, ds.getItemValue(i, "debitqty"),6);
      		  v = DecimalHelper.sub(v, ds.getItemValue(i, "creditqty"),6);
      		  v = DecimalHelper.add(v, ds.getItemValue(i, "urdebitqty"),6);
      		  v = DecimalHelper.sub(v, ds.getItemValue(i, "urcreditqty"),6);
      	   }
    	   }else{
    	       // v=<%=(="beginbalance"+" - "+="debit"+"  + "+="credit"+" - "+="urdebit"+" + "+="urcredit")>%>;
      	   if(cm.equalsIgnoreCase("ENDBALANCE")){
		  		v = DecimalHelper.add(v, ds.getItemValue(i, "beginbalance"),6);
		  		v = DecimalHelper.sub(v, ds.getItemValue(i, "debit"),6);
		  		v = DecimalHelper.add(v, ds.getItemValue(i, "credit"),6);
		  		v = DecimalHelper.sub(v, ds.getItemValue(i, "urdebit"),6);
		  		v = DecimalHelper.add(v, ds.getItemValue(i, "urcredit"),6);
      	   }else if(cm.equalsIgnoreCase("ENDQTY")){
      		   v = DecimalHelper.add(v, ds.getItemValue(i, "beginqty"),6);
      		   v = DecimalHelper.sub(v, ds.getItemValue(i, "debitqty"),6);
      		   v = DecimalHelper.add(v, ds.getItemValue(i, "creditqty"),6);
      		   v = DecimalHelper.sub(v, ds.getItemValue(i, "urdebitqty"),6);
      		   v = DecimalHelper.add(v, ds.getItemValue(i, "urcreditqty"),6);
      	   }
    	   }
		} else {
	    	   // Without unposted entries, only begin, debit and credit contribute; the direction
	    	   // rule is the same as above.
	    	   if(dc==1){
		    	   if(cm.equalsIgnoreCase("ENDBALANCE")){
		      		 v = DecimalHelper.add(v, ds.getItemValue(i, "beginbalance"),6);
		      		 v = DecimalHelper.add(v, ds.getItemValue(i, "debit"),6);
		      		 v = DecimalHelper.sub(v, ds.getItemValue(i, "credit"),6);
		    	   }else if(cm.equalsIgnoreCase("ENDQTY")){
		    		   v = DecimalHelper.add(v, ds.getItemValue(i, "beginqty"),6);
		    		   v = DecimalHelper.add(v, ds.getItemValue(i, "debitqty"),6);
		    		   v = DecimalHelper.sub(v, ds.getItemValue(i, "creditqty"),6);
		    	   }
		    	   }else{
		    		   if(cm.equalsIgnoreCase("ENDBALANCE")){
				    	  v = DecimalHelper.add(v, ds.getItemValue(i, "beginbalance"),6);
				    	  v = DecimalHelper.sub(v, ds.getItemValue(i, "debit"),6);
				    	  v = DecimalHelper.add(v, ds.getItemValue(i, "credit"),6);	    			   
		    		   }else if(cm.equalsIgnoreCase("ENDQTY")){
		    			   v = DecimalHelper.add(v, ds.getItemValue(i, "beginqty"),6);
		    			   v = DecimalHelper.sub(v, ds.getItemValue(i, "debitqty"),6);
		    			   v = DecimalHelper.add(v, ds.getItemValue(i, "creditqty"),6);
		    		   }
		    	   }
		}
    		// A column name other than ENDBALANCE or ENDQTY, compared case-insensitively, leaves v
    		// as passed in, which callers set to "0".
    		return v;
	}

	/**
	 * Sums cash flow amounts for one cash flow row. With isyeartotal "是", months up to and
	 * including accmonth are summed; otherwise only accmonth.
	 */
	public String getCashFlow(Connection con, String cashflowid, String accountsetid,
      String isyeartotal, String column, String accyear, String accmonth)
    throws Exception {

    // 列名直接拼进SQL，只接受简单标识符
    if (column == null || !column.matches("[A-Za-z0-9_.]+")) {
      return "0";
    }

    // Only cashflowamount is summed; the requested column serves only as a non-zero filter below.
    String columnname="sum(cashflowamount) as counts";
   
    SqlSelect sqlselect = new SqlSelect("nfn_cashflow").column(columnname);
		sqlselect.where("cashflowid", "=", cashflowid, 1).where("accyear", "=",
        accyear, 1).where("accountsetid", accountsetid);
    // Rows whose requested column is null or zero are excluded, so the sum covers only rows that
    // carry a value in that column.
    sqlselect.where("nvl("+column+",0)", "!=", "0", 0);
		// Any isyeartotal other than "是", including null, limits the sum to the single month.
		if (!"是".equals(isyeartotal)) {
      sqlselect.where("accmonth", "=", accmonth, 0);
		} else{
      sqlselect.where("accmonth","<=", accmonth, 0);
			}

    DBTableModel cashflowdm = execSelect(con, sqlselect);

    // An aggregate without grouping yields one row. A null sum comes back as an empty string and
    // is turned into "0".
    if (cashflowdm.getRowCount() == 1) {
      String counts=cashflowdm.getItemValue(0, "counts");
      if(counts.length()==0) counts="0";
      return counts;
        }
    return "0";
		}

	/**
	 * Returns an opening balance with the same direction and side rules as getend. It reads the
	 * requested column directly from each row instead of computing it, and unposted entries play
	 * no part.
	 */
	public String getbegin(Connection con, String accountid, String accountsetid,
			String column, String accyear, String accmonth, String departmentid, String employeeid,
			String goodsid, String companyid, String projectid,String pdc,String tjwd) throws Exception {

    // The account direction is read even when no rows match, since it is fetched before the
    // balance query.
    int orgdc=this.getdc(accountsetid, accyear, accountid, con);
    int dc1=orgdc;//科目会计方向
    SqlSelect sqlselect = new SqlSelect("nfn_accountbalance")
        .column("*").where("accountid", "like", accountid+"%", 1)
        .where("accyear", accyear)
        .where("accountsetid",accountsetid);
    if(departmentid!=null&&departmentid.length()>0){
      sqlselect.wherechar("departmentid",departmentid);
    }
		if (employeeid != null && employeeid.length() > 0) {
      sqlselect.wherechar("employeeid", employeeid);
		}

		if (goodsid != null && goodsid.length() > 0) {
      sqlselect.wherechar("goodsid", goodsid);
		}

		if (companyid != null && companyid.length() > 0) {
      sqlselect.wherechar("companyid", companyid);
		}

		if (projectid != null && projectid.length() > 0) {
      sqlselect.wherechar("PROJECTID", projectid);
		}    
    sqlselect.where("accmonth", accmonth);
    DBTableModel dbtablemodel = execSelect(con, sqlselect);
		if (dbtablemodel.getRowCount() == 0) {
      return "0";
		}
    //解密
    AccbalancecryptIF accbcif=Cryptsystem.getInstance().getAccbalancecryptProvider(this.getuser().getAccountsetid());
    if(accbcif!=null){
      accbcif.decrypt(dbtablemodel);
    }
    String result = "0";

    if(tjwd==null) tjwd="";
    // Grouping is done before the side is resolved; order does not matter here because
    // processgroupv only sums the column and does not look at "dc".
    if (tjwd.trim().length()>0&&(!tjwd.equals("默认"))) {
      processgroupv(dbtablemodel, tjwd,  column);
		}
    boolean isdefault=true;//默认方向 
    boolean haspdc=false;
    if (pdc != null && pdc.length() != 0 && !pdc.equals("默认")) {
      if(pdc.equals("借")) dc1=1;else dc1=2;//条件指定方向
      isdefault=(dc1==orgdc);//确定方向
      haspdc=true;
    } 
    for (int i = 0; i < dbtablemodel.getRowCount(); i++) {
      int dctmp= Integer.valueOf(dbtablemodel.getItemValue(i, "dc")).intValue();
    	// Unlike getend, the column is taken as stored, so it must name a column present in
    	// nfn_accountbalance.
    	String v=dbtablemodel.getItemValue(i, column);
      if(!haspdc){
//      	默认得显示： 借方显示 借,贷方显示贷，各口径合计 
      	if(dc1==dctmp){
      		result = DecimalHelper.add(result, v, 2);	
      	}else{
      		result = DecimalHelper.sub(result, v, 2);
      	}
      }else if(isdefault){//为默认方向口径--默认方向显示正的，非默认方向显示负的，要把非默认方向且正的清零
      	// Same rules as in getend: matching side keeps only positive signed values, opposite side
      	// keeps only the negative parts, flipped positive.
      	if(dctmp!=dc1) v=DecimalHelper.sub("0",v, 2);
      	if(DecimalHelper.comparaDecimal(v, "0")>0)
      		result = DecimalHelper.add(result, v, 2);
      }else{//非默认方向：为非默认方向且正的，则显示，负的清零--乘于-1
      	if(dctmp==dc1) v=DecimalHelper.sub("0",v, 2);
      	if(DecimalHelper.comparaDecimal(v, "0")<0){
      		v=DecimalHelper.sub("0",v, 2);
      		result = DecimalHelper.add(result, v, 2);	
      	}
      }
    }

    return result;
  }

  public String getNcmonth(String accyear, String accountsetid, Connection con)
			throws Exception {
    String accmonth="1";
    return accmonth;
  }

  /**
   * Returns the movement of an account recorded in vouchers that also contain the counterpart
   * account daccountid. It reads voucher entries instead of balance rows, so posting status and
   * the period range are filtered on the voucher header.
   */
  public String getdfs(Connection con, String accountid, String daccountid, String accountsetid,
			String column, String accyear, String accmonth, String departmentid, String employeeid,
			String goodsid, String companyid, String incunrec, String projectid,String pdc) throws Exception {
    String columnname="";
    String ddc=null;
    // As in getfs, the direction is fetched only when no side is given, and a direction other than
    // 1 is treated as "贷".
    if (pdc == null || pdc.length() == 0) {
      int d=this.getdc(accountsetid, accyear, accountid, con );
      if(d==1){
      	ddc="借";
      }else{
      	ddc="贷";
      }
    }

    // Vouchers and their entries are joined on seqid, and the set, year and month conditions apply
    // to the voucher header.
    SqlJoinSelect jselect = new SqlJoinSelect();
    jselect.addTable(new SqlTable("nfn_voucher"));
    jselect.addTable(new SqlTable("nfn_voucherentry"));
    jselect.where.addJoincond(new SqlWhereJoincond("nfn_voucher.seqid", "nfn_voucherentry.seqid"));
    jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accountsetid", "=", accountsetid, 0));
    jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accyear", "=", accyear, 0));
	// Any column text containing "本年累计" turns the month filter into months up to and including
	// accmonth.
	if(column.indexOf("本年累计")>-1)
    	jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accmonth", "<=", accmonth, 0));
    else
    	jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.accmonth", "=", accmonth, 0));
		// Unless unposted entries are included, only vouchers with posted "1" count.
		if(!incunrec.equals("是")){
        	jselect.where.addSubcond(new SqlWheresubcond("nfn_voucher.posted", "=", "1", 0));
		}
        // The prefix match takes in sub-accounts of accountid on the entry side.
        jselect.where.addSubcond(new SqlWheresubcond("nfn_voucherentry.accountid", "like", accountid + "%", 1));
		if(departmentid!=null && departmentid.length()>0){
        	jselect.wherechar("departmentid",departmentid);
			}

		if(employeeid!=null && employeeid.length()>0){
        	jselect.wherechar("employeeid",employeeid);
			}

		if(goodsid!=null && goodsid.length()>0){
        	jselect.wherechar("goodsid",goodsid);
			}

		if(companyid!=null && companyid.length()>0){
        	jselect.wherechar("companyid",companyid);
			}

		if(projectid!=null && projectid.length()>0){
        	jselect.wherechar("PROJECTID",projectid);
			}


    // The requested side selects the opposite entry column: "借" sums credit and anything else sums
    // debit. Netting without a side also puts the opposite column first.
    if("发生额".equals(column) || "本年累计发生额".equals(column)) {
       if(pdc!=null&&pdc.length()>0){

				if(pdc.equals("借")){
            columnname="sum(credit)";
				} else {
            columnname="sum(debit)";
        }

			} else {

				if(ddc.equals("借")){
            columnname="nvl(sum(credit),0)-nvl(sum(debit),0)";
				}else{
            columnname="nvl(sum(debit),0)-nvl(sum(credit),0)";
        }

			}
    } else {
       if(pdc!=null&&pdc.length()>0){

				if(pdc.equals("借")){
            columnname="sum(creditqty)";
				} else {
            columnname="sum(debitqty)";
				}

			} else {

				if(ddc.equals("借")){
            columnname="nvl(sum(creditqty),0)-nvl(sum(debitqty),0)";
				}else{
            columnname="nvl(sum(debitqty),0)-nvl(sum(creditqty),0)";
        }

      }
    }
    // Besides the counts expression, the four plain sums are selected because the result below is
    // taken from them, not from counts.
    jselect.addSelectcolumn(" ("+columnname+") as counts");
    for (String c : new String[] { "credit", "debit", "creditqty", "debitqty" })
      jselect.addSelectcolumn("nvl(sum("+c+"),0) as "+c);

    // 只取同一凭证中含有对方科目的分录
    SqlWhereExistsub sub=new SqlWhereExistsub();
    // The EXISTS subquery keeps an entry only when another entry e in the same voucher (same
    // seqid) has accountid equal to daccountid.
    SqlSelect select=new SqlSelect("nfn_voucherentry e");
    select.column("1");
    select.where("e.seqid", "=", "nfn_voucherentry.seqid", 9);
    select.wherechar("e.accountid",daccountid);
    sub.setSubSelect(select);
    jselect.where.addExistsub(sub);
    jselect.group("accountid");
    // Grouping by account id yields one row per matching sub-account; the sums below add over all
    // of these rows.
    DBTableModel entrydm = SqlExecHelper.doSelect(con,jselect);

		if (entrydm.getRowCount() == 0) {
      return "0";
    }
    String result = "";
    if("发生额".equals(column) || "本年累计发生额".equals(column)) {
       if(pdc!=null&&pdc.length()>0){

				if(pdc.equals("借")){
            result=entrydm.sum("credit").toString();
				} else {
            result=entrydm.sum("debit").toString();
        }

			} else {

				// Netting for a "借" account, for example credit 300 and debit 100 across the rows,
				// gives 300 - 100 = 200.
				if(ddc.equals("借")){
            result=entrydm.sum("credit").toString();
            result=DecimalHelper.sub(result,entrydm.sum("debit").toString(),6);
				}else{
            result=entrydm.sum("debit").toString();
            result=DecimalHelper.sub(result,entrydm.sum("credit").toString(),6);
        }

			}
    } else {
       if(pdc!=null&&pdc.length()>0){

				if(pdc.equals("借")){
            result=entrydm.sum("creditqty").toString();
				} else {
            result=entrydm.sum("debitqty").toString();
				}

			} else {

				if(ddc.equals("借")){
            result=entrydm.sum("creditqty").toString();
            result=DecimalHelper.sub(result,entrydm.sum("debitqty").toString(),6);
				}else{
            result=entrydm.sum("debitqty").toString();
            result=DecimalHelper.sub(result,entrydm.sum("creditqty").toString(),6);
        }

      }
    }
    return result;
	}

  /**
   * Reads a cell's display text from a stored report. The header is chosen by account set, year
   * and report name, with a month filter for "月报", a quarter filter for "季报" and no period filter
   * for any other type.
   */
  public String getFromReport(Connection con, String reportname, String row,
      String col, String type, String accountsetid, String accyear, String accmonth, String quarter)
			throws Exception {
    SqlSelect select=null;
    select = new SqlSelect("nfn_report");
    select.column("*");
    select.where("accountsetid",accountsetid) ;
    select.where("accyear",accyear);
    select.wherechar("reportname",reportname) ;
    // An empty or null type defaults to the monthly filter.
    if(type==null||type.length()==0) type="月报";
    if("月报".equals(type)){
    	select.where("accmonth",accmonth); 
    }
    if("季报".equals(type)){
    	select.where("quarter",quarter); 
    }
    DBTableModel dm = execSelect(con, select);
    if (dm.getRowCount() == 0) {
      return "0";
		}
    // Only the first matching header is used when several match.
    String seqid = dm.getItemValue(0, "seqid");

    select = new SqlSelect("nfn_report_dtl");  
    select.column("*");
    select.where("seqid",seqid);
    // 传进来1，这里的行列需要减1
    select.where("rnum",DecimalHelper.sub(row, "1", 0)); 
    // Row "3" and column "2" become rnum "2" and colnum "1", given in the same one-based form as
    // the row.
    select.where("colnum",DecimalHelper.sub(col, "1", 0)); 
    dm = execSelect(con, select);
    if (dm.getRowCount() > 0) {
      // The stored showstring is returned as is, so the result may be display text rather than a
      // number.
      return dm.getItemValue(0, "showstring");
    }
    return "0";
  }

  /**
   * @param dbtablemodel
   * @param groupcolname
   * @param sumcol
   */
  private void processgroupv(DBTableModel dbtablemodel, String groupcolname, String sumcol) {
    // Same positive and non-positive grouping as processgroupv2, but the value summed is the
    // stored column itself rather than a computed closing balance.
    DBTableModel rdbm=dbtablemodel.copyStruct();//正向数
    DBTableModel fdbm=dbtablemodel.copyStruct();
//		按分组字段排序
		try {
			dbtablemodel.sort(groupcolname + ":asc");
		} catch (Exception ex) {
		  ex.printStackTrace();
		}
//		再判断分组字段是不是相当，同时判断正负值，合计;
    for (int i = 0; i < dbtablemodel.getRowCount(); i++) {
      String gv = dbtablemodel.getItemValue(i, groupcolname);
    	// The raw column value decides the sign split, so a group whose rows hold 30 and -10
    	// yields one row of 30 in rdbm and one row of -10 in fdbm.
    	String v=dbtablemodel.getItemValue(i, sumcol);
//    	正数合计
      if (DecimalHelper.comparaDecimal(v, "0")>0) {
       int r=rdbm.searchColumnvalue(groupcolname, gv); 
       if(r<0){
         r=rdbm.getRowCount();
         rdbm.appendRow();
         rdbm.bindDbmodel(dbtablemodel, i, r);
         rdbm.setItemValue(r, sumcol, "");
       }
       rdbm.setItemValue(r, sumcol, DecimalHelper.add(v, rdbm.getItemValue(r, sumcol), 6));
      }else{
        int r=fdbm.searchColumnvalue(groupcolname, gv); 
        if(r<0){
          r=fdbm.getRowCount();
          fdbm.appendRow();
          fdbm.bindDbmodel(dbtablemodel, i, r);
          fdbm.setItemValue(r, sumcol, "");
        }
        fdbm.setItemValue(r, sumcol, DecimalHelper.add(v, fdbm.getItemValue(r, sumcol), 6));
      }
    }
    // The model is rebuilt in place with the positive group totals first, then the non-positive
    // ones, which getbegin then totals.
    dbtablemodel.clearAll();
    dbtablemodel.bindMemds(rdbm);
    dbtablemodel.bindMemds(fdbm);
  }
}
