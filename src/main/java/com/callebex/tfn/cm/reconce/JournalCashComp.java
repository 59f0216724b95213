/*
 * Builds a cash-journal reconciliation table that sets general-ledger totals against cashier
 * totals for a chosen accounting year and period. doQuery checks that the year and period are
 * filled in, sends the condition row and extra parameters to the server, and sums the returned
 * per-row amounts into a three-row model in oridbmodel: ledger, cashier and difference.
 * reBuildTableDBModel binds that model to the shown dbmodel, and calcEndvalue fills in closing
 * balances and differences, optionally including unposted ledger amounts. The unposted checkbox
 * triggers only this local recalculation, and the difference row turns red when a nonzero
 * difference flagged it.
 */
package com.callebex.tfn.cm.reconce;

import com.callebex.nfn.utils.msgManager.ErrorManager;
import com.callebex.np.communicate.ClientRequest;
import com.callebex.np.communicate.DataCommand;
import com.callebex.np.communicate.ParamCommand;
import com.callebex.np.communicate.ServerResponse;
import com.callebex.np.gui.control.DBColumnDisplayInfo;
import com.callebex.np.gui.control.DBTableModel;
import com.callebex.np.utils.DecimalHelper;
import com.callebex.np.utils.SendHelper;
import com.callebex.tfn.common.component.CondtableBaseComp;
import com.callebex.tpexp.tpclient.component.CompEventDefine;
import com.callebex.tpexp.tpclient.component.Compbase;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import org.apache.log4j.Category;

/**
 * 出纳现金对账元件
 */
