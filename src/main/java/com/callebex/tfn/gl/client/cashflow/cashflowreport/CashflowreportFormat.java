/*
 * Builds the row layout of a cash-flow statement from the current account set's cash-flow items
 * and evaluates the sums between its rows. The constructor loads the items and prepares an empty
 * table with the caller's columns. formatinfo() then appends the main-table items, each root with
 * inflow and outflow subtotals and a net row, followed by the summary rows and the supplementary
 * items. Each derived row stores a "fuc" formula of signed 1-based row numbers, such as "3+4-6".
 * recascsum() reads these formulas to fill the "cost" column from the referenced rows, and
 * getmap() splits a formula into sign and row pairs.
 */
package com.callebex.tfn.gl.client.cashflow.cashflowreport;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;

import java.util.Vector;

import org.apache.log4j.Category;

/**
 * <p/>
 * 现金流量格式化 <br>
 * 将t_gl_cashflowitem表里的数据格式化，得到表格结构数据 <br>
 *
 */

public class CashflowreportFormat {

	Category logger=Category.getInstance(getClass());
	
	DBTableModel cashitemdm=null;		//保存t_gl_cashflowitem表里所有数据
	String exchangeflag="";				//是否处理汇率变动		1   处理汇率变动    其他值  不处理汇率变动                        
	DBTableModel dm=null; 				//要求返回的表格数据结构
	/**
	 * Used only as a column template: the constructor copies its structure into dm.
	 */
	DBTableModel infodm=null;
	
/**	************************ 构造函数 **************************/	
	
	public CashflowreportFormat() {
		super();
	}

	public CashflowreportFormat(String exchangeflag, DBTableModel infodm) {
		
		this.exchangeflag=exchangeflag;
		this.infodm=infodm;
		
		Getcashitemdm();
		
		// dm starts as an empty copy of infodm's columns, so those columns must include the
		// cashflowid, cashflowcode, cashflowname, isleaf, isatt and fuc columns written later.
		dm=infodm.copyStruct();
	    dm.clearAll();
	}
	
/**	********************* 查询t_gl_cashflowitem数据  *************************/

	protected void Getcashitemdm(){
		
		// Loads only the current operator's account set, with main items (isatt 0) ahead of
		// attached ones and each group in code order; children rely on this order to follow their
		// root.
		RemoteSelectHelper sh=new RemoteSelectHelper("t_gl_cashflowitem");
		sh.addparam("accountsetid","=",TUserinfo.getCurrentoperator().getAccountsetid(),RemoteSelectHelper.NUMBER); 
		sh.orderAsc("isatt");
		sh.orderAsc("cashflowcode");
		try{
			cashitemdm=sh.select();
		} catch(Exception e ){
			// On failure cashitemdm stays null, and formatinfo() then returns null.
			logger.error(e.getMessage());
			ErrorManager.showError("提示,查询现金流量项目错误");
		}
		            
	}
	
/**	********************* 格式化数据  *************************/

