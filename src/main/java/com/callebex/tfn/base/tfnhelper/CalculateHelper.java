/*
 * Opens a calculator dialog for the field that has keyboard focus and, when the user accepts and
 * confirms, writes the calculated value into the data model of a table or card component. The
 * focused component's name is read first and used as the column name. The value is written only if
 * that name appears in the comma-separated column list. Table components finish cell editing and
 * write to their current row, while card components write to row 0.
 */
package com.callebex.tfn.base.tfnhelper;

import com.callebex.tfn.calculator.CalculateDialog;
import com.callebex.tpexp.tpclient.component.Cardcomp;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import java.awt.KeyboardFocusManager;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class CalculateHelper {
	/**
	 * 计算
	 * @param comp
	 * @param cols 进行计算的列  
	 * @param addarrived 是否需要输入到表体
	 */
	public void onCalculate(Compbase comp,String cols,boolean addarrived) {
		// The focus owner is taken before the dialog is shown, because showing the dialog can move
		// focus; its name is later matched as a column name.
		JComponent jc = (JComponent) KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		
		String colname = jc.getName();
	
		CalculateDialog dlg = new CalculateDialog();
		dlg.pack();
		dlg.setVisible(true);
		// When addarrived is false or the focused component has no name, the user still gets the
		// calculator but nothing is written.
		if (dlg.isOk()) {
			if (!addarrived) return;
			if (colname==null) return;
			if (colname.length() ==0) return;
			
			if(comp instanceof Tablecomp) {
				Tablecomp comp1 = (Tablecomp)comp;
				// Matching is exact: cols "qty,price" with focus on "price" matches the second
				// entry, but "qty, price" splits into " price" and does not match.
				String[] columns=cols.split(",");
				for(int i=0;i<columns.length;i++) {
					if(colname.equals(columns[i])) {
						int r = JOptionPane.showConfirmDialog(null, "是否输入计算结果？");
						// No, Cancel or closing the box writes nothing.
						if (r != JOptionPane.YES_OPTION)
							return;
						String value = dlg.getCalcvalue();
						// Ending the edit first commits the editor's pending text, so it cannot
						// replace the calculated value afterwards.
						comp1.getTable().getCellEditor().stopCellEditing();//结束单元格编辑
						comp1.getDbmodel().setItemValue(comp1.getRow(), colname, value);
						comp1.dataChanged(comp1.getRow());
					}
				}
			}else if(comp instanceof Cardcomp){
				Cardcomp comp1 = (Cardcomp)comp;
				String[] columns=cols.split(",");
				for(int i=0;i<columns.length;i++) {
					if(colname.equals(columns[i])) {
						int r = JOptionPane.showConfirmDialog(null, "是否输入计算结果？");
						if (r != JOptionPane.YES_OPTION)
							return;
						String value = dlg.getCalcvalue();
						// Unlike the table path, which uses the current row, the card path always
						// writes row 0.
						comp1.getDbmodel().setItemValue(0, colname, value);
						comp1.dataChanged();
					}
				}
			}
		}
	}
}
