/*
 * Configures a detail report table and its sort order. After the standard page setup,
 * doInitialPage registers this controller with the table, so the table asks it about cell editing
 * and colour. It then installs a BsuiInstallCellRender built from the table, the billno column and
 * six listed columns. Rows whose billtypes is "2" or "4" are drawn red and have their record's
 * negative flag set.
 */
package com.callebex.tfn.sk.rpt.sel;

import com.callebex.np.gui.control.TablecontrolIF;
import com.callebex.smart.controller.STEditmodeController;
import com.callebex.tfn.base.tfnhelper.BsuiInstallCellRender;
import com.callebex.tpexp.tpclient.component.TablecompBase;

import java.awt.Color;

public class SkSelCostDtlRptController extends STEditmodeController implements TablecontrolIF{

	@Override
	public int doInitialPage()
	{
		super.doInitialPage();
		((TablecompBase)comp).getTable().setTablecontrolif(this);
		((TablecompBase)comp).getTable().setTablecontrolif(this);  //把本类作为动作接口传递给Table组件
		BsuiInstallCellRender nrender=new BsuiInstallCellRender(((TablecompBase)comp).getTable(),"billno","busidate,billno,customcode,customname,accdate,billtypes");
		nrender.installCellRender();
		return 0;
	}
	public String getSqlOrderby()//设置排序语句
	{
		return "busidate,billno,customcode,goodscode";//排序语句
	}



	/**
	 * Every cell reports editable, whatever the row or column.
	 */
	public boolean isCelleditable(int row,String colcode) 
	{
		return true;
	}
	public Color getCellcolor(int row,String colcode)
	{   
		// Out-of-range rows return no colour before the model is read, so getItemValue is only
		// called for existing rows.
		if ( row<0) 
			return null;
		if ( row>=comp.getDbmodel().getRowCount() ) //超出数据行
			return null;
		String slinvflag=comp.getDbmodel().getItemValue(row,"billtypes");
		if ( slinvflag!=null && slinvflag.equals("2") )
		{
			// Colouring also sets the record's negative flag to 1 as a side effect; nothing here
			// resets it.
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		}
		if ( slinvflag!=null && slinvflag.equals("4") )
		{
			comp.getDbmodel().getRecordThunk(row).setNegflag(1);
			return Color.RED;
		}
		return null;
	}
	public Color getCellbgcolor(int row,String colcode)
	{   	
           return null;
	}
}
