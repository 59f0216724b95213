/*
 * Builds the column layout of the voucher summary rows: five fixed account columns, then four
 * amount columns for each currency in the current operator's account set. Each column id ends in
 * the currency's fmid, so currency 1 gets debit1, urdebit1, credit1 and urcredit1, which gives 5 +
 * 4n columns for n currencies.
 */
package com.callebex.tfn.gl.client.book.voucherledger;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.util.Vector;

public class VoubookDBModel extends DBTableModel{
  public VoubookDBModel() {
    super(createCols());
  }
  /**
   * It is static because it runs inside the super(...) call, before the instance exists.
   */
  static Vector<DBColumnDisplayInfo> createCols(){
    //  构造列
    Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
    DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountid", "number","科目ID");
    cols.add(col);
    col = new DBColumnDisplayInfo("accountstage", "number","科目级别");
    cols.add(col);
    col = new DBColumnDisplayInfo("fmid", "number","币别ID");
    cols.add(col);
    col = new DBColumnDisplayInfo("accountcode", "varchar","科目编码");
    cols.add(col);
    col = new DBColumnDisplayInfo("accountname", "varchar","科目名称");
    cols.add(col);
    DBTableModel fmdm = FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM);
    String fmid = "";
    String fmname = "";
    for(int i=0;i<fmdm.getRowCount();i++){
      fmid = fmdm.getItemValue(i,"fmid");
      fmname = fmdm.getItemValue(i,"fmname");
      // The combined base-currency entry is shown with the shorter base-currency label.
      if(fmname.equals("综合本位币")){
        fmname = "本位币";
      }
      // Debit and credit share the plain currency name as their header; the unrecorded columns add
      // a prefix, and all four use a two-decimal format with thousands grouping.
      col = new DBColumnDisplayInfo("debit"+fmid,"number"  ,fmname);
      col.setNumberDisplayformat("#,##0.00");
      cols.add(col);

      col = new DBColumnDisplayInfo("urdebit"+fmid,"number"  ,"未记账"+fmname);
      col.setNumberDisplayformat("#,##0.00");
      cols.add(col);

      col = new DBColumnDisplayInfo("credit"+fmid,"number"  ,fmname);
      col.setNumberDisplayformat("#,##0.00");
      cols.add(col);

      col = new DBColumnDisplayInfo("urcredit"+fmid,"number"  ,"未记账"+fmname);
      col.setNumberDisplayformat("#,##0.00");
      cols.add(col);

    }
    return cols;
  }
}