	public DBTableModel formatinfo() {
		
		if (cashitemdm==null  || cashitemdm.getRowCount()==0) {			
			return null;
		}
		
		//从t_gl_cashflowitem表里获取主表格项
		String[]indx={"isatt"};
		cashitemdm.createIndex(indx);
		String[]indxvalue={"0"};
		// searchByindex returns row positions in cashitemdm, and every read below goes through
		// these positions.
		int[] mainitem=cashitemdm.searchByindex(indxvalue);  // 0--主表项目
		if (mainitem==null || mainitem.length==0) {
			ErrorManager.showError("提示,查找主表项目错误");
			return null;
		}

		int num=1;		
		String rootcode="";		//当前根项目编码
		String rootname="";
		
		for (int i = 0; i < mainitem.length; i++) {
			
			String cashflowid=cashitemdm.getItemValue(mainitem[i], "cashflowid");
			String isleaf=cashitemdm.getItemValue(mainitem[i], "isleaf");
			String cashflowcode=cashitemdm.getItemValue(mainitem[i], "cashflowcode");
			String cashflowname=cashitemdm.getItemValue(mainitem[i], "cashflowname");
			String cashflowfullname=cashitemdm.getItemValue(mainitem[i], "cashflowfullname");
			String isatt=cashitemdm.getItemValue(mainitem[i], "isatt");
			
			// Coded children are skipped here because the inner loop adds them under their root;
			// past this check the code has no dot.
			if (isatt.equals("1") || cashflowcode.indexOf(".")>=0) {
				continue;
			}
			
			int innum=0;
			int outnum=0;
			
			if (cashflowcode.indexOf(".")<0) {
				
				rootcode=cashflowcode;
				rootname=cashflowname;
				
				// Roots are numbered 一 to 十; from the eleventh on getcharnum returns "", so the
				// name starts with a bare ".".
				String snum=getcharnum(num);
				cashflowname=snum+"."+cashflowname;

				addrow(cashflowid, cashflowcode, cashflowname, isleaf, "0");
				
				num++;
				
				//不处理汇率变动时，跳过CI4项目的明细
				if (!exchangeflag.equals("1") && rootcode.startsWith("CI4")) {
					continue;
				} 
				   
				// The scan goes to the end of the list and keeps any later code that starts with
				// the root code, at any depth.
				for (int j = i+1; j < mainitem.length; j++) {
					String cid=cashitemdm.getItemValue(mainitem[j], "cashflowid");
					String cisleaf=cashitemdm.getItemValue(mainitem[j], "isleaf");
					String ccashflowcode=cashitemdm.getItemValue(mainitem[j], "cashflowcode");
					String ccashflowname=cashitemdm.getItemValue(mainitem[j], "cashflowname");
					String ccashflowfullname=cashitemdm.getItemValue(mainitem[j], "cashflowfullname");
					String cisatt=cashitemdm.getItemValue(mainitem[j], "isatt");
				    if (ccashflowcode.startsWith(rootcode)) {
				    	if (ccashflowcode.equals(rootcode+".01")) {
				    		innum=addrow(cid, ccashflowcode, ccashflowname, cisleaf, "0");
				    		
						} else if (ccashflowcode.equals(rootcode+".02")) {
							outnum=addrow(cid, ccashflowcode, ccashflowname, cisleaf, "0");
							
						} else {
							addrow(cid, ccashflowcode,getblank(ccashflowcode)+ccashflowname, cisleaf, "0");
						}				    	
				    }
					
				}
				
				//设置加总行	
				if (innum==0 || outnum==0) {
					// If the root lacks a .01 or a .02 item, its rows stay as added, with no
					// subtotals and no net row.
					continue;
				}
				// The .02 row is reused as the inflow subtotal, so its own values are saved first
				// for the outflow subtotal row that is appended below.
				String tmpcashflowid = dm.getItemValue(outnum, "cashflowid");			
				String tmpcashflowcode = dm.getItemValue(outnum, "cashflowcode");			
				String tmpcashflowname = dm.getItemValue(outnum, "cashflowname");			
				String tmpisleaf = dm.getItemValue(outnum, "isleaf");			
				
				dm.setItemValue(outnum, "cashflowid", dm.getItemValue(innum, "cashflowid"));
				dm.setItemValue(outnum, "cashflowcode", dm.getItemValue(innum, "cashflowcode"));
				dm.setItemValue(outnum, "cashflowname", getblank(dm.getItemValue(innum, "cashflowcode"))+dm.getItemValue(innum, "cashflowname")+"小计");	
				
				
									
				// The formula lists the 0-based indexes innum+1..outnum-1, which become the right
				// 1-based row numbers once innum is removed. Example: root 0, CI1.01 at 1, two
				// children at 2 and 3, CI1.02 at 4, one child at 5. Row 4 gets "2+3", o1=6 gets
				// "5" and o2=7 gets "4-6". After row 1 is removed, these point at the two inflow
				// children, the outflow child, and the two subtotals.
				setfuc(innum, outnum, outnum);
				
				dm.setItemValue(outnum, "isleaf", dm.getItemValue(innum, "isleaf"));
				dm.setItemValue(outnum, "isatt", dm.getItemValue(innum, "isatt"));

				String blank=getblank(tmpcashflowcode);			    
			    int o1 = addrow(tmpcashflowid, tmpcashflowcode, blank+tmpcashflowname+"小计", tmpisleaf, "0");		
				setfuc( outnum, o1, o1);					
				
				
				int o2= addrow("", rootcode+".sub", blank+rootname+"净额", "0", "0");
				dm.setItemValue(o2, "fuc", String.valueOf(outnum)+"-"+String.valueOf(o1));
				
				// This removal must come after all the formulas above, because it shifts each
				// later row up by one, and that shift is what makes their numbers correct.
				dm.removeRow(innum);

			}
			
		}
		
		
		//现金流量汇总部分
		int m1= addrow("", "MAIN.SUB1", getcharnum(num++)+".现金及现金等价物净增加额", "0", "0");
		int m2= addrow("", "MAIN.SUB2", "  加:期初现金及现金等价物余额", "0", "0");
		int m3= addrow("", "MAIN.SUB3", getcharnum(num++)+".期末现金及现金等价物余额", "0", "0");
		// Row numbers in formulas are 1-based, hence the +1 on 0-based indexes; this row is
		// MAIN.SUB1 plus MAIN.SUB2.
		dm.setItemValue(m3, "fuc",String.valueOf(m1+1)+"+"+(m2+1));
		
		
		//补充资料部分
		int t2 = addrow("", "BCZL", "补充资料:", "0", "0");

		//从t_gl_cashflowitem表里获取附表格项
		String[]indxvalue1={"1"};
		// Reuses the isatt index built above, this time for the attached items.
		int[] attitem=cashitemdm.searchByindex(indxvalue1);  // 1--附表项目
		if (attitem==null || attitem.length==0) {
			ErrorManager.showError("提示,查找附表项目错误");
			return null;
		}
		
		
		int k=1;
		for (int i = 0; i < attitem.length; i++) {
			String cashflowid=cashitemdm.getItemValue(attitem[i], "cashflowid");
			String isleaf=cashitemdm.getItemValue(attitem[i], "isleaf");
			String cashflowcode=cashitemdm.getItemValue(attitem[i], "cashflowcode");
			String cashflowname=cashitemdm.getItemValue(attitem[i], "cashflowname");
			String cashflowfullname=cashitemdm.getItemValue(attitem[i], "cashflowfullname");
			String isatt=cashitemdm.getItemValue(attitem[i], "isatt");
			
			if (isatt.equals("1")) {
				// Only codes with exactly one dot are numbered "k."; deeper codes are indented two
				// spaces per dot, and codes without a dot keep their name.
				if (getnum(cashflowcode)==1) {
					cashflowname=k + "." + cashflowname;
					k++;
				} else if (getnum(cashflowcode)>1) {
					cashflowname=getblank(cashflowcode) + cashflowname;
				}
				
				if (cashflowcode.equals("CI5.02")) {					
					// Inserted just ahead of the CI5.02 row, and sums the rows from 0-based t2+3
					// up to the row before it. Example: t2=20 and t1=30 give "24+25+...+30".
					int t1 = addrow("", "CI5.SUB", "    经营活动产生的现金流量净额", "0", "1");  
					setfuc(t2+3, t1+1, t1);
				}
								
				addrow(cashflowid, cashflowcode, cashflowname, isleaf, "1");
			}
		}
		
		// k now holds the number after the last first-level attached item, so this heading
		// continues that numbering.
		int a1 = addrow("", "SATTMA", k+".现金及现金等价物净增加情况", "0", "1");
		
		int a1_1 = addrow("", "SATTMA.ADD1", "    现金的期末余额", "1", "1");
		int a1_2 = addrow("", "SATTMA.SUB1", "    减:现金的期初余额", "1", "1");
		int a1_3 = addrow("", "SATTMA.ADD2", "    加:现金等价物的期末余额", "1", "1");
		int a1_4 = addrow("", "SATTMA.SUB2", "    减:现金等价物的期初余额", "1", "1");
		int a1_5 = addrow("", "SATTMA.RSU", "    现金及现金等价物的净增加额", "0", "1");
		// Example: a1_1=40 gives "41-42+43-44", that is, closing cash minus opening cash plus
		// closing equivalents minus opening equivalents.
		dm.setItemValue(a1_5, "fuc", String.valueOf(a1_1+1)+"-"+String.valueOf(a1_2+1)+"+"+String.valueOf(a1_3+1)+"-"+String.valueOf(a1_4+1));
		
		// MAIN.SUB1 points forward to the SATTMA.RSU row.
		dm.setItemValue(m1, "fuc", String.valueOf(a1_5+1));
		
		// The opening balance is the sum of the two opening-balance rows of the supplement.
		dm.setItemValue(m2, "fuc", String.valueOf(a1_2+1)+"+"+String.valueOf(a1_4+1));
		
		return dm;
	}
	
	
	
/**	********************* 辅助函数  *************************/
	
