/*
 * Turns the rows of a transfer-out template into entry amounts and totals them into an
 * OutValueObject. onTransOutTemplate walks the template rows and resolves each account, caching it
 * in the shared accmap. It then fetches the balance or amount from TAccountLoanService, or
 * evaluates the row's expression, and writes money, fmmoney, qty and uomid back into the row
 * through one of the setOutValue overloads. setEntryDirection then fixes the side, setOvoValue
 * adds the row into the totals and removable zero rows are dropped. After the loop calcOvo derives
 * the balancing amount and its side from those totals.
 */
package com.callebex.tfn.gl.server.transfertemplate.util;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.gl.client.report.CalcContext;
import com.callebex.tfn.gl.server.glhelper.TAccountLoanService;
import com.callebex.tfn.gl.server.transfertemplate.calcexpr.ContextObject;
import com.callebex.tfn.gl.server.transfertemplate.calcexpr.TransferCalculator;
import com.callebex.tfn.gl.server.transfertemplate.service.TransferTemplateService;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfnserver.common.SysparamHelper;
import com.callebex.tfnserver.common.TAccountService;

import java.sql.Connection;
import java.util.HashMap;

import org.apache.log4j.Category;

/**
 *    结转凭证输出相关类
 */
public class TransferOutUtil {
	Category logger = Category.getInstance(TransferFuncUtil.class);

