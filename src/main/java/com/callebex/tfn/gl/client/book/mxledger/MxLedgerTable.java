/*
 * Builds the two halves of a detail-ledger grid: a fixed left table holding the period, voucher
 * date, voucher number and summary, and a right table whose amount columns depend on the currency
 * and quantity options. createLefttable and createRighttable build the tables and give each a
 * multilevel header. createDyndbmodel builds a column model of debit, credit and balance groups
 * whose column names end in currency ids. setBookMergeendcol then rebinds the right header's
 * shared merger so each group title spans that model's columns. It reuses the merge objects
 * created in createRighttable, so createRighttable must run first.
 */
package com.callebex.tfn.gl.client.book.mxledger;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookLedgerTablebase;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.util.Vector;

/**
 * 明细账table
 */
public class MxLedgerTable extends BookLedgerTablebase{

	private static final long serialVersionUID = 1L;

	/**
	 * Group-title spans for the right header. createRighttable creates them with the start and end
	 * on the same column, and setBookMergeendcol later points them at the dynamic column names.
	 */
	private ColumnMergeInfo debitmergeinfo;
	private ColumnMergeInfo creditmergeinfo;
	private ColumnMergeInfo remainmergeinfo;
	/**
	 * Merger on the right header. It starts empty, and setBookMergeendcol adds or removes all
	 * three spans together.
	 */
	private LevelMerger levelmerger;
	
	/**
	 * Settlement-type rows read through extid and extname. When this is null, createDyndbmodel
	 * loads the choices by SQL instead.
	 */
	private DBTableModel settledm = null;

	public MxLedgerTable(DBTableModel dbmodel) {
		super(dbmodel);
	}

	@Override
	protected void createLefttable(){
		Vector<DBColumnDisplayInfo>cols = new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accyear", "number", "年");
		col.setTablecolumnwidth(30);
		cols.add(col);
		col = new DBColumnDisplayInfo("accmonth", "number", "月");
		col.setTablecolumnwidth(20);
		cols.add(col);
		col = new DBColumnDisplayInfo("credate", "date", "制单日期");
		cols.add(col);
		col = new DBColumnDisplayInfo("serialnum", "varchar", "凭证号");
		cols.add(col);
		col = new DBColumnDisplayInfo("voucherid", "number", "凭证ID");
		cols.add(col);
		col = new DBColumnDisplayInfo("explanation", "varchar", "摘要");
		col.setTablecolumnwidth(100);
		cols.add(col);
		col = new DBColumnDisplayInfo("fmid", "number", "币别");
		cols.add(col);
		col = new DBColumnDisplayInfo("ispost", "number", "是否记账");
		cols.add(col);
		col = new DBColumnDisplayInfo("unitid", "number", "计量单位ID");
		cols.add(col);
		leftdbmodel = new DBTableModel(cols);
		lefttable  = new CEditableTable(leftdbmodel);
		
		// These four columns stay in the model as data but are removed from view, so only year,
		// month, date, voucher number and summary display.
		lefttable.removeColumn("fmid");
		lefttable.removeColumn("ispost");
		lefttable.removeColumn("voucherid");
		lefttable.removeColumn("unitid");
		TableXUIHelper.updateTableBodyUI(lefttable, true);  // 更换Table的外观和title
		
		  // Swaps the default header for a multilevel one on the same column model, so the 期间
		  // title can span the year and month columns.
		  CMultilevelTableheader lmtablehead = new CMultilevelTableheader(lefttable.getColumnModel());
	  	  lefttable.setTableHeader(lmtablehead);
	      //创建一个LevelMerger
	      LevelMerger lefttabletitlelevelmerger = new LevelMerger();
	      //设置第一级的合并内容
	      ColumnMergeInfo yearmonthcolmerger = new ColumnMergeInfo("期间","accyear","accmonth");
	      lefttabletitlelevelmerger.addMergerinfo(yearmonthcolmerger);
	      //为表头设置上这级合并
	      lmtablehead.addLevelMerger(lefttabletitlelevelmerger);
	      
	      // With drag disabled, accyear and accmonth stay adjacent under their merged title.
	      lmtablehead.setReorderingAllowed(false); //表头不可拖动
	      lefttable.setSortable(false);
	}

