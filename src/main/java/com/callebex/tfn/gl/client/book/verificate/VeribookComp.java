/*
 * Shows a reconciliation statement one account row at a time. The first query's response supplies
 * ruledb, a list of account rows, and setResultDatamodel loads its first row. The paging commands
 * then choose a row through calcPageRow, and onQuerySingleData sends a second request for that
 * row. The detail models it returns are stored in fields, and from them a VeriBookEditor is built.
 * rebuildData and reCalcData rebuild the displayed book through that editor. Paging only works
 * after setResultDatamodel has filled ruledb. The label and refresh flags read the shared ruledb
 * and rulerow.
 */
package com.callebex.tfn.gl.client.book.verificate;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.gl.client.book.accountbooks.bookbase.BookBaseComp;
import com.callebex.tfn.manager.foreignmoney.FormoneyManager;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;
import com.callebex.tpexp.tpclient.hov.CompHovHelp;

import java.awt.Font;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;

import org.apache.log4j.Category;

/**
 * 往来核销对账单组件 设置初始条件 按科目分页查询
 * 查询后用VeriBookEditor构造账簿数据和展示信息。
 */
public class VeribookComp extends BookBaseComp {
    Category logger = Category.getInstance(VeribookComp.class);
    public static final String COMPNAME = "总账.账簿.往来核销对账单元件"; 
    
    /**
     * Keys are the command names this component answers, returned by getHanldeMap; the values are
     * left empty and only the key set matters.
     */
    protected HashMap<String,String> cmdmap = new HashMap<String,String>();
    VeriBookEditor editor = null; //编辑器
    JLabel jlb = null;
    /*
     * 组件数据 用于编辑
     */
    DBTableModel entrydm = null;//明细
    DBTableModel ytddm = null;//本年累计
    DBTableModel begindm = null;//期初
    String ytdyear = "";//本年累计年
    String ruledc = "";//往来核销对账单当前行的科目方向
    DBTableModel ruledb = null;//往来核销对账单当前查询下全部数据
    /**
     * Stays -1 until the first page loads; addInfo and getDataReFresh treat a negative value as
     * "nothing shown".
     */
    int rulerow = -1;//当前查询的行号
    
    public VeribookComp(){
        this.compname = COMPNAME;
        this.comptype = "表格";
        this.compdesc = "往来核销对账单";
        initComp();
        loadCmdmap();
    }

    public static VeribookComp createComp(){
        VeribookComp comp = new VeribookComp(); 
        return comp;
    }

    
    /**
     * 加载事件名集
     */
    protected void loadCmdmap() {
        // Cleared first so that calling this again rebuilds the same five keys instead of adding
        // to old ones.
        cmdmap.clear();
        cmdmap.put("最前","");
        cmdmap.put("向前","");
        cmdmap.put("向后","");
        cmdmap.put("最后","");
        cmdmap.put("账簿打印","");
    }

    public HashMap<String, String> getHanldeMap() {
        return cmdmap;
    }

    protected void createTable() {
        // switchColumn casts accounttable to VeriLedgerTable, so this must keep creating that
        // type.
        accounttable = new VeriLedgerTable(accountdbmodel);
    };
    
    protected void createDbmodel() {
        accountdbmodel = new VeribookDBModel();
    };
    
    
    @Override
    protected String queryCommand() {
        return "GL:查询往来核销对账单";
    }