	/**
	 * 转换转出模板，得到转换过的数据集和共用数据对象
	 * @param con	
	 * @param outdm		转出模板数据集
	 * @param accmap	科目信息HashMap（通用，与转入同一MAP）
	 * @param dcparam	方向
	 * @return 
	 * @throws Exception
	 */
	public OutValueObject onTransOutTemplate(Connection con, DBTableModel outdm,
			HashMap<String, TAccountInfo> accmap, TUserinfo userinfo,
			String dcparam, TransferFuncUtil funcutil) throws Exception {
		// Counted per row from the final entry direction, before a zero row is removed, so a
		// dropped row still counts. calcOvo uses these counts to decide whether one side has no
		// entries.
		int debitcount = 0;	//借方计数
		int creditcount = 0;	//贷方计数
		OutValueObject ovo = new OutValueObject();
		String accountsetid = userinfo.getAccountsetid();
		String accyear = userinfo.getAccyear();
		String accmonth = userinfo.getAccmonth();
		String accountid = "";	
		String accountcode = "";
		String fmid = "";
		String deptid = "";
		String companyid = "";
		String employeeid = "";
		String goodsid = "";
		String projectid = "";
		String ext1id = "";
		String ext2id = "";
		String ext3id = "";
		String ext4id = "";
		String ext5id = "";
		String ext6id = "";
		boolean isleaf = true;
		boolean isqty = false;
		// Becomes true once any row's account carries quantities and stays true; calcOvo gets it
		// instead of the per-row isqty.
		boolean hasqty = false;
		boolean isunrec = false;
		String transmode = "";

		TAccountInfo accinfo = null;
		DBTableModel vadm = null;

		// Decimal places used for every quantity; the system parameter must parse as an int or a
		// NumberFormatException ends the whole call.
		int scale = Integer.parseInt(SysparamHelper.getQtyScale(con, accountsetid));
		String transrate = "";

		for(int row=0; row<outdm.getRowCount(); row++)
		{
			//获取过滤条件字段
			accountid = outdm.getItemValue(row, "accountid");
			fmid = outdm.getItemValue(row, "fmid");
			deptid = outdm.getItemValue(row, "deptid");
			companyid = outdm.getItemValue(row, "companyid");
			employeeid = outdm.getItemValue(row, "employeeid");
			goodsid = outdm.getItemValue(row, "goodsid");
			projectid = outdm.getItemValue(row, "projectid");
			ext1id = outdm.getItemValue(row, "ext1id");
			ext2id = outdm.getItemValue(row, "ext2id");
			ext3id = outdm.getItemValue(row, "ext3id");
			ext4id = outdm.getItemValue(row, "ext4id");
			ext5id = outdm.getItemValue(row, "ext5id");
			ext6id = outdm.getItemValue(row, "ext6id");
			isunrec = outdm.getItemValue(row, "notpost").equals("1");
			transrate = outdm.getItemValue(row, "transrate");
			// The template holds the rate as a percentage, so it is turned into a factor with 4
			// decimals: "50" becomes "0.5000", and a money value of 1234.56 later becomes 617.28.
			transrate = DecimalHelper.divide(transrate, "100", 4);
			//先从HashMap中取得科目信息
			if(accmap.containsKey(accountid))
			{
				accinfo = accmap.get(accountid);
			} else
			{
				accinfo = TAccountService.getAccountinfo(con, accountid);//科目信息
				
				accmap.put(accountid, accinfo);
			}
			// Leaf and quantity flags come from the account, not the template, and are passed on
			// to the balance queries.
			accountcode = accinfo.getAccountcode();
			isleaf = accinfo.isLeaf();
			isqty = accinfo.isQtyflag();
			if(isqty)
				hasqty = true;

			//得到转账方式
			transmode = outdm.getItemValue(row, "transmode");
			// Modes 3, 4, 5 and 7 read figures from the ledger queries and mode 6 evaluates
			// expressions. Any other mode writes no new values, so the row keeps whatever money
			// and qty it already held.
			if(transmode.equals("3"))	//期末余额结转
			{
				//得到转出值对象，期初（数量金额）、借方（数量金额）、贷方（数量金额）、
				//余额（方向、数量金额）、期末余额（方向、数量金额）、发生额（借方、贷方）
				vadm = TAccountLoanService.getEndDbmodel(con, accyear, accmonth, accountid,
															accountcode,fmid,deptid,
															companyid,employeeid,goodsid,
															projectid,ext1id,ext2id,ext3id,
															ext4id,ext5id,	ext6id,isqty, 
															isleaf, isunrec, accountsetid,null);
				setOutValue(outdm, row, vadm, transrate, isqty, "end", scale);
			}
			else if(transmode.equals("4"))	//借方发生额结转
			{
				//得到转出值对象
				vadm = TAccountLoanService.getDebitDbmodel(con, accyear, accmonth, accountid,
																	accountcode,fmid,deptid,
																	companyid,employeeid,goodsid,
																	projectid,ext1id,ext2id,ext3id,
																	ext4id,ext5id,	ext6id,isqty, 
																	isleaf, isunrec, accountsetid,null);
				setOutValue(outdm, row, vadm, transrate, isqty, "debit", scale);
			}
			else if(transmode.equals("5"))	//贷方发生额结转
			{
				//得到转出值对象
				vadm = TAccountLoanService.getCreditDbmodel(con, accyear, accmonth, accountid,
																	accountcode,fmid,deptid,
																	companyid,employeeid,goodsid,
																	projectid,ext1id,ext2id,ext3id,
																	ext4id,ext5id,	ext6id,isqty, 
																	isleaf, isunrec, accountsetid,null);
				setOutValue(outdm, row, vadm, transrate, isqty, "credit", scale);
			}
			else if(transmode.equals("6"))	//表达式结转
			{
				String expr = outdm.getItemValue(row, "oritransexp"); //货币表达式
				TransferCalculator calc = new TransferCalculator(); 
				ContextObject obj = new ContextObject(); 
				obj.setAccmap(accmap);
				obj.setDbmodel(outdm);
				obj.setRow(row);
				obj.setQtyflag(false);
				obj.setUserinfo(userinfo);
				// The context has to be set on CalcContext before each evaluation; this first pass
				// uses qtyflag false for the money expression.
				CalcContext.set(obj);
				obj = funcutil.getExprValue(con,calc, expr);
				//乘以结转比率，比率除以100
				String money = DecimalHelper.multi(obj.getMoney(),transrate,2);
				String fmmoney = DecimalHelper.multi(obj.getFmmoney(),transrate,2);
				outdm.setItemValue(row, "money", money);
				outdm.setItemValue(row, "fmmoney", fmmoney);
				// The quantity expression is evaluated only for quantity accounts and only when it
				// is non-empty; otherwise qty and uomid stay as they were.
				if(isqty)	//数量结转
				{
					expr = outdm.getItemValue(row, "qtyexp");	//数量表达式
					if(expr!=null && expr.length()>0)
					{
					  // A fresh context with qtyflag true replaces the money context on
					  // CalcContext before the second evaluation.
					  obj = new ContextObject(); 
				 	  obj.setAccmap(accmap);
					  obj.setDbmodel(outdm);
					  obj.setRow(row);
					  obj.setQtyflag(true);
					  obj.setUserinfo(userinfo);
					  CalcContext.set(obj);
					  obj = funcutil.getExprValue(con,calc, expr);
					  //乘以结转比率，比率除以100
					  String qty = DecimalHelper.multi(obj.getQty(),transrate,scale);
					  outdm.setItemValue(row, "qty", qty);
					  outdm.setItemValue(row, "uomid", obj.getUomid());
					}
				}
			}
			else if(transmode.equals("7"))	//借贷方向发生额结转
			{
				//得到借方和信贷方转出值对象
				DBTableModel debitdm = TAccountLoanService.getDebitDbmodel(con, accyear, accmonth, accountid,
																accountcode,fmid,deptid,
																companyid,employeeid,goodsid,
																projectid,ext1id,ext2id,ext3id,
																ext4id,ext5id,	ext6id,isqty, 
																isleaf, isunrec,accountsetid,null);
				DBTableModel creditdm = TAccountLoanService.getCreditDbmodel(con, accyear, accmonth, accountid,
						accountcode,fmid,deptid,
						companyid,employeeid,goodsid,
						projectid,ext1id,ext2id,ext3id,
						ext4id,ext5id,	ext6id,isqty, 
						isleaf, isunrec,accountsetid,null);
				//进行转出平衡
				setOutValue(outdm, row, debitdm, creditdm, transrate, isqty, scale);
			}
			//设定分录方向（根据模板设置、转出值、转出方向参数，对分录方向进行设定）
			String entrydc = setEntryDirection(outdm, row, dcparam, isqty, scale);
			//借、贷计数，根据未扣除转出值时，进行方向的设定
			if(entrydc.equals("debit"))
				debitcount++;
			else if(entrydc.equals("credit"))
				creditcount++;
			//取值
			setOvoValue(ovo, outdm, row, isqty, scale);
			// Only a result of 0 removes the row. Stepping row back by one makes the loop revisit
			// the same index, which now holds the next row, so no row is skipped.
			int z = TransferTemplateService.canRemoveZeroEntry(outdm, row, isqty);
			if(z==0)	//0金额分录可除，才除
			{
				outdm.removeRow(row);
				row--;
			}
		}
		//calc
		calcOvo(ovo, debitcount, creditcount, hasqty, scale);
		return ovo;
	}
	
