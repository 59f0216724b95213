/*
 * Controller for a material table with no extra filter of its own; getsecdbmodel builds a separate
 * model from the table's currently selected rows, and the select-all and deselect-all commands set
 * checkflag on every row.
 */
package com.callebex.tfn.pd.bom;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.smart.controller.STEditmodeController;

public class PdBomMutiController extends STEditmodeController {
  String wheres;

  /**
   * Returns nothing, so the wheres from autoRetrieve reaches the query only through execQuery.
   */
  public String getOtherWheres() {
    return "";
  }

  public void autoRetrieve(String wheres) {
    this.wheres = wheres;
    execQuery(wheres, comp);
  }

  /**
   * Copies the column structure, then appends the record of each selected row in the order
   * getSelectedrows returns; with no selection it returns that empty copy rather than null.
   * Selection here is the table's row selection, not checkflag.
   */
  public DBTableModel getsecdbmodel() {
    int[] rows = comp.getSelectedrows();
    DBTableModel dbreturn = null;
    dbreturn = this.comp.getDbmodel().copyStruct();
    if (rows.length > 0) {
      for (int i = 0; i < rows.length; i++) {
        int row = rows[i];
        dbreturn.appendRecord(comp.getDbmodel().getRecordThunk(row));
      }
      return dbreturn;
    }

    return dbreturn;
  }

  @Override
  public boolean isAuthCheck() {
    return false;
  }
  
  private String CMD_SELECTALL = "全选";

  private String CMD_SELLECTNO = "全消";
  
  /**
   * dataChanged runs after any command so the table shows the new flags.
   */
  protected void onKeycmdHandler(String cmd) {
	    super.onKeycmdHandler(cmd);
	    if (cmd.equals(CMD_SELECTALL)) {
	      for (int i = 0; i < comp.getRowcount(); i++) {
	        comp.getDbmodel().setItemValue(i, "checkflag", "1");
	      }
	    } else if (cmd.equals(CMD_SELLECTNO)) {
	      for (int i = 0; i < comp.getRowcount(); i++) {
	        comp.getDbmodel().setItemValue(i, "checkflag", "0");
	      }
	    }
	    comp.dataChanged();
	  }

}
