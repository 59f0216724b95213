/*
 * Builds the fixed-asset disposal report from a one-row condition model. That row holds the
 * accounting year and month plus four ticks choosing which of asset class, change type, department
 * and location to group by. After a query, reBuildTableDBModel shows only the ticked grouping
 * columns, moved to the left in tick order. It then walks the rows and inserts a subtotal row at
 * each change of group, followed by a closing subtotal and a grand total. afterCondPanel fills the
 * default condition row and onBeforeQuery checks it, while a department send-request event opens a
 * dialog for the selected row's change record.
 */
package com.callebex.tfn.fa.book;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.RecordTrunk;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.gui.util.RemoteSelectHelper;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tfn.fa.common.FaHelper;
import com.callebex.tfn.fa.gdzc.CardDeptDlg;
import com.callebex.tfn.manager.accountset.TAccyearmonthInfo;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

public class GdzcClearComp extends CondtableBaseComp
{
	Category logger = Category.getInstance(GdzcClearComp.class);

	public static final String COMPNAME = "固定资产.处理情况表元件";
	
	/**
	 * Event names this component answers to; only the department key is loaded, with an empty
	 * value, and getHanldeMap hands the map out as is.
	 */
	protected HashMap<String, String> cmdmap = new HashMap<String, String>();
	
	public GdzcClearComp()
	{
		compname = COMPNAME;
		comptype = "表格";
		compdesc = "处理情况表";
		
		initComp();
		
		loadCmdmap();
	}
	public static GdzcClearComp createComp()
	{
	    GdzcClearComp comp = new GdzcClearComp();
	    
		return comp;
	}

	/**
	 * The four flag columns are checkboxes whose value "1" means group by that column, as read in
	 * reBuildTableDBModel.
	 */
	protected DBTableModel createCondDBModel()
	{
		Vector<DBColumnDisplayInfo> info =new Vector<DBColumnDisplayInfo>();
		DBColumnDisplayInfo col=null;
		col =new DBColumnDisplayInfo("accyear","number","会计年");
		
		info.add(col);

		col =new DBColumnDisplayInfo("accmonth","number","会计期");
		info.add(col);
		
		col =new DBColumnDisplayInfo("classflag","number","资产类别");
		col.setEditcomptype("checkbox");
		info.add(col);

		col =new DBColumnDisplayInfo("changetypeflag","number","变动方式");
		col.setEditcomptype("checkbox");
		info.add(col);

		col =new DBColumnDisplayInfo("deptflag","number","使用部门");
		col.setEditcomptype("checkbox");
		info.add(col);

		col =new DBColumnDisplayInfo("placeflag","number","存放地点");
		col.setEditcomptype("checkbox");
		info.add(col);
		return new DBTableModel(info);
	}
	
	protected DBTableModel createTableDBModel()
	{
	    return BookDbmodelHelper.getClearreportDbmodel();
	}
	protected void removeTableColumn()
	{
	    super.removeTableColumn();
	    // The period and id columns are hidden from the view only, so changeid is still in the
	    // data model for onDept; the grouping ids come back when ticked.
	    String cols[] = new String[]{
	            "accyear","accmonth","usedept","classid","changetypeid","placeid","changeid"};
	    for(int i=0; i<cols.length; i++)
	        table.removeColumn(cols[i]);
	    table.setReadonly(true);
	}
	protected String queryCommand()
	{
		return "FA:查询处理情况表";
	}
	
