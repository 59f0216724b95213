/*
 * Defines the one-record column layout that the parameter form is built from. Each column names a
 * ParamInfo property and gives its storage type, its label and, where needed, its editor kind.
 * createcols assembles the columns at construction, so each new model reads the current operator's
 * currency list. The account-set combo takes its items from an SQL query.
 */
package com.callebex.tfn.rpt.client.report.nreport.comp.param;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;

import java.util.Vector;

/**
 * 定义公式取数参数的表
 */
public class ParamModel extends DBTableModel {

    public ParamModel() {
        super(createcols());
    }

    /**
     * Columns are listed in this order. ParamPanel refers to columns by these names for tips and
     * enabling, so renaming a column here breaks that lookup.
     */
    private static Vector<DBColumnDisplayInfo> createcols() {
        Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col;

        col = new DBColumnDisplayInfo("accyear", "number", "缺省年度：");
        v.add(col);

        col = new DBColumnDisplayInfo("startdate", "date", "开始日期：");
        v.add(col);

        col = new DBColumnDisplayInfo("startmonth", "number", "开始期间：");
        v.add(col);

        col = new DBColumnDisplayInfo("enddate", "date", "结束日期：");
        v.add(col);

        col = new DBColumnDisplayInfo("endmonth", "number", "结束期间：");
        v.add(col);

        col = new DBColumnDisplayInfo("fm", "varchar", "缺省币别：");
        col.setEditcomptype("combobox");
        // Needs a current operator, because its account set selects the currency manager.
        DBTableModel dm = FormoneyManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid())
                .getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
        // Currencies whose fmflag is "3" are left out of the combo; every other row adds its fmid,
        // with fmname as the shown text.
        for (int i = 0; i < dm.getRowCount(); i++)
            if (!dm.getItemValue(i, "fmflag").equals("3"))
                col.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm.getItemValue(i, "fmname"));
        v.add(col);
        
        // Flags are stored as numbers and edited as checkboxes; ParamPanel treats "1" as checked
        // for numtrans.
        col = new DBColumnDisplayInfo("incUnRec", "number", "ACCT取数公式包括当期未记账凭证");
        col.setEditcomptype("checkbox");
        v.add(col);

        col = new DBColumnDisplayInfo("calcOnOpen", "number", "报表打开时自动重算");
        col.setEditcomptype("checkbox");
        v.add(col);
        
		col = new DBColumnDisplayInfo("numtrans", "number", "数值转换");
		col.setEditcomptype("checkbox");
		v.add(col);
		
		col = new DBColumnDisplayInfo("oper", "varchar", "运算符：");
		col.setEditcomptype("combobox");
		// Numeric conversion offers only two operators, divide and multiply.
		col.addComboxBoxItem("除", "除");
		col.addComboxBoxItem("乘", "乘");
		v.add(col);
		
		col = new DBColumnDisplayInfo("xs", "number", "转换系数");
		v.add(col);
		
		col = new DBColumnDisplayInfo("kzxsws", "number", "控制小数位数：");
		col.setEditcomptype("checkbox");
		v.add(col);
		
		col = new DBColumnDisplayInfo("xsws", "number", "小数位数");
		v.add(col);		
		
		col = new DBColumnDisplayInfo("accountsetid", "number","帐套：");
		col.setEditcomptype("combobox");
		col.setSqlDdl("select accountsetid,accountsetname from t_sys_accountset","accountsetid","accountsetname");
		v.add(col);

        return v;
    }

}
