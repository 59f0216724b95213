package com.callebex.tfn.gl.server.voucher;

import com.callebex.np.gui.control.DBTableModel;

/**
 * Rejects a voucher whose entries carry a nonzero money or quantity verification flag, stopping at
 * the first flagged row.
 */
public class VoucherVerificateHelper {
    /**
     * 判断该凭证分录是否有被核销过的数据
     * @param voucherentrydm
     * @throws Exception 存在已核销的分录时抛出
     */
    public static void onCheckVoucherVerificate(DBTableModel voucherentrydm) throws Exception {
        String flag = "";
        for(int row = 0; row < voucherentrydm.getRowCount(); row++){
            flag = voucherentrydm.getItemValue(row,"moneyverififlag");
            // A null or empty flag counts as "0". Any other value, such as "1", throws. Money is
            // checked before quantity, so a row with both flags set reports the money message. An
            // empty model passes.
            if(flag == null||flag.equals("")){
                flag = "0";
            }
            if(!flag.equals("0")){
                throw new Exception("凭证存在已经核销（金额）的分录");
            }
            flag = voucherentrydm.getItemValue(row,"qtyverififlag");
            if(flag == null||flag.equals("")){
                flag = "0";
            }
            if(!flag.equals("0")){
                throw new Exception("凭证存在已经核销（数量）的分录");
            }
        }
    }
}