    /**
     * 页面初始化处理 设置信息标签和默认查询条件
     * @return
     */
    protected int onPage() {
        initAccountsetInfo(); //设置会计期间和帐套
        /*
         * 设置信息标签
         */
        jlb = new JLabel("往来核销对账单：无显示");
        jlb.setForeground(infocolor);
        jlb.setName("信息");
        jlb.setFont(new Font("微软雅黑",Font.BOLD, 16));
        inputcondpane.add(jlb);
        // Removes the first entry with an empty key from the currency combo, so the user must pick
        // a real currency. The break stops the loop right after removeRow, which also avoids
        // reading indexes shifted by the removal.
        DBColumnDisplayInfo col = inputcondpane.getDbmodel().getDBColumnDisplayInfo("fmid");
        if(col != null){
            DBTableModel dm = col.getCbdbmodel();
            for(int row = 0;row < dm.getRowCount();row ++){
                String key = dm.getItemValue(row, "key");
                if(key.length() == 0){
                    col.getCbdbmodel().removeRow(row);
                    break;
                }
            }
        }
        
        // Same removal of the blank entry for the verification combo.
        col = inputcondpane.getDbmodel().getDBColumnDisplayInfo("cbveri");
        if(col != null){
            DBTableModel dm = col.getCbdbmodel();
            for(int row = 0;row < dm.getRowCount();row ++){
                String key = dm.getItemValue(row, "key");
                if(key.length() == 0){
                    col.getCbdbmodel().removeRow(row);
                    break;
                }
            }
        }
        
        
        // Start and end period both default to the current accounting year and month, so the first
        // query covers exactly one month.
        inputcondpane.getDbmodel().setItemValue(0, "saccyear", getAccyear());
        inputcondpane.getDbmodel().setItemValue(0, "eaccyear", getAccyear());
        inputcondpane.getDbmodel().setItemValue(0, "saccmonth", getAccmonth());
        inputcondpane.getDbmodel().setItemValue(0, "eaccmonth", getAccmonth());
        inputcondpane.getDbmodel().setItemValue(0, "accountsetid", getAccountsetid());
        inputcondpane.getDbmodel().setItemValue(0, "fmid", fmmgr.getCur_fmid());
        inputcondpane.dbmodel2form();
        onChangedMonthCombox(getAccyear(),getStartAccmonthColname());
        onChangedMonthCombox(getAccyear(),getEndAccmonthColname());
        // Builds the amount columns for the default currency and quantity setting just written
        // into the condition model.
        switchColumn();
        
        return 0;
    }


    @Override
    public int onEventHandle(CompEventDefine event) {
        String eventname = event.getEventname();
		// Printing only flips the cursor. Every other key is treated as a paging key and is
		// queried with msg=true, so boundary popups are shown. An unknown key gets -1 from
		// calcPageRow without any request being sent.
		if(eventname.equals("命令:发送请求")){ 
			String key = event.getParamvalue("事件名");
			if(key.equals("账簿打印")){
				setWaitcursor();
				setDefaultcursor();
			}
			else{
			    int r  = onQuerySingleData(key,true);
			    if(r == 0){
			        onAfterQuery();
			    }
			    else{//查询后无法 显示
			        // rulerow is not moved on failure, so addInfo still labels the last page that
			        // loaded.
			        editor = null;
			        addInfo();
			    }

			}

			return 0;
		}

        return super.onEventHandle(event);
    }


    /**
     * 币别 数量核算 改变时切换栏位
     */
    protected void switchColumn() {
        // The pending edit is stopped and the form copied into the model so that cbqty and fmid
        // below hold the user's latest choice. All three models are cleared because the column set
        // is about to change.
        inputcondpane.stopEdit();
        inputcondpane.form2dbmodel();
        accountdbmodel.clearAll();
        accounttable.getLeftdbmodel().clearAll();
        accounttable.getRightdbmodel().clearAll();
        
        String cbqty = inputcondpane.getDbmodel().getItemValue(0, "cbqty");
        String fmid = inputcondpane.getDbmodel().getItemValue(0, "fmid");
        // An empty currency selection means every currency's columns are built.
        if(fmid == null || fmid.length() == 0)
            fmid = fmmgr.getAll_fmid();
        
        VeriLedgerTable ztable = (VeriLedgerTable)accounttable;
        // Quantity columns are included only when cbqty is "1". The new right-hand model replaces
        // the old one, and the merged header end column is reset to match.
        DBTableModel newdm = ztable.createDyndbmodel(cbqty.equals("1"),fmid,fmmgr);
        newdm.bindMemds(accountdbmodel);
        accounttable.setRightdbmodel(newdm);
        accounttable.getRighttable().setModel(newdm);
        accounttable.getRighttable().resetEditprop();
        accounttable.getRighttable().setReadonly(true);
        ztable.setBookMergeendcol(cbqty.equals("1"),fmid,fmmgr);
    }
    
    
    /**
     * 由编辑器重建展示模型
     */
    protected void rebuildData() {
        if(editor == null)
            return ;
        // Does nothing until a page has loaded and an editor exists.
        editor.onBuildBookDataModel(inputcondpane.getDbmodel());
    }
    
