/*
 * Builds a composition analysis table: a one-row condition panel picks year, month, a grouping
 * item coded 1 to 5 and an init checkbox, and the table model comes from BookDbmodelHelper. The
 * query runs under the command string from queryCommand, but only after onBeforeQuery has passed
 * its checks. When the table is rebuilt, the grouping column for the chosen item is shown first,
 * and subtotal rows are inserted after groups, followed by one total row; these summary rows carry
 * sumflag 9999. The panel starts with item 1 and the earliest period not yet checked out, and
 * ticking init makes year and month read-only and optional.
 */
package com.callebex.tfn.fa.book;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.Vector;

public class GdzcAnalysisComp extends CondtableBaseComp {

    public static final String COMPNAME = "\u56fa\u5b9a\u8d44\u4ea7.\u6784\u6210\u5206\u6790\u8868\u5143\u4ef6";

    public GdzcAnalysisComp() {
        this.compname = COMPNAME;
        this.comptype = "\u8868\u683c";
        this.compdesc = "\u6784\u6210\u5206\u6790\u8868";
        initComp();
    }

    public static GdzcAnalysisComp createComp() {
        return new GdzcAnalysisComp();
    }

    @Override
    protected DBTableModel createCondDBModel() {
        Vector<DBColumnDisplayInfo> info = new Vector<DBColumnDisplayInfo>();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("accyear", "number", "\u4f1a\u8ba1\u5e74");
        info.add(col);
        col = new DBColumnDisplayInfo("accmonth", "number", "\u4f1a\u8ba1\u671f");
        info.add(col);
        // Item codes 1 to 5 pick, by position, the grouping column in reBuildTableDBModel's cols
        // array: 1 classid, 2 usestatus, 3 changetypeid, 4 deptname, 5 placeid.
        col = new DBColumnDisplayInfo("item", "number", "\u6784\u6210\u9879\u76ee");
        col.setEditcomptype("combobox");
        col.addComboxBoxItem("1", "\u8d44\u4ea7\u7c7b\u522b");
        col.addComboxBoxItem("2", "\u4f7f\u7528\u72b6\u6001");
        col.addComboxBoxItem("3", "\u53d8\u52a8\u65b9\u5f0f");
        col.addComboxBoxItem("4", "\u4f7f\u7528\u90e8\u95e8");
        col.addComboxBoxItem("5", "\u5b58\u653e\u5730\u70b9");
        info.add(col);
        // When init is 1, year and month become read-only and onBeforeQuery no longer requires
        // them.
        col = new DBColumnDisplayInfo("init", "number", "\u521d\u59cb\u671f\u95f4");
        col.setEditcomptype("checkbox");
        info.add(col);
        return new DBTableModel(info);
    }

    @Override
    protected DBTableModel createTableDBModel() {
        return BookDbmodelHelper.getAnalysisDbmodel();
    }

    @Override
    protected void removeTableColumn() {
        super.removeTableColumn();
        // The period columns and all five grouping columns start hidden; reBuildTableDBModel shows
        // one grouping column again for each query.
        String[] cols = new String[] { "accyear", "accmonth", "deptname", "classid", "changetypeid", "usestatus", "placeid"};
        for (int i=0; i<cols.length; ++i) {
        	table.removeColumn(cols[i]);
        }
        table.setReadonly(true);
    }

    @Override
    protected String queryCommand() {
        return "FA:\u67e5\u8be2\u6784\u6210\u5206\u6790\u8868";
    }

