/*
 * Supplies the card (single-record form) for cash accounts, built from the server-side component
 * template named by COMPNAME. When the user picks a ledger account in the accountid field,
 * onItemchanged looks that account up in t_gl_account and fills the card's currency, account type
 * and reconciliation standard from it. It also decides whether the currency can be edited.
 * getHovOtherWheres narrows the account lookup so only cash or bank leaf accounts can be picked in
 * the first place.
 */
package com.callebex.tfn.cm.cashacc;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import org.apache.log4j.Category;

public class CashaccCardComp extends Cardcomp {
	Category logger = Category.getInstance(CashaccCardComp.class);
	
	public final static String COMPNAME = "出纳管理.出纳账户_card";
	public final static String COMPDESC = "出纳账户";

	
	public CashaccCardComp() {
		compname = COMPNAME;
		comptype = "卡片";
		compdesc = COMPDESC;
		title = "出纳账户";
	}

	/**
	 * 创建一个新的组件
	 */
	public static CashaccCardComp createComp(){
		//从组件模板服务器上获取组件模板信息
		CompModel compmodel = CompModel.create(COMPNAME);
		
		//将组件模板信息赋值给组件实例
		CashaccCardComp comp = new CashaccCardComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();

		//加载组件的各种基础信息
		CompCreatBase.onCardcompBase(compmodel, comp);
		
		return comp;
	}
	
    /**
     * 获取弹出窗口的参照过滤条件
     */
    public String getHovOtherWheres(String colname) {
    	// Extra filter for the account-name lookup: only accounts with cashflag 1 or 2 and isleaf
    	// equal to 1 are offered; a null isleaf counts as 0 and is excluded.
    	if(colname.equals("accountname")){
    		return "cashflag in(1,2) and nvl(isleaf,0)= 1";
    	}
        return super.getHovOtherWheres(colname);
    }

    
    public int onItemchanged(int row, String colname, String value, EventControlIF controller) {
    	if(colname.equals("accountid")){
    		// Clearing the account also clears the fields derived from it. Code and name are kept.
    		if(value==null||value.length()==0){
    			getDbmodel().setItemValue(row, "fmid","");
    			getDbmodel().setItemValue(row, "acctype","");
    	        dataChanged(row);
    			return 0;
    		}
    		String cashacccode = getDbmodel().getItemValue(row, "cashacccode");
    		String cashaccname = getDbmodel().getItemValue(row, "cashaccname");
    		String accountcode = getDbmodel().getItemValue(row, "accountcode");
    		String accountname = getDbmodel().getItemValue(row, "accountname");
    		/*
    		 * 参照设置科目时为出纳代码和名称赋值
    		 */
    		if(cashacccode.equals("")&&cashaccname.equals("")){
    			getDbmodel().setItemValue(row, "cashacccode", accountcode);
    			getDbmodel().setItemValue(row, "cashaccname", accountname);
    		}
    		/*
    		 * 查科目表，设置币别和账户类型
    		 */
    		RemoteSelectHelper rsh = new RemoteSelectHelper("t_gl_account");
    		rsh.addparam("accountid", value);
    		DBTableModel dm = null;
    		try {
    			dm = rsh.select();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// A failed query (exception swallowed, dm stays null) and a missing account both end
    		// here with -1, and no field has been set from the account.
    		if(dm==null||dm.getRowCount()==0){
                ErrorManager.showError("没有找科目，无法新增账户");
                return -1;
            }
    		String fmid = dm.getItemValue(0, "fmid");
    		
    		String allid = FormoneyManager.getInstance(getAccountsetid()).getAll_fmid();
    		// An account whose currency is the account set's "all currencies" id gets the current
    		// currency as a default, which the user may then change. Any other account fixes the
    		// currency to its own and locks the field.
    		if(fmid.equals(allid)){
    			String curid = FormoneyManager.getInstance(getAccountsetid()).getCur_fmid();
    			getDbmodel().setItemValue(row, "fmid", curid);
    			getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(false);
    		}else{
    			getDbmodel().setItemValue(row, "fmid", fmid);
    			getDbmodel().getDBColumnDisplayInfo("fmid").setReadonly(true);
    		}
    		
    		/*
    		 * t_gl_account的字段cashflag是1为库存现金，cashflag是2为银行存款，
    		 * 出纳账户的账户类型1为现金,2为银行存款，这里做个转换
    		 */
    		if(dm.getItemValue(0, "cashflag").equals("1")){
    			getDbmodel().setItemValue(row, "acctype", "1");
    		}else if(dm.getItemValue(0, "cashflag").equals("2")){
    			getDbmodel().setItemValue(row, "acctype", "2");
    			//如果科目是现金的就不要设置对账标准了
    			getDbmodel().setItemValue(row, "standard", "2");
    		}
    		
    		dataChanged(row);
    		return 0;
    	}
    	return super.onItemchanged(row, colname, value, controller);
    }

    /**
     * Same component as createComp, typed as the base class.
     */
    public static Compbase createComp_2() {
    	return createComp();
    }

}
