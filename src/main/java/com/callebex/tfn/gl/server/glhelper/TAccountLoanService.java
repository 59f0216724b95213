/*
 * Works out opening, period debit, period credit and closing balances for one account, or for the
 * accounts whose code extends a parent code, from t_gl_accountbalance joined to t_gl_account. Each
 * public method takes the same filters: account set, period, foreign money id, auxiliary ids,
 * quantity and ur-column switches, and a caller-owned Connection. Each fills row 0 of a model made
 * by TAccountLoanUtil.createBalanceDbmodel. getDebitDbmodel and getCreditDbmodel wrap the private
 * getSumDbmodel. getEndDbmodel combines getBeginBalance with getSumDbmodel, so a change to either
 * query shows up in closing balances.
 */
package com.callebex.tfn.gl.server.glhelper;

import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlGroupcolumn;
import com.callebex.sqlserver.sqlapi.SqlJoinSelect;
import com.callebex.sqlserver.sqlapi.SqlTable;
import com.callebex.sqlserver.sqlapi.SqlWhereJoincond;
import com.callebex.sqlserver.sqlapi.SqlWherecolumn;
import com.callebex.sqlserver.sqlapi.SqlWheresubcond;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tfnserver.common.ForeignMoneyService;
import com.callebex.tfnserver.common.PeriodService;

import java.sql.Connection;

/**
 * Stateless holder of static methods; nothing is cached between calls, so every call runs its
 * queries again on the given connection.
 */
public class TAccountLoanService {

