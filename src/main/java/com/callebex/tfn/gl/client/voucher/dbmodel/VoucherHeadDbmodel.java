/*
 * Lists the columns of a voucher header: voucher type and number, creation date, reference,
 * attachment count, and status flags. Three entries (title, budgetinfo and tempflag) are created
 * with setDbcolumn(false) and setUpdateable(false). The creation date column supplies its own
 * CDateTextField editor. Five flag columns (cashflowflag, isfootnote, isapprove, iscash and
 * ispost) are given the "checkbox" edit component type.
 */
package com.callebex.tfn.gl.client.voucher.dbmodel;

import com.callebex.np.gui.control.CDateTextField;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

import javax.swing.JComponent;

public class VoucherHeadDbmodel extends DBTableModel {

	public VoucherHeadDbmodel() {
		super(createCols());
	}
	
	static Vector<DBColumnDisplayInfo> createCols () {
		
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col;
		// The voucher type column is the only one here given setWillpopuphelp(true).
		col = new DBColumnDisplayInfo("vouchertypeid", "number", "凭证字");
        col.setWillpopuphelp(true);
        cols.add(col);

        col = new DBColumnDisplayInfo("voucherno", "varchar", "字");
        cols.add(col);   

        // Anonymous subclass so credate is edited through a CDateTextField named after the column.
        col = new DBColumnDisplayInfo("credate", "date", "制单日期") {
        	@Override
        	public  JComponent createComp() {
        		CDateTextField editorcomp = new CDateTextField();
        		editorcomp.setName("credate");
        		return editorcomp;
        	}
        };
	    cols.add(col);   
        col = new DBColumnDisplayInfo("voucherreference", "varchar", "参考信息");
        cols.add(col);   
        // title is one of three columns marked non-database and non-updateable; the others are
        // budgetinfo and tempflag.
        col = new DBColumnDisplayInfo("title", "varchar", "记账凭证");
        col.setDbcolumn(false);
        col.setUpdateable(false);
        cols.add(col);   

        col = new DBColumnDisplayInfo("attachments", "number", "附件张数");
        cols.add(col);   
        
        // Flag columns stored as numbers but given a "checkbox" edit component type.
        col = new DBColumnDisplayInfo("cashflowflag", "number", "已指定现金流量");
        col.setEditcomptype("checkbox");
        cols.add(col);   
        
        col = new DBColumnDisplayInfo("budgetinfo", "varchar", "科目预算" );
        col.setDbcolumn(false);
        col.setUpdateable(false);
        col.getLabel().setToolTipText("");
        cols.add(col);
        
		col = new DBColumnDisplayInfo("tempflag", "number", "暂存标记");
        col.setDbcolumn(false);
        col.setUpdateable(false);
        cols.add(col);

	    // The four review and posting flags are listed in the same way, each with a "checkbox"
	    // editor.
	    col = new DBColumnDisplayInfo("isfootnote", "number", "已审核批注");
	    col.setEditcomptype("checkbox");
	    cols.add(col);   

	    col = new DBColumnDisplayInfo("isapprove", "number", "已审核");
	    col.setEditcomptype("checkbox");
	    cols.add(col);   
	    
	    col = new DBColumnDisplayInfo("iscash", "number", "已复核");
	    col.setEditcomptype("checkbox");
	    cols.add(col);   
	    
	    col = new DBColumnDisplayInfo("ispost", "number", "已记账");
	    col.setEditcomptype("checkbox");
	    cols.add(col);   
	    
	    return cols;
		
	}

}
