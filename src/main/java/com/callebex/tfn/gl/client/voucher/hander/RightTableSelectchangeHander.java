/*
 * Gates editing in the right voucher table like the left-table handler. Rows with iscmimp "1" can
 * be edited only while comp editing is enabled, and the debit and credit columns also go through
 * the editor's system-control account check.
 */
package com.callebex.tfn.gl.client.voucher.hander;

import com.callebex.np.gui.control.ICEditableSelectchange;
import com.callebex.tfn.gl.client.voucher.component.VoucherMainEditor;

public class RightTableSelectchangeHander implements ICEditableSelectchange 
{

	VoucherMainEditor maineditor = null;

	public RightTableSelectchangeHander(VoucherMainEditor _maineditor) 
	{
		maineditor = _maineditor;
	}

	public int beforeEdititem(int row, String colname) 
	{
		String iscmimp = maineditor.getEditor().getVouchertable().getDbmodel().getItemValue(row, "iscmimp");
		if (iscmimp.equals("1")) 
		{
			if (!maineditor.isCompedit()) 
			{
				maineditor.getComp().setCompEditor(false);
				return -1;
			} 
			else 
			{
				 maineditor.getComp().setCompEditor(true);
			}
		}
		else 
		{
				// Unlike the left-table handler, rows not marked "1" switch the comp editor on
				// whether or not comp editing is enabled.
				maineditor.getComp().setCompEditor(true);
		}
		if (colname.equals("debit") || colname.equals("credit"))
		{
			return maineditor.getEditor().onSyscontrolAccount(row);
		}
		return 0;
	}

	public int afterChangeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) 
	{
		return 0;
	}

	public int beforeChangeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend)
	{
		return 0;
	}

}
