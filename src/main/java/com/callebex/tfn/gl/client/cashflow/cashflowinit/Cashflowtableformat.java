/*
 * Recomputes derived totals in a cash-flow table after a cell in the foramount column changes.
 * calcsumcost converts the edited value to amount using the exchange rate from the condition
 * panel. Depending on isatt, and on whether the code contains SATTMA, it then rolls totals into
 * parent, subtotal and summary rows found by their cashflowcode strings. Several summary rows are
 * found by fixed row offsets, so the table's row order is part of the contract. Rewritten total
 * rows are marked STATUS_SAVED, and one fireTableDataChanged at the end refreshes the view.
 */
package com.callebex.tfn.gl.client.cashflow.cashflowinit;

import com.callebex.ide.designpanel.DesignablePanel;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tpexp.tpclient.component.CompEventDefine;

public class Cashflowtableformat {
    DBTableModel dc = null;
    int exchageflage = 0;
	String ls_mod = "";
	org.apache.log4j.Category logger = org.apache.log4j.Category.getInstance(Cashflowtableformat.class);
    public Cashflowtableformat(DBTableModel dc,int exchangeflag,String ls_mod) {
    	this.dc = dc;
    	exchageflage = exchangeflag;
    	this.ls_mod = ls_mod;
    }
    
    public Cashflowtableformat(){
    }
    /**
     * Returns the Chinese numeral for 1 through 10, so 3 gives 三; any other value, including 0 or
     * 11, returns an empty string.
     */
    protected String getcharnum(int num){
    	String str = "";
    	switch (num) {
		case 1:
			str = "一";
			break;
		case 2:
			str = "二";
			break;
		case 3:
			str = "三";
			break;
		case 4:
			str = "四";
			break;
		case 5:
			str = "五";
			break;
		case 6:
			str = "六";
			break;
		case 7:
			str = "七";
			break;
		case 8:
			str = "八";
			break;
		case 9:
			str = "九";
			break;
		case 10:
			str = "十";
			break;

		default:
			break;
		}
    	return str;
    }
    
