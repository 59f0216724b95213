/*
 * Lets the user set the arguments of the FS report function and turns them back into a
 * comma-separated argument string. bind fills the FsParamDBTableModel row from an existing string
 * and rebuilds the accounting-year choices for the selected account set. valueChanged rebuilds
 * those choices whenever a different account set is picked. onOk copies the form into the model
 * and writes the shortest string that still carries every non-default setting. Form and model row
 * 0 are kept in step through dlgPanel.form2dbmodel and dbmodel2form.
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

public class FsRefDlg extends BaseRefDlg implements FunctionRefDlgIF, DesignableformChanged {
    Category logger = Category.getInstance(this.getClass());

    private static final long serialVersionUID = 1L;

    public FsRefDlg() {
        super("发生");
    }

    @Override
    public void onOk() {
        // Form edits reach the model only through this copy; without it every read below would see
        // stale values.
        dlgPanel.form2dbmodel();
        String accountid = paramdbmodel.getItemValue(0, "accountid");
        // An empty account stops here with a message and leaves the dialog open, because
        // super.onOk is never reached.
        if (accountid.length() == 0) {
            CMessageDialog.errorMessage("提示", "科目ID不能为空");
            return;
        }
        String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
        String accyear = paramdbmodel.getItemValue(0, "accyear");
        String accmonth = paramdbmodel.getItemValue(0, "accmonth");
        String type = paramdbmodel.getItemValue(0, "type");
        String departmentid = paramdbmodel.getItemValue(0, "departmentid");
        String employeeid = paramdbmodel.getItemValue(0, "employeeid");
        String goodsid = paramdbmodel.getItemValue(0, "goodsid");
        String companyid = paramdbmodel.getItemValue(0, "companyid");
        String projectid = paramdbmodel.getItemValue(0, "projectid");
        String dc = paramdbmodel.getItemValue(0, "dc");
        // Trailing arguments are dropped only while they are at their defaults, which keeps the
        // positional order accountid, dc, type, accountsetid, accyear, accmonth, then the five
        // IDs. Example: account 1001, direction 借 and everything else default or empty fails this
        // test on dc and gives the next case, 1001,借.
        if (accountsetid.equals(this.defaultvalue) && accyear.equals(this.defaultvalue) && accmonth.equals(this.defaultvalue) && (type.equals("发生额") || type.equals("")) && ("".equals(departmentid)) && ("".equals(employeeid)) && ("".equals(goodsid)) && ("".equals(companyid)) && ("".equals(projectid)) && ("".equals(dc))) {
            this.value =  accountid;
        } else if (accountsetid.equals(this.defaultvalue) && accyear.equals(this.defaultvalue) && accmonth.equals(this.defaultvalue) && (type.equals("发生额") || type.equals("")) && ("".equals(departmentid)) && ("".equals(employeeid)) && ("".equals(goodsid)) && ("".equals(companyid)) && ("".equals(projectid))) {
            this.value =accountid + "," + dc;
        } else if (accountsetid.equals(this.defaultvalue) && accyear.equals(this.defaultvalue) && accmonth.equals(this.defaultvalue) && ("".equals(departmentid)) && ("".equals(employeeid)) && ("".equals(goodsid)) && ("".equals(companyid)) && ("".equals(projectid))) {
            this.value= accountid + "," + dc + "," + type;
        } else if (accountsetid.equals(this.defaultvalue) && accyear.equals("上年") && accmonth.equals(this.defaultvalue) && ("".equals(departmentid)) && ("".equals(employeeid)) && ("".equals(goodsid)) && ("".equals(companyid)) && ("".equals(projectid))) {
            this.value= accountid + "," + dc + "," + type + "," + accountsetid + "," + accyear;
        } else {
            this.value= accountid + "," + dc + "," + type + "," + accountsetid + "," + accyear + "," + accmonth + "," + departmentid + "," + employeeid + "," + goodsid + "," + companyid + "," + projectid;
        }
        super.onOk();
    }

    

    @Override
    public String getFunctionName() {
       
        return "FS";
    }

    @Override
    public void bind(String param) {
        // paramlist follows the positional order that onOk writes, and defaultvalues gives
        // defaults for the first six positions. Both are assigned before super.bind(param), so
        // they are in place for that call.
        this.paramlist = new String[] { "accountid", "dc", "type", "accountsetid", "accyear", "accmonth", "departmentid", "employeeid", "goodsid", "companyid", "projectid" };
        this.defaultvalues = new String[] { "", "", "发生额", "默认", "默认", "默认" };
        super.bind(param);
        // Pushes the bound values into the form before the year list is rebuilt. The second
        // dbmodel2form below shows them again against the new items.
        dlgPanel.dbmodel2form();
        String accountsetid = paramdbmodel.getItemValue(0, "accountsetid");
        if (accountsetid.length() > 0) {
            try {
                // A default account set is resolved to the current operator's set, so the list
                // shows that set's years.
                if (accountsetid.equals(this.defaultvalue) || accountsetid.length() == 0) {
                    accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();
                }
                // If getAccyears throws, the old items remain because clearAll has not run yet,
                // and the error is only logged.
                DBTableModel dm = TAccountsetManager.getInstance().getAccyears(accountsetid);
                DBColumnDisplayInfo info = paramdbmodel.getDBColumnDisplayInfo("accyear");
                // The list is rebuilt from scratch: the default item, 上年, then one item per year
                // row, with the year as both value and text.
                info.getCbdbmodel().clearAll();
                info.addComboxBoxItem(this.defaultvalue, this.defaultvalue);
                info.addComboxBoxItem("上年", "上年");
                for (int i = 0; i < dm.getRowCount(); i++) {
                    info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm.getItemValue(i, "accyear"));
                }
                // updateUI makes the combo redraw with the new items.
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
        // Acts only when the form's new account set differs from the one in the model. An empty or
        // default choice returns early, and the year list of the previous set stays.
        if(column.equals("accountsetid")&&newvalue!=null&&!newvalue.equals(accountsetid)){
            if(newvalue.length()==0||newvalue.equals(this.defaultvalue))
                return;
            // The new account set is copied into the model first, so getAccyears below reads it
            // from row 0.
            dlgPanel.form2dbmodel();
            try{
                DBTableModel dm = TAccountsetManager.getInstance()
                        .getAccyears(
                                this.paramdbmodel.getItemValue(0,
                                        "accountsetid"));
                DBColumnDisplayInfo info = paramdbmodel
                        .getDBColumnDisplayInfo("accyear");
                info.getCbdbmodel().clearAll();
                info.addComboxBoxItem(this.defaultvalue, this.defaultvalue);
                info.addComboxBoxItem("上年", "上年");
                for (int i = 0; i < dm.getRowCount(); i++) {
                    info.addComboxBoxItem(dm.getItemValue(i, "accyear"), dm
                            .getItemValue(i, "accyear"));
                }
                CComboBox box = (CComboBox) info.getEditComponent();
                box.updateUI();
                dlgPanel.dbmodel2form();
            }catch(Exception e){
                logger.error("error", e);
            }
        }
    }

    

    @Override
    public DBTableModel createDBTableModel() {
        
        // This model must supply every column that onOk and bind read by name.
        return new FsParamDBTableModel();
    }

    @Override
    public Dimension getWinSize() {
   
        return new Dimension(460, 260);
    }

}