	/**
	 * 对比率进行转出平衡
	 * @param outdm
	 * @param row
	 * @param vadm
	 * @param type 
	 * @return
	 */
	private int setOutValue(DBTableModel outdm, int row, DBTableModel vadm,
							String transrate, boolean isqty, String type, int scale) throws Exception
	{
		if(vadm==null || vadm.getRowCount()==0)
			return -1;
		String direction = vadm.getItemValue(0, "direction");
		String dc = outdm.getItemValue(row, "direction");
		String money = "";
		String fmmoney = "";
		if(type.equals("begin"))
		{
			money = vadm.getItemValue(0, "beginbalance");
			fmmoney = vadm.getItemValue(0, "fmbeginbalance");
		}
		else if(type.equals("end"))
		{
			money = vadm.getItemValue(0, "endbalance");
			fmmoney = vadm.getItemValue(0, "fmendbalance");
		}
		else if(type.equals("debit"))
		{
			money = vadm.getItemValue(0, "debit");
			fmmoney = vadm.getItemValue(0, "fmdebit");
		}
		else if(type.equals("credit"))
		{
			money = vadm.getItemValue(0, "credit");
			fmmoney = vadm.getItemValue(0, "fmcredit");
		}
		//判断余额方向，如果余额方向与分录方向不同，则结转值为反向，进行符号变反
		if (type.equals("begin") || type.equals("end")) {
			if(!direction.equals(dc))
			{
				money = DecimalHelper.sub("0", money, 2);
				fmmoney = DecimalHelper.sub("0", fmmoney, 2);
			}
		}
		//乘以比率，比率除以100
		money = DecimalHelper.multi(money,transrate,2);
		fmmoney = DecimalHelper.multi(fmmoney,transrate,2);
		outdm.setItemValue(row, "money", money);
		outdm.setItemValue(row, "fmmoney", fmmoney);
		//需要数量转出平衡时
		if(isqty)
		{
			String qty = null;
			String uomid = vadm.getItemValue(0, "uomid");
			if(type.equals("begin"))
				qty = vadm.getItemValue(0, "beginqty");
            else if(type.equals("end"))
                qty = vadm.getItemValue(0, "endqty");
            else if(type.equals("debit"))
                qty = vadm.getItemValue(0, "debitqty");
            else if(type.equals("credit"))
                qty = vadm.getItemValue(0, "creditqty");

            //判断余额方向，如果余额方向与分录方向不同，则结转值为反向，进行符号变反
            if (type.equals("begin") || type.equals("end")) {
				if (!direction.equals(dc)) {
					qty = DecimalHelper.sub("0", qty, scale);
				}
			}
            //乘以比率，比率除以100
            qty = DecimalHelper.multi(qty,transrate,scale);

            outdm.setItemValue(row,
					"qty",
					qty);
			outdm.setItemValue(row,
					"uomid",
					uomid);
		}
		return 0;
	}
	