    /**
     * 由编辑器重新计算账簿数据并刷新表格
     */
    protected void reCalcData() {
        if(editor == null)
            accounttable.dbmodelChanged();  
        else{
            // The editor builds a fresh data model from the current conditions. accountdbmodel is
            // cleared and bound to it before the table is notified, and then both halves are
            // autosized.
            DBTableModel dm  = editor.onBuildBookData(inputcondpane.getDbmodel());
            accountdbmodel.clearAll();
            accountdbmodel.bindMemds(dm);
            accounttable.dbmodelChanged();
            accounttable.getLefttable().autoSize();
            accounttable.getRighttable().autoSize();
        }
    }

    
    protected void setResultDatamodel(ServerResponse resp){
        // Command index 1 of the summary response holds the account list.
        DataCommand accountcmd = (DataCommand)resp.commandAt(1);
        ruledb = accountcmd.getDbmodel();
        // Reset to -1 so that "最前" computes row 0. If the old rulerow were 0, calcPageRow would
        // treat the request as already at the first page and load nothing. msg=false keeps that
        // first load silent.
        rulerow = -1;
        int r  = onQuerySingleData("最前",false);
        if(r != 0){//查询后无法 显示
            editor = null;
            addInfo();
            return ;
        }
    }

    /**
     * 查询单页往来核销对账单 加载必要的数据模型
     * @param key
     * @param msg
     * @return
     */
    private int onQuerySingleData(String key,boolean msg){//msg表明是否到后页 前页时 弹窗提示
        // An empty account list always shows this error, whatever msg is.
        if(ruledb == null || ruledb.getRowCount() == 0){
            ErrorManager.showError("没有符合条件的往来核销对账单！");
            return -1;
        }
        int calcrow = calcPageRow(key,msg);//计算单页下行号 calcrow小于0表明无可翻页数据
        if(calcrow < 0){
            return -1;
        }
        // rulerow moves only after a successful request, so on a failed request it still points
        // at the previously loaded row and addInfo labels the rows still shown.
        String saccyear=inputcondpane.getDbmodel().getItemValue(0, "saccyear");
        String saccmonth=inputcondpane.getDbmodel().getItemValue(0, "saccmonth");
        String eaccyear=inputcondpane.getDbmodel().getItemValue(0, "eaccyear");
        String eaccmonth=inputcondpane.getDbmodel().getItemValue(0, "eaccmonth");
        String sbusinessno=inputcondpane.getDbmodel().getItemValue(0, "sbusinessno");
        String ebusinessno=inputcondpane.getDbmodel().getItemValue(0, "ebusinessno");
        String sbusinessdate=inputcondpane.getDbmodel().getItemValue(0, "sbusinessdate");
        String ebusinessdate=inputcondpane.getDbmodel().getItemValue(0, "ebusinessdate");
        // The account comes from the chosen ruledb row, not from the accountid field in the
        // conditions.
        String accountid = ruledb.getItemValue(calcrow, "accountid");
        ParamCommand pc = new ParamCommand();
        pc.addParam("accountsetid", getAccountsetid());
        pc.addParam("saccyear", saccyear);
        pc.addParam("saccmonth", saccmonth);
        pc.addParam("eaccyear", eaccyear);
        pc.addParam("eaccmonth", eaccmonth);
        pc.addParam("accountid", accountid);
        pc.addParam("sbusinessno", sbusinessno);
        pc.addParam("ebusinessno", ebusinessno);
        pc.addParam("sbusinessdate", sbusinessdate);
        pc.addParam("ebusinessdate", ebusinessdate);
        /*
         * 增加辅助参数 所有辅助参数都作为条件
         */
        String idcolumn = "";
        String idvalue = "";
        ParamCommand auxpc = new ParamCommand();
        // Every auxiliary column in auxdb is sent as a filter. Its value comes from the located
        // ruledb row, using that row's idcolumn as the column name.
        for(int r = 0;r < auxdb.getRowCount();r ++){
            idcolumn = auxdb.getItemValue(r, "idcolumn");
            idvalue = ruledb.getItemValue(calcrow, idcolumn);
            auxpc.addParam(idcolumn, idvalue);
        }
        
        // The request carries two parameter commands in this order: the main period,
        // business-number and date filters, then the auxiliary filters.
        ClientRequest req = new ClientRequest("GL:查询单页往来核销对账单");
        req.addCommand(pc);
        req.addCommand(auxpc);
        ServerResponse resp = null;
        try {
            resp = SendHelper.sendRequest(req);
        } catch (Exception e) {
            // A send exception is only logged. resp stays null, and the method returns -1 with no
            // message to the user.
            logger.error(e);
        }
        if(resp == null){
            return -1;
        }
        String cmd = resp.getCommand();
        // Any reply other than "+OK" is shown to the user as the error text.
        if(!cmd.equals("+OK")){
            ErrorManager.showError(cmd);
            return -1;
        }
        else{
            rulerow = calcrow;
            // Response commands 1 to 3 are read in order as the entries, the year-to-date totals
            // and the opening balances.
            DataCommand dc1 = (DataCommand)resp.commandAt(1);
            DataCommand dc2 = (DataCommand)resp.commandAt(2);
            DataCommand dc3 = (DataCommand)resp.commandAt(3);
            entrydm = dc1.getDbmodel();
            ytddm = dc2.getDbmodel();
            begindm = dc3.getDbmodel();
            // The year-to-date year is taken from the start year of the condition, even when the
            // range spans years.
            ytdyear = saccyear;//本年累计的年
            ruledc = ruledb.getItemValue(rulerow, "direction");
            addInfo();
            /*
             * 最后构造编辑器
             */
            VeriBookObject object = createVeriBookObject();
            // Built last because createVeriBookObject reads the fields assigned just above.
            editor = new VeriBookEditor(getBookObject(),object);
            return 0;
        }
    }

    
    private void addInfo(){
        String infos = "";
        // With no list or no loaded row, the label shows the "no matching ledger" text.
        if(ruledb == null || ruledb.getRowCount() == 0 || rulerow < 0){
            infos = "往来核销对账单：没有符合条件明细账";
        }
        else{
            // Label format: code/name, then ":" before the first auxiliary name and "/" before
            // each later one. For example, code 1122, name N and auxiliary names A and B give
            // "往来核销对账单:1122/N:A/B".
            String accountcode = ruledb.getItemValue(rulerow, "accountcode");
            String accountname = ruledb.getItemValue(rulerow, "accountname");
            infos = "往来核销对账单:" +accountcode+"/" + accountname;
            boolean isadd = false;
            String namecolumn = "";
            String namevalue = "";
            for(int r = 0;r < auxdb.getRowCount();r ++){
                namecolumn = auxdb.getItemValue(r, "namecolumn");
                namevalue = ruledb.getItemValue(rulerow, namecolumn);
                if(isadd){
                    infos += "/"+namevalue;
                }
                else{
                    infos += ":"+namevalue;
                    isadd = true;
                }
            }
            
        }
        // jlb is null until onPage creates it, so a call before then leaves the label unset.
        if(jlb != null)
            jlb.setText(infos);
    }
    
