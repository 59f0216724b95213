/*
 * Builds a ledger table split into a fixed left grid of voucher columns and a right grid of amount
 * columns, each with a multilevel header. createLefttable and createRighttable build the default
 * grids and keep the right header's LevelMerger in a field. createDynRightDbmodel builds a
 * replacement right-hand model from the currency and item lists and refills a static list of
 * header merges. setBookMergeendcol then copies that static list into the right header, so it must
 * run after both of the other calls. Because the list is static, all instances share it.
 */
package com.callebex.tfn.gl.client.book.multiplebook;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookLedgerTablebase;
import com.callebex.tfn.gl.client.book.multiple.MultipleAuxHelper;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.util.ArrayList;
import java.util.Vector;

public class MultBookTable extends BookLedgerTablebase {
	

	private static final long serialVersionUID = 1L;
	
	/**
	 * Created in createRighttable and null until then, so setBookMergeendcol fails if called
	 * first.
	 */
	private LevelMerger levelmerger;
	
	public MultBookTable(DBTableModel dbmodel) {
		super(dbmodel);
	}

	@Override
	protected void createLefttable() {
		// Widths are set only for year (30), month (20) and explanation (100); the other columns
		// keep the default width.
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
	    DBColumnDisplayInfo col;
	    col=new DBColumnDisplayInfo("accyear","number","年");
	    col.setTablecolumnwidth(30);
	    cols.add(col);
	    col=new DBColumnDisplayInfo("accmonth","number","月");
	    col.setTablecolumnwidth(20);
	    cols.add(col);
	    col=new DBColumnDisplayInfo("credate","date","制单日期");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("serialnum","varchar","凭证号");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("voucherid","number","凭证ID");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("explanation","varchar","摘要");
	    col.setTablecolumnwidth(100);
	    cols.add(col);
	    col=new DBColumnDisplayInfo("fmid","number","币别");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("ispost","number","是否记账");
	    cols.add(col);
	    
		leftdbmodel = new DBTableModel(cols);
		lefttable = new CEditableTable(leftdbmodel);
		
		// Taken off the view only; leftdbmodel still declares these three columns, so rows can
		// carry them.
		lefttable.removeColumn("fmid");
		lefttable.removeColumn("ispost");
		lefttable.removeColumn("voucherid");
		TableXUIHelper.updateTableBodyUI(lefttable,true);   
		CMultilevelTableheader lmtablehead;
		// Built after the removals, so the header is built on the column model that no longer has
		// the three hidden columns.
		lmtablehead=new CMultilevelTableheader(lefttable.getColumnModel());
		lefttable.setTableHeader(lmtablehead);
		LevelMerger lefttabletitlelevelmerger;
		lefttabletitlelevelmerger=new LevelMerger();
		ColumnMergeInfo colMI;
		// Puts the year and month columns under one parent header.
		colMI=new ColumnMergeInfo("期间","accyear","accmonth");
        lefttabletitlelevelmerger.addMergerinfo(colMI);
		lmtablehead.addLevelMerger(lefttabletitlelevelmerger);
		
		// Sorting and header reordering are off, so columns stay in the order they were declared.
		lmtablehead.setReorderingAllowed(false);
		lefttable.setSortable(false);
	}
	
	/**
	 * Cleared and refilled by each createDynRightDbmodel call and read by setBookMergeendcol;
	 * shared by every instance.
	 */
	private static ArrayList<ColumnMergeInfo> mergeinfos=new ArrayList<ColumnMergeInfo>();