	/**
	 * 对比率进行借贷方向转出平衡
	 * @param outdm
	 * @param row
	 * @param debitdm
	 * @param creditdm
	 * @param transrate
	 * @return
	 */
	private int setOutValue(DBTableModel outdm, int row, DBTableModel debitdm,
 	                          DBTableModel creditdm, String transrate, 
							  boolean isqty, int scale) throws Exception
	{
		String dc = outdm.getItemValue(row, "direction");
		String accdc = ""; 
		String debit = "";
		String fmdebit = "";
		String debitqty = "";
		String creditqty = "";
		String uomid = "";
		if(debitdm!=null && debitdm.getRowCount()>0)
		{
			accdc = debitdm.getItemValue(0, "direction");
			debit = debitdm.getItemValue(0, "debit");
			fmdebit = debitdm.getItemValue(0, "fmdebit");
			if(isqty) 
			{
				debitqty = debitdm.getItemValue(0, "debitqty");
				uomid = debitdm.getItemValue(0, "uomid");
			}
		}
		String credit = "";
		String fmcredit = "";
		if(creditdm!=null && creditdm.getRowCount()>0)
		{
			// When both models have rows, the credit model's direction overrides the debit one.
			accdc = creditdm.getItemValue(0, "direction");
			credit = creditdm.getItemValue(0, "credit");
			fmcredit = creditdm.getItemValue(0, "fmcredit");
			if(isqty) 
			{
				creditqty = creditdm.getItemValue(0, "creditqty");
				uomid = creditdm.getItemValue(0, "uomid");
			}
		}
		//接著借貸方向發生額相減
		if(accdc.length()==0)	//科目無方向（即為無發生額無余額）
			accdc = dc;	
		String money = "";
		String fmmoney = "";
		String qty = "";
		// The debit side gives debit minus credit: debit 500.00 and credit 200.00 give 300.00. The
		// credit side gives the reverse, -300.00.
		if(accdc.equals("1"))	//借方向科目
		{
			money = DecimalHelper.sub(debit, credit, 2);
			fmmoney = DecimalHelper.sub(fmdebit, fmcredit, 2);
			if(isqty)
				qty = DecimalHelper.sub(debitqty, creditqty, scale);
		}
		else if(accdc.equals("2"))	//貸方向科目
		{
			money = DecimalHelper.sub(credit, debit, 2);
			fmmoney = DecimalHelper.sub(fmcredit, fmdebit, 2);
			if(isqty)
				qty = DecimalHelper.sub(creditqty, debitqty, scale);
		}
		//乘以比率，比率除以100
		money = DecimalHelper.multi(money,transrate,2);
		fmmoney = DecimalHelper.multi(fmmoney,transrate,2);
		outdm.setItemValue(row, "money", money);
		outdm.setItemValue(row, "fmmoney", fmmoney);
		if(isqty) 
		{
			qty = DecimalHelper.multi(qty,transrate,scale);
			outdm.setItemValue(row,"qty", qty);
			outdm.setItemValue(row,"uomid", uomid);
		}		
		return 0;
	}
	