    /**
     * 计算当前行
     * msg 表明是否提示 已在最前或最后页时总会提示
     * @param key
     * @param msg
     * @return
     */
    private int calcPageRow(String key,boolean msg){
        /*
         * 计算当前行
         */
        int calcrow = -1;
        // With 5 rows and rulerow 2: "最前" gives 0, "向前" 1, "向后" 3 and "最后" 4. When a move is
        // impossible, msg is forced to true so the boundary popup always appears. With rulerow -1,
        // "向前" gives -2, which falls into the first-page message.
        if(key.equals("最前")){
            if(rulerow == 0)
                msg = true;
            else
                calcrow = 0;
        }
        else if(key.equals("向前")){
            if(rulerow == 0)
                msg = true;
            else
                calcrow = rulerow - 1;
        }
        else if(key.equals("向后")){
            if(rulerow == ruledb.getRowCount() - 1)
                msg = true;
            else
                calcrow = rulerow + 1;
        }
        else if(key.equals("最后")){
            if(rulerow == ruledb.getRowCount() - 1)
                msg = true;
            else
                calcrow = ruledb.getRowCount() - 1;
        }
        // Both branches return -1; msg only decides whether the popup is shown.
        if(calcrow < 0){
            if(msg){
                if(key.equals("最前") || key.equals("向前")){
                    ErrorManager.showError("已经是最前页！");
                }
                else if(key.equals("向后") || key.equals("最后")){
                    ErrorManager.showError("已经是最后页！");
                }
                return -1;
            }
            return -1;
        }
        return calcrow;
    }
    
