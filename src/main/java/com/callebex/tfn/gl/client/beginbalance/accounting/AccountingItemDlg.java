/*
 * Supplies the begin-balance dialog for auxiliary accounting items with its save routine, the
 * names of its server commands and the column layout of its table. The constructor hands all
 * arguments to AccountingBaseDlg, and the inherited dbmodel field holds the rows being edited.
 * createAccountingDbmodel builds the column list for that model: fixed key, account and dimension
 * columns, then amount and quantity columns, then extension columns appended by ExtcolnumHelper.
 * doSave takes only the modified rows of dbmodel and sends them to the server under the name from
 * getSaveCommand. It returns 0 when nothing changed or the server answers "+OK", and -1 otherwise.
 */
package com.callebex.tfn.gl.client.beginbalance.accounting;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.communicate.StringCommand;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.extension.ExtcolnumHelper;
import com.callebex.tfn.gl.client.beginbalance.BeginBalanceManager;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Overrides only hooks of AccountingBaseDlg and keeps no table state of its own; the rows live in
 * the inherited dbmodel.
 */
public class AccountingItemDlg extends AccountingBaseDlg{
	
	private static final long serialVersionUID = 1L;
	/**
	 * The category comes from the runtime class, so a subclass logs under its own name; here it
	 * records only exceptions thrown while sending in doSave.
	 */
	Category logger = Category.getInstance(getClass());
	
	/**
	 * 构造函数
	 * @param balancedm DBTableModel
	 * @param balancerow int
	 * @param balancemgr BeginBalanceManager
	 * @param isReadonly boolean
	 */
	public AccountingItemDlg(DBTableModel balancedm, int balancerow, 
			                 BeginBalanceManager balancemgr, boolean isReadonly) {
		// All four arguments pass to the superclass unchanged; this class stores none of them.
		super(balancedm, balancerow, balancemgr, isReadonly);
	}
	
	/**
	 * 保存
	 */
	protected int doSave(){
       // Only changed rows are taken from the model, so unchanged balances are never resent.
       DBTableModel savedm = dbmodel.getModifiedData();
       //没有改动
       if(savedm==null || savedm.getRowCount() == 0){
    	   // Returns 0, the same as a successful save, so a caller cannot tell "nothing to save"
    	   // from "saved".
    	   return 0;
       }
       //发送保存科目期初余额请求
       DataCommand dc = new DataCommand();
       dc.setDbmodel(savedm);
       // The command name comes from getSaveCommand, so overriding that method redirects the whole
       // save request.
       ClientRequest req = new ClientRequest(this.getSaveCommand());
       req.addCommand(dc);
       // The request carries two commands in this order: first the modified rows, then the fixed
       // string "1".
       req.addCommand(new StringCommand("1"));
       //发送请求
       ServerResponse resp = null;
       try{
           // An exception is only logged and resp stays null, so the method returns -1 below
           // without showing any error dialog.
           resp = SendHelper.sendRequest(req);
       }catch(Exception e){
           logger.error(e);	
       }
       //请求失败
       if (resp == null) {
           // A null response covers both a thrown exception and a send that returned nothing.
           return -1;
       }
       //获取返回的命令字
       String cmd = resp.getCommand();
       //如果保存失败
       if (!cmd.equals("+OK")) {
           ErrorManager.showError(cmd);
           return -1;
       }
       //保存成功
       return 0;
   }	
	
	/**
	 * 查看，不可以修改业务
	 */
	protected boolean getBusiness() {
		// Always false, whatever isReadonly value was passed to the constructor.
		return false;
	}
	
	protected String getDeleteCommond() {
		// The delete command name handed to the server; the method name is spelled as it stands.
		return "GL:删除辅助核算期初余额";
	}

	protected String getSaveCommand() {
		return "GL:保存科目期初余额";
	}

