/*
 * Keeps a lazily built table of numbered error messages and shows them, or free text, in error
 * dialogs, and also asks yes/no confirmation questions. getInstance creates the single instance
 * and fills its table through load before handing it out, so lookups see the full table. The
 * static helpers resolve a number through that instance, and both showError variants pick the
 * dialog owner from the currently active window.
 */
package com.callebex.nfn.utils.msgManager;

import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.utils.YesnoDialog;

import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.JFrame;

public class ErrorManager {

    private static ErrorManager instance;
    /**
     * Keyed by each entry's own error number; filled once in load and only read afterwards.
     */
    HashMap<Integer, ErrorInfo> errormap;

    private ErrorManager() {
    }

    /**
     * Synchronized so that two threads arriving at first use cannot each build and load a separate
     * instance.
     */
    public static synchronized ErrorManager getInstance() {
        if (instance == null) {
            instance = new ErrorManager();
            // Load runs inside the synchronized block before any caller receives the instance, so
            // getErrorinfo never finds the map unset.
            instance.load();
        }
        return instance;
    }

    /**
     * Registers codes 1 to 9 for account-code checks, 100 to 105 for voucher entry checks and 300
     * for an invalid account code; reusing a number would replace the earlier entry, because put
     * overwrites by key.
     */
    void load() {
        errormap = new HashMap<Integer, ErrorInfo>();
        // 科目编码为空

        ErrorInfo ei = new ErrorInfo(1, "科目编码不能为空", "");
        errormap.put(ei.getErrorno(), ei);

        // 科目编码含非数字字符

        ei = new ErrorInfo(2, "科目编码必须由数字组成", "");
        errormap.put(ei.getErrorno(), ei);

        // 科目编码长度不符分级规则

        ei = new ErrorInfo(3, "科目编码长度要符合分级定义的长度.", "");
        errormap.put(ei.getErrorno(), ei);

        // 上级科目不存在

        ei = new ErrorInfo(4, "科目编码没有找到上级科目编码.", "");
        errormap.put(ei.getErrorno(), ei);

        // 服务器错误

        ei = new ErrorInfo(5, "保存科目服务器发生错误", "");
        errormap.put(ei.getErrorno(), ei);

        // 保存时科目已经存在

        ei = new ErrorInfo(6, "科目编码已存在,科目编码必须唯一", "");
        errormap.put(ei.getErrorno(), ei);

        // 科目类型错误

        ei = new ErrorInfo(7, "科目编码第一个数字必须是已定义的科目类型", "");
        errormap.put(ei.getErrorno(), ei);

        // 科目编码存在

        ei = new ErrorInfo(8, "该科目编码已存在，不能重复", "");
        errormap.put(ei.getErrorno(), ei);

        // 科目名称存在

        ei = new ErrorInfo(9, "该科目名称已存在，不能重复", "");
        errormap.put(ei.getErrorno(), ei);

        // 借贷双方都填写了数据

        ei = new ErrorInfo(100, "凭证分录借贷只能有一方填写数据", "");
        errormap.put(ei.getErrorno(), ei);

        // 凭证必须有一方有数据

        ei = new ErrorInfo(101, "凭证分录借贷必须输入一方，不能都为0", "");
        errormap.put(ei.getErrorno(), ei);

        // 凭证借贷不相等

        ei = new ErrorInfo(102, "凭证借贷之和必须相等", "");
        errormap.put(ei.getErrorno(), ei);

        // 凭证分录已标记删除

        ei = new ErrorInfo(103, "凭证分录已做删除标记，填写新的分录使凭证借贷相等保存后删除。点击\"撤销删除\"菜单放弃删除", "");
        errormap.put(ei.getErrorno(), ei);

        ei = new ErrorInfo(104, "凭证分录借贷数量只能有一方填写数据", "");
        errormap.put(ei.getErrorno(), ei);

        ei = new ErrorInfo(105, "凭证分录借贷数量必须输入一方，不能都为0", "");
        errormap.put(ei.getErrorno(), ei);

        ei = new ErrorInfo(300, "请输入正确的科目编码", "");
        errormap.put(ei.getErrorno(), ei);

    }

    public ErrorInfo getErrorinfo(int errorno) {
        // Returns null for any number not registered in load.
        return errormap.get(errorno);
    }

    public static void showError(int errorno) {
        ErrorInfo einfo = ErrorManager.getInstance().getErrorinfo(errorno);
        // Requires a registered number, since einfo is used here without a null check.
        String errmsg = einfo.getErrormessage();
        // The active window is null when no window of this application is active, and it may be a
        // Dialog rather than a Frame; both cases use the ownerless overload.
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (w instanceof Frame) {
            CMessageDialog.errorMessage((Frame) w, "错误", errmsg);
        } else {
            CMessageDialog.errorMessage("错误", errmsg);
        }
    }

    public static String getErrormessage(int errorno) {
        ErrorInfo einfo = ErrorManager.getInstance().getErrorinfo(errorno);
        String errmsg = einfo.getErrormessage();
        return errmsg;
    }

    /**
     * Same owner choice as showError(int), but shows the given text without any table lookup.
     */
    public static void showError(String errmsg) {
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (w instanceof Frame) {
            CMessageDialog.errorMessage((Frame) w, "错误", errmsg);
        } else {
            CMessageDialog.errorMessage("错误", errmsg);
        }

    }

    /**
     * 提示对话框
     */
    public static boolean askYesno(JFrame owner, String title, String message) {
        // The dialog is created with a null owner, and getYesno is read once setVisible returns.
        YesnoDialog dlg = new YesnoDialog(null, title, message);
        dlg.pack();
        dlg.setVisible(true);
        // Only a result of 1 counts as yes; any other value returns false.
        if (dlg.getYesno() == 1) {
            return true;
        }
        return false;
    }

    public static boolean askdelete(JFrame owner) {
        // Fixed delete confirmation text; otherwise the same steps as askYesno.
        YesnoDialog dlg = new YesnoDialog(null, "删除", "确定要删除吗?");
        dlg.pack();
        dlg.setVisible(true);
        if (dlg.getYesno() == 1) {
            return true;
        }
        return false;
    }
}