public class JournalCashComp
    extends CondtableBaseComp {

	/**
	 * 标准日志输出类
	 */
	Category logger = Category.getInstance(JournalCashComp.class);

    /**
     * Copied into compname by the constructor; createComp and createComp_2 return instances of
     * this class.
     */
    public static final String COMPNAME = "出纳管理.出纳现金对账元件";

    /**
     * 构造函数
     */
    public JournalCashComp() {
        // These fields are set before initComp runs, and the overridden initComp relies on
        // super.initComp having created the table.
        this.compname = COMPNAME;
        comptype = "表格";
        compdesc = "出纳现金对账表";
        initComp();
    }

    /**
     * 创建元件
     * @return
     */
    public static JournalCashComp createComp() {
        return new JournalCashComp();
    }

    /**
     * 初始化元件
     */
    protected void initComp(){
        super.initComp();

        //设置明细查询表格为只读,并且高亮显示选择行
        this.table.setReadonly(true);
        this.table.setHighlightselectedrow(true);
    }

    /**
     * 创建条件面板数据模型
     * @return
     */
    protected DBTableModel createCondDBModel(){
        // One condition row with year, period and the unrec checkbox; every reader in this class
        // uses row 0.
        Vector info = new Vector();
        DBColumnDisplayInfo col = new DBColumnDisplayInfo("accyear",
            "number", "会计年");
        info.add(col);
        col = new DBColumnDisplayInfo("accmonth",
            "number", "会计期");
        info.add(col);

        // calcEndvalue adds unposted amounts only when this checkbox's value is exactly "1".
        col = new DBColumnDisplayInfo("unrec",
            "number", "含未记账凭证");
        col.setEditcomptype("checkbox");
        info.add(col);
        return new DBTableModel(info);
    }
    /**
     * 获取主表格的model
     * @return
     */
    protected DBTableModel createTableDBModel(){
        // The bank component builds its display model with this same class, so both tables have
        // the same columns.
        return new JournalCashDbmodel();
    }

    /**
     * 返回查询命令
     * @return String
     */
    protected String queryCommand() {
        // The rest of the logic is the same as the bank component; only this command picks the
        // cash query.
        return "CM:查询现金日记账对账表";
    }

    /**
     * 覆盖父类的doQuery方法
     * @return int
     */
    public int doQuery(){
        //将条件面板值写回到dbmodel中
        condpane.stopEdit();
        // Pending edits are pushed into the condition model so that validation and the request use
        // the current values.
        condpane.form2dbmodel();
        // Validation failure returns its own code before anything is sent.
        int r = onBeforeQuery();
        if (r != 0) {
            return r;
        }

        //发送查询命令并接受服务器返回的结果
        ClientRequest req = new ClientRequest(queryCommand());

        //增加数据命令
        DataCommand dcmd = new DataCommand();
        // The data command carries the full condition model, unrec included.
        dcmd.setDbmodel(condpane.getDbmodel());
        req.addCommand(dcmd);

        //增加参数命令
        ParamCommand pc = new ParamCommand();
        this.getOtherParamcommand(pc);
        req.addCommand(pc);

        try {
            //设置等待光标
            this.setWaitcursor();
            ServerResponse resp = SendHelper.sendRequest(req);
            // A non-"+OK" reply shows the server text and returns -100; validation and exception
            // failures return -1.
            if (!resp.getCommand().startsWith("+OK")) {
                ErrorManager.showError(resp.getCommand());
                return -100;
            }
            //获取差异表数据
            DataCommand dc1 = (DataCommand)resp.commandAt(1);
            // Command 1 of the reply is cast to a DataCommand with per-row balances; a different
            // type throws into the catch below.
            DBTableModel balancedbmodel = dc1.getDbmodel();

            //由差异表数据生成合计后的原生dbmodel
            oridbmodel = this.getOridbmodel(balancedbmodel);
            //重构可显示的表格数据
            this.reBuildTableDBModel();
            //刷新表格
            table.tableChanged(new TableModelEvent(balancedbmodel));
        }
        catch (Exception e) {
            // Every exception is logged and shown, and the cursor is reset in finally on each
            // path.
            logger.error("error", e);
            ErrorManager.showError(e.getMessage());
            return -1;
        }finally{
            this.setDefaultcursor();
        }

        return 0;
    }

    /**
     * 生成原生dbmodel,包含财务总账、出纳管理、差异三行合计
     * @param dbmodel
     * @return
     */
    private DBTableModel getOridbmodel(DBTableModel dbmodel){
        //设置model
        oridbmodel = new JournalCashDbmodel();
        // The fixed order (0 ledger, 1 cashier, 2 difference) is what calcEndvalue and the
        // renderer index by.
        oridbmodel.clearAll();
        //增加一行财务总帐合计
        oridbmodel.appendRow();
        oridbmodel.setItemValue(0, "item", "财务总账");
        //增加一行出纳管理合计
        oridbmodel.appendRow();
        oridbmodel.setItemValue(1, "item", "出纳管理");
        //增加一行差异合计
        oridbmodel.appendRow();
        oridbmodel.setItemValue(2, "item", "差异");

        //设置原生model的值
        setOridbmodelValue(dbmodel);

        return oridbmodel;
    }

    /**
     * 设置原生dbmodel的合计值
     * @param dbmodel DBTableModel
     */
    private void setOridbmodelValue(DBTableModel dbmodel){
        // Sums start as empty strings and grow through DecimalHelper.add at 2 decimal places; an
        // empty server result leaves them empty.
        String cm_beginsum = "";
        String cm_debitsum = "";
        String cm_creditsum = "";
        String gl_beginsum = "";
        String gl_debitsum = "";
        String gl_creditsum = "";
        String gl_urdebitsum = "";
        String gl_urcreditsum = "";

        //开始计算合计项
        for(int i=0; i<dbmodel.getRowCount(); i++){
            // The plain columns are the cashier side, and the gl-prefixed ones are the ledger side
            // together with its unposted debit and credit.
            cm_beginsum = DecimalHelper.add(cm_beginsum,
                dbmodel.getItemValue(i, "beginbalance"), 2);
            cm_debitsum = DecimalHelper.add(cm_debitsum,
                dbmodel.getItemValue(i, "debit"), 2);
            cm_creditsum = DecimalHelper.add(cm_creditsum,
                dbmodel.getItemValue(i, "credit"), 2);
            gl_beginsum = DecimalHelper.add(gl_beginsum,
                dbmodel.getItemValue(i, "glbalance"), 2);
            gl_debitsum = DecimalHelper.add(gl_debitsum,
                dbmodel.getItemValue(i, "gldebit"), 2);
            gl_creditsum = DecimalHelper.add(gl_creditsum,
                dbmodel.getItemValue(i, "glcredit"), 2);
            gl_urdebitsum = DecimalHelper.add(gl_urdebitsum,
                dbmodel.getItemValue(i, "glurdebit"), 2);
            gl_urcreditsum = DecimalHelper.add(gl_urcreditsum,
                dbmodel.getItemValue(i, "glurcredit"), 2);
        }

        //将合计项赋值
        oridbmodel.setItemValue(0, "beginbalance", gl_beginsum);
        // Unposted totals are kept only on the ledger row, in hidden columns. Both end balances
        // are blank until calcEndvalue fills them.
        oridbmodel.setItemValue(0, "debit", gl_debitsum);
        oridbmodel.setItemValue(0, "credit", gl_creditsum);
        oridbmodel.setItemValue(0, "endbalance", "");
        oridbmodel.setItemValue(0, "urdebit", gl_urdebitsum);
        oridbmodel.setItemValue(0, "urcredit", gl_urcreditsum);
        oridbmodel.setItemValue(1, "beginbalance", cm_beginsum);
        oridbmodel.setItemValue(1, "debit", cm_debitsum);
        oridbmodel.setItemValue(1, "credit", cm_creditsum);
        oridbmodel.setItemValue(1, "endbalance", "");
    }


    /**
     * 重构可显示的表格数据
     */
    protected void reBuildTableDBModel(){
        // Rebuilding needs only oridbmodel, so a checkbox change can refresh the table without a
        // new query.
        dbmodel.clearAll();
        dbmodel.bindMemds(oridbmodel);

        //计算期末余额并显示
        String unrec = this.condpane.getDbmodel().getItemValue(0, "unrec");
        calcEndvalue(unrec);
    }

    /**
     * 计算期末余额并显示
     */
    private void calcEndvalue(String unrec){
        String beginbalance = dbmodel.getItemValue(0, "beginbalance");
        String debit = dbmodel.getItemValue(0, "debit");
        String credit = dbmodel.getItemValue(0, "credit");

        //如果含未记账凭证则加上未记账金额
        if(unrec.equals("1")){
            String urdebit = dbmodel.getItemValue(0, "urdebit");
            String urcredit = dbmodel.getItemValue(0, "urcredit");
            debit = DecimalHelper.add(debit, urdebit, 2);
            credit = DecimalHelper.add(credit, urcredit, 2);
        }

        // The end balance is begin + debit - credit; begin 100.00, debit 70.00 and credit 35.00
        // give 135.00.
        String endvalue = DecimalHelper.sub(DecimalHelper.add(beginbalance, debit, 2), credit, 2);
        // The ledger row shows the adjusted debit and credit so that its end balance matches the
        // figures shown.
        dbmodel.setItemValue(0, "beginbalance", beginbalance);
        dbmodel.setItemValue(0, "debit", debit);
        dbmodel.setItemValue(0, "credit", credit);
        dbmodel.setItemValue(0, "endbalance", endvalue);

        String cm_beginvalue = dbmodel.getItemValue(1, "beginbalance");
        String cm_debitvalue = dbmodel.getItemValue(1, "debit");
        String cm_creditvalue = dbmodel.getItemValue(1, "credit");
        // The cashier end balance uses the same formula, but never with unposted amounts.
        String cm_endvalue = DecimalHelper.sub(DecimalHelper.add(cm_beginvalue, cm_debitvalue, 2), cm_creditvalue, 2);
        dbmodel.setItemValue(1, "endbalance", cm_endvalue);

        //对于差异也填入值
        String balance_begin = DecimalHelper.sub(beginbalance, cm_beginvalue, 2);
        String balance_debit = DecimalHelper.sub(debit, cm_debitvalue, 2);
        String balance_credit = DecimalHelper.sub(credit, cm_creditvalue, 2);
        String balance_end = DecimalHelper.sub(endvalue, cm_endvalue, 2);

        // The flag is set only when some difference is nonzero; nothing in this method writes any
        // other value to it.
        if(DecimalHelper.comparaDecimal(balance_credit, "0") != 0 ||
            DecimalHelper.comparaDecimal(balance_debit, "0") != 0 ||
            DecimalHelper.comparaDecimal(balance_begin, "0") != 0 ||
            DecimalHelper.comparaDecimal(balance_end, "0") != 0 )
            dbmodel.setItemValue(2, "iserr", "1");
        dbmodel.setItemValue(2, "beginbalance", balance_begin);
        dbmodel.setItemValue(2, "debit", balance_debit);
        dbmodel.setItemValue(2, "credit", balance_credit);
        dbmodel.setItemValue(2, "endbalance", balance_end);

        //刷新表格
        this.table.tableChanged(new TableModelEvent(dbmodel));
    }

    /**
     * 条件面板初始化后把当前年期作为默认值
     */
    protected void afterCondPanel() {
        super.afterCondPanel();
        // Fills in default year and period so that the query fired on page init can pass
        // onBeforeQuery.
        condpane.getDbmodel().setItemValue(0, "accyear", getAccyear());
        condpane.getDbmodel().setItemValue(0, "accmonth", getAccmonth());
    }

    /**
     * 辅助列urdebit、urcredit和iserr不在表格中显示
     */
    protected void removeTableColumn(){
        // These columns are hidden from view but stay in the model for calcEndvalue and the
        // renderer to read.
        String[] cols = new String[]{"urdebit", "urcredit", "iserr"};
        for(int i=0; i<cols.length; i++)
            table.removeColumn(cols[i]);
    }

    public int onEventHandle(CompEventDefine event) {
        // The page-init event starts a query on its own; all other events fall through to the
        // parent.
        if (event.getEventname().equals("页面初始化后")) {
            return doQuery();
        }
        else
            return super.onEventHandle(event);
    }

    /**
     * 获取报表的时候定制表格显示
     * 覆盖这个方法,差异行存在不为零的差额时把背景设置为红色
     */
    protected Component getReporttableCellRenderer(Component c,
                                            JTable table,
                                            Object value,
                                            boolean isSelected,
                                            boolean hasFocus,
                                            int row, int column,
                                            DBTableModel model,
                                            DBColumnDisplayInfo colinfo) {
       // Only row 2 gets special rendering, and other rows skip the parent renderer.
       if(row != 2) return c;
       String iserr = model.getItemValue(row, "iserr");
       if(iserr.equals("1"))
           c.setBackground(Color.red);
       else
           return super.getReporttableCellRenderer(c,
                table,
                value,
                isSelected,
                hasFocus,
                row, column,
                model,
                colinfo);
       return c;
   }

    /**
     * 覆盖父类条件值改变函数
     * @param colname String
     * @param value String
     */
    protected void condValueChanged(String colname, String value) {
        // form2dbmodel has to run before the rebuild so that calcEndvalue sees the new checkbox
        // value.
        if(colname.equals("unrec")){
            condpane.stopEdit();
            condpane.form2dbmodel();
            this.reBuildTableDBModel();
        }
        super.condValueChanged(colname, value);
    }

    /**
     * 覆盖父类的方法,校验查询的会计期间是否为空
     * @return int
     */
    protected int onBeforeQuery(){
        String accyear = condpane.getDbmodel().getItemValue(0, "accyear");
        String accmonth = condpane.getDbmodel().getItemValue(0, "accmonth");
        // A missing year is reported before the month is checked; the parent's validation runs
        // only once both are present.
        if(accyear == null || accyear.length() == 0){
            ErrorManager.showError("会计年不能为空!");
            return -1;
        } if(accmonth == null || accmonth.length() == 0){
            ErrorManager.showError("会计期不能为空!");
            return -1;
        }
        return super.onBeforeQuery();
    }

    /**
     * Same instance as createComp, returned as Compbase.
     */
    public static Compbase createComp_2() {
        return createComp();
    }
}
