/*
 * Builds opening general-ledger balance rows from the fixed-asset cards flagged as initial in one
 * account set. For each card it looks up to three ledger accounts: one for the original value, one
 * for the accumulated amount and one for the todec amount. It splits each amount over the card's
 * department rows by their percentage share and appends one row per non-zero share to the model
 * built by createBalanceDBModel. Each row carries the same amount in both its currency and base
 * balance columns. putBusinessMapvalue names which columns of that model hold the business id,
 * account, amounts, quantity and dimensions.
 */
package com.callebex.tfn.faserver.checkout;

import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.sqlserver.sqlapi.SqlSelect;
import com.callebex.sqlserver.sqlhelper.SqlExecHelper;
import com.callebex.tfn.gl.server.glhelper.TAccountBalanceGenProc;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

public class FAGenGLBalanceProc extends TAccountBalanceGenProc {
  /**
   * Returns the balance model with one row per non-zero share across all initial cards of
   * accountsetid. When the card query gives null or no rows, it returns that query result instead
   * of the empty balance model.
   */
  protected DBTableModel getBusinessDbmodel(Connection con,String accountsetid) throws Exception {
  	DBTableModel balancedm = createBalanceDBModel();
		SqlSelect select = new SqlSelect("t_fa_card");
		select.addSelectcolumn("*");
		select.where("accountsetid",accountsetid);
		select.where("initflag","1");
		DBTableModel dm = SqlExecHelper.doSelect(con,select);
		if (dm == null || dm.getRowCount()==0) return dm;
		for (int row = 0;row<dm.getRowCount();row++){
			String cardid = dm.getItemValue(row,"cardid");
			TAccountInfo accinfo = null;
			TAccountInfo accinfo2 = null;
			TAccountInfo accinfo3 = null;
			String qty = dm.getItemValue(row,"qty");
			String gdzccode = dm.getItemValue(row,"gdzccode");
			String gdzcaccountid = dm.getItemValue(row,"gdzcaccountid");
			String depreaccountid = dm.getItemValue(row,"depreaccountid");
			String todecaccountid = dm.getItemValue(row,"todecaccountid");
			String originalvalue = dm.getItemValue(row,"originalvalue");
			String alreadyvalue = dm.getItemValue(row,"alreadyvalue");
			String todec = dm.getItemValue(row,"todec");
			// Department rows hold the card's split, one row per department with its dimension ids
			// and an assignscale percentage. The same rows are reused for all three amounts.
			select = new SqlSelect("t_fa_card_dept");
			select.addSelectcolumn("*");
			select.where("accountsetid",accountsetid);
			select.where("cardid",cardid);
			DBTableModel deptdm = SqlExecHelper.doSelect(con,select);
			String deptid = "";
			String companyid = "";
			String employeeid = "";
			String goodsid = "";
			String projectid = "";
			// orivalue, alrvalue and todecvalue start empty for each card and collect the shares
			// already handed out, so the last department row can take what is left.
			String orivalue = "";
			String alrvalue = "";
			String todecvalue = "";
			String neworivalue = "";
			String newalreadyvalue = "";
			String newtodec = "";
			// Each account lookup below overwrites fmid in turn, so it ends as the foreign id of
			// the last non-empty account in the order asset, accumulated, todec. That single value
			// is written on every row of the card, whichever account the row posts to.
			String fmid = "";
			if (!gdzcaccountid.equals("") && gdzcaccountid.length()>0){
				accinfo = TAccountService.getAccountinfo(con,gdzcaccountid);
				fmid = accinfo.getForeignid();
			}
			if (!depreaccountid.equals("") && depreaccountid.length()>0){
				accinfo2 = TAccountService.getAccountinfo(con,depreaccountid);
				fmid = accinfo2.getForeignid();
			}
			if (!todecaccountid.equals("") && todecaccountid.length()>0){
				accinfo3 = TAccountService.getAccountinfo(con,todecaccountid);
				fmid = accinfo3.getForeignid();
			}
			// With account info, the amount is split over the department rows. Each dimension id
			// is filled only when the account tracks that dimension and is left empty otherwise.
			// With no department rows the whole amount is posted once with every dimension
			// empty.
			if (accinfo != null && deptdm.getRowCount()>0) {
				// Example: originalvalue 1000 with two department rows of assignscale 30 and 70.
				// Row 0 gives scale 0.30, a share of 300.00 and a running total of 300.00. The
				// last row gets 1000 minus 300.00 = 700.00 and never reads its own assignscale, so
				// the shares add up to the card amount even though each share is rounded to 2
				// places.
				for (int i = 0;i<deptdm.getRowCount();i++){
					if (accinfo.isDeptflag()) deptid = deptdm.getItemValue(i,"deptid"); else deptid = "";
					if (accinfo.isCompanyflag()) companyid = deptdm.getItemValue(i,"companyid"); else companyid = "";
					if (accinfo.isEmployeeflag()) employeeid = deptdm.getItemValue(i,"employeeid"); else employeeid = "";
					if (accinfo.isGoodsflag()) goodsid = deptdm.getItemValue(i,"goodsid");else goodsid = "";
					if (accinfo.isProjectflag()) projectid = deptdm.getItemValue(i,"projectid");else projectid = "";
					if (i==deptdm.getRowCount()-1){//last row takes the remainder
						neworivalue = DecimalHelper.sub(originalvalue,orivalue,2);
					}else{
						// assignscale is a percentage, so it is divided by 100 and rounded to 2
						// places before the multiply; a scale of 33.333 becomes 0.33.
						String assignscale = DecimalHelper.divide(deptdm.getItemValue(i,"assignscale"),"100",2);
						neworivalue = DecimalHelper.multi(originalvalue,assignscale,2);
						orivalue = DecimalHelper.add(neworivalue,orivalue,2);
					}
					// Zero shares are not posted, which also drops rows whose assignscale is zero.
					// The running total is updated before this check, so a skipped row does not
					// change the remainder.
					if (DecimalHelper.comparaDecimal(neworivalue,"0")!=0){
						this.appendBalanceRecord(con,gdzccode,gdzcaccountid,fmid,neworivalue,
																		 qty,deptid,companyid,employeeid,goodsid,
																		 projectid,balancedm);
					}
				}
			}else{
				// Without account info or department rows, the whole amount is posted once with
				// every dimension empty.
				if (DecimalHelper.comparaDecimal(originalvalue,"0")!=0){
					this.appendBalanceRecord(con,gdzccode,gdzcaccountid,fmid,originalvalue,
																	 qty,"","","","","",balancedm);
				}
			}
			// The accumulated amount is split the same way and posted to depreaccountid, with
			// dimensions chosen by that account's own flags. Its running total alrvalue is kept
			// apart from the asset one.
			if (accinfo2 != null && deptdm.getRowCount()>0) {
				for (int i = 0;i<deptdm.getRowCount();i++){
					if (accinfo2.isDeptflag()) deptid = deptdm.getItemValue(i,"deptid"); else deptid = "";
					if (accinfo2.isCompanyflag()) companyid = deptdm.getItemValue(i,"companyid"); else companyid = "";
					if (accinfo2.isEmployeeflag()) employeeid = deptdm.getItemValue(i,"employeeid"); else employeeid = "";
					if (accinfo2.isGoodsflag()) goodsid = deptdm.getItemValue(i,"goodsid");else goodsid = "";
					if (accinfo2.isProjectflag()) projectid = deptdm.getItemValue(i,"projectid");else projectid = "";
					if (i==deptdm.getRowCount()-1){//last row takes the remainder
						newalreadyvalue = DecimalHelper.sub(alreadyvalue,alrvalue,2);
					}else{
						String assignscale = DecimalHelper.divide(deptdm.getItemValue(i,"assignscale"),"100",2);
						newalreadyvalue = DecimalHelper.multi(alreadyvalue,assignscale,2);
						alrvalue = DecimalHelper.add(newalreadyvalue,alrvalue,2);
					}
					if (DecimalHelper.comparaDecimal(newalreadyvalue,"0")!=0){
						this.appendBalanceRecord(con,gdzccode,depreaccountid,fmid,newalreadyvalue,
																		 qty,deptid,companyid,employeeid,goodsid,
																		 projectid,balancedm);
					}
				}
			}else{
				if (DecimalHelper.comparaDecimal(alreadyvalue,"0")!=0){
					this.appendBalanceRecord(con,gdzccode,depreaccountid,fmid,alreadyvalue,
																	 qty,"","","","","",balancedm);
				}
			}
			// The todec amount follows the same split onto todecaccountid, with dimensions from
			// its own account flags and its own running total todecvalue.
			if (accinfo3 != null && deptdm.getRowCount()>0) {
				for (int i = 0;i<deptdm.getRowCount();i++){
					if (accinfo3.isDeptflag()) deptid = deptdm.getItemValue(i,"deptid"); else deptid = "";
					if (accinfo3.isCompanyflag()) companyid = deptdm.getItemValue(i,"companyid"); else companyid = "";
					if (accinfo3.isEmployeeflag()) employeeid = deptdm.getItemValue(i,"employeeid"); else employeeid = "";
					if (accinfo3.isGoodsflag()) goodsid = deptdm.getItemValue(i,"goodsid");else goodsid = "";
					if (accinfo3.isProjectflag()) projectid = deptdm.getItemValue(i,"projectid");else projectid = "";
					if (i==deptdm.getRowCount()-1){//last row takes the remainder
						newtodec = DecimalHelper.sub(todec,todecvalue,2);
					}else{
						String assignscale = DecimalHelper.divide(deptdm.getItemValue(i,"assignscale"),"100",2);
						newtodec = DecimalHelper.multi(todec,assignscale,2);
						todecvalue = DecimalHelper.add(newtodec,todecvalue,2);
					}
					if (DecimalHelper.comparaDecimal(newtodec,"0")!=0){
						this.appendBalanceRecord(con,gdzccode,todecaccountid,fmid,newtodec,
																		 qty,deptid,companyid,employeeid,goodsid,
																		 projectid,balancedm);
					}
				}
			}else{
				if (DecimalHelper.comparaDecimal(todec,"0")!=0){
					this.appendBalanceRecord(con,gdzccode,todecaccountid,fmid,todec,
																	 qty,"","","","","",balancedm);
				}
			}
		}
    return balancedm;					
  }
  /**
   * Every key maps to the balance column of the same name except businessid, which maps to
   * businum, the column that holds the card's gdzccode.
   */
  protected void putBusinessMapvalue(HashMap<String,String> busimap){
  	busimap.put("businessid","businum");
  	busimap.put("accountid","accountid");
		busimap.put("fmid","fmid");
		busimap.put("fmendbalance","fmendbalance");
		busimap.put("endbalance","endbalance");
  	busimap.put("endqty","endqty");
		busimap.put("deptid","deptid");
		busimap.put("companyid","companyid");
		busimap.put("employeeid","employeeid");
		busimap.put("goodsid","goodsid");
		busimap.put("projectid","projectid");
  }
  /**
   * Appends one row at the end of balancedm; nr is read before appendRow, so it is the new row's
   * index. qty goes into endqty unchanged, so a card split over several departments or accounts
   * repeats its full quantity on each row.
   */
  private void appendBalanceRecord(Connection con,String gdzccode,String gdzcaccountid,
  																 String fmid,String fmendbalance,String qty,
  																 String deptid,String companyid,String employeeid,
  																 String goodsid,String projectid,DBTableModel balancedm) throws Exception {
  	int nr = balancedm.getRowCount();
		balancedm.appendRow();
	 	balancedm.setItemValue(nr,"businum",gdzccode);
	 	balancedm.setItemValue(nr,"accountid",gdzcaccountid);
	 	balancedm.setItemValue(nr,"fmid",fmid);
	 	balancedm.setItemValue(nr,"fmendbalance",fmendbalance);//same amount goes to both the currency and the base balance
	 	balancedm.setItemValue(nr,"endbalance",fmendbalance);
		balancedm.setItemValue(nr,"endqty",qty);
		balancedm.setItemValue(nr,"deptid",deptid);
		balancedm.setItemValue(nr,"companyid",companyid);
		balancedm.setItemValue(nr,"employeeid",employeeid);
		balancedm.setItemValue(nr,"goodsid",goodsid);
		balancedm.setItemValue(nr,"projectid",projectid);
  }
	/**
	 * Builds the empty balance model with 23 columns, all declared as number type, the id columns
	 * included. appendBalanceRecord fills 11 of them; the rest, such as exchangerate, the
	 * year-to-date columns and the ext columns, stay unset.
	 */
	private DBTableModel createBalanceDBModel(){
  	String[] cols = {"businum","accountid","fmid","exchangerate","fmendbalance","endbalance",
  									 "ytdfmdebit","ytdfmcredit","endqty","ytddebitqty","ytdcreditqty","uomid",
  									 "deptid","companyid","employeeid","goodsid","projectid","ext1id","ext2id",
  									 "ext3id","ext4id","ext5id","ext6id"};
  	Vector<DBColumnDisplayInfo> infos = new Vector<DBColumnDisplayInfo>();
  	DBColumnDisplayInfo col = null;
  	for (int i=0;i<cols.length;i++) {
  		col = new DBColumnDisplayInfo(cols[i],"number");
  		infos.add(col);	
  	}
  	return new DBTableModel(infos);
  }
}