	protected DBTableModel createAccountingDbmodel() {
        
        // Passed as the component type to every SetColHov call below.
        String comptype = "table";
        Vector<DBColumnDisplayInfo> v = new Vector();

        // Primary key column; its values come from the sequence t_gl_accountbalance_seq.
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("seqid", "number",
            "序列");
        col.setIspk(true);
        col.setSeqname("t_gl_accountbalance_seq");
        v.add(col);

        //账套ID
        col = new DBColumnDisplayInfo("accountsetid", "number", "账套ID");
        v.add(col);
        //会计年
        col = new DBColumnDisplayInfo("accyear", "number", "会计年");
        v.add(col);
        //会计期
        col = new DBColumnDisplayInfo("accmonth", "number", "会计期");
        v.add(col);
        //科目ID
        col = new DBColumnDisplayInfo("accountid", "number", "科目ID");
        v.add(col);
        //科目编码
        col = new DBColumnDisplayInfo("accountcode", "varchar", "科目编码");
        col.setUpdateable(false);
        v.add(col);
        //科目
        col = new DBColumnDisplayInfo("accountname", "varchar", "科目");
        col.setUpdateable(false);
        v.add(col);
        //方向
        col = new DBColumnDisplayInfo("direction", "number", "方向");
        col.setReadonly(true);
        v.add(col);
        //币别
        col = new DBColumnDisplayInfo("fmid", "number", "币别");
        v.add(col);
        //部门ID
        col = new DBColumnDisplayInfo("deptid", "number", "部门ID");
        col.setReadonly(true);
        v.add(col);
        //部门
        col = new DBColumnDisplayInfo("deptname", "varchar", "部门");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        // Map keys are fields of the lookup result and values are columns of this model. The
        // department lookup uses the keys companyid and companyname, routed into deptid and
        // deptname.
        HashMap<String, String> map = new HashMap();
        map.put("companyid", "deptid");
        map.put("companyname", "deptname");
        new CompHovHelp().SetColHov(col, "deptname",
                                    "com.callebex.tfn.base.hov.DeptHov", map,
                                    comptype);
        v.add(col);
        //往来单位ID
        col = new DBColumnDisplayInfo("companyid", "number", "往来单位ID");
        col.setReadonly(true);
        v.add(col);
        //往来单位
        col = new DBColumnDisplayInfo("companyname", "varchar", "往来单位");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        map = new HashMap();
        map.put("companyid", "companyid");
        map.put("companyname", "companyname");
        new CompHovHelp().SetColHov(col, "companyname",
                                    "com.callebex.tfn.base.hov.ComHov", map, comptype);
        v.add(col);
        //人员ID
        col = new DBColumnDisplayInfo("employeeid", "number", "人员ID");
        col.setReadonly(true);
        v.add(col);
        //人员
        col = new DBColumnDisplayInfo("employeename", "varchar", "人员");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        map = new HashMap();
        map.put("employeeid", "employeeid");
        map.put("employeename", "employeename");
        new CompHovHelp().SetColHov(col, "employeename",
                                    "com.callebex.tfn.base.hov.EmpHov", map, comptype);
        v.add(col);
        //项目ID
        col = new DBColumnDisplayInfo("projectid", "number", "项目ID");
        col.setReadonly(true);
        v.add(col);
        //项目
        col = new DBColumnDisplayInfo("projectname", "varchar", "项目");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        map = new HashMap();
        map.put("projectid", "projectid");
        map.put("projectname", "projectname");
        new CompHovHelp().SetColHov(col, "projectname",
                                    "com.callebex.tfn.base.hov.ProjHov", map, comptype);
        v.add(col);
        //货品ID
        col = new DBColumnDisplayInfo("goodsid", "number", "货品ID");
        col.setReadonly(true);
        v.add(col);
        //货品
        col = new DBColumnDisplayInfo("goodsname", "varchar", "货品");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        map = new HashMap();
        map.put("goodsid", "goodsid");
        map.put("goodsname", "goodsname");
        new CompHovHelp().SetColHov(col, "goodsname",
                                    "com.callebex.tfn.base.hov.GoodsHov", map, comptype);
        v.add(col);
        //扩展属性1ID
        col = new DBColumnDisplayInfo("ext1id", "number", "扩展1ID");
        col.setReadonly(true);
        v.add(col);
        //扩展属性1
        col = new DBColumnDisplayInfo("extname1", "varchar", "扩展1");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        map = new HashMap();
        map.put("extid", "ext1id");
        map.put("extname", "extname1");
        new CompHovHelp().SetColHov(col, "extname1",
                                    "com.callebex.tfn.base.hov.ExtHov", map, comptype);
        v.add(col);
        //扩展属性2ID
        col = new DBColumnDisplayInfo("ext2id", "number", "扩展2ID");
        col.setReadonly(true);
        v.add(col);
        //扩展属性2
        col = new DBColumnDisplayInfo("extname2", "varchar", "扩展2");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        map = new HashMap();
        map.put("extid", "ext2id");
        map.put("extname", "extname2");
        new CompHovHelp().SetColHov(col, "extname2",
                                    "com.callebex.tfn.base.hov.ExtHov", map, comptype);
        v.add(col);
        //扩展属性3ID
        col = new DBColumnDisplayInfo("ext3id", "number", "扩展3ID");
        col.setReadonly(true);
        v.add(col);
        //扩展属性3
        col = new DBColumnDisplayInfo("extname3", "varchar", "扩展3");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        map = new HashMap();
        map.put("extid", "ext3id");
        map.put("extname", "extname3");
        new CompHovHelp().SetColHov(col, "extname3",
                                    "com.callebex.tfn.base.hov.ExtHov", map, comptype);
        v.add(col);
        //扩展属性4ID
        col = new DBColumnDisplayInfo("ext4id", "number", "扩展4ID");
        col.setReadonly(true);
        v.add(col);
        //扩展属性4
        col = new DBColumnDisplayInfo("extname4", "varchar", "扩展4");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        map = new HashMap();
        map.put("extid", "ext4id");
        map.put("extname", "extname4");
        new CompHovHelp().SetColHov(col, "extname4",
                                    "com.callebex.tfn.base.hov.ExtHov", map, comptype);
        v.add(col);
        //扩展属性5ID
        col = new DBColumnDisplayInfo("ext5id", "number", "扩展5ID");
        col.setReadonly(true);
        v.add(col);
        //扩展属性5
        col = new DBColumnDisplayInfo("extname5", "varchar", "扩展5");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        map = new HashMap();
        map.put("extid", "ext5id");
        map.put("extname", "extname5");
        new CompHovHelp().SetColHov(col, "extname5",
                                    "com.callebex.tfn.base.hov.ExtHov", map, comptype);
        v.add(col);
        //扩展属性6ID
        col = new DBColumnDisplayInfo("ext6id", "number", "扩展6ID");
        col.setReadonly(true);
        v.add(col);
        //扩展属性6
        col = new DBColumnDisplayInfo("extname6", "varchar", "扩展6");
        col.setUpdateable(false);
        col.setTablecolumnwidth(100);
        map = new HashMap();
        map.put("extid", "ext6id");
        map.put("extname", "extname6");
        new CompHovHelp().SetColHov(col, "extname6",
                                    "com.callebex.tfn.base.hov.ExtHov", map, comptype);
        v.add(col);
        //年初外币累计借
        col = new DBColumnDisplayInfo("ytdfmdebit", "number", "原币年累计借");
        // Money columns use #,##0.00, so 1234.5 displays as 1,234.50.
        col.setNumberDisplayformat("#,##0.00");
        v.add(col);
        //年初本位币累计借
        col = new DBColumnDisplayInfo("ytddebit", "number", "年累计借");
        col.setNumberDisplayformat("#,##0.00");
        v.add(col);
        //年初外币累计贷
        col = new DBColumnDisplayInfo("ytdfmcredit", "number", "原币年累计贷");
        col.setNumberDisplayformat("#,##0.00");
        v.add(col);
        //年初本位币累计贷
        col = new DBColumnDisplayInfo("ytdcredit", "number", "年累计贷");
        col.setNumberDisplayformat("#,##0.00");
        v.add(col);
        //年初原币余额
        col = new DBColumnDisplayInfo("fmbeginbalance", "number", "年初原币余额");
        col.setNumberDisplayformat("#,##0.00");
        col.setReadonly(true);
        v.add(col);
        //年初余额
        col = new DBColumnDisplayInfo("beginbalance", "number", "年初余额");
        col.setNumberDisplayformat("#,##0.00");
        col.setReadonly(true);
        v.add(col);
        //期初原币余额
        col = new DBColumnDisplayInfo("fmendbalance", "number", "期初原币余额");
        col.setNumberDisplayformat("#,##0.00");
        v.add(col);
        //期初余额
        col = new DBColumnDisplayInfo("endbalance", "number", "期初余额");
        col.setNumberDisplayformat("#,##0.00");
        v.add(col);
        col = new DBColumnDisplayInfo("ytddebitqty", "number", "数量年累计借");
        // Quantities show up to six decimals with no trailing zeros, so 2.5 displays as 2.5 and
        // 1234 as 1,234.
        col.setNumberDisplayformat("#,##0.######");
        v.add(col);
        col = new DBColumnDisplayInfo("ytdcreditqty", "number", "数量年累计贷");
        col.setNumberDisplayformat("#,##0.######");
        v.add(col);
        col = new DBColumnDisplayInfo("beginqty", "number", "年初数量");
        col.setNumberDisplayformat("#,##0.######");
        col.setReadonly(true);
        v.add(col);
        // Unlike the other quantity columns, endqty sets no display format and is not read-only.
        col = new DBColumnDisplayInfo("endqty", "number", "期初数量");
        v.add(col);

        //年初累计外币损益
        col = new DBColumnDisplayInfo("ytdfmprofitloss", "number", "原币年累计损益");
        col.setNumberDisplayformat("#,##0.00");
        v.add(col);
        //年初累计损益
        col = new DBColumnDisplayInfo("ytdprofitloss", "number", "年累计损益");
        col.setNumberDisplayformat("#,##0.00");
        v.add(col);
        //业务核算
        col = new DBColumnDisplayInfo("busiaccounting", "number", "业务编号");
        col.setEditcomptype("checkbox");
        col.setReadonly(true);
        col.setUpdateable(false);
        col.setDbcolumn(false);
        v.add(col);
        //数量核算
        col = new DBColumnDisplayInfo("numberaccounting", "number", "数量核算");
        col.setReadonly(true);
        col.setUpdateable(false);
        col.setDbcolumn(false);
        v.add(col);

        // These eight debit, credit and profit/loss columns set no format or flags and use the
        // constructor defaults.
        col = new DBColumnDisplayInfo("debit", "number", "借");
        v.add(col);
        col = new DBColumnDisplayInfo("credit", "number", "贷");
        v.add(col);
        col = new DBColumnDisplayInfo("fmdebit", "number", "外借");
        v.add(col);
        col = new DBColumnDisplayInfo("fmcredit", "number", "外贷");
        v.add(col);
        col = new DBColumnDisplayInfo("debitqty", "number", "数借");
        v.add(col);
        col = new DBColumnDisplayInfo("creditqty", "number", "数贷");
        v.add(col);
        col = new DBColumnDisplayInfo("profitloss", "number", "损益");
        v.add(col);
        col = new DBColumnDisplayInfo("fmprofitloss", "number", "外损益");
        v.add(col);
        //计量单位
        col = new DBColumnDisplayInfo("uomid", "number", "计量单位ID");
        v.add(col);
        //加载扩展字段
        ExtcolnumHelper.onExtesionTitle("t_gl_account",
        		                        "t_gl_account_v", v);

        // Column order in the model follows the order of additions to v, with the extension
        // columns at the end.
        return new DBTableModel(v);
    }	
	
}
