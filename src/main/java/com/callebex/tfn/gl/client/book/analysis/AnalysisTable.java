/*
 * Builds the column layouts for the two grids of an aging analysis view: a left grid of analysis
 * items with a balance, and a right grid whose columns are aging buckets. The instance methods
 * create the initial grids with default columns, and the static factories build replacement models
 * from server data. The left factory works from rows carrying an auxflag, and the right one from
 * the rows of an aging scheme. Both left-grid paths share a lazily created extension manager and
 * its bound row, which supply display names for the six extension dimensions.
 */
package com.callebex.tfn.gl.client.book.analysis;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookLedgerTablebase;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.util.Vector;

/**
 * 功能：核算窗口中心结果包括两个表格，分别是核算项及账龄区间的表，及核算项，账龄及数据信息表
 * 这个表格为左表格（核算项，数据信息表）
 */
public class AnalysisTable extends BookLedgerTablebase {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Extension manager for the current operator's account set. It is created on first use by
	 * either createLefttable or createDynLeftDbmodel and then kept as static state. extfr holds
	 * the bound row it returns for the t_gl_account and t_gl_account_v pair, and it is only
	 * meaningful once extmgr is set.
	 */
	private static ExtManager extmgr = null;
	private static int extfr = 0;
	public AnalysisTable(DBTableModel dbmodel)
	{
		super(dbmodel);

	}
	/**
	 * Returns a fixed header height of 30 instead of computing one.
	 */
	protected int calcTableheadHeight()
	{
		return 30;
	}
	/**
	 * 创建固定的中心左表格（表格头不固定）
	 *
	 */
	protected void createLefttable()
	{
		//得到扩展的名称：
		if(extmgr == null){
			// The same lazy setup is repeated in createDynLeftDbmodel, so the extension names are
			// ready whichever path runs first, and the null check keeps it to one lookup.
			extmgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
			extfr = extmgr.getBindrow("t_gl_account", "t_gl_account_v");
		}

		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		//核算项
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("item", "varchar", "核算项");
		cols.add(col);
		//余额
		col = new DBColumnDisplayInfo("balance", "number", "余额");
		col.setNumberDisplayformat("#,##0.00");
		cols.add(col);
		// Assigns the inherited leftdbmodel and lefttable fields. The default layout is item plus
		// balance, the same fallback createDynLeftDbmodel produces when no auxiliary flag matches.
		leftdbmodel = new DBTableModel(cols);
		lefttable = new CEditableTable(leftdbmodel);
		TableXUIHelper.updateTableBodyUI(lefttable, true);
		TableXUIHelper.updateTableHeaderUI(lefttable);
		// Column reordering and sorting are switched off, so columns and rows stay in the order
		// the model builds them.
		lefttable.getTableHeader().setReorderingAllowed(false);
		lefttable.setSortable(false);		
	}
	
	
	/**
	 * 创建动态的中心右表格（表格头动态）
	 *
	 */
	protected void createRighttable()
	{
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		//账龄区间
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("tmpcol", "varchar", "账龄区间");
		// This is a single placeholder column; the aging columns themselves are built by
		// createDynRightDbmodel.
		cols.add(col);

		rightdbmodel = new DBTableModel(cols);
		righttable = new CEditableTable(rightdbmodel);
		TableXUIHelper.updateTableBodyUI(righttable, true);
		TableXUIHelper.updateTableHeaderUI(righttable);
		righttable.getTableHeader().setReorderingAllowed(false);
		righttable.setSortable(false);		
	}
	/**
	 * 创建动态的表格列（左表格）
	 * @param auxdm :命令传送过来的表格（包含了核算项，包括部门，人员...... 核算数据列（余额））
	 */
	public static DBTableModel createDynLeftDbmodel(DBTableModel auxdm) {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
        //核算状态标志：是否已添加核算项列（部门，人员等）
        boolean isaux = false;
        // Flags are only read from a non-null model with rows; for null or zero rows the result is
        // just item and balance.
        if (auxdm != null && auxdm.getRowCount() > 0) {
        	if(extmgr == null){
    			extmgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());
    			extfr = extmgr.getBindrow("t_gl_account", "t_gl_account_v");
        	}

            String auxflag = "";
            // Each row adds at most one column, chosen by its auxflag, and columns appear in row
            // order. A flag seen twice adds its column twice, and an unrecognised flag adds
            // nothing. For example, rows deptflag then ext2flag yield deptname, extname2 and
            // balance, with the extname2 header taken from BookAuxHelper.getExtname for extension
            // 2.
            for (int r = 0; r < auxdm.getRowCount(); r++) {
                auxflag = auxdm.getItemValue(r, "auxflag");
                if (auxflag.equals("deptflag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("deptname", "varchar", "部门");
                    cols.add(col);
                    isaux = true;
                } else if (auxflag.equals("companyflag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("companyname", "varchar", "往来单位");
                    cols.add(col);
                    isaux = true;
                } else if (auxflag.equals("employeeflag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("employeename", "varchar", "人员");
                    cols.add(col);
                    isaux = true;
                } else if (auxflag.equals("goodsflag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("goodsname", "varchar", "货品");
                    cols.add(col);
                    isaux = true;
                } else if (auxflag.equals("projectflag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("projectname", "varchar", "项目");
                    cols.add(col);
                    isaux = true;
                } else if (auxflag.equals("ext1flag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname1", "varchar", BookAuxHelper.getExtname(extmgr,extfr,"1"));
                    cols.add(col);
                    isaux = true;
                } else if (auxflag.equals("ext2flag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname2", "varchar", BookAuxHelper.getExtname(extmgr,extfr,"2"));
                    cols.add(col);
                    isaux = true;
                } else if (auxflag.equals("ext3flag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname3", "varchar", BookAuxHelper.getExtname(extmgr,extfr,"3"));
                    cols.add(col);
                    isaux = true;
                } else if (auxflag.equals("ext4flag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname4", "varchar", BookAuxHelper.getExtname(extmgr,extfr,"4"));
                    cols.add(col);
                    isaux = true;
                } else if (auxflag.equals("ext5flag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname5", "varchar", BookAuxHelper.getExtname(extmgr,extfr,"5"));
                    cols.add(col);
                    isaux = true;
                } else if (auxflag.equals("ext6flag")) {
                    DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname6", "varchar", BookAuxHelper.getExtname(extmgr,extfr,"6"));
                    cols.add(col);
                    isaux = true;
                }
            }
        }
        //若无核算，则第一列为核算项：
        if (!isaux) {
        	// The item column stands in only when no row matched a known flag, so balance is never
        	// the only column.
        	DBColumnDisplayInfo col = new DBColumnDisplayInfo("item", "varchar", "核算项");
            cols.add(col);
        }
        //余额
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("balance", "number", "余额");
        col.setNumberDisplayformat("#,##0.00");
        cols.add(col);

        return new DBTableModel(cols);
    }
	/**
	 * 创建动态的表格列（右表格）
	 * @param schemedm:命令传送过来的表数据（包含了账龄区间的编码及其所包含的数据内容）
	 */
	public static DBTableModel createDynRightDbmodel(DBTableModel schemedm){
		// Returns null rather than an empty model when there is no scheme data, so callers have to
		// handle null.
		if(schemedm == null || schemedm.getRowCount() == 0){
			return null;
		}
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
        // Adds one numeric column per scheme row, in row order. The column name is aging plus the
        // row's commodityid and the header is its memo, so a row with commodityid 3 becomes column
        // aging3.
        for(int row=0;row<schemedm.getRowCount();row++){
        	DBColumnDisplayInfo col = new DBColumnDisplayInfo("aging"+schemedm.getItemValue(row, "commodityid"), "number", schemedm.getItemValue(row, "memo"));
            col.setNumberDisplayformat("#,##0.00");
            cols.add(col);
        }
		return new DBTableModel(cols);
	}
}
