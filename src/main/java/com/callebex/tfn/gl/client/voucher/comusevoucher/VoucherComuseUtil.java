/*
 * Fills in derived fields of one entry row in the main editor's voucher table model.
 * onEntryOtherInfo is the entry point. It fills an empty business date first, then stops if the
 * row has no account or the account is unknown. Otherwise it sets the currency and exchange rate,
 * the foreign amount, the quantity fields and the unit price. accountsetid is stored by
 * onEntryOtherInfo and read by onEntryFormoney, so the helpers rely on being called from it.
 */
package com.callebex.tfn.gl.client.voucher.comusevoucher;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import org.apache.log4j.Category;

public class VoucherComuseUtil {
	Category logger=Category.getInstance(this.getClass());
	VoucherMainEditor maineditor=null;
	public VoucherComuseUtil(VoucherMainEditor maineditor){
		this.maineditor=maineditor;
	}

	
	/**
	 * Set at the start of each onEntryOtherInfo call; onEntryFormoney reads it for every
	 * FormoneyManager lookup.
	 */
	String  accountsetid=null;
	/**
	 * 自动处理其它字段
	 * 币别\汇率\日期\原币金额\数量\单价
	 * \方向
	 * 1 根据科目信息确定Fmid
	 * 2 根据fmid确定汇率
	 * 3 业务日期为空，赋值成操作日期
	 * 
	 * @param row
	 */
	public void onEntryOtherInfo(int row){
		accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
		//业务日期为空，赋值成操作日期
		onEntryBusinessdate(row);
		// The date step runs before this check, so a row with no account still gets a business
		// date.
		String accountid=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue( row, "accountid" );
		if(accountid==null || accountid.length()==0){
			return;
		}
		TAccountManager  accountmanage=TAccountManager.getInstance(accountsetid);
		TAccountInfo accinfo = accountmanage.getAccountInfo(accountid);
		if(accinfo==null)
			return;		
		//处理币别及汇率
		onEntryFormoney(row,accountid,accinfo);
		//处理数量单放单价
		onEntryQty(row,accinfo);
	}
	