    @Override
    protected void reBuildTableDBModel() {
        // An item code outside 1 to 5 leaves groupcol null, so no grouping column is shown and
        // groups close only when their item rates reach 100.
        String item = condpane.getDbmodel().getItemValue(0, "item");
        String cols[] = new String[] { "classid", "usestatus", "changetypeid", "deptname", "placeid"}; // 根据构成项目在构成分析表中增加、隐藏几个列
        int idx = -1;
        String groupcol = null;
        // Any grouping column still in view is hidden first, so after the next loop only the
        // column for the current item is shown, moved to view position 0.
        for (int i=0; i<cols.length; ++i) {
        	idx = table.getColumnviewindex(cols[i]);
        	if (idx >= 0) {
            	table.removeColumn(cols[i]);
        	}
        } 
    	for (int i=0; i<cols.length; ++i) {
    		if (String.valueOf(i+1).equals(item)) {
    			table.addColumn(cols[i]);
    			groupcol = cols[i];
            	idx = table.getColumnviewindex(cols[i]);
            	table.getColumnModel().moveColumn(idx, 0);
            }
    	}
        // 分类合计
        String itemsumrate_detail = "";
        String gdzcsumrate_detail = "";
        String gdzcsumrate_total = "";
        String endoldvaluesum_detail = "";
        String endoldvaluesum_total = "";
        boolean insertflag = false;
        // The loop bound is read again on every pass, so it grows with each subtotal row inserted
        // inside the loop.
        for (int i=0; i<dbmodel.getRowCount(); ++i) {
        	insertflag = false;
    		String itemrate = dbmodel.getItemValue(i, "itemrate");
    		// The sums are decimal strings kept to two places, and each starts as an empty string.
    		itemsumrate_detail = DecimalHelper.add(itemsumrate_detail, itemrate, 2);		
    		String gdzcrate = dbmodel.getItemValue(i, "gdzcrate");
    		gdzcsumrate_detail = DecimalHelper.add(gdzcsumrate_detail, gdzcrate, 2);
    		gdzcsumrate_total = DecimalHelper.add(gdzcsumrate_total, gdzcrate, 2);
    		String endoldvalue = dbmodel.getItemValue(i, "endoldvalue");
    		endoldvaluesum_detail = DecimalHelper.add(endoldvaluesum_detail, endoldvalue, 2);
    		endoldvaluesum_total = DecimalHelper.add(endoldvaluesum_total, endoldvalue, 2);
    		
    		// A group closes once its item rates reach 100 or the next row belongs to another group.
    		// For example, rates 60 and 40 give a subtotal row right after the second row. Only the
    		// group sums are reset; the totals keep running.
    		boolean groupchanged = groupcol != null && i + 1 < dbmodel.getRowCount()
    				&& !dbmodel.getItemValue(i, groupcol).equals(dbmodel.getItemValue(i + 1, groupcol));
    		if (DecimalHelper.comparaDecimal(itemsumrate_detail, "100") >= 0 || groupchanged) {
    			// 跳过刚插入的小计行
    			++i;
    			inserRecordTrunk(i, "\u5c0f\u8ba1", endoldvaluesum_detail, itemsumrate_detail, gdzcsumrate_detail);
     			endoldvaluesum_detail = "";
    			itemsumrate_detail = "";
    			gdzcsumrate_detail = "";
    			insertflag=true;
        	}
        }
        // insertflag reflects only the last data row: if that row did not close a group, its open
        // group gets a subtotal at the end. With no data rows, this adds a subtotal of empty sums
        // at row 0, then the total at row 1.
        if (!insertflag) {
        	int r = table.getRowCount();
			inserRecordTrunk(r, "\u5c0f\u8ba1", endoldvaluesum_detail, itemsumrate_detail, gdzcsumrate_detail);
        }
		int r = dbmodel.getRowCount();
		// The total row carries the running endoldvalue and gdzcrate totals and an empty itemrate.
		inserRecordTrunk(r, "\u5408\u8ba1", endoldvaluesum_total, "", gdzcsumrate_total);
        return;
    }

    private void inserRecordTrunk(int r, String summary, String endoldvaluesum, String itemsumrate, String gdzcsumrate) {
		// A blank record sized to the model's columns is inserted straight into the data vector at
		// r, which moves later rows down by one; then the label and the three sums are filled in.
		RecordTrunk rec = new RecordTrunk(dbmodel.getColumnCount());
		dbmodel.getDataVector().insertElementAt(rec, r);
		dbmodel.setItemValue(r, "gdzccode", summary);
		dbmodel.setItemValue(r, "endoldvalue", endoldvaluesum);
		dbmodel.setItemValue(r, "itemrate", itemsumrate);
		dbmodel.setItemValue(r, "gdzcrate", gdzcsumrate);
		// 设置合计行的显示
		dbmodel.getRecordThunk(r).setSumflag(9999);
    }
    
    @Override
    protected void afterCondPanel() {
    	super.afterCondPanel();
    	condpane.getDbmodel().setItemValue(0, "item", "1");
    	// If no period that is not checked out is found, year and month stay blank, and
    	// onBeforeQuery requires them unless init is ticked.
    	TAccyearmonthInfo info = FaHelper.getMinUncheckoutYM(getAccountsetid());
    	if (info == null)
    		return;
    	condpane.getDbmodel().setItemValue(0, "accyear", info.getAccyear());
    	condpane.getDbmodel().setItemValue(0, "accmonth", info.getAccmonth());
   	}
    
    @Override
    protected void condValueChanged(String colname, String value) {
    	if (colname.equals("init")) {
       		// Any init value other than 1 makes year and month editable again; the superclass
       		// still receives every change afterwards.
       		condpane.getDbmodel().getDBColumnDisplayInfo("accyear").setReadonly(value.equals("1"));
       		condpane.getDbmodel().getDBColumnDisplayInfo("accmonth").setReadonly(value.equals("1"));
    	}
    	super.condValueChanged(colname, value);
   	}
    
    @Override
    protected int onBeforeQuery() {
       	String item = condpane.getDbmodel().getItemValue(0, "item");
       	if (item.length() == 0) {
       		ErrorManager.showError("\u6784\u6210\u9879\u76ee\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        	// A -1 result, returned after the error message, is this method's failure value;
        	// super.onBeforeQuery is reached only when every check passes.
        	return -1;
       	}
       	String init = condpane.getDbmodel().getItemValue(0, "init");
       	if (!init.equals("1")) {
       		String accyear = condpane.getDbmodel().getItemValue(0, "accyear");
       		if (accyear.length() == 0) {
       			ErrorManager.showError("\u4f1a\u8ba1\u5e74\u4e0d\u80fd\u4e3a\u7a7a\uff01");
       			return -1;		
       		}
       		String accmonth = condpane.getDbmodel().getItemValue(0, "accmonth");
       		if (accmonth.length() == 0) {
       			ErrorManager.showError("\u4f1a\u8ba1\u671f\u4e0d\u80fd\u4e3a\u7a7a\uff01");
       			return -1;		
       		}
       	}
       	return super.onBeforeQuery();
   	}

    /**
     * Returns the same kind of new instance as createComp, typed as Compbase.
     */
    public static Compbase createCompAsBase() {
        return createComp();
    }
}
