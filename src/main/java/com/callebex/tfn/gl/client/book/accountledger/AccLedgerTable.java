/*
 * Builds the two-part grid for the account ledger book. A fixed left table lists accounts by code,
 * name and currency. A right table holds debit and credit figures under multi-level headers for
 * opening balance, period activity and balance. createDyndbmodel assembles a right-hand column set
 * at query time from auxiliary flags and the quantity and currency options, pairing every figure
 * column with an unposted "ur" twin. removeDyntablecolumn then hides helper columns from
 * righttable, and setBookMergeendcol points the three header groups at the current first and last
 * columns, which needs createRighttable to have run first.
 */
package com.callebex.tfn.gl.client.book.accountledger;

import com.callebex.ide.freezetable.CMultilevelTableheader;
import com.callebex.ide.freezetable.ColumnMergeInfo;
import com.callebex.ide.freezetable.LevelMerger;
import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.CEditableTable;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.gl.client.book.BookAuxHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookLedgerTablebase;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tfn.manager.sysparam.SysparamManager;
import com.callebex.tpexp.tpclient.utils.TableXUIHelper;

import java.util.Vector;

/**********************************
 *   科目分类帐
 **********************************/
public class AccLedgerTable extends BookLedgerTablebase{
	private static final long serialVersionUID = 1L;
	
	public AccLedgerTable(DBTableModel dbmodel){
		super(dbmodel);
	}
	
	//左表
	@Override
	protected void createLefttable(){
		// The model keeps all eight columns, but five are removed from the view only, so id,
		// stage, leaf, status and direction stay readable in leftdbmodel while just code, name and
		// currency show.
		Vector <DBColumnDisplayInfo> cols = new Vector <DBColumnDisplayInfo>();
		 
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountid","number","科目ID");
		cols.add(col); 
		
		col = new DBColumnDisplayInfo("accountstage","number","科目级别");
		cols.add(col); 
		
		col = new DBColumnDisplayInfo("isleaf","number","科目明细");
		cols.add(col); 
		
		col = new DBColumnDisplayInfo("usestatus","number","状态");
		cols.add(col); 
		
		col = new DBColumnDisplayInfo("direction","number","科目方向");
		cols.add(col); 
		
		col = new DBColumnDisplayInfo("accountcode","varchar","编码");
		cols.add(col); 
		
		col = new DBColumnDisplayInfo("accountname","varchar","名称");
		cols.add(col); 
		
		col = new DBColumnDisplayInfo("fmid","number","币别");
		col.setEditcomptype("combobox");
		// The currency cell is a combobox filled from the currency table of the current operator's
		// account set; it stores fmid and shows fmname.
		col.setSqlDdl("select fmid,fmname from pub_formoney where accountsetid = "+TUserinfo.getCurrentoperator().getAccountsetid(),
				"fmid","fmname");
		cols.add(col);
		
		leftdbmodel = new DBTableModel(cols);
		lefttable = new CEditableTable(leftdbmodel);
		lefttable.removeColumn("accountid");
		lefttable.removeColumn("accountstage");
		lefttable.removeColumn("usestatus");
		lefttable.removeColumn("direction");
		lefttable.removeColumn("isleaf");
		
		TableXUIHelper.updateTableBodyUI(lefttable,true);
			
		CMultilevelTableheader lmtablehead = new CMultilevelTableheader(lefttable.getColumnModel());
		lefttable.setTableHeader(lmtablehead);
		
		//处理左表头标题合并
		LevelMerger lefttabletitlelevelmerger = new LevelMerger();
		// Code and name are grouped under one upper header row spanning accountcode through
		// accountname.
		ColumnMergeInfo accountmerger  = new ColumnMergeInfo("科目","accountcode","accountname");
		lefttabletitlelevelmerger.addMergerinfo(accountmerger);
		lmtablehead.addLevelMerger(lefttabletitlelevelmerger);
		lmtablehead.setReorderingAllowed(false);
		//左表不参与排序
		lefttable.setSortable(false);
	}
	
	//右表静态列
	private ColumnMergeInfo beginmergeinfo;
	/**
	 * The three merge infos and levelmerger are created in createRighttable, and
	 * setBookMergeendcol later attaches the infos and rewrites their start and end columns.
	 */
	private ColumnMergeInfo summergeinfo;
	private ColumnMergeInfo remainmergeinfo;
	private LevelMerger levelmerger;
	