	protected void reBuildTableDBModel()
	{
	    String cols[] = new String[]{
	            "classflag","changetypeflag","deptflag","placeflag"
	    };
	    String names[] = new String[]{
	            "classid","changetypeid","usedept","placeid"
	    };
	    
	    //remove all the cols:
	    int idx = -1;
	    // All four grouping columns are cleared first, so a column unticked since the last query
	    // does not stay visible.
	    for(int i=0; i<names.length; i++){
	        idx = table.getColumnviewindex(names[i]);
	        if(idx>=0)
	            table.removeColumn(names[i]);
	    }
	    
	    //add back the select
	    String value = "";
	    String sumcolname = "";
	    int newindex = 0;
	    // cols and names are parallel, with the flag at index i controlling the column at index i.
	    // Each ticked column is moved to view position newindex, so with class and department
	    // ticked the view starts classid, usedept, and the first one moved receives the summary
	    // labels.
	    for(int i=0; i<cols.length; i++){
	        value = condpane.getDbmodel().getItemValue(0,cols[i]);
	        if(value.equals("1")){
	            table.addColumn(names[i]);
	            idx = table.getColumnviewindex(names[i]);
	            table.getColumnModel().moveColumn(idx, newindex);
	            
	            if(newindex==0)
	                sumcolname = names[i];
	            
	            newindex++;
	        }
	    }
	    
	    if(sumcolname.length()==0)
	        sumcolname = "qty";
	    //now insert the summary row
		String detailsum_qty="";
		String detailsum_originalvalue="";
		String detailsum_alreadyvalue="";
		String detailsum_clearincome="";
		String detailsum_clearcost="";
		String totalsum_qty="";
		String totalsum_originalvalue="";
		String totalsum_alreadyvalue="";
		String totalsum_clearincome="";
		String totalsum_clearcost="";
		
		String qty = "";
		String originalvalue = "";
		String alreadyvalue = "";
		
		//按:资产类别,变动方式,存放地点,使用部门
		String keycols[] = new String[]{
		        "classid", "changetypeid", "placeid", "usedept"};
		
		String key = "";
		String tmpkey = "";
		
		// Rows are merged into one subtotal only while adjacent rows share a key, so the key is made
		// of the ticked columns alone, which the query sorts by. getRowCount is re-read every pass
		// because subtotal rows are inserted during the loop.
		for(int r=0; r<dbmodel.getRowCount(); r++){
	        
			// Only columns visible in the view add to the key, each value followed by a colon;
			// with nothing ticked the key is empty on every row, so all rows form one group.
			key = "";
			for(int i=0; i<keycols.length; i++)
				if(table.getColumnviewindex(keycols[i])>=0)
					key += dbmodel.getItemValue(r,keycols[i])+":";
			
			// The first row always starts the first group. Quantities are added at scale 6 and the
			// two values at scale 2, each into both the running subtotal and the grand total.
			if(key.equals(tmpkey) || r ==0){
				qty = dbmodel.getItemValue(r,"qty");
				detailsum_qty = DecimalHelper.add(detailsum_qty,qty,6);
				totalsum_qty = DecimalHelper.add(totalsum_qty,qty,6);
			
				originalvalue = dbmodel.getItemValue(r,"adjoriginalvalue");
				detailsum_originalvalue = DecimalHelper.add(detailsum_originalvalue,originalvalue,2);
				totalsum_originalvalue = DecimalHelper.add(totalsum_originalvalue,originalvalue,2);
			
				alreadyvalue = dbmodel.getItemValue(r,"adjalreadyvalue");
				detailsum_alreadyvalue = DecimalHelper.add(detailsum_alreadyvalue,alreadyvalue,2);
				totalsum_alreadyvalue = DecimalHelper.add(totalsum_alreadyvalue,alreadyvalue,2);
			
			}else{
				// Inserting the subtotal at r pushes the row that started the new group down to
				// r+1. The loop visits it next, its key then matches tmpkey, and it is counted in
				// the fresh subtotal. Example with keys A, A, B: rows 0 and 1 are summed, a
				// subtotal goes in at 2, B moves to 3 and is summed, then the closing subtotal
				// lands at 4 and the total at 5.
				inserRecordTrunk(r,
				        "小计", 
				        detailsum_qty,
						detailsum_originalvalue,
						detailsum_alreadyvalue,
						detailsum_clearincome,
						detailsum_clearcost, 
						sumcolname);
				detailsum_originalvalue="";
				detailsum_qty = "";
				detailsum_alreadyvalue = "";
				detailsum_clearincome="";
				detailsum_clearcost="";
			}
			
			tmpkey = key;
		}
		
		//小计:
		int r = dbmodel.getRowCount();
		inserRecordTrunk(r, 
		        "小计",
		        detailsum_qty,
				detailsum_originalvalue,
				detailsum_alreadyvalue,
				detailsum_clearincome,
				detailsum_clearcost, 
				sumcolname);

		//合计:
		r++;
		inserRecordTrunk(r, 
		        "合计", 
		        totalsum_qty,
				totalsum_originalvalue,
				totalsum_alreadyvalue,
				totalsum_clearincome,
				totalsum_clearcost,
				sumcolname);
	}
	private void inserRecordTrunk(int r, String summary,
	        String sumqty,
			String sumoriginalvalue,
			String sumaleadyvalue,
			String sumclearincome,
			String sumclearcost,
			String sumcolname)
	{
		// The record is sized to the column count and inserted straight into the data vector,
		// shifting later rows down by one; only the label, quantity and two value columns are
		// filled.
		RecordTrunk rec = new RecordTrunk(dbmodel.getColumnCount());
		dbmodel.getDataVector().insertElementAt(rec,r);
		
		dbmodel.setItemValue(r,sumcolname,summary);

		dbmodel.setItemValue(r,"qty",sumqty);
		dbmodel.setItemValue(r,"adjoriginalvalue",sumoriginalvalue);
		dbmodel.setItemValue(r,"adjalreadyvalue",sumaleadyvalue);		

		dbmodel.getRecordThunk(r).setSumflag(9999);
	}
	
