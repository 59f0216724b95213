/*
 * Splits a balance held in an OutValueObject across the entry rows of an inn template table, then
 * can merge duplicate entry rows. onTransInnTemplate walks the inndm rows and fills each one in
 * one of three ways: a rate of the whole balance (setInnvalue), a rate of each outdm row that has
 * the same auxiliary flag pattern (buildOutdmIndex and setInnerValueByAux), or an expression
 * evaluated through TransferFuncUtil. Rows may be inserted or removed during that walk. The
 * remainders in ovo shrink with each allocation, and onVeriRem adds what is left to the last row.
 * accmap acts as an account cache shared with the caller, and onMegerInndm separately folds rows
 * with equal key columns into one summed row.
 */
package com.callebex.tfn.gl.server.transfertemplate.util;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.client.report.CalcContext;
import com.callebex.tfn.gl.server.transfertemplate.calcexpr.ContextObject;
import com.callebex.tfn.gl.server.transfertemplate.calcexpr.TransferCalculator;
import com.callebex.tfn.gl.server.transfertemplate.service.TransferTemplateService;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Category;


/**
 * Holds no state besides its logger, so one instance can serve several calls as long as the caller
 * passes a fresh OutValueObject each time.
 */
public class TransferInnUtil
{
	Category logger =  Category.getInstance(TransferInnUtil.class);
	
	/**
	 * Caller must have loaded the balance and remainder fields of ovo, because setInnvalue caps
	 * every allocated amount against those remainders. Unknown accounts are fetched once and
	 * stored in accmap, which later rows reuse.
	 */
	public void onTransInnTemplate(Connection con , DBTableModel inndm , HashMap<String , TAccountInfo> accmap ,TUserinfo userinfo, DBTableModel outdm , OutValueObject ovo , TransferFuncUtil funcutil)throws Exception{
		String transmode = "";
		String transrate = "";
		String entrymode = "";
		int scale;
		// The quantity scale is parsed with no fallback, so a missing or non-numeric parameter
		// throws here.
		scale = Integer.parseInt(SysparamHelper.getQtyScale(con, userinfo.getAccountsetid()));
		boolean isqty = false;
		String accountid = "";
		TAccountInfo accinfo = null;
		int count;
		int r;

		// Built once before the loop, so the outdm row indexes it stores do not change while inndm
		// grows or shrinks.
		HashMap<String,ArrayList<Integer>> outmap = buildOutdmIndex(con,outdm,accmap);
	
		// skip past the rows inserted for this entry
		for(int row = 0 ; row < inndm.getRowCount() ; row += count, row++){
			accountid = inndm.getItemValue(row, "accountid");
			if(accmap.containsKey(accountid)){
				accinfo = accmap.get(accountid);
			}else{
				accinfo = TAccountService.getAccountinfo(con, accountid);
				accmap.put(accountid, accinfo);
			}
			isqty = accinfo.isQtyflag();
			transmode = inndm.getItemValue(row, "transmode");
			transrate = inndm.getItemValue(row, "transrate");
			// Rates are stored as percentages, so "25" becomes 0.2500 at four decimals before any
			// multiplication.
			transrate = DecimalHelper.divide(transrate, "100", 4);
			entrymode = inndm.getItemValue(row, "entrymode");
			count = 0;
			if(transmode.equals("1")){
				if(entrymode.equals("100")){
				  setInnvalue(ovo,inndm, row, transrate,null,-1, isqty, scale,true);
				}else if(entrymode.equals("110")){
				  // Only this branch can insert extra rows; count is the number of rows inserted
				  // directly after row.
				  count = setInnerValueByAux(outdm,inndm, row,outmap, accinfo, ovo, isqty,scale);	
				}else if(entrymode.equals("140")){
				  setInnvalue(ovo,inndm, row, transrate,null,-1, isqty, scale,true);	
				}
			}else if(transmode.equals("2")){
				String expr = inndm.getItemValue(row, "oritransexp");
				TransferCalculator calc = new TransferCalculator();
				ContextObject obj = new ContextObject();
				obj.setAccmap(accmap);
				obj.setDbmodel(inndm);
				obj.setRow(row);
				obj.setQtyflag(false);
				obj.setUserinfo(userinfo);
				// The calculator reads the current row and account map from CalcContext, so the
				// context must be set before each getExprValue call.
				CalcContext.set(obj);
				obj = funcutil.getExprValue(con, calc, expr);
				inndm.setItemValue(row, "money", obj.getMoney());
				inndm.setItemValue(row, "fmmoney", obj.getFmmoney());
				inndm.setItemValue(row, "entrydc", ovo.getBalancedc());
				if(isqty){
					expr = inndm.getItemValue(row, "qtyexp");
					if(expr != null && expr.length() > 0){
						obj = new ContextObject();
						obj.setAccmap(accmap);
						obj.setDbmodel(inndm);
						obj.setRow(row);
						obj.setQtyflag(true);
						obj.setUserinfo(userinfo);
						CalcContext.set(obj);
						obj = funcutil.getExprValue(con, calc, expr);
						// The expression quantity is scaled by the row rate, for example qty 8 at
						// rate 0.5 gives 4 at the quantity scale.
						String qty = DecimalHelper.multi(obj.getQty(), transrate, scale);
						inndm.setItemValue(row, "qty", qty);
						inndm.setItemValue(row, "uomid", obj.getUomid());	
					}
				}
				// Clearing the remainders stops onVeriRem from adding any leftover amount after an
				// expression row.
				ovo.setRemfmmoney("");
				ovo.setRemmoney("");
				ovo.setRemqty("");
			}
			
			// Visits the current row and every row inserted for it. A removed zero row moves both
			// indexes back so the next row, which has shifted into its place, is still checked.
			for(r = row ; r <= row + count ; r++){
				if(isqty){
					inndm.setItemValue(r, "unitid", accinfo.getUomid());
					inndm.setItemValue(r, "uomid", getUomid(con,accinfo.getUnitsid(),accinfo.getAccountsetid()));
				} 
				int z = TransferTemplateService.canRemoveZeroEntry(inndm, r, isqty);
				if(z == 0){
					inndm.removeRow(r);
					row--;
					r--;
				}
			}
		}
	
		// isqty is still set from the last processed account, so only that account's flag decides
		// whether the quantity remainder is added.
		onVeriRem(inndm ,ovo ,isqty , scale);
	}
	