	/**
	 * 设定分录方向
	 * ---根据借贷分录内容，以及转出方向的设定，对分录方向进行设定
	 * @param outdm
	 * @param row
	 * @param dcparam
	 * @return
	 */
	private String setEntryDirection(DBTableModel outdm, int row, String dcparam, 
											boolean isqty, int scale) throws Exception
	{
		String direction = outdm.getItemValue(row, "direction");
		String transmode = outdm.getItemValue(row, "transmode");
		String transdc = outdm.getItemValue(row, "transdc");
		String money = outdm.getItemValue(row, "money");
		String fmmoney = outdm.getItemValue(row, "fmmoney");
		String qty = outdm.getItemValue(row, "qty");
		//根据模板设置、转出值
		String entrydc = TransferTemplateService.getTransDirection(
				                                  transmode, direction, transdc);
		//照顾参数dcparam
		if(dcparam.equals("1"))	//存在反向模式的值的时候
		{
			boolean isanti = false;
			// The money sign decides first. The quantity is looked at only when money is exactly
			// zero on a quantity account; for example money 0.00 with qty -5 still counts as
			// reversed.
			int c = DecimalHelper.comparaDecimal(money,"0");
			if(c <0)	//金额符号判断有正负
			{
				isanti = true;
			} 
			else if(c ==0 && isqty)   //金额判断无正负，即为零,
			{
				c = DecimalHelper.comparaDecimal(qty,"0");
				if(c<0)
					isanti = true;
			}
			
			// For example, money -300.00 on a debit entry becomes 300.00 on the credit side, with
			// fmmoney and qty negated as well. Any side other than debit becomes debit.
			if(isanti)
			{
				money = DecimalHelper.sub("0", money, 2);
				fmmoney = DecimalHelper.sub("0", fmmoney, 2);
				if(isqty)	 
					qty = DecimalHelper.sub("0", qty, scale);
				
				if(entrydc.equals("debit"))
					entrydc = "credit";
				else	
					entrydc = "debit";
				outdm.setItemValue(row, "money", money);
				outdm.setItemValue(row, "fmmoney", fmmoney);
				if(isqty)
					outdm.setItemValue(row, "qty", qty);
			}
		}		
		//将分录方向设定到outdm中
		outdm.setItemValue(row, "entrydc", entrydc);
		return entrydc;
	}
	
	/**
	 * 对值对象进行取值
	 * @param ovo	值对象
	 * @param outdm	输出模板
	 * @param row
	 * @param isqty
	 */
	private void setOvoValue(OutValueObject ovo, DBTableModel outdm, int row, 
										boolean isqty, int scale){
		String entrydc = outdm.getItemValue(row, "entrydc");
		String money = outdm.getItemValue(row, "money");
		String qty = outdm.getItemValue(row, "qty");
		String fmmoney = outdm.getItemValue(row, "fmmoney");

		if(entrydc.equals("debit"))
		{
			ovo.setDebit(DecimalHelper.add(ovo.getDebit(), money,2));
			ovo.setFmdebit(DecimalHelper.add(ovo.getFmdebit(), fmmoney,2));
			if(isqty)
			{
				ovo.setDebitqty(DecimalHelper.add(ovo.getDebitqty(), qty, scale));
			}
		}
		else if(entrydc.equals("credit"))
		{
			ovo.setCredit(DecimalHelper.add(ovo.getCredit(), money,2));
			ovo.setFmcredit(DecimalHelper.add(ovo.getFmcredit(), fmmoney,2));
			if(isqty)
			{
				ovo.setCreditqty(DecimalHelper.add(ovo.getCreditqty(), qty, scale));
			}
		}
	}
	