	protected int addrow(String cashflowid, String cashflowcode, String cashflowname, String isleaf, String isatt){
		int r=dm.getRowCount();
		dm.appendRow();
		dm.setItemValue(r, "cashflowid", cashflowid);
		dm.setItemValue(r, "cashflowcode", cashflowcode);
		dm.setItemValue(r, "cashflowname", cashflowname);
		dm.setItemValue(r, "isleaf", isleaf);
		dm.setItemValue(r, "isatt", isatt);
		return r;
		
	}
	
	/**
	 * Maps 1 to 10 to Chinese numerals; any other value gives an empty string.
	 */
	protected String getcharnum(int num){
		String str="";
		switch (num) {
		case 1:
			str="一";
			break;
		case 2:
			str="二";
			break;
		case 3:
			str="三";
			break;
		case 4:
			str="四";
			break;
		case 5:
			str="五";
			break;
		case 6:
			str="六";
			break;
		case 7:
			str="七";
			break;
		case 8:
			str="八";
			break;
		case 9:
			str="九";
			break;
		case 10:
			str="十";
			break;
		}
		return str;
	}
	
	//计算编码中"."的个数，即项目层级
	protected int getnum(String cashflowcode){
		int total = 0;
		char[] array_char = cashflowcode.toCharArray();
		for(int i=0;i<array_char.length;i++){
			if(array_char[i]== ".".charAt(0))	 
				total++;
		}
		return total;
		
	}
	