	protected void afterCondPanel()
	{
		super.afterCondPanel();
		
		// classflag is ticked so a first query groups by asset class.
		condpane.getDbmodel().setItemValue(0,"classflag","1");
				
		//找出最小的查询日期: 
		//search from the unchecked 
		TAccyearmonthInfo info = 
			FaHelper.getMinUncheckoutYM(getAccountsetid());
		
		// With no open period found, year and month stay empty and onBeforeQuery refuses to query
		// until they are entered.
		if(info==null) return ;
		condpane.getDbmodel().setItemValue(0,"accyear",info.getAccyear());
		condpane.getDbmodel().setItemValue(0,"accmonth",info.getAccmonth());
	    
	}
	protected int onBeforeQuery()
	{
		String accyear = condpane.getDbmodel().getItemValue(0,"accyear");
		// Returning -1 stops before the parent's checks; super decides only when both fields are
		// non-empty.
		if(accyear.length()==0){
			ErrorManager.showError("会计年不能为空！");
			return -1;
		}

		String accmonth = condpane.getDbmodel().getItemValue(0,"accmonth");
		if(accmonth.length()==0){
			ErrorManager.showError("会计期不能为空！");
			return -1;
		}
	
		return super.onBeforeQuery();
	}
	
	//事件处理:--------------------------------------------------------------
    protected void loadCmdmap()
    {
        cmdmap.clear();
        cmdmap.put("使用部门","");
    }
    public HashMap<String, String> getHanldeMap()
    {
        return cmdmap;
    }    
    public int onEventHandle(CompEventDefine event)
    {
        // Only the send-request command whose event-name parameter is the department key is
        // handled here and returns 0; every other event goes to the parent.
        if (event.getEventname().equals("命令:发送请求"))
        {
            String key = event.getParamvalue("事件名");
            if (key.equals("使用部门"))
            {
                onDept();
                return 0;
            }
        }
        return super.onEventHandle(event);
    }
    
    private void onDept()
    {
        int row = getRow();
        // Nothing happens without a selected row or for a row whose changeid is null or empty.
        if (row < 0)
            return;
        String changeid = getDbmodel().getItemValue(row, "changeid");
        if (changeid == null || changeid.length() == 0)
            return;
        // The change's departments are fetched from the t_fa_changed_dept_v view, filtered by
        // changeid.
        RemoteSelectHelper rsh = new RemoteSelectHelper("t_fa_changed_dept_v");
        rsh.addparam("changeid", changeid);
        DBTableModel dm = null;
        try
        {
            dm = rsh.select();
        }
        catch (Exception e)
        {
            // A failed select is logged and reported, and the dialog does not open.
            logger.error(e);
            ErrorManager.showError("查询使用部门失败：" + e.getMessage());
            return;
        }
        CardDeptDlg dlg = new CardDeptDlg(dm,
                                          false,
                                          true,
                                          null);
        dlg.pack();
        dlg.setVisible(true);
    }
	/**
	 * Same as createComp, typed as the Compbase base.
	 */
	public static Compbase createComp_2()
	{
		return GdzcClearComp.createComp();
	}
}
