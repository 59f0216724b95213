/*
 * Splits a ledger model into a left table and a right table, each with a multi-level header. The
 * left model holds accountid, fullname and accmonth, but only accmonth is left on the table. The
 * right model carries the amount, quantity and foreign columns from createDyndbmodel. Both models
 * are bound to the shared dbmodel. setMergeendcol then changes which column each of the right-side
 * group headers ends on.
 */
package com.callebex.nfn.ledger;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;

import java.util.Vector;

/**账面表格定义类，用于定义账面的左侧表格和右侧表格
 * 
 *
 */
public class LedgerTable extends LedgerTableBase {
	/**
	 * These are the right header's debit, credit and balance groups. Each starts at its amount
	 * column, and setMergeendcol moves its end column.
	 */
	private ColumnMergeInfo debitmergeinfo,creditmergeinfo,remainmergeinfo;
	/**
	 * The right header's merge level, created in createRighttable. setMergeendcol needs it, so
	 * calling that method before the right table exists fails.
	 */
	private LevelMerger levelmerger;

	public LedgerTable(DBTableModel dbmodel) {
		super(dbmodel);
	}
	
	@Override
	protected void createLefttable() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountid",
				"varchar", "科目编码");
		col.setTablecolumnwidth(160);
		cols.add(col);
		col = new DBColumnDisplayInfo("fullname",
				"varchar", "科目名称");
		col.setTablecolumnwidth(160);
		cols.add(col);
		col = new DBColumnDisplayInfo("accmonth", "number", "月");
		col.setTablecolumnwidth(35);
		cols.add(col);
		
		leftdbmodel = new DBTableModel(cols);

		lefttable = new CEditableTable(leftdbmodel);
		lefttable.setReadonly(true);
		// The left model keeps all three columns while accountid and fullname are removed from the
		// table.
		lefttable.removeColumn("accountid");
		lefttable.removeColumn("fullname");

		leftdbmodel.bindMemds(dbmodel);
		CMultilevelTableheader mtablehead = new CMultilevelTableheader(
				lefttable.getColumnModel());
		lefttable.setTableHeader(mtablehead);
		LevelMerger lefttabletitlelevelmerger = new LevelMerger();

		// The month column's header merge is kept in the inherited field, so that setAccyear can
		// set its title.
		yearmonthcolmerger = new ColumnMergeInfo("accmonth", "accmonth");
		lefttabletitlelevelmerger.addMergerinfo(yearmonthcolmerger);
		mtablehead.addLevelMerger(lefttabletitlelevelmerger);
	}
	
	@Override
	protected void createRighttable() {
		// Both optional groups are included, so the right model has 11 columns: summary, debit,
		// debitqty, foreigndebit, credit, creditqty, foreigncredit, dc, endbalance, endqty and
		// foreignendbalance.
		rightdbmodel = createDyndbmodel(true,true);
		righttable = new CEditableTable(rightdbmodel);
		lefttable.setReadonly(true);
		rightdbmodel.bindMemds(dbmodel);
		CMultilevelTableheader mtablehead = new CMultilevelTableheader(righttable.getColumnModel());
		righttable.setTableHeader(mtablehead);
		levelmerger=new LevelMerger();
		
		// The three group infos are created here but not added to the level. Until setMergeendcol
		// is called with "qty" or "foreign", the right header has no groups.
		debitmergeinfo=new ColumnMergeInfo("借方","debit","foreigndebit");
		creditmergeinfo=new ColumnMergeInfo("贷方","credit","foreigncredit");
		remainmergeinfo=new ColumnMergeInfo("余额","endbalance","foreignendbalance");
		
		mtablehead.addLevelMerger(levelmerger);
	}
	
	/**
	 * With "", all three groups are removed. With "qty" or "foreign", they are added only if the
	 * level is empty, and each group's end column is then reset. Given the column order, "qty"
	 * makes the debit group span debit to debitqty, while "foreign" spans debit, debitqty and
	 * foreigndebit. Any other value changes nothing, and null throws.
	 */
	public void setMergeendcol(String flag){
		if(flag.equals("")){
			levelmerger.removeMerginfos(debitmergeinfo);
			levelmerger.removeMerginfos(creditmergeinfo);
			levelmerger.removeMerginfos(remainmergeinfo);
		}else if(flag.equals("qty")){
			if(levelmerger.getMergeinfos().size()==0){
				levelmerger.addMergerinfo(debitmergeinfo);
				levelmerger.addMergerinfo(creditmergeinfo);
				levelmerger.addMergerinfo(remainmergeinfo);
			}
			debitmergeinfo.setEndcolname("debitqty");
			creditmergeinfo.setEndcolname("creditqty");
			remainmergeinfo.setEndcolname("endqty");
		}else if(flag.equals("foreign")){
			if(levelmerger.getMergeinfos().size()==0){
				levelmerger.addMergerinfo(debitmergeinfo);
				levelmerger.addMergerinfo(creditmergeinfo);
				levelmerger.addMergerinfo(remainmergeinfo);
			}
			debitmergeinfo.setEndcolname("foreigndebit");
			creditmergeinfo.setEndcolname("foreigncredit");
			remainmergeinfo.setEndcolname("foreignendbalance");
		}
	}
	
	/**
	 * Builds a new model in a fixed order: summary, then a debit, credit and end-balance group,
	 * each group followed by its optional quantity column and then its optional foreign column,
	 * with dc before the balance. For example, (false, true) gives 8 columns: summary, debit,
	 * foreigndebit, credit, foreigncredit, dc, endbalance, foreignendbalance. (false, false) gives
	 * 5.
	 */
	public static DBTableModel createDyndbmodel(boolean qtyflag,boolean foreignflag) {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("summary","varchar", "摘要");
		col.setTablecolumnwidth(60);
		cols.add(col);
		col = new DBColumnDisplayInfo("debit","number", "借方金额");
		col.setNumberDisplayformat("#,##0.00");
		col.setTablecolumnwidth(90);
		cols.add(col);
		if(qtyflag){
			col = new DBColumnDisplayInfo("debitqty","number", "借方数量");
			col.setNumberDisplayformat("#,##0.00");
			col.setTablecolumnwidth(90);
			cols.add(col);
		}
		if(foreignflag){
			col = new DBColumnDisplayInfo("foreigndebit","number", "借外币");
			col.setNumberDisplayformat("#,##0.00");
			col.setTablecolumnwidth(90);
			cols.add(col);
		}
			
		col = new DBColumnDisplayInfo("credit","number", "贷方金额");
		col.setNumberDisplayformat("#,##0.00");
		col.setTablecolumnwidth(90);
		cols.add(col);
		if(qtyflag){
			col = new DBColumnDisplayInfo("creditqty","number", "贷方数量");
			col.setNumberDisplayformat("#,##0.00");
			col.setTablecolumnwidth(90);
			cols.add(col);
		}
		if(foreignflag){
			col = new DBColumnDisplayInfo("foreigncredit","number", "贷外币");
			col.setNumberDisplayformat("#,##0.00");
			col.setTablecolumnwidth(90);
			cols.add(col);
		}
		col = new DBColumnDisplayInfo("dc","varchar", "方向");
		col.setTablecolumnwidth(20);
		cols.add(col);
		
		col = new DBColumnDisplayInfo("endbalance","number", "余额");
		col.setNumberDisplayformat("#,##0.00");
		col.setTablecolumnwidth(90);
		cols.add(col);
		if(qtyflag){
			col = new DBColumnDisplayInfo("endqty","number", "数量余额");
			col.setNumberDisplayformat("#,##0.00");
			col.setTablecolumnwidth(90);
			cols.add(col);
		}
		if(foreignflag){
			col = new DBColumnDisplayInfo("foreignendbalance","number", "外币余额");
			col.setNumberDisplayformat("#,##0.00");
			col.setTablecolumnwidth(90);
			cols.add(col);
		}
		DBTableModel dm = new DBTableModel(cols);
		return dm;
	}
}
