/*
 * Edits the arguments of the NC report function through a ParamDBTableModel row and writes them
 * back as a comma-separated string. bind splits an existing string into the row by position and
 * rebuilds the accounting-year combo for the account set. valueChanged rebuilds that combo when
 * another account set is picked. onOk reads the row and writes either the account alone, the
 * account with a previous-year selection, or all eleven values. Unlike FsRefDlg, it compares
 * against the literal 默认 and parses the string itself without calling super.bind.
 */
package com.callebex.tfn.rpt.client.report.functionDlg;

import com.callebex.ide.designpanel.DesignableformChanged;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CComboBox;
import com.callebex.np.gui.control.CMessageDialog;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.accountset.TAccountsetManager;

import java.awt.Dimension;

import org.apache.log4j.Category;

public class NcRefDlg extends BaseRefDlg implements FunctionRefDlgIF,
        DesignableformChanged {
    Category logger = Category.getInstance(this.getClass());

    private static final long serialVersionUID = 1L;

    public NcRefDlg() {
        super("年初");
    }

    @Override
    public void onOk() {
        // Copies the form into row 0 first; without it, the checks below would read whatever bind
        // left in the model.
        dlgPanel.form2dbmodel();
        String accountid = paramdbmodel.getItemValue(0, "accountid");
        // An empty account stops here with an error message, and the dialog stays open.
        if (accountid.length() == 0) {
            CMessageDialog.errorMessage("提示", "科目ID不能为空");
            return;
        }
        String accountsetid = paramdbmodel
                .getItemValue(0, "accountsetid");
        String accyear = paramdbmodel.getItemValue(0, "accyear");
        String type = paramdbmodel.getItemValue(0, "type");
        String departmentid = paramdbmodel.getItemValue(0,
                "departmentid");
        String employeeid = paramdbmodel.getItemValue(0, "employeeid");

        String goodsid = paramdbmodel.getItemValue(0, "goodsid");
        String companyid = paramdbmodel.getItemValue(0, "companyid");
        String projectid = paramdbmodel.getItemValue(0, "projectid");
        String dc = paramdbmodel.getItemValue(0, "dc");
        // tjwd is trimmed, so a value made only of spaces counts as empty in the checks below.
        String tjwd = paramdbmodel.getItemValue(0, "tjwd").trim();
        // The shortest form, the account alone, needs the default account set and year, type 余额 or
        // empty, all five IDs empty, and dc and tjwd each empty or 默认.
        if (accountsetid.equals("默认") && accyear.equals("默认") && (type.equals("余额") || type.equals("")) && ("".equals(departmentid)) && ("".equals(employeeid)) && ("".equals(goodsid)) && ("".equals(companyid)) && ("".equals(projectid)) && (dc.equals("")||dc.equals("默认")) && (tjwd.equals("")||tjwd.equals("默认"))) {
            this.value = accountid;
        } else if (accountsetid.equals("默认") &&accyear.equals("上年")&& (type.equals("余额") || type.equals("")) && ("".equals(departmentid)) && ("".equals(employeeid)) && ("".equals(goodsid)) && ("".equals(companyid)) && ("".equals(projectid)) && (dc.equals("") ||dc.equals("默认"))&& (tjwd.equals("")||tjwd.equals("默认"))) {
            this.value = accountid + "," + accountsetid + "," + accyear;
        } else {//否则生成全部参数
            // The field order matches what bind expects: accountid, accountsetid, accyear, type,
            // the five IDs, dc, tjwd.
            this.value = accountid + "," + accountsetid + "," + accyear
            + "," + type + "," + departmentid + "," + employeeid
                    + "," + goodsid + "," + companyid + "," + projectid + ","
                    + dc + "," + tjwd;
        }
        super.onOk();
    }

    @Override
    public String getFunctionName() {
        return "NC";
    }

    @Override
    public void bind(String param) {
        // A null string is treated as empty, which leaves accountid empty and puts the account set
        // and year at 默认.
        if (param == null)
            param = "";
        // String.split drops trailing empty pieces, so 1001,,2020,,, gives three pieces. They
        // yield account 1001, account set 默认 because the second piece is empty, and year 2020.
        // Fields past the last piece keep whatever the row already held.
        String[] args = param.split(",");
        if (args.length > 0) {
            paramdbmodel.setItemValue(0, "accountid", args[0]);
        }
        // Account set and year fall back to 默认 when they are absent or empty. The later fields are
        // copied as given, empty or not.
        if (args.length > 1 && args[1].length() > 0) {
            paramdbmodel.setItemValue(0, "accountsetid", args[1]);
        } else {
            paramdbmodel.setItemValue(0, "accountsetid", "默认");
        }
        if (args.length > 2 && args[2].length() > 0) {
            paramdbmodel.setItemValue(0, "accyear", args[2]);
        } else {
            paramdbmodel.setItemValue(0, "accyear", "默认");
        }
        if (args.length > 3) {
            paramdbmodel.setItemValue(0, "type", args[3]);
        }
        if (args.length > 4) {
            paramdbmodel.setItemValue(0, "departmentid", args[4]);
        }
        if (args.length > 5) {
            paramdbmodel.setItemValue(0, "employeeid", args[5]);
        }
        if (args.length > 6) {
            paramdbmodel.setItemValue(0, "goodsid", args[6]);
        }
        if (args.length > 7) {
            paramdbmodel.setItemValue(0, "companyid", args[7]);
        }
        if (args.length > 8) {
            paramdbmodel.setItemValue(0, "projectid", args[8]);
        }
        if (args.length > 9) {
            paramdbmodel.setItemValue(0, "dc", args[9]);
        }
        if (args.length > 10) {
            paramdbmodel.setItemValue(0, "tjwd", args[10]);
        }
        // Shows the parsed values before the year list is rebuilt. The later dbmodel2form shows
        // them again against the new items.
        dlgPanel.dbmodel2form();
        String accountsetid = paramdbmodel
                .getItemValue(0, "accountsetid");
        if (accountsetid.length() > 0) {
            try {
                // 默认 stands for the current operator's account set, and that set's years then fill
                // the list.
                if (accountsetid.equals("默认") || accountsetid.length() == 0) {
                    accountsetid = TUserinfo.getCurrentoperator()
                            .getAccountsetid();
                }
                // A failure here is only logged and leaves the previous year items, because
                // clearAll has not run yet.
                DBTableModel dm = TAccountsetManager.getInstance()
                        .getAccyears(accountsetid);
                DBColumnDisplayInfo info = paramdbmodel
                        .getDBColumnDisplayInfo("accyear");
                // Rebuilt from scratch: 默认, 上年, then one item per accyear row, with the same
                // string as value and text.
                info.getCbdbmodel().clearAll();
                info.addComboxBoxItem("默认", "默认");
                info.addComboxBoxItem("上年", "上年");
                for (int i = 0; i < dm.getRowCount(); i++) {
                    info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm
                            .getItemValue(i, "accyear"));
                }
                // updateUI redraws the combo with the new items.
                CComboBox box = (CComboBox) info.getEditComponent();
                box.updateUI();
                dlgPanel.dbmodel2form();
            } catch (Exception e) {
                logger.error("error", e);
            }
        }

    }

    @Override
    public void valueChanged(String column, String newvalue) {
        String accountsetid = paramdbmodel
                .getItemValue(0, "accountsetid");
        // Runs only for an account-set change that differs from the model's current value. An
        // empty or 默认 choice returns without touching the year list, so the years of the
        // previously chosen set stay listed.
        if (column.equals("accountsetid") && newvalue != null
                && (!newvalue.equals(accountsetid))) {
            if (newvalue.length() == 0 || newvalue.equals("默认")) {
                return;
            }
            // Copies the form into the model so the new account set and other edits are kept when
            // dbmodel2form below writes the model back to the form.
            dlgPanel.form2dbmodel();
            try {
                // 按新选中的账套加载会计年
                accountsetid = newvalue;
                DBTableModel dm = TAccountsetManager.getInstance()
                        .getAccyears(accountsetid);
                DBColumnDisplayInfo info = paramdbmodel
                        .getDBColumnDisplayInfo("accyear");
                info.getCbdbmodel().clearAll();
                info.addComboxBoxItem("默认", "默认");
                info.addComboxBoxItem("上年", "上年");
                for (int i = 0; i < dm.getRowCount(); i++) {
                    info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm
                            .getItemValue(i, "accyear"));
                }
                CComboBox box = (CComboBox) info.getEditComponent();
                box.updateUI();
                dlgPanel.dbmodel2form();
            } catch (Exception e) {
                logger.error("error", e);
            }
        }
    }

    @Override
    public DBTableModel createDBTableModel() {
        // ParamDBTableModel has to provide every column read by name in this class, including
        // tjwd.
        return new ParamDBTableModel();
    }

    @Override
    public Dimension getWinSize() {
        return new Dimension(470, 240);
    }

}