	@Override
	protected void createRighttable(){
		Vector<DBColumnDisplayInfo>cols = new Vector<DBColumnDisplayInfo>();
		/** 借方 */
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("debit", "varchar", "借方");
		cols.add(col);
        /** 贷方 */
		col = new DBColumnDisplayInfo("credit", "varchar", "贷方");
		cols.add(col);
        /** 余额 */
		col = new DBColumnDisplayInfo("endbalance", "varchar", "余额");
		cols.add(col);
		rightdbmodel = new DBTableModel(cols);
		righttable = new CEditableTable(rightdbmodel);
		TableXUIHelper.updateTableBodyUI(righttable, true);  // 更换Table的外观和title
		//表头
	      CMultilevelTableheader rmtablehead = new CMultilevelTableheader(righttable.getColumnModel());
	      righttable.setTableHeader(rmtablehead);
	      
	      //创建一个LevelMerger
	      levelmerger = new LevelMerger();
	      
	      //设置第一级的合并内容 借方
	      debitmergeinfo = new ColumnMergeInfo("借方","debit","debit");
	      //设置第一级的合并内容 贷方
	      creditmergeinfo = new ColumnMergeInfo("贷方","credit","credit");
	      //设置第一级的合并内容 余额
	      remainmergeinfo = new ColumnMergeInfo("余额","endbalance","endbalance");
	      
	      //为表头设置上这级合并
	      rmtablehead.addLevelMerger(levelmerger);
	      rmtablehead.setReorderingAllowed(false); //表头不可拖动
	      righttable.setSortable(false);
	}
	
	/**
	 * 根据条件创建动态列的DBTableModel
	 */
	public DBTableModel createDyndbmodel(boolean isQty,String fmid,FormoneyManager fmmgr,boolean isBank,boolean isBusi) {
		// Without a currency manager, fmid is treated as the local currency. With one, fmid is
		// compared with the local, all-foreign and combined ids.
		boolean isCur = true;
		boolean isAll = false;
		boolean isCom = false;
		if(fmmgr!=null){
			isCur = fmid.equals(fmmgr.getCur_fmid());
			isAll = fmid.equals(fmmgr.getAll_fmid());//所有外币
			isCom = fmid.equals(fmmgr.getCom_fmid());//综合本位币
		}
		
		DBTableModel fmdb = null;
		// fmdb supplies currency names. In the all-foreign case each dropdown row becomes a
		// column. Otherwise row 0 of the single-currency model gives the name.
		if(isAll)fmdb = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_COM);//所有外币
		else fmdb = fmmgr.getSignForeignDbmodel(fmid);
		Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();
		//银行科目  结算方式
		if(isBank){
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("settletypeid", "number", "结算方式");
	        col.setEditcomptype("combobox");
	        if(settledm != null){
				for(int i=0;i< settledm.getRowCount();i++){
					col.addComboxBoxItem(settledm.getItemValue(i, "extid"),settledm.getItemValue(i, "extname"));
				}
	        }else{
	        	// Dropdown choices come from the settlement table, filtered by the current
	        	// operator's account set.
	        	col.setSqlDdl(new StringBuilder("select extid,extname from t_sys_ext_settle where accountsetid = ")
						.append(TUserinfo.getCurrentoperator().getAccountsetid())
						.toString(), "extid", "extname");
	        }
	        cols.add(col);
	        col = new DBColumnDisplayInfo("settleno", "varchar", "结算号");
			cols.add(col);
		}
		//业务编号
		if(isBusi){
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("businessno", "varchar", "业务编号");
			cols.add(col);
		}
		//对方科目
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("destaccount", "varchar", "对方科目");
		cols.add(col);
		//汇率
		col = new DBColumnDisplayInfo("exchangerate", "number", "汇率");
		col.setNumberDisplayformat("#,##0.0000####");
		cols.add(col);
		//计量单位
		if(isQty){
		    col = new DBColumnDisplayInfo("unit", "varchar", "计量单位");
	        cols.add(col);
		}
		