	private void onEntryBusinessdate(int row){
		String busidate=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "businessdate");
		// A null or empty date, or the all-zero date "0000-00-00", is replaced with the operator's
		// operate date.
		if(busidate==null || busidate.length()==0 || busidate.equals("0000-00-00")){
			String newbusinessdate=TUserinfo.getCurrentoperator().getOperatedate();
			maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "businessdate", newbusinessdate);						
		}		
	}
	
	private void onEntryFormoney(int row,String accountid,TAccountInfo accinfo ){									
		//处理币别	
		String fmid=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue( row, "fmid" );
		// Currency and rate are chosen only when fmid is empty; an existing fmid keeps whatever
		// exchangerate the row holds.
		if(fmid==null || fmid.length()==0){
			String curfmid=FormoneyManager.getInstance(accountsetid).getCur_fmid();
			String allfmid=FormoneyManager.getInstance(accountsetid).getAll_fmid();
			
			if(accountid==null || accountid.length()==0){
				maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "fmid", curfmid);
				maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "exchangerate", "1");
				
			}
			else if(accinfo==null)
				{
					maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "fmid", curfmid);
					maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "exchangerate", "1");
				}
			else if(accinfo.getForeignid().equals(allfmid)){
				maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "fmid", curfmid);
				maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "exchangerate", "1");
				}	
			else{
				maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "fmid", accinfo.getForeignid());
				String exchangerate=FormoneyManager.getInstance(accountsetid).getExchange(accinfo.getForeignid());
				maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "exchangerate", exchangerate);
				}
		}		
		
		//处理原币金额
		String  debit=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "debit");
		String  credit=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "credit");
		
		String  exchangerate=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "exchangerate");
		//根据币别的运算规则进行换算
		fmid=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "fmid");
		// convertype is taken from row 0 of the row's currency model, and it picks division or
		// multiplication below.
		String  convertype=FormoneyManager.getInstance(accountsetid).getSignForeignDbmodel(fmid).getItemValue(0, "convertype");
		//原币金额将使用 金额改变的方向
		String  fmmoney=null;
		//记录被改变的金额是借方此案还是贷方金额
		String  money=null;
		//记录被改变的金额类型 借方金额 还是贷方金额
		int direction=0;
		if(DecimalHelper.comparaDecimal(debit, "0")!=0){
			direction=1;
			money=debit;
		}
		// Credit is checked after debit, so when both are non-zero credit wins: debit 100 and
		// credit 50 give direction 2 with money 50.
		if(DecimalHelper.comparaDecimal(credit, "0")!=0){
			direction=2;
			money=credit;
		}
		if(direction!=0)
		{
			// With money 700 and rate 7, convertype "0" gives 100.00 and "1" gives 4900.00, both
			// at 2 decimals. Any other convertype leaves fmmoney null, and null is written.
			if(convertype.equals("0"))
			{
				fmmoney=DecimalHelper.divide(money, exchangerate,2);
			}
			else if(convertype.equals("1"))
			{
				fmmoney=DecimalHelper.multi(money, exchangerate,2);
			}
			maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "fmmoney", fmmoney);
		}
		
		// Only the side matching the direction is written; the opposite foreign-amount field keeps
		// its old value, and direction 0 writes nothing.
		if(direction==1)
		{
			maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "fmdebit", fmmoney);
		}
		else if(direction==2)
		{
			maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "fmcredit", fmmoney);
		}
	}
	
	
	
	
	
	
	
	
	
	private void onEntryQty(int row,TAccountInfo accinfo ){
		// Accounts without the quantity flag leave every quantity and price field untouched.
		if(!accinfo.isQtyflag()){
			return;
		}
		//处理数量、单价
		String debitqty=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "debitqty");
		String creditqty=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "creditqty");
		//甄别录入的方向
		int direction=0;
		if(DecimalHelper.comparaDecimal(debitqty, "0")!=0){
			direction=1;
		}
		// As with the amounts, credit quantity wins when both sides are non-zero.
		if(DecimalHelper.comparaDecimal(creditqty, "0")!=0){
			direction=2;
		}
		//处理参数
		String accunitid=accinfo.getUomid();
		String unitid=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "unitid");
		// An empty unit defaults to the account's unit and is written back to the row.
		if(unitid==null || unitid.length()==0){
			maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "unitid", accunitid);
			unitid=accunitid;
		}
		
		// This uses the unit after the default was applied, so an empty unitid gives useunitid
		// the account unit.
		maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "useunitid", unitid);
		
		// Stays empty when both quantities are zero, and empty is then written to unitqty and
		// useunitqty.
		String unitqty="";		
		if(direction==1){
			unitqty=debitqty;
		}
		else if(direction==2){
			unitqty=creditqty;
		}
		
		maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "unitqty", unitqty);
		maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "useunitqty", unitqty);
		// The per-side use quantities copy the entered quantities as they are, with no unit
		// conversion.
		maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "debituseqty", debitqty);
		maineditor.getEditor().getVouchertable().getDbmodel().setItemValue(row, "credituseqty", creditqty);
		
		//处理单价
		String fmmoney=maineditor.getEditor().getVouchertable().getDbmodel().getItemValue( row, "fmmoney" );
		String unitprice="";
		// Unit price is fmmoney divided by unitqty at 10 decimals, for example 100.00 over 8 gives
		// 12.5000000000; a zero quantity leaves the price empty.
		if(DecimalHelper.comparaDecimal(unitqty, "0")!=0){
			unitprice=DecimalHelper.divide(fmmoney, unitqty, 10);
		}
		maineditor.getEditor().getVouchertable().getDbmodel().setItemValue( row, "unitprice",unitprice);
	}
	
	
}
