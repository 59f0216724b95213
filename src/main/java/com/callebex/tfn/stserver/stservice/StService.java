/*
 * Sums the quantities of earlier detail rows that match a given goods row, for use in stock
 * checks. getMergerQty scans only the rows before the given index. It always matches on goodsid,
 * and on each other key only when that key is non-null.
 */
package com.callebex.tfn.stserver.stservice;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;

/**
 * 库存
 *
 */
public class StService {

    /**
     * 合并行相同货品数量
     *
     * @param detaildbmodel
     * @param row
     * @param goodsid
     * @param goodsauxcode
     * @param batchid
     * @param lotid
     * @param posid
     * @return
     * @throws Exception
     */
    public static String getMergerQty(DBTableModel detaildbmodel, int row, String goodsid, String goodsauxcode,
                                      String batchid, String lotid, String posid) throws Exception {
        // Stays "" when no earlier row matches, so callers get an empty string rather than zero.
        String tmpqty = "";
        for (int brow = 0; brow < row; brow++) {
            String gid = detaildbmodel.getItemValue(brow, "goodsid");
            if (gid.equals(goodsid)) {
                // A null key means any value in that column matches; a non-null key must equal the
                // row's value exactly. This version compares the position key against the "posid"
                // column.
                if (goodsauxcode != null) {
                    String aux = detaildbmodel.getItemValue(brow, "goodsauxcode");
                    if (!aux.equals(goodsauxcode)) {
                        continue;
                    }
                }

                if (posid != null) {
                    String pid = detaildbmodel.getItemValue(brow, "posid");
                    if (!pid.equals(posid)) {
                        continue;
                    }
                }

                if (lotid != null) {
                    String lid = detaildbmodel.getItemValue(brow, "lotid");
                    if (!lid.equals(lotid)) {
                        continue;
                    }
                }
                if (batchid != null) {
                    String bid = detaildbmodel.getItemValue(brow, "batchid");
                    if (!bid.equals(batchid)) {
                        continue;
                    }
                }

                String gqty = detaildbmodel.getItemValue(brow, "goodsqty");
                // Example: with row = 2, and rows 0 and 1 both matching with goodsqty 2 and 3, the
                // result is their sum 5, added with 6 as the DecimalHelper scale argument. Row 2
                // itself is never counted.
                tmpqty = DecimalHelper.add(gqty, tmpqty, 6);
            }
        }
        return tmpqty;
    }
}