		// Parallel arrays: index 0, 1 and 2 are the debit, credit and balance groups with their
		// header titles.
		String[]valuecols = new String[]{"debit","credit","endbalance"};
		String[]titlecols = new String[]{"借方","贷方","余额"};
		int scale = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getQtyscale();//数量小数位
		// Quantity format from the system scale. Scale 3 gives "#,##0.###" and scale 0 gives
		// "#,##0".
		String formate = scale > 0 ? "#,##0." : "#,##0";
		for(int j=0;j<scale;j++){
			formate +="#";
		}
		//外币+综合本位币
		for(int i=0;i<valuecols.length;i++){
			//动态列前插入方向列
			if(i==2){
				col = new DBColumnDisplayInfo("dc", "varchar", "方向");
		        cols.add(col);
			}
			if(isQty){
				String colname = valuecols[i];
				// The balance quantity column is named endqty, not endbalanceqty, which matches
				// the start name setBookMergeendcol uses.
				if(i==2)colname = "end";
				col = new DBColumnDisplayInfo(colname + "qty", "number", "数量");
			    col.setNumberDisplayformat(formate); 
		        cols.add(col);
			}
			// Column names join the group name and currency id, so fmid "1" gives "debit1". With
			// quantity, the column shows the currency name, because the group title moves to the
			// merged header.
			if(isCur||isCom){
				String title = titlecols[i];
				if(isQty)title = fmdb.getItemValue(0, "fmname"); //数量：金额+币种(原币名称)
				col = new DBColumnDisplayInfo(valuecols[i]+fmid, "number", title);
			    col.setNumberDisplayformat("#,##0.00");
		        cols.add(col);
			}else if(isAll){
				String fmname = "";
				for(int r=0;r<fmdb.getRowCount();r++){
					fmname = fmdb.getItemValue(r, "fmname");
					col = new DBColumnDisplayInfo(valuecols[i]+fmdb.getItemValue(r, "fmid"), "number", fmname);
				    col.setNumberDisplayformat("#,##0.00");
			        cols.add(col);
				}
			}else{//其他外币：金额+币种(原币名称)+币种(综合本位币名称)
				String comid = fmmgr.getCom_fmid();
				String comname = "综合本位币";
				col = new DBColumnDisplayInfo(valuecols[i]+fmid, "number", fmdb.getItemValue(0, "fmname"));
			    col.setNumberDisplayformat("#,##0.00");
		        cols.add(col);
				col = new DBColumnDisplayInfo(valuecols[i]+comid, "number", comname);
			    col.setNumberDisplayformat("#,##0.00");
		        cols.add(col);
			}
		}
		return new DBTableModel(cols);
	}
	
	/**
	 * Hides the counterpart-account column only when isdest is false. The column stays in the
	 * model.
	 */
	public void removeDyntablecolumn(boolean isdest){
		//不显示对方科目时移除该列
		if(!isdest)
			righttable.removeColumn("destaccount");
	}
	
	/**
	 * Points the three spans at the columns createDyndbmodel produced. Passing the same isqty,
	 * fmid and fmmgr values keeps the names in step.
	 */
	public void setBookMergeendcol(boolean isqty,String fmid,FormoneyManager fmmgr){
		if(isqty){
	    	// Adding only when the merger is empty stops repeated calls from adding the spans
	    	// twice. It relies on the merger holding all three spans or none.
	    	if(levelmerger.getMergeinfos().size() == 0){
	    		levelmerger.addMergerinfo(debitmergeinfo);
		        levelmerger.addMergerinfo(creditmergeinfo);
		        levelmerger.addMergerinfo(remainmergeinfo);
	    	}
	        //数量，列合并
	    	debitmergeinfo.setStartcolname("debitqty");
	    	creditmergeinfo.setStartcolname("creditqty");
	    	remainmergeinfo.setStartcolname("endqty");
	    	
	    	// With quantity, a local-currency group ends at its single amount column. Otherwise it
	    	// ends at the combined-currency column, the last one in the group.
	    	if(fmid.equals(fmmgr.getCur_fmid())){//列合并
	    		debitmergeinfo.setEndcolname("debit"+fmid);
	    		creditmergeinfo.setEndcolname("credit"+fmid);
	    		remainmergeinfo.setEndcolname("endbalance"+fmid);
	    	}else{
	    		debitmergeinfo.setEndcolname("debit"+fmmgr.getCom_fmid());
	    		creditmergeinfo.setEndcolname("credit"+fmmgr.getCom_fmid());
	    		remainmergeinfo.setEndcolname("endbalance"+fmmgr.getCom_fmid());
	    	}    		
		}else{
			// Local or combined currency without quantity leaves one column per group, titled by
			// itself, so the spans are removed.
			if(fmid.equals(fmmgr.getCur_fmid())||fmid.equals(fmmgr.getCom_fmid())){
				//不设置合并
	    		if(levelmerger.getMergeinfos().size() > 0){
	    			levelmerger.removeMerginfos(debitmergeinfo);
    				levelmerger.removeMerginfos(creditmergeinfo);
    				levelmerger.removeMerginfos(remainmergeinfo);
	    		}
	    	}else{
	    		if(levelmerger.getMergeinfos().size() == 0){
		    		levelmerger.addMergerinfo(debitmergeinfo);
			        levelmerger.addMergerinfo(creditmergeinfo);
			        levelmerger.addMergerinfo(remainmergeinfo);
		    	}
	    		//全部
				if(fmid.equals(fmmgr.getAll_fmid())){
					debitmergeinfo.setStartcolname("debit"+fmmgr.getCur_fmid());
					creditmergeinfo.setStartcolname("credit"+fmmgr.getCur_fmid());
					remainmergeinfo.setStartcolname("endbalance"+fmmgr.getCur_fmid());
				}else{//起始列为外币
					debitmergeinfo.setStartcolname("debit"+fmid);
					creditmergeinfo.setStartcolname("credit"+fmid);
					remainmergeinfo.setStartcolname("endbalance"+fmid);
				}
				// Every foreign-currency span ends at the combined-currency column.
				debitmergeinfo.setEndcolname("debit"+fmmgr.getCom_fmid());
		    	creditmergeinfo.setEndcolname("credit"+fmmgr.getCom_fmid());
		    	remainmergeinfo.setEndcolname("endbalance"+fmmgr.getCom_fmid());
	    	}
		}
	}
}