	//按项目层级生成缩进空格
	protected String getblank(String cashflowcode){
		
		int total = 0;
		char[] array_char = cashflowcode.toCharArray();
		for(int i=0;i<array_char.length;i++){
			if(array_char[i]== ".".charAt(0))	 
				total++;
		}
		
		if (total==0) {
			return "";
		}

		String sb="";
		for (int i = 0; i < total; i++) {
			sb=sb + "  ";
		}
		
		return sb;
	}
	
	//计算加总相加等式
	protected void setfuc(int sr, int er, int row){
		
		String sb="";
		for (int m = sr+1; m < er; m++) {
			if (sb.equals("")) {
				sb=String.valueOf(m);
			} else {
				sb=sb + "+" + m;
			}
		}
		dm.setItemValue(row, "fuc",sb);
	}	
	
	//重新计算S现金流量主表的值
	protected DBTableModel recascsum(DBTableModel dm){
		
		
		
		for (int i = 0; i < dm.getRowCount(); i++) {
			
			String fuc=dm.getItemValue(i, "fuc");
			if (fuc==null || fuc.equals("")) {
				continue;
			}
			
			Vector<String[]> vec=getmap(fuc);
			String sumcost="";
			for (int j = 0; j < vec.size(); j++) {
				String[]s=vec.get(j);
				String info=s[0];
				String row=s[1];
				// Formula numbers are 1-based, hence the -1.
				String cost=dm.getItemValue(Integer.parseInt(row)-1, "cost");
				if (info.equals("+")) {
					
					sumcost = DecimalHelper.add(sumcost, cost, 2);
					
				} else  {
				
					sumcost = DecimalHelper.sub(sumcost, cost, 2);
				}
			}
			// A zero total is not written, so the row keeps the cost it already had.
			if (DecimalHelper.comparaDecimal(sumcost, "0")!=0) {
				dm.setItemValue(i, "cost", sumcost);
			}
			
		}
		
		// MAIN.SUB1 refers to a later row (SATTMA.RSU). The forward pass above reads that row
		// before it is recomputed, so it is evaluated again here, and then MAIN.SUB3, which adds it.
		String nfuc=null;
		//现金及现金等价物净增加额行, 期末现金及现金等价物余额行
		for (String code : new String[] { "MAIN.SUB1", "MAIN.SUB3" }) {
		int r1 = dm.searchColumnvalue("cashflowcode", code);
		nfuc=dm.getItemValue(r1, "fuc");
		if (nfuc==null || nfuc.equals("")) {
			// Stops at the first of the two rows that has no formula, so a later code in the loop
			// is then skipped.
			return dm;
		}
					
		Vector<String[]> vec=getmap(nfuc);
		String sumcost="";
		for (int j = 0; j < vec.size(); j++) {
			String[]s=vec.get(j);
			String info=s[0];
			String row=s[1];
			String cost=dm.getItemValue(Integer.parseInt(row)-1, "cost");
			if (info.equals("+")) {
				
				sumcost = DecimalHelper.add(sumcost, cost, 2);
				
			} else  {
			
				sumcost = DecimalHelper.sub(sumcost, cost, 2);
			}
		}   
		
		if (DecimalHelper.comparaDecimal(sumcost, "0")!=0) {
			dm.setItemValue(r1, "cost", sumcost);
		}		
		}
		return dm;
	}	

	
	/**
	 * Parses a formula into {sign, digits} pairs. A "+" is put in front so that the first number
	 * also gets a sign. For example, "23+2-4" gives [+,23], [+,2], [-,4].
	 */
	protected Vector<String[]> getmap(String sb){
		
		sb="+" + sb;
		
		Vector<String[]> vec=new Vector<String[]>();
		
		String v1="";
		String v2="";
		String[]ss=null;
		boolean isu=false;
		
		char[] array_char = sb.toCharArray();
		for(int i=0;i<array_char.length;i++){
			
			// While digits are being read, they gather in v2 until the next sign. That sign ends
			// the number, and the pair is stored just below.
			if (isu) {
				if(array_char[i]== "+".charAt(0))	{
					v1="+";
					isu=false;
				} else if(array_char[i]== "-".charAt(0)) {
					v1="-";
					isu=false;
				} 
				else v2=v2 + array_char[i];
				
				if (isu) {
					continue;
				}		
			}
			
			if (!isu && ss!=null) {
				ss[1]=v2;
				vec.add(ss);
				v2="";
			}
			
			ss=new String[2];
			
			if(array_char[i]== "+".charAt(0))	{
				v1="+";
				isu=true;
			} else if(array_char[i]== "-".charAt(0)) {
				v1="-";
				isu=true;
			} 
			
			ss[0]=v1;
		}
		
		// The last number has no sign after it, so its pair is stored here.
		if (v2!=null && v2.length()>0 && ss!=null) {
			ss[1]=v2;
			vec.add(ss);
		}
			
		return vec;
	}
	
	/**
	 * Prints each sign and number of a sample formula to standard error, giving six pairs from +23
	 * to -34.
	 */
	public static void main(String [] args) {										
		CashflowreportFormat f = new CashflowreportFormat();
		Vector<String[]> vec=f.getmap("23+2+44+4-3-34");
		for (int i = 0; i < vec.size(); i++) {
			String[]s=vec.get(i);
			System.err.println(s[0]);
			System.err.println(s[1]);
			System.err.println("--------------");
		}
	}		
}