    /**
     * These getters return the data of the last page that loaded successfully; they are null or
     * empty before the first load.
     */
    public DBTableModel getEntrydm() {
        return entrydm;
    }



    public DBTableModel getYtddm() {
        return ytddm;
    }



    public DBTableModel getBegindm() {
        return begindm;
    }



    public String getYtdyear() {
        return ytdyear;
    }



    public String getRuleDc() {
        return ruledc;
    }


    /**
     * 根据变化的条件栏位返回刷新标志 空表示不刷新
     */
    @Override
    protected String getDataReFresh(String colname) {
        // Returns "" (no refresh) while no page is loaded. The row-filter checkboxes cbnoamount,
        // cbnorem and cbsum give flag "1". cbunrec, fmid, cbqty and cbveri give flag "2". Any
        // other column falls back to the base class.
        if(ruledb == null || rulerow < 0)
            return "" ;//return 空 是不刷新
        else if(colname.equals("cbnoamount") || colname.equals("cbnorem") || colname.equals("cbsum")){
            return "1";
        }
        else if(colname.equals("cbunrec") || colname.equals("fmid")
                || colname.equals("cbqty") || colname.equals("cbveri")){
            return "2";
        }
        else{
            return super.getDataReFresh(colname);
        }
    }


    public DBTableModel getRuledb() {
        return ruledb;
    }

    public int getRulerow() {
        return rulerow;
    }