	@Override
	protected void createRighttable(){
		// These six columns are only the initial layout; the column set built at query time comes
		// from createDyndbmodel.
		Vector <DBColumnDisplayInfo> cols = new Vector <DBColumnDisplayInfo>();
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("begindebit","number","借方");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("begincredit","number","贷方");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("debit","varchar","借方");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("credit","varchar","贷方");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("enddebit","varchar","借方");
		cols.add(col);
		
		col = new DBColumnDisplayInfo("endcredit","varchar","贷方");
		cols.add(col);
		
		rightdbmodel = new DBTableModel(cols);
		righttable = new CEditableTable(rightdbmodel);
		
		TableXUIHelper.updateTableBodyUI(righttable,true);
		
		CMultilevelTableheader rmtablehead = new CMultilevelTableheader(righttable.getColumnModel());
		righttable.setTableHeader(rmtablehead);
		
		//处理右表头标题合并
		levelmerger = new LevelMerger();
		beginmergeinfo  = new ColumnMergeInfo("期初","begindebit","begincredit");
		summergeinfo  = new ColumnMergeInfo("本期发生","debit","credit");
		remainmergeinfo  = new ColumnMergeInfo("余额","enddebit","endcredit");
		// levelmerger is registered with the header while still empty; the merge infos are added
		// on the first setBookMergeendcol call.
		rmtablehead.addLevelMerger(levelmerger);
		rmtablehead.setReorderingAllowed(false);
		//右表不参与排序
		righttable.setSortable(false);
	}
	
	//作为右表动态列的备用数据
	static String[] beginqtycolumns = {"beginqty","beginqtydebit","beginqtycredit"};
	/**
	 * Position i of each name array pairs with title i: balance arrays list the net column, then
	 * debit, then credit, matching balancetitles, and sum arrays match sumtitles.
	 */
	static String[] beginmoneycolumns = {"beginbalance","beginbalancedebit","beginbalancecredit"};
	static String[] sumqtycolumns = {"debitqty","creditqty"};
	static String[] summoneycolumns = {"debit","credit"};
	static String[] endqtycolumns = {"endqty","endqtydebit","endqtycredit"};
	static String[] endmoneycolumns = {"endbalance","endbalancedebit","endbalancecredit"};
	static String[] sumtitles={"借方","贷方"};
	static String[] balancetitles={"余额","借方","贷方"};
	
