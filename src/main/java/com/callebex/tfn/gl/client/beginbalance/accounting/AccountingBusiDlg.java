/*
 * Edits and saves business-accounting beginning balances in a popup dialog built on
 * AccountingBaseDlg. createAccountingDbmodel defines the detail grid: ids, lookup-filled name
 * columns, amount and quantity columns, and an exchange rate column. onAdd fills that rate from
 * the balance manager. doSave sends only the modified rows, plus keys read from the selected row
 * of the parent balance table, under a named server command. The constructor arguments supply the
 * parent model, its row and the manager that doSave and onAdd read.
 */
package com.callebex.tfn.gl.client.beginbalance.accounting;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.extension.ExtcolnumHelper;
import com.callebex.tfn.gl.client.beginbalance.BeginBalanceManager;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

/**
 * 描述: 核算弹出窗口--业务核算
 */
public class AccountingBusiDlg extends AccountingBaseDlg {

	private static final long serialVersionUID = 1L;

	public AccountingBusiDlg(DBTableModel balancedm, int balancerow,BeginBalanceManager balancemgr,boolean isReadonly) {
		super(balancedm, balancerow, balancemgr,isReadonly);
	}

	
	/**
	 * Dlg框中移除列
	 */
	protected void removeTableColumn(String fmid) {
		super.removeTableColumn(fmid);
		// The rate column is hidden only from the table view; onAdd still writes it through
		// dbmodel.
		table.removeColumn("exchangerate");
	}

	/**
	 * 添加操作，需要对表格里的汇率列进行特殊处理
	 */
	protected void onAdd(){
		super.onAdd();
		
		// Read after super.onAdd, so the current row is taken to be the row just added.
		int row = table.getRow();
		
		dbmodel.setItemValue(row, "exchangerate", balancemgr.getExchange());
		// The value was set on the model directly, so the view is told to refresh. Row selection
		// is then restored because a whole-table change event can move it.
		table.tableChanged(new TableModelEvent(dbmodel));
		table.setRow(row);
	}
	
	/**
	 * 业务核算的保存操作
	 */
	protected int doSave(){
		//若修改的数据为空，将不需要发出请求	
		if(dbmodel.getModifiedData().getRowCount() == 0 )
			//没有修改数据,不需要保存
			return 0;
			
		DataCommand dc = new DataCommand();
		dc.setDbmodel(dbmodel);
			
		// Keys come from the parent balance row, not from the edited rows. The period is always
		// sent as "1", whatever the manager holds.
		ParamCommand pc = new ParamCommand();
		pc.addParam("accountsetid", balancedm.getItemValue(balancerow, "accountsetid"));
		pc.addParam("accyear", balancemgr.getAccyear());
		pc.addParam("accmonth", "1");
		pc.addParam("accountid", balancedm.getItemValue(balancerow, "accountid"));
		pc.addParam("fmid", balancemgr.getFmid());
		pc.addParam("numberaccounting", balancedm.getItemValue(balancerow, "numberaccounting"));
		
		// The request carries the row data first, then the parameters, under the save command name
		// below.
		ClientRequest req = new ClientRequest(getSaveCommand());
		req.addCommand(dc);
		req.addCommand(pc);
		
		ServerResponse resp = null;
		
		try {
			resp = SendHelper.sendRequest(req);
		}catch(Exception e){
			// A send failure is only logged. resp stays null, so the method returns -1 without
			// showing any error dialog.
			logger.error(e);
		}	
		
		if(resp == null){
			return -1;
		}
		
		String cmd = resp.getCommand();
		
		// Any reply other than "+OK" is treated as the error text and shown to the user as it
		// stands.
		if(!cmd.equals("+OK")){
			ErrorManager.showError(cmd);
			return -1;
		}

		return 0;
	}
	
	/**
	 * A constant true that marks this dialog as the business variant. The two methods below give
	 * its server command names.
	 */
	protected boolean getBusiness(){
		return true;
	}
	

	/**
	 * The command name for deletes, under the method name getDeleteCommond as it stands.
	 */
	protected String getDeleteCommond()
	{
		return "GL:删除业务核算期初余额";
	}

	protected String getSaveCommand()
	{
		return "GL:保存业务核算期初余额";
	}