    /**
     * 构造查询条件模型
     */
    protected DBTableModel createCondDbmodel(){       
        // Column names here must match the keys read in onPage, switchColumn and
        // onQuerySingleData, because values are looked up by name in row 0.
        Vector<DBColumnDisplayInfo> cols = new Vector<DBColumnDisplayInfo> ();
        
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("accountsetid","number","账套ID");
        cols.add(col);
        col = new DBColumnDisplayInfo("saccyear","number","开始期间");
        cols.add(col);
        col = new DBColumnDisplayInfo("saccmonth","number","起始月");
        col.setEditcomptype("combobox");
        cols.add(col);
        col = new DBColumnDisplayInfo("eaccyear","varchar","结束期间");
        cols.add(col);
        col = new DBColumnDisplayInfo("eaccmonth","number","结束月");
        col.setEditcomptype("combobox");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("sbusinessdate","date","业务日期");
        cols.add(col);
        col = new DBColumnDisplayInfo("ebusinessdate","date","业务日期至");
        cols.add(col);
        col = new DBColumnDisplayInfo("sbusinessno","varchar","业务编号");
        cols.add(col);
        col = new DBColumnDisplayInfo("ebusinessno","varchar","业务编号至");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("accountid","varchar","开始科目ID");
        cols.add(col);
        col = new DBColumnDisplayInfo("accountcode","varchar","科目");
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("accountid", "accountid");
        map.put("accountcode", "accountcode");
        // The account lookup fills both accountid and accountcode from the selected record, as
        // listed in map.
        new CompHovHelp().SetColHov(col, "accountcode",
                "com.callebex.tfn.base.hov.AccountHov",map, "card");
        cols.add(col);
        
        col = new DBColumnDisplayInfo("fmid","number","币    别");
        col.setEditcomptype("combobox");
        // Currency options come from the FM_DROPDOWN_DEF list; onPage later removes its first
        // blank-key entry.
        DBTableModel dm = fmmgr.getDropdownDBModel(FormoneyManager.FM_DROPDOWN_DEF);
        for(int i = 0;i < dm.getRowCount();i ++){
            col.addComboxBoxItem(dm.getItemValue(i, "fmid"), dm.getItemValue(i, "fmname"));
        }
        cols.add(col);
        col = new DBColumnDisplayInfo("cbnoamount","number","无发生额不显示");
        col.setEditcomptype("checkbox");
        cols.add(col);
        col = new DBColumnDisplayInfo("cbnorem","number","无余额不显示");
        col.setEditcomptype("checkbox");
        cols.add(col);
        col = new DBColumnDisplayInfo("cbunrec","number","含未记账");
        col.setEditcomptype("checkbox");
        cols.add(col);
        col = new DBColumnDisplayInfo("cbsum","number","业务编号汇总");
        col.setEditcomptype("checkbox");
        cols.add(col);
        col = new DBColumnDisplayInfo("cbveri","number","核    销");
        col.setEditcomptype("combobox");
        // "0" shows all entries and "1" only unverified ones.
        col.addComboxBoxItem("0", "全部");
        col.addComboxBoxItem("1", "未核销");
        cols.add(col);
        col = new DBColumnDisplayInfo("cbqty","number","数量核算");
        col.setEditcomptype("checkbox");
        cols.add(col);
        col = new DBColumnDisplayInfo("cbaccountunit","number","显示科目定义单位");
        col.setEditcomptype("checkbox");
        // Shown but locked, so the user cannot toggle it.
        col.setReadonly(true);
        cols.add(col);
        
        return new DBTableModel(cols);

    }
    /**
     * 起始业务日期或业务编号改变时 同步设置结束值
     * @param colname
     * @param value
     */
    protected void condValueChanged(String colname, String value) {
        if(colname.equals("sbusinessdate")){
            // The form is copied into the model first so that the dbmodel2form that follows does
            // not overwrite other fields the user has edited. The end value copies the start, and
            // super is skipped for these two columns.
            inputcondpane.form2dbmodel();
            inputcondpane.getDbmodel().setItemValue(0, "ebusinessdate", value);
            inputcondpane.dbmodel2form();
            return ;
        }
        else if(colname.equals("sbusinessno")){
            inputcondpane.form2dbmodel();
            inputcondpane.getDbmodel().setItemValue(0, "ebusinessno", value);
            inputcondpane.dbmodel2form();            
            return ;
        }
        super.condValueChanged(colname, value);
    }


    /**
     * Copies the current page's models, year, direction and account set into a new object; call it
     * only after onQuerySingleData has assigned them.
     */
    public VeriBookObject createVeriBookObject(){
        VeriBookObject object = new VeriBookObject();
        object.setEntrydm(entrydm);
        object.setYtddm(ytddm);
        object.setYtdyear(ytdyear);
        object.setBegindm(begindm);
        object.setRuledc(ruledc);
        object.setAccountsetid(getAccountsetid());
        return object;
    }
    
    
    
    /**
     * Same component as createComp, returned as Compbase.
     */
    public static Compbase createComp_2(){
        return createComp();
    }
}