	/**
	 * 计算其它值
	 * @param ovo
	 * @param debitcount	借方计数
	 * @param creditcount	贷方计数
	 * @param isqty
	 */
	private void calcOvo(OutValueObject ovo, int debitcount, int creditcount, boolean isqty, int scale)
	throws Exception{
		//余额、方向
		String balance = "";
		String fmbalance = "";
		String balanceqty = "";
		String balancedc = "";
		// With no debit entries the whole credit total is the balance and it goes to the debit
		// side, and the reverse when no credit entries exist. The counts, not the totals, decide
		// this.
		if(debitcount==0)	//借方无分录，余额为贷方
		{
			balance = ovo.getCredit();
			fmbalance = ovo.getFmcredit();
			if(isqty)
			{
				balanceqty = ovo.getCreditqty();
			} 
			balancedc = "debit";
		} 
		else if(creditcount==0)	//贷方无分录，余额为借方
		{
			balance = ovo.getDebit();
			fmbalance = ovo.getFmdebit();
			if(isqty)
			{
				balanceqty = ovo.getDebitqty();
			} 
			balancedc = "credit";
		}
		else
		{
			// Both sides have entries, so the difference decides: debit 1000.00 against credit
			// 400.00 gives a balance of 600.00 on the credit side.
			int r = DecimalHelper.comparaDecimal(ovo.getDebit(),ovo.getCredit());
			if(r >0)	//借方有余额
			{
				balance = DecimalHelper.sub(ovo.getDebit(), ovo.getCredit(),2);
				fmbalance = DecimalHelper.sub(ovo.getFmdebit(), ovo.getFmcredit(),2);
				if(isqty)
				{
					balanceqty = DecimalHelper.sub(ovo.getDebitqty(), ovo.getCreditqty(),scale);
				} 
				balancedc = "credit";
			}
			else if(r <0)	//贷方有余额
			{
				balance = DecimalHelper.sub(ovo.getCredit(), ovo.getDebit(),2);
				fmbalance = DecimalHelper.sub(ovo.getFmcredit(), ovo.getFmdebit(),2);
				if(isqty)
				{
					balanceqty = DecimalHelper.sub(ovo.getCreditqty(), ovo.getDebitqty(),scale);
				} 
				balancedc = "debit";
			}
			else if(r==0)	//金额数相等
			{
				// Equal money totals fall back to the quantity totals, even when hasqty is false.
				r = DecimalHelper.comparaDecimal(ovo.getDebitqty(),ovo.getCreditqty());
				if(r >0)	//借方数量大
				{
					balance = DecimalHelper.sub(ovo.getDebit(), ovo.getCredit(),2);
					fmbalance = DecimalHelper.sub(ovo.getFmdebit(), ovo.getFmcredit(),2);
					if(isqty)
					{
						balanceqty = DecimalHelper.sub(ovo.getDebitqty(), ovo.getCreditqty(),scale);
					} 
					balancedc = "credit";
				}
				else if(r <0)	//贷方数量大
				{
					balance = DecimalHelper.sub(ovo.getCredit(), ovo.getDebit(),2);
					fmbalance = DecimalHelper.sub(ovo.getFmcredit(), ovo.getFmdebit(),2);
					if(isqty)
					{
						balanceqty = DecimalHelper.sub(ovo.getCreditqty(), ovo.getDebitqty(),scale);
					} 
					balancedc = "debit";
				}
				else  //定义为借方余额0
				{
					balance = ovo.getDebit();
					fmbalance = ovo.getFmdebit();
					if(isqty)
					{
						balanceqty = ovo.getDebitqty();
					} 
					balancedc = "balance";
				}
			}
		}
		ovo.setBalancemoney(balance);
		ovo.setBalancefmmoney(fmbalance);
		ovo.setRemmoney(balance);
		ovo.setRemfmmoney(fmbalance);
		ovo.setBalanceqty(balanceqty);
		ovo.setRemqty(balanceqty);
		ovo.setBalancedc(balancedc);
	}
}
