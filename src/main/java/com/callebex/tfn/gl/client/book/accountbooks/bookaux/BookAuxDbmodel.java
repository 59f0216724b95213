/*
 * Builds the single-row form model for the auxiliary accounting dialog. For each of five fixed
 * items and six extension items it adds, in this order: a checkbox flag, start and end code fields
 * with lookups, read-only start and end id fields, and an order combobox. Extension titles come
 * from the current account set's extension binding row for t_gl_account and fall back to 扩展N.
 * Extension flags start read-only; the dialog later unlocks those whose type is defined.
 */
package com.callebex.tfn.gl.client.book.accountbooks.bookaux;

import com.callebex.np.auth.TUserinfo;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.tfn.manager.extension.ExtManager;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

/**
 * 辅助核算对话框使用的数据库模型
 *
 */
public class BookAuxDbmodel extends DBTableModel
{
    private static final long serialVersionUID = 1L;

    public BookAuxDbmodel()
    {
        super(createCols());
    }

    static Vector<DBColumnDisplayInfo> createCols()
    {
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo>();  
        DBColumnDisplayInfo col = null;
		
		// The eight arrays are parallel, so index i in each describes the same fixed item, and all
		// must keep the same length and order.
		String [] flagcols={"deptflag","companyflag","employeeflag","goodsflag","projectflag"};//flag列名,
		String [] codecols={"deptcode","companycode","employeecode","goodscode","projectcode"};//编码列名,
		String [] seqcols={"deptid","companyid","employeeid","goodsid","projectid"};//Id列名,
		String [] titlecols={"部门","往来单位","人员","货品","项目"};//标题列名,
	 	String [] ordercols={"deptorder","companyorder","employeeorder","goodsorder","projectorder"};//order列名,
		String [] classs={"com.callebex.tfn.base.hov.DeptHov","com.callebex.tfn.base.hov.ComHov","com.callebex.tfn.base.hov.EmpHov","com.callebex.tfn.base.hov.GoodsHov","com.callebex.tfn.base.hov.ProjHov"};//辅助核算类名,
		String [] hovcodes={"companycode","companycode","employeecode","goodscode","projectcode"};//hov编码列名,
		String [] hovids={"companyid","companyid","employeeid","goodsid","projectid"};//hovid列名,
		
		
		// One map is shared across items and cleared at the start of each one. The two puts before
		// each SetColHov call set which lookup columns, code and id, fill which form columns for
		// that field.
		HashMap<String,String> colmap = new HashMap<String,String>();

		for(int i=0;i<flagcols.length;i++){
			colmap.clear();
			// Flags are numeric checkboxes, and the dialog treats only the value "1" as checked.
			col = new DBColumnDisplayInfo(flagcols[i],"number",titlecols[i]);
			col.setEditcomptype("checkbox");
			cols.add(col);			
			
			// Field names are the s or e prefix plus the code column, e.g. sdeptcode and
			// edeptcode; the dialog builds the same names by prefixing its codecols entries.
			col = new DBColumnDisplayInfo("s" + codecols[i],"varchar","编码范围");//s 和 e是设置对话框用的
			colmap.put(hovcodes[i],"s" + codecols[i]);
			colmap.put(hovids[i],"s" + seqcols[i]);
		
			new CompHovHelp().SetColHov(col, "s" + codecols[i],classs[i], colmap,"card");			
	
			cols.add(col);	
			
			col = new DBColumnDisplayInfo("e" + codecols[i],"varchar","至");//s 和 e是设置对话框用的
			colmap.put(hovcodes[i],"e" + codecols[i]);
			colmap.put(hovids[i],"e" + seqcols[i]);	
			
			new CompHovHelp().SetColHov(col, "e" + codecols[i],classs[i], colmap,"card");			
			
			cols.add(col);
			
			// The id fields are read-only because the lookup fills them through the colmap entry
			// that maps the lookup id column to this field.
			col = new DBColumnDisplayInfo("s" + seqcols[i],"number","开始ID");
			col.setReadonly(true);
			cols.add(col);	
						
			col = new DBColumnDisplayInfo("e" + seqcols[i],"number","结束ID");
			col.setReadonly(true);
			cols.add(col);	

			col = new DBColumnDisplayInfo(ordercols[i],"number","排列顺序");//order
			col.setEditcomptype("combobox");	
			// Offers orders 1 to 11, one per item: 5 fixed plus 6 extension.
			for(int k=1;k<=11;k++){
				col.addComboxBoxItem(k+"",k+"");
			}
			cols.add(col);
		}
		
		
	        // 扩展项
		ExtManager mgr = ExtManager.getInstance(
				TUserinfo.getCurrentoperator().getAccountsetid());

		// fr is the extension binding row for the account table. A negative value means there is
		// none, and the default titles 扩展1 to 扩展6 are then kept.
		int fr = mgr.getBindrow("t_gl_account", "t_gl_account_v");
		  // 设置禁用项 
		flagcols = new String [] {"ext1flag" , "ext2flag" , "ext3flag" , "ext4flag" , "ext5flag", "ext6flag"};//flag列名,
		codecols = new String [] {"extcode1" , "extcode2" , "extcode3" , "extcode4" , "extcode5", "extcode6"};//编码列名,
		seqcols = new String [] {"ext1id" , "ext2id" , "ext3id" , "ext4id" , "ext5id", "ext6id"};//Id列名,
	 	ordercols = new String [] {"ext1order" , "ext2order" , "ext3order" , "ext4order" , "ext5order", "ext6order"};//order列名,
		
		String value = "";
		HashMap<String, String> mapss = new HashMap<String, String>();
		
		// Mirrors the fixed-item loop, with three differences: flags start read-only, lookups use
		// ExtHov with extid and extcode keys, and id columns are varchar instead of number.
		for(int i=0;i<flagcols.length;i++){
	    
		     value = "扩展"+(i+1); //扩展中文名称
		     	
		    	if (fr >= 0){
		    	   // typename1 to typename6 hold the display titles; a null or empty title falls
		    	   // back to 扩展N, e.g. i = 2 gives 扩展3.
		    	   value = mgr.getExtValue(fr, "typename" + (i+1));
		    	   if(value == null || value.length() == 0){
		    		   value = "扩展"+(i+1);
		    	   }
		    	}
			col = new DBColumnDisplayInfo(flagcols[i],"number",value);
			col.setEditcomptype("checkbox");
			col.setReadonly(true);
			cols.add(col);			
			
			col = new DBColumnDisplayInfo("s" + codecols[i],"varchar","编码范围");//s 和 e是设置对话框用的
			// mapss is never cleared, but both of its keys are overwritten before each SetColHov
			// call.
			mapss.put("extid","s" + seqcols[i]);
			mapss.put("extcode","s" + codecols[i]);
			
			new CompHovHelp().SetColHov(col, "s" + codecols[i],"com.callebex.tfn.base.hov.ExtHov", mapss,"card");	
		
			cols.add(col);	
			
			col = new DBColumnDisplayInfo("e" + codecols[i],"varchar","至");//s 和 e是设置对话框用的
			mapss.put("extid", "e" + seqcols[i]);
		    mapss.put("extcode", "e" + codecols[i]);
		    
		    new CompHovHelp().SetColHov(col, "e" + codecols[i],"com.callebex.tfn.base.hov.ExtHov", mapss,"card");		
			
			cols.add(col);
			
			col = new DBColumnDisplayInfo("s" + seqcols[i],"varchar","开始ID");
			col.setReadonly(true);
			cols.add(col);	
						
			col = new DBColumnDisplayInfo("e" + seqcols[i],"varchar","结束ID");
			col.setReadonly(true);
			cols.add(col);	

			col = new DBColumnDisplayInfo(ordercols[i],"number","排列顺序");//order
			col.setEditcomptype("combobox");	
			for(int k=1;k<=11;k++){
				col.addComboxBoxItem(k+"",k+"");
			}
			cols.add(col);
		}
		        
        return cols;
    }

}