	/**
	 * Groups outdm row numbers by a key of the eleven auxiliary flags of each row's account. For
	 * example, an account that uses only the dept and project flags gives "1:0:0:0:1:0:0:0:0:0:0".
	 * Accounts fetched here are not added to accmap.
	 */
	private HashMap<String,ArrayList<Integer>> buildOutdmIndex(Connection con,DBTableModel outdm,HashMap<String,TAccountInfo> accmap)throws Exception{
		TAccountInfo accinfo = null;
		HashMap<String,ArrayList<Integer>> outmap = new HashMap<String,ArrayList<Integer>>();
		String key = "";
		String accountid = "";
		ArrayList<Integer> values;
		
		for(int r = 0 ; r < outdm.getRowCount() ; r++){
			accountid = outdm.getItemValue(r, "accountid");
			if(accmap.containsKey(accountid)){
				accinfo = accmap.get(accountid);
			}else{
				accinfo = TAccountService.getAccountinfo(con, accountid);
			}
			key = "";
			key += (accinfo.isDeptflag()?"1":"0") + ":";
			key += (accinfo.isCompanyflag()?"1":"0") + ":";
			key += (accinfo.isEmployeeflag()?"1":"0") + ":";
			key += (accinfo.isGoodsflag()?"1":"0") + ":";
			key += (accinfo.isProjectflag()?"1":"0") + ":";
			key += (accinfo.isExt1flag()?"1":"0") + ":";
			key += (accinfo.isExt2flag()?"1":"0") + ":";
			key += (accinfo.isExt3flag()?"1":"0") + ":";
			key += (accinfo.isExt4flag()?"1":"0") + ":";
			key += (accinfo.isExt5flag()?"1":"0") + ":";
			key += accinfo.isExt6flag()?"1":"0"; 
			
			if(outmap.containsKey(key)){
				values = outmap.get(key);
				values.add(r);
			}else{
				values = new ArrayList<Integer>();
				values.add(r);
				outmap.put(key, values);
			}
		}
		return outmap;
	}
	
			
	/**
	 * Returns how many rows were inserted after row. With no group for the account's flag key, the
	 * row is marked iserr "1" and takes its share of the whole balance.
	 */
	private int setInnerValueByAux(DBTableModel outdm,DBTableModel inndm,int row,HashMap<String,ArrayList<Integer>> outmap,TAccountInfo accinfo,OutValueObject ovo,boolean isqty,int scale)throws Exception{
		int count = 0;
		String innkey = "";
		ArrayList<Integer> ai = null;
		innkey += (accinfo.isDeptflag()?"1":"0") + ":";
		innkey += (accinfo.isCompanyflag()?"1":"0") + ":";
		innkey += (accinfo.isEmployeeflag()?"1":"0") + ":";
		innkey += (accinfo.isGoodsflag()?"1":"0") + ":";
		innkey += (accinfo.isProjectflag()?"1":"0") + ":";
		innkey += (accinfo.isExt1flag()?"1":"0") + ":";
		innkey += (accinfo.isExt2flag()?"1":"0") + ":";
		innkey += (accinfo.isExt3flag()?"1":"0") + ":";
		innkey += (accinfo.isExt4flag()?"1":"0") + ":";
		innkey += (accinfo.isExt5flag()?"1":"0") + ":";
		// Builds the key the same way as buildOutdmIndex, so an entry account matches only outdm
		// accounts with exactly the same flag pattern.
		innkey += accinfo.isExt6flag()?"1":"0"; 
		
		String transrate = inndm.getItemValue(row, "transrate");
		transrate = DecimalHelper.divide(transrate, "100", 4);
		
		// unAux stays true only when every auxiliary id on the entry row is empty; in that case
		// every row in the group is taken.
		boolean unAux = true;
		int i = 0;
		String[] cols = new String[]{"deptid","companyid","employeeid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
		String[] auxid = new String[cols.length];
		for(i = 0 ; i < cols.length ; i++){
			auxid[i] = inndm.getItemValue(row, cols[i]);
			if(auxid[i] != null && auxid[i].length() > 0){
				unAux = false;
			}
		}
		
		if(outmap.containsKey(innkey)){
			ai = outmap.get(innkey);
			
			if(unAux){
				for(int k = 0 ; k < ai.size() ; k++){
					int fr = ai.get(k);
					// The first group row reuses the entry row. Each later one inserts a blank
					// record at row + count, so with three matching rows count ends at 2.
					if(k >0 ){
						count++;
						int innrow = row + count;
						RecordTrunk rec = new RecordTrunk(inndm.getColumnCount());
						inndm.getDataVector().insertElementAt(rec, innrow);
						inndm.bindDbmodel(inndm, row, innrow);
					}
					for(i = 0 ; i < cols.length ; i++){
						inndm.setItemValue(row, cols[i], outdm.getItemValue(fr, cols[i]));
					}
					
					inndm.setItemValue(row, "iserr", outdm.getItemValue(fr, "iserr"));
					setInnvalue(ovo,inndm, row, transrate,outdm,fr, isqty, scale,false);
				}
				
				return count;
			}
			
			boolean isJump = false;
			boolean isMatched = false;
			for(int k = 0 ; k < ai.size() ; k++){
				int fr = ai.get(k);
				
				isJump = false;
				
				// Empty ids on the entry row act as wildcards, and only filled ids must equal the
				// outdm row's values.
				for(i = 0 ; i < cols.length ; i++){
					if(auxid[i] == null || auxid[i].length() == 0 ){
						continue;
					}
					// Reads the value again from the entry row, which earlier matches in this loop
					// have overwritten.
					auxid[i] = inndm.getItemValue(row, cols[i]);
					if(!outdm.getItemValue(fr, cols[i]).equals(auxid[i])){
						isJump = true;
						break;
					}
				}
				
				if(isJump){
					continue;
				}
				
				// As in the unAux branch, the first match uses the existing row and later matches
				// insert rows.
				if(isMatched){
					count++;
					int innrow = row + count;
					RecordTrunk rec = new RecordTrunk(inndm.getColumnCount());
					inndm.getDataVector().insertElementAt(rec, innrow);
					inndm.bindDbmodel(inndm, row, innrow);
				}
				isMatched = true;
				
				for(i = 0 ; i < cols.length ; i++){
					inndm.setItemValue(row, cols[i], outdm.getItemValue(fr, cols[i]));
				}
				
				inndm.setItemValue(row, "iserr", outdm.getItemValue(fr, "iserr"));
				setInnvalue(ovo,inndm, row, transrate,outdm,fr, isqty, scale,false);
			}
			
		}else{
			inndm.setItemValue(row, "iserr", "1");
			setInnvalue(ovo,inndm, row, transrate,null,-1, isqty, scale,true);
		}
		return count;
	}
	
	/**
	 * With sumflag set, the base is the balance in ovo. Otherwise it is the money, fmmoney and qty
	 * of outdm row outrow. Results are rounded to two decimals and subtracted from the remainders
	 * in ovo.
	 */
	private void setInnvalue(OutValueObject ovo,DBTableModel inndm,int inrow,String transrate,DBTableModel outdm,int outrow,boolean isqty, int scale,boolean sumflag) throws Exception{
		String remmoney = ovo.getRemmoney();
		String remfmmoney = ovo.getRemfmmoney();
		String innmoney = "";
		String innfmmoney = "";
		
		if(sumflag){
			innmoney = DecimalHelper.multi(ovo.getBalancemoney(), transrate, 2);
			innfmmoney = DecimalHelper.multi(ovo.getBalancefmmoney(), transrate, 2);
		}else{
			innmoney = DecimalHelper.multi(outdm.getItemValue(outrow, "money"), transrate, 2);
			innfmmoney = DecimalHelper.multi(outdm.getItemValue(outrow, "fmmoney"), transrate, 2);
		} 
		
		// When both values are negative, the cap works by magnitude. For example, an amount of
		// -600 with -400 remaining becomes -400.
		if(DecimalHelper.comparaDecimal(innmoney, "0") < 0 && DecimalHelper.comparaDecimal(remmoney, "0") < 0){
			if(DecimalHelper.comparaDecimal(innmoney, remmoney) < 0){
				innmoney = remmoney;
			}
			
			if(DecimalHelper.comparaDecimal(innfmmoney, remfmmoney) < 0){
				innfmmoney = remfmmoney;
			}
		}else{
			// Otherwise the amount is capped at the remainder. For example, balance 1000 at rate
			// 0.6 gives 600, which is cut to a remaining 400, leaving 0.
			if(DecimalHelper.comparaDecimal(innmoney, remmoney) > 0){
				innmoney = remmoney;
			}
			
			if(DecimalHelper.comparaDecimal(innfmmoney, remfmmoney) > 0){
				innfmmoney = remfmmoney;
			}
		}
		
		inndm.setItemValue(inrow, "money", innmoney);
		inndm.setItemValue(inrow, "fmmoney", innfmmoney);
		inndm.setItemValue(inrow, "entrydc", ovo.getBalancedc());
		
		remmoney = DecimalHelper.sub(remmoney, innmoney, 2);
		remfmmoney = DecimalHelper.sub(remfmmoney, innfmmoney, 2);
		
		ovo.setRemmoney(remmoney);
		ovo.setRemfmmoney(remfmmoney);

		if(isqty){
			String remqty = ovo.getRemqty();
			String innqty = "";
			if(sumflag){
				innqty = DecimalHelper.multi(ovo.getBalanceqty(), transrate, scale);
			}else{
				innqty = DecimalHelper.multi(outdm.getItemValue(outrow, "qty"), transrate, scale);
			}
			// Quantity is only capped from above, whatever its sign.
			if(DecimalHelper.comparaDecimal(innqty, remqty) > 0){
				innqty = remqty;
			}
			
			inndm.setItemValue(inrow, "qty", innqty);
			inndm.setItemValue(inrow, "entrydc", ovo.getBalancedc());
			remqty = DecimalHelper.sub(remqty, innqty, scale);
			
			ovo.setRemqty(remqty);
		}
	}
	
	/**
	 * Gives rounding leftovers to the last row. A remainder of 0.01 is added to that row's money.
	 * Zero or negative remainders are left unchanged.
	 */
	private void onVeriRem(DBTableModel inndm, OutValueObject ovo ,boolean isqty ,int scale)throws Exception{
		int lr = inndm.getRowCount();
		lr--;
		if(lr < 0){
			return;
		}
		
		String money = ovo.getRemmoney();
		if(DecimalHelper.comparaDecimal(money,"0") > 0){
			inndm.setItemValue(lr, "money", DecimalHelper.add(money, inndm.getItemValue(lr, "money"), 2));
		}
		
		String fmmoney = ovo.getRemfmmoney();
		if(DecimalHelper.comparaDecimal(fmmoney,"0") > 0){
			inndm.setItemValue(lr, "fmmoney", DecimalHelper.add(fmmoney, inndm.getItemValue(lr, "fmmoney"), 2));
		}
		
		if(isqty){
			String qty = ovo.getRemqty();
			if(DecimalHelper.comparaDecimal(qty,"0") > 0){
				inndm.setItemValue(lr, "qty", DecimalHelper.add(qty, inndm.getItemValue(lr, "qty"), scale));
			}
		}
	}
	
	
	/**
	 * Finds the basic unit (isbasic 1) of a unit set within the account set. It returns the first
	 * match, or an empty string when none exists.
	 */
	private String getUomid(Connection con , String unitsid , String accountsetid)throws Exception{
		SqlSelect select = new SqlSelect("t_busi_units_dtl");
		select.addSelectcolumn("unitid");
		select.where("accountsetid", accountsetid);
		select.where("unitsid", unitsid);
		select.where("isbasic", "1");
		DBTableModel dm = SqlExecHelper.doSelect(con, select);
		if(  dm != null && dm.getRowCount() > 0 ){
			return dm.getItemValue(0, "unitid");
		}else{
			return "";
		}
	}
	
	/**
	 * Rows equal in all seventeen index columns are folded into the first row of their group, with
	 * qty summed at the quantity scale and money summed at two decimals.
	 */
	public DBTableModel onMegerInndm(Connection con, DBTableModel inndm ,  String accountsetid)throws Exception{
		String qtyscale = SysparamHelper.getQtyScale(con, accountsetid);
        // A missing, empty, zero or negative quantity scale falls back to 4.
        if(qtyscale== null || qtyscale.length()==0|| DecimalHelper.comparaDecimal(qtyscale , "0")<=0)
            qtyscale ="4";
        int scale = Integer.parseInt(qtyscale);
        
        String[] index = {"entrydc","entrymode","iserr","accountid","fmid","uomid","deptid","companyid","employeeid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
        
        inndm.createIndex(index);
        HashMap <String,ArrayList<Integer>> indexmap = inndm.getIndexmap();
        ArrayList<Integer> frs = null;
        int fr;
        int row ;
        String qty;
        String money;
        String fmmoney;
        // Rows are only marked here and not removed, because removal would shift the row numbers
        // held in indexmap while the groups are still being summed.
        for(String key : indexmap.keySet()){
        	frs = indexmap.get(key);
        	if(frs == null || frs.size()==0) continue;
        	row  = frs.get(0);
        	qty = inndm.getItemValue(row, "qty");
        	money = inndm.getItemValue(row, "money");
        	fmmoney = inndm.getItemValue(row, "fmmoney");
        	for(int i = 1 ; i < frs.size() ; i++){
        		fr = frs.get(i);
        		qty = DecimalHelper.add(qty, inndm.getItemValue(fr, "qty"), scale);
        		money = DecimalHelper.add(money, inndm.getItemValue(fr, "money"), 2);
        		fmmoney = DecimalHelper.add(fmmoney, inndm.getItemValue(fr, "fmmoney"), 2);
        		// status 3 marks rows merged into the first row of the group
        		inndm.setdbStatus(fr, DBTableModel.STATUS_DELETED);
        	}
        	inndm.setItemValue(row, "qty", qty);
        	inndm.setItemValue(row, "money", money);
        	inndm.setItemValue(row, "fmmoney", fmmoney);
        }
        
        // Stepping back after each removal keeps the row that slides into the freed index from
        // being skipped.
        for(row = 0 ; row < inndm.getRowCount() ; row++){
        	if(inndm.getdbStatus(row) == DBTableModel.STATUS_DELETED){
        		inndm.removeRow(row);
        		row--;
        	}
        }
        
        return inndm;
	}
}