    /**
     * Opening balance for accyear/accmonth, built from two parts: the stored begin balance of a
     * start period, plus the net movement from that start period up to, but not including, the
     * requested period. When the requested period is checked out, its own stored begin balance is
     * returned as is.
     */
    public static DBTableModel getBeginBalance(Connection con,String accyear,String accmonth,String accountid,
            String accountcode,String fmid,String deptid,String companyid,String employeeid,String goodsid,String projectid,String ext1id,String ext2id,String ext3id,String ext4id,String ext5id,String ext6id,boolean isqty,boolean isleaf, boolean isunrec,String accountsetid,ParamCommand codeparam)throws Exception{
        // The "begin" prefix selects the column layout (beginbalance, fmbeginbalance, beginqty,
        // beginuseqty and so on) that later setItemValue calls rely on.
        DBTableModel begindm = TAccountLoanUtil.createBalanceDbmodel("begin");
        
        // When fmid equals the account set's id from getComFmid, it is cleared, so the fmid
        // filters below are skipped and rows for every fmid are summed together.
        String comid = ForeignMoneyService.getComFmid(con,accountsetid);
        if (comid.equals(fmid)){
            fmid=null;
        }
        
        // The start period returned here is where the stored begin balance is read; the movement
        // query later covers the gap from it to the requested period.
        TAccyearmonthInfo yearmonth = TAccountLoanUtil.getStartPeriod(con, accyear, accmonth, accountsetid);
        String taccyear = yearmonth.getAccyear();
        String taccmonth = yearmonth.getAccmonth();
        
        // On a checked-out period the stored begin balance is read for the requested period
        // itself, so no movement needs adding.
        boolean isCheckout = PeriodService.onCheckOut(con, accyear, accmonth, accountsetid);
        if(isCheckout){
        	taccyear = accyear;
        	taccmonth = accmonth;
        }
        
        //添加期初数据
        SqlJoinSelect jselect = new SqlJoinSelect();
        // Alias a is the balance table and b the account table; b is needed only for the
        // accountcode match in the non-leaf case.
        jselect.addTable(new SqlTable("t_gl_accountbalance a"));
        jselect.addTable(new SqlTable("t_gl_account        b"));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"), true));
        jselect.addSelectcolumn("a.direction");
        // nvl turns missing amounts into 0 before summing, so a group with only null amounts gives
        // 0 rather than null.
        jselect.addSelectcolumn("sum(nvl(a.beginbalance,0)) beginbalance");
        jselect.addSelectcolumn("sum(nvl(a.fmbeginbalance,0)) fmbeginbalance");
        if(isqty){
            jselect.addSelectcolumn("sum(nvl(a.beginqty,0)) beginqty");
            jselect.addSelectcolumn("a.uomid");
        }
        jselect.where("a.accountsetid", accountsetid);
        jselect.where("a.accyear", taccyear);
        jselect.where("a.accmonth", taccmonth);
        // A leaf matches its accountid exactly. Otherwise accountcode + ".%" matches codes that
        // continue the parent code after a dot, such as 1001.01 for parent 1001; the parent's own
        // code does not match.
        if(isleaf){
            jselect.where("a.accountid", accountid);
        }else{
            jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", "like", accountcode+".%", 1));
        }
        
        // An empty or null fmid (including one cleared above) means no currency filter.
        if(fmid!=null&&fmid.length()>0){
        	jselect.where("a.fmid", fmid);
        }
        // Grouping by direction, and by uomid when quantities are asked for, can yield several
        // rows; the code below only ever reads row 0.
        jselect.groupcolumns.add(new SqlGroupcolumn("a.direction"));
        if(isqty){
            jselect.groupcolumns.add(new SqlGroupcolumn("a.uomid"));
        }
        // The auxiliary ids and codeparam are handed to TAccountLoanUtil.addAuxJSelect against
        // alias a, so begin and movement queries share the same extra filters.
        TAccountLoanUtil.addAuxJSelect(jselect, deptid, companyid, employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,"a",codeparam);
        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        begindm.bindMemds(dm);
        // fmid is written back into row 0, which is null when it matched the getComFmid value.
        if(begindm.getRowCount()>0){
        	begindm.setItemValue(0, "fmid", fmid);
        }
        // This early return also skips the unit conversion at the end, so beginuseqty and unitid
        // are filled only on the non-checkout path.
        if(isCheckout){
        	return begindm;
        }
        
        //添加借贷数据
        SqlJoinSelect jsel = new SqlJoinSelect();
        jsel.addTable(new SqlTable("t_gl_accountbalance a"));
        jsel.addTable(new SqlTable("t_gl_account        b"));
        jsel.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"), true));
        jsel.addSelectcolumn("a.direction");
        jsel.addSelectcolumn("sum(nvl(a.debit,0)) debit");
        jsel.addSelectcolumn("sum(nvl(a.credit,0)) credit");
        jsel.addSelectcolumn("sum(nvl(a.fmdebit,0)) fmdebit");
        jsel.addSelectcolumn("sum(nvl(a.fmcredit,0)) fmcredit");
        jsel.addSelectcolumn("sum(nvl(a.urdebit,0)) urdebit");
        jsel.addSelectcolumn("sum(nvl(a.urcredit,0)) urcredit");
        jsel.addSelectcolumn("sum(nvl(a.urfmdebit,0)) urfmdebit");
        jsel.addSelectcolumn("sum(nvl(a.urfmcredit,0)) urfmcredit");
        if(isqty){
        	jsel.addSelectcolumn("sum(nvl(a.debitqty,0)) debitqty");
        	jsel.addSelectcolumn("sum(nvl(a.creditqty,0)) creditqty");
            jsel.addSelectcolumn("sum(nvl(a.urdebitqty,0)) urdebitqty");
        	jsel.addSelectcolumn("sum(nvl(a.urcreditqty,0)) urcreditqty");
            jsel.addSelectcolumn("a.uomid");
        }
        jsel.where("a.accountsetid", accountsetid);
        //起始期间（含）至查询期间（不含）的发生额
        jsel.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", ">=",
        		DecimalHelper.add(DecimalHelper.multi(taccyear, "100", 0),taccmonth, 0), 0));
        // The period key is accyear*100+accmonth. With start year 12, month 1 and requested year
        // 12, month 4, the bounds are >= 1201 and < 1204, so months 1 to 3 are summed. In the
        // checkout case both bounds would be equal and the range empty, which is why that path
        // returned earlier.
        jsel.where.addSubcond(new SqlWheresubcond("a.accyear*100+a.accmonth", "<",
        		DecimalHelper.add(DecimalHelper.multi(accyear, "100", 0),accmonth, 0), 0));
        if(isleaf){
            jsel.where("a.accountid", accountid);
        }else{
            jsel.where.addSubcond(new SqlWheresubcond("b.accountcode", "like",accountcode+".%", 1));
        }
        if(fmid!=null&&fmid.length()>0){
        	jsel.where("a.fmid", fmid);
        }
        jsel.groupcolumns.add(new SqlGroupcolumn("a.direction"));
        if(isqty){
            jsel.groupcolumns.add(new SqlGroupcolumn("a.uomid"));
        }

        TAccountLoanUtil.addAuxJSelect(jsel, deptid, companyid, employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,"a",codeparam);

        DBTableModel sumdm = SqlExecHelper.doSelect(con, jsel);

        // Amounts always use 2 decimals; quantities use 4 unless the account set gives its own
        // scale through getQtyScale.
        int scale = 4;
        if(isqty){
            scale = TAccountLoanUtil.getQtyScale(con, accountsetid);
        }

        String balance = "";
        String fmbalance = "";
        String balanceqty = "";
        // balance, fmbalance and balanceqty stay empty strings when the movement query returns
        // nothing.
        if(sumdm!=null&&sumdm.getRowCount()>0){
                String direction = sumdm.getItemValue(0, "direction");
                String debit = sumdm.getItemValue(0, "debit");
                String fmdebit = sumdm.getItemValue(0, "fmdebit");
                // With isunrec the ur-prefixed columns are folded into the plain debit and credit
                // totals before the net is taken.
                if(isunrec){
                	debit = DecimalHelper.add(debit, sumdm.getItemValue(0, "urdebit"), 2);
                	fmdebit = DecimalHelper.add(fmdebit, sumdm.getItemValue(0, "urfmdebit"), 2);
                }
                String credit = sumdm.getItemValue(0, "credit");
                String fmcredit = sumdm.getItemValue(0, "fmcredit");
                if(isunrec){
                	credit = DecimalHelper.add(credit, sumdm.getItemValue(0, "urcredit"), 2);
                	fmcredit = DecimalHelper.add(fmcredit, sumdm.getItemValue(0, "urfmcredit"), 2);
                }
                // Direction "1" nets debit minus credit; any other value nets credit minus debit.
                // For debit 500 and credit 200 that is 300 under "1" and -300 otherwise.
                if (direction.equals("1")){
                    balance = DecimalHelper.sub(debit,credit,2);
                    fmbalance = DecimalHelper.sub(fmdebit,fmcredit,2);
                }else{
                    balance= DecimalHelper.sub(credit,debit,2);
                    fmbalance= DecimalHelper.sub(fmcredit,fmdebit,2);
                }
                // Quantities net in the same direction as amounts, but at the quantity scale.
                if (isqty){
                    String debitqty = sumdm.getItemValue(0, "debitqty");                	
                	if(isunrec){
                    	debitqty= DecimalHelper.add(debitqty,sumdm.getItemValue(0, "urdebitqty"),scale);
                    }
                    String creditqty = sumdm.getItemValue(0, "creditqty");
                    if(isunrec){
                    	creditqty= DecimalHelper.add(creditqty,sumdm.getItemValue(0, "urcreditqty"),scale);
                    }
                    if (direction.equals("1")){
                        balanceqty= DecimalHelper.sub(debitqty,creditqty,scale);
                    }else{
                        balanceqty= DecimalHelper.sub(creditqty,debitqty,scale);
                    }                    
                }
            }

        // Merge rule: no stored begin row and no movement means an empty result. Movement only
        // creates a row from the movement net. Otherwise the net is added onto the stored begin
        // values.
        if(begindm==null||begindm.getRowCount()==0){
        	if(sumdm==null||sumdm.getRowCount()==0){
        		return begindm;
        	}else{
        		// The new row takes direction and uomid from the movement query, because there is
        		// no stored begin row to take them from.
        		begindm.appendRow();
        		begindm.setItemValue(0, "fmid", fmid);
        		begindm.setItemValue(0, "direction", sumdm.getItemValue(0, "direction"));
        		begindm.setItemValue(0, "beginbalance", balance);
        		begindm.setItemValue(0, "fmbeginbalance", fmbalance);
        		if(isqty){
        			begindm.setItemValue(0, "beginqty", balanceqty);
        			begindm.setItemValue(0, "uomid", sumdm.getItemValue(0, "uomid"));
        		}
        	}
        }else{
        	// For example, a stored beginbalance of 1000 plus a movement net of 300 gives 1300.
        	begindm.setItemValue(0, "beginbalance", DecimalHelper.add(begindm.getItemValue(0, "beginbalance"),balance,2));
        	begindm.setItemValue(0, "fmbeginbalance", DecimalHelper.add(begindm.getItemValue(0, "fmbeginbalance"),fmbalance,2));
        	if(isqty){
        		begindm.setItemValue(0, "beginqty", DecimalHelper.add(begindm.getItemValue(0, "beginqty"),balanceqty,scale));
        	} 
        }
        // Reaching here guarantees begindm has a row, because the empty case returned above, so
        // row 0 can be written safely.
        if (isqty){
            DBTableModel unitdm = TAccountLoanUtil.getAccountUnit(con,accountid);
            if (unitdm!=null && unitdm.getRowCount()>0){
                String unitid = unitdm.getItemValue(0,"unitid");
                String converrate = unitdm.getItemValue(0,"converrate");
                // beginuseqty is beginqty times the account's converrate at the quantity scale;
                // for example 10 × 12 gives 120. The unit fields are left untouched when the
                // account has no unit row.
                begindm.setItemValue(0,"beginuseqty",DecimalHelper.multi(begindm.getItemValue(0,"beginqty"),converrate,scale));
                begindm.setItemValue(0,"unitid",unitid);
            }
        }
        return begindm;
    }

    /**
     * Debit-side movement of just the requested period. getSumDbmodel does the work, and this
     * method adds the unit-converted debit quantity.
     */
    public static DBTableModel getDebitDbmodel(Connection con,String accyear,String accmonth,String accountid,String accountcode,String fmid,String deptid,String companyid,String employeeid,String goodsid,String projectid,String ext1id, String ext2id, String ext3id, String ext4id,String ext5id, String ext6id,boolean isqty,boolean isleaf,boolean isunrec,String accountsetid,ParamCommand codeparam)throws Exception{
        DBTableModel debitdm = TAccountLoanUtil.createBalanceDbmodel("debit");
        
        // Same fmid clearing as getBeginBalance, so both methods filter currencies alike.
        String comid = ForeignMoneyService.getComFmid(con,accountsetid);
        if (comid.equals(fmid)){
            fmid=null;
        }
                
        // The scale is worked out here because getSumDbmodel needs it for folding ur quantities.
        int scale = 4;
        if (isqty){
        	scale = TAccountLoanUtil.getQtyScale(con,accountsetid);
        }
        // When isunrec is set, the debit and credit columns in sumdm already include the ur
        // columns.
        DBTableModel sumdm = getSumDbmodel(con,accyear,accmonth,accountid,accountcode,fmid,deptid,companyid,employeeid,goodsid,projectid,ext1id,ext2id,ext3id,ext4id,ext5id,ext6id,isqty,scale,isleaf,isunrec,accountsetid,codeparam);
        if (sumdm ==null || sumdm.getRowCount()==0){
        	return debitdm;
        }else{
        	debitdm.bindMemds(sumdm);
        }

        // Row 0 is written below, so an empty bound model must return first.
        if(debitdm==null||debitdm.getRowCount()==0){
            return debitdm;
        }

        // debituseqty = debitqty × converrate at the quantity scale, set only when getAccountUnit
        // returns a row.
        if (isqty){
            DBTableModel unitdm = TAccountLoanUtil.getAccountUnit(con,accountid);
            if (unitdm!=null && unitdm.getRowCount()>0){
                String unitid = unitdm.getItemValue(0,"unitid");
                String converrate = unitdm.getItemValue(0,"converrate");
                debitdm.setItemValue(0,"debituseqty",DecimalHelper.multi(debitdm.getItemValue(0,"debitqty"),converrate,scale));
                debitdm.setItemValue(0,"unitid",unitid);
            }
        }

        return debitdm;
    }

    /**
     * Mirror of getDebitDbmodel for the credit side; the sum query is the same, and only the model
     * prefix and the converted column differ.
     */
    public static DBTableModel getCreditDbmodel(Connection con,String accyear,String accmonth,String accountid,String  accountcode,String fmid,String deptid,String companyid,String employeeid,String goodsid,String projectid,String ext1id, String ext2id, String ext3id, String ext4id,String ext5id, String ext6id,boolean isqty,boolean isleaf,boolean isunrec,String accountsetid,ParamCommand codeparam)throws Exception{
        DBTableModel creditdm = TAccountLoanUtil.createBalanceDbmodel("credit");
        
        String comid = ForeignMoneyService.getComFmid(con,accountsetid);
        if (comid.equals(fmid)){
            fmid=null;
        }
        
        int scale = 4;
        if (isqty){
        	scale = TAccountLoanUtil.getQtyScale(con,accountsetid);
        }
        // The same single-period query as the debit side; this model reads its credit columns.
        DBTableModel sumdm = getSumDbmodel(con,accyear,accmonth,accountid,accountcode,fmid,deptid,companyid,employeeid,goodsid,projectid,ext1id,ext2id,ext3id,ext4id,ext5id,ext6id,isqty,scale,isleaf,isunrec,accountsetid,codeparam);
        if (sumdm ==null || sumdm.getRowCount()==0){
        	return creditdm;
        }else{
        	creditdm.bindMemds(sumdm);
        }

        if(creditdm==null||creditdm.getRowCount()==0){
            return creditdm;
        }

        if (isqty){
            DBTableModel unitdm = TAccountLoanUtil.getAccountUnit(con,accountid);
            if (unitdm!=null && unitdm.getRowCount()>0){
                String unitid = unitdm.getItemValue(0,"unitid");
                String converrate = unitdm.getItemValue(0,"converrate");
                // credituseqty = creditqty × converrate, rounded to the quantity scale.
                creditdm.setItemValue(0,"credituseqty",DecimalHelper.multi(creditdm.getItemValue(0,"creditqty"),converrate,scale));
                creditdm.setItemValue(0,"unitid",unitid);
            }
        }
        return creditdm;
    }
    
    /**
     * Closing balance for the requested period: the opening balance from getBeginBalance plus this
     * period's net movement from getSumDbmodel, with the sign chosen by direction.
     */
    public static DBTableModel getEndDbmodel(Connection con,String accyear,String accmonth,String accountid,String  accountcode,String fmid,String deptid,String companyid,String employeeid,String goodsid,String projectid,String ext1id, String ext2id, String ext3id, String ext4id,String ext5id, String ext6id,boolean isqty,boolean isleaf,boolean isunrec,String accountsetid,ParamCommand codeparam)throws Exception{
        DBTableModel enddm = TAccountLoanUtil.createBalanceDbmodel("end");
        
        String comid = ForeignMoneyService.getComFmid(con,accountsetid);
        if (comid.equals(fmid)){
            fmid=null;
        }
        
        int scale = 4;
        if (isqty){
            scale = TAccountLoanUtil.getQtyScale(con,accountsetid);
        }

        // fmid may already be null here. Inside getBeginBalance, comid.equals(null) is false, so
        // it stays null and both queries go without a currency filter.
        DBTableModel begindm = TAccountLoanService.getBeginBalance(con,accyear,accmonth,accountid,accountcode,fmid,deptid,companyid,employeeid,goodsid,projectid,ext1id,ext2id,ext3id,ext4id,ext5id,ext6id,isqty,isleaf,isunrec,accountsetid,codeparam);
        DBTableModel sumdm = getSumDbmodel(con,accyear,accmonth,accountid,accountcode,fmid,deptid,companyid,employeeid,goodsid,projectid,ext1id,ext2id,ext3id,ext4id,ext5id,ext6id,isqty,scale,isleaf,isunrec,accountsetid,codeparam);
        String begin = "";
        String fmbegin = "";
        String beginqty = "";
        String debit = "";
        String fmdebit = "";
        String debitqty = "";
        String credit = "";
        String fmcredit = "";
        String creditqty = "";
        String end = "";
        String fmend = "";
        String endqty = "";
        String dc = "";
        String uomid = "";
        // Values stay empty strings when there is no opening row.
        if (begindm!=null && begindm.getRowCount()>0){
            begin =  begindm.getItemValue(0,"beginbalance");
            fmbegin =  begindm.getItemValue(0,"fmbeginbalance");
            if (isqty){
                beginqty =  begindm.getItemValue(0,"beginqty");
                uomid = begindm.getItemValue(0,"uomid");
            }
            dc =  begindm.getItemValue(0,"direction");
        }
        // When both models have rows, direction and uomid from the period sums override those from
        // the opening row.
        if (sumdm!=null && sumdm.getRowCount()>0){
            debit =  sumdm.getItemValue(0,"debit");
            fmdebit =  sumdm.getItemValue(0,"fmdebit");
            credit =  sumdm.getItemValue(0,"credit");
            fmcredit =  sumdm.getItemValue(0,"fmcredit");
            if (isqty){
                debitqty =  sumdm.getItemValue(0,"debitqty");
                creditqty =  sumdm.getItemValue(0,"creditqty");
                uomid = sumdm.getItemValue(0,"uomid");
            }
            dc =  sumdm.getItemValue(0,"direction");
        }
        // Direction "1" gives begin + (debit - credit): for begin 1000, debit 300 and credit 100
        // that is 1200. Direction "2" gives begin + (credit - debit), which is 800 for the same
        // figures.
        if (dc.equals("1")){
            end = DecimalHelper.add(begin,DecimalHelper.sub(debit,credit,2),2);
            fmend = DecimalHelper.add(fmbegin,DecimalHelper.sub(fmdebit,fmcredit,2),2);
            if (isqty){
            	endqty = DecimalHelper.add(beginqty,DecimalHelper.sub(debitqty,creditqty,scale),scale);
            }
        }else if (dc.equals("2")){
            end = DecimalHelper.add(begin,DecimalHelper.sub(credit,debit,2),2);
            fmend = DecimalHelper.add(fmbegin,DecimalHelper.sub(fmcredit,fmdebit,2),2);
            if (isqty){
            	endqty = DecimalHelper.add(beginqty,DecimalHelper.sub(creditqty,debitqty,scale),scale);
            }
        }else{
            // No direction from either model, including the case where both are empty, returns the
            // empty "end" model.
            return enddm;
        }

        // The row is appended only after the direction check, so the returned model has a row only
        // when a direction was found.
        enddm.appendRow();
        enddm.setItemValue(0,"direction",dc);
        enddm.setItemValue(0,"endbalance",end);
        enddm.setItemValue(0,"fmendbalance",fmend);
        if (isqty){
            enddm.setItemValue(0,"uomid",uomid);
            enddm.setItemValue(0, "endqty", endqty);
            
            DBTableModel unitdm = TAccountLoanUtil.getAccountUnit(con,accountid);
            if (unitdm!=null && unitdm.getRowCount()>0){
                String unitid = unitdm.getItemValue(0,"unitid");
                String converrate = unitdm.getItemValue(0,"converrate");
                // enduseqty converts the computed endqty rather than reading it back from the
                // model.
                enddm.setItemValue(0,"enduseqty",DecimalHelper.multi(endqty,converrate,scale));
                enddm.setItemValue(0,"unitid",unitid);
            }
        }
        
        return enddm;
    }
    
    /**
     * Sums one account set's balance rows for exactly accyear/accmonth, with the same account,
     * currency and auxiliary filters as the opening query. It returns the DBTableModel from
     * doSelect, possibly null or empty, so callers check both.
     */
    private static DBTableModel getSumDbmodel(Connection con,String accyear,String accmonth,String accountid,String  accountcode,String fmid,String deptid,String companyid,String employeeid,String goodsid,String projectid,String ext1id, String ext2id, String ext3id, String ext4id,String ext5id, String ext6id,boolean isqty,int scale,boolean isleaf,boolean isunrec,String accountsetid,ParamCommand codeparam)throws Exception{
        //汇总year,month、科目发生额
        SqlJoinSelect jselect = new SqlJoinSelect();
        jselect.addTable(new SqlTable("t_gl_accountbalance a"));
        jselect.addTable(new SqlTable("t_gl_account        b"));
        jselect.where.addJoincond(new SqlWhereJoincond(new SqlWherecolumn("a.accountid"),new SqlWherecolumn("b.accountid"), true));
        jselect.addSelectcolumn("a.direction");
        jselect.addSelectcolumn("sum(nvl(a.debit,0)) debit");
        jselect.addSelectcolumn("sum(nvl(a.credit,0)) credit");
        jselect.addSelectcolumn("sum(nvl(a.fmdebit,0)) fmdebit");
        jselect.addSelectcolumn("sum(nvl(a.fmcredit,0)) fmcredit");
        jselect.addSelectcolumn("sum(nvl(a.urdebit,0)) urdebit");
        jselect.addSelectcolumn("sum(nvl(a.urcredit,0)) urcredit");
        jselect.addSelectcolumn("sum(nvl(a.urfmdebit,0)) urfmdebit");
        jselect.addSelectcolumn("sum(nvl(a.urfmcredit,0)) urfmcredit");
        if(isqty){
        	jselect.addSelectcolumn("sum(nvl(a.debitqty,0)) debitqty");
        	jselect.addSelectcolumn("sum(nvl(a.creditqty,0)) creditqty");
            jselect.addSelectcolumn("sum(nvl(a.urdebitqty,0)) urdebitqty");
        	jselect.addSelectcolumn("sum(nvl(a.urcreditqty,0)) urcreditqty");
            jselect.addSelectcolumn("a.uomid");
        }
        // Unlike the movement query in getBeginBalance, this matches the single period exactly
        // rather than a range.
        jselect.where("a.accountsetid", accountsetid);
        jselect.where("a.accyear", accyear);
        jselect.where("a.accmonth", accmonth);
        // Leaf versus parent matching works as in getBeginBalance: an exact accountid, or codes
        // under accountcode + ".".
        if(isleaf){
            jselect.where("a.accountid", accountid);
        }else{
            jselect.where.addSubcond(new SqlWheresubcond("b.accountcode", "like", accountcode+".%", 1));
        }
        
        if(fmid!=null&&fmid.length()>0){
        	jselect.where("a.fmid", fmid);
        }
        // Grouping matches the opening query, so row 0 here lines up with row 0 there when
        // getEndDbmodel combines them.
        jselect.groupcolumns.add(new SqlGroupcolumn("a.direction"));
        if(isqty){
            jselect.groupcolumns.add(new SqlGroupcolumn("a.uomid"));
        }
        TAccountLoanUtil.addAuxJSelect(jselect, deptid, companyid, employeeid, goodsid, projectid, ext1id, ext2id, ext3id, ext4id, ext5id, ext6id,"a",codeparam);
        DBTableModel dm = SqlExecHelper.doSelect(con, jselect);
        // A null or empty result is returned as is, so callers get no row to write into.
        if(dm==null||dm.getRowCount()==0){
            return dm;
        }else if(isunrec){
        	dm.setItemValue(0, "debit", DecimalHelper.add(dm.getItemValue(0, "debit"),dm.getItemValue(0, "urdebit"),2));
        	dm.setItemValue(0, "credit", DecimalHelper.add(dm.getItemValue(0, "credit"),dm.getItemValue(0, "urcredit"),2));
        	dm.setItemValue(0, "fmdebit", DecimalHelper.add(dm.getItemValue(0, "fmdebit"),dm.getItemValue(0, "urfmdebit"),2));
        	dm.setItemValue(0, "fmcredit", DecimalHelper.add(dm.getItemValue(0, "fmcredit"),dm.getItemValue(0, "urfmcredit"),2));
        	if(isqty){
        		dm.setItemValue(0, "debitqty", DecimalHelper.add(dm.getItemValue(0, "debitqty"),dm.getItemValue(0, "urdebitqty"),scale));
        		dm.setItemValue(0, "creditqty", DecimalHelper.add(dm.getItemValue(0, "creditqty"),dm.getItemValue(0, "urcreditqty"),scale));
        	}
        }
        
        
        return dm;
    }

}