    public void calcsumcost(CompEventDefine event,DesignablePanel condpane,CEditTableRowindicate table){
    	 String value = event.getParamvalue("值");
         String col = event.getParamvalue("列名");
         String row = event.getParamvalue("行");
		//如果是非现金交易列的改变
		if(!col.equals("foramount")){
			// Edits in any other column leave the table untouched.
			return;
		}
		// The cell edit is ended before the model is read.
		table.stopEdit();
		int crow = Integer.valueOf(row).intValue();
		String cashflowcode = table.getDbmodel().getItemValue(crow, "cashflowcode");
		String isatt = table.getDbmodel().getItemValue(crow, "isatt");
		// gencode is the text before the first dot, so CI1.01.02 gives CI1; a code with no dot
		// makes indexOf return -1 and substring throw.
		String gencode = cashflowcode.substring(0,cashflowcode.indexOf("."));//获取编码第一个子串
		int count = table.getRowCount();
		String sumcost = "0";
		String othersumcost = "0";
		// The condition panel's edits go into its model first, so row 0's exchange holds the rate
		// currently shown.
		condpane.stopEdit();
		condpane.form2dbmodel();
		String exchange = condpane.getDbmodel().getItemValue(0, "exchange");
		// amount is the entered value times the rate, at 2 decimals: 100 at 6.5 gives 650.00.
		table.getDbmodel().setItemValue(crow, "amount",DecimalHelper.multi(value,exchange,2));
		if(!isatt.equals("1")){
			// sumcode drops the last segment, so CI1.01.02 gives CI1.01, the parent row.
			String sumcode = cashflowcode.substring(0,cashflowcode.lastIndexOf("."));;//去掉编码最后一段
			for(int i=0;i<count;i++){
				 String isleaf = table.getDbmodel().getItemValue(i, "isleaf");
				 String rowcode = table.getDbmodel().getItemValue(i, "cashflowcode");
				 String foramount = "0";
					 // Matching is by substring, so any code containing sumcode is summed, not
					 // only direct children.
					 if(rowcode.indexOf(sumcode)>=0&&!rowcode.equals(sumcode)){
						 foramount = table.getDbmodel().getItemValue(i, "foramount");
						  sumcost = DecimalHelper.add(sumcost,foramount,2);
					 }
					 // The loop stops at the parent, so only matching rows above it are counted:
					 // CI1.01.01=10 and CI1.01.02=20 give CI1.01=30.00. Codes without a dot are
					 // never written here.
					 if(rowcode.equals(sumcode)&&rowcode.indexOf(".")>0){
						 table.getDbmodel().setItemValue(i, "foramount", sumcost);
						 table.getDbmodel().setItemValue(i, "amount",DecimalHelper.multi(sumcost,exchange,2));
						 break;
					 }
			}
			//算所属大类的金额
			 String insumcost = "0";
			 String outsumcost = "0";
			 String insumforcost = "0";
			 String outsumforcost = "0";
			 String subcost = "0";
			 String oldjecost = "0";//原轧差合计金额
			 String oldjeforcost = "0";
			 // m counts first-level rows under gencode; the first match is taken as inflow, and
			 // each later match overwrites the outflow.
			 int m = 0 ;
			for(int j=0;j<count;j++){
				 String rowcode = table.getDbmodel().getItemValue(j, "cashflowcode");
	        	 String isleaf = table.getDbmodel().getItemValue(j, "isleaf");
	        	 if(rowcode.indexOf(".")>=0){
	        		 // Matches codes with exactly one dot that contain gencode and are not .sub
	        		 // rows: CI1.01 qualifies, but CI1.01.02 and CI1.SUB do not.
	        		 if(!rowcode.equals(gencode)&&rowcode.toLowerCase().indexOf(".sub")<0&&rowcode.substring(0,rowcode.lastIndexOf(".")).indexOf(".")<0&&rowcode.indexOf(gencode)>=0){
	        			// 所属大类下的流入流出存入到insumcost 和 outsumcost
	        			 if(m==0){
	        				 insumcost = table.getDbmodel().getItemValue(j, "foramount");
	        				 insumforcost = table.getDbmodel().getItemValue(j, "amount");
	        			 }else{
	        				 outsumcost = table.getDbmodel().getItemValue(j, "foramount");
	        				 outsumforcost = table.getDbmodel().getItemValue(j, "amount");
	        			 }
	        			 m++;
	        		 }
	        		 // The old .sub values are kept for the MAIN.SUB1 adjustment, then replaced by
	        		 // inflow minus outflow: 500 and 200 give 300.00.
	        		 if(rowcode.toLowerCase().indexOf(".sub")>=0&&rowcode.indexOf(gencode)>=0){
	        			 oldjecost = table.getDbmodel().getItemValue(j, "foramount");// sub合计的原始值
	        			 oldjeforcost = table.getDbmodel().getItemValue(j, "amount");// sub合计的原始值
	        			 table.getDbmodel().setItemValue(j, "foramount", DecimalHelper.sub(insumcost,outsumcost,2));
	        			 table.getDbmodel().setItemValue(j, "amount", DecimalHelper.multi(DecimalHelper.sub(insumcost,outsumcost,2),exchange,2));
	        			 table.getDbmodel().setdbStatus(j, DBTableModel.STATUS_SAVED);
	        		 }
	        		 // MAIN.SUB1 is shifted by the change in the subtotal: old 1000, old subtotal
	        		 // 250 and new 300 give 1050.00. This relies on the .sub row coming earlier in
	        		 // the loop; otherwise oldjecost is still 0.
	        		 if(rowcode.equals("MAIN.SUB1")){// 新值 = 原值 - 原轧差合计值 + 新轧差合计值
	        			 String oldamount = table.getDbmodel().getItemValue(j, "foramount");//MAIN.SUB1的值
	        			 String oldforamount = table.getDbmodel().getItemValue(j, "amount");//MAIN.SUB1的值
	        			 table.getDbmodel().setItemValue(j, "foramount", DecimalHelper.add(DecimalHelper.sub(oldamount,oldjecost,2),DecimalHelper.sub(insumcost,outsumcost,2),2));
	        			 table.getDbmodel().setItemValue(j, "amount", DecimalHelper.add(DecimalHelper.sub(oldforamount,oldjeforcost,2),DecimalHelper.sub(insumforcost,outsumforcost,2),2));
	        			 table.getDbmodel().setdbStatus(j, DBTableModel.STATUS_SAVED);
	        		 }else if(rowcode.equals("MAIN.SUB3")){
	        			 // MAIN.SUB3 is the sum of the two rows directly above it, so those rows
	        			 // must be the ones it totals.
	        			 String mainsub1 = table.getDbmodel().getItemValue(j-2, "foramount");
	        			 String mainsub1for = table.getDbmodel().getItemValue(j-2, "amount");
	        			 String mainsub2 = table.getDbmodel().getItemValue(j-1, "foramount");
	        			 String mainsub2for = table.getDbmodel().getItemValue(j-1, "amount");
	        			 table.getDbmodel().setItemValue(j, "foramount", DecimalHelper.add(mainsub1,mainsub2,2));
	        			 table.getDbmodel().setItemValue(j, "amount", DecimalHelper.add(mainsub1for,mainsub2for,2));
	        			 table.getDbmodel().setdbStatus(j, DBTableModel.STATUS_SAVED);
	        		 }
	        	 }
			}
		}else{//如果修改的是计算分录列的改变
			// Attached rows without SATTMA in their code are formula rows, and their sum goes into
			// CI5.SUB.
			if(cashflowcode.indexOf("SATTMA")<0){//如果 不是对补充信息的编辑
				String leafcode = cashflowcode.substring(0,cashflowcode.lastIndexOf("."));;//去掉编码最后一段
				// 存放计算公式的合计值
				String sumsattcost = "0";
				String sumsattforcost = "0";
				for(int h=0;h<count;h++){
					 String rowcode = table.getDbmodel().getItemValue(h, "cashflowcode");
					 String isleaf = table.getDbmodel().getItemValue(h, "isleaf");
					 String attflag = table.getDbmodel().getItemValue(h, "isatt");
					 String foramount = "0";
					 String amount = "0";
					 if(attflag.equals("1")){
						 // Counts attached rows whose code contains leafcode, excluding leafcode
						 // itself and .sub rows.
						 if(rowcode.indexOf(leafcode)>=0&&!rowcode.equals(leafcode)&&rowcode.toLowerCase().indexOf(".sub")<0){
							 foramount = table.getDbmodel().getItemValue(h, "foramount");
							 amount = table.getDbmodel().getItemValue(h, "amount");
							 sumsattcost = DecimalHelper.add(sumsattcost,foramount,2);
							 sumsattforcost = DecimalHelper.add(sumsattforcost,amount,2);
						 }
						 // CI5.SUB is written only when the edited code contains CI5.01. The loop
						 // stops there, so only rows above it are summed.
						 if(rowcode.equals("CI5.SUB")&&cashflowcode.indexOf("CI5.01")>=0){
							 table.getDbmodel().setItemValue(h, "foramount", sumsattcost);
							 table.getDbmodel().setItemValue(h, "amount", sumsattforcost);
							 table.getDbmodel().setdbStatus(h, DBTableModel.STATUS_SAVED);
							 break;
						 }
					 }
				}
				
			}else{//如果 是对补充资料的编辑 
				String sattmacost = "0";
				String sattmaforcost = "0";
				 int init = 0;
				 for(int k=0;k<count;k++){
					 String rowcode = table.getDbmodel().getItemValue(k, "cashflowcode");
					 if(rowcode.equals("MAIN.SUB2")){
						 // init stays 0 until MAIN.SUB2 is seen, so that row must come before the
						 // SATTMA.SUB rows.
						 init = k;
					 }
					 // The local names are swapped: amount holds foramount, so sattmacost tracks
					 // foramount and sattmaforcost tracks amount.
					 String amount = table.getDbmodel().getItemValue(k, "foramount");
					 String foramount = table.getDbmodel().getItemValue(k, "amount");
					 // ADD rows are added and SUB rows subtracted: ADD1 50, ADD2 30 and SUB1 20
					 // leave 60.00 for SATTMA.RSU.
					 if(rowcode.equals("SATTMA.ADD1")){//累加调整项
						 sattmacost = DecimalHelper.add(sattmacost,amount,2);
						 sattmaforcost = DecimalHelper.add(sattmaforcost,foramount,2);
					 }else if(rowcode.equals("SATTMA.ADD2")){
						 sattmacost = DecimalHelper.add(sattmacost,amount,2);
						 sattmaforcost = DecimalHelper.add(sattmaforcost,foramount,2);
					 }else if(rowcode.indexOf("SATTMA.SUB1")>=0){
						 sattmacost = DecimalHelper.sub(sattmacost,amount,2);
						 sattmaforcost = DecimalHelper.sub(sattmaforcost,foramount,2);
						 /**********修改MAIN.SUB2行的值**********/
						 table.getDbmodel().setItemValue(init, "foramount", DecimalHelper.add(table.getDbmodel().getItemValue(k,"foramount"),table.getDbmodel().getItemValue(k+2,"foramount"),2));
						 table.getDbmodel().setItemValue(init, "amount", DecimalHelper.add(table.getDbmodel().getItemValue(k,"amount"),table.getDbmodel().getItemValue(k+2,"amount"),2));
						 table.getDbmodel().setdbStatus(init, DBTableModel.STATUS_SAVED);
						 // 更新MAIN.SUB2下一行的合计
						 table.getDbmodel().setItemValue(init+1, "foramount", DecimalHelper.add(table.getDbmodel().getItemValue(init-1,"foramount"),table.getDbmodel().getItemValue(init,"foramount"),2));
						 table.getDbmodel().setItemValue(init+1, "amount", DecimalHelper.add(table.getDbmodel().getItemValue(init-1,"amount"),table.getDbmodel().getItemValue(init,"amount"),2));
						 table.getDbmodel().setdbStatus(init+1, DBTableModel.STATUS_SAVED);
					 }else if(rowcode.indexOf("SATTMA.SUB2")>=0){
						 sattmacost = DecimalHelper.sub(sattmacost,amount,2);
						 sattmaforcost = DecimalHelper.sub(sattmaforcost,foramount,2);
						/*修改MAIN.SUB2行的值**********/
						 table.getDbmodel().setItemValue(init, "foramount", DecimalHelper.add(table.getDbmodel().getItemValue(k,"foramount"),table.getDbmodel().getItemValue(k-2,"foramount"),2));
						 table.getDbmodel().setItemValue(init, "amount", DecimalHelper.add(table.getDbmodel().getItemValue(k,"amount"),table.getDbmodel().getItemValue(k-2,"amount"),2));
						 table.getDbmodel().setdbStatus(init, DBTableModel.STATUS_SAVED);
						 // 更新MAIN.SUB2下一行的合计
						 table.getDbmodel().setItemValue(init+1, "foramount", DecimalHelper.add(table.getDbmodel().getItemValue(init-1,"foramount"),table.getDbmodel().getItemValue(init,"foramount"),2));
						 table.getDbmodel().setItemValue(init+1, "amount", DecimalHelper.add(table.getDbmodel().getItemValue(init-1,"amount"),table.getDbmodel().getItemValue(init,"amount"),2));
						 table.getDbmodel().setdbStatus(init+1, DBTableModel.STATUS_SAVED);
					 }else if(rowcode.equals("SATTMA.RSU")){
						 // SATTMA.RSU gets the running total, and the loop stops, so later rows
						 // are not read.
						 table.getDbmodel().setItemValue(k, "foramount",sattmacost);
						 table.getDbmodel().setItemValue(k, "amount",sattmaforcost);
						 table.getDbmodel().setdbStatus(k, DBTableModel.STATUS_SAVED);
						 break;
					 }
				 }
			}
		}
		// One notification covers every cell changed above.
		table.getDbmodel().fireTableDataChanged();
    }
}
