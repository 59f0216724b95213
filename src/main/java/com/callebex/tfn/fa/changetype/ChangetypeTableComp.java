/*
 * Table component for change types. It stamps each new row with the account set, and it refuses a
 * save while any row lacks a code, name or type. When a row's account changes, it recomputes the
 * accounting flag, clears the aux ids, and opens the aux dialog if the account needs aux
 * accounting. Account lookups offer only leaf accounts.
 */
package com.callebex.tfn.fa.changetype;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.common.AccountAuxSingleDlg;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.manager.account.TAccountInfo;
import com.callebex.tfn.manager.account.TAccountManager;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;
import com.callebex.tpexp.tpclient.smart.interfaced.EventControlIF;

import org.apache.log4j.Category;

public class ChangetypeTableComp extends Tablecomp 
{
	/**only for logger*/
	Category logger = Category.getInstance(ChangetypeTableComp.class);
	public static final String COMPNAME = "固定资产.变动方式_table";
	public static final String COMPDESC = "变动方式";
	

	
	
	public ChangetypeTableComp() 
	{
		super();
		compname = "固定资产.变动方式_table";
		comptype = "表格";
		compdesc = "变动方式";
		title = "变动方式";
	}
	
	/**
	 * The model is loaded by COMPNAME. Its names and tables then overwrite the constructor
	 * defaults, and only after that do the base setup and advanced properties run.
	 */
	public static ChangetypeTableComp createComp()
	{
		CompModel compmodel = CompModel.create(COMPNAME);
		ChangetypeTableComp comp = new ChangetypeTableComp();
		comp.compname = compmodel.getCompname();
		comp.compdesc = compmodel.getCompdesc();
		comp.comptype = compmodel.getComptype();
		comp.dbtablename = compmodel.getDbtablename();
		comp.dbviewname = compmodel.getDbviewname();
		CompCreatBase.onTablecompBase(compmodel, comp);
		comp.loadAdvanceprop();
		return comp;
	}
	
	 
	
	/**
	 * 向表格中增加一行数据等事件处理
	 * @param controller	事件处理器
	 * @return 0		处理成功
	 *         -1		处理失败
	 */
	public int onAddedData(EventControlIF controller)
	{
		// The base add runs first. If it fails or no row is selected, the result is -1; otherwise
		// the new row gets the current accountsetid.
		int result = super.onAddedData(controller);
		if(result != 0)
		{
			return -1;
		}
		int row = getRow();
		if(row < 0)
		{
			return -1;
		}
		getDbmodel().setItemValue(row, "accountsetid", this.getAccountsetid());
		this.dataChanged(row);
		return 0;
	}

	/**
	 * 保存表格数据
	 * @param dbmodel	数据模型
	 * @return <0		处理失败
	 * 			=0		处理成功	
	 * 			>0		继续默认操作
	 */
	public int onSaveData(DBTableModel dbmodel)
	{
		// Every row is checked before the base save. The first empty code, name or type, tested in
		// that order, stops the save with -1.
		for(int i=0;i<dbmodel.getRowCount();i++)
		{
			String changetypecode = dbmodel.getItemValue(i, "changetypecode");
			if((changetypecode == null)||(changetypecode.length()==0))
			{
				ErrorManager.showError("变动方式编码不能为空！");
				return -1;
			}
			String changetypename = dbmodel.getItemValue(i, "changetypename");
			if((changetypename == null)||(changetypename.length()==0))
			{
				ErrorManager.showError("变动方式名称不能为空！");
				return -1;
			}
			String typeflag = dbmodel.getItemValue(i, "typeflag");
			if((typeflag == null)||(typeflag.length()==0))
			{
				ErrorManager.showError("类型不能为空！");
				return -1;
			}
		}
		
		return super.onSaveData(dbmodel);
	}
	
	/**
	 * 表格内容变化等事件处理
	 * @param row			表格行
	 * @param colname	改变的列名
	 * @param value		改变后的值
	 * @param controller	事件处理器
	 * @return int	表示未处理
	 *         <=0	表示已处理
	 *         >0	表示拒绝做该事件处理
	 */
	public int onItemchanged(int row, String colname, String value, EventControlIF controller)
	{
		// colname must not be null. The aux handling runs before the base handler sees the change.
		if(colname.equals("changetypeaccountid"))
		{
			onShowAux(row, value);
		}
		return super.onItemchanged(row, colname, value, controller);
	}
	
	/**
	 * 打开辅助核算框
	 * @param row
	 */
	public void onShowAux(int row, String accountid)
	{
		// An unknown account only shows a message and leaves the row untouched.
		TAccountInfo accinfo = TAccountManager.getInstance(getAccountsetid()).getAccountInfo(accountid);
		if(accinfo == null)
		{
			ErrorManager.showError("科目不合法！");
			return;
		}
		// Eleven flags. accounting becomes "1" if any flag is true, otherwise "0". For example,
		// only deptflag true gives "1".
		boolean[] auxs = 
		{
			accinfo.isDeptflag(),accinfo.isCompanyflag(),accinfo.isEmployeeflag(),accinfo.isGoodsflag(),accinfo.isProjectflag(),
			accinfo.isExt1flag(),accinfo.isExt2flag(),accinfo.isExt3flag(),accinfo.isExt4flag(),accinfo.isExt5flag(),accinfo.isExt6flag()
		};
		getDbmodel().setItemValue(row,"accounting","0");
		for(int i=0;i<auxs.length;i++)
		{
			if(auxs[i])
			{
				getDbmodel().setItemValue(row,"accounting","1");
			}
		}
		// The aux ids are cleared on every account change, even when no flags are set, so ids from
		// the previous account never remain.
		String[] cols = 
		{"companyid","employeeid","deptid","goodsid","projectid","ext1id","ext2id","ext3id","ext4id","ext5id","ext6id"};
		for(int i=0;i<cols.length;i++)
		{
			getDbmodel().setItemValue(row, cols[i], "");
		}
		this.dataChanged(row);
		if(getDbmodel().getItemValue(row,"accounting").equals("1"))
		{	
			onAccounting(row,accinfo);
		}
	}
	
	/**
	 * 参与核算
	 */
	private void onAccounting(int row, TAccountInfo accinfo)
	{
		// The dialog edits this table's model at this row. On OK with a non-empty result, its row
		// 0 is bound into this row. A cancel or an empty result leaves the ids cleared.
		AccountAuxSingleDlg dlg = new AccountAuxSingleDlg(getDbmodel(),row,accinfo,false);
		dlg.pack();
		dlg.setVisible(true);
		if(dlg.isOk())
		{
			DBTableModel dm = dlg.getDBModel();
			if(dm == null || dm.getRowCount() == 0)
			{
				return;
			}
			getDbmodel().bindDbmodel(dm, 0, row);
			this.dataChanged(row);
		}
	}
	
	/**
	 * 获取公用元件的其它条件表达式，公用元件依靠该方法获取主表和对照的相关联的字段的匹配条件表达式
	 * @param colname
	 * @return
	 */
	public String getHovOtherWheres(String colname)
	{
		// For the accountcode lookup, only rows with isleaf=1 are offered. Every other column uses
		// the base condition.
		if(colname.equals("accountcode"))
		{
			return "isleaf=1";
		}
		return super.getHovOtherWheres(colname);
	}
	
	/**
	 * Returns the same component as createComp, typed as Compbase.
	 */
	public static Compbase createComp_2() 
	{
		return createComp();
	}
}