	/**
	 * 描述: 创建table的DBTableModel类
	 */
	protected  DBTableModel createAccountingDbmodel(){
		
		// Every lookup helper in this method receives this same component type.
		String comptype = "table";
		
		Vector<DBColumnDisplayInfo> v = new Vector<DBColumnDisplayInfo>();
		
		// The primary key is numbered from the sequence t_gl_busibalance_seq.
		DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid","number","序列");
		col.setIspk(true);
		col.setSeqname("t_gl_busibalance_seq");
		v.add(col);
		col = new DBColumnDisplayInfo("accountsetid","number","账套ID");
		v.add(col);
		col = new DBColumnDisplayInfo("accyear","number","会计年");
		v.add(col);
		col = new DBColumnDisplayInfo("accmonth","number","会计期");
		v.add(col);
		col = new DBColumnDisplayInfo("accountid","number","科目ID");
		v.add(col);
		col = new DBColumnDisplayInfo("direction","number","方向");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("fmid","number","币别");
		v.add(col);
		col = new DBColumnDisplayInfo("deptid","number","部门ID");
		v.add(col);
		col = new DBColumnDisplayInfo("deptname","varchar","部门");
		// Name columns are display-only and not written back. Each lookup's map pairs a lookup
		// field (key) with the column of this model it fills (value), so choosing an entry sets
		// both the id and the name.
		col.setUpdateable(false);
        
        HashMap<String,String> map = new HashMap<String,String>();
	    
	    map.put("companyid","deptid");
	    map.put("companyname","deptname");    
	    new CompHovHelp().SetColHov(col,"deptname","com.callebex.tfn.base.hov.DeptHov",map,comptype); 
	    v.add(col);
	    col = new DBColumnDisplayInfo("companyid","number","往来单位ID");
		v.add(col);
		col = new DBColumnDisplayInfo("companyname","varchar","往来单位");
		col.setUpdateable(false);
        
        map = new HashMap<String,String>();
	    
	    map.put("companyid","companyid");
	    map.put("companyname","companyname");    
	    new CompHovHelp().SetColHov(col,"companyname","com.callebex.tfn.base.hov.ComHov",map,comptype); 
	    v.add(col);
		col = new DBColumnDisplayInfo("employeeid","number","人员ID");
		v.add(col);
		col = new DBColumnDisplayInfo("employeename","varchar","人员");
		col.setUpdateable(false);
        
        map = new HashMap<String,String>();
	    
	    map.put("employeeid","employeeid");
	    map.put("employeename","employeename");    
	    new CompHovHelp().SetColHov(col,"employeename","com.callebex.tfn.base.hov.EmpHov",map,comptype); 
	    v.add(col);
		col = new DBColumnDisplayInfo("projectid","number","项目ID");
		v.add(col);
		col = new DBColumnDisplayInfo("projectname","varchar","项目");
		col.setUpdateable(false);
	    
	    map = new HashMap<String,String>();
	    
	    map.put("projectid","projectid");
	    map.put("projectname","projectname");
	    new CompHovHelp().SetColHov(col,"projectname","com.callebex.tfn.base.hov.ProjHov",map,comptype);  
	    v.add(col);
		col = new DBColumnDisplayInfo("goodsid","number","货品ID");
		v.add(col);
		col = new DBColumnDisplayInfo("goodsname","varchar","货品");
		col.setUpdateable(false);
	    
	    map = new HashMap<String,String>();
	    
	    map.put("goodsid","goodsid");
	    map.put("goodsname","goodsname");
	    new CompHovHelp().SetColHov(col,"goodsname","com.callebex.tfn.base.hov.GoodsHov",map,comptype); 
	    v.add(col);
		col = new DBColumnDisplayInfo("ext1id","number","扩展1ID");
		v.add(col);
		col = new DBColumnDisplayInfo("extname1","varchar","扩展1");
		col.setUpdateable(false);
	    
	    map = new HashMap<String,String>();
	    
	    // All six extension lookups share ExtHov and map its extid and extname onto their own
	    // numbered id and name columns.
	    map.put("extid","ext1id");
	    map.put("extname","extname1");
	    new CompHovHelp().SetColHov(col,"extname1","com.callebex.tfn.base.hov.ExtHov",map,comptype); 
	    v.add(col);
		col = new DBColumnDisplayInfo("ext2id","number","扩展2ID");
		v.add(col);
		col = new DBColumnDisplayInfo("extname2","varchar","扩展2");
		col.setUpdateable(false);
	    
	    map = new HashMap<String,String>();
	    
	    map.put("extid","ext2id");
	    map.put("extname","extname2");
	    new CompHovHelp().SetColHov(col,"extname2","com.callebex.tfn.base.hov.ExtHov",map,comptype); 
	    v.add(col);
		col = new DBColumnDisplayInfo("ext3id","number","扩展3ID");
		v.add(col);
		col = new DBColumnDisplayInfo("extname3","varchar","扩展3");
		col.setUpdateable(false);
	    
	    map = new HashMap<String,String>();
	    
	    map.put("extid","ext3id");
	    map.put("extname","extname3");
	    new CompHovHelp().SetColHov(col,"extname3","com.callebex.tfn.base.hov.ExtHov",map,comptype); 
	    v.add(col);
		col = new DBColumnDisplayInfo("ext4id","number","扩展4ID");
		v.add(col);
		col = new DBColumnDisplayInfo("extname4","varchar","扩展4");
		col.setUpdateable(false);
	    
	    map = new HashMap<String,String>();
	    
	    map.put("extid","ext4id");
	    map.put("extname","extname4");
	    new CompHovHelp().SetColHov(col,"extname4","com.callebex.tfn.base.hov.ExtHov",map,comptype); 
	    v.add(col);
		col = new DBColumnDisplayInfo("ext5id","number","扩展5ID");
		v.add(col);
		col = new DBColumnDisplayInfo("extname5","varchar","扩展5");
		col.setUpdateable(false);
	    
	    map = new HashMap<String,String>();
	    
	    map.put("extid","ext5id");
	    map.put("extname","extname5");
	    new CompHovHelp().SetColHov(col,"extname5","com.callebex.tfn.base.hov.ExtHov",map,comptype); 
	    v.add(col);
		col = new DBColumnDisplayInfo("ext6id","number","扩展6ID");
		v.add(col);
		col = new DBColumnDisplayInfo("extname6","varchar","扩展6");
		col.setUpdateable(false);
	    
	    map = new HashMap<String,String>();
	    
	    map.put("extid","ext6id");
	    map.put("extname","extname6");
	    new CompHovHelp().SetColHov(col,"extname6","com.callebex.tfn.base.hov.ExtHov",map,comptype); 
	    v.add(col);
		col = new DBColumnDisplayInfo("businessdate","date","业务日期");
		v.add(col);
		col = new DBColumnDisplayInfo("businessno","varchar","业务编号");
		v.add(col);
		// Money columns show two decimals; quantity columns below show up to six. endqty gets no
		// display format.
		col = new DBColumnDisplayInfo("ytdfmdebit","number","原币年累计借");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("ytddebit","number","年累计借");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("ytdfmcredit","number","原币年累计贷");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("ytdcredit","number","年累计贷");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		// Year-start balances and quantity are read-only, while the period-start balances are
		// editable.
		col = new DBColumnDisplayInfo("fmbeginbalance","number","原币年初余额");
		col.setNumberDisplayformat("#,##0.00");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("beginbalance","number","年初余额");
		col.setNumberDisplayformat("#,##0.00");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("fmendbalance","number","原币期初余额");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("endbalance","number","期初余额");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("ytddebitqty","number","数量年累计借");
		col.setNumberDisplayformat("#,##0.######");
		v.add(col);
		col = new DBColumnDisplayInfo("ytdcreditqty","number","数量年累计贷");
		col.setNumberDisplayformat("#,##0.######");
		v.add(col);
		col = new DBColumnDisplayInfo("beginqty","number","年初数量");
		col.setNumberDisplayformat("#,##0.######");
		col.setReadonly(true);
		v.add(col);
		col = new DBColumnDisplayInfo("endqty","number","期初数量");
		v.add(col);
		col = new DBColumnDisplayInfo("ytdfmprofitloss","number","原币损益发生");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);
		col = new DBColumnDisplayInfo("ytdprofitloss","number","损益发生");
		col.setNumberDisplayformat("#,##0.00");
		v.add(col);	
		
		
		// Held only on the client: not a database column and not updateable. doSave takes this
		// flag from the parent row instead.
		col = new DBColumnDisplayInfo("numberaccounting","number","数量核算");
		col.setReadonly(true);
		col.setUpdateable(false);
	    col.setDbcolumn(false);
		v.add(col);
		
		// Read-only in the grid. Its value comes from onAdd.
		col = new DBColumnDisplayInfo("exchangerate","number","汇率");
		col.setReadonly(true);
		v.add(col);

		//扩展字段
		ExtcolnumHelper.onExtesionTitle("t_gl_account","t_gl_account_v",v);

		// The model's column order is the order in which the columns were added to the vector
		// above.
		return new DBTableModel(v);		
		
		
	}
	
	
	
}