	@Override
	protected void createRighttable() {
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
	    DBColumnDisplayInfo col;
	    col=new DBColumnDisplayInfo("debit","number","借方");
	    col.setNumberDisplayformat("#,##0.00");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("credit","number","贷方");
	    col.setNumberDisplayformat("#,##0.00");
	    cols.add(col);
	    col=new DBColumnDisplayInfo("endbalance","number","余额");
	    col.setNumberDisplayformat("#,##0.00");	
	    cols.add(col);
	    
		// Default columns have no currency suffix, unlike the names that createDynRightDbmodel
		// builds.
		rightdbmodel = new DBTableModel(cols);
		righttable = new CEditableTable(rightdbmodel);
		TableXUIHelper.updateTableBodyUI(righttable,true);   

		CMultilevelTableheader rmtablehead;
		rmtablehead=new CMultilevelTableheader(righttable.getColumnModel());
		righttable.setTableHeader(rmtablehead);

		// Starts with no merges; setBookMergeendcol fills it.
		levelmerger=new LevelMerger();
		rmtablehead.addLevelMerger(levelmerger);
		
		rmtablehead.setReorderingAllowed(false);
		righttable.setSortable(false);	
	}
    
	
	public static DBTableModel createDynRightDbmodel(DBTableModel conddm,DBTableModel fmdm,DBTableModel itemdm){

		boolean issingle = true;
		boolean iscom = false;
		// comid names the base-currency columns; curid names the single-currency layout and
		// decides the one-row case below.
		String accountsetid = TUserinfo.getCurrentoperator().getAccountsetid();	
		String comid = FormoneyManager.getInstance(accountsetid).getCom_fmid();
		String curid = FormoneyManager.getInstance(accountsetid).getCur_fmid();
		// Several rows mean multi-currency; one row is single-currency only when its fmid equals
		// curid; zero rows keep the defaults, which gives the simple layout. A null fmid in the
		// one-row case throws here.
		if(fmdm.getRowCount() > 1){
			issingle = false;
			iscom = true;
		}else if(fmdm.getRowCount() == 1){
			issingle = true;
			String fmid = fmdm.getItemValue(0, "fmid");
			iscom = fmid.equals(curid) ? false : true;
		}
		mergeinfos.clear();
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		// Simple layout, e.g. curid 1: debit1, credit1, dc, endbalance1, and no merges are added.
		if(issingle && !iscom){
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("debit"+curid,"number","借方");
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col);
			col = new DBColumnDisplayInfo("credit"+curid,"number","贷方");
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col);
			col = new DBColumnDisplayInfo("dc","varchar","方向");
			cols.add(col);
			col = new DBColumnDisplayInfo("endbalance"+curid,"number","余额");
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col);

		}else{
			//按项目，币别
			String[] valuecols = {"debit","credit","endbalance"};
			String[] titles = {"借方","贷方","余额"};
			String fmname = "";
			String firstid = "";
			// Example with currencies 2 and 3 and comid 1: debit2, debit3, debit1, then credit2,
			// credit3, credit1, then dc, endbalance2, endbalance3, endbalance1.
			for(int i=0;i<valuecols.length;i++){
				if(i==2){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("dc","varchar","方向");
					cols.add(col);
				}
				for(int r=0;r<fmdm.getRowCount();r++){
					// firstid is the first currency's id, where each group's merge starts.
					if(r==0){
						firstid = fmdm.getItemValue(r, "fmid");						
					}
					fmname = fmdm.getItemValue(r, "fmname");
					DBColumnDisplayInfo col = new DBColumnDisplayInfo(valuecols[i]+fmdm.getItemValue(r, "fmid"),"number",fmname);
					col.setNumberDisplayformat("#,##0.00");
					cols.add(col);
				}
				DBColumnDisplayInfo col = new DBColumnDisplayInfo(valuecols[i]+comid,"number","本位币");
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);	
				// The merge runs from the first currency column to the base-currency column, under
				// the group title.
				mergeinfos.add(new ColumnMergeInfo(titles[i],valuecols[i]+firstid,valuecols[i]+comid));
			}
		}
		//按辅助
		String multtype =  conddm.getItemValue(0, "mulipletype");
		String tmpname = "";
		String tmpid = "";
		// Type "1" reads item names and ids from account columns; type "2" takes the names from
		// the helper's colon-separated result, using parts 0 and 2. conddm needs a row 0.
		if(multtype.equals("1")){
			tmpname = "accountname";
			tmpid = "accountid";
		}else if(multtype.equals("2")){
			String auxitem = conddm.getItemValue(0, "auxitem");
			String[] items = MultipleAuxHelper.getAuxitemColumnNames(auxitem).split(":");
			tmpname = items[0];
			tmpid = items[2];
		}
		String colname="";
		String title="";
		String firstid="";
		for(int r=0;r<itemdm.getRowCount();r++){
			firstid="";
			// Example: item id 15 gives item15m, then item15m1 in the simple layout with curid 1,
			// or item15m2, item15m3 and item15m1 with currencies 2 and 3 and comid 1.
			colname = "item"+itemdm.getItemValue(r, tmpid)+"m";
			title = itemdm.getItemValue(r, tmpname);
			if(issingle && !iscom){
				colname = colname+curid;
				DBColumnDisplayInfo col = new DBColumnDisplayInfo(colname,"number",title);
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);
			}else{
				for(int i=0;i<fmdm.getRowCount();i++){
					if(i==0){
						firstid = fmdm.getItemValue(i, "fmid");						
					}
					DBColumnDisplayInfo col = new DBColumnDisplayInfo(colname+fmdm.getItemValue(i, "fmid"),"number",fmdm.getItemValue(i, "fmname"));
					col.setNumberDisplayformat("#,##0.00");
					cols.add(col);
				}
				DBColumnDisplayInfo col = new DBColumnDisplayInfo(colname+comid,"number","本位币");
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col);	
				// Each item gets one merge titled with its name over its currency columns.
				mergeinfos.add(new ColumnMergeInfo(title,colname+firstid,colname+comid));
			}
		}
		return new DBTableModel(cols);
	}
	
	/**
	 * 按项目:合并项目下的合计列
	 */
	public void setBookMergeendcol(){
		// Needs createRighttable and createDynRightDbmodel to have run first. Drops every merge
		// entry from the end down, then appends the current static list.
		Vector<ColumnMergeInfo> infos = levelmerger.getMergeinfos();
		int sss = infos.size();
		for(int i=sss-1;i>=0;i--){
			levelmerger.removeMerginfos(infos.get(i));
		}
		// Merges are added in the order createDynRightDbmodel built them, following column order.
		for(int i=0;i<mergeinfos.size();i++){
			levelmerger.addMergerinfo(mergeinfos.get(i));
		}
	}
}