	/**
	 * Created on the first call that has auxiliary rows and reused afterwards; extfr caches the
	 * binding row between the account table and its extension view, which supplies the titles of
	 * the ext columns.
	 */
	private ExtManager extmgr = null;
	private int extfr;
	/**
	 * Column order is one auxiliary column per recognised auxflag row, then unit when isQty, then
	 * for the opening, activity and balance sections in turn the quantity columns followed by the
	 * money columns. With no auxiliary rows, isQty false and iscur true, this gives 6 + 4 + 6 = 16
	 * columns, beginning beginbalance, urbeginbalance, beginbalancedebit.
	 */
	public DBTableModel createDyndbmodel(DBTableModel auxdm, boolean isQty,boolean iscur,boolean iscom,String comid){
		Vector <DBColumnDisplayInfo> cols = new Vector <DBColumnDisplayInfo>();
		//看辅助核算那个要显示
		if(auxdm != null && auxdm.getRowCount() >0){
			if(extmgr == null){
				extmgr = ExtManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid());//初始化
				extfr = extmgr.getBindrow("t_gl_account", "t_gl_account_v");//绑定关系
			}
			String auxflag = "";
			// Flags other than the eleven listed add no column, and a repeated flag adds its
			// column again.
			for(int r=0;r<auxdm.getRowCount();r++){
				auxflag = auxdm.getItemValue(r, "auxflag");
				if(auxflag.equals("deptflag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("deptname","varchar","部门");
					cols.add(col); 
				}else if(auxflag.equals("companyflag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("companyname","varchar","往来单位");
					cols.add(col); 
				}else if(auxflag.equals("employeeflag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("employeename","varchar","人员");
					cols.add(col); 
				}else if(auxflag.equals("goodsflag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("goodsname","varchar","货品");
					cols.add(col); 
				}else if(auxflag.equals("projectflag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("projectname","varchar","项目");
					cols.add(col); 
				}else if(auxflag.equals("ext1flag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname1","varchar",BookAuxHelper.getExtname(extmgr,extfr,"1"));
					cols.add(col); 
				}else if(auxflag.equals("ext2flag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname2","varchar",BookAuxHelper.getExtname(extmgr,extfr,"2"));
					cols.add(col); 
				}else if(auxflag.equals("ext3flag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname3","varchar",BookAuxHelper.getExtname(extmgr,extfr,"3"));
					cols.add(col); 
				}else if(auxflag.equals("ext4flag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname4","varchar",BookAuxHelper.getExtname(extmgr,extfr,"4"));
					cols.add(col); 
				}else if(auxflag.equals("ext5flag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname5","varchar",BookAuxHelper.getExtname(extmgr,extfr,"5"));
					cols.add(col); 
				}else if(auxflag.equals("ext6flag")){
					DBColumnDisplayInfo col = new DBColumnDisplayInfo("extname6","varchar",BookAuxHelper.getExtname(extmgr,extfr,"6"));
					cols.add(col); 
				}
			}
		}
		
		if(isQty){
			//计量单位
			DBColumnDisplayInfo col = new DBColumnDisplayInfo("unit","varchar","计量单位");
			cols.add(col); 
		}

		//数量显示格式按系统参数的小数位数
		int scale = SysparamManager.getInstance(TUserinfo.getCurrentoperator().getAccountsetid()).getQtyscale();
		// The pattern allows up to "scale" optional decimals. A scale of 2 gives "#,##0.##". A
		// scale of 0 leaves "#,##0" with no decimal separator.
		String formate = "#,##0";
		if(scale>0){
			formate=formate+".";
		}
		for(int j=0;j<scale;j++){
			formate=formate+"#";
		}
		
		if(isQty){//查询处理数量
			// Quantity columns are added before the money columns of the same section, which
			// setBookMergeendcol relies on when it spans a section from a quantity debit column to
			// a money credit column.
			addQtyColumn(cols,AccLedgerTable.beginqtycolumns,AccLedgerTable.balancetitles,formate,"");
		}
		if(iscur){//计算本币
			addCurColumn(cols,AccLedgerTable.beginmoneycolumns,AccLedgerTable.balancetitles,"");
		}else{//原币关联本币
			addMultColumn(cols,iscom,comid,AccLedgerTable.beginmoneycolumns,AccLedgerTable.balancetitles,"");
		}
		if(isQty){//查询处理数量
			addQtyColumn(cols,AccLedgerTable.sumqtycolumns,AccLedgerTable.sumtitles,formate,"");
		}
		if(iscur){//计算本币
			addCurColumn(cols,AccLedgerTable.summoneycolumns,AccLedgerTable.sumtitles,"");
		}else{//原币关联本币
			addMultColumn(cols,iscom,comid,AccLedgerTable.summoneycolumns,AccLedgerTable.sumtitles,"");
		}
		if(isQty){//查询处理数量
			addQtyColumn(cols,AccLedgerTable.endqtycolumns,AccLedgerTable.balancetitles,formate,"");
		}
		if(iscur){//计算本币
			addCurColumn(cols,AccLedgerTable.endmoneycolumns,AccLedgerTable.balancetitles,"");
		}else{//原币关联本币
			addMultColumn(cols,iscom,comid,AccLedgerTable.endmoneycolumns,AccLedgerTable.balancetitles,"");
		}
		
		return new  DBTableModel(cols);
	}
	
	//动态删除右表动态列
	public void removeDyntablecolumn(boolean isQty,boolean isCur,String comid){
		String column = "";
		for(int i=0;i<rightdbmodel.getColumnCount();i++){
			column = rightdbmodel.getColumnDBName(i);
			if(column.startsWith("ur")){//移除未记账列
				righttable.removeColumn(column);
			}
		}
		if(isQty){
			righttable.removeColumn("beginqty");
			righttable.removeColumn("endqty");
		}
		righttable.removeColumn("beginbalance");
		righttable.removeColumn("endbalance");
		//本币标题
		if(!isCur){
			righttable.removeColumn("beginbalance"+comid);
			righttable.removeColumn("endbalance"+comid);
		}
	}
	//给右表标题合并辅助方法
	public void setBookMergeendcol(boolean isqty,boolean iscur,boolean iscom,String comid){
		//每次容器为空则增加
		if(levelmerger.getMergeinfos().size() == 0){
			levelmerger.addMergerinfo(beginmergeinfo);
			levelmerger.addMergerinfo(summergeinfo);
			levelmerger.addMergerinfo(remainmergeinfo);
		}
		//当前期初，本期发生，余额的起始列
		if(isqty){//处理数量
			beginmergeinfo.setStartcolname("beginqtydebit");
			summergeinfo.setStartcolname("debitqty");
			remainmergeinfo.setStartcolname("endqtydebit");
		}else{
			if(iscom){//查询处理本币
				beginmergeinfo.setStartcolname("beginbalancedebit"+comid);
				summergeinfo.setStartcolname("debit"+comid);
				remainmergeinfo.setStartcolname("endbalancedebit"+comid);
			}else{//查询处理原币
				beginmergeinfo.setStartcolname("beginbalancedebit");
				summergeinfo.setStartcolname("debit");
				remainmergeinfo.setStartcolname("endbalancedebit");
			}
		}
		// The end is always a money credit column, so with isqty a group spans the quantity debit
		// column through the money credit column, covering the columns between them.
		if(iscur){//计算本币
			beginmergeinfo.setEndcolname("beginbalancecredit");
			summergeinfo.setEndcolname("credit");
			remainmergeinfo.setEndcolname("endbalancecredit");
		}else{//原币关联本币
			beginmergeinfo.setEndcolname("beginbalancecredit"+comid);
			summergeinfo.setEndcolname("credit"+comid);
			remainmergeinfo.setEndcolname("endbalancecredit"+comid);
		}
	}
	//加数量列
	private void addQtyColumn(Vector<DBColumnDisplayInfo> cols,String[]  qtycolumn,String[] qtyname,String formate,String prefix){
		// Each base name yields the column and its unposted twin, both using the scale-based
		// pattern. beginqtycolumns with balancetitles gives six columns: beginqty titled "余额数量",
		// urbeginqty titled "未记账余额数量", then the debit and credit pairs.
		DBColumnDisplayInfo col = null;
		for(int i=0;i<qtycolumn.length;i++){
			col = new DBColumnDisplayInfo(prefix+qtycolumn[i],"number",qtyname[i]+"数量");
			col.setNumberDisplayformat(formate);
			cols.add(col); 
			
			//加未记账的
			col = new DBColumnDisplayInfo(prefix+"ur"+qtycolumn[i],"number","未记账"+qtyname[i]+"数量");
			col.setNumberDisplayformat(formate);
			cols.add(col); 
		}
	}
	//加金额列
	private void addCurColumn(Vector<DBColumnDisplayInfo> cols,String[]  curcolumn,String[] curname,String prefix){
		// Same pairing as addQtyColumn, with a fixed two-decimal format and "金额" appended to each
		// title.
		DBColumnDisplayInfo col = null;
		for(int i=0;i<curcolumn.length;i++){
			col = new DBColumnDisplayInfo(prefix+curcolumn[i],"number",curname[i]+"金额");
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col); 
			
			//加未记账的
			col = new DBColumnDisplayInfo(prefix+"ur"+curcolumn[i],"number","未记账"+curname[i]+"金额");
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col); 
		}
	}
	//既有原币关联本币
	private void addMultColumn(Vector<DBColumnDisplayInfo> cols,boolean iscom,String comid,String[]  curcolumn,String[] curname,String prefix){
		// When iscom is false, each base name yields the original-currency column and its twin,
		// followed by the comid-suffixed home-currency column and its twin. With comid "2",
		// summoneycolumns gives debit, urdebit, debit2, urdebit2, credit, urcredit, credit2,
		// urcredit2. When iscom is true only the suffixed pair is added.
		DBColumnDisplayInfo col = null;
		String comname = "";
		for(int i=0;i<curcolumn.length;i++){
			if(!iscom){
				col = new DBColumnDisplayInfo(prefix+curcolumn[i],"number","原币"+curname[i]);
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col); 
				
				//加未记账的
				col = new DBColumnDisplayInfo(prefix+"ur"+curcolumn[i],"number","未记账原币"+curname[i]);
				col.setNumberDisplayformat("#,##0.00");
				cols.add(col); 
			}
			
			// The home-currency column is titled "本币"+title next to original-currency columns, and
			// title+"金额" when it is the only money column, matching addCurColumn.
			comname = "本币"+curname[i];
			if(iscom){//查询处理本币
				comname = curname[i]+"金额";
			}
			col = new DBColumnDisplayInfo(prefix+curcolumn[i]+comid,"number",comname);
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col); 
			
			//加未记账的
			col = new DBColumnDisplayInfo(prefix+"ur"+curcolumn[i]+comid,"number","未记账"+comname);
			col.setNumberDisplayformat("#,##0.00");
			cols.add(col); 
		}
	}
}
