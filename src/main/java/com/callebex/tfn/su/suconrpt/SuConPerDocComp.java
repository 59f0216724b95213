/*
 * Read-only table component with a highlighted selected row, no condition panel and four merged
 * header groups. It supplies no query command of its own.
 */
package com.callebex.tfn.su.suconrpt;

import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

import org.apache.log4j.Category;

public class SuConPerDocComp extends CondtableBaseComp {

	Category logger = Category.getInstance(SuConPerDocComp.class);
	public static final String COMPNAME = "采购管理.采购合同执行汇总_table";
	public static final String COMPDESC = "";
	
	public SuConPerDocComp() {
		compname = COMPNAME;
		comptype = "表格";
		compdesc = COMPDESC;
		title = "";
		initComp();
	}
	
	/**
	 * createComp and createComp_2 both return a fresh instance whose constructor has already run
	 * initComp.
	 */
	public static SuConPerDocComp createComp(){
		return new SuConPerDocComp() ;
	}

	@Override
	protected void initComp() {
		super.initComp();
		this.table.setReadonly(true);
		table.setHighlightselectedrow(true);
	}

	@Override
	protected String queryCommand() {
		return null;
	}
	
	@Override
	protected boolean isMergerhander() {
		return true;
	}
	
	/**
	 * Each array holds a label and two column names, for example "签订" with goodsqty and money; the
	 * four are returned in the order added.
	 */
	protected Vector<String[]> getMergerColumn() {
		Vector<String[]>mergerinfo=new Vector<String[]>();
		String[] cols1={"货品","goodscode","goodsuseunit"};
		String[] cols2={"签订","goodsqty","money"};
		String[] cols3={"采购","orders","remuseorders"};
		String[] cols4={"发票","invoiceqty","remuseinvoiceqty"};
		mergerinfo.add(cols1);
		mergerinfo.add(cols2);
		mergerinfo.add(cols3);
		mergerinfo.add(cols4);
		return mergerinfo;
	};

	@Override
	protected String getTableCompname() {
		return compname;
	}
	
	@Override
	protected boolean isAddConPanel() {
		return false;
	}
	

	// 标准接口
	public static Compbase createComp_2() {
		return createComp();
	}

}
