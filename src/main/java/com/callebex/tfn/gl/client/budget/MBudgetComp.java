/*
 * A table component for monthly budget rows. createComp builds it from the component model
 * registered under COMPNAME, runs the shared table setup and loads the advanced properties. It
 * then installs a multilevel header that groups pairs of columns. onAdd refills the model with one
 * row per month of the current account set.
 */
package com.callebex.tfn.gl.client.budget;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.gui.control.CEditTableRowindicate;
import com.callebex.tfn.common.component.CompCreatBase;
import com.callebex.tfn.manager.accountset.TAccountsetInfo;
import com.callebex.tfn.manager.accountset.TAccountsetManager;
import com.callebex.tpexp.tpclient.component.CompModel;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.component.Tablecomp;

import org.apache.log4j.Category;

public class MBudgetComp extends Tablecomp {
    public static final String COMPNAME = "总账.科目预算.月预算_table";
    public static final String COMPDESC = "月预算";
    Category logger = Category.getInstance(MBudgetComp.class);
    public MBudgetComp() {
        super();
        // These values apply when the component is constructed directly. createComp overwrites the
        // name, description and type with values from the component model.
        compname = COMPNAME;
		comptype = "表格";
        compdesc = COMPDESC;
        title = COMPDESC;
    }
    
    public static MBudgetComp createComp() {
        CompModel compmodel = CompModel.create(COMPNAME);
        MBudgetComp comp = new MBudgetComp();
        comp.compname = compmodel.getCompname();
        comp.compdesc = compmodel.getCompdesc();
        comp.comptype = compmodel.getComptype();
        comp.dbtablename = compmodel.getDbtablename();
        comp.dbviewname = compmodel.getDbviewname();
        // The base table setup runs after the names and table or view names are copied. The header
        // merge comes last, once the table exists.
        CompCreatBase.onTablecompBase(compmodel, comp);
        comp.loadAdvanceprop();
        Tablecomp tcb = comp;
        onMergerDTable(tcb.getTable());
        return comp;
    }
    private static void onMergerDTable(CEditTableRowindicate dtable) {

        LevelMerger levelmerger = new LevelMerger();
        // Each ColumnMergeInfo gives a group label and two column names. Four such groups are
        // added to a single LevelMerger.
        ColumnMergeInfo mergeinfo = new ColumnMergeInfo("最高预算发生", "maxdebit",
                "lastmaxcredit");
        levelmerger.addMergerinfo(mergeinfo);
        mergeinfo = new ColumnMergeInfo("单笔最高预算发生", "singmaxdebit",
                "lastsingmaxcredit");
        levelmerger.addMergerinfo(mergeinfo);
        mergeinfo = new ColumnMergeInfo("单笔最低预算发生", "singmindebit",
                "lastsingmincredit");
        levelmerger.addMergerinfo(mergeinfo);
        mergeinfo = new ColumnMergeInfo("实际发生", "realdebit",
                "lastrealcredit");
        levelmerger.addMergerinfo(mergeinfo);

        CMultilevelTableheader dtablehead = new CMultilevelTableheader(
                dtable.getColumnModel());
        dtable.setTableHeader(dtablehead);
        dtablehead.addLevelMerger(levelmerger);
        // Column dragging is disabled so that columns cannot be moved out from under their merged
        // group headers.
        dtablehead.setReorderingAllowed(false);

    }
    /*
     * 增加：为当前账套的每个会计月生成一行
     */
    public int onAdd(String ybudgetid) {
        // Existing rows are discarded first, so calling onAdd again does not accumulate rows.
        this.getDbmodel().clearAll();
        TAccountsetManager mgr = TAccountsetManager.getInstance();
        TAccountsetInfo info = mgr.getCurrentAccountsetInfo();
        // monthcnt must parse as an integer, or parseInt throws NumberFormatException. With a
        // value of 12, the loop appends rows 0 to 11 holding months 1 to 12. Every row gets the
        // same year, ybudgetid and account set.
        int cnt = Integer.parseInt(info.getMonthcnt());
        for (int i = 1; i <= cnt; i++) {
            this.getDbmodel().appendRow();
            getDbmodel().setItemValue(i - 1, "accyear", info.getAccyear());
            getDbmodel().setItemValue(i - 1, "accmonth", i+"");
            getDbmodel().setItemValue(i - 1, "ybudgetid", ybudgetid);
            getDbmodel().setItemValue(i - 1, "accountsetid", this.getAccountsetid());
        }
        // Listeners are notified once, after all rows are filled, and the method always returns 0.
        dataChanged();
        return 0;

    }
    /**
     * 以 Compbase 类型返回 createComp 创建的组件。
     */
    public static Compbase createComp_2() {
    	// This builds exactly the component createComp builds, typed as Compbase.
    	return createComp();
    }
}
