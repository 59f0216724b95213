/*
 * Helpers for transfer expressions. getFuncAccount parses the single QS call in a row's
 * oritransexp and checks whether its first argument names the current account, or else a leaf
 * account with the same auxiliary accounting flags. It uses TransferFuncService for the account
 * lookup and isSameAux for the flag comparison. getExprValue runs TransferFuncReplacer on an
 * expression with the ContextObject held in CalcContext, then has the calculator evaluate either
 * one quantity expression or two money expressions into that same object.
 */
package com.callebex.tfn.gl.server.transfertemplate.util;

import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.report.CalcContext;
import com.callebex.tfn.gl.server.transfertemplate.calcexpr.ContextObject;
import com.callebex.tfn.gl.server.transfertemplate.calcexpr.TransferCalculator;
import com.callebex.tfn.gl.server.transfertemplate.calcexpr.TransferFuncReplacer;
import com.callebex.tfn.gl.server.transfertemplate.service.TransferFuncService;
import com.callebex.tfn.manager.account.TAccountInfo;

import java.sql.Connection;

/**
 * “结转函数”工具类
 */
public class TransferFuncUtil {

    /**
     * 检查结转表达式中 QS 函数引用的科目
     *
     * @return 0 表示与当前科目相同，1 表示为辅助核算一致的末级科目，-1 表示不可用
     * @throws Exception
     */
    public int getFuncAccount(Connection con,
            DBTableModel dbmodel, int row, TAccountInfo accinfo,
            String accountsetid) throws Exception {

        //表达式中只能有一个 QS 函数，取其第一个参数作为科目编码
        String expr = dbmodel.getItemValue(row, "oritransexp");
        String accountcode = accinfo.getAccountcode();

        // The first and last occurrence must both exist and coincide, so an expression with no QS
        // or with two or more returns -1.
        int sl = expr.indexOf("QS");
        if (sl < 0) {
            return -1;
        }
        int ll = expr.lastIndexOf("QS");
        if (sl != ll) {
            return -1;
        }
        // Skips the two letters QS; the substring then starts one further on, past the character
        // taken as the opening parenthesis. Example: "QS(6001,1)+5" gives sl 2, kl 9, codeexpr
        // "6001,1" and code "6001".
        sl = sl + 2;
        int kl = expr.indexOf(")", sl);
        if (kl < 0) {
            return -1;
        }
        String codeexpr = expr.substring(sl + 1, kl);   //截取出“(”后面的内容
        String[] values = codeexpr.split(",");
        String code = values[0];
        // A code equal to the current account returns 0 without a query; otherwise the code must
        // exist, be a leaf (isleaf "1") and match the auxiliary flags to return 1.
        if (!accountcode.equals(code)) {
            DBTableModel dm = TransferFuncService.getFuncAccountDbmodel(con, code, accountsetid);
            if (dm == null || dm.getRowCount() == 0) {
                return -1;
            }
            if (!dm.getItemValue(0, "isleaf").equals("1")) {
                return -1;
            }
            if (!isSameAux(accinfo, dm)) {
                return -1;
            }
            return 1;
        }
        return 0;
    }

    /**
     * 比较科目与 accdm 第一条记录的辅助核算标志是否一致
     */
    private boolean isSameAux(TAccountInfo accinfo, DBTableModel accdm) throws Exception {
        boolean result = true;
        // auxs and items pair by position, so both arrays must keep the same 11-entry order:
        // department, company, employee (column manaccounting), goods, project, then ext1 to ext6.
        boolean[] auxs = new boolean[]{accinfo.isDeptflag(), accinfo.isCompanyflag(),
            accinfo.isEmployeeflag(), accinfo.isGoodsflag(), accinfo.isProjectflag(),
            accinfo.isExt1flag(), accinfo.isExt2flag(), accinfo.isExt3flag(),
            accinfo.isExt4flag(), accinfo.isExt5flag(), accinfo.isExt6flag()};
        String[] items = new String[]{"deptaccounting", "companyaccounting", "manaccounting",
            "goodsaccounting", "projectaccounting", "ext1flag", "ext2flag", "ext3flag", "ext4flag",
            "ext5flag", "ext6flag"};
        String itemflag = "";
        for (int i = 0; i < auxs.length; i++) {
            itemflag = accdm.getItemValue(0, items[i]);
            // Flags must agree both ways: a set account flag needs "1" in the row and an unset one
            // needs anything but "1"; the first mismatch stops the loop.
            if (auxs[i]) {
                if (!itemflag.equals("1")) {
                    result = false;
                    break;
                }
            } else {
                if (itemflag.equals("1")) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    public DBTableModel getFuncValueDbmodel() throws Exception {
        return null;
    }

    public ContextObject getExprValue(Connection con, TransferCalculator calc, String expr) throws Exception {
        TransferFuncReplacer rep = new TransferFuncReplacer();
        // The context comes from CalcContext, not a parameter, so it must hold a ContextObject
        // beforehand or the cast throws; the flag and expressions read below come from that same
        // object after the replacer has run.
        ContextObject obj = (ContextObject) CalcContext.get();
        rep.onReplaceFunc(con, obj, expr);

        // With the quantity flag only expr1 is evaluated, into baseqty; otherwise expr1 goes to
        // curmoney and expr2 to orimoney, and the same object is returned.
        if (obj.isQtyflag()) {
            String expr1 = obj.getExpr1();
            calc.calc(expr1, obj, "baseqty");
        } else {
            String expr1 = obj.getExpr1();
            String expr2 = obj.getExpr2();

            calc.calc(expr1, obj, "curmoney");
            calc.calc(expr2, obj, "orimoney");
        }

        return obj;
    }
}
